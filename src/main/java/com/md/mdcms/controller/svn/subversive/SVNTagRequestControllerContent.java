/*
 * Requests the contents of a selected Subversion repository resource as a chain of Eclipse jobs
 * that share the inherited g_ state fields, so each job must run after the one that fills the
 * state it reads. controlObjectRequests records the resource and revision range and schedules the
 * collect-selected job, which derives the URLs and starts the first dialog job; leaving that
 * dialog with next schedules the collect-all job, which walks the repository tree, builds a B or C
 * model of file entries, sends a check-only request and shows the second dialog. From there
 * requestJob3 sends the real request and, when commit was chosen, the commit job streams each
 * selected file into an IFS file of the AS400 session and sends the commit request. Both
 * middleware requests split the children into packages of the function's key maximum and merge the
 * package responses into one operation.
 */
package com.md.mdcms.controller.svn.subversive;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400SecurityException;
import com.ibm.as400.access.IFSFile;
import com.ibm.as400.access.IFSFileOutputStream;
import com.ibm.as400.access.IFSFileReader;
import com.md.mdcms.DateTimeUtil;
import com.md.mdcms.MdFileUtil;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.MdStore;
import com.md.mdcms.controller.ConnectionController;
import com.md.mdcms.controller.Controller;
import com.md.mdcms.controller.IgnoreEntryController;
import com.md.mdcms.controller.ViewController;
import com.md.mdcms.dialogs.RequestDialog;
import com.md.mdcms.dialogs.RequestDialog_A;
import com.md.mdcms.dialogs.RequestDialog_B;
import com.md.mdcms.dialogs.RequestDialog_C;
import com.md.mdcms.exception.UserException;
import com.md.mdcms.model.Container;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.FileInformation;
import com.md.mdcms.model.FileInformations;
import com.md.mdcms.model.Grid;
import com.md.mdcms.model.IFileInformation;
import com.md.mdcms.model.ITreeObject;
import com.md.mdcms.model.Item;
import com.md.mdcms.model.LocationObject;
import com.md.mdcms.model.MdMessage;
import com.md.mdcms.model.Operation;
import com.md.mdcms.model.RequestObject_A;
import com.md.mdcms.model.RequestObject_B;
import com.md.mdcms.model.RequestObject_C;
import com.md.mdcms.model.Row;
import com.md.mdcms.model.Rows;
import com.md.mdcms.svn.SVNHelper;
import com.md.mdcms.svn.subversive.model.FileInformationSVN;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FilenameUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.team.svn.ui.repository.model.RepositoryResource;
import org.tmatesoft.svn.core.SVNDirEntry;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNNodeKind;
import org.tmatesoft.svn.core.SVNProperties;
import org.tmatesoft.svn.core.io.SVNRepository;

public class SVNTagRequestControllerContent extends SVNBaseObjectRequestController {

	private static Logger LOG = LogManager.getLogger(SVNTagRequestControllerContent.class);
	
	/**
	 * Column order of the B model's headers; updateCurrentModel rebuilds the header map in exactly
	 * this order, while a C model uses the inherited HEADER_FIELDS_C instead.
	 */
	private static final List<String> HEADER_FIELDS_B = Arrays.asList("Selection","MDOBJN","OBJPTH","Timestamp","Size","Extension","RMTACT","MDREVN","ERRMSG");
	/**
	 * Titles parallel to HEADER_FIELDS_B by index: "DEFINED" keeps the title that came with the
	 * response, any other value replaces it, e.g. index 0 relabels Selection as "Sel" and index 7
	 * relabels MDREVN as "Revision".
	 */
	private static final List<String> HEADER_FIELDS_TITLE_B = Arrays.asList("Sel","DEFINED","DEFINED","Timestamp","Size","Extension","DEFINED","Revision","DEFINED");
	
	/**
	 * Each prepare method builds a fresh job into one of these fields, and the jobs reach each
	 * other through them, e.g. the collect-all and request-dialog jobs reschedule
	 * jobShowRequestDialog_A after it was built.
	 */
	private Job jobCollectSelectedObjects = null;
	private Job jobShowRequestDialog_A = null;
	
	private Job jobCollectAllObjects = null;
	private Job jobShowRequestDialog = null;
	
	private Job requestJob3 = null;
	private Job commitJob = null;
	
	public SVNTagRequestControllerContent() {
        init();
	}
	
	/**
	 * Called from the constructor, so functions and DDLs are loaded before any job of this
	 * instance runs.
	 */
	private void init() {
		Controller.loadFunctionsAndDdls();
	}
	
	/**
	 * Entry point: only the first selected object is used and it must be a RepositoryResource,
	 * otherwise the cast throws. The session id is set first so determineSessionId can work with
	 * it before the resource is saved.
	 */
	public void controlObjectRequests(List<Object> selectedObjects, Integer sessionId, boolean defaultRepository) {
		g_reason = "SVN";
		g_sessionId = sessionId;
	   	Object selectedObject = selectedObjects.get(0);
    	determineSessionId(defaultRepository, new LocationObject("SVN Tag Request Content", selectedObjects));
    	
    	// save repository resource
    	g_requestedRepositoryResource = (RepositoryResource)selectedObject;

		// start request to tag source
		if (g_sessionId != null) {
			// A null session id ends the request silently; a positive one proceeds; zero or a
			// negative value shows the connection error instead.
			if (g_sessionId > 0) {

				if (determineMdSVNRepository()) {
					
					// The range always starts at revision 0, so the history considered reaches
					// from the beginning up to the resource's revision.
					try {
						g_startRevision = 0;
					} catch(Exception e) {
						MdLog.logError(e);
					}
					
					// The resource revision arrives as a string and is parsed, e.g. "1234" gives
					// g_endRevision 1234; if it is not a number the NumberFormatException is
					// logged and g_endRevision keeps its earlier value.
					try {
						String revision1 = g_requestedRepositoryResource.getRevision();
						long rev1 = Long.valueOf(revision1);
						g_endRevision = rev1;
					} catch(Exception e) {
						MdLog.logError(e);
					}
					
					// The small delay lets this call return to the UI before the user job starts.
					prepareJobCollectSelectedObjects();
					this.jobCollectSelectedObjects.schedule(20);				
				}
				
			} else {
				MessageDialog.openError(Display.getDefault().getActiveShell(), "Error establishing connection", "The connection to the repository could not be opened, please contact your administrator");
			}
		}
	}
	
