/*
 * Runs an SVN object request as a chain of Eclipse background jobs that start from one selected
 * remote repository resource. The chain shows RequestDialog_A for the request parameters and
 * collects the repository entries below the resource. It sends the selected entries' key rows to
 * the host middleware in packages and shows a second dialog: RequestDialog_B on the object path,
 * or RequestDialog_C on the source path when REQSRC is set. If the user chose commit, it copies
 * each file from SVN into the IFS and calls the middleware again. The jobs pass their work through
 * inherited g_ fields (the current request objects, session id, revisions, monitor,
 * g_hasMoreWorkToDo), so each job reads what the previous one stored. A job field must be filled
 * by its prepare method before it is scheduled.
 */
package com.md.mdcms.controller.svn.subclipse;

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
import org.tigris.subversion.subclipse.core.resources.RemoteResource;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNProperties;

/**
 * Adds the dialog, request and commit jobs on top of the inherited controller state and helpers
 * (determineSessionId, collectEntries, requestObject_A, FIELD_LANGID, HEADER_FIELDS_C), which
 * these methods use without declaring them.
 */
public class SVNTObjectRequestControllerCRel2 extends SVNTBaseObjectRequestController {

   /**
    * Used only by the source request job, which logs a UserException here instead of showing a
    * message.
    */
   private static Logger LOG = LogManager.getLogger(SVNTObjectRequestControllerCRel2.class);

   /**
    * Column order of the RequestDialog_B table; updateCurrentModel_B rebuilds the header map in
    * exactly this order and puts a placeholder Item, labelled with the key itself, for any name
    * the host did not send.
    */
   private static final List<String> HEADER_FIELDS_B = Arrays.asList(new String[] { "Selection", "MDOBJN", "OBJPTH", "Timestamp", "Size", "Extension", "RMTACT", "Revision", "ERRMSG" });
   
   /**
    * Each job field starts out null and is assigned by its prepare method; schedule may be called
    * only after that prepare method has run, and a second prepare replaces the Job object the
    * field held.
    */
   private Job jobCollectSelectedObjects = null;
   private Job jobShowRequestDialog_A = null;
   private Job jobCollectAllObjects = null;
   private Job jobShowRequestDialog_B = null;
   private Job jobShowRequestDialog_C = null;
   /**
    * Holds the request job of whichever path, B or C, was prepared last; commitJob2 below is
    * shared between the paths in the same way.
    */
   private Job requestJob3 = null;
   private Job commitJob2 = null;
   
   /**
    * Set by the "request and commit" button of the second dialog and read when the request job
    * ends, to decide whether the commit job is chained or the view is refreshed at once. The C
    * dialog sets it back to false on a plain request.
    */
   private boolean g_doCommit = false;

   /**
    * Cleared before each file copy in the commit loops and set by copySVNFileToIfsFile when the
    * copy throws; while true, the commit loop keeps that file's key row out of the package.
    */
   private boolean g_copyFailed = false;
   
   /**
    * Loads the functions and DDLs at construction, before any request builds its containers from
    * MdStore lookups.
    */
   public SVNTObjectRequestControllerCRel2() {
      init();
   }

   /**
    * Kept separate from the constructor so loading happens in one place.
    */
   private void init() {
  
      // Load all functions and ddls
      Controller.loadFunctionsAndDdls();
   }
   
