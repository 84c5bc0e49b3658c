/*
 * Handles object requests that start from selections in the EGit repository views. It works out
 * the repository and the selected path, then gathers the files to transfer. For a working tree the
 * files come from the staged Git status; for two selected tags or refs they come from the diff
 * between the two commits' trees, read from the object database. It then sends the selected
 * entries to the middleware in packages and copies their contents into IFS files.
 * controlObjectRequests starts the chain by scheduling a job built around this controller, and the
 * static access methods at the end expose the private steps and job fields to other classes in the
 * package. State lives in fields of this class and its base class (session, repository, selected
 * path, collected list, B and C models, progress monitor), so each step relies on the earlier ones
 * having filled them in.
 */
package com.md.mdcms.controller;

import com.ibm.as400.access.IFSFile;
import com.ibm.as400.access.IFSFileOutputStream;
import com.md.mdcms.MdFileUtil;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdStore;
import com.md.mdcms.exception.UserException;
import com.md.mdcms.git.GitHelper;
import com.md.mdcms.model.Container;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.FileInformation;
import com.md.mdcms.model.FileInformationGIT;
import com.md.mdcms.model.Grid;
import com.md.mdcms.model.IFileInformation;
import com.md.mdcms.model.ITreeObject;
import com.md.mdcms.model.Item;
import com.md.mdcms.model.LocationObject;
import com.md.mdcms.model.MdMessage;
import com.md.mdcms.model.Operation;
import com.md.mdcms.model.Row;
import com.md.mdcms.model.Rows;
import com.md.mdcms.views.IMdView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.ProgressMonitorInputStream;

import org.apache.commons.io.FilenameUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.egit.ui.internal.repository.tree.BranchesNode;
import org.eclipse.egit.ui.internal.repository.tree.FileNode;
import org.eclipse.egit.ui.internal.repository.tree.FolderNode;
import org.eclipse.egit.ui.internal.repository.tree.RefNode;
import org.eclipse.egit.ui.internal.repository.tree.RepositoryNode;
import org.eclipse.egit.ui.internal.repository.tree.TagNode;
import org.eclipse.egit.ui.internal.repository.tree.WorkingDirNode;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.Status;
import org.eclipse.jgit.api.StatusCommand;
import org.eclipse.jgit.api.errors.GitAPIException;
import org.eclipse.jgit.diff.DiffEntry;
import org.eclipse.jgit.diff.DiffFormatter;
import org.eclipse.jgit.lib.AbbreviatedObjectId;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.ObjectLoader;
import org.eclipse.jgit.lib.ObjectReader;
import org.eclipse.jgit.lib.Ref;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevTree;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.treewalk.AbstractTreeIterator;
import org.eclipse.jgit.treewalk.CanonicalTreeParser;
import org.eclipse.jgit.treewalk.TreeWalk;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;

/**
 * Request controller for objects selected in the Git views.
 */
public class ObjectGitRequestControllerDRel2 extends BaseObjectRequestController {
    
	private static Logger LOG = LogManager.getLogger(ObjectGitRequestControllerDRel2.class);
    /**
     * Header columns for the B model, in display order; updateCurrentModel_B copies them into a
     * LinkedHashMap in this order and makes up a plain Item for any name the server response
     * lacks.
     */
    private static final List<String> HEADER_FIELDS_B = Arrays.asList("Selection", "MDOBJN", "OBJPTH", "Extension", "RMTACT", "ERRMSG");
    
    /**
     * Repository of the first selected node, set by doRequestedObjectsLoop; copyFileToIfsFile
     * reads tag and branch blobs from it, so collection has to run before any commit.
     */
    private Repository g_gitRepository = null;
    /**
     * Recreated empty at the start of every doRequestedObjectsLoop run and filled with one entry
     * per collected file; access$1 hands out this same list.
     */
    private List<IFileInformation> g_allRequestedFileInformation = null;
    /**
     * Absolute path of the selected node; doAddLoopForFiles keeps only status entries whose full
     * path starts with this string.
     */
    private String g_selectedFilePath = null;
    /**
     * Result of the last copyFileToIfsFile call; it is reset when that call starts and read by the
     * commit loops right after it, so it only means something between those two steps.
     */
    private boolean g_copyFailed = false;
    
    /**
     * Jobs for the successive steps; each is created by its prepare method, which also attaches a
     * change listener built around this controller.
     */
    private Job jobCollectSelectedObjects = null;
    private Job jobShowRequestDialog_A = null;
    /**
     * Written by both prepareJobCollectAllObjects and prepareJobCollectAllSourceObjects, so the
     * one called last decides which job access$6 returns.
     */
    private Job jobCollectAllObjects = null;
    private Job jobShowRequestDialog_B = null;
    private Job jobShowRequestDialog_C = null;
    /**
     * Written by prepareRequestJob and prepareRequestSourceJob; the later call wins.
     */
    private Job requestJob = null;
    /**
     * Written by prepareCommitJob and prepareCommitSourceJob; the later call wins.
     */
    private Job commitJob = null;

    // constructor
    /**
	 * Creates a request controller for Git.
     */
    public ObjectGitRequestControllerDRel2() {
		super();
		// The constructor calls this, so every new controller triggers the load again before it is
		// used.
		init();
    }
	
	private void init() {
		// Read all functions and ddls
		Controller.loadFunctionsAndDdls();
	}

    /**
     * Control Selected Objects Used by Git Views.
     * 
     * @param selectedObjects
     * @param sessionId
     */
	public void controlObjectRequests(List<Object> selectedObjects, Integer sessionId, boolean defaultRepository) {

		// The list is stored as given; the element at index 0 decides the kind of request, and tag
		// and ref requests also read index 1.
		g_selectedObjects = selectedObjects;

		g_sessionId = sessionId;
		g_reason = "GIT";
		
		// This runs after the parameter was stored, so the checks below see whatever session value
		// this call leaves in g_sessionId.
		determineSessionId(defaultRepository, new LocationObject("GIT Object Request Diffs", selectedObjects));

		// A null session returns with nothing scheduled; a positive one schedules the collect job
		// to start 20 ms later; zero or a negative value shows the connection error dialog
		// instead.
		if (g_sessionId != null) {
			if (g_sessionId > 0) {
				// collect all objects
				prepareJobCollectSelectedObjects();
		
				// show collect all objects dialog
				jobCollectSelectedObjects.schedule(20L);
			} else {
				// MessageDialog needs the SWT UI thread and the active shell as parent, so this
				// path only works when the method is called on that thread.
				MessageDialog.openError(Display.getDefault().getActiveShell(),
						"Error establishing connection",
						"The connection to the repository could not be opened, please contact your administrator"); 
			}
		}

	}

	// --- collect objects from selected objects ------------------------------

	private void prepareJobCollectSelectedObjects() {
		// setUser(true) makes it a user job, which the Eclipse job framework reports with visible
		// progress; the listener is attached before controlObjectRequests schedules it.
		jobCollectSelectedObjects = new ObjectGitRequestControllerDRel2Closure(this, "Collect selected objects");
		jobCollectSelectedObjects.addJobChangeListener(new ObjectGitRequestControllerDRel2Closure2(this));
		jobCollectSelectedObjects.setUser(true);
	}

