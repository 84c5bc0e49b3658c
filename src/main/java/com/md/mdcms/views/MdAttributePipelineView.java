/*
 * Shows attribute pipelines in a filtered table inside an Eclipse view, and lets the user refresh,
 * add, copy, delete and open them. createPartControl first builds the header, a filter area bound
 * through FilterModel, and the table. It then hooks the click listener and context menu, creates
 * the actions, stores them under plain keys in g_actionlist and puts refresh into the view's
 * pull-down menu. FilterModel also adjusts fields through MdUtil before and after a CA step for
 * the FOBJA and FRSVR filter fields. Each change action runs a controller pre-step, then a dialog
 * or confirmation, and reloads the table only on success. dispose closes both pipeline and
 * properties editors for the session.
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
import com.md.mdcms.model.AttributePipeline;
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

public class MdAttributePipelineView extends MdFilterListView {

	/**
	 * Serves as part id, error-report id and dispose id; init repeats the same text as a literal
	 * memento key, so both must change together.
	 */
	public static final String ID = "com.md.mdcms.views.MdAttributePipelineView";

	private Action actionAdd;
	private Action actionCopy;
	private Action actionDelete;

	// ----------------------------

	public class FilterModel extends Model {

		private static final long serialVersionUID = 1L;

		/**
		 * fieldMapping pairs each view-object field with the filter field that displays it, for
		 * example MDAGP with FAGP. Fields and session id come from sourceModel, so the filter and
		 * the table share one session.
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

		/**
		 * For FOBJA the helper receives MDOBJT with *PIPE, for FRSVR it receives SVRTYP with P;
		 * any other field name changes nothing. switchBackAfterCA must be called afterwards with
		 * the same name.
		 */
		public void prepareForCA(String fieldName) {
			if (fieldName.equals("FOBJA")) {
				MdUtil.prepareForCA(this, "MDOBJT", "*PIPE");
			} else if (fieldName.equals("FRSVR")) {
				MdUtil.prepareForCA(this, "SVRTYP", "P");
			}
		}

		/**
		 * Undoes prepareForCA for the same field; FOBJA restores MDOBJT and FRSVR restores SVRTYP
		 * rather than their own names, matching the fields changed above.
		 */
		public void switchBackAfterCA(String fieldName) {
			// Any other field name is ignored, and a null name throws NullPointerException from
			// equals, as in prepareForCA.
			if (fieldName.equals("FOBJA")) {
				MdUtil.switchBackAfterCA(this, "MDOBJT");
			} else if (fieldName.equals("FRSVR")) {
				MdUtil.switchBackAfterCA(this, "SVRTYP");
			}
		}

	}

	// ---------------------------

	public MdAttributePipelineView() {
		super(ID);
		// g_viewObject is an AttributePipeline; its fields seed FilterModel and its class is what
		// AddController.preAdd receives.
		this.g_viewObject = new AttributePipeline();
	}

	public void init(IViewSite site) throws PartInitException {
		super.init(site);
	}

	@Override
	public void init(IViewSite site, IMemento memento) throws PartInitException {
		// State is restored before init(site) so it is available when the workbench later calls
		// createPartControl.
		restoreViewState(memento, "com.md.mdcms.views.MdAttributePipelineView");
		init(site);
	}

	@Override
	public void saveState(IMemento memento) {
		// Writes what restoreViewState reads back in init on the next start.
		saveViewState(memento);
	}

	public void createPartControl(Composite parent) {

		/*
		 * Create standard view part.
		 */

		int numberOfColumnsForTableViewer = 4;

		// The header and the table viewer take the same column count, 4.
		createStandardViewHeader(parent, numberOfColumnsForTableViewer);
		createFilterPart(new FilterModel(this.g_viewObject));
		createStandardTableViewer(numberOfColumnsForTableViewer, true);

		// Listeners and context menu use g_tableViewer, so they must follow the table viewer's
		// creation.
		hookListeners();
		hookContextMenu();

		// makeActions must precede fillActions and contributeToActionBars, since both read the
		// action fields and would otherwise see null.
		makeActions();
		fillActions();
		contributeToActionBars();

		setTableSelectionProvider();

	}

	// Fill all actions in a hash map.
	protected void fillActions() {
		this.g_actionlist.put("REFRESH", this.actionRefresh);
		// Plain keys here, unlike the suffixed keys of the attribute command view; this map is
		// what fillContextMenu passes to OptionListController, so renaming a key changes what that
		// lookup finds.
		this.g_actionlist.put("ADD", this.actionAdd);
		this.g_actionlist.put("COPY", this.actionCopy);
		this.g_actionlist.put("DELETE", this.actionDelete);

		fillGlobalActions(this.actionAdd, this.actionCopy, this.actionDelete,
				this.actionRefresh);
	}

	protected void hookListeners() {

		hookMouseAndKeyListenersForTableViewer();

		this.g_tableViewer
				.addSelectionChangedListener(new ISelectionChangedListener() {
					public void selectionChanged(SelectionChangedEvent event) {
						// Reacts only when leftMousePressOK agrees; a null selection is skipped
						// and openInNewTab is set false, so the click opens in the current tab.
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
								// The reported object may be null if the exception came from
								// setTableViewerSelection or getSelectedObjectInView.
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

		// Returns focus to the table once the object has been opened.
		setFocus();

	}

	private void hookContextMenu() {
		MenuManager menuMgr = new MenuManager("#PopupMenu");
		// The menu is cleared before each display and rebuilt by fillContextMenu, so it always
		// reflects the selection at that moment.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				fillContextMenu(manager);
			}
		});
		Menu menu = menuMgr.createContextMenu(this.g_tableViewer.getControl());
		this.g_tableViewer.getControl().setMenu(menu);
		// Registration lets other workbench contributions add entries, with the table viewer as
		// selection provider.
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
		// The selection is synced before getSelectedObjectInView, so options are built for the
		// current row.
		setTableViewerSelection();
		// Get the list of options at runtime to be shown in the menu for the
		// currently selected attribute pipeline.
		OptionListController.getOptionListFor(this.g_actionlist, manager,
				this.g_viewObject, getSelectedObjectInView(), null);
	}

	protected void fillLocalToolBar(IToolBarManager manager) {
		super.fillLocalToolBar(manager);
	}

	protected void makeActions() {

		super.makeActions();

		makeSortOrderActions();
		// Set to null after super.makeActions, so no favourites action exists in this view.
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
		this.actionRefresh.setText("Refresh attribute pipeline view");
		this.actionRefresh.setToolTipText("Refresh attribute pipeline view");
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
					// preAdd works on g_viewObject after the filter values were moved into it; if
					// its result is not ok, no dialog is shown.
					if (!model.isOk()) {
						return;
					}
					AddModelDialog amd = new AddModelDialog(g_parent.getShell(),
							model, "Add");
					// Reload happens only for OK with a still-valid model; Cancel or a failed
					// model leaves the table as it was.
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
					// Without a selected row, copy returns at once.
					if (selectedObject == null) {
						return;
					}

					selectedObject.fillKeys(g_viewObject); // Filter values
															// forwarded to
															// object.
					IModel newModel = CopyController.preCopy(selectedObject);
					// A model that preCopy marks as not ok stops the copy before the dialog opens.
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
					// preDelete reports through the ok flag, so a failed check ends the action
					// without asking the user.
					if (!selectedObject.isOk()) {
						return;
					}
					// Show box to allow user to confirm.
					boolean confirmed = MessageDialog.openConfirm(
							g_tableViewer.getControl().getShell(),
							"Delete confirmation",
							"Are you sure you want to remove attribute pipeline "
									+ selectedObject.toString() + "?");

					if (confirmed) {
						// The delete runs only after confirmation; on success, editors for the
						// object get CLOSE and then the table reloads.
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
					// Opens the object in the current tab through the same path as a click; errors
					// go under g_currentViewId.
					selectedObject.setOpenInNewTab(false);
					processLeftMouseClick(selectedObject);
				} catch (Exception e) {
					showErrorForDetailSelection(selectedObject,
							g_currentViewId, e);
				}
			}
		};

		// VWEDT and VWEDTNT are the only ids this view sets on its actions.
		this.actionViewEdit.setId("VWEDT");
		this.actionViewEdit.setText("View/Edit");
		this.actionViewEdit.setToolTipText("View/Edit");
		this.actionViewEdit.setImageDescriptor(MdPlugin
				.getImageDescriptor("icons/viewedit.gif"));

		this.actionViewEditNewTab = new Action() {
			public void run() {
				IModel selectedObject = getSelectedObjectInView();
				try {
					// The only difference from View/Edit is the new-tab flag.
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

		// super.dispose comes first; afterwards editors with the listed ids that belong to this
		// view's session are closed.
		super.dispose();

		// This will close all editors attached to this view when the view close
		// is triggered.
		// Close corresponding pipeline editor.
		String[] editorIds = { "com.md.mdcms.editor.MdAttributePipelineEditor",
				"com.md.mdcms.editor.PropertiesEditor" };
		// Two editor ids are passed here, the pipeline editor and the properties editor, so
		// closing the view closes both kinds for its session.
		this.dispose(ID, this.g_viewObject.getSessionId(), editorIds);
	}

}
