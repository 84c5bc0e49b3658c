/*
 * Lists tag v1 through SVNSubversiveHandler, with the tags folder as its base, into a TreeObject.
 * The test expects each file's RELPTH to be relative to the tags folder (v1/...) and its ENTPTH to
 * run from the repository root (/tags/v1/...).
 */
package com.md.mdcms.svn.subversive;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.md.mdcms.controller.IgnoreEntryController;
import com.md.mdcms.model.TreeObject;
import com.md.mdcms.svn.LocalSVNRepository;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SVNSubversiveHandlerTest {

	@TempDir
	File dir;

	@Test
	void listContentsGivesTheFilesOfATagWithPathsBelowTheTagsFolder() throws Exception {
		LocalSVNRepository repository = new LocalSVNRepository(dir);
		TreeObject files = new TreeObject();

		new SVNSubversiveHandler(null, repository.clientManager, new IgnoreEntryController(),
				repository.url.toString(), repository.url("tags").toString(), files, new NullProgressMonitor())
				.listContents(repository.url("tags/v1").toString(), 0);

		List<String> paths = Arrays.stream(files.getChildren())
				.map(file -> file.getFieldValue("RELPTH") + " " + file.getFieldValue("ENTPTH"))
				.collect(Collectors.toList());
		// The expected list is ordered, so src/a.txt must come before b.txt.
		assertEquals(List.of("v1/src/a.txt /tags/v1/src/a.txt", "v1/b.txt /tags/v1/b.txt"), paths);
	}
}
