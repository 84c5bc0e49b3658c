package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.Arrays;
import java.util.List;

/**
 * Hook for delete action template for fileSystemTemplate.
 */
public class ObjectDeleteTemplate extends Model
{
	/**
	 * Both function names point to the same list function, so the key and model lists below come
	 * from "C.TMOD.LST".
	 */
	private static final long	serialVersionUID				= 9121799150794068847L;
	public static String		LIST_FUNCTION					= "C.TMOD.LST";
	public static String		DETAIL_FUNCTION					= "C.TMOD.LST";

	/**
	 * This is the key of the model seen as a list of the names of its fields.
	 */
	public static List<String>	KEY_PROPERTY					= MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();

	/**
	 * This is the property of the model which can be described by a list of the names of its fields.
	 * Properties are used to display columns of content and for horizontal filters.
	 */
	public static List<String>	MODEL_PROPERTY					= MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_properties();

	/**
	 * This is the property used to list the models when selecting them for prepared views..
	 */
	public static List<String>	SHOW_PROPERTY					= Arrays.asList("MDTEMP");

	/**
	 * This is the property used to describe the models in the widgets..
	 */
	public static List<String>	CONTENT_LABEL_PROPERTY			= Arrays.asList("MDTEMP", "MDDESC");
	/**
	 * Field shown as the description of a template in widgets.
	 */
	public static List<String>	CONTENT_DESCRIPTION_PROPERTY	= Arrays.asList("MDDESC");

}
