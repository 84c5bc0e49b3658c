/*
 * Compares the selected objects against a repository session. run first tries the default
 * connection for a location worked out from the first selected element. When that gives no session
 * (null or 0), the user picks a repository in a dialog and a connection is opened to it. The
 * resulting session id is kept in a field and passed with the whole selection to
 * CompareController. Cancelling the dialog ends the action without any comparison.
 */
package com.md.mdcms.popup.actions;

import com.md.mdcms.MdConstants;
import com.md.mdcms.MdUtil;
import com.md.mdcms.controller.CompareController;
import com.md.mdcms.controller.ConnectionController;
import com.md.mdcms.dialogs.SelectRepositoryDialog;
import com.md.mdcms.model.LocationObject;
import com.md.mdcms.model.Repository;

import java.util.List;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Popup action that compares the selected objects with the repository.
 */
public class CompareAction implements IObjectActionDelegate, MdConstants {

	private IStructuredSelection selection;
	/**
	 * Assigned again at the start of every run, so a session from an earlier run is never carried
	 * over.
	 */
	private Integer sessionId;
	private IWorkbenchPage page;

	public CompareAction() {
		super();
	}

	/**
	 * @see IObjectActionDelegate#setActivePart(IAction, IWorkbenchPart)
	 */
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {

		page = targetPart.getSite().getPage();
	}

	/**
	 * @see IActionDelegate#run(IAction)
	 */
	public void run(IAction action) {

		Display.getCurrent().syncExec(new Runnable() {

			public void run() {

				// All selected elements are compared, but only the first one decides the location
				// and the default connection.
				List<Object> selectedObjects = selection.toList();
				Object selectedObject = selectedObjects.get(0);

				// The location is derived from a LocationObject built with the text "Compare" and
				// the first selected element, and the default connection for that location
				// supplies the session id.
				CompareAction.this.sessionId = ConnectionController
						.establishDefaultConnection(MdUtil
								.determineLocation(new LocationObject(
										"Compare", //$NON-NLS-1$
										selectedObject)));

				// Both null and 0 count as having no default session and lead to the repository
				// dialog.
				if (CompareAction.this.sessionId == null
						|| CompareAction.this.sessionId == 0) {
					SelectRepositoryDialog crd = new SelectRepositoryDialog();

					// Continue only if 'OK' is pressed.
					if (crd.open() != Window.OK)
						return;

					// The session id is read from the chosen repository only after
					// establishConnection has returned.
					Repository repositoryToUse = crd.getSelectedRepository();
					ConnectionController.establishConnection(repositoryToUse,
							false, true);

					CompareAction.this.sessionId = repositoryToUse
							.getSessionId();
				}

				// Reached with a session from either the default connection or the dialog path.
				CompareController cc = new CompareController();
				cc.compareActionFromNavigator(selectedObjects,
						CompareAction.this.sessionId);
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
