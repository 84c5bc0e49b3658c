/*
 * Runs a grid dialog that edits one IModel for a request code such as ADD, COPY, EDIT, RENAME or
 * VIEW. It builds its fields in createDialogArea and a button bar chosen by the model's type. When
 * a button is pressed, the widget values are copied into the model, any key mapping is applied,
 * and the work goes to the Add, Copy, Edit, Rename or Operation controllers according to model
 * type and request code. The inherited g_viewObject and g_uiObjects are shared by every step, and
 * JFace builds the dialog area before the button bar, so button code finds the widget map already
 * created. After dispatch the press is passed to the superclass when the model is null or reports
 * ok; otherwise the fields are refilled with the returned error field ids and the dialog stays
 * open.
 */
package com.md.mdcms.dialogs;

import com.md.mdcms.MdConstants;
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
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PartInitException;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * The numeric button ids pair up with buttonPressed: 800/801 show a public key, 810/811 run the
 * NEXT or test step, 820/821/822 save, 831/832 rename and 855 opens GIT logs; ids without their
 * own branch fall into the generic branch there.
 */
public class AddModelDialog extends MdGridDialog implements MdConstants {

	public static Logger LOG = LogManager.getLogger(AddModelDialog.class);
	
	/**
	 * Button id that buttonPressed answers by calling resetAllFields with the model and the widget
	 * map.
	 */
	private static final int RESET_ID = 22;
	
	/**
	 * Key mapping given by two of the constructors; when non-null, buttonPressed applies it with
	 * transformKeys after the widgets are read and before any controller runs.
	 */
	private List<String[]> g_fieldMapping = null;
	/**
	 * Set only by the single-flag constructor; a Project is posted through
	 * AddController.addProject only when this is true.
	 */
	private boolean g_single = false;
	
	/**
	 * Keys of the two request checkboxes that setRequestButtonsSelectionEditable walks to check
	 * the chosen one and clear the other.
	 */
	private static List<String> buttonNamesForVisiblityAndEditibility = Arrays.asList("REQOBJ", "REQSRC");
	
	/**
	 * The modal flag is handed to the superclass; the other constructors use the superclass's
	 * two-argument form.
	 */
	public AddModelDialog(Shell parentShell,
			IModel viewObject, String requestCode, boolean modal, boolean showExtraButton) {
		
		super(parentShell, viewObject, modal);
		g_requestCode = requestCode;
	}
	
	public AddModelDialog(Shell parentShell,
			IModel viewObject, String requestCode) {
		
		super(parentShell, viewObject);
		g_requestCode = requestCode;
	}
	
	public AddModelDialog(Shell parentShell,
			IModel viewObject, String requestCode, boolean single) {
		
		super(parentShell, viewObject);
		g_requestCode = requestCode;
		
		g_single = single;
	}
	
	public AddModelDialog(Shell parentShell,
			IModel viewObject, String requestCode, List<String[]> fieldMapping) {
		
		super(parentShell, viewObject);
		g_requestCode = requestCode;
		
		g_fieldMapping = fieldMapping;
	}
		
	/**
	 * A non-null special request code makes doDefaultHandling post through
	 * AddController.postAddNew4, whatever the ordinary request code is.
	 */
	public AddModelDialog(Shell parentShell,
			IModel viewObject, String requestCode, String specialRequestCode, List<String[]> fieldMapping) {
		
		super(parentShell, viewObject);
		g_requestCode = requestCode;
		g_specialRequestCode = specialRequestCode;
		g_fieldMapping = fieldMapping;
	}
	
	public AddModelDialog(Shell parentShell,
			IModel viewObject, String requestCode, Field additionalField) {
		
		super(parentShell, viewObject);
		g_requestCode = requestCode;
	}
	
	public AddModelDialog(Shell parentShell,
			IModel viewObject, String requestCode, String specialRequestCode, Field additionalField) {
		
		super(parentShell, viewObject);
		g_requestCode = requestCode;
		g_specialRequestCode = specialRequestCode;
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		
		g_parent = parent;
		// A fresh widget map for each creation; later lookups by field key, such as GITAUT,
		// MDRFPP, REQOBJ and REQSRC, read from it.
		g_uiObjects = new HashMap<>();
		g_columnsSize = 4;
		if(hasCommandPrompter()){
			g_columnsSize = 5;
		}
		g_container = createDialogFields1(g_columnsSize);
		
		if(g_viewObject.hasGrid()){
			if(g_viewObject instanceof MdGITRepository == false && g_viewObject instanceof MdGITCredential == false){
				createStandardTableViewer(g_container, g_columnsSize);
			}
		}
		
		// Runs after the fields exist because it reads the authorisation combo from g_uiObjects
		// and creates or removes widgets according to its code.
		removeFieldsAccordingToDropDownValue();
		
		// Keep REQOBJ/REQSRC checkboxes mutually exclusive
		attachReqCheckboxHandler();
		
		return parent;
	}
	
