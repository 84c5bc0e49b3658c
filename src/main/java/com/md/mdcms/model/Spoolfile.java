/*
 * Holds field metadata for spool file entries. Model properties come from the list function, keys
 * from the detail function, and the shown fields are a fixed list.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.Arrays;
import java.util.List;

public class Spoolfile extends Model {

	private static final long serialVersionUID = -6455871527578023610L;

	public static final String LIST_FUNCTION = "C.RFPS.LST";
	public static final String DETAIL_FUNCTION = "C.SPLF.DET";

	public static List<String> MODEL_PROPERTY = MdStore.getFunctionDetail(
			LIST_FUNCTION).getModel_properties();

	/**
	 * The keys are taken from the detail function rather than the list function, so they can
	 * differ from what the list returns.
	 */
	public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(
			DETAIL_FUNCTION).getModel_keys();

	public static List<String> SHOW_PROPERTY = Arrays.asList(new String[] {
			"MDAGP", "MDLVL", "MDRFP", "MHDSC" });

}
