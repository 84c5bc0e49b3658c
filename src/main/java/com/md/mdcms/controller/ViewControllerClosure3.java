package com.md.mdcms.controller;

import com.md.mdcms.MdLog;
import com.md.mdcms.model.IModel;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PartInitException;

/**
 * Background job that loads a list through a named function and action, then opens the resulting
 * view on the UI thread or shows its messages.
 */
class ViewControllerClosure3 extends Job {

	IModel listObject = null;
	private final Class objectClass;
	private final IModel selectedObject;
	private final String functionToUse;
	private final String actionToUse;

	private final String listViewId;
	private final String listViewName;

	ViewControllerClosure3(String name, Class objectClass, IModel selectedObject, String functionToUse, String actionToUse, String listViewId, String listViewName) {
		super(name);
		this.objectClass = objectClass;
		this.selectedObject = selectedObject;
		this.functionToUse = functionToUse;
		this.actionToUse = actionToUse;
		this.listViewId = listViewId;
		this.listViewName = listViewName;
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		monitor.beginTask("Requesting remote information...", IProgressMonitor.UNKNOWN);

		IModel viewObjectOfNewView = null;
		try {
			// A fresh instance of the target class is handed to the loader; the class needs an
			// accessible no-argument constructor or the load is skipped and only logged.
			viewObjectOfNewView = (IModel) objectClass.newInstance();
			listObject = ListDataController.getInitialTableLoad(selectedObject, objectClass, monitor, functionToUse, actionToUse, listViewId, viewObjectOfNewView);
			// A result flagged with an ERROR field is not opened; its messages are shown instead.
			if (listObject != null && !listObject.isFieldValue("ERROR")) {
				monitor.subTask("Creating " + listViewName + " - opening in progress, please wait...");
				monitor.worked(1);
				Display.getDefault().syncExec(new Runnable() {
					@Override
					public void run() {
						try {
							// The view's secondary id comes from the loaded list object, not from
							// the selection.
							ViewController.openView(listViewId, listObject.getSecondaryIdExtended(), listObject);
						} catch (final PartInitException e) {
							MdLog.logError(ViewController.LOG, e);
						}
					}
				});

			}
			else if (listObject != null) {
				// Runs on the job thread, not inside syncExec.
				listObject.showMessages();
			}
		}
		catch (IllegalAccessException e) {
			MdLog.logError(e);
		}
		catch (InstantiationException e) {
			MdLog.logError(e);
		}

		// Reached even after a reflection failure, so the job always reports OK.
		monitor.done();
		return Status.OK_STATUS;
	}

}
