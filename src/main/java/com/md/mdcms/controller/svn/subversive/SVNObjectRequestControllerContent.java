/*
 * Runs an SVN object request as a chain of Eclipse jobs, starting from a resource selected in the
 * SVN repository explorer. After a session and repository are resolved, a first dialog on the UI
 * thread collects the revision range and the request kind. The selected objects are then gathered
 * into a B model or a source (C) model, and a second dialog is shown. The selected objects go to
 * the middleware in packages no larger than the function's key maximum. If the user chose commit,
 * each file's SVN content is streamed into an IFS file on the host before a commit call. The jobs
 * hand state to each other only through the g_ fields of the base controller, and every prepare
 * method must run before its job field is scheduled, because it assigns that field.
 */
package com.md.mdcms.controller.svn.subversive;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400SecurityException;
import com.ibm.as400.access.IFSFile;
import com.ibm.as400.access.IFSFileOutputStream;
import com.ibm.as400.access.IFSFileReader;
import com.md.mdcms.MdFileUtil;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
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

import java.io.BufferedReader;
import java.io.IOException;
import java.util.Arrays;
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
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNProperties;

/**
 * The inherited g_ fields (session id, current models, monitor, revisions, dialog positions,
 * repository) are the only link between the jobs, so each job reads what the job before it left
 * there.
 */
public class SVNObjectRequestControllerContent extends SVNBaseObjectRequestController 
{
	/**
	 * Used only by the UserException handler of the source request job; every other path logs
	 * through MdLog without a logger argument.
	 */
	private static Logger LOG = LogManager.getLogger(SVNObjectRequestControllerContent.class);

	/**
	 * Fixes both which header columns the B dialog gets and their order; updateCurrentModel_B
	 * copies response headers in exactly this order into a LinkedHashMap.
	 */
	private static final List<String> HEADER_FIELDS_B = Arrays.asList(new String[] {"Selection","MDOBJN","OBJPTH","Timestamp","Size","Extension","RMTACT","Revision","ERRMSG"});
	
	
	//
	// Job variables used to asynchron processing.
	//
	private Job jobCollectSelectedObjects = null;
	/**
	 * Kept as a field because the collection jobs reschedule it when no objects are found, and the
	 * second dialogs reschedule it on BACK.
	 */
	private Job jobShowRequestDialog_A = null;
	/**
	 * Assigned by either prepareJobCollectAllObjects or prepareJobCollectAllSourceObjects, so
	 * scheduling it runs whichever of the two was prepared last.
	 */
	private Job jobCollectAllObjects = null;
	private Job jobShowRequestDialog_B = null;
	private Job jobShowRequestDialog_C = null;
	/**
	 * Shared by the B and C paths; prepareRequestJob3B or prepareRequestJob3C overwrites it right
	 * before it is scheduled.
	 */
	private Job requestJob3 = null;
	/**
	 * Like requestJob3, this holds the B or C commit job depending on which prepare method ran
	 * last.
	 */
	private Job commitJob2 = null;
	
	/**
	 * Set by the second dialog's button (OK gives false, NEXT gives true) and read by the request
	 * job to decide whether a commit job follows the request.
	 */
	private boolean g_doCommit = false;
	
	public SVNObjectRequestControllerContent() 
	{
		super();
		// Calls Controller.loadFunctionsAndDdls on each construction, before any job exists, so it
		// runs ahead of the MdStore lookups made during packaging.
		init();
	}

	private void init() 
	{
		Controller.loadFunctionsAndDdls();
	}

	/*
	 * Starts the object request for the objects selected in the
	 * SVN repository explorer. The first selected object is the
	 * requested repository resource.
	 */
	public void controlObjectRequests(List<Object>selectedObjects, Integer sessionId, boolean defaultRepository) 
	{
		// This reason is written into the A model's REASON field, and the source path later copies
		// it from A into the C model.
		g_reason = "SVN";
		
		// The parameter is stored first; the null and positive checks below read g_sessionId only
		// after determineSessionId has run.
		g_sessionId = sessionId;
		
	    // determine desired SVN repository
		Object selectedObject = selectedObjects.get(0);
		
    	// Passes the whole selection list, wrapped with a location label, along with the
    	// default-repository flag.
    	determineSessionId(defaultRepository, new LocationObject("SVN Object Request Content", selectedObjects));
		// The first selected element must be a RepositoryResource, otherwise this cast throws
		// ClassCastException before any job is created.
		g_requestedRepositoryResource = (RepositoryResource) selectedObject;
	    	
		// A null session id ends the request without any message; only a zero or negative id shows
		// the connection error dialog.
		if (g_sessionId != null) 
		{
			if (g_sessionId > 0) 
			{
				// When no repository can be determined, nothing is scheduled and the method
				// returns silently.
				if(this.determineMdSVNRepository())
				{
					try
					{
						// The resource's revision string becomes the end revision and, later, the
						// default MDREVT of the first dialog.
						String revision2 = g_requestedRepositoryResource.getRevision();
						// A revision string that is not a plain number makes Long.valueOf throw;
						// the error is logged and g_endRevision keeps its previous value.
						long rev2 = Long.valueOf(revision2);
						g_endRevision = rev2;
					}
					catch(Exception e)
					{
						MdLog.logError(e);
					}
					
					// The job field must be assigned before schedule is called, so the prepare
					// call has to come first.
					prepareJobCollectSelectedObjects();
					jobCollectSelectedObjects.schedule(20);
				}
			}
			else
			{
					MessageDialog.openError(Display.getDefault().getActiveShell(), "Error establishing connection", "The connection to the repository could not be opened, please contact your administrator");
			}	
		}
	}			
	
	/**
	 * Creates the first job; it resolves the URLs of the requested resource and of its parent,
	 * then chains to the first dialog job.
	 */
	private void prepareJobCollectSelectedObjects()
	{
		jobCollectSelectedObjects = new Job("Collect selected objects") 
		{
			protected IStatus run(IProgressMonitor monitor) 
			{
				// Every job in the chain overwrites g_monitor with its own monitor, so the field
				// always refers to the job that ran most recently.
				g_monitor = monitor;
				g_monitor.beginTask("Obtaining request information for requested object", IProgressMonitor.UNKNOWN);
				g_hasMoreWorkToDo = true;
				try 
				{
					
					g_requestedUrl = g_requestedRepositoryResource.getRepositoryResource().getUrl();
					
					// The parent is taken from the explorer resource, so a resource without a
					// parent ends up in the catch block below.
					g_requestedParentUrl = g_requestedRepositoryResource.getParent().getRepositoryResource().getUrl();
					MdLog.logInfo("requestedUrl: " + g_requestedUrl);
					MdLog.logInfo("g_requestedParentUrl: " + g_requestedParentUrl);
					
					// The dialog job is created and scheduled from inside this job; if an
					// exception occurs before this point, only an MdMessage is produced and the
					// chain stops here.
					prepareJobRequestDialog_A();
					jobShowRequestDialog_A.schedule(100);
				} 
				catch (Exception e) 
				{
					new MdMessage(g_sessionId, 30, "Problem obtaining information for selected objects in object request", e, true);
				}
				monitor.done();
	    		jobCollectSelectedObjects.done(Status.OK_STATUS);

	    		MdLog.logInfo("jobCollectSelectedObjects done.");
				// Both paths reach this return, so run reports OK whether or not the next job was
				// scheduled.
				return Status.OK_STATUS;			
			}

		};
		// Since run returns OK_STATUS on both of its paths, this listener reacts only to a result
		// that run did not produce itself.
		jobCollectSelectedObjects.addJobChangeListener(new JobChangeAdapter() 
		{
			public void done(IJobChangeEvent event) 
			{
				if (!event.getResult().isOK()) 
				{
					g_hasMoreWorkToDo = false;
					
					// syncExec blocks the job thread until the message box is closed on the UI
					// thread.
					Display.getDefault().syncExec(new Runnable() 
					{
						public void run() 
						{
							MessageDialog.openInformation(Display.getDefault().getActiveShell(), "Job has been canceled", "The prepare object request job has been canceled");
						}
					});
				}
			}
		});
		// A user job is shown in the progress UI; the dialog jobs below are system jobs and stay
		// hidden.
		jobCollectSelectedObjects.setUser(true);
	}

