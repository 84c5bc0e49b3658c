/*
 * Workbench object action that passes the selected objects to
 * ObjectGitRequestControllerRel2.controlObjectRequests with a null second argument and true.
 * selectionChanged keeps the latest structured selection, and run reads it without a null check on
 * the UI thread through syncExec. A failure is shown once through MdMessage and then logged once
 * for each selected object.
 */
package com.md.mdcms.git.actions;

import com.md.mdcms.MdLog;
import com.md.mdcms.controller.ConnectionController;
import com.md.mdcms.controller.ObjectGitRequestControllerRel2;
import com.md.mdcms.model.MdMessage;

import java.util.List;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

public class GitRequestAction implements IObjectActionDelegate {

	private IStructuredSelection selection;

	/*
	(non-Javadoc)
	 * @see org.eclipse.ui.IObjectActionDelegate#setActivePart(org.eclipse.jface.action.IAction, org.eclipse.ui.IWorkbenchPart)
	 */
	@Override
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {

	}

	@Override
	public void run(final IAction action) {
		Display.getCurrent().syncExec(new Runnable() {
			@Override
			public void run() {
				// The list is taken before the try so the catch block can still walk the
				// selection; if no selection has been delivered, the exception is thrown here,
				// outside the handler.
				List<Object> selectedObjects = selection.toList();
				try {
					ObjectGitRequestControllerRel2 objectGitControllerRel2 = new ObjectGitRequestControllerRel2();
					objectGitControllerRel2.controlObjectRequests(selectedObjects, null, true);
				} catch (Exception ie) {
					new MdMessage(ConnectionController.getDefaultRepository().getSessionId(),30,"Selected objects not eligible" ,ie,true);
					for (Object selectedObject : selectedObjects) {
						// Each object's runtime class is logged with the same exception, so a
						// two-object selection yields two log entries alongside the single
						// MdMessage.
						MdLog.logError("selected object: " + selectedObject.getClass().getName(), ie);
					}
				}
			}
		});
	}

	/*
	(non-Javadoc)
	 * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
	 */
	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		IStructuredSelection selectd = (IStructuredSelection) selection;
		this.selection = selectd;

	}

}
