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
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The value column of a custom-fields grid: a text field edited after a list field keeps what was
 * typed.
 */
class MdCustomFieldsEditingSupportDVSaveTest {

	private static final Integer SESSION = 62;

	@BeforeEach
	void sessionWithPriorityList() {
		SelectItemData sid = new SelectItemData();
		sid.setSelectItems(new LinkedHashMap<String, SelectItem>());
		sid.setDdlValues(new String[] { "Low", "High" });
		sid.setDdlCodes(new ArrayList<String>(Arrays.asList("L", "H")));
		IseriesSession session = new IseriesSession();
		session.setDdl("PRIO", sid);
		Repository repository = new Repository(new ArrayList<Field>());
		repository.setiSeriesSession(session);
		ConnectionController.getRepositoriesWithSession().put(SESSION, repository);
	}

	@AfterEach
	void removeSession() {
		ConnectionController.getRepositoriesWithSession().remove(SESSION);
	}

	private static TreeObject row(Field field) {
		TreeObject row = new TreeObject();
		row.setSessionId(SESSION);
		row.putField(field);
		return row;
	}

	private static void edit(MdCustomFieldsEditingSupportDVSave column, TreeObject row, Object typed) {
		CellEditor editor = column.getCellEditor(row);
		editor.setValue(column.getValue(row));
		column.setValue(row, typed);
	}

	@Test
	void aTextFieldEditedAfterAListFieldKeepsTheTypedValue() {
		TreeObject priority = row(new Field("PRIO", "Priority", "L", "true", "true", "L", 1));
		TreeObject note = row(new Field("NOTE", "Note", "old", "true", "true", "A", 20));
		TreeObject viewObject = row(new Field("MDFLDT", "A"));
		Shell shell = new Shell(Display.getDefault());
		try {
			TableViewer viewer = new TableViewer(shell);
			IMdView view = (IMdView) Proxy.newProxyInstance(getClass().getClassLoader(),
					new Class<?>[] { IMdView.class }, (proxy, method, args) -> {
						if (method.getName().equals("getViewObject")) {
							return viewObject;
						} else if (method.getName().equals("getSessionId")) {
							return SESSION;
						}
						return null;
					});
			MdCustomFieldsEditingSupportDVSave column = new MdCustomFieldsEditingSupportDVSave(viewer, 0, view);

			edit(column, priority, 1);
			edit(column, note, "new");

			assertEquals("H", priority.getFieldValue("PRIO"));
			assertEquals("new", note.getFieldValue("NOTE"));
		} finally {
			shell.dispose();
		}
	}
}
