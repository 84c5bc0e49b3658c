/*
 * Sends the selected objects to ImportFromRemoteServerController as a "REMOTECPY" request with
 * false as the last argument, and queues the work on the display instead of running it at once. A
 * failure from the controller raises a message under the first selected element's session and logs
 * each selected element's class name with the exception.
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
 * Imports the selected objects from a remote server.
 */
public class ImportFromRemoteServerAction2 implements IObjectActionDelegate,
		MdConstants {

	private IStructuredSelection selection;

	public ImportFromRemoteServerAction2() {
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

		// asyncExec queues the runnable, so run returns before the import starts. The selection
		// field is read only when the runnable executes, so a selection change that arrives in
		// between is the one imported.
		Display.getCurrent().asyncExec(new Runnable() {

			public void run() {
				try {

					// This call is the same as in ImportFromRemoteServerAction except for the
					// final argument, false.
					new ImportFromRemoteServerController()
							.controlObjectRequests("REMOTECPY", //$NON-NLS-1$
									selection.toList(), null, false);
				} catch (Exception e) {

					// Gather information about the object selected by the
					// user.
					List<Object> selectedObjects = selection.toList();
					IModel modelObject;

					// The session id for the message comes from the first element, which must be
					// an IModel.
					modelObject = (IModel) selectedObjects.get(0);

					new MdMessage(
							modelObject.getSessionId(),
							Integer.valueOf(30),
					"Selected objects not eligible", //$NON-NLS-1$
							e, true);

					// Logs every selected element's class name alongside the caught exception.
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

		// Overwrites the stored selection, which a queued runnable will read when it runs.
		this.selection = (IStructuredSelection) selection;

	}

}