	private void prepareJobCollectSelectedObjects() {
		this.jobCollectSelectedObjects = new Job("Collect selected objects") {

			// Derives the URLs the later jobs work with; it must run before the dialog job because
			// dialog A takes LFOLDR from g_requestedUrl.
			protected IStatus run(IProgressMonitor monitor) {
				// save progress monitor
				g_monitor = monitor;
				g_monitor.beginTask("Obtaining request information for requested object", IProgressMonitor.UNKNOWN);
				
				g_hasMoreWorkToDo = true;
				
				try {
					// save requested objects url
					g_requestedUrl = g_requestedRepositoryResource.getRepositoryResource().getUrl();
					// and its parent
					g_requestedParentUrl = g_requestedRepositoryResource.getRepositoryResource().getParent().getUrl();
					MdLog.logInfo("g_requestedUrl: " + g_requestedUrl);
					MdLog.logInfo("g_requestedParentUrl: " + g_requestedParentUrl);
					
					// The flag was set to true just above, so this only returns cancel if it is
					// cleared meanwhile; a cancel status makes the listener below inform the user.
					if (g_hasMoreWorkToDo == false) {
						jobCollectSelectedObjects.done(Status.CANCEL_STATUS);
						MdLog.logInfo("jobCollectSelectedObjects canceled.");
						return Status.CANCEL_STATUS;
					}
					
					// The repository access path is the requested URL with the repository URL
					// removed, e.g. repository URL R and requested URL R + "/trunk/lib" give
					// "/trunk/lib", the path later passed to info and getDir.
					g_requestedFinalFullPath = g_requestedParentUrl;
					g_requestedFinalRepoAccessPath = g_requestedUrl.replace(g_repositoryUrl, "");
					MdLog.logInfo("RequestedFinalFullPath: " + g_requestedFinalFullPath);
					MdLog.logInfo("RequestedFinalRepoAccessPath: " + g_requestedFinalRepoAccessPath);
					
					// The dialog job is only scheduled when the URL steps succeeded; on an
					// exception the user gets the message and the chain stops here.
					prepareJobRequestDialog_A();
					jobShowRequestDialog_A.schedule(100);
					
				} catch (Exception e) {
					// handle does not work case
					new MdMessage(g_sessionId, Integer.valueOf(30), "Problem obtaining information for selected objects in object request", e, true);
				}
				
				// OK is returned even after an exception, so the cancel listener only reacts to
				// the cancel branch above.
				monitor.done();
				jobCollectSelectedObjects.done(Status.OK_STATUS);
        		MdLog.logInfo("jobCollectSelectedObjects done.");
				return Status.OK_STATUS;
			}
		};
		
		// Any non-OK result, such as the CANCEL_STATUS above, shows an information dialog;
		// asyncExec queues it on the UI thread without blocking the finishing job.
		this.jobCollectSelectedObjects.addJobChangeListener(new JobChangeAdapter() {
            @Override
            public void done(final IJobChangeEvent event) {
                if (!event.getResult().isOK()) {
                    // was canceled, inform user
                	Display.getDefault().asyncExec(new Runnable() {
           				public void run() {
           					MessageDialog.openInformation(Display.getDefault().getActiveShell(), "Job has been canceled", "The prepare object request job has been canceled");
           				}
           			});
                }
            }
        });
		
		// A user job, so the platform shows its progress to the user, unlike the system dialog
		// jobs.
		this.jobCollectSelectedObjects.setUser(true);
	}
	
    private void prepareJobRequestDialog_A() { 
    	this.jobShowRequestDialog_A = new Job("Request Dialog") {

			// Marks the monitor done at once because the real work is the modal dialog loop on the
			// UI thread; this job is rescheduled whenever the flow returns to the first dialog.
			protected IStatus run(IProgressMonitor monitor) {
				// save progress monitor
				g_monitor = monitor;
				g_monitor.beginTask("Collecting all objects",IProgressMonitor.UNKNOWN);
				
				g_hasMoreWorkToDo = true;
				
				monitor.done();
				jobShowRequestDialog_A.done(Status.OK_STATUS);
				
				try {
					// syncExec blocks this job thread until the whole dialog loop below has ended
					// on the UI thread.
					Display.getDefault().syncExec(new Runnable() {
						public void run() {	
							
							// prepare object for first request
							if (g_currentObject_A == null) {
								g_currentObject_A = new RequestObject_A();
								g_currentObject_A.putField(new Field("LFOLDR", FilenameUtils.getPathNoEndSeparator(g_requestedUrl)));
								g_currentObject_A.putField(new Field("MDREVF", String.valueOf(g_startRevision)));
								g_currentObject_A.putField(new Field("MDREVT", String.valueOf(g_endRevision)));
								g_currentObject_A.setSessionId(g_sessionId);
								g_currentObject_A.setFieldValue("REASON", g_reason);
								
								// request first initial sapir object
								requestObject_A(null);
							}
							
							// prepare requesting object to control the initial request dialogs
							Display.getDefault().syncExec(new Runnable() {
								public void run() {
									String focusFieldName = null;
									String control = "";
									// Dialog A is reopened until a request sets a non-empty
									// control value or the user cancels; the control value comes
									// from the response to VERIFY or NEXT.
									while (control.equals("")) {
										// The dialog position read after each close is handed back
										// before the next open, so reopened dialogs keep their
										// place.
										g_currentObject_A.setObjectStore(g_point_dialog_A);
										RequestDialog_A dialog = new RequestDialog_A(Display.getDefault().getActiveShell(), g_currentObject_A);
										dialog.open();
										g_point_dialog_A = dialog.getDialogPoint();
										int dialogReturnCode = dialog.getDialogReturnCode();
										dialog.setFocusFieldName(focusFieldName);
										
										// OK sends a VERIFY request; if its control value stays
										// empty the dialog opens again with the updated model.
										if (dialogReturnCode == IDialogConstants.OK_ID) {
											requestObject_A("VERIFY");
											control = g_currentObject_A.getControlFieldValue();
										} else if (dialogReturnCode == IDialogConstants.NEXT_ID) {
											// NEXT sends a NEXT request and discards any B or C
											// model from an earlier pass before building a new
											// one.
											requestObject_A("NEXT");
											control = g_currentObject_A.getControlFieldValue();
											g_currentObject_B = null;
											g_currentObject_C = null;
											
											// REQOBJ selects the model: B is built from the whole
											// A model, while C only receives REASON, MDREVF,
											// MDREVT and the session id; g_is_reqobj records the
											// choice for the later jobs.
											if (g_currentObject_A.isFieldValue("REQOBJ")) {
												g_is_reqobj = true;
  		  	  								    g_currentObject_BC = new RequestObject_B();
  		  	  								    g_currentObject_BC.setModel(g_currentObject_A);	  	  									
											} else {
												g_is_reqobj = false;
												g_currentObject_BC = new RequestObject_C();
  	  										    g_currentObject_BC.putField(g_currentObject_A.getFieldsField("REASON"));
  	  										    g_currentObject_BC.setSessionId(g_sessionId);
  	  										    g_currentObject_BC.putField(g_currentObject_A.getFieldsField("MDREVF"));
  	  										    g_currentObject_BC.putField(g_currentObject_A.getFieldsField("MDREVT"));
											}
											
											// The collect job runs in the background while this
											// loop continues; it only shows dialog A again if the
											// NEXT response left the control value empty.
											prepareJobCollectAllObjects();
											jobCollectAllObjects.schedule(100);
										} else if (dialogReturnCode == IDialogConstants.CANCEL_ID || dialogReturnCode < 0) {
											// Cancel or any negative return code ends the loop and
											// with it the chain.
											control = "DONE";
										}
									}
								}
							});
							
						}
					});
				} catch(Exception e) {
					new MdMessage(g_sessionId, Integer.valueOf(30), "Problem showing initial request dialog", e, true);
				}		

        		MdLog.logInfo("jobShowRequestDialog_A done.");

				return Status.OK_STATUS;
   			}
		};
		
		this.jobShowRequestDialog_A.addJobChangeListener(new JobChangeAdapter() {
            @Override
            public void done(final IJobChangeEvent event) {
                if (!event.getResult().isOK()) {
                    // was canceled, inform user
                	Display.getDefault().syncExec(new Runnable() {
           				public void run() {
           					MessageDialog.openInformation(Display.getDefault().getActiveShell(), "Job has been canceled", "The show initial object request dialog has been canceled");
           				}
           			});
                }
            }
        });
		
		// A system job, so it does not show in the progress views; its visible work is the dialog.
		this.jobShowRequestDialog_A.setSystem(true);
	}
	
