/*
 * Drives an object request as a chain of Eclipse jobs that hand work to each other. The chain
 * collects the selection, then shows request dialog A on the UI thread. From there it either runs
 * the next functions, or collects all related objects, shows dialog B and sends the request in an
 * error-retry loop. Each prepare method builds a fresh Job into a field and its caller schedules
 * it right after, so a prepare call must come before its schedule. The jobs share state through
 * fields, mostly inherited: the A and B models, the selection, session id, monitor and dialog
 * position. Server calls go through ConnectionController.runMiddleware, and large selections are
 * sent in batches of the function's configured row maximum.
 */
package com.md.mdcms.controller;

import com.md.mdcms.MdLog;
import com.md.mdcms.MdStore;
import com.md.mdcms.MdUtil;
import com.md.mdcms.dialogs.MdMessageDialog;
import com.md.mdcms.dialogs.RequestDialog_A;
import com.md.mdcms.dialogs.RequestObjectsDialog;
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
import com.md.mdcms.model.MdXREFObjectHeader;
import com.md.mdcms.model.Operation;
import com.md.mdcms.model.RequestObject_Objects;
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
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class RequestArchiveObjectsController extends BaseObjectRequestController {

	private static Logger LOG = LogManager.getLogger(RequestArchiveObjectsController.class);

	/**
	 * Header keys for the B list, in the order updateCurrentModel_B rebuilds them; a key the
	 * server does not send gets a placeholder item whose label is the key itself.
	 */
	private static final List<String> HEADER_FIELDS_B = Arrays.asList("MODIFY", "RECOMP", "UPDATE", "DELETE", "MDOBJN", "MDOBJT", "MDOBJA", "MDOBJD", "CRTDAT", "OBJREQ",
			"ERRMSG");

	/**
	 * Each job field holds the Job most recently built by its prepare method; it stays null until
	 * that method runs, and rebuilding replaces it.
	 */
	private Job jobCollectSelectedObjects = null;
	private Job jobShowRequestDialog_A = null;
	private Job jobCollectAllObjects = null;
	private Job jobShowRequestDialog_B = null;
	private Job jobNextFunction = null;
	private Job requestJob3 = null;
	/**
	 * Only read through shellOf; no code shown here assigns it.
	 */
	private Shell g_shell = null;
	/**
	 * Within the dialog flow these change only in requestJob3's error loop; the finish message
	 * needs g_continueProcess false and g_processFinished true, the state a CANCEL_ID answer
	 * leaves.
	 */
	private boolean g_continueProcess = true;
	private boolean g_processFinished = false;

	public RequestArchiveObjectsController() {
	}

	/**
	 * Starts the plain, non-XA path.
	 */
	@Override
	public void controlObjectRequests(final String reason, final List<IModel> selectedObjects) {
		controlObjectRequests(reason, selectedObjects, false, false);
	}

	/**
	 * The XA path resolves the session through determineSessionId and needs a positive id and an
	 * XA-allowed iSeries session before it stamps that id on every selected model. A null id ends
	 * silently, and zero or a negative id shows a connection error. The plain path takes the
	 * session from the first selected model and does nothing for a null or empty selection.
	 */
	public void controlObjectRequests(final String reason, final List<IModel> selectedObjects, final boolean fromXA, final boolean defaultRepository) {

		g_reason = reason;
		g_selectedObjectModels = selectedObjects;

		if (fromXA) {
			determineSessionId(defaultRepository,
					new LocationObject("RequestArchiveObjects", g_selectedObjectModels));

			if (g_sessionId != null) {
				if (g_sessionId.intValue() > 0) {
					final IseriesSession iSeriesSession = ConnectionController.getISeriesSession(g_sessionId);
					if (iSeriesSession.isXaAllowed()) {
						for (final IModel modelObject : selectedObjects) {
							modelObject.setSessionId(g_sessionId);
						}
						prepareJobCollectSelectedObjects();
						jobCollectSelectedObjects.schedule();
					} else {
						new MdMessageDialog(30, "XA interface license", "XA interface license not valid.");
					}
				} else {
					MessageDialog.openError(Display.getDefault().getActiveShell(), "Error establishing connection",
							"The connection to the repository could not be opened, please contact your administrator");
				}
			}
		} else if (g_selectedObjectModels == null || g_selectedObjectModels.isEmpty()) {
			// do nothing
		} else {
			g_sessionId = g_selectedObjectModels.get(0).getSessionId();
			prepareJobCollectSelectedObjects();
			jobCollectSelectedObjects.schedule();
		}
	}

	/**
	 * Builds the first job, which creates dialog A's model as a new instance of the first selected
	 * object's class, filled from that object, then schedules dialog A after 100 ms. A failure is
	 * reported through MdMessage and the job still returns OK.
	 */
	private void prepareJobCollectSelectedObjects() {
		jobCollectSelectedObjects = new Job("Collect selected objects") {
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

					// An A model that already exists is reused rather than rebuilt.
					if (g_currentObject_A == null) {
						// construct object request A from first selected object
						g_currentObject_A = g_selectedObjectModels.get(0).getClass().newInstance();
						g_currentObject_A.setModel(g_selectedObjectModels.get(0));
						g_currentObject_A.setSessionId(g_sessionId);
					}
					prepareJobRequestDialog_A();
					jobShowRequestDialog_A.schedule(100);
				} catch (Exception e) {
					new MdMessage(g_sessionId, 30, "obtaining information for selected objects in object request from server", //
							e, true);
				}
				monitor.done();

				jobCollectSelectedObjects.done(Status.OK_STATUS);
				MdLog.logInfo("jobCollectSelectedObjects canceled.");
				return Status.OK_STATUS;
			}
		};
		// Each job gets a listener like this one that tells the user, on the UI thread, when the
		// job ends with a non-OK result.
		jobCollectSelectedObjects.addJobChangeListener(new JobChangeAdapter() {
			public void done(final IJobChangeEvent event) {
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
		// setUser shows the job as user-initiated in the Eclipse progress UI, while the two dialog
		// jobs use setSystem and stay hidden.
		jobCollectSelectedObjects.setUser(true);
	}

	/**
	 * Builds the job for dialog A. The dialog code runs inside syncExec because SWT widgets need
	 * the UI thread, and the job thread blocks until the loop ends. Code 10 saves, NEXT_ID asks
	 * the server for the next step, and CANCEL_ID or a negative code stops. Any other code reopens
	 * the dialog.
	 */
	private void prepareJobRequestDialog_A() {
		jobShowRequestDialog_A = new Job("Request Dialog") {
			protected IStatus run(IProgressMonitor monitor) {
				g_monitor = monitor;
				g_monitor.beginTask("Collecting all objects", IProgressMonitor.UNKNOWN);
				g_hasMoreWorkToDo = true;
				monitor.done();
				jobShowRequestDialog_A.done(Status.OK_STATUS);
				try {
					Display.getDefault().syncExec(new Runnable() {
						public void run() {
							try {
								if (g_currentObject_A == null) {
									// construct object request A from first selected object
									g_currentObject_A = g_selectedObjectModels.get(0).getClass().newInstance();
									g_currentObject_A.setModel(g_selectedObjectModels.get(0));
									g_currentObject_A.setSessionId(g_sessionId);
								}
								String control = "";
								String focusFieldName = null;
								// loop in the dialog as long as no control value is set
								while (control.equals("")) {
									// The last dialog position is handed to the model before
									// opening and read back after closing, so each reopened dialog
									// appears where the user left it.
									g_currentObject_A.setObjectStore(g_point_dialog_A);
									RequestDialog_A dialog = new RequestDialog_A(Display.getDefault().getActiveShell(), g_currentObject_A);
									dialog.open();
									g_point_dialog_A = dialog.getDialogPoint();
									int dialogReturnCode = dialog.getDialogReturnCode();
									dialog.setFocusFieldName(focusFieldName);
									// After SAVE the loop ends only when the server has set the
									// DONE field, and then the next functions job runs; otherwise
									// the dialog opens again with the server's answer.
									if (dialogReturnCode == 10) {
										// Response received
										requestObject_A("SAVE");
										if (!g_currentObject_A.isFieldValue("DONE")) {
											control = "";
										} else {
											control = "DONE";
										}
										if (!control.equals("")) {
											// process is done, process NXT function
											prepareJobNextFunction();
											jobNextFunction.schedule(100);
										}
									} // if SAVE
									else if (dialogReturnCode == IDialogConstants.NEXT_ID) {
										requestObject_A("NEXT");
										control = g_currentObject_A.getControlFieldValue();
										if (!control.equals("")) {
											// done -> create and show B, error -> create and show A
											prepareJobCollectAllObjects();
											jobCollectAllObjects.schedule(100);
										}
									} else if (dialogReturnCode == IDialogConstants.CANCEL_ID || dialogReturnCode < 0) {
										control = "DONE";
									}
								}
							} catch (InstantiationException e) {
								MdLog.logError(LOG, e);
							} catch (IllegalAccessException e) {
								MdLog.logError(LOG, e);
							}
						}
					});
				} catch (Exception e) {
					new MdMessage(g_sessionId, 30, "showing initial request dialog", //
							e, true);
				}

				MdLog.logInfo("jobShowRequestDialog_A done.");
				return Status.OK_STATUS;
			}
		};
		jobShowRequestDialog_A.addJobChangeListener(new JobChangeAdapter() {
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
		jobShowRequestDialog_A.setSystem(true);
	}

	/**
	 * Builds the job that runs the NXTFUN steps on the UI thread through syncExec, since the
	 * version conflict process is given the active shell.
	 */
	private void prepareJobNextFunction() {
		jobNextFunction = new Job("Process next functions") {
			protected IStatus run(IProgressMonitor monitor) {
				g_monitor = monitor;
				g_monitor.beginTask("Next functions started", 1);
				g_hasMoreWorkToDo = true;
				Display.getDefault().syncExec(new Runnable() {
					@Override
					public void run() {
						processNxtfun();
					}
				});
				g_monitor.done();
				return Status.OK_STATUS;
			}
		};
		jobNextFunction.addJobChangeListener(new JobChangeAdapter() {
			public void done(final IJobChangeEvent event) {
				if (!event.getResult().isOK()) {
					Display.getDefault().syncExec(new Runnable() {
						@Override
						public void run() {
							MessageDialog.openInformation(g_shell, "Next function job canceled", "The next function job has been canceled");
						}
					});
				}
			}
		});
		jobNextFunction.setUser(true);
	}

	/**
	 * Reads NXTFUN1 and NXTFUN2 from the A model after SAVE. Example: C.VERS.LST then C.LNKO.LST
	 * runs the version conflict process and then the linked object process. C.LNKO.LST as NXTFUN1
	 * runs only the linked one. NXTFUN2 is read only when NXTFUN1 is C.VERS.LST, and other values
	 * run nothing.
	 */
	private void processNxtfun() {
		final String nxtfun1 = g_currentObject_A.getFieldValue("NXTFUN1");
		final String nxtfun2 = g_currentObject_A.getFieldValue("NXTFUN2");

		final ObjectController rrc = new ObjectController();

		// do first nxtfun
		if (nxtfun1.equals("C.VERS.LST")) {
			rrc.doVersionConflictStatusProcess(Display.getDefault().getActiveShell(), g_currentObject_A);

			// do second nxtfun
			if (nxtfun2.equals("C.LNKO.LST")) {
				rrc.doRequestLinkedObjectProcess(g_currentObject_A);
			}
		} else if (nxtfun1.equals("C.LNKO.LST")) {
			rrc.doRequestLinkedObjectProcess(g_currentObject_A);
		}
	}

	/**
	 * Builds the job that turns the A model into the B list. A fresh RequestObject_Objects is set
	 * first because process fills the field g_currentObject_B directly. If process throws, the
	 * cause and message go into A's ERRMSG field, and dialog A is rebuilt and scheduled so the
	 * user sees the error there.
	 */
	private void prepareJobCollectAllObjects() {
		jobCollectAllObjects = new Job("Collect all objects") {
			protected IStatus run(IProgressMonitor monitor) {
				g_monitor = monitor;
				g_monitor.beginTask("Collecting all objects", IProgressMonitor.UNKNOWN);
				g_hasMoreWorkToDo = true;
				try {
					g_currentObject_B = new RequestObject_Objects();
					g_currentObject_B.setModel(g_currentObject_A);
					((IModel)g_currentObject_B).setAllFieldsEditable("false");

					g_ignoreEntryController = new IgnoreEntryController();

					try {
						if (!g_hasMoreWorkToDo) {
							jobCollectAllObjects.done(Status.CANCEL_STATUS);
							MdLog.logInfo("jobCollectAllObjects canceled.");
							return Status.CANCEL_STATUS;
						}
						// collect all objects for the selected objects
						IModel listObject = process(g_currentObject_A, g_selectedObjectModels);
						// process returns the same object it filled, so this assignment only
						// narrows the type.
						g_currentObject_B = (ITreeObject)listObject;

						prepareJobRequestDialog_B();
						jobShowRequestDialog_B.schedule(100);
					} catch (Exception e) {
						// insert error message from catched exception into error message field of table A
						g_currentObject_A.putField(new Field("ERRMSG", e.getCause() + "/" + e.getMessage()));
						MdLog.logInfo("jobCollectAllObjects error received.");
						// Return control to dialog A when error received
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
	 * Sends the key fields of every selected object to C.REQO.LST in batches and builds the B list
	 * from the merged response. The parameters shadow the fields of the same names, while
	 * g_currentObject_B here is the field, which the caller must have set first. It returns that
	 * field after setting its response, thread, session, fields, request codes, headers and rows.
	 */
	protected IModel process(final IModel g_currentObject_A, final List<IModel> g_selectedObjects) throws UserException, IllegalAccessException, InstantiationException {

		Map<String, Field> overwriteMap = null;

		// prepare operation --------------------------------------------------------------------------------
		Operation operationIn = new Operation();
		// prepare global container -------------------------------------------------------------------------
		Container cont = new Container("GLOBAL");
		String reqo = "C.REQO.LST";
		cont.setFunction(reqo);
		cont.add(FIELD_LANGID);
		operationIn.add(cont);
		// prepare keys container ---------------------------------------------------------------------------
		// generated container and later used as template
		cont = new Container("KEYLIST");
		cont.add(g_currentObject_A.getKeys(reqo));
		operationIn.add(cont);

		// get name of key fields with list function
		final List<String> list = MdStore.getKEYNAMSFor(reqo);

		// get grid name for request function
		final String gridName = MdStore.getKEYGRDFor(reqo);

		// get number of rows for request function
		final int listMax = MdStore.getKEYMAXFor(reqo);

		// listCounter numbers the middleware calls in the log description, itemCounter is the row
		// number inside the current batch, and j walks the whole selection across batches.
		int listCounter = 1;
		int itemCounter = 1;
		int j = 0;
		final List<IModel> objects = g_selectedObjects;
		final int max = objects.size();
		boolean error = false;
		Operation finalOperationOut = null;

		while (max > j) {

			// fill grid
			Rows rows = new Rows(); // create rows for one grid
			// The KEYLIST container is already part of the operation and is reused, so clearing
			// its grids here makes each call send GLOBAL, the keys and only the current batch's
			// grid.
			cont.setGrids(null);

			// The inner loop stops after listMax rows or at the end of the list. Example: listMax
			// 2 and five selected objects give batches for j 0–1, 2–3 and 4, sent as
			// mdxref_objects_1_, _2_ and _3_. Skipped XREF headers take no slot, and ROWNR keeps
			// the index in the full selection.
			for (; j < max && itemCounter <= listMax; j++) {
				final IModel mo = objects.get(j);

				// skip XREF objects
				if (mo instanceof MdXREFObjectHeader) {
					continue;
				}

				// render key fields
				mo.transformKeys(true);

				final Row row = new Row(itemCounter);
				row.add(new Item("ROWNR", String.valueOf(j)));

				for (final String key : list) {
					Field keyField = mo.getFieldsField(key);
					// A key the object lacks falls back to the same field of the A model, so the A
					// model's values fill gaps in each row.
					if (keyField == null) {
						keyField = g_currentObject_A.getFieldsField(key);
					}

					if (keyField != null) {
						row.add(new Item(keyField, true));
					}
				}
				rows.add(row);

				itemCounter++;
			}

			// check if there is anything in the row set
			if (!rows.getRows().isEmpty()) {
				itemCounter = 1;

				final Grid grid = new Grid(gridName);
				grid.setRows(rows);

				// fill container
				cont.add(grid);

				// --- perform interface ------------------------------------------------------------------------------
				Operation operationOut = ConnectionController.runMiddleware(g_currentObject_A, Operation.class, operationIn, "mdxref_objects_" + listCounter + "_");
				final Container contOut = operationOut.getContainer("SCREEN");
				error = contOut.isFieldValue("GLOBALERR");

				// The first response becomes the merged result, and later ones only add their grid
				// rows. On GLOBALERR the error flag, and RFPERR if set, are copied onto the merged
				// result and batching stops, so later objects are not sent.
				if (finalOperationOut != null) {
					if (error) {
						finalOperationOut.getContainer("SCREEN").setFieldValue("GLOBALERR", "true");
						if (contOut.isFieldValue("RFPERR")) {
							finalOperationOut.getContainer("SCREEN").setFieldValue("RFPERR", "true");
						}
						break; // leave while loop
					} else {
						// transfer response object into final responses object
						finalOperationOut.getContainer("SCREEN").getGrid(gridName).getRows().getRows().addAll(operationOut.getContainer("SCREEN").getGrid(gridName).getRows().getRows());
					}
				} else {
					finalOperationOut = operationOut;
					if (error) {
						break; // leave while loop
					}
				}
				// prepare list counter
				listCounter++;
			}
			itemCounter = 1;
		}

		// set final operation
		g_currentObject_B.setResponseOperation(finalOperationOut);
		// The thread and session are stored on B and copied into each list row below.
		g_currentObject_B.setThread(finalOperationOut.getThread());
		g_currentObject_B.setSessionId(g_sessionId);

		// -------------------------------------------------------------------------------------------------
		// output = screen + grid
		// -------------------------------------------------------------------------------------------------
		// set values from OUTPUT to current object
		if (finalOperationOut.getContainer("SCREEN") != null) {
			final Container contScreen = finalOperationOut.getContainer("SCREEN");

			// copy fields from screen container
			g_currentObject_B.setFields(contScreen.getFieldMap(reqo));

			// copy requestCodes from operation
			g_currentObject_B.setRequestCodes(finalOperationOut.getRequestCodes());

			// create itemDescriptions
			final Class<?> modelClass = g_currentObject_B.getClass();

			// The sorted descriptions supply both the B headers and the field order used when each
			// row is turned into a model below.
			@SuppressWarnings("unchecked")
			final SortedGridObjects sortedGridObjects = MdUtil.createSortedItemDescriptions(null, contScreen, reqo, modelClass, g_currentObject_B);

			// set itemDescriptions
			g_currentObject_B.setHeaders(sortedGridObjects.getSortedHeaders());

			// -------------------------------------------------------------------------------------------------

			// create list for hold GRD items
			g_currentObject_B.setList(new Vector<IModel>());

			final List<Row> rowList = contScreen.getRows();
			if (rowList != null && !rowList.isEmpty()) {
				Field overwriteField = null;
				IModel modelObj = null;

				// For RequestObject_Objects the list starts with a row of select-all buttons, one
				// per field in allSelectFieldList, ahead of the data rows; the static process
				// skips index 0 to match.
				if (modelClass.equals(RequestObject_Objects.class)) {
					modelObj = (IModel) modelClass.newInstance();

					for (final String key : RequestObject_Objects.allSelectFieldList) {
						// create dummy button field
						overwriteField = new Field(key, "all", "false", "true", "true", "B", 1);
						overwriteField.setTooltip("select all");
						modelObj.putField(overwriteField);
					}
					g_currentObject_B.getList().add(modelObj);

					// create map
					overwriteMap = new LinkedHashMap<String, Field>();

					// Copies of the screen's MDAGP and MDLVL fields, keeping label, value, type
					// and length, go into every data row below and replace any row values with
					// those keys.
					final Field FIELD_MDAGP = g_currentObject_B.getFieldsField("MDAGP");
					final Field FIELD_MDLVL = g_currentObject_B.getFieldsField("MDLVL");

					overwriteField = new Field("MDAGP", FIELD_MDAGP.getLabel(), FIELD_MDAGP.getValue(), "false", "false", FIELD_MDAGP.getType(), FIELD_MDAGP.getLength());
					overwriteMap.put("MDAGP", overwriteField);

					overwriteField = new Field("MDLVL", FIELD_MDLVL.getLabel(), FIELD_MDLVL.getValue(), "false", "false", FIELD_MDLVL.getType(), FIELD_MDLVL.getLength());
					overwriteMap.put("MDLVL", overwriteField);
				}

				int rowCounter = 1;
				for (final Row row : rowList) {
					// Each server row becomes a new model of the list class, with fields in the
					// sorted description order and carrying B's session and thread.
					modelObj = (IModel) modelClass.newInstance();
					modelObj.setFields(row.getSortedItemsMapAsFields(sortedGridObjects));

					modelObj.setSessionId(g_sessionId);
					modelObj.setThread(g_currentObject_B.getThread());

					if (modelClass.equals(RequestObject_Objects.class)) {
						// adapt row selection button in model
						modelObj.getFields().putAll(overwriteMap);
					}
					g_currentObject_B.getList().add(modelObj);
				}
			}
		}

		g_currentObject_B.showMessages();

		return g_currentObject_B;
	}

	/**
	 * Builds the job for dialog B on the UI thread. NEXT_ID and OK_ID both start the request job.
	 * BACK_ID reschedules the dialog A job, which the path through collect-all has already built.
	 * Any other code ends the flow.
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
								// bring up request dialog
								RequestObjectsDialog dialog = new RequestObjectsDialog(g_currentObject_B);
								dialog.open();
								int dialogReturnCode = dialog.getDialogReturnCode();
								if (dialogReturnCode == IDialogConstants.NEXT_ID) {
									// commit process
									prepareRequestJob3();
									requestJob3.schedule();
								} else if (dialogReturnCode == IDialogConstants.OK_ID) {
									// commit process
									prepareRequestJob3();
									requestJob3.schedule();
								} else if (dialogReturnCode == IDialogConstants.BACK_ID) {
									// show initial request dialog
									jobShowRequestDialog_A.schedule(50);
								}
							} catch (Exception e) {
								new MdMessage(g_sessionId, 30, "with request dialog files", e, true);
							}
						}
					});
				} catch (Exception e) {
					new MdMessage(g_sessionId, 30, "showing the request dialog", //
							e, true);
				}
				monitor.done();
				return Status.OK_STATUS;
			}
		};
		jobShowRequestDialog_B.addJobChangeListener(new JobChangeAdapter() {
			public void done(final IJobChangeEvent event) {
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

	/**
	 * Builds the job that sends the request. It flags the B model with CHKONLY false and REQRMT
	 * true and calls recoverFields before the loop. Then, on the UI thread, it sends the request
	 * and folds the response into the model, showing dialog B again while the server reports
	 * ERRFND.
	 */
	private void prepareRequestJob3() {
		requestJob3 = new Job("Request objects") {
			protected IStatus run(IProgressMonitor monitor) {
				int objectCount = g_currentObject_B.getChildren().length;
				g_monitor = monitor;
				g_monitor.beginTask("Request objects", objectCount);

				g_hasMoreWorkToDo = true;

				g_currentObject_B.putField(new Field("CHKONLY", "false", false));
				g_currentObject_B.putField(new Field("REQRMT", "true", false));
				g_currentObject_B.recoverFields();

				Display.getDefault().syncExec(new Runnable() {
					@Override
					public void run() {
						boolean nok = true;
						// The request is repeated while the server reports ERRFND and the user answers 0 in
						// the error dialog. Code 1 marks the process finished, and 14 goes back to dialog A.
						// Any other code ends the loop.
						while (nok) {

							try {
								requestObject_B("requestObject_B_Request_");
							} catch (UserException e1) {
								new MdMessage(g_sessionId, 30, "UserException - requestObject_B", e1, true);
							}
							// requestObject_B only stores the response; updateCurrentModel_B must
							// run before ERRFND is read, since it copies the response's SCREEN
							// fields into the model.
							updateCurrentModel_B();
							if (g_currentObject_B.isFieldValue("ERRFND")) {
								RequestObjectsDialog dialog = new RequestObjectsDialog(g_currentObject_B);
								dialog.open();
								int dialogReturnCode = dialog.getDialogReturnCode();
								if (dialogReturnCode == IDialogConstants.OK_ID) {
									// loop through dialog again
									g_continueProcess = false;
								} else if (dialogReturnCode == IDialogConstants.CANCEL_ID) {
									nok = false;
									g_continueProcess = false;
									g_processFinished = true;
								} else if (dialogReturnCode == IDialogConstants.BACK_ID) {
									nok = false;
									g_continueProcess = false;
									g_processFinished = false;
									// show initial request dialog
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

				// After BACK_ID the message is not shown, and a run without ERRFND leaves both
				// flags as they were.
				if (!g_continueProcess && g_processFinished) {
					// request was finished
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
			public void done(final IJobChangeEvent event) {
				if (!event.getResult().isOK()) {
					Display.getDefault().syncExec(new Runnable() {
						@Override
						public void run() {
							MessageDialog.openInformation(g_shell, "Commit job canceled", "The prepare commit job has been canceled");
						}
					});
				}
			}
		});
		requestJob3.setUser(true);
	}

	/**
	 * Merges the latest response into the B model: request codes and update fields from SCREEN,
	 * headers rebuilt in HEADER_FIELDS_B order, and per-child row data. Server rows line up with
	 * selected children only, so the nth row goes to the nth child whose Selection is true.
	 * Selected children beyond the row count get no row update.
	 */
	private void updateCurrentModel_B() {

		final Operation operation = g_currentObject_B.getResponseOperation();

		if (operation.getContainer("SCREEN") != null) {
			// prepare screen
			final Container contScreen = operation.getContainer("SCREEN");

			// copy requestCodes from operation
			g_currentObject_B.setRequestCodes(operation.getRequestCodes());

			// treat update fields
			final String function = g_currentObject_B.getLIST_FUNCTION();
			g_currentObject_B.addUpdateFields(contScreen.getFieldMap(function));

			// treat header labels
			final Map<String, Item> headerItemsNew = new LinkedHashMap<String, Item>();
			final Map<String, Item> headerItems = contScreen.getHeaders(function);

			Item item = null;
			for (final String headerFieldName : RequestArchiveObjectsController.HEADER_FIELDS_B) {
				item = headerItems.get(headerFieldName);
				if (item != null) {
					headerItemsNew.put(headerFieldName, item);
				} else {
					headerItemsNew.put(headerFieldName, new Item(headerFieldName, headerFieldName));
				}
			}
			g_currentObject_B.setHeaders(headerItemsNew);

			// set new grid items
			final List<Row> rowList = contScreen.getRows();
			final ITreeObject[] fis = g_currentObject_B.getChildren();
			int counter = 0;
			for (final ITreeObject fi : fis) {

				if (fi.isFieldValue("Selection")) {
					if (rowList.size() > counter) {
						final Row row = rowList.get(counter);
						if (row != null) {
							fi.addUpdateFields(row.getSortedItemsMapAsFieldsOld(function));
						}
					}

					// Each selected child's Selection field is then rewritten from its ERRROW and
					// IGNROW flags. Any ignored row gets false, false, false; an error row that is
					// not ignored gets false, false, true; a clean row gets true, true, true.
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
	 * Sends the B model's list function and keys without a SCREEN container; the response replaces
	 * only the model's response operation, which updateCurrentModel_B reads next.
	 */
	private void requestObject_B(final String description) throws UserException {
		// prepare operation ---------------------------------------------------------------
		final Operation operation = new Operation();
		// prepare global container -----------------------------------------------------------------------
		Container cont = new Container("GLOBAL");
		cont.add(FIELD_LANGID);
		cont.addField("FUNCTION", g_currentObject_B.getLIST_FUNCTION());
		operation.add(cont);
		// prepare keys container -------------------------------------------------------------------------
		cont = new Container("KEYLIST");
		cont.add(g_currentObject_B.getKeys());
		operation.add(cont);
		// ----------------------------------------------------------------------------------------------

		final Operation operationOut = ConnectionController.runMiddleware(g_currentObject_B, Operation.class, operation, description);

		// set new operation as responseOperation
		g_currentObject_B.setOnlyResponseOperation(operationOut);
	}

	/**
	 * Sends the selected rows of a model's list to C.REQM.UPD in batches, merged as in the
	 * instance process, and stores the result on the model without reading rows back. Only
	 * selected rows count toward listMax. Example: listMax 2 with rows 1, 3 and 4 selected sends
	 * rows 1 and 3 as requestObjects_1_, then row 4 as requestObjects_2_.
	 */
	public static void process(final IModel model) throws UserException {

		// prepare operation --------------------------------------------------------------------------------
		Operation operationIn = new Operation();
		// prepare global container -------------------------------------------------------------------------
		Container cont = new Container("GLOBAL");
		String reqo = "C.REQM.UPD";
		cont.setFunction(reqo);
		cont.add(FIELD_LANGID);
		operationIn.add(cont);
		// prepare keys container ---------------------------------------------------------------------------
		// generated container and later used as template
		cont = new Container("KEYLIST");
		cont.add(model.getKeys(reqo));
		operationIn.add(cont);

		// get name of key fields with list function
		final List<String> list = MdStore.getKEYNAMSFor(reqo);

		// get grid name for request function
		final String gridName = MdStore.getKEYGRDFor(reqo);

		// get number of rows for request function
		final int listMax = MdStore.getKEYMAXFor(reqo);

		int listCounter = 1;
		int itemCounter = 1;
		int j = 0;
		final List<IModel> objects = model.getList();
		final int max = objects.size();
		boolean error = false;
		Operation finalOperationOut = null;

		while (max > j) {

			// fill grid
			Rows rows = new Rows(); // create rows for one grid
			cont.setGrids(null);

			for (; j < max && itemCounter <= listMax; j++) {
				final IModel mo = objects.get(j);

				// skip the first item and all unselected objects
				if (j == 0 || !isSelected(mo)) {
					continue;
				}

				final Row row = new Row(itemCounter);
				row.add(new Item("ROWNR", String.valueOf(j)));

				for (final String key : list) {
					final Field keyField = mo.getFieldsField(key);
					if (keyField != null) {
						row.add(new Item(keyField, true));
					}
				}
				rows.add(row);

				itemCounter++;
			}

			// check if there is anything in the row set
			if (!rows.getRows().isEmpty()) {
				itemCounter = 1;

				final Grid grid = new Grid(gridName);
				grid.setRows(rows);

				// fill container
				cont.add(grid);

				// --- perform interface ------------------------------------------------------------------------------
				Operation operationOut = ConnectionController.runMiddleware(model, Operation.class, operationIn, "requestObjects_" + listCounter + "_");
				final Container contOut = operationOut.getContainer("SCREEN");
				error = contOut.isFieldValue("GLOBALERR");

				if (finalOperationOut != null) {
					if (error) {
						finalOperationOut.getContainer("SCREEN").setFieldValue("GLOBALERR", "true");
						if (contOut.isFieldValue("RFPERR")) {
							finalOperationOut.getContainer("SCREEN").setFieldValue("RFPERR", "true");
						}
						break; // leave while loop
					} else {
						// transfer response object into final responses object
						finalOperationOut.getContainer("SCREEN").getGrid(gridName).getRows().getRows().addAll(operationOut.getContainer("SCREEN").getGrid(gridName).getRows().getRows());
					}
				} else {
					finalOperationOut = operationOut;
					if (error) {
						break; // leave while loop
					}
				}
				// prepare list counter
				listCounter++;
			}

			// prepare next cycle
			itemCounter = 1;
		}

		// set new operation as responseOperation
		model.setOnlyResponseOperation(finalOperationOut);
	}

	/**
	 * True when any field named in RequestObject_Objects.selectFieldList is editable and set; a
	 * set field that cannot be edited does not count.
	 */
	private static boolean isSelected(final IModel iModel) {
		for (final String key : RequestObject_Objects.selectFieldList) {
			final Field keyField = iModel.getFieldsField(key);

			if (keyField.canEdit()) {
				if (keyField.getBooleanValue()) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Package-level static hooks that forward to the private members above, so same-package code
	 * can build and read the jobs, call the helpers, and read or set the process flags.
	 */
	static void prepareJobRequestDialog_AOn(RequestArchiveObjectsController controller) {
		controller.prepareJobRequestDialog_A();
	}

	static Job jobShowRequestDialog_AOf(RequestArchiveObjectsController controller) {
		return controller.jobShowRequestDialog_A;
	}

	static Job jobCollectSelectedObjectsOf(RequestArchiveObjectsController controller) {
		return controller.jobCollectSelectedObjects;
	}

	static void prepareJobNextFunctionOn(RequestArchiveObjectsController controller) {
		controller.prepareJobNextFunction();
	}

	static Job jobNextFunctionOf(RequestArchiveObjectsController controller) {
		return controller.jobNextFunction;
	}

	static void prepareJobCollectAllObjectsOn(RequestArchiveObjectsController controller) {
		controller.prepareJobCollectAllObjects();
	}

	static Job jobCollectAllObjectsOf(RequestArchiveObjectsController controller) {
		return controller.jobCollectAllObjects;
	}

	static Logger logger() {
		return LOG;
	}

	static void processNxtfunOn(RequestArchiveObjectsController controller) {
		controller.processNxtfun();
	}

	static Shell shellOf(RequestArchiveObjectsController controller) {
		return controller.g_shell;
	}

	static void prepareJobRequestDialog_BOn(RequestArchiveObjectsController controller) {
		controller.prepareJobRequestDialog_B();
	}

	static Job jobShowRequestDialog_BOf(RequestArchiveObjectsController controller) {
		return controller.jobShowRequestDialog_B;
	}

	static void prepareRequestJob3On(RequestArchiveObjectsController controller) {
		controller.prepareRequestJob3();
	}

	static Job requestJob3Of(RequestArchiveObjectsController controller) {
		return controller.requestJob3;
	}

	static void requestObject_BOn(RequestArchiveObjectsController controller, String s) throws UserException {
		controller.requestObject_B(s);
	}

	static void updateCurrentModel_BOn(RequestArchiveObjectsController controller) {
		controller.updateCurrentModel_B();
	}

	static void setContinueProcessOf(RequestArchiveObjectsController controller, boolean continueProcess) {
		controller.g_continueProcess = continueProcess;
	}

	static void setProcessFinishedOf(RequestArchiveObjectsController controller, boolean processFinished) {
		controller.g_processFinished = processFinished;
	}

	static boolean continueProcessOf(RequestArchiveObjectsController controller) {
		return controller.g_continueProcess;
	}

	static boolean processFinishedOf(RequestArchiveObjectsController controller) {
		return controller.g_processFinished;
	}
}
