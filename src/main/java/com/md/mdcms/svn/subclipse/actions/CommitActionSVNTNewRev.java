/*
 * Object action delegate that keeps the latest selection and, when run, commits the selected
 * objects with the mode "SVN_TO_NEWEST_REVISION" through ObjectCommitController. The commit runs
 * synchronously on the UI thread, and an interruption is reported through MdMessage with no
 * session id.
 */
package com.md.mdcms.svn.subclipse.actions;

import com.md.mdcms.MdConstants;
import com.md.mdcms.controller.ObjectCommitController;
import com.md.mdcms.model.MdMessage;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

public class CommitActionSVNTNewRev
implements IObjectActionDelegate,
MdConstants {
    /**
     * Set only by selectionChanged; run relies on that call having happened first.
     */
    private IStructuredSelection selection;

    @Override
    public void setActivePart(final IAction action, final IWorkbenchPart targetPart) {
    }

    @Override
    public void run(final IAction action) {
        // Display.getCurrent() is non-null only on the UI thread, so run must be invoked there;
        // syncExec then runs the commit before run returns.
        Display.getCurrent().syncExec(new Runnable() {

            @Override
            public void run() {
                try {
                    // Passes false where CommitActionSVNTNewRevDef passes true; everything else in
                    // the call is the same.
                    new ObjectCommitController(CommitActionSVNTNewRev.this.selection.toList(), null, false,
                            "SVN_TO_NEWEST_REVISION").commit();
                } catch (InterruptedException e) {
                    // Only InterruptedException is caught here; any other exception leaves
                    // syncExec and reaches the caller of run.
                    new MdMessage(null, 30, "commiting objects", e, true);
                }
            }
        });
    }

    @Override
    public void selectionChanged(final IAction action, final ISelection selection) {
        this.selection = (IStructuredSelection) selection;
    }
}
