/*
 * Lets a grid dialog's table cells be edited in place, one instance per column, with JFace calling
 * canEdit, getCellEditor, getValue and setValue in turn for each edit. getCellEditor picks a text,
 * checkbox or combo editor from the field type and leaves editorModel, ddlCodes and cellEditor set
 * for the later calls, which convert between stored strings and editor values. setValue writes the
 * field, refreshes the dialog's table and has it recheck selections, and for the "MDOBJA" column
 * frees the thread that canEdit interrupted.
 */
package com.md.mdcms.dialogs.provider;

import com.md.mdcms.MdConstants;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdStore;
import com.md.mdcms.controller.ContentAssistController;
import com.md.mdcms.dialogs.IGridDialog;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Model;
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

public class MdImportLibraryEditingSupport extends EditingSupport implements MdConstants {
	public static Logger LOG = LogManager.getLogger(MdImportLibraryEditingSupport.class);

	private Table table;

	private TableViewer tableViewer;

	private String columnName;

	private String columnNameSave;

	private int columnIndex;

	private IGridDialog dialog;

	/**
	 * Non-null only when the editor built last is a combo; getValue and setValue then convert
	 * through ddlCodes.
	 */
	private Map<String, SelectItem> editorModel;

	/**
	 * Codes in the same order as the combo items, so a combo index maps to the code stored in the
	 * field.
	 */
	private List<String> ddlCodes;

	private String passwordValue;

	/**
	 * Editor built last; setValue reads the combo text from it when the chosen index does not map
	 * to a code.
	 */
	private CellEditor cellEditor;

	private String editValue;

	private boolean defaultEditable = false;

	public MdImportLibraryEditingSupport(boolean defaultEditable, TableViewer tableViewer, String columnName, int columnIndex,
			IGridDialog dialog) {
		super(tableViewer);

		this.defaultEditable = defaultEditable;
		this.tableViewer = tableViewer;
		this.table = tableViewer.getTable();
		this.columnNameSave = columnName;
		this.columnName = columnName;
		this.dialog = dialog;
		this.columnIndex = columnIndex;

		switch (this.columnIndex) {

		}
	}

	/**
	 * Leaves columnName null, so canEdit looks the field up by columnIndex and the "MDOBJA" thread
	 * handling never runs.
	 */
	public MdImportLibraryEditingSupport(TableViewer tableViewer, int column, IGridDialog dialog) {
		super(tableViewer);

		this.tableViewer = tableViewer;
		this.table = tableViewer.getTable();

		this.columnIndex = column;

		this.dialog = dialog;

		switch (this.columnIndex) {

		}
	}

	/**
	 * With a column name the field is found by name and the dialog is told which column is being
	 * edited; otherwise the row's field at columnIndex decides, and a missing field is not
	 * editable.
	 */
	protected boolean canEdit(Object element) {
		IModel model = (IModel) element;

		if (this.columnName != null) {
			dialog.setSelectedColumnName(this.columnName);
			// Editing "MDOBJA" interrupts the dialog thread here when the field is editable; setValue
			// frees it again once the edit is stored, and a cancelled edit frees it as well.
			boolean editable = model.getFieldsField(this.columnName).canEdit();
			if (editable && this.columnName.equals("MDOBJA")) {
				dialog.interruptThread();
			}
			return editable;
		}

		if (model.getField(this.columnIndex) != null) {
			return model.getField(this.columnIndex).canEdit();
		}
		return false;
	}

