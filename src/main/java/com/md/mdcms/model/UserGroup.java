/*
 * Describes user group records. The property list, and the key, new-key and shown lists, are all
 * read from the detail function's MdStore metadata when the class is initialized; the last three
 * come from the same key call.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.Arrays;
import java.util.List;

/**
 * Model/Bean for UserGroup.
 */
public class UserGroup extends Model {

	private static final long serialVersionUID = -7832474118045376753L;

	public static String LIST_FUNCTION = "C.UGRP.LST";

	public static final String DETAIL_FUNCTION = "C.UGRP.DET";

	public static List<String> MODEL_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_properties();

	public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();

	public static List<String> KEY_NEW_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();

	public static List<String> SHOW_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();

	/**
	 * Fixed here, not read from MdStore.
	 */
	public static List<String> CONTENT_DESCRIPTION_PROPERTY = Arrays.asList("MDGRP", "MDDESC");

}
