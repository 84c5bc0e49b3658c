/*
 * An Eclipse view that lists source rows taken from a transfer model, shown as a lazily filled
 * table. Single input fields sit above the table and a confirm button sits below it.
 * createPartControl takes the model from MdStore, builds the error text and single fields, then
 * the virtual table with columns derived from the headers, then the button, listeners, actions and
 * context menu. Cell editing calls back into propagateToModel, deselectSelectFields and
 * checkSelections, which keep each row's IMPORT field in step with the ALLIMPORT field on the
 * first list row and enable confirm only while an editable row is ticked. refresh reloads the list
 * and setInput rebinds the viewer, columns, button and error highlight.
 */
package com.md.mdcms.views;

import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.MdStore;
import com.md.mdcms.MdUtil;
import com.md.mdcms.controller.AddController;
import com.md.mdcms.controller.ListDataController;
import com.md.mdcms.controller.OptionListController;
import com.md.mdcms.dialogs.AddModelDialog;
import com.md.mdcms.dialogs.AddProjTaskSubtaskDialog;
import com.md.mdcms.dialogs.listener.TextModifyAdapterDialog;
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
import java.util.Iterator;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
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

public class MdSourceListingForImportView_Save extends MdListView2
{
	public static Logger					LOG						= LogManager.getLogger(MdSourceListingForImportView_Save.class);

	public static final String		ID						= "com.md.mdcms.views.MdSourceListingForImportView";

	public static String					IMPORT					= "IMPORT";
	/**
	 * Names of the per-row select fields that the propagation, deselection and selection-check
	 * loops walk; it holds one entry, IMPORT.
	 */
	public static List<String>	selectFieldList	= Arrays.asList(IMPORT);

	public static String					ALLIMPORT				= "ALLIMPORT";
	/**
	 * Names of the "ALL" select fields kept on the first list row; propagateToAllSelectFields sets
	 * the matching one and clears the rest.
	 */
	public static List<String>	allSelectFieldList			= Arrays.asList(ALLIMPORT);

	private Action								actionRefresh;
	private Button								btnConfirm;

	// For SingleFields
	private HashMap<String, Object>	objects;
	/**
	 * Error line that spans the whole grid; updateView clears and hides it, then shows it with the
	 * model's error message and colour only when GLOBALERR is set.
	 */
	private Text						errorText;
	/**
	 * Session id copied from the transfer model in createPartControl and passed to the date, time
	 * and combo factories in createField.
	 */
	private Integer						sessionId;
	/**
	 * Set by updateViewObject: true when the SCREEN container reports GLOBALERR, in which case no
	 * row data is applied.
	 */
	private boolean						g_hasGlobalError		= false;
	/**
	 * Set by updateViewObject when any updated row model reports ROWERR; reset to false at the
	 * start of every update.
	 */
	private boolean						g_hasRowErrors			= false;
	/**
	 * List view id read from the transfer model in createPartControl.
	 */
	private String						parentViewId			= null;

	/** The current text modify adapter */
	protected TextModifyAdapterDialog	g_textModifyAdapter;

	/**
	 * The placeholder model is replaced by the transfer model in createPartControl before any
	 * widget is built.
	 */
	public MdSourceListingForImportView_Save()
	{
		super(ID);
		g_viewObject = new SourceListingForImport();
	}

	public void init(IViewSite site) throws PartInitException
	{
		super.init(site);
	}

	/**
	 * View state is restored from the memento before the site is initialised, so the saved values
	 * are in place before the part controls exist.
	 */
	public void init(IViewSite site, IMemento memento) throws PartInitException
	{
		restoreViewState(memento, ID);
		this.init(site);
	}

	public void saveState(IMemento memento)
	{
		saveViewState(memento);
	}

