/*
 * Turns a selection in the Git repositories view into a file request, and optionally a commit,
 * carried out through middleware calls and dialogs. doRequestedObjectsLoop builds the file list
 * either from the staged changes of the working tree or from the diff between two tags or two
 * refs. Dialog A then sends that list into model B or model C, which is checked, shown, requested
 * and, after NEXT, committed with each file copied to the IFS. Every stage is an Eclipse Job whose
 * run method prepares and schedules the next one. The stages share data through the g_ fields here
 * and in the base class, so the jobs only work in that order, and dialogs open through syncExec,
 * which blocks the job thread until they close.
 */
package com.md.mdcms.controller;

import com.ibm.as400.access.IFSFile;
import com.ibm.as400.access.IFSFileOutputStream;
import com.md.mdcms.MdFileUtil;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdStore;
import com.md.mdcms.dialogs.RequestDialog_A;
import com.md.mdcms.dialogs.RequestDialog_B;
import com.md.mdcms.dialogs.RequestDialog_C;
import com.md.mdcms.exception.UserException;
import com.md.mdcms.git.GitHelper;
import com.md.mdcms.model.Container;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.FileInformation;
import com.md.mdcms.model.FileInformationGIT;
import com.md.mdcms.model.FileInformations;
import com.md.mdcms.model.Grid;
import com.md.mdcms.model.IFileInformation;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.ITreeObject;
import com.md.mdcms.model.Item;
import com.md.mdcms.model.LocationObject;
import com.md.mdcms.model.MdMessage;
import com.md.mdcms.model.Operation;
import com.md.mdcms.model.RequestObject_A;
import com.md.mdcms.model.RequestObject_B;
import com.md.mdcms.model.RequestObject_C;
import com.md.mdcms.model.Row;
import com.md.mdcms.model.Rows;
import com.md.mdcms.views.IMdView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.ProgressMonitorInputStream;

import org.apache.commons.io.FilenameUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.egit.ui.internal.repository.tree.BranchesNode;
import org.eclipse.egit.ui.internal.repository.tree.FileNode;
import org.eclipse.egit.ui.internal.repository.tree.FolderNode;
import org.eclipse.egit.ui.internal.repository.tree.RefNode;
import org.eclipse.egit.ui.internal.repository.tree.RepositoryNode;
import org.eclipse.egit.ui.internal.repository.tree.TagNode;
import org.eclipse.egit.ui.internal.repository.tree.WorkingDirNode;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.StatusCommand;
import org.eclipse.jgit.api.errors.GitAPIException;
import org.eclipse.jgit.diff.DiffEntry;
import org.eclipse.jgit.diff.DiffEntry.ChangeType;
import org.eclipse.jgit.diff.DiffFormatter;
import org.eclipse.jgit.lib.AbbreviatedObjectId;
import org.eclipse.jgit.lib.FileMode;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.ObjectLoader;
import org.eclipse.jgit.lib.ObjectReader;
import org.eclipse.jgit.lib.Ref;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevTree;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.treewalk.AbstractTreeIterator;
import org.eclipse.jgit.treewalk.CanonicalTreeParser;
import org.eclipse.jgit.treewalk.TreeWalk;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;

public class ObjectGitRequestControllerDRel2 extends BaseObjectRequestController {
    private static Logger LOG = LogManager.getLogger(ObjectGitRequestControllerDRel2.class);

    /**
     * Column order for the header map that updateCurrentModel_B builds. A name the response has no
     * header for still gets a column, labelled with the name itself, so model B always gets
     * exactly these six columns in this order.
     */
    private static final List<String> HEADER_FIELDS_B = Arrays.asList("Selection", "MDOBJN", "OBJPTH", "Extension", "RMTACT",
            "ERRMSG");

    /**
     * Repository of the selected node, set in doRequestedObjectsLoop. copyFileToIfsFile later
     * opens tag and ref blobs from it, so it must keep pointing at the same repository until the
     * commit job has finished.
     */
    private Repository g_gitRepository = null;
    /**
     * Entries found for the current selection. doRequestedObjectsLoop replaces the list on each
     * run, doAddLoopForFiles, doStyle4 and doStyle5 fill it, and the collect jobs copy it into
     * model B or C. An empty list stops the workflow after the first job.
     */
    private List<IFileInformation> g_allRequestedFileInformation = null;
    /**
     * Absolute path of the selected node. doAddLoopForFiles keeps only status paths whose text
     * starts with this value.
     */
    private String g_selectedFilePath = null;
    /**
     * Outcome of the latest copyFileToIfsFile call. It is reset at the start of every call and
     * read right after the call by the commit loops, which then leave the failed row out of the
     * package.
     */
    private boolean g_copyFailed = false;

    /**
     * Jobs of the workflow, rebuilt by their prepare methods before they are scheduled.
     * jobCollectAllObjects is filled by either collect method, requestJob by either request method
     * and commitJob by either commit method, so each field holds whichever variant was prepared
     * last.
     */
    private Job jobCollectSelectedObjects = null;
    private Job jobShowRequestDialog_A = null;
    private Job jobCollectAllObjects = null;
    private Job jobShowRequestDialog_B = null;
    private Job jobShowRequestDialog_C = null;
    private Job requestJob = null;
    private Job commitJob = null;

    /**
     * Each new controller calls Controller.loadFunctionsAndDdls through init before any workflow
     * method can run.
     */
    public ObjectGitRequestControllerDRel2() {
        init();
    }

    private void init() {
        Controller.loadFunctionsAndDdls();
    }

    /**
     * Entry point: stores the selection and session, sets g_reason to "GIT" and lets
     * determineSessionId settle the session for this location. After that call a positive session
     * id starts the collect job, zero or a negative id shows a connection error, and a null id
     * ends the call without any message.
     */
    public void controlObjectRequests(List<Object> selectedObjects, Integer sessionId, boolean defaultRepository) {
        g_selectedObjects = selectedObjects;
        g_sessionId = sessionId;
        g_reason = "GIT";

        determineSessionId(defaultRepository, new LocationObject("GIT Object Request Diffs", selectedObjects));

        if (g_sessionId != null) {
            if (g_sessionId > 0) {
                prepareJobCollectSelectedObjects();
                // The 20 ms delay lets this call return before the job begins.
                jobCollectSelectedObjects.schedule(20L);
            } else {
                MessageDialog.openError(Display.getDefault().getActiveShell(), "Error establishing connection",
                        "The connection to the repository could not be opened, please contact your administrator");
            }
        }
    }

    /**
     * Builds the first job. Its run method puts the job's monitor into g_monitor before calling
     * doRequestedObjectsLoop, because doAddLoopForFiles polls that monitor for cancellation. A
     * cancel ends the job with CANCEL_STATUS and the listener reports it. A non-empty list
     * schedules dialog A after 100 ms. An empty list only shows a message, worded either for tag
     * and ref diffs or for the index.
     */
    private void prepareJobCollectSelectedObjects() {
        jobCollectSelectedObjects = new Job("Collect selected objects") {

            @Override
            protected IStatus run(IProgressMonitor monitor) {
                g_monitor = monitor;
                g_monitor.beginTask("Obtaining request information for requested object", IProgressMonitor.UNKNOWN);

                // Cleared only by the cancel check in doAddLoopForFiles, so a false value after
                // the loop means the user canceled, not that nothing was found.
                g_hasMoreWorkToDo = true;

                try {
                    doRequestedObjectsLoop();

                    // Returning CANCEL_STATUS here also ends the job before any dialog is
                    // prepared.
                    if (!g_hasMoreWorkToDo) {
                        jobCollectSelectedObjects.done(Status.CANCEL_STATUS);
                        MdLog.logInfo("jobCollectSelectedObjects canceled.");
                        return Status.CANCEL_STATUS;
                    }

                    if (!g_allRequestedFileInformation.isEmpty()) {
                        prepareJobRequestDialog_A();
                        jobShowRequestDialog_A.schedule(100L);
                    } else if (g_isTag || g_isBranch){
                    	// The job runs off the display thread, so the message box is opened
                    	// through syncExec on the display thread, and the job waits until it is
                    	// closed.
                    	Display.getDefault().syncExec(new Runnable() {
                            @Override
                            public void run() {
                                MessageDialog.openInformation(Display.getDefault().getActiveShell(), "No objects found",
                                        "There are no objects found to be requested");
                            }
                        });                        
                    } else {
                        Display.getDefault().syncExec(new Runnable() {
                            @Override
                            public void run() {
                                MessageDialog.openInformation(Display.getDefault().getActiveShell(), "No objects found in index",
                                        "There are no objects in this index to be requested");
                            }
                        });
                    }
                } catch (Exception e) {
                    // Any exception from the loop is reported through MdMessage, including the one
                    // thrown for an unsupported node type, and the job then falls through to
                    // OK_STATUS. The listener's canceled message therefore does not appear as
                    // well.
                    new MdMessage(g_sessionId, 30,
                            "obtaining information for selected objects in object request", e, true);
                }
                // By this point dialog A may already be scheduled, so the next stage can be queued
                // before this job reports OK.
                monitor.done();
                jobCollectSelectedObjects.done(Status.OK_STATUS);
                MdLog.logInfo("jobCollectSelectedObjects done.");

                return Status.OK_STATUS;

            }

        };
        // Shows the canceled message for any result that is not OK. The run method above returns
        // either OK_STATUS or CANCEL_STATUS, so its cancel return is what triggers this message.
        jobCollectSelectedObjects.addJobChangeListener(new JobChangeAdapter() {
            @Override
            public void done(IJobChangeEvent event) {
                if (!event.getResult().isOK()) {
                    Display.getDefault().syncExec(new Runnable() {
                        @Override
                        public void run() {
                            MessageDialog.openInformation(Display.getDefault().getActiveShell(), "Job has been canceled",
                                    "The prepare object request job has been canceled");
                        }
                    });
                }
            }
        });
        // A user job, so the platform can show its progress, unlike the dialog jobs below, which
        // are system jobs.
        jobCollectSelectedObjects.setUser(true);

    }

