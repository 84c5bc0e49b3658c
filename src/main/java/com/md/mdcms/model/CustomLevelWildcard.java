/*
 * Model for level wildcard entries, listed through C.LVAR.LST, with its property and key lists
 * read from C.LVAR.DET when the class is loaded. The constructor copies the shared mappings from
 * MDAGP, MDLVL and MDWILD to FAGP, FLVL and FWILD into the instance's own field mapping.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomLevelWildcard extends Model {

	private static final long serialVersionUID = -4058194948620681802L;
	
	public static final String LIST_FUNCTION = "C.LVAR.LST";
	public static final String DETAIL_FUNCTION = "C.LVAR.DET";
	
	public static List<String> MODEL_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_properties();
	public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	public static List<String> KEY_NEW_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	public static List<String> SHOW_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	
	/**
	 * Public and changeable, so a change made here reaches every instance built afterwards.
	 */
	public static Map<String, List<String>> staticFieldMappings = new HashMap<String, List<String>>();	
	
	static {
		staticFieldMappings.put("MDAGP",Arrays.asList("FAGP"));
		staticFieldMappings.put("MDLVL",Arrays.asList("FLVL"));
		staticFieldMappings.put("MDWILD",Arrays.asList("FWILD"));
		
	}
	
	public CustomLevelWildcard() {
		super();
		getFieldMapping().putAll(staticFieldMappings);
	}
}
