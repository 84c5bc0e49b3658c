/*
 * Builds a real JGit repository in a temporary folder with one committed file under src, walks the
 * commit's tree to that file, and checks that FileInformationGIT gives its path relative to the
 * repository root with no character lost at the start.
 */
package com.md.mdcms.model;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.md.mdcms.controller.IgnoreEntryController;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.treewalk.TreeWalk;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileInformationGITTest {

	@Test
	void relativePathOfAWalkEntryKeepsItsFirstCharacter(@TempDir Path dir) throws Exception {
		Files.createDirectories(dir.resolve("src"));
		Files.writeString(dir.resolve("src/ORD100.java"), "class ORD100 {}");
		try (Git git = Git.init().setDirectory(dir.toFile()).call()) {
			git.add().addFilepattern("src/ORD100.java").call();
			// Signing is off and author and committer are given, so the commit does not depend on
			// the user's git configuration.
			RevCommit commit = git.commit().setMessage("add").setSign(false)
					.setAuthor("Tester", "tester@example.org").setCommitter("Tester", "tester@example.org").call();
			try (TreeWalk treeWalk = new TreeWalk(git.getRepository())) {
				treeWalk.addTree(commit.getTree());
				treeWalk.setRecursive(true);
				// With a recursive walk, the first next() stops on the file itself, not on the src
				// folder.
				treeWalk.next();

				// The blob of the walk's first tree is opened as the object loader, with an empty
				// ignore controller and null as the fifth argument.
				FileInformationGIT info = new FileInformationGIT(treeWalk,
						git.getRepository().open(treeWalk.getObjectId(0)), dir.toString(),
						new IgnoreEntryController(), null, new Date());

				assertEquals("src/ORD100.java", info.getFieldValue("RELPTH"));
			}
		}
	}
}
