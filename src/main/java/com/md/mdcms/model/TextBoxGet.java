/*
 * Model for the C.GET.BOX function, whose property and key lists come from MdStore when the class
 * initialises. FIELD_KEY_MAPPING maps the GET search field ids to the MD key ids, and fillKeys
 * turns the filled search fields into request keys.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TextBoxGet extends Model {
	
	private static final long serialVersionUID = 4652065917197642107L;
	
	public static final String LIST_FUNCTION = "C.GET.BOX";
	
	public static List<String> MODEL_PROPERTY = MdStore.getFunctionDetail(LIST_FUNCTION).getModel_properties();
	public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(LIST_FUNCTION).getModel_keys();
	
	/**
	 * Maps each search field id to the key id sent with the request.
	 */
	public static Map<String,String> FIELD_KEY_MAPPING = new HashMap<String,String>();	
	
	static {
		FIELD_KEY_MAPPING.put("GETPROJ","MDPROJ");
		FIELD_KEY_MAPPING.put("GETTASK","MDTASK");
		FIELD_KEY_MAPPING.put("GETSTSK","MDSTSK");
	}
	
	/**
	 * Only search fields with a non-null value become keys, in HashMap order, so key order is not
	 * fixed. For example, GETPROJ set to A with the others null gives just Key(MDPROJ, A).
	 */
	public List<Key> fillKeys(Container searchFields) {
    	List<Key> keyList = new ArrayList<Key>();      	
    	String keyId;
    	String value;
    	
    	for (String searchFieldId : FIELD_KEY_MAPPING.keySet()) {
    		keyId = FIELD_KEY_MAPPING.get(searchFieldId);
    		value = searchFields.getFieldValue(searchFieldId);
				
    		if(value != null){
    			keyList.add(new Key(keyId, value));
			} 
		}
        return keyList;
    }
}
