package com.md.mdcms.views.provider;

import com.md.mdcms.views.MdProjectTypesUsingCustomFieldView;

import org.eclipse.jface.viewers.TableViewer;

/**
 * Editing of the project types that use a custom field (MdProjectTypesUsingCustomFieldView): the cells are the
 * same as in MdCustomFieldsForProjectTypesView, and so is the editing.
 */
public class MdProjTypeCustFieldEditingSupport extends MdProjFieldsForCustTypeEditingSupport {

	public MdProjTypeCustFieldEditingSupport(boolean defaultEditable, TableViewer viewer, String columnName,
			int columnIndex, MdProjectTypesUsingCustomFieldView view) {
		// All editing is inherited unchanged. This class only binds the support to
		// MdProjectTypesUsingCustomFieldView.
		super(defaultEditable, viewer, columnName, columnIndex, view);
	}

	public MdProjTypeCustFieldEditingSupport(TableViewer viewer, int column, MdProjectTypesUsingCustomFieldView view) {
		super(viewer, column, view);
	}
}
