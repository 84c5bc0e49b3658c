/*
 * Takes its property and key lists from the detail function's metadata. On a response it fills its
 * list from the SCREEN container, but only when that container has a grid.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdConstants;
import com.md.mdcms.MdStore;
import com.md.mdcms.controller.ListDataController;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class AzureProjectMapping extends Model implements MdConstants {

	private static final long serialVersionUID = 1L;
	// Get the logger for this class
	private static Logger LOG = LogManager.getLogger(AzureProjectMapping.class);
	public static final String LIST_FUNCTION = "C.AZMP.LST";
	public static final String DETAIL_FUNCTION = "C.AZMP.DET";
	public static List<String> MODEL_PROPERTY = MdStore
		.getFunctionDetail(DETAIL_FUNCTION)
		.getModel_properties();
	public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	public static List<String> KEY_NEW_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
	public static List<String> SHOW_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();

	/**
	 * Each instance turns on ignoring visibility when sorting, through the superclass setter.
	 */
	public AzureProjectMapping() {
		setIgnoreVisibleForSort(true);
	}

	@Override
	public void setResponseOperation(Operation op) {
		super.setResponseOperation(op);
		if (op != null && op.getContainer("SCREEN") != null) {
			Container currentScreen = op.getContainer("SCREEN");
			// A SCREEN container without a grid leaves the list untouched by this method.
			if (currentScreen.hasGrid()) {
				ListDataController.setListInObject(this, currentScreen, null, null);
			}
		}
	}

}
