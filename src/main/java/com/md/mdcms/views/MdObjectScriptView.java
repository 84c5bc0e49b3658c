/*
 * Shows object scripts in a table and wires the table's clicks, context menu and toolbar to add,
 * copy, delete, edit and script-contents actions. createPartControl builds the table first, then
 * creates the actions and registers them in g_actionlist under short keys. The selection listener
 * and the option-list context menu later look the actions up by those keys. Add, copy and delete
 * each run a controller pre-step and refresh the table only while the model still reports isOk.
 * View state is restored from a memento and saved back to it under the view ID.
 */
package com.md.mdcms.views;

import com.md.mdcms.MdPlugin;
import com.md.mdcms.MdUtil;
import com.md.mdcms.controller.AddController;
import com.md.mdcms.controller.CopyController;
import com.md.mdcms.controller.DeleteController;
import com.md.mdcms.controller.EditorController;
import com.md.mdcms.controller.OptionListController;
import com.md.mdcms.dialogs.AddModelDialog;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Model;
import com.md.mdcms.model.ObjectScript;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;

public class MdObjectScriptView extends MdListView2 {
	public static final String ID = "com.md.mdcms.views.MdObjectScriptView";

	private Action actionAdd;
	private Action actionCopy;
	private Action actionDelete;

	public MdObjectScriptView() {
		super(ID);
		// The ObjectScript instance acts as the view's template: its keys are copied into selected
		// rows through fillKeys, and its hasOptionList decides whether the context menu gets
		// entries.
		g_viewObject = new ObjectScript();
	}

	@Override
	public void init(IViewSite site) throws PartInitException {
		super.init(site);
	}

	@Override
	public void init(IViewSite site, IMemento memento) throws PartInitException {
		// The memento is read before the single-argument init runs, so the restored state is
		// already in place when super.init executes.
		restoreViewState(memento, ID);
		init(site);
	}

	@Override
	public void saveState(IMemento memento) {
		saveViewState(memento);
	}

	public void createPartControl(Composite parent) {
		// Order matters here: the table viewer must exist before listeners and the context menu
		// attach to its control. makeActions must run before contributeToActionBars and
		// fillActions, which store the action references; run earlier, they would store nulls.
		createStandardViewHeader(parent, 1);
		createStandardTableViewer(1, false);
		hookListeners();
		makeActions();
		hookContextMenu();
		contributeToActionBars();
		fillActions();
		setTableSelectionProvider();
	}

	@Override
	protected void fillActions() {
		g_actionlist.put("REFRESH", actionRefresh);
		g_actionlist.put("ADD", actionAdd);
		g_actionlist.put("COPY", actionCopy);
		g_actionlist.put("DELETE", actionDelete);
		g_actionlist.put("SCRCNT", actionScriptContents);
		fillGlobalActions(actionAdd, actionCopy, actionDelete, actionRefresh);
	}

