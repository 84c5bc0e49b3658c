package com.md.mdcms.dialogs;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

class PasswordDialogTest {

	@Test
	void confirmedPasswordComesWithTheReturnCodeTheOpenerTakesItBy() {
		Shell shell = new Shell(Display.getDefault());
		try {
			PasswordDialog dialog = new PasswordDialog(shell, "PROD") {
				@Override
				public int open() {
					setBlockOnOpen(false);
					super.open();
					Widgets.find(getShell(), Text.class).setText("secret");
					getButton(PASSWORD_ENTERED).notifyListeners(SWT.Selection, null);
					return getReturnCode();
				}
			};
			// the opener (IXAnalysisHelper) takes the password only for return code 2
			assertEquals(2, dialog.open());
			assertEquals("secret", dialog.getPassword());
		} finally {
			shell.dispose();
		}
	}
}
