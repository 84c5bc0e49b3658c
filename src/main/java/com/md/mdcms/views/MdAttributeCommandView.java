/*
 * Shows attribute commands in a filtered table inside an Eclipse view, and lets the user refresh,
 * add, copy, delete and open them. createPartControl first builds the header, the filter area and
 * the table. It then wires the selection listener and context menu, creates the actions, registers
 * them in g_actionlist and contributes them to the view's menu and toolbar. The filter area is
 * bound through FilterModel, which maps fields of g_viewObject to filter field names. Add, copy
 * and delete each run a controller pre-step, then a dialog or confirmation, and reload the table
 * only on success. dispose closes properties editors opened for the same session.
 */
package com.md.mdcms.views;

import com.md.mdcms.MdPlugin;
import com.md.mdcms.controller.AddController;
import com.md.mdcms.controller.CopyController;
import com.md.mdcms.controller.DeleteController;
import com.md.mdcms.controller.EditorController;
import com.md.mdcms.controller.OptionListController;
import com.md.mdcms.dialogs.AddModelDialog;
import com.md.mdcms.model.AttributeCommand;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Model;

import java.util.Arrays;
import java.util.HashMap;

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

public class MdAttributeCommandView extends MdFilterListView {

	/**
	 * Used as the part id passed to super, in error reports and when closing editors in dispose;
	 * init passes the same text as a literal memento key, so both must change together.
	 */
	public static final String ID = "com.md.mdcms.views.MdAttributeCommandView";

	private Action actionAdd;
	private Action actionCopy;
	private Action actionDelete;

	// ----------------------------

	public class FilterModel extends Model {

		private static final long serialVersionUID = 1L;

		/**
		 * Each key of fieldMapping is a field name of the view object and its list holds the
		 * filter field that shows it, so MDOBJA appears in the filter as FOBJA. Fields and session
		 * id come from sourceModel, so the filter works on the same session as the table.
		 */
		public FilterModel(IModel sourceModel) {
			fieldMapping = new HashMap<>();
			fieldMapping.put("MDAGP", Arrays.asList(new String[] { "FAGP" }));
			fieldMapping.put("MDLVL", Arrays.asList(new String[] { "FLVL" }));
			fieldMapping.put("MDOBJA",
					Arrays.asList(new String[] { "FOBJA" }));

			setFields(sourceModel.getFields());
			setSessionId(sourceModel.getSessionId());

		}

	}

	// ---------------------------

	public MdAttributeCommandView() {
		// g_viewObject is the AttributeCommand whose fields feed the filter and whose class
		// AddController.preAdd receives.
		super(ID);
		this.g_viewObject = new AttributeCommand();
	}

	public void init(IViewSite site) throws PartInitException {
		super.init(site);
	}

	@Override
	public void init(IViewSite site, IMemento memento) throws PartInitException {
		// Restores the saved view state before the site is initialised, so it is in place before
		// the workbench later calls createPartControl.
		restoreViewState(memento, "com.md.mdcms.views.MdAttributeCommandView");
		init(site);
	}

	@Override
	public void saveState(IMemento memento) {
		// Counterpart of restoreViewState in init; whatever is written here is what init receives
		// back on the next start.
		saveViewState(memento);
	}

	public void createPartControl(Composite parent) {

		/*
		 * Create standard view part.
		 */

		int numberOfColumnsForTableViewer = 4;

		// Header and table receive the same column count, 4, so changing the number here changes
		// both.
		createStandardViewHeader(parent, numberOfColumnsForTableViewer);
		createFilterPart(new FilterModel(this.g_viewObject));
		createStandardTableViewer(numberOfColumnsForTableViewer, true);

		// The listeners and the context menu dereference g_tableViewer, so they run only after the
		// table viewer has been created above.
		hookListeners();
		hookContextMenu();

		// makeActions must run before fillActions and contributeToActionBars, which read the
		// action fields; in the other order they would store or add null.
		makeActions();
		fillActions();
		contributeToActionBars();

		setTableSelectionProvider();

	}

