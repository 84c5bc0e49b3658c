/*
 * Lists FTP server definitions in a table and offers add, copy, delete, rename, connection-test
 * and refresh actions on them. createPartControl wires up the header, table, listeners, context
 * menu and actions. fillActions registers each action in g_actionlist under a key such as ADD or
 * TESTCON, so OptionListController can place it in the context menu, which is rebuilt on every
 * opening. Add, copy and rename each run a pre-step through their controller, show an
 * AddModelDialog, and refresh the table only when the dialog returns OK and the model reports ok.
 * Delete asks for confirmation first and afterwards closes related editors.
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
import com.md.mdcms.model.FTPServer;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Model;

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

public class MdFTPServerView extends MdListView {
	public static final String ID = "com.md.mdcms.views.MdFTPServerView";
	private Action actionAdd;
	private Action actionCopy;
	private Action actionDelete;
	private Action actionRename;
	private Action actionTestConnection;

	public MdFTPServerView() {
		super(ID);
		// The FTPServer instance serves as the view object handed to the option-list controller
		// and to dispose for the session id.
		this.g_viewObject = new FTPServer();
	}
	public void init(IViewSite site) throws PartInitException {
		super.init(site);
	}
	public void init(IViewSite site, IMemento memento) throws PartInitException {
		restoreViewState(memento, ID);
		init(site);
	}
	public void saveState(IMemento memento) {
		saveViewState(memento);
	}
	@Override
	public void createPartControl(Composite parent) {
		// params are for the View Header and the Table Viewer
		createStandardViewHeader(parent, 1);
		// Passing false builds the table without the filter part.
		createStandardTableViewer(1, false);
		hookListeners();
		hookContextMenu();
		makeActions();
		fillActions();
		contributeToActionBars();
		setTableSelectionProvider();
	}
	/**
	 * The keys put here are the names under which OptionListController looks up actions when it
	 * builds the context menu. Add, copy, delete and refresh are also bound as global actions.
	 */
	protected void fillActions() {
		this.g_actionlist.put("REFRESH", this.actionRefresh);
		this.g_actionlist.put("ADD", this.actionAdd);
		this.g_actionlist.put("COPY", this.actionCopy);
		this.g_actionlist.put("DELETE", this.actionDelete);
		this.g_actionlist.put("RENAME", this.actionRename);
		this.g_actionlist.put("TESTCON", this.actionTestConnection);
		fillGlobalActions(this.actionAdd, this.actionCopy, this.actionDelete, this.actionRefresh);
	}
	protected void hookListeners() {
		hookMouseAndKeyListenersForTableViewer();
		this.g_tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				if (leftMousePressOK()) {
					IModel selectedObject = null;
					try {
						setTableViewerSelection();
						selectedObject = getSelectedObjectInView();
						if (selectedObject != null){
							selectedObject.setOpenInNewTab(false);
							// A plain selection opens the row in the existing tab (open-in-new-tab
							// is false) through the inherited processNormalLeftMouseClick.
							processNormalLeftMouseClick(selectedObject);
							setFocus();
						}
					}
					catch (Exception ex) {
						showErrorForDetailSelection(selectedObject,
								MdFTPServerView.ID, ex);
					}
				}
			}
		});
	}
	private void hookContextMenu() {
		MenuManager menuMgr = new MenuManager("#PopupMenu");
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				MdFTPServerView.this.fillContextMenu(manager);
			}
		});
		Menu menu = menuMgr.createContextMenu(this.g_tableViewer.getControl());
		this.g_tableViewer.getControl().setMenu(menu);
		getSite().registerContextMenu(menuMgr, g_tableViewer);
	}
	private void contributeToActionBars() {
		IActionBars bars = getViewSite().getActionBars();
		fillLocalPullDown(bars.getMenuManager());
		fillLocalToolBar(bars.getToolBarManager());
	}
	private void fillLocalPullDown(IMenuManager manager) {
		manager.add(this.actionRefresh);
	}
	private void fillContextMenu(IMenuManager manager) {
		setTableViewerSelection();
		// The selected object may be null; it is passed as is, together with the full action list.
		OptionListController.getOptionListFor(this.g_actionlist, manager, this.g_viewObject,
				getSelectedObjectInView(), null);
	}
	protected void fillLocalToolBar(IToolBarManager manager) {
		super.fillLocalToolBar(manager);
	}
	protected void makeActions() {
		makeViewEditActions();
		makeFrameLoadAction();
		makeSortOrderActions();
		// Favourites is cleared, so this view offers no favourites action.
		this.actionFavourites = null;
		this.actionRefresh = new Action() {
			public void run() {
				// g_withFilterRefresh is cleared before every refresh started from this action.
				g_withFilterRefresh = false;
				refresh();
			}
		};
		this.actionRefresh.setText("Refresh FTP Server view");
		this.actionRefresh.setToolTipText("Refresh FTP Server view");
		this.actionRefresh.setImageDescriptor(MdPlugin.getImageDescriptor("icons/refresh.gif"));
		
		this.actionAdd = new Action() {
			public void run() {
				IModel model = null;
				try {
					model = AddController.preAdd(g_triggerObject, FTPServer.class);
					// When the pre-add step reports a failure, no dialog opens and nothing
					// changes.
					if (!model.isOk()) {
						return;
					}
					AddModelDialog amd = new AddModelDialog(g_parent.getShell(), model, "Add");
					int result = amd.open();
					// Cancelling the dialog, or a model that is not ok after it closes, leaves the
					// table as it is.
					if (result == Window.OK) {
						model = amd.getModel();
						if (model.isOk()) {
							refresh();
						}
					}				
				}
				catch (Exception ex) {
					showErrorForAction(MdFTPServerView.ID, actionAdd, ex);
				}
			}
		};
		this.actionAdd.setText("Add FTP Server");
		this.actionAdd.setToolTipText("Add FTP Server");
		this.actionAdd.setImageDescriptor(MdPlugin.getImageDescriptor("icons/plus.gif"));

		this.actionCopy = new Action() {
			public void run() {
				IModel model = null;
				IModel selectedObject = null;
				try {
					// The cast requires a Model; anything else throws ClassCastException, which is
					// reported through showErrorForAction.
					selectedObject = (Model) getSelectedObjectInView();
					if (selectedObject == null) {
						return;
					}
					model = CopyController.preCopy(selectedObject);
					if (!model.isOk()) {
						return;
					}
					AddModelDialog amd = new AddModelDialog(g_parent.getShell(), model, "Copy");
					int result = amd.open();
					if (result == Window.OK) {
						model = amd.getModel();
						if (model.isOk()) {
							refresh();
						}
					}				
				}
				catch (Exception ex) {
					showErrorForAction(MdFTPServerView.ID, actionCopy, ex);
				}
			}
		};

		this.actionDelete = new Action() {
			public void run() {
				IModel selectedObject = null;
				try {
					selectedObject = (Model) getSelectedObjectInView();
					if (selectedObject != null){
						DeleteController.preDelete(selectedObject);
						// preDelete records its outcome on selectedObject itself, so isOk is
						// checked on the same object before and after postDeleteNew.
						if (selectedObject.isOk()){
							if (MessageDialog.openConfirm(g_tableViewer.getControl().getShell(),
									"Delete confirmation", "Are you sure you want to remove FTP Server " + 
									selectedObject.getFields().get("MDDESC").getValue() + "?")) {
								DeleteController.postDeleteNew(selectedObject);
								if (selectedObject.isOk()) {
									// After a successful delete, editors tied to the object are
									// sent CLOSE, and then the list reloads.
									EditorController.editorRefresh(selectedObject, "CLOSE");
									refresh();
								}
							}
						}
					}				
				}
				catch (Exception ex) {
					showErrorForAction(MdFTPServerView.ID, actionDelete, ex);
				}
			}
		};
		this.actionRename = new Action() {
			public void run() {
				IModel selectedObject = null;
				IModel model = null;
				try {
					selectedObject = getSelectedObjectInView();
					if (selectedObject == null) {
						return;
					}
					model = RenameController.preRename(selectedObject);
					if (!model.isOk()) {
						return;
					}
					// The rename dialog gets an empty field mapping together with the RENAME mode.
					List<String[]> fieldMapping = new ArrayList<String[]>();
					AddModelDialog amd = new AddModelDialog(g_parent.getShell(), model, "Rename", "RENAME", fieldMapping);
					int result = amd.open();
					if (result == Window.OK) {
						model = amd.getModel();
						if (model.isOk()) {
							refresh();
						}
					}				
				}
				catch (Exception ex) {
					showErrorForAction(MdFTPServerView.ID, actionRename, ex);
				}
			}
		};
		this.actionTestConnection = new Action() {
			public void run() {
				IModel selectedObject = null;
				try {
					selectedObject = (Model) getSelectedObjectInView();
					if (selectedObject != null) {
						// Runs the TESTCONN detail request for the selected server; nothing here
						// reads its result, and nothing runs without a selection.
						DetailDataController.getDetailObject("TESTCONN", selectedObject);
					}
				}
				catch (Exception ex) {
					showErrorForAction(MdFTPServerView.ID, actionTestConnection, ex);
				}
			}
		};
	}
	public void setFocus() {
		this.g_tableViewer.getControl().setFocus();
	}
	public void dispose() {
		// The view id, the session id taken from g_viewObject, and this single editor id go to the
		// inherited dispose overload.
		String[] editorIds = {
				"com.md.mdcms.editor.PropertiesEditor"
				};
		dispose(ID, this.g_viewObject.getSessionId(), editorIds);
	}
}
