/*
 * Builds outgoing Operation messages from GLOBAL, KEYLIST and SCREEN containers, sends them
 * through ConnectionController.runMiddleware, and passes the responses back to models, the RFP
 * editor and dialogs. The static helpers each make one request: a request code, submission
 * parameters, SETDFT, APPROVE or ROLLBACK. The instance methods share an editor, a validity-check
 * view, the last submission dialog and the last response. setRfpEditor must come before
 * doFunction, doSubmit or doInstall, and setPage must come before hideView. sendRFP repeats a
 * distribution dialog until a send reports DONE or the user cancels.
 */
package com.md.mdcms.controller;

import com.md.mdcms.MdConstants;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdStore;
import com.md.mdcms.dialogs.DistributionQueueSendDialog;
import com.md.mdcms.dialogs.RFPSubmissionParameterDialog;
import com.md.mdcms.editors.MdRFPEditor;
import com.md.mdcms.exception.UserException;
import com.md.mdcms.model.Container;
import com.md.mdcms.model.DistributionQueueSend;
import com.md.mdcms.model.Grid;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.ITreeObject;
import com.md.mdcms.model.Item;
import com.md.mdcms.model.MdMessage;
import com.md.mdcms.model.Operation;
import com.md.mdcms.model.RFPSubmissionParameter;
import com.md.mdcms.model.RFPValidityCheck;
import com.md.mdcms.model.Row;
import com.md.mdcms.model.Rows;
import com.md.mdcms.views.MdRFPValidityCheckView;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;

public class RFPController implements MdConstants {

	public static Logger LOG = LogManager.getLogger(RFPController.class);

	/**
	 * Read only by hideView; it stays null until setPage is called.
	 */
	private IWorkbenchPage page;

	private MdRFPEditor rfpEditor;

	/**
	 * Assigned only when doSubmit opens the validity-check view; hideView acts on whichever view
	 * was stored last.
	 */
	private MdRFPValidityCheckView rfpValidityCheckView;

	private String requestCode;

	private String function;

	/**
	 * Holds the model returned by an accepted submission dialog, or whatever setViewObject stored;
	 * doFunction takes the session id for its error message from here, not from the editor.
	 */
	private IModel viewObject;

	/**
	 * Last response stored by doAssign, doRemoveFrom or an accepted submission or install dialog;
	 * getInOperation exposes it.
	 */
	private Operation inOperation;

	/**
	 * Created by showSubmissionDialog and opened at once by doSubmit or doInstall, so it always
	 * refers to the most recent dialog.
	 */
	private RFPSubmissionParameterDialog dialog = null;

	/**
	 * Reuses the GLOBAL container from viewObject's previous response, so viewObject must already
	 * hold a response that has a GLOBAL container. The new response then replaces it, and the next
	 * call builds on that response.
	 */
	public static Operation rfpFunction(String requestcode,
			IModel viewObject, IModel dependingModel) {

		Operation outOperation = new Operation();

		Container globalContainer = viewObject.getResponseOperation()
				.getContainer("GLOBAL");

		if (requestcode != null) {

			// getField assumes the earlier response already carried a REQUESTCODE field; the value
			// is overwritten rather than added.
			globalContainer.getField("REQUESTCODE").setValue(requestcode);

		} else {

			globalContainer.removeField("REQUESTCODE");

		}

		outOperation.add(globalContainer);

		Container keyContainer = new Container("KEYLIST");
		// The keys come from dependingModel, while the screen fields below come from viewObject.
		keyContainer.setKeys(dependingModel.getKeys());
		outOperation.add(keyContainer);

		Container screenContainer = new Container("SCREEN");
		// Every field of the view object is copied into SCREEN, so the server receives the current
		// screen values.
		screenContainer.getFields().addAll(viewObject.getFieldCollection());
		outOperation.add(screenContainer);

		Operation inOperation = ConnectionController
				.runMiddleware(dependingModel, Operation.class, outOperation,
						requestcode + "_");

		viewObject.setResponseOperation(inOperation);

		return inOperation;
	}

