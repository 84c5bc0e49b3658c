/*
 * Builds a display title for a list screen of task types for a project type, tied to the remote
 * list and update functions named by the constants.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;
import com.md.mdcms.controller.ConnectionController;

import java.util.List;

/**
 * lists the task types for a project type
 */
public class TaskTypesForProjectType extends CustomFieldWithProjectTask {	
	private static final long serialVersionUID = 4377306375032742557L;

	public static final String LIST_FUNCTION = "C.PTTT.LST";
	public static final String DETAIL_FUNCTION = "C.PTTT.LST";
	public static final String UPDATE_FUNCTION = "C.PTTT.UPD";
	
	/**
	 * These run once, when the class is first initialized, so MdStore must already return the list
	 * function's detail by then; all three lists hold that function's model keys.
	 */
	public static List<String> SHOW_PROPERTY = MdStore.getFunctionDetail(LIST_FUNCTION).getModel_keys();
	public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(LIST_FUNCTION).getModel_keys();
	public static List<String> KEY_NEW_PROPERTY = MdStore.getFunctionDetail(LIST_FUNCTION).getModel_keys();
	
    /**
     * Produces "nickname - label :value description", taking the nickname from the repository
     * registered for this session and the rest from the MDPRJT and MDPRJTD fields.
     */
    public String createTitel() {
		StringBuffer resStr = new StringBuffer();
		resStr.append(ConnectionController.getRepositoriesWithSession().get(getSessionId())
				.getNickname());
		resStr.append(" - ");
		Field mdprjtField = getFieldsField("MDPRJT");
		Field mdprjtdField = getFieldsField("MDPRJTD");
		resStr.append(mdprjtField.getLabel());
		resStr.append(" ");
		resStr.append(":");
		resStr.append(mdprjtField.getValue());
		resStr.append(" ");
		resStr.append(mdprjtdField.getValue());
		
		return resStr.toString();
    }
}
