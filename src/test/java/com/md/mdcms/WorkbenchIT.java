package com.md.mdcms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;

/**
 * Starts the README's workbench (run-workbench.sh) with the packaged plug-in and the bundle in
 * target/test-classes, whose WorkbenchCheck opens the plug-in's perspective and reports. Fresh
 * configuration and workspace in target/workbench-it.
 */
class WorkbenchIT {

	@Test
	void pluginStartsAndItsPerspectiveShowsTheRepositoryView() throws Exception {
		File data = new File("target/workbench-it");
		FileUtils.deleteDirectory(data);
		data.mkdirs();
		File log = new File(data, "console.log");
		ProcessBuilder builder = new ProcessBuilder("bash", "run-workbench.sh", "--no-build").redirectErrorStream(true).redirectOutput(log);
		builder.environment().put("EXTRA_BUNDLES", new File("target/test-classes").getAbsolutePath());
		builder.environment().put("WORKBENCH_DATA", data.getAbsolutePath());
		Process standIn = startStandIn(data);
		Process process = builder.start();
		try {
			for (int s = 0; s < 120 && process.isAlive() && checkLine(log) == null; s++)
				Thread.sleep(1000);
			if (!process.waitFor(30, TimeUnit.SECONDS)) {
				process.destroy();
				process.waitFor();
			}
		} finally {
			standIn.destroy();
		}
		String check = checkLine(log);

		assertTrue(check != null && check.matches("WORKBENCH-CHECK perspective=com.md.mdcms.MdcmsPerspective active=true"
				+ " view=com.md.mdcms.views.MdRepositoryView toolbar=[1-9]\\d* errors="), check + ", see " + log);
		assertEquals(0, process.exitValue(), "exit code of the workbench");
	}

	/**
	 * The IBM i stand-in as the README starts it (port mapper 449 on 127.0.0.1, the data file of
	 * stubs/), for the check bundle's StandInCheck.
	 */
	private static Process startStandIn(File data) throws Exception {
		File log = new File(data, "standin.log");
		Process standIn = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp", System.getProperty("java.class.path"),
				"com.md.mdcms.standin.ibmi.HostServer", new File(data, "ifs").getPath(), "stubs/com/md/mdcms/standin/ibmi/standin-data.txt")
				.redirectErrorStream(true).redirectOutput(log).start();
		for (int s = 0; s < 50 && standIn.isAlive() && !Files.readString(log.toPath()).contains("IBM i stand-in on 127.0.0.1"); s++)
			Thread.sleep(200);
		assertTrue(standIn.isAlive(), "stand-in, see " + log);
		return standIn;
	}

	private static String checkLine(File log) throws IOException {
		return Files.readString(log.toPath()).lines().filter(l -> l.startsWith("WORKBENCH-CHECK ")).findFirst().orElse(null);
	}
}
