/*
 * Lets a JFace table edit custom-field rows: it picks an editor for each cell from the row's field
 * type and converts between stored values and what the editor shows. JFace calls canEdit, then
 * getCellEditor, then getValue to fill the editor and setValue to write the result back.
 * getCellEditor stores the editor, the DDL codes and select items, and the active field in
 * instance fields, which the later calls read. Column 3 takes its type, length and decimals from
 * the row's MDFLDT, MDFLDL and MDFLDD values, and lower columns handle only boolean values. After
 * each write, the view's table is refreshed and its selections are checked.
 */
package com.md.mdcms.views.provider;

import com.md.mdcms.DateTimeUtil;
import com.md.mdcms.MdConstants;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdStore;
import com.md.mdcms.MdUtil;
import com.md.mdcms.controller.ContentAssistController;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Model;
import com.md.mdcms.validation.FieldValidator;
import com.md.mdcms.views.MdCustomFieldsForProjectTypesView;
import com.md.mdcms.views.model.ComboBoxTextCellEditor;
import com.md.mdcms.views.model.SelectItem;
import com.md.mdcms.views.model.SelectItemData;

import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxCellEditor;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;

/**
 * 
 * Defines a concrete EditingSupport for the table of custom fields for
 * project types.
 * 
 */
public class MdProjFieldsForCustTypeEditingSupport extends EditingSupport implements MdConstants {

	/**
	 * Logger passed to MdLog.logError when applyCellEditorValueToField fails.
	 */
	public static Logger LOG = LogManager.getLogger(MdProjFieldsForCustTypeEditingSupport.class);

	private Table table;
	private TableViewer tableViewer;

	private String columnName;
	private String columnNameSave;
	private int columnIndex;
	private MdCustomFieldsForProjectTypesView view;
	/**
	 * Select items of the DDL editor built by the latest getCellEditor call. It is reset to null
	 * there, so a non-null value tells getValue and setValue that the current cell uses a combo.
	 */
	private Map<String, SelectItem> editorModel;
	/**
	 * Codes in the same order as the combo entries, so an entry index maps directly to the stored
	 * code.
	 */
	private List<String> ddlCodes;
	/**
	 * Real value of the cell while getValue shows the mask, so that setValue can restore it when
	 * the mask comes back unchanged.
	 */
	private String passwordValue;
	private CellEditor cellEditor;
	private String editValue;
	private boolean defaultEditable = false;
	/**
	 * DDL data kept from getCellEditor so applyCellEditorValueToField can turn a combo index into
	 * a code.
	 */
	private SelectItemData sid;
	/**
	 * Field handed out by getCellEditor; applyCellEditorValueToField writes to it, and setValue
	 * clears it.
	 */
	private Field activeElement;


	/**
	 * Constructor MdProjFieldsForCustTypeEditingSupport
	 * 
	 * @param defaultEditable
	 * @param viewer
	 * @param columnName
	 * @param columnIndex
	 * @param view
	 */
	public MdProjFieldsForCustTypeEditingSupport(boolean defaultEditable, TableViewer viewer, String
			columnName, int columnIndex, MdCustomFieldsForProjectTypesView view) {
		// Keeps the column name, so canEdit looks the field up by name instead of by index.
		super(viewer);
		this.defaultEditable = defaultEditable;
		this.tableViewer = viewer;
		this.table = tableViewer.getTable();
		this.columnNameSave = columnName;
		this.columnName = columnName;
		this.view = view;
		this.columnIndex = columnIndex;
		switch (columnIndex) {
		default:
			break;
		}
	}

	/**
	 * Constructor MdProjFieldsForCustTypeEditingSupport
	 * 
	 * @param viewer
	 * @param column
	 * @param view
	 */
	public MdProjFieldsForCustTypeEditingSupport(TableViewer viewer, int column, MdCustomFieldsForProjectTypesView view) {
		// Leaves columnName null, so canEdit falls back to the field at columnIndex and answers
		// false when there is none.
		super(viewer);
		this.tableViewer = viewer;
		this.table = tableViewer.getTable();
		this.columnIndex = column;
		this.view = view;
		switch (column) {
		default:
			break;
		}
	}



