/*
 * Model bound to the same C.TSKT list and detail codes as TaskType, but with final codes and a
 * model property list. The key, new-key and show lists all repeat the detail function's model keys
 * from MdStore, read when the class initialises.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.List;

public class TaskTypes extends Model {	
	private static final long serialVersionUID = -4058194948620681802L;
	
	public static final String LIST_FUNCTION = "C.TSKT.LST";
	public static final String DETAIL_FUNCTION = "C.TSKT.DET";
	
	public static List<String> MODEL_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_properties();
	public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	public static List<String> KEY_NEW_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	public static List<String> SHOW_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	
}
