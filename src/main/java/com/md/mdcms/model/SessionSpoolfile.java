/*
 * Model for the spooled files of a session. Its model properties come from the list function,
 * while keys and shown properties come from the detail function, all read from MdStore at class
 * load.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.List;

public class SessionSpoolfile extends Model {

	private static final long serialVersionUID = -6455871527578023610L;
	
	public static final String LIST_FUNCTION = "X.SPLF.LST";
	public static final String DETAIL_FUNCTION = "C.SPLF.DET";
	
	public static List<String> MODEL_PROPERTY = MdStore.getFunctionDetail(LIST_FUNCTION).getModel_properties();
	public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	public static List<String> SHOW_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();

}
