/*
 * Gathers the objects chosen for a commit, has the middleware check them, then uploads the
 * selected files to the IFS and sends them again as the actual commit. Collected objects may be
 * workspace resources, view objects, SVN entries or Git files, and all end up as children of one
 * request object. Three Eclipse jobs run in a chain: the collect job runs the check and schedules
 * either the request dialog job, when the response has ERRFND, or the commit job directly. The
 * dialog job schedules the commit job only when the user confirms. The jobs share the g_ fields,
 * including the request object, the progress monitor and the g_hasMoreWorkToDo cancel flag, and
 * each job replaces g_monitor with its own monitor. Callers build the controller, which sets up a
 * session, and then call commit().
 */
package com.md.mdcms.controller;

import com.ibm.as400.access.IFSFile;
import com.ibm.as400.access.IFSFileOutputStream;
import com.md.mdcms.MdConstants;
import com.md.mdcms.MdFileUtil;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.MdStore;
import com.md.mdcms.MdUtil;
import com.md.mdcms.dialogs.MdMessageDialog;
import com.md.mdcms.dialogs.RequestDialog_B;
import com.md.mdcms.dialogs.SelectRepositoryDialog;
import com.md.mdcms.exception.UserException;
import com.md.mdcms.git.GitHelper;
import com.md.mdcms.model.Container;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.FileInformation;
import com.md.mdcms.model.FileInformations;
import com.md.mdcms.model.Grid;
import com.md.mdcms.model.IFileInformation;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.ITreeObject;
import com.md.mdcms.model.Item;
import com.md.mdcms.model.LocationObject;
import com.md.mdcms.model.MdMessage;
import com.md.mdcms.model.MdObject;
import com.md.mdcms.model.Operation;
import com.md.mdcms.model.Repository;
import com.md.mdcms.model.RequestObject_B;
import com.md.mdcms.model.Row;
import com.md.mdcms.model.Rows;
import com.md.mdcms.svn.SVNChooseRevisionDialog;
import com.md.mdcms.svn.SVNHelper;
import com.md.mdcms.svn.subversive.model.FileInformationSVN;
import com.md.mdcms.views.IMdView;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ProgressMonitorInputStream;

import org.apache.commons.io.FilenameUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.tmatesoft.svn.core.SVNProperties;

public class ObjectCommitController extends BaseObjectRequestController implements MdConstants {

  private static Logger LOG = LogManager.getLogger(ObjectCommitController.class);
  /**
   * updateCurrentModel_B builds the request headers in this order, and a name missing from the
   * response still gets an Item with the name as both arguments.
   */
  private static final List<String> HEADER_FIELDS = Arrays.asList("OBJPTH", "Extension" ,"ERRMSG");

  /**
   * Stays -1 unless the SVN_TO_REVISION dialog supplies a number, which commit() also copies into
   * the start and end revision so that only that one revision is collected.
   */
  private long g_revision_to_commit_to = -1;
  private List<Object> g_selectedObjects = null;
  /**
   * Recreated for each Git resource in collectFiles(Object), filled by collectGitObjects and then
   * walked by collectGitObjects2.
   */
  private List<File> g_allRequestedFiles = null;
  /**
   * Overwritten by every call of collectWorkspaceFiles, including the recursive ones; a folder's
   * listFiles array is taken before its loop starts, so the overwrites do not change which
   * children get walked.
   */
  private File g_fileToCommit = null;
  /**
   * True when the current Git object is a working tree object; collectFiles(File) then skips the
   * requested root entry and any .git folders.
   */
  private boolean g_isWorkingTreeRequested = false;
  /**
   * Reset at the start of each copyFileToIfsFile call and read by commitObject_B right after that
   * call to decide whether the file's row is sent.
   */
  private boolean g_copyFailed = false;

  private IMdView g_fromMdView = null; // if we come from an MdObjectView then we set it

  /**
   * Each job is built by its prepare method just before it is scheduled, so the field always holds
   * the most recently created instance.
   */
  private Job jobCollectAllObjects = null;
  private Job jobShowRequestDialog_B = null;
  private Job commitJob = null;

  /**
   * When a view is passed, the session id is taken from the first selected object, so the list
   * must not be empty in that case. With defaultRepository set and still no session, a default
   * connection is opened for the location derived from the selection. init() then asks for a
   * repository if there is still none.
   */
  public ObjectCommitController(List<Object> selectedObjects, IMdView mdView, 
      boolean defaultRepository, String sourceLocation) {
    g_selectedObjects = selectedObjects;
    if (mdView != null) {
      g_sessionId = ((IModel) selectedObjects.get(0)).getSessionId();
      g_fromMdView = mdView;
    }
    if (defaultRepository && (g_sessionId == null || g_sessionId.intValue() == 0)) {
      g_sessionId = ConnectionController.establishDefaultConnection(
          MdUtil.determineLocation(new LocationObject("Object Commit", selectedObjects)));
    }

    g_sourceLocation = sourceLocation;
    init();
  }