	/**
	 * Sends no action, request code or thread. doSubmit and doInstall pass null as viewObject, so
	 * no SCREEN container is sent.
	 */
	public static IModel rfpSubmissionParameterFunction(IModel viewObject,
			IModel dependingModel) {
		return rfpSubmissionParameterFunction(null, null, null, viewObject,
				dependingModel);
	}

	/**
	 * Optional GLOBAL fields are added only when they are non-null; action and request code are
	 * upper-cased (for example "install" becomes "INSTALL") and thread is sent as given. FUNCTION
	 * is always C.CNF.SBM.
	 */
	public static IModel rfpSubmissionParameterFunction(String action,
			String requestcode, String thread, IModel viewObject,
			IModel dependingModel) {

		IModel rfpSubmissionParameter = new RFPSubmissionParameter();

		Operation outOperation = new Operation();

		Container globalContainer = new Container("GLOBAL");

		globalContainer.add(FIELD_LANGID);

		if (action != null) {
			globalContainer.addField("ACTION", action.toUpperCase());
		}

		if (requestcode != null) {
			globalContainer.addField("REQUESTCODE",
					requestcode.toUpperCase());
		}

		if (thread != null) {
			globalContainer.addField("THREAD", thread);
		}

		globalContainer.addField("FUNCTION", "C.CNF.SBM");

		outOperation.add(globalContainer);

		Container keyContainer = new Container("KEYLIST");
		keyContainer.setKeys(dependingModel.getKeys());
		outOperation.add(keyContainer);

		if (viewObject != null) {
			Container screenContainer = new Container("SCREEN");
			screenContainer.getFields().addAll(viewObject.getFieldCollection());
			outOperation.add(screenContainer);
		}

		Operation inOperation = ConnectionController
				.runMiddleware(dependingModel, Operation.class, outOperation,
						"C.CNF.SBM" + "_");

		// The result is a new RFPSubmissionParameter rather than viewObject. It is tied to
		// dependingModel as trigger and session, and attachError runs only after those are in
		// place.
		rfpSubmissionParameter.setResponseOperation(inOperation);

		rfpSubmissionParameter.setTriggerObject(dependingModel);

		rfpSubmissionParameter.setSessionId(dependingModel.getSessionId());

		rfpSubmissionParameter.attachError();

		return rfpSubmissionParameter;
	}

	/**
	 * setdft, approve and rollback follow one pattern. Each sets REQUESTCODE on the GLOBAL
	 * container taken from currentOperation and resends it with that operation's SCREEN container
	 * and fresh keys. The response goes only to the caller and is not stored on any model.
	 */
	public static Operation setdft(Operation currentOperation,
			IModel dependingModel) {

		Operation outOperation = new Operation();

		Container globalContainer = currentOperation
				.getContainer("GLOBAL");

		globalContainer.getField("REQUESTCODE").setValue("SETDFT");

		outOperation.add(globalContainer);

		Container keyContainer = new Container("KEYLIST");
		keyContainer.setKeys(dependingModel.getKeys());
		outOperation.add(keyContainer);

		Container screenContainer = currentOperation
				.getContainer("SCREEN");
		outOperation.add(screenContainer);

		Operation inOperation = ConnectionController
				.runMiddleware(dependingModel, Operation.class, outOperation,
						"setdft" + "_");

		return inOperation;
	}

	/**
	 * Same request as setdft with REQUESTCODE APPROVE; currentOperation must contain GLOBAL, with
	 * a REQUESTCODE field, and SCREEN.
	 */
	public static Operation approve(Operation currentOperation,
			IModel dependingModel) {

		Operation outOperation = new Operation();

		Container globalContainer = currentOperation
				.getContainer("GLOBAL");

		globalContainer.getField("REQUESTCODE").setValue("APPROVE");

		outOperation.add(globalContainer);

		Container keyContainer = new Container("KEYLIST");
		keyContainer.setKeys(dependingModel.getKeys());
		outOperation.add(keyContainer);

		Container screenContainer = currentOperation
				.getContainer("SCREEN");
		outOperation.add(screenContainer);

		Operation inOperation = ConnectionController
				.runMiddleware(dependingModel, Operation.class, outOperation,
						"approve" + "_");

		return inOperation;
	}

