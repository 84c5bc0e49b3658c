/*
 * Lets a JFace table column of a custom list view be edited cell by cell, choosing an editor from
 * each row's field type. JFace calls canEdit, then getCellEditor, then getValue, and setValue when
 * the edit is applied. getCellEditor stores the editor, the active field and any drop-down codes
 * in instance fields, and getValue, setValue and applyCellEditorValueToField read them, so those
 * methods depend on an earlier getCellEditor call for the same cell. For column index 3, the type,
 * length and decimals come from the row's MDFLDT, MDFLDL and MDFLDD values. After each write, the
 * view's table is refreshed and its selections are rechecked.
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
import com.md.mdcms.views.MdCustomListView;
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
import org.eclipse.jface.viewers.ICellEditorListener;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

public class MdProjFieldsForCustTypeEditingSupport extends EditingSupport implements
		MdConstants {
	public static Logger LOG = LogManager
			.getLogger(MdProjFieldsForCustTypeEditingSupport.class);
	private Table table;
	private TableViewer tableViewer;
	private String columnName;
	private String columnNameSave;
	private int columnIndex;
	private MdCustomListView view;
	/**
	 * Drop-down items of the last list editor built, or null when the last editor was not a list;
	 * getValue and setValue treat a non-null value as meaning the cell holds a code.
	 */
	private Map<String, SelectItem> editorModel;
	/**
	 * Codes parallel to the drop-down labels, so combo index i stands for ddlCodes.get(i).
	 */
	private List<String> ddlCodes;
	/**
	 * Real value of a password field, held while the cell shows the mask so that setValue can
	 * restore it if the mask comes back unchanged.
	 */
	private String passwordValue;
	private CellEditor cellEditor;
	private String editValue;
	private boolean defaultEditable = false;
	private SelectItemData sid;
	/**
	 * Field being edited: set by getCellEditor and cleared at the end of setValue.
	 */
	private Field activeElement;

	/**
	 * Keeps the column name, which canEdit uses to look up the field by id; the switch has only a
	 * default branch, so every index is stored as given.
	 */
	public MdProjFieldsForCustTypeEditingSupport(boolean defaultEditable,
			TableViewer viewer, String columnName, int columnIndex,
			MdCustomListView view) {
		super(viewer);
		this.defaultEditable = defaultEditable;
		tableViewer = viewer;
		table = tableViewer.getTable();
		this.columnNameSave = columnName;
		this.columnName = columnName;
		this.view = view;
		switch (columnIndex) {

		default:
			this.columnIndex = columnIndex;
			break;
		}
	}

	/**
	 * Leaves columnName null, so canEdit resolves the field by index rather than by name.
	 */
	public MdProjFieldsForCustTypeEditingSupport(TableViewer viewer, int column,
			MdCustomListView view) {
		super(viewer);
		tableViewer = viewer;
		table = tableViewer.getTable();
		this.columnIndex = column;
		this.view = view;
		switch (column) {
		}

	}

	/**
	 * With a column name, this also records the name as the view's selected column. For the
	 * MDFLDV3 column of a row whose MDFLDT is U, it opens a browser on the row's MDFLDV value as a
	 * side effect, yet the result still comes from the named field's canEdit. Without a name, a
	 * missing field at the index yields false.
	 */
	@Override
	protected boolean canEdit(Object element) {

		IModel modelObject = (IModel) element;
		if (columnName != null) {
			view.setSelectedColumnName(columnName);
			if (columnName.equals("MDFLDV3")
					&& modelObject.getFieldValue("MDFLDT").equals("U")) {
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

	/**
	 * Starts from a plain text editor and replaces it for types B (checkbox), L (combo) and D
	 * (calendar); editorModel is reset first so a list from a previous cell is not reused.
	 */
	@Override
	protected CellEditor getCellEditor(Object element) {
		Integer sessionId = view.getViewObject().getSessionId();

		cellEditor = new TextCellEditor(table);
		this.editorModel = null;

		if (element instanceof Model) {
			IModel model = (Model) element;
			Field field = model.getField(columnIndex);
			String fieldType = field.getType();
			// Outside column 3, the text limit stays at this default of 10.
			int fieldLength = 10;
			this.activeElement = field;
			String fieldId = field.getId();
			// Column 3 holds each row's value, whose type, length and decimals are defined by that
			// row's own MDFLD cells. They are copied onto the field so that the validator and
			// later type checks see them. A non-numeric MDFLDL or MDFLDD throws
			// NumberFormatException here.
			if (columnIndex == 3) {
				fieldId = model.getFieldValue("MDFLDN");
				fieldType = model.getFieldValue("MDFLDT");
				fieldLength = Integer.parseInt(model.getFieldValue("MDFLDL"));
				field.setType(fieldType);
				field.setLength(fieldLength);
				field.setDecimals(Integer.parseInt(model.getFieldValue("MDFLDD")));
			}
			boolean contentAssist = false;

			if (columnIndex == 3) {
				table.getColumn(columnIndex).setWidth(300);
			}

			if ("A".equals(fieldType)) {
				Text text = (Text) cellEditor.getControl();
				((Text) cellEditor.getControl()).setTextLimit(fieldLength);
				text.setData("fieldName", field.getId());
				IModel modelForContentAssist = model;

				// Puts every listed field into the model's id map, so the content assist can look
				// up sibling values by id.
				List<Field> singleFields = model.getFieldList();
				for (Field singleField : singleFields) {
					modelForContentAssist.getFields().put(singleField.getId(),
							singleField);
				}

				contentAssist = ContentAssistController
						.attachContentAssistAdapter(text, fieldId,
								view.getViewObject(), modelForContentAssist,
								tableViewer, false);
			} else if ("P".equals(fieldType)) {
				Text text = (Text) cellEditor.getControl();
				((Text) cellEditor.getControl()).setTextLimit(fieldLength);
				text.setData("fieldName", field.getId());

				IModel modelForContentAssist = model;
				List<Field> singleFields = model.getFieldList();
				for (Field singleField : singleFields) {
					modelForContentAssist.getFields().put(singleField.getId(),
							singleField);
				}

				contentAssist = ContentAssistController
						.attachContentAssistAdapter(text, field.getId(),
								view.getViewObject(), modelForContentAssist,
								tableViewer, false, fieldType);
			} else if ("B".equals(fieldType)) {
				cellEditor = new CheckboxCellEditor(table, SWT.CHECK);
			} else if ("L".equals(fieldType)) {
				// Drop-down values are fetched for the session using a custom field that carries
				// only the id; lists that allow custom values get an editable combo, the others a
				// selection-only combo.
				Field ddlField = new Field(fieldId, "");
				ddlField.setCustom(true);
				this.sid = MdStore.getDdl(sessionId, ddlField);
				if (this.sid.isWithCustomValue()) {
					cellEditor = new ComboBoxTextCellEditor(table,
							sid.getDdlValues());
					editorModel = sid.getSelectItems();
					ddlCodes = sid.getDdlCodes();
				} else {
					cellEditor = new ComboBoxCellEditor(table,
							sid.getDdlValues());
					editorModel = sid.getSelectItems();
					ddlCodes = sid.getDdlCodes();
				}
		
			} else if ("N".equals(field.getType())) {
				Text control = (Text) cellEditor.getControl();
			} else if ("D".equals(fieldType)) {
				Text text = (Text) cellEditor.getControl();
				text.setTextLimit(fieldLength + 2);
				String dateFormat = MdStore.getDateFormat(sessionId);
				// The calendar editor receives the session's date format and the view.
				cellEditor = new CalendarCellEditorOld(table, dateFormat,
						this.view);
			} else if ("T".equals(fieldType)) {
				Text text = (Text) cellEditor.getControl();
				text.setTextLimit(fieldLength + 2);
			}

			// A validator is attached only when no content assist adapter was attached. The
			// listener shows an invalid value's message on red in the view's error text, and hides
			// it once the value is valid or the edit is cancelled or applied.
			if (!contentAssist) {
				FieldValidator cellValidator = new FieldValidator(sessionId,
						field);
				cellEditor.setValidator(cellValidator);
				// Shows validation errors in the view's error text
				cellEditor.addListener(new ICellEditorListener() {
				
					@Override
					public void editorValueChanged(boolean oldValidState,
							boolean newValidState) {
						if (!newValidState) {
							view.getErrorText().setText(
									cellEditor.getErrorMessage());
							view.getErrorText().setVisible(true);
							view.getErrorText().setBackground(
									SWTResourceManager.getColor(SWT.COLOR_RED));
						} else {
							view.getErrorText().setText("");
							view.getErrorText().setVisible(false);
							view.getErrorText().setBackground(
									SWTResourceManager
											.getColor(SWT.COLOR_WHITE));
						}
					}
				
					@Override
					public void cancelEditor() {
						view.getErrorText().setText("");
						view.getErrorText().setVisible(false);
					}
				
					@Override
					public void applyEditorValue() {
						view.getErrorText().setText("");
						view.getErrorText().setVisible(false);
					}
				});
			}
		}
		return cellEditor;
	}

	/**
	 * Returns the form the current editor expects: a Boolean for checkboxes, an Integer index for
	 * combos, externally formatted strings for times and dates, and the mask for passwords.
	 */
	@Override
	protected Object getValue(Object element) {
		Integer sessionId = view.getViewObject().getSessionId();
		IModel model = (IModel) element;
		Field field = model.getField(columnIndex);
		String fieldType = field.getType();
		editValue = field.getValue();
		MdLog.logInfo("editValue in getValue :" + editValue);
		// Columns below index 3 are only checkboxes; any other type there returns null.
		if (columnIndex < 3) {
			// Only for boolean columns
			if ("B".equals(fieldType)) {
				return Boolean.parseBoolean(field.getValue());
			} else
				return null;
		} else {

			fieldType = model.getFieldValue("MDFLDT");
			if ("B".equals(fieldType)) {
				return Boolean.parseBoolean(field.getValue());

			} else if (editorModel != null) {
				// Example: with codes [A, B, C] and stored value B, the combo opens at index 1.
				if (ddlCodes.contains(field.getValue())) {
					return ddlCodes.indexOf(field.getValue());
				} else {
					// no entry shows, and setValue keeps the code when nothing is chosen
					return -1;
				}
			} else if ("T".equals(fieldType)) {
				return DateTimeUtil.convertTimeToExtern(field, sessionId);
			} else if ("D".equals(fieldType)) {
				String dateFormat = MdStore.getDateFormat(sessionId);
				// An empty date shows the format string itself, which setValue maps back to an
				// empty value.
				if ("".equals(field.getValue())) {
					return dateFormat;
				} else {
					return DateTimeUtil.convertDateToExtern(
							field.getValue(), sessionId);
				}
			} else if (editorModel != null) {
				if (ddlCodes.contains(field.getValue())) {
					return ddlCodes.indexOf(field.getValue());
				} else {
					// no entry shows, and setValue keeps the code when nothing is chosen
					return -1;
				}
			} else if (field.isPassword()) {
				// The real value is kept here because the editor only ever sees the mask.
				passwordValue = field.getValue();
				return "********";
			} else {
				return field.getValue();
			}
		}
	}

	/**
	 * Converts the editor's value back into the field's stored form, mirroring getValue, then
	 * refreshes the view and rechecks its selections.
	 */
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
				field.setValue(String.valueOf(value));
				// A checkbox named with the ALL prefix sets the rest of the column: ALLSEL passes
				// its value to SEL through the view. Other checkboxes have the view deselect
				// fields according to the new state.
				if (fieldName.startsWith("ALL")) {
					String fn = fieldName.replace("ALL", "");
					view.propagateToModel(fn, value.toString());
				} else if (value.equals(true)) {
					view.deselectSelectFields(model, fieldName, "true");
				} else {
					view.deselectSelectFields(model, fieldName, "false");
				}
			}
		} else {

			fieldName = model.getFieldValue("MDFLDN");
			fieldType = model.getFieldValue("MDFLDT");
			if ("B".equals(field.getType())) {
				field.setValue(String.valueOf(value));
			} else if ("T".equals(fieldType)) {
				field.setFormatedValue(value.toString());
				field.setValue(DateTimeUtil.convertTimeToIntern(field,
						sessionId));
			} else if ("D".equals(fieldType)) {
				// The format placeholder that getValue returned, left unchanged, means no date was
				// entered.
				if (value.toString().equals(dateFormat)) {
					field.setValue("");
				} else {
					field.setValue(DateTimeUtil.convertDateToIntern(
							value.toString(), sessionId));
				}
			} else if (editorModel != null) {
				String ddlCode = "";
				// Maps the combo index to its code; an index of -1, an index out of range or a
				// non-Integer value throws and falls to the catch below.
				try {
					ddlCode = ddlCodes.get(((Integer) value).intValue());
				} catch (Exception e) {
					MdLog.logInfo(field.getId());
					// -1 with no text in the combo keeps the stored code; a typed entry in a combo
					// that allows custom values (-1) is stored as typed.
					String text = ((CCombo) cellEditor.getControl()).getText();
					ddlCode = text.isEmpty() ? field.getValue() : cellEditor instanceof ComboBoxTextCellEditor ? text : "";
				}
				field.setValue(ddlCode);
			} else {
				// Only a changed entry replaces the value; the unchanged mask restores the
				// password saved by getValue.
				if ("********".equals(value.toString()) == false) {
					field.setValue(value.toString());
				} else {
					field.setValue(passwordValue);
				}
			}
		}
		MdLog.logInfo("editValue in setValue :" + editValue);
		MdLog.logInfo("    value in setValue :" + value);

		// Refreshes with label updates so that the cells show the new value.
		view.getTableViewer().refresh(true);
		view.checkSelections();

		if (columnName != null) {
			if (columnName.equals("MDOBJA")) {
			}
		}
		// Clearing the active field leaves applyCellEditorValueToField without a target until the
		// next getCellEditor call.
		activeElement = null;

	}

	/*
	 * Transfers the current cell editor value to the active field.
	 */
	public void applyCellEditorValueToField() {
		// Writes directly to activeElement without going through setValue, so no refresh follows.
		// Calendar values follow the same format-placeholder rule as setValue, and combo values
		// are mapped through the stored codes. Any exception, including a null active field or a
		// non-numeric combo value, is logged rather than thrown.
		Integer sessionId = view.getViewObject().getSessionId();
		String dateFormat = MdStore.getDateFormat(sessionId);
		try {
			if (cellEditor.getClass().getSimpleName()
					.startsWith("CalendarCellEditor")) {
				if (cellEditor instanceof CalendarCellEditorOld) {
					CalendarCellEditorOld calCellOld = (CalendarCellEditorOld) cellEditor;
					String dateExtern = calCellOld.getDateToReturn();
					String dateIntern = "";
					// Example: if the calendar returns the format string unchanged, the stored
					// date becomes empty.
					if (!dateExtern.equals(dateFormat)) {
						dateIntern = DateTimeUtil.convertDateToIntern(
								dateExtern, sessionId);
					}
					activeElement.setValue(dateIntern);
				}
			} else {
				if (cellEditor instanceof ComboBoxCellEditor) {
					activeElement
							.setValue(this.sid
									.getDdlCodes()
									.get(Integer.parseInt(cellEditor.getValue()
											.toString())));
				} else {

					activeElement.setValue(cellEditor.getValue()
							.toString());

				}
			}
		} catch (Exception e) {
			MdLog.logError(
					LOG,
					"applyCellEditorValue not successfull. cellEditor: "
							+ cellEditor.getClass(), e);
		}
	}

}