	/**
	 * Fills in the repository, selected path and requested file path from the node at index 0,
	 * then fills g_allRequestedFileInformation. Repository, working-dir, file and folder nodes
	 * take the working-tree route: the Git status is read and its added, changed and removed
	 * entries under the selected path are collected. A tag pair or ref pair sets g_isTag or
	 * g_isBranch and collects the diff between the two commits through doStyle4 or doStyle5. Any
	 * other node type raises an Exception.
	 */
	private void doRequestedObjectsLoop() throws Exception {

		File currentRequestedFile = null;

		g_allRequestedFileInformation = new ArrayList<IFileInformation>();

		// Only this element's type picks the branch below; the rest of the list is read only for
		// tags and refs.
		Object selectedObject0 = g_selectedObjects.get(0);

		String basePath = null;
		File path = null;
		File indexFile = null;

		// The node's object is cast to Repository, and its work tree becomes the selected path
		// that doAddLoopForFiles compares against.
		if (selectedObject0 instanceof org.eclipse.egit.ui.internal.repository.tree.RepositoryNode) {
			RepositoryNode node = (RepositoryNode) selectedObject0;
			g_selectedFilePath = ((Repository) node.getObject()).getWorkTree().getAbsolutePath();
			g_gitRepository = node.getRepository();
			basePath = g_gitRepository.getDirectory().getAbsolutePath();
			path = g_gitRepository.getWorkTree();
		} else if (selectedObject0 instanceof org.eclipse.egit.ui.internal.repository.tree.RefNode) {
			// A ref request needs two RefNodes: index 0 is the old side and index 1 the new side
			// of the diff. Only the second is read here; doStyle5 reads both again.
			g_isBranch = true;

			// get ref and start ref
			RefNode refNode1 = ((RefNode) selectedObject0);
			RefNode refNode2 = ((RefNode) g_selectedObjects.get(1));

			String name = refNode2.getObject().getName();
			String device = refNode2.getPath().getDevice();

			MdLog.logDebug(LOG, "node:name: " + name);
			MdLog.logDebug(LOG, "node:device: " + device);

			File p2 = ((RefNode) refNode2).getPath().toFile();
			g_selectedFilePath = p2.getAbsolutePath();
			g_gitRepository = refNode2.getRepository();
			basePath = g_gitRepository.getDirectory().getAbsolutePath();
			path = g_gitRepository.getWorkTree();
			if (path == null) {
				path = currentRequestedFile;
			}

			// For refs the requested file path comes from GitHelper, and the check further down
			// leaves it unchanged.
			g_requestedFilePath = GitHelper.createGitRefFileStartPath(refNode2);
		} else if (selectedObject0 instanceof org.eclipse.egit.ui.internal.repository.tree.WorkingDirNode) {
			WorkingDirNode node = (WorkingDirNode) selectedObject0;
			g_gitRepository = node.getRepository();
			basePath = g_gitRepository.getDirectory().getAbsolutePath();
			path = g_gitRepository.getWorkTree();
			g_selectedFilePath = path.getAbsolutePath();
		} else if (selectedObject0 instanceof org.eclipse.egit.ui.internal.repository.tree.FileNode) {
			FileNode node = (FileNode) selectedObject0;
			// For file and folder nodes the selected path is the node's own file, so only status
			// entries inside it are collected.
			g_selectedFilePath = ((File) node.getObject()).getAbsolutePath();
			g_gitRepository = node.getRepository();
			basePath = g_gitRepository.getDirectory().getAbsolutePath();
			path = g_gitRepository.getWorkTree();
		} else if (selectedObject0 instanceof org.eclipse.egit.ui.internal.repository.tree.FolderNode) {
			FolderNode node = (FolderNode) selectedObject0;
			g_selectedFilePath = ((File) node.getObject()).getAbsolutePath();
			g_gitRepository = node.getRepository();
			basePath = g_gitRepository.getDirectory().getAbsolutePath();
			path = g_gitRepository.getWorkTree();
		} else if (selectedObject0 instanceof TagNode) {
			
			// A tag request needs two TagNodes at indexes 0 and 1; the commit id and short message
			// of the second are read only for the debug log.
			g_isTag = true;
			
			TagNode tagNode1 = (TagNode) selectedObject0;
			TagNode tagNode2 = (TagNode) g_selectedObjects.get(1);

			// get nodes
			String name = tagNode2.getObject().getName();
			String commitId2 = tagNode2.getCommitId();
			String commitShortMessage2 = tagNode2.getCommitShortMessage();
			String device = tagNode2.getPath().getDevice();

			MdLog.logDebug(LOG, "node:name: " + name);
			MdLog.logDebug(LOG, "node:commitId: " + commitId2);
			MdLog.logDebug(LOG, "node:commitShortMessage: " + commitShortMessage2);
			MdLog.logDebug(LOG, "node:device: " + device);

			File p2 = ((TagNode) tagNode2).getPath().toFile();
			g_selectedFilePath = p2.getAbsolutePath();
			g_gitRepository = tagNode2.getRepository();
			basePath = g_gitRepository.getDirectory().getAbsolutePath();
			path = g_gitRepository.getWorkTree();
			if (path == null) {
				path = currentRequestedFile;
			}

			// As with refs, the tag's requested file path comes from GitHelper and is kept for the
			// collected entries.
			g_requestedFilePath = GitHelper.createGitTagFileStartPath(tagNode2);
			
		} else {
			// Reached for any other node type, including BranchesNode; the exception propagates to
			// whichever job ran this method.
			throw new Exception("No valid object selected");
		}
		
		MdLog.logInfo(LOG, "selectedFilePath: " + g_selectedFilePath);

		// The basePath from the branches above is replaced by the parent folder of the Git
		// directory, which doAddLoopForFiles prefixes to every status path.
		basePath = g_gitRepository.getDirectory().getParent();
		MdLog.logInfo("basePath: " + basePath);

		indexFile = g_gitRepository.getIndexFile();
		MdLog.logInfo("indexFile: " + indexFile.getAbsolutePath());

		// create requested folder path
		g_requestedFile = path;
		// Working-tree requests use the work tree as the requested file path; tag and ref requests
		// keep the path set from GitHelper.
		if (!g_isTag && !g_isBranch) {
			g_requestedFilePath = path.getAbsolutePath();
		}
		MdLog.logInfo("Path LFOLDR: " + g_requestedFilePath);

		if (!g_isTag && !g_isBranch) {

			try {

				Git git = new Git(g_gitRepository);
				StatusCommand statusCommand = git.status();
				// status() compares HEAD, the index and the work tree; a GitAPIException from it
				// is rethrown unchanged by the catch below.
				Status status = statusCommand.call();

				Set<String> added = status.getAdded();
				for (String file : added) {
					MdLog.logInfo("Added file: " + file);
				}
				Set<String> changed = status.getChanged();
				for (String file : changed) {
					MdLog.logInfo("Changed file: " + file);
				}
				Set<String> conflicting = status.getConflicting();
				for (String file : conflicting) {
					MdLog.logInfo("Conflicting file: " + file);
				}
				Set<String> modified = status.getModified();
				for (String file : modified) {
					MdLog.logInfo("Modified file: " + file);
				}
				Set<String> removed = status.getRemoved();
				for (String file : removed) {
					MdLog.logInfo("Removed file: " + file);
				}
				// The modified, conflicting, uncommitted and untracked sets are only logged; none
				// of them reach the collected list.
				Set<String> uncommittedChanges = status.getUncommittedChanges();
				for (String file : uncommittedChanges) {
					MdLog.logInfo("Uncomitted changed file: " + file);
				}
				Set<String> untracked = status.getUntracked();
				for (String file : untracked) {
					MdLog.logInfo("Untracked file: " + file);
				}

				// Only index-level changes are collected: files added to the index or changed
				// against HEAD get the action "M", files removed from the index get "D". A file
				// edited in the work tree but not staged shows up only in the modified set, so it
				// is not requested.
				doAddLoopForFiles(basePath, currentRequestedFile, added, "M");
				doAddLoopForFiles(basePath, currentRequestedFile, changed, "M");
				doAddLoopForFiles(basePath, currentRequestedFile, removed, "D");

			} catch (Exception e1) {
				throw e1;
			}
		} else {
			// Tag and ref requests take this route; nothing is collected from the work tree for
			// them.
			if (g_isTag) {
				doStyle4(g_selectedObjects, g_gitRepository);
			} else 
				if (g_isBranch) {
				doStyle5(g_selectedObjects, g_gitRepository);	
			}
		}

	}

	/**
	 * Diffs the current branches of the repositories behind two BranchesNode selections, resolving
	 * each name with exactRef through prepareTreeParser. Entries are printed to standard output,
	 * nothing is added to the collected list, and Git or IO errors are logged rather than thrown.
	 */
	@SuppressWarnings("unused")
	private void doStyleBranch(List<Object> selectedObjects, Repository repository) {

		BranchesNode branchNode1 = (BranchesNode) selectedObjects.get(0);
		BranchesNode branchNode2 = (BranchesNode) selectedObjects.get(1);
		try {
			String ref1 = ((Repository) branchNode1.getObject()).getBranch();
			MdLog.logDebug(LOG, "branchesNode1 ref: " + ref1);
			String ref2 = ((Repository) branchNode2.getObject()).getBranch();
			MdLog.logDebug(LOG, "branchNode2 ref: " + ref2);
			AbstractTreeIterator oldTreeParser = prepareTreeParser(repository, ref1);
			AbstractTreeIterator newTreeParser = prepareTreeParser(repository, ref2);
			List<DiffEntry> diff = new Git(repository)
					.diff()
					.setOldTree(oldTreeParser)
					.setNewTree(newTreeParser)
					.call();
			for (DiffEntry entry : diff) {
				System.out.println("diffEntry: " + entry);
				entry.getChangeType();
				entry.getOldPath();
				entry.getNewPath();
				entry.getOldMode();
				entry.getNewMode();
				entry.getOldId();
				entry.getNewId();
			}
		} catch (GitAPIException | IOException e) {
			MdLog.logError(LOG, e);
		}
	}	
		
