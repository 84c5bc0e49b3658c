/*
 * Status list that also serves content proposals, using MDSTSN as label, description and proposal
 * text. Each response with a SCREEN container reloads its rows. changed compares three OL/MD field
 * pairs per row.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdConstants;
import com.md.mdcms.MdStore;
import com.md.mdcms.controller.ListDataController;

import java.util.Arrays;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class AzureStatusMapping extends Model implements MdConstants {

	private static final long serialVersionUID = 1L;
	// Get the logger for this class
	private static Logger LOG = LogManager.getLogger(AzureStatusMapping.class);
	public static final String LIST_FUNCTION = "C.AZSI.LST";
	public static final String DETAIL_FUNCTION = "C.AZSI.LST";
	public static List<String> MODEL_PROPERTY = MdStore
		.getFunctionDetail(LIST_FUNCTION)
		.getModel_properties();
	public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(LIST_FUNCTION).getModel_keys();
	public static List<String> KEY_NEW_PROPERTY = MdStore.getFunctionDetail(LIST_FUNCTION).getModel_keys();
	public static List<String> SHOW_PROPERTY = MdStore.getFunctionDetail(LIST_FUNCTION).getModel_keys();

	public static List<String> CONTENT_LABEL_PROPERTY = Arrays.asList(new String[] { "MDSTSN" });
	public static List<String> CONTENT_DESCRIPTION_PROPERTY = Arrays.asList(new String[] { "MDSTSN" });

	@Override
	public String contentProposalString() {
		// The proposal text is the MDSTSN value alone, the same field as CONTENT_LABEL_PROPERTY.
		return getFieldValue("MDSTSN");

	}

	@Override
	public void setResponseOperation(Operation op) {
		super.setResponseOperation(op);
		if (op != null && op.getContainer("SCREEN") != null) {
			Container currentScreen = op.getContainer("SCREEN");
			ListDataController.setListInObject(this, currentScreen, null, null);
		}
	}

	@Override
	public boolean changed() {
		List<IModel> items = this.getList();
		for (IModel item : items) {
			// The first row where OLSTAT/MDSTAT, OLUPD/MDUPD or OLEXCP/MDEXCP differ returns true;
			// false comes only when all three pairs match in every row, or when the list is empty.
			if (
				!(
					item.getFieldValue("OLSTAT").equals(item.getFieldValue("MDSTAT"))
					&& item.getFieldValue("OLUPD").equals(item.getFieldValue("MDUPD"))
					&& item.getFieldValue("OLEXCP").equals(item.getFieldValue("MDEXCP"))
				)
			) {
				return true;
			}
		}

		return false;
	}

}
