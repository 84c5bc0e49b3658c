/*
 * Action that sends the selected objects to ObjectGitRequestControllerDRel2.controlObjectRequests
 * with a null second argument and true, and can be triggered in two ways. As an object action
 * delegate, selectionChanged stores the structured selection and run(IAction) uses it. As a JFace
 * Action built with a ViewPart, run() asks that view's selection provider at call time. Both paths
 * run inside syncExec on the current display, report a failure once under the default repository's
 * session id, and log the class of each selected object.
 */
package com.md.mdcms.git.actions;

import com.md.mdcms.MdConstants;
import com.md.mdcms.MdLog;
import com.md.mdcms.controller.ConnectionController;
import com.md.mdcms.controller.ObjectGitRequestControllerDRel2;
import com.md.mdcms.model.MdMessage;

import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.part.ViewPart;

public class GitRequestActionDiff extends Action implements IObjectActionDelegate, IAction, MdConstants {
	
	private IStructuredSelection selection;
	
	/**
	 * Set only by the ViewPart constructor and read only by run(). It stays null after the no-arg
	 * constructor, so an instance built that way works only through run(IAction).
	 */
	private ViewPart viewPart = null;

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
				// The list is read before the try so the catch block can log each object.
				List<Object> selectedObjects = selection.toList();
				try {
					ObjectGitRequestControllerDRel2 objectGitControllerDRel2 = new ObjectGitRequestControllerDRel2();
					objectGitControllerDRel2.controlObjectRequests(selectedObjects, null, true);
				} catch (Exception ie) {
					new MdMessage(ConnectionController.getDefaultRepository().getSessionId(),30,"Selected objects not eligible" ,ie,true);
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

	/**
	 * Sets the id, label, tooltip, description and image the action shows when it is placed in a
	 * view's menu or toolbar.
	 */
	public GitRequestActionDiff(ViewPart viewPart) {
		super();
		this.viewPart =viewPart;
		this.setDescription("MDCMS GIT Request Differences (default repository)");
		this.setId("MDCMSGITRequestDifferencesDefault");
		this.setImageDescriptor(resourceDescriptor);
		this.setText("Differences (default repository)");
		this.setToolTipText("MDCMS GIT Request Differences (default repository)");
	}

	/*
	(non-Javadoc)
	 * @see org.eclipse.jface.action.Action#Action()
	 */
	public GitRequestActionDiff() {
		super();
	}

	/* 
	(non-Javadoc)
	 * @see org.eclipse.jface.action.Action#run()
	 */
	@Override
	public void run() {
		Display.getCurrent().syncExec(new Runnable() {

			@Override
			public void run() {
				 // The selection comes from the view's site, not from the selection field, so
				 // selectionChanged has no effect on this path; the cast fails for a selection
				 // that is not structured.
				 ISelection iSelection = viewPart.getSite().getSelectionProvider().getSelection();
				IStructuredSelection selection = (IStructuredSelection) iSelection;
				List<Object> selectedObjects = selection.toList();
				try {
					ObjectGitRequestControllerDRel2 objectGitControllerDRel2 = new ObjectGitRequestControllerDRel2();
					objectGitControllerDRel2.controlObjectRequests(selectedObjects, null, true);
				} catch (Exception ie) {
					new MdMessage(ConnectionController.getDefaultRepository().getSessionId(),30,"Selected objects not eligible" ,ie,true);
					for (Object selectedObject : selectedObjects) {
						MdLog.logError("selected object: " + selectedObject.getClass().getName(), ie);
					}
				}
				
			}
		});
	}

}
