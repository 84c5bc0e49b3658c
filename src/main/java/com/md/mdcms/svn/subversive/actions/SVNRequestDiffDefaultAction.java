/*
 * Menu action like SVNRequestDiffAction but for the default repository: run reads the view's
 * selection on the UI thread and passes the whole list to a new SVNObjectRequestControllerDiff
 * with the last flag true. On failure, the MdMessage carries the session id of
 * ConnectionController's default repository, and each selected object's class is logged with the
 * exception.
 */
package com.md.mdcms.svn.subversive.actions;

import com.md.mdcms.MdConstants;
import com.md.mdcms.MdLog;
import com.md.mdcms.controller.ConnectionController;
import com.md.mdcms.controller.svn.subversive.SVNObjectRequestControllerDiff;
import com.md.mdcms.model.MdMessage;

import java.util.Iterator;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.part.ViewPart;

/**
 * The Class SVNRequestDiffDefaultAction (MDCMS SVN Subversive)
 * runs for pop up menu item 'Differences (default repository)'
 */
public class SVNRequestDiffDefaultAction extends Action implements IAction, MdConstants {

	protected static Logger LOG = LogManager.getLogger(SVNRequestContentDefaultAction.class);		

	private ViewPart viewPart = null;

	/**
	 * Instantiates a new request difference action for the default repository.
	 *
	 * @param viewPart the view part
	 */
	public SVNRequestDiffDefaultAction(ViewPart viewPart) {
		super();
		this.viewPart = viewPart;
		setDescription("MDCMS SVN Request Differences (default repository)");
		setId("MDCMSSVNRequestDifferencesDefault");
		setImageDescriptor(resourceDescriptor);
		setText("Differences (default repository)");
		setToolTipText("MDCMS SVN Request Differences (default repository)");
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.action.Action#run()
	 */
	public void run() {
		// Display.getCurrent is only non-null on the UI thread, so run must be called there;
		// syncExec runs the body before run returns.
		Display.getCurrent().syncExec(new Runnable() {				
			public void run() {
				ISelection selection = viewPart.getSite().getSelectionProvider().getSelection();
				IStructuredSelection iss = (IStructuredSelection) selection;				
				List<Object> selectedObjects = iss.toList();
				try {
					SVNObjectRequestControllerDiff controller = new SVNObjectRequestControllerDiff();
					// The last flag is true here, where SVNRequestDiffAction passes false; the
					// null second argument is the same in both.
					controller.controlObjectRequests(selectedObjects, null, true);
				} catch (Exception e) {
					new MdMessage(ConnectionController.getDefaultRepository().getSessionId(), Integer.valueOf(30), "Selected objects not eligible", e, true);
					// Logs each element's class name, so the types in a failing selection can be
					// identified.
					Iterator<Object> it = selectedObjects.iterator();
					while (it.hasNext()) {
						MdLog.logError("selected object: " + it.next().getClass().getName(), e);
					}
				}				
			}
		});
	}

}
