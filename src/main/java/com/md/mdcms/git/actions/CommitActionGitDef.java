/*
 * Workbench object action that commits the selected objects through ObjectCommitController,
 * passing true as the third argument where CommitActionGit passes false. selectionChanged stores
 * the structured selection and run reads it without a null check, so the framework must deliver a
 * selection before run is called. The commit runs inside syncExec on the current display and
 * blocks until it completes.
 */
package com.md.mdcms.git.actions;

import com.md.mdcms.MdConstants;
import com.md.mdcms.controller.ConnectionController;
import com.md.mdcms.controller.ObjectCommitController;
import com.md.mdcms.model.MdMessage;

import java.util.List;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

public class CommitActionGitDef implements IObjectActionDelegate, MdConstants {
	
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
					ObjectCommitController commitController = new ObjectCommitController(selectedObjects, null, true,"");
					commitController.commit();
				} catch (InterruptedException ie){
					// An InterruptedException is reported through MdMessage under the session id
					// of ConnectionController's default repository, where CommitActionGit passes a
					// null id; the other arguments match that class.
					new MdMessage(ConnectionController.getDefaultRepository().getSessionId(),Integer.valueOf(30),"commiting objects",ie,true);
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