	/**
	 * The order matters: the single fields are created first so that they occupy the grid rows
	 * above the table, and the confirm button is created last so that it appears below the table.
	 * If MdStore has no transfer model, the method returns after setting the layout and builds
	 * nothing else.
	 */
	public void createPartControl(Composite parent)
	{
		parent.setLayout(MdUtil.createDefaultParentViewLayout(4));
		g_viewObject = MdStore.getTransferModel(); // TransferModel
		if (g_viewObject == null)
		{
			parent = null;
			return;
		}
		g_parent = parent;
		try
		{
			// Creates a fresh instance of the same class as the transfer model's trigger object.
			// setModel then fills it from that trigger, so later reloads in refresh run against an
			// object of the matching type.
			g_triggerObject = (IModel) g_viewObject.getTriggerObject().getClass()
					.newInstance();
		}
		catch (IllegalAccessException e)
		{
			MdLog.logError(e);
		}
		catch (InstantiationException e)
		{
			MdLog.logError(e);
		}
		g_triggerObject.setModel(g_viewObject.getTriggerObject());
		parentViewId = g_viewObject.getListViewId();
		sessionId = g_viewObject.getSessionId();
		g_secondaryId = g_viewObject.getSecondaryId();

		// The label spans all four columns of the grid set up at the top of this method.
		g_tableLabel = LabelFactory.createViewTableLabel(parent, 1);
		g_tableLabel.setText(g_viewObject.createTitel());
		GridData layoutData = new GridData();
		layoutData.horizontalSpan = 4;
		layoutData.grabExcessHorizontalSpace = true;
		layoutData.horizontalAlignment = SWT.FILL;
		g_tableLabel.setLayoutData(layoutData);

		// listener to key-modified events in the field text boxes
		// -> only for single fields
		g_textModifyAdapter = new TextModifyAdapterDialog(g_viewObject);
		// Map from field id to the widget created for it. updateView, the create-new buttons and
		// doCreateTask/doCreateSubtask look up the MDRFP, MDPROJ, MDTASK and MDSTSK widgets here.
		objects = new HashMap<String, Object>();
		// The modify adapter must exist before this call, because createField attaches it to every
		// plain text field.
		initSingleFields();

		// With SWT.VIRTUAL the lazy content provider supplies rows on demand, so the viewer also
		// needs an explicit item count.
		g_tableViewer = new TableViewer(parent, SWT.MULTI
				| SWT.FULL_SELECTION | SWT.V_SCROLL
				| SWT.H_SCROLL | SWT.VIRTUAL);
		g_tableViewer
				.setContentProvider((IContentProvider) new MdLazyTableViewContentProvider(
						g_tableViewer));
		createTableColumns();

		g_tableLabelProvider = new MdSLIViewLabelProvider();
		g_tableLabelProvider
				.setSessionId(g_triggerObject.getSessionId());
		g_tableViewer.setLabelProvider(g_tableLabelProvider);

		g_tableViewer.setUseHashlookup(true);
		layoutData = new GridData();
		layoutData.horizontalSpan = 4;
		layoutData.grabExcessHorizontalSpace = true;
		layoutData.grabExcessVerticalSpace = true;
		layoutData.horizontalAlignment = SWT.FILL;
		layoutData.verticalAlignment = SWT.FILL;
		g_tableViewer.getControl().setLayoutData(layoutData);

		// The item count must equal the list size. Otherwise rows past the count are never
		// requested, or indexes beyond the list are asked for.
		g_tableViewer.setInput(g_viewObject.getList());
		g_tableViewer.setItemCount(g_viewObject.getList().size());

		btnConfirm = new Button(parent, 2072);
		btnConfirm.setData("function", "CONFIRM");
		btnConfirm.setText(g_viewObject.getRequestCodeLabel("CONFIRM"));
		btnConfirm.setVisible(g_viewObject.isAllowedTo("CONFIRM"));
		// Starts disabled; checkSelections enables it once an editable IMPORT field is ticked.
		btnConfirm.setEnabled(false);
		layoutData = new GridData();
		layoutData.horizontalAlignment = 64;
		layoutData.verticalAlignment = SWT.FILL;
		layoutData.horizontalAlignment = SWT.FILL;
		layoutData.horizontalSpan = 4;
		btnConfirm.setLayoutData(layoutData);
		btnConfirm.addMouseListener(new ButtonMouseListener());

		hookListeners();

		// makeActions must run before contributeToActionBars and fillActions, which both use
		// actionRefresh.
		makeActions();
		hookContextMenu();
		contributeToActionBars();
		fillActions();

		// Publishing the table viewer as the selection provider lets other workbench parts see the
		// rows selected here.
		getSite().setSelectionProvider(g_tableViewer);
		setFocus();
	}

	protected void hookListeners()
	{
		hookMouseAndKeyListenersForTableViewer();

		g_tableViewer
				.addSelectionChangedListener(new MdSourceListingForImportViewSaveClosure(this));
	}

	private void hookContextMenu()
	{
		MenuManager menuMgr = new MenuManager("#PopupMenu");
		// The menu is emptied before each showing, so the menu listener must rebuild its entries
		// every time against the current selection.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new MdSourceListingForImportViewSaveClosure2(this));
		Menu menu = menuMgr.createContextMenu(g_tableViewer.getControl());
		g_tableViewer.getControl().setMenu(menu);
		getSite().registerContextMenu(menuMgr, g_tableViewer);
	}

	private void contributeToActionBars()
	{
		IActionBars bars = getViewSite().getActionBars();
		fillLocalPullDown(bars.getMenuManager());
		fillLocalToolBar(bars.getToolBarManager());
	}

	private void fillLocalPullDown(IMenuManager manager)
	{
		manager.add(actionRefresh);
	}