	// Fill all actions in a hash map.
	protected void fillActions() {
		// This map is what fillContextMenu hands to OptionListController.getOptionListFor, so
		// renaming a key changes which action that lookup gets for the row.
		this.g_actionlist.put("REFRESH", this.actionRefresh);
		this.g_actionlist.put("ADDAttributeCommand", this.actionAdd);
		this.g_actionlist.put("COPYAttributeCommand", this.actionCopy);
		this.g_actionlist.put("DELETEAttributeCommand", this.actionDelete);

		fillGlobalActions(this.actionAdd, this.actionCopy, this.actionDelete,
				this.actionRefresh);
	}

	protected void hookListeners() {

		hookMouseAndKeyListenersForTableViewer();

		this.g_tableViewer
				.addSelectionChangedListener(new ISelectionChangedListener() {
					public void selectionChanged(SelectionChangedEvent event) {
						// Acts only when leftMousePressOK allows it; an empty selection yields
						// null and is skipped, and openInNewTab is forced false so a single click
						// opens in the current tab.
						if (leftMousePressOK()) {
							IModel selectedObject = null;
							try {
								setTableViewerSelection();
								selectedObject = getSelectedObjectInView();
								if (selectedObject != null) {
									selectedObject
											.setOpenInNewTab(false);
									processLeftMouseClick(selectedObject);
								}
							} catch (Exception exc) {
								// selectedObject can still be null here when the failure happened
								// before or inside getSelectedObjectInView.
								showErrorForDetailSelection(selectedObject,
										ID, exc);
							}
						}
					}
				});
	}

	/*
	 * Open the selected object and give the focus back to the table.
	 */
	protected void processLeftMouseClick(IModel selectedObject)
			throws InstantiationException, IllegalAccessException {

		processNormalLeftMouseClick(selectedObject);

		// Hands focus back to the table after opening, so keyboard navigation in the list
		// continues.
		setFocus();

	}

