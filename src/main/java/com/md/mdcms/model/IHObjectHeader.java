/*
 * Header model for the C.HSTO.LST list; its property and key lists are loaded from that function's
 * detail in MdStore at class initialisation, and SHOW_PROPERTY reuses the key list.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.List;

public class IHObjectHeader extends ModelHeader {
	private static final long serialVersionUID = -5183712259332830349L;
	public static String LIST_FUNCTION = "C.HSTO.LST";
	public static List<String> MODEL_PROPERTY = MdStore.getFunctionDetail(LIST_FUNCTION).getModel_properties();
	public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(LIST_FUNCTION).getModel_keys();
	public static List<String> KEY_NEW_PROPERTY = MdStore.getFunctionDetail(LIST_FUNCTION).getModel_keys();
	public static List<String> SHOW_PROPERTY = MdStore.getFunctionDetail(LIST_FUNCTION).getModel_keys();
}
