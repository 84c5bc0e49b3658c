/*
 * Object action delegate that picks a content request controller from the first selected item's
 * URL: "tags" goes to SVNTObjectRequestControllerC2Rel2, while "trunk" or no keyword goes to
 * SVNTObjectRequestControllerCRel2, and "branches" only shows a notice. The full selection is
 * passed with false as the third argument, where SVNTRequestAction passes true. Failures are
 * reported without a session id, and each selected object's class is logged.
 */
package com.md.mdcms.svn.subclipse.actions;

import com.md.mdcms.MdConstants;
import com.md.mdcms.MdLog;
import com.md.mdcms.controller.svn.subclipse.SVNTObjectRequestControllerC2Rel2;
import com.md.mdcms.controller.svn.subclipse.SVNTObjectRequestControllerCRel2;
import com.md.mdcms.model.MdMessage;

import java.util.List;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.tigris.subversion.subclipse.core.resources.RemoteResource;

public class SVNTRequestAction2
implements IObjectActionDelegate,
MdConstants {
    private IStructuredSelection selection;

    @Override
    public void setActivePart(final IAction action, final IWorkbenchPart targetPart) {
    }

    @Override
    public void run(final IAction action) {
        Display.getCurrent().syncExec(new Runnable() {

            @Override
            public void run() {
                try {
                    // The raw list is only cast to RemoteResource at get(0). A wrong element type
                    // or an empty selection throws here and lands in the catch.
                    final List<RemoteResource> repositoryResources = SVNTRequestAction2.this.selection.toList();
                    final RemoteResource repositoryResource = repositoryResources.get(0);
                    final String url = repositoryResource.getUrl().toString();
                    MdLog.logInfo("url selected for contents: " + url);
                    // The order of the tests decides the route: a URL containing both "tags" and
                    // "trunk" is sent to the tags controller.
                    if (url.contains("tags")) {
                        final List<Object> selectedObjects = SVNTRequestAction2.this.selection.toList();
                        new SVNTObjectRequestControllerC2Rel2().controlObjectRequests(selectedObjects, null, false);
                    } else if (url.contains("trunk")) {
                        final List<Object> selectedObjects = SVNTRequestAction2.this.selection.toList();
                        new SVNTObjectRequestControllerCRel2().controlObjectRequests(selectedObjects, null, false);
                    } else if (url.contains("branches")) {
                        // Only a notice is shown for branches; the selection is not processed.
                        new MdMessage("", "SVN Repository Exploring", 10, "SVN branches not supported yed",
                                "SVN branches are not supported yet.", true);
                    } else {
                        // URLs without any of the keywords take the trunk controller.
                        final List<Object> selectedObjects = SVNTRequestAction2.this.selection.toList();
                        new SVNTObjectRequestControllerCRel2().controlObjectRequests(selectedObjects, null, false);
                    }
                } catch (Exception e) {
                    // Unlike SVNTRequestAction, the message carries a null session id.
                    new MdMessage(null, 30, "Selected objects not eligible", e, true);
                    final List<Object> selectedObjects = SVNTRequestAction2.this.selection.toList();
                    // Logs each selected object's class along with the exception to show which
                    // types failed.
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
