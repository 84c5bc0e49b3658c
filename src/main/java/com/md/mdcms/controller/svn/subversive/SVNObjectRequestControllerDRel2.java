package com.md.mdcms.controller.svn.subversive;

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
import com.md.mdcms.controller.ViewController;
import com.md.mdcms.dialogs.RequestDialog_A;
import com.md.mdcms.dialogs.RequestDialog_B;
import com.md.mdcms.dialogs.RequestDialog_C;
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
import com.md.mdcms.model.RequestObject_A;
import com.md.mdcms.model.RequestObject_B;
import com.md.mdcms.model.RequestObject_C;
import com.md.mdcms.model.Row;
import com.md.mdcms.model.Rows;
import com.md.mdcms.svn.subversive.model.FileInformationSVN;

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
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.team.svn.ui.repository.model.RepositoryResource;
import org.tmatesoft.svn.core.SVNDirEntry;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNLogEntry;
import org.tmatesoft.svn.core.SVNLogEntryPath;
import org.tmatesoft.svn.core.SVNProperties;

public class SVNObjectRequestControllerDRel2 extends SVNBaseObjectRequestController {

	/**
	 * Logger passed to MdPrintHelper and MdLog for the per-entry debug output while log entries,
	 * changed paths and directory entries are walked.
	 */
	private static Logger LOG = LogManager.getLogger(SVNObjectRequestControllerDRel2.class);
	/**
	 * Column field names for the B grid, in display order. The list is paired by index with
	 * HEADER_FIELDS_TITLE_B, so both lists must keep the same length (nine entries each) and
	 * matching positions. updateCurrentModel_B walks them together to rebuild the header map in
	 * exactly this order.
	 */
	private static final List<String> HEADER_FIELDS_B = Arrays.asList(
			new String[] {
					"Selection", 
					"MDOBJN",
					"OBJPTH",
					"Timestamp",
					"Size",
          "Extension",
					"RMTACT",
					"MDREVN",
					"ERRMSG"
					});
	/**
	 * Titles paired by index with HEADER_FIELDS_B. The marker "DEFINED" keeps the text of the
	 * header item the middleware returned (or the field name when no item came back); any other
	 * entry overwrites the item's value. For example, position 7 replaces the MDREVN header text
	 * with "Revision".
	 */
	private static final List<String> HEADER_FIELDS_TITLE_B = Arrays.asList(
			new String[] {
					"Sel", 
					"DEFINED",
					"DEFINED",
					"Timestamp",
					"Size",
          "Extension",
					"DEFINED",
					"Revision",
					"DEFINED"
					});

	/**
	 * Job handles are rebuilt by their prepare methods before each scheduling.
	 * jobCollectAllObjects is shared by the B and C collection variants, and requestJob3 and
	 * commitJob are likewise reused, so the most recent prepare call decides which variant runs.
	 */
	private Job jobCollectSelectedObjects = null;
  private Job jobShowRequestDialog_A = null;
  private Job jobCollectAllObjects = null;
  private Job jobShowRequestDialog_B = null;
  private Job jobShowRequestDialog_C = null;
  private Job requestJob3 = null;
  private Job commitJob = null;

  /**
   * Set to true when the user picks NEXT in dialog B or C; the request job reads it to choose
   * between scheduling the commit job and finishing with a refresh. Dialog C's OK branch sets it
   * back to false.
   */
  private boolean g_doCommit = false;
  /**
   * Reset at the start of every copySVNFileToIfsFile call and set to true only when that copy
   * throws. The commit loops read it right after each copy to drop that file's row from the
   * package.
   */
  private boolean g_copyFailed = false;
  /**
   * Stays true unless controlObjectRequests sees more than one selected object. It decides whether
   * the requested path is the selected resource's own URL or its parent's URL.
   */
  private boolean oneSelection = true;

  public SVNObjectRequestControllerDRel2() {
    super();
    init();
  }

  /****************************************************************
   * Init the static value controller
   ****************************************************************/
  private void init() {
    
    // Runs on every construction, so each new controller has the function and DDL definitions
    // loaded before any job is prepared.
    Controller.loadFunctionsAndDdls();
  }
  
  /****************************************************************
   * Control the call to the collect object request dialog
   ****************************************************************/
  public void controlObjectRequests(List<Object> selectedObjects, Integer sessionId, boolean defaultRepository) {

		// This reason is written into model A's REASON field, and the source variant copies that
		// field into model C.
		g_reason = "SVN";
		g_sessionId = sessionId;
		// The first selected element supplies the start revision and the last one supplies the
		// requested resource. With a single selection both are the same object, so
		// determineRevisions sees equal revisions. An empty list fails here with an index
		// exception.
		Object selectedObject0 = selectedObjects.get(0);
    Object selectedObject1 = selectedObjects.get(selectedObjects.size() - 1);
    // With several selected objects the request path moves up to the parent of the last one, so
    // that one path can cover all of them.
    if (selectedObjects.size() > 1) {
    	oneSelection = false;
    }
    MdLog.logDebug(LOG, "selectedObjects count: " + selectedObjects.size());
		// The session checks below read g_sessionId as it stands after this call, not the
		// sessionId argument assigned above.
		determineSessionId(defaultRepository, new LocationObject("SVN Object Request Diffs", selectedObjects));
		
		RepositoryResource requestedRepositoryResource0 = null;
		// If the first element is not a RepositoryResource the start resource stays null.
		// determineRevisions then catches the resulting exception and leaves g_startRevision
		// unchanged.
		if (selectedObject0 instanceof RepositoryResource) {
			requestedRepositoryResource0 = (RepositoryResource) selectedObject0;
    }
    // If the last element is not a RepositoryResource, g_requestedRepositoryResource keeps
    // whatever value it already held.
    if (selectedObject1 instanceof RepositoryResource) {
			g_requestedRepositoryResource = (RepositoryResource) selectedObject1;
		}
    
    // A null session ends the call with no message. A positive id continues only if
    // determineMdSVNRepository succeeds. Zero or a negative id shows the connection error dialog.
    if (g_sessionId != null) {
      if (g_sessionId > 0) {
      	if (determineMdSVNRepository()) {
      		determineRevisions(requestedRepositoryResource0);
          prepareJobCollectSelectedObjects();
          // Starts the history collection 20 ms later on a worker thread; the rest of the flow is
          // driven by the jobs that this one schedules.
          jobCollectSelectedObjects.schedule(20);
        }
      } else {
        MessageDialog.openError(Display.getDefault().getActiveShell(), "Error establishing connection",
            "The connection to the repository could not be opened, please contact your administrator");
      }
    }
  }

  /**
   * Parses the revisions of the first and last selected resources into g_startRevision and
   * g_endRevision. A missing resource or a non-numeric revision string is logged and leaves that
   * bound unchanged. When both bounds match, the start drops to 0 so the log covers the whole
   * history up to that revision. Example: one resource at revision 150 gives the range 0..150; a
   * first selection at 120 and a last at 150 give 120..150.
   */
  private void determineRevisions(RepositoryResource requestedRepositoryResource0) {
    try {
	    String revision0 = requestedRepositoryResource0.getRevision();
	    long rev0 = Long.valueOf(revision0);
	    g_startRevision = rev0;
    } catch (Exception e) {
    	MdLog.logError(e);
		}
    try {
	    String revision1 = g_requestedRepositoryResource.getRevision();
	    long rev1 = Long.valueOf(revision1);
	    g_endRevision = rev1;
    } catch (Exception e) {
    	MdLog.logError(e);
		}
    
    // Equal bounds would make the log cover only that single revision; widening the start to 0
    // brings in everything that led up to it.
    if (g_endRevision == g_startRevision) {
    	g_startRevision = 0L;
    }
  }
  
