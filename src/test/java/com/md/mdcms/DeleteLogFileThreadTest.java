package com.md.mdcms;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DeleteLogFileThreadTest {

	@Test
	void deletesOnlyOldLogFiles(@TempDir Path home) throws IOException {
		String userHome = System.getProperty("user.home");
		System.setProperty("user.home", home.toString());
		try {
			File folder = new File(MdLog.logLocation());
			folder.mkdirs();
			long old = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(DeleteLogFileThread.KEEP_DAYS + 1);
			File oldLog = newFile(folder, "md_All_20200101.log", old);
			File oldZip = newFile(folder, "XMLandLOG_20200101.zip", old);
			File newLog = newFile(folder, "md_Error_20991231.log", System.currentTimeMillis());

			new DeleteLogFileThread().run();

			assertFalse(oldLog.exists());
			assertTrue(oldZip.exists());
			assertTrue(newLog.exists());
		} finally {
			System.setProperty("user.home", userHome);
		}
	}

	private File newFile(File folder, String name, long lastModified) throws IOException {
		File file = new File(folder, name);
		file.createNewFile();
		file.setLastModified(lastModified);
		return file;
	}
}
