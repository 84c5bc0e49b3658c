/*
 * Swaps path fields of a tree object according to its REASON and restores them later. saveFieldMap
 * maps each REASON to pairs of target and source fields. saveFields stores each target's current
 * value in the inherited saved-fields map and copies the source value over it. recoverFields
 * writes the stored values back and clears that map, so the two are called as a pair.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RequestObject_B extends TreeObject {

	private static final long serialVersionUID = -3855531148423900986L;

	/**
	 * REMOTECPY and REMOTE share one map, which takes SERVER from IMPSVR and MDPATH from FRMPTH.
	 * FOLDERCPY, FOLDER and IFSOBJ share a map with MDPATH only. No target is also a source, so
	 * HashMap iteration order does not change the outcome.
	 */
	private static final Map<String,List<Map<String,String>>> saveFieldMap = new HashMap<String, List<Map<String,String>>>();
	static {
		Map<String,String> fieldMap = new HashMap<String, String>();
		fieldMap.put("SERVER", "IMPSVR");
		fieldMap.put("MDPATH", "FRMPTH");
		saveFieldMap.put("REMOTECPY", Arrays.asList(fieldMap));
		saveFieldMap.put("REMOTE", Arrays.asList(fieldMap));
		
		fieldMap = new HashMap<String, String>();
		fieldMap.put("MDPATH", "FRMPTH");
		saveFieldMap.put("FOLDERCPY", Arrays.asList(fieldMap));
		saveFieldMap.put("FOLDER", Arrays.asList(fieldMap));
		saveFieldMap.put("IFSOBJ", Arrays.asList(fieldMap));
	}
	
	// DETAIL
	public static final String DETAIL_FUNCTION = "C.REQB.DET";
	public static final String DETAIL_FUNCTION_2 = "C.RMTO.CMT";
	public static List<String> MODEL_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_properties();
	public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	public static List<String> SHOW_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	
	
	
	
	@Override
	public void saveFields() {
		
		// With REASON FOLDER, MDPATH /a and FRMPTH /b, the saved map receives MDPATH=/a and MDPATH
		// becomes /b.
		String keyForFieldsToSave = this.getFieldValue("REASON");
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
		
		// Values go back only when something was saved and REASON is set; the saved map is cleared
		// in every case.
		if(savedFields != null && !savedFields.isEmpty()) {
			String keyForFieldsToSave = this.getFieldValue("REASON");
			if(keyForFieldsToSave != null) {
				List<Map<String,String>> mapOfFieldsToSave = saveFieldMap.get(keyForFieldsToSave);
				for(Map<String,String> map : mapOfFieldsToSave ) {
					for(String key : map.keySet() ) {
						this.setFieldValue(key, this.savedFields.get(key));
					}
				}
			}
			
		}
		this.getSavedFields().clear();
	}
	
}
