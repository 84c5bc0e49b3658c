/*
 * Model whose property and show lists both come from the C.TMRP.LST function detail when the class
 * is loaded.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.List;

public class RapidTemplate extends Model {

	private static final long serialVersionUID = 8767978632494682356L;

	public static String LIST_FUNCTION = "C.TMRP.LST";

	public static List<String> MODEL_PROPERTY = MdStore.getFunctionDetail(LIST_FUNCTION).getModel_properties();

	public static List<String> SHOW_PROPERTY = MdStore.getFunctionDetail(LIST_FUNCTION).getModel_properties();

}