  /**
   * Builds the first job of the chain. It resolves the request URLs, optionally replays tag
   * history through evaluatePath, and then hands over to dialog A.
   */
  private void prepareJobCollectSelectedObjects() {
    jobCollectSelectedObjects = new Job("Collect selected objects") {
      @Override
      protected IStatus run(final IProgressMonitor monitor) {

        // The inherited helpers report progress and check for cancellation through g_monitor, so
        // it must point at this job's monitor before any of them runs.
        SVNObjectRequestControllerDRel2.this.g_monitor = monitor;
  	    SVNObjectRequestControllerDRel2.this.g_monitor.beginTask("Obtaining request information for requested object", IProgressMonitor.UNKNOWN);
        // Cleared by the collection helpers when the user cancels; it is checked once the tag walk
        // is over.
        SVNObjectRequestControllerDRel2.this.g_hasMoreWorkToDo = true;

        Collection<SVNLogEntry> svnLogEntries = null;
        try {
          g_requestedUrl = g_requestedRepositoryResource.getRepositoryResource().getUrl();
         	MdLog.logInfo("requestedUrl: " + g_requestedUrl);
          // The parent URL is resolved even for a single selection, because the tag branch reports
          // it in its progress text.
          g_requestedParentUrl = g_requestedRepositoryResource.getParent().getRepositoryResource().getUrl();
         	if (oneSelection) {
         		g_requestedFinalFullPath = g_requestedUrl;
         	} else {
         		g_requestedFinalFullPath = g_requestedParentUrl;
         	}
          // Strips every occurrence of the repository root URL to get a repository-relative path;
          // for a root R and a full path R + "/tags/v1" the result is "/tags/v1". The log queries
          // later in the flow use this relative form.
          g_requestedFinalRepoAccessPath = g_requestedFinalFullPath.replace(g_repositoryUrl, "");

          // Substring match, so any path containing "tags" anywhere takes this branch. Each
          // changed path in the tag's history (or its copy source) is handed to evaluatePath
          // before dialog A opens.
          if (g_requestedFinalFullPath.contains("tags")) {
          	// need to get the full history of all changes for this tag

            g_monitor.subTask("Collect all history for path: " + g_requestedParentUrl);
            String url = g_requestedFinalFullPath.replace(g_repositoryUrl, "");
            svnLogEntries = getAllLogEntries(new String[] { url });
            MdLog.logInfo("START <= log history path: " + g_requestedFinalFullPath + "=> START");
            collectLogAndChangedPathEntries(svnLogEntries);
            MdLog.logInfo("END   <= log history path: " + g_requestedFinalFullPath + "=>   END");

            // Rebuilds the full path from the root URL and the relative path saved before the
            // history walk, which puts the requested path back in place after evaluatePath has
            // run.
            if (g_hasMoreWorkToDo) {
            	// ==> need the original path again to gather all changes for this required path
            	g_requestedFinalFullPath = g_repositoryUrl + g_requestedFinalRepoAccessPath;
            }
          }
          
          // A cancel during the tag walk ends the job with CANCEL_STATUS, and the listener below
          // shows the cancellation notice; dialog A is not scheduled.
          if (!g_hasMoreWorkToDo) {
            jobCollectSelectedObjects.done(Status.CANCEL_STATUS);
            MdLog.logInfo("jobCollectSelectedObjects canceled.");
            return Status.CANCEL_STATUS;
          }
          
          MdLog.logInfo("Requested final path: " + g_requestedFinalFullPath);
          
          prepareJobRequestDialog_A();
          jobShowRequestDialog_A.schedule(100);
          
  			} catch (final Exception e) {
          // Errors are reported through MdMessage, and the job still finishes with OK_STATUS, so
          // the cancel listener stays silent in that case.
          new MdMessage(g_sessionId, Integer.valueOf(30), "Problem obtaining information for selected objects in object request", e, true);
  			}
        monitor.done();
        jobCollectSelectedObjects.done(Status.OK_STATUS);
        MdLog.logInfo("jobCollectSelectedObjects done.");
        return Status.OK_STATUS;
      }
    };

    // Any non-OK result (in practice the cancel path above) shows the notice asynchronously on the
    // UI thread, because the listener runs on the job's thread.
    jobCollectSelectedObjects.addJobChangeListener(new JobChangeAdapter() {
      @Override
      public void done(final IJobChangeEvent event) {
        if (!event.getResult().isOK()) {
          Display.getDefault().asyncExec(new Runnable() {
            @Override
            public void run() {
              MessageDialog.openInformation(Display.getDefault().getActiveShell(), "Job has been canceled",
                  "The prepare object request job has been canceled");
            }
          });
        }
      }
    });
    // Marks the job as user-initiated so the platform shows its progress to the user.
    jobCollectSelectedObjects.setUser(true);
  }
  
  // ================================================================
  private Collection<SVNLogEntry> getAllLogEntries(String[] urls) {
		
		Collection<SVNLogEntry> logEntries = null;
		try {
			logEntries = g_svnRepository.log(urls, null, g_startRevision, g_endRevision, true, false);
		} catch (SVNException svne) {
			new MdMessage(g_sessionId, Integer.valueOf(30), 
					"problem while get all the entries for url: " + urls[0] + 
					" with revision from: " + g_startRevision + 
					" to: " + g_endRevision, svne, true);
		}
		return logEntries;
	}
  
  /**
   * Walks each log entry and hands its changed-path map on. A cancel clears g_hasMoreWorkToDo and
   * stops at once, leaving the caller to end the job.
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
   * Passes one path per changed entry to evaluatePath and checks for cancellation between entries.
   * The progress line shows the action type, the path and, for copies, the copy source and copy
   * revision.
   */
  private void collectChangedPathsEntries(Map<String, SVNLogEntryPath> changedPathsMap, SVNLogEntry logEntry) {
    
    Collection<SVNLogEntryPath> entryPathCollection = changedPathsMap.values();
    for (SVNLogEntryPath svnLogEntryPath : entryPathCollection) {
      
      if (g_monitor.isCanceled()) {
        g_hasMoreWorkToDo = false;
        return;
      }
      MdPrintHelper.printSVNLogEntryPath(LOG, svnLogEntryPath);
      g_monitor.subTask(svnLogEntryPath.getType() + " " + svnLogEntryPath.getPath() +
        (svnLogEntryPath.getCopyPath() != null ? " (from " + svnLogEntryPath.getCopyPath() + " revision " + svnLogEntryPath.getCopyRevision() + ")" : ""));
      
      // Prefers the copy source, so a path that arrived by copy is evaluated at the location its
      // content came from; an empty or missing copy path falls back to the entry's own path.
      String copyPath = svnLogEntryPath.getCopyPath();
      if (copyPath == null || "".equals(copyPath)) {
      	copyPath = svnLogEntryPath.getPath();
      }
      evaluatePath(copyPath);

    }
  }
  
