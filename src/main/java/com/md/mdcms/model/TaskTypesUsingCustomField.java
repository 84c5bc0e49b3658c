/*
 * Model for the task types assigned to a custom field, using C.FTST for list and detail and
 * C.CFT.UPD for updates. Its show, key and new-key lists are each the detail function's model keys
 * from MdStore, read when the class initialises.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.List;

/**
 * assigned task types for a custom field
 */
public class TaskTypesUsingCustomField extends CustomFieldWithProjectTask {	
	private static final long serialVersionUID = 4377306375032742557L;

	public static final String LIST_FUNCTION = "C.FTST.LST";
	public static final String DETAIL_FUNCTION = "C.FTST.DET";
	public static final String UPDATE_FUNCTION = "C.CFT.UPD";
	
	public static List<String> SHOW_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	public static List<String> KEY_NEW_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
}
