/*
 * Models a single Git branch, using one function code for both listing and detail, with property
 * lists read from MdStore for it at class load. BRNNAM is the label, the description and the
 * content proposal text.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.Arrays;
import java.util.List;

public class MdGITSpecBranch extends Model {
	private static final long serialVersionUID = -4058194948620681802L;

	public final static String LIST_FUNCTION = "C.GIT.BRN";
	public final static String DETAIL_FUNCTION = "C.GIT.BRN";

	public static List<String> MODEL_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_properties();
	public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	public static List<String> KEY_NEW_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	public static List<String> SHOW_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	public static List<String> CONTENT_LABEL_PROPERTY = Arrays.asList("BRNNAM");
	public static List<String> CONTENT_DESCRIPTION_PROPERTY = Arrays.asList("BRNNAM");

	@Override
	public String contentProposalString() {
		return getFieldValue("BRNNAM");
	}
}
