package com.md.mdcms.git;

import java.io.File;
import java.io.IOException;

import org.eclipse.jgit.errors.RepositoryNotFoundException;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.storage.file.FileRepositoryBuilder;

/**
 * Opens Git repositories for the small JGit programs of this package.
 */
public class CookbookHelper {

	/**
	 * Opens the Git repository of the working directory: the one GIT_DIR names, or else the first
	 * one found from the working directory upwards. The caller closes it.
	 *
	 * @return Repository
	 * @throws IOException if there is none
	 */
	public static Repository openJGitCookbookRepository() throws IOException {
		// The search starts at the directory the JVM was started in.
		File workingDirectory = new File(System.getProperty("user.dir"));
		// readEnvironment honours GIT_DIR. findGitDir walks up from the working directory through
		// its parents.
		FileRepositoryBuilder builder = new FileRepositoryBuilder().readEnvironment().findGitDir(workingDirectory);
		// Neither GIT_DIR nor the search found a repository. The exception names the start
		// directory.
		if (builder.getGitDir() == null) {
			throw new RepositoryNotFoundException(workingDirectory);
		}
		// The caller owns the repository and must close it.
		return builder.build();
	}
}
