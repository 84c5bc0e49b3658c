/*
 * Finds the Subversion repository that matches a URL or an Eclipse repository resource, and offers
 * to create a repository record when none matches. It then walks the repository tree from a
 * requested resource and wraps each selected file or folder as a FileInformationSVN item added to
 * the current request object. All state sits in fields of one shared instance.
 * determineMdSVNRepository is the only method that sets g_svnRepository, so it must succeed before
 * collectSVNEntries starts the walk. collectEntries and attachToParent then read the walk settings
 * that collectSVNEntries stored. The static print helpers and getTrunkLocation write diagnostic
 * details to a logger or to standard output.
 */
package com.md.mdcms.svn;

import com.md.mdcms.MdConstants;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdPrintHelper;
import com.md.mdcms.controller.AddController;
import com.md.mdcms.controller.ConnectionController;
import com.md.mdcms.controller.IgnoreEntryController;
import com.md.mdcms.controller.ListDataController;
import com.md.mdcms.controller.ViewController;
import com.md.mdcms.dialogs.AddModelDialog;
import com.md.mdcms.exception.UserException;
import com.md.mdcms.model.FileInformation;
import com.md.mdcms.model.IFileInformation;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.ITreeObject;
import com.md.mdcms.model.MdMessage;
import com.md.mdcms.model.MdSVNRepository;
import com.md.mdcms.model.RequestObject_B;
import com.md.mdcms.svn.subversive.model.FileInformationSVN;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.team.svn.core.connector.SVNConnectorException;
import org.eclipse.team.svn.core.resource.IRepositoryLocation;
import org.eclipse.team.svn.core.resource.IRepositoryResource;
import org.eclipse.team.svn.core.resource.IRepositoryRoot;
import org.eclipse.team.svn.core.svnstorage.SVNRemoteStorage;
import org.eclipse.team.svn.core.svnstorage.SVNRepositoryLocation;
import org.eclipse.team.svn.ui.repository.model.RepositoryResource;
import org.tmatesoft.svn.core.SVNDirEntry;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNLogEntry;
import org.tmatesoft.svn.core.SVNLogEntryPath;
import org.tmatesoft.svn.core.SVNNodeKind;
import org.tmatesoft.svn.core.SVNProperties;
import org.tmatesoft.svn.core.io.SVNFileRevision;
import org.tmatesoft.svn.core.io.SVNRepository;
import org.tmatesoft.svn.core.wc.SVNDiffStatus;

/**
 * Class svnhandler.
 * One central location for svn activities
 */
public class SVNHelper implements SVNHelperInterface, MdConstants {

    /**
     * Logger passed to MdLog calls and to the static print overloads; those overloads write at
     * debug level only.
     */
    private static Logger LOG = LogManager.getLogger(SVNHelper.class);


    /** instance */
    private static SVNHelper instance = null;
    /**
     * When equal to "SVN_TO_REVISION", collectEntries selects files by their revision history. Any
     * other value, including null, selects entries by comparing their last-changed revision to the
     * range.
     */
    private String g_sourceLocation = null;
    /**
     * Session used to load repository records, refresh the view and report errors. It is set only
     * by determineMdSVNRepository.
     */
    private Integer g_sessionId = null;
    /**
     * Checked for cancellation before each resource and each child entry, and used for sub-task
     * text. It must be set by collectSVNEntries before collectEntries runs.
     */
    private IProgressMonitor g_monitor = null;
    /**
     * Set to false when collectEntries finds the monitor cancelled, at the same point where the
     * walk returns early.
     */
    private boolean g_hasMoreWorkToDo = true;
    /**
     * When true, every visited entry is attached and the revision range is ignored.
     */
    private boolean g_isSVNCommit = false;
    /**
     * Start of the inclusive range. For example, with start 10 and end 20, an entry last changed
     * in 15 is attached and one changed in 21 is not.
     */
    private long g_startRevision = -1;
    /**
     * End of the inclusive range. collectEntries asks getFileRevisions for end + 1, while
     * getFileRevisionsFor passes end as given.
     */
    private long g_endRevision = -1;
    /**
     * Repository connection used for every listing and history query. It is assigned only after
     * testConnection succeeds.
     */
    private SVNRepository g_svnRepository = null;
    /**
     * Root resource of the current walk. Its URL, with the repository location URL removed, gives
     * the first path listed.
     */
    private RepositoryResource g_requestedRepositoryResource = null;
    /**
     * URL of the walk's root resource, handed to every FileInformationSVN built during the walk.
     */
    private String g_requestedUrl = null;
    /**
     * Base repository URL, trimmed to the matching record's MDURL. In revision mode it is removed
     * from child file URLs to get the path. For example, base "R" and entry "R/trunk/a.txt" give
     * "/trunk/a.txt".
     */
    private String g_repositoryUrl = null;

