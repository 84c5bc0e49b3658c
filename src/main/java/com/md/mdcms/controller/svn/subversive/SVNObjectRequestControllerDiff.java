/*
 * Runs a chain of Eclipse jobs that compares two repository selections, or one selection over a
 * revision range, lets the user pick the changed files, requests them through the middleware and
 * can then commit them by copying each file's content from SVN into the IFS of an IBM i system.
 * controlObjectRequests starts the chain: collect selection info, show dialog A for range and
 * reason, collect changed paths from the SVN log (or from SVNTagDifferenceCollector for tags),
 * show dialog B or C for selection, then run the request job and, on demand, the commit job. The
 * jobs share state through the inherited g_ fields, above all g_currentObject_A/B/C,
 * g_startRevision/g_endRevision and g_monitor, which every job reassigns to its own monitor.
 * Dialogs run on the UI thread through Display.syncExec, while collection and middleware calls run
 * in the job threads.
 */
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
 * Two flows follow dialog A: the B flow built on RequestObject_B, which can be fed by tag
 * differences, and the source flow built on RequestObject_C, chosen by REQSRC. Dialog A's job is
 * prepared once and scheduled again on Back or when nothing was found, while the later jobs are
 * prepared anew each time their step is reached.
 */
@SuppressWarnings("restriction")
public class SVNObjectRequestControllerDiff extends SVNBaseObjectRequestController {

	private static Logger LOG = LogManager.getLogger(SVNObjectRequestControllerDiff.class);

	// DEFINITION FIELDS
	private static final List<String> HEADER_FIELDS_B = Arrays.asList("Selection", "MDOBJN", "OBJPTH", "Timestamp", "Size", "Extension", "RMTACT", "MDREVN", "ERRMSG");
	/**
	 * Index-aligned with HEADER_FIELDS_B: updateCurrentModel_B takes the title at the same
	 * position, so both lists must keep nine entries in matching order. "DEFINED" keeps the header
	 * text the server returned; any other value replaces it, e.g. Selection is shown as "Sel" and
	 * MDREVN as "Revision".
	 */
	private static final List<String> HEADER_FIELDS_TITLE_B = Arrays.asList("Sel", "DEFINED", "DEFINED", "Timestamp", "Size", "Extension", "DEFINED", "Revision", "DEFINED");

	// JOBS
	private Job jobCollectSelectedObjects = null;
	/**
	 * Job handles live in fields because each run method calls done() on its own job and later
	 * steps reschedule earlier jobs, e.g. dialogs B and C and an empty collection schedule
	 * jobShowRequestDialog_A again.
	 */
	private Job jobShowRequestDialog_A = null;
	/**
	 * Shared by both collection variants: prepareJobCollectAllObjects and
	 * prepareJobCollectAllSourceObjects each assign a new job here, and dialog A schedules it
	 * right after preparing it.
	 */
	private Job jobCollectAllObjects = null;
	private Job jobShowRequestDialog_B = null;
	private Job jobShowRequestDialog_C = null;
	/**
	 * Holds the B or the C request job; prepareRequestJob3B and prepareRequestJob3C overwrite it
	 * and it is scheduled right after being prepared.
	 */
	private Job requestJob3 = null;
	private Job commitJob = null;
	/**
	 * Set by the Next button of dialog B or C; the request job reads it afterwards to decide
	 * between chaining the commit job and only refreshing the view. Dialog C's OK resets it to
	 * false, dialog B's OK leaves it unchanged.
	 */
	private boolean g_doCommit = false;
	/**
	 * Outcome of the latest copySVNFileToIfsFile call: reset to false when the call starts and set
	 * to true on SVN, IBM i authority or I/O errors; the commit loops read it right after each
	 * copy.
	 */
	private boolean g_copyFailed = false;
	/**
	 * True while a single resource is selected. Then the selected URL itself is the requested
	 * path; with several selections the parent URL of the first one is. Only controlObjectRequests
	 * changes it, and only to false.
	 */
	private boolean oneSelection = true;

	public SVNObjectRequestControllerDiff() {
		init();
	}

	/**
	 * Loads function and DDL definitions through Controller when the controller is constructed,
	 * before any request object is built.
	 */
	private void init() {
		Controller.loadFunctionsAndDdls();
	}

	/**
	 * Entry point. The first and last element of selectedObjects are the two ends of the
	 * comparison; with one element both ends are the same resource. The list must not be empty,
	 * since element 0 is read unconditionally. A null session id after determineSessionId ends
	 * silently, a non-positive one shows a connection error, and a positive one continues only
	 * when determineMdSVNRepository succeeds.
	 */
	public void controlObjectRequests(final List<Object> selectedObjects, Integer sessionId, boolean defaultRepository) {
		// Default REASON, copied into the new RequestObject_A when dialog A is first shown.
		g_reason = "SVN";
		g_sessionId = sessionId;

		Object selectedObject0 = selectedObjects.get(0);
		Object selectedObject1 = selectedObjects.get(selectedObjects.size() - 1);

		if (selectedObjects.size() > 1) {
			oneSelection = false;
		}

		MdLog.logDebug(LOG, "selectedObjects count: " + selectedObjects.size());

		determineSessionId(defaultRepository, new LocationObject("SVN Object Request Diffs", selectedObjects));

		// Elements that are not RepositoryResource are skipped, leaving the inherited resource
		// fields as they were.
		if (selectedObject0 instanceof RepositoryResource) {
			g_requestedRepositoryResource0 = (RepositoryResource) selectedObject0;
			g_requestedRepositoryResource = g_requestedRepositoryResource0;
		}

		if (selectedObject1 instanceof RepositoryResource) {
			g_requestedRepositoryResource1 = (RepositoryResource) selectedObject1;
		}

		if (g_sessionId != null) {
			if (g_sessionId > 0) {
				if (determineMdSVNRepository()) {
					determineRevisions();
					prepareJobCollectSelectedObjects();
					jobCollectSelectedObjects.schedule(20);
				}
			} else {
				MessageDialog.openError(Display.getDefault().getActiveShell(), "Error establishing connection", "The connection to the repository could not be opened, please contact your administrator");
			}
		}
	}

