/*
 * Checks the round trip of a default field value: the last item of a Text's context menu, added by
 * TextMenuHandler, saves the text's value to a file, and loadDefaultValue later fills an empty
 * Text carrying the same field data from that file.
 */
package com.md.mdcms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.md.mdcms.dialogs.provider.TextMenuHandler;

import java.io.File;
import java.nio.file.Path;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DefaultValueHandlerTest {

	@Test
	void valueSetAsDefaultFromTheMenuIsLoadedIntoTheNextDialog(@TempDir Path perm) {
		// Points the permanent folder at a JUnit temp directory, so the saved file lands there and
		// is deleted after the test.
		MdPlugin.MDCMS_FOLDER_PATH_PERM = perm.toString();
		Shell shell = new Shell(Display.getDefault());
		try {
			Text text = dialogText(shell, "ACME");
			new TextMenuHandler(text);
			MenuItem[] items = text.getMenu().getItems();
			// The test relies on the set-as-default entry being the menu's last item.
			items[items.length - 1].notifyListeners(SWT.Selection, null);

			assertTrue(new File(DefaultValueHandler.getDefaultFieldValueFileName("AddCustomer")).exists());
			Text next = dialogText(shell, "");
			DefaultValueHandler.loadDefaultValue(next);
			assertEquals("ACME", next.getText());
		} finally {
			shell.dispose();
		}
	}

	private Text dialogText(Shell shell, String value) {
		Text text = new Text(shell, SWT.SINGLE);
		text.setText(value);
		text.setData("fieldName", "CUSNAM");
		text.setData("fieldType", "A");
		text.setData("fieldLabel", "Customer");
		// Both Texts carry the same ObjectName, which also names the default file whose existence
		// is checked.
		text.setData("ObjectName", "AddCustomer");
		return text;
	}
}
