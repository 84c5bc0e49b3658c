/*
 * Drives an object request as a chain of Eclipse jobs. The steps are: collect the selected models,
 * show request dialog A in a loop, send the selected objects to the middleware in packages to
 * build the object list, show the object dialog, and submit the request. The submit is sent again
 * while the server reports errors and the user retries. Each job is built fresh by its prepare
 * method and schedules the next step. The steps therefore share state through fields such as
 * g_currentObject_A, g_currentObject_B, g_sessionId and g_monitor rather than through return
 * values. Dialogs run inside Display.syncExec so they open on the SWT UI thread. A static process
 * overload packages the checked rows of a model's list into "C.REQM.UPD" calls.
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
import com.md.mdcms.model.RequestObject_A;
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

/**
 * One instance handles one request flow at a time, since every job and dialog step reads and
 * overwrites the same instance fields.
 */
public class RequestObjectsController extends BaseObjectRequestController {

	private static Logger LOG = LogManager.getLogger(RequestObjectsController.class);

  	/**
  	 * Column order of the table after a submit; updateCurrentModel_B puts a header for each of
  	 * these names in this order, building one from the name when the response has none.
  	 */
  	private static final List<String> HEADER_FIELDS_B = Arrays.asList("MODIFY", "RECOMP", "UPDATE", "DELETE",
  																	  "MDOBJN", "MDOBJT", "MDOBJA", "MDOBJD", "CRTDAT",
  																	  "OBJREQ", "ERRMSG");
  	/**
  	 * Each job field stays null until its prepare method builds it; the dialog B and submit steps
  	 * reschedule jobShowRequestDialog_A without preparing it again, relying on the instance built
  	 * when the flow passed dialog A.
  	 */
  	private Job jobCollectSelectedObjects = null;
  	private Job jobShowRequestDialog_A = null;
  	Job jobCollectAllObjects = null;
  	private Job jobShowRequestDialog_B = null;
  	private Job requestJob3 = null;
  	private Shell g_shell = null;
  	/**
  	 * Written by the submit loop; the finished message shows only when g_continueProcess is false
  	 * and g_processFinished is true, which only the cancel answer to the error dialog produces.
  	 */
  	private boolean g_continueProcess = true;
  	private boolean g_processFinished = false;

  	// start process
  	/**
  	 * start request object process 
  	 * 
  	 * @param reason:		request reason
  	 * @param selectedObjects:		// selected Object-models
  	*/
  	public void controlObjectRequests(String reason, List<IModel> selectedObjects) {
  		// Delegates with fromXA false, so the session is taken from the first selected model.
  		controlObjectRequests(reason, selectedObjects, false, false);
  	}

  	public void controlObjectRequests(String reason, List<IModel> selectedObjects, boolean fromXA,
  									  boolean defaultRepository) {
  		controlObjectRequests(reason, selectedObjects, fromXA, defaultRepository, null);
  	}

  	/**
  	 * Stores the reason and selection in shared fields, then schedules the collect job as the
  	 * first step. For an XA call the session comes from sessionIdXa, or from determineSessionId
  	 * when that is null or 0, and the flow starts only for a positive session whose connection
  	 * allows XA. Otherwise it starts only with a non-empty selection.
  	 */
  	public void controlObjectRequests(String reason, List<IModel> selectedObjects, boolean fromXA,
  									  boolean defaultRepository, Integer sessionIdXa) {

  		g_reason = reason;
  		g_selectedObjectModels = selectedObjects;		// selected Object-models

  		if (fromXA) {
  			g_sessionId = sessionIdXa; 

  			// Null or 0 means no session was passed, so one is looked up; the LocationObject names
  			// this action and carries the selection.
  			if (g_sessionId == null || g_sessionId == 0) {
  				determineSessionId(defaultRepository, fromXA, new LocationObject("Request Objects", 
  																				 g_selectedObjectModels));
  			}

  			// If the id is still null nothing is shown or started; zero or a negative id opens the
  			// connection error instead of starting the flow.
  			if (g_sessionId != null) {
  				if (g_sessionId > 0) {
  					IseriesSession iSeriesSession = ConnectionController.getISeriesSession(g_sessionId);
  					
  					if (iSeriesSession.isXaAllowed()) {												
  												            
  						// Every selected model is bound to the resolved session so the later
  						// middleware calls for them use it.
  						for (IModel modelObject : selectedObjects) {
  							modelObject.setSessionId(g_sessionId);
  						}

  						prepareJobCollectSelectedObjects();

  						// 1st step: collect objects from gui
  						jobCollectSelectedObjects.schedule();

  					} else {
  						// No job is scheduled when the connection does not allow XA.
  						new MdMessageDialog(30, "XA interface license", "XA interface license not valid.");
  					}
  				} else {
  					MessageDialog.openError(Display.getDefault().getActiveShell(), 
  							"Error establishing connection",     
  							"The connection to the repository could not be opened, please contact your administrator");
  				}
  			}

  		} else {

  			// A null or empty selection starts nothing, which also guards the get(0) here and in
  			// the collect job.
  			if (g_selectedObjectModels != null && !g_selectedObjectModels.isEmpty()) {

  				g_sessionId = g_selectedObjectModels.get(0).getSessionId();

  				prepareJobCollectSelectedObjects();

  				// 1st step: collect objects from gui
  				jobCollectSelectedObjects.schedule();
  			}
  		}
  	}

