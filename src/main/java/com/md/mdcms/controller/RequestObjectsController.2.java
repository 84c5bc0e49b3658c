/*
 * Runs a multi-step object request as a chain of Eclipse jobs that share the controller's g_
 * fields. controlObjectRequests settles the session and starts a background job that builds the
 * first request model (g_currentObject_A). That job schedules a UI-thread loop around
 * RequestDialog_A, and a NEXT step there schedules a job that sends the selected objects to the
 * server in KEYMAX-sized packages and turns the merged answer into g_currentObject_B. A dialog
 * over that list then starts the job that submits the request, repeating it while the server
 * reports errors and the user asks to retry. Each prepare method must run before its job is
 * scheduled, because it replaces the job field that the scheduling line reads.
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
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Holds the job chain and the two flags that requestJob3 reads after its error loop. The request
 * models, session id, dialog position and progress monitor it works on are g_ fields inherited
 * from BaseObjectRequestController.
 */
public class RequestObjectsController extends BaseObjectRequestController
{
    /**
     * Used only for exceptions that escape the inner handling of the collect-all job.
     */
    private static Logger LOG = LogManager.getLogger(RequestObjectsController.class);
    
    /**
     * Column order enforced by updateCurrentModel_B. Each name becomes a header in this order, and
     * a name the server answer lacks still gets a placeholder column labelled with the name
     * itself.
     */
    private final static List<String> HEADER_FIELDS_B = Arrays.asList(new String[] { 
    "MODIFY", "RECOMP", "UPDATE", "DELETE", "MDOBJN", "MDOBJT", "MDOBJA", "MDOBJD", "CRTDAT", "OBJREQ", "ERRMSG" });

    /**
     * Each job field is replaced whenever its prepare method runs, so a schedule call always acts
     * on the most recently prepared instance.
     */
    private Job jobCollectSelectedObjects = null;
    /**
     * Rescheduled directly from the list dialog and from requestJob3 without calling
     * prepareJobRequestDialog_A again, so those paths rely on it having been prepared earlier in
     * the same flow.
     */
    private Job jobShowRequestDialog_A = null;
    private Job jobCollectAllObjects = null;
    private Job jobShowRequestDialog_B = null;

   
    /**
     * Submission job built by prepareRequestJob3 when the list dialog returns 0 or 15.
     */
    private Job requestJob3 = null;
    /**
     * Parent shell for the information boxes opened by requestJob3 and its listener.
     */
    private Shell g_shell = null;
    /**
     * Set false by requestJob3 whenever the user answers its error dialog. Together with
     * g_processFinished it decides whether the finished message appears. Neither flag is reset
     * when a new run starts, so values carry over between runs on the same controller.
     */
    private boolean g_continueProcess = true;
    /**
     * Becomes true only when the user picks return code 1 in requestJob3's error dialog; code 14
     * sets it back to false.
     */
    private boolean g_processFinished = false;
  
    
    public RequestObjectsController()
    {
    }

    /**
     * Non-XA entry point: the session is taken from the first selected model.
     */
    public void controlObjectRequests(String reason, List<IModel> selectedObjects)
    {   
        controlObjectRequests(reason, selectedObjects, false, false);
    }

    /**
     * Lets the caller choose the XA path. With no explicit session id, the XA path looks one up.
     */
    public void controlObjectRequests(String reason, List<IModel> selectedObjects, boolean fromXA,
        boolean defaultRepository)
    {
        controlObjectRequests(reason, selectedObjects, fromXA, defaultRepository, null);
    }
    
    /**
     * Stores the reason and the selection, settles g_sessionId, then starts
     * jobCollectSelectedObjects. Nothing is scheduled for a null or empty selection on the non-XA
     * path, or when the XA session cannot be resolved to a positive id.
     */
    public void controlObjectRequests(String reason, List<IModel> selectedObjects, boolean fromXA, boolean defaultRepository, Integer sessionIdXa)
    {
        this.g_reason = reason;
        this.g_selectedObjectModels = selectedObjects;
        
        if (fromXA)
        {
            this.g_sessionId = sessionIdXa;

            // A missing or zero id counts as unset, so determineSessionId is asked to resolve one
            // for the selected models.
            if ((this.g_sessionId == null) || (this.g_sessionId == 0))
            {
                determineSessionId(defaultRepository, fromXA, new LocationObject("Request Objects", this.g_selectedObjectModels));
            }
            
            // If the id is still null after the lookup, the call ends silently; a zero or negative
            // id shows the connection error instead.
            if (this.g_sessionId != null)
            {
                if (this.g_sessionId > 0)
                {
                    IseriesSession iSeriesSession = ConnectionController.getISeriesSession(this.g_sessionId);
                    // The XA interface must be licensed on that server session; otherwise only the
                    // license message is shown and no job starts.
                    if (iSeriesSession.isXaAllowed())
                    {
                        // Every selected model is stamped with the resolved session, so later key
                        // building and middleware calls on them use the same connection.
                        for (IModel modelObject : selectedObjects)
                        {
                            modelObject.setSessionId(this.g_sessionId);
                        }
                       
                        // The job must be built before schedule is called, because the prepare
                        // method assigns the field read on the next line.
                        prepareJobCollectSelectedObjects();
                        this.jobCollectSelectedObjects.schedule();
                    }
                    else
                    {
                        // error message ...
                        new MdMessageDialog(30, "XA interface license", "XA interface license not valid.");
                    }
                }
                else
                {
                   MessageDialog.openError(Display.getDefault().getActiveShell(),"Error establishing connection", "The connection to the repository could not be opened, please contact your administrator");
                }
             }
        }
        else
        {
            // A null or empty selection starts no job and shows no message.
            if ((this.g_selectedObjectModels != null) && (!this.g_selectedObjectModels.isEmpty()))
            {
                // All models are taken to share the first model's session; the others are not
                // checked.
                this.g_sessionId = this.g_selectedObjectModels.get(0).getSessionId();
              
                prepareJobCollectSelectedObjects();
                this.jobCollectSelectedObjects.schedule();
            }
        }
    }
    
