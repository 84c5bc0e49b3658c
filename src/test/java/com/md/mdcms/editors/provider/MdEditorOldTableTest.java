package com.md.mdcms.editors.provider;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.md.mdcms.editors.MdEditorOld;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.TreeObject;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;
import org.junit.jupiter.api.Test;

/**
 * The property table of the old editors as MdEditorOld.createStandardEditorTableViewer builds it
 * (PropertiesEditorOld, MdObjectEditorOld): a row per visible field with its label and value; a
 * password is shown and edited masked.
 */
class MdEditorOldTableTest {

	@Test
	void propertyTableShowsVisibleFieldsAndEditsAPasswordMasked() {
		TreeObject model = new TreeObject();
		model.putField(new Field("MDDESC", "Description", "Payroll", "true", "true", "A", 30));
		// This field's flags are "false", so it gets no row; hence two rows, with the password
		// second.
		model.putField(new Field("MDINTN", "Internal", "42", "false", "false", "A", 10));
		Field password = new Field("MDPWD", "Password", "geheim", "true", "true", "A", 10);
		model.putField(password);
		Shell shell = new Shell(Display.getDefault());
		try {
			// The fields are set in the initializer so they already hold when build() creates the
			// table.
			var editor = new MdEditorOld() {
				{
					g_viewObject = model;
					g_saveOk = true; // as init() leaves it
				}

				int changes;

				@Override
				public void setDirtyIfSo() {
					changes++; // the editor is told of each change (its error line is left out here)
				}

				MdEditorEditingSupport build() {
					createStandardEditorTableViewer(shell, false);
					return g_editorSupport2;
				}
			};
			MdEditorEditingSupport valueColumn = editor.build();
			TableItem[] rows = editor.getTableViewer().getTable().getItems();
			Object shown = rows[1].getData();

			assertEquals(2, rows.length);
			assertEquals("Description|Payroll", rows[0].getText(0) + "|" + rows[0].getText(2));
			assertEquals("Password|********", rows[1].getText(0) + "|" + rows[1].getText(2));
			assertEquals("********", valueColumn.getValue(shown));
			// Writing the mask itself back must leave the stored value, so an unedited masked cell
			// never overwrites the password.
			valueColumn.setValue(shown, "********");
			assertEquals("geheim", ((Field) shown).getValue());
			valueColumn.setValue(shown, "neu");
			assertEquals("neu", ((Field) shown).getValue());
			// Both setValue calls count as changes, even the one that kept the value.
			assertEquals(2, editor.changes);
		} finally {
			shell.dispose();
		}
	}
}
