/*
 * Answers questions about the nodes selected in the EGit repositories view and turns them into the
 * plug-in's data. The type checks sort a node into working tree, folder, file, tag or ref. getFile
 * maps a working tree node to a file on disk. doRequestedObjectsLoop builds on getFile: for each
 * selected repository it asks JGit for the index status and keeps only the staged paths under the
 * selected files. The start path methods turn a tag or ref into a folder path under the repository
 * root. All members are static, and the logger is the only state.
 */
package com.md.mdcms.git;

import com.md.mdcms.MdLog;
import com.md.mdcms.controller.IgnoreEntryController;
import com.md.mdcms.model.FileInformation;
import com.md.mdcms.model.IFileInformation;
import com.md.mdcms.model.MdSelection;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.egit.ui.internal.repository.tree.FileNode;
import org.eclipse.egit.ui.internal.repository.tree.FolderNode;
import org.eclipse.egit.ui.internal.repository.tree.RefNode;
import org.eclipse.egit.ui.internal.repository.tree.RepositoryNode;
import org.eclipse.egit.ui.internal.repository.tree.RepositoryTreeNode;
import org.eclipse.egit.ui.internal.repository.tree.TagNode;
import org.eclipse.egit.ui.internal.repository.tree.WorkingDirNode;
import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.Status;
import org.eclipse.jgit.api.errors.GitAPIException;
import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.Ref;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.ui.part.ViewPart;

/**
 * One central location for the Git activities on the nodes of the EGit repositories view.
 */
public class GitHelper {

	/**
	 * Shared by every method; errors and the commit dump both go through MdLog with it.
	 */
	private static Logger LOG = LogManager.getLogger(GitHelper.class);

	/** id of the EGit view that shows the Git repositories */
	private static final String REPOSITORIES_VIEW_ID = "org.eclipse.egit.ui.RepositoriesView";

	/**
	 * Compares against the id of the part's site, so a view with any other id, the plug-in's own
	 * views included, gives false.
	 */
	public static boolean isRepositoryView(ViewPart view) {
		return REPOSITORIES_VIEW_ID.equals(view.getSite().getId());
	}

	/**
	 * The request menu offers differences only for the pairs it can compare: two tags or two
	 * refs.
	 *
	 * @param mdSelection MdSelection of two nodes
	 * @return true if the menu is to be built
	 */
	public static boolean createGitRequestMenu(MdSelection mdSelection) {
		Object first = mdSelection.getFirstSelectionObject();
		Object second = mdSelection.getSecondSelectionObject();
		// Both objects must be of the same kind. A TagNode paired with a RefNode gives false, and
		// so does a missing second selection, since instanceof on null is false.
		return (first instanceof TagNode && second instanceof TagNode)
				|| (first instanceof RefNode && second instanceof RefNode);
	}

	/**
	 * A Git resource is a node of a repository's working tree (the repository itself, the
	 * working directory, a folder or a file) or a tag node.
	 */
	public static boolean isGitResource(Object object) {
		// Tag nodes count as Git resources, but getFile returns null for them, so callers that
		// need a file skip them.
		return isGitWorkingTreeObject(object) || object instanceof FolderNode || object instanceof FileNode
				|| isGitTageNode(object);
	}

	public static boolean isGitTageNode(Object object) {
		return object instanceof TagNode;
	}

	/**
	 * @return true if the object stands for the whole working tree of its repository
	 */
	public static boolean isGitWorkingTreeObject(Object object) {
		return object instanceof WorkingDirNode || object instanceof RepositoryNode;
	}

	/**
	 * @return the file or folder of a working tree node, for the repository and the working
	 *         directory their working tree; null for a bare repository and for other objects
	 */
	public static File getFile(Object object) {
		// File and folder nodes carry their File as the node object, and the cast relies on that.
		if (object instanceof FileNode || object instanceof FolderNode) {
			return (File) ((RepositoryTreeNode) object).getObject();
		} else if (isGitWorkingTreeObject(object)) {
			Repository repository = ((RepositoryTreeNode) object).getRepository();
			// A bare repository has no working tree, so null here makes callers skip the node
			// instead of calling getWorkTree.
			return repository.isBare() ? null : repository.getWorkTree();
		}
		return null;
	}

