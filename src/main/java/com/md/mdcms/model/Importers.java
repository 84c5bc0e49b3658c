/*
 * Model row for the IMP usage of a list function, with its property and key lists read from the
 * stored detail of its detail function. Each new instance sets PRCUSG to IMP and adds the shared
 * OBJ-to-USR field mappings to its own mapping.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Importers extends TreeObject {

	private static final long serialVersionUID = 9049194966458451648L;

	public static final String LIST_FUNCTION = "X.PRCO.LST";
	public static final String DETAIL_FUNCTION = "X.OBJS.DET";
	/**
	 * Filled when the class loads, so MdStore must already hold this detail by then.
	 */
	public static List<String> MODEL_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_properties();
	public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	public static List<String> KEY_NEW_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	public static List<String> SHOW_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();

	public static Map<String, List<String>> staticFieldMappings = new HashMap<String, List<String>>();
	static {
		staticFieldMappings.put("OBJLIB", Arrays.asList("USRLIB"));
		staticFieldMappings.put("OBJNAM", Arrays.asList("USROBJ"));
		staticFieldMappings.put("OBJTYP", Arrays.asList("USRTYP"));
	}
	
	public Importers() {
		
		setFieldValue("PRCUSG", "IMP");
		getFieldMapping().putAll(staticFieldMappings );
	}

}
