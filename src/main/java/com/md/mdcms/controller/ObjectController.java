/*
 * Runs the client side of adding, copying and renaming objects, and the middleware calls around
 * those dialogs. invokeFunction sends a pre call and may first show a conflicts dialog. It then
 * reopens the step-2 dialog and posts its result until the server's control value is BACK1 or
 * DONE, and follows NXTFUN1/NXTFUN2 into the version-conflict and linked-object list dialogs.
 * preNew, postNew, postNew2 and cancelNew each build an Operation of GLOBAL and KEYLIST
 * containers, plus SCREEN for post and cancel, send it through ConnectionController.runMiddleware
 * and store the response on the model, where later calls read control values and errors.
 * openHistoryView loads a tree in a background Job and opens the view on the UI thread.
 */
package com.md.mdcms.controller;

import com.md.mdcms.MdLog;
import com.md.mdcms.dialogs.ConflictsDialog;
import com.md.mdcms.dialogs.ObjectDialog;
import com.md.mdcms.dialogs.ObjectDialog2;
import com.md.mdcms.dialogs.RequestLinkedObjectDialog;
import com.md.mdcms.dialogs.VersionConflictStatusDialog;
import com.md.mdcms.model.Container;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.Grid;
import com.md.mdcms.model.IH;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.ITreeObject;
import com.md.mdcms.model.MdMessage;
import com.md.mdcms.model.MdObject;
import com.md.mdcms.model.Operation;
import com.md.mdcms.model.Project;
import com.md.mdcms.model.RequestLinkedObject;
import com.md.mdcms.model.Row;
import com.md.mdcms.model.VersionConflictStatus;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PartInitException;

public class ObjectController extends BaseController {

	/**
	 * Static logger shared by every instance and passed to MdLog for info, debug and error output.
	 */
	public static Logger LOG = LogManager.getLogger(ObjectController.class);
	
