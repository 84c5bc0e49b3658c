/*
 * Runs an object-request action on the rows selected in a list view, in a background Eclipse job.
 * The job keeps the selected MdObjects whose action is not disabled and saves their dirty editors;
 * a failed save cancels everything. It then sends the objects to the server in KEYMAX-sized
 * packages and cuts each object's fields down to a fixed column set. When the kept reply asks for
 * WINDOW, a dialog lists the objects that got an error message. After a successful job a listener
 * refreshes those rows in the originating view on the UI thread. The fields objectsToProcess,
 * returnObject and actionId are written by the job and read by these UI runnables afterwards.
 */
package com.md.mdcms.controller;

import com.md.mdcms.MdConstants;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.MdStore;
import com.md.mdcms.MdUtil;
import com.md.mdcms.dialogs.SimpleDialog;
import com.md.mdcms.exception.UserException;
import com.md.mdcms.model.Container;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.Grid;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Item;
import com.md.mdcms.model.MdObject;
import com.md.mdcms.model.Operation;
import com.md.mdcms.model.Row;
import com.md.mdcms.model.Rows;
import com.md.mdcms.views.IMdView;
import com.md.mdcms.views.MdBasicListView;

import java.util.ArrayList;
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
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

public class ObjectRequestController implements MdConstants {
    protected static Logger LOG = LogManager.getLogger(ObjectRequestController.class);
    /**
     * Column set and order given to every processed object. The ERRMSG header is taken from the
     * server reply and all other headers from the parent view.
     */
    private List<String> fieldsToShow = Arrays.asList(new String[] { "MDOBJN", "MDOBJT", "MDOBJA", "ERRMSG", "MDAGP", "MDLVL", "MDRFP", "MDDESC", "MDPROJ", "MDUSER", "MDREQN", "REFRESH" });

    private Job objectRequestJob = null;
    /**
     * Filled by the job and read later by the refresh runnable and the error dialog.
     */
    private List<IModel> objectsToProcess = new ArrayList<IModel>();
    /**
     * Reply chosen from the packages; showDialog reads it on the UI thread after the job has set
     * it.
     */
    private IModel returnObject = null;
    private String actionId = null;

