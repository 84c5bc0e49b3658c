/*
 * Holds the model for choosing status transitions within a project or task type. Keys come from
 * the C.STRF.LST function, and its title combines the repository nickname, the type and the MDSTAT
 * text from the DDL.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;
import com.md.mdcms.controller.ConnectionController;

import java.util.List;

public class StatusTransitionSelection extends CustomFieldWithProjectTask {

	private static final long serialVersionUID = 4377306375032742557L;

	public static final String LIST_FUNCTION = "C.STRF.LST";
	/**
	 * Updates go through the same function that StatusTransition uses.
	 */
	public static final String UPDATE_FUNCTION = "C.STRN.UPD";

	public static List<String> SHOW_PROPERTY = MdStore.getFunctionDetail(
			LIST_FUNCTION).getModel_keys();

	public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(
			LIST_FUNCTION).getModel_keys();

	public static List<String> KEY_NEW_PROPERTY = MdStore.getFunctionDetail(
			LIST_FUNCTION).getModel_keys();

	public StatusTransitionSelection() {

	}

	@Override
	public String createTitel() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(ConnectionController.getRepositoriesWithSession()
				.get(getSessionId()).getNickname());
		buffer.append(" - ");
		String mdprjtValue = getFieldValue("MDPRJT");
		String mdtsktValue = getFieldValue("MDTSKT");
		// A non-empty MDPRJT wins over MDTSKT. For example, with MDPRJT blank and MDTSKT "A" the
		// middle part reads "Task Type A".
		if (mdprjtValue != null && !mdprjtValue.equals("")) {
			buffer.append("Project Type ");
			buffer.append(mdprjtValue);
		} else {
			buffer.append("Task Type ");
			buffer.append(mdtsktValue);
		}
		buffer.append(" - Transitions for Status ");
		// The status code is turned into an index in the MDSTAT DDL, and that index is used to
		// fetch the text shown in the title.
		int index = MdStore.getDdlIndex(getSessionId(), "MDSTAT",
				getFieldValue("MDSTAT"), true);
		buffer.append(MdStore.getDdlValue(getSessionId(), "MDSTAT", index, true));
		return buffer.toString();
	}
}
