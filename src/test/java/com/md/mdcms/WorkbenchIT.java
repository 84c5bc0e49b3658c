package com.md.mdcms;

import static org.junit.jupiter.api.Assertions.assertAll;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Starts the IBM i stand-in as the README does (port mapper 449 on 127.0.0.1, the data file of
 * stubs/) and the README's workbench (run-workbench.sh) with the packaged plug-in and the fragment
 * in target/test-classes, whose WorkbenchCheck opens the plug-in's perspective, runs StandInCheck
 * and reports. Fresh configuration and workspace in target/workbench-it.
 */
class WorkbenchIT {

	private static final File DATA = new File("target/workbench-it");
	private static final File LOG = new File(DATA, "console.log");
	private static int exitValue;

	@BeforeAll
	static void runWorkbench() throws Exception {
		FileUtils.deleteDirectory(DATA);
		DATA.mkdirs();
		ProcessBuilder builder = new ProcessBuilder("bash", "run-workbench.sh", "--no-build").redirectErrorStream(true).redirectOutput(LOG);
		builder.environment().put("EXTRA_BUNDLES", new File("target/test-classes").getAbsolutePath());
		builder.environment().put("WORKBENCH_DATA", DATA.getAbsolutePath());
		File standInLog = new File(DATA, "standin.log");
		Process standIn = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp", System.getProperty("java.class.path"),
				"com.md.mdcms.standin.ibmi.HostServer", new File(DATA, "ifs").getPath(), "stubs/com/md/mdcms/standin/ibmi/standin-data.txt")
				.redirectErrorStream(true).redirectOutput(standInLog).start();
		try {
			for (int s = 0; s < 50 && standIn.isAlive() && !Files.readString(standInLog.toPath()).contains("IBM i stand-in on 127.0.0.1"); s++)
				Thread.sleep(200);
			assertTrue(standIn.isAlive(), "stand-in, see " + standInLog);
			Process process = builder.start();
			for (int s = 0; s < 120 && process.isAlive() && checkLine() == null; s++)
				Thread.sleep(1000);
			if (!process.waitFor(30, TimeUnit.SECONDS)) {
				process.destroy();
				process.waitFor();
			}
			exitValue = process.exitValue();
		} finally {
			standIn.destroy();
		}
	}

	@Test
	void pluginStartsAndItsPerspectiveShowsTheRepositoryView() throws Exception {
		String check = checkLine();

		assertTrue(check != null && check.matches("WORKBENCH-CHECK perspective=com.md.mdcms.MdcmsPerspective active=true"
				+ " view=com.md.mdcms.views.MdRepositoryView toolbar=[1-9]\\d* errors="), check + ", see " + LOG);
		assertEquals(0, exitValue, "exit code of the workbench");
	}

	@Test
	void connectedToTheStandInTheViewsShowAndChangeItsRecords() throws Exception {
		Map<String, String> steps = Files.readString(LOG.toPath()).lines().filter(l -> l.startsWith("STANDIN-CHECK "))
				.collect(Collectors.toMap(l -> l.substring(14, l.indexOf(": ")), l -> l.substring(l.indexOf(": ") + 2)));
		String groups = "DEVELOP|Developers; ADMIN|Administrators";

		assertAll("see " + LOG,
				() -> assertEquals(null, steps.get("failed")),
				() -> assertEquals("stand-in", steps.get("add repository")),
				() -> assertTrue(steps.get("add repository again").startsWith("stand-in Nickname"), steps.get("add repository again")),
				() -> assertEquals("true", steps.get("connected")),
				() -> assertEquals("stand-in+, , stand-in, other > stand-in > [stand-in]", steps.get("repository import")),
				() -> assertEquals("stand-in [Change management [Objects, Projects, Tasks, Release packages], Settings [Applications, Levels,"
						+ " Object attributes, User groups, Locations, Location groups], Release management [Package sends, Installation history, Send history,"
						+ " Received packages, Receive history]]", steps.get("tree")),
				() -> assertTrue(steps.get("objects").matches(".*\\|ORD100\\|.*; .*\\|ORDHDR\\|.*; .*\\|INV200\\|.*"), steps.get("objects")),
				() -> assertTrue(steps.get("projects").matches("PRJ001\\|.*Order entry rework.*; PRJ002\\|.*Invoice layout.*"), steps.get("projects")),
				() -> assertTrue(steps.get("tasks").matches("PRJ001\\|.*Change order screen.*; PRJ001\\|.*Extend order file.*; PRJ002\\|.*New invoice form.*"),
						steps.get("tasks")),
				() -> assertEquals(groups, steps.get("groups")),
				() -> assertEquals("true ", steps.get("add")),
				() -> assertEquals(groups + "; TESTERS|Testers", steps.get("added")),
				() -> assertTrue(steps.get("add without description").startsWith("false Description must not be empty."), steps.get("add without description")),
				() -> assertEquals(groups + "; TESTERS|Testers", steps.get("not added")),
				() -> assertEquals("dirty before=true after=false", steps.get("save")),
				() -> assertEquals(groups + "; TESTERS|Testers, changed", steps.get("changed")),
				() -> assertEquals("true ", steps.get("delete")),
				() -> assertEquals(groups, steps.get("deleted")),
				() -> assertEquals("Objects=6, Projects=2, Tasks=3, Release packages=3, Applications=2, Levels=5, Object attributes=2, User groups=2,"
						+ " Locations=2, Location groups=1, Package sends=1, Installation history=1, Send history=2, Received packages=1, Receive history=1"
						+ " failed: []", steps.get("nodes")),
				() -> assertTrue(steps.get("editor").matches("com.md.mdcms.editor.ProjTaskEditorOld .*Project\\|\\|PRJ001\\|; Description\\|\\|Order entry rework.*"), steps.get("editor")),
				() -> assertTrue(steps.get("copied").matches("true : PRJ001\\|[^;]*; PRJ002\\|[^;]*; PRJ003\\|[^;]*Invoice layout[^;]*"), steps.get("copied")),
				() -> assertTrue(steps.get("renamed").matches("true  NEWPRJ editable=true: PRJ001\\|[^;]*; PRJ002\\|[^;]*; PRJ009\\|[^;]*Invoice layout[^;]*"), steps.get("renamed")),
				() -> assertTrue(steps.get("release package").startsWith("com.md.mdcms.editor.MdRFPEditorOld RFP: RFP0001|"), steps.get("release package")),
				() -> assertTrue(String.join("\n", steps.get("git tag request"), steps.get("git folder request"), steps.get("git commit"), steps.get("git indexed commit"),
						steps.get("workspace request"),
						String.join(" ", new File(DATA, "ifs").list())).matches("RequestDialog_A .*\\[Next] > RequestDialog_C .*\\[Request and commit] > MessageDialog Object request and commit finished: .*\n"
								+ "RequestDialog_A .*\\[Next] > RequestDialog_C .*\\[Request] > MessageDialog Object request finished: .*\n"
								+ "MessageDialog Object request and commit finished: .*\n"
								+ "MessageDialog Object request and commit finished: .*\n"
								+ "RequestDialog_A .*\\[Next] > RequestDialog_C .*\\[Request] > MessageDialog Object request finished: .*\n(?=.*ORD100.RPGLE)(?=.*ORD110.RPGLE)(?=.*ORD120.RPGLE)(?!.*ORD130).*"), steps.toString()),
				() -> assertTrue(steps.get("svn trunk request").matches("RequestDialog_A .*\\[Next] > RequestDialog_C .*\\[Request] > MessageDialog Object request finished: .*"),
						steps.toString()));
	}

	@Test
	void thePreferencePagesWizardsAndPopupMenuOfThePlugInOpen() throws Exception {
		assertEquals("PARTS-CHECK pages=12 wizards=4 menu=9/11 ran=IgnoreListDialog,MessageDialog+SelectRepositoryDialog failures=[]",
				Files.readString(LOG.toPath()).lines().filter(l -> l.startsWith("PARTS-CHECK ")).findFirst().orElse(null), "see " + LOG);
	}

	@Test
	void theReleasePackageViewsShowThePackagesTheirObjectsLogsSendsAndReceipts() throws Exception {
		Map<String, String> steps = Files.readString(LOG.toPath()).lines().filter(l -> l.startsWith("STANDIN-CHECK "))
				.collect(Collectors.toMap(l -> l.substring(14, l.indexOf(": ")), l -> l.substring(l.indexOf(": ") + 2)));

		assertAll("see " + LOG,
				() -> assertEquals(null, steps.get("failed")),
				() -> assertTrue(steps.get("packages").matches("RFP0001\\|.*; RFP0002\\|.*; RFP0003\\|.*Year-end release\\|QA\\|00\\|.*"), steps.get("packages")),
				() -> assertEquals("View/Edit, View/Edit in new tab, Add, Copy, (Close), Reset, (Merge), Add object, (Acceptance test status), Send, Commands,"
						+ " Scripts, Deployment log, Send log, Spool files, Projects, Tasks, Rollback, Compare with branch, Refresh", steps.get("package menu")),
				() -> assertTrue(steps.get("package objects").matches("Application\\|.*; ORD\\|+PRD\\|RPGLE\\|ORD100\\|.*; ORD\\|+PRD\\|PF\\|ORDHDR\\|.*"),
						steps.get("package objects")),
				() -> assertTrue(steps.get("close").matches("MessageDialog Close confirmation \\[OK]: .*RFP0003\\|+Year-end release\\|QA\\|02\\|.*"), steps.get("close")),
				() -> assertTrue(steps.get("reset").matches("RFPResetDialog Reset RFP \\[OK]: RFP0001\\|+Order entry release\\|PRD\\|00\\|.*"), steps.get("reset")),
				() -> assertTrue(steps.get("package CMDRLST").matches("MdRFPCommandView: RFP0001\\|0010\\|CHGJOB.*; RFP0001\\|0020\\|RGZPFM.*"), steps.get("package CMDRLST")),
				() -> assertEquals("MdRFPScriptView: RFP0001|0010|/scripts/ord-install.sh", steps.get("package SCRRLST")),
				() -> assertTrue(steps.get("package RFPLLST").matches("MdRFPDeploymentLogView: .*123456/TESTER/RFPINST\\|.*Completed.*"), steps.get("package RFPLLST")),
				() -> assertTrue(steps.get("package SNDLLST").matches("MdRFPSendLogView: .*Sent.*"), steps.get("package SNDLLST")),
				() -> assertTrue(steps.get("package SPLFLST").matches("MdSpoolfileView: RFP0001\\|QPJOBLOG\\|.*; RFP0001\\|QSYSPRT\\|.*"), steps.get("package SPLFLST")),
				() -> assertTrue(steps.get("package PROJLST").matches("MdProjectView: PRJ001\\|[^;]*"), steps.get("package PROJLST")),
				() -> assertTrue(steps.get("package TASKLST").matches("MdTaskView: PRJ001\\|+00010\\|.*; PRJ001\\|+00020\\|[^;]*"), steps.get("package TASKLST")),
				() -> assertTrue(steps.get("sends").matches("ORD\\|RFP0001\\|.* menu: .*Close, \\(Reset\\), \\(Merge\\), Add object, Send history, .*"), steps.get("sends")),
				() -> assertTrue(steps.get("sends SNDHLST").matches("MdRFPSendHistoryView: .*0000000001\\|BRANCH\\|.*; .*0000000002\\|LOCAL\\|.*"), steps.get("sends SNDHLST")),
				() -> assertTrue(steps.get("installations").matches("ORD\\|+QA\\|RFP0001\\|.*\\|05\\|.* menu: .*Copy, Acceptance test status"), steps.get("installations")),
				() -> assertTrue(steps.get("send history").endsWith("menu: View/Edit, View/Edit in new tab, FTP log, Reopen"), steps.get("send history")),
				() -> assertEquals("MdFTPLogView: ORD|RFP0001|0000000001|0001|226 Transfer complete", steps.get("send history FTPLOG")),
				() -> assertEquals("INV|RFP0002|BRANCH|Invoice release menu: Receive, Refresh", steps.get("received")),
				() -> assertTrue(steps.get("receipts").endsWith("menu: View/Edit, View/Edit in new tab, Release packages, Spool files, Refresh"), steps.get("receipts")),
				() -> assertTrue(steps.get("receipts RFPLST").matches("MdRFPView: RFP0001\\|[^;]*"), steps.get("receipts RFPLST")),
				() -> assertTrue(steps.get("receipts SPLFLST").matches("MdSpoolfileView: 0\\|QPJOBLOG\\|3\\|.*"), steps.get("receipts SPLFLST")));
	}

	private static String checkLine() throws IOException {
		return Files.readString(LOG.toPath()).lines().filter(l -> l.startsWith("WORKBENCH-CHECK ")).findFirst().orElse(null);
	}
}
