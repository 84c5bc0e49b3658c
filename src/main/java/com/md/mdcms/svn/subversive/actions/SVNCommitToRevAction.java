/*
 * Menu action that commits the objects selected in the owning view in the SVN_TO_REVISION mode of
 * ObjectCommitController. The selection is read inside the try, so a failure to cast it or to
 * build the list is reported through MdMessage like any commit error.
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

public class SVNCommitToRevAction extends Action implements IAction, MdConstants {

	protected static Logger LOG = LogManager
			.getLogger(SVNCommitToRevAction.class);

	// VIEWPART
	private ViewPart viewPart = null;

	public SVNCommitToRevAction(ViewPart viewPart) {

		this.viewPart = viewPart;

		setDescription("MDCMS SVN Commit to revision ...");
		setId("MDCMSSVNCommitToRev");
		setImageDescriptor(resourceDescriptor);
		setText("Commit to revision ...");
		setToolTipText("MDCMS SVN Commit to revision ...");

	}

	@Override
	public void run() {
		Display.getCurrent().syncExec(new Runnable() {

			@Override
			public void run() {
				try {
					IStructuredSelection objectSelection = (IStructuredSelection) viewPart.getSite()
							.getSelectionProvider().getSelection();
					new ObjectCommitController(objectSelection.toList(),
							null, false,
							"SVN_TO_REVISION")
							.commit();
				} catch (Exception e) {
					// Any exception is caught here, not only InterruptedException as in the
					// newest-revision actions. It is shown with a null session id.
					new MdMessage(null, 30,	"commiting objects", e, true);
				}
			}
		});
	}
}
