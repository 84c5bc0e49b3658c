/*
 * Drives the comparison of two or three source files, taken from the server or the local disk, in
 * the Eclipse compare editor. compareAction sends the compare request to the middleware and
 * repeats it through ComparisonDialog until the reply's control value either opens the compare or
 * ends the request. compareActionFromViews and compareActionFromNavigator first build a Comparison
 * model with numbered SRCTYP, MDPATH, MDFILE, LCLPTH and similar fields for each side, then call
 * compareAction. openCompareView runs in a background job and fetches each side as a local File,
 * either straight from LCLPTH or copied, and unzipped when asked, from an IFS file. That copy
 * depends on the g_ fields, which createIFSFile, createLocalPathName, createLocalFileName and the
 * create-local-file methods fill in that order, each reading what the one before it set. With an
 * OKCLEAN reply the compare ends with either an edit lock on the left file or a CLEANUP request.
 */
package com.md.mdcms.controller;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.IFSFile;
import com.md.mdcms.MdConstants;
import com.md.mdcms.MdFileUtil;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.MdUtil;
import com.md.mdcms.MessageCode;
import com.md.mdcms.Resource;
import com.md.mdcms.dialogs.ComparisonDialog;
import com.md.mdcms.exception.UserException;
import com.md.mdcms.model.CompareInputObject;
import com.md.mdcms.model.Comparison;
import com.md.mdcms.model.Container;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.FileThreadObject;
import com.md.mdcms.model.IFSFileObject;
import com.md.mdcms.model.IHObject;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.MdObject;
import com.md.mdcms.model.ObjectHistory;
import com.md.mdcms.model.Operation;
import com.md.mdcms.model.RemoteFileInformation;
import com.md.mdcms.model.Repository;
import com.md.mdcms.views.compare.CompareInput2Way;
import com.md.mdcms.views.compare.CompareInput3Way;
import com.md.mdcms.views.compare.ICompareItem;
import com.md.mdcms.views.compare.MdCompareEditorInput;
import com.md.mdcms.views.listener.MdCompareEditorPartListener;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.compare.CompareConfiguration;
import org.eclipse.compare.CompareUI;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;

/**
 * Open the comparison screen
 */
public class CompareController implements MdConstants {

	/**
	 * Shared by every instance and used for the info and debug messages in this class.
	 */
	private static  Logger LOG = LogManager.getLogger(CompareController.class);

    /**
     * Holds the most recent open-compare job; the job's run method reads this field to call done
     * on itself.
     */
    private Job job = null;
    
    /**
     * Session used for compare items and for the history host lookup; compareAction sets it, and
     * getRemoteFile and getRemoteFileInformation overwrite it with the session of the input
     * object.
     */
    private Integer g_sessionId = 0;
    /**
     * Directory inside the compare folder for the current remote file; createLocalPathName sets it
     * and createLocalFileName and createLocalInputFile read it.
     */
    private String g_localPathName = null;
    /**
     * Directory for the zipped copy, built only when UNZIP is set; it is the unnormalised local
     * path followed by a separator and ZIPPED.
     */
    private String g_localZipPathName = null;
    /**
     * Full local path of the current file; getLocalFile sets it from LCLPTH, and
     * createLocalFileName sets it as the local directory plus DSPNAM.
     */
    private String g_localFilePathName = null;
    /**
     * Full path of the zipped copy, the zip directory plus SRCFIL, set only when UNZIP is set.
     */
    private String g_localZipFilePathName = null;
    /**
     * Server file that createIFSFile resolved; the copy steps read it afterwards.
     */
    private IFSFile g_ifsInputFile = null;
    /**
     * Local file returned to the caller; for remote sources it receives the copied or unzipped
     * contents.
     */
    private File g_localInputFile = null;
    /**
     * Temporary file that takes the zipped download; it is deleted once its contents are unzipped
     * into the local input file.
     */
    private File g_localInputFileZip = null;
    /**
     * Repository of the current session; createIFSFile needs its AS400 connection and
     * createLocalPathName needs its host, port and environment.
     */
    private Repository g_repository = null;
    
    /**
     * Execute the comparison functionality.
     */
    public void compareAction(IModel compModel) {
    	
    	// A null request code means the first request goes out without a REQUESTCODE field.
    	compareAction(compModel, null);
    }
    
