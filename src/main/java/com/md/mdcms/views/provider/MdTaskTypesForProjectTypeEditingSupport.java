package com.md.mdcms.views.provider;

import com.md.mdcms.model.Field;
import com.md.mdcms.model.IModel;
import com.md.mdcms.views.MdTaskTypesForProjectTypesView;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxCellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;

/**
 * Checkbox editing of the task types of a project type: whether a task type is included and
 * which one is the default. A changed row is marked with a "Selection" field, from which the
 * view's checkSelections keeps the two columns consistent (one default, which is included).
 */
public class MdTaskTypesForProjectTypeEditingSupport extends EditingSupport {

	private final String columnName;
	private final MdTaskTypesForProjectTypesView view;

	public MdTaskTypesForProjectTypeEditingSupport(TableViewer viewer, String columnName, MdTaskTypesForProjectTypesView view) {
		super(viewer);
		this.columnName = columnName;
		this.view = view;
	}

	@Override
	protected boolean canEdit(Object element) {
		// A side effect: the view's selected column is set on every check, even when editing is
		// refused.
		view.setSelectedColumnName(columnName);
		Field field = ((IModel) element).getFieldsField(columnName);
		return field != null && field.canEdit();
	}

	@Override
	protected CellEditor getCellEditor(Object element) {
		return new CheckboxCellEditor(((TableViewer) getViewer()).getTable());
	}

	@Override
	protected Object getValue(Object element) {
		// The checkbox cell editor works with a Boolean.
		return ((IModel) element).isFieldValue(columnName);
	}

	@Override
	protected void setValue(Object element, Object value) {
		IModel model = (IModel) element;
		// The Boolean is stored as the text "true" or "false".
		model.setFieldValue(columnName, String.valueOf(value));
		// unchecking the default leaves no default; every other change is applied by checkSelections
		if (Boolean.TRUE.equals(value) || !"MDDFTT".equals(columnName)) {
			model.putField(new Field("Selection", "true", "B"));
		}
		view.checkSelections();
		// The whole viewer refreshes because checkSelections can change rows other than the edited
		// one.
		getViewer().refresh(true);
	}
}
