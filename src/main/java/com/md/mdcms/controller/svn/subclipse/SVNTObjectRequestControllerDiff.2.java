/*
 * Runs a staged, job-based workflow over two selected Subversion repository resources. It collects
 * the files that changed between their revisions, shows them for selection, and sends the keys of
 * the selected files to the middleware in batches. When asked, it also writes the chosen files
 * into an AS400 IFS directory and sends a second batched commit call. controlObjectRequests fixes
 * the session and the revision range, then schedules the first Eclipse job; each later step is a
 * job built by one of the prepare methods, and the static access methods at the end expose the
 * private fields and steps to other classes. Steps share state only through the inherited g_
 * fields and the job fields here, so each step relies on what the one before it filled: the B or C
 * model, the revision range and g_fileInformation.
 */
package com.md.mdcms.controller.svn.subclipse;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400SecurityException;
import com.ibm.as400.access.IFSFile;
import com.ibm.as400.access.IFSFileOutputStream;
import com.ibm.as400.access.IFSFileReader;
import com.md.mdcms.DateTimeUtil;
import com.md.mdcms.MdFileUtil;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.MdPrintHelper;
import com.md.mdcms.MdStore;
import com.md.mdcms.controller.ConnectionController;
import com.md.mdcms.controller.Controller;
import com.md.mdcms.controller.IgnoreEntryController;
import com.md.mdcms.exception.UserException;
import com.md.mdcms.model.Container;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.FileInformation;
import com.md.mdcms.model.FileInformations;
import com.md.mdcms.model.Grid;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.ITreeObject;
import com.md.mdcms.model.Item;
import com.md.mdcms.model.LocationObject;
import com.md.mdcms.model.MdMessage;
import com.md.mdcms.model.Operation;
import com.md.mdcms.model.Repository;
import com.md.mdcms.model.Row;
import com.md.mdcms.model.Rows;
import com.md.mdcms.svn.subversive.model.FileInformationSVN;
import com.md.mdcms.svnkit.ren.SVNInformation;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FilenameUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.team.svn.ui.repository.model.RepositoryResource;
import org.tigris.subversion.subclipse.core.resources.RemoteResource;
import org.tmatesoft.svn.core.SVNDepth;
import org.tmatesoft.svn.core.SVNDirEntry;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNLogEntry;
import org.tmatesoft.svn.core.SVNLogEntryPath;
import org.tmatesoft.svn.core.SVNProperties;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.wc.SVNDiffStatus;
import org.tmatesoft.svn.core.wc.SVNRevision;

/**
 * Holds only the job handles and two flags itself; the session, URLs, revisions, models, monitor
 * and diff lists it works on are inherited fields.
 */
public class SVNTObjectRequestControllerDiff extends SVNTBaseObjectRequestController {
  
  private static Logger LOG = LogManager.getLogger(SVNTObjectRequestControllerDiff.class);
  /**
   * Column order of the B model's table header; index i pairs with index i of
   * HEADER_FIELDS_TITLE_B, so both lists must keep the same length and order.
   */
  private static final List<String> HEADER_FIELDS_B = Arrays.asList("Selection", "MDOBJN", "OBJPTH", "Timestamp", "Size", "Extension", "RMTACT", "MDREVN", "ERRMSG");
  /**
   * A title of DEFINED keeps the header text the server sent, or the field name when it sent none;
   * any other entry overwrites it, so MDREVN, for example, is shown as Revision.
   */
  private static final List<String> HEADER_FIELDS_TITLE_B = Arrays.asList("Sel", "DEFINED", "DEFINED", "Timestamp", "Size", "Extension", "DEFINED", "Revision", "DEFINED");
  /**
   * Each job field is filled by a prepare method just before the job is scheduled and is read back
   * through the access methods. jobCollectAllObjects, requestJob3 and commitJob are each shared by
   * a B and a C variant, so each of them holds whichever variant was prepared last.
   */
  private Job jobCollectSelectedObjects = null;
  private Job jobShowRequestDialog_A = null;
  private Job jobCollectAllObjects = null;
  private Job jobShowRequestDialog_B = null;
  private Job jobShowRequestDialog_C = null;
  private Job requestJob3 = null;
  private Job commitJob = null;
  /**
   * Written through access$52 and read through access$55; no method of this class reads it
   * directly.
   */
  private boolean g_doCommit = false;
  /**
   * Stays true unless controlObjectRequests sees more than one selected object, and nothing here
   * sets it back to true.
   */
  private boolean oneSelection = true;

  /**
   * Constructor
   */
  public SVNTObjectRequestControllerDiff() {
    this.init();
  }

  private void init() {
    // Static call made again for every new instance of this controller.
    Controller.loadFunctionsAndDdls();
  }

  /**
   * Entry point; selectedObjects must hold at least one element. Work goes on only when
   * g_sessionId is non-null after determineSessionId has run. A value of zero or below opens an
   * error dialog. A positive value schedules the collect job, but only when
   * determineMdSVNRepository succeeds.
   */
  public void controlObjectRequests(List<Object> selectedObjects, Integer sessionId, boolean defaultRepository) {

    g_reason = "SVN";
    g_sessionId = sessionId;

    // The first and last elements are the two sides of the comparison; with a single element,
    // index 0 and size()-1 point to the same object, so both sides are equal.
    Object selectedObject0 = selectedObjects.get(0);
    Object selectedObject1 = selectedObjects.get(selectedObjects.size() - 1);
    
    if (selectedObjects.size() > 1) {
      oneSelection = false;
    }
    
    MdLog.logDebug(LOG, "selectedObjects count: " + selectedObjects.size());

    // Runs before the RemoteResource fields are set; the LocationObject carries the whole
    // selection list.
    determineSessionId(defaultRepository, new LocationObject("SVN Object Request Diffs", selectedObjects));

    // A selection that is not a RemoteResource leaves the resource fields as they were, and any
    // failure this causes in determineRevisions is only logged.
    if (selectedObject0 instanceof RemoteResource) {
      g_requestedRepositoryResource0 = (RemoteResource) selectedObject0;
      g_requestedRepositoryResource = g_requestedRepositoryResource0;
    }
    
    if (selectedObject1 instanceof RemoteResource) {
      g_requestedRepositoryResource1 = (RemoteResource) selectedObject1;
    }

    if (g_sessionId != null) {

      if (g_sessionId.intValue() > 0) {

        if (this.determineMdSVNRepository()) {
          this.determineRevisions();
          this.prepareJobCollectSelectedObjects();
          // Scheduled with a 20 ms delay; from here the flow goes on inside the job and its
          // listener, not in this method.
          jobCollectSelectedObjects.schedule(20);
        }

      } else {
        MessageDialog.openError(Display.getDefault().getActiveShell(), "Error establishing connection",
            "The connection to the repository could not be opened, please contact your administrator");
      }

    }
  }

  /**
   * Parses each side's revision from its string form into g_startRevision and g_endRevision; a
   * failure on either side is logged and leaves that field unchanged. When both values are equal,
   * which always happens for a single selection, the start is reset to 0 so the range covers the
   * whole history up to that revision. Selecting one resource at revision 120 gives the range
   * 0..120, while revisions 95 and 120 give 95..120.
   */
  private void determineRevisions() {
    try {
      String revision0 = g_requestedRepositoryResource0.getRevision().toString();
      // Long.valueOf throws NumberFormatException for a non-numeric revision string, which the
      // catch below handles.
      long rev0 = Long.valueOf(revision0);
      g_startRevision = rev0;
    } catch (Exception e) {
      MdLog.logError(e);
    }
    try {
      String revision1 = g_requestedRepositoryResource1.getRevision().toString();
      long rev1 = Long.valueOf(revision1);
      g_endRevision = rev1;
    } catch (Exception e) {
      MdLog.logError(e);
    }
    if (g_endRevision == g_startRevision) {
      g_startRevision = 0;
    }
  }

  /**
   * setUser(true) marks the Eclipse job as started by the user, so the platform shows its
   * progress; the listener added here is told of the job's state changes.
   */
  private void prepareJobCollectSelectedObjects() {

    jobCollectSelectedObjects = new SVNTObjectRequestControllerDiffClosure(this, "Collect selected objects");
    jobCollectSelectedObjects.addJobChangeListener(new SVNTObjectRequestControllerDiffClosure2(this));
    jobCollectSelectedObjects.setUser(true);

  }

