/*
 * Commits the objects selected in a viewer through ObjectCommitController when the popup action
 * runs. The workbench hands the selection to selectionChanged, which keeps it in a field, and run
 * later reads that field. If the commit is interrupted, a message is raised under the session id
 * of the first selected element, along with the exception.
 */
package com.md.mdcms.popup.actions;

import com.md.mdcms.MdConstants;
import com.md.mdcms.controller.ObjectCommitController;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.MdMessage;

import java.util.List;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Popup action that commits the selected objects.
 */
public class CommitAction implements IObjectActionDelegate, MdConstants {

	/**
	 * Written by selectionChanged and read by run, so a selection has to have arrived before the
	 * action runs.
	 */
	private IStructuredSelection selection;

	public CommitAction() {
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

		// syncExec on the current thread's display runs the runnable before run returns, so the
		// commit completes within this call.
		Display.getCurrent().syncExec(new Runnable() {

			public void run() {
				try {

					// The whole selection list goes to the controller with true as the third
					// argument; CommitAction2 differs only by passing false here.
					new ObjectCommitController(selection.toList(), null, true,
							"").commit();

				} catch (InterruptedException e) {

					List<Object> selectedObjects = selection.toList();
					// The first selected element is cast to IModel only to obtain the session id
					// used for the message.
					IModel modelObject = (IModel) selectedObjects.get(0);

					new MdMessage(
							modelObject.getSessionId(),
							Integer.valueOf(30),
							"commiting objects",//$NON-NLS-1$
							e, true);
				}
			}
		});

	}

	/**
	 * @see IActionDelegate#selectionChanged(IAction, ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {

		// The cast expects the workbench to deliver a structured selection.
		this.selection = (IStructuredSelection) selection;
	}

}
