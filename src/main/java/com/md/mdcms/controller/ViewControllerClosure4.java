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
 * Background job that loads tree data for the selection and opens it in the given view on the UI
 * thread.
 */
class ViewControllerClosure4 extends Job {

	IModel listObject = null;
	private final IModel selectedObject;
	private final Class objectClass;
	private final String listViewId;
	private final String listViewName;

	ViewControllerClosure4(String name, IModel selectedObject, Class objectClass, String listViewId, String listViewName) {
		super(name);
		this.selectedObject = selectedObject;
		this.objectClass = objectClass;
		this.listViewId = listViewId;
		this.listViewName = listViewName;
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		monitor.beginTask("Requesting remote information...", IProgressMonitor.UNKNOWN);

		// Both boolean flags are passed as false to the tree loader.
		listObject = ListDataController.getInitialTreeLoad(selectedObject, objectClass, false, monitor, listViewId, false);
		if (listObject != null) {
			monitor.subTask("Creating " + listViewName + " - opening in progress, please wait...");
			monitor.worked(1);
			Display.getDefault().syncExec(new Runnable() {
				@Override
				public void run() {
					try {
						// Unlike the table variant, the secondary id is taken from the selected
						// object.
						ViewController.openView(listViewId, selectedObject.getSecondaryIdExtended(), listObject);
					} catch (final PartInitException e) {
						MdLog.logError(ViewController.LOG, e);
					}
				}
			});

		}
		// The job returns OK whether or not anything was loaded.
		monitor.done();
		return Status.OK_STATUS;
	}

}
