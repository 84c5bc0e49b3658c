/*
 * Stand-in for EGit's org.eclipse.egit.ui.internal.repository.tree.FileNode, which Maven Central does
 * not serve: a File of the working tree of a real JGit Repository; its object is the File.
 */
package org.eclipse.egit.ui.internal.repository.tree;

import java.io.File;

import org.eclipse.jgit.lib.Repository;

public class FileNode extends RepositoryTreeNode {

	public FileNode(Repository repository, File file) {
		super(repository, file);
	}
}
