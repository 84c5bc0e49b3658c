/*
 * Tests MdLog's log files and level switching with user.home pointed at a JUnit temp directory, so
 * loggerStart writes its files there. After each test the property is restored and log4j
 * reconfigured, so later tests log as before. readLog requires exactly one file per prefix in
 * MdLog.logLocation and returns its text.
 */
package com.md.mdcms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.config.Configurator;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MdLogTest {

	private static Logger LOG = LogManager.getLogger(MdLogTest.class);

	@TempDir
	Path home;

	private String userHome;

	@BeforeEach
	void startLoggerInTempHome() {
		userHome = System.getProperty("user.home");
		System.setProperty("user.home", home.toString());
		MdLog.loggerStart();
	}

	@AfterEach
	void restore() {
		System.setProperty("user.home", userHome);
		Configurator.reconfigure();
	}

	@Test
	void levelFromThePreferenceDecidesWhatResourceLookupsLog() throws IOException {
		// Before any level is set, the missing resource returns "n/a" and nothing about it reaches
		// the file, as the assertion on FIRST shows.
		assertEquals("n/a", Resource.getString("nobundle", "FIRST"));
		MdLog.setLogLevel("info");
		Resource.getString("nobundle", "SECOND");
		// After level "none" not even an error is written, which the check for "after none"
		// confirms.
		MdLog.setLogLevel("none");
		MdLog.logError(LOG, "after none", null);

		String all = readLog("md_All_");
		assertFalse(all.contains("FIRST"));
		assertTrue(all.contains("Resource for: nobundle and key: SECOND not found"));
		assertFalse(all.contains("after none"));
	}

	@Test
	void errorAndWarnFilesHoldOnlyTheirLevels() throws IOException {
		MdLog.setLogLevel("debug");
		MdLog.logWarning(LOG, "a warning", null);
		MdLog.logError(new IOException("disk full"));

		// The error file holds the exception's class and message but not the warning, while the
		// warn file holds the warning.
		assertFalse(readLog("md_Error_").contains("a warning"));
		assertTrue(readLog("md_Error_").contains("java.io.IOException: disk full"));
		assertTrue(readLog("md_Warn_").contains("a warning"));
	}

	private String readLog(String prefix) throws IOException {
		File[] files = new File(MdLog.logLocation()).listFiles((dir, name) -> name.startsWith(prefix));
		assertEquals(1, files.length);
		return FileUtils.readFileToString(files[0], StandardCharsets.UTF_8);
	}
}