  /**
   * Functions and DDLs are loaded first. If the session is still missing, the user picks a
   * repository; cancelling leaves g_sessionId null or 0, so a later commit() schedules nothing.
   */
  private void init() {
    Controller.loadFunctionsAndDdls();
    if (g_sessionId == null || g_sessionId.intValue() == 0) {
      SelectRepositoryDialog crd = new SelectRepositoryDialog();
      if (crd.open() != Window.OK) {
        return; // ==========>
      }
      Repository selectedRepository = crd.getSelectedRepository();
      ConnectionController.establishConnection(selectedRepository, false, true);
      g_sessionId = selectedRepository.getSessionId();
    }
  }

  /**
   * For SVN_TO_REVISION the chosen revision becomes both the start and the end revision; for
   * example, choosing 42 restricts collection to revision 42 alone. Cancelling that dialog ends
   * the commit. The collect job is scheduled after 10 ms, and only when a positive session id
   * exists.
   */
  public void commit() throws InterruptedException {

    if (g_sourceLocation.equals("SVN_TO_REVISION")) {

      SVNChooseRevisionDialog dialog = new SVNChooseRevisionDialog();
      if (dialog.open() != Window.OK) {
        return; // ==========>
      }
      g_revision_to_commit_to = dialog.getRevisionNumber();
      g_startRevision = g_revision_to_commit_to;
      g_endRevision = g_revision_to_commit_to;
    }

    if (g_sessionId != null && g_sessionId > 0) {
      prepareJobCollectAllObjects();
      jobCollectAllObjects.schedule(10);
    }
  }

