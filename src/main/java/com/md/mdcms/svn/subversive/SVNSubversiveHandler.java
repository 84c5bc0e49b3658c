package com.md.mdcms.svn.subversive;

import com.md.mdcms.MdConstants;
import com.md.mdcms.MdLog;
import com.md.mdcms.controller.IgnoreEntryController;
import com.md.mdcms.model.FileInformation;
import com.md.mdcms.model.ITreeObject;
import com.md.mdcms.model.MdSelection;
import com.md.mdcms.model.RequestObject_B;
import com.md.mdcms.svn.subversive.actions.SVNCommitNewRevAction;
import com.md.mdcms.svn.subversive.actions.SVNCommitNewRevDefaultAction;
import com.md.mdcms.svn.subversive.actions.SVNCommitToRevAction;
import com.md.mdcms.svn.subversive.actions.SVNCommitToRevDefaultAction;
import com.md.mdcms.svn.subversive.actions.SVNRequestContentAction;
import com.md.mdcms.svn.subversive.actions.SVNRequestContentDefaultAction;
import com.md.mdcms.svn.subversive.actions.SVNRequestDiffAction;
import com.md.mdcms.svn.subversive.actions.SVNRequestDiffDefaultAction;
import com.md.mdcms.svn.subversive.model.FileInformationSVN;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.team.svn.core.resource.IRepositoryRoot;
import org.eclipse.team.svn.ui.repository.RepositoriesView;
import org.eclipse.team.svn.ui.repository.model.RepositoryResource;
import org.eclipse.ui.menus.IContributionRoot;
import org.eclipse.ui.part.ViewPart;
import org.tmatesoft.svn.core.ISVNDirEntryHandler;
import org.tmatesoft.svn.core.SVNDirEntry;
import org.tmatesoft.svn.core.SVNErrorCode;
import org.tmatesoft.svn.core.SVNErrorMessage;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNNodeKind;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.io.SVNRepository;
import org.tmatesoft.svn.core.wc.SVNClientManager;
import org.tmatesoft.svn.core.wc.SVNLogClient;
import org.tmatesoft.svn.core.wc.SVNRevision;

/**
 * Lists the contents of a Subversion repository folder and builds the MDCMS
 * SVN popup menus for the repositories view.
 * <p>
 * Each listed entry is wrapped in a file information object and added to the
 * current tree object.
 *
 */
public class SVNSubversiveHandler implements MdConstants {

	private static Logger LOG = LogManager
			.getLogger(SVNSubversiveHandler.class);

	@SuppressWarnings("unused")
	private IProgressMonitor g_monitor;
	@SuppressWarnings("unused")
	private SVNRepository g_svnRepository;
	@SuppressWarnings("unused")
	private SVNClientManager g_svnClientManager;
	@SuppressWarnings("unused")
	private ITreeObject g_currentObject_A, g_currentObject;
	@SuppressWarnings("unused")
	private long g_maxRevision;
	@SuppressWarnings("unused")
	private String g_repositoryUrl, g_requestedParentUrl;
	private IgnoreEntryController g_ignoreEntryController;
	/**
	 * Insertion order is kept by LinkedHashMap; nothing in this class reads or writes the map.
	 */
	Map<String, FileInformation> providedEntries = new LinkedHashMap<String, FileInformation>();
	/**
	 * Initializes the handler for the selected repository and folder node.
	 *
	 * @param svnRepository
	 *            The subversion repository specified.
	 * @param svnClientManager
	 *            The client manager that can access the repositories.
	 * @param ignoreEntryController
	 *            The controller bean that determines which entries should be
	 *            ignored.
	 * @param repositoryUrl
	 *            The root URL specified.
	 * @param requestedParentUrl
	 *            The URL of the parent that is being requested. Same as
	 *            <code>repositoryUrl</code> when listing the repository root.
	 * @param currentObject
	 *            The tree object that receives the listed entries.
	 * @param monitor
	 *            The progress monitor used for reporting and cancelling.
	 */
	public SVNSubversiveHandler(SVNRepository svnRepository,
			SVNClientManager svnClientManager, IgnoreEntryController ignoreEntryController,
			String repositoryUrl, String requestedParentUrl,
			ITreeObject currentObject, IProgressMonitor monitor) {
		g_svnRepository = svnRepository;
		g_svnClientManager = svnClientManager;
		g_ignoreEntryController = ignoreEntryController;
		g_repositoryUrl = repositoryUrl;
		g_requestedParentUrl = requestedParentUrl;
		g_currentObject = currentObject;
		g_monitor = monitor;
	}

