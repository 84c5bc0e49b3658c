/*
 * Object action delegate that commits the current selection with the mode "SVN_TO_REVISION"
 * through ObjectCommitController on the UI thread. Every exception is caught and reported through
 * MdMessage with a null session id.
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

public class CommitActionSVNToRev
implements IObjectActionDelegate,
MdConstants {
    /**
     * Holds the last selection handed to selectionChanged, which run uses.
     */
    private IStructuredSelection selection;

    @Override
    public void setActivePart(final IAction action, final IWorkbenchPart targetPart) {
    }

    @Override
    public void run(final IAction action) {
        // Requires the UI thread, because Display.getCurrent() returns null elsewhere.
        Display.getCurrent().syncExec(new Runnable() {

            @Override
            public void run() {
                try {
                    new ObjectCommitController(CommitActionSVNToRev.this.selection.toList(), null, false,
                            "SVN_TO_REVISION").commit();
                } catch (Exception e) {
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
