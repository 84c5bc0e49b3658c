/*
 * Checks that MdDialogTableEditingSupport writes back through setValue the value its combo cell
 * editor holds for the AREA field. One test types text over a stored value. The other confirms a
 * stored value without changing it. Each test first calls open, which repeats what a viewer does
 * before editing: getCellEditor, then setValue with getValue.
 */
package com.md.mdcms.dialogs.provider;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.md.mdcms.dialogs.IGridDialog;
import com.md.mdcms.model.TreeObject;
import com.md.mdcms.views.provider.AreaList;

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
 * A list cell of a dialog table keeps a value typed into a list that takes values of its own, and
 * one such value that the list holds when it is left unchanged.
 */
class MdDialogTableEditingSupportTest {

	private Shell shell;
	private MdDialogTableEditingSupport column;
	private CellEditor editor;

	/**
	 * The list is registered before the column is built. The proxy dialog answers only getModel
	 * and getTableViewer and returns null for every other call. The model it returns is a separate
	 * AREA row with an empty value, not the row a test edits.
	 */
	@BeforeEach
	void areaColumn() {
		AreaList.register();
		shell = new Shell(Display.getDefault());
		TableViewer viewer = new TableViewer(shell);
		IGridDialog dialog = (IGridDialog) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IGridDialog.class }, (proxy, method, args) -> {
					if (method.getName().equals("getModel")) {
						return AreaList.row("");
					} else if (method.getName().equals("getTableViewer")) {
						return viewer;
					}
					return null;
				});
		column = new MdDialogTableEditingSupport(viewer, 0, "AREA", dialog);
	}

	/**
	 * Disposing the shell and removing the registered list undoes the setup, so the next test
	 * starts without either.
	 */
	@AfterEach
	void dispose() {
		shell.dispose();
		AreaList.remove();
	}

	/**
	 * Returns the row so the test can read AREA from the same object that the editor was loaded
	 * from and written back into.
	 */
	private TreeObject open(String stored) {
		TreeObject row = AreaList.row(stored);
		editor = column.getCellEditor(row);
		// Loading the stored value is needed first; without it the editor would hold nothing for
		// setValue to confirm.
		editor.setValue(column.getValue(row));
		return row;
	}

	@Test
	void aValueTypedIntoAListThatTakesOwnValuesIsKept() {
		TreeObject row = open("SALES");
		((CCombo) editor.getControl()).setText("Export");

		column.setValue(row, editor.getValue());

		assertEquals("Export", row.getFieldValue("AREA"));
	}

	@Test
	void anOwnValueOfAListLeftUnchangedIsKept() {
		TreeObject row = open("Export");

		column.setValue(row, editor.getValue());

		assertEquals("Export", row.getFieldValue("AREA"));
	}
}
