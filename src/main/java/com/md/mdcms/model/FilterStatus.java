/*
 * Holds filter-building state: an ordered list of filter models from a combo change and two flags.
 * The list is null and both flags are false until set.
 */
package com.md.mdcms.model;

import java.util.List;

public class FilterStatus {
	private List<IModel> orderedFilterObjectsFromComboChange;
	private boolean allFilterFieldsCreated;
	private boolean needCustomFieldChange;
	
	public List<IModel> getOrderedFilterObjectsFromComboChange() {
		return orderedFilterObjectsFromComboChange;
	}
	public void setOrderedFilterObjectsFromComboChange(List<IModel> orderedFilterObjectsFromComboChange) {
		this.orderedFilterObjectsFromComboChange = orderedFilterObjectsFromComboChange;
	}
	public boolean isAllFilterFieldsCreated() {
		return allFilterFieldsCreated;
	}
	public void setAllFilterFieldsCreated(boolean allFilterFieldsCreated) {
		this.allFilterFieldsCreated = allFilterFieldsCreated;
	}
	public boolean isNeedCustomFieldChange() {
		return needCustomFieldChange;
	}
	public void setNeedCustomFieldChange(boolean needCustomFieldChange) {
		this.needCustomFieldChange = needCustomFieldChange;
	}
}
