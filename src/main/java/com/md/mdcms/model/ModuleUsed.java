/*
 * Model for modules used by an object, listed through X.OBJM.LST; it inherits the six
 * MdxrefObjects field mappings and adds three of its own.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ModuleUsed extends MdxrefObjects {

	private static final long                  serialVersionUID = 9049194966458451648L;

	public static final String                 LIST_FUNCTION    = "X.OBJM.LST";

	/**
	 * This is the same detail code that MdxrefObject uses, so both classes get identical property
	 * lists.
	 */
	public static final String                 DETAIL_FUNCTION  = "X.OBJS.DET";

	public static List<String>                 MODEL_PROPERTY   = MdStore.getFunctionDetail(DETAIL_FUNCTION)
			                                                          .getModel_properties();

	public static List<String>                 KEY_PROPERTY     = MdStore.getFunctionDetail(DETAIL_FUNCTION)
			                                                          .getModel_keys();

	public static List<String>                 KEY_NEW_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION)
			                                                          .getModel_keys();

	public static List<String>                 SHOW_PROPERTY    = MdStore.getFunctionDetail(DETAIL_FUNCTION)
			                                                          .getModel_keys();

	/**
	 * Hides the inherited staticFieldMappings, so unqualified uses in this class, such as in the
	 * constructor, refer to these three entries.
	 */
	public static Map<String, List<String>>    staticFieldMappings = new HashMap<String, List<String>>();


	static  {
		staticFieldMappings.put("OBJLIB", Arrays.asList(new String[]{"USRLIB"}));
		staticFieldMappings.put("OBJNAM", Arrays.asList(new String[]{"USROBJ"}));
		staticFieldMappings.put("OBJTYP", Arrays.asList(new String[]{"USRTYP"}));
	}

	/**
	 * The superclass constructor has already added its six entries; none of these keys repeats one
	 * of them, so no entry is replaced.
	 */
	public ModuleUsed() {
		this.getFieldMapping().putAll(staticFieldMappings);
	}
}
