/*
 * Model with separate list and detail codes whose names load from MdStore at class initialization.
 * Around a CA request on USRTYP, it temporarily adds an XREF field set to "true" and later removes
 * it.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.List;

public class FileExtensionSystemType extends Model{


	private static final long serialVersionUID = -8813122076144842317L;

	public static final String LIST_FUNCTION = "X.ERXA.LST";
	public static final String DETAIL_FUNCTION = "X.ERXA.DET";

	public static List<String> MODEL_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_properties();
	public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	public static List<String> KEY_NEW_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	public static List<String> SHOW_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();

	/**
	 * Must be paired with switchBackAfterCA for the same field name, or XREF stays on the model;
	 * fieldName must be non-null.
	 */
	@Override
	public void prepareForCA(String fieldName) {
		if (fieldName.equals("USRTYP")) {
			putField("XREF", "true");
		}
	}

	@Override
	public void switchBackAfterCA(String fieldName) {
		if (fieldName.equals("USRTYP")) {
			removeField("XREF");
		}
	}

}
