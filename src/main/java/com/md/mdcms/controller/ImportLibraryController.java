/*
 * Runs the library-import object request as a chain of Eclipse jobs. The first job sends the
 * selected object as a RequestObject_A. RequestDialog_A then loops until the server returns a
 * control value. Next the library's object list is loaded into a RequestObject_Library,
 * ImportLibraryDialog is shown, and the request is sent again for as long as the server reports
 * errors. Each prepare method builds a new Job for its caller to schedule; the Back paths
 * reschedule the dialog A job object that already exists, and state passes between jobs through
 * the inherited g_ fields and the two loop flags. The static process method separately sends the
 * selected rows of a model to the server in packages of at most keymax rows and merges the
 * response grids.
 */
package com.md.mdcms.controller;

import com.md.mdcms.MdLog;
import com.md.mdcms.MdStore;
import com.md.mdcms.dialogs.ImportLibraryDialog;
import com.md.mdcms.dialogs.RequestDialog_A;
import com.md.mdcms.exception.UserException;
import com.md.mdcms.model.Container;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.Grid;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.ITreeObject;
import com.md.mdcms.model.Item;
import com.md.mdcms.model.MdMessage;
import com.md.mdcms.model.Operation;
import com.md.mdcms.model.RequestObject_A;
import com.md.mdcms.model.RequestObject_Library;
import com.md.mdcms.model.Row;
import com.md.mdcms.model.Rows;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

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
import org.eclipse.swt.widgets.Shell;

/**
 * Manages object requests for importing a library
 *
 */
public class ImportLibraryController extends BaseObjectRequestController {
	/**
	 * Used only to log exceptions that escape the inner handling of the collect-all job.
	 */
	private static Logger LOG = LogManager.getLogger(ImportLibraryController.class);

	/**
	 * Column order for the headers rebuilt in updateCurrentModel_B; a name the server sends no
	 * header for gets a placeholder Item built from the name alone, so every listed column is
	 * always present and in this order.
	 */
	private static final List<String> HEADER_FIELDS = Arrays.asList("MIGRATE",
			"MDOBJN",
			"MDOBJT",
			"MDOBJA",
			"MDOBJD",
			"CRTDAT",
			"OBJREQ",
			"ERRMSG");

	/** Job to collect all selected objects */
	private Job jobCollectSelectedObjects = null;
	/** Job used to show the initial request dialog A */
	private Job jobShowRequestDialog_A = null;
	/** Job used to collect all information about selected objects from server */
	private Job jobCollectAllObjects = null;
	/** Job to show the list request dialog */
	private Job jobShowRequestDialog_B = null;
	/** Job used to request the objects from server */
	private Job requestJob3 = null;
	/** global shell used within job's */
	private Shell g_shell = null;
	/** Set to false once the error dialog of the request loop has been answered */
	private boolean g_continueProcess = true;
	/** Set to true when the request loop has been finished by the user */
	private boolean g_processFinished = false;

	/** Starts the object request process for the selected object */
	@Override
	public void controlObjectRequests(String reason, IModel selectedObject) {
		// Stored in inherited fields because the job bodies run later on worker threads and read
		// them from there.
		g_reason = reason;
		g_selectedObject = selectedObject;
		g_sessionId = selectedObject.getSessionId();

		// Only schedules the first job, so this method returns before any request or dialog has
		// run.
		prepareJobCollectSelectedObjects();
		jobCollectSelectedObjects.schedule();
	}

