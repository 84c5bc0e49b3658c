/*
 * Swaps path fields of a tree object according to REASON and restores them later, with null checks
 * on both sides. saveFields stores each mapped target's current value and replaces it with its
 * source field's value. recoverFields writes saved values back and then clears the saved map, but
 * only when both a mapping for REASON and a saved map exist.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class RequestObject_C  extends TreeObject {
	
	public static Logger LOG = LogManager.getLogger(RequestObject_C.class); 
	
	private static final long serialVersionUID = -3855531148423900986L;

	/**
	 * REMOTECPY and REMOTE replace SERVER with IMPSVR and MDPATH with FRMPTH. FOLDERCPY and FOLDER
	 * replace MDPATH only. No target is also a source, so iteration order does not matter.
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
	}
	
	// DETAIL
	public static final String DETAIL_FUNCTION = "C.REQC.DET";
	public static final String DETAIL_FUNCTION_2 = "C.RMTO.CMT";
	public static List<String> MODEL_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_properties();
	public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	public static List<String> SHOW_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	
	@Override
	public void prepareForCA(String fieldName) {
		
		if(fieldName.equals("MDSYSO")) {
		} else if(fieldName.equals("MDMBR")) {
		} else if(fieldName.equals("MDOBJA")) {
		}
		
	}
	
	@Override
	public void switchBackAfterCA(String fieldName) {
	}

	@Override
	public void saveFields() {
		
		String keyForFieldsToSave = this.getFieldValue("REASON");
		List<Map<String,String>> mapOfFieldsToSave = saveFieldMap.get(keyForFieldsToSave);
		for(Map<String,String> map : mapOfFieldsToSave ) {
			for(String key : map.keySet() ) {
				// A target whose value is null is neither saved nor overwritten, so recoverFields
				// later finds nothing for it and leaves it alone.
				String valueToSave = this.getFieldValue(key);
				if(valueToSave != null) {
					this.getSavedFields().put(key, this.getFieldValue(key));
					this.setFieldValue(key, this.getFieldValue(map.get(key)));
				}
				
			}
		}
		
	}
	
	@Override
	public void recoverFields() {
		
		String keyForFieldsToSave = this.getFieldValue("REASON");
		List<Map<String,String>> mapOfFieldsToSave = saveFieldMap.get(keyForFieldsToSave);
		
		// The clear sits inside this guard, so with an unmapped REASON any saved values are kept
		// for a later call.
		if(mapOfFieldsToSave != null && savedFields != null) {
			for(Map<String,String> map : mapOfFieldsToSave ) {
				for(String key : map.keySet() ) {
					
					String savedValue = this.savedFields.get(key);
					// Only non-null saved values are written back; other targets keep whatever
					// value they hold now.
					if(savedValue != null) {
						this.setFieldValue(key, savedValue);
					}
				}
			}
			
			this.getSavedFields().clear();
		}
	}
	
	
	
}
