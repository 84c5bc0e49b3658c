/*
 * Models an object that uses a module in the cross-reference views, with its own list function
 * code and the detail function's property lists read at class load. Each new instance adds the
 * module-to-user field-name mapping to its own mapping.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ObjectUsingModule extends MdxrefObjects
{
	private static final long serialVersionUID = 9049194966458451648L;

	public static final String LIST_FUNCTION = "X.MODO.LST";
	public static final String DETAIL_FUNCTION = "X.OBJS.DET";

	public static List<String> MODEL_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_properties();
	public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	public static List<String> KEY_NEW_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	/**
	 * Here the show list is the detail function's model keys, not a fixed list.
	 */
	public static List<String> SHOW_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	
    public static Map<String, List<String>> staticFieldMappings = new HashMap<String, List<String>>();
    
	static
	{
		// The module names OBJLIB, OBJNAM and OBJTYP map to the same USRLIB, USROBJ and USRTYP
		// targets that ObjectUsingFile uses.
		staticFieldMappings.put("OBJLIB", Arrays.asList(new String[]{"USRLIB"}));
		staticFieldMappings.put("OBJNAM", Arrays.asList(new String[]{"USROBJ"}));
		staticFieldMappings.put("OBJTYP", Arrays.asList(new String[]{"USRTYP"}));
	}

	public ObjectUsingModule()
	{
		// Entries are copied in, so this instance's mapping can change without touching the static
		// map.
		getFieldMapping().putAll(staticFieldMappings);
	}

}