  	/**
  	 * prepare job for collection of selected objects from gui
  	 */
  	private void prepareJobCollectSelectedObjects() {
  		// Builds request object A from the first selected model only if none exists yet and
  		// fetches its data once with requestObject_A(null). It then hands over to the dialog A job
  		// after 100 ms. An existing g_currentObject_A is reused unchanged, so its earlier values
  		// survive.
  		jobCollectSelectedObjects = new Job("Collect selected objects") {
  			protected IStatus run(IProgressMonitor monitor) {
  				g_monitor = monitor;
  				g_monitor.beginTask("Obtaining request information for requested object", IProgressMonitor.UNKNOWN);
  				// ---------------------------------------------------

  				g_hasMoreWorkToDo = true;

  				try {
  					if (!g_hasMoreWorkToDo) {
  						// ----------------------------------------------
  						// setting everything to be canceled
  						// ----------------------------------------------
  						jobCollectSelectedObjects.done(Status.CANCEL_STATUS);
  						MdLog.logInfo("jobCollectSelectedObjects canceled.");
  						return Status.CANCEL_STATUS;
  					}

  					if (g_currentObject_A == null) {
  						g_currentObject_A = new RequestObject_A();
  						g_currentObject_A.setModel(g_selectedObjectModels.get(0));
  						g_currentObject_A.setFieldValue("REASON", g_reason);
  						g_currentObject_A.setSessionId(g_sessionId);

  						requestObject_A(null);
  					}

  					prepareJobRequestDialog_A();
  					jobShowRequestDialog_A.schedule(100);
  				} catch (Exception e) {
  					// A failure is only reported; the job still returns OK, so the listener shows
  					// no cancel message, and dialog A is not scheduled if the failure happened
  					// before that step.
  					new MdMessage(g_sessionId, 30,
  						"obtaining information for selected objects in object request from server", e, true);
  				}

  				monitor.done();
  				jobCollectSelectedObjects.done(Status.OK_STATUS);
  				MdLog.logInfo("jobCollectSelectedObjects done.");
  				return Status.OK_STATUS;
  			}
  		};
  		// The listener reacts only to a non-OK result, and syncExec puts the information dialog on
  		// the UI thread.
  		jobCollectSelectedObjects.addJobChangeListener(new JobChangeAdapter() {
  			public void done(IJobChangeEvent event) {
  				if (!event.getResult().isOK()) {
  					Display.getDefault().syncExec(new Runnable() {
  						public void run() {
  							MessageDialog.openInformation(Display.getDefault().getActiveShell(), "Job has been canceled",
  								"The prepare object request job has been canceled");
  						}
  					});
  				}
  			}
  		});
  		// setUser(true) shows this job's progress to the user, while the dialog jobs use
  		// setSystem(true) and stay hidden.
  		jobCollectSelectedObjects.setUser(true);
  	}