	private void prepareJobCollectAllObjects() { 
    	this.jobCollectAllObjects = new Job("Collect all objects") {

			// Builds the list of repository entries for the chosen revision range, sends a
			// check-only request for them and moves on to the second dialog, or back to dialog A
			// when nothing was found.
			protected IStatus run(IProgressMonitor monitor) {
				// save progress monitor
				g_monitor = monitor;
				g_monitor.beginTask("Collecting all objects", IProgressMonitor.UNKNOWN);
				
				g_hasMoreWorkToDo = true;

				// FileInformations starts fresh here because requestObjects stores the requested
				// file count and total size in it, which the commit step later reads for its
				// progress.
				try{
	        		// create new file informations (holds the files information)
    			    g_fileInformation = new FileInformations();  
    			    
    			    // make all BC model fields read-only
    			    g_currentObject_BC.setAllFieldsEditable("false");

    			    // check only, no remote request
    			    g_currentObject_BC.putField(new Field("CHKONLY","true", false));
    			    // CHKONLY true with REQRMT false makes this first requestObjects pass a
    			    // check-only request; requestJob3 later switches CHKONLY to false.
    			    g_currentObject_BC.putField(new Field("REQRMT","false", false));
    			    
    			    // get START and END REV from request
    			    g_startRevision = g_currentObject_BC.getLongFieldValue("MDREVF");
    			    // The revision range is read back from the BC model, so the range used from
    			    // here on is whatever the model holds after dialog A, not the values set in
    			    // controlObjectRequests.
    			    g_endRevision = g_currentObject_BC.getLongFieldValue("MDREVT");
    			    
    			    // collect all entries from the repository
       				g_ignoreEntryController = new IgnoreEntryController();
       				// collectAllEntries fills g_currentObject_BC with children and clears
       				// g_hasMoreWorkToDo if the user cancels.
       				collectAllEntries();

       				if (g_hasMoreWorkToDo == false) {
       					jobCollectAllObjects.done(Status.CANCEL_STATUS);
       					MdLog.logInfo("jobCollectAllObjects canceled.");
       					return Status.CANCEL_STATUS;
       				}
	   				
	   				// determine if objects have been collected
           			ITreeObject[] tos = g_currentObject_BC.getChildren();
    				// Only a non-empty child list is requested; requestObjects and
    				// updateCurrentModel both work on these children.
    				if (tos != null && tos.length > 0) {
    					// request objects
    					requestObjects();
    					
    					// update current model with response
           				updateCurrentModel();
    					// SVNDIA is set only after the check response has been merged into the
    					// model.
    					g_currentObject_BC.putField(new Field("SVNDIA","true", false));
    					
           				// show dialog, next step
           				prepareJobRequestDialog();
           				jobShowRequestDialog.schedule(100);
           				
    				} else {
    					// With no entries the user is told and dialog A is scheduled again with
    					// its existing model.
    					Display.getDefault().syncExec(new Runnable() {
	  						public void run() {
	  							MessageDialog.openInformation(Display.getDefault().getActiveShell(), "No objects found", "No objects were found to be requested!");
	        					jobShowRequestDialog_A.schedule(50);
	  						}
	  					});
    				}
   				
				} catch (Exception e) {
					// handle does not work case
					new MdMessage(g_sessionId, Integer.valueOf(30), "Problem collecting all objects in object request", e, true);
				}
				
				// Reached after the exception message too, so an error does not produce the cancel
				// message.
				g_monitor.done();
				jobCollectAllObjects.done(Status.OK_STATUS);
        		MdLog.logInfo("jobCollectAllObjects done.");
				return Status.OK_STATUS;
   			}
		};
		
		this.jobCollectAllObjects.addJobChangeListener(new JobChangeAdapter() {
            @Override
            public void done(final IJobChangeEvent event) {
                if (!event.getResult().isOK()) {
                    // was canceled, inform user
                	Display.getDefault().syncExec(new Runnable() {
           				public void run() {
           					MessageDialog.openInformation(Display.getDefault().getActiveShell(), "Job has been canceled", "The collect all objects job has been canceled");
           				}
           			});
                }
            }
        });

		// Visible to the user so a long repository walk can be cancelled, which collectAllEntries
		// checks between entries.
		this.jobCollectAllObjects.setUser(true);
	}
	
