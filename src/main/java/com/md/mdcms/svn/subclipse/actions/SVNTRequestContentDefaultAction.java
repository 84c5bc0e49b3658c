/*
 * Menu or toolbar action for a view that requests the contents of the selected repository
 * resources on the default repository. run reads the view's current selection on the UI thread,
 * logs the URL of its first element and passes the whole selection to a content controller with
 * onDefaultRepository true. Errors are reported with the default repository's session id and
 * logged once per selected object.
 */
package com.md.mdcms.svn.subclipse.actions;

import com.md.mdcms.MdConstants;
import com.md.mdcms.MdLog;
import com.md.mdcms.controller.ConnectionController;
import com.md.mdcms.controller.svn.subversive.SVNContentRequestController;
import com.md.mdcms.controller.svn.subversive.SVNObjectRequestControllerContent;
import com.md.mdcms.controller.svn.subversive.SVNObjectRequestControllerContentNew;
import com.md.mdcms.model.MdMessage;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.team.svn.ui.repository.model.RepositoryResource;
import org.eclipse.ui.part.ViewPart;

public class SVNTRequestContentDefaultAction extends Action implements IAction, MdConstants {

	protected static Logger      LOG      = LogManager.getLogger(SVNTRequestContentDefaultAction.class);

	/**
	 * Supplies the selection through its site's selection provider each time run is called.
	 */
	private ViewPart             viewPart = null;

	/**
	 * The constructor.
	 */
	public SVNTRequestContentDefaultAction(ViewPart viewPart) {
		super();

		this.viewPart = viewPart;

		setDescription("MDCMS SVN Request Contents (default repository)");
		setId("MDCMSSVNRequestContentsDefault");
		setImageDescriptor(resourceDescriptor);
		setText("Contents (default repository)");
		setToolTipText("MDCMS SVN Request Contents (default repository)");

	}

	@Override
	public void run() {
		// syncExec waits for the runnable to finish, so run returns only after the controller call
		// or the error report has completed.
		Display.getCurrent().syncExec(new Runnable() {
			public void run() {
				IStructuredSelection selection = (IStructuredSelection) SVNTRequestContentDefaultAction.this.viewPart
					.getSite().getSelectionProvider().getSelection();

				try {
					// Only the first element is inspected here; an empty selection throws
					// IndexOutOfBoundsException and a first element that is not a
					// RepositoryResource throws ClassCastException, and the catch block handles
					// both.
					List<RepositoryResource> repositoryResources = selection.toList();
					RepositoryResource repositoryResource = repositoryResources.get(0);
					String url = repositoryResource.getRepositoryResource().getUrl();
					MdLog.logInfo("url selected for contents: " + url);

					// Because newProcess is true, SVNObjectRequestControllerContentNew receives
					// every selection.
					boolean newProcess = true;

					if (newProcess) {
						{
							List<Object> selectedObjects = selection.toList();
							new SVNObjectRequestControllerContentNew().controlObjectRequests(selectedObjects, null, /* onDefaultRepository */ true);
						}
					}
					else if (url.contains("tags")) {
						List<Object> selectedObjects = selection.toList();
						new SVNContentRequestController().controlObjectRequests(selectedObjects, null, /* onDefaultRepository */ true);
					}
					else if (url.contains("trunk")) {
						List<Object> selectedObjects = selection.toList();
						new SVNObjectRequestControllerContent().controlObjectRequests(selectedObjects, null, /* onDefaultRepository */true);
					}
					else if (url.contains("branches")) {
						new MdMessage("", "SVN Repository Exploring", 10, "SVN branches not supported yed",
							"SVN branches are not supported yet.", /* refreshObjects */ true);
					}
					else {
						List<Object> selectedObjects = selection.toList();
						new SVNObjectRequestControllerContent().controlObjectRequests(selectedObjects, null, /* onDefaultRepository */true);
					}
				}
				catch (Exception e) {
					// The message carries the default repository's session id rather than null,
					// matching the onDefaultRepository true requests above.
					new MdMessage(ConnectionController.getDefaultRepository().getSessionId(), Integer.valueOf(30),
						"Selected objects not eligible", e, /* refreshObjects */ true);
					List<Object> selectedObjects = selection.toList();
					for (Object object : selectedObjects) {
						MdLog.logError("selected object: " + object.getClass().getName(), e);
					}
				}
			}
		});
	}

}
