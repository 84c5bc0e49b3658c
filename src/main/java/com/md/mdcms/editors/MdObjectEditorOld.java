/*
 * Editor for a single model object: an upper table edits the object's fields, and a lower table
 * (g_tableViewer2) lists the projects linked to it. init accepts only IModel input;
 * createPartControl then builds the error text, the "Open RFP" button, both tables, listeners,
 * actions, context menu and drop targets, in that order. Clicking the task, subtask or project
 * column of a project row opens that item's detail. The context menu, or dropping an object on the
 * project table, adds or removes a project link. Dropping an object on the field table copies its
 * MDRFP value. Every path shares the superclass state g_viewObject, g_currentOperation and the two
 * table viewers, and each change to the project list ends in refreshProjectTableViewer.
 */
package com.md.mdcms.editors;

import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.MdUtil;
import com.md.mdcms.controller.AddController;
import com.md.mdcms.controller.DeleteController;
import com.md.mdcms.controller.DetailDataController;
import com.md.mdcms.controller.FileSourceController;
import com.md.mdcms.dialogs.AddModelDialog;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.ITreeObject;
import com.md.mdcms.model.MdMessage;
import com.md.mdcms.model.Model;
import com.md.mdcms.model.Project;
import com.md.mdcms.model.RFP;
import com.md.mdcms.model.Subtask;
import com.md.mdcms.model.Task;
import com.md.mdcms.model.TransferObject;
import com.md.mdcms.model.TreeObject;
import com.md.mdcms.views.factory.TextFactory;

import java.util.Arrays;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

@SuppressWarnings("deprecation")
public class MdObjectEditorOld extends MdEditorOld
{
	/**
	 * Passed to MdLog for every error logged by this editor.
	 */
	private static Logger LOG = LogManager.getLogger(MdObjectEditorOld.class);
	public static final String ID = "com.md.mdcms.editor.MdObjectEditorOld";
	
	/**
	 * Built by makeActions and offered only through fillContextMenu.
	 */
	private Action					addProject;
	private Action					removeProject;
	/**
	 * Created in makeActions; nothing shown here runs it.
	 */
	private Action					doubleClickAction;
	/**
	 * Enabled only while the object's MDRFP value is not "0"; createPartControl and doSave both
	 * apply this rule.
	 */
	private Button					openRFPBtn;
	private Button					refreshBtn;
	
	public void init(IEditorSite site, IEditorInput input) throws PartInitException
	{
		// Rejects other input before super.init, so the superclass only ever receives an IModel.
		if(!(input instanceof IModel))
			throw new PartInitException("Invalid Input");

		super.init(site, input);
	}
	/**
	 * This is a callback that will allow us
	 * to create the viewer and initialize it.
	 */
	public void createPartControl(Composite parent)
	{
		// Kept so the actions and drop handlers can reach a shell for their dialogs.
		g_parent = parent;
		//--------------------------
        // Create a grid layout object so the text and treeviewer
        // are layed out the way I want.
        //--------------------------
		GridLayout layout = new GridLayout(1, false);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		parent.setLayoutData(gd);
		parent.setLayout(layout);

		// Runs before g_viewObject is read for MDRFP below.
		unwrapEditorInput();

		createEditorTitleComposite(parent);

		//--------------------------
		// form below title
		//--------------------------
        g_errorText = TextFactory.createErrorText(parent, 1);
        // When the error text gains focus, the field table scrolls to the row of the first error
        // field; nothing happens if there are no error ids or no row matches the first one.
        g_errorText.addFocusListener(new FocusAdapter() {
        	@Override
        	public void focusGained(FocusEvent event)
        	{
				List<String> errorFieldIds = g_currentOperation.getErrorFieldIds();
        		if(errorFieldIds != null && !errorFieldIds.isEmpty())
        		{
        			String firstErrorFieldId = errorFieldIds.get(0);
        			TableItem errorItem = MdUtil.getErrorItem(g_tableViewer, firstErrorFieldId);
        			if(errorItem != null)
        			{
        				g_tableViewer.getTable().showItem(errorItem);
        			}
        		}
        	}
        });

		gd = new GridData(SWT.END, SWT.TOP, false, false, 1, 1);
		openRFPBtn = new Button(parent, SWT.PUSH);
		openRFPBtn.setText("Open RFP");
		// The "function" tag is what ButtonMouseListener switches on, not the button label.
		openRFPBtn.setData("function", "RFPOPEN");
        openRFPBtn.setLayoutData(gd);
        openRFPBtn.addMouseListener(new ButtonMouseListener());
        // A value of "0" starts the button disabled.
        if(g_viewObject.getFieldValue("MDRFP").equals("0"))
        	openRFPBtn.setEnabled(false);
        	
		createSashFormVertical(parent);

		createStandardEditorTableViewer(g_sashForm, true);

		createStandardTableViewer(g_sashForm, true);
		
		hookListeners();
				
        // Splits the sash 3:2, i.e. 60% and 40%, between its first and second child in creation
        // order.
        g_sashForm.setWeights(new int[] {3, 2});
        
		// The actions must exist before hookContextMenu, since fillContextMenu adds them whenever
		// the menu opens.
		makeActions();
		hookContextMenu();
		addDropSupport();
		
		parent.pack();
	}

