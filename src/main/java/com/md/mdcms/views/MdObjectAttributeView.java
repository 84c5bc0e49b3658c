/*
 * Shows object attributes in a filterable table and wires up the actions a user can run on them.
 * createPartControl builds the header, the filter part and the table, then hooks a selection
 * listener, the context menu and the actions, and loads the option lists. makeActions must run
 * before fillActions, which stores the actions in g_actionlist under codes such as "ADD" and
 * "DTAGRP". The context menu passes that map to OptionListController each time it opens. Add, copy
 * and delete each call a controller step first, and its isOk result decides whether the dialog or
 * confirmation appears; on success the view is refreshed.
 */
package com.md.mdcms.views;

import com.md.mdcms.MdPlugin;
import com.md.mdcms.controller.AddController;
import com.md.mdcms.controller.CopyController;
import com.md.mdcms.controller.DeleteController;
import com.md.mdcms.controller.EditorController;
import com.md.mdcms.controller.OptionListController;
import com.md.mdcms.dialogs.AddModelDialog;
import com.md.mdcms.model.DataGroupField;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Level;
import com.md.mdcms.model.LinkAttributeDefinition;
import com.md.mdcms.model.ObjectAttribute;
import com.md.mdcms.model.SourceFileList;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;

public class MdObjectAttributeView extends MdFilterListView {
		   
	public final static String  ID = "com.md.mdcms.views.MdObjectAttributeView"; //$NON-NLS-1$

	
	private Action actionAdd;
	private Action actionCopy;
	private Action actionDelete;
	private Action actionDataGroupFields;
	private Action actionLinkedAttributes;
		
	/*
	 *  Constructor
	 */
	
	
	public MdObjectAttributeView() 
	{
		super (ID);
		// Because this is set to true, createPartControl always takes the tooltip branch, which
		// uses hookListenersTooltip with column-aware click handling.
		g_tooltip       = true;
		// Template model for the view: the filter model, the context-menu option lists and the add
		// action are all built from it.
		g_viewObject    = new ObjectAttribute();
	};
	
	
	
	@Override
	public void init(IViewSite site) throws PartInitException 
	{
		super.init(site);
	}
	
	public void init(IViewSite site, IMemento memento) throws PartInitException 
	{
		// The saved view state is restored before init(site), so the base class initialises with
		// that state already in place.
		this.restoreViewState(memento, ID);
		this.init(site);
	}

	public void saveState(IMemento memento) 
	{
		this.saveViewState(memento);
	}
	
	
	
	/**
	 * This is a callback that will allow us
	 * to create the view and initialize it.
	 */
	public void createPartControl(Composite parent) 
	{
			
		this.createStandardViewHeader(parent,1);

		// The filter model copies the template's fields and session id, and builds its field
		// mapping from the template.
		this.createFilterPart(new FilterModel(g_viewObject));

		
		if(g_tooltip)
		{
			this.createStandardTableViewerTooltip(1, false, false);
			
			ColumnViewerToolTipSupport.enableFor(g_tableViewer);
			
			this.hookListenersTooltip();
		}
		else
		{
			this.createStandardTableViewer(1,false);
			
			this.hookListeners();
		}
		
		this.hookContextMenu();
				
		// Actions must exist before fillActions puts them in g_actionlist; in the other order the
		// map would hold nulls.
		this.makeActions();
		this.fillActions();

		this.contributeToActionBars();
		
		this.setTableSelectionProvider();	
		
		this.fetchOptionLists();
	}
			
	
	
	
	
	
	protected class FilterModel extends SourceFileList
	{
		private static final long serialVersionUID = 1L;

