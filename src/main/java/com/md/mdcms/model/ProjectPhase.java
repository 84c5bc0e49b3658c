/*
 * Model for project phases. It lists through C.PHAS.LST, and its show, key and new-key property
 * lists are read from the store for the C.PHAS.DET detail function. It declares no model property
 * list of its own.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.List;

public class ProjectPhase extends Model {

	private static final long serialVersionUID = 4377306375032742557L;

	public static String LIST_FUNCTION="C.PHAS.LST";
	public static String DETAIL_FUNCTION = "C.PHAS.DET";

	/**
	 * All three lists are the detail function's key list.
	 */
	public static List<String> SHOW_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	public static List<String> KEY_NEW_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();


}
