/*
 * Runs the add, copy and rename dialogs for objects and the server round trips around them.
 * invokeFunction sends a pre-add request, may let the user settle conflicts, then reopens
 * ObjectDialog2 and posts its screen until the server answers BACK1 or DONE; a cancel sends a
 * cancel request instead. After BACK1 or DONE it may open the version-conflict and linked-object
 * lists named by NXTFUN1 and NXTFUN2. Each request method builds an Operation of GLOBAL and
 * KEYLIST containers (post and cancel also add SCREEN) and sends it through
 * ConnectionController.runMiddleware. The reply is stored on the model as its response operation.
 * add, copy and rename let other controllers prepare the object and then show ObjectDialog.
 */
package com.md.mdcms.controller;

import com.md.mdcms.MdLog;
import com.md.mdcms.dialogs.ConflictsDialog;
import com.md.mdcms.dialogs.ObjectDialog;
import com.md.mdcms.dialogs.ObjectDialog2;
import com.md.mdcms.dialogs.RequestLinkedObjectDialog;
import com.md.mdcms.dialogs.VersionConflictStatusDialog;
import com.md.mdcms.model.Container;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.Grid;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.ITreeObject;
import com.md.mdcms.model.MdObject;
import com.md.mdcms.model.Operation;
import com.md.mdcms.model.Project;
import com.md.mdcms.model.RequestLinkedObject;
import com.md.mdcms.model.Row;
import com.md.mdcms.model.VersionConflictStatus;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class ObjectController extends BaseController {
    public static Logger LOG = LogManager.getLogger(ObjectController.class);

    /**
     * Returns "STAY" when the server answers BACK1, "DONE" for DONE, FINROL.CANCEL.name() when the
     * user cancels, and "ERROR" when the pre-add reply is not ok. With minimizeParentShell the
     * parent is minimized before each dialog opens, and it is set back to normal before returning
     * on the cancel and error paths.
     */
    public String invokeFunction(Shell parentShell, IModel newObjectModel, boolean minimizeParentShell) {
        String control = "";

        preNew(newObjectModel, newObjectModel.getDETAIL_FUNCTION());

        // Only a failed pre-add whose control field is CONFLICTS opens the dialog. Accepting
        // clears the error message and resets the highest message code to -1. Declining clears the
        // error message and empties the model's list.
        if (!newObjectModel.isOk() && newObjectModel.getControlFieldValue().equals(FINROL.CONFLICTS.name())) {
            ConflictsDialog conflictsDialog = new ConflictsDialog(parentShell, newObjectModel);
            int retCode = conflictsDialog.open();
            if (retCode == Dialog.OK) {
                newObjectModel.removeErrorMessage();
                newObjectModel.getResponseOperation().setHighestMsgCode(-1);
            } else {
                newObjectModel.removeErrorMessage();
                newObjectModel.getList().clear();
            }
        }

        if (newObjectModel.isOk()) {
            String requestCodeDialog2 = null;
            // The dialog reopens round after round; only a BACK1 or DONE control code from the
            // server ends the loop, and any other code is logged and shown again.
            boolean nok = true;
            while (nok) {
                if (minimizeParentShell)
                    parentShell.setMinimized(true);

                ObjectDialog2 amd2 = new ObjectDialog2(parentShell, newObjectModel, "ADD", this);
                amd2.open();

                newObjectModel = amd2.getModel();
                requestCodeDialog2 = amd2.getRequestCodeToUse();

                String control2 = null;
                // A dialog closed without a chosen request code is treated as "OK", so the screen
                // is still posted.
                if (requestCodeDialog2 == null)
                    requestCodeDialog2 = "OK";
                if (requestCodeDialog2.equals("CANCEL")) {
                    // The server is told of the cancel; its control code is only read for the log,
                    // and only when the reply is not marked canceled.
                    cancelNew(newObjectModel);
                    if (!newObjectModel.getResponseOperation().isCanceled()) {
                        control2 = newObjectModel.getControlFieldValue();
                        MdLog.logInfo("Object 2 control function code : " + control2);
                    }

                    if (minimizeParentShell)
                        parentShell.setMinimized(false);
                    return FINROL.CANCEL.name();
                } else {
                    newObjectModel.setRequestCodes(null);
                    // Posts the screen with the dialog's request code; the reply's control field
                    // then decides whether the loop ends.
                    postNew2(newObjectModel, control, requestCodeDialog2);

                    control2 = newObjectModel.getControlFieldValue();
                    MdLog.logInfo("Object 2 control function code : " + control2);
                }

                if ("BACK1".equals(control2)) {
                    control = "STAY";
                    nok = false;
                } else if ("DONE".equals(control2)) {
                    control = "DONE";
                    nok = false;
                } else {
                    MdLog.logInfo(LOG, "not good.");
                }

                // Follow-up lists, for example: NXTFUN1 "C.VERS.LST" opens the version conflict
                // status, and then NXTFUN2 "C.LNKO.LST" also opens the linked objects. NXTFUN1
                // "C.LNKO.LST" alone opens only the linked objects.
                if (control2.equals("BACK1") || control2.equals("DONE")) {
                    String nxtfun1 = newObjectModel.getFieldValue("NXTFUN1");
                    String nxtfun2 = newObjectModel.getFieldValue("NXTFUN2");
                    if (nxtfun1.equals("C.VERS.LST")) { //$NON-NLS-1$
                        doVersionConflictStatusProcess(parentShell, newObjectModel);
                        if (nxtfun2.equals("C.LNKO.LST")) //$NON-NLS-1$
                            doRequestLinkedObjectProcess(newObjectModel);
                    } else if (nxtfun1.equals("C.LNKO.LST")) //$NON-NLS-1$
                        doRequestLinkedObjectProcess(newObjectModel);
                }
            }
            if (control.equals("DONE")) {
                return control;
            }

            return control;
        } else {
            // Shows the model's own messages when an error text exists; an empty text only writes
            // a generic log entry.
            String errorMessage = newObjectModel.getErrorMessage();
            if (!"".equals(errorMessage)) {
                MdLog.logError(LOG, "ErrorMessage: " + errorMessage, null);
                newObjectModel.showMessages();
            } else {
                MdLog.logError(LOG,
                        "Unexpected error occured. Please try again or contact the administrator if problem still persists.", null);
            }

            if (minimizeParentShell)
                parentShell.setMinimized(false);

            return "ERROR";
        }
    }

    /**
     * Wraps the new object in a VersionConflictStatus model flagged NEWREQ=true and loads its list
     * in the calling thread with a NullProgressMonitor. It then opens a modal dialog on
     * parentShell; exceptions from the dialog are logged and not rethrown.
     */
    public void doVersionConflictStatusProcess(Shell parentShell, IModel newObjectModel) {
        IModel workObject = new VersionConflictStatus();
        workObject.setModel(newObjectModel);

        workObject.putField(new Field("NEWREQ", "true"));

        IModel listObject = ListDataController.loadBasicList(workObject, VersionConflictStatus.class, new NullProgressMonitor(), true);
        listObject.getControlFieldValue();

        try {
            int status;

            VersionConflictStatusDialog dialog = new VersionConflictStatusDialog(parentShell, listObject, true);
            status = dialog.open();
            MdLog.logDebug(LOG, "Dialog return status: " + status);
        } catch (Exception e) {
            MdLog.logError(LOG, e);
        }
    }

    /**
     * Loads the linked objects of the new request and opens the dialog only when the list reply's
     * control is not DONE. The dialog's parent is the default display's active shell, which SWT
     * only allows from the UI thread.
     */
    public void doRequestLinkedObjectProcess(IModel newObjectModel) {
        int status;
        IModel workObject = new RequestLinkedObject();
        workObject.setModel(newObjectModel);

        IModel listObject = ListDataController.loadBasicList(workObject, RequestLinkedObject.class, new NullProgressMonitor(), true);
        String returnControl = listObject.getControlFieldValue();

        if (!returnControl.equals("DONE")) {
            try {
                RequestLinkedObjectDialog dialog = new RequestLinkedObjectDialog(Display.getDefault().getActiveShell(), listObject);
                status = dialog.open();
                MdLog.logDebug(LOG, "Dialog return status: " + status);
            } catch (Exception e) {
                MdLog.logError(LOG, e);
            }
        }
    }

    /**
     * The load runs in an Eclipse Job marked as a user job, so the workbench shows its progress;
     * the work itself is in ObjectControllerClosure.
     */
    public void openHistoryView(final IModel workObject) {
        Job listJob = new ObjectControllerClosure(this, "Opening RFP installation history view - load in progress...",
                workObject);

        listJob.setUser(true);
        listJob.schedule();
    }

    /**
     * Sends GLOBAL (FUNCTION, ACTION=ADD, language field) and KEYLIST with the model's keys to the
     * pre entry point. The reply replaces the model's response operation before attachError runs,
     * so the caller's isOk check sees this reply.
     */
    public void preNew(IModel model, final String function) {
        Operation operation = new Operation();

        Container global = new Container("GLOBAL");
        global.addField("FUNCTION", function); //$NON-NLS-1$
        global.addField("ACTION", ActionType.ADD.name());
        global.add(FIELD_LANGID);
        operation.add(global);

        global = new Container("KEYLIST");
        global.add(model.getKeys());
        operation.add(global);

        Operation inOperation = ConnectionController.runMiddleware(model, Operation.class, operation, "void pre_M(O)_FU");
        model.setResponseOperation(inOperation);
        model.attachError();
    }

    /**
     * Same request as preNew plus REQUESTCODE, THREAD and a SCREEN container holding all model
     * fields. FUNCTION comes from model.getDETAIL_FUNCTION(), and ACTION is always ADD.
     */
    public void postNew(IModel model, final String function, final String requestCode) {
        Operation operation = new Operation();

        Container global = new Container("GLOBAL");
        global.addField("FUNCTION", model.getDETAIL_FUNCTION()); //$NON-NLS-1$
        global.addField("ACTION", ActionType.ADD.name());
        global.add(FIELD_LANGID);
        global.addField("REQUESTCODE", requestCode);
        global.addField("THREAD", model.getThread());
        operation.add(global);

        global = new Container("KEYLIST");
        global.add(model.getKeys());
        operation.add(global);

        global = new Container("SCREEN");
        global.setFields(model.getFieldList());
        operation.add(global);

        Operation inOperation = ConnectionController.runMiddleware(model, Operation.class, operation, "void post_M(O)_FU");
        model.setResponseOperation(inOperation);
        model.attachError();
    }

    /**
     * Differs from postNew only in ACTION. The model's own action is used when it is non-empty,
     * for example "COPY" is sent as COPY; a null or empty action falls back to ADD.
     */
    public void postNew2(IModel model, final String function, final String requestCode) {
        Operation operation = new Operation();

        Container global = new Container("GLOBAL");
        global.addField("FUNCTION", model.getDETAIL_FUNCTION()); //$NON-NLS-1$

        String action = model.getAction();
        if (action != null && !action.equals(""))
            global.addField("ACTION", action);
        else
            global.addField("ACTION", ActionType.ADD.name());

        global.add(FIELD_LANGID);
        global.addField("REQUESTCODE", requestCode);
        global.addField("THREAD", model.getThread());
        operation.add(global);

        global = new Container("KEYLIST");
        global.add(model.getKeys());
        operation.add(global);

        global = new Container("SCREEN");
        global.setFields(model.getFieldList());
        operation.add(global);

        Operation inOperation = ConnectionController.runMiddleware(model, Operation.class, operation, "void post_M(O)_FU");
        model.setResponseOperation(inOperation);
        model.attachError();
    }

    /**
     * Sends the screen to the cancel entry point with the predefined cancel request code. It shows
     * the reply's messages at once rather than calling attachError.
     */
    public void cancelNew(IModel model) {
        Operation operation = new Operation();

        Container global = new Container("GLOBAL");
        global.addField("FUNCTION", model.getDETAIL_FUNCTION()); //$NON-NLS-1$
        global.addField("ACTION", ActionType.ADD.name());
        global.add(FIELD_LANGID);
        global.add(FIELD_REQUESTCODE_CANCEL);
        global.addField("THREAD", model.getThread());
        operation.add(global);

        global = new Container("KEYLIST");
        global.add(model.getKeys());
        operation.add(global);

        global = new Container("SCREEN");
        global.setFields(model.getFieldList());
        operation.add(global);

        Operation inOperation = ConnectionController.runMiddleware(model, Operation.class, operation, "void cancel_M(O)_FU");
        model.setResponseOperation(inOperation);
        model.showMessages();
    }

    /**
     * Returns the object prepared by AddController after the dialog closes with anything but
     * CANCEL. It returns null when preparation is not ok or the user cancels.
     */
    public ITreeObject add(final Shell parentShell, final ITreeObject triggerObject) {
        ITreeObject treeObject = AddController.preAddNew(triggerObject, MdObject.class);
        if (treeObject.isOk()) {
            ObjectDialog amd = new ObjectDialog(parentShell, treeObject, "Add", this);
            int rc = amd.open();

            if (rc == Dialog.CANCEL) {
                return null;
            }

            return treeObject;
        }
        return null;
    }

    /**
     * Returns false only when the dialog ends with control DONE. A cancel, a failed preparation or
     * any other control returns true.
     */
    public boolean copy(Shell shell, ITreeObject selectedObject) throws InstantiationException, IllegalAccessException {
        String control;

        ITreeObject treeObject = CopyController.preCopy(selectedObject);

        if (treeObject.isOk()) {
            ObjectDialog amd = new ObjectDialog(shell, treeObject, "Copy", this);
            int retCode = amd.open();

            if (retCode == Dialog.CANCEL) {
                return true;
            } else {
                treeObject = amd.getModel();
                control = amd.getControl();

                if ("DONE".equals(control)) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Skips the dialog and shows messages when the prepared object already has field value DONE.
     * For a Project the MDPROJ value entered in the dialog is copied back onto the selected
     * object. Returns false only when the control is RENAMEDONE.
     */
    public boolean rename(Shell shell, ITreeObject selectedObject) throws InstantiationException, IllegalAccessException {
        String control;

        ITreeObject treeObject = RenameController.preRename(selectedObject);

        if (!treeObject.isFieldValue("DONE")) {
            ObjectDialog amd = new ObjectDialog(shell, treeObject, "Rename", this);
            int retCode = amd.open();

            if (retCode == Dialog.CANCEL) {
                return true;
            } else {
                treeObject = amd.getModel();
                if (selectedObject instanceof Project) {
                    selectedObject.setFieldValue("MDPROJ", treeObject.getFieldValue("MDPROJ"));
                }
                control = amd.getControl();

                if (FINROL.RENAMEDONE.name().equals(control)) {
                    return false;
                }
            }
        } else {
            treeObject.showMessages();
        }

        return true;
    }

    /**
     * Reads OBJTYP from every row of grid SFLTYP in the SCREEN container of the model's last
     * reply, in row order. It expects that container and grid to exist.
     */
    public List<String> getTypeList(IModel model) {
        List<String> typeList = new ArrayList<String>();

        Operation operation = model.getResponseOperation();
        Container container = operation.getContainer("SCREEN");
        Grid grid = container.getGrid("SFLTYP");
        List<Row> rows = grid.getRows().getRows();
        for (Row row : rows) {
            typeList.add(row.getItemValue("OBJTYP"));
        }

        return typeList;
    }
}
