/*
 * An editor that lists the projects a viewed object belongs to in a four-column table and lets the
 * user add or remove those project links. createPartControl builds a label and the table on the
 * inherited scrolled composite. It then wires listeners, actions, the context menu and drop
 * support before calling createPartControlEnd. Adding goes through AddController and an
 * AddModelDialog, removing through DeleteController, and both end in refreshProjectTableViewer.
 * The context-menu entries and the drop handler act only while the global ACTION field is "EDIT"
 * and the MDINTS field parses to a number below 2.
 */
package com.md.mdcms.editors;

import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.controller.AddController;
import com.md.mdcms.controller.DeleteController;
import com.md.mdcms.controller.DetailDataController;
import com.md.mdcms.controller.FileSourceController;
import com.md.mdcms.dialogs.AddModelDialog;
import com.md.mdcms.editors.provider.MdEditorContentProvider;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.ITreeObject;
import com.md.mdcms.model.MdMessage;
import com.md.mdcms.model.Project;
import com.md.mdcms.model.Subtask;
import com.md.mdcms.model.Task;
import com.md.mdcms.model.TransferObject;
import com.md.mdcms.model.TreeObject;
import com.md.mdcms.views.factory.LabelFactory;
import com.md.mdcms.views.provider.MdProjectPartLabelProvider;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class MdObjectEditor extends MdEditor
{
	public static final String ID="com.md.mdcms.editor.MdObjectEditor";

	private Action addProject;
	private Action removeProject;
	private Action doubleClickAction;

	/**
	 * Table of project rows for the viewed object; its rows come from MdEditorContentProvider and
	 * its cells from MdProjectPartLabelProvider.
	 */
	private TableViewer projectTableViewer;

	@Override
	public void init(IEditorSite site, IEditorInput editorInput) 
		throws PartInitException
	{
		// Rejects any input that is not an IModel before the superclass stores it, so later code
		// can treat the input as a model.
		if (!(editorInput instanceof IModel))
			throw new PartInitException("Invalid Input");
		super.init(site, editorInput);
	}

	/**
	 * This is a callback that will allow us
	 * to create the viewer and initialize it.
	 */
	public void createPartControl(Composite parent) 
	{
		super.createPartControl(parent);

		g_detailLabel= LabelFactory.createDetailLabel(
			g_compositeInScrolledComposite, 3,"Object is in project");

		// Create the table viewer 
		projectTableViewer = new TableViewer(g_compositeInScrolledComposite, 
			SWT.V_SCROLL | SWT.FULL_SELECTION
		);
		// Fills spare space both ways and spans three grid columns, so the table sits under the
		// label across the whole composite.
		GridData gd=new GridData(GridData.FILL, GridData.FILL, true, true);
		gd.horizontalSpan=3;
		projectTableViewer.getControl().setLayoutData(gd);

		projectTableViewer.setContentProvider(
			new MdEditorContentProvider(projectTableViewer));
		// Columns are built from g_viewObject headers, so the viewed object must already be set by
		// the superclass here.
		createProjectTableColumns();
		projectTableViewer.setLabelProvider(
			new MdProjectPartLabelProvider());
		hookListeners();
		makeActions();
		hookContextMenu();
		addDropSupport();

		// Called last, once every widget, action and menu of this editor exists.
		createPartControlEnd();
	}

private void addDropSupport() 
{
	// Only move drops carrying the TransferObject format are accepted; other data types get no
	// feedback and are ignored in drop.
	int operations = DND.DROP_MOVE;
	Transfer[] transfers = new TransferObject[] { TransferObject.getInstance() };
	projectTableViewer.addDropSupport(operations, transfers, 
		new DropTargetAdapter(){
		
		final TransferObject transferObject=
			TransferObject.getInstance();
		final String VARPROJ="MDPROJ";
		
		// Proceeds only for a supported type in EDIT mode with MDINTS below 2. It creates a new
		// project for the viewed object and copies the dragged object's MDPROJ value into it. The
		// add dialog then opens, and the table refreshes only when the dialog returns OK and the
		// project is ok with CLOSE parsing as true.
		public void drop(DropTargetEvent event) {
			System.out.println("drop");
 			if (transferObject.isSupportedType(event.currentDataType))
			{
 				IModel object =(IModel)
 					transferObject.nativeToJava(event.currentDataType);
 				try
 				{
	 				if ("EDIT".equals(g_currentOperation.getContainer(
	 					"GLOBAL").getField("ACTION").getValue()))
					{
                        // For example MDINTS "1" gives 1 and passes, "2" is rejected, and a
                        // non-numeric value throws NumberFormatException, which the catch below
                        // logs and reports.
                        int controlSize=Integer.parseInt(
                            g_viewObject.getFields().get("MDINTS").getValue()
                        );
                        if (controlSize<2)
                        {
							// Casts the dropped model to TreeObject; a model of another class
							// raises ClassCastException, which is caught below.
							ITreeObject currentObject =
								(TreeObject)object;
							if (currentObject != null
								&& currentObject.getSessionId()!=null)
							{
								Project project=AddController.addProject(
									(ITreeObject)g_viewObject,null);
								project.getFields().
									get(VARPROJ).setValue(
										object.getFieldValue(VARPROJ));
								if (project.isOk())
								{
									project.setHasContentAssist(true);
									
									AddModelDialog amd=new AddModelDialog(
										g_parent.getShell(),project,"Add");
									if (amd.open()==Dialog.OK)
									{
										project = (Project)amd.getModel();
										if (project.isOk() && Boolean.parseBoolean(
											project.getFields().get("CLOSE")
											.getValue()))
										{
											refreshProjectTableViewer();
										}
									}
								}
							}
                        }
					}
 				}
 				catch(Exception e)
 				{
 					MdLog.logError("Error opening add project dialog",e);
 					new MdMessage(g_sessionId, Integer.valueOf(30),
 						"Problem opening add project dialog",e,true);
 				}
			}
		}
		public void dragOver(DropTargetEvent event) 
		{
			System.out.println("dragOver");
			// Drop feedback is shown only when the viewed object's MDRFP field is editable and the
			// dragged data is a TransferObject type; otherwise feedback is switched off.
			Field relProject=g_viewObject.getFields().get(
				"MDRFP");
			if (relProject.canEdit())
			{
	 			if (transferObject.isSupportedType(event.currentDataType))
				{
	 				event.feedback=DND.FEEDBACK_SCROLL|DND.FEEDBACK_SELECT;
				} 
	 			else 
	 			{
					event.feedback=DND.FEEDBACK_NONE;
				}
			}
			else
			{
				event.feedback=DND.FEEDBACK_NONE;
			}
		}
	});
}			
	protected void hookListeners() 
	{
		projectTableViewer.getTable().addMouseListener(
			new MouseAdapter()
			{
				// Records whether the last mouse-up used the left button (button 1); the selection
				// listener reads this flag to decide whether to open a detail editor.
				public void mouseUp(MouseEvent e) 
				{
					if (e.button==1)
						g_detailViewRequested=true;
					else
						g_detailViewRequested=false;
				}
			});
		projectTableViewer.addSelectionChangedListener(new 
			ISelectionChangedListener()
		{
			public void selectionChanged(SelectionChangedEvent event) 
			{
				try
				{
					IModel selectedObject=handleSelection(event);
					if (g_detailViewRequested)
					{
						if (selectedObject instanceof Project)
						{
							IModel detailObject = null;
							// Picks the detail type from the row's fields. If MDSTSK is not "0" a
							// Subtask opens, triggered by the row. Otherwise, if MDTASK is not "0"
							// (say "12"), a Task opens. If both are "0", the project itself opens.
							if (!"0".equals(selectedObject.getFields().
								get("MDSTSK").getValue()))
							{
								detailObject = DetailDataController.getDetailObject(
									selectedObject,Subtask.class);
								detailObject.setTriggerObject(selectedObject);
								detailObject.setListView(g_viewObject.getListViewId(),
									g_viewObject.getSecondaryIdExtended());
							}
							else if (!"0".equals(selectedObject.getFields().
								get("MDTASK").getValue()))
							{
								detailObject = DetailDataController.getDetailObject(
									selectedObject,Task.class);
								detailObject.setListView(g_viewObject.getListViewId(),
									selectedObject.getSecondaryIdExtended());
							}
							else
							{
								detailObject = DetailDataController.getDetailObject(
									selectedObject);
								detailObject.setListView(g_viewObject.getListViewId(),
									detailObject.getSecondaryId());
							}
							// Opens the chosen detail object; failures are logged and shown as a
							// session message below.
							FileSourceController.openSpecial(detailObject);
						}
					}
				}
				catch(Exception e)
				{
					MdLog.logError("Error: objectSelected",e);
					new MdMessage(g_sessionId, Integer.valueOf(30),
						"Problem selecting an object in project view",e,true);
				}
			}
		});
	}

	/**
	 * Create the project table colums in the Table.
	 */
	private void createProjectTableColumns() 
	{
		Table table = projectTableViewer.getTable();

		// One property slot for each of the four columns built below.
		g_props=new String[4];
		
		TableViewerColumn tvc=new TableViewerColumn(projectTableViewer,
			0);
		tvc.getColumn().setText(g_viewObject.getHeader(0).getValue());
		tvc.getColumn().setWidth(200);
		tvc.getColumn().setResizable(true);

		for(int r=1;r<4;r++)
		{
			tvc=new TableViewerColumn(projectTableViewer, 66);
			tvc.getColumn().setText(g_viewObject.getHeader(r).getValue());
			// Widths by column: r=1 gives 50, r=2 gives 100, r=3 gives 300, after the 200-wide
			// first column.
			tvc.getColumn().setWidth(r==1?50:r==2?100:300);
			tvc.getColumn().setResizable(true);
		}
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
	}

	private void makeActions() 
	{

		// Follows the drop flow, minus the MDPROJ copy and the EDIT/MDINTS check, which the
		// context menu applies instead. The dialog gets an extra true argument. The table
		// refreshes only when the returned project is ok and its control field value is "DONE"; a
		// null control value throws and is caught below.
		addProject = new Action() 
		{
			public void run() 
			{
				try
				{
					ITreeObject currentObject =
						(TreeObject)g_viewObject;
					if (currentObject != null
						&& currentObject.getSessionId()!=null)
					{
						Project project=AddController.addProject(
							(ITreeObject)g_viewObject,null);
						if (project.isOk())
						{
							project.setHasContentAssist(true);
							
							AddModelDialog amd=new AddModelDialog(
								g_parent.getShell(),project,"Add",true);
							if (amd.open()==Dialog.OK)
							{
								project = (Project)amd.getModel();
								String control=project.getControlFieldValue();
								if (project.isOk() && control.equals("DONE"))
								{
									refreshProjectTableViewer();
								}
							}
						}
					} 
				}
				catch(Exception e)
				{
					MdLog.logError("Error opening add project dialog",e);
					new MdMessage(g_sessionId, Integer.valueOf(30),
						"Problem opening add project dialog",e,true);
				}
			}
		};
		addProject.setText("Add to project");
		addProject.setToolTipText("Add to project");
		addProject.setImageDescriptor(MdPlugin.getImageDescriptor(
			"icons/plus.gif"));

		removeProject = new Action() 
		{

			public void run() 
			{
				// Acts only on the first selected element; a selection without a Project shows an
				// information message instead.
				IStructuredSelection selection =
					(IStructuredSelection)projectTableViewer.getSelection();
				Object obj = selection.getFirstElement();
				if (obj instanceof Project)
				{
					try
					{
						Project project=(Project)obj;
						if (MessageDialog.openConfirm(
							projectTableViewer.getControl().getShell(),
							"Remove confirmation", 
							"Are you sure you want to remove the " +
							"project : " +
							project.getDeleteInformation() +
							" from the object?"))
						{
							// Copy the RequirementId of the viewed object to the project
							project.getFields().put("MDREQN",
								g_viewObject.getFields().get("MDREQN"));
							// Runs only after the user confirms; the table and list views are then
							// refreshed to drop the removed row.
							DeleteController.deleteProject(project);
							refreshProjectTableViewer();
						}
					}
					catch(Exception e)
					{
						MdLog.logError("Error removing project from object",e);
						new MdMessage(g_sessionId, Integer.valueOf(30),
							"Problem removing project from object",e,true);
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
		removeProject.setImageDescriptor(
			PlatformUI.getWorkbench().getSharedImages().
				getImageDescriptor(ISharedImages.IMG_TOOL_DELETE));

		doubleClickAction = new Action() 
		{
			public void run() {
				ISelection selection = projectTableViewer.getSelection();
				Object obj = ((IStructuredSelection) selection).getFirstElement();
				showMessage("Double-click detected on " +obj.toString());
			}
		};
	}

	/**
	 * Refresh the project table viewer based on object values.
	 * 
	 * @throws IllegalAccessException 
	 * @throws InstantiationException 
	 */
	
	private void refreshProjectTableViewer() throws InstantiationException, IllegalAccessException 
	{
		// Fetches detail data for the viewed object first, discarding the returned object. It then
		// refreshes this table and the editor's list views.
		DetailDataController.getDetailObject(g_viewObject);
		projectTableViewer.refresh();
		refreshListViews();
	}

	private void showMessage(String message) 
	{
		// Shows a plain information dialog parented to the table's shell, used for the remove and
		// double-click messages.
		MessageDialog.openInformation(
			projectTableViewer.getControl().getShell(),
			"MdObjectDetailView",
			message);
	}

	private void hookContextMenu() 
	{
		MenuManager menuMgr = new MenuManager("#PopupMenu");
		// The menu is emptied each time it opens and rebuilt by fillContextMenu, so the EDIT and
		// MDINTS check runs again on every open.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() 
		{
			public void menuAboutToShow(IMenuManager manager) 
			{
				fillContextMenu(manager);
			}
		});
		
		Menu menu = menuMgr.createContextMenu(projectTableViewer.getControl());
		projectTableViewer.getControl().setMenu(menu);
		// Registers the menu with the site so other contributions can be added to it for this
		// table.
		getSite().registerContextMenu(menuMgr, projectTableViewer);
	}

	private void fillContextMenu(IMenuManager manager) 
	{
		try
		{
 			// Any failure, such as a missing GLOBAL container or a non-numeric MDINTS, is
 			// swallowed and leaves the menu empty.
 			if ("EDIT".equals(g_currentOperation.getContainer(
 				"GLOBAL").getField("ACTION").getValue()))
			{
                    int controlSize=Integer.parseInt(
                        g_viewObject.getFields().get("MDINTS").getValue()
                    );
                    if (controlSize<2)
                    {
					manager.add(addProject);
					manager.add(removeProject);
                    }
			}
		}
		catch(Exception e)
		{
			// Dont do anything
		}
	}
}
