/*
 * Opens a repository object's source in an Eclipse editor, either from a local working copy or
 * after fetching it from the remote server. processSourceWithJob runs processSource in a
 * background Job. processSource, viewEditSource and getFile reject folders, try the local file
 * named by the MDFOLB and LCLNAM fields, and go remote when the object is committed or no local
 * copy exists. The remote path builds a file model, decides whether RSE may be used, resolves a
 * RemoteFileInformation and lets openEditorHandling try RSE first, falling back to downloading a
 * local copy. Editors open on the UI thread through syncExec, with results passed back in instance
 * fields; forEdit and editorId are instance state too, so concurrent opens on one instance would
 * share them.
 */
package com.md.mdcms.controller;

import com.ibm.etools.systems.editor.SystemTextEditor;
import com.md.mdcms.MdFileUtil;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.MessageCode;
import com.md.mdcms.Resource;
import com.md.mdcms.exception.UserException;
import com.md.mdcms.ibm.IBMHelper;
import com.md.mdcms.model.ArchiveFileView;
import com.md.mdcms.model.CompareRFPWithBranch;
import com.md.mdcms.model.FTPLogs;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.GITLogs;
import com.md.mdcms.model.IFSFileObject;
import com.md.mdcms.model.IHObject;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.ITreeObject;
import com.md.mdcms.model.JiraLogs;
import com.md.mdcms.model.MailLogs;
import com.md.mdcms.model.MdFile;
import com.md.mdcms.model.MdMessage;
import com.md.mdcms.model.ObjectHistory;
import com.md.mdcms.model.Operation;
import com.md.mdcms.model.PipeLogs;
import com.md.mdcms.model.RemoteFileInformation;
import com.md.mdcms.model.SFTPLogs;
import com.md.mdcms.model.SVNLogs;
import com.md.mdcms.model.SnowLogs;
import com.md.mdcms.model.TreeObject;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart3;
import org.eclipse.ui.ide.IDE;
import org.eclipse.wb.swt.MyOwnThread;

public class FileSourceController extends EditorController {
	private static Logger LOG = LogManager.getLogger(FileSourceController.class);
	/**
	 * Carries the editor opened inside a syncExec runnable back to the calling thread; it is reset
	 * to null at the start of each open.
	 */
	private IEditorPart editorPartToReturn = null;
	/**
	 * Set only by viewEditSource; while non-null, openLocalFileProgrammaticaly opens no editor and
	 * returns null.
	 */
	private String editorId = null;
	/**
	 * Set by processSource and read when building RemoteFileInformation and when deciding to mark
	 * the file model READONLY. viewEditSource and getFile keep whatever value the last
	 * processSource call left, initially true.
	 */
	private boolean forEdit = true;
	/**
	 * A runnable passed to syncExec cannot throw a checked exception to its caller, so a failure
	 * inside it is recorded here and checked right after the call.
	 */
	private boolean g_exception_occured = false;
	/**
	 * Kept in a field because the job's own run method refers back to it.
	 */
	private Job job = null; 
	/**
	 * Set just before a file is handed to RSE and cleared again if that fails; while set, the
	 * job-done listener shows no cancel dialog.
	 */
	private boolean isFromCancelledNoShow = false;

