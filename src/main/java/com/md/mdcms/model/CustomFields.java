/*
 * Model for custom fields, with its show, key and new-key lists all read from the C.TFLD.DET
 * function detail.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.List;

public class CustomFields extends Model {
	
	private static final long serialVersionUID = 4377306375032742557L;
	
	/**
	 * These function names are not final, so they can be reassigned while the program runs.
	 */
	public static String LIST_FUNCTION = "C.TFLD.LST";
	public static String DETAIL_FUNCTION = "C.TFLD.DET";

	public static List<String> SHOW_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	public static List<String> KEY_NEW_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	
}