	/**
	 * Same request as setdft with REQUESTCODE ROLLBACK and the same container requirements.
	 */
	public static Operation rollback(Operation currentOperation,
			IModel dependingModel) {

		Operation outOperation = new Operation();

		Container globalContainer = currentOperation
				.getContainer("GLOBAL");

		globalContainer.getField("REQUESTCODE").setValue("ROLLBACK");

		outOperation.add(globalContainer);

		Container keyContainer = new Container("KEYLIST");
		keyContainer.setKeys(dependingModel.getKeys());
		outOperation.add(keyContainer);

		Container screenContainer = currentOperation
				.getContainer("SCREEN");
		outOperation.add(screenContainer);

		Operation inOperation = ConnectionController
				.runMiddleware(dependingModel, Operation.class, outOperation,
						"rollback" + "_");

		return inOperation;
	}

	/**
	 * Sends one batch of at most keymax selected objects, starting at startIndex. For example,
	 * with 25 selections, startIndex 20 and keymax 10, items 20 to 24 become rows numbered 1 to 5.
	 * Covering more objects takes further calls with a later startIndex. The response is stored
	 * both in inOperation and on the model.
	 */
	public IModel doAssign(IModel model, List<IModel> selectedObjectsInView,
			int startIndex, int keymax) throws UserException {

		Operation operation = new Operation();
		Container cont = new Container("GLOBAL");
		cont.setFunction(model.getDETAIL_FUNCTION());
		cont.add(FIELD_LANGID);
		operation.add(cont);

		// cont now refers to KEYLIST, so the grid built below goes into KEYLIST, not GLOBAL.
		cont = new Container("KEYLIST");
		cont.add(model.getKeys());
		operation.add(cont);

		// keynam names the field read from each selected model, and keygrd names the grid; both
		// are looked up by the model's detail function.
		String keynam = MdStore.getKEYNAMFor(model.getDETAIL_FUNCTION());

		String keygrd = MdStore.getKEYGRDFor(model.getDETAIL_FUNCTION());

		int indexCounter = startIndex;

		int counter = 1;

		Rows rows = new Rows();

		// Clears any grids before the single batch grid is added.
		cont.setGrids(null);

		while (indexCounter < selectedObjectsInView.size() && counter <= keymax) {

			IModel selectedModel = selectedObjectsInView.get(indexCounter);

			rows.add(new Row(counter, new Item(selectedModel
					.getFieldsField(keynam))));

			indexCounter++;
			counter++;
		}

		Grid grid = new Grid(keygrd);
		grid.setRows(rows);
		cont.add(grid);

		inOperation = ConnectionController.runMiddleware(model,
				Operation.class, operation, "assign_rfp_to_objects_");
		model.setResponseOperation(inOperation);
		model.attachError();
		return model;
	}

	/**
	 * Same batching as doAssign, but KEYLIST carries only the grid and none of the model's own
	 * keys.
	 */
	public IModel doRemoveFrom(IModel model,
			List<IModel> selectedObjectsInView, int startIndex, int keymax)
			throws UserException {

		Operation operation = new Operation();
		Container cont = new Container("GLOBAL");
		cont.setFunction(model.getDETAIL_FUNCTION());
		cont.add(FIELD_LANGID);
		operation.add(cont);

		cont = new Container("KEYLIST");

		operation.add(cont);

		String keynam = MdStore.getKEYNAMFor(model.getDETAIL_FUNCTION());

		String keygrd = MdStore.getKEYGRDFor(model.getDETAIL_FUNCTION());

		int indexCounter = startIndex;

		int counter = 1;

		Rows rows = new Rows();

		cont.setGrids(null);

		while (indexCounter < selectedObjectsInView.size() && counter <= keymax) {

			IModel selectedModel = selectedObjectsInView.get(indexCounter);

			rows.add(new Row(counter, new Item(selectedModel
					.getFieldsField(keynam))));

			indexCounter++;
			counter++;
		}

		Grid grid = new Grid(keygrd);
		grid.setRows(rows);
		cont.add(grid);

		inOperation = ConnectionController.runMiddleware(model,
				Operation.class, operation, "remove_objects_from_rfp_");
		model.setResponseOperation(inOperation);
		model.attachError();
		return model;
	}

