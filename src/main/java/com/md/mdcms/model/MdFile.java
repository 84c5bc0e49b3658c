/*
 * Model holding only static metadata for the C.SRC.EDIT detail function. Its property list and
 * three lists built from the model keys are fetched from MdStore on class load, and no list
 * function is declared.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.List;

public class MdFile extends Model {

	private static final long serialVersionUID = -2010431514166228729L;
	
	public static final String DETAIL_FUNCTION = "C.SRC.EDIT";
	public static List<String> MODEL_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_properties();
	public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	public static List<String> KEY_NEW_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	public static List<String> SHOW_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	
}
