/*
 * Subclass of MdxrefObjects that uses the X.OBJS.DET function metadata. Each new instance's field
 * mapping maps FILLIB to USRLIB and FILNAM to USROBJ.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CPYFInformation extends MdxrefObjects {

	private static final long serialVersionUID = 9049194966458451648L;

	public static final String LIST_FUNCTION = "X.OVR.LST";
	public static final String DETAIL_FUNCTION = "X.OBJS.DET";

	public static List<String> MODEL_PROPERTY = MdStore
		.getFunctionDetail(DETAIL_FUNCTION)
		.getModel_properties();

	public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();

	public static List<String> KEY_NEW_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();

	public static List<String> SHOW_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	/**
	 * Shared by all instances and filled once by the static block below. The constructor adds
	 * these entries to each instance's mapping with putAll, replacing any existing FILLIB or
	 * FILNAM entry there.
	 */
	public static Map<String, List<String>> staticFieldMappings = new HashMap<>();


	static {
		staticFieldMappings.put("FILLIB", Arrays.asList("USRLIB"));
		staticFieldMappings.put("FILNAM", Arrays.asList("USROBJ"));
	}

	public CPYFInformation() {
		this.getFieldMapping().putAll(staticFieldMappings);
	}

}
