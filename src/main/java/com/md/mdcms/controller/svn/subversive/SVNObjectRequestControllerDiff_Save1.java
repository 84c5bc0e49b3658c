/*
 * Compares two selected Subversion repository resources, turns the files that differ into an
 * object request for the middleware, and can then commit those files. The work runs as a chain of
 * Eclipse jobs. controlObjectRequests works out the revision range and schedules the
 * collect-selected job. That job schedules the looping dialog A, which chooses between two paths:
 * the tag-difference path fills model B, and the log-history path fills model C. Dialogs B and C
 * schedule the request job, which sends rows in packages and may schedule a commit job that copies
 * file contents to the IFS. The jobs share the inherited g_ fields and the job fields below, so
 * each prepare method must run before the schedule call that uses its field.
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
import com.md.mdcms.MdPrintHelper;
import com.md.mdcms.MdStore;
import com.md.mdcms.controller.ConnectionController;
import com.md.mdcms.controller.Controller;
import com.md.mdcms.controller.IgnoreEntryController;
import com.md.mdcms.controller.ViewController;
import com.md.mdcms.dialogs.RequestDialog_A;
import com.md.mdcms.dialogs.RequestDialog_B;
import com.md.mdcms.dialogs.RequestDialog_C;
import com.md.mdcms.exception.UserException;
import com.md.mdcms.model.Container;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.FileInformation;
import com.md.mdcms.model.FileInformations;
import com.md.mdcms.model.Grid;
import com.md.mdcms.model.IModel;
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
import com.md.mdcms.svn.SVNTagDifferenceCollector;
import com.md.mdcms.svn.subversive.model.FileInformationSVN;
import com.md.mdcms.svnkit.ren.SVNInformation;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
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
import org.tmatesoft.svn.core.ISVNLogEntryHandler;
import org.tmatesoft.svn.core.SVNDepth;
import org.tmatesoft.svn.core.SVNDirEntry;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNLogEntry;
import org.tmatesoft.svn.core.SVNLogEntryPath;
import org.tmatesoft.svn.core.SVNNodeKind;
import org.tmatesoft.svn.core.SVNProperties;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.internal.util.SVNPathUtil;
import org.tmatesoft.svn.core.wc.ISVNDiffStatusHandler;
import org.tmatesoft.svn.core.wc.SVNDiffStatus;
import org.tmatesoft.svn.core.wc.SVNLogClient;
import org.tmatesoft.svn.core.wc.SVNRevision;
import org.tmatesoft.svn.core.wc.SVNStatusType;

/**
 * SVNObjectRequestControllerDiff: handles requests for MDCMS objects
 *
 */
public class SVNObjectRequestControllerDiff_Save1 extends SVNBaseObjectRequestController {

 /**
  * Logger passed to the MdLog helpers; the calls that omit it use MdLog's own default.
  */
 private static Logger 		LOG = LogManager.getLogger(SVNObjectRequestControllerDiff_Save1.class);
 
	/**
	 * Column order of the dialog B table. updateCurrentModel_B walks this list and
	 * HEADER_FIELDS_TITLE_B with one shared index, so both lists must keep the same length and the
	 * same order.
	 */
	private static final List<String> 	HEADER_FIELDS_B = Arrays.asList(new String[] {"Selection","MDOBJN", "OBJPTH","Timestamp", "Size", "Extension", 
		"RMTACT", "MDREVN", "ERRMSG"});
	/**
	 * A title of "DEFINED" keeps the header item's own value, which comes from the screen
	 * container or falls back to the field name. Any other text replaces that value: "Selection"
	 * is shown as "Sel" and "MDREVN" as "Revision".
	 */
	private static final List<String> 	HEADER_FIELDS_TITLE_B = Arrays.asList(new String[] {"Sel"   ,"DEFINED" , "DEFINED" ,"Timestamp", "Size", "Extension", 
		"DEFINED", "Revision", "DEFINED"});
	

	/**
	 * Each job field holds the job built by the latest matching prepare method. A job's run method
	 * calls done on its own field, so a prepare call overwrites what the next schedule call and
	 * that done call refer to.
	 */
	private Job 				jobCollectSelectedObjects			= null;
	private Job 				jobShowRequestDialog_A				= null;
	/**
	 * Shared by prepareJobCollectAllObjects and prepareJobCollectAllSourceObjects; whichever ran
	 * last decides which collection the schedule call starts.
	 */
	private Job 				jobCollectAllObjects 				= null;
	private Job					jobShowRequestDialog_B				= null;
	private Job 				jobShowRequestDialog_C				= null;
	/**
	 * Shared by prepareRequestJob3B and prepareRequestJob3C, in the same way as
	 * jobCollectAllObjects.
	 */
	private Job 				requestJob3             			= null;
	/**
	 * Shared by prepareCommitJobB and prepareCommitJobC; it is prepared and scheduled from inside
	 * the request job only when g_doCommit is true.
	 */
	private Job 				commitJob             			= null;
	/**
	 * Set by dialogs B and C: NEXT (commit) sets it true and OK sets it false. The request job
	 * reads it afterwards to choose between the commit job and the finish message.
	 */
	private boolean				g_doCommit = false;
	/**
	 * Reset at the start of every copySVNFileToIfsFile call and set only by its catch blocks. The
	 * commit loops read it right after each copy to drop that file's row.
	 */
	private boolean g_copyFailed = false;
	/**
	 * Starts true and is set false when more than one object is selected. Nothing in this class
	 * sets it back to true, so a reused instance keeps the multi-selection behaviour.
	 */
	private boolean oneSelection = true;
	
	/**
	 * Runs init so that the function definitions are loaded before any request is built.
	 */
	public SVNObjectRequestControllerDiff_Save1() {
		super();
		init();
	} // constructor
	
	
	private void init() {
		
		Controller.loadFunctionsAndDdls();
	} // init
	

	/**
	 * Control requests 
	 *	 
	 */
	@SuppressWarnings("unchecked")
	public void controlObjectRequests(List<Object> selectedObjects, Integer sessionId, boolean defaultRepository) {
		
		// Entry point. The first selected object marks the start of the comparison and the last
		// marks its end. With a single selection both refer to the same object, and an empty list
		// throws IndexOutOfBoundsException from get(0).
		g_reason											= "SVN";
		g_sessionId											= sessionId;
		Object selectedObject0 = selectedObjects.get(0);
		Object selectedObject1 = selectedObjects.get(selectedObjects.size() - 1);
		if(selectedObjects.size() > 1 ) {
			oneSelection = false;
		}
		MdLog.logDebug(LOG, "selectedObjects count: " + selectedObjects.size());
		
		// Runs before the null and positive checks below, which read g_sessionId rather than the
		// sessionId argument.
		determineSessionId(defaultRepository, new LocationObject("SVN Object Request Diffs", selectedObjects) );
		
		// Only RepositoryResource selections set the resource fields; for any other type the
		// fields keep whatever they held before.
		if( selectedObject0 instanceof RepositoryResource ) {
			g_requestedRepositoryResource0					= (RepositoryResource) selectedObject0;
			// g_requestedRepositoryResource is read later in prepareJobCollectAllObjects to get
			// the repository location for the tag comparison.
			g_requestedRepositoryResource					= g_requestedRepositoryResource0;
		}
		if( selectedObject1 instanceof RepositoryResource ) {
			g_requestedRepositoryResource1					= (RepositoryResource) selectedObject1;
		}
		
		// A null session id ends the call silently, zero or a negative id shows the connection
		// error, and only a positive id goes on.
		if (g_sessionId != null) {
			if( g_sessionId > 0 ) {

				// When determineMdSVNRepository returns false, nothing is scheduled and no message
				// is shown from here.
				if( determineMdSVNRepository() ) {
					determineRevisions();
					prepareJobCollectSelectedObjects();
					jobCollectSelectedObjects.schedule(20);
				}
			} else {
				MessageDialog.openError(Display.getDefault().getActiveShell(), "Error establishing connection", "The connection to the repository could not be opened, please contact your administrator");
			}
		}
	} // controlObjectRequests
	
	/**
	 * Parses both resources' revision strings into g_startRevision and g_endRevision. Text that is
	 * not numeric is logged and leaves the previous value in place. When the two revisions are
	 * equal, the start becomes 0 so the range covers the whole history: both "57" gives the range
	 * 0 to 57, which is always the case for a single selection.
	 */
	@SuppressWarnings("restriction")
	private void determineRevisions() {
		try {
			String revision0 = g_requestedRepositoryResource0.getRevision();
			long rev0 = Long.valueOf(revision0);
			g_startRevision = rev0;
		} catch (Exception e) {
			MdLog.logError(e);
		}
		try {
			String revision1 = g_requestedRepositoryResource1.getRevision();
			long rev1 = Long.valueOf(revision1);
			g_endRevision = rev1;
		} catch (Exception e) {
			MdLog.logError(e);
		}
		if(g_endRevision == g_startRevision) {
			g_startRevision = 0;
		}
	}


