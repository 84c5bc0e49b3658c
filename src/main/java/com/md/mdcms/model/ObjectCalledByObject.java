/*
 * Cross-reference entry built on MdxrefObjects. Its field lists come from MdStore under
 * DETAIL_FUNCTION. Each new instance adds a fixed mapping from OBJLIB, OBJNAM and OBJTYP to
 * USRLIB, USROBJ and USRTYP to its field mapping.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ObjectCalledByObject extends MdxrefObjects {
	private static final long serialVersionUID = 9049194966458451648L;
	public static final String LIST_FUNCTION = "X.OBJO.LST";
	public static final String DETAIL_FUNCTION = "X.OBJS.DET";

	public static List<String> MODEL_PROPERTY = MdStore.getFunctionDetail(
			DETAIL_FUNCTION).getModel_properties();
	public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(
			DETAIL_FUNCTION).getModel_keys();
	public static List<String> KEY_NEW_PROPERTY = MdStore.getFunctionDetail(
			DETAIL_FUNCTION).getModel_keys();
	public static List<String> SHOW_PROPERTY = MdStore.getFunctionDetail(
			DETAIL_FUNCTION).getModel_keys();
	/**
	 * Shared by all instances; the constructor copies its entries into each instance's mapping,
	 * and the single-element value lists stay shared.
	 */
	public static Map<String, List<String>> staticFieldMappings;
	static {
		staticFieldMappings = new HashMap<String, List<String>>();
		staticFieldMappings.put("OBJLIB", Arrays.asList("USRLIB"));
		staticFieldMappings.put("OBJNAM", Arrays.asList("USROBJ"));
		staticFieldMappings.put("OBJTYP", Arrays.asList("USRTYP"));
	}

	public ObjectCalledByObject() {
		// putAll adds to the mapping the superclass prepared and replaces only the entries under
		// these three keys.
		getFieldMapping().putAll(staticFieldMappings);
	}

}
