/*
 * Model naming a list function and a parameter function; the parameter function's stored keys,
 * read at class load, serve as both its key and show lists.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.List;

public class LevelMigration extends Model {

	private static final long serialVersionUID = 4377306375032742557L;

	public static String LIST_FUNCTION = "C.LMIG.LST";
	public static String DETAIL_FUNCTION = "C.LMIG.PRM";

	public static List<String> SHOW_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	

}
