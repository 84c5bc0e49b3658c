/*
 * Action that sends the selected objects to ObjectGitRequestControllerDRel2.controlObjectRequests
 * with a null second argument and false, where GitRequestActionDiff passes true. It works as an
 * object action delegate, using the selection stored by selectionChanged, or as a JFace Action
 * built with a ViewPart, whose run() asks the view's selection provider at call time. A failure is
 * reported once through MdMessage with a null session id and then logged with the class of each
 * selected object.
 */
package com.md.mdcms.git.actions;

import com.md.mdcms.MdConstants;
import com.md.mdcms.MdLog;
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

public class GitRequestActionDiff2 extends Action implements IObjectActionDelegate, IAction, MdConstants {
	
	private IStructuredSelection selection;
	
	/**
	 * run() dereferences this field, so an instance created with the no-arg constructor must be
	 * driven through run(IAction).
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
				// The list is read before the try so the catch block can log each selected object.
				List<Object> selectedObjects = selection.toList();
				try {
					ObjectGitRequestControllerDRel2 objectGitControllerDRel2 = new ObjectGitRequestControllerDRel2();
					objectGitControllerDRel2.controlObjectRequests(selectedObjects, null, false);
				} catch (Exception ie) {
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

	/**
	 * Sets the id, labels and image shown in the view; the id and texts differ from
	 * GitRequestActionDiff's only in leaving out the default-repository wording.
	 */
	public GitRequestActionDiff2(ViewPart viewPart) {
		super();
		this.viewPart =viewPart;
		this.setDescription("MDCMS GIT Request Differences");
		this.setId("MDCMSGITRequestDifferences");
		this.setImageDescriptor(resourceDescriptor);
		this.setText("Differences");
		this.setToolTipText("MDCMS GIT Request Differences");
	}

	/*
	(non-Javadoc)
	 * @see org.eclipse.jface.action.Action#Action()
	 */
	public GitRequestActionDiff2() {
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
				 // Reads the view's current selection instead of the selection field, so
				 // selectionChanged does not affect this path.
				 ISelection iSelection = viewPart.getSite().getSelectionProvider().getSelection();
				IStructuredSelection selection = (IStructuredSelection) iSelection;
				List<Object> selectedObjects = selection.toList();
				try {
					ObjectGitRequestControllerDRel2 objectGitControllerDRel2 = new ObjectGitRequestControllerDRel2();
					objectGitControllerDRel2.controlObjectRequests(selectedObjects, null, false);
				} catch (Exception ie) {
					new MdMessage(null,30,"Selected objects not eligible" ,ie,true);
					for (Object selectedObject : selectedObjects) {
						MdLog.logError("selected object: " + selectedObject.getClass().getName(), ie);
					}
				}
				
			}
		});
	}

}