	/**
	 * Creates the first dialog job; it loops on a modal dialog until the A model's control value
	 * becomes non-empty.
	 */
	private void prepareJobRequestDialog_A()
	{
		jobShowRequestDialog_A  = new Job("Request Dialog") 
		{
			protected IStatus run(IProgressMonitor monitor) 
			{
				g_monitor = monitor;
				g_monitor.beginTask("Collecting all objects", IProgressMonitor.UNKNOWN);
				g_hasMoreWorkToDo = true;
				// The monitor is finished at once, because the real work is the modal loop run on
				// the UI thread, which keeps this job thread blocked until the loop ends.
				monitor.done();
	    		jobShowRequestDialog_A.done(Status.OK_STATUS);
	    		try
	    		{
		    		Display.getDefault().syncExec(new Runnable() 
					{
						public void run() 
						{
				    		// The A model is built only on the first pass; when the job is
				    		// rescheduled after BACK or after an empty collection, the existing
				    		// model and the values entered earlier are reused.
				    		if (g_currentObject_A == null)
				    		{
				    			g_currentObject_A = new RequestObject_A();
				    			// LFOLDR gets the requested path without its last name and without
				    			// a trailing separator, e.g. trunk/src/a.rpg gives trunk/src.
				    			g_currentObject_A.putField(new Field("LFOLDR", FilenameUtils.getFullPathNoEndSeparator(g_requestedUrl)));
				    			g_currentObject_A.putField(new Field("MDREVF", "0"));
				    			// The default revision range runs from 0 up to the end revision
				    			// resolved from the selected resource.
				    			g_currentObject_A.putField(new Field("MDREVT", String.valueOf(g_endRevision)));
				    			
				    			g_currentObject_A.setSessionId(g_sessionId);
				    			g_currentObject_A.setFieldValue("REASON", g_reason);
				    			// Called with null as its argument, before the first dialog is
				    			// opened.
				    			requestObject_A(null);
				    		}
				    		
				    		String control = "";
				    		String focusFieldName = null;
				    		// An empty control value keeps the dialog reopening; any non-empty
				    		// value ends the loop and with it the job.
				    		while( control.equals("") )
				    		{
				    			// The saved dialog position is passed into the model before
				    			// opening and read back after closing, so a reopened dialog
				    			// appears where the user left it.
				    			g_currentObject_A.setObjectStore(g_point_dialog_A);
								RequestDialog_A dialog = new RequestDialog_A(Display.getDefault().getActiveShell(), g_currentObject_A);
								dialog.open();
								
								g_point_dialog_A = dialog.getDialogPoint();
								
								int returnCode = dialog.getDialogReturnCode(); 
								dialog.setFocusFieldName(focusFieldName);
				    			// Code 0 verifies and loops again while control stays empty; 15
				    			// advances; 1 or a negative code ends the loop; any other code
				    			// leaves control empty and reopens the dialog.
				    			if( returnCode == 0 )
				    			{
				    				
				    				requestObject_A("VERIFY");
				    				control = g_currentObject_A.getControlFieldValue();
				    			}
				    			else if( returnCode == 15 )
				    			{
				    				requestObject_A("NEXT");
				    				control = g_currentObject_A.getControlFieldValue();
				    				if( !control.equals("") )
				    				{
				    					// With REQSRC set, the B model is cleared and the job
				    					// prepared by prepareJobCollectAllSourceObjects, which
				    					// builds a C model, is scheduled; otherwise C is cleared
				    					// and the job that builds a B model is scheduled.
				    					if( g_currentObject_A.isFieldValue("REQSRC") )
				    					{
				    						g_currentObject_B = null;
				    						prepareJobCollectAllSourceObjects();
				    						jobCollectAllObjects.schedule(100);
				    					}
				    					else
				    					{
				    						g_currentObject_C = null;
				    						prepareJobCollectAllObjects();
				    						jobCollectAllObjects.schedule(100);
				    					}
				    						
				    				}
				    			}
				    			else if( returnCode == 1 || returnCode <0 )
				    			{
				    				// Closing or cancelling ends the flow here; no later job is
				    				// scheduled.
				    				control = "DONE";
				    			}
				    		}
						}
					});
	    		}
	    		catch(Exception e)
	    		{
			    	// A failure inside the UI runnable ends the dialog loop and the chain, with
			    	// only this message shown.
			    	new MdMessage(g_sessionId, 30, "Problem showing initial request dialog", e, true);
	    		}
	    		MdLog.logInfo("jobShowRequestDialog_A done.");
				return Status.OK_STATUS;
			}
		};
		
		// The listener clears g_hasMoreWorkToDo on the UI thread before informing the user.
		jobShowRequestDialog_A.addJobChangeListener(new JobChangeAdapter() {
			public void done(IJobChangeEvent event) {
				if (!event.getResult().isOK()) {
					Display.getDefault().syncExec(new Runnable() {
						public void run() {
			    			g_hasMoreWorkToDo = false;
							MessageDialog.openInformation(Display.getDefault().getActiveShell(), "Job has been canceled", "The show initial object request dialog has been canceled");
						}
					});
				}
			}
		});
		
		// A system job stays out of the progress view; the modal dialog itself is what the user
		// sees.
		jobShowRequestDialog_A.setSystem(true);
	}
	
	/**
	 * Creates the B collection job; it builds the B model from A, runs a check-only request and
	 * then shows the B dialog.
	 */
	private void prepareJobCollectAllObjects()
	{
		jobCollectAllObjects = new Job("Collect all objects") 
		{
			protected IStatus run(IProgressMonitor monitor) 
			{
				g_monitor = monitor;
				g_monitor.beginTask("Collecting all objects", IProgressMonitor.UNKNOWN);
				g_hasMoreWorkToDo = true;
				try 
				{
					// A fresh FileInformations on every run, so totals from an earlier pass do not
					// carry over; requestObject_B fills it.
					g_fileInformation = new FileInformations();
					g_currentObject_B = new RequestObject_B();
					// B takes A as its model, and the revision range below is read back from B's
					// MDREVF and MDREVT fields.
					g_currentObject_B.setModel(g_currentObject_A);
					
					((IModel) g_currentObject_B).setAllFieldsEditable("false");
					// CHKONLY is true only for this initial call; the request job switches it to
					// false, while REQRMT stays false on both calls.
					g_currentObject_B.putField( ( new Field("CHKONLY", "true", false)) );
					g_currentObject_B.putField( ( new Field("REQRMT", "false", false)) );
					
					
					g_startRevision = g_currentObject_B.getLongFieldValue("MDREVF");
					g_endRevision = g_currentObject_B.getLongFieldValue("MDREVT");
					
					g_ignoreEntryController = new IgnoreEntryController();
					
	    			// check if background process was canceled
	    			if( !g_hasMoreWorkToDo )
	    			{
	    				jobCollectAllObjects.done(Status.CANCEL_STATUS);
	    		    	MdLog.logInfo("jobCollectAllObjects canceled.");
	    				return Status.CANCEL_STATUS;
	    			}
					
					ITreeObject[] tos = g_currentObject_B.getChildren();
	    			// With no children, the user is told so on the UI thread and the first dialog
	    			// is rescheduled to change the selection.
	    			if( tos != null && tos.length > 0 )
    				{
	    				// The description prefix gets package numbers appended inside
	    				// requestObject_B, one per middleware call.
	    				requestObject_B("requestObject_B_initial_");
	    				
	    				// Must follow the request, because it reads the response operation that
	    				// requestObject_B stored in the model.
	    				updateCurrentModel_B();
	    				
	    				g_currentObject_B.putField(new Field("SVNDIA", "true", false));
	    				prepareJobRequestDialog_B();
	           			jobShowRequestDialog_B.schedule(100);
    				}
					else
					{   
						Display.getDefault().syncExec(new Runnable() 
						{
							public void run()
							{
								MessageDialog.openInformation(Display.getDefault().getActiveShell(), "No objects found", "No objects were found to be requested!");
								jobShowRequestDialog_A.schedule(50);
							}
						});
					}    			
				} 
				catch (Exception e) 
				{
					// After an exception no further job is scheduled, so the flow stops here while
					// the job still reports OK.
					new MdMessage(g_sessionId, 30, "Problem collecting all objects in object request", e, true);
				}
				g_monitor.done();
	    		jobCollectAllObjects.done(Status.OK_STATUS);


	    		MdLog.logInfo("jobCollectAllObjects done.");
				return Status.OK_STATUS;			
			}

		};
		jobCollectAllObjects.addJobChangeListener(new JobChangeAdapter() {
			public void done(IJobChangeEvent event) {
				if (!event.getResult().isOK()) {
					Display.getDefault().syncExec(new Runnable() {
						public void run() {
			    			g_hasMoreWorkToDo = false;
							MessageDialog.openInformation(Display.getDefault().getActiveShell(), "Job has been canceled", "The collect all objects job has been canceled");
						}
					});
				}
			}
		});
		jobCollectAllObjects.setUser(true);
	}
	