	/**
	 * Turns every repository entry into a FileInformationSVN with revision, commit date and time,
	 * timestamps and sizes, keeps one entry per RELPTH, sorts them and adds the offered ones as
	 * children of the BC model.
	 */
	private void collectAllEntries() throws InterruptedException {
		// get list of entries
		List<SVNDirEntry> svnDirEntries = null;
		
		g_monitor.subTask("Collect all history for path: " + g_requestedUrl);
		svnDirEntries = collectEntries();
		
		// and initialize file information
		Map<String, IFileInformation> providedEntries = new LinkedHashMap<String, IFileInformation>();

		// Cancellation is checked before each entry; on cancel nothing is added to the model and
		// the caller returns CANCEL_STATUS.
		for (SVNDirEntry svnDirEntry : svnDirEntries) {
			if(g_monitor.isCanceled()){
    			g_hasMoreWorkToDo = false;
    			return;
    		}
			// loop all entries
			IFileInformation fi = new FileInformationSVN(svnDirEntry, null, g_repositoryUrl, g_requestedFinalFullPath, g_ignoreEntryController,
					g_currentObject_A, null);
			
			// Entries with a copy path keep the revision the FileInformationSVN constructor
			// derived; all others get the entry's own revision.
			if(!fi.isFieldValue("CPYPTH")) {
				fi.putField(new Field("MDREVN", String.valueOf(svnDirEntry.getRevision())));
			}
			fi.putField(new Field("MDCMTD", DateTimeUtil.getFormatedDate(svnDirEntry.getDate())));
			fi.putField(new Field("MDCMTT", DateTimeUtil.getFormatedTime(svnDirEntry.getDate())));
			// TIMSTP and SORT_TIMSTP are built from MDCMTD and MDCMTT, so those two fields must be
			// put first.
			fi.putField(new Field("TIMSTP", DateTimeUtil.createTimestamp(fi.getFieldValue("MDCMTD"), fi.getFieldValue("MDCMTT"))));
			fi.putField(new Field("SORT_TIMSTP", DateTimeUtil.createSortTimestamp(fi.getFieldValue("MDCMTD"), fi.getFieldValue("MDCMTT"))));
			// Size fields are set only for non-folders; deleted files get FILSIZE 0 and no
			// FILSIZEKB.
			if(fi.isFolder() == false) {
				if (fi.hasActionDelete()) {
					MdLog.logInfo("is delete of: " + fi.getFieldValue("OBJPTH") + fi.getFieldValue("MDOBJN"));
					fi.putField(new Field("FILSIZE", "0"));
				} else {
					long filesize = svnDirEntry.getSize();
					fi.putField(new Field("FILSIZE", String.valueOf(filesize)));
					// Sizes round to whole KB with anything from 1 to 1023 bytes shown as 1 KB,
					// e.g. 500 bytes gives "1 KB", 2500 bytes gives 2500/1024 = "2 KB" and 0 bytes
					// gives "0 KB"; FILSIZE keeps the exact byte count.
					if (filesize > 0) {
						if (filesize < 1024) {
							filesize = 1;
						} else {
							filesize = filesize / 1024;
						}
					}
					fi.putField(new Field("FILSIZEKB", String.valueOf(filesize) + " KB"));
				}
			}
			
			// check if already exists
			IFileInformation fi2 = providedEntries.get(fi.getFieldValue("RELPTH"));
			// A repeated RELPTH is only logged here; the put below replaces the stored entry.
			if (fi2 != null) {
				// the last entry for a path is kept
				MdLog.logInfo("==>> compare fi2 to fi <<==");
				MdLog.logInfo("==>> path       : " + fi.getFieldValue("RELPTH"));
				MdLog.logInfo("==>> Rev. stored: " + fi2.getFieldValue("MDREVN"));
				MdLog.logInfo("==>> Rev. new   : " + fi.getFieldValue("MDREVN"));
				MdLog.logInfo("==>> compare fi2 to fi <<==");
			}
			
			// For an existing key LinkedHashMap replaces the value but keeps the position of the
			// first insertion, e.g. entries a, b, a' leave order a', b.
			providedEntries.put(fi.getFieldValue("RELPTH"), fi);
		
		} // loop all entries
		
		// sort
		g_monitor.setTaskName("Objects collected - sort");
		// The short sleep gives the progress display time to show the new task name.
		Thread.sleep(10);
		
		final Collection<IFileInformation> finalEntries = providedEntries.values();
		final List<IFileInformation> finalEntriesList = new ArrayList<IFileInformation>(finalEntries);
		// Sorted by the natural ordering of IFileInformation, so the children are added in that
		// order regardless of repository order.
		Collections.sort(finalEntriesList);

		// create BC datamodel - for select
		for (IFileInformation fileInformation : finalEntriesList) {
			// Deleted entries are dropped from the selectable list.
			if (fileInformation.hasActionDelete()) {
				// deleted entries are not offered
			} else {
				if (g_is_reqobj) {
				  	g_currentObject_BC.add(fileInformation);
				} else { // for C do not show folders
					// A C model never receives folders; a B model receives folders and files.
					if (!(fileInformation.isFolder())) {
						g_currentObject_BC.add(fileInformation);
					}	
	   			}
				g_monitor.subTask("Select path: " + fileInformation.getFieldValue("RELPTH"));
			}
		}
		
		g_monitor.setTaskName("Prepare dialog");
	}
	
	/**
	 * Times the full recursive walk; the division is integer, so e.g. 2500 ms logs as 2 seconds.
	 */
	private List<SVNDirEntry> collectEntries() {
		long starttime = System.currentTimeMillis();
		List<SVNDirEntry> fileEntries = collectEntries(g_svnRepository, g_requestedFinalRepoAccessPath);
		LOG.debug("total time to get all entries: " + (System.currentTimeMillis() - starttime) / 1000 + " seconds");
		return fileEntries;
	}

	/**
	 * Lists all file entries below path at g_endRevision: a file path yields just itself, a
	 * directory is listed one level at a time and every subdirectory is walked recursively, so
	 * directories themselves are not returned.
	 */
	private List<SVNDirEntry> collectEntries(SVNRepository repository, String path) {
		List<SVNDirEntry> fileEntries = new ArrayList<SVNDirEntry>();
		SVNDirEntry svnDirEntry = null;
		try {
			// The entries are those of the end revision. If info fails, svnDirEntry
			// stays null and the kind check below throws a NullPointerException.
			svnDirEntry = repository.info(path, g_endRevision);
		} catch (SVNException e) {
			MdLog.logError(LOG, e);
		}
		Collection<SVNDirEntry> entries = new ArrayList<SVNDirEntry>();
		// For a file, entries stays empty and only the file entry is returned.
		if(svnDirEntry.getKind() == SVNNodeKind.FILE) {
			fileEntries.add(svnDirEntry);
		} else {
			try {
				// The null properties and null collection leave the properties unread and make
				// getDir return the entries; a failure here aborts the walk with an
				// IllegalStateException.
				entries = repository.getDir(path, g_endRevision, (SVNProperties) null, (Collection<?>) null);
			} catch (SVNException e) {
				MdLog.logError(LOG, e);
				throw new IllegalStateException(e);
			}
		}
		if(entries != null) {
			Iterator<?> iterator = entries.iterator();
			while (iterator.hasNext()) {
				SVNDirEntry entry = (SVNDirEntry) iterator.next();
				if (LOG.isDebugEnabled()) {
					SVNHelper.print(LOG, entry);
				}
				// Child paths are joined with "/", and the root "" takes the bare name, e.g. ""
				// and "src" give "src", "trunk" and "src" give "trunk/src".
				if (entry.getKind() == SVNNodeKind.DIR) {
					fileEntries.addAll(collectEntries(repository, path.equals("") ? entry.getName() : path + "/" + entry.getName()));
				} else {
					fileEntries.add(entry);
				}
			}
		}
		return fileEntries;
	}
	
