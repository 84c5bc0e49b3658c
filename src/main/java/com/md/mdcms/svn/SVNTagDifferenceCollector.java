/*
 * Compares the current contents of two tag URLs in a Subversion repository and, for each file
 * added, modified or deleted between them, finds the trunk commit that made the same kind of
 * change. Callers set the client manager, repository URL, repository location, both tag URLs and
 * the start and end revisions, then call run. run derives the trunk and tags URLs and fills three
 * SVNInformation lists from a diff status taken at HEAD. It then walks the trunk log between the
 * two revisions and attaches each matching log entry both to its SVNInformation and to a map for
 * that change kind. The maps are read only by showDiffs, which writes revision properties to the
 * debug log; results leave through the three list getters.
 */
package com.md.mdcms.svn;

import com.md.mdcms.MdConstants;
import com.md.mdcms.MdLog;
import com.md.mdcms.exception.UserException;
import com.md.mdcms.svnkit.ren.SVNInformation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.team.svn.core.resource.IRepositoryLocation;
import org.tmatesoft.svn.core.ISVNLogEntryHandler;
import org.tmatesoft.svn.core.SVNDepth;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNLogEntry;
import org.tmatesoft.svn.core.SVNLogEntryPath;
import org.tmatesoft.svn.core.SVNProperties;
import org.tmatesoft.svn.core.SVNPropertyValue;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.internal.util.SVNPathUtil;
import org.tmatesoft.svn.core.io.SVNRepository;
import org.tmatesoft.svn.core.wc.ISVNDiffStatusHandler;
import org.tmatesoft.svn.core.wc.SVNClientManager;
import org.tmatesoft.svn.core.wc.SVNDiffStatus;
import org.tmatesoft.svn.core.wc.SVNRevision;
import org.tmatesoft.svn.core.wc.SVNStatusType;

public class SVNTagDifferenceCollector implements MdConstants {
    private static Logger LOG = LogManager.getLogger(SVNTagDifferenceCollector.class);

    /**
     * Supplies the trunk and tags locations that run appends to g_svnPath_full_url; run
     * dereferences it, so it must be set first.
     */
    private IRepositoryLocation g_iRepositoryLocation = null;
    private String g_svnPath_full_url = null;
    private String g_trunk_full_url = null;
    private String g_tag_full_url = null;
    /**
     * Only stored and returned by its accessors; no method in this class reads it.
     */
    private String g_path2_short_url = null;
    private String g_tag1_long_url = null;
    private String g_tag2_long_url = null;

    private SVNRepository g_svnRepository;
    private SVNClientManager g_svnClientManager;

    /**
     * Filled by collectDiffStatus with one entry per diff status of the matching type. The getters
     * return these same list objects, and run appends without clearing them, so a second run on
     * one instance adds further entries.
     */
    private List<SVNInformation> addedFiles = new ArrayList<SVNInformation>();
    private List<SVNInformation> modifiedFiles = new ArrayList<SVNInformation>();
    private List<SVNInformation> deletedFiles = new ArrayList<SVNInformation>();

    /**
     * Raw bounds from the setters, -1 until set; run copies them into g_startRev and g_endRev
     * before the trunk log walk.
     */
    private long g_startRevision = -1;
    private long g_endRevision = -1;

    /**
     * Single-element holders that collectEntries reads as its log range; collectRevisions writes
     * into the same slots when a tag match is found.
     */
    private long g_startRev[] = new long[]{-1};
    private long g_endRev[] = new long[]{-1};

    /**
     * Trunk path relative to the repository root, computed at the start of collectEntries and
     * prefixed onto diff paths by checkPath.
     */
    private String g_trunk_repository_path = null;

    /**
     * Keyed by repository-rooted changed path; the value is the last log entry the trunk log
     * handler matched for that path.
     */
    private Map<String, SVNLogEntry> addedEntries = new HashMap<>();
    private Map<String, SVNLogEntry> modifiedEntries = new HashMap<>();
    private Map<String, SVNLogEntry> deletedEntries = new HashMap<>();

