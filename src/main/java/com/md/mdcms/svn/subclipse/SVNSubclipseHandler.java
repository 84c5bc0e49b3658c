/*
 * Lists an SVN URL recursively at HEAD through the SVNKit log client and turns each directory
 * entry into a FileInformationSVNT that is added to a target tree object. It also builds the MDCMS
 * request and commit submenus for a repositories view popup. An instance is built with the
 * repository, client manager, ignore controller, the repository and requested parent URLs, the
 * target tree object and a progress monitor. listContents then runs the listing, and its callback
 * reads and raises the running maximum revision held in the instance. The static menu methods need
 * no instance: createSVNPopupMenu inspects the selection and picks which submenus and action
 * groups the other two static methods add.
 */
package com.md.mdcms.svn.subclipse;

import com.md.mdcms.MdConstants;
import com.md.mdcms.MdLog;
import com.md.mdcms.controller.IgnoreEntryController;
import com.md.mdcms.model.FileInformation;
import com.md.mdcms.model.ITreeObject;
import com.md.mdcms.model.MdSelection;
import com.md.mdcms.model.RequestObject_B;
import com.md.mdcms.svn.subclipse.actions.SVNTRequestContentAction;
import com.md.mdcms.svn.subclipse.actions.SVNTRequestContentDefaultAction;
import com.md.mdcms.svn.subclipse.actions.SVNTRequestDiffAction;
import com.md.mdcms.svn.subclipse.actions.SVNTRequestDiffDefaultAction;
import com.md.mdcms.svn.subclipse.model.FileInformationSVNT;
import com.md.mdcms.svn.subversive.actions.SVNCommitNewRevAction;
import com.md.mdcms.svn.subversive.actions.SVNCommitNewRevDefaultAction;
import com.md.mdcms.svn.subversive.actions.SVNCommitToRevAction;
import com.md.mdcms.svn.subversive.actions.SVNCommitToRevDefaultAction;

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
import org.eclipse.team.svn.ui.repository.model.RepositoryResource;
import org.eclipse.ui.menus.IContributionRoot;
import org.eclipse.ui.part.ViewPart;
import org.tigris.subversion.subclipse.ui.repository.RepositoriesView;
import org.tmatesoft.svn.core.ISVNDirEntryHandler;
import org.tmatesoft.svn.core.SVNDirEntry;
import org.tmatesoft.svn.core.SVNErrorCode;
import org.tmatesoft.svn.core.SVNErrorMessage;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNNodeKind;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.io.SVNRepository;
import org.tmatesoft.svn.core.wc.SVNClientManager;
import org.tmatesoft.svn.core.wc.SVNRevision;

public class SVNSubclipseHandler implements MdConstants {
    private static Logger                 LOG;

    private IProgressMonitor              g_monitor;
    private SVNRepository                 g_svnRepository;
    private SVNClientManager              g_svnClientManager;
    private ITreeObject                   g_currentObject_A;
    private ITreeObject                   g_currentObject;
    /**
     * Highest entry revision seen so far: listContents seeds it from its argument and the listing
     * callback raises it. For example, a seed of 100 and entries at revisions 95, 130 and 120
     * leave it at 130.
     */
    private long                          g_maxRevision;
    /**
     * Prefix removed from each decoded entry URL to build the short path shown as the monitor's
     * subtask.
     */
    private String                        g_repositoryUrl;
    private String                        g_requestedParentUrl;
    /**
     * Handed unchanged to every FileInformationSVNT built during a listing.
     */
    private IgnoreEntryController         g_ignoreEntryController;

    Map<String, FileInformation>          providedEntries;
    static {
        SVNSubclipseHandler.LOG = LogManager.getLogger(SVNSubclipseHandler.class);
    }

    public SVNSubclipseHandler(final SVNRepository svnRepository, final SVNClientManager svnClientManager,
            final IgnoreEntryController ignoreEntryController, final String repositoryUrl,
            final String requestedParentUrl, final ITreeObject currentObject, final IProgressMonitor monitor) {
        // A fresh insertion-ordered map per handler, so entries from one handler never mix with
        // another's.
        this.providedEntries = new LinkedHashMap<String, FileInformation>();
        this.g_svnRepository = svnRepository;
        this.g_svnClientManager = svnClientManager;
        this.g_ignoreEntryController = ignoreEntryController;
        this.g_repositoryUrl = repositoryUrl;
        this.g_requestedParentUrl = requestedParentUrl;
        this.g_currentObject = currentObject;
        this.g_monitor = monitor;
    }

