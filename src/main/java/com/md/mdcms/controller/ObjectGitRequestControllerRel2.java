/*
 * Drives a Git-based object request from an Eclipse repository view selection through a chain of
 * background jobs, each of which prepares and schedules the next. Selected folder, file,
 * working-directory, tag or branch nodes become starting files, and a first dialog (A) is looped
 * until the user moves on. Then every file under the starting points, or every entry of the tagged
 * commit's tree, is gathered into a B or C request model. That model is sent to the middleware in
 * batches of at most KEYMAX scanned children, shown in a B or C dialog, and then either finished
 * or committed, with each committed file first copied to an IFS path. The jobs share state through
 * the g_ fields, most of them inherited, so each job relies on fields the earlier ones filled.
 */
package com.md.mdcms.controller;

import com.ibm.as400.access.IFSFile;
import com.ibm.as400.access.IFSFileOutputStream;
import com.md.mdcms.MdFileUtil;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdStore;
import com.md.mdcms.dialogs.RequestDialog;
import com.md.mdcms.dialogs.RequestDialog_A;
import com.md.mdcms.dialogs.RequestDialog_B;
import com.md.mdcms.dialogs.RequestDialog_C;
import com.md.mdcms.exception.UserException;
import com.md.mdcms.git.GitHelper;
import com.md.mdcms.model.Container;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.FileInformation;
import com.md.mdcms.model.FileInformationGIT;
import com.md.mdcms.model.FileInformations;
import com.md.mdcms.model.Grid;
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
import com.md.mdcms.views.IMdView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ProgressMonitorInputStream;

import org.apache.commons.io.FilenameUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.egit.ui.internal.repository.tree.FileNode;
import org.eclipse.egit.ui.internal.repository.tree.FolderNode;
import org.eclipse.egit.ui.internal.repository.tree.RefNode;
import org.eclipse.egit.ui.internal.repository.tree.TagNode;
import org.eclipse.egit.ui.internal.repository.tree.WorkingDirNode;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jgit.errors.IncorrectObjectTypeException;
import org.eclipse.jgit.errors.MissingObjectException;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.ObjectLoader;
import org.eclipse.jgit.lib.ObjectStream;
import org.eclipse.jgit.lib.Ref;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevTag;
import org.eclipse.jgit.revwalk.RevTree;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.treewalk.TreeWalk;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;

public class ObjectGitRequestControllerRel2 extends BaseObjectRequestController {
	private static Logger LOG = LogManager.getLogger(ObjectGitRequestControllerRel2.class);
	/**
	 * Header columns, in display order, that updateCurrentModel builds for a RequestObject_B
	 * model; any other model uses HEADER_FIELDS_C instead.
	 */
	private static final List<String> HEADER_FIELDS_B = Arrays.asList("Selection", "MDOBJN", "OBJPTH", "Timestamp",
			"Size", "Extension", "ERRMSG");

	/**
	 * Raw tree nodes passed to controlObjectRequests, read once by doRequestedObjectsLoop.
	 */
	private List<Object> g_selectedObjects = null;
	/**
	 * Starting files, one per selected node, which collectFiles walks recursively for non-tag
	 * requests.
	 */
	private List<File> g_allRequestedFiles = null;
	private TagNode g_requestedTagNode = null;
	/**
	 * Set once any selected node is a TagNode and never reset in this class; it switches
	 * collection to the tag's commit tree and copying to Git object streams.
	 */
	private boolean g_isTag = false;
	/**
	 * True when a WorkingDirNode was selected; then the root folder itself is left out of the
	 * model and .git entries are skipped during the walk.
	 */
	private boolean g_isWorkingTreeRequested = false;
	/**
	 * Filled from the tag node in collectFilesForTag and read in copyFileToIfsFile to open Git
	 * objects, so it is only set on the tag path.
	 */
	private Repository g_gitRepository = null;
	private RefNode g_requestedRefNode = null;
	/**
	 * Set for a selected RefNode; it keeps doRequestedObjectsLoop from overwriting g_requestedFile
	 * and g_requestedFilePath with the working tree.
	 */
	private boolean g_isBranch = false;
	/**
	 * Outcome of the most recent copyFileToIfsFile call, reset at its start and checked by
	 * commitObjects right after each copy.
	 */
	private boolean g_copyFailed = false;

	/**
	 * Each job field is created by its prepare method just before scheduling, and the jobs use
	 * these fields to schedule and finish one another.
	 */
	private Job jobCollectSelectedObjects = null;
	private Job jobShowRequestDialog_A = null;
	private Job jobCollectAllObjects = null;
	private Job jobShowRequestDialog_BC = null;
	private Job requestJob = null;
	private Job commitJob = null;

	public ObjectGitRequestControllerRel2() {
		init();
	}

	private void init() {
		Controller.loadFunctionsAndDdls();
	}

	/**
	 * Entry point. After determineSessionId has run, a null g_sessionId does nothing, a positive
	 * one starts the job chain after a 20 ms delay, and zero or a negative one shows a connection
	 * error.
	 */
	public void controlObjectRequests(final List<Object> selectedObjects, Integer sessionId, boolean defaultRepository) {
		g_selectedObjects = selectedObjects;
		g_sessionId = sessionId;
		g_reason = "GIT";

		// Prepare and connect to REL2 if necessary
		determineSessionId(defaultRepository, new LocationObject("GIT Object Request Content", selectedObjects));

		if (g_sessionId != null) {
			if (g_sessionId > 0) {
				prepareJobCollectSelectedObjects();
				jobCollectSelectedObjects.schedule(20);
			} else {
				MessageDialog.openError(Display.getDefault().getActiveShell(), "Error establishing connection",
						"The connection to the repository could not be opened, please contact your administrator");
			}
		}

	}

