package com.md.mdcms.dialogs;

import com.md.mdcms.views.model.SelectItemData;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Combo;

/**
 * Stores the selected source type of a set and requests that set from the server.
 */
class ComparisonDialogClosure implements ModifyListener {

	private final ComparisonDialog dialog;

	ComparisonDialogClosure(ComparisonDialog dialog) {
		this.dialog = dialog;
	}

	/**
	 * Empty selection (-1) stores an empty code instead of asking the list data for index -1.
	 */
	public void modifyText(ModifyEvent event) {
		Combo combo = (Combo) event.getSource();
		SelectItemData sid = (SelectItemData) combo.getData("selectItemData");

		int index = combo.getSelectionIndex(); 
		String fieldName = (String) combo.getData("fieldName");
		String code = null;
		if (index == -1) {
			code = "";
		} else {
			code = sid.getCodeForIndex(index);
		}
		// The id suffix maps the list to its set; any suffix other than 1 or 2 is treated as set
		// 3.
		if (fieldName.endsWith("1")) {
			dialog.g_viewObject.setFieldValue("SRCTYP1", code);
			dialog.setRequestCodeToUse("SET1");
			// Pressing OK here closes the dialog with request code SETn so the caller reloads that
			// set.
			dialog.buttonPressed(IDialogConstants.OK_ID);
		} else if (fieldName.endsWith("2")) {
			dialog.g_viewObject.setFieldValue("SRCTYP2", code);
			dialog.setRequestCodeToUse("SET2");
			dialog.buttonPressed(IDialogConstants.OK_ID);
		} else {
			dialog.g_viewObject.setFieldValue("SRCTYP3", code);
			dialog.setRequestCodeToUse("SET3");
			dialog.buttonPressed(IDialogConstants.OK_ID);
		}
	}

}
