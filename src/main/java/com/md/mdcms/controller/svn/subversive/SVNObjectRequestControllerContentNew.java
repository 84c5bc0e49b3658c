/*
 * Runs an SVN object request from the repository browser as a chain of Eclipse jobs, where each
 * job prepares and schedules the next. controlObjectRequests resolves the session and repository,
 * a user job reads the selected URL, and a system job repeats dialog A with the middleware until
 * the user moves on. Depending on REQSRC, either the plain branch (RequestObject_B, dialog B) or
 * the source branch (RequestObject_C, dialog C) lists repository entries, sends the selected ones
 * to the middleware in packages, and after its dialog runs a request job and optionally a commit
 * job that copies files into the IFS. All steps share inherited g_ fields such as the session,
 * monitor, current objects and revisions, plus g_doCommit. Each job field must be assigned by its
 * prepare method before it is scheduled.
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
import com.md.mdcms.svn.subversive.SVNSubversiveHandler;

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
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.team.svn.ui.repository.model.RepositoryResource;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNProperties;

public class SVNObjectRequestControllerContentNew extends SVNBaseObjectRequestController  {
	/**
	 * Used for error logging only in the source-branch request job.
	 */
	private static Logger LOG = LogManager.getLogger(SVNObjectRequestControllerContentNew.class);

	/**
	 * Header columns of the plain-branch dialog, in display order. updateCurrentModel_B builds the
	 * header map in exactly this order and adds a placeholder item named after the column when the
	 * middleware sends no header for it.
	 */
	private static final List<String> HEADER_FIELDS_B = Arrays.asList("Selection", "MDOBJN", "OBJPTH", "Timestamp", "Size", "Extension", "RMTACT", "Revision", "ERRMSG");

	/**
	 * Each job field is reassigned by its prepare method, and the job bodies refer to themselves
	 * and to other jobs through these fields, so a job must be prepared before schedule is called
	 * on it.
	 */
	private Job jobCollectSelectedObjects = null;
	private Job jobShowRequestDialog_A = null;
	private Job jobCollectAllObjects = null;
	private Job jobShowRequestDialog_B = null;
	private Job jobShowRequestDialog_C = null;
	private Job requestJob3 = null;
	private Job commitJob2 = null;
	/**
	 * Chosen in dialog B or C (true for the NEXT button, false for plain OK) and read by the
	 * request jobs once the request has finished.
	 */
	private boolean g_doCommit = false;

	public SVNObjectRequestControllerContentNew() {
		init();
	}
	
	private void init() {
		// Runs once per controller instance, before any job of the flow is created.
		Controller.loadFunctionsAndDdls();
	}
	
	/**
	 * Entry point. Only the first selected object is used, and it is cast to RepositoryResource.
	 * An empty list throws IndexOutOfBoundsException and any other type throws ClassCastException,
	 * both before any job is scheduled.
	 */
	public void controlObjectRequests(List<Object> selectedObjects, Integer sessionId, boolean defaultRepository) {
		
		// This reason is later copied into the REASON field of the first request object and, in
		// the source branch, on into RequestObject_C.
		g_reason = "SVN";
		g_sessionId = sessionId;
		
		Object selectedObject = selectedObjects.get(0);
				
		// The checks below read g_sessionId after this call, not the argument value.
		determineSessionId(defaultRepository, new LocationObject("SVN Object Request Content", selectedObjects) );
		g_requestedRepositoryResource = (RepositoryResource)selectedObject;
		
		// A null session ends the call silently; zero or a negative id shows a connection error
		// instead.
		if (g_sessionId != null) {
			if (g_sessionId.intValue() > 0) {
				// When no MD SVN repository can be determined, nothing further is done here.
				if (determineMdSVNRepository()) {
			    	try {
			    		// The selected resource's revision becomes the default upper bound MDREVT
			    		// of dialog A. If the text does not parse as a long, the exception is only
			    		// logged, g_endRevision keeps its previous value, and the flow still
			    		// continues.
			    		String revision2 = g_requestedRepositoryResource.getRevision();
			    		long rev2 = Long.valueOf(revision2);
			    		g_endRevision = rev2;
						
					} catch (Exception e) {
						MdLog.logError(e);
					}
			    	
			    	prepareJobCollectSelectedObjects();
			    	// 20 ms delay. From here on all work runs in jobs, so this method returns
			    	// before any dialog appears.
			    	jobCollectSelectedObjects.schedule(20);
				} 
			} else {
				org.eclipse.jface.dialogs.MessageDialog.openError(
						Display.getDefault().getActiveShell(), 
						"Error establishing connection",
						"The connection to the repository could not be opened, please contact your administrator");
			} /* fi (g_sessionId > 0) */
		} /* fi (g_sessionId != null) */
		
	}

	/**
	 * Builds the first user job, which only resolves the selected URL and its parent's URL and
	 * then hands over to dialog A.
	 */
	private void prepareJobCollectSelectedObjects() {

		jobCollectSelectedObjects = new Job("Collect selected objects") {

			protected IStatus run(IProgressMonitor monitor) {
		        g_monitor = monitor;
		        g_monitor.beginTask("Obtaining request information for requested object", IProgressMonitor.UNKNOWN);
		        g_hasMoreWorkToDo = true;
		        
		        try {
					// Both URLs stay in shared fields: the requested URL seeds LFOLDR in dialog A,
					// and the parent URL is passed to SVNSubversiveHandler. If either lookup
					// throws, the exception is reported through MdMessage and dialog A is not
					// scheduled.
					g_requestedUrl = g_requestedRepositoryResource.getRepositoryResource().getUrl();
					g_requestedParentUrl = g_requestedRepositoryResource.getParent().getRepositoryResource().getUrl();
			        
			        MdLog.logInfo("requestedUrl: " + g_requestedUrl);
			        MdLog.logInfo("g_requestedParentUrl: " + g_requestedParentUrl);
			        
			        prepareJobRequestDialog_A();
			        jobShowRequestDialog_A.schedule(100);
				} catch (Exception e) {
					new MdMessage(g_sessionId, 30, "Problem obtaining information for selected objects in object request",  e, true);
				}

		        monitor.done();
		        
		        jobCollectSelectedObjects.done(Status.OK_STATUS);
		        MdLog.logInfo("jobCollectSelectedObjects done.");
		        return Status.OK_STATUS;
			} /* End of method run. */
		};

		// The run method above returns OK in every path, so this branch only shows its message if
		// the job framework reports another result, such as a cancel.
		jobCollectSelectedObjects.addJobChangeListener(new JobChangeAdapter() {
			public void done(IJobChangeEvent event) {
				if (event.getResult().isOK()) {
					/* Everything is ok. */
				} else {
					g_hasMoreWorkToDo = false;
					Display.getDefault().syncExec(new Runnable() {
						public void run() {
							org.eclipse.jface.dialogs.MessageDialog.openInformation(
                                    Display.getDefault().getActiveShell(), "Job has been canceled",
                                    "The prepare object request job has been canceled");
						}
					});				
				}
			}
		});
		
		// User jobs show their progress to the user; the dialog jobs below are system jobs and
		// stay hidden.
		jobCollectSelectedObjects.setUser(true);
	}

	/**
	 * Builds the system job that shows dialog A on the UI thread and repeats it until the
	 * middleware returns a control value or the user cancels.
	 */
	private void prepareJobRequestDialog_A() {

		jobShowRequestDialog_A = new Job("Request Dialog") {

            protected IStatus run( IProgressMonitor monitor )
            {
                g_monitor = monitor;
                g_monitor.beginTask( "Collecting all objects", IProgressMonitor.UNKNOWN );
                g_hasMoreWorkToDo = true;

                // The monitor is finished before the dialog opens because the rest of the work
                // happens on the UI thread inside syncExec.
                monitor.done();
                  
                jobShowRequestDialog_A.done(Status.OK_STATUS);
                
                try {
                	// syncExec blocks this job thread until the whole dialog loop has ended on the
                	// UI thread.
                	Display.getDefault().syncExec(new Runnable() {
        				public void run() {

        					// A is created only once per controller. When dialog A is rescheduled
        					// from dialog B or C, or after an empty listing, the existing object
        					// and the user's earlier input are reused.
        					if (g_currentObject_A == null) {
        						g_currentObject_A = new RequestObject_A();
        						// LFOLDR is the folder part of the requested URL, with no trailing
        						// separator.
        						g_currentObject_A.putField(new Field("LFOLDR", FilenameUtils.getFullPathNoEndSeparator(g_requestedUrl)) );

        						// The default range runs from revision 0 to the revision of the
        						// selected resource.
        						g_currentObject_A.putField(new Field("MDREVF", "0") );
        						g_currentObject_A.putField(new Field("MDREVT", String.valueOf(g_endRevision)) );
        						g_currentObject_A.setSessionId(g_sessionId);
        						g_currentObject_A.setFieldValue("REASON", g_reason);

        						// The first middleware call for A is made with a null argument,
        						// unlike the VERIFY and NEXT calls in the loop below.
        						requestObject_A(null);
        					}
	        									
        					String control = "";
        					String focusFieldName = null;

        					// An empty control value keeps the dialog reopening. A response with a
        					// control value, or a cancel, ends the loop.
        					while (control.equals("")) {
        						// g_point_dialog_A carries the last dialog position across
        						// reopenings and across later reschedules of this job.
        						g_currentObject_A.setObjectStore(g_point_dialog_A);
        						RequestDialog_A dialog = new RequestDialog_A(Display.getDefault().getActiveShell(), g_currentObject_A);
        						dialog.open();
        						g_point_dialog_A = dialog.getDialogPoint();
        						int dialogReturnCode = dialog.getDialogReturnCode();
        						dialog.setFocusFieldName(focusFieldName);

        						// OK sends a VERIFY. If the middleware answers with an empty
        						// control value, the dialog opens again with the updated fields.
        						if (dialogReturnCode == Window.OK || dialogReturnCode == Dialog.OK) {
        							requestObject_A("VERIFY");
        							control = g_currentObject_A.getControlFieldValue();
        						} else if (dialogReturnCode == IDialogConstants.NEXT_ID) {
        							requestObject_A("NEXT");
        							control = g_currentObject_A.getControlFieldValue();

        							if (!control.equals("")) {
                            			// REQSRC picks the branch: true starts the source branch
                            			// and clears B, false starts the plain branch and clears
                            			// C. Both prepare methods assign jobCollectAllObjects, so
                            			// the field always holds the job for the chosen branch.
                            			if (g_currentObject_A.isFieldValue("REQSRC")) {
        									g_currentObject_B = null;
        									prepareJobCollectAllSourceObjects();
        									jobCollectAllObjects.schedule(100);
                            			} else {
        									g_currentObject_C = null;
        									prepareJobCollectAllObjects();
        									jobCollectAllObjects.schedule(100);
                            			}
        							}
        						} else if (dialogReturnCode == Window.CANCEL || dialogReturnCode == Dialog.CANCEL || dialogReturnCode < 0) {
        							control = "DONE";
        						} 
        					}
        				}
                	});
				} catch (Exception e) {
					new MdMessage(g_sessionId, 30, "Problem showing initial request dialog",  e, true);
				}

    	        MdLog.logInfo("jobShowRequestDialog_A done.");

                return Status.OK_STATUS;
            } /* End of method run. */
        };

		jobShowRequestDialog_A.addJobChangeListener(new JobChangeAdapter() {
			public void done(IJobChangeEvent event) {
				if (event.getResult().isOK()) {
					/* Everything is ok. */
				} else {
					Display.getDefault().syncExec(new Runnable() {
						public void run() {
		                    g_hasMoreWorkToDo = false;
		                    org.eclipse.jface.dialogs.MessageDialog.openInformation(
                                    Display.getDefault().getActiveShell(), "Job has been canceled",
                                    "The show initial object request dialog has been canceled");
						}
					});				
				}
			}
		});
		
		jobShowRequestDialog_A.setSystem(true);
	}

	/**
	 * Builds the plain-branch collection job. B is modelled on A, the repository is listed into
	 * B's children, an initial check pass is sent to the middleware, and dialog B follows.
	 */
	private void prepareJobCollectAllObjects() {

		jobCollectAllObjects = new Job("Collect all objects") {

			protected IStatus run(IProgressMonitor monitor) {
		        g_monitor = monitor;
		        g_monitor.beginTask("Collecting all objects", IProgressMonitor.UNKNOWN);
		        g_hasMoreWorkToDo = true;

		        try {
		        	// A fresh totals object per collection; requestObject_B fills it and the
		        	// commit progress bar reads it.
		        	g_fileInformation = new FileInformations();
		        	
					g_currentObject_B = new RequestObject_B();
					// B takes A as its model, so the MDREVF and MDREVT values read a few lines
					// below come through B from the range entered in dialog A.
					g_currentObject_B.setModel(g_currentObject_A);
					((IModel) g_currentObject_B).setAllFieldsEditable("false");

					// CHKONLY stays true for this initial pass; the request job sets it to false
					// before the real request.
					g_currentObject_B.putField(new Field("CHKONLY", "true", false) );
					g_currentObject_B.putField(new Field("REQRMT", "false", false) );

					g_startRevision = g_currentObject_B.getLongFieldValue("MDREVF");
					g_endRevision = g_currentObject_B.getLongFieldValue("MDREVT");

					// A new ignore controller is created for each listing and handed to the
					// handler together with the session's repository and client manager.
					g_ignoreEntryController = new IgnoreEntryController();
					
					SVNSubversiveHandler svnSubversiveHandler = new SVNSubversiveHandler(
							g_svnRepository, g_svnClientManager, g_ignoreEntryController, 
							g_repositoryUrl, g_requestedParentUrl, g_currentObject_B, g_monitor);
					
					// Any failure while listing is logged and turned into a CANCEL result, which
					// the listener below reports to the user; dialog B is not shown.
					try {
						svnSubversiveHandler.listContents(g_requestedRepositoryResource.getRepositoryResource().getUrl(), g_endRevision);
					} catch (Exception e) {
						MdLog.logError(e);
						g_hasMoreWorkToDo = false;
					}
					
					if (!g_hasMoreWorkToDo) {
						jobCollectAllObjects.done(Status.CANCEL_STATUS);
						MdLog.logInfo("jobCollectAllObjects canceled.");
						return Status.CANCEL_STATUS;
					}
					
					// Only a non-empty listing goes on to dialog B. An empty one shows a message
					// and reopens dialog A so the user can change the range.
					ITreeObject[] tos = g_currentObject_B.getChildren();
					if (tos != null && tos.length > 0) {

						// The package number is appended to this prefix, e.g.
						// requestObject_B_initial_1_ for the first package.
						requestObject_B("requestObject_B_initial_");
						// Merges the response of the initial pass into the children, which sets
						// the Selection flags shown in dialog B.
						updateCurrentModel_B();

						g_currentObject_B.putField(new Field("SVNDIA", "true", false) );

						prepareJobRequestDialog_B();
						jobShowRequestDialog_B.schedule(100);
					} else {
						Display.getDefault().syncExec(new Runnable() {
							public void run() {
								org.eclipse.jface.dialogs.MessageDialog.openInformation(
                                        Display.getDefault().getActiveShell(), "No objects found",
                                        "No objects were found to be requested!");

								// schedule only queues the job, so calling it from the UI thread
								// does not block; dialog A then reuses the existing A object.
								jobShowRequestDialog_A.schedule(50);		
							}
	                	});	
					} 
				} catch (Exception e) {
					new MdMessage(g_sessionId, 30, "Problem collecting all objects in object request",  e, true);
				}
			
				g_monitor.done();
		        
		        jobCollectAllObjects.done(Status.OK_STATUS);
		        MdLog.logInfo("jobCollectAllObjects done.");
		        return Status.OK_STATUS;
			} /* End of method run. */
		};

		jobCollectAllObjects.addJobChangeListener(new JobChangeAdapter() {
			public void done(IJobChangeEvent event) {
				if (event.getResult().isOK()) {
					/* Everything is ok. */
				} else {
					Display.getDefault().syncExec(new Runnable() {
						public void run() {
		                    g_hasMoreWorkToDo = false;
		                    org.eclipse.jface.dialogs.MessageDialog.openInformation(
                                    Display.getDefault().getActiveShell(), "Job has been canceled",
                                    "The collect all objects job has been canceled");
						}
					});				
				}
			}
		});
		
		jobCollectAllObjects.setUser(true);
	}

	/**
	 * Source-branch variant of the collection job. Unlike the plain branch, C is built fresh
	 * rather than modelled on A: only REASON and the session id are copied, and the revision range
	 * is read directly from A.
	 */
	private void prepareJobCollectAllSourceObjects() {

		jobCollectAllObjects = new Job("Collect all source objects") {

			protected IStatus run(IProgressMonitor monitor) {
		        g_monitor = monitor;
		        g_monitor.beginTask("Collecting all objects", IProgressMonitor.UNKNOWN);
		        g_hasMoreWorkToDo = true;

		        try {
		        	g_fileInformation = new FileInformations();
		        	
					g_currentObject_C = new RequestObject_C();
					g_currentObject_C.putField(g_currentObject_A.getFieldsField("REASON"));
					g_currentObject_C.setSessionId(g_sessionId);
					((IModel) g_currentObject_C).setAllFieldsEditable("false");

					g_currentObject_C.putField(new Field("CHKONLY", "true", false) );
					g_currentObject_C.putField(new Field("REQRMT", "false", false) );

					g_startRevision = g_currentObject_A.getLongFieldValue("MDREVF");
					g_endRevision = g_currentObject_A.getLongFieldValue("MDREVT");

					g_ignoreEntryController = new IgnoreEntryController();
					
					SVNSubversiveHandler svnSubversiveHandler = new SVNSubversiveHandler(
							g_svnRepository, g_svnClientManager, g_ignoreEntryController, 
							g_repositoryUrl, g_requestedParentUrl, g_currentObject_C, g_monitor);
					
					// Only an SVNException whose message is exactly CANCEL stops the job. Other
					// SVNExceptions are dropped and the children listed so far are used. Any other
					// exception type reaches the outer catch and is reported through MdMessage.
					try {
						svnSubversiveHandler.listContents(g_requestedRepositoryResource.getRepositoryResource().getUrl(), g_endRevision);
					} catch (SVNException e) {
						if (e.getMessage().equals("CANCEL")) {
							g_hasMoreWorkToDo = false;
						}
					}
					
					if (!g_hasMoreWorkToDo) {
						jobCollectAllObjects.done(Status.CANCEL_STATUS);
						MdLog.logInfo("jobCollectAllObjects canceled.");
						return Status.CANCEL_STATUS;
					}

					// Same empty-listing handling as the plain branch: a message, then a return to
					// dialog A.
					ITreeObject[] tos = g_currentObject_C.getChildren();
					if (tos != null && tos.length > 0) {

						requestObject_C("requestObject_C_initial_");
						updateCurrentModel_C();

						g_currentObject_C.putField(new Field("SVNDIA", "true", false) );

						prepareJobRequestDialog_C();
						jobShowRequestDialog_C.schedule(100);
					} else {
						Display.getDefault().syncExec(new Runnable() {
							public void run() {
								org.eclipse.jface.dialogs.MessageDialog.openInformation(
                                        Display.getDefault().getActiveShell(), "No objects found",
                                        "No objects were found to be requested!");

								jobShowRequestDialog_A.schedule(50);		
							}
	                	});	
					} 
				} catch (Exception e) {
					new MdMessage(g_sessionId, 30, "Problem collecting all objects in object request",  e, true);
				}
			
				g_monitor.done();
		        
		        jobCollectAllObjects.done(Status.OK_STATUS);
		        MdLog.logInfo("jobCollectAllObjects done.");
		        return Status.OK_STATUS;
			} /* End of method run. */
		};

		jobCollectAllObjects.addJobChangeListener(new JobChangeAdapter() {
			public void done(IJobChangeEvent event) {
				if (event.getResult().isOK()) {
					/* Everything is ok. */
				} else {
					Display.getDefault().syncExec(new Runnable() {
						public void run() {
		                    g_hasMoreWorkToDo = false;
		                    org.eclipse.jface.dialogs.MessageDialog.openInformation(
                                    Display.getDefault().getActiveShell(), "Job has been canceled",
                                    "The collect all objects job has been canceled");
						}
					});				
				}
			}
		});
		
		jobCollectAllObjects.setUser(true);
	}

	/**
	 * Builds the system job for dialog B. OK requests the objects only, NEXT requests and then
	 * commits, and BACK returns to dialog A. Any other code, such as a cancel, ends the flow
	 * without scheduling anything.
	 */
	private void prepareJobRequestDialog_B() {

		jobShowRequestDialog_B = new Job("Request Dialog") {

            protected IStatus run( final IProgressMonitor monitor )
            {
                g_monitor = monitor;
                g_hasMoreWorkToDo = true;

                jobShowRequestDialog_B.done(Status.OK_STATUS);
                	
        		MdLog.logInfo("jobShowRequestDialog_B done.");
        		
        		try {
                	Display.getDefault().syncExec(new Runnable() {
        				public void run() {
        					
        					try {
	        					// The position is shared with dialog C, which stores into the same
	        					// field.
	        					g_currentObject_B.setObjectStore(g_point_dialog_B);
	        					RequestDialog_B dialog = new RequestDialog_B(Display.getDefault().getActiveShell(), g_currentObject_B);
	        					dialog.open();
	        					g_point_dialog_B = dialog.getDialogPoint();
	        					int dialogReturnCode = dialog.getDialogReturnCode();
	
	        					if (dialogReturnCode == Window.OK || dialogReturnCode == Dialog.OK) {
	        						g_doCommit = false;

	    							prepareRequestJob3B();
	    							requestJob3.schedule(100);

	    						} else if (dialogReturnCode == IDialogConstants.NEXT_ID) {
	        						g_doCommit = true;
	        						
	        						// COMMIT is set here already; the commit job sets it again
	        						// after merging the request response.
	        						g_currentObject_B.setFieldValue("COMMIT", "true");
	        						
	        						prepareRequestJob3B();
	    							requestJob3.schedule(100);
	        					} else if (dialogReturnCode == IDialogConstants.BACK_ID) {
	        						/* BACKWARD pressed */
	    							jobShowRequestDialog_A.schedule(50);		
	        					}
        					} catch (Exception e) {
        						new MdMessage(g_sessionId, 30, "problems collection files",  e, true);
        					}

        				}
                	});
				} catch (Exception e) {
					new MdMessage(g_sessionId, 30, "Problem showing the request dialog",  e, true);
				}
                
                monitor.done();
                return Status.OK_STATUS;
            } /* End of method run. */
        };

		jobShowRequestDialog_B.addJobChangeListener(new JobChangeAdapter() {
			public void done(IJobChangeEvent event) {
				if (event.getResult().isOK()) {
					/* Everything is ok. */
				} else {
					Display.getDefault().syncExec(new Runnable() {
						public void run() {
                            org.eclipse.jface.dialogs.MessageDialog.openInformation(
                                    Display.getDefault().getActiveShell(), "Job has been canceled",
                                    "The show object request dialog has been canceled");
						}
					});				
				}
			}
		});
		
		jobShowRequestDialog_B.setSystem(true);
	}

	/**
	 * Builds the system job for dialog C with the same button handling as dialog B. The C request
	 * job may reschedule this job when the request reports errors.
	 */
	private void prepareJobRequestDialog_C() {

		jobShowRequestDialog_C = new Job("Request Source Dialog") {

            protected IStatus run( final IProgressMonitor monitor )
            {
                g_monitor = monitor;
                g_hasMoreWorkToDo = true;

                jobShowRequestDialog_C.done(Status.OK_STATUS);
                MdLog.logInfo("jobShowRequestDialog_C done.");
                
        		try {
                	Display.getDefault().syncExec(new Runnable() {
        				public void run() {
        					
        					try {
	        					// Reuses g_point_dialog_B, so dialogs B and C open at the same
	        					// stored position.
	        					g_currentObject_C.setObjectStore(g_point_dialog_B);
	        					RequestDialog_C dialog = new RequestDialog_C(Display.getDefault().getActiveShell(), g_currentObject_C);
	        					dialog.open();
	        					g_point_dialog_B = dialog.getDialogPoint();
	        					
	        					int dialogReturnCode = dialog.getDialogReturnCode();
	
	        					if (dialogReturnCode == Window.OK || dialogReturnCode == Dialog.OK) {
	        						g_doCommit = false;

	    							prepareRequestJob3C();
	    							requestJob3.schedule(100);

	    						} else if (dialogReturnCode == IDialogConstants.NEXT_ID) {
	    							g_doCommit = true;
	    							// Unlike dialog B, the COMMIT field is replaced with a new
	    							// three-argument Field rather than set on the existing one.
	    							Field commitField = new Field("COMMIT", "true", "false");
	    							g_currentObject_C.putField(commitField);
	    							
	    							prepareRequestJob3C();
	    							requestJob3.schedule(100);
	        					} else if (dialogReturnCode == IDialogConstants.BACK_ID) {
	    							jobShowRequestDialog_A.schedule(50);		
	        					}
        					} catch (Exception e) {
        						new MdMessage(g_sessionId, 30, "problems collection files",  e, true);
        					}

        				}
                	});
				} catch (Exception e) {
					new MdMessage(g_sessionId, 30, "Problem showing the request dialog",  e, true);
				}
                
                monitor.done();
                return Status.OK_STATUS;
            } /* End of method run. */
        };

		jobShowRequestDialog_C.addJobChangeListener(new JobChangeAdapter() {
			public void done(IJobChangeEvent event) {
				if (event.getResult().isOK()) {
					/* Everything is ok. */
				} else {
					Display.getDefault().syncExec(new Runnable() {
						public void run() {
                            org.eclipse.jface.dialogs.MessageDialog.openInformation(
                                    Display.getDefault().getActiveShell(), "Job has been canceled",
                                    "The show object request dialog has been canceled");
						}
					});				
				}
			}
		});
		
		jobShowRequestDialog_C.setSystem(true);
	}

	/**
	 * Builds the plain-branch request job. It sends the selected children with CHKONLY false, then
	 * either schedules the commit job or refreshes the object view and reports completion.
	 */
	private void prepareRequestJob3B() {

		requestJob3 = new Job("Request objects") {

			protected IStatus run(IProgressMonitor monitor) {

		        // The child count is used as the task size for the monitor.
		        int objectCount = g_currentObject_B.getChildren().length;

				g_monitor = monitor;
		        g_monitor.beginTask("Request objects", objectCount);
		        g_hasMoreWorkToDo = true;

				// Switching CHKONLY to false marks this as the real request, as opposed to the
				// initial check pass made during collection.
				g_currentObject_B.putField(new Field("CHKONLY", "false", false) );
				g_currentObject_B.putField(new Field("REQRMT", "false", false) );

				try {
					// On a UserException the error is shown, the monitor closed and the job ends
					// with OK, so neither the commit nor the finish message follows.
					requestObject_B("requestObject_B_Request_");
				} catch (UserException e) {
					e.printStackTrace();
					new MdMessage(g_sessionId, 30, "Problem requesting objects",  e, true);
					g_monitor.done();
					return Status.OK_STATUS;
				}
				
				g_monitor.done();

				// g_doCommit is set by the commit choice in the request dialog and cleared by a
				// plain request choice.
				if (g_doCommit) {
					prepareCommitJob2B();
					commitJob2.schedule();
				} else {
					Display.getDefault().syncExec(new Runnable() {
						public void run() {
							// The refresh and the message run on the UI thread via syncExec, as
							// SWT widgets require.
							ViewController.refreshView("com.md.mdcms.views.MdObjectView", g_sessionId, null);
							org.eclipse.jface.dialogs.MessageDialog.openInformation(
                                    Display.getDefault().getActiveShell(), "Object request finished",
                                    "The object request finished.");
						}
					});				
				} 
			
				return Status.OK_STATUS;
			} /* End of method run. */
		};
		
		requestJob3.addJobChangeListener(new JobChangeAdapter() {
			public void done(IJobChangeEvent event) {
				if (event.getResult().isOK()) {
					/* Everything is ok. */
				} else {
					Display.getDefault().syncExec(new Runnable() {
						public void run() {
							org.eclipse.jface.dialogs.MessageDialog.openInformation(
                                    Display.getDefault().getActiveShell(), "Commit job canceled",
                                    "The prepare commit job has been canceled");
						}
					});				
				}
			}
		});
		
		requestJob3.setUser(true);
	}

	/**
	 * Builds the source-branch request job. Unlike the plain branch, it merges the response into
	 * the children right away and, if ERRFND is set, reopens dialog C instead of finishing, so the
	 * user can revise the selection and try again.
	 */
	private void prepareRequestJob3C() {

		requestJob3 = new Job("Request source objects") {

			protected IStatus run(IProgressMonitor monitor) {

		        int objectCount = g_currentObject_C.getChildren().length;

				g_monitor = monitor;
		        g_monitor.beginTask("Request source objects", objectCount);
		        g_hasMoreWorkToDo = true;

				g_currentObject_C.putField(new Field("CHKONLY", "false", false) );
				g_currentObject_C.putField(new Field("REQRMT", "false", false) );

				try {
					requestObject_C("requestObject_C_Request_");

					updateCurrentModel_C();
					// With errors found, SVNDIA is set and dialog C is rescheduled; neither the
					// commit nor the finish message happens in this run.
					if (g_currentObject_C.isFieldValue("ERRFND") ) {
						g_currentObject_C.putField(new Field("SVNDIA", "true", false) );

						prepareJobRequestDialog_C();
						jobShowRequestDialog_C.schedule(100);
						
						requestJob3.done(Status.OK_STATUS);
						MdLog.logInfo("requestJob done");
						return Status.OK_STATUS;
					}
						
					if (g_doCommit) {
						// COMMIT is put again before the commit job so the commit call carries it
						// after the merge.
						g_currentObject_C.putField(new Field("COMMIT", "true"));
						prepareCommitJob2C();
						commitJob2.schedule();
					} else {
						Display.getDefault().syncExec(new Runnable() {
							public void run() {
								ViewController.refreshView("com.md.mdcms.views.MdObjectView", g_sessionId, null);
								org.eclipse.jface.dialogs.MessageDialog.openInformation(
	                                    Display.getDefault().getActiveShell(), "Object request finished",
	                                    "The object request finished.");
							}
						});				
					} 
				} catch (UserException e) {
					// A UserException here is only logged; no dialog is shown and the job still
					// ends with OK.
					MdLog.logError(LOG, e);
				}
				
				g_monitor.done();
				
				return Status.OK_STATUS;
			} /* End of method run. */
		};
		
		requestJob3.addJobChangeListener(new JobChangeAdapter() {
			public void done(IJobChangeEvent event) {
				if (event.getResult().isOK()) {
					/* Everything is ok. */
				} else {
					Display.getDefault().syncExec(new Runnable() {
						public void run() {
							org.eclipse.jface.dialogs.MessageDialog.openInformation(
                                    Display.getDefault().getActiveShell(), "Commit job canceled",
                                    "The prepare commit job has been canceled");
						}
					});				
				}
			}
		});
		
		requestJob3.setUser(true);
	}

	/**
	 * Builds the plain-branch commit job. It merges the request response into B, marks COMMIT,
	 * copies and commits the selected files, then refreshes the view.
	 */
	private void prepareCommitJob2B() {

		commitJob2 = new Job("Commit objects") {

			protected IStatus run(IProgressMonitor monitor) {

				g_monitor = monitor;
		        g_monitor.beginTask("Commit objects", IProgressMonitor.UNKNOWN);
		        g_monitor.subTask("Prepare objects");

		        // Must run before commitObject_B so the children carry the key fields and
		        // Selection flags from the last request response.
		        updateCurrentModel_B();
		        g_currentObject_B.putField(new Field("COMMIT", "true"));

				// A UserException is shown to the user and ends the job without the finish
				// message. The unchecked exception from a failed file copy is not caught here.
				try {
					commitObject_B();
				} catch (UserException e) {
					e.printStackTrace();
					new MdMessage(g_sessionId, 30, "Problem committing objects",  e, true);
					g_monitor.done();
					return Status.OK_STATUS;
				}
				
				g_monitor.done();

				Display.getDefault().syncExec(new Runnable() {
					public void run() {
						ViewController.refreshView("com.md.mdcms.views.MdObjectView", g_sessionId, null);
						org.eclipse.jface.dialogs.MessageDialog.openInformation(
                                Display.getDefault().getActiveShell(), "Object request and commit finished",
                                "The object request and commit finished.");
					}
				});				

			
				return Status.OK_STATUS;
			} /* End of method run. */
		};

		commitJob2.addJobChangeListener(new JobChangeAdapter() {
			public void done(IJobChangeEvent event) {
				if (event.getResult().isOK()) {
					/* Everything is ok. */
				} else {
					Display.getDefault().syncExec(new Runnable() {
						public void run() {
							org.eclipse.jface.dialogs.MessageDialog.openInformation(
                                    Display.getDefault().getActiveShell(), "Commit job canceled",
                                    "The prepare commit job has been canceled");
						}
					});									
				}
			}
		});
		
		commitJob2.setUser(true);
	}

	/**
	 * Builds the source-branch commit job. No model update is needed here because the C request
	 * job already merged its response before scheduling this job.
	 */
	private void prepareCommitJob2C() {

		commitJob2 = new Job("Commit source objects") {

			protected IStatus run(IProgressMonitor monitor) {

				g_monitor = monitor;
		        g_monitor.beginTask("Commit source objects", IProgressMonitor.UNKNOWN);
		        g_monitor.subTask("Prepare source objects");

				try {
					commitObject_C();
				} catch (UserException e) {
					e.printStackTrace();
					new MdMessage(g_sessionId, 30, "Problem committing source objects",  e, true);
					g_monitor.done();
					return Status.OK_STATUS;
				}
				
				g_monitor.done();

				Display.getDefault().syncExec(new Runnable() {
					public void run() {
						ViewController.refreshView("com.md.mdcms.views.MdObjectView", g_sessionId, null);
						org.eclipse.jface.dialogs.MessageDialog.openInformation(
                                Display.getDefault().getActiveShell(), "Object request and commit finished",
                                "The object request and commit finished.");
					}
				});				

			
				return Status.OK_STATUS;
			} /* End of method run. */
		};

		commitJob2.addJobChangeListener(new JobChangeAdapter() {
			public void done(IJobChangeEvent event) {
				if (event.getResult().isOK()) {
					/* Everything is ok. */
				} else {
					Display.getDefault().syncExec(new Runnable() {
						public void run() {
							org.eclipse.jface.dialogs.MessageDialog.openInformation(
                                    Display.getDefault().getActiveShell(), "Commit job canceled",
                                    "The prepare commit job has been canceled");
						}
					});									
				}
			}
		});
		
		commitJob2.setUser(true);
	}

    /**
     * Merges the last middleware response held by B into B and its children. Without a SCREEN
     * container nothing changes.
     */
    private void updateCurrentModel_B() {
    	Operation operation = g_currentObject_B.getResponseOperation();

		if (operation.getContainer("SCREEN") != null) {
			Container screenContainer = operation.getContainer("SCREEN");
			g_currentObject_B.setRequestCodes(operation.getRequestCodes());

			// The detail function selects which field map and headers of the SCREEN container
			// apply.
			String function = g_currentObject_B.getDETAIL_FUNCTION();
			
			g_currentObject_B.addUpdateFields(screenContainer.getFieldMap(function));
			
			Map<String, Item> headerItemsNew = new LinkedHashMap<String, Item>();
			Map<String, Item> headerItems = screenContainer.getHeaders(function);
			Item item = null;
			// Headers follow HEADER_FIELDS_B order, whatever order the middleware sends them in.
			for (String headerFieldName : HEADER_FIELDS_B) {
				item = headerItems.get(headerFieldName);
				if (item != null) {
					headerItemsNew.put(headerFieldName, item);
				} else {
					headerItemsNew.put(headerFieldName, new Item(headerFieldName, headerFieldName));
				}
			}
			g_currentObject_B.setHeaders(headerItemsNew);

			// Response rows are matched by position to the currently selected children only,
			// because the request sent rows for selected children in child order and appended each
			// package's rows in that same order. For children selected, unselected, selected and
			// rows r0, r1, the first child gets r0 and the third gets r1; the second is left
			// untouched.
			List<Row> rows = screenContainer.getRows();
			ITreeObject[] fis = g_currentObject_B.getChildren();
				
			Row row = null;
			int counter = 0;
			for (ITreeObject fi : fis) {

				if (fi.isFieldValue("Selection")) {

					// When there are fewer rows than selected children, the extra children keep
					// their fields, but their Selection is still recomputed below.
					if (rows.size() > counter) {	
						row = rows.get(counter);
						if (row != null) {
							fi.addUpdateFields(row.getSortedItemsMapAsFieldsOld(function));
						}
					}

					// IGNROW rows get the all-false Selection variant whether or not they have
					// errors. Rows with neither flag get the all-true variant, and error rows that
					// are not ignored get false, false, true.
					if (fi.isFieldValue("ERRROW") ) {
						if (fi.isFieldValue("IGNROW")) {
							fi.putField(new Field("Selection", "Selection", "false", "false", "false", "B", 1));
						} else {
							fi.putField(new Field("Selection", "Selection", "false", "false", "true", "B", 1));
						}
					} else if (fi.isFieldValue("IGNROW")){
						fi.putField(new Field("Selection", "Selection", "false", "false", "false", "B", 1));
					} else {
						fi.putField(new Field("Selection", "Selection", "true", "true", "true", "B", 1));
					}
					// Counts only selected children, so it indexes the response rows, not the
					// children array.
					counter++;
				}
			}
		}
	}

    /**
     * Source-branch counterpart of updateCurrentModel_B, using HEADER_FIELDS_C for the header
     * order.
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
			Item item = null;
			for (String headerFieldName : HEADER_FIELDS_C) {
				item = headerItems.get(headerFieldName);
				if (item != null) {
					headerItemsNew.put(headerFieldName, item);
				} else {
					headerItemsNew.put(headerFieldName, new Item(headerFieldName, headerFieldName));
				}
			}
			g_currentObject_C.setHeaders(headerItemsNew);

			List<Row> rows = screenContainer.getRows();
			ITreeObject[] fis = g_currentObject_C.getChildren();
				
			Row row = null;
			int counter = 0;
			for (ITreeObject fi : fis) {

				if (fi.isFieldValue("Selection")) {

					if (rows.size() > counter) {	
						row = rows.get(counter);
						if (row != null) {
							fi.addUpdateFields(row.getSortedItemsMapAsFieldsOld(function));
							// Each matched child also receives C's own fields and the session id;
							// children without a matching row do not.
							fi.putFieldsFrom(g_currentObject_C);
							fi.setSessionId(g_sessionId);
						}
					}

					// Unlike the B variant, an error row that is not ignored gets the same
					// all-true Selection as a clean row; only IGNROW rows get the all-false
					// variant.
					if (fi.isFieldValue("ERRROW") ) {
						if (fi.isFieldValue("IGNROW")) {
							fi.putField(new Field("Selection", "Selection", "false", "false", "false", "B", 1));
						} else {
							fi.putField(new Field("Selection", "Selection", "true", "true", "true", "B", 1));
						}
					} else if (fi.isFieldValue("IGNROW")){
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
	 * Sends B's selected children to the middleware in packages and stores the merged response as
	 * B's response operation. Windows of keymax children are taken in order, but only selected
	 * children become rows, so a package can carry fewer rows than keymax, or none.
	 */
	private void requestObject_B(String description) throws UserException {

		Operation totalOutOperation = null;
		
        /*
         * Send the selected entries to the middleware in packages of at most keymax rows.
         */
    	Operation operation = new Operation();

    	// GLOBAL carries the language and the detail function. Each package's grid goes into the
    	// KEYLIST container built next, since container is reassigned to it.
    	Container container = new Container("GLOBAL");
    	container.add(FIELD_LANGID);
    	container.addField("FUNCTION", g_currentObject_B.getDETAIL_FUNCTION());

    	operation.add(container);

    	container = new Container("KEYLIST");
    	container.add(g_currentObject_B.getKeys());

    	operation.add(container);

        // Key names, grid name and package size all come from MdStore for B's detail function.
        List<String> keynams = MdStore.getKEYNAMSFor(g_currentObject_B.getDETAIL_FUNCTION());
        String keygrd = MdStore.getKEYGRDFor(g_currentObject_B.getDETAIL_FUNCTION());
        int keymax = MdStore.getKEYMAXFor(g_currentObject_B.getDETAIL_FUNCTION());

		Rows rows = null;
        Row row = null;
        Grid grid = null;
        
        Field field = null;
        
        int startIndex = 0;
        int endIndex = keymax;
        int totalFis = 0;
		int packageCounter = 1;
		int fisCounter = 0;
        int rowNrCounter = 1;
		
		int totalFilesRequestedCounter = 0;
        long totalFileSizeRequested = 0L;
		
		ITreeObject[] fis = g_currentObject_B.getChildren();
		
		totalFis = fis.length;
		// For example, 250 children with keymax 100 give windows 0–99, 100–199 and 200–249, so
		// three middleware calls. With no children the loop does not run, no call is made, and the
		// response set at the end is null.
		if (totalFis < endIndex) {
			endIndex = totalFis;
		}
		
		boolean errfndValue = false;

		while (totalFis > fisCounter) {

			rows = new Rows();
			// Clears the previous package's grid so each call carries only its own rows; the same
			// operation object is sent every time.
			container.setGrids(null);
			
			for (int i=startIndex; i<endIndex; i++) {
				ITreeObject fi = fis[i];

				if (fi.isFieldValue("Selection")) {
					row = new Row(rowNrCounter);
					Iterator<String> iterator = keynams.iterator();
					while (iterator.hasNext()) {
						String keynam = iterator.next();
						field = fi.getFieldsField(keynam);

						if (field != null) {
							row.add(new Item(fi.getFieldsField(keynam)));
						}
					}
					rows.add(row);
					rowNrCounter++;

					
					// The FILSIZE of each selected child is summed for the commit progress bar.
					totalFileSizeRequested += fi.getLongFieldValue("FILSIZE");

					totalFilesRequestedCounter++;
				}
				fisCounter += 1;
			}
			
			grid = new Grid(keygrd);
			grid.setRows(rows);
			container.add(grid);

			// The prefix grows with each package: starting from requestObject_B_Request_, the
			// calls are described as requestObject_B_Request_1_, then
			// requestObject_B_Request_1_2_, and so on.
			description = description + packageCounter + "_";

			Operation outOperation = ConnectionController.runMiddleware(g_currentObject_B, Operation.class, operation, description);

			/* The first package fills the totalOutOperation with the outOperation. */
			if (packageCounter > 1) {
				// ERRFND acts as an OR across packages. The first response becomes the total, and
				// the first later package reporting ERRFND copies it onto that total once.
				if (!errfndValue) {
					if (outOperation.getContainer("SCREEN").isFieldValue("ERRFND")) {
						totalOutOperation.getContainer("SCREEN").setFieldValue("ERRFND", "true");
						errfndValue = true;
					}
				}
				/* In the case we have more then 1 request add the rows to the totalOutOperation. */
				totalOutOperation.getContainer("SCREEN").getGrid(keygrd).getRows().getRows().addAll(outOperation.getContainer("SCREEN").getGrid(keygrd).getRows().getRows());
			} else {
				if (outOperation.getContainer("SCREEN").isFieldValue("ERRFND")) {
					errfndValue = true;
				}
				totalOutOperation = outOperation;
			}

			packageCounter++;
			
			// The next window starts after every child examined so far, selected or not.
			startIndex = fisCounter;
			endIndex = startIndex+keymax;
			if (totalFis < endIndex) {
				endIndex = totalFis;
			}

			// Row numbers restart at 1 in every package.
			rowNrCounter = 1;
		}

		// These totals reflect the last request call; the commit methods read them for the
		// monitor's task size and label.
		g_fileInformation.setTotalFiles(totalFilesRequestedCounter);
		g_fileInformation.setTotalFileSize(totalFileSizeRequested);

		// This merged response is what updateCurrentModel_B reads afterwards.
		g_currentObject_B.setOnlyResponseOperation(totalOutOperation);
	}

	/**
	 * Source-branch counterpart of requestObject_B, with the same packaging, ERRFND merging and
	 * totals, applied to C's children and detail function.
	 */
	private void requestObject_C(String description) throws UserException {

		Operation totalOutOperation = null;
		
        /*
         * Send the selected entries to the middleware in packages of at most keymax rows.
         */
    	Operation operation = new Operation();

    	Container container = new Container("GLOBAL");
    	container.add(FIELD_LANGID);
    	container.addField("FUNCTION", g_currentObject_C.getDETAIL_FUNCTION());

    	operation.add(container);

    	container = new Container("KEYLIST");
    	container.add(g_currentObject_C.getKeys());

    	operation.add(container);

        List<String> keynams = MdStore.getKEYNAMSFor(g_currentObject_C.getDETAIL_FUNCTION());
        String keygrd = MdStore.getKEYGRDFor(g_currentObject_C.getDETAIL_FUNCTION());
        int keymax = MdStore.getKEYMAXFor(g_currentObject_C.getDETAIL_FUNCTION());

		Rows rows = null;
        Row row = null;
        Grid grid = null;
        
        Field field = null;
        
        int startIndex = 0;
        int endIndex = keymax;
        int totalFis = 0;
		int packageCounter = 1;
		int fisCounter = 0;
        int rowNrCounter = 1;
		
		int totalFilesRequestedCounter = 0;
        long totalFileSizeRequested = 0L;
		
		ITreeObject[] fis = g_currentObject_C.getChildren();
		
		totalFis = fis.length;
		if (totalFis < endIndex) {
			endIndex = totalFis;
		}
		
		boolean errfndValue = false;

		while (totalFis > fisCounter) {

			rows = new Rows();
			container.setGrids(null);
			
			for (int i=startIndex; i<endIndex; i++) {
				ITreeObject fi = fis[i];

				if (fi.isFieldValue("Selection")) {
					row = new Row(rowNrCounter);
					Iterator<String> iterator = keynams.iterator();
					while (iterator.hasNext()) {
						String keynam = iterator.next();
						field = fi.getFieldsField(keynam);

						if (field != null) {
							row.add(new Item(fi.getFieldsField(keynam)));
						}
					}
					rows.add(row);
					rowNrCounter++;

					
					totalFileSizeRequested += fi.getLongFieldValue("FILSIZE");

					totalFilesRequestedCounter++;
				}
				fisCounter += 1;
			}
			
			grid = new Grid(keygrd);
			grid.setRows(rows);
			container.add(grid);

			// Same growing description as in requestObject_B, e.g. requestObject_C_Request_1_2_
			// for the second package.
			description = description + packageCounter + "_";

			Operation outOperation = ConnectionController.runMiddleware(g_currentObject_C, Operation.class, operation, description);

			/* The first package fills the totalOutOperation with the outOperation. */
			if (packageCounter > 1) {
				if (!errfndValue) {
					if (outOperation.getContainer("SCREEN").isFieldValue("ERRFND")) {
						totalOutOperation.getContainer("SCREEN").setFieldValue("ERRFND", "true");
						errfndValue = true;
					}
				}
				/* In the case we have more then 1 request add the rows to the totalOutOperation. */
				totalOutOperation.getContainer("SCREEN").getGrid(keygrd).getRows().getRows().addAll(outOperation.getContainer("SCREEN").getGrid(keygrd).getRows().getRows());
			} else {
				if (outOperation.getContainer("SCREEN").isFieldValue("ERRFND")) {
					errfndValue = true;
				}
				totalOutOperation = outOperation;
			}

			packageCounter++;
			
			startIndex = fisCounter;
			endIndex = startIndex+keymax;
			if (totalFis < endIndex) {
				endIndex = totalFis;
			}

			rowNrCounter = 1;
		}

		g_fileInformation.setTotalFiles(totalFilesRequestedCounter);
		g_fileInformation.setTotalFileSize(totalFileSizeRequested);

		g_currentObject_C.setOnlyResponseOperation(totalOutOperation);
	}

	/**
	 * Commits B's selected files. For each package, it first copies every selected file from SVN
	 * into the IFS under CMTPTH, then sends the package's key rows to the middleware under
	 * DETAIL_FUNCTION_2. Responses are merged as in requestObject_B and stored as B's response.
	 */
	private void commitObject_B() throws UserException {

		Operation totalOutOperation = null;

		// The commit uses the second detail function, with its own key names, grid name and
		// package size from MdStore.
		String detailFunction = g_currentObject_B.getDETAIL_FUNCTION_2();
	
		Operation outputOperation = new Operation();

		Container outputContainer = new Container("GLOBAL");
		outputContainer.add(FIELD_LANGID);
		outputContainer.addField("FUNCTION", detailFunction);

		outputOperation.add(outputContainer);

		outputContainer = new Container("KEYLIST");
		outputContainer.add(g_currentObject_B.getKeys(detailFunction));

		outputOperation.add(outputContainer);

        List<String> keynams = MdStore.getKEYNAMSFor(detailFunction);
        String keygrd = MdStore.getKEYGRDFor(detailFunction);
        int keymax = MdStore.getKEYMAXFor(detailFunction);

		Rows rows = null;
        Row outputRow = null;
        Grid grid = null;
        
        Field field = null;

        int startIndex = 0;
        int endIndex = keymax;
        int totalFis = 0;
		int packageCounter = 1;
		int fisCounter = 0;
        int rowNrCounter = 1;
		
		ITreeObject[] fis = g_currentObject_B.getChildren();
		
		totalFis = fis.length;
		if (totalFis < endIndex) {
			endIndex = totalFis;
		}
		
		boolean errfndValue = false;

		// CMTPTH is the IFS folder each file is written into; it is read once for the whole
		// commit.
		String cmtpthValue = g_currentObject_B.getFieldValue("CMTPTH");

		/* Start the monitor with the progress bar. */
        g_monitor.beginTask("Committing total " + g_fileInformation.getTotalFiles() + " / total filesize: " + g_fileInformation.getTotalFileSize(), g_fileInformation.getTotalFileSizeForMonitor());

		// Packaging follows requestObject_B: windows of keymax children, with rows only for
		// selected entries.
		while (totalFis > fisCounter) {

			rows = new Rows();
			outputContainer.setGrids(null);
			
			for (int i=startIndex; i<endIndex; i++) {
				ITreeObject fi = fis[i];

				// Folders are skipped entirely here: they are neither copied nor sent as rows.
				if (fi.isFieldValue("Selection") && !fi.isFolder()) {
					outputRow = new Row(rowNrCounter);

					if (!fi.isFolder()) {
						/* Write the file to the ifs. */
				        g_monitor.subTask("Committing file: " + FilenameUtils.concat(fi.getFieldValue("OBJPTH"), fi.getFieldValue("MDOBJN")));

						// The copy finishes before the package is sent, so all files of a package
						// are in the IFS when the middleware receives its rows.
						copySVNFileToIfsFile(cmtpthValue, fi);
						
				        // Progress is counted in FILSIZE divided by the factor, which matches the
				        // total set from getTotalFileSizeForMonitor. FILSIZE is parsed as a long.
				        g_monitor.worked((int) (Long.parseLong(fi.getFieldValue("FILSIZE")) / g_fileInformation.getFactor()));
					}

					Iterator<String> iterator = keynams.iterator();
					while (iterator.hasNext()) {
						String keynam = iterator.next();
						field = fi.getFieldsField(keynam);

						if (field != null) {
							outputRow.add(new Item(fi.getFieldsField(keynam)));
						}
					}
					rows.add(outputRow);
					rowNrCounter++;
				}
				fisCounter += 1;
			}
			
			grid = new Grid(keygrd);
			grid.setRows(rows);
			outputContainer.add(grid);

			// Unlike the request methods, the description does not accumulate: the second package
			// is commitObject_B_commit_2_.
			Operation outOperation = ConnectionController.runMiddleware(g_currentObject_B, Operation.class, outputOperation, "commitObject_B_commit_" + packageCounter + "_");

			/* The first package fills the totalOutOperation with the outOperation. */
			if (packageCounter > 1) {
				if (!errfndValue) {
					if (outOperation.getContainer("SCREEN").isFieldValue("ERRFND")) {
						totalOutOperation.getContainer("SCREEN").setFieldValue("ERRFND", "true");
						errfndValue = true;
					}
				}
				/* In the case we have more then 1 request add the rows to the totalOutOperation. */
				totalOutOperation.getContainer("SCREEN").getGrid(keygrd).getRows().getRows().addAll(outOperation.getContainer("SCREEN").getGrid(keygrd).getRows().getRows());
			} else {
				if (outOperation.getContainer("SCREEN").isFieldValue("ERRFND")) {
					errfndValue = true;
				}
				totalOutOperation = outOperation;
			}

			packageCounter++;
			
			startIndex = fisCounter;
			endIndex = startIndex+keymax;
			if (totalFis < endIndex) {
				endIndex = totalFis;
			}

			rowNrCounter = 1;
		}

        // Closes the size-based progress task started above.
        g_monitor.done();

		g_currentObject_B.setOnlyResponseOperation(totalOutOperation);
	}

	/**
	 * Source-branch counterpart of commitObject_B. It copies C's selected files into the IFS and
	 * sends their rows under C's second detail function.
	 */
	private void commitObject_C() throws UserException {

		Operation totalOutOperation = null;

		String detailFunction = g_currentObject_C.getDETAIL_FUNCTION_2();
	
		Operation outputOperation = new Operation();

		Container outputContainer = new Container("GLOBAL");
		outputContainer.add(FIELD_LANGID);
		outputContainer.addField("FUNCTION", detailFunction);

		outputOperation.add(outputContainer);

		outputContainer = new Container("KEYLIST");
		outputContainer.add(g_currentObject_C.getKeys(detailFunction));

		outputOperation.add(outputContainer);

        List<String> keynams = MdStore.getKEYNAMSFor(detailFunction);
        String keygrd = MdStore.getKEYGRDFor(detailFunction);
        int keymax = MdStore.getKEYMAXFor(detailFunction);

		Rows rows = null;
        Row outputRow = null;
        Grid grid = null;
        
        Field field = null;

        int startIndex = 0;
        int endIndex = keymax;
        int totalFis = 0;
		int packageCounter = 1;
		int fisCounter = 0;
        int rowNrCounter = 1;
		
		ITreeObject[] fis = g_currentObject_C.getChildren();
		
		totalFis = fis.length;
		if (totalFis < endIndex) {
			endIndex = totalFis;
		}
		
		boolean errfndValue = false;

		// Same CMTPTH lookup, taken from C.
		String cmtpthValue = g_currentObject_C.getFieldValue("CMTPTH");

		/* Start the monitor with the progress bar. */
        g_monitor.beginTask("Committing total " + g_fileInformation.getTotalFiles() + " / total filesize: " + g_fileInformation.getTotalFileSize(), g_fileInformation.getTotalFileSizeForMonitor());

		while (totalFis > fisCounter) {

			rows = new Rows();
			outputContainer.setGrids(null);
			
			for (int i=startIndex; i<endIndex; i++) {
				ITreeObject fi = fis[i];

				if (fi.isFieldValue("Selection") && !fi.isFolder()) {
					outputRow = new Row(rowNrCounter);

					if (!fi.isFolder()) {
						/* Write the file to the ifs. */
				        g_monitor.subTask("Committing file: " + FilenameUtils.concat(fi.getFieldValue("OBJPTH"), fi.getFieldValue("MDOBJN")));

						copySVNFileToIfsFile(cmtpthValue, fi);
						
				        // FILSIZE is parsed as a long. Scaling by the factor keeps the progress
				        // within the total passed to beginTask.
				        g_monitor.worked((int) (Long.parseLong(fi.getFieldValue("FILSIZE")) / g_fileInformation.getFactor()));
					}

					Iterator<String> iterator = keynams.iterator();
					while (iterator.hasNext()) {
						String keynam = iterator.next();
						field = fi.getFieldsField(keynam);

						if (field != null) {
							outputRow.add(new Item(fi.getFieldsField(keynam)));
						}
					}
					rows.add(outputRow);
					rowNrCounter++;
				}
				fisCounter += 1;
			}
			
			grid = new Grid(keygrd);
			grid.setRows(rows);
			outputContainer.add(grid);

			// One description per package, e.g. commitObject_C_commit_1_ and then
			// commitObject_C_commit_2_.
			Operation outOperation = ConnectionController.runMiddleware(g_currentObject_C, Operation.class, outputOperation, "commitObject_C_commit_" + packageCounter + "_");

			/* The first package fills the totalOutOperation with the outOperation. */
			if (packageCounter > 1) {
				if (!errfndValue) {
					if (outOperation.getContainer("SCREEN").isFieldValue("ERRFND")) {
						totalOutOperation.getContainer("SCREEN").setFieldValue("ERRFND", "true");
						errfndValue = true;
					}
				}
				/* In the case we have more then 1 request add the rows to the totalOutOperation. */
				totalOutOperation.getContainer("SCREEN").getGrid(keygrd).getRows().getRows().addAll(outOperation.getContainer("SCREEN").getGrid(keygrd).getRows().getRows());
			} else {
				if (outOperation.getContainer("SCREEN").isFieldValue("ERRFND")) {
					errfndValue = true;
				}
				totalOutOperation = outOperation;
			}

			packageCounter++;
			
			startIndex = fisCounter;
			endIndex = startIndex+keymax;
			if (totalFis < endIndex) {
				endIndex = totalFis;
			}

			rowNrCounter = 1;
		}

		g_monitor.done();

		g_currentObject_C.setOnlyResponseOperation(totalOutOperation);
	}
	
	/**
	 * This copies one repository file, at the revision held in MDREVN, into the IFS under
	 * cmtpthValue/CMTOBJ. SVN and IFS failures are logged and rethrown unchecked, so the commit
	 * package is not sent when the copy failed.
	 */
	private void copySVNFileToIfsFile(String cmtpthValue, ITreeObject fileInformation) {
		
		// Start time for the upload duration logged at the end. The duration is logged only when
		// no exception was thrown.
		long starttime = System.currentTimeMillis();

		// Filled by getFile with the entry's SVN properties.
		SVNProperties fileProperties = new SVNProperties();
		
		try {
			// Folders write nothing; for them only the timing line is logged.
			if (!fileInformation.isFolder()) {
				// The AS400 connection is taken from the session registered for g_sessionId.
				AS400 as400 = ConnectionController.getRepositoriesWithSession().get(g_sessionId).getiSeriesSession().getAs400();

				IFSFile ifsFile = MdFileUtil.createIFSFile(as400, g_sessionId, cmtpthValue, fileInformation.getFieldValue("CMTOBJ"));
				// createNewFile returns false when the file already exists. The result is only
				// logged, and the stream below writes in either case.
				boolean ifsFileCreate = ifsFile.createNewFile();

				MdLog.logInfo(">>>>>>>>>>>>>>>>>>>>>> IFSFile: " + cmtpthValue + " / " +fileInformation.getFieldValue("CMTOBJ") + " / create: " + ifsFileCreate + "<<<<<<<<<<<<<<<<<<<<<<");
				
				IFSFileOutputStream ifsfos = new IFSFileOutputStream(ifsFile);
				
				String entryPath = fileInformation.getFieldValue("ENTPTH");
				
				// Streams the entry at revision MDREVN straight into the IFS output stream, so no
				// local copy is made.
				g_svnRepository.getFile(entryPath, fileInformation.getLongFieldValue("MDREVN"), fileProperties, ifsfos);

				MdLog.logInfo(">>>>>>>>>>>>>>>>>>>>>>>> written for commit! <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");	
				
				ifsfos.flush();                        
				ifsfos.close();
				
				// The read-back runs only with debug logging on. Its security and IO errors are
				// logged and not rethrown, so they never fail the commit.
				if (MdPlugin.LOG_DEBUG && ifsFile.exists() ) {
					StringBuffer sb = new StringBuffer();
					try {
						BufferedReader in = new BufferedReader(new IFSFileReader(ifsFile));
						String line = null;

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
			MdLog.logError(e);
			throw new IllegalStateException(e);
		} catch (AS400SecurityException e) {
			MdLog.logError(e);
			throw new IllegalStateException(e);
		} catch (IOException e) {
			MdLog.logError(e);
			throw new IllegalStateException(e);
		}

		long endtime = System.currentTimeMillis();
		
		// The measured time covers the whole copy, including the debug read-back when that is
		// enabled.
		MdLog.logInfo("JT400 upload time = " + (endtime-starttime) + " milliseconds!");
	}

}