	/**
	 * The table selection is synchronised first so that the option list is built for the object
	 * actually selected in the view.
	 */
	private void fillContextMenu(IMenuManager manager)
	{
		setTableViewerSelection();

		OptionListController.getOptionListFor(g_actionlist, manager,
				g_viewObject, this.getSelectedObjectInView(), null);
	}

	@Override
	protected void fillLocalToolBar(IToolBarManager manager)
	{
		manager.add(actionRefresh);
	}

	@Override
	protected void makeActions()
	{
		// The refresh action's text and tooltip are the literal key "REFRESH", and fillActions
		// stores it under the same key.
		actionRefresh = new MdSourceListingForImportViewSaveClosure3(this);
		actionRefresh.setText("REFRESH");
		actionRefresh.setToolTipText("REFRESH");
		actionRefresh.setImageDescriptor(MdPlugin.getImageDescriptor("icons/refresh.gif"));
	}

	private void showMessage(String message)
	{
		MessageDialog.openInformation(g_tableViewer.getControl().getShell(),
				"Distribution Queue View", message);
	}

	public void setFocus()
	{
		g_tableViewer.getControl().setFocus();
	}

	/**
	 * Reloads the list for the current trigger object and rebinds it with the column headers
	 * rebuilt.
	 */
	public void refresh()
	{
		IModel listObject = ListDataController.loadBasicList(g_triggerObject, SourceListingForImport.class);
		setInput(listObject, true);
	}

	/**
	 * Replaces the view and trigger objects, rebinds the label provider session, optionally
	 * rebuilds the columns, shows the confirm button if allowed, resets the virtual item count,
	 * and marks the row reported in the first message in red.
	 */
	@SuppressWarnings("unused")
	public void setInput(IModel listObject, boolean refreshHeaders)
	{
		g_viewObject = listObject;
		g_triggerObject = listObject.getTriggerObject();
		MdSLIViewLabelProvider labelProvider = (MdSLIViewLabelProvider) g_tableViewer
				.getLabelProvider();
		labelProvider.setSessionId(g_triggerObject.getSessionId());

		if (refreshHeaders) updateTableColumnsNew2(listObject.getHeaders(),
				new MdView.TableSortListener());

		// This branch only ever turns the button on and relabels it; it never hides it.
		if (g_viewObject.isAllowedTo("CONFIRM"))
		{
			btnConfirm.setText(g_viewObject.getRequestCodeLabel("CONFIRM"));
			btnConfirm.setData("function", "CONFIRM");
			btnConfirm.setVisible(true);
		}

		// An empty or null list gives the viewer null input and an item count of 0.
		if (listObject.getList() != null && listObject.getList().size() > 0)
			g_tableViewer.setInput(listObject.getList());
		else
			g_tableViewer.setInput(null);
		g_tableViewer.setItemCount(listObject.getList() != null ? listObject.getList().size() : 0);
		g_tableLabel.setText(g_viewObject.createTitel());

		List<MdMessage> messages = g_viewObject.getResponseOperation().getMessages();
		if (messages != null && !messages.isEmpty())
		{
			// The row number in the first MESSAGELIST item is 1-based. For example, a row "3"
			// colours table item index 2 red; only that one row is marked, however many messages
			// there are.
			int errorRow = Integer
					.valueOf(((Item) g_viewObject.getResponseOperation().getContainer("MESSAGELIST").getArray().getArrayItems().get(0)).getRow());
			g_tableViewer.getTable().getItem(errorRow - 1).setBackground(SWTResourceManager.getColor(SWT.COLOR_RED));
		}

		g_tableViewer.refresh();
		// The cached selection is dropped because it points into the list that was just replaced.
		g_selectedObjectsInView = null;
	}

	/**
	 * All four field decorations and the error text are hidden first. Under GLOBALERR, only the
	 * decorations whose RFPERR, PROJERR, TASKERR or STSKERR flag is set are shown again. The
	 * MDRFP, MDPROJ, MDTASK and MDSTSK entries in the objects map must be Text widgets carrying a
	 * "decoration" data value.
	 */
	private void updateView()
	{
		errorText.setText("");
		errorText.setVisible(false);
		Text rfpText = (Text) objects.get("MDRFP");
		ControlDecoration rfpControlDecoration = (ControlDecoration) rfpText
				.getData("decoration");
		rfpControlDecoration.hide();
		Text projText = (Text) objects.get("MDPROJ");
		ControlDecoration projControlDecoration = (ControlDecoration) projText
				.getData("decoration");
		projControlDecoration.hide();
		Text taskText = (Text) objects.get("MDTASK");
		ControlDecoration taskControlDecoration = (ControlDecoration) taskText
				.getData("decoration");
		taskControlDecoration.hide();
		Text stskText = (Text) objects.get("MDSTSK");
		ControlDecoration stskControlDecoration = (ControlDecoration) stskText
				.getData("decoration");
		stskControlDecoration.hide();
		if (g_viewObject.isFieldValue("GLOBALERR"))
		{
			if (g_viewObject.isFieldValue("RFPERR"))
				rfpControlDecoration.show();
			if (g_viewObject.isFieldValue("PROJERR"))
				projControlDecoration.show();
			if (g_viewObject.isFieldValue("TASKERR"))
				taskControlDecoration.show();
			if (g_viewObject.isFieldValue("STSKERR"))
				stskControlDecoration.show();
			errorText.setText(g_viewObject.getErrorMessage());
			errorText.setVisible(true);
			errorText.setBackground(g_viewObject.getErrorColor());
		}
	}