  /**
   * Each run builds a new request object tied to the session and a new ignore list controller, so
   * nothing collected by an earlier run is carried over.
   */
  private void prepareJobCollectAllObjects() {
    jobCollectAllObjects = new Job("Collect all objects") {
      @Override
      protected IStatus run(IProgressMonitor monitor) {
        g_monitor = monitor;
        g_monitor.beginTask("Collecting all objects", IProgressMonitor.UNKNOWN);
        g_hasMoreWorkToDo = true;

        try {
          g_currentObject_B = new RequestObject_B();
          g_currentObject_B.setSessionId(g_sessionId);
          g_ignoreEntryController = new IgnoreEntryController();

          // LOOP to collect the objects ================================================
          for (Object obj : g_selectedObjects) {
            if (g_monitor.isCanceled()) {
              g_hasMoreWorkToDo = false;
              break; // ============>
            }
            collectFiles(obj);

            // For GIT_INDEXED, the first selected object is enough, because collectFiles hands the
            // whole selection to GitHelper at once.
            if (g_sourceLocation.equals("GIT_INDEXED"))
              break; // !!!
          }

          // Any cancel check during collection clears g_hasMoreWorkToDo; the job then returns
          // CANCEL_STATUS, and the job listener shows the canceled message.
          if (!g_hasMoreWorkToDo) {
            jobCollectAllObjects.done(Status.CANCEL_STATUS);
            MdLog.logInfo("jobCollectAllObjects canceled.");
            return Status.CANCEL_STATUS; // ======>
          }

          // add a commit indicator to the request object    
          g_currentObject_B.putField(new Field("COMMIT", "false", false));

          // An empty result for a single SVN revision gets its own message that names the
          // revision; other empty results reach the general message below.
          if (g_sourceLocation.equals("SVN_TO_REVISION")) {
            if (!g_currentObject_B.hasChildren()) {
              new MdMessageDialog("info", "Commit to SVN revision: " 
                  + g_startRevision,
                  "No objects found to commit with revision: " + g_startRevision);
              g_monitor.done();
              jobCollectAllObjects.done(Status.OK_STATUS);
              MdLog.logInfo("jobCollectAllObjects done.");
              return Status.OK_STATUS; // ==========>
            }
          }

          try {
            // preCommitObject_B is only reached with at least one child, since its merge needs at
            // least one middleware response.
            if (g_currentObject_B.getChildren().length > 0) {
              preCommitObject_B();
            } else {
              new MdMessageDialog(MdMessageDialog.INFO, "MDCMS Commit", 
                  "There are no files to commit");
              g_monitor.done();
              jobCollectAllObjects.done(Status.OK_STATUS);
              MdLog.logInfo("jobCollectAllObjects done.");
              return Status.OK_STATUS; // ==========>
            }

          } catch (UserException e) {
            // A UserException is reported, and the response model is still updated from whatever
            // response operation the request object already holds.
            new MdMessage(g_sessionId, Integer.valueOf(30), "preCommitObject_B", e, true);
          }
          updateCurrentModel_B();

          // ERRFND in the check response sends the user to the request dialog to review the rows;
          // without it, the commit starts directly.
          if (g_currentObject_B.isFieldValue("ERRFND")) {
            prepareJobRequestDialog_B();
            jobShowRequestDialog_B.schedule(100);
          } else {
            prepareCommitJob();
            commitJob.schedule(100);
          }

        } catch (Exception e) {
          new MdMessage(g_sessionId, Integer.valueOf(30), "jobCollectAllObjects", e, true);
        }

        g_monitor.done();
        jobCollectAllObjects.done(Status.OK_STATUS);
        MdLog.logInfo("jobCollectAllObjects done.");
        return Status.OK_STATUS;
      }

    };
    // Only a non-OK result, which is the cancel path, shows a message; syncExec runs it on the UI
    // thread because the job runs on a worker thread.
    jobCollectAllObjects.addJobChangeListener(new JobChangeAdapter() {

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
   * The checks run in a fixed order: workspace resources, then view objects, then SVN resources
   * (only when an SVN plugin is installed), then Git resources. An object that matches none of
   * them adds nothing. The SVN and Git branches also set the flags that later decide how
   * copyFileToIfsFile reads file content.
   */
  private void collectFiles(Object object) throws Exception {

    if (g_monitor.isCanceled()) {
      g_hasMoreWorkToDo = false;
      return; // ==========>
    } 

    if (MdUtil.checkIfWorkspace(object)) {
      collectWorkspaceFiles(object);
    } else if (object instanceof MdObject) {
      collectViewObjects(object);
    } else if ((MdPlugin.POLARION_SVN_INSTALLED || MdPlugin.TIGRIS_SVN_INSTALLED) && SVNHelper.checkResourceIsSVN(object)) {
      g_is_svn_commit = true;
      collectSVNRepositoryEntries(object);
    } else if (MdPlugin.GIT_INSTALLED && GitHelper.isGitResource(object)) {
      g_is_git_commit = true;

      // handle indexed objects git commit
      if (g_sourceLocation.equals("GIT_INDEXED")) {

        List<IFileInformation> gitIndexedFiles = GitHelper
            .doRequestedObjectsLoop(g_ignoreEntryController, g_selectedObjects);
        
        for (IFileInformation iFileInformation : gitIndexedFiles) {
          g_currentObject_B.add(iFileInformation);  
        }
        return; // ======>
      }

      // ignore git tag folder
      if (GitHelper.isGitTageNode(object)) {
        LOG.debug("object is git tag");

      } else {
        g_allRequestedFiles = new ArrayList<File>();
        collectGitObjects(object);
        collectGitObjects2();
      }
    }
  }
  
  /**
   * Each requested Git file is walked recursively, and the walk stops after the first entry during
   * which a cancel was seen.
   */
  private void collectGitObjects2() throws InterruptedException {

    for (File reqFile : g_allRequestedFiles) {

      collectFiles(reqFile);
      if (g_monitor.isCanceled()) {
        g_hasMoreWorkToDo = false;
        break; // =======>
      }
    }
  }


  /**
   * Each entry's FileInformation is built relative to g_requestedFilePath. The folder check below
   * runs even when the entry itself was skipped, so a skipped working tree root still has its
   * contents collected. The recursion goes as deep as the directory tree.
   */
  private void collectFiles(File forFile) throws InterruptedException {

    if (g_monitor.isCanceled()) {
      g_hasMoreWorkToDo = false;
      return; // ==========>
    }

    FileInformation fileInformation = new FileInformation(forFile, g_requestedFilePath, 
        g_ignoreEntryController, g_currentObject_A);

    // if work tree indexed object is requested, then skip the file with name = requested file
    if (!(g_isWorkingTreeRequested && forFile.equals(g_requestedFile))) {
      g_currentObject_B.add(fileInformation);
      g_monitor.subTask("file: " + forFile.getAbsolutePath());
    }

    if (fileInformation.isFolder()) {

      // A .git folder is skipped only for a working tree request; for other Git requests, it is
      // collected like any other folder.
      for (File dirFile : forFile.listFiles()) {

        // if the working tree is requested, then skip the folder .git
        if (!(g_isWorkingTreeRequested 
            && FilenameUtils.getName(dirFile.getName()).equals(".git"))) {
          collectFiles(dirFile);
        }
      }

    }
  }


  /**
   * Only the first requested file's parent sets g_requestedFile and g_requestedFilePath; for
   * example, requesting /repo/a/x.java sets the path to /repo/a. Later files go through
   * evaluatePath against that path.
   */
  private void collectGitObjects(Object object) {

    File currentRequestedFile = null;

    g_isWorkingTreeRequested = GitHelper.isGitWorkingTreeObject(object);

    currentRequestedFile = GitHelper.getFile(object);
    // A bare repository has no working tree, so there is nothing to collect.
    if (currentRequestedFile == null) {
      return;
    }
    g_monitor.subTask("detected requested file: " + currentRequestedFile.getAbsolutePath());
    g_allRequestedFiles.add(currentRequestedFile);
    File parentFile =  currentRequestedFile.getParentFile();

    if (g_requestedFile == null) {
      g_requestedFile = parentFile;
      g_requestedFilePath = parentFile.getAbsolutePath();

    } else {

      // compare path of all global requested files
      evaluatePath(parentFile);
    }

    MdLog.logInfo("Path LFOLDR: " + g_requestedFilePath);
  }

  /**
   * The repository is determined again for each object, and the helper adds the collected entries
   * directly to g_currentObject_B.
   */
  private void collectSVNRepositoryEntries(Object object) throws Exception  {
    svnHelper = SVNHelper.getInstance();
    g_svnRepository = svnHelper.determineMdSVNRepository(g_sessionId, null, object);

    svnHelper.collectSVNEntries(g_monitor, g_sourceLocation, g_is_svn_commit, g_ignoreEntryController,
        object, g_startRevision, g_endRevision,
        g_currentObject_B);
  }

  /**
   * MDREVN "0" produces a plain FileInformation; any other value produces an SVN-based one and
   * marks the commit as SVN. The SVN repository is resolved from MDFOLB only for the first such
   * object and reused afterwards. Folders fetch their children through ListDataController, using
   * the request object's session, and recurse into each child. The walk stops on cancel.
   */
  private void collectViewObjects(Object object) throws InterruptedException {

    IFileInformation fileInformation = null;
    // MDREVN must be present on every MdObject passed in, since its value is compared without a
    // null check.
    String mdrevnValue = ((MdObject) object).getFieldValue("MDREVN");

    if (!mdrevnValue.equals("0")) {
      g_is_svn_commit = true;

      try {
        IModel modelObject = (IModel) object;

        if (g_svnRepository == null) {
          g_repositoryUrl = modelObject.getFieldValue("MDFOLB");
          svnHelper = SVNHelper.getInstance();
          g_svnRepository = svnHelper.determineMdSVNRepository(g_sessionId, g_repositoryUrl, null);          
        }

        fileInformation = new FileInformationSVN(modelObject, g_svnRepository);

      } catch (Exception e) {
        MdLog.logError(LOG, e);
      }

    } else {
      fileInformation = new FileInformation((IModel) object, null);
    }


    // if the treeObject is not already included then add it to the children of the current object
    if (!MdUtil.checkDuplicateFileInformation(g_currentObject_B.getChildren(), fileInformation)) {
      g_currentObject_B.add(fileInformation);
      g_monitor.subTask("file: " + fileInformation.getFieldValue("OBJPTH"));
      Thread.sleep(5);

      // folder
      if (fileInformation.isFolder()) {
        //collect all children iff object has children
        ITreeObject treeObject = (ITreeObject) object;
        treeObject.setSessionId(g_currentObject_B.getSessionId());
        List<ITreeObject> tos = ListDataController.getChildrenForObject(treeObject, treeObject.getCHILD_CLASS());

        if (g_monitor.isCanceled()) {
          g_hasMoreWorkToDo = false;
          return; // =========>
        }

        for (ITreeObject to : tos) {
          if (g_monitor.isCanceled()) {
            g_hasMoreWorkToDo = false;
            return; // ===========>
          }
          collectViewObjects(to);
        }
      }
    }
  }

  /**
   * IProject, IFolder and IFile are turned into local files through their locations, while plain
   * File objects are used as they are. Any other type is ignored. Folder contents are walked as
   * plain File objects, so the recursion always takes the first branch.
   */
  private void collectWorkspaceFiles(Object object) throws InterruptedException {

    if (object instanceof File) {
      g_fileToCommit = (File) object;

    } else if (object instanceof IProject) {
      IProject project = (IProject) object;
      g_fileToCommit = project.getLocation().toFile();

    } else if (object instanceof IFolder) {
      IFolder ifolder = (IFolder) object;
      g_fileToCommit = ifolder.getLocation().toFile();

    } else if (object instanceof IFile) {
      IFile ifile = (IFile) object;
      g_fileToCommit = ifile.getLocation().toFile();

    } else if (object instanceof File) {
      g_fileToCommit = (File) object;

    } else {
      return;
    } 

    FileInformation fileInformation = new FileInformation(g_fileToCommit);

    // if the treeObject is not already included then add it to the children of the current object
    if (!MdUtil.checkDuplicateFileInformation(g_currentObject_B.getChildren(), fileInformation)) {
      g_currentObject_B.add(fileInformation);
      g_monitor.subTask("file: " + fileInformation.getFieldValue("OBJPTH"));
      Thread.sleep(5);

      // folder
      if (fileInformation.isFolder()) {

        // collect all children iff object has children
        for (File dirFile : g_fileToCommit.listFiles()) {

          collectWorkspaceFiles(dirFile);
        }
      }
    }
  }



  /**
   * The dialog opens on the UI thread through syncExec, so the job thread waits until the dialog
   * closes. Only a return code of Window.OK prepares and schedules the commit job. setSystem(true)
   * keeps this job out of the progress view, unlike the other two jobs.
   */
  private void prepareJobRequestDialog_B() {
    jobShowRequestDialog_B = new Job("Request Dialog") {
      @Override
      protected IStatus run(final IProgressMonitor monitor) {
        g_monitor = monitor;
        g_hasMoreWorkToDo = true;

        jobShowRequestDialog_B.done(Status.OK_STATUS);
        MdLog.logInfo("jobShowRequestDialog_B done.");

        try {

          Display.getDefault().syncExec(new Runnable() {

            @Override
            public void run() {
              try {
                RequestDialog_B dialog = new RequestDialog_B(Display.getDefault().getActiveShell(),
                    g_currentObject_B);
                dialog.open();
                final int dialogReturnCode = dialog.getDialogReturnCode();

                if (dialogReturnCode == Window.OK) {
                  prepareCommitJob();
                  commitJob.schedule(100);
                }
              } catch (Exception e) {
                new MdMessage(g_sessionId, Integer.valueOf(30), "jobShowRequestDialog_B", e, true);
              }
            }

          });

        } catch (Exception e) {
          new MdMessage(g_sessionId, Integer.valueOf(30), "jobShowRequestDialog_B", e, true);
        }

        monitor.done();
        return Status.OK_STATUS;
      }
    };
    jobShowRequestDialog_B.addJobChangeListener(new JobChangeAdapter() {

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
   * Only entries marked Selection go into g_fileInformation, whose totals size the commit monitor,
   * and COMMIT is switched to true before the files are sent. A UserException is reported and
   * returns OK, so the cancel listener stays silent. When g_hasMoreWorkToDo was cleared during the
   * commit, the job returns CANCEL_STATUS, and neither the refresh nor the finished message
   * happens.
   */
  private void prepareCommitJob() {
    commitJob = new Job("Commit objects") {

      @Override
      protected IStatus run(IProgressMonitor monitor) {
        g_monitor = monitor;
        g_monitor.beginTask("Commit objects", IProgressMonitor.UNKNOWN);

        g_monitor.subTask("Prepare objects");
        collectFileInformationForSelectedFiles();
        g_currentObject_B.putField(new Field("COMMIT", "true"));

        try {
          commitObject_B();
        } catch (UserException e) {
          MdLog.logError(LOG, e);
          new MdMessage(g_sessionId, Integer.valueOf(30), "commitObject_B", e, true);
          g_monitor.done();
          return Status.OK_STATUS; // ========>
        }

        if (g_hasMoreWorkToDo) {
          g_monitor.beginTask("Updating view", IProgressMonitor.UNKNOWN);
          // A view passed in by the caller is refreshed directly; otherwise refreshListView
          // searches the open views for the one that matches the request object.
          if (g_fromMdView != null) {
            Display.getDefault().syncExec(new Runnable() {

              @Override
              public void run() {
                g_fromMdView.refresh();
              }
            });
          } else {
            Display.getDefault().syncExec(new Runnable() {

              @Override
              public void run() {
                refreshListView();
              }

            });

          }


          g_monitor.done();
          commitJob.done(Status.OK_STATUS);

          Display.getDefault().syncExec(new Runnable() {

            @Override
            public void run() {
              MessageDialog.openInformation(Display.getDefault().getActiveShell(), "Object request and commit finished",
                  "The object request and commit finished.");
            }
          });

          return Status.OK_STATUS; // ========>

        }

        commitJob.done(Status.CANCEL_STATUS);
        return Status.CANCEL_STATUS;
      }
    };

    commitJob.addJobChangeListener(new JobChangeAdapter() {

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
   * This gives the selected set for the monitor totals only; the commit loop itself checks
   * Selection on every child again.
   */
  private void collectFileInformationForSelectedFiles() {
    g_fileInformation = new FileInformations();
    for (IModel mo : g_currentObject_B.getChildren()) {

      if (g_monitor.isCanceled()) {
        g_hasMoreWorkToDo = false;
        break; // ===========>
      }

      if (mo.isFieldValue("Selection")) {
        g_fileInformation.add(mo);
      }
    }

  }

  /**
   * Nothing changes unless the check response has a SCREEN container. Response rows are matched to
   * children by position: the counter advances only for non-folder children, which matches the
   * order in which preCommitObject_B sent its rows. For example, children [folder, f1, f2] map
   * rows[0] to f1 and rows[1] to f2. Folders always end up deselected.
   */
  private void updateCurrentModel_B() {

    Operation operation = g_currentObject_B.getResponseOperation();

    if (operation.getContainer("SCREEN") != null) {

      Container screenContainer = operation.getContainer("SCREEN");
      g_currentObject_B.setRequestCodes(operation.getRequestCodes());
      String function = g_currentObject_B.getDETAIL_FUNCTION_2();
      g_currentObject_B.addUpdateFields(screenContainer.getFieldMap(function));

      Map<String, Item> headerItemsNew = new LinkedHashMap<String, Item>();
      Map<String, Item> headerItems = screenContainer.getHeaders(function);
      for (String headerFieldName : HEADER_FIELDS) {
        Item item = headerItems.get(headerFieldName);
        if (item != null) {
          headerItemsNew.put(headerFieldName, item);
        } else {
          headerItemsNew.put(headerFieldName, new Item(headerFieldName, headerFieldName));
        }
      }
      g_currentObject_B.setHeaders(headerItemsNew);

      List<Row> rows = screenContainer.getRows();
      // current object children iterator
      int counter = 0;
      for (ITreeObject fi : g_currentObject_B.getChildren()) {
        MdLog.logInfo(LOG, "FileInformation lclnam: " + fi.getFieldValue("LCLNAM"));

        if (fi.isFolder()) {
          fi.putField(new Field("Selection", "Selection", "false", "false", "false", "B", 1));
          continue;
        }

        // Children not already marked Selection keep their fields unchanged but still advance the
        // counter, so their response row goes unused.
        if (fi.isFieldValue("Selection")) {

          // This guard keeps a response with fewer rows than entries from causing an index error;
          // the entries beyond the last row keep their current fields.
          if (rows.size() > counter) {
            Row row = rows.get(counter);
            MdLog.logInfo(LOG, "Row itemValue lclnam: " + row.getItemValue("LCLNAM"));
            if (row != null) {
              fi.addUpdateFields(row.getSortedItemsMapAsFieldsOld(function));
            }
          }

          // Only rows flagged CHKIGN are checked against the ignore list, using the object name in
          // MDOBJN.
          if (fi.isFieldValue("CHKIGN")) {
            if (g_ignoreEntryController.isInIgnoreList(fi.getFieldValue("MDOBJN"))) {
              fi.putField(new Field("IGNORE", "true"));
            }
          }

          // Only rows with neither ERRROW nor IGNROW get the Selection field with all true values;
          // error rows and ignored rows are deselected, and an error row that is not ignored
          // differs only in the fifth argument.
          if (fi.isFieldValue("ERRROW")) {
            if (fi.isFieldValue("IGNROW")) {
              fi.putField(new Field("Selection", "Selection", "false", "false", "false", "B", 1));
            } else {
              fi.putField(new Field("Selection", "Selection", "false", "false", "true", "B", 1));
            }          
          } else if (fi.isFieldValue("IGNROW")) {
            fi.putField(new Field("Selection", "Selection", "false", "false", "false", "B", 1));
          } else {
            fi.putField(new Field("Selection", "Selection", "true", "true", "true", "B", 1));
          }
        }
        counter++;
      }
    }
  }

  /**
   * The keys of all non-folder children are sent in packages of at most KEYMAX entries. Folders
   * count toward a package's size but add no row. For example, with KEYMAX 50 and 120 children,
   * the packages cover indexes 0–49, 50–99 and 100–119, which gives three middleware calls. Row
   * numbers restart at 1 in each package.
   */
  private void preCommitObject_B() throws UserException {


    Operation totalOutOperation = null;

    Operation outputOperation = new Operation();
    Container outputContainer = new Container("GLOBAL");
    outputContainer.add(FIELD_LANGID);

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
    if (totalFis < endIndex)  {
      endIndex = totalFis; 
    }

    boolean errfndValue  = false;

    while (totalFis > fisCounter)  {
      Rows rows = new Rows();
      // The KEYLIST container is reused for every package, so its grid is cleared before the
      // package's rows are added.
      outputContainer.setGrids(null);

      for (int i = startIndex; i < endIndex; i++) { 

        final ITreeObject fi = fis[i];

        if (fi.isFolder()) {
          // folders are always ignored

        } else {
          Row outputRow = new Row(rowNrCounter);

          for (String keynam : keynams) {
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

      Grid grid = new Grid(keygrd);
      grid.setRows(rows);
      outputContainer.add(grid);

      Operation outOperation = ConnectionController
          .runMiddleware(g_currentObject_B, Operation.class, 
          outputOperation, "preCommitObject_B_commit_"+packageCounter + "_");

      // The first response is kept whole. Each later response has its grid rows appended to the
      // first response's grid, and ERRFND is copied over once, so an error in any package marks
      // the whole result.
      if (packageCounter > 1) {
        if (!errfndValue && outOperation.getContainer("SCREEN").isFieldValue("ERRFND")) {
          totalOutOperation.getContainer("SCREEN").setFieldValue("ERRFND", "true");  
          errfndValue = true;
        }
        totalOutOperation.getContainer("SCREEN").getGrid(keygrd).getRows().getRows().addAll(
            outOperation.getContainer("SCREEN").getGrid(keygrd).getRows().getRows()
            );
      } else {
        if (outOperation.getContainer("SCREEN").isFieldValue("ERRFND")) {
          errfndValue = true;
        }
        totalOutOperation = outOperation;  
      }

      packageCounter++;
      startIndex = fisCounter;
      endIndex = startIndex + keymax;
      if (totalFis < endIndex)  {
        endIndex = totalFis; 
      }
      rowNrCounter = 1;
    }

    // The merged response becomes the request object's response operation, which
    // updateCurrentModel_B then reads.
    g_currentObject_B.setOnlyResponseOperation(totalOutOperation);
  }

  /**
   * This works like preCommitObject_B, but only selected non-folder entries produce rows, and each
   * file is uploaded to the IFS folder in CMTPTH first. A cancel is checked before each package
   * and returns without storing a response operation. The monitor total comes from
   * g_fileInformation, which prepareCommitJob must fill first.
   */
  private void commitObject_B() throws UserException {


    Operation totalOutOperation = null;

    Operation outputOperation = new Operation();
    Container outputContainer = new Container("GLOBAL");
    outputContainer.add(FIELD_LANGID);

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
    if (totalFis < endIndex)  {
      endIndex = totalFis; 
    }

    boolean errfndValue  = false;
    String cmtpthValue = g_currentObject_B.getFieldValue("CMTPTH");

    // Initialize monitor
    g_monitor.beginTask("Committing total " + g_fileInformation.getTotalFiles() 
    + " / total filesize: " +  g_fileInformation.getTotalFileSize(), 
    g_fileInformation.getTotalFileSizeForMonitor());

    while (totalFis > fisCounter)  {
      Rows rows = new Rows();
      outputContainer.setGrids(null);

      if (g_monitor.isCanceled()) {
        g_hasMoreWorkToDo = false;
        return; // ===========>
      }

      for (int i = startIndex; i < endIndex; i++) { 

        final ITreeObject fi = fis[i];

        if (!fi.isFieldValue("Selection") || fi.isFolder()) { 
          // unselected entries and folders are skipped
        } else {
          Row outputRow = new Row(rowNrCounter);

          g_monitor.subTask("Committing file: " + FilenameUtils.concat(fi.getFieldValue("OBJPTH"), fi.getFieldValue("MDOBJN")));

          // Each file is copied to the IFS before its row is sent, so the middleware call for a
          // package comes after that package's files are uploaded. A deleted file has nothing to
          // copy; a file whose copy failed is left out.
          if (!((FileInformation) fi).hasActionDelete()) {
            copyFileToIfsFile(cmtpthValue, fi);
            // The counter is advanced here because continue skips the increment at the end of the
            // loop body, and without it the package bounds would shift.
            if (g_copyFailed) {
              fisCounter++;
              continue;
            }
          }
          if (fi.getFieldValue("FILSIZE") != null) {
            // Progress is counted in FILSIZE divided by the factor of g_fileInformation, so it
            // matches the total given to beginTask. FILSIZE is parsed as a long.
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
        fisCounter++;
      }

      Grid grid = new Grid(keygrd);
      grid.setRows(rows);
      outputContainer.add(grid);

      Operation outOperation = ConnectionController
          .runMiddleware(g_currentObject_B, Operation.class, 
          outputOperation, "commitObject_B_commit_"+packageCounter + "_");

      // The responses are merged the same way as in preCommitObject_B, so the rows of every
      // package appear in one grid.
      if (packageCounter > 1) {

        if (!errfndValue && outOperation.getContainer("SCREEN").isFieldValue("ERRFND")) {
          totalOutOperation.getContainer("SCREEN").setFieldValue("ERRFND", "true");  
          errfndValue = true;
        }
        totalOutOperation.getContainer("SCREEN").getGrid(keygrd).getRows().getRows().addAll(
            outOperation.getContainer("SCREEN").getGrid(keygrd).getRows().getRows()
            );
      } else {
        if (outOperation.getContainer("SCREEN").isFieldValue("ERRFND")) {
          errfndValue = true;
        }
        totalOutOperation = outOperation;  
      }

      packageCounter++;
      startIndex = fisCounter;
      endIndex = startIndex + keymax;
      if (totalFis < endIndex)  {
        endIndex = totalFis; 
      }
      rowNrCounter = 1;
    }
    // Stop monitor
    g_monitor.done();

    g_currentObject_B.setOnlyResponseOperation(totalOutOperation);
  }

  /**
   * Copy failures are reported through MdMessage and set g_copyFailed; they do not stop the
   * commit of the remaining files.
   */
  private void copyFileToIfsFile(String cmtpthValue, ITreeObject fileInformation) {
    g_copyFailed = false;

    IFSFile ifsFile = null;

    try {
      ifsFile = MdFileUtil.createIFSFile(null, g_sessionId, cmtpthValue, fileInformation.getFieldValue("CMTOBJ"));
      IFSFileOutputStream ifsfos = new IFSFileOutputStream(ifsFile);

      if (g_is_svn_commit) {
        String entryPath = fileInformation.getFieldValue("ENTPTH");
        try {
          SVNProperties fileProperties = new SVNProperties();
          long loaded = g_svnRepository.getFile(entryPath, fileInformation.getLongFieldValue("MDREVN"),
              fileProperties, ifsfos);
          MdLog.logDebug(LOG, "SVN path: " + entryPath + " / " + String.valueOf(loaded));
          MdLog.logDebug(LOG, "SVN path: " + entryPath + " / " + String.valueOf(loaded));

        } catch (Exception e) {
          g_copyFailed = true;
          new MdMessage(g_sessionId, Integer.valueOf(30), "copy svn file: " + entryPath 
              + " to ifs: " + ifsFile.getAbsolutePath(), e, true);
        } finally {
          // The IFS stream is closed whether the SVN read succeeds or fails.
          ifsfos.close();
        }

      } else {

        String localFile = FilenameUtils.concat(fileInformation.getFieldValue("OBJPTH"), 
            fileInformation.getFieldValue("LCLNAM"));
        FileInputStream fis = null;

        try {
          fis = new FileInputStream(localFile);
          // ProgressMonitorInputStream is given no parent component, and the copy itself is done
          // by MdFileUtil from this stream to the IFS stream.
          ProgressMonitorInputStream pmis = new ProgressMonitorInputStream(null, "File copy: ", fis);
          MdFileUtil.copyFileInputStreamToIfsFileOutputStream(pmis, ifsfos);
          ifsfos.close();
          fis.close();
          pmis.close();

        } catch (Exception e) {
          g_copyFailed = true;
          new MdMessage(g_sessionId, Integer.valueOf(30), "copy file: " + localFile 
              + " to ifs: " + ifsFile.getAbsolutePath(), e, true);
        }
      }


    } catch (Exception e) {
      // the ifs file may not have been created
      g_copyFailed = true;
      new MdMessage(g_sessionId, Integer.valueOf(30), 
          "problem with ifs file: " + (ifsFile != null ? ifsFile.getAbsolutePath()
              : fileInformation.getFieldValue("CMTOBJ")), e, true);
    }
  }

  /**
   * A view matches when its id equals the combined "viewId:secondaryId" form, or when its primary
   * id and its secondary id match separately, since && binds tighter than ||. Only the first match
   * whose view part already exists is refreshed; getView(false) does not create one. The time
   * taken is logged in milliseconds.
   */
  public void refreshListView() {
    long startTime = System.currentTimeMillis();

    String viewId = "com.md.mdcms.views.MdObjectView";
    String fullViewRef = viewId + ":" + g_currentObject_B.getSecondaryId();

    IViewReference[] viewRefs = ViewController.getPage().getViewReferences();
    for (int i = 0; i < viewRefs.length; i++) {
      MdLog.logViewAttributes(LOG, viewRefs[i]);

      String viewIdFromRef = viewRefs[i].getId();
      String secondaryIdFromRef = viewRefs[i].getSecondaryId();

      if (viewIdFromRef.equals(fullViewRef) || viewId.equals(viewIdFromRef) 
          && g_currentObject_B.getSecondaryId().equals(secondaryIdFromRef)) {
        IViewPart viewPart = viewRefs[i].getView(false);
        if (viewPart != null) {
          IMdView view = (IMdView) viewPart;
          view.refresh();
          break; // ===========>
        }
      }
    }

    long showTime = System.currentTimeMillis() - startTime;
    MdLog.logInfo(LOG, "Total time to refresh the list: " + showTime);
  }

}
