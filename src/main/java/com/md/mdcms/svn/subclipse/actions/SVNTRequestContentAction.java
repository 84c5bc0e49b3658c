/*
 * Menu or toolbar action, bound to a view, that requests the contents of the repository resources
 * selected in that view. On run it reads the view's selection, logs the URL of the first element
 * and passes the whole selection to a content controller with onDefaultRepository false. Any
 * exception from reading the selection or from the controller becomes an MdMessage plus one error
 * log line per selected object.
 */
package com.md.mdcms.svn.subclipse.actions;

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

public class SVNTRequestContentAction extends Action implements IAction, MdConstants {

	protected static Logger      LOG      = LogManager.getLogger(SVNTRequestContentAction.class);

	/**
	 * The view whose site selection provider supplies the selection at run time; it is set once in
	 * the constructor.
	 */
	private ViewPart             viewPart = null;

	/**
	 * The constructor.
	 */
	public SVNTRequestContentAction(ViewPart viewPart) {
		super();

		this.viewPart = viewPart;

		setDescription("MDCMS SVN Request Contents");
		setId("MDCMSSVNRequestContents");
		// resourceDescriptor comes from the MdConstants interface that this class implements.
		setImageDescriptor(resourceDescriptor);
		setText("Contents");
		setToolTipText("MDCMS SVN Request Contents");
	}

	@Override
	public void run() {
		Display.getCurrent().syncExec(new Runnable() {
			public void run() {
				IStructuredSelection selection = (IStructuredSelection) SVNTRequestContentAction.this.viewPart.getSite()
					.getSelectionProvider().getSelection();

				try {

					// An empty selection makes get(0) throw IndexOutOfBoundsException, and a first
					// element that is not a RepositoryResource throws ClassCastException at that
					// assignment; both reach the catch block, where an empty selection yields the
					// message but no log lines.
					List<RepositoryResource> repositoryResources = selection.toList();
					RepositoryResource repositoryResource = repositoryResources.get(0);
					String url = repositoryResource.getRepositoryResource().getUrl();
					MdLog.logInfo("url selected for contents: " + url);

					// With newProcess true, every selection goes to
					// SVNObjectRequestControllerContentNew, and the URL only feeds the log line
					// above.
					boolean newProcess = true;

					if (newProcess) {
						{
							List<Object> selectedObjects = selection.toList();
							new SVNObjectRequestControllerContentNew().controlObjectRequests(selectedObjects, null, /* onDefaultRepository */ false);
						}
					}
					else if (url.contains("tags")) {
						List<Object> selectedObjects = selection.toList();
						new SVNTagRequestControllerContent().controlObjectRequests(selectedObjects, null, /* onDefaultRepository */ false);
					}
					else if (url.contains("trunk")) {
						List<Object> selectedObjects = selection.toList();
						new SVNObjectRequestControllerContent().controlObjectRequests(selectedObjects, null, /* onDefaultRepository */ false);
					}
					else if (url.contains("branches")) {

						new MdMessage("", "SVN Repository Exploring", 10, "SVN branches not supported yed",
							"SVN branches are not supported yet.", /* refreshObjects */ true);
					}
					else {
						List<Object> selectedObjects = selection.toList();
						new SVNObjectRequestControllerContent().controlObjectRequests(selectedObjects, null, /* onDefaultRepository */ false);
					}
				}
				catch (Exception e) {
					new MdMessage(null, Integer.valueOf(30), "Selected objects not eligible", e,
						/* refreshObjects */ true);
					List<Object> selectedObjects = selection.toList();
					for (Object object : selectedObjects) {
						MdLog.logError("selected object: " + object.getClass().getName(), e);
					}
				}
			}
		});
	}

}
