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
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class RequestSourceController extends BaseObjectRequestController {

	private static Logger LOG = LogManager.getLogger(RequestSourceController.class);

	private static final List<String> HEADER_FIELDS_B = Arrays.asList("MODIFY", "RECOMP", "UPDATE", "DELETE", "MDOBJN",
			"MDOBJT", "MDOBJA", "MDOBJD", "CRTDAT", "OBJREQ", "ERRMSG");

	private Job jobCollectSelectedObjects = null;
	private Job jobShowRequestDialog_A = null;
	private Job jobCollectAllObjects = null;
	private Job jobShowRequestDialog_B = null;

	private Job requestJob3 = null;

	private Shell g_shell = null;

	private boolean g_continueProcess = true;
	private boolean g_processFinished = false;

	public void controlObjectRequests(String reason, List<IModel> selectedObjects, boolean fromXA,
			boolean defaultRepository) {

		controlObjectRequests(reason, selectedObjects, fromXA, defaultRepository, null);
	}

	public void controlObjectRequests(String reason, List<IModel> selectedObjects, boolean fromXA,
			boolean defaultRepository, Integer sessionIdXa) {

		this.g_reason = reason;
		this.g_selectedObjectModels = selectedObjects;

		// A null or empty selection does nothing; no job is scheduled.
		if (g_selectedObjectModels != null && !g_selectedObjectModels.isEmpty()) {

			if (fromXA) {

				g_sessionId = sessionIdXa;
				// A missing or zero session from XA means a session must be chosen here.
				if (g_sessionId == null || g_sessionId == 0) {

					determineSessionId(defaultRepository, fromXA, new LocationObject("Request Sources", selectedObjects));
				}

				// A null session after that leaves models without a session id, but the collect
				// job is still scheduled.
				if (g_sessionId != null) {

					if (g_sessionId > 0) {

						IseriesSession iSeriesSession = ConnectionController
								.getISeriesSession(g_sessionId);

						// Session ids are written into the models only when the session allows XA;
						// otherwise a message is shown and processing still goes on.
						if (iSeriesSession.isXaAllowed()) {

							for (IModel modelObject : g_selectedObjectModels) {
								modelObject.setSessionId(g_sessionId);
							}
						} else {

							new MdMessageDialog(30, "XA interface license", "XA interface license not valid.");
						}
					} else {

						MessageDialog.openError(Display.getDefault().getActiveShell(),
								"Error establishing connection",
								"The connection to the repository could not be opened, please contact your administrator");
					}
				}
			} else {

				// Outside XA the session of the first selected object is used for the whole
				// request.
				g_sessionId = g_selectedObjectModels.get(0).getSessionId();
			}

			// run in job
			prepareJobCollectSelectedObjects();
			jobCollectSelectedObjects.schedule();
		}
	}

	private void prepareJobCollectSelectedObjects() {

		jobCollectSelectedObjects = new Job("Collect selected objects") {
			protected IStatus run(IProgressMonitor monitor) {

				// init monitor
				g_monitor = monitor;
				g_monitor.beginTask("Obtaining request information for requested object", -1);
				g_hasMoreWorkToDo = true;

				try {

					// more work to do ?
					if (!g_hasMoreWorkToDo) {

						jobCollectSelectedObjects.done(Status.CANCEL_STATUS);
						MdLog.logInfo("jobCollectSelectedObjects done.");
						return Status.CANCEL_STATUS;
					}

					// The initial request object is built only once; later passes reuse it with
					// the fields the user last entered.
					if (g_currentObject_A == null) {

						// prepare next object
						g_currentObject_A = new RequestObject_A();
						g_currentObject_A.setFieldValue("REASON", g_reason);
						g_currentObject_A.setSessionId(g_sessionId);

						// request object
						requestObject_A(null);
					}

					// initiate next job
					prepareJobRequestDialog_A();
					jobShowRequestDialog_A.schedule(100);

				} catch (Exception e) {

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

		jobCollectSelectedObjects.setUser(true);
	}

	private void prepareJobRequestDialog_A() {

		jobShowRequestDialog_A = new Job("Request Dialog") {

			@Override
			protected IStatus run(IProgressMonitor monitor) {

				// 1. init monitor and local variables
				g_monitor = monitor;
				g_monitor.beginTask("Collecting all objects", -1);
				g_hasMoreWorkToDo = true;

				monitor.done();

				jobShowRequestDialog_A.done(Status.OK_STATUS);

				// 2. remote call and view update within synch.exec
				try {
					Display.getDefault().syncExec(new Runnable() {

						public void run() {

							// 2.1 continue with initiate request
							if (g_currentObject_A == null) {

								// prepare next object
								g_currentObject_A = new RequestObject_A(g_reason);
								g_currentObject_A.setSessionId(g_sessionId);

								// request object
								requestObject_A(null);
							}

							String focusFieldName = null;
							String control = "";
							// The dialog is reopened until the server sets a control value or the
							// user leaves; an empty control value means the data still needs
							// correcting.
							while (control.equals("")) {

								// A.1 Show object data
								RequestDialog_A dialog = null;
								g_currentObject_A.setObjectStore(g_point_dialog_A);
								dialog = new RequestDialog_A(Display.getDefault().getActiveShell(), g_currentObject_A);
								dialog.open();
								g_point_dialog_A = dialog.getDialogPoint();
								int dialogReturnCode = dialog.getDialogReturnCode();
								// The focus field name is set only after the dialog has closed and
								// is always null here.
								dialog.setFocusFieldName(focusFieldName);

								if (dialogReturnCode == Window.OK) {

									// A.5 simulate verify call
									requestObject_A("VERIFY");

									// A.x handle responses
									control = g_currentObject_A.getControlFieldValue();

									continue;

								} else if (dialogReturnCode == 15) {

									// A.5 simulate next call
									requestObject_A("NEXT");

									// A.x handle responses
									control = g_currentObject_A.getControlFieldValue();
									if (!control.equals("")) {
										prepareJobCollectAllObjects();
										jobCollectAllObjects.schedule(100);
									}
									continue;

								} else if (dialogReturnCode == 1 || dialogReturnCode < 0) {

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

		// This is a system job, so it is hidden from the user, while the collect jobs are user
		// jobs that show progress.
		jobShowRequestDialog_A.setSystem(true);
	}

	private void prepareJobCollectAllObjects() {

		jobCollectAllObjects = new Job("Collect all objects") {
			protected IStatus run(IProgressMonitor monitor) {

				// init monitor
				g_monitor = monitor;
				g_monitor.beginTask("Collecting all objects", -1);
				g_hasMoreWorkToDo = true;

				try {

					g_currentObject_B = new RequestObject_Source();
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

						// On failure the message goes into ERRMSG of the initial object and the
						// initial dialog is shown again, so the user can correct the input and
						// retry.
						g_currentObject_A.putField(new Field("ERRMSG", e.getMessage()));

						MdLog.logInfo("jobCollectAllObjects error received.");
						prepareJobRequestDialog_A();

						// go back until we got a okay for the model collection
						jobShowRequestDialog_A.schedule(50);

						jobCollectAllObjects.done(Status.OK_STATUS);
						return Status.OK_STATUS;
					}
				} catch (Exception e) {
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

	/**
	 * Check the give objectA and call the middleware until all objects have been
	 * found or an error came back.
	 * 
	 * @param g_currentObject_A
	 * @param g_selectedObjects
	 * 
	 * @return
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 * @throws UserException
	 */
	protected IModel process(IModel g_currentObject_A, List<IModel> g_selectedObjects)
			throws UserException, IllegalAccessException, InstantiationException {

		Map<String, Field> fieldsForEachRowModel = null;

		// create operation object
		Operation operation = new Operation();

		// create global container object
		Container cont = new Container("GLOBAL");
		String function = "C.REQS.LST";
		cont.setFunction(function);
		cont.add(FIELD_LANGID);
		operation.add(cont);

		// create key container object
		cont = new Container("KEYLIST");
		cont.add(g_currentObject_A.getKeys(function));
		operation.add(cont);

		List<String> keynams = MdStore.getKEYNAMSFor(function);
		String keygrd = MdStore.getKEYGRDFor(function);
		int keymax = MdStore.getKEYMAXFor(function);
		int packageCounter = 1;// Batch call to servlet is expected
		int rowCounter = 1; // the rows of the model
		int indexCounter = 0; // the index to skip on restart
		List<IModel> models = g_selectedObjects;
		int totalModels = models.size();
		boolean globalErrFound = false;

		Operation totalOperation = null;

		// create request(-relevant) objects and send to middleware
		while (totalModels > indexCounter) {

			Rows rows = new Rows();
			cont.setGrids(null);
			// Packs at most keymax selected models into one grid per call; rowCounter is reset to
			// 1 before each package, so with 25 models and keymax 10 the middleware is called with
			// 10, 10 and 5 rows.
			while (indexCounter < totalModels && rowCounter <= keymax) {

				IModel mo = models.get(indexCounter);
				Row row = new Row(rowCounter);
				// ROWNR carries the index into the full selected list, not the row number inside
				// the package, so returned rows can be matched back across packages.
				row.add(new Item("ROWNR", indexCounter + ""));

				// keynams are mandatory
				for (String keynam : keynams) {

					Field field = mo.getFieldsField(keynam);
					// Key fields the model does not hold are left out of the row rather than sent
					// empty.
					if (field != null) {
						row.add(new Item(field, true));
					}
				}
				rows.add(row);
				rowCounter++;
				indexCounter++;
			}

			// send operation
			if (!rows.getRows().isEmpty()) {

				rowCounter = 1;
				Grid grid = new Grid(keygrd);
				grid.setRows(rows);
				cont.add(grid);

				Operation outOperation = ConnectionController.runMiddleware(g_currentObject_A, Operation.class,
						operation, "mdxref_source_" + packageCounter + "_");
				Container screenContainer = outOperation.getContainer("SCREEN");
				globalErrFound = screenContainer != null && screenContainer.isFieldValue("GLOBALERR");

				// either if problems found
				if (totalOperation != null) {
					// On a global error in a later package, the error flags are copied onto the
					// accumulated result and the remaining packages are not sent; rows already
					// gathered stay in place.
					if (globalErrFound) {

						// we need to add the information we've received for the maxentry
						totalOperation.getContainer("SCREEN").setFieldValue("GLOBALERR", "true");
						if (screenContainer.isFieldValue("RFPERR")) {

							totalOperation.getContainer("SCREEN").setFieldValue("RFPERR", "true");
						}
						break;
					}
					// or extend the current rows
					totalOperation.getContainer("SCREEN").getGrid(keygrd).getRows().getRows()
							.addAll(outOperation.getContainer("SCREEN").getGrid(keygrd).getRows().getRows());

				} else {

					// initially simply use the operation
					totalOperation = outOperation;

					// maybe we've directly had a problem
					if (globalErrFound) {
						// An error in the first package stops the loop at once; its own response
						// already holds the error flags.
						break;
					}
				}
				packageCounter++;
			}
			rowCounter = 1;
		}

		// totalOperation is set by the first call; with an empty selection list no call is made
		// and it stays null here.
		g_currentObject_B.setResponseOperation(totalOperation);
		g_currentObject_B.setThread(totalOperation.getThread());
		g_currentObject_B.setSessionId(g_sessionId);

		// now set all fields, headers, etc.
		// if there is no container "SCREEN" ...
		// .. nothing has been found
		if (totalOperation.getContainer("SCREEN") != null) {

			// get the container
			Container screenContainer = totalOperation.getContainer("SCREEN");

			// set fields
			g_currentObject_B.setFields(screenContainer.getFieldMap(function));

			// set request codes
			g_currentObject_B.setRequestCodes(totalOperation.getRequestCodes());

			// finally, work on the list vector fields
			Class<?> targetClass = g_currentObject_B.getClass();

			// ### convert the objects
			// collect the sorted header items
			SortedGridObjects sortedGridObjects = MdUtil.createSortedItemDescriptions(null, screenContainer,
					function, targetClass, g_currentObject_B);
			g_currentObject_B.setHeaders(sortedGridObjects.getSortedHeaders());

			// transform the rows into the desired objects
			g_currentObject_B.setList(new Vector<IModel>());
			List<Row> rows = screenContainer.getRows();
			if (rows != null && !rows.isEmpty()) {

				// create selection fields for all objects
				if (targetClass.equals(RequestObject_Source.class)) {

					IModel tempModel1 = (IModel) targetClass.newInstance();
					for (String allSelectField : RequestObject_Source.allSelectFieldList) {

						Field field = new Field(allSelectField, "all", "false", "true", "true", "B", 1);
						field.setTooltip("select all");

						tempModel1.putField(field);
					}
					g_currentObject_B.getList().add(tempModel1);

					// and prepare all select fields
					// since those fields have to be represented in every line model
					fieldsForEachRowModel = new LinkedHashMap<String, Field>();
					Field mdagpField = g_currentObject_B.getFieldsField("MDAGP");
					Field mdlvlField = g_currentObject_B.getFieldsField("MDLVL");

					fieldsForEachRowModel.put("MDAGP", new Field("MDAGP", mdagpField.getLabel(), mdagpField.getValue(), "false",
							"false", mdagpField.getType(), mdagpField.getLength()));
					fieldsForEachRowModel.put("MDLVL", new Field("MDLVL", mdlvlField.getLabel(), mdlvlField.getValue(), "false",
							"false", mdlvlField.getType(), mdlvlField.getLength()));

				}

				// each row becomes a line model
				for (Row row : rows) {

					// create an instance of the target model class
					IModel tempModel = (IModel) targetClass.newInstance();

					// transform the items into sorted fields
					tempModel.setFields(row.getSortedItemsMapAsFields(sortedGridObjects));
					tempModel.setSessionId(g_sessionId);
					tempModel.setThread(g_currentObject_B.getThread());

					// add the collection of fields for every row model
					if (targetClass.equals(RequestObject_Source.class)) {
						// Putting these after the row fields overwrites any MDAGP or MDLVL the row
						// brought with it.
						tempModel.getFields().putAll(fieldsForEachRowModel);
					}

					g_currentObject_B.getList().add(tempModel);
				}
			}
		}

		// show the messages
		g_currentObject_B.showMessages();

		// --- finish

		// 1. update last used caption fields
		// and then hide the CAPTION field
		g_currentObject_B.setFieldValue("CAPTION", g_currentObject_A.getFieldValue("CAPTION"));
		g_currentObject_B.getFieldsField("CAPTION").setVisible("false");

		return g_currentObject_B;
	}

	private void prepareJobRequestDialog_B() {

		jobShowRequestDialog_B = new Job("Request Dialog") {

			@Override
			protected IStatus run(IProgressMonitor monitor) {

				// local monitor for monitoring or cancel the process
				g_monitor = monitor;
				g_hasMoreWorkToDo = true;

				jobShowRequestDialog_B.done(Status.OK_STATUS);

				MdLog.logInfo("jobShowRequestDialog_B done.");
				try {
					Display.getDefault().syncExec(new Runnable() {
						public void run() {

							try {

								RequestSourceDialog dialog = new RequestSourceDialog(g_currentObject_B);
								dialog.open();

								int dialogReturnCode = dialog.getDialogReturnCode();
								// Return codes 15 and OK both start the request job; 14 returns to
								// the initial dialog, and any other code simply closes.
								if (dialogReturnCode == 15) {

									// apply data and prepare next object
									prepareRequestJob3();
									requestJob3.schedule();

								} else if (dialogReturnCode == Window.OK) {

									prepareRequestJob3();
									requestJob3.schedule();
								} else if (dialogReturnCode == 14) {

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

	private void prepareRequestJob3() {

		requestJob3 = new Job("Request objects") {

			@Override
			protected IStatus run(IProgressMonitor monitor) {

				int objectCount = g_currentObject_B.getChildren().length;

				// 1. init monitor and local variables
				g_monitor = monitor;
				g_monitor.beginTask("Request objects", objectCount);
				g_hasMoreWorkToDo = true;

				// CHKONLY false and REQRMT true are set on every run before the call, so this
				// request does the real work rather than a check.
				g_currentObject_B.putField(new Field("CHKONLY", "false", false));
				g_currentObject_B.putField(new Field("REQRMT", "true", false));

				g_currentObject_B.recoverFields();

				// 2. remote call and view update within synch.exec
				Display.getDefault().syncExec(new Runnable() {

					@Override
					public void run() {

						boolean nok = true;
						// The loop repeats the request while the user confirms the error dialog
						// with OK; cancel or back ends it.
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
								} else if (dialogReturnCode == 1) {
									// cancel process
									nok = false;
									g_continueProcess = false;
									g_processFinished = true;
								} else if (dialogReturnCode == 14) {
									// cancel process
									nok = false;
									g_continueProcess = false;
									g_processFinished = false;

									// Going back reopens the initial dialog, which reuses the
									// existing initial request object and its last entries.
									jobShowRequestDialog_A.schedule(50);
									g_monitor.done();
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

	private void updateCurrentModel_B() {

		// get the operation from the object
		Operation operation = g_currentObject_B.getResponseOperation();

		// if there is no container "SCREEN" ...
		// .. nothing has to be updated
		if (operation.getContainer("SCREEN") != null) {

			// get the container
			Container screenContainer = operation.getContainer("SCREEN");
			g_currentObject_B.setRequestCodes(operation.getRequestCodes());

			String function = g_currentObject_B.getLIST_FUNCTION();

			// insert fields into the object
			g_currentObject_B.addUpdateFields(screenContainer.getFieldMap(function));

			// keep only the fixed header fields, adding missing ones
			Map<String, Item> headerItemsNew = new LinkedHashMap<>();
			Map<String, Item> headerItems = screenContainer.getHeaders(function);

			// Headers are reduced to the fixed HEADER_FIELDS_B list in that order; names the
			// response lacks get a placeholder item labelled with the field name.
			for (String headerFieldName : HEADER_FIELDS_B) {

				Item item = headerItems.get(headerFieldName);
				if (item != null) {
					headerItemsNew.put(headerFieldName, item);
				} else {
					headerItemsNew.put(headerFieldName, new Item(headerFieldName, headerFieldName));
				}
			}

			g_currentObject_B.setHeaders(headerItemsNew);

			// update the rows
			List<Row> rows = screenContainer.getRows();

			// update 1 to n child objects
			int counter = 0;
			// Response rows are matched by position to the selected children only; unselected
			// children do not use up a row.
			for (ITreeObject fi : g_currentObject_B.getChildren()) {

				if (fi.isFieldValue("Selection")) {

					// set the items
					if (rows.size() > counter) {
						Row row = rows.get(counter);
						if (row != null) {

							fi.addUpdateFields(row.getSortedItemsMapAsFieldsOld(function));
						}
					}

					// Error rows stay unchecked but remain editable unless they are also ignored;
					// ignored rows are locked; rows without error are checked and editable.
					if (fi.isFieldValue("ERRROW")) {

						if (fi.isFieldValue("IGNROW")) {

							fi.putField(
									new Field("Selection", "Selection", "false", "false", "false", "B", 1));
							
						} else {
							fi.putField(
									new Field("Selection", "Selection", "false", "false", "true", "B", 1));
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

	private void requestObject_B(String description) throws UserException {

		// create operation object
		Operation operation = new Operation();

		// create global container object
		Container container = new Container("GLOBAL");
		container.add(FIELD_LANGID);
		container.addField("FUNCTION", g_currentObject_B.getLIST_FUNCTION());
		operation.add(container);

		// create key container object
		container = new Container("KEYLIST");
		container.add(g_currentObject_B.getKeys());
		operation.add(container);

		// execute middleware call
		Operation outOperation = ConnectionController.runMiddleware(g_currentObject_B,
				Operation.class, operation, description);

		// set the response in the object
		g_currentObject_B.setOnlyResponseOperation(outOperation);
	}

	/**
	 * Send the selected line models of the given model to the middleware in
	 * packages until all have been sent or an error came back.
	 * 
	 * @param model
	 * 
	 * @throws UserException
	 */
	public static void process(IModel model) throws UserException {

		// new operation
		Operation operation = new Operation();

		// Global Fields
		Container cont = new Container("GLOBAL");
		String function = "C.REQM.UPD";
		cont.setFunction(function);
		cont.add(FIELD_LANGID);
		operation.add(cont);

		// Key Container
		cont = new Container("KEYLIST");
		cont.add(model.getKeys(function));
		operation.add(cont);

		List<String> keynams = MdStore.getKEYNAMSFor(function);
		String keygrd = MdStore.getKEYGRDFor(function);
		int keymax = MdStore.getKEYMAXFor(function);
		int packageCounter = 1;// Batch call to servlet is expected
		int rowCounter = 1; // the rows of the model
		int indexCounter = 0; // the index to skip on restart
		List<IModel> models = model.getList();
		int totalModels = models.size();
		boolean globalErrFound = false;

		Operation totalOutOperation = null;

		// create request(-relevant) objects and send to middleware
		while (totalModels > indexCounter) {

			Rows rows = new Rows();
			cont.setGrids(null);
			while (indexCounter < totalModels && rowCounter <= keymax) {

				IModel mo = models.get(indexCounter);
				mo.transformKeys(false);

				// do not handle the first model
				if (indexCounter > 0 && isSelected(mo)) {

					Row row = new Row(rowCounter);
					// ROWNR again holds the position in the full list, counting the skipped helper
					// model, so with three selected rows at positions 1, 4 and 7 the values sent
					// are 1, 4 and 7.
					row.add(new Item("ROWNR", indexCounter + ""));

					// keynams are mandatory
					for (String keynam : keynams) {

						Field field = mo.getFieldsField(keynam);
						if (field != null) {

							row.add(new Item(field, true));
						}
					}
					rows.add(row);

					rowCounter++;
				}
				// indexCounter advances for every model, selected or not, while rowCounter counts
				// only the rows added to the package.
				indexCounter++;
			}

			// send operation
			if (!rows.getRows().isEmpty()) {

				rowCounter = 1;
				Grid grid = new Grid(keygrd);
				grid.setRows(rows);
				cont.add(grid);

				Operation outOperation = ConnectionController.runMiddleware(model, Operation.class,
						operation, "requestObjects_" + packageCounter + "_");
				Container screenContainer = outOperation.getContainer("SCREEN");
				globalErrFound = screenContainer.isFieldValue("GLOBALERR");

				// either if errors found
				if (totalOutOperation != null) {
					if (globalErrFound) {

						// we need to add the information we've received for the maxentry
						totalOutOperation.getContainer("SCREEN").setFieldValue("GLOBALERR", "true");
						if (screenContainer.isFieldValue("RFPERR")) {

							totalOutOperation.getContainer("SCREEN").setFieldValue("RFPERR", "true");
						}
						break;
					}
					// or extend the current rows
					totalOutOperation.getContainer("SCREEN").getGrid(keygrd).getRows().getRows().addAll(
							outOperation.getContainer("SCREEN").getGrid(keygrd).getRows().getRows());

				} else {

					// initially simply use the operation
					totalOutOperation = outOperation;

					// maybe we've directly had a problem
					if (globalErrFound) {
						break;
					}
				}
				packageCounter++;
			}
			rowCounter = 1;
		}

		// now set the response operation
		model.setOnlyResponseOperation(totalOutOperation);
	}

	private static boolean isSelected(IModel iModel) {

		boolean isSelected = false;

		// A model counts as selected when any editable select field is true; select fields that
		// cannot be edited are ignored even if true.
		for (String key : RequestObject_Source.selectFieldList) {

			Field keyField = iModel.getFieldsField(key);
			// Each name in selectFieldList must exist as a field on the model, since the result is
			// used without a null check.
			if (keyField.canEdit()) {
				if (keyField.getBooleanValue()) {
					isSelected = true;
					break;
				}
			}
		}
		return isSelected;
	}
}
