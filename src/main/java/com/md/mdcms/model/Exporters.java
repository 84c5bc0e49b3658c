/*
 * Cross-reference object model fixed to the EXP process usage, with its property and key lists
 * read from the X.OBJS.DET detail function at class load. Each new instance sets PRCUSG and then
 * copies the shared OBJLIB, OBJNAM and OBJTYP mappings into its own field mapping.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Exporters extends MdxrefObjects {

    private static final long serialVersionUID = 9049194966458451648L;
	public final static String LIST_FUNCTION = "X.PRCO.LST";
	public final static String DETAIL_FUNCTION = "X.OBJS.DET";
	public static List<String> MODEL_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_properties();
	public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	public static List<String> KEY_NEW_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	public static List<String> SHOW_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();

	public final static Map<String,List<String>> staticFieldMappings = new HashMap<String,List<String>>();
	static {
		staticFieldMappings.put("OBJLIB", Arrays.asList(new String[] { "USRLIB" }));
		staticFieldMappings.put("OBJNAM", Arrays.asList(new String[] { "USROBJ" }));
		staticFieldMappings.put("OBJTYP", Arrays.asList(new String[] { "USRTYP" }));
	}

	public Exporters() {
		//process usage EXP
		this.setFieldValue("PRCUSG", "EXP");
		// Runs for every instance, so each one starts with the library, name and type fields
		// linked to USRLIB, USROBJ and USRTYP.
		this.getFieldMapping().putAll(staticFieldMappings);
	}

}