	/**
	 * Merges the response's SCREEN container into the view model under the function "C.SIDR.UPD".
	 * Row data is applied only when the container has no GLOBALERR.
	 */
	private void updateViewObject()
	{
		Operation operation = g_viewObject.getResponseOperation();
		if (operation.getContainer("SCREEN") != null)
		{
			Container screenContainer = operation.getContainer("SCREEN");
			String function = "C.SIDR.UPD";
			g_viewObject.addUpdateFields(screenContainer.getFieldMap(function));
			g_hasGlobalError = false;
			g_hasRowErrors = false;
			if (!screenContainer.isFieldValue("GLOBALERR"))
			{
				List<Row> rows = screenContainer.getRows();
				List<IModel> models = g_viewObject.getList();
				for (Row row : rows)
				{
					// ROWNR is used directly as the list index, so a row with ROWNR "2" updates
					// models.get(2), the third list entry.
					IModel rowModel = models.get(Integer.parseInt(row.getItemValue("ROWNR")));
					rowModel.addUpdateFields(row
							.getSortedItemsMapAsFieldsOld(function));
					if (rowModel.isFieldValue("ROWERR")) g_hasRowErrors = true;
					// Finished rows get their IMPORT field made non-editable, which also makes
					// checkSelections and propagateToModel skip them.
					if (rowModel.isFieldValue("ROWDONE")) setSelectFieldsEditable(rowModel, "false");
				}
			}
			else
				g_hasGlobalError = true;
		}
	}

	/**
	 * The editable flag is passed as the string "true" or "false" and applied to every field named
	 * in selectFieldList.
	 */
	@Override
	public void setSelectFieldsEditable(IModel model, String editable)
	{
		for (String fieldName : selectFieldList)
		{
			model.getFieldsField(fieldName).setEditable(editable);
		}
	}

	/**
	 * The first list model is treated as the holder of the ALL field and receives "ALL" +
	 * fieldName = value. Every later model is changed only when its field is editable. For "true",
	 * the field is set only if that row's fieldName + "ALL" field is true, and the other select
	 * fields are then cleared. For "false", only this field is set to false. For example, IMPORT =
	 * "true" ticks IMPORT on each editable row whose IMPORTALL is true.
	 */
	@Override
	public void propagateToModel(String fieldName, String value)
	{
		MdLog.logInfo("propagate for: " + fieldName + " / " + value);
		String fieldNameAll = fieldName + "ALL";
		String allFieldName = "ALL" + fieldName;

		int counter = 0;
		Iterator<IModel> iterator = g_viewObject.getList().iterator();
		while (iterator.hasNext())
		{
			IModel iModel = iterator.next();
			if (counter < 1)
			{
				propagateToAllSelectFields(iModel, allFieldName, value);
			}
			else
			{

				Field field = iModel.getFieldsField(fieldName);
				Field fieldAll = iModel.getFieldsField(fieldNameAll);

				if (field != null && field.canEdit())
				{
					if (value.equals("true"))
					{
						if (fieldAll.getBooleanValue())
						{
							field.setValue(value);
							// Inside this branch value is "true", so the expression yields "false"
							// and the other select fields are cleared.
							propagateToSelectFields(iModel, fieldName, value.equals("true")
									? "false"
									: "true", false);
						}
					}
					else
					{
						propagateToSelectFields(iModel, fieldName, "false", true);
					}
				}
			}
			counter++;
		}
	}

	/**
	 * Sets allFieldName to value and all other "ALL" select fields to false.
	 * 
	 * @param iModel
	 * @param allFieldName
	 * @param value
	 */
	private void propagateToAllSelectFields(IModel iModel, String allFieldName, String value)
	{
		// With the single entry ALLIMPORT, a call for "ALLIMPORT" sets it to value, and any other
		// name sets ALLIMPORT to "false".
		for (String key : allSelectFieldList)
			if (!key.equals(allFieldName)) iModel.setFieldValue(key, "false");
			else iModel.setFieldValue(allFieldName, value);
	}

