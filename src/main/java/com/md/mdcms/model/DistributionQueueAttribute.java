/*
 * Model for a distribution queue attribute whose function codes and property lists are fixed in
 * code rather than read from MdStore. Each getter override returns this class's own static, so
 * code holding a Model reference gets these values.
 */
package com.md.mdcms.model;

import java.util.Arrays;
import java.util.List;

public class DistributionQueueAttribute extends Model {

	private static final long serialVersionUID = 825287375783971230L;

	public static final String LIST_FUNCTION = "C.DSTA.LST";
	public static final String DETAIL_FUNCTION = "C.DSTA.DET";
	public static List<String> MODEL_PROPERTY = Arrays.asList("MDOBJA", "DATYPE");
	/**
	 * The key and new-key lists hold the same four fields; SHOW_PROPERTY leaves out MDDSTQ.
	 */
	public static List<String> KEY_PROPERTY = Arrays.asList("MDAGP", "MDLVL", "MDOBJA", "MDDSTQ");
	public static List<String> KEY_NEW_PROPERTY = Arrays.asList("MDAGP", "MDLVL", "MDOBJA", "MDDSTQ");
	public static List<String> SHOW_PROPERTY = Arrays.asList("MDAGP","MDLVL","MDOBJA");

	@Override
	public String getLIST_FUNCTION() {
		return LIST_FUNCTION;
	}

	@Override
	public String getDETAIL_FUNCTION() {
		return DETAIL_FUNCTION;
	}

	@Override
	public List<String> getSHOW_PROPERTY() {
		return SHOW_PROPERTY;
	}

	@Override
	public List<String> getKEY_PROPERTY() {
		return KEY_PROPERTY;
	}

	@Override
	public List<String> getKEY_NEW_PROPERTY() {
		return KEY_NEW_PROPERTY;
	}

	@Override
	public List<String> getMODEL_PROPERTY() {
		return MODEL_PROPERTY;
	}
}
