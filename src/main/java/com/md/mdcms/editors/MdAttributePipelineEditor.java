/*
 * Editor that lists the projects an object belongs to in a four-column table, placed under an
 * "Object is in project" label in the composite inherited from MdEditor. createPartControl builds
 * the table, then wires listeners, actions, the context menu and drop support. A left-click
 * selection of a project row opens a subtask, task or project detail. Both the context menu and
 * drag-and-drop add the object to a project through AddController and an AddModelDialog, and
 * removal goes through DeleteController. After a successful change, refreshProjectTableViewer
 * reloads detail data and refreshes the table and list views. Adding and removing are offered only
 * while the GLOBAL ACTION is EDIT and MDINTS is below 2.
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
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.window.Window;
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

/**
 * Editor for an attribute pipeline object, listing the projects the object
 * belongs to.
 */

public class MdAttributePipelineEditor extends MdEditor {

	/**
	 * The constructor.
	 */
	public MdAttributePipelineEditor() {

	}

	public static final String ID = "com.md.mdcms.editor.MdAttributePipelineEditor";

	/**
	 * Context menu actions, built once in makeActions and added to the menu each time it is shown.
	 */
	private Action addProject;
	private Action removeProject;
	private Action doubleClickAction;
	
	private TableViewer projectTableViewer;
	
	@Override
	public void init(IEditorSite site, IEditorInput input)
			throws PartInitException {
		// Only IModel inputs are accepted. Anything else fails the opening with a
		// PartInitException before the base class is initialised.
		if ((!(input instanceof IModel))) {
			throw new PartInitException("Invalid Input"); //$NON-NLS-1$
		}
		super.init(site, input);
	}
	
	@Override
	public void createPartControl(Composite parent) {
		// The base call comes first; the label and table below are placed in
		// g_compositeInScrolledComposite.
		super.createPartControl(parent);
		g_detailLabel = LabelFactory.createDetailLabel(g_compositeInScrolledComposite,
				3, "Object is in project"); //$NON-NLS-1$

		projectTableViewer = new TableViewer(g_compositeInScrolledComposite, SWT.V_SCROLL
				| SWT.FULL_SELECTION);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		// Spans three grid columns, the same span passed to the detail label, so the table fills
		// the row below it and takes all spare space.
		gd.horizontalSpan = 3;
		projectTableViewer.getControl().setLayoutData(gd);

		projectTableViewer.setContentProvider(new MdEditorContentProvider(
				projectTableViewer));

		createProjectTableColumns();
		projectTableViewer
				.setLabelProvider(new MdProjectPartLabelProvider());
		hookListeners();
		makeActions();
		hookContextMenu();
		addDropSupport();
		createPartControlEnd();
	}
	
