/*
 * Describes the model for the detail function "C.OBJ.N". During content assist on FSRCMB, it moves
 * FSRCMB's value into MDOBJN and keeps the old MDOBJN value in a temporary field named
 * switch_value_save. switchBackAfterCA puts the old value back and removes the temporary field.
 * Both calls must use the same field name, and prepareForCA must run first.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class MdObject_N extends SourceIFSLocations {
	
	private static final long serialVersionUID = 4089430454986409537L;

	public static final String DETAIL_FUNCTION = "C.OBJ.N";
	public static List<String> MODEL_PROPERTY =  MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_properties();
	public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	public static List<String> KEY_NEW_PROPERTY =  MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys(); 
	public static List<String> SHOW_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys(); 

	private static HashMap<String, List<String>> fieldMapping = new HashMap<String, List<String>>();
	static {
		fieldMapping.put("MDPROJ", Arrays.asList(new String[]{"MDNPROJ"}));
		fieldMapping.put("MDTASK", Arrays.asList(new String[]{"MDNTASK"}));
		fieldMapping.put("MDSTSK", Arrays.asList(new String[]{"MDNSTSK"}));
	}
	
	public HashMap<String, List<String>> getFieldMapping() {
		return fieldMapping;
	}
	
	
	/*
	 * When content assist is performed, some of the values are switched
	 */
	private static HashMap<String, String> fieldValueChangeForCA;
	static {
		fieldValueChangeForCA = new HashMap<String, String>();
		fieldValueChangeForCA.put("FSRCMB", "MDOBJN");
	}
	
	public void prepareForCA(String fieldName) {
		super.prepareForCA(fieldName);
		// The lookup is upper-cased, so a field name such as fsrcmb still matches FSRCMB.
		String handleFieldName = fieldName.toUpperCase();
		
		String switchFieldName = null;
		switchFieldName = fieldValueChangeForCA.get(handleFieldName);
		
		
		if (switchFieldName != null) {
			switchFieldName = switchFieldName.toUpperCase();
			String valueToSave = getFieldValue(switchFieldName);
			// The old value is saved before it is overwritten. For example, with MDOBJN "A" and
			// FSRCMB "B", MDOBJN becomes "B" and "A" is kept in switch_value_save.
			putField(new Field("switch_value_save", valueToSave));
			setFieldValue(switchFieldName, getFieldValue(handleFieldName));
		}
			
	}
	
	public void switchBackAfterCA(String fieldName) {
		super.switchBackAfterCA(fieldName);

		String handleFieldName = fieldName.toUpperCase();
		
		String switchFieldName = null;
		switchFieldName = fieldValueChangeForCA.get(handleFieldName);
		
		if (switchFieldName != null) {
			switchFieldName = switchFieldName.toUpperCase();
			// The saved value is read before the temporary field is removed, so MDOBJN goes back
			// to "A" from the example above.
			String valueSaved = getFieldValue("switch_value_save");
			removeField("switch_value_save");
			setFieldValue(switchFieldName, valueSaved);
		}
	}
}
