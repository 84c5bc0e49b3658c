/*
 * Shows SVN repository entries in an Eclipse table view built on MdListView, with MdSVNRepository
 * as the view object. Eclipse calls init with the saved memento, then createPartControl, which
 * builds the table, its listeners, context menu and actions. fillActions then files each action
 * under a string code in g_actionlist, which OptionListController uses to build the right-click
 * menu for the current selection. Add, copy and rename each get a prepared model from a controller
 * and edit it in AddModelDialog, then refresh the list once the dialog's model reports isOk.
 * Delete asks for confirmation, closes editors for the entry and refreshes the list.
 */
package com.md.mdcms.views;

import com.md.mdcms.MdPlugin;
import com.md.mdcms.controller.AddController;
import com.md.mdcms.controller.CopyController;
import com.md.mdcms.controller.DeleteController;
import com.md.mdcms.controller.DetailDataController;
import com.md.mdcms.controller.EditorController;
import com.md.mdcms.controller.OptionListController;
import com.md.mdcms.controller.RenameController;
import com.md.mdcms.dialogs.AddModelDialog;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.MdSVNRepository;

import java.util.ArrayList;
import java.util.List;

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

public class MdSVNRepositoryView extends MdListView {
	public static final String ID = "com.md.mdcms.views.MdSVNRepositoryView";

	private Action actionAdd;
	private Action actionCopy;
	private Action actionRename;
	private Action actionDelete;
	private Action actionReferxf;
	private Action actionTestConnection;

	public MdSVNRepositoryView() {
		super(ID);
		// This view object is the template handed to AddController.preAdd and to
		// OptionListController when menus are built.
		g_viewObject = new MdSVNRepository();
	}

	@Override
	public void init(IViewSite site) throws PartInitException {
		super.init(site);
	}

	@Override
    public void init(IViewSite site, IMemento memento) throws PartInitException {
    	// The saved column and sort state is restored before the site is initialised, so it is in
    	// place when createPartControl later builds the table.
    	restoreViewState(memento, ID);
    	init(site);
    }
	
	@Override
	public void saveState(IMemento memento) {
		saveViewState(memento);
	}

	public void createPartControl(Composite parent) {
		// The header and table must exist before listeners, the context menu and the selection
		// provider attach to g_tableViewer. The actions must be made before fillActions registers
		// them and contributeToActionBars adds actionRefresh. Hooking the menu before makeActions
		// works because the menu is only filled when it is about to be shown.
		createStandardViewHeader(parent, 1);
		createStandardTableViewer(1, false);
		hookListeners();
		hookContextMenu();
		makeActions();
		fillActions();
		contributeToActionBars();
		setTableSelectionProvider();
	}

	@Override
	protected void fillActions() {
		// The keys are the option codes that OptionListController matches to actions. EXTREF,
		// EXTSET and CILST use actions this class inherits rather than creates.
		g_actionlist.put("REFRESH", actionRefresh);
		g_actionlist.put("ADD", actionAdd);
		g_actionlist.put("COPY", actionCopy);
		g_actionlist.put("DELETE", actionDelete);
		g_actionlist.put("RENAME", actionRename);
		g_actionlist.put("EXTREF", actionExternalReference);
		g_actionlist.put("EXTSET", actionExternalReferenceLevel);
		g_actionlist.put("CILST", actionContinuousIntegrationSettings);
		g_actionlist.put("REFERXF", actionReferxf);
		g_actionlist.put("TESTCON", actionTestConnection);
		
		// Only add, copy, delete and refresh get global handlers; rename is reachable only through
		// the context menu.
		fillGlobalActions(actionAdd, actionCopy, actionDelete, actionRefresh);
	}