	/**
	 * Builds the first job of the chain. It resolves both URLs and the target path, walks the log
	 * history of tag paths, and then schedules dialog A after 100 ms.
	 */
	private void prepareJobCollectSelectedObjects() {
		jobCollectSelectedObjects 							= new Job("Collect selected objects") {
			protected IStatus run(IProgressMonitor monitor) {
				
				// The monitor is stored in the shared field so that the helper methods called
				// below can poll isCanceled on it.
				g_monitor = monitor;
				g_monitor.beginTask("Obtaining request information for requested object", IProgressMonitor.UNKNOWN);
				// Reset to true for this run; the history helpers set it false when the user
				// cancels, and the check further down reads it.
				g_hasMoreWorkToDo								= true;
				try {
				
					g_requestedUrl0									= g_requestedRepositoryResource0.getRepositoryResource().getUrl();
					g_requestedUrl1									= g_requestedRepositoryResource1.getRepositoryResource().getUrl();
					MdLog.logInfo("requestedUrl0: " + g_requestedUrl0);
					MdLog.logInfo("requestedUrl1: " + g_requestedUrl1);
					
					g_requestedParentUrl0 								= g_requestedRepositoryResource0.getParent().getRepositoryResource().getUrl();
					g_requestedParentUrl1 								= g_requestedRepositoryResource1.getParent().getRepositoryResource().getUrl();
					
					// With one selection, the selected folder itself is the target. With several,
					// the target is the parent of the first selection: selecting .../tags/a and
					// .../tags/b gives .../tags.
					if(oneSelection) {
						//selection contains a folder to be expanded:
						g_requestedFinalFullPath						= g_requestedUrl0; 
					} else {
						g_requestedFinalFullPath						= g_requestedParentUrl0;
					}
					
					// Strips the repository root from the full path to get the repository-relative
					// path used by the log calls. Root R and full path R/tags/x give /tags/x.
					g_requestedFinalRepoAccessPath					= g_requestedFinalFullPath.replace(g_repositoryUrl, "");
					
					// This is a substring test, so the branch runs for any path whose text
					// contains "tags".
					if(g_requestedFinalFullPath.contains("tags")) {
						//it's a tag: collect its history
						g_monitor.subTask("Collect all history for path: " + g_requestedParentUrl);
						//START History collection
						String url = g_requestedFinalFullPath.replace(g_repositoryUrl, "");
						Collection<SVNLogEntry> svnLogEntries = getAllLogEntries(new String[] { url });
						MdLog.logInfo("START <= log history path: " + g_requestedFinalFullPath + "=> START");
						// Walks every changed path of every log entry and passes each one to
						// evaluatePath; a cancel stops the walk and clears g_hasMoreWorkToDo.
						collectLogAndChangedPathEntries(svnLogEntries);
						MdLog.logInfo("END   <= log history path: " + g_requestedFinalFullPath + "=>   END");
						//END   History collection
						if(g_hasMoreWorkToDo) {
							//collected all changed files for the tag folder from all revisions
							g_requestedFinalFullPath = g_repositoryUrl + g_requestedFinalRepoAccessPath;
						}
					}
					
					// The cancel path returns CANCEL_STATUS, which makes the job listener below
					// show the "canceled" message.
					if(!g_hasMoreWorkToDo) {
						jobCollectSelectedObjects.done(Status.CANCEL_STATUS);
						MdLog.logInfo("jobCollectSelectedObjects canceled.");
						return Status.CANCEL_STATUS;
					}
					
					MdLog.logInfo("Requested final path: " + g_requestedFinalFullPath);
					
					
					
					// Dialog A runs as its own job, so this job can finish and release its
					// progress monitor before the dialog opens.
					prepareJobRequestDialog_A();
					jobShowRequestDialog_A.schedule(100);
				}
				catch (Exception e) {
					// Errors are reported through MdMessage and the job still returns OK_STATUS,
					// so the cancel listener does not fire for them.
					new MdMessage(g_sessionId, 30, "Problem obtaining information for selected objects in object request", e, true);
				}
				
				monitor.done();
				jobCollectSelectedObjects.done(Status.OK_STATUS);
				MdLog.logInfo("jobCollectSelectedObjects done.");
				return Status.OK_STATUS;
			}
		};
		// Fires for any result that is not OK; asyncExec shows the message on the UI thread
		// without blocking the job's finishing thread.
		jobCollectSelectedObjects.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {
				if(!event.getResult().isOK()) { 
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							MessageDialog.openInformation(Display.getDefault().getActiveShell(),
									"Job has been canceled",
									"The prepare object request job has been canceled");
							}
					});
				}
			}
		});
		// A user job, so Eclipse shows its progress to the user; the dialog jobs below are system
		// jobs and stay hidden.
		jobCollectSelectedObjects.setUser(true);
	} // prepareJobCollectSelectedObjects

	
	/**
	 * Returns the log entries for the given repository-relative paths from g_startRevision to
	 * g_endRevision. The fifth argument asks for changed paths, so callers can read
	 * getChangedPaths on each entry.
	 */
	private Collection<SVNLogEntry> getAllLogEntries(String[] targetPaths) {
		Collection<SVNLogEntry> logEntries = null;
		try {
			logEntries = g_svnRepository.log(targetPaths,
					null,
					g_startRevision,
					g_endRevision,
					true,
					false);
		} catch (SVNException e) {
			// retry over the whole history
			try {
				// If the bounded range fails, for example because the path does not exist at the
				// start revision, the log is retried from revision 0 to HEAD. If that also fails, null is
				// returned, and callers must handle a null collection.
				logEntries = g_svnRepository.log(targetPaths,
						null,
						0,
						-1, 
						true,
						false);
			} catch (SVNException e1) {
				MdLog.logError(LOG, e1);
			}
		}
		return logEntries;
	}
	
	private void getAllLogEntries(String trunkPath) {
		try {
			String svnPath = "/tags/hangman-1.4";
			SVNURL svnURL = SVNURL.parseURIEncoded(svnPath);
			SVNRevision pegSVNRevision = SVNRevision.HEAD;
			SVNRevision endSVNRevision = SVNRevision.HEAD;
			// When the range is ordered, both the peg and the end revision are pinned to
			// g_endRevision; otherwise both stay at HEAD.
			if(g_endRevision >= g_startRevision) {
				pegSVNRevision = SVNRevision.create(g_endRevision);
				endSVNRevision = SVNRevision.create(g_endRevision);
			}
			g_svnClientManager.getLogClient().doLog(
					svnURL,
					new String[]{svnPath},
					pegSVNRevision, 
					SVNRevision.create(g_startRevision), 
					endSVNRevision, 
					false,  // stopOnCopy
					true,  // discoverChangedPaths
					0, 
					new ISVNLogEntryHandler() {

						@Override
						public void handleLogEntry(SVNLogEntry entry) throws SVNException {
							// Logs every changed path of the entry with a running counter.
							// Exceptions inside the handler are printed and do not stop the log
							// walk.
							try {
								long maxRevision = 0;
								long entryRevision = entry.getRevision();
								if(entryRevision > maxRevision) {
									maxRevision = entryRevision;
								}

								Map<String, SVNLogEntryPath> logEntryPaths = entry.getChangedPaths();
								Collection<SVNLogEntryPath> logEntriesPaths = logEntryPaths.values();
								int counter = 0;
								for (SVNLogEntryPath logEntryPath : logEntriesPaths) {
									counter += 1;
									if( logEntryPath.getKind() == SVNNodeKind.FILE ) {
										logEntryPath.getPath();
									}
									MdPrintHelper.printSVNLogEntryPath(LOG, logEntryPath);
									MdLog.logDebug(LOG, "counter: " + counter );
								}
								
							} catch (Exception e) {
								e.printStackTrace();
							}						
						}
						
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	

	/**
	 * Processes the entries in the order the log returned them and checks for a cancel before each
	 * one. An empty collection does nothing.
	 */
	@SuppressWarnings({ "unused" })
	private void collectLogAndChangedPathEntries(Collection<SVNLogEntry> logEntries) {
		for (SVNLogEntry logEntry : logEntries) {
			if (g_monitor.isCanceled()) {
				g_hasMoreWorkToDo = false;
				return;
			}

			MdPrintHelper.printSVNLogEntry(LOG, logEntry);
			Map<String, SVNLogEntryPath> changedPathsMap = logEntry.getChangedPaths();
			
			collectChangedPathsEntries(changedPathsMap, logEntry);
		}
	}
	
	/**
	 * For each changed path, shows a line such as "A /tags/x/f (from /trunk/f revision 12)" and
	 * passes a path to evaluatePath. For a copy this is the copy source, so a tag copied from
	 * /trunk evaluates /trunk rather than /tags/x.
	 */
	private void collectChangedPathsEntries(Map<String, SVNLogEntryPath> changedPathsMap, SVNLogEntry logEntry) {
		Collection<SVNLogEntryPath> entryPathCollection = changedPathsMap.values();
		for (SVNLogEntryPath svnLogEntryPath : entryPathCollection) {
			if (g_monitor.isCanceled()) {
				g_hasMoreWorkToDo = false;
				return;
			}
				
			MdPrintHelper.printSVNLogEntryPath(LOG, svnLogEntryPath);
			g_monitor.subTask(svnLogEntryPath.getType()
					+ " "
					+ svnLogEntryPath.getPath()
					+ ((svnLogEntryPath.getCopyPath() != null) ? " (from " + svnLogEntryPath.getCopyPath() + " revision " + svnLogEntryPath.getCopyRevision() + ")" : ""));

			String copyPath = svnLogEntryPath.getCopyPath();
			// An empty copy path is treated the same as a missing one.
			if(copyPath == null || "".equals(copyPath)) {
				copyPath = svnLogEntryPath.getPath();
			}
			
			evaluatePath(copyPath);
		}
	}
	
	

	/**
	 * Builds a hidden job that marks its monitor done at once and then blocks on the UI thread in
	 * syncExec for as long as the dialog loop runs. The loop keeps reopening dialog A until a
	 * verify or next step returns a non-empty control value, or the user cancels.
	 */
	private void prepareJobRequestDialog_A() {
		jobShowRequestDialog_A					= new Job("Request Dialog") { // source object
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				g_monitor = monitor;
				g_monitor.beginTask("Collecting all objects", IProgressMonitor.UNKNOWN);
				g_hasMoreWorkToDo = true;
	        	monitor.done();
	        	jobShowRequestDialog_A.done(Status.OK_STATUS);
	        	try {
		        	Display.getDefault().syncExec(new Runnable() {
						@Override
						public void run() {
							// Built only on the first visit. When the chain comes back here
							// (through BACK or "no objects found"), the existing object is reused,
							// so the user's earlier entries stay in place.
							if(g_currentObject_A == null) {
								g_currentObject_A = new RequestObject_A();
								
								g_currentObject_A.putField(new Field("LFOLDR",		g_requestedFinalFullPath));
								// The revision range goes into MDREVF and MDREVT. The collect jobs
								// read it back from there, so any edit the user makes in the
								// dialog replaces the values computed in determineRevisions.
								g_currentObject_A.putField(new Field("MDREVF",		String.valueOf(g_startRevision)));
								g_currentObject_A.putField(new Field("MDREVT",		String.valueOf(g_endRevision)));
								g_currentObject_A.setSessionId(g_sessionId);
								g_currentObject_A.setFieldValue("REASON", g_reason);
								requestObject_A(null);
							}
							String focusFieldName = null;
							String control = "";
							while(control.equals("")) {
								// Passes the value the previous dialog returned from
								// getDialogPoint, so each reopening gets whatever the last dialog
								// stored.
								g_currentObject_A.setObjectStore(g_point_dialog_A);
								RequestDialog_A dialog = new RequestDialog_A(Display.getDefault().getActiveShell(), g_currentObject_A);
								dialog.open();
								g_point_dialog_A = dialog.getDialogPoint();
								int dialogReturnCode	= dialog.getDialogReturnCode();
								dialog.setFocusFieldName(focusFieldName);
								if(dialogReturnCode == IDialogConstants.OK_ID) {
									// verify
									requestObject_A("VERIFY");
									// After VERIFY, a non-empty control value from the middleware
									// response ends the loop without scheduling a further job; an
									// empty value reopens the dialog.
									control = g_currentObject_A.getControlFieldValue();
								} else if(dialogReturnCode == IDialogConstants.NEXT_ID) {
									// next
									requestObject_A("NEXT");
									control = g_currentObject_A.getControlFieldValue();
									if (!control.equals("")) {
										// REQSRC chooses the log-history path (model C) over the
										// tag-difference path (model B). The model of the other
										// path is set to null because the collectors use B when it
										// is non-null and fall back to C otherwise.
										if(g_currentObject_A.isFieldValue("REQSRC")) {
											g_currentObject_B = null;
											// Both prepare methods assign jobCollectAllObjects, so
											// this schedule call always starts the job just
											// prepared.
											prepareJobCollectAllSourceObjects();
											jobCollectAllObjects.schedule(100);
										} else {
											g_currentObject_C = null;
											prepareJobCollectAllObjects();
											jobCollectAllObjects.schedule(100);
										}
									}
								} else if(dialogReturnCode == IDialogConstants.CANCEL_ID || dialogReturnCode < 0) {
									// cancel or close (x)
									control = "DONE";
								}
							}
						}
	        		});			
	        	} catch (Exception e) {
	        		// Exceptions thrown in the UI runnable surface here through syncExec; they are
	        		// reported and the job still ends OK.
	        		new MdMessage(g_sessionId, 30, "Problem showing initial request dialog", e, true);
	        	}
	        	
	        	MdLog.logInfo("jobShowRequestDialog_A done.");
				return Status.OK_STATUS;
			}
		};
		jobShowRequestDialog_A.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {
				if(!event.getResult().isOK()) { 
					Display.getDefault().syncExec(new Runnable() {
						@Override
						public void run() {
							MessageDialog.openInformation(Display.getDefault().getActiveShell(),
									"Job has been canceled",
									"The show initial object request dialog has been canceled");
							}
					});
				}
			}
		});
		// A system job, so the progress view does not show it while the dialog is open.
		jobShowRequestDialog_A.setSystem(true);
	} // prepareJobRequestDialog_A
	
	
	
	/**
	 * Builds the tag-difference collector job. Model B is created on top of the model of dialog A,
	 * and SVNTagDifferenceCollector compares the two selected URLs. The added, modified and
	 * deleted results are turned into rows of B. If any rows exist, the first check request is
	 * sent and dialog B is scheduled; otherwise the user is told and dialog A comes back.
	 */
	private void prepareJobCollectAllObjects() {
		jobCollectAllObjects 							= new Job("Collect objects") {
			protected IStatus run(IProgressMonitor monitor) {
				
				g_monitor = monitor;
				g_monitor.beginTask("Collecting objects", IProgressMonitor.UNKNOWN);
				g_hasMoreWorkToDo								= true;
				try {
					g_fileInformation = new FileInformations();

					g_currentObject_B = new RequestObject_B();
					g_currentObject_B.setModel(g_currentObject_A);
					g_currentObject_B.setAllFieldsEditable("false");
					g_currentObject_B.putField(new Field("CHKONLY",		"true", false));
					g_currentObject_B.putField(new Field("REQRMT",		"false", false));
					// Reads the range back from the model so that edits made in dialog A take
					// effect; this overwrites the values from determineRevisions.
					g_startRevision									= g_currentObject_B.getLongFieldValue("MDREVF");
					g_endRevision									= g_currentObject_B.getLongFieldValue("MDREVT");
					
					// A fresh IgnoreEntryController for each collection; it is handed to every
					// FileInformationSVN built from these results.
					g_ignoreEntryController							= new IgnoreEntryController();
					
					// The collector gets the repository location, the client manager, the root URL
					// and both selected URLs. Its three lists are read right after run returns.
					SVNTagDifferenceCollector svnTagDifferenceCollector = new SVNTagDifferenceCollector();
					svnTagDifferenceCollector.setG_svnRepositoryLocation(g_requestedRepositoryResource.getRepositoryResource().getRepositoryLocation());
					svnTagDifferenceCollector.setG_svnClientManager(g_svnClientManager);
					svnTagDifferenceCollector.setG_svnPath_full_url(g_repositoryUrl);
					svnTagDifferenceCollector.setG_tag1_long_url(g_requestedUrl0);
					svnTagDifferenceCollector.setG_tag2_long_url(g_requestedUrl1);
					svnTagDifferenceCollector.run();

					List<SVNInformation> addedFiles = svnTagDifferenceCollector.getAddedFiles();
					List<SVNInformation> modifiedFiles = svnTagDifferenceCollector.getModifiedFiles();
					List<SVNInformation> deletedFiles = svnTagDifferenceCollector.getDeletedFiles();
					
					processFiles(addedFiles, modifiedFiles, deletedFiles);
					
					if(!g_hasMoreWorkToDo) {
						jobCollectAllObjects.done(Status.CANCEL_STATUS);
						MdLog.logInfo("jobCollectAllObjects canceled.");
						return Status.CANCEL_STATUS;
					}
					
					ITreeObject[] tos = g_currentObject_B.getChildren();
					if (tos != null && tos.length > 0) {
						// requestObject_B appends the package numbers to this prefix for each
						// middleware call.
						requestObject_B("requestObject_B_initial_");
						// Must follow the request, because updateCurrentModel_B reads the response
						// operation that requestObject_B stored.
						updateCurrentModel_B();
						g_currentObject_B.putField(new Field("SVNDIA",		"true", false));
						
						prepareJobRequestDialog_B();
						jobShowRequestDialog_B.schedule(100);
					} else {
			        	// With no rows, the message is shown on the UI thread and dialog A is
			        	// rescheduled after 50 ms with its earlier inputs kept.
			        	Display.getDefault().syncExec(new Runnable() {
							@Override
							public void run() {
								MessageDialog.openInformation(Display.getDefault().getActiveShell(), "No objects found", "No objects were found to be requested!");
			        			jobShowRequestDialog_A.schedule(50);
							}
		        		});			
					}
				}
				catch (Exception e) {
					new MdMessage(g_sessionId, 30, "Problem collecting all objects in object request", e, true);
				}
				
				g_monitor.done();
				jobCollectAllObjects.done(Status.OK_STATUS);
				MdLog.logInfo("jobCollectAllObjects done.");
				return Status.OK_STATUS;
			}
		};
		jobCollectAllObjects.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {
				if(!event.getResult().isOK()) { 
					Display.getDefault().syncExec(new Runnable() {
						@Override
						public void run() {
							MessageDialog.openInformation(Display.getDefault().getActiveShell(),
									"Job has been canceled",
									"The collect all objects job has been canceled");
							}
					});
				}
			}
		});
		jobCollectAllObjects.setUser(true);
	} // prepareJobCollectAllObjects
	
	
	
	/**
	 * Builds the log-history collector job. Unlike B, model C copies only the REASON field and the
	 * session id from dialog A's object. collectLogEntries fills it from the repository log, and
	 * then the flow continues to dialog C just as the B path continues to dialog B.
	 */
	@SuppressWarnings({ "unused" })
	private void prepareJobCollectAllSourceObjects() {
		jobCollectAllObjects 							= new Job("Collect source objects") {
			protected IStatus run(IProgressMonitor monitor) {
				
				g_monitor = monitor;
				g_monitor.beginTask("Collecting source objects", IProgressMonitor.UNKNOWN);
				g_hasMoreWorkToDo								= true;
				try {
					g_fileInformation = new FileInformations();

					g_currentObject_C = new RequestObject_C();
					g_currentObject_C.putField(g_currentObject_A.getFieldsField("REASON"));
					g_currentObject_C.setSessionId(g_sessionId);
					g_currentObject_C.setAllFieldsEditable("false");
					g_currentObject_C.putField(new Field("CHKONLY",		"true", false));
					g_currentObject_C.putField(new Field("REQRMT",		"false", false));

					// The range is read straight from dialog A's object because C does not take
					// over A's model.
					g_startRevision									= g_currentObject_A.getLongFieldValue("MDREVF");
					g_endRevision									= g_currentObject_A.getLongFieldValue("MDREVT");
					
					g_ignoreEntryController							= new IgnoreEntryController();
					

					collectLogEntries();
					
					if(!g_hasMoreWorkToDo) {
						jobCollectAllObjects.done(Status.CANCEL_STATUS);
						MdLog.logInfo("jobCollectAllObjects canceled.");
						return Status.CANCEL_STATUS;
					}
					
					ITreeObject[] tos = g_currentObject_C.getChildren();
					if (tos != null && tos.length > 0) {
						// The check request must come before updateCurrentModel_C, which merges
						// that request's response into the rows.
						requestObject_C("requestObject_C_initial_");
						updateCurrentModel_C();
						g_currentObject_C.putField(new Field("SVNDIA",		"true", false));
						
						prepareJobRequestDialog_C();
						jobShowRequestDialog_C.schedule(100);
					} else {
			        	Display.getDefault().syncExec(new Runnable() {
							@Override
							public void run() {
								MessageDialog.openInformation(Display.getDefault().getActiveShell(), "No objects found", "No objects were found to be requested!");
			        			jobShowRequestDialog_A.schedule(50);
							}
		        		});			
					}
				}
				catch (Exception e) {
					new MdMessage(g_sessionId, 30, "Problem collecting all objects in object request", e, true);
				}
				
				g_monitor.done();
				jobCollectAllObjects.done(Status.OK_STATUS);
				MdLog.logInfo("jobCollectAllObjects done.");
				return Status.OK_STATUS;
			}
		};
		jobCollectAllObjects.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {
				if(!event.getResult().isOK()) { 
					Display.getDefault().syncExec(new Runnable() {
						@Override
						public void run() {
							MessageDialog.openInformation(Display.getDefault().getActiveShell(),
									"Job has been canceled",
									"The collect all objects job has been canceled");
							}
					});
				}
			}
		});
		jobCollectAllObjects.setUser(true);
	} // prepareJobCollectAllSourceObjects
	
	
	/**
	 * Asks the diff client for the status differences between URL0 at g_startRevision and URL1 at
	 * g_endRevision, recursively. It sorts the results into the added, modified and deleted lists
	 * by their modification type. Each result then becomes a FileInformationSVN with MDREVN set to
	 * g_endRevision, and all of them are added to B, or to C when B is null.
	 */
	private void collectDiffEntries1() {
		g_monitor.setTaskName("Collect differences between: " + g_requestedUrl0 + " and " + g_requestedUrl1);

		ITreeObject workObject = g_currentObject_B;
		if (workObject == null) {
			workObject = g_currentObject_C;
		}
		//determine differences between both requested urls:
		
		try {
		    SVNURL   svnurl0 = SVNURL.parseURIEncoded(g_requestedUrl0);
		    SVNRevision rev0 = SVNRevision.create( g_startRevision );
	
		    SVNURL   svnurl1 = SVNURL.parseURIEncoded(g_requestedUrl1);
		    SVNRevision rev1 = SVNRevision.create(g_endRevision);
		    
		    g_svnClientManager.getDiffClient().doDiffStatus(
		            svnurl0, rev0, 
		            svnurl1, rev1, 
		            SVNDepth.INFINITY, 
		            true,
		            new ISVNDiffStatusHandler() {
		                public void handleDiffStatus(SVNDiffStatus diffStatus) 
		                        throws SVNException {
		                	
		                	SVNStatusType svnStatusType = diffStatus.getModificationType();
		                	SVNURL svnurl = diffStatus.getURL();
		                	MdLog.logDebug(LOG, svnurl.toString());
		                	MdLog.logDebug(LOG, svnStatusType.toString());
		                	
		                    g_monitor.subTask("detected entry: " + svnStatusType + " / " + svnurl);
		                    // Only added, modified and deleted statuses are kept; any other
		                    // modification type is dropped.
		                    if(svnStatusType == SVNStatusType.STATUS_ADDED) {
		                    	addedFiles.add(diffStatus);
		                    } else if(svnStatusType == SVNStatusType.STATUS_MODIFIED) {
		                    	modifiedFiles.add(diffStatus);
		                    } else if(svnStatusType == SVNStatusType.STATUS_DELETED) {
		                    	deletedFiles.add(diffStatus);
		                    }
		                }
		            }
		    );
		} catch (SVNException e) {
			// If the diff fails, the error is logged and the loops below use whatever the lists
			// already hold.
			MdLog.logError(LOG, e);
		}		    

		FileInformation fi = null;
		
		List<FileInformation> allFileInformations = new ArrayList<FileInformation>();

		// Every loop checks for a cancel before each entry. Because the model is only filled after
		// all three loops, a cancel returns before any entry is added.
		if(!addedFiles.isEmpty()) {
			for (SVNDiffStatus svnDiffStatus : addedFiles) {
				if (g_monitor.isCanceled()) {
					g_hasMoreWorkToDo = false;
					return;
				}
				
				fi = new FileInformationSVN(svnDiffStatus, null, g_repositoryUrl, g_requestedParentUrl1, g_ignoreEntryController, workObject, null);
				// Every entry gets the end revision as MDREVN, whatever revision actually changed
				// the file.
				fi.putField(new Field("MDREVN", String.valueOf(g_endRevision)));
				allFileInformations.add(fi);
			} // for
		}
		
		if(!modifiedFiles.isEmpty()) {
			for (SVNDiffStatus svnDiffStatus : modifiedFiles) {
				if (g_monitor.isCanceled()) {
					g_hasMoreWorkToDo = false;
					return;
				}
				
				fi = new FileInformationSVN(svnDiffStatus, null, g_repositoryUrl, g_requestedParentUrl1, g_ignoreEntryController, workObject, null);
				fi.putField(new Field("MDREVN", String.valueOf(g_endRevision)));
				allFileInformations.add(fi);
			} // for
		}

		if(!deletedFiles.isEmpty()) {
			for (SVNDiffStatus svnDiffStatus : deletedFiles) {
				if (g_monitor.isCanceled()) {
					g_hasMoreWorkToDo = false;
					return;
				}
				
				fi = new FileInformationSVN(svnDiffStatus, null, g_repositoryUrl, g_requestedParentUrl1, g_ignoreEntryController, workObject, null);
				fi.putField(new Field("MDREVN", String.valueOf(g_endRevision)));
				allFileInformations.add(fi);
			} // for
		}
		
		// Adding is deferred to this point so that a cancel during the loops leaves the model
		// unchanged.
		for (FileInformation fileInformation : allFileInformations) {
			workObject.add(fileInformation);
		}
		
		g_monitor.setTaskName("Prepare dialog");
	} // collectDiffEntries1
	
	@SuppressWarnings({ "unchecked", "unused" })
	private void collectDiffEntries2() {
		g_svnClientManager.getWCClient();
		g_svnClientManager.getStatusClient();
		g_svnClientManager.getDiffClient();
		SVNLogClient logClient = g_svnClientManager.getLogClient();
        List modifiedFiles = new LinkedList();
        List addedFiles = new LinkedList();
        List deletedFiles = new LinkedList();
		SVNRevision.create(this.g_startRevision);
		SVNRevision.create(this.g_endRevision);

		String tag1Path = g_requestedUrl0;
		String tag2Path = g_requestedUrl1;		
        try {
		    SVNURL   svnurl0 = SVNURL.parseURIEncoded(g_requestedUrl0);
		    SVNRevision rev0 = SVNRevision.create( g_startRevision );
	
		    SVNURL   svnurl1 = SVNURL.parseURIEncoded(g_requestedUrl1);
		    SVNRevision rev1 = SVNRevision.create(g_endRevision);
		    
            g_svnClientManager.getDiffClient().doDiffStatus(
                    svnurl0, rev0, 
                    svnurl1, rev1, 
                    SVNDepth.INFINITY, 
                    true,
        		new ISVNDiffStatusHandler() {
                	@Override
                    public void handleDiffStatus(SVNDiffStatus diffStatus) 
                            throws SVNException {

                		// Only file nodes are kept. Each relative path is joined onto /trunk with
                		// SVNPathUtil.append, so "src/a.txt" becomes "/trunk/src/a.txt".
                		if (diffStatus.getKind() == SVNNodeKind.FILE) {
                            SVNStatusType status = diffStatus.getModificationType();
                            String path = diffStatus.getPath();
                            
                            if(status == SVNStatusType.STATUS_ADDED) {
                            	addedFiles.add(SVNPathUtil.append("/" + "trunk", path));
                            } else if(status == SVNStatusType.STATUS_DELETED) {
                            	deletedFiles.add(SVNPathUtil.append("/" + "trunk", path));
                            } else if(status == SVNStatusType.STATUS_MODIFIED) {
                            	modifiedFiles.add(SVNPathUtil.append("/" + "trunk", path));
                            }
                        }
                    }
                });
                
        } catch (Exception e) {
        	MdLog.logError(LOG, e);
		}
        
		// revisions in which the tags were created
		final long[] startRev = {-1}, endRev = {-1};

        try {
			SVNURL trunkURL2 = SVNURL.parseURIEncoded(g_requestedParentUrl0);
			// The log runs from HEAD down to 0, newest entry first. Each later match overwrites
			// the earlier one, so each array ends up holding the oldest matching revision.
			logClient.doLog(trunkURL2, null, SVNRevision.UNDEFINED, 
					SVNRevision.HEAD, SVNRevision.create(0), true, true, false, 
					0, null, new ISVNLogEntryHandler() {
				public void handleLogEntry(SVNLogEntry logEntry) throws SVNException {
					Map changedPaths = logEntry.getChangedPaths();
					Iterator changedPathsIter = changedPaths.keySet().iterator();
					while(changedPathsIter.hasNext()) {
						String changedPath = (String)changedPathsIter.next();
						SVNLogEntryPath logEntryPath = (SVNLogEntryPath)changedPaths.get(changedPath);
						// Only added or modified paths that record a copy source count as tag
						// creations.
						if (logEntryPath.getType() == 'A' && logEntryPath.getCopyPath() != null) {
							if (changedPath.equals(tag1Path)) {
								startRev[0] = logEntry.getRevision();
							} else if(changedPath.equals(tag2Path)) {
								endRev[0] = logEntry.getRevision();
							}
						} else if (logEntryPath.getType() == 'M' && logEntryPath.getCopyPath() != null) {
							if (changedPath.equals(tag1Path)) {
								startRev[0] = logEntry.getRevision();
							} else if(changedPath.equals(tag2Path)) {
								endRev[0] = logEntry.getRevision();
							}
						} else if (logEntryPath.getType() == 'D') {
							logEntryPath.getCopyPath();
						}
					}
				}
			}); 
		} catch (SVNException e) {
			e.printStackTrace(); 
		}
        
        // deletions on trunk between both tag revisions
        Map deletedEntries = new HashMap();
        try {
			// Walks the trunk log from endRev[0] to startRev[0], not stopping on copies, and keeps
			// only 'D' entries whose path is in deletedFiles.
			logClient.doLog(SVNURL.parseURIEncoded(g_repositoryUrl + "/trunk")
				, null, SVNRevision.UNDEFINED, SVNRevision.create(endRev[0]), SVNRevision.create(startRev[0])
				, false, true, false, 0, null, new ISVNLogEntryHandler() {
			public void handleLogEntry(SVNLogEntry logEntry) throws SVNException {
				Map changedPaths = logEntry.getChangedPaths();
				Iterator changedPathsIter = changedPaths.keySet().iterator();
				while(changedPathsIter.hasNext()) {
					String changedPath = (String)changedPathsIter.next();
					SVNLogEntryPath logEntryPath = (SVNLogEntryPath)changedPaths.get(changedPath);
					if (deletedFiles.contains(changedPath) && logEntryPath.getType() == 'D') {
						changedPath = SVNPathUtil.removeHead(changedPath);
						// The key drops the leading path segment via SVNPathUtil.removeHead. A
						// later deletion of the same path replaces the log entry stored earlier.
						deletedEntries.put(changedPath, logEntry);
					}
				}
			}
		});
		} catch (SVNException e1) {
			e1.printStackTrace(); 
		}
        
        // Prints each deletion to standard output with its author, revision and message; HashMap
        // iteration gives no defined order.
        for(Iterator deletedFilesIter = deletedEntries.keySet().iterator(); deletedFilesIter.hasNext();) {
			String deletedPath = (String)deletedFilesIter.next();
			SVNLogEntry logEntry = (SVNLogEntry)deletedEntries.get(deletedPath); 
			System.out.println("D " + deletedPath + ", " + "author: " + logEntry.getAuthor() + ", " + "revision: " + logEntry.getRevision() + ", comment: " + logEntry.getMessage()); 
		
		}

	} // collectDiffEntries2
	
	
	/**
	 * Fills B, or C when B is null, from the log history of g_requestedFinalRepoAccessPath. Each
	 * changed path becomes an entry with its revision, commit date and time, timestamps and size.
	 * Entries are kept only if they pass the revision and URL filter below, and they are keyed by
	 * RELPTH so that a later log entry for the same path replaces the earlier one. The kept
	 * entries are then sorted and added to the model.
	 */
	private void collectLogEntries() throws InterruptedException {
		Collection<SVNLogEntry> svnLogEntries = null;

		g_monitor.subTask("Collect all history for path: " + g_requestedFinalFullPath);
		IModel workObject = g_currentObject_B;
		if(workObject == null) {
			workObject = g_currentObject_C;
		}
		svnLogEntries = getAllLogEntries(new String[] { g_requestedFinalRepoAccessPath });
		
		Map<String, FileInformation> providedEntries = new LinkedHashMap<String, FileInformation>();
		// A null log, meaning both log attempts failed, collects nothing; the sort and add steps
		// then work on an empty map.
		if (svnLogEntries != null) {
			
			for (SVNLogEntry svnLogEntry : svnLogEntries) {
				
				// A cancel returns before anything has been added to the model and clears
				// g_hasMoreWorkToDo for the calling job.
				if (g_monitor.isCanceled()) {
					
					g_hasMoreWorkToDo = false;
					return;
				}
				
				long revision = svnLogEntry.getRevision();
				Date date = svnLogEntry.getDate();
				Collection<SVNLogEntryPath> svnLogEntriesPaths = svnLogEntry.getChangedPaths().values();
				for (SVNLogEntryPath svnLogEntryPath : svnLogEntriesPaths) {
					if (g_monitor.isCanceled()) {
						g_hasMoreWorkToDo = false;
						return;
					}
					
					FileInformation fi = new FileInformationSVN(svnLogEntryPath, null, g_repositoryUrl, g_requestedParentUrl1, g_ignoreEntryController, workObject, null);
					// Entries marked with CPYPTH keep the MDREVN that FileInformationSVN gave
					// them; all others are stamped with this log entry's revision.
					if (!fi.isFieldValue("CPYPTH")) {
						fi.putField(new Field("MDREVN", String.valueOf(revision)));
					}
					
					// TIMSTP and SORT_TIMSTP are built from the MDCMTD and MDCMTT strings stored
					// just before them, so these four puts must stay in this order.
					fi.putField(new Field("MDCMTD", DateTimeUtil.getFormatedDate(date)));
					fi.putField(new Field("MDCMTT", DateTimeUtil.getFormatedTime(date)));
					fi.putField(new Field("TIMSTP", DateTimeUtil.createTimestamp(fi.getFieldValue("MDCMTD"), fi.getFieldValue("MDCMTT"))));
					fi.putField(new Field("SORT_TIMSTP", DateTimeUtil.createSortTimestamp(fi.getFieldValue("MDCMTD"), fi.getFieldValue("MDCMTT"))));
					
					
					if (!fi.isFolder()) {
						try {
							String logEntryPath = svnLogEntryPath.getPath();
							
							// A deleted file has no content at that revision, so its size is
							// stored as "0" and no directory lookup is made.
							if(fi.hasActionDelete()) {
								MdLog.logInfo("is delete of: " + fi.getFieldValue("OBJPTH") + fi.getFieldValue("MDOBJN"));
								fi.putField(new Field("FILSIZE",		"0"));
							} else {
								SVNDirEntry svnDirEntry = g_svnRepository.getDir(logEntryPath, revision, false, null);
								MdPrintHelper.printSVNDirEntry(LOG, svnDirEntry);
								long filesize = svnDirEntry.getSize();
								
								fi.putField(new Field("FILSIZE",		String.valueOf(filesize)));
								// FILSIZEKB rounds small files up and larger ones down: 0 stays 0,
								// 1 to 1023 bytes give 1, and 5000 bytes give 5000 / 1024 = 4.
								// FILSIZE keeps the exact byte count.
								if(filesize > 0) {
									if(filesize < 1024) {
										filesize = 1;
									} else {
										filesize /= 1024;
									}
								}
								
								fi.putField(new Field("FILSIZEKB",		String.valueOf(filesize) + " KB"));
							}
							
						} catch (SVNException e) {
							// A failed size lookup is reported and returns from the whole method,
							// so none of the entries collected so far reach the model.
							new MdMessage(g_sessionId, 30, "not possible to get directoryEntries for: " + svnLogEntryPath.getPath(), e, true);
							return;
						}
					}
					
					// The earlier entry for the same path is only logged for comparison; the put
					// further down replaces it.
					FileInformation fi2 = providedEntries.get(fi.getFieldValue("RELPTH"));
					if (fi2 != null) {
						MdLog.logInfo("==>> compare fi2 to fi <<==");
						MdLog.logInfo("==>> path       : " + fi.getFieldValue("RELPTH"));
						MdLog.logInfo("==>> Rev. stored: " + fi2.getFieldValue("MDREVN"));
						MdLog.logInfo("==>> Rev. new   : " + fi.getFieldValue("MDREVN"));
						MdLog.logInfo("==>> compare fi2 to fi <<==");
					}
					
					MdLog.logDebug(LOG, "startRev: " + this.g_startRevision + "/ endRev: " + this.g_endRevision);
					MdLog.logDebug(LOG, "fi Revision : " + fi.getLongFieldValue("MDREVN"));
					MdLog.logDebug(LOG, "fi folder   : " + fi.isFolder());
					MdLog.logDebug(LOG, "requestedUrl1: " + g_requestedUrl1);
					MdLog.logDebug(LOG, "OBJPTH: " + fi.getFieldValue("OBJPTH"));
					
					// The range test is inclusive: with start 10 and end 20, revisions 10 to 20
					// pass and 21 does not. It matters most for copy entries, whose MDREVN is not
					// the log revision, and for logs fetched by the whole-history retry.
					if (this.g_startRevision <= fi.getLongFieldValue("MDREVN") && fi.getLongFieldValue("MDREVN") <= this.g_endRevision) {
						boolean useEntry	= false;
						// A file passes when its OBJPTH is a prefix of URL1. Any entry passes when
						// its OBJPTH starts with URL1, that is, when it lies inside the second
						// selection.
						if(!fi.isFolder() && this.g_requestedUrl1.startsWith(fi.getFieldValue("OBJPTH"))) {
							useEntry	= true;
						}
						if( fi.getFieldValue("OBJPTH").startsWith(this.g_requestedUrl1) ) {
							useEntry	= true;
						}
						
						if(useEntry) {
							g_monitor.subTask(svnLogEntryPath.getType() + "\t" + svnLogEntryPath.getPath() + ((svnLogEntryPath.getCopyPath() != null) ? " (from " + svnLogEntryPath.getCopyPath() + " revision " + svnLogEntryPath.getCopyRevision() + ")" : ""));	
							Thread.sleep(1);
							
							//don't filter double entries for behaviours like: rev3 A, rev4 D
							providedEntries.put(fi.getFieldValue("RELPTH"), fi);
						}
					}
				}
			}
		}
		
		g_monitor.setTaskName("Objects collected - sort");
		Thread.sleep(10);
		
		// A later put for an existing RELPTH keeps that key's first position in the LinkedHashMap,
		// but the sort below replaces this order with FileInformation's natural ordering.
		Collection<FileInformation> finalEntries = providedEntries.values();
		List<FileInformation> finalEntriesList = new ArrayList<FileInformation>(finalEntries);
		Collections.sort(finalEntriesList);

		// Uses the same choice of B, else C, as workObject above.
		for (FileInformation fileInformation : finalEntriesList) {
			if (g_currentObject_B != null) {
				g_currentObject_B.add(fileInformation);
			} else {
				g_currentObject_C.add(fileInformation);
			}
		}
		g_monitor.setTaskName("Prepare dialog");
	} // collectLogEntries
	
	

	/**
	 * Builds one map each for the added, modified and deleted lists and merges them in that order.
	 * A RELPTH found in a later list replaces the earlier value, so a path that is both added and
	 * deleted ends up as the deleted entry. The merged entries are then sorted and added to B, or
	 * to C when B is null.
	 */
	protected void processFiles(List<SVNInformation> addedFiles,
			List<SVNInformation> modifiedFiles, List<SVNInformation> deletedFiles) throws InterruptedException {
		IModel workObject = g_currentObject_B;
		if(workObject == null) {
			workObject = g_currentObject_C;
		}
		Map<String, FileInformation> providedEntries = new LinkedHashMap<String, FileInformation>();
		
		Map<String, FileInformation> providedEntriesA = processFiles(addedFiles, workObject);
		if(providedEntriesA != null && !providedEntriesA.isEmpty()) {
			providedEntries.putAll(providedEntriesA);
		}
		Map<String, FileInformation> providedEntriesM = processFiles(modifiedFiles, workObject);
		if(providedEntriesM != null && !providedEntriesM.isEmpty()) {
			providedEntries.putAll(providedEntriesM);
		}
		Map<String, FileInformation> providedEntriesD = processFiles(deletedFiles, workObject);
		if(providedEntriesD != null && !providedEntriesD.isEmpty()) {
			providedEntries.putAll(providedEntriesD);
		}
		
		// The task name tells the user that collecting is over and sorting has begun.
		g_monitor.setTaskName("Objects collected - sort");
		Thread.sleep(10);
		
		Collection<FileInformation> finalEntries = providedEntries.values();
		List<FileInformation> finalEntriesList = new ArrayList<FileInformation>(finalEntries);
		Collections.sort(finalEntriesList);

		for (FileInformation fileInformation : finalEntriesList) {
			if (g_currentObject_B != null) {
				g_currentObject_B.add(fileInformation);
			} else {
				g_currentObject_C.add(fileInformation);
			}
		}
		g_monitor.setTaskName("Prepare dialog");
	}

	/**
	 * Turns every changed path of each SVNInformation's log entry into a FileInformationSVN keyed
	 * by RELPTH; a commit that touched several files contributes all of them. Unlike
	 * collectLogEntries, there is no cancel check and no revision or URL filter. A failed size
	 * lookup is reported and the loop goes on. A null or empty list gives an empty map.
	 */
	private Map<String, FileInformation> processFiles(List<SVNInformation> collectedFiles, IModel workObject) throws InterruptedException {
		Map<String, FileInformation> providedEntries = new LinkedHashMap<String, FileInformation>();
		if(collectedFiles != null && !collectedFiles.isEmpty()) {
			for (SVNInformation svnInformation : collectedFiles) {
				SVNLogEntry svnLogEntry = svnInformation.getLogEntry();
				long revision = svnLogEntry.getRevision();
				Date date = svnLogEntry.getDate();
				Collection<SVNLogEntryPath> svnLogEntriesPaths = svnLogEntry.getChangedPaths().values();
				for (SVNLogEntryPath svnLogEntryPath : svnLogEntriesPaths) {
					FileInformation fi = new FileInformationSVN(svnLogEntryPath, null, g_repositoryUrl, g_requestedParentUrl1, g_ignoreEntryController, workObject, null);
					if (!fi.isFieldValue("CPYPTH")) {
						// Copy entries keep their own MDREVN; the others get the revision of the
						// log entry that changed them.
						fi.putField(new Field("MDREVN", String.valueOf(revision)));
					}
					
					fi.putField(new Field("MDCMTD", DateTimeUtil.getFormatedDate(date)));
					fi.putField(new Field("MDCMTT", DateTimeUtil.getFormatedTime(date)));
					fi.putField(new Field("TIMSTP", DateTimeUtil.createTimestamp(fi.getFieldValue("MDCMTD"), fi.getFieldValue("MDCMTT"))));
					fi.putField(new Field("SORT_TIMSTP", DateTimeUtil.createSortTimestamp(fi.getFieldValue("MDCMTD"), fi.getFieldValue("MDCMTT"))));
					
					
					if (!fi.isFolder()) {
						try {
							String logEntryPath = svnLogEntryPath.getPath();
							
							if(fi.hasActionDelete()) {
								MdLog.logInfo("is delete of: " + fi.getFieldValue("OBJPTH") + fi.getFieldValue("MDOBJN"));
								fi.putField(new Field("FILSIZE",		"0"));
							} else {
								SVNDirEntry svnDirEntry = g_svnRepository.getDir(logEntryPath, revision, false, null);
								MdPrintHelper.printSVNDirEntry(LOG, svnDirEntry);
								long filesize = svnDirEntry.getSize();
								
								fi.putField(new Field("FILSIZE",		String.valueOf(filesize)));
								if(filesize > 0) {
									// Gives the same KB rounding as in collectLogEntries: 700
									// bytes give 1 KB and 3072 bytes give 3 KB.
									if(filesize < 1024) {
										filesize = 1;
									} else {
										filesize /= 1024;
									}
								}
								
								fi.putField(new Field("FILSIZEKB",		String.valueOf(filesize) + " KB"));
							}
							
						} catch (SVNException e) {
							// The entry is still added, without FILSIZE and FILSIZEKB, because
							// this catch does not leave the loop.
							new MdMessage(g_sessionId, 30, "not possible to get directoryEntries for: " + svnLogEntryPath.getPath(), e, true);
						}
					}
					
					g_monitor.subTask(svnLogEntryPath.getType() + "\t" + svnLogEntryPath.getPath() + ((svnLogEntryPath.getCopyPath() != null) ? " (from " + svnLogEntryPath.getCopyPath() + " revision " + svnLogEntryPath.getCopyRevision() + ")" : ""));	
					Thread.sleep(1);
					
					//don't filter double entries for behaviours like: rev3 A, rev4 D
					providedEntries.put(fi.getFieldValue("RELPTH"), fi);
				}
			}
			return providedEntries;
		}
		return providedEntries;
	}
	
	/**
	 * Builds a hidden job that opens dialog B once on the UI thread. OK schedules a plain request,
	 * NEXT schedules a request followed by a commit, and BACK reschedules dialog A. Cancel or
	 * close ends the chain.
	 */
	private void prepareJobRequestDialog_B() {
		jobShowRequestDialog_B					= new Job("Request Dialog") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				
					g_monitor = monitor;
					g_hasMoreWorkToDo = true;
		        	jobShowRequestDialog_B.done(Status.OK_STATUS);
		        	
					MdLog.logInfo("jobShowRequestDialog_B done.");
	        	
	        	try {
	        		Display.getDefault().syncExec(new Runnable() {
						@Override
						public void run() {
							
							try {
								
								// Dialog C stores and reads the same g_point_dialog_B field, so
								// the two dialogs share what getDialogPoint returns.
								g_currentObject_B.setObjectStore(g_point_dialog_B);
								RequestDialog_B dialog = new RequestDialog_B(Display.getDefault().getActiveShell(), g_currentObject_B);
								dialog.open();
								g_point_dialog_B = dialog.getDialogPoint();
								int dialogReturnCode		= dialog.getDialogReturnCode();
								if(dialogReturnCode == IDialogConstants.OK_ID) {
									// ok
									g_doCommit = false;
									// prepareRequestJob3B must run before the schedule call
									// because it replaces the shared requestJob3 field.
									prepareRequestJob3B();
									requestJob3.schedule(10);
								} else if(dialogReturnCode == IDialogConstants.NEXT_ID) {
									// commit
									g_doCommit = true;
									// The COMMIT field is set on the model before the request job
									// runs; the commit job sets it again before committing.
									g_currentObject_B.setFieldValue("COMMIT", "true");
									prepareRequestJob3B();
									requestJob3.schedule(10);
								} else if(dialogReturnCode == IDialogConstants.BACK_ID) {
									// back to the initial dialog
									jobShowRequestDialog_A.schedule(50);
								} 
								
							} catch (Exception e) {
								new MdMessage(g_sessionId, 30, "problems collection files", e, true);
							}
						}
	        		});			
	        	} catch (Exception e) {
	        		new MdMessage(g_sessionId, 30, "Problem showing the request dialog", e, true);
	        	}

				monitor.done();
				return Status.OK_STATUS;
			}
		};
		jobShowRequestDialog_B.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {
				if(!event.getResult().isOK()) { 
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							MessageDialog.openInformation(Display.getDefault().getActiveShell(),
									"Job has been canceled",
									"The show object request dialog has been canceled");
							}
					});
				}
			}
		});
		jobShowRequestDialog_B.setSystem(true);		
	}
	

	/**
	 * The same flow as dialog B, but it opens RequestDialog_C on model C and schedules the source
	 * variants of the request job.
	 */
	private void prepareJobRequestDialog_C() {
		jobShowRequestDialog_C					= new Job("Request Source Dialog") { // source object
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				
					g_monitor = monitor;
					g_hasMoreWorkToDo = true;
		        	jobShowRequestDialog_C.done(Status.OK_STATUS);
		        	
					MdLog.logInfo("jobShowRequestDialog_C done.");
	        	
	        	try {
	        		Display.getDefault().syncExec(new Runnable() {
						@Override
						public void run() {
							
							try {
								
								g_currentObject_C.setObjectStore(g_point_dialog_B);
								RequestDialog_C dialog = new RequestDialog_C(Display.getDefault().getActiveShell(), g_currentObject_C);
								dialog.open();
								g_point_dialog_B = dialog.getDialogPoint();
								int dialogReturnCode		= dialog.getDialogReturnCode();
								if(dialogReturnCode == IDialogConstants.OK_ID) {
									// ok
									g_doCommit = false;
									prepareRequestJob3C();
									requestJob3.schedule(10);
								} else if(dialogReturnCode == IDialogConstants.NEXT_ID) {
									// commit
									g_doCommit = true;
									// Unlike dialog B, a new COMMIT Field is put on the model
									// instead of the value being set on an existing one.
									Field commitField = new Field("COMMIT", "true", "false");
									g_currentObject_C.putField(commitField);
									prepareRequestJob3C();
									requestJob3.schedule(10);
								} else if(dialogReturnCode == IDialogConstants.BACK_ID) {
									// back to the initial dialog
									jobShowRequestDialog_A.schedule(50);
								} 
								
							} catch (Exception e) {
								new MdMessage(g_sessionId, 30, "problems collection files", e, true);
							}
						}
	        		});			
	        	} catch (Exception e) {
	        		new MdMessage(g_sessionId, 30, "Problem showing the request dialog", e, true);
	        	}

				monitor.done();
				return Status.OK_STATUS;
			}
		};
		jobShowRequestDialog_C.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {
				if(!event.getResult().isOK()) { 
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							MessageDialog.openInformation(Display.getDefault().getActiveShell(),
									"Job has been canceled",
									"The show object request dialog has been canceled");
							}
					});
				}
			}
		});
		jobShowRequestDialog_C.setSystem(true);		
	}
	
	
	/**
	 * Sends all selected rows of B to the middleware with CHKONLY now false. A UserException is
	 * reported and ends the job without committing. Otherwise the job either schedules the commit
	 * job or refreshes the object view and shows the finish message.
	 */
	private void prepareRequestJob3B() {
		requestJob3 								= new Job("Request objects") {
			protected IStatus run(IProgressMonitor monitor) {
				// The number of children is the total work given to the monitor.
				int objectCount = g_currentObject_B.getChildren().length;
				g_monitor = monitor;
				g_monitor.beginTask("Request objects", objectCount);
				g_hasMoreWorkToDo = true;

				g_currentObject_B.putField(new Field("CHKONLY",		"false", false));
				g_currentObject_B.putField(new Field("REQRMT",		"false", false));
				
				try {
					requestObject_B("requestObject_B_Request_");
				} catch (UserException e) {
					MdLog.logError(LOG, e.getMessage(), e);
					new MdMessage(g_sessionId, 30, "Problem requesting objects", e, true);
					g_monitor.done();
					return Status.OK_STATUS;
				}
				
				g_monitor.done();
				
				if(g_doCommit) {
					prepareCommitJobB();
					commitJob.schedule();
				} else {
					// syncExec blocks this job until the UI thread has refreshed the view and the
					// user has closed the message.
					Display.getDefault().syncExec(new Runnable() {
						@Override
						public void run() {
							ViewController.refreshView("com.md.mdcms.views.MdObjectView", g_sessionId, null);
							MessageDialog.openInformation(Display.getDefault().getActiveShell(), "Object request finished", "The object request finished.");
							}
					});
				}
				return Status.OK_STATUS;
			}
		};
		requestJob3.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {
				if(!event.getResult().isOK()) { 
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							MessageDialog.openInformation(Display.getDefault().getActiveShell(),
									"Commit job canceled",
									"The prepare commit job has been canceled");
							}
					});
				}
			}
		});
		requestJob3.setUser(true);
	} // prepareRequestJob3B

	/**
	 * The source variant differs in one step: after the request it merges the response into C. If
	 * ERRFND is set, it reopens dialog C instead of going on, so no commit and no finish message
	 * happen. A UserException here is only logged.
	 */
	private void prepareRequestJob3C() {
		requestJob3 								= new Job("Request source objects") {
			protected IStatus run(IProgressMonitor monitor) {
				int objectCount = g_currentObject_C.getChildren().length;
				g_monitor = monitor;
				g_monitor.beginTask("Request source objects", objectCount);
				g_hasMoreWorkToDo = true;

				g_currentObject_C.putField(new Field("CHKONLY", "false", false));
				g_currentObject_C.putField(new Field("REQRMT", "false", false));
				
				try {
					requestObject_C("requestObject_C_Request_");
					updateCurrentModel_C();
					// ERRFND comes from the combined response that requestObject_C stored, so an
					// error in any package sends the user back to the dialog.
					if (g_currentObject_C.isFieldValue("ERRFND")) {
						g_currentObject_C.putField(new Field("SVNDIA", "true", false));
						prepareJobRequestDialog_C();
						jobShowRequestDialog_C.schedule(100);
						requestJob3.done(Status.OK_STATUS);
						MdLog.logInfo("requestJob done");
						return Status.OK_STATUS;
					}
					
					if (g_doCommit) {
						prepareCommitJobC();
						commitJob.schedule();
					} else {
						Display.getDefault().syncExec(new Runnable() {
							@Override
							public void run() {
								ViewController.refreshView("com.md.mdcms.views.MdObjectView", g_sessionId, null);
								MessageDialog.openInformation(Display.getDefault().getActiveShell(), "Object request finished", "The object request finished.");
								}
						});
					}
				} catch (UserException e) {
					MdLog.logError(LOG, e);
				}
				
				g_monitor.done();

				return Status.OK_STATUS;
			}
		};
		requestJob3.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {
				if(!event.getResult().isOK()) { 
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							MessageDialog.openInformation(Display.getDefault().getActiveShell(),
									"Commit job canceled",
									"The prepare commit job has been canceled");
							}
					});
				}
			}
		});
		requestJob3.setUser(true);
	} // prepareRequestJob3C

	

	/**
	 * Merges the last request's response into B's rows so the Selection flags reflect the latest
	 * errors. It then sets COMMIT, commits the files and shows the finish message. A UserException
	 * is reported and skips that message.
	 */
	private void prepareCommitJobB() {
		commitJob 									= new Job("Commit objects") {
			protected IStatus run(IProgressMonitor monitor) {
				g_monitor = monitor;
				g_monitor.beginTask("Commit objects", IProgressMonitor.UNKNOWN);
				g_monitor.subTask("Prepare objects");
				
				updateCurrentModel_B();
					
					g_currentObject_B.putField(new Field("COMMIT",		"true"));
					
					try {
						commitObject_B();
					} catch (UserException e) {
						e.printStackTrace();
						new MdMessage(g_sessionId, 30, "Problem committing objects", e, true);
						g_monitor.done();
						return Status.OK_STATUS;
					}

				g_monitor.done();

				Display.getDefault().syncExec(new Runnable() {
					@Override
					public void run() {
						ViewController.refreshView("com.md.mdcms.views.MdObjectView", g_sessionId, null);
						MessageDialog.openInformation(Display.getDefault().getActiveShell(), "Object request and commit finished", "The object request and commit finished.");
						}
				});
				
				return Status.OK_STATUS;
			}
		};
		commitJob.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {
				if(!event.getResult().isOK()) { 
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							MessageDialog.openInformation(Display.getDefault().getActiveShell(),
									"Commit job canceled",
									"The prepare commit job has been cancelled");
							}
					});
				}
			}
		});
		commitJob.setUser(true);
	} // prepareCommitJobB
	
	
	
	/**
	 * The same commit flow on model C, using updateCurrentModel_C and commitObject_C.
	 */
	private void prepareCommitJobC() {
		commitJob 									= new Job("Commit source objects") {
			protected IStatus run(IProgressMonitor monitor) {
				g_monitor = monitor;
				g_monitor.beginTask("Commit source objects", IProgressMonitor.UNKNOWN);
				g_monitor.subTask("Prepare objects");
				
				updateCurrentModel_C();
				
					g_currentObject_C.putField(new Field("COMMIT", "true"));
					
					try {
						commitObject_C();
					} catch (UserException e) {
						e.printStackTrace();
						new MdMessage(g_sessionId, 30, "Problem committing source objects", e, true);
						g_monitor.done();
						return Status.OK_STATUS;
					}

				g_monitor.done();

				Display.getDefault().syncExec(new Runnable() {
					@Override
					public void run() {
						ViewController.refreshView("com.md.mdcms.views.MdObjectView", g_sessionId, null);
						MessageDialog.openInformation(Display.getDefault().getActiveShell(), "Object request and commit finished", "The object request and commit finished.");
						}
				});
				
				return Status.OK_STATUS;
			}
		};
		commitJob.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {
				if(!event.getResult().isOK()) { 
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							MessageDialog.openInformation(Display.getDefault().getActiveShell(),
									"Commit job canceled",
									"The prepare commit job has been cancelled");
							}
					});
				}
			}
		});
		commitJob.setUser(true);
	} // prepareCommitJobC
	
	
	
	/**
	 * Merges the SCREEN container of B's last response into the model: the request codes, the
	 * screen fields, the rebuilt column headers and the per-row results. Without a SCREEN
	 * container the model is left unchanged.
	 */
	@SuppressWarnings("unused")
	private void updateCurrentModel_B() {
		Operation operation = g_currentObject_B.getResponseOperation();
		if (operation.getContainer("SCREEN") != null) {
			Container screenContainer = operation.getContainer("SCREEN");
			g_currentObject_B.setRequestCodes(operation.getRequestCodes());
			String function = g_currentObject_B.getDETAIL_FUNCTION();
			g_currentObject_B.addUpdateFields(screenContainer.getFieldMap(function));
			Map<String, Item> headerItemsNew = new LinkedHashMap<String, Item>();
			
			Map<String, Item> headerItems = screenContainer.getHeaders(function);
			int headerCounter = 0;
			String headerTitle = null;
			// Headers are rebuilt in HEADER_FIELDS_B order. A field that is missing from the
			// response gets an Item named after itself, and titles other than "DEFINED" override
			// the item's value.
			for (String headerFieldName : HEADER_FIELDS_B) {
				headerTitle = HEADER_FIELDS_TITLE_B.get(headerCounter);
				Item item = headerItems.get(headerFieldName);
				if(item == null) {
					item = new Item(headerFieldName, headerFieldName);
				}
				if(!headerTitle.equals("DEFINED")) {
					item.setValue(headerTitle);
				}
				headerItemsNew.put(headerFieldName, item);
				headerCounter += 1;
			}
			g_currentObject_B.setHeaders(headerItemsNew);
			
			List<Row> rows = screenContainer.getRows();
			ITreeObject [] fis = g_currentObject_B.getChildren();
			int counter = 0;
			// Response rows are matched to children by position among the selected children only,
			// which is the order requestObject_B sent them in. With children [selected, not
			// selected, selected], rows[0] goes to child 0 and rows[1] to child 2.
			for (ITreeObject fi : fis) {
				if(fi.isFieldValue("Selection")) {
					if(rows.size() > counter) {
						Row row = rows.get(counter);
						if(row != null) {
							fi.addUpdateFields(row.getSortedItemsMapAsFieldsOld(function));
						}
					}
					// Error-and-ignored rows and ignored rows get false/false/false, error rows
					// alone get false/false/true, and clean rows get true/true/true. Later
					// packages include a child only while isFieldValue("Selection") is true for
					// it.
					if(fi.isFieldValue("ERRROW")) {
						if(fi.isFieldValue("IGNROW")) {
							fi.putField(new Field("Selection", "Selection", "false", "false", "false", "B", 1));
						} else {
							fi.putField(new Field("Selection", "Selection", "false", "false", "true", "B", 1));
						}
					} else if(fi.isFieldValue("IGNROW")) {
						fi.putField(new Field("Selection", "Selection", "false", "false", "false", "B", 1));
					} else {
						fi.putField(new Field("Selection", "Selection", "true", "true", "true", "B", 1));
					}
					counter += 1;
				}
			}
		}
	} // updateCurrentModel_B
	
	
	/**
	 * Works like updateCurrentModel_B with three differences. Headers come from HEADER_FIELDS_C
	 * with no title overrides. Each matched child also takes fields from g_currentObject_C and the
	 * session id. An error row that is not ignored gets true/true/true.
	 */
	private void updateCurrentModel_C() {
		Operation operation = g_currentObject_C.getResponseOperation();
		if (operation.getContainer("SCREEN") != null) {
			Container screenContainer = operation.getContainer("SCREEN");
			g_currentObject_C.setRequestCodes(operation.getRequestCodes());
			String function = g_currentObject_C.getDETAIL_FUNCTION();
			g_currentObject_C.addUpdateFields(screenContainer.getFieldMap(function));
			Map<String, Item> headerItemsNew = new LinkedHashMap<String, Item>();
			
			Map<String, Item> headerItems = screenContainer.getHeaders(function);
			for (String headerFieldName : HEADER_FIELDS_C) {
				Item item = headerItems.get(headerFieldName);
				if(item != null) {
					headerItemsNew.put(headerFieldName, item);
				} else {
					headerItemsNew.put(headerFieldName, new Item(headerFieldName, headerFieldName));
				}
			}
			g_currentObject_C.setHeaders(headerItemsNew);
			
			List<Row> rows = screenContainer.getRows();
			ITreeObject [] fis = g_currentObject_C.getChildren();
			int counter = 0;
			for (ITreeObject fi : fis) {
				if(fi.isFieldValue("Selection")) {
					if(rows.size() > counter) {
						Row row = rows.get(counter);
						if(row != null) {
							fi.addUpdateFields(row.getSortedItemsMapAsFieldsOld(function));
							fi.putFieldsFrom(g_currentObject_C);
							fi.setSessionId(g_sessionId);
						}
					}
					if(fi.isFieldValue("ERRROW")) {
						if(fi.isFieldValue("IGNROW")) {
							fi.putField(new Field("Selection", "Selection", "false", "false", "false", "B", 1));
						} else {
							fi.putField(new Field("Selection", "Selection", "true", "true", "true", "B", 1));
						}
					} else if(fi.isFieldValue("IGNROW")) {
						fi.putField(new Field("Selection", "Selection", "false", "false", "false", "B", 1));
					} else {
						fi.putField(new Field("Selection", "Selection", "true", "true", "true", "B", 1));
					}
					counter += 1;
				}
			}
		}
	} // updateCurrentModel_C

	
	/**
	 * Sends B's selected children to the middleware in packages and stores the combined response
	 * on B. The KEYLIST container is reused for every package, and only its grid changes each
	 * round. With 120 children and a keymax of 50, the slices are [0,50), [50,100) and [100,120).
	 * Because the description accumulates, they are sent as prefix+"1_", prefix+"1_2_" and
	 * prefix+"1_2_3_".
	 */
	private void requestObject_B(String description) throws UserException {
		Operation totalOutOperation = null;
		
		Operation operation							= new Operation();
		Container container							= new Container("GLOBAL");
		container.add(FIELD_LANGID);
		// FUNCTION
		container.addField("FUNCTION",				g_currentObject_B.getDETAIL_FUNCTION());
		operation.add(container);
		
		// KEYLIST

		container									= new Container("KEYLIST");
		container.add(g_currentObject_B.getKeys());
		operation.add(container);
		 
		List<String> keynams						= MdStore.getKEYNAMSFor(g_currentObject_B.getDETAIL_FUNCTION());
		String keygrd								= MdStore.getKEYGRDFor(g_currentObject_B.getDETAIL_FUNCTION());
		int keymax = MdStore.getKEYMAXFor(g_currentObject_B.getDETAIL_FUNCTION());
		
		int startIndex = 0, endIndex = keymax, totalFis = 0, packageCounter = 1, fisCounter = 0, rowNrCounter = 1, totalFilesRequestedCounter = 0;
		long totalFileSizeRequested = 0;
		ITreeObject [] fis = g_currentObject_B.getChildren();
		totalFis = fis.length;
		
		// Clamps the first slice when there are fewer children than keymax. With no children the
		// loop does not run and B receives a null response operation.
		if(totalFis < endIndex) {
			endIndex = totalFis;
		}

		boolean errfndValue = false;
		// send the selected objects in packages of at most keymax entries
		while(totalFis > fisCounter) {

			Rows rows									= new Rows();
			
			// Clears the grid of the previous package so each call carries only its own rows.
			container.setGrids(null);
			for (int i = startIndex; i < endIndex; i++) {
				ITreeObject fi = fis[i];
				if(fi.isFieldValue("Selection")) {
					// Row numbers start at 1 in every package; they are reset at the end of each
					// round.
					Row row								= new Row(rowNrCounter);

					// fill keys
					Iterator<String> iterator			= keynams.iterator();
					while (iterator.hasNext()) {
						String keynam					= iterator.next();
						Field field						= fi.getFieldsField(keynam);
						if(field != null) {
							// Key fields that a child does not have are left out, so a row can
							// carry fewer items than keynams lists.
							row.add(new Item(fi.getFieldsField(keynam)));
						}
					}
					
					rows.add(row);

					rowNrCounter						+= 1;
					// Only selected children count toward the totals stored in g_fileInformation,
					// which the commit uses for its progress bar.
					totalFileSizeRequested += fi.getLongFieldValue("FILSIZE");
					totalFilesRequestedCounter += 1;
				}
				fisCounter += 1;
			}
			
			Grid grid										= new Grid(keygrd);
			grid.setRows(rows);
			container.add(grid);
			
			description += packageCounter + "_";
			Operation outOperation = ConnectionController.runMiddleware(g_currentObject_B, Operation.class, operation, description);
			if(packageCounter > 1) {
				// Once any package reports ERRFND, the combined response is marked. If only
				// package 2 has an error, package 1's SCREEN gets ERRFND true.
				if(!errfndValue && outOperation.getContainer("SCREEN").isFieldValue("ERRFND")) {
					totalOutOperation.getContainer("SCREEN").setFieldValue("ERRFND", "true");
					errfndValue = true;
				}
				// Appends this package's grid rows to the first response in package order, which
				// keeps the rows aligned with the selected children for updateCurrentModel_B.
				totalOutOperation.getContainer("SCREEN").getGrid(keygrd).getRows().getRows().addAll(outOperation.getContainer("SCREEN").getGrid(keygrd).getRows().getRows());
			} else {
				if(outOperation.getContainer("SCREEN").isFieldValue("ERRFND")) {
					errfndValue = true;
				}
				totalOutOperation = outOperation;
			}
			packageCounter += 1;

			startIndex = fisCounter;
			endIndex = startIndex + keymax;
			if(totalFis < endIndex) {
				endIndex = totalFis;
			}
			rowNrCounter = 1;
		}
		
		g_fileInformation.setTotalFiles(totalFilesRequestedCounter);
		g_fileInformation.setTotalFileSize(totalFileSizeRequested);
		
		g_currentObject_B.setOnlyResponseOperation(totalOutOperation);

	} // requestObject_B
	
	/**
	 * Does the same packaging and merging as requestObject_B, applied to model C.
	 */
	private void requestObject_C(String description) throws UserException {
		Operation totalOutOperation = null;
		
		Operation operation							= new Operation();
		Container container							= new Container("GLOBAL");
		container.add(FIELD_LANGID);
		// FUNCTION
		container.addField("FUNCTION",				g_currentObject_C.getDETAIL_FUNCTION());
		operation.add(container);
		
		// KEYLIST

		container									= new Container("KEYLIST");
		container.add(g_currentObject_C.getKeys());
		operation.add(container);
		 
		List<String> keynams						= MdStore.getKEYNAMSFor(g_currentObject_C.getDETAIL_FUNCTION());
		String keygrd								= MdStore.getKEYGRDFor(g_currentObject_C.getDETAIL_FUNCTION());
		int keymax = MdStore.getKEYMAXFor(g_currentObject_C.getDETAIL_FUNCTION());
		
		int startIndex = 0, endIndex = keymax, totalFis = 0, packageCounter = 1, fisCounter = 0, rowNrCounter = 1, totalFilesRequestedCounter = 0;
		long totalFileSizeRequested = 0;
		ITreeObject [] fis = g_currentObject_C.getChildren();
		totalFis = fis.length;
		
		if(totalFis < endIndex) {
			endIndex = totalFis;
		}

		boolean errfndValue = false;
		// send the selected objects in packages of at most keymax entries
		while(totalFis > fisCounter) {

			Rows rows									= new Rows();
			
			container.setGrids(null);
			for (int i = startIndex; i < endIndex; i++) {
				ITreeObject fi = fis[i];
				if(fi.isFieldValue("Selection")) {
					Row row								= new Row(rowNrCounter);

					// fill keys
					Iterator<String> iterator			= keynams.iterator();
					while (iterator.hasNext()) {
						String keynam					= iterator.next();
						Field field						= fi.getFieldsField(keynam);
						if(field != null) {
							row.add(new Item(fi.getFieldsField(keynam)));
						}
					}
					
					rows.add(row);

					rowNrCounter						+= 1;
					totalFileSizeRequested += fi.getLongFieldValue("FILSIZE");
					totalFilesRequestedCounter += 1;
				}
				fisCounter += 1;
			}
			
			Grid grid										= new Grid(keygrd);
			grid.setRows(rows);
			container.add(grid);
			
			description += packageCounter + "_";
			Operation outOperation = ConnectionController.runMiddleware(g_currentObject_C, Operation.class, operation, description);
			if(packageCounter > 1) {
				if(!errfndValue && outOperation.getContainer("SCREEN").isFieldValue("ERRFND")) {
					totalOutOperation.getContainer("SCREEN").setFieldValue("ERRFND", "true");
					errfndValue = true;
				}
				totalOutOperation.getContainer("SCREEN").getGrid(keygrd).getRows().getRows().addAll(outOperation.getContainer("SCREEN").getGrid(keygrd).getRows().getRows());
			} else {
				if(outOperation.getContainer("SCREEN").isFieldValue("ERRFND")) {
					errfndValue = true;
				}
				totalOutOperation = outOperation;
			}
			packageCounter += 1;

			startIndex = fisCounter;
			endIndex = startIndex + keymax;
			if(totalFis < endIndex) {
				endIndex = totalFis;
			}
			rowNrCounter = 1;
		}
		
		g_fileInformation.setTotalFiles(totalFilesRequestedCounter);
		g_fileInformation.setTotalFileSize(totalFileSizeRequested);
		
		g_currentObject_C.setOnlyResponseOperation(totalOutOperation);

	} // requestObject_C
	

	/**
	 * Commits B's selected files through the second detail function and its own key list,
	 * packaging the rows the same way as requestObject_B. Before a file's row is added, its
	 * content at MDREVN is copied to the IFS unless the entry is a delete. A failed copy leaves
	 * the row out. The progress bar advances by each file's FILSIZE divided by g_fileInformation's
	 * factor.
	 */
	@SuppressWarnings("unused")
	private void commitObject_B() throws UserException {
		Operation totalOutOperation = null;
		
		String detailFunction = g_currentObject_B.getDETAIL_FUNCTION_2();
		Operation outputOperation							= new Operation();
		Container outputContainer							= new Container("GLOBAL");
		outputContainer.add(FIELD_LANGID);
		// FUNCTION
		outputContainer.addField("FUNCTION",				detailFunction);
		outputOperation.add(outputContainer);
		
		// KEYLIST
		outputContainer									= new Container("KEYLIST");
		outputContainer.add(g_currentObject_B.getKeys(detailFunction));
		outputOperation.add(outputContainer);
		 
		List<String> keynams						= MdStore.getKEYNAMSFor(detailFunction);
		String keygrd								= MdStore.getKEYGRDFor(detailFunction);
		int keymax = MdStore.getKEYMAXFor(detailFunction);
		
		int startIndex = 0, endIndex = keymax, totalFis = 0, packageCounter = 1, fisCounter = 0, rowNrCounter = 1;
		ITreeObject [] fis = g_currentObject_B.getChildren();
		totalFis = fis.length;
		
		if(totalFis < endIndex) {
			endIndex = totalFis;
		}

		boolean errfndValue = false;
		
		// CMTPTH from the model is the IFS folder every copied file is written into.
		String cmtpthValue = g_currentObject_B.getFieldValue("CMTPTH");
		g_monitor.beginTask(
				"Committing total "  + g_fileInformation.getTotalFiles() + " / total filesize: " + g_fileInformation.getTotalFileSize()
				, g_fileInformation.getTotalFileSizeForMonitor()
				);
	
		while(totalFis > fisCounter) {

			Rows rows									= new Rows();
			
			outputContainer.setGrids(null);
			for (int i = startIndex; i < endIndex; i++) {
				ITreeObject fi = fis[i];
				// Folders are never sent in a commit package, even when selected.
				if(fi.isFieldValue("Selection") && !fi.isFolder()) {
					Row outputRow							= new Row(rowNrCounter);

					if(!fi.isFolder()) {
						g_monitor.subTask("Committing file: " + FilenameUtils.concat(fi.getFieldValue("OBJPTH"), fi.getFieldValue("MDOBJN")));
						
						if(!((FileInformation)fi).hasActionDelete()) {
							copySVNFileToIfsFile(cmtpthValue, fi);
							if(g_copyFailed) {
								// continue skips the increment at the end of the loop body, so it
								// is done here; without it the next slice would start at an index
								// that has already been handled.
								fisCounter += 1;
								continue;
							}
						}
						
						// A delete entry, which has FILSIZE "0", adds no work. If getFactor
						// returned 1024, a 2048-byte file would add 2.
						g_monitor.worked((int) (Long.parseLong(fi.getFieldValue("FILSIZE")) / g_fileInformation.getFactor()));
					}
					
					// fill keys
					Iterator<String> iterator			= keynams.iterator();
					while (iterator.hasNext()) {
						String keynam					= iterator.next();
						Field field						= fi.getFieldsField(keynam);
						if(field != null) {
							outputRow.add(new Item(fi.getFieldsField(keynam)));
						}
					}
					
					rows.add(outputRow);

					rowNrCounter						+= 1;
				}
				fisCounter += 1;
			}
			
			Grid grid										= new Grid(keygrd);
			grid.setRows(rows);
			outputContainer.add(grid);
			
			// The description is rebuilt for every package rather than accumulated, for example
			// "commitObject_B_commit_2_".
			Operation outOperation = ConnectionController.runMiddleware(g_currentObject_B, Operation.class, outputOperation, "commitObject_B_commit_" + packageCounter + "_");
			if(packageCounter > 1) {
				if(!errfndValue && outOperation.getContainer("SCREEN").isFieldValue("ERRFND")) {
					totalOutOperation.getContainer("SCREEN").setFieldValue("ERRFND", "true");
					errfndValue = true;
				}
				totalOutOperation.getContainer("SCREEN").getGrid(keygrd).getRows().getRows().addAll(outOperation.getContainer("SCREEN").getGrid(keygrd).getRows().getRows());
			} else {
				if(outOperation.getContainer("SCREEN").isFieldValue("ERRFND")) {
					errfndValue = true;
				}
				totalOutOperation = outOperation;
			}
			packageCounter += 1;

			startIndex = fisCounter;
			endIndex = startIndex + keymax;
			if(totalFis < endIndex) {
				endIndex = totalFis;
			}
			rowNrCounter = 1;
		}
		
		g_monitor.done();

		// put response data into model
		g_currentObject_B.setOnlyResponseOperation(totalOutOperation);
		
	} // commitObject_B
	
	
	/**
	 * Does the same commit as commitObject_B, applied to model C and its second detail function.
	 */
	@SuppressWarnings("unused")
	private void commitObject_C() throws UserException {
		Operation totalOutOperation = null;
		
		String detailFunction = g_currentObject_C.getDETAIL_FUNCTION_2();
		Operation outputOperation							= new Operation();
		Container outputContainer							= new Container("GLOBAL");
		outputContainer.add(FIELD_LANGID);
		// FUNCTION
		outputContainer.addField("FUNCTION",				detailFunction);
		outputOperation.add(outputContainer);
		
		// KEYLIST
		outputContainer									= new Container("KEYLIST");
		outputContainer.add(g_currentObject_C.getKeys(detailFunction));
		outputOperation.add(outputContainer);
		 
		List<String> keynams						= MdStore.getKEYNAMSFor(detailFunction);
		String keygrd								= MdStore.getKEYGRDFor(detailFunction);
		int keymax = MdStore.getKEYMAXFor(detailFunction);
		
		int startIndex = 0, endIndex = keymax, totalFis = 0, packageCounter = 1, fisCounter = 0, rowNrCounter = 1;
		ITreeObject [] fis = g_currentObject_C.getChildren();
		totalFis = fis.length;
		
		if(totalFis < endIndex) {
			endIndex = totalFis;
		}

		boolean errfndValue = false;
		
		String cmtpthValue = g_currentObject_C.getFieldValue("CMTPTH");
		g_monitor.beginTask(
				"Committing total "  + g_fileInformation.getTotalFiles() + " / total filesize: " + g_fileInformation.getTotalFileSize()
				, g_fileInformation.getTotalFileSizeForMonitor()
				);
	
		while(totalFis > fisCounter) {

			Rows rows									= new Rows();
			
			outputContainer.setGrids(null);
			
			for (int i = startIndex; i < endIndex; i++) {
				ITreeObject fi = fis[i];
				if(fi.isFieldValue("Selection") && !fi.isFolder()) {
					Row outputRow							= new Row(rowNrCounter);

					if(!fi.isFolder()) {
						g_monitor.subTask("Committing file: " + FilenameUtils.concat(fi.getFieldValue("OBJPTH"), fi.getFieldValue("MDOBJN")));
						
						if(!((FileInformation)fi).hasActionDelete()) {
							copySVNFileToIfsFile(cmtpthValue, fi);
							if(g_copyFailed) {
								fisCounter += 1;
								continue;
							}
						}
						
						g_monitor.worked((int) (Long.parseLong(fi.getFieldValue("FILSIZE")) / g_fileInformation.getFactor()));
					}
					
					// fill keys
					Iterator<String> iterator			= keynams.iterator();
					while (iterator.hasNext()) {
						String keynam					= iterator.next();
						Field field						= fi.getFieldsField(keynam);
						if(field != null) {
							outputRow.add(new Item(fi.getFieldsField(keynam)));
						}
					}
					
					rows.add(outputRow);

					rowNrCounter						+= 1;
				}
				fisCounter += 1;
			}
			
			Grid grid										= new Grid(keygrd);
			grid.setRows(rows);
			outputContainer.add(grid);
			
			Operation outOperation = ConnectionController.runMiddleware(g_currentObject_C, Operation.class, outputOperation, "commitObject_C_commit_" + packageCounter + "_");
			if(packageCounter > 1) {
				if(!errfndValue && outOperation.getContainer("SCREEN").isFieldValue("ERRFND")) {
					totalOutOperation.getContainer("SCREEN").setFieldValue("ERRFND", "true");
					errfndValue = true;
				}
				totalOutOperation.getContainer("SCREEN").getGrid(keygrd).getRows().getRows().addAll(outOperation.getContainer("SCREEN").getGrid(keygrd).getRows().getRows());
			} else {
				if(outOperation.getContainer("SCREEN").isFieldValue("ERRFND")) {
					errfndValue = true;
				}
				totalOutOperation = outOperation;
			}
			packageCounter += 1;

			startIndex = fisCounter;
			endIndex = startIndex + keymax;
			if(totalFis < endIndex) {
				endIndex = totalFis;
			}
			rowNrCounter = 1;
		}
		
		g_monitor.done();

		// put response data into model
		g_currentObject_C.setOnlyResponseOperation(totalOutOperation);
		
	} // commitObject_C
	
	
	
	/**
	 * The file content at the entry's MDREVN is written from the repository into CMTOBJ under the
	 * commit path on the IBM i IFS. Errors are logged and set g_copyFailed, so the commit leaves
	 * out the row of the file, which may then be partly written or empty.
	 */
	private void copySVNFileToIfsFile(String cmtpthValue, ITreeObject fileInformation) {  
	    long starttime = System.currentTimeMillis(); 
	    // Reset first so that an earlier failure does not cause this file to be skipped.
	    g_copyFailed = false;
	    SVNProperties fileProperties = new SVNProperties();
        try{           
        	if(!fileInformation.isFolder()) {
                    // The AS400 connection is taken from the repository session registered under
                    // g_sessionId.
                    AS400 as400 = ConnectionController.getRepositoriesWithSession().get(g_sessionId).getiSeriesSession().getAs400();
					IFSFile ifsFile = MdFileUtil.createIFSFile(as400, g_sessionId, cmtpthValue, fileInformation.getFieldValue("CMTOBJ"));
                    // The createNewFile result is only logged; an existing file is still opened
                    // for writing below.
                    boolean ifsFileCreate = ifsFile.createNewFile();
    				MdLog.logInfo(">>>>>>>>>>>>>>>>>>>>>> IFSFile: " + cmtpthValue + " / " + fileInformation.getFieldValue("CMTOBJ")  + " / create: " + ifsFileCreate + "<<<<<<<<<<<<<<<<<<<<<<");
                    IFSFileOutputStream ifsfos=new IFSFileOutputStream(ifsFile);
                    
                    String entryPath = fileInformation.getFieldValue("ENTPTH");
                        
                    // Streams the file at ENTPTH, as of MDREVN, from the repository straight into
                    // the IFS output stream; the file's properties go into fileProperties.
                    g_svnRepository.getFile(entryPath, fileInformation.getLongFieldValue("MDREVN"), fileProperties, ifsfos);
    				MdLog.logInfo(">>>>>>>>>>>>>>>>>>>>>>>> written for commit! <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
                    
                    ifsfos.flush();
                    ifsfos.close();
                    
            		// In debug mode the written file is read back line by line and logged, with
            		// "\n" appended after each line.
            		if(MdPlugin.LOG_DEBUG && ifsFile.exists()) {
		 				StringBuffer sb = new StringBuffer();
		    			try {
				 			BufferedReader reader = new BufferedReader(new IFSFileReader(ifsFile));
				 			
							String line = null; //not declared within while loop
							/*
							* readLine is a bit quirky : 
							* it returns the content of a line MINUS the newline.
							* it returns null only for the END of the stream.
							* it returns an empty String if two newlines appear in a row.
							*/
							while((line = reader.readLine()) != null){
							    sb.append(line);
							    sb.append("\n");
							}
							reader.close();
							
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
			// Any repository, IFS security or I/O error marks the copy as failed; the caller then
			// leaves this file's row out of the commit package.
			g_copyFailed = true;
			MdLog.logError(e);
		} catch (AS400SecurityException e) {
			g_copyFailed = true;
			MdLog.logError(e);
		} catch (IOException e) {
			g_copyFailed = true;
			MdLog.logError(e);
		}
        // The upload time is logged for successful and failed copies alike.
        long endtime = System.currentTimeMillis(); 
        MdLog.logInfo("JT400 upload time = " + (endtime-starttime) + " milliseconds!"); 
    
	}
	
}
