/*
 * Builds an SVN change list from one or two selected Subversive repository resources, lets the
 * user confirm it in dialogs and hands the chosen files to the host middleware for request and
 * commit. controlObjectRequests picks the start and end revisions and schedules the first Eclipse
 * Job. The jobs and their change listeners are closure classes that reach this controller's
 * private fields and methods through the static accessors at the end. Collected log or diff
 * entries become FileInformationSVN children of current object B, or of C when B is null. The
 * request and commit methods send those children to the middleware in packets and merge the
 * replies into one Operation. Commit also streams each file's content from the repository into an
 * IFS file on the host. The monitor, revisions, URLs, current objects and job fields are instance
 * state shared by all the jobs, so each step relies on an earlier step having set them.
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
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.graphics.Point;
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
import org.tmatesoft.svn.core.wc.SVNClientManager;
import org.tmatesoft.svn.core.wc.SVNDiffStatus;
import org.tmatesoft.svn.core.wc.SVNLogClient;
import org.tmatesoft.svn.core.wc.SVNRevision;

/*
 * Request and commit for files from SVN Subversive framework
 */
public class SVNObjectRequestControllerDiff_Save1 extends SVNBaseObjectRequestController {

	/**
	 * Class-wide log4j logger, passed to the MdLog and MdPrintHelper calls so their output is
	 * attributed to this controller.
	 */
	private static Logger LOG = LogManager.getLogger(SVNObjectRequestControllerDiff_Save1.class);

	/**
	 * Column field names for the B dialog, in display order. updateCurrentModel_B pairs them by
	 * index with HEADER_FIELDS_TITLE_B, so both lists must keep the same length, nine entries
	 * each.
	 */
	private static final List<String> HEADER_FIELDS_B = Arrays.asList("Selection", "MDOBJN", //$NON-NLS-1$//$NON-NLS-2$
			"OBJPTH", "Timestamp", "Size", "Extension", "RMTACT", "MDREVN", "ERRMSG"); //$NON-NLS-1$ //$NON-NLS-2$//$NON-NLS-3$//$NON-NLS-4$//$NON-NLS-5$//$NON-NLS-6$//$NON-NLS-7$//$NON-NLS-8$
	/**
	 * Titles matched by position to HEADER_FIELDS_B. "DEFINED" keeps the header text returned by
	 * the middleware; any other value replaces it. For example, the "MDREVN" column shows
	 * "Revision".
	 */
	private static final List<String> HEADER_FIELDS_TITLE_B = Arrays.asList("Sel", "DEFINED", "DEFINED", //$NON-NLS-1$ //$NON-NLS-2$//$NON-NLS-3$//$NON-NLS-4$
			"Timestamp", "Size", "Extension", "DEFINED", "Revision", "DEFINED"); //$NON-NLS-1$ //$NON-NLS-2$//$NON-NLS-3$//$NON-NLS-4$//$NON-NLS-5$//$NON-NLS-6$
	/**
	 * Jobs are created by the prepare methods and fetched by the closure classes through
	 * accessors. A job field stays null until its prepare method has run.
	 */
	private Job jobCollectSelectedObjects = null;
	private Job jobShowRequestDialog_A = null;
	private Job jobCollectAllObjects = null;
	private Job jobShowRequestDialog_B = null;
	private Job jobShowRequestDialog_C = null;
	/**
	 * Shared by the B and C request flows. Whichever of prepareRequestJob3B or prepareRequestJob3C
	 * ran last decides which job access$52 returns.
	 */
	private Job requestJob3 = null;
	/**
	 * Shared by the B and C commit flows in the same way as requestJob3. It is returned by
	 * access$57.
	 */
	private Job commitJob = null;
	/**
	 * Set through access$53 and read through access$55. Only the closure classes use it.
	 */
	private boolean g_doCommit = false;
	/**
	 * Reset to false at the start of each copySVNFileToIfsFile call and set to true when that copy
	 * fails. The commit loops read it right after each call to decide whether to skip the row.
	 */
	private boolean g_uploadFailed = false;

	/**
	 * Stays true unless more than one object was selected. It is read by the closures through
	 * access$9.
	 */
	private boolean oneSelection = true;

	/*
	 * C O N S T R U C T O R ---------------------------------------------------
	 */
	/**
	 * DefaultConstructor.
	 */
	public SVNObjectRequestControllerDiff_Save1() {
		// The base constructor runs first, then the shared function and DDL definitions are loaded
		// before any job can use MdStore lookups.
		super();
		init();
	}

	/*
	 * P R I V A T E -----------------------------------------------------------
	 */
	/**
	 * Initialize.
	 */
	private void init() {
		// Static load of the function and DDL metadata that the request and commit methods later
		// query through MdStore by function name.
		Controller.loadFunctionsAndDdls();
	}
	/*
	 * P U B L I C -------------------------------------------------------------
	 */
	@Override
	public void controlObjectRequests(List<Object> selectedObjects, Integer sessionId, boolean defaultRepository) {
		// Reason tag read back by the closures through access$25.
		g_reason="SVN"; //$NON-NLS-1$
		this.g_sessionId = sessionId;
		// The first and last selections bound the comparison. With a single selection both refer
		// to the same object. An empty list throws IndexOutOfBoundsException here.
		Object selectedObject0 = selectedObjects.get(0);
		Object selectedObject1 = selectedObjects.get(selectedObjects.size() - 1);
		if (selectedObjects.size() > 1) {
			oneSelection = false;
		}
		MdLog.logDebug(LOG, "selectedObjects count: " + selectedObjects.size()); //$NON-NLS-1$
		// The session ID this call leaves in g_sessionId chooses the branch below: null does
		// nothing, a positive ID continues, and zero or a negative ID shows the connection error.
		this.determineSessionId(defaultRepository, new LocationObject("SVN Object Request Diffs", selectedObjects)); //$NON-NLS-1$
		// Selections that are not RepositoryResource instances leave the resource fields as they
		// were. determineRevisions then reads whatever those fields already hold.
		if (selectedObject0 instanceof RepositoryResource) {
			g_requestedRepositoryResource0 = (RepositoryResource) selectedObject0;
			g_requestedRepositoryResource = g_requestedRepositoryResource0;
		}
		if (selectedObject1 instanceof RepositoryResource) {
			g_requestedRepositoryResource1 = (RepositoryResource) selectedObject1;
		}
		if (g_sessionId != null) {
			if (g_sessionId > 0) {
				// Revisions are read and the collect job is scheduled only when a repository can
				// be determined for the session. Otherwise nothing further happens.
				if (determineMdSVNRepository()) {
					determineRevisions();
					prepareJobCollectSelectedObjects();
					// The collect job starts after a 20 ms delay. Its listener,
					// SVNObjectRequestControllerDiffSave1Closure2, continues the flow when the job
					// changes state.
					jobCollectSelectedObjects.schedule(20L);
				}
			}
			else {
				MessageDialog.openError(Display.getDefault().getActiveShell(), "Error establishing connection", //$NON-NLS-1$
						"The connection to the repository could not be opened, please contact your administrator"); //$NON-NLS-1$
			}
		}
	}
	/**
	 * Parses the revision strings of the first and last selected resources into g_startRevision
	 * and g_endRevision. A value that fails to parse, or a null resource, is logged and leaves
	 * that field at its previous value. When both revisions are equal, the start is reset to 0, so
	 * a single selection at revision 57 yields the range 0 to 57.
	 */
	private void determineRevisions() {
		try {
			String revision0 = g_requestedRepositoryResource0.getRevision();
			long rev0 = (Long.valueOf(revision0)).longValue();
			g_startRevision = rev0;
		} catch (Exception e) {
			MdLog.logError(e);
		}
		try {
			String revision1 = g_requestedRepositoryResource1.getRevision();
			long rev1 = (Long.valueOf(revision1)).longValue();
			g_endRevision = rev1;
		} catch (Exception e) {
			MdLog.logError(e);
		}

		if (g_endRevision == g_startRevision) {
			g_startRevision = 0;
		}
	}
	/**
	 * Prepare Job CollectObjects.
	 */
	private void prepareJobCollectSelectedObjects() {
		// The job body is in SVNObjectRequestControllerDiffSave1Closure and the listener in
		// Closure2. setUser(true) marks it as a user job, so Eclipse shows its progress to the
		// user.
		jobCollectSelectedObjects = new SVNObjectRequestControllerDiffSave1Closure(this, "Collect selected objects"); //$NON-NLS-1$
		jobCollectSelectedObjects.addJobChangeListener(new SVNObjectRequestControllerDiffSave1Closure2(this));
		jobCollectSelectedObjects.setUser(true);
	}

