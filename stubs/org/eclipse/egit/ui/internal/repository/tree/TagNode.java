/*
 * Stand-in for EGit's org.eclipse.egit.ui.internal.repository.tree.TagNode, which Maven Central
 * does not serve: a tag of a real JGit Repository; its object is the JGit Ref. The commit the tag
 * points to is read from the repository with JGit.
 */
package org.eclipse.egit.ui.internal.repository.tree;

import java.io.IOException;

import org.eclipse.jgit.lib.Ref;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;

public class TagNode extends RepositoryTreeNode {

	public TagNode(Repository repository, Ref ref) {
		super(repository, ref);
	}

	public String getCommitId() {
		return commit().getName();
	}

	public String getCommitShortMessage() {
		return commit().getShortMessage();
	}

	/** The commit the tag points to, an annotated tag being peeled. */
	private RevCommit commit() {
		try (RevWalk walk = new RevWalk(getRepository())) {
			return walk.parseCommit(((Ref) getObject()).getObjectId());
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
