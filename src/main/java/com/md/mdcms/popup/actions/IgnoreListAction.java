/*
 * Opens the ignore list dialog from a popup menu, creating a new dialog on each run; nothing from
 * the selection is passed to it.
 */
package com.md.mdcms.popup.actions;

import com.md.mdcms.dialogs.IgnoreListDialog;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Popup action that opens the ignore list dialog.
 */
public class IgnoreListAction implements IObjectActionDelegate {

	private IStructuredSelection selection;

	public IgnoreListAction() {
		super();
	}

	/**
	 * @see IObjectActionDelegate#setActivePart(IAction, IWorkbenchPart)
	 */
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {

	}

	/**
	 * @see IActionDelegate#run(IAction)
	 */
	public void run(IAction action) {

		// syncExec on the current display creates and opens the dialog before run returns.
		Display.getCurrent().syncExec(new Runnable() {

			public void run() {

				IgnoreListDialog dialog = new IgnoreListDialog();
				// The return value of open is discarded, so OK and cancel end the action the same
				// way.
				dialog.open();

			}

		});

	}

	/**
	 * @see IActionDelegate#selectionChanged(IAction, ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {

		// The cast expects the workbench to supply a structured selection.
		this.selection = (IStructuredSelection) selection;

	}

}
