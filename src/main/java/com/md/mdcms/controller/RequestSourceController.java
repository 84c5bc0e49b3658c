/*
 * Drives a multi-step source request as a chain of Eclipse jobs that share the controller's g_
 * state fields. controlObjectRequests stores the reason and selection, resolves the session id and
 * starts the collect job, which builds the first request object and schedules dialog A. Dialog A
 * loops on the UI thread. When the server answers NEXT with a control value, the collect-all job
 * calls the instance process to fetch the C.REQS.LST list in packages and opens dialog B. OK or
 * NEXT there starts requestJob3, which sends the request and reopens the dialog while errors are
 * reported. The static process sends C.REQM.UPD updates for selected list entries, and the static
 * helpers at the end expose private jobs and flags inside the package.
 */
package com.md.mdcms.controller;

import com.md.mdcms.MdLog;
import com.md.mdcms.MdStore;
import com.md.mdcms.MdUtil;
import com.md.mdcms.dialogs.MdMessageDialog;
import com.md.mdcms.dialogs.RequestDialog_A;
import com.md.mdcms.dialogs.RequestSourceDialog;
import com.md.mdcms.exception.UserException;
import com.md.mdcms.iseries.IseriesSession;
import com.md.mdcms.model.Container;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.Grid;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.ITreeObject;
import com.md.mdcms.model.Item;
import com.md.mdcms.model.LocationObject;
import com.md.mdcms.model.MdMessage;
import com.md.mdcms.model.Operation;
import com.md.mdcms.model.RequestObject_A;
import com.md.mdcms.model.RequestObject_Source;
import com.md.mdcms.model.Row;
import com.md.mdcms.model.Rows;
import com.md.mdcms.model.SortedGridObjects;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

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
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * This class handles the source requests of objects.
 * 
 */
public class RequestSourceController extends BaseObjectRequestController {

	private static Logger LOG = LogManager.getLogger(RequestSourceController.class);

	/**
	 * Header columns the request grid always gets, in this order; updateCurrentModel_B fills any
	 * column the reply lacks with an item named after itself.
	 */
	private static final List<String> HEADER_FIELDS_B = Arrays.asList("MODIFY", "RECOMP", "UPDATE", "DELETE", "MDOBJN", "MDOBJT", "MDOBJA", "MDOBJD", "CRTDAT",
			"OBJREQ", "ERRMSG");

	/**
	 * Each job field is rebuilt by its prepare method, so it must be prepared before it is
	 * scheduled. jobShowRequestDialog_A is rescheduled later by dialog B and requestJob3, so it
	 * must already exist when they run.
	 */
	private Job jobCollectSelectedObjects = null;
	private Job jobShowRequestDialog_A = null;
	private Job jobCollectAllObjects = null;
	private Job jobShowRequestDialog_B = null;
	private Job requestJob3 = null;

	private Shell g_shell = null;

	/**
	 * Set by requestJob3's error dialog; the finished message is shown only when continue is false
	 * and finished is true, which only the Cancel button produces.
	 */
	private boolean g_continueProcess = true;
	private boolean g_processFinished = false;

	public void controlObjectRequests(String reason, List<IModel> selectedObjects, boolean fromXA, boolean defaultRepository) {

		controlObjectRequests(reason, selectedObjects, fromXA, defaultRepository, null);

	}

	/**
	 * Returns without scheduling anything when the selection is null or empty. From XA, the given
	 * session id is used, or determineSessionId is asked when it is null or 0. Otherwise the first
	 * selected model supplies the session. Once past the empty check, the collect job is scheduled
	 * in every branch.
	 */
	public void controlObjectRequests(String reason, List<IModel> selectedObjects, boolean fromXA, boolean defaultRepository, Integer sessionIdXa) {

		g_reason = reason;
		g_selectedObjectModels = selectedObjects;

		if (g_selectedObjectModels == null || g_selectedObjectModels.isEmpty()) {
			return;
		}

		if (fromXA) {

			g_sessionId = sessionIdXa;

			if (g_sessionId == null || g_sessionId == 0) {
				// Treats 0 the same as null: both trigger a session lookup.
				determineSessionId(defaultRepository, fromXA, new LocationObject("Request Sources", selectedObjects));
			}

			if (g_sessionId != null) {
				if (g_sessionId > 0) {

					IseriesSession iSeriesSession = ConnectionController.getISeriesSession(g_sessionId);
					// Only when the session allows XA is the session id written onto each selected
					// model; otherwise a message dialog is shown and the models keep their own
					// ids.
					if (iSeriesSession.isXaAllowed()) {
						for (IModel modelObject : g_selectedObjectModels) {
							modelObject.setSessionId(g_sessionId);
						}
					} else {
						new MdMessageDialog(30, "XA interface license", "XA interface license not valid.");
					}
				} else {
					// A non-positive id after lookup means no connection, reported on the active
					// shell.
					MessageDialog.openError(Display.getDefault().getActiveShell(), "Error establishing connection",
							"The connection to the repository could not be opened, please contact your administrator");
				}
			}

		} else {
			// Assumes all selected models share the first one's session.
			g_sessionId = g_selectedObjectModels.get(0).getSessionId();
		}

		prepareJobCollectSelectedObjects();
		jobCollectSelectedObjects.schedule();

	}

