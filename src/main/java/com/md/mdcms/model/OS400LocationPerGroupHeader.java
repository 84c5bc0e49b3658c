/*
 * Column header model for the per-group location list. Every property list is read from MdStore
 * under the list function taken from OS400LocationPerGroup, and the header items are kept in a
 * plain field that the overridden accessors read and set.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.List;

public class OS400LocationPerGroupHeader extends ModelHeader {
	private static final long serialVersionUID = 1613441118142591109L;

	/**
	 * Copied from OS400LocationPerGroup when this class is initialized.
	 */
	public static String LIST_FUNCTION = OS400LocationPerGroup.LIST_FUNCTION;
	public static List<String> MODEL_PROPERTY = MdStore.getFunctionDetail(
			LIST_FUNCTION).getModel_properties();
	public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(
			LIST_FUNCTION).getModel_keys();
	public static List<String> KEY_NEW_PROPERTY = MdStore.getFunctionDetail(
			LIST_FUNCTION).getModel_keys();
	/**
	 * The shown columns are the key fields of the list function.
	 */
	public static List<String> SHOW_PROPERTY = MdStore.getFunctionDetail(
			LIST_FUNCTION).getModel_keys();

	private List<Item> headerItems;

	@Override
	public List<Item> getHeaderItems() {
		return headerItems;
	}

	@Override
	public void setHeaderItems(List<Item> headerItems) {
		this.headerItems = headerItems;
	}
}
