/*
 * Command entry for an object, with field lists from MdStore under DETAIL_FUNCTION. It maps MDUSER
 * to MOUSER, shows TITLE_PROPERTY, and sets the ALLUSR flag to true while content assist runs on
 * MOUSER.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class ObjectCommand extends Model {
	private static final long serialVersionUID = -7567157088755536031L;
	public static final String LIST_FUNCTION = "C.CMDO.LST";
	public static final String DETAIL_FUNCTION = "C.CMDO.DET";

	public static List<String> MODEL_PROPERTY = MdStore
			.getFunctionDetail(DETAIL_FUNCTION).getModel_properties();
	public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(
			DETAIL_FUNCTION).getModel_keys();
	public static List<String> KEY_NEW_PROPERTY = MdStore.getFunctionDetail(
			DETAIL_FUNCTION).getModel_keys();
	public static List<String> SHOW_PROPERTY = MdStore.getFunctionDetail(
			DETAIL_FUNCTION).getModel_keys();
	public static List<String> DELETE_PROPERTY = Arrays.asList("MOTPCD",
			"MTSEQ", "MTCCMD");
	public static List<String> TITLE_PROPERTY = Arrays.asList("MDAGP", "MDLVL",
			"MDOBJA", "MDOBJN");

	public ObjectCommand() {
		// Assigns a new map instead of adding to the existing one, so any mapping set before this
		// constructor body is replaced by the single MDUSER entry.
		fieldMapping = new HashMap<String, List<String>>();
		fieldMapping.put("MDUSER", Arrays.asList("MOUSER"));
	}

	@Override
	public List<String> getSHOW_PROPERTY() {
		// Returns TITLE_PROPERTY, so the static SHOW_PROPERTY is not what callers of this method
		// receive.
		return ObjectCommand.TITLE_PROPERTY;
	}

	@Override
	public void prepareForCA(String fieldName) {
		if (fieldName.equals("MOUSER")) {
			setFieldValue("ALLUSR", "true");
		}
	}

	@Override
	public void switchBackAfterCA(String fieldName) {
		if (fieldName.equals("MOUSER")) {
			// Always sets false, whatever ALLUSR held before prepareForCA.
			setFieldValue("ALLUSR", "false");
		}
	}

}
