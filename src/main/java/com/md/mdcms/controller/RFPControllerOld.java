/*
 * Drives submit, install and launch of an RFP from the older RFP editor, and sends RFP keys to the
 * middleware in packages for a check. doFunction routes by function name, and doSubmit then
 * branches on a control code: C.CHK.SBM loads the validity-check list and opens the validity-check
 * view linked back to this controller, C.CNF.SBM opens the submission-parameter dialog, and
 * C.VERS.LST runs the version-conflict dialog. Results go back to the editor through redoFunction,
 * refresh or its error text. The editor, view object, last dialog operation and open conflict
 * dialog are fields shared across these calls.
 */
package com.md.mdcms.controller;

import com.md.mdcms.MdLog;
import com.md.mdcms.MdStore;
import com.md.mdcms.MdUtil;
import com.md.mdcms.dialogs.RFPSubmissionParameterDialog;
import com.md.mdcms.dialogs.VersionConflictStatusDialog;
import com.md.mdcms.editors.MdRFPEditorOld;
import com.md.mdcms.exception.UserException;
import com.md.mdcms.model.Container;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.Grid;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.ITreeObject;
import com.md.mdcms.model.Item;
import com.md.mdcms.model.MdMessage;
import com.md.mdcms.model.Operation;
import com.md.mdcms.model.RFPValidityCheck;
import com.md.mdcms.model.Row;
import com.md.mdcms.model.Rows;
import com.md.mdcms.model.VersionConflictStatus;
import com.md.mdcms.views.MdRFPValidityCheckViewOld;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;

public class RFPControllerOld extends BaseController {
	private static Logger LOG = LogManager.getLogger(RFPControllerOld.class);
	/**
	 * Non-null only while the version-conflict dialog is open; doVersionConflictStatusProcess
	 * opens a new dialog only when this is null and clears it again afterwards.
	 */
	private VersionConflictStatusDialog g_versionConflictDialog;
	private MdRFPEditorOld rfpEditor;
	private MdRFPValidityCheckViewOld rfpValidityCheckView;
	private String requestCode;
	private String function;
	/**
	 * Fallback model used when no editor is set; replaced by the model the submission-parameter
	 * dialog returns on OK.
	 */
	private IModel viewObject;
	private Operation inOperation;

	/**
	 * SBMRFP and SUBMIT both go to doSubmit, INSTALL and LAUNCH to doFunctionNext, and any other
	 * name does nothing. Exceptions are reported through MdMessage with the session id, not
	 * rethrown.
	 */
	public void doFunction(String function, String control) {
		this.function = function;
		try {
			if ("SBMRFP".equals(function)) {
				doSubmit(control);
			} else if ("SUBMIT".equals(function)) {
				doSubmit(control);
			} else if ("INSTALL".equals(function) || "LAUNCH".equals(function)) {
				doFunctionNext(function, control);
			}
		} catch (Exception e) {
			new MdMessage(g_sessionId, 30, function, e, true);
		}

	}

