/*
 * Shows JFace message boxes. The two-string constructor starts the thread for info and error
 * types; run posts the dialog asynchronously to the UI thread on a fresh shell. Question dialogs
 * use open() on the calling thread, which stores the confirm result in g_status.
 */
package com.md.mdcms.dialogs;

import com.md.mdcms.MdConstants;
import com.md.mdcms.MdUtil;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class MdMessageDialog extends Thread implements MdConstants {

	public static String QUESTION = "question";
	public static String INFO = "info";
	public static String ERROR = "error";

	private String g_type;
	private String g_dialogTitle;
	private String g_dialogMessage;
	private boolean g_status;

	// for synchronous opening
	public MdMessageDialog(String type, String dialogTitle, String dialogMessage, boolean notThreaded) {
		g_type = type;
		g_dialogTitle = dialogTitle;
		g_dialogMessage = dialogMessage;
	}

	public MdMessageDialog(String type, String dialogTitle, String dialogMessage) {
		g_type = type;
		g_dialogTitle = dialogTitle;
		g_dialogMessage = dialogMessage;
		if (!type.equals(QUESTION))
			start();
	}

	public MdMessageDialog(int highestSeverity, String dialogTitle, String dialogMessage) {
		g_type = INFO;
		// Severity 20 or above gives an error box, otherwise info; this constructor never starts
		// the thread.
		if (highestSeverity > 19)
			g_type = ERROR;
		g_dialogTitle = dialogTitle;
		g_dialogMessage = dialogMessage;
	}

	public void run() {
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				Shell shell = MdUtil.getShellWithLocation();
				if (INFO.equals(g_type)) {
					MessageDialog.openInformation(shell, g_dialogTitle, g_dialogMessage);
				} else if (ERROR.equals(g_type)) {
					MessageDialog.openError(shell, g_dialogTitle, g_dialogMessage);
				}
				// The open calls block until closed, so the shell is disposed only afterwards.
				shell.dispose();
			}
		});
	}

	public boolean isStatus() {
		return g_status;
	}

	public void setStatus(boolean status) {
		g_status = status;
	}

	/**
	 * Runs on the caller's thread, which must be the UI thread; g_status stays false unless the
	 * user confirms.
	 */
	public void open() {
		g_status = false;
		Shell shell = MdUtil.getShellWithLocation();
		if (MessageDialog.openConfirm(shell, g_dialogTitle, g_dialogMessage)) {
			g_status = true;
		}
	}

}