	/**
	 * Collects the files that differ between two tags, with index 0 as the old side and index 1 as
	 * the new side. The second tag's commit supplies the date attached to every entry. Then the
	 * two commits' trees are diffed and, for each entry, the blob at its new id is opened and
	 * wrapped in a FileInformationGIT. A failure on one entry is logged and the loop goes on; a
	 * failure while reading the date is logged and leaves uploadDate null.
	 */
	private void doStyle4(List<Object> selectedObjects, Repository repository) {

		// clear ignore list for a new list and initialize ignore data (which
		// show or not)
		g_ignoreEntryController = new IgnoreEntryController();

		TagNode tagNode1 = (TagNode) selectedObjects.get(0);
		TagNode tagNode2 = (TagNode) selectedObjects.get(1);
		
		String ref1 = tagNode1.getObject().getName();
		MdLog.logDebug(LOG, "tagNode1 ref: " + ref1);
		String ref2 = tagNode2.getObject().getName();
		MdLog.logDebug(LOG, "tagNode2 ref: " + ref2);

		RevWalk walk = null;
		Git git = null;
		Date uploadDate = null;

		try {
			git = new Git(repository);
			Ref actualRef;
			// exactRef needs the full ref name, such as refs/tags/v1; getName on the node's Ref
			// supplies that form.
			actualRef = repository.getRefDatabase().exactRef(ref2);
			// For an annotated tag this id names the tag object; RevWalk.parseCommit follows the
			// tag to the commit it points at.
			ObjectId objectId = actualRef.getObjectId();
			walk = new RevWalk(repository);
			RevCommit commit = walk.parseCommit(objectId);
			GitHelper.print(commit);
			// getCommitTime is in seconds; multiplying by the long 1000 widens before the product,
			// so 1700000000 becomes 1700000000000 milliseconds without int overflow.
			uploadDate = new Date(commit.getCommitTime() * 1000l);
			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.SECOND, commit.getCommitTime());
			SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy-HH.mm.ss");
		} catch (Exception e) {
			MdLog.logError(LOG, e);
		}

