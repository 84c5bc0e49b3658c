package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.Arrays;
import java.util.List;

/**
 * Hook for the object of the remote scripts.
 */
public class ObjectScript extends Model
{
	private static final long	serialVersionUID	= -6904775202663077188L;
	public static final String	LIST_FUNCTION		= "C.SCRO.LST";
	public static final String	DETAIL_FUNCTION		= "C.SCRO.DET";

	/**
	 * This is the property of the model which can be described by a list of the names of its fields.
	 * Properties are used to display columns of content and for horizontal filters.
	 */
	public static List<String>	MODEL_PROPERTY		= MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_properties();

	/**
	 * This is the key of the model seen as a list of the names of its fields.
	 */
	public static List<String>	KEY_PROPERTY		= MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();

	/**
	 * This is the new key of the model seen as a list of the names of its fields.
	 */
	public static List<String>	KEY_NEW_PROPERTY	= MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();

	/**
	 * This is the property used to list the models when selecting them for prepared views..
	 */
	public static List<String>	SHOW_PROPERTY		= MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();

	/**
	 * Field used to identify a script when it is deleted.
	 */
	public static List<String>	DELETE_PROPERTY		= Arrays.asList("MSSCRP");


	/**
	 * Sets MDPATH from the script root and folder, and MDTYPE by the field asked for.
	 */
	@Override
	public void prepareForCA(String fieldName)
	{
		// Both fields must exist, or getValue fails on null; a null value still comes out as the
		// text "null" in MDPATH.
		String msroot = getFields().get("MSROOT").getValue();
		String msscrf = getFields().get("MSSCRF").getValue();
		// MDPATH is root + '/' + folder, for example "root" and "dir" give "root/dir".
		getFields().put("MDPATH", new Field("MDPATH", new StringBuilder(String.valueOf(msroot)).append('/').append(msscrf).toString()));
		// Any other field name leaves MDTYPE as it was.
		if ("MSSCRF".equals(fieldName))
		{
			getFields().put("MDTYPE", new Field("MDTYPE", "DIR"));
		}
		else if ("MSSCRP".equals(fieldName))
		{
			getFields().put("MDTYPE", new Field("MDTYPE", "FILE"));
		}
	}
}
