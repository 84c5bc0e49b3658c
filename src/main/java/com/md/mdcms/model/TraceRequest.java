/*
 * Trace request model for the C.RTRC functions, whose property and key lists come from the list
 * function in MdStore. Object names are shown through MDOBJN, and image and tooltip display is
 * gated by field values.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;
import com.md.mdcms.MdUtil;

import java.util.Arrays;
import java.util.List;

public class TraceRequest extends Model {
	

	private static final long serialVersionUID = 3250460075305186435L;

	public static final String LIST_FUNCTION = "C.RTRC.LST";
	public static final String DETAIL_FUNCTION = "C.RTRC.DET";
	

	public static List<String> MODEL_PROPERTY = MdStore.getFunctionDetail(LIST_FUNCTION).getModel_properties();
	public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(LIST_FUNCTION).getModel_keys();
	public static List<String> SHOW_PROPERTY = Arrays.asList("MDOBJN");
	
	/**
	 * MDRFP or MDLVL get no image or tooltip when their own value is null, empty or zero. Any
	 * field gets none while MDAGP is null or empty. For example, MDLVL set to 0 returns false even
	 * when MDAGP is filled.
	 */
	@Override
	public boolean checkImageAndTooltipOk(String fieldId) {
		if (fieldId.equals("MDRFP") || fieldId.equals("MDLVL")) {
			if (MdUtil.isNullOrEmptyOrZero(getFieldValue(fieldId))) {
				return false;
			}
		}
		if (MdUtil.isNullOrEmpty(getFieldValue("MDAGP")))
			return false;
		return true;
	}

}
