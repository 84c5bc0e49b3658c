/*
 * Imports objects from a remote server into local folders through a chain of Eclipse jobs that
 * hand control to each other by scheduling the next job. A collect job builds the initial request
 * object and schedules dialog A. Choosing NEXT there schedules a walk of the remote folder tree
 * into either an object request (B) or a source request (C), depending on REQSRC. The B or C
 * dialog then starts a request job that sends the selected rows to the middleware in packages.
 * Unless the reason or RMTACT says otherwise, a final job then copies each selected IFS file to
 * its local path. Every job reads and overwrites the same controller fields (the A/B/C request
 * objects, g_monitor, the progress flags and g_fileInformation), so each job is created by its
 * prepare method right before it is scheduled and must run in this chain order.
 */
package com.md.mdcms.controller;

import com.ibm.as400.access.IFSFile;
import com.ibm.as400.access.IFSFileInputStream;
import com.md.mdcms.DateTimeUtil;
import com.md.mdcms.MdFileUtil;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdStore;
import com.md.mdcms.MdUtil;
import com.md.mdcms.dialogs.RequestDialog_A;
import com.md.mdcms.dialogs.RequestDialog_A_New;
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
import com.md.mdcms.model.PendingObject;
import com.md.mdcms.model.RequestObject_A;
import com.md.mdcms.model.RequestObject_B;
import com.md.mdcms.model.RequestObject_C;
import com.md.mdcms.model.Row;
import com.md.mdcms.model.Rows;
import com.md.mdcms.views.IMdView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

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
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;

/**
 * Many names used below are not declared in this class and come from the superclass chain:
 * g_reason, g_sessionId, g_monitor, g_hasMoreWorkToDo, g_currentObject_A/B/C, g_point_dialog_A/B,
 * g_requestedFilePath, g_selectedObject, g_controller, g_ignoreEntryController, HEADER_FIELDS_C
 * and its types, FIELD_LANGID, requestObject_A, evaluatePath and determineSessionId. One instance
 * drives one import, and the jobs it schedules share all of those fields.
 */
public class ImportFromRemoteServerController extends BaseObjectRequestController {

	/**
	 * Receives the debug, trace and fatal output of the folder walks and the view-refresh timing.
	 */
	private static Logger LOG = LogManager.getLogger(ImportFromRemoteServerController.class);

	/**
	 * Fixes the column order of B's header map in updateCurrentModel_B. The entry at each index
	 * pairs with the entry at the same index in HEADER_FIELDS_B_TYPES, so both lists must keep the
	 * same length (seven) and order.
	 */
	private static final List<String> HEADER_FIELDS_B = Arrays.asList(
			new String[] { "Selection", "MDOBJN", "OBJPTH", "Timestamp", "Size", "Extension", "ERRMSG" });

	/**
	 * Type given to a column when the server's SCREEN headers lack it. For example, a missing
	 * "Timestamp" (index 3) is created with type "DT", and a missing "Size" (index 4) with "N".
	 */
	private static final List<String> HEADER_FIELDS_B_TYPES = Arrays
			.asList(new String[] { "", "", "", "DT", "N", "A", "ERRMSG" });

	/**
	 * The raw selection passed to controlObjectRequests. Depending on the reason, it holds Eclipse
	 * resources, java.io.File objects or IModel/ITreeObject entries, and every collection loop
	 * iterates it in order.
	 */
	protected List<Object> g_selectedObjects = null;

	/**
	 * Set by doRequestedObjectsLoop to the local file of the last selected element. It is null
	 * when that element is none of the handled resource types.
	 */
	private File g_requestedFile = null;

	/**
	 * Absolute path of g_requestedFile when the A object was built from a file, otherwise null.
	 */
	private String g_currentFilePath = null;

	/**
	 * Each job field below is replaced by its prepare method just before scheduling. The B and C
	 * paths both use jobCollectAllObjects, requestJob3 and requestJob4, so whichever path ran last
	 * owns them.
	 */
	private Job jobCollectSelectedObjects = null;
	private Job jobShowRequestDialog_A = null;
	private Job jobCollectAllObjects = null;
	private Job jobShowRequestDialog_B = null;
	private Job jobShowRequestDialog_C = null;
	private Job requestJob3 = null;
	private Job requestJob4 = null;

	/**
	 * Captured at construction and used for the final info dialogs, so those messages stay
	 * parented to the original window even when no shell is active later.
	 */
	private Shell g_shell = null;

	/**
	 * Holds the file count and total byte size of the rows sent by the last requestObject_B or
	 * requestObject_C call. The copy jobs read it to size their progress monitor.
	 */
	private FileInformations g_fileInformation = null;

	/**
	 * Cleared by a request job when the user stops or goes back. When it is still true after the
	 * request loop, the job either finishes or schedules the copy job.
	 */
	private boolean g_continueProcess = true;
	/**
	 * When true at the end of a request job, the "Object request finished" message is shown. A
	 * cancel in the error dialog sets it, and so do reasons that need no local copy.
	 */
	private boolean g_processFinished = false;

	/**
	 * Must be created on the UI thread, because Display.getActiveShell checks the calling thread.
	 * Functions and DDLs are loaded before anything else. The controller registers itself as
	 * g_controller so that dialogs given the controller can call back into it.
	 */
	public ImportFromRemoteServerController() {
		super();
		init();
		g_shell = Display.getDefault().getActiveShell();
		g_controller = this;
	}

	private void init() {
		Controller.loadFunctionsAndDdls();
	}

	/**
	 * Entry point. It records the reason and selection and resolves a session, then starts the job
	 * chain. If determineSessionId leaves the id null, nothing is scheduled and no message
	 * appears. A non-positive id shows a connection error instead.
	 */
	public void controlObjectRequests(String reason, List<Object> selectedObjects, Integer sessionId,
			boolean defaultRepository) {
		g_reason = reason;
		g_selectedObjects = selectedObjects;
		// Only element 0 is checked. A selection whose first element is a File or an IProject
		// leaves g_selectedObject as it was.
		if (g_selectedObjects != null && !g_selectedObjects.isEmpty() && g_selectedObjects.get(0) instanceof IModel) {
			g_selectedObject = (IModel) g_selectedObjects.get(0);
		}
		g_sessionId = sessionId;
		// A caller-supplied id skips the lookup. Otherwise the lookup gets a LocationObject tagged
		// "ImportFromRemoteServer" with the selected models.
		if (g_sessionId == null) {
			determineSessionId(defaultRepository,
					new LocationObject("ImportFromRemoteServer", // location
							g_selectedObjectModels)); // selectedObjectModels
		}
		if (g_sessionId != null) {
			// For example, a resolved id of 7 starts the collect job, while 0 or -1 opens the
			// error dialog on the active shell.
			if (g_sessionId.intValue() > 0) {
				prepareJobCollectSelectedObjects();
				jobCollectSelectedObjects.schedule();
			} else {
				MessageDialog.openError(Display.getDefault().getActiveShell(),
						"Error establishing connection",
						"The connection to the repository could not be opened, please contact your administrator");
			}
		}
	}