	/**
	 * Any function other than SUBMIT or INSTALL does nothing. Any exception from either path
	 * becomes an MdMessage, using the session of the viewObject field.
	 */
	public void doFunction(String function, String control) {
		this.function = function;

		try {

			if ("SUBMIT".equals(function)) {
				doSubmit(control);
			} else if ("INSTALL".equals(function)) {
				doInstall(control);
			}

		} catch (Exception e) {

			@SuppressWarnings("unused")
			MdMessage message = new MdMessage(viewObject.getSessionId(),
					Integer.valueOf(30), function, e, true);

		}
	}

	/**
	 * The editor view is disabled first. The control C.CHK.SBM runs the validity check, and
	 * C.CNF.SBM asks for submission parameters; any other value leaves the view disabled and does
	 * nothing more.
	 */
	public void doSubmit(String inControl) {

		IModel viewObject = rfpEditor.getViewObject();

		rfpEditor.enableEditorView(false);

		if (inControl.equals("C.CHK.SBM")) {

			// Loads the validity-check list for the editor's model.
			IModel listObject = ListDataController.loadBasicList(true, null,
					(ITreeObject) viewObject, RFPValidityCheck.class);

			String returnControl = listObject.getControlFieldValue();

			// An empty returned control opens the check view; any other control is handed back to
			// the editor to run SUBMIT again with that control.
			if ("".equals(returnControl)) {
				try {

					// The secondary id gives each model its own instance of the view.
					rfpValidityCheckView = (MdRFPValidityCheckView) ViewController
							.getPage().showView(
									"com.md.mdcms.views.MdRFPValidityCheckView",
									viewObject.getSecondaryIdExtended(),
									IWorkbenchPage.VIEW_ACTIVATE);
					// Gives the view this controller, whose hideView and hideViewAndRefreshEditor
					// act on the view stored here.
					rfpValidityCheckView.setRfpController(this);
					rfpValidityCheckView.setInput(listObject, true);

				} catch (PartInitException e) {
					MdLog.logError("Error: rfpValidityCheckView", e);
					@SuppressWarnings("unused")
					MdMessage message = new MdMessage(
							viewObject.getSessionId(),
							Integer.valueOf(30),
							"Problem opening rfpValidityCheck view", e, true);

				}

			} else {
				rfpEditor.redoFunction("SUBMIT", returnControl);
			}

		} else

		if (inControl.equals("C.CNF.SBM")) {
			IModel rfpSubmissionParameter = rfpSubmissionParameterFunction(null,
					viewObject);

			showSubmissionDialog(rfpSubmissionParameter, "Submit");

			// open blocks until the dialog closes. On Cancel button 1 is enabled again; on OK only
			// a CLOSE control refreshes the editor.
			if (dialog.open() == Window.OK) {

				this.viewObject = dialog.getModel();
				inOperation = dialog.getOperation();
				String control = inOperation.getControlFieldValue();

				if ("CLOSE".equals(control)) {
					rfpEditor.refresh();
				}
			} else {
				rfpEditor.getButton1().setEnabled(true);
			}
		}
	}

