/*
 * The typed text is copied into g_password only when the confirm button is pressed, and this
 * happens before close disposes the field. getPassword therefore still works after open has
 * returned. Cancel and the window close both leave the password null.
 */
package com.md.mdcms.dialogs;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Asks for the password of a repository that has none stored. open() returns PASSWORD_ENTERED
 * when the user confirms; the password is then read with getPassword.
 */
public class PasswordDialog extends Dialog {

	/** Return code of open() when a password was entered (the opener tests for 2). */
	public static final int PASSWORD_ENTERED = IDialogConstants.YES_ID;

	private final String g_nickname;
	private Text g_passwordText;
	/**
	 * Null unless the user confirmed.
	 */
	private String g_password;

	public PasswordDialog(Shell parentShell, String nickname) {
		super(parentShell);
		g_nickname = nickname;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText("Password for " + g_nickname);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		container.setLayout(new GridLayout(2, false));
		new Label(container, SWT.NONE).setText("Password for repository " + g_nickname + ":");
		// SWT.PASSWORD masks what the user types.
		g_passwordText = new Text(container, SWT.BORDER | SWT.PASSWORD);
		GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gd.widthHint = 200;
		g_passwordText.setLayoutData(gd);
		return container;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// The confirm button uses YES_ID instead of OK_ID so that open returns PASSWORD_ENTERED.
		// The base class does not act on that id, which is why buttonPressed handles it.
		createButton(parent, PASSWORD_ENTERED, IDialogConstants.OK_LABEL, true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}

	@Override
	protected void buttonPressed(int buttonId) {
		if (buttonId == PASSWORD_ENTERED) {
			// The text must be read before close, because the widget is gone afterwards.
			g_password = g_passwordText.getText();
			setReturnCode(PASSWORD_ENTERED);
			close();
		} else {
			// Cancel goes to the base class, so open returns CANCEL.
			super.buttonPressed(buttonId);
		}
	}

	public String getPassword() {
		return g_password;
	}
}
