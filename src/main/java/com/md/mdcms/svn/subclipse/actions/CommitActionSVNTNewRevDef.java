/*
 * Object action delegate that commits the current selection with the mode "SVN_TO_NEWEST_REVISION"
 * through ObjectCommitController. It differs from CommitActionSVNTNewRev in passing true as the
 * third argument and in tagging the error message with the default repository's session id. The
 * work runs synchronously on the UI thread through syncExec.
 */
package com.md.mdcms.svn.subclipse.actions;

import com.md.mdcms.MdConstants;
import com.md.mdcms.controller.ConnectionController;
import com.md.mdcms.controller.ObjectCommitController;
import com.md.mdcms.model.MdMessage;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

public class CommitActionSVNTNewRevDef
implements IObjectActionDelegate,
MdConstants {
    /**
     * Filled by selectionChanged; run assumes it was called before.
     */
    private IStructuredSelection selection;

    @Override
    public void setActivePart(final IAction action, final IWorkbenchPart targetPart) {
    }

    @Override
    public void run(final IAction action) {
        // Must be invoked on the UI thread, since Display.getCurrent() is only non-null there.
        Display.getCurrent().syncExec(new Runnable() {

            @Override
            public void run() {
                try {
                    new ObjectCommitController(CommitActionSVNTNewRevDef.this.selection.toList(), null, true,
                            "SVN_TO_NEWEST_REVISION").commit();
                } catch (InterruptedException e) {
                    // Only an InterruptedException is reported; the message fetches the session id
                    // from the default repository at the moment of the failure.
                    new MdMessage(ConnectionController.getDefaultRepository().getSessionId(), 30,
                            "commiting objects", e, true);
                }
            }
        });
    }

    @Override
    public void selectionChanged(final IAction action, final ISelection selection) {
        this.selection = (IStructuredSelection) selection;
    }
}
