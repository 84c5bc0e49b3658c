package com.md.mdcms.editors;

import com.md.mdcms.MdLog;
import com.md.mdcms.controller.ConnectionController;
import com.md.mdcms.controller.DetailDataController;
import com.md.mdcms.controller.RFPController;
import com.md.mdcms.model.Container;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Operation;
import com.md.mdcms.views.IMdView;

import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.PartInitException;

/**
 * Editor for source import definitions, based on MdEditor.
 * 
 */
public class MdSourceImportDefinitionEditor extends MdEditor{
	public static final String ID = "com.md.mdcms.editor.MdSourceImportDefinitionEditor";

	// the RFP controller used by install()
	private RFPController rfpController;

	// the action buttons of the editor
	private Button button1;
	private Button button2;

	/* API OVERRIDES FOR ABSTRACT METHODS OF MDEDITOR */

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.md.mdcms.editors.MdEditor#init(org.eclipse.ui.IEditorSite,
	 *      org.eclipse.ui.IEditorInput)
	 */
	public void init(IEditorSite site, IEditorInput input)
			throws PartInitException {
		// Only IModel inputs are accepted; anything else aborts opening the editor.
		if (!(input instanceof IModel) )
			throw new PartInitException("Invalid Input");
		super.init(site, input);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.md.mdcms.editors.MdEditor#createPartControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createPartControl(Composite parent) {
		super.createPartControl(parent);

		// Starts hidden with no text; prepareButtons sets its label and function once the allowed
		// actions are known.
		button1 = new Button(g_compositeInScrolledComposite, SWT.PUSH
				| SWT.BORDER);
		button1.setText("");
		button1.setVisible(false);
		GridData gd = new GridData(SWT.FILL,
				SWT.FILL, true, false, 1, 1);
		button1.setLayoutData(gd);
		button1.addMouseListener(new ButtonMouseListener());

		button2 = new Button(g_compositeInScrolledComposite, SWT.PUSH
				| SWT.BORDER);
		button2.setText("Refresh");
		button2.setVisible(false);
		// The same GridData instance is shared with button1, so this span of 2 also applies to
		// button1's layout.
		gd.horizontalSpan = 2;
		button2.setLayoutData(gd);
		button2.addMouseListener(new ButtonMouseListener());

		// if there is a response operation, enable the buttons
		// according to the requestcodes (allowed action up to this point)
		prepareButtons();
		createPartControlEnd();
	}
	/**
	 * The buttons are prepared and enabled depending on what response operation and
	 * allowed action is valid.
	 */
	public void prepareButtons() {
		// Buttons are configured only when a response operation exists and the last save
		// succeeded; otherwise they keep their current state.
		g_currentOperation = g_viewObject.getResponseOperation();
		if (g_currentOperation != null && g_saveOk) {
			// Checked in priority order: SUBMIT, then APPROVE, INSTALL, ROLLBACK, so button1 shows
			// only the first allowed action.
			if (g_viewObject.isAllowedTo("SUBMIT")) {
				button1.setText(g_viewObject
						.getRequestCodeLabel("SUBMIT"));
				button1.setData("function", "SUBMIT");
				button1.setEnabled(true);
				button1.setVisible(true);
			} else if (g_viewObject.isAllowedTo("APPROVE")) {
				button1.setText(g_viewObject
						.getRequestCodeLabel("APPROVE"));
				button1.setData("function", "APPROVE");
				button1.setEnabled(true);
				button1.setVisible(true);
			} else if (g_viewObject.isAllowedTo("INSTALL")) {
				button1.setText(g_viewObject
						.getRequestCodeLabel("INSTALL"));
				button1.setData("function", "INSTALL");
				button1.setEnabled(true);
				button1.setVisible(true);
			} else if (g_viewObject.isAllowedTo("ROLLBACK")) {
				button1.setText(g_viewObject
						.getRequestCodeLabel("ROLLBACK"));
				button1.setData("function", "ROLLBACK");
				button1.setEnabled(true);
				button1.setVisible(true);
			} else {
				button1.setText("");
				button1.setData("function", "");
				button1.setVisible(false);
			}
			// button2 is never hidden here once shown; if REFRESH is not allowed it keeps its
			// previous state.
			if (g_viewObject.isAllowedTo("REFRESH")) {
				button2.setText(g_viewObject
						.getRequestCodeLabel("REFRESH"));
				button2.setData("function", "REFRESH");
				button2.setEnabled(true);
				button2.setVisible(true);
			}
		}
	}
	public void doSave(IProgressMonitor progressMonitor) {
		final String CLOSE = "CLOSE";
		final String REFRESH = "REFRESH";
		final String ERROR = "ERROR";
		String saveControl = "";
		String errorMessage = "";
		Operation inOperation = null;
		Operation saveOperation = new Operation();
		// The GLOBAL and SCREEN containers of the current operation are reused, so
		// g_currentOperation must be non-null before saving.
		Container globalContainer = g_currentOperation.getContainer("GLOBAL");
        // Marks the request as a save for the middleware.
        globalContainer.getField("REQUESTCODE").setValue("SAVE");
        saveOperation.add(globalContainer);
        Container screenContainer = g_currentOperation.getContainer("SCREEN");
        List<Field> fields = g_viewObject.getFieldList();
        // The SCREEN container takes the editor's current field values as the data to save.
        screenContainer.setFields(fields);
        saveOperation.add(screenContainer);
        inOperation = ConnectionController.runMiddleware(g_viewObject, Operation.class, saveOperation,"void save_OP");
        saveControl = inOperation.getControlFieldValue();
        errorMessage = inOperation.getErrorMessage(g_viewObject.getSessionId());
        //Do post save processing: close editor, set error color or remove error color
		if (CLOSE.equals(saveControl)) {//Close the editor
			closeThisEditor();
		} 
		else if (ERROR.equals(saveControl)) {
			// An ERROR control with an empty message is treated as a successful save.
			if(!"".equals(errorMessage)){
				g_errorText.setText(errorMessage);
				g_errorText.setVisible(true);
				g_errorText.setBackground(inOperation.getErrorColor());
				g_viewObject.attachError(inOperation);
				setSaveOk(false);
			}
			else{
	       		g_viewObject.setResponseOperation(inOperation);
	       		g_currentOperation = inOperation;
	       		g_errorText.setText("");
	       		g_errorText.setVisible(false);
	       		setSaveOk(true);
	       		setDirty(false);
	            refreshListViews();
			}
		}
		else if(REFRESH.equals(saveControl)){//Refresh the editor
			refresh();
			// Returns early because refresh already reloads the object, resets buttons and fields.
			return;
		}
		else if("C.CHK.SBM".equals(saveControl)){
		    			  MdLog.logInfo("C.CHK.SBM not implemented in save");
		   }
		else if("".equals(saveControl)){//Do not close the editor and update the composite with the new data
           	g_viewObject.setResponseOperation(inOperation);
           	g_currentOperation = inOperation;
           	g_errorText.setText("");
           	g_errorText.setVisible(false);
           	setSaveOk(true);
           	setDirty(false);
            refreshListViews();
		}
		//flip buttons if dirty
		if (isDirty()) {
            button1.setEnabled(false);
            button2.setEnabled(false);
        } else {            
            button1.setEnabled(true);
            button2.setEnabled(true);
        }
		refreshEditorFields(errorMessage);
		g_errorText.redraw();
		setFocus();
	}
	class ButtonMouseListener extends MouseAdapter {
		public void mouseDown(MouseEvent e) {
			// The "function" data set in prepareButtons selects the action; an empty or unknown
			// value does nothing.
			String function = (String) ((Button) e.getSource())
					.getData("function");
			if ("REFRESH".equals(function))
				refresh();
			else if ("APPROVE".equals(function))
				approve();
			else if ("ROLLBACK".equals(function))
				rollback();
			else if ("SUBMIT".equals(function)) {
				// Disabled first so the same request cannot be sent twice while it runs.
				getButton1().setEnabled(false);
				Operation operation = RFPController.rfpFunction(function
						.toUpperCase(), g_viewObject, g_viewObject.getTriggerObject());
				String controlFieldValue = operation.getControlFieldValue();
				if ("CLOSE".equals(controlFieldValue))
					closeThisEditor();
				else if ("ERROR".equals(controlFieldValue)
						|| "REFRESH".equals(controlFieldValue))
					// do nothing
					return;
				else if ("NOSBMRFP".equals(
						controlFieldValue))
					refreshListViews();
			} else if ("INSTALL".equals(function)) {
				getButton1().setEnabled(false);
				Operation operation = RFPController.rfpFunction(function
						.toUpperCase(), g_viewObject, g_viewObject.getTriggerObject());
				String controlFieldValue = operation.getControlFieldValue();
				if ("CLOSE".equals(controlFieldValue))
					closeThisEditor();
				else if ("ERROR".equals(controlFieldValue)
						|| "REFRESH".equals(controlFieldValue))
					// do nothing
					return;
				else if ("NOSBMRFP".equals(
						controlFieldValue))
					refreshListViews();
			}
		}
	}

	/**
	 * This method will refresh the view from the database and does not send
	 * any modfied or unsaved data.
	 * 
	 */
	public void refresh() {
		g_errorText.setVisible(false);
		g_errorText.setText("");
		// List views are refreshed later on the UI thread, after this method has reloaded the
		// object.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				refreshListViews();
				IViewReference listViewReference = null;
				listViewReference = getSite().getPage().findViewReference("com.md.mdcms.views.MdObjectView", g_listViewSecondaryId);
				if(listViewReference != null)
					((IMdView)listViewReference.getView(false)).refresh();
				}
		});		
		
		// Cleared so fillErrorMessage reports a null operation unless prepareButtons finds a new
		// response operation.
		g_currentOperation = null;
		// look up the object again
		try {
			// Reloads from the trigger object; unsaved edits in the editor are discarded.
			IModel resultObj = DetailDataController
					.getDetailObject(false, g_triggerObject);
			g_viewObject = resultObj;
		} catch (InstantiationException e) {
            MdLog.logError(e);
        } catch (IllegalAccessException e) {
            MdLog.logError(e);
        }
		// reset the buttons
		prepareButtons();
		// enable the edtior view
		enableEditorView(true);
		// set the error message
		fillErrorMessage("REFRESH");
		
		// An empty message is used if the reloaded object has no response operation, since
		// g_currentOperation is then still null.
		String errorMessage = g_currentOperation == null ? "" : g_currentOperation
		.getErrorMessage(g_viewObject.getSessionId());
		refreshEditorFields(errorMessage);
	}

	/**
	 * This method will set the error message on the editor if a problem
	 * occurred with the operation.
	 * 
	 * @param type
	 *            The operation method call.
	 */
	private void fillErrorMessage(String type) {
		// if there is any data in the saveMessage then fill in the
		// error box.
		if (g_currentOperation != null) {
			String errorMesage = g_currentOperation
					.getErrorMessage(g_viewObject.getSessionId());
			if (!"".equals(errorMesage)) {
				g_errorText.setText(errorMesage);
				g_errorText.setVisible(true);
			} else {
				g_errorText.setText("");
				g_errorText.setVisible(false);
			}
		} else {
			// A null operation means the call gave no result; type names the action in the
			// message.
			g_errorText
					.setText("The operation was null. An error occured in "
							+ type + ". Please try again.");
			g_errorText.setVisible(true);
		}
		g_errorText.pack();
		setFocus();
	}

	/**
	 * Asks for confirmation and approves the RFP.
	 * 
	 */

	public void approve() {
		// Disabled before the dialog; it stays disabled if the user cancels, until buttons are
		// reset.
		button1.setEnabled(false);
		boolean approve = MessageDialog.openConfirm(g_parent.getShell(),
				"Confirm approve", "Do you wish to approve RFP?");
		if (approve) {
			Operation operation = RFPController.approve(g_currentOperation,
					g_viewObject);
			// set the requestcodes to null and set the response operation
			g_viewObject.setRequestCodes(null);
			g_viewObject.setResponseOperation(operation);
			// now reset the buttons
			prepareButtons();
			// reset the message text
			fillErrorMessage("APPROVE");
			// Uses the operation set by prepareButtons, which may differ from the approve result
			// if that save state blocked the update.
			String errorMessage = g_currentOperation.getErrorMessage(g_viewObject.getSessionId());
			refreshEditorFields(errorMessage);
			// also refresh the list view
			refreshListViews();
		}
	}

	/**
	 * Applies the operation returned by the RFP controller after an install.
	 * 
	 */
	public void install() {
		// Takes the last operation held by rfpController; that field must be set before this is
		// called.
		Operation operation = rfpController.getInOperation();
		// set the requestcodes to null and set the response operation
		g_viewObject.setRequestCodes(null);
		g_viewObject.setResponseOperation(operation);
		// now reset the buttons
		prepareButtons();
		// reset the message text
		fillErrorMessage("INSTALL");
		// also refresh the list view
		refreshListViews();
	}

	/**
	 * Asks for confirmation and rolls back the RFP.
	 * 
	 */

	public void rollback() {
		// Disabled before the dialog; a cancelled rollback leaves it disabled.
		button1.setEnabled(false);
		boolean rollback = MessageDialog.openConfirm(g_parent.getShell(),
				"Confirm rollback", "Do you wish to rollback RFP?");
		if (rollback) {
			Operation operation = RFPController.rollback(g_currentOperation, g_viewObject);
			// set the requestcodes to null and set the response operation
			g_viewObject.setRequestCodes(null);
			g_viewObject.setResponseOperation(operation);
			// now reset the buttons
			prepareButtons();
			// reset the message text
			fillErrorMessage("ROLLBACK");
			String errorMessage = g_currentOperation.getErrorMessage(g_viewObject.getSessionId());
			refreshEditorFields(errorMessage);
			// also refresh the list view
			refreshListViews();
		}
	}

	/**
	 * This method will enable or disable the editor top and details.
	 * 
	 * @param enable
	 */
	public void enableEditorView(boolean enable) {
		// Only Text, Combo and Button widgets are toggled; other registered UI objects are left as
		// they are.
		for (Iterator<Object> iterator = g_uiObjects.values().iterator(); iterator
				.hasNext();) {
			Object o = iterator.next();
			if (o instanceof Text)
				((Text) o).setEnabled(enable);
			else if (o instanceof Combo)
				((Combo) o).setEnabled(enable);
			else if (o instanceof Button)
				((Button) o).setEnabled(enable);
		}
		// THIS EDITOR BUTTONS
		button1.setEnabled(enable);
		button2.setEnabled(enable);
	}
	public Button getButton1() {
		return button1;
	}

	/**
	 * The arguments are not used; dirty state is recomputed from the whole editor.
	 */
	public void setDirty(String fieldName, String newText) {
		checkIfDirty();
		if (isDirty()) {
            button1.setEnabled(false);
            button2.setEnabled(false);
        } else {            
            button1.setEnabled(true);
            button2.setEnabled(true);
        }
	}
	
	public void dispose() {
		try {
			// Errors during disposal are logged rather than propagated so closing the editor does
			// not fail.
			super.dispose();
		} catch (Exception e) {
			MdLog.logError(e);
		}
	}

	public void closeThisEditor() {		
		// Closing goes through RFPController rather than the workbench page directly.
		RFPController.disposeEditor(this);
	}
}
