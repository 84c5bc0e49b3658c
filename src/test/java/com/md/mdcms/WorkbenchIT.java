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
						+ " Locations=2, Location groups=1, Package sends=2, Installation history=1, Send history=3, Received packages=1, Receive history=1"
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
				() -> assertTrue(steps.get("close").matches("MessageDialog Close confirmation .*\\[OK]: .*RFP0003\\|+Year-end release\\|QA\\|02\\|.*"), steps.get("close")),
				() -> assertTrue(steps.get("reset").matches("RFPResetDialog Reset RFP \\[OK]: RFP0001\\|+Order entry release\\|PRD\\|00\\|.*"), steps.get("reset")),
				() -> assertTrue(steps.get("package add").matches(".*\\[OK] > AddModelDialog .* message: Description must not be empty\\..*\\[OK]: .*; RFP0004\\|+Hotfix release\\|.*"),
						steps.get("package add")),
				() -> assertTrue(steps.get("package copy").matches(".*typed MDRFP RFP0005 .*\\[OK]: .*; RFP0005\\|+Year-end release\\|QA\\|.*"), steps.get("package copy")),
				() -> assertTrue(steps.get("package add object").matches(".*message: Object must not be empty\\..*\\[OK]: Application\\|.*; ORD\\|+QA\\|RPGLE\\|ORD120\\|.*"),
						steps.get("package add object")),
				() -> assertTrue(steps.get("package copy object").endsWith("|ORD120|*PGM-Program|Order print|||RFP0003||||; ORD|||QA|RPGLE|ORD121|*PGM-Program|Order print|||RFP0003||||"),
						steps.get("package copy object")),
				() -> assertTrue(steps.get("package send").matches(".*LOCAL\\|QA\\|NONE; .*REMOTE\\|PRD\\|SERR \\[.*\\(Send RFP to Target Systems\\).*] menu: Ignore, Send history, FTP log, Send log, Code review"
						+ " > Ignore: .*REMOTE\\|PRD\\|IGNORED > Send history: MdRFPSendHistoryView ORD\\|RFP0001\\|0000000001\\|BRANCH\\|.* > Send log: MdRFPSendLogView .*\\|Sent\\|true"
						+ " > FTP log: MdFTPLogView .*226 Transfer complete >  chose LOCAL \\[.*, Send, .*] > : .*\\|LOCAL\\|QA\\|Order entry release\\|SENT; .*"), steps.get("package send")),
				() -> assertTrue(steps.get("package merge").matches(".*chose none .*\\[OK] > MessageDialog +Select at least one row\\. \\[OK] > RFPMergeDialog .* chose RFP0002,RFP0003 .*\\[OK]: "
						+ "RFP0001\\|.*; RFP0002\\|+Invoice release\\|QA\\|03\\|.*; RFP0003\\|+Year-end release\\|QA\\|03\\|.*"), steps.get("package merge")),
				() -> assertEquals("RFP0001: disabled > INV|QA|RFP0002|INV200|INVSRC|QRPGLESRC|/git/invoices/src|*IFS|Different| RESSTS=Unresolved [Compare, Close]"
						+ " > Compare: INV|QA|RFP0002|INV200|INVSRC|QRPGLESRC|/git/invoices/src|*IFS|Different| RESSTS=Unresolved > resolution clicked: RESSTS=Resolved",
						steps.get("package compare")),
				() -> assertTrue(steps.get("package editor").matches("saved '' dirty=true message: Description must not be empty\\..* > saved 'Order entry release, wave 2' dirty=false"
						+ " > RFP0001\\|+Order entry release, wave 2\\|.* > Submit: MdRFPValidityCheckViewOld .*RFP0001\\|PF.* \\[Continue, Cancel]"), steps.get("package editor")),
				() -> assertTrue(steps.get("package rollback").matches(".*\\[\\(Roll back\\), Close] chose ORD100 \\[Roll back, Close] \\[Roll back]: .*\\|ORD100\\|.*\\|PRJ001\\|07\\|RFP0001.*"),
						steps.get("package rollback")),
				() -> assertTrue(steps.get("package CMDRLST").matches("MdRFPCommandView: RFP0001\\|0010\\|CHGJOB.*; RFP0001\\|0020\\|RGZPFM.*"), steps.get("package CMDRLST")),
				() -> assertEquals("MdRFPScriptView: RFP0001|0010|/scripts/ord-install.sh", steps.get("package SCRRLST")),
				() -> assertTrue(steps.get("script contents").startsWith("MessageDialog Information  Problem reading the IFS file /scripts/ord-install.sh:"), steps.get("script contents")),
				() -> assertTrue(steps.get("package RFPLLST").matches("MdRFPDeploymentLogView: .*123456/TESTER/RFPINST\\|.*Completed.*"), steps.get("package RFPLLST")),
				() -> assertTrue(steps.get("package SNDLLST").matches("MdRFPSendLogView: .*Sent.*"), steps.get("package SNDLLST")),
				() -> assertTrue(steps.get("package SPLFLST").matches("MdSpoolfileView: RFP0001\\|QPJOBLOG\\|.*; RFP0001\\|QSYSPRT\\|.*"), steps.get("package SPLFLST")),
				() -> assertTrue(steps.get("spool file delete").matches(": RFP0001\\|QPJOBLOG\\|[^;]*"), steps.get("spool file delete")),
				() -> assertTrue(steps.get("package PROJLST").matches("MdProjectView: PRJ001\\|[^;]*"), steps.get("package PROJLST")),
				() -> assertTrue(steps.get("package TASKLST").matches("MdTaskView: PRJ001\\|+00010\\|.*; PRJ001\\|+00020\\|[^;]*"), steps.get("package TASKLST")),
				() -> assertTrue(steps.get("sends").matches("ORD\\|RFP0001\\|.* menu: .*Close, \\(Reset\\), \\(Merge\\), Add object, Send history, .*"), steps.get("sends")),
				() -> assertTrue(steps.get("sends SNDHLST").matches("MdRFPSendHistoryView: .*0000000001\\|BRANCH\\|.*; .*0000000002\\|LOCAL\\|.*"), steps.get("sends SNDHLST")),
				() -> assertTrue(steps.get("send close").matches(": ORD\\|RFP0001\\|Order entry release\\|04\\|.* menu: .*\\(Close\\), Reset, .*"), steps.get("send close")),
				() -> assertTrue(steps.get("send reset").startsWith(": ORD|RFP0001|Order entry release|01|"), steps.get("send reset")),
				() -> assertTrue(steps.get("send merge").matches(".*chose RFP0001,RFP0002 .*\\[OK]: ORD\\|RFP0001\\|Order entry release\\|03\\|.*; INV\\|RFP0002\\|Invoice release\\|03\\|.*"),
						steps.get("send merge")),
				() -> assertTrue(steps.get("send add").matches(".*message: Description must not be empty\\..*\\[OK]: .*; ORD\\|RFP0004\\|Hotfix release\\|.*"), steps.get("send add")),
				() -> assertTrue(steps.get("send copy").matches(".*\\[OK]: .*; INV\\|RFP0005\\|Invoice release\\|.*"), steps.get("send copy")),
				() -> assertTrue(steps.get("send add object").matches(".*message: Object must not be empty\\..*\\[OK]: Application\\|.*; ORD\\|RFP0001\\|PF\\|ORDLIN\\|\\*FILE"),
						steps.get("send add object")),
				() -> assertTrue(steps.get("send copy object").endsWith("; ORD|RFP0001|PF|ORDLIN|*FILE; ORD|RFP0001|PF|ORDLIN2|*FILE"), steps.get("send copy object")),
				() -> assertTrue(steps.get("send delete object").matches("MessageDialog Delete confirmation .*ORDLIN2\\? \\[OK]: .*\\|ORDLIN\\|\\*FILE"), steps.get("send delete object")),
				() -> assertTrue(steps.get("installations").matches("ORD\\|+QA\\|RFP0001\\|.*\\|05\\|.* menu: .*Copy, Acceptance test status"), steps.get("installations")),
				() -> assertTrue(steps.get("acceptance test").matches("RFPAcceptanceTestStatusDialog .*DEVELOP\\|PRJ001\\|Open.* \\[Close, \\(In progress\\), \\(Accept\\), .* chose DEVELOP .*\\[Accept] > "
						+ "RFPAcceptanceTestStatusDialog .*DEVELOP\\|PRJ001\\|Accepted\\|; \\|\\|ADMIN\\|PRJ001\\|Open\\| .*\\[Close]"), steps.get("acceptance test")),
				() -> assertTrue(steps.get("send history").endsWith("menu: View/Edit, View/Edit in new tab, FTP log, Reopen"), steps.get("send history")),
				() -> assertEquals("MdFTPLogView: ORD|RFP0001|0000000001|0001|226 Transfer complete", steps.get("send history FTPLOG")),
				() -> assertTrue(steps.get("send history REOPEN").matches(": .*; ORD\\|RFP0001\\|0000000002\\|LOCAL\\|.*\\|NONE; .*"), steps.get("send history REOPEN")),
				() -> assertEquals("INV|RFP0002|BRANCH|Invoice release|Waiting menu: Receive, Refresh", steps.get("received")),
				() -> assertEquals(": INV|RFP0002|BRANCH|Invoice release|Received", steps.get("receive")),
				() -> assertTrue(steps.get("receipts").endsWith("menu: View/Edit, View/Edit in new tab, Release packages, Spool files, Refresh"), steps.get("receipts")),
				() -> assertTrue(steps.get("receipts RFPLST").matches("MdRFPView: RFP0001\\|[^;]*"), steps.get("receipts RFPLST")),
				() -> assertTrue(steps.get("receipts SPLFLST").matches("MdSpoolfileView: 0\\|QPJOBLOG\\|3\\|.*"), steps.get("receipts SPLFLST")));
	}

	private static String checkLine() throws IOException {
		return Files.readString(LOG.toPath()).lines().filter(l -> l.startsWith("WORKBENCH-CHECK ")).findFirst().orElse(null);
	}
}