    public void run() throws UserException, SVNException {

        // collectEntries needs this repository to read the repository root when it derives the
        // trunk path.
        g_svnRepository = g_svnClientManager.createRepository(SVNURL.parseURIEncoded(g_svnPath_full_url), true);

        MdLog.logDebug(LOG, "tag1: " + g_tag1_long_url);
        MdLog.logDebug(LOG, "tag2: " + g_tag2_long_url);

        // For example, a trunk location of "trunk" appended to the repository URL gives that URL
        // followed by "/trunk".
        g_trunk_full_url = SVNPathUtil.append(g_svnPath_full_url, g_iRepositoryLocation.getTrunkLocation());
        MdLog.logDebug(LOG, "trunk_full_url: " + g_trunk_full_url);

        g_tag_full_url = SVNPathUtil.append(g_svnPath_full_url, g_iRepositoryLocation.getTagsLocation());
        MdLog.logDebug(LOG, "tag_full_url: " + g_tag_full_url);


        // Must run before collectEntries, because checkPath can match only paths already present
        // in the three lists.
        SVNTagDifferenceCollector.this.collectDiffStatus();


        // revisions are taken from the setters rather than computed by collectRevisions
        g_startRev[0] = g_startRevision;
        g_endRev[0] = g_endRevision;

        // collectEntries sets g_trunk_repository_path before its log walk, and checkPath relies on
        // it; showDiffs then reads the maps that walk fills.
        SVNTagDifferenceCollector.this.collectEntries();
        SVNTagDifferenceCollector.this.showDiffs();


    }

    private void collectDiffStatus()
            throws UserException {

        // Both sides are read at HEAD, so the comparison reflects the current contents of the two
        // tags and not the start and end revisions from the setters.
        final SVNRevision startSVNRevision = SVNRevision.HEAD;
        final SVNRevision endSVNRevision = SVNRevision.HEAD;

        try {

            SVNURL svnurl1 = SVNURL.parseURIEncoded(g_tag1_long_url);
            SVNURL svnurl2 = SVNURL.parseURIEncoded(g_tag2_long_url);

            MdLog.logDebug(LOG, "svnurl 1: " + svnurl1);
            MdLog.logDebug(LOG, "svnurl 2: " + svnurl2);

            // SVNDepth.INFINITY compares the whole trees, and with ancestry ignored, items are
            // paired by path alone.
            g_svnClientManager.getDiffClient().doDiffStatus(
                    svnurl1, startSVNRevision,
                    svnurl2, endSVNRevision,

                    SVNDepth.INFINITY,
                    false, // useAncestry

                    new ISVNDiffStatusHandler() {
                        @Override
                        public void handleDiffStatus(SVNDiffStatus diffStatus) throws SVNException {

                            SVNHelper.print(LOG, diffStatus);

                            MdLog.logDebug(LOG, "path\t: " + diffStatus.getPath());
                            MdLog.logDebug(LOG, "kind : " + diffStatus.getKind());
                            MdLog.logDebug(LOG, "modificationType: " + diffStatus.getModificationType());
                            MdLog.logDebug(LOG, "url: " + diffStatus.getURL());
                            MdLog.logDebug(LOG, "propertiesModified: " + diffStatus.isPropertiesModified());

                            MdLog.logDebug(LOG, "File: " + diffStatus.getFile());


                            // Any other modification type is ignored and added to none of the
                            // lists.
                            if (diffStatus.getModificationType() == SVNStatusType.STATUS_ADDED) {
                                addedFiles.add(new SVNInformation(diffStatus));
                            } else if (diffStatus.getModificationType() == SVNStatusType.STATUS_DELETED) {
                                deletedFiles.add(new SVNInformation(diffStatus));
                            } else if (diffStatus.getModificationType() == SVNStatusType.STATUS_MODIFIED) {
                                modifiedFiles.add(new SVNInformation(diffStatus));
                            }

                        }
                    }

            );

        } catch (Exception e) {
            // Any failure, including a malformed tag URL or an SVNException thrown from the
            // handler, is logged and rethrown as a UserException carrying the original message.
            MdLog.logError(LOG, e);
            throw new UserException("Unexpected error collecting SVN difference statuses - " + e.getLocalizedMessage());
        }
    }

