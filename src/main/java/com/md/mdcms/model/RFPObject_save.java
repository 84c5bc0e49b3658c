/*
 * Declares a tree object whose children are of its own type, so nested levels use the same codes
 * and lists. Child entries are listed with C.DIRO.LST, and both this object and its children use
 * C.OBJ.DET for detail. The overridden getters expose the static codes and lists, and a response
 * operation is handed to the superclass together with the detail code.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.Arrays;
import java.util.List;

public class RFPObject_save extends MdObjectImpl {
	
	private static final long serialVersionUID = -8497084589464449298L;

	/**
	 * Points to this same class.
	 */
	public static Class<RFPObject_save> CHILD_CLASS = RFPObject_save.class;
	public static String CHILD_LIST_FUNCTION = "C.DIRO.LST";
	public static String CHILD_DETAIL_FUNCTION = "C.OBJ.DET";

	public static String LIST_FUNCTION = "C.RFPO.LST";
	/**
	 * Same value as CHILD_DETAIL_FUNCTION.
	 */
	public static String DETAIL_FUNCTION = "C.OBJ.DET";

	/**
	 * Read from the list code, while the key lists below are read from the detail code.
	 */
	public static List<String> MODEL_PROPERTY = MdStore
			.getFunctionDetail(
					LIST_FUNCTION)
			.getModel_properties();

	public static List<String> KEY_PROPERTY = MdStore
			.getFunctionDetail(
					DETAIL_FUNCTION)
			.getModel_keys();

	public static List<String> KEY_NEW_PROPERTY = MdStore
			.getFunctionDetail(
					DETAIL_FUNCTION)
			.getModel_keys();

	/**
	 * Fixed names, not read from MdStore.
	 */
	public static List<String> SHOW_PROPERTY = Arrays.asList(
			"MDAGP", 
			"MDLVL", 
			"MDOBJN");

	@Override
	public Class<RFPObject_save> getCHILD_CLASS() {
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

	/**
	 * The getters read the non-final statics at call time, so reassigning a code changes what they
	 * return, but the lists keep their initialization-time values.
	 */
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
	public List<String>  getMODEL_PROPERTY() {
		return MODEL_PROPERTY;
	}

	@Override
	public void setResponseOperation(Operation responseOperation) {
		// Uses the two-argument superclass method with DETAIL_FUNCTION as the code.
		super.setResponseOperation(responseOperation, DETAIL_FUNCTION);
	}

}
