/*
 * Holds the function code for a library list and the property lists read from that function's
 * stored detail at class load; the key, show and content-label lists all come from its model keys.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.List;

public class ObjectSourceLibraryList extends TreeObject
{
	private static final long serialVersionUID = -2457124488920644446L;

	public static String LIST_FUNCTION = "X.LIB.LST";

	public static List<String> MODEL_PROPERTY = MdStore.getFunctionDetail(LIST_FUNCTION).getModel_properties();
	public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(LIST_FUNCTION).getModel_keys();
	public static List<String> SHOW_PROPERTY = MdStore.getFunctionDetail(LIST_FUNCTION).getModel_keys();
	public static List<String> CONTENT_LABEL_PROPERTY = MdStore.getFunctionDetail(LIST_FUNCTION).getModel_keys();

}
