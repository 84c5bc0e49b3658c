/*
 * Model for the C.SET.BOX function, whose property and key lists come from MdStore when the class
 * initialises. Its two key builders read the SET field ids, from a model object or from a search
 * container. Both map the values to MD key ids and then append two fixed keys.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TextBoxSet extends Model {
	
	private static final long serialVersionUID = 4652065917197642107L;
	
	public static final String LIST_FUNCTION = "C.SET.BOX";
	
	public static List<String> MODEL_PROPERTY = MdStore.getFunctionDetail(LIST_FUNCTION).getModel_properties();
	public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(LIST_FUNCTION).getModel_keys();
	
	public static Map<String,String> FIELD_KEY_MAPPING = new HashMap<String,String>();	
	
	static {
		FIELD_KEY_MAPPING.put("SETPROJ","MDPROJ");
		FIELD_KEY_MAPPING.put("SETTASK","MDTASK");
		FIELD_KEY_MAPPING.put("SETSTSK","MDSTSK");
	}
	
	/**
	 * Each mapped field with a non-null value yields a key, and MDCMTN 0 and MORE false are always
	 * added last. With only SETTASK set to 7, the result is MDTASK 7, MDCMTN 0 and MORE false.
	 */
	public List<Key> getKeys(IModel modelObject) {
    	List<Key> keyList = new ArrayList<Key>();      	
    	String keyId;
    	String value;
    	
    	for (String searchFieldId : FIELD_KEY_MAPPING.keySet()) {
    		keyId = FIELD_KEY_MAPPING.get(searchFieldId);
    		value = modelObject.getFieldValue(searchFieldId);
					
    		if(value != null){
    			keyList.add(new Key(keyId, value));
			} 
		}
    	keyList.add(new Key("MDCMTN","0"));
		keyList.add(new Key("MORE","false"));
        return keyList;
    }

	@Override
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
    	keyList.add(new Key("MDCMTN","0"));
		keyList.add(new Key("MORE","false"));
        return keyList;
	}
}
