package com.md.mdcms.dialogs;

import java.util.Iterator;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;

/**
 * Keeps the dialog's lastSelections in step with the viewer's current selection.
 */
class IgnoreListDialogClosure implements ISelectionChangedListener {
	final IgnoreListDialog dialog;

	IgnoreListDialogClosure(IgnoreListDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void selectionChanged(SelectionChangedEvent event) {
		if (event.getSelection() instanceof IStructuredSelection) {
			IStructuredSelection selection = (IStructuredSelection) event.getSelection();
			// Stores a list view of the selection; it is null for a non-structured selection.
			dialog.lastSelections = selection.toList();
			Iterator<Object> iterator = dialog.lastSelections.iterator();
			while (iterator.hasNext()) {
				iterator.next();
			}
		} else {
			dialog.lastSelections = null;
		}
	}
}
