package com.md.mdcms.views.model;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.junit.jupiter.api.Test;

class ComboBoxTextCellEditorTest {

	@Test
	void typedTextGivesTheIndexOfTheMatchingItemAndMinusOneOtherwise() {
		Shell shell = new Shell(Display.getDefault());
		try {
			ComboBoxTextCellEditor editor = new ComboBoxTextCellEditor(new Table(shell, 0), new String[] { "Open", "Closed" });
			CCombo combo = (CCombo) editor.getControl();
			editor.setValue(0);
			combo.setText("Closed");
			assertEquals(1, editor.getValue());
			combo.setText("Archived");
			assertEquals(-1, editor.getValue());
		} finally {
			shell.dispose();
		}
	}
}
