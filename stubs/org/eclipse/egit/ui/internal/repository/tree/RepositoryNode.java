/*
 * Stand-in for EGit's org.eclipse.egit.ui.internal.repository.tree.RepositoryNode, which Maven Central does
 * not serve: wraps a real JGit Repository, which is also its object.
 */
package org.eclipse.egit.ui.internal.repository.tree;

import org.eclipse.jgit.lib.Repository;

public class RepositoryNode extends RepositoryTreeNode {

	public RepositoryNode(Repository repository) {
		super(repository, repository);
	}
}
