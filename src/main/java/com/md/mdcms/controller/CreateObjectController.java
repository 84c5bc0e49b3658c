/*
 * Runs a background Eclipse job that asks the middleware to create sources for selected objects,
 * and provides the compile request used by that job. The job collects flagged objects, saves their
 * open editors, then calls compile once per package. For each package it either opens a
 * CompileDialog or shows the reply's messages on the UI thread, depending on the reply's control
 * value. The fields createObjectJob, compileObject, returnModel and control are shared between the
 * job thread and those UI runnables, and showCompileDialog hands returnModel to the dialog. When
 * the job ends OK, the list view it came from is refreshed; a cancelled job shows an information
 * box.
 */
package com.md.mdcms.controller;

import com.md.mdcms.MdConstants;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.MdStore;
import com.md.mdcms.dialogs.CompileDialog;
import com.md.mdcms.exception.UserException;
import com.md.mdcms.model.CompileObject;
import com.md.mdcms.model.Container;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.Grid;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.ITreeObject;
import com.md.mdcms.model.Item;
import com.md.mdcms.model.MdObject;
import com.md.mdcms.model.Operation;
import com.md.mdcms.model.RFP;
import com.md.mdcms.model.Row;
import com.md.mdcms.model.Rows;
import com.md.mdcms.views.IMdView;
import com.md.mdcms.views.MdBasicListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

public class CreateObjectController implements MdConstants {
	protected static Logger LOG = LogManager.getLogger(CreateObjectController.class);

	private Job createObjectJob = null;
	
	private IModel compileObject = null;
	
	/**
	 * Latest reply or dialog result; the UI runnables that write it run through syncExec, which
	 * blocks the job thread until they finish.
	 */
	private IModel returnModel = null;
	
	private String control = null ;
	
