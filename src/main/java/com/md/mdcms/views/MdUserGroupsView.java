/*
 * Lists user groups in a table view on MdListView2, with a UserGroup instance as the view object,
 * and offers refresh, add, copy, delete and a users-in-group action. createPartControl builds the
 * table, hooks selection and context menu handling, creates the actions and registers them in
 * g_actionlist under string keys that OptionListController receives when the popup opens. A left
 * click on a row normally opens its model in the current tab. A click in the USRCNT column runs
 * the users-in-group action instead, which opens the MdUserInGroupView table for the selected
 * group. Add, copy and delete refresh the list only when the model still reports isOk after the
 * controller and dialog steps.
 */
package com.md.mdcms.views;

import com.md.mdcms.MdPlugin;
import com.md.mdcms.controller.AddController;
import com.md.mdcms.controller.CopyController;
import com.md.mdcms.controller.DeleteController;
import com.md.mdcms.controller.EditorController;
import com.md.mdcms.controller.OptionListController;
import com.md.mdcms.dialogs.AddModelDialog;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.UserGroup;
import com.md.mdcms.model.UserInGroup;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;

public class MdUserGroupsView extends MdListView2 {

	public static final String ID = "com.md.mdcms.views.MdUserGroupsView";

	private Action actionAdd;
	private Action actionCopy;
	private Action actionDelete;
	private Action actionUsersInGroup;

	public MdUserGroupsView() {
		super(ID);
		
		// The UserGroup instance is what the option list receives and whose class preAdd uses to
		// build new groups.
		g_viewObject = new UserGroup();		
	}

	@Override
	public void init(IViewSite site) throws PartInitException {
		super.init(site);
	}

	@Override
	public void init(IViewSite site, IMemento memento) throws PartInitException {
		// The memento is read before the site is initialised, so restored settings are available
		// when the base init runs.
		restoreViewState(memento, ID);

		init(site);
	}

	public void saveState(IMemento memento) {
		saveViewState(memento);
	}

	@Override
	public void createPartControl(Composite parent) {
		createStandardViewHeader(parent, SWT.FILL);

		createStandardTableViewer(SWT.FILL, false);

		hookListeners();
		hookContextMenu();
		// Actions are created only here, after the listeners and menu are hooked; those look them
		// up at event time, while fillActions on the next line needs them already built.
		makeActions();
		fillActions();
		contributeToActionBars();
		setTableSelectionProvider();
	}

	@Override
	protected void fillActions() {
		g_actionlist.put("REFRESH", actionRefresh);
		g_actionlist.put("ADD", actionAdd);
		g_actionlist.put("COPY", actionCopy);
		g_actionlist.put("DELETE", actionDelete);
		// UGRULST maps the users-in-group action; unlike the other four actions, it is not passed
		// to fillGlobalActions.
		g_actionlist.put("UGRULST", actionUsersInGroup);

		fillGlobalActions(actionAdd, actionCopy, actionDelete, actionRefresh);

	}

