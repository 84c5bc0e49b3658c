/*
 * List model whose list and detail function codes are the same, so every property and key list
 * comes from that one function's metadata. setResponseOperation fills this object's list from the
 * SCREEN container of a response. changed compares each row's OLFLDN with its MDFLDN.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdConstants;
import com.md.mdcms.MdStore;
import com.md.mdcms.controller.ListDataController;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class AzureFieldMapping extends Model implements MdConstants {

	private static final long serialVersionUID = 1L;
	// Get the logger for this class
	private static Logger LOG = LogManager.getLogger(AzureFieldMapping.class);

	public static final String LIST_FUNCTION = "C.AZMF.LST";
	public static final String DETAIL_FUNCTION = "C.AZMF.LST";
	public static List<String> MODEL_PROPERTY = MdStore
		.getFunctionDetail(LIST_FUNCTION)
		.getModel_properties();
	public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(LIST_FUNCTION).getModel_keys();
	public static List<String> KEY_NEW_PROPERTY = MdStore.getFunctionDetail(LIST_FUNCTION).getModel_keys();
	public static List<String> SHOW_PROPERTY = MdStore.getFunctionDetail(LIST_FUNCTION).getModel_keys();

	@Override
	public void setResponseOperation(Operation op) {
		// The superclass handles the operation first; the list is loaded only when both the
		// operation and its SCREEN container are present.
		super.setResponseOperation(op);
		if (op != null && op.getContainer("SCREEN") != null) {
			Container currentScreen = op.getContainer("SCREEN");
			ListDataController.setListInObject(this, currentScreen, null, null);
		}
	}

	@Override
	public boolean changed() {
		List<IModel> items = this.getList();
		// Returns true at the first row whose OLFLDN differs from MDFLDN; an empty list yields
		// false.
		for (IModel item : items) {
			if (!item.getFieldValue("OLFLDN").equals(item.getFieldValue("MDFLDN"))) {
				return true;
			}
		}

		return false;
	}

}