	/**
	 * First job to prepare the request objects A involved in the request
	 * process
	 */
	private void prepareJobCollectSelectedObjects() {

		jobCollectSelectedObjects = new Job("Collect selected objects") {

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				g_monitor = monitor;
				g_monitor.beginTask("Obtaining request information for requested object", IProgressMonitor.UNKNOWN);
				g_hasMoreWorkToDo = true;

				try {

					if (!g_hasMoreWorkToDo) {
						jobCollectSelectedObjects.done(Status.CANCEL_STATUS);
						MdLog.logInfo("jobCollectSelectedObjects done.");
						return Status.CANCEL_STATUS;
					}

					// The initial request (null action) is sent only when no request object A is
					// held yet; an A left from earlier keeps its state and goes straight to the
					// dialog.
					if (g_currentObject_A == null) {
						g_currentObject_A = new RequestObject_A();
						g_currentObject_A.setModel(g_selectedObject);
						g_currentObject_A.setFieldValue("REASON", g_reason);
						requestObject_A(null);
					}

					// The next job is chained from inside this one, with a 100 ms delay.
					prepareJobRequestDialog_A();
					jobShowRequestDialog_A.schedule(100);

				} catch (Exception e) {
					// Exceptions are reported through MdMessage and not returned, so the job still
					// ends with OK status and its listener shows no cancel dialog.
					new MdMessage(g_sessionId, 30, "obtaining information for selected objects in object request from server",
							e, true);
				}

				monitor.done();
				jobCollectSelectedObjects.done(Status.OK_STATUS);
				MdLog.logInfo("jobCollectSelectedObjects canceled.");
				return Status.OK_STATUS;
			}
		};

		// The listener opens the message through syncExec because job listeners are not called on
		// the UI thread.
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

