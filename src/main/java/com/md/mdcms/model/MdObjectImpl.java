/*
 * Base class for tree-based object models. It fixes the grid id SFL01 and names the functions that
 * add and delete a project.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdConstants;
import com.md.mdcms.MdStore;

import java.util.List;

public class MdObjectImpl extends TreeObject implements MdConstants {

	private static final long serialVersionUID = 2735211958543046935L;
	
	public static final String ADD_PROJECT_FUNCTION = "C.OPRJ.ADD";
	public static final String DEL_PROJECT_FUNCTION = "C.OPRJ.DEL";
	
	public static final String DESIRED_GRID_ID = "SFL01";
	
	public static List<String> KEY_PROPERTY = null;

	/**
	 * KEY_PROPERTY is static, so the first instance constructed while the store holds C.OPRJ.ADD
	 * fills it for all instances. Until then it stays null, and each later construction tries
	 * again. MdObject declares its own KEY_PROPERTY, which hides this one.
	 */
	public MdObjectImpl() {
		if (KEY_PROPERTY == null && MdStore.getFunctionDetail(ADD_PROJECT_FUNCTION) != null) {
			KEY_PROPERTY = MdStore.getFunctionDetail(ADD_PROJECT_FUNCTION).getModel_keys();
		}
	}
	
	public String getDesiredGridId() {
		return DESIRED_GRID_ID;
	}

	public static String getAddProjectFunction() {
		return ADD_PROJECT_FUNCTION;
	}

	public static String getDelProjectFunction() {
		return DEL_PROJECT_FUNCTION;
	}
	
	/**
	 * detailFunction is not used here. A null operation is skipped, and a non-null one is passed
	 * on to the parent with the flag set to true.
	 */
	public void setResponseOperation(Operation responseOperation, String detailFunction) {
		if (responseOperation != null) {
			super.setResponseOperation(responseOperation, true);
		}
	}
	
	
}
