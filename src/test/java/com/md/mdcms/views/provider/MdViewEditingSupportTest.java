/*
 * Tests MdViewEditingSupport, whose elements are Field objects rather than rows, so getCellEditor,
 * getValue and setValue take the Field and the test reads Field.getValue. The proxy's
 * getViewObject returns a new AreaList row on every call, which ties the column to the AreaList
 * session. One test types Export over SALES, the other loads Export and writes it back unchanged,
 * and both expect Export.
 */
package com.md.mdcms.views.provider;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.md.mdcms.model.Field;
import com.md.mdcms.views.IMdView;

import java.lang.reflect.Proxy;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The value column of a field table keeps a value typed into a list that takes values of its own,
 * and one such value that the list holds when its cell is left unchanged.
 */
class MdViewEditingSupportTest {

	private Shell shell;
	private MdViewEditingSupport column;

	@BeforeEach
	void valueColumn() {
		AreaList.register();
		shell = new Shell(Display.getDefault());
		TableViewer viewer = new TableViewer(shell);
		IMdView view = (IMdView) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IMdView.class }, (proxy, method, args) -> {
					if (method.getName().equals("getViewObject")) {
						// A new row on each call, with the AreaList session id and an empty AREA
						// value.
						return AreaList.row("");
					} else if (method.getName().equals("getTableViewer")) {
						return viewer;
					}
					return null;
				});
		column = new MdViewEditingSupport(viewer, 1, view);
	}

	@AfterEach
	void dispose() {
		shell.dispose();
		AreaList.remove();
	}

	/**
	 * Opens a cell as a viewer would, with the editor loaded from the column's current value for
	 * that field.
	 */
	private CellEditor open(Field field) {
		CellEditor editor = column.getCellEditor(field);
		editor.setValue(column.getValue(field));
		return editor;
	}

	@Test
	void aValueTypedIntoAListThatTakesOwnValuesIsKept() {
		Field area = AreaList.field("SALES");
		// Export is typed over SALES and is not among the list's codes, so only the list's
		// own-value support can keep it.
		CellEditor editor = open(area);
		((CCombo) editor.getControl()).setText("Export");

		column.setValue(area, editor.getValue());

		assertEquals("Export", area.getValue());
	}

	@Test
	void anOwnValueOfAListLeftUnchangedIsKept() {
		Field area = AreaList.field("Export");
		CellEditor editor = open(area);

		column.setValue(area, editor.getValue());

		assertEquals("Export", area.getValue());
	}
}
