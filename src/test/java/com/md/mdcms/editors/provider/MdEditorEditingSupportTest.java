/*
 * Exercises MdEditorEditingSupport on column 2 of an editor's property table, where the edited
 * element is a Field rather than a row. The setup uses an anonymous MdEditorOld whose
 * doSpecialRepositoryHandling and setDirtyIfSo do nothing, and gives it AreaList's session id.
 * Each test writes the combo's value back into the Field and reads the result with getValue.
 */
package com.md.mdcms.editors.provider;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.md.mdcms.editors.MdEditorOld;
import com.md.mdcms.model.Field;
import com.md.mdcms.views.provider.AreaList;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * A list cell of an editor's property table keeps a value typed into a list that takes values of
 * its own, and one such value that the list holds when it is left unchanged.
 */
class MdEditorEditingSupportTest {

	private Shell shell;
	private MdEditorEditingSupport column;

	@BeforeEach
	void valueColumn() {
		AreaList.register();
		shell = new Shell(Display.getDefault());
		MdEditorOld editor = new MdEditorOld() {
			@Override
			public void doSpecialRepositoryHandling(String fieldName, String fieldValue) {
			}

			@Override
			public void setDirtyIfSo() {
			}
		};
		// Here the editor carries the session id, not the edited Field.
		editor.setSessionId(AreaList.SESSION);
		column = new MdEditorEditingSupport(editor, new TableViewer(shell), 2);
	}

	@AfterEach
	void dispose() {
		shell.dispose();
		AreaList.remove();
	}

	/**
	 * Repeats what a viewer does when it opens the cell: the editor from getCellEditor, then
	 * loaded with the column's value for the Field.
	 */
	private CellEditor open(Field area) {
		CellEditor editor = column.getCellEditor(area);
		editor.setValue(column.getValue(area));
		return editor;
	}

	@Test
	void aValueTypedIntoAListThatTakesOwnValuesIsKept() {
		Field area = AreaList.field("SALES");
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
