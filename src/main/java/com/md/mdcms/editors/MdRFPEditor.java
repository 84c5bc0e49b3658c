package com.md.mdcms.editors;

import com.md.mdcms.MdLog;
import com.md.mdcms.controller.ConnectionController;
import com.md.mdcms.controller.DetailDataController;
import com.md.mdcms.controller.RFPController;
import com.md.mdcms.model.Container;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Operation;
import com.md.mdcms.model.TransferObjects;
import com.md.mdcms.views.IMdView;

import java.util.Collection;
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
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;

/**
 * Editor used for RFPs.
 *
 */
public class MdRFPEditor extends MdEditor {
	
	// The id used when the application opens this editor.
	public static final String ID = "com.md.mdcms.editor.MdRFPEditor";
	
	// Button to do an action with the RFP. (E.g. Submit, approve...)
	private Button actionButton;
	
	// Button to refresh this RFP.
	private Button refreshButton;
	
	private RFPController rfpController;
	
	
	@Override
	public void init(IEditorSite site, IEditorInput input)
			throws PartInitException {
		if(!(input instanceof IModel)) {
			throw new PartInitException("Invalid Input");
		}

		super.init(site, input);
	}
	
	@Override
	public void createPartControl(Composite parent)
	{
		super.createPartControl(parent);
		
		// Create buttons
		actionButton = new Button(g_compositeInScrolledComposite, SWT.PUSH | SWT.BORDER);
		actionButton.setText("");
		actionButton.setVisible(false);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
		actionButton.setLayoutData(gd);
		actionButton.addMouseListener(new ButtonMouseListener());
		
		refreshButton = new Button(g_compositeInScrolledComposite, SWT.PUSH | SWT.BORDER);
		refreshButton.setText("Refresh");
		refreshButton.setVisible(false);
		// The same GridData instance is shared with actionButton, so this span change also applies
		// to the action button's layout.
		gd.horizontalSpan = 2;
		refreshButton.setLayoutData(gd);
		refreshButton.addMouseListener(new ButtonMouseListener());

		addDropSupport();
		prepareButtons();
		
		createPartControlEnd();
		
		// Submit right away if the input is flagged as open and submit is the available action.
		IModel model = (IModel)getEditorInput();
		String open = model.getFieldValue("OPEN");
		
		if (open != null && open.equals("true"))
		{
			// Null when prepareButtons did not run its branch (no response operation or save not
			// ok), and then no submit is done; otherwise "" when no action is allowed.
			String action = (String)actionButton.getData("function");
			if ("SUBMIT".equals(action))
			{
				Event e = new Event(); //Create event
				// Fires ButtonMouseListener directly, so an "OPEN" input is submitted without the
				// user clicking.
				actionButton.notifyListeners(SWT.MouseDown, e); //Trigger action
			}
		}
		
	}
	
	public void prepareButtons()
	{
		// If the request code is there, prepare proper buttons.
		g_currentOperation = g_viewObject.getResponseOperation();
		// Buttons keep their previous state when there is no response operation or the last save
		// failed; nothing is hidden or reset here.
		if(g_currentOperation != null && g_saveOk) {
			// Only one action is offered, in priority order SUBMIT, APPROVE, INSTALL, ROLLBACK;
			// the first allowed one wins.
			if (g_viewObject.isAllowedTo("SUBMIT"))
			{
				actionButton.setText(g_viewObject.getRequestCodeLabel("SUBMIT"));
				actionButton.setData("function", "SUBMIT");
				actionButton.setEnabled(true);
				actionButton.setVisible(true);
			}
			else if (g_viewObject.isAllowedTo("APPROVE"))
			{
				actionButton.setText(g_viewObject.getRequestCodeLabel("APPROVE"));
				actionButton.setData("function", "APPROVE");
				actionButton.setEnabled(true);
				actionButton.setVisible(true);
			}
			else if (g_viewObject.isAllowedTo("INSTALL"))
			{
				actionButton.setText(g_viewObject.getRequestCodeLabel("INSTALL"));
				actionButton.setData("function", "INSTALL");
				actionButton.setEnabled(true);
				actionButton.setVisible(true);
			}
			else if (g_viewObject.isAllowedTo("ROLLBACK"))
			{
				actionButton.setText(g_viewObject.getRequestCodeLabel("ROLLBACK"));
				actionButton.setData("function", "ROLLBACK");
				actionButton.setEnabled(true);
				actionButton.setVisible(true);
			}
			else
			{
				// An empty "function" value matches no branch in ButtonMouseListener, so a stray
				// click does nothing.
				actionButton.setText("");
				actionButton.setData("function", "");
				actionButton.setVisible(false);
			}

			// The refresh button is never hidden again here; once shown it stays visible even if
			// REFRESH is later not allowed.
			if (g_viewObject.isAllowedTo("REFRESH"))
			{
				refreshButton.setText(g_viewObject.getRequestCodeLabel("REFRESH"));
				refreshButton.setData("function", "REFRESH");
				refreshButton.setEnabled(true);
				refreshButton.setVisible(true);
			}
		}
	}
	