	/**
	 * Creates the source collection job; unlike the B path, the C model is not based on A and only
	 * receives A's REASON field and the session id.
	 */
	private void prepareJobCollectAllSourceObjects()
	{
		jobCollectAllObjects = new Job("Collect all source objects") 
		{
			protected IStatus run(IProgressMonitor monitor) 
			{
				g_monitor = monitor;
				g_monitor.beginTask("Collecting all objects", IProgressMonitor.UNKNOWN);
				g_hasMoreWorkToDo = true;
				try 
				{
					g_fileInformation = new FileInformations();
					g_currentObject_C = new RequestObject_C();
					g_currentObject_C.putField(g_currentObject_A.getFieldsField("REASON"));
					g_currentObject_C.setSessionId(g_sessionId);
					((IModel) g_currentObject_C).setAllFieldsEditable("false");
					g_currentObject_C.putField( ( new Field("CHKONLY", "true", false)) );
					g_currentObject_C.putField( ( new Field("REQRMT", "false", false)) );

					// The revision range is read directly from A, because C never received A's
					// fields.
					g_startRevision = g_currentObject_A.getLongFieldValue("MDREVF");
					g_endRevision = g_currentObject_A.getLongFieldValue("MDREVT");
					
					g_ignoreEntryController = new IgnoreEntryController();
					
	    			// check if background process was canceled
	    			if( !g_hasMoreWorkToDo )
	    			{
	    				jobCollectAllObjects.done(Status.CANCEL_STATUS);
	    		    	MdLog.logInfo("jobCollectAllObjects canceled.");
	    				return Status.CANCEL_STATUS;
	    			}
					
					ITreeObject[] tos = g_currentObject_C.getChildren();
	    			if( tos != null && tos.length > 0 )
    				{
	    				// Runs the check-only request for all children of C, in packages, before
	    				// the dialog is shown.
	    				requestObject_C("requestObject_C_initial_");
	    				
	    				updateCurrentModel_C();
	    				
	    				g_currentObject_C.putField(new Field("SVNDIA", "true", false));
	    				prepareJobRequestDialog_C();
	           			jobShowRequestDialog_C.schedule(100);
    				}
					else
					{   
						Display.getDefault().syncExec(new Runnable() 
						{
							public void run()
							{
								MessageDialog.openInformation(Display.getDefault().getActiveShell(), "No objects found", "No objects were found to be requested!");
								// The empty case returns to the first dialog, so the user can pick
								// a different folder or range.
								jobShowRequestDialog_A.schedule(50);
							}
						});
					}    			
				} 
				catch (Exception e) 
				{
					new MdMessage(g_sessionId, 30, "Problem collecting all objects in object request", e, true);
				}
				g_monitor.done();
	    		jobCollectAllObjects.done(Status.OK_STATUS);


	    		MdLog.logInfo("jobCollectAllObjects done.");
				return Status.OK_STATUS;			
			}

		};
		jobCollectAllObjects.addJobChangeListener(new JobChangeAdapter() {
			public void done(IJobChangeEvent event) {
				if (!event.getResult().isOK()) {
					Display.getDefault().syncExec(new Runnable() {
						public void run() {
			    			g_hasMoreWorkToDo = false;
							MessageDialog.openInformation(Display.getDefault().getActiveShell(), "Job has been canceled", "The collect all objects job has been canceled");
						}
					});
				}
			}
		});
		jobCollectAllObjects.setUser(true);
	}
	
	/**
	 * Creates the B dialog job; the button pressed decides between request only, request and
	 * commit, or returning to the first dialog.
	 */
	private void prepareJobRequestDialog_B()
	{
		jobShowRequestDialog_B = new Job("Request Dialog") 
		{
			protected IStatus run(IProgressMonitor monitor) 
			{
				g_monitor = monitor;
				g_hasMoreWorkToDo = true;
	    		jobShowRequestDialog_B.done(Status.OK_STATUS);

	    		MdLog.logInfo("jobShowRequestDialog_B done.");
	    		try
					{
	    				Display.getDefault().syncExec(new Runnable()
	    				{
	    					public void run()
	    					{
								try
								{
									// The B dialog position is restored before opening and saved
									// afterwards, the same way the A dialog does it.
									g_currentObject_B.setObjectStore(g_point_dialog_B);
									RequestDialog_B dialog = new RequestDialog_B(Display.getDefault().getActiveShell(), g_currentObject_B);
							        dialog.open();

									g_point_dialog_B = dialog.getDialogPoint();
									
									int dialogReturnCode = dialog.getDialogReturnCode();
									
						    		// Any code other than OK, NEXT or BACK, for example from
						    		// closing the window, schedules nothing and ends the flow.
						    		if( dialogReturnCode == IDialogConstants.OK_ID ) // Continue in requested mode
						    		{
						    			g_doCommit = false;
						    			
						    			prepareRequestJob3B();
										requestJob3.schedule(100);
						    		}
						    		else if( dialogReturnCode == IDialogConstants.NEXT_ID ) // request and commit
						    		{
						    			g_doCommit = true;
						    			
						    			// For NEXT, COMMIT is marked on the model before the
						    			// request job is prepared.
						    			g_currentObject_B.setFieldValue("COMMIT", "true");
						    			prepareRequestJob3B();
										requestJob3.schedule(100);
						    		}
						    		else if( dialogReturnCode == IDialogConstants.BACK_ID ) // reselect request
						    		{
						    			// Going back reuses the existing A model, since the first
						    			// dialog job builds a new one only when g_currentObject_A
						    			// is null.
						    			jobShowRequestDialog_A.schedule(50);
						    		}
								}
								catch(Exception e)
								{
									new MdMessage(g_sessionId, 30, "problems collection files", e, true);
								}
	    					}
						});
					}
	    			catch(Exception e)
	    			{
				    	new MdMessage(g_sessionId, 30, "Problem showing the request dialog", e, true);
					}
					
				monitor.done();
				return Status.OK_STATUS;			}

		};
		jobShowRequestDialog_B.addJobChangeListener(new JobChangeAdapter() {
			public void done(IJobChangeEvent event) {
				if (!event.getResult().isOK()) {
					Display.getDefault().syncExec(new Runnable() {
						public void run() {
							MessageDialog.openInformation(Display.getDefault().getActiveShell(), "Job has been canceled", "The show object request dialog has been canceled");
						}
					});
				}
			}
		});
		jobShowRequestDialog_B.setSystem(true);
	}
	