  /**
   * Builds the system job that owns dialog A. It marks its monitor done straight away and then
   * blocks in syncExec while the dialog loop runs on the UI thread. Model A is created only on the
   * first run, so rescheduling from BACK or "No objects found" reopens the dialog with the values
   * already entered.
   */
  private void prepareJobRequestDialog_A() {
    jobShowRequestDialog_A = new Job("Request Dialog") {
      @Override
      protected IStatus run(final IProgressMonitor monitor) {
        
        SVNObjectRequestControllerDRel2.this.g_monitor = monitor;
        SVNObjectRequestControllerDRel2.this.g_monitor.beginTask("Collecting all objects", IProgressMonitor.UNKNOWN);
        SVNObjectRequestControllerDRel2.this.g_hasMoreWorkToDo = true;
        
        monitor.done();
        jobShowRequestDialog_A.done(Status.OK_STATUS);

        try {
          Display.getDefault().syncExec(new Runnable() {
            @Override
            public void run() {
            
              // First run only: seeds model A with the request path, the revision bounds, the
              // session and the reason, then calls requestObject_A(null) for the initial
              // middleware fill.
              if (g_currentObject_A == null) {
                g_currentObject_A = new RequestObject_A();
                g_currentObject_A.putField(new Field("LFOLDR", g_requestedFinalFullPath));
                g_currentObject_A.putField(new Field("MDREVF", String.valueOf(g_startRevision)));
                g_currentObject_A.putField(new Field("MDREVT", String.valueOf(g_endRevision)));
                g_currentObject_A.setSessionId(g_sessionId);
                g_currentObject_A.setFieldValue("REASON", g_reason);
                requestObject_A(null);
              }

              String focusFieldName = null;
              String control = "";
              // The loop reopens dialog A until the control value from the model is non-empty. OK
              // sends VERIFY, NEXT sends NEXT, and Cancel or a negative return code sets DONE so
              // the loop ends without scheduling anything.
              while (control.equals("")) {
                // The stored dialog position is handed back on each open, and it is read again
                // after the dialog closes, so the dialog reopens where the user left it.
                g_currentObject_A.setObjectStore(g_point_dialog_A);
                RequestDialog_A dialog = new RequestDialog_A(Display.getDefault().getActiveShell(), g_currentObject_A);
                dialog.open();

                g_point_dialog_A = dialog.getDialogPoint();
                int dialogReturnCode = dialog.getDialogReturnCode();
                dialog.setFocusFieldName(focusFieldName);

                if (dialogReturnCode == IDialogConstants.OK_ID) {
                  requestObject_A("VERIFY");
                  control = g_currentObject_A.getControlFieldValue();
                } else if (dialogReturnCode == IDialogConstants.NEXT_ID) {
                  requestObject_A("NEXT");
                  control = g_currentObject_A.getControlFieldValue();
                  if (!control.equals("")) {
                    // The model that is not used is cleared because collectLogEntries fills model
                    // B when it is non-null and model C otherwise. REQSRC selects the source
                    // collection into model C; otherwise the objects are collected into model B.
                    if (g_currentObject_A.isFieldValue("REQSRC")) {
                      // Object selection window option
                      g_currentObject_B = null;
                      prepareJobCollectAllSourceObjects();
                      jobCollectAllObjects.schedule(100);
                    } else {
                      // SVN objects selection window option
                      g_currentObject_C = null;
                      prepareJobCollectAllObjects();
                      jobCollectAllObjects.schedule(100);
                    }
                  }
                } else if (    (dialogReturnCode == IDialogConstants.CANCEL_ID)
                            || (dialogReturnCode < 0)) {
                  control = "DONE";
                }
              }
            }
          });

        } catch (final Exception e) {
          new MdMessage(g_sessionId, Integer.valueOf(30), "Problem showing initial request dialog", e, true);
        }
        
        MdLog.logInfo("jobShowRequestDialog_A done.");
        return Status.OK_STATUS;
      }
    };

    jobShowRequestDialog_A.addJobChangeListener(new JobChangeAdapter() {
      @Override
      public void done(final IJobChangeEvent event) {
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
    // A system job is hidden from the progress views; only the dialogs it opens are visible.
    jobShowRequestDialog_A.setSystem(true);
  }
  
  /**
   * Builds the collection job for model B. The new model is given model A as its model, made
   * read-only, and flagged CHKONLY=true and REQRMT=false, so the first middleware call is a check
   * rather than a request. The revision bounds are read again from the model so that values edited
   * in dialog A take effect.
   */
  private void prepareJobCollectAllObjects() {
    jobCollectAllObjects = new Job("Collect objects") {
      @Override
      protected IStatus run(final IProgressMonitor monitor) {

        SVNObjectRequestControllerDRel2.this.g_monitor = monitor;
        SVNObjectRequestControllerDRel2.this.g_monitor.beginTask("Collecting objects", IProgressMonitor.UNKNOWN);
        SVNObjectRequestControllerDRel2.this.g_hasMoreWorkToDo = true;
        
        try {

          g_fileInformation = new FileInformations();
          g_currentObject_B = new RequestObject_B();
          g_currentObject_B.setModel(g_currentObject_A);
          g_currentObject_B.setAllFieldsEditable("false");
          g_currentObject_B.putField(new Field("CHKONLY", "true", false));
          g_currentObject_B.putField(new Field("REQRMT", "false", false));
          g_startRevision = g_currentObject_B.getLongFieldValue("MDREVF");
          g_endRevision = g_currentObject_B.getLongFieldValue("MDREVT");

          // A fresh ignore controller is handed to every FileInformationSVN built during this
          // collection.
          g_ignoreEntryController = new IgnoreEntryController();
          
          collectLogEntries();
          
          if (!g_hasMoreWorkToDo) {
            jobCollectAllObjects.done(Status.CANCEL_STATUS);
            MdLog.logInfo("jobCollectAllObjects canceled.");
            return Status.CANCEL_STATUS;
          }
          
          // Children exist only if collectLogEntries accepted at least one path. In that case the
          // check request runs, its response is merged into the model, SVNDIA is set and dialog B
          // is scheduled; otherwise the user is told and dialog A reopens.
          ITreeObject[] tos = g_currentObject_B.getChildren();
          if ((tos != null) && (tos.length > 0)) {
            requestObject_B("requestObject_B_initial_");
            updateCurrentModel_B();
            g_currentObject_B.putField(new Field("SVNDIA", "true", false));
            prepareJobRequestDialog_B();
            jobShowRequestDialog_B.schedule(100);
          } else {
            Display.getDefault().syncExec(new Runnable() {

              @Override
              public void run() {
                MessageDialog.openInformation(Display.getDefault().getActiveShell(), "No objects found",
                    "No objects were found to be requested!");
                  // Reschedules the existing dialog A job, which reuses model A, so the user can
                  // adjust the path or the revisions and try again.
                  jobShowRequestDialog_A.schedule(50);
              }

            });
          }
        } catch (final Exception e) {
          // Failures, including those from the check request, are reported, and the job still ends
          // with OK_STATUS.
          new MdMessage(g_sessionId, Integer.valueOf(30), "Problem collecting all objects in object request", e, true);
        }
        SVNObjectRequestControllerDRel2.this.g_monitor.done();
        jobCollectAllObjects.done(Status.OK_STATUS);
        MdLog.logInfo("jobCollectAllObjects done.");
        return Status.OK_STATUS;
      }
    };

    jobCollectAllObjects.addJobChangeListener(new JobChangeAdapter() {
      @Override
      public void done(final IJobChangeEvent event) {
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
   * Builds the collection job for model C. Unlike the B variant, model C starts empty except for
   * the REASON field copied from model A and the session id, and the revision bounds are read
   * directly from model A.
   */
  private void prepareJobCollectAllSourceObjects() {
    jobCollectAllObjects = new Job("Collect source objects") {
      @Override
      protected IStatus run(final IProgressMonitor monitor) {

        SVNObjectRequestControllerDRel2.this.g_monitor = monitor;
        SVNObjectRequestControllerDRel2.this.g_monitor.beginTask("Collecting source objects", IProgressMonitor.UNKNOWN);
        SVNObjectRequestControllerDRel2.this.g_hasMoreWorkToDo = true;
        
        try {

          g_fileInformation = new FileInformations();
          g_currentObject_C = new RequestObject_C();
          g_currentObject_C.putField(g_currentObject_A.getFieldsField("REASON"));
          g_currentObject_C.setSessionId(g_sessionId);
          g_currentObject_C.setAllFieldsEditable("false");
          g_currentObject_C.putField(new Field("CHKONLY", "true", false));
          g_currentObject_C.putField(new Field("REQRMT", "false", false));
          g_startRevision = g_currentObject_A.getLongFieldValue("MDREVF");
          g_endRevision = g_currentObject_A.getLongFieldValue("MDREVT");

          g_ignoreEntryController = new IgnoreEntryController();
          
          collectLogEntries();
          
          if (!g_hasMoreWorkToDo) {
            jobCollectAllObjects.done(Status.CANCEL_STATUS);
            MdLog.logInfo("jobCollectAllObjects canceled.");
            return Status.CANCEL_STATUS;
          }
          
          ITreeObject[] tos = g_currentObject_C.getChildren();
          if ((tos != null) && (tos.length > 0)) {
            // Same sequence as the B variant: a check request, a merge of the response, the SVNDIA
            // flag, then dialog C.
            requestObject_C("requestObject_C_initial_");
            updateCurrentModel_C();
            g_currentObject_C.putField(new Field("SVNDIA", "true", false));
            prepareJobRequestDialog_C();
            jobShowRequestDialog_C.schedule(100);
          } else {
            Display.getDefault().syncExec(new Runnable() {

              @Override
              public void run() {
                MessageDialog.openInformation(Display.getDefault().getActiveShell(), "No objects found",
                    "No objects were found to be requested!");

                  jobShowRequestDialog_A.schedule(50);
              }

            });
          }
        } catch (final Exception e) {
          new MdMessage(g_sessionId, Integer.valueOf(30), "Problem collecting all objects in object request", e, true);
        }
        SVNObjectRequestControllerDRel2.this.g_monitor.done();
        jobCollectAllObjects.done(Status.OK_STATUS);
        MdLog.logInfo("jobCollectAllObjects done.");
        return Status.OK_STATUS;
      }
    };

    jobCollectAllObjects.addJobChangeListener(new JobChangeAdapter() {
      @Override
      public void done(final IJobChangeEvent event) {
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
   * Fills model B (or model C when B is null) with one FileInformationSVN per relative path that
   * changed within the revision range. Each entry gets its revision, commit date, time and
   * timestamps, plus a byte size and a KB size for files, and entries sharing the same RELPTH
   * collapse to the one seen last. A cancel, or a failed directory lookup, returns before anything
   * is added, so the caller then finds no children.
   */
  @SuppressWarnings("null")
  private void collectLogEntries() throws InterruptedException {
		
		Collection<SVNLogEntry> svnLogEntries = null;
      g_monitor.subTask("Collect all history for path: " + g_requestedFinalFullPath);
      // Uses the repository-relative form of the requested path because the log query is made
      // against the repository root.
      svnLogEntries = getAllLogEntries(new String[] {g_requestedFinalRepoAccessPath});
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
        	// Only one of the two models is non-null at this point, because the dialog A loop
        	// nulls the other one before it schedules collection.
        	IModel workObject = g_currentObject_B;
        	if (workObject == null) {
        		workObject = g_currentObject_C;
        	}
        	FileInformation fi = new FileInformationSVN(svnLogEntryPath, null, g_repositoryUrl, g_requestedUrl, g_ignoreEntryController, workObject, null);
        	// A copied entry (one with CPYPTH) does not get the log entry's revision written here.
        	if (!fi.isFieldValue("CPYPTH")) {
        		fi.putField(new Field("MDREVN", String.valueOf(revision)));
        	}
        	fi.putField(new Field("MDCMTD", DateTimeUtil.getFormatedDate(date)));
        	fi.putField(new Field("MDCMTT", DateTimeUtil.getFormatedTime(date)));
        	// The timestamp fields are built from the formatted date and time just stored, so
        	// those two fields must be set first.
        	fi.putField(new Field("TIMSTP", DateTimeUtil.createTimestamp(fi.getFieldValue("MDCMTD"), fi.getFieldValue("MDCMTT"))));
        	fi.putField(new Field("SORT_TIMSTP", DateTimeUtil.createSortTimestamp(fi.getFieldValue("MDCMTD"), fi.getFieldValue("MDCMTT"))));
        	
        	if (!fi.isFolder()) {
        	
            try {
              // get the entry on the revision we are currently checking out - if not a folder
            	String logEntryPath = svnLogEntryPath.getPath();
            	// A deleted file has no content at this revision, so its size is recorded as 0 and
            	// no directory lookup is made; its FILSIZEKB field is not set.
            	if (fi.hasActionDelete()) {
            		MdLog.logInfo("is delete of: " + fi.getFieldValue("OBJPTH") + fi.getFieldValue("MDOBJN"));
            		fi.putField(new Field("FILSIZE", "0"));
            	} else {
            		// Looks up the file's entry at this log revision to get its size in bytes.
            		SVNDirEntry svnDirEntry = g_svnRepository.getDir(logEntryPath, revision, false, null);
            		MdPrintHelper.printSVNDirEntry(LOG, svnDirEntry);
            		long filesize = svnDirEntry.getSize();
            		fi.putField(new Field("FILSIZE", String.valueOf(filesize)));
            		// Rounds the size for display. Any size from 1 to 1023 bytes shows as 1 KB,
            		// larger sizes are integer-divided (5000 bytes gives 4 KB), and 0 stays 0 KB.
            		if (filesize > 0)  {
                	if (filesize < 1024) {
                		filesize = 1;
                	} else {
                		filesize = filesize / 1024;
                	}
                }
            		fi.putField(new Field("FILSIZEKB", String.valueOf(filesize) + " KB"));
            	}
            } catch (SVNException e) {
            	// A lookup failure is reported, and the method returns before any collected entry
            	// reaches the model.
            	new MdMessage(g_sessionId, Integer.valueOf(30), "not possible to get directoryEntries for: " + svnLogEntryPath.getPath(), e, true);
          		return;
            }
        	}
        	
        	// Looks up an earlier entry for the same relative path only to log the revision it
        	// will be replaced by.
        	FileInformation fi2 = providedEntries.get(fi.getFieldValue("RELPTH"));
        	if (fi2 != null) {
        		MdLog.logInfo("==>> compare fi2 to fi <<==");    
        		MdLog.logInfo("==>> path       : " + fi.getFieldValue("RELPTH"));
        		MdLog.logInfo("==>> Rev. stored: " + fi2.getFieldValue("MDREVN"));
        		MdLog.logInfo("==>> Rev. new   : " + fi.getFieldValue("MDREVN"));
        		MdLog.logInfo("==>> compare fi2 to fi <<==");
        	}
        	
        	// Accepts the entry only when its revision lies within the inclusive range and its
        	// OBJPTH lies under the requested URL, or when it is a file whose OBJPTH is a leading
        	// part of the requested URL. For example, OBJPTH "A/b" qualifies for a requested URL
        	// "A/b/c.txt". Paths outside the range or elsewhere in the repository are dropped.
        	if (    (g_startRevision <= fi.getLongFieldValue("MDREVN"))
        			 && (g_endRevision >= fi.getLongFieldValue("MDREVN")) 	&& (    (fi.getFieldValue("OBJPTH").startsWith(g_requestedUrl))
                 																										|| (   (! fi.isFolder())
                 																												 && (g_requestedUrl.startsWith(fi.getFieldValue("OBJPTH"))))
                 																									)
             ) {
	        	g_monitor.subTask(svnLogEntryPath.getType() + "\t" + svnLogEntryPath.getPath() +
	        			(svnLogEntryPath.getCopyPath() != null ? " (from " + svnLogEntryPath.getCopyPath() + " revision " + svnLogEntryPath.getCopyRevision() + ")" : ""));
	            Thread.sleep(1);
	            // Keyed by RELPTH, so a later log entry for the same path replaces the earlier
	            // one. Because the log is walked in the order it is returned, the entry that
	            // survives is the last one reached within the range.
	            providedEntries.put(fi.getFieldValue("RELPTH"), fi);
        	}
        }
      }
        
      g_monitor.setTaskName("Objects collected - sort");
      Thread.sleep(10);
    	Collection<FileInformation> finalEntries = providedEntries.values();
    	List<FileInformation> finalEntriesList = new ArrayList<FileInformation>(finalEntries);
    	// Sorted by the natural ordering of FileInformation before being added, so the order the
    	// dialogs show does not depend on the log order.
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
   * Builds the system job that shows dialog B. It marks itself done first and then blocks in
   * syncExec while the dialog is open. OK schedules the request only, NEXT also sets the commit
   * flag and the COMMIT field, BACK reopens dialog A, and any other return code ends the flow.
   */
  private void prepareJobRequestDialog_B() {
    jobShowRequestDialog_B = new Job("Request Dialog") {
      @Override
      protected IStatus run(final IProgressMonitor monitor) {

        SVNObjectRequestControllerDRel2.this.g_monitor = monitor;
        SVNObjectRequestControllerDRel2.this.g_hasMoreWorkToDo = true;

        jobShowRequestDialog_B.done(Status.OK_STATUS);
        MdLog.logInfo("jobShowRequestDialog_B done.");
        
        try {
          Display.getDefault().syncExec(new Runnable() {
            @Override
            public void run() {

              try {
                // Dialog B's position is stored in g_point_dialog_B and restored the next time the
                // dialog opens.
                g_currentObject_B.setObjectStore(g_point_dialog_B);
                RequestDialog_B dialog = new RequestDialog_B(Display.getDefault().getActiveShell(), g_currentObject_B);
                dialog.open();

                g_point_dialog_B = dialog.getDialogPoint();
                int dialogReturnCode = dialog.getDialogReturnCode();

                if (dialogReturnCode == IDialogConstants.OK_ID) {
                  prepareRequestJob3B();
                  requestJob3.schedule(10);
                } else if (dialogReturnCode == IDialogConstants.NEXT_ID) {
                  g_doCommit = true;
                  g_currentObject_B.setFieldValue("COMMIT", "true");
                  prepareRequestJob3B();
                  requestJob3.schedule(10);
                } else if (dialogReturnCode == IDialogConstants.BACK_ID) {
                  jobShowRequestDialog_A.schedule(50);
                }

              } catch (Exception e) {
                new MdMessage(g_sessionId, Integer.valueOf(30), "problems collection files", e, true);
              }
            }

          });

        } catch (final Exception e) {
          new MdMessage(g_sessionId, Integer.valueOf(30), "Problem showing the request dialog", e, true);
        }
        monitor.done();
        return Status.OK_STATUS;
      }
    };

    jobShowRequestDialog_B.addJobChangeListener(new JobChangeAdapter() {
      @Override
      public void done(final IJobChangeEvent event) {
        if (event.getResult().isOK()) {
        } else {
          Display.getDefault().asyncExec(new Runnable() {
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
   * Same flow as dialog B, but for model C. It shares the g_point_dialog_B position slot, so
   * dialogs B and C reopen at the same place; its OK branch also clears the commit flag
   * explicitly.
   */
  private void prepareJobRequestDialog_C() {
    jobShowRequestDialog_C = new Job("Request Source Dialog") {
      @Override
      protected IStatus run(final IProgressMonitor monitor) {

        SVNObjectRequestControllerDRel2.this.g_monitor = monitor;
        SVNObjectRequestControllerDRel2.this.g_hasMoreWorkToDo = true;

        jobShowRequestDialog_C.done(Status.OK_STATUS);
        MdLog.logInfo("jobShowRequestDialog_C done.");
        
        try {
          Display.getDefault().syncExec(new Runnable() {
            @Override
            public void run() {

              try {
                g_currentObject_C.setObjectStore(g_point_dialog_B);
                RequestDialog_C dialog = new RequestDialog_C(Display.getDefault().getActiveShell(), g_currentObject_C);
                dialog.open();

                g_point_dialog_B = dialog.getDialogPoint();
                int dialogReturnCode = dialog.getDialogReturnCode();

                if (dialogReturnCode == IDialogConstants.OK_ID) {
                  g_doCommit = false;
                  prepareRequestJob3C();
                  requestJob3.schedule(10);
                } else if (dialogReturnCode == IDialogConstants.NEXT_ID) {
                  g_doCommit = true;
                  // The COMMIT field is put into model C here, while the B path sets it with
                  // setFieldValue; the commit job sets COMMIT to "true" again before it commits.
                  Field commitField = new Field("COMMIT", "true", "false");
                  g_currentObject_C.putField(commitField);
                  prepareRequestJob3C();
                  requestJob3.schedule(10);
                } else if (dialogReturnCode == IDialogConstants.BACK_ID) {
                  jobShowRequestDialog_A.schedule(50);
                }

              } catch (Exception e) {
                new MdMessage(g_sessionId, Integer.valueOf(30), "problems collection files", e, true);
              }
            }

          });

        } catch (final Exception e) {
          new MdMessage(g_sessionId, Integer.valueOf(30), "Problem showing the request dialog", e, true);
        }
        monitor.done();
        return Status.OK_STATUS;
      }
    };

    jobShowRequestDialog_C.addJobChangeListener(new JobChangeAdapter() {
      @Override
      public void done(final IJobChangeEvent event) {
        if (event.getResult().isOK()) {
        } else {
          Display.getDefault().asyncExec(new Runnable() {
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
   * Builds the job that sends the real request for model B. Switching CHKONLY to false turns the
   * packaged call from a check into a request. On success it either schedules the commit job or
   * refreshes the object view and reports completion; a UserException is reported and ends the
   * flow.
   */
  private void prepareRequestJob3B() {
    requestJob3 = new Job("Request objects") {
      @Override
      protected IStatus run(final IProgressMonitor monitor) {

        // The child count is only the total passed to the monitor.
        int objectCount = g_currentObject_B.getChildren().length;
        SVNObjectRequestControllerDRel2.this.g_monitor = monitor;
        SVNObjectRequestControllerDRel2.this.g_monitor.beginTask("Request objects", objectCount);
        SVNObjectRequestControllerDRel2.this.g_hasMoreWorkToDo = true;

        g_currentObject_B.putField(new Field("CHKONLY", "false", false));
        g_currentObject_B.putField(new Field("REQRMT", "false", false));

        try {
          requestObject_B("requestObject_B_Request_");
        } catch (UserException e) {
          new MdMessage(g_sessionId, Integer.valueOf(30), "Problem requesting objects", e, true);
          g_monitor.done();
          return Status.OK_STATUS;
        }
        g_monitor.done();
        if (g_doCommit) {
          prepareCommitJobB();
          commitJob.schedule();
        } else {
          
          Display.getDefault().syncExec(new Runnable() {
            @Override
            public void run() {
              ViewController.refreshView("com.md.mdcms.views.MdObjectView", g_sessionId, null);
              MessageDialog.openInformation(Display.getDefault().getActiveShell(), "Object request finished",
                  "The object request finished.");
            }
          });
        }

        return Status.OK_STATUS;
      }
    };

    requestJob3.addJobChangeListener(new JobChangeAdapter() {
      @Override
      public void done(final IJobChangeEvent event) {
        if (event.getResult().isOK()) {
        } else {
          Display.getDefault().asyncExec(new Runnable() {
            @Override
            public void run() {
              MessageDialog.openInformation(Display.getDefault().getActiveShell(), "Commit job canceled",
                  "The prepare commit job has been canceled");
            }
          });
        }
      }
    });
    requestJob3.setUser(true);
  }

  /**
   * Builds the request job for model C. After the request, the response is merged into the model.
   * If ERRFND is set, dialog C opens again instead of finishing, so the user can deselect or
   * ignore the failing rows and resend. A UserException is only logged.
   */
  private void prepareRequestJob3C() {
    requestJob3 = new Job("Request source objects") {
      @Override
      protected IStatus run(final IProgressMonitor monitor) {

        int objectCount = g_currentObject_C.getChildren().length;
        SVNObjectRequestControllerDRel2.this.g_monitor = monitor;
        SVNObjectRequestControllerDRel2.this.g_monitor.beginTask("Request source objects", objectCount);
        SVNObjectRequestControllerDRel2.this.g_hasMoreWorkToDo = true;

        g_currentObject_C.putField(new Field("CHKONLY", "false", false));
        g_currentObject_C.putField(new Field("REQRMT", "false", false));

        try {
          requestObject_C("requestObject_C_Request_");
          updateCurrentModel_C();
          if (g_currentObject_C.isFieldValue("ERRFND")) {
            g_currentObject_C.putField(new Field("SVNDIA", "true", false));
            prepareJobRequestDialog_C();
            jobShowRequestDialog_C.schedule(100);
            // Ends this job before returning, because the flow continues in the rescheduled dialog
            // C.
            requestJob3.done(Status.OK_STATUS);
            MdLog.logInfo("requestJob done");
            return Status.OK_STATUS;
          }
          if (g_doCommit) {
            prepareCommitJobC();
            commitJob.schedule();
          } else {
            
            Display.getDefault().syncExec(new Runnable() {
              @Override
              public void run() {
                ViewController.refreshView("com.md.mdcms.views.MdObjectView", g_sessionId, null);
                MessageDialog.openInformation(Display.getDefault().getActiveShell(), "Object request finished",
                    "The object request finished.");
              }
            });
          }
        } catch (UserException e) {
          MdLog.logError(LOG, e);
        }
        SVNObjectRequestControllerDRel2.this.g_monitor.done();
        return Status.OK_STATUS;
      }
    };

    requestJob3.addJobChangeListener(new JobChangeAdapter() {
      @Override
      public void done(final IJobChangeEvent event) {
        if (event.getResult().isOK()) {
        } else {
          Display.getDefault().asyncExec(new Runnable() {
            @Override
            public void run() {
              MessageDialog.openInformation(Display.getDefault().getActiveShell(), "Commit job canceled",
                  "The prepare commit job has been canceled");
            }
          });
        }
      }
    });
    requestJob3.setUser(true);
  }

  /**
   * Builds the commit job for model B. It merges the latest request response into the model so
   * that the selections and key fields are current, sets COMMIT, and runs commitObject_B. A
   * UserException is reported and skips the refresh; success refreshes the object view and shows
   * the finished message.
   */
  private void prepareCommitJobB() {
    commitJob = new Job("Commit objects") {
      @Override
      protected IStatus run(final IProgressMonitor monitor) {

        SVNObjectRequestControllerDRel2.this.g_monitor = monitor;
        SVNObjectRequestControllerDRel2.this.g_monitor.beginTask("Commit objects", IProgressMonitor.UNKNOWN);
        SVNObjectRequestControllerDRel2.this.g_monitor.subTask("Prepare objects");

        updateCurrentModel_B();
        g_currentObject_B.putField(new Field("COMMIT", "true"));
        try {
          commitObject_B();
        } catch (UserException e) {
          new MdMessage(g_sessionId, Integer.valueOf(30), "Problem committing objects", e, true);
          SVNObjectRequestControllerDRel2.this.g_monitor.done();
          return Status.OK_STATUS;
        }
        SVNObjectRequestControllerDRel2.this.g_monitor.done();
        Display.getDefault().syncExec(new Runnable() {
          @Override
          public void run() {
            ViewController.refreshView("com.md.mdcms.views.MdObjectView", g_sessionId, null);
            MessageDialog.openInformation(Display.getDefault().getActiveShell(), "Object request and commit finished",
                "The object request and commit finished.");
          }
        });
        return Status.OK_STATUS;
      }
    };

    commitJob.addJobChangeListener(new JobChangeAdapter() {
      @Override
      public void done(final IJobChangeEvent event) {
        if (event.getResult().isOK()) {
        } else {
          Display.getDefault().asyncExec(new Runnable() {
            @Override
            public void run() {
              MessageDialog.openInformation(Display.getDefault().getActiveShell(), "Commit job canceled",
                  "The prepare commit job has been cancelled");
            }
          });
        }
      }
    });
    commitJob.setUser(true);
  }

  /**
   * Commit job for model C, with the same steps as the B variant. Here a UserException is only
   * printed, and the view refresh and finished message follow anyway.
   */
  private void prepareCommitJobC() {
    commitJob = new Job("Commit source objects") {
      @Override
      protected IStatus run(final IProgressMonitor monitor) {

        SVNObjectRequestControllerDRel2.this.g_monitor = monitor;
        SVNObjectRequestControllerDRel2.this.g_monitor.beginTask("Commit source objects", IProgressMonitor.UNKNOWN);
        SVNObjectRequestControllerDRel2.this.g_monitor.subTask("Prepare objects");

        updateCurrentModel_C();
        g_currentObject_C.putField(new Field("COMMIT", "true"));
        try {
          commitObject_C();
        } catch (UserException e) {
          e.printStackTrace();
        }
        SVNObjectRequestControllerDRel2.this.g_monitor.done();
        Display.getDefault().syncExec(new Runnable() {
          @Override
          public void run() {
            ViewController.refreshView("com.md.mdcms.views.MdObjectView", g_sessionId, null);
            MessageDialog.openInformation(Display.getDefault().getActiveShell(), "Object request and commit finished",
                "The object request and commit finished.");
          }
        });
        return Status.OK_STATUS;
      }
    };

    commitJob.addJobChangeListener(new JobChangeAdapter() {
      @Override
      public void done(final IJobChangeEvent event) {
        if (event.getResult().isOK()) {
        } else {
          Display.getDefault().asyncExec(new Runnable() {
            @Override
            public void run() {
              MessageDialog.openInformation(Display.getDefault().getActiveShell(), "Commit job canceled",
                  "The prepare commit job has been cancelled");
            }
          });
        }
      }
    });
    commitJob.setUser(true);
  }

  /**
   * Merges the middleware's SCREEN response into model B: request codes, the function's update
   * fields, the rebuilt headers, and each selected child's row. Rows are matched by position
   * against selected children only. With children [selected, unselected, selected], rows 0 and 1
   * go to children 0 and 2. This works because requestObject_B sends only selected children, in
   * child order.
   */
  private void updateCurrentModel_B() {

    Operation operation = g_currentObject_B.getResponseOperation();
    // Without a SCREEN container the model is left as it was.
    if (operation.getContainer("SCREEN") != null) {
      Container screenContainer = operation.getContainer("SCREEN");
      g_currentObject_B.setRequestCodes(operation.getRequestCodes());
      String function = g_currentObject_B.getDETAIL_FUNCTION();
      g_currentObject_B.addUpdateFields(screenContainer.getFieldMap(function));

      Map<String, Item> headerItemsNew = new LinkedHashMap<String, Item>();
      Map<String, Item> headerItems = screenContainer.getHeaders(function);
      int headerCounter = 0;
      String headerTitle = null;
      // headerCounter keeps each title aligned with its field name. A header missing from the
      // response is created with the field name as its value.
      for (String headerFieldName : HEADER_FIELDS_B) {
        headerTitle = HEADER_FIELDS_TITLE_B.get(headerCounter);
        Item item = headerItems.get(headerFieldName);
        if (item == null) {
          item = new Item(headerFieldName, headerFieldName);
        }
        if (!headerTitle.equals("DEFINED")) {
          item.setValue(headerTitle);
        }
        headerItemsNew.put(headerFieldName, item);
        headerCounter++;
      }
      g_currentObject_B.setHeaders(headerItemsNew);

      List<Row> rows = screenContainer.getRows();
      ITreeObject[] fis = g_currentObject_B.getChildren();

      int counter = 0;
      for (ITreeObject fi : fis) {
        if (fi.isFieldValue("Selection")) {
          if (rows.size() > counter) {
            Row row = rows.get(counter);
            if (row != null) {
              fi.addUpdateFields(row.getSortedItemsMapAsFieldsOld(function));
            }
          }
          // Rewrites each selected child's Selection field from the ERRROW and IGNROW flags.
          // Ignored rows get false values throughout, error rows that are not ignored get
          // ("false","false","true"), and clean rows get all "true". A child whose Selection
          // becomes false is skipped by the next merge and by the next request.
          if (fi.isFieldValue("ERRROW")) {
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
   * Same merge as updateCurrentModel_B for model C, with three differences: headers come from
   * HEADER_FIELDS_C with no title overrides, each matched child also copies model C's fields and
   * the session id, and error rows that are not ignored get all-"true" Selection values rather
   * than the B pattern.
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
   * Sends model B's children to the middleware in packages of at most keymax, each package a grid
   * holding one row per selected child with whichever key fields that child has. The first
   * response becomes the total, later responses append their grid rows to it, and ERRFND is
   * carried over. Example: 250 children with keymax 100 gives packages 0-99, 100-199 and 200-249,
   * with the descriptions "X1_", "X1_2_" and "X1_2_3_" because the suffix accumulates.
   */
  private void requestObject_B(String description) throws UserException {

    Operation outOperation;
    Operation totalOutOperation = null;
    Operation operation = new Operation();
    Container container = new Container("GLOBAL");
    container.add(FIELD_LANGID);
    container.addField("FUNCTION", g_currentObject_B.getDETAIL_FUNCTION());
    operation.add(container);

    // The KEYLIST container stays referenced from the operation, so changing its grid below
    // changes what each package sends.
    container = new Container("KEYLIST");
    container.add(g_currentObject_B.getKeys());
    operation.add(container);

    java.util.List<String> keynams = MdStore.getKEYNAMSFor(g_currentObject_B.getDETAIL_FUNCTION());
    String keygrd = MdStore.getKEYGRDFor(g_currentObject_B.getDETAIL_FUNCTION());
    int keymax = MdStore.getKEYMAXFor(g_currentObject_B.getDETAIL_FUNCTION());
    int startIndex = 0;
    int endIndex = keymax;
    int totalFis = 0;
    int packageCounter = 1;
    int fisCounter = 0;
    int rowNrCounter = 1;
    int totalFilesRequestedCounter = 0;
    long totalFileSizeRequested = 0;

    ITreeObject[] fis = g_currentObject_B.getChildren();
    totalFis = fis.length;
    // Caps the first package at the child count; with no children the loop never runs, no call is
    // made, and a null response is stored.
    if (totalFis < endIndex) {
      endIndex = totalFis;
    }
    boolean errfndValue = false;
    // send the objects in packages of at most keymax rows
    while (totalFis > fisCounter) {

      Rows rows = new Rows();
      // Clears the previous package's grid so that each call carries only its own rows.
      container.setGrids(null);

      ITreeObject fi = null;
      for (int i = startIndex; i < endIndex; i++) {
        fi = fis[i];
        if (fi.isFieldValue("Selection")) {
          // Row numbers restart at 1 in every package.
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
        // Counts every child, selected or not, so the next package starts right after the last
        // child examined.
        fisCounter++;
      }
      Grid grid = new Grid(keygrd);
      grid.setRows(rows);
      container.add(grid);
      description += packageCounter + "_";
      outOperation = ConnectionController.runMiddleware(g_currentObject_B, Operation.class, operation, description);

      if (packageCounter > 1) {
        if (!errfndValue) {
          // ERRFND from a later package is copied onto the first response once, so the merged
          // result reports an error if any package had one.
          if (outOperation.getContainer("SCREEN").isFieldValue("ERRFND")) {
            totalOutOperation.getContainer("SCREEN").setFieldValue("ERRFND", "true");
            errfndValue = true;
          }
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
    // File count and byte total cover only selected children; the commit step later uses them for
    // the progress total and label.
    g_fileInformation.setTotalFiles(totalFilesRequestedCounter);
    g_fileInformation.setTotalFileSize(totalFileSizeRequested);
    g_currentObject_B.setOnlyResponseOperation(totalOutOperation);
  }

  /**
   * Same packaged request as requestObject_B, applied to model C's children with model C's detail
   * function.
   */
  private void requestObject_C(String description) throws UserException {

    Operation outOperation;
    Operation totalOutOperation = null;
    Operation operation = new Operation();
    Container container = new Container("GLOBAL");
    container.add(FIELD_LANGID);
    container.addField("FUNCTION", g_currentObject_C.getDETAIL_FUNCTION());
    operation.add(container);
    
    container = new Container("KEYLIST");
    container.add(g_currentObject_C.getKeys());
    operation.add(container);

    java.util.List<String> keynams = MdStore.getKEYNAMSFor(g_currentObject_C.getDETAIL_FUNCTION());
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
    // send the objects in packages of at most keymax rows
    while (totalFis > fisCounter) {

      Rows rows = new Rows();
      container.setGrids(null);

      ITreeObject fi = null;
      for (int i = startIndex; i < endIndex; i++) {
        fi = fis[i];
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
      description += packageCounter + "_";
      outOperation = ConnectionController.runMiddleware(g_currentObject_C, Operation.class, operation, description);

      if (packageCounter > 1) {
        if (!errfndValue) {
          if (outOperation.getContainer("SCREEN").isFieldValue("ERRFND")) {
            totalOutOperation.getContainer("SCREEN").setFieldValue("ERRFND", "true");
            errfndValue = true;
          }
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
   * Commits model B using the second detail function. Each selected non-folder child that is not a
   * delete is first copied from the repository into an IFS file under CMTPTH, and then its key
   * fields are added to the package. A file whose copy fails is left out of its package. Responses
   * are merged as in the request step, and the monitor total comes from the sizes that step
   * recorded.
   */
  private void commitObject_B() throws UserException {

    Operation outputOperation;
    Operation totalOutOperation = null;
    String detailFunction = g_currentObject_B.getDETAIL_FUNCTION_2();
    outputOperation = new Operation();
    Container outputContainer = new Container("GLOBAL");
    outputContainer.add(FIELD_LANGID);
    outputContainer.addField("FUNCTION", detailFunction);
    outputOperation.add(outputContainer);

    outputContainer = new Container("KEYLIST");
    outputContainer.add(g_currentObject_B.getKeys(detailFunction));
    outputOperation.add(outputContainer);
    
    java.util.List<String> keynams = MdStore.getKEYNAMSFor(detailFunction);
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
    
    // Every copied file goes under this one commit path, and the child's CMTOBJ supplies the file
    // name.
    String cmtpthValue = g_currentObject_B.getFieldValue("CMTPTH");
    
    g_monitor.beginTask("Committing total " + g_fileInformation.getTotalFiles() + " / total filesize: " + g_fileInformation.getTotalFileSize(),
        g_fileInformation.getTotalFileSizeForMonitor());
    while (totalFis > fisCounter) {

      Rows rows = new Rows();
      outputContainer.setGrids(null);

      ITreeObject fi = null;
      Row outputRow = null;
      for (int i = startIndex; i < endIndex; i++) {
        fi = fis[i];
        // Folders never produce a commit row; only selected files are copied and sent.
        if (fi.isFieldValue("Selection") && (! fi.isFolder())) {
          outputRow = new Row(rowNrCounter);
          if (! fi.isFolder()) {
            g_monitor.subTask("Committing file: " + FilenameUtils.concat(fi.getFieldValue("OBJPTH"), fi.getFieldValue("MDOBJN")));
          	
            // Delete actions skip the copy but still send a row, so the middleware receives the
            // deletion.
            if (! ((FileInformation) fi).hasActionDelete()) {
            	// do not copy the file if it should be deleted
	          	copySVNFileToIfsFile(cmtpthValue, fi);
	          	if (g_copyFailed) {
	          	  // continue skips the increment at the end of the loop body, so the counter is
	          	  // advanced here; otherwise the next package would start one child too early and
	          	  // resend it.
	          	  fisCounter++;
	          	  continue;
	          	}
	          }

            // Progress advances by FILSIZE scaled down by the factor, matching the monitor total
            // set above. FILSIZE is parsed as a long.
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
      // Unlike the request step, the description here does not accumulate: package 2 is labelled
      // "commitObject_B_commit_2_".
      Operation outOperation = ConnectionController.runMiddleware(g_currentObject_B, Operation.class, outputOperation, "commitObject_B_commit_" + packageCounter + "_");

      if (packageCounter > 1) {
        if (!errfndValue) {
          if (outOperation.getContainer("SCREEN").isFieldValue("ERRFND")) {
            totalOutOperation.getContainer("SCREEN").setFieldValue("ERRFND", "true");
            errfndValue = true;
          }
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
    g_currentObject_B.setOnlyResponseOperation(totalOutOperation);
  }

  /**
   * Commit for model C, with the same copy, skip and package rules as commitObject_B.
   */
  private void commitObject_C() throws UserException {
    
    Operation outputOperation;
    Operation totalOutOperation = null;
    String detailFunction = g_currentObject_C.getDETAIL_FUNCTION_2();
    outputOperation = new Operation();
    Container outputContainer = new Container("GLOBAL");
    outputContainer.add(FIELD_LANGID);
    outputContainer.addField("FUNCTION", detailFunction);
    outputOperation.add(outputContainer);

    outputContainer = new Container("KEYLIST");
    outputContainer.add(g_currentObject_C.getKeys(detailFunction));
    outputOperation.add(outputContainer);
    
    java.util.List<String> keynams = MdStore.getKEYNAMSFor(detailFunction);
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
    
    g_monitor.beginTask("Committing total " + g_fileInformation.getTotalFiles() + " / total filesize: " + g_fileInformation.getTotalFileSize(),
        g_fileInformation.getTotalFileSizeForMonitor());
    while (totalFis > fisCounter) {

      Rows rows = new Rows();
      outputContainer.setGrids(null);

      ITreeObject fi = null;
      Row outputRow = null;
      for (int i = startIndex; i < endIndex; i++) {
        fi = fis[i];
        if (fi.isFieldValue("Selection") && (! fi.isFolder())) {
          outputRow = new Row(rowNrCounter);
          if (! fi.isFolder()) {
            g_monitor.subTask("Committing file: " + FilenameUtils.concat(fi.getFieldValue("OBJPTH"), fi.getFieldValue("MDOBJN")));
          	
            if (! ((FileInformation) fi).hasActionDelete()) {
	            // do not copy the file if it should be deleted
	          	copySVNFileToIfsFile(cmtpthValue, fi);
	          	// Advances the counter before continue for the same reason as in the B commit, so
	          	// that package boundaries stay aligned.
	          	if (g_copyFailed) {
	          	  fisCounter++;
	          	  continue;
	          	}
	          }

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
      Operation outOperation = ConnectionController.runMiddleware(g_currentObject_C, Operation.class, outputOperation, "commitObject_C_commit_" + packageCounter + "_");

      if (packageCounter > 1) {
        if (!errfndValue) {
          if (outOperation.getContainer("SCREEN").isFieldValue("ERRFND")) {
            totalOutOperation.getContainer("SCREEN").setFieldValue("ERRFND", "true");
            errfndValue = true;
          }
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
  
  // copies the file content of the given revision from the SVN repository into the IFS commit path
  private void copySVNFileToIfsFile(String cmtpthValue, ITreeObject fileInformation) {

		// The measured time also includes the debug read-back below, when it is enabled.
		long starttime = System.currentTimeMillis();
		g_copyFailed = false;
		SVNProperties fileProperties = new SVNProperties();
		try {
			// Folders copy nothing, and g_copyFailed stays false for them.
			if (! fileInformation.isFolder()) {
        // The AS400 connection is taken from the repository entry registered for this session.
        AS400 as400 = ConnectionController.getRepositoriesWithSession().get(g_sessionId).getiSeriesSession().getAs400();
				IFSFile ifsFile = MdFileUtil.createIFSFile(as400, g_sessionId, cmtpthValue, fileInformation.getFieldValue("CMTOBJ"));
				// The result is only logged; when the file already exists, the stream below still
				// opens it and writes the revision content.
				boolean ifsFileCreate = ifsFile.createNewFile();
				MdLog.logInfo(">>>>>>>>>>>>>>>>>>>>>> IFSFile: " + cmtpthValue + " / " + fileInformation.getFieldValue("CMTOBJ") + " / create: " + ifsFileCreate + "<<<<<<<<<<<<<<<<<<<<<<");
				IFSFileOutputStream ifsfos = new IFSFileOutputStream(ifsFile);
				String entryPath = fileInformation.getFieldValue("ENTPTH");
				// Streams the content of ENTPTH at revision MDREVN straight into the IFS output
				// stream; the file properties are fetched into a local object that is never read.
				g_svnRepository.getFile(entryPath, fileInformation.getLongFieldValue("MDREVN"), fileProperties, ifsfos);
		    MdLog.logInfo(">>>>>>>>>>>>>>>>>>>>>>>> written for commit! <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
        ifsfos.flush();
        ifsfos.close();
        // In debug mode the written file is read back line by line and logged, which confirms what
        // actually reached IFS.
        if (MdPlugin.LOG_DEBUG) {
          if (ifsFile.exists()) {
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
	        
			}
		} catch (SVNException e) {
			// Any repository, security or I/O failure sets g_copyFailed, and the caller leaves
			// this file's row out of the commit package.
			g_copyFailed = true;
			MdLog.logError(e);
		} catch (AS400SecurityException e) {
			g_copyFailed = true;
			MdLog.logError(e);
		} catch (IOException e) {
			g_copyFailed = true;
			MdLog.logError(e);
		}
		long endtime = System.currentTimeMillis();
		MdLog.logInfo("JT400 upload time = " + (endtime - starttime) + " milliseconds!");
	}
}
