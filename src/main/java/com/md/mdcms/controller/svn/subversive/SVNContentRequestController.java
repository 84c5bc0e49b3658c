/*
 * Runs an SVN object or content request as a chain of Eclipse jobs, starting from one repository
 * resource the user selected. Each step prepares and schedules the next. The steps are: collect
 * the selected URL, loop over the initial dialog A, walk the repository tree at the end revision
 * and build one FileInformationSVN per path, send the selected objects to the middleware in
 * packages, show dialog B or C, send the final request, and optionally commit. A commit first
 * streams each file's content into an IFS file on the session's AS400. All steps share state
 * through the g_ fields of the base class (session, monitor, revisions, request objects, dialog
 * positions, work flag), so they depend on running in the order they schedule each other.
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
import com.md.mdcms.svn.SVNHelper;
import com.md.mdcms.svn.subversive.model.FileInformationSVN;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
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
import org.tmatesoft.svn.core.SVNNodeKind;
import org.tmatesoft.svn.core.SVNProperties;
import org.tmatesoft.svn.core.io.SVNRepository;

/**
 * Holds only the job references and two header lists of its own; every step reads and writes the
 * inherited g_ fields. A step must therefore not run before the step that sets the fields it
 * reads.
 */
public class SVNContentRequestController extends SVNBaseObjectRequestController {
	private static Logger LOG = LogManager.getLogger(SVNContentRequestController.class);
	
	/**
	 * Column order for the object-request grid (RequestObject_B). updateCurrentModel walks this
	 * list by index and pairs each entry with the title at the same index in
	 * HEADER_FIELDS_TITLE_B, so both lists must keep the same length (nine) and order.
	 */
	private static final List<String> HEADER_FIELDS_B = Arrays.asList(new String[] { "Selection", "MDOBJN", "OBJPTH", "Timestamp", "Size", "Extension",
				"RMTACT",
				"MDREVN",
				"ERRMSG" });
	/**
	 * "DEFINED" keeps the label of the server's header item, or the field-name item when the
	 * server sent none; any other string replaces the label. For example, index 7 pairs "MDREVN"
	 * with "Revision".
	 */
	private static final List<String> HEADER_FIELDS_TITLE_B = Arrays.asList(new String[] { "Sel", "DEFINED", "DEFINED", "Timestamp", "Size", "Extension",
			"DEFINED",
			"Revision",
			"DEFINED" });
	
	/**
	 * Each job field is rebuilt by its prepare method just before it is first scheduled, so it is
	 * null until that step has been reached. jobShowRequestDialog_A is also rescheduled from later
	 * steps to go back to the first dialog.
	 */
	private Job jobCollectSelectedObjects = null;
	private Job jobShowRequestDialog_A = null;
	private Job jobCollectAllObjects = null;
	private Job jobShowRequestDialog = null;
	private Job requestJob3 = null;
	private Job commitJob = null;

	/**
	 * Public constructor.
	 */
	public SVNContentRequestController() {
		// Runs on every construction, so the functions and DDLs are loaded before any job of this
		// instance runs.
		init();
	}

	/**
	 * Loads the functions and DDLs.
	 */
	private void init() {
		Controller.loadFunctionsAndDdls();
	}
	
	/**
	 * Controls the object request.
	 * 
	 * @param selectedObjects
	 * @param sessionId
	 * @param defaultRepository
	 */
	public void controlObjectRequests(List<Object> selectedObjects, final Integer sessionId, boolean defaultRepository) {
		// Copied into REASON of request object A, and from there into a content request object C.
		g_reason = "SVN";
		this.g_sessionId = sessionId;
		// Only the first selection is used. It must be a RepositoryResource, or the cast below
		// throws ClassCastException.
		Object selectedObject = selectedObjects.get(0);
		// determine default session if needed
		determineSessionId(defaultRepository, new LocationObject("SVN Object Request Content", selectedObjects));
		g_requestedRepositoryResource = (RepositoryResource) selectedObject;
		// A null session ends the request without any message; zero or a negative id shows the
		// connection error instead.
		if (g_sessionId != null) {
			if (g_sessionId.intValue() > 0) {
				// open connection to the repository
				if (determineMdSVNRepository()) {
					try {
						// The start revision is always 0 here, so the range covers the history
						// from the first revision up to the resource's revision.
						g_startRevision = 0;	
					} catch (Exception e) {
						MdLog.logError(e);
					}
					try {
						// The revision string must be numeric. Otherwise Long.valueOf throws
						// NumberFormatException, which is logged, and g_endRevision keeps whatever
						// value it held before.
						String revision1 = g_requestedRepositoryResource.getRevision();
						long rev1 = Long.valueOf(revision1);
						g_endRevision = rev1;																	
					} catch (Exception e) {
						MdLog.logError(e);
					}
					prepareJobCollectSelectedObjects();
					// Scheduled with a 20 ms delay; the work runs off the UI thread.
					jobCollectSelectedObjects.schedule(20);
				}
			} else {
				MessageDialog.openError(Display.getDefault().getActiveShell(), "Error establishing connection", "The connection to the repository could not be opened, please contact your administrator");	
			}
		}	
	}

