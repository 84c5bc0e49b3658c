/*
 * Model for service entries whose property, key and show lists are read from MdStore for the
 * detail function when the class loads. The new-key list holds that function's keys, as
 * KEY_PROPERTY does.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.List;

public class Services extends Model {

	private static final long serialVersionUID = 1518974732752782116L;
	
	public static final String LIST_FUNCTION = "C.SVCL.LST";
	public static final String DETAIL_FUNCTION = "C.SVCL.DET";
	
	public static List<String> MODEL_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_properties();
	public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	public static List<String> KEY_NEW_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	public static List<String> SHOW_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();

}