    private void prepareJobRequestDialog() { 
    	this.jobShowRequestDialog = new Job("Request Dialog") {

			// Shows the B or C dialog for the collected model and, from its return code, starts
			// the request job or goes back to dialog A.
			protected IStatus run(IProgressMonitor monitor) {
				// save progress monitor      
				g_monitor = monitor;
				g_hasMoreWorkToDo = true;

				jobShowRequestDialog.done(Status.OK_STATUS);
				MdLog.logInfo("jobShowRequestDialog done.");
				try {
					Display.getDefault().syncExec(new Runnable() {
						public void run() {
							try {

								// The second dialog keeps its own position in g_point_dialog_B,
								// separate from dialog A.
								g_currentObject_BC.setObjectStore(g_point_dialog_B);
								RequestDialog dialog = null;
								// The dialog type follows the model type chosen in dialog A
								// through g_is_reqobj.
								if (g_is_reqobj) {
 				  					dialog = new RequestDialog_B(Display.getDefault().getActiveShell(), g_currentObject_BC);						   					
								} else {
									dialog = new RequestDialog_C(Display.getDefault().getActiveShell(), g_currentObject_BC);
								}
								dialog.open();
						   		g_point_dialog_B = dialog.getDialogPoint();
						   		int dialogReturnCode = dialog.getDialogReturnCode();
						   		
								// OK runs requestJob3 only; NEXT also sets g_doCommit and the
								// COMMIT field so requestJob3 chains into the commit job; BACK
								// reschedules dialog A with its existing model; any other code,
								// such as cancel, ends the chain.
								if (dialogReturnCode == IDialogConstants.OK_ID) {
			   						// Run next job
									prepareRequestJob3();
									requestJob3.schedule(10);
			   					} else if (dialogReturnCode == IDialogConstants.NEXT_ID) {
			   						// commit request
                       		  		g_doCommit = true;

			   						// set commit flag
			   						g_currentObject_BC.setFieldValue("COMMIT", "true");
			   						
			   						// Run next job
									prepareRequestJob3();
									requestJob3.schedule(10);									
			   					} else if (dialogReturnCode == IDialogConstants.BACK_ID) { 

				   					// back to the initial request dialog
			   						jobShowRequestDialog_A.schedule(50);	
			   					}
	 							
							} catch(Exception e) {
								new MdMessage(g_sessionId, Integer.valueOf(30), "problems collection files", e, true);
							}
						}
					});
				} catch(Exception e) {
					new MdMessage(g_sessionId, Integer.valueOf(30), "Problem showing the request dialog", e, true); 
				}
				
				monitor.done();
				return Status.OK_STATUS;
   			}
		};
		
		this.jobShowRequestDialog.addJobChangeListener(new JobChangeAdapter() {
            @Override
            public void done(final IJobChangeEvent event) {
                if (!event.getResult().isOK()) {
                    // was canceled, inform user
                	Display.getDefault().asyncExec(new Runnable() {
           				public void run() {
           					MessageDialog.openInformation(Display.getDefault().getActiveShell(), "Job has been canceled", "The show object request dialog has been canceled");
           				}
           			});
                }
            }
        });
		
		// A system job like the dialog A job; its visible work is the dialog.
		this.jobShowRequestDialog.setSystem(true);
	}

    private void prepareRequestJob3() {
    	
    	this.requestJob3 = new Job("Request objects") { 
    		
			// Sends the real request for the selected children and then either starts the commit
			// job or refreshes the object view.
			protected IStatus run(IProgressMonitor monitor) {    
				// set total to progress monitor
				int objectCount = g_currentObject_BC.getChildren().length;				
				g_monitor = monitor;
				// The total work is the number of children, selected or not.
				g_monitor.beginTask("Request objects", objectCount);

				g_hasMoreWorkToDo = true;
				   		
    	   		// CHKONLY controls SAPIR (true) or download (false)
    	   		g_currentObject_BC.putField(new Field("CHKONLY","false", false));
    	   		// CHKONLY false turns this pass into the real request, unlike the check-only pass
    	   		// of the collect-all job.
    	   		g_currentObject_BC.putField(new Field("REQRMT","false", false));
    	   		
    	   		// actual request objects
        		try {
       				// On a UserException the user gets the message and the job returns without
       				// commit or view refresh.
       				requestObjects();
	       		} catch(UserException e) {
	       			// Returning OK here keeps the cancel listener silent, since the error has
	       			// already been shown.
	       			MdLog.logError(LOG, e);
	       			new MdMessage(g_sessionId, Integer.valueOf(30), "Problem requesting objects", e, true);
	       			g_monitor.done();
	       			return Status.OK_STATUS;
	       		}
				
				g_monitor.done();
				
				// check if commit has been chosen - Run new job/job chain
				if (g_doCommit) {
					// g_doCommit was set by NEXT in the second dialog; the commit job is only
					// built and scheduled once the request has succeeded.
					prepareCommitJob();
					commitJob.schedule();
				} else {
					// Without commit the object view is refreshed and the user told on the UI
					// thread; syncExec waits for the dialog to close.
					Display.getDefault().syncExec(new Runnable() {
						public void run() {
							ViewController.refreshView("com.md.mdcms.views.MdObjectView", g_sessionId, null);
							MessageDialog.openInformation(Display.getDefault().getActiveShell(), "Object request finished", "The object request finished.");
						}
					});
				}
				
				return Status.OK_STATUS;
			}
    	};
    	
    	this.requestJob3.addJobChangeListener(new JobChangeAdapter() {
            @Override
            public void done(final IJobChangeEvent event) {
                if (!event.getResult().isOK()) {
                    // was canceled, inform user
                	Display.getDefault().asyncExec(new Runnable() {
           				public void run() {
           					MessageDialog.openInformation(Display.getDefault().getActiveShell(), "Commit job canceled", "The prepare commit job has been canceled");
           				}
           			});
                }
            }
        });
    	
    	this.requestJob3.setUser(true);
    }
    
