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
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Drives an object request in stages, each run as its own Eclipse job: collect the selected
 * objects, show request dialog A, collect all related objects from the server, show request dialog
 * B, then send the request. Dialogs run on the UI thread through syncExec, and each stage
 * schedules the next one from inside it.
 */
public class RequestArchiveObjectsController extends BaseObjectRequestController {
  private static Logger LOG = LogManager.getLogger(RequestArchiveObjectsController.class);
  // List of header fields to display in the control table from table B
  private final static List<String> HEADER_FIELDS_B = Arrays.asList("MODIFY", "RECOMP", "UPDATE", "DELETE", "MDOBJN", "MDOBJT", "MDOBJA",
      "MDOBJD", "CRTDAT", "OBJREQ", "ERRMSG");
  /** jobCollectSelectedObjects is run to collect selected objects */
  private Job jobCollectSelectedObjects = null;
  /** jobShowRequestDialog_A is run to display request dialog A */
  private Job jobShowRequestDialog_A = null;
  /** jobCollectAllObjects is run to collect all objects */
  private Job jobCollectAllObjects = null;
  /** jobShowRequestDialog_B is run to display request dialog B */
  private Job jobShowRequestDialog_B = null;
  /** jobNextFunction is run to run next functions */
  private Job jobNextFunction = null;
  /** requestJob3 is run in its own thread */
  private Job requestJob3 = null;
  /** used to point to current active Shell */
  private Shell g_shell = null;
  /** controls if request continues */
  private boolean g_continueProcess = true;
  /** controls if request is finished */
  private boolean g_processFinished = false;

  /**
   * Shortcut for a request that does not come from XA; the session id is taken from the first
   * selected object.
   */
  public void controlObjectRequests(String reason,
                                    List<IModel> selectedObjects) {
    controlObjectRequests(reason, selectedObjects, false, false);
  }

  /**
   * Controls object request process.
   *
   * @param reason
   *          Reason for object request.
   * @param selectedObjects
   *          List of selected objects of object request.
   */
  public void controlObjectRequests(String reason, List<IModel> selectedObjects, boolean fromXA, boolean defaultRepository) {
    // Both values are kept in inherited fields because the jobs scheduled below read them later,
    // on other threads.
    g_reason = reason;
    g_selectedObjectModels = selectedObjects;

    // With fromXA, the session is resolved from the selected objects. A null session id ends the
    // call without any message, and an id below 1 means the connection failed.
    if (fromXA) {
      // determine sessionId for selected object for calls from XA
      determineSessionId(defaultRepository,
                         new LocationObject("RequestArchiveObjects", g_selectedObjectModels));
      if (g_sessionId != null) {
        if (g_sessionId.intValue() > 0) {
          IseriesSession iSeriesSession = ConnectionController.getISeriesSession(g_sessionId);
          // The collect job only starts when the session allows XA. The session id is then copied
          // onto every selected model so that later server calls use it.
          if (iSeriesSession.isXaAllowed()) {
            // set the sessionId for the models
            for (IModel modelObject : selectedObjects) {
              modelObject.setSessionId(g_sessionId);
            }

            prepareJobCollectSelectedObjects();
            jobCollectSelectedObjects.schedule();
          }
          else {
            new MdMessageDialog(30, "XA interface license", "XA interface license not valid.");
          }
        } // if (g_sessionId.intValue() > 0) 
        else {
          // sessionId is < 1 -> error in connection
          MessageDialog.openError(Display.getDefault().getActiveShell(), "Error establishing connection", "The connection to the repository could not be opened, please contact your administrator");
        }
      } // if (g_sessionId != null)
    } // if (fromXA)
    else {
      // the sessionId is set as default
      if (g_selectedObjectModels != null && !g_selectedObjectModels.isEmpty()) {
        // all objects have the same sessionId
        g_sessionId = g_selectedObjectModels.get(0).getSessionId();
        // Without XA, an empty or null selection starts nothing. The first model's session id is
        // used for all of them.
        prepareJobCollectSelectedObjects();
        jobCollectSelectedObjects.schedule();
      }
    }

  }

