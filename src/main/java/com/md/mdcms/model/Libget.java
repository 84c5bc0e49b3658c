/*
 * Model with a single function, whose properties and keys, read at class load, fill its property,
 * key and show lists. Each instance adds mappings from OBJNAM, OBJTYP and OBJATR to USROBJ, USRTYP
 * and USRATR, and from MDAGP and MDLVL to FAGP and FLVL.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Libget extends Model {

	private static final long serialVersionUID = -4058194948620681802L;

	public static final String LIST_FUNCTION = "X.LIB.GET";

	public static List<String> MODEL_PROPERTY = MdStore.getFunctionDetail(LIST_FUNCTION).getModel_properties();
	public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(LIST_FUNCTION).getModel_keys();
	public static List<String> SHOW_PROPERTY = MdStore.getFunctionDetail(LIST_FUNCTION).getModel_keys();

	public static Map<String, List<String>> staticFieldMappings = new HashMap<String, List<String>>();
	static {
		staticFieldMappings.put("OBJNAM", Arrays.asList("USROBJ"));
		staticFieldMappings.put("OBJTYP", Arrays.asList("USRTYP"));
		staticFieldMappings.put("OBJATR", Arrays.asList("USRATR"));
		staticFieldMappings.put("MDAGP", Arrays.asList("FAGP"));
		staticFieldMappings.put("MDLVL", Arrays.asList("FLVL"));
	}
	
	public Libget() {
		getFieldMapping().putAll(staticFieldMappings );
		
	}

}
