/*
 * Model for custom data transformations, listed through C.FLDM.LST; its property, key and show
 * lists all come from that list function's details in MdStore.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.List;

 public class CustomDataTransformation extends Model {

	private static final long serialVersionUID = 1518974732752782116L;

	public static final String LIST_FUNCTION = "C.FLDM.LST";

	public static List<String> MODEL_PROPERTY = MdStore.getFunctionDetail(LIST_FUNCTION).getModel_properties();
	public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(LIST_FUNCTION).getModel_keys();
	public static List<String> SHOW_PROPERTY = MdStore.getFunctionDetail(LIST_FUNCTION).getModel_keys();
}