	@Override
	protected boolean canEdit(Object element) {

		IModel modelObject = (IModel) element;
		if (columnName != null) {
			// Tells the view which column is being edited before it returns, as a side effect of
			// each edit attempt.
			view.setSelectedColumnName(columnName);
			// Trying to edit column MDFLDV3 on a row whose MDFLDT is "U" opens that row's MDFLDV
			// value in a web browser, and the editability check still runs afterwards.
			if (columnName.equals("MDFLDV3") && modelObject.getFieldValue("MDFLDT").equals("U")) {
				Field field = modelObject.getFieldsField("MDFLDV");
				String urlString = field.getValue();
				MdUtil.openWebBrowser(urlString);
			} else if (columnName.equals("MDOBJA")) {
			}
			return modelObject.getFieldsField(columnName).canEdit();
		} else {
			if (modelObject.getField(columnIndex) != null) {
				return modelObject.getField(columnIndex).canEdit();
			} else {
				return false;
			}
		}
	}


	@Override
	protected CellEditor getCellEditor(Object element) {

		Integer sessionId = view.getViewObject().getSessionId();

		// A text editor is the default; the type branches below either configure it or replace it.
		cellEditor = new TextCellEditor(table);
		this.editorModel = null;

		if (element instanceof Model) {

			IModel model = (IModel) element;

			Field field = model.getField(columnIndex);

			String fieldType = field.getType();
			// Only column 3 replaces this default length, with the row's MDFLDL value.
			int fieldLength = 10;

			this.activeElement = field;

			String fieldId = field.getId();

			if (columnIndex == 3) {
				fieldId = model.getFieldValue("MDFLDN");
				fieldType = model.getFieldValue("MDFLDT");
				// MDFLDL and MDFLDD must hold integers, or Integer.parseInt throws a
				// NumberFormatException before any editor is built.
				fieldLength = Integer.parseInt(model.getFieldValue("MDFLDL"));
				field.setType(fieldType);
				field.setLength(fieldLength);
				field.setDecimals(Integer.parseInt(model.getFieldValue("MDFLDD")));
			}

			boolean contentAssist = false;

			// set column width for field-heading
			if (columnIndex == 3) {
				table.getColumn(columnIndex).setWidth(300);
			}
			if ("A".equals(fieldType)) {
				// Alphanumeric
				Text text = (Text) cellEditor.getControl();
				((Text) cellEditor.getControl()).setTextLimit(fieldLength);

				text.setData("fieldName", field.getId());

				// This is the row itself, not a copy, so the loop below adds every field from
				// getFieldList to the row's own map, keyed by id, for content assist to look up.
				IModel modelForContentAssist = model;
				List<Field> singleFields = model.getFieldList();
				for (Field singleField : singleFields) {
					modelForContentAssist.getFields().put(singleField.getId(), singleField);
				}
				// When content assist attaches, the validator and the listener added at the end
				// are skipped for this editor.
				contentAssist = ContentAssistController.attachContentAssistAdapter(
						text, fieldId, view.getViewObject(), modelForContentAssist, this.tableViewer, false);

			} else if ("P".equals(fieldType)) {
				Text text = (Text) cellEditor.getControl();
				((Text) cellEditor.getControl()).setTextLimit(fieldLength);

				text.setData("fieldName", field.getId());

				IModel modelForContentAssist = model;
				List<Field> singleFields = model.getFieldList();
				for (Field singleField : singleFields) {
					modelForContentAssist.getFields().put(singleField.getId(), singleField);
				}
				contentAssist = ContentAssistController.attachContentAssistAdapter(
						text, field.getId(), view.getViewObject(), modelForContentAssist,
						this.tableViewer, false, fieldType);

			} else if ("B".equals(fieldType)) {
				// boolean
				cellEditor = new CheckboxCellEditor(table, SWT.CHECK);

			} else if ("L".equals(fieldType)) {
				// DDL

				Field ddlField = new Field(fieldId, "");
				// A blank custom Field carrying only the id serves as the lookup key for the DDL
				// data.
				ddlField.setCustom(true);

				sid = MdStore.getDdl(sessionId, ddlField);

				// Both combo kinds share the same codes and items; the text variant also accepts
				// typed text that setValue can store.
				if (sid.isWithCustomValue()) {
					cellEditor = new ComboBoxTextCellEditor(table, sid.getDdlValues());
					editorModel = sid.getSelectItems();
					ddlCodes = sid.getDdlCodes();
				} else {

					cellEditor = new ComboBoxCellEditor(table, sid.getDdlValues());
					editorModel = sid.getSelectItems();
					ddlCodes = sid.getDdlCodes();
				}

			} else if ("N".equals(field.getType())) {
				// Numeric
				Text control = (Text) cellEditor.getControl();

			} else if ("D".equals(fieldType)) {
				// DATE

				Text text = (Text) cellEditor.getControl();

				text.setTextLimit(fieldLength + 2);
				String dateFormat = MdStore.getDateFormat(sessionId);

				this.cellEditor = new CalendarCellEditorOld(table, dateFormat, view);
			} else if ("T".equals(fieldType)) {
				// TIME

				Text text = (Text) cellEditor.getControl();
				text.setTextLimit(fieldLength + 2);
			}
			// Every editor without content assist gets a FieldValidator for the field and a
			// listener that is handed this support object.
			if (!contentAssist) {
				FieldValidator cellValidator = new FieldValidator(sessionId, field);
				cellEditor.setValidator(cellValidator);
				cellEditor.addListener(new MdProjFieldsForCustTypeEditingSupportClosure(this));
			}
		}
		return cellEditor;

	}