	@Override
	public void doSave(IProgressMonitor monitor) {
		
		// Build the save request for the middleware.
		
		if (g_currentOperation == null) {
			fillErrorMessage("SAVE");
			return;
		}
		
		Operation saveOperation = new Operation();
		// The GLOBAL container of the current operation is changed in place, so its REQUESTCODE
		// stays "SAVE" afterwards.
		Container globalContainer = g_currentOperation.getContainer("GLOBAL");
		(globalContainer.getField("REQUESTCODE")).setValue("SAVE");
		
		saveOperation.add(globalContainer);
		
		Container screenContainer = g_currentOperation.getContainer("SCREEN");
		List<Field> fields = g_viewObject.getFieldList();
		// The screen container gets the view's current field list, so the user's edits are what is
		// sent.
		screenContainer.setFields(fields);
		
		saveOperation.add(screenContainer);
		
		// Execute save routine.
		IModel inModel = g_viewObject;
		// Both names refer to the same view object; updates to outModel change g_viewObject.
		IModel outModel = g_viewObject;
		
		Operation inOperation = ConnectionController.runMiddleware (inModel, Operation.class, saveOperation, "void save_OP");
		
		String saveControl = inOperation.getControlFieldValue();
		String errorMessage = inOperation.getErrorMessage (g_viewObject.getSessionId());
		
		// If the save operation returned WITHOUT ERROR then set the model and
		// set the form reloaded
		// TODO Use a constant here.
		if("CLOSE".equals(saveControl)) {
			// A "CLOSE" control disposes the editor, yet the code below still runs against its
			// widgets.
			closeThisEditor();
		} else if("ERROR".equals(saveControl)) {
			// An "ERROR" control with an empty message is treated the same as a successful save.
			if(!"".equals(errorMessage)) {
				g_errorText.setText(errorMessage);
				g_errorText.setVisible(true);
				g_errorText.setBackground(inOperation.getErrorColor());
				
				outModel.attachError(inOperation);
				setSaveOk(false);
			} else {
				outModel.setResponseOperation(inOperation);
				g_currentOperation = inOperation;
				g_errorText.setText("");
				g_errorText.setVisible(false);
				setSaveOk(true);
				setDirty(false); // Save successful
				refreshListViews();
			}
		} else if("REFRESH".equals(saveControl)) {// The transaction must be refreshed
			refresh();
			// Returns early because refresh() already rebuilds buttons and fields.
			return;
		} else if("C.CHK.SBM".equals(saveControl)) {// checks if submit is OK
			// TODO not implement at this time
			MdLog.logInfo("C.CHK.SBM not implemented in save");
		} else {
			// Any unrecognised control other than "" leaves save state, dirty flag and error text
			// unchanged.
			if ("".equals(saveControl)) {
				outModel.setResponseOperation(inOperation);
				g_currentOperation = inOperation;
				g_errorText.setText("");
				g_errorText.setVisible(false);
				setSaveOk(true);
				setDirty(false); // Save successful
				refreshListViews();
			}
		}
		
		// If model is dirty, disable the buttons.
		if(isDirty()) {
			// Actions and refresh are only allowed on saved data, so unsaved edits block them.
			actionButton.setEnabled(false);
			refreshButton.setEnabled(false);
		} else {
			actionButton.setEnabled(true);
			refreshButton.setEnabled(true);
		}
		
		// Refresh form fields.
		refreshEditorFields(errorMessage);
		
		// Force screen refresh
		g_errorText.redraw();
		
		setFocus();
	}
	
	private void prepareRfpController()
	{
		rfpController = new RFPController();
		// The controller reads the trigger object through the view object, so it is attached
		// first.
		g_viewObject.setTriggerObject(g_triggerObject);
		rfpController.setRfpEditor(this);
		rfpController.setPage(getSite().getPage());
	}
	
	class ButtonMouseListener extends MouseAdapter {

