/*
 * Task type model addressed through the C.TSKT function codes. Its show, key and new-key lists all
 * come from the model keys that MdStore holds for C.TSKT.DET, so they are loaded when the class
 * initialises. Content assist uses the same list code, labelling each proposal with MDTSKT and
 * MDDESC.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.Arrays;
import java.util.List;

/**
 * representation of a task type
 */
public class TaskType extends Model {	
	private static final long serialVersionUID = 4377306375032742557L;

	public static String LIST_FUNCTION = "C.TSKT.LST";
	public static String DETAIL_FUNCTION = "C.TSKT.DET";
	public static String CONTENT_ASSIST_FUNCTION = "C.TSKT.LST";
	
	public static List<String> SHOW_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	public static List<String> KEY_NEW_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	public static List<String> CONTENT_LABEL_PROPERTY = Arrays.asList("MDTSKT","MDDESC");
	
	/**
	 * Requires an MDTSKT field; its value is the proposal text.
	 */
	public String contentProposalString() {
		return getFields().get("MDTSKT").getValue();
	}
}
