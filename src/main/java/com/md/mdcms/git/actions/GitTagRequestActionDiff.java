/*
 * Eclipse object action that passes the current selection to
 * ObjectGitRequestControllerDRel2.controlObjectRequests with the flag set to true.
 * selectionChanged stores the selection that run later reads, so run depends on that call coming
 * first. Any exception becomes an MdMessage tagged with the default repository's session id, and
 * the error is logged once per selected object.
 */
package com.md.mdcms.git.actions;

import com.md.mdcms.MdLog;
import com.md.mdcms.controller.ConnectionController;
import com.md.mdcms.controller.ObjectGitRequestControllerDRel2;
import com.md.mdcms.model.MdMessage;

import java.util.List;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

public class GitTagRequestActionDiff implements IObjectActionDelegate {
	private IStructuredSelection selection;

	@SuppressWarnings("unused")
	public GitTagRequestActionDiff() {
	}

	@Override
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
	}

	@Override
	public void run(IAction action) {
		// syncExec runs the block on the UI thread and waits for it to finish;
		// Display.getCurrent() returns a display only on that thread.
		Display.getCurrent().syncExec(new Runnable() {
			public void run() {
				List<Object> selectedObjects = selection.toList();

				try {
					new ObjectGitRequestControllerDRel2().controlObjectRequests(selectedObjects, null, true);
				} catch (Exception e1) {
					new MdMessage(ConnectionController.getDefaultRepository().getSessionId(), Integer.valueOf(30), "Selected objects not eligible", e1, true);
					for (Object obj : selectedObjects) {
						MdLog.logError("selected object: " + obj.getClass().getName(), e1);
					}
				}
			}
		});
	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		this.selection = (IStructuredSelection) selection;
	}
}