	/**
	 * Top level control which controls the execution of the step1 and step2 dialogs
	 * and the processing in between them.
	 * @param parentShell - The modal parent Shell for this dialog
	 * @param newObjectModel - The operation object received initially when processing the add, detail function
	 * @param minimizeParentShell - indicates if the parent shell should be minimized
	 * @return "CANCEL", "ERROR", or the resulting control value
	 */
	public String invokeFunction(Shell parentShell, IModel newObjectModel,
			boolean minimizeParentShell) {

		// Set only to STAY or DONE inside the loop, so a successful pass returns DONE at the check
		// below or STAY at the end; the other exits return CANCEL or ERROR.
		String control = "";
		
		// The pre call leaves its response on the model; a conflict is signalled by a not-ok model
		// whose control field value is CONFLICTS.
		preNew(newObjectModel, newObjectModel.getDETAIL_FUNCTION());
		if (!newObjectModel.isOk()
    			&& newObjectModel.getControlFieldValue().equals("CONFLICTS")) {
    		ConflictsDialog cDialog = new ConflictsDialog(parentShell, newObjectModel);
    		int rc = cDialog.open();
    		// Confirming drops the pre-call errors and sets the response's highest message code to
    		// -1 before isOk is checked below; declining also clears the model's list.
    		if (rc == Dialog.OK) {
				// remove errors from the preNew
    			newObjectModel.removeErrorMessage();
    			newObjectModel.getResponseOperation().setHighestMsgCode(-1);
    		} else {
    			newObjectModel.removeErrorMessage();
    			newObjectModel.getList().clear();
    		}
    	}

		if (newObjectModel.isOk()) {
		
			// Loop flag, cleared only when the post response carries BACK1 or DONE; any other
			// control value reopens the step-2 dialog with the model as the last pass left it.
			boolean nok = true;
			String requestCodeDialog2 = null;
			
			while (nok) {
				// The parent is minimized again on every pass and restored only on the CANCEL and
				// ERROR exits.
				if (minimizeParentShell) {
		        	parentShell.setMinimized(true);
		        }
				
				ObjectDialog2 amd2 = new ObjectDialog2(parentShell, newObjectModel, "ADD", this);
		        amd2.open();
		    	// The dialog's model is used from here on, so the post below sends what the user
		    	// entered.
		    	newObjectModel = amd2.getModel();
		    	requestCodeDialog2 = amd2.getRequestCodeToUse();
		    	String control2 = null;
		    	// A dialog that returns no request code is treated as OK.
		    	if (requestCodeDialog2 == null) {
		    		requestCodeDialog2 = "OK";
		    		
		    	}
		        if (requestCodeDialog2.equals("CANCEL")) {
		        	
		    		// The cancel request goes to the server first; the control value is only read
		    		// and logged when the response is not marked canceled.
		    		cancelNew(newObjectModel);
			    	if (!newObjectModel.getResponseOperation().isCanceled()) {
			    		control2 = newObjectModel.getControlFieldValue();
						MdLog.logInfo("Object 2 control function code : " + control2);
			    	}
			    	
		        	if (minimizeParentShell) {
		        		parentShell.setMinimized(false);
		        	}
		        	return "CANCEL";
		        }
		        
		        // clear the request codes so it doesnt submit another request code
		 		newObjectModel.setRequestCodes(null);
		        
		        // call post
		        postNew2(newObjectModel, control, requestCodeDialog2);
	
		    	// get the postNew ControlFunction, which determines if we should go back to the first dialog
		    	control2 = newObjectModel.getControlFieldValue();
				MdLog.logInfo("Object 2 control function code : " + control2);
		    	// BACK1 maps to STAY and DONE to DONE, both ending the loop; for example a post
		    	// answering DONE returns "DONE", while BACK1 falls through and returns "STAY".
		    	if ("BACK1".equals(control2)) {
		    		control = "STAY";
		    		nok = false;
		    	}
		    	else if ("DONE".equals(control2)) {
		    		control = "DONE";
		    		nok = false;
		    	} else {
		    		// continue around the loop
					MdLog.logInfo(LOG, "not good.");
		    	}
		    	
		    	// Next-function fields are handled only on the pass that ends the loop.
		    	if (control2.equals("BACK1") || control2.equals("DONE")){
		    		// handle the next-function fields returned from post
					String nxtfun1 = newObjectModel.getFieldValue("NXTFUN1");
					String nxtfun2 = newObjectModel.getFieldValue("NXTFUN2");
					
					// NXTFUN1 C.VERS.LST opens the version-conflict list and then, if NXTFUN2 is
					// C.LNKO.LST, the linked-object list; NXTFUN1 C.LNKO.LST opens only the
					// linked-object list; any other value opens neither.
					if (nxtfun1.equals("C.VERS.LST")){
						doVersionConflictStatusProcess(parentShell, newObjectModel);
						
						if (nxtfun2.equals("C.LNKO.LST")){
							
							doRequestLinkedObjectProcess(newObjectModel);
							
						}
						
					} else if (nxtfun1.equals("C.LNKO.LST")){
						doRequestLinkedObjectProcess(newObjectModel);
					}
		    	}
		    	
			}
			
	    	if (control.equals("DONE")) {
	    		return control;
	    	}
		}
		else {
			// The model's error text is logged and its messages shown only when the text is
			// non-empty; otherwise a generic error is logged. The parent is restored before ERROR
			// is returned.
			String errorMessage = newObjectModel.getErrorMessage();
			if (!"".equals(errorMessage)) {
				MdLog.logError(LOG, "ErrorMessage: " + errorMessage, null);
				newObjectModel.showMessages();
			}
			else {
				MdLog.logError(LOG, "Unexpected error occured. Please try again or contact the administrator if problem still persists.", null);
			}
			if (minimizeParentShell) {
	    		parentShell.setMinimized(false);
	    	}
	    	return "ERROR";
		}

		return control;

	}
	
	/**
	 * Builds a VersionConflictStatus work object tied to the model, flags NEWREQ as true, and
	 * loads its list synchronously with a NullProgressMonitor before opening the dialog over the
	 * given shell. Exceptions thrown while opening the dialog are logged and not rethrown.
	 */
	public void doVersionConflictStatusProcess(Shell parentShell, IModel newObjectModel){
		
		IModel workObject = new VersionConflictStatus();
		workObject.setModel(newObjectModel);

		workObject.putField(new Field("NEWREQ", "true"));
		IModel listObject = ListDataController.loadBasicList(workObject, VersionConflictStatus.class, new NullProgressMonitor(), true);
	
		listObject.getControlFieldValue();
		try {
			
			VersionConflictStatusDialog vcsd = new VersionConflictStatusDialog(parentShell, listObject, true);
			int status = vcsd.open();
			MdLog.logDebug(LOG, "Dialog return status: " + status);
		} catch (Exception ex) {
			MdLog.logError(LOG, ex);
		}
	
	}
	
	/**
	 * Loads the linked-object list for the model and opens its dialog only when the list's control
	 * value is not DONE. The dialog's parent is the default Display's active shell, so this must
	 * run on the UI thread; dialog exceptions are only logged.
	 */
	public void doRequestLinkedObjectProcess(IModel newObjectModel){
	
		IModel workObject = new RequestLinkedObject();
		workObject.setModel(newObjectModel);
		IModel listObject = ListDataController.loadBasicList(workObject, RequestLinkedObject.class, new NullProgressMonitor(), true);
		String returnControl = listObject.getControlFieldValue();
		if (!returnControl.equals("DONE")) {	
			try {
				RequestLinkedObjectDialog rld = new RequestLinkedObjectDialog(Display.getDefault().getActiveShell(), listObject);
				int status = rld.open();
				MdLog.logDebug(LOG, "Dialog return status: " + status);
			} catch (Exception ex) {
				MdLog.logError(LOG, ex);
			}
		}
	
	}
	
