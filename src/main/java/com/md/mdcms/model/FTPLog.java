/*
 * Model for FTP log entries with no detail function: properties and keys are read from the
 * C.FLOG.LST list function at class load.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.List;

public class FTPLog extends Model {

	private static final long serialVersionUID = 3250460075305186435L;
	public final static String LIST_FUNCTION = "C.FLOG.LST";
	public static List<String> MODEL_PROPERTY = MdStore.getFunctionDetail(LIST_FUNCTION).getModel_properties();
	/**
	 * Keys, new keys and show names all share the list function's key list.
	 */
	public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(LIST_FUNCTION).getModel_keys();
	public static List<String> KEY_NEW_PROPERTY = MdStore.getFunctionDetail(LIST_FUNCTION).getModel_keys();
	public static List<String> SHOW_PROPERTY = MdStore.getFunctionDetail(LIST_FUNCTION).getModel_keys();
}
