/*
 * Stand-in for EGit's org.eclipse.egit.ui.internal.repository.tree nodes (the Git Repositories
 * view), which Maven Central does not serve: a node wraps a real JGit Repository and the object it
 * stands for (the Repository itself, a Ref or a File).
 */
package org.eclipse.egit.ui.internal.repository.tree;

import java.io.File;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jgit.lib.Repository;

public abstract class RepositoryTreeNode {

	private final Repository repository;
	private final Object object;

	/**
	 * Unlike EGit's nodes, these have no parent node or node type.
	 */
	protected RepositoryTreeNode(Repository repository, Object object) {
		this.repository = repository;
		this.object = object;
	}

	public Repository getRepository() {
		return repository;
	}

	public Object getObject() {
		return object;
	}

	/**
	 * The file of a file or folder node; for the other nodes the repository's working tree (its
	 * .git directory when it is bare).
	 */
	public IPath getPath() {
		if (object instanceof File) {
			return Path.fromOSString(((File) object).getAbsolutePath());
		}
		File dir = repository.isBare() ? repository.getDirectory() : repository.getWorkTree();
		return Path.fromOSString(dir.getAbsolutePath());
	}
}
