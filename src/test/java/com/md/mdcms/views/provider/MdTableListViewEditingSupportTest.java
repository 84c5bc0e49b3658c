/*
 * Checks MdTableListViewEditingSupport on the AREA column of a mapping view, using the AreaList
 * session. The view proxy answers only getSessionId and getTableViewer. A row whose AREA holds
 * Export, a value not among the list's codes, is opened and written back unchanged, and it must
 * still hold Export afterwards.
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
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * A list column of a mapping view keeps a value of its own that the list holds when its cell is
 * left unchanged.
 */
class MdTableListViewEditingSupportTest {

	private Shell shell;
	private MdTableListViewEditingSupport column;

	@BeforeEach
	void areaColumn() {
		// The session must be registered before the column is built, and dispose undoes it because
		// the session map is static.
		AreaList.register();
		shell = new Shell(Display.getDefault());
		TableViewer viewer = new TableViewer(shell);
		IMdView view = (IMdView) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IMdView.class }, (proxy, method, args) -> {
					if (method.getName().equals("getSessionId")) {
						return AreaList.SESSION;
					} else if (method.getName().equals("getTableViewer")) {
						return viewer;
					}
					return null;
				});
		// The column is bound to the AREA field by name at index 0.
		column = new MdTableListViewEditingSupport(viewer, "AREA", 0, view);
	}

	@AfterEach
	void dispose() {
		shell.dispose();
		AreaList.remove();
	}

	@Test
	void anOwnValueOfAListLeftUnchangedIsKept() {
		TreeObject row = AreaList.row("Export");
		CellEditor editor = column.getCellEditor(row);
		editor.setValue(column.getValue(row));

		column.setValue(row, editor.getValue());

		assertEquals("Export", row.getFieldValue("AREA"));
	}
}