	protected CellEditor getCellEditor(Object element) {
		Integer sessionId = dialog.getModel().getSessionId();

		// A new editor is built for every edit and editorModel is cleared, so combo state left
		// from an earlier cell never carries over to a text or checkbox field.
		cellEditor = new TextCellEditor(table);
		editorModel = null;

		if (element instanceof Model) {
			IModel model = (IModel) element;
			Field field = model.getField(this.columnIndex);
			String fieldType = field.getType();
			if ("A".equals(fieldType)) {
				((Text) cellEditor.getControl()).setTextLimit(field.getLength());
				Text text = ((Text) cellEditor.getControl());
				text.setData("fieldName", field.getId());
				IModel modelForContentAssist = model;
				// Registers each of the row's fields by id, then merges in the dialog model's
				// fields, so content assist sees row and dialog values together.
				List<Field> singleFields = model.getFieldList();
				for (Field singleField : singleFields) {
					modelForContentAssist.getFields().put(singleField.getId(), singleField);
				}
				modelForContentAssist.putFieldsFrom(dialog.getModel());
				ContentAssistController.attachContentAssistAdapter(text, field.getId(), dialog.getModel(), modelForContentAssist, tableViewer,
						false);

			} else if ("B".equals(fieldType)) {
				cellEditor = new CheckboxCellEditor(table, SWT.CHECK);
			} else if ("L".equals(fieldType)) {
				// Both combo kinds take their items and codes from the same SelectItemData; only
				// the custom-value kind lets the user type an entry not in the list.
				SelectItemData sid = MdStore.getDdl(sessionId, field);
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
				// numeric fields use the plain text editor
			}
		}

		if (this.columnName != null && this.columnName.equals("MDOBJA")) {
			cellEditor.addListener(new ICellEditorListener() {
				public void applyEditorValue() {
				}

				public void cancelEditor() {
					dialog.freeThread();
				}

				public void editorValueChanged(boolean oldValidState, boolean newValidState) {
				}
			});
		}

		return cellEditor;
	}

	/**
	 * Returns what the editor from getCellEditor expects: a Boolean for checkboxes, an index for
	 * combos, a mask for passwords, otherwise the raw string. For example, with ddlCodes X and Y
	 * and a stored Y, the combo gets index 1.
	 */
	protected Object getValue(Object element) {
		IModel model = (IModel) element;
		Field listField = model.getField(this.columnIndex);
		Field field = model.getFields().get(listField.getId());

		editValue = field.getValue();

		MdLog.logInfo("editValue in getValue :" + (field.isPassword() ? "********" : editValue));

		if ("B".equals(field.getType())) {
			return (Boolean.parseBoolean(field.getValue()));
		} else if (editorModel != null) {
			// The combo editors work with indexes into ddlCodes; a code not in the list shows no
			// entry, index -1, and setValue keeps it when nothing is chosen.
			if (this.ddlCodes.contains(field.getValue())) {
				return this.ddlCodes.indexOf(field.getValue());
			} else {
				return -1;
			}
		} else if (field.isPassword()) {
			// the editor shows a mask; the real value is kept to be restored on save
			this.passwordValue = field.getValue();
			return "********";
		}
		return field.getValue();
	}

	/**
	 * Converts the editor value back to a string in the row's field at columnIndex, then refreshes
	 * the dialog's table and lets it recheck selections.
	 */
	protected void setValue(Object element, Object value) {
		IModel model = (IModel) element;
		Field field = model.getField(this.columnIndex);

		boolean ddl = false;
		String fieldName = (field).getId();
		String fieldType = (field).getType();

		if ("B".equals(field.getType())) {
			field.setValue(String.valueOf(value));
			// A checkbox whose id starts with ALL has the dialog propagate the value to the id
			// with ALL removed, for example ALLSEL set to true sends SEL and "true"; every ALL in
			// the id is removed, not just the prefix.
			if (fieldName.startsWith("ALL")) {
				String fn = fieldName.replace("ALL", "");
				dialog.propagateToModel(fn, value.toString());
			} else {

				if (value.equals(true)) {
					dialog.deselectSelectFields(model, fieldName);
				}
			}
		} else if (editorModel != null) {
			ddl = true;
			String ddlCode;
			try {
				// -1 with no text in the combo keeps the stored code; a typed entry in a combo that
				// allows custom values comes back as -1 and is stored as typed; another index
				// outside ddlCodes, or a value that is not an Integer, stores an empty code
				// instead of failing the edit.
				ddlCode = this.ddlCodes.get((Integer) value);
			} catch (Exception e) {
				MdLog.logInfo(field.getId());
				String text = ((CCombo) cellEditor.getControl()).getText();
				ddlCode = text.isEmpty() ? field.getValue() : cellEditor instanceof ComboBoxTextCellEditor ? text : "";
			}
			field.setValue(ddlCode);
		} else {
			if (!"********".equals(value.toString())) {
				field.setValue(value.toString());
			} else {
				field.setValue(this.passwordValue);
			}
		}

		dialog.getTableViewer().refresh(true);
		dialog.checkSelections();

		// Freed last, after the value is stored and the table refreshed, matching the interrupt in
		// canEdit.
		if (this.columnName != null && this.columnName.equals("MDOBJA")) {
			dialog.freeThread();
		}
	}
}