	/**
	 * Reads log entries with changed paths for the given paths over g_startRevision to
	 * g_endRevision. If that query throws, it retries once with -1 for both revisions. When the
	 * retry also fails the error is logged and null is returned, so callers must check for null.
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
	 * Walks the log of a fixed repository path through SVNLogClient and prints each changed path
	 * of every entry. The svnUrl argument is not read. Exceptions, both from the query and inside
	 * the handler, are printed to stderr and not rethrown.
	 */
	private void getAllLogEntries(String svnUrl) {
		try {
			final String svnPath = "/tags/hangman-1.4"; //$NON-NLS-1$
			SVNURL svnURL = SVNURL.parseURIEncoded(svnPath);
			SVNRevision pegSVNRevision = SVNRevision.HEAD;
			SVNRevision endSVNRevision = SVNRevision.HEAD;
			long endRevision = g_endRevision;
			// The peg and end revisions default to HEAD and move to g_endRevision only when that
			// revision is not below the start. With start 10 and end 57, both become revision 57.
			if (endRevision >= g_startRevision) {
				pegSVNRevision = SVNRevision.create(endRevision);
				endSVNRevision = SVNRevision.create(endRevision);
			}
			SVNLogClient svnLogClient = g_svnClientManager.getLogClient();
			SVNRevision startSVNRevision = SVNRevision.create(g_startRevision);
			svnLogClient.doLog(svnURL, new String[] {svnPath}, pegSVNRevision, startSVNRevision, endSVNRevision, false, true, 0L, new ISVNLogEntryHandler() {
				public void handleLogEntry(SVNLogEntry entry) throws SVNException {
					try {
						long maxRevision = 0;
						long entryRevision = entry.getRevision();
						if (entryRevision > maxRevision) {
							maxRevision = entryRevision;
						}
						Map<String, SVNLogEntryPath> logEntryPaths = entry.getChangedPaths();
						Collection<SVNLogEntryPath> logEntriesPaths = logEntryPaths.values();
						int counter = 0;
						for (SVNLogEntryPath logEntryPath : logEntriesPaths) {
							counter++;
							if (logEntryPath.getKind() == SVNNodeKind.FILE) {
								@SuppressWarnings("unused")
								String relPth = logEntryPath.getPath();
								@SuppressWarnings("unused")
								boolean isFile = true;
							}
							MdPrintHelper.printSVNLogEntryPath(LOG, logEntryPath);
							MdLog.logDebug(LOG,"counter: " + counter); //$NON-NLS-1$
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called from the collect job through access$14. A cancelled monitor clears g_hasMoreWorkToDo
	 * and stops the loop, and the closures read that flag through access$15 to stop the job chain.
	 */
	private void collectLogAndChangedPathEntries(Collection<SVNLogEntry> logEntries) {
		for (SVNLogEntry logEntry : logEntries) {
			if (g_monitor.isCanceled()) {
				g_hasMoreWorkToDo = false;
				break;
			}
			MdPrintHelper.printSVNLogEntry(LOG, logEntry);
			Map<String, SVNLogEntryPath> changedPathsMap = logEntry.getChangedPaths();
			collectChangedPathsEntries(changedPathsMap, logEntry);
		}

	}

	/**
	 * For each changed path of one log entry, reports the path and any copy source as a monitor
	 * subtask, then passes one path to evaluatePath. Cancellation stops the loop and clears
	 * g_hasMoreWorkToDo.
	 */
	private void collectChangedPathsEntries(Map<String, SVNLogEntryPath> changedPathsMap, SVNLogEntry logEntry) {
		Collection<SVNLogEntryPath> entryPathCollection = changedPathsMap.values();
		for (SVNLogEntryPath svnLogEntryPath : entryPathCollection) {
			if (g_monitor.isCanceled()) {
				g_hasMoreWorkToDo = false;
				break;
			}
			MdPrintHelper.printSVNLogEntryPath(LOG, svnLogEntryPath);
			g_monitor.subTask(svnLogEntryPath.getType() + " " + svnLogEntryPath.getPath() //$NON-NLS-1$
					+ (svnLogEntryPath.getCopyPath() != null ? " (from " + svnLogEntryPath.getCopyPath() + " revision " + svnLogEntryPath.getCopyRevision() + ")" : "")); //$NON-NLS-1$ //$NON-NLS-2$//$NON-NLS-3$//$NON-NLS-4$
			String copyPath = svnLogEntryPath.getCopyPath();
			// The copy source is preferred over the changed path. A path copied from "/trunk/a.c"
			// is evaluated as "/trunk/a.c", while an uncopied "/trunk/b.c" is evaluated as itself.
			if (copyPath == null || "".equals(copyPath)) { //$NON-NLS-1$
				copyPath = svnLogEntryPath.getPath();
			}
			evaluatePath(copyPath);
		}
	}
	/**
	 * setSystem(true) marks the dialog job as a system job, so it is not shown in the progress UI.
	 * Its listener is SVNObjectRequestControllerDiffSave1Closure5.
	 */
	private void prepareJobRequestDialog_A() {
		jobShowRequestDialog_A = new SVNObjectRequestControllerDiffSave1Closure4(this, "Request Dialog"); //$NON-NLS-1$
		jobShowRequestDialog_A.addJobChangeListener(new SVNObjectRequestControllerDiffSave1Closure5(this));
		jobShowRequestDialog_A.setSystem(true);
	}
	/**
	 * This method and prepareJobCollectAllSourceObjects both write jobCollectAllObjects, so the
	 * last one called decides which collector access$30 returns.
	 */
	private void prepareJobCollectAllObjects() {
		jobCollectAllObjects = new SVNObjectRequestControllerDiffSave1Closure6(this, "Collect objects"); //$NON-NLS-1$
		jobCollectAllObjects.addJobChangeListener(new SVNObjectRequestControllerDiffSave1Closure7(this));
		jobCollectAllObjects.setUser(true);
	}
	private void prepareJobCollectAllSourceObjects() {
		jobCollectAllObjects = new SVNObjectRequestControllerDiffSave1Closure8(this, "Collect source objects"); //$NON-NLS-1$
		jobCollectAllObjects.addJobChangeListener(new SVNObjectRequestControllerDiffSave1Closure9(this));
		jobCollectAllObjects.setUser(true);
	}

	/**
	 * Fills the model from a diff-status comparison of g_requestedUrl0 at the start revision with
	 * g_requestedUrl1 at the end revision. The handler receives only this controller. The added,
	 * modified and deleted lists read afterwards are the controller's own fields. Every entry is
	 * stamped MDREVN with the end revision, whichever list it came from.
	 */
	private void collectDiffEntries1()  {
		g_monitor.setTaskName("Collect differences between: "+g_requestedUrl0+" and "+g_requestedUrl1); //$NON-NLS-1$ //$NON-NLS-2$
		ITreeObject workObject = g_currentObject_B;
		// Current object B takes priority, and C is used only when B is null. The same choice
		// appears in every collector.
		if (workObject == null) {
			workObject = g_currentObject_C;
		}

		try {
			SVNURL svnurl0 = SVNURL.parseURIEncoded(g_requestedUrl0);
			SVNRevision rev0 = SVNRevision.create(g_startRevision);
			SVNURL svnurl1 = SVNURL.parseURIEncoded(g_requestedUrl1);
			SVNRevision rev1 = SVNRevision.create(g_endRevision);
			g_svnClientManager.getDiffClient().doDiffStatus(svnurl0, rev0, svnurl1, rev1, SVNDepth.INFINITY, true, 
					new SVNObjectRequestControllerDiffSave1Closure10(this));
		}
		catch (SVNException e) {
			MdLog.logError(LOG, e);
		}
		List<FileInformation> allFileInformations = new ArrayList<FileInformation>();
		FileInformation fi;
		if (! addedFiles.isEmpty()) {
			for (SVNDiffStatus svnDiffStatus : addedFiles) {
				// On cancellation the method returns before anything is added to workObject, so a
				// cancelled run leaves the model without any of the collected entries.
				if (g_monitor.isCanceled()) {
					g_hasMoreWorkToDo = false;
					return;
				}
				fi = new FileInformationSVN(svnDiffStatus, null, g_repositoryUrl, g_requestedParentUrl1, g_ignoreEntryController, workObject, null);
				fi.putField(new Field("MDREVN", String.valueOf(g_endRevision))); //$NON-NLS-1$
				allFileInformations.add(fi);
			}
		}
		if (! modifiedFiles.isEmpty()) {
			for (SVNDiffStatus svnDiffStatus : modifiedFiles) {
				if (g_monitor.isCanceled()) {
					g_hasMoreWorkToDo = false;
					return;
				}
				fi = new FileInformationSVN(svnDiffStatus, null, g_repositoryUrl, g_requestedParentUrl1, g_ignoreEntryController, workObject, null);
				fi.putField(new Field("MDREVN", String.valueOf(g_endRevision))); //$NON-NLS-1$
				allFileInformations.add(fi);
			}
		}
		if (! deletedFiles.isEmpty()) {
			for (SVNDiffStatus svnDiffStatus : deletedFiles) {
				if (g_monitor.isCanceled()) {
					g_hasMoreWorkToDo = false;
					return;
				}
				fi = new FileInformationSVN(svnDiffStatus, null, g_repositoryUrl, g_requestedParentUrl1, g_ignoreEntryController, workObject, null);
				fi.putField(new Field("MDREVN", String.valueOf(g_endRevision))); //$NON-NLS-1$
				allFileInformations.add(fi);
			}
		}
		// Entries reach the model only after all three lists have been converted, in the order
		// added, then modified, then deleted.
		for (FileInformation fileInformation : allFileInformations) {
			workObject.add(fileInformation);
		}

		g_monitor.setTaskName("Prepare dialog"); //$NON-NLS-1$
	}


	/**
	 * Compares g_requestedUrl0 at the start revision with g_requestedUrl1 at the end revision into
	 * three local lists. These lists are separate from the fields of the same names. It then finds
	 * revision bounds from the parent URL's log and collects deletions from the trunk log between
	 * them. The result is only printed to standard output; nothing is added to the model.
	 */
	private void collectDiffEntries2()  {
		org.tmatesoft.svn.core.wc.SVNWCClient svnWcClient = g_svnClientManager.getWCClient();
		org.tmatesoft.svn.core.wc.SVNStatusClient svnRegularStatusClient = g_svnClientManager.getStatusClient();
		org.tmatesoft.svn.core.wc.SVNDiffClient svnDiffClient = g_svnClientManager.getDiffClient();
		SVNLogClient svnLogClient = g_svnClientManager.getLogClient();
		List <SVNDiffStatus> modifiedFiles = new LinkedList<SVNDiffStatus>();
		List <SVNDiffStatus> addedFiles = new LinkedList<SVNDiffStatus>();
		List <SVNDiffStatus> deletedFiles = new LinkedList<SVNDiffStatus>();
		SVNRevision tag1Revision = SVNRevision.create(g_startRevision);
		SVNRevision tag2Revision = SVNRevision.create(g_endRevision);
		final String tag1Path   = g_requestedUrl0;
		final String tag2Path = g_requestedUrl1;

		try {
			SVNURL svnurl0 = SVNURL.parseURIEncoded(g_requestedUrl0);
			SVNRevision rev0 = SVNRevision.create(g_startRevision);
			SVNURL svnurl1 = SVNURL.parseURIEncoded(g_requestedUrl1);
			SVNRevision rev1 = SVNRevision.create(g_endRevision);
			g_svnClientManager.getDiffClient().doDiffStatus(svnurl0, rev0, svnurl1, rev1, 
					SVNDepth.INFINITY, true,
					new SVNObjectRequestControllerDiffSave1Closure11(this, addedFiles, deletedFiles, modifiedFiles));
		}
		catch (Exception e) {
			MdLog.logError(LOG, e);
		}

		// One-element arrays let the handler write the found revisions back, since the handler can
		// only capture final locals. Both stay -1 if the handler never sets them.
		final long[] startRev = new long[] {-1};
		final long[] endRev = new long[] {-1};
		try {
			// Walks the log of g_requestedParentUrl0 from HEAD down to revision 0, stopping on
			// copy. Closure12 receives the two tag paths and the arrays for their revisions.
			svnLogClient.doLog(
					SVNURL.parseURIEncoded(g_requestedParentUrl0),
					null, SVNRevision.UNDEFINED, SVNRevision.HEAD, SVNRevision.create(0), 
							true /*stop on copy*/, 
							true /*include changed paths*/, false /*include merged revisions*/, 0L /*= Unlimited*/, null,
							new SVNObjectRequestControllerDiffSave1Closure12(this, tag1Path, startRev, tag2Path, endRev));
		}
		catch (SVNException e1) {
			e1.printStackTrace();
		}

		final Map<String, SVNLogEntry> deletedEntries = new HashMap<String, SVNLogEntry>();

		try {
			// Walks the trunk log between endRev and startRev without stopping on copy. Closure13
			// adds to the local deleted list and fills deletedEntries keyed by path.
			svnLogClient.doLog(
					SVNURL.parseURIEncoded(g_repositoryUrl+"/trunk"), null, SVNRevision.UNDEFINED, SVNRevision.create(endRev[0]), SVNRevision.create(startRev[0]), //$NON-NLS-1$
					false /*don't stop on copy*/, true /*include changed paths*/, false /*include merged revisions*/, 0L /*= Unlimited*/, null,
					new SVNObjectRequestControllerDiffSave1Closure13(this, deletedFiles, deletedEntries));
		}
		catch (SVNException e) {
			e.printStackTrace();
		}


		// Prints one line per deleted path with its author, revision and log message.
		for (Iterator deletedFilesIter=deletedEntries.keySet().iterator(); deletedFilesIter.hasNext(); ) {
			String deletedPath = (String)deletedFilesIter.next();
			SVNLogEntry logEntry = (SVNLogEntry)deletedEntries.get(deletedPath);
			System.out.println("D " + deletedPath  + ", author: " + logEntry.getAuthor() + ", revision: " + logEntry.getRevision() + ", comment: " + logEntry.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$//$NON-NLS-3$//$NON-NLS-4$
		}
	}

	/**
	 * Builds the B or C children from the history of g_requestedFinalRepoAccessPath. Each changed
	 * path becomes a FileInformationSVN carrying its revision, commit date, time, timestamps and
	 * size. Entries outside the revision range or outside the requested URL are dropped. Entries
	 * are deduplicated by RELPTH, sorted, and added to the model only after the whole log is
	 * processed, so cancellation or a size lookup failure leaves the model unchanged.
	 */
	private void collectLogEntries() throws InterruptedException {
		Collection<SVNLogEntry> svnLogEntries = null;
		g_monitor.subTask("Collect all history for path: " + g_requestedFinalFullPath); //$NON-NLS-1$
		IModel workObject = g_currentObject_B;
		if (workObject == null) {
			workObject = g_currentObject_C;
		}
		// May return null when both log queries fail. The null check below then leaves the map
		// empty, and only the task names change.
		svnLogEntries = getAllLogEntries(new String[] { g_requestedFinalRepoAccessPath });

		// Keyed by RELPTH, so a later log entry for the same path replaces the stored one but
		// keeps its first insertion slot. That slot does not matter because the list is sorted
		// before use.
		Map<String, FileInformation> providedEntries = new LinkedHashMap<String, FileInformation>();
		if (svnLogEntries != null) {
			for (SVNLogEntry svnLogEntry : svnLogEntries) {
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
					FileInformation fi = new FileInformationSVN(svnLogEntryPath, null, g_repositoryUrl,
							g_requestedParentUrl1, g_ignoreEntryController, workObject, null);
					// MDREVN is taken from the log entry only when CPYPTH is not set. Copied paths
					// keep whatever revision FileInformationSVN assigned.
					if (!fi.isFieldValue("CPYPTH")) { //$NON-NLS-1$
						fi.putField(new Field("MDREVN", String.valueOf(revision))); //$NON-NLS-1$
					}
					fi.putField(new Field("MDCMTD", DateTimeUtil.getFormatedDate(date))); //$NON-NLS-1$
					fi.putField(new Field("MDCMTT", DateTimeUtil.getFormatedTime(date))); //$NON-NLS-1$
					// TIMSTP and SORT_TIMSTP are derived from the MDCMTD and MDCMTT values stored
					// just above, so those two fields must be written first.
					fi.putField(new Field("TIMSTP", DateTimeUtil.createTimestamp(fi.getFieldValue("MDCMTD"), fi.getFieldValue("MDCMTT")))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					fi.putField(new Field("SORT_TIMSTP", DateTimeUtil.createSortTimestamp(fi.getFieldValue("MDCMTD"), fi.getFieldValue("MDCMTT")))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					if (!fi.isFolder()) {
						try {
							String logEntryPath = svnLogEntryPath.getPath();
							// Deleted files get FILSIZE 0 without a repository lookup. Only the
							// other actions call getDir for the path at the entry's revision.
							if (fi.hasActionDelete()) {
								MdLog.logInfo("is delete of: " + fi.getFieldValue("OBJPTH") + fi.getFieldValue("MDOBJN")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
								fi.putField(new Field("FILSIZE", String.valueOf(0))); //$NON-NLS-1$
							}
							else {
								SVNDirEntry svnDirEntry = g_svnRepository.getDir(logEntryPath, revision, false, null);

								MdPrintHelper.printSVNDirEntry(LOG, svnDirEntry);

								long filesize = svnDirEntry.getSize();
								fi.putField(new Field("FILSIZE", String.valueOf(filesize))); //$NON-NLS-1$
								// FILSIZEKB uses whole kilobytes, with any non-zero size under
								// 1024 shown as 1: 0 bytes gives "0 KB", 500 gives "1 KB", 1024
								// gives "1 KB" and 5000 gives "4 KB", because the division
								// truncates.
								if (filesize > 0) {
									if (filesize < 1024) {
										filesize = 1;
									}
									else {
										filesize = filesize / 1024;
									}
								}
								fi.putField(new Field("FILSIZEKB", String.valueOf(filesize) + " KB")); //$NON-NLS-1$ //$NON-NLS-2$
							}
						}
						catch (SVNException e) {
							// A failed size lookup is reported through MdMessage with level 30,
							// and the method returns at once. Every entry collected so far is
							// discarded.
							new MdMessage(g_sessionId, 30, "not possible to get directoryEntries for: " //$NON-NLS-1$
									+ svnLogEntryPath.getPath(), e, true);
							return;
						}
					}
					// The earlier entry stored for the same RELPTH is only logged next to the new
					// one. The replacement below happens regardless.
					FileInformation fi2 = providedEntries.get(fi.getFieldValue("RELPTH")); //$NON-NLS-1$
					if (fi2 != null) {
						MdLog.logInfo("==>> compare fi2 to fi <<=="); //$NON-NLS-1$
						MdLog.logInfo("==>> path       : " + fi.getFieldValue("RELPTH")); //$NON-NLS-1$ //$NON-NLS-2$
						MdLog.logInfo("==>> Rev. stored: " + fi2.getFieldValue("MDREVN")); //$NON-NLS-1$ //$NON-NLS-2$
						MdLog.logInfo("==>> Rev. new   : " + fi.getFieldValue("MDREVN")); //$NON-NLS-1$ //$NON-NLS-2$
						MdLog.logInfo("==>> compare fi2 to fi <<=="); //$NON-NLS-1$
					}

					MdLog.logDebug(LOG, "startRev: " + g_startRevision + "/ endRev: " + g_endRevision); //$NON-NLS-1$ //$NON-NLS-2$
					MdLog.logDebug(LOG, "fi Revision : " + fi.getLongFieldValue("MDREVN")); //$NON-NLS-1$ //$NON-NLS-2$
					MdLog.logDebug(LOG, "fi folder   : " + fi.isFolder()); //$NON-NLS-1$
					MdLog.logDebug(LOG, "requestedUrl1: " + g_requestedUrl1); //$NON-NLS-1$
					MdLog.logDebug(LOG, "OBJPTH: " + fi.getFieldValue("OBJPTH")); //$NON-NLS-1$ //$NON-NLS-2$
					// The range is inclusive at both ends: with start 0 and end 57, revisions 0
					// and 57 pass and revision 58 is skipped.
					if (g_startRevision <= fi.getLongFieldValue("MDREVN") && fi.getLongFieldValue("MDREVN") <= g_endRevision) { //$NON-NLS-1$
						boolean useEntry = false;
						// A file is kept when the requested URL begins with its OBJPTH, and any
						// entry is kept when its OBJPTH begins with the requested URL. With
						// g_requestedUrl1 "/trunk/src", a file under "/trunk" and an entry under
						// "/trunk/src/x" are both kept, while a folder at "/trunk" is not.
						if (!fi.isFolder() && g_requestedUrl1.startsWith(fi.getFieldValue("OBJPTH"))) { //$NON-NLS-1$
							useEntry = true;
						}
						if (fi.getFieldValue("OBJPTH").startsWith(g_requestedUrl1)) { //$NON-NLS-1$
							useEntry = true;
						}
						if (useEntry) {
							g_monitor.subTask(svnLogEntryPath.getType() + "\t" + svnLogEntryPath.getPath() //$NON-NLS-1$
									+ (svnLogEntryPath.getCopyPath() != null ? " (from " //$NON-NLS-1$
											+ svnLogEntryPath.getCopyPath() + " revision " //$NON-NLS-1$
											+ svnLogEntryPath.getCopyRevision() + ")" : "")); //$NON-NLS-1$ //$NON-NLS-2$
							// The short sleep can throw InterruptedException, which this method
							// passes on to its caller.
							Thread.sleep(1);
							providedEntries.put(fi.getFieldValue("RELPTH"), fi); //$NON-NLS-1$
						}
					}
				}
			}
		}
		g_monitor.setTaskName("Objects collected - sort"); //$NON-NLS-1$
		Thread.sleep(10);
		Collection<FileInformation> finalEntries = providedEntries.values();
		List<FileInformation> finalEntriesList = new ArrayList<FileInformation>(finalEntries);
		// The sort uses FileInformation's natural ordering, so the insertion order of the map has
		// no effect on the displayed order.
		Collections.sort(finalEntriesList);
		for (FileInformation fileInformation : finalEntriesList) {
			// Each entry goes to B when B exists and to C otherwise, matching the workObject
			// choice above.
			if (g_currentObject_B != null) {
				g_currentObject_B.add(fileInformation);
			}
			else {
				g_currentObject_C.add(fileInformation);
			}
		}
		g_monitor.setTaskName("Prepare dialog"); //$NON-NLS-1$
	}
	/**
	 * Converts three lists of SVNInformation log entries into model children. The results are
	 * merged in the order added, modified, deleted, so for a shared RELPTH the deleted entry
	 * replaces the modified one, which in turn replaces the added one. The merged entries are then
	 * sorted and attached to B, or to C when B is null.
	 */
	protected void processFiles(List<SVNInformation> addedFiles, List<SVNInformation> modifiedFiles, List<SVNInformation> deletedFiles) throws InterruptedException {
		IModel workObject = g_currentObject_B;
		if (workObject == null) {
			workObject = g_currentObject_C;
		}
		Map<String, FileInformation> providedEntries = new LinkedHashMap<String, FileInformation>();
		Map<String, FileInformation> providedEntriesA = processFiles(addedFiles, workObject);
		if (providedEntriesA != null) {
			if (!providedEntriesA.isEmpty()) {
				providedEntries.putAll(providedEntriesA);
			}
		}
		Map<String, FileInformation> providedEntriesM = processFiles(modifiedFiles, workObject);
		if (providedEntriesM != null) {
			if (!providedEntriesM.isEmpty()) {
				providedEntries.putAll(providedEntriesM);
			}
		}
		Map<String, FileInformation> providedEntriesD = processFiles(deletedFiles, workObject);
		if (providedEntriesD != null) {
			if (!providedEntriesD.isEmpty()) {
				providedEntries.putAll(providedEntriesD);
			}
		}
		g_monitor.setTaskName("Objects collected - sort"); //$NON-NLS-1$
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
		g_monitor.setTaskName("Prepare dialog"); //$NON-NLS-1$
	}

	/**
	 * Builds one FileInformationSVN per changed path of each log entry, keyed by RELPTH, with the
	 * same revision, date, timestamp and size fields as collectLogEntries. Unlike that method, it
	 * applies no revision range or URL filter and has no cancellation check. A failed size lookup
	 * is reported but the entry is still kept, without size fields.
	 */
	private Map<String, FileInformation>  processFiles(List<SVNInformation> collectedFiles, IModel workObject) throws InterruptedException {
		Map<String, FileInformation> providedEntries = new LinkedHashMap<String, FileInformation>();
		if (addedFiles == null || addedFiles.isEmpty()) {
			return providedEntries;
		}
		for (SVNInformation svnInformation : collectedFiles) {
			SVNLogEntry svnLogEntry = svnInformation.getLogEntry();
			long revision = svnLogEntry.getRevision();
			Date date = svnLogEntry.getDate();
			Collection<SVNLogEntryPath> svnLogEntriesPaths = svnLogEntry.getChangedPaths().values();
			for (SVNLogEntryPath svnLogEntryPath : svnLogEntriesPaths) {
				FileInformation fi = new FileInformationSVN(svnLogEntryPath, null, g_repositoryUrl,
						g_requestedParentUrl1, g_ignoreEntryController, workObject, null);
				if (!fi.isFieldValue("CPYPTH")) { //$NON-NLS-1$
					fi.putField(new Field("MDREVN", String.valueOf(revision))); //$NON-NLS-1$
				}
				fi.putField(new Field("MDCMTD", DateTimeUtil.getFormatedDate(date))); //$NON-NLS-1$
				fi.putField(new Field("MDCMTT", DateTimeUtil.getFormatedTime(date))); //$NON-NLS-1$
				fi.putField(new Field("TIMSTP", DateTimeUtil.createTimestamp(fi.getFieldValue("MDCMTD"), fi.getFieldValue("MDCMTT")))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				fi.putField(new Field("SORT_TIMSTP", DateTimeUtil.createSortTimestamp(fi.getFieldValue("MDCMTD"), fi.getFieldValue("MDCMTT")))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				if (!fi.isFolder()) {
					try {
						String logEntryPath = svnLogEntryPath.getPath();
						if (fi.hasActionDelete()) {
							MdLog.logInfo("is delete of: " + fi.getFieldValue("OBJPTH") + fi.getFieldValue("MDOBJN")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
							fi.putField(new Field("FILSIZE", String.valueOf(0))); //$NON-NLS-1$
						}
						else {
							SVNDirEntry svnDirEntry = g_svnRepository.getDir(logEntryPath, revision, false, null);

							MdPrintHelper.printSVNDirEntry(LOG, svnDirEntry);

							long filesize = svnDirEntry.getSize();
							fi.putField(new Field("FILSIZE", String.valueOf(filesize))); //$NON-NLS-1$
							if (filesize > 0) {
								if (filesize < 1024) {
									filesize = 1;
								}
								else {
									filesize = filesize / 1024;
								}
							}
							fi.putField(new Field("FILSIZEKB", String.valueOf(filesize) + " KB")); //$NON-NLS-1$ //$NON-NLS-2$
						}
					}
					catch (SVNException e) {
						new MdMessage(g_sessionId, 30, "not possible to get directoryEntries for: " //$NON-NLS-1$
								+ svnLogEntryPath.getPath(), e, true);
					}
				}
				g_monitor.subTask(svnLogEntryPath.getType() + "\t" + svnLogEntryPath.getPath() //$NON-NLS-1$
						+ (svnLogEntryPath.getCopyPath() != null ? " (from " //$NON-NLS-1$
								+ svnLogEntryPath.getCopyPath() + " revision " //$NON-NLS-1$
								+ svnLogEntryPath.getCopyRevision() + ")" : "")); //$NON-NLS-1$ //$NON-NLS-2$
				Thread.sleep(1);
				providedEntries.put(fi.getFieldValue("RELPTH"), fi); //$NON-NLS-1$
			}
		}
		return providedEntries;
	}

	/**
	 * System job for the B request dialog, with its listener in
	 * SVNObjectRequestControllerDiffSave1Closure15.
	 */
	private void prepareJobRequestDialog_B() {
		jobShowRequestDialog_B = new SVNObjectRequestControllerDiffSave1Closure14(this, "Request Dialog"); //$NON-NLS-1$
		jobShowRequestDialog_B.addJobChangeListener(new SVNObjectRequestControllerDiffSave1Closure15(this));
		jobShowRequestDialog_B.setSystem(true);
	}

	/**
	 * System job for the C source dialog. It is returned through access$48 once prepared.
	 */
	private void prepareJobRequestDialog_C() {
		jobShowRequestDialog_C = new SVNObjectRequestControllerDiffSave1Closure16(this, "Request Source Dialog"); //$NON-NLS-1$
		jobShowRequestDialog_C.addJobChangeListener(new SVNObjectRequestControllerDiffSave1Closure17(this));
		jobShowRequestDialog_C.setSystem(true);
	}


	/**
	 * Prepare Job to request objets.
	 */
	private void prepareRequestJob3B() {
		// Job for the B request step. It overwrites any C request job held in requestJob3.
		requestJob3 = new SVNObjectRequestControllerDiffSave1Closure18(this, "Request objects"); //$NON-NLS-1$
		requestJob3.addJobChangeListener(new SVNObjectRequestControllerDiffSave1Closure19(this));
		requestJob3.setUser(true);
	}
	/**
	 * Prepare Job to request objets.
	 */
	private void prepareRequestJob3C() {
		// Job for the C request step. It overwrites any B request job held in requestJob3.
		requestJob3 = new SVNObjectRequestControllerDiffSave1Closure20(this, "Request source objects"); //$NON-NLS-1$
		requestJob3.addJobChangeListener(new SVNObjectRequestControllerDiffSave1Closure21(this));
		requestJob3.setUser(true);
	}
	/**
	 * Prepare commit job
	 */
	private void prepareCommitJobB() {
		// Job for the B commit step. It shares commitJob with the C variant.
		commitJob = new SVNObjectRequestControllerDiffSave1Closure22(this, "Commit objects"); //$NON-NLS-1$
		commitJob.addJobChangeListener(new SVNObjectRequestControllerDiffSave1Closure23(this));
		commitJob.setUser(true);
	}
	/**
	 * Prepare commit job
	 */
	private void prepareCommitJobC() {
		// Job for the C commit step. It shares commitJob with the B variant.
		commitJob = new SVNObjectRequestControllerDiffSave1Closure24(this, "Commit source objects"); //$NON-NLS-1$
		commitJob.addJobChangeListener(new SVNObjectRequestControllerDiffSave1Closure25(this));
		commitJob.setUser(true);
	}
	/**
	 * Refreshes B from its middleware response. When the reply has no SCREEN container, nothing
	 * changes. Otherwise it copies request codes and update fields, rebuilds the headers in
	 * HEADER_FIELDS_B order, and applies response rows to the selected children. Each selected
	 * child's Selection field is then rebuilt from its ERRROW and IGNROW flags.
	 */
	private void updateCurrentModel_B() {
		// now we read the output operation and refill the current model
		Operation operation = g_currentObject_B.getResponseOperation();
		if (operation.getContainer("SCREEN") != null) { //$NON-NLS-1$
			Container screenContainer = operation.getContainer("SCREEN"); //$NON-NLS-1$
			// clear actions and set the new ones
			g_currentObject_B.setRequestCodes(operation.getRequestCodes());
			String function = g_currentObject_B.getDETAIL_FUNCTION();
			g_currentObject_B.addUpdateFields(screenContainer.getFieldMap(function));
			// first update the headers
			Map<String, Item> headerItemsNew = new LinkedHashMap<String, Item>();
			Map<String, Item> headerItems = screenContainer.getHeaders(function);
			String headerFieldName = null;
			int headerCounter = 0;
			String headerTitle = null;
			Item item = null;
			for (final Iterator<String> itHeaderFields = HEADER_FIELDS_B.iterator(); itHeaderFields.hasNext();) {
				// get the field from the new headers
				headerFieldName = itHeaderFields.next();
				headerTitle = HEADER_FIELDS_TITLE_B.get(headerCounter);
				item = headerItems.get(headerFieldName);
				// A column missing from the response still gets a header, with the field name as
				// its text, so the column set always matches HEADER_FIELDS_B.
				if (item == null) {
					item = new Item(headerFieldName, headerFieldName);
				}
				if (!headerTitle.equals("DEFINED")) { // use the preset title //$NON-NLS-1$
					item.setValue(headerTitle);
				}
				headerItemsNew.put(headerFieldName, item);
				headerCounter++;
			}
			g_currentObject_B.setHeaders(headerItemsNew);
			List<Row> rows = screenContainer.getRows();
			ITreeObject[] fis = g_currentObject_B.getChildren();
			int counter = 0;
			// counter advances only on selected children, so response row n is applied to the n-th
			// selected child. This matches requestObject_B, which sends only selected children, in
			// child order.
			for (ITreeObject fi : fis) {
				if (fi.isFieldValue("Selection")) { //$NON-NLS-1$
					// When the response has fewer rows than there are selected children, the extra
					// children keep their fields but still have Selection rebuilt.
					if (rows.size() > counter) {
						Row row = rows.get(counter);
						if (row != null) {
							fi.addUpdateFields(row.getSortedItemsMapAsFieldsOld(function));
						}
					}
					// An ignored row, with or without an error, gets three "false" values. An
					// error row that is not ignored gets "false", "false", "true", and every other
					// row gets three "true" values.
					if (fi.isFieldValue("ERRROW")) { //$NON-NLS-1$
						if (fi.isFieldValue("IGNROW")) { //$NON-NLS-1$
							fi.putField(new Field("Selection", "Selection", "false", "false", "false", "B",1)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
						}
						else {
							fi.putField(new Field("Selection", "Selection", "false", "false", "true", "B" ,1)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
						}
					}
					else if (fi.isFieldValue("IGNROW")) { //$NON-NLS-1$
						fi.putField(new Field("Selection", "Selection", "false", "false", "false", "B",1)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
					}
					else {
						fi.putField(new Field("Selection", "Selection", "true", "true", "true", "B",1)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
					}
					counter++;
				}
			}
		}
	}
	/**
	 * C counterpart of updateCurrentModel_B. Headers follow HEADER_FIELDS_C and keep the response
	 * titles. Each child that receives a response row also takes the fields of C and the session
	 * ID. An error row that is not ignored gets three "true" values here, where the B variant sets
	 * the first two to "false".
	 */
	private void updateCurrentModel_C() {
		// now we read the output operation and refill the current model
		Operation operation = g_currentObject_C.getResponseOperation();
		if (operation.getContainer("SCREEN") != null) { //$NON-NLS-1$
			Container screenContainer = operation.getContainer("SCREEN"); //$NON-NLS-1$
			// clear actions and set the new ones
			g_currentObject_C.setRequestCodes(operation.getRequestCodes());
			String function = g_currentObject_C.getDETAIL_FUNCTION();
			g_currentObject_C.addUpdateFields(screenContainer.getFieldMap(function));
			// first update the headers
			Map<String, Item> headerItemsNew = new LinkedHashMap<String, Item>();
			Map<String, Item> headerItems = screenContainer.getHeaders(function);
			String headerFieldName = null;
			Item item = null;
			for (final Iterator<String> itHeaderFields = HEADER_FIELDS_C.iterator(); itHeaderFields.hasNext();) {
				// get the field from the new headers
				headerFieldName = itHeaderFields.next();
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
			int counter = 0;
			for (ITreeObject fi : fis) {
				if (fi.isFieldValue("Selection")) { //$NON-NLS-1$
					if (rows.size() > counter) {
						Row row = rows.get(counter);
						if (row != null) {
							fi.addUpdateFields(row.getSortedItemsMapAsFieldsOld(function));
							fi.putFieldsFrom(g_currentObject_C);
							fi.setSessionId(g_sessionId);
						}
					}
					if (fi.isFieldValue("ERRROW")) { //$NON-NLS-1$
						if (fi.isFieldValue("IGNROW")) { //$NON-NLS-1$
							fi.putField(new Field("Selection", "Selection", "false", "false", "false","B" , 1)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
						}
						else {
							fi.putField(new Field("Selection", "Selection", "true", "true", "true", "B",1)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
						}
					}
					else if (fi.isFieldValue("IGNROW")) { //$NON-NLS-1$
						fi.putField(new Field("Selection", "Selection", "false", "false", "false", "B",1)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
					}
					else {
						fi.putField(new Field("Selection", "Selection", "true", "true", "true", "B",1)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
					}
					counter++;
				}
			}
		}
	}
	/**
	 * Request Objects
	 * @throws UserException 
	 */
	private void requestObject_B(String description) throws UserException {
		// Sends the selected children of B to the middleware under DETAIL_FUNCTION, in packets
		// that each cover at most KEYMAX children. The reply to the first packet becomes the
		// total, and the grid rows of later replies are appended to it. An ERRFND flag from any
		// packet is carried into the total. It also records the count and byte total of the
		// selected files in g_fileInformation.
		Operation totalOutOperation = null;
		Operation operation = new Operation();
		Container container = new Container("GLOBAL"); //$NON-NLS-1$
		container.add(FIELD_LANGID);
		container.addField("FUNCTION", g_currentObject_B.getDETAIL_FUNCTION()); //$NON-NLS-1$
		operation.add(container);
		// This KEYLIST container is reused for every packet. Each packet's grid is added to it
		// after the previous grid has been cleared.
		container = new Container("KEYLIST"); //$NON-NLS-1$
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
		ITreeObject[] fis =  g_currentObject_B.getChildren();
		totalFis = fis.length;
		// Packets are counted over all children, not only the selected ones. With KEYMAX 50 and
		// 120 children, the packets cover indexes 0 to 49, 50 to 99 and 100 to 119, giving three
		// calls even when a packet holds no selected row. The loop advances only when KEYMAX is
		// positive.
		if (totalFis < endIndex) {
			endIndex = totalFis;
		}
		boolean errfndValue = false;
		while (totalFis > fisCounter) {
			Rows rows = new Rows();// clear rows to allow for a complete new transfer
			container.setGrids(null);
			for (int i=startIndex; i<endIndex; i++) {
				ITreeObject fi = fis[i];
				if (fi.isFieldValue("Selection")) { //$NON-NLS-1$
					Row row = new Row(rowNrCounter);
					for (final Iterator<String> iterator = keynams.iterator(); iterator.hasNext();) {
						String keynam = iterator.next();
						Field field = fi.getFieldsField(keynam);
						if (field != null) {
							row.add(new Item(fi.getFieldsField(keynam)));
						}
					}
					rows.add(row);
					rowNrCounter++;
					totalFileSizeRequested += fi.getLongFieldValue("FILSIZE"); //$NON-NLS-1$
					totalFilesRequestedCounter++;
				}
				fisCounter++;
			}
			Grid grid = new Grid(keygrd);
			grid.setRows(rows);
			container.add(grid);
			// The description grows with each packet: "x" becomes "x1_", then "x1_2_", then
			// "x1_2_3_".
			description += packageCounter + "_"; //$NON-NLS-1$
			Operation outOperation = ConnectionController.runMiddleware(g_currentObject_B, Operation.class, operation, description);
			// Later replies are merged into the first one. Every reply therefore needs a SCREEN
			// container, and the merge needs its KEYGRD grid.
			if (packageCounter>1) {
				if (!errfndValue) {
					if (outOperation.getContainer("SCREEN").isFieldValue("ERRFND")) { //$NON-NLS-1$ //$NON-NLS-2$
						totalOutOperation.getContainer("SCREEN").setFieldValue("ERRFND","true"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						errfndValue = true;
					}
				}
				totalOutOperation.getContainer("SCREEN").getGrid(keygrd).getRows().getRows().addAll(outOperation.getContainer("SCREEN").getGrid(keygrd).getRows().getRows()); //$NON-NLS-1$ //$NON-NLS-2$
			}
			else {
				if (outOperation.getContainer("SCREEN").isFieldValue("ERRFND")) { //$NON-NLS-1$ //$NON-NLS-2$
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
		// These totals feed the commit monitor, so the request step must run before commitObject_B
		// or commitObject_C.
		g_fileInformation.setTotalFiles(totalFilesRequestedCounter);
		g_fileInformation.setTotalFileSize(totalFileSizeRequested);
		g_currentObject_B.setOnlyResponseOperation(totalOutOperation);
	}
	/**
	 * Request Objects
	 * @throws UserException 
	 */
	private void requestObject_C(String description) throws UserException {
		Operation totalOutOperation = null;
		Operation operation = new Operation();
		Container container = new Container("GLOBAL"); //$NON-NLS-1$
		container.add(FIELD_LANGID);
		container.addField("FUNCTION", g_currentObject_C.getDETAIL_FUNCTION()); //$NON-NLS-1$
		operation.add(container);
		container = new Container("KEYLIST"); //$NON-NLS-1$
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
		ITreeObject[] fis =  g_currentObject_C.getChildren();
		totalFis = fis.length;
		if (totalFis < endIndex) {
			endIndex = totalFis;
		}
		boolean errfndValue = false;
		while (totalFis > fisCounter) {
			Rows rows = new Rows();// clear rows to allow for a complete new transfer
			container.setGrids(null);
			for (int i=startIndex; i<endIndex; i++) {
				ITreeObject fi = fis[i];
				if (fi.isFieldValue("Selection")) { //$NON-NLS-1$
					Row row = new Row(rowNrCounter);
					for (final Iterator<String> iterator = keynams.iterator(); iterator.hasNext();) {
						String keynam = iterator.next();
						Field field = fi.getFieldsField(keynam);
						if (field != null) {
							row.add(new Item(fi.getFieldsField(keynam)));
						}
					}
					rows.add(row);
					rowNrCounter++;
					totalFileSizeRequested += fi.getLongFieldValue("FILSIZE"); //$NON-NLS-1$
					totalFilesRequestedCounter++;
				}
				fisCounter++;
			}
			Grid grid = new Grid(keygrd);
			grid.setRows(rows);
			container.add(grid);
			description += packageCounter + "_"; //$NON-NLS-1$
			Operation outOperation = ConnectionController.runMiddleware(g_currentObject_C, Operation.class, operation, description);
			if (packageCounter>1) {
				if (!errfndValue) {
					if (outOperation.getContainer("SCREEN").isFieldValue("ERRFND")) { //$NON-NLS-1$ //$NON-NLS-2$
						totalOutOperation.getContainer("SCREEN").setFieldValue("ERRFND","true");// reset field //$NON-NLS-1$ //$NON-NLS-2$
						errfndValue = true;
					}
				}
				totalOutOperation.getContainer("SCREEN").getGrid(keygrd).getRows().getRows().addAll(outOperation.getContainer("SCREEN").getGrid(keygrd).getRows().getRows()); //$NON-NLS-1$
			}
			else {
				if (outOperation.getContainer("SCREEN").isFieldValue("ERRFND")) { //$NON-NLS-1$ //$NON-NLS-2$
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
		g_fileInformation.setTotalFiles(totalFilesRequestedCounter);
		g_fileInformation.setTotalFileSize(totalFileSizeRequested);
		g_currentObject_C.setOnlyResponseOperation(totalOutOperation);
	}
	/**
	 * Commit Objects
	 * @throws UserException 
	 */
	private void commitObject_B() throws UserException {
		// Commits the selected non-folder children of B under DETAIL_FUNCTION_2 in KEYMAX-sized
		// packets. Before a file's row is sent, its content is copied to the IFS path in CMTPTH,
		// except for deletions. A failed copy leaves the file out of the packet. Replies are
		// merged as in requestObject_B, and the merged result replaces B's response operation.
		Operation totalOutOperation = null;
		String detailFunction = (g_currentObject_B.getDETAIL_FUNCTION_2());
		Operation outputOperation = new Operation();
		Container outputContainer = new Container("GLOBAL"); //$NON-NLS-1$
		outputContainer.add(FIELD_LANGID);
		outputContainer.addField("FUNCTION", detailFunction); //$NON-NLS-1$
		outputOperation.add(outputContainer);
		outputContainer = new Container("KEYLIST"); //$NON-NLS-1$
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
		ITreeObject[] fis =  g_currentObject_B.getChildren();
		totalFis = fis.length;
		if (totalFis < endIndex) {
			endIndex = totalFis;
		}
		boolean errfndValue = false;
		String cmtpthValue = g_currentObject_B.getFieldValue("CMTPTH"); //$NON-NLS-1$
		// The monitor total comes from the file totals recorded during the request step.
		g_monitor.beginTask("Committing total "+g_fileInformation.getTotalFiles()+" / total filesize: "+g_fileInformation.getTotalFileSize(), g_fileInformation.getTotalFileSizeForMonitor()); //$NON-NLS-1$ //$NON-NLS-2$
		while (totalFis > fisCounter) {
			Rows rows = new Rows();// clear rows to allow for a complete new transfer
			outputContainer.setGrids(null);
			for (int i=startIndex; i<endIndex; i++) {
				ITreeObject fi = fis[i];
				if (fi.isFieldValue("Selection") && ! fi.isFolder()) { //$NON-NLS-1$
					Row outputRow = new Row(rowNrCounter);
					if (!fi.isFolder()) {
						g_monitor.subTask("Committing file: " + FilenameUtils.concat(fi.getFieldValue("OBJPTH"), fi.getFieldValue("MDOBJN"))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						if (! ((FileInformation) fi).hasActionDelete())  {
							copySVNFileToIfsFile(cmtpthValue, fi);
							// continue skips the fisCounter increment at the bottom of the loop,
							// so the extra increment here keeps fisCounter equal to the number of
							// children processed.
							if (g_uploadFailed) {
								fisCounter++;
								continue;
							}
						}
						// FILSIZE must parse as an int. Progress advances by size divided by the
						// factor; for example, with a factor of 1024, a FILSIZE of 20480 adds 20
						// units. Deleted files carry FILSIZE 0 and add nothing.
						g_monitor.worked(Integer.parseInt(fi.getFieldValue("FILSIZE"))/g_fileInformation.getFactor()); //$NON-NLS-1$
					}
					for (final Iterator<String> iterator = keynams.iterator(); iterator.hasNext();) {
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
			// Descriptions are numbered per packet, such as "commitObject_B_commit_1_", then
			// "commitObject_B_commit_2_".
			Operation outOperation = ConnectionController.runMiddleware(g_currentObject_B, Operation.class, outputOperation, "commitObject_B_commit_"+packageCounter+"_"); //$NON-NLS-1$ //$NON-NLS-2$
			if (packageCounter>1) {
				if (!errfndValue) {
					if (outOperation.getContainer("SCREEN").isFieldValue("ERRFND")) { //$NON-NLS-1$ //$NON-NLS-2$
						totalOutOperation.getContainer("SCREEN").setFieldValue("ERRFND","true");// reset field //$NON-NLS-1$ //$NON-NLS-2$
						errfndValue = true;
					}
				}
				totalOutOperation.getContainer("SCREEN").getGrid(keygrd).getRows().getRows().addAll(outOperation.getContainer("SCREEN").getGrid(keygrd).getRows().getRows()); //$NON-NLS-1$
			}
			else {
				if (outOperation.getContainer("SCREEN").isFieldValue("ERRFND")) { //$NON-NLS-1$ //$NON-NLS-2$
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
		g_monitor.done();
		g_currentObject_B.setOnlyResponseOperation(totalOutOperation);
	}
	/**
	 * Commit Objects
	 * @throws UserException 
	 */
	private void commitObject_C() throws UserException {
		Operation totalOutOperation = null;
		String detailFunction = (g_currentObject_C.getDETAIL_FUNCTION_2());
		Operation outputOperation = new Operation();
		Container outputContainer = new Container("GLOBAL"); //$NON-NLS-1$
		outputContainer.add(FIELD_LANGID);
		outputContainer.addField("FUNCTION", detailFunction); //$NON-NLS-1$
		outputOperation.add(outputContainer);
		outputContainer = new Container("KEYLIST"); //$NON-NLS-1$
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
		ITreeObject[] fis =  g_currentObject_C.getChildren();
		totalFis = fis.length;
		if (totalFis < endIndex) {
			endIndex = totalFis;
		}
		boolean errfndValue = false;
		String cmtpthValue = g_currentObject_C.getFieldValue("CMTPTH"); //$NON-NLS-1$
		g_monitor.beginTask("Committing total "+g_fileInformation.getTotalFiles()+" / total filesize: "+g_fileInformation.getTotalFileSize(), g_fileInformation.getTotalFileSizeForMonitor()); //$NON-NLS-1$ //$NON-NLS-2$
		while (totalFis > fisCounter) {
			Rows rows = new Rows();// clear rows to allow for a complete new transfer
			outputContainer.setGrids(null);
			for (int i=startIndex; i<endIndex; i++) {
				ITreeObject fi = fis[i];
				if (fi.isFieldValue("Selection") && ! fi.isFolder()) { //$NON-NLS-1$
					Row outputRow = new Row(rowNrCounter);
					if (!fi.isFolder()) {
						g_monitor.subTask("Committing file: " + FilenameUtils.concat(fi.getFieldValue("OBJPTH"), fi.getFieldValue("MDOBJN"))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						if (! ((FileInformation) fi).hasActionDelete())  {
							copySVNFileToIfsFile(cmtpthValue, fi);
							// As in the B commit, the added increment makes up for the one skipped
							// by continue.
							if (g_uploadFailed) {
								fisCounter++;
								continue;
							}
						}
						g_monitor.worked(Integer.parseInt(fi.getFieldValue("FILSIZE"))/g_fileInformation.getFactor()); //$NON-NLS-1$
					}
					for (final Iterator<String> iterator = keynams.iterator(); iterator.hasNext();) {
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
			Operation outOperation = ConnectionController.runMiddleware(g_currentObject_C, Operation.class, outputOperation, "commitObject_C_commit_"+packageCounter+"_"); //$NON-NLS-1$ //$NON-NLS-2$
			if (packageCounter>1) {
				if (!errfndValue) {
					if (outOperation.getContainer("SCREEN").isFieldValue("ERRFND")) { //$NON-NLS-1$ //$NON-NLS-2$
						totalOutOperation.getContainer("SCREEN").setFieldValue("ERRFND","true");// reset field //$NON-NLS-1$ //$NON-NLS-2$
						errfndValue = true;
					}
				}
				totalOutOperation.getContainer("SCREEN").getGrid(keygrd).getRows().getRows().addAll(outOperation.getContainer("SCREEN").getGrid(keygrd).getRows().getRows()); //$NON-NLS-1$
			}
			else {
				if (outOperation.getContainer("SCREEN").isFieldValue("ERRFND")) { //$NON-NLS-1$ //$NON-NLS-2$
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
		g_monitor.done();
		g_currentObject_C.setOnlyResponseOperation(totalOutOperation);
	}
	/**
	 * Streams the file content at revision MDREVN from ENTPTH into the IFS file CMTOBJ under
	 * CMTPTH. SVN, AS400 security and IO failures are logged and flagged, so the caller skips
	 * the commit row.
	 */
	private void copySVNFileToIfsFile(String cmtpthValue, ITreeObject fileInformation) {
		long starttime = System.currentTimeMillis();
		// Cleared first so the caller sees only the outcome of this copy.
		g_uploadFailed = false;
		SVNProperties fileProperties = new SVNProperties();
		try {
			if (! fileInformation.isFolder()) {
				// The AS400 connection comes from the repository registered for the current
				// session ID.
				AS400 as400 = ((Repository) ConnectionController.getRepositoriesWithSession().get(g_sessionId)).getiSeriesSession().getAs400();
				IFSFile ifsFile = MdFileUtil.createIFSFile(as400, g_sessionId, cmtpthValue, fileInformation.getFieldValue("CMTOBJ")); //$NON-NLS-1$
				// createNewFile returns false when the file already exists. The copy continues
				// either way, and the result is only logged.
				boolean ifsFileCreate = ifsFile.createNewFile();
				MdLog.logInfo(">>>>>>>>>>>>>>>>>>>>>> IFSFile: "+cmtpthValue+" / "+fileInformation.getFieldValue("CMTOBJ")+" / create: "+ifsFileCreate+"<<<<<<<<<<<<<<<<<<<<<<"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
				IFSFileOutputStream ifsfos = new IFSFileOutputStream(ifsFile);
	           	String entryPath = fileInformation.getFieldValue("ENTPTH"); //$NON-NLS-1$
				// getFile writes the file content at revision MDREVN directly into the IFS output
				// stream.
				g_svnRepository.getFile(entryPath, fileInformation.getLongFieldValue("MDREVN"), fileProperties, ifsfos); //$NON-NLS-1$
	           	MdLog.logInfo(">>>>>>>>>>>>>>>>>>>>>>>> written for commit! <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<"); //$NON-NLS-1$
				// The stream is flushed and closed before the debug read-back, so the read sees
				// the written content.
				ifsfos.flush();
				ifsfos.close();
				// With debug logging on, the whole file is read back line by line and logged.
				// Failures in this read-back are only logged and do not set g_uploadFailed.
				if (MdPlugin.LOG_DEBUG) {
		           	if (ifsFile.exists()) {
		        	    StringBuffer sb = new StringBuffer();
		        	    try {
		            	    BufferedReader reader = new BufferedReader(new IFSFileReader(ifsFile));
		            	    String line = null;
		            	    while ( (line = reader.readLine())  != null) {
		            	    	sb.append(line);
		            	    	sb.append("\n"); //$NON-NLS-1$
		            	    }
		            	    reader.close();
		            	    MdLog.logInfo("File committed ================================>>>>"); //$NON-NLS-1$
		            	    MdLog.logInfo(sb.toString());
		            	    MdLog.logInfo("File committed ================================>>>>"); //$NON-NLS-1$
		            	} catch (AS400SecurityException e) {
		            		MdLog.logError(e);
		            	} catch (IOException e) {
		            		MdLog.logError(e);
		            	}
		           	}
				}
			}
		} catch (SVNException e) {
			g_uploadFailed = true;
			MdLog.logError(e);
		} catch (AS400SecurityException e) {
			g_uploadFailed = true;
			MdLog.logError(e);
		} catch (IOException e) {
			g_uploadFailed = true;
			MdLog.logError(e);
		}
		// Elapsed time is logged whether or not the upload failed.
		long endtime = System.currentTimeMillis();
		MdLog.logInfo("JT400 upload time = "+(endtime-starttime)+" milliseconds!"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Static accessors give the job and listener closure classes access to this controller's
	 * private state and private methods. Each one takes the controller instance as its first
	 * argument.
	 */
	static void access$0(SVNObjectRequestControllerDiff_Save1 save, IProgressMonitor g_monitor) {
		save.g_monitor = g_monitor;
	}

	static IProgressMonitor access$1(SVNObjectRequestControllerDiff_Save1 save) {
		return save.g_monitor;
	}

	static void access$2(SVNObjectRequestControllerDiff_Save1 save, boolean g_hasMoreWorkToDo) {
		save.g_hasMoreWorkToDo = g_hasMoreWorkToDo;
	}

	/**
	 * This accessor and access$4 set the URLs compared by collectDiffEntries1 and
	 * collectDiffEntries2.
	 */
	static void access$3(SVNObjectRequestControllerDiff_Save1 save, String g_requestedUrl0) {
		save.g_requestedUrl0 = g_requestedUrl0;
	}

	static void access$4(SVNObjectRequestControllerDiff_Save1 save, String g_requestedUrl1) {
		save.g_requestedUrl1 = g_requestedUrl1;
	}

	static String access$5(SVNObjectRequestControllerDiff_Save1 save) {
		return save.g_requestedUrl0;
	}

	static String access$6(SVNObjectRequestControllerDiff_Save1 save) {
		return save.g_requestedUrl1;
	}

	static void access$7(SVNObjectRequestControllerDiff_Save1 save, String g_requestedParentUrl0) {
		save.g_requestedParentUrl0 = g_requestedParentUrl0;
	}

	static void access$8(SVNObjectRequestControllerDiff_Save1 save, String g_requestedParentUrl1) {
		save.g_requestedParentUrl1 = g_requestedParentUrl1;
	}

	static boolean access$9(SVNObjectRequestControllerDiff_Save1 save) {
		return save.oneSelection;
	}

	static String access$10(SVNObjectRequestControllerDiff_Save1 save) {
		return save.g_requestedParentUrl0;
	}

	static String access$11(SVNObjectRequestControllerDiff_Save1 save) {
		return save.g_repositoryUrl;
	}

	static String access$12(SVNObjectRequestControllerDiff_Save1 save) {
		return save.g_requestedParentUrl;
	}

	/**
	 * Passes through getAllLogEntries, so the collection returned can be null.
	 */
	static Collection access$13(SVNObjectRequestControllerDiff_Save1 save, String[] ss) {
		return save.getAllLogEntries(ss);
	}

	/**
	 * Runs the cancellable walk that feeds evaluatePath and may clear g_hasMoreWorkToDo.
	 */
	static void access$14(SVNObjectRequestControllerDiff_Save1 save, Collection collection) {
		save.collectLogAndChangedPathEntries(collection);
	}

	static boolean access$15(SVNObjectRequestControllerDiff_Save1 save) {
		return save.g_hasMoreWorkToDo;
	}

	static void access$16(SVNObjectRequestControllerDiff_Save1 save) {
		save.prepareJobRequestDialog_A();
	}

	static Job access$17(SVNObjectRequestControllerDiff_Save1 save) {
		return save.jobShowRequestDialog_A;
	}

	static Job access$18(SVNObjectRequestControllerDiff_Save1 save) {
		return save.jobCollectSelectedObjects;
	}

	static Integer access$19(SVNObjectRequestControllerDiff_Save1 save) {
		return save.g_sessionId;
	}

	static IModel access$21(SVNObjectRequestControllerDiff_Save1 save) {
		return save.g_currentObject_A;
	}

	static void access$22(SVNObjectRequestControllerDiff_Save1 save, IModel g_currentObject_A) {
		save.g_currentObject_A = g_currentObject_A;
	}

	static long access$23(SVNObjectRequestControllerDiff_Save1 save) {
		return save.g_startRevision;
	}

	static long access$24(SVNObjectRequestControllerDiff_Save1 save) {
		return save.g_endRevision;
	}

	static String access$25(SVNObjectRequestControllerDiff_Save1 save) {
		return save.g_reason;
	}

	static Point access$26(SVNObjectRequestControllerDiff_Save1 save) {
		return save.g_point_dialog_A;
	}

	static void access$27(SVNObjectRequestControllerDiff_Save1 save, Point g_point_dialog_A) {
		save.g_point_dialog_A = g_point_dialog_A;
	}

	/**
	 * Setting B makes every collector and request step use B ahead of C.
	 */
	static void access$28(SVNObjectRequestControllerDiff_Save1 save, ITreeObject g_currentObject_B) {
		save.g_currentObject_B = g_currentObject_B;
	}

	static void access$29(SVNObjectRequestControllerDiff_Save1 save) {
		save.prepareJobCollectAllSourceObjects();
	}

	static Job access$30(SVNObjectRequestControllerDiff_Save1 save) {
		return save.jobCollectAllObjects;
	}

	/**
	 * C is used by the collectors only while B is null.
	 */
	static void access$31(SVNObjectRequestControllerDiff_Save1 save, ITreeObject g_currentObject_C) {
		save.g_currentObject_C = g_currentObject_C;
	}

	static void access$32(SVNObjectRequestControllerDiff_Save1 save) {
		save.prepareJobCollectAllObjects();
	}

	static void access$33(SVNObjectRequestControllerDiff_Save1 save, FileInformations g_fileInformation) {
		save.g_fileInformation = g_fileInformation;
	}

	static ITreeObject access$34(SVNObjectRequestControllerDiff_Save1 save) {
		return save.g_currentObject_B;
	}

	/**
	 * This setter and access$36 let a closure replace the revisions chosen in determineRevisions
	 * before collection runs.
	 */
	static void access$35(SVNObjectRequestControllerDiff_Save1 save, long g_startRevision) {
		save.g_startRevision = g_startRevision;
	}

	static void access$36(SVNObjectRequestControllerDiff_Save1 save, long g_endRevision) {
		save.g_endRevision = g_endRevision;
	}

	static void access$37(SVNObjectRequestControllerDiff_Save1 save, IgnoreEntryController g_ignoreEntryController) {
		save.g_ignoreEntryController = g_ignoreEntryController;
	}

	static SVNClientManager access$38(SVNObjectRequestControllerDiff_Save1 save) {
		return save.g_svnClientManager;
	}

	/**
	 * UserException from the middleware calls reaches the calling closure unchanged.
	 */
	static void access$39(SVNObjectRequestControllerDiff_Save1 save, String s) throws UserException {
		save.requestObject_B(s);
	}

	static void access$40(SVNObjectRequestControllerDiff_Save1 save) {
		save.updateCurrentModel_B();
	}

	static void access$41(SVNObjectRequestControllerDiff_Save1 save) {
		save.prepareJobRequestDialog_B();
	}

	static Job access$42(SVNObjectRequestControllerDiff_Save1 save) {
		return save.jobShowRequestDialog_B;
	}

	static ITreeObject access$43(SVNObjectRequestControllerDiff_Save1 save) {
		return save.g_currentObject_C;
	}

	/**
	 * Runs the history collector and passes on its InterruptedException.
	 */
	static void access$44(SVNObjectRequestControllerDiff_Save1 save) throws InterruptedException {
		save.collectLogEntries();
	}

	static void access$45(SVNObjectRequestControllerDiff_Save1 save, String s) throws UserException {
		save.requestObject_C(s);
	}

	static void access$46(SVNObjectRequestControllerDiff_Save1 save) {
		save.updateCurrentModel_C();
	}

	static void access$47(SVNObjectRequestControllerDiff_Save1 save) {
		save.prepareJobRequestDialog_C();
	}

	static Job access$48(SVNObjectRequestControllerDiff_Save1 save) {
		return save.jobShowRequestDialog_C;
	}

	static Point access$49(SVNObjectRequestControllerDiff_Save1 save) {
		return save.g_point_dialog_B;
	}

	static void access$50(SVNObjectRequestControllerDiff_Save1 save, Point g_point_dialog_B) {
		save.g_point_dialog_B = g_point_dialog_B;
	}

	static void access$51(SVNObjectRequestControllerDiff_Save1 save) {
		save.prepareRequestJob3B();
	}

	static Job access$52(SVNObjectRequestControllerDiff_Save1 save) {
		return save.requestJob3;
	}

	/**
	 * The commit decision flag is set here and read back through access$55.
	 */
	static void access$53(SVNObjectRequestControllerDiff_Save1 save, boolean g_doCommit) {
		save.g_doCommit = g_doCommit;
	}

	static void access$54(SVNObjectRequestControllerDiff_Save1 save) {
		save.prepareRequestJob3C();
	}

	static boolean access$55(SVNObjectRequestControllerDiff_Save1 save) {
		return save.g_doCommit;
	}

	static void access$56(SVNObjectRequestControllerDiff_Save1 save) {
		save.prepareCommitJobB();
	}

	static Job access$57(SVNObjectRequestControllerDiff_Save1 save) {
		return save.commitJob;
	}

	static void access$58(SVNObjectRequestControllerDiff_Save1 save) {
		save.prepareCommitJobC();
	}

	/**
	 * Both commit accessors expect the request step to have filled g_fileInformation first.
	 */
	static void access$59(SVNObjectRequestControllerDiff_Save1 save) throws UserException {
		save.commitObject_B();
	}

	static void access$60(SVNObjectRequestControllerDiff_Save1 save) throws UserException {
		save.commitObject_C();
	}
}
