/*
 * Lists CustomFieldsDdl entries and offers add, copy, delete and refresh. Add, copy and delete
 * share one pattern: a controller pre-step, a stop if the model is not OK, then a dialog or
 * confirmation. Each success removes the MdStore ddl entry keyed by the view object's MDFLDN value
 * and then refreshes the table. Before a selected row is opened or copied, the view object's
 * fields are put into it. The actions are created in makeActions and registered under string keys
 * in g_actionlist, and the context menu builder reads that map.
 */
package com.md.mdcms.views;

import com.md.mdcms.MdStore;
import com.md.mdcms.MdUtil;
import com.md.mdcms.controller.AddController;
import com.md.mdcms.controller.CopyController;
import com.md.mdcms.controller.DeleteController;
import com.md.mdcms.controller.EditorController;
import com.md.mdcms.controller.OptionListController;
import com.md.mdcms.dialogs.AddModelDialog;
import com.md.mdcms.model.CustomFieldsDdl;
import com.md.mdcms.model.IModel;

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

public class MdCustomFieldsDdlView extends MdListView2 {

	public static final String ID = "com.md.mdcms.views.MdCustomFieldsDdlView";

	/**
	 * Null until makeActions runs from createPartControl; fillActions registers them under ADD,
	 * COPY and DELETE.
	 */
	private Action actionAdd;
	private Action actionCopy;
	private Action actionDelete;

	public MdCustomFieldsDdlView() {
		super(MdCustomFieldsDdlView.ID);
		// Its MDFLDN field value is the key each action passes to MdStore.removeDdl.
		g_viewObject = new CustomFieldsDdl();
	}

	@Override
	public void init(IViewSite site) throws PartInitException {
		super.init(site);
	}
	
	@Override
	public void init(IViewSite site, IMemento memento) throws PartInitException {
		restoreViewState(memento, MdCustomFieldsDdlView.ID);
		this.init(site);
	}
	
	@Override
	public void saveState(IMemento memento) {
		saveViewState(memento);
	}

	@Override
	public void createPartControl(Composite parent) {

		createStandardViewHeader(parent, 4);

		createStandardTableViewer(4, false);

		hookListeners();
		// makeActions has to come before contributeToActionBars and fillActions, since both read
		// the actions it creates; the selection listener hooked above uses none of them.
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
		
		// Passed in the order add, copy, delete, refresh.
		fillGlobalActions(actionAdd, actionCopy, actionDelete, actionRefresh);
	}
	
