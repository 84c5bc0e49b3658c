/*
 * Cross-reference object model whose list and detail function codes select its property lists,
 * which are read from the store once at class initialization; its field mappings come from
 * MdxrefObjects.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.List;

public class MdxrefObject extends MdxrefObjects {

	private static final long    serialVersionUID        = 9049194966458451648L;

	public static final String   LIST_FUNCTION           = "X.OBJS.LST";

	public static final String   DETAIL_FUNCTION         = "X.OBJS.DET";

	public static List<String>   MODEL_PROPERTY          = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_properties();

	public static List<String>   KEY_PROPERTY            = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();

	public static List<String>   KEY_NEW_PROPERTY        = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();

	public static List<String>   SHOW_PROPERTY           = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();

	public MdxrefObject() {
		super();
	}

	public int hashCodeUuid() {
		int res = 0;
		// Hashes the string form of the uuid, so equal uuid strings give equal results; a null
		// uuid throws NullPointerException.
		res = this.getUuid().toString().hashCode();
		return res;
	}
}
