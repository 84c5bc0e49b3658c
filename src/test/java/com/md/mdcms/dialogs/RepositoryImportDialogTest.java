package com.md.mdcms.dialogs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.md.mdcms.model.Field;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Repository;
import com.md.mdcms.model.TreeObject;

import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.junit.jupiter.api.Test;

/**
 * The list MdOpenRepository.importRepositoryProcess hands over: current repositories (selected,
 * fixed), a separator, imported ones (selectable); the page keeps what is left selected.
 */
class RepositoryImportDialogTest {

	@Test
	void onlyImportedRepositoriesCanBeUnselected() {
		Repository current = repository("PROD", "true", "false");
		Repository imported = repository("TEST", "true", "true");
		// the page's list (a ModelObject there) with the separator row between current and imported
		IModel list = new TreeObject();
		list.getList().addAll(Arrays.asList(current, new TreeObject(), imported));

		RepositoryImportDialog dialog = new RepositoryImportDialog(list);
		dialog.setBlockOnOpen(false);
		dialog.open();
		try {
			Table table = Widgets.find(dialog.getShell(), Table.class);
			uncheck(table.getItem(0));
			uncheck(table.getItem(2));

			assertTrue(current.isFieldValue("SELECT"));
			assertTrue(table.getItem(0).getChecked());
			assertFalse(imported.isFieldValue("SELECT"));
			assertEquals("TEST", table.getItem(2).getText(0));
		} finally {
			dialog.close();
		}
	}

	private static Repository repository(String nickname, String selected, String selectable) {
		Repository repository = new Repository(Arrays.asList(new Field("nickname", nickname), new Field("host", "as400.example")));
		repository.putField(new Field("SELECT", "select", selected, selectable, "true", "B", 1));
		repository.putField(new Field("ORIGINAL", "", String.valueOf(!Boolean.parseBoolean(selectable)), "false", "false", "B", 1));
		return repository;
	}

	private static void uncheck(TableItem item) {
		item.setChecked(false);
		Event event = new Event();
		event.item = item;
		event.detail = SWT.CHECK;
		item.getParent().notifyListeners(SWT.Selection, event);
	}
}