    /**
     * Builds the background job that creates g_currentObject_A once per controller and then hands
     * over to the first dialog job.
     */
    private void prepareJobCollectSelectedObjects()
    {
        this.jobCollectSelectedObjects = new Job("Collect selected objects")
        {
            protected IStatus run(IProgressMonitor monitor)
            {
                // The monitor is kept in the shared g_monitor field, which each later job
                // overwrites with its own.
                g_monitor = monitor;
                g_monitor.beginTask("Obtaining request information for requested object", IProgressMonitor.UNKNOWN);
                // ---------------------------------------------------

                g_hasMoreWorkToDo = true;
                    
                try
                {
                    if (!g_hasMoreWorkToDo)
                    {
                        // ----------------------------------------------
                        // setting everything to be canceled
                        // ----------------------------------------------
                        jobCollectSelectedObjects.done(Status.CANCEL_STATUS);
                        MdLog.logInfo("jobCollectSelectedObjects canceled.");
                        return Status.CANCEL_STATUS;
                    }

                    // An existing g_currentObject_A is reused, so repeated runs on the same
                    // controller keep the first request's data. Only a newly created model
                    // triggers the initial requestObject_A(null) call.
                    if (g_currentObject_A == null)
                    {
                        g_currentObject_A = new RequestObject_A(g_reason);
                        g_currentObject_A.setSessionId(g_sessionId);
                        
                        requestObject_A(null);
                    }

                    // The dialog is shown by a separate job scheduled 100 ms later, and this job
                    // returns right after scheduling it.
                    prepareJobRequestDialog_A();
                    jobShowRequestDialog_A.schedule(100);
                }
                catch (Exception e)
                {
                    // Failures are reported through MdMessage and the job still ends with OK
                    // status, so the cancel listener below stays quiet for them.
                    new MdMessage(g_sessionId, 30,
                        "obtaining information for selected objects in object request from server", e, true);
                }

                monitor.done();
                jobCollectSelectedObjects.done(Status.OK_STATUS);
                MdLog.logInfo("jobCollectSelectedObjects done.");
                return Status.OK_STATUS;
            }
        };

        // Opens an information box on the UI thread when the job ends with a non-OK result, such
        // as the cancel status.
        this.jobCollectSelectedObjects.addJobChangeListener(new JobChangeAdapter()
        {
            public void done(IJobChangeEvent event)
            {
                if (!event.getResult().isOK())
                {
                    Display.getDefault().syncExec(new Runnable()
                    {
                        public void run()
                        {
                            MessageDialog.openInformation(Display.getDefault().getActiveShell(), "Job has been canceled",
                                "The prepare object request job has been canceled");
                        }
                    });
                }
            }
        });

        // A user job, so the platform shows its progress to the user; the dialog jobs are system
        // jobs instead.
        this.jobCollectSelectedObjects.setUser(true);
    }
    
