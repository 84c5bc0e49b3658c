/*
 * Shows Level records in an Eclipse view that has a filter bar and a table, and offers refresh,
 * add, copy, delete, a process flow report and a jump to the custom level wildcard view.
 * createPartControl builds the header, the filter from the Level template in g_viewObject, and the
 * table, then wires listeners, actions, menus and option lists. The actions are stored in
 * g_actionlist under short codes, and OptionListController reads that map each time the context
 * menu opens. A selection in the table opens the record's detail through the inherited
 * processNormalLeftMouseClick, or runs the action tied to the clicked column.
 */
package com.md.mdcms.views;

import com.md.mdcms.MdPlugin;
import com.md.mdcms.controller.AddController;
import com.md.mdcms.controller.CopyController;
import com.md.mdcms.controller.DeleteController;
import com.md.mdcms.controller.DetailDataController;
import com.md.mdcms.controller.EditorController;
import com.md.mdcms.controller.OptionListController;
import com.md.mdcms.dialogs.AddModelDialog;
import com.md.mdcms.dialogs.ModelDialog;
import com.md.mdcms.model.CustomLevelWildcard;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Level;
import com.md.mdcms.model.ProcessFlowReport;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;

public class MdLevelView extends MdFilterListView {
	/**
	 * The view id is passed to the superclass and used for restoring state, reporting errors and
	 * disposing editors.
	 */
	public static final String ID = "com.md.mdcms.views.MdLevelView";

	private Action actionAdd;
	private Action actionCopy;
	private Action actionDelete;
	
	protected Action actionProcessFlowReport;
	
	private Action actionCustomLevelWildcards;

	public MdLevelView() {
		super(ID);

		// The constructor sets this flag, so createPartControl takes the tooltip viewer and
		// listener branch, and makeActions keeps actionFavourites.
		g_tooltip = true;
		
		// This empty Level is the template that the filter model, the add action and the option
		// lists are built from.
		g_viewObject = new Level();
	}

	public void init(IViewSite site) throws PartInitException {
		super.init(site);
	}

	public void init(IViewSite site, IMemento memento) throws PartInitException {
		// Saved state is restored before init(site) runs, so it is in place before any control is
		// created.
		restoreViewState(memento,ID);
		init(site);
	}

	public void saveState(IMemento memento) {
		saveViewState(memento);
	}

	public void createPartControl(Composite parent) {
		createStandardViewHeader(parent, 1);

		createFilterPart(new FilterModel(g_viewObject));
		
		if (g_tooltip) {
			createStandardTableViewerTooltip(1, false, false);
			ColumnViewerToolTipSupport.enableFor(g_tableViewer);
			
			hookListenersTooltip();
		}
		else {
			createStandardTableViewer(1, true);
			
			hookListeners();
		}
		
		// makeActions must run before fillActions and contributeToActionBars, because both read
		// the action fields, and run in the other order they would pick up null.
		makeActions();
		fillActions();
		hookContextMenu();
		contributeToActionBars();

		setTableSelectionProvider();

		fetchOptionLists();
	}

	@Override
	protected void fillActions() {
		super.fillActions();

		// These codes are the keys of the map that fillContextMenu hands to OptionListController
		// when it builds the popup menu.
		g_actionlist.put("REFRESH", actionRefresh);
		g_actionlist.put("ADD", actionAdd);
		g_actionlist.put("COPY", actionCopy);
		g_actionlist.put("DELETE", actionDelete);
		g_actionlist.put("PFRDET", actionProcessFlowReport);
		g_actionlist.put("LVARLST", actionCustomLevelWildcards);

		// Add, copy, delete and refresh are also bound as the view's global action handlers.
		fillGlobalActions(actionAdd, actionCopy, actionDelete,
				actionRefresh);
	}

