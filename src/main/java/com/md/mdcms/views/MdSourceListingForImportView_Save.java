/*
 * Shows a table of source members offered for import, taken from the transfer model that MdStore
 * holds, with editable header fields above it for RFP, project, task and subtask, and a confirm
 * button below it. createPartControl builds the header widgets, then the virtual table, then the
 * button, listeners and actions, in that order. Clicking a member cell opens that source, and
 * clicking a difference cell marked CODE or TYPE starts a comparison. Confirm sends the whole view
 * object to SourceListingForImportController, merges the SCREEN response into the header and rows,
 * shows error decorations and re-enables confirm only while some editable IMPORT flag is still
 * true. The first list row carries the ALLIMPORT select-all flag used by propagateToModel and
 * deselectSelectFields.
 */
package com.md.mdcms.views;

import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.MdStore;
import com.md.mdcms.MdUtil;
import com.md.mdcms.controller.AddController;
import com.md.mdcms.controller.CompareController;
import com.md.mdcms.controller.ListDataController;
import com.md.mdcms.controller.OptionListController;
import com.md.mdcms.controller.SourceListingForImportController;
import com.md.mdcms.dialogs.AddModelDialog;
import com.md.mdcms.dialogs.AddProjTaskSubtaskDialog;
import com.md.mdcms.dialogs.listener.TextModifyAdapterDialog;
import com.md.mdcms.model.Comparison;
import com.md.mdcms.model.Container;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.ITreeObject;
import com.md.mdcms.model.Item;
import com.md.mdcms.model.MdMessage;
import com.md.mdcms.model.Operation;
import com.md.mdcms.model.Project;
import com.md.mdcms.model.RFP;
import com.md.mdcms.model.Row;
import com.md.mdcms.model.SourceListingForImport;
import com.md.mdcms.model.Subtask;
import com.md.mdcms.model.Task;
import com.md.mdcms.views.factory.ButtonFactory;
import com.md.mdcms.views.factory.DdlFactory;
import com.md.mdcms.views.factory.LabelFactory;
import com.md.mdcms.views.factory.TextFactory;
import com.md.mdcms.views.provider.MdLazyTableViewContentProvider;
import com.md.mdcms.views.provider.MdSLIListViewEditingSupport_Save;
import com.md.mdcms.views.provider.MdSLIViewLabelProvider;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.wb.swt.SWTResourceManager;

public class MdSourceListingForImportView_Save extends MdListView2 {

	public static Logger LOG = LogManager.getLogger(MdSourceListingForImportView_Save.class);
	
	/**
	 * Passed to the superclass, used as the key when restoring state, and reported with selection
	 * errors.
	 */
	public static final String ID = "com.md.mdcms.views.MdSourceListingForImportView";
	/**
	 * IMPORT is the only per-row select field and ALLIMPORT the only select-all field, so every
	 * loop over these lists runs exactly once.
	 */
	public static String IMPORT = "IMPORT";
	public static List<String> selectFieldList = Arrays.asList(IMPORT);
	public static String ALLIMPORT = "ALLIMPORT";
	public static List<String> allSelectFieldList = Arrays.asList(ALLIMPORT);
	

	/**
	 * Created in makeActions, which must run before contributeToActionBars and fillActions,
	 * because both add this action.
	 */
	private Action actionRefresh;

	/**
	 * Maps a header field id to the widget createField made for it. updateView and the doCreate
	 * methods cast the MDRFP, MDPROJ, MDTASK and MDSTSK entries to Text, so those fields must be
	 * plain text fields.
	 */
	private HashMap<String, Object> objects;
	private Text errorText;
	/**
	 * Copied from the transfer model in createPartControl and handed to the widget factories and
	 * to the source objects built on cell clicks.
	 */
	private Integer sessionId;
	private Button btnConfirm;
	
	/**
	 * Both flags are reset and then set again by updateViewObject from each confirm response.
	 */
	private boolean g_hasGlobalError = false;
	private boolean g_hasRowErrors = false;
	private String parentViewId = null;
	
	/**
	 * One adapter is shared by every plain text field, and it also receives the New Task and New
	 * Subtask buttons.
	 */
	protected TextModifyAdapterDialog g_textModifyAdapter;

	/**
	 * The placeholder model is replaced in createPartControl by the transfer model from MdStore.
	 */
	public MdSourceListingForImportView_Save() {
		super(ID);
		g_viewObject = new SourceListingForImport();
	}

	@Override
	public void init(IViewSite site) throws PartInitException {
		super.init(site);
	}

	public void init(IViewSite site, IMemento memento) throws PartInitException {

		// State is restored before the site is initialised.
		restoreViewState(memento, ID);
		init(site);
	}

	public void saveState(IMemento memento) {
		
		saveViewState(memento);

	}

