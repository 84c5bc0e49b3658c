/*
 * Workbench object action that commits the selected objects through ObjectCommitController with
 * the flag false and the fourth argument "GIT_INDEXED". The selection arrives through
 * selectionChanged and must be present before run is called, because run reads it without a null
 * check inside a syncExec on the current display.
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

public class CommitActionGitInd implements IObjectActionDelegate, MdConstants {
	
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
		Display.getCurrent().syncExec(new Runnable() {

			@Override
			public void run() {
				try {
					List<Object> selectedObjects = selection.toList();
					ObjectCommitController commitController = new ObjectCommitController(selectedObjects, null, false,"GIT_INDEXED");
					commitController.commit();
				} catch (Exception e){
					// This handler catches any Exception, where CommitActionGit catches only
					// InterruptedException. Checked and unchecked failures from building the
					// controller or committing are therefore reported through MdMessage with a
					// null session id instead of propagating out of the runnable.
					new MdMessage(null,Integer.valueOf(30),"commiting objects",e,true);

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
