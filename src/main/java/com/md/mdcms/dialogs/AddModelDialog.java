/*
 * Shows a model object's fields in an editable grid dialog and, on each button press, runs the
 * add, copy, rename, edit or save request that fits the model type and request code.
 * createDialogArea builds the widgets into g_uiObjects, and createButtonsForButtonBar adds
 * numbered custom buttons for GIT repositories, GIT credentials, pipeline servers and FTP servers.
 * buttonPressed copies widget values into g_viewObject with fillModelFields, then sends it to the
 * controllers. If the model comes back OK, or was cleared by Cancel, the superclass handles the
 * button id; otherwise the fields are redrawn with error markers and the dialog stays open.
 * Returning 0 as the id closes the dialog through the superclass, while ids such as 900 keep it
 * open for a further step.
 */
package com.md.mdcms.dialogs;

import com.md.mdcms.MdConstants;
import com.md.mdcms.MdFileUtil;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdStore;
import com.md.mdcms.controller.AddController;
import com.md.mdcms.controller.CopyController;
import com.md.mdcms.controller.EditController;
import com.md.mdcms.controller.ListDataController;
import com.md.mdcms.controller.OperationController;
import com.md.mdcms.controller.RenameController;
import com.md.mdcms.controller.ViewController;
import com.md.mdcms.exception.UserException;
import com.md.mdcms.model.AttributePipeline;
import com.md.mdcms.model.CodeReviewTemplate;
import com.md.mdcms.model.CopyRFPObject;
import com.md.mdcms.model.FTPServer;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.GITLogs;
import com.md.mdcms.model.IH;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.ITreeObject;
import com.md.mdcms.model.Links;
import com.md.mdcms.model.MdGITCredential;
import com.md.mdcms.model.MdGITRepository;
import com.md.mdcms.model.MdPipelineServer;
import com.md.mdcms.model.MdSVNRepository;
import com.md.mdcms.model.Operation;
import com.md.mdcms.model.Project;
import com.md.mdcms.model.RFP;
import com.md.mdcms.model.Repository;
import com.md.mdcms.views.model.SelectItemData;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PartInitException;
import org.eclipse.wb.swt.SWTResourceManager;

public class AddModelDialog extends MdGridDialog implements MdConstants
{
	/**
	 * Shared logger, used for debug traces and for errors raised while opening the GIT logs view.
	 */
	public static Logger LOG =  LogManager.getLogger(AddModelDialog.class);
	
	 /**
	  * Id of the reset button; pressing it refills every field from the model through
	  * resetAllFields.
	  */
	 private static final int RESET_ID = 22;
	 /**
	  * The two mutually exclusive request checkboxes; setRequestButtonsSelectionEditable walks
	  * this list and turns exactly one of them on.
	  */
	 private static List<String> buttonNamesForVisiblityAndEditibility = Arrays.asList(new String[]{"REQOBJ", 
			                                                                                        "REQSRC"});
	 /**
	  * Key mapping applied to the model with transformKeys before it reaches any controller; null
	  * means keys are sent as they are.
	  */
	 private List<String[]> g_fieldMapping=null;
	 /**
	  * When true, a Project is saved at once through AddController.addProject; when false, a
	  * Project is only filled from the widgets here.
	  */
	 private boolean g_single=false;
	 
	public AddModelDialog(Shell parentShell, IModel modelObject, String requestCode, boolean modal,
			boolean newConst) {
		// The modal flag goes to the superclass; the other overloads use its non-modal
		// constructor.
		super(parentShell, modelObject, modal);
		g_requestCode = requestCode;
	}

	public AddModelDialog(Shell parentShell, IModel modelObject, String requestCode)
    {
        super(parentShell, modelObject);
        g_requestCode = requestCode;
    }
	public AddModelDialog(Shell parentShell, IModel modelObject, String requestCode, boolean single)
    {
        super(parentShell, modelObject);
        g_requestCode = requestCode;
        g_single = single;
    }
	
