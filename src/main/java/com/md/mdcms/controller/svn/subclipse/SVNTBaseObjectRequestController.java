/*
 * Base for requests that gather file information from a Subversion repository, starting from a
 * Subclipse RemoteResource and using SVNKit directory listings. determineMdSVNRepository must run
 * first: it resolves the repository URL, tests the connection and sets g_svnRepository, which
 * collectEntries lists with. evaluatePath narrows the repository access path as paths are
 * reported. collectEntries walks the tree depth-first and wraps entries in the revision range (or
 * every entry for a commit) as FileInformationSVNT. It stops when the progress monitor is
 * cancelled.
 */
package com.md.mdcms.controller.svn.subclipse;

import com.md.mdcms.MdConstants;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdPrintHelper;
import com.md.mdcms.controller.BaseObjectRequestController;
import com.md.mdcms.controller.ConnectionController;
import com.md.mdcms.controller.ListDataController;
import com.md.mdcms.controller.ViewController;
import com.md.mdcms.exception.UserException;
import com.md.mdcms.model.FileInformation;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.MdSVNRepository;
import com.md.mdcms.svn.SVNHelper;
import com.md.mdcms.svn.subclipse.model.FileInformationSVNT;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.tigris.subversion.subclipse.core.ISVNRepositoryLocation;
import org.tigris.subversion.subclipse.core.resources.RemoteResource;
import org.tmatesoft.svn.core.SVNDirEntry;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNNodeKind;
import org.tmatesoft.svn.core.SVNProperties;
import org.tmatesoft.svn.core.wc.SVNDiffStatus;

public abstract class SVNTBaseObjectRequestController extends BaseObjectRequestController implements MdConstants {

	private static Logger LOG = LogManager.getLogger(SVNTBaseObjectRequestController.class);

	/**
	 * Set through setRepositoryResource; read by determineMdSVNRepository when no URL is known and
	 * by collectEntries to build its listing path.
	 */
	protected RemoteResource g_requestedRepositoryResource = null;
	protected RemoteResource g_requestedRepositoryResource0 = null;
	protected RemoteResource g_requestedRepositoryResource1 = null;

	protected List<SVNDiffStatus> addedFiles = new LinkedList<SVNDiffStatus>();
	protected List<SVNDiffStatus> modifiedFiles = new LinkedList<SVNDiffStatus>();
	protected List<SVNDiffStatus> deletedFiles = new LinkedList<SVNDiffStatus>();

	protected String g_requestedFinalFullPath = null;
	/**
	 * Null until evaluatePath sees a path without "tags", then replaced only by shorter paths that
	 * occur inside it.
	 */
	protected String g_requestedFinalRepoAccessPath = null;

	protected void setRepositoryResource(Object object) {
		g_requestedRepositoryResource = (RemoteResource) object;
	}

	protected boolean determineMdSVNRepository() {

		// DETERMINE THE REPOSITORY

		MdSVNRepository mdRepository = new MdSVNRepository();

		boolean tryAgain = true;

		// Loops again only after the user agrees to create a missing repository location; every
		// other outcome returns or ends after one pass.
		while (tryAgain) {

			// A known URL is cut down to the first stored MDURL that prefixes it, in list order,
			// so "base/trunk/x" with "base" stored becomes "base"; with no match it is kept.
			if (g_repositoryUrl != null) {
				MdLog.logInfo("income g_repositoryUrl: " + g_repositoryUrl);
				IModel listObject = ListDataController.getInitialTableLoad(ConnectionController.getRepository(g_sessionId), MdSVNRepository.class, null, null, null, null, null);
				for (Iterator iterator = listObject.getList().iterator(); iterator.hasNext();) {
					IModel model = (IModel) iterator.next();
					String repoUrl = model.getFieldValue("MDURL");
					if (g_repositoryUrl.startsWith(repoUrl)) {
						g_repositoryUrl = repoUrl;
						break;
					}
				}
			}
			else {
				ISVNRepositoryLocation repLoc = g_requestedRepositoryResource.getRepository();
				g_repositoryUrl = repLoc.getUrl().toString();
			}

			MdLog.logInfo("Repository url set: " + g_repositoryUrl);
			
			if (mdRepository.createRepositoryDetail(g_repositoryUrl, g_sessionId)) {
				try {
					// A failed test or a UserException returns false without retrying.
					if (mdRepository.testConnection(2)) {
						g_svnRepository = mdRepository.getSvnRepository();
						g_svnClientManager = mdRepository.getSvnClientManager();
						tryAgain = false;
					}
					else {
						return false;
					}
				} catch (UserException e) {
					return false;
				}
			}
			else {
				if (!MessageDialog.openQuestion(Display.getDefault().getActiveShell(), "Create SVN repository location?", "Do you want to create the SVN repository location now?"))
						return false;

				// After creation and the view refresh the loop repeats with g_repositoryUrl now
				// set, so the lookup takes the first branch.
				SVNHelper.getInstance().createMdSVNRepository(g_sessionId);
				ViewController.refreshView("com.md.mdcms.views.MdSVNRepositoryView", g_sessionId, null);

				continue;
			}
		}
		return true;

	}

