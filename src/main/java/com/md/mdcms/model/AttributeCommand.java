/*
 * Model for attribute commands, tied to the C.CMDA list and detail functions. Each instance copies
 * a fixed table of field mappings and turns an all-users flag on and off around content assist on
 * MTUSER.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AttributeCommand extends Model {

	private static final long serialVersionUID = -8813122076144842317L;

	public static final String LIST_FUNCTION = "C.CMDA.LST";

	public static final String DETAIL_FUNCTION = "C.CMDA.DET";

	public static List<String> MODEL_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_properties();

	public static List<String> KEY_PROPERTY= MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	
	public static List<String> KEY_NEW_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	
	/**
	 * Unlike the key lists, the show list is fixed here rather than read from MdStore.
	 */
	public static List<String> SHOW_PROPERTY = Arrays.asList("MTCMDT", "MTSEQ", "MDCMDS");
	
	/**
	 * Maps each model field to the other field names it is linked to, for example MDAGP to MTAGP
	 * and FAGP. The map is static and shared by all instances.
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
	 * Instantiates a new attribute command.
	 */
	public AttributeCommand() {
		super();
		// The static entries are added to this instance's mapping on every construction; any entry
		// already under the same key is replaced.
		this.getFieldMapping().putAll(staticFieldMappings);
	}

	/*
	 * (non-Javadoc)
	 * @see com.md.mdcms.model.Model#prepareForCA(java.lang.String)
	 */
	@Override
	public void prepareForCA(String parameterName) {
		
		// Only MTUSER changes the model, and parameterName must not be null because equals is
		// called on it. switchBackAfterCA must follow so that ALLUSR does not stay "true".
		if (parameterName.equals("MTUSER")) { // List all users
			this.setFieldValue("ALLUSR", "true");
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.md.mdcms.model.Model#switchBackAfterCA(java.lang.String)
	 */
	@Override
	public void switchBackAfterCA(String parameterName) {
		// Resets the flag set in prepareForCA; any other name leaves the model untouched.
		if (parameterName.equals("MTUSER")) {
			this.setFieldValue("ALLUSR", "false");
		}
	}
}
