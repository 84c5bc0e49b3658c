/*
 * Model for the C.URL.GET function whose key, model and shown property lists are read from MdStore
 * once at class initialization; SHOW_PROPERTY reuses the key list.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.List;

public class Url extends Model {
	private static final long serialVersionUID = 3480352513660102473L;

	public static String LIST_FUNCTION = "C.URL.GET";

	public static String DETAIL_FUNCTION = "C.URL.GET";

	public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(Url.DETAIL_FUNCTION).getModel_keys();

	public static List<String> MODEL_PROPERTY = MdStore.getFunctionDetail(Url.DETAIL_FUNCTION).getModel_properties();

	public static List<String> SHOW_PROPERTY = MdStore.getFunctionDetail(Url.DETAIL_FUNCTION).getModel_keys();

}
