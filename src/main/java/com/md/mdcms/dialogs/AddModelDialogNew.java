/*
 * Copies the dialog's widget values into a model, sends the model to an add or copy controller
 * chosen by the model's type and the request code, and closes only when the model then reports ok.
 * Otherwise the fields are filled again from the model so the user can correct them. Cancel drops
 * the model before closing.
 */
package com.md.mdcms.dialogs;

import com.md.mdcms.MdConstants;
import com.md.mdcms.controller.AddController;
import com.md.mdcms.controller.CopyController;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.ITreeObject;
import com.md.mdcms.model.Project;
import com.md.mdcms.model.Repository;

import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class AddModelDialogNew extends MdDialogNew implements MdConstants {

	/**
	 * Button id that buttonPressed treats as a reset of all fields back to the model.
	 */
	private static final int RESET_ID = 22;
	/**
	 * When non-null, the model's keys are transformed with this mapping before dispatch; nothing
	 * shown here assigns it.
	 */
	private List<String[]> g_fieldMapping = null;
	private String g_specialRequestCode = null;

	public AddModelDialogNew(Shell parentShell, IModel model, String requestCode) {
		super(parentShell, model);
		g_requestCode = requestCode;
	}

	protected Control createDialogArea(Composite parent) {
		// g_parent becomes a new resizable child shell, but the control returned is the parent
		// itself; pack() replaces the 450x400 size with the preferred size of the fields.
		g_parent = new Shell(parent.getShell(), SWT.DIALOG_TRIM | SWT.RESIZE);
		parent.setSize(450, 400);
		initDialogFields(3);
		parent.pack();
		return parent;
	}

	protected void createButtonsForButtonBar(Composite parent) {
		// create OK and Cancel buttons by default
		super.createButtonsForButtonBar(parent);
	}

	protected void buttonPressed(int buttonId) {
		setDialogLocation();
		if (buttonId == RESET_ID) { // reset dialog
			resetAllFields(g_model, g_uiObjects);
		} else if (buttonId == IDialogConstants.CANCEL_ID) {
			g_model = null;
			super.buttonPressed(buttonId);
		} else { // proceed with OK / Yes / No clicked

			// Widget values go into the model first, so transformKeys and every controller below
			// see the user's input.
			fillModelFields(g_model, g_uiObjects);

			// if the model fields needs to be tranformed to another model fields!!!
			if (g_fieldMapping != null) {
				g_model.transformKeys(g_fieldMapping);
			}

			// Branch order matters: Repository and Project are tested before the general
			// ITreeObject case. Only the Project branch replaces g_model, with the controller's
			// returned model.
			if (g_model instanceof Repository) {
				((Repository) g_model).plausi(g_requestCode, (Repository) g_model, g_fromRepRSE);
			} else if (g_model instanceof Project) {
				// send to server and receive response
				g_model = AddController.addProject((ITreeObject) g_model, "SAVE");
			} else if (g_model instanceof ITreeObject) {
				if ("Copy".equals(g_requestCode)) {
					CopyController.postCopy((ITreeObject) g_model);
				} else {
					AddController.postAddNew((ITreeObject) g_model);
				}
			} else {
				// For models that are not tree objects, a special request code takes precedence
				// over "Copy".
				if (g_specialRequestCode != null) {
					AddController.postAddNew4(g_model, g_specialRequestCode);
				} else {
					if ("Copy".equals(g_requestCode)) {
						CopyController.postCopyNew(g_model);
					} else {
						AddController.postAddNew2(g_model);
					}
				}
			}

			// For a Project this checks the model returned by addProject, not the one that was
			// filled.
			if (g_model.isOk()) { // everything is ok, no validation errors
				super.buttonPressed(buttonId);
			} else { // do not close page, send filled fields again to view
				fillDialogFields(g_model, g_uiObjects);
			}
		}
	}
}
