/*
 * Source cross-reference model built on the MdxrefSources field mappings; both function codes are
 * X.SRCS.LST, so all four property lists come from that function's detail.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.List;

public class MdxrefSource extends MdxrefSources {

	private static final long serialVersionUID = 9049194966458451648L;

	public static final String   LIST_FUNCTION           = "X.SRCS.LST";

	public static final String   DETAIL_FUNCTION         = "X.SRCS.LST";

	public static List<String>   MODEL_PROPERTY          = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_properties();

	public static List<String>   KEY_PROPERTY            = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();

	/**
	 * KEY_NEW_PROPERTY and SHOW_PROPERTY hold the same model keys as KEY_PROPERTY.
	 */
	public static List<String>   KEY_NEW_PROPERTY        = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();

	public static List<String>   SHOW_PROPERTY           = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();



}
