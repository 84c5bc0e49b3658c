/*
 * Shows a list of source members prepared for import as a virtual SWT table, with a form of single
 * fields above it and a confirm button below. createPartControl builds everything from the model
 * taken from MdStore's transfer store, so the view only works when that model is set before the
 * part opens. The form fields are registered in g_uiObjects by field id;
 * fillViewObjectWithDialogData copies their values back into g_viewObject, and updateView reads
 * error flags from it to mark fields. Clicking a member or difference cell opens or compares
 * sources, and checkSelections enables the confirm button once any row has a ticked, editable
 * selection field. The "New" buttons open add dialogs and write the created RFP, project, task or
 * subtask number into the matching text.
 */
package com.md.mdcms.views;

import com.md.mdcms.DateTimeUtil;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.MdStore;
import com.md.mdcms.MdUtil;
import com.md.mdcms.controller.AddController;
import com.md.mdcms.controller.CompareController;
import com.md.mdcms.controller.OptionListController;
import com.md.mdcms.dialogs.AddModelDialog;
import com.md.mdcms.dialogs.AddProjTaskSubtaskDialog;
import com.md.mdcms.dialogs.listener.TextModifyAdapterDialog;
import com.md.mdcms.model.Comparison;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.ITreeObject;
import com.md.mdcms.model.Item;
import com.md.mdcms.model.MdMessage;
import com.md.mdcms.model.Project;
import com.md.mdcms.model.RFP;
import com.md.mdcms.model.SourceListingForImport;
import com.md.mdcms.model.Subtask;
import com.md.mdcms.model.Task;
import com.md.mdcms.views.factory.ButtonFactory;
import com.md.mdcms.views.factory.DdlFactory;
import com.md.mdcms.views.factory.LabelFactory;
import com.md.mdcms.views.factory.TextFactory;
import com.md.mdcms.views.model.SelectItemData;
import com.md.mdcms.views.provider.MdLazyTableViewContentProvider;
import com.md.mdcms.views.provider.MdSLIListViewEditingSupport;
import com.md.mdcms.views.provider.MdSLIViewLabelProvider;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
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

/**
 * A view that builds its widgets from a transfer model, fills the table lazily and relies on the
 * base view's shared g_ fields for state.
 */
public class MdSourceListingForImportView extends MdVirtualView {
	static public Logger LOG = LogManager.getLogger(MdSourceListingForImportView.class);
	/**
	 * The ID of the view as specified by the extension.
	 */
	static public final String ID = "com.md.mdcms.views.MdSourceListingForImportView";
	/**
	 * 
	 * Standard constructor
	 * 
	 */
	public MdSourceListingForImportView() {
		// The select-field lists go to the base view, which uses them to size the leading
		// selection columns; this g_viewObject is replaced in createPartControl by the transfer
		// model.
		super(ID, SourceListingForImport.allSelectFieldList, SourceListingForImport.selectFieldList);
		g_viewObject = new SourceListingForImport();
	}
	
	@Override
	public void init(IViewSite site) throws PartInitException {
		super.init(site);
	}

	/**
	 * Saved view state is restored before the site is initialised, so the base view has it ready
	 * when the part is built.
	 */
	public void init(IViewSite site, IMemento memento) throws PartInitException {
		restoreViewState(memento, ID);
		init(site);
	}
	
	public void saveState(IMemento memento) {
		saveViewState(memento);
 	}

