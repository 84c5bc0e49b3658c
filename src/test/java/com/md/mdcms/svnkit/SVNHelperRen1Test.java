package com.md.mdcms.svnkit;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.md.mdcms.svn.LocalSVNRepository;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.tmatesoft.svn.core.SVNLogEntry;

class SVNHelperRen1Test {

	@TempDir
	File dir;

	@Test
	void getAllEntriesGivesTheLogOfTheWorkingCopyBetweenTwoRevisions() throws Exception {
		LocalSVNRepository repository = new LocalSVNRepository(dir);
		String userDir = System.getProperty("user.dir");
		System.setProperty("user.dir", repository.workingCopy.getAbsolutePath());
		try {
			List<SVNLogEntry> entries = List.copyOf(new SVNHelperRen1().getAllEntries(2, 4));

			// r3 made a tag and did not touch trunk
			assertEquals(List.of(2L, 4L), entries.stream().map(SVNLogEntry::getRevision).collect(Collectors.toList()));
			assertEquals("D", String.valueOf(entries.get(1).getChangedPaths().get("/trunk/b.txt").getType()));
		} finally {
			System.setProperty("user.dir", userDir);
		}
	}
}