	@Override
	protected Object getValue(Object element) {
		Integer sessionId = view.getViewObject().getSessionId();

		IModel model = (IModel) element;
		Field field = model.getField(columnIndex);
		field.getId();
		String fieldType = field.getType();

		this.editValue = field.getValue();

		MdLog.logInfo("editValue in getValue :" + editValue);

		// Columns below 3 show only boolean values; any other type gives null.
		if (columnIndex < 3) {
			if ("B".equals(fieldType)) {
				return Boolean.parseBoolean(field.getValue());
			} else {
				return null;
			}
		} else {
			fieldType = model.getFieldValue("MDFLDT");
			if ("B".equals(fieldType)) {
				return Boolean.parseBoolean(field.getValue());

			} else if (editorModel != null) {

				// Combo editors work on positions in ddlCodes. A stored code maps to its index,
				// and an unknown value shows no entry, index -1, which setValue keeps when nothing
				// is chosen.
				if (ddlCodes.contains(field.getValue())) {
					return ddlCodes.indexOf(field.getValue());
				} else {
					return -1;
				}

			} else if ("T".equals(fieldType)) {
				String timeValue = DateTimeUtil.convertTimeToExtern(field, sessionId);
				return timeValue;

			} else if ("D".equals(fieldType)) {
				String dateFormat = MdStore.getDateFormat(sessionId);
				if ("".equals(field.getValue())) {
					// An empty date shows the format pattern itself as a placeholder, and setValue
					// turns that pattern back into an empty value.
					return dateFormat;
				}
				String dateValue = DateTimeUtil.convertDateToExtern(field.getValue(), sessionId);
				return dateValue;
			} else if (editorModel != null) {

				if (ddlCodes.contains(field.getValue())) {
					return ddlCodes.indexOf(field.getValue());
				} else {
					return -1;
				}

			} else {
				// Password fields show eight asterisks; setValue treats an unchanged mask as "keep
				// passwordValue".
				passwordValue = field.getValue();
				if (field.isPassword()) {
					return "********";
				} else {
					return field.getValue();
				}
			}
		}
	}

