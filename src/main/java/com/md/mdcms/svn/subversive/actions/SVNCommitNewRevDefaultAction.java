/*
 * Menu action like SVNCommitNewRevAction, but for the default repository. It commits the view's
 * selected objects in the SVN_TO_NEWEST_REVISION mode and passes true as the controller's third
 * argument, where the other action passes false. Failures are reported under the default
 * repository's session id. SVNSubversiveHandler adds it to the commit submenu ahead of
 * SVNCommitNewRevAction.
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

public class SVNCommitNewRevDefaultAction extends Action implements IAction, MdConstants {

	protected static Logger LOG = LogManager
			.getLogger(SVNCommitNewRevDefaultAction.class);

	// VIEWPART
	private ViewPart viewPart = null;

	public SVNCommitNewRevDefaultAction(ViewPart viewPart) {

		this.viewPart = viewPart;

		setDescription("MDCMS SVN Commit newest revision (default repository)");
		setId("MDCMSSVNCommitDefault");
		setImageDescriptor(resourceDescriptor);
		setText("Commit newest revision (default repository)");
		setToolTipText("MDCMS SVN Commit newest revision (default repository)");

	}

	@Override
	public void run() {
		// The commit runs synchronously on the UI thread, so the selection read and the commit
		// both finish before run() returns.
		Display.getCurrent().syncExec(new Runnable() {

			@Override
			public void run() {

				IStructuredSelection objectSelection = (IStructuredSelection) viewPart.getSite()
						.getSelectionProvider().getSelection();

				try {
					new ObjectCommitController(objectSelection.toList(),
							null, true,
							"SVN_TO_NEWEST_REVISION")
							.commit();
				} catch (InterruptedException e) {
					// ConnectionController.getDefaultRepository() is called only after an
					// interrupted commit, to tie the error message to that repository's session.
					new MdMessage(ConnectionController.getDefaultRepository().getSessionId(), 30,	"commiting objects", e, true);
				}
			}
		});
	}
}
