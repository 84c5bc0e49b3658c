/*
 * Confirms that MdImportLibraryEditingSupport keeps an AREA value of Export when it is loaded into
 * the cell editor and written back unchanged. The whole fixture lives inside the single test
 * method. The proxy dialog's getModel returns the same row that the column edits.
 */
package com.md.mdcms.dialogs.provider;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.md.mdcms.dialogs.IGridDialog;
import com.md.mdcms.model.TreeObject;
import com.md.mdcms.views.provider.AreaList;

import java.lang.reflect.Proxy;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

/**
 * A list cell of the library import dialog keeps a value of its own that the list holds when it is
 * left unchanged.
 */
class MdImportLibraryEditingSupportTest {

	@Test
	void anOwnValueOfAListLeftUnchangedIsKept() {
		AreaList.register();
		TreeObject row = AreaList.row("Export");
		Shell shell = new Shell(Display.getDefault());
		// The finally block disposes the shell and removes the registered list even when the
		// assertion fails, so later tests do not inherit them.
		try {
			TableViewer viewer = new TableViewer(shell);
			IGridDialog dialog = (IGridDialog) Proxy.newProxyInstance(getClass().getClassLoader(),
					new Class<?>[] { IGridDialog.class }, (proxy, method, args) -> {
						if (method.getName().equals("getModel")) {
							return row;
						} else if (method.getName().equals("getTableViewer")) {
							return viewer;
						}
						return null;
					});
			MdImportLibraryEditingSupport column = new MdImportLibraryEditingSupport(viewer, 0, dialog);
			CellEditor editor = column.getCellEditor(row);
			// getValue into the editor, then setValue with the editor's value, is the round trip a
			// viewer makes when a cell is opened and confirmed without a change.
			editor.setValue(column.getValue(row));

			column.setValue(row, editor.getValue());

			assertEquals("Export", row.getFieldValue("AREA"));
		} finally {
			shell.dispose();
			AreaList.remove();
		}
	}
}