	private void prepareJobCollectSelectedObjects() {

		// Runs in the background and creates g_currentObject_A only when none exists, so a rerun
		// keeps the object from an earlier pass. It then schedules dialog A after 100 ms.
		jobCollectSelectedObjects = new Job("Collect selected objects") {
			protected IStatus run(IProgressMonitor monitor) {

				// init monitor
				g_monitor = monitor;
				g_monitor.beginTask("Obtaining request information for requested object", IProgressMonitor.UNKNOWN);
				g_hasMoreWorkToDo = true;

				try {

					// more work to do ?
					if (!g_hasMoreWorkToDo) {

						jobCollectSelectedObjects.done(Status.CANCEL_STATUS);
						MdLog.logInfo("jobCollectSelectedObjects done.");
						return Status.CANCEL_STATUS;
					}

					if (g_currentObject_A == null) {

						// prepare next object
						g_currentObject_A = new RequestObject_A();
						// The first selected model seeds the request object, together with the
						// reason and the session id.
						g_currentObject_A.setModel(g_selectedObjectModels.get(0));
						g_currentObject_A.setFieldValue("REASON", g_reason);
						g_currentObject_A.setSessionId(g_sessionId);

						// request object
						requestObject_A(null);
					}

					// initiate next job
					prepareJobRequestDialog_A();
					jobShowRequestDialog_A.schedule(100);

				} catch (Exception e) {

					// Failures are reported through MdMessage, and the job still returns OK, so
					// the listener below shows no cancel dialog.
					new MdMessage(g_sessionId, 30, "obtaining information for selected objects in object request from server", e, true);
				}

				// end the monitor
				monitor.done();

				jobCollectSelectedObjects.done(Status.OK_STATUS);
				MdLog.logInfo("jobCollectSelectedObjects canceled.");
				return Status.OK_STATUS;
			}
		};

		jobCollectSelectedObjects.addJobChangeListener(new JobChangeAdapter() {

			@Override
			public void done(IJobChangeEvent event) {

				// Only a non-OK result, such as the cancel status, produces the information
				// dialog.
				if (!event.getResult().isOK()) {

					Display.getDefault().syncExec(new Runnable() {

						public void run() {

							MessageDialog.openInformation(Display.getDefault().getActiveShell(),
									"Job has been canceled", "The prepare object request job has been canceled");
						}
					});
				}
			}
		});
		// setUser shows this job's progress to the user, whereas the dialog jobs are marked system
		// jobs and stay hidden.
		jobCollectSelectedObjects.setUser(true);
	}

