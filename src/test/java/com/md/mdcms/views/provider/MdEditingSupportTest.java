package com.md.mdcms.views.provider;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.md.mdcms.dialogs.IGridDialog;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.TreeObject;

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
 * The MDOBJN column pauses the dialog's thread while its cell is edited: a cancelled edit and a
 * read-only cell leave the thread running.
 */
class MdEditingSupportTest {

	private boolean paused;
	private Shell shell;
	private MdEditingSupport column;

	@BeforeEach
	void objectNameColumn() {
		shell = new Shell(Display.getDefault());
		TableViewer viewer = new TableViewer(shell);
		IGridDialog dialog = (IGridDialog) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IGridDialog.class }, (proxy, method, args) -> {
					if (method.getName().equals("interruptThread")) {
						paused = true;
					} else if (method.getName().equals("freeThread")) {
						paused = false;
					} else if (method.getName().equals("getTableViewer")) {
						return viewer;
					}
					return null;
				});
		column = new MdEditingSupport(true, viewer, 0, "MDOBJN", dialog);
	}

	@AfterEach
	void dispose() {
		shell.dispose();
	}

	private static TreeObject row(String editable) {
		TreeObject row = new TreeObject();
		row.putField(new Field("MDOBJN", "Object", "ORD100", editable, "true", "N", 10));
		return row;
	}

	@Test
	void aCancelledEditFreesTheDialogsThread() {
		TreeObject row = row("true");
		assertTrue(column.canEdit(row));
		CellEditor editor = column.getCellEditor(row);
		editor.setValue(column.getValue(row));
		assertTrue(paused);

		Event escape = new Event();
		escape.character = SWT.ESC;
		editor.getControl().notifyListeners(SWT.KeyDown, escape);

		assertFalse(paused);
	}

	@Test
	void aReadOnlyCellLeavesTheDialogsThreadRunning() {
		assertFalse(column.canEdit(row("false")));
		assertFalse(paused);
	}
}