	/**
	 * Job for information collection of underlying objects for further
	 * processing.
	 */
	private void prepareJobCollectSelectedObjects() {
		// A cancelled loop returns CANCEL_STATUS, which the listener reports; an exception is
		// reported through MdMessage and the job still ends with OK_STATUS without scheduling
		// dialog A.
		jobCollectSelectedObjects = new Job("Collect selected objects") {

			protected IStatus run(IProgressMonitor monitor) {
				g_monitor = monitor;
				g_monitor.beginTask("Obtaining request information for requested object", IProgressMonitor.UNKNOWN);

				g_hasMoreWorkToDo = true;

				try {
					// Fills g_allRequestedFiles, g_requestedFile and g_requestedFilePath, which
					// every later job reads.
					doRequestedObjectsLoop();

					// cancel, if there is nothing to do anymore
					if (!g_hasMoreWorkToDo) {
						jobCollectSelectedObjects.done(Status.CANCEL_STATUS);
						MdLog.logInfo("jobCollectSelectedObjects canceled.");
						return Status.CANCEL_STATUS;
					}

					// Dialog A is only prepared and scheduled when collection was not cancelled.
					prepareJobRequestDialog_A();
					jobShowRequestDialog_A.schedule(100);
				} catch (Exception e) {
					new MdMessage(g_sessionId, 30, "obtaining information for selected objects in object request", e, true);
				}

				monitor.done();
				jobCollectSelectedObjects.done(Status.OK_STATUS);
				MdLog.logInfo("jobCollectSelectedObjects done.");
				return Status.OK_STATUS;
			}
		};
		// The listener shows a message for any non-OK result; in this job that is only the cancel
		// return.
		jobCollectSelectedObjects.addJobChangeListener(new JobChangeAdapter() {
			public void done(IJobChangeEvent event) {
				if (!event.getResult().isOK()) {
					Display.getDefault().syncExec(new Runnable() {
						public void run() {
							MessageDialog.openInformation(Display.getDefault().getActiveShell(), "Job has been canceled",
									"The prepare object request job has been canceled");
						}
					});
				}
			}
		});
		// A user job, so the platform shows its progress to the user.
		jobCollectSelectedObjects.setUser(true);
	}

	/**
	 * Main loop to collect information for selected GIT objects.
	 * 
	 * @throws MissingObjectException
	 * @throws IncorrectObjectTypeException
	 * @throws IOException
	 */
	private void doRequestedObjectsLoop() throws MissingObjectException, IncorrectObjectTypeException, IOException {
		File currentRequestedFile = null;
		g_allRequestedFiles = new ArrayList<>();

		// workingTreeFile is taken from the first node that yields one and kept for all later
		// nodes, so a mixed selection uses the first node's work tree.
		File workingTreeFile = null;
		for (Object selectedObject : g_selectedObjects) {

			// Cancellation is checked before each node; clearing g_hasMoreWorkToDo tells the job
			// to stop the chain.
			if (g_monitor.isCanceled()) {
				g_hasMoreWorkToDo = false;
				return;
			}
			// When folder was selected
			if (selectedObject instanceof FolderNode) {
				FolderNode folderNode = (FolderNode) selectedObject;
				// For folder and file nodes getObject is cast to File, and the work tree comes
				// from the node's repository.
				currentRequestedFile = (File) folderNode.getObject();

				if (workingTreeFile == null)
					workingTreeFile = folderNode.getRepository().getWorkTree();
			}
			// When a local file was selected
			else if (selectedObject instanceof FileNode) {
				FileNode fileNode = (FileNode) selectedObject;
				currentRequestedFile = (File) fileNode.getObject();

				if (workingTreeFile == null)
					workingTreeFile = fileNode.getRepository().getWorkTree();
			}
			// when the working dir was selected
			else if (selectedObject instanceof WorkingDirNode) {
				WorkingDirNode workingDirNode = (WorkingDirNode) selectedObject;
				// The working directory path serves both as the starting file and as the work
				// tree.
				currentRequestedFile = workingDirNode.getPath().toFile();

				// set working tree
				if (workingTreeFile == null)
					workingTreeFile = currentRequestedFile;

				g_isWorkingTreeRequested = true;
			}
			// When a tag was selected
			else if (selectedObject instanceof TagNode) {
				g_isTag = true;
				g_requestedTagNode = (TagNode) selectedObject;
				currentRequestedFile = g_requestedTagNode.getPath().toFile();

				if (workingTreeFile == null)
					workingTreeFile = currentRequestedFile;
			}
			// When a branch was selected
			else if (selectedObject instanceof RefNode) {
				g_isBranch = true;
				g_requestedRefNode = (RefNode) selectedObject;
				currentRequestedFile = g_requestedRefNode.getPath().toFile();

				if (workingTreeFile == null)
					workingTreeFile = currentRequestedFile;
			}

			// use current selected file
			g_monitor.subTask(new StringBuilder("detected requested file: ")
					.append(currentRequestedFile.getAbsolutePath()).toString());
			g_allRequestedFiles.add(currentRequestedFile);

			// If it is a tag, we take it as the requested file.
			// Else, unless it is a branch, we take the working tree.
			if (g_isTag) {
				// not nice, just put file and the path as string into the same
				// slot.
				g_requestedFile = currentRequestedFile;
				g_requestedFilePath = currentRequestedFile.getAbsolutePath();
				// For a tag, g_requestedFilePath ends up holding the start path GitHelper builds
				// from the tag node, and dialog A and the file information objects receive that
				// path.
				g_requestedFilePath = GitHelper.createGitTagFileStartPath(g_requestedTagNode);
			} else if (!g_isBranch) {
				// For every node that is neither a tag nor a branch the work tree becomes the
				// requested file; for a branch node neither field is changed here.
				g_requestedFile = workingTreeFile;
				g_requestedFilePath = workingTreeFile.getAbsolutePath();
			}

		}

		MdLog.logInfo(new StringBuilder("Path LFOLDR: ").append(g_requestedFilePath).toString());
	}