	protected void hookListeners() {
		hookMouseAndKeyListenersForTableViewer();
		g_tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				// Only selection events accepted by leftMousePressOK are handled, so other
				// selection changes do nothing here.
				if (leftMousePressOK()) {
					IModel selectedObject = null;
					try {
						setTableViewerSelection();
						selectedObject = getSelectedObjectInView();
						if (selectedObject != null) {
							// When a column name was recorded for the click, the click is routed
							// to a column action rather than opening the row; only the MSSCRV
							// column has one.
							if (g_selectedColumnName != null) {
								// clicking the script column opens the script contents
								if (g_selectedColumnName.equals("MSSCRV")) {
									Action actionScriptContents = (Action) g_actionlist.get("SCRCNT");
									actionScriptContents.run();
								}
							} else {
								// A plain row click always opens in the current tab, unlike the
								// new-tab action below.
								selectedObject.setOpenInNewTab(false);
								processLeftMouseClick(selectedObject);
							}
						}
					} catch (Exception ex) {
						showErrorForDetailSelection(selectedObject, ID, ex);
					}
					// The recorded column is cleared after every handled event, including failed
					// ones, so a later plain click is not taken for a column click.
					g_selectedColumnName = null;
				}
			}
		});
	}

	protected void processLeftMouseClick(IModel selectedObject) throws InstantiationException, IllegalAccessException {
		// The view object's keys are copied onto the row before it is opened in EDIT mode, so the
		// editor receives a fully keyed model.
		selectedObject.fillKeys(g_viewObject);
		processNormalLeftMouseClick(selectedObject, "EDIT");
		setFocus();
	}

	private void hookContextMenu() {
		MenuManager menuMgr = new MenuManager("#PopupMenu");
		// The menu is emptied each time it opens and rebuilt by fillContextMenu, so its entries
		// follow the current selection.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			@Override
			public void menuAboutToShow(IMenuManager manager) {
				fillContextMenu(manager);
			}
		});
		Menu menu = menuMgr.createContextMenu(g_tableViewer.getControl());
		g_tableViewer.getControl().setMenu(menu);
		getSite().registerContextMenu(menuMgr, g_tableViewer);
	}

	private void contributeToActionBars() {
		IActionBars bars = getViewSite().getActionBars();
		fillLocalPullDown(bars.getMenuManager());
		fillLocalToolBar(bars.getToolBarManager());
	}

	private void fillLocalPullDown(IMenuManager manager) {
		manager.add(actionRefresh);
	}

	private void fillContextMenu(IMenuManager manager) {
		// The table selection is re-read before the option list is built, so the menu entries
		// match the row under the pointer.
		setTableViewerSelection();
		if (g_viewObject.hasOptionList()) {
			OptionListController.getOptionListFor(g_actionlist, manager, g_viewObject, getSelectedObjectInView(), null);
		}
	}

	@Override
	protected void fillLocalToolBar(IToolBarManager manager) {
		super.fillLocalToolBar(manager);
	}

	@Override
	protected void makeActions() {
		actionFavourites = null;
		actionColumnOrder = null;
		actionClearSort = null;
		actionResetColumnOrder = null;

		makeFrameLoadAction();
		makeViewEditActions();

		actionRefresh = new Action() {
			public void run() {
				try {
					// A refresh started by this action always runs with the filter-refresh flag
					// off.
					g_withFilterRefresh = false;
					refresh();
				} catch (Exception e) {
					showErrorForAction(ID, actionRefresh, e);
				}
			}
		};
		actionRefresh.setText("Refresh object Command View");
		actionRefresh.setToolTipText("Refresh object Command View");
		actionRefresh.setImageDescriptor(MdPlugin.getImageDescriptor("icons/refresh.gif"));

		actionAdd = new Action() {
			public void run() {
				try {
					// preAdd prepares a new model from the view object. When it reports not ok,
					// the method returns before any dialog opens.
					IModel model = AddController.preAdd(g_viewObject, g_viewObject.getClass());
					if (!model.isOk()) {
						return;
					}
					AddModelDialog amd = new AddModelDialog(g_parent.getShell(), model, "Add");
					// The table is refreshed only when the dialog closes with OK and the model it
					// returns is still ok; a cancelled dialog leaves the table unchanged.
					if (amd.open() == Window.OK) {
						model = amd.getModel();
						if (model.isOk()) {
							refresh();
						}
					}
				} catch (Exception e) {
					showErrorForAction(ID, actionAdd, e);
				}
			}
		};
		actionAdd.setText("Add Object script");
		actionAdd.setToolTipText("Add Object script");
		actionAdd.setImageDescriptor(MdPlugin.getImageDescriptor("icons/plus.gif"));

		actionCopy = new Action() {
			public void run() {
				try {
					IModel selectedObject = (Model) getSelectedObjectInView();
					if (selectedObject == null) {
						return;
					}
					// Keys are copied from the view object before preCopy, so the copy starts from
					// a fully keyed source row.
					selectedObject.fillKeys(g_viewObject);
					IModel model = CopyController.preCopy(selectedObject);
					if (!model.isOk()) {
						return;
					}
					AddModelDialog amd = new AddModelDialog(g_parent.getShell(), model, "Copy");
					if (amd.open() == Window.OK) {
						model = amd.getModel();
						if (model.isOk()) {
							refresh();
						}
					}
				} catch (Exception e) {
					showErrorForAction(ID, actionCopy, e);
				}
			}
		};

		actionDelete = new Action() {
			public void run() {
				try {
					IModel selectedObject = (Model) getSelectedObjectInView();
					if (selectedObject != null) {
						selectedObject.fillKeys(g_viewObject);
						// Deletion runs in stages: preDelete checks the row, the user confirms,
						// and postDeleteNew performs the removal. Each stage after the first runs
						// only while isOk is still true.
						DeleteController.preDelete(selectedObject);
						if (selectedObject.isOk()) {
							if (MessageDialog.openConfirm(g_tableViewer.getControl().getShell(), "Delete confirmation",
									"Are you sure you want to remove object script '" + selectedObject.toDeleteString() + "'?")) {
								DeleteController.postDeleteNew(selectedObject);
								if (selectedObject.isOk()) {
									// Editors showing the deleted script are closed before the
									// table refresh drops the row.
									EditorController.editorRefresh(selectedObject, "CLOSE");
									refresh();
								}
							}
						}
					}
				} catch (Exception e) {
					showErrorForAction(ID, actionDelete, e);
				}
			}
		};

		actionScriptContents = new Action() {
			public void run() {
				try {
					IModel selectedObject = (Model) getSelectedObjectInView();
					if (selectedObject != null) {
						// The script contents are opened as an IFS file object built from the
						// row's MSSCRP field and passed to sourceAction.
						IModel ifsFileObject = MdUtil.createIFSFileObject(selectedObject, "MSSCRP");
						sourceAction(ifsFileObject, false, false);
					}
				} catch (Exception e) {
					showErrorForAction(ID, actionScriptContents, e);
				}
			}
		};

	}

	@Override
	protected void makeViewEditActions() {
		// The two view/edit actions differ only in the open-in-new-tab flag they set before
		// sharing processLeftMouseClick.
		actionViewEdit = new Action() {
			public void run() {
				IModel selectedObject = getSelectedObjectInView();
				try {
					selectedObject.setOpenInNewTab(false);
					processLeftMouseClick(selectedObject);
				} catch (Exception e) {
					showErrorForDetailSelection(selectedObject, g_currentViewId, e);
				}
			}
		};
		actionViewEdit.setId("VWEDT");
		actionViewEdit.setText("View/Edit");
		actionViewEdit.setToolTipText("View/Edit");
		actionViewEdit.setImageDescriptor(MdPlugin.getImageDescriptor("icons/viewedit.gif"));
		actionViewEditNewTab = new Action() {
			public void run() {
				IModel selectedObject = getSelectedObjectInView();
				try {
					selectedObject.setOpenInNewTab(true);
					processLeftMouseClick(selectedObject);
				} catch (Exception e) {
					showErrorForDetailSelection(selectedObject, g_currentViewId, e);
				}
			}
		};
		actionViewEditNewTab.setId("VWEDTNT");
		actionViewEditNewTab.setText("View/Edit in new tab");
		actionViewEditNewTab.setToolTipText("View/Edit in new tab");
		actionViewEditNewTab.setImageDescriptor(MdPlugin.getImageDescriptor("icons/vieweditnt.gif"));
	}

	@Override
	public void setFocus() {
		g_tableViewer.getControl().setFocus();
	}

	@Override
	public void dispose() {
		super.dispose();
		// Besides the base cleanup, dispose is handed this view's ID together with the properties
		// editor ID.
		String[] ids = { "com.md.mdcms.editor.PropertiesEditor" };
		dispose(ID, ids);
	}

}
