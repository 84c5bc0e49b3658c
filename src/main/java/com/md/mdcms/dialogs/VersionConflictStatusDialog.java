/*
 * Shows the version conflict rows of a view object in a scrollable table, with a context menu of
 * per-row options and a button bar for Refresh, Confirm, Continue or Close. When the user picks an
 * option or presses Confirm, the affected fields get focus set and doVersionUpdateProcess runs.
 * That method copies checkbox values into the view object, sends it to
 * VersionConflictStatusController, and merges the returned SCREEN rows back into the list models
 * by row number. A row may also trigger a follow-up object function before the table is redrawn.
 * Refresh and Continue reload the list from the server instead.
 */
package com.md.mdcms.dialogs;

import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.MdUtil;
import com.md.mdcms.controller.DetailDataController;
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
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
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

	/**
	 * Passed to the MdLog helpers for errors raised in this dialog.
	 */
	public static Logger LOG = LogManager.getLogger(VersionConflictStatusDialog.class);
	
	// confirm (0), continue (10), close (12), refresh (8)
	private List<Integer> buttonsToDispose = Arrays.asList(0, 10, 12, 8);
	/**
	 * Maps each option id to whether at least one selected row has that option's field set true.
	 * The keys are fixed when the dialog area is created, and the values are recomputed each time
	 * the context menu opens.
	 */
	private Map<String, Boolean> g_optionEnableMap;
	/**
	 * Loaded once; entries of type "option" become menu actions and every other entry becomes a
	 * separator.
	 */
	private List<Item> g_optionItems;
	/**
	 * Handoff slot: each anonymous Action copies it into its own field in an instance initializer,
	 * so each action keeps the code it was created with rather than the last one in the loop.
	 */
	private String g_actionItem;
	/**
	 * Set only by doRefresh when the reload answers C.CNF.SBM. While it is non-null,
	 * doVersionUpdateProcess closes the dialog after a successful update.
	 */
	private String g_functionToReturn;

	/**
	 * The super constructor must already have set g_viewObject. For the CONF action the first
	 * column is the selection checkbox, so sorting by that column is turned off.
	 */
	public VersionConflictStatusDialog(Shell parentShell, IModel listObject, boolean modal) {
		super(parentShell, listObject, modal);
		
		if (g_viewObject.getAction().equals("CONF")) {
			g_doNotSortWithFirstColumn = true;
		} else {
			g_doNotSortWithFirstColumn = false;
		}

		// These are the static lists of VersionConflictStatus themselves, so any change to them is
		// shared with every other user of those lists.
		g_allSelectFieldList = VersionConflictStatus.allSelectFieldList;
		g_selectFieldList = VersionConflictStatus.selectFieldList;
		
	}


	/**
	 * Width is fixed at 1100 pixels; height is the shell's preferred height with all its content
	 * laid out.
	 */
	protected Point getInitialSize() {
		Point defaultSize = getShell().computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
		return new Point(1100, defaultSize.y);
	}

	protected void initializeBounds() {
		super.initializeBounds();
		// The minimum size is the content's preferred size, so the scrolled composite shows
		// scrollbars when the dialog is smaller than that instead of squeezing the fields and
		// table.
		if (g_scrolledComposite != null) {
			g_scrolledComposite.setMinSize(g_compositeInScrolledComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		}
	}

	/**
	 * Order matters here: the label provider is set before the table viewer is created, and the
	 * viewer must exist before listeners, the context menu and the option map are hooked to it.
	 */
	protected Control createDialogArea(Composite parent) {

		// Kept so updateButtonsForButtonBar can rebuild the buttons on it and updateViewObject can
		// take its shell for follow-up functions.
		g_parent = parent;

		parent.getShell().setText("Version Conflict Status");
		Composite container = (Composite) super.createDialogArea(parent);
        
		/* -------------------------------------------------------------------------------- */
		// scrolled composite
		/* -------------------------------------------------------------------------------- */
		g_scrolledComposite = new ScrolledComposite(container, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		// Expanding both ways makes the content fill the visible area whenever the area is larger
		// than the minimum size.
		g_scrolledComposite.setExpandHorizontal(true);
		g_scrolledComposite.setExpandVertical(true);
				
		// create again the special grid
		GridData gd = new GridData(GridData.FILL, GridData.FILL, true, true);
		g_scrolledComposite.setLayoutData(gd);
		
		// create new composite
		g_compositeInScrolledComposite = new Composite(g_scrolledComposite, SWT.NULL);
		g_scrolledComposite.setContent(g_compositeInScrolledComposite);
		// Four columns; the label, the fields and the table are each created spanning all four.
		GridLayout layout = new GridLayout(4, false);
		layout.marginRight = 2;
		layout.marginLeft = 2;
		g_compositeInScrolledComposite.setLayout(layout);
		// special gui, so do it explicitly here
		createStandardTableLabel(g_compositeInScrolledComposite, 4);
		g_tableLabel.setText("Version Conflict Status for: " + g_viewObject.toString());
		// Reset before the fields are built; fillViewObjectFields later reads the Button widgets
		// in this map by their fieldName data.
		g_uiObjects = new HashMap<>();
		createDialogFieldsBrandNew(g_compositeInScrolledComposite, 4, true);

		// special grid
		g_tableLabelProvider = new MdVersionConflictStatusViewLabelProvider(g_triggerObject.getSessionId(), g_viewObject.getAction());
		createStandardTableViewer(g_compositeInScrolledComposite, 4, true);

		hookListeners();
		
		hookContextMenu();
		
		// Must run before the first right-click, because fillContextMenu reads both g_optionItems
		// and g_optionEnableMap.
		initializeOptionEnableMap();
		
		
		return container;
	}
	
	/**
	 * With remove-all-when-shown, the menu is emptied and rebuilt by fillContextMenu every time it
	 * opens, so enablement always follows the current selection.
	 */
	private void hookContextMenu() {
		MenuManager menuMgr = new MenuManager("#PopupMenu");
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				fillContextMenu(manager);
			}
		});
		Menu menu = menuMgr.createContextMenu(g_tableViewer.getControl());
		g_tableViewer.getControl().setMenu(menu);
	}
	
	/**
	 * Refreshes the selection and the enable map, then adds one action per option item. An action
	 * is disabled when no selected row has its field true. Example: with options A and B and one
	 * selected row where A is true and B is false, A is enabled and B is disabled.
	 */
	private void fillContextMenu(IMenuManager manager) {
		setTableViewerSelection();
		populateOptionEnableMap();

		if ( g_optionItems != null ) {
			Action action;
			for (Item item : g_optionItems) {
				if ( item.getType().equals("option")) {
					g_actionItem = item.getAction(); // ONLY used during context-menu
					action = new Action() {
						private String action;
						{action = g_actionItem;}
						public void run() {
							// focusable setting
							List<Object> objects = g_selectedObjectsInView;
							for(Object object : objects) {
								if(object instanceof IModel) {
									IModel model = (IModel) object;
									// Each selected model whose field named by the action code is
									// true gets focus on that field, so the focus travels into
									// doVersionUpdateProcess.
									if ( model.isFieldValue(action) ) {
										model.getFieldsField(action).setFocus("true");									
									}
								}
							}
							doVersionUpdateProcess(action);
						}
					};
					action.setId(item.getId());
					action.setText(item.getValue());
					action.setToolTipText(item.getValue());
					action.setImageDescriptor(MdPlugin.getImageDescriptor("icons/"+item.getIcon()));
					manager.add(action);
					// The null check avoids unboxing a missing entry; an id with no entry stays
					// enabled.
					if ( g_optionEnableMap.get(item.getId()) != null
						 && !g_optionEnableMap.get(item.getId()) ) {
						disableAction( manager, action.getId() );
					} 
				} else { // default is separator
					manager.add(new Separator());
				}
			}
		}
	}
	
	/**
	 * Same steps as fillContextMenu, producing the same entries and enable states.
	 */
	private void fillContextMenuSave(IMenuManager manager) {
		setTableViewerSelection();
		populateOptionEnableMap();

		if ( g_optionItems != null ) {
			Action action;
			for (Item item : g_optionItems) {
				if ( item.getType().equals("option")) {
					g_actionItem = item.getAction(); // ONLY used during context-menu
					action = new Action() {
						private String action;
						{action = g_actionItem;}
						public void run() {
							// focusable setting
							List<Object> objects = g_selectedObjectsInView;
							for(Object object : objects) {
								if(object instanceof IModel) {
									IModel model = (IModel) object;
									if ( model.isFieldValue(action) ) {
										model.getFieldsField(action).setFocus("true");									
									}
								}
							}
							doVersionUpdateProcess(action);
						}
					};
					action.setId(item.getId());
					action.setText(item.getValue());
					action.setToolTipText(item.getValue());
					action.setImageDescriptor(MdPlugin.getImageDescriptor("icons/"+item.getIcon()));
					manager.add(action);
					if ( g_optionEnableMap.get(item.getId()) != null
						 && !g_optionEnableMap.get(item.getId()) ) {
						disableAction( manager, action.getId() );
					} 
				} else { // default is separator
					manager.add(new Separator());
				}
			}
		}
	}

	/**
	 * If the id is not in the manager, find yields null and the cast chain throws; the exception
	 * is logged rather than breaking menu construction.
	 */
	protected void disableAction(IMenuManager manager, String actionId) {
		IContributionItem item;
		try {
			item = manager.find(actionId);
			Action action = (Action) ((ActionContributionItem) item).getAction();
			action.setEnabled(false);
		} catch (Exception e) {
			MdLog.logError(LOG, "actionId in manager not found: " + actionId, e);
		}      
		
	}

	/**
	 * Copies the checkbox fields, sends the view object with the action code, and merges the
	 * response. When the merge returns true, the dialog closes only if a return function is
	 * pending. Otherwise it redraws error text, editability, table input, selections, Confirm
	 * visibility and the MDDRSN and ERRMSG widths. Any exception is reported through MdMessage
	 * with code 30.
	 */
	private void doVersionUpdateProcess(String action) {
		try {

			fillViewObjectFields();
			Operation outOperation = VersionConflictStatusController.process(g_viewObject, action);
			if ( updateViewObject(outOperation) ) {
				if ( g_functionToReturn != null ) { 
					buttonPressed(IDialogConstants.CANCEL_ID);
				}
			} else {
				updateView();
				setSelectAllFieldsEditable();
				g_tableViewer.setInput(g_viewObject.getList());
				g_tableViewer.refresh(true);
				checkSelections();
				updateConfirmButton();
				MdUtil.resizeTableColumns(g_tableViewer, Arrays.asList("MDDRSN", "ERRMSG"));
				layout();
			}
		} catch (Exception e) {
			new MdMessage(g_sessionId, Integer.valueOf(30), "doVersionUpdateProcess", e, true);
		}
		
	}
	
	/* Allow Confirm only when one or more rows have Confirm Visible as TRUE 
	 */
	protected void updateConfirmButton() {
		// Button 0 is Confirm; it is absent when CONFIRM is not allowed, hence the null guard.
		Button confirmBtn = getButton(0);
		if (confirmBtn != null) { confirmBtn.setVisible(oneSelectIsVisible()); }
	}

	/**
	 * Resets every key to false, then flips a key to true once any selected IModel has that field
	 * true. Non-IModel selections are ignored, and an empty selection leaves every option
	 * disabled.
	 */
	private void populateOptionEnableMap() {
		clearOptionEnableMap();
		List<Object> selectedObjects = g_selectedObjectsInView;
		for(Object object : selectedObjects) {
			if(object instanceof IModel) {
				IModel model = (IModel) object;
				for ( String key : g_optionEnableMap.keySet() ) {
					// Keys already true are not checked again.
					if ( !g_optionEnableMap.get(key) ) { // if false
						if ( model.isFieldValue(key) ) {
							g_optionEnableMap.put(key, true);
						}
					}
				}
			}
		}
	}
	/**
	 * Only values of existing keys are replaced, which is not a structural change to the HashMap,
	 * so putting while iterating its key set is allowed.
	 */
	private void clearOptionEnableMap() {
		Iterator<String> iterator = g_optionEnableMap.keySet().iterator();
		String key;
		while ( iterator.hasNext() ) {
			key = iterator.next();
			g_optionEnableMap.put(key, false);
		}
		
	}
	private void initializeOptionEnableMap() {
		g_optionEnableMap = new HashMap<>();
		// Non-option entries get no key, so they are never looked up for enablement.
		g_optionItems = OptionListController.getOptionListFor(g_viewObject, g_viewObject);
		for (Item item : g_optionItems) {
			if ( item.getType().equals("option")) {
				g_optionEnableMap.put(item.getId(), false);
			}
		}
	}
	
	protected void hookListeners() {

		hookMouseAndKeyListenersForTableViewer();

		g_tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {

				IModel selectedObject = null;
				// Only a left mouse press opens the detail view; other selection changes are
				// ignored.
				if (leftMousePressOK()) {
					try {
						setTableViewerSelection();								
						selectedObject = getSelectedObjectInView();
						if (selectedObject != null) {
							// only when mouse is pressed at firstColumn
							if ( g_selectedColumnIndex < 0
								 && selectedObject.hasValidSessionId() ) {
								// Opens the row's detail read-only in an AddModelDialog, but only
								// when the click was not recorded against a column and the row has
								// a valid session id.
								IModel detailObject = DetailDataController.getDetailObject(selectedObject);
								AddModelDialog dialog = new AddModelDialog(getShell(), detailObject, "View", false, true);
								dialog.open();
							}
						}
					} catch (Exception e) {
						MdLog.logError(e);
					}
					// Reset after every handled press, so a later selection that is not a column
					// click is not mistaken for one.
					g_selectedColumnIndex = -1; // reset
				}
			}
		});
	}
		
	/**
	 * Every button is gated by isAllowedTo; Close appears only when Continue is not allowed.
	 * Example: REFRESH and CONFIRM allowed, CONTINUE not: Refresh, Confirm (default) and Close.
	 * The ids 8, 0, 10 and 12 match buttonsToDispose, so a rebuild removes them all.
	 */
	protected void createButtonsForButtonBar(Composite parent) { 

		// refresh = 8
		if ( g_viewObject.isAllowedTo("REFRESH") ) {
			createButton(parent, 8, g_viewObject.getRequestCodeLabel("REFRESH"), false);
		}

		/* Allow Confirm only when one or more rows have Confirm Visible as TRUE
		 */
		if ( g_viewObject.isAllowedTo("CONFIRM") ) {
			createButton(parent, 0, g_viewObject.getRequestCodeLabel("CONFIRM"), true);
		}
		// continue = 10, close = 12
		if ( g_viewObject.isAllowedTo("CONTINUE") ) { 
			createButton(parent, 10, g_viewObject.getRequestCodeLabel("CONTINUE"), false);
		} else {
			createButton(parent, 12, "Close", false);
		}
		checkSelections();
		layout();
		
	}

	/**
	 * Disposes only the buttons that exist, since each one is created conditionally.
	 */
	protected void disposeButtonsForButtonBar() { //call in updateButtonsForButtonBar
		Button button;
		for (Integer buttonId : buttonsToDispose) {
			button = getButton(buttonId);
			if ( button != null ) {
				button.dispose();
			}
		}
	}
	
	/**
	 * Disposing first keeps the bar from getting duplicate buttons when permissions change.
	 */
	protected void updateButtonsForButtonBar() {
		disposeButtonsForButtonBar();
		createButtonsForButtonBar(g_parent);
	}

	/* ------------------------------------------------------------------------------------------------------------------
	 *  BUTTON HANDLING
	 * ------------------------------------------------------------------------------------------------------------------
	 */
	protected void buttonPressed(int buttonId) {

		// Runs for every button, including those that close the dialog.
		setDialogLocation();
		if ( buttonId == IDialogConstants.CANCEL_ID ) {
			super.buttonPressed(buttonId);
		} else if ( buttonId == 12 ) { // close=CANCEL
			super.buttonPressed(IDialogConstants.CANCEL_ID);
		} else if ( buttonId == 0 ) { // confirm
			// The model fields are copied from the UI before the rows are marked and sent.
			fillModelFields();
			doConfirm();
			
			layout();
			
		} else if (buttonId == 10) { // continue
			doContinue();

		} else if (buttonId == 8) {   // refresh
			doRefresh();
		} 
		
	}

	/**
	 * Loads the list with request CONTINUE. An empty control value leaves the dialog open.
	 * Otherwise the editor resubmits with that control, the object store is cleared, and the
	 * dialog closes even when no editor is found. A failure is logged and the dialog stays open.
	 */
	private void doContinue() {
		IModel listObject  = ListDataController.loadBasicList(g_triggerObject, null,  g_viewObject.getClass(), 
				g_viewObject.getResponseOperation().getAction(), "CONTINUE", g_viewObject.getThread(), null,  true, 
				null, false, null);
		String control = listObject.getControlFieldValue();
		if (!"".equals(control)) {
			try {
				MdRFPEditorOld editor = getRFPEditor();
				if (editor != null ) {
					editor.redoFunction("SUBMIT", control);
					g_viewObject.setObjectStore(null);
				}
				buttonPressed(IDialogConstants.CANCEL_ID);
			} catch (Exception e) {
				MdLog.logError(LOG, e);
			}
		}
	}

	private void doConfirm() {
		List<IModel> listObjects = g_viewObject.getList();
		for (IModel iModel : listObjects) {
			// mark every selected row for confirmation
			if ( iModel.isFieldValue("RECSEL") ) {
				// The new field carries both the value true and focus, the same marking that
				// context-menu options apply.
				Field field = new Field("CONF", "true");
				field.setFocus("true");
				iModel.putField(field);
			}
		}
		// Rows without RECSEL are sent unchanged under the CONF action.
		doVersionUpdateProcess("CONF");
		
	}


	/* ----------------------------------------------------------------------------------------------------------
	 * TABLE HANDLING
	 * ----------------------------------------------------------------------------------------------------------
	 */
	public void createTableColumns() {

		// Created lazily and shared by every sortable column.
		if ( g_tableSortListener == null ) {
			g_tableSortListener = new MdGridDialog.TableSortListener();
		}
		// Counts every header, including skipped ones, so i is always the header's position.
		int i = 0;
		Collection<Item> headerItems = g_viewObject.getHeaders().values();
		for (Item item : headerItems) {
			// Outside CONF the first two headers never become columns; in CONF all do. Either way
			// a header needs to be visible and to have a non-empty label.
			if ((g_viewObject.getAction().equals("CONF") || i > 1)
					&& item.canVisible() && !item.getValue().equals("")) {
				try {
					// create a column
					final TableViewerColumn tvc = new TableViewerColumn(g_tableViewer, SWT.NONE);
					TableColumn currentTableColumn = tvc.getColumn();
					// set label properties (but not the LabelProvider!!)
					currentTableColumn.setText(item.getValue());
					
					// only CONF:
					if (g_viewObject.getAction().equals("CONF") && i < 1 ) {	
						// Only header 0 under CONF gets this: a fixed-width checkbox column bound
						// to RECSEL and not sortable.
						tvc.setEditingSupport(new MdVersionConflictStatusEditingSupport2(g_tableViewer, i, this));
						// set resize-property
						currentTableColumn.setResizable(false);
						currentTableColumn.setData("fieldName", "RECSEL");
					}

					// Sortable columns: from header 1 under CONF and from header 2 otherwise, each
					// tagged with its field id and type for the sort listener.
					if ( i > 1 || i > 0 && g_viewObject.getAction().equals("CONF") ) {
						// set sort-properties
						currentTableColumn.setResizable(true);
						currentTableColumn.setData("fieldName", item.getId());
						currentTableColumn.setData("fieldType", item.getType());
						currentTableColumn.addListener(SWT.Selection, g_tableSortListener);											
					}
				} catch (Exception e) {
					MdLog.logError(e);
				}
			}
			i++;
		}

		g_tableViewer.getTable().setHeaderVisible(true);
		g_tableViewer.getTable().setLinesVisible(true);

	}

	/* -------------------------------------------------------------------------------------------------------------------
	 * ACTION RESULT HANDLING
	 * -------------------------------------------------------------------------------------------------------------------
	 */

	/***
	 * Copy from the UI besides the rows.
	 */
	protected void fillViewObjectFields() {

		// Only Button widgets are copied, as "true" or "false" under their fieldName data; other
		// widget types are left alone.
		Button btn;
		for (String key : g_uiObjects.keySet()) {
			Object widget = g_uiObjects.get(key);
			if (widget instanceof Button) {

				btn = (Button) widget;
				String fieldName = (String) btn.getData("fieldName");
				g_viewObject.setFieldValue(fieldName, String.valueOf(btn.getSelection()));
			}
		}
	}

	/***
	 * Update the view object and its rows from the server response.
	 */
	protected boolean updateViewObject(Operation operation) {

		// do screen first
		if ( operation.getContainer("SCREEN") != null ) {
			// Without a SCREEN container nothing in the view object changes.
			Container screenContainer = operation.getContainer("SCREEN");
			// The screen fields are taken under the function name C.VERS.UPD.
			String function = "C.VERS.UPD";
			g_viewObject.addUpdateFields(screenContainer.getFieldMap(function));
			
			// Both error flags are cleared for each response before it is examined.
			g_hasGlobalError = false;
			g_hasRowErrors = false;
			// A global error skips the row merge entirely and sets only the global flag.
			if ( !screenContainer.isFieldValue("GLOBALERR") ) {

				// copy of standard staying back from server
				List<Row> rows = screenContainer.getRows();
				List<IModel> models = g_viewObject.getList();
				
				for (Row row : rows) {
					// ROWNR is used directly as the list index, so 0 is the first row. An index
					// out of range throws and is reported by doVersionUpdateProcess.
					IModel mo = models.get(Integer.parseInt(row.getItemValue("ROWNR")));
					String nxtfunValue = row.getItemValue("NXTFUN");
					// Empty NXTFUN: the row values are copied directly. Any other value runs a
					// follow-up function first.
					if ( nxtfunValue.equals("") ) {
						// spec for version update
						for (String updateFieldName : VersionConflictStatus.UPDATE_FIELD_NAMES) { 
							mo.setFieldValue(updateFieldName, row.getItemValue(updateFieldName));
						}
						mo.setFieldValue("ERRMSG", row.getItemValue("ERRMSG"));	
						
						// RECSEL follows the REQBND field value
						if ( row.isItemValue("REQBND") ) { 
							mo.setFieldValue("RECSEL", "false");
							mo.getFieldsField("RECSEL").setVisible("false");
						} else {
							mo.setFieldValue("RECSEL", "true");	
							mo.getFieldsField("RECSEL").setVisible("true");	
						}
												
						// row error (but not global error)
						if ( row.isItemValue("ROWERR") ) { 
							g_hasRowErrors = true;
							mo.setFieldValue("ERRMSG", row.getItemValue("ERRMSG"));	
							mo.setFieldValue("ROWERR", "true");
						}

					} else {
						IModel nxtfunModel = null;
						/* spec for version update
						 */
						if ( nxtfunValue != null ) {
							// Only C.OBJ.M and C.OBJ.MO are handled, each built on the row model
							// with its MDREQN. Other values are logged and the row is left as it
							// was.
							if (nxtfunValue.equals("C.OBJ.M")) {
								nxtfunModel = new MdObject_M();
								nxtfunModel.setModel(mo);
								nxtfunModel.setFieldValue("MDREQN", row.getItemValue("MDREQN"));
							} else if (nxtfunValue.equals("C.OBJ.MO")) {
								nxtfunModel = new MdObject_MO();
								nxtfunModel.setModel(mo);
								nxtfunModel.setFieldValue("MDREQN", row.getItemValue("MDREQN"));
							} else {
								MdLog.logError(LOG, "NXTFUN: "+ nxtfunValue + " not handled.", null);
							}
							if ( nxtfunModel != null ) {
								ObjectController oc = new ObjectController();
								// STAY or DONE copies MODMSG into ERRMSG, MODREQ into OBJREQ, and
								// the update fields. CANCEL or ERROR stops the loop, leaving later
								// rows unmerged. Any other status moves on to the next row.
								String status = oc.invokeFunction(g_parent.getShell(), nxtfunModel, false);
								if ( status.equals("STAY")
									 ||   status.equals("DONE") ) { 
									mo.setFieldValue("ERRMSG", nxtfunModel.getFieldValue("MODMSG"));	
									mo.setFieldValue("OBJREQ", nxtfunModel.getFieldValue("MODREQ"));	
									for (String updateFieldName : VersionConflictStatus.UPDATE_FIELD_NAMES) {
										mo.setFieldValue(updateFieldName, row.getItemValue(updateFieldName));
									}
									
									// only for CONF
									if ( g_viewObject.getAction().equals("CONF") ) {
										mo.setFieldValue("RECSEL", "false");
										mo.getFieldsField("RECSEL").setVisible("false");
									}

									// refresh the screen at once
									g_tableViewer.refresh(true);
									MdUtil.resizeTableColumns(g_tableViewer, Arrays.asList("MDDRSN", "ERRMSG"));
								} else if (status.equals("CANCEL")) {
									return false;
								} else if (status.equals("ERROR")) { 
									MdLog.logError(LOG, "ERROR OCCURED", null);
									return false;
								}
							}
						}
					}
				} // end-for
				
			} else {
				g_hasGlobalError = true;
				return false;
			}
		}
		return false;

	}
	
	
	protected void updateView() {
		// Error text is cleared first, so it shows only while the view object carries GLOBALERR.
		handleErrorText(false);
		
		if ( g_viewObject.isFieldValue("GLOBALERR") ) {
			handleErrorText(true);
		}
	}	
	
	
	/**
	 * Builds a new instance of the view object's class, linked to the trigger object and sharing
	 * its object store, and reloads the list. The C.CNF.SBM answer is recorded for return; any
	 * other answer triggers a full refresh.
	 */
	private boolean doRefresh() {
		boolean booleanToReturn = false;
		try {
			IModel workObject = (IModel) g_viewObject.getClass().newInstance();
			workObject.setModel(g_triggerObject);
			workObject.setObjectStore(g_viewObject.getObjectStore());
			
			IModel listObject = ListDataController.loadBasicList(workObject, g_viewObject.getClass(), 
					new NullProgressMonitor());
			String returnControl = listObject.getControlFieldValue();
			
			if (returnControl.equals("C.CNF.SBM")) {
				try {
					g_functionToReturn = returnControl;
					booleanToReturn = true;
				} catch (Exception e) {
					MdLog.logError(LOG, e);
				}
			} else {
				refresh();
			}
		} catch (Exception e) {
			new MdMessage(g_sessionId, Integer.valueOf(30), "doRefresh", e, true);
		} 
		return booleanToReturn;
	}

	
	/**
	 * Under a busy cursor, replaces g_viewObject with a freshly loaded list object and redraws
	 * fields, grid, buttons and selections. Only the two reflection exceptions are caught here.
	 */
	public void refresh() {
		BusyIndicator.showWhile(getShell().getDisplay(), new Runnable () { 
			public void run() { 
				setSingleFieldsEditable(false);
				
				//revert back to before editing
				try {
					IModel workObject = (IModel) g_viewObject.getClass().newInstance();

					workObject.setModel(g_triggerObject);
					workObject.setObjectStore(g_viewObject.getObjectStore());
					IModel listObject = null; 
					listObject = ListDataController.loadBasicList(workObject, g_viewObject.getClass()); 
					g_viewObject = listObject;
					updateSingleFields();
					updateGrid();
					updateButtons();
					checkSelections();
					
					MdUtil.resizeTableColumns(g_tableViewer, Arrays.asList("MDDRSN", "ERRMSG"));
									
				} catch (IllegalAccessException e) {
					MdLog.logError(e);
				} catch (InstantiationException e) {
					MdLog.logError(e);
				}
			} } ); 		
	}

	/**
	 * After a reload, Confirm stays hidden until updateConfirmButton makes it visible again.
	 */
	protected void updateButtons() { // hide the confirm button
		Button confirmBtn = getButton(0);
		if (confirmBtn != null) { confirmBtn.setVisible(false); }
	}

	
	/**
	 * Returns the object store when it is an MdRFPEditorOld, and null in every other case.
	 */
	protected MdRFPEditorOld getRFPEditor() {
		MdRFPEditorOld editor = null;
		try {
			Object obj = g_viewObject.getObjectStore();
			if ( obj == null || !(obj instanceof MdRFPEditorOld) ) {
				return null;
			} else {
				editor = (MdRFPEditorOld) obj;
			}
		} catch (Exception e) {
			MdLog.logError(LOG, e);
			return null;
		}
		return editor;
	}

	
	/**
	 * Non-null only after doRefresh received C.CNF.SBM.
	 */
	public String getFunctionToReturn() {
		return g_functionToReturn;
		
	}

	
	
}