	/**
	 * Request #A.
	 * REL2 call #1.
	 */
	private void prepareJobRequestDialog_A() {
		// A system job: it sets up its monitor and marks itself done at once, then does all its
		// work in a syncExec block that holds this job's thread while dialog A runs on the UI
		// thread.
		jobShowRequestDialog_A = new Job("Request Dialog") {

			protected IStatus run(IProgressMonitor monitor) {
				g_monitor = monitor;
				g_monitor.beginTask("Collecting all objects", IProgressMonitor.UNKNOWN);

				g_hasMoreWorkToDo = true;

				monitor.done();
				jobShowRequestDialog_A.done(Status.OK_STATUS);

				try {
					Display.getDefault().syncExec(new Runnable() {
						public void run() {
							// Show the request dialog as long as it is necessary
							if (g_currentObject_A == null) {

								// A tag request passes the GitHelper start path string, while any
								// other request passes the requested File.
								if (g_isTag) {
									g_currentObject_A = new RequestObject_A("GIT", g_requestedFilePath);
								} else {
									g_currentObject_A = new RequestObject_A("GIT", g_requestedFile);
								}

								g_currentObject_A.setSessionId(g_sessionId);
								// requestObject_A with null is the first call for a new model;
								// later calls pass VERIFY or NEXT. The model is built only while
								// g_currentObject_A is null, so a rescheduled run, such as Back
								// from dialog B/C, reuses the existing model and its values.
								requestObject_A(null);
							}

							String focusFieldName = null;
							String returnOperation = "";
							// The dialog reopens until returnOperation is non-empty. OK verifies
							// and reopens, NEXT with an empty control value reopens, codes 8 and
							// 10 reopen unchanged, and Cancel or a negative code ends with DONE.
							do {
								// store the object store to the object
								g_currentObject_A.setObjectStore(g_point_dialog_A);
								RequestDialog_A dialog = new RequestDialog_A(Display.getDefault().getActiveShell(),
										g_currentObject_A);
								dialog.open();
								// The dialog position is handed in before opening and read back
								// after closing, so each reopening keeps its place.
								g_point_dialog_A = dialog.getDialogPoint();

								int dialogReturnCode = dialog.getDialogReturnCode();
								dialog.setFocusFieldName(focusFieldName);

								if (dialogReturnCode == Dialog.OK) {
									// Verify request
									requestObject_A("VERIFY");
								} else if (dialogReturnCode == IDialogConstants.NEXT_ID) {

									// Call request #A
									requestObject_A("NEXT");

									returnOperation = g_currentObject_A.getControlFieldValue();

									// Continue with the next request when a
									// control value was returned.
									if (!returnOperation.equals("")) {
										g_currentObject_B = null;
										g_currentObject_C = null;

										// REQOBJ picks the model: either a B model built on the A
										// model, or a C model that carries only A's REASON field
										// and the session id. g_is_reqobj later also chooses the
										// dialog and whether folders are included.
										if (g_currentObject_A.isFieldValue("REQOBJ")) {
											g_is_reqobj = true;

											// Set the current model
											g_currentObject_BC = new RequestObject_B();
											g_currentObject_BC.setModel(g_currentObject_A);
										} else {
											g_is_reqobj = false;

											// Set the current model
											g_currentObject_BC = new RequestObject_C();
											g_currentObject_BC.putField(g_currentObject_A.getFieldsField("REASON"));
											g_currentObject_BC.setSessionId(g_sessionId);
										}

										// switch / prepare the next request dialog
										prepareJobCollectAllObjects();
										// Once this job is scheduled the do-while ends, because
										// returnOperation is now non-empty.
										jobCollectAllObjects.schedule(100);
									}
								}
								// Back actions
								else if (dialogReturnCode == 8 || dialogReturnCode == 10) {
								} else if (dialogReturnCode == Dialog.CANCEL || dialogReturnCode < 0) {
									returnOperation = "DONE";
								}
							} while (returnOperation.equals(""));
						}
					});
				} catch (Exception e) {
					new MdMessage(g_sessionId, 30, "showing initial request dialog", e, true);
				}

				MdLog.logInfo("jobShowRequestDialog_A done.");
				return Status.OK_STATUS;
			}
		};

		jobShowRequestDialog_A.addJobChangeListener(new JobChangeAdapter() {
			public void done(IJobChangeEvent event) {
				if (!event.getResult().isOK()) {
					Display.getDefault().syncExec(new Runnable() {
						public void run() {
							MessageDialog.openInformation(Display.getDefault().getActiveShell(), "Job has been canceled",
									"The show initial object request dialog has been canceled");
						}
					});
				}
			}
		});
		// A system job, so it stays out of the progress UI, unlike the collection and request
		// jobs.
		jobShowRequestDialog_A.setSystem(true);
	}

