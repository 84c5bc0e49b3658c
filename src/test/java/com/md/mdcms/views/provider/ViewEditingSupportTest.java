/*
 * Checks ViewEditingSupport with a view proxy whose getViewObject returns the same row that is
 * being edited. The row holds Export for AREA, a value the AreaList list takes of its own. After
 * the cell is opened and the editor's value is written back unchanged, the row must still hold
 * Export.
 */
package com.md.mdcms.views.provider;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.md.mdcms.model.TreeObject;
import com.md.mdcms.views.IMdView;

import java.lang.reflect.Proxy;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

/**
 * A list column of a view keeps a value of its own that the list holds when its cell is left
 * unchanged.
 */
class ViewEditingSupportTest {

	@Test
	void anOwnValueOfAListLeftUnchangedIsKept() {
		AreaList.register();
		TreeObject row = AreaList.row("Export");
		Shell shell = new Shell(Display.getDefault());
		try {
			TableViewer viewer = new TableViewer(shell);
			IMdView view = (IMdView) Proxy.newProxyInstance(getClass().getClassLoader(),
					new Class<?>[] { IMdView.class }, (proxy, method, args) -> {
						if (method.getName().equals("getViewObject")) {
							return row;
						} else if (method.getName().equals("getTableViewer")) {
							return viewer;
						}
						return null;
					});
			ViewEditingSupport column = new ViewEditingSupport(viewer, 0, view);
			CellEditor editor = column.getCellEditor(row);
			// The editor is loaded from the column's current value, just as a viewer opening the
			// cell would do.
			editor.setValue(column.getValue(row));

			column.setValue(row, editor.getValue());

			assertEquals("Export", row.getFieldValue("AREA"));
		} finally {
			// Cleanup runs in finally, so the shell and the session map's entry go even when the
			// assertion fails.
			shell.dispose();
			AreaList.remove();
		}
	}
}
