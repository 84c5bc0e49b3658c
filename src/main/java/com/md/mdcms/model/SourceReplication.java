/*
 * Holds field metadata for source replication entries. Model and key properties are read from the
 * C.TMSR.LST function detail in MdStore once, when the class loads; the shown, label and
 * description fields are fixed lists.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.Arrays;
import java.util.List;

public class SourceReplication extends Model {

	private static final long serialVersionUID = -5219574490868967363L;

	public static String LIST_FUNCTION = "C.TMSR.LST";

	public static List<String> MODEL_PROPERTY = MdStore.getFunctionDetail(
			LIST_FUNCTION).getModel_properties();

	public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(
			LIST_FUNCTION).getModel_keys();

	/**
	 * New entries are keyed by the same field list as existing ones.
	 */
	public static List<String> KEY_NEW_PROPERTY = MdStore.getFunctionDetail(
			LIST_FUNCTION).getModel_keys();

	public static List<String> SHOW_PROPERTY = Arrays
			.asList(new String[] { "MDTEMP" });

	/**
	 * A label joins MDTEMP and MDDESC, while the description uses MDDESC alone.
	 */
	public static List<String> CONTENT_LABEL_PROPERTY = Arrays
			.asList(new String[] { "MDTEMP", "MDDESC"});

	public static List<String> CONTENT_DESCRIPTION_PROPERTY = Arrays
			.asList(new String[] { "MDDESC" });

}
