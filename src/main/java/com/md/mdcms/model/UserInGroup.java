package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.List;

/**
 * Model/Bean for UserInGroup.
 */
public class UserInGroup extends Model {

	private static final long serialVersionUID = -7832474118045376753L;

	public static String LIST_FUNCTION = "C.UGRU.LST";

	public static final String DETAIL_FUNCTION = "C.UGRU.DET";

	public static List<String> MODEL_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_properties();

	public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();

	public static List<String> KEY_NEW_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();

	public static List<String> SHOW_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();


	/**
	 * For ADD and COPY requests, moves the "MDGRP" field to "MDGRP_SAVE"
	 * before the CA.
	 */
	@Override
	public void prepareForCA(String fieldName) {
		// A null or missing REQUESTCODE leaves the fields untouched.
		String requestcode = getFieldValue("REQUESTCODE");
		if (requestcode != null && (requestcode.equals("ADD") || requestcode.equals("COPY"))) {
			// MDGRP is kept under MDGRP_SAVE and then removed, so the CA does not receive it for
			// ADD or COPY.
			super.putField("MDGRP_SAVE", getFieldValue("MDGRP"));
			super.removeField("MDGRP");
		}
	}


	/**
	 * For ADD and COPY requests, moves "MDGRP_SAVE" back to "MDGRP" after the CA.
	 */
	@Override
	public void switchBackAfterCA(String fieldName) {
		String requestcode = getFieldValue("REQUESTCODE");
		if (requestcode != null && (requestcode.equals("ADD") || requestcode.equals("COPY"))) {
			// Restores what prepareForCA saved; this must run only after prepareForCA on the same
			// request code, or MDGRP gets the MDGRP_SAVE value, which may be absent.
			super.putField("MDGRP", getFieldValue("MDGRP_SAVE"));
			super.removeField("MDGRP_SAVE");
		}
	}


}
