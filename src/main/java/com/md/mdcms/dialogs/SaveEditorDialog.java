/*
 * Asks whether to save an unsaved object before compiling it, and keeps the answer as a status
 * that the caller reads through getBackStatus after the dialog closes.
 */
package com.md.mdcms.dialogs;

import com.md.mdcms.Resource;

import java.awt.GridLayout;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class SaveEditorDialog extends MdDialog {
	// 10 = save, 0 = continue without saving, -10 = cancel
	private int g_backStatus = 0;

	public SaveEditorDialog(Shell shell) {
		super(shell);
		// The dialog is titled, resizable and modal to its parent shell.
		setShellStyle(SWT.TITLE | SWT.PRIMARY_MODAL | SWT.RESIZE);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		parent.getShell().setText(Resource.getDialogResourceString("SAVE_EDITOR"));
		GridLayout layout = new GridLayout();
		Label label = new Label(container, SWT.NONE);
		label.setText("The object you are about to compile has changes but is not saved.\n\n Would you like to save now?");
		return container;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, "Yes", true);
		createButton(parent, 10, "Continue without Saving", false);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}

	@Override
	protected void buttonPressed(int buttonId) {
		setDialogLocation();
		if (buttonId == IDialogConstants.CANCEL_ID) {
			g_backStatus = -10;
		} else if (buttonId == 10) {
			g_backStatus = 0;
		} else
			g_backStatus = 10;
		super.buttonPressed(IDialogConstants.OK_ID);
	}

	/**
	 * This returns 0, continue without saving, if no button was pressed.
	 */
	public int getBackStatus() {
		return g_backStatus;
	}

}
