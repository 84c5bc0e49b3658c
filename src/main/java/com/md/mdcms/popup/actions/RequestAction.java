/*
 * Passes the selected objects to ObjectRequestControllerRel2 as a "WORKSPACE" request, with true
 * as the last argument, synchronously on the current display. Unlike the import and commit
 * actions, no exception handling surrounds the call.
 */
package com.md.mdcms.popup.actions;

import com.md.mdcms.MdConstants;
import com.md.mdcms.controller.ObjectRequestControllerRel2;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Popup action that requests the selected objects.
 */
public class RequestAction implements IObjectActionDelegate, MdConstants {

	/**
	 * Written by selectionChanged; run passes its list straight to the controller.
	 */
	private IStructuredSelection selection;

	public RequestAction() {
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

		// syncExec runs the request before run returns.
		Display.getCurrent().syncExec(new Runnable() {

			// No try block here, so any unchecked exception from the controller leaves the
			// runnable unhandled by this class.
			public void run() {

				// Process object(s) for request.
				new ObjectRequestControllerRel2().controlObjectRequests(
						"WORKSPACE", selection.toList(), null, true); //$NON-NLS-1$
			}
		});

	}

	/**
	 * @see IActionDelegate#selectionChanged(IAction, ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {

		// The cast expects a structured selection from the workbench.
		this.selection = (IStructuredSelection) selection;

	}
}
