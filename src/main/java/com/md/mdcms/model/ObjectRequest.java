package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * A request row built from a local file; it uses the literal field names "MDDIRF", "MDOBJN" and
 * "LFOLDR", and stores the name under "MDOBJN" where ObjectCommit uses F_LOCAL_FILE.
 */
public class ObjectRequest extends Model
{
	private static final long serialVersionUID = 1L;
	public static final String DETAIL_FUNCTION = "C.RMTO.REQ";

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
	 * This is the property used to list the TreeObjects when selecting them for prepared views..
	 */
	public static List<String>	SHOW_PROPERTY				= MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();

	public ObjectRequest()
	{
	}
	
	public ObjectRequest(File requestedFile)
	{
		Field mdobjn = null;
		Field lfoldr = null;
		Field mddirf = null;
		LinkedHashMap<String, Field> fieldMap = new LinkedHashMap<String, Field>();
		
		
		if (requestedFile.isDirectory())
		{
			mddirf = new Field("MDDIRF", String.valueOf(true));
		}
		else
		{
			mddirf = new Field("MDDIRF", String.valueOf(false));
		}

		fieldMap.put(mddirf.getId(), mddirf);
		
		/*
		 * MDOBJN
		 */
		String fileName = requestedFile.getName();
		mdobjn = new Field("MDOBJN", fileName);
		fieldMap.put(mdobjn.getId(), mdobjn);

		/*
		 * LFOLDR
		 */
		String absolutePath = requestedFile.getAbsolutePath();
		// Removes the name plus one separator from the end, for example "/a/b/c.txt" becomes
		// "/a/b".
		absolutePath = absolutePath.substring(0, absolutePath.length()
				- (fileName.length() + 1));
		lfoldr = new Field("LFOLDR", absolutePath);

		fieldMap.put(lfoldr.getId(), lfoldr);

		this.setFields(fieldMap);
	}

	/**
	 * The overrides below hand the static lists of this class to code that works on Model.
	 */
	@Override
	public String getDETAIL_FUNCTION()
	{
		return DETAIL_FUNCTION;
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
	public List<String> getSHOW_PROPERTY()
	{
		return SHOW_PROPERTY;
	}
}
