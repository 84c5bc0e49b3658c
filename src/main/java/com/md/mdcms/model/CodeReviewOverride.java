/*
 * Model whose list and detail codes are the same C.OVGT.DET value, so its property and key lists
 * all come from that one function's metadata.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CodeReviewOverride extends Model {

	private static final long serialVersionUID = -8813122076144842317L;
	// Get the logger for this class
	private static Logger LOG = LogManager.getLogger(CodeReviewOverride.class);

	public static final String LIST_FUNCTION = "C.OVGT.DET";
	public static final String DETAIL_FUNCTION = "C.OVGT.DET";
	public static List<String> MODEL_PROPERTY = MdStore
		.getFunctionDetail(DETAIL_FUNCTION)
		.getModel_properties();
	public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	public static List<String> KEY_NEW_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	public static List<String> SHOW_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();

	/**
	 * Both methods are overridden with empty bodies, so no fields are added or removed here for
	 * any field name, and the superclass versions do not run.
	 */
	@Override
	public void prepareForCA(String fieldName) {}

	@Override
	public void switchBackAfterCA(String fieldName) {}
}