   /** 
    * Defines the parameter needed for the further requests and sets up jobs to be run in the background
    */
   public void controlObjectRequests(List<Object> selectedObjects, Integer sessionId, boolean defaultRepository) {
      // The reason is later written into the REASON field of RequestObject_A, and the source path
      // copies that field into RequestObject_C.
      g_reason = "SVN";
      // Taken from the caller first; determineSessionId below runs before the session checks,
      // which read g_sessionId as it stands after that call.
      g_sessionId = sessionId;
      
      // Only the first selected element is used; an empty list makes get(0) throw, and an element
      // that is not a RemoteResource makes the cast below throw.
      Object selectedObject = selectedObjects.get (0);
      
      determineSessionId(defaultRepository, new LocationObject("SVN Object Request Content", selectedObjects));

      g_requestedRepositoryResource = (RemoteResource) selectedObject;
      
      // A null session id ends the call without a message; zero or below shows the connection
      // error; a positive id continues only if a repository is found.
      if (g_sessionId != null) {
         if (g_sessionId > 0) {
            // Determines whether a repository can be found and also stores it in g_svnRepository
            if (determineMdSVNRepository()) {
               try {
                  // The end revision defaults to the resource's last changed revision, read as
                  // text and parsed, e.g. revision 1234 gives "1234" and then 1234L. If this
                  // fails, the error is logged and g_endRevision keeps whatever value it had.
                  String revision2 = g_requestedRepositoryResource.getLastChangedRevision().toString();
                  long rev2 = Long.valueOf(revision2).longValue();
                  g_endRevision = rev2;
               }
               catch (Exception e) {
                  MdLog.logError (e);
               }
               
               // Builds the first job of the chain; every later job is prepared and scheduled from
               // inside the job before it.
               prepareJobCollectSelectedObjects();
               // Scheduled with a 20 ms delay, so the dialogs and walks all run off the calling
               // thread.
               jobCollectSelectedObjects.schedule(20);               
            } // determineRepository
         }
         else {
            // Opened directly on the calling thread, not through syncExec like the messages inside
            // the jobs.
            MessageDialog.openError(Display.getDefault().getActiveShell(), 
                  "Error establishing connection", "The connection to the repository could not be opened, please contact your administrator");
          }
      }
   } //controlObjectRequest

   
   /**
    * This job collects all objects selected to be requested
    * If an non empty object list could be built, a job showing the first dialog on the screen will be called
    */
   private void prepareJobCollectSelectedObjects() {
      // Resolves the URL of the requested resource and of its parent, then hands over to the
      // dialog A job.
      this.jobCollectSelectedObjects = new Job ("Collect selected objects") {
         @Override
         protected IStatus run(IProgressMonitor monitor) {
            // Each job stores its own monitor in the shared g_monitor, so helpers called while it
            // runs report progress to the job now running.
            g_monitor = monitor;
            g_monitor.beginTask("Obtaining request information for requested object", IProgressMonitor.UNKNOWN);
            g_hasMoreWorkToDo = true;

            try {
               // The request URL points to the object whose parameters are shown in the pop up dialog (RequestDialog_A)
               g_requestedUrl = g_requestedRepositoryResource.getUrl().toString();
               // A resource without a parent throws here; the catch below reports it and dialog A
               // is not scheduled.
               g_requestedParentUrl = g_requestedRepositoryResource.getParent().getUrl().toString();
               
               MdLog.logInfo ("g_requestedUrl: " + g_requestedUrl);
               MdLog.logInfo ("g_requestedParentUrl: " + g_requestedParentUrl);
               
               // Prepare must come first: it creates the Job object that the next line schedules.
               prepareJobRequestDialog_A ();
               jobShowRequestDialog_A.schedule (100);
            }
            catch (Exception e) {
               // Creating the MdMessage is the whole reporting step; the object is not kept.
               new MdMessage(g_sessionId, 30, "Problem obtaining information for selected objects in object request", e, true);
            }

            monitor.done ();
            jobCollectSelectedObjects.done (Status.OK_STATUS);
            MdLog.logInfo ("jobCollectSelectedObjects done.");
            
            return Status.OK_STATUS;
         }
      };
      
      // This run returns OK_STATUS on every path, so the cancel message appears only when the job
      // framework itself ends the job with a non-OK result, such as a cancel before it ran.
      this.jobCollectSelectedObjects.addJobChangeListener (new JobChangeAdapter () {
         public void done (IJobChangeEvent event) {
            if (! event.getResult ().isOK ())  {
               g_hasMoreWorkToDo = false;
               
               Display.getDefault().syncExec(new Runnable() {
                  public void run() {
                     MessageDialog.openInformation(Display.getDefault().getActiveShell(), "Job has been canceled", "The prepare object request job has been canceled");
                  }
               });               
            }
         }
      });
      // A user job shows the Eclipse progress dialog; the dialog jobs below are system jobs and
      // stay out of the progress view.
      this.jobCollectSelectedObjects.setUser (true);
   }

   
   /**
    * This job shows / runs the first dialog where request parameters are passed to the host
    */
   private void prepareJobRequestDialog_A() {
      // Runs the RequestDialog_A loop on the UI thread until the host accepts the input or the
      // user cancels.
      this.jobShowRequestDialog_A = new Job ("Request Dialog") {
         @Override
         protected IStatus run (IProgressMonitor monitor) {
            g_monitor = monitor;
            g_monitor.beginTask ("Collecting all objects", IProgressMonitor.UNKNOWN);
            g_hasMoreWorkToDo = true;

            // The monitor is finished before the dialog opens, because all further work happens in
            // the syncExec block on the UI thread.
            monitor.done ();
            jobShowRequestDialog_A.done (Status.OK_STATUS);
            
            // Show the dialog which requests the input for the Request 
            try {
               // syncExec blocks this job thread until the whole dialog loop has ended on the UI
               // thread.
               Display.getDefault ().syncExec (new Runnable () {
                  
                  @Override
                  public void run() {
                     // An empty control value means the dialog opens again; the loop ends once the
                     // host returns a non-empty control field or the user cancels, which sets
                     // "DONE".
                     String control = "";
                     String focusFieldName = null;
                     
                     // The request object is built only on the first run; when this job is
                     // scheduled again after Back or after an empty collection, the previous
                     // object and its values are shown unchanged.
                     if (g_currentObject_A == null) {
                        g_currentObject_A = new RequestObject_A ();
                        
                        // LFOLDR is the requested URL without its last segment and without a
                        // trailing separator, e.g. "a/b/c" gives "a/b".
                        g_currentObject_A.putField (new Field ("LFOLDR", FilenameUtils.getFullPathNoEndSeparator(g_requestedUrl)));
                        // The revision range defaults to revision 0 up to the end revision set in
                        // controlObjectRequests.
                        g_currentObject_A.putField (new Field ("MDREVF", "0"));
                        g_currentObject_A.putField (new Field ("MDREVT", String.valueOf(g_endRevision)));
                        g_currentObject_A.setSessionId (g_sessionId);
                        g_currentObject_A.setFieldValue ("REASON", g_reason);
                        // The first host request is sent with a null code before the dialog opens,
                        // so the first dialog shows what that call stored in g_currentObject_A.
                        requestObject_A (null);
                     }
                     
                     while (control.equals ("")) {
                        // The dialog opens at the position saved from its last close, kept in
                        // g_point_dialog_A across the loop and across reschedules.
                        g_currentObject_A.setObjectStore (g_point_dialog_A);
                        RequestDialog_A dialog = new RequestDialog_A (Display.getDefault ().getActiveShell (), g_currentObject_A);
                        dialog.open ();
                        g_point_dialog_A = dialog.getDialogPoint ();

                        // The return code is read after open returns, so it reflects the button
                        // that closed the dialog.
                        int dialogReturnCode = dialog.getDialogReturnCode ();
                        dialog.setFocusFieldName (focusFieldName);

                        // Verify sends the input to the host; if the host leaves the control field
                        // empty, the loop reopens the dialog with the host's answer.
                        if (dialogReturnCode == IDialogConstants.OK_ID) { // 0 = verify
                           requestObject_A ("VERIFY");
                           control = g_currentObject_A.getControlFieldValue ();
                        }
                        else if (dialogReturnCode == IDialogConstants.NEXT_ID) { // 15 = next
                           // Next sends the input with the NEXT code; only a non-empty control
                           // value from the host leads on and ends this loop.
                           requestObject_A ("NEXT");
                           control = g_currentObject_A.getControlFieldValue ();
                           
                           if (! control.equals ("")) {
                              // REQSRC picks the source path (RequestObject_C, dialog C) over the
                              // object path (RequestObject_B, dialog B); both paths store their
                              // job in jobCollectAllObjects, and the matching request object is
                              // cleared first so a new one is built.
                              if (g_currentObject_A.isFieldValue("REQSRC")) {
                                 g_currentObject_B = null;
                                 prepareJobCollectAllSourceObjects();
                                 jobCollectAllObjects.schedule (100);
                              }
                              else {
                                 g_currentObject_C = null;
                                 prepareJobCollectAllObjects();
                                 jobCollectAllObjects.schedule (100);
                              }
                           }
                        }
                        else if (dialogReturnCode == IDialogConstants.CANCEL_ID
                              || dialogReturnCode < 0) {
                           // Cancel or a negative return code ends the loop; any other code, such
                           // as Back, leaves control empty and reopens the dialog.
                           control = "DONE";
                        }
                     }
                  }
               });
            }
            catch (Exception e) {
               // Errors thrown inside the UI runnable are rethrown by syncExec and land here.
               new MdMessage(g_sessionId, 30, "Problem showing initial request dialog", e, true);
            }
            
            MdLog.logInfo ("jobShowRequestDialog_A done.");            
            return Status.OK_STATUS;
         } // run
      };
      
      // Shows the cancel message on the UI thread and stops further work when the job ends with a
      // non-OK result.
      jobShowRequestDialog_A.addJobChangeListener (new JobChangeAdapter () {
         public void done (IJobChangeEvent event) {
            if (! event.getResult ().isOK ()) {
               
               Display.getDefault ().syncExec (new Runnable () {
                  @Override
                  public void run() {
                     g_hasMoreWorkToDo = false;
                     MessageDialog.openInformation (Display.getDefault ().getActiveShell (), "Job has been canceled",
                                                    "The show initial object request dialog has been canceled");
                  }
               });
            }
         }
      });
      
      // A system job does not appear in the progress view, which suits a job that only opens a
      // dialog.
      jobShowRequestDialog_A.setSystem (true);
   }

   
   /**
    * This job collects all objects found in the input from RequestDialog_A
    * If an non empty object list could be built, a job showing the second dialog on the screen will be called
    */
   private void prepareJobCollectAllObjects() {
      // Walks the repository below the requested resource into a RequestObject_B, sends a
      // check-only request for the found entries, and on success opens dialog B.
      jobCollectAllObjects = new Job ("Collect all objects") {
         protected IStatus run(IProgressMonitor monitor) {
            g_monitor = monitor;
            g_monitor.beginTask("Collecting all objects", IProgressMonitor.UNKNOWN);
            g_hasMoreWorkToDo = true;
            
            try {
               // A fresh FileInformations per collection; requestObject_B later stores the file
               // count and total size in it, which the commit step uses for its monitor.
               g_fileInformation = new FileInformations ();

               // Creating a - kind of - RequestObject, to collect all SVN file information based on
               // the model information retrieved in RequestDialog_A
               //
               // Based on the model information collected in RequestDialog_A
               // all files within a subfolder or entry will be collected in the next request
               // together with error messages and so on
               g_currentObject_B = new RequestObject_B ();
               // RequestObject_B takes the dialog A object as its model, so the revision fields
               // read below come through that model.
               g_currentObject_B.setModel (g_currentObject_A);
               ((IModel) g_currentObject_B).setAllFieldsEditable ("false");

               // The first request only checks (CHKONLY true) and never asks for the IFS (REQRMT
               // false); prepareRequestJob3B later sends CHKONLY false for the real request.
               g_currentObject_B.putField (new Field ("CHKONLY", "true", false));
               g_currentObject_B.putField (new Field ("REQRMT", "false", false)); // No request to IFS

               // For example, MDREVF 0 and MDREVT 1234 from dialog A bound the revision range used
               // by the repository walk.
               g_startRevision = g_currentObject_B.getLongFieldValue("MDREVF");
               g_endRevision = g_currentObject_B.getLongFieldValue("MDREVT");

               // Below the methods are called which iterate over the repository to collect all files
               g_ignoreEntryController = new IgnoreEntryController ();
               // Fills g_currentObject_B with one child per collected entry; the check below reads
               // g_hasMoreWorkToDo as this walk left it.
               collectEntries (g_requestedRepositoryResource);

               // Returning CANCEL_STATUS makes the listener below show the cancel message; no
               // dialog is scheduled.
               if (! g_hasMoreWorkToDo) {
                  jobCollectAllObjects.done (Status.CANCEL_STATUS);
                  MdLog.logInfo ("jobCollectAllObjects canceled.");
                  return Status.CANCEL_STATUS;
               }
               
               // Only continue if files could be found
               ITreeObject[] tos = g_currentObject_B.getChildren();
               // With no children there is nothing to send, so the user is told and dialog A is
               // shown again with its previous values.
               if (tos != null && tos.length > 0) {                 
                  // The prefix names the middleware call; requestObject_B appends the package
                  // number to it.
                  requestObject_B ("requestObject_B_initial_"); // Method requesting the collected data
                  
                  // Maps the host's answer back onto the children so dialog B shows per-file
                  // messages and selection flags.
                  updateCurrentModel_B (); // Mapping host data found in RequestDialog_A with files found in the subfolder
                  // Set only after the host answer has been mapped onto the children.
                  g_currentObject_B.putField (new Field("SVNDIA", "true", false));
                  
                  prepareJobRequestDialog_B ();
                  jobShowRequestDialog_B.schedule (100);
               }
               else {
                  // The message and the reschedule run on the UI thread; dialog A runs again as a
                  // new scheduling of the same job.
                  Display.getDefault ().syncExec (new Runnable () {
                     public void run() {
                        MessageDialog.openInformation(Display.getDefault ().getActiveShell(), "No objects found",
                                                      "No objects were found to be requested!");
                        
                        // Schedule a new job because of no objects returned
                        jobShowRequestDialog_A.schedule(50);
                     }
                  });
               }
            }
            catch (Exception e) {
               // An error is reported and the job still returns OK_STATUS, so the cancel listener
               // stays silent.
               new MdMessage(g_sessionId, 30, "Problem collecting all objects in object request", e, true);
            }
            
            g_monitor.done();
            // Marks the job finished before returning.
            jobCollectAllObjects.done(Status.OK_STATUS);
            MdLog.logInfo("jobCollectAllObjects done.");

            return Status.OK_STATUS;
         }
      };

      // Same cancel handling as the other jobs; it also stops further work through
      // g_hasMoreWorkToDo.
      this.jobCollectAllObjects.addJobChangeListener(new JobChangeAdapter() {
         public void done(IJobChangeEvent event) {
            if (! event.getResult().isOK()) {
               Display.getDefault().syncExec(new Runnable() {
                  public void run() {
                     g_hasMoreWorkToDo = false;
                     MessageDialog.openInformation(Display.getDefault().getActiveShell(), "Job has been canceled", "The collect all objects job has been canceled");
                  }
               });
            }
         }
      });
      
      // A user job, so the repository walk shows in the Eclipse progress dialog.
      this.jobCollectAllObjects.setUser(true);
   }

   
   /**
    * This job collects all source objects selected to be requested
    * If an non empty object list could be built, a job showing the source request dialog on the screen will be called
    */
   private void prepareJobCollectAllSourceObjects() {
      // Source variant of the collection job: builds a RequestObject_C without taking dialog A as
      // its model, then sends a check-only request and opens dialog C.
      jobCollectAllObjects = new Job ("Collect all source objects") {
         protected IStatus run(IProgressMonitor monitor) {
            g_monitor = monitor;
            g_monitor.beginTask("Collecting all objects", IProgressMonitor.UNKNOWN);
            g_hasMoreWorkToDo = true;
            
            try {
               g_fileInformation = new FileInformations ();

               // Creating a - kind of - RequestObject, to collect all SVN file information based on
               // the model information retrieved in RequestDialog_A
               //
               // Based on the model information collected in RequestDialog_A
               // all files within a subfolder or entry will be collected in the next request
               // together with error messages and so on
               g_currentObject_C = new RequestObject_C ();
               // Without a model, the reason has to be carried over from dialog A field by field.
               g_currentObject_C.putField(g_currentObject_A.getFieldsField("REASON"));
               // The session id is set directly for the same reason.
               g_currentObject_C.setSessionId(g_sessionId);
               ((IModel) g_currentObject_C).setAllFieldsEditable ("false");

               g_currentObject_C.putField (new Field ("CHKONLY", "true", false));
               g_currentObject_C.putField (new Field ("REQRMT", "false", false)); // No request to IFS

               // The revision range is read from the dialog A object itself, since RequestObject_C
               // has no model to read it from.
               g_startRevision = g_currentObject_A.getLongFieldValue("MDREVF");
               g_endRevision = g_currentObject_A.getLongFieldValue("MDREVT");

               // Below the methods are called which iterate over the repository to collect all files
               g_ignoreEntryController = new IgnoreEntryController ();
               // Fills g_currentObject_C with the collected entries, the same walk as on the
               // object path.
               collectEntries (g_requestedRepositoryResource);

               // A walk that cleared g_hasMoreWorkToDo ends the job as canceled.
               if (! g_hasMoreWorkToDo) {
                  jobCollectAllObjects.done (Status.CANCEL_STATUS);
                  MdLog.logInfo ("jobCollectAllObjects canceled.");
                  return Status.CANCEL_STATUS;
               }
               
               // Only continue if files could be found
               ITreeObject[] tos = g_currentObject_C.getChildren();
               // An empty result sends the user back to dialog A, as on the object path.
               if (tos != null && tos.length > 0) {                 
                  requestObject_C ("requestObject_C_initial_"); // Method requesting the collected data
                  
                  // Also copies the parent request fields and the session id into each child that
                  // received a host row.
                  updateCurrentModel_C (); // Mapping host data found in RequestDialog_A with files found in the subfolder
                  g_currentObject_C.putField (new Field("SVNDIA", "true", false));
                  
                  prepareJobRequestDialog_C();
                  jobShowRequestDialog_C.schedule (100);
               }
               else {
                  // Runs on the UI thread, as the job thread cannot open dialogs.
                  Display.getDefault ().syncExec (new Runnable () {
                     public void run() {
                        MessageDialog.openInformation(Display.getDefault ().getActiveShell(), "No objects found",
                                                      "No objects were found to be requested!");
                        
                        // Schedule a new job because of no objects returned
                        jobShowRequestDialog_A.schedule(50);
                     }
                  });
               }
            }
            catch (Exception e) {
               // Reported, and the job still returns OK_STATUS.
               new MdMessage(g_sessionId, 30, "Problem collecting all objects in object request", e, true);
            }
            
            g_monitor.done();
            jobCollectAllObjects.done(Status.OK_STATUS);
            MdLog.logInfo("jobCollectAllObjects done.");

            return Status.OK_STATUS;
         }
      };

      this.jobCollectAllObjects.addJobChangeListener(new JobChangeAdapter() {
         public void done(IJobChangeEvent event) {
            if (! event.getResult().isOK()) {
               Display.getDefault().syncExec(new Runnable() {
                  public void run() {
                     g_hasMoreWorkToDo = false;
                     MessageDialog.openInformation(Display.getDefault().getActiveShell(), "Job has been canceled", "The collect all objects job has been canceled");
                  }
               });
            }
         }
      });
      
      this.jobCollectAllObjects.setUser(true);
   }
   
   
   /**
    * This job shows / runs the second dialog within the object request process
    */
   private void prepareJobRequestDialog_B() {
      // Shows dialog B once with the checked files and, depending on the button, chains the
      // request job, the request and commit, or dialog A again.
      jobShowRequestDialog_B = new Job("Request Dialog") {

         @Override
         protected IStatus run(IProgressMonitor monitor) {
            g_monitor = monitor;
            // Reset so later helpers treat the work as still going on.
            g_hasMoreWorkToDo = true;
            
            // The job marks itself done before the dialog opens; the dialog runs inside syncExec
            // below.
            jobShowRequestDialog_B.done(Status.OK_STATUS);
            MdLog.logInfo("jobShowRequestDialog_B done.");

            // Show the second pop up dialog and wait for the input whether to request the selected objects only or also commit them
            try {
               // The dialog runs on the UI thread; syncExec keeps this job thread waiting until it
               // closes.
               Display.getDefault().syncExec(new Runnable() {

                  @Override
                  public void run() {
                     try {
                        // Dialog B reuses its last position, kept in g_point_dialog_B.
                        g_currentObject_B.setObjectStore(g_point_dialog_B);
                        RequestDialog_B dialog = new RequestDialog_B(Display.getDefault().getActiveShell(), g_currentObject_B);
                        dialog.open();
                        g_point_dialog_B = dialog.getDialogPoint();

                        // Read after open returns, so it matches the closing button.
                        int dialogReturnCode = dialog.getDialogReturnCode();
                        // OK requests only, leaving g_doCommit as it was; Next sets the commit
                        // flag and COMMIT field before the same request job; Back shows dialog A
                        // again; any other code ends the chain with nothing scheduled.
                        if (dialogReturnCode == IDialogConstants.OK_ID) { // 0 = request
                           prepareRequestJob3B();
                           requestJob3.schedule(100);
                        }
                        else if (dialogReturnCode == IDialogConstants.NEXT_ID) { // 15 = request and commit
                           g_doCommit = true;
                           // Written into the request object so the host sees the commit choice in
                           // the request itself.
                           g_currentObject_B.setFieldValue("COMMIT", "true");
                           prepareRequestJob3B();
                           requestJob3.schedule(100);
                        }
                        else if (dialogReturnCode == IDialogConstants.BACK_ID) {
                           // Show the initial request dialog again
                           jobShowRequestDialog_A.schedule(50);
                        }
                     } catch (Exception e) {
                        new MdMessage(g_sessionId, 30, "problems collection files", e, true);
                     }
                  }
               });
            } catch (Exception e) {
               // Catches errors rethrown by syncExec from the runnable.
               new MdMessage(g_sessionId, 30, "Problem showing the request dialog", e, true);
            }
            
            monitor.done();

            return Status.OK_STATUS;
         }
      };

      // Shows the cancel message if the job ends non-OK.
      this.jobShowRequestDialog_B.addJobChangeListener(new JobChangeAdapter() {
         public void done(IJobChangeEvent event) {
            if (! event.getResult().isOK()) {
               Display.getDefault().syncExec(new Runnable() {
                  public void run() {
                     MessageDialog.openInformation(Display.getDefault().getActiveShell(), "Job has been canceled", "The show object request dialog has been canceled");
                  }
               });               
            }
         }
      });
      
      // A system job, hidden from the progress view like the dialog A job.
      this.jobShowRequestDialog_B.setSystem(true);
   }

   
   /**
    * This job shows / runs the second dialog within the source object request process
    */
   private void prepareJobRequestDialog_C() {
      // Source counterpart of dialog B: shows dialog C and chains the source request job.
      jobShowRequestDialog_C = new Job("Request Source Dialog") {

         @Override
         protected IStatus run(IProgressMonitor monitor) {
            g_monitor = monitor;
            g_hasMoreWorkToDo = true;
            
            jobShowRequestDialog_C.done(Status.OK_STATUS);
            MdLog.logInfo("jobShowRequestDialog_C done.");

            // Show the second pop up dialog and wait for the input whether to request the selected objects only or also commit them
            try {
               Display.getDefault().syncExec(new Runnable() {

                  @Override
                  public void run() {
                     try {
                        // Dialog C shares g_point_dialog_B with dialog B, so it opens wherever
                        // either of them was last closed.
                        g_currentObject_C.setObjectStore(g_point_dialog_B);
                        RequestDialog_C dialog = new RequestDialog_C(Display.getDefault().getActiveShell(), g_currentObject_C);
                        dialog.open();
                        g_point_dialog_B = dialog.getDialogPoint();

                        int dialogReturnCode = dialog.getDialogReturnCode();
                        // OK requests without commit; g_doCommit is cleared here so a commit
                        // choice from an earlier dialog does not carry over.
                        if (dialogReturnCode == IDialogConstants.OK_ID) { // 0 = request
                           g_doCommit = false;
                           prepareRequestJob3C();
                           requestJob3.schedule(100);
                        }
                        else if (dialogReturnCode == IDialogConstants.NEXT_ID) { // 15 = request and commit
                           // Next marks the commit choice both in g_doCommit and in a COMMIT field
                           // on the request object.
                           g_doCommit = true;
                           Field commitField = new Field("COMMIT", "true", "false");
                           g_currentObject_C.putField(commitField);
                           
                           prepareRequestJob3C();
                           requestJob3.schedule(100);
                        }
                        else if (dialogReturnCode == IDialogConstants.BACK_ID) {
                           // Show the initial request dialog again
                           jobShowRequestDialog_A.schedule(50);
                        }
                     } catch (Exception e) {
                        // Errors inside the dialog code are reported and nothing is scheduled.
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

      // Same cancel handling as dialog B.
      this.jobShowRequestDialog_C.addJobChangeListener(new JobChangeAdapter() {
         public void done(IJobChangeEvent event) {
            if (! event.getResult().isOK()) {
               Display.getDefault().syncExec(new Runnable() {
                  public void run() {
                     MessageDialog.openInformation(Display.getDefault().getActiveShell(), "Job has been canceled", "The show object request dialog has been canceled");
                  }
               });               
            }
         }
      });
      
      this.jobShowRequestDialog_C.setSystem(true);
   }
   
   
   /**
    * Request all selected objects
    * If there were any objects, a successful request will be finished by a refresh of the object view 
    */
   private void prepareRequestJob3B() {
      // Sends the real request for the selected files of g_currentObject_B and then either chains
      // the commit job or refreshes the object view.
      requestJob3 = new Job("Request objects") {

         @Override
         protected IStatus run(IProgressMonitor monitor) {
            // Counts all children, selected or not, as the monitor's total work.
            int objectCount = g_currentObject_B.getChildren().length;

            g_monitor = monitor;
            g_monitor.beginTask("Request objects", objectCount);
            g_hasMoreWorkToDo = true;

            // Normal request only to the host
            g_currentObject_B.putField(new Field("CHKONLY", "false", false));
            // CHKONLY false turns the check into the real request; REQRMT stays false, so no IFS
            // copy is asked for.
            g_currentObject_B.putField(new Field("REQRMT", "false", false));

            try {
               // The description prefix gets the package numbers appended by requestObject_B.
               requestObject_B("requestObject_B_Request_");
            } catch (UserException e) {
               // A failed request is reported and the job ends OK without committing or
               // refreshing.
               new MdMessage(g_sessionId, 30, "Problem requesting objects", e, true);
               g_monitor.done();
               return Status.OK_STATUS;
            }
            
            g_monitor.done();
            
            // The commit job is built and scheduled from this job thread; the view refresh happens
            // at the end of the commit job instead of here.
            if (g_doCommit) {
               prepareCommitJob2B();
               commitJob2.schedule();
            }
            else {
               // Without commit, the object view is refreshed and the user told, on the UI thread.
               Display.getDefault().syncExec(new Runnable() {
                  public void run() {
                     // Refresh the object view
                     ViewController.refreshView("com.md.mdcms.views.MdObjectView", g_sessionId, null);
                     MessageDialog.openInformation(Display.getDefault().getActiveShell(), "Object request finished", "The object request finished.");
                  }
               });               
            }
            
            return Status.OK_STATUS;
         }
      };

      // Shows a message on the UI thread if the job ends non-OK.
      this.requestJob3.addJobChangeListener(new JobChangeAdapter() {
         public void done(IJobChangeEvent event) {
            if (! event.getResult().isOK()) {
               Display.getDefault().syncExec(new Runnable() {
                  @Override
                  public void run() {
                     MessageDialog.openInformation(Display.getDefault().getActiveShell(), "Commit job canceled", "The prepare commit job has been canceled");
                  }
               });               
            }
         }
      });
      
      this.requestJob3.setUser(true);
   }

   
   /**
    * Request all selected source objects
    * If there were any objects, a successful request will be finished by a refresh of the object view 
    */
   private void prepareRequestJob3C() {
      // Sends the real source request, maps the answer onto the children and, if the host flags
      // errors, reopens dialog C instead of committing.
      requestJob3 = new Job("Request source objects") {

         @Override
         protected IStatus run(IProgressMonitor monitor) {
            // All children count as the monitor's total work, as on the object path.
            int objectCount = g_currentObject_C.getChildren().length;

            g_monitor = monitor;
            g_monitor.beginTask("Request source objects", objectCount);
            g_hasMoreWorkToDo = true; 

            // Switches from check to real request; no IFS copy is asked for.
            g_currentObject_C.putField(new Field("CHKONLY", "false", false));
            g_currentObject_C.putField(new Field("REQRMT", "false", false));
            
            try {
               requestObject_C("requestObject_C_Request_");
               // Maps the host answer onto the children now, so the ERRFND check below and dialog
               // C see the new per-file state.
               updateCurrentModel_C();
   
               // If collecting request information errors found,
               // open the request dialog to show them to the user
               if (g_currentObject_C.isFieldValue("ERRFND")) {
                  
                  // With ERRFND set the commit step is skipped and dialog C is shown again with
                  // the host's messages.
                  g_currentObject_C.putField(new Field("SVNDIA", "true", false));
   
                  prepareJobRequestDialog_C();
                  jobShowRequestDialog_C.schedule(100);
                  
                  requestJob3.done(Status.OK_STATUS);
                  MdLog.logInfo("requestJob done");
                  // Returns before the monitor is finished below.
                  return Status.OK_STATUS;
               }
   
               // No errors found
               if (g_doCommit) {
                  // COMMIT is set again before the commit job is chained.
                  g_currentObject_C.putField(new Field("COMMIT", "true"));
                  prepareCommitJob2C();
                  commitJob2.schedule();
               }
               else {
                  // Without commit, the view is refreshed and the user informed on the UI thread.
                  Display.getDefault().syncExec(new Runnable() {
                     public void run() {
                        // Refresh the object view
                        ViewController.refreshView("com.md.mdcms.views.MdObjectView", g_sessionId, null);
                        MessageDialog.openInformation(Display.getDefault().getActiveShell(), "Object request finished", "The object request finished.");
                     }
                  });               
               }
            } catch (UserException e) {
               // A UserException is only logged here; the user sees no message and nothing further
               // is scheduled.
               MdLog.logError(LOG, e);
            }
            
            // Finishes the monitor on the paths that did not return early.
            g_monitor.done();
            
            return Status.OK_STATUS;
         }
      };

      this.requestJob3.addJobChangeListener(new JobChangeAdapter() {
         public void done(IJobChangeEvent event) {
            if (! event.getResult().isOK()) {
               Display.getDefault().syncExec(new Runnable() {
                  @Override
                  public void run() {
                     MessageDialog.openInformation(Display.getDefault().getActiveShell(), "Commit job canceled", "The prepare commit job has been canceled");
                  }
               });               
            }
         }
      });
      
      this.requestJob3.setUser(true);
   }

   
   /**
    * Commit all available objects to the host system
    * Afterwards the object view will be refreshed
    */
   private void prepareCommitJob2B() {
      // Maps the last host answer onto the children, commits the selected files and then refreshes
      // the object view.
      commitJob2 = new Job ("Commit objects") {
         
         @Override
         protected IStatus run (IProgressMonitor monitor) {
            g_monitor = monitor;
            g_monitor.beginTask("Commit objects", IProgressMonitor.UNKNOWN);
            g_monitor.subTask("Prepare objects");
            
            // Refreshes each child's Selection flag from the request job's answer, so files the
            // host marked with ERRROW or IGNROW drop out before the commit loop reads Selection.
            updateCurrentModel_B();
            
            // The commit request carries COMMIT true.
            g_currentObject_B.putField(new Field("COMMIT", "true"));
            
            try {
               // Copies each selected file to the IFS and calls the second detail function package
               // by package.
               commitObject_B ();
            } catch (UserException e) {
               // A commit UserException is printed to the stack trace; the finished message below
               // is shown anyway.
               e.printStackTrace();
            }
            
            g_monitor.done();
            
            // Refreshes the object view and informs the user on the UI thread.
            Display.getDefault().syncExec(new Runnable() {
               public void run() {
                  // Refresh the object view
                  ViewController.refreshView("com.md.mdcms.views.MdObjectView", g_sessionId, null);
                  MessageDialog.openInformation(Display.getDefault().getActiveShell(), "Object request and commit finished", "The object request and commit finished.");
               }
            });

            return Status.OK_STATUS;
         }
     };
     
     // Shows a message if the commit job ends non-OK.
     this.commitJob2.addJobChangeListener (new JobChangeAdapter () {
        public void done (IJobChangeEvent event) {
           if (! event.getResult ().isOK ()) {
              Display.getDefault().syncExec(new Runnable() {
                 @Override
                 public void run() {
                    MessageDialog.openInformation (Display.getDefault ().getActiveShell (), "Commit job canceled", "The prepare commit job has been canceled");
                 }
              });               
           }
        }
     });
     
     this.commitJob2.setUser (true);
   }
   
   
   /**
    * Commit all available source objects to the host system
    * Afterwards the object view will be refreshed
    */
   private void prepareCommitJob2C() {
      // Source commit: the request job already mapped the host answer onto the children, so this
      // job goes straight to commitObject_C.
      commitJob2 = new Job ("Commit source objects") {
         
         @Override
         protected IStatus run (IProgressMonitor monitor) {
            g_monitor = monitor;
            g_monitor.beginTask("Commit source objects", IProgressMonitor.UNKNOWN);
            g_monitor.subTask("Prepare source objects");
                        
            try {
               // Uses the Selection flags left by updateCurrentModel_C in the request job.
               commitObject_C ();
            } catch (UserException e) {
               // A failed commit is reported and the job returns before the view is refreshed.
               new MdMessage(g_sessionId, 30, "Problem committing source objects", e, true);
               g_monitor.done();
               return Status.OK_STATUS;
            }
            
            g_monitor.done();
            
            Display.getDefault().syncExec(new Runnable() {
               public void run() {
                  // Refresh the object view
                  ViewController.refreshView("com.md.mdcms.views.MdObjectView", g_sessionId, null);
                  MessageDialog.openInformation(Display.getDefault().getActiveShell(), "Object request and commit finished", "The object request and commit finished.");
               }
            });

            return Status.OK_STATUS;
         }
     };
     
     // Shows a message if the job ends non-OK.
     this.commitJob2.addJobChangeListener (new JobChangeAdapter () {
        public void done (IJobChangeEvent event) {
           if (! event.getResult ().isOK ()) {
              Display.getDefault().syncExec(new Runnable() {
                 @Override
                 public void run() {
                    MessageDialog.openInformation (Display.getDefault ().getActiveShell (), "Commit job canceled", "The prepare commit job has been canceled");
                 }
              });               
           }
        }
     });
     
     this.commitJob2.setUser (true);
   }
   
   
   /**
    * Updates all file information received from the host
    * First updates the SCREEN container, to get all header item
    * information - descriptions and the label text for
    * the table - into the model
    */
   private void updateCurrentModel_B() {
      // Reads the response stored by the last requestObject_B call; without a SCREEN container
      // nothing in the model changes.
      Operation operation = g_currentObject_B.getResponseOperation();
      if (operation.getContainer("SCREEN") != null) {
         Container screenContainer = operation.getContainer("SCREEN");
         // Takes over the request codes that the host returned with the operation.
         g_currentObject_B.setRequestCodes(operation.getRequestCodes());

         // Update all header field information
         String function = g_currentObject_B.getDETAIL_FUNCTION();
         // Merges the header fields that the host returned for the detail function into the
         // request object.
         g_currentObject_B.addUpdateFields(screenContainer.getFieldMap(function));

         // Keep the order to be sure that the fields will be displayed in the given order
         Map<String, Item> headerItemsNew = new LinkedHashMap<String, Item>();
         // Host header items keyed by field name, looked up below in HEADER_FIELDS_B order.
         Map<String, Item> headerItems = screenContainer.getHeaders(function);
         Item item = null;
         // The LinkedHashMap keeps the insertion order of HEADER_FIELDS_B, and dialog B relies on
         // that order for its columns.
         for (String headerFieldName : HEADER_FIELDS_B)  {
            item = headerItems.get(headerFieldName);
            if (item != null) {
               headerItemsNew.put(headerFieldName, item);
            } else { // Normally the following issue shouldn't happen
               // A placeholder item uses the field name as both key and text, so the column still
               // appears.
               headerItemsNew.put(headerFieldName, new Item(headerFieldName, headerFieldName));
            }
         }
         // Replaces the header map of the request object as a whole.
         g_currentObject_B.setHeaders (headerItemsNew);
         
         // Updates field information of all selected files with the returned rows
         List<Row> rows = screenContainer.getRows();
         // Children and host rows are matched by position among the selected children only.
         ITreeObject[] fis = g_currentObject_B.getChildren();
         Row row;
         Field field;
         
         // Counts selected children only: with children [X selected, Y not, Z selected] and rows
         // [r0, r1], X gets r0 and Z gets r1, while Y is left as it was. This works because
         // requestObject_B sent rows only for selected children, in the same order.
         int counter = 0;
         for (ITreeObject fi : fis) {
            // A child that loses its selection here is skipped on the next call too, and
            // requestObject_B no longer sends it, so rows and selected children stay aligned.
            if (fi.isFieldValue("Selection")) {

               // A selected child without a row keeps its old fields, but its Selection is still
               // rebuilt from its current flags.
               if (rows.size() > counter) {
                  row = rows.get(counter);
                  if (row != null) {
                     // extracts the list of items stored in the row and return a map of fields, key by name of the field
                     fi.addUpdateFields(row.getSortedItemsMapAsFieldsOld(function));
                  }
               }
               
               // TODO maybe to be moved into the model class
               if (fi.isFieldValue("ERRROW")) {
                  // A row with both ERRROW and IGNROW gets the same Selection as an ignored row.
                  if (fi.isFieldValue("IGNROW")) {
                     field = new Field ("Selection", "Selection", "false", "false", "false", "B", 1);
                     fi.putField (field);
                  }
                  else {
                     // An error row that is not ignored becomes unselected with a different last
                     // flag; updateCurrentModel_C gives such a row the same Selection as a clean
                     // row.
                     field = new Field ("Selection", "Selection", "false", "false", "true", "B", 1);
                     fi.putField (field);
                  }
               }
               else if (fi.isFieldValue("IGNROW")) {
                  // An ignored row without an error is unselected the same way as an ignored error
                  // row.
                  field = new Field ("Selection", "Selection", "false", "false", "false", "B", 1);
                  fi.putField (field);
               }
               else {
                  // A clean row gets Selection set to "true" in all three positions.
                  field = new Field ("Selection", "Selection", "true", "true", "true", "B", 1);
                  fi.putField (field);
               }
               
               // Advances only for selected children, which keeps the positional match with the
               // host rows.
               counter++;
            }
         }
      }
   }

 
   /**
    * Updates all file information received from the host
    * First updates the SCREEN container, to get all header item
    * information - descriptions and the label text for
    * the table - into the model
    */
   private void updateCurrentModel_C() {
      // Source counterpart of updateCurrentModel_B, applied to g_currentObject_C and
      // HEADER_FIELDS_C.
      Operation operation = g_currentObject_C.getResponseOperation();
      // Without a SCREEN container the children keep their state.
      if (operation.getContainer("SCREEN") != null) {
         Container screenContainer = operation.getContainer("SCREEN");
         // Takes over the host's request codes, as on the object path.
         g_currentObject_C.setRequestCodes(operation.getRequestCodes());

         // Update all header field information
         String function = g_currentObject_C.getDETAIL_FUNCTION();
         // Merges the host header fields for the detail function.
         g_currentObject_C.addUpdateFields(screenContainer.getFieldMap(function));

         // Keep the order to be sure that the fields will be displayed in the given order
         Map<String, Item> headerItemsNew = new LinkedHashMap<String, Item>();
         Map<String, Item> headerItems = screenContainer.getHeaders(function);
         Item item = null;
         // Builds the column order of dialog C from the inherited HEADER_FIELDS_C list.
         for (String headerFieldName : HEADER_FIELDS_C)  {
            item = headerItems.get(headerFieldName);
            if (item != null) {
               headerItemsNew.put(headerFieldName, item);
            } else { // Normally the following issue shouldn't happen
               headerItemsNew.put(headerFieldName, new Item(headerFieldName, headerFieldName));
            }
         }
         g_currentObject_C.setHeaders (headerItemsNew);
         
         // Updates field information of all selected files with the returned rows
         List<Row> rows = screenContainer.getRows();
         // Matched by position among selected children, as in updateCurrentModel_B.
         ITreeObject[] fis = g_currentObject_C.getChildren();
         Row row;
         Field field;
         
         // Counts selected children only, keeping them aligned with the rows sent by
         // requestObject_C.
         int counter = 0;
         for (ITreeObject fi : fis) {
            if (fi.isFieldValue("Selection")) {

               if (rows.size() > counter) {
                  row = rows.get(counter);
                  if (row != null) {
                     // extracts the list of items stored in the row and return a map of fields, key by name of the field
                     fi.addUpdateFields(row.getSortedItemsMapAsFieldsOld(function));
                     // Passes the parent request object to putFieldsFrom and gives the child the
                     // session id, but only for children that received a host row.
                     fi.putFieldsFrom(g_currentObject_C);
                     fi.setSessionId (g_sessionId);
                  }
               }
               
               // TODO maybe to be moved into the model class
               if (fi.isFieldValue("ERRROW")) {
                  // Error rows marked as ignored become unselected.
                  if (fi.isFieldValue("IGNROW")) {
                     field = new Field ("Selection", "Selection", "false", "false", "false", "B", 1);
                     fi.putField (field);
                  }
                  else {
                     // Error rows not marked as ignored keep the same Selection values as clean
                     // rows, so they are sent again in the next request.
                     field = new Field ("Selection", "Selection", "true", "true", "true", "B", 1);
                     fi.putField (field);
                  }
               }
               else if (fi.isFieldValue("IGNROW")) {
                  // Ignored rows become unselected.
                  field = new Field ("Selection", "Selection", "false", "false", "false", "B", 1);
                  fi.putField (field);
               }
               else {
                  // Clean rows stay selected.
                  field = new Field ("Selection", "Selection", "true", "true", "true", "B", 1);
                  fi.putField (field);
               }
               
               // Advances only for selected children.
               counter++;
            }
         }
      }
   }
   
   
   /**
    * Request - depending on the chkonly parameter - the given file information needed for the subsequent commit process 
    * (It is important here that the g_currentObject_B is var. containing all information required)
    * @throws UserException 
    */
   private void requestObject_B(String description) throws UserException {
      // Sends the selected children's keys in packages of at most KEYMAX rows and merges all
      // answers into the first one. With KEYMAX 50 and 120 children, the windows are [0,50),
      // [50,100) and [100,120), giving three middleware calls.
      Operation totalOutOperation = null;

      // One operation is reused for every package; only the grid inside the KEYLIST container
      // changes between calls.
      Operation operation = new Operation();
      // The GLOBAL container carries the language and the detail function.
      Container container = new Container("GLOBAL");
      container.add(FIELD_LANGID);
      container.addField("FUNCTION", g_currentObject_B.getDETAIL_FUNCTION());
      operation.add(container);

      // From here on, container refers to the KEYLIST container, which the loop fills with one
      // grid per package.
      container = new Container("KEYLIST"); // TODO addField not working ?
      // The request object's own keys go into KEYLIST next to the grid.
      container.add(g_currentObject_B.getKeys());
      operation.add(container);

      // Key field names, grid name and maximum rows per package all come from MdStore for the
      // detail function.
      List<String> keynams = MdStore.getKEYNAMSFor(g_currentObject_B.getDETAIL_FUNCTION());
      String keygrd = MdStore.getKEYGRDFor(g_currentObject_B.getDETAIL_FUNCTION());
      // KEYMAX has to be above zero; each pass moves fisCounter forward by endIndex minus
      // startIndex.
      int keymax = MdStore.getKEYMAXFor(g_currentObject_B.getDETAIL_FUNCTION());
      // The first window is 0 up to KEYMAX and is clamped to the child count below.
      int startIndex = 0, endIndex = keymax; // e.g. 0 - keymax 
      int totalFis = 0, packageCounter = 1, fisCounter = 0, rowNrCounter = 1, totalFilesRequestedCounter = 0;
      long totalFileSizeRequested = 0;
      
      // Every child is visited in order, but only selected children add a row.
      ITreeObject[] fis = g_currentObject_B.getChildren();
      totalFis = fis.length;

      // With 30 children and KEYMAX 50, the single window becomes [0,30).
      if (totalFis < endIndex)
         endIndex = totalFis;
      
      // Keeps ERRFND from being copied into the merged answer more than once.
      boolean errfndValue = false;
      // Runs until every child, selected or not, has been visited.
      while (totalFis > fisCounter) {
         Rows rows = new Rows();
         // Removes the previous package's grid before this package's grid is added.
         container.setGrids (null);
         
         // Visits one window of children; unselected children use up window slots without adding a
         // row, so a package can hold fewer than KEYMAX rows, or none.
         for (int i = startIndex; i < endIndex; i++) {
            ITreeObject fi = fis[i];
            // Only selected children are sent; updateCurrentModel_B relies on this order.
            if (fi.isFieldValue("Selection")) { // Selected
               
               // Row numbers restart at 1 in every package.
               Row row = new Row(rowNrCounter);
               String keynam;
               Field field;
               for (Iterator<String> iterator = keynams.iterator(); iterator.hasNext();) {
                  keynam = iterator.next();
                  
                  // Only key fields available on the entry are added
                  field = fi.getFieldsField(keynam);
                  // Key fields the child lacks are skipped, so a row can hold fewer items than
                  // there are key names.
                  if (field != null) {
                     row.add(new Item(fi.getFieldsField(keynam)));    
                  }
               }
               
               rows.add(row);
               rowNrCounter++;
               
               // Sums FILSIZE and counts files over all packages; the commit step reads these
               // totals for its monitor.
               totalFileSizeRequested += fi.getLongFieldValue("FILSIZE");
               totalFilesRequestedCounter++;
            }
            
            // Counts every visited child, selected or not; the next window starts here.
            fisCounter++;
         }

         // The grid name comes from KEYGRD, the same name used below to find the rows in the
         // answer.
         Grid grid = new Grid(keygrd);
         grid.setRows(rows);
         container.add(grid);

         // The description grows with each package: a prefix P becomes "P1_", then "P1_2_", then
         // "P1_2_3_".
         description += packageCounter + "_";
         
         // One middleware call per package, sent with the current request object.
         Operation outOperation = ConnectionController.runMiddleware(g_currentObject_B, Operation.class, operation, description);
         // Later answers only add their SCREEN grid rows to the first answer, in package order;
         // their other containers and fields are dropped, except that a raised ERRFND is copied
         // into the merged SCREEN container.
         if (packageCounter > 1) {
            if (! errfndValue && outOperation.getContainer("SCREEN").isFieldValue("ERRFND")) {
               totalOutOperation.getContainer("SCREEN").setFieldValue("ERRFND", "true");
               errfndValue = true;
            }
            // TODO how to combine keys when on 2.time request?
            totalOutOperation.getContainer("SCREEN").getGrid(keygrd).getRows().getRows().addAll(outOperation.getContainer("SCREEN").getGrid(keygrd).getRows().getRows());
         }
         else {
            if (outOperation.getContainer("SCREEN").isFieldValue("ERRFND")) {
               errfndValue = true;
            }
            // The first answer becomes the merged answer that later packages add to.
            totalOutOperation = outOperation;
         }

         // Moves to the next window: startIndex continues from the visited count, e.g. 50 to 100,
         // clamped at the child count.
         packageCounter++;
         startIndex = fisCounter;
         endIndex = startIndex + keymax;
         if (totalFis < endIndex)
            endIndex = totalFis;
         // Resets row numbering for the next package.
         rowNrCounter = 1;
      }

      // Stores the totals of the files that were sent.
      g_fileInformation.setTotalFiles(totalFilesRequestedCounter);
      g_fileInformation.setTotalFileSize(totalFileSizeRequested);

      // Stores the merged answer as the response that updateCurrentModel_B and the commit step
      // read.
      g_currentObject_B.setOnlyResponseOperation(totalOutOperation);
   }
   
   
   /**
    * Request - depending on the chkonly parameter - the given file information needed for the subsequent commit process 
    * (It is important here that the g_currentObject_C is var. containing all information required)
    * @throws UserException 
    */
   private void requestObject_C(String description) throws UserException {
      // Mirrors requestObject_B step for step on g_currentObject_C, with the same windows,
      // cumulative description and first-answer merge.
      Operation totalOutOperation = null;

      Operation operation = new Operation();
      Container container = new Container("GLOBAL");
      container.add(FIELD_LANGID);
      container.addField("FUNCTION", g_currentObject_C.getDETAIL_FUNCTION());
      operation.add(container);

      // The KEYLIST container gets the object's keys and, in the loop, one grid per package.
      container = new Container("KEYLIST"); // TODO addField not working ?
      container.add(g_currentObject_C.getKeys());
      operation.add(container);

      List<String> keynams = MdStore.getKEYNAMSFor(g_currentObject_C.getDETAIL_FUNCTION());
      String keygrd = MdStore.getKEYGRDFor(g_currentObject_C.getDETAIL_FUNCTION());
      int keymax = MdStore.getKEYMAXFor(g_currentObject_C.getDETAIL_FUNCTION());
      int startIndex = 0, endIndex = keymax; // e.g. 0 - keymax 
      int totalFis = 0, packageCounter = 1, fisCounter = 0, rowNrCounter = 1, totalFilesRequestedCounter = 0;
      long totalFileSizeRequested = 0;
      
      // All children are visited; only selected ones are sent.
      ITreeObject[] fis = g_currentObject_C.getChildren();
      totalFis = fis.length;

      if (totalFis < endIndex)
         endIndex = totalFis;
      
      boolean errfndValue = false;
      while (totalFis > fisCounter) {
         Rows rows = new Rows();
         // Clears the previous package's grid.
         container.setGrids (null);
         
         for (int i = startIndex; i < endIndex; i++) {
            ITreeObject fi = fis[i];
            // Unselected children use up window slots without adding rows.
            if (fi.isFieldValue("Selection")) { // Selected
               
               Row row = new Row(rowNrCounter);
               String keynam;
               Field field;
               for (Iterator<String> iterator = keynams.iterator(); iterator.hasNext();) {
                  keynam = iterator.next();
                  
                  // Only key fields available on the entry are added
                  field = fi.getFieldsField(keynam);
                  if (field != null) {
                     row.add(new Item(fi.getFieldsField(keynam)));    
                  }
               }
               
               rows.add(row);
               rowNrCounter++;
               
               // Totals over all packages, read later by commitObject_C.
               totalFileSizeRequested += fi.getLongFieldValue("FILSIZE");
               totalFilesRequestedCounter++;
            }
            
            fisCounter++;
         }

         Grid grid = new Grid(keygrd);
         grid.setRows(rows);
         container.add(grid);

         // For example, the prefix "requestObject_C_Request_" becomes
         // "requestObject_C_Request_1_2_" on the second package.
         description += packageCounter + "_";
         
         // One middleware call per package.
         Operation outOperation = ConnectionController.runMiddleware(g_currentObject_C, Operation.class, operation, description);
         if (packageCounter > 1) {
            // An ERRFND from a later package is copied into the merged answer once.
            if (! errfndValue && outOperation.getContainer("SCREEN").isFieldValue("ERRFND")) {
               totalOutOperation.getContainer("SCREEN").setFieldValue("ERRFND", "true");
               errfndValue = true;
            }
            // TODO how to combine keys when on 2.time request?
            totalOutOperation.getContainer("SCREEN").getGrid(keygrd).getRows().getRows().addAll(outOperation.getContainer("SCREEN").getGrid(keygrd).getRows().getRows());
         }
         else {
            if (outOperation.getContainer("SCREEN").isFieldValue("ERRFND")) {
               errfndValue = true;
            }
            // The first answer is the base of the merged result.
            totalOutOperation = outOperation;
         }

         packageCounter++;
         startIndex = fisCounter;
         // The next window starts at the visited count and spans at most KEYMAX children.
         endIndex = startIndex + keymax;
         if (totalFis < endIndex)
            endIndex = totalFis;
         rowNrCounter = 1;
      }

      g_fileInformation.setTotalFiles(totalFilesRequestedCounter);
      g_fileInformation.setTotalFileSize(totalFileSizeRequested);

      // The merged answer becomes the response that updateCurrentModel_C reads.
      g_currentObject_C.setOnlyResponseOperation(totalOutOperation);
   }
   
   
   /**
    * Commit - depending on the chkonly parameter - the given file information of the selected entry to the host system also by
    * calling the appropriate middleware program 
    * @throws UserException 
    */
   private void commitObject_B() throws UserException {
      // Commits the selected files of g_currentObject_B in packages of keymax entries, using the
      // second detail function. Each file is copied to the IFS before its key row is added to the
      // package, so the copy exists before the middleware is called. A file whose copy failed is
      // left out of the package.
      Operation totalOutOperation = null;

      // The commit uses the second detail function, so its key names, grid and KEYMAX can differ
      // from those of the request.
      String detailFunction = g_currentObject_B.getDETAIL_FUNCTION_2();
      
      Operation outputOperation = new Operation();
      Container outputContainer = new Container("GLOBAL");
      outputContainer.add(FIELD_LANGID);
      outputContainer.addField("FUNCTION", detailFunction);
      outputOperation.add(outputContainer);

      outputContainer = new Container("KEYLIST"); // TODO addField not working ?
      // Keys are taken for the second detail function, not for the request's.
      outputContainer.add(g_currentObject_B.getKeys(detailFunction));
      outputOperation.add(outputContainer);

      // The row layout follows the second detail function's key names.
      List<String> keynams = MdStore.getKEYNAMSFor(detailFunction);
      String keygrd = MdStore.getKEYGRDFor(detailFunction);
      int keymax = MdStore.getKEYMAXFor(detailFunction);
      int startIndex = 0, endIndex = keymax; // e.g. 0 - keymax 
      int totalFis = 0, packageCounter = 1, fisCounter = 0, rowNrCounter = 1;
      
      // Children carry the Selection flags that updateCurrentModel_B set from the last request.
      ITreeObject[] fis = g_currentObject_B.getChildren();
      totalFis = fis.length;

      if (totalFis < endIndex)
         endIndex = totalFis;
      
      boolean errfndValue = false;
      // One IFS folder from CMTPTH receives every copied file; CMTOBJ on each child names the
      // file.
      String cmtpthValue = g_currentObject_B.getFieldValue("CMTPTH");
      
      // The monitor's total comes from getTotalFileSizeForMonitor, and each copied file reports
      // FILSIZE divided by getFactor(), e.g. size 25000 and factor 1000 report 25 units.
      g_monitor.beginTask("Committing total " + g_fileInformation.getTotalFiles() + " / total filesize: " + g_fileInformation.getTotalFileSize(), g_fileInformation.getTotalFileSizeForMonitor());
      // Windows advance as in requestObject_B, but each row waits for its file copy.
      while (totalFis > fisCounter) {
         Rows rows = new Rows();
         outputContainer.setGrids (null);
         
         for (int i = startIndex; i < endIndex; i++) {
            ITreeObject fi = fis[i];
            // Folders are skipped entirely: they are not copied and add no row, though they still
            // count toward the window.
            if (fi.isFieldValue("Selection") && ! fi.isFolder()) { // Selected
               
               Row outputRow = new Row(rowNrCounter);
               // Cleared per file, so a failed copy affects only its own row.
               g_copyFailed = false;
               
               if (! fi.isFolder()) {
                  g_monitor.subTask("Committing file: " + FilenameUtils.concat(fi.getFieldValue("OBJPTH"), fi.getFieldValue("MDOBJN")));
                  // The copy runs before the row is added, so the file is on the IFS before the
                  // middleware is told about it.
                  copySVNFileToIfsFile(cmtpthValue, fi);
                  // FILSIZE is parsed as a long before dividing by the factor.
                  g_monitor.worked((int) (Long.parseLong(fi.getFieldValue("FILSIZE")) / g_fileInformation.getFactor()));
               }
               
               String keynam;
               Field field;
               for (Iterator<String> iterator = keynams.iterator(); iterator.hasNext();) {
                  keynam = iterator.next();
                  
                  // Only key fields available on the entry are added
                  field = fi.getFieldsField(keynam);
                  if (field != null) {
                     outputRow.add(new Item(fi.getFieldsField(keynam)));    
                  }
               }
                  
               // A failed copy drops its row and does not advance the row number, so the numbers
               // sent stay contiguous.
               if (! g_copyFailed) {
                  rows.add(outputRow);
                  rowNrCounter++;
               }
            }
            
            fisCounter++;
         }

         Grid grid = new Grid(keygrd);
         grid.setRows(rows);
         outputContainer.add(grid);

         // Unlike the request, the description is rebuilt per package, e.g.
         // "commitObject_B_commit_2_".
         Operation outOperation = ConnectionController.runMiddleware(g_currentObject_B, Operation.class, outputOperation, "commitObject_B_commit_" + packageCounter + "_");
         if (packageCounter > 1) {
            if (! errfndValue && outOperation.getContainer("SCREEN").isFieldValue("ERRFND")) {
               totalOutOperation.getContainer("SCREEN").setFieldValue("ERRFND", "true");
               errfndValue = true;
            }
            // Later answers add their grid rows to the first answer, as in the request.
            totalOutOperation.getContainer("SCREEN").getGrid(keygrd).getRows().getRows().addAll(outOperation.getContainer("SCREEN").getGrid(keygrd).getRows().getRows());
         }
         else { 
            if (outOperation.getContainer("SCREEN").isFieldValue("ERRFND")) {
               errfndValue = true;
            }
            // The first answer is kept as the merged result.
            totalOutOperation = outOperation;
         }

         packageCounter++;
         startIndex = fisCounter;
         endIndex = startIndex + keymax;
         if (totalFis < endIndex)
            endIndex = totalFis;
         rowNrCounter = 1;
      }

      // Ends the file-size task begun before the loop.
      g_monitor.done();
      
      // Stores the merged commit answer on the request object.
      g_currentObject_B.setOnlyResponseOperation(totalOutOperation);
   }
   
   
   /**
    * Commit - depending on the chkonly parameter - the given file information of the selected entry to the host system also by
    * calling the appropriate middleware program 
    * @throws UserException 
    */
   private void commitObject_C() throws UserException {
      Operation totalOutOperation = null;

      // Source commit, the same as commitObject_B but on g_currentObject_C, using its second
      // detail function.
      String detailFunction = g_currentObject_C.getDETAIL_FUNCTION_2();
      
      Operation outputOperation = new Operation();
      Container outputContainer = new Container("GLOBAL");
      outputContainer.add(FIELD_LANGID);
      outputContainer.addField("FUNCTION", detailFunction);
      outputOperation.add(outputContainer);

      outputContainer = new Container("KEYLIST"); // TODO addField not working ?
      // Keys are taken for the second detail function.
      outputContainer.add(g_currentObject_C.getKeys(detailFunction));
      outputOperation.add(outputContainer);

      List<String> keynams = MdStore.getKEYNAMSFor(detailFunction);
      String keygrd = MdStore.getKEYGRDFor(detailFunction);
      int keymax = MdStore.getKEYMAXFor(detailFunction);
      int startIndex = 0, endIndex = keymax; // e.g. 0 - keymax 
      int totalFis = 0, packageCounter = 1, fisCounter = 0, rowNrCounter = 1;
      
      ITreeObject[] fis = g_currentObject_C.getChildren();
      totalFis = fis.length;

      if (totalFis < endIndex)
         endIndex = totalFis;
      
      boolean errfndValue = false;
      // The IFS folder that receives the copies.
      String cmtpthValue = g_currentObject_C.getFieldValue("CMTPTH");
      
      // The monitor counts units of FILSIZE divided by the factor.
      g_monitor.beginTask("Committing total " + g_fileInformation.getTotalFiles() + " / total filesize: " + g_fileInformation.getTotalFileSize(), g_fileInformation.getTotalFileSizeForMonitor());
      while (totalFis > fisCounter) {
         Rows rows = new Rows();
         outputContainer.setGrids (null);
         
         for (int i = startIndex; i < endIndex; i++) {
            ITreeObject fi = fis[i];
            // Folders are neither copied nor sent.
            if (fi.isFieldValue("Selection") && ! fi.isFolder()) { // Selected
               
               Row outputRow = new Row(rowNrCounter);
               // Cleared per file before its copy.
               g_copyFailed = false;
               
               if (! fi.isFolder()) {
                  g_monitor.subTask("Committing file: " + FilenameUtils.concat(fi.getFieldValue("OBJPTH"), fi.getFieldValue("MDOBJN")));
                  // The copy comes before the row is added.
                  copySVNFileToIfsFile(cmtpthValue, fi);
                  g_monitor.worked((int) (Long.parseLong(fi.getFieldValue("FILSIZE")) / g_fileInformation.getFactor()));
               }
               
               String keynam;
               Field field;
               for (Iterator<String> iterator = keynams.iterator(); iterator.hasNext();) {
                  keynam = iterator.next();
                  
                  // Only key fields available on the entry are added
                  field = fi.getFieldsField(keynam);
                  if (field != null) {
                     outputRow.add(new Item(fi.getFieldsField(keynam)));    
                  }
               }
                  
               // Rows of failed copies are left out, and row numbers stay contiguous.
               if (! g_copyFailed) {
                  rows.add(outputRow);
                  rowNrCounter++;
               }
            }
            
            fisCounter++;
         }

         Grid grid = new Grid(keygrd);
         grid.setRows(rows);
         outputContainer.add(grid);

         // One call per package, named "commitObject_C_commit_" plus the package number.
         Operation outOperation = ConnectionController.runMiddleware(g_currentObject_C, Operation.class, outputOperation, "commitObject_C_commit_" + packageCounter + "_");
         if (packageCounter > 1) {
            if (! errfndValue && outOperation.getContainer("SCREEN").isFieldValue("ERRFND")) {
               totalOutOperation.getContainer("SCREEN").setFieldValue("ERRFND", "true");
               errfndValue = true;
            }
            // Grid rows of later answers are appended to the first answer.
            totalOutOperation.getContainer("SCREEN").getGrid(keygrd).getRows().getRows().addAll(outOperation.getContainer("SCREEN").getGrid(keygrd).getRows().getRows());
         }
         else { 
            if (outOperation.getContainer("SCREEN").isFieldValue("ERRFND")) {
               errfndValue = true;
            }
            totalOutOperation = outOperation;
         }

         packageCounter++;
         startIndex = fisCounter;
         endIndex = startIndex + keymax;
         if (totalFis < endIndex)
            endIndex = totalFis;
         rowNrCounter = 1;
      }

      g_monitor.done();
      
      // Stores the merged commit answer.
      g_currentObject_C.setOnlyResponseOperation(totalOutOperation);
   }
   
   
   /**
    * Copies a SVN file to an IFS file
    *  
    * @param cmtpthValue
    * @param fileInformation 
    */
   private void copySVNFileToIfsFile(String cmtpthValue, ITreeObject fileInformation) {
      // Writes one file, at revision MDREVN of the path ENTPTH, from the SVN repository of the
      // session into CMTPTH/CMTOBJ on the IFS. Errors are logged and recorded in g_copyFailed, so
      // the caller leaves out this file and carries on with the next file.
      long starttime = System.currentTimeMillis ();
      // The stream is set only once the IFS file object exists.
      IFSFileOutputStream ifsfos = null;
      // getFile fills this with the file's SVN properties; they are not read afterwards.
      SVNProperties fileProperties = new SVNProperties();
      IFSFile ifsFile = null;

      try {
         // Folders write nothing and leave g_copyFailed false.
         if (! fileInformation.isFolder()) {
            // The AS400 connection is the one registered for the current session id.
            AS400 as400 = ConnectionController.getRepositoriesWithSession().get(g_sessionId).getiSeriesSession().getAs400();
            // The target is the file CMTOBJ inside the CMTPTH folder.
            ifsFile = MdFileUtil.createIFSFile(as400, g_sessionId, cmtpthValue, fileInformation.getFieldValue("CMTOBJ"));
            // createNewFile returns false when the file already exists; the result is only logged,
            // and writing goes ahead either way.
            boolean ifsFileCreate = ifsFile.createNewFile();
            MdLog.logInfo (">>>>>>>>>>>>>>>>>>>>>> IFSFile: " + cmtpthValue + " / " + fileInformation.getFieldValue("CMTOBJ") + " / create: " + ifsFileCreate + "<<<<<<<<<<<<<<<<<<<<<<");
            // The SVN content is streamed straight into this IFS stream.
            ifsfos = new IFSFileOutputStream (ifsFile);
            // Writes ENTPTH at revision MDREVN of the entry, so a file older than the end revision
            // is copied as it was at its own revision.
            String entryPath = fileInformation.getFieldValue("ENTPTH");
            // write the file in the given revision to the host-system
            g_svnRepository.getFile (entryPath, fileInformation.getLongFieldValue("MDREVN"), fileProperties, ifsfos);
            MdLog.logInfo (">>>>>>>>>>>>>>>>>>>>>>>> written for commit! <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
            
            // Closed here, before the debug read below, so that read sees the full contents.
            ifsfos.flush ();
            ifsfos.close ();

            // For debugging purposes to display saved file information on IFS
            if (MdPlugin.LOG_DEBUG && ifsFile.exists()) {
               StringBuffer sb = new StringBuffer();
               try {
                  // A read error here is only logged and does not mark the copy as failed.
                  BufferedReader reader = new BufferedReader(new IFSFileReader(ifsFile));
                  String line = null;
                  while ((line = reader.readLine()) != null) {
                     sb.append(line);
                     sb.append("\n");
                  }
                  // Closed only after the whole file has been read.
                  reader.close();
                  MdLog.logInfo("File committed ================================>>>>");
                  MdLog.logInfo(sb.toString());
                  MdLog.logInfo("File committed ================================>>>>");
               } catch (AS400SecurityException e) {
                  // Security errors while reading back are only logged.
                  MdLog.logError(e);
               } catch (IOException e) {
                  MdLog.logError(e);
               }
            }
         }
      }
      catch (SVNException e) {
         // SVN read errors mark the copy as failed, so the caller leaves this file's row out.
         g_copyFailed = true;
         MdLog.logError (e);
      } catch (AS400SecurityException e) {
         // IFS permission errors mark the copy as failed.
         g_copyFailed = true;
         MdLog.logError (e);
      } catch (IOException e) {
         // IFS write errors mark the copy as failed; other exception types are not caught here and
         // reach the caller.
         g_copyFailed = true;
         MdLog.logError (e);
      }
      
      // The elapsed time is logged for failed copies as well as successful ones.
      long endtime = System.currentTimeMillis ();
      MdLog.logInfo ("JT400 upload time = " +
          (endtime-starttime) + " milliseconds!");
   }
}
