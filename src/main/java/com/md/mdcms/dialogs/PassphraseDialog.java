/*
 * The key file is read once, when the dialog area is built, using the model's session and the path
 * from PUBPTH. It is shown in a read-only, wrapping field with the monospaced text font. The only
 * button closes the dialog.
 */
package com.md.mdcms.dialogs;

import com.md.mdcms.MdFileUtil;
import com.md.mdcms.model.IModel;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Shows the SSH public key of a Git repository or pipeline server, read from the server's IFS
 * (field PUBPTH), so that the user can copy it to the Git host.
 */
public class PassphraseDialog extends Dialog {

	private final IModel g_model;

	public PassphraseDialog(Shell parentShell, IModel model) {
		super(parentShell);
		setShellStyle(getShellStyle() | SWT.RESIZE);
		g_model = model;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		// The title shows the key's path on the server.
		shell.setText("Public key " + g_model.getFieldValue("PUBPTH"));
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		Text keyText = new Text(container, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.READ_ONLY);
		keyText.setFont(JFaceResources.getTextFont());
		String key = MdFileUtil.getIfsFileAsString(g_model.getSessionId(), g_model.getFieldValue("PUBPTH"));
		// When the file cannot be read (null), the field is empty.
		keyText.setText(key == null ? "" : key);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.widthHint = 600;
		gd.heightHint = 150;
		keyText.setLayoutData(gd);
		return container;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// This single button uses OK_ID with a Close label and is the default.
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.CLOSE_LABEL, true);
	}
}
