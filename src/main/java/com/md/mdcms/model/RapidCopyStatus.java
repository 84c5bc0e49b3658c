/*
 * Model whose property, key and show lists all come from the C.RAPS.DET detail function at class
 * load, while LIST_FUNCTION names C.RAPS.LST for listing.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.List;

public class RapidCopyStatus extends Model {

	private static final long serialVersionUID = -4058194948620681802L;

	public static final String LIST_FUNCTION = "C.RAPS.LST"; //$NON-NLS-1$
	public static final String DETAIL_FUNCTION = "C.RAPS.DET"; //$NON-NLS-1$

	public static List<String> MODEL_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_properties();
	
	public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	
	/**
	 * The show list is the full model property list, not a subset.
	 */
	public static List<String> SHOW_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_properties();

}