    public void process(final IModel g_viewObject, final List<IModel> selectedObjects, final String currentViewId, final Action action) {
        // Stored before scheduling because showDialog uses it for the dialog title and action.
        actionId = action.getId();
        objectRequestJob = new Job("Create object job") {
            @Override
            protected IStatus run(IProgressMonitor monitor) {
                monitor.beginTask("Collect objects for " + action.getText(), IProgressMonitor.UNKNOWN);

                monitor.subTask("Objects selected: " + selectedObjects.size());
                monitor.worked(1);

                String actionId = action.getId();
                String function = action.getActionDefinitionId();

                try {
                    for (IModel selectedObject : selectedObjects) {
                        // Objects of other model types, or ones that have this action disabled,
                        // are skipped silently.
                        if (selectedObject instanceof MdObject && !selectedObject.getDisabledActionIds().contains(actionId)) {
                            IModel workObject = new MdObject();
                            workObject.setModel(selectedObject);
                            objectsToProcess.add(workObject);
                        }
                    }

                    if (!objectsToProcess.isEmpty()) {
                        monitor.subTask("Look for dirty editors");
                        monitor.worked(1);
                        EditorController ec = new EditorController();
                        for (IModel objectToProcess : objectsToProcess) {
                            // A single failed save cancels the whole job before any request is
                            // sent; the listener then shows the cancel message.
                            if (!ec.saveEditor(objectToProcess)) {
                                monitor.done();
                                objectRequestJob.done(Status.CANCEL_STATUS);
                                MdLog.logInfo("objectRequestJob canceled.");
                                return Status.CANCEL_STATUS;
                            }
                        }
                        monitor.subTask("Prepare " + actionId + " request");
                        monitor.worked(1);

                        // The objects go in packages of at most KEYMAX; the reply of the first
                        // package, or of the last that asks for a WINDOW, is kept.
                        int keymax = MdStore.getKEYMAXFor(function);
                        for (int first = 0; first < objectsToProcess.size(); first += keymax) {
                            IModel packageObject = process(actionId, function, objectsToProcess.subList(first, Math.min(first + keymax, objectsToProcess.size())), monitor);
                            // With 25 objects and KEYMAX 10, packages cover indexes 0–9, 10–19 and
                            // 20–24.
                            returnObject = first == 0 || packageObject.isFieldValue("WINDOW") ? packageObject : returnObject;
                        }

                        Map<String, Item> parentHeaders = g_viewObject.getHeaders();
                        Map<String, Item> newHeaders = new LinkedHashMap<String, Item>();

                        // Headers are collected only while handling the first object, since every
                        // object gets the same columns.
                        int counter = 0;

                        for (IModel objectToProcess : objectsToProcess) {
                            Map<String, Field> newFields = new LinkedHashMap<String, Field>();

                            for (String fieldToShow : fieldsToShow) {
                                if (fieldToShow.equals("ERRMSG")) {
                                    newFields.put(fieldToShow, objectToProcess.getFieldsField(fieldToShow));
                                    if (counter == 0) {
                                        newHeaders.put(fieldToShow, MdUtil.getHeaderItem(returnObject.getResponseOperation(), "ERRMSG"));
                                    }
                                } else {
                                    newFields.put(fieldToShow, objectToProcess.getFieldsField(fieldToShow));
                                    if (counter == 0) {
                                        newHeaders.put(fieldToShow, parentHeaders.get(fieldToShow));
                                    }
                                }
                            }

                            counter++;

                            // The object's field map is replaced, so only the listed columns
                            // remain for the refresh and the dialog.
                            objectToProcess.setFields(newFields);
                        }
                        // The dialog gets every processed object; showDialog later keeps only
                        // those with an error.
                        if (returnObject.isFieldValue("WINDOW")) {
                            returnObject.setHeaders(newHeaders);
                            returnObject.setList(objectsToProcess);

                            showDialog();
                        }
                    }
                } catch (Exception e) {
                    MdLog.logError(e);
                    // A failed job ends with an error, which the workbench shows, and no refresh.
                    monitor.done();
                    IStatus failed = new Status(IStatus.ERROR, MdPlugin.PLUGIN_ID, String.valueOf(e), e);
                    objectRequestJob.done(failed);
                    return failed;
                }
                monitor.done();
                objectRequestJob.done(Status.OK_STATUS);
                MdLog.logInfo("objectRequestJob done.");
                return Status.OK_STATUS;
            };
        };
        objectRequestJob.addJobChangeListener(new JobChangeAdapter() {
            @Override
            public void done(IJobChangeEvent event) {
                // An OK result refreshes the processed rows asynchronously on the UI thread.
                if (event.getResult().isOK()) {
                    Display.getDefault().asyncExec(new Runnable() {
                        @Override
                        public void run() {
                            // The view is found by the given view id and the first selected
                            // object's secondary id, and it is treated as an MdBasicListView.
                            IModel selectedObject = selectedObjects.get(0);
                            selectedObject.getSessionId();
                            String secondaryId = selectedObject.getSecondaryId();
                            IMdView mdView = ViewController.findView(currentViewId, secondaryId);
                            if (mdView != null) {
                                ((MdBasicListView) mdView).doRowRefresh(objectsToProcess);
                            }
                        }
                    });
                } else if (event.getResult().matches(IStatus.CANCEL)) {
                    // syncExec holds the listener until the user closes the cancel message.
                    Display.getDefault().syncExec(new Runnable() {
                        @Override
                        public void run() {
                            MessageDialog.openInformation(Display.getDefault().getActiveShell(), "Job has been canceled", "The create object job has been canceled");
                        }
                    });
                }
            };
        });
        objectRequestJob.setUser(true);
        objectRequestJob.schedule();
    }

