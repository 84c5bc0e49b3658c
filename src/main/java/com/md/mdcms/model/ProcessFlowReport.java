/*
 * Model whose list and detail function names are the same, with its property lists read from the
 * store for that function. Each instance gets the shared OBJ* to USR* field mapping. Only for
 * content assist on OBJTYP, prepareForCA stashes MDOBJT's value in MDOBJT_SAVE and removes MDOBJT.
 * switchBackAfterCA must then be called with the same field name to restore it and drop the saved
 * entry.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProcessFlowReport extends Model{
	
	private static final long serialVersionUID = 9049194966458451648L;
	public static final String LIST_FUNCTION = "X.PFR.DET";
	public static final String DETAIL_FUNCTION = "X.PFR.DET";

	public static List<String> MODEL_PROPERTY = MdStore.getFunctionDetail(LIST_FUNCTION).getModel_properties();
	public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	public static List<String> KEY_NEW_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	public static List<String> SHOW_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	
	/**
	 * Shared by all instances: each source field maps to a one-element list naming its target
	 * field.
	 */
	public static Map<String, List<String>> staticFieldMappings=new HashMap<String, List<String>>();;
	static {
	staticFieldMappings.put("OBJLIB", Arrays.asList("USRLIB"));
	staticFieldMappings.put("OBJNAM", Arrays.asList("USROBJ"));
	staticFieldMappings.put("OBJTYP", Arrays.asList("USRTYP"));
	}
	
	{
		getFieldMapping().putAll(staticFieldMappings);
	}
	
	public void prepareForCA(String fieldName) {
		if(fieldName.equals("OBJTYP")){
			// The value is copied before removal because switchBackAfterCA reads it back from
			// MDOBJT_SAVE.
			putField("MDOBJT_SAVE", getFieldValue("MDOBJT"));
			removeField("MDOBJT");
		}
	}
	
	public void switchBackAfterCA(String fieldName) {
		if(fieldName.equals("OBJTYP")){
			putField("MDOBJT", getFieldValue("MDOBJT_SAVE"));
			removeField("MDOBJT_SAVE");
		}
	}

}
