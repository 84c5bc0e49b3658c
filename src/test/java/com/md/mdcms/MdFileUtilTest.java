/*
 * Checks that unzipping a zip file that does not exist raises a UserException whose message names
 * both absolute paths and ends with the underlying reason.
 */
package com.md.mdcms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.md.mdcms.exception.UserException;

import java.io.File;
import java.nio.file.Path;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MdFileUtilTest {

	@Test
	void unzipOfAMissingZipTellsTheUserWhichFilesAndWhy(@TempDir Path dir) {
		File zip = dir.resolve("a.zip").toFile();
		File target = dir.resolve("a.txt").toFile();
		UserException e = assertThrows(UserException.class,
				() -> MdFileUtil.unzipSingleFile(zip, target, new NullProgressMonitor()));
		// The reason repeats the zip's path, followed by the operating system's text for a missing
		// file.
		assertEquals("The zip file " + zip.getAbsolutePath() + " could not be unpacked to " + target.getAbsolutePath()
				+ ": " + zip.getAbsolutePath() + " (No such file or directory)", e.getMessage());
	}
}
