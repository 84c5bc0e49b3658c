/*
 * Runs MdGridDialogEditingSupport against a proxy IGridDialog whose interruptThread and freeThread
 * calls set and clear the paused flag, so a test can assert that the dialog's thread is free after
 * an edit ends. The tests use SELECT, MDTEXT and AREA as columns 0, 1 and 2, and only MDTEXT also
 * passes the field name to the constructor. They cover cancelling a text edit with Escape, setting
 * the select box to true, and confirming an AREA value unchanged.
 */
package com.md.mdcms.dialogs.provider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.md.mdcms.dialogs.IGridDialog;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.TreeObject;
import com.md.mdcms.views.provider.AreaList;

import java.lang.reflect.Proxy;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * A grid dialog's thread, paused while one of its cells is edited, runs again when the edit is
 * cancelled and when a select box is ticked. A list cell keeps a value of its own that the list
 * holds when it is left unchanged.
 */
class MdGridDialogEditingSupportTest {

	/**
	 * True between a call to interruptThread and the matching freeThread. A final false means no
	 * pause was left open.
	 */
	private boolean paused;
	private Shell shell;
	private TableViewer viewer;
	private IGridDialog dialog;
	/**
	 * Shared by the proxy's getModel and the assertions, so a value written through a column is
	 * seen by the test. JUnit creates a new instance for each test, so each test gets a fresh row.
	 */
	private final TreeObject row = new TreeObject();

	@BeforeEach
	void dialogWithARow() {
		// SELECT starts as "false", so the ticked-box test can see setValue change it to true.
		row.putField(new Field("SELECT", "Select", "false", "true", "true", "B", 1));
		row.putField(new Field("MDTEXT", "Text", "Order entry", "true", "true", "A", 30));
		row.putField(AreaList.field("Export"));
		row.setSessionId(AreaList.SESSION);
		AreaList.register();
		shell = new Shell(Display.getDefault());
		viewer = new TableViewer(shell);
		dialog = (IGridDialog) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IGridDialog.class }, (proxy, method, args) -> {
					// Matched by method name only, so a rename in IGridDialog would make the flag
					// silently stop changing.
					if (method.getName().equals("interruptThread")) {
						paused = true;
					} else if (method.getName().equals("freeThread")) {
						paused = false;
					} else if (method.getName().equals("getTableViewer")) {
						return viewer;
					} else if (method.getName().equals("getModel")) {
						return row;
					}
					return null;
				});
	}

	@AfterEach
	void dispose() {
		shell.dispose();
		AreaList.remove();
	}

	@Test
	void aCancelledEditFreesTheDialogsThread() {
		MdGridDialogEditingSupport column = new MdGridDialogEditingSupport(viewer, 1, "MDTEXT", dialog);
		assertTrue(column.canEdit(row));
		CellEditor editor = column.getCellEditor(row);
		editor.setValue(column.getValue(row));

		// Sends a KeyDown carrying the Escape character straight to the editor's control, as a
		// user pressing Escape does. The assertion holds only if the cancel path calls freeThread.
		Event escape = new Event();
		escape.character = SWT.ESC;
		editor.getControl().notifyListeners(SWT.KeyDown, escape);

		assertFalse(paused);
	}

	@Test
	void aTickedSelectBoxFreesTheDialogsThread() {
		MdGridDialogEditingSupport column = new MdGridDialogEditingSupport(viewer, 0, dialog);
		assertTrue(column.canEdit(row));
		// The cell editor is fetched before setValue, as a viewer does when a cell is activated;
		// the editor it returns is not needed here.
		column.getCellEditor(row);
		column.setValue(row, Boolean.TRUE);

		assertTrue(Boolean.parseBoolean(row.getFieldValue("SELECT")));
		assertFalse(paused);
	}

	@Test
	void anOwnValueOfAListLeftUnchangedIsKept() {
		MdGridDialogEditingSupport column = new MdGridDialogEditingSupport(viewer, 2, dialog);
		CellEditor editor = column.getCellEditor(row);
		editor.setValue(column.getValue(row));

		column.setValue(row, editor.getValue());

		assertEquals("Export", row.getFieldValue("AREA"));
	}
}
