/*
 * Runs an object request, and optionally a commit, for workspace resources as a chain of Eclipse
 * jobs, where each job builds and schedules the next one. Selected projects, folders, files or
 * path strings become local files. Dialog A is then shown in a loop on the UI thread until the
 * user moves on, and a RequestObject_B (request) or RequestObject_C (commit) model is filled by
 * collectFiles and checked through the middleware. requestObjects and commitObjects send the
 * selected children in packages of at most keymax key rows and merge the replies into one
 * response, which updateCurrentModel maps back onto the children by position. The jobs share state
 * through g_ fields, including g_monitor, which each job overwrites with its own monitor, so
 * helpers report to whichever job is running. A request-only run refreshes the object view, while
 * a commit run first copies each selected file to the IFS commit path and then sends its keys.
 */
package com.md.mdcms.controller;

import com.ibm.as400.access.IFSFile;
import com.ibm.as400.access.IFSFileOutputStream;
import com.md.mdcms.MdFileUtil;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdStore;
import com.md.mdcms.MdUtil;
import com.md.mdcms.dialogs.RequestDialog;
import com.md.mdcms.dialogs.RequestDialog_A;
import com.md.mdcms.dialogs.RequestDialog_B;
import com.md.mdcms.dialogs.RequestDialog_C;
import com.md.mdcms.exception.UserException;
import com.md.mdcms.model.Container;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.FileInformations;
import com.md.mdcms.model.Grid;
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
import com.md.mdcms.views.IMdView;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ProgressMonitorInputStream;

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
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;

/**
 * This class controls the object requests for selected files, folders and projects.
 *
 * Layers: Model: RequestObject_A,B,C View: RequestDialog_A,B,C Controller:
 * ObjectRequestControllerRel2
 *
 * The selected files are collected, requested and optionally committed to the IFS commit path.
 */
@SuppressWarnings("restriction")
public class ObjectRequestControllerRel2 extends BaseObjectRequestController {

    /** LOG */
    private static Logger LOG = LogManager.getLogger(ObjectRequestControllerRel2.class);

    /**
     * Header column names for the B model, in display order. updateCurrentModel pairs them by
     * index with HEADER_FIELDS_B_TYPES, so both lists must keep the same length and order; for
     * example "Timestamp" at index 3 pairs with type "DT".
     */
    private static final List<String> HEADER_FIELDS_B = Arrays.asList("Selection", "MDOBJN", "OBJPTH", "Timestamp",
            "Size", "Extension", "ERRMSG");

    /**
     * Types are used only when the screen response has no header item of that name. The first
     * three columns then get an empty type and "Size" gets "N".
     */
    private static final List<String> HEADER_FIELDS_B_TYPES = Arrays.asList("", "", "", "DT", "N", "A", "ERRMSG");

    /** Those objects that have been selected by a user */
    private List<Object> g_selectedObjects = null;

    /** The files resolved from the selected objects */
    private List<File> g_allRequestedFiles = null;

    /** The children sent as rows by the last requestObjects call, in row order */
    private List<ITreeObject> g_requestedChildren = new ArrayList<ITreeObject>();

    /** Set when the last copyFileToIfsFile call failed */
    private boolean g_copyFailed = false;

    /**
     * Each job field is created by its prepare method just before scheduling and read back inside
     * its own run, so the job can call done on itself. jobShowRequestDialog_A is also rescheduled
     * from the B/C dialog when the user presses Back.
     */
    private Job jobCollectSelectedObjects = null;

    private Job jobShowRequestDialog_A = null;

    private Job jobCollectAllObjects = null;

    private Job jobShowRequestDialog = null;

    /**
     * Set by prepareRequestJob, both after the first B/C dialog and again when an ERRFND result
     * reopens that dialog and the user confirms.
     */
    private Job requestJob = null;

    private Job commitJob = null;

    /**
     * The default constructor, that initializes it.
     */
    public ObjectRequestControllerRel2() {
        // init runs in the constructor, so function and DDL loading has happened before
        // controlObjectRequests can schedule any job.
        super();
        init();
    }

    /**
     * Initializes the controller. loads functions and ddls
     *
     */
    private void init() {
        Controller.loadFunctionsAndDdls();
    }

    public void controlObjectRequests(String reason, List<Object> selectedObjects, Integer sessionId,
            boolean defaultRepository) {
        // Passing a null point leaves dialog A without a position supplied by the caller; after it
        // first closes, its own position is kept in g_point_dialog_A.
        this.controlObjectRequests(reason, selectedObjects, sessionId, defaultRepository, null);
    }

