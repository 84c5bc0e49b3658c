/*
 * Declares a merge model whose list, detail and merge codes are one value, the same as
 * RFP.MERGE_FUNCTION. Its property and key lists come from MdStore for that code.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.List;

public class RFPMerge extends Model {
	
	private static final long serialVersionUID = -2901614209503568240L;

	public static final String LIST_FUNCTION = "C.RFP.MRG";

	/**
	 * Identical to LIST_FUNCTION and MERGE_FUNCTION.
	 */
	public static final String DETAIL_FUNCTION = "C.RFP.MRG";

	//RFP merge:
	public static final String MERGE_FUNCTION = "C.RFP.MRG";

	public static List<String> MODEL_PROPERTY = MdStore
			.getFunctionDetail(DETAIL_FUNCTION)
			.getModel_properties();

	public static List<String> KEY_PROPERTY = MdStore
			.getFunctionDetail(DETAIL_FUNCTION)
			.getModel_keys();

	/**
	 * Same key names as KEY_PROPERTY.
	 */
	public static List<String> KEY_NEW_PROPERTY = MdStore
			.getFunctionDetail(DETAIL_FUNCTION)
			.getModel_keys();
	
	/**
	 * Shown properties are the key names.
	 */
	public static List<String> SHOW_PROPERTY = MdStore
			.getFunctionDetail(DETAIL_FUNCTION)
			.getModel_keys();
}