    /**
     * svnPath must be a URI-encoded URL, because parseURIEncoded throws SVNException on a
     * malformed one. doList runs with HEAD as both peg and operative revision, fetches locks, and
     * recurses (the two true flags). It calls the handler once per entry on this thread before
     * returning, so when it returns g_maxRevision and the target object are final.
     */
    public void listContents(final String svnPath, final long maxRevisionIn) throws SVNException {
        // Seeded before the listing starts so that the callback compares entry revisions against
        // the caller's value rather than one left over from an earlier call.
        this.g_maxRevision = maxRevisionIn;
        final SVNURL svnURL = SVNURL.parseURIEncoded(svnPath);
        this.g_svnClientManager.getLogClient().doList(svnURL, SVNRevision.HEAD, SVNRevision.HEAD, true, true,
                new ISVNDirEntryHandler() {
                    public void handleDirEntry(final SVNDirEntry entry) throws SVNException {
                        // Cancellation is checked once per entry. Throwing an SVNException whose
                        // message is "CANCEL" stops doList and propagates out of listContents to
                        // the caller. Entries added before the cancel stay in the target object.
                        if (SVNSubclipseHandler.this.g_monitor.isCanceled()) {
                            throw new SVNException(SVNErrorMessage.create(SVNErrorCode.APMOD_ACTIVITY_NOT_FOUND,
                                    "CANCEL"));
                        }
                        final long entryRevision = entry.getRevision();
                        // Only a larger revision replaces the maximum, so the value never goes
                        // down during a listing.
                        if (entryRevision > SVNSubclipseHandler.this.g_maxRevision) {
                            SVNSubclipseHandler.this.g_maxRevision = entryRevision;
                        }
                        final SVNNodeKind kind = entry.getKind();
                        final SVNNodeKind otherKind = SVNNodeKind.FILE;
                        final String entryURL = entry.getURL().toDecodedString();
                        // replace removes every occurrence of the repository URL, not just a
                        // leading one. With repository URL R, the entry URL R + "/trunk/a.txt"
                        // becomes "/trunk/a.txt".
                        final String entryPath = entryURL.replace(SVNSubclipseHandler.this.g_repositoryUrl, "");
                        SVNSubclipseHandler.this.g_monitor.subTask(new StringBuilder().append(entryPath).toString());
                        // Each entry is wrapped together with the listed path, both URLs and the
                        // ignore controller, so the FileInformation can place itself relative to
                        // the requested parent.
                        final FileInformation fileInformation = new FileInformationSVNT(entry, svnPath,
                                SVNSubclipseHandler.this.g_repositoryUrl, SVNSubclipseHandler.this.g_requestedParentUrl,
                                SVNSubclipseHandler.this.g_ignoreEntryController,
                                SVNSubclipseHandler.this.g_currentObject_A, null);
                        // When the target is a RequestObject_B, every entry is added, folders
                        // included. Any other target receives only the entries that are not
                        // folders.
                        if (SVNSubclipseHandler.this.g_currentObject instanceof RequestObject_B) {
                            SVNSubclipseHandler.this.g_currentObject.add(fileInformation);
                        } else if (!fileInformation.isFolder()) {
                            SVNSubclipseHandler.this.g_currentObject.add(fileInformation);
                        }
                    }
                });
    }

