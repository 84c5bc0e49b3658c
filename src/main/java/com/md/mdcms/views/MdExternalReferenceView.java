/*
 * Shows external references in a filterable table and drives their add, copy, delete, ignore and
 * IFS-object request actions. createPartControl builds the header, a filter row backed by the
 * inner FilterModel and a tooltip-enabled table, then wires listeners, actions, the context menu
 * and the action bars. The actions must exist before fillActions stores them by option code in
 * g_actionlist, where the context menu's option lists look them up. A left click in the EXTNAM
 * column opens the referenced file for viewing; other clicks open the row's detail object. The
 * FETYP filter value switches content assist on the FRID filter field on or off and selects its
 * content assist function.
 */
package com.md.mdcms.views;

import com.md.mdcms.FilterHandler;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.MdStore;
import com.md.mdcms.MdUtil;
import com.md.mdcms.controller.AddController;
import com.md.mdcms.controller.CopyController;
import com.md.mdcms.controller.DeleteController;
import com.md.mdcms.controller.DetailDataController;
import com.md.mdcms.controller.EditorController;
import com.md.mdcms.controller.FileSourceController;
import com.md.mdcms.controller.ImportFromRemoteServerController;
import com.md.mdcms.controller.OptionListController;
import com.md.mdcms.dialogs.AddModelDialog;
import com.md.mdcms.model.ExternalReference;
import com.md.mdcms.model.IFSFileObject;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.ITreeObject;
import com.md.mdcms.model.Model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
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
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;

public class MdExternalReferenceView extends MdFilterListView {

	protected static Logger LOG = LogManager.getLogger(MdExternalReferenceView.class);

	public static final String ID = "com.md.mdcms.views.MdExternalReferenceView";

	/**
	 * KeyDown listeners copied from the FRID field at setup, then removed and re-added as FETYP
	 * changes so that content assist on FRID works only for *SVN and *GIT; stays null when there
	 * is no FRID field.
	 */
	private Vector<Listener> g_fridListeners = null;
	/**
	 * FRID's tooltip as found at setup; while content assist is off, only the part before its last
	 * '/' is shown.
	 */
	private String g_fridTooltipTextForCA = null;

	private Action actionAdd;
	private Action actionCopy;
	private Action actionDelete;
	private Action actionIgnore;
	private Action actionRequestIFSObjects;

	public MdExternalReferenceView() {
		super(ID);
		// Set before createPartControl builds the table so the table is created with tooltips.
		g_tooltip = true;
		// Template object whose fields and session seed the filter model and whose class is used
		// by the add action.
		g_viewObject = new ExternalReference();
	}

	public void init(IViewSite site) throws PartInitException {
		super.init(site);
	}

	public void createPartControl(Composite parent) {

		createStandardViewHeader(parent, 4);
		createFilterPart(new FilterModel(g_viewObject), 5);
		createStandardTableViewerTooltip(4, false, true);

		ColumnViewerToolTipSupport.enableFor(g_tableViewer);

		hookListenersFavourites();

		// the event handler will be attached once, after creating all UI's
		attachSpecialEventHandler();

		// Actions must be created before the context menu, the action bars and fillActions use
		// them; fillActions reads actionAdd and the others, so running it first would store nulls.
		makeActions();
		hookContextMenu();
		contributeToActionBars();
		fillActions();
		setTableSelectionProvider();
		updateTableLabel();
		fetchOptionLists();
	}

