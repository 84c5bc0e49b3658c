/*
 * Drives MdCustomFieldsEditingSupportDVSave against a session registered under key 62 with two
 * lists: PRIO without own values and AREA with them. Each test opens a cell the way a viewer
 * would, by asking for the editor and loading the column's value into it. It then writes the
 * editor's value back through setValue and checks the field on the row. The view is a proxy that
 * answers only getViewObject and getSessionId, so the column reaches the lists through that
 * session id.
 */
package com.md.mdcms.views.provider;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.md.mdcms.controller.ConnectionController;
import com.md.mdcms.iseries.IseriesSession;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.Repository;
import com.md.mdcms.model.TreeObject;
import com.md.mdcms.views.IMdView;
import com.md.mdcms.views.model.SelectItem;
import com.md.mdcms.views.model.SelectItemData;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The value column of a custom-fields grid keeps what was typed: into a text field edited after a
 * list field, and into a list that takes values of its own; a password and a value of its own that a
 * list holds, left unchanged, are kept.
 */
class MdCustomFieldsEditingSupportDVSaveTest {

	private static final Integer SESSION = 62;

	private Shell shell;
	private MdCustomFieldsEditingSupportDVSave column;

	/**
	 * Builds a two-entry list with Low/L first and the given value and code second, so index 1
	 * picks the second code.
	 */
	private static SelectItemData list(String value, String code, boolean withCustomValue) {
		SelectItemData sid = new SelectItemData();
		sid.setSelectItems(new LinkedHashMap<String, SelectItem>());
		sid.setDdlValues(new String[] { "Low", value });
		sid.setDdlCodes(new ArrayList<String>(Arrays.asList("L", code)));
		sid.setWithCustomValue(withCustomValue);
		return sid;
	}

	private static TreeObject row(Field field) {
		TreeObject row = new TreeObject();
		row.setSessionId(SESSION);
		row.putField(field);
		return row;
	}

	@BeforeEach
	void valueColumnOfASession() {
		IseriesSession session = new IseriesSession();
		session.setDdl("PRIO", list("High", "H", false));
		session.setDdl("AREA", list("Sales", "SALES", true));
		Repository repository = new Repository(new ArrayList<Field>());
		repository.setiSeriesSession(session);
		ConnectionController.getRepositoriesWithSession().put(SESSION, repository);

		// The view object the proxy hands out on every call; its MDFLDT field holds A.
		TreeObject viewObject = row(new Field("MDFLDT", "A"));
		shell = new Shell(Display.getDefault());
		TableViewer viewer = new TableViewer(shell);
		// Methods other than the two named return null; a method with a primitive return type
		// would throw NullPointerException from the proxy.
		IMdView view = (IMdView) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IMdView.class }, (proxy, method, args) -> {
					if (method.getName().equals("getViewObject")) {
						return viewObject;
					} else if (method.getName().equals("getSessionId")) {
						return SESSION;
					}
					return null;
				});
		column = new MdCustomFieldsEditingSupportDVSave(viewer, 0, view);
	}

	@AfterEach
	void removeSession() {
		shell.dispose();
		// The session map is static, so the entry is removed after each test.
		ConnectionController.getRepositoriesWithSession().remove(SESSION);
	}

	/**
	 * Mirrors how a viewer opens a cell: the editor gets the column's current value before
	 * anything is read back from it.
	 */
	private CellEditor open(TreeObject row) {
		CellEditor editor = column.getCellEditor(row);
		editor.setValue(column.getValue(row));
		return editor;
	}

	@Test
	void aTextFieldEditedAfterAListFieldKeepsTheTypedValue() {
		TreeObject priority = row(new Field("PRIO", "Priority", "L", "true", "true", "L", 1));
		TreeObject note = row(new Field("NOTE", "Note", "old", "true", "true", "A", 20));

		// The list cell is opened first on purpose. Index 1 maps to code H because PRIO's codes
		// are L and H, and the text cell opened next must still keep the string given to it.
		open(priority);
		column.setValue(priority, 1);
		open(note);
		column.setValue(note, "new");

		assertEquals("H", priority.getFieldValue("PRIO"));
		assertEquals("new", note.getFieldValue("NOTE"));
	}

	@Test
	void aValueTypedIntoAListThatTakesOwnValuesIsKept() {
		TreeObject area = row(new Field("AREA", "Area", "SALES", "true", "true", "L", 10));
		CellEditor editor = open(area);
		((CCombo) editor.getControl()).setText("Export");

		column.setValue(area, editor.getValue());

		assertEquals("Export", area.getFieldValue("AREA"));
	}

	@Test
	void aPasswordLeftUnchangedIsKept() {
		TreeObject password = row(new Field("PWD", "Password", "secret", "true", "true", "A", 10));
		// Only the editor's unchanged value goes back in, so the stored value must survive the
		// round trip.
		CellEditor editor = open(password);

		column.setValue(password, editor.getValue());

		assertEquals("secret", password.getFieldValue("PWD"));
	}

	@Test
	void anOwnValueOfAListLeftUnchangedIsKept() {
		// Export is not among AREA's codes, so the value loaded into the editor is one that the
		// list holds of its own.
		TreeObject area = row(new Field("AREA", "Area", "Export", "true", "true", "L", 10));
		CellEditor editor = open(area);

		column.setValue(area, editor.getValue());

		assertEquals("Export", area.getFieldValue("AREA"));
	}
}
