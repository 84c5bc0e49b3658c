/*
 * Menu action that requests the contents of the repository resources selected in the owning view.
 * It reads the selection, logs the URL of the first element and passes the whole selection list to
 * SVNObjectRequestControllerContentNew with false as the last argument. The default-repository
 * variant passes true. SVNSubversiveHandler places it in the "MDCMS SVN request" submenu, after
 * SVNRequestContentDefaultAction, whenever exactly one repository resource is selected.
 */
package com.md.mdcms.svn.subversive.actions;

import com.md.mdcms.MdConstants;
import com.md.mdcms.MdLog;
import com.md.mdcms.controller.svn.subversive.SVNObjectRequestControllerContent;
import com.md.mdcms.controller.svn.subversive.SVNObjectRequestControllerContentNew;
import com.md.mdcms.controller.svn.subversive.SVNTagRequestControllerContent;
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

public class SVNRequestContentAction extends Action implements IAction, MdConstants {

	protected static Logger LOG = LogManager
			.getLogger(SVNRequestContentAction.class);

	// VIEWPART
	private ViewPart viewPart = null;

	public SVNRequestContentAction(ViewPart viewPart) {

		this.viewPart = viewPart;

		setDescription("MDCMS SVN Request Contents");
		setId("MDCMSSVNRequestContents");
		setImageDescriptor(resourceDescriptor);
		setText("Contents");
		setToolTipText("MDCMS SVN Request Contents");

	}

	@Override
	public void run() {
		// The work runs synchronously on the UI thread, so the selection read and the request both
		// happen before run() returns.
		Display.getCurrent().syncExec(new Runnable() {

			@Override
			public void run() {

				IStructuredSelection objectSelection = (IStructuredSelection) viewPart.getSite()
						.getSelectionProvider().getSelection();

				try { 
					@SuppressWarnings("unchecked")
					List<RepositoryResource> repositoryResourceElements = (List<RepositoryResource>) objectSelection.toList();
					// Reading element 0 tests the selection. An empty selection throws
					// IndexOutOfBoundsException, and a first element that is not a
					// RepositoryResource throws ClassCastException despite the unchecked list
					// cast. Both land in the catch below.
					RepositoryResource repositoryResourceFirst = repositoryResourceElements.get(0);
					String requestSVNPath = repositoryResourceFirst.getRepositoryResource().getUrl();

					MdLog.logInfo("url selected for contents: " + requestSVNPath);

					boolean newProcess = true;
					if (newProcess) {
						@SuppressWarnings("unchecked")
						List<Object> objectListIn = (List<Object>) objectSelection
								.toList();
						// The selection list is passed on unchanged, with null as the second
						// argument, so the controller sees every selected element, not only the
						// first.
						new SVNObjectRequestControllerContentNew()
								.controlObjectRequests(objectListIn, null,
										false);
					} else {
						if (requestSVNPath.contains("tags")) {
							@SuppressWarnings("unchecked")
							List<Object> objectListIn = (List<Object>) objectSelection
									.toList();
							new SVNTagRequestControllerContent()
									.controlObjectRequests(objectListIn, null,
											false);
						} else if (requestSVNPath.contains("trunk")) {
							@SuppressWarnings("unchecked")
							List<Object> objectListIn = (List<Object>) objectSelection
									.toList();
							new SVNObjectRequestControllerContent()
									.controlObjectRequests(objectListIn, null,
											false);
						} else if (requestSVNPath.contains("branches")) {
							new MdMessage("","SVN Repository Exploring",10,"SVN branches not supported yed", 
									"SVN branches are not supported yet.", true);
						} else {
							@SuppressWarnings("unchecked")
							List<Object> objectListIn = (List<Object>) objectSelection
									.toList();
							new SVNObjectRequestControllerContent()
									.controlObjectRequests(objectListIn, null,
											false);
						}
					}
				} catch (Exception e) {
					// On failure the user sees one message, and then the class name of every
					// selected object is logged with the exception. For an empty selection the
					// loop logs nothing.
					new MdMessage(null, 30, "Selected objects not eligible", e, true);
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
