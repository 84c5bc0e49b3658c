/*
 * Declares a ModelHeader whose name lists come from MdStore for one list code. Its overridden
 * getters return this class's static values, so code working through ModelHeader gets these lists
 * and this code. It also keeps its own header item list per instance.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.List;

public class RFPObjectHeader_save extends ModelHeader {
	
	private static final long serialVersionUID = 4968341478377651821L;
	
	/**
	 * Non-final; getLIST_FUNCTION reads it on each call, but the lists below took its value once,
	 * at class initialization.
	 */
	public static String LIST_FUNCTION = "C.PRJO.LST";

	public static List<String> MODEL_PROPERTY = MdStore
			.getFunctionDetail(
					LIST_FUNCTION)
			.getModel_properties();

	public static List<String> KEY_PROPERTY = MdStore
			.getFunctionDetail(
					LIST_FUNCTION)
			.getModel_keys();

	public static List<String> KEY_NEW_PROPERTY = MdStore
			.getFunctionDetail(
					LIST_FUNCTION)
			.getModel_keys();

	public static List<String> SHOW_PROPERTY = MdStore
			.getFunctionDetail(
					LIST_FUNCTION)
			.getModel_keys();

	/**
	 * Per-instance and null until setHeaderItems is called.
	 */
	private List<Item> headerItems; 

	
	@Override
	public List<Item> getHeaderItems() {
		return headerItems;
	}

	@Override
	public void setHeaderItems(List<Item> headerItems) {
		// Stores the caller's list reference as given, so later changes to that list show through
		// getHeaderItems.
		this.headerItems = headerItems;
	}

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

	/**
	 * Returns the shared static list, so changes to it affect every instance.
	 */
	@Override
	public List<String> getMODEL_PROPERTY() {
		return MODEL_PROPERTY;
	}

}
