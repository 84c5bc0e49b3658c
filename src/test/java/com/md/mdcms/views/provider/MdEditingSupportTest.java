/*
 * Tests MdEditingSupport with a dialog proxy that records thread pauses. interruptThread sets
 * paused, freeThread clears it, and getModel and getTableViewer return the shared row and viewer.
 * The MDOBJN tests check three things: opening an editable cell pauses the thread, Escape frees it
 * again, and a read-only cell never pauses it. The AREA tests use a list with own values under
 * session 63 and check that a typed value and an unchanged own value both survive the write back.
 */
package com.md.mdcms.views.provider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.md.mdcms.controller.ConnectionController;
import com.md.mdcms.dialogs.IGridDialog;
import com.md.mdcms.iseries.IseriesSession;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.Repository;
import com.md.mdcms.model.TreeObject;
import com.md.mdcms.views.model.SelectItem;
import com.md.mdcms.views.model.SelectItemData;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The MDOBJN column pauses the dialog's thread while its cell is edited: a cancelled edit and a
 * read-only cell leave the thread running. A value typed into a list that takes values of its own
 * is kept, and so is one it holds when left unchanged.
 */
class MdEditingSupportTest {

	private static final Integer SESSION = 63;

	private boolean paused;
	private Shell shell;
	private TableViewer viewer;
	private IGridDialog dialog;
	/**
	 * JUnit creates a new instance for each test, so every test starts with an empty row; the
	 * setup ties it to SESSION.
	 */
	private final TreeObject row = new TreeObject();

	@BeforeEach
	void dialogOfASession() {
		SelectItemData area = new SelectItemData();
		area.setSelectItems(new LinkedHashMap<String, SelectItem>());
		area.setDdlValues(new String[] { "Sales" });
		area.setDdlCodes(new ArrayList<String>(Arrays.asList("SALES")));
		area.setWithCustomValue(true);
		IseriesSession session = new IseriesSession();
		session.setDdl("AREA", area);
		Repository repository = new Repository(new ArrayList<Field>());
		repository.setiSeriesSession(session);
		ConnectionController.getRepositoriesWithSession().put(SESSION, repository);
		row.setSessionId(SESSION);

		shell = new Shell(Display.getDefault());
		viewer = new TableViewer(shell);
		// Methods the proxy doesn't name return null.
		dialog = (IGridDialog) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IGridDialog.class }, (proxy, method, args) -> {
					if (method.getName().equals("interruptThread")) {
						paused = true;
					} else if (method.getName().equals("freeThread")) {
						paused = false;
					} else if (method.getName().equals("getModel")) {
						return row;
					} else if (method.getName().equals("getTableViewer")) {
						return viewer;
					}
					return null;
				});
	}

	@AfterEach
	void dispose() {
		shell.dispose();
		ConnectionController.getRepositoriesWithSession().remove(SESSION);
	}

	@Test
	void aCancelledEditFreesTheDialogsThread() {
		row.putField(new Field("MDOBJN", "Object", "ORD100", "true", "true", "N", 10));
		// This constructor takes the extra boolean and the column name MDOBJN; the AREA tests use
		// the shorter constructor.
		MdEditingSupport column = new MdEditingSupport(true, viewer, 0, "MDOBJN", dialog);
		assertTrue(column.canEdit(row));
		CellEditor editor = column.getCellEditor(row);
		// Loading the value into the opened editor is the point at which paused is expected to be
		// true.
		editor.setValue(column.getValue(row));
		assertTrue(paused);

		// A KeyDown carrying the ESC character, sent to the editor's control, cancels the edit;
		// the test expects this to reach freeThread.
		Event escape = new Event();
		escape.character = SWT.ESC;
		editor.getControl().notifyListeners(SWT.KeyDown, escape);

		assertFalse(paused);
	}

	@Test
	void aReadOnlyCellLeavesTheDialogsThreadRunning() {
		// This row differs from the editable one only in the fourth argument, false, so canEdit is
		// expected to return false without interruptThread being called.
		row.putField(new Field("MDOBJN", "Object", "ORD100", "false", "true", "N", 10));
		MdEditingSupport column = new MdEditingSupport(true, viewer, 0, "MDOBJN", dialog);

		assertFalse(column.canEdit(row));
		assertFalse(paused);
	}

	@Test
	void aValueTypedIntoAListThatTakesOwnValuesIsKept() {
		row.putField(new Field("AREA", "Area", "SALES", "true", "true", "L", 10));
		MdEditingSupport column = new MdEditingSupport(viewer, 0, dialog);
		CellEditor editor = column.getCellEditor(row);
		editor.setValue(column.getValue(row));
		((CCombo) editor.getControl()).setText("Export");

		// Export is not a code of AREA, and the list takes own values, so it must be stored as
		// typed.
		column.setValue(row, editor.getValue());

		assertEquals("Export", row.getFieldValue("AREA"));
	}

	@Test
	void anOwnValueOfAListLeftUnchangedIsKept() {
		row.putField(new Field("AREA", "Area", "Export", "true", "true", "L", 10));
		MdEditingSupport column = new MdEditingSupport(viewer, 0, dialog);
		CellEditor editor = column.getCellEditor(row);
		// Export is loaded as the list's own value and must come back unchanged.
		editor.setValue(column.getValue(row));

		column.setValue(row, editor.getValue());

		assertEquals("Export", row.getFieldValue("AREA"));
	}
}
