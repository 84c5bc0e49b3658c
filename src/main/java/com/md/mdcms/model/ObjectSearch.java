package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.Arrays;
import java.util.List;

/**
 * Hook for the object of the file system search.
 */
public class ObjectSearch extends Model
{
	/**
	 * Key and model lists come from the list function "C.TMOS.LST", as there is no detail
	 * function.
	 */
	private static final long	serialVersionUID				= 8767978632494682356L;
	public static String		LIST_FUNCTION					= "C.TMOS.LST";

	/**
	 * This is the property of the model which can be described by a list of the names of its fields.
	 * Properties are used to display columns of content and for horizontal filters.
	 */
	public static List<String>	MODEL_PROPERTY					= MdStore.getFunctionDetail(LIST_FUNCTION).getModel_properties();

	/**
	 * This is the key of the model seen as a list of the names of its fields.
	 */
	public static List<String>	KEY_PROPERTY					= MdStore.getFunctionDetail(LIST_FUNCTION).getModel_keys();

	/**
	 * This is the new key of the model seen as a list of the names of its fields.
	 */
	public static List<String>	KEY_NEW_PROPERTY				= MdStore.getFunctionDetail(LIST_FUNCTION).getModel_keys();

	/**
	 * This is the property used to list the models when selecting them for prepared views..
	 */
	public static List<String>	SHOW_PROPERTY					= Arrays.asList("MDTEMP");

	/**
	 * This is the property used to describe the models in the widgets..
	 */
	public static List<String>	CONTENT_LABEL_PROPERTY			= Arrays.asList("MDTEMP", "MDDESC");
	/**
	 * Field shown as the description of a search object in widgets.
	 */
	public static List<String>	CONTENT_DESCRIPTION_PROPERTY	= Arrays.asList("MDDESC");

}
