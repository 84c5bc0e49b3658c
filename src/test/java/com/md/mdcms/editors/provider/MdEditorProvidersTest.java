package com.md.mdcms.editors.provider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.md.mdcms.model.Field;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;
import org.junit.jupiter.api.Test;

/**
 * The property table of the old editors (MdEditorOld.createStandardEditorTableViewer): one row per
 * visible field, label, error mark, value shown to the user.
 */
class MdEditorProvidersTest {

	@Test
	void propertyTableShowsVisibleFieldsWithMaskedPasswordAndErrorMark() {
		Field description = new Field("MDDESC", "Description", "Payroll", "true", "true", "A", 30);
		Field hidden = new Field("MDINTN", "Internal", "42", "false", "false", "A", 10);
		Field password = new Field("MDPWD", "Password", "geheim", "true", "true", "A", 10);
		password.setHasError(true);

		Shell shell = new Shell(Display.getDefault());
		try {
			TableViewer viewer = new TableViewer(shell);
			for (int i = 0; i < 4; i++) {
				new TableViewerColumn(viewer, 0);
			}
			viewer.setContentProvider(new MdEditorContentProvider(viewer));
			viewer.setLabelProvider(new MdEditorLabelProvider(1));
			viewer.setInput(new Field[] { description, hidden, password });

			TableItem[] rows = viewer.getTable().getItems();
			assertEquals(2, rows.length);
			assertEquals("Description", rows[0].getText(0));
			assertEquals("Payroll", rows[0].getText(2));
			assertEquals("********", rows[1].getText(2));
			assertNotNull(rows[1].getImage(1));
		} finally {
			shell.dispose();
		}
	}
}