	protected void hookListeners() {

		this.hookMouseAndKeyListenersForTableViewer();

		g_tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
						
			@Override
			public void selectionChanged(SelectionChangedEvent inEvent) {
				
				IModel l_selectedViewObject = null;

				if (leftMousePressOK() && leftMousePressOK()) {

					try {
						setTableViewerSelection();

						l_selectedViewObject = getSelectedObjectInView();

						if (l_selectedViewObject != null) {
							// The view object's fields are put into the selected row before it is
							// opened, so the row carries the view's values as well as its own.
							l_selectedViewObject.putFieldsFrom(g_viewObject);
							l_selectedViewObject.setOpenInNewTab(false);
							processNormalLeftMouseClick(l_selectedViewObject);
							// Focus returns to the table only after a row was found and opened; on
							// a null selection or an exception it stays where it was.
							setFocus();
						}
					} catch (Exception e) {
						showErrorForDetailSelection(l_selectedViewObject,
								MdCustomFieldsDdlView.ID, e);
					}

				}
			}
		});
	}

	private void hookContextMenu() {
		MenuManager menuMgr = new MenuManager("#PopupMenu");
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			@Override
			public void menuAboutToShow(IMenuManager manager) {
				MdCustomFieldsDdlView.this.fillContextMenu(manager);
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

		IModel l_selectedViewObject = getSelectedObjectInView();

		OptionListController.getOptionListFor(g_actionlist, manager,
				g_viewObject, l_selectedViewObject, null);
	}

	protected void fillLocalToolBar(IToolBarManager manager) {
		super.fillLocalToolBar(manager);
	}

	protected void makeActions() {

		super.makeActions();

		// Clears the favourites, column-order and clear-sort actions that super.makeActions may
		// have set, before the view-edit actions are made.
		actionFavourites = null;
		actionColumnOrder = null;
		actionClearSort = null;

		makeViewEditActions();

		actionRefresh = new Action() {
			@Override
			public void run() {
				try {
					refresh();
				} catch (Exception e) {
					showErrorForAction(MdCustomFieldsDdlView.ID,
							actionRefresh.getId(), e);
				}
			}
		};
		
		// The label comes from the view name looked up by this view's ID.
		actionRefresh.setText("Refresh " + MdUtil.getViewName(MdCustomFieldsDdlView.ID));
		actionRefresh.setToolTipText("Refresh " + MdUtil.getViewName(MdCustomFieldsDdlView.ID));
		actionRefresh.setImageDescriptor(refreshDescriptor);
		
		actionAdd = new Action() {
			@Override
			public void run() {
				try {
					IModel l_viewObject = g_viewObject;
					// preAdd receives the view object and its class; if the returned model is not
					// OK, the action ends without showing a dialog.
					IModel l_model =  AddController.preAdd(l_viewObject, l_viewObject.getClass());
			
					if (!l_model.isOk()) {
						return;
					}
					
					AddModelDialog amd = new AddModelDialog(g_parent.getShell(),
							l_model, "Add");
			
					// Only an OK close of the dialog goes on; a cancel leaves the store and the
					// table untouched.
					if (amd.open() == Window.OK) {
			
						// The ddl entry is removed as soon as the dialog closes with OK, even when
						// the model it returns is not OK; refresh runs only in the OK case.
						MdStore.removeDdl(g_sessionId, g_viewObject.getFieldValue("MDFLDN"), true);
						
						l_model = amd.getModel();
						
						if (l_model.isOk()) {
							refresh();
						}
					}
				} catch (Exception e) {
					showErrorForAction(MdCustomFieldsDdlView.ID, actionAdd.getId(), e);
				}
			}
		};

		actionCopy = new Action() {
			@Override
			public void run() {
				try {
					IModel l_selectedModel = getSelectedObjectInView();
					
					if (l_selectedModel == null) {
						return;
					}
					
					// As in the selection listener, the row gets the view object's fields before
					// preCopy builds the copy model from it.
					l_selectedModel.putFieldsFrom(g_viewObject);
					
					IModel l_model = CopyController.preCopy(l_selectedModel);
			
					if (!l_model.isOk()) {
						return;
					}
					
					AddModelDialog amd = new AddModelDialog(g_parent.getShell(),
							l_model, "Copy");
			
					if (amd.open() == Window.OK) {
			
						MdStore.removeDdl(g_sessionId, g_viewObject.getFieldValue("MDFLDN"), true);
						
						l_model = amd.getModel();
						if (l_model.isOk()) {
							refresh();
						}
					}
				} catch (Exception e) {
					showErrorForAction(MdCustomFieldsDdlView.ID,
							actionCopy.getId(), e);
				}
			}
		};
		
		actionDelete = new Action() {
			@Override
			public void run() {
				try {
					IModel l_selectedModel = getSelectedObjectInView();
					if (l_selectedModel != null) {
						
						// preDeleteSpecial records its result on the selected model itself, so the
						// check below reads that model's isOk rather than a returned one.
						DeleteController.preDeleteSpecial(l_selectedModel, g_viewObject);
						
						if (!l_selectedModel.isOk()) {
							return;
						}
			
						// Deletion goes ahead only if the user confirms; the message names the
						// entry through its toString.
						if (MessageDialog.openConfirm(g_tableViewer.getControl()
								.getShell(), "Delete confirmation",
								"Are you sure you want to remove custom fields ddl entry "
										+ l_selectedModel.toString() + "?")) {
							
							DeleteController.postDeleteNew(l_selectedModel);
			
							if (l_selectedModel.isOk()) {
								
								// After a successful delete, the ddl entry is removed, the entry's
								// editor is sent CLOSE, and the table is refreshed, in that order.
								MdStore.removeDdl(g_sessionId, g_viewObject.getFieldValue("MDFLDN"), true);
								EditorController.editorRefresh(l_selectedModel, "CLOSE");
								refresh();
							}
						}
					}
				} catch (Exception e) {
					showErrorForAction(MdCustomFieldsDdlView.ID, actionDelete.getId(), e);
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
		String [] l_additionalEditors = {"com.md.mdcms.editor.PropertiesEditor"}; 
		// Unlike the other views, the session ID comes from g_triggerObject, and this overload
		// runs before the base dispose.
		super.dispose(MdCustomFieldsDdlView.ID, g_triggerObject.getSessionId(), l_additionalEditors);
		super.dispose();
	}
}