    /**
     * Execute the comparison functionality and set the request code to use.
     */
    public void compareAction(IModel compModel, String requestCodeToUse) {
    	
    	// Kept in the field so that openCompareView can give the left item the same session.
    	g_sessionId = compModel.getSessionId();
    	
    	// Filled only from the first reply's action and sent back as EDIT or VIEW on later rounds,
    	// so later replies cannot change it.
    	boolean editable = false;
    	
    	// True until the model carries a thread; while true the request sends the KEYLIST
    	// container and calls comparison_init_MO.
    	boolean initial = true;
    	
    	// Cleared when the compare opens, when the reply has any other non-dialog control value,
    	// or when the dialog is cancelled.
    	boolean loop = true;
    	// Replaced with the dialog's request code after each OK, so each round calls comparison_
    	// followed by that code.
    	String requestCode = requestCodeToUse;
    	
		// The request is sent again until the server returns OKCLEAN or OKNOCLEAN, which opens the
		// compare, until it returns another control value (e.g. FATAL), or until the user cancels
		// the dialog (button 1).
		while (loop) {
			// A new Operation every round, so containers from earlier requests are never sent
			// again.
			Operation operation = new Operation();

			// GLOBAL always carries the language, the list function and, if known, the request
			// code, thread and action.
			Container cont = new Container("GLOBAL");
			cont.add(FIELD_LANGID);
			cont.add(new Field("FUNCTION", compModel.getLIST_FUNCTION()));
			if (requestCode != null) {
				cont.add(new Field("REQUESTCODE", requestCode));
			}
			// Once the server has given a thread, every later request continues it and sends the
			// SCREEN fields instead of the key list.
			if (compModel.getThread() != null) {
				cont.add(new Field("THREAD", compModel.getThread()));
				cont.add(new Field("ACTION", editable ? "EDIT" : "VIEW"));
				initial = false;
			}
			operation.add(cont);

			// The first round identifies the objects by their keys; later rounds send the field
			// values the user edited in the dialog.
			if (initial) {
				cont = new Container("KEYLIST");
				cont.add(compModel.getKeys());
				operation.add(cont);
			} else {
				cont = new Container("SCREEN");
				cont.setFields(compModel.getFieldList());
				operation.add(cont);
			}

			// Example: with a thread present and request code X, this calls the middleware
			// function comparison_X; without a thread it calls comparison_init_MO.
			Operation inOperation = ConnectionController.runMiddleware(compModel, Operation.class, operation, initial ? "comparison_init_MO" : "comparison_" + requestCode);

			// The reply is stored on the model before the error list and control value are read,
			// because both of those calls read this reply.
			compModel.setResponseOperation(inOperation);

			// attach the error list to the model
			compModel.attachError();

			// get the control field value
			String control = compModel.getControlFieldValue();

			// Only the first reply decides whether the left side can be edited; compareAction
			// keeps that value for the later rounds.
			if (initial) {
					editable = inOperation.getAction().equals("EDIT");
			}

			MdLog.logInfo(LOG, "compare is editable:" + editable);

			// An empty control, OKDISP or ERROR falls through to the dialog so the user can fix
			// the fields or choose another request.
			if (!control.equals("") && !control.equals("OKDISP") && !control.equals("ERROR")) {
				// Either value opens the compare; the difference matters later, because
				// openCompareView locks or cleans up only on OKCLEAN.
				if (control.equals("OKCLEAN") || control.equals("OKNOCLEAN")) {
					this.openCompareViewWithJob(control, compModel, editable, inOperation);

					loop = false;
					continue;
				}

				// any other control value (e.g. FATAL) ends the request
				loop = false;
				continue;
			}

			
			// The dialog shows the current model, including any error the server attached.
			ComparisonDialog dialog = new ComparisonDialog(Display.getCurrent().getActiveShell(), compModel);
			
			// A button id other than OK or CANCEL keeps the loop going and sends the same request
			// code again.
			int buttonId = dialog.open();
			if (buttonId == Window.OK) {
				requestCode = dialog.getRequestCodeToUse();
			} else if (buttonId == Window.CANCEL) {
				loop = false;
			}
		}
    }

    /**
     * Open the Compare View within a job
     * @param control
     * @param compModel
     * @param editable
     * @param inOperation
     */
    private void openCompareViewWithJob(final String control, final IModel compModel, final boolean editable, final Operation inOperation) {
		// Fetching the files and opening the editor run off the UI thread; openCompareEditor
		// switches back to the display thread for the editor.
		job = new Job("Open compare editor") {

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				// The total is unknown because how long the fetches take depends on the files and
				// the server.
				monitor.beginTask("Open compare editor in progress...", IProgressMonitor.UNKNOWN);
				try {
					// Exceptions are only logged, so a failed open still ends with an OK status.
					openCompareView(control, compModel, editable, inOperation);
				} catch (Exception e) {
					MdLog.logError(e);
				}
				monitor.done();
				MdLog.logDebug(LOG, "openSourceJob is done");
				// This run method always returns OK_STATUS, so the cancelled-job message below
				// appears only if the job framework reports another result, such as a cancel.
				job.done(Status.OK_STATUS);
				return Status.OK_STATUS;
			}
		};

		// The listener shows its message through syncExec because job change events are not
		// delivered on the UI thread.
		job.addJobChangeListener(new JobChangeAdapter() {
			public void done(IJobChangeEvent event) {
				if (!event.getResult().isOK()) {
					Display.getDefault().syncExec(new Runnable() {
						public void run() {
							MessageDialog.openInformation(Display.getDefault().getActiveShell(), "Job has been canceled", "The open compare view job has been canceled");
						}
					});
				}
			}
		});

