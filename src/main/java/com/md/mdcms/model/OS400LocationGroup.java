/*
 * Tree node for a location group, keyed by MDGRP. The CHILD_* constants give the header class, the
 * child class and the list and detail function codes used for the locations under the group. The
 * group's own field lists are read from MdStore under DETAIL_FUNCTION.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.Arrays;
import java.util.List;

public class OS400LocationGroup extends TreeObject {
	private static final long serialVersionUID = 3250460075305186435L;

	public static Class<OS400LocationPerGroupHeader> CHILD_HEADER_CLASS = OS400LocationPerGroupHeader.class;
	public static Class<OS400LocationPerGroup> CHILD_CLASS = OS400LocationPerGroup.class;
	/**
	 * Same code string as OS400LocationPerGroup.LIST_FUNCTION but written as a separate literal,
	 * so the two must be changed together.
	 */
	public static String CHILD_LIST_FUNCTION = "C.LGLC.LST";
	public static String CHILD_DETAIL_FUNCTION = "C.LGLC.DET";

	public static final String LIST_FUNCTION = "C.LGRP.LST";
	public static final String DETAIL_FUNCTION = "C.LGRP.DET";
	public static List<String> MODEL_PROPERTY = MdStore
			.getFunctionDetail(DETAIL_FUNCTION).getModel_properties();
	public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(
			DETAIL_FUNCTION).getModel_keys();
	public static List<String> KEY_NEW_PROPERTY = MdStore.getFunctionDetail(
			DETAIL_FUNCTION).getModel_keys();
	public static List<String> SHOW_PROPERTY = Arrays.asList("MDGRP", "MDDESC");
	public static List<String> CONTENT_LABEL_PROPERTY = Arrays.asList("MDGRP",
			"MDDESC");

	@Override
	public String contentProposalString() {
		// The proposal text is the group key alone, without the description.
		return getFields().get("MDGRP").getValue();
	}
}