	@Override
	protected void evaluatePath(String pathToCheck) {

		// Example: with "/p/trunk/src" kept, "/p/trunk" replaces it because it is shorter and
		// occurs in it, while "/q" is ignored.
		if (!pathToCheck.contains("tags")) {
			if (g_requestedFinalRepoAccessPath == null) {
				g_requestedFinalRepoAccessPath = pathToCheck;
				MdLog.logInfo("requestedFinalPath: " + g_requestedFinalRepoAccessPath);
			}
			else {
				MdLog.logInfo("pathToCheck: " + pathToCheck);
				if (g_requestedFinalRepoAccessPath.length() > pathToCheck.length()) {
					if (g_requestedFinalRepoAccessPath.contains(pathToCheck)) {
						g_requestedFinalRepoAccessPath = pathToCheck;
						MdLog.logInfo("NEW requestedFinalPath: " + g_requestedFinalRepoAccessPath);
					}
				}
			}
		}
	}

	protected void collectEntries(Object repositoryResource) throws InterruptedException {
		Collection<SVNDirEntry> entries;

		if (g_monitor.isCanceled()) {
			g_hasMoreWorkToDo = false;
			return;
		}

		entries = null;
		String path = null;

		if (repositoryResource instanceof RemoteResource) {
			RemoteResource rf = (RemoteResource) repositoryResource;

			g_monitor.subTask("file: " + rf.getUrl().toString());
			// Pauses 5 ms after each progress update; an interrupt ends the walk with
			// InterruptedException to the caller.
			Thread.sleep(5);

			long mdrevnValue = 0;
			// An unparsable revision stays 0 and is still tested against the range.
			try {
				mdrevnValue = Long.valueOf(rf.getLastChangedRevision().toString());
			} catch(Exception e) {
				MdLog.logError(LOG, e);
			}
			
			if (g_is_svn_commit || (mdrevnValue >= g_startRevision && mdrevnValue <= g_endRevision)) {
				FileInformation fi = new FileInformationSVNT(rf, g_requestedUrl, g_repositoryUrl, g_requestedParentUrl, g_ignoreEntryController, g_currentObject_A, null);
				// With g_currentObject_B set, every matching entry, folders included, goes there;
				// otherwise only non-folders go to g_currentObject_C.
				if (g_currentObject_B != null) {
					g_currentObject_B.add(fi);
				}
				else {
					if (!fi.isFolder()) {
						g_currentObject_C.add(fi);
					}
				}
			}

			// The listing path is the requested resource's URL minus its repository URL, taken
			// from g_requestedRepositoryResource rather than rf.
			path = g_requestedRepositoryResource.getUrl().toString();
			path = path.replace(g_requestedRepositoryResource.getRepository().getUrl().toString(), "");
		}
		else {
			if (repositoryResource instanceof SVNDirEntry) {
				SVNDirEntry svnDirEntry = (SVNDirEntry) repositoryResource;

				MdPrintHelper.printSVNDirEntry(LOG, svnDirEntry);

				String entryUrl = svnDirEntry.getURL().toDecodedString();
				String repositoryRoot = svnDirEntry.getRepositoryRoot().toDecodedString();

				// Removing the decoded root from the decoded entry URL leaves the
				// repository-relative path, so "root/trunk/a" becomes "/trunk/a".
				path = entryUrl.replace(repositoryRoot, "");

				long revision = svnDirEntry.getRevision();
				if (g_is_svn_commit || (revision >= g_startRevision && revision <= g_endRevision)) {
					FileInformation fi = new FileInformationSVNT(svnDirEntry, g_requestedUrl, g_repositoryUrl, g_requestedParentUrl, g_ignoreEntryController, g_currentObject_A, null);
					g_monitor.subTask("file: " + fi.getFieldValue("OBJPTH"));
					Thread.sleep(5);

					if (g_currentObject_B != null) {
						g_currentObject_B.add(fi);
					}
					else {
						if (!fi.isFolder()) {
							g_currentObject_C.add(fi);
						}
					}
				}
			}
		}
		
		try {
			// Revision -1 lists the latest revision. When listing fails, the error is logged and
			// the children of this resource are skipped.
			entries = g_svnRepository.getDir(path, -1, (SVNProperties) null, (Collection) null);
		} catch (SVNException e) {
			MdLog.logError(e);
			return;
		}
		
		// A directory recurses, and that call adds the directory itself under the same range test
		// before listing it; files are added here.
		for (SVNDirEntry svnDirEntry : entries) {
			if (g_monitor.isCanceled()) {
				g_hasMoreWorkToDo = false;
				return;
			}

			long revision = svnDirEntry.getRevision();

			if (svnDirEntry.getKind() == SVNNodeKind.DIR) {
				collectEntries(svnDirEntry);
			}
			else {
				// The same inclusive range test written as a negation: for start 5 and end 9,
				// revision 5 passes and revision 10 does not.
				if (g_is_svn_commit || !(revision < g_startRevision || revision > g_endRevision)) {
					FileInformation fi = new FileInformationSVNT(svnDirEntry, g_requestedUrl, g_repositoryUrl, g_requestedParentUrl, g_ignoreEntryController, g_currentObject_A, null);
					g_monitor.subTask("file: " + fi.getFieldValue("OBJPTH") + "/" + fi.getFieldValue("MDOBJN"));
					Thread.sleep(5);
					if (g_currentObject_B != null) {
						g_currentObject_B.add(fi);
					}
					else {
						if (!fi.isFolder()) {
							g_currentObject_C.add(fi);
						}
					}
				}
			}

		}

	}

}
