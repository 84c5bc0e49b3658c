/*
 * CCSID lookup list whose properties come from the S.CCSD.LST function metadata. Its key and shown
 * lists are fixed to MDCCSD, and its label uses MDCCSD and MDDESC.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.Arrays;
import java.util.List;

public class CCSID extends Model {

	private static final long serialVersionUID = 7878448284404874360L;

	public static final String LIST_FUNCTION = "S.CCSD.LST";
	public static final String DETAIL_FUNCTION = "S.CCSD.LST";

	public static List<String> MODEL_PROPERTY = MdStore
		.getFunctionDetail(DETAIL_FUNCTION)
		.getModel_properties();

	public static List<String> KEY_PROPERTY = Arrays.asList("MDCCSD");

	public static List<String> SHOW_PROPERTY = Arrays.asList("MDCCSD");

	public static List<String> CONTENT_LABEL_PROPERTY = Arrays.asList("MDCCSD", "MDDESC");
}