		@Override
		public void mouseDown(MouseEvent mouseEvent) {
			// The "function" data is set by prepareButtons; both buttons share this listener and
			// are told apart by it.
			String function = (String)(((Button)mouseEvent.getSource())).getData("function");
			
			if ("REFRESH".equals(function))
			{
				refresh();
			}
			else if ("APPROVE".equals(function))
			{
				approve();
			}
			else if ("ROLLBACK".equals(function))
			{
				rollback();
			}
			else if ("SUBMIT".equals(function))
			{
				// Disable the action button while submitting
				getButton1().setEnabled(false);
				// The submit result is not stored in the view object; only controls handled below
				// change the editor.
				Operation inOperation = RFPController.rfpFunction(function.toUpperCase(), g_viewObject, g_viewObject.getTriggerObject());
				String control = inOperation.getControlFieldValue();
				if("CLOSE".equals(control))
				{
					closeThisEditor();
				}
				else if("ERROR".equals(control))
				{
					// Should do nothing here?
				}
				else if("REFRESH".equals(control))
				{
					// Should do nothing here?
				}
				else if("NOSBMRFP".equals(control))
				{
					refreshListViews();
				}
				else if ("".equals(control))
				{
					// Should do nothing here?
				}
				else if("C.CHK.SBM".equals(control))
				{
					// Check and confirm controls hand the follow-up to RFPController via
					// doFunction.
					doFunction(function, control);
				}
				else if("C.CNF.SBM".equals(control))
				{
					doFunction(function, control);
				}
			}
			else if ("INSTALL".equals(function))
			{
				// Disable the action button while installing
				getButton1().setEnabled(false);
				Operation inOperation = RFPController.rfpFunction(function.toUpperCase(), g_viewObject, g_viewObject.getTriggerObject());
				String control = inOperation.getControlFieldValue();
				if("CLOSE".equals(control))
				{
					closeThisEditor();
				}
				else if("ERROR".equals(control))
				{
					// Should do nothing here?
				}
				else if("REFRESH".equals(control))
				{
					// Should do nothing here?
				}
				else if("NOSBMRFP".equals(control))
				{
					refreshListViews();
				}
				else if ("".equals(control))
				{
					// Should do nothing here?
				}
				else if("C.CNF.SBM".equals(control))
				{
					doFunction(function, control);
				}
			}

		}
	}
	
