/*
 * Checks that TextModifyAdapterDialog, added as a modify listener to a Text, writes the typed text
 * into the model field named by the Text's fieldName data, with surrounding blanks removed.
 */
package com.md.mdcms.dialogs.listener;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.md.mdcms.model.Field;
import com.md.mdcms.model.Model;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

class TextModifyAdapterDialogTest {

	@Test
	void typedObjectNameIsWrittenTrimmedIntoTheModel() {
		Model model = new Model() {
		};
		model.putField(new Field("MDOBJN", "OLDPGM"));
		Shell shell = new Shell(Display.getDefault());
		try {
			Text text = new Text(shell, SWT.NONE);
			// The listener is expected to take the name of the model field from this data key.
			text.setData("fieldName", "MDOBJN");
			text.addModifyListener(new TextModifyAdapterDialog(model));
			text.setText(" NEWPGM ");
			assertEquals("NEWPGM", model.getFieldValue("MDOBJN"));
		} finally {
			shell.dispose();
		}
	}
}