	/**
	 * Creates the C dialog job, which mirrors the B dialog job for the source model.
	 */
	private void prepareJobRequestDialog_C()
	{
		jobShowRequestDialog_C = new Job("Request Source Dialog") 
		{
			protected IStatus run(IProgressMonitor monitor) 
			{
				g_monitor = monitor;
				g_hasMoreWorkToDo = true;
	    		jobShowRequestDialog_C.done(Status.OK_STATUS);

	    		MdLog.logInfo("jobShowRequestDialog_C done.");
	    		try
					{
	    				Display.getDefault().syncExec(new Runnable()
	    				{
	    					public void run()
	    					{
								try
								{
									
									// The C dialog reads and writes g_point_dialog_B, so it shares
									// its saved position with the B dialog.
									g_currentObject_C.setObjectStore(g_point_dialog_B);
									RequestDialog_C dialog = new RequestDialog_C(Display.getDefault().getActiveShell(), g_currentObject_C);
							        dialog.open();

									g_point_dialog_B = dialog.getDialogPoint();
									
									int dialogReturnCode = dialog.getDialogReturnCode();
									
						    		if( dialogReturnCode == IDialogConstants.OK_ID ) // Continue in requested mode
						    		{
										g_doCommit = false;
										prepareRequestJob3C();
										requestJob3.schedule(100);
						    		}
						    		else if( dialogReturnCode == IDialogConstants.NEXT_ID ) // request and commit
						    		{
						    			g_doCommit = true;
						    			
						    			// For NEXT, a COMMIT field with value true is put into C
						    			// before the request job is prepared.
						    			Field commitField = new Field("COMMIT", "true", "false");
						    			g_currentObject_C.putField(commitField);
						    			
						    			prepareRequestJob3C();
										requestJob3.schedule(100);
						    		}
						    		else if( dialogReturnCode == IDialogConstants.BACK_ID ) // reselect request
						    		{
						    			jobShowRequestDialog_A.schedule(50);
						    		}
								}
								catch(Exception e)
								{
									new MdMessage(g_sessionId, 30, "problems collection files", e, true);
								}
	    					}
						});
					}
	    			catch(Exception e)
	    			{
				    	new MdMessage(g_sessionId, 30, "Problem showing the request dialog", e, true);
					}
					
				monitor.done();
				return Status.OK_STATUS;			}

		};
		jobShowRequestDialog_C.addJobChangeListener(new JobChangeAdapter() {
			public void done(IJobChangeEvent event) {
				if (!event.getResult().isOK()) {
					Display.getDefault().syncExec(new Runnable() {
						public void run() {
							MessageDialog.openInformation(Display.getDefault().getActiveShell(), "Job has been canceled", "The show object request dialog has been canceled");
						}
					});
				}
			}
		});
		jobShowRequestDialog_C.setSystem(true);
	}
	
	/**
	 * Creates the B request job; it repeats the packaged request without the check-only flag, then
	 * commits or finishes.
	 */
	private void prepareRequestJob3B()
	{
		requestJob3 = new Job("Request objects")
		{
			protected IStatus run(IProgressMonitor monitor)
			{
				// The monitor's total work is the number of children, selected or not.
				int objectCount = g_currentObject_B.getChildren().length;
				g_monitor = monitor;

				g_monitor.beginTask("Request objects", objectCount);
				g_hasMoreWorkToDo = true;
				
				// CHKONLY false turns this call into the real request, as opposed to the
				// check-only call made during collection.
				g_currentObject_B.putField( ( new Field("CHKONLY", "false", false)) );
				g_currentObject_B.putField( ( new Field("REQRMT", "false", false)) );
				
				try {

					
					requestObject_B("requestObject_B_Request_");
				} catch (UserException e) {
					e.printStackTrace();
					new MdMessage(g_sessionId, 30, "Problem requesting objects", e, true);
					g_monitor.done();
					return Status.OK_STATUS;
				}
				
				g_monitor.done();
				
				// The commit job runs only when NEXT was chosen in the B dialog.
				if( g_doCommit )
				{
					prepareCommitJob2B();
					commitJob2.schedule();
				}
				else
				{
					// Without commit, the object view is refreshed and the user is told on the UI
					// thread that the request finished.
					Display.getDefault().syncExec(new Runnable()
					{
						public void run()
						{
							ViewController.refreshView("com.md.mdcms.views.MdObjectView", g_sessionId, null);
							MessageDialog.openInformation(Display.getDefault().getActiveShell(), "Object request finished", "The object request finished.");
						}
					});
				}
				return Status.OK_STATUS;

			}
		};
		
		requestJob3.addJobChangeListener(new JobChangeAdapter() {
			public void done(IJobChangeEvent event) {
				if (!event.getResult().isOK()) {
					Display.getDefault().syncExec(new Runnable() {
						public void run() {
							MessageDialog.openInformation(Display.getDefault().getActiveShell(), "Commit job canceled", "The prepare commit job has been canceled");
						}
					});
				}
			}
		});
		
		requestJob3.setUser(true);
		
	}
	
	/**
	 * Creates the C request job; unlike the B job, it re-checks the response for errors before any
	 * commit.
	 */
	private void prepareRequestJob3C()
	{
		requestJob3 = new Job("Request source objects")
		{
			protected IStatus run(IProgressMonitor monitor)
			{
				int objectCount = g_currentObject_C.getChildren().length;
				g_monitor = monitor;

				g_monitor.beginTask("Request source objects", objectCount);
				g_hasMoreWorkToDo = true;
				
				g_currentObject_C.putField( ( new Field("CHKONLY", "false", false)) );
				g_currentObject_C.putField( ( new Field("REQRMT", "false", false)) );
				
				try
				{
					requestObject_C("requestObject_C_Request_");
					
					// Merges the new response into C and its children, so that ERRFND and the
					// per-row fields reflect this request.
					updateCurrentModel_C();

					// When the response reports an error, the C dialog is shown again and the
					// commit is skipped, so the user can change the selection before requesting
					// once more.
					if( g_currentObject_C.isFieldValue("ERRFND") )
					{
						g_currentObject_C.putField(new Field("SVNDIA", "true", false));
	    				prepareJobRequestDialog_C();
	           			jobShowRequestDialog_C.schedule(100);
	           			requestJob3.done(Status.OK_STATUS);
	           			MdLog.logInfo("requestJob done");
	    				return Status.OK_STATUS;
					}

					if( g_doCommit )
					{
						// COMMIT is set to true again right before the commit job is prepared.
						g_currentObject_C.putField(new Field("COMMIT", "true"));
						prepareCommitJob2C();
						commitJob2.schedule();
					}
					else
					{
						Display.getDefault().syncExec(new Runnable()
						{
							public void run()
							{
								ViewController.refreshView("com.md.mdcms.views.MdObjectView", g_sessionId, null);
								MessageDialog.openInformation(Display.getDefault().getActiveShell(), "Object request finished", "The object request finished.");
							}
						});
					}
				}
				catch (UserException e)
				{
					MdLog.logError(LOG, e);
				}
				
				g_monitor.done();
				return Status.OK_STATUS;

			}
		};
		
		requestJob3.addJobChangeListener(new JobChangeAdapter() {
			public void done(IJobChangeEvent event) {
				if (!event.getResult().isOK()) {
					Display.getDefault().syncExec(new Runnable() {
						public void run() {
							MessageDialog.openInformation(Display.getDefault().getActiveShell(), "Commit job canceled", "The prepare commit job has been canceled");
						}
					});
				}
			}
		});
		
		requestJob3.setUser(true);
		
	}
	
