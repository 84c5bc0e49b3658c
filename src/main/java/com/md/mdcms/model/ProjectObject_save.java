/*
 * MdObjectImpl subclass whose children are of this same type. Children are listed through
 * C.DIRO.LST and detailed through C.OBJ.DET. Model properties come from the C.PRJO.LST list
 * function, and the keys come from the C.OBJ.DET detail function. Its getters override the
 * parent's to return these static values, and response filling is tied to DETAIL_FUNCTION.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.Arrays;
import java.util.List;

public class ProjectObject_save extends MdObjectImpl {

	private static final long serialVersionUID = -3889544450696087234L;

	/**
	 * Children are instances of this class, so each level of a tree built from it uses the same
	 * functions.
	 */
	public static Class<ProjectObject_save> CHILD_CLASS = ProjectObject_save.class;

	public static String CHILD_LIST_FUNCTION = "C.DIRO.LST";
	public static String CHILD_DETAIL_FUNCTION = "C.OBJ.DET";

	public static String LIST_FUNCTION = "C.PRJO.LST";
	public static String DETAIL_FUNCTION = "C.OBJ.DET";

	/**
	 * Properties come from the list function, while keys below come from the detail function.
	 */
	public static List<String> MODEL_PROPERTY = MdStore.getFunctionDetail(LIST_FUNCTION).getModel_properties();
	public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	public static List<String> KEY_NEW_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	/**
	 * Fixed field names used to show the object, not read from the store.
	 */
	public static List<String> SHOW_PROPERTY = Arrays
			.asList(new String[] { "MDAGP", "MDLVL", "MDOBJN" });

	@Override
	public Class<ProjectObject_save> getCHILD_CLASS() {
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
	
	/**
	 * Fills the fields using this class's DETAIL_FUNCTION rather than a name chosen by the caller.
	 */
	public void setResponseOperation(Operation responseOperation){
	    super.setResponseOperation(responseOperation,DETAIL_FUNCTION);	
	}

}
