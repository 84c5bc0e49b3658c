/*
 * Declares a receive model whose lists come from MdStore for its detail code. A class-wide
 * mapping, built once in a static block, is copied into each new instance's field mapping by the
 * constructor.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RFPReceive extends Model {

	private static final long serialVersionUID = -4058194948620681802L;

	public static final String LIST_FUNCTION = "C.RCVR.LST";
	public static final String DETAIL_FUNCTION = "C.RCVR.DET";

	/**
	 * Looked up once, at class initialization.
	 */
	public static List<String> MODEL_PROPERTY = MdStore
			.getFunctionDetail(DETAIL_FUNCTION)
			.getModel_properties();

	public static List<String> KEY_PROPERTY = MdStore
			.getFunctionDetail(DETAIL_FUNCTION)
			.getModel_keys();

	public static List<String> KEY_NEW_PROPERTY = MdStore
			.getFunctionDetail(DETAIL_FUNCTION)
			.getModel_keys();

	public static List<String> SHOW_PROPERTY = MdStore
			.getFunctionDetail(DETAIL_FUNCTION)
			.getModel_keys();

	/**
	 * Public, non-final and mutable, so entries added before an instance is constructed are copied
	 * into that instance.
	 */
	public static Map<String, List<String>> staticFieldMappings;
	
	static {
		staticFieldMappings = new HashMap<String, List<String>>();
		// TRNF is also mapped to FTRNF:
		staticFieldMappings.put("TRNF", Arrays.asList("FTRNF"));
	}

	public RFPReceive() {
		super();
		// putAll copies the entries, but each List value stays the same Arrays.asList instance
		// across all instances. Entries under other keys are kept, and an existing TRNF entry is
		// replaced.
		getFieldMapping().putAll(staticFieldMappings);
	}
}
