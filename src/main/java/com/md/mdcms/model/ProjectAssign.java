/*
 * Model whose list and detail function are both C.PRJ.ASSN. Its model, key and show property lists
 * are read from the store for that function when the class loads.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.List;

public class ProjectAssign extends Model {

	private static final long serialVersionUID = -4058194948620681802L;
	public static final String LIST_FUNCTION = "C.PRJ.ASSN";
	public static final String DETAIL_FUNCTION = "C.PRJ.ASSN";

	public static List<String> MODEL_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_properties();
	public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	/**
	 * Shows the model by its key fields.
	 */
	public static List<String> SHOW_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();

}