    /**
     * URL of the root resource's parent, also handed to each FileInformationSVN.
     */
    private String g_requestedParentUrl = null;
    /**
     * Passed to each FileInformationSVN built during the walk.
     */
    private IgnoreEntryController g_ignoreEntryController = null;
    /**
     * Passed as the model argument to each FileInformationSVN built in attachToParent.
     */
    private IModel g_currentObject_A = null;
    /**
     * Receives the attached entries. A RequestObject_B takes files and folders; any other tree
     * object takes files only.
     */
    private ITreeObject g_currentObject_BC = null;

    /**
     * Gets instance of the SVNHelper class.
     *
     * This class is a singleton type class, so the client must request
     * an instance of the class to run the methods contained.
     *
     * @return SVNHelper instance
     */
    public static SVNHelper getInstance() {

        // double lock for concurrent threads
        if (instance == null) {
            // The second null check inside the lock stops two threads that both saw null from each
            // creating an instance. Because there is one instance, its fields are shared by all
            // callers.
            synchronized (SVNHelper.class) {
                if (instance == null) {
                    instance = new SVNHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Tries to determine the MdSVNRepository that corresponds to
     * the repositoryUrl or requestedRepositoryResource.
     * If not found, it offers to create a new one.
     * @param sessionId
     * @param repositoryUrl
     * @param requestedRepositoryResource RepositoryResource
     * @returns SVNRepository
     */
    @Override
    public SVNRepository determineMdSVNRepository(Integer sessionId,
            String repositoryUrl, Object requestedRepositoryResource) { // RepositoryResource

        // unwrap parameters
        this.g_sessionId = sessionId;
        // The URL is overwritten on every call. The resource is replaced only when a non-null one
        // is passed, so otherwise the previous call's resource stays in place.
        this.g_repositoryUrl = repositoryUrl;
        if (requestedRepositoryResource != null) {
            this.g_requestedRepositoryResource = (RepositoryResource) requestedRepositoryResource;
        }


        // internal variables
        MdSVNRepository mdRepository = new MdSVNRepository();
        // The loop repeats after the user creates a repository record, so the lookup and the
        // connection test run again against the new record.
        boolean tryAgain = true;

        while (tryAgain) {
            if (this.g_repositoryUrl != null) {
                MdLog.logInfo("income g_repositoryUrl: " + this.g_repositoryUrl);
                // Loads every stored MdSVNRepository record for the session so that its MDURL
                // values can be compared with the incoming URL.
                IModel listObject = ListDataController.getInitialTableLoad(
                        ConnectionController.getRepository(this.g_sessionId),
                        MdSVNRepository.class, null, null, null, null, null);

                Iterator iterator = listObject.getList().iterator();
                while (iterator.hasNext()) {
                    IModel model = (IModel) iterator.next();
                    String repoUrl = model.getFieldValue("MDURL");

                    // The first record whose MDURL is a prefix wins, so list order decides between
                    // overlapping prefixes. For example, incoming "R/trunk/x" with a record "R"
                    // sets the URL to "R". With no match the URL stays unchanged.
                    if (this.g_repositoryUrl.startsWith(repoUrl)) {
                        this.g_repositoryUrl = repoUrl;
                        break;
                    }
                }
            } else {
                // Without a URL, the stored resource must be non-null; its location URL becomes
                // the repository URL.
                IRepositoryLocation repLoc = this.g_requestedRepositoryResource.getRepositoryResource().getRepositoryLocation();
                this.g_repositoryUrl = repLoc.getUrl();
            }

            MdLog.logInfo("Repository url set: " + this.g_repositoryUrl);
            // A false result means no stored record matches the URL, so the user is asked whether
            // to create one.
            if (!mdRepository.createRepositoryDetail(this.g_repositoryUrl, sessionId)) {
                if (MessageDialog.openQuestion(Display.getDefault().getActiveShell(),
                        "Create SVN repository location?",
                        "Do you want to create the SVN repository location now?")) {
                    // If the user cancels the add dialog, nothing is created and the next pass
                    // asks the question again. This continues until a record exists or the user
                    // answers No.
                    createMdSVNRepository(this.g_sessionId);
                    ViewController.refreshView(
                            "com.md.mdcms.views.MdSVNRepositoryView",
                            this.g_sessionId, null);
                } else {
                    // Answering No returns null and leaves g_svnRepository unchanged.
                    return null;
                }
            } else {
                try {
                    // A failed test or a UserException returns null. The connection is stored and
                    // the loop ends only on success.
                    if (mdRepository.testConnection(2)) {
                        this.g_svnRepository = mdRepository.getSvnRepository();
                        tryAgain = false;
                    } else {
                        return null;
                    }
                } catch (UserException e) {
                    return null;
                }
            }
        }

        return this.g_svnRepository;
    }

    /**
     * creates file/folder entries
     *
     * @param monitor IProgressMonitor
     * @param sourceLocation String
     * @param isSVNCommit boolean
     * @param ignoreEntryController IgnoreEntryController
     * @param requestedRepositoryResource RepositoryResource
     * @param startRevision long
     * @param endRevision long
     * @param currentRequestObject ITreeObject
     */
    @Override
    public void collectSVNEntries(IProgressMonitor monitor, String sourceLocation,
            boolean isSVNCommit, IgnoreEntryController ignoreEntryController,
            Object requestedRepositoryResource, long startRevision, long endRevision,
            ITreeObject currentRequestObject) throws Exception {

        // Every parameter goes into a field because the recursive collectEntries and both
        // attachToParent overloads read these values rather than taking arguments.
        this.g_monitor = monitor;
        this.g_sourceLocation = sourceLocation;
        this.g_isSVNCommit = isSVNCommit;
        this.g_ignoreEntryController = ignoreEntryController;
        this.g_startRevision = startRevision;
        this.g_endRevision = endRevision;
        this.g_currentObject_BC = currentRequestObject;
        // The cast requires a RepositoryResource and fails with ClassCastException for any other
        // type. The resource's parent, used just below, must be non-null.
        this.g_requestedRepositoryResource = (RepositoryResource) requestedRepositoryResource;

        // root node
        this.g_requestedUrl = this.g_requestedRepositoryResource.
            getRepositoryResource().getUrl();
        this.g_requestedParentUrl = this.g_requestedRepositoryResource.
            getParent().getRepositoryResource().getUrl();

        MdLog.logInfo("requestedUrl: " + this.g_requestedUrl);

        // The walk starts with the root resource, so the first call takes the RepositoryResource
        // branch and later calls receive SVNDirEntry children.
        collectEntries(this.g_requestedRepositoryResource);
    }

    /**
     * lookup file/folder entries for entryPath and
     * attach entries to the parent folder, items which are
     * not within the start and end revision are ignored.
     *
     * @param repositoryResource Object
     * @throws Exception
     */
    public void collectEntries(Object repositoryResource) throws Exception {

        // Cancellation is checked on entry, so a cancelled monitor stops the walk before the
        // resource is attached or listed.
        if (g_monitor.isCanceled()) {
            this.g_hasMoreWorkToDo = false;
            return;
        }

        Collection<SVNDirEntry> entries = null;
        String repositoryResourcePath = null;

        if (repositoryResource instanceof RepositoryResource) {
            RepositoryResource rf = (RepositoryResource) repositoryResource;

            // The path comes from the stored root resource, not from rf. The two are the same
            // object when called from collectSVNEntries. For example, resource "L/trunk/src" under
            // location "L" gives "/trunk/src".
            repositoryResourcePath = this.g_requestedRepositoryResource.
                getRepositoryResource().getUrl();

            repositoryResourcePath = repositoryResourcePath.
                replace(this.g_requestedRepositoryResource.getRepositoryResource().
                        getRepositoryLocation().getUrl(), "");

            // monitor action
            g_monitor.subTask("file: " + rf.getRepositoryResource().getUrl());
            // Pauses 5 ms per resource. An interrupt surfaces as InterruptedException and ends the
            // whole walk.
            Thread.sleep(5);

            // start attaching root path to the current object
            if (this.g_sourceLocation != null && this.g_sourceLocation.equals("SVN_TO_REVISION")) {
                MdLog.logInfo("commit only revision: " + this.g_startRevision);

                List<SVNFileRevision> revisions = new ArrayList<SVNFileRevision>();
                try {
                    // Fetches the root path's history from the start revision to end + 1 and logs
                    // each revision with its revision properties.
                    this.g_svnRepository.getFileRevisions(
                            repositoryResourcePath, revisions, this.g_startRevision,
                            this.g_endRevision + 1);
                    MdLog.logInfo(LOG, "=====================================================");
                    MdLog.logDebug(LOG, "Current revision for file: " + repositoryResourcePath
                            + " / " + rf.getRevision());
                    for (SVNFileRevision revision : revisions) {
                        MdLog.logDebug(LOG, "Revision for file: " + repositoryResourcePath + " / "
                                + revision.getRevision());

                        if (revision.getRevision() == this.g_startRevision) {
                        }

                        SVNProperties svnProperties =  revision.getRevisionProperties();
                        for (String key : svnProperties.asMap().keySet()) {
                            MdLog.logInfo(LOG, "Key: " + key + " / value: " + svnProperties.getStringValue(key));
                        }
                    }
                    MdLog.logInfo(LOG, "=====================================================");

                    // mdrevnValue equals the start revision here, so the test reduces to
                    // isSVNCommit or start not above end. For example, with start 12 and end 15
                    // the root is attached and tagged "12".
                    long mdrevnValue = 0;
                    try {
                        mdrevnValue = this.g_startRevision;

                        if (this.g_isSVNCommit ||
                                (mdrevnValue >= this.g_startRevision && mdrevnValue <= this.g_endRevision)) {

                            attachToParent(rf, String.valueOf(this.g_startRevision));
                        }
                    } catch (Exception e) {
                        MdLog.logError(LOG, e);
                    }
                } catch (Exception e) {
                    // A history lookup failure is logged as a warning; the method still goes on to
                    // list the root's children.
                    MdLog.logWarning(LOG, "tried to get revisions for: " +
                            repositoryResourcePath + " / revision: " + this.g_startRevision, e);
                }
            } else {
                // land here to attach entries to folders
                long mdrevnValue = 0;
                try {
                    // A revision that cannot be parsed leaves 0. That fails a range starting above
                    // 0, so such a root is attached only when isSVNCommit is true.
                    mdrevnValue = Long.valueOf(rf.getRevision()).longValue();
                } catch (Exception e) {
                    MdLog.logError(LOG, e);
                }

                if (this.g_isSVNCommit ||
                        (mdrevnValue >= this.g_startRevision && mdrevnValue <= this.g_endRevision)) {

                    attachToParent(rf);
                }
            }

        } else if (repositoryResource instanceof SVNDirEntry) {
            // A subfolder reached by recursion. Folders are filtered by last-changed revision in
            // every mode, including revision mode.
            SVNDirEntry svnDirEntry = (SVNDirEntry) repositoryResource;
            MdPrintHelper.printSVNDirEntry(LOG, svnDirEntry);

            String entryUrl = svnDirEntry.getURL().toDecodedString();
            String repositoryRoot = svnDirEntry.getRepositoryRoot().toDecodedString();
            // The path is the entry URL with the repository root removed. For example, root "R"
            // and entry "R/trunk/lib" give "/trunk/lib".
            repositoryResourcePath = entryUrl.replace(repositoryRoot, "");

            long revision = svnDirEntry.getRevision();

            if (this.g_isSVNCommit ||
                    (revision >= this.g_startRevision && revision <= this.g_endRevision)) {
                attachToParent(svnDirEntry);
            }
        }

        try {
            // Revision -1 lists the latest revision of the folder. If getDir throws, the error is
            // logged and the children of this folder are skipped.
            entries = this.g_svnRepository.getDir(repositoryResourcePath, -1,
                    (SVNProperties)null, (Collection) null);
        } catch (SVNException e) {
            MdLog.logError(e);
            return;
        }

        // Children are handled in listing order, and folders recurse immediately. Each folder is
        // therefore attached before its own contents and before its later siblings, which gives a
        // depth-first, pre-order result.
        for (SVNDirEntry svnDirEntry : entries) {
            if (g_monitor.isCanceled()) {
                this.g_hasMoreWorkToDo = false;
                return;
            }

            long revision = svnDirEntry.getRevision();

            // Directories always recurse, whatever the mode, so filtering applies to individual
            // entries and never prunes a subtree.
            if (svnDirEntry.getKind() == SVNNodeKind.DIR) {
                collectEntries(svnDirEntry);

                /*  land here for svn to SVN commit */
            } else if (this.g_sourceLocation != null
                    && this.g_sourceLocation.equals("SVN_TO_REVISION")) {
                boolean hasRevision = false;
                List<SVNFileRevision> revisions = new ArrayList<SVNFileRevision>();
                String entryPath = null;
                try {
                    String entryUrl = svnDirEntry.getURL().toDecodedString();
                    // File paths in this mode are built by removing g_repositoryUrl. This differs
                    // from folders, which remove the entry's repository root.
                    entryPath = entryUrl.replace(this.g_repositoryUrl, "");
                    this.g_svnRepository.getFileRevisions(
                            entryPath, revisions, this.g_startRevision, this.g_endRevision + 1);
                    MdLog.logInfo(LOG, "=====================================================");
                    MdLog.logDebug(LOG, "Current revision for file: " + entryPath
                            + " / " + svnDirEntry.getRevision());
                    for (SVNFileRevision svnFileRevision : revisions) {
                        MdLog.logDebug(LOG, "Revision for file: " + entryPath + " / "
                                + svnFileRevision.getRevision());

                        // A file is kept only if its history within the range holds a revision
                        // exactly equal to the start. A file changed only at start + 1 is skipped.
                        if (svnFileRevision.getRevision() == this.g_startRevision) {
                            // is revision which we needed, found path --> add parent
                            hasRevision = true;
                        }
                    }
                    MdLog.logInfo(LOG, "=====================================================");

                    try {
                        if (hasRevision) {
                            attachToParent(svnDirEntry, String.valueOf(this.g_startRevision));
                        }
                    } catch (Exception e) {
                        MdLog.logError(LOG, e);
                    }
                } catch (Exception e) {
                    // A failed history lookup for one file is logged as a warning, and the loop
                    // moves on to the next sibling.
                    MdLog.logWarning(LOG, "tried to get revisions for: "
                            + entryPath + " / revision: " + this.g_startRevision, e);
                }

                /* land here for all other SVN imports */
            } else {
                // Outside revision mode, files pass on isSVNCommit or on a last-changed revision
                // inside the inclusive range.
                if (this.g_isSVNCommit ||
                        (revision >= this.g_startRevision && revision <= this.g_endRevision)) {
                    attachToParent(svnDirEntry);
                }
            }
        }
    }

    // attach root path to the current object
    /**
     * attachToParent to currentObject_BC
     * @param repositoryResource Object
     */
    private void attachToParent(Object repositoryResource) throws InterruptedException {

        // Wraps the resource with the walk context held in the fields. A null revision tag marks
        // an entry selected by range rather than by a specific revision.
        FileInformation fileInformation = new FileInformationSVN(
            repositoryResource, this.g_requestedUrl,  this.g_repositoryUrl,
            this.g_requestedParentUrl, this.g_ignoreEntryController, this.g_currentObject_A, null);

        // monitor action
        g_monitor.subTask("file: " + fileInformation.getFieldValue("OBJPTH") + "/" +
                fileInformation.getFieldValue("MDOBJN"));
        Thread.sleep(5);

        // Folders are kept only for a RequestObject_B; other request objects receive files alone.
        if (this.g_currentObject_BC instanceof RequestObject_B) {
            this.g_currentObject_BC.add(fileInformation);
        } else if (fileInformation.isFolder() == false) {
            this.g_currentObject_BC.add(fileInformation);
        }
    }

    /**
     * attachToParent to currentObject_BC with a commit to revision GUI option
     * @param repositoryResource
     * @param commitToRevision
     * @throws InterruptedException
     */
    private void attachToParent(Object repositoryResource, String commitToRevision) throws InterruptedException {

        // Same as the single-argument overload, but the FileInformationSVN carries the start
        // revision as its commit-to-revision value.
        FileInformation fileInformation = new FileInformationSVN(repositoryResource,
            this.g_requestedUrl, this.g_repositoryUrl, this.g_requestedParentUrl,
            this.g_ignoreEntryController, this.g_currentObject_A, commitToRevision);

        // monitor action
        g_monitor.subTask("file: " + fileInformation.getFieldValue("OBJPTH") + "/" +
                fileInformation.getFieldValue("MDOBJN"));
        Thread.sleep(5);

        if (this.g_currentObject_BC instanceof RequestObject_B) {
            this.g_currentObject_BC.add(fileInformation);
        } else if (fileInformation.isFolder() == false) {
            this.g_currentObject_BC.add(fileInformation);
        }
    }

    public void createMdSVNRepository(Integer sessionId) {
        // Passes null, so the dialog is pre-filled from the current g_repositoryUrl field, if any.
        createMdSVNRepository(sessionId, null);
    }

    /**
     * createSvnRepository
     * @param sessionId
     */
    public void createMdSVNRepository(Integer sessionId, String repositoryUrl) {

        try {
            // Creates a blank repository model for the session, which the add dialog then fills
            // in.
            IModel model = AddController.preAdd(
                    ConnectionController.getRepository(sessionId), MdSVNRepository.class);

            if (repositoryUrl != null) {
                // A given URL replaces the shared field, so later lookups on this instance use it
                // too.
                this.g_repositoryUrl = repositoryUrl;
            }

            if (this.g_repositoryUrl != null) {
                model.getFieldsField("MDURL").setValue(this.g_repositoryUrl);
            }

            // The dialog opens only when preAdd reports the model as usable; otherwise nothing is
            // shown.
            if (model.isOk() == true) {
                AddModelDialog amd = new AddModelDialog(
                        Display.getDefault().getActiveShell() ,model, "Add");
                if (amd.open() == Window.OK) {
                    model = amd.getModel();
                }
            }
        } catch (Exception e) {
            // Any failure is reported through MdMessage under the stored g_sessionId field rather
            // than the sessionId argument.
            new MdMessage(this.g_sessionId, 30, "creation of svnRepository", e, true);
        }
    }

    /**
     * get list of all file revisions for object
     * @param object Object
     * @return List<SVNFileRevision>
     */
    @Override
    @SuppressWarnings("unchecked")
    public List<SVNFileRevision> getFileRevisionsFor(Object object)
        throws SVNException {

        // A FileInformationSVN is built with an empty requested URL and no controller or model,
        // only to derive the entry path stored under ENTPTH.
        IFileInformation fi = new FileInformationSVN(
                object, "", this.g_repositoryUrl, this.g_requestedParentUrl, null, null, null);

        String entpthValue = fi.getFieldValue("ENTPTH");

        @SuppressWarnings("rawtypes")
        List revisions = new ArrayList();
        // Uses the range stored by the last walk, passing the end unchanged. An SVNException from
        // the query propagates to the caller.
        this.g_svnRepository.getFileRevisions(entpthValue, revisions,
                this.g_startRevision, this.g_endRevision);

        for (Iterator it = revisions.iterator(); it.hasNext();) {
            SVNFileRevision revision =  (SVNFileRevision) it.next();
            MdLog.logDebug(LOG, "Revision for file: "
                    + entpthValue + " / " + revision.getRevision());
        }

        // The raw list is cast as a whole; its elements were already cast one by one in the
        // logging loop.
        return (List<SVNFileRevision>) revisions;
    }

    /**
     * appliesForSVN
     * @param object
     * @return boolean / true
     */
    public static boolean checkResourceIsSVN(Object object) {
        // Returns true only for RepositoryResource instances; null and every other type give
        // false.
        try {
            if (object instanceof RepositoryResource) {
                return true;
            }
        } catch (Exception e) {
            MdLog.logError(e);
        }
        return false;
    }

    /**
     * @param root IRepositoryRoot
     */
    private static void doLoop(IRepositoryRoot root) {
        // Prints only the direct children of the root, without recursing. A connector error is
        // logged after any children already printed.
        IRepositoryResource[] repoResources = null;
        try {
            repoResources = root.getChildren();
            if (repoResources != null && repoResources.length > 0) {
                for (int i = 0; i < repoResources.length; i++) {
                    IRepositoryResource repoResource = repoResources[i];
                    print(repoResource);
                }
            }
        } catch (SVNConnectorException e) {
            MdLog.logError(e);
        }
    }

    /**
     * @param repoResource IRepositoryResource
     */
    private static void print(IRepositoryResource repoResource) {
        // Writes to standard output, not to the logger. A connector error part-way through leaves
        // a partial block printed.
        try {
            repoResource.getRepositoryLocation();

            System.out.println("****************** START ********************************");
            System.out.println("Name          : " + repoResource.getName());
            System.out.println("Revision      : " + repoResource.getRevision());
            System.out.println("Location      : " +
                    repoResource.getRepositoryLocation().getTrunkLocation());
            System.out.println("Url           : " + repoResource.getUrl());
            System.out.println("Info          : " + repoResource.getInfo());

            System.out.println("****************** END ********************************");
        } catch (SVNConnectorException e) {
            MdLog.logError(e);
        }
    }

    /**
     * print
     * @param logger LOG
     * @param entry SVNDirEntry
     */
    public static void print(Logger logger, SVNDirEntry entry) {

        // A null entry produces no output. Otherwise all fields are joined into one debug line.
        if (entry != null) {
            StringBuffer sb = new StringBuffer();
            sb.append("=> DIR => ");

            sb.append("> Author <");
            sb.append(entry.getAuthor());
            sb.append(" / ");

            sb.append("> Message <");
            sb.append(entry.getCommitMessage());
            sb.append(" / ");

            sb.append("> Name <");
            sb.append(entry.getName());
            sb.append(" / ");

            sb.append("> relative path <");
            sb.append(entry.getRelativePath());
            sb.append(" / ");

            sb.append("> revision <");
            sb.append(entry.getRevision());
            sb.append(" / ");

            sb.append("> size <");
            sb.append(entry.getSize());
            sb.append(" / ");

            sb.append("> date <");
            sb.append(entry.getDate());
            sb.append(" / ");

            sb.append("> external parent url <");
            sb.append(entry.getExternalParentUrl());
            sb.append(" / ");

            sb.append("> Kind <");
            sb.append(entry.getKind());
            sb.append(" / ");

            sb.append("> URL <");
            sb.append(entry.getURL());

            logger.debug(sb.toString());
        }
    }

    /**
     * print
     * @param logger Logger
     * @param entry SVNLogEntry
     */
    public static void print(Logger logger, SVNLogEntry entry) {

        // The entry must be non-null; unlike the SVNDirEntry overload, this method does not check.
        StringBuffer sb = new StringBuffer();
        sb.append("=> LOG => ");

        sb.append("> Author <");
        sb.append(entry.getAuthor());
        sb.append(" / ");

        sb.append("> revision <");
        sb.append(entry.getRevision());
        sb.append(" / ");

        sb.append("> date <");
        sb.append(entry.getDate());
        sb.append(" / ");

        sb.append("> Message <");
        sb.append(entry.getMessage());
        sb.append(" / ");

        logger.debug(sb.toString());
    }

    /**
     * print path data
     * @param logger Logger
     * @param entry SVNLogEntryPath
     */
    public static void print(Logger logger, SVNLogEntryPath entry) {

        // The entry must be non-null; a null path entry throws at the first getter.
        StringBuffer sb = new StringBuffer();
        sb.append("=> LOG PATH => ");

        sb.append("> Type <");
        sb.append(entry.getType());
        sb.append(" / ");

        sb.append("> copy path <");
        sb.append(entry.getCopyPath());
        sb.append(" / ");

        sb.append("> copy revision <");
        sb.append(entry.getCopyRevision());
        sb.append(" / ");

        sb.append("> path <");
        sb.append(entry.getPath());
        sb.append(" / ");

        sb.append("> kind <");
        sb.append(entry.getKind());
        sb.append(" / ");

        logger.debug(sb.toString());
    }

    /**
     * print
     * @param LOG Logger
     * @param fileEntries Map<String, MdSVNObject>
     */
    public static void print(Logger LOG, Map<String, MdSVNObject> fileEntries) {

        // Prints each object's log path and then its directory entry. A null log path throws,
        // while a null directory entry is skipped by its overload.
        LOG.debug("===>>> START Found objects START <<<===");
        for (String key : fileEntries.keySet()) {
            MdSVNObject mdsvnobj = fileEntries.get(key);
            SVNLogEntryPath logEntryPath = mdsvnobj.getLogEntryPath();
            SVNDirEntry dirEntry = mdsvnobj.getDirEntry();
            print(LOG, logEntryPath);
            print(LOG, dirEntry);
        }
        LOG.debug("===>>> END Found objects END <<<===");
    }

    /**
     * print
     * @param logger Logger
     * @param diffStatus SVNDiffStatus
     */
    public static void print(Logger logger, SVNDiffStatus diffStatus) {

        StringBuffer sb = new StringBuffer();
        sb.append("=> LOG SVNDiffStatus => ");

        sb.append("> modificationType <");
        sb.append(diffStatus.getModificationType());
        sb.append(" / ");

        sb.append("> kind <");
        sb.append(diffStatus.getKind());
        sb.append(" / ");

        sb.append("> path <");
        sb.append(diffStatus.getPath());
        sb.append(" / ");

        sb.append("> url <");
        sb.append(diffStatus.getURL());
        sb.append(" / ");

        sb.append("> file <");
        // getFile() must return a file; a null file throws here, and nothing is logged for that
        // status.
        sb.append(diffStatus.getFile().getAbsolutePath());
        sb.append(" / ");

        sb.append("> propertiesModified <");
        sb.append(diffStatus.isPropertiesModified());
        sb.append(" / ");

        logger.debug(sb.toString());
    }

    /**
     *
     * @return String
     */
    public static String getTrunkLocation() {
        // Builds a new location from fixed label, URL and user settings instead of reading a
        // stored location.
        IRepositoryLocation repoLocation = new SVNRepositoryLocation();
        repoLocation.setLabel("MDCMS repository");
        repoLocation.setUrl("https://repo.example:2011/svn/dev");
        repoLocation.setPassword("<PASSWORD>");
        repoLocation.setUsername("svnuser");
        repoLocation.acquireSVNProxy();

        String trunkLocation = repoLocation.getTrunkLocation();
        String branchLocation = repoLocation.getBranchesLocation();
        String id = repoLocation.getId();

        System.out.println("trunkLocation: " + trunkLocation);
        System.out.println("branchesLocation: " + branchLocation);
        System.out.println("id: " + id);

        // Lists the direct children of this location's root through doLoop, which logs rather than
        // throws on connector errors.
        IRepositoryRoot repositoryRoot = repoLocation.getRepositoryRoot();
        System.out.println("Trunk location: " +
                repositoryRoot.getRepositoryLocation().getTrunkLocation());

        doLoop(repositoryRoot);

        try {
            // Prints the URL of every repository location registered in the remote storage. Any
            // exception is printed and does not stop the method.
            SVNRemoteStorage remoteStorage = SVNRemoteStorage.instance();
            IRepositoryLocation[] repositoryLocations =
                remoteStorage.getRepositoryLocations();

            for (int i = 0; i < repositoryLocations.length; i++) {
                IRepositoryLocation repLoc = repositoryLocations[i];
                System.out.println("RepositoryLocation url: " + repLoc.getUrl());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Returns the trunk location of the location built above, whatever the loops printed.
        return trunkLocation;
    }
}
