/*
 * User mapping list whose list and detail codes are the same, so all its property and key lists
 * come from that function's metadata. It refreshes its rows from the SCREEN container of each
 * response. It reports changes by comparing OLUSER with MDUSER in each row.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdConstants;
import com.md.mdcms.MdStore;
import com.md.mdcms.controller.ListDataController;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class AzureUserMapping extends Model implements MdConstants {

	private static final long serialVersionUID = 1L;
	// Get the logger for this class
	private static Logger LOG = LogManager.getLogger(AzureUserMapping.class);

	public static final String LIST_FUNCTION = "C.AZMU.LST";
	public static final String DETAIL_FUNCTION = "C.AZMU.LST";
	public static List<String> MODEL_PROPERTY = MdStore
		.getFunctionDetail(LIST_FUNCTION)
		.getModel_properties();
	public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(LIST_FUNCTION).getModel_keys();
	public static List<String> KEY_NEW_PROPERTY = MdStore.getFunctionDetail(LIST_FUNCTION).getModel_keys();
	public static List<String> SHOW_PROPERTY = MdStore.getFunctionDetail(LIST_FUNCTION).getModel_keys();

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
			// Stops at the first row whose OLUSER differs from MDUSER; an empty list never counts
			// as changed.
			if (!item.getFieldValue("OLUSER").equals(item.getFieldValue("MDUSER"))) {
				return true;
			}
		}

		return false;
	}

}
