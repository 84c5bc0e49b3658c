/*
 * Models reusable object commands for a list function and a detail function, with property and key
 * lists taken from the detail metadata. Each new instance copies a static set of field mappings
 * into its own mapping. The pair of CA hooks toggles ALLUSR around work on the MDUSER field.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class represents Reusable Object Command model. It's using to get list of {@link ReusableObjectCommand} records<br>
 * Function used: C.RCMD.LST <br>
 * and to get details Reusable Object Command<br>
 * Function used: C.RCMD.DET
 * 
 */
public class ReusableObjectCommand extends Model {
	private static final long serialVersionUID = -8813122076144842317L;

	public static final String LIST_FUNCTION = "C.RCMD.LST";
	public static final String DETAIL_FUNCTION = "C.RCMD.DET";

	public static List<String> MODEL_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_properties();
	public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	public static List<String> KEY_NEW_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	public static List<String> SHOW_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	/**
	 * Names the fields used when deleting a command.
	 */
	public static List<String> DELETE_PROPERTY = Arrays.asList(new String[] { "MOTPCD", "MTSEQ", "MDCMDS" });

	/**
	 * Each key maps to a list of other field names, for example MDAGP to MTAGP and FAGP; the map
	 * is static and public, so changes to it reach every instance built afterwards.
	 */
	public static Map<String, List<String>> staticFieldMappings = new HashMap<String, List<String>>();
	static {
		staticFieldMappings.put("MDAGP", Arrays.asList("MTAGP", "FAGP"));
		staticFieldMappings.put("MDLVL", Arrays.asList("MTLVL", "FLVL"));
		staticFieldMappings.put("MDOBJA", Arrays.asList("MTOBJA", "FOBJA"));
		staticFieldMappings.put("MTCMDT", Arrays.asList("FCMDT"));
		staticFieldMappings.put("MDUSER", Arrays.asList("MTUSER"));
	}

	/**
	 * putAll copies the entries into this instance's mapping, but the value lists are the shared
	 * ones from staticFieldMappings.
	 */
	public ReusableObjectCommand() {
		getFieldMapping().putAll(staticFieldMappings);
	}

	/**
	 * Only MDUSER sets ALLUSR to "true"; any other name leaves the fields alone, and a null name
	 * throws from equals.
	 */
	@Override
	public void prepareForCA(String fieldName) {
		if (fieldName.equals("MDUSER")) {
			setFieldValue("ALLUSR", "true");
		}
	}

	/**
	 * Mirrors prepareForCA: for MDUSER it sets ALLUSR back to "false", so the two calls are
	 * expected as a pair around the same field.
	 */
	@Override
	public void switchBackAfterCA(String fieldName) {
		if (fieldName.equals("MDUSER")) {
			setFieldValue("ALLUSR", "false");
		}
	}
}
