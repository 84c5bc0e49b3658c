/*
 * Stand-in for the IBM Toolbox for Java (JTOpen) UI class com.ibm.as400.ui.util.CommandPrompter,
 * which is not in the jt400 jar on Maven Central. It shows the CL command in a small SWT dialog,
 * lets the user edit it and hands back the edited command; it does not prompt the command's
 * parameters from the IBM i system.
 */
package com.ibm.as400.ui.util;

import javax.swing.JFrame;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.swt.widgets.Display;

import com.ibm.as400.access.AS400;

public class CommandPrompter {

	private static final int OK = 0;
	private static final int CANCEL = 1;

	private final AS400 system;
	private String command;

	public CommandPrompter(JFrame frame, AS400 system, String command) {
		this.system = system;
		this.command = command;
	}

	/**
	 * Opens the dialog on the SWT UI thread and waits for it to close.
	 *
	 * @return 0 when the user confirmed the command, 1 when he cancelled
	 */
	public int showDialog() {
		int[] status = { CANCEL };
		Display display = Display.getDefault();
		display.syncExec(() -> {
			InputDialog dialog = new InputDialog(display.getActiveShell(), "Command - " + system.getSystemName(),
					"CL command:", command, null);
			if (dialog.open() == IDialogConstants.OK_ID) {
				command = dialog.getValue();
				status[0] = OK;
			}
		});
		return status[0];
	}

	public String getCommandString() {
		return command;
	}
}
