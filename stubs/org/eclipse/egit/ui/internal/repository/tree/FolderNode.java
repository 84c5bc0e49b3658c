/*
 * Stand-in for EGit's org.eclipse.egit.ui.internal.repository.tree.FolderNode, which Maven Central does
 * not serve: a Folder of the working tree of a real JGit Repository; its object is the File.
 */
package org.eclipse.egit.ui.internal.repository.tree;

import java.io.File;

import org.eclipse.jgit.lib.Repository;

public class FolderNode extends RepositoryTreeNode {

	public FolderNode(Repository repository, File file) {
		super(repository, file);
	}
}