	/**
	 * @param inControl
	 */
	public void doSubmit(String inControl) {
		// The editor's model takes precedence over the stored one, and the editor is disabled
		// while the submit runs; the dialog-cancel and parameter-error branches below enable it
		// again.
		IModel viewObject = this.viewObject;
		if (rfpEditor != null) {
			viewObject = this.rfpEditor.getViewObject();
			this.rfpEditor.enableEditorView(false);
		}

		// check submit / if success open rfpValidityCheck view
		if (inControl.equals("C.CHK.SBM")) {
			MdLog.logInfo(LOG, "call ListDataController.getListObject(...) C.CHK.SBM");
			IModel listObject = ListDataController.loadBasicList(true, null, (ITreeObject) viewObject, RFPValidityCheck.class);
			String returnControl = listObject.getControlFieldValue();
			MdLog.logInfo(LOG, "control: " + returnControl);

			// An empty control means the check passed; C.VERS.LST means a version conflict must be
			// resolved first; any other value is handed back to the editor as the next SUBMIT
			// step.
			if ("".equals(returnControl)) {
				// success
				MdLog.logInfo(LOG, "control: " + returnControl);
				// Stored before the view is opened, so the list is already in MdStore when the
				// view is created.
				MdStore.setTransferModel(listObject);

				// open rfpValidityCheck view
				Object viewPartObject = ViewController.openView("com.md.mdcms.views.MdRFPValidityCheckViewOld",
						viewObject.getSecondaryIdExtended());
				if (viewPartObject instanceof MdRFPValidityCheckViewOld) {
					MdLog.logInfo(LOG, "SUCCESS: viewPartObject is MdRFPValidityCheckViewOld");
					rfpValidityCheckView = (MdRFPValidityCheckViewOld) viewPartObject;
					// Gives the view this controller, whose hideView and hideViewAndRefreshEditor
					// close it again.
					rfpValidityCheckView.setRfpController(this);
				} else {
					MdLog.logInfo(LOG, "ERROR: viewPartObject is " + viewPartObject.getClass().getName()
							+ " Problem creating, activating MdRFPValidityCheckViewOld");
					MdLog.logError(LOG, "ERROR: viewPartObject is " + viewPartObject.getClass().getName()
							+ " Problem creating, activating MdRFPValidityCheckViewOld", null);
				}
			} else if ("C.VERS.LST".equals(returnControl)) {
				doVersionConflictStatusProcess();
			} else if (this.rfpEditor != null) {
				rfpEditor.redoFunction("SUBMIT", returnControl);
			}

		} else if (inControl.equals("C.CNF.SBM")) {
			IModel rfpSubmissionParameter = RFPController.rfpSubmissionParameterFunction(null, viewObject);
			// isOk with an empty string decides whether the parameter request succeeded; if not,
			// its error message and colour are shown in the editor's error text.
			if (rfpSubmissionParameter.isOk("")) {
				RFPSubmissionParameterDialog rfpSubmissionParameterDialog = new RFPSubmissionParameterDialog(
						Display.getDefault().getActiveShell(), rfpSubmissionParameter, "Submit");
				if (rfpSubmissionParameterDialog.open() == Window.OK) {
					// On OK the dialog's model and operation replace the stored view object and
					// in-operation; of the control values, only CLOSE acts, by refreshing the
					// editor.
					this.viewObject = rfpSubmissionParameterDialog.getModel();
					this.inOperation = rfpSubmissionParameterDialog.getOperation();
					String control = this.inOperation.getControlFieldValue();

					if ("CLOSE".equals(control)) {
						if (this.rfpEditor != null)
							this.rfpEditor.refresh();
					} else if ("ERROR".equals(control)) {
						MdLog.logDebug(LOG, "ERROR in RFP Controller do Submit not implemented");
					} else if ("REFRESH".equals(control)) {
						MdLog.logDebug(LOG, "REFRESH in RFP Controller do Submit not implemented");
					}

				} else {
					if (this.rfpEditor != null) {
						this.rfpEditor.enableEditorView(true);
					}
				}
			} else {
				if (this.rfpEditor != null) {
					MdLog.logDebug(LOG, "this.rfpEditor.getErrorText().setText(rfpSubmissionParameter.getErrorMessage())");
					rfpEditor.getErrorText().setText(rfpSubmissionParameter.getErrorMessage());
					rfpEditor.getErrorText().setBackground(rfpSubmissionParameter.getErrorColor());
					rfpEditor.getErrorText().setVisible(true);
					rfpEditor.enableEditorView(true);
				}
			}

		} else if (inControl.equals("C.VERS.LST")) {
			doVersionConflictStatusProcess();
		}

	}

