package com.md.mdcms;

import com.md.mdcms.model.Field;

import java.util.Map;

/**
 * A view opened for a cross-reference function: its title, the model class it lists, the view id
 * and optional fixed fields that are put into the new view object.
 */
public class ViewDefinition {

	private String viewTitle;

	private String viewModelClassName;

	private String viewId;

	private Map<String, Field> fields;

	public ViewDefinition(String viewTitle, String viewModelClassName, String viewId) {
		// Without fixed fields getFields returns null, not an empty map.
		this(viewTitle, viewModelClassName, viewId, null);
	}

	public ViewDefinition(String viewTitle, String viewModelClassName, String viewId, Map<String, Field> fields) {
		this.viewTitle = viewTitle;
		this.viewModelClassName = viewModelClassName;
		this.viewId = viewId;
		// The map is kept as passed, not copied, so the caller's later changes show here.
		this.fields = fields;
	}

	public String getViewModelClassName() {
		return viewModelClassName;
	}

	public String getViewId() {
		return viewId;
	}

	public Map<String, Field> getFields() {
		return fields;
	}
}
