/*
 * Runs an SVN object request over a revision range as a chain of Eclipse jobs, each of which
 * prepares and schedules the next. It reads the first and last selected repository resources and
 * works out the requested path and range. It collects the changed files from the repository log
 * or, for tags, from a comparison of the two tags, and walks the user through request dialog A and
 * then dialog B or C. State passes between the jobs through the g_ fields, above all the request
 * objects g_currentObject_A, _B and _C, the revision range and the shared monitor. The chosen
 * object is sent to the middleware in packages, first as a check and then as the real request.
 * When a commit is asked for, the selected files are first written from the repository to the IFS
 * and their rows are sent again with the second detail function.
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
import com.md.mdcms.svn.SVNTagDifferenceCollector;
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
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.team.svn.core.resource.IRepositoryLocation;
import org.eclipse.team.svn.core.svnstorage.SVNRepositoryLocation;
import org.eclipse.team.svn.ui.repository.model.RepositoryResource;
import org.tigris.subversion.subclipse.core.resources.RemoteResource;
import org.tmatesoft.svn.core.SVNDepth;
import org.tmatesoft.svn.core.SVNDirEntry;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNLogEntry;
import org.tmatesoft.svn.core.SVNLogEntryPath;
import org.tmatesoft.svn.core.SVNProperties;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.wc.ISVNDiffStatusHandler;
import org.tmatesoft.svn.core.wc.SVNDiffStatus;
import org.tmatesoft.svn.core.wc.SVNRevision;
import org.tmatesoft.svn.core.wc.SVNStatusType;

/**
 * Keeps only its job handles and a few flags itself; the repository, monitor, URLs and request
 * objects live in fields it does not declare, and each job of a flow overwrites g_monitor when it
 * starts, so the jobs of one flow are meant to run one after another.
 */
public class SVNTObjectRequestControllerDiff extends SVNTBaseObjectRequestController {

    /* Log4j */
    private static Logger LOG = LogManager.getLogger(SVNTObjectRequestControllerDiff.class);

    /**
     * Column order for the header of dialog B; updateCurrentModel_B pairs each name with the title
     * at the same index in HEADER_FIELDS_TITLE_B, so both lists must keep the same length and
     * order.
     */
    private static final List<String> HEADER_FIELDS_B = Arrays.asList("Selection", "MDOBJN", "OBJPTH", "Timestamp",
	    "Size", "Extension", "RMTACT", "MDREVN", "ERRMSG");
    /**
     * A title of DEFINED keeps the header text sent by the server; any other value replaces it,
     * e.g. MDREVN is shown as Revision and Selection as Sel.
     */
    private static final List<String> HEADER_FIELDS_TITLE_B = Arrays.asList("Sel", "DEFINED", "DEFINED", "Timestamp",
	    "Size", "Extension", "DEFINED", "Revision", "DEFINED");

    /**
     * Each job handle is rebuilt by its prepare method before it is scheduled;
     * jobShowRequestDialog_A alone is rescheduled as it is whenever a later step goes back to the
     * first dialog.
     */
    private Job jobCollectSelectedObjects = null;
    private Job jobShowRequestDialog_A = null;
    /**
     * Shared by both collectors: prepareJobCollectAllObjects and prepareJobCollectAllSourceObjects
     * each assign it, and the run method of the job refers to this field, so the last one prepared
     * is the one scheduled.
     */
    private Job jobCollectAllObjects = null;
    private Job jobShowRequestDialog_B = null;
    private Job jobShowRequestDialog_C = null;
    /**
     * Holds the request job of either the B or the C path; prepareRequestJob3C rebuilds dialog C's
     * job from inside it when the response reports errors.
     */
    private Job requestJob3 = null;
    private Job commitJob = null;

    /**
     * Read by the third-phase jobs after the request to decide between a commit job and the final
     * refresh of the object view.
     */
    private boolean g_doCommit = false;

    /**
     * Set by copySVNFileToIfsFile when the file could not be written to the IFS.
     */
    private boolean g_copyFailed = false;

    /**
     * Stays true unless controlObjectRequests sees more than one selected object; it decides
     * whether the requested path is the selected folder itself or the parent folder of the first
     * selected file.
     */
    private boolean oneSelection = true;

    /**
     * Constructor
     */
    public SVNTObjectRequestControllerDiff() {
	init();
    }

    private void init() {
	Controller.loadFunctionsAndDdls();
    }

    /**
     * Starts the object request for the selected repository resources.
     * 
     * @param selectedObjects
     * @param sessionId
     * @param defaultRepository
     */
    public void controlObjectRequests(List<Object> selectedObjects, Integer sessionId, boolean defaultRepository) {
	// g_reason later goes into the REASON field of request object A.
	this.g_reason = "SVN";
	this.g_sessionId = sessionId;

	// Only the first and last entries of the selection are used; with a single selection both
	// refer to the same resource, which makes determineRevisions see equal revisions.
	Object selectedObject0 = selectedObjects.get(0);
	Object selectedObject1 = selectedObjects.get(selectedObjects.size() - 1);
	if (selectedObjects.size() > 1) {
	    oneSelection = false;
	}

	MdLog.logDebug(LOG, "selectedObjects count: " + selectedObjects.size());

	/*
	 * Determine session id
	 */
	LocationObject locationObject = new LocationObject("SVN Object Request Diffs", selectedObjects);
	// determineSessionId may change g_sessionId, and the branches below read the value it leaves:
	// null ends the call without a message, zero or less shows the connection error, and a
	// positive id continues.
	determineSessionId(defaultRepository, locationObject);

	// An entry that is not a Subclipse RemoteResource leaves the matching
	// g_requestedRepositoryResource field as it was.
	if (selectedObject0 instanceof RemoteResource) {
	    g_requestedRepositoryResource0 = (RemoteResource) selectedObject0;
	    g_requestedRepositoryResource = g_requestedRepositoryResource0;
	}
	if (selectedObject1 instanceof RemoteResource) {
	    g_requestedRepositoryResource1 = (RemoteResource) selectedObject1;
	}

	if (g_sessionId != null) {

	    if (g_sessionId > 0) {

		// Only when determineMdSVNRepository returns true are the revisions read and the first job
		// scheduled; otherwise this method ends without a message of its own.
		if (determineMdSVNRepository()) {

		    this.determineRevisions();

		    /*
		     * schedule 1. Job -> collect selected objects
		     */
		    prepareJobCollectSelectedObjects();
		    // The job starts after 20 milliseconds and runs off the UI thread, so this method
		    // returns right away.
		    jobCollectSelectedObjects.schedule(20);

		}
	    } else {
		MessageDialog.openError(Display.getDefault().getActiveShell(), "Error establishing connection",
			"The connection to the repository could not be opened, please contact your administrator");
	    }
	}
    }

    /**
     * Determines the start and end revision from the selected resources.
     */
    private void determineRevisions() {

	// The revision is read through its string form; if parsing fails, the error is logged and
	// g_startRevision keeps its previous value.
	try {
	    String revision0 = g_requestedRepositoryResource0.getRevision().toString();
	    long rev0 = Long.valueOf(revision0);
	    g_startRevision = rev0;
	} catch (Exception e) {
	    MdLog.logError(e);
	}

	// The same is done for the last selection and g_endRevision.
	try {
	    String revision1 = g_requestedRepositoryResource1.getRevision().toString();
	    long rev1 = Long.valueOf(revision1);
	    g_endRevision = rev1;
	} catch (Exception e) {
	    MdLog.logError(e);
	}

	// Equal revisions, as for a single resource selected at revision 57, become the range 0 to 57,
	// so the log is read from the start of the history.
	if (g_endRevision == g_startRevision) {
	    g_startRevision = 0;
	}
    }