	@Override
  protected void createButtonsForButtonBar(Composite parent) {
		
		// Type checks run in the order GIT repository, GIT credential, pipeline server, FTP
		// server; each of these puts Cancel first and adds a button only when the model offers the
		// matching request code, mostly under the model's own label.
		if(g_viewObject instanceof MdGITRepository){
			
			String buttonLabel = null;
			
			createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
			
			if(g_viewObject.hasRequestCode("SAVE")){
				buttonLabel = g_viewObject.getRequestCodeLabel("SAVE");
				createButton(parent, 820, buttonLabel, true);
			}
			
			g_viewObject.getFieldValue("SSHKEYE");
			g_viewObject.getFieldValue("SECRET");
			// The public-key button appears only when PUBPTH holds a non-empty path; both null and
			// "" suppress it.
			String remotePublicKeyPath = g_viewObject.getFieldValue("PUBPTH");
			if(remotePublicKeyPath != null && !remotePublicKeyPath.equals("")){
				createButton(parent, 800, "View public key", false);
			}
			
			if(g_viewObject.hasRequestCode("NEXT")){
				buttonLabel = g_viewObject.getRequestCodeLabel("NEXT");
				createButton(parent, 810, buttonLabel, true);
			}
			if(g_viewObject.hasRequestCode("CONLOGS")){
				buttonLabel = g_viewObject.getRequestCodeLabel("CONLOGS");
				createButton(parent, 855, buttonLabel, false);
			}
		} else if(g_viewObject instanceof MdGITCredential){
			
			String buttonLabel = null;
			
			createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
			
			if(g_viewObject.hasRequestCode("SAVE")){
				buttonLabel = g_viewObject.getRequestCodeLabel("SAVE");
				createButton(parent, 820, buttonLabel, true);
			}
			
			g_viewObject.getFieldValue("SSHKEYE");
			g_viewObject.getFieldValue("SECRET");
			String remotePublicKeyPath = g_viewObject.getFieldValue("PUBPTH");
			if(remotePublicKeyPath != null && !remotePublicKeyPath.equals("")){
				createButton(parent, 800, "View public key", false);
			}
		} else if(g_viewObject instanceof MdPipelineServer){
			
			String buttonLabel = null;
			
			createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
			
			if(g_viewObject.hasRequestCode("SAVE")){
				buttonLabel = g_viewObject.getRequestCodeLabel("SAVE");
				createButton(parent, 821, buttonLabel, true);
			}
			
			if(g_viewObject.hasRequestCode("RENAME")){
				buttonLabel = g_viewObject.getRequestCodeLabel("RENAME");
				createButton(parent, 831, buttonLabel, true);
			}
			
			g_viewObject.getFieldValue("SSHKEYE");
			g_viewObject.getFieldValue("SECRET");
			String remotePublicKeyPath = g_viewObject.getFieldValue("PUBPTH");
			if(remotePublicKeyPath != null && !remotePublicKeyPath.equals("")){
				createButton(parent, 801, "View public key", false);
			}
			
			if(g_viewObject.hasRequestCode("NEXT")){
				// NEXT is offered here under a fixed label, and its press arrives in buttonPressed
				// as id 811, which falls through to doMdPipelineServerProcess.
				buttonLabel = "Test connection";
				createButton(parent, 811, buttonLabel, true);
			}
			
		} else if(g_viewObject instanceof FTPServer){
			
			String buttonLabel = null;
			
			createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
			
			if(g_viewObject.hasRequestCode("SAVE")){
				buttonLabel = g_viewObject.getRequestCodeLabel("SAVE");
				createButton(parent, 822, buttonLabel, true);
			}
			
			if(g_viewObject.hasRequestCode("RENAME")){
				buttonLabel = g_viewObject.getRequestCodeLabel("RENAME");
				createButton(parent, 832, buttonLabel, true);
			}
			
		} else {
			// Any other model gets the superclass's buttons; for a VIEW request, compared
			// case-insensitively, the OK button is hidden, which requires the superclass to have
			// created it.
			super.createButtonsForButtonBar(parent);
			
			if(g_requestCode.equalsIgnoreCase("VIEW")){
				getButton(IDialogConstants.OK_ID).setVisible(false);
			}
		}
		
		if(g_viewObject instanceof AttributePipeline){
			
			// Calls doComboChange for the MDRFPP widget once the button bar is built; the cast
			// requires that widget to be a Combo.
			Combo mdRfpPairCombo = (Combo)g_uiObjects.get("MDRFPP");
			doComboChange(mdRfpPairCombo, "MDRFPP");
		}
	}
	