	/**
	 * Unlike doSubmit, this path runs no validity check and does not disable the editor view. It
	 * goes straight to the parameter dialog, whose title argument is Install.
	 */
	public void doInstall(String inControl) {

		IModel viewObject = rfpEditor.getViewObject();

		IModel rfpSubmissionParameter = rfpSubmissionParameterFunction(null,
				viewObject);

		showSubmissionDialog(rfpSubmissionParameter, "Install");

		if (dialog.open() == Window.OK) {

			this.viewObject = dialog.getModel();
			inOperation = dialog.getOperation();
			String control = inOperation.getControlFieldValue();
			// CLOSE refreshes the editor, REFRESH is only logged, and ERROR or any other control
			// leaves the editor unchanged.
			if ("CLOSE".equals(control)) {
				rfpEditor.refresh();
			} else if (!"ERROR".equals(control)) {
				if ("REFRESH".equals(control)) {

					MdLog.logDebug(LOG,
							"REFRESH in RFP Controller do Install not implemented");

				}
			}
		} else {
			rfpEditor.getButton1().setEnabled(true);
		}
	}

	private void showSubmissionDialog(final IModel rfpSubmissionParameter,
			final String requestcode) {

		// The dialog is opened right after this call, so it must exist on return
		Display.getDefault().syncExec(new Runnable() {

			@Override
			public void run() {

				dialog = new RFPSubmissionParameterDialog(Display.getDefault()
						.getActiveShell(), rfpSubmissionParameter, requestcode);

			}

		});
	}

	/**
	 * Returns true only when a send reports DONE. It returns false if the user cancels, and also
	 * if the list was already DONE, because then no send is made.
	 */
	public boolean sendRFP(final Composite g_parent,
			final IModel selectedObject) {

		IModel listObject = ListDataController.loadBasicList(selectedObject,
				DistributionQueueSend.class);

		String control = listObject.getControlFieldValue();

		// If it is already done there is no need to ask anything nor even to run
		// other functions
		if (!"DONE".equals(control)) {
			boolean nok = true;
			while (nok) {

				// A new dialog is built on each pass, so an error response stored on listObject is
				// shown the next time.
				DistributionQueueSendDialog sendView = new DistributionQueueSendDialog(
						g_parent.getShell(), listObject);

				// This sentence waits until the user has closed the dialog
				if (sendView.open() != Window.OK) {
					// user cancelled dialog
					return false;
				} else {
					listObject = sendView.getG_viewObject();

					// The send uses the values the user accepted in the dialog, together with the
					// object selected in the tree.
					Operation inOperation = SendController.sendRFP(
							listObject.getResponseOperation(), selectedObject,
							listObject);

					control = inOperation.getControlFieldValue();

					if ("DONE".equals(control)) {
						nok = false;
						return true;
					} else {
						// There were errors
						listObject.setResponseOperation(inOperation);
					}
				}
			}
		}

		return false;

	}

	/**
	 * Passing false closes the editor without saving its changes.
	 */
	public static void disposeEditor(IEditorPart editorPart) {
		ViewController.getPage().closeEditor(editorPart, false);
	}

	public String getRequestCode() {
		return requestCode;
	}

	public void setRequestCode(String requestCode) {
		this.requestCode = requestCode;
	}

	public MdRFPEditor getRfpEditor() {
		return rfpEditor;
	}

	public void setRfpEditor(MdRFPEditor rfpEditor) {
		this.rfpEditor = rfpEditor;
	}

	public String getFunction() {
		return function;
	}

	public void setFunction(String function) {
		this.function = function;
	}

	public IModel getViewObject() {
		return viewObject;
	}

	public void setViewObject(IModel viewObject) {
		this.viewObject = viewObject;
	}

	/**
	 * Requires setPage and a prior doSubmit that opened the check view.
	 */
	public void hideView() {
		page.hideView(rfpValidityCheckView);
	}

	/**
	 * Hides the check view first, then reloads the editor.
	 */
	public void hideViewAndRefreshEditor() {
		hideView();
		rfpEditor.refresh();
	}

	public void setPage(IWorkbenchPage page) {
		this.page = page;
	}

	/**
	 * Last response from assign, remove or an accepted dialog; null until one of these has run.
	 */
	public Operation getInOperation() {
		return inOperation;
	}

}
