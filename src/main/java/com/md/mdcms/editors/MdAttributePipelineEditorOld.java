package com.md.mdcms.editors;

import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.MdStore;
import com.md.mdcms.MdUtil;
import com.md.mdcms.controller.AddController;
import com.md.mdcms.controller.ApplyController;
import com.md.mdcms.controller.CopyController;
import com.md.mdcms.controller.DeleteController;
import com.md.mdcms.controller.DetailDataController;
import com.md.mdcms.controller.FileSourceController;
import com.md.mdcms.controller.ListDataController;
import com.md.mdcms.dialogs.AddModelDialog;
import com.md.mdcms.dialogs.ApplyAttributePipelineParameterDialog;
import com.md.mdcms.dialogs.DeleteAttributePipelineParameterDialog;
import com.md.mdcms.model.AttributePipelineParameter;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.MdMessage;
import com.md.mdcms.views.factory.TextFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class MdAttributePipelineEditorOld extends MdEditorOld 
{ 
	public static final String ID = "com.md.mdcms.editor.MdAttributePipelineEditorOld";
	
	private Action actionAdd;
	private Action actionCopy;
	private Action actionApply;
	private Action actionDelete;
    private Action doubleClickAction;
    private MdAttributePipelineEditorOld editorThis;

	
	/**
	 * Accepts only IModel inputs
	 */
	public void init(IEditorSite site, IEditorInput input) throws PartInitException
	{
		// Any input that is not an IModel is rejected before the superclass initialises the
		// editor.
		if(!(input instanceof IModel))
		{
			throw new PartInitException("Invalid Input");
		}
		
		super.init(site, input);

	}

	/**
	 * This method is called to represent the initial Editor View
	 * @param parent
	 */
    // This is a callback that will allow us to create the viewer and initialize it.
    public void createPartControl(Composite parent) 
    {
    	this.g_parent = parent;
		
		final GridLayout layout = new GridLayout(1, false);
		GridData gd = new GridData(GridData.FILL, GridData.FILL, true, true);
		parent.setLayoutData(gd);		
    	parent.setLayout(layout);
    	
    	// Must run before the title composite and tables are built, which read the unwrapped view
    	// object.
    	unwrapEditorInput();
    	
    	createEditorTitleComposite(parent);

    	g_errorText = TextFactory.createErrorText(parent, 1);
        g_errorText.addFocusListener(new FocusAdapter()
		{
			public void focusGained(FocusEvent event) 
			{
				// On focus the table scrolls to the row of the first reported error field; nothing
				// happens if no row matches.
				List<String> errorFieldIds = g_currentOperation.getErrorFieldIds();
				
				if(errorFieldIds != null && !errorFieldIds.isEmpty())
				{
					String firstErrorFieldId = errorFieldIds.get(0);
					
					/* Find the TableItem with the error */
					TableItem errorItem = MdUtil.getErrorItem(g_tableViewer, firstErrorFieldId);
					if(errorItem != null)
					{
						/* Change to show the TableItem */
						g_tableViewer.getTable().showItem(errorItem);				
					}
				}
			}
		});

        /* Table viewer */    	
    	this.createSashFormVertical(parent);
    	// The upper table and the lower table share the sash; the weights 3 and 2 give the upper
    	// one three fifths of the height.
    	this.createStandardEditorTableViewer(g_sashForm, true);
		this.createStandardTableViewer(g_sashForm, false);
		this.hookListeners();
		g_sashForm.setWeights(new int[] {3, 2});
		
		/*
		 * Create the action for the drop-down menu
		 */
		makeActions();
		
		/* 
		 * Hook the context menu and
		 * show the drop down menu based on the selected list entry
		 */
		hookContextMenu();

		// Kept for the anonymous listeners, which pass this editor to detail objects as their
		// object store.
		editorThis = this;

		/* Pack the table */
        parent.pack();
               
    } // createPartControl()

    
	/**
	 * Delegates saving to the superclass
	 */
	public void doSave(IProgressMonitor monitor)
	{
		super.doSave(monitor);
		
	} // doSave()        


	/**
	 * Tracks left clicks and opens the detail editor for a selected object
	 */
	protected void hookListeners()
	{
		g_tableViewer2.getTable().addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseUp(MouseEvent e)
			{
				// Only the left button marks the next selection as a detail request; any other
				// button clears it.
				if(e.button == 1)
				{
					g_detailViewRequested = true;
				}
				else
				{
					g_detailViewRequested = false;
				}
			}
		});
		
		g_tableViewer2.addSelectionChangedListener(new ISelectionChangedListener()
		{
			@Override
			public void selectionChanged(SelectionChangedEvent event)
			{
				try
				{
					IModel selectedObject = handleSelection(event);
					if(selectedObject == null)
					{
						return;
					}

					/*
					 * Create a workObject from the selected object 
					 */
					IModel workObject = MdUtil.createWorkObject(g_viewObject, selectedObject.getClass());
					workObject.putFieldsFrom(selectedObject);
					
					/*
					 * Handle detailed data request
					 */
					if(g_detailViewRequested && workObject instanceof IModel && g_selectedColumnName != null)
					{
						/*
						 * Fill details for the selected object
						 */
						IModel detailObject = DetailDataController.getDetailObject(workObject);
						detailObject.setListView(g_viewObject.getListViewId(), g_viewObject.getSecondaryIdExtended());
						
						/*
						 * Use this editor as the object store
						 */
						detailObject.setObjectStore(editorThis);
						
						/*
						 *  Attach the editor field mappings
						 */
						detailObject.attachEditorFieldMappings();
						detailObject.attachEditorContentAssistMappings();
						detailObject.setOpenInNewTab(true);

						/*
						 * Open editor for the detail
						 */
						FileSourceController.openSpecial(detailObject);
					}
					
					/*
					 * Turn off the detailViewRequests
					 */
					g_detailViewRequested = false;
					g_selectedColumnName = null;				
					
				} // try()
				
				catch(Exception e)
				{
					MdLog.logError("Error: objectSelected",  e);			
					new MdMessage(g_sessionId, Integer.valueOf(30), "Problem selecting an object in attributePipelineParameter editor view", e, true);
				}
			}
		});
	}

	
	/**
	 * Creates the add, copy, apply and delete actions
	 */
	private void makeActions()
	{
		/*
		 * Add function
		 */
		actionAdd = new Action()
		{
			public void run()
			{
				try
				{
					IModel workObject = MdUtil.createWorkObject(g_viewObject, AttributePipelineParameter.class);
					IModel model = AddController.preAdd(workObject, AttributePipelineParameter.class);
					// If preAdd reports a failure the dialog is not shown.
					if(!model.isOk())
					{
						return;
					}
					AddModelDialog amd = new AddModelDialog(g_parent.getShell(), model, "Add");
					if (amd.open() == Dialog.OK)
					{
						model = amd.getModel();
						if(model.isOk())
						{
							refreshAttributePipelineParameterTableViewer();
						}
					}
				}
				catch(Exception e)
				{
					MdLog.logError("Exception add attribute pipeline parameter",  e);			
					new MdMessage(g_sessionId, Integer.valueOf(30), "Problem add attribute pipeline parameter", e, true);
				}
			}
		};
		
		actionAdd.setText("Add attribute pipeline parameter");
		actionAdd.setToolTipText("Add attribute pipeline parameter");
		actionAdd.setImageDescriptor(MdPlugin.getImageDescriptor("icons/plus.gif"));
   
		/*
		 * Copy function
		 */
		actionCopy = new Action()
		{
			public void run()
			{
				try
				{
					IStructuredSelection selection = ((IStructuredSelection)g_tableViewer2.getSelection());
					if(selection == null)
					{
						return;
					}
					
					Object object = selection.getFirstElement();
					// Only the first selected element is copied; its keys are replaced from the
					// view object before preCopy.
					if(object == null || !(object instanceof IModel))
					{
						showMessage("No attribute pipeline to copy");
						return;
					}
						
					IModel workObject = MdUtil.createWorkObject((IModel)object, object.getClass());
					workObject.fillKeys(g_viewObject);
						
					IModel newModel = CopyController.preCopy(workObject); 
					if(!newModel.isOk())
					{
						return;
					}
					
					AddModelDialog amd = new AddModelDialog(g_parent.getShell(), newModel, "Copy");
					if (amd.open() == Dialog.OK)
					{
						newModel = amd.getModel();
						if(newModel.isOk())
						{
							refreshAttributePipelineParameterTableViewer();
						}
					}
				}
				catch(Exception e)
				{
					MdLog.logError("Error copy attribute pipeline parameter",  e);			
					new MdMessage(g_sessionId, Integer.valueOf(30), "Problem copy attribute pipeline parameter", e, true);
				}
			}
		};
		
		actionCopy.setText("Copy attribute pipeline parameter");
		actionCopy.setToolTipText("Copy attribute pipeline parameter");
		actionCopy.setImageDescriptor(PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_TOOL_COPY));
		
		/*
		 * Apply function
		 */
		actionApply = new Action()
		{
			public void run()
			{
				try
				{
					IStructuredSelection selection = ((IStructuredSelection)g_tableViewer2.getSelection());
					// Only the first selected element is applied, though the dialog is told the
					// full selection size.
					if(selection == null || selection.isEmpty())
					{
						return;
					}
						
					Object selectedObject = selection.getFirstElement();
					if(selectedObject instanceof IModel)
					{
						// The work object is built from the selected row, then overwritten with
						// the view object's fields.
						IModel workObject = MdUtil.createWorkObject((IModel)selectedObject, AttributePipelineParameter.class);
						workObject.putFieldsFrom(g_viewObject);
						IModel modelObject = ApplyController.preApplyAttributePipelineParameter(workObject);
	
						// Only the description and value columns are shown in the apply dialog.
						List<String> fieldsAsVisible = Arrays.asList("APPDSC", "APPVAL");
						IModel listModel = ListDataController.createListObject(modelObject, AttributePipelineParameter.class, modelObject.getAPPLY_FUNCTION(), fieldsAsVisible);
						modelObject = listModel;
						
						ApplyAttributePipelineParameterDialog dialog = new ApplyAttributePipelineParameterDialog(g_parent.getShell(), modelObject, selection.toList().size());
						if (dialog.open() == Dialog.OK)
						{
							// Refreshing is not done after apply; the list stays as loaded.
							modelObject.getList();
							modelObject = ApplyController.postApplyAttributePipelineParameter(modelObject);
						}
					}
				}
				catch(Exception e)
				{
					MdLog.logError("Exception apply attribute pipeline parameter",  e);			
					new MdMessage(g_sessionId, Integer.valueOf(30), "Problem apply attribute pipeline parameter", e, true);
				}
			}
		};
		
		actionApply.setText("Apply attribute pipeline parameter");
		actionApply.setToolTipText("Apply attribute pipeline parameter");
		actionApply.setImageDescriptor(MdPlugin.getImageDescriptor("icons/apply.gif"));
		
		/*
		 * Delete function
		 */
		actionDelete = new Action()
		{
			public void run()
			{
				try
				{
					IStructuredSelection selection = ((IStructuredSelection)g_tableViewer2.getSelection());
					if(selection == null)
					{
						return;
					}
					
					List<Object> selectedObjects = selection.toList();
					List<IModel> totalSelectedObjects = MdUtil.convertObjectsToModels(selectedObjects);
					// Nothing happens when no selected element converts to a model.
					if(totalSelectedObjects.isEmpty())
					{
						return;
					}
					
					/*
					 * Work on the total objects in loops
					 */
					IModel obj = totalSelectedObjects.get(0);
					// Only the first selected object receives the view object's fields before the
					// key maximum is read from its delete function.
					obj.putFieldsFrom(g_viewObject);
					int keymax = MdStore.getKEYMAXFor(obj.getDELETE_FUNCTION());
					
					boolean doRefresh = true;
					boolean cancel = false;
					// The delete runs in batches of keymax objects taken from the current delete
					// function; each pass hands preDelete the start offset and batch size. With 7
					// selected and keymax 3 the passes start at 0, 3 and 6. A keymax of zero or
					// less would never advance the counter.
					for(int totalCounter = 0; totalCounter < totalSelectedObjects.size() && !cancel; totalCounter += keymax)
					{
						/*
						 * Prepare the specific objects for delete operation
						 */
						IModel modelObject = DeleteController.preDeleteAttributePipelineParameter(totalSelectedObjects, totalCounter, keymax);
						
						/*
						 * Loop inside the openDialog demanding dialog
						 * to show the data
						 */
						boolean nok = true;
						// The dialog is reopened only while nok stays true; both the OK and the
						// cancel branch clear it, so each batch shows its dialog once.
						while(nok)
						{
							List<String> fieldsAsVisible = Arrays.asList("DELETE"); 
							IModel listModel = ListDataController.createListObject(modelObject, AttributePipelineParameter.class, modelObject.getDELETE_FUNCTION(), fieldsAsVisible);
							modelObject = listModel;
							
							// The dialog is given the total selection count, not the size of the
							// current batch.
							DeleteAttributePipelineParameterDialog dialog = new DeleteAttributePipelineParameterDialog(g_parent.getShell(), modelObject, totalSelectedObjects.size());
							if (dialog.open() == Dialog.OK)
							{
								/*
								 * ModelObject filled in by user
								 */
								modelObject.getList();
								
								/* If the deleteAll list data property is found
								 * remove it, as it is not to go to the delete list
								 */
								if(modelObject.getList().get(0).getFieldsField("DELETEALL") != null)
								{
									modelObject.getList().remove(0);
								}
								
								/*
								 * Post process the result from the open dialog
								 */
								modelObject = DeleteController.postDeleteAttributePipelineParameter(modelObject, totalCounter);
								
								/*
								 * Exit the inner loop
								 */
								nok = false;
							}
							else
							{
								/*
								 * Exit the inner loop and the outer loop
								 */
								if(totalCounter == 0)
								{
									/*
									 * Need to set the don't refresh flag
									 */
									doRefresh = false;
								}
						
								/* Turn cancel on to exit the total loop */
								cancel = true;
								
								/* Turn nok off to exit the inner loop */
								nok = false;
							}
						} // while(nok)
					} // for()
					
					/*
					 * Refresh the table
					 */
					if(doRefresh)
					{
						// Closing editors and refreshing are queued to run after this action
						// returns, on the current UI thread; Display.getCurrent() assumes the
						// action runs on that thread.
						Display.getCurrent().asyncExec(new Runnable()
						{
							@Override
							public void run()
							{
								/* Close any file editors keyed by these objects */
								FileSourceController.closeEditorsFor(totalSelectedObjects);

								/*
								 * Refresh the attribute pipelines being viewed
								 */
								refreshAttributePipelineParameterTableViewer();
							}
						});
					}
				}
				catch(Exception e)
				{
					MdLog.logError("Exception delete attribute pipeline parameter",  e);			
					new MdMessage(g_sessionId, Integer.valueOf(30), "Problem delete attribute pipeline parameter", e, true);
				}
			}
		};
		
		actionDelete.setText("Delete attribute pipeline parameter");
		actionDelete.setToolTipText("Delete attribute pipeline parameter");
		actionDelete.setImageDescriptor(MdPlugin.getImageDescriptor("icons/delete.gif"));
		
	} // makeActions()
	
	
	@Override
	public void refreshList()
	{
		refreshAttributePipelineParameterTableViewer();
	}
	
	
	/**
	 * Reloads the attribute pipeline parameters into the second table viewer
	 */
	@SuppressWarnings("unchecked")
	public void refreshAttributePipelineParameterTableViewer()
	{
		/*
		 * Initial Load
		 */
		IModel listObject = ListDataController.getInitialTableLoad(g_viewObject, AttributePipelineParameter.class, null, null, null, null, null);
		
		/*
		 * Set that view object to get the new AttributePipelineParameters
		 */
		g_viewObject.setList(listObject.getList());
		// The viewer is given the same list now held by the view object, so both see later
		// changes.
		this.g_tableViewer2.setInput(g_viewObject.getList());	// sets the list collections to be used later
		
		/* 
		 * Resize the usual table
		 */
		MdUtil.resizeTableColumns(this.g_tableViewer2);
		
	} // refreshAttributePipelineParameterTableViewer()


	/**
	 * Shows an information dialog
	 */
	private void showMessage(String message) 
	{
		// The dialog uses the shell of the upper table.
		MessageDialog.openInformation(g_tableViewer.getControl().getShell(), "MdAttributePipelineEditor", message);

	} // showMessage()

	
	
	/**
	 * Attaches the context menu to the second table viewer
	 */
	private void hookContextMenu()
	{
		MenuManager menuMgr = new MenuManager("#PopupMenu");	// Id of the popup menu
		// The menu is rebuilt each time it opens, so its entries follow the current selection.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() 
		{
			public void menuAboutToShow(IMenuManager manager)
			{
				MdAttributePipelineEditorOld.this.fillContextMenu(manager);
			}
		});
		
		Menu menu = menuMgr.createContextMenu(g_tableViewer2.getControl());
		g_tableViewer2.getControl().setMenu(menu);
		getSite().registerContextMenu(menuMgr, g_tableViewer2);
		
	} // hookContextMenu()
	

	/**
	 * Fills the context menu based on the current selection
	 */
	private void fillContextMenu(IMenuManager manager)
	{
		manager.add(actionAdd);
		
		/*
		 * If more than one object is selected, we don't
		 * allow copy or apply
		 */
		List<IModel> selectedObjectModels = this.getSelectedObjectsInTableViewer2();
		// Null means nothing is selected, and then only Add is offered; Delete needs a selection.
		if(selectedObjectModels != null)
		{
			// Copy and Apply only work on a single object, so they appear only for a selection of
			// exactly one.
			if(selectedObjectModels.size() == 1)
			{
				manager.add(actionCopy);
				manager.add(new Separator());
				manager.add(actionApply);
			}
			manager.add(actionDelete);
		}
	
	} // fillContextMenu()
	

	/**
	 * Returns the selected models of the second table viewer, or null if nothing is selected
	 */
	private List<IModel> getSelectedObjectsInTableViewer2()
	{
		IStructuredSelection selection = ((IStructuredSelection)this.g_tableViewer2.getSelection());
		if(selection != null)
		{
			List<Object> selectedObjects = selection.toList();
			// Non-model elements are skipped, so the returned list can be empty even when the
			// selection is not.
			if(!selectedObjects.isEmpty())
			{
				List<IModel> selectedObjectModels = new ArrayList<IModel>();
				for(Object selectedObject : selectedObjects)
				{
					if(selectedObject instanceof IModel)
					{
						selectedObjectModels.add((IModel)selectedObject);
					}
				}
				return selectedObjectModels;
			}
		}
		
		return null;
	
	} // getSelectedObjectsInTableViewer2()
	

} // class MdAttributePipelineEditorOld