	// SHOW REQUEST DIALOG WITH ONLY SELECTED OBJECTS
	private void prepareJobRequestDialog_A() {

		jobShowRequestDialog_A = new Job("Request Dialog") {

			@Override
			protected IStatus run(IProgressMonitor monitor) {

				// 1. init monitor and local variables
				g_monitor = monitor;
				g_monitor.beginTask("Collecting all objects", IProgressMonitor.UNKNOWN);
				g_hasMoreWorkToDo = true;

				monitor.done();

				jobShowRequestDialog_A.done(Status.OK_STATUS);

				// 2. remote call and view update within synch.exec
				try {
					// syncExec blocks this job's thread until the whole dialog loop has finished
					// on the UI thread.
					Display.getDefault().syncExec(new Runnable() {

						public void run() {

							// 2.1 continue with initiate request
							if (g_currentObject_A == null) {

								// prepare next object
								g_currentObject_A = new RequestObject_A(g_reason);
								// Fallback when no object exists yet, e.g. when this job is
								// scheduled again after a reset of g_currentObject_A elsewhere; it
								// is built from the reason alone.
								g_currentObject_A.setSessionId(g_sessionId);

								// request object
								requestObject_A(null);
							}

							String focusFieldName = null;
							String control = "";
							// The dialog reopens while control is empty. OK sends VERIFY and NEXT
							// sends NEXT, and either leaves the loop only when the server sets a
							// control value. Cancel or a negative code ends the loop with DONE,
							// and any other code reopens the dialog.
							while (control.equals("")) {

								// A.1 Show object data
								RequestDialog_A dialog = null;
								// The dialog position is carried between openings through
								// g_point_dialog_A, so each reopen appears where the user left it.
								g_currentObject_A.setObjectStore(g_point_dialog_A);
								dialog = new RequestDialog_A(Display.getDefault().getActiveShell(), g_currentObject_A);
								dialog.open();
								g_point_dialog_A = dialog.getDialogPoint();
								int dialogReturnCode = dialog.getDialogReturnCode();
								dialog.setFocusFieldName(focusFieldName);

								if (dialogReturnCode == Window.OK) {

									// A.5 simulate verify call
									requestObject_A("VERIFY");

									// A.x handle responses
									control = g_currentObject_A.getControlFieldValue();

									continue;

								} else if (dialogReturnCode == IDialogConstants.NEXT_ID) {

									// A.5 simulate next call
									requestObject_A("NEXT");

									// A.x handle responses
									control = g_currentObject_A.getControlFieldValue();
									// The full-list step is started only when the NEXT reply
									// carries a control value; an empty one reopens dialog A.
									if (!control.equals("")) {
										prepareJobCollectAllObjects();
										jobCollectAllObjects.schedule(100);
									}
									continue;

								} else if (dialogReturnCode == IDialogConstants.CANCEL_ID || dialogReturnCode < 0) {

									// A.3 exit the process
									control = "DONE";
								}
							}

						}// end run
					});// end syncExecs

				} catch (Exception e) {

					new MdMessage(g_sessionId, 30, "showing initial request dialog", e, true);
				}

				MdLog.logInfo("jobShowRequestDialog_A done.");
				return Status.OK_STATUS;

			}// end run

		};

		// Job listener
		jobShowRequestDialog_A.addJobChangeListener(new JobChangeAdapter() {

			@Override
			public void done(IJobChangeEvent event) {

				if (!event.getResult().isOK()) {

					Display.getDefault().syncExec(new Runnable() {

						public void run() {

							MessageDialog.openInformation(Display.getDefault().getActiveShell(),
									"Job has been canceled", "The show initial object request dialog has been canceled");
						}
					});
				}
			}
		});
		// A system job, so no progress entry is shown for the dialog.
		jobShowRequestDialog_A.setSystem(true);

	}

