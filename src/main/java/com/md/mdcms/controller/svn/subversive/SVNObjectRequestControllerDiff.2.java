/*
 * Compares two selected Subversion repository resources and runs a chain of Eclipse jobs that
 * collect the changed files between them, show request dialogs, send the chosen files to the
 * middleware and optionally commit them to an IBM i IFS path. controlObjectRequests reads the
 * selection, sets the session, repository and revision range, and schedules the first collect job.
 * The job and listener classes built by the prepare methods are created with this controller and
 * reach its private state only through the static accessors at the end. The collect methods turn
 * SVN log or diff data into FileInformation children of g_currentObject_B or g_currentObject_C.
 * requestObject_B/C and commitObject_B/C send the selected children in batches, merge the batch
 * responses and store the totals that the commit progress bar reads, so a request has to run
 * before its commit.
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
import com.md.mdcms.model.Repository;
import com.md.mdcms.model.Row;
import com.md.mdcms.model.Rows;
import com.md.mdcms.svn.subversive.model.FileInformationSVN;
import com.md.mdcms.svnkit.ren.SVNInformation;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FilenameUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.team.svn.ui.repository.model.RepositoryResource;
import org.tmatesoft.svn.core.SVNDepth;
import org.tmatesoft.svn.core.SVNDirEntry;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNLogEntry;
import org.tmatesoft.svn.core.SVNLogEntryPath;
import org.tmatesoft.svn.core.SVNProperties;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.wc.SVNClientManager;
import org.tmatesoft.svn.core.wc.SVNDiffStatus;
import org.tmatesoft.svn.core.wc.SVNRevision;

/**
 * Works on one of two parallel models: g_currentObject_B (general objects) or g_currentObject_C
 * (source objects); most steps exist as a _B and a _C twin, and the shared code picks B when it is
 * set and otherwise C.
 */
public class SVNObjectRequestControllerDiff extends SVNBaseObjectRequestController {
	
	private static Logger LOG = LogManager.getLogger(SVNObjectRequestControllerDiff.class);
	
	/**
	 * Header field names for the B dialog, in display order; each entry pairs by index with
	 * HEADER_FIELDS_TITLE_B, so both lists must keep the same length and order.
	 */
	private static final List<String> HEADER_FIELDS_B = Arrays
			.asList(new String[]{"Selection", "MDOBJN", "OBJPTH", "Timestamp", "Size", "Extension", "RMTACT", "MDREVN", "ERRMSG"});
	/**
	 * Titles that match HEADER_FIELDS_B by index; "DEFINED" keeps the header text the server sent,
	 * while any other value replaces it. For example, index 7 maps "MDREVN" to "Revision".
	 */
	private static final List<String> HEADER_FIELDS_TITLE_B = Arrays
			.asList(new String[]{"Sel", "DEFINED", "DEFINED", "Timestamp", "Size", "Extension", "DEFINED", "Revision", "DEFINED"});

	/**
	 * First job, scheduled by controlObjectRequests after the repository and revisions are set.
	 */
	private Job jobCollectSelectedObjects = null;
	private Job jobShowRequestDialog_A = null;
	/**
	 * Shared by prepareJobCollectAllObjects and prepareJobCollectAllSourceObjects, so it holds
	 * whichever of the two was prepared last.
	 */
	private Job jobCollectAllObjects = null;
	private Job jobShowRequestDialog_B = null;
	private Job jobShowRequestDialog_C = null;
	/**
	 * Request job for the B or the C flow; the last prepare call decides which one access$56
	 * returns.
	 */
	private Job requestJob3 = null;
	/**
	 * Commit job for the B or the C flow, replaced on each prepareCommitJobB/C call.
	 */
	private Job commitJob = null;
	
	/**
	 * Flag set and read by the job classes through access$57 and access$59.
	 */
	private boolean g_doCommit = false;
	
	/**
	 * Cleared when more than one resource is selected; the job classes read it through access$9.
	 */
	private boolean oneSelection = true;
	
	public SVNObjectRequestControllerDiff() {
		init();
	}
	
	private void init() {
		Controller.loadFunctionsAndDdls();
	}
	
	/**
	 * Entry point: the first and last selected objects become the two diff ends, so a single
	 * selection uses the same resource for both. An empty list fails at get(0). A null session id
	 * ends the call silently, a non-positive one opens an error dialog, and a positive one
	 * schedules the collect job only if determineMdSVNRepository succeeds.
	 */
	public void controlObjectRequests(List<Object> selectedObjects, Integer sessionId, boolean defaultRepository) {
		g_reason = "SVN";
		g_sessionId = sessionId;
		
		Object selectedObject0 = selectedObjects.get(0);
		Object selectedObject1 = selectedObjects.get(selectedObjects.size()-1);
		if (selectedObjects.size() > 1){
			oneSelection = false;
		}
		MdLog.logDebug(LOG, "selectedObjects count: " + selectedObjects.size());

		// The session has to be resolved before the g_sessionId checks below, because
		// determineSessionId is the step that can fill or change it.
		determineSessionId(defaultRepository, new LocationObject("SVN Object Request Diffs", selectedObjects));
		
		// Only RepositoryResource selections set the diff ends; any other object type leaves the
		// earlier values in place.
		if (selectedObject0 instanceof RepositoryResource) {
			g_requestedRepositoryResource0 = (RepositoryResource)selectedObject0;
			g_requestedRepositoryResource = g_requestedRepositoryResource0;
		}

		if (selectedObject1 instanceof RepositoryResource) {
			g_requestedRepositoryResource1 = (RepositoryResource)selectedObject1;
		}
		
		if (g_sessionId != null) {
			if (g_sessionId > 0) {
				if (determineMdSVNRepository()) {
					// The revisions have to be set before the collect job starts, because the log
					// and diff queries run by the jobs read g_startRevision and g_endRevision.
					determineRevisions();
					prepareJobCollectSelectedObjects();
					// Eclipse Job.schedule takes a delay in milliseconds, so the job starts about
					// 20 ms later on a worker thread.
					jobCollectSelectedObjects.schedule(20);
				}
			}
			else {
				MessageDialog.openError(Display.getDefault().getActiveShell(), "Error establishing connection",
						"The connection to the repository could not be opened, please contact your administrator");
			}
		}
	}

	/**
	 * Parses each resource revision string into a long. If parsing fails or a resource is missing,
	 * the error is logged and that bound keeps its earlier value.
	 */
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
		