		// Marks the job as user-started so that Eclipse shows its progress to the user.
		job.setUser(true);
		job.schedule();
    }
    
    /**
     * Open the Compare view
     * @param control
     * @param compModel
     * @param editable
     * @param inOperation
     */
    private void openCompareView(String control, IModel compModel, boolean editable, Operation inOperation) {
		// The compare options come from the plug-in preference ignoreWhitespaceInCompare and the
		// editable flag.
		CompareConfiguration compareConfiguration = new CompareConfiguration();
		if (MdPlugin.getDefault().getPreferenceStore().getBoolean("ignoreWhitespaceInCompare")) {
			compareConfiguration.setProperty(CompareConfiguration.IGNORE_WHITESPACE, Boolean.valueOf(true));
		}
		// Only the left side can ever be edited; the right side and the ancestor are always
		// read-only.
		compareConfiguration.setLeftEditable(editable);
		compareConfiguration.setRightEditable(false);
		
    	// Each side gets its own input object, filled from the model fields with suffix 1, 2 or 3.
    	CompareInputObject leftInputObject = new CompareInputObject();
    	leftInputObject.setSessionId(compModel.getSessionId());
    	
    	// Stays empty when the left file is editable, and becomes source not found when fetching
    	// the file throws UserException.
    	String workspaceFileString = ""; //"source not found" signals that an error happened during the get of the file
		ICompareItem leftItem = MdUtil.createCompareItem();
		leftItem.setSessionId(g_sessionId);
		leftItem.setName(compModel.getFieldValue("DSPNAM1"));
		compareConfiguration.setLeftLabel(leftItem.getName());
    	
    	File leftFile = null;
    	
    	// SRCTYP1 W means a local file named by LCLPTH1; any other value is fetched from the
    	// server using SRCPTH1 and SRCFIL1.
    	String srctyp = compModel.getFieldValue("SRCTYP1");
    	
    	try {
	    	// Example: a navigator selection sets SRCTYP1 to W and LCLPTH1 to the absolute file
	    	// path, so this branch only checks that the file exists.
	    	if (srctyp.equals("W")) {
		    	leftInputObject.setFieldValue("LCLPTH", compModel.getFieldValue("LCLPTH1"));
		    	// A separate controller resolves the left local file, so the g_ fields of this
		    	// instance are left unchanged for it.
		    	CompareController compareController = new CompareController();
		    	leftFile = compareController.getLocalFile(leftInputObject, false);
		    	leftFile.setWritable(true);
		    	leftItem.setLocalFile(leftFile);
	    	} else {
		    	leftInputObject.setFieldValue("MDREQN", compModel.getFieldValue("MDREQN1"));
		    	leftInputObject.setFieldValue("SRCPTH", compModel.getFieldValue("SRCPTH1"));
		    	leftInputObject.setFieldValue("SRCFIL", compModel.getFieldValue("SRCFIL1"));
		    	leftInputObject.setFieldValue("DSPNAM", compModel.getFieldValue("DSPNAM1"));
		    	leftInputObject.setFieldValue("UNZIP", compModel.getFieldValue("UNZIP1"));
		    	
	    		// An editable left side keeps the full RemoteFileInformation, which the OKCLEAN
	    		// branch needs for the lock and the editor listener.
	    		if (editable) {
			    	leftItem.setRemoteFileInformation(getRemoteFileInformation(compModel, leftInputObject, editable, null));
			    	leftFile = leftItem.getRemoteFileInformation().getLocalInputFile();
	    		} else {
			    	// Read-only remote sides go through getRemoteFile, which returns only the
			    	// local copy.
			    	leftFile = getRemoteFile(leftInputObject, editable, null);
	    		}
	    	}
    	} catch (UserException e) {
    		// Errors are shown asynchronously so this job thread does not wait for the user; the
    		// compare still opens, with the placeholder text.
    		Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					MessageDialog.openError(Display.getDefault().getActiveShell(), "Error accessing first file compare information", e.getMessage());
				}
			});
    		workspaceFileString = "source not found";
    	}
    	
    	// When the fetch failed, leftFile stays null and the item gets the empty or source not
    	// found text instead.
    	if (leftFile != null) {
    		// an editable file is not given as contents to the compare
    		if (!editable) {
    			// A read-only left side gets the file's text as its contents; an editable one is
    			// backed by the file itself.
    			workspaceFileString = MdFileUtil.getFileAsString(leftFile);
		    	leftItem.setContents(workspaceFileString);
    		}
    		// The file extension is used as the item type, for example cbl for a file named A.cbl.
    		leftItem.setType(FilenameUtils.getExtension(leftFile.getName()));
    	} else {
    		leftItem.setContents(workspaceFileString);
    	}
    	
    	CompareInputObject rightInputObject = new CompareInputObject();
    	rightInputObject.setSessionId(compModel.getSessionId());
    	
    	// The right side gets the same treatment, except that it is never editable and its name
    	// becomes the local file name once the file is found.
    	workspaceFileString = "";
    	ICompareItem rightItem = MdUtil.createCompareItem();
    	rightItem.setName(compModel.getFieldValue("DSPNAM2"));
		compareConfiguration.setRightLabel(rightItem.getName());
    	
    	File rightFile = null;
    	
    	srctyp = compModel.getFieldValue("SRCTYP2");
    	
    	try {
	    	// A W right side reads LCLPTH2 through this same instance, so the g_ fields now
	    	// describe the right file.
	    	if (srctyp.equals("W")) {
		    	rightInputObject.setFieldValue("LCLPTH", compModel.getFieldValue("LCLPTH2"));
		    	rightFile = getLocalFile(rightInputObject, false);
	    	} else {
		    	rightInputObject.setFieldValue("SRCPTH", compModel.getFieldValue("SRCPTH2"));
		    	rightInputObject.setFieldValue("SRCFIL", compModel.getFieldValue("SRCFIL2"));
		    	rightInputObject.setFieldValue("DSPNAM", compModel.getFieldValue("DSPNAM2"));
		    	rightInputObject.setFieldValue("UNZIP", compModel.getFieldValue("UNZIP2"));
		    	// Unlike the left side, no MDREQN is copied, because read-only fetches do not use
		    	// it.
		    	rightFile = getRemoteFile(rightInputObject, false, null);//no editing so no progress bar	    		
	    	}
    	} catch (UserException e) {
    		Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					MessageDialog.openError(Display.getDefault().getActiveShell(), "Error accessing second file compare information", e.getMessage());
				}
			});
    		workspaceFileString = "source not found";
    	}
    	
    	// With a file present the display name DSPNAM2 is replaced by the file's own name, for
    	// example the DSPNAM value used when the copy was created.
    	if (rightFile != null) {
    		workspaceFileString = MdFileUtil.getFileAsString(rightFile);
    		rightItem.setName(rightFile.getName());
    		rightItem.setType(FilenameUtils.getExtension(rightFile.getName()));
    	}
    	// Contents are set in every case: the file text, an empty string, or source not found.
    	rightItem.setContents(workspaceFileString);
    	
    	CompareInputObject ancestorInputObject = new CompareInputObject();
    	ancestorInputObject.setSessionId(compModel.getSessionId());
    	
    	// The ancestor item is always created, but only a non-empty SRCTYP3 fills it and turns the
    	// compare into a three-way one.
    	workspaceFileString = "";
    	ICompareItem ancestorItem = MdUtil.createCompareItem();
    	ancestorItem.setName(compModel.getFieldValue("DSPNAM3"));
		compareConfiguration.setAncestorLabel(ancestorItem.getName());
    	
    	File ancestorFile = null;
    	
    	srctyp = compModel.getFieldValue("SRCTYP3");
    	boolean hasAncestor = false;
    	// Two selected objects leave SRCTYP3 unset, so hasAncestor stays false and a two-way input
    	// is used.
    	if (!srctyp.equals("")) {
    		hasAncestor = true;
	    	try {
		    	if (srctyp.equals("W")) {
			    	ancestorInputObject.setFieldValue("LCLPTH", compModel.getFieldValue("LCLPTH3"));
			    	ancestorFile = getLocalFile(ancestorInputObject, false);
		    	} else {
			    	ancestorInputObject.setFieldValue("SRCPTH", compModel.getFieldValue("SRCPTH3"));
			    	ancestorInputObject.setFieldValue("SRCFIL", compModel.getFieldValue("SRCFIL3"));
			    	ancestorInputObject.setFieldValue("DSPNAM", compModel.getFieldValue("DSPNAM3"));
			    	ancestorInputObject.setFieldValue("UNZIP", compModel.getFieldValue("UNZIP3"));
			    	ancestorFile = getRemoteFile(ancestorInputObject, false, null);	
		    	}
	    	} catch (UserException e) {
	    		Display.getDefault().asyncExec(new Runnable() {
    				public void run() {
    					MessageDialog.openError(Display.getDefault().getActiveShell(), "Error accessing third file compare information", e.getMessage());
    				}
    			});
	    		workspaceFileString = "source not found";
	    	}
	    	
	    	// Same rules as for the right side: the file name and extension replace the display
	    	// name, and a failed fetch leaves the placeholder.
	    	if (ancestorFile != null) {
	    		workspaceFileString = MdFileUtil.getFileAsString(ancestorFile);
	    		ancestorItem.setName(ancestorFile.getName());
	    		ancestorItem.setType(FilenameUtils.getExtension(ancestorFile.getName()));
	    	}
	    	// Set only when an ancestor was requested; otherwise the ancestor item keeps no
	    	// contents.
	    	ancestorItem.setContents(workspaceFileString);
    	}
    	
    	//store the response in the history
    	storeInHistory(leftItem, rightItem, ancestorItem, inOperation);
    	
    	// CompareInput3Way also receives the ancestor; both input types are titled with the left
    	// item's name.
    	if (hasAncestor) {
	    	CompareInput3Way compareInput = new CompareInput3Way(compareConfiguration);
	    	compareInput.setLeft(leftItem);
	    	compareInput.setRight(rightItem);
	    	compareInput.setAncestor(ancestorItem);
	    	compareInput.setTitle("Compare: " + leftItem.getName());
	    	
	    	openCompareEditor(compareInput);
    	} else {
	    	CompareInput2Way compareInput = new CompareInput2Way(compareConfiguration);
	    	compareInput.setLeft(leftItem);
	    	compareInput.setRight(rightItem);
	    	compareInput.setTitle("Compare: " + leftItem.getName());
	    	
	    	openCompareEditor(compareInput);
    	}
    	
    	// Only OKCLEAN leads to a lock or a cleanup; OKNOCLEAN opens the compare and does nothing
    	// more.
    	if (control.equals("OKCLEAN")) {

			// The editor is looked up by its two items, after the syncExec in openCompareEditor
			// has opened it.
			IEditorPart editorPart = EditorController.findCompareEditorPart(leftItem, rightItem);

			// The lock is taken only if the editor was found and the left side is editable; every
			// other OKCLEAN case sends CLEANUP at once.
			if (editorPart != null && editable) {
				// The thread object ties the left file's remote information to the editor, its
				// part listener and the CLEANUP request code.
				FileThreadObject fto = new FileThreadObject(leftItem.getRemoteFileInformation());

				MdCompareEditorPartListener partListener = new MdCompareEditorPartListener();
				partListener.setEditorId(editorPart.getEditorSite().getId());
				partListener.setFileThreadObject(fto);
				// The part listener is registered on the editor's page and keeps the editor id so
				// it can recognise this editor.
				editorPart.getEditorSite().getPage().addPartListener(partListener);
				
				fto.setEditorPart(editorPart);
				fto.setEditorPartListener(partListener);
				fto.setCleanupRequestCode("CLEANUP");
			
				ConnectionController connController = new ConnectionController();
				// The lock uses the left side's MDREQN, which was copied only in the remote
				// branch.
				connController.doLock(compModel.getSessionId(), leftInputObject.getFieldValue("MDREQN"), fto);
			} else {	
				// The compare reply is reused as the cleanup request by changing only its request
				// code.
				inOperation.setRequestCode("CLEANUP");
				FileController.cleanupFile(inOperation, compModel);
			}
    	}
    }
    
    /**
     * Open the Compare editor.
     * Needs to run in UI thread
     * @param compareInput
     */
    private void openCompareEditor(final MdCompareEditorInput compareInput) {
    	
    	//need to run it in the UI thread
  		Display.getDefault().syncExec(new Runnable() {
  			// CompareUI.openCompareEditor has to run on the display thread; syncExec waits for it,
  			// so the editor exists when openCompareView continues.
  			public void run() {
  				CompareUI.openCompareEditor(compareInput);
  			}
  		});
    }
    
    /**
     * Store the contents in the history
     * @param leftItem
     * @param rightItem
     * @param ancestorItem
     * @param inOperation
     */
    private void storeInHistory(ICompareItem leftItem, ICompareItem rightItem, ICompareItem ancestorItem, Operation inOperation) {
    	// Example: items A.cbl and B.cbl with no ancestor name give the history file name
    	// A.cbl_-_B.cbl.
    	StringBuffer fileName = new StringBuffer();
    	fileName.append(leftItem.getName());
    	fileName.append("_-_");
    	fileName.append(rightItem.getName());
    	// A null or empty ancestor name adds nothing, so two-way compares get no trailing
    	// separator.
    	if (ancestorItem.getName() != null && !ancestorItem.getName().equals("")) {
        	fileName.append("_-_");
        	fileName.append(ancestorItem.getName());
    	}
    	// History is kept in one folder per host: the last-compare folder plus the host of the
    	// session stored in g_sessionId.
    	String filePath = MdPlugin.MDCMS_FOLDER_PATH_COMPARE_LAST + File.separator + ConnectionController.getHost(g_sessionId);
    	
    	// The stored object is the compare reply, not the file contents.
    	MdFileUtil.storeObject(filePath, fileName.toString(), inOperation);
    	
    	// Runs after each store, on the same per-host folder.
    	MdFileUtil.deleteOldestFiles(filePath);
    }
	
    /**
     * Performs comparison of the objects selected in a view
     * @param selectedObjects
     * @param function
     */
    public void compareActionFromViews(List<IModel> selectedObjects, int function) {
    	// The caller must pass at least one object; only the first three are read.
    	int selectedObjectCounter = selectedObjects.size();
    	
    	//get first object type
    	IModel selectedObject = selectedObjects.get(0);
    	// The new model takes the session of the first object, and all its sides share that
    	// session.
    	IModel compModel = new Comparison();
    	compModel.setSessionId(selectedObject.getSessionId());
    	String srctypValue = null;
    	String mdpathValue = null;
    	
    	// The first object's class sets the source type for every side: MdObject gives R, IHObject
    	// or ObjectHistory gives A, IFSFileObject gives I, and any other class gives W.
    	if (selectedObject instanceof MdObject) {
    		srctypValue = "R";
    	} else if (selectedObject instanceof IHObject || selectedObject instanceof ObjectHistory) {
    		srctypValue = "A";
    	} else if (selectedObject instanceof IFSFileObject) {
    		srctypValue = "I";
    		mdpathValue = selectedObject.getFieldValue("MDPATH");
    	} else {
    		srctypValue = "W";
    	}
    	
    	// Only IFS objects use MDPATH; every other object, and an IFS object with no MDPATH, falls
    	// back to MDFOLB.
    	if (mdpathValue == null) {
    		mdpathValue = selectedObject.getFieldValue("MDFOLB");
    	}
    	
    	// Side 1 is always taken from the first object's MDREQN, path and MDOBJN.
    	compModel.putField(new Field("SRCTYP1", srctypValue));
    	compModel.putField(new Field("MDREQN1", selectedObject.getFieldValue("MDREQN")));
    	compModel.putField(new Field("MDPATH1", mdpathValue));
    	compModel.putField(new Field("MDFILE1", selectedObject.getFieldValue("MDOBJN")));
    	
    	// Function 4 builds side 2 from fields of the same first object instead of from a second
    	// selection.
    	if (function == 4) {
    		//get the element ILISLB
    		String ilislbValue = selectedObject.getFieldValue("ILISLB");
    		// An ILISLB of *IFS or empty makes side 2 type I, with ILILIB as its path; any other
    		// non-null value makes it type M with library, file and member fields.
    		if (ilislbValue != null && (ilislbValue.equals("*IFS") || ilislbValue.equals(""))) {
    			//remote file
    			compModel.setFieldValue("SRCTYP2", "I");
    			compModel.setFieldValue("MDPATH2", selectedObject.getFieldValue("ILILIB"));
    			//the name of the object is MDSRCN, or MDOBJN when MDSRCN is empty
    			String mdsrcnValue = selectedObject.getFieldValue("MDSRCN");
    			if (mdsrcnValue != null && !mdsrcnValue.trim().equals("")) {
        			compModel.setFieldValue("MDFILE2", mdsrcnValue);
    			} else {
    				compModel.setFieldValue("MDFILE2", selectedObject.getFieldValue("MDOBJN"));
    			}
    		} else {
    			//source member
    			compModel.setFieldValue("SRCTYP2", "M");
    			//MDSLIB
    			compModel.setFieldValue("MDSLIB2", ilislbValue);
    			//MDSFIL
    			compModel.setFieldValue("MDSFIL2", selectedObject.getFieldValue("ILISFL"));
    			//MDSMBR
    			compModel.setFieldValue("MDSMBR2", selectedObject.getFieldValue("MDSRCN"));
    		}
   
    	} else {
    		
    		// Side 2 and side 3 reuse the first object's source type, and each falls back to
    		// MDFOLB in the same way as side 1.
    		if (selectedObjectCounter > 1) {
	    		IModel secondObject = selectedObjects.get(1);
		    	String secondMdpathValue = null;
		    	if (srctypValue.equals("I")) {
		        	secondMdpathValue = secondObject.getFieldValue("MDPATH");
		    	}
		    	if (secondMdpathValue == null) {
		    		secondMdpathValue = secondObject.getFieldValue("MDFOLB");
		    	}
    	    	compModel.putField(new Field("SRCTYP2", srctypValue));
    	    	compModel.putField(new Field("MDREQN2", secondObject.getFieldValue("MDREQN")));
    	    	compModel.putField(new Field("MDPATH2", secondMdpathValue));
    	    	compModel.putField(new Field("MDFILE2", secondObject.getFieldValue("MDOBJN")));
    		}
    		
    		// A third selection adds side 3, which later makes openCompareView use a three-way
    		// compare.
    		if (selectedObjectCounter > 2) {
	    		IModel thirdObject = selectedObjects.get(2);
		    	String thirdMdpathValue = null;
		    	if (srctypValue.equals("I")) {
		    		thirdMdpathValue = thirdObject.getFieldValue("MDPATH");
		    	}
		    	if (thirdMdpathValue == null) {
		    		thirdMdpathValue = thirdObject.getFieldValue("MDFOLB");
		    	}
    	    	compModel.putField(new Field("SRCTYP3", srctypValue));
    	    	compModel.putField(new Field("MDREQN3", thirdObject.getFieldValue("MDREQN")));
    	    	compModel.putField(new Field("MDPATH3", thirdMdpathValue));
    	    	compModel.putField(new Field("MDFILE3", thirdObject.getFieldValue("MDOBJN")));
    		}
    	}
    	
    	// The model holds only fields at this point; compareAction sends it with no request code.
    	compareAction(compModel);
    }
    
    /**
     * Performs comparison of the workspace files selected in the navigator
     * @param selectedObjects
     * @param sessionId
     */
    public void compareActionFromNavigator(List<Object> selectedObjects, Integer sessionId) {
    	// Every element must be an IFile, because each one is cast without a check.
    	int selectedObjectCounter = selectedObjects.size();
    	//get first selected file
    	IModel compModel = new Comparison();
    	compModel.setSessionId(sessionId);
    	IFile ifile = (IFile)selectedObjects.get(0);
    	
    	compModel.putField(new Field("SRCTYP1", "W"));
    	// LCLPTH holds the file's absolute location on disk, which getLocalFile later opens with
    	// java.io.File.
    	compModel.putField(new Field("LCLPTH1", ifile.getLocation().toFile().getAbsolutePath()));
    	// MDFILE holds only the name part of the workspace file name.
    	compModel.putField(new Field("MDFILE1", FilenameUtils.getName(ifile.getName())));
    	
    	// Each extra selection adds a W side; the model fields hold nothing beyond a third one.
    	if (selectedObjectCounter > 1) {
    		//get second object
	    	IFile secondFile = (IFile)selectedObjects.get(1);
	    	compModel.putField(new Field("SRCTYP2", "W"));
	    	compModel.putField(new Field("LCLPTH2", secondFile.getLocation().toFile().getAbsolutePath()));
	    	compModel.putField(new Field("MDFILE2", FilenameUtils.getName(secondFile.getName())));
    	}
    	
    	if (selectedObjectCounter > 2) {
    		//get third object
	    	IFile thirdFile = (IFile)selectedObjects.get(2);
	    	compModel.putField(new Field("SRCTYP3", "W"));
	    	compModel.putField(new Field("LCLPTH3", thirdFile.getLocation().toFile().getAbsolutePath()));
	    	compModel.putField(new Field("MDFILE3", FilenameUtils.getName(thirdFile.getName())));
    	}
    	
    	compareAction(compModel);
    }
    
	/**
	 * Open the file in local path
	 * @param leftInputObject
	 * @param isEditable
	 * @throws UserException 
	 */
	public File getLocalFile(CompareInputObject leftInputObject, boolean isEditable) throws UserException {
		// Sets the shared g_localFilePathName and g_localInputFile fields as well as returning the
		// file; isEditable is not read.
		g_localFilePathName = leftInputObject.getFieldValue("LCLPTH");
		g_localInputFile = new File(g_localFilePathName);
		
		// Only existence is checked; the path is used exactly as given.
		if (!g_localInputFile.exists()) {
			throw new UserException(UserException.LOCAL_FILE_DOES_NOT_EXIST, g_localFilePathName);
		}
		return g_localInputFile;
	}
			
	/**
	 * Open the file that is checked out
	 * @param compModel
	 * @throws UserException
	 */
	private RemoteFileInformation getRemoteFileInformation(IModel compModel, CompareInputObject inputObject, boolean isEditable, IProgressMonitor progressMonitor) throws UserException {

		//used to run the operation in the background together with the progress bar
		if (progressMonitor == null) {
			// A null monitor is replaced so that the copy and unzip calls always receive a
			// monitor.
			progressMonitor = new NullProgressMonitor();
		}

		// The session and repository come from the input object and are written into the g_ fields
		// that createIFSFile and createLocalPathName read.
		g_sessionId = inputObject.getSessionId();
		g_repository = ConnectionController.getRepository(g_sessionId);
		
		RemoteFileInformation remoteFileInformation = new RemoteFileInformation();
		remoteFileInformation.setForEdit(isEditable);
		remoteFileInformation.setSessionId(g_sessionId);

		//use the response operation of the comparison, marked for edit
		Operation operation = compModel.getResponseOperation();
		// This changes the model's stored reply itself, and the same Operation object is also the
		// one kept in the returned information.
		operation.setAction("EDIT");
		remoteFileInformation.setOperation(operation);

		//1 set the MDREQN of the file
		remoteFileInformation.setMdreqn(inputObject.getFieldValue("MDREQN"));

		//get the server file (IFS file)
		this.createIFSFile(inputObject);
		// createIFSFile has just set g_ifsInputFile, or thrown if the server file is missing.
		remoteFileInformation.setIfsFile(g_ifsInputFile);

		//2 Create the path of the file that has to be stored in local (compare folder)
		//3 Add the actual file name -> localFilePathName
		this.createLocalPathName(inputObject);
		// Both path steps must run after createIFSFile and before createLocalInputFile, because
		// the local file name comes from g_localPathName.
		this.createLocalFileName(inputObject);
		// Only the file path is stored here; the File itself is added once the copy has finished.
		remoteFileInformation.setLocalFilePathName(g_localFilePathName);

		//create the local file and copy the file from the server into it
		this.createLocalInputFile();
		// The zip target is created only for UNZIP inputs; otherwise the zip fields keep whatever
		// an earlier call left in them.
		if (inputObject.isFieldValue("UNZIP")) {
			this.createLocalZipInputFile();
		}

		// With UNZIP the server file is saved as SRCFIL in the ZIPPED folder, unzipped into the
		// DSPNAM file, and the zip copy is then deleted.
		if (inputObject.isFieldValue("UNZIP")) {
			MdFileUtil.copyIFSFileToLocal(g_ifsInputFile, g_localInputFileZip, progressMonitor, true);
			MdFileUtil.unzipSingleFile(g_localInputFileZip, g_localInputFile, progressMonitor);
			g_localInputFileZip.delete();
		} else {
			MdFileUtil.copyIFSFileToLocal(g_ifsInputFile, g_localInputFile, progressMonitor, true);
		}

	    // Returned with the copied local file, so the caller can use getLocalInputFile as the
	    // compare side.
	    remoteFileInformation.setLocalInputFile(g_localInputFile);
		
		return remoteFileInformation;
	}
			
	/**
	 * Copy the remote file to a local file
	 * @param inputObject
	 * @throws UserException
	 */
	private File getRemoteFile(CompareInputObject inputObject, boolean isEditable, IProgressMonitor progressMonitor) throws UserException {
		//used to run the operation in the background together with the progress bar 
		if (progressMonitor == null) {
			// Works like getRemoteFileInformation, but returns only the local file and does not
			// touch the model's reply.
			progressMonitor = new NullProgressMonitor();
		}

		// Overwrites the session and repository shared by the instance, so the fetches for the
		// sides must run one after another.
		g_sessionId = inputObject.getSessionId();
		g_repository = ConnectionController.getRepository(g_sessionId);

		//get the server file (IFS file)
		this.createIFSFile(inputObject);

		//2 Create the path of the file that has to be stored in local (compare folder)
		//3 Add the actual file name -> localFilePathName
		this.createLocalPathName(inputObject);
		// Checks that both the directory and the file name end up inside the compare folder before
		// anything is created.
		this.createLocalFileName(inputObject);

		//create the local file and copy the file from the server into it
		this.createLocalInputFile();
		// Without UNZIP the server file is copied straight into the local file named by DSPNAM.
		if (inputObject.isFieldValue("UNZIP")) {
			this.createLocalZipInputFile();
		}
	
		if (inputObject.isFieldValue("UNZIP")) {
			MdFileUtil.copyIFSFileToLocal(g_ifsInputFile, g_localInputFileZip, progressMonitor, true);
			MdFileUtil.unzipSingleFile(g_localInputFileZip, g_localInputFile, progressMonitor);
			g_localInputFileZip.delete();
		} else {
			MdFileUtil.copyIFSFileToLocal(g_ifsInputFile, g_localInputFile, progressMonitor, true);
		}
    	
    	// Returns the same File object that g_localInputFile holds.
    	return g_localInputFile;
	}

	/**
	 * Get the file from IFS
	 * @throws UserException 
	 */
	private void createIFSFile(CompareInputObject inputObject) throws UserException {
		// The connection comes from g_repository, so getRemoteFile or getRemoteFileInformation
		// must set that field first.
		AS400 as400 = g_repository.getiSeriesSession().getAs400();
		String sourcePath = inputObject.getFieldValue("SRCPTH");
		String fileName = inputObject.getFieldValue("SRCFIL");
		
		try {
			// The server file is located from SRCPTH and SRCFIL.
			g_ifsInputFile = MdFileUtil.createIFSFile(as400, g_sessionId, sourcePath, fileName);
			
			// A missing server file becomes a UserException that names the path and the file.
			if (!g_ifsInputFile.exists()) {
				throw new UserException(UserException.IFS_FILE_DOES_NOT_EXIST, sourcePath, fileName);
			}
		} catch (IOException e) {
			// IOException from the lookup is turned into a UserException that carries its message.
			throw new UserException(UserException.IFS_FILE_GET_PROBLEM, sourcePath, fileName, e.getMessage());
		}
	}
	
	/**
	 * Create the local path. It is formed by the compare folder + host + port + env + folder in repository (SRCPTH)
	 * @param inputObject
	 * @throws UserException 
	 */
	private void createLocalPathName(CompareInputObject inputObject) throws UserException {

		// Example: host h, port 446 and environment DEV with SRCPTH /src give the compare folder,
		// h, 446 and then DEVsrc, joined by separators.
		StringBuffer localPathBuff = new StringBuffer();
		
		try {
			localPathBuff.append(MdPlugin.MDCMS_FOLDER_PATH_COMPARE);
			localPathBuff.append(File.separatorChar);
	
			localPathBuff.append(g_repository.getHost());
			localPathBuff.append(File.separatorChar);
			// The port part and its separator appear only for ports above zero.
			if (g_repository.getPort() > 0) {
				localPathBuff.append(g_repository.getPort());
				localPathBuff.append(File.separatorChar);
			}
			// The environment is followed directly by SRCPTH, with no separator added here.
			if (!"".equals(g_repository.getEnvironment())) {
				localPathBuff.append(g_repository.getEnvironment());
			}
			// SRCPTH is trimmed first, so leading or trailing blanks do not become part of the
			// directory.
			localPathBuff.append(inputObject.getFieldValue("SRCPTH").trim());
	
			g_localPathName = localPathBuff.toString();
			// Only the plain path goes through cleanupMultiSlash; the ZIPPED path below is taken
			// from the buffer as it was before that call.
			g_localPathName = MdUtil.cleanupMultiSlash(g_localPathName);
			
			MdLog.logDebug(LOG, "localPathName: " + g_localPathName);
			
			// Without UNZIP, g_localZipPathName keeps its earlier value.
			if (inputObject.isFieldValue("UNZIP")) {
				localPathBuff.append(File.separatorChar);
				localPathBuff.append("ZIPPED");
				g_localZipPathName = localPathBuff.toString();
			}
		} catch (Exception e) {
			// UserExceptions pass through unchanged; any other exception becomes
			// LOCAL_FILE_PATH_NOT_CREATED carrying its message.
			if (e instanceof UserException) {
				throw (UserException)e;
			} else {
				throw new UserException(UserException.LOCAL_FILE_PATH_NOT_CREATED, g_localFilePathName, e.getMessage());
			}
		}
	}
	
	/**
	 * Append to the local path name the file name
	 * @param inputObject
	 * @throws UserException 
	 */
	private void createLocalFileName(CompareInputObject inputObject) throws UserException {
		// The directory is checked before DSPNAM is appended, and the combined path is checked
		// after.
		checkInsideCompareFolder(g_localPathName);
		// FilenameUtils.concat joins DSPNAM to the directory; an absolute DSPNAM replaces the
		// directory, and that result is then caught by the check below.
		g_localFilePathName = FilenameUtils.concat(g_localPathName, inputObject.getFieldValue("DSPNAM").trim());
		checkInsideCompareFolder(g_localFilePathName);
		
		if (inputObject.isFieldValue("UNZIP")) {
			checkInsideCompareFolder(g_localZipPathName);
			// The zipped copy takes the server file's own name, SRCFIL.
			g_localZipFilePathName = FilenameUtils.concat(g_localZipPathName, inputObject.getFieldValue("SRCFIL"));
			checkInsideCompareFolder(g_localZipFilePathName);
		}
	}

	/**
	 * Check that the given local path lies within the compare folder
	 * @param pathName
	 * @throws UserException
	 */
	private void checkInsideCompareFolder(String pathName) throws UserException {
		// Paths are compared after canonicalisation, so .. segments and symbolic links are
		// resolved before the containment test.
		try {
			// String.valueOf lets a null compare folder become the path null rather than throw
			// here.
			File base = new File(String.valueOf(MdPlugin.MDCMS_FOLDER_PATH_COMPARE)).getCanonicalFile();
			// Path.startsWith compares whole name elements, so a sibling folder whose name merely
			// begins with the compare folder's name does not match.
			if (pathName == null || !new File(pathName).getCanonicalFile().toPath().startsWith(base.toPath())) {
				throw new UserException(UserException.LOCAL_FILE_PATH_NOT_CREATED, String.valueOf(pathName), base.getPath());
			}
		} catch (IOException e) {
			// An IOException from resolving either path is reported with the same code as a path
			// outside the folder.
			throw new UserException(UserException.LOCAL_FILE_PATH_NOT_CREATED, String.valueOf(pathName), e.getMessage());
		}
	}
	
	/**
	 * Create the local input file
	 * @throws UserException
	 */
	private void createLocalInputFile() throws UserException {

		// An existing local file is reused as it is; the copy that follows writes the server
		// contents into it.
		File file = new File(g_localFilePathName);
		// Missing parent directories are created only when the file itself does not exist.
		if (!file.exists()) {
			//create the folder where we put the local file
			File pathFile = new File(g_localPathName);
			if (!pathFile.exists()) {
				try {
					FileUtils.forceMkdir(pathFile);
				} catch (IOException e) {
					MdLog.logError(LOG, e);
					throw new UserException(Resource.getUserExceptionString(UserException.LOCAL_DIRS_NOT_CREATED, g_localPathName, e.getLocalizedMessage()));
				}
			}

			try {
				// createNewFile returning false is treated as a failure and reported with its own
				// message.
				boolean ok = file.createNewFile();
				if (!ok) {
					throw new UserException(Resource.getUserExceptionString(UserException.LOCAL_FILE_NOT_CREATED, g_localFilePathName, Resource.getMessageResourceString(MessageCode.FILE_CREATE_NEW_UNSUCCESSFULL)));
				}
			} catch (IOException e) {
				throw new UserException(Resource.getUserExceptionString(UserException.LOCAL_FILE_NOT_CREATED, g_localFilePathName, e.getMessage()));
			}
		}

		// Sets the shared field that the copy steps and the callers read; it is set only when no
		// exception was thrown.
		g_localInputFile = file;
	}

	/**
	 * Create the local file that receives the zipped remote file
	 * @throws UserException
	 */
	private void createLocalZipInputFile() throws UserException {

		// Mirrors createLocalInputFile, using the zip path and directory that createLocalFileName
		// and createLocalPathName set for UNZIP inputs.
		File file = new File(g_localZipFilePathName);
		if (!file.exists()) {
			//create the folder where we put the local file
			File pathFile = new File(g_localZipPathName);
			if (!pathFile.exists()) {
				try {
					FileUtils.forceMkdir(pathFile);
				} catch (IOException e) {
					MdLog.logError(LOG, e);
					throw new UserException(Resource.getUserExceptionString(UserException.LOCAL_DIRS_NOT_CREATED, g_localZipPathName, e.getLocalizedMessage()));
				}
			}

			try {
				boolean ok = file.createNewFile();
				if (!ok) {
					throw new UserException(Resource.getUserExceptionString(UserException.LOCAL_FILE_NOT_CREATED, g_localZipFilePathName, Resource.getMessageResourceString(MessageCode.FILE_CREATE_NEW_UNSUCCESSFULL)));
				}
			} catch (IOException e) {
				throw new UserException(Resource.getUserExceptionString(UserException.LOCAL_FILE_NOT_CREATED, g_localZipFilePathName, e.getMessage()));
			}
		}

		// This file is deleted by the callers once it has been unzipped.
		g_localInputFileZip = file;
	}
}
