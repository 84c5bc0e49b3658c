/*
 * Workbench object action that passes the selected objects to
 * ObjectGitRequestControllerRel2.controlObjectRequests with a null second argument and false,
 * where GitRequestAction passes true. The selection stored by selectionChanged is read without a
 * null check inside a syncExec on the current display.
 */
package com.md.mdcms.git.actions;

import com.md.mdcms.MdLog;
import com.md.mdcms.controller.ObjectGitRequestControllerRel2;
import com.md.mdcms.model.MdMessage;

import java.util.List;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

public class GitRequestAction2 implements IObjectActionDelegate {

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
				// The list is read outside the try so the catch block can log each selected
				// object; if no selection has been delivered, the exception is thrown here, before
				// the handler applies.
				List<Object> selectedObjects = selection.toList();
				try {
					ObjectGitRequestControllerRel2 objectGitControllerRel2 = new ObjectGitRequestControllerRel2();
					objectGitControllerRel2.controlObjectRequests(selectedObjects, null, false);
				} catch (Exception ie) {
					// The failure is reported with a null session id, where GitRequestAction uses
					// the default repository's id; each object's class is then logged with the
					// same exception.
					new MdMessage(null,30,"Selected objects not eligible" ,ie,true);
					for (Object selectedObject : selectedObjects) {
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