  /**
   * Prepares job to collect all selected objects.
   */
  private void prepareJobCollectSelectedObjects() {
    // The g_hasMoreWorkToDo check below follows the line that sets it to true, so within this
    // method the cancel branch is never taken.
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

          // Request A is made by reflection from the class of the first selected model, so that
          // class needs an accessible no-argument constructor. An existing request A is reused,
          // which keeps earlier input when this stage is entered again.
          if (g_currentObject_A == null) {
            // construct object request A from first selected object
            g_currentObject_A = g_selectedObjectModels.get(0).getClass().newInstance();
            g_currentObject_A.setModel(g_selectedObjectModels.get(0));
            g_currentObject_A.setSessionId(g_sessionId);
          }
          prepareJobRequestDialog_A();
          jobShowRequestDialog_A.schedule(100);
        }
        catch (Exception e) {
          new MdMessage(g_sessionId, 30, "obtaining information for selected objects in object request from server", //
                        e, true);
        }
        monitor.done();

        jobCollectSelectedObjects.done(Status.OK_STATUS);
        MdLog.logInfo("jobCollectSelectedObjects canceled.");
        return Status.OK_STATUS;
      }
    };
    // Listener shared by every stage: any result other than OK shows a cancel notice on the UI
    // thread.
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
    jobCollectSelectedObjects.setUser(true);
  }

  /**
   * Prepares job to handle selected objects.
   */
  private void prepareJobRequestDialog_A() {
    // The job reports itself done before the dialog opens. The actual work happens in the syncExec
    // block, which holds this worker thread until the UI thread leaves the dialog loop.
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
                // The same lazy construction as in the collect job, so this stage also works when
                // it is scheduled again after an error in a later stage.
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
                  // The dialog position is handed back in before each open and read out after it,
                  // so a reopened dialog appears where the user left it.
                  g_currentObject_A.setObjectStore(g_point_dialog_A);
                  RequestDialog_A dialog = new RequestDialog_A(Display.getDefault().getActiveShell(), g_currentObject_A);
                  dialog.open();
                  g_point_dialog_A = dialog.getDialogPoint();
                  int dialogReturnCode = dialog.getDialogReturnCode();
                  dialog.setFocusFieldName(focusFieldName);
                  if (dialogReturnCode == 10) {
                    // Response received
                    requestObject_A("SAVE");
                    // After SAVE the loop only ends when the server set DONE. The next functions
                    // are then scheduled instead of dialog B.
                    if (!g_currentObject_A.isFieldValue("DONE")) {
                      control = "";
                    }
                    else {
                      control = "DONE";
                    }
                    if (!control.equals("")) {
                      // process is done, process NXT function
                      prepareJobNextFunction();
                      jobNextFunction.schedule(100);
                    }
                  } // if SAVE
                  else if (dialogReturnCode == 15) {
                    requestObject_A("NEXT");
                    // After NEXT, any non-empty control field ends the loop. Collecting all
                    // objects then decides whether dialog B appears, or whether dialog A returns
                    // with an error.
                    control = g_currentObject_A.getControlFieldValue();
                    if (!control.equals("")) {
                      // done -> create and show B, error -> create and show A
                      prepareJobCollectAllObjects();
                      jobCollectAllObjects.schedule(100);
                    }
                  }
                  else if (dialogReturnCode == 1 || dialogReturnCode < 0) {
                    control = "DONE";
                  }
                }
              }
              catch (InstantiationException e) {
                MdLog.logError(LOG, e);
              }
              catch (IllegalAccessException e) {
                MdLog.logError(LOG, e);
              }
            }
          });
        }
        catch (Exception e) {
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

  private void prepareJobNextFunction() {
    jobNextFunction = new Job("Process next functions") {
      protected IStatus run(IProgressMonitor monitor) {
        g_monitor = monitor;
        g_monitor.beginTask("Next functions started", 1);
        g_hasMoreWorkToDo = true;
        Display.getDefault().syncExec(new Runnable() {
          @Override
          public void run() {
            // The next functions open dialogs, so they run on the UI thread.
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

  // handle version conflicts and C.LNKO.LST function
  private void processNxtfun() {
    // NXTFUN1 picks the first follow-up. C.LNKO.LST in NXTFUN2 only runs after the
    // version-conflict step, not on its own.
    String nxtfun1 = g_currentObject_A.getFieldValue("NXTFUN1");
    String nxtfun2 = g_currentObject_A.getFieldValue("NXTFUN2");
    ObjectController objectController = new ObjectController();
    if (nxtfun1.equals("C.VERS.LST")) {
      // show version conflicting objects
      objectController.doVersionConflictStatusProcess(Display.getDefault().getActiveShell(), g_currentObject_A);
      if (nxtfun2.equals("C.LNKO.LST")) {
        // show all objects (i.e. selected object plus linked objects)
        objectController.doRequestLinkedObjectProcess(g_currentObject_A);
      }
    }
    else if (nxtfun1.equals("C.LNKO.LST")) {
      // show all objects (i.e. selected object plus linked objects)
      objectController.doRequestLinkedObjectProcess(g_currentObject_A);
    }
  }

  private void prepareJobCollectAllObjects() {
    jobCollectAllObjects = new Job("Collect all objects") {
      protected IStatus run(IProgressMonitor monitor) {
        g_monitor = monitor;
        g_monitor.beginTask("Collecting all objects", IProgressMonitor.UNKNOWN);
        g_hasMoreWorkToDo = true;
        try {
          // Request B must exist before process runs, because process writes response, fields and
          // rows into g_currentObject_B. The return value then replaces it.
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
            g_currentObject_B = (ITreeObject)listObject;

            prepareJobRequestDialog_B();
            jobShowRequestDialog_B.schedule(100);
          }
          catch (Exception e) {
            // insert error message from catched exception into error message field of table A
            g_currentObject_A.putField(new Field("ERRMSG", e.getCause() + "/" + e.getMessage()));
            MdLog.logInfo("jobCollectAllObjects error received.");
            // Return control to dialog A when error received
            prepareJobRequestDialog_A();
            jobShowRequestDialog_A.schedule(50);
            jobCollectAllObjects.done(Status.OK_STATUS);
            return Status.OK_STATUS;
          }
        }
        catch (Exception e) {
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
   * All selected objects from object request dialog A are transmitted to the server in packages to get all objects.
   *
   * @param g_currentObject_A
   *          Model node running the request.
   * @param g_selectedObjects
   * @throws UserException
   * @throws InstantiationException
   * @throws IllegalAccessException
   */
  protected IModel process(IModel g_currentObject_A,
                           List<IModel> g_selectedObjects) throws UserException, IllegalAccessException, InstantiationException {
    // Stays null unless the target class is RequestObject_Objects. It is only read for that class.
    Map<String, Field> fieldsForEachRowModel = null;
    // Start operation
    Operation operation = new Operation();

    // Prepare container of function and language
    Container cont = new Container("GLOBAL");
    String function = "C.REQO.LST";
    cont.setFunction(function);
    cont.add(FIELD_LANGID);
    operation.add(cont);

    // Prepare keylist container
    cont = new Container("KEYLIST");
    // current object has only the keys of the function of this object
    cont.add(g_currentObject_A.getKeys(function));
    operation.add(cont);

    List<String> keynams = MdStore.getKEYNAMSFor(function);
    String keygrd = MdStore.getKEYGRDFor(function);

    // KEYMAX limits the rows per package. For example, with a KEYMAX of 50 and 120 objects, three
    // packages of 50, 50 and 20 rows are sent (fewer if XREF headers are skipped).
    int keymax = MdStore.getKEYMAXFor(function);
    // selected objects
    int packageCounter = 1;
    int rowCounter = 1;
    int indexCounter = 0;
    List<IModel> models = g_selectedObjects;
    int totalModels = models.size();
    boolean globalErrFound = false;
    Operation totalOperation = null;
    while (totalModels > indexCounter) {
      Rows rows = new Rows();
      // The previous package's grid is removed so that each send carries only its own rows.
      cont.setGrids(null);
      for (; indexCounter < totalModels && rowCounter <= keymax; indexCounter++) {
        IModel mo = models.get(indexCounter);
        // ignore xref objects
        if (!(mo instanceof MdXREFObjectHeader)) {
          // transform mdcms key fields to global specified key fields
          mo.transformKeys(true);

          Row row = new Row(rowCounter);
          row.add(new Item("ROWNR", String.valueOf(indexCounter)));
          for (String keynam : keynams) {
            // keys should be obtained from selected object
            Field field = mo.getFieldsField(keynam);
            // A key missing on the selected object is taken from request A. A key found on neither
            // is left out of the row.
            if (field == null) {
              // keynam field is not found in mo fields, get keynam from parent object of mo
              field = g_currentObject_A.getFieldsField(keynam);
            }
            if (field != null) {
              row.add(new Item(field, true));
            }
          }
          rows.add(row);
          rowCounter++;
        }
      }
      // A package made only of XREF headers is not sent, and the package counter does not advance
      // for it.
      if (!rows.getRows().isEmpty()) {
        rowCounter = 1;
        // There is at least one row to process
        Grid grid = new Grid(keygrd);
        grid.setRows(rows);
        cont.add(grid);
        // run on server
        Operation outOperation = ConnectionController.runMiddleware(g_currentObject_A, Operation.class, operation,
                                                                    "mdxref_objects_" + packageCounter + "_");
        Container screenContainer = outOperation.getContainer("SCREEN");
        globalErrFound = screenContainer.isFieldValue("GLOBALERR");
        // could also be a RFPERR; entry in whole response is not possible
        // when GLOBALERR is found entry in whole response is not possible
        if (totalOperation != null) {
          if (globalErrFound) {
            totalOperation.getContainer("SCREEN").setFieldValue("GLOBALERR", "true");

            if (screenContainer.isFieldValue("RFPERR")) {
              totalOperation.getContainer("SCREEN").setFieldValue("RFPERR", "true");
            }
            // Abort running of packaged requests if global error received - errors for single rows are not regarded
            break;
          }
          totalOperation.getContainer("SCREEN").getGrid(keygrd).getRows().getRows()
              .addAll(outOperation.getContainer("SCREEN").getGrid(keygrd).getRows().getRows());
        }
        else {
          totalOperation = outOperation;
          // abort running of packaged requests if global error received
          if (globalErrFound) {
            break;
          }
        }
        // Set Packagecounter for next package
        packageCounter++;
      }
      rowCounter = 1;
    }

    // Object Request Model B
    g_currentObject_B.setResponseOperation(totalOperation);
    g_currentObject_B.setThread(totalOperation.getThread());

    g_currentObject_B.setSessionId(g_sessionId);

    if (totalOperation.getContainer("SCREEN") != null) {
      Container screenContainer = totalOperation.getContainer("SCREEN");
      g_currentObject_B.setFields(screenContainer.getFieldMap(function));

      g_currentObject_B.setRequestCodes(totalOperation.getRequestCodes());

      Class<?> targetClass = g_currentObject_B.getClass();
      SortedGridObjects sortedGridObjects = MdUtil.createSortedItemDescriptions(null, screenContainer, function, targetClass,
                                                                                g_currentObject_B);

      g_currentObject_B.setHeaders(sortedGridObjects.getSortedHeaders());

      g_currentObject_B.setList(new Vector<IModel>());

      List<Row> rows = screenContainer.getRows();
      if (rows != null && !rows.isEmpty()) {

        // Create artifical first row for selecting all rows
        if (targetClass.equals(RequestObject_Objects.class)) {
          IModel tempModel = (IModel)targetClass.newInstance();
          for (String allSelectField : RequestObject_Objects.allSelectFieldList) {
            Field field = new Field(allSelectField, "all", "false", "true", "true",
                "B", 1);
            field.setTooltip("select all");
            tempModel.putField(field);
          }
          g_currentObject_B.getList().add(tempModel); // first row here
          // MDAGP and MDLVL come from request B's own fields and are copied onto every row as
          // non-editable fields. This needs both fields to be in the screen response.
          fieldsForEachRowModel = new LinkedHashMap<String, Field>();
          Field mdagpField = g_currentObject_B.getFieldsField("MDAGP");
          Field mdlvlField = g_currentObject_B.getFieldsField("MDLVL");
          fieldsForEachRowModel.put("MDAGP",
              new Field("MDAGP", mdagpField.getLabel(), mdagpField.getValue(), //
                  "false", "false", mdagpField.getType(), mdagpField.getLength()));
          fieldsForEachRowModel.put("MDLVL",
              new Field("MDLVL", mdlvlField.getLabel(), mdlvlField.getValue(), //
                  "false", "false", mdlvlField.getType(), mdlvlField.getLength()));
        }

        for (Row row : rows) {
          IModel tempModel = (IModel)targetClass.newInstance();
          // Row fields are built in the order of the sorted headers, so the columns line up with
          // the header list.
          tempModel.setFields(row.getSortedItemsMapAsFields(sortedGridObjects));
          tempModel.setSessionId(g_sessionId);
          tempModel.setThread(g_currentObject_B.getThread());
          if (targetClass.equals(RequestObject_Objects.class)) {
            // add additional field value to model node, necessary when checking selection
            tempModel.getFields().putAll(fieldsForEachRowModel);
          }
          g_currentObject_B.getList().add(tempModel);
        }
      }
    }

    g_currentObject_B.showMessages();
    return g_currentObject_B;
  }

  /**
   * Prepares job to run request objects dialog.
   */
  private void prepareJobRequestDialog_B() {
    jobShowRequestDialog_B = new Job("Request Dialog") {
      @Override
      protected IStatus run(IProgressMonitor monitor) {
        g_monitor = monitor;
        // Here too the job reports itself done before the dialog runs. Its result is always OK, so
        // the cancel listener below never fires.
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
                // Codes 15 and 0 both send the request. Code 14 shows dialog A again, using the
                // job already prepared. Any other code ends the process.
                if (dialogReturnCode == 15) {
                  // commit process
                  prepareRequestJob3();
                  requestJob3.schedule();
                }
                else if (dialogReturnCode == 0) {
                  // commit process
                  prepareRequestJob3();
                  requestJob3.schedule();
                }
                else if (dialogReturnCode == 14) {
                  // show initial request dialog
                  jobShowRequestDialog_A.schedule(50);
                }
              }
              catch (Exception e) {
                new MdMessage(g_sessionId, 30, "with request dialog files", e, true);
              }
            }
          });
        }
        catch (Exception e) {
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

  private void prepareRequestJob3() {
    requestJob3 = new Job("Request objects") {
      protected IStatus run(IProgressMonitor monitor) {
        int objectCount = g_currentObject_B.getChildren().length;
        g_monitor = monitor;
        // The progress total is the number of children of B, which includes the select-all row.
        g_monitor.beginTask("Request objects", objectCount);

        g_hasMoreWorkToDo = true;

        // CHKONLY is cleared and REQRMT is set before recoverFields, so that the following
        // requests perform the request rather than only checking it.
        g_currentObject_B.putField(new Field("CHKONLY", "false", false));
        g_currentObject_B.putField(new Field("REQRMT", "true", false));
        g_currentObject_B.recoverFields();

        Display.getDefault().syncExec(new Runnable() {
          @Override
          public void run() {
            boolean nok = true;
            // The request is repeated while the server reports ERRFND and the user answers 0 in
            // the error dialog. Code 1 marks the process finished, and 14 goes back to dialog A.
            // Any other code repeats the loop and sends the request again.
            while (nok) {

              try {
                // A UserException is shown to the user, and the loop then goes on with whatever
                // response the model already holds.
                requestObject_B("requestObject_B_Request_");
              }
              catch (UserException e1) {
                new MdMessage(g_sessionId, 30, "UserException - requestObject_B", e1, true);
              }
              updateCurrentModel_B();
              if (g_currentObject_B.isFieldValue("ERRFND")) {
                RequestObjectsDialog dialog = new RequestObjectsDialog(g_currentObject_B);
                dialog.open();
                int dialogReturnCode = dialog.getDialogReturnCode();
                if (dialogReturnCode == 0) {
                  // loop through dialog again
                  g_continueProcess = false;
                }
                else if (dialogReturnCode == 1) {
                  nok = false;
                  g_continueProcess = false;
                  g_processFinished = true;
                }
                else if (dialogReturnCode == 14) {
                  nok = false;
                  g_continueProcess = false;
                  g_processFinished = false;
                  // show initial request dialog
                  jobShowRequestDialog_A.schedule(50);
                  g_monitor.done();
                }
              }
              else {
                nok = false;
              }

            }
          }
        });

        // The finished message only appears when the user chose code 1 in the error dialog. A run
        // without errors leaves these flags unchanged.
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
   * This method sets the fields to the child objects of the object request model.
   */
  private void updateCurrentModel_B() {
    // results from server
    Operation operation = g_currentObject_B.getResponseOperation();
    if (operation.getContainer("SCREEN") != null) {
      Container screenContainer = operation.getContainer("SCREEN");
      g_currentObject_B.setRequestCodes(operation.getRequestCodes());

      // function of the list, needed to get the headers
      String function = g_currentObject_B.getLIST_FUNCTION();
      g_currentObject_B.addUpdateFields(screenContainer.getFieldMap(function));

      // update headers of dialog B to get corresponding codes

      // Map has the same sequence as displayed in dialog
      Map<String, Item> headerItemsNew = new LinkedHashMap<String, Item>();

      //Get headers of last object request
      Map<String, Item> headerItems = screenContainer.getHeaders(function);

      // go through predefined list and get those fields from header which are defined in header list
      for (String headerFieldName : HEADER_FIELDS_B) {
        Item item = headerItems.get(headerFieldName);
        if (item != null) {
          // update item has header field which is part of predefined list of header fields
          headerItemsNew.put(headerFieldName, item);
        }
        else {
          // no item found with id headerFieldName -> add header field to headers
          headerItemsNew.put(headerFieldName, new Item(headerFieldName, headerFieldName));
        }
      }

      g_currentObject_B.setHeaders(headerItemsNew);

      List<Row> rows = screenContainer.getRows();
      ITreeObject[] children = g_currentObject_B.getChildren();
      // The counter only advances on selected children. The server's rows are therefore matched,
      // in order, to the selected children, not to all children.
      int counter = 0;
      for (ITreeObject fi : children) {
        if (fi.isFieldValue("Selection")) {
          // if select column of table sheet is selected, update sheet row
          if (rows.size() > counter) {
            Row row = rows.get(counter);
            if (row != null) {
              // Map has the same sequence as displayed in dialog
              fi.addUpdateFields(row.getSortedItemsMapAsFieldsOld(function));
            }
          }
          // Rows that are ignored (IGNROW) end up unselected and not editable. Error rows that are
          // not ignored end up unselected but editable. All other rows stay selected and editable.
          if (fi.isFieldValue("ERRROW")) {
            if (fi.isFieldValue("IGNROW")) {
              fi.putField(new Field("Selection", "Selection", //
                  "false", "false", "false", "B", 1));
            }
            else {
              fi.putField(new Field("Selection", "Selection", //
                  "false", "false", "true", "B", 1));
            }
          }
          else {
            if (fi.isFieldValue("IGNROW")) {
              fi.putField(new Field("Selection", "Selection", //
                  "false", "false", "false", "B", 1));
            }
            else {
              fi.putField(new Field("Selection", "Selection", //
                  "true", "true", "true", "B", 1));
            }
          }
          counter++;
        }
      }
    }
  }

  /**
   * This method sends the current object request model to the server and receives the updated model.
   *
   * @param description
   *          The description for the corresponding request to server.
   * @throws UserException
   */
  private void requestObject_B(String description) throws UserException {
    // Unlike the packaged requests, this sends only the function and the keys of B, and the
    // response replaces B's stored response.
    Operation operation = new Operation();

    // create and add global container
    Container container = new Container("GLOBAL");
    container.add(FIELD_LANGID);
    container.addField("FUNCTION", g_currentObject_B.getLIST_FUNCTION());
    operation.add(container);

    // create and add keylist container
    container = new Container("KEYLIST");
    container.add(g_currentObject_B.getKeys());
    operation.add(container);

    // send request to server
    Operation outOperation = ConnectionController.runMiddleware(g_currentObject_B, Operation.class, operation, description);
    g_currentObject_B.setOnlyResponseOperation(outOperation);
  }

  /**
   * This method requests all objects selected in the table of the current model.
   *
   * @param model
   *          The model containing the table with objects to process.
   * @throws UserException
   */
  public static void process(IModel model) throws UserException {

    // Start operation
    Operation operation = new Operation();

    // Prepare container of function and language
    Container cont = new Container("GLOBAL");
    String function = "C.REQM.UPD";
    cont.setFunction(function);
    cont.add(FIELD_LANGID);
    operation.add(cont);

    // Prepare keylist container
    cont = new Container("KEYLIST");
    cont.add(model.getKeys(function));
    operation.add(cont);

    List<String> keynams = MdStore.getKEYNAMSFor(function);
    String keygrd = MdStore.getKEYGRDFor(function);
    int keymax = MdStore.getKEYMAXFor(function);
    // selected objects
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
      for (; indexCounter < totalModels && rowCounter <= keymax; indexCounter++) {
        IModel mo = models.get(indexCounter);
        // first row is select all row
        if (indexCounter > 0) {
          if (isSelected(mo)) {
            Row row = new Row(rowCounter);
            row.add(new Item("ROWNR", String.valueOf(indexCounter)));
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
      }
      // Packages without selected rows are not sent. If nothing is selected at all, the stored
      // response becomes null.
      if (!rows.getRows().isEmpty()) {
        rowCounter = 1;
        // There is at least one row to process
        Grid grid = new Grid(keygrd);
        grid.setRows(rows);
        cont.add(grid);

        // run on server
        Operation outOperation = ConnectionController.runMiddleware(model, Operation.class, operation, "requestObjects_" + packageCounter + "_");
        Container screenContainer = outOperation.getContainer("SCREEN");

        globalErrFound = screenContainer.isFieldValue("GLOBALERR");
        // could also be a RFPERR; entry in whole response is not possible

        // when GLOBALERR is found entry in whole response is not possible
        if (totalOutOperation != null) {
          if (globalErrFound) {
            totalOutOperation.getContainer("SCREEN").setFieldValue("GLOBALERR", "true");

            if (screenContainer.isFieldValue("RFPERR")) {
              totalOutOperation.getContainer("SCREEN").setFieldValue("RFPERR", "true");
            }

            // Abort running of packaged requests if global error received - errors for single rows are not regarded
            break;
          }
          totalOutOperation.getContainer("SCREEN").getGrid(keygrd).getRows().getRows()
              .addAll(outOperation.getContainer("SCREEN").getGrid(keygrd).getRows().getRows());
        }
        else {
          totalOutOperation = outOperation;
          // abort running of packaged requests if global error received
          if (globalErrFound) {
            break;
          }
        }
        // Set Packagecounter for next package
        packageCounter++;
      }
      rowCounter = 1;
    }

    // set response operation
    model.setOnlyResponseOperation(totalOutOperation);
  }

  /**
   * Returns true, if selected field of select field list is true.
   *
   * @param iModel
   *          The model being checked.
   * @return See above
   */
  private static boolean isSelected(IModel iModel) {

    for (String key : RequestObject_Objects.selectFieldList) {
      Field keyField = iModel.getFieldsField(key);
      if (keyField.canEdit() && keyField.getBooleanValue()) {
        return true;
      }
    }
    return false;

  }

}
