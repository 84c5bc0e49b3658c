/*
 * Model whose list and detail function names are the same, with all property lists read from the
 * store for that function. An instance initializer copies the shared FIL* to USR* field mapping
 * into every new instance. During content assist on OBJTYP or OBJNAM, prepareForCA moves MDOBJT's
 * value aside into MDOBJT_SAVE. switchBackAfterCA moves it back, so the two must be called in
 * pairs with the same field name.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PrintRelationalDependencies extends Model{
	
	private static final long serialVersionUID = 9049194966458451648L;
	public static final String LIST_FUNCTION = "X.PRD.DET";
	public static final String DETAIL_FUNCTION = "X.PRD.DET";

	public static List<String> MODEL_PROPERTY = MdStore.getFunctionDetail(LIST_FUNCTION).getModel_properties();
	public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	public static List<String> KEY_NEW_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	public static List<String> SHOW_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	
	/**
	 * Shared by all instances. Each key maps to a one-element list holding its target field name,
	 * so changing it affects every instance created afterwards.
	 */
	public static Map<String, List<String>> staticFieldMappings=new HashMap<String, List<String>>();;
	static {
	staticFieldMappings.put("FILLIB", Arrays.asList("USRLIB"));
	staticFieldMappings.put("FILNAM", Arrays.asList("USROBJ"));
	staticFieldMappings.put("FILTYP", Arrays.asList("USRTYP"));
	staticFieldMappings.put("FILATR", Arrays.asList("USRATR"));
	}
	
	{
		// Runs for each new instance before any constructor body, so every instance starts with
		// these mappings.
		getFieldMapping().putAll(staticFieldMappings);
	}
	
	public void prepareForCA(String fieldName) {
		if(fieldName.equals("OBJTYP") || fieldName.equals("OBJNAM")){
			// Only the value is saved, not the Field object, so any label or other attributes of
			// MDOBJT are not restored later.
			putField("MDOBJT_SAVE", getFieldValue("MDOBJT"));
			removeField("MDOBJT");
		}
	}
	
	public void switchBackAfterCA(String fieldName) {
		if(fieldName.equals("OBJTYP") || fieldName.equals("OBJNAM")){
			putField("MDOBJT", getFieldValue("MDOBJT_SAVE"));
			removeField("MDOBJT_SAVE");
		}
	}

	

}
