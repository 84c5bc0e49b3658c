/*
 * Model for the used fields of a data grouping. Its static property lists are all read from the
 * MdStore entry for the detail function. Around content-assist prompting it reshapes its own
 * fields. prepareForCA adds the helper fields the prompt needs for the focused field, and
 * switchBackAfterCA takes them away again. The two calls go in pairs with the same field name,
 * because MDOBJA is only restored by the second call.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.List;

/**
 * model to display the used fields of a DataGrouping
 */

public class DataGroupField extends Model {

	private static final long serialVersionUID = -8813122076144842317L;
	public static final String LIST_FUNCTION = "C.DGRP.LST";
	public static final String DETAIL_FUNCTION = "C.DGRP.DET";	
	/**
	 * These lists are filled once at class load from MdStore; KEY_NEW_PROPERTY repeats the keys
	 * and SHOW_PROPERTY repeats the properties.
	 */
	public static List<String> MODEL_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_properties();
	public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	public static List<String> KEY_NEW_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	public static List<String> SHOW_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_properties();

	// fields set based on the focus field (MDFLD1, MDFLD2, MDFLD3, and MDFILE)
	
	@Override
	public void prepareForCA(String fieldName) {
		
		// Any name starting with MDFLD takes this branch; a name other than MDFLD1 to MDFLD3, such
		// as MDFLD4, leaves FLDNAM as an empty string.
		if (fieldName.startsWith("MDFLD")) {
			getFields().put("FILLIB", new Field("FILLIB",getFieldValue("ILILIB")));
			getFields().put("FILNAM", new Field("FILNAM",getFieldValue("MDFILE")));
			String mdfldx = "";
			if (fieldName.equals("MDFLD1")) {
				mdfldx = getFieldValue("MDFLD1");
			} else if (fieldName.equals("MDFLD2")) {
				mdfldx = getFieldValue("MDFLD2");
			} else if (fieldName.equals("MDFLD3")) {
				mdfldx = getFieldValue("MDFLD3");				
			}
			getFields().put("FLDNAM", new Field("FLDNAM",mdfldx));
		} else if (fieldName.equals("MDFILE")) {
			getFields().put("MDOBJN", new Field("MDOBJN",getFieldValue("MDFILE")));
			getFields().put("MDOBJT", new Field("MDOBJT","*FILE"));
			getFields().put("USRATR", new Field("USRATR", "PF-DTA"));
			getFields().put("USRLIB", new Field("USRLIB", getFieldValue("ILILIB")));
			// MDOBJA is parked in MDOBJA_SAVE and removed for the prompt; switchBackAfterCA
			// rebuilds MDOBJA from this copy, so dropping MDOBJA_SAVE in between would lose the
			// value.
			getFields().put("MDOBJA_SAVE", new Field("MDOBJA_SAVE", getFieldValue("MDOBJA")));
			removeField("MDOBJA");
		}		
		
	}

	@Override
	public void switchBackAfterCA(String fieldName) {
		
		if (fieldName.startsWith("MDFLD")) {
			removeFields("FILLIB", "FILNAM", "FLDNAM");
		} else if (fieldName.equals("MDFILE")) {
			removeFields("MDOBJN", "MDOBJT", "USRATR", "USRLIB");
			getFields().put("MDOBJA", new Field("MDOBJA", getFieldValue("MDOBJA_SAVE")));
			removeField("MDOBJA_SAVE");
		}		
		
	}
	

}