  /**
   * Asks the repository for the log of the given paths over g_startRevision..g_endRevision, with
   * changed paths included. On SVNException it retries once with -1 for both revisions. If that
   * also fails, the error is logged and the empty list made above is returned, so callers never
   * get null.
   */
  private Collection<SVNLogEntry> getAllLogEntries(String[] urls) {

    Collection<SVNLogEntry> logEntries = new ArrayList<SVNLogEntry>();

    try {
      // changedPath true fills getChangedPaths on each entry, which both collectors iterate;
      // strictNode is false.
      logEntries = g_svnRepository.log(urls, null, g_startRevision, g_endRevision, true, false);

    } catch (SVNException svne) {
      try {
        logEntries = g_svnRepository.log(urls, null, -1, -1, true, false);
      } catch (SVNException e) {
        MdLog.logError(LOG, e);
      }

    }

    return logEntries;

  }

  /**
   * Hands each log entry's changed paths on. A cancel in the monitor clears g_hasMoreWorkToDo and
   * stops at once; that flag can be read through access$18.
   */
  private void collectLogAndChangedPathEntries(Collection<SVNLogEntry> logEntries) {

    for (SVNLogEntry logEntry : logEntries) {

      if (g_monitor.isCanceled()) {
        g_hasMoreWorkToDo = false;
        return;
      }

      MdPrintHelper.printSVNLogEntry(LOG, logEntry);
      Map<String, SVNLogEntryPath> changedPathsMap = logEntry.getChangedPaths();
      collectChangedPathsEntries(changedPathsMap, logEntry);
    }

  }

  /**
   * Checks for cancel before every path. A cancel inside one large log entry therefore ends this
   * loop, and the outer loop stops at its next check.
   */
  private void collectChangedPathsEntries(Map<String, SVNLogEntryPath> changedPathsMap, SVNLogEntry logEntry) {

    Collection<SVNLogEntryPath> entryPathCollection = changedPathsMap.values();

    for (SVNLogEntryPath svnLogEntryPath : entryPathCollection) {

      if (g_monitor.isCanceled()) {
        g_hasMoreWorkToDo = false;
        return;
      }

      MdPrintHelper.printSVNLogEntryPath(LOG, svnLogEntryPath);

      // The subtask text is the action type and path, plus the copy source and its revision when
      // there is one, e.g. "A /b/x.txt (from /a/x.txt revision 7)".
      g_monitor.subTask(svnLogEntryPath.getType() + " " + svnLogEntryPath.getPath()
          + ((svnLogEntryPath.getCopyPath() != null) ? " (from " + svnLogEntryPath.getCopyPath() + " revision " + svnLogEntryPath.getCopyRevision() + ")" : ""));

      // Evaluate the copy source path, or the entry path itself when it was not copied
      String copyPath = svnLogEntryPath.getCopyPath();
      // An empty copy path is treated like a missing one.
      if (copyPath == null || "".equals(copyPath)) {
        copyPath = svnLogEntryPath.getPath();
      }
      evaluatePath(copyPath);

    }
  }

  /**
   * setSystem(true) keeps this job out of the progress views; it only hosts the dialog step, and
   * its listener is told when it changes state.
   */
  private void prepareJobRequestDialog_A() {

    jobShowRequestDialog_A = new SVNTObjectRequestControllerDiffClosure3(this, "Request Dialog");
    jobShowRequestDialog_A.addJobChangeListener(new SVNTObjectRequestControllerDiffClosure4(this));
    jobShowRequestDialog_A.setSystem(true);

  }

  /**
   * Shares jobCollectAllObjects with prepareJobCollectAllSourceObjects; whichever runs last
   * decides which job the field, and access$32, returns.
   */
  private void prepareJobCollectAllObjects() {

    jobCollectAllObjects = new SVNTObjectRequestControllerDiffClosure5(this, "Collect objects");
    jobCollectAllObjects.addJobChangeListener(new SVNTObjectRequestControllerDiffClosure6(this));
    jobCollectAllObjects.setUser(true);

  }

  private void prepareJobCollectAllSourceObjects() {

    jobCollectAllObjects = new SVNTObjectRequestControllerDiffClosure7(this, "Collect source objects");
    jobCollectAllObjects.addJobChangeListener(new SVNTObjectRequestControllerDiffClosure8(this));
    jobCollectAllObjects.setUser(true);

  }

  /**
   * Fills the B or C model from the log of g_requestedFinalRepoAccessPath. Every changed path in
   * range becomes a FileInformation keyed by RELPTH in an insertion-ordered map, so a later log
   * entry for the same path replaces the earlier one and each path appears once. The survivors are
   * sorted and added to g_currentObject_B when it is set, else to g_currentObject_C. A cancel
   * returns early with nothing added. An SVNException on a size lookup also returns early and
   * drops everything gathered so far.
   */
  private void collectLogEntries() throws InterruptedException {

    Collection<SVNLogEntry> svnLogEntries = null;
    g_monitor.subTask("Collect all history for path: " + g_requestedFinalFullPath);

    // getAllLogEntries returns an empty collection rather than null when both attempts fail, so
    // the loop below then does nothing.
    svnLogEntries = getAllLogEntries(new String[] { g_requestedFinalRepoAccessPath });

    Map<String, FileInformation> providedEntries = new LinkedHashMap<String, FileInformation>();

    for (SVNLogEntry svnLogEntry : svnLogEntries) {

      Map<String, SVNLogEntryPath> svnLogEntryPaths = svnLogEntry.getChangedPaths();
      if (g_monitor.isCanceled()) {
        g_hasMoreWorkToDo = false;
        return;
      }
      long revision = svnLogEntry.getRevision();
      Date date = svnLogEntry.getDate();

      Collection<SVNLogEntryPath> svnLogEntriesPaths = svnLogEntryPaths.values();
      for (SVNLogEntryPath svnLogEntryPath : svnLogEntriesPaths) {

        if (g_monitor.isCanceled()) {
          g_hasMoreWorkToDo = false;
          return;
        }

        // Working object is only to show the final results while the object is still in progress.
        // In fact it is only to allocate the item(s) collected and show them in the FileAndObjectRequestTreeTableViewer
        // while the process is still ongoing!
        IModel workObject = g_currentObject_B;

        if (workObject == null) {
          workObject = g_currentObject_C;
        }

        // This method never sets OBJPTH, RELPTH or the folder flag, so the values read for them
        // below come from FileInformationSVN, built against g_requestedUrl.
        FileInformation fi = new FileInformationSVN(svnLogEntryPath, null, g_repositoryUrl, g_requestedUrl, g_ignoreEntryController, workObject, null);

        // MDREVN gets the log revision only when CPYPTH is not set. For a copied path it keeps the
        // value FileInformationSVN gave it, and that value then drives the range test below.
        if (!fi.isFieldValue("CPYPTH")) {
          fi.putField(new Field("MDREVN", String.valueOf(revision)));
        }
        // Date and time are stored separately, then combined into TIMSTP for display and
        // SORT_TIMSTP for ordering; both read the values just written.
        fi.putField(new Field("MDCMTD", DateTimeUtil.getFormatedDate(date)));
        fi.putField(new Field("MDCMTT", DateTimeUtil.getFormatedTime(date)));
        fi.putField(
            new Field("TIMSTP", DateTimeUtil.createTimestamp(fi.getFieldValue("MDCMTD"), fi.getFieldValue("MDCMTT"))));
        fi.putField(
            new Field("SORT_TIMSTP", DateTimeUtil.createSortTimestamp(fi.getFieldValue("MDCMTD"), fi.getFieldValue("MDCMTT"))));
        // Folders get no size fields.
        if (!fi.isFolder()) {
          try {

            String logEntryPath = svnLogEntryPath.getPath();
            // A deleted file no longer exists at that revision, so no lookup is made and its size
            // is recorded as 0.
            if (fi.hasActionDelete()) {
              MdLog.logInfo("is delete of: " + fi.getFieldValue("OBJPTH") + fi.getFieldValue("MDOBJN"));
              fi.putField(new Field("FILSIZE", "0"));
            } else {
              // Looks up the entry at the log revision to read its size in bytes.
              SVNDirEntry svnDirEntry = g_svnRepository.getDir(logEntryPath, revision, false, null);
              MdPrintHelper.printSVNDirEntry(LOG, svnDirEntry);

              long filesize = svnDirEntry.getSize();
              fi.putField(new Field("FILSIZE", String.valueOf(filesize)));
              // FILSIZEKB rounds up below 1 KB and truncates above it. 0 bytes gives 0 KB, 500
              // gives 1 KB, 1024 gives 1 KB and 3000 gives 2 KB, since 3000/1024 = 2.
              if (filesize > 0) {
                if (filesize < 1024) {
                  filesize = 1;
                } else {
                  filesize = filesize / 1024;
                }
              }
              fi.putField(new Field("FILSIZEKB", String.valueOf(filesize) + " KB"));

            }

          } catch (SVNException e) {
            // The MdMessage is built and discarded. Returning here also skips the sort and add
            // below, so the model receives none of the entries gathered so far.
            @SuppressWarnings("unused")
            MdMessage mdMessage = new MdMessage(g_sessionId, 30, "not possible to get directoryEntries for: " + svnLogEntryPath.getPath(), e, true);
            return;

          }

        }

        // This lookup only feeds the log lines below; whether fi is kept does not depend on it.
        FileInformation fi2 = providedEntries.get(fi.getFieldValue("RELPTH"));
        if (fi2 != null) {
          MdLog.logInfo("==>> compare fi2 to fi <<==");
          MdLog.logInfo("==>> path       : " + fi.getFieldValue("RELPTH"));
          MdLog.logInfo("==>> Rev. stored: " + fi2.getFieldValue("MDREVN"));
          MdLog.logInfo("==>> Rev. new   : " + fi.getFieldValue("MDREVN"));
          MdLog.logInfo("==>> compare fi2 to fi <<==");
        }

        // Keeps fi when MDREVN lies in start..end inclusive and either its OBJPTH lies under
        // g_requestedUrl, or it is a file whose OBJPTH is a prefix of g_requestedUrl. With the
        // range 95..120, revision 94 is dropped while 95 and 120 are kept.
        if ((g_startRevision <= fi.getLongFieldValue("MDREVN")) && (fi.getLongFieldValue("MDREVN") <= g_endRevision)
            && (fi.getFieldValue("OBJPTH").startsWith(g_requestedUrl) || !fi.isFolder() && g_requestedUrl.startsWith(fi.getFieldValue("OBJPTH")))) {

          g_monitor.subTask(svnLogEntryPath.getType() + "\t" + svnLogEntryPath.getPath()
              + ((svnLogEntryPath.getCopyPath() != null) ? " (from " + svnLogEntryPath.getCopyPath() + " revision " + svnLogEntryPath.getCopyRevision() + ")" : ""));
          // make it possible to see the changing path
          Thread.sleep(1);

          // A put on an existing RELPTH replaces the value but keeps the key's first position; the
          // order does not matter, since the list is sorted next.
          providedEntries.put(fi.getFieldValue("RELPTH"), fi);

        }

      }

    }

    g_monitor.setTaskName("Objects collected - sort");

    // Thread Sleep to make the taskName visible
    Thread.sleep(10);

    // Sort final results
    Collection<FileInformation> finalEntries = providedEntries.values();
    List<FileInformation> finalEntriesList = new ArrayList<FileInformation>(finalEntries);
    // Uses FileInformation's natural ordering.
    Collections.sort(finalEntriesList);
    for (FileInformation fileInformation : finalEntriesList) {

      // B takes priority over C whenever both are set, matching the choice of workObject above.
      if (g_currentObject_B != null) {
        g_currentObject_B.add(fileInformation);
      } else {
        g_currentObject_C.add(fileInformation);
      }

    }

    g_monitor.setTaskName("Prepare dialog");

  }