	/**
	 * Asks the middleware for the version conflict status of the editor's object with SUBMIT set
	 * to true. Without an editor, the stored view object is used instead.
	 */
	protected void doVersionConflictStatusProcess() {
		IModel workObject = new VersionConflictStatus();
		workObject.setModel(rfpEditor != null ? rfpEditor.getViewObject() : this.viewObject);
		workObject.putField(new Field("SUBMIT", "true"));
		final IModel listObject = ListDataController.loadBasicList(workObject, VersionConflictStatus.class, new NullProgressMonitor());
		String returnControl = listObject.getControlFieldValue();
		// C.CNF.SBM means nothing blocks the submit, so the editor resumes at its confirm step;
		// any other control opens the conflict dialog.
		if (returnControl.equals("C.CNF.SBM")) {
			if (rfpEditor != null)
				rfpEditor.redoFunction("SUBMIT", returnControl);
		} else {
			try {
				// The editor is attached to the list for the dialog's lifetime and detached once
				// the dialog is done.
				listObject.setObjectStore(rfpEditor);
				/**
				 * Status dialog for version conflict is open one time only
				 */
				if (this.g_versionConflictDialog == null) {
					Shell shellToOpen = null;
					// Dialog parent: the editor's shell, else the validity-check view's shell,
					// else a shell from MdUtil.
					if (rfpEditor != null)
						shellToOpen = rfpEditor.getShell();
					else if (rfpValidityCheckView != null)
						shellToOpen = rfpValidityCheckView.getSite().getShell();
					else
						shellToOpen = MdUtil.getShellWithLocation();
					this.g_versionConflictDialog = new VersionConflictStatusDialog(shellToOpen, listObject, true);
					this.g_versionConflictDialog.open();
					// If the dialog hands back C.CNF.SBM, the submit resumes in the editor.
					if (rfpEditor != null && g_versionConflictDialog.getFunctionToReturn() != null && g_versionConflictDialog.getFunctionToReturn().equals("C.CNF.SBM")) {
						rfpEditor.redoFunction("SUBMIT", g_versionConflictDialog.getFunctionToReturn());
					}
					listObject.setObjectStore(null);
					this.g_versionConflictDialog = null;
				}
			} catch (Exception e) {
				// Exceptions while opening or handling the dialog are logged, not rethrown.
				MdLog.logError(LOG, e);
			}
		}

	}

	/**
	 * @param inControl
	 */
	public void doFunctionNext(String function, String inControl) {
		// Same dialog flow as the C.CNF.SBM branch of doSubmit, but the function name is passed
		// where doSubmit passes Submit, there is no isOk check, and on cancel only the editor's
		// first button is enabled again.
		IModel viewObject = this.rfpEditor.getViewObject();
		IModel rfpSubmissionParameter = RFPController.rfpSubmissionParameterFunction(null, viewObject);
		RFPSubmissionParameterDialog rfpSubmissionParameterDialog = new RFPSubmissionParameterDialog(Display.getDefault().getActiveShell(),
				rfpSubmissionParameter, function);
		if (rfpSubmissionParameterDialog.open() == Window.OK) {
			this.viewObject = rfpSubmissionParameterDialog.getModel();
			this.inOperation = rfpSubmissionParameterDialog.getOperation();
			String control = this.inOperation.getControlFieldValue();

			if ("CLOSE".equals(control)) {
				rfpEditor.refresh();
			} else if ("ERROR".equals(control)) {
				MdLog.logDebug(LOG, "ERROR in RFP Controller do Install not implemented");
			} else if ("REFRESH".equals(control)) {
				MdLog.logDebug(LOG, "REFRESH in RFP Controller do Install not implemented");
			}
		} else {
			this.rfpEditor.getButton1().setEnabled(true);
		}
	}

