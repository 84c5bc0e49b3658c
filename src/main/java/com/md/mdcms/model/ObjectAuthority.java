/*
 * Authority entry whose field lists come from MdStore under LIST_FUNCTION; MDTEMP is shown, and
 * MDTEMP plus MDDESC are used for labels.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.Arrays;
import java.util.List;

public class ObjectAuthority extends Model {
	private static final long serialVersionUID = 830140110642626468L;
	public static String LIST_FUNCTION = "C.TMOA.LST";
	public static List<String> MODEL_PROPERTY = MdStore.getFunctionDetail(
			LIST_FUNCTION).getModel_properties();
	public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(
			LIST_FUNCTION).getModel_keys();
	public static List<String> KEY_NEW_PROPERTY = MdStore.getFunctionDetail(
			LIST_FUNCTION).getModel_keys();
	public static List<String> SHOW_PROPERTY = Arrays.asList("MDTEMP");
	public static List<String> CONTENT_LABEL_PROPERTY = Arrays.asList("MDTEMP",
			"MDDESC");
	/**
	 * The description is MDDESC alone, while the label puts it after MDTEMP.
	 */
	public static List<String> CONTENT_DESCRIPTION_PROPERTY = Arrays.asList("MDDESC");

	public ObjectAuthority() {
	}

}