	protected void hookListeners() {
		hookMouseAndKeyListenersForTableViewer();

		g_tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {

				IModel statusmodel = null;

				// Only selections that come with an accepted left mouse press are processed;
				// keyboard or programmatic selection changes that fail this check do nothing here.
				if (leftMousePressOK() && leftMousePressOK()) {

					try {
						setTableViewerSelection();

						statusmodel = getSelectedObjectInView();
						// A null selected model skips both the users-in-group action and the
						// normal click path.
						if (statusmodel != null) {
							
							// a click in the user count column opens the users of the group
							if ( g_selectedColumnName != null &&  g_selectedColumnName.equals("USRCNT") ) {
								actionUsersInGroup.run();
							} else {
						
								// On the normal path the row's model opens in the current tab
								// rather than a new one, and focus is handed back to the table
								// afterwards.
								statusmodel.setOpenInNewTab(false);

								processNormalLeftMouseClick(statusmodel);
	
								setFocus();
							}

						}
					} catch (Exception e) {
						// Exceptions from actionUsersInGroup also end up here, since that action
						// has no handler of its own.
						showErrorForDetailSelection(statusmodel, ID, e);
					}

				}

			}
		});
	}

	private void hookContextMenu() {
		MenuManager menuMgr = new MenuManager("#PopupMenu");
		// The popup is cleared on every opening and rebuilt from the current selection, so stale
		// entries from an earlier row never remain.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				fillContextMenu(manager);
			}
		});

		Menu menu = menuMgr.createContextMenu(g_tableViewer.getControl());
		g_tableViewer.getControl().setMenu(menu);
		// Site registration lets other menu contributions add entries to this table's popup.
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
		// Syncing the selection first makes the options follow the right-clicked row; with no row
		// selected, a null model goes to the option list.
		setTableViewerSelection();
		
		final IModel  statusmodel = getSelectedObjectInView();

		OptionListController.getOptionListFor(g_actionlist, manager, g_viewObject, statusmodel, null);

	}

	@Override
	protected void fillLocalToolBar(IToolBarManager manager) {
		super.fillLocalToolBar(manager);
	}

	@Override
	protected void makeActions() {
		super.makeActions();

		makeSortOrderActions();
		makeViewEditActions();

		// Set to null after super.makeActions, so this view offers no favourites action.
		actionFavourites = null;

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
					// preAdd prepares a new UserGroup model; when it reports not ok, the dialog is
					// never opened.
					IModel model = AddController.preAdd(g_viewObject, g_viewObject.getClass());
					if (!model.isOk())
						return;

					AddModelDialog amd = new AddModelDialog(g_parent.getShell(), model, "Add");
					// The list is refreshed only on OK and only if the model returned by the
					// dialog still reports isOk; Cancel changes nothing.
					if (amd.open() == Dialog.OK) {

						model = amd.getModel();

						if (model.isOk()) {
							refresh();
						}
					}
				} catch (Exception e) {
					showErrorForAction(ID, actionAdd.getId(), e);
				}
			}
		};

		actionCopy = new Action() {
			public void run() {
				try {
					IModel currentSelectedObject = getSelectedObjectInView();

					if (currentSelectedObject == null)
						return;

					// Without a selected row, or when preCopy reports not ok, copying stops before
					// any dialog appears.
					IModel model = CopyController.preCopy(currentSelectedObject);
					if (!model.isOk())
						return;

					AddModelDialog amd = new AddModelDialog(g_parent.getShell(), model, "Copy");
					if (amd.open() == Dialog.OK) {

						model = amd.getModel();

						if (model.isOk()) {
							refresh();
						}
					}
				} catch (Exception e) {
					showErrorForAction(ID, actionCopy.getId(), e);
				}
			}
		};

		actionDelete = new Action() {
			public void run() {
				try {
					IModel currentSelectedObject = getSelectedObjectInView();

					if (currentSelectedObject != null) {

						// preDelete stores its result on the selected model, so the same object's
						// isOk is checked before confirming and again after postDeleteNew.
						DeleteController.preDelete(currentSelectedObject);
						if (!currentSelectedObject.isOk())
							return;

						if (MessageDialog.openConfirm(g_tableViewer.getControl().getShell(), "Delete confirmation",
								"Are you sure you want to remove user group " + currentSelectedObject.toString() + "?")) {

							DeleteController.postDeleteNew(currentSelectedObject);

							if (currentSelectedObject.isOk()) {
								// CLOSE goes to EditorController for the deleted group, and the
								// list refreshes, only when the delete reported isOk.
								EditorController.editorRefresh(currentSelectedObject, "CLOSE");
								refresh();
							}

						}
					}
				} catch (Exception e) {
					showErrorForAction(ID, actionDelete.getId(), e);
				}
			}
		};
		
		actionUsersInGroup = new Action() {
			public void run() {
				// There is no try block here: when run from a row click, failures reach the
				// selection listener's error handler, and a null selection is passed on unchanged.
				IModel currentSelectedObject = getSelectedObjectInView();

				// The opened table depends only on the target class, view ID, action name and the
				// group selected when the action ran.
				prepareAndOpenTableView(UserInGroup.class, "com.md.mdcms.views.MdUserInGroupView", "actionUsersInGroup", currentSelectedObject);
			}
		};		
	
	}

	/**
	 * Passing the focus request to the viewer's control.
	 */
	public void setFocus() {

		g_tableViewer.getControl().setFocus();

	}

	public void dispose() {
		String[] idarrays = { "com.md.mdcms.editor.PropertiesEditor" };

		// Disposal hands the properties editor ID, this view's ID and the trigger object's session
		// id to the base dispose, and only then disposes the part.
		dispose(ID, g_triggerObject.getSessionId(), idarrays);

		super.dispose();
	}

}
