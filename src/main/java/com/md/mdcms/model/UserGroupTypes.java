/*
 * Describes user group type records through static metadata alone. When the class is initialized,
 * the property list is read from the detail function in MdStore, and the key, new-key and shown
 * lists all take that function's model keys; no behaviour is overridden.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.List;

/**
 * Model/Bean for UserGroupTypes
 */
public class UserGroupTypes extends Model {

	private static final long serialVersionUID = -4058194948620681802L;

	public static final String LIST_FUNCTION = "C.GRPT.LST";

	public static final String DETAIL_FUNCTION = "C.GRPT.DET";

	public static List<String> MODEL_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_properties();

	public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();

	public static List<String> KEY_NEW_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();

	public static List<String> SHOW_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();

}
