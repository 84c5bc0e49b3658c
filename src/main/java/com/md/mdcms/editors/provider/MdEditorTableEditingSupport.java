package com.md.mdcms.editors.provider;

import com.md.mdcms.editors.MdEditorOld;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IModel;

/**
 * In-place editing of one column of the object list of an editor: the rows are objects, the
 * column shows their field {@code fieldId}; a date opens the calendar. A change marks the editor
 * dirty.
 */
public class MdEditorTableEditingSupport extends MdEditorEditingSupport {

	private final String fieldId;

	public MdEditorTableEditingSupport(MdEditorOld editor, int column, String fieldId) {
		super(editor, editor.getTableViewer2(), column);
		this.fieldId = fieldId;
	}

	@Override
	protected Field getField(Object element) {
		// The row is a model object, and this column's field is looked up by fieldId.
		return ((IModel) element).getFieldsField(fieldId);
	}

	@Override
	protected boolean opensCalendar(Field field) {
		// Every date cell opens the calendar, whatever its column.
		return "D".equals(field.getType());
	}

	@Override
	protected void fieldChanged(Field field) {
		// Unlike the property table, there is no repository handling here; the editor is only
		// marked dirty.
		editor.setDirty(true);
	}
}