	/**
	 * Call order matters here: single fields must exist before the table, and actions must be made
	 * before fillActions and the context menu read them.
	 */
	public void createPartControl(Composite parent)  {
		// you get the data over the transfer store
		g_viewObject = MdStore.getTransferModel();
		// Without a transfer model no widgets are built and the part stays empty.
		if (g_viewObject == null) {
			parent = null;
			return;
		}
		g_parent = parent;
		// get the search object
		try {
			// The trigger object is a fresh instance of the same class as the view object's
			// trigger, and the next step copies the trigger's model into it; if instantiation
			// fails only a log entry is written.
			g_triggerObject = (IModel) g_viewObject.getTriggerObject().getClass().newInstance();
		} catch (IllegalAccessException e) {
			MdLog.logError(e);
		} catch (InstantiationException e) {
			MdLog.logError(e);
		}
		g_triggerObject.setModel(g_viewObject.getTriggerObject());
		// The parent list view id, session id and secondary id come from the transfer model so
		// later calls act in the same session as the list that opened this view.
		parentViewId = g_viewObject.getListViewId();
		g_sessionId = g_viewObject.getSessionId();
		g_secondaryId = g_viewObject.getSecondaryId();
		// define the grid 4 cols
		GridLayout layout = new GridLayout();
		layout.numColumns = 4;
		layout.verticalSpacing = 1;
		layout.marginWidth = 5;
		layout.marginHeight = 5;
		// Four columns match initSingleFields, which fills exactly four cells for each visible
		// field: label, input, button or filler, filler.
		parent.setLayout(layout);
		// title
		g_tableLabel = LabelFactory.createViewTableLabel(parent, 1);
		g_tableLabel.setText(g_viewObject.createTitel());
		GridData layoutData = new GridData();
		layoutData.horizontalSpan = 4;
		layoutData.grabExcessHorizontalSpace = true;
		layoutData.horizontalAlignment = SWT.FILL;
		g_tableLabel.setLayoutData(layoutData);
		g_textModifyAdapter = new TextModifyAdapterDialog(g_viewObject);
		g_uiObjects = new HashMap<String,Object>();
		// single fields
		initSingleFields();
		// display the list
		g_tableViewer = new TableViewer(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.VIRTUAL | SWT.FULL_SELECTION);
		// SWT.VIRTUAL plus the lazy content provider means rows are only materialised when shown;
		// setItemCount below tells the table how many rows exist.
		g_tableViewer.setContentProvider(new MdLazyTableViewContentProvider(g_tableViewer));
		createTableColumns();
		// the label provider
		g_tableLabelProvider = new MdSLIViewLabelProvider();
		g_tableLabelProvider.setSessionId(g_triggerObject.getSessionId());
		g_tableViewer.setLabelProvider(g_tableLabelProvider);
		g_tableViewer.setUseHashlookup(true);
		layoutData = new GridData();
		layoutData.horizontalSpan = 4;
		layoutData.grabExcessHorizontalSpace = true;
		layoutData.grabExcessVerticalSpace = true;
		layoutData.horizontalAlignment = SWT.FILL;
		layoutData.verticalAlignment = SWT.FILL;
		g_tableViewer.getControl().setLayoutData(layoutData);
		// small lists are loaded at once, larger ones by the unpack job
		if (g_viewObject.getList().size() <= g_initialFramesize) {
			g_finishListJob = false;
			setSelectAllFieldsEditable();
		} else {
			g_finishListJob = true;
			prepareUnpackListJob();
		}
		// Input and item count are both set from the same list so the virtual table's row count
		// matches the list size.
		g_tableViewer.setInput(g_viewObject.getList());
		g_tableViewer.setItemCount(g_viewObject.getList().size());
		// standard buttons
		g_btnConfirm = new Button(parent, SWT.BORDER | SWT.RADIO | SWT.PUSH);
		g_btnConfirm.setData("function", "CONFIRM");
		g_btnConfirm.setText(g_viewObject.getRequestCodeLabel("CONFIRM"));
		g_btnConfirm.setVisible(g_viewObject.isAllowedTo("CONFIRM"));
		// The confirm button starts disabled; checkSelections enables it once a row has a ticked,
		// editable selection field.
		g_btnConfirm.setEnabled(false);
		layoutData = new GridData();
		layoutData.horizontalAlignment = 64;
		layoutData.verticalAlignment = SWT.FILL;
		layoutData.horizontalAlignment = SWT.FILL;
		layoutData.horizontalSpan = 4;
		g_btnConfirm.setLayoutData(layoutData);
		g_btnConfirm.addMouseListener(new ButtonMouseListener());
		// The modify adapter receives the confirm button so it can also drive its enabled state,
		// starting from the same disabled setting.
		g_textModifyAdapter.setAdditionalBtnOkEnabled(false);
		g_textModifyAdapter.setBtnOk(g_btnConfirm);
		hookListeners();
		makeActions();
		fillActions();
		hookContextMenu();
		contributeToActionBars();
		getSite().setSelectionProvider(g_tableViewer);
		// schedule the list job
		if (g_finishListJob) {
			// The job is scheduled only after all widgets and listeners exist, so rows it unpacks
			// land in a fully built table.
			g_unpackListJob.schedule();
		}
		// Pane should have focus
		setFocus();
	}
	
	protected void hookListeners() {
		hookMouseAndKeyListenersForTableViewer();
		// The selection listener is a separate class given this view, so table selection changes
		// call back into this instance.
		g_tableViewer.addSelectionChangedListener(new MdSourceListingForImportViewClosure(this));
	}
	