	/**
	 * Loads the installation-history tree inside a Job so the remote request stays off the UI
	 * thread, then opens the view through syncExec because SWT widgets may only be touched on that
	 * thread. If the load returns null no view opens and the job still ends with OK status.
	 */
	public void openHistoryView(IModel workObject) {
		Job listJob = new Job("Opening RFP installation history view - load in progress...") {
			// Held as a field of the job so the nested Runnable can read the value assigned in
			// run.
			IModel listObject = null;
			@Override
			protected IStatus run(IProgressMonitor monitor){
		
				monitor.beginTask("Requesting remote information...", IProgressMonitor.UNKNOWN);
				listObject = ListDataController.getInitialTreeLoad(workObject, IH.class, false, monitor, "com.md.mdcms.views.MdInstallationHistoryView", false);
		
				if (listObject != null) {
					monitor.subTask("Creating RFP installation history view - opening in progress, please wait...");
					monitor.worked(1);
					Display.getDefault().syncExec(new Runnable() {
						public void run() {
							try {
								ViewController.openView("com.md.mdcms.views.MdInstallationHistoryView",
										listObject.getSecondaryId(), listObject);
							} catch (PartInitException ex) {
								// A failure to open the view is reported as an MdMessage with code
								// 30 rather than thrown out of the job.
								new MdMessage(g_sessionId, Integer.valueOf(30), "Error opening RFP installation history view", ex, true);
							}
						}
					});
				
				} 
				
				monitor.done();
				
				return Status.OK_STATUS;
		
			}
		};
		// A user job shows its progress to the user instead of running silently.
		listJob.setUser(true);
		listJob.schedule(); 
	}
		
	public void preNew(IModel model, String function) {
		// Unlike the post and cancel calls, this request takes FUNCTION from the parameter and
		// sends no REQUESTCODE, THREAD or SCREEN data; errors in the response are attached to the
		// model for isOk and getErrorMessage.
		Operation operation = new Operation();

		Container container = new Container("GLOBAL");
		container.addField("FUNCTION", function);
		container.addField("ACTION", "ADD");
		container.add(FIELD_LANGID);
		operation.add(container);

		container = new Container("KEYLIST");
		container.add(model.getKeys());
		operation.add(container);
		
		Operation rop = ConnectionController
    		.runMiddleware(model, Operation.class, operation, "void pre_M(O)_FU");
		model.setResponseOperation(rop);
		
		model.attachError();
    }
	
	
	public void postNew(IModel model, String function, String requestCode) {
		// Sends the screen fields with the given request code and the model's thread; FUNCTION
		// comes from the model's detail function and ACTION is always ADD.
		Operation operation = new Operation();
		
		Container container = new Container("GLOBAL");
		container.addField("FUNCTION", model.getDETAIL_FUNCTION());
		container.addField("ACTION", "ADD");
		container.add(FIELD_LANGID);
		container.addField("REQUESTCODE", requestCode);
		container.addField("THREAD", model.getThread());
		operation.add(container);

		container = new Container("KEYLIST");
		container.add(model.getKeys());
		operation.add(container);
		
		container = new Container("SCREEN");
		container.setFields(model.getFieldList());
		operation.add(container);

	    Operation rop = ConnectionController
	    		.runMiddleware(model, Operation.class, operation, "void post_M(O)_FU");
	    model.setResponseOperation(rop);
		
		model.attachError();
    }

	
	/**
	 * Process the post command and make the appropriate middleware call to process the step2
	 * @param model
	 * @param function
	 * @param requestCode 
	 */
	public void postNew2(IModel model, String function, String requestCode) {
		// Differs from postNew only in ACTION: a non-empty model action such as "CHANGE" is sent
		// as is, while null or "" falls back to ADD.
		Operation operation = new Operation();
		
		Container container = new Container("GLOBAL");
		container.addField("FUNCTION", model.getDETAIL_FUNCTION());
		// use the model's action if it has one
		String action = model.getAction();
		if (action != null && !action.equals("")) {
			container.addField("ACTION", action);
		}
		else {
			// default
			container.addField("ACTION", "ADD");
		}
		container.add(FIELD_LANGID);
		container.addField("REQUESTCODE", requestCode);
		container.addField("THREAD", model.getThread());
		operation.add(container);

		container = new Container("KEYLIST");
		container.add(model.getKeys());
		operation.add(container);
		
		container = new Container("SCREEN");
		container.setFields(model.getFieldList());
		operation.add(container);

	    Operation rop = ConnectionController
	    		.runMiddleware(model, Operation.class, operation, "void post_M(O)_FU");
	    model.setResponseOperation(rop);
		
		model.attachError();
    }
	