	/**
	 * Job to collect all objects from Git repository
	 */
	private void prepareJobCollectAllObjects() {
		// A user job that rebuilds g_fileInformation and the B/C children, then makes the first
		// middleware pass with CHKONLY set to "true" and shows dialog B/C.
		jobCollectAllObjects = new Job("Collect all objects") {

			protected IStatus run(IProgressMonitor monitor) {
				g_monitor = monitor;
				g_monitor.beginTask("Collecting all objects", IProgressMonitor.UNKNOWN);

				g_hasMoreWorkToDo = true;

				try {
					g_fileInformation = new FileInformations();

					// All fields are made read-only and CHKONLY/REQRMT are set before any children
					// are added; prepareRequestJob later sets CHKONLY to "false".
					g_currentObject_BC.setAllFieldsEditable("false");
					g_currentObject_BC.putField(new Field("CHKONLY", "true", false));
					g_currentObject_BC.putField(new Field("REQRMT", "false", false));

					// A new IgnoreEntryController is created for each collection and handed to
					// every file information object built during it.
					g_ignoreEntryController = new IgnoreEntryController();
					if (!g_isTag) {
						// Working-tree, folder, file and branch requests walk the local file
						// system from each starting file, stopping between starting files on
						// cancel.
						for (File reqFile : g_allRequestedFiles) {
							collectFiles(reqFile);

							if (g_monitor.isCanceled()) {
								g_hasMoreWorkToDo = false;
								break;
							}
						}
					} else {
						// A tag request reads the tagged commit's tree instead and marks the model
						// with GITTAGREQDIA.
						collectFilesForTag();
						g_currentObject_BC.putField(new Field("GITTAGREQDIA", "true", false));
					}

					// g_hasMoreWorkToDo is cleared either by a cancel in collectFiles or by a
					// failure in collectFilesForTag, and in both cases the chain stops here.
					if (!g_hasMoreWorkToDo) {
						jobCollectAllObjects.done(Status.CANCEL_STATUS);
						MdLog.logInfo("jobCollectAllObjects canceled.");
						return Status.CANCEL_STATUS;
					}

					// call request #B / #C
					requestObjects();
					// requestObjects stores the response operation that updateCurrentModel then
					// maps onto headers and rows.
					updateCurrentModel();

					prepareJobRequestDialog();
					jobShowRequestDialog_BC.schedule(100);
				} catch (Exception e) {
					new MdMessage(g_sessionId, 30, "collecting all objects in object request", e, true);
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
							MessageDialog.openInformation(Display.getDefault().getActiveShell(), "Job has been canceled",
									"The collect all objects job has been canceled");
						}
					});
				}
			}
		});

		jobCollectAllObjects.setUser(true);
	}

	/**
	 * Collects all files recursively from a Git working tree, does not work for
	 * tags.
	 * 
	 * @param forFile
	 * @throws InterruptedException
	 */
	private void collectFiles(File forFile) throws InterruptedException {
		// Check monitor cancellation
		if (g_monitor.isCanceled()) {
			// Cancellation is checked on every visited entry, so a cancelled walk unwinds quickly,
			// and the cleared flag makes jobCollectAllObjects return CANCEL_STATUS.
			g_hasMoreWorkToDo = false;
			return;
		}

		// Build information object for current file
		FileInformation fileInformation = new FileInformation(forFile, g_requestedFilePath, g_ignoreEntryController,
				g_currentObject_A);

		// If working tree was requested, so we skip, because here is the
		// requested file the root directory and this folder is not necessary to
		// request.
		if (!(g_isWorkingTreeRequested && forFile.equals(g_requestedFile))) {

			// If the flag reqobj is set, we request all files.
			// Otherwise we request only files, but no directories.
			if (g_is_reqobj)
				g_currentObject_BC.addIfNotExists(fileInformation);
			else if (!fileInformation.isFolder())
				g_currentObject_BC.addIfNotExists(fileInformation);

			// add for monitoring
			g_monitor.subTask(new StringBuilder("file: ").append(forFile.getAbsolutePath()).toString());
		}

		// Work through recursively for subfolders / subfiles
		if (fileInformation.isFolder()) {
			// Recursion is depth-first, so a folder is added before its contents. The root of a
			// working-tree request is not added but is still descended into. A folder reached
			// through two selected nodes, such as a folder and a file inside it, visits the same
			// file twice, and addIfNotExists is the call used for that. A .git entry is skipped
			// only when the working tree was requested.
			for (File dirFile : forFile.listFiles()) {
				// jump over the .git directory when the working tree is requested
				if (!g_isWorkingTreeRequested || !FilenameUtils.getName(dirFile.getName()).equals(".git"))
					collectFiles(dirFile);
			}
		}
	}

	/**
	 * Collect files for a tag.
	 */
	private void collectFilesForTag() {
		// Check monitor cancellation
		if (g_monitor.isCanceled()) {
			g_hasMoreWorkToDo = false;
			return;
		}

		try {
			// g_requestedTagNode holds the last tag node seen in the selection, so only that tag
			// is read.
			g_gitRepository = g_requestedTagNode.getRepository();
			// The tag node's object is a Ref, and its id is the id of the tag object.
			ObjectId objectIdOfTag = ((Ref) g_requestedTagNode.getObject()).getObjectId();
			RevWalk revWalk = new RevWalk(g_gitRepository);
			RevTag tag = revWalk.parseTag(objectIdOfTag);
			MdLog.logDebug(LOG, "tagFullMessage: " + tag.getFullMessage());
			MdLog.logDebug(LOG, "tagName       : " + tag.getName());
			MdLog.logDebug(LOG, "tagTagName    : " + tag.getTagName());
			MdLog.logDebug(LOG, "tagIdentName  : " + tag.getTaggerIdent().getName());

			// parseCommit on the tag id peels the annotated tag to the commit it points to.
			// parseTag above requires an annotated tag, and a lightweight tag ends in the catch
			// and cancels the collection.
			RevCommit commit = revWalk.parseCommit(objectIdOfTag);
			// Commit time is in seconds since the epoch. Multiplying by the long 1000L gives
			// milliseconds without int overflow; for example, 1700000000 s becomes 1700000000000
			// ms. This date is passed to every FileInformationGIT.
			Date commitDate = new Date(commit.getCommitTime() * 1000L);

			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.SECOND, commit.getCommitTime());
			SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy-HH.mm.ss");
			MdLog.logDebug(LOG, "commitTime: " + commit.getCommitTime());
			MdLog.logDebug(LOG, "commitTime: " + sdf.format(commitDate));

			RevTree tree = commit.getTree();
			MdLog.logDebug(LOG, "having tree.. " + tree);

			// get all files (as all directories are built out of files) from
			// tree
			TreeWalk treeWalk = new TreeWalk(g_gitRepository);
			// The walk starts non-recursive, and enterSubtree is called on each subtree, so
			// folders appear as entries of their own, each before its contents.
			treeWalk.addTree(tree);
			treeWalk.setRecursive(false);
			while (treeWalk.next()) {
				// extract object id
				ObjectId objectId = treeWalk.getObjectId(0);

				// process files / folders
				if (treeWalk.isSubtree()) {
					// The object id was read before enterSubtree, so for a folder it is the
					// subtree's own tree id, which the loader then opens.
					MdLog.logDebug(LOG, "is Directory");
					treeWalk.enterSubtree();
				} else {
					MdLog.logDebug(LOG, "is File");
				}

				// extract object into loader
				ObjectLoader loader = g_gitRepository.open(objectId);

				// Prepare for file information collection.
				FileInformationGIT fileInformation = new FileInformationGIT(treeWalk, loader, g_requestedFilePath,
						g_ignoreEntryController, g_currentObject_A, commitDate);

				// add it for monitoring
				g_monitor.subTask(new StringBuilder("file: ").append(fileInformation.getFieldValue("MDOBJN")).toString());

				// If the flag reqobj is set, we request all files. Otherwise we
				// request only files, but no directories.
				if (g_is_reqobj)
					g_currentObject_BC.add(fileInformation);
				else if (!fileInformation.isFolder())
					g_currentObject_BC.add(fileInformation);
			}
			revWalk.dispose();
		} catch (Exception e) {
			// Any failure is logged and reported, and clearing g_hasMoreWorkToDo makes
			// jobCollectAllObjects return CANCEL_STATUS.
			MdLog.logError(LOG, e);
			new MdMessage(g_sessionId, 30, "collecting files for tag in object request", e, true);
			g_hasMoreWorkToDo = false;
		}
	}

	/**
	 * Shows the second part of the object request as a screen or dialog.
	 */
	private void prepareJobRequestDialog() {
		// A system job that shows dialog B or C on the UI thread. Closing it leads to at most one
		// follow-up: OK requests without commit, NEXT requests with commit and sets COMMIT to
		// "true", Back reschedules the existing dialog A job, and any other code ends the chain.
		jobShowRequestDialog_BC = new Job("Request Dialog") {

			protected IStatus run(IProgressMonitor monitor) {
				g_monitor = monitor;
				g_hasMoreWorkToDo = true;

				jobShowRequestDialog_BC.done(Status.OK_STATUS);
				MdLog.logInfo("jobShowRequestDialog done.");

				try {
					Display.getDefault().syncExec(new Runnable() {
						public void run() {
							try {
								// store the object store to the object
								g_currentObject_BC.setObjectStore(g_point_dialog_B);
								RequestDialog dialog = null;
								if (g_is_reqobj) {
									dialog = new RequestDialog_B(Display.getDefault().getActiveShell(),
											g_currentObject_BC);
								} else {
									dialog = new RequestDialog_C(Display.getDefault().getActiveShell(),
											g_currentObject_BC);
								}
								dialog.open();
								g_point_dialog_B = dialog.getDialogPoint();

								int dialogReturnCode = dialog.getDialogReturnCode();
								if (dialogReturnCode == Dialog.OK) {
									g_doCommit = false;
									prepareRequestJob();
									requestJob.schedule(100);
								} else if (dialogReturnCode == IDialogConstants.NEXT_ID) {
									g_doCommit = true;
									g_currentObject_BC.setFieldValue("COMMIT", "true");
									prepareRequestJob();
									requestJob.schedule(100);
								} else if (dialogReturnCode == IDialogConstants.BACK_ID) {
									// Back reuses the dialog A job created earlier rather than
									// preparing a new one, so the A model and its values carry
									// over.
									jobShowRequestDialog_A.schedule(50);
								}
							} catch (Exception e) {
								new MdMessage(g_sessionId, 30, "collection files", e, true);
							}
						}
					});
				} catch (Exception e) {
					new MdMessage(g_sessionId, 30, "showing the request dialog", e, true);
				}

				monitor.done();
				return Status.OK_STATUS;
			}
		};

		jobShowRequestDialog_BC.addJobChangeListener(new JobChangeAdapter() {
			public void done(IJobChangeEvent event) {
				if (!event.getResult().isOK()) {
					Display.getDefault().syncExec(new Runnable() {
						public void run() {
							MessageDialog.openInformation(Display.getDefault().getActiveShell(), "Job has been canceled",
									"The show object request dialog has been canceled");
						}
					});
				}
			}
		});
		jobShowRequestDialog_BC.setSystem(true);
	}

	/**
	 * Maps the SCREEN container of the last middleware response onto the B/C model: request codes,
	 * update fields, a header map in fixed column order, and per-row updates for selected
	 * children. Without a SCREEN container the model is left unchanged.
	 */
	private void updateCurrentModel() {
		final Operation operation = g_currentObject_BC.getResponseOperation();
		if (operation.getContainer("SCREEN") != null) {
			final Container screenContainer = operation.getContainer("SCREEN");
			g_currentObject_BC.setRequestCodes(operation.getRequestCodes());
			String function = g_currentObject_BC.getDETAIL_FUNCTION();
			g_currentObject_BC.addUpdateFields(screenContainer.getFieldMap(function));

			// set Header
			Map<String, Item> headerItemsNew = new LinkedHashMap<>();
			Map<String, Item> headerItems = screenContainer.getHeaders(function);

			// The header map always has exactly the listed columns in list order; a column the
			// response lacks gets an Item built with its name for both arguments.
			final List<String> currentHeaderFields = g_currentObject_BC instanceof RequestObject_B ? HEADER_FIELDS_B
					: HEADER_FIELDS_C;

			for (String headerFieldName : currentHeaderFields) {
				Item item = headerItems.get(headerFieldName);
				if (item != null) {
					headerItemsNew.put(headerFieldName, item);
				} else {
					headerItemsNew.put(headerFieldName, new Item(headerFieldName, headerFieldName));
				}
			}
			g_currentObject_BC.setHeaders(headerItemsNew);

			// set Rows
			List<Row> rows = screenContainer.getRows();
			// Response rows hold only the selected children, in the order requestObjects sent
			// them, so counter advances only on selected children to pair the two. For example,
			// with X selected, Y not and Z selected, row 0 goes to X and row 1 to Z, and Y is left
			// untouched.
			ITreeObject fis[] = g_currentObject_BC.getChildren();
			int counter = 0;
			for (ITreeObject fi : fis) {
				if (fi.isFieldValue("Selection")) {
					if (rows.size() > counter) {
						Row row = rows.get(counter);
						if (row != null) {
							fi.addUpdateFields(row.getSortedItemsMapAsFieldsOld(function));
						}
					}

					// update the checkbox with needed field
					if (fi.isFieldValue("ERRROW")) {
						if (fi.isFieldValue("IGNROW")) {
							fi.putField(new Field("Selection", "Selection", "false", "false", "false", "B", 1));
						} else {
							if (g_is_reqobj) {
								fi.putField(new Field("Selection", "Selection", "false", "false", "true", "B", 1));
							} else {
								fi.putField(new Field("Selection", "Selection", "true", "false", "true", "B", 1));
							}
						}
					} else {
						if (fi.isFieldValue("IGNROW")) {
							fi.putField(new Field("Selection", "Selection", "false", "false", "false", "B", 1));
						} else {
							fi.putField(new Field("Selection", "Selection", "true", "true", "true", "B", 1));
						}
					}

					counter++;
				}
			}
		}
	}

	/*
	 * Prepare job for request
	 */
	private void prepareRequestJob() {
		// A user job for the real request pass. CHKONLY goes to "false", the batches are sent
		// again and the model is updated. An ERRFND response reopens dialog B/C; otherwise the job
		// commits when NEXT was chosen, or refreshes the object view and reports completion.
		requestJob = new Job("Request objects") {

			protected IStatus run(IProgressMonitor monitor) {
				int objectCount = g_currentObject_BC.getChildren().length;
				g_monitor = monitor;
				g_monitor.beginTask("Request objects", objectCount);

				g_hasMoreWorkToDo = true;

				g_currentObject_BC.putField(new Field("CHKONLY", "false", false));
				g_currentObject_BC.putField(new Field("REQRMT", "false", false));

				// A UserException is reported, but updateCurrentModel still runs on whatever
				// response operation the model holds.
				try {
					requestObjects();
				} catch (UserException e) {
					new MdMessage(g_sessionId, 30, "requesting objects", e, true);
				}
				updateCurrentModel();

				if (g_currentObject_BC.isFieldValue("ERRFND")) {
					prepareJobRequestDialog();
					jobShowRequestDialog_BC.schedule(100);
				} else {
					if (!g_hasMoreWorkToDo) {
						requestJob.done(Status.CANCEL_STATUS);
						MdLog.logInfo("requestJob done");
						return Status.CANCEL_STATUS;
					}

					// Should be commited?
					if (g_doCommit) {
						// The commit runs only after a request pass whose merged response has no
						// ERRFND.
						prepareCommitJob();
						commitJob.schedule();
					} else {
						Display.getDefault().syncExec(new Runnable() {
							public void run() {
								ViewController.refreshView("com.md.mdcms.views.MdObjectView", g_sessionId, null);
								MessageDialog.openInformation(Display.getDefault().getActiveShell(),
										"Object request finished", "The object request finished.");
							}
						});

					}
				}

				g_monitor.done();
				requestJob.done(Status.OK_STATUS);
				return Status.OK_STATUS;
			}
		};

		requestJob.addJobChangeListener(new JobChangeAdapter() {
			public void done(IJobChangeEvent event) {
				if (!event.getResult().isOK()) {
					Display.getDefault().syncExec(new Runnable() {
						public void run() {
							MessageDialog.openInformation(Display.getDefault().getActiveShell(), "Commit job canceled",
									"The prepare commit job has been canceled");
						}
					});
				}
			}
		});

		requestJob.setUser(true);
	}

	/**
	 * Prepare job for commit
	 */
	private void prepareCommitJob() {
		// A user job that refreshes the model from the last response, copies and commits the
		// selected files, then refreshes the matching object view and reports completion.
		commitJob = new Job("Commit objects") {

			protected IStatus run(IProgressMonitor monitor) {
				g_monitor = monitor;
				g_monitor.beginTask("Commit objects", IProgressMonitor.UNKNOWN);

				// update field model
				g_monitor.subTask("Prepare objects");
				updateCurrentModel();
				try {
					commitObjects();
				} catch (UserException e) {
					new MdMessage(g_sessionId, 30, "committing objects", e, true);
				}

				// commitObjects clears g_hasMoreWorkToDo on cancel, which ends the job with
				// CANCEL_STATUS before any refresh or message.
				if (!g_hasMoreWorkToDo) {
					requestJob.done(Status.CANCEL_STATUS);
					return Status.CANCEL_STATUS;
				}

				// asyncExec does not wait, so this job finishes while the view refresh and message
				// run on the UI thread.
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						refreshListView();
						MessageDialog.openInformation(Display.getDefault().getActiveShell(),
								"Object request and commit finished", "The object request and commit finished.");
					}
				});
				g_monitor.done();
				commitJob.done(Status.OK_STATUS);
				MdLog.logInfo("commitJob done");
				return Status.OK_STATUS;
			}
		};

		commitJob.addJobChangeListener(new JobChangeAdapter() {
			public void done(IJobChangeEvent event) {
				if (!event.getResult().isOK()) {
					Display.getDefault().syncExec(new Runnable() {
						public void run() {
							MessageDialog.openInformation(Display.getDefault().getActiveShell(), "Commit job canceled",
									"The prepare commit job has been canceled");
						}
					});
				}
			}
		});

		commitJob.setUser(true);
	}

	/**
	 * Copy file to IFS file. A failure is reported and sets g_copyFailed.
	 * 
	 * @param cmtpthValue
	 *            CMTPTH in controller
	 * @param fi
	 *            the FileInformation
	 */
	private void copyFileToIfsFile(String cmtpthValue, ITreeObject fi) {
		// The flag is reset first, so commitObjects sees only the outcome of this file.
		g_copyFailed = false;
		FileInputStream fis = null;
		IFSFile ifsFile = null;
		String localFile = null;
		try {
			// The IFS target is built from the commit path and the child's CMTOBJ value.
			ifsFile = MdFileUtil.createIFSFile(null, g_sessionId, cmtpthValue, fi.getFieldValue("CMTOBJ"));

			IFSFileOutputStream ifsfos = new IFSFileOutputStream(ifsFile);
			ProgressMonitorInputStream pmis = null;

			// For tag
			if (g_isTag) {
				// open stream from git object
				ObjectId objectId = (ObjectId) fi.getObjectStore();
				ObjectLoader loader = g_gitRepository.open(objectId);

				// check for git object file size, and copy it by the right method
				if (loader.isLarge()) {
					ObjectStream os = loader.openStream();
					pmis = new ProgressMonitorInputStream(null, "Git file copy", os);
					MdFileUtil.copyFileInputStreamToIfsFileOutputStream(pmis, ifsfos);

					ifsfos.close();
					os.close();
					pmis.close();
				} else {
					loader.copyTo(System.out); // copy object from git
					loader.copyTo(ifsfos); // copy object from git
				}

			}
			// for working tree / branch
			else {
				// Working-tree and branch files are read from local disk; for example, OBJPTH
				// "/repo/src" and MDOBJN "A.java" give "/repo/src/A.java".
				localFile = FilenameUtils.concat(fi.getFieldValue("OBJPTH"), fi.getFieldValue("MDOBJN"));
				fis = new FileInputStream(localFile);
				pmis = new ProgressMonitorInputStream(null, "File copy: ", fis);
				MdFileUtil.copyFileInputStreamToIfsFileOutputStream(pmis, ifsfos);
			}

			ifsfos.close();
			if (fis != null)
				fis.close();
			if (pmis != null)
				pmis.close();
		} catch (Exception e) {
			// On any failure the flag is set and the message names the source, either the local
			// path when one was built or the object name, together with the IFS target.
			g_copyFailed = true;
			if (localFile != null)
				new MdMessage(g_sessionId, 30, new StringBuilder("copy file: ")
						.append(localFile).append(" to ifs: ").append(ifsFile.getAbsolutePath()).toString(), e, true);
			else
				new MdMessage(g_sessionId, 30, new StringBuilder("copy file: ")
						.append(fi.getFieldValue("MDOBJN")).append(" to ifs: ")
						.append(ifsFile.getAbsolutePath()).toString(), e, true);
		}
	}

	/**
	 * Refreshes the first instantiated object view whose id matches either the combined
	 * "viewId:secondaryId" form or the plain view id together with the model's secondary id.
	 * getView(false) returns null for views not yet created, and those are skipped without being
	 * restored. The elapsed time is logged.
	 */
	public void refreshListView() {
		long startTime = System.currentTimeMillis();

		// For now the ViewId is known
		String viewId = "com.md.mdcms.views.MdObjectView";
		// But we need the secondary ID
		String fullViewRef = new StringBuilder(viewId).append(":").append(g_currentObject_BC.getSecondaryId()).toString();
		IViewReference[] viewRefs = ViewController.getPage().getViewReferences();
		for (int i = 0; i < viewRefs.length; i++) {
			MdLog.logViewAttributes(LOG, viewRefs[i]);
			String viewIdFromRef = viewRefs[i].getId();
			String secondaryIdFromRef = viewRefs[i].getSecondaryId();
			if (viewIdFromRef.equals(fullViewRef)
					|| (viewId.equals(viewIdFromRef) && g_currentObject_BC.getSecondaryId().equals(secondaryIdFromRef))) {
				IViewPart viewPart = viewRefs[i].getView(false);
				if (viewPart != null) {
					IMdView view = (IMdView) viewPart;
					view.refresh();
					break;
				}
			}
		}

		long showTime = System.currentTimeMillis() - startTime;
		MdLog.logInfo(LOG, new StringBuilder("Total time to refresh the list: ").append(showTime).toString());
	}

	/*
	 * Call for requests
	 */
	private void requestObjects() throws UserException {
		// Sends the selected children to the middleware in batches and merges the responses into
		// one operation for the model.
		String detailFunction = g_currentObject_BC.getDETAIL_FUNCTION();

		Operation totalOutOperation = null;
		Operation operation = new Operation();
		Container container = new Container("GLOBAL");
		container.add(FIELD_LANGID);
		container.addField("FUNCTION", detailFunction);
		operation.add(container);

		// container now points at the KEYLIST container, which also receives each batch's grid
		// below.
		container = new Container("KEYLIST");
		container.add(g_currentObject_BC.getKeys());
		operation.add(container);

		// key values
		List<String> keynams = MdStore.getKEYNAMSFor(detailFunction);
		// KEYNAMS lists the fields copied into each row, KEYGRD names the grid, and KEYMAX caps
		// how many children are scanned per call; all three are looked up for the detail function.
		String keygrd = MdStore.getKEYGRDFor(detailFunction);
		int keymax = MdStore.getKEYMAXFor(detailFunction);
		int startIndex = 0;
		int endIndex = keymax;
		int totalFis = 0;
		int packageCounter = 1;
		int fisCounter = 0;
		int rowNrCounter = 1;
		int totalFilesRequestedCounter = 0;
		long totalFileSizeRequested = 0;

		ITreeObject fis[] = g_currentObject_BC.getChildren();
		totalFis = fis.length;
		// calculate the currently end index
		if (totalFis < endIndex)
			endIndex = totalFis;
		
		boolean errfndValue = false;

		// Batches cover the children in index order. With KEYMAX 50 and 120 children the calls
		// scan [0,50), [50,100) and [100,120). A batch scans KEYMAX children, so it holds fewer
		// rows when some are unselected, and row numbers restart at 1 in each batch.
		while (totalFis > fisCounter) {
			Rows rows = new Rows();
			// Clearing the grids keeps only the current batch's grid in the shared operation.
			container.setGrids(null);

			for (int i = startIndex; i < endIndex; i++) {
				ITreeObject fi = fis[i];
				if (fi.isFieldValue("Selection")) {
					Row row = new Row(rowNrCounter);
					Iterator<String> iterator = keynams.iterator();
					while (iterator.hasNext()) {
						String keynam = iterator.next();
						Field field = fi.getFieldsField(keynam);
						// Only key fields the child actually has are sent; missing ones are left
						// out of the row.
						if (field != null) {
							Item item = new Item(fi.getFieldsField(keynam));
							row.add(item);
						}
					}
					rows.add(row);
					rowNrCounter++;
					// The totals count only selected children and later size the commit monitor.
					totalFileSizeRequested = totalFileSizeRequested + fi.getLongFieldValue("FILSIZE");
					totalFilesRequestedCounter++;
				}
				fisCounter++;
			}

			Grid grid = new Grid(keygrd);
			grid.setRows(rows);
			container.add(grid);

			// The description labels each call; for example, the second batch of a B model gives
			// "RequestObject_B_2_".
			String description = new StringBuilder(g_currentObject_BC.getClass().getSimpleName()).append("_").append(packageCounter).append("_").toString();
			Operation outOperation = ConnectionController.runMiddleware(g_currentObject_BC, Operation.class, operation, description);
			// The first response becomes the total. Later batches append their grid rows to it and
			// set its ERRFND once any batch reports an error.
			if (packageCounter > 1) {
				if (!errfndValue) {
					if (outOperation.getContainer("SCREEN").isFieldValue("ERRFND")) {
						totalOutOperation.getContainer("SCREEN").setFieldValue("ERRFND",
								"true");
						errfndValue = true;
					}
				}
				totalOutOperation.getContainer("SCREEN").getGrid(keygrd).getRows().getRows()
						.addAll(outOperation.getContainer("SCREEN").getGrid(keygrd).getRows().getRows());
			} else {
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
		// The totals are stored after all batches, and the merged operation replaces the model's
		// response.
		g_fileInformation.setTotalFiles(totalFilesRequestedCounter);
		g_fileInformation.setTotalFileSize(totalFileSizeRequested);

		g_currentObject_BC.setOnlyResponseOperation(totalOutOperation);
	}

	/*
	 * Call for commit objects
	 */
	private void commitObjects() throws UserException {
		// Uses the second detail function, so keys, grid name and batch size can differ from those
		// of the request pass.
		String detailFunction = g_currentObject_BC.getDETAIL_FUNCTION_2();
		Operation totalOutOperation = null;
		Operation outputOperation = new Operation();
		Container outputContainer = new Container("GLOBAL");
		outputContainer.add(FIELD_LANGID);
		outputContainer.addField("FUNCTION", detailFunction);
		outputOperation.add(outputContainer);

		outputContainer = new Container("KEYLIST");
		outputContainer.add(g_currentObject_BC.getKeys(detailFunction));
		outputOperation.add(outputContainer);

		// key values
		List<String> keynams = MdStore.getKEYNAMSFor(detailFunction);
		String keygrd = MdStore.getKEYGRDFor(detailFunction);
		int keymax = MdStore.getKEYMAXFor(detailFunction);
		int startIndex = 0;
		int endIndex = keymax;
		int totalFis = 0;
		int packageCounter = 1;
		int fisCounter = 0;
		int rowNrCounter = 1;

		ITreeObject fis[] = g_currentObject_BC.getChildren();
		totalFis = fis.length;
		// calculate the currently end index
		if (totalFis < endIndex)
			endIndex = totalFis;

		boolean errfndValue = false;
		
		// Files initialy for first commit operation
		String cmtpthValue = g_currentObject_BC.getFieldValue("CMTPTH");
		
		// Start for monitoring
		g_monitor.beginTask(new StringBuilder("Committing total ").append(g_fileInformation.getTotalFiles())
				.append(" / total filesize: ").append(g_fileInformation.getTotalFileSize()).toString(),
				g_fileInformation.getTotalFileSizeForMonitor());

		// process all files / folders to commit
		while (totalFis > fisCounter) {
			Rows rows = new Rows();
			outputContainer.setGrids(null);

			// Check for monitor cancellation
			if (g_monitor.isCanceled()) {
				// Cancellation is checked once per batch, so a batch in progress finishes its
				// copies first; returning early leaves the model's response unchanged.
				g_hasMoreWorkToDo = false;
				return;
			}

			for (int i = startIndex; i < endIndex; i++) {
				ITreeObject fi = fis[i];
				// Folders are never copied or sent in the commit pass, even when selected.
				if (fi.isFieldValue("Selection") && !fi.isFolder()) {
					Row outputRow = new Row(rowNrCounter);

					// copy files for commit
					if (!fi.isFolder()) {
						g_monitor.subTask(new StringBuilder("Committing file: ").append(FilenameUtils.concat(fi.getFieldValue("OBJPTH"), fi.getFieldValue("MDOBJN"))).toString());
						copyFileToIfsFile(cmtpthValue, fi);
						// A failed copy leaves its row out. Incrementing fisCounter here replaces
						// the increment that continue skips, which keeps the batch window aligned.
						if (g_copyFailed) {
							fisCounter++;
							continue;
						}

						// Show how much work we've done, scaled down by the
						// factor, because the monitor is limited to 32-Bit.
						int worked = (int) (fi.getLongFieldValue("FILSIZE") / g_fileInformation.getFactor());
						g_monitor.worked(worked);
					}
					
					// Addfields to output parameter
					Iterator<String> iterator = keynams.iterator();
					while (iterator.hasNext()) {
						String keynam = iterator.next();
						Field field = fi.getFieldsField(keynam);
						if (field != null) {
							Item item = new Item(fi.getFieldsField(keynam));
							outputRow.add(item);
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

			// Commit calls are labelled commitObjects_commit_1_, commitObjects_commit_2_ and so
			// on.
			String description = new StringBuilder("commitObjects_commit_").append(packageCounter).append("_").toString();
			Operation outOperation = ConnectionController.runMiddleware(g_currentObject_BC, Operation.class, outputOperation, description);
			// Responses are merged the same way as in requestObjects.
			if (packageCounter > 1) {
				if (!errfndValue) {
					if (outOperation.getContainer("SCREEN").isFieldValue("ERRFND")) {
						totalOutOperation.getContainer("SCREEN").setFieldValue("ERRFND",
								"true");
						errfndValue = true;
					}
				}
				totalOutOperation.getContainer("SCREEN").getGrid(keygrd).getRows().getRows()
						.addAll(outOperation.getContainer("SCREEN").getGrid(keygrd).getRows().getRows());
			} else {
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
		// The merged commit response replaces the model's response operation.
		g_currentObject_BC.setOnlyResponseOperation(totalOutOperation);
	}
}
