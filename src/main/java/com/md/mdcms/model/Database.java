/*
 * Model for a database entry that takes every property list from the list function's entry in
 * MdStore, because its list and detail function codes are the same.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.List;

public class Database extends Model {

	private static final long serialVersionUID = 1518974732752782116L;

	public static final String LIST_FUNCTION = "C.RDBE.LST";
	public static final String DETAIL_FUNCTION = "C.RDBE.LST";
	public static List<String> MODEL_PROPERTY = MdStore.getFunctionDetail(LIST_FUNCTION).getModel_properties();
	public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(LIST_FUNCTION).getModel_keys();
	public static List<String> KEY_NEW_PROPERTY = MdStore.getFunctionDetail(LIST_FUNCTION).getModel_keys();
	public static List<String> SHOW_PROPERTY = MdStore.getFunctionDetail(LIST_FUNCTION).getModel_properties();
	
	@Override
	public String getContent() {
		// The content is only the MDRDB field's value; no other field takes part.
		return this.getFieldValue("MDRDB");
	}	
	

}