    /**
     * @param reason
     * @param selectedObjects  The objects selected by the user
     * @param sessionId
     * @param defaultRepository
     * @param pointDialog
     *
     * @wbp.parser.entryPoint
     */
    public void controlObjectRequests(String reason, List<Object> selectedObjects, Integer sessionId,
            boolean defaultRepository, Point pointDialog) {
        // The inputs are kept in fields because the jobs scheduled below read them later on worker
        // and UI threads, not from parameters.
        this.g_selectedObjects = selectedObjects;
        this.g_sessionId = sessionId;
        this.g_reason = reason;
        this.g_point_dialog_A = pointDialog;
        // g_sessionId is tested only after determineSessionId, so its value at that point decides
        // whether the job chain starts.
        determineSessionId(defaultRepository, new LocationObject("Request Objects", selectedObjects));
        // A null session id ends the call silently. A positive id starts the chain, and zero or a
        // negative id shows a connection error dialog instead.
        if (this.g_sessionId != null) {
            if (this.g_sessionId > 0) {
                prepareJobCollectSelectedObjects();
                // The delay is 20 ms; control returns to the caller at once and the rest of the
                // flow runs in jobs.
                jobCollectSelectedObjects.schedule(20);
            } else {
                MessageDialog.openError(Display.getDefault().getActiveShell(), "Error establishing connection",
                        "The connection to the repository could not be opened, please contact your administrator");
            }
        }
    }

    /**
     * Prepare job that runs to request the objects that have been selected
     */
    private void prepareJobCollectSelectedObjects() {
        // Resolves the selection into files, then hands over to the dialog A job; the second job
        // is scheduled only when the loop was not cancelled.
        jobCollectSelectedObjects = new Job("Collect selected objects") {

            @Override
            protected IStatus run(IProgressMonitor monitor) {
                // Each job replaces the shared monitor with its own, so doRequestedObjectsLoop
                // reads cancellation from this job's monitor.
                g_monitor = monitor;
                g_monitor.beginTask("Obtaining request information for requested object", IProgressMonitor.UNKNOWN);
                g_hasMoreWorkToDo = true;
                try {
                    doRequestedObjectsLoop();
                    // doRequestedObjectsLoop sets g_hasMoreWorkToDo to false when the user
                    // cancels; returning CANCEL_STATUS then makes the listener below show the
                    // cancel message.
                    if (!g_hasMoreWorkToDo) {
                        jobCollectSelectedObjects.done(Status.CANCEL_STATUS);
                        MdLog.logInfo("jobCollectSelectedObjects canceled.");
                        return Status.CANCEL_STATUS;
                    }
                    prepareJobRequestDialog_A();
                    jobShowRequestDialog_A.schedule(100);

                } catch (Exception e) {
                    new MdMessage(g_sessionId, 30, "obtaining information for selected objects in object request", e, true);
                }
                monitor.done();
                jobCollectSelectedObjects.done(Status.OK_STATUS);
                MdLog.logInfo("jobCollectSelectedObjects done.");
                return Status.OK_STATUS;
            }
        };

        // The listener fires for any non-OK result. syncExec is needed because the job ends off
        // the UI thread and MessageDialog must run on it.
        jobCollectSelectedObjects.addJobChangeListener(new JobChangeAdapter() {

            @Override
            public void done(IJobChangeEvent event) {
                if (!event.getResult().isOK()) {
                    Display.getDefault().syncExec(new Runnable() {

                        @Override
                        public void run() {
                            MessageDialog.openInformation(Display.getDefault().getActiveShell(),
                                    "Job has been canceled", "The prepare object request job has been canceled");
                        }
                    });
                }
            }
        });
        // As a user job it is shown to the user with progress and can be cancelled, which the loop
        // checks through g_monitor.
        jobCollectSelectedObjects.setUser(true);
    }

    /**
     * loop arround all of the selected objects and get all of the files
     *
     */
    private void doRequestedObjectsLoop() {
        // Declared outside the loop, so each iteration overwrites the value that the previous
        // selection left in it.
        File currentRequestedFile = null;
        // The list is rebuilt on every run, so repeated calls do not accumulate files from earlier
        // selections.
        g_allRequestedFiles = new ArrayList<File>();

        // display all of the paths
        for (Object selectedObject : g_selectedObjects) {
            // first determine the lowest level of path and use that one
            if (g_monitor.isCanceled()) {
                g_hasMoreWorkToDo = false;
                return;
            }
            // Workspace resources are turned into file system files through their location; File
            // objects are used as they are, and Strings are taken as paths.
            if (selectedObject instanceof IProject) {
                IProject project = (IProject) selectedObject;
                currentRequestedFile = project.getLocation().toFile();
            } else if (selectedObject instanceof IFolder) {
                IFolder ifolder = (IFolder) selectedObject;
                currentRequestedFile = ifolder.getLocation().toFile();
            } else if (selectedObject instanceof IFile) {
                IFile ifile = (IFile) selectedObject;
                currentRequestedFile = ifile.getLocation().toFile();
            } else if (selectedObject instanceof File) {
                currentRequestedFile = (File) selectedObject;
            } else {
                if (selectedObject instanceof String) {
                    currentRequestedFile = new File((String) selectedObject);
                } else if (selectedObject instanceof File) {
                    currentRequestedFile = (File) selectedObject;
                }
            }
            g_monitor.subTask("detected requested file: " + currentRequestedFile.getAbsolutePath());
            g_allRequestedFiles.add(currentRequestedFile);

            // The parent directory, not the file itself, feeds the common path. For example, a
            // first selection of /ws/p/src/A.java sets g_requestedFile to /ws/p/src, and later
            // parents go through evaluatePath.
            File parentFile = currentRequestedFile.getParentFile();
            if (g_requestedFile == null) {
                g_requestedFile = parentFile;
                g_requestedFilePath = parentFile.getAbsolutePath();
            } else {
                evaluatePath(parentFile);
            }
            MdLog.logInfo("Path LFOLDR: " + g_requestedFilePath);
        }
    }