	@Override
	protected void setValue(Object element, Object value) {
		Integer sessionId = view.getViewObject().getSessionId();
		String dateFormat = MdStore.getDateFormat(sessionId);

		IModel model = (IModel) element;
		Field field = model.getField(columnIndex);
		String fieldName = field.getId();
		String fieldType = field.getType();

		if (columnIndex < 3) {
			if ("B".equals(field.getType())) {
				// The Boolean from the checkbox is stored as "true" or "false".
				field.setValue(String.valueOf(value));

				if (fieldName.startsWith("ALL")) {
					// replace drops every "ALL" in the name, so "ALLxyz" propagates to "xyz" and
					// "ALLBALL" would become "B".
					String fn = fieldName.replace("ALL", "");
					view.propagateToModel(fn, value.toString());
				} else {
					// value.equals(true) compares against a boxed Boolean, so only Boolean.TRUE
					// takes this branch.
					if (value.equals(true)) {
						view.deselectSelectFields(model, fieldName, "true");
					} else {
						view.deselectSelectFields(model, fieldName, "false");
					}
				}
			}
		} else {
			fieldName = model.getFieldValue("MDFLDN");
			fieldType = model.getFieldValue("MDFLDT");

			if ("B".equals(field.getType())) {
				field.setValue(String.valueOf(value));
			} else if ("T".equals(fieldType)) {
				field.setFormatedValue(value.toString());
				field.setValue(DateTimeUtil.convertTimeToIntern(field, sessionId));
			} else if ("D".equals(fieldType)) {
				// The text equals the format pattern only when the placeholder from getValue was
				// left unchanged; it clears the date.
				if (value.toString().equals(dateFormat)) {
					field.setValue("");
				} else {
					field.setValue(DateTimeUtil.convertDateToIntern(value.toString(), sessionId));
				}
			} else if (editorModel != null) {
				String ddlCode;
				try {
					// The editor value should be an Integer index. A non-Integer or an
					// out-of-range index is logged; the code is kept while the combo shows no
					// text, else the text typed into a combo that allows custom values is
					// stored, or an empty code.
					ddlCode = ddlCodes.get((Integer) value);
				} catch (Exception e) {
					// Only the field id is logged for a failed index lookup.
					MdLog.logInfo(field.getId());
					String text = ((CCombo) cellEditor.getControl()).getText();
					ddlCode = text.isEmpty() ? field.getValue() : cellEditor instanceof ComboBoxTextCellEditor ? text : "";
				}
				field.setValue(ddlCode);
			} else {
				if (!"********".equals(value.toString())) {
					field.setValue(value.toString());
				} else {
					field.setValue(passwordValue);
				}
			}
		}



		MdLog.logInfo("editValue in setValue :" + editValue);
		MdLog.logInfo("    value in setValue :" + value);

		view.getTableViewer().refresh(true);

		// must be called at last place
		view.checkSelections();

		if (columnName != null) {
			columnName.equals("MDOBJA");
		}

		// Cleared so that a later applyCellEditorValueToField has no field to write to; its call
		// then ends in the catch and is only logged.
		activeElement = null;

	}

	/**
	 * Writes the current value of the cell editor into the field of the
	 * active element.
	 */
	public void applyCellEditorValueToField() {

		Integer sessionId = view.getViewObject().getSessionId();
		String dateFormat = MdStore.getDateFormat(sessionId);

		try {
			// Only CalendarCellEditorOld is handled; other classes whose names start with
			// CalendarCellEditor write nothing.
			if (cellEditor.getClass().getSimpleName().startsWith("CalendarCellEditor")) {
				if (cellEditor instanceof CalendarCellEditorOld) {
					CalendarCellEditorOld calCellOld = (CalendarCellEditorOld) cellEditor;

					String dateExtern = calCellOld.getDateToReturn();
					String dateIntern = "";
					// A date equal to the format pattern is the empty placeholder and is stored as
					// "".
					if (!dateExtern.equals(dateFormat)) {
						dateIntern = DateTimeUtil.convertDateToIntern(dateExtern, sessionId);
					}
					this.activeElement.setValue(dateIntern);
				}
			} else if (cellEditor instanceof ComboBoxCellEditor) {

				// The combo value is an index string; it is parsed and mapped through the codes
				// from the latest DDL lookup.
				this.activeElement.setValue((String) sid.getDdlCodes().get(Integer.parseInt(cellEditor.getValue().toString())));
			} else {
				this.activeElement.setValue(cellEditor.getValue().toString());
			}
		} catch (Exception ex) {
			// Any failure, such as a missing active element or a bad index, is logged with the
			// editor class and not rethrown.
			MdLog.logError(LOG, "applyCellEditorValue not successfull. cellEditor: " + cellEditor.getClass(), ex);
		}

	}

	/**
	 * Static accessor returning the view of the given support object.
	 */
	static MdCustomFieldsForProjectTypesView access$0(MdProjFieldsForCustTypeEditingSupport support) {
		return support.view;
	}

	/**
	 * Static accessor returning the cell editor most recently built by getCellEditor.
	 */
	static CellEditor access$1(MdProjFieldsForCustTypeEditingSupport support) {
		return support.cellEditor;
	}

}
