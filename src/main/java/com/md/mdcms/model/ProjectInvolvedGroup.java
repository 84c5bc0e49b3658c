/*
 * Model for a project's groups. It lists through C.PGRP.LST, and its model, key, new-key and show
 * property lists are all read from the store for the C.PGRP.DET detail function.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.List;

public class ProjectInvolvedGroup extends Model {

	private static final long serialVersionUID = -7832474118045376753L;
	/**
	 * Unlike DETAIL_FUNCTION, this one is not final and can be reassigned.
	 */
	public static String LIST_FUNCTION="C.PGRP.LST";
	public static final String DETAIL_FUNCTION="C.PGRP.DET";

	public static List<String> MODEL_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_properties();
	public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	public static List<String> KEY_NEW_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	public static List<String> SHOW_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
		

}