	/**
	 * Refresh this editor with new data.
	 */
	public void refresh()
	{
		g_errorText.setVisible(false);
		g_errorText.setText("");
		
		// Refresh the list views and the object view asynchronously on the UI thread.
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				refreshListViews();
				
				IWorkbenchPage myPage = getSite().getPage();
				IViewReference viewRef = null;
				IMdView adsView = null;
				
				// Find the view for the secondary ID of 'listViewSecondaryId', if it is open 
				viewRef = myPage.findViewReference("com.md.mdcms.views.MdObjectView", g_listViewSecondaryId);
				
				// Refresh the view
				if (viewRef != null)
				{
					adsView = (IMdView) viewRef.getView(false);
					adsView.refresh();
				}
				
			}
		});
		
		// This view will use freshly downloaded information.
		
		// TODO Should only clear information from the current page (container),
		//		rather than the whole object?
		g_currentOperation = null;
		
		// Download view data.
		IModel outModel2 = null;
		try {
			outModel2 = DetailDataController.getDetailObject(false, g_triggerObject);
			// On a failed load g_viewObject keeps the old object, whose response operation then
			// feeds the buttons.
			g_viewObject = outModel2;
		} catch (InstantiationException ex) {
			MdLog.logError(ex);
		} catch (IllegalAccessException ex) {
			MdLog.logError(ex);
		}
		
		prepareButtons();
		enableEditorView(true);
		
		// Shows a "null operation" message if the reload gave no response operation.
		fillErrorMessage("REFRESH");

		// Finish refresh.
		String errorMessage = g_currentOperation != null ? g_currentOperation.getErrorMessage (g_viewObject.getSessionId()) : "";
		refreshEditorFields(errorMessage);
	}
	
	/**
	 * Fill the error message with info from the current operation
	 * @param function the function named in the message when there is no operation
	 */
	private void fillErrorMessage(String function)
	{
		if(g_currentOperation != null) {
			String errorMessage = g_currentOperation.getErrorMessage (g_viewObject.getSessionId());
			
			// If the response indicates trouble, display the error message
			if(!"".equals(errorMessage)) {
				g_errorText.setText(errorMessage);
				g_errorText.setVisible(true);
			} else {
				g_errorText.setText("");
				g_errorText.setVisible(false);
			}
		} else {
			g_errorText.setText("The operation was null. An error occured in " + function + ". Please try again.");
			g_errorText.setVisible(true);
		}
		g_errorText.pack();
		setFocus();
	}
	
	public void approve()
	{
		// Disable the action button while approving
		actionButton.setEnabled(false);
		if (MessageDialog.openConfirm(g_parent.getShell(),			
				"Confirm approve",   
		"Do you wish to approve RFP?"))
		{
			Operation inOperation = RFPController.approve(g_currentOperation, g_viewObject);
			
			// Set new data and prepare buttons.
			g_viewObject.setRequestCodes(null); // Reset
			g_viewObject.setResponseOperation(inOperation);
			// Sets g_currentOperation from the new response, which the error lookups below then
			// use.
			prepareButtons();
			
			fillErrorMessage("APPROVE");
	
			// Finish refresh.
			String errorMessage = g_currentOperation.getErrorMessage (g_viewObject.getSessionId());
			refreshEditorFields(errorMessage);
	
			// Update views.
			refreshListViews();
		}
	}
	
	public void install()
	{
		// Uses the operation already stored on the controller by a prior doFunction call.
		Operation inOperation = rfpController.getInOperation();
		
		// Set new data and prepare buttons.
		g_viewObject.setRequestCodes(null); // Reset
		g_viewObject.setResponseOperation(inOperation);
		prepareButtons();
		
		fillErrorMessage("INSTALL");
		
		// Update views.
		refreshListViews();
	}
	
	public void rollback()
	{
		// Disable the action button while rolling back
		actionButton.setEnabled(false);
		if (MessageDialog.openConfirm(g_parent.getShell(),			
				"Confirm rollback",   
		"Do you wish to rollback RFP?"))
		{
			Operation inOperation = RFPController.rollback(g_currentOperation, g_viewObject);
			
			// Set new data and prepare buttons.
			g_viewObject.setRequestCodes(null); // Reset
			g_viewObject.setResponseOperation(inOperation);
			prepareButtons();
			
			fillErrorMessage("ROLLBACK");
	
			// Finish refresh.
			String errorMessage = g_currentOperation.getErrorMessage (g_viewObject.getSessionId());
			refreshEditorFields(errorMessage);
	
			// Update views.
			refreshListViews();
		}
	}
	
	public void doFunction(String function_action, String control)
	{
		// A new controller is built for each call, so no state carries over between functions.
		prepareRfpController();
		rfpController.doFunction(function_action, control);
	}
	
	/**
	 * Enables or disables the view: all text fields, drop down fields and
	 * buttons, plus the action and refresh buttons.
	 */
	public void enableEditorView(boolean enabled) {
		// TODO We should probably only disable controls on the current page,
		//		and have a special list for those controls?
		
		Collection<Object> collection = g_uiObjects.values();
		Iterator<Object> iterator = collection.iterator();
		
		while(iterator.hasNext()) {
			Object object = iterator.next();
			if(object instanceof Text) {
				((Text)object).setEnabled(enabled);
			} else if(object instanceof Combo) {
				((Combo)object).setEnabled(enabled);
			} else if(object instanceof Button) {
				((Button)object).setEnabled(enabled);
			}
		}
		// The two action buttons are not in g_uiObjects, so they are set separately.
		actionButton.setEnabled(enabled);
		refreshButton.setEnabled(enabled);
	}
	
	public Button getButton1() {
		return actionButton;
	}
	
	/**
	 * Both parameters are unused; dirtiness is recomputed from the whole editor.
	 */
	public void setDirty(String fieldName, String newText) {
		checkIfDirty();
		
		if(isDirty()) {
			actionButton.setEnabled(false);
			refreshButton.setEnabled(false);
		} else {
			actionButton.setEnabled(true);
			refreshButton.setEnabled(true);
		}
	}
	
	@Override
	public void dispose() {
		try {
			super.dispose();
		} catch (Exception e) {
			MdLog.logError (e);
		}
	}
	
	public void redoFunction(String function_action, String control) 
	{
		setFocus();
		// Only the confirm control re-runs the function; any other control just refreshes the
		// lists.
		if("C.CNF.SBM".equals(control))
			doFunction(function_action, control);
		else
			refreshListViews();
	}

	
	
	public void closeThisEditor()
	{
		RFPController.disposeEditor(this);
	}
	
	/**
	 * Builds the transfer array but registers no drop target with it.
	 */
	private void addDropSupport()
	{
		TransferObjects[] transferObjects = new TransferObjects[] { TransferObjects.getInstance() };
	}
}