  /**
   * Compares g_requestedUrl0 at g_startRevision with g_requestedUrl1 at g_endRevision. The entries
   * in addedFiles, modifiedFiles and deletedFiles then become FileInformation objects relative to
   * g_requestedParentUrl1. Every entry gets MDREVN = g_endRevision, whatever revision the change
   * came from. Entries are added in the order added, modified, deleted, without the sort the
   * log-based collectors use. A failed diff is only logged, and the lists are then read as they
   * stand.
   */
  private void collectDiffEntries1() {

    g_monitor.setTaskName("Collect differences between: " + g_requestedUrl0 + " and " + g_requestedUrl1);

    ITreeObject workObject = g_currentObject_B;
    if (workObject == null) {
      workObject = g_currentObject_C;
    }

    try {
      SVNURL svnurl0 = SVNURL.parseURIEncoded(g_requestedUrl0);
      SVNRevision rev0 = SVNRevision.create(g_startRevision);
      SVNURL svnurl1 = SVNURL.parseURIEncoded(g_requestedUrl1);
      SVNRevision rev1 = SVNRevision.create(g_endRevision);

      // SVNDepth.INFINITY walks the whole tree, and true makes the comparison consider ancestry.
      // Results arrive through the handler, and the three lists are read only after this call
      // returns.
      g_svnClientManager.getDiffClient().doDiffStatus(svnurl0, rev0, svnurl1, rev1, SVNDepth.INFINITY, true,
          new SVNTObjectRequestControllerDiffClosure9(this));

    } catch (SVNException e) {
      MdLog.logError(LOG, e);
    }

    List<FileInformation> allFileInformations = new ArrayList<>();

    // Handle ADDED
    if (!this.addedFiles.isEmpty()) {
      // A cancel here returns before anything reaches workObject, because the add loop runs last.
      for (SVNDiffStatus svnDiffStatus : addedFiles) {

        if (g_monitor.isCanceled()) {
          g_hasMoreWorkToDo = false;
          return;
        }

        FileInformation fi = new FileInformationSVN(svnDiffStatus, null, g_repositoryUrl, g_requestedParentUrl1, this.g_ignoreEntryController, workObject, null);

        fi.putField(new Field("MDREVN", String.valueOf(g_endRevision)));

        allFileInformations.add(fi);
      }
    }

    // Handle CHANGED
    if (!this.modifiedFiles.isEmpty()) {
      for (SVNDiffStatus svnDiffStatus : modifiedFiles) {

        if (g_monitor.isCanceled()) {
          g_hasMoreWorkToDo = false;
          return;
        }

        FileInformation fi = new FileInformationSVN(svnDiffStatus, null, g_repositoryUrl, g_requestedParentUrl1, this.g_ignoreEntryController, workObject, null);

        fi.putField(new Field("MDREVN", String.valueOf(g_endRevision)));

        allFileInformations.add(fi);
      }
    }

    // Handle DELETED
    if (!this.deletedFiles.isEmpty()) {
      for (SVNDiffStatus svnDiffStatus : deletedFiles) {

        if (g_monitor.isCanceled()) {
          g_hasMoreWorkToDo = false;
          return;
        }

        FileInformation fi = new FileInformationSVN(svnDiffStatus, null, g_repositoryUrl, g_requestedParentUrl1, this.g_ignoreEntryController, workObject, null);

        fi.putField(new Field("MDREVN", String.valueOf(g_endRevision)));

        allFileInformations.add(fi);
      }
    }

    // Because children are added only after all three lists are converted, a cancel leaves the
    // model unchanged.
    for (FileInformation fileInformation : allFileInformations) {
      workObject.add(fileInformation);
    }

    g_monitor.setTaskName("Prepare dialog");

  }

  /**
   * Fills the model from three lists of SVNInformation, one per kind of change. Each list goes
   * through the private processFiles, and the maps are merged in the order added, modified,
   * deleted. For a RELPTH present in more than one list, the later list's entry wins; a path both
   * added and deleted keeps the deleted entry. The merged entries are sorted and added to
   * g_currentObject_B, or to g_currentObject_C when B is null.
   */
  @SuppressWarnings("unused")
  protected void processFiles(List<SVNInformation> addedFiles, List<SVNInformation> modifiedFiles, List<SVNInformation> deletedFiles) throws InterruptedException {
    // Working object is only to show the final results while the object is still in progress.
    // In fact it is only to allocate the item(s) collected and show them in the FileAndObjectRequestTreeTableViewer
    // while the process is still ongoing!
    IModel workObject = g_currentObject_B;

    if (workObject == null) {
      workObject = g_currentObject_C;
    }

    Map<String, FileInformation> providedEntries = new LinkedHashMap<String, FileInformation>();
    Map<String, FileInformation> providedEntries2 = null;

    // The overload always returns a map, and that map is empty for a null or empty list.
    providedEntries2 = processFiles(addedFiles, workObject);
    if (providedEntries2 != null && !providedEntries2.isEmpty()) {
      providedEntries.putAll(providedEntries2);
    }
    providedEntries2 = processFiles(modifiedFiles, workObject);
    if (providedEntries2 != null && !providedEntries2.isEmpty()) {
      providedEntries.putAll(providedEntries2);
    }
    providedEntries2 = processFiles(deletedFiles, workObject);
    if (providedEntries2 != null && !providedEntries2.isEmpty()) {
      providedEntries.putAll(providedEntries2);
    }

    g_monitor.setTaskName("Objects collected - sort");

    // Thread Sleep to make the taskName visible
    Thread.sleep(10);

    // Sort final results
    Collection<FileInformation> finalEntries = providedEntries.values();
    List<FileInformation> finalEntriesList = new ArrayList<FileInformation>(finalEntries);
    Collections.sort(finalEntriesList);
    for (FileInformation fileInformation : finalEntriesList) {

      if (g_currentObject_B != null) {
        g_currentObject_B.add(fileInformation);
      } else {
        g_currentObject_C.add(fileInformation);
      }

    }

    g_monitor.setTaskName("Prepare dialog");
  }