    /**
     * Looks for the revisions in which the two tags were created by copy, and stores them as start
     * and end in g_startRev and g_endRev.
     */
    private void collectRevisions() throws UserException {
        try {

            // The repository URL prefix is stripped so tags can be compared with log keys; for
            // example, the repository URL followed by "/tags/v1" becomes "/tags/v1".
            final String tag1 = g_tag1_long_url.replace(g_svnPath_full_url, "");
            final String tag2 = g_tag2_long_url.replace(g_svnPath_full_url, "");

            // Logs the tags directory from HEAD down to revision 0 with changed paths; stopOnCopy
            // ends the walk at the revision where the tags directory itself was copied.
            g_svnClientManager.getLogClient().doLog(
                    SVNURL.parseURIEncoded(g_tag_full_url),
                    null, // String[] paths,
                    SVNRevision.UNDEFINED, // SVNRevision pegRevision,
                    SVNRevision.HEAD, // SVNRevision startRevision,
                    SVNRevision.create(0), // SVNRevision endRevision,
                    true,  // boolean stopOnCopy,
                    true, // boolean discoverChangedPaths,
                    false, // boolean includeMergedRevisions,
                    0, // long limit,
                    null,  // String[] revisionProperties,
                    new ISVNLogEntryHandler() {
                        public void handleLogEntry(SVNLogEntry logEntry) throws SVNException {

                            SVNHelper.print(LOG, logEntry);

                            Map<String, SVNLogEntryPath> changedPaths = logEntry.getChangedPaths();
                            for (String key : changedPaths.keySet()) {
                                SVNLogEntryPath logEntryPath = changedPaths.get(key);

                                SVNHelper.print(LOG, logEntryPath);

                                if (logEntryPath.getType() == 'A' || logEntryPath.getType() == 'M' || logEntryPath.getType() == 'D') {
                                    // Only copied paths count. Entries arrive newest first, so an
                                    // older matching revision overwrites a newer one, and each
                                    // slot ends up holding the oldest match.
                                    if (logEntryPath.getCopyPath() != null) {
                                        // tag
                                        if (key.equals(tag1) || key.startsWith(tag1)) {
                                            g_startRev[0] = logEntry.getRevision();
                                        } else if (key.equals(tag2) || key.startsWith(tag2)) {
                                            g_endRev[0] = logEntry.getRevision();
                                        }
                                    }
                                }
                            }
                        }
                    });

        } catch (Exception e) {
            MdLog.logError(LOG, e);
            throw new UserException("Unexpected error collecting SVN start/end revision - " + e.getLocalizedMessage());
        }
    }

    private void collectEntries() throws UserException {
        try {
            MdLog.logDebug(LOG, ">> start Revision: " + g_startRev[0]);
            MdLog.logDebug(LOG, ">> end   Revision: " + g_endRev[0]);

            // The repository root's path length is stripped from the trunk URL path; for example,
            // a root path "/svn/repo" (9 characters) and a trunk path "/svn/repo/trunk" give
            // "/trunk", the same form as the log's changed-path keys.
            g_trunk_repository_path = SVNURL.parseURIEncoded(g_trunk_full_url).getPath()
                    .substring(g_svnRepository.getRepositoryRoot(true).getPath().length());
            MdLog.logDebug(LOG, "trunk_repository_path: " + g_trunk_repository_path);

            // Start and end are swapped so the trunk log runs from the end revision down to the
            // start revision. With stopOnCopy false, the walk can continue past copies in trunk's
            // history.
            g_svnClientManager.getLogClient().doLog(
                    SVNURL.parseURIEncoded(g_trunk_full_url),
                    null, // String[] paths,
                    SVNRevision.UNDEFINED, // SVNRevision pegRevision,

                    SVNRevision.create(g_endRev[0]), // SVNRevision startRevision,
                    SVNRevision.create(g_startRev[0]), // SVNRevision endRevision,

                    false,  // boolean stopOnCopy,
                    true, // boolean discoverChangedPaths,
                    false, // boolean includeMergedRevisions,
                    0, // long limit,
                    null,  // String[] revisionProperties,
                    new ISVNLogEntryHandler() {
                        public void handleLogEntry(SVNLogEntry logEntry) throws SVNException {

                            Map<String, SVNLogEntryPath> changedPaths = logEntry.getChangedPaths();
                            for (String key : changedPaths.keySet()) {
                                SVNLogEntryPath logEntryPath = changedPaths.get(key);

                                // Each changed path is matched only against the list of the same
                                // change kind, so a path added in trunk but reported as modified
                                // between the tags is not linked.
                                if (logEntryPath.getType() == 'A') {
                                    SVNInformation svnInformation = checkPath(key, addedFiles);
                                    if (svnInformation != null) {
                                        MdLog.logDebug(LOG, "added path: " + key);
                                        // The walk runs newest to oldest, so a later match for the
                                        // same path replaces the earlier one. This leaves the
                                        // oldest commit in the range in both the map and the
                                        // SVNInformation.
                                        addedEntries.put(key, logEntry);

                                        svnInformation.setChangedPath(key);
                                        svnInformation.setLogEntry(logEntry);
                                    }
                                }

                                if (logEntryPath.getType() == 'M') {

                                    SVNInformation svnInformation = checkPath(key, modifiedFiles);
                                    if (svnInformation != null) {
                                        MdLog.logDebug(LOG, "modified path: " + key);
                                        modifiedEntries.put(key, logEntry);

                                        svnInformation.setChangedPath(key);
                                        svnInformation.setLogEntry(logEntry);
                                    }

                                }

                                if (logEntryPath.getType() == 'D') {

                                    SVNInformation svnInformation = checkPath(key, deletedFiles);
                                    if (svnInformation != null) {
                                        MdLog.logDebug(LOG, "deleted path: " + key);
                                        deletedEntries.put(key, logEntry);

                                        svnInformation.setChangedPath(key);
                                        svnInformation.setLogEntry(logEntry);
                                    }
                                }
                            }
                        }
                    });

        } catch (Exception e) {
            MdLog.logError(LOG, e);
            throw new UserException("Unexpected error collecting SVN log entries - " + e.getLocalizedMessage());
        }
    }

