/*
 * Describes the cross-reference refresh of an object with one function for both list and detail
 * metadata, and gives each instance fixed field mappings.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Model/Bean for XREFRefreshForObject, manages refresh of the cross-references
 * of an object.
 */
public class XREFRefreshForObject extends Model {

	private static final long serialVersionUID = 9049194966458451648L;

	public static final String LIST_FUNCTION = "X.XREF.UPD";

	public static final String DETAIL_FUNCTION = "X.XREF.UPD";

	public static List<String> MODEL_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_properties();

	public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();

	public static List<String> KEY_NEW_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();

	public static List<String> SHOW_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();

	/**
	 * Shared by all instances and filled once by the static block below; each key maps to a
	 * one-element list, OBJLIB to USRLIB, OBJNAM to USROBJ, OBJTYP to USRTYP.
	 */
	public static Map<String, List<String>> staticFieldMappings = new HashMap<>();
	static {
		staticFieldMappings.put("OBJLIB", Arrays.asList("USRLIB"));
		staticFieldMappings.put("OBJNAM", Arrays.asList("USROBJ"));
		staticFieldMappings.put("OBJTYP", Arrays.asList("USRTYP"));
	}

	public XREFRefreshForObject() {
		// Copies the static mappings into this instance's own mapping at construction, after the
		// base constructor has run.
		getFieldMapping().putAll(staticFieldMappings);
	}

}