  /**
   * @param collectedFiles
   * @param workObject
   * @return the file informations keyed by their relative path
   * @throws InterruptedException
   */
  private Map<String, FileInformation> processFiles(List<SVNInformation> collectedFiles, IModel workObject) throws InterruptedException {
    // Unlike collectLogEntries, this applies no revision or URL filter: every changed path of
    // every attached log entry is kept. Paths are resolved relative to g_requestedParentUrl1
    // instead of g_requestedUrl. A failed size lookup does not stop the loop, so that entry is
    // still kept, only without FILSIZE or FILSIZEKB.
    Map<String, FileInformation> providedEntries = new LinkedHashMap<String, FileInformation>();

    if (collectedFiles == null || collectedFiles.isEmpty()) {
      return providedEntries;
    }

    for (SVNInformation svnInformation : collectedFiles) {

      SVNLogEntry svnLogEntry = svnInformation.getLogEntry();
      // An SVNInformation with no log entry contributes nothing.
      if (svnLogEntry == null) {
        continue;
      }
      long revision = svnLogEntry.getRevision();
      Date date = svnLogEntry.getDate();

      Collection<SVNLogEntryPath> svnLogEntriesPaths = svnLogEntry.getChangedPaths().values();
      for (SVNLogEntryPath svnLogEntryPath : svnLogEntriesPaths) {

        FileInformation fi = new FileInformationSVN(svnLogEntryPath, null, g_repositoryUrl, g_requestedParentUrl1, this.g_ignoreEntryController, workObject, null);

        // Same rule as in collectLogEntries: a copied path keeps the MDREVN that
        // FileInformationSVN set.
        if (!fi.isFieldValue("CPYPTH")) {
          fi.putField(new Field("MDREVN", String.valueOf(revision)));
        }
        fi.putField(new Field("MDCMTD", DateTimeUtil.getFormatedDate(date)));
        fi.putField(new Field("MDCMTT", DateTimeUtil.getFormatedTime(date)));
        fi.putField(
            new Field("TIMSTP", DateTimeUtil.createTimestamp(fi.getFieldValue("MDCMTD"), fi.getFieldValue("MDCMTT"))));
        fi.putField(new Field("SORT_TIMSTP",
            DateTimeUtil.createSortTimestamp(fi.getFieldValue("MDCMTD"), fi.getFieldValue("MDCMTT"))));
        if (!fi.isFolder()) {
          try {

            String logEntryPath = svnLogEntryPath.getPath();
            if (fi.hasActionDelete()) {
              MdLog.logInfo("is delete of: " + fi.getFieldValue("OBJPTH") + fi.getFieldValue("MDOBJN"));
              fi.putField(new Field("FILSIZE", "0"));
            } else {
              SVNDirEntry svnDirEntry = g_svnRepository.getDir(logEntryPath, revision, false, null);
              MdPrintHelper.printSVNDirEntry(LOG, svnDirEntry);

              long filesize = svnDirEntry.getSize();
              fi.putField(new Field("FILSIZE", String.valueOf(filesize)));
              // Same rounding as in collectLogEntries: 500 bytes shows as 1 KB and 2048 as 2 KB.
              if (filesize > 0) {
                if (filesize < 1024) {
                  filesize = 1;
                } else {
                  filesize = filesize / 1024;
                }
              }
              fi.putField(new Field("FILSIZEKB", String.valueOf(filesize) + " KB"));

            }

          } catch (SVNException e) {
            // There is no return here, so the entry is still stored below, just without size
            // fields.
            @SuppressWarnings("unused")
            MdMessage mdMessage = new MdMessage(g_sessionId, 30,
                "not possible to get directoryEntries for: " + svnLogEntryPath.getPath(), e, true);

          }

        }

        g_monitor.subTask(
            svnLogEntryPath.getType() + "\t" + svnLogEntryPath.getPath()
                + ((svnLogEntryPath.getCopyPath() != null) ? " (from " + svnLogEntryPath.getCopyPath()
                    + " revision " + svnLogEntryPath.getCopyRevision() + ")" : ""));
        // make it possible to see the changing path
        Thread.sleep(1);
        // Within one list, a later entry for the same RELPTH replaces the earlier one.
        providedEntries.put(fi.getFieldValue("RELPTH"), fi);

      }
    }

    return providedEntries;
  }

  /**
   * System job that hosts the B request dialog; its listener is told of its state changes.
   */
  private void prepareJobRequestDialog_B() {

    jobShowRequestDialog_B = new SVNTObjectRequestControllerDiffClosure10(this, "Request Dialog");
    jobShowRequestDialog_B.addJobChangeListener(new SVNTObjectRequestControllerDiffClosure11(this));
    jobShowRequestDialog_B.setSystem(true);

  }

  /**
   * Same as prepareJobRequestDialog_B, but the job hosts the C source dialog and is stored in
   * jobShowRequestDialog_C.
   */
  private void prepareJobRequestDialog_C() {

    jobShowRequestDialog_C = new SVNTObjectRequestControllerDiffClosure12(this, "Request Source Dialog");
    jobShowRequestDialog_C.addJobChangeListener(new SVNTObjectRequestControllerDiffClosure13(this));
    jobShowRequestDialog_C.setSystem(true);

  }

  /**
   * requestJob3 is shared by the B and C variants, so it holds whichever was prepared last;
   * access$51 returns it.
   */
  private void prepareRequestJob3B() {

    requestJob3 = new SVNTObjectRequestControllerDiffClosure14(this, "Request objects");
    requestJob3.addJobChangeListener(new SVNTObjectRequestControllerDiffClosure15(this));
    requestJob3.setUser(true);

  }

  private void prepareRequestJob3C() {

    requestJob3 = new SVNTObjectRequestControllerDiffClosure16(this, "Request source objects");
    requestJob3.addJobChangeListener(new SVNTObjectRequestControllerDiffClosure17(this));
    requestJob3.setUser(true);

  }

  /**
   * commitJob likewise holds the B or C commit job, whichever was prepared last; access$57 returns
   * it.
   */
  private void prepareCommitJobB() {

    commitJob = new SVNTObjectRequestControllerDiffClosure18(this, "Commit objects");
    commitJob.addJobChangeListener(new SVNTObjectRequestControllerDiffClosure19(this));
    commitJob.setUser(true);

  }

  private void prepareCommitJobC() {

    commitJob = new SVNTObjectRequestControllerDiffClosure20(this, "Commit source objects");
    commitJob.addJobChangeListener(new SVNTObjectRequestControllerDiffClosure21(this));
    commitJob.setUser(true);

  }

