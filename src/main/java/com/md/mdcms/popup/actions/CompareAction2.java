/*
 * Compares the selected objects against a repository the user chooses, without trying a default
 * connection. While no session id is held (null or 0), a repository dialog opens. A connection is
 * then established to the chosen repository and its session id is stored. That id is passed with
 * the selection to CompareController, and cancelling the dialog skips the comparison.
 */
package com.md.mdcms.popup.actions;

import com.md.mdcms.MdConstants;
import com.md.mdcms.controller.CompareController;
import com.md.mdcms.controller.ConnectionController;
import com.md.mdcms.dialogs.SelectRepositoryDialog;
import com.md.mdcms.model.Repository;

import java.util.List;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Popup action that compares the selected objects with a chosen repository.
 */
public class CompareAction2 implements IObjectActionDelegate, MdConstants {

	private IStructuredSelection selection;
	/**
	 * Persists across runs of this instance: once it holds a non-zero id, later runs skip the
	 * dialog and compare against the same session.
	 */
	private Integer sessionId;

	public CompareAction2() {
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

		Display.getCurrent().syncExec(new Runnable() {

			public void run() {

				List<Object> selectedObjects = selection.toList();

				// Both null and 0 are treated as no session yet, so the dialog appears on the
				// first run and again only while the id stays at either value.
				if (sessionId == null || sessionId == 0) {
					SelectRepositoryDialog crd = new SelectRepositoryDialog();

					// Continue only if 'OK' is pressed.
					if (crd.open() != Window.OK)
						return;

					Repository repositoryToUse = crd.getSelectedRepository();
					ConnectionController.establishConnection(repositoryToUse,
							false, true);

					// Read after establishConnection returns, so the stored id is the one for the
					// repository just connected.
					sessionId = repositoryToUse.getSessionId();
				}

				CompareController cc = new CompareController();
				// Every selected element is passed along with the held session id.
				cc.compareActionFromNavigator(selectedObjects, sessionId);
			}
		});

	}

	/**
	 * @see IActionDelegate#selectionChanged(IAction, ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {

		this.selection = (IStructuredSelection) selection;

	}

}