    /**
     * <p>
     * phase determine objects to request
     * </p>
     * 
     */
    private void prepareJobCollectSelectedObjects() {
	// Builds the first job. It settles the requested path, walks the history when the path is a
	// tag, and then schedules dialog A.
	jobCollectSelectedObjects = new Job("Collect selected objects") {

	    // This runs in a non-UI thread.
	    protected IStatus run(IProgressMonitor monitor) {

		// Every job stores its monitor in the shared g_monitor, so helpers such as
		// collectChangedPathsEntries report to, and check cancellation on, the job that is
		// running.
		g_monitor = monitor;

		g_monitor.beginTask("Obtaining request information for requested object", IProgressMonitor.UNKNOWN);

		// Reset before the work starts; the helpers clear it when the monitor is cancelled, and
		// the check after the tag branch turns that into a CANCEL_STATUS result.
		g_hasMoreWorkToDo = true;

		try {

		    // Both URLs are read even for a single selection, where they come from the same
		    // resource.
		    g_requestedUrl0 = g_requestedRepositoryResource0.getUrl().toString();
		    g_requestedUrl1 = g_requestedRepositoryResource1.getUrl().toString();

		    MdLog.logInfo(new StringBuilder("requestedUrl0: ").append(g_requestedUrl0).toString());
		    MdLog.logInfo(new StringBuilder("requestedUrl1: ").append(g_requestedUrl1).toString());

		    // Any exception in this block, for example from these URL lookups, is shown through
		    // MdMessage; the job still returns OK_STATUS but does not schedule dialog A.
		    g_requestedParentUrl0 = g_requestedRepositoryResource0.getParent().getUrl().toString();
		    g_requestedParentUrl1 = g_requestedRepositoryResource1.getParent().getUrl().toString();

		    // One selection means a folder was picked, and it becomes the requested path. With
		    // several, the parent folder of the first file is used, and g_requestedUrl and
		    // g_requestedParentUrl keep whatever values they held before.
		    if (oneSelection) {
			// folder was selected
			g_requestedFinalFullPath = g_requestedUrl0;
			g_requestedUrl = g_requestedUrl0;
			g_requestedParentUrl = g_requestedParentUrl0;
		    } else {
			// files in folder where selected
			g_requestedFinalFullPath = g_requestedParentUrl0;
		    }

		    // Removing the repository root gives the repository-relative path used for the log
		    // queries, e.g. root R and path R/tags/v1 give /tags/v1.
		    g_requestedFinalRepoAccessPath = g_requestedFinalFullPath.replace(g_repositoryUrl, "");

		    // Any path that contains the text tags anywhere is handled as a tag; g_isTag later
		    // makes the collect job compare the two selections instead of reading the log.
		    if (g_requestedFinalFullPath.contains("tags")) {
			g_isTag = true;

			g_monitor.subTask(
				new StringBuilder("Collect all history for path: ").append(g_requestedParentUrl).toString());
			String url = g_requestedFinalFullPath.replace(g_repositoryUrl, "");
			// Log entries over g_startRevision to g_endRevision, with their changed paths, feed
			// evaluatePath for every changed or copied path.
			Collection<SVNLogEntry> svnLogEntries = getAllLogEntries(new String[] { url });

			MdLog.logInfo(new StringBuilder("START <= log history path: ").append(g_requestedFinalFullPath)
				.append("=> START").toString());

			collectLogAndChangedPathEntries(svnLogEntries);

			MdLog.logInfo(new StringBuilder("END   <= log history path: ").append(g_requestedFinalFullPath)
				.append("=>   END").toString());

			if (g_hasMoreWorkToDo) {
			    g_requestedFinalFullPath = new StringBuilder(String.valueOf(g_repositoryUrl))
				    .append(g_requestedFinalRepoAccessPath).toString();
			}
		    }

		    // A cancel during the history walk ends the job with CANCEL_STATUS, which the listener
		    // turns into an information dialog, and dialog A is not shown.
		    if (!g_hasMoreWorkToDo) {
			jobCollectSelectedObjects.done(Status.CANCEL_STATUS);
			MdLog.logInfo("jobCollectSelectedObjects canceled.");
			return Status.CANCEL_STATUS;
		    }

		    MdLog.logInfo(new StringBuilder("Requested final path: ").append(g_requestedFinalFullPath).toString());

		    /*
		     * schedule 2. Job -> show request dialog A
		     */
		    prepareJobRequestDialog_A();
		    // Dialog A runs 100 milliseconds later in its own job.
		    jobShowRequestDialog_A.schedule(100);

		} catch (Exception e) {
		    new MdMessage(g_sessionId, 30, "Problem obtaining information for selected objects in object request", e, true);
		}
		// Finally
		monitor.done();
		jobCollectSelectedObjects.done(Status.OK_STATUS);
		MdLog.logInfo("jobCollectSelectedObjects done.");
		return Status.OK_STATUS;
	    }
	};

	// The listener runs when the job ends; a non-OK result posts the notice to the UI thread with
	// asyncExec, so the ending job does not wait for the user.
	jobCollectSelectedObjects.addJobChangeListener(new JobChangeAdapter() {
	    public void done(IJobChangeEvent event) {
		if (!event.getResult().isOK()) {
		    Display.getDefault().asyncExec(new Runnable() {
			public void run() {
			    MessageDialog.openInformation(Display.getDefault().getActiveShell(), "Job has been canceled",
				    "The prepare object request job has been canceled");
			}
		    });
		}
	    }
	});
	// A user job, so Eclipse shows its progress to the user; the dialog jobs are marked as system
	// jobs instead.
	jobCollectSelectedObjects.setUser(true);
    }

    /**
     * Queries g_svnRepository for the log of the given repository-relative paths, asking for
     * changed paths (true) and not stopping at copies (false), so each entry carries its map of
     * changed paths.
     */
    private Collection<SVNLogEntry> getAllLogEntries(String[] urls) {
	Collection<SVNLogEntry> logEntries = null;
	try {
	    // If the log for the selected range fails, the log is asked for again from revision 0
	    // to HEAD. If that also fails, null is returned.
	    logEntries = g_svnRepository.log(urls, null, g_startRevision, g_endRevision, true, false);
	} catch (SVNException e) {
	    try {
		logEntries = g_svnRepository.log(urls, null, 0, -1, true, false);
	    } catch (SVNException e1) {
		MdLog.logError(LOG, e1);
	    }
	}
	return logEntries;
    }

    /**
     * Cancellation is checked here once per entry and per path in collectChangedPathsEntries; a
     * cancel seen in the inner loop returns from it and is caught here at the next entry.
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
     * Paths are handled in the map's own order; for a copied path the subtask text reads like A
     * /tags/v1 (from /trunk revision 42).
     */
    private void collectChangedPathsEntries(Map<String, SVNLogEntryPath> changedPathsMap, SVNLogEntry logEntry) {
	Collection<SVNLogEntryPath> entryPathCollection = changedPathsMap.values();

	for (SVNLogEntryPath svnLogEntryPath : entryPathCollection) {

	    if (g_monitor.isCanceled()) {
		g_hasMoreWorkToDo = false;
		return;
	    }

	    MdPrintHelper.printSVNLogEntryPath(LOG, svnLogEntryPath);

	    g_monitor.subTask(svnLogEntryPath.getType() + " " + svnLogEntryPath.getPath()
		    + (svnLogEntryPath.getCopyPath() != null
			    ? " (from " + svnLogEntryPath.getCopyPath() + " revision " + svnLogEntryPath.getCopyRevision()
				    + ")"
			    : ""));

	    /*
	     * if the target folder was copied to the tag
	     */
	    String copyPath = svnLogEntryPath.getCopyPath();
	    // The source of a copy replaces the logged path; a null or empty copy path means no copy,
	    // so the logged path itself is used.
	    if (copyPath == null || "".equals(copyPath)) {
		copyPath = svnLogEntryPath.getPath();
	    }

	    /*
	     * collect information for files evaluate path to evaluate files and sub folders of folders
	     */
	    evaluatePath(copyPath);
	}
    }

    /**
     * Builds the job for dialog A, where the folder and the revision range are confirmed; this job
     * instance is rescheduled whenever a later step goes back or finds nothing.
     */
    private void prepareJobRequestDialog_A() {
	jobShowRequestDialog_A = new Job("Request Dialog") {

	    // This runs in a non-UI thread.
	    protected IStatus run(IProgressMonitor monitor) {

		g_monitor = monitor;

		g_monitor.beginTask("Collecting all objects", IProgressMonitor.UNKNOWN);

		g_hasMoreWorkToDo = true;

		/* Finally */
		monitor.done();
		// The job reports itself done before the UI work. The dialog loop then runs on the UI
		// thread through syncExec, which blocks this job's thread until the loop ends.
		jobShowRequestDialog_A.done(Status.OK_STATUS);

		try {
		    Display.getDefault().syncExec(new Runnable() {
			public void run() {

			    // Object A is built only on the first run, and requestObject_A(null) runs only
			    // then; later reschedules reopen the dialog with the values the user already
			    // entered.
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
			    // The loop reopens dialog A until control holds a value. OK sends a VERIFY request
			    // and NEXT a NEXT request, each taking control from the returned control field.
			    // Cancel or a negative code sets DONE, and any other code just reopens the dialog.
			    while (control.equals("")) {

				// The stored dialog point is handed to the object before opening and taken back
				// after closing, so the next opening reuses it.
				g_currentObject_A.setObjectStore(g_point_dialog_A);
				RequestDialog_A dialog = new RequestDialog_A(Display.getDefault().getActiveShell(),
					g_currentObject_A);
				dialog.open();
				g_point_dialog_A = dialog.getDialogPoint();

				/*
				 * set the return code
				 */
				int dialogReturnCode = dialog.getDialogReturnCode();

				dialog.setFocusFieldName(focusFieldName);

				if (dialogReturnCode == IDialogConstants.OK_ID) {
				    requestObject_A("VERIFY");
				    control = g_currentObject_A.getControlFieldValue();
				} else if (dialogReturnCode == IDialogConstants.NEXT_ID) {
				    requestObject_A("NEXT");
				    control = g_currentObject_A.getControlFieldValue();
				    // Only a non-empty control after NEXT moves on. The REQSRC field of object A
				    // picks the source path with object C or the plain path with object B, and the
				    // other object is cleared, because the collect and request code prefers B
				    // whenever it is set.
				    if (!control.equals("")) {

					if (g_currentObject_A.isFieldValue("REQSRC")) {

					    // request files for source

					    g_currentObject_B = null;

					    prepareJobCollectAllSourceObjects();
					    // Both branches schedule the shared jobCollectAllObjects; the loop then
					    // ends because control is non-empty, and this job finishes.
					    jobCollectAllObjects.schedule(100);

					} else {

					    // request files without source

					    g_currentObject_C = null;

					    prepareJobCollectAllObjects();
					    jobCollectAllObjects.schedule(100);

					}
				    }
				} else if (dialogReturnCode != IDialogConstants.CANCEL_ID && dialogReturnCode >= 0) {
				    // show the dialog again
				} else {
				    control = "DONE";
				}
			    } /* while */
			}
		    }); /* syncExec */
		} catch (Exception e) {
		    new MdMessage(g_sessionId, 30, "Problem showing initial request dialog", e, true);
		}

		MdLog.logInfo("jobShowRequestDialog_A done.");

		return Status.OK_STATUS;
	    }
	};

	// Like the listeners of the collect jobs, this one uses syncExec, so the ending job waits
	// until the notice is closed.
	jobShowRequestDialog_A.addJobChangeListener(new JobChangeAdapter() {
	    public void done(IJobChangeEvent event) {
		if (!event.getResult().isOK()) {
		    Display.getDefault().syncExec(new Runnable() {
			public void run() {
			    MessageDialog.openInformation(Display.getDefault().getActiveShell(), "Job has been canceled",
				    "The show initial object request dialog has been canceled");
			}
		    });
		}
	    }
	});
	jobShowRequestDialog_A.setSystem(true);
    }

