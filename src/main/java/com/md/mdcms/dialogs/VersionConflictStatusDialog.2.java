/*
 * Shows a grid dialog listing the version conflict rows of the view object and lets the user
 * confirm, continue, refresh or close. When the action is "CONF", the user can tick rows in a
 * select column and send them to VersionConflictStatusController. createDialogArea builds a
 * scrolled area with fields and a table, then hooks listeners and the context menu and seeds the
 * option enable map. Each time the menu opens, the map is reset and an option is turned on when
 * any selected row has that field set. Options still at false are disabled. After a confirm, the
 * returned SCREEN rows are merged back into the list models by ROWNR, sometimes launching C.OBJ.M
 * or C.OBJ.MO sub-functions first.
 */
package com.md.mdcms.dialogs;

import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.MdUtil;
import com.md.mdcms.controller.ListDataController;
import com.md.mdcms.controller.ObjectController;
import com.md.mdcms.controller.OptionListController;
import com.md.mdcms.controller.VersionConflictStatusController;
import com.md.mdcms.dialogs.provider.MdVersionConflictStatusEditingSupport2;
import com.md.mdcms.dialogs.provider.MdVersionConflictStatusViewLabelProvider;
import com.md.mdcms.editors.MdRFPEditorOld;
import com.md.mdcms.model.Container;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Item;
import com.md.mdcms.model.MdMessage;
import com.md.mdcms.model.MdObject_M;
import com.md.mdcms.model.MdObject_MO;
import com.md.mdcms.model.Operation;
import com.md.mdcms.model.Row;
import com.md.mdcms.model.VersionConflictStatus;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableColumn;

public class VersionConflictStatusDialog extends MdGridDialog {

	public static Logger LOG = LogManager.getLogger(VersionConflictStatusDialog.class);
	
	/**
	 * Ids of the buttons removed before the bar is rebuilt: 0 is IDialogConstants.OK_ID (Confirm),
	 * 10 Continue, 12 Close and 8 Refresh, matching the ids used in createButtonsForButtonBar.
	 */
	private List<Integer> buttonsToDispose = Arrays.asList(0, 10, 12, 8);
	/**
	 * Keyed by option item id; only items of type "option" get an entry. The value is true when at
	 * least one selected row has that field set, which keeps the menu entry enabled.
	 */
	private Map<String, Boolean> g_optionEnableMap;
	/**
	 * Loaded once in initializeOptionEnableMap and reused for every menu build; entries that are
	 * not of type "option" become separators.
	 */
	private List<Item> g_optionItems;
	/**
	 * Set to each option item's action while the menu is built, and read by other classes through
	 * access$1.
	 */
	private String g_actionItem;
	/**
	 * Stays null unless doRefresh gets the control C.CNF.SBM; callers read it through
	 * getFunctionToReturn.
	 */
	private String g_functionToReturn;
	
	/**
	 * In "CONF" mode the first column holds the select checkbox (see createTableColumns), so
	 * sorting by that first column is switched off. Both select field lists come from static lists
	 * on VersionConflictStatus.
	 */
	public VersionConflictStatusDialog(Shell parentShell, IModel listObject, boolean modal) {
		super(parentShell, listObject, modal);
		
		if (g_viewObject.getAction().equals("CONF")) {
			g_doNotSortWithFirstColumn = true;
		} else {
			g_doNotSortWithFirstColumn = false;
		}
		
		g_allSelectFieldList = VersionConflictStatus.allSelectFieldList;
		g_selectFieldList = VersionConflictStatus.selectFieldList;
	}

	@Override
	protected Point getInitialSize() {
		Point defaultSize = getShell().computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
		return new Point(1100, defaultSize.y);
	}
	