	private void prepareJobCollectAllObjects() {

		// Wraps A in a read-only RequestObject_Source and then replaces it with the list built by
		// process. If process throws, its message is stored in A's ERRMSG field and dialog A is
		// shown again after 50 ms, returning OK so no cancel dialog appears.
		jobCollectAllObjects = new Job("Collect all objects") {
			protected IStatus run(IProgressMonitor monitor) {

				// init monitor
				g_monitor = monitor;
				g_monitor.beginTask("Collecting all objects", IProgressMonitor.UNKNOWN);
				g_hasMoreWorkToDo = true;

				try {

					g_currentObject_B = new RequestObject_Source();
					// g_currentObject_B must be set before process runs, because process writes
					// its results into this field and returns it.
					g_currentObject_B.setModel(g_currentObject_A);
					((IModel) g_currentObject_B).setAllFieldsEditable("false");

					// start the ignore entry controller
					g_ignoreEntryController = new IgnoreEntryController();
					try {

						// 1. more work to do ?
						if (!g_hasMoreWorkToDo) {

							jobCollectAllObjects.done(Status.CANCEL_STATUS);

							MdLog.logInfo("jobCollectAllObjects canceled.");
							return Status.CANCEL_STATUS;
						}

						// 2. request objects for the given repository
						// and add the objects to the map of formerly added objects
						IModel listObject = process(g_currentObject_A, g_selectedObjectModels);

						// 3. add the objectList to the Current Object
						g_currentObject_B = (ITreeObject) listObject;

						// 4. run the requests with user help, show dialog
						prepareJobRequestDialog_B();
						jobShowRequestDialog_B.schedule(100);

					} catch (Exception e) {

						// getMessage can be null, in which case ERRMSG gets a null value.
						g_currentObject_A.putField(new Field("ERRMSG", e.getMessage()));

						MdLog.logInfo("jobCollectAllObjects error received.");
						prepareJobRequestDialog_A();

						// go back until we got a okay for the model collection
						jobShowRequestDialog_A.schedule(50);

						jobCollectAllObjects.done(Status.OK_STATUS);
						return Status.OK_STATUS;
					}
				} catch (Exception e) {
					// Failures outside the process call are only logged, and the job then ends
					// with OK.
					MdLog.logError(LOG, e);
				}


				// end the monitor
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

	// SHOW REQUEST DIALOG WITH ALL OBJECTS
	private void prepareJobRequestDialog_B() {

		// Dialog B: NEXT and OK both start requestJob3, and BACK reschedules the existing dialog A
		// job. Any other return code ends the chain.
		jobShowRequestDialog_B = new Job("Request Dialog") {

			@Override
			protected IStatus run(IProgressMonitor monitor) {

				// local monitor for monitoring or cancel the process
				g_monitor = monitor;
				g_hasMoreWorkToDo = true;

				// The job reports done before the dialog opens, so it does not appear busy while
				// the user works in the dialog.
				jobShowRequestDialog_B.done(Status.OK_STATUS);

				MdLog.logInfo("jobShowRequestDialog_B done.");
				try {
					Display.getDefault().syncExec(new Runnable() {
						public void run() {

							try {

								RequestSourceDialog dialog = new RequestSourceDialog(g_currentObject_B);
								dialog.open();

								int dialogReturnCode = dialog.getDialogReturnCode();
								if (dialogReturnCode == IDialogConstants.NEXT_ID) {

									// apply data and prepare next object
									prepareRequestJob3();
									requestJob3.schedule();

								} else if (dialogReturnCode == Window.OK) {

									prepareRequestJob3();
									requestJob3.schedule();
								} else if (dialogReturnCode == IDialogConstants.BACK_ID) {

									// go back to the initial request dialog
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

				// finish the monitor
				monitor.done();
				return Status.OK_STATUS;
			}
		};

		// Job listener
		jobShowRequestDialog_B.addJobChangeListener(new JobChangeAdapter() {

			@Override
			public void done(IJobChangeEvent event) {

				if (!event.getResult().isOK()) {

					Display.getDefault().syncExec(new Runnable() {

						public void run() {

							MessageDialog.openInformation(Display.getDefault().getActiveShell(),
									"Job has been canceled", "The show object request dialog has been canceled");
						}
					});
				}
			}
		});

		jobShowRequestDialog_B.setSystem(true);

	}

	/**
	 * Sends every selected model as one row, without a selection filter, in packages of keymax
	 * rows. Example: keymax 3 and 7 models give packages of 3, 3 and 1 rows named mdxref_source_1_
	 * to _3_, with ROWNR 0 to 6. The parameters shadow the fields of the same name, so
	 * g_currentObject_A here is the argument. The list must not be empty, since the merged reply
	 * is used after the loop.
	 */
	protected IModel process(IModel g_currentObject_A, List<IModel> g_selectedObjects)
			throws UserException, IllegalAccessException, InstantiationException {

		Map<String, Field> fieldsForEachRowModel = null;

		Operation operation = new Operation();
		Container cont = new Container("GLOBAL");
		String function = "C.REQS.LST";

		cont.setFunction(function);
		cont.add(FIELD_LANGID);
		operation.add(cont);
		cont = new Container("KEYLIST");
		cont.add(g_currentObject_A.getKeys(function));
		operation.add(cont);

		List<String> keynams = MdStore.getKEYNAMSFor(function);
		String keygrd = MdStore.getKEYGRDFor(function);
		int keymax = MdStore.getKEYMAXFor(function);

		int packageCounter = 1;
		int rowCounter = 1;
		int indexCounter = 0;
		List<IModel> models = g_selectedObjects;
		int totalModels = models.size();
		boolean globalErrFound = false;

		Operation totalOutOperation = null;

		while (totalModels > indexCounter) {
			Rows rows = new Rows();
			// The KEYLIST container is reused, so its grids are cleared before each package.
			cont.setGrids(null);

			while (indexCounter < totalModels && rowCounter <= keymax) {

				IModel mo = models.get(indexCounter);

				Row row = new Row(rowCounter);
				row.add(new Item("ROWNR", indexCounter + ""));
				for (String keynam : keynams) {
					Field field = mo.getFieldsField(keynam);
					if (field != null) {
						row.add(new Item(field, true));
					}
				}
				rows.add(row);
				rowCounter++;
				indexCounter++;
			}

			if (!rows.getRows().isEmpty()) {

				rowCounter = 1;

				Grid grid = new Grid(keygrd);
				grid.setRows(rows);
				cont.add(grid);

				// INTRODUCE THE CONNECTION POINT WHERE DATA IS SENT TO MIDDLEWARE
				String methodName = "mdxref_source" + "_" + packageCounter + "_";

				Operation outOperation = ConnectionController.runMiddleware(g_currentObject_A, Operation.class, operation, methodName);

				Container screenContainer = outOperation.getContainer("SCREEN");
				// Unlike the static process, a missing SCREEN container here counts as no error.
				globalErrFound = screenContainer != null && screenContainer.isFieldValue("GLOBALERR");

				if (totalOutOperation != null) {

					if (globalErrFound) {
						totalOutOperation.getContainer("SCREEN").setFieldValue("GLOBALERR", "true");
						// RFPERR is copied to the merged reply only together with GLOBALERR, and
						// the loop then stops with the rows gathered so far.
						if (screenContainer.isFieldValue("RFPERR")) {
							totalOutOperation.getContainer("SCREEN").setFieldValue("RFPERR", "true");
						}
						break;
					}

					// TRANSFER ALL LIST OBJECTS
					List<Row> transferObjects = outOperation.getContainer("SCREEN").getGrid(keygrd).getRows().getRows();

					// Rows of later packages are appended to the first reply's grid, so that reply
					// ends up holding the whole list.
					totalOutOperation.getContainer("SCREEN").getGrid(keygrd).getRows().getRows().addAll(transferObjects);

				} else {

					totalOutOperation = outOperation;

					if (globalErrFound) {
						break;
					}

				}
				packageCounter++;

			}
			rowCounter = 1;

		}

		// g_currentObject_B receives the merged reply along with its thread and the session.
		g_currentObject_B.setResponseOperation(totalOutOperation);
		g_currentObject_B.setThread(totalOutOperation.getThread());
		g_currentObject_B.setSessionId(g_sessionId);

		// SCREEN is not existing sometimes.
		if (totalOutOperation.getContainer("SCREEN") != null) {

			Container screenContainer = totalOutOperation.getContainer("SCREEN");

			g_currentObject_B.setFields(screenContainer.getFieldMap(function));
			g_currentObject_B.setRequestCodes(totalOutOperation.getRequestCodes());

			Class<?> targetClass = g_currentObject_B.getClass();
			// The sorted grid description supplies both the headers and the item-to-field mapping
			// for every row below.
			SortedGridObjects sortedGridObjects = MdUtil.createSortedItemDescriptions(null, screenContainer, function, targetClass, g_currentObject_B);

			g_currentObject_B.setHeaders(sortedGridObjects.getSortedHeaders());

			g_currentObject_B.setList(new Vector<IModel>());

			List<Row> rows = screenContainer.getRows();

			if (rows != null && !rows.isEmpty()) {

				// INSERT "SELECT ALL" ROW
				if (targetClass.equals(RequestObject_Source.class)) {

					IModel tempModel = (IModel) targetClass.newInstance();

					for (String key : RequestObject_Source.allSelectFieldList) {
						Field field = new Field(key, "all", "false", "true", "true", "B", 1);
						field.setTooltip("select all");
						tempModel.putField(field);
					}

					g_currentObject_B.getList().add(tempModel);

					// MDAGP and MDLVL are copied read-only from B's fields into every row. putAll
					// copies only references, so all rows share the same two Field objects.
					fieldsForEachRowModel = new LinkedHashMap<>();

					// Both fields must exist on B, since their getters are called without null
					// checks.
					Field mdagpField = g_currentObject_B.getFieldsField("MDAGP");
					Field mdlvlField = g_currentObject_B.getFieldsField("MDLVL");

					fieldsForEachRowModel.put("MDAGP", new Field("MDAGP", mdagpField.getLabel(), mdagpField.getValue(), "false", "false", mdagpField.getType(),
							mdagpField.getLength()));

					fieldsForEachRowModel.put("MDLVL", new Field("MDLVL", mdlvlField.getLabel(), mdlvlField.getValue(), "false", "false", mdlvlField.getType(),
							mdlvlField.getLength()));

				}

				IModel tempModel;

				int counter = 1;
				for (Row row : rows) {

					// Each row becomes a new instance of B's class, which therefore needs a public
					// no-argument constructor.
					tempModel = (IModel) targetClass.newInstance();

					tempModel.setFields(row.getSortedItemsMapAsFields(sortedGridObjects));

					tempModel.setSessionId(g_sessionId);
					tempModel.setThread(g_currentObject_B.getThread());

					if (targetClass.equals(RequestObject_Source.class)) {
						tempModel.getFields().putAll(fieldsForEachRowModel);
					}

					g_currentObject_B.getList().add(tempModel);

				}

			}
		}
		g_currentObject_B.showMessages();
		// The caption comes from object A and is hidden on B.
		g_currentObject_B.setFieldValue("CAPTION", g_currentObject_A.getFieldValue("CAPTION"));
		g_currentObject_B.getFieldsField("CAPTION").setVisible("false");

		return g_currentObject_B;

	}

	/**
	 * Sends the request for the whole list. The monitor total is the number of children. CHKONLY
	 * false and REQRMT true are set before recoverFields.
	 */
	private void prepareRequestJob3() {

		// RUN THE REQUEST OPERATION AND UPDATE THE CURRENT OBJECT
		requestJob3 = new Job("Request objects") {

			@Override
			protected IStatus run(IProgressMonitor monitor) {

				int objectCount = g_currentObject_B.getChildren().length;

				// 1. init monitor and local variables
				g_monitor = monitor;
				g_monitor.beginTask("Request objects", objectCount);
				g_hasMoreWorkToDo = true;

				g_currentObject_B.putField(new Field("CHKONLY", "false", false));
				g_currentObject_B.putField(new Field("REQRMT", "true", false));

				g_currentObject_B.recoverFields();

				// 2. remote call and view update within synch.exec
				Display.getDefault().syncExec(new Runnable() {

					@Override
					public void run() {

						// The loop resends the request while the reply reports ERRFND and the user
						// presses OK, so edited data is retried. Cancel stops the loop and marks
						// the process finished. Back stops it and reschedules dialog A, and any
						// other close just stops.
						boolean nok = true;
						while (nok) {

							// 2.1 call remote method and update actual tree item
							try {
								requestObject_B("requestObject_B_Request_");
							} catch (UserException e) {
								new MdMessage(g_sessionId, 30, "UserException - requestObject_B", e,
										true);
							}
							updateCurrentModel_B();

							// 2.2 show eventual error messages
							if (g_currentObject_B.isFieldValue("ERRFND")) {

								RequestSourceDialog dialog = new RequestSourceDialog(g_currentObject_B);
								dialog.open();
								int dialogReturnCode = dialog.getDialogReturnCode();
								if (dialogReturnCode == Window.OK) {
									// continue with given data
									g_continueProcess = false;
								} else if (dialogReturnCode == IDialogConstants.CANCEL_ID) {
									// cancel process
									nok = false;
									g_continueProcess = false;
									g_processFinished = true;
								} else if (dialogReturnCode == IDialogConstants.BACK_ID) {
									// cancel process
									nok = false;
									g_continueProcess = false;
									g_processFinished = false;

									jobShowRequestDialog_A.schedule(50);
									// On BACK the monitor is ended here and again at step 4.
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

				// 3. show object request finished information
				if (!g_continueProcess && g_processFinished) {

					Display.getDefault().syncExec(new Runnable() {

						public void run() {

							MessageDialog.openInformation(g_shell, "Object request finished",
									"The object request finished.");
						}
					});
				}

				// 4 finish the monitor
				g_monitor.done();
				return Status.OK_STATUS;
			}
		};

		// Job listener
		requestJob3.addJobChangeListener(new JobChangeAdapter() {

			@Override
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
	 * Sends the list function with B's keys; description serves as the middleware method name, and
	 * the reply replaces B's response operation.
	 */
	private void requestObject_B(String description) throws UserException {
		Operation operation = new Operation();
		Container container = new Container("GLOBAL");
		container.add(FIELD_LANGID);
		container.addField("FUNCTION", g_currentObject_B.getLIST_FUNCTION());
		operation.add(container);
		container = new Container("KEYLIST");
		container.add(g_currentObject_B.getKeys());
		operation.add(container);

		Operation outOperation = ConnectionController.runMiddleware(g_currentObject_B, Operation.class, operation, description);

		g_currentObject_B.setOnlyResponseOperation(outOperation);
	}

	/**
	 * Applies the last reply to B and its children, and leaves everything unchanged when the reply
	 * has no SCREEN container.
	 */
	private void updateCurrentModel_B() {

		Operation operation = g_currentObject_B.getResponseOperation();

		if (operation.getContainer("SCREEN") != null) {

			Container screenContainer = operation.getContainer("SCREEN");

			g_currentObject_B.setRequestCodes(operation.getRequestCodes());
			String function = g_currentObject_B.getLIST_FUNCTION();

			g_currentObject_B.addUpdateFields(screenContainer.getFieldMap(function));

			// FILL HEADER-ITEMS - IF NOT EXISTING, WE ALWAYS HAVE ALL, EVEN IF NO VALUES INCLUDED
			Map<String, Item> headerItemsNew = new LinkedHashMap<>();
			// Assumes getHeaders returns a map for this function, since it is read without a null
			// check.
			Map<String, Item> headerItems = screenContainer.getHeaders(function);
			for (String headerFieldName : HEADER_FIELDS_B) {
				Item item = headerItems.get(headerFieldName);
				if (item != null) {
					headerItemsNew.put(headerFieldName, item);
				} else {
					headerItemsNew.put(headerFieldName, new Item(headerFieldName, headerFieldName));
				}
			}

			g_currentObject_B.setHeaders(headerItemsNew);

			List<Row> rows = screenContainer.getRows();
			ITreeObject[] fis = g_currentObject_B.getChildren();

			int counter = 0;

			// Reply rows are matched in order to the children whose Selection is true. Example:
			// with Selection true only on children 1 and 3, row 0 updates child 1 and row 1
			// updates child 3.
			for (ITreeObject fi : fis) {

				if (fi.isFieldValue("Selection")) {

					// When the reply has fewer rows than selected children, the remaining children
					// keep their fields but still have Selection reset.
					if (rows.size() > counter) {

						Row row = rows.get(counter);

						if (row != null) {

							fi.addUpdateFields(row.getSortedItemsMapAsFieldsOld(function));

						}

					}

					// Selection is rebuilt after each reply. Ignored rows get value false with all
					// flags false, error rows that are not ignored get value false with the last
					// flag true, and clean rows get all three true. So only clean, non-ignored
					// rows stay selected for the next pass.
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

		} else {
			return;
		}

	}

	/**
	 * Same packaging as the related-object update, under C.REQM.UPD. It calls transformKeys(false)
	 * on every entry, including the select-all entry at index 0, before the selection check. The
	 * merged reply is stored on the model, which is null when nothing was selected.
	 */
	public static void process(IModel model) throws UserException {

		Operation operation = new Operation();
		Container cont = new Container("GLOBAL");
		String function = "C.REQM.UPD";

		cont.setFunction(function);
		cont.add(FIELD_LANGID);
		operation.add(cont);
		cont = new Container("KEYLIST");
		cont.add(model.getKeys(function));
		operation.add(cont);

		List<String> keynams = MdStore.getKEYNAMSFor(function);
		String keygrd = MdStore.getKEYGRDFor(function);
		int keymax = MdStore.getKEYMAXFor(function);

		int packageCounter = 1;
		int rowCounter = 1;
		int indexCounter = 0;
		List<IModel> models = model.getList();
		int totalModels = models.size();
		boolean globalErrFound = false;

		Operation totalOutOperation = null;

		while (totalModels > indexCounter) {
			Rows rows = new Rows();
			cont.setGrids(null);

			while (indexCounter < totalModels && rowCounter <= keymax) {

				IModel mo = models.get(indexCounter);

				// Key transformation runs even for entries that end up unselected.
				mo.transformKeys(false);

				// the first list entry is the "select all" row
				if (indexCounter > 0) {

					if (isSelected(mo)) {

						Row row = new Row(rowCounter);
						row.add(new Item("ROWNR", indexCounter + ""));
						for (String keynam : keynams) {
							Field field = mo.getFieldsField(keynam);
							if (field != null) {
								row.add(new Item(field, true));
							}
						}

						rows.add(row);
						rowCounter++;
					}

				}
				indexCounter++;
			}

			if (!rows.getRows().isEmpty()) {

				rowCounter = 1;

				Grid grid = new Grid(keygrd);
				grid.setRows(rows);
				cont.add(grid);

				// INTRODUCE THE CONNECTION POINT WHERE DATA IS SENT TO MIDDLEWARE
				String methodName = "requestObjects" + "_" + packageCounter + "_";

				Operation outOperation = ConnectionController.runMiddleware(model, Operation.class, operation, methodName);

				Container screenContainer = outOperation.getContainer("SCREEN");
				// Here SCREEN must be present in every reply, since it is read without a null
				// check.
				globalErrFound = screenContainer.isFieldValue("GLOBALERR");

				if (totalOutOperation != null) {

					if (globalErrFound) {
						totalOutOperation.getContainer("SCREEN").setFieldValue("GLOBALERR", "true");
						if (screenContainer.isFieldValue("RFPERR")) {
							totalOutOperation.getContainer("SCREEN").setFieldValue("RFPERR", "true");
						}
						// On GLOBALERR the loop stops, and the merged reply with the copied error
						// flags is still stored on the model below.
						break;
					}

					// TRANSFER ALL LIST OBJECTS
					List<Row> transferObjects = outOperation.getContainer("SCREEN").getGrid(keygrd).getRows().getRows();

					totalOutOperation.getContainer("SCREEN").getGrid(keygrd).getRows().getRows().addAll(transferObjects);

				} else {

					totalOutOperation = outOperation;

					if (globalErrFound) {
						break;
					}

				}
				packageCounter++;

			}
			rowCounter = 1;

		}

		model.setOnlyResponseOperation(totalOutOperation);

	}

	/**
	 * Returns true for the first field in RequestObject_Source.selectFieldList that is editable
	 * and true; each listed field must exist on the entry.
	 */
	private static boolean isSelected(IModel iModel) {
		Iterator iterator = RequestObject_Source.selectFieldList.iterator();
		while (iterator.hasNext()) {
			String key = (String) iterator.next();
			Field keyField = iModel.getFieldsField(key);

			if (keyField.canEdit() && keyField.getBooleanValue()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Package-level helpers that each run one private step, or read or write one private member,
	 * on the given controller instance.
	 */
	static void prepareJobRequestDialog_AOn(RequestSourceController controller) {
		controller.prepareJobRequestDialog_A();
	}

	static Job jobShowRequestDialog_AOf(RequestSourceController controller) {
		return controller.jobShowRequestDialog_A;
	}

	static Job jobCollectSelectedObjectsOf(RequestSourceController controller) {
		return controller.jobCollectSelectedObjects;
	}

	static void prepareJobCollectAllObjectsOn(RequestSourceController controller) {
		controller.prepareJobCollectAllObjects();
	}

	static Job jobCollectAllObjectsOf(RequestSourceController controller) {
		return controller.jobCollectAllObjects;
	}

	static void prepareJobRequestDialog_BOn(RequestSourceController controller) {
		controller.prepareJobRequestDialog_B();
	}

	static Job jobShowRequestDialog_BOf(RequestSourceController controller) {
		return controller.jobShowRequestDialog_B;
	}

	static Logger logger() {
		return LOG;
	}

	static void prepareRequestJob3On(RequestSourceController controller) {
		controller.prepareRequestJob3();
	}

	static Job requestJob3Of(RequestSourceController controller) {
		return controller.requestJob3;
	}

	static void requestObject_BOn(RequestSourceController controller, String description) throws UserException {
		controller.requestObject_B(description);
	}

	static void updateCurrentModel_BOn(RequestSourceController controller) {
		controller.updateCurrentModel_B();
	}

	/**
	 * Writing these flags changes whether requestJob3 shows its finished message.
	 */
	static void setContinueProcessOf(RequestSourceController controller, boolean continueProcess) {
		controller.g_continueProcess = continueProcess;
	}

	static void setProcessFinishedOf(RequestSourceController controller, boolean processFinished) {
		controller.g_processFinished = processFinished;
	}

	static boolean continueProcessOf(RequestSourceController controller) {
		return controller.g_continueProcess;
	}

	static boolean processFinishedOf(RequestSourceController controller) {
		return controller.g_processFinished;
	}

	static Shell shellOf(RequestSourceController controller) {
		return controller.g_shell;
	}

}