	/**
	 * List entries in the specified folder inside the repository.
	 *
	 *
	 * @param svnPath
	 *            The svn path to access the folder, e.g.,
	 *            svn://host/path/to/repository/folderName/
	 * @param maxRevisionIn
	 *            The highest revision that was retrieved until now. The
	 *            revision of every listed entry will be compared to the max to
	 *            find the highest revision.
	 * @throws SVNException
	 */
	public void listContents(String svnPath, long maxRevisionIn)
			throws SVNException {

		// initialize the max revision as we get more data
		g_maxRevision = maxRevisionIn;

		// The path must already be URI-encoded; a path with raw spaces or other unescaped
		// characters makes this parse throw an SVNException to the caller.
		SVNURL svnURL = SVNURL.parseURIEncoded(svnPath);

		SVNLogClient logClient = g_svnClientManager.getLogClient();
		// Lists at HEAD for both peg and operative revision, fetching locks and recursing into
		// every subfolder, so each nested entry reaches the handler below.
		logClient.doList(svnURL, SVNRevision.HEAD, SVNRevision.HEAD, true,
				true, new ISVNDirEntryHandler() {

					@Override
					public void handleDirEntry(SVNDirEntry svnDirEntry)
							throws SVNException {

						// CANCEL Operation if necessary
						if (g_monitor.isCanceled()) {
							// TODO improve CANCEL
							throw new SVNException(SVNErrorMessage.create(
									SVNErrorCode.APMOD_ACTIVITY_NOT_FOUND,
									"CANCEL"));
						}

						// Keeps g_maxRevision as the highest revision seen so far, e.g. entries at
						// 12, 40 and 7 starting from 30 leave it at 40.
						long objectRevision = svnDirEntry.getRevision();
						if (objectRevision > g_maxRevision) {
							g_maxRevision = objectRevision;
						}

						SVNNodeKind svnNodeKind = svnDirEntry.getKind();
						// The kind reported by the entry is overwritten, so the null check below
						// always passes and folder handling depends only on file.isFolder().
						svnNodeKind = SVNNodeKind.FILE; // this is always the case

						if (svnNodeKind != null) {

							// prepare
							String objectUrl = svnDirEntry.getURL()
									.toDecodedString();
							// Strips the repository root so the progress text shows a path
							// relative to it; replace removes every occurrence, not only a leading
							// one.
							String objectUrlWithOffset = objectUrl.replace(
									g_repositoryUrl, "");

							g_monitor.subTask(objectUrlWithOffset + "");

							// g_currentObject_A is never assigned in this class, so it is passed
							// here as null.
							FileInformation file = new FileInformationSVN(svnDirEntry, svnPath, g_repositoryUrl,
									g_requestedParentUrl, g_ignoreEntryController, g_currentObject_A, null);
							// A RequestObject_B receives folders and files alike; any other tree
							// object receives files only.
							if (g_currentObject instanceof RequestObject_B) {
								g_currentObject.add(file);
							} else {
								if (! file.isFolder()) {
									g_currentObject.add(file);
								}
							}
							
						}
					}
				});
	}