    /**
     * Builds the job that runs the first request dialog in a loop on the UI thread until a step
     * yields a non-empty control value.
     */
    private void prepareJobRequestDialog_A()
    {
        this.jobShowRequestDialog_A = new Job("Request Dialog")
        {
            protected IStatus run(final IProgressMonitor monitor)
            {
                // ---------------------------------------------------
                // preparation
                // ---------------------------------------------------
                g_monitor = monitor;
                g_monitor.beginTask("Collecting all objects", IProgressMonitor.UNKNOWN);

                // ---------------------------------------------------
                // processing
                // ---------------------------------------------------
                g_hasMoreWorkToDo = true;
                // Progress ends before syncExec, and this job then blocks until the dialog loop
                // below returns.
                monitor.done();
                jobShowRequestDialog_A.done(Status.OK_STATUS);

                try
                {
                    Display.getDefault().syncExec(new Runnable()
                    {
                        public void run()
                        {
                            // Same lazy creation as in the collect job, for runs where that job
                            // has not built the model.
                            if (g_currentObject_A == null)
                            {
                                g_currentObject_A = new RequestObject_A(g_reason);
                                g_currentObject_A.setSessionId(g_sessionId);
                                
                                requestObject_A(null);
                            }

                            String focusFieldName = null;
                            
                            // An empty control value reopens the dialog; any non-empty value ends
                            // the loop.
                            String control = "";
                            
                            while (control.equals(""))
                            {
                                // The last recorded dialog position is handed to the model, so the
                                // next dialog can be placed at the point taken from the previous
                                // one.
                                g_currentObject_A.setObjectStore(g_point_dialog_A);

                                RequestDialog_A dialog = new RequestDialog_A(MdUtil.getShellWithLocation(), g_currentObject_A);
                                dialog.open();

                                g_point_dialog_A = dialog.getDialogPoint();

                                // Return codes handled: 0 verifies, 15 moves to the next step, and
                                // 1 or any negative code closes. Any other code leaves control
                                // empty, so the dialog simply reopens.
                                int dialogReturnCode = dialog.getDialogReturnCode();
                                dialog.setFocusFieldName(focusFieldName);

                                // Code 0 resends with VERIFY. If the answer carries a non-empty
                                // control value, the loop ends without starting another job.
                                if (dialogReturnCode == 0)
                                {
                                    // ---------------------------------------------------------------------------------------------------
                                    // Recount request
                                    // ---------------------------------------------------------------------------------------------------
                                    requestObject_A("VERIFY");
                                    control = g_currentObject_A.getControlFieldValue();
                                }
                                else if (dialogReturnCode == 15)
                                {
                                    // ---------------------------------------------------------------------------------------------------
                                    // Collecting and determine request information for objects
                                    // ---------------------------------------------------------------------------------------------------
                                    requestObject_A("NEXT");
                                    control = g_currentObject_A.getControlFieldValue();

                                    // NEXT with an empty control value reopens the dialog. A
                                    // non-empty value starts the collect-all job 100 ms later and
                                    // ends this loop.
                                    if (!control.equals(""))
                                    {
                                        prepareJobCollectAllObjects();
                                        jobCollectAllObjects.schedule(100);
                                    }
                                }
                                else if (dialogReturnCode == 1 || dialogReturnCode < 0)
                                {
                                    // ---------------------------------------------------------------------------------------------------
                                    // closing request dialogs
                                    // ---------------------------------------------------------------------------------------------------
                                    control = "DONE";
                                }
                            }
                        }
                    });
                }
                catch (Exception e)
                {
                    // Errors in the dialog loop are reported, and the job still returns OK.
                    new MdMessage(g_sessionId, 30, 
                        "showing initial request dialog", e, true);
                }

                MdLog.logInfo("jobShowRequestDialog_A done.");
                return Status.OK_STATUS;
            }
        };

        this.jobShowRequestDialog_A.addJobChangeListener(new JobChangeAdapter()
        {
            public void done(IJobChangeEvent event)
            {
                if (!event.getResult().isOK())
                {
                    Display.getDefault().syncExec(new Runnable()
                    {
                        public void run()
                        {
                            MessageDialog.openInformation(Display.getDefault().getActiveShell(), "Job has been canceled",
                                "The show initial object request dialog has been canceled");
                        }
                    });
                }
            }
        });

        // Marked as a system job, unlike the user jobs before and after it.
        this.jobShowRequestDialog_A.setSystem(true);
    }
    
    /**
     * Builds the job that turns the first dialog's request into the object list shown by the
     * second dialog.
     */
    private void prepareJobCollectAllObjects()
    {
        this.jobCollectAllObjects = new Job("Collect all objects")
        {
            protected IStatus run(IProgressMonitor monitor)
            {
                g_monitor = monitor;
                g_monitor.beginTask("Collecting all objects", IProgressMonitor.UNKNOWN);
                // ---------------------------------------------------

                g_hasMoreWorkToDo = true;
            
                try
                {
                    // A fresh g_currentObject_B replaces any earlier one on each run and is linked
                    // to g_currentObject_A before process fills it.
                    g_currentObject_B = new RequestObject_Objects();
                    g_currentObject_B.setModel(g_currentObject_A);
                    ((IModel) g_currentObject_B).setAllFieldsEditable("false");
    
                    // A new IgnoreEntryController is created per run, so nothing from an earlier
                    // run is reused.
                    g_ignoreEntryController = new IgnoreEntryController();
    
                    try
                    {
                        if (!g_hasMoreWorkToDo)
                        {
                            // ----------------------------------------------
                            // setting everything to be canceled
                            // ----------------------------------------------
                            jobCollectAllObjects.done(Status.CANCEL_STATUS);
                            MdLog.logInfo("jobCollectAllObjects canceled.");
                            return Status.CANCEL_STATUS;
                        }
    
                        // process fills and returns the g_currentObject_B field itself, so the
                        // assignment below keeps the same object.
                        IModel listObject = process(g_currentObject_A, g_selectedObjectModels);
                        g_currentObject_B = (ITreeObject) listObject;
    
                        // On success, the list dialog is scheduled 100 ms later.
                        prepareJobRequestDialog_B();
                        jobShowRequestDialog_B.schedule(100);
                    }
                    catch (Exception e)
                    {
                        // On failure, the error text goes into A's ERRMSG field, and the first
                        // dialog is rebuilt and reopened after 50 ms, so the flow returns there
                        // instead of ending.
                        g_currentObject_A.putField(new Field("ERRMSG", e.getCause() + "/" + e.getMessage()));
                        MdLog.logInfo("jobCollectAllObjects error received.");
                                
                        prepareJobRequestDialog_A();
                        jobShowRequestDialog_A.schedule(50);
                
                        // Still OK status, so the cancel listener does not fire on this path.
                        jobCollectAllObjects.done(Status.OK_STATUS);
                        return Status.OK_STATUS;
                    }
                }
                catch (Exception e)
                {
                    // Exceptions outside the inner block, such as those from creating the models,
                    // are only logged and no dialog follows.
                    MdLog.logError(LOG, e);
                }

                g_monitor.done();
                jobCollectAllObjects.done(Status.OK_STATUS);
                MdLog.logInfo("jobCollectAllObjects done.");
                return Status.OK_STATUS;
            }
        };

        this.jobCollectAllObjects.addJobChangeListener(new JobChangeAdapter()
        {
            public void done(IJobChangeEvent event)
            {
                if (!event.getResult().isOK())
                {
                    Display.getDefault().syncExec(new Runnable()
                    {
                        public void run()
                        {
                            MessageDialog.openInformation(Display.getDefault().getActiveShell(), "Job has been canceled",
                                "The collect all objects job has been canceled");
                        }
                    });
                }
            }
        });

        this.jobCollectAllObjects.setUser(true);
    }
    
