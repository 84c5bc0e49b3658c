/*
 * Shows user-in-group records in a table inside an Eclipse view built on MdListView2, with add,
 * copy, delete and refresh actions. The constructor creates the shared g_viewObject (a
 * UserInGroup), whose fields are merged into each selected row before that row reaches a
 * controller. createPartControl builds the header and table, then wires listeners, the context
 * menu and the actions. It then registers the actions in g_actionlist and fills the action bars.
 * Each editing action runs a controller pre-step, checks isOk, and refreshes the table only when
 * the outcome is ok.
 */
package com.md.mdcms.views;

import com.md.mdcms.MdPlugin;
import com.md.mdcms.controller.AddController;
import com.md.mdcms.controller.CopyController;
import com.md.mdcms.controller.DeleteController;
import com.md.mdcms.controller.EditorController;
import com.md.mdcms.controller.OptionListController;
import com.md.mdcms.dialogs.AddModelDialog;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.UserInGroup;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;

public class MdUserInGroupView extends MdListView2 {

	public static final String ID = "com.md.mdcms.views.MdUserInGroupView";

	private Action actionCopy;
	private Action actionDelete;
	private Action actionAdd;

	public MdUserInGroupView() {
		super(ID);
		// The view object must exist before createPartControl, because the selection listener and
		// every action read it.
		g_viewObject = new UserInGroup();
	}

	public void init(IViewSite site) throws PartInitException {
		super.init(site);
	}

	public void init(IViewSite site, IMemento memento) throws PartInitException {
		// Saved view state is restored from the memento before the base init runs.
		restoreViewState(memento, ID);
		init(site);
	}

	public void saveState(IMemento memento) {
		saveViewState(memento);
	}

	// Creates the RCP widgets.
	public void createPartControl(Composite parent) {
		createStandardViewHeader(parent, 4);
		createStandardTableViewer(4, false);
		hookListeners();
		hookContextMenu();
		// makeActions must run before fillActions, which stores the action references; reversing
		// them would put null actions into g_actionlist.
		makeActions();
		fillActions();
		contributeToActionBars();
		setTableSelectionProvider();
	}

	// Called from createPartControl() to register the view's actions.
	protected void fillActions() {
		g_actionlist.put("REFRESH", actionRefresh);
		g_actionlist.put("ADD", actionAdd);
		g_actionlist.put("COPY", actionCopy);
		g_actionlist.put("DELETE", actionDelete);
		fillGlobalActions(actionAdd, actionCopy, actionDelete, actionRefresh);
	}

