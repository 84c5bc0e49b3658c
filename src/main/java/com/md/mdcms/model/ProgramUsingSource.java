/*
 * Subclass of MdxrefObjects that lists through X.SRCO.LST but takes all its property lists from
 * the X.OBJS.DET detail function. Each new instance copies a shared mapping of source-oriented
 * fields onto the USR* names.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProgramUsingSource extends MdxrefObjects {

	private static final long serialVersionUID = 9049194966458451648L;
	public static final String LIST_FUNCTION = "X.SRCO.LST";
	public static final String DETAIL_FUNCTION = "X.OBJS.DET";

	public static List<String> MODEL_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_properties();
	public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	public static List<String> KEY_NEW_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	public static List<String> SHOW_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	
	/**
	 * SRCTYP and OBJTYP both map to USRTYP, so either one feeds the same target field name.
	 */
	public static Map<String, List<String>> staticFieldMappings=new HashMap<String, List<String>>();;
	static {
	staticFieldMappings.put("SRCLIB", Arrays.asList("USRLIB"));
	staticFieldMappings.put("SRCMBR", Arrays.asList("USROBJ"));
	staticFieldMappings.put("SRCTYP", Arrays.asList("USRTYP"));
	staticFieldMappings.put("OBJTYP", Arrays.asList("USRTYP"));
	}
	
	{
		// Runs for every new instance, so the mapping is present before any constructor body.
		getFieldMapping().putAll(staticFieldMappings);
	}
	
}
