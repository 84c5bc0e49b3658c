package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.List;

/**
 * This class represents REST object model. It's using to get list of {@link RestObject} records<br>
 * Function used: C.REST.GEN <br>
 * and to get details REST object<br>
 * Function used: C.REST.GEN
 * 
 */
public class RestObject extends Model {
	private static final long serialVersionUID = -6904775202663077188L;
	/**
	 * List and detail use the same function, so all property lists below come from a single
	 * definition.
	 */
	public static final String LIST_FUNCTION = "C.REST.GEN";
	public static final String DETAIL_FUNCTION = "C.REST.GEN";

	public static List<String> MODEL_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_properties();
	public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	public static List<String> KEY_NEW_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	public static List<String> SHOW_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();

}
