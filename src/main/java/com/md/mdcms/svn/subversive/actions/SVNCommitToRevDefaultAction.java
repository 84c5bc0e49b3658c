/*
 * Menu action that commits the view's selected objects in the SVN_TO_REVISION mode against the
 * default repository. It passes true as the controller's third argument, where
 * SVNCommitToRevAction passes false. As in that class, the selection cast and the commit share one
 * try, so every exception thrown there ends in an MdMessage.
 */
package com.md.mdcms.svn.subversive.actions;

import com.md.mdcms.MdConstants;
import com.md.mdcms.controller.ConnectionController;
import com.md.mdcms.controller.ObjectCommitController;
import com.md.mdcms.model.MdMessage;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.part.ViewPart;

public class SVNCommitToRevDefaultAction extends Action implements IAction, MdConstants {

	protected static Logger LOG = LogManager
			.getLogger(SVNCommitToRevDefaultAction.class);

	// VIEWPART
	private ViewPart viewPart = null;

	public SVNCommitToRevDefaultAction(ViewPart viewPart) {

		this.viewPart = viewPart;

		setDescription("MDCMS SVN Commit to revision ... (default repository)");
		setId("MDCMSSVNCommitToRevDefault");
		setImageDescriptor(resourceDescriptor);
		setText("Commit to revision ... (default repository)");
		setToolTipText("MDCMS SVN Commit to revision ... (default repository)");

	}

	@Override
	public void run() { 
		// The runnable executes synchronously on the UI thread, which Display.getCurrent()
		// requires, since it returns null on any other thread.
		Display.getCurrent().syncExec(new Runnable() {

			@Override
			public void run() {

				try { 
					IStructuredSelection objectSelection = (IStructuredSelection) viewPart.getSite()
							.getSelectionProvider().getSelection(); 
					new ObjectCommitController(objectSelection.toList(),
							null, true,
							"SVN_TO_REVISION")
							.commit();
				} catch (Exception e) {
					// The error is tied to the session id of the default repository, which is
					// looked up from ConnectionController only after a failure.
					new MdMessage(ConnectionController.getDefaultRepository().getSessionId(), 30,	"commiting objects", e, true);
				}
			}
		});
	}
}