    /**
     * Prepare the job that shows the initial request dialog
     */
    private void prepareJobRequestDialog_A() {
        // The job only hosts the dialog A loop. Its monitor and status are finished at once, and
        // the real work runs inside syncExec, which blocks this worker thread until the loop ends.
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

                            // The A model is created only the first time. When Back in the B/C
                            // dialog reschedules this job, the existing model and the values the
                            // user entered are shown again.
                            if (g_currentObject_A == null) {
                                g_currentObject_A = new RequestObject_A(g_reason, g_requestedFile);
                                g_currentObject_A.setSessionId(g_sessionId);
                                // There is a current root, show it
                                requestObject_A(null);
                            }
                            String control = "";
                            String focusFieldName = null;
                            // An empty control value keeps the dialog reopening. The loop ends
                            // only when requestObject_A returns a non-empty control field or when
                            // Cancel or the close box sets "DONE".
                            while (control.equals("")) {
                                // The last dialog position is applied before each open, so the
                                // reopened dialog appears where the user left it.
                                g_currentObject_A.setObjectStore(g_point_dialog_A);
                                RequestDialog_A dialog = new RequestDialog_A(Display.getDefault().getActiveShell(),
                                        g_currentObject_A);
                                dialog.open();
                                g_point_dialog_A = dialog.getDialogPoint();
                                int dialogReturnCode = dialog.getDialogReturnCode();
                                dialog.setFocusFieldName(focusFieldName);

                                if (dialogReturnCode == IDialogConstants.OK_ID) {
                                    // OK runs a VERIFY. If the control field stays empty, the loop
                                    // reopens the dialog with the checked values.
                                    requestObject_A("VERIFY");
                                    control = g_currentObject_A.getControlFieldValue();
                                } else if (dialogReturnCode == IDialogConstants.NEXT_ID) {
                                    // NEXT runs a NEXT operation. Only a non-empty control value
                                    // moves on to building the B or C model; otherwise the dialog
                                    // reopens.
                                    requestObject_A("NEXT");
                                    control = g_currentObject_A.getControlFieldValue();
                                    if (!control.equals("")) {
                                        // Both previous models are cleared, so a Back followed by
                                        // Next builds fresh models from the current A values.
                                        g_currentObject_B = null;
                                        g_currentObject_C = null;

                                        // The REQOBJ field in model A chooses the branch.
                                        // g_is_reqobj is read later to pick the dialog class and
                                        // the Selection defaults in updateCurrentModel.
                                        if (g_currentObject_A.isFieldValue("REQOBJ")) {
                                            // for a request object operation
                                            g_is_reqobj = true;
                                            g_currentObject_BC = new RequestObject_B();
                                            g_currentObject_BC.setModel(g_currentObject_A);
                                        } else {
                                            // Its for committing an objects operation
                                            g_is_reqobj = false;
                                            g_currentObject_BC = new RequestObject_C();
                                            g_currentObject_BC.putField(g_currentObject_A.getFieldsField("REASON"));
                                            // CAPTION is transformed before it is copied into the
                                            // C model, so the C model receives the transformed
                                            // field.
                                            MdUtil.transformObjectsToSource(
                                                    g_currentObject_A.getFieldsField("CAPTION"));
                                            g_currentObject_BC.putField(g_currentObject_A.getFieldsField("CAPTION"));
                                            g_currentObject_BC.setSessionId(g_sessionId);
                                        }
                                        // Collection runs in its own job, so this UI runnable can
                                        // finish while the files are being gathered. The loop
                                        // still ends because control is non-empty.
                                        prepareJobCollectAllObjects();
                                        jobCollectAllObjects.schedule(100);
                                    }
                                } else if (dialogReturnCode == IDialogConstants.RETRY_ID) {
                                    // Retry and Proceed leave control empty, so the dialog simply
                                    // opens again.
                                    continue;
                                } else if (dialogReturnCode == IDialogConstants.PROCEED_ID) {
                                    continue;
                                } else if (dialogReturnCode == IDialogConstants.CANCEL_ID) {
                                    control = "DONE";
                                } else if (dialogReturnCode < 0) {
                                    // cross was pressed, we will also close
                                    control = "DONE";
                                }
                            }
                        }
                    });
                } catch (Exception e) {
                    // Failures in the dialog loop are reported here and the job still ends with OK
                    // status.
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
                            MessageDialog.openInformation(Display.getDefault().getActiveShell(),
                                    "Job has been canceled", "The show initial object request dialog has been canceled");
                        }
                    });
                }
            }
        });
        // A system job is not shown in the progress views, which fits a job whose work is a modal
        // dialog.
        jobShowRequestDialog_A.setSystem(true);
    }

    /**
     * Prepare job that runs to create the objectsmodel for rel 2
     */
    private void prepareJobCollectAllObjects() {

        // Fills the B/C model with every file under the requested paths, runs a check-only
        // request, maps the result onto the children and then shows the B/C dialog.
        jobCollectAllObjects = new Job("Collect all objects") {

            @Override
            protected IStatus run(IProgressMonitor monitor) {
                g_monitor = monitor;
                g_monitor.beginTask("Collecting all objects", IProgressMonitor.UNKNOWN);
                g_hasMoreWorkToDo = true;
                try {
                    // A new FileInformations is created on each run, so the file count and size
                    // totals come only from the requestObjects call that follows.
                    g_fileInformation = new FileInformations();
                    g_currentObject_BC.setAllFieldsEditable("false");
                    // CHKONLY is true for this first middleware pass; prepareRequestJob sets it to
                    // false so that the same requestObjects method sends the real request.
                    g_currentObject_BC.putField(new Field("CHKONLY", "true", false));
                    g_currentObject_BC.putField(new Field("REQRMT", "false", false));
                    g_ignoreEntryController = new IgnoreEntryController();
                    // Cancellation is checked only after each requested file has been collected,
                    // so a large folder is collected fully before a cancel takes effect.
                    for (File reqFile : g_allRequestedFiles) {
                        collectFiles(g_currentObject_BC, reqFile);
                        if (g_monitor.isCanceled()) {
                            g_hasMoreWorkToDo = false;
                            break;
                        }
                    }
                    if (!g_hasMoreWorkToDo) {
                        jobCollectAllObjects.done(Status.CANCEL_STATUS);
                        MdLog.logInfo("jobCollectAllObjects canceled.");
                        return Status.CANCEL_STATUS;
                    }
                    // The order matters: requestObjects stores the merged response and
                    // g_requestedChildren, updateCurrentModel reads both, and only then is the
                    // dialog built from the updated model.
                    requestObjects();
                    updateCurrentModel();
                    prepareJobRequestDialog();
                    jobShowRequestDialog.schedule(100);
                } catch (Exception e) {
                    // After a failure the result dialog is not scheduled, so the chain stops here
                    // with an OK status and only the MdMessage report.
                    new MdMessage(g_sessionId, 30, "collecting all objects in object request", e, true);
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
     * Prepare the job that runs to show the results of the request
     */
    private void prepareJobRequestDialog() {
        // Shows the B or C result dialog and turns the button pressed into the next step: request
        // only, request and commit, or back to dialog A.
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
                                // B and C dialogs share one stored position, so switching between
                                // request and commit keeps the same place on screen.
                                g_currentObject_BC.setObjectStore(g_point_dialog_B);

                                RequestDialog dialog = null;
                                if (g_is_reqobj) {
                                    dialog = new RequestDialog_B(Display.getDefault().getActiveShell(),
                                            g_currentObject_BC);
                                } else {
                                    dialog = new RequestDialog_C(Display.getDefault().getActiveShell(),
                                            g_currentObject_BC);
                                }
                                dialog.open();
                                g_point_dialog_B = dialog.getDialogPoint();

                                int dialogReturnCode = dialog.getDialogReturnCode();
                                // For request and commit, there is a commit or a request button which will do the
                                // operation. There is a cancel button which will do nothing and close. And there is a
                                // close button that will go back
                                if (dialogReturnCode == IDialogConstants.OK_ID) {
                                    g_doCommit = false;
                                    prepareRequestJob();
                                    requestJob.schedule(100);
                                } else if (dialogReturnCode == IDialogConstants.NEXT_ID) {
                                    g_doCommit = true;
                                    // g_doCommit stays set until the user chooses request only.
                                    g_currentObject_BC.setFieldValue("COMMIT", "true");
                                    prepareRequestJob();
                                    requestJob.schedule(100);
                                } else if (dialogReturnCode == IDialogConstants.BACK_ID) {
                                    jobShowRequestDialog_A.schedule(50);
                                }
                            } catch (Exception e) {
                                new MdMessage(g_sessionId, 30, "collection files", e, true);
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

        jobShowRequestDialog.addJobChangeListener(new JobChangeAdapter() {

            @Override
            public void done(IJobChangeEvent event) {
                if (!event.getResult().isOK()) {
                    Display.getDefault().syncExec(new Runnable() {

                        @Override
                        public void run() {
                            MessageDialog.openInformation(Display.getDefault().getActiveShell(),
                                    "Job has been canceled", "The show object request dialog has been canceled");
                        }
                    });
                }
            }
        });
        jobShowRequestDialog.setSystem(true);
    }

    /**
     * Reads the response stored by requestObjects and applies it to the model. If the response has
     * no SCREEN container, nothing is changed.
     */
    private void updateCurrentModel() {
        // g_currentObject_BC has been prefilled with the information from what has been collected,
        // here we want to update the model
        Operation operation = g_currentObject_BC.getResponseOperation();
        if (operation.getContainer("SCREEN") != null) {
            Container screenContainer = operation.getContainer("SCREEN");

            // The request codes are copied onto the model as well as being used for this screen.
            g_currentObject_BC.setRequestCodes(operation.getRequestCodes()); // We need the requestcodes for all
                                                                             // screens

            String function = g_currentObject_BC.getDETAIL_FUNCTION();
            // The screen's field map for the detail function is merged into the model's own
            // fields.
            g_currentObject_BC.addUpdateFields(screenContainer.getFieldMap(function));
            Map<String, Item> headerItemsNew = new LinkedHashMap<String, Item>();
            Map<String, Item> headerItems = screenContainer.getHeaders(function);

            List<String> currentHeaderFields = null;
            List<String> currentHeaderFieldTypes = null;
            if (g_currentObject_BC instanceof RequestObject_B) {
                currentHeaderFields = HEADER_FIELDS_B;
                currentHeaderFieldTypes = HEADER_FIELDS_B_TYPES;
            } else {
                currentHeaderFields = HEADER_FIELDS_C;
                currentHeaderFieldTypes = HEADER_FIELDS_C_TYPES;
            }

            // headerCounter keeps the index into the types list in step with the name being added.
            // For example, if the response lacks "Size", the new Item gets type "N" from the same
            // index.
            int headerCounter = 0;
            for (String headerFieldName : currentHeaderFields) {
                Item item = headerItems.get(headerFieldName);
                if (item != null) {
                    headerItemsNew.put(headerFieldName, item);
                } else {
                    headerItemsNew.put(headerFieldName,
                            new Item(headerFieldName, headerFieldName, currentHeaderFieldTypes.get(headerCounter)));
                }
                headerCounter++;
            }
            // Building headerItemsNew from the fixed name list also fixes the column order,
            // whatever order the response returned.
            g_currentObject_BC.setHeaders(headerItemsNew); // normally we get all the headers from the result, but when
                                                           // there are no results, there are no headers .. so we do it
                                                           // manually.

            List<Row> rows = screenContainer.getRows();
            ITreeObject[] fis = g_currentObject_BC.getChildren(); // at this moment all the fileinformations from the
                                                                  // children of the current object
            int counter = 0;
            // Rows are matched by position among requested children only. With children a, b and
            // c, where only a and c were sent, and rows r1 and r2, a gets r1, c gets r2 and b is
            // skipped.
            for (ITreeObject fi : fis) {
                if (g_requestedChildren.contains(fi)) { // only if the fileinformation item was sent as a row
                    // a file information item
                    // we will add/update the all the port fields
                    // and we also will add the column information
                    if (rows.size() > counter) {
                        Row row = rows.get(counter);
                        if (row != null) {
                            fi.addUpdateFields(row.getSortedItemsMapAsFieldsOld(function));
                        }
                    }
                    // Four cases set Selection: error and ignored gives false/false/false; error
                    // not ignored gives false/false/true for a request or true/false/true for a
                    // commit; no error and ignored gives all false; no error and not ignored gives
                    // all true.
                    if (fi.isFieldValue("ERRROW")) {
                        if (fi.isFieldValue("IGNROW")) {
                            fi.putField(new Field("Selection", "Selection", "false", "false", "false", "B", 1));
                        } else {
                            if (g_is_reqobj) { // we don't have treatments for request only
                                fi.putField(new Field("Selection", "Selection", "false", "false", "true", "B", 1)); // no
                                                                                                                    // commit
                                                                                                                    // option
                                                                                                                    // for
                                                                                                                    // request
                                                                                                                    // object
                            } else {
                                fi.putField(new Field("Selection", "Selection", "true", "false", "true", "B", 1));
                            }
                        }
                    } else {
                        if (fi.isFieldValue("IGNROW")) {
                            fi.putField(new Field("Selection", "Selection", "false", "false", "false", "B", 1));
                        } else {
                            fi.putField(new Field("Selection", "Selection", "true", "true", "true", "B", 1)); // we
                                                                                                               // always
                                                                                                               // do
                                                                                                               // commit
                                                                                                               // so this
                                                                                                               // will
                                                                                                               // be true
                                                                                                               // and
                                                                                                               // checked
                        }
                    }
                    // The counter advances only for children that requestObjects sent, to stay
                    // aligned with their rows.
                    counter++;
                }
            }
        }
    }

    /**
     * Prepare the job that runs to request the objects that have been selected
     */
    private void prepareRequestJob() {
        // Sends the real request for the selected children and then either reopens the B/C dialog
        // on error, finishes a request-only run, or starts the commit job.
        requestJob = new Job("Request objects") {

            @Override
            protected IStatus run(IProgressMonitor monitor) {
                // The child count is the total given to beginTask.
                int objectCount = g_currentObject_BC.getChildren().length;
                g_monitor = monitor;
                g_monitor.beginTask("Request objects", objectCount);
                g_hasMoreWorkToDo = true;
                // The real request pass turns CHKONLY off again, after the collect job set it on.
                g_currentObject_BC.putField(new Field("CHKONLY", "false", false));
                g_currentObject_BC.putField(new Field("REQRMT", "false", false));

                try { // here we use requestObjects it will send all the selected rows.
                    requestObjects();
                } catch (UserException e) {
                    new MdMessage(g_sessionId, 30, "requesting objects", e, true);
                    g_monitor.done();
                    requestJob.done(Status.OK_STATUS);
                    return Status.OK_STATUS;
                }

                // The model is updated before ERRFND is read, because requestObjects only stores
                // the response and leaves the model fields as they were.
                updateCurrentModel();

                // at this moment the model update has been done, it could have an error
                if (g_currentObject_BC.isFieldValue("ERRFND")) {
                    // On ERRFND the dialog is shown again with the new Selection defaults, and
                    // g_doCommit keeps the choice made before.
                    prepareJobRequestDialog();
                    jobShowRequestDialog.schedule(100);
                } else {
                    if (!g_hasMoreWorkToDo) {
                        requestJob.done(Status.CANCEL_STATUS);
                        MdLog.logInfo("requestJob done");
                        return Status.CANCEL_STATUS;
                    }
                    if (g_doCommit) {
                        prepareCommitJob();
                        commitJob.schedule();
                    } else {
                        // The request-only path refreshes the object view and shows the message
                        // synchronously, so the job finishes after the user has closed the
                        // message.
                        Display.getDefault().syncExec(new Runnable() {

                            @Override
                            public void run() {
                                // This is only request, so we will need to close everything and finish
                                ViewController.refreshView("com.md.mdcms.views.MdObjectView", g_sessionId, null);
                                MessageDialog.openInformation(Display.getDefault().getActiveShell(),
                                        "Object request finished", "The object request finished.");
                            }
                        });
                    }
                }
                g_monitor.done();
                requestJob.done(Status.OK_STATUS);

                return Status.OK_STATUS;
            }
        };

        requestJob.addJobChangeListener(new JobChangeAdapter() {

            @Override
            public void done(IJobChangeEvent event) {
                if (!event.getResult().isOK()) {
                    Display.getDefault().syncExec(new Runnable() {

                        @Override
                        public void run() {
                            MessageDialog.openInformation(Display.getDefault().getActiveShell(), "Commit job canceled",
                                    "The prepare commit job has been canceled");
                        }
                    });
                }
            }
        });
        requestJob.setUser(true);
    }

    /**
     * Prepare the job that runs to commit the Object and all of its dependent objects
     */
    private void prepareCommitJob() {
        // Reapplies the request response to the model, marks the commit, copies and commits the
        // selected files, and reports the result on the UI thread.
        commitJob = new Job("Commit objects") {

            @Override
            protected IStatus run(IProgressMonitor monitor) {
                g_monitor = monitor;
                g_monitor.beginTask("Commit objects", IProgressMonitor.UNKNOWN);
                g_monitor.subTask("Prepare objects");

                // The Selection fields are rebuilt from the response stored by the request job
                // before commitObjects reads them.
                updateCurrentModel();

                g_currentObject_BC.putField(new Field("COMMIT", "true"));
                try {
                    // A UserException is reported but does not clear g_hasMoreWorkToDo, so the
                    // success message below is still shown.
                    commitObjects();
                } catch (UserException e) {
                    new MdMessage(g_sessionId, 30, "committing objects", e, true);
                }
                // g_hasMoreWorkToDo is false only when commitObjects saw a cancel.
                if (g_hasMoreWorkToDo) {
                    // asyncExec lets the job complete without waiting for the view refresh or the
                    // message dialog.
                    Display.getDefault().asyncExec(new Runnable() {

                        @Override
                        public void run() {
                            // commit finished, refresh the list
                            refreshListView();
                            MessageDialog.openInformation(Display.getDefault().getActiveShell(),
                                    "Object request and commit finished", "The object request and commit finished.");
                        }

                    });
                    g_monitor.done();
                    commitJob.done(Status.OK_STATUS);
                    MdLog.logInfo("commitJob done");
                    return Status.OK_STATUS;
                } else {
                    requestJob.done(Status.CANCEL_STATUS);
                    return Status.CANCEL_STATUS;
                }
            }
        };

        commitJob.addJobChangeListener(new JobChangeAdapter() {

            @Override
            public void done(IJobChangeEvent event) {
                if (!event.getResult().isOK()) {
                    Display.getDefault().syncExec(new Runnable() {

                        @Override
                        public void run() {
                            MessageDialog.openInformation(Display.getDefault().getActiveShell(), "Commit job canceled",
                                    "The prepare commit job has been canceled");
                        }
                    });
                }
            }
        });
        commitJob.setUser(true);
    }

    /**
     * Copies the local file to the IFS commit path. A failure is reported and sets g_copyFailed.
     *
     * @param cmtpthValue
     * @param fi
     */
    private void copyFileToIfsFile(String cmtpthValue, ITreeObject fi) {
        // The flag is reset first, so after the call it reflects only this file; commitObjects
        // reads it right after each call.
        g_copyFailed = false;
        // The local path is built from OBJPTH as the folder and MDOBJN as the name, using
        // FilenameUtils.concat.
        String localFile = FilenameUtils.concat(fi.getFieldValue("OBJPTH"), fi.getFieldValue("MDOBJN"));
        FileInputStream fis = null;
        IFSFile ifsFile = null;
        try {
            fis = new FileInputStream(localFile);
            // A null parent component is passed to the Swing progress stream that wraps the file
            // input.
            ProgressMonitorInputStream pmis = new ProgressMonitorInputStream(null,
                    "File copy: ", fis);
            // The target is created under the commit path with the name from the CMTOBJ field.
            ifsFile = MdFileUtil.createIFSFile(null, g_sessionId, cmtpthValue, fi.getFieldValue("CMTOBJ"));
            IFSFileOutputStream ifsfos = new IFSFileOutputStream(ifsFile);
            MdFileUtil.copyFileInputStreamToIfsFileOutputStream(pmis, ifsfos);
            ifsfos.close();
            fis.close();
            pmis.close();
        } catch (Exception e) {
            // Any exception in the open, create or copy steps sets the flag and is reported. The
            // message names the IFS file when it was created and the commit path otherwise.
            g_copyFailed = true;
            new MdMessage(g_sessionId, 30, "copy file: " + localFile + " to ifs: "
                    + (ifsFile != null ? ifsFile.getAbsolutePath() : cmtpthValue), e,
                    true);
        }
    }

    /**
     * Refreshes the object view that belongs to the current object.
     *
     */
    public void refreshListView() {
        // Looks for an open object view that belongs to the current model and refreshes it, then
        // logs the elapsed milliseconds.
        long startTime = System.currentTimeMillis();
        String viewId = "com.md.mdcms.views.MdObjectView";
        String fullViewRef = "com.md.mdcms.views.MdObjectView:" + g_currentObject_BC.getSecondaryId();

        IViewReference viewRefs[] = ViewController.getPage().getViewReferences();
        for (int i = 0; i < viewRefs.length; i++) {
            MdLog.logViewAttributes(LOG, viewRefs[i]);
            String viewIdFromRef = viewRefs[i].getId();
            String secondaryIdFromRef = viewRefs[i].getSecondaryId();

            // A view matches either when its id already includes ":" plus the secondary id, or
            // when the primary id and the secondary id match separately.
            if (viewIdFromRef.equals(fullViewRef) || (viewId.equals(viewIdFromRef)
                    && g_currentObject_BC.getSecondaryId().equals(secondaryIdFromRef))) {
                // getView(false) does not restore a view, so a reference with no instantiated part
                // is skipped and the search goes on.
                IViewPart viewPart = viewRefs[i].getView(false);
                if (viewPart != null) {
                    IMdView view = (IMdView) viewPart;

                    view.refresh();
                    // Only the first open match is refreshed.
                    break;
                }
            }
        }
        long showTime = System.currentTimeMillis() - startTime;
        MdLog.logInfo(LOG, "Total time to refresh the list: " + showTime);
    }

    /**
     * This operation does a reqobj
     *
     * @throws UserException
     *
     */
    private void requestObjects() throws UserException {

        // Builds one request for the detail function and sends the children in packages of keymax
        // rows. Each package is one middleware call, and the replies are merged into a single
        // response stored on the model.
        String detailFunction = g_currentObject_BC.getDETAIL_FUNCTION();
        Operation totalOutOperation = null;

        Operation operation = new Operation();
        Container container = new Container("GLOBAL");
        container.add(FIELD_LANGID);
        container.addField("FUNCTION", detailFunction);
        operation.add(container);

        // From here on, container refers to KEYLIST, so each package's grid is attached to the
        // KEYLIST container and not to GLOBAL.
        container = new Container("KEYLIST");
        container.add(g_currentObject_BC.getKeys());
        operation.add(container);

        // Key field names, grid name and package size come from MdStore for this function. keymax
        // must be greater than zero, because each pass moves fisCounter forward by endIndex minus
        // startIndex.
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
        long totalFileSizeRequested = 0l;
        ITreeObject[] fis = g_currentObject_BC.getChildren(); // all children will be requested
        List<ITreeObject> requestedChildren = new ArrayList<ITreeObject>();
        totalFis = fis.length;
        // Example: with keymax 50 and 120 children, the packages cover indexes 0 to 50, 50 to 100
        // and 100 to 120, so three calls are made.
        if (totalFis < endIndex) {
            endIndex = totalFis;
        }

        boolean errfndValue = false;

        // With no children the loop never runs, no call is made, and null is passed to
        // setOnlyResponseOperation.
        while (totalFis > fisCounter) {
            Rows rows = new Rows();
            // The previous package's grid is removed, so each call carries only its own rows; a
            // package with no selected children is still sent with an empty grid.
            container.setGrids(null); // clear previous grids
            for (int i = startIndex; i < endIndex; i++) {
                ITreeObject fi = fis[i];
                // Only children with Selection true become rows. Each row carries only the key
                // fields the child actually has, and rowNrCounter restarts at 1 for each package.
                if (fi.isFieldValue("Selection")) {
                    Row row = new Row(rowNrCounter);
                    for (String keynam : keynams) {
                        Field field = fi.getFieldsField(keynam);
                        if (field != null) {
                            row.add(new Item(fi.getFieldsField(keynam)));
                        }
                    }
                    rows.add(row);
                    requestedChildren.add(fi);
                    rowNrCounter++;
                    // Totals count only selected children. commitObjects later uses them for its
                    // progress task title and total.
                    totalFileSizeRequested += fi.getLongFieldValue("FILSIZE");
                    totalFilesRequestedCounter++;
                }
                fisCounter++;
            }

            Grid grid = new Grid(keygrd);
            grid.setRows(rows);
            container.add(grid); // add it to the container
            String description = g_currentObject_BC.getClass().getSimpleName() + "_" + packageCounter + "_";
            Operation outOperation = ConnectionController.runMiddleware(g_currentObject_BC, Operation.class, operation,
                    description);

            // we have processed, now update
            if (packageCounter > 1) {
                // ERRFND from any later package is copied onto the first package's response once;
                // the flag stops further writes.
                if (!errfndValue) {
                    if (outOperation.getContainer("SCREEN").isFieldValue("ERRFND")) {
                        totalOutOperation.getContainer("SCREEN").setFieldValue("ERRFND", "true");
                        errfndValue = true;
                    }
                }
                // Rows from later packages are appended to the first package's grid in package
                // order, which is the order updateCurrentModel uses to pair them with
                // g_requestedChildren.
                totalOutOperation.getContainer("SCREEN").getGrid(keygrd).getRows().getRows()
                        .addAll(outOperation.getContainer("SCREEN").getGrid(keygrd).getRows().getRows());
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

        g_fileInformation.setTotalFiles(totalFilesRequestedCounter);
        g_fileInformation.setTotalFileSize(totalFileSizeRequested);
        // The list is replaced, not appended to, so the next updateCurrentModel aligns rows only
        // with this call's requested children.
        g_requestedChildren = requestedChildren;
        g_currentObject_BC.setOnlyResponseOperation(totalOutOperation);
    }

    /**
     * This operation copies the selected files and commits the objects
     *
     * @throws UserException
     *
     */
    private void commitObjects() throws UserException {

        // The commit uses the second detail function and the keys for that function, so its key
        // rows can differ from those of the request.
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
        ITreeObject[] fis = g_currentObject_BC.getChildren(); // all children will be committed
        totalFis = fis.length;
        if (totalFis < endIndex) {
            endIndex = totalFis;
        }

        boolean errfndValue = false;
        // All copies go to the single commit path held in the model's CMTPTH field.
        String cmtpthValue = g_currentObject_BC.getFieldValue("CMTPTH");

        // The task total is the scaled total file size, and each copied file reports its own
        // scaled size, so the bar fills by bytes copied.
        g_monitor.beginTask("Committing total " + g_fileInformation.getTotalFiles() + " / total filesize: "
                + g_fileInformation.getTotalFileSize(), g_fileInformation.getTotalFileSizeForMonitor());

        while (totalFis > fisCounter) {
            Rows rows = new Rows();
            outputContainer.setGrids(null);
            // Cancellation is checked once per package, before any of its copies. Files copied in
            // earlier packages stay on IFS and are not sent.
            if (g_monitor.isCanceled()) {
                g_hasMoreWorkToDo = false;
                return;
            }
            for (int i = startIndex; i < endIndex; i++) {
                ITreeObject fi = fis[i];
                if (fi.isFieldValue("Selection")) {
                    // Folders and unselected children produce no copy and no row, but still
                    // advance fisCounter.
                    if (!fi.isFolder()) {
                        Row outputRow = new Row(rowNrCounter);
                        if (!fi.isFolder()) {
                            g_monitor.subTask("Committing file: "
                                    + FilenameUtils.concat(fi.getFieldValue("OBJPTH"), fi.getFieldValue("MDOBJN")));
                            // A failed copy is reported through MdMessage inside copyFileToIfsFile
                            // and does not stop the loop. The key row for that file is left out.
                            this.copyFileToIfsFile(cmtpthValue, fi);
                            // A failed copy adds one to fisCounter here, because continue skips
                            // the increment at the end of the loop body, so counting stays in
                            // step.
                            if (g_copyFailed) {
                                fisCounter++;
                                continue;
                            }
                            // Progress is the file size divided by the factor from
                            // g_fileInformation, matching the scaled total given to beginTask.
                            // FILSIZE is parsed as a long and scaled down before it is reported.
                            g_monitor
                            .worked((int) (Long.parseLong(fi.getFieldValue("FILSIZE")) / g_fileInformation.getFactor()));
                        }
                        // The key row is added only after a successful copy, so the middleware
                        // commits only files that reached IFS.
                        for (String keynam : keynams) {
                            Field field = fi.getFieldsField(keynam);
                            if (field != null) {
                                outputRow.add(new Item(fi.getFieldsField(keynam)));
                            }
                        }
                        rows.add(outputRow);
                        rowNrCounter++;
                    }
                }
                fisCounter++;
            }

            Grid grid = new Grid(keygrd);
            grid.setRows(rows);
            outputContainer.add(grid); // add it to the container
            // Package descriptions count up from 1, as in requestObjects; the replies are merged
            // the same way, including the one-time ERRFND copy.
            Operation outOperation = ConnectionController.runMiddleware(g_currentObject_BC, Operation.class,
                    outputOperation, "commitObjects_commit_" + packageCounter + "_");

            // we have processed, now update
            if (packageCounter > 1) {
                if (!errfndValue) {
                    if (outOperation.getContainer("SCREEN").isFieldValue("ERRFND")) {
                        totalOutOperation.getContainer("SCREEN").setFieldValue("ERRFND", "true");
                        errfndValue = true;
                    }
                }
                totalOutOperation.getContainer("SCREEN").getGrid(keygrd).getRows().getRows()
                        .addAll(outOperation.getContainer("SCREEN").getGrid(keygrd).getRows().getRows());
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
        // The monitor is finished here, and the merged response replaces the one from the request,
        // so the model now holds the commit result.
        g_monitor.done();
        g_currentObject_BC.setOnlyResponseOperation(totalOutOperation);
    }
}
