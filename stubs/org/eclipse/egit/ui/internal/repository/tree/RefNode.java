/*
 * Stand-in for EGit's org.eclipse.egit.ui.internal.repository.tree.RefNode, which Maven Central
 * does not serve: a branch of a real JGit Repository; its object is the JGit Ref.
 */
package org.eclipse.egit.ui.internal.repository.tree;

import org.eclipse.jgit.lib.Ref;
import org.eclipse.jgit.lib.Repository;

public class RefNode extends RepositoryTreeNode {

	public RefNode(Repository repository, Ref ref) {
		super(repository, ref);
	}
}
