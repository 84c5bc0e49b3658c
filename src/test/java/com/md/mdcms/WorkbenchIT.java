package com.md.mdcms;

import static org.junit.jupiter.api.Assertions.assertAll;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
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
			for (int s = 0; s < 300 && process.isAlive() && checkLine() == null; s++)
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
						+ " Object attributes, User groups, Locations, Location groups]]", steps.get("tree")),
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
				() -> assertEquals("Objects=3, Projects=2, Tasks=3, Release packages=2, Applications=2, Levels=4, Object attributes=2, User groups=2,"
						+ " Locations=2, Location groups=1 failed: []", steps.get("nodes")),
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
	void theObjectJobsRunFromTheRowsOfTheObjectList() throws Exception {
		Map<String, String> steps = Files.readString(LOG.toPath()).lines().filter(l -> l.startsWith("STANDIN-CHECK objects "))
				.collect(Collectors.toMap(l -> l.substring(22, l.indexOf(": ")), l -> l.substring(l.indexOf(": ") + 2)));
		String member = "     \\* Order entry\\|     C                   EXSR      ENTRY\\|.*";

		assertAll("see " + LOG,
				() -> assertTrue(List.of(steps.get("menu").split(" ")).containsAll(List.of(("VIEWSRC EDITSRC CURSRC VIEWCMT COMPWCMT COMPARE3 COMPLAST COMPCUR COMPSRC"
						+ " CLOGLST VIEWSPLF REQOBJ REQSRC RARCSRC GARCSRC LOCKREQ UNLOCKREQ RELLOCK RELSLOCK COMMIT VERSLST RFPASSIGN REMOVE PROJASSIGN RFPOPEN"
						+ " RFPOPSM OBJHLST INSHST CMDOLST SCROLST REF CLNKOLST BMODLST OBJALST LVLLST ATRCMD ATRPIPE ATRSCR RAPSLST RAPFLST FLDMLST RTRCLST EXCEL"
						+ " RESTCLIENT RESTSVC CLMIGPRM IMPIFS IMPLIB IMPRMT VWEDT VWEDTNT").split(" "))), steps.get("menu")),
				() -> assertTrue(steps.get("editor").matches("com.md.mdcms.editor.MdObjectEditorOld .*Object=ORD100; .*Release package=RFP0001; .*project PRJ001"), steps.get("editor")),
				() -> assertTrue(steps.get("save").matches("dirty=false: [^;]*\\|ORD100\\|[^;]*\\|Order entry, changed\\|.*"), steps.get("save")),
				() -> assertTrue(steps.get("open rfp").startsWith("com.md.mdcms.editor.MdRFPEditorOld"), steps.get("open rfp")),
				() -> assertTrue(steps.get("VIEWSRC").matches(".*\\[OK] > org.eclipse.ui.DefaultTextEditor ORD100.*MBR \\(read only\\): " + member), steps.get("VIEWSRC")),
				() -> assertTrue(steps.get("VIEWSRC without source").matches("MessageDialog Information: The file information could not be got from the server: .* > no new part"),
						steps.get("VIEWSRC without source")),
				() -> assertTrue(steps.get("LOCKEDOS").matches(".*MdLockedObjectsView Locked Objects: 1000000001\\|.*ORD100.MBR\\|.*"), steps.get("LOCKEDOS")),
				() -> assertTrue(steps.get("RELSLOCK").matches(".*\\[Yes] > .*has been released. \\[OK] > no new part"), steps.get("RELSLOCK")),
				() -> assertTrue(steps.get("VIEWSRC saved").matches(".*\\(read only\\):      \\* changed in the editor\\|" + member), steps.get("VIEWSRC saved")),
				() -> assertTrue(steps.get("RELLOCK").matches(".*ORD100.MBR: .* > .*\\[Yes] > .*has been released. \\[OK] > no new part > .*MdLockedObjectsView Locked Objects: "),
						steps.get("RELLOCK")),
				() -> assertTrue(steps.get("VIEWCMT").matches(".*committed_ORD100_.* \\(read only\\):      \\* Order entry\\|     C                   EXSR      ENTRY\\|     C     [^|]*LR\\|"),
						steps.get("VIEWCMT")),
				() -> assertTrue(steps.get("COMPWCMT").matches("org.eclipse.compare.CompareEditor Compare with committed: .* = (     \\* changed in the editor\\|)?" + member + " <> committed_ORD100_.*"), steps.get("COMPWCMT")),
				() -> assertTrue(String.join("\n", steps.get("COMPARE3"), steps.get("COMPLAST"), steps.get("COMPCUR"))
						.matches("(org.eclipse.compare.CompareEditor Compare: ORD100.RPGLE: ORD100.RPGLE =      \\* changed in the editor\\|.* <> ORD100.RPGLE =      \\* Order entry\\|     C  [^|]*LR\\|\n?){3}"),
						steps.get("COMPARE3")),
				() -> assertTrue(steps.get("RSE EDITSRC").matches("com.ibm.etools.systems.editor ORD100: .*"), steps.get("RSE EDITSRC")),
				() -> assertTrue(steps.get("RSE EDITSRC save").matches("dirty=false > .*ORD100.RPGLE =      \\* changed in the source editor\\|     \\* changed in the editor\\|.*"),
						steps.get("RSE EDITSRC save")),
				() -> assertEquals("com.md.mdcms.editor.MdObjectEditorOld MdObject, com.md.mdcms.editor.MdRFPEditorOld RFP, com.md.mdcms.editor.MdObjectEditorOld MdObject,"
						+ " com.md.mdcms.editor.MdRFPEditorOld RFP, com.md.mdcms.editor.MdRFPEditorOld RFP", String.join(", ", steps.get("click"), steps.get("click release package"),
								steps.get("VWEDTNT"), steps.get("RFPOPEN"), steps.get("RFPOPSM"))),
				() -> assertTrue(steps.get("COMPSRC").matches("CompileDialog .*\\[Compile] > .*MdCompileLogView Compile Log: 1000000001\\|00001\\|[^;]*; 1000000001\\|00002\\|[^;]*")
						&& steps.get("COMPSRC not compiled").equals("no new part") && steps.get("CLOGLST").matches(".*Compile Log: 1000000003\\|00001\\|[^;]*"), steps.get("COMPSRC")),
				() -> assertTrue(steps.get("CURSRC").matches(".*INV200.*RPGLE \\(read only\\):      \\* Invoice print\\|.*"), steps.get("CURSRC")),
				() -> assertTrue(String.join("\n", steps.get("VERSLST"), steps.get("REF"), steps.get("CLNKOLST"), steps.get("BMODLST"))
						.matches("VersionConflictStatusDialog .*\\[1000000001\\|QA\\|ORD100\\|.*\n.*RequestRelatedObjectsDialog .*1000000001\\|ORDHDR.*\n"
								+ ".*RequestLinkedObjectDialog .*1000000001\\|ORD100H.*\n.*BoundILEObjectDialog .*1000000001\\|ORD100\\|ORDDEV.*"), steps.toString()),
				() -> assertTrue(String.join("\n", steps.get("CMDOLST"), steps.get("OBJALST"), steps.get("LVLLST"), steps.get("RTRCLST"), steps.get("OBJHLST"), steps.get("SCROLST"),
						steps.get("FLDMLST"), steps.get("RAPSLST"), steps.get("RPRELST")).matches("\\S+MdObjectCommandView .*: 1000000001\\|00010\\|.*\n\\S+MdObjectAttributeView .*: ORD\\|DEV\\|RPGLE\\|.*\n"
								+ "\\S+MdLevelView .*: ORD\\|DEV\\|.*\n\\S+MdTraceRequestView .*: 1000000001\\|00001\\|.*\n\\S+MdObjectHistoryView .*: 1000000001\\|00001\\|ORD100\\|.*\n"
								+ "\\S+MdObjectScriptView .*: 1000000001\\|00010\\|.*grant.sh.*\n\\S+MdCustomDataTransformationView .*: 1000000002\\|ORDDAT\\|.*\n"
								+ "\\S+MdRapidCopyStatusView .*: 1000000002\\|ORDPRDDTA\\|ORDHDR\\|\\*ACTIVE\\|.*\n\\S+MdRapidRecordErrorsView .*: 1000000002\\|ORDHDR\\|815\\|.*"), steps.toString()),
				() -> assertTrue(steps.get("ARCSRC").matches(".*ORD100.RPGLE \\(read only\\):      \\* Order entry\\|     C  [^|]*LR\\|") && steps.get("SCRCNT").matches(".*\\(read only\\): #!/bin/sh\\|.*GRTOBJAUT.*"),
						steps.get("ARCSRC") + steps.get("SCRCNT")),
				() -> assertTrue(steps.get("RPEND").matches("ConfirmationDialog .*\\*HELD.*\\[Confirm] > no new part"), steps.get("RPEND")),
				() -> assertTrue(String.join(" ", steps.get("ADDKEY"), steps.get("RMVKEY")).matches(".*ORDDAT\\|K\\|.* > .*ORDDAT\\|\\|.*"), steps.get("ADDKEY") + steps.get("RMVKEY")),
				() -> assertTrue(steps.get("LOCKREQ").endsWith("|Y") && steps.get("UNLOCKREQ").endsWith("|"), steps.get("LOCKREQ") + steps.get("UNLOCKREQ")),
				() -> assertTrue(steps.get("RFPASSIGN").matches("\\(MDRFP=\\) RFPAssignDialog .* > \\(MDRFP=RFP0002\\) RFPAssignDialog .*\\|ORDHDR\\|.*\\|1000000002\\|RFP0002\\|.*")
						&& steps.get("REMOVE").matches(".*\\|1000000002\\|0\\|.*"), steps.get("RFPASSIGN") + steps.get("REMOVE")),
				() -> assertTrue(steps.get("RARCSRC").matches("RequestDialog_A .*\\[Save] > \\(TSPATH=/home/tester\\) RequestDialog_A .*\\[Save] > no new part")
						&& steps.get("GARCSRC").matches("ArchiveFileGetDialog .*\\[Save] > no new part"), steps.get("RARCSRC") + steps.get("GARCSRC")),
				() -> assertTrue(steps.get("REQOBJ").matches("RequestDialog_A .*\\[Next] > RequestObjectsDialog .*1000000003.*")
						&& steps.get("REQSRC").matches("RequestDialog_A .*\\[Next] > RequestSourceDialog .*1000000001.*"), steps.get("REQOBJ") + steps.get("REQSRC")),
				() -> assertTrue(String.join(" ", steps.get("RESTCLIENT"), steps.get("RESTSVC")).matches("(InputDialog Command - 127.0.0.1: CL command: \\[OK] > no new part ?){2}"),
						steps.get("RESTCLIENT") + steps.get("RESTSVC")),
				() -> assertTrue(steps.get("PROJASSIGN").matches("\\(MDPROJ=PRJ002\\) AddModelDialog .* > .*\\|ORDHDR\\|.*\\|PRJ002\\|.*")
						&& steps.get("PROJASSIGN in the project").startsWith("PRJ001; PRJ002 [Object, ORDHDR, INV200]"), steps.get("PROJASSIGN") + steps.get("PROJASSIGN in the project")),
				() -> assertEquals("no new part > [Project_PRJ002.xlsx true]", steps.get("EXCEL")),
				() -> assertEquals("MessageDialog Object request and commit finished: The object request and commit finished. [OK] > no new part > /INV200:      * Invoice print, committed|"
						+ "     C                   SETON                                        LR|", steps.get("COMMIT")),
				() -> assertTrue(steps.get("CLMIGPRM").startsWith("SimpleDialog Deployment Flow Diagram: Application Level To level Continue [Next] > MessageDialog Problems Opening Link:")
						&& steps.get("IMPOBJ").startsWith("ImportLocalObjectDialog Import Local Objects:")
						&& steps.get("IMPLIB").matches("RequestDialog_A Import library: .*\\[Next] > ImportLibraryDialog .*ORD\\|DEV\\|0\\|ORD300.*"), steps.get("CLMIGPRM") + steps.get("IMPOBJ") + steps.get("IMPLIB")));
	}

	private static String checkLine() throws IOException {
		return Files.readString(LOG.toPath()).lines().filter(l -> l.startsWith("WORKBENCH-CHECK ")).findFirst().orElse(null);
	}
}
