/*
 * Header model for C.PRJO.LST, with all four property lists read from the store for that list
 * function when the class loads. It also holds a list of header items set from outside. Its
 * overridden getters return this class's own static values in place of the parent's.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.List;

public class ProjectObjectHeader_save extends ModelHeader {

	private static final long serialVersionUID = 1613441118142591109L;
	
	public static String LIST_FUNCTION = "C.PRJO.LST";
	public static List<String> MODEL_PROPERTY = MdStore.getFunctionDetail(LIST_FUNCTION).getModel_properties();
	public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(LIST_FUNCTION).getModel_keys();
	public static List<String> KEY_NEW_PROPERTY = MdStore.getFunctionDetail(LIST_FUNCTION).getModel_keys();	
	public static List<String> SHOW_PROPERTY = MdStore.getFunctionDetail(LIST_FUNCTION).getModel_keys();
	
	/**
	 * Not filled by this class. It stays null until setHeaderItems is called.
	 */
	private List<Item> headerItems;


	public List<Item> getHeaderItems() {
		return headerItems;
	}


	public void setHeaderItems(List<Item> headerItems) {
		this.headerItems = headerItems;
	}

	/**
	 * Each override returns the static field of this class, so reassigning LIST_FUNCTION also
	 * changes this result.
	 */
	@Override
	public String getLIST_FUNCTION() {
		return LIST_FUNCTION;
	}

	@Override
	public List<String> getSHOW_PROPERTY() {
		return SHOW_PROPERTY;
	}

	@Override
	public List<String> getKEY_PROPERTY() {
		return KEY_PROPERTY;
	}

	@Override
	public List<String> getKEY_NEW_PROPERTY() {
		return KEY_NEW_PROPERTY;
	}

	@Override
	public List<String> getMODEL_PROPERTY() {
		return MODEL_PROPERTY;
	}

	

}
