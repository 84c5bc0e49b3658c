package com.md.mdcms.model;

import java.util.List;

/**
 * The header node of a list shown as a tree: it carries the column header items, and no options
 * are fetched for it. Subclasses name the list function whose columns they describe.
 */
public class ModelHeader extends TreeObject {

	private static final long serialVersionUID = -2683651409969134127L;

	/**
	 * This is null until setHeaderItems is called, and getHeaderItems returns it as is, with no
	 * empty default.
	 */
	private List<Item> headerItems;

	@Override
	public List<Item> getHeaderItems() {
		return headerItems;
	}

	public void setHeaderItems(List<Item> headerItems) {
		this.headerItems = headerItems;
	}
}