    /**
     * Sends the selected objects to the server with function C.REQO.LST in packages of at most
     * KEYMAX rows. It merges the SCREEN grids of all answers into one operation and turns that
     * into g_currentObject_B: its fields, headers and one list entry per returned row. The
     * parameters shadow the like-named fields, while g_currentObject_B is the field itself. A
     * global error stops further packages after the one that reported it.
     */
    protected IModel process(IModel g_currentObject_A, List<IModel> g_selectedObjects) throws UserException, IllegalAccessException, InstantiationException
    {
        Operation outOperation = null;

        // Package the request into pieces according to the KEYMAX specifications
        Operation operation = new Operation();

        // ----------------------------------------------------------------------------------------
        // GLOBAL and function
        // ----------------------------------------------------------------------------------------
        Container cont = new Container("GLOBAL");
        // The function name is used for the routing lookup below and again for reading fields and
        // headers from the answer.
        String function = "C.REQO.LST";
        cont.setFunction(function);
        cont.add(FIELD_LANGID);
        operation.add(cont);

        // ----------------------------------------------------------------------------------------
        // KEYLIST
        // ----------------------------------------------------------------------------------------
        cont = new Container("KEYLIST");
        // ----------------------------------------------------------------------------------------
        // add keys for the the request dialog
        // ----------------------------------------------------------------------------------------
        cont.add(g_currentObject_A.getKeys(function));
        // The KEYLIST container stays in cont. Every package adds its grid to it, and the same
        // operation object is resent each time.
        operation.add(cont);

        // Receive definition of relevant information in routing control
        List<String> keynams = MdStore.getKEYNAMSFor(function);
        // KEYNAMS, KEYGRD and KEYMAX come from the routing control for this function: the key
        // fields per row, the grid name, and the row limit per package.
        String keygrd = MdStore.getKEYGRDFor(function);
        int keymax = MdStore.getKEYMAXFor(function);

        // rowCounter numbers rows inside one package from 1 up to keymax. indexCounter walks the
        // whole selection and is never reset.
        int packageCounter = 1;
        int rowCounter = 1;
        int indexCounter = 0;

        List<IModel> models = g_selectedObjects;
        int totalModels = models.size();

        boolean globalErrFound = false;

        Operation totalOperation = null;

        // Worked example: 25 selected objects with keymax 10 give packages of 10, 10 and 5 rows,
        // sent as mdxref_objects_1_, _2_ and _3_. A header entry among them is skipped without
        // taking a row slot.
        while (totalModels > indexCounter)
        {
            Container nextCont = null;
            Rows rows = new Rows();

            // Dropping the previous grid means each package carries only its own rows.
            cont.setGrids(null); // Auftrag aufräumen

            // JobModel mo auf die Rows hoch-bohren
            while (indexCounter < totalModels && rowCounter <= keymax)
            {
                IModel mo = models.get(indexCounter);
                // Cross-reference header entries are passed over and use no row number.
                if (mo instanceof MdXREFObjectHeader)
                {
                    indexCounter++;
                    continue;
                }
   
                mo.transformKeys(true);
                Row row = new Row(rowCounter);

                // ROWNR is the position in the full selection, not within the package. For
                // example, the first row of the second 10-row package gets 10 when no headers were
                // skipped.
                row.add(new Item("ROWNR", Integer.toString(indexCounter)));

                for (String keynam : keynams)
                {
                    // A key that the object lacks is taken from the request model, so request-wide
                    // values fill the row. A key missing from both is left out of the row.
                    Field field = mo.getFieldsField(keynam);
                    if (field == null)
                    {
                        field = g_currentObject_A.getFieldsField(keynam);
                    }
                    if (field != null)
                    {
                        row.add(new Item(field, true));
                    }
                }

                rows.add(row);
                indexCounter++;
                rowCounter++;
            }

            // Nach dem Durchlauf wieder auf Anfang setzen
            rowCounter = 1;

            // Was zum Verarbeiten
            if (rows != null && !rows.getRows().isEmpty())
            {
                // Rows exist only when the slice held a non-header entry; a slice made only of
                // headers sends nothing.
                Grid grid = new Grid(keygrd);
                grid.setRows(rows);
                cont.add(grid);
   
                // Each package is a separate middleware call whose name carries the package
                // number.
                outOperation = ConnectionController.runMiddleware(g_currentObject_A, Operation.class, operation,
                    "mdxref_objects_" + packageCounter + "_");
                packageCounter++;

                nextCont = outOperation.getContainer("SCREEN");
                // GLOBALERR in any answer stops further packages.
                globalErrFound = nextCont.isFieldValue("GLOBALERR");

                // From the second package on, a global error marks the merged result (and RFPERR
                // when that answer has it) and stops without adding the failing package's rows.
                // Otherwise that answer's rows are appended to the first answer's grid.
                if (totalOperation != null)
                { // Nicht der ERSTE TA?
                    if (globalErrFound)
                    { // Globaler FEHLER?
                        totalOperation.getContainer("SCREEN").setFieldValue("GLOBALERR", "true");

                        if (nextCont.isFieldValue("RFPERR"))
                        { // Konflikt mit RFP?
                            totalOperation.getContainer("SCREEN").setFieldValue("RFPERR", "true");
                        }

                        break; // Abbrechen ...
                    }

                    totalOperation.getContainer("SCREEN").getGrid(keygrd).getRows().getRows().addAll(
                        outOperation.getContainer("SCREEN").getGrid(keygrd).getRows().getRows());
                }
                else
                { // Erster Durchlauf
                    // The first answer becomes the merged result as it is, even when it already
                    // reports a global error.
                    totalOperation = outOperation;

                    if (globalErrFound)
                    { // Abbruch
                        break;
                    }
                }
            }
        }

        // --------------------------------------------------------------------------------------------------------------------------
        // data from the operation will be put to the IModel
        // --------------------------------------------------------------------------------------------------------------------------
        g_currentObject_B.setResponseOperation(totalOperation);
        // Needs at least one sent package, as totalOperation is read here directly.
        g_currentObject_B.setThread(totalOperation.getThread());
        g_currentObject_B.setSessionId(g_sessionId);

        // Builds the list model from the merged SCREEN container: fields, request codes, headers
        // and then one model per row.
        if (totalOperation.getContainer("SCREEN") != null)
        {
            Container nextCont = totalOperation.getContainer("SCREEN");
            g_currentObject_B.setFields(nextCont.getFieldMap(function));
            g_currentObject_B.setRequestCodes(totalOperation.getRequestCodes());

            Class<?> targetClass = g_currentObject_B.getClass();

            // The sorted descriptions supply both the header order and the mapping each row uses
            // to become fields.
            SortedGridObjects sortedGridObjects = MdUtil.createSortedItemDescriptions(null, 
                nextCont, function, targetClass, g_currentObject_B);
            g_currentObject_B.setHeaders(sortedGridObjects.getSortedHeaders());
            // The list is rebuilt from scratch, and its entry order follows the row order of the
            // merged grid.
            g_currentObject_B.setList(new Vector<IModel>());

            List<Row> rows = nextCont.getRows();
            if (rows != null && !rows.isEmpty())
            {
                // extra modelObject for selectAll
                Field field = null;
                Map<String, Field> fieldsForEachRowModel = null;
                // For RequestObject_Objects only, entry 0 of the list is a select-all model with
                // one field per name in allSelectFieldList. Each row model also receives MDAGP and
                // MDLVL built from the list model's fields. The static process skips index 0 when
                // collecting selected entries.
                if (targetClass.equals(RequestObject_Objects.class))
                {
                	IModel tempModel1 = (IModel) targetClass.newInstance();
	                for (String allSelectField : RequestObject_Objects.allSelectFieldList)
	                {
	    	           field = new Field(allSelectField, "all", "false", "true", "true", "B", 1);
	    	           field.setTooltip("select all");
	    	           tempModel1.putField(field);
	                }
	               g_currentObject_B.getList().add(tempModel1);
	    
	  	           // data to be transfered for each row
			       fieldsForEachRowModel = new LinkedHashMap<String, Field>();
			       Field mdagpField = g_currentObject_B.getFieldsField("MDAGP");
			       Field mdlvlField = g_currentObject_B.getFieldsField("MDLVL");
			       // New fields copy the label, value, type and length of the list model's MDAGP
			       // and MDLVL, with both flag arguments false. These same two instances are then
			       // shared by every row model through putAll.
			       fieldsForEachRowModel.put("MDAGP", new Field("MDAGP", mdagpField.getLabel(), mdagpField.getValue(), "false", "false", mdagpField.getType(), mdagpField.getLength()));
			       fieldsForEachRowModel.put("MDLVL", new Field("MDLVL", mdlvlField.getLabel(), mdlvlField.getValue(), "false", "false", mdlvlField.getType(), mdlvlField.getLength()));
                }
 
                // objects to be requested
                for (Row row : rows)
                {
                    // Rows are created reflectively as the list model's class, so each entry has
                    // the same type as the model holding the list.
                    IModel tempModel = (IModel) targetClass.newInstance();
                    tempModel.setFields(row.getSortedItemsMapAsFields(sortedGridObjects));
                    tempModel.setSessionId(g_sessionId);
                    tempModel.setThread(g_currentObject_B.getThread());
                    if (targetClass.equals(RequestObject_Objects.class))
                    {
                    	// add data which has been the same for all rows
                       tempModel.getFields().putAll(fieldsForEachRowModel);
                    }
                    g_currentObject_B.getList().add(tempModel);
                }
            }
        }

        g_currentObject_B.showMessages();

        // The caption of the first request model is carried over to the list model.
        g_currentObject_B.setFieldValue("CAPTION", g_currentObject_A.getFieldValue("CAPTION"), false);

        return (IModel) g_currentObject_B;
    }
    
