/*
 * Describes viewed report output records and adds one field-specific step before the CA, leaving
 * the switch back to the base class.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.List;

/**
 * Model/Bean for ViewedReportOutput.
 */
public class ViewedReportOutput extends Model {

	private static final long serialVersionUID = -6455871527578023610L;

	public static final String LIST_FUNCTION = "X.RPTO.LST";

	public static final String DETAIL_FUNCTION = "X.RPTO.DET";

	public static List<String> MODEL_PROPERTY = MdStore.getFunctionDetail(LIST_FUNCTION).getModel_properties();

	public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();

	public static List<String> SHOW_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();


	/**
	 * In case of FCPYL, sets LIBTYP explicitly before the CA.
	 */
	@Override
	public void prepareForCA(String fieldName) {
		if ("FCPYL".equals(fieldName)) {
			// Writes LIBTYP back with its own current value, so it passes through setFieldValue
			// when the CA concerns FCPYL.
			setFieldValue("LIBTYP", getFieldValue("LIBTYP"));
		}
		// Base preparation runs for every field name, FCPYL included.
		super.prepareForCA(fieldName);
	}


	@Override
	public void switchBackAfterCA(String fieldName) {
		super.switchBackAfterCA(fieldName);
	}


}