	private void prepareJobCollectSelectedObjects() {
		jobCollectSelectedObjects = new Job("Collect selected objects") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				// Stored in the shared field so the helper methods report to this job's monitor.
				g_monitor = monitor;
				g_monitor.beginTask("Obtaining request information for requested object", IProgressMonitor.UNKNOWN);
				g_hasMoreWorkToDo = true;

				try {
					g_requestedUrl = g_requestedRepositoryResource.getRepositoryResource().getUrl();
					// The parent URL becomes the base path against which each FileInformationSVN
					// is built.
					g_requestedParentUrl = g_requestedRepositoryResource.getRepositoryResource().getParent().getUrl();

					MdLog.logInfo("g_requestedUrl: " + g_requestedUrl);
					MdLog.logInfo("g_requestedParentUrl: " + g_requestedParentUrl);

					if (g_hasMoreWorkToDo) {
						g_requestedFinalFullPath = g_requestedParentUrl;
						// Stripping the repository root gives the path relative to the repository
						// that collectEntries passes to SVNRepository. For example, root R and
						// requested URL R + "/trunk/src" give "/trunk/src".
						g_requestedFinalRepoAccessPath = g_requestedUrl.replace(g_repositoryUrl, "");

						MdLog.logInfo("RequestedFinalFullPath: " + g_requestedFinalFullPath);
						MdLog.logInfo("RequestedFinalRepoAccessPath: " + g_requestedFinalRepoAccessPath);

						prepareJobRequestDialog_A();	
						jobShowRequestDialog_A.schedule(100);
					} else {
						jobCollectSelectedObjects.done(Status.CANCEL_STATUS);
						MdLog.logInfo("jobCollectSelectedObjects canceled.");
						return Status.CANCEL_STATUS;
					}
				}
				catch (Exception e) {
					// Failures are reported through MdMessage and the job still returns OK, so the
					// cancel listener shows nothing for them.
					new MdMessage(g_sessionId, Integer.valueOf(30), "Problem obtaining information for selected objects in object request", e, true);
				}

				monitor.done();
				jobCollectSelectedObjects.done(Status.OK_STATUS);
				MdLog.logInfo("jobCollectSelectedObjects done.");
				return Status.OK_STATUS;
			}
		};

		jobCollectSelectedObjects.addJobChangeListener(new JobChangeAdapter() {
			public void done(IJobChangeEvent event) {
				// Only a result that is not OK opens the cancel information dialog.
				if (!event.getResult().isOK()) {
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							MessageDialog.openInformation(Display.getDefault().getActiveShell(), "Job has been canceled", "The prepare object request job has been canceled");
						}
					});
				}
			}
		});
		// A user job, so its progress is shown to the user.
		jobCollectSelectedObjects.setUser(true);
	}
	
	private void prepareJobRequestDialog_A() {
		jobShowRequestDialog_A = new Job("Request Dialog") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				g_monitor = monitor;
				// The job itself does no background work; all of its real work is the dialog loop
				// on the UI thread below.
				g_monitor.beginTask("Collecting all objects", IProgressMonitor.UNKNOWN);
				g_hasMoreWorkToDo = true;
				monitor.done();
				jobShowRequestDialog_A.done(Status.OK_STATUS);
				try {
					// syncExec blocks this job's thread until the dialog loop on the UI thread has
					// ended.
					Display.getDefault().syncExec(new Runnable() {

						@Override
						public void run() {
							// create the object if necessary
							if (g_currentObject_A == null) {
								g_currentObject_A = new RequestObject_A();
								g_currentObject_A.putField(new Field("LFOLDR", FilenameUtils.getPathNoEndSeparator(g_requestedUrl)));
								g_currentObject_A.putField(new Field("MDREVF", String.valueOf(g_startRevision)));
								g_currentObject_A.putField(new Field("MDREVT", String.valueOf(g_endRevision)));
								
								g_currentObject_A.setSessionId(g_sessionId);
								g_currentObject_A.setFieldValue("REASON", g_reason);
								requestObject_A(null);
							}
							// Already on the UI thread here, so SWT runs this nested runnable
							// directly.
							Display.getDefault().syncExec(new Runnable() {

								@Override
								public void run() {
									String control = "";
									String focusFieldName = null;

									// The dialog reopens as long as control is empty. VERIFY and
									// NEXT take control from the server's response, Cancel or a
									// negative return code sets DONE, and any other return code
									// leaves control empty.
									while (control.equals("")) {
										// show main dialog
										g_currentObject_A.setObjectStore(g_point_dialog_A);
										RequestDialog_A dialog = new RequestDialog_A(Display.getDefault().getActiveShell(), g_currentObject_A);
										dialog.open();
										g_point_dialog_A = dialog.getDialogPoint();

										int dialogReturnCode = dialog.getDialogReturnCode();
										dialog.setFocusFieldName(focusFieldName);
										if (dialogReturnCode == IDialogConstants.OK_ID) {
											// send verify request to server
											requestObject_A("VERIFY");
											control = g_currentObject_A.getControlFieldValue();
										}
										else if (dialogReturnCode == IDialogConstants.NEXT_ID) {
											requestObject_A("NEXT");
											control = g_currentObject_A.getControlFieldValue();
											// Results of an earlier pass are dropped, so the next
											// dialog is built fresh.
											g_currentObject_B = null;
											g_currentObject_C = null;
											// check REQOBJ for request object or content request
											if (g_currentObject_A.isFieldValue("REQOBJ")) {
												// is object request
												g_is_reqobj = true;
												g_currentObject_BC = new RequestObject_B();
												g_currentObject_BC.setModel(g_currentObject_A);
											}
											else {
												// is content request
												g_is_reqobj = false;
												g_currentObject_BC = new RequestObject_C();
												g_currentObject_BC.putField(g_currentObject_A.getFieldsField("REASON"));
												g_currentObject_BC.setSessionId(g_sessionId);
												g_currentObject_BC.putField(g_currentObject_A.getFieldsField("MDREVF"));
												g_currentObject_BC.putField(g_currentObject_A.getFieldsField("MDREVT"));
											}
											// Scheduled from inside the UI loop; collecting runs
											// in the background after 100 ms.
											prepareJobCollectAllObjects();
											jobCollectAllObjects.schedule(100);
										}
										else if (dialogReturnCode == IDialogConstants.CANCEL_ID || dialogReturnCode < 0) {
											control = "DONE";
										}
									}
								}
							});
						}
					});
				}
				catch (Exception e) {
					new MdMessage(g_sessionId, Integer.valueOf(30), "Problem showing initial request dialog", e, true);
				}
				MdLog.logInfo("jobShowRequestDialog_A done.");
				return Status.OK_STATUS;
			}
		};

		jobShowRequestDialog_A.addJobChangeListener(new JobChangeAdapter() {
			public void done(IJobChangeEvent event) {
				if (!event.getResult().isOK()) {
					Display.getDefault().syncExec(new Runnable() {
						public void run() {
							MessageDialog.openInformation(Display.getDefault().getActiveShell(), "Job has been canceled", "The show initial object request dialog has been canceled");
						}
					});
				}
			}
		});
		// A system job, so it does not appear in the progress UI.
		jobShowRequestDialog_A.setSystem(true);
	}
	
	private void prepareJobCollectAllObjects() {
		jobCollectAllObjects = new Job("Collect all objects") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				g_monitor = monitor;
				g_monitor.beginTask("Collecting all objects", IProgressMonitor.UNKNOWN);
				g_hasMoreWorkToDo = true;
				try {
					// A fresh FileInformations for each run. requestObjects fills its totals, and
					// commitObjects reads them for its progress monitor.
					g_fileInformation = new FileInformations();
					g_currentObject_BC.setAllFieldsEditable("false");
					// CHKONLY "true" marks this first pass as a check only; requestJob3 switches
					// it to "false" for the final request.
					g_currentObject_BC.putField(new Field("CHKONLY", "true", false));
					// no remarks on initial request
					g_currentObject_BC.putField(new Field("REQRMT", "false", false));
					// store information
					g_startRevision = g_currentObject_BC.getLongFieldValue("MDREVF");
					g_endRevision = g_currentObject_BC.getLongFieldValue("MDREVT");

					// A new IgnoreEntryController for each run, handed to every FileInformationSVN
					// built in collectAllEntries.
					g_ignoreEntryController = new IgnoreEntryController();

					collectAllEntries();

					// False only when the user cancelled the monitor while collectAllEntries was
					// running.
					if (g_hasMoreWorkToDo) {

						ITreeObject[] tos = g_currentObject_BC.getChildren();
						// With no children, an information dialog is shown and dialog A is
						// rescheduled after 50 ms, so the user can change the input.
						if ((tos != null) && (tos.length > 0)) {
							// request all objects
							requestObjects();

							// now set the currentModel in the right form
							updateCurrentModel();

							g_currentObject_BC.putField(new Field("SVNDIA", "true", false));
							prepareJobRequestDialog();	
							jobShowRequestDialog.schedule(100);
						} else {
							Display.getDefault().syncExec(new Runnable() {

								@Override
								public void run() {
									MessageDialog.openInformation(Display.getDefault().getActiveShell(), "No objects found", "No objects were found to be requested!");
									jobShowRequestDialog_A.schedule(50);
								}
							});
						}
					} else {
						jobCollectAllObjects.done(Status.CANCEL_STATUS);
						MdLog.logInfo("jobCollectAllObjects canceled.");
						return Status.CANCEL_STATUS;
					}
				}
				catch (Exception e) {
					new MdMessage(g_sessionId, Integer.valueOf(30), "Problem collecting all objects in object request", e, true);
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
							MessageDialog.openInformation(Display.getDefault().getActiveShell(), "Job has been canceled", "The collect all objects job has been canceled");
						}
					});
				}
			}
		});
		jobCollectAllObjects.setUser(true);
	}

	private void collectAllEntries() throws InterruptedException {
		List<SVNDirEntry> svnDirEntries = null;
		g_monitor.subTask("Collect all history for path: " + this.g_requestedUrl);

		// Lists the requested path and everything below it at g_endRevision, with each folder's
		// own entry ahead of its content.
		svnDirEntries = this.collectEntries();

		// step through all entries and create FileInformation objects
		Map<String, IFileInformation> providedEntries = new LinkedHashMap<String, IFileInformation>();

		for (SVNDirEntry svnDirEntry : svnDirEntries) {
			// Cancellation is checked once per entry. A cancelled run returns before anything is
			// added to the request object.
			if (g_monitor.isCanceled()) {
				g_hasMoreWorkToDo = false;
				return;
			}
			IFileInformation fi = new FileInformationSVN(svnDirEntry, null, g_repositoryUrl, g_requestedFinalFullPath, g_ignoreEntryController,
					g_currentObject_A, null);
			// When FileInformationSVN set CPYPTH, the revision it stored is kept; otherwise MDREVN
			// is the entry's revision.
			if (!fi.isFieldValue("CPYPTH")) {
				fi.putField(new Field("MDREVN", String.valueOf(svnDirEntry.getRevision())));
			}
			fi.putField(new Field("MDCMTD", DateTimeUtil.getFormatedDate(svnDirEntry.getDate())));
			fi.putField(new Field("MDCMTT", DateTimeUtil.getFormatedTime(svnDirEntry.getDate())));
			// TIMSTP is for display; SORT_TIMSTP is built from the same commit date and time in a
			// sortable form.
			fi.putField(new Field("TIMSTP", DateTimeUtil.createTimestamp(fi.getFieldValue("MDCMTD"), fi.getFieldValue("MDCMTT"))));
			fi.putField(new Field("SORT_TIMSTP", DateTimeUtil.createSortTimestamp(fi.getFieldValue("MDCMTD"), fi.getFieldValue("MDCMTT"))));
			if (!fi.isFolder()) {
				// A deleted entry gets size 0 and no FILSIZEKB, and it is filtered out below
				// anyway.
				if (fi.hasActionDelete()) {
					MdLog.logInfo("is delete of: " + fi.getFieldValue("OBJPTH") + fi.getFieldValue("MDOBJN"));
					fi.putField(new Field("FILSIZE", "0"));
				}
				else {
					long filesize = svnDirEntry.getSize();
					fi.putField(new Field("FILSIZE", String.valueOf(filesize)));
					// Sizes are shown in whole KB with integer division, but any nonzero size
					// under 1024 shows as 1. For example, 0 → 0 KB, 500 → 1 KB, 1024 → 1 KB, 5000
					// → 4 KB.
					if (filesize > 0) {
						if (filesize < 1024) {
							filesize = 1;
						}
						else {
							filesize = filesize / 1024;
						}
					}
					fi.putField(new Field("FILSIZEKB", String.valueOf(filesize) + " KB"));
				}
			}

			// Check if we already have an entry with such a path
			IFileInformation fi2 = providedEntries.get(fi.getFieldValue("RELPTH"));

			if (fi2 != null) {
				MdLog.logInfo("==>> compare fi2 to fi <<==");
				MdLog.logInfo("==>> path       : " + fi.getFieldValue("RELPTH"));
				MdLog.logInfo("==>> Rev. stored: " + fi2.getFieldValue("MDREVN"));
				MdLog.logInfo("==>> Rev. new   : " + fi.getFieldValue("MDREVN"));
				MdLog.logInfo("==>> compare fi2 to fi <<==");

			}
			providedEntries.put(fi.getFieldValue("RELPTH"), fi);
		}

		g_monitor.setTaskName("Objects collected - sort");
		Thread.sleep(10);

		// add all found files to the overall table
		Collection<IFileInformation> finalEntries = providedEntries.values();

		List<IFileInformation> finalEntriesList = new ArrayList<>(finalEntries);
		// Sorted by the natural order of IFileInformation (compareTo), not by the order SVN
		// returned the entries in.
		Collections.sort(finalEntriesList);
		for (IFileInformation fileInformation : finalEntriesList) {
			// Deleted entries are never added. An object request adds folders and files, a content
			// request adds files only.
			if (!fileInformation.hasActionDelete()) {
				if (g_is_reqobj) {
					g_currentObject_BC.add(fileInformation);	
				} else {
					if (!fileInformation.isFolder()) {
						g_currentObject_BC.add(fileInformation);	
					}
				}
				g_monitor.subTask("Select path: " + fileInformation.getFieldValue("RELPTH"));	
			}
			
		}

		g_monitor.setTaskName("Prepare dialog");

	}

	private List<SVNDirEntry> collectEntries() {
		long starttime = System.currentTimeMillis();
		List<SVNDirEntry> fileEntries = collectEntries(g_svnRepository, g_requestedFinalRepoAccessPath);
		// Reported in whole seconds by integer division, so a walk under one second logs 0.
		LOG.debug("total time to get all entries: " + ((System.currentTimeMillis() - starttime) / 1000) + " seconds");
		return fileEntries;
	}

	/**
	 * Walks the tree under path at the end revision: the entry for path itself comes first, then
	 * each file, and subdirectories are descended into recursively. If info fails, the null entry
	 * is still added, and the getKind call on the next step then throws.
	 */
	private List<SVNDirEntry> collectEntries(SVNRepository repository, String path) {
		List<SVNDirEntry> fileEntries = new ArrayList<>();
		SVNDirEntry svnDirEntry = null;
		try {
			// The entry for the path itself always comes first in the returned list.
			svnDirEntry = repository.info(path, g_endRevision);
		} catch (SVNException e) {
			MdLog.logError(LOG, e);
		}
		fileEntries.add(svnDirEntry);
		
		Collection<SVNDirEntry> entries = new ArrayList<>();
		// Only a directory is listed; for a file path the list holds just its own entry.
		if (svnDirEntry.getKind() == SVNNodeKind.DIR) {
			try {
				// With a null entries argument, getDir returns a new collection holding the
				// directory's children at g_endRevision.
				entries = repository.getDir(path, g_endRevision, (SVNProperties) null, (Collection) null);
			} catch (SVNException e) {
				MdLog.logError(LOG, e);
			}
		}
		Iterator<?> iterator = null;
		SVNDirEntry entry = null;
		if (entries != null) {
			iterator = entries.iterator();
			while (iterator.hasNext()) {
				entry = (SVNDirEntry) iterator.next();
				if (LOG.isDebugEnabled()) {
					SVNHelper.print(LOG, entry);
				}
				if (entry.getKind() == SVNNodeKind.DIR) {
					// descend into sub directories
					fileEntries.addAll(collectEntries(repository, path.equals("") ? entry.getName() : path + "/" + entry.getName()));
				} else {
					fileEntries.add(entry);
				}
			}
			return fileEntries;
		}
		return fileEntries;
	}

	private void prepareJobRequestDialog() {
		jobShowRequestDialog = new Job("Request Dialog") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				g_monitor = monitor;
				g_hasMoreWorkToDo = true;
				jobShowRequestDialog.done(Status.OK_STATUS);
				MdLog.logInfo("jobShowRequestDialog done.");
				try {
					Display.getDefault().syncExec(new Runnable() {
						@Override
						public void run() {
							try {
								// Dialogs B and C share one saved position.
								g_currentObject_BC.setObjectStore(g_point_dialog_B);
								RequestDialog dialog = null;
								if (g_is_reqobj) {
									dialog = new RequestDialog_B(Display.getDefault().getActiveShell(), g_currentObject_BC);
								} else {
									dialog = new RequestDialog_C(Display.getDefault().getActiveShell(), g_currentObject_BC);
								}
								dialog.open();
								g_point_dialog_B = dialog.getDialogPoint();

								int dialogReturnCode = dialog.getDialogReturnCode();
								// OK sends the final request only; NEXT sends it and then commits;
								// BACK returns to dialog A; any other return code ends the flow
								// here.
								if (dialogReturnCode == IDialogConstants.OK_ID) {
									// send request to server
									prepareRequestJob3();
									requestJob3.schedule(10);
								}
								else if (dialogReturnCode == IDialogConstants.NEXT_ID) {
									// send request to server and commit afterwards
									g_doCommit = true;
									// The commit choice is held both in g_doCommit, which
									// requestJob3 checks, and in the COMMIT field sent to the
									// server.
									g_currentObject_BC.setFieldValue("COMMIT", "true");
									prepareRequestJob3();
									requestJob3.schedule(10);
								}
								else if (dialogReturnCode == IDialogConstants.BACK_ID) {
									// back to the initial request dialog
									jobShowRequestDialog_A.schedule(50);
								}
							}
							catch (Exception e) {
								new MdMessage(g_sessionId, Integer.valueOf(30), "problems collection files", e, true);
							}
						}
					});
				}
				catch (Exception e) {
					new MdMessage(g_sessionId, Integer.valueOf(30), "Problem showing the request dialog", e, true);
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
							MessageDialog.openInformation(Display.getDefault().getActiveShell(), "Job has been canceled", "The show object request dialog has been canceled");
						}
					});
				}
			}
		});
		jobShowRequestDialog.setSystem(true);
	}
	
	private void prepareRequestJob3() {
		requestJob3 = new Job("Request objects") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				// Counts every child, selected or not.
				int objectCount = g_currentObject_BC.getChildren().length;
				g_monitor = monitor;
				g_monitor.beginTask("Request objects", objectCount);
				g_hasMoreWorkToDo = true;
				// CHKONLY "false" makes this the real request, after the check-only pass in
				// jobCollectAllObjects.
				g_currentObject_BC.putField(new Field("CHKONLY", "false", false));
				// no remarks on final request
				g_currentObject_BC.putField(new Field("REQRMT", "false", false));

				try {
					requestObjects();
				}
				catch (UserException e) {
					MdLog.logError(LOG, e);
					g_monitor.done();
					new MdMessage(g_sessionId, Integer.valueOf(30), "Problem requesting objects", e, true);
					return Status.OK_STATUS;
				}

				g_monitor.done();
				
				// The commit job runs only after the request itself has completed without a
				// UserException.
				if (g_doCommit) {
					prepareCommitJob();
					commitJob.schedule();
				}
				else {
					Display.getDefault().syncExec(new Runnable() {
						public void run() {
							// The object view is refreshed before the finish message is shown.
							ViewController.refreshView("com.md.mdcms.views.MdObjectView", g_sessionId, null);
							MessageDialog.openInformation(Display.getDefault().getActiveShell(), "Object request finished", "The object request finished.");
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
							MessageDialog.openInformation(Display.getDefault().getActiveShell(), "Commit job canceled", "The prepare commit job has been canceled");
						}
					});
				}
			}
		});
		requestJob3.setUser(true);
	}
	
	private void prepareCommitJob() {
		commitJob = new Job("Commit objects") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				g_monitor = monitor;
				g_monitor.beginTask("Commit objects", IProgressMonitor.UNKNOWN);

				g_monitor.subTask("Prepare objects");
				
				// Applies the final request's response, stored by requestObjects, to the children.
				// This refreshes their fields and Selection before the commit packages are built
				// from them.
				updateCurrentModel();

				// now commit
				g_currentObject_BC.putField(new Field("COMMIT", "true"));
				try {
					commitObjects();
				}
				catch (UserException e) {
					MdLog.logError(LOG, e);
					g_monitor.done();
					new MdMessage(g_sessionId, Integer.valueOf(30), "Problem committing objects", e, true);
					return Status.OK_STATUS;
				}

				g_monitor.done();
				// copySVNFileToIfsFile clears g_hasMoreWorkToDo when a copy fails, so this branch
				// reports a commit that stopped part way.
				if (!g_hasMoreWorkToDo) {
					Display.getDefault().syncExec(new Runnable() {
						public void run() {
							MessageDialog.openError(Display.getDefault().getActiveShell(), "Commit not completed", "A file could not be copied for commit, the commit was stopped.");
						}
					});
					return Status.OK_STATUS;
				}
				Display.getDefault().syncExec(new Runnable() {
					public void run() {
						ViewController.refreshView("com.md.mdcms.views.MdObjectView", g_sessionId, null);
						MessageDialog.openInformation(Display.getDefault().getActiveShell(), "Object request and commit finished", "The object request and commit finished.");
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
							MessageDialog.openInformation(Display.getDefault().getActiveShell(), "Commit job canceled", "The prepare commit job has been cancelled");
						}
					});
				}
			}
		});
		commitJob.setUser(true);
	}
	
	private void updateCurrentModel() {
		// set update fields to owner
		Operation operation = g_currentObject_BC.getResponseOperation();  

		// Uses the response of the latest requestObjects call; without a SCREEN container the
		// model is left as it was.
		if (operation.getContainer("SCREEN") != null) {
			Container screenContainer = operation.getContainer("SCREEN");

			g_currentObject_BC.setRequestCodes(operation.getRequestCodes());
			
			String function = g_currentObject_BC.getDETAIL_FUNCTION();

			// The update fields come from the SCREEN field map of the detail function.
			g_currentObject_BC.addUpdateFields(screenContainer.getFieldMap(function));

			// prepare the header items
			Map<String, Item> headerItemsNew = new LinkedHashMap<>();
			Map<String, Item> headerItems = screenContainer.getHeaders(function);
			
			int headerCounter = 0;
			String headerTitle = null;
			
			// Object requests use HEADER_FIELDS_B with the titles from HEADER_FIELDS_TITLE_B;
			// content requests use HEADER_FIELDS_C of the base class and keep the server's labels.
			List<String> currentHeaderFields =  (g_currentObject_BC instanceof RequestObject_B)?HEADER_FIELDS_B:HEADER_FIELDS_C;
			
			for (String headerFieldName: currentHeaderFields) {
				if (g_is_reqobj) {
					headerTitle = HEADER_FIELDS_TITLE_B.get(headerCounter);
				}
				Item item = headerItems.get(headerFieldName);
				// A header the server did not send is still shown, as an item built from its field
				// name alone.
				if (item == null) {
					item = new Item(headerFieldName, headerFieldName);
				}

				if (g_is_reqobj) {
					if (!headerTitle.equals("DEFINED")) {
						item.setValue(headerTitle);
					}
				}
				
				headerItemsNew.put(headerFieldName, item);
				headerCounter++;
			}
			g_currentObject_BC.setHeaders(headerItemsNew);

			List<Row> rows = screenContainer.getRows();

			// update file informations
			ITreeObject[] fis = g_currentObject_BC.getChildren();
			// counter counts only selected children, so the n-th selected child takes the n-th
			// response row. This matches requestObjects, which sends rows for selected children
			// only, in the same order.
			int counter = 0;
			for (ITreeObject fi : fis) {
				if (fi.isFieldValue("Selection")) {
					// take over the values of the matching row, if there is one
					if (rows.size() > counter) {
						Row row = rows.get(counter);
						if (row != null) {
							fi.addUpdateFields(row.getSortedItemsMapAsFieldsOld(function));		
						}
					}

					// Selection is rebuilt from ERRROW and IGNROW. IGNROW gets the all-"false"
					// variant whatever ERRROW says. An ERRROW row gets the mixed variant in an
					// object request and the all-"true" variant in a content request. Every other
					// row gets the all-"true" variant.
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
	
	private void requestObjects() throws UserException {
		String detailFunction = null;

		detailFunction = g_currentObject_BC.getDETAIL_FUNCTION();

		Operation outOperation = null;
		Operation totalOutOperation = null;

		// create GLOBAL container here
		Operation operation = new Operation();
		Container container = new Container("GLOBAL");

		container.add(FIELD_LANGID);
		container.addField("FUNCTION", detailFunction);

		operation.add(container);

		// add Container KEYLIST with all relevant fields
		container = new Container("KEYLIST");

		container.add(g_currentObject_BC.getKeys());

		operation.add(container);

		// now collect keylist, keygrid and keymax
		List<String> keynams = MdStore.getKEYNAMSFor(detailFunction);
		String keygrd = MdStore.getKEYGRDFor(detailFunction);
		int keymax = MdStore.getKEYMAXFor(detailFunction);

		int startIndex = 0;
		int endIndex = keymax;
		int totalFis = 0;

		int packageCounter = 1;
		int fisCounter = 0;
		int rowNrCounter = 1;
		int totalFilesRequestedCounter = 0;
		long totalFileSizeRequested = 0;

		// collect the selected objects
		ITreeObject[] fis = g_currentObject_BC.getChildren();

		totalFis = fis.length;

		// Clamps the first package to the number of children, e.g. 4 children with keymax 10 give
		// one package [0,4).
		if (totalFis < endIndex) {
			endIndex = totalFis;
		}
		boolean errfndValue = false;

		// run the request in packages of keymax objects
		while (totalFis > fisCounter) {

			Rows rows = new Rows();
			// The same operation object is reused, so the previous package's grid is removed
			// first; each call carries only its own rows.
			container.setGrids(null);

			for (int i = startIndex; i < endIndex; i++) {
				ITreeObject fi = fis[i];

				if (fi.isFieldValue("Selection")) {
					Row row = new Row(rowNrCounter);

					for (String keynam : keynams) {
						// add existing values from field
						Field field = fi.getFieldsField(keynam);
						// A key field the child does not have is left out of its row.
						if (field != null) {
							row.add(new Item(fi.getFieldsField(keynam)));
						}
					}

					rows.add(row);
					rowNrCounter++;

					// Totals count only selected children; commitObjects uses them to size its
					// progress monitor.
					totalFileSizeRequested += fi.getLongFieldValue("FILSIZE");
					totalFilesRequestedCounter++;
				}
				fisCounter++;
			}

			Grid grid = new Grid(keygrd);
			grid.setRows(rows);

			container.add(grid);

			// run request
			String description = g_currentObject_BC.getClass().getSimpleName()+"_" + packageCounter + "_";

			// The description names the object class and package, e.g. "RequestObject_B_2_" for
			// the second package.
			outOperation = ConnectionController.runMiddleware(g_currentObject_BC, Operation.class, operation, description);

			// The first package's response becomes the total. Each later package appends its grid
			// rows to it in request order, and ERRFND on the total is set to "true" once any later
			// package reports it.
			if (packageCounter > 1) {
				// update the errfnd value
				if (!errfndValue) {
					if (outOperation.getContainer("SCREEN").isFieldValue("ERRFND")) {
						totalOutOperation.getContainer("SCREEN").setFieldValue("ERRFND", "true");
						errfndValue = true;
					}
				}
				// now append the rows
				totalOutOperation.getContainer("SCREEN").getGrid(keygrd).getRows().getRows().addAll(outOperation.getContainer("SCREEN").getGrid(keygrd).getRows().getRows());
			} else {
				// evaluate errfnd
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

			rowNrCounter = 1; // reset to 1 as new row
		}

		g_fileInformation.setTotalFiles(totalFilesRequestedCounter);
		g_fileInformation.setTotalFileSize(totalFileSizeRequested);

		// Stored as the response operation that updateCurrentModel reads.
		g_currentObject_BC.setOnlyResponseOperation(totalOutOperation);
	}

	private void commitObjects() throws UserException {
		String detailFunction = null;

		// Commit uses the second detail function, and its keys, key names, grid and package size.
		detailFunction = g_currentObject_BC.getDETAIL_FUNCTION_2();

		Operation outOperation = null;
		Operation totalOutOperation = null;

		// create GLOBAL container here
		Operation outputOperation = new Operation();
		Container outputContainer = new Container("GLOBAL");

		outputContainer.add(FIELD_LANGID);
		outputContainer.addField("FUNCTION", detailFunction);

		outputOperation.add(outputContainer);

		// add Container KEYLIST with all relevant fields
		outputContainer = new Container("KEYLIST");

		outputContainer.add(g_currentObject_BC.getKeys(detailFunction));

		outputOperation.add(outputContainer);

		// now collect keylist, keygrid and keymax
		List<String> keynams = MdStore.getKEYNAMSFor(detailFunction);
		String keygrd = MdStore.getKEYGRDFor(detailFunction);
		int keymax = MdStore.getKEYMAXFor(detailFunction);

		int startIndex = 0;
		int endIndex = keymax;
		int totalFis = 0;

		int packageCounter = 1;
		int fisCounter = 0;
		int rowNrCounter = 1;

		// collect the selected objects
		ITreeObject[] fis = g_currentObject_BC.getChildren();

		totalFis = fis.length;

		if (totalFis < endIndex) {
			endIndex = totalFis;
		}
		boolean errfndValue = false;

		// CMTPTH is the IFS folder that receives the copied files.
		String cmtpthValue = g_currentObject_BC.getFieldValue("CMTPTH");

		// The monitor total comes from the sizes summed by requestObjects; each copied file then
		// reports its FILSIZE divided by getFactor().
		g_monitor.beginTask("Committing total " + g_fileInformation.getTotalFiles() + " / total filesize: " + g_fileInformation.getTotalFileSize(), g_fileInformation.getTotalFileSizeForMonitor());
		
			// run the request in packages of keymax objects
			while (totalFis > fisCounter && g_hasMoreWorkToDo) {

				Rows outputRows = new Rows();
				outputContainer.setGrids(null);

				for (int i = startIndex; i < endIndex; i++) {
					if (g_hasMoreWorkToDo) {
						ITreeObject fi = fis[i];

						// Only selected files get a row and a copy. Folders and unselected
						// children still advance fisCounter.
						if (fi.isFieldValue("Selection") && !fi.isFolder()) {
							Row outputRow = new Row(rowNrCounter);

							if (!fi.isFolder()) {
								// obtain file from SVN to IFSHome
								g_monitor.subTask("Committing file: " + FilenameUtils.concat(fi.getFieldValue("OBJPTH"), fi.getFieldValue("MDOBJN")));
								// A deleted entry has no content at the end revision to copy, but it is
								// still sent as a row so the commit can process it.
								if (!((FileInformation) fi).hasActionDelete()) {
									copySVNFileToIfsFile(cmtpthValue, fi);
								}
								// After a failed copy, the rows gathered so far in this package
								// are still sent below, and then the outer loop ends.
								if (!g_hasMoreWorkToDo) {
									break;
								}
								g_monitor.worked((int) (Long.parseLong(fi.getFieldValue("FILSIZE")) / g_fileInformation.getFactor()));						
							}
						
							for (String keynam : keynams) {
								Field field = fi.getFieldsField(keynam);
								if (field != null) {
									outputRow.add(new Item(fi.getFieldsField(keynam)));
								}
							}

							outputRows.add(outputRow);
							rowNrCounter++;
						}
						fisCounter++;
					}
				}

				Grid outputGrid = new Grid(keygrd);
				outputGrid.setRows(outputRows);

				outputContainer.add(outputGrid);

				// run request
				outOperation = ConnectionController.runMiddleware(g_currentObject_BC, Operation.class, outputOperation, "commitObjects_commit_" + packageCounter + "_");

				// Responses are merged as in requestObjects: the first becomes the total, later
				// rows are appended and ERRFND is raised once.
				if (packageCounter > 1) {
					// update the errfnd value
					if (!errfndValue) {
						if (outOperation.getContainer("SCREEN").isFieldValue("ERRFND")) {
							totalOutOperation.getContainer("SCREEN").setFieldValue("ERRFND", "true");
							errfndValue = true;
						}
					}
					// now append the rows
					totalOutOperation.getContainer("SCREEN").getGrid(keygrd).getRows().getRows().addAll(outOperation.getContainer("SCREEN").getGrid(keygrd).getRows().getRows());
				} else {
					// evaluate errfnd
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

				rowNrCounter = 1; // reset to 1 as new row
			}

		g_monitor.done();
		// The merged commit response replaces the stored response operation.
		g_currentObject_BC.setOnlyResponseOperation(totalOutOperation);
	}
	
	/**
	 * Streams the end revision of the entry at ENTPTH into the IFS file CMTOBJ under cmtpthValue
	 * on the session's AS400. SVN and IFS errors are logged and clear g_hasMoreWorkToDo, so a
	 * failed copy stops the commit.
	 */
	private void copySVNFileToIfsFile(String cmtpthValue, ITreeObject fileInformation) {
		long starttime = System.currentTimeMillis();
		SVNProperties fileProperties = new SVNProperties();
		try {
			if (!fileInformation.isFolder()) {
				// The AS400 connection is taken from the iSeries session of the current session's
				// repository.
				AS400 as400 = ConnectionController.getRepositoriesWithSession().get(g_sessionId).getiSeriesSession().getAs400();

				IFSFile ifsFile = MdFileUtil.createIFSFile(as400, g_sessionId, cmtpthValue, fileInformation.getFieldValue("CMTOBJ"));
				// The result is only logged; the output stream below is opened on the file either
				// way.
				boolean ifsFileCreate = ifsFile.createNewFile(); 
				MdLog.logInfo(">>>>>>>>>>>>>>>>>>>>>> IFSFile: " + cmtpthValue + " / " + fileInformation.getFieldValue("CMTOBJ") + " / create: " + ifsFileCreate + "<<<<<<<<<<<<<<<<<<<<<<");
				
				IFSFileOutputStream ifsfos = new IFSFileOutputStream(ifsFile);
				
				String entryPath = fileInformation.getFieldValue("ENTPTH");
				
				// Streams the file content at g_endRevision straight into the IFS output stream,
				// without an intermediate local copy.
				g_svnRepository.getFile(entryPath, g_endRevision, fileProperties, ifsfos);
				
				MdLog.logInfo(">>>>>>>>>>>>>>>>>>>>>>>> written for commit! <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
				
				ifsfos.flush();
				ifsfos.close();
				
				// Only with debug logging on, the written file is read back line by line and
				// logged; failures while reading it are only logged and do not stop the commit.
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
					}
					catch (AS400SecurityException e) {
						MdLog.logError(e);
					}
					catch (IOException e) {
						MdLog.logError(e);
					}
				}
			}
		}
		catch (SVNException e) {
			MdLog.logError(e);
			g_hasMoreWorkToDo = false;
		}
		catch (AS400SecurityException e) {
			MdLog.logError(e);
			g_hasMoreWorkToDo = false;
		}
		catch (IOException e) {
			MdLog.logError(e);
			g_hasMoreWorkToDo = false;
		}

		// The upload time is logged even when the copy failed.
		long endtime = System.currentTimeMillis();
		MdLog.logInfo("JT400 upload time = " + (endtime - starttime) + " milliseconds!");
	}

}
