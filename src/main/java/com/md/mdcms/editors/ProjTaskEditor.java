package com.md.mdcms.editors;

import com.md.mdcms.controller.ConnectionController;
import com.md.mdcms.controller.TextboxController;
import com.md.mdcms.model.Container;
import com.md.mdcms.model.DescriptionModel;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Operation;
import com.md.mdcms.views.factory.LabelFactory;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.widgets.ScrolledForm;

/**
 * Editor for the description of a project task.
 */
public class ProjTaskEditor extends MdEditor { 
	public static final String ID = "com.md.mdcms.editor.ProjTaskEditor"; 
	protected ScrolledForm scrolledForm1;
	protected ScrolledForm scrolledForm2;
	private SashForm sashForm;
	/** Texts */
	private Text description;
	/** modifications */
	private  String textDescription;
	private  String textEditDescription;
	
	@Override
	public void init(IEditorSite site, IEditorInput input)
			throws PartInitException {
		//Check the input type: only IModel inputs are accepted
		if (!(input instanceof IModel)) {
			// Rejecting other inputs here is what makes the later DescriptionModel cast in
			// prepareInput hold for a valid view object.
			throw new PartInitException("Invalid Input");
		}
		super.init(site,input);
	}

	@Override
	public void createPartControl(Composite parent) {
		//The super class creates the container for the editor
		super.createPartControl(parent);
		
		//description UI label
		g_detailLabel = LabelFactory.createDetailLabel(g_compositeInScrolledComposite, 3, "Description");
		
		//	create description field
		description = new Text(g_compositeInScrolledComposite, SWT.MULTI | SWT.WRAP);
		//	load empty description field with default text
	    description.setText("");
	    new GridLayout();
	    GridData gd = new GridData(SWT.FILL,SWT.FILL,true,true);
	    //	description field will span 3 columns
	    gd.horizontalSpan = 3;
	    //	height of description field
	    gd.heightHint = 200;
	    //	width of description fields
	    gd.widthHint = 500;
	    //	set description field layout
        description.setLayoutData(gd);
        //	put a change listener on the description field
        description.addModifyListener(new ModifyListener() {
          //	we need to be aware if the description field is dirty
          //	so we set the dirty flag when the field is modified
		public void modifyText(ModifyEvent e) {
			// Passing true lets an edit that restores the original description clear the dirty
			// flag again.
			setTextDirty(true);
		}
		});
        // Must run after the Text widget is created, because prepareInput writes into it; setText
        // there fires the modify listener, which finds the text equal to the original and leaves
        // the editor clean.
        prepareInput();
		createPartControlEnd();
	}
	
	//Layout methods to display the Project Task data
	public Object prepareInput() {
		// With no view object the field stays editable and starts empty.
		boolean editable = true;
		//check if current view object is initialized with values
		if(g_viewObject != null)
		{
			DescriptionModel model = (DescriptionModel)g_viewObject;
			//replace any \r characters in the string
			textDescription = model.getDescription().replaceAll("\r", "");
			editable = model.isEditable();
		} else{
			//	description field contains empty string
			textDescription = "";
		}
		//	editable field contains description field string value
		textEditDescription = textDescription;
	    //	set description field string value
		description.setText(textEditDescription);
		//	description field editable state comes from the model
		description.setEditable(editable);
		// Always returns null; the caller uses only the side effects on the description field.
		return null;
	} 
	
	@Override
	public void doSave(IProgressMonitor monitor) {
		Operation saveOperation = new Operation();
		// Without a current operation there is no GLOBAL or SCREEN container to send, so nothing
		// is saved.
		if(g_currentOperation != null){
			//Get GLOBAL container from the current Operation
			Container globalContainer = g_currentOperation.getContainer("GLOBAL");
			//The request code is SAVE
			globalContainer.getField("REQUESTCODE").setValue("SAVE");
			//Set the container in the operation
			saveOperation.add(globalContainer);
			//Set the SCREEN container
			Container screenContainer = g_currentOperation.getContainer("SCREEN");
			List<Field> fields = g_viewObject.getFieldList();
			//set current fields of screen
			screenContainer.setFields(fields);
			//	set modified description field sting value
			textEditDescription = description.getText();
			//Set the container in the operation
			saveOperation.add(screenContainer);
			//Run the middleware, to validate the data in the backend
			Operation inOperation = ConnectionController.runMiddleware(g_viewObject,Operation.class,saveOperation,"void save_OP");
			//Get the errors messages of the middleware operation
			String errorMessage = inOperation.getErrorMessage(g_triggerObject.getSessionId());
			
			//Store the description text through the TextboxController when SETPROJ is set
			String setprojValue = inOperation.getContainerScreenValue("SETPROJ");
			// The description is only written through TextboxController when the response sets
			// SETPROJ to a non-empty value; this happens before the error check, so it can run
			// even when the save reports an error.
			if(setprojValue != null && !setprojValue.equals(""))
			{
				TextboxController.setText(textEditDescription, g_sessionId, inOperation.getContainer("SCREEN"), false);
			}
			
			//On error display the error message, otherwise update the editor
			if(!"".equals(errorMessage)){
				g_errorText.setText(errorMessage);
				g_errorText.setVisible(true);
				g_errorText.setBackground(inOperation.getErrorColor());
				g_viewObject.attachError(inOperation);
				setSaveOk(false);
			}else{
				g_errorText.setText("");
				g_errorText.setVisible(false);
				//Update the editor's info with the returned Operation from the middleware
				g_currentOperation = inOperation;
				g_viewObject.setResponseOperation(inOperation);
				setSaveOk(true);
				this.setDirty(false);
				refreshListViews();
			}
			//Update the fields in the editor with the values returned
			refreshEditorFields(errorMessage);
			//refresh the UI to force the error field to show
			g_errorText.redraw();
		}
	}
	
	
	/**
	 * If other fields change, update the state of the dirty flag
	 * 
	 */
	public void setDirty(String fieldName, String newText){
		// Runs the inherited dirty check for the other fields, then re-checks the description
		// without clearing the flag, so a changed field is not masked by an unchanged description.
		checkIfDirty();
		setTextDirty(false);
	}
	
	/**
	 * description changed, set dirty when description is
	 * different than the previous value on the text field
	 * @param fromDescription - indicates if the calling method is from
	 * the description field; then the dirty flag is reset when unchanged
	 */
	public void setTextDirty(boolean fromDescription) {
		//	get current text field string value
		String descriptionNew = description.getText().replaceAll("\r", "");
		//	if text field different than the original string
		if (!textDescription.equals(descriptionNew)) {
			// The guard avoids calling setDirty(true) again on every keystroke once the editor is
			// already dirty.
			if (!isDirty() ) {
				//	set dirty to true 
				setDirty(true);
			}
		} else if (fromDescription && isDirty()){
				//	reset no changes so no editing required
				setDirty(false);
		}
	}
}