	public void createPartControl(Composite parent) {

		// Four columns, because each visible header field takes four cells: a label, its widget, a
		// New button or a filler, and a trailing filler.
		parent.setLayout(MdUtil.createDefaultParentViewLayout(4));
		
		g_viewObject = MdStore.getTransferModel();
		
		// Without a transfer model nothing is built; the assignment only clears the local
		// parameter.
		if(null == g_viewObject) {
			parent = null;
			return;
		}
		
		g_parent = parent;

		try {
			// Makes a fresh instance of the trigger object's class by reflection, then copies the
			// original into it with setModel. The class needs an accessible no-argument
			// constructor; if creation fails, the error is logged and g_triggerObject keeps its
			// earlier value.
			g_triggerObject = (IModel)  g_viewObject.getTriggerObject().getClass().newInstance();
		} catch (IllegalAccessException e2){
			MdLog.logError(e2);
		} catch (InstantiationException e2) {
			MdLog.logError(e2);
		}//end try
		
		
		
		g_triggerObject.setModel(g_viewObject.getTriggerObject());
		
		
		
		parentViewId = g_viewObject.getListViewId();
		
		
		sessionId = g_viewObject.getSessionId();
		g_secondaryId = g_viewObject.getSecondaryId();

		g_tableLabel = LabelFactory.createViewTableLabel(parent, 1);
		g_tableLabel.setText(g_viewObject.createTitel());
		
		GridData layoutData = new GridData();
		layoutData.horizontalSpan = 4;
		layoutData.grabExcessHorizontalSpace = true;
		layoutData.horizontalAlignment = GridData.FILL;
		g_tableLabel.setLayoutData(layoutData);

		
		// Must exist before initSingleFields, since createField attaches it to text fields and the
		// task and subtask buttons register with it.
		g_textModifyAdapter = new TextModifyAdapterDialog(g_viewObject);
		objects = new HashMap<String,Object>();
		initSingleFields();

		// A VIRTUAL table with a lazy content provider builds rows only on demand, so the item
		// count must be set explicitly after the input.
		g_tableViewer = new TableViewer(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.VIRTUAL);
		g_tableViewer.setContentProvider(new MdLazyTableViewContentProvider(g_tableViewer));
		
		createTableColumns();
		g_tableLabelProvider = new MdSLIViewLabelProvider();
		((MdSLIViewLabelProvider)g_tableLabelProvider).setSessionId(g_triggerObject.getSessionId());
		
		g_tableViewer.setLabelProvider(g_tableLabelProvider);
		
		g_tableViewer.setUseHashlookup(true);

		layoutData = new GridData();
		layoutData.horizontalSpan = 4;
		layoutData.grabExcessHorizontalSpace = true;
		layoutData.grabExcessVerticalSpace = true;
		layoutData.horizontalAlignment = GridData.FILL;
		layoutData.verticalAlignment = GridData.FILL;
		g_tableViewer.getControl().setLayoutData(layoutData);
		
		g_tableViewer.setInput(g_viewObject.getList());
		g_tableViewer.setItemCount(g_viewObject.getList().size());

		// Confirm starts disabled and is enabled only by checkSelections once a row is ticked; it
		// is shown only when the view object allows CONFIRM.
		btnConfirm = new Button(parent, SWT.BORDER | SWT.RADIO | SWT.PUSH);
		btnConfirm.setData("function","CONFIRM");
		btnConfirm.setText(g_viewObject.getRequestCodeLabel("CONFIRM"));
		btnConfirm.setVisible(g_viewObject.isAllowedTo("CONFIRM"));
		btnConfirm.setEnabled(false);
		layoutData = new GridData();
		layoutData.horizontalAlignment = 64;
		layoutData.verticalAlignment = GridData.FILL;
		layoutData.horizontalAlignment = GridData.FILL;
		layoutData.horizontalSpan = 4;
		btnConfirm.setLayoutData(layoutData);
		btnConfirm.addMouseListener(new ButtonMouseListener());
		
		// makeActions must run before contributeToActionBars and fillActions, because those read
		// actionRefresh.
		hookListeners();
		makeActions();
		hookContextMenu();
		contributeToActionBars();
		fillActions();
		getSite().setSelectionProvider(g_tableViewer);
		setFocus();

	}