	protected void hookListeners() {
		projectTableViewer.getTable().addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(final MouseEvent e) {
				// Button 1 (left) sets the flag that the selection listener reads to decide
				// whether to open a detail; any other button clears it.
				if (e.button == 1) {
					g_detailViewRequested = true;
				} else {
					g_detailViewRequested = false;
				}
			}

		});
		projectTableViewer
				.addSelectionChangedListener(new ISelectionChangedListener() {
					public void selectionChanged(
							final SelectionChangedEvent event) {
						try {
							IModel selectedObject = handleSelection(event);
							// Every selection change goes through handleSelection, but only a
							// Project row with the flag set opens a detail editor.
							if (g_detailViewRequested) {
								if (selectedObject instanceof Project) {
									IModel detailObject = null;
									// The row's own fields choose the target. If MDSTSK is not "0"
									// the subtask opens, else if MDTASK is not "0" the task opens,
									// else the project. Example: MDSTSK "0" and MDTASK "12" opens
									// the task. A missing field throws, and the catch below
									// reports it.
									if (!"0".equals(selectedObject
											.getFields().get(
													"MDSTSK").getValue())) {
										detailObject = DetailDataController
												.getDetailObject(
														selectedObject,
														Subtask.class);
										// Only the subtask detail gets the row as its trigger
										// object, and its list view takes this editor's extended
										// secondary id; the task uses the row's id instead.
										detailObject
												.setTriggerObject(selectedObject);
										detailObject.setListView(g_viewObject
												.getListViewId(), g_viewObject
												.getSecondaryIdExtended());
									} else if (!"0".equals(selectedObject
											.getFields().get(
													"MDTASK").getValue())) {
										detailObject = DetailDataController
												.getDetailObject(
														selectedObject,
														Task.class);
										detailObject.setListView(g_viewObject
												.getListViewId(),
												selectedObject
														.getSecondaryIdExtended());
									} else { // expand the project
										detailObject = DetailDataController
												.getDetailObject(selectedObject);
										// The project detail's list view is keyed by the detail
										// object's own secondary id.
										detailObject.setListView(g_viewObject
												.getListViewId(), detailObject.getSecondaryId());
									}
									FileSourceController
											.openSpecial(detailObject);
								}
							} 
						} catch (Exception e) {
							// Failures are logged and shown through MdMessage instead of escaping
							// the listener.
							MdLog.logError("Error: objectSelected", e); //$NON-NLS-1$
							new MdMessage(g_sessionId, Integer.valueOf(30),
									"Problem selecting an object in project view", e, true); //$NON-NLS-1$
						}
					}
				});
	}

	private void createProjectTableColumns() {
		final Table table = projectTableViewer.getTable();
		// Sized for the four columns created below.
		g_props = new String[4];
		// first
		TableViewerColumn tvc = new TableViewerColumn(projectTableViewer, SWT.NONE);
		// Headers 0 to 3 of the view object become the column titles, so it must provide at least
		// four.
		tvc.getColumn().setText(g_viewObject.getHeader(0).getValue());
		tvc.getColumn().setWidth(200);
		tvc.getColumn().setResizable(true);
		for (int r = 1; r < 4; r++) {
			tvc = new TableViewerColumn(projectTableViewer, 66);
			tvc.getColumn().setText(g_viewObject.getHeader(r).getValue());
			// Widths by index: 0 is 200, then r=1 gives 50, r=2 gives 100 and r=3 gives 300.
			tvc.getColumn().setWidth(r == 1 ? 50 : (r == 2 ? 100 : 300));
			tvc.getColumn().setResizable(true);
		}
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
	}

	private void makeActions() {
		addProject = new Action() {
			@Override
			public void run() {
				try {
					// If the view object is not a TreeObject, the cast throws and the catch below
					// reports it. A null object, or one without a session id, just does nothing.
					ITreeObject currentObject = (TreeObject) g_viewObject;
					if ((currentObject == null)
							|| (currentObject.getSessionId() == null)) {
						return;
					}
					Project project = AddController.addProject(
							(ITreeObject) g_viewObject, null);
					// AddController prepares a new Project for this object, and the dialog opens
					// only if that project reports ok.
					if (project.isOk()) {
						// content assist
						project.setHasContentAssist(true);
						// Show dialog
						AddModelDialog amd = new AddModelDialog(
								g_parent.getShell(), project, "Add", true); //$NON-NLS-1$
						if (amd.open() == Window.OK) { // user has pressed Add
							project = (Project) amd.getModel();
							String control = project.getControlFieldValue();
							// The table is refreshed only when the dialog returns OK, the project
							// is ok and its control field reads DONE. A cancelled or unfinished
							// add leaves the table unchanged.
							if (project.isOk()
									&& (control.equals("DONE"))) {
								// refresh views
								refreshProjectTableViewer();
							}
						}
					}
				} catch (Exception e) {
					MdLog.logError("Error opening add project dialog", e); //$NON-NLS-1$
					new MdMessage(g_sessionId, Integer.valueOf(30),
							"Problem opening add project dialog", e, true); //$NON-NLS-1$
				}
			}
		};
		addProject.setText("Add to project"); //$NON-NLS-1$
		addProject.setToolTipText("Add to project"); //$NON-NLS-1$
		addProject.setImageDescriptor(MdPlugin.getImageDescriptor("icons/plus.gif")); //$NON-NLS-1$

		removeProject = new Action() {
			@Override
			public void run() {
				IStructuredSelection selection = (IStructuredSelection) projectTableViewer
						.getSelection();
				Object obj = selection.getFirstElement();
				// Only the first selected row is removed, and only after confirmation. With no
				// Project selected, an information box is shown instead.
				if (obj instanceof Project) {
					try {
						Project project = (Project) obj;
						if (MessageDialog
								.openConfirm(
										projectTableViewer.getControl().getShell(),
										"Remove confirmation",  //$NON-NLS-1$
										"Are you sure you want to remove the project : " //$NON-NLS-1$
												+ project.getDeleteInformation()
												+ " from the object?")) { //$NON-NLS-1$
							project.getFields().put("MDREQN", g_viewObject.getFields().get("MDREQN"));
							DeleteController.deleteProject(project);
							refreshProjectTableViewer();
						}
					} catch (Exception e) {
						MdLog.logError("Error removing project from object", e); //$NON-NLS-1$
						new MdMessage(g_sessionId, Integer.valueOf(30),
								"Problem removing project from object", e, true); //$NON-NLS-1$
					}
				} else { // no project selected
					showMessage("no project to delete"); //$NON-NLS-1$
				}
			}
		};
		removeProject.setText("Remove project"); //$NON-NLS-1$
		removeProject.setToolTipText("Remove project"); //$NON-NLS-1$
		removeProject.setImageDescriptor(PlatformUI.getWorkbench()
				.getSharedImages().getImageDescriptor(
						ISharedImages.IMG_TOOL_DELETE));

		doubleClickAction = new Action() {
			@Override
			public void run() {
				ISelection selection = projectTableViewer.getSelection();
				Object obj = ((IStructuredSelection) selection)
						.getFirstElement();
				showMessage("Double-click detected on " //$NON-NLS-1$
						+ obj.toString());
			}
		};
	}

	/**
	 * The detail object returned for the view object is not kept. The table is then refreshed, and
	 * refreshListViews updates the list views. Callers catch the declared exceptions.
	 */
	private void refreshProjectTableViewer() throws InstantiationException,
			IllegalAccessException {
		DetailDataController.getDetailObject(g_viewObject);
		projectTableViewer.refresh();
		refreshListViews();
	}

	private void showMessage(final String message) {
		MessageDialog.openInformation(projectTableViewer.getControl().getShell(),
				"MdObjectDetailView", message); //$NON-NLS-1$
	}

	private void hookContextMenu() {
		MenuManager menuMgr = new MenuManager("#PopupMenu"); //$NON-NLS-1$
		// The menu is emptied before each showing, so fillContextMenu rebuilds it every time from
		// the current operation and MDINTS.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(final IMenuManager manager) {
				fillContextMenu(manager);
			}
		});
		Menu menu = menuMgr.createContextMenu(projectTableViewer.getControl());
		projectTableViewer.getControl().setMenu(menu);
		// Registering the menu with the site lets other plug-ins contribute entries for the
		// table's selection.
		getSite().registerContextMenu(menuMgr, projectTableViewer);
	}

	private void fillContextMenu(final IMenuManager manager) {
		try {
			// Both actions are added only when the GLOBAL container's ACTION is EDIT and MDINTS
			// parses below 2. For example, "1" shows both and "2" shows neither. Any exception,
			// such as a missing container or a non-numeric MDINTS, leaves the menu empty.
			if("EDIT".equals(g_currentOperation.getContainer("GLOBAL").getField("ACTION").getValue())) {
				if(Integer.parseInt(g_viewObject.getFields().get("MDINTS").getValue()) < 2) {
					manager.add(addProject);
					manager.add(removeProject);
				}
			}	
		} catch (Exception e) {
		}
	}

	private void addDropSupport() {
		// Drops are accepted only as moves, and only for the plugin's TransferObject type.
		final int operations = DND.DROP_MOVE;
		final Transfer[] transferTypes = new TransferObject[] { TransferObject.getInstance() };
		projectTableViewer.addDropSupport(operations, transferTypes, new DropTargetAdapter() {

			final TransferObject transferObject = TransferObject.getInstance();
			
			final String VARPROJ = "MDPROJ";
			
			// declare drop method to accept data
			public void drop(final DropTargetEvent event) {
				System.out.println("drop");
				if (transferObject.isSupportedType(event.currentDataType)) {
					// The dropped model goes through the same EDIT and MDINTS gate as the context
					// menu. It must also be a TreeObject with a session id, or the drop is
					// ignored.
					IModel object = (IModel) transferObject.nativeToJava(event.currentDataType);	
					try {
						if("EDIT".equals(g_currentOperation.getContainer("GLOBAL").getField("ACTION").getValue())) {
							if(Integer.parseInt(g_viewObject.getFields().get("MDINTS").getValue()) < 2) {
								ITreeObject currentObject = (TreeObject) object;
								if((currentObject == null) || (currentObject.getSessionId() == null)) {
									return;
								}
								Project project = AddController.addProject((ITreeObject) g_viewObject, null);
								// The new project for this editor's object gets the dropped
								// object's MDPROJ value, so the dialog opens with that project
								// already chosen.
								project.getFields().get(VARPROJ).setValue(object.getFieldValue(VARPROJ));
								if (project.isOk()) {
									project.setHasContentAssist(true);
									AddModelDialog amd = new AddModelDialog(g_parent.getShell(), project,
											"Add"); //$NON-NLS-1$
									if (amd.open() == Window.OK) { // user has pressed Add
										project = (Project) amd.getModel();
										// Unlike the menu action, success here is read from the
										// CLOSE field parsed as a boolean, so only "true" in any
										// letter case triggers the refresh.
										if (project.isOk() && Boolean.parseBoolean(project.getFields()
												.get("CLOSE").getValue())) {
											// refresh views
											refreshProjectTableViewer();
										}
									}
								}
							}
						}
					} catch(Exception e) {
						MdLog.logError("Error opening add project dialog", e); //$NON-NLS-1$
						new MdMessage(g_sessionId, Integer.valueOf(30),
						  "Problem opening add project dialog", e, true); //$NON-NLS-1$
					}
				} 
			}
			
			// declare dragging method
			public void dragOver(final DropTargetEvent event) {
				System.out.println("dragOver");
				// don't allow if field MDRFP is not editable
				if (g_viewObject.getFields().get("MDRFP").canEdit()) {
					if (transferObject.isSupportedType(event.currentDataType)) {
						event.feedback = DND.FEEDBACK_SELECT | DND.FEEDBACK_SCROLL;
					} else {
						event.feedback = DND.FEEDBACK_NONE;
					}
				} else {
					event.feedback = DND.FEEDBACK_NONE;
				}
			}
		});
	}

  
}