	private void hookContextMenu() {
		MenuManager menuMgr = new MenuManager("#PopupMenu");
		// With remove-all-when-shown the menu is emptied before each display and refilled by
		// fillContextMenu, so its entries follow the selection at the moment it opens.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				fillContextMenu(manager);
			}
		});
		Menu menu = menuMgr.createContextMenu(this.g_tableViewer.getControl());
		this.g_tableViewer.getControl().setMenu(menu);
		// Registering with the site lets other workbench contributions add items to this menu,
		// with the table viewer as selection provider.
		getSite().registerContextMenu(menuMgr, this.g_tableViewer);
	}

	private void contributeToActionBars() {
		IActionBars bars = getViewSite().getActionBars();
		fillLocalPullDown(bars.getMenuManager());
		fillLocalToolBar(bars.getToolBarManager());
	}

	private void fillLocalPullDown(IMenuManager manager) {
		manager.add(this.actionRefresh);
	}

	/*
	 * Add menu specific to the selected object.
	 */
	private void fillContextMenu(IMenuManager manager) {
		// Syncs the stored selection first so getSelectedObjectInView returns the current row
		// rather than an earlier one.
		setTableViewerSelection();
		// Get the list of options at runtime to be shown in the menu for the
		// currently selected attribute command.
		OptionListController.getOptionListFor(this.g_actionlist, manager,
				this.g_viewObject, getSelectedObjectInView(), null);
	}

	protected void fillLocalToolBar(IToolBarManager manager) {
		super.fillLocalToolBar(manager);
	}

	protected void makeActions() {

		super.makeActions();

		makeSortOrderActions();
		// Cleared after super.makeActions so this view offers no favourites action.
		this.actionFavourites = null; // None being set up here.
		makeViewEditActions();

		this.actionRefresh = new Action() {
			public void run() {
				try {
					refreshViewWithNewFilter();
				} catch (Exception e) {
					showErrorForAction(ID, actionRefresh.getId(), e);
				}
			}
		};
		this.actionRefresh.setText("Refresh attribute command view");
		this.actionRefresh.setToolTipText("Refresh attribute command view");
		this.actionRefresh.setImageDescriptor(MdPlugin.getImageDescriptor(
				"icons/refresh.gif"));

		this.actionAdd = new Action() {
			public void run() {

				try {
					refreshMoveUIValueToObject(false); // Move the values
														// entered in the UI
														// to the view object.
					IModel model = AddController.preAdd(g_viewObject,
							g_viewObject.getClass());
					// preAdd returns the model to add based on g_viewObject, after the filter
					// values were moved into it; a model that is not ok ends the action before any
					// dialog opens.
					if (!model.isOk()) {
						return;
					}
					AddModelDialog amd = new AddModelDialog(g_parent.getShell(),
							model, "Add");
					// The table is reloaded only when the user presses OK and the model returned
					// by the dialog is still ok; Cancel leaves it unchanged.
					if (amd.open() == Window.OK) {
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

		this.actionCopy = new Action() {
			public void run() {
				try {
					IModel selectedObject = getSelectedObjectInView();
					// Copy needs a selected row; with none, the action silently does nothing.
					if (selectedObject == null) {
						return;
					}

					selectedObject.fillKeys(g_viewObject); // Filter values
															// forwarded to
															// object.
					IModel newModel = CopyController.preCopy(selectedObject);
					// As with add, a model that preCopy marks as not ok stops the action before
					// the dialog.
					if (!newModel.isOk()) {
						return;
					}
					AddModelDialog amd = new AddModelDialog(g_parent.getShell(),
							newModel, "Copy");
					if (amd.open() == Window.OK) {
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

		this.actionDelete = new Action() {
			public void run() {
				try {

					IModel selectedObject = getSelectedObjectInView();
					selectedObject.fillKeys(g_viewObject); // Filter values
															// forwarded to
															// object.
					DeleteController.preDelete(selectedObject);
					// preDelete reports its outcome through the object's ok flag, so the
					// confirmation box appears only when that check passes.
					if (!selectedObject.isOk()) {
						return;
					}
					// Show box to allow user to confirm.
					boolean confirmed = MessageDialog.openConfirm(
							g_tableViewer.getControl().getShell(),
							"Delete confirmation",
							"Are you sure you want to remove attribute command "
									+ selectedObject.toString() + "?");

					if (confirmed) {
						// The delete is carried out only after confirmation; on success any editor
						// for the object is sent CLOSE before the table reloads.
						DeleteController.postDeleteNew(selectedObject);
						if (selectedObject.isOk()) {
							EditorController.editorRefresh(selectedObject,
									"CLOSE");
							refresh();
						}
					}
				} catch (Exception e) {
					showErrorForAction(ID, actionDelete.getId(), e);
				}
			}
		};

	}

	protected void makeViewEditActions() {

		this.actionViewEdit = new Action() {
			public void run() {
				IModel selectedObject = getSelectedObjectInView();
				try {
					// Same path as a table click but with an explicit current-tab flag; errors are
					// reported under g_currentViewId rather than ID.
					selectedObject.setOpenInNewTab(false);
					processLeftMouseClick(selectedObject);
				} catch (Exception e) {
					showErrorForDetailSelection(selectedObject,
							g_currentViewId, e);
				}
			}
		};

		// The two view/edit actions get the fixed ids VWEDT and VWEDTNT, while add, copy and
		// delete get no id in this view.
		this.actionViewEdit.setId("VWEDT");
		this.actionViewEdit.setText("View/Edit");
		this.actionViewEdit.setToolTipText("View/Edit");
		this.actionViewEdit.setImageDescriptor(MdPlugin
				.getImageDescriptor("icons/viewedit.gif"));

		this.actionViewEditNewTab = new Action() {
			public void run() {
				IModel selectedObject = getSelectedObjectInView();
				try {
					// Differs from View/Edit only in asking for a new tab.
					selectedObject.setOpenInNewTab(true);
					processLeftMouseClick(selectedObject);
				} catch (Exception e) {
					showErrorForDetailSelection(selectedObject,
							g_currentViewId, e);
				}
			}
		};
		this.actionViewEditNewTab.setId("VWEDTNT");
		this.actionViewEditNewTab.setText("View/Edit in new tab");
		this.actionViewEditNewTab.setToolTipText("View/Edit in new tab");
		this.actionViewEditNewTab.setImageDescriptor(MdPlugin
				.getImageDescriptor("icons/vieweditnt.gif"));

	}

	public void setFocus() {
		g_tableViewer.getControl().setFocus();
	}

	@Override
	public void dispose() {

		// super.dispose runs first; then editors with the listed id that belong to this view's
		// session are closed through dispose(ID, sessionId, editorIds).
		super.dispose();

		// This will close all editors attached to this view when the view close
		// is triggered.
		String[] editorIds = { "com.md.mdcms.editor.PropertiesEditor" };
		this.dispose(ID, this.g_viewObject.getSessionId(), editorIds);
	}

}
