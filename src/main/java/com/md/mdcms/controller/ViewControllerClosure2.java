package com.md.mdcms.controller;

import com.md.mdcms.model.IModel;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;

/**
 * Background job that loads the initial table data off the UI thread, then opens the list view on
 * the display thread once data has arrived.
 */
class ViewControllerClosure2 extends Job {

	IModel listObject = null;
	private final IModel selectedObject;
	private final Class objectClass;
	private final String listViewName;
	private final String listId;

	ViewControllerClosure2(String name, IModel selectedObject, Class objectClass, String listViewName, String listId) {
		super(name);
		this.selectedObject = selectedObject;
		this.objectClass = objectClass;
		this.listViewName = listViewName;
		this.listId = listId;
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		monitor.beginTask("Requesting remote information...", IProgressMonitor.UNKNOWN);

		// The remote load runs on the job thread; a null result means nothing is opened.
		listObject = ListDataController.getInitialTableLoad(selectedObject, objectClass, monitor);
		if (listObject != null) {
			monitor.subTask("Creating " + listViewName + " - opening in progress, please wait...");
			monitor.worked(1);
			// syncExec blocks this job until the view is opened, so monitor.done() only follows
			// the UI work.
			Display.getDefault().syncExec(new ViewControllerClosure2x1(this, listId, selectedObject));

		}
		monitor.done();
		return Status.OK_STATUS;
	}

}