	/**
	 * Listener for tooltip mode: if the clicked column maps to an action, that action runs,
	 * otherwise the selected record opens normally in the current tab.
	 */
	protected void hookListenersTooltip() {
		hookMouseAndKeyListenersForTableViewer();

		g_tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				IModel selectedObject = null;

				// Returns at once when leftMousePressOK reports false, so that selection change is
				// ignored.
				if (!leftMousePressOK())
					return;

				try {
					setTableViewerSelection();

					selectedObject = getSelectedObjectInView();

					boolean doNormalLeftMouseClick = false;

					Object actionObject = null;

					if (selectedObject != null) {
						// doSelectColumnNameHandling gives back the action for the clicked column,
						// or null when the column has none.
						actionObject = doSelectColumnNameHandling(selectedObject);
					}

					if (actionObject != null) {
						doNormalLeftMouseClick = false;

						((IAction) actionObject).run();
					} else {
						doNormalLeftMouseClick = true;
					}

					if (doNormalLeftMouseClick) {
						selectedObject.setOpenInNewTab(false);

						processNormalLeftMouseClick(selectedObject);
					}
				} catch (Exception ex) {
					showErrorForDetailSelection(selectedObject, ID, ex);
				}

				// The column name is cleared on every path that reaches this point, so the next
				// selection does not reuse a stale column.
				g_selectedColumnName = null;

				setFocus();
			}
		});
	}

	/**
	 * Listener for the plain table: any non-null selection opens in the current tab and focus
	 * comes back to the table.
	 */
	protected void hookListeners() {
		hookMouseAndKeyListenersForTableViewer();

		g_tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				IModel selectedObject = null;

				if (!leftMousePressOK())
					return;

				try {
					setTableViewerSelection();

					selectedObject = getSelectedObjectInView();

					if (selectedObject != null) {
						selectedObject.setOpenInNewTab(false);

						processNormalLeftMouseClick(selectedObject);

						setFocus();
					}
				} catch (Exception ex) {
					showErrorForDetailSelection(selectedObject, ID, ex);
				}
			}
		});
	}

	private void hookContextMenu() {
		MenuManager menuMgr = new MenuManager("#PopupMenu");
		// With remove-all-when-shown set, the menu is emptied and filled again by fillContextMenu
		// each time it opens.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				MdLevelView.this.fillContextMenu(manager);
			}
		});

		Menu menu = menuMgr.createContextMenu(g_tableViewer.getControl());
		g_tableViewer.getControl().setMenu(menu);
		// Registering the menu with the site lets other contributions add items to it.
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

	/**
	 * When getSelectedObjectsInView returns null, the option list is built without cached items
	 * and the RFP list entry is removed by id. Otherwise the items stored in g_optionlistItemsMap
	 * under the template's list function are passed in.
	 */
	private void fillContextMenu(IMenuManager manager) {
		setTableViewerSelection();

		if (getSelectedObjectsInView() == null) {
			OptionListController.getOptionListFor(g_actionlist, manager, g_viewObject,
					getSelectedObjectInView(), null, null);

			manager.remove(actionRFPList.getId());
		} else
			OptionListController.getOptionListFor(g_actionlist, manager, g_viewObject,
					getSelectedObjectInView(), null, null, g_optionlistItemsMap
							.get(g_viewObject.getLIST_FUNCTION()));
	}

	protected void fillLocalToolBar(IToolBarManager manager) {
		super.fillLocalToolBar(manager);
	}

	protected void makeActions() {
		super.makeActions();
		
		super.makeSortOrderActions();
		
		super.makeViewEditActions();
		
		// The plain table mode has no favourites action.
		if (!g_tooltip)	actionFavourites = null;
		
		actionRefresh = new Action() {
			public void run() {
				try {
					// A refresh reapplies the current filter values.
					refreshViewWithNewFilter();
				} catch (Exception e) {
					showErrorForAction(ID, actionRefresh.getId(), e);
				}
			}
		};
		actionRefresh.setText("Refresh Level View");
		actionRefresh.setToolTipText("Refresh Level View");
		actionRefresh.setImageDescriptor(MdPlugin
				.getImageDescriptor("icons/refresh.gif"));

		actionAdd = new Action() {
			public void run() {

				try {
					// preAdd builds a new model from the Level template, and if isOk is false the
					// dialog is never opened.
					IModel model = AddController.preAdd(g_viewObject, g_viewObject.getClass());

					if (!model.isOk())
						return;

					IModel newModel = model;

					AddModelDialog amd = new AddModelDialog(g_parent.getShell(), newModel,
							"Add");

					// The list is refreshed only when the dialog closes with OK and the model it
					// returns is still ok.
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

					if (selectedObject == null)
						return;

					// preCopy builds the copy from the selected row, and the dialog then edits
					// that copy.
					IModel model = CopyController.preCopy(selectedObject);

					if (!model.isOk())
						return;

					IModel newModel = model;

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

					if (selectedObject != null) {

						// Delete runs in steps: preDelete, then the user's confirmation, then
						// postDeleteNew. Only if the model is still ok after that are its open
						// editors closed with "CLOSE" and the list refreshed.
						DeleteController.preDelete(selectedObject);

						IModel model = selectedObject;

						if (model.isOk() && MessageDialog.openConfirm(g_tableViewer.getControl().getShell(), "Delete confirmation",
								"Are you sure you want to remove Level " + model.toString() + "?") ) {

							DeleteController.postDeleteNew(model);

							if (model.isOk()) {
								
								EditorController.editorRefresh(selectedObject, "CLOSE");

								refresh();
							}
						}					
					}
				} catch (Exception e) {
					showErrorForAction(ID, actionDelete.getId(), e);
				}
			}
		};
		
		actionProcessFlowReport = new Action() {
			public void run() {
				try {					
					IModel selectedObject = getSelectedObjectInView();

					if (selectedObject != null) {	
						// The report model wraps the selected level and takes the field mapping of
						// a fresh ProcessFlowReport before its detail data is fetched.
						IModel modobj = new ProcessFlowReport();
						
						modobj.setModel(selectedObject);
						
						modobj.getFieldMapping().putAll(new ProcessFlowReport().getFieldMapping());

						IModel detailObject = DetailDataController.getDetailObject(modobj);		
						
						detailObject.putField(new Field("MDOBJT","*FILE",false));
						// The detail object is given the current view and secondary id before it
						// is shown in the ModelDialog.
						detailObject.setListView(g_currentViewId,g_secondaryId);
						
						ModelDialog dialog = new ModelDialog(g_parent.getShell(), detailObject,
								"", false, false);

						dialog.open();	
						
						setFocus();
					}
				} catch (Exception e) {
					// This action reports errors under g_currentViewId, not ID.
					showErrorForAction(g_currentViewId, actionProcessFlowReport.getId(), e);
				}
			}
		};
		
		actionCustomLevelWildcards = new Action() {
			@Override
			public void run() {
				try {
					// The selection is passed on even when it is null, and prepareAndOpenTableView
					// opens the wildcard view with it.
					IModel selectedObject = getSelectedObjectInView();
					
					/* Prepare and open view passing selected object */
					prepareAndOpenTableView(CustomLevelWildcard.class, "com.md.mdcms.views.MdCustomLevelWildcardView",
							"actionCustomLevelWildcards", selectedObject);

				} catch (Exception e) {
					showErrorForAction(ID, actionCustomLevelWildcards, e);
				}
			}

		};
	}

	public void setFocus() {
		g_tableViewer.getControl().setFocus();
	}

	public void dispose() {
	// Before the superclass disposes the view, PropertiesEditor instances tied to this view id and
	// to the trigger object's session are closed.
	String[] ids = { 
			"com.md.mdcms.editor.PropertiesEditor"
			};

	dispose(ID,g_triggerObject.getSessionId(),ids);

	super.dispose();
	}
}