	/**
	 * Use this overload when the model's field keys must be renamed through fieldMapping before
	 * saving.
	 */
	public AddModelDialog(Shell parentShell, IModel modelObject, String requestCode, List<String[]> fieldMapping)
	{
		super(parentShell, modelObject);
        g_requestCode = requestCode;
        g_fieldMapping = fieldMapping;
	}

	/**
	 * A special request code makes doDefaultHandling call postAddNew4 instead of the copy, rename
	 * or add paths.
	 */
	public AddModelDialog(Shell parentShell, IModel modelObject, String requestCode, String specialRequestCode, List<String[]> fieldMapping)
	{
		super(parentShell, modelObject);
		g_requestCode = requestCode;
		g_specialRequestCode = specialRequestCode;
		g_fieldMapping = fieldMapping;
	}
	
	public AddModelDialog(Shell parentShell, IModel modelObject, String requestCode, Field field)
	{
		super(parentShell, modelObject);
        g_requestCode = requestCode;
	}
	
	public AddModelDialog(Shell parentShell, IModel modelObject, String requestCode, String specialRequestCode, Field field)
	{
		super(parentShell, modelObject);
		g_requestCode = requestCode;
		g_specialRequestCode = specialRequestCode;
	}

	@Override
	protected Control createDialogArea(Composite parent)
	{
		g_parent = parent;
		g_uiObjects = new HashMap<>();

		// Four grid columns by default, with a fifth when the model has a command prompter.
		g_columnsSize = 4;
		if (hasCommandPrompter())
		{
			g_columnsSize++;
		}
		
		g_container = createDialogFields1(g_columnsSize);
		//attach Grid if it is required; GIT repositories and credentials get none
		if(g_viewObject.hasGrid() && !(g_viewObject instanceof MdGITRepository) && !(g_viewObject instanceof MdGITCredential)){
			createStandardTableViewer(g_container, g_columnsSize);
		}
		
		// Runs before the button bar exists, so it cannot rely on the custom buttons being
		// present.
		removeFieldsAccordingToDropDownValue();
		
		// Needs the REQOBJ and REQSRC checkboxes, so it must run after the fields are built.
		attachReqCheckboxHandler();
		
		return parent;
	}
	
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Each model type below gets its own button ids so that buttonPressed can tell, for
		// example, a GIT save (820) from a pipeline save (821) or an FTP save (822).
		if(g_viewObject instanceof MdGITRepository) {
			 	createButton(parent, IDialogConstants.CANCEL_ID,
						IDialogConstants.CANCEL_LABEL, false);
				if (g_viewObject.hasRequestCode("SAVE")) {
					createButton(parent, 820,
							g_viewObject.getRequestCodeLabel("SAVE"), true);
				}
				
				g_viewObject.getFieldValue("SSHKEYE");
				g_viewObject.getFieldValue("SECRET");
				// The public-key button appears only when a key path is already stored on the
				// model.
				String remotePublicKeyPath = g_viewObject.getFieldValue("PUBPTH");
				if (remotePublicKeyPath!=null && !remotePublicKeyPath.equals(""))
				{
					createButton(parent, 800, "View public key", false);
				}
				if (g_viewObject.hasRequestCode("NEXT"))
				{
					createButton(parent, 810, g_viewObject.getRequestCodeLabel("NEXT"), true);
				}
				if (g_viewObject.hasRequestCode("CONLOGS"))
				{
					createButton(parent, 855, g_viewObject.getRequestCodeLabel("CONLOGS"), false);
				}
		}else if(g_viewObject instanceof MdGITCredential){
			 	createButton(parent, IDialogConstants.CANCEL_ID,
						IDialogConstants.CANCEL_LABEL, false);
				if (g_viewObject.hasRequestCode("SAVE")) {
					createButton(parent, 820,g_viewObject.getRequestCodeLabel("SAVE"), true);
				}
				g_viewObject.getFieldValue("SSHKEYE");
				g_viewObject.getFieldValue("SECRET");
				String remotePublicKeyPath = g_viewObject.getFieldValue("PUBPTH");
				if (remotePublicKeyPath!=null && !remotePublicKeyPath.equals(""))
				{
					createButton(parent, 800, "View public key", false);
				}
		}else if (g_viewObject instanceof MdPipelineServer){
			createButton(parent, IDialogConstants.CANCEL_ID,
					IDialogConstants.CANCEL_LABEL, false);
			if (g_viewObject.hasRequestCode("SAVE")) {
				createButton(parent, 821,
						g_viewObject.getRequestCodeLabel("SAVE"), true);
			}
			if (g_viewObject.hasRequestCode("RENAME")) {
				createButton(parent, 831,
						g_viewObject.getRequestCodeLabel("RENAME"), true);
			}
			g_viewObject.getFieldValue("SSHKEYE");
			g_viewObject.getFieldValue("SECRET");
			String remotePublicKeyPath = g_viewObject.getFieldValue("PUBPTH");
			if (remotePublicKeyPath!=null && !remotePublicKeyPath.equals(""))
			{
				createButton(parent, 801, "View public key", false);
			}
			if (g_viewObject.hasRequestCode("NEXT"))
			{
				createButton(parent, 811, "Test connection", true);
			}
		}else if(g_viewObject  instanceof FTPServer){
			createButton(parent, IDialogConstants.CANCEL_ID,
					IDialogConstants.CANCEL_LABEL, false);
			if (g_viewObject.hasRequestCode("SAVE")) {
				createButton(parent, 822,
						g_viewObject.getRequestCodeLabel("SAVE"), true);
			}
			if (g_viewObject.hasRequestCode("RENAME")) {
				createButton(parent, 832,
						g_viewObject.getRequestCodeLabel("RENAME"), true);
			}
		}
		else{
	    	super.createButtonsForButtonBar(parent);
	    	// In view mode the OK button is hidden, leaving only Cancel.
	    	if (g_requestCode.equalsIgnoreCase("VIEW"))
			{
	    		getButton(IDialogConstants.OK_ID).setVisible(false);
			}
		}
		// Replays the MDRFPP combo change handler for its starting value once the buttons exist,
		// so anything that depends on that choice matches the preloaded value.
		if(g_viewObject instanceof AttributePipeline){
			Combo combo = (Combo)g_uiObjects.get("MDRFPP");
            doComboChange(combo, "MDRFPP");
		}
	}
	
	@Override
	protected void buttonPressed(int buttonId)
	{
		setDialogLocation();
		
		// The reset and public-key ids leave the model untouched; control then reaches the closing
		// check below with the same id.
		if (buttonId == RESET_ID)
		{
			resetAllFields(g_viewObject, g_uiObjects);
		} else if (buttonId == 800)
		{
			MdGITRepository.showPublicKey(g_viewObject);
		}else if (buttonId==801){
			MdPipelineServer.showPublicKey(g_viewObject);
		}else if (buttonId==831){
			fillModelFields();
			Operation inOperation = EditController.save (g_viewObject,null,"RENAME");
			g_viewObject.setResponseOperation(inOperation);
            g_viewObject.attachError();
            buttonId = 0;
            
		}else if (buttonId == 821) {
				fillModelFields();
                Operation inOperation = EditController.save (g_viewObject,null,"SAVE");
				g_viewObject.setResponseOperation(inOperation);
            	g_viewObject.attachError();
            	buttonId = 0;
            	
		}
		else if (buttonId == 820)
		{
			// Two-step GIT save: save first; once DONE is set and the save succeeded, store SSH
			// keys, then optionally test the connection and load branch choices. DONE sets the id
			// to 0 so the dialog may close; without DONE, 820 goes to the superclass, which
			// ignores it, and the dialog stays open.
			fillModelFields();

			Operation inOperation = EditController.save (g_viewObject,null,"SAVE");
			g_viewObject.setResponseOperation(inOperation);
			g_viewObject.attachError();

			if (g_viewObject.isFieldValue("DONE"))
			{
				if (g_viewObject.isOk())
				{
					if (g_viewObject.isFieldValue("SAVEKEYS"))
					{
						MdGITRepository.saveSSHKeys(g_viewObject);
					}
					if (g_viewObject.isFieldValue("CPYTOIFS"))
					{
						MdGITCredential.saveSSHKeys(g_viewObject);
					}
					if (g_viewObject.isFieldValue("TESTCON"))
					{
						OperationController.processRequestcode(g_viewObject, "TESTCON", true);
						if (g_viewObject.isFieldValue("LISTBRN"))
						{
							createDialogFields3(4, MdStore.gitBranchField, null, null);
							// The same button now triggers the final save, so its label changes
							// from NEXT to SAVE; a model without NEXT has no button 810.
							Button nextButton = getButton(810);
							if (nextButton != null)
							{
								nextButton.setText(g_viewObject.getRequestCodeLabel("SAVE"));
							}
							// Relayout and resize the shell so the newly added branch fields are
							// visible.
							g_parent.layout(true, true);
							Point newSize = g_parent.getShell().computeSize(SWT.DEFAULT ,SWT.DEFAULT , true);
							g_parent.getShell().setSize(newSize);
						}
					}
				}
				buttonId = 0;
			}
		} else if (buttonId == 855 && g_viewObject instanceof MdGITRepository)
		{
        	// Opens the GIT logs view without closing the dialog, because the superclass takes no
        	// action for id 855.
        	IModel testObject = ListDataController.loadBasicList(g_viewObject, GITLogs.class);
        	
        	try {
				ViewController.openView("com.md.mdcms.views.MdGITLogsView", testObject.getSecondaryId(), testObject);
			} catch (PartInitException e) {
				MdLog.logError(LOG, e);
			}
        } else if (buttonId == IDialogConstants.CANCEL_ID)
		{
			// Clearing the model makes the closing check below pass for Cancel, so the superclass
			// cancels and closes.
			g_viewObject = null;
		} else
		{
        	// Path for every other button: copy widget values into the model, apply any key
        	// mapping, then choose a handler by the model's runtime type. Order matters, because
        	// Repository and Project are checked before the wider ITreeObject case.
        	fillModelFields();
			
			if (g_fieldMapping != null)
			{
				g_viewObject.transformKeys(g_fieldMapping);
			}

			if (g_viewObject instanceof Repository)
        	{
				((Repository)g_viewObject).plausi(g_requestCode, g_originalRepository, g_fromRepRSE);
        	} else if (g_viewObject instanceof Project)
        	{
        		if (g_single)
        		{
        			g_viewObject = AddController.addProject((ITreeObject)g_viewObject, "SAVE");
        		}
        	} else if (g_viewObject instanceof MdSVNRepository)
			{
        		// True means the SVN check failed and its error is already shown, so return
        		// without the closing check.
        		if (doMdSVNRepositoryProcess() == true)
        		{
        			return;
        		}
        	} else if(g_viewObject instanceof MdGITRepository){
    			// The GIT and pipeline helpers return 999 when they stopped at a check with an
    			// error already shown; 900 keeps the dialog open for another step; 0 lets it
    			// close.
    			buttonId=doMdGitRepositoryProcess();
    			if(buttonId ==999){
    				return;
    			}
    		} else if(g_viewObject instanceof MdGITCredential){
    			buttonId=doMdGitCredentialProcess();
    			if(buttonId ==999){
    				return;
    			}
    		}else if (g_viewObject instanceof MdPipelineServer){
    			buttonId=doMdPipelineServerProcess();
    			if(buttonId==999){
    				return;
    			}
			}
			else if(g_viewObject instanceof FTPServer) {
				// FTP rename arrives here as id 832 (save as 822) because it has no branch above;
				// an OK result becomes id 0 so the dialog closes.
				if(buttonId == 832)
				{
					RenameController.postRename(g_viewObject,"RENAME");
					
				}else{
					doDefaultHandling();
				}
				if(g_viewObject.isOk()){
					buttonId=0;
				}
			}else if (g_viewObject instanceof Links)
			{
				// The attachment upload is queued with asyncExec, so it runs on the UI thread
				// after this handler returns; the closing check below does not wait for it.
				if (g_specialRequestCode.equals("ADDATT")) {
					Display.getDefault().asyncExec(new Runnable() {				
						@Override
						public void run() {
							MdFileUtil.uploadAttachment(g_viewObject,g_specialRequestCode);
						}
					});
				}else
					doDefaultHandling();
			}
			else if (g_viewObject instanceof ITreeObject)
        	{
				doTreeObjectHandling();
        	} else {
        		doDefaultHandling();
        	}
		}
        // Closing point: a null model (Cancel) or an OK model lets the superclass act on buttonId.
        // Otherwise field listeners are paused while fillDialogFields rewrites the widgets, so the
        // refill does not count as user edits, and the error field ids from the response are
        // marked first.
        if (g_viewObject == null || g_viewObject.isOk()) 
        {
        	 super.buttonPressed(buttonId);
        }else {
        	if(g_gitPrivatePublicPathListener!=null){
        	  g_gitPrivatePublicPathListener.setIgnore(true);
        	}
        	g_textModifyAdapter.setIgnore(true);
        	if (g_viewObject.getResponseOperation() != null)
        	{
        		g_textModifyAdapter.setErrorFields(g_viewObject.getResponseOperation().getErrorFieldIds());
        	}
        	fillDialogFields();
        	if(g_gitPrivatePublicPathListener!=null){
          	  g_gitPrivatePublicPathListener.setIgnore(false);
          	 }
          	g_textModifyAdapter.setIgnore(false);
        }
	}

	/**
	 * With LISTBRN already set (branch list shown), the press is the final SAVE. Otherwise EDIT
	 * saves directly, and ADD or COPY runs NEXT; when that succeeds and asks for branches, it adds
	 * the branch fields and relabels button 810 to the SAVE label. Returns 900 until the model
	 * reports DONE, else 0.
	 */
	private int doMdGitRepositoryProcess() {
		MdLog.logDebug(LOG,"save MdGITRepository");
		resetFieldErrors();
		
		if(g_viewObject.isFieldValue("LISTBRN")){
				OperationController.processRequestcode(g_viewObject, "SAVE", true);
		}else if (g_requestCode.equals("EDIT"))
		{
				EditController.save (g_viewObject,null,"SAVE");
		}else if ("ADD".equalsIgnoreCase(g_requestCode) || "COPY".equalsIgnoreCase(g_requestCode))
		{
			OperationController.processRequestcode(g_viewObject, "NEXT", true);
           if (g_viewObject.isOk())
           {
           	if (g_viewObject.isFieldValue("LISTBRN")){
           		createDialogFields3(4, MdStore.gitBranchField, null, null);
               	getButton(810).setText(g_viewObject.getRequestCodeLabel("SAVE"));
           		g_parent.layout(true, true);
           		Point newSize = g_parent.getShell().computeSize(SWT.DEFAULT ,SWT.DEFAULT , true);
           		g_parent.getShell().setSize(newSize);
           	}
           }
		}else if ("RENAME".equalsIgnoreCase(g_requestCode))
		{
			RenameController.postRename (g_viewObject);
		}
		if (!g_viewObject.isFieldValue("DONE"))
		{
			return 900;
		}
		return 0;
	}

	/**
	 * For SSH authentication ("S"), either registered SSH keys or a non-blank NEWKEYS value is
	 * required. Without both, the error is shown on NEWKEYS and 999 stops buttonPressed at once.
	 * The rest follows the repository flow, but without relabelling a button.
	 */
	private int doMdGitCredentialProcess() {
		MdLog.logDebug(LOG,"save MdGITCredential");
		resetFieldErrors();
		//If Gitauth is selected as SSH
		//Check to see either existing SSH keys are selected or new SSH keys are provided
		if(g_viewObject.getFieldValue("GITAUT").equals("S")) {
			boolean isSshkeysRegistered = g_viewObject.isFieldValue("SSHKEYE");
			g_viewObject.isFieldValue("MDPHRE");
			String localPrivatePublicKey = g_viewObject.getFieldValue("NEWKEYS");
			g_viewObject.getFieldValue("NEWPHR");
			
			if(isSshkeysRegistered == false) {
				if(localPrivatePublicKey.trim().equals("")) {
					setErrorText("Please provide SSH private and public keys","NEWKEYS", 30);
					return 999;
				}
			}
		}
			
		
		if(g_viewObject.isFieldValue("LISTBRN")){
			OperationController.processRequestcode(g_viewObject, "SAVE", true);
		}else if (g_requestCode.equals("EDIT"))
		{
			EditController.save (g_viewObject,null,"SAVE");
		}else if ("ADD".equalsIgnoreCase(g_requestCode) || "COPY".equalsIgnoreCase(g_requestCode))
		{
			OperationController.processRequestcode(g_viewObject, "NEXT", true);
	       if (g_viewObject.isFieldValue("LISTBRN")){
	       	createDialogFields3(4, MdStore.gitBranchField, null, null);
	       	g_parent.layout(true, true);
	       	Point newSize = g_parent.getShell().computeSize(SWT.DEFAULT ,SWT.DEFAULT , true);
	       	g_parent.getShell().setSize(newSize);
	       }
		}
		else if ("RENAME".equalsIgnoreCase(g_requestCode)){
			RenameController.postRename(g_viewObject);
		}
		if (!g_viewObject.isFieldValue("DONE")){
			return 900;
		}
		
		return 0;
	}
	
	/**
	 * Same SSH key check as for credentials. For ADD or COPY, after a successful NEXT it saves
	 * keys when SAVEKEYS is set and runs TESTCON when requested. If branches are then offered, it
	 * adds the branch fields and relabels button 811 to SAVE. Returns 900 until DONE, then 0.
	 */
	private int doMdPipelineServerProcess(){
		MdLog.logDebug(LOG,"save MdPipelineServer");
		resetFieldErrors();
		if(g_viewObject.getFieldValue("GITAUT").equals("S")) {
			boolean isSshkeysRegistered = g_viewObject.isFieldValue("SSHKEYE");
			g_viewObject.isFieldValue("MDPHRE");
			String localPrivatePublicKey = g_viewObject.getFieldValue("NEWKEYS");
			g_viewObject.getFieldValue("NEWPHR");
			
			if(isSshkeysRegistered == false) {
				if(localPrivatePublicKey.trim().equals("")) {
					setErrorText("Please provide SSH private and public keys","NEWKEYS", 30);
					return 999;
				}
			}
		}
		if(g_viewObject.isFieldValue("LISTBRN")){
			OperationController.processRequestcode(g_viewObject, "SAVE", true);
		}else if (g_requestCode.equals("EDIT"))
		{
			EditController.save (g_viewObject,null,"SAVE");
		}else if ("ADD".equalsIgnoreCase(g_requestCode) || "COPY".equalsIgnoreCase(g_requestCode))
		{
			OperationController.processRequestcode(g_viewObject, "NEXT", true);
			if (g_viewObject.isOk())
            {
				if (g_viewObject.isFieldValue("SAVEKEYS"))
				{
					MdPipelineServer.saveSSHKeys(g_viewObject);
				}
				if (g_viewObject.isFieldValue("TESTCON"))
				{
				    OperationController.processRequestcode(g_viewObject, "TESTCON", true);
					if (g_viewObject.isFieldValue("LISTBRN")){
	               		createDialogFields3(4, MdStore.gitBranchField, null, null);
	               		getButton(811).setText(g_viewObject.getRequestCodeLabel("SAVE"));
	               		g_parent.layout(true, true);
	               		Point newSize = g_parent.getShell().computeSize(SWT.DEFAULT ,SWT.DEFAULT , true);
	               		g_parent.getShell().setSize(newSize);
	                }
				}
            }
		}
		if (!g_viewObject.isFieldValue("DONE")){
			return 900;
		}
		return 0;
	}
	

	/**
	 * Order of precedence: a special request code, then COPY, then RENAME, then a plain add. A
	 * CodeReviewTemplate rename passes the request code in upper case.
	 */
	private void doDefaultHandling()
	{
		if (g_specialRequestCode != null)
		{
			AddController.postAddNew4(g_viewObject,g_specialRequestCode);
		} else if ("COPY".equalsIgnoreCase(g_requestCode))
		{
			CopyController.postCopyNew(g_viewObject);
		} else if ("RENAME".equalsIgnoreCase(g_requestCode))
		{
			if(g_viewObject instanceof CodeReviewTemplate) {
				RenameController.postRename(g_viewObject, g_requestCode.toUpperCase());
			}else { 
				RenameController.postRename(g_viewObject);
			}
		} else
		{
			AddController.postAddNew2(g_viewObject);
		}
	}
	
	/**
	 * Tree objects are renamed, copied or added. After copying an RFP or IH whose control field
	 * equals the list code checked below, a dialog opens for choosing which objects to copy.
	 */
	private void doTreeObjectHandling()
	{
		if ("RENAME".equalsIgnoreCase(g_requestCode))
		{
			RenameController.postRename((ITreeObject)g_viewObject);
		} else if ("COPY".equalsIgnoreCase(g_requestCode))
		{
			CopyController.postCopy((ITreeObject)g_viewObject);
			
			if ((g_viewObject instanceof RFP || g_viewObject instanceof IH) &&
				g_viewObject.getControlFieldValue().equals("C.RCPY.LST"))  
			{
				// The copied model is wrapped in a CopyRFPObject so the basic list loader can
				// fetch its object list.
				IModel workObject = new CopyRFPObject();
				workObject.setModel(g_viewObject);
	    		
	    		IModel listModel = ListDataController.loadBasicList(workObject, CopyRFPObject.class, new NullProgressMonitor());
	    		
	    		RFPCopyObjectsDialog objectSelection = new RFPCopyObjectsDialog(listModel);
	    		objectSelection.open();
			}
		} else
		{
			AddController.postAddNew((ITreeObject)g_viewObject);
		}
	}
	/**
	 * Tests the SVN connection before any controller call. Returns true, after showing a red error
	 * and repacking the shell, when the test fails or a controller throws UserException. Returns
	 * false when the request went through, and the normal OK check follows.
	 */
	private boolean doMdSVNRepositoryProcess()
	{
		MdSVNRepository mdRepository = (MdSVNRepository)g_viewObject;
		
		try
		{
			if (mdRepository.testConnection(1) == false)
			{
			 	g_errorText.setText("Please fix SVN connection problem.");
			 	g_errorText.setVisible(true);
	 			g_errorText.setBackground(SWTResourceManager.getColor(SWT.COLOR_RED));
	        	g_errorText.getShell().pack();
	        	return true;
			}
			if ("COPY".equalsIgnoreCase(g_requestCode))
			{
				CopyController.postCopyNew(g_viewObject);
			} else if ("RENAME".equalsIgnoreCase(g_requestCode))
			{
				RenameController.postRename(g_viewObject);
			} else
			{
				AddController.postAddNew2(g_viewObject);
			}
		} catch (UserException ex)
		{
		 	g_errorText.setText(ex.getMessage());
		 	g_errorText.setVisible(true);
 			g_errorText.setBackground(SWTResourceManager.getColor(SWT.COLOR_RED));
        	g_errorText.getShell().pack();
        	return true;
		}
		return false;
	}
	/**
	 * Makes REQOBJ and REQSRC act like radio buttons. At start a selected REQSRC wins over a
	 * selected REQOBJ. Afterwards, a mouse-up that leaves a box checked makes that box the only
	 * selection. Any exception is logged and the dialog still opens.
	 */
	private void attachReqCheckboxHandler()
	{
		final Button reqobjButton = (Button)g_uiObjects.get("REQOBJ");
		final Button reqsrcButton = (Button)g_uiObjects.get("REQSRC");
		try {
			if (reqobjButton!=null){
				if(reqsrcButton.getSelection()){
					setRequestButtonsSelectionEditable("REQSRC");
				}else if(reqobjButton.getSelection()){
					setRequestButtonsSelectionEditable("REQOBJ");
				}
				reqobjButton.addMouseListener(new MouseAdapter() {
					@Override
					public void mouseUp(MouseEvent e) {
						if(reqobjButton.getSelection())
							setRequestButtonsSelectionEditable("REQOBJ");
					}
				});
			}
			if(reqsrcButton!=null) {
				reqsrcButton.addMouseListener(new MouseAdapter() {
					@Override
					public void mouseUp(MouseEvent e) {
						if(reqsrcButton.getSelection())
							setRequestButtonsSelectionEditable("REQSRC");
					}
				});
				
			}
		}catch (Exception e) {
			MdLog.logError("attachReqCheckboxHandler", e);
		}
	
	}
	
	/**
	 * Example: for "REQOBJ", REQOBJ becomes checked, disabled and "true", while REQSRC becomes
	 * unchecked, enabled and "false". Both checkboxes must exist in g_uiObjects.
	 */
	protected void setRequestButtonsSelectionEditable(String selectionName) {
		for (String buttonName : buttonNamesForVisiblityAndEditibility)
		{
			boolean visbility = buttonName.equals(selectionName);
			Button button = (Button) g_uiObjects.get(buttonName);
			button.setSelection(visbility);
			button.setEnabled(!visbility);
			// The value of the unselected button is stored as "false" in g_viewObject
			g_viewObject.setFieldValue(buttonName, visbility?"true":"false");
		}
	}
	
	/**
	 * GIT repositories only: the authorisation code decides which widget groups exist. "A" removes
	 * both the "S" and "U" groups, "S" builds the SSH widgets and shows button 800 when present,
	 * and "U" builds the "U" group.
	 */
	private void removeFieldsAccordingToDropDownValue(){
		MdLog.logDebug(LOG, "enter removeFieldsAccordingToDropDownValue");
		if(g_viewObject instanceof MdGITRepository){
			Combo combo =  getAuthorisationCombo();
			if(combo!=null){
				SelectItemData sid = (SelectItemData) combo.getData("selectItemData");
				String code = sid.getCodeForCombo(combo);
				if(code.equals("A")){  //$NON-NLS-1$
					removeWidgets(Arrays.asList("S", "U")); //$NON-NLS-1$ //$NON-NLS-2$
				}else if(code.equals("S")){ //$NON-NLS-1$
					createWidgets("S");
					Button button = getButton(800);
					if(button!=null){
						button.setVisible(true);
					}
				}
				else if(code.equals("U")){
					createWidgets("U");
				}
			}
		}
		MdLog.logDebug(LOG, "exit removeFieldsAccordingToDropDownValue");
	}

	/**
	 * Prefers the GITAUT combo and falls back to SVNAUT; returns null when neither widget was
	 * built.
	 */
	private Combo getAuthorisationCombo() {
		Combo combo = (Combo) g_uiObjects.get("GITAUT");
		if (combo == null){
			combo = (Combo) g_uiObjects.get("SVNAUT");
		}
		return combo;
	}
}