	/**
	 * Routes a button press by the button's "function" tag: "RFPOPEN" opens the RFP detail and
	 * "REFRESH" reloads the project list.
	 */
	class ButtonMouseListener extends MouseAdapter
	{
		@Override
		public void mouseDown(MouseEvent mouseEvent)
		{
			String function = (String)((Button)mouseEvent.getSource()).getData("function");
			if("RFPOPEN".equals(function))
			{
				try
				{
					// Wraps the current object as an RFP so the detail lookup fetches its RFP; the
					// RFP opens unless its control field is "CLOSE", and a null control value
					// still opens it.
					RFP rfp = new RFP();
					rfp.setModel(g_viewObject);
					
					IModel detailObject = DetailDataController.getDetailObject(rfp);
					String controlFieldValue = detailObject.getControlFieldValue();
					if(controlFieldValue == null || !controlFieldValue.equals("CLOSE"))
					{
						detailObject.setListView("com.md.mdcms.views.MdObjectView", g_listViewSecondaryId);
						FileSourceController.openSpecial(detailObject);
					}
				}
				catch(Exception e)
				{
					// Failures are only logged; the user sees no message here.
					MdLog.logError(LOG, e);
				}
			}
			else if("REFRESH".equals(function))
			{
				try
				{
					refreshProjectTableViewer();
				}
				catch (InstantiationException | IllegalAccessException e)
				{
					MdLog.logError(LOG, e);
				}
			}
		}
	}
	
	@Override
	public void doSave(IProgressMonitor monitor)
	{
		// After the superclass saves, the RFP button is disabled if the save flagged MDRFP as an
		// error; otherwise it follows the "0" rule.
		super.doSave(monitor);
		
		if(g_currentOperation.hasErrorFieldId("MDRFP"))
			openRFPBtn.setEnabled(false);
		else
		{
			if(!g_viewObject.getFieldValue("MDRFP").equals("0"))
				openRFPBtn.setEnabled(true);
			else
				openRFPBtn.setEnabled(false);
		}
	}
	