		// With equal bounds the range would hold just one revision, so the start drops to 0 to
		// cover the whole history up to it. For example, a single selection at revision 42 gives
		// start 42 and end 42, which becomes the range 0..42.
		if (g_endRevision == g_startRevision) {
			g_startRevision = 0;
		}
	}

	/**
	 * A user job (setUser(true)) shows Eclipse progress UI; its change listener is what continues
	 * the chain once collection ends.
	 */
	private void prepareJobCollectSelectedObjects() {
		jobCollectSelectedObjects = new SVNObjectRequestControllerDiffClosure(this, "Collect selected objects");
		jobCollectSelectedObjects.addJobChangeListener(new SVNObjectRequestControllerDiffClosure2(this));
		jobCollectSelectedObjects.setUser(true);
	}
	
	
	/**
	 * Asks the repository for the log of the given paths between g_startRevision and
	 * g_endRevision, including changed paths. If that fails, it retries with -1 for both bounds.
	 * It returns null when both attempts fail.
	 */
	private Collection<SVNLogEntry> getAllLogEntries(String[] urls) {
		Collection<SVNLogEntry> logEntries = null;
		try {
			logEntries = g_svnRepository.log(urls, null, g_startRevision, g_endRevision, true, false);
		} catch (SVNException svne) {
			try {
				logEntries = g_svnRepository.log(urls, null, -1, -1, true, false);
			} catch (SVNException e) {
				MdLog.logError(LOG, e);
			}
		}
		return logEntries;
	}

	/**
	 * Walks every log entry and passes its changed paths on. A cancel from the progress monitor
	 * clears g_hasMoreWorkToDo and stops at once, which tells the job listener not to go on to the
	 * dialog.
	 */
	private void collectLogAndChangedPathEntries(Collection<SVNLogEntry> logEntries) {
		for (SVNLogEntry logEntry : logEntries) {
			if (true == g_monitor.isCanceled()) {
				g_hasMoreWorkToDo = false;
				return;
			}

			MdPrintHelper.printSVNLogEntry(LOG, logEntry);

			Map<String, SVNLogEntryPath> changedPathsMap = logEntry.getChangedPaths();

			collectChangedPathsEntries(changedPathsMap, logEntry);
		}
	}

	/**
	 * For each changed path, shows the change type and path as a subtask, then evaluates the copy
	 * source when the path was copied, or the path itself otherwise.
	 */
	private void collectChangedPathsEntries(Map<String, SVNLogEntryPath> changedPathsMap, SVNLogEntry logEntry) {
		Collection<SVNLogEntryPath> entryPathCollection = changedPathsMap.values();
		for (SVNLogEntryPath svnLogEntryPath : entryPathCollection) {
			if (true == g_monitor.isCanceled()) {
				g_hasMoreWorkToDo = false;
				return;
			}
			
			MdPrintHelper.printSVNLogEntryPath(LOG, svnLogEntryPath);
			
			g_monitor.subTask(svnLogEntryPath.getType() + " " + svnLogEntryPath.getPath() 
					+ ((svnLogEntryPath.getCopyPath() != null) ? " (from " + svnLogEntryPath.getCopyPath() + " revision " + svnLogEntryPath.getCopyRevision() + ")" : ""));
			
			String copyPath = svnLogEntryPath.getCopyPath();
			if (copyPath == null || "".equals(copyPath)) {
				copyPath = svnLogEntryPath.getPath();
			}
			evaluatePath(copyPath);
		}
	}

	
	/**
	 * The dialog jobs are system jobs, so Eclipse does not show them in the progress UI; their
	 * listeners handle what follows the dialog.
	 */
	private void prepareJobRequestDialog_A() {
		jobShowRequestDialog_A = new SVNObjectRequestControllerDiffClosure3(this, "Request Dialog");
		jobShowRequestDialog_A.addJobChangeListener(new SVNObjectRequestControllerDiffClosure4(this));
		jobShowRequestDialog_A.setSystem(true);
	}
	
	/**
	 * Prepares the B-flow collection job; access$32 returns it only until
	 * prepareJobCollectAllSourceObjects replaces it.
	 */
	private void prepareJobCollectAllObjects() {
		jobCollectAllObjects = new SVNObjectRequestControllerDiffClosure5(this, "Collect objects");
		jobCollectAllObjects.addJobChangeListener(new SVNObjectRequestControllerDiffClosure6(this));
		jobCollectAllObjects.setUser(true);
	}

	private void prepareJobCollectAllSourceObjects() {
		jobCollectAllObjects = new SVNObjectRequestControllerDiffClosure7(this, "Collect source objects");
		jobCollectAllObjects.addJobChangeListener(new SVNObjectRequestControllerDiffClosure8(this));
		jobCollectAllObjects.setUser(true);
	}
	
	
	/**
	 * Builds the B or C model from the log of g_requestedFinalRepoAccessPath. Each changed path
	 * becomes a FileInformationSVN carrying revision, commit date and time, timestamps and size.
	 * Entries are kept by RELPTH, so a later log entry for the same path replaces the earlier one.
	 * The kept entries are sorted and added as children. A cancel returns before anything is
	 * added.
	 */
	private void collectLogEntries() throws InterruptedException {
		Collection<SVNLogEntry> svnLogEntries = null;
		g_monitor.subTask("Collect all history for path: " + g_requestedFinalFullPath);

		svnLogEntries = getAllLogEntries(new String[]{g_requestedFinalRepoAccessPath});
		
		Map<String, FileInformation> providedEntries = new LinkedHashMap<String, FileInformation>();

		long revision;
		Date date;
		
    for (SVNLogEntry svnLogEntry : svnLogEntries) {
    	Map<String, SVNLogEntryPath> svnLogEntryPaths = svnLogEntry.getChangedPaths();
			if (true == g_monitor.isCanceled()) {
				g_hasMoreWorkToDo = false;
				return;
			}
			revision = svnLogEntry.getRevision();
			date = svnLogEntry.getDate();
			Collection<SVNLogEntryPath> svnLogEntriesPaths = svnLogEntryPaths.values();
			for (SVNLogEntryPath svnLogEntryPath : svnLogEntriesPaths) {
				if (true == g_monitor.isCanceled()) {
					g_hasMoreWorkToDo = false;
					return;
				}
				// The FileInformation is built against B when it exists, otherwise C, matching the
				// model the results are added to at the end.
				IModel workObject = g_currentObject_B;
				if (workObject == null) workObject = g_currentObject_C;
    	    
    	    FileInformation fi = new FileInformationSVN(svnLogEntryPath, null, g_repositoryUrl, g_requestedUrl, g_ignoreEntryController, workObject, null);

    	    // A copied path (CPYPTH set) keeps the MDREVN it already has; only other paths take
    	    // the revision of the log entry.
    	    if (fi.isFieldValue("CPYPTH") == false) {
    	    	fi.putField(new Field("MDREVN", String.valueOf(revision)));
    	    }

    	    fi.putField(new Field("MDCMTD", DateTimeUtil.getFormatedDate(date)));
    	    fi.putField(new Field("MDCMTT", DateTimeUtil.getFormatedTime(date)));
    	    // TIMSTP and SORT_TIMSTP are built from the MDCMTD and MDCMTT values just stored, so
    	    // those two puts have to come first.
    	    fi.putField(new Field("TIMSTP", DateTimeUtil.createTimestamp(fi.getFieldValue("MDCMTD"), fi.getFieldValue("MDCMTT"))));
    	    fi.putField(new Field("SORT_TIMSTP", DateTimeUtil.createSortTimestamp(fi.getFieldValue("MDCMTD"), fi.getFieldValue("MDCMTT"))));
        
        if (fi.isFolder() == false) {
          try {
            String logEntryPath = svnLogEntryPath.getPath();
            // A deleted file no longer exists at this revision, so the repository is not asked for
            // its size and FILSIZE is set to 0 instead.
            if (fi.hasActionDelete()) {
            	MdLog.logInfo("is delete of: " + fi.getFieldValue("OBJPTH") + fi.getFieldValue("MDOBJN"));
            	fi.putField(new Field("FILSIZE", "0"));
            }
            else {
	            // Reads the directory entry of the file at the log revision to get its byte size.
	            SVNDirEntry svnDirEntry = g_svnRepository.getDir(logEntryPath, revision, false, null);
	            MdPrintHelper.printSVNDirEntry(LOG, svnDirEntry);
	            long filesize = svnDirEntry.getSize();
	            fi.putField(new Field("FILSIZE", String.valueOf(filesize)));
	            // FILSIZEKB rounds any non-zero size below 1024 bytes up to 1 and otherwise uses
	            // integer division: 500 bytes gives "1 KB", 3000 bytes gives "2 KB", and 0 stays
	            // "0 KB".
	            if (filesize > 0) {
	            	if (filesize < 1024) {
	            		filesize = 1;
	            	}
	            	else {
	            		filesize = filesize / 1024;
	            	}
	            }
	            fi.putField(new Field("FILSIZEKB", String.valueOf(filesize) + " KB"));
            }
          } catch (SVNException e1) {
          	// A failed size lookup posts a message and leaves the whole method, so no entries from
          	// this run reach the model.
          	new MdMessage(g_sessionId, Integer.valueOf(30), "not possible to get directoryEntries for: " + svnLogEntryPath.getPath(), e1, true);
            return;
          }
        }


				// Looks up an earlier entry for the same relative path; it is only logged for
				// comparison and does not affect what is kept.
				FileInformation fi2 = providedEntries.get(fi.getFieldValue("RELPTH"));
				if (fi2 != null) {
					MdLog.logInfo("==>> compare fi2 to fi <<==");
					MdLog.logInfo("==>> path       : " + fi.getFieldValue("RELPTH"));
        	MdLog.logInfo("==>> Rev. stored: " + fi2.getFieldValue("MDREVN"));
					MdLog.logInfo("==>> Rev. new   : " + fi.getFieldValue("MDREVN"));
					MdLog.logInfo("==>> compare fi2 to fi <<==");
				}
        
        /**
         * Start and end revision are compared with the revision of the file information, not with the log entry revision.
         */
        if (	(g_startRevision <= fi.getLongFieldValue("MDREVN")) &&
        			(fi.getLongFieldValue("MDREVN") <= g_endRevision) &&
        			((fi.getFieldValue("OBJPTH").startsWith(g_requestedUrl)) ||
        					((fi.isFolder() == false) && g_requestedUrl.startsWith(fi.getFieldValue("OBJPTH")))) 
        			) {
       	    // Reached only when MDREVN lies within g_startRevision..g_endRevision and the object
       	    // path is under g_requestedUrl, or, for a file, is a prefix of it. For example, with
       	    // requested url ".../trunk/src", an entry with OBJPTH ".../trunk/src/a" passes the
       	    // first test.
       	    g_monitor.subTask(svnLogEntryPath.getType() + "\t" + svnLogEntryPath.getPath() 
       	    		+ ((svnLogEntryPath.getCopyPath() != null) ? " (from " + svnLogEntryPath.getCopyPath() + " revision " + svnLogEntryPath.getCopyRevision() + ")" : ""));
       	    
						// The 1 ms pause is a point where an interrupted job thread gets an
						// InterruptedException, which this method passes on.
						Thread.sleep(1);
  						
       	    // Keyed by RELPTH: a later match for the same path overwrites the value but keeps the
       	    // first insertion position, and the sort below sets the final order anyway.
       	    providedEntries.put(fi.getFieldValue("RELPTH"), fi);
        }
      }
      
    }
    
		g_monitor.setTaskName("Objects collected - sort");
		Thread.sleep(10);
		
  	Collection<FileInformation> finalEntries = providedEntries.values();
		List<FileInformation> finalEntriesList = new ArrayList<FileInformation>(finalEntries);
		// Relies on FileInformation's natural ordering, so children are added in sorted order and
		// not in log order.
		Collections.sort(finalEntriesList);
  	
    for (FileInformation fileInformation : finalEntriesList) {
    	if (g_currentObject_B != null) {
    		g_currentObject_B.add(fileInformation);
    	}
	  	else {
	  		g_currentObject_C.add(fileInformation);
	  	}
      
    }
    
		g_monitor.setTaskName("Prepare dialog");
	}

	/**
	 * Runs an SVN diff status between g_requestedUrl0 at the start revision and g_requestedUrl1 at
	 * the end revision, to full depth. It then turns each entry of the addedFiles, modifiedFiles
	 * and deletedFiles lists into a FileInformationSVN stamped with the end revision and adds it
	 * to B, or to C when B is null. Unlike the log-based methods, it does not deduplicate or sort.
	 */
	private void collectDiffEntries1() {
		g_monitor.setTaskName("Collect differences between: " + g_requestedUrl0 + " and " + g_requestedUrl1);
		
		ITreeObject workObject = g_currentObject_B;
		if (workObject == null) workObject = g_currentObject_C;

		try {
			SVNURL svnurl0 = SVNURL.parseURIEncoded(g_requestedUrl0);
			SVNRevision rev0 = SVNRevision.create(g_startRevision);
			SVNURL svnurl1 = SVNURL.parseURIEncoded(g_requestedUrl1);
			SVNRevision rev1 = SVNRevision.create(g_endRevision);
			// Diff results go to the handler object built with this controller; a failed diff is
			// only logged, and the lists are still read afterwards.
			g_svnClientManager.getDiffClient().doDiffStatus(svnurl0, rev0, svnurl1, rev1, SVNDepth.INFINITY, true,
					new SVNObjectRequestControllerDiffClosure9(this));
			
		} catch (SVNException e) {
			MdLog.logError(LOG, e);
		}

		List<FileInformation> allFileInformations = new ArrayList<FileInformation>();
		if (!addedFiles.isEmpty()) {
      for (SVNDiffStatus svnDiffStatus : addedFiles) {
	  		if (true == g_monitor.isCanceled()) {
	  			g_hasMoreWorkToDo = false;
	  			return;
	  		}

	  		FileInformation fi = new FileInformationSVN(svnDiffStatus, null, g_repositoryUrl, g_requestedParentUrl1, g_ignoreEntryController, workObject, null);
	  		// Diff entries carry no per-file revision here, so every one is marked with
	  		// g_endRevision.
	  		fi.putField(new Field("MDREVN", String.valueOf(g_endRevision)));

	    	allFileInformations.add(fi);
			}
		}

    if (!modifiedFiles.isEmpty()) {
			for (SVNDiffStatus svnDiffStatus : modifiedFiles) {
				if (true == g_monitor.isCanceled()) {
					g_hasMoreWorkToDo = false;
					return;
				}

				FileInformation fi = new FileInformationSVN(svnDiffStatus, null, g_repositoryUrl, g_requestedParentUrl1,
						g_ignoreEntryController, workObject, null);
				fi.putField(new Field("MDREVN", String.valueOf(g_endRevision)));
				
				allFileInformations.add(fi);
			}
    }

    if (!deletedFiles.isEmpty()) {
			for (SVNDiffStatus svnDiffStatus : deletedFiles) {
				if (true == g_monitor.isCanceled()) {
					g_hasMoreWorkToDo = false;
					return;
				}

				FileInformation fi = new FileInformationSVN(svnDiffStatus, null, g_repositoryUrl, g_requestedParentUrl1,
						g_ignoreEntryController, workObject, null);
				fi.putField(new Field("MDREVN", String.valueOf(g_endRevision)));
				
				allFileInformations.add(fi);
			}
    }

    // Entries are added in the order added, modified, deleted, as collected.
    for (FileInformation fileInformation : allFileInformations) {
    	workObject.add(fileInformation);
    }
    
		g_monitor.setTaskName("Prepare dialog");
	}

	/**
	 * Merges the per-category maps in the order added, modified, deleted. For the same RELPTH a
	 * later category wins, so a path in both added and deleted ends up with its deleted entry. The
	 * result is then sorted and added to B, or to C when B is null.
	 */
	protected void processFiles(List<SVNInformation> addedFiles, List<SVNInformation> modifiedFiles, List<SVNInformation> deletedFiles) throws InterruptedException {
		IModel workObject = g_currentObject_B;
		if (workObject == null) workObject = g_currentObject_C;

		Map<String, FileInformation> providedEntries = new LinkedHashMap<String, FileInformation>();
		
		Map<String, FileInformation> providedEntriesA = processFiles(addedFiles, workObject);
		// The private overload returns an empty map, never null, for a null or empty list; the
		// null check is harmless either way.
		if (providedEntriesA != null && (!providedEntriesA.isEmpty())) {
			providedEntries.putAll(providedEntriesA);
		}
		
		Map<String, FileInformation> providedEntriesM = processFiles(modifiedFiles, workObject);
		if (providedEntriesM != null && (!providedEntriesM.isEmpty())) {
			providedEntries.putAll(providedEntriesM);
		}
		
		Map<String, FileInformation> providedEntriesD = processFiles(deletedFiles, workObject);
		if (providedEntriesD != null && (!providedEntriesD.isEmpty())) {
			providedEntries.putAll(providedEntriesD);
		}
		
		
		g_monitor.setTaskName("Objects collected - sort");
		// This sleep, like the one in the loop, passes on an InterruptedException if the job
		// thread is interrupted.
		Thread.sleep(10);
		
  	Collection<FileInformation> finalEntries = providedEntries.values();
		List<FileInformation> finalEntriesList = new ArrayList<FileInformation>(finalEntries);
		Collections.sort(finalEntriesList);
  	
    for (FileInformation fileInformation : finalEntriesList) {
    	if (g_currentObject_B != null) {
    		g_currentObject_B.add(fileInformation);
    	}
	  	else {
	  		g_currentObject_C.add(fileInformation);
	  	}
      
    }
    
		g_monitor.setTaskName("Prepare dialog");

	}


	/**
	 * Turns every changed path of each item's log entry into a FileInformationSVN resolved against
	 * g_requestedParentUrl1, and skips items without a log entry. Size is filled as in
	 * collectLogEntries, but a failed size lookup only posts a message and the entry is still
	 * kept. No revision or url filter is applied. Entries are keyed by RELPTH.
	 */
	private Map<String, FileInformation> processFiles(List<SVNInformation> collectedFiles, IModel workObject) throws InterruptedException {
		Map<String, FileInformation> providedEntries = new LinkedHashMap<String, FileInformation>();
		if (collectedFiles == null || collectedFiles.isEmpty()) return providedEntries;
		for (SVNInformation svnInformation : collectedFiles) {
			SVNLogEntry svnLogEntry = svnInformation.getLogEntry();
			if (svnLogEntry == null) {
				continue;
			}
			
	  	long revision = svnLogEntry.getRevision();
    	Date date = svnLogEntry.getDate();
    	Collection<SVNLogEntryPath> svnLogEntriesPaths = svnLogEntry.getChangedPaths().values();
    	for (SVNLogEntryPath svnLogEntryPath : svnLogEntriesPaths) {
    	    
    	    FileInformation fi = new FileInformationSVN(svnLogEntryPath, null, g_repositoryUrl, g_requestedParentUrl1, g_ignoreEntryController, workObject, null);
    	    
    	    // As in collectLogEntries, a copied path keeps its existing MDREVN.
    	    if (fi.isFieldValue("CPYPTH") == false) {
    	    	fi.putField(new Field("MDREVN", String.valueOf(revision)));
    	    }

    	    fi.putField(new Field("MDCMTD", DateTimeUtil.getFormatedDate(date)));
    	    fi.putField(new Field("MDCMTT", DateTimeUtil.getFormatedTime(date)));
    	    fi.putField(new Field("TIMSTP", DateTimeUtil.createTimestamp(fi.getFieldValue("MDCMTD"), fi.getFieldValue("MDCMTT"))));
    	    fi.putField(new Field("SORT_TIMSTP", DateTimeUtil.createSortTimestamp(fi.getFieldValue("MDCMTD"), fi.getFieldValue("MDCMTT"))));
        
        if (fi.isFolder() == false) {
          try {
            String logEntryPath = svnLogEntryPath.getPath();
            if (fi.hasActionDelete()) {
            	MdLog.logInfo("is delete of: " + fi.getFieldValue("OBJPTH") + fi.getFieldValue("MDOBJN"));
            	fi.putField(new Field("FILSIZE", "0"));
            }
            else {
	            SVNDirEntry svnDirEntry = g_svnRepository.getDir(logEntryPath, revision, false, null);
	            MdPrintHelper.printSVNDirEntry(LOG, svnDirEntry);
	            long filesize = svnDirEntry.getSize();
	            fi.putField(new Field("FILSIZE", String.valueOf(filesize)));
	            // Same KB rule as collectLogEntries: 1 to 1023 bytes becomes 1, and larger sizes
	            // are divided by 1024 and truncated.
	            if (filesize > 0) {
	            	if (filesize < 1024) {
	            		filesize = 1;
	            	}
	            	else {
	            		filesize = filesize / 1024;
	            	}
	            }
	            fi.putField(new Field("FILSIZEKB", String.valueOf(filesize) + " KB"));
            }
          } catch (SVNException e1) {
          	new MdMessage(g_sessionId, Integer.valueOf(30), "not possible to get directoryEntries for: " + svnLogEntryPath.getPath(), e1, true);
          }
        }
        
       	g_monitor.subTask(svnLogEntryPath.getType() + "\t" + svnLogEntryPath.getPath() 
       	  	+ ((svnLogEntryPath.getCopyPath() != null) ? " (from " + svnLogEntryPath.getCopyPath() + " revision " + svnLogEntryPath.getCopyRevision() + ")" : ""));
				Thread.sleep(1);
  		
       	// A later changed path with the same RELPTH replaces the earlier one within this category.
       	providedEntries.put(fi.getFieldValue("RELPTH"), fi);
      }
		}
				
		return providedEntries;
	}
	
	private void prepareJobRequestDialog_B() {
		jobShowRequestDialog_B = new SVNObjectRequestControllerDiffClosure10(this, "Request Dialog");
		jobShowRequestDialog_B.addJobChangeListener(new SVNObjectRequestControllerDiffClosure11(this));
		jobShowRequestDialog_B.setSystem(true);
	}
	
	private void prepareJobRequestDialog_C() {
		jobShowRequestDialog_C = new SVNObjectRequestControllerDiffClosure12(this, "Request Source Dialog");
		jobShowRequestDialog_C.addJobChangeListener(new SVNObjectRequestControllerDiffClosure13(this));
		jobShowRequestDialog_C.setSystem(true);
	}
	
	private void prepareRequestJob3B() {
		requestJob3 = new SVNObjectRequestControllerDiffClosure14(this, "Request objects");
		requestJob3.addJobChangeListener(new SVNObjectRequestControllerDiffClosure15(this));
		requestJob3.setUser(true);
	}
	
	private void prepareRequestJob3C() {
		requestJob3 = new SVNObjectRequestControllerDiffClosure16(this, "Request source objects");
		requestJob3.addJobChangeListener(new SVNObjectRequestControllerDiffClosure17(this));
		requestJob3.setUser(true);
	}
	
	private void prepareCommitJobB() {
		commitJob = new SVNObjectRequestControllerDiffClosure18(this, "Commit objects");
		commitJob.addJobChangeListener(new SVNObjectRequestControllerDiffClosure19(this));
		commitJob.setUser(true);
	}
	
	private void prepareCommitJobC() {
		commitJob = new SVNObjectRequestControllerDiffClosure20(this, "Commit source objects");
		commitJob.addJobChangeListener(new SVNObjectRequestControllerDiffClosure21(this));
		commitJob.setUser(true);
	}
	
	/**
	 * Folds the server response held by B back into the model: request codes, screen fields,
	 * rebuilt headers and per-row fields. If the response has no SCREEN container, nothing
	 * changes.
	 */
	private void updateCurrentModel_B() {
		Operation operation = g_currentObject_B.getResponseOperation();
		
		if (operation.getContainer("SCREEN") == null) return;
		
		Container screenContainer = operation.getContainer("SCREEN");
		
		// update the request codes
		g_currentObject_B.setRequestCodes(operation.getRequestCodes());
			
		String function = g_currentObject_B.getDETAIL_FUNCTION();
		g_currentObject_B.addUpdateFields(screenContainer.getFieldMap(function));

		// Builds the headers in HEADER_FIELDS_B order; a missing server header becomes an Item
		// named after the field, and any non-"DEFINED" title overrides its text.
		Map<String, Item> headerItemsNew = new LinkedHashMap<String, Item>();
		Map<String, Item> headerItems = screenContainer.getHeaders(function);
		int headerCounter = 0;
		String headerTitle = null;
		for (String headerFieldName : HEADER_FIELDS_B) {
			headerTitle = HEADER_FIELDS_TITLE_B.get(headerCounter);
			Item item = headerItems.get(headerFieldName);
			if (item == null) {
				item = new Item(headerFieldName, headerFieldName);
			}
			if (headerTitle.equals("DEFINED") == false) {
				item.setValue(headerTitle);
			}
			headerItemsNew.put(headerFieldName, item);
			headerCounter++;
		}
		g_currentObject_B.setHeaders(headerItemsNew);
		
		// Response rows line up only with selected children: counter moves forward only on a
		// selected child, so the nth row updates the nth selected child. If there are fewer rows
		// than selected children, the extra children get no row update.
		List<Row> rows = screenContainer.getRows();
		ITreeObject[] fis = g_currentObject_B.getChildren();
		int counter = 0;
		Row row;
		for (ITreeObject fi : fis) {
			if (fi.isFieldValue("Selection")) {
				if (rows.size() > counter) {
					row = rows.get(counter);
					if (row != null) {
						fi.addUpdateFields(row.getSortedItemsMapAsFieldsOld(function));
					}
				}
				// The Selection field is rebuilt from the row flags: an error row that is also
				// ignored gets "false","false","false", an error row alone gets
				// "false","false","true", an ignored row gets all "false", and any other row gets
				// all "true".
				if (fi.isFieldValue("ERRROW")) {
					if (fi.isFieldValue("IGNROW")) {
						fi.putField(new Field("Selection", "Selection", "false", "false", "false", "B", 1));
					}
					else {
						fi.putField(new Field("Selection", "Selection", "false", "false", "true", "B", 1));
					}
				}
				else if (fi.isFieldValue("IGNROW")) {
					fi.putField(new Field("Selection", "Selection", "false", "false", "false", "B", 1));
				}
				else {
					fi.putField(new Field("Selection", "Selection", "true", "true", "true", "B", 1));
				}
				counter++;
			}
		}
		
  }

	/**
	 * C twin of updateCurrentModel_B. Headers follow HEADER_FIELDS_C and keep the server text
	 * unchanged, and each matched child also copies fields from C and takes the session id.
	 */
	private void updateCurrentModel_C() {
		Operation operation = g_currentObject_C.getResponseOperation();
		
		if (operation.getContainer("SCREEN") == null) return;
		
		Container screenContainer = operation.getContainer("SCREEN");
		
		// update the request codes
		g_currentObject_C.setRequestCodes(operation.getRequestCodes());
			
		String function = g_currentObject_C.getDETAIL_FUNCTION();
		g_currentObject_C.addUpdateFields(screenContainer.getFieldMap(function));

		Map<String, Item> headerItemsNew = new LinkedHashMap<String, Item>();
		Map<String, Item> headerItems = screenContainer.getHeaders(function);
		Item item;
		// Unlike B, no title override is applied; a missing server header becomes an Item named
		// after the field.
		for (String headerFieldName : HEADER_FIELDS_C) {
			item = headerItems.get(headerFieldName);
			if (item != null) {
				headerItemsNew.put(headerFieldName, item);
			}
			else {
				headerItemsNew.put(headerFieldName, new Item(headerFieldName, headerFieldName));
			}
		}
		g_currentObject_C.setHeaders(headerItemsNew);
		
		List<Row> rows = screenContainer.getRows();
		ITreeObject[] fis = g_currentObject_C.getChildren();
		int counter = 0;
		Row row;
		for (ITreeObject fi : fis) {
			if (fi.isFieldValue("Selection")) {
				if (rows.size() > counter) {
					row = rows.get(counter);
					if (row != null) {
						fi.addUpdateFields(row.getSortedItemsMapAsFieldsOld(function));
						// Copies fields from the parent C object and the session id onto the
						// child, so later requests and commits from that child carry them.
						fi.putFieldsFrom(g_currentObject_C);
						fi.setSessionId(g_sessionId);
					}
				}
				// Unlike B, an error row that is not ignored stays selected with all three values
				// "true".
				if (fi.isFieldValue("ERRROW")) {
					if (fi.isFieldValue("IGNROW")) {
						fi.putField(new Field("Selection", "Selection", "false", "false", "false", "B", 1));
					}
					else {
						fi.putField(new Field("Selection", "Selection", "true", "true", "true", "B", 1));
					}
				}
				else if (fi.isFieldValue("IGNROW")) {
					fi.putField(new Field("Selection", "Selection", "false", "false", "false", "B", 1));
				}
				else {
					fi.putField(new Field("Selection", "Selection", "true", "true", "true", "B", 1));
				}
				counter++;
			}
		}
		
  }

	/**
	 * Sends the selected B children to the middleware in batches of at most keymax children. Each
	 * batch is a KEYLIST grid of rows built from the key fields named for the detail function. The
	 * first response becomes the combined one, and the grid rows of later responses are appended
	 * to it. The count and byte total of the selected files go to g_fileInformation. With no
	 * children, no call is made and the stored response is null.
	 */
	private void requestObject_B(String description) throws UserException {
		Operation totalOutOperation = null;
		
		Operation operation = new Operation();
		Container container = new Container("GLOBAL");
		container.add(FIELD_LANGID);
		container.addField("FUNCTION", g_currentObject_B.getDETAIL_FUNCTION());

		operation.add(container);
		
		// container now refers to the KEYLIST container that is already part of operation, so the
		// grids added in the loop go into the outgoing request.
		container = new Container("KEYLIST");
		container.add(g_currentObject_B.getKeys());
		operation.add(container);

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

		ITreeObject[] fis = g_currentObject_B.getChildren();
		totalFis = fis.length;
		// The first batch ends at keymax or at the child count, whichever is smaller; each pass
		// moves forward by keymax children, so the loop advances only while keymax is positive.
		if (totalFis < endIndex) {
			endIndex = totalFis;
		}
		boolean errfndValue = false;

		while (totalFis > fisCounter) {
			
			Rows rows = new Rows();
			
			// Clears the previous batch's grid, because the same operation object is reused for
			// every call.
			container.setGrids(null);
			
			for (int i = startIndex; i < endIndex; i++) {
				ITreeObject fi = fis[i];

				// Unselected children still advance fisCounter, so each batch covers keymax
				// children, not keymax rows. For example, 250 children with keymax 100 give the
				// ranges 0..99, 100..199 and 200..249.
				if (fi.isFieldValue("Selection")) {
					Row row = new Row(rowNrCounter);
					Iterator<String> iterator = keynams.iterator();
					
					while (iterator.hasNext()) {
						String keynam = iterator.next();
						Field field = fi.getFieldsField(keynam);
						// Keys the child does not carry are left out of the row, so rows can have
						// different item sets.
						if (field != null) {
							row.add(new Item(fi.getFieldsField(keynam)));
						}
					}
					

					rows.add(row);
					rowNrCounter++;
					
					// These totals set the progress size of the later commit through
					// g_fileInformation.
					totalFileSizeRequested = totalFileSizeRequested + fi.getLongFieldValue("FILSIZE");
          totalFilesRequestedCounter++;

				}
				fisCounter++;
			}
			
			Grid grid = new Grid(keygrd);
			grid.setRows(rows);
			container.add(grid);
			
			// description is reassigned, so the suffixes add up: with "req_" the calls are tagged
			// "req_1_", "req_1_2_" and "req_1_2_3_".
			description = description + packageCounter + "_";
			Operation outOperation = ConnectionController.runMiddleware(
					g_currentObject_B,
					Operation.class,
					operation,
					description);
			
			// ERRFND is copied onto the combined response at most once, the first time any later
			// batch reports it; a first-batch flag is already in the combined response itself.
			if (packageCounter > 1) {
				if (!errfndValue && outOperation.getContainer("SCREEN").isFieldValue("ERRFND")) {
					totalOutOperation.getContainer("SCREEN").setFieldValue("ERRFND", "true");
					errfndValue = true;
				}
				// Only the rows of the keygrd grid are merged; other fields of later responses are
				// dropped.
				totalOutOperation.getContainer("SCREEN").getGrid(keygrd).getRows().getRows().addAll(outOperation.getContainer("SCREEN").getGrid(keygrd).getRows().getRows());
			}
			else {
				if (outOperation.getContainer("SCREEN").isFieldValue("ERRFND")) {
					errfndValue = true;
				}
				totalOutOperation = outOperation;
			}
			
			packageCounter++;
			startIndex = fisCounter ;
			endIndex = startIndex + keymax;
			if (totalFis < endIndex) {
				endIndex = totalFis;
			}
			// Row numbers start again at 1 in each batch.
			rowNrCounter = 1;
		}
		
		g_fileInformation.setTotalFiles(totalFilesRequestedCounter);
		g_fileInformation.setTotalFileSize(totalFileSizeRequested);
		
		g_currentObject_B.setOnlyResponseOperation(totalOutOperation);
	}
	
	/**
	 * C twin of requestObject_B, with the same batching, merging, totals and description suffixes,
	 * applied to g_currentObject_C.
	 */
	private void requestObject_C(String description) throws UserException {
		Operation totalOutOperation = null;
		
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
		int startIndex = 0;
		int endIndex = keymax;
		int totalFis = 0;
		int packageCounter = 1;
		int fisCounter = 0;
		int rowNrCounter = 1;
		int totalFilesRequestedCounter = 0;
		long totalFileSizeRequested = 0;

		ITreeObject[] fis = g_currentObject_C.getChildren();
		totalFis = fis.length;
		if (totalFis < endIndex) {
			endIndex = totalFis;
		}
		// ERRFND is tracked across batches exactly as in the B version.
		boolean errfndValue = false;

		while (totalFis > fisCounter) {
			
			Rows rows = new Rows();
			
			container.setGrids(null);
			
			for (int i = startIndex; i < endIndex; i++) {
				ITreeObject fi = fis[i];

				if (fi.isFieldValue("Selection")) {
					Row row = new Row(rowNrCounter);
					Iterator<String> iterator = keynams.iterator();
					
					while (iterator.hasNext()) {
						String keynam = iterator.next();
						Field field = fi.getFieldsField(keynam);
						if (field != null) {
							row.add(new Item(fi.getFieldsField(keynam)));
						}
					}
					

					rows.add(row);
					rowNrCounter++;
					
					totalFileSizeRequested = totalFileSizeRequested + fi.getLongFieldValue("FILSIZE");
          totalFilesRequestedCounter++;

				}
				fisCounter++;
			}
			
			Grid grid = new Grid(keygrd);
			grid.setRows(rows);
			container.add(grid);
			
			// The same description accumulation applies, so the nth call carries the suffixes "1_"
			// through "n_".
			description = description + packageCounter + "_";
			Operation outOperation = ConnectionController.runMiddleware(
					g_currentObject_C,
					Operation.class,
					operation,
					description);
			
			if (packageCounter > 1) {
				if (!errfndValue && outOperation.getContainer("SCREEN").isFieldValue("ERRFND")) {
					totalOutOperation.getContainer("SCREEN").setFieldValue("ERRFND", "true");
					errfndValue = true;
				}
				totalOutOperation.getContainer("SCREEN").getGrid(keygrd).getRows().getRows().addAll(outOperation.getContainer("SCREEN").getGrid(keygrd).getRows().getRows());
			}
			else {
				if (outOperation.getContainer("SCREEN").isFieldValue("ERRFND")) {
					errfndValue = true;
				}
				totalOutOperation = outOperation;
			}
			
			packageCounter++;
			startIndex = fisCounter ;
			endIndex = startIndex + keymax;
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
	 * Commits the selected B files in keymax batches using the second detail function and its
	 * keys. Before a file's row is added, its content at MDREVN is streamed from SVN to the CMTPTH
	 * folder on the IFS, except for deletions. Each batch is then sent, and responses are merged
	 * as in requestObject_B. Folders are never sent. A copy failure throws IllegalStateException,
	 * which leaves the remaining files and batches unsent.
	 */
	private void commitObject_B() throws UserException {
		Operation totalOutOperation = null;
		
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
		
		// All files of this commit go under the single commit path held on the B object.
		String cmtpthValue = g_currentObject_B.getFieldValue("CMTPTH");
		
		// The total file count and size come from the last requestObject_B run, so this has to
		// follow that call.
		g_monitor.beginTask("Committing total " + g_fileInformation.getTotalFiles() + " / total filesize: " + g_fileInformation.getTotalFileSize(), g_fileInformation.getTotalFileSizeForMonitor());

		while (totalFis > fisCounter) {

			Rows rows = new Rows();
			
			outputContainer.setGrids(null);
			
			for (int i = startIndex; i < endIndex; i++) {
				ITreeObject fi = fis[i];
				
				if (fi.isFieldValue("Selection") && (fi.isFolder() == false)) {

					Row outputRow = new Row(rowNrCounter);

					if (!fi.isFolder()) {
						g_monitor.subTask("Committing file: " + FilenameUtils.concat(fi.getFieldValue("OBJPTH"), fi.getFieldValue("MDOBJN")));
					
						// A deleted file has no content to upload but is still sent as a row.
						if (!((FileInformation)fi).hasActionDelete()) {
							// copy file to Jt400 commit path
							copySVNFileToIfsFile(cmtpthValue, fi);
						}
							
						// Progress grows by the byte size divided by the factor; for example,
						// FILSIZE 4096 with a factor of 1024 adds 4 units. FILSIZE must parse as
						// an int, which holds for the "0" set on deletions.
						g_monitor.worked(Integer.parseInt(fi.getFieldValue("FILSIZE")) / g_fileInformation.getFactor());
					}

					Iterator<String> iterator = keynams.iterator();

					while (iterator.hasNext()) {
						String keynam = iterator.next();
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
			
			Grid grid = new Grid(keygrd);
			grid.setRows(rows);
			outputContainer.add(grid);
			
			// Unlike the request methods, the description is rebuilt each time from a fixed
			// prefix, so it carries only the current batch number.
			Operation outOperation = ConnectionController.runMiddleware(
					g_currentObject_B,
					Operation.class,
					outputOperation,
					"commitObject_B_commit_" + packageCounter + "_");
			
			// Batch responses are merged and ERRFND is carried over exactly as in requestObject_B.
			if (packageCounter > 1) {
				if (!errfndValue && outOperation.getContainer("SCREEN").isFieldValue("ERRFND")) {
					totalOutOperation.getContainer("SCREEN").setFieldValue("ERRFND", "true");
					errfndValue = true;
				}
				totalOutOperation.getContainer("SCREEN").getGrid(keygrd).getRows().getRows().addAll(outOperation.getContainer("SCREEN").getGrid(keygrd).getRows().getRows());
			}
			else {
				if (outOperation.getContainer("SCREEN").isFieldValue("ERRFND")) {
					errfndValue = true;
				}
				totalOutOperation = outOperation;
			}
			
			packageCounter++;
			startIndex = fisCounter ;
			endIndex = startIndex + keymax;
			if (totalFis < endIndex) {
				endIndex = totalFis;
			}
			rowNrCounter = 1;
		}

		// The monitor is closed only when every batch has been sent; an exception leaves it open.
		g_monitor.done();
		
		g_currentObject_B.setOnlyResponseOperation(totalOutOperation);
	}
	
	/**
	 * C twin of commitObject_B: it uses C's second detail function, keys and CMTPTH, and the same
	 * upload, batching and merge rules.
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
		
		// The commit path is read once from C and used for every file.
		String cmtpthValue = g_currentObject_C.getFieldValue("CMTPTH");
		
		g_monitor.beginTask("Committing total " + g_fileInformation.getTotalFiles() + " / total filesize: " + g_fileInformation.getTotalFileSize(), g_fileInformation.getTotalFileSizeForMonitor());

		while (totalFis > fisCounter) {

			Rows rows = new Rows();
			
			outputContainer.setGrids(null);
			
			for (int i = startIndex; i < endIndex; i++) {
				ITreeObject fi = fis[i];
				
				if (fi.isFieldValue("Selection") && (fi.isFolder() == false)) {

					Row outputRow = new Row(rowNrCounter);

					if (!fi.isFolder()) {
						g_monitor.subTask("Committing file: " + FilenameUtils.concat(fi.getFieldValue("OBJPTH"), fi.getFieldValue("MDOBJN")));
					
						// Deleted files skip the upload but are still sent as rows.
						if (!((FileInformation)fi).hasActionDelete()) {
							// copy file to Jt400 commit path
							copySVNFileToIfsFile(cmtpthValue, fi);
						}
							
						// Progress is measured in FILSIZE divided by the factor, matching the
						// total set at beginTask.
						g_monitor.worked(Integer.parseInt(fi.getFieldValue("FILSIZE")) / g_fileInformation.getFactor());
					}

					Iterator<String> iterator = keynams.iterator();

					while (iterator.hasNext()) {
						String keynam = iterator.next();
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
			
			Grid grid = new Grid(keygrd);
			grid.setRows(rows);
			outputContainer.add(grid);
			
			Operation outOperation = ConnectionController.runMiddleware(
					g_currentObject_C,
					Operation.class,
					outputOperation,
					"commitObject_C_commit_" + packageCounter + "_");
			
			if (packageCounter > 1) {
				if (!errfndValue && outOperation.getContainer("SCREEN").isFieldValue("ERRFND")) {
					totalOutOperation.getContainer("SCREEN").setFieldValue("ERRFND", "true");
					errfndValue = true;
				}
				totalOutOperation.getContainer("SCREEN").getGrid(keygrd).getRows().getRows().addAll(outOperation.getContainer("SCREEN").getGrid(keygrd).getRows().getRows());
			}
			else {
				if (outOperation.getContainer("SCREEN").isFieldValue("ERRFND")) {
					errfndValue = true;
				}
				totalOutOperation = outOperation;
			}
			
			packageCounter++;
			startIndex = fisCounter ;
			endIndex = startIndex + keymax;
			if (totalFis < endIndex) {
				endIndex = totalFis;
			}
			rowNrCounter = 1;
		}

		g_monitor.done();
		
		g_currentObject_C.setOnlyResponseOperation(totalOutOperation);
	}
	
	/**
	 * Writes one file's SVN content at its MDREVN revision into CMTPTH/CMTOBJ on the IFS of the
	 * session's AS400 connection and logs the upload time. When debug logging is on, it reads the
	 * file back and logs it. SVN, security and I/O failures are logged and rethrown as
	 * IllegalStateException naming CMTOBJ. Folders are passed over without writing anything.
	 */
	private void copySVNFileToIfsFile(String cmtpthValue, ITreeObject fileInformation) {
		
    long starttime = System.currentTimeMillis();

		SVNProperties fileProperties = new SVNProperties();
		try {
			if (!fileInformation.isFolder()) {
				
				// The AS400 connection comes from the repository registered for g_sessionId, so
				// the session has to be established before a commit.
				AS400 as400 = ((Repository)ConnectionController.getRepositoriesWithSession().get(g_sessionId)).getiSeriesSession().getAs400();

				IFSFile ifsFile = MdFileUtil.createIFSFile(as400, g_sessionId, cmtpthValue, fileInformation.getFieldValue("CMTOBJ"));
				// createNewFile returns false when the file already exists; the result is only
				// logged, and the write goes ahead either way.
				boolean ifsFileCreate = ifsFile.createNewFile();
				MdLog.logInfo(">>>>>>>>>>>>>>>>>>>>>> IFSFile: " + cmtpthValue + " / " + fileInformation.getFieldValue("CMTOBJ") + " / create: " + ifsFileCreate + "<<<<<<<<<<<<<<<<<<<<<<");

				IFSFileOutputStream ifsfos = new IFSFileOutputStream(ifsFile);

				String entryPath = fileInformation.getFieldValue("ENTPTH");
				// Streams the file at ENTPTH and revision MDREVN straight into the IFS output
				// stream; the stream is flushed and closed only after getFile returns.
				g_svnRepository.getFile(entryPath, fileInformation.getLongFieldValue("MDREVN"), fileProperties, ifsfos);
				MdLog.logInfo(">>>>>>>>>>>>>>>>>>>>>>>> written for commit! <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");

				ifsfos.flush();
				ifsfos.close();
				
				// The read-back is for logging only, and its read failures are logged without
				// failing the upload.
				if (MdPlugin.LOG_DEBUG && ifsFile.exists()) {
					StringBuffer sb = new StringBuffer();
					try {
						BufferedReader reader = new BufferedReader(new IFSFileReader(ifsFile));
						
						String line = null;
						while ((line = reader.readLine()) != null) {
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
			MdLog.logError(e);
			throw new IllegalStateException("File could not be written for commit: " + fileInformation.getFieldValue("CMTOBJ"), e);
		} catch (AS400SecurityException e) {
			MdLog.logError(e);
			throw new IllegalStateException("File could not be written for commit: " + fileInformation.getFieldValue("CMTOBJ"), e);
		} catch (IOException e) {
			MdLog.logError(e);
			throw new IllegalStateException("File could not be written for commit: " + fileInformation.getFieldValue("CMTOBJ"), e);
		}
		
		long endtime = System.currentTimeMillis();
		MdLog.logInfo("JT400 upload time = " + (endtime - starttime) + " milliseconds!");
	}

	/**
	 * Static accessor that lets the job classes install the progress monitor used by every
	 * collect, request and commit method.
	 */
	static void access$0(SVNObjectRequestControllerDiff diff, IProgressMonitor g_monitor) {
		diff.g_monitor = g_monitor;
	}

	static IProgressMonitor access$1(SVNObjectRequestControllerDiff diff) {
		return diff.g_monitor;
	}

	/**
	 * Lets the jobs reset the work flag; the collect methods clear it when the monitor is
	 * cancelled.
	 */
	static void access$2(SVNObjectRequestControllerDiff diff, boolean g_hasMoreWorkToDo) {
		diff.g_hasMoreWorkToDo = g_hasMoreWorkToDo;
	}

	/**
	 * The two diff-end urls are set from outside through this and the next accessor;
	 * collectDiffEntries1 reads them.
	 */
	static void access$3(SVNObjectRequestControllerDiff diff, String g_requestedUrl0) {
		diff.g_requestedUrl0 = g_requestedUrl0;
	}

	static void access$4(SVNObjectRequestControllerDiff diff, String g_requestedUrl1) {
		diff.g_requestedUrl1 = g_requestedUrl1;
	}

	static String access$5(SVNObjectRequestControllerDiff diff) {
		return diff.g_requestedUrl0;
	}

	static String access$6(SVNObjectRequestControllerDiff diff) {
		return diff.g_requestedUrl1;
	}

	static void access$7(SVNObjectRequestControllerDiff diff, String g_requestedParentUrl0) {
		diff.g_requestedParentUrl0 = g_requestedParentUrl0;
	}

	/**
	 * Sets g_requestedParentUrl1, the base url that processFiles and collectDiffEntries1 resolve
	 * entries against.
	 */
	static void access$8(SVNObjectRequestControllerDiff diff, String g_requestedParentUrl1) {
		diff.g_requestedParentUrl1 = g_requestedParentUrl1;
	}

	/**
	 * Tells the jobs whether a single resource was selected.
	 */
	static boolean access$9(SVNObjectRequestControllerDiff diff) {
		return diff.oneSelection;
	}

	static void access$10(SVNObjectRequestControllerDiff diff, String g_requestedUrl) {
		diff.g_requestedUrl = g_requestedUrl;
	}

	static String access$11(SVNObjectRequestControllerDiff diff) {
		return diff.g_requestedParentUrl0;
	}

	static void access$12(SVNObjectRequestControllerDiff diff, String g_requestedParentUrl) {
		diff.g_requestedParentUrl = g_requestedParentUrl;
	}

	static String access$13(SVNObjectRequestControllerDiff diff) {
		return diff.g_repositoryUrl;
	}

	static void access$14(SVNObjectRequestControllerDiff diff, boolean g_isTag) {
		diff.g_isTag = g_isTag;
	}

	static String access$15(SVNObjectRequestControllerDiff diff) {
		return diff.g_requestedParentUrl;
	}

	/**
	 * Gives the jobs getAllLogEntries; the result can be null when both log attempts fail.
	 */
	static Collection access$16(SVNObjectRequestControllerDiff diff, String[] urls) {
		return diff.getAllLogEntries(urls);
	}

	/**
	 * Runs the per-path evaluation over the given log entries inside a job.
	 */
	static void access$17(SVNObjectRequestControllerDiff diff, Collection logEntries) {
		diff.collectLogAndChangedPathEntries(logEntries);
	}

	/**
	 * Lets a listener check whether collection was cancelled before it prepares the next job.
	 */
	static boolean access$18(SVNObjectRequestControllerDiff diff) {
		return diff.g_hasMoreWorkToDo;
	}

	static void access$19(SVNObjectRequestControllerDiff diff) {
		diff.prepareJobRequestDialog_A();
	}

	static Job access$20(SVNObjectRequestControllerDiff diff) {
		return diff.jobShowRequestDialog_A;
	}

	/**
	 * Returns the first job of the chain, created in controlObjectRequests.
	 */
	static Job access$21(SVNObjectRequestControllerDiff diff) {
		return diff.jobCollectSelectedObjects;
	}

	static Integer access$22(SVNObjectRequestControllerDiff diff) {
		return diff.g_sessionId;
	}

	static IModel access$23(SVNObjectRequestControllerDiff diff) {
		return diff.g_currentObject_A;
	}

	static void access$24(SVNObjectRequestControllerDiff diff, IModel g_currentObject_A) {
		diff.g_currentObject_A = g_currentObject_A;
	}

	/**
	 * This and the next accessor expose the revision range that determineRevisions derived.
	 */
	static long access$25(SVNObjectRequestControllerDiff diff) {
		return diff.g_startRevision;
	}

	static long access$26(SVNObjectRequestControllerDiff diff) {
		return diff.g_endRevision;
	}

	static String access$27(SVNObjectRequestControllerDiff diff) {
		return diff.g_reason;
	}

	static Point access$28(SVNObjectRequestControllerDiff diff) {
		return diff.g_point_dialog_A;
	}

	static void access$29(SVNObjectRequestControllerDiff diff, Point g_point_dialog_A) {
		diff.g_point_dialog_A = g_point_dialog_A;
	}

	static void access$30(SVNObjectRequestControllerDiff diff, ITreeObject g_currentObject_B) {
		diff.g_currentObject_B = g_currentObject_B;
	}

	static void access$31(SVNObjectRequestControllerDiff diff) {
		diff.prepareJobCollectAllSourceObjects();
	}

	/**
	 * Returns whichever collection job was prepared last, B or C.
	 */
	static Job access$32(SVNObjectRequestControllerDiff diff) {
		return diff.jobCollectAllObjects;
	}

	static void access$33(SVNObjectRequestControllerDiff diff, ITreeObject g_currentObject_C) {
		diff.g_currentObject_C = g_currentObject_C;
	}

	static void access$34(SVNObjectRequestControllerDiff diff) {
		diff.prepareJobCollectAllObjects();
	}

	/**
	 * Sets the FileInformations object that the request methods fill with totals and the commit
	 * methods read.
	 */
	static void access$35(SVNObjectRequestControllerDiff diff, FileInformations g_fileInformation) {
		diff.g_fileInformation = g_fileInformation;
	}

	static ITreeObject access$36(SVNObjectRequestControllerDiff diff) {
		return diff.g_currentObject_B;
	}

	/**
	 * The start and end revisions can also be overridden through this and the next accessor, which
	 * changes the range used by the later log and diff queries.
	 */
	static void access$37(SVNObjectRequestControllerDiff diff, long g_startRevision) {
		diff.g_startRevision = g_startRevision;
	}

	static void access$38(SVNObjectRequestControllerDiff diff, long g_endRevision) {
		diff.g_endRevision = g_endRevision;
	}

	static void access$39(SVNObjectRequestControllerDiff diff, IgnoreEntryController g_ignoreEntryController) {
		diff.g_ignoreEntryController = g_ignoreEntryController;
	}

	static boolean access$40(SVNObjectRequestControllerDiff diff) {
		return diff.g_isTag;
	}

	static SVNClientManager access$41(SVNObjectRequestControllerDiff diff) {
		return diff.g_svnClientManager;
	}

	/**
	 * Runs the log-based collection; an interrupt of the job thread comes out as
	 * InterruptedException.
	 */
	static void access$42(SVNObjectRequestControllerDiff diff) throws InterruptedException {
		diff.collectLogEntries();
	}

	/**
	 * Runs the batched B request; UserException from the middleware passes through.
	 */
	static void access$43(SVNObjectRequestControllerDiff diff, String description) throws UserException {
		diff.requestObject_B(description);
	}

	/**
	 * Must follow a request, because it reads the response operation that requestObject_B stored.
	 */
	static void access$44(SVNObjectRequestControllerDiff diff) {
		diff.updateCurrentModel_B();
	}

	static void access$45(SVNObjectRequestControllerDiff diff) {
		diff.prepareJobRequestDialog_B();
	}

	static Job access$46(SVNObjectRequestControllerDiff diff) {
		return diff.jobShowRequestDialog_B;
	}

	static ITreeObject access$47(SVNObjectRequestControllerDiff diff) {
		return diff.g_currentObject_C;
	}

	/**
	 * Runs the batched C request with the same description suffixing as B.
	 */
	static void access$48(SVNObjectRequestControllerDiff diff, String description) throws UserException {
		diff.requestObject_C(description);
	}

	static void access$49(SVNObjectRequestControllerDiff diff) {
		diff.updateCurrentModel_C();
	}

	static void access$50(SVNObjectRequestControllerDiff diff) {
		diff.prepareJobRequestDialog_C();
	}

	static Job access$51(SVNObjectRequestControllerDiff diff) {
		return diff.jobShowRequestDialog_C;
	}

	static Logger access$52() {
		return LOG;
	}

	static Point access$53(SVNObjectRequestControllerDiff diff) {
		return diff.g_point_dialog_B;
	}

	static void access$54(SVNObjectRequestControllerDiff diff, Point g_point_dialog_B) {
		diff.g_point_dialog_B = g_point_dialog_B;
	}

	static void access$55(SVNObjectRequestControllerDiff diff) {
		diff.prepareRequestJob3B();
	}

	static Job access$56(SVNObjectRequestControllerDiff diff) {
		return diff.requestJob3;
	}

	/**
	 * Sets the commit flag that the job classes read back through access$59.
	 */
	static void access$57(SVNObjectRequestControllerDiff diff, boolean g_doCommit) {
		diff.g_doCommit = g_doCommit;
	}

	static void access$58(SVNObjectRequestControllerDiff diff) {
		diff.prepareRequestJob3C();
	}

	static boolean access$59(SVNObjectRequestControllerDiff diff) {
		return diff.g_doCommit;
	}

	static void access$60(SVNObjectRequestControllerDiff diff) {
		diff.prepareCommitJobB();
	}

	static Job access$61(SVNObjectRequestControllerDiff diff) {
		return diff.commitJob;
	}

	static void access$62(SVNObjectRequestControllerDiff diff) {
		diff.prepareCommitJobC();
	}

	/**
	 * Runs the B commit; it must follow requestObject_B so the progress totals are set.
	 */
	static void access$63(SVNObjectRequestControllerDiff diff) throws UserException {
		diff.commitObject_B();
	}

	/**
	 * Runs the C commit; it relies on the totals from requestObject_C in the same way.
	 */
	static void access$64(SVNObjectRequestControllerDiff diff) throws UserException {
		diff.commitObject_C();
	}
}
