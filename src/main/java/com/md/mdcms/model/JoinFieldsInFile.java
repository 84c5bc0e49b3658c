/*
 * Model for rows of one list function that also serves as detail function, so its property, key
 * and show lists all come from that list's stored detail at class load. Each instance adds the
 * shared FIL-to-USR field mappings to its own mapping.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JoinFieldsInFile extends Model {

	private static final long serialVersionUID = 9049194966458451648L;

	public static final String LIST_FUNCTION = "X.FJNF.LST";
	public static final String DETAIL_FUNCTION = "X.FJNF.LST";
	public static List<String> MODEL_PROPERTY = MdStore.getFunctionDetail(LIST_FUNCTION).getModel_properties();
	public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(LIST_FUNCTION).getModel_keys();
	public static List<String> KEY_NEW_PROPERTY = MdStore.getFunctionDetail(LIST_FUNCTION).getModel_keys();
	public static List<String> SHOW_PROPERTY = MdStore.getFunctionDetail(LIST_FUNCTION).getModel_keys();

	/**
	 * Shared by every instance; the constructor copies its entries into each instance's mapping.
	 */
	public static Map<String, List<String>> staticFieldMappings = new HashMap<String, List<String>>();
	static {
		staticFieldMappings.put("FILLIB", Arrays.asList("USRLIB"));
		staticFieldMappings.put("FILNAM", Arrays.asList("USROBJ"));
		staticFieldMappings.put("FILTYP", Arrays.asList("USRTYP"));
	}
	
	public JoinFieldsInFile() {
		getFieldMapping().putAll(staticFieldMappings );
	}

}
