package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.Arrays;
import java.util.List;

/**
 * A history row; columns and keys are read from the detail function "C.HST.DET" when the class
 * loads.
 */
public class ObjectHistory extends TreeObject
{
	private static final long serialVersionUID = 3250460075305186435L;
	public static final String LIST_FUNCTION = "C.OBJH.LST";
	public static final String DETAIL_FUNCTION = "C.HST.DET";

	/**
	 * This is the property of the TreeObject which can be described by a list of the names of its fields. Properties are used to
	 * display columns of content and for horizontal filters.
	 */
	public static List<String>	MODEL_PROPERTY				= MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_properties();

	/**
	 * This is the key of the TreeObject seen as a list of the names of its fields.
	 */
	public static List<String>	KEY_PROPERTY				= MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();

	/**
	 * New key fields are the same list as KEY_PROPERTY.
	 */
	public static List<String>	KEY_NEW_PROPERTY			= MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();

	/**
	 * This is the property used to list the TreeObjects when selecting them for prepared views..
	 */
	public static List<String>	SHOW_PROPERTY				= Arrays.asList("MDOBJN", "MDDESC");
}