    /**
     * Builds the collect job for the plain path. It fills a new object B with one entry per
     * changed file, sends it once with CHKONLY true, and opens dialog B, or returns to dialog A
     * when nothing was found.
     */
    private void prepareJobCollectAllObjects() {
	jobCollectAllObjects = new Job("Collect objects") {

	    // This runs in a non-UI thread.
	    protected IStatus run(IProgressMonitor monitor) {

		g_monitor = monitor;

		g_monitor.beginTask("Collecting objects", IProgressMonitor.UNKNOWN);

		g_hasMoreWorkToDo = true;

		try {

		    // A new FileInformations holds the totals that requestObject_B fills in and that the
		    // commit step shows on the monitor.
		    g_fileInformation = new FileInformations();
		    g_currentObject_B = new RequestObject_B();
		    g_currentObject_B.setModel(g_currentObject_A);
		    g_currentObject_B.setAllFieldsEditable("false");

		    // CHKONLY true and REQRMT false mark this first pass; prepareRequestJob3B later sets
		    // CHKONLY to false for the real request.
		    g_currentObject_B.putField(new Field("CHKONLY", "true", false));
		    g_currentObject_B.putField(new Field("REQRMT", "false", false));

		    // The revision range is taken from what the user entered in dialog A.
		    g_startRevision = g_currentObject_B.getLongFieldValue("MDREVF");
		    g_endRevision = g_currentObject_B.getLongFieldValue("MDREVT");

		    // A new ignore-entry controller is built for each collection run and handed to every
		    // FileInformationSVN created during it.
		    g_ignoreEntryController = new IgnoreEntryController();

		    // Tags are compared with each other, anything else is collected from the log.
		    if (g_isTag) {
			// The Subclipse location has no trunk and tags locations, so a location on the same
			// url gives the collector the standard ones.
			IRepositoryLocation repositoryLocation = new SVNRepositoryLocation();
			repositoryLocation.setUrl(g_requestedRepositoryResource.getRepository().getUrl().toString());
			// The collector gets both selected URLs, the range, the client manager and the
			// repository root; after run() it yields added, modified and deleted lists that
			// processFiles turns into rows.
			SVNTagDifferenceCollector svnTagDifferenceCollector = new SVNTagDifferenceCollector();
			svnTagDifferenceCollector.setG_svnRepositoryLocation(repositoryLocation);
			svnTagDifferenceCollector.setG_startRevision(g_startRevision);
			svnTagDifferenceCollector.setG_endRevision(g_endRevision);
			svnTagDifferenceCollector.setG_svnClientManager(g_svnClientManager);
			svnTagDifferenceCollector.setG_svnPath_full_url(g_repositoryUrl);
			svnTagDifferenceCollector.setG_tag1_long_url(g_requestedUrl0);
			svnTagDifferenceCollector.setG_tag2_long_url(g_requestedUrl1);
			svnTagDifferenceCollector.run();
			processFiles(svnTagDifferenceCollector.getAddedFiles(), svnTagDifferenceCollector.getModifiedFiles(),
				svnTagDifferenceCollector.getDeletedFiles());
		    } else {
			collectLogEntries();
		    }

		    // A cancel seen by collectLogEntries ends the job here with CANCEL_STATUS.
		    if (!g_hasMoreWorkToDo) {
			jobCollectAllObjects.done(Status.CANCEL_STATUS);
			MdLog.logInfo("jobCollectAllObjects canceled.");
			return Status.CANCEL_STATUS;
		    }

		    // When there are children, a first request goes out with CHKONLY still true, and its
		    // response fills rows and headers through updateCurrentModel_B before dialog B opens.
		    ITreeObject[] tos = g_currentObject_B.getChildren();
		    if (tos != null && tos.length > 0) {

			requestObject_B("requestObject_B_initial_");
			updateCurrentModel_B();

			g_currentObject_B.putField(new Field("SVNDIA", "true", false));

			prepareJobRequestDialog_B();
			jobShowRequestDialog_B.schedule(100);

		    } else {

			// With nothing found, dialog A is scheduled again so another range can be chosen.
			Display.getDefault().syncExec(new Runnable() {
			    public void run() {
				MessageDialog.openInformation(Display.getDefault().getActiveShell(), "No objects found",
					"No objects were found to be requested!");
				jobShowRequestDialog_A.schedule(50);
			    }
			});
		    }
		} catch (Exception e) {
		    // Errors, including a UserException from requestObject_B, are shown through MdMessage;
		    // the job still returns OK_STATUS, so no cancel notice appears and no further step is
		    // scheduled.
		    new MdMessage(g_sessionId, 30, "Problem collecting all objects in object request", e, true);
		}

		g_monitor.done();
		jobCollectAllObjects.done(Status.OK_STATUS);
		MdLog.logInfo("jobCollectAllObjects done.");

		return Status.OK_STATUS;
	    }
	};

	jobCollectAllObjects.addJobChangeListener(new JobChangeAdapter() {
	    public void done(IJobChangeEvent event) {
		if (!event.getResult().isOK()) {
		    Display.getDefault().syncExec(new Runnable() {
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
     * Counterpart of prepareJobCollectAllObjects for the source path: it fills object C, which
     * starts with only the REASON field copied from object A, and it reads the log even when the
     * path is a tag.
     */
    private void prepareJobCollectAllSourceObjects() {
	jobCollectAllObjects = new Job("Collect source objects") {

	    // This runs in a non-UI thread.
	    protected IStatus run(IProgressMonitor monitor) {

		g_monitor = monitor;

		g_monitor.beginTask("Collecting source objects", IProgressMonitor.UNKNOWN);

		g_hasMoreWorkToDo = true;

		try {

		    g_fileInformation = new FileInformations();

		    g_currentObject_C = new RequestObject_C();
		    g_currentObject_C.putField(g_currentObject_A.getFieldsField("REASON"));
		    g_currentObject_C.setSessionId(g_sessionId);
		    ((IModel) g_currentObject_C).setAllFieldsEditable("false");

		    g_currentObject_C.putField(new Field("CHKONLY", "true", false));
		    g_currentObject_C.putField(new Field("REQRMT", "false", false));

		    // The range is read straight from object A, since object C is not given A as its model
		    // here.
		    g_startRevision = g_currentObject_A.getLongFieldValue("MDREVF");
		    g_endRevision = g_currentObject_A.getLongFieldValue("MDREVT");

		    /*
		     * prepare the used ignore entry controller
		     */
		    g_ignoreEntryController = new IgnoreEntryController();

		    collectLogEntries();

		    if (!g_hasMoreWorkToDo) {
			jobCollectAllObjects.done(Status.CANCEL_STATUS);
			MdLog.logInfo("jobCollectAllObjects canceled.");
			return Status.CANCEL_STATUS;
		    }

		    ITreeObject[] tos = g_currentObject_C.getChildren();
		    if (tos != null && tos.length > 0) {

			/*
			 * First call for object type C
			 */
			requestObject_C("requestObject_C_initial_");
			updateCurrentModel_C();

			g_currentObject_C.putField(new Field("SVNDIA", "true", false));

			/*
			 * schedule 2. Job -> show request dialog C
			 */
			prepareJobRequestDialog_C();
			jobShowRequestDialog_C.schedule(100);

		    } else {

			Display.getDefault().syncExec(new Runnable() {
			    public void run() {
				MessageDialog.openInformation(Display.getDefault().getActiveShell(), "No objects found",
					"No objects were found to be requested!");

				/*
				 * Restart from selection
				 */
				jobShowRequestDialog_A.schedule(50);
			    }
			});

		    }
		} catch (Exception e) {
		    new MdMessage(g_sessionId, 30, "Problem collecting all objects in object request", e, true);
		}

		/* Finally */
		g_monitor.done();
		jobCollectAllObjects.done(Status.OK_STATUS);
		MdLog.logInfo("jobCollectAllObjects done.");

		return Status.OK_STATUS;
	    }
	};

	jobCollectAllObjects.addJobChangeListener(new JobChangeAdapter() {
	    public void done(IJobChangeEvent event) {
		if (!event.getResult().isOK()) {
		    Display.getDefault().syncExec(new Runnable() {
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
     * Reads the log of the requested path over the chosen range and turns every changed path into
     * a FileInformationSVN, keeping at most one entry per RELPTH. The kept entries are sorted and
     * added to object B, or to object C when B is null.
     */
    private void collectLogEntries() throws InterruptedException {

	Collection<SVNLogEntry> svnLogEntries = null;
	g_monitor.subTask(
		new StringBuilder("Collect all history for path: ").append(g_requestedFinalFullPath).toString());
	// Uses the repository-relative path derived in the first job.
	svnLogEntries = getAllLogEntries(new String[] { g_requestedFinalRepoAccessPath });

	// Keyed by RELPTH; a later log entry for the same path replaces the value but keeps its
	// original slot, and the sort below makes that slot irrelevant.
	Map<String, FileInformation> providedEntries = new LinkedHashMap<String, FileInformation>();

	// collect all files
	for (SVNLogEntry svnLogEntry : svnLogEntries) {
	    Map<String, SVNLogEntryPath> svnLogEntryPaths = svnLogEntry.getChangedPaths();

	    // A cancel returns before anything is added, so the object stays empty and the caller ends
	    // with CANCEL_STATUS.
	    if (g_monitor.isCanceled()) {
		g_hasMoreWorkToDo = false;
		return;
	    }

	    long revision = svnLogEntry.getRevision();
	    final Date date = svnLogEntry.getDate();

	    Collection<SVNLogEntryPath> svnLogEntriesPaths = svnLogEntryPaths.values();
	    for (SVNLogEntryPath svnLogEntryPath : svnLogEntriesPaths) {

		if (g_monitor.isCanceled()) {
		    g_hasMoreWorkToDo = false;
		    return;
		}

		// The target object is chosen for each path, preferring B; FileInformationSVN receives it
		// along with the requested URL and the ignore controller.
		IModel workObject = g_currentObject_B;
		if (workObject == null) {
		    workObject = g_currentObject_C;
		}

		FileInformation fi = null;
		fi = new FileInformationSVN(svnLogEntryPath, null, g_repositoryUrl, g_requestedUrl,
			g_ignoreEntryController, workObject, null);
		// Entries that carry a copy path keep whatever MDREVN they already hold; the others take
		// this log entry's revision, which the range filter below checks.
		if (!fi.isFieldValue("CPYPTH")) {
		    fi.putField(new Field("MDREVN", String.valueOf(revision)));
		}
		// Commit date and time are stored formatted and then combined into a display timestamp and
		// a sortable one.
		fi.putField(new Field("MDCMTD", DateTimeUtil.getFormatedDate(date)));
		fi.putField(new Field("MDCMTT", DateTimeUtil.getFormatedTime(date)));
		fi.putField(new Field("TIMSTP",
			DateTimeUtil.createTimestamp(fi.getFieldValue("MDCMTD"), fi.getFieldValue("MDCMTT"))));
		fi.putField(new Field("SORT_TIMSTP",
			DateTimeUtil.createSortTimestamp(fi.getFieldValue("MDCMTD"), fi.getFieldValue("MDCMTT"))));

		/*
		 * Add file sizes
		 */
		if (!fi.isFolder()) {
		    // A deleted file gets size 0 without a lookup and no FILSIZEKB; any other file is
		    // looked up with getDir at the revision of the log entry.
		    try {
			String logEntryPath = svnLogEntryPath.getPath();
			if (fi.hasActionDelete()) {
			    MdLog.logInfo(new StringBuilder("is delete of: ").append(fi.getFieldValue("OBJPTH"))
				    .append(fi.getFieldValue("MDOBJN")).toString());
			    fi.putField(new Field("FILSIZE", "0"));
			} else {
			    SVNDirEntry svnDirEntry = g_svnRepository.getDir(logEntryPath, revision, false, null);
			    MdPrintHelper.printSVNDirEntry(LOG, svnDirEntry);
			    long filesize = svnDirEntry.getSize();
			    fi.putField(new Field("FILSIZE", String.valueOf(filesize)));
			    // FILSIZEKB raises any size under one kilobyte to 1 and truncates larger ones: 0
			    // gives 0 KB, 300 gives 1 KB, 1500 gives 1 KB and 2048 gives 2 KB.
			    if (filesize > 0) {
				if (filesize < 1024) {
				    filesize = 1;
				} else {
				    filesize = filesize / 1024;
				}
			    }
			    fi.putField(new Field("FILSIZEKB", new StringBuilder(String.valueOf(filesize))
				    .append(" KB").toString()));
			}
		    } catch (SVNException e) {
			// A failed size lookup shows a message and abandons the whole collection; nothing
			// gathered so far is added, so the collect job then reports that no objects were
			// found.
			new MdMessage(g_sessionId, 30, "not possible to get directoryEntries for: "
				+ svnLogEntryPath.getPath(), e, true);
			return;
		    }
		}

		/*
		 * Add entry to be processed
		 */
		FileInformation fi2 = providedEntries.get(fi.getFieldValue("RELPTH"));
		// Logs both revisions when a path shows up again; the replacement itself happens at the
		// put below.
		if (fi2 != null) {
		    MdLog.logInfo("==>> compare fi2 to fi <<==");
		    MdLog.logInfo(new StringBuilder("==>> path       : ").append(fi.getFieldValue("RELPTH")).toString());
		    MdLog.logInfo(new StringBuilder("==>> Rev. stored: ").append(fi2.getFieldValue("MDREVN")).toString());
		    MdLog.logInfo(new StringBuilder("==>> Rev. new   : ").append(fi.getFieldValue("MDREVN")).toString());
		    MdLog.logInfo("==>> compare fi2 to fi <<==");
		}
		// Only revisions inside the inclusive range are kept, e.g. with range 40 to 57, revisions
		// 40 and 57 pass and 39 does not.
		if (g_startRevision <= fi.getLongFieldValue("MDREVN")
			&& fi.getLongFieldValue("MDREVN") <= g_endRevision) {
		    // The object path must also lie under the requested URL, or, for a file only, be a
		    // prefix of the requested URL.
		    if ((fi.getFieldValue("OBJPTH").startsWith(g_requestedUrl))
			    || (!fi.isFolder() && g_requestedUrl.startsWith(fi.getFieldValue("OBJPTH")))) {
			g_monitor.subTask(svnLogEntryPath.getType() + "\t" + svnLogEntryPath.getPath()
				+ (svnLogEntryPath.getCopyPath() != null
					? " (from " + svnLogEntryPath.getCopyPath() + " revision "
						+ svnLogEntryPath.getCopyRevision() + ")"
					: ""));
			Thread.sleep(1);
			providedEntries.put(fi.getFieldValue("RELPTH"), fi);
		    }
		}
	    }
	}

	g_monitor.setTaskName("Objects collected - sort");
	Thread.sleep(10);

	// process the collected entries
	Collection<FileInformation> finalEntries = providedEntries.values();
	List<FileInformation> finalEntriesList = new ArrayList<FileInformation>(finalEntries);
	// Sorting uses the natural order of FileInformation, so the final row order does not depend on
	// the order of the log.
	Collections.sort(finalEntriesList);

	for (final FileInformation fileInformation : finalEntriesList) {
	    if (g_currentObject_B != null) {
		g_currentObject_B.add(fileInformation);
	    } else {
		g_currentObject_C.add(fileInformation);
	    }
	}

	g_monitor.setTaskName("Prepare dialog");
    }

    /**
     * Collects changes through SVNKit's diff status between the first URL at g_startRevision and
     * the second URL at g_endRevision, at infinite depth. It sorts the statuses into addedFiles,
     * modifiedFiles and deletedFiles by modification type and then turns them into rows.
     */
    private void collectDiffEntries1() {

	g_monitor.setTaskName(
		new StringBuilder("Collect differences between: ").append(g_requestedUrl0).append(" and ").append(g_requestedUrl1).toString());

	ITreeObject workObject = g_currentObject_B;
	if (workObject == null) {
	    workObject = g_currentObject_C;
	}
	/*
	 * Get differences
	 */
	try {
	    SVNURL svnurl0 = SVNURL.parseURIEncoded(g_requestedUrl0);
	    SVNRevision rev0 = SVNRevision.create(g_startRevision);

	    SVNURL svnurl1 = SVNURL.parseURIEncoded(g_requestedUrl1);
	    SVNRevision rev1 = SVNRevision.create(g_endRevision);
	    g_svnClientManager.getDiffClient().doDiffStatus(svnurl0, rev0, svnurl1, rev1, SVNDepth.INFINITY, true,
		    new ISVNDiffStatusHandler() {

			public void handleDiffStatus(SVNDiffStatus svnDiffStatus) throws SVNException {

			    SVNStatusType svnStatusType = svnDiffStatus.getModificationType();
			    SVNURL svnurl = svnDiffStatus.getURL();

			    MdLog.logDebug(LOG, svnurl.toString());
			    MdLog.logDebug(LOG, svnStatusType.toString());
			    g_monitor.subTask(
				    new StringBuilder("detected entry: ").append(svnStatusType).append(" / ").append(svnurl)
					    .toString());

			    // Any modification type other than added, modified or deleted is ignored.
			    if (svnStatusType == SVNStatusType.STATUS_ADDED) {
				addedFiles.add(svnDiffStatus);
			    } else if (svnStatusType == SVNStatusType.STATUS_MODIFIED) {
				modifiedFiles.add(svnDiffStatus);
			    } else if (svnStatusType == SVNStatusType.STATUS_DELETED) {
				deletedFiles.add(svnDiffStatus);
			    }
			}

		    });
	} catch (SVNException e) {
	    // A failed diff is only logged; the loops below then work on whatever the lists already
	    // hold.
	    MdLog.logError(LOG, e);
	}

	// Entries are built in list order, added, then modified, then deleted, each with the end
	// revision as MDREVN. They reach the target object only after all three loops, so a cancel
	// adds nothing, and they are neither sorted nor merged by path.
	List<FileInformation> allFileInformations = new ArrayList<FileInformation>();

	if (!addedFiles.isEmpty()) {
	    for (SVNDiffStatus svnDiffStatus : addedFiles) {
		if (g_monitor.isCanceled()) {
		    g_hasMoreWorkToDo = false;
		    return;
		}
		FileInformation fi = null;
		fi = new FileInformationSVN(svnDiffStatus, null, g_repositoryUrl, g_requestedParentUrl1,
			g_ignoreEntryController, workObject, null);
		fi.putField(new Field("MDREVN", String.valueOf(g_endRevision)));

		allFileInformations.add(fi);
	    }
	}

	if (!modifiedFiles.isEmpty()) {
	    for (SVNDiffStatus svnDiffStatus : modifiedFiles) {
		if (g_monitor.isCanceled()) {
		    g_hasMoreWorkToDo = false;
		    return;
		}
		FileInformation fi = null;
		fi = new FileInformationSVN(svnDiffStatus, null, g_repositoryUrl, g_requestedParentUrl1,
			g_ignoreEntryController, workObject, null);
		fi.putField(new Field("MDREVN", String.valueOf(g_endRevision)));

		allFileInformations.add(fi);
	    }
	}

	if (!deletedFiles.isEmpty()) {
	    for (SVNDiffStatus svnDiffStatus : deletedFiles) {
		if (g_monitor.isCanceled()) {
		    g_hasMoreWorkToDo = false;
		    return;
		}
		FileInformation fi = null;
		fi = new FileInformationSVN(svnDiffStatus, null, g_repositoryUrl, g_requestedParentUrl1,
			g_ignoreEntryController, workObject, null);
		fi.putField(new Field("MDREVN", String.valueOf(g_endRevision)));

		allFileInformations.add(fi);
	    }
	}

	for (FileInformation fileInformation : allFileInformations) {
	    workObject.add(fileInformation);
	}

	g_monitor.setTaskName("Prepare dialog");
    }

    /**
     * Turns the three lists from the tag comparison into rows. Each list becomes a map keyed by
     * RELPTH, and the maps are merged added, then modified, then deleted, so when a path comes up
     * in more than one list, the entry built from the later list wins. The merged entries are then
     * sorted and added like in collectLogEntries.
     */
    protected void processFiles(List<SVNInformation> addedFiles, List<SVNInformation> modifiedFiles,
	    List<SVNInformation> deletedFiles) throws InterruptedException {

	IModel workObject = g_currentObject_B;
	if (workObject == null) {
	    workObject = g_currentObject_C;
	}

	Map<String, FileInformation> providedEntries = new LinkedHashMap<String, FileInformation>();

	// process collected files A, M, D in this order
	Map<String, FileInformation> providedEntriesA = processFiles(addedFiles, workObject);
	if (providedEntriesA != null && !providedEntriesA.isEmpty()) {
	    providedEntries.putAll(providedEntriesA);
	}

	Map<String, FileInformation> providedEntriesM = processFiles(modifiedFiles, workObject);
	if (providedEntriesM != null && !providedEntriesM.isEmpty()) {
	    providedEntries.putAll(providedEntriesM);
	}

	Map<String, FileInformation> providedEntriesD = processFiles(deletedFiles, workObject);
	if (providedEntriesD != null && !providedEntriesD.isEmpty()) {
	    providedEntries.putAll(providedEntriesD);
	}

	g_monitor.setTaskName("Objects collected - sort");
	Thread.sleep(10);

	// process the collected entries
	Collection<FileInformation> finalEntries = providedEntries.values();
	List<FileInformation> finalEntriesList = new ArrayList<FileInformation>(finalEntries);
	Collections.sort(finalEntriesList);

	for (final FileInformation fileInformation : finalEntriesList) {
	    if (g_currentObject_B != null) {
		g_currentObject_B.add(fileInformation);
	    } else {
		g_currentObject_C.add(fileInformation);
	    }
	}

	g_monitor.setTaskName("Prepare dialog");
    }

    /**
     * Builds FileInformationSVN rows from the log entry of each SVNInformation. Every changed path
     * recorded in that log entry becomes a row, with no filter on the revision range or the
     * requested URL, and without a cancel check.
     */
    private Map<String, FileInformation> processFiles(List<SVNInformation> collectedFiles,
	    IModel workObject) throws InterruptedException {

	Map<String, FileInformation> providedEntries = new LinkedHashMap<String, FileInformation>();

	if (collectedFiles != null && !collectedFiles.isEmpty()) {

	    for (SVNInformation svnInformation : collectedFiles) {

		// additional information is collected
		SVNLogEntry svnLogEntry = svnInformation.getLogEntry();

		// An SVNInformation without a log entry adds nothing.
		if (svnLogEntry != null) {

		    long revision = svnLogEntry.getRevision();
		    final Date date = svnLogEntry.getDate();

		    Collection<SVNLogEntryPath> svnLogEntriesPaths = svnLogEntry.getChangedPaths().values();
		    for (SVNLogEntryPath svnLogEntryPath : svnLogEntriesPaths) {

			FileInformation fi = null;
			// Rows are built against the parent URL of the second selection.
			fi = new FileInformationSVN(svnLogEntryPath, null, g_repositoryUrl,
				g_requestedParentUrl1, g_ignoreEntryController, workObject, null);
			if (!fi.isFieldValue("CPYPTH")) {
			    fi.putField(new Field("MDREVN", String.valueOf(revision)));
			}
			fi.putField(new Field("MDCMTD", DateTimeUtil.getFormatedDate(date)));
			fi.putField(new Field("MDCMTT", DateTimeUtil.getFormatedTime(date)));
			fi.putField(new Field("TIMSTP",
				DateTimeUtil.createTimestamp(fi.getFieldValue("MDCMTD"), fi.getFieldValue("MDCMTT"))));
			fi.putField(new Field("SORT_TIMSTP", DateTimeUtil.createSortTimestamp(
				fi.getFieldValue("MDCMTD"), fi.getFieldValue("MDCMTT"))));

			/*
			 * Add file sizes
			 */
			if (!fi.isFolder()) {
			    try {
				String logEntryPath = svnLogEntryPath.getPath();
				if (fi.hasActionDelete()) {
				    MdLog.logInfo(
					    new StringBuilder("is delete of: ").append(fi.getFieldValue("OBJPTH"))
						    .append(fi.getFieldValue("MDOBJN")).toString());
				    fi.putField(new Field("FILSIZE", "0"));
				} else {
				    SVNDirEntry svnDirEntry = g_svnRepository.getDir(logEntryPath, revision, false,
					    null);
				    MdPrintHelper.printSVNDirEntry(LOG, svnDirEntry);
				    long filesize = svnDirEntry.getSize();
				    fi.putField(new Field("FILSIZE", String.valueOf(filesize)));
				    if (filesize > 0) {
					if (filesize < 1024) {
					    filesize = 1;
					} else {
					    filesize = filesize / 1024;
					}
				    }
				    fi.putField(new Field("FILSIZEKB", new StringBuilder(String.valueOf(filesize))
					    .append(" KB").toString()));
				}
			    } catch (SVNException e) {
				// Unlike in collectLogEntries, a failed size lookup here only shows a message; the
				// row is still kept, without FILSIZE.
				new MdMessage(g_sessionId, 30, "not possible to get directoryEntries for: "
					+ svnLogEntryPath.getPath(), e, true);
			    }

			}

			g_monitor.subTask(svnLogEntryPath.getType() + "\t" + svnLogEntryPath.getPath()
				+ (svnLogEntryPath.getCopyPath() != null
					? " (from " + svnLogEntryPath.getCopyPath() + " revision "
						+ svnLogEntryPath.getCopyRevision() + ")"
					: ""));
			Thread.sleep(1);
			// Keyed by RELPTH, so a path changed in several collected log entries keeps the entry
			// read last.
			providedEntries.put(fi.getFieldValue("RELPTH"), fi);

		    }
		}
	    }
	}

	return providedEntries;
    }

    /**
     * <p>
     * Shows the request dialog for object B
     * </p>
     * 
     */
    private void prepareJobRequestDialog_B() {
	// Builds the job that shows dialog B with the checked rows; its buttons lead to a plain
	// request, a request followed by a commit, or back to dialog A.
	jobShowRequestDialog_B = new Job("Request Dialog") {

	    // This runs in a non-UI thread.
	    protected IStatus run(IProgressMonitor monitor) {

		g_monitor = monitor;

		g_hasMoreWorkToDo = true;

		/* Finally */
		jobShowRequestDialog_B.done(Status.OK_STATUS);
		MdLog.logInfo("jobShowRequestDialog_B done.");

		try {
		    Display.getDefault().syncExec(new Runnable() {
			public void run() {

			    try {

				g_currentObject_B.setObjectStore(g_point_dialog_B);
				RequestDialog_B dialog = new RequestDialog_B(Display.getDefault().getActiveShell(),
					g_currentObject_B);
				dialog.open();

				/*
				 * Save the dialog size and point
				 */
				g_point_dialog_B = dialog.getDialogPoint();

				/*
				 * Evaluate the dialog return code
				 */
				int dialogReturnCode = dialog.getDialogReturnCode();
				// OK and NEXT both lead to prepareRequestJob3B, and NEXT also sets g_doCommit and
				// the COMMIT field so that a commit follows the request. BACK reopens dialog A,
				// and any other code ends the flow without a further job.
				if (dialogReturnCode == IDialogConstants.OK_ID) {

				    prepareRequestJob3B(); /* schedule next job */
				    requestJob3.schedule(10);

				} else if (dialogReturnCode == IDialogConstants.NEXT_ID) {

				    g_doCommit = true;
				    g_currentObject_B.setFieldValue("COMMIT", "true");

				    prepareRequestJob3B(); /* schedule next job */
				    requestJob3.schedule(10);

				} else if (dialogReturnCode == IDialogConstants.BACK_ID) {

				    /*
				     * Restart from selection
				     */
				    jobShowRequestDialog_A.schedule(50);

				}

			    } catch (Exception e) {
				// Errors inside the UI runnable are reported here; the outer catch covers failures
				// of syncExec itself.
				new MdMessage(g_sessionId, 30, "problems collection files", e, true);
			    }
			}
		    }); /* syncExec */
		} catch (Exception e) {
		    new MdMessage(g_sessionId, 30, "Problem showing the request dialog", e, true);
		}

		/* Finally */
		monitor.done();

		return Status.OK_STATUS;
	    }
	};

	jobShowRequestDialog_B.addJobChangeListener(new JobChangeAdapter() {
	    public void done(IJobChangeEvent event) {
		if (!event.getResult().isOK()) {
		    Display.getDefault().asyncExec(new Runnable() {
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
     * <p>
     * Shows the request source dialog for object C
     * </p>
     * 
     */
    private void prepareJobRequestDialog_C() {
	// Dialog job for object C, built like the one for B; prepareRequestJob3C also rebuilds and
	// reschedules it when the request returns errors.
	jobShowRequestDialog_C = new Job("Request Source Dialog") {

	    // This runs in a non-UI thread.
	    protected IStatus run(IProgressMonitor monitor) {

		g_monitor = monitor;

		g_hasMoreWorkToDo = true;

		/* Finally */
		jobShowRequestDialog_C.done(Status.OK_STATUS);
		MdLog.logInfo("jobShowRequestDialog_C done.");

		try {
		    Display.getDefault().syncExec(new Runnable() {
			public void run() {

			    try {

				// Dialog C stores its point in g_point_dialog_B, so B and C open at the place
				// where either was last left.
				g_currentObject_C.setObjectStore(g_point_dialog_B);
				RequestDialog_C dialog = new RequestDialog_C(Display.getDefault().getActiveShell(),
					g_currentObject_C);
				dialog.open();

				/*
				 * Save the dialog size and point
				 */
				g_point_dialog_B = dialog.getDialogPoint();

				/*
				 * Evaluate the dialog return code
				 */
				int dialogReturnCode = dialog.getDialogReturnCode();
				if (dialogReturnCode == IDialogConstants.OK_ID) {

				    // OK clears g_doCommit, so a NEXT from an earlier pass does not lead to a
				    // commit.
				    g_doCommit = false;
				    prepareRequestJob3C(); /* schedule next job */
				    requestJob3.schedule(10);

				} else if (dialogReturnCode == IDialogConstants.NEXT_ID) {

				    g_doCommit = true;
				    Field commitField = new Field("COMMIT", "true", "false");
				    g_currentObject_C.putField(commitField);

				    prepareRequestJob3C(); /* schedule next job */
				    requestJob3.schedule(10);

				} else if (dialogReturnCode == IDialogConstants.BACK_ID) {

				    /*
				     * Restart from selection
				     */
				    jobShowRequestDialog_A.schedule(50);

				}

			    } catch (Exception e) {
				new MdMessage(g_sessionId, 30, "problems collection files", e, true);
			    }
			}
		    }); /* syncExec */
		} catch (Exception e) {
		    new MdMessage(g_sessionId, 30, "Problem showing the request dialog", e, true);
		}

		/* Finally */
		monitor.done();

		return Status.OK_STATUS;
	    }
	};

	jobShowRequestDialog_C.addJobChangeListener(new JobChangeAdapter() {
	    public void done(IJobChangeEvent event) {
		if (!event.getResult().isOK()) {
		    Display.getDefault().asyncExec(new Runnable() {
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
     * <p>
     * Request objects in 3. phase - diff mode
     * </p>
     * 
     */
    private void prepareRequestJob3B() {
	// Third phase for object B: sends the selected rows again with CHKONLY false, then starts the
	// commit job or refreshes the object view and reports the end.
	requestJob3 = new Job("Request objects") {

	    // This runs in a non-UI thread.
	    @Override
	    protected IStatus run(IProgressMonitor monitor) {

		ITreeObject[] selectedObjects = g_currentObject_B.getChildren();
		int objectCount = selectedObjects.length;

		g_monitor = monitor;

		g_monitor.beginTask("Request objects", objectCount);

		g_hasMoreWorkToDo = true;

		/*
		 * Set flags
		 */
		g_currentObject_B.putField(new Field("CHKONLY", "false", false));
		g_currentObject_B.putField(new Field("REQRMT", "false", false));

		try {

		    /*
		     * SVN object B
		     */
		    requestObject_B("requestObject_B_Request_");

		} catch (UserException e) {
		    // A UserException ends the flow with a message and without a refresh; the job still
		    // reports OK.
		    new MdMessage(g_sessionId, 30, "Problem requesting objects", e, true);
		    g_monitor.done();
		    return Status.OK_STATUS;
		}

		/* Finally */
		g_monitor.done();

		// g_doCommit is set by the NEXT button of dialog B or C and cleared by the OK button of
		// dialog C.
		if (g_doCommit) {
		    prepareCommitJobB(); /* schedule next job */
		    commitJob.schedule();
		} else {
		    Display.getDefault().syncExec(new Runnable() {
			public void run() {
			    /*
			     * Refresh the MD object view
			     */
			    ViewController.refreshView("com.md.mdcms.views.MdObjectView", g_sessionId, null);
			    MessageDialog.openInformation(Display.getDefault().getActiveShell(),
				    "Object request finished", "The object request finished.");
			}
		    });
		}

		return Status.OK_STATUS;
	    }
	};

	requestJob3.addJobChangeListener(new JobChangeAdapter() {
	    public void done(IJobChangeEvent event) {
		if (!event.getResult().isOK()) {
		    Display.getDefault().asyncExec(new Runnable() {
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
     * <p>
     * Request source objects in 3. phase - diff mode
     * </p>
     * 
     */
    private void prepareRequestJob3C() {
	// Third phase for object C. Unlike the B path, it updates the model from the response and
	// sends the user back to dialog C when ERRFND is set.
	requestJob3 = new Job("Request source objects") {

	    // This runs in a non-UI thread.
	    @Override
	    protected IStatus run(IProgressMonitor monitor) {

		// The number of children read here sizes the monitor task.
		ITreeObject[] selectedObjects = g_currentObject_C.getChildren();
		int objectCount = selectedObjects.length;

		g_monitor = monitor;

		g_monitor.beginTask("Request source objects", objectCount);

		g_hasMoreWorkToDo = true;

		/*
		 * Set flags
		 */
		g_currentObject_C.putField(new Field("CHKONLY", "false", false));
		g_currentObject_C.putField(new Field("REQRMT", "false", false));

		try {

		    /*
		     * SVN object C
		     */
		    requestObject_C("requestObject_C_Request_");
		    // updateCurrentModel_C rewrites the Selection field of each row from its ERRROW and
		    // IGNROW flags before dialog C can be shown again.
		    updateCurrentModel_C();

		    if (g_currentObject_C.isFieldValue("ERRFND")) {

			/*
			 * Displays error and/or just warning messages and disabled errored rows
			 */
			g_currentObject_C.putField(new Field("SVNDIA", "true", false));

			/*
			 * Prepare next job to enable file selection
			 */
			prepareJobRequestDialog_C(); /* schedule next job */
			// The dialog job is rebuilt and this job returns without a commit; the user's next
			// button press in dialog C starts a new request job.
			jobShowRequestDialog_C.schedule(100);

			requestJob3.done(Status.OK_STATUS);
			MdLog.logInfo("requestJob done");
			return Status.OK_STATUS;

		    }

		    if (g_doCommit) {
			prepareCommitJobC(); /* schedule next job */
			commitJob.schedule();
		    } else {
			Display.getDefault().syncExec(new Runnable() {
			    public void run() {
				/*
				 * Refresh the MD object view
				 */
				ViewController.refreshView("com.md.mdcms.views.MdObjectView", g_sessionId, null);
				MessageDialog.openInformation(Display.getDefault().getActiveShell(),
					"Object request finished", "The object request finished.");
			    }
			});
		    }

		} catch (UserException e) {
		    // A UserException is only logged here, with no message to the user and no final
		    // dialog.
		    MdLog.logError(LOG, e);
		}

		/* Finally */
		g_monitor.done();

		return Status.OK_STATUS;
	    }
	};

	requestJob3.addJobChangeListener(new JobChangeAdapter() {
	    public void done(IJobChangeEvent event) {
		if (!event.getResult().isOK()) {
		    Display.getDefault().asyncExec(new Runnable() {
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
     * <p>
     * Prepare commit job in diff mode
     * </p>
     * 
     */
    private void prepareCommitJobB() {
	// Commit job for object B: updates the model from the last response, sets COMMIT and sends the
	// commit packages, with each file copied to the IFS first.
	commitJob = new Job("Commit objects") {

	    // This runs in a non-UI thread.
	    protected IStatus run(IProgressMonitor monitor) {

		g_monitor = monitor;

		g_monitor.beginTask("Commit objects", IProgressMonitor.UNKNOWN);
		g_monitor.subTask("Prepare objects");

		// The update uses the response of the third-phase request, so each row's Selection field
		// reflects that response before commitObject_B reads it.
		updateCurrentModel_B();

		g_currentObject_B.putField(new Field("COMMIT", "true"));

		try {
		    commitObject_B();
		} catch (UserException e) {
		    new MdMessage(g_sessionId, 30, "Problem committing objects", e, true);
		    g_monitor.done();
		    return Status.OK_STATUS;
		}

		/* Finally */
		g_monitor.done();

		Display.getDefault().syncExec(new Runnable() {
		    public void run() {
			/*
			 * Refresh the MD object view
			 */
			ViewController.refreshView("com.md.mdcms.views.MdObjectView", g_sessionId, null);
			MessageDialog.openInformation(Display.getDefault().getActiveShell(),
				"Object request and commit finished", "The object request and commit finished.");
		    }
		});

		return Status.OK_STATUS;
	    }
	};

	commitJob.addJobChangeListener(new JobChangeAdapter() {
	    public void done(IJobChangeEvent event) {
		if (!event.getResult().isOK()) {
		    Display.getDefault().asyncExec(new Runnable() {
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
     * <p>
     * Prepare commit job in diff mode
     * </p>
     * 
     */
    private void prepareCommitJobC() {
	// Commit job for object C, shaped like prepareCommitJobB; a UserException is only printed, and
	// the finished dialog appears either way.
	commitJob = new Job("Commit source objects") {

	    // This runs in a non-UI thread.
	    protected IStatus run(IProgressMonitor monitor) {

		g_monitor = monitor;

		g_monitor.beginTask("Commit source objects", IProgressMonitor.UNKNOWN);
		g_monitor.subTask("Prepare objects");

		updateCurrentModel_C();

		g_currentObject_C.putField(new Field("COMMIT", "true"));

		try {
		    commitObject_C();
		} catch (UserException e) {
		    e.printStackTrace();
		}

		/* Finally */
		g_monitor.done();

		Display.getDefault().syncExec(new Runnable() {
		    public void run() {
			/*
			 * Refresh the MD object view
			 */
			ViewController.refreshView("com.md.mdcms.views.MdObjectView", g_sessionId, null);
			MessageDialog.openInformation(Display.getDefault().getActiveShell(),
				"Object request and commit finished", "The object request and commit finished.");
		    }
		});

		return Status.OK_STATUS;
	    }
	};

	commitJob.addJobChangeListener(new JobChangeAdapter() {
	    public void done(IJobChangeEvent event) {
		if (!event.getResult().isOK()) {
		    Display.getDefault().asyncExec(new Runnable() {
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
     * <p>
     * Update the current model after the diff mode request
     * </p>
     * 
     */
    private void updateCurrentModel_B() {
	// Merges the server's response into object B: request codes, fields for the detail function, a
	// fixed set of headers and per-row fields. Nothing changes when the response has no SCREEN
	// container.
	Operation operation = g_currentObject_B.getResponseOperation();

	if (operation.getContainer("SCREEN") != null) {

	    Container screenContainer = operation.getContainer("SCREEN");

	    /*
	     * Set information for the request codes and messages
	     */
	    g_currentObject_B.setRequestCodes(operation.getRequestCodes());

	    /*
	     * Get the right function from detail B
	     */
	    String function = g_currentObject_B.getDETAIL_FUNCTION();

	    /*
	     * Update fields for detail B
	     */
	    g_currentObject_B.addUpdateFields(screenContainer.getFieldMap(function));

	    /*
	     * Update headers depending on the function
	     */
	    Map<String, Item> headerItemsNew = new LinkedHashMap<>();
	    Map<String, Item> headerItems = screenContainer.getHeaders(function);
	    int headerCounter = 0;
	    String headerTitle = null;
	    // Headers are rebuilt in HEADER_FIELDS_B order; a name the server did not send gets a new
	    // Item named after itself, and titles other than DEFINED replace the text, e.g. Size stays
	    // Size and MDREVN becomes Revision.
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

	    // Response rows line up with the selected children only, because requestObject_B sent one
	    // row per selected child in child order. The counter therefore advances only for selected
	    // children, and a selected child past the last row keeps its fields.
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

		    /*
		     * Controls the check boxes in dependence to the row's messages
		     */
		    if (fi.isFieldValue("ERRROW")) {
			// For an errored row the ignore flag decides: ignored gives false, false, false, and
			// otherwise false, false, true. Rows without errors get all false when ignored and all
			// true when not.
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
		    counter++;
		}

	    }

	}

    }

    /**
     * <p>
     * Update the current model for the source objects after a request
     * </p>
     * 
     */
    private void updateCurrentModel_C() {
	// Same merge for object C, with two differences: the headers keep the server's titles for
	// HEADER_FIELDS_C, and each matched row also receives object C's fields and the session id.
	Operation operation = g_currentObject_C.getResponseOperation();

	if (operation.getContainer("SCREEN") != null) {

	    Container screenContainer = operation.getContainer("SCREEN");

	    /*
	     * Set information for the request codes and messages
	     */
	    g_currentObject_C.setRequestCodes(operation.getRequestCodes());

	    /*
	     * Get the right function from detail C
	     */
	    String function = g_currentObject_C.getDETAIL_FUNCTION();

	    /*
	     * Update fields for detail C
	     */
	    g_currentObject_C.addUpdateFields(screenContainer.getFieldMap(function));

	    /*
	     * Update headers depending on the function
	     */
	    Map<String, Item> headerItemsNew = new LinkedHashMap<>();
	    Map<String, Item> headerItems = screenContainer.getHeaders(function);
	    Item item;
	    // Header order comes from HEADER_FIELDS_C; a header the server did not send is filled with
	    // an Item named after the field.
	    for (String headerFieldName : HEADER_FIELDS_C) {
		item = headerItems.get(headerFieldName);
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

		    /*
		     * Controls the check boxes in dependence to the row's messages
		     */
		    if (fi.isFieldValue("ERRROW")) {
			// Here an errored row that is not ignored gets all true, where updateCurrentModel_B
			// gives false, false, true.
			if (fi.isFieldValue("IGNROW")) {
			    fi.putField(new Field("Selection", "Selection", "false", "false", "false", "B", 1));
			} else {
			    fi.putField(new Field("Selection", "Selection", "true", "true", "true", "B", 1));
			}
		    } else if (fi.isFieldValue("IGNROW")) {
			fi.putField(new Field("Selection", "Selection", "false", "false", "false", "B", 1));
		    } else {
			fi.putField(new Field("Selection", "Selection", "true", "true", "true", "B", 1));
		    }
		    counter++;
		}

	    }

	}

    }

    /**
     * <p>
     * Execute a detail request for object B
     * </p>
     * 
     * @param description
     *            prefix of the request description
     * @throws UserException
     * 
     */
    private void requestObject_B(String description) throws UserException {

	// Sends the selected children of object B to the middleware in packages of at most keymax
	// children and merges the answers into one Operation, which becomes B's response; it also
	// totals the selected files and their sizes into g_fileInformation.
	Operation totalOutOperation = null;

	Operation operation = new Operation();
	// The request holds a GLOBAL container with the language and the detail function and a KEYLIST
	// container with the object's keys; container keeps pointing at KEYLIST, where each package's
	// grid is placed.
	Container container = new Container("GLOBAL");
	container.add(FIELD_LANGID);
	container.addField("FUNCTION", g_currentObject_B.getDETAIL_FUNCTION());
	operation.add(container);
	container = new Container("KEYLIST");
	container.add(g_currentObject_B.getKeys());
	operation.add(container);

	// Key field names, grid name and package size all come from MdStore for B's detail function.
	List<String> keynams = MdStore.getKEYNAMSFor(g_currentObject_B.getDETAIL_FUNCTION());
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

	// Packages cover slices of the children by index, e.g. 250 children with keymax 100 give
	// slices 0 to 99, 100 to 199 and 200 to 249; unselected children take up room in a slice but
	// add no row.
	ITreeObject[] fis = g_currentObject_B.getChildren();
	totalFis = fis.length;
	if (totalFis < endIndex) {
	    endIndex = totalFis;
	}

	boolean errfndValue = false;

	// Each pass moves fisCounter to endIndex, so the loop ends after totalFis divided by keymax
	// passes, rounded up, and needs a positive keymax to advance; with no children nothing is sent
	// and the response becomes null.
	while (totalFis > fisCounter) {

	    Rows rows = new Rows();
	    // Clearing the grids drops the previous package's grid, since the same operation and
	    // KEYLIST container are reused for every call.
	    container.setGrids(null);
	    ITreeObject fi = null;
	    for (int i = startIndex; i < endIndex; i++) {

		fi = fis[i];
		if (fi.isFieldValue("Selection")) {

		    Row row = new Row(rowNrCounter);

		    Iterator<String> iterator = keynams.iterator();
		    while (iterator.hasNext()) {
			String keynam = iterator.next();
			// Only key fields the child actually has are sent, so rows can differ in their number
			// of items.
			Field field = fi.getFieldsField(keynam);
			if (field != null) {
			    row.add(new Item(fi.getFieldsField(keynam)));
			}
		    } // While
		    rows.add(row);
		    rowNrCounter++;

		    // FILSIZE of each selected child is summed, e.g. 300 and 2048 bytes give 2348, for the
		    // monitor of the commit step.
		    totalFileSizeRequested = totalFileSizeRequested + fi.getLongFieldValue("FILSIZE");
		    totalFilesRequestedCounter++;

		}

		fisCounter++;
	    }

	    Grid grid = new Grid(keygrd);
	    grid.setRows(rows);
	    container.add(grid);

	    // The description grows with each package: with the prefix requestObject_B_initial_ the
	    // calls are named requestObject_B_initial_1_, then requestObject_B_initial_1_2_, and so
	    // on.
	    description += packageCounter + "_";

	    Operation outOperation = ConnectionController.runMiddleware(g_currentObject_B, Operation.class, operation, description);

	    // sum up operations
	    if (packageCounter > 1) {

		// add error indicator on the first operation
		if (!errfndValue) {
		    // A later package passes ERRFND on to the first response once and appends its grid
		    // rows to that response's grid, so the merged Operation reports an error if any
		    // package had one.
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
	    // Row numbers restart at 1 for each package.
	    rowNrCounter = 1;

	}

	g_fileInformation.setTotalFiles(totalFilesRequestedCounter);
	g_fileInformation.setTotalFileSize(totalFileSizeRequested);

	g_currentObject_B.setOnlyResponseOperation(totalOutOperation);
    }

    /**
     * <p>
     * Execute a request for object type C
     * </p>
     * 
     * @param description
     *            prefix of the request description
     * @throws UserException
     * 
     */
    private void requestObject_C(String description) throws UserException {

	// Same packaging and merging as requestObject_B, applied to object C's children and detail
	// function.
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
	    ITreeObject fi = null;
	    for (int i = startIndex; i < endIndex; i++) {

		fi = fis[i];
		if (fi.isFieldValue("Selection")) {

		    Row row = new Row(rowNrCounter);

		    Iterator<String> iterator = keynams.iterator();
		    while (iterator.hasNext()) {
			String keynam = iterator.next();
			Field field = fi.getFieldsField(keynam);
			if (field != null) {
			    row.add(new Item(fi.getFieldsField(keynam)));
			}
		    } // While
		    rows.add(row);
		    rowNrCounter++;

		    totalFileSizeRequested = totalFileSizeRequested + fi.getLongFieldValue("FILSIZE");
		    totalFilesRequestedCounter++;

		}

		fisCounter++;
	    }

	    Grid grid = new Grid(keygrd);
	    grid.setRows(rows);
	    container.add(grid);

	    description += packageCounter + "_";

	    Operation outOperation = ConnectionController.runMiddleware(g_currentObject_C, Operation.class, operation, description);

	    // sum up operations
	    if (packageCounter > 1) {

		// add error indicator on the first operation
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
     * <p>
     * Commit the changed objects of object B
     * </p>
     * 
     * @throws UserException
     * 
     */
    private void commitObject_B() throws UserException {

	// Commits the selected files of object B through the second detail function, in packages like
	// requestObject_B; before a file's row is added, its content is copied to the IFS folder in
	// CMTPTH, unless the file is a delete.
	Operation totalOutOperation = null;

	// DETAIL_FUNCTION_2 decides the keys, key fields, grid and package size for the commit, apart
	// from the function used for the request.
	String detailFunction = g_currentObject_B.getDETAIL_FUNCTION_2();

	Operation outputOperation = new Operation();
	Container outputContainer = new Container("GLOBAL");
	outputContainer.add(FIELD_LANGID);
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

	// The task total comes from the totals requestObject_B stored, through
	// getTotalFileSizeForMonitor; each committed file then reports its FILSIZE divided by
	// getFactor against it.
	g_monitor.beginTask(new StringBuilder("Committing total ")
		.append(g_fileInformation.getTotalFiles())
		.append(" / total filesize: ")
		.append(g_fileInformation.getTotalFileSize()).toString(),
		g_fileInformation.getTotalFileSizeForMonitor());

	while (totalFis > fisCounter) {

	    Rows rows = new Rows();
	    // As in the request, the reused KEYLIST container drops the previous package's grid first.
	    outputContainer.setGrids(null);
	    ITreeObject fi = null;
	    for (int i = startIndex; i < endIndex; i++) {

		fi = fis[i];
		if (fi.isFieldValue("Selection")) {

		    // Folders get no row at all; only files are sent in the commit.
		    if (!fi.isFolder()) {

			Row outputRow = new Row(rowNrCounter);

			/* Copy file to iSeries */
			if (!fi.isFolder()) {

			    g_monitor.subTask(new StringBuilder("Committing file: ")
				    .append(FilenameUtils.concat(fi.getFieldValue("OBJPTH"), fi.getFieldValue("MDOBJN"))).toString());

			    // A deleted file is sent without a copy, since there is no content to write.
			    if (!((FileInformation) fi).hasActionDelete()) {
				copySVNFileToIfsFile(cmtpthValue, fi);
				// A failed copy drops the file: fisCounter is advanced here because continue skips
				// the increment at the end of the loop, and neither progress nor a row is recorded
				// for it.
				if (g_copyFailed) {
				    fisCounter++;
				    continue;
				}
			    }

			    // Progress for one file, e.g. FILSIZE 2048 with a factor of 1024, gives 2 units.
			    g_monitor.worked((int) (Long.parseLong(fi.getFieldValue("FILSIZE")) / g_fileInformation.getFactor()));

			}

			Iterator<String> iterator = keynams.iterator();
			while (iterator.hasNext()) {
			    String keynam = iterator.next();
			    Field field = fi.getFieldsField(keynam);
			    if (field != null) {
				outputRow.add(new Item(fi.getFieldsField(keynam)));
			    }
			} // While
			rows.add(outputRow);
			rowNrCounter++;

		    }
		}

		fisCounter++;
	    }

	    Grid grid = new Grid(keygrd);
	    grid.setRows(rows);
	    outputContainer.add(grid);

	    // A package is sent even when every row in it was skipped; its grid then has no rows.
	    Operation outOperation = ConnectionController.runMiddleware(g_currentObject_B, Operation.class, outputOperation, "commitObject_B_commit_" + packageCounter + "_");

	    // sum up operations
	    if (packageCounter > 1) {

		// add error indicator on the first operation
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

	// The merged commit response replaces B's response operation.
	g_currentObject_B.setOnlyResponseOperation(totalOutOperation);

    }

    /**
     * <p>
     * Commit the changed objects of object C
     * </p>
     * 
     * @throws UserException
     * 
     */
    private void commitObject_C() throws UserException {

	// Same commit loop as commitObject_B, run for object C with C's CMTPTH and second detail
	// function.
	Operation totalOutOperation = null;

	String detailFunction = g_currentObject_C.getDETAIL_FUNCTION_2();

	Operation outputOperation = new Operation();
	Container outputContainer = new Container("GLOBAL");
	outputContainer.add(FIELD_LANGID);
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

	g_monitor.beginTask(new StringBuilder("Committing total ").append(g_fileInformation.getTotalFiles())
		.append(" / total filesize: ").append(g_fileInformation.getTotalFileSize()).toString(),
		g_fileInformation.getTotalFileSizeForMonitor());

	while (totalFis > fisCounter) {

	    Rows rows = new Rows();
	    outputContainer.setGrids(null);
	    ITreeObject fi = null;
	    for (int i = startIndex; i < endIndex; i++) {

		fi = fis[i];
		if (fi.isFieldValue("Selection")) {

		    if (!fi.isFolder()) {

			Row outputRow = new Row(rowNrCounter);

			/* Copy file to iSeries */
			if (!fi.isFolder()) {

			    g_monitor.subTask(new StringBuilder("Committing file: ").append(FilenameUtils.concat(fi.getFieldValue("OBJPTH"), fi.getFieldValue("MDOBJN"))).toString());

			    if (!((FileInformation) fi).hasActionDelete()) {
				copySVNFileToIfsFile(cmtpthValue, fi);
				if (g_copyFailed) {
				    fisCounter++;
				    continue;
				}
			    }

			    g_monitor.worked((int) (Long.parseLong(fi.getFieldValue("FILSIZE")) / g_fileInformation.getFactor()));

			}

			Iterator<String> iterator = keynams.iterator();
			while (iterator.hasNext()) {
			    String keynam = iterator.next();
			    Field field = fi.getFieldsField(keynam);
			    if (field != null) {
				outputRow.add(new Item(fi.getFieldsField(keynam)));
			    }
			} // While
			rows.add(outputRow);
			rowNrCounter++;

		    }
		}

		fisCounter++;
	    }

	    Grid grid = new Grid(keygrd);
	    grid.setRows(rows);
	    outputContainer.add(grid);

	    Operation outOperation = ConnectionController.runMiddleware(g_currentObject_C, Operation.class, outputOperation, "commitObject_C_commit_" + packageCounter + "_");

	    // sum up operations
	    if (packageCounter > 1) {

		// add error indicator on the first operation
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

    /**
     * Writes the file's content at its MDREVN revision from the repository into CMTOBJ under
     * cmtpthValue on the IFS. Errors are logged and the file's row is left out, so the commit goes
     * on with the next file.
     */
    private void copySVNFileToIfsFile(String cmtpthValue, ITreeObject fileInformation) {

	long starttime = System.currentTimeMillis();

	SVNProperties fileProperties = new SVNProperties();
	// The flag is reset on every call so the commit loop sees only this file's result; a folder
	// leaves it false and writes nothing.
	g_copyFailed = false;

	try {
	    if (!fileInformation.isFolder()) {

		// The AS400 connection is taken from the repository registered for g_sessionId.
		AS400 as400 = ConnectionController.getRepositoriesWithSession().get(g_sessionId)
			.getiSeriesSession().getAs400();

		IFSFile ifsFile = MdFileUtil.createIFSFile(as400, g_sessionId, cmtpthValue,
			fileInformation.getFieldValue("CMTOBJ"));
		// createNewFile returns false when the file already exists; the result is only logged, and
		// the output stream is opened either way.
		boolean ifsFileCreate = ifsFile.createNewFile();
		MdLog.logInfo(new StringBuilder(">>>>>>>>>>>>>>>>>>>>>> IFSFile: ").append(cmtpthValue).append(" / ")
			.append(fileInformation.getFieldValue("CMTOBJ")).append(" / create: ")
			.append(ifsFileCreate).append("<<<<<<<<<<<<<<<<<<<<<<").toString());

		IFSFileOutputStream ifsfos = new IFSFileOutputStream(ifsFile);
		String entryPath = fileInformation.getFieldValue("ENTPTH");
		// SVNKit streams the file at the row's MDREVN revision from ENTPTH straight into the IFS
		// stream, and the file's properties go into fileProperties.
		g_svnRepository.getFile(entryPath, fileInformation.getLongFieldValue("MDREVN"), fileProperties, ifsfos);
		MdLog.logInfo(new StringBuilder(
			">>>>>>>>>>>>>>>>>>>>>>>> written for commit! <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<")
				.toString());

		// Flushing and closing end the upload before the debug read-back below.
		ifsfos.flush();
		ifsfos.close();

		/*
		 * Check if the object has been committed
		 */
		if (MdPlugin.LOG_DEBUG) {
		    // With debug logging on, the written file is read back as text and logged line by
		    // line; read errors here are only logged and do not mark the copy as failed.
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

			    MdLog.logInfo(new StringBuilder("File committed ================================>>>>").toString());
			    MdLog.logInfo(sb.toString());
			    MdLog.logInfo(new StringBuilder("File committed ================================>>>>").toString());
			} catch (AS400SecurityException e) {
			    MdLog.logError(e);
			} catch (IOException e) {
			    MdLog.logError(e);
			}
		    }
		}

	    }
	} catch (SVNException e) {
	    // Repository, IFS permission and I/O errors all set g_copyFailed, which makes the commit
	    // loop drop the file's row.
	    g_copyFailed = true;
	    MdLog.logError(e);
	} catch (AS400SecurityException e) {
	    g_copyFailed = true;
	    MdLog.logError(e);
	} catch (IOException e) {
	    g_copyFailed = true;
	    MdLog.logError(e);
	}

	// The logged time covers the whole copy, including the debug read-back.
	long endtime = System.currentTimeMillis();
	MdLog.logInfo(new StringBuilder("JT400 upload time = ").append((endtime - starttime)).append(" milliseconds!")
		.toString());
    }

}