	/**
	 * Acts on the column recorded in g_selectedColumnName; clicks in any other column do nothing.
	 */
	protected void processLeftMouseClick(IModel selectedObject) {
		// A click on MDIMBR opens the member named by MDILIB, MDISFL and MDIMBR, passed as SRCLIB,
		// SRCFIL and SRCMBR together with the row's MDAGP and MDLVL.
		if (g_selectedColumnName != null && g_selectedColumnName.equals("MDIMBR")) {
			IModel obj = new SourceListingForImport();
			obj.setSessionId(g_sessionId);
			obj.putField(new Field("MDAGP",selectedObject.getFieldValue("MDAGP")));
			obj.putField(new Field("MDLVL",selectedObject.getFieldValue("MDLVL")));
			obj.putField(new Field("SRCLIB",selectedObject.getFieldValue("MDILIB")));
			obj.putField(new Field("SRCFIL",selectedObject.getFieldValue("MDISFL")));
			obj.putField(new Field("SRCMBR",selectedObject.getFieldValue("MDIMBR")));
			sourceAction(obj,false,false);
		} else if (g_selectedColumnName != null && g_selectedColumnName.equals("MDLMBR")) {
			IModel obj = new SourceListingForImport();
			obj.setSessionId(g_sessionId);
			obj.putField(new Field("MDAGP",selectedObject.getFieldValue("MDAGP")));
			obj.putField(new Field("MDLVL",selectedObject.getFieldValue("MDLVL")));
			obj.putField(new Field("SRCLIB",selectedObject.getFieldValue("MDLLIB")));
			obj.putField(new Field("SRCFIL",selectedObject.getFieldValue("MDLSFL")));
			obj.putField(new Field("SRCMBR",selectedObject.getFieldValue("MDLMBR")));
			sourceAction(obj,false,false);
		} else if ( g_selectedColumnName != null && g_selectedColumnName.equals("MDDIFF")) {
			if (      selectedObject.getFieldValue("MDDIFF").equals("CODE")  
					|| selectedObject.getFieldValue("MDDIFF").equals("TYPE")) {
                 // Side 1 of the comparison is the MDI member and side 2 the MDL member, both with
                 // source type "M", in the row's own session.
                 IModel comp = new Comparison();
                 comp.setSessionId(selectedObject.getSessionId());
                 comp.putField(new Field("MDAGP",selectedObject.getFieldValue("MDAGP")));
                 comp.putField(new Field("MDLVL",selectedObject.getFieldValue("MDLVL")));
                 comp.putField(new Field("SRCTYP1","M"));
                 comp.putField(new Field("MDSLIB1",selectedObject.getFieldValue("MDILIB")));
                 comp.putField(new Field("MDSFIL1",selectedObject.getFieldValue("MDISFL")));
                 comp.putField(new Field("MDSMBR1",selectedObject.getFieldValue("MDIMBR")));
                 
                 comp.putField(new Field("SRCTYP2","M"));
                 comp.putField(new Field("MDSLIB2",selectedObject.getFieldValue("MDLLIB")));
                 comp.putField(new Field("MDSFIL2",selectedObject.getFieldValue("MDLSFL")));
                 comp.putField(new Field("MDSMBR2",selectedObject.getFieldValue("MDLMBR")));
                 CompareController compareController = new CompareController();
                 compareController.compareAction(comp,"COMPARE");   
			}
		} 
	}
	
	@SuppressWarnings("unchecked")
	private void fillViewObjectWithDialogData() {
		Collection<Object> swtObjects = g_uiObjects.values();
		String value = null;
		String type = null;
		String name = null;
		for (Object swtObject : swtObjects) {
			name = null;
			value = "";
			type = null;
			if (swtObject instanceof Text) {
				Text text = (Text)swtObject;
				name =  (String)text.getData("fieldName");
				type =  (String)text.getData("fieldType");
				value = text.getText();
				// Empty or disabled texts are skipped, so the model keeps its earlier value for
				// those fields instead of being cleared.
				if (value == null || value.equals("") || ! text.isEnabled() ) {
					continue;
				} else if ("D".equals(type)) {
					// Date and time texts are converted from display form to the internal form for
					// this session before storing; time uses the length argument 6.
					value = DateTimeUtil.convertDateToIntern(value,g_sessionId);
				} else  if ("T".equals(type)) {
					value = DateTimeUtil.convertTimeToIntern(value,6,g_sessionId);
				}
				g_viewObject.setFieldValue(name, value);
			} else if (swtObject instanceof Combo) {
				Combo combo = (Combo) swtObject;
				SelectItemData sid = (SelectItemData)combo.getData("selectItemData");
				if (! combo.isEnabled() ) {
					continue;
				}
				name =  (String)combo.getData("fieldName");
				type =  (String)combo.getData("fieldType");
				int index = combo.getSelectionIndex();
				// A combo with no selection writes an empty code; otherwise the code comes from
				// the SelectItemData stored on the combo for that index.
				if (index == -1) {
					value = "";
				} else {
					value = sid.getCodeForIndex(index);
				}
				g_viewObject.setFieldValue(name, value);	
			} else if (swtObject instanceof Button) {
				Button button = (Button) swtObject;
				if (! button.isEnabled()) {
					continue;
				}
				name = (String)button.getData("fieldName");
				type = (String)button.getData("fieldType");
				boolean marked = button.getSelection();
				// Check boxes are stored as the text "true" or "false".
				value = String.valueOf(marked);
				g_viewObject.setFieldValue(name, value);
			}
		}
	}

