/*
 * List model whose list and detail function codes are identical, so all property and key lists
 * come from one function's metadata. Each response that carries a SCREEN container refills this
 * object's list from that container through ListDataController.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdConstants;
import com.md.mdcms.MdStore;
import com.md.mdcms.controller.ListDataController;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class AzureProjectWebhook extends Model implements MdConstants {

	private static final long serialVersionUID = 1L;
	// Get the logger for this class
	private static Logger LOG = LogManager.getLogger(AzureProjectWebhook.class);

	public static final String LIST_FUNCTION = "C.AZWH.LST";
	public static final String DETAIL_FUNCTION = "C.AZWH.LST";
	public static List<String> MODEL_PROPERTY = MdStore
		.getFunctionDetail(LIST_FUNCTION)
		.getModel_properties();
	public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(LIST_FUNCTION).getModel_keys();
	public static List<String> KEY_NEW_PROPERTY = MdStore.getFunctionDetail(LIST_FUNCTION).getModel_keys();
	public static List<String> SHOW_PROPERTY = MdStore.getFunctionDetail(LIST_FUNCTION).getModel_keys();

	@Override
	public void setResponseOperation(Operation op) {
		super.setResponseOperation(op);
		// op is checked for null before the lookup, so a missing operation skips the list load;
		// the SCREEN container is looked up once to test it and once to use it.
		if (op != null && op.getContainer("SCREEN") != null) {
			Container currentScreen = op.getContainer("SCREEN");
			ListDataController.setListInObject(this, currentScreen, null, null);
		}
	}

}