    /**
     * Runs later on the UI thread and narrows the list to objects whose ERRMSG is not blank. For
     * example, of three objects with ERRMSG "", "  " and "Locked", only the last is shown. The
     * title uses the lower-cased action id.
     */
    protected void showDialog() {
        Display.getDefault().asyncExec(new Runnable() {
            @Override
            public void run() {
                returnObject.setHasGrid(true);
                List<IModel> allObjects = returnObject.getList();
                List<IModel> objectsToShow = new ArrayList<IModel>();
                for (IModel mdObject : allObjects) {
                    String errmsg = mdObject.getFieldValue("ERRMSG");
                    if (errmsg != null && !errmsg.trim().equals("")) {
                        objectsToShow.add(mdObject);
                    }
                }
                returnObject.setList(objectsToShow);

                SimpleDialog dialog = new SimpleDialog(MdUtil.getShellWithLocation(), returnObject, true, "Exceptions during attempt to " + actionId.toLowerCase() + " Object Requests", actionId);
                dialog.open();
            }
        });
    }

    /**
     * Builds one KEYLIST grid row per object, up to the KEYMAX limit of the function; the job sends
     * a package of at most KEYMAX objects at a time.
     */
    public IModel process(String actionId, String function, List<IModel> objectsToProcess, IProgressMonitor monitor) throws UserException {
        Operation operation = new Operation();

        Container cont = null;
        cont = new Container("GLOBAL");
        cont.setAction(actionId);
        cont.setFunction(function);
        cont.add(FIELD_LANGID);

        operation.add(cont);

        cont = new Container("KEYLIST");
        operation.add(cont);
        List<String> keynams = MdStore.getKEYNAMSFor(function);
        String keygrd = MdStore.getKEYGRDFor(function);
        int keymax = MdStore.getKEYMAXFor(function);

        int indexCounter = 0;
        int rowCounter = 1;
        Rows rows = new Rows();
        cont.setGrids(null);

        int keyCounter = 0;
        Field field = null;
        // Stops at the end of the list or after KEYMAX rows; grid rows are numbered from 1.
        while (indexCounter < objectsToProcess.size() && rowCounter <= keymax) {
            IModel objectToProcess = objectsToProcess.get(indexCounter);

            Row row = new Row(rowCounter);
            keyCounter = 0;
            // An MdObject row carries only the first key name, while any other model carries every
            // key name but the first. With key names [A, B, C], an MdObject row holds A and
            // another model's row holds B and C.
            for (String keynam : keynams) {
                if (objectToProcess instanceof MdObject) {
                    if (keyCounter < 1) {
                        field = objectToProcess.getFieldsField(keynam);
                        row.add(new Item(field));
                    }
                }else {
                    if (keyCounter > 0) {
                        field = objectToProcess.getFieldsField(keynam);
                        row.add(new Item(field));
                    }
                }
                keyCounter++;
            }
            rows.add(row);
            rowCounter++;
            indexCounter++;
        }
        Grid grid = new Grid(keygrd);
        grid.setRows(rows);
        cont.add(grid);

        // The entry point is the function and the action id, each followed by "_"; the package's
        // first object is passed as the model.
        Operation responseOperation = ConnectionController.runMiddleware(objectsToProcess.get(0), Operation.class, operation, function + "_" + actionId + "_");
        if (responseOperation != null) {
            Container screenContainer = responseOperation.getContainer("SCREEN");
            if (screenContainer != null) {
                Grid responseGrid = screenContainer.getGrid("SFL01");
                if (responseGrid != null) {
                    Rows responseRows = responseGrid.getRows();
                    if (responseRows != null) {
                        List<Row> responseRowList = responseRows.getRows();
                        // Reply rows are matched to the objects by position. REFRESH and ERRMSG
                        // are copied only when that row's MDREQN equals the object's own.
                        if (responseRowList != null && !responseRowList.isEmpty()) {
                            int counter = 0;
                            for (IModel objectToProcess : objectsToProcess) {
                                Row responseRow = responseRowList.get(counter);
                                if (objectToProcess.getFieldValue("MDREQN").equals(responseRow.getItemValue("MDREQN"))) {
                                    objectToProcess.putField(responseRow.getRowItem("REFRESH").asField());
                                    objectToProcess.putField(responseRow.getRowItem("ERRMSG").asField());
                                }
                                counter++;
                            }
                        }
                    }
                }
            }
        }

        // The returned model carries only the reply, not the objects; the job checks WINDOW on it
        // to choose which reply to keep.
        IModel returnModel = new MdObject();
        returnModel.setResponseOperation(responseOperation);

        return returnModel;
    }

}
