/*
 * Checks that ListGitTags, started as its own JVM in a subfolder of a new repository, finds the
 * repository above that folder and prints its tags. The repository gets one commit with a
 * lightweight tag v1 and an annotated tag v2. The child process runs with this test's class path
 * and without GIT_DIR, and the test checks its exit code and output.
 */
package com.md.mdcms.git;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.revwalk.RevCommit;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ListGitTagsTest {

	@TempDir
	File dir;

	@Test
	void printsTheTagsOfTheRepositoryAboveTheWorkingDirectory() throws Exception {
		RevCommit commit;
		try (Git git = Git.init().setDirectory(dir).call()) {
			Files.writeString(new File(dir, "a.txt").toPath(), "a");
			git.add().addFilepattern("a.txt").call();
			// setSign(false) keeps a commit-signing setting in the user's git configuration from
			// applying to this commit.
			commit = git.commit().setMessage("first").setSign(false).call();
			git.tag().setName("v1").setAnnotated(false).call();
			// v2 is annotated, so its ref points at a tag object rather than at the commit; the
			// check for v2 below therefore looks only for the ref name.
			git.tag().setName("v2").setMessage("release 2").setSigned(false).call();
		}
		File workingDirectory = new File(dir, "sub");
		workingDirectory.mkdir();

		ProcessBuilder program = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
				"-cp", System.getProperty("java.class.path"), ListGitTags.class.getName())
				.directory(workingDirectory).redirectErrorStream(true);
		// An inherited GIT_DIR would point the repository lookup elsewhere; without it, the
		// program can find the repository only by walking up from "sub".
		program.environment().remove("GIT_DIR");
		Process process = program.start();
		// All output is read before waitFor, so the child cannot block on a full pipe; stderr is
		// merged into it.
		String output = new String(process.getInputStream().readAllBytes());

		// The output is the failure message, so a non-zero exit shows what the program printed.
		assertEquals(0, process.waitFor(), output);
		assertTrue(output.contains(" refs/tags/v1 " + commit.getName()), output);
		assertTrue(output.contains(" refs/tags/v2 "), output);
	}
}
