/*
 * Holds the header items for the object list function "C.OBJ.LST" and exposes its property lists,
 * which are read from MdStore when the class loads. KEY_NEW_PROPERTY and SHOW_PROPERTY both come
 * from the function's model keys, the same source as KEY_PROPERTY.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.List;

/**
 * 
 * this class is just for getting property info.
 *
 */
public class MdObjectHeader extends ModelHeader {

	private static final long serialVersionUID = 1613441118142591109L;
	
	public static String LIST_FUNCTION  	= "C.OBJ.LST";
	public static List<String> MODEL_PROPERTY 		= MdStore.getFunctionDetail(LIST_FUNCTION).getModel_properties();
	public static List<String> KEY_PROPERTY		= MdStore.getFunctionDetail(LIST_FUNCTION).getModel_keys();
	public static List<String> KEY_NEW_PROPERTY	= MdStore.getFunctionDetail(LIST_FUNCTION).getModel_keys();
	public static List<String> SHOW_PROPERTY	= MdStore.getFunctionDetail(LIST_FUNCTION).getModel_keys();
	
	/**
	 * Stored and returned exactly as given, and null until setHeaderItems is called.
	 */
	private List<Item> headerItems;
	

	public List<Item> getHeaderItems() {
		return headerItems;
	}

	public void setHeaderItems(List<Item> headerItems) {
		this.headerItems = headerItems;
	}


}
