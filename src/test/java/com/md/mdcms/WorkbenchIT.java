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
		Process process = builder.start();
		for (int s = 0; s < 120 && process.isAlive() && checkLine(log) == null; s++)
			Thread.sleep(1000);
		if (!process.waitFor(30, TimeUnit.SECONDS)) {
			process.destroy();
			process.waitFor();
		}
		String check = checkLine(log);

		assertTrue(check != null && check.matches("WORKBENCH-CHECK perspective=com.md.mdcms.MdcmsPerspective active=true"
				+ " view=com.md.mdcms.views.MdRepositoryView toolbar=[1-9]\\d* errors="), check + ", see " + log);
		// PartsCheck: preference pages, import/export wizards, the MDOpen popup menu on a workspace file
		assertEquals("PARTS-CHECK pages=12 wizards=4 menu=11 ran=IgnoreListDialog,MessageDialog+SelectRepositoryDialog failures=[]",
				Files.readString(log.toPath()).lines().filter(l -> l.startsWith("PARTS-CHECK ")).findFirst().orElse(null), "see " + log);
		assertEquals(0, process.exitValue(), "exit code of the workbench");
	}

	private static String checkLine(File log) throws IOException {
		return Files.readString(log.toPath()).lines().filter(l -> l.startsWith("WORKBENCH-CHECK ")).findFirst().orElse(null);
	}
}
