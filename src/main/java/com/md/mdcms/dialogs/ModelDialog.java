package com.md.mdcms.dialogs;

import com.md.mdcms.controller.OperationController;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Item;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Shows a detail object the server returned (its fields, and its list if it has one) with one
 * button per request code the server offers for it, e.g. to generate a report or export a spool
 * file (just OK when it offers none). A button sends the object with that request code; when the
 * server accepts, its messages are shown and the dialog closes, otherwise the error stays in the
 * dialog.
 */
public class ModelDialog extends MdGridDialog {

	/** Button id of the first request code; the others follow. */
	private static final int FIRST_REQUEST_CODE_ID = 100;

	/**
	 * Request codes behind the buttons, in button order: code i belongs to button id
	 * FIRST_REQUEST_CODE_ID + i. Filled when the button bar is built.
	 */
	private List<Item> g_requestCodes;

	public ModelDialog(Shell parentShell, IModel model, String title, boolean modal, boolean resize) {
		super(parentShell, model, modal, resize);
		if (title != null && !title.isEmpty()) {
			g_title = title;
		}
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		g_parent = parent;
		g_uiObjects = new HashMap<String, Object>();
		g_container = createDialogFields1(4);
		if (g_viewObject.hasGrid()) {
			createStandardTableViewer(g_container, 4);
		}
		return parent;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// A null list counts as empty, so no request button is made and OK is offered instead.
		g_requestCodes = g_viewObject.getRequestCodesSorted() != null ? g_viewObject.getRequestCodesSorted() : new ArrayList<Item>();
		for (int i = 0; i < g_requestCodes.size(); i++) {
			// The first request code is the default button. For example, three codes get the ids
			// 100, 101 and 102.
			createButton(parent, FIRST_REQUEST_CODE_ID + i, g_requestCodes.get(i).getValue(), i == 0);
		}
		if (g_requestCodes.isEmpty()) {
			createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		}
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}

	@Override
	protected void buttonPressed(int buttonId) {
		setDialogLocation();
		// Stored before any branch, so the opener sees the pressed id, Cancel included.
		g_dialogReturnCode = buttonId;
		if (buttonId == IDialogConstants.CANCEL_ID) {
			super.buttonPressed(buttonId);
			return;
		}
		// The user's input goes into the model before the request is sent.
		fillModelFields();
		// OK carries no request code. Other ids map back by subtracting FIRST_REQUEST_CODE_ID, so
		// id 101 gives the second code.
		processRequestCode(buttonId == IDialogConstants.OK_ID ? null : g_requestCodes.get(buttonId - FIRST_REQUEST_CODE_ID).getId());
	}

	/**
	 * Sends the object with the chosen request code (null: OK without a request code).
	 */
	protected void processRequestCode(String requestCode) {
		if (requestCode == null) {
			okPressed();
			return;
		}
		OperationController.processRequestcode(g_viewObject, requestCode);
		if (g_viewObject.isOk()) {
			g_viewObject.showMessages();
			okPressed();
		} else {
			// On rejection the dialog stays open and shows the error, so the input can be
			// corrected.
			handleErrorText(true);
		}
	}
}