		/*
		 *  Constructor for creating the FilterModel instance that will ultimately
		 *  be displayed in the View
		 *  
		 *  FieldMapping MUST be populated so that the list is filtered correctly
		 *  
		 */ 		
		public FilterModel(IModel sourceModel)
		{			
			fieldMapping = createFieldMapping(sourceModel);
			setFields(sourceModel.getFields());
			setSessionId(sourceModel.getSessionId());	
		}
	}
	
	
	protected void fillActions()
	{
		super.fillActions();

		// These codes are the keys of the map handed to OptionListController when the context menu
		// is filled, so renaming one changes which menu entry it serves.
		g_actionlist.put("REFRESH"   ,actionRefresh);
		g_actionlist.put("ADD"       ,actionAdd);
		g_actionlist.put("COPY"      ,actionCopy);
		g_actionlist.put("DELETE"    ,actionDelete);
		g_actionlist.put("DTAGRP"    ,actionDataGroupFields);
		g_actionlist.put("LNKATR"    ,actionLinkedAttributes);
		
		this.fillGlobalActions(actionAdd,actionCopy,actionDelete,actionRefresh);
	}
	

	
	protected void hookListenersTooltip() 
	{
		
		this.hookMouseAndKeyListenersForTableViewer();
		
		g_tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			
			
		
			@Override
			public void selectionChanged(SelectionChangedEvent event) 
			{
				
				IModel selectedObject = null;
				
				// Selections that do not come from an accepted left-mouse press are ignored
				// entirely.
				if(leftMousePressOK())
				{
					try
					{
						setTableViewerSelection();
						
						selectedObject  = getSelectedObjectInView();
						
						
						boolean doNormalLeftMouseClick = false;
						
						Object actionObject = null;
						
						// With no selection, doSelectColumnNameHandling is skipped and
						// actionObject stays null, so the code falls through to the normal-click
						// path, which is also skipped for null.
						if(selectedObject!=null)
						{
							actionObject = doSelectColumnNameHandling(selectedObject);
						}
								
						// A column-specific action takes priority over the normal click; the
						// returned object is cast to IAction and run.
						if(actionObject!=null)
						{	
							doNormalLeftMouseClick = false;
							
							((IAction)actionObject).run();	
						}
						else
						{
							doNormalLeftMouseClick = true;
	
						}
						
						// A click in the MDLVL column wraps the selected attribute in a Level
						// model, so the normal click opens the level rather than the attribute.
						// The wrap also happens when a column action ran, but the wrapped object
						// is then unused.
						if(g_selectedColumnName!=null && g_selectedColumnName.equals("MDLVL"))
						{
							IModel newSelectedObject = new Level();
							
							newSelectedObject.setModel(selectedObject);
							
							selectedObject =  newSelectedObject;
						}
					    
						
						if(doNormalLeftMouseClick && selectedObject!=null)
						{	
							selectedObject.setOpenInNewTab(false);
										 
							processNormalLeftMouseClick(selectedObject);
						}
					 
						
					}
					catch(Exception ex)
					{
						// selectedObject can still be null here if the failure came before or
						// inside getSelectedObjectInView.
						showErrorForDetailSelection(selectedObject,ID,ex);
					}
					
					
					// The column name is cleared after every handled press, so the next selection
					// does not reuse the previous column's handling.
					g_selectedColumnName = null;
					
					setFocus();
					
				}
			}
		});	
	}
	
	
	/*
	 *  Perform the normal left mouse click on the table
	 */
	protected void hookListeners() 
	{
		
		this.hookMouseAndKeyListenersForTableViewer();
		g_tableViewer.addSelectionChangedListener(new ISelectionChangedListener() 
		{
			
			
			
			@Override
			public void selectionChanged(SelectionChangedEvent event) 
			{
				
				IModel selectedObject = null;
				
				if(leftMousePressOK())
				{
					try
					{
						// This variant has no per-column handling: every non-null selection is
						// opened as a normal click, in the current tab.
						setTableViewerSelection();
						
						selectedObject  = getSelectedObjectInView();
						
						if(selectedObject!=null)
						{
							selectedObject.setOpenInNewTab(false);
							
							processNormalLeftMouseClick(selectedObject);
							
							setFocus();
					     }
					} 
					catch(Exception ex)
					{
						showErrorForDetailSelection(selectedObject,ID,ex);
					}
				}
		
			}
		});
	}
	
	
	
	private void hookContextMenu() 
	{
		MenuManager menuMgr = new MenuManager("#PopupMenu"); //$NON-NLS-1$
		// The menu is emptied before each showing, so fillContextMenu rebuilds it for the current
		// selection every time.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() 
		{
			public void menuAboutToShow(IMenuManager manager) 
			{
				fillContextMenu(manager);
			}
		});
		Menu menu = menuMgr.createContextMenu(g_tableViewer.getControl());
		g_tableViewer.getControl().setMenu(menu);
		
		// Registering with the site lets other plug-ins contribute entries to this popup menu.
		getSite().registerContextMenu(menuMgr, g_tableViewer);
	}
	
	private void contributeToActionBars() 
	{
		IActionBars bars = getViewSite().getActionBars();
		fillLocalPullDown(bars.getMenuManager());
		fillLocalToolBar(bars.getToolBarManager());
	}

	private void fillLocalPullDown(IMenuManager manager) 
	{
		manager.add(actionRefresh);				
	}

	private void fillContextMenu(IMenuManager manager) 
	{
		
		// The table selection is synced first, so the menu reflects the row under the cursor
		// rather than a stale selection.
		setTableViewerSelection();
		
		IModel selectedObject =  getSelectedObjectInView();
		
		if(selectedObject!=null)
		{
			
			// With a row selected, the entries come from the option list stored in
			// g_optionlistItemsMap under the template's list function.
			OptionListController.getOptionListForNew(g_actionlist,manager,g_viewObject,getSelectedObjectInView(),null,null,g_optionlistItemsMap
					                                 .get(g_viewObject.getLIST_FUNCTION()));
			
			// The data-group-fields entry only makes sense for data groups: a row whose MDOBJT is
			// "*PGM" loses the entry, while "*DTAGRP" keeps it.
			if (!selectedObject.getFieldValue("MDOBJT").equals("*DTAGRP")) { //$NON-NLS-1$ //$NON-NLS-2$
				
				manager.remove(actionDataGroupFields.getId());	
			}
		}
		else 
		{
			// Without a selection, the option list is built without a selected object.
			OptionListController.getOptionListFor(g_actionlist, manager, g_viewObject, null,null);	
		}

	}
	

	protected void fillLocalToolBar(IToolBarManager manager) 
	{
		super.fillLocalToolBar(manager);
	}


	
	
	protected void makeActions() 
	{
		super.makeActions();		
		super.makeSortOrderActions();
		
		this.makeViewEditActions();
		
		
		 actionLinkedAttributes = new Action() 
		 {
			public void run() 
			{
				try 
				{
					IModel selectedObject = getSelectedObjectInView();
					
					// Opens the linked-attribute-definition view for the selected row; the name
					// string is passed to prepareAndOpenTableView along with the model class.
					prepareAndOpenTableView(LinkAttributeDefinition.class,"com.md.mdcms.views.MdLinkAttributeDefinitionView","actionLinkedAttributes",selectedObject);
				} 
				catch(Exception ex) 
				{
					showErrorForAction(ID, actionLinkedAttributes,ex);
				}
			}
		};

		actionDataGroupFields = new Action() 
		{
			public void run() 
			{
				try 
				{
					IModel selectedObject = getSelectedObjectInView();
					
					// Same pattern as the linked attributes, but it opens the data-group-field
					// view; the context menu offers this only for "*DTAGRP" rows.
					prepareAndOpenTableView(DataGroupField.class,"com.md.mdcms.views.MdDataGroupFieldView","actionDataGroupFields",selectedObject);		
				} 
				catch(Exception ex) 
				{
					showErrorForAction(ID, actionDataGroupFields,ex);
				}
			}
		};
        		
		
		/*
		 *  Action for refreshing the view
		 */
		actionRefresh = new Action() 
		{
			public void run() 
			{
				try 
				{
					refreshViewWithNewFilter();				
				} 
				catch(Exception ex) 
				{
					showErrorForAction(ID, actionRefresh.getId(),ex);
				}
			}
		};
		actionRefresh.setText("Refresh Object Attribute View"); //$NON-NLS-1$
		actionRefresh.setToolTipText("Refresh Object Attribute View"); //$NON-NLS-1$
		actionRefresh.setImageDescriptor(MdPlugin.getImageDescriptor("icons/refresh.gif")); //$NON-NLS-1$
		
		
		actionAdd = new Action() 
		{
			public void run() 
			{
				try 
				{
					IModel iModel = null;
					
					// preAdd builds a new model of the template's class; if it reports not OK, the
					// action ends quietly, with no dialog and no error.
					iModel = AddController.preAdd(g_viewObject,g_viewObject.getClass());
						
					if(!iModel.isOk())   return;
					
					AddModelDialog amd = new AddModelDialog(g_parent.getShell(),iModel,"Add"); //$NON-NLS-1$
					
					// The view refreshes only when the dialog closes with OK and the model it
					// returns is OK, so a cancel or a failed save leaves the table as it was.
					if (amd.open() == Window.OK) 
					{				
						iModel = amd.getModel();
						
						if(iModel.isOk())
						{
							refresh();
						}
			        }
				} 
				catch(Exception ex)
				{
					showErrorForAction(ID, actionAdd.getId(),ex);
				}
			}
		};
		

		actionCopy = new Action() 
		{
			public void run() 
			{

				try 
				{
					IModel selectedObject = getSelectedObjectInView();
					
					// Copy needs a source row; with nothing selected it does nothing.
					if(selectedObject==null)    return;
					
					IModel iModel = CopyController.preCopy(selectedObject);
						
					if(!iModel.isOk())   return;
					
					AddModelDialog amd = new AddModelDialog(g_parent.getShell(),iModel,"Copy"); //$NON-NLS-1$
					
					if (amd.open() == Window.OK) 
					{				
						iModel = amd.getModel();
						
						if(iModel.isOk())
						{
							refresh();
						}
			        }

				} 
				catch(Exception ex) 
				{
					showErrorForAction(ID, actionCopy.getId(),ex);
				}
			}
		};
			
		
		/*
		 *  Action for performing a delete
		 */
		actionDelete = new Action()
		{
		  	public void run()
		  	{
		  		try
		  		{
		  			IModel selectedObject = getSelectedObjectInView();
		  		
		  			if(selectedObject!=null)
		  			{	   			
						// preDelete reports through the selected object's own isOk, which is
						// checked again after postDeleteNew; each failed step stops the delete.
						DeleteController.preDelete(selectedObject);
							
						if(selectedObject.isOk())
						{  							
							if(MessageDialog.openConfirm(g_tableViewer.getControl().getShell(),
								                         "Delete confirmation","Are you sure you want to remove Object Attribute "+selectedObject.toString()+"?"))
							{				    			
				    			DeleteController.postDeleteNew(selectedObject);
				    		
				    			if(selectedObject.isOk())
								{
									// After a successful delete, any editor showing the removed
									// object is sent "CLOSE" before the table reloads.
									EditorController.editorRefresh(selectedObject,"CLOSE"); //$NON-NLS-1$
			    	  			
			    	  				refresh();
								}
							 }
						}
		     		}
		  		}
		  		catch(Exception ex)
		  		{
					showErrorForAction(ID, actionDelete.getId(),ex);
		  		}

		 	}
		 };

	}

	
	@Override
	public void setFocus() 
	{
		g_tableViewer.getControl().setFocus();
	}
	
	
	public void dispose() 
	{
		
		String[] ids = {"com.md.mdcms.editor.PropertiesEditor"}; //$NON-NLS-1$
		
		// Cleanup is tied to the trigger object's session id and to the properties editor id
		// listed above; it runs before the superclass dispose.
		this.dispose(ID, g_triggerObject.getSessionId(),ids);
		
		super.dispose();
	}
	
	
	
	
	
}
