package com.md.mdcms.views.provider;

import com.md.mdcms.views.MdTaskTypesUsingCustomFieldView;

import org.eclipse.jface.viewers.TableViewer;

/**
 * Editing of the task types that use a custom field (MdTaskTypesUsingCustomFieldView): the cells are the
 * same as in MdCustomFieldsForTaskTypesView, and so is the editing.
 */
public class MdTaskTypeCustFieldEditingSupport extends MdTaskFieldsForCustTypeEditingSupport {

	public MdTaskTypeCustFieldEditingSupport(boolean defaultEditable, TableViewer viewer, String columnName,
			int columnIndex, MdTaskTypesUsingCustomFieldView view) {
		// All editing is inherited unchanged. This class only binds the support to
		// MdTaskTypesUsingCustomFieldView.
		super(defaultEditable, viewer, columnName, columnIndex, view);
	}

	public MdTaskTypeCustFieldEditingSupport(TableViewer viewer, int column, MdTaskTypesUsingCustomFieldView view) {
		super(viewer, column, view);
	}
}
