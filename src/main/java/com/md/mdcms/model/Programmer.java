/*
 * Model whose key and property lists come from the S.USER.LST function. It also fixes the field
 * names used to show the model and to build content assist labels and descriptions.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.Arrays;
import java.util.List;

public class Programmer extends Model {

	private static final long serialVersionUID = 5635293779976353836L;
	public static String LIST_FUNCTION="S.USER.LST";
	
	
	
	public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(LIST_FUNCTION).getModel_keys();
	public static List<String> MODEL_PROPERTY = MdStore.getFunctionDetail(LIST_FUNCTION).getModel_properties();
	/**
	 * Unlike the other lists, these three are fixed names and are not read from the store.
	 */
	public static List<String> SHOW_PROPERTY = Arrays
			.asList(new String[] { "MDUSER" });
	public static List<String> CONTENT_LABEL_PROPERTY = Arrays
			.asList(new String[] { "MDUSER", "UPDESC" });
	public static List<String> CONTENT_DESCRIPTION_PROPERTY = Arrays
			.asList(new String[] { "MDUSER", "MDDESC" });

}
