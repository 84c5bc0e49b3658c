package com.md.mdcms.git;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.md.mdcms.controller.IgnoreEntryController;
import com.md.mdcms.model.IFileInformation;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.egit.ui.internal.repository.tree.FolderNode;
import org.eclipse.jgit.api.Git;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GitHelperTest {

	@TempDir
	File dir;

	@Test
	void doRequestedObjectsLoopTakesTheIndexedFilesUnderTheSelectedFolder() throws Exception {
		try (Git git = Git.init().setDirectory(dir).call()) {
			write("src/a.txt", "a");
			write("src/b.txt", "b");
			git.add().addFilepattern(".").call();
			git.commit().setMessage("first").setSign(false).call();
			write("src/a.txt", "a2");
			write("src/c.txt", "c");
			write("src2/d.txt", "d");
			write("src/e.txt", "not added");
			git.add().addFilepattern("src/a.txt").addFilepattern("src/c.txt").addFilepattern("src2/d.txt").call();
			git.rm().addFilepattern("src/b.txt").call();

			List<IFileInformation> files = GitHelper.doRequestedObjectsLoop(new IgnoreEntryController(),
					List.of(new FolderNode(git.getRepository(), new File(dir, "src"))));

			Map<String, String> actions = files.stream().collect(
					Collectors.toMap(file -> file.getFieldValue("RELPTH"), file -> file.getFieldValue("RMTACT")));
			assertEquals(Map.of("src/a.txt", "M", "src/c.txt", "M", "src/b.txt", "D"), actions);
		}
	}

	private void write(String path, String text) throws Exception {
		File file = new File(dir, path);
		file.getParentFile().mkdirs();
		Files.writeString(file.toPath(), text);
	}
}
