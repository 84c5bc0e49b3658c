/*
 * View action that requests differences for the objects selected in the view, using the subclipse
 * SVNTObjectRequestControllerDiff with onDefaultRepository false. The selection is read when run
 * is called, inside a synchronous UI-thread runnable. A failure is shown as an MdMessage without a
 * session id, and the class name of each selected object is logged with the exception.
 */
package com.md.mdcms.svn.subclipse.actions;

import com.md.mdcms.MdConstants;
import com.md.mdcms.MdLog;
import com.md.mdcms.controller.svn.subclipse.SVNTObjectRequestControllerDiff;
import com.md.mdcms.model.MdMessage;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.part.ViewPart;

public class SVNTRequestDiffAction extends Action implements IAction, MdConstants {

	protected static Logger      LOG      = LogManager.getLogger(SVNTRequestDiffAction.class);

	private ViewPart             viewPart = null;

	/**
	 * The constructor.
	 */
	public SVNTRequestDiffAction(ViewPart viewPart) {
		super();

		this.viewPart = viewPart;

		setDescription("SVN Request Differences");
		setId("MDCMSSVNRequestDifferences");
		setImageDescriptor(resourceDescriptor);
		setText("Differences");
		setToolTipText("SVN Request Differences");
	}

	/**
	 * Run the action.
	 */
	@Override
	public void run() {
		Display.getCurrent().syncExec(new Runnable() {
			public void run() {
				IStructuredSelection selection = (IStructuredSelection) SVNTRequestDiffAction.this.viewPart.getSite()
					.getSelectionProvider().getSelection();

				// Taken before the try so the catch block can log the same objects the controller
				// received.
				List<Object> selectedObjects = selection.toList();

				try {
					new SVNTObjectRequestControllerDiff().controlObjectRequests(selectedObjects, null, /* onDefaultRepository */ false);
				}
				catch (Exception e) {
					new MdMessage(null, Integer.valueOf(30), "Selected objects not eligible", e,
						/* refreshObjects */ true);
					// An empty selection gives the message but no log lines.
					for (Object object : selectedObjects) {
						MdLog.logError("selected object: " + object.getClass().getName(), e);
					}
				}
			}
		});
	}

}