    private void prepareCommitJob() {
        //  Create a new job
    	this.commitJob = new Job("Commit objects") { 
			// Merges the request response into the model first, so the selection and fields used
			// by commitObjects reflect it.
			protected IStatus run(IProgressMonitor monitor) {
				// save progress monitor 
				g_monitor = monitor;
				// commitObjects starts its own task later with the file and size totals; this one
				// only covers preparation.
				g_monitor.beginTask("Commit objects",IProgressMonitor.UNKNOWN);
				// Any exception from commitObjects, including the IllegalStateException wrapped by
				// copySVNFileToIfsFile, is shown to the user and ends the job without a refresh.
				g_monitor.subTask("Prepare objects");
				
					// update current BC object with response
					updateCurrentModel();
			    	
					// set commit flag
					g_currentObject_BC.putField(new Field("COMMIT","true"));
				
		       		// commit objects
		       		try {
			       		commitObjects();
		       		} catch(Exception e) {
		       			MdLog.logError(LOG, e);
		       			new MdMessage(g_sessionId, Integer.valueOf(30), "Problem committing objects", e, true);
		       			g_monitor.done();
		       			return Status.OK_STATUS;
		       		}
      		        		      
			    g_monitor.done();
			    Display.getDefault().syncExec(new Runnable() {
			    	public void run() {
			    		ViewController.refreshView("com.md.mdcms.views.MdObjectView", g_sessionId, null);
				    	MessageDialog.openInformation(Display.getDefault().getActiveShell(), "Object request and commit finished", "The object request and commit finished.");
			    	}
			    });
				return Status.OK_STATUS;
			} 
    	}; 	
    	this.commitJob.addJobChangeListener(new JobChangeAdapter() {
            @Override
            public void done(final IJobChangeEvent event) {
                if (!event.getResult().isOK()) {
                    // was canceled, inform user
                	Display.getDefault().asyncExec(new Runnable() {
           				public void run() {
           					MessageDialog.openInformation(Display.getDefault().getActiveShell(), "Commit job canceled", "The prepare commit job has been cancelled");
           				}
           			});
                }
            }
        });
    	
    	this.commitJob.setUser(true);	
    }

	/**
	 * Merges the last response into the BC model: request codes, model fields, the header map and
	 * each selected child's values, then sets each selected child's Selection field from its error
	 * and ignore flags. A response without a SCREEN container leaves the model unchanged.
	 */
	private void updateCurrentModel() {
		Operation operation = g_currentObject_BC.getResponseOperation();
		if (operation.getContainer("SCREEN") != null) {
			Container screenContainer = operation.getContainer("SCREEN");

			g_currentObject_BC.setRequestCodes(operation.getRequestCodes());
			// The detail function selects which field map, headers and row items of the screen
			// container apply.
			String function = g_currentObject_BC.getDETAIL_FUNCTION();
			g_currentObject_BC.addUpdateFields(screenContainer.getFieldMap(function));

			// update headers from response
			Map<String, Item> headerItemsNew = new LinkedHashMap<String, Item>();
			Map<String, Item> headerItems = screenContainer.getHeaders(function);

			Item item;
			int headerCounter = 0;
			String headerTitle = null;
			// B models take the B header list and titles, C models the inherited C list;
			// headerTitle is only looked up for B, and the title check below short-circuits on
			// g_is_reqobj before it is used.
			List<String> currentHeaderFields = g_currentObject_BC instanceof RequestObject_B ? HEADER_FIELDS_B : HEADER_FIELDS_C; 
			for (String headerFieldName : currentHeaderFields) {
				if (g_is_reqobj) {
					headerTitle = HEADER_FIELDS_TITLE_B.get(headerCounter);
				}
				item = headerItems.get(headerFieldName);
				// A header missing from the response is created with its field name as value, so
				// every listed column exists in the new map.
				if (item == null) {
					item = new Item(headerFieldName, headerFieldName);
				}
				if (g_is_reqobj && !headerTitle.equals("DEFINED")) {
					item.setValue(headerTitle);
				}
				headerItemsNew.put(headerFieldName, item);
				headerCounter++;
			}
			g_currentObject_BC.setHeaders(headerItemsNew);

			List<Row> rows = screenContainer.getRows();

			// update items (without edit, just values)
			ITreeObject[] fis = g_currentObject_BC.getChildren();

			// Response rows match children by position among the selected children only, e.g. with
			// children selected, unselected, selected, row 0 goes to the first and row 1 to the
			// third; this follows requestObjects, which sends only selected children.
			int counter = 0;
			Row row;
			for (ITreeObject fi : fis) {
				// Unselected children get neither values nor a new Selection field.
				if (fi.isFieldValue("Selection")) {
					if (rows.size() > counter) {
						row = rows.get(counter);
						// row exists?
						if (row != null) {
							fi.addUpdateFields(row.getSortedItemsMapAsFieldsOld(function));
						}
					}
	
					// check errfld value to make row editable (has error) or
					// not editable (has no error)
					if (fi.isFieldValue("ERRROW")) {
						
						// For error rows the Selection field depends on the flags: ignored rows
						// get the all-"false" variant, B rows get the variant whose last flag is
						// "true", C rows the all-"true" one.
						if (fi.isFieldValue("IGNROW")) {
							fi.putField(new Field("Selection", "Selection", "false", "false", "false", "B", 1));
						} else if (g_is_reqobj) {
							fi.putField(new Field("Selection", "Selection", "false", "false", "true", "B", 1));
						} else {
							fi.putField(new Field("Selection", "Selection", "true", "true", "true", "B", 1));
						}
					} else if (fi.isFieldValue("IGNROW")) {
						// Rows without error flag get the all-"true" variant unless they are
						// ignored.
						fi.putField(new Field("Selection", "Selection", "false", "false", "false", "B", 1));
					} else {
						fi.putField(new Field("Selection", "Selection", "true", "true", "true", "B", 1));
					}
	
					counter++;
				}
			}
		}
	}
	
    	
	/**
	 * Sends a request for all selected children in packages of at most keymax keys, merges the
	 * package responses into one operation and stores it as the BC model's response; it also
	 * totals the count and byte size of the selected files.
	 */
	private void requestObjects() throws UserException {
		// set new sub list keys with package size constraint
		long totalFileSizeRequested = 0;
		int totalFilesRequestedCounter = 0;
    	
    	// request objects
    	String detailFunction = g_currentObject_BC.getDETAIL_FUNCTION();
    	Operation totalOutOperation = null;
    	
		// GLOBAL carries the language id and detail function, KEYLIST the model keys; the package
		// grid is later added to the KEYLIST container, which container refers to from here on.
		Operation operation = new Operation();
		Container container = new Container("GLOBAL");
		container.add(FIELD_LANGID);
		container.addField("FUNCTION", detailFunction);
		operation.add(container);
		container = new Container("KEYLIST");
		container.add(g_currentObject_BC.getKeys());
		operation.add(container);
		
		// Three variables which are used to build the requests with a limited size
		List<String> keynams = MdStore.getKEYNAMSFor(detailFunction);
		String keygrd = MdStore.getKEYGRDFor(detailFunction);
		// keynams names the fields sent per row, keygrd the grid the rows go into and keymax the
		// package width for this detail function.
		int keymax = MdStore.getKEYMAXFor(detailFunction);
		int startIndex = 0;
		int endIndex = keymax;
		int totalFis = 0;
		int packageCounter = 1;
		int fisCounter = 0;
		int rowNrCounter = 1;
		
		// helper variables
		Row row;
		Rows rows;
		Grid grid;
		
		ITreeObject[] fis = g_currentObject_BC.getChildren();
		totalFis = fis.length;
		
		// The first package is cut to the number of children when there are fewer than keymax.
		if (totalFis < endIndex) {
			endIndex = totalFis;
		}
		
		// split request if keys > maximum keys
		boolean errfndValue = false;
		// Each pass covers children startIndex to endIndex - 1, e.g. 250 children with keymax 100
		// give packages 0-99, 100-199 and 200-249, so three middleware calls.
		while (totalFis > fisCounter) {
			rows = new Rows();
			// Clearing the grids before each package keeps only the current package's grid in the
			// reused container.
			container.setGrids(null);
			
			for (int i = startIndex;i < endIndex;i++) {
		        ITreeObject fi = fis[i];
				// Unselected children are skipped but still counted, so the index range keeps
				// moving.
				if (fi.isFieldValue("Selection")) {
  		    		row = new Row(rowNrCounter);
  		    		
  		    		for (String keynam : keynams) {
						Field field = fi.getFieldsField(keynam);
  		    			if (field != null) {
  		    				row.add(new Item(fi.getFieldsField(keynam)));
  		    			}
  		    		}
  		    		
  		    		rows.add(row);
  		    		rowNrCounter++;
  		    		// FILSIZE was set in collectAllEntries; the totals feed the commit progress
  		    		// through g_fileInformation.
  		    		totalFileSizeRequested = totalFileSizeRequested + fi.getLongFieldValue("FILSIZE");
  		    		totalFilesRequestedCounter++;
        		}
		        fisCounter++;
			}
			// set grid with rows
  		    grid = new Grid(keygrd);
  		    grid.setRows(rows);
  		    // add grid to container
  		    container.add(grid);
							
			String description = g_currentObject_BC.getClass().getSimpleName() + "_" + packageCounter + "_";
			// The description names the model class and package, e.g. "RequestObject_B_2_" for the
			// second package of a B model.
			Operation outOperation = ConnectionController.runMiddleware(g_currentObject_BC,Operation.class, operation, description);
			
			// The first response becomes the total; later packages append their grid rows to it
			// and raise its ERRFND once any package reports an error.
			if (packageCounter > 1) {
				// transfer all rows
				     
				// error check
				if (!errfndValue && outOperation.getContainer("SCREEN").isFieldValue("ERRFND")){
					totalOutOperation.getContainer("SCREEN").setFieldValue("ERRFND", "true");
					errfndValue = true;
				}
           				// add rows to existing rows (result rows)
           			totalOutOperation.getContainer("SCREEN").getGrid(keygrd).getRows().getRows().addAll(outOperation.getContainer("SCREEN").getGrid(keygrd).getRows().getRows());
			} else {
           		if (outOperation.getContainer("SCREEN").isFieldValue("ERRFND")){
       				errfndValue = true;
           		}
           		totalOutOperation = outOperation;
			}
   	        
	        packageCounter++;
			// The next package starts where this one ended, because fisCounter advanced once per
			// child of the package.
			startIndex = fisCounter;
			endIndex = startIndex + keymax;
			
			if (totalFis < endIndex) {
				endIndex = totalFis;
			}
			// Row numbers restart at 1 in each package.
			rowNrCounter = 1;
		}
		
		// These totals are stored before the response is set, so commitObjects can size its
		// progress from them.
		g_fileInformation.setTotalFiles(totalFilesRequestedCounter);
		g_fileInformation.setTotalFileSize(totalFileSizeRequested);
		
		// The merged operation replaces the model's response, which updateCurrentModel reads next.
		g_currentObject_BC.setOnlyResponseOperation(totalOutOperation);
    }
    
