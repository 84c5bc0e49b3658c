/*
 * Workbench object-action delegate that hands the selected objects to
 * SVNObjectRequestControllerDRel2 with onDefaultRepository false. The workbench must call
 * selectionChanged before run, because run reads the selection that selectionChanged stores. If
 * the request fails, an MdMessage reports it and the class of each selected object is logged with
 * the exception.
 */
package com.md.mdcms.svn.subclipse.actions;

import com.md.mdcms.MdLog;
import com.md.mdcms.controller.svn.subversive.SVNObjectRequestControllerDRel2;
import com.md.mdcms.model.MdMessage;

import java.util.List;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

public class SVNTRequestActionDiff2 implements IObjectActionDelegate {

	/**
	 * Latest selection passed to selectionChanged; it stays null until the first call.
	 */
	private IStructuredSelection selection;

	public SVNTRequestActionDiff2() {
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
		// syncExec blocks until the runnable finishes; on the UI thread that called run, it
		// executes immediately.
		Display.getCurrent().syncExec(new Runnable() {
			public void run() {

				List<Object> selectedObjects = selection.toList();

				try {
					new SVNObjectRequestControllerDRel2().controlObjectRequests(selectedObjects, null, /* onDefaultRepository */ false);
				}
				catch (Exception e) {
					new MdMessage(null, Integer.valueOf(30), "Selected objects not eligible", e,
						/* refreshObjects */ true);
					for (Object object : selectedObjects) {
						MdLog.logError("selected object: " + object.getClass().getName(), e);
					}
				}
			}
		});
	}

	/**
	 * @see IActionDelegate#selectionChanged(IAction, ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		// A selection that is not an IStructuredSelection makes this cast throw
		// ClassCastException.
		this.selection = (IStructuredSelection) selection;
	}

}