	protected void hookListeners() {
		hookMouseAndKeyListenersForTableViewer();
		g_tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				// Selection events count only when leftMousePressOK allows them, so selection
				// changes from other sources do not open details.
				if (leftMousePressOK()) {
					IModel thisObject = null;
					try {
						setTableViewerSelection();
						thisObject = getSelectedObjectInView();
						if (thisObject != null) {
							// The new-tab flag is cleared so that a plain click goes through the
							// normal click path without asking for a new tab.
							thisObject.setOpenInNewTab(false);
							processNormalLeftMouseClick(thisObject);
							setFocus();
						}
					} catch (Exception ex) {
						showErrorForDetailSelection(thisObject, ID, ex);
					}
				}
			}
		});
	}

	private void hookContextMenu() {
		MenuManager menuMgr = new MenuManager("#PopupMenu");
		// With remove-all-when-shown, the menu is emptied and rebuilt by fillContextMenu on every
		// opening, so its entries always follow the current selection.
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
		OptionListController.getOptionListFor(g_actionlist, manager, g_viewObject,
				getSelectedObjectInView(), null);
		// With no selected objects there is nothing to test, so the test-connection entry is taken
		// back out.
		if (getSelectedObjectsInView() == null) {
			manager.remove(actionTestConnection.getId());
		}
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
		// Setting actionFavourites to null after super.makeActions leaves this view without a
		// favourites action.
		actionFavourites = null;
		// actionRefresh is created after super.makeActions, so this view's refresh replaces any
		// inherited one.
		actionRefresh = new Action() {
			public void run() {
				try {
					g_withFilterRefresh = false;
					refresh();
				} catch (Exception e) {
					showErrorForAction(ID, actionRefresh, e);
				}
			}
		};
		actionRefresh.setText("Refresh SVN repository View");
		actionRefresh.setToolTipText("Refresh SVN repository View");
		actionRefresh.setImageDescriptor(MdPlugin.getImageDescriptor("icons/refresh.gif"));
		actionAdd = new Action() {
			public void run() {
				try {
					// preAdd builds an unsaved model of the view object's class. A result that is
					// not ok stops the action before any dialog opens.
					IModel newObject = AddController.preAdd(g_viewObject, g_viewObject.getClass());
					if (!newObject.isOk())
						return;
					AddModelDialog amd = new AddModelDialog(g_parent.getShell(), newObject, "Add");
					if (amd.open() == Window.OK) {
						// The dialog hands back the model it worked on, and the list is refreshed
						// only if that model reports ok; Cancel leaves the list untouched.
						newObject = amd.getModel();
						if (newObject.isOk())
							refresh();
					}
				} catch (Exception e) {
					showErrorForAction(ID, actionAdd, e);
				}
			}
		};
		actionCopy = new Action() {
			public void run() {
				try {
					IModel selectedObject = getSelectedObjectInView();
					if (selectedObject == null)
						return;
					IModel newObject = CopyController.preCopy(selectedObject);
					if (!newObject.isOk())
						return;
					AddModelDialog amd = new AddModelDialog(g_parent.getShell(), newObject, "Copy");
					if (amd.open() == Window.OK) {
						newObject = amd.getModel();
						if (newObject.isOk())
							refresh();
					}
				} catch (Exception e) {
					showErrorForAction(ID, actionCopy, e);
				}
			}
		};
		actionDelete = new Action() {
			public void run() {
				try {
					IModel selectedObject = getSelectedObjectInView();
					if (selectedObject == null)
						return;
					// preDelete reports its result through isOk on the selected object itself
					// rather than through a return value, so the same object is checked before the
					// prompt and again after postDeleteNew.
					DeleteController.preDelete(selectedObject);
					if (selectedObject.isOk()) {
						boolean answer = MessageDialog.openConfirm(
								g_tableViewer.getControl().getShell(),
								"Delete confirmation", 
								"Are you sure you want to remove SVN repository " + selectedObject.toString() + "?");
						if (answer) {
							DeleteController.postDeleteNew(selectedObject);
							if (selectedObject.isOk()) {
								// Once the delete succeeds, editors open on that entry are closed
								// with the CLOSE code before the list reloads.
								EditorController.editorRefresh(selectedObject, "CLOSE");
								refresh();
							}
						}
					}
				} catch (Exception e) {
					showErrorForAction(ID, actionDelete, e);
				}
            }
		};
		actionRename = new Action() {
			public void run() {
				try {
					IModel selectedObject = getSelectedObjectInView();
					if (selectedObject == null)
						return;
					IModel newObject = RenameController.preRename(selectedObject);
					if (!newObject.isOk())
						return;
					// The rename dialog gets an empty field mapping and the RENAME mode, unlike
					// the plain two-argument form used by add and copy.
					List<String[]> fieldMapping = new ArrayList<String[]>();
					AddModelDialog amd = new AddModelDialog(g_parent.getShell(), newObject, 
							"Rename", "RENAME", fieldMapping);
					if (amd.open() == Window.OK) {
						newObject = amd.getModel();
						if (newObject.isOk())
							refresh();
					}
				} catch (Exception e) {
					showErrorForAction(ID, actionRename, e);
				}
            }
		};
		actionReferxf = new Action() {
			public void run() {
				try {
					IModel selectedObject = getSelectedObjectInView();
					// The detail request uses the REFERXF code together with the selected object's
					// own detail function.
					DetailDataController.process(selectedObject,
							"REFERXF", selectedObject.getDETAIL_FUNCTION(), null);
				} catch (Exception e) {
					showErrorForAction(ID, actionReferxf, e);
				}
            }
		};
		actionTestConnection = new Action() {
			public void run() {
				MdSVNRepository svnRepository = null;
				try {
					IModel selectedObject = getSelectedObjectInView();
					if (selectedObject == null)
						return;
					// The test runs on the full detail object fetched for the selected row, cast
					// to MdSVNRepository, not on the row model.
					svnRepository = (MdSVNRepository) DetailDataController.getDetailObject(selectedObject);
					// A message appears only when testConnection returns true; a false result
					// shows nothing here, and exceptions go to showErrorForAction.
					if (svnRepository.testConnection(3)) {
						MessageDialog.openInformation(g_parent.getShell(),
								"SVN connection succeeded",
								"Test successful for: " + svnRepository.getRepositoryUrl());
					}
				} catch (Exception e) {
					showErrorForAction(ID, actionTestConnection, e);
				}
            }
		};
	}

	@Override
    public void setFocus() {
		g_tableViewer.getControl().setFocus();
	}
	
	@Override
	public void dispose() {
		String[] IDs = {"com.md.mdcms.editor.PropertiesEditor"};
		// Cleanup for this view and its properties editors uses the trigger object's session ID
		// and runs before super.dispose.
		dispose(ID, g_triggerObject.getSessionId(), IDs);
		super.dispose();
	}
}
