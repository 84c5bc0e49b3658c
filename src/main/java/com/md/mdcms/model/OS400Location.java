/*
 * Model entry for a location record: its field lists come from the function detail that MdStore
 * holds for DETAIL_FUNCTION, and the text it offers as a content proposal is the RLKEY field.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.Arrays;
import java.util.List;

public class OS400Location extends Model {
	private static final long serialVersionUID = 3250460075305186435L;

	public static final String LIST_FUNCTION = "C.SYNC.LST";
	public static final String DETAIL_FUNCTION = "C.SYNC.DET";
	/**
	 * Read once, when the class is initialized; the key lists below come from the same function
	 * detail.
	 */
	public static List<String> MODEL_PROPERTY = MdStore
			.getFunctionDetail(DETAIL_FUNCTION).getModel_properties();
	public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(
			DETAIL_FUNCTION).getModel_keys();
	public static List<String> KEY_NEW_PROPERTY = MdStore.getFunctionDetail(
			DETAIL_FUNCTION).getModel_keys();
	public static List<String> SHOW_PROPERTY = Arrays.asList("RLKEY", "RLDSC");
	public static List<String> CONTENT_LABEL_PROPERTY = Arrays.asList("RLKEY",
			"RLDSC");

	@Override
	public String contentProposalString() {
		return getFields().get("RLKEY").getValue();
	}
}