	/**
	 * @param model
	 * @param fieldName
	 * @param value
	 * @param thisField
	 *        - if true only fieldName is set, otherwise all other select
	 *        fields
	 */
	private void propagateToSelectFields(IModel model, String fieldName, String value, boolean thisField)
	{
		// When thisField is false and selectFieldList holds only IMPORT, a call for IMPORT matches
		// no other key and changes nothing.
		for (String key : selectFieldList)
		{
			if (key.equals(fieldName) && thisField) model.setFieldValue(key, value);
			else if (!key.equals(fieldName) && !thisField) model.setFieldValue(key, value);
		}
	}

	/**
	 * Clears every select field other than fieldName on the given row, then clears the matching
	 * ALL field on the first list row. For IMPORT, that sets ALLIMPORT to "false" on list entry 0,
	 * so the list must not be empty.
	 */
	@Override
	public void deselectSelectFields(IModel model, String fieldName)
	{
		for (String key : selectFieldList)
		{
			if (!key.equals(fieldName)) model.setFieldValue(key, "false");
		}
		IModel iModel = (IModel) g_viewObject.getList().get(0);
		String allFieldName = "ALL" + fieldName;
		propagateToAllSelectFields(iModel, allFieldName, "false");
	}

	/**
	 * columnIndex counts every header, including invisible or empty ones. The index given to the
	 * first editing support is therefore the header position, and it is 0 only if the first header
	 * produces a column. That column has a fixed width of 60 and cannot be resized. Other columns
	 * are sized from the item length, raised to the header text length if longer, then doubled
	 * when over 50 and multiplied by 8 otherwise.
	 */
	@Override
	protected void createTableColumns()
	{
		TableViewerColumn viewerColumn;
		Collection<Item> headerItems = g_viewObject.getHeaders().values();
		int columnIndex = 0;
		String itemId = null;
		for (Item item : headerItems)
		{
			if (item.canVisible())
			{
				if (!item.getValue().equals(""))
				{
					viewerColumn = new TableViewerColumn(g_tableViewer, SWT.NONE);
					try
					{
						viewerColumn.getColumn().setText(item.getValue());
						itemId = item.getId();
						if (columnIndex < 1)
						{
							viewerColumn.getColumn().setWidth(60);
							viewerColumn
									.setEditingSupport(new MdSLIListViewEditingSupport_Save(true, g_tableViewer, itemId, columnIndex, this));
							viewerColumn.getColumn().setResizable(false);
						}
						else
						{
							int itemLength = item.getLength();
							if (itemId.equals("MDIMBR"))
							{
								viewerColumn
										.setEditingSupport(new MdSLIListViewEditingSupport_Save(g_tableViewer, itemId, this));
							}
							else if (itemId.equals("MDLMBR"))
							{
								viewerColumn
										.setEditingSupport(new MdSLIListViewEditingSupport_Save(g_tableViewer, itemId, this));
							}
							else if (itemId.equals("MDDIFF"))
							{
								// A forced length of 8 gives a width of 64, unless the header text
								// is longer than 8 characters.
								itemLength = 8;
								viewerColumn
										.setEditingSupport(new MdSLIListViewEditingSupport_Save(g_tableViewer, itemId, this));
							}

							if (item.getValue().length() > itemLength)
								itemLength = item.getValue().length();

							// For example, a length of 10 with the 11-character header "Member
							// name" gives 88, and a length of 60 gives 120.
							if (itemLength > 50) itemLength = itemLength * 2;
							else
								itemLength = itemLength * 8;
							viewerColumn.getColumn().setWidth(itemLength);
							if (item.getId().equals("MDOBJA"))
								viewerColumn
										.setEditingSupport(new MdSLIListViewEditingSupport_Save(g_tableViewer, itemId, this));
							viewerColumn.getColumn().setResizable(true);
						}
					}
					catch (Exception x)
					{
						// A failure while configuring a column leaves it in the table with an
						// empty title.
						viewerColumn.getColumn().setText("");
					}
				}
			}
			columnIndex++;
		}
		g_tableViewer.getTable().setHeaderVisible(true);
		g_tableViewer.getTable().setLinesVisible(true);
	}

	/**
	 * Each visible field fills one row of the four-column grid: label, input widget, a create-new
	 * button or a filler, and a closing filler. A failure on one field is logged and the loop
	 * moves on to the next field.
	 */
	protected void initSingleFields()
	{
		Field field;
		boolean focusIsSet = false;

		// The error text is created first so that it sits above all the single fields.
		errorText = TextFactory.createErrorText(g_parent, 4);

		Collection<Field> fields = g_viewObject.getFieldCollection();
		Iterator<Field> iterator = fields.iterator();
		while (iterator.hasNext())
		{
			try
			{
				field = iterator.next();
				field.getId();
				if (field.canVisible())
				{
					this.createLabel(g_parent, field);
					focusIsSet = this.createField(g_parent, field, focusIsSet);
					if (field.canEdit())
					{
						if (!this.createNewButton(field))
							LabelFactory.createFillerLabel(g_parent, null);
					}
					else LabelFactory.createFillerLabel(g_parent, null);
					LabelFactory.createFillerLabel(g_parent, null);
				}
			}
			catch (Exception exception)
			{
				MdLog.logError(exception);
			}
		}
	}