	/**
	 * Creates the B commit job; it merges the request response into the children first, so they
	 * carry the returned fields when commitObject_B reads them.
	 */
	private void prepareCommitJob2B()
	{
		commitJob2 = new Job("Commit objects")
		{
			protected IStatus run(IProgressMonitor monitor)
			{
				g_monitor = monitor;
				g_monitor.beginTask("Commit objects", IProgressMonitor.UNKNOWN);
				
				g_monitor.subTask("Prepare objects");
				
				updateCurrentModel_B();
				
				g_currentObject_B.putField(new Field("COMMIT", "true"));
				
				try 
				{
					commitObject_B();
				}
				catch (UserException e) 
				{
					// On UserException the monitor is closed and the job reports OK, so the
					// completion dialog and the view refresh are skipped.
					e.printStackTrace();
					new MdMessage(g_sessionId, 30, "Problem committing objects", e, true);
					g_monitor.done();
					return Status.OK_STATUS;
				}
				g_monitor.done();
				Display.getDefault().syncExec(new Runnable()
				{
					public void run()
					{
						ViewController.refreshView("com.md.mdcms.views.MdObjectView", g_sessionId, null);
						MessageDialog.openInformation(Display.getDefault().getActiveShell(), "Object request and commit finished", "The object request and commit finished.");
					}
				});
				return Status.OK_STATUS;
			}
		};
		
		commitJob2.addJobChangeListener(new JobChangeAdapter() {
			public void done(IJobChangeEvent event) {
				if (!event.getResult().isOK()) {
					Display.getDefault().syncExec(new Runnable() {
						public void run() {
							MessageDialog.openInformation(Display.getDefault().getActiveShell(), "Commit job canceled", "The prepare commit job has been canceled");
						}
					});
				}
			}
		});
		
		commitJob2.setUser(true);
		
	}
	
	/**
	 * Creates the C commit job; no model update is needed here, because the C request job already
	 * merged its response.
	 */
	private void prepareCommitJob2C()
	{
		commitJob2 = new Job("Commit source objects")
		{
			protected IStatus run(IProgressMonitor monitor)
			{
				g_monitor = monitor;
				g_monitor.beginTask("Commit source objects", IProgressMonitor.UNKNOWN);
				
				g_monitor.subTask("Prepare source objects");
				
				try 
				{
					// An IllegalStateException from a file copy is not caught here and leaves run
					// unchecked.
					commitObject_C();
				}
				catch (UserException e) 
				{
					e.printStackTrace();
					new MdMessage(g_sessionId, 30, "Problem committing source objects", e, true);
					g_monitor.done();
					return Status.OK_STATUS;
				}
				g_monitor.done();
				Display.getDefault().syncExec(new Runnable()
				{
					public void run()
					{
						ViewController.refreshView("com.md.mdcms.views.MdObjectView", g_sessionId, null);
						MessageDialog.openInformation(Display.getDefault().getActiveShell(), "Object request and commit finished", "The object request and commit finished.");
					}
				});
				return Status.OK_STATUS;
			}
		};
		
		commitJob2.addJobChangeListener(new JobChangeAdapter() {
			public void done(IJobChangeEvent event) {
				if (!event.getResult().isOK()) {
					Display.getDefault().syncExec(new Runnable() {
						public void run() {
							MessageDialog.openInformation(Display.getDefault().getActiveShell(), "Commit job canceled", "The prepare commit job has been canceled");
						}
					});
				}
			}
		});
		
		commitJob2.setUser(true);
		
	}
	
	/**
	 * Merges the SCREEN container of the last response into B; if that container is absent, the
	 * model stays unchanged.
	 */
	private void updateCurrentModel_B()
	{
		
		Operation operation = g_currentObject_B.getResponseOperation();
		Container screenContainer = null;
		
		if( operation.getContainer("SCREEN") != null )
		{
			screenContainer = operation.getContainer("SCREEN");
			g_currentObject_B.setRequestCodes(operation.getRequestCodes());
			String function = g_currentObject_B.getDETAIL_FUNCTION();
			
			// Screen fields for the detail function are added to B itself before the per-row
			// fields are added to each child.
			g_currentObject_B.addUpdateFields(screenContainer.getFieldMap(function));
			
			Map<String,Item> headerItemsNew = new LinkedHashMap<String,Item>();
			Map<String,Item> headerItems = screenContainer.getHeaders(function);
			// A header name the response lacks gets a plain Item that uses the name as its label,
			// so all nine columns are always present.
			Iterator<String> iterator = HEADER_FIELDS_B.iterator();
			while (iterator.hasNext()) 
			{
				String headerFieldName = iterator.next();
				Item item = headerItems.get(headerFieldName);
				if( item != null )
				{
					headerItemsNew.put(headerFieldName, item);
				}
				else
				{
					headerItemsNew.put(headerFieldName, new Item(headerFieldName, headerFieldName));
				}
			}
			g_currentObject_B.setHeaders(headerItemsNew);
			
			List<Row> rows = screenContainer.getRows();
			ITreeObject[] fis = g_currentObject_B.getChildren();
			int counter = 0;
			// Response rows are matched by position among selected children only, because the
			// request sent rows just for those, in order; e.g. children [selected, unselected,
			// selected] with rows r0, r1 give the first child r0 and the third child r1.
			for (ITreeObject fi : fis) 
			{
				// Children that are not selected are skipped entirely: they receive no fields,
				// their Selection field is not rewritten, and the counter does not move.
				if(fi.isFieldValue("Selection"))
				{
					// A response with fewer rows than selected children leaves the extra children
					// without new fields, but their Selection is still rebuilt.
					if(rows.size() > counter)
					{
						Row row = rows.get(counter);
						if( row != null )
							fi.addUpdateFields(row.getSortedItemsMapAsFieldsOld(function));
					}
					
					
					// Selection is rebuilt from the row flags: error rows and ignored rows get the
					// value false, and only rows that are neither get true; the other constructor
					// arguments differ between cases and are kept as written.
					if( fi.isFieldValue("ERRROW") )
					{
						if( fi.isFieldValue("IGNROW") )
						{
							fi.putField( ( new Field("Selection", "Selection", "false", "false", "false", "B", 1)) );
						}
						else
						{
							fi.putField( ( new Field("Selection", "Selection", "false", "false", "true", "B", 1)) );
						}
					}
					else
					{
						if( fi.isFieldValue("IGNROW") )
						{
							fi.putField( ( new Field("Selection", "Selection", "false", "false", "false", "B", 1)) );
						}
						else
						{
							fi.putField( ( new Field("Selection", "Selection", "true", "true", "true", "B", 1)) );
						}
					}
					counter++;					
					
				}
			}
		}
	}
	
