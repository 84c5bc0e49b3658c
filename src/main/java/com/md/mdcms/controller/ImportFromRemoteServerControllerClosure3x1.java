/*
 * Runs the import request dialog loop for the controller it reaches through owner, reading and
 * updating that controller's fields directly. On the first run it builds the request object from
 * the stored reason and requested file. It also records the file path and session id, sends an
 * initial request and makes LFOLDR editable. It then reopens RequestDialog_A until a non-empty
 * control value comes back. Verify, next and cancel each map to a middleware call or to "DONE",
 * and next may also schedule a collection job.
 */
package com.md.mdcms.controller;

import com.md.mdcms.dialogs.RequestDialog_A;
import com.md.mdcms.dialogs.RequestDialog_A_New;
import com.md.mdcms.model.RequestObject_A;

import org.eclipse.swt.widgets.Display;

class ImportFromRemoteServerControllerClosure3x1 implements Runnable {
    final ImportFromRemoteServerController$3 owner;

    ImportFromRemoteServerControllerClosure3x1(ImportFromRemoteServerController$3 owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // The request object is built only when none exists, so a later run keeps the values
        // entered before.
        if (ImportFromRemoteServerController$3.access$0(this.owner).g_currentObject_A == null) {
            ImportFromRemoteServerController$3.access$0(this.owner).g_currentObject_A = new RequestObject_A(ImportFromRemoteServerController$3.access$0(this.owner).g_reason, ImportFromRemoteServerController$3.access$0(this.owner).g_requestedFile);
            ImportFromRemoteServerController$3.access$0(this.owner).g_currentFilePath = ImportFromRemoteServerController$3.access$0(this.owner).g_requestedFile.getAbsolutePath();
            ImportFromRemoteServerController$3.access$0(this.owner).g_currentObject_A.setSessionId(ImportFromRemoteServerController$3.access$0(this.owner).g_sessionId);
            ImportFromRemoteServerController$3.access$0(this.owner).requestObject_A(null);
            ImportFromRemoteServerController$3.access$0(this.owner).g_currentObject_A.getFieldsField("LFOLDR").setEditable("true");
        }
        String focusFieldName = null;
        String control = "";
        // reopen the dialog until the middleware returns a control value
        while (control.equals("")) {
            control = doRequestDialog_A_Old(focusFieldName);
        }
    }

    /**
     * Opens the RequestDialog_A_New variant and hands it the owning controller; no control value
     * comes back from it.
     */
    private void doRequestDialog_A_New() {
        RequestDialog_A_New dialog = new RequestDialog_A_New(Display.getDefault().getActiveShell(), ImportFromRemoteServerController$3.access$0(this.owner).g_currentObject_A);
        dialog.setController(ImportFromRemoteServerController$3.access$0(this.owner).g_controller);
        dialog.open();
    }

    private String doRequestDialog_A_Old(String focusFieldName) {
        String control = "";
        // The last dialog position is passed in and read back after closing, so each reopened
        // dialog appears where the user left it.
        ImportFromRemoteServerController$3.access$0(this.owner).g_currentObject_A.setObjectStore(ImportFromRemoteServerController$3.access$0(this.owner).g_point_dialog_A);
        RequestDialog_A dialog = new RequestDialog_A(Display.getDefault().getActiveShell(), ImportFromRemoteServerController$3.access$0(this.owner).g_currentObject_A);
        dialog.setFocusFieldName(focusFieldName);
        dialog.open();
        ImportFromRemoteServerController$3.access$0(this.owner).g_point_dialog_A = dialog.getDialogPoint();
        int dialogReturnCode = dialog.getDialogReturnCode();
        focusFieldName = dialog.getFocusFieldName();
        // Return code 0 sends VERIFY. An empty control value from the middleware makes run()
        // reopen the dialog.
        if (dialogReturnCode == 0) {
            ImportFromRemoteServerController$3.access$0(this.owner).requestObject_A("VERIFY");
            control = ImportFromRemoteServerController$3.access$0(this.owner).g_currentObject_A.getControlFieldValue();
        } else if (dialogReturnCode == 15) {
            ImportFromRemoteServerController$3.access$0(this.owner).requestObject_A("NEXT");
            control = ImportFromRemoteServerController$3.access$0(this.owner).g_currentObject_A.getControlFieldValue();
            if (!control.equals("")) {
                if (ImportFromRemoteServerController$3.access$0(this.owner).g_currentObject_A.isFieldValue("REQSRC")) {
                    ImportFromRemoteServerController$3.access$0(this.owner).prepareJobCollectAllSourceObjects();
                    ImportFromRemoteServerController$3.access$0(this.owner).jobCollectAllObjects.schedule(100);
                } else {
                    ImportFromRemoteServerController$3.access$0(this.owner).prepareJobCollectAllObjects();
                    ImportFromRemoteServerController$3.access$0(this.owner).jobCollectAllObjects.schedule(100);
                }
            }
        } else if (dialogReturnCode == 1 || dialogReturnCode < 0) {
            control = "DONE";
        }
        return control;
    }
}
