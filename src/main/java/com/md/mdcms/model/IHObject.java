/*
 * Row model for the objects listed by C.HSTO.LST, which is IH's child list function. Its model
 * properties come from that list function, its keys from C.HST.DET, and its shown columns are
 * fixed to MDAGP, MDLVL and MDOBJN. Its own children are further IHObject rows listed with
 * C.HSDO.LST, with details from C.OBJ.DET.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.Arrays;
import java.util.List;

public class IHObject extends MdObjectImpl {
	private static final long serialVersionUID = 8434191981675199887L;
	public static Class<IHObject> CHILD_CLASS = IHObject.class;
	public static final String CHILD_LIST_FUNCTION = "C.HSDO.LST";
	public static final String CHILD_DETAIL_FUNCTION = "C.OBJ.DET";
	public static final String LIST_FUNCTION = "C.HSTO.LST";
	public static final String DETAIL_FUNCTION = "C.HST.DET";
	public static List<String> MODEL_PROPERTY = MdStore.getFunctionDetail(LIST_FUNCTION).getModel_properties();
	public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	public static List<String> KEY_NEW_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	public static List<String> SHOW_PROPERTY = Arrays.asList("MDAGP", "MDLVL", "MDOBJN");
	
	@Override
	public Class<IHObject> getCHILD_CLASS() {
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
	public void setResponseOperation(Operation responseOperation) {
		super.setResponseOperation(responseOperation, DETAIL_FUNCTION);
	}
	
}