    /**
     * Sets g_gitRepository, g_selectedFilePath and g_requestedFilePath from the selection and then
     * fills g_allRequestedFileInformation. RefNode and TagNode selections take the repository and
     * paths from the second selected object and cast it to the same type, so they need at least
     * two selected objects. Any other type throws. Tags are then diffed by doStyle4, refs by
     * doStyle5, and all other nodes go through git status.
     */
    private void doRequestedObjectsLoop() throws Exception {
        File currentRequestedFile = null;

        g_allRequestedFileInformation = new ArrayList<IFileInformation>();
        Object firstSelectedObject = g_selectedObjects.get(0);
        String basePath = null; 
        File indexFile = null;
        File workingTreeFile = null;

        // For the repository node itself the selection path is the whole work tree, so every
        // staged file passes the prefix filter.
        if (firstSelectedObject instanceof RepositoryNode) {
            RepositoryNode node = (RepositoryNode) firstSelectedObject;
            g_selectedFilePath = ((Repository) node.getObject()).getWorkTree().getAbsolutePath();
            g_gitRepository = node.getRepository();
            basePath = g_gitRepository.getDirectory().getAbsolutePath();
            workingTreeFile = g_gitRepository.getWorkTree();
        } else if (firstSelectedObject instanceof RefNode) {
            g_isBranch = true;
            RefNode node = (RefNode) firstSelectedObject;
            // The second object is cast without a check, so a mixed selection fails here with a
            // ClassCastException, which the collect job reports.
            RefNode secondRefNode = (RefNode) g_selectedObjects.get(1);

            String name = ((Ref) secondRefNode.getObject()).getName();
            String device = secondRefNode.getPath().getDevice();
            MdLog.logDebug(LOG, "node:name: " + name);
            MdLog.logDebug(LOG, "node:device: " + device);
            File file = secondRefNode.getPath().toFile();
            g_selectedFilePath = file.getAbsolutePath();
            g_gitRepository = secondRefNode.getRepository();
            basePath = g_gitRepository.getDirectory().getAbsolutePath();
            workingTreeFile = g_gitRepository.getWorkTree();
            if (workingTreeFile == null) {
                workingTreeFile = currentRequestedFile;
            }
            // For ref diffs the requested path comes from GitHelper and is kept, because the step
            // after the node checks overwrites it only when neither flag is set.
            g_requestedFilePath = GitHelper.createGitRefFileStartPath(secondRefNode);            
        } else if (firstSelectedObject instanceof WorkingDirNode) {
            WorkingDirNode node = (WorkingDirNode) firstSelectedObject;
            g_gitRepository = node.getRepository();
            basePath = g_gitRepository.getDirectory().getAbsolutePath();
            workingTreeFile = g_gitRepository.getWorkTree();
            g_selectedFilePath = workingTreeFile.getAbsolutePath();
        } else if (firstSelectedObject instanceof FileNode) {
            FileNode node = (FileNode) firstSelectedObject;
            g_selectedFilePath = (((File) node.getObject())).getAbsolutePath();
            g_gitRepository = node.getRepository();
            basePath = g_gitRepository.getDirectory().getAbsolutePath();
            workingTreeFile = g_gitRepository.getWorkTree();
        } else if (firstSelectedObject instanceof FolderNode) {
            FolderNode node = (FolderNode) firstSelectedObject;
            g_selectedFilePath = ((File) node.getObject()).getAbsolutePath();
            g_gitRepository = node.getRepository();
            basePath = g_gitRepository.getDirectory().getAbsolutePath();
            workingTreeFile = g_gitRepository.getWorkTree();
        } else if (firstSelectedObject instanceof TagNode) {
            // Same as the ref branch, but it marks a tag diff and builds the start path with
            // createGitTagFileStartPath.
            g_isTag = true;
            TagNode node = (TagNode) firstSelectedObject;
            TagNode secondRefNode = (TagNode) g_selectedObjects.get(1);
            String name = ((Ref) secondRefNode.getObject()).getName();
            String commitId = secondRefNode.getCommitId();
            String commitShortMessage = secondRefNode.getCommitShortMessage();
            String device = secondRefNode.getPath().getDevice();
            MdLog.logDebug(LOG, "node:name: " + name);
            MdLog.logDebug(LOG, "node:commitId: " + commitId);
            MdLog.logDebug(LOG, "node:commitShortMessage: " + commitShortMessage);
            MdLog.logDebug(LOG, "node:device: " + device);
            File file = secondRefNode.getPath().toFile();
            g_selectedFilePath = file.getAbsolutePath();
            g_gitRepository = secondRefNode.getRepository();
            basePath = g_gitRepository.getDirectory().getAbsolutePath();
            workingTreeFile = g_gitRepository.getWorkTree();
            if (workingTreeFile == null) {
                workingTreeFile = currentRequestedFile;
            }
            g_requestedFilePath = GitHelper.createGitTagFileStartPath(secondRefNode);
        } else {
        	throw new Exception("No valid object selected");
        }

        MdLog.logInfo(LOG, "selectedFilePath: " + g_selectedFilePath);

        // The earlier basePath values are replaced by the parent of the git directory, because
        // status paths are relative to the work tree root. For example, a git directory
        // C:\repo\.git gives C:\repo, to which doAddLoopForFiles appends "src/a.txt".
        basePath = g_gitRepository.getDirectory().getParent();
        MdLog.logInfo("basePath: " + basePath);
        // The index file is only logged here. The status call below reads the index on its own.
        indexFile = g_gitRepository.getIndexFile();
        MdLog.logInfo("indexFile: " + indexFile.getAbsolutePath());
        // g_requestedFile holds the work tree as a File. Dialog A builds model A from it when the
        // flow is neither a tag nor a ref diff.
        g_requestedFile = workingTreeFile;
        // Only the index flow takes g_requestedFilePath from the work tree. For tags and refs the
        // GitHelper start path set above stays in place.
        if (!g_isTag && !g_isBranch) {
            g_requestedFilePath = workingTreeFile.getAbsolutePath();
        }
        MdLog.logInfo("Path LFOLDR: " + g_requestedFilePath);

        if (g_isTag || g_isBranch) {
            if (g_isTag) {
                doStyle4(g_selectedObjects, g_gitRepository);
            } else if (g_isBranch) {
                doStyle5(g_selectedObjects, g_gitRepository);
            }
        } else {
            try {
                // The status sets below are only logged one by one. The three add calls at the end
                // decide what is requested.
                Git git = new Git(g_gitRepository);

                // A single status call compares HEAD, the index and the working tree of
                // g_gitRepository and fills every set read below.
                StatusCommand statusCommand = git.status();
                org.eclipse.jgit.api.Status status = statusCommand.call();

                Set<String> addedFiles = status.getAdded();

                for (String file : addedFiles) {
                    MdLog.logInfo("Added file: " + file);
                }
                Set<String> changedFiles = status.getChanged();
                for (String file : changedFiles) {
                    MdLog.logInfo("Changed file: " + file);
                }
                Set<String> conflicting = status.getConflicting();
                for (String file : conflicting) {
                    MdLog.logInfo("Conflicting file: " + file);
                }
                Set<String> iqModifiedFiles = status.getModified();
                for (String file : iqModifiedFiles) {
                    MdLog.logInfo("Modified file: " + file);
                }
                Set<String> removedFiles = status.getRemoved();
                for (String file : removedFiles) {
                    MdLog.logInfo("Removed file: " + file);
                }
                Set<String> uncommittedChangesFiles = status.getUncommittedChanges();
                for (String file : uncommittedChangesFiles) {
                    MdLog.logInfo("Uncomitted changed file: " + file);
                }
                Set<String> untracked = status.getUntracked();
                for (String file : untracked) {
                    MdLog.logInfo("Untracked file: " + file);
                }

                // Only the index-versus-HEAD sets are requested: added and changed paths become
                // "M" entries and removed paths become "D" entries. A path that appears only in
                // the modified, untracked or conflicting sets is logged but never added.
                doAddLoopForFiles(basePath, currentRequestedFile, addedFiles, "M");
                doAddLoopForFiles(basePath, currentRequestedFile, changedFiles, "M");
                doAddLoopForFiles(basePath, currentRequestedFile, removedFiles, "D");
            } catch (Exception e) {
                throw e;
            }

        }
    }

    /**
     * Diffs the trees of the branches checked out in the repositories behind the first two
     * selected BranchesNode objects and prints each entry to standard output. Nothing is added to
     * g_allRequestedFileInformation, and Git or IO errors are only logged.
     */
    private void doStyleBranch(List<Object> selectedObjects, Repository repository) {
        BranchesNode branchNode1 = (BranchesNode) selectedObjects.get(0);
        BranchesNode branchNode2 = (BranchesNode) selectedObjects.get(1);
        AbstractTreeIterator oldTreeParser;
        AbstractTreeIterator newTreeParser;

        try {
            String name1 = ((Repository) branchNode1.getObject()).getBranch();
            MdLog.logDebug(LOG, "branchesNode1 ref: " + name1); 
            String name2 = ((Repository) branchNode2.getObject()).getBranch();
            MdLog.logDebug(LOG, "branchNode2 ref: " + name2);
            
            oldTreeParser = prepareTreeParser(repository, name1);
            newTreeParser = prepareTreeParser(repository, name2);

            // then the procelain diff-command returns a list of diff entries
            Git git = new Git(repository);
            List<DiffEntry> diffs = git.diff().setOldTree(oldTreeParser).setNewTree(newTreeParser).call();
            for (DiffEntry diffEntry : diffs) {
                System.out.println("diffEntry: " + diffEntry);

                ChangeType changeType = diffEntry.getChangeType();
                String oldPath = diffEntry.getOldPath();
                String newPath = diffEntry.getNewPath();
                FileMode oldMode = diffEntry.getOldMode();
                FileMode newMode = diffEntry.getNewMode();
                AbbreviatedObjectId oldId = diffEntry.getOldId();
                AbbreviatedObjectId newId = diffEntry.getNewId();
            }

        } catch (GitAPIException | IOException e) {
            MdLog.logError(LOG, e);
        }
    }

    /**
     * Fills the request list from the diff between two selected tags, with the first tag as the
     * old tree and the second as the new one. It first reads the second tag's commit to get the
     * date handed to each entry. It then diffs the two tag trees and wraps the new-side blob of
     * every diff entry in a FileInformationGIT. A failure while reading the date is only logged
     * and leaves commitDate null; a failure on a single entry skips just that entry.
     */
    private void doStyle4(List<Object> selectedObjects, Repository repository) {
        g_ignoreEntryController = new IgnoreEntryController();
        TagNode tagNode1 = (TagNode) selectedObjects.get(0);
        TagNode tagNode2 = (TagNode) selectedObjects.get(1);
        String tagName1 = ((Ref) tagNode1.getObject()).getName();
        MdLog.logDebug(LOG, "tagNode1 ref: " + tagName1);
        String tagName2 = ((Ref) tagNode2.getObject()).getName();
        MdLog.logDebug(LOG, "tagNode2 ref: " + tagName2);
        RevWalk revWalk = null;
        Git git = null;
        Date commitDate = null;

        try {
            git = new Git(repository);
            // exactRef needs the full ref name, such as refs/tags/v1, which is what getName of the
            // node's Ref supplies.
            Ref refTo = repository.getRefDatabase().exactRef(tagName2);
            ObjectId objectIdTo = refTo.getObjectId();
            revWalk = new RevWalk(repository);
            RevCommit revCommit = revWalk.parseCommit(objectIdTo);
            GitHelper.print(revCommit);
            // Commit time is in seconds since the epoch and Date wants milliseconds, so
            // 1,700,000,000 s becomes 1,700,000,000,000 ms. The long literal keeps the product
            // from overflowing int.
            commitDate = new Date(revCommit.getCommitTime() * 1000L);
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.SECOND, revCommit.getCommitTime());
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy-HH.mm.ss");
        } catch (Exception e) {
            MdLog.logError(LOG, e);
        }

