package com.md.mdcms.dialogs;

import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * Double-click listener; it reads the first selected element and does nothing further with it.
 */
class IgnoreListDialogClosure2 implements IDoubleClickListener {
	final IgnoreListDialog dialog;

	IgnoreListDialogClosure2(IgnoreListDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void doubleClick(DoubleClickEvent event) {
		// Reaches the viewer through the static accessor, so it uses the most recently created
		// dialog's viewer.
		ISelection selection = IgnoreListDialog.access$0().getSelection();
		((IStructuredSelection) selection).getFirstElement();
	}
}
