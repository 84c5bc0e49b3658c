/*
 * Tree object for object requests. REASON OBJECTS makes saveFields replace SERVER with IMPSVR and
 * MDPATH with FRMPTH, keeping the old values until recoverFields writes them back and clears the
 * saved map. Each new instance adds six field mappings to its inherited mapping. The class also
 * publishes four selectable columns with matching select-all names, plus list and update function
 * codes.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RequestObject_Objects extends TreeObject {

	private static final long serialVersionUID = -3855531148423900986L;

	private static final Map<String,List<Map<String,String>>> saveFieldMap = new HashMap<String, List<Map<String,String>>>();
	static {
		Map<String,String> fieldMap = new HashMap<String, String>();
		fieldMap.put("SERVER", "IMPSVR");
		fieldMap.put("MDPATH", "FRMPTH");
		saveFieldMap.put("OBJECTS", Arrays.asList(fieldMap));
	}
	
	/**
	 * The selectable columns pair by position with allSelectFieldList: MODIFY with ALLMODIFY,
	 * RECOMP with ALLRECOMP, UPDATE with ALLUPDATE, DELETE with ALLDELETE.
	 */
	public static List<String> selectFieldList = Arrays.asList("MODIFY","RECOMP","UPDATE","DELETE");
	public static String ALLRECOMP = "ALLRECOMP";
	public static String ALLMODIFY = "ALLMODIFY";
	public static String ALLUPDATE = "ALLUPDATE";
	public static String ALLDELETE = "ALLDELETE";
	
	public static List<String> allSelectFieldList = Arrays.asList(ALLMODIFY,ALLRECOMP,ALLUPDATE,ALLDELETE);
	
	// LIST
	public static final String LIST_FUNCTION = "C.REQO.LST";
	public static final String UPDATE_FUNCTION = "C.REQM.UPD";
	
	// DETAIL
	public static List<String> MODEL_PROPERTY = MdStore.getFunctionDetail(LIST_FUNCTION).getModel_properties();
	public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(LIST_FUNCTION).getModel_keys();
	public static List<String> SHOW_PROPERTY = MdStore.getFunctionDetail(LIST_FUNCTION).getModel_keys();
	
	/**
	 * Each model field name maps to a one-element list holding another field name, for example
	 * MDOBJN to USROBJ.
	 */
	public static Map<String,List<String>> staticFieldMappings = new HashMap<String, List<String>>();
	static {
		staticFieldMappings.put("MDOBJN", Arrays.asList("USROBJ"));
		staticFieldMappings.put("MDOBJT", Arrays.asList("USRTYP"));
		staticFieldMappings.put("MDOBJA", Arrays.asList("USRATR"));
		staticFieldMappings.put("MDOBJD", Arrays.asList("USRDSC"));
		staticFieldMappings.put("SQLNAM", Arrays.asList("USRSQN"));
		staticFieldMappings.put("SQLTYP", Arrays.asList("USRSQT"));
	}
	
	public RequestObject_Objects() {
		// putAll adds the six entries to the inherited mapping, replacing any entries that have
		// the same keys.
		this.getFieldMapping().putAll(staticFieldMappings);
	}
	
	@Override
	public void saveFields() {
		
		String keyForFieldsToSave = this.getFieldValue("REASON");
		// OBJECTS is the only key, so both saveFields and recoverFields expect REASON to be
		// OBJECTS.
		List<Map<String,String>> mapOfFieldsToSave = saveFieldMap.get(keyForFieldsToSave);
		for(Map<String,String> map : mapOfFieldsToSave ) {
			for(String key : map.keySet() ) {
				this.getSavedFields().put(key, this.getFieldValue(key));
				this.setFieldValue(key, this.getFieldValue(map.get(key)));
			}
		}
		
	}
	
	@Override
	public void recoverFields() {
		
		String keyForFieldsToSave = this.getFieldValue("REASON");
		List<Map<String,String>> mapOfFieldsToSave = saveFieldMap.get(keyForFieldsToSave);
		for(Map<String,String> map : mapOfFieldsToSave ) {
			for(String key : map.keySet() ) {
				// Keys never saved are set to null. The clear below means only the values from the
				// latest saveFields call are written back.
				this.setFieldValue(key, this.savedFields.get(key));
			}
		}
		
		this.getSavedFields().clear();
	}
	
}
