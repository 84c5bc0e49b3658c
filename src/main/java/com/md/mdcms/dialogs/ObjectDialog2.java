package com.md.mdcms.dialogs;

import com.md.mdcms.controller.ObjectController;
import com.md.mdcms.model.IModel;

import org.eclipse.swt.widgets.Shell;

/**
 * Second step of a new object request (ObjectController.invokeFunction): shows the request with
 * one button per request code the server offers. The dialog only records the chosen code
 * (getRequestCodeToUse: null for a plain OK, "CANCEL" when cancelled); the controller posts it.
 */
public class ObjectDialog2 extends ModelDialog {

	/**
	 * Stays "CANCEL" when Cancel is pressed, because cancel never reaches processRequestCode.
	 */
	private String g_requestCodeToUse = "CANCEL";

	public ObjectDialog2(Shell parentShell, IModel model, String requestCode, ObjectController controller) {
		super(parentShell, model, null, true, true);
		g_requestCode = requestCode;
	}

	@Override
	protected void processRequestCode(String requestCode) {
		// Nothing is sent here. The code is only recorded (null for a plain OK) and the dialog
		// closes.
		g_requestCodeToUse = requestCode;
		okPressed();
	}

	public String getRequestCodeToUse() {
		return g_requestCodeToUse;
	}
}