	public void process(final List<IModel> selectedObjects, final String currentViewId) {
		createObjectJob = new Job("Create object job") {
			/**
			 * @see org.eclipse.core.internal.jobs.InternalJob#run(org.eclipse.core.runtime.IProgressMonitor)
			 */
			protected IStatus run(IProgressMonitor monitor) {
				monitor.beginTask("Collect objects to create source for", IProgressMonitor.UNKNOWN);
				monitor.subTask("Objects selected: " + selectedObjects.size());
				monitor.worked(1);
				
				try {
					List<IModel> objectsToCreate = new ArrayList<IModel>();
					List<IModel> objectsToProcess = new ArrayList<IModel>();
					
					for (IModel selectedObject : selectedObjects) {
						// Only objects with COMPSRC set count. An MdObject goes into both lists.
						// An RFP is expanded to its children: its flagged MdObject children are
						// created, and the RFP itself is processed only if at least one such child
						// exists.
						if (selectedObject.isFieldValue("COMPSRC")) {
							if (selectedObject instanceof MdObject) {
								objectsToCreate.add(selectedObject);
								objectsToProcess.add(selectedObject);
							} else if (selectedObject instanceof RFP) {
								ITreeObject listModel = (ITreeObject) ListDataController.getChildrenForParent(selectedObject, 
										(((ITreeObject) selectedObject).getCHILD_CLASS()), false, false );
								ITreeObject[] children = listModel.getChildren();
								boolean addToObjectsToProcess = false;
								for (IModel child : children) {
									if (child instanceof MdObject && child.isFieldValue("COMPSRC")) {
										objectsToCreate.add(child);
										addToObjectsToProcess = true;
									}
								}
								if (addToObjectsToProcess) {
									objectsToProcess.add(selectedObject);
								}
							}
						}
					}
					
					if (!objectsToCreate.isEmpty()) {
						monitor.subTask("Look for dirty editors");
						monitor.worked(1);
						EditorController ec = new EditorController();
						for (IModel objectToCreate : objectsToCreate) {
							// If any editor is not saved, the whole job is cancelled before any
							// request is sent.
							if (!ec.saveEditor(objectToCreate)) {
								monitor.done();
								createObjectJob.done(Status.CANCEL_STATUS);
								MdLog.logInfo("createObjectJob canceled.");
								return Status.CANCEL_STATUS;
							}
						}
						
						monitor.subTask("Prepare create source request");
						monitor.worked(1);
						compileObject = new CompileObject();
						// The session of the first selected object is used for every package.
						compileObject.setSessionId(selectedObjects.get(0).getSessionId());
						// One package of at most KEYMAX objects at a time, each through its own reply; a
						// cancelled dialog leaves returnModel null and ends the packages.
						int keymax = MdStore.getKEYMAXFor(compileObject.getDETAIL_FUNCTION());
						// With keymax 10 and 23 objects, the sublists are 0 to 10, 10 to 20 and 20
						// to 23, and each package after the first runs only while returnModel is
						// not null.
						for (int first = 0; first < objectsToProcess.size() && (first == 0 || returnModel != null); first += keymax) {
							returnModel = compile(compileObject, objectsToProcess.subList(first, Math.min(first + keymax, objectsToProcess.size())), monitor);
							control = returnModel.getControlFieldValue();
						
							// Any control value other than DONEMSG opens the compile dialog, whose
							// result replaces returnModel; DONEMSG only shows the reply's
							// messages.
							if (!control.equals("DONEMSG")) {
								Display.getDefault().syncExec(new Runnable() {
									public void run() {
										returnModel = showCompileDialog();
									}
								});
							} else {
								Display.getDefault().syncExec(new Runnable() {
									public void run() {
										returnModel.showMessages();
									}
								});
							}
						
							// The compile log view opens only when the current model has SHWLOG
							// set.
							if (returnModel != null && returnModel.isFieldValue("SHWLOG")) {
								ViewController.openCompileLogView(returnModel);
							}
						}
					}
				} catch (Exception e) {
					MdLog.logError(e);
					// A failed job ends with an error, which the workbench shows, and no refresh.
					monitor.done();
					IStatus failed = new Status(IStatus.ERROR, MdPlugin.PLUGIN_ID, String.valueOf(e), e);
					createObjectJob.done(failed);
					return failed;
				}

				monitor.done();
				createObjectJob.done(Status.OK_STATUS);
				MdLog.logInfo("createObjectJob done.");
				return Status.OK_STATUS;
			}
		};
		
		createObjectJob.addJobChangeListener(new JobChangeAdapter() {
			public void done(IJobChangeEvent event) {
				// On OK, the view is found from the id passed in and the first selected object's
				// secondary id, and its rows are refreshed asynchronously; if no such view is
				// open, nothing happens.
				if (event.getResult().isOK()) {
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							MdBasicListView listView;
							IMdView mdView;
							IModel selectedObject = selectedObjects.get(0);
							selectedObject.getSessionId();
							String secondaryId = selectedObject.getSecondaryId();
							mdView = ViewController.findView(currentViewId, secondaryId);
							if (mdView != null) {
								listView = (MdBasicListView) mdView;
								listView.doRowRefresh();
							}
						}
					});
				} else if (event.getResult().matches(IStatus.CANCEL)) {
					Display.getDefault().syncExec(new Runnable() {
						public void run() {
							MessageDialog.openInformation(Display.getDefault().getActiveShell(), 
									"Job has been canceled", "The create object job has been canceled");
						}
					});
				}
			}
		});
		
		// Marks the job as user-initiated, so the workbench shows its progress to the user.
		createObjectJob.setUser(true);
		createObjectJob.schedule();
	}
	
	
	/**
	 * Must run on the UI thread. OK returns the dialog's model; any other close returns null.
	 */
	protected IModel showCompileDialog() {
		CompileDialog cd = new CompileDialog(Display.getDefault().getActiveShell(), returnModel, this);
		if (cd.open() == org.eclipse.jface.window.Window.OK) {
			return cd.getModel();
		} else {
			return null;
		}
	}
	

	/**
	 * The monitor selects the mode. With a monitor, compile builds a fresh GLOBAL with the model's
	 * function and a KEYLIST grid of the objects' keys. Without one, it reuses the GLOBAL
	 * container of the model's last reply with request code COMPILE, sends the model's fields as
	 * SCREEN and ignores objectsToProcess.
	 */
	public IModel compile(final IModel model, final List<IModel> objectsToProcess, final IProgressMonitor monitor) throws UserException {

		Operation operation = new Operation();
	
		Container cont = null;
		if (monitor == null) {
			cont = model.getResponseOperation().getContainer("GLOBAL");
			cont.setRequestCode("COMPILE");
		} else {
			cont = new Container("GLOBAL");
			cont.setFunction(model.getDETAIL_FUNCTION());
			cont.add(FIELD_LANGID);
		}
		operation.add(cont);

		if (monitor != null) {
			cont = new Container("KEYLIST");
			operation.add(cont);

			Field field;
			Row row;
			Rows rows;
			Grid grid;
			
			List<String> keynams = MdStore.getKEYNAMSFor(model.getDETAIL_FUNCTION());
			String keygrd = MdStore.getKEYGRDFor(model.getDETAIL_FUNCTION());
			int keymax = MdStore.getKEYMAXFor(model.getDETAIL_FUNCTION());
			
			int indexCounter = 0;
			int rowCounter = 1;
			rows = new Rows();
			cont.setGrids(null);
			IModel objectToProcess;
			int keyCounter = 0;
			// At most KEYMAX objects are sent; process sends the others in packages of their own.
			while (indexCounter < objectsToProcess.size() && rowCounter <= keymax) {
				objectToProcess = objectsToProcess.get(indexCounter);
				row = new Row(rowCounter);
				keyCounter = 0;
				// objects send only their first key, parents all keys but the first
				for (String keynam : keynams) {
					if (objectToProcess instanceof MdObject) {
						if (keyCounter < 1) {
							field = objectToProcess.getFieldsField(keynam);
							row.add(new Item(field));
						}
					}
					else if (keyCounter > 0) {
						field = objectToProcess.getFieldsField(keynam);
						row.add(new Item(field));
					}
					keyCounter++;
				}
				rows.add(row);
				rowCounter++;
				indexCounter++;
			}
			grid = new Grid(keygrd);
			grid.setRows(rows);
			cont.add(grid);
		} else {
			Container screenContainer = new Container("SCREEN");
			screenContainer.getFields().addAll(model.getFieldCollection());
			operation.add(screenContainer);
		}
		
		Operation inOperation = ConnectionController.runMiddleware(model, Operation.class, operation, "create_sources_");
		// This local returnModel is separate from the field of the same name; it is a new
		// CompileObject holding the reply and the model's session id.
		IModel returnModel = new CompileObject();
		
		returnModel.setResponseOperation(inOperation);
		returnModel.setSessionId(model.getSessionId());
		return returnModel;
	}
}
