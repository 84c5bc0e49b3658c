/*
 * Menu action that requests the contents of the selected repository resources against the default
 * repository. It follows SVNRequestContentAction step for step: it reads the view's selection,
 * logs the first element's URL, then hands the full list to SVNObjectRequestControllerContentNew,
 * here with true as the last argument. Failures are reported under the default repository's
 * session id. SVNSubversiveHandler adds it as the first item of the "MDCMS SVN request" submenu
 * when exactly one repository resource is selected.
 */
package com.md.mdcms.svn.subversive.actions;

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

public class SVNRequestContentDefaultAction extends Action implements IAction, MdConstants {

	protected static Logger LOG = LogManager
			.getLogger(SVNRequestContentDefaultAction.class);

	// VIEWPART
	private ViewPart viewPart = null;

	public SVNRequestContentDefaultAction(ViewPart viewPart) {

		this.viewPart = viewPart;

		setDescription("MDCMS SVN Request Contents (default repository)");
		setId("MDCMSSVNRequestContentsDefault");
		setImageDescriptor(resourceDescriptor);
		setText("Contents (default repository)");
		setToolTipText("MDCMS SVN Request Contents (default repository)");

	}

	@Override
	public void run() {
		// Display.getCurrent() returns null when called off the UI thread, so run() must be
		// invoked there. syncExec then runs the request before returning.
		Display.getCurrent().syncExec(new Runnable() {

			@Override
			public void run() {

				IStructuredSelection objectSelection = (IStructuredSelection) viewPart.getSite()
						.getSelectionProvider().getSelection();
				
				try { 
					@SuppressWarnings("unchecked")
					List<RepositoryResource> repositoryResourceElements = (List<RepositoryResource>) objectSelection.toList();
					// get(0) is where a bad selection shows. An empty list throws
					// IndexOutOfBoundsException, and a first element of another type throws
					// ClassCastException despite the unchecked list cast. Both are caught below.
					RepositoryResource repositoryResourceFirst = repositoryResourceElements.get(0);
					String requestSVNPath = repositoryResourceFirst.getRepositoryResource().getUrl();

					MdLog.logInfo("url selected for contents: " + requestSVNPath);
					
					boolean newProcess = true;
					if (newProcess) {
						@SuppressWarnings("unchecked")
						List<Object> objectListIn = (List<Object>) objectSelection
								.toList();
						// The same list is passed on with null as the second argument, so the
						// controller sees every selected element, not only the first one read
						// above.
						new SVNObjectRequestControllerContentNew()
								.controlObjectRequests(objectListIn, null,
										true);
					} else {
						if (requestSVNPath.contains("tags")) {
							@SuppressWarnings("unchecked")
							List<Object> objectListIn = (List<Object>) objectSelection
									.toList();
							new SVNContentRequestController().controlObjectRequests(
									objectListIn, null, true);
						} else if (requestSVNPath.contains("trunk")) {
							@SuppressWarnings("unchecked")
							List<Object> objectListIn = (List<Object>) objectSelection
									.toList();
							new SVNObjectRequestControllerContent()
									.controlObjectRequests(objectListIn, null,
											true);
						} else if (requestSVNPath.contains("branches")) {
							new MdMessage("","SVN Repository Exploring",10,"SVN branches not supported yed", 
								"SVN branches are not supported yet.", true);
						} else {
							@SuppressWarnings("unchecked")
							List<Object> objectListIn = (List<Object>) objectSelection
									.toList();
							new SVNObjectRequestControllerContent()
										.controlObjectRequests(objectListIn, null,
													true);
						}
					}
				} catch (Exception e) {
					// The default repository is looked up from ConnectionController only here, to
					// attach its session id to the error. Each selected object's class name is
					// then logged with the exception.
					new MdMessage(ConnectionController.getDefaultRepository().getSessionId(), 30,
							"Selected objects not eligible", e, true);
					@SuppressWarnings("unchecked")
					List<Object> selectedObject = (List<Object>) objectSelection
							.toList();
					for (Object object : selectedObject) {
						MdLog.logError("selected object: "
								+ object.getClass().getName(), e);
					}
				}
			}
		});
	}
}