	/**
	 * Parses the revision strings of both ends into the inclusive range used by the log queries. A
	 * bound that cannot be parsed only logs the error and keeps its previous value. When both ends
	 * are equal, e.g. both at revision 1234, the start is reset to 0, so the range becomes 0..1234
	 * and covers the whole history up to that revision.
	 */
	private void determineRevisions() {
		try {
			String revision0 = g_requestedRepositoryResource0.getRevision();
			long rev0 = Long.valueOf(revision0);
			g_startRevision = rev0;
		} catch (Exception e) {
			MdLog.logError(e);
		}

		try {
			String revision1 = g_requestedRepositoryResource1.getRevision();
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
	 * Builds the first job: it resolves the selected URLs and their parents, derives the requested
	 * path and, for tag paths, walks the tag's log before scheduling dialog A.
	 */
	private void prepareJobCollectSelectedObjects() {

		jobCollectSelectedObjects = new Job("Collect selected objects") {

			@Override
			protected IStatus run(IProgressMonitor monitor) {

				g_monitor = monitor;
				g_monitor.beginTask("Obtaining request information for requested object", IProgressMonitor.UNKNOWN);
				g_hasMoreWorkToDo = true;

				try {
					g_requestedUrl0 = g_requestedRepositoryResource0.getRepositoryResource().getUrl();
					g_requestedUrl1 = g_requestedRepositoryResource1.getRepositoryResource().getUrl();
					MdLog.logInfo("requestedUrl0: " + g_requestedUrl0);
					MdLog.logInfo("requestedUrl1: " + g_requestedUrl1);

					g_requestedParentUrl0 = g_requestedRepositoryResource0.getParent().getRepositoryResource().getUrl();
					g_requestedParentUrl1 = g_requestedRepositoryResource1.getParent().getRepositoryResource().getUrl();
					// With several selections the starting point is the parent folder of the first
					// one, e.g. two files in the same folder give that folder's URL;
					// g_requestedUrl and g_requestedParentUrl are assigned here only for a single
					// selection.
					if (oneSelection) {
						g_requestedFinalFullPath = g_requestedUrl0;
						g_requestedUrl = g_requestedUrl0;
						g_requestedParentUrl = g_requestedParentUrl0;
					} else {
						g_requestedFinalFullPath = g_requestedParentUrl0;
					}
					// Repository-relative form of the path, e.g. repository URL R and final path R
					// + "/tags/v1" give "/tags/v1", the form passed to the log calls.
					g_requestedFinalRepoAccessPath = g_requestedFinalFullPath.replace(g_repositoryUrl, "");

					// if source is a TAG then special handling to ignore all
					// those files that branches of the tag derivate are ignored
					if (g_requestedFinalFullPath.contains("tags")) {
						// Any URL that contains "tags" anywhere counts as a tag, which later
						// switches the B flow to SVNTagDifferenceCollector.
						g_isTag = true;

						g_monitor.subTask("Collect all history for path: " + g_requestedParentUrl);

						String url = g_requestedFinalFullPath.replace(g_repositoryUrl, "");

						Collection<SVNLogEntry> svnLogEntries = getAllLogEntries(new String[] { url });
						MdLog.logInfo("START <= log history path: " + g_requestedFinalFullPath + "=> START");
						// The walk clears g_hasMoreWorkToDo if the user cancels; otherwise the
						// full path is rebuilt from the repository URL and the access path as it
						// stands after evaluatePath has run for every changed path.
						collectLogAndChangedPathEntries(svnLogEntries);
						MdLog.logInfo("END   <= log history path: " + g_requestedFinalFullPath + "=>   END");
						if (g_hasMoreWorkToDo) {
							g_requestedFinalFullPath = g_repositoryUrl + g_requestedFinalRepoAccessPath;
						}
					}

					// Cancellation ends the chain here without scheduling dialog A; the listener
					// below then reports it.
					if (!g_hasMoreWorkToDo) {
						jobCollectSelectedObjects.done(Status.CANCEL_STATUS);
						MdLog.logInfo("jobCollectSelectedObjects canceled.");
						return Status.CANCEL_STATUS;
					}

					MdLog.logInfo("Requested final path: " + g_requestedFinalFullPath);

					prepareJobRequestDialog_A();
					jobShowRequestDialog_A.schedule(100);
				} catch (Exception e) {
					// Any failure is reported through MdMessage and the job still returns OK, so
					// no cancel message appears, and dialog A is not shown if the error came
					// before it was scheduled.
					new MdMessage(g_sessionId, 30, "Problem obtaining information for selected objects in object request", e, true);
				}

				monitor.done();
				jobCollectSelectedObjects.done(Status.OK_STATUS);
				MdLog.logInfo("jobCollectSelectedObjects done.");
				return Status.OK_STATUS;
			}
		};

		// Called for every finished run; only a non-OK result, which run returns on cancellation,
		// shows the message, posted asynchronously to the UI thread.
		jobCollectSelectedObjects.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {
				if (!event.getResult().isOK()) {
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							MessageDialog.openInformation(Display.getDefault().getActiveShell(), "Job has been canceled", "The prepare object request job has been canceled");
						}
					});
				}
			}
		});

		// A user job, so the platform shows its progress to the user, unlike the system jobs below
		// that only host dialogs.
		jobCollectSelectedObjects.setUser(true);
	}

	/**
	 * Reads the log between the current start and end revisions. If that call fails, it retries
	 * from revision 0 to HEAD. If the retry also fails, the error is logged and null is returned.
	 */
	private Collection<SVNLogEntry> getAllLogEntries(String[] urls) {
		Collection<SVNLogEntry> logEntries = null;
		try {
			// changedPath is true so every entry carries its changed paths, which the callers
			// read; strictNode false lets the history follow copies.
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
	 * Visits the changed paths of each log entry, checking the monitor before every entry; a
	 * cancel clears g_hasMoreWorkToDo and returns at once. The collection must not be null.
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
	 * For each changed path, evaluates the copy source if there is one and otherwise the path
	 * itself, so a path created by a copy is traced to where it came from; an empty copy path
	 * counts as no copy.
	 */
	private void collectChangedPathsEntries(Map<String, SVNLogEntryPath> changedPathsMap, SVNLogEntry logEntry) {
		Collection<SVNLogEntryPath> entryPathCollection = changedPathsMap.values();

		for (SVNLogEntryPath svnLogEntryPath : entryPathCollection) {
			if (g_monitor.isCanceled()) {
				g_hasMoreWorkToDo = false;
				return;
			}
			MdPrintHelper.printSVNLogEntryPath(LOG, svnLogEntryPath);
			g_monitor.subTask(svnLogEntryPath.getType() + " " + svnLogEntryPath.getPath() + (svnLogEntryPath.getCopyPath() != null ? " (from " + svnLogEntryPath.getCopyPath() + " revision " + svnLogEntryPath.getCopyRevision() + ")" : ""));

			String copyPath = svnLogEntryPath.getCopyPath();

			if (copyPath == null || "".equals(copyPath)) {
				copyPath = svnLogEntryPath.getPath();
			}

			evaluatePath(copyPath);
		}
	}

	/**
	 * Hosts dialog A. The job finishes its monitor at once and does all work inside syncExec, so
	 * the job thread waits until the dialog loop on the UI thread ends.
	 */
	private void prepareJobRequestDialog_A() {

		jobShowRequestDialog_A = new Job("Request Dialog") {

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				g_monitor = monitor;
				g_monitor.beginTask("Collecting all objects", IProgressMonitor.UNKNOWN);
				g_hasMoreWorkToDo = true;

				monitor.done();
				jobShowRequestDialog_A.done(Status.OK_STATUS);

				try {
					Display.getDefault().syncExec(new Runnable() {
						@Override
						public void run() {
							// Built once per controller: returning to dialog A later, through Back
							// in dialog B or C or after an empty collection, reuses the object, so
							// the user's entries and the revision fields stay as they were.
							if (g_currentObject_A == null) {
								g_currentObject_A = new RequestObject_A();

								// initialize control fields
								g_currentObject_A.putField(new Field("LFOLDR", g_requestedFinalFullPath));
								g_currentObject_A.putField(new Field("MDREVF", String.valueOf(g_startRevision)));
								g_currentObject_A.putField(new Field("MDREVT", String.valueOf(g_endRevision)));
								g_currentObject_A.setSessionId(g_sessionId);
								g_currentObject_A.setFieldValue("REASON", g_reason);

								// ATTENTION: field descriptions and 88 level information are only initialized after first request
								// call of every entity
								requestObject_A(null);
							}

							String focusFieldName = null;
							String control = "";
							// Loops until a step yields a non-empty control value. OK sends VERIFY
							// and Next sends NEXT to the back end; an empty control field from
							// either reopens the dialog, e.g. after a validation error. Cancel or
							// a negative return code sets DONE and ends the loop.
							while (control.equals("")) {

								// Restores and then saves the dialog position, so a reopened
								// dialog appears where the user left it.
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
										// REQSRC selects the source flow. The other flow's model
										// is nulled first because collectLogEntries and
										// processFiles use g_currentObject_B whenever it is
										// non-null and only otherwise g_currentObject_C.
										if (g_currentObject_A.isFieldValue("REQSRC")) {
											g_currentObject_B = null;
											prepareJobCollectAllSourceObjects();
											jobCollectAllObjects.schedule(100);
										} else {
											g_currentObject_C = null;
											prepareJobCollectAllObjects();
											jobCollectAllObjects.schedule(100);
										}
									}
								} else if (dialogReturnCode == IDialogConstants.CANCEL_ID || dialogReturnCode < 0) {
									control = "DONE";
								}
							}
						}
					});
				} catch (Exception e) {
					new MdMessage(g_sessionId, 30, "Problem showing initial request dialog", e, true);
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
							MessageDialog.openInformation(Display.getDefault().getActiveShell(), "Job has been canceled", "The show initial object request dialog has been canceled");
						}
					});
				}
			}
		});

		// System job, hidden from the progress UI, since its only work is showing the dialog.
		jobShowRequestDialog_A.setSystem(true);
	}

	/**
	 * Builds the B collection job. The model is seeded from dialog A's object and all fields are
	 * made read-only; CHKONLY true with REQRMT false makes the first requestObject_B call a check
	 * of the collected files, not a request.
	 */
	private void prepareJobCollectAllObjects() {

		jobCollectAllObjects = new Job("Collect objects") {

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				g_monitor = monitor;
				g_monitor.beginTask("Collecting objects", IProgressMonitor.UNKNOWN);
				g_hasMoreWorkToDo = true;

				try {
					g_fileInformation = new FileInformations();
					g_currentObject_B = new RequestObject_B();
					g_currentObject_B.setModel(g_currentObject_A);

					// set fields non editable
					g_currentObject_B.setAllFieldsEditable("false");

					// control field options
					g_currentObject_B.putField(new Field("CHKONLY", "true", false));
					g_currentObject_B.putField(new Field("REQRMT", "false", false));

					// The range is read again from MDREVF and MDREVT of the B model, which was
					// seeded from dialog A, so a range the user changed there replaces the one
					// determineRevisions found.
					g_startRevision = g_currentObject_B.getLongFieldValue("MDREVF");
					g_endRevision = g_currentObject_B.getLongFieldValue("MDREVT");

					// A fresh IgnoreEntryController for each collection run; it is passed to every
					// FileInformationSVN built during the run.
					g_ignoreEntryController = new IgnoreEntryController();

					// Depending on the selected source collect logs or diffs
					if (g_isTag) {
						// Tags are compared as two trees, between the two selected URLs over the
						// range; other paths use the log of the requested path.
						SVNTagDifferenceCollector svnTagDifferenceCollector = new SVNTagDifferenceCollector();
						svnTagDifferenceCollector.setG_svnRepositoryLocation(g_requestedRepositoryResource.getRepositoryResource().getRepositoryLocation());
						svnTagDifferenceCollector.setG_startRevision(g_startRevision);
						svnTagDifferenceCollector.setG_endRevision(g_endRevision);
						svnTagDifferenceCollector.setG_svnClientManager(g_svnClientManager);
						svnTagDifferenceCollector.setG_svnPath_full_url(g_repositoryUrl);
						svnTagDifferenceCollector.setG_tag1_long_url(g_requestedUrl0);
						svnTagDifferenceCollector.setG_tag2_long_url(g_requestedUrl1);
						svnTagDifferenceCollector.run();
						List<SVNInformation> addedFiles = svnTagDifferenceCollector.getAddedFiles();
						List<SVNInformation> modifiedFiles = svnTagDifferenceCollector.getModifiedFiles();
						List<SVNInformation> deletedFiles = svnTagDifferenceCollector.getDeletedFiles();
						processFiles(addedFiles, modifiedFiles, deletedFiles);
					} else {
						collectLogEntries();
					}

					if (!g_hasMoreWorkToDo) {
						jobCollectAllObjects.done(Status.CANCEL_STATUS);
						MdLog.logInfo("jobCollectAllObjects canceled.");
						return Status.CANCEL_STATUS;
					}

					ITreeObject[] tos = g_currentObject_B.getChildren();

					// An empty result shows a message and reopens dialog A instead of dialog B, so
					// the user can change the range or the reason.
					if (tos != null && tos.length > 0) {
						// check if collected files can be requested
						requestObject_B("requestObject_B_initial_");
						// Copies the server's row results from the check back onto the selected
						// children and rebuilds their Selection fields, so dialog B shows the
						// check outcome.
						updateCurrentModel_B();

						g_currentObject_B.putField(new Field("SVNDIA", "true", false));
						prepareJobRequestDialog_B();
						jobShowRequestDialog_B.schedule(100);
					} else {
						Display.getDefault().syncExec(new Runnable() {
							@Override
							public void run() {
								MessageDialog.openInformation(Display.getDefault().getActiveShell(), "No objects found", "No objects were found to be requested!");
								jobShowRequestDialog_A.schedule(50);
							}
						});
					}
				} catch (Exception e) {
					new MdMessage(g_sessionId, 30, "Problem collecting all objects in object request", e, true);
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
							MessageDialog.openInformation(Display.getDefault().getActiveShell(), "Job has been canceled", "The collect all objects job has been canceled");
						}
					});
				}
			}
		});
		jobCollectAllObjects.setUser(true);
	}

	/**
	 * Source-flow variant: the RequestObject_C takes only REASON from dialog A instead of the
	 * whole model, reads the range straight from dialog A and always uses the log, even for tag
	 * paths.
	 */
	private void prepareJobCollectAllSourceObjects() {

		jobCollectAllObjects = new Job("Collect source objects") {

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				g_monitor = monitor;
				g_monitor.beginTask("Collecting source objects", IProgressMonitor.UNKNOWN);
				g_hasMoreWorkToDo = true;

				try {
					g_fileInformation = new FileInformations();
					g_currentObject_C = new RequestObject_C();

					// recover reason value entered in dialog a
					g_currentObject_C.putField(g_currentObject_A.getFieldsField("REASON"));
					g_currentObject_C.setSessionId(g_sessionId);

					// set fields non editable
					g_currentObject_C.setAllFieldsEditable("false");

					// control field options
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

					if (tos != null && tos.length > 0) {
						// check if collected files can be requested
						requestObject_C("requestObject_C_initial_");
						updateCurrentModel_C();

						g_currentObject_C.putField(new Field("SVNDIA", "true", false));
						prepareJobRequestDialog_C();
						jobShowRequestDialog_C.schedule(100);
					} else {
						Display.getDefault().syncExec(new Runnable() {
							@Override
							public void run() {
								MessageDialog.openInformation(Display.getDefault().getActiveShell(), "No objects found", "No objects were found to be requested!");
								jobShowRequestDialog_A.schedule(50);
							}
						});
					}
				} catch (Exception e) {
					new MdMessage(g_sessionId, 30, "Problem collecting all objects in object request", e, true);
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
							MessageDialog.openInformation(Display.getDefault().getActiveShell(), "Job has been canceled", "The collect all objects job has been canceled");
						}
					});
				}
			}
		});
		jobCollectAllObjects.setUser(true);
	}

	/**
	 * collect entry paths of impacted files/folders between start revision and
	 * end revision
	 * 
	 */
	@SuppressWarnings("deprecation")
	private void collectLogEntries() throws InterruptedException {
		Collection<SVNLogEntry> svnLogEntries = null;

		g_monitor.subTask("Collect all history for path: " + g_requestedFinalFullPath);
		svnLogEntries = getAllLogEntries(new String[] { g_requestedFinalRepoAccessPath });

		// Keyed by RELPTH, so a path changed in several revisions yields one entry: the entry
		// handled last replaces earlier values for that key. Insertion order has no effect on the
		// result because the list is sorted before being added.
		Map<String, FileInformation> providedEntries = new LinkedHashMap<String, FileInformation>();

		for (SVNLogEntry svnLogEntry : svnLogEntries) {
			@SuppressWarnings("unchecked")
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

				// use the active model
				IModel workObject = g_currentObject_B;
				if (workObject == null) {
					workObject = g_currentObject_C;
				}

				FileInformation fi = new FileInformationSVN(svnLogEntryPath, null, g_repositoryUrl, g_requestedUrl, g_ignoreEntryController, workObject, null);

				// For a copied path MDREVN keeps the value FileInformationSVN gave it; otherwise
				// it is the revision of this log entry, which the range check below reads.
				if (!fi.isFieldValue("CPYPTH")) {
					fi.putField(new Field("MDREVN", String.valueOf(revision)));
				}
				// The commit date and time of the log entry feed both the display timestamp and
				// SORT_TIMSTP.
				fi.putField(new Field("MDCMTD", DateTimeUtil.getFormatedDate(date)));
				fi.putField(new Field("MDCMTT", DateTimeUtil.getFormatedTime(date)));
				fi.putField(new Field("TIMSTP", DateTimeUtil.createTimestamp(fi.getFieldValue("MDCMTD"), fi.getFieldValue("MDCMTT"))));
				fi.putField(new Field("SORT_TIMSTP", DateTimeUtil.createSortTimestamp(fi.getFieldValue("MDCMTD"), fi.getFieldValue("MDCMTT"))));

				// Folders get no size. Deleted files get FILSIZE 0 and no FILSIZEKB; other files
				// are looked up with getDir at the entry's revision.
				if (!fi.isFolder()) {

					try {
						String logEntryPath = svnLogEntryPath.getPath(); // TODO check here what is used if copy path is set

						if (fi.hasActionDelete()) {
							// in case of a deleted file set file size to 0
							MdLog.logInfo("is delete of: " + fi.getFieldValue("OBJPTH") + fi.getFieldValue("MDOBJN"));
							fi.putField(new Field("FILSIZE", "0"));
						} else {
							SVNDirEntry svnDirEntry = g_svnRepository.getDir(logEntryPath, revision, false, null);
							MdPrintHelper.printSVNDirEntry(LOG, svnDirEntry);

							long filesize = svnDirEntry.getSize();
							fi.putField(new Field("FILSIZE", String.valueOf(filesize)));

							// KB rounding: 0 stays 0, 1 to 1023 bytes show as 1 KB, larger sizes
							// are truncated, e.g. 1500 gives 1 KB and 2048 gives 2 KB.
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
						// A lookup failure reports the error and leaves before the sorted entries
						// are added, so the fresh model keeps no children and the caller reports
						// that no objects were found.
						new MdMessage(g_sessionId, 30, "not possible to get directoryEntries for: " + svnLogEntryPath.getPath(), e, true);
						return;
					}
				}
				// Only logs when a relative path is seen again; the new entry still replaces the
				// stored one below if it passes the filters.
				FileInformation existingFi = providedEntries.get(fi.getFieldValue("RELPTH"));
				if (existingFi != null) {
					MdLog.logInfo("==>> compare fi2 to fi <<==");
					MdLog.logInfo("==>> path       : " + fi.getFieldValue("RELPTH"));
					MdLog.logInfo("==>> Rev. stored: " + existingFi.getFieldValue("MDREVN"));
					MdLog.logInfo("==>> Rev. new   : " + fi.getFieldValue("MDREVN"));
					MdLog.logInfo("==>> compare fi2 to fi <<==");
				}
				// revisions are inclusive

				if (!(g_startRevision <= fi.getLongFieldValue("MDREVN") && fi.getLongFieldValue("MDREVN") <= g_endRevision)) {
					// Inclusive range check: with 100..120, MDREVN 100 and 120 pass while 99 and
					// 121 are skipped.
					continue;
				}

				// exclude all paths with - folders and files - from other requested locations except of initially requested
				// files/folders
				if (fi.getFieldValue("OBJPTH").startsWith(g_requestedUrl) || (!fi.isFolder() && g_requestedUrl.startsWith(fi.getFieldValue("OBJPTH")))) {

					g_monitor.subTask(svnLogEntryPath.getType() + "\t" + svnLogEntryPath.getPath() + (svnLogEntryPath.getCopyPath() != null ? " (from " + svnLogEntryPath.getCopyPath() + " revision " + svnLogEntryPath.getCopyRevision() + ")" : ""));
					Thread.sleep(1);

					// Reached only by entries at or below the requested URL, and by files whose
					// object path is itself a prefix of the requested URL, i.e. files in a folder
					// that contains the requested location.
					providedEntries.put(fi.getFieldValue("RELPTH"), fi);
				}
			} // SVNLogEntryPaths
		} // SVNLogEntries

		g_monitor.setTaskName("Objects collected - sort");
		Thread.sleep(10);

		Collection<FileInformation> finalEntries = providedEntries.values();

		List<FileInformation> finalEntriesList = new ArrayList<FileInformation>(finalEntries);
		// Collections.sort uses FileInformation's natural ordering, so the model shows that order
		// rather than log order.
		Collections.sort(finalEntriesList);

		for (FileInformation fileInformation : finalEntriesList) {
			// Adds to g_currentObject_B when it exists, else to g_currentObject_C, matching the
			// choice of workObject above.
			if (g_currentObject_B != null) {
				g_currentObject_B.add(fileInformation);
			} else {
				g_currentObject_C.add(fileInformation);
			}
		}
		g_monitor.setTaskName("Prepare dialog");
	}

	/**
	 * collect differences of initially requested impacted files/folders between
	 * revision x and revision y
	 * 
	 * not used currently
	 * 
	 * TODO use option to process diff => deletions etc
	 * 
	 * TODO: check if added sources must also be evaluated, added sources means
	 * that a new path has been added
	 */
	@SuppressWarnings("unused")
	private void collectDiffEntries1() {
		g_monitor.setTaskName("Collect differences between: " + g_requestedUrl0 + " and " + g_requestedUrl1);

		// use the active model
		ITreeObject workObject = g_currentObject_B;
		if (workObject == null) {
			workObject = g_currentObject_C;
		}

		try {
			SVNURL svnurl0 = SVNURL.parseURIEncoded(g_requestedUrl0);
			SVNRevision rev0 = SVNRevision.create(g_startRevision);
			SVNURL svnurl1 = SVNURL.parseURIEncoded(g_requestedUrl1);
			SVNRevision rev1 = SVNRevision.create(g_endRevision);

			g_svnClientManager.getDiffClient().doDiffStatus(svnurl0, rev0, svnurl1, rev1, SVNDepth.INFINITY, true, new ISVNDiffStatusHandler() {
				public void handleDiffStatus(SVNDiffStatus svnDiffStatus) throws SVNException {
					SVNStatusType svnStatusType = svnDiffStatus.getModificationType();
					SVNURL svnurl = svnDiffStatus.getURL();

					MdLog.logDebug(LOG, svnurl.toString());
					MdLog.logDebug(LOG, svnStatusType.toString());

					g_monitor.subTask("detected entry: " + svnStatusType + " / " + svnurl);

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
			MdLog.logError(LOG, e);
		}

		List<FileInformation> allFileInformations = new ArrayList<FileInformation>();

		if (!addedFiles.isEmpty()) {
			for (SVNDiffStatus svnDiffStatus : addedFiles) {
				if (g_monitor.isCanceled()) {
					g_hasMoreWorkToDo = false;
					return;
				}
				FileInformation fi = new FileInformationSVN(svnDiffStatus, null, g_repositoryUrl, g_requestedParentUrl1, g_ignoreEntryController, workObject, null);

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
				FileInformation fi = new FileInformationSVN(svnDiffStatus, null, g_repositoryUrl, g_requestedParentUrl1, g_ignoreEntryController, workObject, null);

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
				FileInformation fi = new FileInformationSVN(svnDiffStatus, null, g_repositoryUrl, g_requestedParentUrl1, g_ignoreEntryController, workObject, null);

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
	 * process files of the diff collector, sort them and add information to
	 * model
	 * 
	 * 
	 * @param addedFiles
	 * @param modifiedFiles
	 * @param deletedFiles
	 */
	protected void processFiles(List<SVNInformation> addedFiles, List<SVNInformation> modifiedFiles, List<SVNInformation> deletedFiles) throws InterruptedException {
		// use the active model
		IModel workObject = g_currentObject_B;
		if (workObject == null) {
			workObject = g_currentObject_C;
		}

		// Merged in the order added, modified, deleted. putAll replaces by RELPTH, so when one
		// path is in more than one list the later list's entry wins, e.g. a path both modified and
		// deleted ends up as its deleted entry. Null or empty lists add nothing.
		Map<String, FileInformation> providedEntries = new LinkedHashMap<String, FileInformation>();

		// process all files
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

		// end processing of all files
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
	 * process collected svn information and add interesting stuff to the active
	 * model
	 * 
	 * @param collectedFiles
	 * @param workObject
	 * @return
	 * @throws InterruptedException
	 */
	@SuppressWarnings("deprecation")
	private Map<String, FileInformation> processFiles(List<SVNInformation> collectedFiles, IModel workObject) throws InterruptedException {
		// Unlike collectLogEntries, every changed path of each collected log entry is added, with
		// no revision range check, no requested-path filter and no cancel check, and entries are
		// built relative to g_requestedParentUrl1. An SVNInformation without a log entry is
		// skipped; a null or empty list gives an empty map.
		Map<String, FileInformation> providedEntries = new LinkedHashMap<String, FileInformation>();

		if (collectedFiles != null && !collectedFiles.isEmpty()) {
			for (SVNInformation svnInformation : collectedFiles) {
				SVNLogEntry svnLogEntry = svnInformation.getLogEntry();
				if (svnLogEntry != null) {
					@SuppressWarnings("unchecked")
					long revision = svnLogEntry.getRevision();
					Date date = svnLogEntry.getDate();

					Collection<SVNLogEntryPath> svnLogEntriesPaths = svnLogEntry.getChangedPaths().values();

					for (SVNLogEntryPath svnLogEntryPath : svnLogEntriesPaths) {

						FileInformation fi = new FileInformationSVN(svnLogEntryPath, null, g_repositoryUrl, g_requestedParentUrl1, g_ignoreEntryController, workObject, null);

						if (!fi.isFieldValue("CPYPTH")) {
							fi.putField(new Field("MDREVN", String.valueOf(revision)));
						}
						fi.putField(new Field("MDCMTD", DateTimeUtil.getFormatedDate(date)));
						fi.putField(new Field("MDCMTT", DateTimeUtil.getFormatedTime(date)));
						fi.putField(new Field("TIMSTP", DateTimeUtil.createTimestamp(fi.getFieldValue("MDCMTD"), fi.getFieldValue("MDCMTT"))));
						fi.putField(new Field("SORT_TIMSTP", DateTimeUtil.createSortTimestamp(fi.getFieldValue("MDCMTD"), fi.getFieldValue("MDCMTT"))));

						if (!fi.isFolder()) {

							try {
								String logEntryPath = svnLogEntryPath.getPath();

								if (fi.hasActionDelete()) {
									// in case of a deleted file set file size to 0
									MdLog.logInfo("is delete of: " + fi.getFieldValue("OBJPTH") + fi.getFieldValue("MDOBJN"));
									fi.putField(new Field("FILSIZE", "0"));
								} else {
									SVNDirEntry svnDirEntry = g_svnRepository.getDir(logEntryPath, revision, false, null);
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
									fi.putField(new Field("FILSIZEKB", String.valueOf(filesize) + " KB"));
								}
							} catch (SVNException e) {
								// Unlike collectLogEntries, a failed size lookup is reported and
								// the entry is still added, just without FILSIZE.
								new MdMessage(g_sessionId, 30, "not possible to get directoryEntries for: " + svnLogEntryPath.getPath(), e, true);
							}
						}

						g_monitor.subTask(svnLogEntryPath.getType() + "\t" + svnLogEntryPath.getPath() + (svnLogEntryPath.getCopyPath() != null ? " (from " + svnLogEntryPath.getCopyPath() + " revision " + svnLogEntryPath.getCopyRevision() + ")" : ""));
						Thread.sleep(1);

						// Within one list, the last changed path with a given RELPTH wins.
						providedEntries.put(fi.getFieldValue("RELPTH"), fi);
					} // SVNLogEntryPaths
				}
			} // SVNLogEntries
		} // if
		return providedEntries;
	}

	/**
	 * Allows the user to select objects that should be requested from the
	 * repository
	 */
	private void prepareJobRequestDialog_B() {

		jobShowRequestDialog_B = new Job("Request Dialog") {

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				g_monitor = monitor;
				g_hasMoreWorkToDo = true;

				// done() is signalled before the dialog opens; the job thread then waits in
				// syncExec while the dialog runs on the UI thread.
				jobShowRequestDialog_B.done(Status.OK_STATUS);
				MdLog.logInfo("jobShowRequestDialog_B done.");

				try {
					Display.getDefault().syncExec(new Runnable() {
						@Override
						public void run() {
							try {
								g_currentObject_B.setObjectStore(g_point_dialog_B);
								RequestDialog_B dialog_B = new RequestDialog_B(Display.getDefault().getActiveShell(), g_currentObject_B);
								dialog_B.open();
								g_point_dialog_B = dialog_B.getDialogPoint();

								int dialogReturnCode = dialog_B.getDialogReturnCode();

								// OK requests only; Next also sets COMMIT and g_doCommit so the
								// request job chains the commit job; Back reopens dialog A with
								// its kept object. Any other return code ends the wizard.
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
								new MdMessage(g_sessionId, 30, "problems collection files", e, true);
							}
						}
					});
				} catch (Exception e) {
					new MdMessage(g_sessionId, 30, "Problem showing the request dialog", e, true);
				}
				monitor.done();
				return Status.OK_STATUS;
			}
		};

		jobShowRequestDialog_B.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {
				if (!event.getResult().isOK()) {
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							MessageDialog.openInformation(Display.getDefault().getActiveShell(), "Job has been canceled", "The show object request dialog has been canceled");
						}
					});
				}
			}
		});
		jobShowRequestDialog_B.setSystem(true);

	}

	/**
	 * Allows the user to select objects that should be requested from the
	 * repository
	 */
	private void prepareJobRequestDialog_C() {

		// Mirrors dialog B for the source flow, on g_currentObject_C and the C request job.
		jobShowRequestDialog_C = new Job("Request Source Dialog") {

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
								// Dialog C shares g_point_dialog_B with dialog B, so either opens
								// at the last position of both.
								g_currentObject_C.setObjectStore(g_point_dialog_B);
								RequestDialog_C dialog_C = new RequestDialog_C(Display.getDefault().getActiveShell(), g_currentObject_C);
								dialog_C.open();
								g_point_dialog_B = dialog_C.getDialogPoint();

								int dialogReturnCode = dialog_C.getDialogReturnCode();

								// OK clears g_doCommit, so a Next chosen on an earlier pass, e.g.
								// before the request returned errors and reopened this dialog,
								// does not lead to a commit now.
								if (dialogReturnCode == IDialogConstants.OK_ID) {
									g_doCommit = false;
									prepareRequestJob3C();
									requestJob3.schedule(10);
								} else if (dialogReturnCode == IDialogConstants.NEXT_ID) {
									g_doCommit = true;
									Field commitField = new Field("COMMIT", "true", "false");
									g_currentObject_C.putField(commitField);
									prepareRequestJob3C();
									requestJob3.schedule(10);
								} else if (dialogReturnCode == IDialogConstants.BACK_ID) {
									jobShowRequestDialog_A.schedule(50);
								}
							} catch (Exception e) {
								new MdMessage(g_sessionId, 30, "problems collection files", e, true);
							}
						}
					});
				} catch (Exception e) {
					new MdMessage(g_sessionId, 30, "Problem showing the request dialog", e, true);
				}
				monitor.done();
				return Status.OK_STATUS;
			}
		};

		jobShowRequestDialog_C.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {
				if (!event.getResult().isOK()) {
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							MessageDialog.openInformation(Display.getDefault().getActiveShell(), "Job has been canceled", "The show object request dialog has been canceled");
						}
					});
				}
			}
		});
		jobShowRequestDialog_C.setSystem(true);
	}

	/**
	 * perform the request for all selected objects
	 */
	private void prepareRequestJob3B() {
		requestJob3 = new Job("Request objects") {

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				// The progress total counts all children, selected or not.
				int objectCount = g_currentObject_B.getChildren().length;

				g_monitor = monitor;
				g_monitor.beginTask("Request objects", objectCount);
				g_hasMoreWorkToDo = true;

				// control field options
				g_currentObject_B.putField(new Field("CHKONLY", "false", false));
				g_currentObject_B.putField(new Field("REQRMT", "false", false));

				try {
					// With CHKONLY now false, this second requestObject_B call requests the
					// selected objects instead of checking them; the package descriptions start as
					// requestObject_B_Request_1_.
					requestObject_B("requestObject_B_Request_");
				} catch (UserException e) {
					// A UserException ends the chain with OK status: only the message, no commit
					// and no view refresh.
					new MdMessage(g_sessionId, 30, "Problem requesting objects", e, true);
					g_monitor.done();
					return Status.OK_STATUS;
				}
				g_monitor.done();

				// After the request, either chains the commit job or refreshes the object view and
				// reports completion on the UI thread.
				if (g_doCommit) {
					prepareCommitJobB();
					commitJob.schedule();
				} else {
					Display.getDefault().syncExec(new Runnable() {
						@Override
						public void run() {
							ViewController.refreshView("com.md.mdcms.views.MdObjectView", g_sessionId, null);
							MessageDialog.openInformation(Display.getDefault().getActiveShell(), "Object request finished", "The object request finished.");
						}
					});
				}
				return Status.OK_STATUS;
			}
		};

		requestJob3.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {
				if (!event.getResult().isOK()) {
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							MessageDialog.openInformation(Display.getDefault().getActiveShell(), "Commit job canceled", "The prepare commit job has been canceled");
						}
					});
				}
			}
		});
		requestJob3.setUser(true);
	}

	/**
	 * perform the request for all selected objects
	 */
	private void prepareRequestJob3C() {
		requestJob3 = new Job("Request source objects") {

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				int objectCount = g_currentObject_C.getChildren().length;

				g_monitor = monitor;
				g_monitor.beginTask("Request source objects", objectCount);
				g_hasMoreWorkToDo = true;

				// control field options
				g_currentObject_C.putField(new Field("CHKONLY", "false", false));
				g_currentObject_C.putField(new Field("REQRMT", "false", false));
				try {
					requestObject_C("requestObject_C_Request_");
					updateCurrentModel_C();

					// The C flow reads the server rows right after the request; if any package
					// reported ERRFND, the dialog is shown again with the marked rows and neither
					// commit nor completion message follows.
					if (g_currentObject_C.isFieldValue("ERRFND")) {
						g_currentObject_C.putField(new Field("SVNDIA", "true", false));
						prepareJobRequestDialog_C();
						jobShowRequestDialog_C.schedule(100);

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
								MessageDialog.openInformation(Display.getDefault().getActiveShell(), "Object request finished", "The object request finished.");
							}
						});
					}
				} catch (UserException e) {
					// A UserException is only logged; the monitor is finished and nothing is shown
					// to the user.
					MdLog.logError(LOG, e);
				}
				g_monitor.done();

				return Status.OK_STATUS;
			}
		};

		requestJob3.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {
				if (!event.getResult().isOK()) {
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							MessageDialog.openInformation(Display.getDefault().getActiveShell(), "Commit job canceled", "The prepare commit job has been canceled");
						}
					});
				}
			}
		});
		requestJob3.setUser(true);
	}

	/**
	 * perform the commit for all selected objects
	 */
	private void prepareCommitJobB() {
		commitJob = new Job("Commit objects") {

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				g_monitor = monitor;
				g_monitor.beginTask("Commit objects", IProgressMonitor.UNKNOWN);
				g_monitor.subTask("Prepare objects");

				// Refreshes the children from the request job's response before committing, so
				// each Selection field is rebuilt from the server's ERRROW and IGNROW flags and
				// only still-selected files are committed.
				updateCurrentModel_B();
				g_currentObject_B.putField(new Field("COMMIT", "true"));
				try {
					commitObject_B();
				} catch (UserException e) {
					new MdMessage(g_sessionId, 30, "Problem committing objects", e, true);
					g_monitor.done();
					return Status.OK_STATUS;
				}

				g_monitor.done();

				Display.getDefault().syncExec(new Runnable() {
					@Override
					public void run() {
						ViewController.refreshView("com.md.mdcms.views.MdObjectView", g_sessionId, null);
						MessageDialog.openInformation(Display.getDefault().getActiveShell(), "Object request and commit finished", "The object request and commit finished.");
					}
				});

				return Status.OK_STATUS;
			}
		};

		commitJob.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {
				if (!event.getResult().isOK()) {
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							MessageDialog.openInformation(Display.getDefault().getActiveShell(), "Commit job canceled", "The prepare commit job has been cancelled");
						}
					});
				}
			}
		});
		commitJob.setUser(true);
	}

	/**
	 * perform the commit for all selected objects
	 */
	private void prepareCommitJobC() {
		commitJob = new Job("Commit source objects") {

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				g_monitor = monitor;
				g_monitor.beginTask("Commit source objects", IProgressMonitor.UNKNOWN);
				g_monitor.subTask("Prepare objects");

				updateCurrentModel_C();
				g_currentObject_C.putField(new Field("COMMIT", "true"));
				try {
					commitObject_C();
				} catch (UserException e) {
					// A UserException is printed to standard error, and the completion message
					// still appears afterwards.
					e.printStackTrace();
				}
				g_monitor.done();

				Display.getDefault().syncExec(new Runnable() {
					@Override
					public void run() {
						ViewController.refreshView("com.md.mdcms.views.MdObjectView", g_sessionId, null);
						MessageDialog.openInformation(Display.getDefault().getActiveShell(), "Object request and commit finished", "The object request and commit finished.");
					}
				});

				return Status.OK_STATUS;
			}
		};

		commitJob.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {
				if (!event.getResult().isOK()) {
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							MessageDialog.openInformation(Display.getDefault().getActiveShell(), "Commit job canceled", "The prepare commit job has been cancelled");
						}
					});
				}
			}
		});
		commitJob.setUser(true);
	}

	/**
	 * Merges the latest response operation back into the B model: request codes, detail-function
	 * fields, retitled header items and per-row results. Without a SCREEN container nothing
	 * changes.
	 */
	private void updateCurrentModel_B() {
		Operation operation = g_currentObject_B.getResponseOperation();

		if (operation.getContainer("SCREEN") == null) {
			return;
		}

		Container screenContainer = operation.getContainer("SCREEN");

		g_currentObject_B.setRequestCodes(operation.getRequestCodes());

		String function = g_currentObject_B.getDETAIL_FUNCTION();
		g_currentObject_B.addUpdateFields(screenContainer.getFieldMap(function));

		// New Items with designated Title and retrieve follwing header items
		Map<String, Item> headerItemsNew = new LinkedHashMap<String, Item>();
		Map<String, Item> headerItems = screenContainer.getHeaders(function);

		int headerCounter = 0;
		String headerTitle = null;
		// Builds the headers in HEADER_FIELDS_B order, creating an Item named after the field when
		// the response has none, and replacing its text unless the title is DEFINED.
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

		// The nth selected child is paired with the nth response row. This holds because
		// requestObject_B sent rows only for selected children, in child order, and appended the
		// package grids in the same order. Unselected children use no row; selected children
		// beyond the last row keep their fields.
		int counter = 0;

		for (ITreeObject fi : fis) {
			if (fi.isFieldValue("Selection")) {
				if (rows.size() > counter) {
					Row row = rows.get(counter);
					if (row != null) {
						fi.addUpdateFields(row.getSortedItemsMapAsFieldsOld(function));
					}
				}

				// Rebuilds Selection from the row flags: IGNROW gives the false/false/false
				// variant, ERRROW alone false/false/true, and a clean row true/true/true.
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

	/**
	 * Same merge for the C model, except that headers come from HEADER_FIELDS_C without retitling,
	 * each matched child also takes the model's fields via putFieldsFrom plus the session id, and
	 * an ERRROW row without IGNROW is set like a clean row.
	 */
	private void updateCurrentModel_C() {
		Operation operation = g_currentObject_C.getResponseOperation();

		if (operation.getContainer("SCREEN") == null) {
			return;
		}

		Container screenContainer = operation.getContainer("SCREEN");

		g_currentObject_C.setRequestCodes(operation.getRequestCodes());

		String function = g_currentObject_C.getDETAIL_FUNCTION();
		g_currentObject_C.addUpdateFields(screenContainer.getFieldMap(function));

		// New Items with designated Title and retrieve follwing header items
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

	/**
	 * request all selected files for indication of possible conflicts
	 * 
	 * @param description
	 * @throws UserException
	 */
	@SuppressWarnings("unlikely-arg-type")
	private void requestObject_B(String description) throws UserException {

		Operation totalOutOperation = null;

		Operation operation = new Operation();

		// GLOBAL carries language and detail function, KEYLIST the model keys. The KEYLIST
		// container is reused for every package, with its grids cleared first.
		Container container = new Container("GLOBAL");
		container.add(FIELD_LANGID);
		container.addField("FUNCTION", g_currentObject_B.getDETAIL_FUNCTION());

		operation.add(container);

		container = new Container("KEYLIST");
		container.add(g_currentObject_B.getKeys());
		operation.add(container);

		// Key column names, grid name and rows per package come from MdStore for the detail
		// function; keymax must be positive for the batching loop to advance.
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

		ITreeObject[] fis = g_currentObject_B.getChildren();
		totalFis = fis.length;
		// Batching example: 250 children with keymax 100 give packages [0,100), [100,200) and
		// [200,250), one middleware call each. With no children no call is made and a null
		// response operation is stored.
		if (totalFis < endIndex) {
			endIndex = totalFis;
		}
		boolean errfndValue = false; // a neutral success value

		while (totalFis > fisCounter) {
			Rows rows = new Rows();
			// Cleared so each package sends only its own grid.
			container.setGrids(null);

			for (int i = startIndex; i < endIndex; i++) {
				ITreeObject fi = fis[i];

				// Only selected children become rows, numbered from 1 within each package, but
				// every child advances fisCounter, so a package may hold fewer than keymax rows or
				// none at all.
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

					// These totals over all packages go into g_fileInformation, which the commit
					// step uses for its progress title and scale.
					totalFileSizeRequested = totalFileSizeRequested + fi.getLongFieldValue("FILSIZE");
					totalFilesRequestedCounter++;
				}
				fisCounter++;
			}

			Grid grid = new Grid(keygrd);
			grid.setRows(rows);
			container.add(grid);

			// The description grows cumulatively: requestObject_B_initial_1_, then
			// requestObject_B_initial_1_2_, and so on.
			description = description + packageCounter + "_";
			Operation outOperation = ConnectionController.runMiddleware(g_currentObject_B, Operation.class, operation, description);

			// The first package's response becomes the total; the grid rows of each later response
			// are appended to it, and ERRFND is set on the total once any later package reports
			// it. Every response must hold a SCREEN container with the keygrd grid.
			if (packageCounter > 1) {
				if (!errfndValue && outOperation.getContainer("SCREEN").isFieldValue("ERRFND")) {
					totalOutOperation.getContainer("SCREEN").setFieldValue("ERRFND", "true");
					errfndValue = true;
				}
				totalOutOperation.getContainer("SCREEN").getGrid(keygrd).getRows().getRows().addAll(outOperation.getContainer("SCREEN").getGrid(keygrd).getRows().getRows());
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
		// Only the merged response is stored on the model; updateCurrentModel_B then reads the
		// model's response operation.
		g_currentObject_B.setOnlyResponseOperation(totalOutOperation);
	}

	/**
	 * Same batching and merging as requestObject_B, applied to the C model, with the description
	 * growing the same way.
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
		boolean errfndValue = false; // a neutral success value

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

					totalFileSizeRequested = totalFileSizeRequested + fi.getLongFieldValue("FILSIZE");
					totalFilesRequestedCounter++;
				}
				fisCounter++;
			}

			Grid grid = new Grid(keygrd);
			grid.setRows(rows);
			container.add(grid);

			description = description + packageCounter + "_";
			Operation outOperation = ConnectionController.runMiddleware(g_currentObject_C, Operation.class, operation, description);

			if (packageCounter > 1) {
				if (!errfndValue && outOperation.getContainer("SCREEN").isFieldValue("ERRFND")) {
					totalOutOperation.getContainer("SCREEN").setFieldValue("ERRFND", "true");
					errfndValue = true;
				}
				totalOutOperation.getContainer("SCREEN").getGrid(keygrd).getRows().getRows().addAll(outOperation.getContainer("SCREEN").getGrid(keygrd).getRows().getRows());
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
	 * Commits the selected files package by package, using the keys, grid and package size of the
	 * second detail function. Before a file's row is added, its content is copied from SVN to
	 * CMTOBJ under CMTPTH on the IFS. Folders are never sent, deletions are sent without a copy,
	 * and a file whose copy fails gets no row.
	 */
	private void commitObject_B() throws UserException {

		Operation totalOutOperation = null;

		String detailFunction = g_currentObject_B.getDETAIL_FUNCTION_2();

		// TODO: Not all keys of grid would be needed just keys required for COMMIT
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

		boolean errfndValue = false; // a neutral success value

		// One target IFS directory, read once from the model, for all files.
		String cmtpthValue = g_currentObject_B.getFieldValue("CMTPTH");

		// The progress total uses the totals requestObject_B stored, so the request step must run
		// before this one.
		g_monitor.beginTask("Committing total " + g_fileInformation.getTotalFiles() + " / total filesize: " + g_fileInformation.getTotalFileSize(), g_fileInformation.getTotalFileSizeForMonitor());

		while (totalFis > fisCounter) {

			Rows rows = new Rows();

			outputContainer.setGrids(null);

			for (int i = startIndex; i < endIndex; i++) {
				ITreeObject fi = fis[i];

				if (fi.isFieldValue("Selection")) {
					if (!fi.isFolder()) { // copy just files

						Row outputRow = new Row(rowNrCounter);
						if (!fi.isFolder()) {

							g_monitor.subTask("Committing file: " + FilenameUtils.concat(fi.getFieldValue("OBJPTH"), fi.getFieldValue("MDOBJN")));
							if (((FileInformation) fi).hasActionDelete()) {
								// do nothing for deletions
							} else {
								copySVNFileToIfsFile(cmtpthValue, fi);
								// A failed copy skips the key row and the progress step;
								// fisCounter is advanced here because continue bypasses the
								// increment at the end of the loop body.
								if (g_copyFailed) {
									fisCounter++;
									continue;
								}
							}
							// Progress advances by FILSIZE divided by g_fileInformation's factor,
							// with integer division, so a file smaller than the factor adds
							// nothing. FILSIZE must parse as a long.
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

			// Each package's description is built fresh as commitObject_B_commit_<n>_, unlike the
			// cumulative request descriptions; responses are merged as in requestObject_B.
			Operation outOperation = ConnectionController.runMiddleware(g_currentObject_B, Operation.class, outputOperation, "commitObject_B_commit_" + packageCounter + "_");

			if (packageCounter > 1) {
				if (!errfndValue && outOperation.getContainer("SCREEN").isFieldValue("ERRFND")) {
					totalOutOperation.getContainer("SCREEN").setFieldValue("ERRFND", "true");
					errfndValue = true;
				}
				totalOutOperation.getContainer("SCREEN").getGrid(keygrd).getRows().getRows().addAll(outOperation.getContainer("SCREEN").getGrid(keygrd).getRows().getRows());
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
	 * Same commit loop as commitObject_B, applied to the C model.
	 */
	private void commitObject_C() throws UserException {

		Operation totalOutOperation = null;

		String detailFunction = g_currentObject_C.getDETAIL_FUNCTION_2();

		// TODO: Not all keys of grid would be needed just keys required for COMMIT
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

		boolean errfndValue = false; // a neutral success value

		String cmtpthValue = g_currentObject_C.getFieldValue("CMTPTH");

		g_monitor.beginTask("Committing total " + g_fileInformation.getTotalFiles() + " / total filesize: " + g_fileInformation.getTotalFileSize(), g_fileInformation.getTotalFileSizeForMonitor());

		while (totalFis > fisCounter) {
			Rows rows = new Rows();

			outputContainer.setGrids(null);

			for (int i = startIndex; i < endIndex; i++) {
				ITreeObject fi = fis[i];

				if (fi.isFieldValue("Selection")) {
					if (!fi.isFolder()) { // copy just files

						Row outputRow = new Row(rowNrCounter);
						if (!fi.isFolder()) {

							g_monitor.subTask("Committing file: " + FilenameUtils.concat(fi.getFieldValue("OBJPTH"), fi.getFieldValue("MDOBJN")));
							if (((FileInformation) fi).hasActionDelete()) {
								// do nothing for deletions
							} else {
								copySVNFileToIfsFile(cmtpthValue, fi);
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
				}
				fisCounter++;
			}

			Grid grid = new Grid(keygrd);
			grid.setRows(rows);
			outputContainer.add(grid);

			Operation outOperation = ConnectionController.runMiddleware(g_currentObject_C, Operation.class, outputOperation, "commitObject_C_commit_" + packageCounter + "_");

			if (packageCounter > 1) {
				if (!errfndValue && outOperation.getContainer("SCREEN").isFieldValue("ERRFND")) {
					totalOutOperation.getContainer("SCREEN").setFieldValue("ERRFND", "true");
					errfndValue = true;
				}
				totalOutOperation.getContainer("SCREEN").getGrid(keygrd).getRows().getRows().addAll(outOperation.getContainer("SCREEN").getGrid(keygrd).getRows().getRows());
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
	 * copy a svn repository file to the destination file on the system/jt400 object
	 * 
	 * @param cmtpthValue
	 * @param fileInfo
	 */
	private void copySVNFileToIfsFile(String cmtpthValue, ITreeObject fileInfo) {

		long start_mil = System.currentTimeMillis();
		// Reset first so the caller sees only this call's outcome.
		g_copyFailed = false;
		SVNProperties fileProperties = new SVNProperties();

		try {
			// not copy folders
			if (!fileInfo.isFolder()) {
				// The AS400 connection comes from the repository registered for g_sessionId; the
				// target is CMTOBJ under cmtpthValue.
				AS400 as400 = ConnectionController.getRepositoriesWithSession().get(g_sessionId).getiSeriesSession().getAs400();
				IFSFile iFSfile = MdFileUtil.createIFSFile(as400, g_sessionId, cmtpthValue, fileInfo.getFieldValue("CMTOBJ"));
				// createNewFile returns false when the file already exists; the result is only
				// logged and the copy goes ahead either way.
				boolean createNewFile = iFSfile.createNewFile();
				MdLog.logInfo(">>>>>>>>>>>>>>>>>>>>>> IFSFile: " + cmtpthValue + " / " + fileInfo.getFieldValue("CMTOBJ") + " / create: " + createNewFile + "<<<<<<<<<<<<<<<<<<<<<<");
				IFSFileOutputStream ifsfos = new IFSFileOutputStream(iFSfile);

				// The content of ENTPTH at revision MDREVN is streamed straight into the IFS
				// stream; file properties are collected into fileProperties and not read further.
				String entryPath = fileInfo.getFieldValue("ENTPTH");
				// copy the source file to the ifsfos
				g_svnRepository.getFile(entryPath, fileInfo.getLongFieldValue("MDREVN"), fileProperties, ifsfos);
				MdLog.logInfo(">>>>>>>>>>>>>>>>>>>>>>>> written for commit! <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
				ifsfos.flush();
				ifsfos.close();

				// With debug logging on, reads the written file back and logs its whole content;
				// read errors here are logged without marking the copy as failed.
				if (MdPlugin.LOG_DEBUG && iFSfile.exists()) {
					StringBuffer sb = new StringBuffer();
					BufferedReader reader = null;
					try {
						reader = new BufferedReader(new IFSFileReader(iFSfile));
						String line = null;
						while ((line = reader.readLine()) != null) {
							sb.append(line);
							sb.append("\n");
						}
						reader.close();

						MdLog.logInfo("File committed ================================>>>>");
						MdLog.logInfo(sb.toString());
						MdLog.logInfo("File committed ================================>>>>");
					} catch (AS400SecurityException e1) {
						MdLog.logError(e1);
					} catch (IOException e1) {
						MdLog.logError(e1);
					}

				}
			}
		} catch (SVNException e) {
			// Any SVN, authority or I/O failure marks the copy failed, so the commit loop drops
			// this file's row.
			g_copyFailed = true;
			MdLog.logError(e);
		} catch (AS400SecurityException e) {
			g_copyFailed = true;
			MdLog.logError(e);
		} catch (IOException e) {
			g_copyFailed = true;
			MdLog.logError(e);
		}

		long end_mil = System.currentTimeMillis();
		MdLog.logInfo("JT400 upload time = " + (end_mil - start_mil) + " milliseconds!");
	}

}
