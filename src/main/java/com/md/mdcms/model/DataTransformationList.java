/*
 * Model for data transformation list entries with no behaviour of its own. Its key, show and
 * delete lists are all the model keys of the detail function in MdStore, read once at class load.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.List;

public class DataTransformationList extends Model {

	private static final long serialVersionUID = 3250460075305186435L;
	public static final String LIST_FUNCTION = "C.RAPF.LST";
	public static final String DETAIL_FUNCTION = "C.RAPF.DET";
	public static List<String> MODEL_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_properties();
	public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	public static List<String> SHOW_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	public static List<String> DELETE_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();

}
