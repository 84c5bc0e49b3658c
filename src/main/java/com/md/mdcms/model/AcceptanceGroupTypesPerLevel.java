/*
 * Model tied to the C.AGTL list and detail functions. Its property and key lists are read from the
 * MdStore metadata of C.AGTL.DET when the class loads.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.List;

/**
 * Description: The Class AcceptanceGroupTypesPerLevel.
 */
public class AcceptanceGroupTypesPerLevel extends Model {

	private static final long serialVersionUID = -4058194948620681802L;

	public static final String LIST_FUNCTION = "C.AGTL.LST";
	
	public static final String DETAIL_FUNCTION = "C.AGTL.DET";
	
	public static List<String> MODEL_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_properties();
	
	public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	
	/**
	 * The key, new-key and show lists are all the detail function's model keys.
	 */
	public static List<String> KEY_NEW_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	
	public static List<String> SHOW_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	
	/**
	 * Instantiates a new acceptance group types per level.
	 */
	public AcceptanceGroupTypesPerLevel() {
		super();
	}
}
