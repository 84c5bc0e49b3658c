/*
 * Model for the custom fields of a task type: it lists through C.TSTF.LST, takes its key lists
 * from C.TSTF.DET, and updates through C.CFT.UPD, which the project-type class uses as well.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.Arrays;
import java.util.List;

public class CustomFieldsInTaskType extends CustomFieldWithProjectTask{
	private static final long serialVersionUID = 4377306375032742557L;

	public static final String LIST_FUNCTION = "C.TSTF.LST";
	public static final String DETAIL_FUNCTION = "C.TSTF.DET";
	public static final String UPDATE_FUNCTION = "C.CFT.UPD";
	
	public static List<String> SHOW_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	public static List<String> KEY_NEW_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	
	public CustomFieldsInTaskType() {
		super();
		// Maps the custom field name MDFLDN to MDTSKT and replaces any earlier mapping for that
		// key.
		getFieldMapping().put("MDFLDN", Arrays.asList("MDTSKT"));
	}
	
}