    /**
     * Builds the job that shows the object list dialog and routes its return code.
     */
    private void prepareJobRequestDialog_B()
    {
        this.jobShowRequestDialog_B = new Job("Request Dialog")
        {
            protected IStatus run(final IProgressMonitor monitor)
            {
                g_monitor = monitor;

                // ---------------------------------------------------
                // processing
                // ---------------------------------------------------
                g_hasMoreWorkToDo = true;
                jobShowRequestDialog_B.done(Status.OK_STATUS);
                MdLog.logInfo("jobShowRequestDialog_B done.");

                try
                {
                    // The dialog opens on the display thread, and this job waits until it is
                    // closed and the next step is scheduled.
                    Display.getDefault().syncExec(new Runnable()
                    {
						public void run()
                        {
                            try
                            {
                                RequestObjectsDialog dialog = new RequestObjectsDialog(g_currentObject_B);
                                dialog.open();

                                // Return codes: 15 and 0 both start the submission job, and 14
                                // goes back to the first dialog by rescheduling its existing job
                                // after 50 ms. Any other code ends the flow here.
                                int dialogReturnCode = dialog.getDialogReturnCode();

                                if (dialogReturnCode == 15)
                                {
                                    prepareRequestJob3();
                                    requestJob3.schedule();
                                }
                                else if (dialogReturnCode == 0)
                                {
                                    prepareRequestJob3();
                                    requestJob3.schedule();
                                }
                                else if (dialogReturnCode == 14)
                                {
                                    jobShowRequestDialog_A.schedule(50);
                                }
                            }
                            catch (Exception e)
                            {
                                new MdMessage(g_sessionId, 30, 
                                    "with request dialog files", e, true);
                            }
                        }
                    });

                }
                catch (Exception e)
                {
                    new MdMessage(g_sessionId, 30, "showing the request dialog",
                        e, true);
                }

                monitor.done();
                
                return Status.OK_STATUS;
            }
        };

        this.jobShowRequestDialog_B.addJobChangeListener(new JobChangeAdapter()
        {
            public void done(IJobChangeEvent event)
            {
                if (!event.getResult().isOK())
                {
                    Display.getDefault().syncExec(new Runnable()
                    {
                        public void run()
                        {
                            MessageDialog.openInformation(Display.getDefault().getActiveShell(), "Job has been canceled",
                                "The show object request dialog has been canceled");
                        }
                    });
                }
            }
        });

        this.jobShowRequestDialog_B.setSystem(true);
    }
    
