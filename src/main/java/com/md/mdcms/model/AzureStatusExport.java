/*
 * Editable status list whose rows load from the SCREEN container of each response. prepareForCA
 * and switchBackAfterCA form a pair for the MDSTSN field: the first copies four fields from the
 * trigger object into this model and the second removes them again. They are meant to be called in
 * that order with the same field name. changed reports any row whose OLSTSN or OLINT differs from
 * MDSTSN or MDINT.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdConstants;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdStore;
import com.md.mdcms.controller.ListDataController;

import java.util.Arrays;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class AzureStatusExport extends Model implements MdConstants {

	private static final long serialVersionUID = 1L;
	// Get the logger for this class
	private static Logger LOG = LogManager.getLogger(AzureStatusExport.class);

	/**
	 * Field ids copied from the trigger object for MDSTSN and removed afterwards; an id added here
	 * is used by both methods.
	 */
	private static List<String> LIST_FIELDNAME_FOR_CA_FROM_PARENT = Arrays.asList(
		new String[] { "MDRSVR", "MDORGN", "MDOPRJ", "MDWITT" }
	);

	public static final String LIST_FUNCTION = "C.AZSE.LST";
	public static final String DETAIL_FUNCTION = "C.AZSE.LST";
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
	public void prepareForCA(String fieldName) {
		MdLog.logDebug(LOG, "prepareForCA");
		if (fieldName.equals("MDSTSN")) {
			IModel parent = getTriggerObject();
			for (String pfid : LIST_FIELDNAME_FOR_CA_FROM_PARENT) {
				Field field = parent.getFieldsField(pfid);
				// A field the trigger object does not have is skipped rather than put.
				if (field != null) {
					this.putField(field);
				}
			}
		}
	}

	@Override
	public void switchBackAfterCA(String fieldName) {
		MdLog.logDebug(LOG, "switchBackAfterCA");
		if (fieldName.equals("MDSTSN")) {
			for (String pfid : LIST_FIELDNAME_FOR_CA_FROM_PARENT) {
				this.removeField(pfid);
			}
		}
	}

	@Override
	public boolean changed() {
		List<IModel> items = this.getList();
		for (IModel item : items) {
			// A row counts as changed if either pair differs; for example, a matching status with
			// OLINT "N" and MDINT "Y" returns true.
			if (
				!(
					item.getFieldValue("OLSTSN").equals(item.getFieldValue("MDSTSN"))
					&& item.getFieldValue("OLINT").equals(item.getFieldValue("MDINT"))
				)
			) {
				return true;
			}
		}

		return false;
	}
}