	private void hookContextMenu() {
		MenuManager menuMgr = new MenuManager("#PopupMenu");
		// With remove-all-when-shown the menu is emptied before each showing and rebuilt by the
		// listener, which calls fillContextMenu.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new MdSourceListingForImportViewClosure2(this));
		Menu menu = menuMgr.createContextMenu(g_tableViewer.getControl());
		g_tableViewer.getControl().setMenu(menu);
		// Registering with the site lets other contributions add to this table's context menu.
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
	 * Syncs the table selection first so the option list is built for the row now selected, using
	 * the actions in g_actionlist.
	 */
	private void fillContextMenu(IMenuManager manager) {
		setTableViewerSelection();
		OptionListController.getOptionListFor(
				g_actionlist,
				manager,
				g_viewObject,
				getSelectedObjectInView(),
				null);
	}

	@Override
	protected void fillLocalToolBar(IToolBarManager manager) {
		manager.add(actionRefresh);
	}

	@Override
	protected void makeActions() {
		// View/Edit actions are made first; fillActions and the menus then read actionRefresh
		// created here.
		makeViewEditActions();
		actionRefresh = new MdSourceListingForImportViewClosure3(this);
		actionRefresh.setText("REFRESH");
		actionRefresh.setToolTipText("REFRESH");
		actionRefresh.setImageDescriptor(MdPlugin.getImageDescriptor("icons/refresh.gif"));
	}
	
	@Override
	protected void makeViewEditActions() {
		actionViewEdit = new MdSourceListingForImportViewClosure4(this);
		actionViewEdit.setId("VWEDT");
		actionViewEdit.setText("View/Edit");
		actionViewEdit.setToolTipText("View/Edit");
		actionViewEdit.setImageDescriptor(MdPlugin.getImageDescriptor("icons/viewedit.gif"));
		actionViewEditNewTab = new MdSourceListingForImportViewClosure5(this);
		actionViewEditNewTab.setId("VWEDTNT");
		actionViewEditNewTab.setText("View/Edit in new tab");
		actionViewEditNewTab.setToolTipText("View/Edit in new tab");
		actionViewEditNewTab.setImageDescriptor(MdPlugin.getImageDescriptor("icons/vieweditnt.gif"));
	}
	
	/**
	 * Expects Text controls for MDRFP, MDPROJ, MDTASK and MDSTSK in g_uiObjects, each with a
	 * ControlDecoration stored under "decoration".
	 */
	protected void updateView() {
		// All marks are cleared first, so a field flagged in an earlier round loses its mark once
		// its error flag is gone.
		g_errorText.setText("");
		g_errorText.setVisible(false);
		Text rfpText = (Text) g_uiObjects.get("MDRFP");
		ControlDecoration rfpControlDecoration = (ControlDecoration)rfpText.getData("decoration");
		rfpControlDecoration.hide();
		Text projText = (Text) g_uiObjects.get("MDPROJ");
		ControlDecoration projControlDecoration = (ControlDecoration)projText.getData("decoration");
		projControlDecoration.hide();
		Text taskText = (Text) g_uiObjects.get("MDTASK");
		ControlDecoration taskControlDecoration = (ControlDecoration)taskText.getData("decoration");
		taskControlDecoration.hide();
		Text stskText = (Text) g_uiObjects.get("MDSTSK");
		ControlDecoration stskControlDecoration = (ControlDecoration)stskText.getData("decoration");
		stskControlDecoration.hide();
		// Field marks and the message are shown only when GLOBALERR is set; a single flag such as
		// RFPERR without it shows nothing.
		if ( g_viewObject.isFieldValue("GLOBALERR")) {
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
			g_errorText.setText(g_viewObject.getErrorMessage());
			g_errorText.setVisible(true);
			g_errorText.setBackground(g_viewObject.getErrorColor());
		}
	}
	
	@Override
	protected void createTableColumns() {
		// Index i counts every header, hidden ones included, so it stays the header's position and
		// is what the editing support receives.
		Collection<Item> headerItems = g_viewObject.getHeaders().values();
		int i = 0;
		String itemId = null;
		for (Item item : headerItems) {
			// Headers that cannot be visible or have an empty caption get no column but still
			// advance i.
			if (! item.canVisible() || item.getValue().equals("")){
				i++;
				continue;
			}
			TableViewerColumn tvc = new TableViewerColumn(g_tableViewer, SWT.NONE);
			try {
				tvc.getColumn().setText(item.getValue());
				itemId = item.getId();
				// The first g_allSelectFieldList.size() headers are the selection columns: fixed
				// 60 pixels wide, editable, not resizable.
				if (i < g_allSelectFieldList.size()) {
					tvc.getColumn().setWidth(60);
					tvc.setEditingSupport(new MdSLIListViewEditingSupport(true,g_tableViewer,itemId,i,this));
					tvc.getColumn().setResizable(false);
				} else {
					int itemLength = item.getLength();
					// MDIMBR, MDLMBR and MDDIFF get editing support so clicks in them reach the
					// view; MDDIFF is sized as if 8 characters long.
					if ( itemId.equals("MDIMBR")) {
						 tvc.setEditingSupport(new MdSLIListViewEditingSupport(g_tableViewer,itemId,this));
					} else if ( itemId.equals("MDLMBR")) {
						 tvc.setEditingSupport(new MdSLIListViewEditingSupport(g_tableViewer,itemId,this));
					} else if ( itemId.equals("MDDIFF")) {
						itemLength = 8;
						tvc.setEditingSupport(new MdSLIListViewEditingSupport(g_tableViewer,itemId,this));
					}
					// A caption longer than the field length sets the width instead.
					if (item.getValue().length() > itemLength) {
						itemLength = item.getValue().length();
					}
					// long fields get less width per character
					if (itemLength > 50) {
						itemLength = itemLength * 2;  
					} else {
						itemLength = itemLength * 8; 
					}
					tvc.getColumn().setWidth(itemLength);
					if (item.getId().equals("MDOBJA")) {
						tvc.setEditingSupport(new MdSLIListViewEditingSupport(g_tableViewer,itemId,this));
					}
					tvc.getColumn().setResizable(true);
				}
			} catch (Exception e) {
				// Any failure while setting up a column leaves it in the table with an empty
				// caption instead of stopping the loop.
				tvc.getColumn().setText("");
			}
			i++;
		}
		g_tableViewer.getTable().setHeaderVisible(true);
		g_tableViewer.getTable().setLinesVisible(true);
	}
	
	/**
	 * Builds one four-cell grid row per visible field; an exception on one field is logged and the
	 * loop continues with the next.
	 */
	protected void initSingleFields() {
		boolean focusIsSet = false;
		g_errorText = TextFactory.createErrorText(g_parent, 4);
		// activate error text
		g_textModifyAdapter = new TextModifyAdapterDialog(g_viewObject);
		g_textModifyAdapter.setErrorText(g_errorText);
		// iterate through the fields
		Collection<Field> fields = g_viewObject.getFieldCollection();
		for (Field field : fields) {
			try {
				@SuppressWarnings("unused")
				String testValue = field.getId();
				// visible
				if (! field.canVisible()) {
					continue;
				}
				createLabel(g_parent,field);
				// The focus flag is threaded through the loop so only the first control that takes
				// focus keeps it.
				focusIsSet = createField(g_parent,field,focusIsSet);
				if (field.canEdit()) {
					// Editable fields without a New button, and all read-only fields, get a filler
					// in the third cell to keep the four-column rhythm.
					if ( ! createNewButton(field)) {
						LabelFactory.createFillerLabel(g_parent, null);
					}
				} else {
					LabelFactory.createFillerLabel(g_parent, null);
				}
				LabelFactory.createFillerLabel(g_parent, null);
			} catch (Exception e) {
				MdLog.logError(e);
			}
		}
	}

	/**
	 * Returns true only for MDRFP, MDPROJ, MDTASK and MDSTSK, after adding the matching New button
	 * in the third grid cell.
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
		}
		return false;
	}
	
	private void createNewButtonRFP(Field field) {
		Button button = new Button(g_parent, 524288);
		button.setText("New RFP");
		GridData gd = new GridData(100, 15);
		button.setLayoutData(gd);
		button.addMouseListener(new MdSourceListingForImportViewClosure6(this));
	}
	
	/**
	 * Opens an add dialog for a new RFP prepared by AddController; on OK the new MDRFP value is
	 * written into the MDRFP text.
	 */
	private void doCreateRFP() {
		try {
			IModel treeObject = AddController.preAdd(g_viewObject,RFP.class);
			if (treeObject.isOk()) {
				AddModelDialog amd = new AddModelDialog(g_parent.getShell(), treeObject, "Add");
				if (amd.open() == Window.OK) {
					treeObject = (ITreeObject) amd.getModel();
					String rfp = ((Field) treeObject.getFields().get("MDRFP")).getValue();
					Text text = (Text)g_uiObjects.get("MDRFP");
					text.setText(rfp);
				}
			}
		} catch (Exception e) {
			// Any failure is reported to the user through an MdMessage for this session.
			@SuppressWarnings("unused")
			MdMessage usermsg = new MdMessage(g_sessionId,30,
					"com.md.mdcms.views.MdSourceListingForImportView.doCreateRFP",e,true);
		}
	}
	
	private void createNewButtonProject(Field field) {
		Button button = new Button(g_parent, 524288);
		button.setText("New Project");
		GridData gd = new GridData(100, 15);
		button.setLayoutData(gd);
		button.addMouseListener(new MdSourceListingForImportViewClosure7(this));
	}
	
	/**
	 * The field mappings link MDGRP to MMAGRP and MDUSER to MMASSN in the add dialog; on OK the
	 * new project number is written into the MDPROJ text.
	 */
	private void doCreateProject() {
		try {
			IModel newObject = AddController.preAdd(g_viewObject,Project.class);
			if (newObject.isOk()) {
				newObject.getFieldMapping().put("MDGRP", 
						Arrays.asList("MMAGRP"));
				newObject.getFieldMapping().put("MDUSER", 
						Arrays.asList("MMASSN"));
				AddProjTaskSubtaskDialog amd = new AddProjTaskSubtaskDialog(Display.getCurrent()
						.getActiveShell(), newObject, "Add");
				if (amd.open() == Window.OK) {
					newObject = (ITreeObject) amd.getModel();
					Text text = (Text)g_uiObjects.get("MDPROJ");
					text.setText(newObject.getFieldValue("MDPROJ"));
				}
			}
		} catch (Exception e) {
			MdLog.logError("Error: actionAdd", e);
			@SuppressWarnings("unused")
			MdMessage msg = new MdMessage(g_sessionId,30, 
					"Problem adding project",e,true);
		}
	}

	private void createNewButtonTask(Field field) {
		Button button = new Button(g_parent, 524288);
		button.setText("New Task");
		GridData gd = new GridData(100, 15);
		button.setLayoutData(gd);
		g_textModifyAdapter.setBtnTask(button);
		button.addMouseListener(new MdSourceListingForImportViewClosure8(this));
		// The task button starts hidden while the view object has no project; it is also handed to
		// the modify adapter.
		if ("".equals(g_viewObject.getFieldValue("MDPROJ"))) {
			button.setVisible(false);
		}
	}
	
	/**
	 * Does nothing while the project text is empty; otherwise the result of createTask, which is
	 * empty on cancel or error, replaces the MDTASK text.
	 */
	protected void doCreateTask() {
		String project = ((Text) g_uiObjects.get("MDPROJ")).getText();
		if (project == null || project.equals("")) {
			return;
		}
		String taskValue = createTask("MDPROJ");
		((Text) g_uiObjects.get("MDTASK")).setText(taskValue);
	}

	/**
	 * Builds a Task on top of the view object with MDPROJ taken from g_viewObject's field, not
	 * from the text, and returns the new task number or "" if the dialog is cancelled or fails.
	 */
	protected String createTask(String projectFieldName) {
		String returnValue = "";
		try {
			ITreeObject task = new Task();
			task.setModel(g_viewObject);
			String mdnprojValue = g_viewObject.getFieldValue(projectFieldName);
			task.putField(new Field("MDPROJ", mdnprojValue));
			ITreeObject treeObject = AddController.preAddNew(task,Task.class);
			// Group and user fields are mapped and paired for content assist so the dialog can
			// fill the group and user fields of both pairs.
			treeObject.getFieldMapping().put("MDGRP", 
					Arrays.asList("MDAGRP","MDTSTG"));
			treeObject.getFieldMapping().put("MDUSER", 
					Arrays.asList("MDAUSER","MDTSTU"));
			treeObject.getContentAssistConnection().add("MDAGRP;MDAUSR");
			treeObject.getContentAssistConnection().add("MDTSTG;MDTSTU");
			if (treeObject.isOk()) {
				AddProjTaskSubtaskDialog amd = new AddProjTaskSubtaskDialog(g_parent.getShell(),
						treeObject, "Add");
				if (amd.open() == Window.OK) {
					treeObject = (ITreeObject) amd.getModel();
					returnValue = treeObject.getFieldValue("MDTASK");
				}
			}
		} catch (Exception e) {
			MdLog.logError("Error: actionAdd", e);
			@SuppressWarnings("unused")
			MdMessage msg = new MdMessage(g_sessionId,30, 
					"Problem adding task",e,true);
		}
		return returnValue;
	}

	private void createNewButtonSubtask(Field field) {
		Button button = new Button(g_parent, 524288);
		button.setText("New Subtask");
		GridData gd = new GridData(100, 15);
		button.setLayoutData(gd);
		g_textModifyAdapter.setBtnSubtask(button);
		button.addMouseListener(new MdSourceListingForImportViewClosure9(this));
		// The subtask button starts hidden unless both a project and a non-empty task number are
		// present.
		if ("".equals(g_viewObject.getFieldValue("MDPROJ")) ||
				MdUtil.isEmptyNumberField(g_viewObject.getFieldValue("MDTASK"))) {
			button.setVisible(false);
		}
	}
	
	/**
	 * Returns early when project or task is missing or the task is "0"; a cancelled or failed
	 * dialog writes "" into the MDSTSK text.
	 */
	protected void doCreateSubtask() {
		String project = ((Text) g_uiObjects.get("MDPROJ")).getText();
		String task = ((Text) g_uiObjects.get("MDTASK")).getText();
		if (project == null || task == null || 
				project.equals("") || task.equals("") || 
				task.equals("0")) {
			return;
		}
		String subtaskValue = createSubtask("MDPROJ", "MDTASK");
		((Text) g_uiObjects.get("MDSTSK")).setText(subtaskValue);
	}

	
	/**
	 * Same flow as createTask, with both MDPROJ and MDTASK copied from g_viewObject, returning the
	 * new MDSTSK value or "".
	 */
	protected String createSubtask(String projectFieldName, String taskFieldName) {
		String returnValue = "";
		try {
			ITreeObject subtask = new Subtask();
			subtask.setModel(g_viewObject);
			String mdnprojValue = g_viewObject.getFieldValue(projectFieldName);
			subtask.putField(new Field("MDPROJ", mdnprojValue));
			String mdtaskValue = g_viewObject.getFieldValue(taskFieldName);
			subtask.putField(new Field("MDTASK", mdtaskValue));
			ITreeObject treeObject = AddController.preAddNew(subtask,Subtask.class);
			treeObject.getFieldMapping().put("MDGRP", 
					Arrays.asList("MDAGRP","MDTSTG"));
			treeObject.getFieldMapping().put("MDUSER", 
					Arrays.asList("MDAUSER","MDTSTU"));
			treeObject.getContentAssistConnection().add("MDAGRP;MDAUSR");
			treeObject.getContentAssistConnection().add("MDTSTG;MDTSTU");
			if (treeObject.isOk()) {
				AddProjTaskSubtaskDialog amd = new AddProjTaskSubtaskDialog(g_parent.getShell(),
						treeObject, "Add");
				if (amd.open() == Window.OK) {
					treeObject = (ITreeObject) amd.getModel();
					returnValue = treeObject.getFieldValue("MDSTSK");
				}
			}
		} catch (Exception e) {
			MdLog.logError("Error: actionAdd", e);
			@SuppressWarnings("unused")
			MdMessage msg = new MdMessage(g_sessionId,30, 
					"Problem adding subtask",e,true);
		}
		return returnValue;
	}

	
	@Override
	protected void createLabel(Composite container, Field field) {
		LabelFactory.createLabel(container, field);
	}
	
	@Override
	protected boolean createField(Composite container, Field field, boolean focusIsSet) {
		boolean editable = field.canEdit();
		String fieldName = field.getId();
		if ("B".equals(field.getType())) {
			Button button = ButtonFactory.createCheckbox(container, field);
			if ( ! focusIsSet && editable) {
				button.setFocus();
				focusIsSet = true;
			}
			g_uiObjects.put(fieldName, button);
		} else if ("D".equals(field.getType())) {
			Text text = TextFactory.createDateText(container, field, g_sessionId, 1);
			if ( editable && ! focusIsSet) {
				text.setFocus();
				focusIsSet = true;
			}
			// Only editable date texts are registered, so read-only dates are never copied back or
			// looked up later.
			if (editable) {
				g_uiObjects.put(fieldName, text);
			}
		} else  if ("T".equals(field.getType())) {
			Text text = TextFactory.createTimeText(container, field, g_sessionId, 1);
			// A time text takes focus whenever no earlier control has it and is always registered.
			if ( ! focusIsSet) {
				text.setFocus();
				focusIsSet = true;
			}
			g_uiObjects.put(fieldName, text);
		} else if ("L".equals(field.getType())) {
			// Editable lists become combos stored for copying back; read-only lists are shown as
			// combo text and not registered.
			if (editable) {
				Combo combo = DdlFactory.createCombo(container, field, g_sessionId);
				if ( ! focusIsSet) {
					combo.setFocus();
					focusIsSet = true;
				}
				g_uiObjects.put(fieldName, combo);
			} else {
				DdlFactory.createComboText(container, field, g_sessionId);
			}
		} else {
			Text text = null;
			text = (Text) TextFactory.createText(container, this.getClass().getSimpleName(),field,null,g_viewObject);	
			if ( ! focusIsSet && editable) {
				text .setFocus();
				focusIsSet = true;
			}
			// Plain texts are linked to the modify adapter before its listener is added, so
			// project, task and subtask texts are known to it from the first change.
			addToTextModifyAdapter(fieldName, text);
			text.addModifyListener(g_textModifyAdapter);
			g_uiObjects.put(fieldName, text);
		}
		return focusIsSet;
	}

	protected void addToTextModifyAdapter(String fieldName, Text text) {
		// The test is a substring search in the list text, so both MDNPROJ and MDPROJ match; the
		// same holds for the task and subtask checks below.
		if ("MDNPROJ,MDPROJ".contains(fieldName)) {
			text.setData("fieldName", fieldName);
			g_textModifyAdapter.setProject(text);
		}
		if ("MDNTASK,MDTASK".contains(fieldName)) {
			text.setData("fieldName", fieldName);
			g_textModifyAdapter.setTask(text);
		}
		if ("MDNSTSK,MDSTSK".contains(fieldName)) {
			text.setData("fieldName", fieldName);
			g_textModifyAdapter.setSubtask(text);
		}
	}	
	
	@Override
	public void checkSelections() {
		IModel iModel;
		List<IModel> models = g_viewObject.getList();
		Field selField;
		for (Iterator<IModel> iterator = models.iterator(); iterator.hasNext();) {
			iModel = (IModel) iterator.next();
			for (Iterator<String> iterator2 = SourceListingForImport.selectFieldList.iterator(); iterator2.hasNext();) {
				String selFieldName = (String) iterator2.next();
				selField = iModel.getFieldsField(selFieldName);
				if (selField != null && selField.canEdit() && selField.getBooleanValue()) {
					g_textModifyAdapter.setAdditionalBtnOkEnabled(true);
					g_btnConfirm.setEnabled(true);
					return;
				}
			}
		} 
		g_textModifyAdapter.setAdditionalBtnOkEnabled(false);
		g_btnConfirm.setEnabled(false);
	}

	@Override
	protected void fillActions() {
		// REFRESH is the action offered to OptionListController when the context menu is built.
		g_actionlist.put("REFRESH", actionRefresh);
	}

	@Override
	public void dispose() {
		super.dispose();
		// The base view is disposed first, then the inherited g_hasMoreWorkToDo flag is cleared.
		g_hasMoreWorkToDo = false;
	}

	/**
	 * Static entry point that lets a caller holding a view run its private
	 * fillViewObjectWithDialogData.
	 */
	static void access$0(MdSourceListingForImportView view) {
		view.fillViewObjectWithDialogData();
	}

	/**
	 * Static entry point to the private fillContextMenu, used when the context menu is about to
	 * show.
	 */
	static void access$1(MdSourceListingForImportView view, IMenuManager manager) {
		view.fillContextMenu(manager);
	}

	/**
	 * Static entry point to the private doCreateRFP.
	 */
	static void access$2(MdSourceListingForImportView view) {
		view.doCreateRFP();
	}

	/**
	 * Static entry point to the private doCreateProject.
	 */
	static void access$3(MdSourceListingForImportView view) {
		view.doCreateProject();
	}
	
}
