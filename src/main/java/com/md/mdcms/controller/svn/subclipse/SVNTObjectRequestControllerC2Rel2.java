/*
 * Runs an object request for one selected Subversion repository resource as a chain of Eclipse
 * jobs, each built by its prepare method just before it is scheduled. The first job reads the
 * parent folder's history to fix the final repository path. Dialog A then lets the user set the
 * request, and the next job gathers every changed file in the chosen revision range and sends it
 * to the middleware as a check-only pass. The user then confirms in dialog B or C, a request job
 * sends the real request, and an optional commit job copies file contents to the IFS and sends the
 * commit. Everything moves between jobs through inherited g_ fields, mainly g_currentObject_A,
 * g_currentObject_BC, the revision range and the monitor, so each job relies on the ones before it
 * having filled them.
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
import com.md.mdcms.dialogs.RequestDialog;
import com.md.mdcms.dialogs.RequestDialog_A;
import com.md.mdcms.dialogs.RequestDialog_B;
import com.md.mdcms.dialogs.RequestDialog_C;
import com.md.mdcms.exception.UserException;
import com.md.mdcms.model.Container;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.FileInformation;
import com.md.mdcms.model.FileInformations;
import com.md.mdcms.model.Grid;
import com.md.mdcms.model.IFileInformation;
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
import org.tigris.subversion.subclipse.core.resources.RemoteResource;
import org.tmatesoft.svn.core.SVNDirEntry;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNLogEntry;
import org.tmatesoft.svn.core.SVNLogEntryPath;
import org.tmatesoft.svn.core.SVNProperties;

public class SVNTObjectRequestControllerC2Rel2 extends SVNTBaseObjectRequestController {

	/**
	 * Passed to the MdPrintHelper calls that print log entries, paths and directory entries.
	 */
	private static Logger LOG = LogManager
			.getLogger(SVNTObjectRequestControllerC2Rel2.class);

	/**
	 * Column order of the headers built by updateCurrentModel for a RequestObject_B; it is paired
	 * by index with HEADER_FIELDS_TITLE_B, so both lists must keep the same length and order.
	 */
	private static final List<String> HEADER_FIELDS_B = Arrays.asList(
			"Selection", "MDOBJN", "OBJPTH", "Timestamp", "Size",
			"Extension", "RMTACT", "MDREVN", "ERRMSG");

	/**
	 * Titles for the columns in HEADER_FIELDS_B at the same index; "DEFINED" leaves the header
	 * text from the response screen, or the field name, unchanged.
	 */
	private static final List<String> HEADER_FIELDS_TITLE_B = Arrays.asList(
			"Sel", "DEFINED", "DEFINED", "Timestamp", "Size", "Extension",
			"DEFINED", "Revision", "DEFINED");

	/**
	 * Each job field is reassigned by its prepare method, and the job body reads the field back to
	 * call done on itself.
	 */
	private Job jobCollectSelectedObjects = null;

	private Job jobShowRequestDialog_A = null;

	private Job jobCollectAllObjects = null;

	private Job jobShowRequestDialog = null;

	private Job requestJob3 = null;

	private Job commitJob = null;

	/**
	 * Set by copySVNFileToIfsFile when a copy fails and read by commitObjects right after the
	 * call; it is reset before each file, so it reflects only the last copy.
	 */
	private boolean g_copyFailed = false;

	/**
	 * Every new controller calls Controller.loadFunctionsAndDdls before any job is prepared.
	 */
	public SVNTObjectRequestControllerC2Rel2() {
		init();
	}

	private void init() {
		Controller.loadFunctionsAndDdls();
	}

	/**
	 * Only the first selected object is used, and it is cast to RemoteResource, so an empty list
	 * or another type throws here. A null session id after determineSessionId ends the call
	 * silently, and a non-positive one shows an error. The first job is scheduled only when
	 * determineMdSVNRepository succeeds.
	 */
	public void controlObjectRequests(List<Object> selectedObjects,
			Integer sessionId, boolean defaultRepository) {

		g_reason = "SVN";

		g_sessionId = sessionId;
		Object selectedObject = selectedObjects.get(0);

		determineSessionId(defaultRepository, new LocationObject(
				"SVN Object Request Content", selectedObjects));
		g_requestedRepositoryResource = (RemoteResource) selectedObject;

		if (g_sessionId != null) {
			if (g_sessionId.intValue() > 0) {
				if (determineMdSVNRepository()) {

					try {
						// The history read always starts at revision 0.
						g_startRevision = 0L;
					} catch (Exception e) {
						MdLog.logError(e);
					}
					// The end revision is the selected resource's revision parsed as a long; if
					// parsing fails, the error is logged and g_endRevision keeps its earlier
					// value.
					try {
						long rev1;
						String revision1 = g_requestedRepositoryResource
								.getRevision().toString();
						rev1 = Long.valueOf(revision1);
						g_endRevision = rev1;
					} catch (Exception e) {
						MdLog.logError(e);
					}

					prepareJobCollectSelectedObjects();
					// The job starts after a 20 ms delay and runs off the UI thread.
					jobCollectSelectedObjects.schedule(20);

				}
			} else {
				MessageDialog.openError(Display.getDefault().getActiveShell(),
						"Error establishing connection",
						"The connection to the repository could not be opened, please contact your administrator");
			}

		}

	}

	/**
	 * Builds the job that reads the parent folder's full log and passes each changed path to
	 * evaluatePath. Afterwards it joins g_repositoryUrl with g_requestedFinalRepoAccessPath to
	 * form g_requestedFinalFullPath, which dialog A and collectLogEntries depend on.
	 */
	private void prepareJobCollectSelectedObjects() {

		jobCollectSelectedObjects = new Job("Collect selected objects") {
			protected IStatus run(IProgressMonitor monitor) {
				g_monitor = monitor;
				g_monitor
						.beginTask(
								"Obtaining request information for requested object",
								IProgressMonitor.UNKNOWN);
				// Reset before the walk; the collect methods clear it when the user cancels.
				g_hasMoreWorkToDo = true;
				try {

					g_requestedUrl = g_requestedRepositoryResource.getUrl()
							.toString();
					g_requestedParentUrl = g_requestedRepositoryResource
							.getParent().getUrl().toString();

					MdLog.logInfo(new StringBuilder("g_requestedUrl: ")
							.append(g_requestedUrl).toString());
					MdLog.logInfo(new StringBuilder("g_requestedParentUrl: ")
							.append(g_requestedParentUrl).toString());

					g_monitor.subTask(new StringBuilder(
							"Collect all history for path: ").append(
							g_requestedParentUrl).toString());
					// Makes the parent URL relative to the repository root for the log call; for a
					// root R and parent R/trunk/src the path becomes /trunk/src.
					String url = g_requestedParentUrl.replace(g_repositoryUrl,
							"");
					Collection<SVNLogEntry> svnLogEntries = getAllLogEntries(new String[] { url });

					MdLog.logInfo(new StringBuilder("START <= log history path: ")
							.append(g_requestedParentUrl).append("=> START")
							.toString());
					collectLogAndChangedPathEntries(svnLogEntries);
					MdLog.logInfo(new StringBuilder("END   <= log history path: ")
							.append(g_requestedParentUrl).append("=>   END")
							.toString());
					// A cancel returns CANCEL_STATUS, which makes the listener below show the
					// "canceled" information, and dialog A is not scheduled.
					if (!g_hasMoreWorkToDo) {
						jobCollectSelectedObjects.done(Status.CANCEL_STATUS);
						MdLog.logInfo("jobCollectSelectedObjects canceled.");
						return Status.CANCEL_STATUS;
					}

					// Built here because dialog A and collectLogEntries both read it.
					g_requestedFinalFullPath = new StringBuilder(String.valueOf(g_repositoryUrl)).append(g_requestedFinalRepoAccessPath).toString();
					MdLog.logInfo(new StringBuilder("Requested final path: ").append(g_requestedFinalFullPath).toString());

					prepareJobRequestDialog_A();
					jobShowRequestDialog_A.schedule(100);

				} catch (Exception e) {
					new MdMessage(g_sessionId, 30,
							"Problem obtaining information for selected objects in object request", e, true);
				}
				monitor.done();
				jobCollectSelectedObjects.done(Status.OK_STATUS);
				MdLog.logInfo("jobCollectSelectedObjects done.");
				return Status.OK_STATUS;
			}

		};
		// Runs on the job thread, so the information dialog is handed to the UI thread with
		// asyncExec.
		jobCollectSelectedObjects.addJobChangeListener(new JobChangeAdapter() {
			public void done(IJobChangeEvent event) {
				if (!event.getResult().isOK()) {
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							MessageDialog
									.openInformation(Display.getDefault()
											.getActiveShell(),
											"Job has been canceled",
											"The prepare object request job has been canceled");
						}
					});
				}
			}
		});
		// Marked as a user job, so its progress is shown to the user.
		jobCollectSelectedObjects.setUser(true);

	}

	/**
	 * Reads the log between g_startRevision and g_endRevision. If that fails, it retries once with
	 * revision 0 to HEAD before giving up. When both attempts fail the result is null, and the
	 * caller's loop will throw.
	 */
	private Collection<SVNLogEntry> getAllLogEntries(String[] urls) {
		Collection<SVNLogEntry> logEntries = null;
		try {
			// The two true flags ask for changed paths and strict node history; the null
			// collection makes the call return a new collection.
			logEntries = g_svnRepository.log(urls, null, g_startRevision,
					g_endRevision, true, true);
		} catch (SVNException svne) {
			new MdMessage(
					g_sessionId,
					30,
					new StringBuilder(
							"problem while get all the entries for url: ")
							.append(urls[0])
							.append(" with revision from: ")
							.append(g_startRevision).append(" to: ")
							.append(g_endRevision).toString(), svne, true);
			try {
				logEntries = g_svnRepository.log(urls, null, 0L, -1L, true, true);
			} catch (SVNException svne2) {
				new MdMessage(
						g_sessionId,
						30,
						new StringBuilder("problem while get all the entries for url: ")
						.append(urls[0])
						.append(" with revision from: ")
						.append(g_startRevision)
						.append(" to: ")
						.append(g_endRevision).toString(), svne2, true);
			}
		}

		return logEntries;
	}

	/**
	 * Cancellation is checked before each log entry and again before each changed path, and it
	 * sets g_hasMoreWorkToDo to false so the job can return CANCEL_STATUS.
	 */
	private void collectLogAndChangedPathEntries(
			Collection<SVNLogEntry> logEntries) {
		for (SVNLogEntry logEntry : logEntries) {
			if (g_monitor.isCanceled()) {
				g_hasMoreWorkToDo = false;
				return;
			}
			MdPrintHelper.printSVNLogEntry(LOG, logEntry);
			@SuppressWarnings("rawtypes")
			Map changedPathsMap = logEntry.getChangedPaths();
			collectChangedPathsEntries(changedPathsMap, logEntry);
		} // End: for: logEntries
	}

	@SuppressWarnings("rawtypes")
	private void collectChangedPathsEntries(Map changedPathsMap,
			SVNLogEntry logEntry) {
		@SuppressWarnings("unchecked")
		Collection<SVNLogEntryPath> entryPathCollection = changedPathsMap
				.values();
		// Each changed path of one log entry is handled in map order, with its type, path and any
		// copy source shown as the monitor's subtask.
		for (SVNLogEntryPath svnLogEntryPath : entryPathCollection) {
			if (g_monitor.isCanceled()) {
				g_hasMoreWorkToDo = false;
				return;
			}
			MdPrintHelper.printSVNLogEntryPath(LOG, svnLogEntryPath);

			g_monitor
					.subTask(svnLogEntryPath.getType()
							+ " "
							+ svnLogEntryPath.getPath()
							+ (svnLogEntryPath.getCopyPath() != null ? new StringBuilder(
									" (from ").append(
									svnLogEntryPath.getCopyPath()).append(
									" revision ").append(
									svnLogEntryPath.getCopyRevision())
									.append(")").toString()
									: ""));
			// A copy source wins over the changed path itself; a null or empty copy path falls
			// back to the path, so evaluatePath always gets one of them.
			String copyPath = svnLogEntryPath.getCopyPath();
			if (copyPath == null || "".equals(copyPath)) {
				copyPath = svnLogEntryPath.getPath();
			}
			evaluatePath(copyPath);

		}
	}

	/**
	 * Builds the job that drives dialog A on the UI thread through syncExec. The job marks itself
	 * done at once, then stays blocked on the UI thread until the dialog loop ends.
	 */
	private void prepareJobRequestDialog_A() {
		jobShowRequestDialog_A = new Job("Request Dialog") {
			protected IStatus run(IProgressMonitor monitor) {
				g_monitor = monitor;
				g_monitor.beginTask("Collecting all objects",
						IProgressMonitor.UNKNOWN);
				g_hasMoreWorkToDo = true;
				monitor.done();

				jobShowRequestDialog_A.done(Status.OK_STATUS);
				try {
					Display.getDefault().syncExec(new Runnable() {
						public void run() {

							// The request object is created only on the first run; when the job is
							// rescheduled from a BACK in dialog B or C, or after "No objects
							// found", the existing object and the user's entries are reused.
							if (g_currentObject_A == null) {

								g_currentObject_A = new RequestObject_A();

								// LFOLDR gets the final full path without its last segment, as
								// computed by FilenameUtils.
								g_currentObject_A
										.putField(new Field(
												"LFOLDR",
												FilenameUtils
														.getPathNoEndSeparator(g_requestedFinalFullPath)));

								// MDREVF and MDREVT start as the range read by the first job;
								// collectLogEntries later reads them back from g_currentObject_BC,
								// so edits in the dialog change the range.
								g_currentObject_A.putField(new Field("MDREVF",
										String.valueOf(g_startRevision)));
								g_currentObject_A.putField(new Field("MDREVT",
										String.valueOf(g_endRevision)));
								g_currentObject_A.setSessionId(g_sessionId);
								g_currentObject_A.setFieldValue("REASON",
										g_reason);

								// Initialize Dialog
								requestObject_A(null);

							}

							// This nested syncExec is already on the UI thread, so it runs
							// immediately.
							Display.getDefault().syncExec(new Runnable() {
								public void run() {

									String focusFieldName = null;
									String control = "";
									// The dialog reopens as long as the control field value stays
									// empty; cancel or escape sets it to DONE, and VERIFY or NEXT
									// leave whatever value requestObject_A produced.
									while (control.equals("")) {
										// Restores the last position of dialog A, which is stored
										// again after each close.
										g_currentObject_A
												.setObjectStore(g_point_dialog_A);
										RequestDialog_A dialog = new RequestDialog_A(Display.getDefault().getActiveShell(), g_currentObject_A);
										dialog.open();
										g_point_dialog_A = dialog.getDialogPoint();
										int dialogReturnCode = dialog.getDialogReturnCode();
										dialog.setFocusFieldName(focusFieldName);
										// OK is used as the verify button: the entries are checked
										// through requestObject_A("VERIFY") without going on.
										if (dialogReturnCode == IDialogConstants.OK_ID) { // verify
											requestObject_A("VERIFY");
											control = g_currentObject_A.getControlFieldValue();
										} else if (dialogReturnCode == IDialogConstants.NEXT_ID) { // next
											requestObject_A("NEXT");
											control = g_currentObject_A.getControlFieldValue();
											g_currentObject_B = null;
											g_currentObject_C = null;
											if (g_currentObject_A.isFieldValue("REQOBJ")) {
												g_is_reqobj = true;
												// Build object B
												g_currentObject_BC = new RequestObject_B();
												g_currentObject_BC.setModel(g_currentObject_A);
											} else {
												g_is_reqobj = false;
												// Build object C
												g_currentObject_BC = new RequestObject_C();
												g_currentObject_BC.putField(g_currentObject_A
														.getFieldsField("REASON"));
												g_currentObject_BC
														.setSessionId(g_sessionId);
												g_currentObject_BC
														.putField(g_currentObject_A
																.getFieldsField("MDREVF"));
												g_currentObject_BC
														.putField(g_currentObject_A
																.getFieldsField("MDREVT"));
											}

											// The collect job is prepared fresh each time so it
											// works on the new g_currentObject_BC.
											prepareJobCollectAllObjects();
											jobCollectAllObjects.schedule(100);

										} else if (dialogReturnCode == IDialogConstants.CANCEL_ID || dialogReturnCode < 0) { // cancel or escape
											control = "DONE";
										}
									} // end while
								}
							});

						}

					});
				} catch (Exception e) {
					new MdMessage(g_sessionId, 30,
							"Problem showing initial request dialog", e, true);
				}

				MdLog.logInfo("jobShowRequestDialog_A done.");
				return Status.OK_STATUS;
			}

		};

		// Shows the cancel information when this job does not end with OK.
		jobShowRequestDialog_A.addJobChangeListener(new JobChangeAdapter() {
			public void done(IJobChangeEvent event) {
				if (!event.getResult().isOK()) {
					Display.getDefault().syncExec(new Runnable() {
						public void run() {
							MessageDialog
									.openInformation(
											Display.getDefault()
													.getActiveShell(),
											"Job has been canceled",
											"The show initial object request dialog has been canceled");
						}
					});
				}
			}
		});
		// Marked as a system job, so it does not appear in the progress views.
		jobShowRequestDialog_A.setSystem(true);
	}

	/**
	 * Builds the job that gathers all changed files into g_currentObject_BC and sends them once
	 * with CHKONLY true, so the middleware only checks them. Its response is copied into the
	 * children by updateCurrentModel before dialog B or C opens.
	 */
	private void prepareJobCollectAllObjects() {

		jobCollectAllObjects = new Job("Collect all objects") {
			protected IStatus run(IProgressMonitor monitor) {
				g_monitor = monitor;
				g_monitor.beginTask("Collecting all objects",
						IProgressMonitor.UNKNOWN);
				g_hasMoreWorkToDo = true;

				try {

					// A fresh FileInformations holds the file count and size totals that
					// requestObjects sets and commitObjects uses for its progress.
					g_fileInformation = new FileInformations();

					// First CHKONLY for all objects
					g_currentObject_BC.setAllFieldsEditable("false");
					// The check pass sends CHKONLY true and REQRMT false; requestJob3 later sends
					// CHKONLY false for the real request.
					g_currentObject_BC.putField(new Field("CHKONLY", "true",
							false)); // Only the check is done here

					g_currentObject_BC.putField(new Field("REQRMT", "false",
							false)); // Only the check is done here - no  request

					// get start and end revision from the
					// request object
					g_startRevision = g_currentObject_BC
							.getLongFieldValue("MDREVF");
					g_endRevision = g_currentObject_BC.getLongFieldValue("MDREVT");

					// A new IgnoreEntryController is built for each collection and passed to every
					// FileInformationSVNT.
					g_ignoreEntryController = new IgnoreEntryController();
					collectLogEntries();

					if (!g_hasMoreWorkToDo) {
						jobCollectAllObjects.done(Status.CANCEL_STATUS);
						MdLog.logInfo("jobCollectAllObjects canceled.");
						return Status.CANCEL_STATUS;
					}
					// No children can mean no changes in the range, only deletions, or a failed
					// size lookup; the user is told and dialog A is shown again.
					ITreeObject[] tos = g_currentObject_BC.getChildren();
					if (tos == null || tos.length <= 0) {
						Display.getDefault().syncExec(new Runnable() {
							public void run() {
								MessageDialog
										.openInformation(
												Display.getDefault()
														.getActiveShell(),
												"No objects found",
												"No objects were found to be requested!");
								// Scheduled from inside the UI runnable, so it starts only after
								// the message is closed.
								jobShowRequestDialog_A.schedule(50);
							}
						});
					} else {
						// update all object information in the request object
						requestObjects();
						updateCurrentModel();
						// Set SVN Dialog indicator in the responseobject
						g_currentObject_BC.putField(new Field("SVNDIA", "true", false));

						prepareJobRequestDialog();
						jobShowRequestDialog.schedule(100);
					}
				} catch (Exception e) {
					new MdMessage(g_sessionId, 30,
							"Problem collecting all objects in object request", e, true);
				}
				g_monitor.done();
				jobCollectAllObjects.done(Status.OK_STATUS);
				MdLog.logInfo("jobCollectAllObjects done.");
				return Status.OK_STATUS;
			}
		} // new Job
		;

		jobCollectAllObjects.addJobChangeListener(new JobChangeAdapter() {
			public void done(IJobChangeEvent event) {
				if (!event.getResult().isOK()) {
					Display.getDefault().syncExec(new Runnable() {
						public void run() {
							MessageDialog.openInformation(
									Display.getDefault().getActiveShell(),
									"Job has been canceled",
									"The collect all objects job has been canceled");
						}
					});
				}
			}
		});
		// A user job, so the collection progress is visible and can be canceled.
		jobCollectAllObjects.setUser(true);

	} // prepareJobCollectAllObjects

	/**
	 * Reads the log of the final repository path within the revision range and turns each changed
	 * path into a FileInformationSVNT with revision, commit date, time, timestamps and, for files,
	 * the size. Entries are keyed by RELPTH, sorted, and only non-deleted ones become children of
	 * g_currentObject_BC.
	 */
	@SuppressWarnings("unchecked")
	private void collectLogEntries() throws InterruptedException {
		Collection<SVNLogEntry> svnLogEntries = null;

		g_monitor.subTask(new StringBuilder("Collect all history for path: ").append(g_requestedFinalFullPath).toString());
		// The log covers g_startRevision to g_endRevision, as read from MDREVF and MDREVT in the
		// collect job.
		svnLogEntries = getAllLogEntries(new String[] { g_requestedFinalRepoAccessPath });

		// LinkedHashMap keeps the first insertion position of a path even when a later entry
		// replaces its value, although the list is sorted again below.
		Map<String, IFileInformation> providedEntries = new LinkedHashMap<String, IFileInformation>();
		for (SVNLogEntry svnLogEntry : svnLogEntries) {
			@SuppressWarnings("rawtypes")
			Map svnLogEntryPaths = svnLogEntry.getChangedPaths();
			if (g_monitor.isCanceled()) {
				g_hasMoreWorkToDo = false;
				return;
			}
			// Revision and date come from the log entry and are shared by all of its changed
			// paths.
			long revision = svnLogEntry.getRevision();
			Date date = svnLogEntry.getDate();
			Collection<SVNLogEntryPath> svnLogEntriesPaths = svnLogEntryPaths
					.values();
			for (SVNLogEntryPath svnLogEntryPath : svnLogEntriesPaths) {
				if (g_monitor.isCanceled()) {
					g_hasMoreWorkToDo = false;
					return;
				}

				g_monitor
						.subTask(svnLogEntryPath.getType()
								+ "\t"
								+ svnLogEntryPath.getPath()
								+ (svnLogEntryPath.getCopyPath() != null ? new StringBuilder(
										" (from ").append(
										svnLogEntryPath.getCopyPath()).append(
										" revision ").append(
										svnLogEntryPath.getCopyRevision())
										.append(")").toString()
										: ""));

				// Do collect the log entries and do store the information
				IFileInformation fi = new FileInformationSVNT(svnLogEntryPath,
								null,
								g_repositoryUrl, g_requestedFinalFullPath,
								g_ignoreEntryController,
								g_currentObject_A,
								null
								);
				// The log revision is stored as MDREVN only when the CPYPTH check fails; otherwise
				// the value left by the FileInformationSVNT constructor stays.
				if (!fi.isFieldValue("CPYPTH")) {
					fi.putField(new Field("MDREVN", String.valueOf(revision)));
				}

				fi.putField(new Field("MDCMTD", DateTimeUtil
						.getFormatedDate(date)));
				fi.putField(new Field("MDCMTT", DateTimeUtil.getFormatedTime(date)));
				// TIMSTP and SORT_TIMSTP are derived from the formatted date and time just stored,
				// so those two fields must be set first.
				fi.putField(new Field("TIMSTP", DateTimeUtil.createTimestamp(
						fi.getFieldValue("MDCMTD"),
						fi.getFieldValue("MDCMTT"))));
				fi.putField(new Field("SORT_TIMSTP", DateTimeUtil
						.createSortTimestamp(fi.getFieldValue("MDCMTD"),
								fi.getFieldValue("MDCMTT"))));

				// Sizes are looked up only for files; folders get no FILSIZE field.
				if (!fi.isFolder()) {
					try {
						String path = svnLogEntryPath.getPath();

						// A deleted file has nothing at that revision to look up, so its size is
						// recorded as 0.
						if (fi.hasActionDelete()) {
							MdLog.logInfo(new StringBuilder("is delete of: ").append(fi.getFieldValue("OBJPTH")).append(fi.getFieldValue("MDOBJN")).toString());
							fi.putField(new Field("FILSIZE", "0"));
						} else {
							// getDir on a file path at the log revision returns that file's
							// directory entry, whose size is in bytes.
							SVNDirEntry svnDirEntry = g_svnRepository
									.getDir(path, revision, false, null);
							MdPrintHelper.printSVNDirEntry(LOG, svnDirEntry);

							// FILSIZE keeps bytes and FILSIZEKB a rounded display value: 500 bytes
							// give 1 KB, 3000 bytes give 2 KB by integer division, and 0 stays 0
							// KB.
							long filesize = svnDirEntry.getSize();
							fi.putField(new Field("FILSIZE", String
									.valueOf(filesize)));
							if (filesize > 0) {
								if (filesize < 1024) {
									filesize = 1;
								} else {
									filesize = filesize / 1024;
								}

							}
							fi.putField(new Field("FILSIZEKB", new StringBuilder(String.valueOf(String.valueOf(filesize))).append(" KB").toString()));
						}
					} catch (SVNException e) {
						new MdMessage(g_sessionId, 30, new StringBuilder("not possible to get directoryEntries for: ").append(svnLogEntryPath.getPath()).toString(), e, true);
						// A failed size lookup ends the whole collection before any child is
						// added, so the collect job reports that no objects were found.
						return;
					}
				}

				// A later entry for the same path replaces the stored one
				IFileInformation fi2 = providedEntries.get(fi.getFieldValue("RELPTH"));
				if (fi2 != null) {
					MdLog.logInfo("==>> compare fi2 to fi <<==");
					MdLog.logInfo(new StringBuilder("==>> path       : ").append(fi.getFieldValue("RELPTH")).toString());
					MdLog.logInfo(new StringBuilder("==>> Rev. stored: ").append(fi2.getFieldValue("MDREVN")).toString());
					MdLog.logInfo(new StringBuilder("==>> Rev. new   : ").append(fi.getFieldValue("MDREVN")).toString());
					MdLog.logInfo("==>> compare fi2 to fi <<==");
				}
				// Keyed by RELPTH, so a path changed in several revisions ends up once, with the
				// data of the last entry read.
				providedEntries.put(fi.getFieldValue("RELPTH"), fi);
			}
		}

		g_monitor.setTaskName("Objects collected - sort");
		Thread.sleep(10);

		Collection<IFileInformation> finalEntries = providedEntries.values();
		List<IFileInformation> finalEntriesList = new ArrayList<IFileInformation>(
				finalEntries);
		// Ordering comes from the compareTo of the file information objects.
		Collections.sort(finalEntriesList);

		for (IFileInformation fileInformation : finalEntriesList) {

			// A path whose last entry is a delete is not requested at all.
			if (!fileInformation.hasActionDelete()) {
				if (g_is_reqobj) {  
					g_currentObject_BC.add(fileInformation);
				} else {  // Do not insert folders into event requests
					if (!fileInformation.isFolder()) {
						g_currentObject_BC.add(fileInformation);
					}
				}
				g_monitor.subTask(new StringBuilder("Select path: ").append(fileInformation.getFieldValue("RELPTH")).toString());
			}
		}

		// The task name only changes the monitor text before the dialog job runs.
		g_monitor.setTaskName("Prepare dialog");
	}

	/**
	 * Builds the job that opens dialog B for object requests or dialog C for event requests once
	 * on the UI thread. OK starts the real request, NEXT starts it with a commit afterwards, BACK
	 * returns to dialog A, and any other return ends the flow.
	 */
	private void prepareJobRequestDialog() {

		jobShowRequestDialog = new Job("Request Dialog") {
			protected IStatus run(IProgressMonitor monitor) {
				g_monitor = monitor;

				g_hasMoreWorkToDo = true;

				jobShowRequestDialog.done(Status.OK_STATUS);
				MdLog.logInfo("jobShowRequestDialog done.");

				try {
					Display.getDefault().syncExec(new Runnable() {
						public void run() {
							try {

								// Set the dialog point or null, if the dialog is a new dialog
								g_currentObject_BC
										.setObjectStore(g_point_dialog_B);

								RequestDialog dialog = null;
								if (g_is_reqobj) {
									dialog = new RequestDialog_B(Display
											.getDefault().getActiveShell(),
											g_currentObject_BC);
								} else {
									dialog = new RequestDialog_C(Display.getDefault().getActiveShell(), g_currentObject_BC);
								}

								dialog.open();

								g_point_dialog_B = dialog.getDialogPoint();

								int dialogReturnCode = dialog.getDialogReturnCode();
								if (dialogReturnCode == IDialogConstants.OK_ID) {
									prepareRequestJob3();
									requestJob3.schedule(10);
								} else if (dialogReturnCode == IDialogConstants.NEXT_ID) {
									// g_doCommit is read by requestJob3 after the request finishes
									// to decide whether to chain the commit job.
									g_doCommit = true;
									g_currentObject_BC.setFieldValue("COMMIT", "true");
									prepareRequestJob3();
									requestJob3.schedule(10);
								} else if (dialogReturnCode == IDialogConstants.BACK_ID) {
									// Dialog A is reopened with the same A object, since it is not
									// null.
									jobShowRequestDialog_A.schedule(50);
								}

							} catch (Exception e1) {
								new MdMessage(g_sessionId, 30, "problems collection files", e1, true);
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

		jobShowRequestDialog.addJobChangeListener(new JobChangeAdapter() {
			public void done(IJobChangeEvent event) {
				if (!event.getResult().isOK()) {
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							MessageDialog
									.openInformation(
											Display.getDefault()
													.getActiveShell(),
											"Job has been canceled",
											"The show object request dialog has been canceled");
						}
					});
				}
			}
		});
		// A system job, hidden from the progress views, because it only hosts the dialog.
		jobShowRequestDialog.setSystem(true);
	}

	/**
	 * Builds the job that sends the real request with CHKONLY false for all selected children. It
	 * then either chains the commit job or refreshes the object view and tells the user the
	 * request is done.
	 */
	private void prepareRequestJob3() {

		requestJob3 = new Job("Request objects") {
			protected IStatus run(IProgressMonitor monitor) {
				// The child count is the monitor's total for the request.
				int objectCount = g_currentObject_BC.getChildren().length;
				g_monitor = monitor;
				g_monitor.beginTask("Request objects", objectCount);
				g_hasMoreWorkToDo = true;

				// Do the real request -> no check only
				g_currentObject_BC.putField(new Field("CHKONLY", "false", false));
				g_currentObject_BC.putField(new Field("REQRMT", "false", false));
				try {
					// A UserException is logged and reported, and the job returns OK without
					// running the commit or refreshing the view.
					requestObjects();
				} catch (UserException e) {
					MdLog.logError(LOG, e);
					new MdMessage(g_sessionId, 30, "Problem requesting objects", e, true);
					g_monitor.done();
					return Status.OK_STATUS;
				}
				g_monitor.done();

				// When committing, the view refresh and the final message happen in the commit job
				// instead.
				if (g_doCommit) {
					// Prepare and run commit job
					prepareCommitJob();
					commitJob.schedule();
				} else {
					// Refresh view
					Display.getDefault().syncExec(new Runnable() {
						public void run() {
							ViewController.refreshView("com.md.mdcms.views.MdObjectView", g_sessionId, null);
							MessageDialog.openInformation(Display.getDefault().getActiveShell(), "Object request finished", "The object request finished.");
						}
					});

				}

				return Status.OK_STATUS;
			}

		};

		// Shows cancel information when the job does not end with OK.
		requestJob3.addJobChangeListener(new JobChangeAdapter() {
			public void done(IJobChangeEvent event) {
				if (!event.getResult().isOK()) {
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							MessageDialog
									.openInformation(
											Display.getDefault()
													.getActiveShell(),
											"Commit job canceled",
											"The prepare commit job has been canceled");
						}
					});
				}
			}
		});
		requestJob3.setUser(true);

	}

	/**
	 * Builds the job that copies the selected files to the IFS and sends the commit packages. It
	 * first refreshes the children from the response of the real request, so selection and error
	 * flags match that result.
	 */
	private void prepareCommitJob() {

		commitJob = new Job("Commit objects") {
			protected IStatus run(IProgressMonitor monitor) {
				g_monitor = monitor;
				g_monitor.beginTask("Commit objects",
						IProgressMonitor.UNKNOWN);
				g_monitor.subTask("Prepare objects");

				// Copies the real request's response, stored by requestObjects, into headers and
				// children before the commit reads Selection and the key fields.
				updateCurrentModel();

				// Mark the request for commit
				g_currentObject_BC.putField(new Field("COMMIT", "true"));
				try {
					// A UserException is reported and the job returns OK without refreshing the
					// view.
					commitObjects();
				} catch (UserException e) {
					new MdMessage(g_sessionId, 30, "Problem committing objects", e, true);
					g_monitor.done();
					return Status.OK_STATUS;
				}

				g_monitor.done();

				// Refresh view
				Display.getDefault().syncExec(new Runnable() {
					public void run() {
						ViewController.refreshView("com.md.mdcms.views.MdObjectView", g_sessionId, null);
						MessageDialog.openInformation(Display.getDefault().getActiveShell(), "Object request and commit finished", "The object request and commit finished.");
					}
				});
				return Status.OK_STATUS;
			}

		};

		// Shows cancel information when the job does not end with OK.
		commitJob.addJobChangeListener(new JobChangeAdapter() {
			public void done(IJobChangeEvent event) {
				if (!event.getResult().isOK()) {
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							MessageDialog
									.openInformation(
											Display.getDefault()
													.getActiveShell(),
											"Commit job canceled",
											"The prepare commit job has been cancelled");
						}
					});
				}
			}
		});
		commitJob.setUser(true);

	}

	/**
	 * Copies the SCREEN container of the last response into the request object: request codes,
	 * update fields for the detail function, headers in the fixed column order, and per-row fields
	 * into the selected children. Without a SCREEN container nothing changes.
	 */
	private void updateCurrentModel() {
		// Transfer screen contents from the operation into the model for
		// the request result
		Operation operation = g_currentObject_BC.getResponseOperation();
		if (operation.getContainer("SCREEN") != null) {

			Container screenContainer = operation.getContainer("SCREEN");

			g_currentObject_BC.setRequestCodes(operation.getRequestCodes());

			String function = g_currentObject_BC.getDETAIL_FUNCTION();

			g_currentObject_BC.addUpdateFields(screenContainer
					.getFieldMap(function));

			// Fill headers in the object
			Map<String, Item> headerItemsNew = new LinkedHashMap<String, Item>();
			Map<String, Item> headerItems = screenContainer.getHeaders(function);
			int headerCounter = 0;
			String headerTitle = null;

			// Headers come from HEADER_FIELDS_B for a RequestObject_B and from HEADER_FIELDS_C
			// otherwise; titles are applied only when g_is_reqobj, which is true exactly when a
			// RequestObject_B was built.
			List<String> currentHeaderFields = (g_currentObject_BC instanceof RequestObject_B ? HEADER_FIELDS_B : HEADER_FIELDS_C);

			for (String headerFieldName : currentHeaderFields) {
				if (g_is_reqobj) {
					headerTitle = HEADER_FIELDS_TITLE_B.get(headerCounter);
				}

				Item item = headerItems.get(headerFieldName);
				// A header missing from the response is created with the field name as its text,
				// so every listed column exists.
				if (item == null) {
					item = new Item(headerFieldName, headerFieldName);
				}
				// headerTitle stays null for event requests; the g_is_reqobj check comes first so
				// equals is never called on null.
				if (g_is_reqobj && !headerTitle.equals("DEFINED")) {
					item.setValue(headerTitle);
				}
				
				headerItemsNew.put(headerFieldName, item);
				headerCounter++;
			}
			g_currentObject_BC.setHeaders(headerItemsNew);

			// Fill data into the object
			List<Row> rows = screenContainer.getRows();
			ITreeObject[] fis = g_currentObject_BC.getChildren();
			int counter = 0;
			for (ITreeObject fi : fis) {
				if (fi.isFieldValue("Selection")) {

					// When the response has fewer rows than there are selected children, the
					// remaining children keep their fields.
					if (rows.size() > counter) {
						// Get field information from the current row
						Row row = rows.get(counter);
						if (row != null) {
							fi.addUpdateFields(row.getSortedItemsMapAsFieldsOld(function));
						}
					}

					// The Selection field is rebuilt from the row flags. IGNROW gives all three
					// flags "false". ERRROW without IGNROW gives "false","false","true" for object
					// requests and all "true" for event requests, and rows with neither flag get
					// all "true".
					if (fi.isFieldValue("ERRROW")) {
						if (fi.isFieldValue("IGNROW")) {
							fi.putField(new Field("Selection", "Selection", "false", "false", "false", "B", 1));
						} else {
							if (g_is_reqobj) {
								fi.putField(new Field("Selection", "Selection", "false", "false", "true", "B", 1));
							} else {
								fi.putField(new Field("Selection", "Selection", "true", "true", "true", "B", 1));
							}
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
	 * Sends the selected children to the middleware in packages of at most keymax children, each a
	 * grid of key fields, and merges all responses into the first package's operation. For 25
	 * children and keymax 10 it makes three calls, for [0,10), [10,20) and [20,25), with row
	 * numbers starting at 1 in each package.
	 */
	private void requestObjects() throws UserException {

		String detailFunction = g_currentObject_BC.getDETAIL_FUNCTION();


		Operation totalOutOperation = null;
		Operation operation = new Operation();
		Container container = new Container("GLOBAL");
		// GLOBAL carries the language and the detail function; the KEYLIST container made next is
		// reused for every package.
		container.add(FIELD_LANGID);
		container.addField("FUNCTION", detailFunction);
		operation.add(container);
		container = new Container("KEYLIST");
		container.add(g_currentObject_BC.getKeys());
		operation.add(container);

		// Key names, grid name and package size are looked up for the detail function.
		List<String> keynams = MdStore.getKEYNAMSFor(detailFunction);
		String keygrd = MdStore.getKEYGRDFor(detailFunction);
		int keymax = MdStore.getKEYMAXFor(detailFunction);

		int startIndex = 0;
		int endIndex = keymax;
		int totalFis = 0;
		int packageCounter = 1;
		int fisCounter = 0;
		int rowNrCounter = 1;
		
		// Total count and size of the requested files
		int totalFilesRequestedCounter = 0;
		long totalFileSizeRequested = 0L;

		ITreeObject[] fis = g_currentObject_BC.getChildren();
		totalFis = fis.length;
		if (totalFis < endIndex) {
			endIndex = totalFis;
		}

		// Control value for errfnd returned from the database
		boolean errfndValue = false;

		while (totalFis > fisCounter) {
			Rows rows = new Rows();

			// Removes the previous package's grid so each call carries only the current package.
			container.setGrids(null);
			for (int i = startIndex; i < endIndex; i++) {
				ITreeObject fi = fis[i];
				// Unselected children are skipped but still counted, so the package bounds move by
				// child position, not by selected rows.
				if (fi.isFieldValue("Selection")) {

					Row row = new Row(rowNrCounter);
					// Only key fields present on the child become items in its row.
					for (String keynam : keynams) {
						Field field = fi.getFieldsField(keynam);
						if (field != null) {
							row.add(new Item(fi.getFieldsField(keynam)));
						}
					}
					rows.add(row);
					rowNrCounter++;

					// Sum up the requested file size
					totalFileSizeRequested = totalFileSizeRequested + fi.getLongFieldValue("FILSIZE");

					// Count really requested objects
					totalFilesRequestedCounter = totalFilesRequestedCounter + 1;

				}
				fisCounter++;
			}

			Grid grid = new Grid(keygrd);
			grid.setRows(rows);

			container.add(grid);
			// The description passed to the middleware call is the class simple name plus the
			// package number, e.g. RequestObject_B_2_.
			String description = new StringBuilder(String.valueOf(g_currentObject_BC.getClass().getSimpleName())).append("_").append(packageCounter).append("_").toString();
			Operation outOperation = ConnectionController.runMiddleware(g_currentObject_BC, Operation.class, operation, description);

			// ERRFND from any later package is copied into the merged result once; the first
			// package's flag is already in it.
			if (packageCounter > 1) {
				if (!errfndValue && outOperation.getContainer("SCREEN").isFieldValue("ERRFND")) {
					totalOutOperation.getContainer("SCREEN").setFieldValue("ERRFND", "true");
					errfndValue = true;
				}

				// Rows of later packages are appended to the first response's grid, so the model
				// sees one combined grid.
				totalOutOperation.getContainer("SCREEN").getGrid(keygrd).getRows().getRows().addAll(
						outOperation.getContainer("SCREEN").getGrid(keygrd).getRows().getRows());
			} else {
				if (outOperation.getContainer("SCREEN").isFieldValue("ERRFND")) {
					errfndValue = true;
				}
				totalOutOperation = outOperation;
			}
			packageCounter++;
			// The next package starts where this one stopped and ends at most keymax later,
			// clamped to the child count.
			startIndex = fisCounter;
			endIndex = startIndex + keymax;
			if (totalFis < endIndex) {
				endIndex = totalFis;
			}
			rowNrCounter = 1;
		}

		// Total info in object
		g_fileInformation.setTotalFiles(totalFilesRequestedCounter);
		g_fileInformation.setTotalFileSize(totalFileSizeRequested);

		// Set output to the model
		g_currentObject_BC.setOnlyResponseOperation(totalOutOperation);

	}

	/**
	 * Sends the commit for selected files in packages of keymax, using the second detail function
	 * and its keys. Before a file's row is built, its content at MDREVN is copied into the IFS
	 * folder named by CMTPTH, unless the entry is a delete. Responses are merged the same way as
	 * in requestObjects.
	 */
	private void commitObjects() throws UserException {

		String detailFunction = g_currentObject_BC.getDETAIL_FUNCTION_2();
		
		Operation totalOutOperation = null;
		Operation outputOperation = new Operation();
		Container outputContainer = new Container("GLOBAL");
		outputContainer.add(FIELD_LANGID);
		outputContainer.addField("FUNCTION", detailFunction);
		outputOperation.add(outputContainer);
		outputContainer = new Container("KEYLIST");
		outputContainer.add(g_currentObject_BC.getKeys(detailFunction));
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

		ITreeObject[] fis = g_currentObject_BC.getChildren();
		totalFis = fis.length;
		if (totalFis < endIndex) {
			endIndex = totalFis;
		}

		// Control value for errfnd returned from the database
		boolean errfndValue = false;

		// CMTPTH is the IFS target folder for every copied file.
		String cmtpthValue = g_currentObject_BC.getFieldValue("CMTPTH");

		// The monitor total is the file size total from requestObjects in monitor units, and each
		// file adds its own share below.
		g_monitor.beginTask("Committing total " + g_fileInformation.getTotalFiles() + " / total filesize: " + g_fileInformation.getTotalFileSize(), g_fileInformation.getTotalFileSizeForMonitor());

		while (totalFis > fisCounter) {
			Rows rows = new Rows();

			outputContainer.setGrids(null);
			for (int i = startIndex; i < endIndex; i++) {
				ITreeObject fi = fis[i];
				// Folders and unselected children are skipped but still counted for the package
				// bounds.
				if (fi.isFieldValue("Selection") && !fi.isFolder()) {

					Row outputRow = new Row(rowNrCounter);
					// Reset per file so a failure of an earlier file does not drop this row.
					g_copyFailed = false;
					if (!fi.isFolder()) {

						g_monitor.subTask("Committing file: " + FilenameUtils.concat(fi.getFieldValue("OBJPTH"), fi.getFieldValue("MDOBJN")));

						if (!((FileInformation)fi).hasActionDelete()) {
							// Deleted entries have no content to copy
							copySVNFileToIfsFile(cmtpthValue, fi);
						}
							
						// Progress is counted in units of FILSIZE divided by the factor of
						// g_fileInformation, so it matches the total given to beginTask above.
						// FILSIZE is parsed as a long, as elsewhere.
						g_monitor.worked((int) (Long.parseLong(fi.getFieldValue("FILSIZE")) / g_fileInformation.getFactor()));
					}

					for (String keynam : keynams) {
						Field field = fi.getFieldsField(keynam);
						if (field != null) {
							outputRow.add(new Item(fi.getFieldsField(keynam)));
						}
					}
					// A failed copy leaves this file's row out of the commit package, and the row
					// numbers stay consecutive.
					if (!g_copyFailed) {
						rows.add(outputRow);
						rowNrCounter++;
					}
				}
				fisCounter++;
			}

			Grid grid = new Grid(keygrd);
			grid.setRows(rows);

			outputContainer.add(grid);
			// Each package's call carries a description of the form commitObjects_commit_1_.
			Operation outOperation = ConnectionController.runMiddleware(g_currentObject_BC, Operation.class, outputOperation, "commitObjects_commit_" + packageCounter + "_");

			// ERRFND from any package ends up in the merged result, as in requestObjects.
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

		// Ends the monitor task begun above; the commit job calls done again afterwards.
		g_monitor.done();

		// Set output to the model
		g_currentObject_BC.setOnlyResponseOperation(totalOutOperation);

	}

	/**
	 * Writes the content of the file at revision MDREVN into the IFS file named CMTOBJ under
	 * cmtpthValue, creating the file first if needed. Any failure is logged and recorded in
	 * g_copyFailed, so the commit leaves out this file and goes on with the remaining files.
	 */
	private void copySVNFileToIfsFile(String cmtpthValue, ITreeObject fileInformation) {
		// Start time for the upload duration logged at the end, which is logged even when the copy
		// failed.
		long starttime = System.currentTimeMillis();
		// ====================== SVNT getFile BEGIN =============================
		SVNProperties fileProperties = new SVNProperties();
		try {
			if (!fileInformation.isFolder()) {
				// The AS400 connection comes from the repository registered for the current
				// session.
				AS400 as400 = ConnectionController.getRepositoriesWithSession().get(g_sessionId).getiSeriesSession().getAs400();
				IFSFile ifsFile = MdFileUtil.createIFSFile(as400, g_sessionId, cmtpthValue, fileInformation.getFieldValue("CMTOBJ"));
				// createNewFile returns false when the file already exists; the logged flag only
				// records which case happened.
				boolean ifsFileCreate = ifsFile.createNewFile();
				MdLog.logInfo(new StringBuilder(">>>>>>>>>>>>>>>>>>>>>> IFSFile: ").append(cmtpthValue).append(" / ").append(fileInformation.getFieldValue("CMTOBJ")).append(" / create: ").append(ifsFileCreate).append("<<<<<<<<<<<<<<<<<<<<<<").toString());

				IFSFileOutputStream ifsfos = new IFSFileOutputStream(ifsFile);
				String entryPath = fileInformation.getFieldValue("ENTPTH");
				// SVNKit streams the file at ENTPTH and revision MDREVN straight into the IFS
				// output stream, and the file properties are collected into fileProperties.
				g_svnRepository.getFile(entryPath, fileInformation.getLongFieldValue("MDREVN"), fileProperties, ifsfos);

				MdLog.logInfo(">>>>>>>>>>>>>>>>>>>>>>>> written for commit! <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
				ifsfos.flush();
				ifsfos.close();
				
				// In debug mode the written file is read back and logged line by line; errors
				// there are only logged and do not set g_copyFailed.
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
			g_copyFailed = true;
			MdLog.logError(e);
		} catch (AS400SecurityException e) {
			g_copyFailed = true;
			MdLog.logError(e);
		} catch (IOException e) {
			g_copyFailed = true;
			MdLog.logError(e);
		}
		// ====================== SVNT getFile END =============================
		long endtime = System.currentTimeMillis();
		MdLog.logInfo(new StringBuilder("JT400 upload time = ").append(endtime - starttime).append(" milliseconds!").toString());

	}

}