	/**
	 * Creates the "New" button for the RFP, project, task and subtask fields.
	 * 
	 * @param field
	 * @return true if a button was created
	 */
	private boolean createNewButton(Field field)
	{
		String fieldName = field.getId();
		if (fieldName.equals("MDRFP"))
		{
			this.createNewButtonRFP(field);
			return true;
		}
		else if (fieldName.equals("MDPROJ"))
		{
			this.createNewButtonProject(field);
			return true;
		}
		else if (fieldName.equals("MDTASK"))
		{
			this.createNewButtonTask(field);
			return true;
		}
		else if (fieldName.equals("MDSTSK"))
		{
			this.createNewButtonSubtask(field);
			return true;
		}
		return false;
	}

	private void createNewButtonRFP(Field field)
	{
		Button button = new Button(g_parent, 524288);
		button.setText("New RFP");
		GridData gridData = new GridData(100, 15);
		button.setLayoutData(gridData);
		button.addMouseListener(new MdSourceListingForImportViewSaveClosure4(this));
	}

	/**
	 * Opens the add dialog for a prepared RFP. Only when the dialog is closed with OK is the new
	 * MDRFP value written into the MDRFP text widget. Failures are reported through an MdMessage
	 * for the view's session.
	 */
	private void doCreateRFP()
	{
		try
		{
			IModel object = AddController.preAdd(g_viewObject, RFP.class);
			if (object.isOk())
			{
				AddModelDialog addDialog = new AddModelDialog(g_parent.getShell(), object,
						"Add");
				if (addDialog.open() == Dialog.OK)
				{
					object = (ITreeObject) addDialog.getModel();
					String rfp = ((Field) object.getFields().get("MDRFP")).getValue();
					Text text = (Text) objects.get("MDRFP");
					text.setText(rfp);
				}
			}
		}
		catch (Exception x)
		{
			new MdMessage(g_sessionId, Integer.valueOf(30),
					"com.md.mdcms.views.MdSourceListingForImportView.doCreateRFP", x, true);
		}
	}

	private void createNewButtonProject(Field field)
	{
		Button button = new Button(g_parent, 524288);
		button.setText("New Project");
		GridData gridData = new GridData(100, 15);
		button.setLayoutData(gridData);
		button.addMouseListener(new MdSourceListingForImportViewSaveClosure5(this));
	}

	/**
	 * Adds the MDGRP and MDUSER field mappings to the prepared project before the dialog opens. On
	 * OK, the new project's MDPROJ is written into the MDPROJ widget. This dialog is parented to
	 * the display's active shell, not the view's shell.
	 */
	private void doCreateProject()
	{
		try
		{
			IModel newObject = AddController.preAdd(g_viewObject, Project.class);
			if (newObject.isOk())
			{
				newObject.getFieldMapping().put("MDGRP", Arrays.asList("MMAGRP"));
				newObject.getFieldMapping().put("MDUSER", Arrays.asList("MMASSN"));
				AddProjTaskSubtaskDialog addDialog = new AddProjTaskSubtaskDialog(Display
						.getCurrent().getActiveShell(), newObject, "Add");
				if (addDialog.open() == Dialog.OK)
				{
					newObject = (ITreeObject) addDialog.getModel();
					Text text = (Text) objects.get("MDPROJ");
					text.setText(newObject.getFieldValue("MDPROJ"));
				}
			}
		}
		catch (Exception x)
		{
			MdLog.logError("Error: actionAdd", x);
			new MdMessage(g_sessionId, Integer.valueOf(30), "Problem adding project", x, true);
		}
	}

	/**
	 * The button is handed to the text modify adapter and starts hidden while the model's MDPROJ
	 * value is empty.
	 */
	private void createNewButtonTask(Field field)
	{
		Button button = new Button(g_parent, 524288);
		button.setText("New Task");
		GridData gridData = new GridData(100, 15);
		button.setLayoutData(gridData);
		g_textModifyAdapter.setBtnTask(button);
		button.addMouseListener(new MdSourceListingForImportViewSaveClosure6(this));

		if ("".equals(g_viewObject.getFieldValue("MDPROJ")))
		{
			button.setVisible(false);
		}
	}

	/**
	 * Returns without action when the MDPROJ widget is empty. If the dialog is cancelled or fails,
	 * createTask returns "" and the MDTASK widget is cleared.
	 */
	protected void doCreateTask()
	{
		String project = ((Text) objects.get("MDPROJ")).getText();
		if (project == null || project.equals("")) return;

		String taskValue = createTask("MDPROJ");

		// Write the selected task number-value into the single field
		Text text = (Text) objects.get("MDTASK");
		text.setText(taskValue);
	}