	/**
	 * Saves FRID's KeyDown listeners and tooltip, then on each FETYP change re-attaches them for
	 * *SVN and *GIT or detaches them for any other type. Any exception, such as a hidden filter
	 * field or a failed cast, is only logged at debug level, so the view still opens.
	 */
	public void attachSpecialEventHandler() {

		try {
			final Combo combo = (Combo) FilterHandler.getUiFilterFieldObject(g_uiFilterObjects, "FETYP");
			// -------- content assist handling - make inactive FRID when FETYP
			// is not git or svn
			if (combo != null) {
				Text fridText = (Text) FilterHandler.getUiFilterFieldObject(g_uiFilterObjects, "FRID");
				if (fridText != null) {
					this.g_fridTooltipTextForCA = fridText.getToolTipText();
					// Snapshot taken once; listeners detached later can only be restored from this
					// copy.
					Listener[] fridListeners = fridText.getListeners(SWT.KeyDown);
					this.g_fridListeners = new Vector<Listener>();
					for (int i = 0; i < fridListeners.length; i++) {
						this.g_fridListeners.add(fridListeners[i]);
					}
				}
				combo.addModifyListener(new ModifyListener() {
					@Override
					public void modifyText(ModifyEvent event) {
						Combo combo = (Combo) FilterHandler.getUiFilterFieldObject(g_uiFilterObjects, "FETYP");
						// Turns the selected combo index into its stored value, e.g. *SVN or *GIT.
						String ddlValue = MdStore.getDdlValue(g_sessionId, "FETYP", combo.getSelectionIndex(), true);
						Text fridText = (Text) FilterHandler.getUiFilterFieldObject(g_uiFilterObjects, "FRID");
						if (fridText != null) {
							if (ddlValue.equals("*SVN") || ddlValue.equals("*GIT")) {
								for (Listener fridListener : g_fridListeners) {
									// Removing before adding keeps a listener from being
									// registered twice when FETYP moves from one repository type
									// to the other.
									fridText.removeListener(SWT.KeyDown, fridListener);
									fridText.addListener(SWT.KeyDown, fridListener);
								}
								fridText.setToolTipText(g_fridTooltipTextForCA);
							} else {
								for (Listener fridListener : g_fridListeners) {
									fridText.removeListener(SWT.KeyDown, fridListener);
								}
								// Keeps the text before the last '/', so a tooltip 'abc/def'
								// becomes 'abc'.
								int index = g_fridTooltipTextForCA.lastIndexOf("/");
								fridText.setToolTipText(g_fridTooltipTextForCA.substring(0, index));
								// Clears FRID whenever a type other than *SVN or *GIT is chosen.
								fridText.setText("");
							}
						}
					}
				});
			}
		} catch (Exception e) {
			MdLog.logDebug(LOG, "the filter field might be hidden FETYP, FRID, that is why: " + e.getLocalizedMessage());
		}
	}