	/**
	 * Does the same as updateCurrentModel_B for the C model, with two differences: each matched
	 * child also copies fields and the session id from C, and error rows stay selected.
	 */
	private void updateCurrentModel_C()
	{
		Operation operation = g_currentObject_C.getResponseOperation();
		Container screenContainer = null;
		
		if( operation.getContainer("SCREEN") != null )
		{
			screenContainer = operation.getContainer("SCREEN");
			g_currentObject_C.setRequestCodes(operation.getRequestCodes());
			String function = g_currentObject_C.getDETAIL_FUNCTION();
			
			g_currentObject_C.addUpdateFields(screenContainer.getFieldMap(function));
			
			Map<String,Item> headerItemsNew = new LinkedHashMap<String,Item>();
			Map<String,Item> headerItems = screenContainer.getHeaders(function);
			// Uses the C header list instead of HEADER_FIELDS_B, with the same fallback for
			// missing names.
			Iterator<String> iterator = HEADER_FIELDS_C.iterator();
			while (iterator.hasNext()) 
			{
				String headerFieldName = iterator.next();
				Item item = headerItems.get(headerFieldName);
				if( item != null )
				{
					headerItemsNew.put(headerFieldName, item);
				}
				else
				{
					headerItemsNew.put(headerFieldName, new Item(headerFieldName, headerFieldName));
				}
			}
			g_currentObject_C.setHeaders(headerItemsNew);
			
			List<Row> rows = screenContainer.getRows();
			ITreeObject[] fis = g_currentObject_C.getChildren();
			int counter = 0;
			for (ITreeObject fi : fis) 
			{
				if(fi.isFieldValue("Selection"))
				{
					if(rows.size() > counter)
					{
						Row row = rows.get(counter);
						if( row != null )
						{
							fi.addUpdateFields(row.getSortedItemsMapAsFieldsOld(function));
							// Copying C's fields into the row, together with the session id, gives
							// each child the model-level fields, such as REASON, that were put
							// into C.
							fi.putFieldsFrom(g_currentObject_C);
							fi.setSessionId(g_sessionId);
						}
							
					}
					
					
					// Unlike the B update, an error row here keeps the value true unless it is
					// also ignored, so the C dialog reopens with error rows still selected.
					if( fi.isFieldValue("ERRROW") )
					{
						if( fi.isFieldValue("IGNROW") )
						{
							fi.putField( ( new Field("Selection", "Selection", "false", "false", "false", "B", 1)) );
						}
						else
						{
							fi.putField( ( new Field("Selection", "Selection", "true", "true", "true", "B", 1)) );
						}
					}
					else 
					{
						if( fi.isFieldValue("IGNROW") )
						{
							fi.putField( ( new Field("Selection", "Selection", "false", "false", "false", "B", 1)) );
						}
						else
						{
							fi.putField( ( new Field("Selection", "Selection", "true", "true", "true", "B", 1)) );
						}
					}
					counter++;					
					
				}
			}
		}
	}
	
	/**
	 * Sends B's children to the middleware in packages and merges the responses into one
	 * operation, which becomes B's response.
	 */
	private void requestObject_B(String description) throws UserException 
	{
		
		Operation totalOutOperation = null;
		
		Operation operation = new Operation();
		// The GLOBAL container carries the language and the detail function; it is built once and
		// reused by every package.
		Container container = new Container("GLOBAL");

		container.add(FIELD_LANGID);
		container.addField("FUNCTION", g_currentObject_B.getDETAIL_FUNCTION());
		operation.add(container);

		// The KEYLIST container is reused across packages; only its grid changes from one call to
		// the next.
		container = new Container("KEYLIST");
		container.add(g_currentObject_B.getKeys());
		operation.add(container);

		Grid grid = null;
		Rows rows = null;

		// The key names, grid name and package size all come from MdStore for the detail function.
		List<String> keynams = MdStore.getKEYNAMSFor(g_currentObject_B.getDETAIL_FUNCTION());
		String keygrd = MdStore.getKEYGRDFor(g_currentObject_B.getDETAIL_FUNCTION());
		int keymax = MdStore.getKEYMAXFor(g_currentObject_B.getDETAIL_FUNCTION());
		int startIndex = 0;
		int endIndex = keymax;
		int totalFis = 0;
		int packageCounter = 1;
		int fisCounter = 0;
		int rowNrCounter = 1;
		
		int totalFilesRequestedCounter = 0;
		long totalFileSizeRequested = 0;

		ITreeObject fi = null;
		ITreeObject[] fis = g_currentObject_B.getChildren();

		totalFis = fis.length;
		// Clamps the first window, e.g. 7 children with keymax 10 gives one window [0, 7).
		if( totalFis < endIndex ) endIndex = totalFis;
		
		boolean errfndValue = false;
		// Windows are [0, keymax), [keymax, 2*keymax) and so on; with 25 children and keymax 10
		// there are three calls covering 10, 10 and 5 children, whether or not they are selected.
		while(totalFis > fisCounter) 
		{

			rows = new Rows();
			// Drops the previous package's grid, so each call carries only its own rows.
			container.setGrids(null);
			for (int i = startIndex; i < endIndex; i++) 
			{
				fi = fis[i];
				// Unselected children still count toward the window and fisCounter but add no row,
				// so a package can be sent with fewer rows than keymax, or with none.
				if (fi.isFieldValue("Selection")) 
				{
					Row row = new Row(rowNrCounter);
					Iterator<String> iterator = keynams.iterator();
					while (iterator.hasNext()) 
					{
						String keynam = iterator.next();
						Field field = fi.getFieldsField(keynam);
						// Key fields missing on a child are skipped, so a row can have fewer items
						// than there are key names.
						if (field != null)
							row.add(new Item(fi.getFieldsField(keynam)));
					}
					rows.add(row);
					
					rowNrCounter++;
					
					// Sizes and counts cover selected children only; the commit later uses them
					// for its monitor total.
					totalFileSizeRequested = totalFileSizeRequested + fi.getLongFieldValue("FILSIZE");
					totalFilesRequestedCounter++;
				}
				fisCounter++;
			}
			grid = new Grid(keygrd);

			grid.setRows(rows);
			container.add(grid);

			// The description accumulates: "requestObject_B_initial_" becomes
			// "requestObject_B_initial_1_" for the first call, then "requestObject_B_initial_1_2_"
			// for the second.
			description += packageCounter + "_" ;	
			
			Operation outOperation = ConnectionController.runMiddleware(g_currentObject_B, Operation.class, operation, description);
			// The first response becomes the total; later responses only append their grid rows to
			// it, so the merged rows keep the order of the selected children that
			// updateCurrentModel_B relies on.
			if(packageCounter > 1)
			{
				// check Errors in this package and set error flag
				if(!errfndValue && outOperation.getContainer("SCREEN").isFieldValue("ERRFND"))
				{
					// ERRFND on the total is raised once, when the first later package reports an
					// error; the first response's own flag already stands in the total.
					totalOutOperation.getContainer("SCREEN").setFieldValue("ERRFND", "true");
					errfndValue = true;
				}
				totalOutOperation.getContainer("SCREEN").getGrid(keygrd).getRows().getRows().addAll(outOperation.getContainer("SCREEN").getGrid(keygrd).getRows().getRows());
			}
			else
			{
				// Check Errors in first Operation and set error flag
				if(outOperation.getContainer("SCREEN").isFieldValue("ERRFND"))
				{
					errfndValue = true;
				}
				totalOutOperation = outOperation;
			}

			
			
			packageCounter++;
			startIndex = fisCounter;
			endIndex = startIndex + keymax;
			if( totalFis < endIndex ) endIndex = totalFis;
			// Row numbers restart at 1 in each package.
			rowNrCounter = 1;
		}
		
		g_fileInformation.setTotalFiles(totalFilesRequestedCounter);
		g_fileInformation.setTotalFileSize(totalFileSizeRequested);
		// With no children, no call is made and the stored response is null; both collection jobs
		// check for children before calling this.
		g_currentObject_B.setOnlyResponseOperation(totalOutOperation);
	}
	