    /**
     * Builds the job that submits g_currentObject_B and repeats the submission while the server
     * flags errors and the user chooses to retry.
     */
    private void prepareRequestJob3()
    {
        this.requestJob3 = new Job("Request objects")
        {
            protected IStatus run(IProgressMonitor monitor)
            {
                // The number of children sizes the progress task, one unit per list entry.
                int objectCount = g_currentObject_B.getChildren().length;
               
                g_monitor = monitor;
                g_monitor.beginTask("Request objects", objectCount);
                // ---------------------------------------------------

                g_hasMoreWorkToDo = true;

                // Both flags are put on the list model on every run of this job, before
                // recoverFields is called.
                g_currentObject_B.putField(new Field("CHKONLY", "false", false));
                g_currentObject_B.putField(new Field("REQRMT", "true", false));
                g_currentObject_B.recoverFields();

                Display.getDefault().syncExec(new Runnable()
                {
					public void run()
                    {
                        boolean nok = true;

                        // Each pass sends the request, applies the answer and, if ERRFND is set,
                        // asks the user. Code 0 retries, 1 ends as finished, 14 returns to the
                        // first dialog, and any other code also retries. Without ERRFND, the loop
                        // ends after one pass.
                        while (nok)
                        {
                            try
                            {
                                // A UserException is reported, and the loop still applies whatever
                                // response the model holds, which is the earlier one when this
                                // call failed.
                                requestObject_B("requestObject_B_Request_");
                            }
                            catch (UserException e)
                            {
                                new MdMessage(g_sessionId, 30, "UserException - requestObject_B", e, true);
                            }
                            
                            updateCurrentModel_B();

                            if (g_currentObject_B.isFieldValue("ERRFND"))
                            {
                                RequestObjectsDialog dialog = new RequestObjectsDialog(g_currentObject_B);
                                dialog.open();
                                int dialogReturnCode = dialog.getDialogReturnCode();

                                if (dialogReturnCode == 0)
                                {
                                    // Retry: the loop sends again, and g_continueProcess false
                                    // with g_processFinished unchanged decides the message after
                                    // the loop.
                                    g_continueProcess = false;
                                }
                                else if (dialogReturnCode == 1)
                                {
                                    nok = false;
                                    g_continueProcess = false;
                                    g_processFinished = true;
                                }
                                else if (dialogReturnCode == 14)
                                {
                                    nok = false;
                                    g_continueProcess = false;
                                    g_processFinished = false;
                                    // Goes back to the first dialog through its existing job. The
                                    // monitor is closed here as well as at the end of the job.
                                    jobShowRequestDialog_A.schedule(50);
                                    g_monitor.done();
                                }
                            }
                            else
                            {
                                nok = false;
                            }
                        } // end of while
                    }

                });

                // The message depends only on the two flags, which this run changes only through
                // the error dialog answers.
                if (!g_continueProcess)
                {
                    if (g_processFinished)
                    {
                        Display.getDefault().syncExec(new Runnable()
                        {

                            public void run()
                            {
                               MessageDialog.openInformation(g_shell, "Object request finished", "The object request finished.");
                            }
                        });

                    }
                }
                
                g_monitor.done();
                return Status.OK_STATUS;
            }
        };

        this.requestJob3.addJobChangeListener(new JobChangeAdapter()
        {
            public void done(IJobChangeEvent event)
            {
                if (!event.getResult().isOK())
                {
                    Display.getDefault().syncExec(new Runnable()
                    {
                        public void run()
                        {
                            MessageDialog.openInformation(g_shell, "Commit job canceled",
                                "The prepare commit job has been canceled");
                        }
                    });
                }
            }
        });
        // A user job, so its progress is visible while the submission runs.
        this.requestJob3.setUser(true);
    }
    