	/**
	 * Hooks listeners needed for favourites.
	 */
	protected void hookListenersFavourites() {
		hookMouseAndKeyListenersForTableViewer();
		// For each selection change accepted as a left click: an action bound to the clicked
		// column runs first; otherwise a click in EXTNAM opens the file for viewing unless VIEW is
		// disabled for the row; otherwise the detail object is opened.
		g_tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				setTableViewerSelection();
				if (leftMousePressOK()) {
					IModel selectedObject = null;
					try {
						selectedObject = getSelectedObjectInView();
						boolean doNormalLeftMouseClick = true;
						if (selectedObject != null) {
							Object actionObject = null;
							if (g_selectedColumnName != null) {
								// May return an action tied to the clicked column, which then
								// replaces the default click handling.
								actionObject = doSelectColumnNameHandling(selectedObject);
							}
							if (actionObject != null) {
								doNormalLeftMouseClick = false;
								((IAction) actionObject).run();
							} else if (g_selectedColumnName != null && g_selectedColumnName.equals("EXTNAM")
									&& !selectedObject.getDisabledActionIds().contains("VIEW")) {
								// Builds the file object from the row's PTHPFX, EXTPTH and EXTNAM
								// fields.
								IModel ifsFileObject = MdUtil.createIFSFileObject(selectedObject, null,
										"PTHPFX", "EXTPTH", "EXTNAM");
								try {
									MdLog.logDebug(LOG,
											"========================= START VIEW FILE =============================");
									MdLog.logDebug(LOG, "About to open file to view");
									sourceAction(ifsFileObject, false, false);
									MdLog.logDebug(LOG,
											"========================= END VIEW END ================================");
								} catch (Exception e) {
									showErrorForAction(MdBasicListView.class.getName(), actionView.getId(), e);
								}
								doNormalLeftMouseClick = false;
							}
							if (doNormalLeftMouseClick) {
								// Opens the detail in the current tab rather than a new one.
								selectedObject.setOpenInNewTab(false);
								processLeftMouseClick(selectedObject);
							}
						}
					} catch (Exception e) {
						showErrorForDetailSelection(selectedObject, MdExternalReferenceView.ID, e);
					}
					// reset once it was used
					g_selectedColumnName = null;
				}
			}
		});
	}

	/**
	 * Loads the row's detail object, tags it with this view's ID and secondary ID, opens it
	 * through FileSourceController and then returns focus to the table.
	 */
	protected void processLeftMouseClick(IModel selectedObject) throws InstantiationException, IllegalAccessException {
		IModel detailObject = DetailDataController.getDetailObject(selectedObject);
		detailObject.setListView(ID, g_secondaryId);
		FileSourceController.openSpecial(detailObject);
		setFocus();
	}

	protected void contributeToActionBars() {
		IActionBars bars = getViewSite().getActionBars();
		fillLocalPullDown(bars.getMenuManager());
		fillLocalToolBar(bars.getToolBarManager());
	}

	/**
	 * The pull-down menu holds only the refresh action.
	 */
	private void fillLocalPullDown(IMenuManager manager) {
		manager.add(actionRefresh);
	}

	@Override
	protected void fillLocalToolBar(IToolBarManager manager) {
		super.fillLocalToolBar(manager);
	}

	/**
	 * Creates actions available in toolbar and context menu.
	 */
	protected void makeActions() {
		// create basic actions
		super.makeActions();

		// create special actions
		makeFavouritesAction();
		makeSortOrderActions();

		// Replaces the inherited refresh action with one that calls refreshViewWithNewFilter.
		actionRefresh = new Action() {
			public void run() {
				try {
					refreshViewWithNewFilter();
				} catch (Exception e) {
					showErrorForAction(g_currentViewId, actionRefresh.getId(), e);
				}
			}
		};
		actionRefresh.setText("Refresh External Reference View");
		actionRefresh.setToolTipText("Refresh External Reference View");
		actionRefresh.setImageDescriptor(MdPlugin.getImageDescriptor("icons/refresh.gif"));

		// Wraps each selected row in an IFSFileObject describing one non-directory file, with the
		// path from EXTPTH, the name from EXTNAM and a count of 1, then sends the whole list as an
		// IFSOBJ request using the first row's session.
		actionRequestIFSObjects = new Action() {
			public void run() {
				try {
					List<IModel> selectedObjects = getSelectedObjectsInView();
					List<Object> selectedIFSObjects = new ArrayList<Object>();
					if (selectedObjects != null && !selectedObjects.isEmpty()) {
						for (IModel selectedObject : selectedObjects) {
							ITreeObject workObject = new IFSFileObject();
							workObject.setModel(selectedObject);
							workObject.setFieldValue("MDPATH", selectedObject.getFieldValue("EXTPTH"));
							workObject.setFieldValue("MDOBJN", selectedObject.getFieldValue("EXTNAM"));
							workObject.setFieldValue("MDDIRF", "false");
							workObject.setFieldValue("OBJCNT", "1");
							selectedIFSObjects.add(workObject);
						}
					}
					(new ImportFromRemoteServerController()).controlObjectRequests("IFSOBJ", selectedIFSObjects, selectedObjects.get(0).getSessionId(), false);
				} catch (Exception e) {
					showErrorForAction(g_currentViewId, actionRequestObjects.getId(), e);
				}
			}
		};

		actionAdd = new Action() {
			public void run() {
				try {
					// transformKeys(true) runs on the template before preAdd builds the new model;
					// if that model is not ok, the add stops before any dialog opens.
					g_viewObject.transformKeys(true);
					IModel model = AddController.preAdd(g_viewObject, g_viewObject.getClass());
					if (!model.isOk()) {
						return;
					}
					AddModelDialog amd = new AddModelDialog(g_parent.getShell(), model, "Add");
					if (amd.open() == Dialog.OK) {
						model = amd.getModel();
						// Refreshes only when the dialog's model reports ok; Cancel or a failed
						// save leaves the list as it is.
						if (model.isOk()) {
							refresh();
						}

					}
				} catch (Exception e) {
					showErrorForAction(MdExternalReferenceView.ID, actionAdd.getId(), e);
				}
			}
		};
		actionCopy = new Action() {
			public void run() {
				try {
					IModel selectedObject = getSelectedObjectInView();
					if (selectedObject == null) {
						return;
					}
					// preCopy derives the new model from the single selected row, even when
					// several rows are selected.
					IModel model = CopyController.preCopy(selectedObject);
					if (!model.isOk()) {
						return;
					}
					AddModelDialog amd = new AddModelDialog(g_parent.getShell(), model, "Copy");
					if (amd.open() == Dialog.OK) {
						model = amd.getModel();
						if (model.isOk()) {
							refresh();
						}
					}
				} catch (Exception e) {
					showErrorForAction(MdExternalReferenceView.ID, actionCopy.getId(), e);
				}
			}
		};
		actionDelete = new Action() {
			public void run() {
				try {
					List<Object> selectedObjects = getSelectedObjectsAsObjectsInView();
					if (selectedObjects == null || selectedObjects.isEmpty()) {
						return;
					}
					// One confirmation covers the whole selection; for 3 rows it asks to remove
					// 'these 3 external references'. Entries that are not IModel are skipped.
					if (MessageDialog.openConfirm(g_tableViewer.getControl().getShell(), "Delete confirmation",
							"Are you sure you want to remove these " + selectedObjects.size() + " " + "external references?")) {
						for (Object object : selectedObjects) {
							if (object instanceof IModel) {
								IModel selectedObject = (IModel) object;
								DeleteController.preDelete(selectedObject);
								DeleteController.postDeleteNew(selectedObject);
								// Only a successful delete closes the editors showing that object.
								if (selectedObject.isOk()) {
									EditorController.editorRefresh(selectedObject, "CLOSE");
								}
							}
						}
						// The list is refreshed once after the loop, not once per row.
						refresh();
					}
				} catch (Exception e) {
					showErrorForAction(MdExternalReferenceView.ID, actionDelete.getId(), e);
				}
			}
		};
		actionIgnore = new Action() {
			public void run() {
				try {
					List<Object> selectedObjects = getSelectedObjectsAsObjectsInView();
					if (selectedObjects == null || selectedObjects.isEmpty()) {
						return;
					}
					if (MessageDialog.openConfirm(g_tableViewer.getControl().getShell(), "Ignore confirmation",
							"Are you sure you want to ignore these " + selectedObjects.size() + " " + "external references?")) {
						for (Object object : selectedObjects) {
							if (object instanceof IModel) {
								IModel selectedObject = (IModel) object;
								// Each row is processed with the IGNORE option through its own
								// detail function.
								String detailFunction = selectedObject.getDETAIL_FUNCTION();
								DetailDataController.process(selectedObject, "IGNORE", detailFunction, null);
							}
						}
						refresh();
					}
				} catch (Exception e) {
					showErrorForAction(MdExternalReferenceView.ID, actionIgnore.getId(), e);
				}
			}
		};
	}

	/**
	 * Fills the action map.
	 */
	protected void fillActions() {
		// for simple actions
		super.fillActions();

		// for - special actions
		g_actionlist.put("ADD", actionAdd);
		// Keys are option codes that the context menu's option lists use to find these actions.
		g_actionlist.put("COPY", actionCopy);
		g_actionlist.put("DELETE", actionDelete);
		g_actionlist.put("IGNORE", actionIgnore);
		// REQIFS is reachable through the option lists only; it is not passed to
		// fillGlobalActions.
		g_actionlist.put("REQIFS", actionRequestIFSObjects);

		// fill global action handlers which are global to the view ID
		fillGlobalActions(actionAdd, actionCopy, actionDelete, actionRefresh);
	}

	private void hookContextMenu() {
		MenuManager menuMgr = new MenuManager("#PopupMenu");
		// Empties the menu each time it opens, so menuAboutToShow rebuilds it from the current
		// selection.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				fillContextMenu(manager);
				setFocus();
			}
		});
		Menu menu = menuMgr.createContextMenu(g_tableViewer.getControl());
		g_tableViewer.getControl().setMenu(menu);
		// Registering the menu lets other Eclipse contributions add items to this table's context
		// menu.
		getSite().registerContextMenu(menuMgr, g_tableViewer);
	}

	private void fillContextMenu(IMenuManager manager) {
		// Syncs the stored selection before it is read below.
		setTableViewerSelection();
		g_viewToPass = this;
		IModel selectedObject = getSelectedObjectInView();
		if (selectedObject != null) {
			IModel objectToProcess = selectedObject;
			// With a row selected, the options come from g_optionlistItemsMap under that row's
			// list function; with no selection, only the view-level options are listed.
			OptionListController.getOptionListForNew(g_actionlist, manager, g_viewObject, objectToProcess, null, null, g_optionlistItemsMap.get(objectToProcess.getLIST_FUNCTION()));
		} else {
			OptionListController.getOptionListFor(g_actionlist, manager, g_viewObject, null, null);
		}
	}

	/**
	 * Sets the focus to MD table viewer.
	 * 
	 * @see org.eclipse.ui.part.WorkbenchPart#setFocus()
	 */
	public void setFocus() {
		g_tableViewer.getControl().setFocus();
	}

	/**
	 * Disposes this view.
	 * 
	 * @see org.eclipse.ui.part.WorkbenchPart#dispose()
	 */
	public void dispose() {
		// Passes the properties editor ID, this view's ID and the trigger object's session to the
		// inherited dispose before super.dispose runs.
		String[] ids = { "com.md.mdcms.editor.PropertiesEditor" };
		dispose(ID, g_triggerObject.getSessionId(), ids);
		super.dispose();
	}

	/**
	 * Model behind the filter row; fieldMapping links model fields to filter fields, e.g. MDOBJN
	 * to FOBJN, and its content assist hooks read the FETYP filter value.
	 */
	private class FilterModel extends Model {

		private static final long serialVersionUID = 1L;

		/**
		 * Filter fields that get no content assist; getContentAssistFunction returns null for
		 * them.
		 */
		private List<String> FILTER_FIELDS_OTHER = Arrays.asList("FAGP", "FLVL", "FOBJN", "FOBJT");

		public FilterModel(IModel sourceModel) {
			fieldMapping = new HashMap<String, List<String>>();
			fieldMapping.put("MDAGP", Arrays.asList("FAGP"));
			fieldMapping.put("MDLVL", Arrays.asList("FLVL"));
			fieldMapping.put("MDOBJT", Arrays.asList("FOBJT"));
			fieldMapping.put("USRATR", Arrays.asList("FOBJA"));
			fieldMapping.put("MDOBJN", Arrays.asList("FOBJN"));
			// Takes its fields and session from the view's template object, so the filter row has
			// the same fields.
			setFields(sourceModel.getFields());
			setSessionId(sourceModel.getSessionId());
		}

		@Override
		public String getContentAssistFunction(IModel model, String fieldName) {
			if (fieldName.equals("FRID")) {
				String fetypValue = FilterHandler.getFilterFieldValue(g_uiFilterObjects, "FETYP");
				if (fetypValue != null && fetypValue.equals("*SVN")) {
					return "C.SVN.LST";
				} else if (fetypValue != null && fetypValue.equals("*GIT")) {
					return "C.GIT.LST";
				}
			} else if (FILTER_FIELDS_OTHER.contains(fieldName)) {
				return null;
			}
			return "";
		}

		/**
		 * Before content assist runs, copies the field's value into the key it uses: FOBJL goes
		 * into LIBNAM and FOBJA into USRATR, while FOBJT sets XREF to true. switchBackAfterCA
		 * undoes these, so the two calls belong together.
		 */
		public void prepareForCA(String fieldName) {
			if (fieldName.equals("FOBJL")) {
				putField("LIBNAM", getFieldValue(fieldName));
			}
			if (fieldName.equals("FOBJT")) {
				putField("XREF", "true");
			}
			if (fieldName.equals("FOBJA")) {
				putField("USRATR", getFieldValue(fieldName));
			}
		}

		/**
		 * Undoes prepareForCA for the same field name.
		 */
		public void switchBackAfterCA(String fieldName) {
			if (fieldName.equals("FOBJL")) {
				removeField("LIBNAM");
			}
			if (fieldName.equals("FOBJT")) {
				removeField("XREF");
			}
			if (fieldName.equals("FOBJA")) {
				removeFields("USRATR");
			}
		}
	}
}