  /**
   * Once getting the response, this function updates the current model
   */
  private void updateCurrentModel_B() {

    // Reads the response that requestObject_B or commitObject_B stored through
    // setOnlyResponseOperation. Nothing changes when that response has no SCREEN container.
    Operation operation = g_currentObject_B.getResponseOperation();
    if (operation.getContainer("SCREEN") != null) {

      Container screenContainer = operation.getContainer("SCREEN");

      // Request codes handling
      g_currentObject_B.setRequestCodes(operation.getRequestCodes());

      // The detail function selects which field map, headers and row layout are read from the
      // SCREEN container.
      String function = g_currentObject_B.getDETAIL_FUNCTION();

      // Put all FIELDs received
      g_currentObject_B.addUpdateFields(screenContainer.getFieldMap(function));

      // Re-define initial headers
      Map<String, Item> headerItemsNew = new LinkedHashMap<String, Item>();
      Map<String, Item> headerItems = screenContainer.getHeaders(function);
      Item item = null;
      int headerCounter = 0;
      String headerFieldName = null;
      String headerTitle = null;

      // Builds headers in HEADER_FIELDS_B order, whatever order the server used. A header the
      // server did not send gets a new Item carrying its field name, and server headers not in the
      // list are dropped.
      for (Iterator<String> iterator = HEADER_FIELDS_B.iterator(); iterator.hasNext();) {
        headerFieldName = iterator.next();
        headerTitle = HEADER_FIELDS_TITLE_B.get(headerCounter);
        item = headerItems.get(headerFieldName);
        if (item == null) {
          item = new Item(headerFieldName, headerFieldName);
        }
        // Sel, Timestamp, Size, Extension and Revision replace the title; DEFINED keeps it.
        if (!headerTitle.equals("DEFINED")) {
          item.setValue(headerTitle);
        }
        headerItemsNew.put(headerFieldName, item);
        headerCounter++;
      }
      g_currentObject_B.setHeaders(headerItemsNew);

      // Process rows received
      List<Row> rows = screenContainer.getRows();

      // Apply all the properties to all the nodes of the object
      ITreeObject[] fis = g_currentObject_B.getChildren();
      // counter counts only selected children, so the Nth response row is applied to the Nth
      // selected child. This lines up with requestObject_B, which sends only selected children, in
      // order, and appends each batch's rows to one grid.
      int counter = 0;
      for (ITreeObject fi : fis) {

        if (fi.isFieldValue("Selection")) {

          // Update the file informations properties:
          if (rows.size() > counter) {
            // Children past the last returned row keep their fields, but their Selection is still
            // rebuilt below.
            Row row = rows.get(counter);
            if (row != null) {
              fi.addUpdateFields(row.getSortedItemsMapAsFieldsOld(function));
            }
          }

          // At last we must prepare selections and reactivations
          if (fi.isFieldValue("ERRROW")) {
            // An ignored row always gets Selection false, false, false. An error row that is not
            // ignored gets false, false, true, and any other row gets true in all three.
            if (fi.isFieldValue("IGNROW")) {
              fi.putField(new Field("Selection", "Selection", "false", "false", "false", "B", 1));
            } else {
              fi.putField(new Field("Selection", "Selection", "false", "false", "true", "B", 1));
            }
          } else {
            if (fi.isFieldValue("IGNROW")) {
              fi.putField(new Field("Selection", "Selection", "false", "false", "false", "B", 1));
            } else {
              fi.putField(new Field("Selection", "Selection", "true", "true", "true", "B", 1));
            }
          }

          counter++;

        }

      }
    }

  }

  /**
   * Once getting the response, this function updates the current model
   */
  private void updateCurrentModel_C() {

    // Follows updateCurrentModel_B with three differences. Headers follow HEADER_FIELDS_C with no
    // title overrides. Each child with a matching row also takes the model's fields and the
    // session id. An error row that is not ignored stays selected, with all three values true.
    Operation operation = g_currentObject_C.getResponseOperation();
    if (operation.getContainer("SCREEN") != null) {

      Container screenContainer = operation.getContainer("SCREEN");

      // Request codes handling
      g_currentObject_C.setRequestCodes(operation.getRequestCodes());

      String function = g_currentObject_C.getDETAIL_FUNCTION();

      // Put all FIELDs received
      g_currentObject_C.addUpdateFields(screenContainer.getFieldMap(function));

      // Re-define initial headers
      Map<String, Item> headerItemsNew = new LinkedHashMap<String, Item>();
      Map<String, Item> headerItems = screenContainer.getHeaders(function);
      Item item = null;
      String headerFieldName = null;

      // Server headers are kept as sent; a missing one gets a placeholder Item named after its
      // field.
      for (Iterator<String> iterator = HEADER_FIELDS_C.iterator(); iterator.hasNext();) {
        headerFieldName = iterator.next();
        item = headerItems.get(headerFieldName);
        if (item != null) {
          headerItemsNew.put(headerFieldName, item);
        } else {
          item = new Item(headerFieldName, headerFieldName);
          headerItemsNew.put(headerFieldName, item);
        }
      }
      g_currentObject_C.setHeaders(headerItemsNew);

      // Process rows received
      List<Row> rows = screenContainer.getRows();

      // Apply all the properties to all the nodes of the object
      ITreeObject[] fis = g_currentObject_C.getChildren();
      int counter = 0;
      for (ITreeObject fi : fis) {

        if (fi.isFieldValue("Selection")) {

          // Update the file informations properties:
          if (rows.size() > counter) {
            Row row = rows.get(counter);
            if (row != null) {
              fi.addUpdateFields(row.getSortedItemsMapAsFieldsOld(function));
              // Copies the C model's fields onto the child after the row fields are applied, then
              // stamps the child with g_sessionId.
              fi.putFieldsFrom(g_currentObject_C);
              fi.setSessionId(g_sessionId);
            }
          }

          // At last we must prepare selections and reactivations
          if (fi.isFieldValue("ERRROW")) {
            // Unlike B, an error row that is not ignored keeps Selection true here.
            if (fi.isFieldValue("IGNROW")) {
              fi.putField(new Field("Selection", "Selection", "false", "false", "false", "B", 1));
            } else {
              fi.putField(new Field("Selection", "Selection", "true", "true", "true", "B", 1));
            }
          } else {
            if (fi.isFieldValue("IGNROW")) {
              fi.putField(new Field("Selection", "Selection", "false", "false", "false", "B", 1));
            } else {
              fi.putField(new Field("Selection", "Selection", "true", "true", "true", "B", 1));
            }
          }

          counter++;

        }

      }
    }

  }

