/*
 * Runs an SVN object request for objects picked in a repository browser as a chain of Eclipse
 * jobs, each one scheduled by the one before it. The first job works out the request path and
 * revision range from the selection. Dialog A then takes the request header, and F5 there branches
 * to model B (objects) or model C (sources), whose collect job turns the SVN log into one row per
 * changed path. Dialog B or C sends the selected rows to the middleware in packages of keymax.
 * With F5, a commit job copies each file's content into an IFS folder before committing the same
 * rows package by package. The jobs share state through the g_ fields, so the model that dialog A
 * leaves null decides which branch later code takes, and all UI work goes through Display.syncExec
 * or asyncExec because the jobs run off the UI thread.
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
import com.md.mdcms.svn.subclipse.model.FileInformationSVNT;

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
import org.tigris.subversion.subclipse.core.resources.RemoteResource;
import org.tmatesoft.svn.core.SVNDirEntry;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNLogEntry;
import org.tmatesoft.svn.core.SVNLogEntryPath;
import org.tmatesoft.svn.core.SVNProperties;

/**
 * Holds the job objects of one request chain; each prepare method builds a fresh job into its
 * field just before that job is scheduled, and the job bodies call done() on those same fields.
 */
public class SVNTObjectRequestControllerDRel2 extends SVNTBaseObjectRequestController {

	private static Logger LOG = LogManager.getLogger(SVNTObjectRequestControllerDRel2.class);

	/**
	 * Column order of model B's grid header. It is paired index by index with
	 * HEADER_FIELDS_TITLE_B, so both lists must keep the same length of nine entries.
	 */
	private static final List<String> HEADER_FIELDS_B = Arrays.asList("Selection", "MDOBJN", "OBJPTH", "Timestamp",
			"Size", "Extension", "RMTACT", "MDREVN", "ERRMSG");
	/**
	 * An entry of "DEFINED" keeps the title the screen container supplies, and any other entry
	 * replaces it; for example, index 7 pairs MDREVN with the title "Revision".
	 */
	private static final List<String> HEADER_FIELDS_TITLE_B = Arrays.asList("Sel", "DEFINED", "DEFINED", "Timestamp",
			"Size", "Extension", "DEFINED", "Revision", "DEFINED");

	/**
	 * Built by prepareJobCollectSelectedObjects; its run body refers back to this field to call
	 * done(), so the field must be assigned before the job is scheduled.
	 */
	private Job jobCollectSelectedObjects = null;
	/**
	 * Kept after its first run: dialogs B and C (F2) and the "No objects found" path reschedule
	 * this same instance to return to dialog A, so the model and dialog position survive.
	 */
	private Job jobShowRequestDialog_A = null;

	/**
	 * Shared by the collect-all and collect-source variants; whichever prepare method ran last
	 * owns it.
	 */
	private Job jobCollectAllObjects = null;
	private Job jobShowRequestDialog_B = null;
	private Job jobShowRequestDialog_C = null;

	/**
	 * Shared by the B and C request variants; prepareRequestJob3B or prepareRequestJob3C replaces
	 * it before each schedule.
	 */
	private Job requestJob3 = null;
	/**
	 * Replaced by prepareCommitJobB or prepareCommitJobC; it is only scheduled from a request job
	 * when g_doCommit is true.
	 */
	private Job commitJob = null;

	/**
	 * Set by F5 in dialog B or C and cleared again when a plain request is chosen there.
	 */
	private boolean g_doCommit = false;
	/**
	 * Reset at the start of each copySVNFileToIfsFile call and set on an SVN, IFS security or I/O
	 * failure. The commit loops read it right after each copy to decide whether the row is sent.
	 */
	private boolean g_copyFailed = false;
	/**
	 * Chooses the request path in the collect job: true uses the selected resource's own URL, and
	 * false uses the parent URL of the last selected object.
	 */
	private boolean oneSelection = true;

	public SVNTObjectRequestControllerDRel2() {
		init();
	}

	private void init() {
		Controller.loadFunctionsAndDdls();
	}

	/**
	 * Entry point. The first selected object supplies the start revision, and the last one
	 * supplies the end revision and the requested resource; with one selection they are the same
	 * object. get(0) is called before any check, so the list must not be empty. A null session id
	 * does nothing, a session id of zero or less shows a connection error, and only a positive id
	 * with a resolved repository starts the job chain.
	 */
	@Override
	public void controlObjectRequests(List<Object> selectedObjects, Integer sessionId, boolean defaultRepository) {
		g_reason = "SVN";
		g_sessionId = sessionId;
		Object selectedObject0 = selectedObjects.get(0);
		Object selectedObject1 = selectedObjects.get(selectedObjects.size() - 1);

		// Any count above one switches to the parent-URL path, for example two files from the same
		// folder.
		if (selectedObjects.size() > 1)
			oneSelection = false;

		MdLog.logDebug(LOG, "selectedObjects count: " + selectedObjects.size());

		determineSessionId(defaultRepository, new LocationObject("SVN Object Request Diffs", selectedObjects));

		// If the first object is not a RepositoryResource, null is passed on, and
		// determineRevisions logs the resulting exception and keeps the previous start revision.
		RepositoryResource requestedRepositoryResource0 = null;
		if (selectedObject0 instanceof RepositoryResource) {
			requestedRepositoryResource0 = (RepositoryResource) selectedObject0;
		}

		// If the last object is not a RemoteResource, g_requestedRepositoryResource keeps the
		// value it had before this call.
		if (selectedObject1 instanceof RemoteResource) {
			g_requestedRepositoryResource = (RemoteResource) selectedObject1;
		}

		// g_sessionId is checked after determineSessionId has run, not the sessionId argument.
		if (g_sessionId != null) {
			if (g_sessionId > 0) {
				if (determineMdSVNRepository()) {
					determineRevisions(requestedRepositoryResource0);
					prepareJobCollectSelectedObjects();
					jobCollectSelectedObjects.schedule(20);
				}
			} else {
				MessageDialog.openError(Display.getDefault().getActiveShell(), "Error establishing connection",
						"The connection to the repository could not be opened, please contact your administrator");
			}
		}
	}

