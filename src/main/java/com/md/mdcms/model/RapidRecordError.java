/*
 * Model whose list and detail function share the name C.RPRE.LST, so its property, key and show
 * lists all come from that one function detail.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.List;

public class RapidRecordError extends Model {

	private static final long serialVersionUID = -4058194948620681802L;

	public static final String LIST_FUNCTION = "C.RPRE.LST"; //$NON-NLS-1$
	public static final String DETAIL_FUNCTION = "C.RPRE.LST"; //$NON-NLS-1$

	public static List<String> MODEL_PROPERTY = MdStore.getFunctionDetail(LIST_FUNCTION).getModel_properties();
	
	public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(LIST_FUNCTION).getModel_keys();
	
	public static List<String> SHOW_PROPERTY = MdStore.getFunctionDetail(LIST_FUNCTION).getModel_properties();

}