	/**
	 * Asynchronously on the UI thread, runs MyOwnThread in a cancelable ProgressMonitorDialog on a
	 * new shell; the method returns before the dialog starts.
	 */
	public void processSourceWithJob2(Composite parent,
                final IModel currentObject,
                final boolean archived,
                final boolean committed,
                final boolean forEdit,
                final TableViewer tableViewer,
                final String location
                ) throws Exception {

		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
                ProgressMonitorDialog pmd = null;
                try {
                    pmd = new ProgressMonitorDialog(new Shell());
                    IRunnableWithProgress op = new MyOwnThread(10, pmd);
                    // fork=true runs op outside the UI thread and cancelable=true enables the
                    // cancel button; failures from op arrive wrapped in InvocationTargetException
                    // and are only printed.
                    pmd.run(true, true, op);
        } catch (InvocationTargetException ex) {
          ex.printStackTrace();
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }
        }
		});
	} 
	
	/**
	 * Schedules a user Job that records the commit and archive flags on the model and calls
	 * processSource off the UI thread, returning right after scheduling. Exceptions are reported
	 * to the user as an MdMessage and logged instead of being thrown; a NullPointerException is
	 * only logged.
	 */
	public void processSourceWithJob(final Composite parent,
			                         final IModel currentObject,
			                         final boolean archived,
			                         final boolean committed,
			                         final boolean forEdit,
			                         final TableViewer tableViewer,
			                         final String location
			                         ) throws Exception {
		job = new Job("Open object to " +
		              (forEdit?"edit":"view")) {
			protected IStatus run(IProgressMonitor monitor) {
				// UNKNOWN gives an indeterminate progress bar, since no total amount of work is
				// known before the download.
				monitor.beginTask("Open object - " + currentObject.toString() + " in progress - please wait", IProgressMonitor.UNKNOWN);
				MdLog.logDebug(LOG, "OPEN OBJECT: Job to open object: " + 
							   currentObject.toString() + " started");
				try {
					// Only true flags are written, so a false argument leaves any existing COMMIT
					// or ARCHIVED field untouched; prepareFileObject later reads ARCHIVED to
					// choose the file model.
					if (committed) {
						MdLog.logDebug(LOG, "OPEN OBJECT: committed: " + committed);
						currentObject.putField(new Field("COMMIT", String.valueOf(true)));
					}
					if (archived) {
						MdLog.logDebug(LOG, "OPEN OBJECT: archived: " + archived);
						currentObject.putField(new Field("ARCHIVED", String.valueOf(archived)));
					}
					processSource(parent, currentObject, committed, forEdit, monitor);
				} catch (Exception e) {
					if (!(e instanceof NullPointerException)) {
                  new MdMessage(currentObject, location, 20, "Information",
					            e.getLocalizedMessage(), true);
					}
                 MdLog.logError(e);
				}
				if (monitor.isCanceled()) {
		          job.done(Status.CANCEL_STATUS); 
				}
				monitor.done();
				MdLog.logDebug(LOG, "OPEN OBJECT: processSourceWithJob is done");
				job.done(Status.OK_STATUS);
				// setFocus must run on the UI thread, so returning focus to the table is posted
				// with asyncExec.
				if (tableViewer != null) {
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							tableViewer.getControl().setFocus();
						}
					});
				}
				return Status.OK_STATUS;
			}
		};
		// Reacts to any non-OK job result with an information dialog, unless isFromCancelledNoShow
		// is set because RSE has taken over the file.
		job.addJobChangeListener(new JobChangeAdapter() {
			public void done(IJobChangeEvent event) {
				if (!event.getResult().isOK()) {
					// Dialogs must open on the UI thread; syncExec holds the listener until the
					// user closes it.
					Display.getDefault().syncExec(new Runnable() {
						public void run() {
							if (!isFromCancelledNoShow) {
								MessageDialog.openInformation(Display.getDefault().getActiveShell(), 
									"Job has been canceled",
									"The open source job for " + currentObject.toString() +
							        " has been canceled" + "\n" +
							        "You might only see the partial downloaded file!");
							}
						}
					});
				}
			}
		});
		// A user job is shown with progress feedback, from which the user can cancel it or send it
		// to the background.
		job.setUser(true);      
		job.schedule();
	}

	/**
	 * Example: committed=false with a local file present opens it locally and never goes remote;
	 * with no local file and no CMTOPT field it goes remote; with no local file but CMTOPT set it
	 * throws UserException. committed=true skips the local check entirely.
	 */
	public void processSource(Composite parent, IModel currentObject, boolean committed, boolean forEdit, IProgressMonitor monitor) throws Exception{
		this.forEdit = forEdit;
       	// Committed objects always go remote; uncommitted ones only when the local copy is
       	// missing.
       	boolean remote = committed;
      	File localFileToOpen = null;

		/* object can be MDDIRF => Folder */
      	if (currentObject.isFieldValue("MDDIRF")) {
      		// An object flagged MDDIRF is a folder and cannot be opened in an editor.
      		throw new UserException(Resource.getString(UserException.PROPS_FILE, UserException.FOLDER_NOT_EDITABLE));
      	}
      	
		/* object can be local => stored in MDFOLB and LCLNAM */
		if (!committed) {
          	localFileToOpen = MdFileUtil.getLocalFileToOpen(currentObject, "MDFOLB", "LCLNAM", null);
          	if (localFileToOpen == null) {
          		// With CMTOPT set, a missing local file ends in an error rather than a fallback to
          		// the remote copy.
          		if (currentObject.isFieldValue("CMTOPT")) {
          			throw new UserException(Resource.getString(UserException.PROPS_FILE, UserException.NOT_POSSIBLE_TO_OPEN_FILE));         		
          		}
          		// Object local not possible to open locally
          		remote = true;
          	} else {
          		monitor.subTask("open file locally");
          		if (forEdit) {
          			MdLog.logDebug(LOG, "OPEN OBJECT: file is local - openLocalFileProgrammaticaly");
          			IEditorPart editorPart = openLocalFileProgrammaticaly(localFileToOpen);
            		// The instanceof check is also false for a null result, so part properties are
            		// only set when an editor actually came back.
            		if (editorPart instanceof IWorkbenchPart3) {
            			MdLog.logDebug(LOG, "OPEN OBJECT: " + (editorPart == null?null:editorPart.toString()));
            			// The part properties mark the opened editor as a local, editable source
            			// with its request, path and file name.
            			IWorkbenchPart3 ste = (IWorkbenchPart3) editorPart;
            			ste.setPartProperty("LOCAL", "true");
            			ste.setPartProperty("MDREQN", currentObject.getFieldValue("MDREQN"));
            			ste.setPartProperty("MDPATH", currentObject.getFieldValue("MDFOLB"));
            			ste.setPartProperty("MDFILE", currentObject.getFieldValue("LCLNAM"));
            			ste.setPartProperty("EDITSRC", "true");
            		}
          		} else {
          			MdLog.logDebug(LOG, "OPEN OBJECT: file is local - openLocalFileProgrammaticalyView");
                    // View mode opens a read-only temporary copy, so the working file itself
                    // cannot be changed from this editor.
                    openLocalFileProgrammaticalyView(localFileToOpen);
          		}
          	}
		}
		
		if (remote) {
			MdLog.logDebug(LOG, "OPEN OBJECT: object is REMOTE AND COMMITTED - handleOpeningFileFromRemoteLocation");
			monitor.subTask("open file from remote location");
			handleOpeningFileFromRemoteLocation(currentObject, committed, monitor);
		}
	}
    
	/**
	 * Makes the same local-or-remote decision as processSource but first stores editorId. It does
	 * not set forEdit, so the remote path uses the value left by the last processSource call.
	 */
	public void viewEditSource(final Composite parent, final IModel currentObject, final String editorId, final boolean committed, final IProgressMonitor monitor) throws Exception{
		this.editorId = editorId;
       	boolean remote = committed;
      	File localFileToOpen = null;

      	if (currentObject.isFieldValue("MDDIRF")) {
      		throw new UserException(Resource.getString(UserException.PROPS_FILE, UserException.FOLDER_NOT_EDITABLE));
      	}
      	
		/* object can be local => stored in MDFOLB and LCLNAM */
		if (!committed) {
          	localFileToOpen = MdFileUtil.getLocalFileToOpen(currentObject, "MDFOLB", "LCLNAM", null);
          	if (localFileToOpen == null) {
          		if (currentObject.isFieldValue("CMTOPT")) {
          			throw new UserException(Resource.getString(UserException.PROPS_FILE, UserException.NOT_POSSIBLE_TO_OPEN_FILE));         		
          		}
          		// Object local not possible to open locally
          		remote = true;
          	} else {
          		// The returned editor is not kept here; with editorId set,
          		// openLocalFileProgrammaticaly opens nothing.
          		openLocalFileProgrammaticaly(localFileToOpen);
          	}
		}
		
		if (remote) {
			handleOpeningFileFromRemoteLocation(currentObject, committed, monitor);
		}
	}
    
	/**
	 * Opens the file in the workbench's default editor for its type. Returns null when the file is
	 * missing, is not a regular file, or editorId is set; throws UserException when opening fails.
	 */
	public IEditorPart openLocalFileProgrammaticaly(final File localFileToOpen) throws UserException{
		editorPartToReturn = null;
        if (localFileToOpen.exists() && localFileToOpen.isFile()) {
            // A file-system store lets IDE open a file that lies outside the workspace.
            final IFileStore fileStore = EFS.getLocalFileSystem().getStore(localFileToOpen.toURI());
            g_exception_occured = false;
            try {
            	/* Open editor require thread separation */
            	if (editorId==null) {
                    // Editors can only be opened on the UI thread; syncExec blocks this thread
                    // until the runnable finishes, so editorPartToReturn and the error flag are
                    // final when read below.
                    Display.getDefault().syncExec(new Runnable() {
                    	public void run() {
                    		try {
                                editorPartToReturn = IDE.openEditorOnFileStore( ViewController.getPage(), fileStore );
                    		} catch ( Exception e ) {
                    			MdLog.logError(e);
                    			g_exception_occured = true;
                    		} 
                    	}
                    });
                    if (g_exception_occured) {
                  		throw new UserException(Resource.getString(UserException.PROPS_FILE, UserException.NOT_POSSIBLE_TO_OPEN_FILE));         		
                    }
            	}
            } catch (UserException e1) {
            	throw e1;
            } catch (Exception e) {
          		throw new UserException(Resource.getString(UserException.PROPS_FILE, UserException.NOT_POSSIBLE_TO_OPEN_FILE));         		
            }
        }
		return editorPartToReturn;
	}

	/**
	 * Copies the file into the work folder as a read-only temporary file and opens the copy. An
	 * IOException while copying is logged and null is returned; a failure opening the editor
	 * throws UserException.
	 */
	public IEditorPart openLocalFileProgrammaticalyView(final File localFileToOpen) throws UserException{
		editorPartToReturn = null;
        if (localFileToOpen.exists() && localFileToOpen.isFile()) {
      	    // open a read-only temp copy from the work folder
            try {
            	final String filename = localFileToOpen.getAbsolutePath();
                String prefix = FilenameUtils.getBaseName(filename ); 
                // createTempFile needs a prefix of at least three characters; a shorter base name
                // would fail, so a placeholder is appended.
                if (prefix.length() < 3) {
                    // Example: for ab.txt the prefix becomes abprefix and the suffix .txt, and
                    // createTempFile inserts a generated number between them.
                    prefix = prefix + "prefix";
                }
                // A file without an extension gets a suffix that is just a dot.
                final String suffix = "."+FilenameUtils.getExtension( filename );
                
                File tempFile = File.createTempFile(prefix, suffix, new File(MdPlugin.MDCMS_FOLDER_PATH_WORK));
                FileUtils.copyFile(localFileToOpen, tempFile);
                // Marking the copy read-only on disk stops edits from being saved to it.
                tempFile.setReadOnly();
                // The copy is removed when the JVM exits normally, not when its editor closes.
                tempFile.deleteOnExit();
                final IFileStore fileStore = EFS.getLocalFileSystem().getStore(tempFile.toURI());
                g_exception_occured = false;

            	Display.getDefault().syncExec(new Runnable() {
                	public void run() {
            	        IWorkbenchPage page = ViewController.getPage();
                		try {
                            editorPartToReturn = IDE.openEditorOnFileStore( page, fileStore );
                		} catch ( Exception e ) {
                			MdLog.logError(e);
                			g_exception_occured = true;
                		} 
                	}
                });
                if (g_exception_occured) {
              		throw new UserException(Resource.getString(UserException.PROPS_FILE, UserException.NOT_POSSIBLE_TO_OPEN_FILE));         		
                }
            } catch (IOException e1) {
            	MdLog.logError("Problem creating tempFile: " + MdPlugin.MDCMS_FOLDER_PATH_WORK + "/" + localFileToOpen.getName(), e1);
			}
        }
		return editorPartToReturn;
	}

	/**
	 * Decides the RSE field: false for committed objects; true for uncommitted ones in RSE mode
	 * when the session has an IBM i connection; otherwise false, with an information dialog when
	 * ConnectionController asks for one. It then sets READONLY for view mode, resolves the remote
	 * file information and opens the editor.
	 */
	public void handleOpeningFileFromRemoteLocation(IModel currentObject, boolean committed, IProgressMonitor monitor) throws UserException {
		IModel fileObject = prepareFileObject(currentObject);
		if (committed) {
			MdLog.logDebug(LOG, "OPEN OBJECT: COMMITTED -> is NOT RSE");
			fileObject.putField(new Field("RSE", "false"));
		} else {
			if (MdPlugin.IS_RSE) {
				MdLog.logDebug(LOG, "OPEN OBJECT: NOT COMMITTED AND IN RDI -> is RSE");
				if (IBMHelper.doWorkInRSEModeHasIBMConnection(fileObject.getSessionId())) {
					MdLog.logDebug(LOG, "OPEN OBJECT: RSE");
					fileObject.putField(new Field("RSE", "true"));
				} else {
					if (ConnectionController.showRSEHostMessage(fileObject.getSessionId())) {
						final String host = ConnectionController.getHost(fileObject.getSessionId()).toUpperCase();
						// asyncExec keeps the worker thread from waiting on the dialog; the open
						// continues without RSE.
						Display.getDefault().asyncExec(new Runnable() {
							public void run() {
	            		        MessageDialog.openInformation(Display.getDefault().getActiveShell(),
	    		                     "No IBMiConnection found for host: " + host,
							        Resource.getMessageResourceString(MessageCode.NO_IBMICONN_FOUND, host));
							}
						});
					}
					MdLog.logDebug(LOG, "OPEN OBJECT: NO HOST - NOT RSE");
					fileObject.putField(new Field("RSE", "false"));
				}
			} else {
				MdLog.logDebug(LOG, "OPEN OBJECT: NOT RSE - OTHER ECLIPSE VERSION");
				fileObject.putField(new Field("RSE", "false"));			
			}
		}
		if (!forEdit) {
			fileObject.putField(new Field("READONLY", "true"));
		}
		RemoteFileInformation remoteFileInformation = null;
		if (currentObject instanceof IFSFileObject) {
			remoteFileInformation = getRemoteFileInformation(fileObject, committed);
		} else if (currentObject instanceof CompareRFPWithBranch) {
			remoteFileInformation = getRemoteFileInformation(fileObject, committed);
		} else {
		    remoteFileInformation = getRemoteFileInformation(fileObject, committed);
		}
		// The server lookup above can be slow, so cancellation is checked before opening; the
		// OperationCanceledException is caught and reported in processSourceWithJob.
		if (monitor.isCanceled()) {
			throw new OperationCanceledException();
		}
		MdLog.logDebug(LOG, "OPEN OBJECT: openEditorHandling");
		openEditorHandling(currentObject, committed, fileObject, remoteFileInformation, monitor);
	}

	/**
	 * IFS files use RSE only when it is enabled and an LPEX editor is registered for the file
	 * name; otherwise, or if RSE fails, the file is downloaded and opened locally. Members always
	 * try RSE first, then fall back the same way. After a failed local open the downloaded
	 * operation is cleaned up through FileController.
	 */
	private void openEditorHandling(IModel currentObject,
			          boolean committed, 
			          IModel fileObject, 
			          RemoteFileInformation remoteFileInformation, 
			          IProgressMonitor monitor) throws UserException {
		boolean openSuccess = false;
		if (remoteFileInformation.getSrctyp().equals("IFS")) {
			/* IFS file */
			MdLog.logDebug(LOG, "OPEN OBJECT: IFS");
			
			if (remoteFileInformation.isRse()) {
				/* RSE: try to open in RSE, otherwise open a local copy */
				MdLog.logDebug(LOG, "OPEN OBJECT: IFS - RSE");
			    if (!EditorController.isLPEXEditorRegistered(remoteFileInformation.getRemoteFileName_filnam())) {
				    MdLog.logDebug(LOG, "OPEN OBJECT: No Editor registered - RSE Eclipse version " + MdPlugin.ECLIPSE_VERSION +" -> do not open in LPEX");
			    } else {
			    	MdLog.logDebug(LOG, "OPEN OBJECT: IFS - try open in RSE");
					try {
					    // Set before handing off so that if the job ends non-OK while RSE owns the
					    // file, no cancel dialog appears.
					    isFromCancelledNoShow = true;
						openSuccess = IBMHelper.openIFSFileInRse(remoteFileInformation, 0);
					} catch (UserException ue) {
						MdLog.logError(LOG, ue);
					}
			    }
			    if (monitor.isCanceled()) {
					throw new OperationCanceledException();
				}
				if (!openSuccess) {
					isFromCancelledNoShow = false;
					MdLog.logDebug(LOG, "OPEN OBJECT: IFS - not opened in RSE");
	    			// The information is rebuilt after switching RSE off, so the local-download
	    			// path sees a non-RSE object.
	    			fileObject.setFieldValue("RSE", "false");
					remoteFileInformation = getRemoteFileInformation(fileObject, committed);
					openSuccess = openIFSFile(remoteFileInformation, monitor);
				    if (!openSuccess) {
						FileController.cleanupFile(remoteFileInformation.getOperation(), currentObject);
				    }
				}
			} else {
				MdLog.logDebug(LOG, "OPEN OBJECT: IFS - not RSE");
				openSuccess = openIFSFile(remoteFileInformation, monitor);
			    if (!openSuccess) {
					FileController.cleanupFile(remoteFileInformation.getOperation(), currentObject);
			    }
			}
		} else {
			/* MBR file */
			MdLog.logDebug(LOG, "OPEN OBJECT - MBR");
			if (monitor.isCanceled()) {
			    throw new OperationCanceledException();
		    }
			/* view or edit in RSE */
			isFromCancelledNoShow = true;
			openSuccess = IBMHelper.openMBRFileInRse(remoteFileInformation);
			if (!openSuccess) {
				isFromCancelledNoShow = false;
				MdLog.logDebug(LOG, "OPEN OBJECT: MBR - not opened in RSE");
    			fileObject.setFieldValue("RSE", "false");
				remoteFileInformation = getRemoteFileInformation(fileObject, committed);
				/* MBR -> always put data in file and use next code to handle */
				openSuccess = openIFSFile(remoteFileInformation, monitor);
				if (!openSuccess) {
					FileController.cleanupFile(remoteFileInformation.getOperation(), currentObject);
				}
			}
		}
	}
	/**
	 * Archived or history objects (IHObject, ObjectHistory, or an ARCHIVED field) get an
	 * ArchiveFileView, everything else an MdFile. The source object is set as its model, and for a
	 * TreeObject the parent's fields are copied in as well.
	 */
	private static IModel prepareFileObject(IModel currentObject) throws UserException {
		IModel fileObject = null;
    	if (currentObject instanceof IHObject ||
            currentObject instanceof ObjectHistory ||
            (currentObject.isFieldValue("ARCHIVED")) ) {
    		fileObject = new ArchiveFileView();
    	} else {
    		fileObject = new MdFile();
    	}
		fileObject.setModel(currentObject);
		if (currentObject instanceof TreeObject) {
			fileObject.putFieldsFrom(((ITreeObject)currentObject).getParent());
		}
		/* Send message if problem */
		fileObject.putField(new Field("SNDMSG","true"));
		/* Important! Make the if statements in getRemoteFileInformation */
		fileObject.putField(new Field("CLASS",currentObject.getClass().getSimpleName()));
		MdLog.logDebug(LOG, "OPEN OBJECT: prepared object: " + fileObject.getClass().getSimpleName());
		return fileObject;
	}
	
    /**
     * Dispatches on the CLASS field written by prepareFileObject. Log objects and IFSFileObject
     * build their information from the model without contacting the server; CompareRFPWithBranch
     * does so only when its source type is IFS and otherwise falls through to the server lookup
     * used for all other classes.
     */
    private RemoteFileInformation getRemoteFileInformation(IModel fileObject, boolean committed) throws UserException {
    	String classNameValue = fileObject.getFieldValue("CLASS");
    	MdLog.logDebug(LOG, "OPEN OBJECT: getRemoteFileInformation - classNameValue: " + classNameValue);
    	if (classNameValue.equals(JiraLogs.class.getSimpleName()) ||
    		classNameValue.equals(FTPLogs.class.getSimpleName()) ||
    		classNameValue.equals(SFTPLogs.class.getSimpleName()) ||
    		classNameValue.equals(GITLogs.class.getSimpleName()) ||
    		classNameValue.equals(MailLogs.class.getSimpleName()) ||
    		classNameValue.equals(SnowLogs.class.getSimpleName()) ||
    		classNameValue.equals(SVNLogs.class.getSimpleName()) ||
    		classNameValue.equals(PipeLogs.class.getSimpleName())) {
    	   return new RemoteFileInformation(fileObject, committed, forEdit);
    	}
    	if (classNameValue.equals(IFSFileObject.class.getSimpleName())) {
    	   return new RemoteFileInformation(fileObject, committed, forEdit);
    	}
    	if (classNameValue.equals(CompareRFPWithBranch.class.getSimpleName())) {
    		/* if IFS file do not make contact with server - shorter handling of fileObject */
    		RemoteFileInformation remoteFileInformation = new RemoteFileInformation(fileObject, committed, forEdit, classNameValue);
    		if (remoteFileInformation.getSrctyp().equals("IFS")) {
    			return remoteFileInformation;
    		}
    	}

        /* Other MdObject objects */
    	MdLog.logDebug(LOG, "OPEN OBJECT: getFileInformation from server");
    	String responseModel = null;
    	Operation responseOperation = null;
    	responseOperation = FileController.getFileInformation(fileObject, responseModel);
    	
		// A null operation means no answer was obtained and is reported as a middleware problem
		// with the detail function; a non-OK answer is reported with the server's error message
		// and the object's text.
		if (responseOperation != null) {
        	if (responseOperation.isOk()) {
        		return new RemoteFileInformation(responseOperation, fileObject, committed, forEdit);
        	} else {
        		String fileInformation = fileObject.toString();
	            throw new UserException(Resource.getUserExceptionString(UserException.PROBLEM_GETTING_REMOTE_FILE_INFO,
	            		                                                responseOperation.getErrorMessage(), fileInformation));
	        }
	    } else {
	    	String fileInformation = fileObject.toString();
            throw new UserException(Resource.getUserExceptionString(UserException.UNKNOWN_MIDDLEWARE_PROBLEM,
            		                                                fileObject.getDETAIL_FUNCTION(),
	                                                                "MdObject: " + fileInformation));
	    }
	} 

    /**
     * Downloads the remote file to a local copy, then tries the file-store editor and, failing
     * that, the default text editor, both inherited helpers; returns false only when neither opens
     * it.
     */
    private boolean openIFSFile(RemoteFileInformation remoteFileInformation,
    		                    IProgressMonitor monitor) throws UserException {
		remoteFileInformation.prepareIFSFileToOpenLocal(monitor);
	    if (openFileOnFileStore(remoteFileInformation)) {
			return true;
		} else
	    if (openInDefaulTextEditor(remoteFileInformation)) {
			return true;
		}
	    return false;
	}

	/**
	 * Makes the same local-or-remote decision as processSource but returns the file instead of
	 * opening it: the local copy as is, or a downloaded read-only copy.
	 */
	public File getFile(IModel currentObject, boolean committed, IProgressMonitor monitor) throws UserException {
		File fileToReturn = null;
      	boolean remote = committed;

      	if (currentObject.isFieldValue("MDDIRF")) {
      		throw new UserException(Resource.getString(UserException.PROPS_FILE, UserException.FOLDER_NOT_EDITABLE));
      	}
      	/* object can be local => stored in MDFOLB and LCLNAM */
		if (!committed) {
          	 fileToReturn = MdFileUtil.getLocalFileToOpen(currentObject, "MDFOLB", "LCLNAM", null);
          	if (fileToReturn == null) {
          		if (currentObject.isFieldValue("CMTOPT")) {
          			throw new UserException(Resource.getString(UserException.PROPS_FILE, UserException.NOT_POSSIBLE_TO_OPEN_FILE));         		
          		}
          		// Object local not possible to open locally
          		remote = true;
          	}
		}
        if (remote) {
        	fileToReturn = getRemoteFile(currentObject, committed, monitor);
        }
		return fileToReturn;
	}

	/**
	 * RSE is forced off and readonly set before preparing, so the file is always downloaded to a
	 * local read-only copy, whose handle is returned.
	 */
	private File getRemoteFile(IModel currentObject, boolean committed, IProgressMonitor monitor) throws UserException {
		IModel fileObject = prepareFileObject(currentObject);
		fileObject.putField(new Field("RSE", "false"));
	    RemoteFileInformation remoteFileInformation = getRemoteFileInformation(fileObject, committed);
	    remoteFileInformation.setReadonly(true);
		remoteFileInformation.prepareIFSFileToOpenLocal(monitor);
		return remoteFileInformation.getLocalInputFile();
	}

}
