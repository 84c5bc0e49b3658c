/*
 * Content-assist list entry for object attributes. All of its field lists are read from MdStore
 * under LIST_FUNCTION, and both its content and its proposal text are the USRATR field.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.List;

public class ObjectAttributeCA extends Model {
	private static final long serialVersionUID = -3229103775131578884L;
	public static String LIST_FUNCTION = "X.OBJA.LST";
	public static List<String> MODEL_PROPERTY = MdStore.getFunctionDetail(
			LIST_FUNCTION).getModel_properties();
	public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(
			LIST_FUNCTION).getModel_keys();
	public static List<String> KEY_NEW_PROPERTY = MdStore.getFunctionDetail(
			LIST_FUNCTION).getModel_keys();
	/**
	 * The show list and the content-label list both reuse the key list from the same function
	 * detail.
	 */
	public static List<String> SHOW_PROPERTY = MdStore.getFunctionDetail(
			LIST_FUNCTION).getModel_keys();
	public static List<String> CONTENT_LABEL_PROPERTY = MdStore
			.getFunctionDetail(LIST_FUNCTION).getModel_keys();

	public ObjectAttributeCA() {
	}

	@Override
	public String getContent() {
		return getFieldValue("USRATR");
	}

	@Override
	public String contentProposalString() {
		return getFieldValue("USRATR");
	}

}
