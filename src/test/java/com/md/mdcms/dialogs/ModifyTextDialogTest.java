package com.md.mdcms.dialogs;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

class ModifyTextDialogTest {

	@Test
	void entryIsOfferedForEditingAndTheEditedTextIsHandedBack() {
		Shell shell = new Shell(Display.getDefault());
		try {
			ModifyTextDialog dialog = new ModifyTextDialog(shell, "*.bak");
			dialog.setBlockOnOpen(false);
			dialog.open();
			assertEquals("*.bak", dialog.g_text.getText());
			dialog.g_text.setText("*.tmp");
			dialog.buttonPressed(IDialogConstants.OK_ID);

			// IgnoreListDialog replaces the entry with this text
			assertEquals("*.tmp", dialog.getIgnoreText());
		} finally {
			shell.dispose();
		}
	}
}
