/*
 * Cross-reference model for copybook use, listed through X.OBJC.LST and detailed through
 * X.SRCS.LST, built on MdxrefSources. The constructor adds mappings from OBJLIB, OBJNAM and OBJTYP
 * to their USR names.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CopybookUsed extends MdxrefSources {

	private static final long serialVersionUID = 9049194966458451648L;

	public static final String LIST_FUNCTION = "X.OBJC.LST";
	public static final String DETAIL_FUNCTION = "X.SRCS.LST";

	/**
	 * Evaluated when the class is loaded, so MdStore must already hold X.SRCS.LST by then.
	 */
	public static List<String> MODEL_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_properties();
	public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	public static List<String> KEY_NEW_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	public static List<String> SHOW_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();

	public static Map<String, List<String>> staticFieldMappings = new HashMap<String, List<String>>();

	static {
		staticFieldMappings.put("OBJLIB", Arrays.asList("USRLIB"));
		staticFieldMappings.put("OBJNAM", Arrays.asList("USROBJ"));
		staticFieldMappings.put("OBJTYP", Arrays.asList("USRTYP"));
	}

	public CopybookUsed() {
		super();
		getFieldMapping().putAll(staticFieldMappings);
	}
}
