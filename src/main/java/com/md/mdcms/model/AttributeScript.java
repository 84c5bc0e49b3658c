/*
 * Takes its property and key lists from the detail function's metadata. prepareForCA adds an
 * MDPATH field derived from MSSCRF, and an MDTYPE field chosen by which field name is passed.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.List;

public class AttributeScript extends Model {

	private static final long serialVersionUID = -4508937799724949337L;
	public static final String LIST_FUNCTION = "C.SCRA.LST";
	public static final String DETAIL_FUNCTION = "C.SCRA.DET";
	public static List<String> MODEL_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_properties();
	public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	public static List<String> KEY_NEW_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	/**
	 * SHOW_PROPERTY uses the model keys, not the model properties.
	 */
	public static List<String> SHOW_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();

	@Override
	public void prepareForCA(String fieldName) {
		String msscrf = this.getFields().get("MSSCRF").getValue();
		// MDPATH always begins with a slash: "src" becomes "/src", and "/src" is copied unchanged.
		if (msscrf.startsWith("/")) {
			this.getFields().put("MDPATH", new Field("MDPATH", msscrf));
		} else {
			this.getFields().put("MDPATH", new Field("MDPATH", '/' + msscrf));
		}
		// For any field other than MSSCRF or MSSCRP no MDTYPE is put, so an MDTYPE already in the
		// fields map stays as it was.
		if ("MSSCRF".equals(fieldName)) {
			this.getFields().put("MDTYPE", new Field("MDTYPE", "DIR"));
		} else if ("MSSCRP".equals(fieldName)) {
			this.getFields().put("MDTYPE", new Field("MDTYPE", "FILE"));
		}
	}
}
