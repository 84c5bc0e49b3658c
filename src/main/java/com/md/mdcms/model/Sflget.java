/*
 * Model for rows read by one server function, whose property and key lists come from MdStore. It
 * maps SRCLIB, SRCFIL and SRCMBR each to one target field.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Sflget extends Model {

	private static final long serialVersionUID = -4058194948620681802L;

	public static final String LIST_FUNCTION = "X.SFL.GET";

	public static List<String> MODEL_PROPERTY = MdStore.getFunctionDetail(LIST_FUNCTION).getModel_properties();
	public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(LIST_FUNCTION).getModel_keys();
	public static List<String> SHOW_PROPERTY = MdStore.getFunctionDetail(LIST_FUNCTION).getModel_keys();
	
	public static Map<String, List<String>> staticFieldMappings = new HashMap<String, List<String>>();
	static {
		staticFieldMappings.put("SRCLIB", Arrays.asList(new String[] {"USRLIB"}));
		staticFieldMappings.put("SRCFIL", Arrays.asList(new String[] {"USRFIL"}));
		staticFieldMappings.put("SRCMBR", Arrays.asList(new String[] {"USROBJ"}));
	}
	
	public Sflget() {
		super();
		// Each new instance adds the three static entries to the map from getFieldMapping, e.g.
		// SRCMBR maps to the list ["USROBJ"].
		getFieldMapping().putAll(staticFieldMappings);
	}
	
}