  /**
   * Send objects to the AS400 server using the "input" function
   * 
   * @param description
   * @throws UserException
   */
  private void requestObject_B(String description) throws UserException {

    // Sends the keys of every selected child to the middleware in batches, each covering at most
    // keymax children, unselected ones included. With keymax 50 and 120 children there are three
    // calls, over indexes 0–49, 50–99 and 100–119. The first call's response becomes the total;
    // later calls append their grid rows to it and set ERRFND on it when they report one.
    // Afterwards g_fileInformation holds the count and byte total of the selected files, which
    // commitObject_B uses for its progress bar.
    Operation outOperation = null;
    Operation totalOutOperation = null;

    // Prepare outOperation
    Operation operation = new Operation();

    // Global
    Container container = new Container("GLOBAL");
    // FIELD_LANGID is an inherited field.
    container.add(FIELD_LANGID);

    container.addField("FUNCTION", g_currentObject_B.getDETAIL_FUNCTION());
    operation.add(container);

    // Adding keys
    container = new Container("KEYLIST");
    // container now refers to KEYLIST, and every batch's grid is placed in it.
    container.add(g_currentObject_B.getKeys());
    operation.add(container);
    // Looked up for the detail function: the fields that make up a row, the grid name, and the
    // batch width.
    List<String> keynams = MdStore.getKEYNAMSFor(g_currentObject_B.getDETAIL_FUNCTION());
    String keygrd = MdStore.getKEYGRDFor(g_currentObject_B.getDETAIL_FUNCTION());
    int keymax = MdStore.getKEYMAXFor(g_currentObject_B.getDETAIL_FUNCTION());

    // Counters
    int startIndex = 0;
    int endIndex = keymax;
    int totalFis = 0;
    int packageCounter = 1;
    int fisCounter = 0;
    int rowNrCounter = 1;
    int totalFilesRequestedCounter = 0;
    long totalFileSizeRequested = 0;

    // Calculate total size received / requested
    ITreeObject[] fis = g_currentObject_B.getChildren();

    // Determine total informations items
    totalFis = fis.length;

    // Determine number of loops
    if (totalFis < endIndex) {
      // Clamps the first batch, so 30 children with keymax 50 give one batch over 0–29.
      endIndex = totalFis;
    }

    // Remembers that ERRFND was already seen, so the total is flagged at most once.
    boolean errfndValue = false;
    // Each pass moves fisCounter forward by the batch width, so keymax must be positive for the
    // loop to end. With no children the loop does not run, and the stored response becomes null.
    while (totalFis > fisCounter) {

      Rows rows = new Rows();

      // Clears the previous batch's grid so each call carries only its own rows.
      container.setGrids(null);
      for (int i = startIndex; i < endIndex; i++) {

        ITreeObject fi = fis[i];
        Row row;
        // Unselected children are skipped but still count toward the batch width, so a batch may
        // send fewer than keymax rows, or none at all.
        if (fi.isFieldValue("Selection")) {
          row = new Row(rowNrCounter);
          for (Iterator<String> iterator = keynams.iterator(); iterator.hasNext();) {
            String keynam = iterator.next();
            Field field = fi.getFieldsField(keynam);
            // Key fields the child lacks are left out of its row.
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

      // Create request grid
      Grid grid = new Grid(keygrd);
      grid.setRows(rows);

      container.add(grid);

      // description builds up across batches: a starting value of req_ becomes req_1_, then
      // req_1_2_, then req_1_2_3_ over three batches.
      description = description + packageCounter + "_";

      // Call middleware
      outOperation = ConnectionController.runMiddleware(g_currentObject_B, Operation.class, operation, description);
      // The whole operation, GLOBAL and KEYLIST, is sent on each call; only the grid differs
      // between batches.
      if (packageCounter > 1) {
        if (!errfndValue && outOperation.getContainer("SCREEN").isFieldValue("ERRFND")) {
          totalOutOperation.getContainer("SCREEN").setFieldValue("ERRFND", "true");
          errfndValue = true;
        }
        // Later rows are appended to the first response's grid, so the total's rows follow the
        // selected children in order, which updateCurrentModel_B relies on.
        totalOutOperation.getContainer("SCREEN").getGrid(keygrd).getRows().getRows()
            .addAll(outOperation.getContainer("SCREEN").getGrid(keygrd).getRows().getRows());
      } else {
        if (outOperation.getContainer("SCREEN").isFieldValue("ERRFND")) {
          errfndValue = true;
        }
        totalOutOperation = outOperation;
      }

      packageCounter++;
      // The next batch starts where this one ended.
      startIndex = fisCounter;
      endIndex = startIndex + keymax;
      if (totalFis < endIndex) {
        endIndex = totalFis;
      }
      // Row numbers start again at 1 in every batch.
      rowNrCounter = 1;

    }

    // These totals cover all batches and only the selected children.
    g_fileInformation.setTotalFiles(totalFilesRequestedCounter);
    g_fileInformation.setTotalFileSize(totalFileSizeRequested);
    g_currentObject_B.setOnlyResponseOperation(totalOutOperation);

  }

  /**
   * Send objects to the AS400 server using the "input" function
   * 
   * @param description
   * @throws UserException
   */
  private void requestObject_C(String description) throws UserException {

    // Same batching and response merging as requestObject_B, applied to g_currentObject_C; the
    // totals it leaves in g_fileInformation are what commitObject_C shows in its progress bar.
    Operation outOperation = null;
    Operation totalOutOperation = null;

    // Prepare outOperation
    Operation operation = new Operation();

    // Global
    Container container = new Container("GLOBAL");
    container.add(FIELD_LANGID);

    container.addField("FUNCTION", g_currentObject_C.getDETAIL_FUNCTION());
    operation.add(container);

    // Adding keys
    container = new Container("KEYLIST");
    container.add(g_currentObject_C.getKeys());
    operation.add(container);

    List<String> keynams = MdStore.getKEYNAMSFor(g_currentObject_C.getDETAIL_FUNCTION());
    String keygrd = MdStore.getKEYGRDFor(g_currentObject_C.getDETAIL_FUNCTION());
    int keymax = MdStore.getKEYMAXFor(g_currentObject_C.getDETAIL_FUNCTION());

    // Counters
    int startIndex = 0;
    int endIndex = keymax;
    int totalFis = 0;
    int packageCounter = 1;
    int fisCounter = 0;
    int rowNrCounter = 1;
    int totalFilesRequestedCounter = 0;
    long totalFileSizeRequested = 0;

    // Calculate total size received / requested
    ITreeObject[] fis = g_currentObject_C.getChildren();

    // Determine total informations items
    totalFis = fis.length;

    // Determine number of loops
    if (totalFis < endIndex) {
      endIndex = totalFis;
    }

    boolean errfndValue = false;
    while (totalFis > fisCounter) {

      Rows rows = new Rows();

      container.setGrids(null);
      for (int i = startIndex; i < endIndex; i++) {

        ITreeObject fi = fis[i];

        Row row;

        if (fi.isFieldValue("Selection")) {
          row = new Row(rowNrCounter);
          for (Iterator<String> iterator = keynams.iterator(); iterator.hasNext();) {
            String keynam = iterator.next();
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

      // Create request grid
      Grid grid = new Grid(keygrd);
      grid.setRows(rows);

      container.add(grid);

      // Builds up across batches in the same way as in requestObject_B, so the third call's
      // description ends in 1_2_3_.
      description = description + packageCounter + "_";

      // Call middleware
      outOperation = ConnectionController.runMiddleware(g_currentObject_C, Operation.class, operation, description);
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
   * Commit objects to the AS400 integrated file system using the "input" function
   * 
   * @throws UserException
   */
  private void commitObject_B() throws UserException {

    // For each selected child that is not a folder, writes the file's content at MDREVN into the
    // IFS directory CMTPTH, skipping deletes, then sends its keys under DETAIL_FUNCTION_2 in
    // batches of keymax. Responses are combined as in requestObject_B. Progress is measured
    // against the totals requestObject_B left in g_fileInformation, so that step must have run
    // first. A failed copy throws IllegalStateException, which ends the commit at that file after
    // earlier batches were already sent.
    Operation outOperation = null;
    Operation totalOutOperation = null;

    // The commit uses the second detail function, so its keys, grid name and batch width can
    // differ from the request step's.
    String detailFunction = g_currentObject_B.getDETAIL_FUNCTION_2();

    // Prepare outputOperation
    Operation outputOperation = new Operation();

    // Global
    Container outputContainer = new Container("GLOBAL");
    outputContainer.add(FIELD_LANGID);

    outputContainer.addField("FUNCTION", detailFunction);
    outputOperation.add(outputContainer);

    // Adding keys
    outputContainer = new Container("KEYLIST");
    // Keys are taken for detailFunction explicitly, unlike getKeys() in the request step.
    outputContainer.add(g_currentObject_B.getKeys(detailFunction));
    outputOperation.add(outputContainer);
    List<String> keynams = MdStore.getKEYNAMSFor(detailFunction);
    String keygrd = MdStore.getKEYGRDFor(detailFunction);
    int keymax = MdStore.getKEYMAXFor(detailFunction);

    // Counters
    int startIndex = 0;
    int endIndex = keymax;
    int totalFis = 0;
    int packageCounter = 1;
    int fisCounter = 0;
    int rowNrCounter = 1;

    // Calculate total size received / requested
    ITreeObject[] fis = g_currentObject_B.getChildren();

    // Determine total informations items
    totalFis = fis.length;

    // Determine number of loops
    if (totalFis < endIndex) {
      endIndex = totalFis;
    }

    boolean errfndValue = false;

    // Used to copy new files to the IFS with JT400
    String cmtpthValue = g_currentObject_B.getFieldValue("CMTPTH");

    // Total work is getTotalFileSizeForMonitor(); each file below reports its FILSIZE divided by
    // getFactor() against that total.
    g_monitor.beginTask("Committing total " + g_fileInformation.getTotalFiles() + " / total filesize: " + g_fileInformation.getTotalFileSize(),
        g_fileInformation.getTotalFileSizeForMonitor());

    while (totalFis > fisCounter) {

      Rows rows = new Rows();

      outputContainer.setGrids(null);
      for (int i = startIndex; i < endIndex; i++) {

        ITreeObject fi = fis[i];

        // Folders are neither copied nor sent here, while the request step sends selected folders
        // too.
        if (fi.isFieldValue("Selection") && !fi.isFolder()) {
          Row outputRow = new Row(rowNrCounter);
          if (!fi.isFolder()) {
            // Go through all marked objects to be commited and commit them to the IFS
            g_monitor.subTask("Committing file: " + FilenameUtils.concat(fi.getFieldValue("OBJPTH"), fi.getFieldValue("MDOBJN")));
            // Deleted objects are not copied to the IFS
            if (!((FileInformation) fi).hasActionDelete()) {
              // A batch's files are all copied before that batch's middleware call is made.
              copySVNFileToIfsFile(cmtpthValue, fi);
            }
            // Integer.parseInt needs a numeric FILSIZE on every selected file; deletes carry 0. If
            // getFactor() returned 1024, a 4096-byte file would report 4 units and a 500-byte file
            // 0.
            g_monitor.worked(Integer.parseInt(fi.getFieldValue("FILSIZE")) / g_fileInformation.getFactor());
          }
          for (Iterator<String> iterator = keynams.iterator(); iterator.hasNext();) {
            String keynam = iterator.next();
            Field field = fi.getFieldsField(keynam);
            if (field != null) {
              outputRow.add(new Item(fi.getFieldsField(keynam)));
            }
          }
          rows.add(outputRow);
          rowNrCounter++;
        }

        fisCounter++;

      }

      // Create request grid
      Grid grid = new Grid(keygrd);
      grid.setRows(rows);

      // The middleware call that follows is described as commitObject_B_commit_ plus the batch
      // number, e.g. commitObject_B_commit_2_ for the second batch. The description is built fresh
      // each time.
      outputContainer.add(grid);

      // Call middleware
      outOperation = ConnectionController.runMiddleware(g_currentObject_B, Operation.class, outputOperation, "commitObject_B_commit_" + packageCounter + "_");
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

    // Runs only after the last batch; an exception thrown above skips it.
    g_monitor.done();

    g_currentObject_B.setOnlyResponseOperation(totalOutOperation);

  }

  /**
   * Commit objects to the AS400 integrated file system using the "input" function
   * 
   * @throws UserException
   */
  private void commitObject_C() throws UserException {

    // Same as commitObject_B for g_currentObject_C, with CMTPTH taken from the C model and its own
    // description prefix.
    Operation outOperation = null;
    Operation totalOutOperation = null;

    String detailFunction = g_currentObject_C.getDETAIL_FUNCTION_2();

    // Prepare outputOperation
    Operation outputOperation = new Operation();

    // Global
    Container outputContainer = new Container("GLOBAL");
    outputContainer.add(FIELD_LANGID);

    outputContainer.addField("FUNCTION", detailFunction);
    outputOperation.add(outputContainer);

    // Adding keys
    outputContainer = new Container("KEYLIST");
    outputContainer.add(g_currentObject_C.getKeys(detailFunction));
    outputOperation.add(outputContainer);
    List<String> keynams = MdStore.getKEYNAMSFor(detailFunction);
    String keygrd = MdStore.getKEYGRDFor(detailFunction);
    int keymax = MdStore.getKEYMAXFor(detailFunction);

    // Counters
    int startIndex = 0;
    int endIndex = keymax;
    int totalFis = 0;
    int packageCounter = 1;
    int fisCounter = 0;
    int rowNrCounter = 1;

    // Calculate total size received / requested
    ITreeObject[] fis = g_currentObject_C.getChildren();

    // Determine total informations items
    totalFis = fis.length;

    // Determine number of loops
    if (totalFis < endIndex) {
      endIndex = totalFis;
    }

    boolean errfndValue = false;

    // Used to copy new files to the IFS with JT400
    String cmtpthValue = g_currentObject_C.getFieldValue("CMTPTH");

    g_monitor.beginTask("Committing total " + g_fileInformation.getTotalFiles() + " / total filesize: " + g_fileInformation.getTotalFileSize(),
        g_fileInformation.getTotalFileSizeForMonitor());

    while (totalFis > fisCounter) {

      Rows rows = new Rows();

      outputContainer.setGrids(null);
      for (int i = startIndex; i < endIndex; i++) {

        ITreeObject fi = fis[i];

        if (fi.isFieldValue("Selection") && !fi.isFolder()) {
          Row outputRow = new Row(rowNrCounter);
          if (!fi.isFolder()) {
            // Go through all marked objects to be commited and commit them to the IFS
            g_monitor.subTask("Committing file: " + FilenameUtils.concat(fi.getFieldValue("OBJPTH"), fi.getFieldValue("MDOBJN")));
            // Deleted objects are not copied to the IFS
            if (!((FileInformation) fi).hasActionDelete()) {
              copySVNFileToIfsFile(cmtpthValue, fi);
            }
            g_monitor.worked(Integer.parseInt(fi.getFieldValue("FILSIZE")) / g_fileInformation.getFactor());
          }
          for (Iterator<String> iterator = keynams.iterator(); iterator.hasNext();) {
            String keynam = iterator.next();
            Field field = fi.getFieldsField(keynam);
            if (field != null) {
              outputRow.add(new Item(fi.getFieldsField(keynam)));
            }
          }
          rows.add(outputRow);
          rowNrCounter++;
        }

        fisCounter++;

      }

      // Create request grid
      Grid grid = new Grid(keygrd);
      grid.setRows(rows);

      outputContainer.add(grid);

      // Call middleware
      outOperation = ConnectionController.runMiddleware(g_currentObject_C, Operation.class, outputOperation, "commitObject_C_commit_" + packageCounter + "_");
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

  /**
   * Streams one file revision from the repository straight into an IFS file named CMTOBJ under
   * cmtpthValue, using the AS400 connection of the repository registered for g_sessionId. The
   * content is read from ENTPTH at MDREVN. Any SVN, security or I/O failure is logged and rethrown
   * as IllegalStateException naming CMTOBJ, and folders write nothing. The upload time is logged
   * only when nothing was thrown.
   */
  private void copySVNFileToIfsFile(String cmtpthValue, ITreeObject fileInformation) {

    long starttime = System.currentTimeMillis();

    SVNProperties fileProperties = new SVNProperties();

    try {

      if (!fileInformation.isFolder()) {

        // Needs an entry for g_sessionId in the map of repositories with a session.
        AS400 as400 = ((Repository) ConnectionController.getRepositoriesWithSession().get(g_sessionId)).getiSeriesSession().getAs400();
        IFSFile ifsFile = MdFileUtil.createIFSFile(as400, g_sessionId, cmtpthValue, fileInformation.getFieldValue("CMTOBJ"));
        // createNewFile returns false when the file already exists; the result is only logged, and
        // writing goes ahead either way.
        boolean ifsFileCreate = ifsFile.createNewFile();
        MdLog.logInfo(">>>>>>>>>>>>>>>>>>>>>> IFSFile: " + cmtpthValue + " / " + fileInformation.getFieldValue("CMTOBJ") + " / create: " + ifsFileCreate + "<<<<<<<<<<<<<<<<<<<<<<");
        IFSFileOutputStream ifsfos = new IFSFileOutputStream(ifsFile);
        String entryPath = fileInformation.getFieldValue("ENTPTH");
        // getFile writes the content into ifsfos. fileProperties receives the file's SVN
        // properties and is not read afterwards.
        g_svnRepository.getFile(entryPath, fileInformation.getLongFieldValue("MDREVN"), fileProperties, ifsfos);
        MdLog.logInfo(">>>>>>>>>>>>>>>>>>>>>>>> written for commit! <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
        // Flush and close come before the read-back below, so the check sees the full content.
        ifsfos.flush();
        ifsfos.close();
        // With debug logging on, reads the written file back line by line and logs it; errors in
        // this check are logged and do not fail the commit.
        if (MdPlugin.LOG_DEBUG && ifsFile.exists()) {
          StringBuffer sb = new StringBuffer();
          try {
            BufferedReader reader = new BufferedReader(new IFSFileReader(ifsFile));
            String line = null;
            while ((line = reader.readLine()) != null) {
              sb.append(line);
              sb.append("\n");
            }
            reader.close();
            MdLog.logInfo("File committed ================================>>>>");
            MdLog.logInfo(sb.toString());
            MdLog.logInfo("File committed ================================>>>>");
          } catch (AS400SecurityException e) {
            MdLog.logError(e);
          } catch (IOException e) {
            MdLog.logError(e);
          }
        }

      }

    } catch (SVNException e) {
      MdLog.logError(e);
      throw new IllegalStateException("Could not write file for commit: " + fileInformation.getFieldValue("CMTOBJ"), e);
    } catch (AS400SecurityException e) {
      MdLog.logError(e);
      throw new IllegalStateException("Could not write file for commit: " + fileInformation.getFieldValue("CMTOBJ"), e);
    } catch (IOException e) {
      MdLog.logError(e);
      throw new IllegalStateException("Could not write file for commit: " + fileInformation.getFieldValue("CMTOBJ"), e);
    }

    long endtime = System.currentTimeMillis();
    MdLog.logInfo("JT400 upload time = " + (endtime - starttime) + " milliseconds!");

  }

  /**
   * The static methods from here to the end each take an instance and set or return one field, or
   * call one private step, so other classes can drive the run. Reading and writing a field go
   * through separate methods; access$3 writes g_requestedUrl0, for example, while access$5 reads
   * it.
   */
  static void access$0(SVNTObjectRequestControllerDiff diff, IProgressMonitor g_monitor) {
    diff.g_monitor = g_monitor;
  }

  static IProgressMonitor access$1(SVNTObjectRequestControllerDiff diff) {
    return diff.g_monitor;
  }

  static void access$2(SVNTObjectRequestControllerDiff diff, boolean g_hasMoreWorkToDo) {
    diff.g_hasMoreWorkToDo = g_hasMoreWorkToDo;
  }

  static void access$3(SVNTObjectRequestControllerDiff diff, String g_requestedUrl0) {
    diff.g_requestedUrl0 = g_requestedUrl0;
  }

  static void access$4(SVNTObjectRequestControllerDiff diff, String g_requestedUrl1) {
    diff.g_requestedUrl1 = g_requestedUrl1;
  }

  static String access$5(SVNTObjectRequestControllerDiff diff) {
    return diff.g_requestedUrl0;
  }

  static String access$6(SVNTObjectRequestControllerDiff diff) {
    return diff.g_requestedUrl1;
  }

  static void access$7(SVNTObjectRequestControllerDiff diff, String g_requestedParentUrl0) {
    diff.g_requestedParentUrl0 = g_requestedParentUrl0;
  }

  static void access$8(SVNTObjectRequestControllerDiff diff, String g_requestedParentUrl1) {
    diff.g_requestedParentUrl1 = g_requestedParentUrl1;
  }

  /**
   * Returns true unless more than one object was selected.
   */
  static boolean access$9(SVNTObjectRequestControllerDiff diff) {
    return diff.oneSelection;
  }

  static void access$10(SVNTObjectRequestControllerDiff diff, String g_requestedUrl) {
    diff.g_requestedUrl = g_requestedUrl;
  }

  static String access$11(SVNTObjectRequestControllerDiff diff) {
    return diff.g_requestedParentUrl0;
  }

  static void access$12(SVNTObjectRequestControllerDiff diff, String g_requestedParentUrl) {
    diff.g_requestedParentUrl = g_requestedParentUrl;
  }

  static String access$13(SVNTObjectRequestControllerDiff diff) {
    return diff.g_repositoryUrl;
  }

  static void access$14(SVNTObjectRequestControllerDiff diff, boolean g_isTag) {
    diff.g_isTag = g_isTag;
  }

  static String access$15(SVNTObjectRequestControllerDiff diff) {
    return diff.g_requestedParentUrl;
  }

  /**
   * Returns the raw collection from getAllLogEntries, which is never null.
   */
  static Collection access$16(SVNTObjectRequestControllerDiff diff, String[] urls) {
    return diff.getAllLogEntries(urls);
  }

  /**
   * Unchecked: the collection must hold SVNLogEntry elements.
   */
  static void access$17(SVNTObjectRequestControllerDiff diff, Collection logEntries) {
    diff.collectLogAndChangedPathEntries(logEntries);
  }

  static boolean access$18(SVNTObjectRequestControllerDiff diff) {
    return diff.g_hasMoreWorkToDo;
  }

  /**
   * Prepares the A dialog job without scheduling it; access$20 then returns it.
   */
  static void access$19(SVNTObjectRequestControllerDiff diff) {
    diff.prepareJobRequestDialog_A();
  }

  static Job access$20(SVNTObjectRequestControllerDiff diff) {
    return diff.jobShowRequestDialog_A;
  }

  static Job access$21(SVNTObjectRequestControllerDiff diff) {
    return diff.jobCollectSelectedObjects;
  }

  static Integer access$22(SVNTObjectRequestControllerDiff diff) {
    return diff.g_sessionId;
  }

  static IModel access$23(SVNTObjectRequestControllerDiff diff) {
    return diff.g_currentObject_A;
  }

  static void access$24(SVNTObjectRequestControllerDiff diff, IModel g_currentObject_A) {
    diff.g_currentObject_A = g_currentObject_A;
  }

  /**
   * Together with access$26, gives the range set by determineRevisions or by the setters access$37
   * and access$38.
   */
  static long access$25(SVNTObjectRequestControllerDiff diff) {
    return diff.g_startRevision;
  }

  static long access$26(SVNTObjectRequestControllerDiff diff) {
    return diff.g_endRevision;
  }

  static String access$27(SVNTObjectRequestControllerDiff diff) {
    return diff.g_reason;
  }

  static Point access$28(SVNTObjectRequestControllerDiff diff) {
    return diff.g_point_dialog_A;
  }

  static void access$29(SVNTObjectRequestControllerDiff diff, Point g_point_dialog_A) {
    diff.g_point_dialog_A = g_point_dialog_A;
  }

  static void access$30(SVNTObjectRequestControllerDiff diff, ITreeObject g_currentObject_B) {
    diff.g_currentObject_B = g_currentObject_B;
  }

  static void access$31(SVNTObjectRequestControllerDiff diff) {
    diff.prepareJobCollectAllSourceObjects();
  }

  static Job access$32(SVNTObjectRequestControllerDiff diff) {
    return diff.jobCollectAllObjects;
  }

  static void access$33(SVNTObjectRequestControllerDiff diff, ITreeObject g_currentObject_C) {
    diff.g_currentObject_C = g_currentObject_C;
  }

  static void access$34(SVNTObjectRequestControllerDiff diff) {
    diff.prepareJobCollectAllObjects();
  }

  /**
   * Must be set before requestObject_B or requestObject_C writes its totals into it.
   */
  static void access$35(SVNTObjectRequestControllerDiff diff, FileInformations g_fileInformation) {
    diff.g_fileInformation = g_fileInformation;
  }

  static ITreeObject access$36(SVNTObjectRequestControllerDiff diff) {
    return diff.g_currentObject_C;
  }

  /**
   * Overwrites the start of the range that determineRevisions set; the equal-revisions reset is
   * not applied again.
   */
  static void access$37(SVNTObjectRequestControllerDiff diff, long g_startRevision) {
    diff.g_startRevision = g_startRevision;
  }

  static void access$38(SVNTObjectRequestControllerDiff diff, long g_endRevision) {
    diff.g_endRevision = g_endRevision;
  }

  static void access$39(SVNTObjectRequestControllerDiff diff, IgnoreEntryController g_ignoreEntryController) {
    diff.g_ignoreEntryController = g_ignoreEntryController;
  }

  /**
   * Passes on the InterruptedException from the sleeps in collectLogEntries.
   */
  static void access$40(SVNTObjectRequestControllerDiff diff) throws InterruptedException {
    diff.collectLogEntries();
  }

  /**
   * The C chain runs access$41 to send, access$42 to apply the response and access$61 to commit;
   * updateCurrentModel_C reads the response that requestObject_C stored.
   */
  static void access$41(SVNTObjectRequestControllerDiff diff, String description) throws UserException {
    diff.requestObject_C(description);
  }

  static void access$42(SVNTObjectRequestControllerDiff diff) {
    diff.updateCurrentModel_C();
  }

  static void access$43(SVNTObjectRequestControllerDiff diff) {
    diff.prepareJobRequestDialog_C();
  }

  static Job access$44(SVNTObjectRequestControllerDiff diff) {
    return diff.jobShowRequestDialog_C;
  }

  static Logger access$45() {
    return LOG;
  }

  static Job access$46(SVNTObjectRequestControllerDiff diff) {
    return diff.jobShowRequestDialog_B;
  }

  static ITreeObject access$47(SVNTObjectRequestControllerDiff diff) {
    return diff.g_currentObject_B;
  }

  static Point access$48(SVNTObjectRequestControllerDiff diff) {
    return diff.g_point_dialog_B;
  }

  static void access$49(SVNTObjectRequestControllerDiff diff, Point g_point_dialog_B) {
    diff.g_point_dialog_B = g_point_dialog_B;
  }

  static void access$50(SVNTObjectRequestControllerDiff diff) {
    diff.prepareRequestJob3B();
  }

  static Job access$51(SVNTObjectRequestControllerDiff diff) {
    return diff.requestJob3;
  }

  static void access$52(SVNTObjectRequestControllerDiff diff, boolean g_doCommit) {
    diff.g_doCommit = g_doCommit;
  }

  static void access$53(SVNTObjectRequestControllerDiff diff) {
    diff.prepareRequestJob3C();
  }

  /**
   * The B chain runs access$54 to send, access$59 to apply the response and access$60 to commit.
   */
  static void access$54(SVNTObjectRequestControllerDiff diff, String description) throws UserException {
    diff.requestObject_B(description);
  }

  static boolean access$55(SVNTObjectRequestControllerDiff diff) {
    return diff.g_doCommit;
  }

  static void access$56(SVNTObjectRequestControllerDiff diff) {
    diff.prepareCommitJobB();
  }

  static Job access$57(SVNTObjectRequestControllerDiff diff) {
    return diff.commitJob;
  }

  static void access$58(SVNTObjectRequestControllerDiff diff) {
    diff.prepareCommitJobC();
  }

  static void access$59(SVNTObjectRequestControllerDiff diff) {
    diff.updateCurrentModel_B();
  }

  /**
   * commitObject_B reads the totals that access$54 left in g_fileInformation, so that call must
   * come first.
   */
  static void access$60(SVNTObjectRequestControllerDiff diff) throws UserException {
    diff.commitObject_B();
  }

  static void access$61(SVNTObjectRequestControllerDiff diff) throws UserException {
    diff.commitObject_C();
  }

}