	/**
	 * Copies each selected file to the IFS folder in CMTPTH and sends the commit request per
	 * package of at most keymax keys, merging the responses as requestObjects does but with the
	 * second detail function and its own key fields.
	 */
	private void commitObjects() throws UserException {
		// prepare upload
		// set new sub list keys with package size constraint
    	
    	// commit objects
    	String detailFunction = g_currentObject_BC.getDETAIL_FUNCTION_2();
    	Operation totalOutOperation = null;
    	
		Operation outputOperation = new Operation();
		Container outputContainer = new Container("GLOBAL");
		outputContainer.add(FIELD_LANGID);
		outputContainer.addField("FUNCTION", detailFunction);
		outputOperation.add(outputContainer);
		outputContainer = new Container("KEYLIST");
		// The keys come for the commit function, which may differ from the request function.
		outputContainer.add(g_currentObject_BC.getKeys(detailFunction));
		outputOperation.add(outputContainer);
		
		List<String> keynams = MdStore.getKEYNAMSFor(detailFunction);
		String keygrd = MdStore.getKEYGRDFor(detailFunction);
		int keymax = MdStore.getKEYMAXFor(detailFunction);
		int startIndex = 0;
		int endIndex = keymax;
		int totalFis = 0;
		int packageCounter = 1;
		int fisCounter = 0;
		int rowNrCounter = 1;
		
		// helper variables
		Row outputRow;
		Rows rows;
		Grid grid;
		
		ITreeObject[] fis = g_currentObject_BC.getChildren();
		totalFis = fis.length;
		
		if (totalFis < endIndex) {
			endIndex = totalFis;
		}
		
		// split request if keys > maximum keys
		boolean errfndValue = false;
		// CMTPTH is the IFS folder every file of this commit is written into.
		String cmtpthValue = g_currentObject_BC.getFieldValue("CMTPTH");
		
		// begin task
		g_monitor.beginTask("Committing total " + g_fileInformation.getTotalFiles() + " / total filesize: " + g_fileInformation.getTotalFileSize(), g_fileInformation.getTotalFileSizeForMonitor());
		
		// The loop also stops when g_hasMoreWorkToDo is false; it is checked before each package
		// and before each child.
		while (totalFis > fisCounter && g_hasMoreWorkToDo == true) {
			
			rows = new Rows();
        	outputContainer.setGrids(null); // reset grids, but use same container
			
			for (int i = startIndex;i < endIndex;i++) {
				if (g_hasMoreWorkToDo == true) {
				    ITreeObject fi = fis[i];
					// Only selected non-folder children are committed; progress advances by
					// FILSIZE divided by the FileInformations factor, e.g. a factor of 1024 turns
					// 2048 bytes into 2 units, matching the scaled total given to beginTask.
					if (fi.isFieldValue("Selection") && !fi.isFolder()) {
	                	outputRow = new Row(rowNrCounter);
	                	if (!fi.isFolder()) {
	                		
		                	// set task - for each file to commit
		                	g_monitor.subTask("Committing file: " + FilenameUtils.concat(fi.getFieldValue("OBJPTH"),fi.getFieldValue("MDOBJN")));
								
			              	// Deleted files are not copied but still get a row, so the commit
			              	// request includes them.
			              	if (!((FileInformation)fi).hasActionDelete()) {
	                			// copy file to ifs file
	                			copySVNFileToIfsFile(cmtpthValue, fi);
	                		} 

		                	// increase progress bar after the file upload
		                	g_monitor.worked((int) (Long.parseLong(fi.getFieldValue("FILSIZE")) / g_fileInformation.getFactor()));
	                	}
	
	                	// add export fields
	                	for (String keynam : keynams) {
							Field field = fi.getFieldsField(keynam);
	  		    			if (field != null) {
	  		    				outputRow.add(new Item(fi.getFieldsField(keynam)));
	  		    			}
	                	}
	                	rows.add(outputRow);
	                	rowNrCounter++;
					}
			        fisCounter++;
				}
			}
			
			// set grid with rows
  		    grid = new Grid(keygrd);
  		    grid.setRows(rows);
  		    outputContainer.add(grid);
  	        
  		    Operation outOperation = ConnectionController.runMiddleware(g_currentObject_BC, Operation.class, outputOperation, "commitObjects_commit_" + packageCounter + "_");
  		    
           // Responses merge like in requestObjects: the first becomes the total, later ones
           // append rows and raise ERRFND once.
           if (packageCounter > 1) {
           	// copy all rows
           	
           	// error check
    		if (!errfndValue && outOperation.getContainer("SCREEN").isFieldValue("ERRFND")) {
				totalOutOperation.getContainer("SCREEN").setFieldValue("ERRFND", "true");
				errfndValue = true;
    		}
           				
           	// add rows to existing rows (result rows)
           	totalOutOperation.getContainer("SCREEN").getGrid(keygrd).getRows().getRows().addAll(outOperation.getContainer("SCREEN").getGrid(keygrd).getRows().getRows());
           	
           } else {
           	
           	// error check
        	if (outOperation.getContainer("SCREEN").isFieldValue("ERRFND")) {
        		errfndValue = true;
        	}
           	totalOutOperation = outOperation;
           }
           
	       packageCounter++;
			
	       startIndex = fisCounter;
		   endIndex = startIndex + keymax;
			
		   if (totalFis < endIndex) {
			   endIndex = totalFis;
		   }
			
		   rowNrCounter = 1;
		}
		
		// finish task
		g_monitor.done();
		
		// The merged commit response replaces the model's response.
		g_currentObject_BC.setOnlyResponseOperation(totalOutOperation);
	}
    