	protected void hookListeners() {
		hookMouseAndKeyListenersForTableViewer();

		g_tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {

			public void selectionChanged(SelectionChangedEvent event) {
				IModel i = null;
				if (leftMousePressOK()) {
					if (leftMousePressOK()) {
						try {
							// The viewer selection is synced first so getSelectedObjectInView
							// returns the row just clicked.
							setTableViewerSelection();
							i = getSelectedObjectInView();
							if (i != null) {
								// Copies the view-level fields into the row model so the detail
								// step sees the same context as the view.
								i.putFieldsFrom(g_viewObject);
								i.setOpenInNewTab(false);
								processNormalLeftMouseClick(i);
								setFocus();
							}
						} catch (Exception e) {
							// i is still null here if the failure happened before the selected
							// object was read.
							showErrorForDetailSelection(i, ID, e);
						}
					}
				}
			}

		});
	}

	private void hookContextMenu() {
		MenuManager menuMgr = new MenuManager("#PopupMenu");
		// The menu is emptied each time it is shown, so the listener rebuilds it from the current
		// selection.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				fillContextMenu(manager);
			}
		});
		Menu menu = menuMgr.createContextMenu(g_tableViewer.getControl());
		g_tableViewer.getControl().setMenu(menu);
		// Registering the menu with the site lets other plug-ins contribute entries to it.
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
		setTableViewerSelection();
		// The option list is built from the registered actions, the view object and the selected
		// row.
		OptionListController.getOptionListFor(g_actionlist, manager, g_viewObject,
				getSelectedObjectInView(), null);
	}

	protected void fillLocalToolBar(IToolBarManager manager) {
		super.fillLocalToolBar(manager);
	}

	protected void makeActions() {
		super.makeActions();
		makeSortOrderActions();
		// The favourites action that the base makeActions may have set is cleared here.
		actionFavourites = null;
		makeViewEditActions();
		actionRefresh = new Action() {
			public void run() {
				try {
					refresh();
				} catch (Exception e) {
					showErrorForAction(ID, actionRefresh.getId(), e);
				}
			}
		};
		actionRefresh.setText("Refresh User Group View");
		actionRefresh.setToolTipText("Refresh User Group View");
		actionRefresh.setImageDescriptor(MdPlugin.getImageDescriptor("icons/refresh.gif"));

		actionAdd = new Action() {
			public void run() {
				try {
					IModel m1 = AddController.preAdd(g_viewObject, g_viewObject.getClass());
					if (!(m1.isOk())) {
						return;
					}
					;
					// REQUESTCODE tells the dialog which mode it runs in; it is removed after OK
					// or cancel alike so it does not stay on the model.
					m1.putField(new Field("REQUESTCODE", "ADD", false));
					AddModelDialog amd = new AddModelDialog(g_parent.getShell(), m1, "Add");
					int r = amd.open();
					if (r == org.eclipse.jface.window.Window.OK) {
						m1 = amd.getModel();
						m1.removeField("REQUESTCODE");
						// The table is refreshed only when the model returned by the dialog
						// reports ok.
						if (m1.isOk()) {
							refresh();
						}
					} else {
						m1.removeField("REQUESTCODE");
					}
				} catch (Exception e) {
					showErrorForAction(ID, actionAdd.getId(), e);
				}
			}
		};

		actionCopy = new Action() {
			public void run() {
				try {
					// With no selection the copy does nothing.
					IModel i = getSelectedObjectInView(); // assumed to be only one
					if (i == null) {
						return;
					}
					i.putFieldsFrom(g_viewObject);
					// i is the chosen object

					IModel m1 = CopyController.preCopy(i);
					if (!(m1.isOk())) {
						return;
					}
					;
					// Same dialog flow as add, but the model comes from the copied record and the
					// code is COPY.
					m1.putField(new Field("REQUESTCODE", "COPY", false));
					AddModelDialog amd = new AddModelDialog(g_parent.getShell(), m1, "Copy");
					int r = amd.open();
					if (r == org.eclipse.jface.window.Window.OK) {
						m1 = amd.getModel();
						m1.removeField("REQUESTCODE");
						if (m1.isOk()) {
							refresh();
						}
					} else {
						m1.removeField("REQUESTCODE");
					}
				} catch (Exception e) {
					showErrorForAction(ID, actionCopy.getId(), e);
				}
			}
		};

		actionDelete = new Action() {
			public void run() {
				try {
					IModel i = getSelectedObjectInView();
					if (i != null) {
						i.putFieldsFrom(g_viewObject);
						// preDelete sets the ok state on i, and the confirmation dialog is shown
						// only when that state is ok.
						DeleteController.preDelete(i);
						if (i.isOk()) {
							if (MessageDialog.openConfirm(g_tableViewer.getControl().getShell(),
									"Delete confirmation",
									"Are you sure you want to remove user group "
											+ i.toString() + "?")) {
								DeleteController.postDeleteNew(i);
								if (i.isOk()) {
									// Any editor open on the deleted record is closed before the
									// table reloads.
									EditorController.editorRefresh(i, "CLOSE");
									refresh();
								}
							}
						}
					}
				} catch (Exception e) {
					showErrorForAction(ID, actionDelete.getId(), e);
				}
			}
		};
	}

	public void setFocus() {
		g_tableViewer.getControl().setFocus();
	}

	public void dispose() {
		String[] editors = { "com.md.mdcms.editor.PropertiesEditor" };
		// Closes editors of the listed type for this session before the base view is disposed.
		dispose(ID, g_triggerObject.getSessionId(), editors);
		super.dispose();
	}

}
