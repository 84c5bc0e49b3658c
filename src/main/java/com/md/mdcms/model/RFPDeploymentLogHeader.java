/*
 * Declares the header for deployment log children, with every name list read from MdStore for its
 * list code, once, at class initialization.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.List;

public class RFPDeploymentLogHeader extends ModelHeader {
	
	private static final long serialVersionUID = 1613441118142591109L;
	/**
	 * Non-final, and the same code as RFPDeploymentLogChild.LIST_FUNCTION; reassigning it does not
	 * refresh the lists below.
	 */
	public static String LIST_FUNCTION = "C.RFPJ.LST";

	public static List<String> MODEL_PROPERTY = MdStore
			.getFunctionDetail(
					LIST_FUNCTION)
			.getModel_properties();

	public static List<String> KEY_PROPERTY = MdStore
			.getFunctionDetail(
					LIST_FUNCTION)
			.getModel_keys();

	public static List<String> KEY_NEW_PROPERTY = MdStore
			.getFunctionDetail(
					LIST_FUNCTION)
			.getModel_keys();
			
	/**
	 * Shown properties are the key names.
	 */
	public static List<String> SHOW_PROPERTY = MdStore
			.getFunctionDetail(
					LIST_FUNCTION)
			.getModel_keys();
}
