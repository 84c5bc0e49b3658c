/*
 * Object action delegate that passes the whole current selection, without checking URLs, to
 * SVNObjectRequestControllerDRel2 with true as the third argument. The call runs synchronously on
 * the UI thread. Any exception is reported through MdMessage with the default repository's session
 * id, and the class of each selected object is logged with it.
 */
package com.md.mdcms.svn.subclipse.actions;

import com.md.mdcms.MdLog;
import com.md.mdcms.controller.ConnectionController;
import com.md.mdcms.controller.svn.subversive.SVNObjectRequestControllerDRel2;
import com.md.mdcms.model.MdMessage;

import java.util.List;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

public class SVNTRequestActionDiff
implements IObjectActionDelegate {
    /**
     * Assigned in selectionChanged; run needs it set before it is called.
     */
    private IStructuredSelection selection;

    @Override
    public void setActivePart(final IAction action, final IWorkbenchPart targetPart) {
    }

    @Override
    public void run(final IAction action) {
        // Display.getCurrent() is only available on the UI thread, so the action must be run from
        // there.
        Display.getCurrent().syncExec(new Runnable() {

            @Override
            public void run() {
                try {
                    final List<Object> selectedObjects = SVNTRequestActionDiff.this.selection.toList();
                    // No routing by URL here: every selected item goes to the single diff
                    // controller.
                    new SVNObjectRequestControllerDRel2().controlObjectRequests(selectedObjects, null, true);
                } catch (Exception e) {
                    // The session id is read from the default repository only when a failure
                    // occurs.
                    new MdMessage(ConnectionController.getDefaultRepository().getSessionId(), 30,
                            "Selected objects not eligible", e, true);
                    final List<Object> selectedObjects = SVNTRequestActionDiff.this.selection.toList();
                    // The class name of each selected object is logged with the exception to show
                    // which inputs the controller rejected.
                    for (final Object object : selectedObjects) {
                        MdLog.logError("selected object: " + object.getClass().getName(), e);
                    }
                }
            }
        });
    }

    @Override
    public void selectionChanged(final IAction action, final ISelection selection) {
        this.selection = (IStructuredSelection) selection;
    }
}