	/**
	 * Sends the keys of the selected models as function C.CHK.UPD in packages of at most KEYMAX
	 * rows and merges the SCREEN grids of all responses into the first one. GLOBAL carries
	 * requestCode as action plus the language field; KEYLIST carries the model's keys and one grid
	 * per package. Example: KEYMAX 3 and 7 models give three calls with 3, 3 and 1 rows.
	 */
	public Operation process(IModel model, String requestCode, List<IModel> selectedObjectsInView) throws UserException {

		Operation operation = new Operation();

		Container cont = new Container("GLOBAL");
		cont.setAction(requestCode);
		String function = "C.CHK.UPD";
		cont.setFunction(function);

		cont.add(FIELD_LANGID);
		operation.add(cont);

		cont = new Container("KEYLIST");
		cont.add(model.getKeys(function));
		operation.add(cont);

		List<String> keynams = MdStore.getKEYNAMSFor(function);
		String keygrd = MdStore.getKEYGRDFor(function);
		int keymax = MdStore.getKEYMAXFor(function);

		// general functionality
		int packageCounter = 1;
		int rowCounter = 1;
		int indexCounter = 0;
		List<IModel> models = selectedObjectsInView;
		int totalModels = models.size();
		boolean globalErrFound = false;
		Operation totalOutOperation = null;

		while (totalModels > indexCounter) {
			// ///////////////
			// package loop//
			// ///////////////
			Rows rows = new Rows();

			// cont is the KEYLIST container; clearing its grids keeps each call to the current
			// package, since the same operation object is sent again.
			cont.setGrids(null);

			while (indexCounter < totalModels && rowCounter <= keymax) {
				// /////////////
				// loop keymax keyvalues and post every
				// KEYMAX keyvalues this on one Operation
				// //////////////

				IModel mo = models.get(indexCounter);
				Row row = new Row(rowCounter);
				// ROWNR is the 0-based index in the whole selection, not the package row: with
				// KEYMAX 3 the second package has ROWNR 3, 4, 5 while its Row numbers restart at
				// 1.
				row.add(new Item("ROWNR", new StringBuilder(String.valueOf(indexCounter)).toString()));
				for (String keynam : keynams) {
					Field field = mo.getFieldsField(keynam);
					// Key names a model lacks are skipped, so rows can carry fewer items than
					// keynams.
					if (field != null) {
						row.add(new Item(field, true));
					}
				}
				rows.add(row);
				rowCounter++;
				indexCounter++;

			}

			if (!rows.getRows().isEmpty()) {

				rowCounter = 1;
				Grid grid = new Grid(keygrd);
				grid.setRows(rows);
				cont.add(grid);

				Operation outOperation = ConnectionController.runMiddleware(model, Operation.class, operation, "rfpValidityCheck_" + requestCode + "_"
						+ packageCounter + "_");

				Container screenContainer = outOperation.getContainer("SCREEN");
				// GLOBALERR ends the run: on the first package that response is returned as is; on
				// a later one the combined result is flagged GLOBALERR (and RFPERR if set) and
				// returned without that package's rows, so later models are never sent.
				globalErrFound = screenContainer.isFieldValue("GLOBALERR");

				if (totalOutOperation != null) {
					if (globalErrFound) {
						totalOutOperation.getContainer("SCREEN").setFieldValue("GLOBALERR", "true");
						if (screenContainer.isFieldValue("RFPERR")) {
							totalOutOperation.getContainer("SCREEN").setFieldValue("RFPERR", "true");
						}
						return totalOutOperation;
					} else {
						// Rows from later packages are appended to the first response's grid,
						// giving one grid with every row.
						totalOutOperation.getContainer("SCREEN").getGrid(keygrd).getRows().getRows()
								.addAll(outOperation.getContainer("SCREEN").getGrid(keygrd).getRows().getRows());
					}
				} else {
					totalOutOperation = outOperation;
					if (globalErrFound) {
						return totalOutOperation;
					}
				}
				packageCounter++;
			}

			rowCounter = 1;
		}

		// finished

		return totalOutOperation;
	}

	/**
	 * Closes the editor with the save flag false, so pending changes are discarded without a
	 * prompt.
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

	public MdRFPEditorOld getRfpEditor() {
		return rfpEditor;
	}

	public void setRfpEditor(MdRFPEditorOld rfpEditor) {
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
	 * Hides the validity-check view opened by the C.CHK.SBM branch of doSubmit.
	 */
	public void hideView() {
		ViewController.getPage().hideView(rfpValidityCheckView);
	}

	public void hideViewAndRefreshEditor() {
		hideView();
		rfpEditor.refresh();
	}

	public Operation getInOperation() {
		return inOperation;
	}

}