	/**
	 * Works exactly like requestObject_B, but for C's children, keys and response.
	 */
	private void requestObject_C(String description) throws UserException 
	{
		
		Operation totalOutOperation = null;
		
		Operation operation = new Operation();
		Container container = new Container("GLOBAL");

		container.add(FIELD_LANGID);
		container.addField("FUNCTION", g_currentObject_C.getDETAIL_FUNCTION());
		operation.add(container);

		container = new Container("KEYLIST");
		container.add(g_currentObject_C.getKeys());
		operation.add(container);

		Grid grid = null;
		Rows rows = null;

		List<String> keynams = MdStore.getKEYNAMSFor(g_currentObject_C.getDETAIL_FUNCTION());
		String keygrd = MdStore.getKEYGRDFor(g_currentObject_C.getDETAIL_FUNCTION());
		int keymax = MdStore.getKEYMAXFor(g_currentObject_C.getDETAIL_FUNCTION());
		int startIndex = 0;
		int endIndex = keymax;
		int totalFis = 0;
		int packageCounter = 1;
		int fisCounter = 0;
		int rowNrCounter = 1;
		
		int totalFilesRequestedCounter = 0;
		long totalFileSizeRequested = 0;

		ITreeObject fi = null;
		ITreeObject[] fis = g_currentObject_C.getChildren();

		totalFis = fis.length;
		if( totalFis < endIndex ) endIndex = totalFis;
		
		boolean errfndValue = false;
		while(totalFis > fisCounter) 
		{

			rows = new Rows();
			container.setGrids(null);
			for (int i = startIndex; i < endIndex; i++) 
			{
				fi = fis[i];
				if (fi.isFieldValue("Selection")) 
				{
					Row row = new Row(rowNrCounter);
					Iterator<String> iterator = keynams.iterator();
					while (iterator.hasNext()) 
					{
						String keynam = iterator.next();
						Field field = fi.getFieldsField(keynam);
						if (field != null)
							row.add(new Item(fi.getFieldsField(keynam)));
					}
					rows.add(row);
					
					rowNrCounter++;
					
					totalFileSizeRequested = totalFileSizeRequested + fi.getLongFieldValue("FILSIZE");
					totalFilesRequestedCounter++;
				}
				fisCounter++;
			}
			grid = new Grid(keygrd);

			grid.setRows(rows);
			container.add(grid);

			// Same accumulating description as in the B version, e.g.
			// "requestObject_C_Request_1_2_" for the second package.
			description += packageCounter + "_" ;	
			
			Operation outOperation = ConnectionController.runMiddleware(g_currentObject_C, Operation.class, operation, description);
			if(packageCounter > 1)
			{
				// check Errors in this package and set error flag
				if(!errfndValue && outOperation.getContainer("SCREEN").isFieldValue("ERRFND"))
				{
					totalOutOperation.getContainer("SCREEN").setFieldValue("ERRFND", "true");
					errfndValue = true;
				}
				totalOutOperation.getContainer("SCREEN").getGrid(keygrd).getRows().getRows().addAll(outOperation.getContainer("SCREEN").getGrid(keygrd).getRows().getRows());
			}
			else
			{
				// Check Errors in first Operation and set error flag
				if(outOperation.getContainer("SCREEN").isFieldValue("ERRFND"))
				{
					errfndValue = true;
				}
				totalOutOperation = outOperation;
			}

			
			
			packageCounter++;
			startIndex = fisCounter;
			endIndex = startIndex + keymax;
			if( totalFis < endIndex ) endIndex = totalFis;
			rowNrCounter = 1;
		}
		
		g_fileInformation.setTotalFiles(totalFilesRequestedCounter);
		g_fileInformation.setTotalFileSize(totalFileSizeRequested);
		g_currentObject_C.setOnlyResponseOperation(totalOutOperation);
	}

	/**
	 * Commits B in packages: for each selected file it first copies the SVN content into the IFS
	 * folder named by CMTPTH, then sends the package's key rows with DETAIL_FUNCTION_2.
	 */
	private void commitObject_B() throws UserException 
	{
		
		Operation totalOutOperation = null;
		
		String detailFunction = g_currentObject_B.getDETAIL_FUNCTION_2();
		Operation outputOperation = new Operation();
		Container outputContainer = new Container("GLOBAL");
		outputContainer.add(FIELD_LANGID);
		outputContainer.addField("FUNCTION", detailFunction);
		outputOperation.add(outputContainer);

		outputContainer = new Container("KEYLIST");
		// Keys are fetched for DETAIL_FUNCTION_2, not for the request function used by
		// requestObject_B.
		outputContainer.add( g_currentObject_B.getKeys(detailFunction));
		outputOperation.add(outputContainer);

		Grid grid = null;
		Rows rows = null;

		List<String> keynams = MdStore.getKEYNAMSFor(detailFunction);
		String keygrd = MdStore.getKEYGRDFor(detailFunction);
		int keymax = MdStore.getKEYMAXFor(detailFunction);
		int startIndex = 0;
		int endIndex = keymax;
		int totalFis = 0;
		int packageCounter = 1;
		int fisCounter = 0;
		int rowNrCounter = 1;

		ITreeObject fi = null;
		ITreeObject[] fis = g_currentObject_B.getChildren();

		totalFis = fis.length;
		if( totalFis < endIndex ) endIndex = totalFis;
		
		boolean errfndValue = false;
		// The commit folder comes from the model, after updateCurrentModel_B has merged the
		// request response into it.
		String cmtpthValue = g_currentObject_B.getFieldValue("CMTPTH");
		
		// The total is taken from the FileInformations filled by the last requestObject_B run, so
		// that run must come before this one.
		g_monitor.beginTask("Committing total " + g_fileInformation.getTotalFiles() + " / total filesize: " + g_fileInformation.getTotalFileSize(), g_fileInformation.getTotalFileSizeForMonitor());
		while(totalFis > fisCounter) 
		{

			rows = new Rows();
			outputContainer.setGrids(null);
			for (int i = startIndex; i < endIndex; i++) 
			{
				// here write every file
				
				fi = fis[i];
				// Folders are skipped completely: they are neither copied nor sent as rows.
				if (fi.isFieldValue("Selection") && fi.isFolder() == false)
				{
					Row outputRow = new Row(rowNrCounter);
					
					if( fi.isFolder() == false )
					{
						g_monitor.subTask("Committing file: " + FilenameUtils.concat(fi.getFieldValue("OBJPTH"), fi.getFieldValue("MDOBJN")));						
						// The copy happens before the row is added, so a copy failure stops the
						// commit before this package is sent.
						copySVNFileToIfsFile(cmtpthValue, fi);
						// Progress is the file size divided by the factor of the file information,
						// the same scale as the monitor total. FILSIZE is parsed as a long.
						g_monitor.worked((int) (Long.parseLong(fi.getFieldValue("FILSIZE")) / g_fileInformation.getFactor()));
					}
					
					// to manage fields in response must be identical to keyList
					Iterator<String> iterator = keynams.iterator();

					while (iterator.hasNext()) 
					{
						String keynam = iterator.next();
						Field field = fi.getFieldsField(keynam);
						if (field != null)
							outputRow.add(new Item(fi.getFieldsField(keynam)));
					}
					rows.add(outputRow);
					
					rowNrCounter++;
				}
				fisCounter++;
				
										
			}
			grid = new Grid(keygrd);

			grid.setRows(rows);
			outputContainer.add(grid);

			// Here the description does not accumulate; the second package is sent as
			// "commitObject_B_commit_2_".
			Operation outOperation = ConnectionController.runMiddleware(g_currentObject_B, Operation.class, outputOperation, "commitObject_B_commit_" + packageCounter + "_");
			if(packageCounter > 1)
			{
				// check Errors in this package and set error flag
				if(!errfndValue && outOperation.getContainer("SCREEN").isFieldValue("ERRFND"))
				{
					totalOutOperation.getContainer("SCREEN").setFieldValue("ERRFND", "true");
					errfndValue = true;
				}
				// Merged in the same way as in requestObject_B, so the rows stay aligned with the
				// committed children.
				totalOutOperation.getContainer("SCREEN").getGrid(keygrd).getRows().getRows().addAll(outOperation.getContainer("SCREEN").getGrid(keygrd).getRows().getRows());
			}
			else
			{
				// Check Errors in first Operation and set error flag
				if(outOperation.getContainer("SCREEN").isFieldValue("ERRFND"))
				{
					errfndValue = true;
				}
				totalOutOperation = outOperation;
			}

			packageCounter++;
			startIndex = fisCounter;
			endIndex = startIndex + keymax;
			if( totalFis < endIndex ) endIndex = totalFis;
			rowNrCounter = 1;
		}
		g_monitor.done();
		// Only reached when every copy and every call succeeded; an exception leaves B's previous
		// response in place.
		g_currentObject_B.setOnlyResponseOperation(totalOutOperation);
	}
	
