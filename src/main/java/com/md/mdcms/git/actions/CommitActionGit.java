/*
 * Workbench object action that commits the objects the user has selected. The framework calls
 * selectionChanged to store the current structured selection, and run later reads that field
 * without a null check, so a selection must have been delivered first. run hands the selected
 * objects to ObjectCommitController with a null second argument, false and an empty string, then
 * calls commit.
 */
package com.md.mdcms.git.actions;

import com.md.mdcms.MdConstants;
import com.md.mdcms.controller.ObjectCommitController;
import com.md.mdcms.model.MdMessage;

import java.util.List;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

public class CommitActionGit implements IObjectActionDelegate, MdConstants {
	
	private IStructuredSelection selection;

	/*
	(non-Javadoc)
	 * @see org.eclipse.ui.IObjectActionDelegate#setActivePart(org.eclipse.jface.action.IAction, org.eclipse.ui.IWorkbenchPart)
	 */
	@Override
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		
	}

	/*
	(non-Javadoc)
	 * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
	 */
	@Override
	public void run(IAction action) {
		// syncExec runs the work on the UI thread and blocks until it finishes; Display.getCurrent
		// returns null when run is called off the UI thread.
		Display.getCurrent().syncExec(new Runnable() {

			@Override
			public void run() {
				try {
				List<Object> selectedObjects = selection.toList();
				ObjectCommitController commitController = new ObjectCommitController(selectedObjects, null, false,"");
				commitController.commit();
				} catch (InterruptedException ie){
					new MdMessage(null,Integer.valueOf(30),"commiting objects",ie,true);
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
