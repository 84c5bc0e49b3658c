package com.md.mdcms.dialogs;

import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * Double-click listener for IgnoreListDialog_JFACE; it reads the first selected element and does
 * nothing further with it.
 */
class IgnoreListDialogJFACEClosure2 implements IDoubleClickListener {
	final IgnoreListDialog_JFACE dialog;

	IgnoreListDialogJFACEClosure2(IgnoreListDialog_JFACE dialog) {
		this.dialog = dialog;
	}

	@Override
	public void doubleClick(DoubleClickEvent event) {
		// Reaches the static viewer, so the last opened dialog of this type is used.
		ISelection selection = IgnoreListDialog_JFACE.access$0().getSelection();
		((IStructuredSelection) selection).getFirstElement();
	}
}
