/*
 * Model for run locations whose list and detail views both use one server function. Its property
 * lists are read from MdStore for that function when the class loads, and content proposals show
 * the RLKEY value.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.List;

public class RunLocation extends Model {

	private static final long serialVersionUID = 9121799150794068847L;
	
	public static String LIST_FUNCTION = "C.CLOC.LST";
	public static String DETAIL_FUNCTION = "C.CLOC.LST";
	public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_properties();
	public static List<String> MODEL_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_properties();
	public static List<String> SHOW_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_properties();
	

	@Override
	public String contentProposalString() {	
		return getFieldValue("RLKEY");
	}

}