    /**
     * Acts only for a RepositoriesView with a non-null selection. One selected RepositoryResource
     * gets a separator plus the request and commit submenus. Two selected RepositoryResources get
     * a separator, and then the request submenu with only the difference actions if both roots
     * report kind 3. Any other selection size adds nothing.
     */
    public static void createSVNPopupMenu(final ViewPart view, final IContributionRoot contributionRoot) {
        if (view instanceof RepositoriesView) {
            final ISelection selection = view.getSite().getSelectionProvider().getSelection();
            if (selection != null) {
                final MdSelection mdSelection = new MdSelection(view);
                if (mdSelection.getSelectionSize() == 1) {
                    if (mdSelection.getFirstSelectionObject() instanceof RepositoryResource) {
                        final RepositoryResource repositoryResource = (RepositoryResource) mdSelection
                                .getFirstSelectionObject();
                        final IRepositoryRoot repositoryRoot = (IRepositoryRoot) repositoryResource
                                .getRepositoryResource().getRoot();
                        contributionRoot.addContributionItem(new Separator(), null);
                        // Root kind 3 gets the request submenu with content actions only; any
                        // other kind also gets the difference actions. The commit submenu gets
                        // content actions only in both branches.
                        if (repositoryRoot.getKind() == 3) {
                            createSVNRequestMenu(contributionRoot, view, true, false);
                            createSVNCommitMenu(contributionRoot, view, true, false);
                        } else {
                            createSVNRequestMenu(contributionRoot, view, true, true);
                            createSVNCommitMenu(contributionRoot, view, true, false);
                        }
                    }
                } else if (mdSelection.getSelectionSize() == 2) {
                    if (mdSelection.getFirstSelectionObject() instanceof RepositoryResource
                            && mdSelection.getSecondSelectionObject() instanceof RepositoryResource) {
                        final RepositoryResource firstRepositoryResource = (RepositoryResource) mdSelection
                                .getFirstSelectionObject();
                        final IRepositoryRoot firstRepositoryRoot = (IRepositoryRoot) firstRepositoryResource
                                .getRepositoryResource().getRoot();
                        final RepositoryResource secondRepositoryResource = (RepositoryResource) mdSelection
                                .getSecondSelectionObject();
                        final IRepositoryRoot secondRepositoryRoot = (IRepositoryRoot) secondRepositoryResource
                                .getRepositoryResource().getRoot();
                        // The separator is added before the kind test, so it appears whether or
                        // not the request submenu follows.
                        contributionRoot.addContributionItem(new Separator(), null);
                        if (firstRepositoryRoot.getKind() == 3 && secondRepositoryRoot.getKind() == 3) {
                            createSVNRequestMenu(contributionRoot, view, false, true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Registers the "MDCMS SVN request" submenu first and fills it afterwards. withContents adds
     * the default and plain content actions. withDifferences adds a separator and then the default
     * and plain diff actions. Any exception is logged and the remaining items are skipped, so the
     * submenu can stay partly filled.
     */
    private static void createSVNRequestMenu(final IContributionRoot contributionRoot, final ViewPart view,
            final boolean withContents, final boolean withDifferences) {
        try {
            final IMenuManager menuRequestContent = new MenuManager("MDCMS SVN request",
                    MdConstants.parameterDescriptor, "MDCMS SVN request");
            contributionRoot.addContributionItem(menuRequestContent, null);
            if (withContents) {
                menuRequestContent.add(new ActionContributionItem(
                        new SVNTRequestContentDefaultAction(view)));
                menuRequestContent.add(new ActionContributionItem(
                        new SVNTRequestContentAction(view)));
            }
            if (withDifferences) {
                menuRequestContent.add(new Separator());
                menuRequestContent.add(new ActionContributionItem(
                        new SVNTRequestDiffDefaultAction(view)));
                menuRequestContent.add(new ActionContributionItem(
                        new SVNTRequestDiffAction(view)));
            }
        } catch (Exception e) {
            MdLog.logError(e);
        }
    }

    /**
     * Same layout as the request menu: with the flags set, it adds the default and plain
     * new-revision commit actions, then a separator and the default and plain to-revision commit
     * actions. Exceptions are only logged, and the submenu keeps whatever was added before the
     * failure.
     */
    private static void createSVNCommitMenu(final IContributionRoot contributionRoot, final ViewPart view,
            final boolean withContents, final boolean withDifferences) {
        try {
            final IMenuManager menuCommitContent = new MenuManager("MDCMS SVN commit",
                    MdConstants.parameterDescriptor, "MDCMS SVN commit");
            contributionRoot.addContributionItem(menuCommitContent, null);
            if (withContents) {
                menuCommitContent.add(new ActionContributionItem(
                        new SVNCommitNewRevDefaultAction(view)));
                menuCommitContent.add(new ActionContributionItem(
                        new SVNCommitNewRevAction(view)));
            }
            if (withDifferences) {
                menuCommitContent.add(new Separator());
                menuCommitContent.add(new ActionContributionItem(
                        new SVNCommitToRevDefaultAction(view)));
                menuCommitContent.add(new ActionContributionItem(
                        new SVNCommitToRevAction(view)));
            }
        } catch (Exception e) {
            MdLog.logError(e);
        }
    }
}
