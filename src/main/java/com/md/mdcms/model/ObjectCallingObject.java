/*
 * Cross-reference entry on MdxrefObjects. It uses the same DETAIL_FUNCTION as
 * ObjectCalledByObject, and so the same field lists, and differs only in LIST_FUNCTION. Each
 * instance gets the OBJLIB, OBJNAM and OBJTYP mappings to USRLIB, USROBJ and USRTYP.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ObjectCallingObject extends MdxrefObjects {
	private static final long serialVersionUID = 9049194966458451648L;
	public static final String LIST_FUNCTION = "X.OOBJ.LST";
	public static final String DETAIL_FUNCTION = "X.OBJS.DET";

	public static List<String> MODEL_PROPERTY = MdStore.getFunctionDetail(
			DETAIL_FUNCTION).getModel_properties();
	public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(
			DETAIL_FUNCTION).getModel_keys();
	public static List<String> KEY_NEW_PROPERTY = MdStore.getFunctionDetail(
			DETAIL_FUNCTION).getModel_keys();
	public static List<String> SHOW_PROPERTY = MdStore.getFunctionDetail(
			DETAIL_FUNCTION).getModel_keys();
	public static Map<String, List<String>> staticFieldMappings;
	static {
		staticFieldMappings = new HashMap<String, List<String>>();
		staticFieldMappings.put("OBJLIB", Arrays.asList("USRLIB"));
		staticFieldMappings.put("OBJNAM", Arrays.asList("USROBJ"));
		staticFieldMappings.put("OBJTYP", Arrays.asList("USRTYP"));
	}

	public ObjectCallingObject() {
		// The copied entries overwrite any superclass mapping under the same three keys and leave
		// other keys as they are.
		getFieldMapping().putAll(staticFieldMappings);
	}

}
