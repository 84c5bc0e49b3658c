/*
 * View action that requests differences for the selected objects against the default repository,
 * passing onDefaultRepository true to the subversive SVNObjectRequestControllerDiff. run fetches
 * the view's selection inside a synchronous UI-thread runnable, so the controller sees the
 * selection at the moment the action fires. If the controller throws, an MdMessage tied to the
 * default repository's session id shows the error and the class of each selected object is logged.
 */
package com.md.mdcms.svn.subclipse.actions;

import com.md.mdcms.MdConstants;
import com.md.mdcms.MdLog;
import com.md.mdcms.controller.ConnectionController;
import com.md.mdcms.controller.svn.subversive.SVNObjectRequestControllerDiff;
import com.md.mdcms.model.MdMessage;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.part.ViewPart;

public class SVNTRequestDiffDefaultAction extends Action implements IAction, MdConstants {

	protected static Logger      LOG      = LogManager.getLogger(SVNTRequestDiffDefaultAction.class);

	private ViewPart             viewPart = null;

	/**
	 * The constructor.
	 */
	public SVNTRequestDiffDefaultAction(ViewPart viewPart) {
		super();

		this.viewPart = viewPart;

		setDescription("MDCMS SVN Request Differences (default repository)");
		setId("MDCMSSVNRequestDifferencesDefault");
		setImageDescriptor(resourceDescriptor);
		setText("Differences (default repository)");
		setToolTipText("MDCMS SVN Request Differences (default repository)");
	}

	/**
	 * Run the action.
	 */
	@Override
	public void run() {
		Display.getCurrent().syncExec(new Runnable() {
			public void run() {
				IStructuredSelection selection = (IStructuredSelection) SVNTRequestDiffDefaultAction.this.viewPart
					.getSite().getSelectionProvider().getSelection();

				// Read outside the try so the controller call and the error logging both use one
				// list.
				List<Object> selectedObjects = selection.toList();

				try {
					new SVNObjectRequestControllerDiff().controlObjectRequests(selectedObjects, null, /* onDefaultRepository */ true);
				}
				catch (Exception e) {
					// Session id of the default repository, the one this action's requests are
					// aimed at.
					new MdMessage(ConnectionController.getDefaultRepository().getSessionId(), Integer.valueOf(30),
						"Selected objects not eligible", e, /* refreshObjects */ true);
					for (Object object : selectedObjects) {
						MdLog.logError("selected object: " + object.getClass().getName(), e);
					}
				}
			}
		});
	}

}