	/**
	 * Selections are acted on only while the base class reports the left mouse button down, so
	 * keyboard moves in the table open nothing.
	 */
	protected void hookListeners() {
		hookMouseAndKeyListenersForTableViewer();
		g_tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				IModel objImport = null;
				if (g_mouseLeftDown) {
					try{
						IModel obj = null;
						setTableViewerSelection();
						objImport = getSelectedObjectInView();
						if (null != objImport){
							if (null != g_selectedColumnName){
								// An import-side member click copies MDILIB, MDISFL and MDIMBR
								// into SRCLIB, SRCFIL and SRCMBR and opens that source.
								if (g_selectedColumnName.equals("MDIMBR")) {
									obj = new SourceListingForImport();
									obj.setSessionId(sessionId);
									obj.putField(new Field("SRCLIB", objImport.getFieldValue("MDILIB")));
									obj.putField(new Field("SRCFIL", objImport.getFieldValue("MDISFL")));
									obj.putField(new Field("SRCMBR", objImport.getFieldValue("MDIMBR")));
									sourceAction(obj, false, false);
								}
								// Same as above for the MDL-side columns; this is a separate if,
								// so it is still checked after an MDIMBR match, but it cannot
								// match then.
								if (g_selectedColumnName.equals("MDLMBR")){ 
									obj = new SourceListingForImport();
									obj.setSessionId(sessionId);
									obj.putField(new Field("SRCLIB", objImport.getFieldValue("MDLLIB")));
									obj.putField(new Field("SRCFIL", objImport.getFieldValue("MDLSFL")));
									obj.putField(new Field("SRCMBR", objImport.getFieldValue("MDLMBR")));
									sourceAction(obj, false, false);	
								} 
								else if (g_selectedColumnName.equals("MDDIFF")){
									// A comparison is started only for rows whose difference is
									// CODE or TYPE. Both sides use source type M: the MDI columns
									// become side 1 and the MDL columns side 2.
									if ((objImport.getFieldValue("MDDIFF").equals("CODE")) ||
										(objImport.getFieldValue("MDDIFF").equals("TYPE"))){
										obj = new Comparison();
										obj.setSessionId(objImport.getSessionId());
										obj.putField(new Field("SRCTYP1", "M"));
										obj.putField(new Field("MDSLIB1", objImport.getFieldValue("MDILIB")));
										obj.putField(new Field("MDSFIL1", objImport.getFieldValue("MDISFL")));
										obj.putField(new Field("MDSMBR1", objImport.getFieldValue("MDIMBR")));
										obj.putField(new Field("SRCTYP2", "M"));
										obj.putField(new Field("MDSLIB2", objImport.getFieldValue("MDLLIB")));
										obj.putField(new Field("MDSFIL2", objImport.getFieldValue("MDLSFL")));
										obj.putField(new Field("MDSMBR2", objImport.getFieldValue("MDLMBR")));
										CompareController compareController = new CompareController();
										compareController.compareAction(obj, "COMPARE");
									}	
								}
							}
						}
					} catch (Exception e) {
						showErrorForDetailSelection(objImport, ID, e);
					}//end try
					// Cleared so the next selection acts only after a new column click sets it
					// again.
					g_selectedColumnName = null;
				}//end if
			}//end listener
		});
	}
	
	/**
	 * The order matters: process sends the request, updateViewObject merges the response,
	 * updateView reads the merged error flags, the table is redrawn, and checkSelections decides
	 * whether confirm stays enabled.
	 */
	class ButtonMouseListener extends MouseAdapter {

		public void mouseDown(MouseEvent mEvent) {
			handleMouseDown (mEvent);
			
			try {
				Button button = (Button) mEvent.getSource ();
				String function = (String) button.getData ("function");
				
				if ("CONFIRM".equals(function)) {
					SourceListingForImportController.process(g_viewObject);
					updateViewObject ();
					updateView ();
					g_tableViewer.refresh (true);
					checkSelections ();
				} // end if
			} catch (Exception e) {
                // Any failure during confirm is reported to the user through MdMessage instead of
                // propagating out of the mouse handler.
                new MdMessage(g_sessionId, 30, "processing next request",
                        e, true);
			}
		} // end mouseDown
	}; // end class

	/**
	 * This method initializes the Context Menu.
	 */
	private void hookContextMenu() {
		MenuManager menuMgr = new MenuManager("#PopupMenu");
		// The menu is emptied before each showing, so fillContextMenu rebuilds it from the row
		// that is selected at that moment.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				fillContextMenu(manager);
			}//end menuAboutToShow
		}); //end addMenuListener
		Menu menu = menuMgr.createContextMenu(g_tableViewer.getControl());
		g_tableViewer.getControl().setMenu(menu);
		// Registering the menu with the site lets other contributions add to it.
		getSite().registerContextMenu(menuMgr, g_tableViewer);
	} //end hookContextMenu

	/**
	 * This method initializes the Toolbar.
	 */
	private void contributeToActionBars() {
		IActionBars bars = getViewSite().getActionBars();
		fillLocalPullDown(bars.getMenuManager());
		fillLocalToolBar(bars.getToolBarManager());
	} //end contributeToActionBars

	private void fillLocalPullDown(IMenuManager manager) {
		
		manager.add(actionRefresh);
		
	} //end fillLocalPullDown
	
	

	private void fillContextMenu(IMenuManager manager) {
		// The selection is synced first, so the offered options match the right-clicked row.
		setTableViewerSelection();
		OptionListController.getOptionListFor(g_actionlist, manager, g_viewObject, getSelectedObjectInView(), null);
		
	} //end fillContextMenu

	
	protected void fillLocalToolBar(IToolBarManager manager) {
		manager.add(actionRefresh);
	} //end fillLocalToolBar

	
	protected void makeActions() {
		actionRefresh = new Action() {
			public void run() {
				try {
					// Failures are reported through MdMessage; the view keeps its last content.
					refresh();
				} catch (Exception e) {
	                new MdMessage(g_sessionId, 30, 
	                		"com.md.mdcms.views.MdSourceListingForImportView.refresh", e, true);
				} //end try
			} //end run
		}; //end actionRefresh
		actionRefresh.setText("REFRESH");
		actionRefresh.setToolTipText("REFRESH");
		actionRefresh.setImageDescriptor(MdPlugin.getImageDescriptor("icons/refresh.gif"));
	} //end makeActions
	
	
	private void showMessage(String message) {
		MessageDialog.openInformation(g_tableViewer.getControl().getShell(),
				"Distribution Queue View", message);
	} //end showMessage

	
	public void setFocus() {
		g_tableViewer.getControl().setFocus();
	} //end setFocus
	

	public void refresh() {
		// Reloads the list with the current trigger object and rebuilds the column headers from
		// the reply.
		IModel listObject = ListDataController.loadBasicList(g_triggerObject, SourceListingForImport.class);
		setInput(listObject, true);
	} //end refresh
	
	
	public void setInput(IModel listObject, boolean refreshHeaders) 	{
		// The trigger object is taken from the new list, so later refreshes reload with the
		// criteria this reply returned.
		g_viewObject = listObject;
		g_triggerObject = listObject.getTriggerObject();
		
		MdSLIViewLabelProvider labelProvider = (MdSLIViewLabelProvider) g_tableViewer.getLabelProvider ();
		labelProvider.setSessionId(g_triggerObject.getSessionId());

		if(refreshHeaders) {
			updateTableColumnsNew2 (listObject.getHeaders (),new TableSortListener());
		}//end if
		
		// This only ever shows and relabels confirm; it never hides it when CONFIRM is not
		// allowed.
		if (g_viewObject.isAllowedTo("CONFIRM")) {
			btnConfirm.setText(g_viewObject.getRequestCodeLabel("CONFIRM"));
			btnConfirm.setData("function","CONFIRM");
			btnConfirm.setVisible (true);
		} //end if
		
		// A null or empty list clears the table and sets its item count to 0.
		if (listObject.getList() != null && listObject.getList().size() > 0) {
			g_tableViewer.setInput(listObject.getList());
			g_tableViewer.setItemCount(listObject.getList().size());
		} //end if 
		else {
			g_tableViewer.setInput(null);
			g_tableViewer.setItemCount(0);
		}//end if

        g_tableLabel.setText(g_viewObject.createTitel());
        
		List<MdMessage> messages = g_viewObject.getResponseOperation().getMessages();
		if (messages != null && !messages.isEmpty()) {
			// highlight the row named by the first message
			int errorRow = Integer.valueOf(g_viewObject.getResponseOperation().getContainer ("MESSAGELIST"). getArray (). getArrayItems (). get (0).getRow ());
			// The row number in the message is 1-based, so a message for row 3 colours table item
			// 2.
			g_tableViewer.getTable ().getItem (errorRow - 1).setBackground (SWTResourceManager.getColor (3));
		}//end if
		
		g_tableViewer.refresh ();
		
        // The cached selection is dropped because it may still reference models from the replaced
        // list.
        g_selectedObjectsInView = null;	        
	} //end setInput
	
	
	/**
	 * Hides all four decorations and the error text first, then shows only those whose error flag
	 * is set, so flags from an earlier confirm never linger. It needs the four Text entries in
	 * objects, each holding a ControlDecoration under "decoration".
	 */
	private void updateView() {
		errorText.setText("");
		errorText.setVisible(false);
		
		Text rfpText = (Text) objects.get("MDRFP");
		ControlDecoration rfpControlDecoration = (ControlDecoration) rfpText.getData("decoration");
		rfpControlDecoration.hide();

		Text projText = (Text) objects.get("MDPROJ");
		ControlDecoration projControlDecoration = (ControlDecoration) projText.getData("decoration");
		projControlDecoration.hide();

		Text taskText = (Text) objects.get("MDTASK");
		ControlDecoration taskControlDecoration = (ControlDecoration) taskText.getData("decoration");
		taskControlDecoration.hide();

		Text stskText = (Text) objects.get("MDSTSK");
		ControlDecoration stskControlDecoration = (ControlDecoration) stskText.getData("decoration");
		stskControlDecoration.hide();

		if (g_viewObject.isFieldValue("GLOBALERR")) {
			if (g_viewObject.isFieldValue("RFPERR")) {
				rfpControlDecoration.show();
			}
			
			if (g_viewObject.isFieldValue("PROJERR")) {
				projControlDecoration.show();
			}

			if (g_viewObject.isFieldValue("TASKERR")) {
				taskControlDecoration.show();
			}
			
			if (g_viewObject.isFieldValue("STSKERR")) {
				stskControlDecoration.show();
			}
			errorText.setText(g_viewObject.getErrorMessage());
			errorText.setVisible(true);
			errorText.setBackground(g_viewObject.getErrorColor());
		}
	}

	/**
	 * Does nothing if the response has no SCREEN container. Header fields are always merged under
	 * function C.SIDR.UPD; row results are applied only when GLOBALERR is not set.
	 */
	private void updateViewObject () {
		Operation operation = g_viewObject.getResponseOperation();
		if (operation.getContainer("SCREEN") != null) {
			Container screenContainer = operation.getContainer("SCREEN");
			
			String function = "C.SIDR.UPD";
			g_viewObject.addUpdateFields(screenContainer.getFieldMap(function));
			g_hasGlobalError = false;
			g_hasRowErrors = false;
			if (!screenContainer.isFieldValue("GLOBALERR")) {
				List<Row> rows = screenContainer.getRows();
				List<IModel> models = g_viewObject.getList();
				for (Row row: rows) {
					// ROWNR is used as a 0-based index into the list, so ROWNR "2" updates the
					// third model.
					IModel mo = models.get(Integer.parseInt(row.getItemValue("ROWNR")));
					mo.addUpdateFields(row.getSortedItemsMapAsFieldsOld(function));
					if (mo.isFieldValue("ROWERR")) {
						g_hasRowErrors = true;
					} // end if
					// Finished rows get their IMPORT flag made read-only, so checkSelections and
					// propagateToModel skip them afterwards.
					if (mo.isFieldValue("ROWDONE")) {
						setSelectFieldsEditable (mo, "false");
					}
				} // end for
			} else {
				g_hasGlobalError = true;
			} // end else
		} // end if
	}

	
	/**
	 * The editable state is passed as the string "true" or "false".
	 */
	public void setSelectFieldsEditable(IModel model, String editable) {
		for(String fieldName : selectFieldList) {
			model.getFieldsField(fieldName).setEditable(editable);
		}//end for
		
	}

	
	/**
	 * For fieldName IMPORT the names become IMPORTALL (the per-row marker) and ALLIMPORT (the
	 * select-all flag). The first list row only receives the select-all value. Other rows change
	 * only when their IMPORT field is editable: "true" ticks a row whose IMPORTALL is true, and
	 * any other value clears it. value must not be null, and an editable row must also carry
	 * IMPORTALL.
	 */
	public void propagateToModel(String fieldName, String value) {
		MdLog.logInfo(new StringBuilder("propagate for: ").append(fieldName).append(" / ").append(value).toString());
		String fieldNameAll = new StringBuilder(String.valueOf(fieldName)).append("ALL").toString();
		String allFieldName = new StringBuilder("ALL").append(fieldName).toString();
		List<IModel> listObjects = g_viewObject.getList();
		int counter = 0;
		for(IModel iModel : listObjects) {
			if(counter < 1) {
				propagateToAllSelectFields(iModel, allFieldName, value);
			} else {
				Field field = iModel.getFieldsField(fieldName);
				Field fieldAll = iModel.getFieldsField(fieldNameAll);
				if(field != null && field.canEdit()) {
					if(value.equals("true")) {
						if(fieldAll.getBooleanValue()) {
							field.setValue(value);
							// Inside this branch the expression always gives "false", which clears
							// the other select fields of the row.
							propagateToSelectFields(iModel, fieldName, value.equals("true")? "false" : "true", false);
						}//end if
					} else {
						propagateToSelectFields(iModel, fieldName, "false", true);
					}//end if
				}//end if
			}//end if
			counter++;
		}//end for
	}

	/**
	 * Sets the named select-all flag to value and every other select-all flag to "false"; with
	 * only ALLIMPORT in the list, a different name just sets ALLIMPORT to "false".
	 */
	private void propagateToAllSelectFields(IModel iModel, String allFieldName, String value) {
		for(String key : allSelectFieldList) {
			if(!key.equals(allFieldName)) {
				iModel.setFieldValue(key, "false");
			} else {
				iModel.setFieldValue(allFieldName, value);
			}//end if
		}//end for
	}

	/**
	 * With thisField true, only fieldName receives value; with thisField false, every select field
	 * except fieldName does.
	 */
	private void propagateToSelectFields(IModel model, String fieldName, String value, boolean thisField) {
		for(String key : selectFieldList) {
			if(key.equals(fieldName) && thisField) {
				model.setFieldValue(key, value);
			} else if(!key.equals(fieldName) && !thisField) {
					model.setFieldValue(key, value);
			}//end if
		}//end for
	}

	
	/**
	 * Clears the row's other select fields, then clears the matching select-all flag on the first
	 * list row; the list must not be empty.
	 */
	public void deselectSelectFields(IModel model, String fieldName) {
		for(String key : selectFieldList) {
			if (!key.equals(fieldName)) {
				model.setFieldValue(key, "false");
			}//end if
		}//end for
		IModel firstModel =  g_viewObject.getList().get(0);
		String allFieldName = new StringBuilder("ALL").append(fieldName).toString();
		propagateToAllSelectFields(firstModel, allFieldName, "false");
	}

	
	protected void createTableColumns() {
		// Columns follow the iteration order of the header map. i counts hidden and blank headers
		// too, so the first-column setup applies only when the very first header is visible.
		Collection<Item> headerItems = g_viewObject.getHeaders().values();
		int i = 0;
		String itemId = null;
		for (Item item : headerItems) {
			if (item.canVisible() && !item.getValue().equals("")) {
				TableViewerColumn tvc = new TableViewerColumn(g_tableViewer, SWT.NONE);
				try {
					tvc.getColumn().setText(item.getValue());
					itemId = item.getId();
					if (i < 1) {
						// The first column is a fixed 60-pixel column whose editing support is
						// built with the flag true and the column index.
						tvc.getColumn().setWidth(60);
						tvc.setEditingSupport(new MdSLIListViewEditingSupport_Save(true, g_tableViewer,
								itemId, i, this));
							tvc.getColumn().setResizable(false);
					} else {
						int itemLength = item.getLength();
						if (itemId.equals("MDIMBR"))
							tvc.setEditingSupport(new MdSLIListViewEditingSupport_Save(g_tableViewer,
									itemId, this));
						else if (itemId.equals("MDLMBR"))
							tvc.setEditingSupport(new MdSLIListViewEditingSupport_Save(g_tableViewer,
									itemId, this));
						else if (itemId.equals("MDDIFF")) {
							// The difference column starts from a length of 8, so it becomes 64
							// pixels unless its title is longer.
							itemLength = 8;
							tvc.setEditingSupport(new MdSLIListViewEditingSupport_Save(g_tableViewer,
									itemId, this));
						}
						// Width comes from the larger of the field length and the title length. Up
						// to 50 it is multiplied by 8, so 10 gives 80 pixels; above 50 it is
						// multiplied by 2, so 60 gives 120.
						if (item.getValue().length() > itemLength)
							itemLength =  item.getValue().length();
		
						if (itemLength > 50)
							itemLength = itemLength * 2;
						else 
							itemLength = itemLength * 8;
						
						tvc.getColumn().setWidth(itemLength);
						if (item.getId().equals("MDOBJA")) {
							tvc.setEditingSupport(new MdSLIListViewEditingSupport_Save(g_tableViewer,
									itemId, this));
						}
						tvc.getColumn().setResizable(true);
					}
				} catch (Exception e) {
					// If setup fails, the column stays but its title is blanked.
					tvc.getColumn().setText("");
				}
			}
			i++;
		}//end for
		
		g_tableViewer.getTable().setHeaderVisible(true);
		g_tableViewer.getTable().setLinesVisible(true);
	}

	/**
	 * The error text comes first, spanning all four columns. Then each visible field adds four
	 * cells, and focusIsSet is threaded through so only the first eligible widget takes focus. A
	 * failure on one field is logged and the loop moves on to the next field.
	 */
	protected void initSingleFields() {
		boolean focusIsSet = false;
		errorText = TextFactory.createErrorText(g_parent, 4);

		Collection<Field> fields = g_viewObject.getFieldCollection();
		for (Field field : fields) {
			
			try {
				field.getId();
				if (field.canVisible()) {
					createLabel(g_parent, field);
					focusIsSet = createField(g_parent, field, focusIsSet);
					if (field.canEdit() ) {
						if( ! createNewButton(field) ) {
							LabelFactory.createFillerLabel(g_parent, null);
						}
					} else {
						LabelFactory.createFillerLabel(g_parent, null);
					}//end if
					LabelFactory.createFillerLabel(g_parent, null);
				}//end if
				
			} catch (Exception e) {
				MdLog.logError(e);
			}//end try
		}//end for

	}
	
	/**
	 * Returns false for every other field, so the caller puts in a filler to keep the four-cell
	 * row.
	 */
	private boolean createNewButton(Field field) {
		String fieldName = field.getId();
		if (fieldName.equals("MDRFP")) {
			createNewButtonRFP(field);
			return true;
		} else if (fieldName.equals("MDPROJ")) {
			createNewButtonProject(field);
			return true;
		} else if (fieldName.equals("MDTASK")) {
			createNewButtonTask(field);
			return true;
		} else if (fieldName.equals("MDSTSK")) {
			createNewButtonSubtask(field);
			return true;
		}//end if
		return false;
	}

	private void createNewButtonRFP(Field field) {
		final Button button = new Button(g_parent, 524288);
		button.setText("New RFP");
		// Width and height hints for the button.
		GridData gd = new GridData(100, 15);
		button.setLayoutData(gd);
		
		button.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent e) {
				doCreateRFP();	
		}//end mouseDown
		});//end new Mouse listener
	}

	@SuppressWarnings("static-access")
	private void doCreateRFP() {
		try {
	
		// The dialog opens only if the pre-add step reports OK. After OK, the new RFP id is
		// written into the MDRFP text, and the text's modify listener then sees the change.
		IModel treeObject = AddController.preAdd(g_viewObject, RFP.class);

		if (treeObject.isOk()) {
			AddModelDialog amd = new AddModelDialog(g_parent.getShell(), treeObject ,"Add");
			if (amd.open() == Dialog.OK) {
				treeObject = (ITreeObject) amd.getModel();
				String rfp = treeObject.getFields().get("MDRFP").getValue();
				((Text)objects. get ("MDRFP")).setText(rfp);
			} // end if
		} // end if
	} catch (Exception e) {
        new MdMessage(g_sessionId, 30,
        		"com.md.mdcms.views.MdSourceListingForImportView.doCreateRFP", e, true);
	} // end try
	}
	
	private void createNewButtonProject(Field field) {
		final Button button = new Button(g_parent, 524288);
		button.setText("New Project");
		GridData gd = new GridData(100, 15);
		button.setLayoutData(gd);
		
		button.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent e) {
				doCreateProject();	
		}//end mouseDown
		});//end new Mouse listener
	}

	/**
	 * Opens the add dialog for a new project and puts its id into the project field.
	 */
	private void doCreateProject() {
		try {

		IModel newObject = AddController.preAdd(g_viewObject, Project.class);

		if (newObject.isOk()) {
			// Group and user are mapped onto the MMAGRP and MMASSN fields of the new project
			// before the dialog opens.
			newObject.getFieldMapping().put("MDGRP", Arrays.asList("MMAGRP"));
			newObject.getFieldMapping().put("MDUSER", Arrays.asList("MMASSN"));
			// Unlike the other add dialogs, this one is parented to the active shell of the
			// current display.
			AddProjTaskSubtaskDialog amd = new AddProjTaskSubtaskDialog(Display.getCurrent().getActiveShell(), newObject ,"Add");
			if (amd.open() == Dialog.OK) {
				newObject = (ITreeObject) amd.getModel();
				Text text = (Text) objects.get ("MDPROJ");
				text.setText(newObject.getFieldValue("MDPROJ"));
			} // end if
		} // end if

	} catch (Exception e) {
		MdLog.logError("Error: actionAdd", e);
        new MdMessage(g_sessionId, 30, "Problem adding project", e, true);
	} // end try
	}

	protected void doCreateTask(){
		String project = ((Text)objects.get ("MDPROJ")).getText ();
		// The text widget is checked, but createTask reads the project from the view object's
		// field. A cancelled or failed dialog returns "", which clears the task text.
		if (null != project && !project.equals("")) {
			String taskValue = createTask("MDPROJ");
			((Text)objects.get ("MDTASK")).setText (taskValue);
		} // end if
	}

	private void createNewButtonTask(Field field) {
		final Button button = new Button(g_parent, 524288);
		button.setText("New Task");
		GridData gd = new GridData(100, 15);
		button.setLayoutData(gd);
		// The adapter receives this button; it starts hidden while the model has no project.
		g_textModifyAdapter.setBtnTask (button);
		button.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent e) {
				doCreateTask();	
		}//end mouseDown
		});//end new Mouse listener
		if ("".equals(g_viewObject.getFieldValue("MDPROJ"))) {
			button.setVisible (false);
		}
	}
	
	protected String createTask(String projectFieldName){
		String returnValue = "";
		
		try {
			ITreeObject task = new com.md.mdcms.model.Task();
			// The new task is seeded with the view object and its project before the pre-add call.
			task.setModel(g_viewObject);
			
			String mdnprojValue = g_viewObject.getFieldValue(projectFieldName);
			task.putField(new Field("MDPROJ", mdnprojValue));
			
			ITreeObject treeObject = AddController.preAddNew(task, Task.class);
			
			// Group and user are each mapped to two targets, and the content-assist entries pair
			// each group field with its user field.
			treeObject.getFieldMapping().put("MDGRP", Arrays.asList("MDAGRP", "MDTSTG"));
			treeObject.getFieldMapping().put("MDUSER", Arrays.asList("MDAUSER", "MDTSTU"));
			
			treeObject.getContentAssistConnection().add("MDAGRP;MDAUSR");
			treeObject.getContentAssistConnection().add("MDTSTG;MDTSTU");
			
			if (treeObject.isOk()) {
				AddProjTaskSubtaskDialog amd = new AddProjTaskSubtaskDialog(g_parent.getShell(), treeObject ,"Add");
				if (amd.open() == Dialog.OK) {
					treeObject = (ITreeObject) amd.getModel();
					returnValue = treeObject.getFieldValue("MDTASK");
				} // end if
			} // end if
	
		} catch (Exception e) {
					MdLog.logError("Error: actionAdd", e);
			        new MdMessage(g_sessionId, 30, "Problem adding task", e, true);
				} // end try

		// Returns "" unless the dialog ends with OK.
		return returnValue;
	}

	protected void doCreateSubtask(){
		String project = ((Text)objects.get ("MDPROJ")).getText ();
		String task = ((Text)objects.get ("MDTASK")).getText ();
		// A subtask needs a project and a task other than "" or "0". A cancelled dialog clears the
		// subtask text, as in doCreateTask.
		if (null != project && !project.equals("") &&
				null != task && !task.equals("") && !task.equals("0")) {
			String subtaskValue = createSubtask("MDPROJ", "MDTASK");
			((Text)objects.get ("MDSTSK")).setText (subtaskValue);
		} // end if
	}

	
	private void createNewButtonSubtask(Field field) {
		final Button button = new Button(g_parent, 524288);
		button.setText("New Subtask");
		GridData gd = new GridData(100, 15);
		button.setLayoutData(gd);
		g_textModifyAdapter.setBtnSubtask (button);
		button.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent e) {
				doCreateSubtask();	
		}//end mouseDown
		});//end new Mouse listener
		// Starts hidden when the project is empty or the task counts as an empty number for
		// MdUtil.
		if ("".equals(g_viewObject.getFieldValue("MDPROJ")) ||
			MdUtil.isEmptyNumberField (g_viewObject.getFieldValue("MDTASK"))) {
			button.setVisible (false);
		}
	}
	
	
	/**
	 * Works like createTask, but also seeds the task number and returns MDSTSK.
	 */
	protected String createSubtask(String projectFieldName, String taskFieldName){
		String returnValue = "";
		
		try {
			ITreeObject subtask = new com.md.mdcms.model.Subtask();
			subtask.setModel(g_viewObject);
			
			String mdnprojValue = g_viewObject.getFieldValue(projectFieldName);
			subtask.putField(new Field("MDPROJ", mdnprojValue));
			
			String mdtaskValue = g_viewObject.getFieldValue(taskFieldName);
			subtask.putField(new Field("MDTASK", mdtaskValue));
			
			ITreeObject treeObject = AddController.preAddNew(subtask, Subtask.class);
			
			treeObject.getFieldMapping().put("MDGRP", Arrays.asList("MDAGRP", "MDTSTG"));
			treeObject.getFieldMapping().put("MDUSER", Arrays.asList("MDAUSER", "MDTSTU"));
			
			treeObject.getContentAssistConnection().add("MDAGRP;MDAUSR");
			treeObject.getContentAssistConnection().add("MDTSTG;MDTSTU");
			
			if (treeObject.isOk()) {
				AddProjTaskSubtaskDialog amd = new AddProjTaskSubtaskDialog(g_parent.getShell(), treeObject ,"Add");
				if (amd.open() == Dialog.OK) {
					treeObject = (ITreeObject) amd.getModel();
					returnValue = treeObject.getFieldValue("MDSTSK");
				} // end if
			} // end if
	
		} catch (Exception e) {
					MdLog.logError("Error: actionAdd", e);
			        new MdMessage(g_sessionId, 30, "Problem adding subtask", e, true);
				} // end try

		return returnValue;
	}

	protected void createLabel(Composite container, Field field) {
		LabelFactory.createLabel(container, field);
	}

	/**
	 * Picks the widget by field type: B checkbox, D date, T time, L list, anything else text. Date
	 * and list widgets go into objects only when editable, and a read-only list gets a non-stored
	 * combo text. A time field takes focus even when read-only. Only the default text fields get
	 * the shared modify adapter. Returns the updated focus flag.
	 */
	protected boolean createField(Composite container, Field field,
			boolean focusIsSet) {
		boolean editable = field.canEdit();
		String fieldName = field.getId();
		Button button;
		if ("B".equals(field.getType())) {
			button = ButtonFactory.createCheckbox(container, field);
			if (!focusIsSet && editable) {
				button.setFocus();
				focusIsSet = true;
			}//end if
			objects.put(fieldName, button);
		} else if ("D".equals(field.getType())) {
			Text text = TextFactory.createDateText(container, field, sessionId, 1);
			if (editable && !focusIsSet) {
				text.setFocus();
				focusIsSet = true;
			}//end if
			if (editable) {
				objects.put(fieldName, text);
			}//end if
		} else if ("T".equals(field.getType())) {
			Text text = TextFactory.createTimeText(container, field,
					sessionId, 1);
			if (!focusIsSet) {
				text.setFocus();
				focusIsSet = true;
			}//end if
			objects.put(fieldName, text);
		} else if ("L".equals(field.getType())) {
			if (editable) {
				Combo combo = DdlFactory.createCombo(container, field, sessionId);
				if (!focusIsSet) {
					combo.setFocus();
					focusIsSet = true;
				}//end if
				objects.put(fieldName, combo);
			} else {
				DdlFactory.createComboText(container, field, sessionId);
			}//end if 
		} else { 
			
			Text text = null;
			text = (Text) TextFactory.createText(container,this.getClass()
					.getSimpleName(), field,null,  g_viewObject);
			
			if (!focusIsSet && editable) {
				text.setFocus();
				focusIsSet = true;
			}//end if
			text.addModifyListener(g_textModifyAdapter);
			objects.put(fieldName, text);
		}//end if 
		return focusIsSet;
	}

	/**
	 * checks if a button can be enabled since a field is selected
	 * 
	 */
	public void checkSelections() {
		// Returns at the first row whose IMPORT field is both editable and true. Rows locked after
		// ROWDONE are skipped, and an empty list leaves confirm disabled.
		List<IModel> models = g_viewObject.getList();
		for(IModel iModel : models) {
			for(String selFieldName : selectFieldList) {
				Field selField = iModel.getFieldsField(selFieldName);
				if(selField != null && selField.canEdit()) {
					if(selField.getBooleanValue()) {
						btnConfirm.setEnabled(true);
						return;
					}//end if
				}//end if
			}//end for
		}//end for
		btnConfirm.setEnabled(false);
	}

	@Override
	protected void fillActions() {
		// Registered under REFRESH in g_actionlist, the map that fillContextMenu passes to
		// OptionListController.
		g_actionlist.put ("REFRESH", actionRefresh);
	}
	
}