	@Override
	protected void initializeBounds() {
		super.initializeBounds();
		// The scrolled composite is null until createDialogArea runs. Setting the minimum size
		// lets scroll bars appear when the shell is smaller than its content.
		if (g_scrolledComposite != null) {
			g_scrolledComposite.setMinSize(g_compositeInScrolledComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		}
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		g_parent = parent;
		parent.getShell().setText("Version Conflict Status");
		
		Composite container = (Composite) super.createDialogArea(parent);
		
		// The label, fields and table all sit in one scrolled composite so they scroll together;
		// the expand flags stretch the content when the shell is larger.
		g_scrolledComposite = new ScrolledComposite(container, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		g_scrolledComposite.setExpandHorizontal(true);
		g_scrolledComposite.setExpandVertical(true);			
		GridData gd = new GridData(GridData.FILL, GridData.FILL, true, true);
		g_scrolledComposite.setLayoutData(gd);
		
		g_compositeInScrolledComposite = new Composite(g_scrolledComposite, SWT.NONE);
		g_scrolledComposite.setContent(g_compositeInScrolledComposite);
		// The label, fields and table viewer are each created to span these four columns.
		GridLayout layout = new GridLayout(4, false);
		layout.marginRight = 2;
		layout.marginLeft = 2;
		g_compositeInScrolledComposite.setLayout(layout);
		
		// table label	
		createStandardTableLabel(g_compositeInScrolledComposite, 4);
		g_tableLabel.setText("Version Conflict Status for: " + g_viewObject.toString());
		
		// text fields
		g_uiObjects = new HashMap<String, Object>();
		// g_uiObjects must exist before the fields are created, because fillViewObjectFields later
		// reads its Button entries.
		createDialogFieldsBrandNew(g_compositeInScrolledComposite, 4, true);
		
		// The label provider must be set before createStandardTableViewer, which builds the viewer
		// that uses it.
		g_tableLabelProvider = new MdVersionConflictStatusViewLabelProvider(
				g_triggerObject.getSessionId(), g_viewObject.getAction());
		createStandardTableViewer(g_compositeInScrolledComposite, 4, true);
		
		// The listeners and menu attach to g_tableViewer, so they must come after the viewer is
		// created.
		hookListeners();
		hookContextMenu();
		
		// look at list elements and set optionEnabled map
		initializeOptionEnableMap();
		
		return container;
	}
	
	private void hookContextMenu() {
		MenuManager menuMgr = new MenuManager("#PopupMenu");
		// Remove-all-when-shown empties the menu each time it opens, so the registered listener
		// fills it again against the current selection.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new VersionConflictStatusDialogClosure(this));
		Menu menu = menuMgr.createContextMenu(g_tableViewer.getControl());
		g_tableViewer.getControl().setMenu(menu);
	}

	/**
	 * Builds one action per option item for the current selection. The selection is set first so a
	 * right click acts on the row under the mouse, and the enable map is recomputed before any
	 * action is added.
	 */
	private void fillContextMenu(IMenuManager manager) {
		// in case of right mouse clicks first set tableviewer selection
		setTableViewerSelection();
		
		// look at selected elements and set optionEnabled map
		populateOptionEnableMap();
		
		if (g_optionItems != null) {
			for (Item optionItem : g_optionItems) {
				if (optionItem.getType().equals("option")) {
					this.g_actionItem = optionItem.getAction();
					Action action = new VersionConflictStatusDialogClosure2(this);
					// The option id becomes the action id, which disableAction uses to find the
					// action again in the manager.
					action.setId(optionItem.getId());
					action.setText(optionItem.getValue());
					action.setToolTipText(optionItem.getValue());
					action.setImageDescriptor(MdPlugin.getImageDescriptor("icons/" + optionItem.getIcon()));
					manager.add(action);
					
					// disable this action if not appropriate for current selection
					if (g_optionEnableMap.get(optionItem.getId()) != null) {
						if (!g_optionEnableMap.get(optionItem.getId())) {
							disableAction(manager, action.getId());
						}
					}
				} else {
					manager.add(new Separator());
				}
			}	
		} else {
			return;
		}
	}	
	
	/**
	 * Builds the same menu as fillContextMenu, but its actions are
	 * VersionConflictStatusDialogClosure3 instances.
	 */
	private void fillContextMenuSave(IMenuManager manager) {
		// in case of right mouse clicks first set tableviewer selection
		setTableViewerSelection();
		
		// look at selected elements and set optionEnabled map
		populateOptionEnableMap();
		
		if (g_optionItems != null) {
			for (Item optionItem : g_optionItems) {
				if (optionItem.getType().equals("option")) {
					this.g_actionItem = optionItem.getAction();
					Action action = new VersionConflictStatusDialogClosure3(this);
					action.setId(optionItem.getId());
					action.setText(optionItem.getValue());
					action.setToolTipText(optionItem.getValue());
					action.setImageDescriptor(MdPlugin.getImageDescriptor("icons/" + optionItem.getIcon()));
					manager.add(action);
					
					// disable this action if not appropriate for current selection
					if (g_optionEnableMap.get(optionItem.getId()) != null) {
						if (!g_optionEnableMap.get(optionItem.getId())) {
							disableAction(manager, action.getId());
						}
					}
				} else {
					manager.add(new Separator());
				}
			}	
		} else {
			return;
		}
	}	
	
	@Override
	protected void disableAction(IMenuManager manager, String actionId) {
		try {
			IContributionItem	item = manager.find(actionId);
			((Action) ((ActionContributionItem) item).getAction()).setEnabled(false);
		} catch (Exception ex) {
			MdLog.logError(LOG, "actionId in manager not found: " + actionId, ex);
		}
	}	
	
	/**
	 * Copies the checkbox widgets into the view object, runs the controller with the given action
	 * code, and merges the result. If updateViewObject returns true while a function to return is
	 * set, the dialog closes as Cancel (id 1). Otherwise the fields, select fields, table and
	 * buttons are redrawn.
	 */
	private void doVersionUpdateProcess(String action) {
		try {
			// filling fields in viewObject
			fillViewObjectFields();
			Operation outOperation = VersionConflictStatusController.process(g_viewObject, action);
			if (updateViewObject(outOperation)) {
				if (g_functionToReturn != null) {
					buttonPressed(1);
				}
			} else {
				// update fields on view
				updateView();
					
				// update the select fields
				setSelectAllFieldsEditable();
				
				// update the table
				g_tableViewer.setInput(g_viewObject.getList());
				g_tableViewer.refresh(true);
					
				// determine if buttons/menuitem have to be enabled or disabled
				checkSelections();
				updateConfirmButton();
				// Only the MDDRSN and ERRMSG columns are resized, as these are the text columns
				// the process rewrites.
				MdUtil.resizeTableColumns(g_tableViewer, Arrays.asList("MDDRSN","ERRMSG"));
				layout();
			}
		} catch (Exception ex) {
			// Failures are reported through MdMessage and do not reach the SWT event loop.
			new MdMessage(g_sessionId, 30, "doVersionUpdateProcess", ex, true);
		}
	}
	
	protected void updateConfirmButton() {
		// getButton returns null when CONFIRM was not allowed and no button was made. The button
		// is hidden, not disabled, when oneSelectIsVisible is false.
		Button confirmBtn = getButton(IDialogConstants.OK_ID);
		if (confirmBtn != null) {
			confirmBtn.setVisible(oneSelectIsVisible());
		}
	}
	
	/**
	 * Computes an OR across the selection: a key turns true when any selected IModel has that
	 * field set. Example: two selected rows with field X false and true turn X true. An empty
	 * selection leaves every option disabled, and selected objects that are not IModel are
	 * ignored.
	 */
	private void populateOptionEnableMap() {
		// clear first
		clearOptionEnableMap();
		
		// fill the map
		List<Object> selectedObjects = g_selectedObjectsInView;
		for (Object object : selectedObjects) {
			if (object instanceof IModel) {
				IModel model = (IModel) object;
				for (String key : g_optionEnableMap.keySet()) {
					// Keys that are already true are skipped. Calling put on an existing key
					// changes no map structure, so writing during keySet iteration is allowed.
					if (g_optionEnableMap.get(key) == false) {
						if (model.isFieldValue(key)) {
							g_optionEnableMap.put(key, true);
						}
					}
				}
			}
		}
	}	
	
	private void clearOptionEnableMap() {
		// Resets every value to false but keeps all keys; this relies on initializeOptionEnableMap
		// having run first.
		for (Iterator<String> iterator = g_optionEnableMap.keySet().iterator(); iterator.hasNext();) {
			String key = iterator.next();
			g_optionEnableMap.put(key, false);
		}
	}
	
	private void initializeOptionEnableMap() {
		g_optionEnableMap = new HashMap<String, Boolean>();
		// The option list is fetched once, when the dialog area is built.
		g_optionItems = OptionListController.getOptionListFor(g_viewObject, g_viewObject);

		for (Item optionItem : g_optionItems ) {
			if (optionItem.getType().equals("option")) {
				g_optionEnableMap.put(optionItem.getId(), false);
			}
		}

	}	
	
	protected void hookListeners() {
		hookMouseAndKeyListenersForTableViewer();
		// The selection listener is added after the mouse and key listeners from the base class.
		g_tableViewer.addSelectionChangedListener(new VersionConflictStatusDialogClosure4(this));
	}
	
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		if (g_viewObject.isAllowedTo("REFRESH")) {
			createButton(parent, 8, g_viewObject.getRequestCodeLabel("REFRESH"), false);
		}
		if (g_viewObject.isAllowedTo("CONFIRM")) {
			createButton(parent, IDialogConstants.OK_ID, g_viewObject.getRequestCodeLabel("CONFIRM"), true);
		}
		if (g_viewObject.isAllowedTo("CONTINUE")) {
			createButton(parent, 10, g_viewObject.getRequestCodeLabel("CONTINUE"), false);
		} else {
			createButton(parent, 12, "Close", false);
		}
		// Button states are set right after creation, so the bar starts out matching the current
		// selection.
		checkSelections();
		layout();
	}
	
	protected void disposeButtonsForButtonBar() {
		for (Integer buttonId : buttonsToDispose) {
			Button button = getButton(buttonId);
			if (button != null) {
				button.dispose();
			}
		}
	}
	
	protected void updateButtonsForButtonBar() {
		disposeButtonsForButtonBar();
		createButtonsForButtonBar(g_parent);
	}
	
	@Override
	protected void buttonPressed(int buttonId) {
		// The dialog location is saved for every button before dispatch. Id 1 is the Cancel id,
		// and Close is routed through it.
		setDialogLocation();
		if (buttonId == 1) {
			super.buttonPressed(buttonId);
		} else if (buttonId == 12) {
			// the Close button closes the dialog like cancel
			super.buttonPressed(1);
		} else if (buttonId == IDialogConstants.OK_ID) {
			// Checkbox edits are written into the models before doConfirm reads RECSEL.
			fillModelFields();
			doConfirm();
			layout();
		} else if (buttonId == 10) {
			doContinue();
		} else if (buttonId == 8) {
			doRefresh();
		}
	}

	private void doContinue() {
		// load the list with the CONTINUE request to get the control
		IModel listObject = ListDataController.loadBasicList(g_triggerObject, null, 
				g_viewObject.getClass(), g_viewObject.getResponseOperation().getAction(), 
				"CONTINUE", g_viewObject.getThread(), null, true, null, false, null);
		String control = listObject.getControlFieldValue();
		if (!"".equals(control)) {
			try {
				MdRFPEditorOld editor = getRFPEditor();
				if (editor != null) {
					editor.redoFunction("SUBMIT", control);
					g_viewObject.setObjectStore(null);
				}
				buttonPressed(1);
			} catch (Exception ex) {
				MdLog.logError(LOG, ex);
			}
		}
	}
	
	private void doConfirm() {
		// mark the selected rows for confirmation
		List<IModel> listObjects = g_viewObject.getList();
		for (IModel iModel : listObjects) {
			if (iModel.isFieldValue("RECSEL")) {
				Field field = new Field("CONF", "true");
				field.setFocus("true");
				iModel.putField(field);
			}
		}
		doVersionUpdateProcess("CONF");
	}

	@Override
	public void createTableColumns() {
		if (this.g_tableSortListener == null) {
			this.g_tableSortListener = new TableSortListener();
		}

		int i = 0, columnIndex = 0;

		Collection<Item> headerItems = g_viewObject.getHeaders().values();
		for (Item headerItem : headerItems) {
			if ((!g_viewObject.getAction().equals("CONF") && i <= 1) || !headerItem.canVisible()
					|| headerItem.getValue().equals("")) {
			} else {
				try {
					TableViewerColumn tvc = new TableViewerColumn(g_tableViewer, SWT.NONE);
					final TableColumn currentTableColumn = tvc.getColumn();
					currentTableColumn.setText(headerItem.getValue());

					// first column holds the editable select checkbox
					if (g_viewObject.getAction().equals("CONF") && i < 1) {
						// The editing support receives the header index, which is always 0 here.
						tvc.setEditingSupport(new MdVersionConflictStatusEditingSupport2(g_tableViewer, i, this));
						currentTableColumn.setResizable(false);
						currentTableColumn.setData("fieldName", "RECSEL");
					}
					// data columns are resizable and sortable
					if ((i > 1) || (i > 0 && g_viewObject.getAction().equals("CONF"))) {
						currentTableColumn.setResizable(true);
						currentTableColumn.setData("fieldName", headerItem.getId());
						currentTableColumn.setData("fieldType", headerItem.getType());
						// All sortable columns share one sort listener; the column's fieldName and
						// fieldType data tell it what to sort on.
						currentTableColumn.addListener(SWT.Selection, this.g_tableSortListener);
					}

					columnIndex++;
				} catch (Exception ex) {
					MdLog.logError(ex);
				}
			}
			i++;
		}
		g_tableViewer.getTable().setHeaderVisible(true);
		g_tableViewer.getTable().setLinesVisible(true);
	}	
	
	protected void fillViewObjectFields() {
		// Only Button widgets are copied, as "true" or "false" under their fieldName data; other
		// widget types in the map are ignored.
		for (String key : g_uiObjects.keySet()) {
			Object widget = g_uiObjects.get(key);
			if (widget instanceof Button) {
				Button btn = (Button) widget;
				String fieldName = (String) btn.getData("fieldName");
				g_viewObject.setFieldValue(fieldName, String.valueOf(btn.getSelection()));
			}
		}
	}
	
	protected boolean updateViewObject(Operation operation) {
		// Does nothing when the operation has no SCREEN container. The error flags are reset on
		// each call, so they reflect only the latest result.
		if (operation.getContainer("SCREEN") != null) {
			Container screenContainer = operation.getContainer("SCREEN");
			
			// look at fields to see we need to continue or show something
			String function = "C.VERS.UPD";
			g_viewObject.addUpdateFields(screenContainer.getFieldMap(function));
			
			// set error to initial
			g_hasGlobalError = false;
			g_hasRowErrors = false;
			
			// handle fields on view object
			if (!screenContainer.isFieldValue("GLOBALERR")) {
				List<Row> rows = screenContainer.getRows();
				List<IModel> models = g_viewObject.getList();

				for (Row row : rows) {
					
                    // ROWNR is used directly as the list index, so a row with ROWNR 3 updates the
                    // fourth model.
                    IModel mo = models.get(Integer.parseInt(row.getItemValue("ROWNR")));				
					String nxtfunValue = row.getItemValue("NXTFUN");
					// With no next function, the update fields and ERRMSG are copied across.
					// REQBND clears and hides the checkbox; otherwise it is ticked and shown.
					if (nxtfunValue.equals("")) { 
						
						for (String updateFieldName : VersionConflictStatus.UPDATE_FIELD_NAMES) {
							mo.setFieldValue(updateFieldName, row.getItemValue(updateFieldName));
						}
						
						mo.setFieldValue("ERRMSG", row.getItemValue("ERRMSG"));
					
						if (row.isItemValue("REQBND")) {
							mo.setFieldValue("RECSEL", "false");
							mo.getFieldsField("RECSEL").setVisible("false");							
						} else {
							mo.setFieldValue("RECSEL", "true");
							mo.getFieldsField("RECSEL").setVisible("true");
						}
						
						// A row error is recorded both on the model and in g_hasRowErrors for the
						// redraw that follows.
						if (row.isItemValue("ROWERR")) {
							g_hasRowErrors = true;
							mo.setFieldValue("ERRMSG", row.getItemValue("ERRMSG"));
							mo.setFieldValue("ROWERR", "true");
						}							
						
					} else {
						// deal with sub-action
						IModel nxtfunModel = null;
						if (nxtfunValue != null) {
							if (nxtfunValue.equals("C.OBJ.M")) {
								nxtfunModel = new MdObject_M();
								nxtfunModel.setModel(mo);
								nxtfunModel.setFieldValue("MDREQN", row.getItemValue("MDREQN"));
							} else if (nxtfunValue.equals("C.OBJ.MO")) {
								nxtfunModel = new MdObject_MO();
								nxtfunModel.setModel(mo);
								nxtfunModel.setFieldValue("MDREQN", row.getItemValue("MDREQN"));
							} else {
								MdLog.logError(LOG, "NXTFUN: " + nxtfunValue + " not handled.", null);
							}
				    		
							// invoke
							if (nxtfunModel != null) {
								ObjectController oc = new ObjectController();
								// On STAY or DONE, the row takes MODMSG and MODREQ from the view
								// object plus the update fields. CANCEL or ERROR returns at once,
								// so later rows are not merged.
								String status = oc.invokeFunction(g_parent.getShell(), nxtfunModel, false);
								if (status.equals("STAY") || status.equals("DONE")) {
									mo.setFieldValue("ERRMSG", g_viewObject.getFieldValue("MODMSG"));
									mo.setFieldValue("OBJREQ", g_viewObject.getFieldValue("MODREQ"));
									
									// update object
									for (String updateFieldName : VersionConflictStatus.UPDATE_FIELD_NAMES) {
										mo.setFieldValue(updateFieldName, row.getItemValue(updateFieldName));
									}
									
									// changing selected object to unselected
									if (g_viewObject.getAction().equals("CONF")) {
										mo.setFieldValue("RECSEL", "false");
										mo.getFieldsField("RECSEL").setVisible("false");
									}
									
									// refresh for each object is correct here
									g_tableViewer.refresh(true);
									MdUtil.resizeTableColumns(g_tableViewer, Arrays.asList("MDDRSN","ERRMSG"));
								} else if (status.equals("CANCEL")) {
									return false;
								} else if (status.equals("ERROR")) {
									MdLog.logError(LOG, "ERROR OCCURED", null);
									return false;
								}
							} 
						}
					}
				}
			} else {
				g_hasGlobalError = true;
			}
		}
		return false;
	}

	protected void updateView() {
		// The error text is cleared first and shown again only while GLOBALERR is set.
		handleErrorText(false);
		if (g_viewObject.isFieldValue("GLOBALERR")) {
			handleErrorText(true);
		}
	}
	
	/**
	 * Builds a fresh instance of the view object's class through its no-argument constructor, tied
	 * to the trigger object and the same store, and reloads it. A C.CNF.SBM control is stored and
	 * the method returns true without closing the dialog; any other control redraws the dialog
	 * through refresh.
	 */
	private boolean doRefresh() {
		boolean booleanToReturn = false;
		try {
			IModel workObject = g_viewObject.getClass().newInstance();
			workObject.setModel(g_triggerObject);
			workObject.setObjectStore(g_viewObject.getObjectStore());
			IModel listObject = ListDataController.loadBasicList(workObject, g_viewObject.getClass(), new NullProgressMonitor());
			String returnControl = listObject.getControlFieldValue();
			if (returnControl.equals("C.CNF.SBM")) {
				try {
					this.g_functionToReturn = returnControl;
					booleanToReturn = true;
				} catch (Exception ex) {
					MdLog.logError(LOG, ex);
				}
			} else {
				refresh();
			}
		} catch (Exception ex) {
			new MdMessage(g_sessionId, 30, "doRefresh", ex, true);
		}
		return booleanToReturn;
	}
	
    public void refresh() {
    	// The redraw work runs under a busy cursor on this shell's display.
    	BusyIndicator.showWhile(getShell().getDisplay(), new VersionConflictStatusDialogClosure5(this));
    }	
    
    protected void updateButtons() {
		// Hides Confirm when one exists; does nothing when no Confirm button was created.
		Button confirmBtn = getButton(IDialogConstants.OK_ID);
		if (confirmBtn != null) {
			confirmBtn.setVisible(false);
		}
    }
    
	protected MdRFPEditorOld getRFPEditor() {
		try {
			// The object store is returned only when it is an MdRFPEditorOld; null fails the
			// instanceof check as well.
			Object obj = g_viewObject.getObjectStore();
			if ((obj == null) || !(obj instanceof MdRFPEditorOld)) {
				return null;
			} else {
				MdRFPEditorOld editor = (MdRFPEditorOld) obj;
				return editor;
			}
		} catch (Exception ex) {
			MdLog.logError(LOG, ex);
			return null;
		}
	}    
	  	  
	public String getFunctionToReturn() {
		return this.g_functionToReturn;
	}

	/**
	 * Static helpers that give other classes in this package access to private members: the menu
	 * build, the current action item, and the update process.
	 */
	static void access$0(VersionConflictStatusDialog dialog, IMenuManager manager) {
		dialog.fillContextMenu(manager);
	}

	static String access$1(VersionConflictStatusDialog dialog) {
		return dialog.g_actionItem;
	}

	static void access$2(VersionConflictStatusDialog dialog, String action) {
		dialog.doVersionUpdateProcess(action);
	}
}
