package com.md.mdcms.editors.provider;

import com.md.mdcms.DateTimeUtil;
import com.md.mdcms.MdStore;
import com.md.mdcms.controller.ContentAssistControllerCellEditor;
import com.md.mdcms.editors.MdEditorOld;
import com.md.mdcms.model.Field;
import com.md.mdcms.views.model.ComboBoxTextCellEditor;
import com.md.mdcms.views.model.SelectItemData;
import com.md.mdcms.views.provider.CalendarCellEditorOld;

import java.util.List;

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
 * In-place editing of the property table of an editor, one field per row. The editor follows the
 * field type (checkbox, drop-down, text with content assist); column 3 of a date field opens the
 * calendar. Every change is written to the field and the editor's dirty state is recomputed.
 */
public class MdEditorEditingSupport extends EditingSupport {

	protected final MdEditorOld editor;
	private final int column;
	private CellEditor cellEditor;
	private Object activeElement;
	private List<String> ddlCodes;
	private String passwordValue;

	public MdEditorEditingSupport(MdEditorOld editor, int column) {
		this(editor, editor.getTableViewer(), column);
	}

	protected MdEditorEditingSupport(MdEditorOld editor, TableViewer viewer, int column) {
		super(viewer);
		this.editor = editor;
		this.column = column;
	}

	/**
	 * @return the field a row of the table stands for; here the row is the field
	 */
	protected Field getField(Object element) {
		return (Field) element;
	}

	/**
	 * @return whether the cell opens the calendar (column 3 of the property table)
	 */
	protected boolean opensCalendar(Field field) {
		return column == 3;
	}

	/**
	 * Called after the user changed the field.
	 */
	protected void fieldChanged(Field field) {
		editor.doSpecialRepositoryHandling(field.getId(), field.getValue());
		editor.setDirtyIfSo();
	}

	@Override
	protected boolean canEdit(Object element) {
		Field field = getField(element);
		return field != null && field.canEdit() && (!opensCalendar(field) || "D".equals(field.getType()));
	}

	@Override
	protected CellEditor getCellEditor(Object element) {
		Table table = ((TableViewer) getViewer()).getTable();
		Field field = getField(element);
		String type = field.getType();
		activeElement = element;
		ddlCodes = null;
		if (opensCalendar(field)) {
			cellEditor = new CalendarCellEditorOld(table, MdStore.getDateFormat(editor.getSessionId()), editor);
		} else if ("B".equals(type)) {
			cellEditor = new CheckboxCellEditor(table);
		} else if ("L".equals(type)) {
			SelectItemData sid = MdStore.getDdl(editor.getSessionId(), field);
			ddlCodes = sid.getDdlCodes();
			cellEditor = sid.isWithCustomValue() ? new ComboBoxTextCellEditor(table, sid.getDdlValues())
					: new ComboBoxCellEditor(table, sid.getDdlValues(), SWT.READ_ONLY);
		} else {
			cellEditor = new TextCellEditor(table);
			Text text = (Text) cellEditor.getControl();
			if ("D".equals(type)) {
				text.setTextLimit(MdStore.getDateFormat(editor.getSessionId()).length());
			} else if (!"T".equals(type) && field.getLength() > 0) {
				text.setTextLimit(field.getLength());
			}
			ContentAssistControllerCellEditor.attachContentAssistAdapter(text, field, editor, false);
		}
		return cellEditor;
	}

	@Override
	protected Object getValue(Object element) {
		Field field = getField(element);
		String value = field.getValue();
		String type = field.getType();
		if ("B".equals(type)) {
			return Boolean.parseBoolean(value);
		}
		if (ddlCodes != null) {
			// a value not in the list shows no entry, and setValue keeps it when nothing is chosen
			return ddlCodes.indexOf(value);
		}
		if ("D".equals(type)) {
			return value == null || value.isEmpty() ? MdStore.getDateFormat(editor.getSessionId())
					: DateTimeUtil.convertDateToExtern(value, editor.getSessionId());
		}
		if ("T".equals(type)) {
			return DateTimeUtil.convertTimeToExtern(field, editor.getSessionId());
		}
		if (field.isPassword()) {
			passwordValue = value;
			return "********";
		}
		return value == null ? "" : value;
	}

	@Override
	protected void setValue(Object element, Object value) {
		if (value == null) {
			return;
		}
		Field field = getField(element);
		String type = field.getType();
		String text = value.toString();
		if (ddlCodes != null) {
			int index = (Integer) value;
			field.setValue(index >= 0 && index < ddlCodes.size() ? ddlCodes.get(index) : comboText(field.getValue()));
		} else if ("D".equals(type)) {
			boolean noDate = text.isEmpty() || text.equals(MdStore.getDateFormat(editor.getSessionId()));
			field.setValue(noDate ? "" : DateTimeUtil.convertDateToIntern(text, editor.getSessionId()));
		} else if ("T".equals(type)) {
			field.setFormatedValue(text);
			field.setValue(DateTimeUtil.convertTimeToIntern(field, editor.getSessionId()));
		} else if (field.isPassword() && "********".equals(text)) {
			field.setValue(passwordValue);
		} else {
			field.setValue(text);
		}
		fieldChanged(field);
		getViewer().refresh();
	}

	/**
	 * @return the stored value while the combo shows no text, else the text typed into a combo that
	 *         takes values of its own, or ""
	 */
	private String comboText(String storedValue) {
		String text = ((CCombo) cellEditor.getControl()).getText();
		return text.isEmpty() ? storedValue : cellEditor instanceof ComboBoxTextCellEditor ? text : "";
	}

	/**
	 * Writes the value of a cell editor that is still open into its field (before a save).
	 */
	public void applyCellEditorValueToField() {
		if (cellEditor != null && activeElement != null && cellEditor.isActivated()) {
			setValue(activeElement, cellEditor.getValue());
		}
	}
}