	/**
	 * @param projFieldNameInThisArg
	 *        - from single fields the projekt-field-Element
	 * @return the new task number, or an empty string
	 */
	@SuppressWarnings("unused")
	protected String createTask(String projFieldNameInThisArg)
	{
		// The new Task takes MDPROJ from the view model's field, not from the widget text. The
		// field mappings and content-assist pairs are added after preAddNew and before the dialog
		// opens. The result is the dialog's MDTASK on OK, and "" on cancel, on a model that is not
		// ok, or on any exception.
		String returnValue = "";
		try
		{
			ITreeObject newObject = new Task();
			newObject.setModel(g_viewObject);

			// Set fields from single data for the new Task-Object
			String mdnprojValue = g_viewObject.getFieldValue(projFieldNameInThisArg);

			newObject.putField(new Field("MDPROJ", mdnprojValue));

			// Open Task-Dialog
			newObject = AddController.preAddNew(newObject, Task.class);
			newObject.getFieldMapping().put("MDGRP", Arrays.asList("MDAGRP", "MDTSTG"));
			newObject.getFieldMapping().put("MDUSER", Arrays.asList("MDAUSER", "MDTSTU"));
			newObject.getContentAssistConnection().add("MDAGRP;MDAUSR");
			newObject.getContentAssistConnection().add("MDTSTG;MDTSTU");

			if (newObject.isOk())
			{
				AddProjTaskSubtaskDialog addDialog = new AddProjTaskSubtaskDialog(g_parent
						.getShell(), newObject, "Add");
				if (addDialog.open() == Dialog.OK)
				{
					newObject = (ITreeObject) addDialog.getModel();
					returnValue = newObject.getFieldValue("MDTASK");
				}
			}
		}
		catch (Exception x)
		{
			MdLog.logError("Error: actionAdd", x);
			new MdMessage(g_sessionId, Integer.valueOf(30), "Problem adding task", x, true);
		}

		return returnValue;
	}

	/**
	 * Hidden when the model has no MDPROJ value or MDTASK counts as an empty number.
	 */
	private void createNewButtonSubtask(Field field)
	{
		Button button = new Button(g_parent, 524288);
		button.setText("New Subtask");
		GridData gridData = new GridData(100, 15);
		button.setLayoutData(gridData);
		g_textModifyAdapter.setBtnSubtask(button);
		button.addMouseListener(new MdSourceListingForImportViewSaveClosure7(this));

		if ("".equals(g_viewObject.getFieldValue("MDPROJ"))
				|| MdUtil.isEmptyNumberField(g_viewObject.getFieldValue("MDTASK")))
		{
			button.setVisible(false);
		}
	}

	/**
	 * A task text of "0" counts as no task, just like an empty one, so no dialog opens.
	 */
	protected void doCreateSubtask()
	{
		String project = ((Text) objects.get("MDPROJ")).getText();
		String task = ((Text) objects.get("MDTASK")).getText();
		if (project == null || task == null || project.equals("") || task.equals("") || task.equals("0")) return;

		String taskValue = createSubtask("MDPROJ", "MDTASK");

		// Write the selected subtask number-value into the single field
		Text text = (Text) objects.get("MDSTSK");
		text.setText(taskValue);
	}

	/**
	 * @param projFieldNameInThisArg
	 *        - from single fields the projekt-field-Element
	 * @param taskFieldNameInThisArg
	 *        - from single fields the task-field-Element
	 * @return the new subtask number, or an empty string
	 */
	@SuppressWarnings("unused")
	protected String createSubtask(String projFieldNameInThisArg, String taskFieldNameInThisArg)
	{
		// Same flow as createTask, but the new Subtask takes both MDPROJ and MDTASK from the view
		// model. The result is the dialog's MDSTSK on OK, or "".
		String returnValue = "";
		try
		{
			ITreeObject newObject = new Subtask();
			newObject.setModel(g_viewObject);

			// Set fields from single data for the new Subtask-Object
			String mdnprojValue = g_viewObject.getFieldValue(projFieldNameInThisArg);
			newObject.putField(new Field("MDPROJ", mdnprojValue));
			String mdtaskValue = g_viewObject.getFieldValue(taskFieldNameInThisArg);
			newObject.putField(new Field("MDTASK", mdtaskValue));

			// Open-Subtask-Dialog
			newObject = AddController.preAddNew(newObject, Subtask.class);
			newObject.getFieldMapping().put("MDGRP", Arrays.asList("MDAGRP", "MDTSTG"));
			newObject.getFieldMapping().put("MDUSER", Arrays.asList("MDAUSER", "MDTSTU"));
			newObject.getContentAssistConnection().add("MDAGRP;MDAUSR");
			newObject.getContentAssistConnection().add("MDTSTG;MDTSTU");

			if (newObject.isOk())
			{
				AddProjTaskSubtaskDialog addDialog = new AddProjTaskSubtaskDialog(g_parent
						.getShell(), newObject, "Add");
				if (addDialog.open() == Dialog.OK)
				{
					newObject = (ITreeObject) addDialog.getModel();
					returnValue = newObject.getFieldValue("MDSTSK");
				}
			}
		}
		catch (Exception x)
		{
			MdLog.logError("Error: actionAdd", x);
			new MdMessage(g_sessionId, Integer.valueOf(30), "Problem adding subtask", x, true);
		}

		return returnValue;
	}

