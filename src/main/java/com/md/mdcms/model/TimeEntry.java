/*
 * Time entry model for the C.PTIM functions, with property and key lists read from MdStore's
 * C.PTIM.DET detail when the class initialises. Both content-assist hooks are empty and do not
 * call the base class, so no fields are moved aside or restored around content assist.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.List;

public class TimeEntry extends Model {	
	private static final long serialVersionUID = -4058194948620681802L;
	
	public static final String LIST_FUNCTION = "C.PTIM.LST";
	public static final String DETAIL_FUNCTION = "C.PTIM.DET";
	
	public static List<String> MODEL_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_properties();
	public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	public static List<String> KEY_NEW_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	public static List<String> SHOW_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	
	@Override
	public void prepareForCA(String fieldId) {		
	}

	@Override
	public void switchBackAfterCA(String fieldId) {
		
	}	
}
