/*
 * Eclipse object action that passes the current selection to
 * ObjectGitRequestControllerDRel2.controlObjectRequests with the flag set to false.
 * selectionChanged stores the selection that run later reads. On any exception an MdMessage
 * without a session id is raised, and each selected object's class is logged with the error.
 */
package com.md.mdcms.git.actions;

import com.md.mdcms.MdLog;
import com.md.mdcms.controller.ObjectGitRequestControllerDRel2;
import com.md.mdcms.model.MdMessage;

import java.util.List;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

public class GitTagRequestActionDiff2 implements IObjectActionDelegate {
	private IStructuredSelection selection;

	@SuppressWarnings("unused")
	public GitTagRequestActionDiff2() {
	}

	@Override
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
	}

	@Override
	public void run(IAction action) {
		Display.getCurrent().syncExec(new Runnable() {
			public void run() {
				List<Object> selectedObjects = selection.toList();

				try {
					// Unlike GitTagRequestActionDiff, this passes false as the third argument.
					new ObjectGitRequestControllerDRel2().controlObjectRequests(selectedObjects, null, false);
				} catch (Exception e) {
					new MdMessage(null, Integer.valueOf(30), "Selected objects not eligible", e, true);
					for (Object obj : selectedObjects) {
						MdLog.logError("selected object: " + obj.getClass().getName(), e);
					}
				}
			}
		});
	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		// Because of this cast, a selection that is not an IStructuredSelection throws
		// ClassCastException here.
		this.selection = (IStructuredSelection) selection;
	}
}
