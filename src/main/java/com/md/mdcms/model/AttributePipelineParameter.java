/*
 * Holds the function codes for listing, detailing, applying and deleting these records. Its
 * property and key lists are read once, when the class is first initialized, from the function
 * detail that MdStore returns for DETAIL_FUNCTION.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.List;

public class AttributePipelineParameter extends Model {

	private static final long serialVersionUID = -8813122076144842317L;
	public static final String LIST_FUNCTION = "C.PIPP.LST";
	public static final String DETAIL_FUNCTION = "C.PIPP.DET";
	public static final String APPLY_FUNCTION = "C.PIPP.APP";
	public static final String DELETE_FUNCTION = "C.PIPP.DEL";
	public static List<String> MODEL_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_properties();
	public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	/**
	 * KEY_NEW_PROPERTY is read from the same model keys as KEY_PROPERTY.
	 */
	public static List<String> KEY_NEW_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	public static List<String> SHOW_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_properties();
}
