/*
 * Tests MdRequestSourceDialogEditingSupport in two setups. The first is an MDSTYP list held in a
 * Repository that the setup puts into ConnectionController's session map under SESSION; a stored
 * code outside that list must survive a round trip with no typing. The second is the AREA list of
 * AreaList, used by typeInto to type over the combo text. The read-only MDOBJA test uses the
 * hand-written Dialog class instead of a proxy, so its paused flag can be read directly.
 */
package com.md.mdcms.dialogs.provider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.md.mdcms.controller.ConnectionController;
import com.md.mdcms.dialogs.IGridDialog;
import com.md.mdcms.iseries.IseriesSession;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Repository;
import com.md.mdcms.model.TreeObject;
import com.md.mdcms.views.provider.AreaList;
import com.md.mdcms.views.model.SelectItem;
import com.md.mdcms.views.model.SelectItemData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The drop-down column of the request source dialog (RequestSourceDialog): a stored code that is
 * not in the list, confirmed unchanged, stays as it was, and a value typed into a list that takes
 * values of its own, over a code of the list or over a value of its own, is kept. A read-only
 * MDOBJA cell leaves the dialog's thread running.
 */
class MdRequestSourceDialogEditingSupportTest {

	/**
	 * The key under which the setup puts the repository into ConnectionController's map and under
	 * which teardown removes it. The first test's row carries the same id.
	 */
	private static final Integer SESSION = 61;

	@BeforeEach
	void sessionWithMemberTypeList() {
		SelectItemData sid = new SelectItemData();
		sid.setSelectItems(new LinkedHashMap<String, SelectItem>());
		// Two display values and two codes, in matching order. SQLRPGLE, which the first test
		// stores, is in neither.
		sid.setDdlValues(new String[] { "RPG source", "CL source" });
		sid.setDdlCodes(new ArrayList<String>(Arrays.asList("RPGLE", "CLLE")));
		IseriesSession session = new IseriesSession();
		session.setDdl("MDSTYP", sid);
		Repository repository = new Repository(new ArrayList<Field>());
		repository.setiSeriesSession(session);
		// The map is reached through a static accessor, so the entry would outlive the test unless
		// removeSession deletes it.
		ConnectionController.getRepositoriesWithSession().put(SESSION, repository);
	}

	@AfterEach
	void removeSession() {
		ConnectionController.getRepositoriesWithSession().remove(SESSION);
	}

	@Test
	void codeNotInTheListIsKeptWhenConfirmedUnchanged() {
		TreeObject row = new TreeObject();
		row.setSessionId(SESSION);
		row.putField(new Field("MDSTYP", "SQLRPGLE", "L"));
		Shell shell = new Shell(Display.getDefault());
		try {
			TableViewer viewer = new TableViewer(shell);
			MdRequestSourceDialogEditingSupport column = new MdRequestSourceDialogEditingSupport(viewer, 0,
					new Dialog(row, viewer));

			// A round trip with no typing: the stored code goes into the combo and comes back out.
			// The assertion proves that the code outside the list is neither swapped for a list
			// entry nor emptied.
			CellEditor editor = column.getCellEditor(row);
			editor.setValue(column.getValue(row));
			column.setValue(row, editor.getValue());

			assertEquals("SQLRPGLE", row.getFieldValue("MDSTYP"));
		} finally {
			shell.dispose();
		}
	}

	/**
	 * Opens an AREA row holding stored, types typed over the combo text, confirms, and returns the
	 * row's AREA value. For example, stored SALES and typed Export give Export. Registering and
	 * removing the list inside the helper keeps each call self-contained, since this class sets up
	 * no AreaList.
	 */
	private static String typeInto(String stored, String typed) {
		AreaList.register();
		TreeObject row = AreaList.row(stored);
		Shell shell = new Shell(Display.getDefault());
		try {
			TableViewer viewer = new TableViewer(shell);
			MdRequestSourceDialogEditingSupport column = new MdRequestSourceDialogEditingSupport(viewer, 0,
					new Dialog(row, viewer));
			CellEditor editor = column.getCellEditor(row);
			editor.setValue(column.getValue(row));
			((CCombo) editor.getControl()).setText(typed);

			column.setValue(row, editor.getValue());
			return row.getFieldValue("AREA");
		} finally {
			shell.dispose();
			AreaList.remove();
		}
	}

	@Test
	void aValueTypedIntoAListThatTakesOwnValuesIsKept() {
		assertEquals("Export", typeInto("SALES", "Export"));
	}

	@Test
	void aValueTypedOverAnOwnValueOfAListIsKept() {
		assertEquals("Import", typeInto("Export", "Import"));
	}

	@Test
	void aReadOnlyAttributeCellLeavesTheDialogsThreadRunning() {
		TreeObject row = new TreeObject();
		row.putField(new Field("MDOBJA", "Attribute", "RPGLE", "false", "true", "A", 10));
		Shell shell = new Shell(Display.getDefault());
		try {
			TableViewer viewer = new TableViewer(shell);
			// The hand-written Dialog is used so that its paused field can be read right after
			// canEdit.
			Dialog dialog = new Dialog(row, viewer);
			MdRequestSourceDialogEditingSupport column = new MdRequestSourceDialogEditingSupport(true, viewer, "MDOBJA",
					0, dialog);

			assertFalse(column.canEdit(row));
			assertFalse(dialog.paused);
		} finally {
			shell.dispose();
		}
	}

	/**
	 * A minimal IGridDialog. getModel and getTableViewer return the constructor's arguments,
	 * interruptThread and freeThread set and clear paused, and the other methods do nothing.
	 */
	private static final class Dialog implements IGridDialog {
		private final IModel model;
		private final TableViewer viewer;
		/**
		 * Read by the enclosing test class, which may access a private member of its nested class.
		 */
		private boolean paused;

		Dialog(IModel model, TableViewer viewer) {
			this.model = model;
			this.viewer = viewer;
		}

		public void setSelectedColumnName(String encoded32) {
		}

		public void setSelectedColumnIndex(int index) {
		}

		public void interruptThread() {
			paused = true;
		}

		public IModel getModel() {
			return model;
		}

		public void propagateToModel(String fieldId, String fieldValue) {
		}

		public void deselectSelectFields(IModel modelObject, String key) {
		}

		public ColumnViewer getTableViewer() {
			return viewer;
		}

		public void checkSelections() {
		}

		public void freeThread() {
			paused = false;
		}

		public void createTableColumns() {
		}
	}
}
