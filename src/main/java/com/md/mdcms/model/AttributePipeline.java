/*
 * Model for attribute pipelines, tied to the C.PIPE list and detail functions. Each instance adds
 * four field mappings. Content assist on MDUSER is routed to the UserInGroup list function.
 * Content assist on the object attribute and server fields is narrowed by setting a type field
 * before the assist and restoring it afterwards.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;
import com.md.mdcms.MdUtil;

import java.util.Arrays;
import java.util.List;

/**
 * Description: Model responsible for holding data pertaining to the attribute
 * pipeline.
 */
public class AttributePipeline extends Model {

	private static final long serialVersionUID = -8813122076144842317L;

	public static final String LIST_FUNCTION = "C.PIPE.LST";

	public static final String DETAIL_FUNCTION = "C.PIPE.DET";

	public static List<String> MODEL_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_properties();

	public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();

	public static List<String> KEY_NEW_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();

	public static List<String> SHOW_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();

	/**
	 * Instantiates a new attribute pipeline.
	 */
	public AttributePipeline() {
		super();
		// Each field is mapped to its F-prefixed counterpart, for example MDAGP to FAGP. put
		// replaces any existing entry for the same key.
		this.getFieldMapping().put("MDAGP", Arrays.asList("FAGP"));
		this.getFieldMapping().put("MDLVL", Arrays.asList("FLVL"));
		this.getFieldMapping().put("MDOBJA", Arrays.asList("FOBJA"));
		this.getFieldMapping().put("MDRFPP", Arrays.asList("FRFPP"));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.md.mdcms.model.Model#getContentAssistFunction(com.md.mdcms.model
	 * .IModel, java.lang.String)
	 */
	@Override
	public String getContentAssistFunction(IModel containerModel, String fieldName) {
		// Only MDUSER gets a function; every other field returns null. containerModel is not used.
		if (fieldName.equals("MDUSER")) {
			return UserInGroup.LIST_FUNCTION;
		} else {
			return null;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.md.mdcms.model.Model#prepareForCA(java.lang.String)
	 */
	@Override
	public void prepareForCA(String parameterName) {

		// MDOBJA sets MDOBJT to "*PIPE" and MDRSVR sets SVRTYP to "P" through MdUtil. A null
		// parameterName fails on equals.
		if (parameterName.equals("MDOBJA")) { // Define the type of object
			MdUtil.prepareForCA(this, "MDOBJT", "*PIPE");
		} else if (parameterName.equals("MDRSVR")) { // Define the type of
														// server
			MdUtil.prepareForCA(this, "SVRTYP", "P");
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.md.mdcms.model.Model#switchBackAfterCA(java.lang.String)
	 */
	@Override
	public void switchBackAfterCA(String parameterName) {
		// Restores the same field that prepareForCA set for each name, so the two methods must be
		// kept in step when a case is added.
		if (parameterName.equals("MDOBJA")) {
			MdUtil.switchBackAfterCA(this, "MDOBJT");
		} else if (parameterName.equals("MDRSVR")) {
			MdUtil.switchBackAfterCA(this, "SVRTYP");
		}
	}

}
