/*
 * Tree object for library requests. REASON LIBRARY makes saveFields replace SERVER with IMPSVR and
 * MDPATH with FRMPTH, keeping the old values in the saved-fields map until recoverFields writes
 * them back and clears it. The class also exposes selection field names and function codes, and
 * its property lists are loaded from the list function's definition when the class loads.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RequestObject_Library extends TreeObject {

	private static final long serialVersionUID = -3855531148423900986L;

	private static final Map<String,List<Map<String,String>>> saveFieldMap = new HashMap<String, List<Map<String,String>>>();
	static {
		Map<String,String> fieldMap = new HashMap<String, String>();
		fieldMap.put("SERVER", "IMPSVR");
		fieldMap.put("MDPATH", "FRMPTH");
		saveFieldMap.put("LIBRARY", Arrays.asList(fieldMap));
	}
	
	/**
	 * The single selectable column MIGRATE, whose select-all field name ALLMIGRATE is held in
	 * ALLMODIFY.
	 */
	public static List<String> selectFieldList = Arrays.asList("MIGRATE");
	public static String ALLMODIFY = "ALLMIGRATE";
	
	public static List<String> allSelectFieldList = Arrays.asList(ALLMODIFY);
	
	// LIST
	public static final String LIST_FUNCTION = "C.REQL.LST";
	public static final String UPDATE_FUNCTION = "C.REQM.UPD";
	
	// DETAIL
	public static List<String> MODEL_PROPERTY = MdStore.getFunctionDetail(LIST_FUNCTION).getModel_properties();
	public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(LIST_FUNCTION).getModel_keys();
	public static List<String> SHOW_PROPERTY = MdStore.getFunctionDetail(LIST_FUNCTION).getModel_keys();
	
	
	@Override
	public void saveFields() {
		
		String keyForFieldsToSave = this.getFieldValue("REASON");
		// LIBRARY is the only key, so both saveFields and recoverFields expect REASON to be
		// LIBRARY.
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
		
		// Each mapped field receives its saved value, which is null for a key that was never
		// saved, before the saved map is emptied.
		String keyForFieldsToSave = this.getFieldValue("REASON");
		List<Map<String,String>> mapOfFieldsToSave = saveFieldMap.get(keyForFieldsToSave);
		for(Map<String,String> map : mapOfFieldsToSave ) {
			for(String key : map.keySet() ) {
				this.setFieldValue(key, this.savedFields.get(key));
			}
		}
		
		this.getSavedFields().clear();
	}
}
