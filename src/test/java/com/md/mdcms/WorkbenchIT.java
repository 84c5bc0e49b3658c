package com.md.mdcms;

import static org.junit.jupiter.api.Assertions.assertAll;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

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
			for (int s = 0; s < 480 && process.isAlive() && checkLine() == null; s++)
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
				() -> assertEquals("true", steps.get("connected")),
				() -> assertEquals("stand-in [Change management [Objects, Projects, Tasks, Release packages], Settings [Applications, Levels,"
						+ " Object attributes, User groups, Locations, Location groups], More settings [Attribute commands, Attribute pipelines,"
						+ " Attribute scripts, Reusable object commands, Reusable object scripts, Distribution queues, Remote servers, Services,"
						+ " Email bodies, Remote server scripts, Source import definitions, File extensions, IFS, Viewed report output,"
						+ " Session spool files]]", steps.get("tree")),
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
				() -> assertEquals("Objects=3, Projects=2, Tasks=3, Release packages=2, Applications=2, Levels=4, Object attributes=5, User groups=2,"
						+ " Locations=3, Location groups=3, Attribute commands=2, Attribute pipelines=1, Attribute scripts=1, Reusable object commands=1,"
						+ " Reusable object scripts=1, Distribution queues=2, Remote servers=2, Services=4, Email bodies=2, Remote server scripts=1,"
						+ " Source import definitions=1, File extensions=2, IFS=1, Viewed report output=2, Session spool files=2 failed: []", steps.get("nodes")),
				() -> assertTrue(steps.get("editor").matches("com.md.mdcms.editor.ProjTaskEditorOld .*Project\\|\\|PRJ001\\|; Description\\|\\|Order entry rework.*"), steps.get("editor")),
				() -> assertTrue(steps.get("copied").matches("true : PRJ001\\|[^;]*; PRJ002\\|[^;]*; PRJ003\\|[^;]*Invoice layout[^;]*"), steps.get("copied")),
				() -> assertTrue(steps.get("renamed").matches("true  NEWPRJ editable=true: PRJ001\\|[^;]*; PRJ002\\|[^;]*; PRJ009\\|[^;]*Invoice layout[^;]*"), steps.get("renamed")),
				() -> assertTrue(steps.get("release package").startsWith("com.md.mdcms.editor.MdRFPEditorOld RFP: RFP0001|"), steps.get("release package")),
				() -> assertTrue(String.join("\n", steps.get("git tag request"), steps.get("git folder request"), steps.get("git commit"), steps.get("workspace request"),
						String.join(" ", new File(DATA, "ifs").list())).matches("RequestDialog_A .*\\[Next] > RequestDialog_C .*\\[Request and commit] > MessageDialog Object request and commit finished: .*\n"
								+ "RequestDialog_A .*\\[Next] > RequestDialog_C .*\\[Request] > MessageDialog Object request finished: .*\n"
								+ "MessageDialog Object request and commit finished: .*\n"
								+ "RequestDialog_A .*\\[Next] > RequestDialog_C .*\\[Request] > MessageDialog Object request finished: .*\n(?=.*ORD100.RPGLE)(?=.*ORD110.RPGLE).*"), steps.toString()),
				() -> assertTrue(steps.get("svn trunk request").matches("RequestDialog_A .*\\[Next] > RequestDialog_C .*\\[Request] > MessageDialog Object request finished: .*"),
						steps.toString()));
	}

	@Test
	void thePreferencePagesWizardsAndPopupMenuOfThePlugInOpen() throws Exception {
		assertEquals("PARTS-CHECK pages=12 wizards=4 menu=9/11 ran=IgnoreListDialog,MessageDialog+SelectRepositoryDialog failures=[]",
				Files.readString(LOG.toPath()).lines().filter(l -> l.startsWith("PARTS-CHECK ")).findFirst().orElse(null), "see " + LOG);
	}

	@Test
	void theRepositorySettingsViewsShowAndChangeTheirRecords() throws Exception {
		Map<String, String> steps = Files.readString(LOG.toPath()).lines().filter(l -> l.startsWith("STANDIN-CHECK settings-"))
				.collect(Collectors.toMap(l -> l.substring(23, l.indexOf(": ")), l -> l.substring(l.indexOf(": ") + 2)));
		String[][] expected = {
				{ "apptree", "\\*PGM \\[ORD / DEV / RPGLE / ORDDEV, ORD / DEV / CLLE / ORDDEV\\] => stand-in \\[ORD \\[ORD / DEV \\[\\*PGM .*\\], ORD / QA, ORD / PRD\\], INV\\]" },
				{ "apptree add", "AddModelDialog Add MDCMS Application \\[OK\\] => stand-in \\[ORD.*, INV, PAY\\]" },
				{ "apptree add without description", ".*\\[OK\\] > .* error: Description must not be empty.*" },
				{ "apptree copy level", ".*\\[OK\\] => PAY \\[PAY / DEV, PAY / TST\\]" },
				{ "apptree delete level", ".*remove level PAY / TST\\? \\[OK\\] => PAY \\[PAY / DEV\\]" },
				{ "apptree copy attribute", ".*\\[OK\\] => \\*PGM \\[.*ORD / DEV / SQLRPGLE / ORDDEV, ORD / DEV / SQLRPG2 / ORDDEV\\]" },
				{ "apptree delete attribute", ".*remove object attribute ORD / DEV / SQLRPG2 / ORDDEV\\? \\[OK\\] => \\*PGM \\[(?!.*SQLRPG2).*SQLRPGLE.*\\]" },
				{ "apptree delete application", ".*remove application PAY2\\? \\[OK\\] => stand-in \\[ORD .*, INV, PAY .*\\]" },
				{ "apptree Data group fields", " => Data Group Field: ORD\\|DEV\\|ORDDTA\\|ORDHDR\\|.*" },
				{ "apptree Attribute scripts", " => Attribute Script: ORD\\|DEV\\|CLLE\\|10\\|.*deploy.sh.*" },
				{ "levels copy", ".*INV\\|QA\\|Quality assurance; INV\\|PRD\\|Production" },
				{ "levels delete", ".*(?<!INV\\|PRD\\|Production)" },
				{ "levels add without description", ".* error: Description must not be empty.*" },
				{ "levels editor", "com.md.mdcms.editor.PropertiesEditor Level dirty before=true after=false => .*ORD\\|QA\\|Quality assurance, changed.*" },
				{ "wildcards delete", ".* => ORD\\|DEV\\|ORD\\*\\|Order objects; ORD\\|DEV\\|ORDX\\*\\|Order extensions" },
				{ "attributes add without library", ".* error: Library must not be empty.*" },
				{ "attributes pipelines", " => Attribute Pipeline: ORD\\|DEV\\|AZBUILD\\|BUILD-Build pipeline\\|.*" },
				{ "datagroup copy", ".*ORD\\|DEV\\|ORDDTA\\|ORDTXT\\|.*" },
				{ "linked copy", ".*ORD\\|DEV\\|RPGLE\\|SQLRPGLE\\|.*" },
				{ "commands add without command", ".* error: Command must not be empty.*" },
				{ "commands delete", ".*remove attribute command \\*AFTER / 30 .* => (?!.*\\|30\\|).*" },
				{ "pipelines editor", "com.md.mdcms.editor.MdAttributePipelineEditorOld AttributePipeline dirty before=true after=false => .*Build all programs.*" },
				{ "scripts add without script", ".* error: Script must not be empty.*" },
				{ "scripts contents", ".* => org.eclipse.ui.DefaultTextEditor deploy.*\\.sh" },
				{ "reusable-scripts copy", ".*\\*SRVPGM\\|20\\|.*" },
				{ "locations rename", ".* => .*STANDBY\\|Backup system.*" },
				{ "locations export", "MessageDialog : Location REMOTE exported to /MDCMS/EXPORT/REMOTE.txt. .*" },
				{ "locations export without file", "MessageDialog : Export file must not be empty. .*" },
				{ "locations distribution", ".*com.md.mdcms.editor.PropertiesEditor LocationDistributionSettings dirty before=true after=false" },
				{ "locations queues", " => Distribution Level: REMOTE\\|ORD\\|PRD\\|ORDREMQ\\|remote1.example" },
				{ "queues attributes", " => RPGLE=1-Send; PF=2-Do not send" },
				{ "queues option", "PF=1-Send => RPGLE=1-Send; PF=1-Send" },
				{ "groups rename", ".*OS400LocationGroup dirty before=true after=false => .*SITES\\|Branch offices" },
				{ "groups add locations", "AddOS400LocationDialog .*false\\|ALL\\|BRANCH\\|Branch office.* \\[Add\\] => .*ALL\\|BRANCH.*" },
				{ "groups remove", ".* => (?!.*ALL\\|BRANCH).*" },
				{ "servers rename", ".*\\[Rename\\] => .*FTP4\\|Second FTP server.*" },
				{ "servers test", "MessageDialog : Connection to ftp.branch.example as DEPLOY tested: the server answers. .*" },
				{ "servers test without host", "MessageDialog : Host must not be empty. .*" },
				{ "services editor", ".* => MAIL\\|Mail service, changed\\|.*" },
				{ "MBDYLST add", ".*\\[OK\\] => com.md.mdcms.editor.ScriptEditorOld EmailBody dirty before=true after=false => .*/MDCMS/MAIL\\|Welcome.htm\\|false\\|14\\|.*" },
				{ "MBDYLST edit", " => com.md.mdcms.editor.ScriptEditorOld EmailBody" },
				{ "MBDYLST add without name", ".* error: File must not be empty.*" },
				{ "MBDYLST create folder", ".*/MDCMS/MAIL\\|old\\|true\\|.*" },
				{ "MBDYLST rename", ".*Renamed Welcome.htm\\|false\\|14\\|.*" },
				{ "MBDYLST delete", "AddModelDialog Delete .* => (?!.*Renamed).*" },
				{ "SCRPLST add", ".*ScriptEditorOld RemoteServerScriptRequest dirty before=true after=false => /MDCMS/SCRIPTS\\|build.sh\\|false\\|10\\|.*" },
				{ "ifs expanded", ".*/MDCMS\\|View file\\|SCRIPTS\\|.*/MDCMS/SCRIPTS\\|View file\\|deploy.sh\\|.*" },
				{ "ifs copy path", " => /MDCMS/SCRIPTS/deploy.sh" },
				{ "ifs refresh", ".*\\[OK\\] > MessageDialog : Cross-reference of /MDCMS/SCRIPTS refreshed. .*" },
				{ "ifs view", " => org.eclipse.ui.DefaultTextEditor deploy.*\\.sh" },
				{ "imports editor", "com.md.mdcms.editor.MdSourceImportDefinitionEditorOld SourceImportDefinition dirty before=true after=false => .*old order system, changed.*" },
				{ "imports copy", ".*INV\\|DEV\\|INVOLD2\\|.*" },
				{ "imports listing", ".*\\[Import\\] > SourceListingForImportDialog .*ORD010\\|.*\\|\\*IMPORTED\\|true\\|true.*" },
				{ "types copy", ".*RPGLE\\|\\*CMD\\|.*" },
				{ "reports view", " => org.eclipse.ui.DefaultTextEditor /MDCMS/REPORTS/RPT0001.txt" },
				{ "reports copy", "ModelDialog Copy viewed report output \\[Copy\\] => .*RPT0003\\|Objects of application ORD.*" },
				{ "reports delete", " => (?!.*RPT0003).*" },
				{ "reports print", "MessageDialog : Report RPT0001 printed to /MDCMS/PRINT/RPT0001.txt. .*" },
				{ "reports export", ".*\\[Export\\] > MessageDialog : Report RPT0001 exported to /MDCMS/EXPORT/TESTER/RPT0001.txt. .*" },
				{ "reports export without user", ".*\\[Export\\] > .* error: Export to user must not be empty.*" },
				{ "spool view", " => org.eclipse.ui.DefaultTextEditor /MDCMS/SPOOL/QPJOBLOG.1.txt" },
				{ "spool export", ".*exported to /MDCMS/EXPORT/TESTER/QPJOBLOG.1.txt. .*" },
				{ "spool delete", " => QPJOBLOG\\|1\\|Job log of the session.*" } };
		File ifs = new File(DATA, "ifs/MDCMS");
		assertAll("see " + LOG, Stream.concat(Arrays.stream(expected).map(e -> (Executable) () -> assertTrue(steps.get(e[0]) != null && steps.get(e[0]).matches(e[1]),
				e[0] + ": " + steps.get(e[0]))), Stream.of(() -> assertTrue(new File(ifs, "EXPORT/REMOTE.txt").isFile() && new File(ifs, "PRINT/RPT0001.txt").isFile()
						&& new File(ifs, "EXPORT/TESTER/RPT0001.txt").isFile(), "the exported and printed files in " + ifs))));
	}

	private static String checkLine() throws IOException {
		return Files.readString(LOG.toPath()).lines().filter(l -> l.startsWith("WORKBENCH-CHECK ")).findFirst().orElse(null);
	}
}
