/*
 * Content-assist list entry for source attributes. Its field lists are read from MdStore under
 * LIST_FUNCTION, and its content and proposal text are both SRCATR.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.List;

public class ObjectAttributeXREFSRCCA extends Model {
	private static final long serialVersionUID = -3229103775131578884L;
	public static String LIST_FUNCTION = "X.SRCA.LST";
	public static List<String> MODEL_PROPERTY = MdStore.getFunctionDetail(
			LIST_FUNCTION).getModel_properties();
	public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(
			LIST_FUNCTION).getModel_keys();
	public static List<String> KEY_NEW_PROPERTY = MdStore.getFunctionDetail(
			LIST_FUNCTION).getModel_keys();
	/**
	 * The show list and the content-label list reuse the key list of the same function detail, so
	 * the key fields are what is displayed.
	 */
	public static List<String> SHOW_PROPERTY = MdStore.getFunctionDetail(
			LIST_FUNCTION).getModel_keys();
	public static List<String> CONTENT_LABEL_PROPERTY = MdStore
			.getFunctionDetail(LIST_FUNCTION).getModel_keys();

	public ObjectAttributeXREFSRCCA() {
	}

	@Override
	public String getContent() {
		return getFieldValue("SRCATR");
	}

	@Override
	public String contentProposalString() {
		return getFieldValue("SRCATR");
	}

}
