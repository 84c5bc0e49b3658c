/*
 * Holds system settings as a single detail model. Its properties, keys and shown fields are all
 * read once from the C.SYS.DET function detail in MdStore.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.List;

public class SystemISetting extends Model {

	private static final long serialVersionUID = -5260378332765303454L;

	public static final String DETAIL_FUNCTION = "C.SYS.DET";

	public static List<String> MODEL_PROPERTY = MdStore.getFunctionDetail(
			DETAIL_FUNCTION).getModel_properties();

	public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(
			DETAIL_FUNCTION).getModel_keys();

	/**
	 * New and existing records share one key list, which is also used as the shown fields.
	 */
	public static List<String> KEY_NEW_PROPERTY = MdStore.getFunctionDetail(
			DETAIL_FUNCTION).getModel_keys();

	public static List<String> SHOW_PROPERTY = MdStore.getFunctionDetail(
			DETAIL_FUNCTION).getModel_keys();


	public SystemISetting() {

	}

}
