/*
 * Model sharing one function code for list and detail, with names loaded from MdStore at class
 * initialization; its content is the FLDNAM field value.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.List;

public class FileField extends Model{


	private static final long serialVersionUID = -8813122076144842317L;

	public static final String LIST_FUNCTION = "X.FLD.LST";
	public static final String DETAIL_FUNCTION = "X.FLD.LST";

	public static List<String> MODEL_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_properties();
	public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	public static List<String> KEY_NEW_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	/**
	 * Unlike the key-based lists, the names shown here are the full property list.
	 */
	public static List<String> SHOW_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_properties();



	@Override
	public String getContent() {
		return getFieldValue("FLDNAM");
	}

}