  	// prepares the job that shows request dialog A
  	private void prepareJobRequestDialog_A() {
  		// The job marks itself done at once and then blocks in syncExec while the dialog loop runs
  		// on the UI thread.
  		jobShowRequestDialog_A = new Job("Request Dialog") {
  			protected IStatus run(final IProgressMonitor monitor) {
  				// ---------------------------------------------------
  				// preparation
  				// ---------------------------------------------------
  				g_monitor = monitor;
  				g_monitor.beginTask("Collecting all objects", IProgressMonitor.UNKNOWN);

  				// ---------------------------------------------------
  				// processing
  				// ---------------------------------------------------
  				g_hasMoreWorkToDo = true;
  				monitor.done();
  				jobShowRequestDialog_A.done(Status.OK_STATUS);

  				try {
  					Display.getDefault().syncExec(new Runnable() {
  						public void run() {
  							// Needed when this job is reached without object A; it is then created
  							// from the reason and fetched once with no action.
  							if (g_currentObject_A == null) {
  								g_currentObject_A = new RequestObject_A(g_reason);
  								g_currentObject_A.setSessionId(g_sessionId);

  								requestObject_A(null);
  							}

  							String focusFieldName = null;

  							String control = "";

  							// The dialog reopens until the server sets a non-empty control value
  							// or the user leaves; an empty control after VERIFY or NEXT shows the
  							// same object again, as updated by the server.
  							while (control.equals("")) {
  								// The dialog point saved from the previous opening is handed to
  								// the object and read back after closing, so it carries across
  								// reopenings.
  								g_currentObject_A.setObjectStore(g_point_dialog_A);

  								RequestDialog_A dialog = new RequestDialog_A(MdUtil.getShellWithLocation(), g_currentObject_A);
  								dialog.open();

  								g_point_dialog_A = dialog.getDialogPoint();

  								// Any return code other than OK, NEXT, CANCEL or a negative value
  								// leaves control empty and simply reopens the dialog.
  								int dialogReturnCode = dialog.getDialogReturnCode();
  								dialog.setFocusFieldName(focusFieldName);

  								// OK sends VERIFY to the server; the loop ends only if the server
  								// then returns a control value.
  								if (dialogReturnCode == IDialogConstants.OK_ID) {
  									// ---------------------------------------------------------------------------------------------------
  									// Recount request
  									// ---------------------------------------------------------------------------------------------------
  									requestObject_A("VERIFY");
  									control = g_currentObject_A.getControlFieldValue();
  								} else if (dialogReturnCode == IDialogConstants.NEXT_ID) {
  									// ---------------------------------------------------------------------------------------------------
  									// Collecting and determine request information for objects
  									// ---------------------------------------------------------------------------------------------------
  									requestObject_A("NEXT");
  									control = g_currentObject_A.getControlFieldValue();

  									// Only a non-empty control value after NEXT starts collecting
  									// all objects; the loop then exits and the collect job runs
  									// 100 ms later.
  									if (!control.equals("")) {
  										prepareJobCollectAllObjects();
  										jobCollectAllObjects.schedule(100);
  									}
  								} else if (dialogReturnCode == IDialogConstants.CANCEL_ID || dialogReturnCode < 0) {
  									// ---------------------------------------------------------------------------------------------------
  									// closing request dialogs
  									// ---------------------------------------------------------------------------------------------------
  									control = "DONE";
  								}
  							}
  						}
  					});
  				} catch (Exception e) {
  					new MdMessage(g_sessionId, 30,
  						"showing initial request dialog", e, true);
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
  							MessageDialog.openInformation(Display.getDefault().getActiveShell(), "Job has been canceled",
  								"The show initial object request dialog has been canceled");
  						}
  					});
  				}
  			}
  		});
  		// Hidden from the progress view; its outcome is seen through the dialogs it opens.
  		jobShowRequestDialog_A.setSystem(true);
  	}

  	final void prepareJobCollectAllObjects() {
  		// Creates object B over object A, runs process to fetch the object list, then schedules
  		// dialog job B. If process throws, the error is stored in A's ERRMSG field and dialog A is
  		// shown again after 50 ms so the user can change the request.
  		jobCollectAllObjects = new Job("Collect all objects") {
  			protected IStatus run(IProgressMonitor monitor) {
  				g_monitor = monitor;
  				g_monitor.beginTask("Collecting all objects", IProgressMonitor.UNKNOWN);
  				// ---------------------------------------------------

  				g_hasMoreWorkToDo = true;

  				try {
  					// process fills and returns g_currentObject_B, so object B must exist before
  					// process runs.
  					g_currentObject_B = new RequestObject_Objects();
  					g_currentObject_B.setModel(g_currentObject_A);
  					((IModel) g_currentObject_B).setAllFieldsEditable("false");

  					g_ignoreEntryController = new IgnoreEntryController();

  					try {
  						if (!g_hasMoreWorkToDo) {
  							// ----------------------------------------------
  							// setting everything to be canceled
  							// ----------------------------------------------
  							jobCollectAllObjects.done(Status.CANCEL_STATUS);
  							MdLog.logInfo("jobCollectAllObjects canceled.");
  							return Status.CANCEL_STATUS;
  						}

  						IModel listObject = process(g_currentObject_A, g_selectedObjectModels);
  						// process returns the same object B it filled, so this assignment keeps
  						// the field pointing at the result.
  						g_currentObject_B = (ITreeObject) listObject;

  						prepareJobRequestDialog_B();
  						jobShowRequestDialog_B.schedule(100);
  					} catch (Exception e) {
  						// When the exception has no cause, the text starts with "null/" followed
  						// by the message.
  						g_currentObject_A.putField(new Field("ERRMSG", e.getCause() + "/" + e.getMessage()));
  						MdLog.logInfo("jobCollectAllObjects error received.");

  						prepareJobRequestDialog_A();
  						jobShowRequestDialog_A.schedule(50);

  						jobCollectAllObjects.done(Status.OK_STATUS);
  						return Status.OK_STATUS;
  					}
  				} catch (Exception e) {
  					// Failures outside the process call, such as building object B, are only
  					// logged and the job still ends with OK.
  					MdLog.logError(LOG, e);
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
  	 * Sends the key rows of the selected models to function C.REQO.LST in packages of at most
  	 * KEYMAX rows and merges the returned grid rows into the first response. It then builds
  	 * g_currentObject_B from that response: fields, request codes, sorted headers and one model
  	 * per returned row. For RequestObject_Objects a leading select-all model is added, and every
  	 * row model gets read-only copies of MDAGP and MDLVL.
  	 */
  	protected IModel process(IModel currentModel_A, List<IModel> selectedRequestObjects) throws UserException,
  			IllegalAccessException, InstantiationException {
  		Map<String, Field> fieldsForEachRowModel = null; // extra fields appended to every row model
  		// Row numbers inside one package start at 1 and are reset after each package is sent.
  		int rowCounter = 1;

		// CREATE OPERATION
  		Operation operation_C_REQO_LST = new Operation();

  		// CREATE CONTAINER GLOBAL
  		Container container = new Container("GLOBAL");
  		String containerFunction = "C.REQO.LST";
  		container.setFunction(containerFunction);
  		container.add(FIELD_LANGID);
  		operation_C_REQO_LST.add(container);

  		//////////////////////////////////////////////////////////////
  		// CREATE CONTAINER KEYLIST
  		container = new Container("KEYLIST");
  		container.add(currentModel_A.getKeys(containerFunction));
  		operation_C_REQO_LST.add(container);
  		
  		// The row key names, grid name and package size for the function all come from MdStore.
  		List<String> containerGridRowKeyfieldNames = MdStore.getKEYNAMSFor(containerFunction);
  		String containerGridName = MdStore.getKEYGRDFor(containerFunction);
  		int maxGridRows = MdStore.getKEYMAXFor(containerFunction);
  		
  		// Numbers the middleware calls in their description, giving mdxref_objects_1_,
  		// mdxref_objects_2_ and so on.
  		int askCounter = 1;
  		
  		int currentRow = 0;
  		List<IModel> list = selectedRequestObjects;
		
		int size = list.size();
		boolean breakBoolean = false;
		
		Operation middlewareOperation = null;
		
  		// send the selected objects in packages of at most maxGridRows rows
  		while (size > currentRow )
		{
			Rows rows = new Rows();
			// The KEYLIST container is reused for every package, so its previous grid is removed
			// before the new one is added.
			container.setGrids(null);		
				
			// Trace with maxGridRows 2 and five models: the first call carries rows 0 and 1, the
			// second rows 2 and 3, the third row 4. ROWNR keeps the index in the whole list, while
			// the Row number restarts at 1 per package.
			for (;currentRow < size && rowCounter <= maxGridRows ;currentRow++)
			{
				IModel mxo = list.get(currentRow);
				// Header entries are skipped and do not count toward the package size, though they
				// still advance currentRow.
				if (!(mxo instanceof MdXREFObjectHeader))
				{
					mxo.transformKeys(true);
					Row row = new Row(rowCounter);
					Item item = new Item("ROWNR", currentRow+ "");
					row.add(item);
				
					for (String field_keynam : containerGridRowKeyfieldNames) 
					{
						// A key missing on the model falls back to object A's field of the same
						// name; a key found on neither is left out of the row.
						Field field = mxo.getFieldsField(field_keynam);
						if (field == null) {
							field = currentModel_A.getFieldsField(field_keynam);
						}
	
						if (field != null) 	{
							item = new Item(field, true);
							row.add(item);
						}
					}
					rows.add(row);
					rowCounter++;
				}
			}
			
			// A package holding only header entries sends no call and does not advance askCounter.
			if ( !rows.getRows().isEmpty())
			{
				rowCounter = 1;
				
				Grid grid = new Grid(containerGridName);
				grid.setRows(rows);
				container.add(grid);
								
				Operation operation = ConnectionController.runMiddleware(currentModel_A, 
																		 Operation.class, operation_C_REQO_LST, 
																		 "mdxref_objects_" + askCounter + "_");
				Container containerInputOperation = operation.getContainer("SCREEN");
				
				breakBoolean = containerInputOperation.isFieldValue("GLOBALERR");
				
				// Later packages append their grid rows to the first response. If one reports
				// GLOBALERR, that flag, and RFPERR when set, is copied to the first response and
				// no further packages are sent. If the first package already reports GLOBALERR,
				// sending stops right away.
				if ( middlewareOperation != null ){
					if (breakBoolean){
						middlewareOperation.getContainer("SCREEN").setFieldValue("GLOBALERR", "true");
						if (containerInputOperation.isFieldValue("RFPERR")){
							middlewareOperation.getContainer("SCREEN").setFieldValue("RFPERR", "true");
						}
						break;
					}
					else{
						middlewareOperation.getContainer("SCREEN").getGrid(containerGridName).getRows().
																		getRows().addAll(operation.
																						 getContainer("SCREEN").
																						 getGrid(containerGridName).
																						 getRows().getRows());
					}
				} else {// first passage

					middlewareOperation = operation;
					
					if (breakBoolean){
						break;
					}
				}
				askCounter++;
			}
			rowCounter = 1;
		}  

		// save operation from server
		g_currentObject_B.setResponseOperation(middlewareOperation);

		// handle session frame
		g_currentObject_B.setThread(middlewareOperation.getThread());		
		// The row models built below take the session and thread stored on object B here.
		g_currentObject_B.setSessionId(g_sessionId);

		// to analyze result and faults from server
		if (middlewareOperation.getContainer("SCREEN") != null) {
			Container screenContainer = middlewareOperation.getContainer("SCREEN");
			// FIELDS
			g_currentObject_B.setFields(screenContainer.getFieldMap(containerFunction));
			g_currentObject_B.setRequestCodes(middlewareOperation.getRequestCodes());

			// HEADERS
			Class<?> targetClass = g_currentObject_B.getClass();
			// The SCREEN container yields the sorted headers, and the same sortedGridObjects maps
			// each returned row to fields in the loop below.
			SortedGridObjects sortedGridObjects = MdUtil.createSortedItemDescriptions(null, screenContainer,
																					 containerFunction, targetClass, 
																					 g_currentObject_B);
			g_currentObject_B.setHeaders(sortedGridObjects.getSortedHeaders());

			// ROWS/ITEMS
			g_currentObject_B.setList(new Vector<IModel>());
			List<Row> rowList = screenContainer.getRows();
			if ((rowList != null) && (!rowList.isEmpty())) {				

				// 1st model in response list holds the "select all" fields for the table columns
				if (targetClass.equals(RequestObject_Objects.class)) {
					// List index 0 then holds a model whose select-all fields head the table
					// columns; the static process skips this index when sending.
					IModel m = (IModel) targetClass.newInstance();
					for (String fieldnam : RequestObject_Objects.allSelectFieldList) {
						Field field = new Field(fieldnam, "all", "false", "true", "true", "B", 1);
						field.setTooltip("select all");
						m.putField(field);
					}

					g_currentObject_B.getList().add(m);

					// read-only MDAGP and MDLVL fields, added to every grid line model below
					fieldsForEachRowModel = new LinkedHashMap<String, Field>();					

					Field agpField = g_currentObject_B.getFieldsField("MDAGP");
					Field lvlField = g_currentObject_B.getFieldsField("MDLVL"); // has to be there!
					fieldsForEachRowModel.put("MDAGP", new Field("MDAGP", agpField.getLabel(),
																 agpField.getValue(), "false", "false",
																 agpField.getType(), agpField.getLength()));
					fieldsForEachRowModel.put("MDLVL", new Field("MDLVL", lvlField.getLabel(),
																 lvlField.getValue(), "false", "false",
																 lvlField.getType(), lvlField.getLength()));
				}

				// models below (grid lines)
				int counter = 1;
				// Each returned row becomes a new model of object B's class; with the select-all
				// model present, row n ends up at list index n + 1.
				for (Row row : rowList) {
					IModel m = (IModel) targetClass.newInstance();
					m.setFields(row.getSortedItemsMapAsFields(sortedGridObjects));
					m.setSessionId(g_sessionId);
					m.setThread(g_currentObject_B.getThread());	// provide the model with the thread id from the current container

					if (targetClass.equals(RequestObject_Objects.class)) {
						// The same two Field instances are put into every row model, so changing
						// one on a row changes it on all rows.
						m.getFields().putAll(fieldsForEachRowModel);
					}

					g_currentObject_B.getList().add(m); // last index
				}
			}
		}
		
		g_currentObject_B.showMessages();
		g_currentObject_B.setFieldValue("CAPTION", currentModel_A.getFieldValue("CAPTION"), false);
		return g_currentObject_B;
  	}

  	// prepares the job that shows request dialog B
  	private void prepareJobRequestDialog_B() {
  		// Opens the object dialog on the UI thread. NEXT and OK both start the submit job, and
  		// BACK reschedules dialog job A after 50 ms. Any other code ends the flow without further
  		// jobs.
  		jobShowRequestDialog_B = new Job("Request Dialog") {
  			protected IStatus run(final IProgressMonitor monitor) {
  				g_monitor = monitor;

  				// ---------------------------------------------------
  				// processing
  				// ---------------------------------------------------
  				g_hasMoreWorkToDo = true;
  				jobShowRequestDialog_B.done(Status.OK_STATUS);
  				MdLog.logInfo("jobShowRequestDialog_B done.");

  				try {
  					Display.getDefault().syncExec(new Runnable() {
  						public void run() {
  							try {
  								RequestObjectsDialog dialog = new RequestObjectsDialog(g_currentObject_B);
  								dialog.open();

  								int dialogReturnCode = dialog.getDialogReturnCode();

  								if (dialogReturnCode == IDialogConstants.NEXT_ID) {
  									prepareRequestJob3();
  									requestJob3.schedule();
  								} else if (dialogReturnCode == IDialogConstants.OK_ID) {
  									prepareRequestJob3();
  									requestJob3.schedule();
  								} else if (dialogReturnCode == IDialogConstants.BACK_ID) {
  									// Object A keeps its values, so dialog A reopens showing the
  									// last request.
  									jobShowRequestDialog_A.schedule(50);
  								}
  							} catch (Exception e) {
  								new MdMessage(g_sessionId, 30,
  									"with request dialog files", e, true);
  							}
  						}
  					});

  				} catch (Exception e) {
  					new MdMessage(g_sessionId, 30, "showing the request dialog",
  						e, true);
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
  	 * Marks object B for a real request and restores its fields. It then sends the request with
  	 * requestObject_B and merges the answer with updateCurrentModel_B on the UI thread. A finished
  	 * message appears only after the user cancels the error dialog.
  	 */
  	private void prepareRequestJob3() {
  		requestJob3 = new Job("Request objects") {
  			protected IStatus run(IProgressMonitor monitor) {
  				// The child count only sizes the progress task.
  				int objectCount = g_currentObject_B.getChildren().length;

  				g_monitor = monitor;
  				g_monitor.beginTask("Request objects", objectCount);
  				// ---------------------------------------------------

  				g_hasMoreWorkToDo = true;

  				g_currentObject_B.putField(new Field("CHKONLY", "false", false));
  				g_currentObject_B.putField(new Field("REQRMT", "true", false));
  				g_currentObject_B.recoverFields();

  				Display.getDefault().syncExec(new Runnable() {
  					public void run() {
  						boolean nok = true;

  						// The request is repeated while the server reports ERRFND and the user
  						// chooses code 0 to retry. Code 1 finishes, code 14 goes back to dialog A,
  						// and any other code ends the loop.
  						while (nok) {
  							try {
  								// A UserException is reported and the loop still goes on, so the
  								// update that follows works on whatever response object B held
  								// before.
  								requestObject_B("requestObject_B_Request_");
  							} catch (UserException e) {
  								new MdMessage(g_sessionId, 30, "UserException - requestObject_B", e, true);
  							}

  							updateCurrentModel_B();

  							if (g_currentObject_B.isFieldValue("ERRFND")) {
  								RequestObjectsDialog dialog = new RequestObjectsDialog(g_currentObject_B);
  								dialog.open();
  								int dialogReturnCode = dialog.getDialogReturnCode();

  								if (dialogReturnCode == IDialogConstants.OK_ID) {
  									// OK leaves nok true, so the request is sent again; setting
  									// only g_continueProcess false does not produce the finished
  									// message.
  									g_continueProcess = false;
  								} else if (dialogReturnCode == IDialogConstants.CANCEL_ID) {
  									nok = false;
  									g_continueProcess = false;
  									// Cancel is the only answer that sets both flags the finished
  									// message needs.
  									g_processFinished = true;
  								} else if (dialogReturnCode == IDialogConstants.BACK_ID) {
  									nok = false;
  									g_continueProcess = false;
  									g_processFinished = false;
  									// BACK returns to dialog A with g_processFinished false, so no
  									// finished message is shown.
  									jobShowRequestDialog_A.schedule(50);
  									g_monitor.done();
  								} else {
  									// dialog closed without a handled button
  									nok = false;
  								}
  							} else {
  								nok = false;
  							}
  						} // end of while
  					}

  				});

  				// With no ERRFND, both flags keep their previous values, so the message depends on
  				// an earlier run.
  				if (!g_continueProcess) {
  					if (g_processFinished) {
  						Display.getDefault().syncExec(new Runnable() {

  							public void run() {
  							   MessageDialog.openInformation(g_shell, "Object request finished", "The object request finished.");
  							}
  						});

  					}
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
  	 * Merges the latest response into object B: request codes, fields for the list function, and
  	 * headers in HEADER_FIELDS_B order. It also applies the row results to the selected children.
  	 * The i-th selected child receives row i, so the match relies on the response listing rows in
  	 * the order the selected children have.
  	 */
  	private void updateCurrentModel_B() {
  		Operation operation = g_currentObject_B.getResponseOperation();
  		if (operation.getContainer("SCREEN") != null) {
  		 	Container screenContainer = operation.getContainer("SCREEN");
  		 	g_currentObject_B.setRequestCodes(operation.getRequestCodes());
  		 	
  		 	String functionB = g_currentObject_B.getLIST_FUNCTION();
  		 	Map<String, Field> fields = screenContainer.getFieldMap(functionB);
  		 	g_currentObject_B.addUpdateFields(fields);
  		 	
  		 	Map<String, Item> headerMap = new LinkedHashMap<String, Item>();
  		 	Map<String, Item> headers = screenContainer.getHeaders(functionB);
  		 	// Example: a response without an ERRMSG header still yields an ERRMSG column, built as
  		 	// an Item from the name given twice.
  		 	for (String fieldName : HEADER_FIELDS_B) {
  		 		Item item = headers.get(fieldName);
  		 		if (item != null) {
  		 			headerMap.put(fieldName, item);
  		 		} else {
  		 			headerMap.put(fieldName, new Item(fieldName,fieldName));
  		 		}
  		 	}
  		 	g_currentObject_B.setHeaders(headerMap);
  		 	
  		 	List<Row> rows = screenContainer.getRows();
  		 	ITreeObject[] children = g_currentObject_B.getChildren();
  		 	int i = 0;
  		 	for (ITreeObject iTreeObject : children) {
				// Children that are not selected are skipped and do not advance i.
				if (iTreeObject.isFieldValue("Selection")) {
					// A response with fewer rows leaves the remaining selected children without
					// row data, but their Selection field is still rewritten.
					if (rows.size() > i) {
						Row row = rows.get(i);	
						if (row != null) {
							iTreeObject.addUpdateFields(row.getSortedItemsMapAsFieldsOld(functionB));
						}
					}
					
					// Selection is rewritten from ERRROW and IGNROW. A row with IGNROW set gets
					// false with the last flag "false", and an error row without IGNROW gets false
					// with it "true". A clean row stays true with "true" in both flag positions.
					if (iTreeObject.isFieldValue("ERRROW")) {
						if (iTreeObject.isFieldValue("IGNROW")) {
							iTreeObject.putField(new Field("Selection","Selection","false","false","false","B",1));
						} else {
							iTreeObject.putField(new Field("Selection","Selection","false","false","true","B",1));
						}
					} else {
						if (iTreeObject.isFieldValue("IGNROW")) {
							iTreeObject.putField(new Field("Selection","Selection","false","false","false","B",1));
						} else {
							iTreeObject.putField(new Field("Selection","Selection","true","true","true","B",1));
						}
					}

		  		 	i++;
		  		}
  		 	}
  		}
  	}

  	/**
  	 * Sends a GLOBAL container with the language and list function plus object B's keys, and
  	 * stores the result on object B; the submit loop then calls updateCurrentModel_B.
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

  		Operation resultOperation = ConnectionController.runMiddleware(g_currentObject_B, Operation.class, operation,
  																	   description);

  		g_currentObject_B.setOnlyResponseOperation(resultOperation);
  	}
  	
  	
  	/**
  	 * Sends the selected rows of the model's list to C.REQM.UPD in packages of at most KEYMAX rows
  	 * and stores the first response on the model. Grid rows from later packages are appended to
  	 * it. Packaging, numbering and the GLOBALERR stop work as in the instance process.
  	 */
  	public static void process(IModel currentRequestObject) throws UserException
  	{
		// Prepare Operation
        Operation operation = new Operation();

        // Container GLOBAL
        Container container = new Container("GLOBAL");
        
        String functionName = "C.REQM.UPD";
		
        container.setFunction(functionName);
        container.add(FIELD_LANGID);
        operation.add(container);

        // Container KEYLIST
        container = new Container("KEYLIST");
        container.add(currentRequestObject.getKeys(functionName));
        operation.add(container);
        
        List<String> keyfieldNames = MdStore.getKEYNAMSFor(functionName);
        String gridGroup = MdStore.getKEYGRDFor(functionName);
        int maxLineCount = MdStore.getKEYMAXFor(functionName);
        int requestCounter = 1;
		int rowCounter = 1;
		
		int currentRow = 0;
		List<IModel> a_SelectedObjects = currentRequestObject.getList();
		int size = a_SelectedObjects.size();
		boolean breakBoolean = false; 
		Operation mdxrefOperation = null;
		Operation outOperation = null; 		
		
		// send the selected rows in packages of at most maxLineCount rows
  		while (size > currentRow )
		{
			Rows rows = new Rows();
			// Removes the previous package's grid from the reused KEYLIST container.
			container.setGrids(null);		
				
			for (;currentRow < size && rowCounter <= maxLineCount;currentRow++)
			{
				// current model out of the the models list
				IModel currentModel = a_SelectedObjects.get(currentRow);
				
				// the first model holds the "select all" fields and is skipped
				if (currentRow > 0 && isSelected(currentModel)) 
				{
					Row row = new Row(rowCounter);
					
					// ROWNR is the index in the full list, so the first selectable row sends ROWNR
					// 1.
					Item item = new Item("ROWNR", currentRow+ "");
					row.add(item);
				
					for (String fieldName : keyfieldNames) 
					{
						// Unlike the instance process, a key missing on the row model has no
						// fallback and is left out.
						Field field = currentModel.getFieldsField(fieldName);
						if (field != null)
						{
							item = new Item(field, true);
							row.add(item);
						}
					}
			
					rows.add(row);
					rowCounter++;
				}
			}
			
			if ( !rows.getRows().isEmpty())
			{
				rowCounter = 1;
				
				Grid grid = new Grid(gridGroup); 
				grid.setRows(rows);       
				container.add(grid);
								
				// The description numbers the calls requestObjects_1_, requestObjects_2_ and so
				// on.
				outOperation = ConnectionController.runMiddleware(currentRequestObject, 
																  Operation.class, operation, 
																  "requestObjects_" + requestCounter + "_");
				Container containerInputOperation = outOperation.getContainer("SCREEN");
				
				breakBoolean = containerInputOperation.isFieldValue("GLOBALERR");
				
				if ( mdxrefOperation != null ){
					if (breakBoolean){
						mdxrefOperation.getContainer("SCREEN").setFieldValue("GLOBALERR", "true");
						if (containerInputOperation.isFieldValue("RFPERR")){
							mdxrefOperation.getContainer("SCREEN").setFieldValue("RFPERR", "true");
						}
						break;
					}
					else{
						mdxrefOperation.getContainer("SCREEN").getGrid(gridGroup).getRows().
																		getRows().addAll(outOperation.
																						 getContainer("SCREEN").
																						 getGrid(gridGroup).
																						 getRows().getRows());
					}
				} else {// first passage

					mdxrefOperation = outOperation;
					
					if (breakBoolean){
						break;
					}
				}
				requestCounter++;
			}
			rowCounter = 1;
		}  
      
        // If no row was selected, no call is made and the model receives a null response.
        currentRequestObject.setOnlyResponseOperation(mdxrefOperation);
  	}
  	
  	/**
  	 * A row counts as selected when any field in selectFieldList is editable and true; each listed
  	 * field must exist on the model.
  	 */
  	private static boolean isSelected(IModel currentRequestObject){
  	    
		for (String fieldName : RequestObject_Objects.selectFieldList) 
		{
			Field field = currentRequestObject.getFieldsField(fieldName);
			
			if 	( field.canEdit() && field.getBooleanValue())
			{
				return true;
			}	
		}
		
		return false;

  	}

  	/**
  	 * Package-level static helpers expose a controller's private prepare methods, jobs, flags and
  	 * shell to other classes in this package.
  	 */
  	static void prepareJobRequestDialog_AOn(RequestObjectsController controller) {
  		controller.prepareJobRequestDialog_A();
  	}

  	static Job jobShowRequestDialog_AOf(RequestObjectsController controller) {
  		return controller.jobShowRequestDialog_A;
  	}

  	static Job jobCollectSelectedObjectsOf(RequestObjectsController controller) {
  		return controller.jobCollectSelectedObjects;
  	}

  	static void prepareJobRequestDialog_BOn(RequestObjectsController controller) {
  		controller.prepareJobRequestDialog_B();
  	}

  	static Job jobShowRequestDialog_BOf(RequestObjectsController controller) {
  		return controller.jobShowRequestDialog_B;
  	}

  	static Logger logger() {
  		return LOG;
  	}

  	static void prepareRequestJob3On(RequestObjectsController controller) {
  		controller.prepareRequestJob3();
  	}

  	static Job requestJob3Of(RequestObjectsController controller) {
  		return controller.requestJob3;
  	}

  	static void requestObject_BOn(RequestObjectsController controller, String description) throws UserException {
  		controller.requestObject_B(description);
  	}

  	static void updateCurrentModel_BOn(RequestObjectsController controller) {
  		controller.updateCurrentModel_B();
  	}

  	/**
  	 * These setters write the flags that the submit job reads when deciding on the finished
  	 * message.
  	 */
  	static void setContinueProcessOf(RequestObjectsController controller, boolean continueProcess) {
  		controller.g_continueProcess = continueProcess;
  	}

  	static void setProcessFinishedOf(RequestObjectsController controller, boolean processFinished) {
  		controller.g_processFinished = processFinished;
  	}

  	static boolean continueProcessOf(RequestObjectsController controller) {
  		return controller.g_continueProcess;
  	}

  	static boolean processFinishedOf(RequestObjectsController controller) {
  		return controller.g_processFinished;
  	}

  	static Shell shellOf(RequestObjectsController controller) {
  		return controller.g_shell;
  	}
}