    /**
     * Applies the response stored by requestObject_B to g_currentObject_B: updated fields, headers
     * in HEADER_FIELDS_B order, and per-row results on the selected children. It must run after
     * requestObject_B, which stores the response this method reads.
     */
    private void updateCurrentModel_B()
    {
        Operation operation = g_currentObject_B.getResponseOperation();

        if (operation.getContainer("SCREEN") != null)
        {
            Container nextCont = operation.getContainer("SCREEN");
            g_currentObject_B.setRequestCodes(operation.getRequestCodes());

            String function = g_currentObject_B.getLIST_FUNCTION();
            // updating fields
            g_currentObject_B.addUpdateFields(nextCont.getFieldMap(function));
            
            // rebuild header items respecting HEADER_FIELDS
            Map<String, Item> headerItemsNew = new LinkedHashMap<String, Item>();
            
            // Example: an answer with headers for MDOBJN and ERRMSG only still yields all eleven
            // columns, nine of them placeholders labelled with their own names. Answer headers not
            // listed in HEADER_FIELDS_B are dropped.
            Map<String, Item> headerItems = nextCont.getHeaders(function);
            for (String headerFieldName : HEADER_FIELDS_B)
            {
                Item item = headerItems.get(headerFieldName);
                if (item != null)
                {
                    headerItemsNew.put(headerFieldName, item);
                }
                else
                {
                    headerItemsNew.put(headerFieldName, new Item(headerFieldName, headerFieldName));
                }
            }
            
            g_currentObject_B.setHeaders(headerItemsNew);

            List<Row> rows = nextCont.getRows();

            // Response rows are matched to children by position among selected children only. With
            // children unselected, selected and selected, the second child gets row 0 and the
            // third gets row 1.
            ITreeObject[] fis = g_currentObject_B.getChildren();

            int counter = 0;
            for (ITreeObject fi : fis)
            {
                if (fi.isFieldValue("Selection"))
                {
                    // When there are fewer rows than selected children, the extra children keep
                    // their fields, but their Selection field is still rebuilt.
                    if (rows.size() > counter)
                    {
                        Row row = rows.get(counter);
                        if (row != null)
                        {
                            fi.addUpdateFields(row.getSortedItemsMapAsFieldsOld(function));
                        }
                    }
                    // The Selection field is rebuilt from the row flags. An ignored row (IGNROW)
                    // is unchecked with both flag arguments false. An error row that is not
                    // ignored is unchecked with the last flag true. Any other row is checked with
                    // both flags true.
                    if (fi.isFieldValue("ERRROW"))
                    {
                        if (fi.isFieldValue("IGNROW"))
                        {
                            fi.putField(new Field("Selection", "Selection", "false", "false", "false", "B", 1));
                        }
                        else
                        {
                            fi.putField(new Field("Selection", "Selection", "false", "false", "true", "B", 1));
                        }
                    }
                    else if (fi.isFieldValue("IGNROW"))
                    {
                        fi.putField(new Field("Selection", "Selection", "false", "false", "false", "B", 1));
                    }
                    else
                    {
                        fi.putField(new Field("Selection", "Selection", "true", "true", "true", "B", 1));
                    }
                    // counter advances only for selected children, which keeps it aligned with the
                    // response rows.
                    counter += 1;
                }
            }
        }
    }
    
    /**
     * Sends one request with the list model's list function and keys, where description names the
     * middleware call. The answer is stored on the model for updateCurrentModel_B and is not read
     * here.
     */
    private void requestObject_B(String description) throws UserException
    {
        Operation operation = new Operation();

        // ----------------------------------------------------------------------------------------
        // GLOBAL and function
        // ----------------------------------------------------------------------------------------
        Container container = new Container("GLOBAL");
        container.add(FIELD_LANGID);
        container.addField("FUNCTION", g_currentObject_B.getLIST_FUNCTION());
        operation.add(container);

        // ----------------------------------------------------------------------------------------
        // KEYLIST
        // ----------------------------------------------------------------------------------------
        container = new Container("KEYLIST");
        container.add(g_currentObject_B.getKeys());
        operation.add(container);

        Operation outOperation = ConnectionController.runMiddleware(g_currentObject_B, Operation.class, operation, description);
        
        g_currentObject_B.setOnlyResponseOperation(outOperation);
    }
    
