/*
 * Describes the model for the detail function "C.OBJ.M" on top of SourceIFSLocations. Its property
 * lists are loaded from MdStore, except the shown fields, which are the same four names MdObject
 * uses.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class MdObject_M extends SourceIFSLocations {

	private static final long serialVersionUID = -2450139830391487791L;
	
	public static final String DETAIL_FUNCTION = "C.OBJ.M";
	public static List<String> MODEL_PROPERTY =  MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_properties();
	public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	public static List<String> KEY_NEW_PROPERTY =  MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys(); 
	public static List<String> SHOW_PROPERTY = Arrays.asList(new String[]{"MDOBJN", "MDAGP", "MDLVL", "MDOBJA"});
	
	/**
	 * This static map is shared by all instances of this class, and the getter returns the live
	 * map, so a change made through any instance is seen by all of them.
	 */
	private static HashMap<String, List<String>> fieldMapping = new HashMap<String, List<String>>();
	static {
		fieldMapping.put("MDPROJ", Arrays.asList(new String[]{"MDNPROJ"}));
		fieldMapping.put("MDTASK", Arrays.asList(new String[]{"MDNTASK"}));
		fieldMapping.put("MDSTSK", Arrays.asList(new String[]{"MDNSTSK"}));
	}
	
	public HashMap<String, List<String>> getFieldMapping() {
		return fieldMapping;
	}
	
	
}
