/*
 * Describes object attributes whose property and key lists come from the C.RMTA.LST function
 * detail, with the getters handing out these shared static lists.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.Arrays;
import java.util.List;

public class RemoteObject extends ObjectAttribute {

	private static final long serialVersionUID = -2457124488920644446L;

	public static String LIST_FUNCTION = "C.RMTA.LST"; //$NON-NLS-1$

	public static List<String> MODEL_PROPERTY = MdStore.getFunctionDetail(LIST_FUNCTION).getModel_properties();
	
	public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(LIST_FUNCTION).getModel_keys();
	
	/**
	 * The show list is taken from the key list, so only key fields are shown.
	 */
	public static List<String> SHOW_PROPERTY = MdStore.getFunctionDetail(LIST_FUNCTION).getModel_keys();

	public static List<String> CONTENT_LABEL_PROPERTY = Arrays.asList("MDAGP", "MDLVL", "MDOBJA", "MDDESC", "TFOLDR");
	
	@Override
	public String contentProposalString() {
		// Content proposals insert the MDOBJA value, so that field must be present.
		return getFields().get("MDOBJA").getValue(); //$NON-NLS-1$
	}

	@Override
	public String getLIST_FUNCTION() {
		return LIST_FUNCTION;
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
	public List<String> getMODEL_PROPERTY() {
		return MODEL_PROPERTY;
	}
	
	@Override
	public List<String> getCONTENT_LABEL_PROPERTY() {
		return CONTENT_LABEL_PROPERTY;
	}
	
}