	/**
	 * Process the cancel operation, which is passed to the server as a REQUESTCODE
	 * of "CANCEL"
	 * @param model
	 */
	public void cancelNew(IModel model) {
		// Sends the cancel request code constant to the cancel entry point together with the
		// current screen fields, then shows the response messages directly instead of attaching
		// them as errors.
		Operation operation = new Operation();
		
		Container container = new Container("GLOBAL");
		container.addField("FUNCTION", model.getDETAIL_FUNCTION());
		container.addField("ACTION", "ADD");
		container.add(FIELD_LANGID);
		container.add(FIELD_REQUESTCODE_CANCEL);
		container.addField("THREAD", model.getThread());
		operation.add(container);

		container = new Container("KEYLIST");
		container.add(model.getKeys());
		operation.add(container);
		
		container = new Container("SCREEN");
		container.setFields(model.getFieldList());
		operation.add(container);

	    Operation rop = ConnectionController
	    		.runMiddleware(model, Operation.class, operation, "void cancel_M(O)_FU");
	    model.setResponseOperation(rop);
		
		model.showMessages();
    }
	
	/**
	 * This code is effectively the ADD function that get called in response to the user
	 * clicking on the Add.. menu item in the CMS tree window.
	 * @param parentShell - the parent modal shell for this dialog
	 * @param triggerObject - the parent node of the selection when Add... clicked
	 * @return the new tree object, or null if cancelled or not ok
	 */
	public ITreeObject add(Shell parentShell, ITreeObject triggerObject) {
		
		// Returns the tree object only when preAddNew reports ok and the dialog is not cancelled;
		// both other cases return null.
		ITreeObject treeObject = AddController.preAddNew(triggerObject, MdObject.class);
		
		if (treeObject.isOk()) {
			ObjectDialog amd = new ObjectDialog(parentShell, treeObject, "Add", this);
			int buttonId = amd.open();
			
			if (buttonId == IDialogConstants.CANCEL_ID) {
				return null;
			}
			
			return treeObject;
		}
		
		return null;
	}

	/**
	 * Returns false only when the copy dialog ends with control DONE; a not-ok preCopy result, a
	 * cancel or any other control returns true.
	 */
	public boolean copy(Shell shell, ITreeObject selectedObject) throws InstantiationException, IllegalAccessException {
		ITreeObject treeObject = CopyController.preCopy(selectedObject);
		ObjectDialog amd;

		if (treeObject.isOk()) {
			amd = new ObjectDialog(shell, treeObject, "Copy", this);
			int retCode = amd.open();
			if (retCode == IDialogConstants.CANCEL_ID) {
				return true;
			}

			treeObject = amd.getModel();
			String control = amd.getControl();
			if ("DONE".equals(control)) {
				return false;
			}
		}

		return true;
	}
	
	public boolean rename(Shell shell, ITreeObject selectedObject) throws InstantiationException, IllegalAccessException {
		ITreeObject treeObject = RenameController.preRename(selectedObject);
		ObjectDialog amd;
		
		// When the preRename result has the DONE field value, no dialog opens and its messages are
		// shown; the method then returns true.
		if (!treeObject.isFieldValue("DONE")) {
			amd = new ObjectDialog(shell, treeObject, "Rename", this);
			int retCode = amd.open();
			
			if (retCode == IDialogConstants.CANCEL_ID) {
				return true;
			}
			
        	treeObject = amd.getModel();
            
        	// Copies the new MDPROJ value back so the selected project node carries the renamed
        	// name; other object types are left unchanged.
        	if (selectedObject instanceof Project) {
        		// copy the renamed project name back to the selected object
        		selectedObject.setFieldValue("MDPROJ", treeObject.getFieldValue("MDPROJ"));
        	}
            
            String control = amd.getControl();
            
            // Only RENAMEDONE returns false; a cancel or any other control returns true.
            if ("RENAMEDONE".equals(control)) {
            	return false;
            }
        		
        } else {
        	treeObject.showMessages();
        }
		
		return true;
	}

	/**
	 * Collects OBJTYP from each row of the SFLTYP grid in the response's SCREEN container, in row
	 * order; an empty grid gives an empty list, and the response, container and grid must all be
	 * present because none is checked for null.
	 */
	public List<String> getTypeList(IModel model) {
		List<String> typeList = new ArrayList<String>();
		Operation operation = model.getResponseOperation();
		Container container = operation.getContainer("SCREEN");
		Grid grid = container.getGrid("SFLTYP");
		List<Row> rows = grid.getRows().getRows();
	
		for (Row row : rows) {
			typeList.add(row.getItemValue("OBJTYP"));
		}
		
		return typeList;
	}

}
