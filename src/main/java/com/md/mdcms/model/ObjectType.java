/*
 * Models an object type as a tree node whose children are ObjectAttribute entries, fetched through
 * the child list and detail functions. The overridden getters hand the static function codes and
 * property lists to TreeObject code, and getAsFields returns the model-property fields, each
 * labelled with its column header.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

public class ObjectType extends TreeObject
{
	private static final long serialVersionUID = -4394349438449355374L;
	
	public static Class<ObjectAttribute> CHILD_CLASS = ObjectAttribute.class;

	public static String CHILD_LIST_FUNCTION = "C.OBJA.LST";
	public static String CHILD_DETAIL_FUNCTION = "C.OBJA.DET";
	public static String LIST_FUNCTION = "C.OBJT.LST";
	public static String CONTENT_ASSIST_FUNCTION = "X.OBJT.LST";

	/**
	 * Only this list is read from MdStore at class load; the key, show and content lists are fixed
	 * here.
	 */
	public static List<String> MODEL_PROPERTY = MdStore.getFunctionDetail(LIST_FUNCTION).getModel_properties();
	public static List<String> KEY_PROPERTY = Arrays.asList(new String[] { "MDAGP", "MDLVL", "MDOBJT" });
	public static List<String> SHOW_PROPERTY = Arrays.asList(new String[] { "MDOBJT" });
	public static List<String> CONTENT_LABEL_PROPERTY = Arrays.asList(new String[] { "MDOBJT" });
	public static List<String> CONTENT_DESCRIPTION_PROPERTY = Arrays.asList(new String[] { "MDDESC" });

	@Override
	public Class<ObjectAttribute> getCHILD_CLASS()
	{
		return CHILD_CLASS;
	}

	@Override
	public String getCHILD_LIST_FUNCTION()
	{
		return CHILD_LIST_FUNCTION;
	}

	@Override
	public String getCHILD_DETAIL_FUNCTION()
	{
		return CHILD_DETAIL_FUNCTION;
	}

	@Override
	public String getLIST_FUNCTION()
	{
		return LIST_FUNCTION;
	}

	@Override
	public List<String> getSHOW_PROPERTY()
	{
		return SHOW_PROPERTY;
	}

	@Override
	public List<String> getKEY_PROPERTY()
	{
		return KEY_PROPERTY;
	}

	@Override
	public List<String> getMODEL_PROPERTY()
	{
		return MODEL_PROPERTY;
	}

	@Override
	public String getCONTENT_ASSIST_FUNCTION()
	{
		return CONTENT_ASSIST_FUNCTION;
	}

	@Override
	public List<String> getCONTENT_LABEL_PROPERTY()
	{
		return CONTENT_LABEL_PROPERTY;
	}

	@Override
	public List<String> getCONTENT_DESCRIPTION_PROPERTY()
	{
		return CONTENT_DESCRIPTION_PROPERTY;
	}

	@Override
	public LinkedHashMap<String, Field> getAsFields()
	{
		// A LinkedHashMap keeps insertion order, so callers get the fields in MODEL_PROPERTY
		// order.
		LinkedHashMap<String, Field> fields = new LinkedHashMap<String, Field>();
		Field propertyField = null;
		for (Iterator<String> iterator = MODEL_PROPERTY.iterator(); iterator.hasNext();)
		{
			String fieldName = iterator.next();
			// Every name in MODEL_PROPERTY needs both a field and a header; if either lookup
			// returns null, the next call throws NullPointerException.
			propertyField = getFields().get(fieldName);
			// The label is set on the Field returned by getFields(); for example, a header whose
			// value is Description gives MDDESC that label.
			propertyField.setLabel(getHeaders().get(fieldName).getValue());
			fields.put(fieldName, propertyField);
		}
		return fields;
	}

}