		try {

			// Both sides go through prepareTreeParser, which resolves each name with exactRef and
			// parseCommit, so annotated tags are followed to their commits there too.
			AbstractTreeIterator oldTreeParser = prepareTreeParser(repository, ref1);
			AbstractTreeIterator newTreeParser = prepareTreeParser(repository, ref2);
			List<DiffEntry> diff = git.diff()
					.setOldTree(oldTreeParser)
					.setNewTree(newTreeParser)
					.call();
			// For a deleted file the new id is the zero id, so opening it fails; the inner catch
			// logs that entry and the loop moves on to the next one.
			for (DiffEntry entry : diff) {
				entry.getChangeType();
				entry.getOldPath();
				entry.getNewPath();
				entry.getOldMode();
				entry.getNewMode();
				entry.getOldId();
				AbbreviatedObjectId newId = entry.getNewId();

				// Prints each entry's patch to standard output for logging; it does not change
				// what is collected.
				DiffFormatter diffFormatter = new DiffFormatter(System.out);
				diffFormatter.setRepository(repository);
				diffFormatter.format(entry);

				try {

					// The loader is passed to FileInformationGIT with the requested path, ignore
					// controller, current A object and date, and each entry that opens is appended
					// to the list in diff order.
					ObjectLoader loader = repository.open(newId.toObjectId());
					FileInformationGIT downloadFileInformation = new FileInformationGIT(entry, loader, g_requestedFilePath, g_ignoreEntryController, g_currentObject_A, uploadDate);
					g_allRequestedFileInformation.add(downloadFileInformation);

				} catch (Exception e) {
					MdLog.logError(LOG, e);
				}

			}

		} catch (GitAPIException | IOException e) {
			MdLog.logError(LOG, e);
		} finally {
			walk.close();
			git.close();
		}

	}
	
	/**
	 * Same steps as doStyle4 for two RefNode selections, index 0 old and index 1 new; the commit
	 * of the second ref dates every collected entry.
	 */
	private void doStyle5(List<Object> selectedObjects, Repository repository) {

		// clear ignore list for a new list and initialize ignore data (which
		// show or not)
		g_ignoreEntryController = new IgnoreEntryController();

		RefNode tagNode1 = (RefNode) selectedObjects.get(0);
		RefNode tagNode2 = (RefNode) selectedObjects.get(1);

		String ref1 = tagNode1.getObject().getName();
		MdLog.logDebug(LOG, "tagNode1 ref: " + ref1);
		String ref2 = tagNode2.getObject().getName();
		MdLog.logDebug(LOG, "tagNode2 ref: " + ref2);

		RevWalk walk = null;
		Git git = null;
		Date uploadDate = null;

		try {
			git = new Git(repository);
			Ref actualRef;
			// The name comes from the node's own Ref, so it is already in the full form that
			// exactRef matches.
			actualRef = repository.getRefDatabase().exactRef(ref2);
			ObjectId objectId = actualRef.getObjectId();
			walk = new RevWalk(repository);
			RevCommit commit = walk.parseCommit(objectId);
			GitHelper.print(commit);
			uploadDate = new Date(commit.getCommitTime() * 1000l);
			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.SECOND, commit.getCommitTime());
			SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy-HH.mm.ss");
		} catch (Exception e) {
			MdLog.logError(LOG, e);
		}

		try {

			AbstractTreeIterator oldTreeParser = prepareTreeParser(repository, ref1);
			AbstractTreeIterator newTreeParser = prepareTreeParser(repository, ref2);
			List<DiffEntry> diff = git.diff()
					.setOldTree(oldTreeParser)
					.setNewTree(newTreeParser)
					.call();
			for (DiffEntry entry : diff) {
				entry.getChangeType();
				entry.getOldPath();
				entry.getNewPath();
				entry.getOldMode();
				entry.getNewMode();
				entry.getOldId();
				AbbreviatedObjectId newId = entry.getNewId();

				DiffFormatter diffFormatter = new DiffFormatter(System.out);
				diffFormatter.setRepository(repository);
				diffFormatter.format(entry);

				try {

					ObjectLoader loader = repository.open(newId.toObjectId());
					FileInformationGIT downloadFileInformation = new FileInformationGIT(entry, loader, g_requestedFilePath, g_ignoreEntryController, g_currentObject_A, uploadDate);
					g_allRequestedFileInformation.add(downloadFileInformation);

				} catch (Exception e) {
					MdLog.logError(LOG, e);
				}

			}

		} catch (GitAPIException | IOException e) {
			MdLog.logError(LOG, e);
		} finally {
			walk.close();
			git.close();
		}

	}	
	
	/**
	 * Turns a full ref name into a tree iterator for DiffCommand. The ref's id is parsed as a
	 * commit, with annotated tags followed to their commit, and that commit's root tree is loaded
	 * into a CanonicalTreeParser.
	 */
	private static AbstractTreeIterator prepareTreeParser(
			Repository repository, String ref) throws IOException {
		// from the commit we can build the tree which allows us to construct the TreeParser
		Ref head = repository.exactRef(ref);
		try (RevWalk walk = new RevWalk(repository)) {
			// The ref must exist: head is dereferenced without a null check.
			RevCommit commit = walk.parseCommit(head.getObjectId());
			RevTree tree = walk.parseTree(commit.getTree().getId());

			CanonicalTreeParser treeParser = new CanonicalTreeParser();
			// reset reads the tree's entries through the reader, so the reader can be closed once
			// the parser is ready.
			try (ObjectReader reader = repository.newObjectReader()) {
				treeParser.reset(reader, tree.getId());
			}

			// Clears the walk's parsed state; the try-with-resources block closes the walk
			// afterwards.
			walk.dispose();

			return treeParser;
		}
	}	
	
	/**
	 * Diffs the root tree of the commit four first-parent steps behind HEAD against HEAD's own
	 * tree and prints each entry. It does not touch the collected list, and any exception is
	 * printed and swallowed.
	 */
	private void doStyle3(Repository repository) {

		try {

			// ^{tree} peels each commit to its root tree, so the ids handed to the parsers are
			// tree ids, which CanonicalTreeParser.reset expects.
			ObjectId oldCommit = repository.resolve("HEAD^^^^{tree}");
			ObjectId head = repository.resolve("HEAD^{tree}");

			System.out.println("Printing diff between tree: " + oldCommit + " and " + head);

			// prepare the two iterators to compute the diff between
			try (ObjectReader reader = repository.newObjectReader()) {
				CanonicalTreeParser oldTreeIter = new CanonicalTreeParser();
				oldTreeIter.reset(reader, oldCommit);
				CanonicalTreeParser newTreeIter = new CanonicalTreeParser();
				newTreeIter.reset(reader, head);

				// finally get the list of changed files
				try (Git git = new Git(repository)) {
					List<DiffEntry> diffs = git.diff()
							.setNewTree(newTreeIter)
							.setOldTree(oldTreeIter)
							.call();
					for (DiffEntry entry : diffs) {
						System.out.println("Entry: " + entry);
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}	

	/**
	 * Diffs two tags by resolving revision strings built from the nodes' object ids with ^{tree}
	 * appended. Each diff entry only prints a fixed marker, nothing is collected, and exceptions
	 * are printed and swallowed.
	 */
	private void doStyle2(Object selectedObject0, Repository repository) {

		try {			
			// clear ignore list for a new list and initialize ignore data (which
			// show or not)
			g_ignoreEntryController = new IgnoreEntryController();
			
            TagNode tagNode1 = (TagNode) selectedObject0;
            TagNode tagNode2 = (TagNode) g_selectedObjects.get(1);

            // get nodes
            String name1 = tagNode1.getObject().getName();
            String name2 = tagNode2.getObject().getName();

            // The results of these lookups are not kept; the ids used below come from the nodes'
            // Ref objects directly.
            repository.getRefDatabase().exactRef(name1);
            repository.getRefDatabase().exactRef(name2);
            Git git = new Git(repository);
            ObjectId oldObjectId  = tagNode1.getObject().getObjectId();
            ObjectId newObjectId  = tagNode2.getObject().getObjectId();

            ObjectId oldCommit = repository.resolve(oldObjectId + "^{tree}");
            ObjectId head = repository.resolve(newObjectId + "^{tree}");
            ObjectReader reader = repository.newObjectReader();
			CanonicalTreeParser oldTreeIter = new CanonicalTreeParser();
			oldTreeIter.reset(reader, oldCommit);
			CanonicalTreeParser newTreeIter = new CanonicalTreeParser();
			newTreeIter.reset(reader, head);
			List<DiffEntry> diffs = git.diff()
			.setNewTree(newTreeIter)
			.setOldTree(oldTreeIter)
			.call();

			for (DiffEntry entry : diffs) {
				entry.getChangeType();
				System.out.println("diffEntry");
			}
			Calendar cal = Calendar.getInstance();
			System.out.println("Completed successfully at " + cal.getTime());
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	/**
	 * Lists the commits reachable from the second tag but not from the first. For every file in
	 * each of those commits' full trees, it adds a FileInformationGIT dated with that commit's
	 * time, so a file present in three such commits is added three times. Per-file errors are
	 * logged and skipped; other exceptions are printed and swallowed.
	 */
	private void doStyle1(Object selectedObject0, Repository repository) {

        try {
			
			// clear ignore list for a new list and initialize ignore data (which
			// show or not)
			g_ignoreEntryController = new IgnoreEntryController();

            // from / to
            TagNode tagNode1 = (TagNode) selectedObject0;
            TagNode tagNode2 = (TagNode) g_selectedObjects.get(1);

            // get nodes
            String tagRev1 = tagNode1.getObject().getName();
            String tagRev2 = tagNode2.getObject().getName();

            Git git = new Git(repository);
            
            // getJGitLogBetween resolves both names with exactRef and peels them, so tagRev1 and
            // tagRev2 must be full ref names.
            Iterable<RevCommit> revCommits = getJGitLogBetween(tagRev1, tagRev2, git, repository);

            for (RevCommit revCommit : revCommits) {
                GitHelper.print(revCommit);
                Date gitDate = new Date(revCommit.getCommitTime() * 1000l);
                Calendar cal = Calendar.getInstance();
                cal.set(Calendar.SECOND, revCommit.getCommitTime());
                SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy-HH.mm.ss");
                
                // tree creation
                TreeWalk treeWalk = new TreeWalk(repository);
                
                ObjectId commitId = revCommit.getId();
                int type = revCommit.getType();
                RevTree tree = revCommit.getTree();
                MdLog.logDebug(LOG, "having tree.. " + tree);

                // reset clears trees from any earlier use before this commit's tree is added;
                // recursive mode makes next() step into subfolders and return their files.
                treeWalk.reset();
				treeWalk.addTree(tree);
				treeWalk.setRecursive(true);

                // walk through files from tree
                while (treeWalk.next()) {
                    ObjectId objectId = treeWalk.getObjectId(0);

                    if (treeWalk.isSubtree()) {
                        MdLog.logDebug(LOG, "is Directory");
                        treeWalk.enterSubtree();
                    } else {
                        MdLog.logDebug(LOG, "is File");
                    }

                    ObjectLoader loader = null;

					try {
						// Index 0 is the only tree added to the walk, so this opens the blob of
						// the current entry.
						loader = repository.open(objectId);

						FileInformationGIT fileInformationGIT = new FileInformationGIT(treeWalk, loader,
								g_requestedFilePath, g_ignoreEntryController, g_currentObject_A, gitDate);

						g_allRequestedFileInformation.add(fileInformationGIT);

					} catch (Exception e) {
						MdLog.logError(LOG, e);
					}
				}
			}
			git.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

        System.out.println("tagnodepart ------ huhu");
	}	
	
	/**
	 * Returns the log of commits reachable from rev2 but not from rev1, in the order JGit's log
	 * walk yields them. Both names must be full ref names, because exactRef does no short-name
	 * lookup.
	 */
	public Iterable<RevCommit> getJGitLogBetween(String rev1, String rev2, Git git, Repository repository) throws IOException, GitAPIException {
		Ref refFrom = repository.getRefDatabase().exactRef(rev1);
		Ref refTo = repository.getRefDatabase().exactRef(rev2);
		// addRange(since, until) excludes everything reachable from since; with tags on commits 3
		// and 7 of a straight history, commits 4 through 7 are returned.
		return git.log().addRange(getActualRefObjectId(refFrom, repository), getActualRefObjectId(refTo, repository)).call();
	}

	/**
	 * Peels an annotated tag to the commit it names; for a lightweight tag or a branch the peeled
	 * id is null, so the ref's own id is returned.
	 */
	public ObjectId getActualRefObjectId(Ref ref, Repository repository) {
		Ref repoPeeled = repository.peel(ref);
		if(repoPeeled.getPeeledObjectId() != null) {
			return repoPeeled.getPeeledObjectId();
		}
		return ref.getObjectId();
	}
	
	/**
	 * Turns repository-relative status paths into absolute File entries with the given action
	 * code, keeping only those under g_selectedFilePath. The currentRequestedFile parameter is
	 * reassigned inside the loop, and the caller's variable does not change. A cancel on the
	 * monitor stops the loop and sets g_hasMoreWorkToDo to false, leaving any entries already
	 * added in the list.
	 */
	private void doAddLoopForFiles(String basePath, File currentRequestedFile, Set<String> filesToAdd, String rmtact) {
		for (String changedFilePath : filesToAdd) {
			if (g_monitor.isCanceled()) {
				g_hasMoreWorkToDo = false;
				return;
			}

			// Example: basePath /work/repo and status path src/a.txt give /work/repo/src/a.txt; on
			// Windows, C:\repo and src/a.txt first give C:\repo\src/a.txt until the slash is
			// replaced below.
			String changedFullFilePath = basePath + File.separatorChar + changedFilePath;
			MdLog.logDebug(LOG, "Changed full file path: " + changedFullFilePath);

			// Git reports paths with forward slashes, convert them to the platform separator
			changedFullFilePath = changedFullFilePath.replace('/', File.separatorChar);

			// This is a plain string prefix test: with /work/repo/src selected,
			// /work/repo/src/a.txt is kept and /work/repo/doc/b.txt is dropped.
			if (changedFullFilePath.startsWith(g_selectedFilePath)) {
				currentRequestedFile = new File(changedFullFilePath);
				g_monitor.subTask("detected requested file: " + currentRequestedFile.getAbsolutePath());
				// The sub task shows the picked file, and the FileInformation carries the file
				// together with the action code.
				g_allRequestedFileInformation.add(new FileInformation(currentRequestedFile, rmtact));
			}

		}
	}

    /**
     * Dialog jobs are system jobs, which the Eclipse job framework keeps out of the progress UI,
     * unlike the user jobs that collect, request and commit.
     */
    private void prepareJobRequestDialog_A() {
        jobShowRequestDialog_A = new ObjectGitRequestControllerDRel2Closure3(this, "Request Dialog");
        jobShowRequestDialog_A.addJobChangeListener(new ObjectGitRequestControllerDRel2Closure4(this));
        jobShowRequestDialog_A.setSystem(true);
    }
	
    /**
     * Whole-object variant of the collect job; it writes the same field as the source variant
     * below.
     */
    private void prepareJobCollectAllObjects() {
        jobCollectAllObjects = new ObjectGitRequestControllerDRel2Closure5(this, "Collect all objects");
        jobCollectAllObjects.addJobChangeListener(new ObjectGitRequestControllerDRel2Closure6(this));
        jobCollectAllObjects.setUser(true);
    }
	
    private void prepareJobCollectAllSourceObjects() {
        jobCollectAllObjects = new ObjectGitRequestControllerDRel2Closure7(this, "Collect all source objects");
        jobCollectAllObjects.addJobChangeListener(new ObjectGitRequestControllerDRel2Closure8(this));
        jobCollectAllObjects.setUser(true);
    }	
    
	/**
	 * Adds a FileInformation for forFile to the B model and, if it is a folder, recurses depth
	 * first into the entries listFiles returns, so a folder is added before its contents. A cancel
	 * stops the walk at the next call and sets g_hasMoreWorkToDo to false. The 5 ms sleep per
	 * entry adds about 5 s for 1000 entries, and an interrupt during it surfaces as
	 * InterruptedException.
	 */
	private void collectFiles(File forFile) throws InterruptedException {

		if (g_monitor.isCanceled()) {
			g_hasMoreWorkToDo = false;
			return;
		}

		FileInformation fileInformation = new FileInformation(forFile, g_requestedFilePath, g_ignoreEntryController,
				g_currentObject_A);
		
		g_currentObject_B.add(fileInformation);

		g_monitor.subTask("file: " + forFile.getAbsolutePath());
		Thread.sleep(5);

		if (fileInformation.isFolder()) {
			// this is a folder lets walk further to next dir
			File[] files = forFile.listFiles();
			for (File dirFile : files) {
				collectFiles(dirFile);
			}

			return;
		}
	}

    /**
     * Dialog job for the B model; like dialog A it is a system job.
     */
    private void prepareJobRequestDialog_B() {
        jobShowRequestDialog_B = new ObjectGitRequestControllerDRel2Closure9(this, "Request Dialog");
        jobShowRequestDialog_B.addJobChangeListener(new ObjectGitRequestControllerDRel2Closure10(this));
        jobShowRequestDialog_B.setSystem(true);

    }
    
    /**
     * Dialog job for the C model, built the same way as dialog B.
     */
    private void prepareJobRequestDialog_C() {
        jobShowRequestDialog_C = new ObjectGitRequestControllerDRel2Closure11(this, "Request Dialog");
        jobShowRequestDialog_C.addJobChangeListener(new ObjectGitRequestControllerDRel2Closure12(this));
        jobShowRequestDialog_C.setSystem(true);

    }    
	
    /**
     * Applies the server response stored on the B model. Request codes, screen fields and headers
     * come from the SCREEN container, and each selected child is paired by position with a
     * returned row whose fields are merged into it. Then every selected child's Selection field is
     * rebuilt from its ERRROW and IGNROW flags. Without a SCREEN container nothing changes.
     */
    private void updateCurrentModel_B() {

        Operation operation = g_currentObject_B.getResponseOperation();

        if (operation.getContainer("SCREEN") != null) {
            Container screenContainer = operation.getContainer("SCREEN");
            g_currentObject_B.setRequestCodes(operation.getRequestCodes());
            String function = g_currentObject_B.getDETAIL_FUNCTION();
            g_currentObject_B.addUpdateFields(screenContainer.getFieldMap(function));

            Map<String, Item> headerItemsNew = new LinkedHashMap<String, Item>();
            Map<String, Item> headerItems = screenContainer.getHeaders(function);
            for (String headerFieldName : HEADER_FIELDS_B) {
                Item item = headerItems.get(headerFieldName);
                if(item != null) {
                    headerItemsNew.put(headerFieldName, item);
                } else {
                    headerItemsNew.put(headerFieldName, new Item(headerFieldName, headerFieldName));
                }
            }
            g_currentObject_B.setHeaders(headerItemsNew);
            List<Row> rows = screenContainer.getRows();
            ITreeObject[] fis = g_currentObject_B.getChildren();
            int counter = 0;
            // The counter only advances on selected children, so the nth selected child gets the
            // nth row. For children selected, unselected, selected and two rows, row 0 goes to the
            // first child and row 1 to the third; a selected child past the row count keeps its
            // fields.
            for (ITreeObject fi : fis) {
                if (fi.isFieldValue("Selection")) {
                    if(rows.size() > counter) {
                        Row row = rows.get(counter);
                        if (row != null) {
                            fi.addUpdateFields(row.getSortedItemsMapAsFieldsOld(function));
                        }
                    }
                    // Selection is rebuilt from the flags, which are read after the row merge.
                    // ERRROW with IGNROW gives the three flag strings false, false, false; ERRROW
                    // alone gives false, false, true; IGNROW alone gives all false; neither flag
                    // gives all true.
                    if(fi.isFieldValue("ERRROW")) {
                        if(fi.isFieldValue("IGNROW")) {
                            fi.putField(new Field("Selection", "Selection", "false", "false", "false", "B", 1));
                        } else {
                            fi.putField(new Field("Selection", "Selection", "false", "false", "true", "B", 1));
                        }
                    } else
                    if(fi.isFieldValue("IGNROW")) {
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
     * Same pairing as updateCurrentModel_B for the C model, using HEADER_FIELDS_C, with two
     * differences. A matched child also receives the C model's fields and the current session id.
     * A child with ERRROW but not IGNROW gets all three Selection flags true instead of false,
     * false, true.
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
            ITreeObject[] fis = g_currentObject_C.getChildren();
            int counter = 0;
            for (ITreeObject fi : fis) {
                if (fi.isFieldValue("Selection")) {
                    if(rows.size() > counter) {
                        Row row = rows.get(counter);
                        if (row != null) {
                            fi.addUpdateFields(row.getSortedItemsMapAsFieldsOld(function));
                            fi.putFieldsFrom(g_currentObject_C);
                            fi.setSessionId(g_sessionId);
                        }
                    }
                    if (fi.isFieldValue("ERRROW")) {
                        if (fi.isFieldValue("IGNROW")) {
                            fi.putField(new Field("Selection", "Selection", "false", "false", "false", "B", 1));
                        } else {
                            fi.putField(new Field("Selection", "Selection", "true", "true", "true", "B", 1));
                        }
                    } else
                        if (fi.isFieldValue("IGNROW")) {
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
     * Request job for whole objects; prepareRequestSourceJob writes its source variant into the
     * same field.
     */
    private void prepareRequestJob() {
		requestJob = new ObjectGitRequestControllerDRel2Closure13(this, "Request objects");
        requestJob.addJobChangeListener(new ObjectGitRequestControllerDRel2Closure14(this));
        requestJob.setUser(true);
    } 
    
    private void prepareRequestSourceJob() {
		requestJob = new ObjectGitRequestControllerDRel2Closure15(this, "Request source");
        requestJob.addJobChangeListener(new ObjectGitRequestControllerDRel2Closure16(this));
        requestJob.setUser(true);
    } 
    
    /**
     * Commit job for whole objects; prepareCommitSourceJob writes its source variant into the same
     * field.
     */
    private void prepareCommitJob() {
		commitJob = new ObjectGitRequestControllerDRel2Closure17(this, "Commit objects");
        commitJob.addJobChangeListener(new ObjectGitRequestControllerDRel2Closure18(this));
        commitJob.setUser(true);
    }

    private void prepareCommitSourceJob() {
		commitJob = new ObjectGitRequestControllerDRel2Closure19(this, "Commit sources");
        commitJob.addJobChangeListener(new ObjectGitRequestControllerDRel2Closure20(this));
        commitJob.setUser(true);
    } 	

    /**
     * Copies one child's content into a new IFS file, named by the child's CMTOBJ field, under
     * cmtpthValue. Failures are reported through MdMessage rather than thrown. For tag and branch
     * requests the content is the blob whose ObjectId the child stores, read from g_gitRepository.
     * Otherwise it is the local file formed by joining OBJPTH and MDOBJN. Any failure sets
     * g_copyFailed, which the commit loops check right after the call.
     */
    private void copyFileToIfsFile(String cmtpthValue, ITreeObject fi) {
		g_copyFailed = false;
		
		if (g_isTag || g_isBranch) {
			try {
				// getObjectStore has to hold the ObjectId stored when the entry was collected; if
				// the cast or the open fails, the outer catch only logs and sets the flag.
				ObjectLoader loader = g_gitRepository.open((ObjectId) fi.getObjectStore());
				
				IFSFile ifsFile = null;
				try {
					ifsFile = MdFileUtil.createIFSFile(null, g_sessionId, cmtpthValue, fi.getFieldValue("CMTOBJ"));
					IFSFileOutputStream ifsfos = new IFSFileOutputStream(ifsFile);
					// copyTo streams the whole blob into the IFS output stream in one call.
					loader.copyTo(ifsfos);
					ifsfos.close();
				} catch (FileNotFoundException e) {
					// Copy failures are reported as messages and set g_copyFailed; the commit loop
					// leaves out the file and goes on.
					g_copyFailed = true;
					new MdMessage(g_sessionId, 30, "tagged files not found", e, true);
				} catch (Exception e) {
					g_copyFailed = true;
					new MdMessage(g_sessionId, 30, "copy file: " + "" + " to ifs: " + (ifsFile != null ? ifsFile.getAbsolutePath() : "no ifsFile"), e, true);
				}
			} catch (Exception e) {
				g_copyFailed = true;
				MdLog.logError(LOG, e);
			}
		} else {
            // FilenameUtils.concat joins folder and name with the platform separator, so
            // /work/repo/src and a.txt give /work/repo/src/a.txt.
            String localFile = FilenameUtils.concat(fi.getFieldValue("OBJPTH"), fi.getFieldValue("MDOBJN"));
            FileInputStream fis = null;
			IFSFile ifsFile = null;
			try {
				fis = new FileInputStream(localFile);
	            // The copy reads through this wrapper around fis; with a null parent it may show a
	            // Swing progress dialog during a long copy.
	            ProgressMonitorInputStream pmis = new ProgressMonitorInputStream(null, "File copy: ", fis); 
				ifsFile = MdFileUtil.createIFSFile(null, g_sessionId, cmtpthValue, fi.getFieldValue("CMTOBJ"));
				IFSFileOutputStream ifsfos = new IFSFileOutputStream(ifsFile);
				MdFileUtil.copyFileInputStreamToIfsFileOutputStream(pmis, ifsfos);
				ifsfos.close();
				fis.close();
				pmis.close();
			} catch (FileNotFoundException e) {
				// A missing local file is reported and left out, so the commit continues with the
				// next file.
				g_copyFailed = true;
				new MdMessage(g_sessionId, 30, "local file: " + localFile + " not found", e, true);
			} catch (Exception e) {
				g_copyFailed = true;
				new MdMessage(g_sessionId, 30, "copy file: " + localFile + " to ifs: " + (ifsFile != null ? ifsFile.getAbsolutePath() : "no ifsFile"), e, true);
			}
		}

    }

	/**
	 * Finds an open object view for the current model, refreshes it, and logs the elapsed
	 * milliseconds. A view matches when its primary id equals the view id with a colon and the
	 * model's secondary id appended, or when its primary id is the plain view id and its secondary
	 * id equals the model's. The loop stops at the first match whose part is already created;
	 * getView(false) does not restore a view that is not yet instantiated, so such a view is
	 * passed over.
	 */
	public void refreshListView() {
        long startTime = System.currentTimeMillis();

        String viewId = "com.md.mdcms.views.MdObjectView";

        // Without a B model the C model stands in, and g_currentObject_B keeps pointing at it
        // after this method returns.
        if (g_currentObject_B == null) {
        	g_currentObject_B = g_currentObject_C;
        }
        
        String fullViewRef = "com.md.mdcms.views.MdObjectView:" + g_currentObject_B.getSecondaryId();
        
        // check object views open
        IViewReference[] viewRefs = ViewController.getPage().getViewReferences();
        for (int i = 0; i < viewRefs.length; i++) {
            MdLog.logViewAttributes(LOG, viewRefs[i]);
            String viewIdFromRef = viewRefs[i].getId();
            String secondaryIdFromRef = viewRefs[i].getSecondaryId();
            if ((viewIdFromRef.equals(fullViewRef))
            		|| (viewId.equals(viewIdFromRef)
                    && g_currentObject_B.getSecondaryId().equals(secondaryIdFromRef))) {
            	
            	// if view is open lets refresh its list
                IViewPart viewPart = (viewRefs[i]).getView(false);
                if (viewPart != null) {                    
                    IMdView view = (IMdView) viewPart;
                    view.refresh();
                    break;
                }
            }
        }
        long showTime = System.currentTimeMillis() - startTime;
        MdLog.logInfo(LOG, "Total time to refresh the list: " + showTime);
	}
	
	/**
	 * Sends the selected children of the B model to the middleware in packages of at most keymax
	 * rows. The key names, grid name and maximum for the detail function come from MdStore, and
	 * the replies are merged into one Operation stored back on the model. It also counts the
	 * selected files and sums their FILSIZE values into g_fileInformation, which later sizes the
	 * commit progress.
	 */
	private void requestObject_B(String description) throws UserException {

		Operation totalOutOperation = null;
		
		// general input operation building
		Operation operation = new Operation();

		// general global container
		Container container = new Container("GLOBAL");
		container.add(FIELD_LANGID);
		container.addField("FUNCTION", g_currentObject_B.getDETAIL_FUNCTION());
		operation.add(container);

		// only on level container one time
		container = new Container("KEYLIST");
		// From here on container refers to the KEYLIST container. Each package's grid is added to
		// it, and setGrids(null) at the start of a package drops the previous grid, so the same
		// operation is sent again with new rows.
		container.add(g_currentObject_B.getKeys());
		operation.add(container);

		// for every row
		List<String> keynams = MdStore.getKEYNAMSFor(g_currentObject_B.getDETAIL_FUNCTION());
		String keygrd = MdStore.getKEYGRDFor(g_currentObject_B.getDETAIL_FUNCTION());
		int keymax = MdStore.getKEYMAXFor(g_currentObject_B.getDETAIL_FUNCTION());

		// -- 1 until keymax; keymax + 1 until 2* keymax; ...
		int startIndex = 0;
		// With keymax 50 and 120 children the windows are 0 to 49, 50 to 99 and 100 to 119: three
		// middleware calls numbered 1, 2 and 3. With fewer children than keymax, endIndex is
		// clamped below and one call covers all of them.
		int endIndex = keymax;
		int totalFis = 0;
		int packageCounter = 1;
		// loop while fisCounter is less than total fis
		int fisCounter = 0;
		
		int rowNrCounter = 1;

		int totalFilesRequestedCounter = 0;
		long totalFileSizeRequested = 0;
		
		ITreeObject[] fis = g_currentObject_B.getChildren();
		totalFis = fis.length;
		if (totalFis < endIndex) {
			endIndex = totalFis;
		}
		boolean errfndValue = false;
		// Unselected children still advance fisCounter, so a window without any selected child
		// sends an empty grid.
		while (totalFis > fisCounter) {
			Rows rows = new Rows();
			container.setGrids(null);
			for (int i = startIndex; i < endIndex; i++) {
				ITreeObject fi = fis[i];
				if (fi.isFieldValue("Selection")) {
					Row row = new Row(rowNrCounter);
					// Only key fields the child actually has become items; a missing key name is
					// left out of the row rather than sent empty.
					for (String keynam : keynams) {
						Field field = fi.getFieldsField(keynam);
						if (field != null) {
							row.add(new Item(fi.getFieldsField(keynam)));
						}
					}
					rows.add(row);
					rowNrCounter++;
					// The sum is kept in a long, so many large files do not overflow an int total.
					totalFileSizeRequested = totalFileSizeRequested + fi.getLongFieldValue("FILSIZE");
					totalFilesRequestedCounter++;
				}
				fisCounter++;
			}

			Grid grid = new Grid(keygrd);
			grid.setRows(rows);
			container.add(grid);
			Operation outOperation;
			// The description gets the package number and an underscore appended, so a description
			// req yields req1_, req2_ and so on.
			outOperation = ConnectionController.runMiddleware(g_currentObject_B, Operation.class, operation, description + packageCounter + "_");
			// The first reply becomes the total; later replies append their grid rows to it, and
			// the first ERRFND found in a later reply is set on the total's SCREEN container.
			// Every reply must contain a SCREEN container holding the keygrd grid, since they are
			// read without checks.
			if (packageCounter > 1) {
				if (!errfndValue) {
					// lets check the current outOperation because of fatal
					// errors
					if (outOperation.getContainer("SCREEN").isFieldValue("ERRFND")) {
						totalOutOperation.getContainer("SCREEN").setFieldValue("ERRFND", "true");
						errfndValue = true;
					}
				}
                totalOutOperation.getContainer("SCREEN")
                .getGrid(keygrd)
                .getRows()
                .getRows().addAll(outOperation.getContainer("SCREEN")
                    .getGrid(keygrd)
                    .getRows()
                    .getRows());
			} else {
				if (outOperation.getContainer("SCREEN").isFieldValue("ERRFND")) {
					errfndValue = true;
				}
				totalOutOperation = outOperation;
			}
			packageCounter++;

			// The next window starts where this one ended, so each child is visited once across
			// all packages.
			startIndex = fisCounter;
			endIndex = startIndex + keymax;
			if (totalFis < endIndex) {
				endIndex = totalFis;
			}
			// Row numbers restart at 1 in every package.
			rowNrCounter = 1;
		}
		
		g_fileInformation.setTotalFiles(totalFilesRequestedCounter);
		g_fileInformation.setTotalFileSize(totalFileSizeRequested);
		g_currentObject_B.setOnlyResponseOperation(totalOutOperation);
	}
	
	/**
	 * Same batching and merging as requestObject_B, applied to the children of the C model; its
	 * totals overwrite the same g_fileInformation counters.
	 */
	private void requestObject_C(String description) throws UserException {

		Operation totalOutOperation = null;
		
		// general input operation building
		Operation operation = new Operation();

		// general global container
		Container container = new Container("GLOBAL");
		container.add(FIELD_LANGID);
		container.addField("FUNCTION", g_currentObject_C.getDETAIL_FUNCTION());
		operation.add(container);

		// only on level container one time
		container = new Container("KEYLIST");
		container.add(g_currentObject_C.getKeys());
		operation.add(container);

		// for every row
		List<String> keynams = MdStore.getKEYNAMSFor(g_currentObject_C.getDETAIL_FUNCTION());
		String keygrd = MdStore.getKEYGRDFor(g_currentObject_C.getDETAIL_FUNCTION());
		int keymax = MdStore.getKEYMAXFor(g_currentObject_C.getDETAIL_FUNCTION());

		// -- 1 until keymax; keymax + 1 until 2* keymax; ...
		int startIndex = 0;
		int endIndex = keymax;
		int totalFis = 0;
		int packageCounter = 1;
		// loop while fisCounter is less than total fis
		int fisCounter = 0;
		
		int rowNrCounter = 1;

		int totalFilesRequestedCounter = 0;
		long totalFileSizeRequested = 0;
		
		ITreeObject[] fis = g_currentObject_C.getChildren();
		totalFis = fis.length;
		if (totalFis < endIndex) {
			endIndex = totalFis;
		}
		boolean errfndValue = false;
		while (totalFis > fisCounter) {
			Rows rows = new Rows();
			container.setGrids(null);
			for (int i = startIndex; i < endIndex; i++) {
				ITreeObject fi = fis[i];
				if (fi.isFieldValue("Selection")) {
					Row row = new Row(rowNrCounter);
					for (String keynam : keynams) {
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
			Operation outOperation;
			outOperation = ConnectionController.runMiddleware(g_currentObject_C, Operation.class, operation, description + packageCounter + "_");
			if (packageCounter > 1) {
				if (!errfndValue) {
					// lets check the current outOperation because of fatal
					// errors
					if (outOperation.getContainer("SCREEN").isFieldValue("ERRFND")) {
						totalOutOperation.getContainer("SCREEN").setFieldValue("ERRFND", "true");
						errfndValue = true;
					}
				}
                totalOutOperation.getContainer("SCREEN")
                .getGrid(keygrd)
                .getRows()
                .getRows().addAll(outOperation.getContainer("SCREEN")
                    .getGrid(keygrd)
                    .getRows()
                    .getRows());
			} else {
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
		
		g_fileInformation.setTotalFiles(totalFilesRequestedCounter);
		g_fileInformation.setTotalFileSize(totalFileSizeRequested);
		g_currentObject_C.setOnlyResponseOperation(totalOutOperation);
	}	
	
	/**
	 * Commits the selected non-folder children of the B model in packages of at most keymax rows
	 * under the second detail function. Unless a child carries a delete action, its content is
	 * first copied into the IFS folder named by the CMTPTH field, and a child whose copy fails
	 * gets no row. Replies are merged as in requestObject_B and stored on the model after the last
	 * package.
	 */
	private void commitObject_B() throws UserException {

		Operation totalOutOperation = null;
		
		// general input operation building
		Operation outputOperation = new Operation();

		// general global container
		Container outputContainer = new Container("GLOBAL");
		outputContainer.add(FIELD_LANGID);
		// The commit uses DETAIL_FUNCTION_2, so its key names, grid name and keymax can differ
		// from those of the request step.
		String function = g_currentObject_B.getDETAIL_FUNCTION_2();
		outputContainer.addField("FUNCTION", function);
		outputOperation.add(outputContainer);

		// only one level container one time
		outputContainer = new Container("KEYLIST");
		outputContainer.add(g_currentObject_B.getKeys(function));
		outputOperation.add(outputContainer);

		// for every row
		List<String> keynams = MdStore.getKEYNAMSFor(function);
		String keygrd = MdStore.getKEYGRDFor(function);
		int keymax = MdStore.getKEYMAXFor(function);

		// -- 1 until keymax; keymax + 1 until 2* keymax; ...
		int startIndex = 0;
		int endIndex = keymax;
		int totalFis = 0;
		int packageCounter = 1;
		// loop while fisCounter is less than total fis
		int fisCounter = 0;
		
		int rowNrCounter = 1;
		ITreeObject[] fis = g_currentObject_B.getChildren();
		totalFis = fis.length;
		if (totalFis < endIndex) {
			endIndex = totalFis;
		}
		boolean errfndValue = false;
		
		// The monitor total below comes from the values requestObject_B or requestObject_C stored
		// in g_fileInformation, so a request has to run first for the progress bar to be sized.
		String cmtpthValue = g_currentObject_B.getFieldValue("CMTPTH");
		
		// prepare running task
		g_monitor.beginTask("Committing total " 
						+ g_fileInformation.getTotalFiles()
						+ " / total filesize: " 
						+ g_fileInformation.getTotalFileSize(),
				  	g_fileInformation.getTotalFileSizeForMonitor());
		
		while (totalFis > fisCounter) {
			Rows rows = new Rows();
			outputContainer.setGrids(null);
			
			// Cancelling is checked once per package; returning here skips g_monitor.done and
			// leaves the model's earlier response in place.
			if (g_monitor.isCanceled()) {
				g_hasMoreWorkToDo = false;
				return;
			}
			
			for (int i = startIndex; i < endIndex; i++) {
				ITreeObject fi = fis[i];
				// Folders are left out by this test, so only files are copied and get rows.
				if (fi.isFieldValue("Selection") && !fi.isFolder()) {
					Row outputRow = new Row(rowNrCounter);

					// copy the file to server
					if (!fi.isFolder()) {
						g_monitor.subTask("Committing file: " + (FilenameUtils.concat(fi.getFieldValue("OBJPTH"), fi.getFieldValue("MDOBJN"))));
						// The cast needs every child here to be a FileInformation; a delete action
						// skips the copy, but the row is still built and sent.
						if (!((FileInformation) fi).hasActionDelete()) {
							copyFileToIfsFile(cmtpthValue, fi);
							// continue skips the increment at the end of the loop body, so a
							// failed copy advances fisCounter here; its row is dropped and
							// rowNrCounter stays put, keeping row numbers without gaps.
							if (g_copyFailed) {
								fisCounter++;
								continue;
							}
						}
						// FILSIZE is parsed as an int and divided by the factor to match the
						// scaled monitor total; with a factor of 1024, a 10240-byte file reports
						// 10 units. Delete entries report their size too.
						g_monitor.worked(Integer.parseInt(fi.getFieldValue("FILSIZE")) / g_fileInformation.getFactor());
					}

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
			
			Grid grid = new Grid(keygrd);
			grid.setRows(rows);
			outputContainer.add(grid);
			Operation outOperation;

			// The package name is fixed for this step, giving commitObject_B_commit_1_,
			// commitObject_B_commit_2_ and so on.
			outOperation = ConnectionController.runMiddleware(g_currentObject_B, Operation.class, outputOperation, "commitObject_B_commit_" + packageCounter + "_");        			

			if (packageCounter > 1) {
				if (!errfndValue) {
					// lets check the current outOperation because of fatal
					// errors
					if (outOperation.getContainer("SCREEN").isFieldValue("ERRFND")) {
						totalOutOperation.getContainer("SCREEN").setFieldValue("ERRFND", "true");
						errfndValue = true;
					}
				}
                totalOutOperation.getContainer("SCREEN")
                .getGrid(keygrd)
                .getRows()
                .getRows().addAll(outOperation.getContainer("SCREEN")
                    .getGrid(keygrd)
                    .getRows()
                    .getRows());
			} else {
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
		
		// Reached only when every package ran without a cancel.
		g_monitor.done();
		
		g_currentObject_B.setOnlyResponseOperation(totalOutOperation);
	}	
	
	/**
	 * Same as commitObject_B for the C model, with the same copy, skip and merge rules; its
	 * package names start with commitObject_C_commit_.
	 */
	private void commitObject_C() throws UserException {

		Operation totalOutOperation = null;
		
		// general input operation building
		Operation outputOperation = new Operation();

		// general global container
		Container outputContainer = new Container("GLOBAL");
		outputContainer.add(FIELD_LANGID);
		String function = g_currentObject_C.getDETAIL_FUNCTION_2();
		outputContainer.addField("FUNCTION", function);
		outputOperation.add(outputContainer);

		// only one level container one time
		outputContainer = new Container("KEYLIST");
		outputContainer.add(g_currentObject_C.getKeys(function));
		outputOperation.add(outputContainer);

		// for every row
		List<String> keynams = MdStore.getKEYNAMSFor(function);
		String keygrd = MdStore.getKEYGRDFor(function);
		int keymax = MdStore.getKEYMAXFor(function);

		// -- 1 until keymax; keymax + 1 until 2* keymax; ...
		int startIndex = 0;
		int endIndex = keymax;
		int totalFis = 0;
		int packageCounter = 1;
		// loop while fisCounter is less than total fis
		int fisCounter = 0;
		
		int rowNrCounter = 1;
		ITreeObject[] fis = g_currentObject_C.getChildren();
		totalFis = fis.length;
		if (totalFis < endIndex) {
			endIndex = totalFis;
		}
		boolean errfndValue = false;
		
		String cmtpthValue = g_currentObject_C.getFieldValue("CMTPTH");
		
		// prepare running task
		g_monitor.beginTask("Committing total " 
						+ g_fileInformation.getTotalFiles()
						+ " / total filesize: " 
						+ g_fileInformation.getTotalFileSize(),
				  	g_fileInformation.getTotalFileSizeForMonitor());
		
		while (totalFis > fisCounter) {
			Rows rows = new Rows();
			outputContainer.setGrids(null);
			
			if (g_monitor.isCanceled()) {
				g_hasMoreWorkToDo = false;
				return;
			}
			
			for (int i = startIndex; i < endIndex; i++) {
				ITreeObject fi = fis[i];
				if (fi.isFieldValue("Selection") && !fi.isFolder()) {
					Row outputRow = new Row(rowNrCounter);

					// copy the file to server
					if (!fi.isFolder()) {
						g_monitor.subTask("Committing file: " + (FilenameUtils.concat(fi.getFieldValue("OBJPTH"), fi.getFieldValue("MDOBJN"))));
						if (!((FileInformation) fi).hasActionDelete()) {
							copyFileToIfsFile(cmtpthValue, fi);
							if (g_copyFailed) {
								fisCounter++;
								continue;
							}
						}
						g_monitor.worked(Integer.parseInt(fi.getFieldValue("FILSIZE")) / g_fileInformation.getFactor());
					}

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
			
			Grid grid = new Grid(keygrd);
			grid.setRows(rows);
			outputContainer.add(grid);
			Operation outOperation;

			outOperation = ConnectionController.runMiddleware(g_currentObject_C, Operation.class, outputOperation, "commitObject_C_commit_" + packageCounter + "_");        			

			if (packageCounter > 1) {
				if (!errfndValue) {
					// lets check the current outOperation because of fatal
					// errors
					if (outOperation.getContainer("SCREEN").isFieldValue("ERRFND")) {
						totalOutOperation.getContainer("SCREEN").setFieldValue("ERRFND", "true");
						errfndValue = true;
					}
				}
                totalOutOperation.getContainer("SCREEN")
                .getGrid(keygrd)
                .getRows()
                .getRows().addAll(outOperation.getContainer("SCREEN")
                    .getGrid(keygrd)
                    .getRows()
                    .getRows());
			} else {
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
		
		g_monitor.done();
		
		g_currentObject_C.setOnlyResponseOperation(totalOutOperation);
	}	

    /**
     * Each static access method takes the controller and runs or returns one private member, so
     * other classes in the package can reach the private steps and job fields. This one runs the
     * collect step and passes its exception on.
     */
    static void access$0(ObjectGitRequestControllerDRel2 rel) throws Exception {
        rel.doRequestedObjectsLoop();
    }

    /**
     * Returns the field itself, so changes the caller makes to the list are seen by the
     * controller.
     */
    static List access$1(ObjectGitRequestControllerDRel2 rel) {
        return rel.g_allRequestedFileInformation;
    }

    static void access$2(ObjectGitRequestControllerDRel2 rel) {
        rel.prepareJobRequestDialog_A();
    }

    /**
     * Null until access$2 has built the job.
     */
    static Job access$3(ObjectGitRequestControllerDRel2 rel) {
        return rel.jobShowRequestDialog_A;
    }

    static Job access$4(ObjectGitRequestControllerDRel2 rel) {
        return rel.jobCollectSelectedObjects;
    }

    static void access$5(ObjectGitRequestControllerDRel2 rel) {
        rel.prepareJobCollectAllObjects();
    }

    /**
     * Returns whichever collect job access$5 or access$7 built last.
     */
    static Job access$6(ObjectGitRequestControllerDRel2 rel) {
        return rel.jobCollectAllObjects;
    }

    static void access$7(ObjectGitRequestControllerDRel2 rel) {
        rel.prepareJobCollectAllSourceObjects();
    }

    /**
     * Runs requestObject_B; the description becomes the prefix of every package name.
     */
    static void access$8(ObjectGitRequestControllerDRel2 rel, String description) throws UserException {
        rel.requestObject_B(description);
    }

    static void access$9(ObjectGitRequestControllerDRel2 rel) {
        rel.updateCurrentModel_B();
    }

    static void access$10(ObjectGitRequestControllerDRel2 rel) {
        rel.prepareJobRequestDialog_B();
    }

    /**
     * Null until access$10 has built the job.
     */
    static Job access$11(ObjectGitRequestControllerDRel2 rel) {
        return rel.jobShowRequestDialog_B;
    }

    static void access$12(ObjectGitRequestControllerDRel2 rel, String description) throws UserException {
        rel.requestObject_C(description);
    }

    static void access$13(ObjectGitRequestControllerDRel2 rel) {
        rel.updateCurrentModel_C();
    }

    static void access$14(ObjectGitRequestControllerDRel2 rel) {
        rel.prepareJobRequestDialog_C();
    }

    /**
     * Null until access$14 has built the job.
     */
    static Job access$15(ObjectGitRequestControllerDRel2 rel) {
        return rel.jobShowRequestDialog_C;
    }

    static void access$16(ObjectGitRequestControllerDRel2 rel) {
        rel.prepareRequestJob();
    }

    /**
     * Returns the job from access$16 or access$18, whichever ran last.
     */
    static Job access$17(ObjectGitRequestControllerDRel2 rel) {
        return rel.requestJob;
    }

    static void access$18(ObjectGitRequestControllerDRel2 rel) {
        rel.prepareRequestSourceJob();
    }

    static void access$19(ObjectGitRequestControllerDRel2 rel) {
        rel.prepareCommitJob();
    }

    /**
     * Returns the job from access$19 or access$21, whichever ran last.
     */
    static Job access$20(ObjectGitRequestControllerDRel2 rel) {
        return rel.commitJob;
    }

    static void access$21(ObjectGitRequestControllerDRel2 rel) {
        rel.prepareCommitSourceJob();
    }

    /**
     * Runs the B commit; a UserException from the middleware reaches the caller unchanged.
     */
    static void access$22(ObjectGitRequestControllerDRel2 rel) throws UserException {
        rel.commitObject_B();
    }

    static void access$23(ObjectGitRequestControllerDRel2 rel) throws UserException {
        rel.commitObject_C();
    }

}