	@Override	
	protected void buttonPressed(int buttonId) {
		
		// Runs before any branch, for every button id including cancel.
		setDialogLocation();
		
		if(buttonId == RESET_ID){
			resetAllFields(g_viewObject, g_uiObjects);
		} 
		else if(buttonId == 800){
			MdGITRepository.showPublicKey(g_viewObject);
		} 
		else if(buttonId == 801){
			MdPipelineServer.showPublicKey(g_viewObject);
		} 
		else if(buttonId == 820){
			
			// Save for GIT repository and credential models; after it, the SAVEKEYS and CPYTOIFS
			// flags on the model trigger key saving, and TESTCON runs the connection test, which
			// may add the branch field.
			fillModelFields();
			Operation inOperation = EditController.save(g_viewObject, null, "SAVE");
			g_viewObject.setResponseOperation(inOperation);
			g_viewObject.attachError();
			
			if(g_viewObject.isFieldValue("DONE")){
				
				if(g_viewObject.isOk()){
					
					if(g_viewObject.isFieldValue("SAVEKEYS")){
						MdGITRepository.saveSSHKeys(g_viewObject);
					}
					
					if(g_viewObject.isFieldValue("CPYTOIFS")){
						MdGITCredential.saveSSHKeys(g_viewObject);
					}
					
					if(g_viewObject.isFieldValue("TESTCON")){
						OperationController.processRequestcode(g_viewObject, "TESTCON", true);
							
						if(g_viewObject.isFieldValue("LISTBRN")){
							
							createDialogFields3(4, MdStore.gitBranchField, null, null);
							// Button 810 exists only for a model offering NEXT; getButton returns
							// null otherwise, and the relabel is then skipped.
							Button nextButton = getButton(810);
							if(nextButton != null){
								nextButton.setText(g_viewObject.getRequestCodeLabel("SAVE"));
							}
							g_parent.layout(true, true);
							
							Point newSize = g_parent.getShell().computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
							g_parent.getShell().setSize(newSize);
						}
					}
				}
				
				// Only a DONE model becomes id 0, which is IDialogConstants.OK_ID; otherwise 820
				// goes on unchanged when the model is ok, or the fields are refilled with errors.
				buttonId = 0;
			}
		} 
		else if(buttonId == 821){
			
			fillModelFields();
			Operation inOperation = EditController.save(g_viewObject, null, "SAVE");
			g_viewObject.setResponseOperation(inOperation);
			g_viewObject.attachError();
			
			// Pipeline save, and rename below, always become OK_ID; whether the superclass sees
			// that id is still decided by isOk in the closing check.
			buttonId = 0;
		} 
		else if(buttonId == 831){
			fillModelFields();
			Operation inOperation = EditController.save(g_viewObject, null, "RENAME");
			g_viewObject.setResponseOperation(inOperation);
			g_viewObject.attachError();
			
			buttonId = 0;
		} 
		else if(buttonId == 855 && g_viewObject instanceof MdGITRepository){
			
			// Loads the GIT log list for the repository and opens it in MdGITLogsView under the
			// list's secondary id; a PartInitException is only logged.
			IModel listObject = ListDataController.loadBasicList(g_viewObject, GITLogs.class);
			
			try {
				ViewController.openView("com.md.mdcms.views.MdGITLogsView", listObject.getSecondaryId(), listObject);
			} catch (PartInitException e) {
				MdLog.logError(LOG, e);
			}
		}
		else if(buttonId == IDialogConstants.CANCEL_ID){
			// Dropping the model makes the closing check pass, so cancel always reaches the
			// superclass.
			g_viewObject = null;
		} 
		else {
			
			// Every other id lands here, including OK, 810, 811, 822 and 832.
			fillModelFields();
			
			if(g_fieldMapping != null)
				g_viewObject.transformKeys(g_fieldMapping);
			
			// The instanceof checks run in this order, so a model matching several types takes the
			// first matching branch; for example, a Links model would never reach the ITreeObject
			// branch.
			if(g_viewObject instanceof Repository){
				((Repository)g_viewObject).plausi(g_requestCode, g_originalRepository, g_fromRepRSE);
			} 
			else if(g_viewObject instanceof Project){
				if(g_single){
					// The result of addProject replaces the model, so the closing check reads the
					// returned object's state.
					g_viewObject = AddController.addProject((ITreeObject)g_viewObject, "SAVE");
				}
			} 
			else if(g_viewObject instanceof MdSVNRepository) {
				
				// True means an SVN error is already on screen; returning skips the closing check
				// and leaves the dialog open.
				if(doMdSVNRepositoryProcess()){
					return;
				}
			}
			else if(g_viewObject instanceof MdGITRepository) {
				
				// 999 means a validation message is shown and nothing further happens; 0 (DONE)
				// becomes OK_ID; 900 reaches the closing check, where an ok model hands the
				// superclass a non-OK id.
				buttonId = doMdGitRepositoryProcess();
				
				if(buttonId == 999){
					return;
				}
			}
			else if(g_viewObject instanceof MdGITCredential) {
				
				buttonId = doMdGitCredentialProcess();
				
				if(buttonId == 999){
					return;
				}
			}
			else if(g_viewObject instanceof MdPipelineServer) {
				
				buttonId = doMdPipelineServerProcess();
				
				if(buttonId == 999){
					return;
				}
			} 
			else if(g_viewObject instanceof FTPServer) {
				
				// Button 832 renames; any other id, such as the 822 save, goes through
				// doDefaultHandling, and an ok result is turned into OK_ID.
				if(buttonId == 832)
					RenameController.postRename(g_viewObject, "RENAME");
				else
					doDefaultHandling();
				
				if(g_viewObject.isOk())
					buttonId = 0;
			} 
			else if(g_viewObject instanceof Links){
				if("ADDATT".equals(g_specialRequestCode)){
					// With the ADDATT special code the work is queued on the UI thread with
					// asyncExec instead of being posted now, while the closing check still runs
					// immediately on the current model state.
					Display.getDefault().asyncExec(new AddModelDialogClosure(this));
				} else
					doDefaultHandling();
			} 
			else if(g_viewObject instanceof ITreeObject){
				doTreeObjectHandling();
			}
			else { // Default handling
				doDefaultHandling();
			}
		}
		
		// Null means cancelled; an ok model passes on the id, which may have been rewritten above.
		if(g_viewObject == null || g_viewObject.isOk()){
			super.buttonPressed(buttonId);
		} 
		else {
			// Both listeners are set to ignore while fillDialogFields rewrites the widgets and are
			// switched back afterwards; the path listener may be absent.
			if(g_gitPrivatePublicPathListener != null){
				g_gitPrivatePublicPathListener.setIgnore(true);
			}
			
			g_textModifyAdapter.setIgnore(true);
			
			// Error field ids from the last operation go to the adapter before the refill; the
			// call is skipped when the model has no response operation.
			if(g_viewObject.getResponseOperation() != null)
				g_textModifyAdapter.setErrorFields(g_viewObject.getResponseOperation().getErrorFieldIds());
			
			fillDialogFields();
			
			if(g_gitPrivatePublicPathListener != null){
				g_gitPrivatePublicPathListener.setIgnore(false);
			}
			g_textModifyAdapter.setIgnore(false);
		}
	}

