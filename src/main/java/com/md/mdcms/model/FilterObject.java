package com.md.mdcms.model;

/**
 * A saved filter shown under the option list item of its list view in the repository tree.
 * Its label is the filter's search name.
 */
public class FilterObject extends TreeObject {

	private static final long serialVersionUID = 6129385460372616731L;

	private String label;
	/** Position of the search name in the list view's filter combo. */
	private int index;

	public FilterObject(String label, int index, String listViewId, Integer sessionId) {
		this.label = label;
		this.index = index;
		// Ties the filter to the list view and session it belongs to.
		setListViewId(listViewId);
		setSessionId(sessionId);
	}

	@Override
	public String getLabel() {
		return label;
	}

	@Override
	public String toString() {
		// Viewers that show toString display the search name.
		return label;
	}
}