	/**
	 * Writes the g_endRevision content of the entry's ENTPTH into the IFS file CMTOBJ in
	 * cmtpthValue on the session's AS400 and, in debug mode, logs the written content; folders are
	 * skipped.
	 */
	private void copySVNFileToIfsFile(String cmtpthValue, ITreeObject fileInformation) {
		long starttime = System.currentTimeMillis();

		SVNProperties fileProperties = new SVNProperties();
		try {
			if (!(fileInformation.isFolder())) {
				// The AS400 object comes from the repository registered for this session id.
				AS400 as400 = ConnectionController.getRepositoriesWithSession().get(g_sessionId).getiSeriesSession().getAs400();
				IFSFile ifsFile = MdFileUtil.createIFSFile(as400, this.g_sessionId, cmtpthValue, fileInformation.getFieldValue("CMTOBJ"));
				// createNewFile returns false when the file already exists; the result is only
				// logged and the content is written in both cases.
				boolean ifsFileCreate = ifsFile.createNewFile();
				
				MdLog.logInfo(">>>>>>>>>>>>>>>>>>>>>> IFSFile: " + cmtpthValue + " / " + fileInformation.getFieldValue("CMTOBJ") + " / create: " + ifsFileCreate + "<<<<<<<<<<<<<<<<<<<<<<");
				
				IFSFileOutputStream ifsfos = new IFSFileOutputStream(ifsFile);
	         	
				String entryPath = fileInformation.getFieldValue("ENTPTH");
				// The end revision of ENTPTH is streamed straight into the IFS file.
				g_svnRepository.getFile(entryPath, g_endRevision, fileProperties, ifsfos);
				MdLog.logInfo(">>>>>>>>>>>>>>>>>>>>>>>> written for commit! <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
	         
	            ifsfos.flush();
				ifsfos.close();
				
				// dump the committed file content in debug mode
				if (MdPlugin.LOG_DEBUG && ifsFile.exists()) {
					// In debug mode the written file is read back line by line and logged; read
					// errors are only logged, not rethrown.
					StringBuffer sb = new StringBuffer();
					String line;
					try {
						BufferedReader in = new BufferedReader(new IFSFileReader(ifsFile));
				        while ((line = in.readLine()) != null) {
				          sb.append(line);
				        	sb.append("\n");
				        }
				        in.close();
				        MdLog.logInfo("File committed ================================>>>>");
				        MdLog.logInfo(sb.toString());
				        MdLog.logInfo("File committed ================================>>>>");
					} catch (AS400SecurityException e) {
						MdLog.logError(e);
					} catch (IOException e) {
						MdLog.logError(e);
					}
				}
			}
		} catch (SVNException e) {
			// SVN, security and IO failures are logged and rethrown as IllegalStateException,
			// which the commit job catches and reports.
			MdLog.logError(e);
			throw new IllegalStateException(e);
		} catch (AS400SecurityException e) {
			MdLog.logError(e);
			throw new IllegalStateException(e);
		} catch (IOException e) {
			MdLog.logError(e);
			throw new IllegalStateException(e);
		}
		
		// Logs the time of the whole copy, including the debug dump.
		long endtime = System.currentTimeMillis();
		MdLog.logInfo("JT400 upload time = " + (endtime-starttime) +" milliseconds!");
	}
}
