/*
 * Commits the selected objects through ObjectCommitController, passing false where CommitAction
 * passes true. selectionChanged keeps the current selection and run reads it inside a synchronous
 * display call. An interrupted commit is reported through a message tied to the first selected
 * element's session.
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
public class CommitAction2 implements IObjectActionDelegate, MdConstants {

	/**
	 * Replaced on every selection change; run uses whatever value was stored last.
	 */
	private IStructuredSelection selection;

	public CommitAction2() {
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

		// The runnable executes before run returns because syncExec is used on the current
		// display.
		Display.getCurrent().syncExec(new Runnable() {

			public void run() {

				try {

					// The only argument that differs from CommitAction is the third one, false.
					new ObjectCommitController(selection.toList(), null,
							false, "").commit();

				} catch (InterruptedException e) {

					List<Object> selectedObjects = selection.toList();
					// The first element provides the session id, so it must be an IModel for the
					// report to be built.
					IModel modelObject = (IModel) selectedObjects.get(0);

					new MdMessage(modelObject.getSessionId(), Integer.valueOf(30),
							"commiting objects", e, true);
				}
			}

		});

	}

	/**
	 * @see IActionDelegate#selectionChanged(IAction, ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {

		// Stores the selection for the next run; the cast assumes a structured selection.
		this.selection = (IStructuredSelection) selection;

	}

}
