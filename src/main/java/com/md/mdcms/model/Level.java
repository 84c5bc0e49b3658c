/*
 * Model for a level row beneath a source library list, whose child rows are ObjectType entries
 * fetched with their own list and detail functions. Property and key lists come from the level
 * detail at class load. Both the content-assist proposal and the content text are the MDLVL value.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.Arrays;
import java.util.List;

public class Level extends SourceLibraryList {

	private static final long serialVersionUID = -2075468248553248624L;
	public static Class<ObjectType> CHILD_CLASS = ObjectType.class;
	public static String CHILD_LIST_FUNCTION = "C.OBJT.LST";
	public static String CHILD_DETAIL_FUNCTION = "C.OBJA.DET";

	public static String LIST_FUNCTION = "C.LVL.LST";
	public static String DETAIL_FUNCTION = "C.LVL.DET";

	public static List<String> MODEL_PROPERTY = 
		MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_properties();
	public static List<String> KEY_PROPERTY = 
		MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	public static List<String> KEY_NEW_PROPERTY = 
		MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	public static List<String> SHOW_PROPERTY = 
		MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	public static List<String> CONTENT_LABEL_PROPERTY = Arrays.asList("MDAGP", "MDLVL", "MLDSC" );

	/**
	 * Static fields are hidden, not overridden. These getters are what let code holding a
	 * parent-class reference reach this class's functions and lists.
	 */
	@Override
	public Class<ObjectType> getCHILD_CLASS() {
		return CHILD_CLASS;
	}

	@Override
	public String getCHILD_LIST_FUNCTION() {
		return CHILD_LIST_FUNCTION;
	}

	@Override
	public String getCHILD_DETAIL_FUNCTION() {
		return CHILD_DETAIL_FUNCTION;
	}

	@Override
	public String getLIST_FUNCTION() {
		return LIST_FUNCTION;
	}

	@Override
	public String getDETAIL_FUNCTION() {
		return DETAIL_FUNCTION;
	}

	@Override
	public List<String> getSHOW_PROPERTY() {
		return SHOW_PROPERTY;
	}

	@Override
	public List<String> getKEY_PROPERTY() {
		return KEY_PROPERTY;
	}
	
	@Override
	public List<String> getKEY_NEW_PROPERTY() {
		return KEY_NEW_PROPERTY;
	}


	@Override
	public List<String> getMODEL_PROPERTY() {
		return MODEL_PROPERTY;
	}

	@Override
	public String contentProposalString() {
		return getFieldValue("MDLVL"); 
	}
	
	@Override
	public String getContent() {
		return getFieldValue("MDLVL"); 
	}


}
