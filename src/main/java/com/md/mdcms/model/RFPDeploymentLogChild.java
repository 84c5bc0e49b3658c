/*
 * Declares the deployment log child node, with key and property lists read from MdStore for its
 * detail code and a fixed shown list matching its parent's.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.Arrays;
import java.util.List;

public class RFPDeploymentLogChild extends TreeObject {
	
	private static final long serialVersionUID = 2263338000904138223L;
	
	public static final String LIST_FUNCTION = "C.RFPJ.LST";
	/**
	 * RFPDeploymentLog uses these same strings as its child codes.
	 */
	public static final String DETAIL_FUNCTION = "C.RFPJ.DET";

	
	public static List<String> MODEL_PROPERTY = MdStore
			.getFunctionDetail(DETAIL_FUNCTION)
			.getModel_properties();

	public static List<String> KEY_PROPERTY = MdStore
			.getFunctionDetail(DETAIL_FUNCTION)
			.getModel_keys();

	/**
	 * Same key names as KEY_PROPERTY.
	 */
	public static List<String> KEY_NEW_PROPERTY = MdStore
			.getFunctionDetail(DETAIL_FUNCTION)
			.getModel_keys();
	
	/**
	 * Same fixed names as RFPDeploymentLog.SHOW_PROPERTY.
	 */
	public static List<String> SHOW_PROPERTY = Arrays.asList(
			"MDAGP", 
			"MDLVL", 
			"MDRFP", 
			"MHDSC");

}