	/**
	 * Parses both revision strings as longs. A parse failure or null resource is logged, and the
	 * affected bound keeps its previous value.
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
			String revision1 = g_requestedRepositoryResource.getRevision().toString();
			long rev1 = Long.valueOf(revision1);
			g_endRevision = rev1;
		} catch (Exception e) {
			MdLog.logError(e);
		}
		// Equal bounds turn into a range from revision 0. For example, start 57 and end 57 become
		// 0..57, so the log covers the whole history up to that revision instead of a single one.
		if (g_endRevision == g_startRevision) {
			g_startRevision = 0;
		}
	}

	/**
	 * First job of the chain. It resolves the request URL and access path; for paths containing
	 * "tags" it walks the log history and passes each changed path to evaluatePath; then it
	 * schedules dialog A.
	 */
	private void prepareJobCollectSelectedObjects() {
		jobCollectSelectedObjects = new Job("Collect selected objects") {
			protected IStatus run(IProgressMonitor monitor) {
				g_monitor = monitor;
				g_monitor.beginTask("Obtaining request information for requested object", IProgressMonitor.UNKNOWN);
				g_hasMoreWorkToDo = true;
				try {
					// g_requestedRepositoryResource must already be set. Otherwise the
					// NullPointerException is caught below and reported as an MdMessage, and
					// dialog A is not shown.
					g_requestedUrl = g_requestedRepositoryResource.getUrl().toString();
					g_requestedParentUrl = g_requestedRepositoryResource.getParent().getUrl().toString();
					MdLog.logInfo("requestedUrl: " + g_requestedUrl);
					MdLog.logInfo("g_requestedParentUrl: " + g_requestedParentUrl);

					if (oneSelection) {
						g_requestedFinalFullPath = g_requestedUrl;
					} else {
						g_requestedFinalFullPath = g_requestedParentUrl;
					}

					// Strips the repository root to get the access path used by the SVN log calls;
					// for example, root "R" and full path "R/trunk/src" give "/trunk/src".
					g_requestedFinalRepoAccessPath = g_requestedFinalFullPath.replace(g_repositoryUrl, "");

					// The test is a plain substring match on the full URL, so any occurrence of
					// "tags" in it triggers the history walk.
					if (g_requestedFinalFullPath.contains("tags")) {
						g_monitor.subTask("Collect all history for path: " + g_requestedParentUrl);

						String url = g_requestedFinalFullPath.replace(g_repositoryUrl, "");

						Collection<SVNLogEntry> svnLogEntries = getAllLogEntries(new String[] { url });

						MdLog.logInfo("START <= log history path: " + g_requestedFinalFullPath + "=> START");
						collectLogAndChangedPathEntries(svnLogEntries);
						MdLog.logInfo("END   <= log history path: " + g_requestedFinalFullPath + "=>   END");
						// After an uncancelled walk, the full path is rebuilt from the root plus
						// the current access path, and that full path is what dialog A's LFOLDR
						// field receives.
						if (g_hasMoreWorkToDo) {
							g_requestedFinalFullPath = g_repositoryUrl + g_requestedFinalRepoAccessPath;
						}
					}

					// A cancel seen during the walk clears g_hasMoreWorkToDo. The job then returns
					// CANCEL_STATUS, and its listener tells the user the job was canceled.
					if (!g_hasMoreWorkToDo) {
						jobCollectSelectedObjects.done(org.eclipse.core.runtime.Status.CANCEL_STATUS);
						MdLog.logInfo("jobCollectSelectedObjects canceled.");
						return Status.CANCEL_STATUS;
					}
					MdLog.logInfo("Requested final path: " + g_requestedFinalFullPath);

					prepareJobRequestDialog_A();
					jobShowRequestDialog_A.schedule(100);

				} catch (Exception e) {
					// The job still returns OK after a reported failure, so no cancel message
					// appears; if the failure came before scheduling, dialog A never opens.
					new MdMessage(g_sessionId, 30,
							"Problem obtaining information for selected objects in object request", e, true);
				}

				monitor.done();
				jobCollectSelectedObjects.done(org.eclipse.core.runtime.Status.OK_STATUS);
				MdLog.logInfo("jobCollectSelectedObjects done.");
				return Status.OK_STATUS;
			}
		};
		// run only returns OK or CANCEL, so this listener reacts to the cancel path. asyncExec is
		// used because the listener is not called on the UI thread.
		jobCollectSelectedObjects.addJobChangeListener(new JobChangeAdapter() {
			public void done(IJobChangeEvent event) {
				if (!event.getResult().isOK()) {
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							MessageDialog.openInformation(Display.getDefault().getActiveShell(),
									"Job has been canceled", "The prepare object request job has been canceled");
						}
					});
				}
			}
		});
		// Marked as a user job, so Eclipse shows its progress to the user.
		jobCollectSelectedObjects.setUser(true);
	}

	/**
	 * Reads the log for the given paths over g_startRevision..g_endRevision with changed paths
	 * included and strict node history off. On SVNException it reports the problem and returns
	 * null.
	 */
	private Collection<SVNLogEntry> getAllLogEntries(String[] urls) {
		Collection<SVNLogEntry> logEntries = null;
		try {
			logEntries = g_svnRepository.log(urls, null, g_startRevision, g_endRevision, true, false);
		} catch (SVNException svne) {
			new MdMessage(g_sessionId, 30, "problem while get all the entries for url: " + urls[0]
					+ " with revision from: " + g_startRevision + " to: " + g_endRevision, svne, true);
		}
		return logEntries;
	}

	/**
	 * Checks the monitor before each log entry. A cancel sets g_hasMoreWorkToDo to false, which
	 * the calling job turns into CANCEL_STATUS.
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
	 * Checks the monitor before each changed path, in the same way as the caller, and shows type,
	 * path and copy source as the progress subtask.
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
							? " (from " + svnLogEntryPath.getCopyPath() + " revision "
									+ svnLogEntryPath.getCopyRevision() + ")"
							: ""));
			// A path copied from elsewhere is evaluated by its copy source; a null or empty copy
			// path falls back to the changed path itself.
			String copyPath = svnLogEntryPath.getCopyPath();
			if (copyPath == null || "".equals(copyPath)) {
				copyPath = svnLogEntryPath.getPath();
			}

			evaluatePath(copyPath);

		}
	}

	/**
	 * Dialog A job. The whole dialog loop runs inside syncExec on the UI thread, so the job's
	 * worker thread blocks until the user leaves the dialog.
	 */
	private void prepareJobRequestDialog_A() {
		jobShowRequestDialog_A = new Job("Request Dialog") {
			protected IStatus run(IProgressMonitor monitor) {
				g_monitor = monitor;
				g_monitor.beginTask("Collecting all objects", IProgressMonitor.UNKNOWN);
				g_hasMoreWorkToDo = true;
				// Progress is ended and the job marked done before the dialog opens, because the
				// loop below has no measurable work.
				monitor.done();
				jobShowRequestDialog_A.done(org.eclipse.core.runtime.Status.OK_STATUS);

				try {
					// Set the needed fields
					Display.getDefault().syncExec(new Runnable() {
						@Override
						public void run() {

							// The model is null only on the first showing. It is then filled with
							// the path and revision range worked out earlier and sent once through
							// requestObject_A with a null action. Later reschedules reuse the
							// model with its edited values.
							if (g_currentObject_A == null) {
								g_currentObject_A = new RequestObject_A();

								g_currentObject_A.putField(new Field("LFOLDR", g_requestedFinalFullPath));
								g_currentObject_A.putField(new Field("MDREVF", String.valueOf(g_startRevision)));
								g_currentObject_A.putField(new Field("MDREVT", String.valueOf(g_endRevision)));
								g_currentObject_A.setSessionId(g_sessionId);
								g_currentObject_A.setFieldValue("REASON", g_reason);
								requestObject_A(null);
							}

							// focusFieldName keeps its null value for the whole loop.
							String focusFieldName = null;
							String control = "";
							// The dialog reopens as long as the control value stays empty. Any
							// non-empty control value, a cancel or a negative return code ends the
							// loop.
							while (control.equals("")) {

								// Restores the position saved when the dialog was last closed;
								// getDialogPoint stores the new one back after close.
								g_currentObject_A.setObjectStore(g_point_dialog_A);
								RequestDialog_A dialog = new RequestDialog_A(Display.getDefault().getActiveShell(),
										g_currentObject_A);
								dialog.open();
								g_point_dialog_A = dialog.getDialogPoint();
								int dialogReturnCode = dialog.getDialogReturnCode();
								dialog.setFocusFieldName(focusFieldName);

								// OK only verifies the input. A non-empty control value from the
								// response ends the loop without scheduling anything further.
								if (dialogReturnCode == IDialogConstants.OK_ID) {
									requestObject_A("VERIFY");
									control = g_currentObject_A.getControlFieldValue();
								} else if (dialogReturnCode == IDialogConstants.NEXT_ID) {// NEXT F5
									// F5 moves on only if the response sets a non-empty control
									// value; otherwise the dialog simply reopens.
									requestObject_A("NEXT");
									control = g_currentObject_A.getControlFieldValue();
									if (!control.equals("")) {
										// REQSRC picks the source branch (model C, with B
										// cleared); otherwise the object branch is used (model B,
										// with C cleared). Clearing the other model matters,
										// because collectLogEntries adds rows to B whenever it is
										// non-null.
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
								} else if (dialogReturnCode == IDialogConstants.CANCEL_ID) {// CANCEL
									control = "DONE";
								} else if (dialogReturnCode < 0) {// CANCEL
									// Any negative return code is handled like a cancel.
									control = "DONE";
								}
							}
						}
					});
				} catch (Exception e) {
					// A failure is reported and the job still returns OK, so its cancel listener
					// stays silent.
					new MdMessage(g_sessionId, 30, "Problem showing initial request dialog", e, true);
				}
				MdLog.logInfo("jobShowRequestDialog_A done.");
				return Status.OK_STATUS;
			}

		};
		jobShowRequestDialog_A.addJobChangeListener(new JobChangeAdapter() {
			public void done(IJobChangeEvent event) {
				if (!event.getResult().isOK()) {
					Display.getDefault().syncExec(new Runnable() {
						@Override
						public void run() {
							MessageDialog.openInformation(Display.getDefault().getActiveShell(),
									"Job has been canceled",
									"The show initial object request dialog has been canceled");
						}
					});
				}
			}
		});
		// System job: it only waits on the dialog, so it is kept out of the user's progress
		// display.
		jobShowRequestDialog_A.setSystem(true);
	}

	/**
	 * Collect job for model B. B takes A's fields through setModel and is made read-only, with
	 * CHKONLY true and REQRMT false for the first middleware call. The rows then come from
	 * collectLogEntries.
	 */
	private void prepareJobCollectAllObjects() {
		jobCollectAllObjects = new Job("Collect objects") {
			protected IStatus run(IProgressMonitor monitor) {
				g_monitor = monitor;
				g_monitor.beginTask("Collecting objects", IProgressMonitor.UNKNOWN);
				g_hasMoreWorkToDo = true;

				try {
					// A fresh FileInformations per run holds the totals that requestObject_B fills
					// and the commit step reads for its progress bar.
					g_fileInformation = new FileInformations();
					g_currentObject_B = new RequestObject_B();

					g_currentObject_B.setModel(g_currentObject_A);
					g_currentObject_B.setAllFieldsEditable("false");
					g_currentObject_B.putField(new Field("CHKONLY", "true", false));
					g_currentObject_B.putField(new Field("REQRMT", "false", false));
					// The range is re-read from the MDREVF and MDREVT fields copied from dialog A,
					// so values left in that dialog replace the ones computed at start.
					g_startRevision = g_currentObject_B.getLongFieldValue("MDREVF");
					g_endRevision = g_currentObject_B.getLongFieldValue("MDREVT");

					// A new IgnoreEntryController is handed to every FileInformationSVNT built in
					// collectLogEntries during this run.
					g_ignoreEntryController = new IgnoreEntryController();

					collectLogEntries();

					if (!g_hasMoreWorkToDo) {
						jobCollectAllObjects.done(org.eclipse.core.runtime.Status.CANCEL_STATUS);
						MdLog.logInfo("jobCollectAllObjects canceled.");
						return Status.CANCEL_STATUS;
					}

					// An empty result shows "No objects found" and returns to dialog A. Otherwise
					// a check call to the middleware and a merge of its response come before
					// dialog B.
					ITreeObject tos[] = g_currentObject_B.getChildren();
					if (tos != null && tos.length > 0) {

						// This call runs while CHKONLY is still true; updateCurrentModel_B then
						// merges its response into the rows and the Selection flags.
						requestObject_B("requestObject_B_initial_");
						updateCurrentModel_B();

						g_currentObject_B.putField(new Field("SVNDIA", "true", false));
						prepareJobRequestDialog_B();
						jobShowRequestDialog_B.schedule(100);
					} else {
						Display.getDefault().syncExec(new Runnable() {
							@Override
							public void run() {
								MessageDialog.openInformation(Display.getDefault().getActiveShell(),
										"No objects found", "No objects were found to be requested!");
								// Sends the user back to the existing dialog A job, which reopens
								// with the values kept from before.
								jobShowRequestDialog_A.schedule(50);
							}
						});
					}

				} catch (Exception e) {
					// A failure is reported and the job returns OK, so neither dialog B nor a
					// cancel message follows.
					new MdMessage(g_sessionId, 30,
							"Problem collecting all objects in object request", e, true);
				}
				g_monitor.done();
				jobCollectAllObjects.done(org.eclipse.core.runtime.Status.OK_STATUS);

				MdLog.logInfo("jobCollectAllObjects done.");
				return Status.OK_STATUS;
			}

		};
		jobCollectAllObjects.addJobChangeListener(new JobChangeAdapter() {
			public void done(IJobChangeEvent event) {
				if (!event.getResult().isOK()) {
					Display.getDefault().syncExec(new Runnable() {
						@Override
						public void run() {
							MessageDialog.openInformation(Display.getDefault().getActiveShell(),
									"Job has been canceled", "The collect all objects job has been canceled");
						}
					});
				}
			}
		});
		jobCollectAllObjects.setUser(true);
	}

	/**
	 * Collect job for model C. Unlike the B variant, C takes only REASON and the session id from
	 * model A, not all of A's fields, and reads the revision range directly from model A.
	 */
	private void prepareJobCollectAllSourceObjects() {
		jobCollectAllObjects = new Job("Collect source objects") {
			protected IStatus run(IProgressMonitor monitor) {
				g_monitor = monitor;
				g_monitor.beginTask("Collecting source objects", IProgressMonitor.UNKNOWN);
				g_hasMoreWorkToDo = true;

				try {
					g_fileInformation = new FileInformations();
					g_currentObject_C = new RequestObject_C();

					// REASON is the single field carried over from model A into model C.
					g_currentObject_C.putField(g_currentObject_A.getFieldsField("REASON"));
					g_currentObject_C.setSessionId(g_sessionId);
					g_currentObject_C.setAllFieldsEditable("false");
					g_currentObject_C.putField(new Field("CHKONLY", "true", false));
					g_currentObject_C.putField(new Field("REQRMT", "false", false));
					// The range comes straight from model A's MDREVF and MDREVT, because model C
					// holds no copy of them.
					g_startRevision = g_currentObject_A.getLongFieldValue("MDREVF");
					g_endRevision = g_currentObject_A.getLongFieldValue("MDREVT");

					g_ignoreEntryController = new IgnoreEntryController();

					collectLogEntries();

					if (!g_hasMoreWorkToDo) {
						jobCollectAllObjects.done(org.eclipse.core.runtime.Status.CANCEL_STATUS);
						MdLog.logInfo("jobCollectAllObjects canceled.");
						return Status.CANCEL_STATUS;
					}

					ITreeObject tos[] = g_currentObject_C.getChildren();
					if (tos != null && tos.length > 0) {

						requestObject_C("requestObject_C_initial_");
						updateCurrentModel_C();

						g_currentObject_C.putField(new Field("SVNDIA", "true", false));
						prepareJobRequestDialog_C();
						jobShowRequestDialog_C.schedule(100);
					} else {
						Display.getDefault().syncExec(new Runnable() {
							@Override
							public void run() {
								MessageDialog.openInformation(Display.getDefault().getActiveShell(),
										"No objects found", "No objects were found to be requested!");
								jobShowRequestDialog_A.schedule(50);
							}
						});
					}

				} catch (Exception e) {
					new MdMessage(g_sessionId, 30,
							"Problem collecting all objects in object request", e, true);
				}
				g_monitor.done();
				jobCollectAllObjects.done(org.eclipse.core.runtime.Status.OK_STATUS);

				MdLog.logInfo("jobCollectAllObjects done.");
				return Status.OK_STATUS;
			}

		};
		jobCollectAllObjects.addJobChangeListener(new JobChangeAdapter() {
			public void done(IJobChangeEvent event) {
				if (!event.getResult().isOK()) {
					Display.getDefault().syncExec(new Runnable() {
						@Override
						public void run() {
							MessageDialog.openInformation(Display.getDefault().getActiveShell(),
									"Job has been canceled", "The collect all objects job has been canceled");
						}
					});
				}
			}
		});
		jobCollectAllObjects.setUser(true);
	}

	/**
	 * Builds the rows of model B or C from the SVN log of the requested access path. Each changed
	 * path becomes one FileInformationSVNT, dated from its log entry and sized from the
	 * repository. An entry is kept only if its revision is in range and its path relates to the
	 * requested URL. Entries with the same RELPTH replace one another, and the result is sorted
	 * and added to the model.
	 */
	private void collectLogEntries() throws InterruptedException {
		Collection<SVNLogEntry> svnLogEntries = null;
		g_monitor.subTask("Collect all history for path: " + g_requestedFinalFullPath);
		// On an SVN error, getAllLogEntries returns null and the loop below then throws, which the
		// collect job reports.
		svnLogEntries = getAllLogEntries(new String[] { g_requestedFinalRepoAccessPath });

		/*
		 * If two or more entries have the same relative path but different revision,
		 * then only the newest shall be processed; the older are skipped
		 */
		Map<String, FileInformation> providedEntries = new LinkedHashMap<String, FileInformation>();

		// The monitor is checked before each log entry and each changed path; a cancel clears
		// g_hasMoreWorkToDo and returns before anything is added to a model.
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
				// B takes priority over C. The dialog A job nulls the model not in use, so the
				// collect job's own model is the one chosen here.
				IModel workObject = g_currentObject_B;
				if (workObject == null) {
					workObject = g_currentObject_C;
				}

				/************************** CREATE A FileInformationSVNT FROM DATA */
				FileInformation fi = new FileInformationSVNT(svnLogEntryPath, null, g_repositoryUrl, g_requestedUrl,
						g_ignoreEntryController, workObject, null);

				// A copied path keeps the MDREVN set by its constructor; any other path takes the
				// log entry's revision. This value drives the range check below and the revision
				// read when the file is copied at commit.
				if (!fi.isFieldValue("CPYPTH")) {
					fi.putField(new Field("MDREVN", String.valueOf(revision)));
				}

				// TIMSTP and SORT_TIMSTP are built from the MDCMTD and MDCMTT values just stored,
				// so these puts must stay in this order.
				fi.putField(new Field("MDCMTD", DateTimeUtil.getFormatedDate(date)));
				fi.putField(new Field("MDCMTT", DateTimeUtil.getFormatedTime(date)));
				fi.putField(new Field("TIMSTP",
						DateTimeUtil.createTimestamp(fi.getFieldValue("MDCMTD"), fi.getFieldValue("MDCMTT"))));
				fi.putField(new Field("SORT_TIMSTP",
						DateTimeUtil.createSortTimestamp(fi.getFieldValue("MDCMTD"), fi.getFieldValue("MDCMTT"))));

				// Folders get no size fields at all; only files are looked up.
				if (!fi.isFolder()) {
					try {

						String logEntryPath = svnLogEntryPath.getPath();

						// Delete actions skip the repository lookup and get a size of 0; the
						// commit step later sends them without copying.
						if (fi.hasActionDelete()) {
							MdLog.logInfo("is delete of: " + fi.getFieldValue("OBJPTH") + fi.getFieldValue("MDOBJN"));
							fi.putField(new Field("FILSIZE", "0"));
						} else {
							// Reads the entry at the log entry's revision, without commit
							// messages, to get its byte size.
							SVNDirEntry svnDirEntry = g_svnRepository.getDir(logEntryPath, revision, false, null);

							MdPrintHelper.printSVNDirEntry(LOG, svnDirEntry);

							long filesize = svnDirEntry.getSize();
							fi.putField(new Field("FILSIZE", String.valueOf(filesize)));

							// KB is rounded down, but any non-zero size below 1024 bytes shows as
							// 1 KB. For example, 300 bytes gives "1 KB", 5000 bytes gives "4 KB",
							// and 0 stays "0 KB".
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
						// A single failed lookup reports the problem and abandons the whole
						// collection.
						new MdMessage(g_sessionId, 30,
								"not possible to get directoryEntries for: " + svnLogEntryPath.getPath(), e, true);
						// Returning here skips the sort and add steps, so the model gets no rows
						// and the collect job shows "No objects found".
						return;
					}
				}

				// The comparison is only logged; the replacement itself happens at the put below.
				FileInformation fi2 = providedEntries.get(fi.getFieldValue("RELPTH"));
				if (fi2 != null) {
					MdLog.logInfo("==>> compare fi2 to fi <<==");
					MdLog.logInfo("==>> path       : " + fi.getFieldValue("RELPTH"));
					MdLog.logInfo("==>> Rev. stored: " + fi2.getFieldValue("MDREVN"));
					MdLog.logInfo("==>> Rev. new   : " + fi.getFieldValue("MDREVN"));
					MdLog.logInfo("==>> compare fi2 to fi <<==");
				}

				// The range is inclusive at both ends; with 0..57, an entry at 57 is kept and one
				// at 58 is dropped. The path must lie under the requested URL, or, for a file, be
				// a prefix of the requested URL.
				if (g_startRevision <= fi.getLongFieldValue("MDREVN")
						&& fi.getLongFieldValue("MDREVN") <= g_endRevision) {
					if (fi.getFieldValue("OBJPTH").startsWith(g_requestedUrl)
							|| (!fi.isFolder() && g_requestedUrl.startsWith(fi.getFieldValue("OBJPTH")))) {
						g_monitor.subTask(svnLogEntryPath.getType() + "\t" + svnLogEntryPath.getPath()
								+ (svnLogEntryPath.getCopyPath() != null
										? " (from " + svnLogEntryPath.getCopyPath() + " revision "
												+ svnLogEntryPath.getCopyRevision() + ")"
										: ""));
						// The 1 ms pause per kept entry, and the 10 ms pause before sorting, are
						// why the method declares InterruptedException.
						Thread.sleep(1);
						// The later entry for the same RELPTH replaces the earlier value.
						// LinkedHashMap keeps the first insertion position, which the sort below
						// then overrides.
						providedEntries.put(fi.getFieldValue("RELPTH"), fi);
					}
				}
			}
		}
		g_monitor.setTaskName("Objects collected - sort");
		Thread.sleep(10);

		Collection<FileInformation> finalEntries = providedEntries.values();
		List<FileInformation> finalEntriesList = new ArrayList<FileInformation>(finalEntries);
		// Sorting uses FileInformation's natural ordering, so the row order in dialogs B and C
		// comes from its compareTo.
		Collections.sort(finalEntriesList);
		// Rows go to model B if it is non-null, and otherwise to model C, matching the choice made
		// for workObject above.
		for (FileInformation fileInformation : finalEntriesList) {
			if (g_currentObject_B != null)
				g_currentObject_B.add(fileInformation);
			else
				g_currentObject_C.add(fileInformation);
		}
		g_monitor.setTaskName("Prepare dialog");
	}

	/**
	 * Dialog B job. OK requests the selected rows without commit, F5 requests and then commits,
	 * and F2 returns to dialog A. Any other return code ends the chain without scheduling further
	 * jobs.
	 */
	private void prepareJobRequestDialog_B() {
		jobShowRequestDialog_B = new Job("Request Dialog") {
			protected IStatus run(IProgressMonitor monitor) {
				g_monitor = monitor;
				g_hasMoreWorkToDo = true;
				// The job marks itself done before the dialog opens; the dialog itself runs inside
				// syncExec on the UI thread.
				jobShowRequestDialog_B.done(org.eclipse.core.runtime.Status.OK_STATUS);
				MdLog.logInfo("jobShowRequestDialog_B done.");

				try {

					Display.getDefault().syncExec(new Runnable() {
						@Override
						public void run() {
							try {
								g_currentObject_B.setObjectStore(g_point_dialog_B);
								RequestDialog_B dialog = new RequestDialog_B(Display.getDefault().getActiveShell(),
										g_currentObject_B);
								dialog.open();
								g_point_dialog_B = dialog.getDialogPoint();

								int dialogReturnCode = dialog.getDialogReturnCode();
								// g_doCommit is set on each choice, so an earlier F5 does not
								// carry over into a plain request.
								if (dialogReturnCode == IDialogConstants.OK_ID) {
									g_doCommit = false;
									prepareRequestJob3B();
									requestJob3.schedule(10);
								} else if (dialogReturnCode == IDialogConstants.NEXT_ID) {// NEXT F5
									// Besides the flag, F5 also sets model B's COMMIT field value
									// to "true".
									g_doCommit = true;
									g_currentObject_B.setFieldValue("COMMIT", "true");
									prepareRequestJob3B();
									requestJob3.schedule(10);
								} else if (dialogReturnCode == IDialogConstants.BACK_ID) {// PREV F2
									// Returns to the kept dialog A job; model B stays as it is
									// until A's F5 builds a new one.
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

		}; // Job
		jobShowRequestDialog_B.addJobChangeListener(new JobChangeAdapter() {
			public void done(IJobChangeEvent event) {
				if (!event.getResult().isOK()) {
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							MessageDialog.openInformation(Display.getDefault().getActiveShell(),
									"Job has been canceled", "The show object request dialog has been canceled");
						}
					});
				}
			}
		});
		// System job like dialog A's, because it only waits on the dialog.
		jobShowRequestDialog_B.setSystem(true);
	}

	/**
	 * Same flow as dialog B, but for model C and its request and commit jobs.
	 */
	private void prepareJobRequestDialog_C() {
		jobShowRequestDialog_C = new Job("Request Source Dialog") {
			protected IStatus run(IProgressMonitor monitor) {
				g_monitor = monitor;
				g_hasMoreWorkToDo = true;
				jobShowRequestDialog_C.done(org.eclipse.core.runtime.Status.OK_STATUS);
				MdLog.logInfo("jobShowRequestDialog_C done.");

				try {

					Display.getDefault().syncExec(new Runnable() {
						@Override
						public void run() {
							try {
								// Uses g_point_dialog_B for its position, so dialogs B and C share
								// one saved position.
								g_currentObject_C.setObjectStore(g_point_dialog_B);
								RequestDialog_C dialog = new RequestDialog_C(Display.getDefault().getActiveShell(),
										g_currentObject_C);
								dialog.open();
								g_point_dialog_B = dialog.getDialogPoint();

								int dialogReturnCode = dialog.getDialogReturnCode();
								if (dialogReturnCode == IDialogConstants.OK_ID) {
									g_doCommit = false;
									prepareRequestJob3C();
									requestJob3.schedule(10);
								} else if (dialogReturnCode == IDialogConstants.NEXT_ID) {// NEXT F5
									g_doCommit = true;
									Field commitField = new Field("COMMIT", "true", "false");
									g_currentObject_C.putField(commitField);
									prepareRequestJob3C();
									requestJob3.schedule(10);
								} else if (dialogReturnCode == IDialogConstants.BACK_ID) {// PREV F2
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

		}; // Job
		jobShowRequestDialog_C.addJobChangeListener(new JobChangeAdapter() {
			public void done(IJobChangeEvent event) {
				if (!event.getResult().isOK()) {
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							MessageDialog.openInformation(Display.getDefault().getActiveShell(),
									"Job has been canceled", "The show object request dialog has been canceled");

						}
					});
				}
			}
		});
		jobShowRequestDialog_C.setSystem(true);
	}

	/**
	 * Request job for model B. It switches CHKONLY to false for the real request, then either
	 * schedules the commit job or refreshes the object view and reports that the request is
	 * finished.
	 */
	private void prepareRequestJob3B() {
		requestJob3 = new Job("Request objects") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				// getChildren is read first, so model B must already hold the rows from the
				// collect job; their count is the progress total.
				int objectCount = g_currentObject_B.getChildren().length;
				g_monitor = monitor;
				g_monitor.beginTask("Request objects", objectCount);
				g_hasMoreWorkToDo = true;

				// CHKONLY false is what separates this call from the initial check call made in
				// the collect job.
				g_currentObject_B.putField(new Field("CHKONLY", "false", false));
				g_currentObject_B.putField(new Field("REQRMT", "false", false));
				try {
					// A UserException is reported and ends the chain before commit or the
					// completion message.
					requestObject_B("requestObject_B_Request_");
				} catch (UserException e) {
					new MdMessage(g_sessionId, 30, "Problem requesting objects", e, true);
					g_monitor.done();
					return Status.OK_STATUS;
				}

				g_monitor.done();
				// The g_doCommit value set by dialog B decides whether a commit job follows.
				if (g_doCommit) {
					prepareCommitJobB();
					commitJob.schedule();
				} else {
					// The view refresh and the message run through syncExec, so the job waits
					// until the user closes the message.
					Display.getDefault().syncExec(new Runnable() {
						@Override
						public void run() {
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
	 * Request job for model C. Unlike the B variant, it merges the response at once, and ERRFND
	 * sends the user back to dialog C instead of committing or finishing. A UserException is only
	 * logged, with no message shown to the user.
	 */
	private void prepareRequestJob3C() {
		requestJob3 = new Job("Request source objects") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				int objectCount = g_currentObject_C.getChildren().length;
				g_monitor = monitor;
				g_monitor.beginTask("Request source objects", objectCount);
				g_hasMoreWorkToDo = true;

				g_currentObject_C.putField(new Field("CHKONLY", "false", false));
				g_currentObject_C.putField(new Field("REQRMT", "false", false));
				try {
					requestObject_C("requestObject_C_Request_");
					// The merge refreshes the Selection flags and copies model C's return fields
					// into each matched row before the ERRFND test.
					updateCurrentModel_C();
					// With ERRFND set, dialog C is rebuilt and shown again, and no commit runs
					// even if F5 was chosen.
					if (g_currentObject_C.isFieldValue("ERRFND")) {
						g_currentObject_C.putField(new Field("SVNDIA", "true", false));
						prepareJobRequestDialog_C();
						jobShowRequestDialog_C.schedule(100);
						requestJob3.done(org.eclipse.core.runtime.Status.OK_STATUS);
						MdLog.logInfo("requestJob done");
						return Status.OK_STATUS;
					} else if (g_doCommit) {
						prepareCommitJobC();
						commitJob.schedule();
					} else {
						Display.getDefault().syncExec(new Runnable() {
							@Override
							public void run() {
								ViewController.refreshView("com.md.mdcms.views.MdObjectView", g_sessionId, null);
								MessageDialog.openInformation(Display.getDefault().getActiveShell(),
										"Object request finished", "The object request finished.");
							}
						});
					}
				} catch (UserException e) {
					// Unlike the B variant, this failure reaches only the log.
					MdLog.logError(LOG, e);
				}

				g_monitor.done();
				return Status.OK_STATUS;
			}
		};
		requestJob3.addJobChangeListener(new JobChangeAdapter() {
			public void done(IJobChangeEvent event) {
				if (!event.getResult().isOK()) {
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
	 * Commit job for model B. It merges the last request response first, then commits. The view is
	 * refreshed in every case, but the success message appears only when commitObject_B did not
	 * throw.
	 */
	private void prepareCommitJobB() {
		commitJob = new Job("Commit objects") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				g_monitor = monitor;
				g_monitor.beginTask("Commit objects", IProgressMonitor.UNKNOWN);
				g_monitor.subTask("Prepare objects");

				// The merge updates the Selection flags that commitObject_B uses to pick rows.
				updateCurrentModel_B();
				// Put after the merge, so a COMMIT value coming from the screen fields cannot
				// replace it.
				g_currentObject_B.putField(new Field("COMMIT", "true"));
				boolean committed = false;
				try {

					commitObject_B();
					committed = true;
				} catch (UserException e) {
					new MdMessage(g_sessionId, 30, "Problem committing objects", e, true);
				}
				g_monitor.done();
				// Copied into a final local because the anonymous Runnable can only capture final
				// or effectively final locals.
				final boolean commitFinished = committed;
				Display.getDefault().syncExec(new Runnable() {
					@Override
					public void run() {
						ViewController.refreshView("com.md.mdcms.views.MdObjectView", g_sessionId, null);
						if (commitFinished)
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
	 * Same commit job as for model B, but for model C, with its own task and error texts.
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
				boolean committed = false;
				try {

					commitObject_C();
					committed = true;
				} catch (UserException e) {
					new MdMessage(g_sessionId, 30, "Problem committing source objects", e, true);
				}
				g_monitor.done();
				final boolean commitFinished = committed;
				Display.getDefault().syncExec(new Runnable() {
					@Override
					public void run() {
						ViewController.refreshView("com.md.mdcms.views.MdObjectView", g_sessionId, null);
						if (commitFinished)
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
	 * Merges the last middleware response into model B: request codes and screen fields for the
	 * detail function, the fixed header set, and per-row values. Nothing changes when the response
	 * has no SCREEN container. Response rows are matched to selected children by position, and
	 * this lines up because requestObject_B sends only the selected children, in order.
	 */
	private void updateCurrentModel_B() {

		Operation operation = g_currentObject_B.getResponseOperation();
		if (operation.getContainer("SCREEN") != null) {
			Container screenContainer = operation.getContainer("SCREEN");
			g_currentObject_B.setRequestCodes(operation.getRequestCodes());
			String function = g_currentObject_B.getDETAIL_FUNCTION();
			g_currentObject_B.addUpdateFields(screenContainer.getFieldMap(function));

			// HEADER handling
			// Create the map for the return container for all headers
			Map<String, Item> headerItemsNew = new LinkedHashMap<String, Item>();
			// get the headers from the container
			Map<String, Item> headerItems = screenContainer.getHeaders(function);
			int headerCounter = 0;
			String headerTitle = null;
			// Builds the headers in HEADER_FIELDS_B order. A header missing from the response is
			// created from its field name; for example, a missing "Size" header becomes a new Item
			// and then gets "Size" as its value, since its title is not DEFINED.
			for (String headerFieldName : HEADER_FIELDS_B) {
				headerTitle = HEADER_FIELDS_TITLE_B.get(headerCounter);
				// The response's header map is indexed by field name, so a renamed field loses its
				// server title and falls back to a new Item.
				Item header = headerItems.get(headerFieldName);
				if (header == null)
					header = new Item(headerFieldName, headerFieldName);
				// Only non-DEFINED titles overwrite the value, so server-defined captions survive
				// for MDOBJN, OBJPTH, RMTACT and ERRMSG.
				if (!headerTitle.equals("DEFINED"))
					header.setValue(headerTitle);
				headerItemsNew.put(headerFieldName, header);
				headerCounter++;
			}
			g_currentObject_B.setHeaders(headerItemsNew);

			// GRID handling
			List<Row> rows = screenContainer.getRows();
			// Children come from the model in their sorted order, which is the order
			// requestObject_B used to send them.
			ITreeObject[] fis = g_currentObject_B.getChildren();

			int counter = 0;
			for (ITreeObject fi : fis) {
				// Children that were unselected before the merge are skipped and do not advance
				// the row counter.
				if (fi.isFieldValue("Selection")) {
					// A selected child beyond the response's row count keeps its fields unmerged,
					// but its Selection field is still rebuilt below.
					if (rows.size() > counter) {
						Row row = rows.get(counter);
						if (row != null) {
							fi.addUpdateFields(row.getSortedItemsMapAsFieldsOld(function));
						}
					}
					// Ignored rows get "false","false","false" in both branches. A non-ignored
					// error row gets "false","false","true", unlike a plain row's
					// "true","true","true"; the later loops read this field through
					// isFieldValue("Selection").
					if (fi.isFieldValue("ERRROW")) {
						if (fi.isFieldValue("IGNROW"))
							fi.putField(new Field("Selection", "Selection", "false", "false", "false", "B", 1));
						else
							fi.putField(new Field("Selection", "Selection", "false", "false", "true", "B", 1));
					} else {
						if (fi.isFieldValue("IGNROW"))
							fi.putField(new Field("Selection", "Selection", "false", "false", "false", "B", 1));
						else
							fi.putField(new Field("Selection", "Selection", "true", "true", "true", "B", 1));
					}
					counter++;
				}
			}
		}
	}

	/**
	 * Same merge for model C, with two differences: headers come from HEADER_FIELDS_C without
	 * title overrides, and each matched row also takes model C's fields and session id.
	 * Non-ignored error rows get the same Selection flags as plain rows here, unlike in model B.
	 */
	private void updateCurrentModel_C() {

		Operation operation = g_currentObject_C.getResponseOperation();
		if (operation.getContainer("SCREEN") != null) {
			Container screenContainer = operation.getContainer("SCREEN");
			g_currentObject_C.setRequestCodes(operation.getRequestCodes());
			String function = g_currentObject_C.getDETAIL_FUNCTION();
			g_currentObject_C.addUpdateFields(screenContainer.getFieldMap(function));

			// HEADER handling
			// Create the map for the return container for all headers
			Map<String, Item> headerItemsNew = new LinkedHashMap<String, Item>();
			// get the headers from the container
			Map<String, Item> headerItems = screenContainer.getHeaders(function);
			// A header missing from the response is created from its field name, with no title
			// replacement.
			for (String headerFieldName : HEADER_FIELDS_C) {
				Item header = headerItems.get(headerFieldName);
				if (header != null)
					headerItemsNew.put(headerFieldName, header);
				else
					headerItemsNew.put(headerFieldName, new Item(headerFieldName, headerFieldName));
			}
			g_currentObject_C.setHeaders(headerItemsNew);

			// GRID handling
			List<Row> rows = screenContainer.getRows();
			ITreeObject[] fis = g_currentObject_C.getChildren();

			int counter = 0;
			for (ITreeObject fi : fis) {
				if (fi.isFieldValue("Selection")) {
					if (rows.size() > counter) {
						Row row = rows.get(counter);
						if (row != null) {
							// After the row values, putFieldsFrom copies model C's own fields into
							// the child, so each row carries the response's return codes and
							// messages.
							fi.addUpdateFields(row.getSortedItemsMapAsFieldsOld(function));
							// ADD RETURN CODES AND ERROR MESSAGES
							fi.putFieldsFrom(g_currentObject_C);
							fi.setSessionId(g_sessionId);

						}
					}
					// Both error and plain rows that are not ignored end with
					// "true","true","true", so error rows stay in the next request.
					if (fi.isFieldValue("ERRROW")) {
						if (fi.isFieldValue("IGNROW"))
							fi.putField(new Field("Selection", "Selection", "false", "false", "false", "B", 1));
						else
							fi.putField(new Field("Selection", "Selection", "true", "true", "true", "B", 1));
					} else {
						if (fi.isFieldValue("IGNROW"))
							fi.putField(new Field("Selection", "Selection", "false", "false", "false", "B", 1));
						else
							fi.putField(new Field("Selection", "Selection", "true", "true", "true", "B", 1));
					}
					counter++;
				}
			}
		}
	}

	/**
	 * Sends model B's selected children to the middleware in packages of at most keymax children,
	 * one call per package, and folds the replies into one Operation. The first reply becomes the
	 * total, and later replies append their grid rows to it and set its ERRFND once any package
	 * reports an error. With no children, no call is made and the response operation is set to
	 * null.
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

		// Key names, grid name and package size all come from MdStore for the detail function. The
		// operation object is reused for every package, and only the grid on the KEYLIST container
		// is replaced.
		List<String> keynams = MdStore.getKEYNAMSFor(g_currentObject_B.getDETAIL_FUNCTION());
		String keygrd = MdStore.getKEYGRDFor(g_currentObject_B.getDETAIL_FUNCTION());
		int keymax = MdStore.getKEYMAXFor(g_currentObject_B.getDETAIL_FUNCTION());
		// Example with 25 children and keymax 10: packages cover indexes 0-9, 10-19 and 20-24.
		// That makes three calls, named with "1_", then "1_2_", then "1_2_3_" appended, because
		// description keeps growing.
		int startIndex = 0;
		int endIndex = keymax;

		int totalFis = 0;
		int packageCounter = 1;
		int fisCounter = 0;
		// Row numbers restart at 1 in every package.
		int rowNrCounter = 1;
		int totalFilesRequestedCounter = 0;
		long totalFileSizeRequested = 0;

		ITreeObject[] fis = g_currentObject_B.getChildren();
		totalFis = fis.length;
		if (totalFis < endIndex)
			endIndex = totalFis;

		boolean errfndValue = false;
		while (totalFis > fisCounter) {
			Rows rows = new Rows();

			// Clears the previous package's grid so each call carries only its own rows.
			container.setGrids(null);
			for (int i = startIndex; i < endIndex; i++) {
				ITreeObject fi = fis[i];
				// Unselected children still advance fisCounter, so a package can carry fewer than
				// keymax rows, or none at all.
				if (fi.isFieldValue("Selection")) {
					Row row = new Row(rowNrCounter);
					Iterator<String> iterator = keynams.iterator();
					while (iterator.hasNext()) {
						String keynam = iterator.next();
						Field field = fi.getFieldsField(keynam);
						if (field != null) {
							row.add(new Item(fi.getFieldsField(keynam)));
						}
					}
					rows.add(row);
					rowNrCounter++;

					// ADD FILESIZE for OVERALL TEST/ADD OBJECT
					totalFileSizeRequested += fi.getLongFieldValue("FILSIZE");
					totalFilesRequestedCounter++;
				}
				fisCounter++;
			}
			Grid grid = new Grid(keygrd);
			grid.setRows(rows);
			container.add(grid);
			Operation outOperation;
			// description is extended, not replaced, so each call's name includes all earlier
			// package numbers.
			description += packageCounter + "_";
			outOperation = ConnectionController.runMiddleware(g_currentObject_B, Operation.class, operation,
					description);
			// Later replies are merged into the first one; its SCREEN container and grid keygrd
			// must exist for the rows to be appended.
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
			if (totalFis < endIndex)
				endIndex = totalFis;
			rowNrCounter = 1;
		}
		// The totals count only selected children across all packages, and the commit step uses
		// them for its progress bar.
		g_fileInformation.setTotalFiles(totalFilesRequestedCounter);
		g_fileInformation.setTotalFileSize(totalFileSizeRequested);
		g_currentObject_B.setOnlyResponseOperation(totalOutOperation);
	}

	/**
	 * Same packaging and merge as requestObject_B, for model C's children and detail function.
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
		if (totalFis < endIndex)
			endIndex = totalFis;

		boolean errfndValue = false;
		while (totalFis > fisCounter) {
			Rows rows = new Rows();

			container.setGrids(null);
			for (int i = startIndex; i < endIndex; i++) {
				ITreeObject fi = fis[i];
				if (fi.isFieldValue("Selection")) {
					Row row = new Row(rowNrCounter);
					Iterator<String> iterator = keynams.iterator();
					while (iterator.hasNext()) {
						String keynam = iterator.next();
						Field field = fi.getFieldsField(keynam);
						if (field != null) {
							row.add(new Item(fi.getFieldsField(keynam)));
						}
					}
					rows.add(row);
					rowNrCounter++;

					// ADD FILESIZE for OVERALL TEST/ADD OBJECT
					totalFileSizeRequested += fi.getLongFieldValue("FILSIZE");
					totalFilesRequestedCounter++;
				}
				fisCounter++;
			}
			Grid grid = new Grid(keygrd);
			grid.setRows(rows);
			container.add(grid);
			Operation outOperation;
			// The call name grows the same way here, for example "requestObject_C_Request_1_2_"
			// for the second package.
			description += packageCounter + "_";
			outOperation = ConnectionController.runMiddleware(g_currentObject_C, Operation.class, operation,
					description);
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
			if (totalFis < endIndex)
				endIndex = totalFis;
			rowNrCounter = 1;
		}
		g_fileInformation.setTotalFiles(totalFilesRequestedCounter);
		g_fileInformation.setTotalFileSize(totalFileSizeRequested);
		g_currentObject_C.setOnlyResponseOperation(totalOutOperation);
	}

	/**
	 * Commits the selected files of model B in packages of keymax. Each package copies its files
	 * to the IFS folder CMTPTH before the commit call for that package, so the server finds the
	 * content when it runs. Folders are skipped; deleted files are not copied but are still sent
	 * as rows; a file whose copy failed is left out.
	 */
	private void commitObject_B() throws UserException {

		Operation totalOutOperation = null;
		// The commit uses the second detail function, so its key names, grid name and package size
		// are looked up separately from those of the request call.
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

		ITreeObject fils[] = g_currentObject_B.getChildren();
		totalFis = fils.length;
		if (totalFis < endIndex)
			endIndex = totalFis;

		boolean errfndValue = false;
		// CMTPTH is read once from model B and used as the IFS folder for every file copied in all
		// packages.
		String cmtpthValue = g_currentObject_B.getFieldValue("CMTPTH");

		// The progress total is the scaled file size from the request step. Each sent file adds
		// its FILSIZE divided by getFactor(); for example, with a factor of 1024, a 5000-byte file
		// adds 4 units.
		g_monitor.beginTask(
				"Committing total " + g_fileInformation.getTotalFiles() + " / total filesize: "
						+ g_fileInformation.getTotalFileSize(),
				g_fileInformation.getTotalFileSizeForMonitor());
		while (totalFis > fisCounter) {
			Rows rows = new Rows();
			outputContainer.setGrids(null);
			for (int i = startIndex; i < endIndex; i++) {
				ITreeObject fi = fils[i];
				// The folder test here means folders get no row in the commit packages, even when
				// they are selected.
				if (fi.isFieldValue("Selection") && !fi.isFolder()) {
					Row outputRow = new Row(rowNrCounter);

					if (!fi.isFolder()) {
						g_monitor.subTask("Committing file: "
								+ FilenameUtils.concat(fi.getFieldValue("OBJPTH"), fi.getFieldValue("MDOBJN")));

						if (!((FileInformation) fi).hasActionDelete()) {
							copySVNFileToIfsFile(cmtpthValue, fi);
							// A failed copy advances fisCounter itself because continue skips the
							// increment at the end of the loop. No row is added, so row numbers
							// stay contiguous.
							if (g_copyFailed) {
								fisCounter++;
								continue;
							}
						}
						// The parse relies on the numeric FILSIZE that collectLogEntries set for
						// every file, and "0" for deletes.
						g_monitor.worked((int) (Long.parseLong(fi.getFieldValue("FILSIZE")) / g_fileInformation.getFactor()));
					}
					Iterator<String> iterator = keynams.iterator();
					while (iterator.hasNext()) {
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
			Grid grid = new Grid(keygrd);
			grid.setRows(rows);
			outputContainer.add(grid);

			// The call name carries only this package's number, for example
			// "commitObject_B_commit_2_", unlike the growing name in requestObject_B.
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
			if (totalFis < endIndex)
				endIndex = totalFis;
			rowNrCounter = 1;

		}

		g_monitor.done();

		// The merged reply replaces model B's response; the commit job then only refreshes the
		// view and does not merge it.
		g_currentObject_B.setOnlyResponseOperation(totalOutOperation);
	}

	/**
	 * Same as commitObject_B for model C: packages of keymax, an IFS copy under model C's CMTPTH
	 * before each package call, folders and failed copies left out, and the replies merged into
	 * one Operation.
	 */
	private void commitObject_C() throws UserException {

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

		ITreeObject fils[] = g_currentObject_C.getChildren();
		totalFis = fils.length;
		if (totalFis < endIndex)
			endIndex = totalFis;

		boolean errfndValue = false;
		// CMTPTH of model C serves as the IFS folder for every file copied in this commit.
		String cmtpthValue = g_currentObject_C.getFieldValue("CMTPTH");

		g_monitor.beginTask(
				"Committing total " + g_fileInformation.getTotalFiles() + " / total filesize: "
						+ g_fileInformation.getTotalFileSize(),
				g_fileInformation.getTotalFileSizeForMonitor());
		while (totalFis > fisCounter) {
			Rows rows = new Rows();

			outputContainer.setGrids(null);
			for (int i = startIndex; i < endIndex; i++) {
				ITreeObject fi = fils[i];
				if (fi.isFieldValue("Selection") && !fi.isFolder()) {
					Row outputRow = new Row(rowNrCounter);

					if (!fi.isFolder()) {
						g_monitor.subTask("Committing file: "
								+ FilenameUtils.concat(fi.getFieldValue("OBJPTH"), fi.getFieldValue("MDOBJN")));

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
					}
					rows.add(outputRow);
					rowNrCounter++;
				}
				fisCounter++;
			}
			Grid grid = new Grid(keygrd);
			grid.setRows(rows);
			outputContainer.add(grid);

			Operation outOperation = ConnectionController.runMiddleware(g_currentObject_C, Operation.class,
					outputOperation, "commitObject_C_commit_" + packageCounter + "_");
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
			if (totalFis < endIndex)
				endIndex = totalFis;
			rowNrCounter = 1;

		}

		g_monitor.done();

		g_currentObject_C.setOnlyResponseOperation(totalOutOperation);
	}

	/**
	 * Writes the content of one SVN file at its MDREVN revision into CMTOBJ under the IFS folder
	 * cmtpthValue. Errors are logged and set g_copyFailed, so the commit leaves out the row. The
	 * elapsed time is logged in every case.
	 */
	private void copySVNFileToIfsFile(String cmtpthValue, ITreeObject fileInformation) {

		long starttime = System.currentTimeMillis();
		// Reset first so that a failure on the previous file does not drop this one.
		g_copyFailed = false;

		SVNProperties fileProperties = new SVNProperties();

		try {
			// For a folder nothing is written and g_copyFailed stays false.
			if (!fileInformation.isFolder()) {

				AS400 as400 = ConnectionController.getRepositoriesWithSession().get(g_sessionId)
						.getiSeriesSession().getAs400();
				// The target file is CMTOBJ in the IFS folder cmtpthValue, on the AS400 of the
				// session under g_sessionId.
				IFSFile ifsFile = MdFileUtil.createIFSFile(as400, g_sessionId, cmtpthValue,
						fileInformation.getFieldValue("CMTOBJ"));
				/* ifsFile is the file to be written to */
				boolean ifsFileCreate = ifsFile.createNewFile();
				MdLog.logInfo(">>>>>>>>>>>>>>>>>>>>>> IFSFile: " + cmtpthValue + " / "
						+ fileInformation.getFieldValue("CMTOBJ") + " / create: " + ifsFileCreate
						+ "<<<<<<<<<<<<<<<<<<<<<<");
				// The stream is opened whether createNewFile created the file or found it already
				// there; the createNewFile result is only logged.
				IFSFileOutputStream ifsfos = new IFSFileOutputStream(ifsFile);

				String entryPath = fileInformation.getFieldValue("ENTPTH");

				// SVNKit streams the file at revision MDREVN from the ENTPTH repository path
				// straight into the IFS stream and fills fileProperties.
				g_svnRepository.getFile(entryPath, fileInformation.getLongFieldValue("MDREVN"), fileProperties,
						ifsfos);
				MdLog.logInfo(">>>>>>>>>>>>>>>>>>>>>>>> written for commit! <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
				// Flushing and closing complete the write before the debug read-back and before
				// the commit call for this package.
				ifsfos.flush();
				ifsfos.close();

				// With debug logging on, the written file is read back line by line into the log.
				// Read errors here are only logged and do not set g_copyFailed.
				if (MdPlugin.LOG_DEBUG) {

					BufferedReader reader;
					String line = null;
					StringBuffer sb = new StringBuffer();

					if (ifsFile.exists()) {
						try {
							reader = new BufferedReader(new IFSFileReader(ifsFile));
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
			// Only SVN, IFS security and I/O errors mark the copy as failed; any other exception
			// leaves this method and the commit loop.
			g_copyFailed = true;
			MdLog.logError(e);
		} catch (com.ibm.as400.access.AS400SecurityException e) {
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