		// A user job, so Eclipse shows its progress to the user; the dialog jobs below are system
		// jobs and stay hidden.
		jobCollectSelectedObjects.setUser(true);
	}

	private void prepareJobRequestDialog_A() {

		jobShowRequestDialog_A = new Job("Request Dialog") {

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				g_monitor = monitor;
				g_monitor.beginTask("Collecting all objects", IProgressMonitor.UNKNOWN);
				g_hasMoreWorkToDo = true;
				// The progress task is closed before the dialog loop, because the loop waits on
				// the user and not on measurable work.
				monitor.done();
				jobShowRequestDialog_A.done(Status.OK_STATUS);

				try {
					// syncExec blocks this job's thread until the whole dialog loop has ended on
					// the UI thread.
					Display.getDefault().syncExec(new Runnable() {
						@Override
						public void run() {
							if (g_currentObject_A == null) {
								g_currentObject_A = new RequestObject_A(g_reason);
								g_currentObject_A.setSessionId(g_sessionId);
								requestObject_A(null);
							}

							String control = "";
							String focusFieldName = null;
							// An empty control value means the dialog reopens. OK sends VERIFY and
							// reopens with the updated A when the server returns an empty control.
							// NEXT sends NEXT and, once the control is non-empty, starts the
							// collect-all job and leaves the loop. Cancel or a negative code sets
							// DONE. Any other return code leaves control empty, so the dialog
							// shows again.
							while (control.equals("")) {
								// Hands over the position of the last dialog so that each reopened
								// dialog appears where the previous one was closed.
								g_currentObject_A.setObjectStore(g_point_dialog_A);
								RequestDialog_A dialog;

								dialog = new RequestDialog_A(Display.getDefault().getActiveShell(), g_currentObject_A);

								int dialogReturnCode;
								dialog.open();
								g_point_dialog_A = dialog.getDialogPoint();
								dialogReturnCode = dialog.getDialogReturnCode();
								dialog.setFocusFieldName(focusFieldName);

								if (dialogReturnCode == IDialogConstants.OK_ID) {
									requestObject_A("VERIFY");
									control = g_currentObject_A.getControlFieldValue();
								} else if (dialogReturnCode == IDialogConstants.NEXT_ID) {
									requestObject_A("NEXT");
									control = g_currentObject_A.getControlFieldValue();
									if (!control.equals("")) {
										prepareJobCollectAllObjects();
										jobCollectAllObjects.schedule(100);
									}
								} else if (dialogReturnCode == IDialogConstants.CANCEL_ID || dialogReturnCode < 0) {
									// leave the dialog loop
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
					// Object B starts as a read-only copy of A; the list load below then replaces
					// it.
					g_currentObject_B = new RequestObject_Library();
					g_currentObject_B.setModel(g_currentObject_A);
					((IModel) g_currentObject_B).setAllFieldsEditable("false");

					g_ignoreEntryController = new IgnoreEntryController();

					try {

						if (!g_hasMoreWorkToDo) {
							jobCollectAllObjects.done(Status.CANCEL_STATUS);
							MdLog.logInfo("jobCollectAllObjects canceled.");
							return Status.CANCEL_STATUS;
						}

						// The loaded list object becomes the new B, and it takes over the CAPTION
						// that B had before the replacement.
						IModel listObject = ListDataController.getInitialTableLoad(g_currentObject_B,
								g_currentObject_B.getClass(), monitor);
						// a list that the server answered with an error (e.g. a library without
						// objects) has failed to load as well
						if (!listObject.getErrorMessage().isEmpty()) {
							// Turning a server error into an exception sends it down the same
							// recovery path as a failed load.
							throw new UserException(listObject.getErrorMessage().strip());
						}

						listObject.setFieldValue("CAPTION",
								g_currentObject_B.getFieldValue("CAPTION"), false);
						g_currentObject_B = (ITreeObject) listObject;

						prepareJobRequestDialog_B();

						jobShowRequestDialog_B.schedule(100);

					} catch (Exception e) {

						// On failure the message goes into A's ERRMSG, and dialog A is rebuilt and
						// rescheduled so the user sees the error and can retry; the OK status
						// keeps the cancel message from appearing.
						g_currentObject_A.putField(new Field("ERRMSG", e.getMessage()));

						MdLog.logInfo("jobCollectAllObjects error received.");
						prepareJobRequestDialog_A();
						jobShowRequestDialog_A.schedule(50);
						jobCollectAllObjects.done(Status.OK_STATUS);
						return Status.OK_STATUS;
					}
				} catch (Exception e) {
					MdLog.logError(LOG, e);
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

	private void prepareJobRequestDialog_B() {

		jobShowRequestDialog_B = new Job("Request Dialog") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				g_monitor = monitor;
				g_hasMoreWorkToDo = true;
				// The job is marked done before the dialog opens; the dialog then holds this
				// thread through syncExec.
				jobShowRequestDialog_B.done(Status.OK_STATUS);
				MdLog.logInfo("jobShowRequestDialog_B done.");

				try {
					Display.getDefault().syncExec(new Runnable() {
						@Override
						public void run() {
							try {

								ImportLibraryDialog dialog = new ImportLibraryDialog(g_currentObject_B);

								dialog.open();

								int dialogReturnCode = dialog.getDialogReturnCode();

								// NEXT and OK both start the request job in the same way; BACK
								// reschedules the dialog A job object created earlier, without
								// preparing a new one.
								if (dialogReturnCode == IDialogConstants.NEXT_ID) {
									prepareRequestJob3();
									requestJob3.schedule();

								} else if (dialogReturnCode == IDialogConstants.OK_ID) {
									prepareRequestJob3();
									requestJob3.schedule();
								} else if (dialogReturnCode == IDialogConstants.BACK_ID) {
									// back to the initial request dialog
									jobShowRequestDialog_A.schedule(50);
								}

							} catch (Exception e) {
								new MdMessage(g_sessionId, 30, "with request dialog files", e, true);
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

	private void prepareRequestJob3() {

		requestJob3 = new Job("Request objects") {

			@Override
			protected IStatus run(IProgressMonitor monitor) {

				// The number of children in B sets the total work for the progress task.
				int objectCount = g_currentObject_B.getChildren().length;
				g_monitor = monitor;
				g_monitor.beginTask("Request objects", objectCount);
				g_hasMoreWorkToDo = true;

				// These two fields are put on B before every run of this job, and recoverFields is
				// called after them.
				g_currentObject_B.putField(new Field("CHKONLY", "false", false));
				g_currentObject_B.putField(new Field("REQRMT", "true", false));

				g_currentObject_B.recoverFields();

				Display.getDefault().syncExec(new Runnable() {

					@Override
					public void run() {
						// Each pass sends B's keys and refreshes B from the response. With ERRFND
						// set, the dialog decides: OK keeps nok true and resends, Cancel ends and
						// marks the process finished, Back ends and reschedules dialog A, and any
						// other code just ends. Without ERRFND the loop ends after one pass.
						boolean nok = true;
						while (nok) {
							try {
								requestObject_B("requestObject_B_Request_");
							} catch (UserException e) {
								new MdMessage(g_sessionId, 30, "UserException - requestObject_B", e, true);
							}
							updateCurrentModel_B();

							if (g_currentObject_B.isFieldValue("ERRFND")) {

								ImportLibraryDialog dialog = new ImportLibraryDialog(g_currentObject_B);
								dialog.open();
								int dialogReturnCode = dialog.getDialogReturnCode();

								if (dialogReturnCode == IDialogConstants.OK_ID) {
									g_continueProcess = false;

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
								}
							} else {
								nok = false;
							}
						}
					}
				});
				// True only after Cancel was chosen in the error dialog, because only that branch
				// sets g_processFinished to true.
				if (g_continueProcess == false && g_processFinished == true) {
					Display.getDefault().syncExec(new Runnable() {

						@Override
						public void run() {
							MessageDialog.openInformation(g_shell, "Object request finished", "The object request finished.");
						}
					});

				}

				g_monitor.done();
				return Status.OK_STATUS;
			}

		};

		requestJob3.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {
				if (!event.getResult().isOK()) {
					Display.getDefault().syncExec(new Runnable() {
						@Override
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

	private void updateCurrentModel_B() {

		// Reads the response that requestObject_B stored on B.
		Operation resObj = g_currentObject_B.getResponseOperation();

		// Without a SCREEN container in the response, B is left exactly as it was.
		if (resObj.getContainer("SCREEN") != null) {
			// this container will have all data to keep going
			Container screenContainer = resObj.getContainer("SCREEN");

			g_currentObject_B.setRequestCodes(resObj.getRequestCodes()); // copy
																			// request
																			// codes

			String function = g_currentObject_B.getLIST_FUNCTION();

			// Fields of the screen container for B's list function are merged into B.
			g_currentObject_B.addUpdateFields(screenContainer.getFieldMap(function)); // copy
																						// fields
			// set headers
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

			// updates CheckBoxes
			ITreeObject children[] = g_currentObject_B.getChildren();
			// counter advances only for selected children, so the nth selected child takes the nth
			// response row. For children [selected, unselected, selected] and rows [r0, r1], child
			// 0 gets r0 and child 2 gets r1.
			int counter = 0;
			for (ITreeObject child : children) {
				// After the row update the Selection checkbox is rebuilt from ERRROW and IGNROW.
				// The third and fourth arguments are true only when neither flag is set. The fifth
				// argument is false whenever IGNROW is set.
				if (child.isFieldValue("Selection")) {

					// continue if rows found
					if (rows.size() > counter) {
						Row row = rows.get(counter);
						if (row != null) {
							child.addUpdateFields(row.getSortedItemsMapAsFieldsOld(function));
						}
					}

					if (child.isFieldValue("ERRROW")) {

						if (child.isFieldValue("IGNROW")) {
							child.putField(new Field("Selection", "Selection", "false",
									"false", "false", "B", 1));
						} else {
							child.putField(new Field("Selection", "Selection", "false",
									"false", "true", "B", 1));
						}
					} else {
						if (child.isFieldValue("IGNROW")) {
							child.putField(new Field("Selection", "Selection", "false",
									"false", "false", "B", 1));
						} else {
							child.putField(new Field("Selection", "Selection", "true",
									"true", "true", "B", 1));
						}
					}
					counter++;
				}
			}
		}
	}

	private void requestObject_B(String description) throws UserException {
		// The request carries the language id and list function in GLOBAL and B's keys in KEYLIST.
		// The response is stored on B for updateCurrentModel_B, and description labels the
		// middleware call.
		Operation operation = new Operation();

		Container cont = new Container("GLOBAL");

		cont.add(FIELD_LANGID);
		cont.addField("FUNCTION", g_currentObject_B.getLIST_FUNCTION());

		operation.add(cont);

		cont = new Container("KEYLIST");

		cont.add(g_currentObject_B.getKeys());
		operation.add(cont);

		Operation resObj = ConnectionController.runMiddleware(g_currentObject_B, Operation.class, operation, description);

		g_currentObject_B.setOnlyResponseOperation(resObj);

	}

	/**
	 * Sends the selected entries of model.getList(), except the first, under function C.REQM.UPD
	 * in packages of at most keymax rows. The first response becomes the merged result and later
	 * responses append their grid rows to it. Returns null when no package was sent, for example
	 * when only the first entry exists or nothing is selected.
	 */
	public static Operation process(IModel model) throws UserException {
		Operation operation = new Operation();
		Container cont = new Container("GLOBAL");
		Grid grid;
		String function = "C.REQM.UPD";
		cont.setFunction(function);

		cont.add(FIELD_LANGID);
		operation.add(cont);

		// add KeyList
		cont = new Container("KEYLIST");
		cont.add(model.getKeys(function));
		operation.add(cont);

		// add rows
		List<String> keynams = MdStore.getKEYNAMSFor(function);
		String keygrd = MdStore.getKEYGRDFor(function);
		int keymax = MdStore.getKEYMAXFor(function);
		Rows rows;
		Row row;
		int packageCounter = 1;
		int rowCounter = 1;
		int indexCounter = 0;
		List<IModel> models = model.getList();
		int totalModels = models.size();
		boolean globalErrFound = false;
		Operation outOperation;
		Operation totalOutOperation = null;
		while (totalModels > indexCounter) {
			rows = new Rows();
			// cont is now the KEYLIST container, and clearing its grids means each call carries
			// only the current package's rows.
			cont.setGrids(null);
			// Fills one package. With keymax 2 and selected models at indices 1 to 4, the first
			// package gets indices 1 and 2: rowCounter reaches 3, indexCounter moves to 3, and the
			// condition fails. The next package then starts at index 3.
			for (; indexCounter < totalModels && rowCounter <= keymax; indexCounter++) {
				IModel mo = models.get(indexCounter);
				// the first entry is skipped
				if (indexCounter > 0 && isSelected(mo)) {
					row = new Row(rowCounter);
					// ROWNR holds the model's index in the full list, while the Row number
					// restarts at 1 in every package.
					row.add(new Item("ROWNR", String.valueOf(indexCounter)));
					for (String keynam : keynams) {
						Field field = mo.getFieldsField(keynam);
						// A key field that a model lacks is left out of its row.
						if (field != null) {
							row.add(new Item(field, true));
						}
					}
					rows.add(row);
					rowCounter++;
				}
			}
			// A range with no selected models sends nothing and leaves packageCounter unchanged;
			// the outer loop still ends because indexCounter has reached totalModels.
			if (!rows.getRows().isEmpty()) {
				rowCounter = 1;
				grid = new Grid(keygrd);
				grid.setRows(rows);
				cont.add(grid);

				// The call label includes the package number, for example importLibrary_2_ for the
				// second package.
				outOperation = ConnectionController.runMiddleware(model, Operation.class, operation,
						"importLibrary_" + packageCounter + "_");

				// check global error
				Container scont = outOperation.getContainer("SCREEN");
				globalErrFound = scont.isFieldValue("GLOBALERR");

				if (totalOutOperation != null) {
					// A global error in a later package stops processing: GLOBALERR, and RFPERR if
					// the package reported it, are set on the merged result, which is then
					// returned with the rows gathered so far.
					if (globalErrFound) {
						totalOutOperation.getContainer("SCREEN").setFieldValue("GLOBALERR",
								"true");
						if (scont.isFieldValue("RFPERR")) {
							totalOutOperation.getContainer("SCREEN")
									.setFieldValue("RFPERR", "true");
						}
						return totalOutOperation;
					} else {
						// Rows from this package are appended to the keygrd grid of the first
						// response.
						totalOutOperation.getContainer("SCREEN").getGrid(keygrd).getRows()
								.getRows().addAll(outOperation.getContainer("SCREEN")
										.getGrid(keygrd).getRows().getRows());
					}

				} else {
					totalOutOperation = outOperation;
					if (globalErrFound) {
						return totalOutOperation;
					}
				}

				packageCounter++;
			}
			rowCounter = 1;
		}

		return totalOutOperation;
	}

	private static boolean isSelected(IModel iModel) {
		// An entry counts as selected when any field in selectFieldList is editable and true; an
		// empty list gives false.
		for (String key : RequestObject_Library.selectFieldList) {
			Field keyField = iModel.getFieldsField(key);
			if (keyField.canEdit() && keyField.getBooleanValue()) {
				return true;
			}
		}
		return false;
	}

}
