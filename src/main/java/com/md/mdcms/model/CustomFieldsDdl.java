/*
 * Model for custom field drop-down entries, with its show, key and new-key lists all read from the
 * C.TFDL.DET function detail.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.List;

public class CustomFieldsDdl extends Model {
	private static final long serialVersionUID = 4377306375032742557L;

	/**
	 * Not final, so these names can be reassigned while the program runs.
	 */
	public static String LIST_FUNCTION = "C.TFDL.LST";
	public static String DETAIL_FUNCTION = "C.TFDL.DET";

	public static List<String> SHOW_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	public static List<String> KEY_NEW_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	
	

}
