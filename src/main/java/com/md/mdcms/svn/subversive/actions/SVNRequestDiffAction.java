/*
 * Menu action that hands the objects selected in a view to SVNObjectRequestControllerDiff. run
 * reads the view's selection on the UI thread and passes the whole list to a new controller with
 * the last flag false. If that call throws, an MdMessage without a session id reports it, and each
 * selected object's class is logged.
 */
package com.md.mdcms.svn.subversive.actions;

import com.md.mdcms.MdConstants;
import com.md.mdcms.MdLog;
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
 * The Class SVNRequestDiffAction (MDCMS SVN Subversive)
 * runs for pop up menu item 'Differences'
 */
public class SVNRequestDiffAction extends Action implements IAction, MdConstants {

	protected static Logger LOG = LogManager.getLogger(SVNRequestDiffAction.class);		

	/**
	 * View whose selection provider supplies the objects that run acts on.
	 */
	private ViewPart viewPart = null;

	/**
	 * Instantiates a new request difference action.
	 *
	 * @param viewPart the view part
	 */
	public SVNRequestDiffAction(ViewPart viewPart) {
		super();
		this.viewPart = viewPart;
		setDescription("SVN Request Differences");
		setId("MDCMSSVNRequestDifferences");
		setImageDescriptor(resourceDescriptor);
		setText("Differences");
		setToolTipText("SVN Request Differences");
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
				// The selection must be structured; any other kind fails this cast before the try
				// block, so no message is shown.
				IStructuredSelection iss = (IStructuredSelection) selection;				
				List<Object> selectedObjects = iss.toList();
				try {
					SVNObjectRequestControllerDiff controller = new SVNObjectRequestControllerDiff();
					controller.controlObjectRequests(selectedObjects, null, false);
				} catch (Exception e) {
					new MdMessage(null, Integer.valueOf(30), "Selected objects not eligible", e, true);
					Iterator<Object> it = selectedObjects.iterator();
					while (it.hasNext()) {
						MdLog.logError("selected object: " + it.next().getClass().getName(), e);
					}
				}				
			}
		});
	}

}
