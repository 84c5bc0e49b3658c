/*
 * Describes a model bound to one function code, used for both list and detail, whose key and
 * property names are fetched from MdStore when the class initializes. It also fixes the field ids
 * used to label and describe an entry, and gives MDRSVR as its proposal text.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.Arrays;
import java.util.List;

public class FTPServerCA extends Model {

	private static final long serialVersionUID = 9121799150794068847L;

	public static String LIST_FUNCTION = "C.RSVR.CA";
	public static String DETAIL_FUNCTION = "C.RSVR.CA";

	/**
	 * These lookups run during class initialization, so MdStore must be able to supply the detail
	 * for this code before the class is first used.
	 */
	public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(
			DETAIL_FUNCTION).getModel_keys();
	public static List<String> MODEL_PROPERTY = MdStore.getFunctionDetail(
			DETAIL_FUNCTION).getModel_properties();
	public static List<String> SHOW_PROPERTY = MdStore.getFunctionDetail(
			DETAIL_FUNCTION).getModel_keys();
	
	public static List<String> CONTENT_LABEL_PROPERTY = Arrays.asList(new String[] { "MDRSVR", "MDDESC"});
	public static List<String> CONTENT_DESCRIPTION_PROPERTY = Arrays.asList(new String[] { "MDDESC", "MDRSVR", "MDADDR", "SVRTYP", "SVRMTD"});


	@Override
	public String contentProposalString() {
		return getFieldValue("MDRSVR");
	}

}
