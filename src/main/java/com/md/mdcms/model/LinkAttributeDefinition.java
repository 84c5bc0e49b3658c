/*
 * Model whose property, key and show lists come from its detail function, with SHOW_PROPERTY
 * taking all properties rather than just keys. Around content assist on MDLATR, MDFNAM or MDFLIB
 * it swaps or adds fields so the lookup sees the values it needs. Calling switchBackAfterCA with
 * the same key then puts them back.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.List;

public class LinkAttributeDefinition extends Model {

	private static final long serialVersionUID = -4058194948620681802L;

	public static final String LIST_FUNCTION = "C.LNKC.LST";
	public static final String DETAIL_FUNCTION = "C.LNKC.DET"; 
	
	public static List<String> MODEL_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_properties();
	public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	public static List<String> SHOW_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_properties();

	// Saves and substitutes the fields the content assist works on; undone by switchBackAfterCA
	@Override
	public void prepareForCA(String fieldKey) {
		if (fieldKey.equals("MDLATR")) {
			setFieldValue("MDOBJA_SAVE", getFieldValue("MDOBJA"));
			setFieldValue("MDOBJA", getFieldValue("MDLATR"));

			setFieldValue("MDOBJT_SAVE", getFieldValue("MDOBJT"));
			removeField("MDOBJT");

		}else if (fieldKey.equals("MDFNAM")) {
			// MDOBJN takes MDFNAM's value with no saved copy, so it keeps that value after
			// switching back.
			setFieldValue("MDOBJN", getFieldValue("MDFNAM"));
			
			setFieldValue("MDOBJT_SAVE", getFieldValue("MDOBJT"));
			setFieldValue("MDOBJT", "*FILE");
			
			setFieldValue("MDOBJA_SAVE", getFieldValue("MDOBJA"));
			removeField("MDOBJA");

			// Temporary lookup fields, removed again by switchBackAfterCA.
			setFieldValue("USRATR", "PF-DTA");
			setFieldValue("USRLIB", getFieldValue("MDFLIB"));

		}else if (fieldKey.equals("MDFLIB")) {
			setFieldValue("LIBNAM", getFieldValue("MDFLIB"));
		}
	}

	@Override
	public void switchBackAfterCA(String fieldKey) {
		if (fieldKey.equals("MDLATR")) {
			// Each restore reads its _SAVE field before removing it, so the two steps must stay in
			// this order.
			setFieldValue("MDOBJA", getFieldValue("MDOBJA_SAVE"));
			removeField("MDOBJA_SAVE");
			
			setFieldValue("MDOBJT", getFieldValue("MDOBJT_SAVE"));
			removeField("MDOBJT_SAVE");
			
		}else if (fieldKey.equals("MDFNAM")) {
			setFieldValue("MDOBJA", getFieldValue("MDOBJA_SAVE"));
			removeField("MDOBJA_SAVE");
			
			setFieldValue("MDOBJT", getFieldValue("MDOBJT_SAVE"));
			removeField("MDOBJT_SAVE");

			removeFields("USRATR", "USRLIB");

		}else if (fieldKey.equals("MDFLIB")) {
			removeField("LIBNAM");
		}

	}	

	
	
}
