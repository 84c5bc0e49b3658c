/*
 * Prints the tags of the repository that CookbookHelper opens, one line per tag giving the ref,
 * its full name and the id of the object it points to. Exceptions from opening the repository
 * propagate to the caller, later ones are swallowed, and once the repository is open the finally
 * block closes it.
 */
package com.md.mdcms.git;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.errors.GitAPIException;
import org.eclipse.jgit.lib.Ref;
import org.eclipse.jgit.lib.Repository;

public class ListGitTags {

	public static void main(final String[] args) throws IOException,
			GitAPIException {
		final Repository repository = CookbookHelper.openJGitCookbookRepository();
		try {
			final Git git = new Git(repository);
			try {
				final List<Ref> call = git.tagList().call();
				for (final Ref ref : call) {
					System.out.println("Tag: " + ref + " " + ref.getName()
							+ " " + ref.getObjectId().getName());
					git.log();
				}
			} catch (final Exception e) {
				// failures while listing tags are ignored
			}
		} catch (final Exception e) {
			// failures while opening git are ignored
		} finally {
			repository.close();
		}
	}

}
