/*
 * Forwards text changes in a generic dialog's combos to that dialog's processComboChange2. This
 * happens only for combos whose fieldId is MDIMPL or MDASSF; changes in any other combo are
 * ignored.
 */
package com.md.mdcms.dialogs.listener;

import com.md.mdcms.MdConstants;
import com.md.mdcms.MdLog;
import com.md.mdcms.dialogs.GenericDialog110;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Combo;

public class GenericComboModifyAdapter implements ModifyListener, MdConstants {

	private Logger LOG = LogManager.getLogger(GenericComboModifyAdapter.class);
	private GenericDialog110				genericDialog;

	public GenericComboModifyAdapter(final GenericDialog110 pGenericDialog) {
		genericDialog = pGenericDialog;
	}

	@Override
	public void modifyText(final ModifyEvent pEvent) {
		MdLog.logDebug(LOG, pEvent.toString());
		final Combo combo = (Combo) pEvent.getSource();
		final String fieldId = (String) combo.getData("fieldId");
		// Every combo using this listener must carry fieldId data, because a null id throws here
		// and the exception goes to the caller.
		if (fieldId.equals("MDIMPL")) {
			genericDialog.processComboChange2(combo, fieldId);
		} else if (fieldId.equals("MDASSF")) {
			genericDialog.processComboChange2(combo, fieldId);
		}
	}
}