	/**
	 * Two-step flow for ADD and COPY. The first press runs NEXT; if that leaves LISTBRN true on an
	 * ok model, the branch field is added, button 810 is relabelled with the SAVE label and the
	 * shell grows. The next press sees LISTBRN and runs SAVE. Returns 0 once the model reports
	 * DONE, else 900.
	 */
	private int doMdGitRepositoryProcess() {
		MdLog.logDebug(LOG, "save MdGITRepository");
		
		resetFieldErrors();
		
		if(g_viewObject.isFieldValue("LISTBRN")){
			// user edited branch
			OperationController.processRequestcode(g_viewObject, "SAVE", true);
		}
		else if (g_requestCode.equals("EDIT")) {
			// EDIT is compared case-sensitively here, and the save's Operation is not stored on
			// the model.
			EditController.save(g_viewObject, null, "SAVE");
		}
		else if (("ADD".equalsIgnoreCase(g_requestCode) || "COPY".equalsIgnoreCase(g_requestCode))) {
			OperationController.processRequestcode(g_viewObject, "NEXT", true);
			
			if(g_viewObject.isOk()){
				if(g_viewObject.isFieldValue("LISTBRN")){
					createDialogFields3(4, MdStore.gitBranchField, null, null);
					getButton(810).setText(g_viewObject.getRequestCodeLabel("SAVE"));
					g_parent.layout(true, true);
					
					// Resizing to the computed size lets the shell fit the added branch row.
					Point newSize = g_parent.getShell().computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
					g_parent.getShell().setSize(newSize);
				}
			}
		} else if ("RENAME".equalsIgnoreCase(g_requestCode)) {
			RenameController.postRename(g_viewObject);
		}
		
		if(g_viewObject.isFieldValue("DONE")){
			return 0;
		}
		else {
			return 900;
		}
	}
	
