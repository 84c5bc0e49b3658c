/*
 * Stand-in for IBM RDi's com.ibm.etools.iseries.debug.internal.ui.dialogs.IDEALMessageDialog, which
 * Maven Central does not serve: a message of the IBM i debugger, shown when run (on the UI thread).
 */
package com.ibm.etools.iseries.debug.internal.ui.dialogs;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

public class IDEALMessageDialog implements Runnable {

	private final Shell shell;
	private final String title;
	private final String message;
	private final int kind;

	/** @param kind a MessageDialog kind, e.g. MessageDialog.ERROR */
	public IDEALMessageDialog(Shell shell, String title, String message, int kind) {
		this.shell = shell;
		this.title = title;
		this.message = message;
		this.kind = kind;
	}

	@Override
	public void run() {
		MessageDialog.open(kind, shell, title, message, SWT.NONE);
	}
}
