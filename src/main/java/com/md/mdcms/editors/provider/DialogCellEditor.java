package com.md.mdcms.editors.provider;

import org.eclipse.swt.widgets.Table;

/**
 * Cell editor of a table cell that shows the value and a button; the button opens the dialog of
 * the subclass ({@code openDialogBox}), whose result becomes the cell value.
 */
public abstract class DialogCellEditor extends org.eclipse.jface.viewers.DialogCellEditor {

	protected DialogCellEditor(Table table) {
		// Binds the editor to the table whose cells it edits.
		super(table);
	}
}