	/**
	 * Mirrors commitObject_B for the C model, with the same copy-then-send order for each package.
	 */
	private void commitObject_C() throws UserException 
	{
		
		Operation totalOutOperation = null;
		
		String detailFunction = g_currentObject_C.getDETAIL_FUNCTION_2();
		Operation outputOperation = new Operation();
		Container outputContainer = new Container("GLOBAL");
		outputContainer.add(FIELD_LANGID);
		outputContainer.addField("FUNCTION", detailFunction);
		outputOperation.add(outputContainer);

		outputContainer = new Container("KEYLIST");
		outputContainer.add( g_currentObject_C.getKeys(detailFunction));
		outputOperation.add(outputContainer);

		Grid grid = null;
		Rows rows = null;

		List<String> keynams = MdStore.getKEYNAMSFor(detailFunction);
		String keygrd = MdStore.getKEYGRDFor(detailFunction);
		int keymax = MdStore.getKEYMAXFor(detailFunction);
		int startIndex = 0;
		int endIndex = keymax;
		int totalFis = 0;
		int packageCounter = 1;
		int fisCounter = 0;
		int rowNrCounter = 1;

		ITreeObject fi = null;
		ITreeObject[] fis = g_currentObject_C.getChildren();

		totalFis = fis.length;
		if( totalFis < endIndex ) endIndex = totalFis;
		
		boolean errfndValue = false;
		String cmtpthValue = g_currentObject_C.getFieldValue("CMTPTH");
		
		// Depends on the totals set by the last requestObject_C run, which the C request job
		// performs before scheduling this commit.
		g_monitor.beginTask("Committing total " + g_fileInformation.getTotalFiles() + " / total filesize: " + g_fileInformation.getTotalFileSize(), g_fileInformation.getTotalFileSizeForMonitor());
		while(totalFis > fisCounter) 
		{

			rows = new Rows();
			outputContainer.setGrids(null);
			for (int i = startIndex; i < endIndex; i++) 
			{
				// here write every file
				
				fi = fis[i];
				if (fi.isFieldValue("Selection") && fi.isFolder() == false)
				{
					Row outputRow = new Row(rowNrCounter);
					
					if( fi.isFolder() == false )
					{
						g_monitor.subTask("Committing file: " + FilenameUtils.concat(fi.getFieldValue("OBJPTH"), fi.getFieldValue("MDOBJN")));						
						// A failure here propagates as IllegalStateException, ending the loop
						// before this package is sent.
						copySVNFileToIfsFile(cmtpthValue, fi);
						g_monitor.worked((int) (Long.parseLong(fi.getFieldValue("FILSIZE")) / g_fileInformation.getFactor()));
					}
					
					// to manage fields in response must be identical to keyList
					Iterator<String> iterator = keynams.iterator();

					while (iterator.hasNext()) 
					{
						String keynam = iterator.next();
						Field field = fi.getFieldsField(keynam);
						if (field != null)
							outputRow.add(new Item(fi.getFieldsField(keynam)));
					}
					rows.add(outputRow);
					
					rowNrCounter++;
				}
				fisCounter++;
				
										
			}
			grid = new Grid(keygrd);

			grid.setRows(rows);
			outputContainer.add(grid);

			Operation outOperation = ConnectionController.runMiddleware(g_currentObject_C, Operation.class, outputOperation, "commitObject_C_commit_" + packageCounter + "_");
			if(packageCounter > 1)
			{
				// check Errors in this package and set error flag
				if(!errfndValue && outOperation.getContainer("SCREEN").isFieldValue("ERRFND"))
				{
					totalOutOperation.getContainer("SCREEN").setFieldValue("ERRFND", "true");
					errfndValue = true;
				}
				totalOutOperation.getContainer("SCREEN").getGrid(keygrd).getRows().getRows().addAll(outOperation.getContainer("SCREEN").getGrid(keygrd).getRows().getRows());
			}
			else
			{
				// Check Errors in first Operation and set error flag
				if(outOperation.getContainer("SCREEN").isFieldValue("ERRFND"))
				{
					errfndValue = true;
				}
				totalOutOperation = outOperation;
			}

			packageCounter++;
			startIndex = fisCounter;
			endIndex = startIndex + keymax;
			if( totalFis < endIndex ) endIndex = totalFis;
			rowNrCounter = 1;
		}
		g_monitor.done();
		g_currentObject_C.setOnlyResponseOperation(totalOutOperation);
	}
	
	/**
	 * Streams one file's content, at the revision in MDREVN, from the SVN path in ENTPTH into an
	 * IFS file named CMTOBJ inside the commit folder.
	 */
	private void copySVNFileToIfsFile(String cmtpthValue, ITreeObject fileInformation)
	{
		long starttime = System.currentTimeMillis();
		SVNProperties fileProperties = new SVNProperties();
		IFSFileOutputStream ifsfos;
		String entryPath;
		
		try
		{
			
			
			
			// Folders are filtered out here too, so the method does nothing for them.
			if (! fileInformation.isFolder() )
			{
				// The AS400 connection is looked up from the session map by g_sessionId; the
				// method relies on that entry and its iSeries session being present.
				AS400 as400 = ConnectionController.getRepositoriesWithSession().get(g_sessionId).getiSeriesSession().getAs400();
				IFSFile ifsFile = MdFileUtil.createIFSFile( as400, g_sessionId, cmtpthValue, fileInformation.getFieldValue("CMTOBJ") );
				
				// The result of createNewFile is only logged; the output stream is opened whether
				// or not the file already existed.
				boolean ifsFileCreate = ifsFile.createNewFile();
				MdLog.logInfo(">>>>>>>>>>>>>>>>>>>>>> IFSFile: " + cmtpthValue + " / " + fileInformation.getFieldValue("CMTOBJ") + " / create: " + ifsFileCreate + "<<<<<<<<<<<<<<<<<<<<<<"); 
				ifsfos = new IFSFileOutputStream(ifsFile);

				entryPath = fileInformation.getFieldValue("ENTPTH");
					
				// The repository writes the content straight into the IFS stream, so the file is
				// never buffered locally.
				g_svnRepository.getFile(entryPath, fileInformation.getLongFieldValue("MDREVN"), fileProperties, ifsfos);
					
				MdLog.logInfo(">>>>>>>>>>>>>>>>>>>>>>>> written for commit! <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
					
				ifsfos.flush();
				ifsfos.close();	
					
				// In debug mode the written file is read back line by line and logged in full,
				// which adds a second transfer for every file.
				if (MdPlugin.LOG_DEBUG && ifsFile.exists() )
				{	
					StringBuffer sb = new StringBuffer();		
						
					BufferedReader reader;
					try 
					{
						reader = new BufferedReader(new IFSFileReader(ifsFile));
	
						String line = null;
						while( (line=reader.readLine()) != null) 
						{
							sb.append(line);
							sb.append("\n");
						}                          
						reader.close(); 
						MdLog.logInfo("File committed ================================>>>>");
						MdLog.logInfo(sb.toString());
						MdLog.logInfo("File committed ================================>>>>");
					} 
					catch (AS400SecurityException e) 
					{
						MdLog.logError(e);
					} 
					catch (IOException e) 
					{
						MdLog.logError(e);
					}	
				}	
			}
		} 
		catch (SVNException e)
		{
			MdLog.logError(e);
			throw new IllegalStateException(e);
		} 
		catch (AS400SecurityException e) 
		{
			MdLog.logError(e);
			throw new IllegalStateException(e);
		} 
		catch (IOException e) 
		{
			MdLog.logError(e);
			throw new IllegalStateException(e);
		}
		
		// The elapsed time is logged only when the copy completes without an exception.
		long endtime = System.currentTimeMillis();
		MdLog.logInfo("JT400 upload time = " + (endtime - starttime) + " milliseconds!"); 
	}
	

}