	/**
	 * Same flow as the repository variant, but it first checks SSH auth. With GITAUT "S" and
	 * SSHKEYE false, a NEWKEYS value that is blank after trimming gets an error on that field and
	 * returns 999. After NEXT the branch field is added whenever LISTBRN is true, with no isOk
	 * check and no relabel.
	 */
	private int doMdGitCredentialProcess() {
		MdLog.logDebug(LOG, "save MdGITCredential");
		
		resetFieldErrors();
		
		if(g_viewObject.getFieldValue("GITAUT").equals("S")){
			
			boolean isSshkeysRegistered = g_viewObject.isFieldValue("SSHKEYE");
			g_viewObject.isFieldValue("MDPHRE");
			
			String localPrivatePublicKey = g_viewObject.getFieldValue("NEWKEYS");
			g_viewObject.getFieldValue("NEWPHR");
			
			if(!isSshkeysRegistered){
				
				if(localPrivatePublicKey.trim().equals("")){
					setErrorText("Please provide SSH private and public keys", "NEWKEYS", 30);
					return 999;
				}
			}
		}
		
		if(g_viewObject.isFieldValue("LISTBRN")){
			// user edited branch
			OperationController.processRequestcode(g_viewObject, "SAVE", true);
		}
		else if (g_requestCode.equals("EDIT")) {
			EditController.save(g_viewObject, null, "SAVE");
		}
		else if (("ADD".equalsIgnoreCase(g_requestCode) || "COPY".equalsIgnoreCase(g_requestCode))) {
			OperationController.processRequestcode(g_viewObject, "NEXT", true);
			
			if(g_viewObject.isFieldValue("LISTBRN")){
				createDialogFields3(4, MdStore.gitBranchField, null, null);
				g_parent.layout(true, true);
				
				Point newSize = g_parent.getShell().computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
				g_parent.getShell().setSize(newSize);
			}
		} else if ("RENAME".equalsIgnoreCase(g_requestCode)) {
			RenameController.postRename(g_viewObject);
		}
		
		if(g_viewObject.isFieldValue("DONE")){
			return 0;
		}
		else {
			return 900;
		}
	}
	
