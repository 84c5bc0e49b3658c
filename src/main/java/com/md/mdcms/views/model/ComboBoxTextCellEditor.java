package com.md.mdcms.views.model;

import java.util.Arrays;

import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.widgets.Table;

/**
 * Combo cell editor for drop-down lists that also take typed input. The value is the index of
 * the item whose text the combo shows, whether picked from the list or typed; typed text that
 * matches no item gives -1.
 */
public class ComboBoxTextCellEditor extends ComboBoxCellEditor {

	public ComboBoxTextCellEditor(Table table, String[] items) {
		super(table, items);
	}

	@Override
	protected Object doGetValue() {
		// An exact, case-sensitive match, and the first equal item wins. For example, items A and
		// B with text "b" give -1.
		return Arrays.asList(getItems()).indexOf(((CCombo) getControl()).getText());
	}
}
