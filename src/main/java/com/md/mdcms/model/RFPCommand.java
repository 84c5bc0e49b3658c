/*
 * Declares an RFP command model with MdStore-derived property and key lists and fixed delete and
 * title field lists. It maps MDUSER onto MOUSER. Around content assist on MOUSER it sets ALLUSR to
 * "true" before the lookup and back to "false" after, so prepareForCA and switchBackAfterCA are
 * meant to be called as a pair.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class RFPCommand extends Model {
	
	private static final long serialVersionUID = -6904775202663077188L;

	public static final String LIST_FUNCTION = "C.CMDR.LST";
	public static final String DETAIL_FUNCTION = "C.CMDR.DET";
	
	public static List<String> MODEL_PROPERTY = MdStore
			.getFunctionDetail(DETAIL_FUNCTION)
			.getModel_properties();

	public static List<String> KEY_PROPERTY = MdStore
			.getFunctionDetail(DETAIL_FUNCTION)
			.getModel_keys();

	public static List<String> KEY_NEW_PROPERTY = MdStore
			.getFunctionDetail(DETAIL_FUNCTION)
			.getModel_keys();
	
	public static List<String> SHOW_PROPERTY = MdStore
			.getFunctionDetail(DETAIL_FUNCTION)
			.getModel_keys();
	
	/**
	 * Fixed names, not read from MdStore.
	 */
	public static List<String> DELETE_PROPERTY = Arrays.asList(
			"MOTPCD", 
			"MTSEQ", 
			"MTCCMD");
	
	
	/**
	 * Fixed header fields, not read from MdStore.
	 */
	public static List<String> TITLE_PROPERTY = Arrays.asList(
			  "MDAGP",
			  "MDLVL",
			  "MDRFP"
			);

	public RFPCommand() {
		super();
		//the user field MDUSER is mapped to MOUSER:
		fieldMapping = new HashMap<String, List<String>>();
		fieldMapping.put("MDUSER", Arrays.asList("MOUSER"));
	}

	@Override
	public void prepareForCA (String fieldName) {
		// A null fieldName throws NullPointerException here; any name other than MOUSER leaves
		// ALLUSR untouched.
		if (fieldName.equals("MOUSER")) {
			setFieldValue("ALLUSR", "true");
		}
	}

	@Override
	public void switchBackAfterCA (String fieldName) {
		if (fieldName.equals("MOUSER")) {
			// Writes "false" rather than the value ALLUSR had before prepareForCA.
			setFieldValue("ALLUSR", "false");
		}
	}
}