	/**
	 * Validates SSH keys like the credential variant. For ADD and COPY, an ok NEXT may save keys
	 * (SAVEKEYS) and run TESTCON; after that, a true LISTBRN adds the branch field and relabels
	 * button 811 with the SAVE label.
	 */
	private int doMdPipelineServerProcess() {
		MdLog.logDebug(LOG, "save MdPipelineServer");
		
		resetFieldErrors();
		
		if(g_viewObject.getFieldValue("GITAUT").equals("S")){
			
			boolean isSshkeysRegistered = g_viewObject.isFieldValue("SSHKEYE");
			g_viewObject.isFieldValue("MDPHRE");
			
			String localPrivatePublicKey = g_viewObject.getFieldValue("NEWKEYS");
			g_viewObject.getFieldValue("NEWPHR");
			
			if(!isSshkeysRegistered){
				
				if(localPrivatePublicKey.trim().equals("")){
					setErrorText("Please provide SSH private and public keys", "NEWKEYS", 30);
					return 999;
				}
			}
		}
		
		if(g_viewObject.isFieldValue("LISTBRN")){
			// user edited branch
			OperationController.processRequestcode(g_viewObject, "SAVE", true);
		}
		else if (g_requestCode.equals("EDIT")) {
			EditController.save(g_viewObject, null, "SAVE");
		}
		else if (("ADD".equalsIgnoreCase(g_requestCode) || "COPY".equalsIgnoreCase(g_requestCode))) {
			OperationController.processRequestcode(g_viewObject, "NEXT", true);
			
			if(g_viewObject.isOk()){
				
				if(g_viewObject.isFieldValue("SAVEKEYS")){
					MdPipelineServer.saveSSHKeys(g_viewObject);
				}
				
				if(g_viewObject.isFieldValue("TESTCON")){
					OperationController.processRequestcode(g_viewObject, "TESTCON", true);
						
					if(g_viewObject.isFieldValue("LISTBRN")){
						createDialogFields3(4, MdStore.gitBranchField, null, null);
						getButton(811).setText(g_viewObject.getRequestCodeLabel("SAVE"));
						g_parent.layout(true, true);
						
						Point newSize = g_parent.getShell().computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
						g_parent.getShell().setSize(newSize);
					}
				}
			}
		} else if ("RENAME".equalsIgnoreCase(g_requestCode)) {
			RenameController.postRename(g_viewObject);
		}
		
		if(g_viewObject.isFieldValue("DONE")){
			return 0;
		}
		else {
			return 900;
		}
	}

	/**
	 * Posting order: a special request code wins, then COPY, then RENAME, then add; for example, a
	 * special code with request COPY still posts through postAddNew4.
	 */
	private void doDefaultHandling(){
		if(g_specialRequestCode != null) {
			AddController.postAddNew4(g_viewObject, g_specialRequestCode);
		} 
		else if ("COPY".equalsIgnoreCase(g_requestCode)) {
			CopyController.postCopyNew(g_viewObject);
		}
		else if ("RENAME".equalsIgnoreCase(g_requestCode)) {
			if (g_viewObject instanceof CodeReviewTemplate) {
				// Code review templates pass the upper-cased request code, RENAME, to the
				// two-argument postRename.
				RenameController.postRename(g_viewObject, g_requestCode.toUpperCase());
			} else {
				RenameController.postRename(g_viewObject);
			}
		} else {
			AddController.postAddNew2(g_viewObject);
		}
	}
	
	/**
	 * Tree-object counterpart of doDefaultHandling, casting the model to ITreeObject for RENAME,
	 * COPY or add.
	 */
	private void doTreeObjectHandling(){
		if ("RENAME".equalsIgnoreCase(g_requestCode)) {
			RenameController.postRename((ITreeObject)g_viewObject);

		} else if ("COPY".equalsIgnoreCase(g_requestCode)) {
			CopyController.postCopy((ITreeObject)g_viewObject);
			
			// Show dialog for assignment of objects of RFP/IH
			if((g_viewObject instanceof RFP || g_viewObject instanceof IH) &&
					g_viewObject.getControlFieldValue().equals("C.RCPY.LST")) {
				
				// The copied RFP or IH becomes the model of a CopyRFPObject; its list is loaded
				// without progress reporting and shown in RFPCopyObjectsDialog, and this happens
				// only when the control field is exactly C.RCPY.LST.
				IModel copyRFPObject = new CopyRFPObject();
				copyRFPObject.setModel(g_viewObject);

				IModel cro = ListDataController.loadBasicList(copyRFPObject, CopyRFPObject.class, new NullProgressMonitor());
				
				RFPCopyObjectsDialog rCO = new RFPCopyObjectsDialog(cro);
				rCO.open();
			}
		} else {
			AddController.postAddNew((ITreeObject)g_viewObject);
		}
	}
	
