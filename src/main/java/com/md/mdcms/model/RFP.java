/*
 * Declares an RFP tree node whose children are MdObject entries with MdObjectHeader headers. The
 * overridden getters return the static child types and the child detail code to TreeObject
 * callers. The static key and property lists come from MdStore for the detail code, and the label,
 * delete and proposal data use fixed field names.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.Arrays;
import java.util.List;

public class RFP extends TreeObject {

	private static final long serialVersionUID = 2263338000904138223L;
	
	public static Class<MdObjectHeader> CHILD_HEADER_CLASS = MdObjectHeader.class;
	/**
	 * Public and non-final, so a reassignment changes what getCHILD_CLASS returns for every
	 * instance.
	 */
	public static Class<MdObject> CHILD_CLASS = MdObject.class;

	/**
	 * No override here returns this code; only CHILD_DETAIL_FUNCTION is exposed through a getter.
	 */
	public static String CHILD_LIST_FUNCTION = "C.OBJ.LST";
	public static String CHILD_DETAIL_FUNCTION = "C.OBJ.DET";
	
	public static final String LIST_FUNCTION = "C.RFP.LST";
	public static final String DETAIL_FUNCTION = "C.RFP.DET";

	/**
	 * Differs from the list and detail codes.
	 */
	public static final String CONTENT_ASSIST_FUNCTION = "C.RFPC.LST";
	
	//RFP merge:
	public static final String MERGE_FUNCTION = "C.RFP.MRG";
	
	/**
	 * Looked up once, at class initialization.
	 */
	public static List<String> MODEL_PROPERTY = MdStore
			.getFunctionDetail(DETAIL_FUNCTION)
			.getModel_properties();

	public static List<String> KEY_PROPERTY = MdStore
			.getFunctionDetail(DETAIL_FUNCTION)
			.getModel_keys();

	public static List<String> KEY_NEW_PROPERTY = MdStore
			.getFunctionDetail(DETAIL_FUNCTION)
			.getModel_keys();
	
	public static List<String> SHOW_PROPERTY = MdStore
			.getFunctionDetail(DETAIL_FUNCTION)
			.getModel_keys();
	
	/**
	 * Fixed field names; MDUSER appears here but not in DELETE_PROPERTY.
	 */
	public static List<String> CONTENT_LABEL_PROPERTY = Arrays.asList(
			"MDAGP", 
			"MDLVL", 
			"MDRFP", 
			"MDUSER", 
			"MHDSC");

	/**
	 * Includes MHINTS, which the label list lacks, and leaves out MDUSER.
	 */
	public static List<String> DELETE_PROPERTY = Arrays.asList(
			"MDAGP", 
			"MDLVL", 
			"MDRFP", 
			"MHDSC",
			"MHINTS");

	@Override
	public Class<MdObjectHeader> getCHILD_HEADER_CLASS() {
		return CHILD_HEADER_CLASS;
	}

	@Override
	public Class<MdObject> getCHILD_CLASS() {
		return CHILD_CLASS;
	}

	@Override
	public String getCHILD_DETAIL_FUNCTION() {
		return CHILD_DETAIL_FUNCTION;
	}

	/***
	 * the proposal text of an RFP is its MDRFP value
	 */
	@Override
	public String contentProposalString() {
		// Returns whatever getFieldValue yields for MDRFP.
		return getFieldValue("MDRFP");
	}
}
