/*
 * Abstract base for SVN object requests: it resolves which stored SVN repository a request belongs
 * to, connects to it, and keeps the narrowest non-tag access path that callers report.
 * determineMdSVNRepository works on the inherited g_repositoryUrl and g_sessionId, and on success
 * fills the inherited g_svnRepository and g_svnClientManager. When g_repositoryUrl is null it
 * reads g_requestedRepositoryResource, so setRepositoryResource must run first. The three
 * diff-status lists are not used in this class.
 */
package com.md.mdcms.controller.svn.subversive;

import com.md.mdcms.MdConstants;
import com.md.mdcms.MdLog;
import com.md.mdcms.controller.BaseObjectRequestController;
import com.md.mdcms.controller.ConnectionController;
import com.md.mdcms.controller.ListDataController;
import com.md.mdcms.controller.ViewController;
import com.md.mdcms.exception.UserException;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.MdSVNRepository;
import com.md.mdcms.svn.SVNHelper;

import java.util.LinkedList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.team.svn.core.resource.IRepositoryLocation;
import org.eclipse.team.svn.ui.repository.model.RepositoryResource;
import org.tmatesoft.svn.core.wc.SVNDiffStatus;

public abstract class SVNBaseObjectRequestController extends BaseObjectRequestController implements MdConstants {

	private static Logger LOG = LogManager.getLogger(SVNBaseObjectRequestController.class);

	/**
	 * These lists start empty and are not read or written in this class.
	 */
	protected List<SVNDiffStatus> addedFiles = new LinkedList<>();
	protected List<SVNDiffStatus> modifiedFiles = new LinkedList<>();
	protected List<SVNDiffStatus> deletedFiles = new LinkedList<>();

	protected RepositoryResource g_requestedRepositoryResource;
	protected RepositoryResource g_requestedRepositoryResource0;
	protected RepositoryResource g_requestedRepositoryResource1;

	protected String g_requestedFinalFullPath;
	/**
	 * Stays null until the first non-tag path reaches evaluatePath.
	 */
	protected String g_requestedFinalRepoAccessPath;

	protected void setRepositoryResource(Object object) {
		g_requestedRepositoryResource = (RepositoryResource) object;
	}

	/**
	 * Returns true only after a connection test passes. It returns false if the test fails, throws
	 * UserException, or the user declines to create a location. After a location is created the
	 * loop repeats, now through the URL-matching branch, because g_repositoryUrl is no longer
	 * null.
	 */
	protected boolean determineMdSVNRepository() {
		MdSVNRepository mdRepository = new MdSVNRepository();

		boolean tryAgain = true;
		while (tryAgain) {
			if (g_repositoryUrl != null) {
				MdLog.logInfo("income g_repositoryUrl: " + g_repositoryUrl);
				// check if this repository is already defined
				IModel listObject = ListDataController.getInitialTableLoad(ConnectionController.getRepository(g_sessionId), MdSVNRepository.class, null, null, null,
						null, null);
				// For example, a stored "/repo" matches an incoming "/repo/trunk/x", since the
				// next character is '/', but not "/repo2".
				for (Object entry : listObject.getList()) {
					IModel model = (IModel) entry;
					String repoUrl = model.getFieldValue("MDURL");
					// The first stored URL that is a path prefix of the incoming one wins, so the
					// incoming URL is narrowed to that repository root. If none matches, it is kept
					// unchanged.
					if (g_repositoryUrl.startsWith(repoUrl) && (g_repositoryUrl.length() == repoUrl.length() || repoUrl.endsWith("/")
							|| g_repositoryUrl.charAt(repoUrl.length()) == '/')) {
						g_repositoryUrl = repoUrl;
						break;
					}
				}
			} else {
				// get repository location from selected repository resource
				IRepositoryLocation repLoc = g_requestedRepositoryResource.getRepositoryResource().getRepositoryLocation();
				g_repositoryUrl = repLoc.getUrl();
			}
			MdLog.logInfo("Repository url set: " + g_repositoryUrl);

			// create MdSVNRepository object
			if (mdRepository.createRepositoryDetail(g_repositoryUrl, g_sessionId)) {
				try {
					// Only a successful test clears tryAgain and stores the connection objects.
					if (mdRepository.testConnection(2)) {
						g_svnRepository = mdRepository.getSvnRepository();
						g_svnClientManager = mdRepository.getSvnClientManager();
						tryAgain = false;
					} else {
						return false;
					}
				} catch (UserException e) {
					return false;
				}
			} else {
				// Runs when no repository detail could be built for the URL. Accepting creates the
				// location and refreshes its view before the retry.
				if (MessageDialog.openQuestion(Display.getDefault().getActiveShell(), "Create SVN repository location?",
						"Do you want to create the SVN repository location now?")) {
					SVNHelper.getInstance().createMdSVNRepository(g_sessionId, g_repositoryUrl);
					ViewController.refreshView("com.md.mdcms.views.MdSVNRepositoryView", null, null);
				} else {
					return false;
				}
			}
		}
	
		return true;
	}

	@Override
	protected void evaluatePath(String pathToCheck) {
		// Any path containing "tags" anywhere is ignored, even when it is only part of a longer
		// word.
		if (!pathToCheck.contains("tags")) {
			if (g_requestedFinalRepoAccessPath == null) {
				g_requestedFinalRepoAccessPath = pathToCheck;
				MdLog.logInfo("requestedFinalPath: " + g_requestedFinalRepoAccessPath);
			} else {
				MdLog.logInfo("pathToCheck: " + pathToCheck);
				// keep the shorter path when it is part of the current one
				if (g_requestedFinalRepoAccessPath.length() > pathToCheck.length()) {
					// This is a substring test, not a prefix test. For example, "a/b/c" followed
					// by "a/b" becomes "a/b", and "b" alone would match too.
					if (g_requestedFinalRepoAccessPath.contains(pathToCheck)) {
						g_requestedFinalRepoAccessPath = pathToCheck;
						MdLog.logInfo("NEW requestedFinalPath: " + g_requestedFinalRepoAccessPath);
					}
				}
			}

		}
	}
}
