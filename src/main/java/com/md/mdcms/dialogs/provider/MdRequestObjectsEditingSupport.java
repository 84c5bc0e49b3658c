/*
 * Supplies JFace cell editing for one column of a grid dialog's table, reading and writing the
 * Field behind each row model. The viewer calls canEdit, then getCellEditor, then getValue, and
 * setValue when an edit is applied. getCellEditor leaves state that the later calls depend on: the
 * chosen editor, the drop-down codes and whether a list editor is active. It picks a text,
 * checkbox or drop-down editor from the field type. Drop-down values are mapped between stored
 * codes and combo indexes, and password values are masked while shown.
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

import java.util.Iterator;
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

public class MdRequestObjectsEditingSupport extends EditingSupport implements
		MdConstants {

	public static Logger LOG = LogManager
			.getLogger(MdRequestObjectsEditingSupport.class);
	private Table table;
	private TableViewer tableViewer;
	private String columnName;
	private String columnNameSave;
	private int columnIndex;
	private IGridDialog dialog;
	/**
	 * Non-null only while the editor from the latest getCellEditor call is a drop-down; getValue
	 * and setValue use it to decide whether the cell value is a combo index.
	 */
	private Map<String, SelectItem> editorModel;
	/**
	 * Codes in the same order as the drop-down entries, so an entry's index in the combo is its
	 * code's index here.
	 */
	private List<String> ddlCodes;
	/**
	 * Real value of a password field, kept while the cell shows the mask so setValue can restore
	 * it if the mask comes back unchanged.
	 */
	private String passwordValue;
	private CellEditor cellEditor;
	/**
	 * Value the field had when editing began; setValue falls back to it when a drop-down index
	 * cannot be resolved.
	 */
	private String editValue;
	private boolean defaultEditable = false;

	public MdRequestObjectsEditingSupport(boolean defaultEditable,
			TableViewer viewer, String columnName, int columnIndex,
			IGridDialog dialog) {
		super(viewer);
		this.defaultEditable = defaultEditable;
		this.tableViewer = viewer;
		this.table = this.tableViewer.getTable();
		this.columnNameSave = columnName;
		this.columnName = columnName;
		this.dialog = dialog;
		this.columnIndex = columnIndex;

		switch (columnIndex) {
		case 0:

			break;

		default:
			break;
		}
	}

	/**
	 * Leaves columnName null, so canEdit looks up the field by columnIndex rather than by name,
	 * and no MDOBJA handling applies.
	 */
	public MdRequestObjectsEditingSupport(TableViewer viewer, int column,
			IGridDialog dialog) {
		super(viewer);
		this.tableViewer = viewer;
		this.table = this.tableViewer.getTable();
		this.columnIndex = column;
		this.dialog = dialog;

		switch (column) {
		case 1:

			break;

		default:
			break;
		}
	}

	@Override
	protected boolean canEdit(Object element) {
		IModel model = (IModel) element;

		// With a column name the field is found by name; otherwise it is found by position, and a
		// position with no field is read-only.
		if (columnName != null) {
			dialog.setSelectedColumnName(columnName);
			if (columnName.equals("MDOBJA") && model.getFieldsField(columnName).canEdit()) {
				// Editing an editable MDOBJA cell interrupts the dialog's thread; setValue frees it
				// again once an MDOBJA edit is stored, and a cancelled editor frees it as well,
				// so the two calls must stay paired.
				dialog.interruptThread();
			}
			return model.getFieldsField(columnName).canEdit();
		} else {
			if (model.getField(columnIndex) != null) {
				return model.getField(columnIndex).canEdit();
			} else {
				return false;
			}
		}
	}

	@Override
	protected CellEditor getCellEditor(Object element) {
		Integer sessionId = dialog.getModel().getSessionId();

		// Starts from a plain text editor and clears editorModel, so any field type not matched
		// below is edited as text and no list state from an earlier cell carries over.
		this.cellEditor = new TextCellEditor(table);
		this.editorModel = null;
		if (element instanceof Model) {
			IModel model = (IModel) element;
			Field field = model.getField(columnIndex);
			String fieldType = field.getType();
			if ("A".equals(fieldType)) {
				((Text) cellEditor.getControl()).setTextLimit(field.getLength());

				Text text = (Text) cellEditor.getControl();
				text.setData("fieldName", field.getId());

				// This is the row model itself, not a copy, so the loop adds each listed field to
				// the row's own field map under its id before content assist is attached.
				IModel modelForContentAssist = model;
				List<Field> singleFields = model.getFieldList();
				for (Iterator<Field> iterator = singleFields.iterator(); iterator
						.hasNext();) {
					Field singleField = iterator.next();
					modelForContentAssist.getFields().put(
							singleField.getId(),
							singleField);
				}

				ContentAssistController.attachContentAssistAdapter(text, field.getId(),
						dialog.getModel(), modelForContentAssist, tableViewer, false);

			} else if ("B".equals(fieldType)) {
				cellEditor = new CheckboxCellEditor(table, SWT.CHECK);
			} else if ("L".equals(fieldType)) {
				SelectItemData sid = MdStore.getDdl(sessionId, field);
				// Both branches store the same list state; they differ only in whether the combo
				// also accepts typed text.
				if (sid.isWithCustomValue()) {
					cellEditor = new ComboBoxTextCellEditor(table, sid.getDdlValues());
					this.editorModel = sid.getSelectItems();
					this.ddlCodes = sid.getDdlCodes();
				} else {
					cellEditor = new ComboBoxCellEditor(table, sid.getDdlValues());
					this.editorModel = sid.getSelectItems();
					this.ddlCodes = sid.getDdlCodes();
				}
			} else if ("N".equals(field.getType())) {
			}
		}
		// Only a cancelled edit frees the thread here; an applied edit is freed at the end of
		// setValue.
		if (columnName != null && columnName.equals("MDOBJA")) {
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

	@Override
	protected Object getValue(Object element) {
		IModel model = (IModel) element;
		Field listField = model.getField(columnIndex);
		// The positional field supplies only the id; the value is read from the field map entry
		// with that id.
		Field field = model.getFields().get(listField.getId());
		this.editValue = field.getValue();
		MdLog.logInfo("editValue in getValue :" + this.editValue);
		if ("B".equals(field.getType())) {
			// Checkbox editors take a Boolean, so any stored text other than "true", ignoring
			// case, shows unchecked.
			return Boolean.parseBoolean(field.getValue());
		} else if (editorModel != null) {
			// A combo editor works on item indexes, so the stored code is mapped to its position
			// in ddlCodes; a code that is not in the list shows no entry.
			if (ddlCodes.contains(field.getValue())) {
				return ddlCodes.indexOf(field.getValue());
			}
			return -1;
		} else {
			// A password cell shows a fixed mask instead of its value, and the real value is saved
			// for setValue.
			if (field.isPassword()) {
				passwordValue = field.getValue();
				return "********";
			}
		}
		return field.getValue();
	}

	@Override
	protected void setValue(Object element, Object value) {
		IModel model = (IModel) element;
		Field field = model.getField(columnIndex);

		boolean ddl = false;
		String fieldName = field.getId();
		String fieldType = field.getType();
		if ("B".equals(field.getType())) {
			field.setValue(String.valueOf(value));
			// For a name such as ALLX, every "ALL" is removed and the new value is passed to the
			// dialog for field X; for other checkbox fields, ticking one calls
			// deselectSelectFields with this row and field name.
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
				// The combo returns an index; a custom typed entry comes back as -1 and is stored
				// as typed, and a code not in ddlCodes left unchanged keeps the value from before
				// editing.
				ddlCode = ddlCodes.get((Integer) value);
			} catch (Exception e) {
				MdLog.logInfo(field.getId());
				String typed = cellEditor instanceof ComboBoxTextCellEditor
						? ((CCombo) cellEditor.getControl()).getText() : "";
				// For example, if editValue "X" is not in ddlCodes and nothing was typed, the
				// field keeps "X"; if editValue is in ddlCodes and nothing was typed, an empty
				// string is stored.
				ddlCode = typed.length() > 0 || ddlCodes.contains(editValue) ? typed : editValue;
			}
			field.setValue(ddlCode);
		} else if (!"********".equals(value.toString())) {
			field.setValue(value.toString());
		} else {
			field.setValue(passwordValue);
		}

		// Runs after every edit, whatever the field type, so the table labels and the dialog's
		// selection checks reflect the new value.
		dialog.getTableViewer().refresh(true);
		dialog.checkSelections();

		if (columnName != null) {
			if (columnName.equals("MDOBJA")) {
				dialog.freeThread();
			}
		}

	}

}
