/*
 * Requests a "FOLDERCPY" copy of the selected objects through ImportFromRemoteServerController,
 * with false as the last argument, synchronously on the current display. A controller exception is
 * caught and reported under the first selected element's session with its own message text. Each
 * selected element's class name is then logged with the exception.
 */
package com.md.mdcms.popup.actions;

import com.md.mdcms.MdConstants;
import com.md.mdcms.MdLog;
import com.md.mdcms.controller.ImportFromRemoteServerController;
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
 * Imports the selected IFS folder.
 */
public class ImportIFSFolderAction2 implements IObjectActionDelegate,
		MdConstants {

	private IStructuredSelection selection;

	public ImportIFSFolderAction2() {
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

		// Runs synchronously, so the request finishes before run returns.
		Display.getCurrent().syncExec(new Runnable() {

			public void run() {

				try {

					// This differs from ImportIFSFolderAction only by the final argument, false.
					new ImportFromRemoteServerController()
							.controlObjectRequests("FOLDERCPY", //$NON-NLS-1$
									selection.toList(), null, false);
				} catch (Exception e) {

					// Gather information about the object selected by the
					// user.
					List<Object> selectedObjects = selection.toList();
					IModel modelObject;

					// The session id for the message is taken from the first element, cast to
					// IModel.
					modelObject = (IModel) selectedObjects.get(0);

					// The message text here differs from the one ImportIFSFolderAction uses for
					// the same failure.
					new MdMessage(
							modelObject.getSessionId(),
							Integer.valueOf(30),
							"Problem obtaining information for selected objects in object request",
							e, true);

					// Logs the class of each selected element with the same exception.
					for (Object object : selectedObjects) {

						MdLog.logError("selected object: " + object.getClass().getName(), e); //$NON-NLS-1$

					}
				}
			}
		});
	}

	/**
	 * @see IActionDelegate#selectionChanged(IAction, ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {

		// Keeps the latest structured selection for run.
		this.selection = (IStructuredSelection) selection;
	}
}
