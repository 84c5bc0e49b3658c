/*
 * On mouse release, opens a save-style file dialog over the active shell. If the user picks a
 * path, it logs the path and writes it into the given text field. Cancelling returns null and
 * leaves the text as it was.
 */
package com.md.mdcms.dialogs.listener;

import com.md.mdcms.MdConstants;
import com.md.mdcms.MdLog;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Text;

public class FileDialogMouseListener extends MouseAdapter implements MdConstants {
	
	private static Logger LOG = LogManager.getLogger(FileDialogMouseListener.class);

	private Text text;
	
	public FileDialogMouseListener(final Text pText) {
		text = pText;
	}
	
	@Override
	public void mouseUp(final MouseEvent pEvent) {
		// The SAVE style lets the user type a file name that does not exist yet.
		FileDialog fileDialog = new FileDialog(Display.getDefault().getActiveShell(), SWT.SAVE);	
		String path = fileDialog.open();
		if (path != null) {
			MdLog.logDebug(LOG, "selected path: " + path);
			text.setText(path);
		}
	}
}