	protected void hookListeners()
	{
		// Records whether the last mouse release on the project table was the left button (button
		// 1); only then does the selection listener open a detail.
		g_tableViewer2.getTable().addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseUp(MouseEvent e)
			{
				if(e.button == 1)	// left mouse button
				{
					g_detailViewRequested = true;
				}
				else
				{
					g_detailViewRequested = false;
				}
			}
		});

		//--------------------------
		// Add the selection listener.
		//--------------------------
		g_tableViewer2.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event)
			{
				try {
					// handle selection
					IModel selectedObject = handleSelection(event);
					
					// The flag and the column name are reset after each handled selection, so a
					// later selection without a fresh left click opens nothing.
					if(g_detailViewRequested)
					{
						if(selectedObject instanceof IModel)
						{
							if(g_selectedColumnName != null)
							{
								boolean doLeftMouseClick = false;
								IModel newSelectedObject = null;
								// The clicked column decides what opens. For example, a click in
								// MDTASK on a row whose MDTASK is "5" opens a Task, while a row
								// with MDTASK "0" opens nothing.
								if(g_selectedColumnName.equals("MDPROJ"))
								{
									newSelectedObject = new Project();
									newSelectedObject.setModel(selectedObject);
									selectedObject = newSelectedObject;
									doLeftMouseClick = true;
								}
								else if(g_selectedColumnName.equals("MDTASK"))
								{
									// check if task was selected
									if(!selectedObject.getFieldValue("MDTASK").equals("0"))
									{
										newSelectedObject = new Task();
										newSelectedObject.setModel(selectedObject);
										// Sets the subtask number to "0" so the row's subtask is
										// not carried into the Task.
										newSelectedObject.setFieldValue("MDSTSK", "0");
										selectedObject = newSelectedObject;
										doLeftMouseClick = true;
									}
								}
								else if(g_selectedColumnName.equals("MDSTSK"))
								{
									// check if subtask was selected
									if(!selectedObject.getFieldValue("MDSTSK").equals("0"))
									{
										newSelectedObject = new Subtask();
										newSelectedObject.setModel(selectedObject);
										selectedObject = newSelectedObject;
										doLeftMouseClick = true;
									}
								}
								if(doLeftMouseClick)
								{
									IModel detailObject = DetailDataController.getDetailObject(selectedObject);
						        	
									detailObject.setListView(g_viewObject.getListViewId(), selectedObject.getSecondaryIdExtended());

									// to get fields
									detailObject.attachEditorFieldMappings();
									// to get the list with the master data
									detailObject.attachEditorContentAssistMappings();

					        		// For task and subtask details, the MDGRP and MDUSER master
					        		// lists feed the group and user fields, and each connection
					        		// pairs a group field with its user field for content assist.
					        		if(!(detailObject instanceof Project) && (detailObject instanceof Task || detailObject instanceof Subtask))
					        		{
					        			detailObject.getFieldMapping().put("MDGRP", Arrays.asList(new String[]{"MDAGRP", "MDTSTG"}));
					        			detailObject.getFieldMapping().put("MDUSER", Arrays.asList(new String[]{"MDAUSR", "MDTSTU", "MDREQU"}));
					        			detailObject.getContentAssistConnection().add("MDAGRP;MDAUSR");
					        			detailObject.getContentAssistConnection().add("MDTSTG;MDTSTU");
					        		}
					        		
									// Each detail opens in its own tab, not in the tab already
									// open.
									detailObject.setOpenInNewTab(true);
									FileSourceController.openSpecial(detailObject);
								}
							}
						}
						g_detailViewRequested = false;
						g_selectedColumnName = null;
					}
				} catch (Exception e) {
					MdLog.logError(LOG, "Error: objectSelected", e);
					new MdMessage(g_sessionId, 30, "Problem selecting an object in project view", e, true);
				}
			}
		});	
	}
	private void makeActions()
	{
		// Asks AddController for a new Project tied to this object and shows it in the add dialog;
		// the list is refreshed only when the dialog returns 0 and the control field reads "DONE".
		// A view object that is not a TreeObject fails the cast and lands in the catch.
		addProject = new Action()
		{
			public void run()
			{
				try
				{
					ITreeObject currentObject = (TreeObject)g_viewObject;
					if(currentObject != null && currentObject.getSessionId() != null)
					{
						Project project = AddController.addProject((ITreeObject)g_viewObject, null);
						if(project.isOk())
						{
							project.setHasContentAssist(true);
							AddModelDialog amd = new AddModelDialog(g_parent.getShell(), project, "Add", true);
							int r = amd.open();
							if(r == 0)
							{
								project = (Project)amd.getModel();
								String control = project.getControlFieldValue();
								if(project.isOk() && control.equals("DONE"))
									refreshProjectTableViewer();
							}
						}
					}
				}
				catch(Exception e) 
				{
					MdLog.logError(LOG, "Error assigning object to project",  e);
					new MdMessage(g_sessionId, 30, "Problem assigning object to project", e, true);
				}
			}
		};
		addProject.setText("Add to project");
		addProject.setToolTipText("Add to project");
		addProject.setImageDescriptor(MdPlugin.getImageDescriptor("icons/plus.gif"));

		removeProject = new Action()
		{
			public void run()
			{
				// Uses only the first selected project row; an empty or non-Model selection shows
				// a notice instead of deleting.
				IStructuredSelection sel = ((IStructuredSelection)g_tableViewer2.getSelection());
				Object obj = sel.getFirstElement();
				if(obj != null && obj instanceof Model)
				{
					try
					{
						Project project = new Project();
						project.setModel((IModel)obj);
						
						if(MessageDialog.openConfirm(
								g_tableViewer.getControl().getShell(), 
								"Remove confirmation", 
								"Are you sure you want to remove the project : " + project.getDeleteInformation() + " from the object?"))
						{
							// Copies this object's MDREQN into the project so the delete targets
							// the link between this object and the project.
							project.getFields().put("MDREQN", g_viewObject.getFields().get("MDREQN"));
							DeleteController.deleteProject(project);
							
							refreshProjectTableViewer();
						}
					}
	            	catch (Exception e) 
	            	{
	            		MdLog.logError(LOG, "Error removing project from object",  e);
	        			new MdMessage(g_sessionId, 30, "Problem removing project from object", e, true);
	            	}
				}
				else
				{
					showMessage("no project to delete");
				}
			}
		};
		removeProject.setText("Remove project");
		removeProject.setToolTipText("Remove project");
		removeProject.setImageDescriptor(PlatformUI.getWorkbench().getSharedImages().
			getImageDescriptor(ISharedImages.IMG_TOOL_DELETE));
		doubleClickAction = new Action()
		{
			public void run()
			{
				ISelection selection = g_tableViewer.getSelection();
				Object obj = ((IStructuredSelection)selection).getFirstElement();
				showMessage("Double-click detected on "+obj.toString());
			}
		};
	
	}
	
    /**
     * Re-fetches the object's detail and takes its list as the project rows, then rebinds, resizes
     * the columns and refreshes the list view. Every add, remove or drop ends here.
     */
    private void refreshProjectTableViewer() throws InstantiationException, IllegalAccessException
    {
		IModel detailObject = DetailDataController.getDetailObject(g_viewObject);
		g_viewObject.setList(detailObject.getList());
		g_tableViewer2.setInput(g_viewObject.getList());
		g_tableViewer2.refresh();
		
		MdUtil.resizeTableColumns(g_tableViewer2);

		refreshListView();
    }
    
	private void showMessage(String message)
	{
		// The dialog title is fixed, whatever the message.
		MessageDialog.openInformation(
			g_tableViewer.getControl().getShell(),
			"MdObjectDetailView",
			message);
	}
	private void hookContextMenu()
	{
		MenuManager menuMgr = new MenuManager("#PopupMenu");
		// The menu is emptied before each showing, so fillContextMenu rebuilds it from the current
		// operation and MDINTS state every time.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener()
		{
			public void menuAboutToShow(IMenuManager manager)
			{
				fillContextMenu(manager);
			}
		});
		Menu menu = menuMgr.createContextMenu(g_tableViewer2.getControl());
		g_tableViewer2.getControl().setMenu(menu);
		// Registering lets other plug-in contributions add items to this menu.
		getSite().registerContextMenu(menuMgr, g_tableViewer2);
	}
	
	private void fillContextMenu(IMenuManager manager)
	{
		try
		{
			// Project actions appear only when the GLOBAL ACTION field is "EDIT" and MDINTS is
			// below 2; e.g. "1" shows both actions and "2" shows none. A missing or non-numeric
			// value throws, the exception is swallowed, and the menu stays empty.
			if("EDIT".equals(g_currentOperation.getContainer("GLOBAL").getField("ACTION").getValue()))
			{
				if(Integer.parseInt(g_viewObject.getFields().get("MDINTS").getValue()) < 2)
				{
					manager.add(addProject);
					manager.add(removeProject);
				}
			}
		}
		catch(Exception e)
		{
			
		}
	}
	/**
	 * Builds four project columns headed by header entries 0 to 3, with widths 200, 50, 100 and
	 * 300; e.g. r = 3 gets 300.
	 */
	@SuppressWarnings("unused")
	private void createProjectTableColumns()
	{
		Table table = g_tableViewer2.getTable();
		
		g_props = new String[4];
		
		TableViewerColumn tvc = new TableViewerColumn(g_tableViewer2, SWT.NONE);
		tvc.getColumn().setText(g_viewObject.getHeader(0).getValue());
		tvc.getColumn().setWidth(200);
		tvc.getColumn().setResizable(true);
		for (int r = 1; r < 4; r++)
		{
			tvc = new TableViewerColumn(g_tableViewer2, 66);
			tvc.getColumn().setText(g_viewObject.getHeader(r).getValue());
			tvc.getColumn().setWidth(r ==1 ? 50 : r ==2 ? 100 : 300);
			tvc.getColumn().setResizable(true);
		}
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
	}
	
	/**
	 * Both tables accept only move drops of TransferObject data, with a separate handler for each
	 * table.
	 */
	private void addDropSupport()
	{
		int operations = DND.DROP_MOVE;
		Transfer[] transferTypes = new TransferObject[]{TransferObject.getInstance()};
		
		g_tableViewer.addDropSupport(operations, transferTypes, 
			new DropTargetAdapter()
			{
				final TransferObject transferObject = TransferObject.getInstance();
				final String RFPVAR = "MDRFP";
				public void drop(DropTargetEvent event)
				{
			        System.out.println("drop");
			        
			        // A drop on the field table does nothing while MDRFP is read-only.
			        if(!g_viewObject.getFields().get(RFPVAR).canEdit())
			        	return;
			        
			    	if(transferObject.isSupportedType(event.currentDataType))
			        {
			        	IModel object = (IModel)transferObject.nativeToJava(event.currentDataType);
			    		
			    		// The dropped object's MDRFP becomes the candidate new value for this
			    		// object's MDRFP field.
			    		String rfp = object.getFieldValue(RFPVAR);
		
			    	    for (int i = 0; i < g_orderedEditFieldArray.length; i++)
			    	    {
			    	    	Field field = g_orderedEditFieldArray[i];
							if(field.getId().equalsIgnoreCase(RFPVAR))
							{
								// Replacing a positive RFP asks first; e.g. old "12" and new "15"
								// prompts, while old "0" is replaced without asking. A non-numeric
								// value throws, and nothing here catches it.
								if(Integer.parseInt(field.getValue()) > 0)
								{
									if(!MessageDialog.openConfirm(g_parent.getShell(), 
											"Change RFP", 
											"Are you sure you want to change RFP from old: "+field.getValue()+" to new: "+rfp+"?"))
										return;
								}
								
								field.setValue(rfp);
								
								// Re-setting the input redraws the table with the new value before
								// the editor is marked dirty.
								g_tableViewer.setInput(g_orderedEditFieldArray);
								
								setDirtyIfSo();
								
								break;
							}
						}
			    	}
				}
				public void dragOver(DropTargetEvent event)
				{
			        System.out.println("dragOver");
			        
					// Drag feedback mirrors the drop rule: no highlight while MDRFP is read-only
					// or the data type is unsupported.
					if(!g_viewObject.getFields().get(RFPVAR).canEdit())
					{
						event.feedback = DND.FEEDBACK_NONE;
						return;
					}
	
					if(transferObject.isSupportedType(event.currentDataType))
			        {
			        	event.feedback = DND.FEEDBACK_SELECT | DND.FEEDBACK_SCROLL;
			        }
			        else
			        {
			        	event.feedback = DND.FEEDBACK_NONE;
			        }
				}
			});
		
		// A drop on the project table adds a project link using the dropped object's MDPROJ, under
		// the same EDIT and MDINTS limits as the context menu.
		g_tableViewer2.addDropSupport(operations, transferTypes, 
			new DropTargetAdapter()
			{
				final TransferObject transferObject = TransferObject.getInstance();
				final String VARPROJ = "MDPROJ";
				public void drop(DropTargetEvent event)
				{
			        System.out.println("drop");
			        
			    	if(transferObject.isSupportedType(event.currentDataType))
			        {
			    		IModel object = (IModel)transferObject.nativeToJava(event.currentDataType);

						try 
						{
							if("EDIT".equals(g_currentOperation.getContainer("GLOBAL").getField("ACTION").getValue()))
							{
								if(Integer.parseInt(g_viewObject.getFields().get("MDINTS").getValue()) < 2)
								{
									// Only the session of the dropped object is checked; the new
									// project itself is still created for g_viewObject.
									ITreeObject currentObject = (TreeObject)object;
									if(currentObject != null && currentObject.getSessionId() != null)
									{
										Project project = AddController.addProject((ITreeObject)g_viewObject, null);
										project.getFields().get("MDPROJ").setValue(object.getFieldValue("MDPROJ"));

										if(project.isOk())
										{
											project.setHasContentAssist(true);
											AddModelDialog amd = new AddModelDialog(g_parent.getShell(), project, "Add");
											int r = amd.open();
											if(r == 0)
											{
												project = (Project)amd.getModel();
												// Here the list refreshes when the dialog's CLOSE
												// field parses as true, unlike the "DONE" control
												// check in addProject.
												if(project.isOk() && Boolean.parseBoolean(project.getFields().get("CLOSE").getValue()))
													refreshProjectTableViewer();
											}
										}
									}
								}
							}
						}
						catch(Exception e) 
						{
							MdLog.logError(LOG, "Error opening add project dialog",  e);
							new MdMessage(g_sessionId, 30, "Problem opening add project dialog", e, true);
						}
			    	}
				}
				public void dragOver(DropTargetEvent event)
				{
			        System.out.println("dragOver");
					
					// Highlighting on the project table depends on MDRFP being editable, the same
					// rule as the field table, even though the drop itself checks EDIT and MDINTS.
					if(!g_viewObject.getFields().get("MDRFP").canEdit())
					{
						event.feedback = DND.FEEDBACK_NONE;
						return;
					}
					
					if(transferObject.isSupportedType(event.currentDataType))
			        {
			        	event.feedback = DND.FEEDBACK_SELECT | DND.FEEDBACK_SCROLL;
			        }
			        else
			        {
			        	event.feedback = DND.FEEDBACK_NONE;
			        }
				}
			});
	}
}