	@Override
	protected void createLabel(Composite container, Field field)
	{
		LabelFactory.createLabel(container, field);
	}

	/**
	 * Picks the widget by field type: B gives a checkbox, D a date text, T a time text, L a combo,
	 * and anything else a plain text. The returned flag records whether focus has been placed, so
	 * the first eligible widget keeps it. Date fields and L fields are stored in the objects map
	 * only when editable, and only plain text fields receive the modify adapter.
	 */
	@Override
	protected boolean createField(Composite container, Field field, boolean focusIsSet)
	{
		boolean editable = field.canEdit();
		Text text = null;
		String fieldName = field.getId();
		if ("B".equals(field.getType()))
		{
			Button button = ButtonFactory.createCheckbox(container, field);
			if (!focusIsSet && editable)
			{
				button.setFocus();
				focusIsSet = true;
			}
			objects.put(fieldName, button);
		}
		else if ("D".equals(field.getType()))
		{
			text = TextFactory.createDateText(container, field, sessionId, 1);
			if (editable && !focusIsSet)
			{
				text.setFocus();
				focusIsSet = true;
			}
			if (editable) objects.put(fieldName, text);
		}
		else if ("T".equals(field.getType()))
		{
			text = TextFactory.createTimeText(container, field, sessionId, 1);
			// Unlike the other types, a time field takes the initial focus even when it is not
			// editable.
			if (!focusIsSet)
			{
				text.setFocus();
				focusIsSet = true;
			}
			objects.put(fieldName, text);
		}
		else if ("L".equals(field.getType()))
		{
			if (editable)
			{
				Combo combo = DdlFactory.createCombo(container, field, sessionId);
				if (!focusIsSet)
				{
					combo.setFocus();
					focusIsSet = true;
				}
				objects.put(fieldName, combo);
			}
			else DdlFactory.createComboText(container, field, sessionId);
		}
		else
		{
			text = (Text) TextFactory.createText(container, this.getClass().getSimpleName(), field, null, g_viewObject);

			if (!focusIsSet && editable)
			{
				text.setFocus();
				focusIsSet = true;
			}
			text.addModifyListener(g_textModifyAdapter);

			objects.put(fieldName, text);
		}
		return focusIsSet;
	}

	/**
	 * Scans every row, including the first, and stops at the first editable select field that is
	 * ticked. The confirm button's enabled state follows that result.
	 */
	@Override
	public void checkSelections()
	{
		List<IModel> models = g_viewObject.getList();
		boolean selectionFound = false;
		loop: for (IModel iModel : models)
		{
			for (String selFieldName : selectFieldList)
			{
				Field selField = iModel.getFieldsField(selFieldName);
				if (selField != null && selField.canEdit() && selField.getBooleanValue())
				{
					selectionFound = true;
					break loop;
				}
			}
		}
		if (selectionFound) btnConfirm.setEnabled(true);
		else
			btnConfirm.setEnabled(false);
	}

	protected void fillActions()
	{
		// Registers the refresh action in g_actionlist, the map that fillContextMenu passes to
		// OptionListController.
		g_actionlist.put("REFRESH", actionRefresh);
	}

	/**
	 * These static methods let code outside this class reach its private methods and its sessionId
	 * field, taking the view instance as an argument.
	 */
	static void access$0(MdSourceListingForImportView_Save save)
	{
		save.updateViewObject();
	}

	static void access$1(MdSourceListingForImportView_Save save)
	{
		save.updateView();
	}

	static Integer access$2(MdSourceListingForImportView_Save save)
	{
		return save.sessionId;
	}

	/**
	 * Runs fillContextMenu for the given view, which first resyncs the table selection and then
	 * builds the option list into the manager.
	 */
	static void access$3(MdSourceListingForImportView_Save save, IMenuManager manager)
	{
		save.fillContextMenu(manager);
	}

	static void access$4(MdSourceListingForImportView_Save save)
	{
		save.doCreateRFP();
	}

	static void access$5(MdSourceListingForImportView_Save save)
	{
		save.doCreateProject();
	}
}