	/**
	 * Adds the MDCMS SVN menus only for the Subversive repositories view; any other view part, an
	 * empty selection or more than two selected items add nothing.
	 */
	public static void createSVNPopupMenu(ViewPart viewPart, IContributionRoot menuManager) {

		if (viewPart instanceof RepositoriesView) {
			// If Repositories View Explorer
			ISelection selection = viewPart.getSite().getSelectionProvider().getSelection();
			if (selection != null) {
				MdSelection mdSelection = new MdSelection(viewPart);
				if (mdSelection.getSelectionSize() == 1) {
					// 1 Element Selected
					if (mdSelection.getFirstSelectionObject() instanceof RepositoryResource) {
						RepositoryResource repositoryResource = (RepositoryResource) mdSelection
								.getFirstSelectionObject();
						IRepositoryRoot repositoryRoot = (IRepositoryRoot) repositoryResource.getRepositoryResource()
								.getRoot();
						/**
						 * Add Separator
						 */
						menuManager.addContributionItem(new Separator(), null);
						// All SVN Entries
						if (repositoryRoot.getKind() == 3) {
							// REQUEST + Commit
							createSVNRequestMenu(menuManager, viewPart, true, false);
							// The commit menu is built with isDiff false, so its
							// commit-to-revision entries are never shown from here.
							createSVNCommitMenu(menuManager, viewPart, true, false);
						} else {
							// REQUEST (with differences) + Commit
							createSVNRequestMenu(menuManager, viewPart, true, true);
							createSVNCommitMenu(menuManager, viewPart, true, false);
						}
					}
				} else if (mdSelection.getSelectionSize() == 2) {
					// 2 Element Selected
					if (mdSelection.getFirstSelectionObject() instanceof RepositoryResource
							&& mdSelection.getSecondSelectionObject() instanceof RepositoryResource) {
						RepositoryResource repositoryResource = (RepositoryResource) mdSelection
								.getFirstSelectionObject();
						IRepositoryRoot repositoryRoot = (IRepositoryRoot) repositoryResource.getRepositoryResource()
								.getRoot();
						RepositoryResource repositoryResource_2 = (RepositoryResource) mdSelection
								.getSecondSelectionObject();
						IRepositoryRoot repositoryRoot_2 = (IRepositoryRoot) repositoryResource_2.getRepositoryResource()
								.getRoot();
						/**
						 * Add Separator
						 */
						menuManager.addContributionItem(new Separator(), null);
						// All SVN Entries
						if (repositoryRoot.getKind() == 3
								&& repositoryRoot_2.getKind() == 3) {
							// REQUEST differences
							createSVNRequestMenu(menuManager, viewPart, false, true);
						}
					}
				}
			}
		}
	}

	/**
	 * Extended popup menu
	 * 
	 * @param menuManager
	 * @param viewPart
	 */
	private static void createSVNRequestMenu(IContributionRoot menuManager, ViewPart viewPart, boolean isContent,
			boolean isDiff) {
		// Any failure while building the menu is logged and swallowed, so a broken entry never
		// stops the rest of the popup menu from opening.
		try {
			/**
			 * Create Menu
			 */
			IMenuManager mdcmsSvnMenuManager = new MenuManager("MDCMS SVN request", parameterDescriptor,
					"MDCMS SVN request");

			// The submenu is attached before it is filled, so it is still added, empty, if both
			// flags are false.
			menuManager.addContributionItem(mdcmsSvnMenuManager, null);

			if (isContent) {
				mdcmsSvnMenuManager.add(new ActionContributionItem(new SVNRequestContentDefaultAction(viewPart)));
				mdcmsSvnMenuManager.add(new ActionContributionItem(new SVNRequestContentAction(viewPart)));
			}

			if (isDiff) {
				/**
				 * Add Separator
				 */
				mdcmsSvnMenuManager.add(new Separator());

				// SVN Diff
				mdcmsSvnMenuManager
						.add(new ActionContributionItem(new SVNRequestDiffDefaultAction(viewPart)));
				// SVN Diff (new repository)
				mdcmsSvnMenuManager.add(new ActionContributionItem(new SVNRequestDiffAction(viewPart)));
			}
		} catch (Exception e) {
			MdLog.logError(e);
		}
	}
	
	/**
	 * Extended popup menu
	 * 
	 * @param menuManager
	 * @param viewPart
	 */
	private static void createSVNCommitMenu(IContributionRoot menuManager, ViewPart viewPart, boolean isContent,
			boolean isDiff) {
		try {
			/**
			 * Create Menu
			 */
			IMenuManager mdcmsSvnMenuManager = new MenuManager("MDCMS SVN commit", parameterDescriptor,
					"MDCMS SVN commit");

			// Attached before filling, as in the request menu; both flags false leave an empty
			// submenu.
			menuManager.addContributionItem(mdcmsSvnMenuManager, null);

			if (isContent) {
				// SVN Commit newest revision
				mdcmsSvnMenuManager
						.add(new ActionContributionItem(new SVNCommitNewRevDefaultAction(viewPart)));
				mdcmsSvnMenuManager.add(new ActionContributionItem(new SVNCommitNewRevAction(viewPart)));
			}

			if (isDiff) {
				/**
				 * Add Separator
				 */
				mdcmsSvnMenuManager.add(new Separator());

				// SVN Commit to Revision
				mdcmsSvnMenuManager
						.add(new ActionContributionItem(new SVNCommitToRevDefaultAction(viewPart)));
				mdcmsSvnMenuManager.add(new ActionContributionItem(new SVNCommitToRevAction(viewPart)));
			}
		} catch (Exception e) {
			MdLog.logError(e);
		}
	}
}