    /**
     * Sends the selected entries of model's list with function C.REQM.UPD in packages of at most
     * KEYMAX selected rows. It merges the answers' SCREEN grids like the instance process method
     * and stores the merged operation on model. It reads no controller state, only model.
     */
    public static void process(IModel model) throws UserException
    {
        Operation outOperation = null;

        // Package the request into pieces according to the KEYMAX specifications
        Operation operation = new Operation();

        Container cont = new Container("GLOBAL");
        String function = "C.REQM.UPD";
        cont.setFunction(function);
        cont.add(FIELD_LANGID);
        operation.add(cont);

        cont = new Container("KEYLIST");

        cont.add(model.getKeys(function));

        operation.add(cont);

        // Routing values for C.REQM.UPD: key fields per row, grid name and row limit per package.
        List<String> keynams = MdStore.getKEYNAMSFor(function);
        String keygrd = MdStore.getKEYGRDFor(function);
        int keymax = MdStore.getKEYMAXFor(function);

        int packageCounter = 1;
        int rowCounter = 1;
        int indexCounter = 0;

        List<IModel> models = model.getList();
        int totalModels = models.size();

        Container nextCont = null;
        boolean globalErrFound = false;

        Operation totalOutOperation = null;

        while (totalModels > indexCounter)
        {
            Rows rows = new Rows();

            cont.setGrids(null); // Cleaning ORDER

            // Raising JobModel mo to Rows
            while (indexCounter < totalModels && rowCounter <= keymax)
            {
                IModel mo = models.get(indexCounter);
                
                // Entry 0 is never sent, and only selected entries take a row slot; unselected
                // ones only advance indexCounter. Example: keymax 2 over entries 0 to 5 with 1, 3
                // and 4 selected gives a first package with rows for 1 and 3, and a second with
                // the row for 4.
                if ((indexCounter > 0) && isSelected(mo))
                {
                    Row row = new Row(rowCounter);

                    // ROWNR carries the list index, for example 3 for the fourth entry.
                    row.add(new Item("ROWNR", Integer.toString(indexCounter)));

                    for (String keynam : keynams)
                    {
                        // Unlike the instance process, keys missing on the entry are not filled in
                        // from another model.
                        Field field = mo.getFieldsField(keynam);
                        if (field != null)
                        {
                            row.add(new Item(field, true));
                        }
                    }

                    rows.add(row);
                    rowCounter++;
                }
                indexCounter++;
            }

            // Resetting to the beginning
            rowCounter = 1;

            // What is to process?
            if (!rows.getRows().isEmpty())
            {
                // A package with no selected entries sends nothing. If no entry is selected at
                // all, no call is made and a null operation is stored.
                Grid grid = new Grid(keygrd);
                grid.setRows(rows);
                cont.add(grid);

                outOperation = ConnectionController.runMiddleware(model, Operation.class, operation,
                    "requestObjects_" + packageCounter + "_");

                nextCont = outOperation.getContainer("SCREEN");

                globalErrFound = nextCont.isFieldValue("GLOBALERR");

                // Same merge rule as the instance process: the first answer is the base, later
                // answers append their grid rows, and a global error marks the base and stops.
                if (totalOutOperation != null)
                { // It is NOT the first time?
                    if (globalErrFound)
                    { // Global MISTAKE?
                        totalOutOperation.getContainer("SCREEN").setFieldValue("GLOBALERR", "true");

                        if (nextCont.isFieldValue("RFPERR"))
                        { // Inconsistency with RFP?
                            totalOutOperation.getContainer("SCREEN").setFieldValue("RFPERR", "true");
                        }

                        break; // Canceled
                    }

                    totalOutOperation.getContainer("SCREEN").getGrid(keygrd).getRows().getRows().addAll(
                        outOperation.getContainer("SCREEN").getGrid(keygrd).getRows().getRows());
                }
                else
                { // First time
                    totalOutOperation = outOperation;

                    if (globalErrFound)
                    { // Cancellation
                        break;
                    }
                }

                // Counted only for packages actually sent, so the call names stay consecutive.
                packageCounter++;
            }
            rowCounter = 1;
        }

        // The stored operation is the merged result, or null when nothing was sent.
        model.setOnlyResponseOperation(totalOutOperation);
    }
    
    /**
     * An entry counts as selected when any field named in RequestObject_Objects.selectFieldList
     * can be edited and holds true. Every one of those fields must exist on the entry, since each
     * is dereferenced without a null check.
     */
    private static boolean isSelected(IModel iModel)
    {
        for (String key : RequestObject_Objects.selectFieldList)
        {
            Field keyField = iModel.getFieldsField(key);

            if (keyField.canEdit() && keyField.getBooleanValue())
            {
                return true;
            }
        }

        return false;
    }
}
