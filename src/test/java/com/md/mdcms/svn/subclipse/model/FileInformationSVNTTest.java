/*
 * Opens the repository root with svnkit and reads the info of two trunk files at HEAD. Each file
 * is wrapped in FileInformationSVNT with trunk as the requested folder. The test expects RELPTH to
 * drop the trunk prefix but keep subfolders: trunk/src/a.txt gives src/a.txt.
 */
package com.md.mdcms.svn.subclipse.model;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.md.mdcms.controller.IgnoreEntryController;
import com.md.mdcms.svn.LocalSVNRepository;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.tmatesoft.svn.core.io.SVNRepository;

class FileInformationSVNTTest {

	@TempDir
	File dir;

	@Test
	void theRelativePathOfAnEntryStartsBelowTheRequestedFolder() throws Exception {
		LocalSVNRepository svn = new LocalSVNRepository(dir);
		SVNRepository repository = svn.clientManager.createRepository(svn.url, true);
		String trunk = svn.url("trunk").toString();

		// -1 asks svnkit for the entry at the latest revision.
		assertEquals("c.txt", new FileInformationSVNT(repository.info("trunk/c.txt", -1), null, svn.url.toString(), trunk,
				new IgnoreEntryController(), null, null).getFieldValue("RELPTH"));
		assertEquals("src/a.txt", new FileInformationSVNT(repository.info("trunk/src/a.txt", -1), null, svn.url.toString(), trunk,
				new IgnoreEntryController(), null, null).getFieldValue("RELPTH"));
	}
}
