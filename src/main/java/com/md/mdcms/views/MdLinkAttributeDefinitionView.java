/*
 * Shows link attribute definitions in an unfiltered table with add, copy, delete, refresh and
 * view/edit actions. The LinkAttributeDefinition template in g_viewObject supplies context: its
 * fields are copied into a selected row before the row opens, and its keys are filled into the row
 * before copy and delete. Opening from a selection and from both view/edit actions goes through
 * processLeftMouseClick, so every path merges the same fields. The actions are kept in
 * g_actionlist, and OptionListController builds the context menu from that map each time it opens.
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
import com.md.mdcms.model.LinkAttributeDefinition;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;

public class MdLinkAttributeDefinitionView extends MdListView {
	public static final String ID = "com.md.mdcms.views.MdLinkAttributeDefinitionView";

	private Action actionAdd;
	private Action actionCopy;
	private Action actionDelete;

	public MdLinkAttributeDefinitionView() {
		super(ID);

		// This template's fields and keys are copied into rows before they are opened, copied or
		// deleted.
		g_viewObject = new LinkAttributeDefinition();
	}

	public void init(IViewSite site) throws PartInitException {
		super.init(site);
	}

	public void init(IViewSite site, IMemento memento) throws PartInitException {
		restoreViewState(memento,ID);
		init(site);
	}

	public void saveState(IMemento memento) {
		saveViewState(memento);
	}

	public void createPartControl(Composite parent) {
		// The header, the single fields and the table viewer are all created with the same value,
		// 4.
		createStandardViewHeader(parent, 4);

		initSingleFields(4);
		
		createStandardTableViewer(4, false);

		hookListeners();
		// makeActions comes first because contributeToActionBars adds actionRefresh. fillActions
		// can run last because the menu reads g_actionlist only when it is shown.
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

		// Add, copy, delete and refresh are bound as the view's global action handlers.
		fillGlobalActions(actionAdd,  actionCopy, actionDelete, actionRefresh);
	}
	
	protected void hookListeners() {
		hookMouseAndKeyListenersForTableViewer();

		// A left-click selection opens the selected row in the current tab, and any exception is
		// reported against the current view id.
		g_tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				IModel selectedObject = null;
				
				if (!leftMousePressOK()) return;

				try {
					setTableViewerSelection();

					selectedObject = getSelectedObjectInView();

					if (selectedObject != null) {
						selectedObject.setOpenInNewTab(false);
						
						processLeftMouseClick(selectedObject);	
					}
				} catch (Exception ex) {
					showErrorForDetailSelection(selectedObject, g_currentViewId, ex);
				}
			}
		});
	}
		
	/**
	 * Shared by the selection listener and both view/edit actions. It copies the template's fields
	 * into the selected row first, so the detail opens with the same context whichever path opened
	 * it.
	 */
	protected void processLeftMouseClick(IModel selectedObject)
	throws InstantiationException, IllegalAccessException {
		
		selectedObject.putFieldsFrom(g_viewObject);
		
		if (selectedObject != null) {
			processNormalLeftMouseClick(selectedObject);
			
			setFocus();
		}
	}

	private void hookContextMenu() {
		MenuManager menuMgr = new MenuManager("#PopupMenu");
		// The menu is cleared and rebuilt by fillContextMenu each time it is about to show.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				MdLinkAttributeDefinitionView.this.fillContextMenu(manager);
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
		setTableViewerSelection();
		// The option list is built from the action map and the current selection, with no cached
		// option items.
		OptionListController.getOptionListFor(g_actionlist, manager, g_viewObject,
				getSelectedObjectInView(), null);
	}

	protected void fillLocalToolBar(IToolBarManager manager) {		
		super.fillLocalToolBar(manager);

	}

	protected void makeActions() {
		// makeActions does not call the superclass version. It creates the frame-load action and
		// this class's view/edit actions itself.
		makeFrameLoadAction();
		
		makeViewEditActions();

		actionRefresh = new Action() {
			public void run() {
				try {
					// The g_withFilterRefresh flag is cleared before every manual refresh.
					g_withFilterRefresh = false;
					
					refresh();
				} catch (Exception e) {
					showErrorForAction(ID, actionRefresh.getId(), e);
				}
			}
		};
		actionRefresh.setText("Refresh View");
		actionRefresh.setToolTipText("Refresh View");
		actionRefresh.setImageDescriptor(MdPlugin
				.getImageDescriptor("icons/refresh.gif"));

		actionAdd = new Action() {
			public void run() {

				try {
					// preAdd builds a new model from the template, and if isOk is false the action
					// stops before the dialog opens.
					IModel model = AddController.preAdd(g_viewObject, g_viewObject.getClass());

					if (!model.isOk())
						return;
					
					IModel newModel = model;

					AddModelDialog amd = new AddModelDialog(g_parent.getShell(), newModel,
							"Add");

					if (amd.open() == Dialog.OK) {
						newModel = amd.getModel();

						if (newModel.isOk()) {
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
					IModel selectedObject = getSelectedObjectInView();

					if (selectedObject == null) return;

					// The template's keys are filled into the selection before preCopy, so the
					// copy starts from a row that carries them.
					selectedObject.fillKeys(g_viewObject);

					IModel newModel = CopyController.preCopy(selectedObject);

					if (!newModel.isOk()) return;

					AddModelDialog amd = new AddModelDialog(g_parent.getShell(), newModel, "Copy");

					if (amd.open() == Dialog.OK) {
						newModel = amd.getModel();

						if (newModel.isOk()) {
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
					IModel selectedObject = getSelectedObjectInView();

					// The keys are filled in the same way before preDelete runs on the selection.
					selectedObject.fillKeys(g_viewObject);

					DeleteController.preDelete(selectedObject);

					// isOk is checked after preDelete and again after postDeleteNew. The open
					// editors are closed with "CLOSE" and the list refreshed only if both checks
					// pass and the user confirms.
					if (selectedObject.isOk()
							&& MessageDialog.openConfirm(g_tableViewer.getControl().getShell(),
									"Delete confirmation",
									"Are you sure you want to remove attribute command "
											+ selectedObject.toString() + "?")) {

						DeleteController.postDeleteNew(selectedObject);

						if (selectedObject.isOk()) {
							
							EditorController.editorRefresh(selectedObject, "CLOSE");

							refresh();
						}
					}
				} catch (Exception e) {
					showErrorForAction(ID, actionDelete.getId(), e);
				}
			}
		};
	}
	
	/**
	 * Make view/edit actions
	 * 
	 */
	protected void makeViewEditActions() {
		// The two actions differ only in the open-in-new-tab flag they set, and both open through
		// processLeftMouseClick.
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
		
		// VWEDT and VWEDTNT are the ids these two actions are identified by.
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

	public void setFocus() {
		g_tableViewer.getControl().setFocus();
	}

	public void dispose() {
		// The superclass is disposed first, and then PropertiesEditor instances for this view id
		// and the template's session are closed.
		super.dispose();

		String[] ids = { 
				"com.md.mdcms.editor.PropertiesEditor"
				};

		dispose(ID,g_viewObject.getSessionId(),ids);
	}
}
