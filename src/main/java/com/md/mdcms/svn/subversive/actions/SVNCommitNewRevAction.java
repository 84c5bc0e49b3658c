/*
 * Menu action that commits the objects selected in the owning view to the newest SVN revision.
 * When run, it reads the view's selection and passes it as a list to ObjectCommitController in the
 * SVN_TO_NEWEST_REVISION mode. SVNSubversiveHandler adds it to the "MDCMS SVN commit" submenu when
 * one repository resource is selected.
 */
package com.md.mdcms.svn.subversive.actions;

import com.md.mdcms.MdConstants;
import com.md.mdcms.controller.ObjectCommitController;
import com.md.mdcms.model.MdMessage;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.part.ViewPart;

public class SVNCommitNewRevAction extends Action implements IAction, MdConstants {

	protected static Logger LOG = LogManager
			.getLogger(SVNCommitNewRevAction.class);

	// VIEWPART
	private ViewPart viewPart = null;

	public SVNCommitNewRevAction(ViewPart viewPart) {

		this.viewPart = viewPart;

		setDescription("MDCMS SVN Commit newest revision");
		setId("MDCMSSVNCommit");
		setImageDescriptor(resourceDescriptor);
		setText("Commit newest revision");
		setToolTipText("MDCMS SVN Commit newest revision");

	}

	@Override
	public void run() {
		// Display.getCurrent() is null off the UI thread, so run() must be called on the UI
		// thread, where syncExec runs the runnable before returning.
		Display.getCurrent().syncExec(new Runnable() {

			@Override
			public void run() {

				IStructuredSelection objectSelection = (IStructuredSelection) viewPart.getSite()
						.getSelectionProvider().getSelection();

				try {
					new ObjectCommitController(objectSelection.toList(),
							null, false,
							"SVN_TO_NEWEST_REVISION")
							.commit();
				} catch (InterruptedException e) {
					// Only InterruptedException is caught here. It is reported with a null session
					// id.
					new MdMessage(null, 30,	"commiting objects", e, true);
				}
			}
		});
	}
}
