/*
 * Models an object that uses a file in the cross-reference views, with list and detail function
 * codes and property lists read from the detail function's stored definition at class load. Each
 * new instance adds the shared file-to-user field-name mapping to its own mapping.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ObjectUsingFile extends MdxrefObjects
{

	private static final long serialVersionUID = 9049194966458451648L;

	public static final String LIST_FUNCTION = "X.FILO.LST";
	public static final String DETAIL_FUNCTION = "X.OBJS.DET";

	public static List<String> MODEL_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_properties();
	public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	public static List<String> KEY_NEW_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	public static List<String> SHOW_PROPERTY = Arrays.asList(new String[] { "MDAGP", "MDLVL", "USRLIB", "USROBJ", "USRTYP" });

	/**
	 * Filled once by the static block below; it is public and mutable, so a change here reaches
	 * instances created afterwards.
	 */
	public static Map<String, List<String>> staticFieldMappings = new HashMap<String, List<String>>();

	static
	{
		staticFieldMappings.put("FILLIB", Arrays.asList(new String[] { "USRLIB" }));
		staticFieldMappings.put("FILNAM", Arrays.asList(new String[] { "USROBJ" }));
		staticFieldMappings.put("FILTYP", Arrays.asList(new String[] { "USRTYP" }));
	}

	public ObjectUsingFile()
	{
		// putAll copies the entries, so later edits to this instance's mapping leave the static
		// map unchanged, though both share the same value lists.
		getFieldMapping().putAll(staticFieldMappings);
	}

}
