/*
 * Object action delegate that routes the current selection to a content request controller, chosen
 * by the URL of the first selected item. A URL containing "tags" goes to
 * SVNTObjectRequestControllerC2Rel2; one containing "trunk", or none of the three keywords, goes
 * to SVNTObjectRequestControllerCRel2; one containing "branches" only shows a notice. The whole
 * selection is passed with true as the third argument, where SVNTRequestAction2 passes false. Any
 * failure is reported with the default repository's session id, and the class of each selected
 * object is logged.
 */
package com.md.mdcms.svn.subclipse.actions;

import com.md.mdcms.MdConstants;
import com.md.mdcms.MdLog;
import com.md.mdcms.controller.ConnectionController;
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

public class SVNTRequestAction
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
                    // toList returns a raw List, so the cast to RemoteResource happens only at
                    // get(0). A first element of another type throws ClassCastException, and an
                    // empty selection throws IndexOutOfBoundsException; both are handled by the
                    // catch below.
                    final List<RemoteResource> repositoryResources = SVNTRequestAction.this.selection.toList();
                    final RemoteResource repositoryResource = repositoryResources.get(0);
                    final String url = repositoryResource.getUrl().toString();
                    MdLog.logInfo("url selected for contents: " + url);
                    // Substring tests in a fixed order: "tags" is checked first, so
                    // ".../trunk/tags/x" goes to the tags controller. The match is plain
                    // containment, so any URL containing "trunk" anywhere takes the trunk branch.
                    if (url.contains("tags")) {
                        final List<Object> selectedObjects = SVNTRequestAction.this.selection.toList();
                        new SVNTObjectRequestControllerC2Rel2().controlObjectRequests(selectedObjects, null, true);
                    } else if (url.contains("trunk")) {
                        final List<Object> selectedObjects = SVNTRequestAction.this.selection.toList();
                        new SVNTObjectRequestControllerCRel2().controlObjectRequests(selectedObjects, null, true);
                    } else if (url.contains("branches")) {
                        // Branch URLs get an informational message only; no controller is called.
                        new MdMessage("", "SVN Repository Exploring", 10, "SVN branches not supported yed",
                                "SVN branches are not supported yet.", true);
                    } else {
                        // A URL with none of the three keywords is handled the same way as trunk.
                        final List<Object> selectedObjects = SVNTRequestAction.this.selection.toList();
                        new SVNTObjectRequestControllerCRel2().controlObjectRequests(selectedObjects, null, true);
                    }
                } catch (Exception e) {
                    // The session id comes from the default repository, looked up again inside the
                    // error path.
                    new MdMessage(ConnectionController.getDefaultRepository().getSessionId(), 30,
                            "Selected objects not eligible", e, true);
                    final List<Object> selectedObjects = SVNTRequestAction.this.selection.toList();
                    // Logs the runtime class of every selected item with the exception, which
                    // shows what kinds of objects were not accepted.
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