	/**
	 * Collects the files of the index (staged as added, changed or removed) that lie under the
	 * selected working tree nodes, once each: added and changed ones with remote action "M",
	 * removed ones with "D", their paths relative to the working tree. Other nodes are skipped.
	 *
	 * @param ignoreEntryController IgnoreEntryController
	 * @param selectedObjects List<Object>
	 * @return List<IFileInformation>
	 */
	public static List<IFileInformation> doRequestedObjectsLoop(IgnoreEntryController ignoreEntryController,
			List<Object> selectedObjects) {
		// Keyed by file, so a file staged under two selected nodes is kept once, for example under
		// a folder and under the repository node above it. The linked map keeps the order of first
		// discovery, which becomes the order of the returned list.
		Map<File, IFileInformation> indexedFiles = new LinkedHashMap<File, IFileInformation>();
		for (Object selectedObject : selectedObjects) {
			// Null covers tag and ref nodes, other objects and bare repositories; all of them are
			// skipped without error.
			File selectedFile = getFile(selectedObject);
			if (selectedFile == null) {
				continue;
			}
			// Only reached for nodes that getFile accepted, and all of those are repository tree
			// nodes, so the cast holds.
			Repository repository = ((RepositoryTreeNode) selectedObject).getRepository();
			File workTree = repository.getWorkTree();
			try (Git git = new Git(repository)) {
				// Status runs once per selected node, so two nodes of one repository scan it
				// twice; the map drops the repeated files.
				Status status = git.status().call();
				// Added is processed before changed and removed, so a path found in more than one
				// set keeps the action of the first set that held it.
				addIndexedFiles(indexedFiles, workTree, selectedFile, status.getAdded(), "M", ignoreEntryController);
				addIndexedFiles(indexedFiles, workTree, selectedFile, status.getChanged(), "M", ignoreEntryController);
				addIndexedFiles(indexedFiles, workTree, selectedFile, status.getRemoved(), "D", ignoreEntryController);
			} catch (GitAPIException e) {
				// A failing status call is logged, and only that node's files are missing from the
				// result; the loop goes on with the next node.
				MdLog.logError(LOG, e);
			}
		}
		// Copies the values into a new list, so an empty selection or one without staged files
		// gives an empty list, never null.
		return new ArrayList<IFileInformation>(indexedFiles.values());
	}

	/**
	 * Adds the paths of one status set that lie under the selected file and are not yet in the
	 * map, each one completed against the work tree path.
	 */
	private static void addIndexedFiles(Map<File, IFileInformation> indexedFiles, File workTree, File selectedFile,
			Set<String> paths, String rmtact, IgnoreEntryController ignoreEntryController) {
		for (String path : paths) {
			File file = new File(workTree, path);
			// Path.startsWith compares whole name elements. With selected folder /wt/src, the
			// staged path src/A.java becomes /wt/src/A.java and matches, while /wt/srcold/B.java
			// does not. For the repository or working directory node the selected file is the work
			// tree itself, so every staged path matches.
			if (file.toPath().startsWith(selectedFile.toPath()) && !indexedFiles.containsKey(file)) {
				IFileInformation fileInformation = new FileInformation(file, rmtact);
				// Completed before the put, so the map only ever holds finished entries.
				fileInformation.completeWith(workTree.getAbsolutePath(), ignoreEntryController);
				indexedFiles.put(file, fileInformation);
			}
		}
	}

	/**
	 * Start path of the files of a tag: the tag under the working tree, e.g. [work tree]/tags/v1.
	 */
	public static String createGitTagFileStartPath(TagNode tagNode) {
		return createStartPath(tagNode.getRepository(), (Ref) tagNode.getObject());
	}

	/**
	 * Start path of the files of a ref: the ref under the working tree, e.g. [work tree]/heads/main.
	 */
	public static String createGitRefFileStartPath(RefNode refNode) {
		return createStartPath(refNode.getRepository(), (Ref) refNode.getObject());
	}

	/**
	 * A bare repository has no working tree; its directory takes its place.
	 */
	private static String createStartPath(Repository repository, Ref ref) {
		// For a bare repository the git directory serves as root, so the start path is still
		// defined.
		File root = repository.isBare() ? repository.getDirectory() : repository.getWorkTree();
		// Removes the leading refs/ of the ref name once: refs/tags/v1 becomes tags/v1 and
		// refs/heads/main becomes heads/main, giving [root]/tags/v1. A name that does not start
		// with refs/ is appended unchanged. The separator is always a forward slash, whatever the
		// platform.
		return root.getAbsolutePath() + "/" + ref.getName().replaceFirst("^" + Constants.R_REFS, "");
	}

	/**
	 * Logs id, author, commit time and message of the commit.
	 */
	public static void print(RevCommit revCommit) {
		// JGit gives the commit time in seconds. Multiplying by the long 1000L turns it into
		// milliseconds without int overflow: 1,700,000,000 seconds times 1000 is beyond the int
		// range.
		MdLog.logDebug(LOG, "commit " + revCommit.getName() + " / author: " + revCommit.getAuthorIdent().getName()
				+ " / date: " + new Date(revCommit.getCommitTime() * 1000L) + " / message: "
				+ revCommit.getShortMessage());
	}
}