	/**
	 * Returns true when the dialog must stay open because the connection test failed or threw a
	 * UserException; in both cases the message goes into the red error text and the shell is
	 * repacked. The model is posted as copy, rename or add only after a passing test, and then
	 * false is returned.
	 */
	private boolean doMdSVNRepositoryProcess(){
		
		MdSVNRepository mdRepository = (MdSVNRepository) g_viewObject;
		
		try {
			
			if(mdRepository.testConnection(1)){
				
				if ("COPY".equalsIgnoreCase(g_requestCode)) {
					CopyController.postCopyNew(g_viewObject);
				} else if ("RENAME".equalsIgnoreCase(g_requestCode)) {
					RenameController.postRename(g_viewObject);
				} else {
					AddController.postAddNew2(g_viewObject);
				}
			} else {
				g_errorText.setText("Please fix SVN connection problem.");
				g_errorText.setVisible(true);
				g_errorText.setBackground(SWTResourceManager.getColor(SWT.COLOR_RED));
				g_errorText.getShell().pack();
				return true;
			}
			
		} catch (UserException ue) {
			g_errorText.setText(ue.getMessage());
			g_errorText.setVisible(true);
			g_errorText.setBackground(SWTResourceManager.getColor(SWT.COLOR_RED));
			g_errorText.getShell().pack();
			return true;
		}
		return false;
	}

	/**
	 * REQSRC wins when both boxes start selected; if neither is selected, both stay editable. Any
	 * exception while wiring the listeners is logged and the dialog carries on.
	 */
	private void attachReqCheckboxHandler(){
		Button reqobjButton = (Button) g_uiObjects.get("REQOBJ");
		Button reqsrcButton = (Button) g_uiObjects.get("REQSRC");
		
		try {
			if(reqobjButton != null){
				// init checkbox editability
				if(reqsrcButton.getSelection()){
					setRequestButtonsSelectionEditable("REQSRC");
				} else if (reqobjButton.getSelection()){
					setRequestButtonsSelectionEditable("REQOBJ");
				}
			
				reqobjButton.addMouseListener(new AddModelDialogClosure2(this, reqobjButton));
			}
			
			if(reqsrcButton != null){
				reqsrcButton.addMouseListener(new AddModelDialogClosure3(this, reqsrcButton));
			}
		} catch (Exception e) {
			MdLog.logError("attachReqCheckboxHandler", e);
		}
	}
	
	/**
	 * Example for REQSRC: REQOBJ is unchecked, enabled and set to "false"; REQSRC is checked,
	 * disabled and set to "true", so the chosen box cannot be cleared by clicking it again. A name
	 * outside the list leaves both unchecked and enabled.
	 */
	protected void setRequestButtonsSelectionEditable(String selectedButtonName){
		for(String buttonNameForVisiblityAndEditibility : buttonNamesForVisiblityAndEditibility){
			boolean selected = buttonNameForVisiblityAndEditibility.equals(selectedButtonName);
			
			Button button = (Button) g_uiObjects.get(buttonNameForVisiblityAndEditibility);
			button.setSelection(selected);
			button.setEnabled(!selected);
			g_viewObject.setFieldValue(buttonNameForVisiblityAndEditibility, (selected) ? "true":"false");
		}
	}
	
	/**
	 * Only GIT repositories act on the authorisation code: A removes the S and U widgets, S
	 * creates the S widgets and shows button 800, and U creates the U widgets; other codes and
	 * other models leave the dialog as it is.
	 */
	private void removeFieldsAccordingToDropDownValue(){
		MdLog.logDebug(LOG, "enter removeFieldsAccordingToDropDownValue");
		
		if(g_viewObject instanceof MdGITRepository){
			
			Combo combo = getAuthorisationCombo();
			
			if(combo != null){
				
				// The combo carries its SelectItemData under the key selectItemData, which
				// supplies the code for the current selection.
				SelectItemData sid = (SelectItemData) combo.getData("selectItemData");
				String code = sid.getCodeForCombo(combo);
				
				if (code.equals("A")){
					// remove S and U widgets
					removeWidgets(Arrays.asList("S", "U"));
				} else if (code.equals("S")){	
					createWidgets("S");	
					
					// When run from createDialogArea, JFace has not built the button bar yet, so
					// this lookup can yield null; the bar itself adds button 800 only when PUBPTH
					// is set.
					Button button = getButton(800);
					if(button != null){
						button.setVisible(true);
					}
				} else if (code.equals("U")) {
					createWidgets("U");
				}
			}
			
		} else if(g_viewObject instanceof MdGITCredential){
		}
		MdLog.logDebug(LOG, "exit removeFieldsAccordingToDropDownValue");
	}
	
	/**
	 * Prefers the GITAUT combo, falls back to SVNAUT, and returns null when neither widget exists.
	 */
	private Combo getAuthorisationCombo(){
		Combo combo = (Combo) g_uiObjects.get("GITAUT");
		
		if(combo == null)
			combo = (Combo) g_uiObjects.get("SVNAUT");
		
		return combo;
	}
}
