/*
 * Workbench action that raises a ServiceException on purpose and reports it through the platform's
 * status handling. init must run before run, because the stored window supplies the shell for the
 * fallback dialog. run wraps the exception in the plugin's MultiStatus, adds an ERROR child that
 * names this class, and hands the result to StatusManager.
 */
package com.md.mdcms;

import com.md.mdcms.exception.ServiceException;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.statushandlers.StatusManager;

/*
 * Used the 'StatusManager' to display error.
 */

public class StatusManagerErrorDialogAction implements IWorkbenchWindowActionDelegate {
    private IWorkbenchWindow workbenchWindow;

    public void run(IAction action) {
        try {
			throwIt();
		} catch (ServiceException exception) {
			 // getServiceInfo supplies the parent status; the added child keeps the caught
			 // exception attached to the status that is logged and shown.
			 MultiStatus errorStatus = MdPlugin.getDefault().getServiceInfo(exception);
		     errorStatus.add(new Status(IStatus.ERROR, 
		    		 MdPlugin.getDefault().getBundle().getSymbolicName(), 
		    		 IStatus.ERROR, "The error was detected in Class: " + StatusManagerErrorDialogAction.class.getName(), exception));
		     
		        StatusManager statusManager = StatusManager.getManager();
		        if (statusManager != null) {
		            // LOG and SHOW are separate calls, so the status is first written to the log
		            // and then displayed.
		            statusManager.handle(errorStatus, StatusManager.LOG);
		            statusManager.handle(errorStatus, StatusManager.SHOW);
		        } else {
		            // Only reached without a StatusManager; the dialog then reports that fact, not
		            // the error itself.
		            ErrorDialog.openError(workbenchWindow.getShell(),
		                    "Problem displaying error",
		                    "No StatusManager found for this active Workbench/Product",
		                    null);
		        }
		}
    }
    
    private void throwIt() throws ServiceException {
		throw new ServiceException("Test Error Message");
	}

	public void dispose() {
        //Do nothing here
    }

    public void init(IWorkbenchWindow window) {
        workbenchWindow = window;
    }

    public void selectionChanged(IAction action, ISelection selection) {
        //Do nothing here
    }
}