    /**
     * Only writes to the debug log. Any exception is logged and swallowed, so run completes even
     * if a revision property cannot be read.
     */
    private void showDiffs() {
        try {
            for (String name : addedEntries.keySet()) {
                SVNLogEntry logEntry = addedEntries.get(name);
                SVNHelper.print(LOG, logEntry);

                SVNProperties properties = logEntry.getRevisionProperties();
                Map<String, SVNPropertyValue> propertyMap = properties.asMap();
                for (String key : propertyMap.keySet()) {
                    SVNPropertyValue value = propertyMap.get(key);
                    MdLog.logDebug(LOG, "key  : " + key);
                    MdLog.logDebug(LOG, "value: " + value);
                }
            }


            for (String name : modifiedEntries.keySet()) {
                SVNLogEntry logEntry = modifiedEntries.get(name);
                SVNHelper.print(LOG, logEntry);

                SVNProperties properties = logEntry.getRevisionProperties();
                Map<String, SVNPropertyValue> propertyMap = properties.asMap();
                for (String key : propertyMap.keySet()) {
                    SVNPropertyValue value = propertyMap.get(key);
                    MdLog.logDebug(LOG, "key  : " + key);
                    MdLog.logDebug(LOG, "value: " + value);
                }
            }

            for (String name : deletedEntries.keySet()) {
                SVNLogEntry logEntry = deletedEntries.get(name);
                SVNHelper.print(LOG, logEntry);

                SVNProperties properties = logEntry.getRevisionProperties();
                Map<String, SVNPropertyValue> propertyMap = properties.asMap();
                for (String key : propertyMap.keySet()) {
                    SVNPropertyValue value = propertyMap.get(key);
                    MdLog.logDebug(LOG, "key  : " + key);
                    MdLog.logDebug(LOG, "value: " + value);
                }
            }

        } catch (Exception e) {
            MdLog.logError(LOG, e);
        }
    }

    /**
     * Diff paths are relative to the tag roots while log keys are repository-rooted, so the
     * repository-rooted trunk path is added before comparing. For example, with trunk at "/trunk",
     * "src/A.java" becomes "/trunk/src/A.java". The path is taken from the configured trunk
     * location. The first equal entry wins, and null means no match.
     */
    private SVNInformation checkPath(String name, List<SVNInformation> files) {

        // A linear scan over the list, so the log walk costs about the number of changed paths
        // times the list size.
        for (Iterator iterator = files.iterator(); iterator.hasNext(); ) {
            SVNInformation fileInformation = (SVNInformation) iterator.next();

            String testPath = fileInformation.getDiffStatus().getPath();
            // Still null until collectEntries assigns it, so checkPath gives meaningful matches
            // only when called from within that walk.
            String defaultBranch = g_trunk_repository_path;

            testPath = SVNPathUtil.append(defaultBranch, testPath);

            if (testPath.equals(name)) {
                return fileInformation;
            }
        }

        return null;
    }

    public String getG_svnPath_full_url() {
        return g_svnPath_full_url;
    }

    public void setG_svnPath_full_url(String g_svnPath_full_url) {
        this.g_svnPath_full_url = g_svnPath_full_url;
    }

    public String getG_path2_short_url() {
        return g_path2_short_url;
    }

    public void setG_path2_short_url(String g_path2_short_url) {
        this.g_path2_short_url = g_path2_short_url;
    }

    public String getG_tag1_long_url() {
        return g_tag1_long_url;
    }

    public void setG_tag1_long_url(String g_tag1_long_url) {
        this.g_tag1_long_url = g_tag1_long_url;
    }

    public String getG_tag2_long_url() {
        return g_tag2_long_url;
    }

    public void setG_tag2_long_url(String g_tag2_long_url) {
        this.g_tag2_long_url = g_tag2_long_url;
    }

    public void setG_svnClientManager(SVNClientManager g_svnClientManager) {
        this.g_svnClientManager = g_svnClientManager;
    }

    public List<SVNInformation> getAddedFiles() {
        return addedFiles;
    }

    public List<SVNInformation> getModifiedFiles() {
        return modifiedFiles;
    }

    public List<SVNInformation> getDeletedFiles() {
        return deletedFiles;
    }

    public void setG_svnRepositoryLocation(IRepositoryLocation g_iRepositoryLocation) {
        this.g_iRepositoryLocation = g_iRepositoryLocation;
    }

    public void setG_startRevision(long g_startRevision) {
        this.g_startRevision = g_startRevision;
    }

    public void setG_endRevision(long g_endRevision) {
        this.g_endRevision = g_endRevision;
    }
}