	/**
	 * Builds the first user-visible job. It turns the selection into a request object A, then
	 * schedules dialog A 100 ms later. Its run method returns either CANCEL (when the selection
	 * loop saw a cancel) or OK, and the listener below reacts only to the CANCEL case.
	 */
	private void prepareJobCollectSelectedObjects() {
		jobCollectSelectedObjects = new Job("Collect selected objects") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				g_monitor = monitor;
				g_monitor.beginTask("Obtaining request information for requested object", IProgressMonitor.UNKNOWN);
				g_hasMoreWorkToDo = true;
				try {
					// For every reason except IFSOBJ and IFSSRC, the selection is local workspace
					// or file-system content. The two IFS reasons instead need one common remote
					// directory across all selected models.
					if (!g_reason.equals("IFSOBJ")
							&& !g_reason.equals("IFSSRC")) {
						doRequestedObjectsLoop();
					} else {
						determineDepestCommonDirectoryPath();
					}
					// g_hasMoreWorkToDo turns false only when a loop noticed monitor cancellation.
					// The job then ends with CANCEL and dialog A is never scheduled.
					if (!g_hasMoreWorkToDo) {
						jobCollectSelectedObjects.done(Status.CANCEL_STATUS);
						MdLog.logInfo("jobCollectSelectedObjects canceled.");
						return Status.CANCEL_STATUS;
					}
					// A is built only once per controller. If the job runs again while A already
					// exists, the existing object and its entered values are kept.
					if (g_currentObject_A == null) {
						if (g_reason.equals("IFSOBJ")
								|| g_reason.equals("IFSSRC")) {
							// For IFS reasons, A is built from the common directory computed by
							// determineDepestCommonDirectoryPath, not from a local file.
							g_currentObject_A = new RequestObject_A(g_reason, g_requestedFilePath);
						} else if (g_requestedFile != null) {
							g_currentObject_A = new RequestObject_A(g_reason, g_requestedFile);
							g_currentFilePath = g_requestedFile.getAbsolutePath();
						} else if (g_selectedObject != null) {
							g_currentObject_A = new RequestObject_A();
							g_currentObject_A.setModel(g_selectedObject);
							g_currentObject_A.setFieldValue("REASON", g_reason);
							g_currentFilePath = null;
						} else {
							g_currentObject_A = new RequestObject_A(g_reason);
							g_currentFilePath = null;
						}
						// The session id is set on A before the initial requestObject_A(null)
						// call. LFOLDR is made editable only after that call has filled A.
						g_currentObject_A.setSessionId(g_sessionId);
						requestObject_A(null);
						g_currentObject_A.getFieldsField("LFOLDR").setEditable("true");
					}
					prepareJobRequestDialog_A();
					jobShowRequestDialog_A.schedule(100);
				} catch (Exception e) {
					new MdMessage(g_sessionId, 30, // messageId
							"obtaining information for selected objects in object request from server", // information
							e, // exception
							true); // logException
				}
				monitor.done();
				jobCollectSelectedObjects.done(Status.OK_STATUS);
				MdLog.logInfo("jobCollectSelectedObjects done.");
				return Status.OK_STATUS;
			}
		};
		// Shows a notice only for a non-OK result, which in this job means the CANCEL return after
		// a user cancel.
		jobCollectSelectedObjects.addJobChangeListener(new JobChangeAdapter() {
			public void done(IJobChangeEvent event) {
				if (!event.getResult().isOK()) {
					Display.getDefault().syncExec(new Runnable() {
						public void run() {
							MessageDialog.openInformation(Display.getDefault().getActiveShell(),
									"Job has been canceled",
									"The prepare object request job has been canceled");
						}
					});
				}
			}
		});
		// A user job, so Eclipse shows its progress to the user and lets them cancel it.
		jobCollectSelectedObjects.setUser(true);
	}

	/**
	 * Maps each selected element to a java.io.File, so the last element decides g_requestedFile.
	 * For example, [IFile a, IFolder b] leaves b's location, and a trailing unsupported object
	 * resets it to null. The cancel check runs before every element.
	 */
	private void doRequestedObjectsLoop() {
		IProject project;
		IFolder ifolder;
		IFile ifile;
		for (Object selectedObject : g_selectedObjects) {
			if (g_monitor.isCanceled()) {
				g_hasMoreWorkToDo = false;
				return;
			}
			if (selectedObject instanceof IProject) {
				project = (IProject) selectedObject;
				// IResource.getLocation returns null for resources without a local location;
				// toFile would then throw, and the collect job's catch reports it.
				g_requestedFile = project.getLocation().toFile();
			} else if (selectedObject instanceof IFolder) {
				ifolder = (IFolder) selectedObject;
				g_requestedFile = ifolder.getLocation().toFile();
			} else if (selectedObject instanceof IFile) {
				ifile = (IFile) selectedObject;
				g_requestedFile = ifile.getLocation().toFile();
			} else if (selectedObject instanceof File) {
				g_requestedFile = (File) selectedObject;
			} else {
				g_requestedFile = null;
			}
		}
	}

	/**
	 * Builds the hidden job that runs dialog A. The job thread blocks in syncExec while the dialog
	 * loop runs on the UI thread. The loop repeats until the dialog handler returns a non-empty
	 * control value: a server answer, or "DONE" on cancel.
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
							// Fallback for when the collect job did not create A. It needs
							// g_requestedFile to be set. Any exception thrown in this runnable
							// comes back out of syncExec and lands in the catch below.
							if (g_currentObject_A == null) {
								g_currentObject_A = new RequestObject_A(g_reason, g_requestedFile);
								g_currentFilePath = g_requestedFile.getAbsolutePath();
								g_currentObject_A.setSessionId(g_sessionId);
								requestObject_A(null);
								g_currentObject_A.getFieldsField("LFOLDR").setEditable("true");
							}
							String control = "";
							String focusFieldName = null;
							// An empty control value means the server wants the dialog shown
							// again, for example after a failed VERIFY. The focus name assigned
							// inside doRequestDialog_A_Old only changes that method's parameter,
							// so every reopened dialog receives null here.
							while (control.equals("")) {
								control = doRequestDialog_A_Old(focusFieldName);
							}
						}

						// Opens the alternative dialog A with the controller handed over through
						// setController. It reads back neither a return code nor a dialog
						// position.
						private void doRequestDialog_A_New() {
							RequestDialog_A_New dialogA = new RequestDialog_A_New(Display.getDefault().getActiveShell(),
									g_currentObject_A);
							dialogA.setController(g_controller);
							dialogA.open();
						}

						// Opens dialog A once and turns its return code into a control value. The
						// value is "" to reopen, the server's control field after VERIFY or NEXT,
						// or "DONE" after a cancel.
						private String doRequestDialog_A_Old(String focusFieldName) {
							String control;
							control = "";
							// The last dialog position goes in through A's object store and is
							// read back after closing, which carries it from one opening to the
							// next.
							g_currentObject_A.setObjectStore(g_point_dialog_A);
							RequestDialog_A dialogA = new RequestDialog_A(Display.getDefault().getActiveShell(),
									g_currentObject_A);
							dialogA.setFocusFieldName(focusFieldName);
							dialogA.open();
							g_point_dialog_A = dialogA.getDialogPoint();
							int dialogReturnCode = dialogA.getDialogReturnCode();
							focusFieldName = dialogA.getFocusFieldName();
							// OK only verifies. If the server answers with an empty control value,
							// the loop reopens the dialog with the server's updated fields.
							if (dialogReturnCode == IDialogConstants.OK_ID) {
								requestObject_A("VERIFY");
								control = g_currentObject_A.getControlFieldValue();
							} else if (dialogReturnCode == IDialogConstants.NEXT_ID) {
								requestObject_A("NEXT");
								control = g_currentObject_A.getControlFieldValue();
								// The collection job is scheduled only when NEXT produced a
								// non-empty control value. REQSRC selects the source variant (C)
								// or the object variant (B), and both variants are stored in
								// jobCollectAllObjects.
								if (!control.equals("")) {
									if (g_currentObject_A.isFieldValue("REQSRC")) {
										prepareJobCollectAllSourceObjects();
										jobCollectAllObjects.schedule(100);
									} else {
										prepareJobCollectAllObjects();
										jobCollectAllObjects.schedule(100);
									}
								}
							} else if (dialogReturnCode == IDialogConstants.CANCEL_ID || dialogReturnCode < 0) {
								control = "DONE";
							}
							return control;
						}
					});
				} catch (Exception e) {
					new MdMessage(g_sessionId, 30, // messageId
							"showing initial request dialog", // information
							e, // exception
							true); // logException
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
							MessageDialog.openInformation(Display.getDefault().getActiveShell(),
									"Job has been canceled",
									"The show initial object request dialog has been canceled");
						}
					});
				}
			}
		});
		// A system job, so it does not appear in the progress UI while the dialog is open.
		jobShowRequestDialog_A.setSystem(true);
	}

	/**
	 * Builds the object-variant collection job. It derives B from A, fills B's children by walking
	 * the selection (IFSOBJ) or the remote folder (other reasons), then sends the initial check
	 * request. It ends in dialog B on success, or back in dialog A with ERRMSG set on a
	 * user-facing error.
	 */
	private void prepareJobCollectAllObjects() {
		jobCollectAllObjects = new Job("Collect all objects") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				g_monitor = monitor;
				g_monitor.beginTask("Collecting all objects", IProgressMonitor.UNKNOWN);
				g_hasMoreWorkToDo = true;
				try {
					g_fileInformation = new FileInformations();
					g_currentObject_B = new RequestObject_B();
					// B starts from A's model, and every field is then made read-only before the
					// extra control fields are added.
					g_currentObject_B.setModel(g_currentObject_A);
					((IModel) g_currentObject_B).setAllFieldsEditable("false");
					// CHKONLY "true" marks this pass as a check. Request job 3 later switches it
					// to "false" before the real request.
					g_currentObject_B.putField(new Field("CHKONLY", "true", false));
					g_currentObject_B.putField(new Field("REQRMT", "true", false));
					// collectFolder_B reads MDPATH and FRMPTH, so they are filled here from A's
					// MDFPTH and IMPFLR.
					g_currentObject_B.putField(new Field("MDPATH",
							g_currentObject_B.getFieldValue("MDFPTH"), false));
					g_currentObject_B.putField(new Field("FRMPTH",
							g_currentObject_B.getFieldValue("IMPFLR"), false));
					// A fresh IgnoreEntryController is passed to every FileInformation created in
					// this run.
					g_ignoreEntryController = new IgnoreEntryController();
					try {
						if (g_reason.equals("IFSOBJ")) {
							collectAllObjects();
						} else {
							collectFolder_B();
						}
						if (!g_hasMoreWorkToDo) {
							jobCollectAllObjects.done(Status.CANCEL_STATUS);
							MdLog.logInfo("jobCollectAllObjects canceled.");
							return Status.CANCEL_STATUS;
						}
						// Returns null only when B has no children, because then the package loop
						// in requestObject_B never runs. This is the "nothing found" case.
						Operation outOperation = requestObject_B("requestObject_B_initial_");
						if (outOperation == null) {
							// The error is written into A and dialog A is shown again so the user
							// sees it. The job returns OK, so no cancel notice appears.
							g_currentObject_A.putField(new Field("ERRMSG",
									"No objects found on remote server location"));
							MdLog.logInfo("jobCollectAllObjects error received.");
							prepareJobRequestDialog_A();
							jobShowRequestDialog_A.schedule(50);
							jobCollectAllObjects.done(Status.OK_STATUS);
							return Status.OK_STATUS;
						}
						// B's rows and Selection flags are updated from the server's check answer
						// before dialog B shows them.
						updateCurrentModel_B();
						prepareJobRequestDialog_B();
						jobShowRequestDialog_B.schedule(100);
					} catch (UserException e) {
						g_currentObject_A.putField(new Field("ERRMSG", e.getMessage()));
						MdLog.logInfo("jobCollectAllObjects error received.");
						prepareJobRequestDialog_A();
						jobShowRequestDialog_A.schedule(50);
						jobCollectAllObjects.done(Status.OK_STATUS);
						return Status.OK_STATUS;
					}
				} catch (Exception e) {
					if (g_requestedFile != null) {
						new MdMessage(g_sessionId, 30, // messageId
								"requesting file: " + g_requestedFile.getAbsolutePath(), // information
								e, // exception
								true); // logException
					} else {
						new MdMessage(g_sessionId, 30, // messageId
								"reason: " + g_reason, // information
								e, // exception
								true); // logException
					}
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
							MessageDialog.openInformation(Display.getDefault().getActiveShell(),
									"Job has been canceled",
									"The collect all objects job has been canceled");
						}
					});
				}
			}
		});
		jobCollectAllObjects.setUser(true);
	}

	/**
	 * Builds the source-variant collection job. Instead of copying A's whole model, it copies
	 * selected A fields into a new C object, walks the selection or the remote folder into C's
	 * children, sends the initial check request, and then opens dialog C.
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
					g_currentObject_C.putField(g_currentObject_A.getFieldsField("REASON"));
					// The CAPTION field is passed to MdUtil.transformObjectsToSource, and that
					// same field object is then put into C. Any return value of the call is not
					// used.
					MdUtil.transformObjectsToSource(g_currentObject_A.getFieldsField("CAPTION"));
					g_currentObject_C.putField(g_currentObject_A.getFieldsField("CAPTION"));
					g_currentObject_C.setSessionId(g_sessionId);
					g_currentObject_C.putField(new Field("CHKONLY", "true", false));
					g_currentObject_C.putField(new Field("REQRMT", "true", false));
					g_currentObject_C.putField(new Field("MDPATH",
							g_currentObject_A.getFieldValue("MDFPTH"), false));
					g_currentObject_C.putField(new Field("FRMPTH",
							g_currentObject_A.getFieldValue("IMPFLR"), false));
					// IMPSVR is copied as a field and its value is also stored under SERVER, so
					// later requests carry both names.
					g_currentObject_C.putField(g_currentObject_A.getFieldsField("IMPSVR"));
					g_currentObject_C.putField(new Field("SERVER",
							g_currentObject_A.getFieldValue("IMPSVR"), false));
					((IModel) g_currentObject_C).setAllFieldsEditable("false");
					g_ignoreEntryController = new IgnoreEntryController();
					try {
						// IFSSRC walks the selected models. Any other reason lists the remote
						// folder named by A's IMPFLR.
						if (g_reason.equals("IFSSRC")) {
							collectAllSourceObjects();
						} else {
							collectFolder_C();
						}
						if (!g_hasMoreWorkToDo) {
							jobCollectAllObjects.done(Status.CANCEL_STATUS);
							MdLog.logInfo("jobCollectAllObjects canceled.");
							return Status.CANCEL_STATUS;
						}
						// As in the object variant, a null result means C collected no children.
						Operation outOperation = requestObject_C("requestObject_C_initial_");
						if (outOperation == null) {
							g_currentObject_A.putField(new Field("ERRMSG",
									"No objects found on remote server location"));
							MdLog.logInfo("jobCollectAllSourceObjects error received.");
							prepareJobRequestDialog_A();
							jobShowRequestDialog_A.schedule(50);
							jobCollectAllObjects.done(Status.OK_STATUS);
							return Status.OK_STATUS;
						}
						updateCurrentModel_C();
						prepareJobRequestDialog_C();
						jobShowRequestDialog_C.schedule(100);
					} catch (UserException e) {
						g_currentObject_A.putField(new Field("ERRMSG", e.getMessage()));
						MdLog.logInfo("jobCollectAllObjects error received.");
						prepareJobRequestDialog_A();
						jobShowRequestDialog_A.schedule(50);
						jobCollectAllObjects.done(Status.OK_STATUS);
						return Status.OK_STATUS;
					}
				} catch (Exception e) {
					if (g_requestedFile != null) {
						new MdMessage(g_sessionId, 30, // messageId
								"requesting file: " + g_requestedFile.getAbsolutePath(), // information
								e, // exception
								true); // logException
					} else {
						new MdMessage(g_sessionId, 30, // messageId
								"reason: " + g_reason, // information
								e, // exception
								true); // logException
					}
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
							MessageDialog.openInformation(Display.getDefault().getActiveShell(),
									"Job has been canceled",
									"The collect all objects job has been canceled");
						}
					});
				}
			}
		});
		jobCollectAllObjects.setUser(true);
	}

	/**
	 * Builds the hidden job that opens dialog B on the UI thread. NEXT sets COMMIT "true" before
	 * starting request job 3. OK starts the same job without changing COMMIT. BACK reschedules the
	 * existing dialog A job. Any other return code ends the chain.
	 */
	private void prepareJobRequestDialog_B() {
		jobShowRequestDialog_B = new Job("Request Dialog") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				g_monitor = monitor;
				g_hasMoreWorkToDo = true;
				jobShowRequestDialog_B.done(Status.OK_STATUS);
				MdLog.logInfo("jobShowRequestDialog_B done.");
				try {
					Display.getDefault().syncExec(new Runnable() {
						@Override
						public void run() {
							try {
								RequestDialog_B dialogB_1 = new RequestDialog_B(Display.getDefault().getActiveShell(),
										g_currentObject_B);
								dialogB_1.open();
								int dialogReturnCode = dialogB_1.getDialogReturnCode();
								if (dialogReturnCode == IDialogConstants.NEXT_ID) {
									g_currentObject_B.setFieldValue("COMMIT", "true");
									prepareRequestJob3B();
									requestJob3.schedule();
								} else if (dialogReturnCode == IDialogConstants.OK_ID) {
									prepareRequestJob3B();
									requestJob3.schedule();
								} else if (dialogReturnCode == IDialogConstants.BACK_ID) {
									// Reschedules the dialog A job instance prepared earlier.
									// Dialog A then opens again with A's current fields, including
									// any value the user changed.
									jobShowRequestDialog_A.schedule(50);
								}
							} catch (Exception e) {
								new MdMessage(g_sessionId, 30, // messageId
										"with request dialog files", // information
										e, // exception
										true); // logException
							}
						}
					});
				} catch (Exception e) {
					new MdMessage(g_sessionId, 30, // messageId
							"showing the request dialog", // information
							e, // exception
							true); // logException
				}
				monitor.done();
				return Status.OK_STATUS;
			}
		};
		jobShowRequestDialog_B.addJobChangeListener(new JobChangeAdapter() {
			public void done(IJobChangeEvent event) {
				if (!event.getResult().isOK()) {
					Display.getDefault().syncExec(new Runnable() {
						public void run() {
							MessageDialog.openInformation(Display.getDefault().getActiveShell(),
									"Job has been canceled",
									"The show object request dialog has been canceled");
						}
					});
				}
			}
		});
		jobShowRequestDialog_B.setSystem(true);
	}

	/**
	 * Same flow as dialog B for the source request. It also keeps dialog C's position in
	 * g_point_dialog_B across openings.
	 */
	private void prepareJobRequestDialog_C() {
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
								g_currentObject_C.setObjectStore(g_point_dialog_B);
								RequestDialog_C dialogB_1 = new RequestDialog_C(Display.getDefault().getActiveShell(),
										g_currentObject_C);
								dialogB_1.open();
								g_point_dialog_B = dialogB_1.getDialogPoint();
								int dialogReturnCode = dialogB_1.getDialogReturnCode();
								if (dialogReturnCode == IDialogConstants.NEXT_ID) {
									g_currentObject_C.setFieldValue("COMMIT", "true");
									prepareRequestJob3C();
									requestJob3.schedule();
								} else if (dialogReturnCode == IDialogConstants.OK_ID) {
									prepareRequestJob3C();
									requestJob3.schedule();
								} else if (dialogReturnCode == IDialogConstants.BACK_ID) {
									jobShowRequestDialog_A.schedule(50);
								}
							} catch (Exception e) {
								new MdMessage(g_sessionId, 30, // messageId
										"with request dialog files", // information
										e, // exception
										true); // logException
							}
						}
					});
				} catch (Exception e) {
					new MdMessage(g_sessionId, 30, // messageId
							"showing the request dialog", // information
							e, // exception
							true); // logException
				}
				monitor.done();
				return Status.OK_STATUS;
			}
		};
		jobShowRequestDialog_C.addJobChangeListener(new JobChangeAdapter() {
			public void done(IJobChangeEvent event) {
				if (!event.getResult().isOK()) {
					Display.getDefault().syncExec(new Runnable() {
						public void run() {
							MessageDialog.openInformation(Display.getDefault().getActiveShell(),
									"Job has been canceled",
									"The show object request dialog has been canceled");
						}
					});
				}
			}
		});
		jobShowRequestDialog_C.setSystem(true);
	}

	/**
	 * Builds the request job for the object variant. It resets the flags, turns the check into a
	 * real request (CHKONLY "false"), then runs a loop on the UI thread. The loop sends the
	 * packages and, while the answer carries ERRFND, shows dialog B in the REQUEST phase to let
	 * the user decide. After the loop it either finishes, schedules the copy job, or does nothing.
	 */
	private void prepareRequestJob3B() {
		requestJob3 = new Job("Request objects") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				// The child count is the monitor's total work here.
				int objectCount = g_currentObject_B.getChildren().length;
				g_monitor = monitor;
				g_monitor.beginTask("Request objects", objectCount);
				g_hasMoreWorkToDo = true;
				g_continueProcess = true;
				g_processFinished = false;
				g_currentObject_B.putField(new Field("CHKONLY", "false", false));
				g_currentObject_B.putField(new Field("REQRMT", "true", false));
				// Called on B before the request is sent; its effect is defined in the request
				// object class.
				g_currentObject_B.recoverFields();
				Display.getDefault().syncExec(new Runnable() {
					@Override
					public void run() {
						boolean nok = true;
						while (nok) {
							try {
								// A UserException is reported but does not stop the loop.
								requestObject_B("requestObject_B_Request_");
							} catch (UserException e) {
								new MdMessage(g_sessionId, 30, // messageId
										"UserException - requestObject_B", // information
										e, // exception
										true); // logException
							}
							// Runs even after a UserException. It then works on whatever response
							// operation B already holds.
							updateCurrentModel_B();
							if (g_currentObject_B.isFieldValue("ERRFND")) {
								// PHASE "REQUEST" is present only while this error dialog is open.
								// It is removed right after, so a later dialog B opened from
								// elsewhere does not see it.
								g_currentObject_B.setFieldValue("PHASE", "REQUEST");
								RequestDialog_B dialogBR = new RequestDialog_B(Display.getDefault().getActiveShell(),
										g_currentObject_B);
								dialogBR.open();
								int dialogReturnCode = dialogBR.getDialogReturnCode();
								g_currentObject_B.removeField("PHASE");
								// NEXT resends with COMMIT "true". OK resends with COMMIT "false"
								// and leaves g_continueProcess false, so if that answer has no
								// ERRFND the loop ends with neither a copy job nor a finished
								// message.
								if (dialogReturnCode == IDialogConstants.NEXT_ID) {
									g_continueProcess = true;
									g_currentObject_B.setFieldValue("COMMIT", "true");
								} else if (dialogReturnCode == IDialogConstants.OK_ID) {
									g_continueProcess = false;
									g_currentObject_B.setFieldValue("COMMIT", "false");
								} else if (dialogReturnCode == IDialogConstants.CANCEL_ID) {
									nok = false;
									g_continueProcess = false;
									g_processFinished = true;
								} else if (dialogReturnCode == IDialogConstants.BACK_ID) {
									nok = false;
									g_continueProcess = false;
									g_processFinished = false;
									jobShowRequestDialog_A.schedule(50);
									g_monitor.done();
								} else {
									// dialog closed without a handled button
									nok = false;
									g_continueProcess = false;
								}
							} else {
								nok = false;
							}
						}
					}

				});
				// A clean answer leaves g_continueProcess true. The reasons IFSSRC, IFSOBJ, REMOTE
				// and FOLDER, and RMTACT "D" on A, end without a local copy. For example, reason
				// "REMOTE" shows only the finished message, while other reasons go on to
				// requestJob4.
				if (g_continueProcess) {
					if ((g_reason.equals("IFSSRC"))
							|| (g_reason.equals("IFSOBJ"))
							|| (g_reason.equals("REMOTE"))
							|| (g_reason.equals("FOLDER"))
							|| (g_currentObject_A.getFieldValue("RMTACT").equals("D"))) {
						g_processFinished = true;
					} else {
						prepareRequestJob4B();
						requestJob4.schedule();
					}
				}
				if (g_processFinished) {
					Display.getDefault().syncExec(new Runnable() {
						public void run() {
							MessageDialog.openInformation(g_shell, "Object request finished",
									"The object request finished.");
						}
					});
				}
				g_monitor.done();
				return Status.OK_STATUS;
			}
		};
		requestJob3.addJobChangeListener(new JobChangeAdapter() {
			public void done(IJobChangeEvent event) {
				if (!event.getResult().isOK()) {
					Display.getDefault().syncExec(new Runnable() {
						public void run() {
							MessageDialog.openInformation(g_shell, "Commit job canceled",
									"The prepare commit job has been canceled");
						}
					});
				}
			}
		});
		requestJob3.setUser(true);
	}

	/**
	 * Source-variant request job. It differs from the object variant in three ways: the error
	 * dialog gets no PHASE field, dialog C's position is kept, and a clean answer runs
	 * processNxtfun before the loop ends.
	 */
	private void prepareRequestJob3C() {
		requestJob3 = new Job("Request source objects") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				int objectCount = g_currentObject_C.getChildren().length;
				g_monitor = monitor;
				g_monitor.beginTask("Request source objects", objectCount);
				g_hasMoreWorkToDo = true;
				g_continueProcess = true;
				g_processFinished = false;
				g_currentObject_C.putField(new Field("CHKONLY", "false", false));
				g_currentObject_C.putField(new Field("REQRMT", "true", false));
				g_currentObject_C.recoverFields();
				Display.getDefault().syncExec(new Runnable() {
					@Override
					public void run() {
						boolean nok = true;
						while (nok) {
							try {
								requestObject_C("requestObject_C_Request_");
							} catch (UserException e) {
								new MdMessage(g_sessionId, 30, // messageId
										"UserException - requestObject_C", // information
										e, // exception
										true); // logException
							}
							updateCurrentModel_C();
							if (g_currentObject_C.isFieldValue("ERRFND")) {
								g_currentObject_C.setObjectStore(g_point_dialog_B);
								RequestDialog_C dialogCR = new RequestDialog_C(Display.getDefault().getActiveShell(),
										g_currentObject_C);
								dialogCR.open();
								g_point_dialog_B = dialogCR.getDialogPoint();
								int dialogReturnCode = dialogCR.getDialogReturnCode();
								if (dialogReturnCode == IDialogConstants.NEXT_ID) {
									g_continueProcess = true;
									g_currentObject_C.setFieldValue("COMMIT", "true");
								} else if (dialogReturnCode == IDialogConstants.OK_ID) {
									g_continueProcess = false;
									g_currentObject_C.setFieldValue("COMMIT", "false");
								} else if (dialogReturnCode == IDialogConstants.CANCEL_ID) {
									nok = false;
									g_continueProcess = false;
									g_processFinished = true;
								} else if (dialogReturnCode == IDialogConstants.BACK_ID) {
									nok = false;
									g_continueProcess = false;
									g_processFinished = false;
									jobShowRequestDialog_A.schedule(50);
									g_monitor.done();
								} else {
									// dialog closed without a handled button
									nok = false;
									g_continueProcess = false;
								}
							} else {
								// The next-function step runs only for an answer without ERRFND.
								// It runs here on the UI thread, before the job decides whether to
								// copy.
								processNxtfun();
								nok = false;
							}
						}
					}

				});
				if (g_continueProcess) {
					if ((g_reason.equals("IFSSRC"))
							|| (g_reason.equals("IFSOBJ"))
							|| (g_reason.equals("REMOTE"))
							|| (g_reason.equals("FOLDER"))
							|| (g_currentObject_A.getFieldValue("RMTACT").equals("D"))) {
						g_processFinished = true;
					} else {
						prepareRequestJob4C();
						requestJob4.schedule();
					}
				}
				if (g_processFinished) {
					Display.getDefault().syncExec(new Runnable() {
						public void run() {
							MessageDialog.openInformation(g_shell, "Object request finished",
									"The object request finished.");
						}
					});
				}
				g_monitor.done();
				return Status.OK_STATUS;
			}
		};
		requestJob3.addJobChangeListener(new JobChangeAdapter() {
			public void done(IJobChangeEvent event) {
				if (!event.getResult().isOK()) {
					Display.getDefault().syncExec(new Runnable() {
						public void run() {
							MessageDialog.openInformation(g_shell, "Commit job canceled",
									"The prepare commit job has been canceled");
						}
					});
				}
			}
		});
		requestJob3.setUser(true);
	}

	/**
	 * Hands C to a NextFunctionController configured with no dialog, no view and no list, so the
	 * next function works on C alone.
	 */
	private void processNxtfun() {
		NextFunctionController nextFunctionController = new NextFunctionController();
		nextFunctionController.setDialog(null);
		nextFunctionController.setHasList(false);
		nextFunctionController.setView(null);
		nextFunctionController.setViewObject(g_currentObject_C);
		nextFunctionController.processNxtfun();
	}

	/**
	 * Builds the copy job for the object variant. It refreshes B from the last response, then
	 * walks B's children in order. Each selected file is streamed from the IFS directory in CMTPTH
	 * to its local path, and each selected folder is created. Finally it refreshes the navigator
	 * and the object view.
	 */
	private void prepareRequestJob4B() {
		requestJob4 = new Job("Copy objects to workspace") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				g_monitor = monitor;
				g_monitor.beginTask("Copy objects to workspace", IProgressMonitor.UNKNOWN);
				g_monitor.subTask("Prepare objects");
				updateCurrentModel_B();
				ITreeObject[] fis = g_currentObject_B.getChildren();
				String cmtpthValue = g_currentObject_B.getFieldValue("CMTPTH");
				// Restarts the task with the totals gathered by requestObject_B. The total work
				// comes from getTotalFileSizeForMonitor, so file progress is measured in the same
				// scaled units.
				g_monitor.beginTask(
						new StringBuilder().append("Committing total ")
								.append(g_fileInformation.getTotalFiles()).append(" / total filesize: ")
								.append(g_fileInformation.getTotalFileSize()).toString(), // name
						g_fileInformation.getTotalFileSizeForMonitor()); // totalWork
				for (ITreeObject fi : fis) {
					// Children whose Selection was cleared, for example ignored rows, are skipped
					// entirely.
					if (fi.isFieldValue("Selection")) {
						if (!fi.isFolder()) {
							g_monitor.subTask(new StringBuilder()
									.append("Copying file: ")
									.append(FilenameUtils.concat(fi.getFieldValue("OBJPTH"),
											fi.getFieldValue("MDOBJN")))
									.toString());
							copyIfsFileToWorkspaceFile(cmtpthValue, fi);
							// Progress units are FILSIZE divided by the factor. For example, a
							// file of 2048 bytes with a factor of 1024 reports 2 units, and
							// integer division makes any file smaller than the factor report 0.
							g_monitor.worked(
									(int) (Long.parseLong(fi.getFieldValue("FILSIZE")) / g_fileInformation.getFactor()));
						} else {
							g_monitor.subTask(new StringBuilder().append("Creating folder: ")
									.append(FilenameUtils.concat(fi.getFieldValue("OBJPTH"),
											fi.getFieldValue("MDOBJN")))
									.toString());
							copyIfsFileToWorkspaceFile(cmtpthValue, fi);
						}
					}
				}
				// The navigator is refreshed after all copies, so the new local files appear in
				// the workspace tree.
				ViewController.refreshNavigatorResources();
				g_monitor.done();
				// refreshListView touches workbench views, so it runs on the UI thread together
				// with the final message.
				Display.getDefault().syncExec(new Runnable() {
					@Override
					public void run() {
						refreshListView();
						MessageDialog.openInformation(g_shell,
								"Object request and commit finished",
								"The object request and commit finished.");
					}
				});
				return Status.OK_STATUS;
			}
		};
		requestJob4.addJobChangeListener(new JobChangeAdapter() {
			public void done(IJobChangeEvent event) {
				if (!event.getResult().isOK()) {
					Display.getDefault().syncExec(new Runnable() {
						public void run() {
							MessageDialog.openInformation(g_shell, "Commit job canceled",
									"The prepare commit job has been canceled");
						}
					});
				}
			}
		});
		requestJob4.setUser(true);
	}

	/**
	 * Same copy flow driven by C. refreshListView looks only at g_currentObject_B, so on this path
	 * it refreshes a view only if an earlier B run left that object set.
	 */
	private void prepareRequestJob4C() {
		requestJob4 = new Job("Copy source objects to workspace") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				g_monitor = monitor;
				g_monitor.beginTask("Copy source objects to workspace", IProgressMonitor.UNKNOWN);
				g_monitor.subTask("Prepare objects");
				updateCurrentModel_C();
				ITreeObject[] fis = g_currentObject_C.getChildren();
				String cmtpthValue = g_currentObject_C.getFieldValue("CMTPTH");
				g_monitor.beginTask(
						new StringBuilder().append("Committing total ")
								.append(g_fileInformation.getTotalFiles()).append(" / total filesize: ")
								.append(g_fileInformation.getTotalFileSize()).toString(), // name
						g_fileInformation.getTotalFileSizeForMonitor()); // totalWork
				for (ITreeObject fi : fis) {
					if (fi.isFieldValue("Selection")) {
						if (!fi.isFolder()) {
							g_monitor.subTask(new StringBuilder()
									.append("Copying file: ")
									.append(FilenameUtils.concat(fi.getFieldValue("OBJPTH"),
											fi.getFieldValue("MDOBJN")))
									.toString());
							copyIfsFileToWorkspaceFile(cmtpthValue, fi);
							g_monitor.worked(
									(int) (Long.parseLong(fi.getFieldValue("FILSIZE")) / g_fileInformation.getFactor()));
						} else {
							g_monitor.subTask(new StringBuilder().append("Creating folder: ")
									.append(FilenameUtils.concat(fi.getFieldValue("OBJPTH"),
											fi.getFieldValue("MDOBJN")))
									.toString());
							copyIfsFileToWorkspaceFile(cmtpthValue, fi);
						}
					}
				}
				ViewController.refreshNavigatorResources();
				g_monitor.done();
				Display.getDefault().syncExec(new Runnable() {
					@Override
					public void run() {
						refreshListView();
						MessageDialog.openInformation(g_shell,
								"Object request and commit finished",
								"The object request and commit finished.");
					}
				});
				return Status.OK_STATUS;
			}
		};
		requestJob4.addJobChangeListener(new JobChangeAdapter() {
			public void done(IJobChangeEvent event) {
				if (!event.getResult().isOK()) {
					Display.getDefault().syncExec(new Runnable() {
						public void run() {
							MessageDialog.openInformation(g_shell, "Commit job canceled",
									"The prepare commit job has been canceled");
						}
					});
				}
			}
		});
		requestJob4.setUser(true);
	}

	/**
	 * Merges the server's SCREEN container into B. The request codes and detail-function fields
	 * are copied. The header is rebuilt in HEADER_FIELDS_B order. Response rows are given out by
	 * position to the children whose Selection is currently true, and each of those children then
	 * gets a new Selection field from ERRROW and IGNROW. Without a SCREEN container, nothing
	 * changes.
	 */
	private void updateCurrentModel_B() {
		Operation operation = g_currentObject_B.getResponseOperation();
		if (operation.getContainer("SCREEN") != null) {
			Container screenContainer = operation.getContainer("SCREEN");
			g_currentObject_B.setRequestCodes(operation.getRequestCodes());
			String function = g_currentObject_B.getDETAIL_FUNCTION();
			g_currentObject_B.addUpdateFields(screenContainer.getFieldMap(function));
			Map<String, Item> headerItemsNew = new LinkedHashMap<String, Item>();
			Map<String, Item> headerItems = screenContainer.getHeaders(function);
			int headerCounter = 0;
			Item item;
			// Server headers win. A missing column is created with its own name as label and the
			// type at the same index.
			for (String headerFieldName : HEADER_FIELDS_B) {
				item = headerItems.get(headerFieldName);
				if (item != null) {
					headerItemsNew.put(headerFieldName, item);
				} else {
					headerItemsNew.put(headerFieldName, new Item(headerFieldName, headerFieldName,
							HEADER_FIELDS_B_TYPES.get(headerCounter)));
				}
				headerCounter++;
			}
			g_currentObject_B.setHeaders(headerItemsNew);
			List<Row> rows = screenContainer.getRows();
			Row row;
			ITreeObject[] fis = g_currentObject_B.getChildren();
			int counter = 0;
			// Only selected children take a row. For example, children [a selected, b not
			// selected, c selected] with rows [r1, r2] give a r1 and c r2, and b is left
			// untouched.
			for (ITreeObject fi : fis) {
				if (fi.isFieldValue("Selection")) {
					// When there are fewer rows than selected children, the extra children keep
					// their old values but still have Selection rebuilt below.
					if (rows.size() > counter) {
						row = rows.get(counter);
						if (row != null) {
							fi.addUpdateFields(row.getSortedItemsMapAsFieldsOld(function));
						}
					}
					// An ignored row gets "false","false","false". An error row that is not
					// ignored gets "false","false","true". A clean row gets "true","true","true".
					// A row built with a first value of "false" is skipped by the next request and
					// by the next pass here.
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
					counter++;
				}
			}
		}
	}

	/**
	 * Source-variant merge into C. It follows the same positional row rule as
	 * updateCurrentModel_B, with two differences: matched children also receive C's MDAGP and
	 * MDLVL fields, and error rows that are not ignored stay fully selected
	 * ("true","true","true").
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
			int headerCounter = 0;
			Item item;
			for (String headerFieldName : HEADER_FIELDS_C) {
				item = headerItems.get(headerFieldName);
				if (item != null) {
					headerItemsNew.put(headerFieldName, item);
				} else {
					headerItemsNew.put(headerFieldName, new Item(headerFieldName, headerFieldName,
							HEADER_FIELDS_C_TYPES.get(headerCounter)));
				}
				headerCounter++;
			}
			g_currentObject_C.setHeaders(headerItemsNew);
			List<Row> rows = screenContainer.getRows();
			Row row;
			ITreeObject[] fis = g_currentObject_C.getChildren();
			int counter = 0;
			for (ITreeObject fi : fis) {
				if (fi.isFieldValue("Selection")) {
					if (rows.size() > counter) {
						row = rows.get(counter);
						if (row != null) {
							fi.addUpdateFields(row.getSortedItemsMapAsFieldsOld(function));
							fi.putField(g_currentObject_C.getFieldsField("MDAGP"));
							fi.putField(g_currentObject_C.getFieldsField("MDLVL"));
						}
					}
					if (fi.isFieldValue("ERRROW")) {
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
	 * Fills B for IFSOBJ from the selected entries. Tree objects are expanded recursively through
	 * collectAllFolderFiles. Other entries are cast to IModel and added as single FileInformation
	 * children, so an entry of another type throws and is reported by the job's catch. Every entry
	 * gets B's MDFPTH as target and LFOLDR as parent path.
	 */
	private void collectAllObjects() {

		String targetPathValue = g_currentObject_B.getFieldValue("MDFPTH");

		String localPathValue = g_currentObject_B.getFieldValue("LFOLDR");

		FileInformation fi;

		for (Object selectedObject : g_selectedObjects) {
			if (g_monitor.isCanceled()) {
				g_hasMoreWorkToDo = false;
				return;
			}
			if (selectedObject instanceof ITreeObject) {
				ITreeObject selectedTreeObject = (ITreeObject) selectedObject;
				fi = new FileInformation(
						selectedTreeObject, // iTreeObject
						localPathValue, // parentFilePath
						targetPathValue, // targetPath
						g_ignoreEntryController); // ignoreEntryController
				fi.setSessionId(g_sessionId);
				collectAllFolderFiles(selectedTreeObject, fi);
			} else {
				IModel selectedTreeObject = (IModel) selectedObject;
				fi = new FileInformation(selectedTreeObject, // pendingObject
						localPathValue, // parentFilePath
						targetPathValue, // targetPath
						g_ignoreEntryController); // ignoreEntryController
				fi.setSessionId(g_sessionId);
				g_currentObject_B.add(fi);
			}
		}

	}

	/**
	 * Source counterpart of collectAllObjects. It reads MDFPTH and LFOLDR from A, because C does
	 * not carry them, and expands tree objects through collectAllFolderSourceFiles.
	 */
	private void collectAllSourceObjects() {

		String targetPathValue = g_currentObject_A.getFieldValue("MDFPTH");

		String localPathValue = g_currentObject_A.getFieldValue("LFOLDR");

		FileInformation fi;

		for (Object selectedObject : g_selectedObjects) {
			if (g_monitor.isCanceled()) {
				g_hasMoreWorkToDo = false;
				return;
			}
			if (selectedObject instanceof ITreeObject) {
				ITreeObject selectedTreeObject = (ITreeObject) selectedObject;
				fi = new FileInformation(
						selectedTreeObject, // iTreeObject
						localPathValue, // parentFilePath
						targetPathValue, // targetPath
						g_ignoreEntryController); // ignoreEntryController
				fi.setSessionId(g_sessionId);
				collectAllFolderSourceFiles(selectedTreeObject, fi);
			} else {
				IModel selectedTreeObject = (IModel) selectedObject;
				fi = new FileInformation(selectedTreeObject, // pendingObject
						localPathValue, // parentFilePath
						targetPathValue, // targetPath
						g_ignoreEntryController); // ignoreEntryController
				fi.setSessionId(g_sessionId);
			}
		}

	}

	/**
	 * Depth-first walk that adds the node to B before its children, so a folder always precedes
	 * its contents in B's child order. Cancellation is checked only in the caller's top-level
	 * loop. A non-list result from getChildren is ignored without an error.
	 */
	private void collectAllFolderFiles(ITreeObject selectedTreeObject, FileInformation fileInformation) {

		g_currentObject_B.add(fileInformation);

		if (selectedTreeObject.isFolder()) {
			try {
				g_monitor.subTask("collect files for folder: " + fileInformation.getFieldValue("MDOBJN"));
				// A 10 ms pause per folder, taken before listing its children.
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					LOG.trace("", e);
				}
				Object returnObject;
				// fromIfs is true only when B's IMPSVR equals "*IFS", which tells getChildren
				// which kind of source to list.
				returnObject = ListDataController.getChildren(selectedTreeObject, // treeObject
						g_currentObject_B.equalsFieldValue("IMPSVR", "*IFS"), // fromIfs
						g_reason); // reason
				// repeat for all files in subfolder
				if (returnObject instanceof List<?>) {
					List<ITreeObject> tos = (List<ITreeObject>) returnObject;
					for (ITreeObject to : tos) {
						// Every descendant gets the same parent path and target as the top level,
						// because both are read from B and not from the parent node.
						String targetPathValue = g_currentObject_B.getFieldValue("MDFPTH");
						String localPathValue = g_currentObject_B.getFieldValue("LFOLDR");
						FileInformation fi = new FileInformation(
								to, // iTreeObject
								localPathValue, // parentFilePath
								targetPathValue, // targetPath
								g_ignoreEntryController); // ignoreEntryController
						fi.setSessionId(g_sessionId);
						collectAllFolderFiles(to, fi);
					}
				}
			} catch (InstantiationException e) {
				LOG.fatal("", e);
			} catch (IllegalAccessException e) {
				LOG.fatal("", e);
			}
		}

		boolean isPendingObject = selectedTreeObject instanceof PendingObject;

	}

	/**
	 * Same walk for the source variant, except that only non-folder entries are added to C.
	 * Folders are still descended into, so C ends up holding the files beneath them.
	 */
	private void collectAllFolderSourceFiles(ITreeObject selectedTreeObject, FileInformation fileInformation) {

		if (!fileInformation.isFolder()) {
			g_currentObject_C.add(fileInformation);
		}

		if (selectedTreeObject.isFolder()) {
			try {
				g_monitor.subTask("collect source files for folder: " + fileInformation.getFieldValue("MDOBJN"));
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					LOG.trace("", e);
				}
				Object returnObject;
				returnObject = ListDataController.getChildren(selectedTreeObject, // treeObject
						g_currentObject_A.equalsFieldValue("IMPSVR", "*IFS"), // fromIfs
						g_reason); // reason
				// repeat for all files in subfolder
				if (returnObject instanceof List<?>) {
					List<ITreeObject> tos = (List<ITreeObject>) returnObject;
					for (ITreeObject to : tos) {
						String targetPathValue = g_currentObject_A.getFieldValue("MDFPTH");
						String localPathValue = g_currentObject_A.getFieldValue("LFOLDR");
						FileInformation fi = new FileInformation(
								to, // iTreeObject
								localPathValue, // parentFilePath
								targetPathValue, // targetPath
								g_ignoreEntryController); // ignoreEntryController
						fi.setSessionId(g_sessionId);
						collectAllFolderSourceFiles(to, fi);
					}
				}
			} catch (InstantiationException e) {
				LOG.fatal("", e);
			} catch (IllegalAccessException e) {
				LOG.fatal("", e);
			}
		}

		boolean isPendingObject = selectedTreeObject instanceof PendingObject;

	}

	/**
	 * Lists the remote folder described by B's own fields and passes each child to collectFiles_B
	 * with B's FRMPTH, LFOLDR and MDPATH. A non-list answer becomes a UserException naming MDPATH.
	 */
	private void collectFolder_B() throws UserException {
		try {
			Object returnObject;
			returnObject = ListDataController.getChildren(g_currentObject_B, // treeObject
					g_currentObject_B.equalsFieldValue("IMPSVR", "*IFS"), // fromIfs
					g_reason); // reason
			// repeat for all files in subfolder
			if (returnObject instanceof List<?>) {
				List<ITreeObject> tos = (List<ITreeObject>) returnObject;
				MdLog.logDebug(LOG, "collected objects: " + tos.size());
				String targetPathValue = g_currentObject_B.getFieldValue("MDPATH");
				String localPathValue = g_currentObject_B.getFieldValue("LFOLDR");
				String fromPathValue = g_currentObject_B.getFieldValue("FRMPTH");
				MdLog.logDebug(LOG, "collect from path: " + fromPathValue);
				for (ITreeObject to : tos) {
					// Cancellation is checked per top-level child. It sets the flag that makes the
					// collection job return CANCEL.
					if (g_monitor.isCanceled()) {
						g_hasMoreWorkToDo = false;
						return;
					}
					collectFiles_B(to, fromPathValue, localPathValue, targetPathValue);
				}
			} else {
				Operation operation = (Operation) returnObject;
				throw new UserException(
						UserException.COLLECT_FILES_EXCEPTION, // messageKey
						g_currentObject_B.getFieldValue("MDPATH"), // object
						operation.getErrorMessage(g_sessionId));
			}
		} catch (UserException e) {
			// UserException is rethrown so that the general catch below does not swallow it and
			// the job can show the message in dialog A.
			throw e;
		} catch (Exception e) {
			// Any other failure is only reported. The job then goes on to send whatever B has
			// collected so far.
			new MdMessage(g_sessionId, 30, // messageId
					"collectiong folders", // information
					e, // exception
					true); // logException
		}
	}

	/**
	 * Source variant: it lists C's remote folder, starts with an empty target path, and takes the
	 * local and from paths from A's LFOLDR and IMPFLR.
	 */
	private void collectFolder_C() throws UserException {
		try {
			Object returnObject;
			returnObject = ListDataController.getChildren(g_currentObject_C, // treeObject
					g_currentObject_C.equalsFieldValue("IMPSVR", "*IFS"), // fromIfs
					g_reason); // reason
			// repeat for all files in subfolder
			if (returnObject instanceof List<?>) {
				List<ITreeObject> tos = (List<ITreeObject>) returnObject;
				String targetPathValue = "";
				String localPathValue = g_currentObject_A.getFieldValue("LFOLDR");
				String fromPathValue = g_currentObject_A.getFieldValue("IMPFLR");
				for (ITreeObject to : tos) {
					if (g_monitor.isCanceled()) {
						g_hasMoreWorkToDo = false;
						return;
					}
					collectFiles_C(to, fromPathValue, localPathValue, targetPathValue);
				}
			} else {
				Operation operation = (Operation) returnObject;
				throw new UserException(
						UserException.COLLECT_FILES_EXCEPTION, // messageKey
						g_currentObject_C.getFieldValue("MDPATH"), // object
						operation.getErrorMessage(g_sessionId));
			}
		} catch (UserException e) {
			throw e;
		} catch (Exception e) {
			new MdMessage(g_sessionId, 30, // messageId
					"collectiong folders", // information
					e, // exception
					true); // logException
		}
	}

	/**
	 * Creates a FileInformation for one remote entry, copies B's REASON, SERVER and IMPSVR onto
	 * it, and adds it to B. For a folder, it then recurses into the folder's children. A
	 * UserException from any depth is rethrown and aborts the whole walk, while other exceptions
	 * are reported and the walk continues.
	 */
	private void collectFiles_B(IModel modelObject, String fromPathValue, String localPathValue, String targetPathValue)
			throws UserException {
		try {
			if (g_monitor.isCanceled()) {
				g_hasMoreWorkToDo = false;
				return;
			}
			FileInformation fileInformation = new FileInformation(modelObject, fromPathValue, localPathValue, targetPathValue,
					g_ignoreEntryController);
			fileInformation.putField(g_currentObject_B.getFieldsField("REASON"));
			fileInformation.putField(g_currentObject_B.getFieldsField("SERVER"));
			fileInformation.putField(g_currentObject_B.getFieldsField("IMPSVR"));
			g_currentObject_B.add(fileInformation);
			g_monitor.subTask("file: " + fileInformation.getFieldValue("FRMPTH"));
			// A 5 ms pause after each entry, taken after the monitor subtask is updated.
			Thread.sleep(5);
			// repeat for all files in subfolder
			if (fileInformation.isFolder()) {
				MdLog.logDebug(LOG, "collect from path: " + fileInformation.getFieldValue("FRMPTH"));
				fileInformation.setSessionId(g_sessionId);
				Object returnObject;
				returnObject = ListDataController.getChildren(fileInformation, // treeObject
						g_currentObject_B.equalsFieldValue("IMPSVR", "*IFS"), // fromIfs
						g_reason); // reason
				if (returnObject instanceof List<?>) {
					List<ITreeObject> tos = (List<ITreeObject>) returnObject;
					for (ITreeObject to : tos) {
						// The children's from path is the folder's FRMPTH, and their local path is
						// OBJPTH joined with MDOBJN. For example, OBJPTH "work" and MDOBJN "src"
						// become "work" + separator + "src" via FilenameUtils.concat. Their target
						// is the folder's MDPATH.
						collectFiles_B(to, fileInformation.getFieldValue("FRMPTH"),
								FilenameUtils.concat(fileInformation.getFieldValue("OBJPTH"),
										fileInformation.getFieldValue("MDOBJN")),
								fileInformation.getFieldValue("MDPATH"));
					}
				} else {
					Operation operation = (Operation) returnObject;
					// The failing folder is named by its RELPTH value in the raised message.
					throw new UserException(
							UserException.COLLECT_FILES_EXCEPTION, // messageKey
							fileInformation.getFieldValue("RELPTH"), // object
							operation.getErrorMessage(g_sessionId));
				}
			}
		} catch (UserException e) {
			throw e;
		} catch (InterruptedException e) {
			new MdMessage(g_sessionId, 30, // messageId
					"collect files", // information
					e, // exception
					true); // logException
		} catch (InstantiationException e) {
			new MdMessage(g_sessionId, 30, // messageId
					"collect files", // information
					e, // exception
					true); // logException
		} catch (IllegalAccessException e) {
			new MdMessage(g_sessionId, 30, // messageId
					"collect files", // information
					e, // exception
					true); // logException
		} catch (Exception e) {
			new MdMessage(g_sessionId, 30, // messageId
					"collect files", // information
					e, // exception
					true); // logException
		}
	}

	/**
	 * Source counterpart of collectFiles_B. It copies REASON, SERVER and IMPSVR from A and adds
	 * only files to C, while still recursing through folders with the same path derivation.
	 */
	private void collectFiles_C(IModel modelObject, String fromPathValue, String localPathValue, String targetPathValue)
			throws UserException {
		try {
			if (g_monitor.isCanceled()) {
				g_hasMoreWorkToDo = false;
				return;
			}
			FileInformation fileInformation = new FileInformation(modelObject, fromPathValue, localPathValue, targetPathValue,
					g_ignoreEntryController);
			fileInformation.putField(g_currentObject_A.getFieldsField("REASON"));
			fileInformation.putField(g_currentObject_A.getFieldsField("SERVER"));
			fileInformation.putField(g_currentObject_A.getFieldsField("IMPSVR"));
			if (!fileInformation.isFolder()) {
				g_currentObject_C.add(fileInformation);
			}
			g_monitor.subTask("file: " + fileInformation.getFieldValue("FRMPTH"));
			Thread.sleep(5);
			// repeat for all files in subfolder
			if (fileInformation.isFolder()) {
				fileInformation.setSessionId(g_sessionId);
				Object returnObject;
				returnObject = ListDataController.getChildren(fileInformation, // treeObject
						g_currentObject_C.equalsFieldValue("IMPSVR", "*IFS"), // fromIfs
						g_reason); // reason
				if (returnObject instanceof List<?>) {
					List<ITreeObject> tos = (List<ITreeObject>) returnObject;
					for (ITreeObject to : tos) {
						collectFiles_C(to, fileInformation.getFieldValue("FRMPTH"),
								FilenameUtils.concat(fileInformation.getFieldValue("OBJPTH"),
										fileInformation.getFieldValue("MDOBJN")),
								fileInformation.getFieldValue("MDPATH"));
					}
				} else {
					Operation operation = (Operation) returnObject;
					throw new UserException(
							UserException.COLLECT_FILES_EXCEPTION, // messageKey
							fileInformation.getFieldValue("RELPTH"), // object
							operation.getErrorMessage(g_sessionId));
				}
			}
		} catch (UserException e) {
			throw e;
		} catch (InterruptedException e) {
			new MdMessage(g_sessionId, 30, // messageId
					"collect files", // information
					e, // exception
					true); // logException
		} catch (InstantiationException e) {
			new MdMessage(g_sessionId, 30, // messageId
					"collect files", // information
					e, // exception
					true); // logException
		} catch (IllegalAccessException e) {
			new MdMessage(g_sessionId, 30, // messageId
					"collect files", // information
					e, // exception
					true); // logException
		} catch (Exception e) {
			new MdMessage(g_sessionId, 30, // messageId
					"collect files", // information
					e, // exception
					true); // logException
		}
	}

	/*
	 * determine the depest common directory from all model objects
	 */
	protected void determineDepestCommonDirectoryPath() {
		// Builds one path per selected model and hands it either to g_requestedFilePath (for the
		// first path) or to evaluatePath. The field is not reset here, so a value left by an
		// earlier run makes every path go through evaluatePath. Each element is cast to IModel, so
		// other types throw.
		String path = null;
		for (Object selectedObject : g_selectedObjects) {
			IModel modelObject = (IModel) selectedObject;
			// if object is a folder append name to path
			if (modelObject.isFolder()) {
				StringBuffer sb = new StringBuffer();
				String mdpathValue = modelObject.getFieldValue("MDPATH");
				sb.append(mdpathValue);
				// omit if parent is root
				if (!mdpathValue.equals("/") && !mdpathValue.endsWith("/")) {
					sb.append("/");
				}
				sb.append(modelObject.getFieldValue("MDOBJN"));
				path = sb.toString();
			} else {
				// get parent path
				path = modelObject.getFieldValue("MDPATH");
			}
			if (g_requestedFilePath == null) {
				g_requestedFilePath = path;
				continue;
			}
			evaluatePath(path);
		}
		MdLog.logInfo("Path LFOLDR: " + g_requestedFilePath);
	}

	/**
	 * Sends B's selected children to the middleware in packages of at most KEYMAX children, each
	 * package carrying one grid of key rows. The first answer becomes the total Operation, and the
	 * rows of later answers are appended to its SCREEN grid. Sending stops after the first package
	 * whose answer has ERRFND. Returns null when B has no children.
	 */
	private Operation requestObject_B(String description) throws UserException {
		Operation totalOperation = null;
		Operation outOperation;

		Operation operation = new Operation();
		Container container = new Container("GLOBAL");
		container.add(FIELD_LANGID);
		container.addField(
				"FUNCTION", // fieldName
				g_currentObject_B.getDETAIL_FUNCTION()); // fieldValue
		operation.add(container);
		container = new Container("KEYLIST");
		// The same KEYLIST container is reused for every package. Only its grid is replaced per
		// package.
		container.add(g_currentObject_B.getKeys());
		operation.add(container);
		Rows rows;
		String function = g_currentObject_B.getDETAIL_FUNCTION();
		List<String> keynams = MdStore.getKEYNAMSFor(function);
		String keygrd = MdStore.getKEYGRDFor(function);
		int keymax = MdStore.getKEYMAXFor(function);
		Row row;
		Grid grid;
		int startIndex = 0;
		// For example, 25 children and KEYMAX 10 give the windows 0-10, 10-20 and 20-25: three
		// middleware calls, unless an earlier one reports ERRFND.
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
		while (totalFis > fisCounter && !errfndValue) {
			rows = new Rows();
			// Removes the previous package's grid so that each call carries only its own rows.
			container.setGrids(null);
			for (int i = startIndex; i < endIndex; i++) {
				ITreeObject fi = fis[i];
				if (fi.isFieldValue("Selection")) {
					row = new Row(rowNrCounter);
					// Each row carries only the key fields named by KEYNAMS for the function. A
					// key missing on a child is left out of that row.
					for (String keynam : keynams) {
						Field field = fi.getFieldsField(keynam);
						if (field != null) {
							row.add(new Item(fi.getFieldsField(keynam)));
						}
					}
					rows.add(row);
					rowNrCounter++;
					// Only selected children count toward the file and size totals that the copy
					// job later shows.
					totalFileSizeRequested += fi.getLongFieldValue("FILSIZE");
					totalFilesRequestedCounter++;
				}
				// Counts every child visited, selected or not, so the window advances by KEYMAX
				// positions even when some children send no row.
				fisCounter++;
			}
			grid = new Grid(keygrd);
			grid.setRows(rows);
			container.add(grid);
			// The description grows across packages. For example, "requestObject_B_initial_"
			// becomes "..._1_" for the first call and "..._1_2_" for the second.
			description += packageCounter + "_";
			outOperation = ConnectionController.runMiddleware(g_currentObject_B, Operation.class,// Operation.class
					operation, // operation
					description);
			if (packageCounter > 1) {
				// ERRFND from a later package is copied onto the total answer, so callers see it
				// no matter which package failed.
				if (!errfndValue && outOperation.getContainer("SCREEN").isFieldValue("ERRFND")) {
					totalOperation.getContainer("SCREEN").setFieldValue("ERRFND", "true");
					errfndValue = true;
				}
				// The rows are appended to the first answer's grid, so their order follows package
				// order, which matches the selected-child order that updateCurrentModel_B relies
				// on.
				totalOperation.getContainer("SCREEN")
						.getGrid(keygrd)
						.getRows()
						.getRows()
						.addAll(outOperation.getContainer("SCREEN").getGrid(keygrd).getRows().getRows());
			} else {
				if (outOperation.getContainer("SCREEN").isFieldValue("ERRFND")) {
					errfndValue = true;
				}
				totalOperation = outOperation;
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
		// When ERRFND stops sending early, these totals cover only the packages actually sent.
		g_fileInformation.setTotalFiles(totalFilesRequestedCounter);
		g_fileInformation.setTotalFileSize(totalFileSizeRequested);

		// Stored as B's response so that updateCurrentModel_B reads the merged answer.
		g_currentObject_B.setOnlyResponseOperation(totalOperation);
		return totalOperation;
	}

	/**
	 * Same packaging and merging as requestObject_B, but for C. The loop condition ignores ERRFND,
	 * so all packages are sent even after an error, and ERRFND is still carried onto the total
	 * answer.
	 */
	private Operation requestObject_C(String description) throws UserException {
		Operation totalOperation = null;
		Operation outOperation;
		Operation operation = new Operation();
		Container container = new Container("GLOBAL");
		container.add(FIELD_LANGID);
		container.addField(
				"FUNCTION", // fieldName
				g_currentObject_C.getDETAIL_FUNCTION()); // fieldValue
		operation.add(container);
		container = new Container("KEYLIST");
		container.add(g_currentObject_C.getKeys());
		operation.add(container);
		Rows rows;
		String function = g_currentObject_C.getDETAIL_FUNCTION();
		List<String> keynams = MdStore.getKEYNAMSFor(function);
		String keygrd = MdStore.getKEYGRDFor(function);
		int keymax = MdStore.getKEYMAXFor(function);
		Row row;
		Grid grid;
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
			rows = new Rows();
			container.setGrids(null);
			for (int i = startIndex; i < endIndex; i++) {
				ITreeObject fi = fis[i];
				if (fi.isFieldValue("Selection")) {
					row = new Row(rowNrCounter);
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
			grid = new Grid(keygrd);
			grid.setRows(rows);
			container.add(grid);
			description += packageCounter + "_";
			outOperation = ConnectionController.runMiddleware(g_currentObject_C, Operation.class,// Operation.class
					operation, // operation
					description);
			if (packageCounter > 1) {
				if (!errfndValue && outOperation.getContainer("SCREEN").isFieldValue("ERRFND")) {
					totalOperation.getContainer("SCREEN").setFieldValue("ERRFND", "true");
					errfndValue = true;
				}
				totalOperation.getContainer("SCREEN")
						.getGrid(keygrd)
						.getRows()
						.getRows()
						.addAll(outOperation.getContainer("SCREEN").getGrid(keygrd).getRows().getRows());
			} else {
				if (outOperation.getContainer("SCREEN").isFieldValue("ERRFND")) {
					errfndValue = true;
				}
				totalOperation = outOperation;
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

		g_currentObject_C.setOnlyResponseOperation(totalOperation);
		return totalOperation;
	}

	/**
	 * For a folder, creates the local directory OBJPTH/MDOBJN. For a file, it creates the parent
	 * directory if needed, opens the local file (FileOutputStream truncates any existing content),
	 * and streams the IFS object CMTOBJ from the directory cmtpthValue into it in this session.
	 */
	private void copyIfsFileToWorkspaceFile(String cmtpthValue, ITreeObject fi) {
		String localFile = null;
		IFSFile ifsFile = null;
		try {
			localFile = FilenameUtils.concat(fi.getFieldValue("OBJPTH"),
					fi.getFieldValue("MDOBJN"));
			File file = new File(localFile);
			if (fi.isFolder()) {
				file.mkdirs();
			} else {
				File folderFile = new File(fi.getFieldValue("OBJPTH"));
				if (!folderFile.exists()) {
					folderFile.mkdirs();
				}
				// createNewFile returns false without failing when the file already exists. The
				// stream opened next then overwrites it.
				file.createNewFile();
				FileOutputStream fos = new FileOutputStream(file);
				ifsFile = MdFileUtil.createIFSFile(null, // runnable
						g_sessionId, // sessionId
						cmtpthValue, // ifsPath
						fi.getFieldValue("CMTOBJ")); // ifsFile
				IFSFileInputStream ifsfis = new IFSFileInputStream(ifsFile);
				MdFileUtil.copyIfsFileInputStreamToFileOutputStream(ifsfis, // fileInputStream
						fos); // targetFileOutputStream
				fos.flush();
				fos.close();
				ifsfis.close();
				String date = fi.getFieldValue("MDCMTD");
				String time = fi.getFieldValue("MDCMTT");
				// The timestamp is set from MDCMTD and MDCMTT only after the stream is closed, so
				// the write itself cannot move the modification time past it.
				file.setLastModified(DateTimeUtil.getLastModifiedFromCalendar(date, time));
			}
		} catch (Exception e) {
			// The IFS path appears as null in the message when the failure happened before the IFS
			// file was created.
			new MdMessage(g_sessionId, 30, // messageId
					"copy ifsFile: " + (ifsFile != null ? ifsFile.getAbsolutePath() : null) + " to file: "
							+ localFile, // information
					e, // exception
					true); // logException
		}
	}

	/**
	 * Refreshes the first open MdObjectView tied to B's secondary id and logs how long the search
	 * took. It returns at once when B is null. It must run on the UI thread, because it reads the
	 * workbench page.
	 */
	public void refreshListView() {

		long startTime = System.currentTimeMillis();

		if (g_currentObject_B == null) {
			return;
		}

		String viewId = "com.md.mdcms.views.MdObjectView";
		String secondaryId = g_currentObject_B.getSecondaryId();
		String fullViewRef = viewId + ":" + secondaryId;

		IViewReference[] viewRefs = ViewController.getPage().getViewReferences();
		for (int i = 0; i < viewRefs.length; i++) {
			MdLog.logViewAttributes(LOG, viewRefs[i]);
			String viewIdFromRef = viewRefs[i].getId();
			String secondaryIdFromRef = viewRefs[i].getSecondaryId();
			// With || before &&, a view matches either when its id equals "viewId:secondaryId" or
			// when its id equals viewId and its secondary id equals B's.
			if (viewIdFromRef.equals(fullViewRef) || viewId.equals(viewIdFromRef)
					&& g_currentObject_B.getSecondaryId().equals(secondaryIdFromRef)) {
				// getView(false) does not restore a view that has not been created yet. A null
				// result skips that reference and the search continues.
				IViewPart viewPart = viewRefs[i].getView(false);
				if (viewPart != null) {
					IMdView view = (IMdView) viewPart;
					view.refresh();
					break;
				}
			}
		}

		// The elapsed time is logged in milliseconds and includes the case where no view matched.
		long showTime = System.currentTimeMillis() - startTime;
		MdLog.logInfo(LOG, "Total time to refresh the list: " + showTime);

	}

}