        try {
            AbstractTreeIterator oldTreeParser = prepareTreeParser(repository, tagName1);
            AbstractTreeIterator newTreeParser = prepareTreeParser(repository, tagName2);

            // then the procelain diff-command returns a list of diff entries
            List<DiffEntry> diffs = git.diff().setOldTree(oldTreeParser).setNewTree(newTreeParser).call();
            // Each entry is also written as a patch to standard output through a DiffFormatter
            // before it becomes a request entry.
            for (DiffEntry diffEntry : diffs) {
                ChangeType changeType = diffEntry.getChangeType();
                String oldPath = diffEntry.getOldPath();
                String newPath = diffEntry.getNewPath();
                FileMode oldMode = diffEntry.getOldMode();
                FileMode newMode = diffEntry.getNewMode();
                AbbreviatedObjectId oldId = diffEntry.getOldId();
                AbbreviatedObjectId newId = diffEntry.getNewId();

                // A new formatter per entry writes to System.out only; it does not affect what is
                // added to the list.
                DiffFormatter diffFormatter = new DiffFormatter(System.out);
                diffFormatter.setRepository(repository);
                diffFormatter.format(diffEntry);

                try {
                    // The new side of the entry is opened, so the stored content is the file as it
                    // is in the second tag.
                    ObjectLoader loader = repository.open(newId.toObjectId());
                    FileInformationGIT fileInformation = new FileInformationGIT(diffEntry, loader, g_requestedFilePath,
                            g_ignoreEntryController, g_currentObject_A, commitDate);
                    g_allRequestedFileInformation.add(fileInformation);
                } catch (Exception e) {
                    MdLog.logError(LOG, e);
                }
            }

        } catch (GitAPIException | IOException e) {
            MdLog.logError(LOG, e);
        } finally {
            revWalk.close();
            git.close();
        }
    }

    /**
     * Same procedure as doStyle4 for two selected RefNode objects. The second ref's commit
     * supplies the date, its tree is the new side of the diff, and each new-side blob becomes a
     * FileInformationGIT.
     */
    private void doStyle5(List<Object> selectedObjects, Repository repository) {
        g_ignoreEntryController = new IgnoreEntryController();
        RefNode tagNode1 = (RefNode) selectedObjects.get(0);
        RefNode tagNode2 = (RefNode) selectedObjects.get(1);
        String tagName1 = ((Ref) tagNode1.getObject()).getName();
        MdLog.logDebug(LOG, "tagNode1 ref: " + tagName1);
        String tagName2 = ((Ref) tagNode2.getObject()).getName();
        MdLog.logDebug(LOG, "tagNode2 ref: " + tagName2);
        RevWalk revWalk = null;
        Git git = null;
        Date commitDate = null;

        try {
            git = new Git(repository);
            Ref refTo = repository.getRefDatabase().exactRef(tagName2);
            ObjectId objectIdTo = refTo.getObjectId();
            revWalk = new RevWalk(repository);
            RevCommit revCommit = revWalk.parseCommit(objectIdTo);
            GitHelper.print(revCommit);
            commitDate = new Date(revCommit.getCommitTime() * 1000L);
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.SECOND, revCommit.getCommitTime());
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy-HH.mm.ss");
        } catch (Exception e) {
            MdLog.logError(LOG, e);
        }

        try {
            AbstractTreeIterator oldTreeParser = prepareTreeParser(repository, tagName1);
            AbstractTreeIterator newTreeParser = prepareTreeParser(repository, tagName2);

            // then the procelain diff-command returns a list of diff entries
            List<DiffEntry> diffs = git.diff().setOldTree(oldTreeParser).setNewTree(newTreeParser).call();
            for (DiffEntry diffEntry : diffs) {

                ChangeType changeType = diffEntry.getChangeType();
                String oldPath = diffEntry.getOldPath();
                String newPath = diffEntry.getNewPath();
                FileMode oldMode = diffEntry.getOldMode();
                FileMode newMode = diffEntry.getNewMode();
                AbbreviatedObjectId oldId = diffEntry.getOldId();
                AbbreviatedObjectId newId = diffEntry.getNewId();
                
                DiffFormatter diffFormatter = new DiffFormatter(System.out);
                diffFormatter.setRepository(repository );
                diffFormatter.format(diffEntry);
                try {
                    // As in doStyle4, the blob is opened from the new side, so the entry holds the
                    // file as committed at the second ref.
                    ObjectLoader loader = repository.open(newId.toObjectId());
                    FileInformationGIT fileInformation = new FileInformationGIT(diffEntry, loader, g_requestedFilePath,
                            g_ignoreEntryController, g_currentObject_A, commitDate );
                    g_allRequestedFileInformation.add(fileInformation);
                } catch (Exception e) {
                    MdLog.logError(LOG, e);
                }
            }

        } catch (GitAPIException | IOException e) {
            MdLog.logError(LOG, e);
        } finally {
            revWalk.close();
            git.close();
        }
    }

    
    /**
     * Turns a full ref name into a tree iterator for the diff command. The ref is resolved with
     * exactRef, its commit is parsed, and the commit's root tree is loaded into a
     * CanonicalTreeParser. A name that exactRef cannot find gives null, and the getObjectId call
     * then throws a NullPointerException, which reaches the caller unchanged.
     */
    private static AbstractTreeIterator prepareTreeParser(Repository repository, String ref) throws IOException {
        // from the commit we can build the tree which allows us to construct the TreeParser
        try {
            Ref head = repository.exactRef(ref);
            try (RevWalk walk = new RevWalk(repository)) {
                RevCommit commit = walk.parseCommit(head.getObjectId());
                // The parser has to be reset from a tree id, so the commit is first mapped to its
                // root tree.
                RevTree tree = walk.parseTree(commit.getTree().getId());

                CanonicalTreeParser treeParser = new CanonicalTreeParser();
                try (ObjectReader reader = repository.newObjectReader()) {
                    // reset reads the root tree while the reader is open, so closing the reader
                    // right after does not invalidate the parser.
                    treeParser.reset(reader, tree.getId());
                }

                walk.dispose();

                return treeParser;
            }
        } catch (Throwable throwable) {
            throw throwable;
        }
    }

    // Prints the diff between the trees of HEAD^^^^ and HEAD.
    private void doStyle3(Repository repository) {
        try {
            // "^^^^{tree}" follows four first parents back from HEAD and peels the result to its
            // tree. resolve returns null when HEAD has fewer ancestors than that.
            ObjectId old = repository.resolve("HEAD^^^^{tree}");
            ObjectId head = repository.resolve("HEAD^{tree}");

            System.out.println("Printing diff between tree: " + old + " and " + head);

            // prepare the two iterators to compute the diff between
            try (ObjectReader reader = repository.newObjectReader()) {
                CanonicalTreeParser oldTreeIter = new CanonicalTreeParser();
                oldTreeIter.reset(reader, old);
                CanonicalTreeParser newTreeIter = new CanonicalTreeParser();
                newTreeIter.reset(reader, head);
                // finally get the list of changed files
                try (Git git = new Git(repository)) {
                    // The entries are only printed; this method adds nothing to the request list.
                    List<DiffEntry> diffs = git.diff().setNewTree(newTreeIter).setOldTree(oldTreeIter).call();
                    for (DiffEntry entry : diffs) {
                        System.out.println("Entry: " + entry);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Diffs the trees of the two selected tags and prints a line per entry and a completion time.
     * The request list is not changed, and any exception is printed.
     */
    private void doStyle2(Object firstSelectedObject, Repository repository) {
        try {
            g_ignoreEntryController = new IgnoreEntryController();
            TagNode tagNode1 = (TagNode) firstSelectedObject;
            TagNode tagNode2 = (TagNode) g_selectedObjects.get(1);
            String tagRev1 = ((Ref) tagNode1.getObject()).getName();
            String tagRev2 = ((Ref) tagNode2.getObject()).getName();

            repository.getRefDatabase().exactRef(tagRev1);
            repository.getRefDatabase().exactRef(tagRev2);

            Git git = new Git(repository);

            ObjectId oldObject = ((Ref) tagNode1.getObject()).getObjectId();
            ObjectId newObject = ((Ref) tagNode2.getObject()).getObjectId();

            ObjectId old = repository.resolve(oldObject + "^{tree}");
            ObjectId head = repository.resolve(newObject + "^{tree}");

            // prepare the two iterators to compute the diff between
            ObjectReader reader = repository.newObjectReader();
            CanonicalTreeParser oldTreeIter = new CanonicalTreeParser();
            oldTreeIter.reset(reader, old);
            CanonicalTreeParser newTreeIter = new CanonicalTreeParser();
            newTreeIter.reset(reader, head);

            // finally get the list of changed files
            List<DiffEntry> diffs = git.diff().setNewTree(newTreeIter).setOldTree(oldTreeIter).call();
            for (DiffEntry diff : diffs) {
                ChangeType changeType = diff.getChangeType();
                System.out.println("diffEntry");
            }
            System.out.println("Completed successfully at " + Calendar.getInstance().getTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds entries from the commits between two selected tags. getJGitLogBetween yields the
     * commits reachable from the second tag and not from the first, and the whole tree of each
     * such commit is walked recursively. Every path in each commit's tree becomes a
     * FileInformationGIT dated with that commit, so a file present in three of those commits is
     * added three times, whether it changed or not.
     */
    private void doStyle1(Object firstSelectedObject, Repository repository) {
        try {
            g_ignoreEntryController = new IgnoreEntryController();
            TagNode tagNode1 = (TagNode) firstSelectedObject;
            TagNode tagNode2 = (TagNode) g_selectedObjects.get(1);
            String tagRev1 = ((Ref) tagNode1.getObject()).getName();
            String tagRev2 = ((Ref) tagNode2.getObject()).getName();

            Git git = new Git(repository);
            Iterable<RevCommit> revCommits = getJGitLogBetween(tagRev1, tagRev2, git, repository);
            for (RevCommit revCommit : revCommits) {
                GitHelper.print(revCommit);
                // Same seconds-to-milliseconds conversion as in doStyle4, done once per commit.
                Date commitDate = new Date(revCommit.getCommitTime() * 1000L);
                Calendar cal = Calendar.getInstance();
                cal.set(Calendar.SECOND, revCommit.getCommitTime());
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy-HH.mm.ss");

                TreeWalk treeWalk = new TreeWalk(repository);

                ObjectId objectId = revCommit.getId();
                int objectType = revCommit.getType();
                RevTree revTree = revCommit.getTree();
                MdLog.logDebug(LOG, "having tree.. " + revTree);
                treeWalk.reset();
                treeWalk.addTree(revTree);
                treeWalk.setRecursive(true);
                while (treeWalk.next()) {
                    objectId = treeWalk.getObjectId(0);

                    if (treeWalk.isSubtree()) {
                        MdLog.logDebug(LOG, "is Directory");
                        treeWalk.enterSubtree();
                    } else {
                        MdLog.logDebug(LOG, "is File");
                    }

                    // Each tree entry is wrapped separately, so a blob that fails to open is
                    // logged and the rest of the tree is still added.
                    try {
                        ObjectLoader loader = null;
                        loader = repository.open(objectId);
                        FileInformationGIT fileInformation = new FileInformationGIT(treeWalk, loader, g_requestedFilePath,
                                g_ignoreEntryController, g_currentObject_A, commitDate);
                        g_allRequestedFileInformation.add(fileInformation);
                    } catch (Exception e) {
                        MdLog.logError(LOG, e);
                    }
                }
            }
            git.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        System.out.println("tagnodepart ------ huhu");
    }

    /**
     * Lists the commits reachable from rev2 but not from rev1, like git log rev1..rev2. Both names
     * go through exactRef, so they must be full ref names. Annotated tags are first peeled to the
     * object they tag by getActualRefObjectId.
     */
    public Iterable<RevCommit> getJGitLogBetween(String rev1, String rev2, Git git, Repository repository)
            throws IOException, GitAPIException {
        Ref refFrom = repository.getRefDatabase().exactRef(rev1);
        Ref refTo = repository.getRefDatabase().exactRef(rev2);
        return git.log().addRange(getActualRefObjectId(refFrom, repository), getActualRefObjectId(refTo, repository)).call();
    }

    /**
     * For an annotated tag, peel yields the id of the tagged object, and that id is returned. A
     * branch or a lightweight tag has no peeled id, so the ref's own id is used.
     */
    public ObjectId getActualRefObjectId(Ref ref, Repository repository) {
        Ref repoPeeled = repository.peel(ref);
        if (repoPeeled.getPeeledObjectId() != null) {
            return repoPeeled.getPeeledObjectId();
        }
        return ref.getObjectId();
    }

    /**
     * Adds a FileInformation for each status path that lies under the selected node. The path is
     * built as basePath + separator + relative path, and then every '/' is turned into the
     * platform separator. For example, C:\repo + "src/a.txt" becomes C:\repo\src\a.txt and is
     * compared with g_selectedFilePath by prefix. The prefix test matches text, not folder
     * boundaries, so C:\repo\src also matches C:\repo\src2\b.txt.
     */
    private void doAddLoopForFiles(String basePath, File currentRequestedFile, Set<String> filesToAdd,  String rmtact)
            {
        // The cancel check runs once per path. A cancel clears g_hasMoreWorkToDo and returns,
        // keeping the entries already added, and the collect job then ends with CANCEL_STATUS.
        for (String changedFilePath : filesToAdd) {
            if (g_monitor.isCanceled()) {
                g_hasMoreWorkToDo = false;
                return;
            }
            String changedFullFilePath = basePath+File.separatorChar+changedFilePath;
            MdLog.logDebug(LOG, "Changed full file path: " + changedFullFilePath);
            // Git status paths always use '/', so they are converted before the prefix test
            // against the absolute selection path, which uses the platform separator.
            changedFullFilePath = changedFullFilePath.replace('/', File.separatorChar);
            if (changedFullFilePath.startsWith(g_selectedFilePath)) {
                currentRequestedFile = new File(changedFullFilePath);
                g_monitor.subTask("detected requested file: " + currentRequestedFile.getAbsolutePath());
                // Each match gets the action passed by the caller: "M" for added or changed paths
                // and "D" for removed ones.
                g_allRequestedFileInformation.add(new FileInformation(currentRequestedFile, rmtact));
            }
        }
    }

    /**
     * Builds the dialog A job. Its run method marks the monitor and the job done at once and then
     * runs the whole dialog loop inside syncExec, so the job thread blocks until the loop ends. On
     * the first run it creates model A, from the GitHelper start path for tag and ref diffs or
     * from the work tree File otherwise, and sends its first request. Later runs, such as BACK
     * from dialog B or C, reuse the existing model, so the values entered before remain.
     */
    private void prepareJobRequestDialog_A() {
        jobShowRequestDialog_A = new Job("Request Dialog") {

            @Override
            protected IStatus run(IProgressMonitor monitor) {
                // Stored in g_monitor like every stage, because the helper methods read the
                // monitor from there.
                g_monitor = monitor;
                g_monitor.beginTask("Collecting all objects", IProgressMonitor.UNKNOWN);
                g_hasMoreWorkToDo = true;

                // The monitor and the job are marked done before the dialog opens, so no progress
                // is shown while the user works in dialog A.
                monitor.done();
                jobShowRequestDialog_A.done(Status.OK_STATUS);

                try {
                    Display.getDefault().syncExec(new Runnable() {
                        @Override
                        public void run() {
                            if (g_isTag || g_isBranch) {
                                if (g_currentObject_A == null) {
                                    // Object actions
                                    g_currentObject_A = new RequestObject_A("GIT", g_requestedFilePath);
                                    g_currentObject_A.setSessionId(g_sessionId);
                                    requestObject_A(null);
                                }
                            } else {
                                if (g_currentObject_A == null) {
                                    // Object actions
                                    g_currentObject_A = new RequestObject_A("GIT", g_requestedFile);
                                    g_currentObject_A.setSessionId(g_sessionId);
                                    requestObject_A(null);
                                }
                            }
                            RequestDialog_A dialog = null;
                            String control = "";
                            String focusFieldName = null;

                            // Dialog A reopens for as long as the model's control field stays
                            // empty. CANCEL and NEXT decide the outcome explicitly, while OK sends
                            // a VERIFY request and loops again unless the field was already set.
                            while (control.equals("")) {
                                // show Object Request Dialog
                                g_currentObject_A.setObjectStore(g_point_dialog_A);
                                // The point saved from the previous close is handed to the model
                                // through setObjectStore before the dialog is built, and the point
                                // after this close is stored again. Dialog A therefore keeps the
                                // last remembered point across reopenings.
                                dialog = new RequestDialog_A(Display.getDefault().getActiveShell(), g_currentObject_A);
                                dialog.open();
                                g_point_dialog_A = dialog.getDialogPoint();
                                int dialogReturnCode = dialog.getDialogReturnCode();
                                dialog.setFocusFieldName(focusFieldName);

                                focusFieldName = null;
                                // The field is read right after the dialog closes and before this
                                // round's request, so an OK round keeps looping unless the value
                                // was set in an earlier round.
                                control = g_currentObject_A.getControlFieldValue();

                                if (dialogReturnCode == Dialog.OK) {
                                    requestObject_A("VERIFY");
                                } else if (dialogReturnCode == IDialogConstants.NEXT_ID) {
                                    requestObject_A("NEXT");
                                    control = g_currentObject_A.getControlFieldValue();
                                    if (!control.equals("")) {
                                        // Clearing both models makes the collect job build a fresh
                                        // B or C from the current list instead of keeping a model
                                        // from an earlier NEXT.
                                        g_currentObject_B = null;
                                        g_currentObject_C = null;
                                        if (g_currentObject_A.isFieldValue("REQOBJ")) {
                                            g_is_reqobj = true;
                                            prepareJobCollectAllObjects();
                                            jobCollectAllObjects.schedule(100L);
                                        } else {
                                            g_is_reqobj = false;
                                            prepareJobCollectAllSourceObjects();
                                            jobCollectAllObjects.schedule(100L);
                                        }
                                    }
                                } else if (dialogReturnCode == IDialogConstants.CANCEL_ID || dialogReturnCode < 0) {
                                    control = "DONE";
                                }
                            }
                        }
                    });
                } catch (Exception e) {
                    new MdMessage(g_sessionId, 30, "showing initial request dialog", e, true);
                }
                MdLog.logInfo("jobShowRequestDialog_A done.");

                return Status.OK_STATUS;
            }
        };
        jobShowRequestDialog_A.addJobChangeListener(new JobChangeAdapter() {
            @Override
            public void done(IJobChangeEvent event) {
                if (!event.getResult().isOK()) {
                    Display.getDefault().syncExec(new Runnable() {
                        @Override
                        public void run() {
                            MessageDialog.openInformation(Display.getDefault().getActiveShell(), "Job has been canceled",
                                    "The show initial object request dialog has been canceled");
                        }
                    });
                }
            }
        });
        // A system job is hidden from the progress views, and this job's only work is the dialog
        // loop.
        jobShowRequestDialog_A.setSystem(true);
    }

    /**
     * Builds model B from the request list and runs its first middleware request. B is linked to
     * model A, all its fields are made read-only, and CHKONLY is set to true. Index entries are
     * completed with the requested path and a fresh IgnoreEntryController before they are added.
     * Tag and ref entries already received both when they were created, so they are added as they
     * are. The response is then merged by updateCurrentModel_B, the dialog flag is set and dialog
     * B is scheduled.
     */
    private void prepareJobCollectAllObjects() {
        jobCollectAllObjects = new Job("Collect all objects") {

            @Override
            protected IStatus run(IProgressMonitor monitor) {
                g_monitor = monitor;
                g_monitor.beginTask("Collecting all objects", IProgressMonitor.UNKNOWN);
                g_hasMoreWorkToDo = true;

                try {
                    // A new FileInformations holds the totals that requestObject_B fills and
                    // commitObject_B reads.
                    g_fileInformation = new FileInformations();
                    g_currentObject_B = new RequestObject_B();
                    g_currentObject_B.setModel(g_currentObject_A);
                    ((IModel) g_currentObject_B).setAllFieldsEditable("false");
                    // CHKONLY is true for this first request; prepareRequestJob sets it to false
                    // before the second one.
                    g_currentObject_B.putField(new Field ("CHKONLY", "true", false));
                    g_currentObject_B.putField(new Field ("REQRMT", "false", false));
                    g_ignoreEntryController = new IgnoreEntryController();
                    
                    if (g_isTag || g_isBranch) {
                        for (IFileInformation fileInformation : g_allRequestedFileInformation) {
                            g_currentObject_B.add(fileInformation);
                            // The cancel check comes after the add, so the entry in hand is kept
                            // and only the remaining entries are skipped.
                            if (g_monitor.isCanceled()) {
                                g_hasMoreWorkToDo = false;
                                break;
                            }
                        }
                       
                    } else {
                        for (IFileInformation fileInformation : g_allRequestedFileInformation) {
                            fileInformation.completeWith(g_requestedFilePath, g_ignoreEntryController);
                            g_currentObject_B.add(fileInformation);
                            if (g_monitor.isCanceled()) {
                                g_hasMoreWorkToDo = false;
                                break;
                            }
                        }
  
                    }
                    
                    
                    // A cancel returns before any middleware call, so no request is sent for a
                    // partial list.
                    if (!g_hasMoreWorkToDo) {
                        jobCollectAllObjects.done(Status.CANCEL_STATUS);
                        MdLog.logInfo("jobCollectAllObjects canceled.");
                        return Status.CANCEL_STATUS;
                    }
                    // requestObject_B turns this prefix into a description for each package, for
                    // example "requestObject_B_initial_1_" for the first package.
                    requestObject_B("requestObject_B_initial_");
                    updateCurrentModel_B();
                    
                    // Only one of the two dialog flags is put on the new model, chosen by whether
                    // the flow is a tag or ref diff.
                    if (g_isTag || g_isBranch) {
                        g_currentObject_B.putField(new Field ("GITTAGDIFFDIA", "true", false));
                    } else {
                        g_currentObject_B.putField(new Field ("GITDIA", "true", false));    
                    }
                    

                    // The dialog job is scheduled from inside this job, so dialog B opens only
                    // after the response has been merged.
                    prepareJobRequestDialog_B();
                    jobShowRequestDialog_B.schedule(100L);
                } catch (Exception e) {
                    // Any exception is reported and the job still ends with OK_STATUS, so the flow
                    // stops here without the canceled message.
                    new MdMessage(g_sessionId, 30, "collecting all objects in object request", e, true);
                }
                g_monitor.done();
                jobCollectAllObjects.done(Status.OK_STATUS);
                MdLog.logInfo("jobCollectAllObjects done.");

                return Status.OK_STATUS;
            }
        };
        jobCollectAllObjects.addJobChangeListener(new JobChangeAdapter() {
            @Override
            public void done(IJobChangeEvent event) {
                if (!event.getResult().isOK()) {
                    Display.getDefault().syncExec(new Runnable() {
                        @Override
                        public void run() {
                            MessageDialog.openInformation(Display.getDefault().getActiveShell(), "Job has been canceled",
                                    "The collect all objects job has been canceled");
                        }
                    });
                }
            }
        });
        jobCollectAllObjects.setUser(true);

    }

    /**
     * Same as the object collection, but for model C. C takes the REASON field from model A and
     * the session id instead of being linked to the whole model. Its response is merged by
     * updateCurrentModel_C before dialog C is scheduled.
     */
    private void prepareJobCollectAllSourceObjects() {
        jobCollectAllObjects = new Job("Collect all source objects") {

            @Override
            protected IStatus run(IProgressMonitor monitor) {
                g_monitor = monitor;
                g_monitor.beginTask("Collecting all source objects", IProgressMonitor.UNKNOWN);
                g_hasMoreWorkToDo = true;

                try {
                    g_fileInformation = new FileInformations();
                    g_currentObject_C = new RequestObject_C();
                    // Only REASON is carried over from model A, whereas model B is linked to A as
                    // a whole.
                    g_currentObject_C.putField(g_currentObject_A.getFieldsField("REASON"));
                    g_currentObject_C.setSessionId(g_sessionId);
                    g_currentObject_C.putField(new Field ("CHKONLY", "true", false));
                    g_currentObject_C.putField(new Field ("REQRMT", "false", false));
                    ((IModel) g_currentObject_C).setAllFieldsEditable("false");
                    g_ignoreEntryController = new IgnoreEntryController();
                    
                    if (g_isTag || g_isBranch) {
                        for (IFileInformation fileInformation : g_allRequestedFileInformation) {
                            g_currentObject_C.add(fileInformation);
                            if (g_monitor.isCanceled()) {
                                g_hasMoreWorkToDo = false;
                                break;
                            }
                        }
                       
                    } else {
                        for (IFileInformation fileInformation : g_allRequestedFileInformation) {
                            fileInformation.completeWith(g_requestedFilePath, g_ignoreEntryController);
                            g_currentObject_C.add(fileInformation);
                            if (g_monitor.isCanceled()) {
                                g_hasMoreWorkToDo = false;
                                break;
                            }
                        }
  
                    }
                    
                    
                    if (!g_hasMoreWorkToDo) {
                        jobCollectAllObjects.done(Status.CANCEL_STATUS);
                        MdLog.logInfo("jobCollectAllObjects canceled.");
                        return Status.CANCEL_STATUS;
                    }
                    requestObject_C("requestObject_C_initial_");
                    updateCurrentModel_C();
                
                    if (g_isTag || g_isBranch) {
                        g_currentObject_C.putField(new Field ("GITTAGDIFFDIA", "true", false));
                    } else {
                        g_currentObject_C.putField(new Field ("GITDIA", "true", false));    
                    }
                    

                    prepareJobRequestDialog_C();
                    jobShowRequestDialog_C.schedule(100L);
                } catch (Exception e) {
                    new MdMessage(g_sessionId, 30, "collecting all objects in object request", e, true);
                }
                g_monitor.done();
                jobCollectAllObjects.done(Status.OK_STATUS);
                MdLog.logInfo("jobCollectAllObjects done.");

                return Status.OK_STATUS;
            }
        };   
        jobCollectAllObjects.addJobChangeListener(new JobChangeAdapter() {
            @Override
            public void done(IJobChangeEvent event) {
                if (!event.getResult().isOK()) {
                    Display.getDefault().syncExec(new Runnable() {
                        @Override
                        public void run() {
                            MessageDialog.openInformation(Display.getDefault().getActiveShell(), "Job has been canceled",
                                    "The collect all objects job has been canceled");
                        }
                    });
                }
            }
        });
        jobCollectAllObjects.setUser(true);

    }    
    /**
     * Adds a FileInformation to model B for a file and, if it is a folder, for everything below
     * it, depth first. The cancel check runs at the start of every call, so a cancel stops the
     * descent at the next file. Each file costs a 5 ms sleep, so a folder holding three files adds
     * four entries and sleeps at least 20 ms.
     */
    private void collectFiles(File forFile) throws InterruptedException {
        if (g_monitor.isCanceled()) {
            g_hasMoreWorkToDo = false;
            return;
        }
        FileInformation fileInformation = new FileInformation(forFile, g_requestedFilePath, g_ignoreEntryController, g_currentObject_A);
        g_currentObject_B.add(fileInformation);
        g_monitor.subTask("file: " + forFile.getAbsolutePath());
        Thread.sleep(5);
        // isFolder comes from the FileInformation just built for this path, not from the File
        // itself.
        if (fileInformation.isFolder()) { // collect the folder's content recursively
            File[] filesCopy = forFile.listFiles();
            for (File dirFile : filesCopy) {
                collectFiles(dirFile);
            }
        }
    }

    /**
     * Builds the dialog B job, a system job that marks itself done and then opens dialog B through
     * syncExec. OK prepares a request without commit. NEXT sets g_doCommit and the COMMIT field,
     * so the request job chains a commit. BACK reschedules the existing dialog A job, and any
     * other return code ends the flow here.
     */
    private void prepareJobRequestDialog_B() {
        jobShowRequestDialog_B = new Job("Request Dialog") {

            @Override
            protected IStatus run(IProgressMonitor monitor) {

                g_monitor = monitor;
                g_hasMoreWorkToDo = true;
                // As with dialog A, the job is marked done before the dialog opens.
                jobShowRequestDialog_B.done(Status.OK_STATUS);
                MdLog.logInfo("jobShowRequestDialog_B done.");
                try {
                    Display.getDefault().syncExec(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                g_currentObject_B.setObjectStore(g_point_dialog_B);
                                RequestDialog_B dialog_B = new RequestDialog_B(Display.getDefault().getActiveShell(),
                                        g_currentObject_B);
                                
                                dialog_B.open();
                                g_point_dialog_B = dialog_B.getDialogPoint();
                                int dialogReturnCode = dialog_B.getDialogReturnCode();
                                if (dialogReturnCode == Dialog.OK) {
                                    prepareRequestJob();
                                    requestJob.schedule(100L);
                                } else if (dialogReturnCode == IDialogConstants.NEXT_ID) {
                                    // The COMMIT field is set on model B before the request pass,
                                    // and prepareCommitJob sets it again before committing.
                                    g_doCommit = true;
                                    g_currentObject_B.setFieldValue("COMMIT", "true");
                                    prepareRequestJob();
                                    requestJob.schedule(100L);
                                } else if (dialogReturnCode == IDialogConstants.BACK_ID) {
                                    // BACK reuses the dialog A job built earlier. Its run finds
                                    // model A already present and skips the first request.
                                    jobShowRequestDialog_A.schedule(50L);   
                                }
                            } catch (Exception e) {
                                new MdMessage(g_sessionId, 30, "collection files", e, true);
                            }
                        }
                    });
                } catch (Exception e) {
                    new MdMessage(g_sessionId, 30, "showing the request dialog", e, true);
                }
                monitor.done();

                return Status.OK_STATUS;
            }

        };
        jobShowRequestDialog_B.addJobChangeListener(new JobChangeAdapter() {
            @Override
            public void done(IJobChangeEvent event) {
                if (!event.getResult().isOK()) {
                    Display.getDefault().syncExec(new Runnable() {
                        @Override
                        public void run() {
                            MessageDialog.openInformation(Display.getDefault().getActiveShell(), "Job has been canceled",
                                    "The show object request dialog has been canceled");
                        }
                    });
                }
            }
        });
        jobShowRequestDialog_B.setSystem(true);
    }

    /**
     * Same as dialog B, but for model C and the source request job. Dialog C reads and writes
     * g_point_dialog_B, so B and C share one remembered point.
     */
    private void prepareJobRequestDialog_C() {
        jobShowRequestDialog_C = new Job("Request Dialog") {

            @Override
            protected IStatus run(IProgressMonitor monitor) {

                g_monitor = monitor;
                g_hasMoreWorkToDo = true;
                jobShowRequestDialog_C.done(Status.OK_STATUS);
                MdLog.logInfo("jobShowRequestDialog_C done.");
                try {
                    Display.getDefault().syncExec(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                g_currentObject_C.setObjectStore(g_point_dialog_B);
                                RequestDialog_C dialog_C = new RequestDialog_C(Display.getDefault().getActiveShell(),
                                        g_currentObject_C);

                                dialog_C.open();
                                g_point_dialog_B = dialog_C.getDialogPoint();
                                int dialogReturnCode = dialog_C.getDialogReturnCode();
                                if (dialogReturnCode == Dialog.OK) {
                                    prepareRequestSourceJob();
                                    requestJob.schedule(100L);
                                } else if (dialogReturnCode == IDialogConstants.NEXT_ID) {
                                    g_doCommit = true;
                                    g_currentObject_C.setFieldValue("COMMIT", "true");
                                    prepareRequestSourceJob();
                                    requestJob.schedule(100L);
                                } else if (dialogReturnCode == IDialogConstants.BACK_ID) {
                                    jobShowRequestDialog_A.schedule(50L);   
                                }
                            } catch (Exception e) {
                                new MdMessage(g_sessionId, 30, "collection files", e, true);
                            }
                        }
                    });
                } catch (Exception e) {
                    new MdMessage(g_sessionId, 30, "showing the request dialog", e, true);
                }
                monitor.done();

                return Status.OK_STATUS;
            }

        };
        jobShowRequestDialog_C.addJobChangeListener(new JobChangeAdapter() {
            @Override
            public void done(IJobChangeEvent event) {
                if (!event.getResult().isOK()) {
                    Display.getDefault().syncExec(new Runnable() {
                        @Override
                        public void run() {
                            MessageDialog.openInformation(Display.getDefault().getActiveShell(), "Job has been canceled",
                                    "The show object request dialog has been canceled");
                        }
                    });
                }
            }
        });
        jobShowRequestDialog_C.setSystem(true);
    }    
    
    
    /**
     * Merges the latest response into model B. It does nothing unless the response has a SCREEN
     * container. Otherwise it copies the request codes and update fields, rebuilds the headers in
     * HEADER_FIELDS_B order and pairs response rows with children by position. Only children whose
     * Selection is true take a row, because requestObject_B sent only those, in child order, and
     * appended the rows of all packages in that same order.
     */
    private void updateCurrentModel_B() {
        Operation operation = g_currentObject_B.getResponseOperation();
        if (operation.getContainer("SCREEN") != null) {
            Container screenContainer = operation.getContainer("SCREEN");
            g_currentObject_B.setRequestCodes(operation.getRequestCodes());

            String function = g_currentObject_B.getDETAIL_FUNCTION();
            g_currentObject_B.addUpdateFields(screenContainer.getFieldMap(function));
            Map<String, Item> headerItemsNew = new LinkedHashMap<String, Item>();
            // Headers and row fields are both looked up by the model's detail function.
            Map<String, Item> headerItems = screenContainer.getHeaders(function);
            for (String headerFieldName : HEADER_FIELDS_B) {
                Item item = headerItems.get(headerFieldName);
                if (item != null) {
                    headerItemsNew.put(headerFieldName, item);
                } else {
                    headerItemsNew.put(headerFieldName, new Item(headerFieldName, headerFieldName));
                }
            }
            g_currentObject_B.setHeaders(headerItemsNew);
            List<Row> rows = screenContainer.getRows();
            ITreeObject[] fis = g_currentObject_B.getChildren();
            int counter = 0;
            // Example: children x (selected), y (not selected) and z (selected) with rows r1 and
            // r2 give x the fields of r1 and z those of r2. y is not touched and keeps its
            // Selection.
            for (ITreeObject fi : fis) {
                if (fi.isFieldValue("Selection")) {
                    if (rows.size() > counter) {
                        Row row = rows.get(counter);
                        if (row != null) {
                            fi.addUpdateFields(row.getSortedItemsMapAsFieldsOld(function));
                        }
                    }
                    // After the merge the Selection field is rebuilt from ERRROW and IGNROW. An
                    // ignored row gets false for all three string arguments, an error row that is
                    // not ignored gets true only for the last one, and a row with neither flag
                    // gets true for all three.
                    if (fi.isFieldValue("ERRROW")) {
                        if (fi.isFieldValue("IGNROW")) {
                            fi.putField(new Field ("Selection", "Selection", "false", "false", "false", "B",1));
                        } else {
                            fi.putField(new Field ("Selection", "Selection", "false", "false", "true", "B",1));
                        }
                    } else if (fi.isFieldValue("IGNROW")) {
                        fi.putField(new Field ("Selection", "Selection", "false", "false", "false", "B",1));
                    } else {
                        fi.putField(new Field ("Selection", "Selection", "true", "true", "true", "B",1));
                    }
                    counter++;
                }

            }
        }
    }

    /**
     * Same merge for model C, with two differences. Each matched child also receives putFieldsFrom
     * with model C and gets the session id. An error row that is not ignored gets true for all
     * three Selection arguments instead of only the last.
     */
    private void updateCurrentModel_C() {
        Operation operation = g_currentObject_C.getResponseOperation();
        if (operation.getContainer("SCREEN") != null) {
            Container screenContainer = operation.getContainer("SCREEN");
            g_currentObject_C.setRequestCodes(operation.getRequestCodes());

            String function = g_currentObject_C.getDETAIL_FUNCTION();
            g_currentObject_C.addUpdateFields(screenContainer.getFieldMap(function));
            Map<String, Item> headerItemsNew = new LinkedHashMap<String, Item>();
            Map<String, Item> headerItems = screenContainer.getHeaders(function);
            // HEADER_FIELDS_C plays the same role for model C as HEADER_FIELDS_B for model B,
            // fixing the columns and their order.
            for (String headerFieldName : HEADER_FIELDS_C) {
                Item item = headerItems.get(headerFieldName);
                if (item != null) {
                    headerItemsNew.put(headerFieldName, item);
                } else {
                    headerItemsNew.put(headerFieldName, new Item(headerFieldName, headerFieldName));
                }
            }
            g_currentObject_C.setHeaders(headerItemsNew);
            List<Row> rows = screenContainer.getRows();
            ITreeObject[] fis = g_currentObject_C.getChildren();
            int counter = 0;
            for (ITreeObject fi : fis) {
                if (fi.isFieldValue("Selection")) {
                    if (rows.size() > counter) {
                        Row row = rows.get(counter);
                        if (row != null) {
                            fi.addUpdateFields(row.getSortedItemsMapAsFieldsOld(function));
                            fi.putFieldsFrom(g_currentObject_C);
                            fi.setSessionId(g_sessionId);
                        }
                    }
                    
                    if (fi.isFieldValue("ERRROW")) {
                        if (fi.isFieldValue("IGNROW")) {
                            fi.putField(new Field ("Selection", "Selection", "false", "false", "false", "B",1));
                        } else {
                            fi.putField(new Field ("Selection", "Selection", "true", "true", "true", "B",1));
                        }
                    } else if (fi.isFieldValue("IGNROW")) {
                        fi.putField(new Field ("Selection", "Selection", "false", "false", "false", "B",1));
                    } else {
                        fi.putField(new Field ("Selection", "Selection", "true", "true", "true", "B",1));
                    }
                    counter++;
                }

            }
        }
    }

    /**
     * Builds the request job for model B. It sets CHKONLY to false, so this middleware pass
     * differs from the one run by the collect job, and it sizes the monitor by the number of
     * children. On success it either schedules the commit job, when dialog B was left with NEXT,
     * or refreshes the object view and reports the end of the request.
     */
    private void prepareRequestJob() {
        requestJob = new Job("Request objects") {

            @Override
            protected IStatus run(IProgressMonitor monitor) {
                // The monitor total counts all children, selected or not.
                int objectCount = g_currentObject_B.getChildren().length;
                g_monitor = monitor;
                g_monitor.beginTask("Request objects", objectCount);
                g_hasMoreWorkToDo = true;
                // CHKONLY goes to false here; the collect job sent the same children with it set
                // to true.
                g_currentObject_B.putField(new Field ("CHKONLY", "false", false));
                g_currentObject_B.putField(new Field ("REQRMT", "false", false));

                try {
                    // A UserException is reported but not rethrown, and g_hasMoreWorkToDo is
                    // cleared. Neither the commit nor the finish message follows a failed request.
                    requestObject_B ("requestObject_B_Request_");
                } catch (UserException e) {
                    new MdMessage(g_sessionId, 30, "requesting objects", e, true);
                    g_hasMoreWorkToDo = false;
                }
                if (g_hasMoreWorkToDo) {
                	// g_doCommit was set when dialog B was closed with NEXT.
                	if (g_doCommit) {
                		prepareCommitJob();
                        commitJob.schedule();                		
                	} else {
                        // syncExec is needed because both the view refresh and the message box
                        // must run on the display thread.
                        Display.getDefault().syncExec(new Runnable() {
                			public void run () {
                                ViewController.refreshView("com.md.mdcms.views.MdObjectView", g_sessionId, null);
                                MessageDialog.openInformation(Display.getDefault().getActiveShell(), "Object request finished",
                                        "The object request finished.");
                			}
                		});                		
                		
                	}

                    g_monitor.done();
                    requestJob.done(Status.OK_STATUS);
                    return Status.OK_STATUS;
                }

                // A failed request ends with CANCEL_STATUS, so the listener below shows its
                // message.
                requestJob.done(Status.CANCEL_STATUS);
                MdLog.logInfo("requestJob done");
                return Status.CANCEL_STATUS;
            }

        };
        requestJob.addJobChangeListener(new JobChangeAdapter() {
            @Override
            public void done(IJobChangeEvent event) {
                if (!event.getResult().isOK()) {
                    Display.getDefault().syncExec(new Runnable() {
                        @Override
                        public void run() {
                            MessageDialog.openInformation(Display.getDefault().getActiveShell(), "Commit job canceled",
                                    "The prepare commit job has been canceled");
                        }
                    });
                }
            }
        });
        requestJob.setUser(true);
    }

    /**
     * Builds the request job for model C. Unlike the object variant, it merges the response into
     * model C right away. When the merged model has ERRFND set, it sets the dialog flag again and
     * reopens dialog C instead of committing, so the merged rows are shown before any commit. A
     * UserException is reported, but the job still ends with OK_STATUS, so no canceled message
     * follows.
     */
    private void prepareRequestSourceJob() {
        requestJob = new Job("Request source") {

            @Override
            protected IStatus run(IProgressMonitor monitor) {
                int objectCount = g_currentObject_C.getChildren().length;
                g_monitor = monitor;
                g_monitor.beginTask("Request sources", objectCount);
                g_hasMoreWorkToDo = true;
     
                g_currentObject_C.putField(new Field ("CHKONLY", "false", false));
                g_currentObject_C.putField(new Field ("REQRMT", "false", false));

                try {
                    // The combined response is merged immediately, so the ERRFND test below reads
                    // the merged model.
                    requestObject_C ("requestObject_C_Request_");
                    updateCurrentModel_C();

                    // requestObject_C sets ERRFND on the combined response when any package
                    // reported it.
                    if (g_currentObject_C.isFieldValue("ERRFND")) {
                        // display request dialog
                        if (g_isTag || g_isBranch) {
                            g_currentObject_C.putField(new Field ("GITTAGDIFFDIA", "true", false));
                        } else {
                            g_currentObject_C.putField(new Field ("GITDIA", "true", false));    
                        }

                        // Returning OK here keeps the listener quiet, because dialog C is shown
                        // again instead.
                        prepareJobRequestDialog_C();
                        jobShowRequestDialog_C.schedule(100L);
                        requestJob.done(Status.OK_STATUS);
                        MdLog.logInfo("requestJob done");

                        return Status.OK_STATUS;
                    }
                    
                    if (!g_hasMoreWorkToDo) {
                        requestJob.done(Status.CANCEL_STATUS);
                        MdLog.logInfo("requestJob done");
                        return Status.CANCEL_STATUS;
                    }                    
                    
                    if (g_doCommit) {
                        prepareCommitSourceJob();
                        commitJob.schedule();
                    } else {
                        Display.getDefault().syncExec(new Runnable() {
                            public void run() {
                                ViewController.refreshView("com.md.mdcms.views.MdObjectView", g_sessionId, null);
                                MessageDialog.openInformation(Display.getDefault().getActiveShell(), "Object request finished",
                                        "The object request finished.");
                            }
                        });

                    }
                } catch (UserException e) {
                    new MdMessage(g_sessionId, 30, "requesting sources", e, true);
                }
                g_monitor.done();
                requestJob.done(Status.OK_STATUS);

                return Status.OK_STATUS;
            }

        };
        requestJob.addJobChangeListener(new JobChangeAdapter() {
            @Override
            public void done(IJobChangeEvent event) {
                if (!event.getResult().isOK()) {
                    Display.getDefault().syncExec(new Runnable() {
                        @Override
                        public void run() {
                            MessageDialog.openInformation(Display.getDefault().getActiveShell(), "Commit job canceled",
                                    "The prepare commit job has been canceled");
                        }
                    });
                }
            }
        });
        requestJob.setUser(true);
    }    
    
    /**
     * Builds the commit job for model B. It first merges the last request response through
     * updateCurrentModel_B, which rebuilds each child's Selection from ERRROW and IGNROW. It then
     * sets COMMIT and runs commitObject_B. g_hasMoreWorkToDo is cleared only by a cancel inside
     * commitObject_B; a UserException is reported and leaves it set, so after success or a
     * reported UserException the finish message still appears.
     */
    private void prepareCommitJob() {
        commitJob = new Job("Commit objects") {

            @Override
            protected IStatus run(IProgressMonitor monitor) {
                g_monitor = monitor;
                g_monitor.beginTask("Commit objects", IProgressMonitor.UNKNOWN);
                g_monitor.subTask("Prepare objects");

                // The merge has to come first: it turns the request response into Selection
                // values, and commitObject_B picks its rows by those values.
                updateCurrentModel_B();
                g_currentObject_B.putField(new Field ("COMMIT", "true"));
                try {
                    commitObject_B();
                } catch (UserException e) {
                    new MdMessage(g_sessionId, 30, "committing objects", e, true);
                }

                if (g_hasMoreWorkToDo) {
                    // asyncExec queues the refresh and the message without blocking, so the job
                    // can mark itself done right away.
                    Display.getDefault().asyncExec(new Runnable() {
                        @Override
                        public void run() {
                            refreshListView();
                            MessageDialog.openInformation(Display.getDefault().getActiveShell(),
                                    "Object request and commit finished", "The object request and commit finished.");
                        }
                    });
                    g_monitor.done();
                    commitJob.done(Status.OK_STATUS);
                    MdLog.logInfo("commitJob done");

                    return Status.OK_STATUS;
                }

                // A cancel inside commitObject_B ends here with CANCEL_STATUS, so the listener
                // below shows its message.
                requestJob.done(Status.CANCEL_STATUS);
                return Status.CANCEL_STATUS;
            }

        };
        commitJob.addJobChangeListener(new JobChangeAdapter() {
            @Override
            public void done(IJobChangeEvent event) {
                if (!event.getResult().isOK()) {
                    Display.getDefault().syncExec(new Runnable() {
                        @Override
                        public void run() {
                            MessageDialog.openInformation(Display.getDefault().getActiveShell(), "Commit job canceled",
                                    "The prepare commit job has been canceled");
                        }
                    });
                }
            }
        });
        commitJob.setUser(true);
    }
    /**
     * Same as the object commit job, for model C through updateCurrentModel_C and commitObject_C.
     */
    private void prepareCommitSourceJob() {
        commitJob = new Job("Commit sources") {

            @Override
            protected IStatus run(IProgressMonitor monitor) {
                g_monitor = monitor;
                g_monitor.beginTask("Commit objects", IProgressMonitor.UNKNOWN);
                g_monitor.subTask("Prepare objects");
               
                updateCurrentModel_C();
                g_currentObject_C.putField(new Field ("COMMIT", "true"));
                try {
                    commitObject_C();
                } catch (UserException e) {
                    new MdMessage(g_sessionId, 30, "committing sources", e, true);
                }

                if (g_hasMoreWorkToDo) {
                    Display.getDefault().asyncExec(new Runnable() {
                        @Override
                        public void run() {
                            refreshListView();
                            MessageDialog.openInformation(Display.getDefault().getActiveShell(),
                                    "Object request and commit finished", "The object request and commit finished.");
                        }
                    });
                    g_monitor.done();
                    commitJob.done(Status.OK_STATUS);
                    MdLog.logInfo("commitJob done");

                    return Status.OK_STATUS;
                }

                requestJob.done(Status.CANCEL_STATUS);
                return Status.CANCEL_STATUS;
            }

        };
        commitJob.addJobChangeListener(new JobChangeAdapter() {
            @Override
            public void done(IJobChangeEvent event) {
                if (!event.getResult().isOK()) {
                    Display.getDefault().syncExec(new Runnable() {
                        @Override
                        public void run() {
                            MessageDialog.openInformation(Display.getDefault().getActiveShell(), "Commit job canceled",
                                    "The prepare commit job has been canceled");
                        }
                    });
                }
            }
        });
        commitJob.setUser(true);
    }    

    /**
     * Writes one committed row to the IFS under cmtpthValue, named by CMTOBJ. For tag and branch
     * rows, the object store of the row must hold the blob ObjectId, and the content is streamed
     * from the repository. For index rows, the file is read from the local disk at OBJPTH joined
     * with MDOBJN. A failure is reported and sets g_copyFailed.
     */
    private void copyFileToIfsFile(String cmtpthValue,ITreeObject fi) {
        // Reset first, so a failure on an earlier row cannot mark this row as failed.
        g_copyFailed = false;
        if (g_isTag || g_isBranch) {
            try {
                // The outer catch covers opening the blob and the cast, for example when a row's
                // store holds no ObjectId. It logs the error and marks the copy failed without
                // showing a message.
                ObjectLoader loader = g_gitRepository.open((ObjectId)fi.getObjectStore());
                IFSFile ifsFile = null;
                try {
                    // The target is created under cmtpthValue and named by the row's CMTOBJ field.
                    // A missing file gets its own message; any other failure is reported with the
                    // target path if the target was already created.
                    ifsFile = MdFileUtil.createIFSFile(null, g_sessionId, cmtpthValue, fi.getFieldValue("CMTOBJ"));
                    IFSFileOutputStream ifsfos = new IFSFileOutputStream(ifsFile);
                    loader.copyTo(ifsfos);
                    ifsfos.close();
                } catch (FileNotFoundException e) {
                    g_copyFailed = true;
                    new MdMessage(g_sessionId, 30, "tagged files not found", e, true);
                } catch (Exception e) {
                    g_copyFailed = true;
                    new MdMessage(g_sessionId, 30, "copy file: "+" to ifs: " + ((ifsFile != null)?(ifsFile.getAbsolutePath()):("no ifsFile")), e, true);
                }            
            } catch (Exception e) {
                g_copyFailed = true;
                MdLog.logError(LOG, e);
            }            
        } else {
            // concat joins OBJPTH and MDOBJN with the platform separator; for example,
            // "C:\repo\src" and "a.txt" give "C:\repo\src\a.txt" on Windows.
            String localFile = FilenameUtils.concat(fi.getFieldValue("OBJPTH"), fi.getFieldValue("MDOBJN"));
            FileInputStream fis = null;
            IFSFile ifsFile = null;
            try {
                fis = new FileInputStream(localFile);
                // With a null parent, ProgressMonitorInputStream reports the read progress of the
                // local file in its own Swing window, which pops up only when the copy takes long
                // enough.
                ProgressMonitorInputStream pmis = new ProgressMonitorInputStream(null, "File copy: ", fis);
                ifsFile = MdFileUtil.createIFSFile(null, g_sessionId, cmtpthValue, fi.getFieldValue("CMTOBJ"));
                IFSFileOutputStream ifsfos = new IFSFileOutputStream(ifsFile);
                MdFileUtil.copyFileInputStreamToIfsFileOutputStream(pmis, ifsfos);
                ifsfos.close();
                fis.close();
                pmis.close();
            } catch (FileNotFoundException e) {
                g_copyFailed = true;
                new MdMessage(g_sessionId, 30, "local file: " + localFile + " not found", e, true);
            } catch (Exception e) {
                g_copyFailed = true;
                new MdMessage(g_sessionId, 30, "copy file: "+localFile+" to ifs: " + ((ifsFile != null)?(ifsFile.getAbsolutePath()):("no ifsFile")), e, true);
            }
        }
    }   

    /**
     * Refreshes the first open object view that belongs to the current model and logs the time
     * taken in milliseconds. A view matches when its id equals the compound "viewId:secondaryId"
     * or when its id is the view id and its secondary id equals the model's. getView(false)
     * returns a view only if it has already been created, so a view that was never shown is
     * skipped and the search goes on.
     */
    public void refreshListView() {
        long startTime = System.currentTimeMillis();

        String viewId = "com.md.mdcms.views.MdObjectView";

        // In the source flow dialog A cleared model B, so model C is stored in g_currentObject_B
        // here; from then on that field refers to model C.
        if (g_currentObject_B == null) {
            g_currentObject_B = g_currentObject_C;
        }
        String viewRef = viewId + ":" + g_currentObject_B.getSecondaryId();

        IViewReference[] viewRefs = ViewController.getPage().getViewReferences();
        for (int i = 0; i < viewRefs.length; i++) {
            MdLog.logViewAttributes(LOG, viewRefs[i]);

            String viewIdFromRef = viewRefs[i].getId();
            String secondaryIdFromRef = viewRefs[i].getSecondaryId();

            if (viewIdFromRef.equals(viewRef)
                    || (viewId.equals(viewIdFromRef) && g_currentObject_B.getSecondaryId().equals(secondaryIdFromRef))) {
                IViewPart viewPart = viewRefs[i].getView(false);
                if (viewPart != null) {
                    IMdView view = (IMdView) viewPart;
                    view.refresh();
                    break;
                }
            }
        }
        long showTime = System.currentTimeMillis() - startTime;
        MdLog.logInfo(LOG, "Total time to refresh the list: " + showTime);

    }    
   
    
    /**
     * Sends the selected children of model B to the middleware in packages of at most keymax
     * children. keymax, the key field names and the grid name are read from MdStore for the
     * model's detail function. Each package carries one grid of rows, numbered from 1 within the
     * package and holding the children's key fields. The first response becomes the combined
     * result, and later packages append their grid rows to it. The count and summed FILSIZE of the
     * selected children go into g_fileInformation for the commit monitor.
     */
    private void requestObject_B(String description) throws UserException {        
        Operation totalOutOperation = null;
        Operation operation = new Operation();
        Container container = new Container("GLOBAL");
        container.add(FIELD_LANGID);
        container.addField("FUNCTION", g_currentObject_B.getDETAIL_FUNCTION());
        operation.add(container);
        container = new Container("KEYLIST");
        container.add(g_currentObject_B.getKeys());
        operation.add(container);

        List<String> keynams = MdStore.getKEYNAMSFor(g_currentObject_B.getDETAIL_FUNCTION());
        String keygrd = MdStore.getKEYGRDFor(g_currentObject_B.getDETAIL_FUNCTION());
        int keymax = MdStore.getKEYMAXFor(g_currentObject_B.getDETAIL_FUNCTION());
        int startIndex = 0;
        // endIndex moves forward by keymax per package, so keymax has to be positive for the loop
        // to end. Example: 250 children with keymax 100 give packages over indexes 0 to 99, 100 to
        // 199 and 200 to 249, described with suffixes _1_, _2_ and _3_.
        int endIndex = keymax;

        int totalFis = 0;
        int packageCounter = 1;
        int fisCounter = 0;
        int rowNrCounter = 1;
        int totalFilesRequestedCounter = 0;
        long totalFileSizeRequested = 0;
        ITreeObject[] fis = g_currentObject_B.getChildren();
        totalFis = fis.length;
        if (totalFis < endIndex) {
            endIndex = totalFis;
        }
        boolean errfndValue = false;
        // With no children the loop never runs, and the stored response operation is null.
        while (totalFis > fisCounter) {
            Rows rows = new Rows();
            // The KEYLIST container is reused for every package, so the previous package's grid is
            // removed before the new one is added; otherwise grids would pile up in the operation.
            container.setGrids(null);
            for (int i = startIndex; i < endIndex; i++) {
                ITreeObject fi = fis[i];
                // Unselected children still advance fisCounter, so a package can hold fewer rows
                // than keymax, or none at all, and is sent anyway.
                if (fi.isFieldValue("Selection")) {
                    Row row = new Row(rowNrCounter);
                    for (String keynam : keynams) {
                        Field field = fi.getFieldsField(keynam);
                        if (field != null) {
                            // A key name the child has no field for is left out of its row rather
                            // than sent empty.
                            row.add(new Item(fi.getFieldsField(keynam)));
                        }
                    }
                    rows.add(row);
                    rowNrCounter++;
                    // The sum is kept in a long, so large totals do not overflow int.
                    totalFileSizeRequested += fi.getLongFieldValue("FILSIZE");
                    totalFilesRequestedCounter++;
                }
                fisCounter++;
            }
            Grid grid = new Grid(keygrd);
            grid.setRows(rows);
            container.add(grid);

            String description_1 = description + packageCounter + "_";
            // runMiddleware is called once per package with the same operation object, whose
            // KEYLIST grid now holds only this package's rows.
            Operation outOperation = ConnectionController.runMiddleware(this.g_currentObject_B, Operation.class, operation, description_1);

            // ERRFND is copied onto the combined SCREEN container from the first later package
            // that reports it. If the first package reported it, the combined container already
            // carries it.
            if (packageCounter > 1) {
                if (!errfndValue && outOperation.getContainer("SCREEN").isFieldValue("ERRFND")) {
                    totalOutOperation.getContainer("SCREEN").setFieldValue("ERRFND", "true");
                    errfndValue = true;
                }
                totalOutOperation.getContainer("SCREEN").getGrid(keygrd).getRows().getRows()
                        .addAll(outOperation.getContainer("SCREEN").getGrid(keygrd).getRows().getRows());
            } else {
                if (outOperation.getContainer("SCREEN").isFieldValue("ERRFND")) {
                    errfndValue = true;
                }
                totalOutOperation = outOperation;
            }
            packageCounter++;
            startIndex = fisCounter;
            endIndex = startIndex + keymax;
            if (totalFis < endIndex) {
                endIndex = totalFis;
            }
            // Row numbers restart at 1 for every package, while the combined grid keeps all rows
            // in child order, which updateCurrentModel_B relies on.
            rowNrCounter = 1;
        }
        // Counts only selected children, across all packages.
        g_fileInformation.setTotalFiles(totalFilesRequestedCounter);
        g_fileInformation.setTotalFileSize(totalFileSizeRequested);
        g_currentObject_B.setOnlyResponseOperation(totalOutOperation);

    }

    /**
     * Same batching as requestObject_B for model C. The selected children of model C are sent in
     * packages of keymax, the responses are combined into one operation with a single ERRFND, and
     * the file count and total FILSIZE go to g_fileInformation.
     */
    private void requestObject_C(String description) throws UserException {        
        Operation totalOutOperation = null;
        Operation operation = new Operation();
        Container container = new Container("GLOBAL");
        container.add(FIELD_LANGID);
        container.addField("FUNCTION", g_currentObject_C.getDETAIL_FUNCTION());
        operation.add(container);
        container = new Container("KEYLIST");
        container.add(g_currentObject_C.getKeys());
        operation.add(container);

        List<String> keynams = MdStore.getKEYNAMSFor(g_currentObject_C.getDETAIL_FUNCTION());
        String keygrd = MdStore.getKEYGRDFor(g_currentObject_C.getDETAIL_FUNCTION());
        int keymax = MdStore.getKEYMAXFor(g_currentObject_C.getDETAIL_FUNCTION());
        int startIndex = 0;
        int endIndex = keymax;

        int totalFis = 0;
        int packageCounter = 1;
        int fisCounter = 0;
        int rowNrCounter = 1;
        int totalFilesRequestedCounter = 0;
        long totalFileSizeRequested = 0;
        ITreeObject[] fis = g_currentObject_C.getChildren();
        totalFis = fis.length;
        if (totalFis < endIndex) {
            endIndex = totalFis;
        }
        boolean errfndValue = false;
        while (totalFis > fisCounter) {
            Rows rows = new Rows();
            container.setGrids(null);
            for (int i = startIndex; i < endIndex; i++) {
                ITreeObject fi = fis[i];
                if (fi.isFieldValue("Selection")) {
                    Row row = new Row(rowNrCounter);
                    for (String keynam : keynams) {
                        Field field = fi.getFieldsField(keynam);
                        if (field != null) {
                            row.add(new Item(fi.getFieldsField(keynam)));
                        }
                    }
                    rows.add(row);
                    rowNrCounter++;
                    totalFileSizeRequested += fi.getLongFieldValue("FILSIZE");
                    totalFilesRequestedCounter++;
                }
                fisCounter++;
            }
            Grid grid = new Grid(keygrd);
            grid.setRows(rows);
            container.add(grid);

            String description_1 = description + packageCounter + "_";
            Operation outOperation = ConnectionController.runMiddleware(this.g_currentObject_C, Operation.class, operation, description_1);

            if (packageCounter > 1) {
                if (!errfndValue && outOperation.getContainer("SCREEN").isFieldValue("ERRFND")) {
                    totalOutOperation.getContainer("SCREEN").setFieldValue("ERRFND", "true");
                    errfndValue = true;
                }
                totalOutOperation.getContainer("SCREEN").getGrid(keygrd).getRows().getRows()
                        .addAll(outOperation.getContainer("SCREEN").getGrid(keygrd).getRows().getRows());
            } else {
                if (outOperation.getContainer("SCREEN").isFieldValue("ERRFND")) {
                    errfndValue = true;
                }
                totalOutOperation = outOperation;
            }
            packageCounter++;
            startIndex = fisCounter;
            endIndex = startIndex + keymax;
            if (totalFis < endIndex) {
                endIndex = totalFis;
            }
            rowNrCounter = 1;
        }
        g_fileInformation.setTotalFiles(totalFilesRequestedCounter);
        g_fileInformation.setTotalFileSize(totalFileSizeRequested);
        g_currentObject_C.setOnlyResponseOperation(totalOutOperation);

    }    
    
    /**
     * Commits model B in packages, like requestObject_B. Before a row is added, its file is copied
     * to the IFS folder named by CMTPTH unless its action is delete, and a failed copy leaves the
     * row out. Only files that reached the IFS, plus deletions, are therefore committed. Folders
     * and unselected children are never sent.
     */
    private void commitObject_B() throws UserException {        
        Operation totalOutOperation = null;
        Operation outputOperation = new Operation();
        Container outputContainer = new Container("GLOBAL");
        outputContainer.add(FIELD_LANGID);
        // The commit uses the second detail function, so its key names, grid name and package size
        // can differ from those of the request pass.
        String detailFunction = g_currentObject_B.getDETAIL_FUNCTION_2();
        outputContainer.addField("FUNCTION", detailFunction);
        outputOperation.add(outputContainer);
        outputContainer = new Container("KEYLIST");
        outputContainer.add(g_currentObject_B.getKeys(detailFunction));
        outputOperation.add(outputContainer);

        List<String> keynams = MdStore.getKEYNAMSFor(detailFunction);
        String keygrd = MdStore.getKEYGRDFor(detailFunction);
        int keymax = MdStore.getKEYMAXFor(detailFunction);
        int startIndex = 0;
        int endIndex = keymax;
        int totalFis = 0;
        int packageCounter = 1;
        int fisCounter = 0;
        int rowNrCounter = 1;
        
        
        ITreeObject[] fis = g_currentObject_B.getChildren();
        totalFis = fis.length;
        if (totalFis < endIndex) {
            endIndex = totalFis;
        }
        boolean errfndValue = false;
        String cmtpthValue = g_currentObject_B.getFieldValue("CMTPTH");
        // The task label and total come from g_fileInformation as filled by the preceding request
        // pass, so they reflect the children selected at that time.
        g_monitor.beginTask("Committing total "+g_fileInformation.getTotalFiles()+" / total filesize: "+g_fileInformation.getTotalFileSize(), g_fileInformation.getTotalFileSizeForMonitor());
        while (totalFis > fisCounter) {
            Rows rows = new Rows();
            outputContainer.setGrids(null);
            // Cancel is checked once per package, before any of its files is copied. A cancel
            // returns without storing a response and clears g_hasMoreWorkToDo, which makes
            // prepareCommitJob end with CANCEL_STATUS.
            if (g_monitor.isCanceled()) {
                g_hasMoreWorkToDo = false;
                return;
            }
            for (int i = startIndex; i < endIndex; i++) {
                ITreeObject fi = fis[i];
                if (fi.isFieldValue("Selection")) {
                    // Folders are left out entirely: no copy, no progress and no row.
                    if (!fi.isFolder()) {
                        Row outputRow = new Row(rowNrCounter);
                        if (!fi.isFolder()) {
                            g_monitor.subTask("Committing file: "+FilenameUtils.concat(fi.getFieldValue("OBJPTH"), fi.getFieldValue("MDOBJN")));
                            // Entries with a delete action skip the copy and go straight to
                            // progress reporting and the key row.
                            if (!((FileInformation) fi).hasActionDelete()) {
                                copyFileToIfsFile(cmtpthValue, fi);
                                if (g_copyFailed) {
                                    // fisCounter must be advanced here because continue skips the
                                    // increment at the end of the loop body; without it the next
                                    // package would start one child too early.
                                    fisCounter++;
                                    continue;
                                }
                            }
                            // FILSIZE is parsed as a long, as in the request pass, and scaled
                            // down before it is reported.
                            g_monitor.worked((int) (Long.parseLong(fi.getFieldValue("FILSIZE")) / g_fileInformation.getFactor()));
                        }
                        for (String keynam : keynams) {
                            Field field = fi.getFieldsField(keynam);
                            if (field != null) {
                                outputRow.add(new Item(fi.getFieldsField(keynam)));
                            }
                        }
                        rows.add(outputRow);
                        rowNrCounter++;
                    }
                }
                fisCounter++;
            }
            Grid grid = new Grid(keygrd);
            grid.setRows(rows);
            outputContainer.add(grid);
            // One middleware call is made per package, described as commitObject_B_commit_
            // followed by the package number, for example commitObject_B_commit_2_ for the second
            // package.
            Operation outOperation = ConnectionController.runMiddleware(this.g_currentObject_B, Operation.class,
                    outputOperation, "commitObject_B_commit_" + packageCounter + "_");

            if (packageCounter > 1) {
                if (!errfndValue && outOperation.getContainer("SCREEN").isFieldValue("ERRFND")) {
                    totalOutOperation.getContainer("SCREEN").setFieldValue("ERRFND", "true");
                    errfndValue = true;
                }
                // Rows of later packages are appended in order, as in the request pass.
                totalOutOperation.getContainer("SCREEN").getGrid(keygrd).getRows().getRows()
                        .addAll(outOperation.getContainer("SCREEN").getGrid(keygrd).getRows().getRows());
            } else {
                if (outOperation.getContainer("SCREEN").isFieldValue("ERRFND")) {
                    errfndValue = true;
                }
                totalOutOperation = outOperation;
            }
            packageCounter++;
            startIndex = fisCounter;
            endIndex = startIndex + keymax;
            if (totalFis < endIndex) {
                endIndex = totalFis;
            }
            rowNrCounter = 1;
        }
        g_monitor.done();
        // The combined response replaces the model's response operation, which is what
        // updateCurrentModel_B would read next.
        g_currentObject_B.setOnlyResponseOperation(totalOutOperation);
    }  
    
    
    /**
     * Same commit procedure as commitObject_B, for model C. It uses the second detail function,
     * copies each selected file that is not a delete to CMTPTH, leaves failed copies out and makes
     * one middleware call per package.
     */
    private void commitObject_C() throws UserException {        
        Operation totalOutOperation = null;
        Operation outputOperation = new Operation();
        Container outputContainer = new Container("GLOBAL");
        outputContainer.add(FIELD_LANGID);
        String detailFunction = g_currentObject_C.getDETAIL_FUNCTION_2();
        outputContainer.addField("FUNCTION", detailFunction);
        outputOperation.add(outputContainer);
        outputContainer = new Container("KEYLIST");
        outputContainer.add(g_currentObject_C.getKeys(detailFunction));
        outputOperation.add(outputContainer);

        List<String> keynams = MdStore.getKEYNAMSFor(detailFunction);
        String keygrd = MdStore.getKEYGRDFor(detailFunction);
        int keymax = MdStore.getKEYMAXFor(detailFunction);
        int startIndex = 0;
        int endIndex = keymax;
        int totalFis = 0;
        int packageCounter = 1;
        int fisCounter = 0;
        int rowNrCounter = 1;
        
        
        ITreeObject[] fis = g_currentObject_C.getChildren();
        totalFis = fis.length;
        if (totalFis < endIndex) {
            endIndex = totalFis;
        }
        boolean errfndValue = false;
        String cmtpthValue = g_currentObject_C.getFieldValue("CMTPTH");
        g_monitor.beginTask("Committing total "+g_fileInformation.getTotalFiles()+" / total filesize: "+g_fileInformation.getTotalFileSize(), g_fileInformation.getTotalFileSizeForMonitor());
        while (totalFis > fisCounter) {
            Rows rows = new Rows();
            outputContainer.setGrids(null);
            // As in commitObject_B, a cancel is seen only between packages, never in the middle of
            // one.
            if (g_monitor.isCanceled()) {
                g_hasMoreWorkToDo = false;
                return;
            }
            for (int i = startIndex; i < endIndex; i++) {
                ITreeObject fi = fis[i];
                if (fi.isFieldValue("Selection")) {
                    if (!fi.isFolder()) {
                        Row outputRow = new Row(rowNrCounter);
                        if (!fi.isFolder()) {
                            g_monitor.subTask("Committing file: "+FilenameUtils.concat(fi.getFieldValue("OBJPTH"), fi.getFieldValue("MDOBJN")));
                            if (!((FileInformation) fi).hasActionDelete()) {
                                copyFileToIfsFile(cmtpthValue, fi);
                                if (g_copyFailed) {
                                    fisCounter++;
                                    continue;
                                }
                            }
                            // Progress is the child's FILSIZE divided by getFactor; for example, a
                            // FILSIZE of 5,000,000 with a factor of 1,000 advances the monitor by
                            // 5,000 units.
                            g_monitor.worked((int) (Long.parseLong(fi.getFieldValue("FILSIZE")) / g_fileInformation.getFactor()));
                        }
                        for (String keynam : keynams) {
                            Field field = fi.getFieldsField(keynam);
                            if (field != null) {
                                outputRow.add(new Item(fi.getFieldsField(keynam)));
                            }
                        }
                        rows.add(outputRow);
                        rowNrCounter++;
                    }
                }
                fisCounter++;
            }
            Grid grid = new Grid(keygrd);
            grid.setRows(rows);
            outputContainer.add(grid);
            Operation outOperation = ConnectionController.runMiddleware(this.g_currentObject_C, Operation.class,
                    outputOperation, "commitObject_C_commit_" + packageCounter + "_");

            if (packageCounter > 1) {
                if (!errfndValue && outOperation.getContainer("SCREEN").isFieldValue("ERRFND")) {
                    totalOutOperation.getContainer("SCREEN").setFieldValue("ERRFND", "true");
                    errfndValue = true;
                }
                totalOutOperation.getContainer("SCREEN").getGrid(keygrd).getRows().getRows()
                        .addAll(outOperation.getContainer("SCREEN").getGrid(keygrd).getRows().getRows());
            } else {
                if (outOperation.getContainer("SCREEN").isFieldValue("ERRFND")) {
                    errfndValue = true;
                }
                totalOutOperation = outOperation;
            }
            packageCounter++;
            startIndex = fisCounter;
            endIndex = startIndex + keymax;
            if (totalFis < endIndex) {
                endIndex = totalFis;
            }
            rowNrCounter = 1;
        }
        g_monitor.done();
        g_currentObject_C.setOnlyResponseOperation(totalOutOperation);
    } 
        
}
