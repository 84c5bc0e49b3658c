/*
 * Tree node for one location inside a group, shown as MDRLOC with its description. It carries add
 * and remove function codes next to its list code. Its field lists are read from MdStore under
 * DETAIL_FUNCTION, which holds the same code as LIST_FUNCTION.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.Arrays;
import java.util.List;

public class OS400LocationPerGroup extends TreeObject {

	private static final long serialVersionUID = 3250460075305186435L;
	public static final String LIST_FUNCTION = "C.LGLC.LST";
	public static final String DETAIL_FUNCTION = "C.LGLC.LST";
	public static final String ADD_FUNCTION = "C.LGLC.ADD";
	public static final String REMOVE_FUNCTION = "C.LGLC.RMV";
	public static List<String> MODEL_PROPERTY = MdStore
			.getFunctionDetail(DETAIL_FUNCTION).getModel_properties();
	public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(
			DETAIL_FUNCTION).getModel_keys();
	public static List<String> KEY_NEW_PROPERTY = MdStore.getFunctionDetail(
			DETAIL_FUNCTION).getModel_keys();
	public static List<String> SHOW_PROPERTY = Arrays.asList("MDRLOC", "MDDESC");
}
