/*
 * Declares a model whose list and detail functions use separate codes. Its property, key, new-key
 * and show names are read from MdStore for the detail function when the class initializes, and the
 * last three all come from the keys.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.List;

public class FileExtension extends Model{


	private static final long serialVersionUID = -8813122076144842317L;

	public static final String LIST_FUNCTION = "X.ERFE.LST";
	public static final String DETAIL_FUNCTION = "X.ERFE.DET";

	public static List<String> MODEL_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_properties();
	public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	public static List<String> KEY_NEW_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	public static List<String> SHOW_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();



}
