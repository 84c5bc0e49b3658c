/*
 * Runs the plug-in end to end. A one-time setup starts a host server process from the test's own
 * classpath, then launches the workbench through run-workbench.sh, passing the compiled test
 * classes folder and the data folder through environment variables. It waits for the workbench's
 * WORKBENCH-CHECK line and its exit, and keeps the exit code. The workbench writes everything it
 * checks as single lines into one console log, so each test only reads that file and never drives
 * the UI itself. Most tests keep the lines with a given prefix, turn each into a step name and its
 * result, and match them against expected text or regular expressions inside assertAll. The log,
 * the data folder and the exit code are static state shared by all tests, so every test depends on
 * the setup having finished first.
 */
package com.md.mdcms;

import static org.junit.jupiter.api.Assertions.assertAll;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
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

	/**
	 * Working folder of one run, deleted and created again before each run. It holds the console
	 * log, the host server's log, the ifs folder the host server is given and the workspace whose
	 * Eclipse log two tests read. Several tests also read files the run left below it, so nothing
	 * may clean it between the setup and the tests.
	 */
	private static final File DATA = new File("target/workbench-it");
	/**
	 * Console output of the workbench, with its error stream merged in. The polling loop,
	 * checkLine and every test read this file as a whole, so every result they check has to arrive
	 * here as a line of its own.
	 */
	private static final File LOG = new File(DATA, "console.log");
	/**
	 * Set once the workbench process has ended, after a destroy if it had to be stopped. Only the
	 * first test checks it. If the setup throws before the assignment, JUnit does not run the
	 * tests of the class, so its default 0 is never taken for a real exit code.
	 */
	private static int exitValue;

	/**
	 * Runs once for the class and is static, as JUnit's default per-method lifecycle requires. The
	 * order matters: clean the folder, start the host server and wait for its ready line, then
	 * start the workbench, wait for its check line and then its exit, and stop the host server
	 * last, whatever happened in between.
	 */
	@BeforeAll
	static void runWorkbench() throws Exception {
		// Deletes the previous run first, so old check lines or old exported files can never
		// satisfy the tests. FileUtils.deleteDirectory does nothing when the folder is missing,
		// and mkdirs recreates it before any log file is opened inside it.
		FileUtils.deleteDirectory(DATA);
		DATA.mkdirs();
		// Built now but started only after the host server is up. Merging the error stream and
		// redirecting to LOG makes that file the single place to poll. ProcessBuilder creates or
		// truncates the file when the process starts, so later reads never fail on a missing file.
		ProcessBuilder builder = new ProcessBuilder("bash", "run-workbench.sh", "--no-build").redirectErrorStream(true).redirectOutput(LOG);
		// Both folders are handed over as absolute paths through the process environment, so their
		// meaning does not depend on the working directory the script runs in. The workbench check
		// code compiled into target/test-classes comes in this way.
		builder.environment().put("EXTRA_BUNDLES", new File("target/test-classes").getAbsolutePath());
		builder.environment().put("WORKBENCH_DATA", DATA.getAbsolutePath());
		// Separate log for the host server. It is polled below for the ready text and named in the
		// failure message when the process has died.
		File standInLog = new File(DATA, "standin.log");
		// Starts the host server in a fresh JVM. java.home gives the running Java's own launcher
		// and java.class.path the test's classpath, so HostServer loads with the same classes as
		// the test. Its arguments are the ifs folder below DATA, where later tests look for the
		// files it holds, and the data file under stubs, which the paging test also reads for its
		// page size. Output and errors go to its own log.
		Process standIn = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp", System.getProperty("java.class.path"),
				"com.md.mdcms.standin.ibmi.HostServer", new File(DATA, "ifs").getPath(), "stubs/com/md/mdcms/standin/ibmi/standin-data.txt")
				.redirectErrorStream(true).redirectOutput(standInLog).start();
		// The finally block destroys the host server even when an assertion fails here or a wait
		// is interrupted, so a failed setup leaves no host server process running.
		try {
			// Waits for the host server for at most 50 rounds 200 ms apart, about 10 s, reading
			// its whole log each time. It stops as soon as the ready text appears or the process
			// exits. The log file exists from start() on, so readString does not fail on the first
			// round. Running out of time while the process is alive ends the loop without failing.
			for (int s = 0; s < 50 && standIn.isAlive() && !Files.readString(standInLog.toPath()).contains("IBM i stand-in on 127.0.0.1"); s++)
				Thread.sleep(200);
			// Fails the setup, and with it every test, when the host server exited during startup;
			// its log path is in the message. A host that is alive but never printed its ready
			// text within the 10 s passes this check.
			assertTrue(standIn.isAlive(), "stand-in, see " + standInLog);
			// The workbench starts only now, so the plug-in's first connection attempt comes after
			// the host server has been started and given its waiting time.
			Process process = builder.start();
			// Polls once a second for at most 1800 rounds, about 30 minutes, until the
			// WORKBENCH-CHECK line appears or the workbench exits. Each round reads the whole
			// console log again through checkLine. Running out of time is no error here: the exit
			// wait below and the first test's checks decide the outcome.
			for (int s = 0; s < 1800 && process.isAlive() && checkLine() == null; s++)
				Thread.sleep(1000);
			// its shutdown (the plug-in closes its IBM i sessions) takes about 10 s, on a busy machine once more than 30 s
			if (!process.waitFor(120, TimeUnit.SECONDS)) {
				// Reached when the workbench is still alive 120 s after the polling loop, whether
				// or not its check line was written. destroy asks the process to terminate, and
				// its exit code is then whatever the terminated process reports, which the first
				// test compares with 0.
				process.destroy();
				// Blocks without a limit until the destroyed process is gone. exitValue throws
				// IllegalThreadStateException while a process is alive, so this wait is what makes
				// the next line safe.
				process.waitFor();
			}
			// Stored in a static field because the tests run on instances of the class, not in
			// this static method; only the first test reads it.
			exitValue = process.exitValue();
		} finally {
			// Stops the host server on every path without waiting for it; its log stays in DATA
			// for inspection.
			standIn.destroy();
		}
	}

	/**
	 * Checks the summary line the workbench check writes, and that the workbench ended with code
	 * 0.
	 */
	@Test
	void pluginStartsAndItsPerspectiveShowsTheRepositoryView() throws Exception {
		// Null when the workbench never wrote a check line, for instance when it failed early or
		// was destroyed before writing it.
		String check = checkLine();

		// The whole line must match, because String.matches anchors at both ends. It needs the
		// perspective and view ids, a toolbar count of at least 1 written without leading zeros,
		// and an errors list holding exactly the one file-not-found error, ending with '; '. Any
		// further error in the list makes the pattern fail. The null check comes first, so a
		// missing line fails the assertion with 'null' in its message instead of throwing.
		assertTrue(check != null && check.matches("WORKBENCH-CHECK perspective=com.md.mdcms.MdcmsPerspective active=true"
				+ " view=com.md.mdcms.views.MdRepositoryView toolbar=[1-9]\\d* errors=" // only the commit of INV200 without its local copy (ObjectsCheck)
				+ "/[^;]*/invoices/QRPGLESRC/INV200.RPGLE \\(No such file or directory\\); "), check + ", see " + LOG);
		// A workbench that had to be destroyed, or that failed while exiting, fails here even when
		// its check line was right.
		assertEquals(0, exitValue, "exit code of the workbench");
	}

	/**
	 * Checks the general steps the workbench check logs: adding and connecting a repository, the
	 * repository tree, list contents, adding, saving, changing and deleting user groups, opening
	 * each tree node and the editors, copying and renaming a project, and the request dialogs of
	 * the workspace jobs.
	 */
	@Test
	void connectedToTheStandInTheViewsShowAndChangeItsRecords() throws Exception {
		// Turns each log line starting with 'STANDIN-CHECK ' into a step name and its result. The
		// name runs from offset 14, the length of that prefix, to the first ': ', and the result
		// is everything after it. Example: 'STANDIN-CHECK connected: true' gives key 'connected'
		// and value 'true'. Collectors.toMap throws IllegalStateException when two lines give the
		// same name, and a line without ': ' makes substring throw; either fails the whole test. A
		// step never written is simply absent, and get returns null for it.
		Map<String, String> steps = Files.readString(LOG.toPath()).lines().filter(l -> l.startsWith("STANDIN-CHECK "))
				.collect(Collectors.toMap(l -> l.substring(14, l.indexOf(": ")), l -> l.substring(l.indexOf(": ") + 2)));
		// The two groups the user group list starts with. Later expectations append the added
		// group and its change to this text, so the adding, saving and deleting steps are all
		// checked against the same base.
		String groups = "DEVELOP|Developers; ADMIN|Administrators";

		// assertAll runs every executable even after failures and reports them together under the
		// log path. For a missing step, get returns null, and the methods called on it throw
		// NullPointerException, which assertAll counts as the failure of that executable only. In
		// the request check the joined results and the file list of the ifs folder form one text.
		// The lookaheads at its end then prove that three source files were written there and a
		// fourth was not; a null step inside String.join becomes 'null' and fails the pattern.
		assertAll("see " + LOG,
				() -> assertEquals(null, steps.get("failed")),
				() -> assertEquals("stand-in", steps.get("add repository")),
				() -> assertTrue(steps.get("add repository again").startsWith("stand-in Nickname"), steps.get("add repository again")),
				() -> assertEquals("true", steps.get("connected")),
				() -> assertEquals("stand-in+, , stand-in, other > stand-in > [stand-in]", steps.get("repository import")),
				() -> assertEquals("stand-in [Change management [Objects, Projects, Tasks, Release packages], Settings [Applications, Levels,"
						+ " Object attributes, User groups, Locations, Location groups], Release management [Package sends, Installation history, Send history,"
						+ " Received packages, Receive history], Cross-reference [Objects, Sources, Procedures, Field search],"
						+ " More settings [Attribute commands, Attribute pipelines, Attribute scripts, Reusable object commands, Reusable object scripts,"
						+ " Distribution queues, Remote servers, Services, Email bodies, Remote server scripts, Source import definitions, File extensions,"
						+ " IFS, Viewed report output, Session spool files],"
						+ " Types and statuses [Project types, Task types, Project phases, User group types, Acceptance group types per level, Status codes,"
						+ " Status boundaries, Status triggers, Custom fields], Source control and pipelines [SVN repositories, Git repositories, Git credentials,"
						+ " External references, External reference levels, CI settings, Git webhook deliveries, Pipeline servers]]", steps.get("tree")),
				() -> assertTrue(steps.get("objects").matches(".*\\|ORD100\\|.*; .*\\|ORDHDR\\|.*; .*\\|INV200\\|.*"), steps.get("objects")),
				() -> assertTrue(steps.get("objects filter").matches("FAGP,FLVL,FOBJA,FOBJN,FOBJT,FDESC,FPROJ,FTASK,FSTSK: FDESC=Order entry: [^;]*\\|DEV\\|RPGLE\\|ORD100\\|[^;]*"
						+ "; [^;]*\\|PRD\\|RPGLE\\|ORD100\\|[^;>]* > ([^;]*; ){7}[^;]*"), steps.get("objects filter")),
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
				() -> assertEquals("Objects=8, Projects=11, Tasks=8, Release packages=3, Applications=2, Levels=15, Object attributes=5, User groups=2,"
						+ " Locations=3, Location groups=3, Package sends=2, Installation history=1, Send history=3, Received packages=1, Receive history=1,"
						+ " Objects=6, Sources=4, Procedures=3, Field search=2, Attribute commands=2, Attribute pipelines=2,"
						+ " Attribute scripts=2, Reusable object commands=1, Reusable object scripts=1, Distribution queues=2, Remote servers=2, Services=4,"
						+ " Email bodies=2, Remote server scripts=2, Source import definitions=1, File extensions=2, IFS=4, Viewed report output=2,"
						+ " Session spool files=2, Project types=2, Task types=3,"
						+ " Project phases=3, User group types=2, Acceptance group types per level=2, Status codes=6, Status boundaries=2, Status triggers=1,"
						+ " Custom fields=2, SVN repositories=1, Git repositories=2, Git credentials=1, External references=5, External reference levels=2,"
						+ " CI settings=2, Git webhook deliveries=2, Pipeline servers=3 failed: []", steps.get("nodes")),
				() -> assertTrue(steps.get("editor").matches("com.md.mdcms.editor.ProjTaskEditorOld .*Project\\|\\|PRJ001\\|; Description\\|\\|Order entry rework.*"), steps.get("editor")),
				() -> assertTrue(steps.get("copied").matches("true : PRJ001\\|.*; PRJ002\\|.*; PRJ003\\|[^;]*Invoice layout[^;]*"), steps.get("copied")),
				() -> assertTrue(steps.get("renamed").matches("true  NEWPRJ editable=true: PRJ001\\|.*; PRJ002\\|.*; PRJ009\\|[^;]*Invoice layout[^;]*"), steps.get("renamed")),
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

	/**
	 * Checks the list views of types, statuses and custom fields, their assignment lists and
	 * status transitions. It also checks the repository menu jobs, such as password changes, the
	 * connection reset, the message and error views, deleting files, disconnecting and adding a
	 * repository location, all from lines prefixed 'STANDIN-CHECK types-'.
	 */
	@Test
	void theTypeStatusAndCustomFieldListsAndTheRepositoryViewsCodesRunAgainstTheStandIn() throws Exception {
		// The prefix is 20 characters long, so the key is what follows it up to ': ': a list code
		// such as PRJTLST or a job name such as 'CHANGE unknown user'. These lines also land in
		// the maps of the tests that filter on 'STANDIN-CHECK ' alone, under names starting with
		// 'types-'.
		Map<String, String> steps = Files.readString(LOG.toPath()).lines().filter(l -> l.startsWith("STANDIN-CHECK types-"))
				.collect(Collectors.toMap(l -> l.substring(20, l.indexOf(": ")), l -> l.substring(l.indexOf(": ") + 2)));
		// Template of one list view's full add, copy, edit and delete run. String.format fills it
		// with four values in order: extra menu entries, the message shown for the deliberate
		// mistake, the editor's model name and the rows left at the end. The extra entries end
		// with ', ', so an empty string still yields '... Delete, Refresh'. For example,
		// format(crud, "", m, "TaskType", rows) gives 'menu=View/Edit, View/Edit in new tab, Add,
		// Copy, Delete, Refresh add=closed mistake=m ...'.
		String crud = "menu=View/Edit, View/Edit in new tab, Add, Copy, Delete, %sRefresh add=closed mistake=%s copy=closed editor=%s dirty=false delete=closed: %s";

		// The texts compared with assertEquals must match the logged results character for
		// character, including empty fields between '|' separators and trailing spaces. Only the
		// message view and the typed link are checked by pattern or substring. The Eclipse log
		// below DATA is read as well, to prove that no stack trace from the message view was
		// written.
		assertAll("see " + LOG,
				() -> assertEquals(String.format(crud, "Custom fields, Task types, Status transitions, ", "Description must not be empty. : Description", "ProjectType",
						"BUGFIX|Bug fix; FEATURE|New feature; HOTFIX|Hot fix"), steps.get("PRJTLST")),
				() -> assertEquals(String.format(crud, "Custom fields, Status transitions, ", "Description must not be empty. : Description", "TaskType",
						"CODE|Coding; TEST|Testing; DOC|Documentation; RETEST|Retest"), steps.get("TSKTLST")),
				() -> assertEquals(String.format(crud, "", "Description must not be empty. : Description", "ProjectPhase",
						"DESIGN|Design|010; BUILD|Build|020; ROLLOUT|Roll-out|030; TEST|Test|020"), steps.get("PHASLST")),
				() -> assertEquals(String.format(crud, "", "Description must not be empty. : Description", "UserGroupTypes", "DEV|Development; ACCEPT|Acceptance; QA|Quality"),
						steps.get("GRPTLST")),
				() -> assertEquals(String.format(crud, "", "Description must not be empty. : Description", "AcceptanceGroupTypesPerLevel",
						"ORD|QA|ACCEPT|Acceptance test in QA; ORD|PRD|ACCEPT|Release to production; INV|QA|ACCEPT|Invoice acceptance"), steps.get("AGTLLST")),
				() -> assertEquals(String.format(crud, "", "Description must not be empty. : Description", "ProjectTaskStatusCode",
						"P-Project|10|Open||; P-Project|50|In work||; P-Project|90|Closed||; T-Task|10|Open||; T-Task|50|In work||; T-Task|90|Closed||; T-Task|55|Rework||"),
						steps.get("TSTSLST")),
				() -> assertEquals(String.format(crud, "", "Record [BUGFIX, 90] exists already.", "ProjectTaskStatusBoundary",
						"BUGFIX|90-Closed|90-Closed|Closed when all tasks are closed; FEATURE|50-In work|10-Open|In work when tasks are open;"
								+ " FEATURE|90-Closed|55-Rework|Closed with its tasks"), steps.get("STSBLST")),
				() -> assertEquals(String.format(crud, "", "Command must not be empty. : Command", "ProjectTaskStatusTriggers",
						"BUGFIX|90-Closed|SNDMSG MSG('Bug fix closed') TOUSR(TESTER)|Tell the developer; FEATURE|90-Closed|SNDMSG MSG('Bug fix closed') TOUSR(TESTER)|Tell the team"),
						steps.get("STSTLST")),
				() -> assertEquals(String.format(crud, "List entries (disabled), Project types using the field, Task types using the field, ",
						"Length must not be empty. : Length", "CustomFields", "TICKET|Ticket number|A-Text|20|0; PRIO|Priority|L-List|1|0; ISSUE|Issue number|A-Text|20|0"),
						steps.get("TFLDLST")),
				() -> assertEquals(String.format(crud, "", "Value must not be empty. : Value", "CustomFieldsDdl", "PRIO|1|High; PRIO|2|Medium; PRIO|3|Low; PRIO|0|Urgent"),
						steps.get("TFDLLST")),
				() -> assertEquals(String.format(crud, "", "Record [DEVELOP, TESTER] exists already.", "UserInGroup", "DEVELOP|TESTER|Test user; DEVELOP|QPGMR|Programmer"),
						steps.get("UGRULST")),
				() -> assertEquals("TICKET,PRIO > Successfully saved > TICKET,PRIO,ISSUE", steps.get("PJTFLST")),
				() -> assertEquals("CODE,TEST > Successfully saved > CODE,TEST,DOC", steps.get("PTTTLST")),
				() -> assertEquals("PRIO > Successfully saved > TICKET,PRIO", steps.get("TSTFLST")),
				() -> assertEquals("BUGFIX > Successfully saved > BUGFIX,FEATURE", steps.get("FPJTLST")),
				() -> assertEquals("TEST > Successfully saved > CODE,TEST,DOC,RETEST", steps.get("FTSTLST")),
				() -> assertEquals("10-Open|50|50|BUGFIX|; 50-In work|10|10,90|BUGFIX|; 90-Closed|50||BUGFIX| menu: From statuses, To statuses, Refresh", steps.get("TRANSITION")),
				() -> assertEquals("50 > Successfully saved > 10,50", steps.get("STRFLST")),
				() -> assertEquals("10,90 > Successfully saved > 90: 10-Open|50|50|BUGFIX|; 50-In work|10|90|BUGFIX|; 90-Closed|10,50||BUGFIX|", steps.get("STRTLST")),
				() -> assertEquals("true toolbar: Objects,Projects,Tasks,Release packages,Message view", steps.get("connect")),
				() -> assertEquals("Import local objects, Locked objects, Application hierarchy, System settings, Workflow, Change password, Set user/password, Preferences, Close all editors, Message view, Error log,"
						+ " Delete xml and async files, Disconnect, Viewed report output, Session spool files, Reset Connection to repository", steps.get("repository menu")),
				() -> assertTrue(steps.get("link typed").contains(", PRJ010 / Billing and dunning rework"), steps.get("link typed")),
				() -> assertEquals("dirty: System name must not be empty. : System name > saved > STANDIN2", steps.get("SYSDET")),
				() -> assertEquals("true > 0", steps.get("CLOSEEDIT")),
				() -> assertEquals("Configuration path must not be empty. : Configuration path > closed > QPGMR secret", steps.get("WFLWDET")),
				() -> assertEquals("Old password is not valid. > Password successfully changed. closed > secret2", steps.get("CHANGE")),
				() -> assertEquals("Password is empty. enabled=false > secret > true", steps.get("SETPW")),
				() -> assertEquals("Current repository password not valid. Set password: Password changed. closed > connected > connected", steps.get("RESETCONN")),
				() -> assertEquals("Password change is not allowed at this time.:TESTER", steps.get("CHANGE unknown user")),
				() -> assertTrue(steps.get("MSGVIEW").matches("Message View rows=[1-9]\\d*"), steps.get("MSGVIEW")),
				() -> assertTrue(!Files.readString(new File(DATA, "workspace/.metadata/.log").toPath()).contains("at com.md.mdcms.views.MdMessageView."),
						"the message view, closed, refreshed on the messages that followed: see the Eclipse log"),
				() -> assertEquals("Error Log (Workspace Log)", steps.get("ERRVIEW")),
				() -> assertEquals("Preferences closed", steps.get("PREFS")),
				() -> assertEquals("3 > 0", steps.get("DELXML")),
				() -> assertEquals("true toolbar: ", steps.get("DISCONNECT")),
				() -> assertEquals("Add repository location,Add Remote System Explorer Connections,Copy,Remove repository location,Set user/password,Connect to repository:"
						+ " Environment is required > 15 beside > closed: stand-in,types,rse-standin > connected=true", steps.get("ADDRSE")),
				() -> assertEquals("stand-in connected=true", steps.get("end")));
	}

	/**
	 * Compares the first PARTS-CHECK line with one exact text: the counts of preference pages and
	 * wizards, the export and import dialogs, the popup menu counts, the dialogs that ran and an
	 * empty failure list. orElse(null) turns a missing line into a plain inequality with the
	 * expected text.
	 */
	@Test
	void thePreferencePagesWizardsAndPopupMenuOfThePlugInOpen() throws Exception {
		assertEquals("PARTS-CHECK pages=12 wizards=4 export MessageDialog [ignoreWhitespaceInCompare=true] import MessageDialog [ignoreWhitespaceInCompare=true] menu=9/11 ran=IgnoreListDialog,MessageDialog+SelectRepositoryDialog failures=[]",
				Files.readString(LOG.toPath()).lines().filter(l -> l.startsWith("PARTS-CHECK ")).findFirst().orElse(null), "see " + LOG);
	}

	/**
	 * Checks that the host server answers in step with what the plug-in sends. A list longer than
	 * one page must arrive whole and page by page. It also checks a project menu without Delete,
	 * descriptions, and the fields and checked boxes of two request dialogs.
	 */
	@Test
	void theStandInAnswersFromWhatThePlugInSendsAndPagesItsLists() throws Exception {
		// Same step map as the general test, keyed from offset 14, so it holds every STANDIN-CHECK
		// line, and every name must be unique across the whole log.
		Map<String, String> steps = Files.readString(LOG.toPath()).lines().filter(l -> l.startsWith("STANDIN-CHECK "))
				.collect(Collectors.toMap(l -> l.substring(14, l.indexOf(": ")), l -> l.substring(l.indexOf(": ") + 2)));
		// The 15 application levels expected in order: three of the first application and twelve
		// of the second, joined by '; ', the separator the log writes between rows.
		String levels = "ORD|DEV|Development; ORD|QA|Quality assurance; ORD|PRD|Production; INV|DEV|Development; INV|QA|Quality assurance; INV|INT|Integration"
				+ "; INV|SIT|System test; INV|PER|Performance test; INV|TRN|Training; INV|CNV|Data conversion; INV|DMO|Demonstration; INV|HOT|Hotfixes"
				+ "; INV|EMR|Emergency fixes; INV|STG|Staging; INV|PRE|Pre-production";
		// Reads the page size from the same data file the host server was started with: the first
		// line starting with 'pageSize', split at '=' and stripped. A file without such a line
		// gives 0, which the first assertion rejects. A line without a number after '=' throws and
		// fails the whole test.
		int pageSize = Files.readAllLines(new File("stubs/com/md/mdcms/standin/ibmi/standin-data.txt").toPath()).stream()
				.filter(l -> l.startsWith("pageSize")).mapToInt(l -> Integer.parseInt(l.split("=")[1].strip())).findFirst().orElse(0);

		// The first assertion guards the paging check: the page size must be above 0 and below the
		// 15 levels, otherwise the paged read would not span more than one frame. The paged result
		// is expected as the first page of levels, then ' > ', then the full list. With a page
		// size of n, the first part is levels 1 to n, taken through subList(0, n).
		assertAll("see " + LOG,
				() -> assertTrue(pageSize > 0 && pageSize < levels.split("; ").length, "the levels are longer than a page of " + pageSize),
				() -> assertEquals(levels, steps.get("levels")),
				() -> assertEquals(String.join("; ", List.of(levels.split("; ")).subList(0, pageSize)) + " > " + levels, steps.get("levels by frames")),
				() -> assertTrue(steps.get("project menu").matches("(?!.*Delete).*View/Edit.*"), steps.get("project menu")),
				() -> assertEquals("New order entry screens and files. | C100 > Reworked order entry, phase 2. | C200", steps.get("description")),
				() -> assertTrue(steps.get("workspace objects request").matches("RequestDialog_A .*checked=\\[REQSRC] \\[Verify] > RequestDialog_A .*checked=\\[REQOBJ] \\[Next]"
						+ " > RequestDialog_B .*\\[Request] > MessageDialog Object request finished: .*"), steps.get("workspace objects request")),
				() -> assertTrue(steps.get("svn tag request").matches("RequestDialog_A .* MDREVF=0 MDREVT=3 \\[Next] > RequestDialog_C .*\\[Request]"
						+ " > MessageDialog Object request finished: .*"), steps.get("svn tag request")));
	}

	/**
	 * Checks the cross-reference views: their rows, the sub-views opened from each row code,
	 * expanded trees, the update and report jobs, favourites, the journal filter, the service
	 * entry point, object attributes and external references.
	 */
	@Test
	void theCrossReferenceViewsOpenFromTheTreeAndFromTheCodesOfTheirRows() throws Exception {
		// 'STANDIN-CHECK xref ' is 19 characters long, so keys start after it, for example
		// 'sub-views'. Lines starting 'STANDIN-CHECK xref view source' and 'STANDIN-CHECK xref
		// compare' also land here, under 'view source' and 'compare', but the source viewer test
		// is the one that checks them.
		Map<String, String> steps = Files.readString(LOG.toPath()).lines().filter(l -> l.startsWith("STANDIN-CHECK xref "))
				.collect(Collectors.toMap(l -> l.substring(19, l.indexOf(": ")), l -> l.substring(l.indexOf(": ") + 2)));

		// Each sub-view pattern gives a row code, '=', the view class and a row it must show,
		// separated by '; ', in the order the workbench logged them. The sources view is only
		// counted: splitting its result at '; ' must give 4 rows. The expanded tree is checked by
		// contains, so its two parts may stand anywhere in the result.
		assertAll("see " + LOG,
				() -> assertTrue(steps.get("objects").matches("ORD\\|DEV\\|ORD100\\|ORDDEV\\|\\*PGM\\|RPGLE\\|Order entry; (.*; ){4}INV\\|DEV\\|INV200\\|.*"), steps.get("objects")),
				() -> assertEquals("ModelDialog Export viewed report output FEUSR=Q...[QSECOFR / Security officer / secofr@example.org]=QSECOFR [Export] > MessageDialog :"
						+ " Report RPT0001 exported to /MDCMS/EXPORT/QSECOFR/RPT0001.txt.  [OK]", steps.get("report typed")),
				() -> assertEquals(4, steps.get("sources").split("; ").length, steps.get("sources")),
				() -> assertTrue(steps.get("procedures").startsWith("ORDDEV|ORDUTL|EXP|getOrder|*SRVPGM; "), steps.get("procedures")),
				() -> assertTrue(steps.get("field search").startsWith("ORDNO|ORDHDR|ORDDEVDTA|"), steps.get("field search")),
				() -> assertTrue(steps.get("sub-views").matches("FILOLST=MdObjectsUsingFileView [^;]*ORD100[^;]*; [^;]*INV200[^;]*; FLDLST=MdFieldsInFileView [^;]*ORDNO.*"
						+ "; KEYLST=MdKeysInFileView [^;]*ORDNO[^;]*; FJNFLST=MdJoinFieldsInFileView [^;]*ORDJL1[^;]*; OVRLST=MdCPYFInformationView [^;]*OVRDBF"
						+ "; JRNALST=MdJournalAnalysisView .*; OBJFLST=MdFilesUsedView [^;]*ORDHDR[^;]*; OOBJLST=MdObjectCallingObjectsView [^;]*ORD100[^;]*"
						+ "; OBJOLST=MdObjectsCalledByObjectView [^;]*INV200[^;]*; [^;]*ORDUTL[^;]*; OBJCLST=MdCopybooksUsedView [^;]*ORDCPY[^;]*"
						+ "; OBJMLST=MdModulesUsedView [^;]*\\*MODULE[^;]*; MODOLST=MdObjectsUsingModuleView [^;]*\\*PGM[^;]*; OBJPLST=MdProcedureView [^;]*EXP\\|getOrder[^;]*"
						+ "; OBJPLSTI=MdProcedureView [^;]*IMP\\|getOrder[^;]*; SRCSLST=MdXrefSourceView (.*QRPGLESRC.*){4}"), steps.get("sub-views")),
				() -> assertTrue(steps.get("sub-views of lists").matches("PRCOLST=MdExportersView getOrder\\|EXP\\|ORDUTL.*; PRCILST=MdImportersView getOrder\\|IMP\\|ORD100.*"
						+ "; SRCOLST=MdProgramsUsingSourceView [^;]*ORDCPY\\|ORD100[^;]*; FLDLST=MdFieldsInFileView .*"), steps.get("sub-views of lists")),
				() -> assertTrue(steps.get("expanded").contains("Order header; ObjectUsingFile||||||; ORDDEVDTA|ORDHDR|ORD100|")
						&& steps.get("expanded").contains("Order entry module; ObjectUsingModule||||||; ORDDEV|ORD100|ORD100|ORDDEV|*PGM"), steps.get("expanded")),
				() -> assertTrue(steps.get("full stack").startsWith("ORD|DEV|ORD100|ORDDEV|*PGM|RPGLE|Order entry; ObjectCalledByObject||||||; ORDDEV|ORD100|INV200|ORDDEV|*PGM|RPGLE|"
						+ "; ObjectCalledByObject - EMPTY"), steps.get("full stack")),
				() -> assertTrue(steps.get("update").startsWith("MessageDialog Information: stand-in  Cross-reference of ORDDEV/ORD100 *PGM refreshed [OK]"), steps.get("update")),
				() -> assertTrue(steps.get("process flow report").startsWith("ModelDialog Generate report [Generate] > MessageDialog Information: stand-in  Process flow report of"
						+ " ORDDEV/ORD100 *PGM submitted to QPRINT [OK]"), steps.get("process flow report")),
				() -> assertTrue(steps.get("relational dependencies").startsWith("ModelDialog Print Relational Dependencies [Print] > MessageDialog Information: stand-in"
						+ "  Relational dependencies of ORDDEVDTA/ORDHDR printed to QPRINT [OK]"), steps.get("relational dependencies")),
				() -> assertTrue(steps.get("favourites").matches("FavouritesDialog Favourites XA codes 0 \\[Save] FLDLST;.*") && steps.get("favourite column")
						.matches("FAGP,FLDLST,FLVL,.* > MdFieldsInFileView ORDDEVDTA\\|ORDHDR\\|ORDNO\\|.*"), steps.get("favourites") + "\n" + steps.get("favourite column")),
				() -> assertEquals("all||||||; |ORDDEVDTA|ORDHDR|ORDJRN|ORDDEVDTA|PT|120; |ORDDEVDTA|ORDHDR|ORDJRN|ORDDEVDTA|UP|45 > all||||||; |ORDDEVDTA|ORDHDR|ORDJRN|ORDDEVDTA|UP|45",
						steps.get("journal filter")),
				() -> assertTrue(steps.get("service entry point").matches("MessageDialog Service Entry Point: Service entry point for ORDDEV/ORD100 \\*PGM set\\. \\[OK] "
						+ "> rse-standin: ORDDEV/ORD100 \\*PGM \\*ALL \\*ALL \\(TESTER\\) > (?!.*IBMISEP).*FAVOURITES.*"), steps.get("service entry point")),
				() -> assertTrue(steps.get("attributes").matches(" > /MDCMS/SPOOL/QPDSPOBJ\\.1\\.txt: .*\\|Job: 123460/TESTER/DSPOBJD\\|.*\\|Object: ORD100\\|Library: ORDDEV\\|Object type: \\*PGM\\|.*"),
						steps.get("attributes")),
				() -> assertEquals("MdExternalReferenceView *GIT-Git|/qrpglesrc|ORD100.RPGLE|ORDERS|ORD100|*PGM|ORDDEV|*ACTIVE|2026-11-30 10:12:00; *IFS-IFS|/home/tester|orders.csv||ORD100"
						+ "|*PGM|ORDDEV|*ACTIVE|2026-12-01 08:00:00", steps.get("external references")),
				() -> assertEquals("offered 11, in the menu 0, its favourite's column no view ", steps.get("x-analysis")));
	}

	/**
	 * Checks the project, task and subtask lists: typed combos, menus, add and copy dialogs with a
	 * first rejected OK, editors and saves, the has-objects flags, links with an attachment,
	 * involved groups and time entries with their totals.
	 */
	@Test
	void theProjectTaskAndSubtaskJobsRunFromTheirListsAgainstTheStandIn() throws Exception {
		// 'STANDIN-CHECK pt ' is 17 characters long, so keys are the step names after it. The
		// installed-object test reads the same lines again but keeps the whole prefix in its keys.
		Map<String, String> steps = Files.readString(LOG.toPath()).lines().filter(l -> l.startsWith("STANDIN-CHECK pt "))
				.collect(Collectors.toMap(l -> l.substring(17, l.indexOf(": ")), l -> l.substring(l.indexOf(": ") + 2)));
		// Logged result of an add or copy dialog accepted at the first OK.
		String ok = "AddProjTaskSubtaskDialog [OK]";
		// Logged result of an add dialog first confirmed without a description: the dialog stays
		// open with the message, and the second OK is accepted. The List comparisons below expect
		// this for the add steps and ok for the copy steps.
		String mistake = "AddProjTaskSubtaskDialog [OK] > AddProjTaskSubtaskDialog (Description must not be empty. : Description) [OK]";

		// Several steps are compared as one List, in the order given, so a wrong result shows
		// which position differs. containsAll on a menu split at ', ' only requires the named
		// entries, so further entries and their order do not matter. 'group add' and 'groups
		// added' are joined with ': ' before the comparison, so both must be right at once.
		assertAll("see " + LOG,
				() -> assertEquals("AddModelDialog Add MDCMS Links MDLPRJ=...[PRJ001 / Order entry rework, PRJ002 / Invoice layout, PRJ005 / Order archive, PRJ009 / Invoice layout]=PRJ002 [Cancel]",
						steps.get("link typed")),
				() -> assertTrue(steps.get("task typed").matches("AddProjTaskSubtaskDialog Add MDCMS Task MDPROJ=PRJ00>\\[PRJ00\\d / [^,]*(, PRJ00\\d / [^,]*)*]=PRJ002"
						+ " MDTASK=00050 MDDESC=Typed task \\[OK] => .*; PRJ002\\|\\|\\|00050\\|Typed task\\|.*"), steps.get("task typed")),
				() -> assertTrue(List.of(steps.get("project menu").split(", "))
						.containsAll(List.of("Add", "Copy", "Rename", "Tasks", "Add object", "Links", "Involved groups", "Time entries")), steps.get("project menu")),
				() -> assertTrue(List.of(steps.get("project object menu").split(", ")).containsAll(List.of("Add", "Copy")), steps.get("project object menu")),
				() -> assertTrue(List.of(steps.get("task menu").split(", ")).containsAll(List.of("Add", "Copy", "Add object", "Subtasks", "Links", "Time entries")),
						steps.get("task menu")),
				() -> assertTrue(List.of(steps.get("subtask menu").split(", ")).containsAll(List.of("Add", "Copy", "Add object", "Links", "Time entries")),
						steps.get("subtask menu")),
				() -> assertEquals(List.of(mistake, ok, "ObjectDialog [OK]", "ObjectDialog [OK]", "ObjectDialog [OK]"), List.of(steps.get("project add"),
						steps.get("project copy"), steps.get("project rename"), steps.get("project add object"), steps.get("project copy object"))),
				() -> assertEquals("Project Description Status User Group Release package Description", steps.get("project add dialog")),
				() -> assertTrue(steps.get("project rename dialog").matches("(?!.*Has objects).*New Project.*"), steps.get("project rename dialog")),
				() -> assertEquals(List.of(mistake, ok, "ObjectDialog [OK]", mistake, ok, "ObjectDialog [OK]"), List.of(steps.get("task add"), steps.get("task copy"),
						steps.get("task add object"), steps.get("subtask add"), steps.get("subtask copy"), steps.get("subtask add object"))),
				() -> assertEquals("Project=PRJ001, Task=00010, Subtask=00001, Description=Order screen layout, Status=50-In work, User=TESTER, Screen=ORD100D",
						steps.get("subtask editor")),
				() -> assertEquals("com.md.mdcms.editor.ProjTaskEditorOld Project dirty before=true after=false", steps.get("project save")),
				() -> assertEquals("StatusChangeDialog [Change status]", steps.get("project status")),
				() -> assertEquals("com.md.mdcms.editor.ProjTaskEditorOld Task dirty before=true after=false", steps.get("task save")),
				() -> assertTrue(steps.get("projects").matches("PRJ001\\|.*; PRJ002\\|[^;]*; Application[^;]*; [^;]*\\|INV200\\|[^;]*; [^;]*\\|INV201\\|[^;]*\\|PRJ002\\|[^;]*"
						+ "; PRJ005\\|[^;]*; Application[^;]*; [^;]*\\|ORD090\\|[^;]*; PRJ009\\|[^;]*; PRJ010\\|[^;]*Billing and dunning rework\\|90-Closed[^;]*; Application[^;]*"
						+ "; [^;]*\\|ORD120\\|[^;]*\\|PRJ010\\|[^;]*; PRJ012\\|[^;]*"), steps.get("projects")),
				() -> assertEquals("PRJ001=true, PRJ002=true, PRJ005=true, PRJ009=false, PRJ010=true, PRJ012=false", steps.get("has objects")),
				() -> assertEquals("PRJ001=icons/checked_disabled.gif, PRJ010=icons/checked_disabled.gif", steps.get("has objects editor")),
				() -> assertTrue(steps.get("subtasks").matches("PRJ001\\|\\|\\|00010\\|00001\\|[^;]*; PRJ001\\|\\|\\|00010\\|00002\\|[^;]*; Application[^;]*; [^;]*\\|ORDLIN\\|[^;]*"
						+ "; PRJ001\\|\\|\\|00010\\|00003\\|Order screen test[^;]*; PRJ001\\|\\|\\|00010\\|00004\\|[^;]*"), steps.get("subtasks")),
				() -> assertTrue(steps.get("tasks").matches("PRJ001\\|\\|\\|00010\\|[^;]*; Application[^;]*; [^;]*\\|ORDLIN\\|[^;]*; PRJ001\\|\\|\\|00020\\|[^;]*; Application[^;]*"
						+ "; [^;]*\\|ORD130\\|[^;]*; PRJ001\\|\\|\\|00030\\|Print order and invoice[^;]*; PRJ001\\|\\|\\|00040\\|[^;]*"), steps.get("tasks")),
				() -> assertEquals(List.of("AddModelDialog [OK] > AddModelDialog (Name must not be empty. : Name) [OK]", "AddModelDialog [OK]", "AddModelDialog [OK]",
						"MultiAttachmentDialog [Attach] > MessageDialog Attachment upload finished [OK]", "MessageDialog Delete confirmation [OK]"),
						List.of(steps.get("link url"), steps.get("link file"), steps.get("link task"), steps.get("link attachment"), steps.get("link delete"))),
				() -> assertEquals("Project Link Task Type Name Linked project Linked task Linked subtask", steps.get("link url dialog")),
				() -> assertTrue(steps.get("links").matches("PRJ001\\|00001\\|\\|U\\|[^;]*; PRJ001\\|00002\\|[^;]*; PRJ001\\|00003\\|\\|U\\|https://example.com/invoices[^;]*"
						+ "; PRJ001\\|00004\\|\\|F\\|/tmp/order-spec.txt[^;]*; PRJ001\\|00005\\|\\|T\\|PRJ002\\|PRJ002\\|00010\\|; PRJ001\\|00006\\|\\|A\\|order-notes\\d*\\.txt\\|\\|\\|"),
						steps.get("links")),
				() -> assertTrue(steps.get("attachment open").matches("order-notes\\d*\\.txt"), steps.get("attachment open")),
				() -> assertTrue(steps.get("attachment download").matches("true order-notes\\d*\\.txt"), steps.get("attachment download")),
				() -> assertTrue(steps.get("links after delete").startsWith("PRJ001|00002|"), steps.get("links after delete")),
				() -> assertEquals("PRJ001|DEVELOP|Developers; PRJ001|ADMIN|Administrators", steps.get("groups")),
				() -> assertEquals("AddModelDialog [OK]: PRJ001|DEVELOP|Developers; PRJ001|ADMIN|Administrators; PRJ001|TESTERS|Testers",
						steps.get("group add") + ": " + steps.get("groups added")),
				() -> assertEquals(" > Add, Copy, Delete, Refresh: AddModelDialog [OK] > PRJ010|TESTERS|Testers", steps.get("groups of a new project") + ": " + steps.get("group added to a new project")),
				() -> assertEquals("PRJ001|00010|00001|TESTER|2024-05-06|4.00|Screen design; PRJ001|00020|00002|TESTER|2024-05-07|2.50|File change / stand-in - Filters Project User",
						steps.get("time entries")),
				() -> assertTrue(List.of(steps.get("time entry menu").split(", ")).containsAll(List.of("Add", "Copy", "Delete", "Refresh")), steps.get("time entry menu")),
				() -> assertEquals("AddModelDialog [OK] > AddModelDialog (Hours must not be empty. : Hours) [OK]", steps.get("time entry add")),
				() -> assertEquals("Project Task Entry User Date Hours Description", steps.get("time entry add dialog")),
				() -> assertTrue(steps.get("time entries added").endsWith("; PRJ001|00010|00003|TESTER|2024-05-08|1.50|"), steps.get("time entries added")),
				() -> assertEquals("Total hours: 6.50 > Total hours: 8.00 > AddModelDialog [OK] > Total hours: 8.75", steps.get("time entries total")),
				() -> assertEquals("PRJ001|00010|00001|TESTER|2024-05-06|4.00|Screen design; PRJ001|00010|00003|TESTER|2024-05-08|1.50|", steps.get("task time entries")));
	}

	/**
	 * Checks the source control, pipeline server and code review views: repository tests and
	 * failures, users and credentials, external references and their levels, CI settings, webhook
	 * deliveries, tokens, mappings, templates, batches, results and the log views.
	 */
	@Test
	void theViewsOfSourceControlPipelinesAndCodeReviewRunTheirJobs() throws Exception {
		// 'STANDIN-CHECK scm ' is 18 characters long, so keys are the step names after it, for
		// example 'git test'.
		Map<String, String> steps = Files.readString(LOG.toPath()).lines().filter(l -> l.startsWith("STANDIN-CHECK scm "))
				.collect(Collectors.toMap(l -> l.substring(18, l.indexOf(": ")), l -> l.substring(l.indexOf(": ") + 2)));
		// Common start of an add dialog's logged title; the model name follows directly.
		String add = "AddModelDialog Add MDCMS ";
		// Common start of a delete confirmation's logged text; the record being removed and the
		// answer follow.
		String deleted = "MessageDialog Delete confirmation: Are you sure you want to remove ";
		// Three repository rows with two placeholders: the branch of the first row and the branch
		// of the third. The added state uses format(git, "main", ""), so the third row's branch is
		// empty. The deleted state uses format(git, "feature", "release"), so both rows must then
		// show those branches.
		String git = "ORDERS|Order entry sources|https://git.example.org/md/orders.git|%s|/git/orders|U-User and password|tester|||AZURE1; INVOICE|Invoice sources"
				+ "|https://git.example.org/md/invoice.git|develop|/git/invoice|A-Anonymous||||; PAYROLL|Payroll sources|https://git.example.org/md/payroll.git|%s||A-Anonymous||||";
		// The pipeline server rows the later list is compared with; the expectation appends one
		// more row to this text.
		String pipelines = "AZURE1|Azure DevOps|AZURE-Azure DevOps|https://dev.azure.example.org/md|tester|tester|C.AZMP.LST|C.AZMU.LST|C.AZWH.LST; GITLAB1|GitLab"
				+ "|GITLAB-GitLab|https://gitlab.example.org|||||C.GLWH.LST; SONAR1|SonarQube|SONQ-SonarQube|https://sonar.example.org|sonar||||";
		// Logged token dialog with a select-all row, two project rows and the button pressed. The
		// first placeholder is the first project row's token status, the second the button. It is
		// filled once with the old status and the update button, and once with the new status and
		// Cancel.
		String token = "UpdateTokenForPipelineDialog Update token of pipeline server {select all|||; |AZURE1|Orders|*%s; |AZURE1|Invoicing|*EXPIRED} [%s]";

		// Most entries join several step results with ' / ' or newlines and compare them as one
		// text, so one assertion covers a whole sequence, such as a test, a failing test, a
		// failing copy and the final list. A missing step becomes 'null' inside String.join or the
		// string concatenation and fails the comparison instead of throwing. The template entry
		// cuts everything from the first ':' of one result with replaceAll before comparing.
		assertAll("see " + LOG,
				() -> assertTrue(String.join("\n", steps.get("svn test"), steps.get("svn test failing"), steps.get("svn copy failing"), steps.get("svn deleted"))
						.matches("MessageDialog SVN connection succeeded: Test successful for: file:///\\S+/repo \\[OK]\n"
								+ "MessageDialog SVN connection failure: Test failed for: /svn/orders Failure: .*connection refused.* \\[OK]\n"
								+ "AddModelDialog Copy .* \\[OK] > MessageDialog SVN connection failure: .*Do you want to store it anyways\\? \\[Yes]\n"
								+ "svn://127.0.0.1/svn/orders\\|ORDERS\\|.*; file:///\\S+/repo\\|LOCAL\\|\\|\\|Local sources, changed; file:///\\S+/repo/tags\\|TRUNK\\|.*"),
						steps.toString()),
				() -> assertEquals("*SVN-SVN|/trunk/qddssrc|ORDHDR.PF|ORDERS|ORDHDR|*FILE|ORDDEV|*ACTIVE|2026-11-28 16:40:00 / *SVN-SVN|ORDERS|/trunk|ORD|DEV|Order files"
						+ " / MessageDialog : External references of ORDERS (svn://127.0.0.1/svn/orders) refreshed. [OK]",
						steps.get("svn references") + " / " + steps.get("svn levels") + " / " + steps.get("svn refresh references")),
				() -> assertEquals(String.format(git, "main", "") + " / " + add + "MdGITRepository [Next] > (MDDESC: Description must not be empty. : Description ) [Cancel]",
						steps.get("git added") + " / " + steps.get("git add without description")),
				() -> assertEquals(String.format(git, "feature", "release") + " / " + deleted + "GIT repository PAY2? [OK]", steps.get("git deleted") + " / " + steps.get("git delete")),
				() -> assertEquals("MessageDialog : Connection to https://git.example.org/md/orders.git as tester succeeded. [OK] / MessageDialog : User must not be empty.  : User [OK]"
						+ " / MessageDialog Reclone confirmation: Are you sure you want to reclone GIT repository ORDERS? [OK] > MessageDialog : Repository ORDERS cloned again from"
						+ " https://git.example.org/md/orders.git, branch feature, into /git/orders. [OK]",
						steps.get("git test") + " / " + steps.get("git test without user") + " / " + steps.get("git clone again")),
				() -> assertEquals("ORDERS|mdcms-push|https://standin.example.org/hook/orders|push / menu entry Project webhooks disabled / /git/orders|clone.log||Clone of the"
						+ " repository; /git/orders|fetch.log||Last fetch / *GIT-Git|/git/orders|ORDHDR.PF|ORDERS|ORDHDR|*FILE|ORDDEV|*ACTIVE|2026-11-28 16:40:00",
						steps.get("git webhooks") + " / " + steps.get("git webhooks without pipeline server") + " / " + steps.get("git logs") + " / " + steps.get("git references")),
				() -> assertTrue(steps.get("git explore").contains("; /git/orders||ORD100.RPGLE|false|false|2,140|0|2026-11-30 10:12:00; /git/orders||ORDHDR.PF|false|false|812|0|2026-11-28 16:40:00"),
						steps.get("git explore")),
				() -> assertTrue(steps.get("git log view").matches("(.*\\[OK])? => org.eclipse.ui.DefaultTextEditor clone\\d*\\.log \\(read only\\): Cloning into '/git/orders'\\.\\.\\.\\|done\\.\\|"),
						steps.get("git log view")),
				() -> assertEquals("AddModelDialog Add MDCMS MdSVNRepository [OK] > MessageDialog SVN connection failure: The connection to the svn repository failed: svn: E125002:"
						+ " Malformed URL ''. Do you want to store it anyways? [No] > AddModelDialog Add MDCMS MdSVNRepository [Cancel]", steps.get("svn add without url")),
				() -> assertEquals("ORDERS|TESTER|tester|tester@git.example.org; ORDERS|QSECOFR|admin|; ORDERS|QUSR2|qpgmr| / " + add
						+ "MdGITRepositoryUserMapping [OK] > (GITUSR: Git user must not be empty. : Git user ) [Cancel] / MessageDialog : Git user tester (tester@example.org)"
						+ " signed on to ORDERS. [OK] / MessageDialog : E-mail must not be empty.  : E-mail [OK]",
						steps.get("git users deleted") + " / " + steps.get("git user add without git user") + " / " + steps.get("git user test") + " / "
								+ steps.get("git user test without e-mail")),
				() -> assertEquals("TESTER|Tester on git.example.org|U-User and password|tester||; BUILD|Build user|U-User and password|build|| / " + add
						+ "MdGITCredential [Save] > (MDDESC: Description must not be empty. : Description ) [Cancel] / TESTER|Tester on git.example.org|U-User and password|tester||",
						steps.get("credentials added") + " / " + steps.get("credentials add without description") + " / " + steps.get("credentials deleted")),
				() -> assertEquals("*SVN-SVN|/trunk/qddssrc|ORDHDR.PF|ORDERS|ORDHDR|*FILE|ORDDEV|*IGNORED|2026-11-28 16:40:00; *IFS-IFS|/home/tester|orders.csv||ORD100|*PGM"
						+ "|ORDDEV|*ACTIVE|2026-12-01 08:00:00; *GIT-Git|/git/orders|ORDHDR.PF|ORDERS|ORDHDR|*FILE|ORDDEV|*ACTIVE|2026-11-28 16:40:00; *IFS-IFS|/MDCMS/SCRIPTS|deploy.sh||ORD110"
						+ "|*PGM|ORDDEV|*IGNORED|2026-12-01 09:00:00; *IFS-IFS|/home/tester|invoice.csv||INV200||||; *GIT-Git|/qrpglesrc|ORD110.RPGLE|ORDERS|ORD100|*PGM|ORDDEV|*ACTIVE"
						+ "|2026-11-30 10:12:00 / " + add + "ExternalReference [OK] > (OBJNAM: Object must not be empty. : Object ) [Cancel] / RequestDialog_A Request IFS objects"
						+ " [Next] > RequestDialog_B Request IFS objects {|orders.csv|/home/tester|2026-12-01 08:00:00|0 KB|csv|} [Request] > MessageDialog Object request"
						+ " finished: The object request finished. [OK]",
						steps.get("references deleted") + " / " + steps.get("reference add without object") + " / " + steps.get("reference request")),
				() -> assertEquals("*GIT-Git|ORDERS|/qrpglesrc|ORD|DEV|Order programs, changed; *GIT-Git|INVOICE|/qrpglesrc|INV|DEV|Invoice programs; *SVN-SVN|ORDERS"
						+ "|/trunk|ORD|QA|Order files / RPGLE|*PGM|true|Program; RPGLE|*MODULE|true|Module; SQLRPGLE|*PGM|true|SQL program / *GIT-Git|ORDERS|/qrpglesrc|ORD|DEV|RPGLE|/build/orders; *GIT-Git|INVOICE|/qrpglesrc"
						+ "|INV|DEV||; *SVN-SVN|ORDERS|/trunk/qrpglesrc|ORD|DEV|PF| / " + add + "ContinuousIntegrationSettings [OK] > (MDLVL: Level must not be empty. : Level ) [Cancel]",
						steps.get("levels deleted") + " / " + steps.get("ci file extensions") + " / " + steps.get("ci deleted") + " / " + steps.get("ci add without level")),
				() -> assertEquals("D0001|ORD100.RPGLE|/qrpglesrc|modified|; D0001|ORDHDR.PF|/qddssrc|added| / menu entry Objects disabled / D0001|ORDERS|main|push|*DONE|true;"
						+ " D0002|ORDERS|develop|push|*REPEATED|false",
						steps.get("delivery objects") + " / " + steps.get("delivery objects without objects") + " / " + steps.get("deliveries changed")),
				() -> assertEquals(pipelines + "; JENKINS1|Jenkins|AZURE-Azure DevOps|https://jenkins.example.org|builder|||| / " + add
						+ "MdPipelineServer [Save] > (MDURL: Url must not be empty. : Url ) [Cancel] / MessageDialog : Connection to Azure DevOps at"
						+ " https://dev.azure.example.org/md as tester succeeded. [OK] / MessageDialog : User must not be empty.  : User [OK]",
						steps.get("pipelines deleted") + " / " + steps.get("pipeline add without url") + " / " + steps.get("pipeline test") + " / "
								+ steps.get("pipeline test without user")),
				() -> assertEquals(String.format(token, "EXPIRED", "Update token") + " / " + String.format(token, "UPDATED", "Cancel") + " / menu entry Update token disabled",
						steps.get("pipeline token") + " / " + steps.get("pipeline token updated") + " / " + steps.get("pipeline token without token user")),
				() -> assertEquals("AZURE1|Orders|https://standin.example.org/hook/azure|build.complete / GITLAB1|md/orders|https://standin.example.org/hook/gitlab|pipeline"
						+ " / AZURE1|tester@example.org|TESTER; AZURE1|admin@example.org|QSECOFR / AZURE1|Orders|System.Title|MMDSC; AZURE1|Orders|System.AssignedTo|MDUSER"
						+ " / AZURE1|Orders|New|10|Open; AZURE1|Orders|Active|50|In work / AZURE1|Orders|90|Closed|Done / menu entry Field mappings disabled"
						+ " / menu entry Project mappings disabled / /logs/pipeline|azure1.log||Azure DevOps calls",
						String.join(" / ", steps.get("pipeline webhooks"), steps.get("pipeline gitlab webhooks"), steps.get("pipeline users"), steps.get("pipeline fields"),
								steps.get("pipeline statuses"), steps.get("pipeline status export"), steps.get("pipeline fields not imported"),
								steps.get("pipeline mappings without mappings"), steps.get("pipeline logs"))),
				() -> assertEquals("SONAR1|RPGSTD|RPG standards|ORD|DEV|00003|*REVIEW; SONAR1|SQLSTD|SQL standards|INV||00001|; SONAR1|CLSTD|CL standards|||| / " + add
						+ "CodeReviewTemplate [OK] > (MDDESC: Description must not be empty. : Description ) [Cancel] / MessageDialog : Version must not be empty.  : Version [OK]"
						+ " / com.md.mdcms.editor.PropertiesEditor CodeReviewTemplate dirty before=true after=true / menu entry Code review templates disabled",
						steps.get("templates deleted") + " / " + steps.get("template add without description") + " / " + steps.get("template force version") + " / "
								+ steps.get("template edit without description").replaceAll(":.*", "") + " / " + steps.get("pipeline code review not on azure")),
				() -> assertEquals("RPGSTD|B0001|RFP0001|*REVIEWED; RPGSTD|B0002||*OPEN / MessageDialog : Release package must not be empty.  : Release package [OK]"
						+ " / RPGSTD|B0001|Lines of code|1240; RPGSTD|B0001|Findings|3 / RPGSTD|B0001|ORD100|R001|Indicator used as a flag|*OVERRIDDEN|; RPGSTD|B0001|ORD100"
						+ "|R014|GOTO in a loop|*FAILED| / menu entry Override disabled",
						steps.get("batches changed") + " / " + steps.get("batch review without release package") + " / " + steps.get("batch metrics") + " / "
								+ steps.get("results changed") + " / " + steps.get("result override not allowed")),
				() -> assertEquals("MdMailLogsView=/logs/mail|smtp.log||Mails sent, MdJiraLogsView=/logs/jira|issues.log||Issues updated, MdSnowLogsView=/logs/snow"
						+ "|changes.log||Change requests updated, MdSVNLogsView=/logs/svn|commit.log||Commits, MdFTPLogsView=/logs/ftp|transfer.log||Transfers, MdSFTPLogsView"
						+ "=/logs/sftp|transfer.log||Transfers, MdGeneralLogsView=/logs/pipeline|azure1.log||Azure DevOps calls", steps.get("logs")));
	}

	/**
	 * Checks the release package views and the send, installation and receipt views reached from
	 * them: menus, add, copy, close, merge, reset, compare, rollback, the editor with its validity
	 * check, the views opened from the menu codes and the acceptance test dialog.
	 */
	@Test
	void theReleasePackageViewsShowThePackagesTheirObjectsLogsSendsAndReceipts() throws Exception {
		// Step map from offset 14 over all STANDIN-CHECK lines, as in the general test, so step
		// names must be unique across every check in the log.
		Map<String, String> steps = Files.readString(LOG.toPath()).lines().filter(l -> l.startsWith("STANDIN-CHECK "))
				.collect(Collectors.toMap(l -> l.substring(14, l.indexOf(": ")), l -> l.substring(l.indexOf(": ") + 2)));

		// The first entry asserts that no 'failed' step was logged. Many patterns use '\\|+' so
		// that empty fields between values are allowed. Label lists use lookaheads such as
		// (?![^]]*Has objects), kept inside the brackets by [^]]*, to prove that a label is
		// absent. The installation objects pattern checks both the listed versions and the editors
		// opened by clicking them.
		assertAll("see " + LOG,
				() -> assertEquals(null, steps.get("failed")),
				() -> assertTrue(steps.get("packages").matches("RFP0001\\|.*; RFP0002\\|.*; RFP0003\\|.*Year-end release\\|QA\\|00\\|.*"), steps.get("packages")),
				() -> assertTrue(steps.get("package typed").matches("AddModelDialog Add MDCMS RFP MDRFP=RFP0009 MDDESC=Typed release MDAGP=INV MDLVL=\\.\\.\\.\\[INV / DEV, INV / QA,"
						+ " (INV / \\w+, ){9}INV / PRE]=PRE \\[OK] => .*; RFP0009\\|\\|\\|Typed release\\|PRE\\|[^;]*\\|INV\\|.*"), steps.get("package typed")),
				() -> assertEquals("View/Edit, View/Edit in new tab, Export to Excel, Add, Copy, (Close), Reset, (Merge), Add object, (Acceptance test status), Send, Commands,"
						+ " Scripts, Deployment log, Send log, Spool files, Projects, Tasks, Rollback, Compare with branch, Code review results, Refresh", steps.get("package menu")),
				() -> assertTrue(steps.get("package objects").matches("Application\\|.*; ORD\\|+PRD\\|RPGLE\\|ORD100\\|.*; ORD\\|+PRD\\|PF\\|ORDHDR\\|.*"),
						steps.get("package objects")),
				() -> assertTrue(steps.get("close").matches("MessageDialog Close confirmation .*\\[OK]: .*RFP0003\\|+Year-end release\\|QA\\|02\\|.*"), steps.get("close")),
				() -> assertTrue(steps.get("reset").matches("RFPResetDialog Reset RFP fields \\[MDRFP=RFP0001 \\(read only\\), MDDESC=Order entry release, MDLVL=PRD, MHINTS=01 \\(read only\\)"
						+ ", SUBOBJ=true \\(read only\\), MDAGP=ORD, MDUSER=TESTER, MHTSTS=Open \\(read only\\), MHSNDS= \\(read only\\)(, \\w+=true \\(read only\\))+] .*\\[OK]: RFP0001\\|+Order entry release\\|PRD\\|00\\|.*"),
						steps.get("reset")),
				() -> assertTrue(steps.get("package add").matches(".*labels \\[(?![^]]*(Has objects|Install status))[^]]*].*\\[OK] > AddModelDialog .* message: Description must not be empty\\..*\\[OK]: .*; RFP0004\\|+Hotfix release\\|.*"),
						steps.get("package add")),
				() -> assertTrue(steps.get("package copy").matches(".*typed MDRFP RFP0005 labels \\[(?![^]]*Has objects)[^]]*] .*\\[OK]: .*; RFP0005\\|+Year-end release\\|QA\\|.*"), steps.get("package copy")),
				() -> assertTrue(steps.get("package add object").matches(".*message: Object must not be empty\\..*\\[OK]: Application\\|.*; ORD\\|+QA\\|RPGLE\\|ORD120\\|.*"),
						steps.get("package add object")),
				() -> assertTrue(steps.get("package copy object").matches(".*\\[OK]: Application\\|.*; ORD\\|+QA\\|RPGLE\\|ORD120\\|.*RFP0003\\|[^;]*; ORD\\|+QA\\|RPGLE\\|ORD121\\|.*RFP0003\\|[^;]*"),
						steps.get("package copy object")),
				() -> assertTrue(steps.get("package send").matches(".* labels \\[[^]]* Application Release package Batch] fields \\[MDAGP=ORD \\(read only\\), MDRFP=RFP0001 \\(read only\\), [^]]*]"
						+ " all\\|+; \\|0000000001\\|BRANCH\\|BRANCH\\|PRD\\|SENT; .*LOCAL\\|QA\\|NONE; .*REMOTE\\|PRD\\|SERR \\[.*\\(Send RFP to Target Systems\\).*] menu: Ignore, Send history, FTP log, Send log, Code review"
						+ " > Ignore: .*REMOTE\\|PRD\\|IGNORED > Send history: MdRFPSendHistoryView ORD\\|RFP0001\\|0000000001\\|BRANCH\\|.* > Send log: MdRFPSendLogView .*\\|Sent\\|true"
						+ " > FTP log: MdFTPLogView .*226 Transfer complete > Code review: MdCodeReviewResultsView RPGSTD\\|B0001\\|ORD100\\|R001\\|.*"
						+ " >  chose LOCAL \\[.*, Send, .*] > : .*\\|LOCAL\\|QA\\|Order entry release\\|SENT; .*"), steps.get("package send")),
				() -> assertTrue(steps.get("package merge").matches(".*chose none .*\\[OK] > MessageDialog +Select at least one row\\. \\[OK] > RFPMergeDialog .* labels \\[(?![^]]*(CONTROL|REFRESH))[^]]*] chose RFP0002,RFP0003 .*\\[OK]: "
						+ "RFP0001\\|.*; RFP0002\\|+Invoice release\\|QA\\|03\\|.*; RFP0003\\|+Year-end release\\|QA\\|03\\|.*"), steps.get("package merge")),
				() -> assertEquals("RFP0001: disabled > INV|QA|RFP0002|INV200|INVSRC|QRPGLESRC|/git/invoices/src|*IFS|Different| RESSTS=Unresolved [Compare, Close]"
						+ " > Compare: INV|QA|RFP0002|INV200|INVSRC|QRPGLESRC|/git/invoices/src|*IFS|Different| RESSTS=Unresolved > resolution clicked: RESSTS=Resolved",
						steps.get("package compare")),
				() -> assertTrue(steps.get("package editor").matches("saved '' dirty=true message: Description must not be empty\\..* > saved 'Order entry release, wave 2' dirty=false"
						+ " > RFP0001\\|+Order entry release, wave 2\\|.* > Submit: MdRFPValidityCheckViewOld RFP0001\\|PF\\|ORDHDR\\|Object is locked by TESTER\\|[^;]*; RFP0001\\|RPGLE\\|ORD100\\|[^;]*; RFP0001\\|SCRIPT\\|deploy.sh\\|.* \\[Continue, Cancel]"), steps.get("package editor")),
				() -> assertTrue(steps.get("package rollback").matches(".*\\[\\(Roll back\\), Close] chose ORD100 \\[Roll back, Close] \\[Roll back]: .*\\|ORD100\\|\\*PGM-Program\\|Order entry\\|+07\\|1000000001\\|RFP0001.*"),
						steps.get("package rollback")),
				() -> assertTrue(steps.get("package CMDRLST").matches("MdRFPCommandView: RFP0001\\|0010\\|CHGJOB.*; RFP0001\\|0020\\|RGZPFM.*"), steps.get("package CMDRLST")),
				() -> assertEquals("MdRFPScriptView: RFP0001|0010|/scripts/ord-install.sh", steps.get("package SCRRLST")),
				() -> assertTrue(steps.get("script contents").startsWith("MessageDialog Information  Problem reading the IFS file /scripts/ord-install.sh:"), steps.get("script contents")),
				() -> assertTrue(steps.get("package RFPLLST").matches("MdRFPDeploymentLogView: .*123456/TESTER/RFPINST\\|.*Completed.*"), steps.get("package RFPLLST")),
				() -> assertTrue(steps.get("package SNDLLST").matches("MdRFPSendLogView: .*Sent.*"), steps.get("package SNDLLST")),
				() -> assertTrue(steps.get("package SPLFLST").matches("MdSpoolfileView: RFP0001\\|QPJOBLOG\\|.*; RFP0001\\|QSYSPRT\\|.*"), steps.get("package SPLFLST")),
				() -> assertTrue(steps.get("spool file delete").matches(": RFP0001\\|QPJOBLOG\\|[^;]*"), steps.get("spool file delete")),
				() -> assertTrue(steps.get("package TOCRLST").matches("MdCodeReviewResultsView: RPGSTD\\|B0001\\|ORD100\\|R001\\|Indicator used as a flag\\|.*; RPGSTD\\|B0001\\|ORD100\\|R014\\|.*"),
						steps.get("package TOCRLST")),
				() -> assertTrue(steps.get("package PROJLST").matches("MdProjectView: PRJ001\\|(?!.*; PRJ002\\|).*"), steps.get("package PROJLST")),
				() -> assertTrue(steps.get("package TASKLST").matches("MdTaskView: PRJ001\\|+00010\\|.*; PRJ001\\|+00020\\|(?!.*PRJ002).*"), steps.get("package TASKLST")),
				() -> assertTrue(steps.get("sends").matches("ORD\\|RFP0001\\|.* menu: .*Close, \\(Reset\\), \\(Merge\\), Add object, Send history, .*"), steps.get("sends")),
				() -> assertTrue(steps.get("sends SNDHLST").matches("MdRFPSendHistoryView: .*0000000001\\|BRANCH\\|.*; .*0000000002\\|LOCAL\\|.*"), steps.get("sends SNDHLST")),
				() -> assertTrue(steps.get("send close").matches(": ORD\\|RFP0001\\|Order entry release\\|04\\|.* menu: .*\\(Close\\), Reset, .*"), steps.get("send close")),
				() -> assertTrue(steps.get("send reset").startsWith(": ORD|RFP0001|Order entry release|01|"), steps.get("send reset")),
				() -> assertTrue(steps.get("send merge").matches(".*chose RFP0001,RFP0002 .*\\[OK]: ORD\\|RFP0001\\|Order entry release\\|03\\|.*; INV\\|RFP0002\\|Invoice release\\|03\\|.*"),
						steps.get("send merge")),
				() -> assertTrue(steps.get("send add").matches(".*labels \\[(?![^]]*Has objects)[^]]*].*message: Description must not be empty\\..*\\[OK]: .*; ORD\\|RFP0004\\|Hotfix release\\|.*"), steps.get("send add")),
				() -> assertTrue(steps.get("send copy").matches(".*\\[OK]: .*; INV\\|RFP0005\\|Invoice release\\|.*"), steps.get("send copy")),
				() -> assertTrue(steps.get("send add object").matches(".*message: Object must not be empty\\..*\\[OK]: Application\\|.*; ORD\\|RFP0001\\|PF\\|ORDLIN\\|\\*FILE"),
						steps.get("send add object")),
				() -> assertTrue(steps.get("send copy object").endsWith("; ORD|RFP0001|PF|ORDLIN|*FILE; ORD|RFP0001|PF|ORDLIN2|*FILE"), steps.get("send copy object")),
				() -> assertTrue(steps.get("send delete object").matches("MessageDialog Delete confirmation .*ORDLIN2\\? \\[OK]: .*\\|ORDLIN\\|\\*FILE"), steps.get("send delete object")),
				() -> assertTrue(steps.get("installations").matches("ORD\\|+QA\\|RFP0001\\|.*\\|05\\|.* menu: .*Copy, Acceptance test status"), steps.get("installations")),
				// the object that the installation installed (its version), and under it the object's versions at its levels, a click on each opening its own
				() -> assertTrue(steps.get("installation objects").matches("Application\\|[^;]*; ORD\\|+QA\\|RFP0001\\|ORD100\\|RPGLE\\|\\*PGM\\|1000000001\\|00001(; [^;]*)?"
						+ " / ORD\\|+PRD\\|RFP0001\\|ORD100\\|RPGLE\\|\\*PGM\\|1000000001\\|00001; ORD\\|+DEV\\|RFP0001\\|ORD100\\|RPGLE\\|\\*PGM\\|1000000001\\|00002"
						+ " > IHObject Request=1000000001, Version=00002, Level=DEV > IHObject Request=1000000001, Version=00001, Level=PRD"), steps.get("installation objects")),
				() -> assertTrue(steps.get("installation copy").matches(".* message: Record \\[RFP0001] exists already\\. typed MDRFP RFP0006 .*\\[OK]: .*; RFP0006\\|+Order entry release.*"),
						steps.get("installation copy")),
				() -> assertTrue(steps.get("acceptance test").matches("RFPAcceptanceTestStatusDialog .*DEVELOP\\|PRJ001\\|Open.* \\[Close, \\(In progress\\), \\(Accept\\), .*] menu: Involved groups"
						+ " > InvolvedGroupDialog Involved groups PRJ001\\|DEVELOP\\|Developers \\[Cancel, OK] \\[OK] > .* chose DEVELOP .*\\[Accept] > "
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

	/**
	 * Checks the jobs run from the rows of the object list: adding, deleting a copy, the full menu
	 * of codes, editors, viewing, comparing, locking, compiling, the views of the menu codes,
	 * archive requests, object and source requests, local and library imports, and commit.
	 */
	@Test
	void theObjectJobsRunFromTheRowsOfTheObjectList() throws Exception {
		// 'STANDIN-CHECK objects ' is 22 characters long, so keys are the menu codes or step names
		// after it, such as VIEWSRC or 'COMPSRC two'.
		Map<String, String> steps = Files.readString(LOG.toPath()).lines().filter(l -> l.startsWith("STANDIN-CHECK objects "))
				.collect(Collectors.toMap(l -> l.substring(22, l.indexOf(": ")), l -> l.substring(l.indexOf(": ") + 2)));
		// Pattern fragment for the stored member's text as the log writes it: its first two lines,
		// each ending in '|', then anything. The '*' and '|' are escaped so they match literally.
		// Several patterns append it after an editor's title.
		String member = "     \\* Order entry\\|     C                   EXSR      ENTRY\\|.*";
		// Read before assertAll, so a missing archived file throws NoSuchFileException and fails
		// the whole test. The two files requested and fetched into home/src below the ifs folder
		// must equal this content exactly.
		String archived = Files.readString(new File(DATA, "ifs/MDCMS/ARCHIVE/ORD/ORD100.RPGLE").toPath());

		// The menu check splits the logged menu at single spaces and needs every listed code, in
		// any order. The compile entry joins four steps with && but shows only the first in its
		// message, so the log has to be read for the others. The archive entry compares file
		// contents on disk rather than log text. The request patterns use lookaheads inside
		// '[...]' so the required fields may come in any order.
		assertAll("see " + LOG,
				() -> assertTrue(steps.get("typed").matches("ObjectDialog Add MDCMS MdObject MDAGP=ORD MDLVL=DEV MDOBJA=RPGLE MDOBJN=ORD140 \\[OK] => .*; ORD\\|\\|\\|DEV\\|RPGLE\\|ORD140\\|.*"),
						steps.get("typed")),
				// a copy of an object deleted: the dialog lists the copy alone (renumbered: a request of its own), which alone goes
				() -> assertTrue(steps.get("DELETE copy").matches(".*\\(MDOBJN=ORD114\\) ObjectDialog .*\\[OK] > .*DeleteObjectRequestDialog (?![^>]*(ORD110|ORD100|INV200))[^>]*\\|ORD114\\|[^>]*\\[Delete] > .* => (?!.*ORD114)"
						+ "(?=.*ORD\\|+DEV\\|RPGLE\\|ORD110\\|)(?=.*ORD\\|+PRD\\|RPGLE\\|ORD100\\|)(?=.*INV\\|+QA\\|RPGLE\\|INV200\\|).* / PRJ001 \\[[^]]*ORD110.*"), steps.get("DELETE copy")),
				() -> assertTrue(List.of(steps.get("menu").split(" ")).containsAll(List.of(("VIEWSRC EDITSRC CURSRC VIEWCMT COMPWCMT COMPARE3 COMPLAST COMPCUR COMPSRC"
						+ " CLOGLST VIEWSPLF REQOBJ REQSRC RARCSRC GARCSRC LOCKREQ UNLOCKREQ RELLOCK RELSLOCK COMMIT VERSLST RFPASSIGN REMOVE PROJASSIGN RFPOPEN"
						+ " RFPOPSM OBJHLST INSHST CMDOLST SCROLST REF CLNKOLST BMODLST OBJALST LVLLST ATRCMD ATRPIPE ATRSCR RAPSLST RAPFLST FLDMLST RTRCLST EXCEL"
						+ " RESTCLIENT RESTSVC CLMIGPRM IMPIFS IMPLIB IMPRMT VWEDT VWEDTNT").split(" "))), steps.get("menu")),
				() -> assertTrue(steps.get("editor").matches("com.md.mdcms.editor.MdObjectEditorOld .*Object=ORD100; .*Release package=RFP0001; .*project PRJ001"), steps.get("editor")),
				() -> assertTrue(steps.get("save").matches("dirty=false: [^;]*\\|ORD100\\|[^;]*\\|Order entry, changed\\|.*"), steps.get("save")),
				() -> assertTrue(steps.get("open rfp").startsWith("com.md.mdcms.editor.MdRFPEditorOld"), steps.get("open rfp")),
				() -> assertTrue(steps.get("save on reopen").matches("dirty=true > MessageDialog Save changes\\?: .*\\[Yes] > .* > [^;]*\\|ORD100\\|[^;]*\\|Order entry, reopened\\|.*"),
						steps.get("save on reopen")),
				() -> assertEquals("Save Resource [Escape true] > no new part > open dirty=true Order entry, kept", steps.get("escape on close")),
				() -> assertTrue(steps.get("VIEWSRC").matches(".*\\[OK] > org.eclipse.ui.DefaultTextEditor ORD100.*MBR \\(read only\\): " + member), steps.get("VIEWSRC")),
				() -> assertEquals("disabled", steps.get("VIEWSRC without source")),
				() -> assertTrue(steps.get("LOCKEDOS").matches(".*MdLockedObjectsView Locked Objects: 1000000001\\|.*ORD100.MBR\\|.*"), steps.get("LOCKEDOS")),
				() -> assertTrue(steps.get("RELSLOCK").matches(".*\\[Yes] > .*has been released. \\[OK] > no new part"), steps.get("RELSLOCK")),
				() -> assertTrue(steps.get("VIEWSRC saved").matches(".*\\(read only\\):      \\* changed in the editor\\|" + member), steps.get("VIEWSRC saved")),
				() -> assertTrue(steps.get("RELLOCK").matches(".*ORD100.MBR: .* > .*\\[Yes] > .*has been released. \\[OK] > no new part > .*MdLockedObjectsView Locked Objects: "),
						steps.get("RELLOCK")),
				() -> assertTrue(steps.get("VIEWCMT").matches(".*committed_ORD100_.* \\(read only\\):      \\* Order entry\\|     C                   EXSR      ENTRY\\|     C     [^|]*LR\\|"),
						steps.get("VIEWCMT")),
				() -> assertTrue(steps.get("COMPWCMT").matches("ORD100 disabled > org.eclipse.compare.CompareEditor Compare with committed: INV200.RPGLE: INV200.RPGLE =      \\* Invoice print, changed in the workspace\\|"
						+ "[^<]* <> committed_INV200_.* =      \\* Invoice print\\|     C  [^|]*LR\\|"), steps.get("COMPWCMT")),
				() -> assertTrue(steps.get("VIEWSRC INV200").matches("org.eclipse.ui.DefaultTextEditor INV200\\d*.RPGLE \\(read only\\):      \\* Invoice print\\|     C    [^|]*INVLINE\\|.*"
						+ " / org.eclipse.ui.DefaultTextEditor INV200.RPGLE:      \\* Invoice print\\|     C    [^|]*INVLINE\\|.*"), steps.get("VIEWSRC INV200")),
				() -> assertTrue(String.join("\n", steps.get("COMPARE3"), steps.get("COMPLAST"), steps.get("COMPCUR"))
						.matches("(org.eclipse.compare.CompareEditor Compare: ORD100.RPGLE: ORD100.RPGLE =      \\* changed in the editor\\|.* <> ORD100.RPGLE =      \\* Order entry\\|     C  [^|]*LR\\|\n?){3}"),
						steps.get("COMPARE3")),
				() -> assertTrue(steps.get("RSE EDITSRC").matches("com.ibm.etools.systems.editor ORD100: .*"), steps.get("RSE EDITSRC")),
				() -> assertTrue(steps.get("RSE EDITSRC save").matches("dirty=false > .* > com.ibm.etools.systems.editor ORD100:      \\* changed in the source editor\\| +\\* changed in the editor\\|.*"),
						steps.get("RSE EDITSRC save")),
				() -> assertEquals("com.md.mdcms.editor.MdObjectEditorOld MdObject, com.md.mdcms.editor.MdRFPEditorOld RFP, com.md.mdcms.editor.MdObjectEditorOld MdObject,"
						+ " com.md.mdcms.editor.MdRFPEditorOld RFP", String.join(", ", steps.get("click"), steps.get("click release package"),
								steps.get("VWEDTNT"), steps.get("RFPOPEN"))),
				() -> assertTrue(steps.get("RFPOPSM").matches("com.md.mdcms.views.MdRFPValidityCheckViewOld .*INV200\\|Source changed since the last compile.*"), steps.get("RFPOPSM")),
				() -> assertTrue(steps.get("COMPSRC").matches("CompileDialog (?![^>]*Next step).*\\[Compile] > .*MdCompileLogView Compile Log: 1000000001\\|00001\\|[^;]*; 1000000001\\|00002\\|[^;]* labels \\[Request Entry Minimum severity]")
						&& steps.get("COMPSRC cancel").matches("CompileDialog .*\\[Cancel] > no new part") && steps.get("COMPSRC not compiled").equals("disabled")
						&& steps.get("CLOGLST").matches(".*Compile Log: 1000000003\\|00001\\|[^;]*"), steps.get("COMPSRC")),
				() -> assertTrue(steps.get("COMPSRC two").matches("CompileDialog [^>]*\\[Compile] > CompileDialog [^>]*\\[Compile] > .*Compile Log: 1000000003\\|00001\\|[^;]*"), steps.get("COMPSRC two")),
				() -> assertTrue(steps.get("CURSRC").matches(".*INV200.*RPGLE \\(read only\\):      \\* Invoice print\\|     C    [^|]*INVLINE\\|.*"), steps.get("CURSRC")),
				() -> assertTrue(String.join("\n", steps.get("VERSLST"), steps.get("REF"), steps.get("CLNKOLST"), steps.get("BMODLST"))
						.matches("VersionConflictStatusDialog .*\\[1000000001\\|QA\\|ORD100\\|.*\n.*RequestRelatedObjectsDialog .*1000000001\\|ORDHDR.*\n"
								+ ".*RequestLinkedObjectDialog .*1000000001\\|ORD100H.*\n.*BoundILEObjectDialog .*1000000001\\|ORD100\\|ORDDEV.*"), steps.toString()),
				() -> assertTrue(String.join("\n", steps.get("CMDOLST"), steps.get("OBJALST"), steps.get("LVLLST"), steps.get("RTRCLST"), steps.get("OBJHLST"), steps.get("SCROLST"),
						steps.get("FLDMLST"), steps.get("RAPSLST"), steps.get("RPRELST")).matches("\\S+MdObjectCommandView .*: 1000000001\\|00010\\|.*\n\\S+MdObjectAttributeView .*: ORD\\|DEV\\|RPGLE\\|.*\n"
								+ "\\S+MdLevelView .*: ORD\\|DEV\\|.*\n\\S+MdTraceRequestView .*: 1000000001\\|00001\\|.*\n\\S+MdObjectHistoryView .*: 1000000001\\|00001\\|ORD100\\|.*\n"
								+ "ORD100 disabled > \\S+MdObjectScriptView .*: 1000000001\\|00010\\|.*grant.sh.*\n\\S+MdCustomDataTransformationView .*: 1000000002\\|ORDDAT\\|.*\n"
								+ "\\S+MdRapidCopyStatusView .*: 1000000002\\|ORDPRDDTA\\|ORDHDR\\|\\*ACTIVE\\|.*\n\\S+MdRapidRecordErrorsView .*: 1000000002\\|ORDHDR\\|815\\|.*"), steps.toString()),
				() -> assertEquals("com.md.mdcms.editor.MdObjectEditorOld ObjectHistory project [PRJ001]", steps.get("history click")),
				() -> assertTrue(steps.get("history level click").matches(".* Level\\[ORD, DEV, Development]"), steps.get("history level click")),
				() -> assertTrue(steps.get("ARCSRC").matches(".*ORD100.RPGLE \\(read only\\):      \\* Order entry\\|     C  [^|]*LR\\|") && steps.get("SCRCNT").matches(".*\\(read only\\): #!/bin/sh\\|.*GRTOBJAUT.*"),
						steps.get("ARCSRC") + steps.get("SCRCNT")),
				() -> assertTrue(steps.get("RPEND").matches("ConfirmationDialog .*\\*HELD.*\\[Confirm] > no new part"), steps.get("RPEND")),
				() -> assertTrue(String.join("\n", steps.get("RPRST"), steps.get("RPINIT"), steps.get("RPALW"), steps.get("RPDNY"))
						.matches("no new part > 1000000002\\|ORDPRDDTA\\|ORDHDR\\|\\*ACTIVE\\|.*\n"
								+ "ConfirmationDialog .*\\[Cancel] > no new part > [^|]*\\|[^|]*\\|ORDHDR\\|\\*ACTIVE\\|.* / ConfirmationDialog .*\\[Confirm] > no new part > [^|]*\\|[^|]*\\|ORDHDR\\|\\*INIT\\|.*\n"
								+ "no new part > [^|]*\\|[^|]*\\|ORDHDR\\|\\*INIT\\|1200\\|1\\|true\\|.*\nno new part > [^|]*\\|[^|]*\\|ORDHDR\\|\\*INIT\\|1200\\|1\\|false\\|.*"),
						steps.get("RPRST") + steps.get("RPINIT") + steps.get("RPALW") + steps.get("RPDNY")),
				() -> assertTrue(steps.get("JOBLOG").matches(".*QPJOBLOG.7.txt \\(read only\\): .*Job: 123456/TESTER/MDRAPID\\|.*")
						&& steps.get("VIEWSPLF").matches("ORDHDR disabled > .*ORD100.1.txt \\(read only\\): Release package: [^|]*\\|Spool file: ORD100\\|Number: 1\\|Job: 123457/TESTER/ORD100\\|.*"),
						steps.get("JOBLOG") + steps.get("VIEWSPLF")),
				() -> assertTrue(String.join("\n", steps.get("INSHST"), steps.get("ATRCMD"), steps.get("ATRPIPE"), steps.get("ATRSCR"), steps.get("VWEDT"))
						.matches("\\S+MdInstallationHistoryView .*: ORD\\|+QA\\|RFP0001\\|Order entry release\\|05\\|.*\n\\S+MdAttributeCommandView .*: ORD\\|DEV\\|RPGLE\\|\\*AFTER\\|10\\|.*\n"
								+ "\\S+MdAttributePipelineView .*: ORD\\|DEV\\|RPGLE\\|BUILD.*\n\\S+MdAttributeScriptView .*: ORD\\|DEV\\|RPGLE\\|10\\|.*grant.sh.*\n"
								+ "com.md.mdcms.editor.MdObjectEditorOld MdObject"), steps.toString()),
				() -> assertTrue(String.join(" ", steps.get("ADDKEY"), steps.get("RMVKEY")).matches(".*ORDDAT\\|K\\|.* > .*ORDDAT\\|\\|.*"), steps.get("ADDKEY") + steps.get("RMVKEY")),
				() -> assertTrue(steps.get("LOCKREQ").endsWith(" Locked=Y") && steps.get("UNLOCKREQ").endsWith(" Locked="), steps.get("LOCKREQ") + steps.get("UNLOCKREQ")),
				() -> assertTrue(steps.get("LOCKREQ three").endsWith(" Locked=Y/Y/Y") && steps.get("UNLOCKREQ three").endsWith(" Locked=//"), steps.get("LOCKREQ three") + steps.get("UNLOCKREQ three")),
				() -> assertTrue(steps.get("RFPASSIGN").matches("\\(MDRFP=\\) RFPAssignDialog .* > \\(MDRFP=RFP0002\\) RFPAssignDialog .*\\|ORDHDR\\|.*\\|1000000002\\|RFP0002\\|.*")
						&& steps.get("REMOVE").matches(".*\\|1000000002\\|0\\|.*"), steps.get("RFPASSIGN") + steps.get("REMOVE")),
				// requested into a folder that does not exist (the To file typed kept), then into /home/src; got into /home/src: the archived file there
				() -> assertTrue(steps.get("RARCSRC").matches("RequestDialog_A (?![^>]*(Done|Next function))[^>]*\\[Save] > message: To folder must not be empty\\.[^>]*\\(TSPATH=/home/tester\\)"
						+ " \\(TSFILE=ORD100.V1.RPGLE\\) RequestDialog_A [^>]*\\[Save] > message: Folder /home/tester does not exist\\. \\(TSPATH=/home/src\\) RequestDialog_A [^>]*\\[Save] > no new part")
						&& steps.get("GARCSRC").matches("\\(TSPATH=/home/src\\) \\(TSFILE=ORD100.RPGLE\\) ArchiveFileGetDialog (?![^>]*(Done|Next function))[^>]*\\[Save] > no new part"),
						steps.get("RARCSRC") + steps.get("GARCSRC")),
				() -> assertEquals(List.of(archived, archived), List.of(Files.readString(new File(DATA, "ifs/home/src/ORD100.V1.RPGLE").toPath()),
						Files.readString(new File(DATA, "ifs/home/src/ORD100.RPGLE").toPath())), "the archived source requested and got into /home/src"),
				// the first dialog shows the row's application and level, no import fields; the box ticked in the next one (REQSRC: its "all"), Request: the object in work (02; REQSRC's row showing its request)
				() -> assertTrue(steps.get("REQOBJ").matches("fields \\[(?=[^]]*MDAGP=INV\\b)(?=[^]]*MDLVL=DEV\\b)[^]]*] RequestDialog_A Request objects: (?![^>]*Import)[^>]*\\[Next] > RequestObjectsDialog [^>]*; \\|\\|\\|\\|INV200\\|\\*PGM\\|RPGLE\\|Invoice print\\|2024-04-10\\|\\|[^>]*\\[Request]"
						+ " > RequestObjectsDialog .*\\[Close] > no new part > INV\\|\\|\\|DEV\\|RPGLE\\|INV200\\|[^|]*\\|Invoice print\\|PRJ002\\|02\\|.*")
						&& steps.get("REQSRC").matches("fields \\[(?=[^]]*MDAGP=ORD\\b)(?=[^]]*MDLVL=DEV\\b)[^]]*] RequestDialog_A Request sources: (?![^>]*Import)[^>]*\\[Next] > RequestSourceDialog [^>]*\\[all\\|all\\|all\\|all\\|[^;>]*; \\|\\|\\|\\|ORD100\\|\\*PGM\\|RPGLE\\|Order entry[^|]*\\|2024-03-01\\|[^;>\\]]*] \\[Request]"
								+ " > RequestSourceDialog [^>]*; \\|\\|\\|\\|ORD100\\|[^;>]*\\|1000000001\\|[^;>]*\\[Close] > .* > ORD\\|\\|\\|DEV\\|RPGLE\\|ORD100\\|[^|]*\\|Order entry[^|]*\\|[^|]*\\|02\\|1000000001\\|.*"), steps.get("REQOBJ") + steps.get("REQSRC")),
				() -> assertTrue(String.join(" ", steps.get("RESTCLIENT"), steps.get("RESTSVC")).matches("(InputDialog Command - 127.0.0.1: CL command: \\[OK] > no new part ?){2}"),
						steps.get("RESTCLIENT") + steps.get("RESTSVC")),
				() -> assertTrue(steps.get("PROJASSIGN").matches("\\(MDPROJ=PRJ002\\) AddModelDialog .* > .*\\|ORDHDR\\|.*\\|PRJ002\\|.*")
						&& steps.get("PROJASSIGN in the project").matches("PRJ001 \\[(?![^]]*ORDHDR)[^]]*]; PRJ002 \\[Object, ORDHDR, INV200[],].*"), steps.get("PROJASSIGN") + steps.get("PROJASSIGN in the project")),
				() -> assertEquals("no new part > [Project_PRJ002_RFP0002.xlsx true]", steps.get("EXCEL")),
				// by CAROL (a repository of their own): the local copy names them, its Compare with committed and Commit are offered; the request's
				// second dialog labels its columns
				() -> assertTrue(steps.get("workspace request INV200").matches("SelectRepositoryDialog .*\\[OK] > RequestDialog_A .*\\[Next] > RequestDialog_C (?![^>]*(RMTACT|MDSYSO|MDMBR|ERRMSG))"
						+ ".*\\[\\|INV200.RPGLE\\|[^|]*/invoices/QRPGLESRC\\|.*\\[Request] columns \\[Selection, Object, Path, Action, Attribute, System object, Member, Timestamp, Size, Extension, Message]"
						+ " > MessageDialog Object request finished: .* > INV\\|[^;]*\\|INV200\\|.*\\|[^|]*/invoices/QRPGLESRC\\|INV200.RPGLE\\|0\\|\\|true\\|true\\|true\\|[^;]*\\|CAROL\\|.*"),
						steps.get("workspace request INV200")),
				// Disconnect after a job that asked Select repository collapses the node, its menu offering Connect
				() -> assertTrue(steps.get("Disconnect after Select repository").endsWith(" > collapsed [Connect to repository]"), steps.get("Disconnect after Select repository")),
				() -> assertTrue(steps.get("COMMIT").matches("MessageDialog Object request and commit finished: .*\\[OK] > no new part > org.eclipse.ui.DefaultTextEditor committed_INV200_.* \\(read only\\):"
						+ "      \\* Invoice print, changed in the workspace\\|     C  [^|]*LR\\|"), steps.get("COMMIT")),
				// with the local copy gone: its error, and the committed source is kept, not replaced by an empty file
				() -> assertTrue(steps.get("COMMIT without the local copy").matches(".*Problem Occurred: [^>]*/INV200.RPGLE \\(No such file or directory\\).* > org.eclipse.ui.DefaultTextEditor"
						+ " committed_INV200_.* \\(read only\\):      \\* Invoice print, changed in the workspace\\|     C  [^|]*LR\\|"), steps.get("COMMIT without the local copy")),
				() -> assertTrue(steps.get("CLMIGPRM").startsWith("SimpleDialog Deployment Flow Diagram: Application Level To level Continue [Next] > MessageDialog Problems Opening Link:")
						&& steps.get("IMPOBJ").matches("ImportLocalObjectDialog Import Local Objects: +\\[Add Files] > \\[/[^ ]*/ORD600\\.rpgle] ImportLocalObjectDialog [^>]*\\[Request] > \\(MDAGP=ORD\\)"
								+ " \\(MDLVL=DEV\\) \\(MDOBJA=RPGLE\\) RequestDialog_A Import local objects: [^>]*\\[Next] > RequestDialog_B [^>]*\\[\\|ORD600\\.rpgle\\|[^>]*\\[Request] > MessageDialog Object request"
								+ " finished: .* > ORD\\|+DEV\\|RPGLE\\|ORD600\\|\\*PGM-Program\\|Imported from /.*")
						// the library's fields; a library without objects: the first dialog again with the message; ORDOLD's ORD300 ticked and imported, answered with its request, listed after Refresh
						&& steps.get("IMPLIB").matches("fields \\[ILILIB=[^,]*, MDAGP=ORD, MDLVL=DEV] \\(ILILIB=ORDNONE\\) RequestDialog_A Import library: (?![^>]*(Next step|Caption)).*\\[Next] > message: The library ORDNONE has no objects to import\\. \\(ILILIB=ORDOLD\\)"
								+ " RequestDialog_A [^>]*\\[Next] > ImportLibraryDialog [^>]*; \\|ORD300\\|\\*PGM\\|RPGLE\\|Order entry of the old system\\|2019-06-01\\|\\|] \\[Import] > ImportLibraryDialog [^>]*; \\|ORD300\\|[^;>]*\\|(\\d{10})\\|Object requested]"
								+ " \\[Close] > .* > ORD\\|+DEV\\|RPGLE\\|ORD300\\|\\*PGM-Program\\|Order entry of the old system\\|\\|02\\|\\2\\|.*"), steps.get("CLMIGPRM") + steps.get("IMPOBJ") + steps.get("IMPLIB")));
	}

	/**
	 * Checks the project table of the object editor: removing the project after a confirmation,
	 * and adding it again after a first attempt without a project.
	 */
	@Test
	void theObjectEditorAddsAndRemovesTheObjectsProject() throws Exception {
		// Filters on the longer prefix 'STANDIN-CHECK objects project table' but cuts at offset
		// 22, the end of 'STANDIN-CHECK objects ', so the keys keep their 'project table' start,
		// for example 'project table add'.
		Map<String, String> steps = Files.readString(LOG.toPath()).lines().filter(l -> l.startsWith("STANDIN-CHECK objects project table"))
				.collect(Collectors.toMap(l -> l.substring(22, l.indexOf(": ")), l -> l.substring(l.indexOf(": ") + 2)));

		// Each step ends with the editor's table and the project's object list. Removal is proved
		// by an empty table and a list without ORD100, whose negative lookahead is kept inside the
		// brackets. The add is proved by the table showing [PRJ001] again.
		assertAll("see " + LOG,
				() -> assertTrue(steps.get("project table").startsWith("[Add to project, Remove project] table [PRJ001], list PRJ001 [Object, ORD100, "), steps.get("project table")),
				() -> assertTrue(steps.get("project table remove").matches("MessageDialog Remove confirmation: .*'PRJ001'.* \\[OK] > no new part > table \\[], list PRJ001 \\[(?![^]]*ORD100)[^]]*]; .*"),
						steps.get("project table remove")),
				() -> assertTrue(steps.get("project table add").matches("\\(MDPROJ=\\) AddModelDialog .*\\[OK] > message: Project must not be empty\\..* \\(MDPROJ=PRJ001\\) AddModelDialog .*\\[OK]"
						+ " > no new part > table \\[PRJ001], list PRJ001 \\[Object, ORD100, .*"), steps.get("project table add")));
	}

	/**
	 * Checks the repository settings views from one table of step names and patterns, plus the
	 * files that their export and print jobs left in the ifs folder.
	 */
	@Test
	void theRepositorySettingsViewsShowAndChangeTheirRecords() throws Exception {
		// 'STANDIN-CHECK settings-' is 23 characters long, so keys start after the dash, for
		// example 'apptree add'. The source viewer test reads the 'settings-ifs compare' lines
		// again, keyed from offset 14.
		Map<String, String> steps = Files.readString(LOG.toPath()).lines().filter(l -> l.startsWith("STANDIN-CHECK settings-"))
				.collect(Collectors.toMap(l -> l.substring(23, l.indexOf(": ")), l -> l.substring(l.indexOf(": ") + 2)));
		// Each row pairs a step name with a pattern the whole result must match. 'ifs expanded'
		// appears twice; toMap allows each name only once, so both rows look up the same single
		// result, and that one line must satisfy both patterns. Some patterns consist mainly of a
		// negative lookahead, such as '(?!.*Renamed).*', which accepts any result not containing
		// the text.
		String[][] expected = {
				{ "apptree", "\\*PGM \\[ORD / DEV / RPGLE / ORDDEV, ORD / DEV / CLLE / ORDDEV\\] => stand-in \\[ORD \\[ORD / DEV \\[\\*PGM .*\\], ORD / QA, ORD / PRD\\], INV\\]" },
				{ "apptree add", "AddModelDialog Add MDCMS Application \\[OK\\] => stand-in \\[ORD.*, INV, PAY\\]" },
				{ "levels typed", "AddModelDialog Add MDCMS Level MDAGP=I>\\[INV]=INV MDLVL=UAT MDDESC=User acceptance \\[OK] => .*; INV\\|UAT\\|User acceptance" },
				{ "apptree add without description", ".*\\[OK\\] > .* error: Description must not be empty.*" },
				{ "apptree copy level", ".*\\[OK\\] => PAY \\[PAY / DEV, PAY / TST\\]" },
				{ "apptree delete level", ".*remove level PAY / TST\\? \\[OK\\] => PAY \\[PAY / DEV\\]" },
				{ "apptree copy attribute", ".*\\[OK\\] => \\*PGM \\[.*ORD / DEV / SQLRPGLE / ORDDEV, ORD / DEV / SQLRPG2 / ORDDEV\\]" },
				{ "apptree delete attribute", ".*remove object attribute ORD / DEV / SQLRPG2 / ORDDEV\\? \\[OK\\] => \\*PGM \\[(?!.*SQLRPG2).*SQLRPGLE.*\\]" },
				{ "apptree add attribute to a new level", ".*\\[OK\\] => \\*PGM \\[PAY / DEV / PAYRPG / PAYDEV\\]" },
				{ "apptree open attribute", " => com.md.mdcms.editor.PropertiesEditor ObjectAttribute MDOBJA=PAYRPG" },
				{ "apptree delete application", ".*remove application PAY2\\? \\[OK\\] => stand-in \\[ORD .*, INV, PAY .*\\]" },
				{ "apptree Release packages to send", " => .*: ORD\\|RFP0001\\|.*" },
				{ "apptree Data group fields", " => Data Group Field: ORD\\|DEV\\|ORDDTA\\|ORDHDR\\|.*" },
				{ "apptree Attribute scripts", " => Attribute Script: ORD\\|DEV\\|CLLE\\|10\\|.*deploy.sh.*" },
				{ "levels copy", ".*INV\\|TST\\|Test; .*INV\\|PRD\\|Production" },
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
				{ "commands list copy", ".*\\[OK\\] => .*; ORD\\|DEV\\|RPGLE\\|\\*AFTER\\|20\\|CHGOBJOWN .*" },
				{ "commands list delete", ".*remove attribute command \\*AFTER / 20 / CHGPGM .* => (?!.*CLLE\\|\\*AFTER\\|20).*" },
				{ "pipelines list copy", ".*\\[OK\\] => .*; ORD\\|DEV\\|AZBUILD\\|TEST-Test pipeline\\|AZURE\\|.*" },
				{ "pipelines list delete", ".*remove attribute pipeline ORD / DEV / AZBUILD / DEPLOY\\? \\[OK\\] => (?!.*DEPLOY).*AZBUILD\\|TEST.*" },
				{ "scripts list click", " => com.md.mdcms.editor.PropertiesEditor AttributeScript MSSCRP=/MDCMS/SCRIPTS/deploy.sh" },
				{ "pipelines editor", "com.md.mdcms.editor.MdAttributePipelineEditorOld AttributePipeline dirty before=true after=false => .*Build all programs.*" },
				{ "scripts add", "AddModelDialog Add MDCMS AttributeScript \\[OK\\] => .*ORD\\|DEV\\|CLLE\\|20\\|.*Deploy again" },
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
				{ "servers add", "AddModelDialog Add MDCMS FTPServer \\[Rename\\] > AddModelDialog Add MDCMS FTPServer error: Record \\[FTP2\\] not found\\. \\[Save\\]"
						+ " => .*; FTP2\\|Second FTP server\\|FTP\\|ftp2\\.example\\|DEPLOY\\|" },
				{ "servers rename", ".*\\[Rename\\] => .*FTP4\\|Second FTP server.*" },
				{ "servers test", "MessageDialog : Connection to ftp.branch.example as DEPLOY tested: the server answers. .*" },
				{ "servers test without host", "MessageDialog : Host must not be empty. .*" },
				{ "services logs", " => Mail Logs: /logs/mail\\|smtp.log\\|\\|Mails sent" },
				{ "services editor", ".* => MAIL\\|Mail service, changed\\|.*" },
				{ "MBDYLST add", ".*\\[OK\\] => com.md.mdcms.editor.ScriptEditorOld EmailBody dirty before=true after=false => .*/MDCMS/MAIL\\|Welcome.htm\\|false\\|14\\|.*" },
				{ "MBDYLST edit", " => com.md.mdcms.editor.ScriptEditorOld EmailBody" },
				{ "MBDYLST add without name", ".* error: File must not be empty.*" },
				{ "MBDYLST create folder", ".*/MDCMS/MAIL\\|old\\|true\\|.*" },
				{ "MBDYLST rename", ".*Renamed Welcome.htm\\|false\\|14\\|.*" },
				{ "MBDYLST delete", "AddModelDialog Delete .* => (?!.*Renamed).*" },
				{ "SCRPLST create folder", ".*\\[OK\\] => .*/MDCMS/SCRIPTS\\|old\\|true\\|.*" },
				{ "SCRPLST add", ".*ScriptEditorOld RemoteServerScriptRequest dirty before=true after=false => /MDCMS/SCRIPTS\\|build.sh\\|false\\|10\\|.*" },
				{ "ifs expanded", ".*/MDCMS\\|View file\\|SCRIPTS\\|.*/MDCMS/SCRIPTS\\|View file\\|deploy.sh\\|.*" },
				{ "SCRPLST copy into folder", ".*\\[OK\\] > .* error: Folder /MDCMS/SCRIPTS/new does not exist\\. : Folder \\[OK\\] => .*/MDCMS/SCRIPTS\\|old\\|true\\|.*" },
				{ "ifs expanded", ".*/MDCMS/SCRIPTS/old\\|View file\\|deploy.sh\\|false\\|.*" },
				{ "ifs copy path", " => /MDCMS/SCRIPTS/deploy.sh" },
				{ "ifs refresh", ".*\\[OK\\] > MessageDialog : Cross-reference of /MDCMS/SCRIPTS refreshed. .*" },
				{ "ifs view", " => org.eclipse.ui.DefaultTextEditor deploy.*\\.sh" },
				{ "ifs external references", " => External Reference: \\*IFS-IFS\\|/MDCMS/SCRIPTS\\|deploy.sh\\|\\|ORD110\\|\\*PGM\\|ORDDEV\\|\\*IGNORED\\|2026-12-01 09:00:00" },
				{ "ifs external reference levels", " => External Reference Level: .*" },
				{ "ifs compare folder typed", "ComparisonDialog Compare MDPATH2=/home\\.\\.\\.\\[import, src\\]=/home/src \\[Cancel\\]" },
				{ "ifs compare dialog", "(?!.*(Next step|Name \\(of the local copy\\)|Second name|Third source type)).*Folder File Second folder Second file Local file fits=true" },
				{ "ifs request source", "RequestDialog_A Request IFS sources \\[Next] > RequestDialog_C .*deploy.sh.* \\[Request] > MessageDialog Object request finished: The object request finished. \\[OK]" },
				{ "imports editor", "com.md.mdcms.editor.MdSourceImportDefinitionEditorOld SourceImportDefinition dirty before=true after=false => .*old order system, changed.*" },
				{ "imports copy", ".*INV\\|DEV\\|INVOLD2\\|.*" },
				{ "imports listing", ".*\\[Import\\] > SourceListingForImportDialog .*ORD010\\|.*\\|\\*IMPORTED\\|true\\|true.*" },
				{ "types copy", ".*RPGLE\\|\\*CMD\\|.*" },
				{ "reports open", " => Viewed Report Output: RPT0001\\|Objects of application ORD\\|.*; RPT0002\\|.*" },
				{ "reports view", " => org.eclipse.ui.DefaultTextEditor /MDCMS/REPORTS/RPT0001.txt" },
				{ "reports copy", "ModelDialog Copy viewed report output \\[Copy\\] => .*RPT0003\\|Objects of application ORD.*" },
				{ "reports delete", " => (?!.*RPT0003).*" },
				{ "reports print", "MessageDialog : Report RPT0001 printed to /MDCMS/PRINT/RPT0001.txt. .*" },
				{ "reports export", ".*\\[Export\\] > MessageDialog : Report RPT0001 exported to /MDCMS/EXPORT/TESTER/RPT0001.txt. .*" },
				{ "reports export without user", ".*\\[Export\\] > .* error: Export to user must not be empty.*" },
				{ "spool open", " => Session Spoolfile: QPJOBLOG\\|1\\|.*; QSYSPRT\\|2\\|.*" },
				{ "spool view", " => org.eclipse.ui.DefaultTextEditor /MDCMS/SPOOL/QPJOBLOG.1.txt" },
				{ "spool export", ".*exported to /MDCMS/EXPORT/TESTER/QPJOBLOG.1.txt. .*" },
				{ "spool delete", " => QPJOBLOG\\|1\\|Job log of the session.*" } };
		// The MDCMS folder inside the host server's ifs folder, where the export and print steps
		// must have written their files.
		File ifs = new File(DATA, "ifs/MDCMS");
		// Maps every row to an Executable; the cast gives the lambda its target type inside map.
		// One more executable, which checks three exported or printed files, is appended, so
		// assertAll receives a single stream. The null check before matches makes a missing step
		// fail with its name and 'null' in the message instead of a NullPointerException.
		assertAll("see " + LOG, Stream.concat(Arrays.stream(expected).map(e -> (Executable) () -> assertTrue(steps.get(e[0]) != null && steps.get(e[0]).matches(e[1]),
				e[0] + ": " + steps.get(e[0]))), Stream.of(() -> assertTrue(new File(ifs, "EXPORT/REMOTE.txt").isFile() && new File(ifs, "PRINT/RPT0001.txt").isFile()
						&& new File(ifs, "EXPORT/TESTER/RPT0001.txt").isFile(), "the exported and printed files in " + ifs))));
	}

	/**
	 * Checks the validity check view's menu and the codes it runs on its findings: the refused
	 * recompile, lock, migrate, modify, update, delete, recompile, status change, override,
	 * ignore, view and refresh.
	 */
	@Test
	void theValidityCheckViewRunsItsCodesOnItsFindings() throws Exception {
		// Step map from offset 14 over all STANDIN-CHECK lines, as in the general test.
		Map<String, String> steps = Files.readString(LOG.toPath()).lines().filter(l -> l.startsWith("STANDIN-CHECK "))
				.collect(Collectors.toMap(l -> l.substring(14, l.indexOf(": ")), l -> l.substring(l.indexOf(": ") + 2)));
		// getOrDefault gives an empty menu when the step is missing, so the allMatch below fails
		// instead of throwing.
		String menu = steps.getOrDefault("validity menu", "");
		// Menu names are checked with contains on the whole text, so each only has to occur as a
		// substring somewhere in the menu. Results are wrapped in String.valueOf, so a missing
		// step becomes 'null' and fails its pattern. The ignore entry joins the override and
		// ignore results, so one pattern shows the same row going from *ACTIVE to *IGNORED.
		assertAll("see " + LOG,
				() -> assertTrue(Stream.of("Lock", "Migrate", "Modify", "Recompile", "Update", "Delete", "Delete request", "Remove from package", "Change status", "Override",
						"Ignore", "View", "Installation history", "Object history", "Assign to project", "Refresh").allMatch(menu::contains), menu),
				() -> assertTrue(String.valueOf(steps.get("validity recompile refused")).matches(": RFP0001\\|PF\\|ORDHDR\\|Object is locked by TESTER\\|[^;]*ORDHDR is a file: it is not compiled\\.[^;]*; .*"),
						steps.get("validity recompile refused")),
				() -> assertTrue(String.valueOf(steps.get("validity codes")).matches("LOCK: [^>]*\\|ORD100\\|Locked for the package\\|.* > MIGRATE: [^>]*\\|Migrated to level PRD\\|.*"
						+ " > MODIFY: [^>]*\\|Modified in the package\\|.* > UPDATE: [^>]*\\|Updated from level QA\\|.* > DELETE: [^>]*\\|Deleted from the package\\|.* > RECOMP: [^>]*\\|Recompiled\\|.*"),
						steps.get("validity codes")),
				() -> assertTrue(String.valueOf(steps.get("validity status change")).matches(".*chose Closed.* message: .*not found.*\\[Cancel\\] > .*chose Closed.*: .*\\|ORD100\\|[^;|]*\\|90\\|.*"),
						steps.get("validity status change")),
				() -> assertTrue(String.valueOf(steps.get("validity override")).matches(": RFP0001\\|PF\\|ORDHDR\\|.*\\|ORD100\\|[^;]*\\|\\*OVERRIDDEN\\|.*"), steps.get("validity override")),
				() -> assertTrue(String.valueOf(steps.get("validity view")).matches(".*: .*deploy.*\\.sh"), steps.get("validity view")),
				() -> assertTrue((steps.get("validity override") + " > " + steps.get("validity ignore")).matches(".*: RFP0001\\|.*\\|deploy.sh\\|[^;]*\\|\\*IFS\\|/MDCMS/SCRIPTS\\|deploy.sh\\|\\*ACTIVE"
						+ " > .*: RFP0001\\|.*\\|deploy.sh\\|[^;]*\\|\\*IFS\\|/MDCMS/SCRIPTS\\|deploy.sh\\|\\*IGNORED"), steps.get("validity ignore")),
				() -> assertTrue(String.valueOf(steps.get("validity refresh")).matches(": RFP0001\\|PF\\|ORDHDR\\|.*"), steps.get("validity refresh")));
	}

	/**
	 * Checks the source viewer and the compare editors opened from cross-reference rows, from IFS
	 * files in the settings view, and from a workspace file in the object view.
	 */
	@Test
	void theSourceViewerAndTheComparesOfSourceRowsAndIFSFilesShowTheStandInsFiles() throws Exception {
		// Keeps the lines of four prefixes and keys them from offset 14, so each key keeps its
		// view part, for example 'xref compare' or 'settings-ifs compare with each other'.
		Map<String, String> steps = Files.readString(LOG.toPath()).lines().filter(l -> l.startsWith("STANDIN-CHECK xref view source") || l.startsWith("STANDIN-CHECK xref compare")
				|| l.startsWith("STANDIN-CHECK settings-ifs compare") || l.startsWith("STANDIN-CHECK objects workspace compare")).collect(Collectors.toMap(l -> l.substring(14, l.indexOf(": ")), l -> l.substring(l.indexOf(": ") + 2)));
		// Literal expected text of the two scripts' comparison, not a pattern. It is compared with
		// assertEquals, so its quotes, parentheses and '$1' need no escaping.
		String ifs = "org.eclipse.compare.CompareEditor Compare: deploy.sh: deploy.sh = #!/bin/sh|echo \"deploy $1\"| <> grant.sh = #!/bin/sh|system \"GRTOBJAUT OBJ(ORDDEV/ORD100)"
				+ " OBJTYPE(*PGM) USER(*PUBLIC) AUT(*USE)\"|";
		// Pattern for the member's text from its first line to its ENDSR line. '[^<]*' keeps the
		// match from running past the '<>' that separates the two sides of a compare.
		String ord100 = "     \\* Order entry\\|     C                   EXSR      ENTRY\\|[^<]*ENDSR\\|";

		// Compare results are logged as 'left = text <> right = text', so each pattern fixes both
		// sides. The view source pattern allows the editor title with or without '(read only)'.
		assertAll("see " + LOG,
				() -> assertTrue(steps.get("xref view source").matches(".* > com.ibm.etools.systems.editor ORD100( \\(read only\\))?: " + ord100), steps.get("xref view source")),
				() -> assertTrue(steps.get("xref compare").matches(" > org.eclipse.compare.CompareEditor Compare: ORD100.MBR: ORD100.MBR = " + ord100
						+ " <> ORD100.MBR =      \\* Order entry\\|     C  [^|]*LR\\|"), steps.get("xref compare")),
				() -> assertTrue(steps.get("xref compare with each other").matches(" > .*CompareEditor Compare: ORD100.MBR: ORD100.MBR = " + ord100 + " <> ORDUTL.MBR =      \\* Order utilities\\|.*"),
						steps.get("xref compare with each other")),
				() -> assertEquals(List.of("ComparisonDialog Compare [Compare] => " + ifs, " => " + ifs), List.of(steps.get("settings-ifs compare"), steps.get("settings-ifs compare with each other"))),
				() -> assertTrue(steps.get("objects workspace compare").matches("ComparisonDialog Compare: .* \\[Compare] > org.eclipse.compare.CompareEditor Compare: deploy.sh: deploy.sh ="
						+ " #!/bin/sh\\|echo \"deploy \\$1 from the workspace\"\\| <> deploy.sh = #!/bin/sh\\|echo \"deploy \\$1\"\\|"), steps.get("objects workspace compare")));
	}

	/**
	 * Checks copying an installed object into its project and into a task, and removing an object
	 * from its project.
	 */
	@Test
	void anInstalledObjectIsCopiedIntoItsProjectAndTaskAndAnObjectTakenOutOfItsProject() throws Exception {
		// Unlike the other map of 'pt' lines, this one keeps the whole line up to ': ' as the key,
		// from offset 0, so each lookup below spells out the 'STANDIN-CHECK pt ' prefix.
		Map<String, String> steps = Files.readString(LOG.toPath()).lines().filter(l -> l.startsWith("STANDIN-CHECK pt "))
				.collect(Collectors.toMap(l -> l.substring(0, l.indexOf(": ")), l -> l.substring(l.indexOf(": ") + 2)));

		// The removal step must log an empty result. The project list afterwards must show only
		// INV200 or ORD120 rows under PRJ002 before PRJ005. The copies are proved by ORD091 under
		// PRJ005 in the project list, and by ORD091 and ORD092 in its task list.
		assertAll("see " + LOG,
				() -> assertTrue(List.of(steps.get("STANDIN-CHECK pt installed object menu").split(", ")).contains("Copy installed object"),
						steps.get("STANDIN-CHECK pt installed object menu")),
				() -> assertEquals("ObjectDialog [OK] ObjectDialog [OK]", steps.get("STANDIN-CHECK pt project copy installed") + " " + steps.get("STANDIN-CHECK pt task copy installed")),
				() -> assertTrue(steps.get("STANDIN-CHECK pt projects copied installed").matches(".*; PRJ005\\|[^;]*; Application[^;]*; [^;]*\\|ORD090\\|[^;]*; [^;]*\\|ORD091\\|[^;]*\\|PRJ005\\|.*"),
						steps.get("STANDIN-CHECK pt projects copied installed")),
				() -> assertTrue(steps.get("STANDIN-CHECK pt tasks copied installed").matches("PRJ005\\|\\|\\|00010\\|[^;]*; Application[^;]*; [^;]*\\|ORD090\\|[^;]*; [^;]*\\|ORD091\\|[^;]*; [^;]*\\|ORD092\\|[^;]*\\|PRJ005\\|[^;]*"),
						steps.get("STANDIN-CHECK pt tasks copied installed")),
				() -> assertTrue(steps.get("STANDIN-CHECK pt project remove object").isEmpty()
						&& steps.get("STANDIN-CHECK pt projects removed object").matches(".*; PRJ002\\|[^;]*; Application[^;]*(; [^;]*\\|(INV200|ORD120)\\|[^;]*)+; PRJ005\\|.*"),
						steps.get("STANDIN-CHECK pt project remove object") + " " + steps.get("STANDIN-CHECK pt projects removed object")));
	}

	/**
	 * Checks importing the files of an IFS folder and of a remote server's folder as objects, and
	 * copying them into a workspace folder.
	 */
	@Test
	void theFilesOfAnIFSFolderAndOfARemoteServersFolderAreImportedAsObjectsAndIntoAWorkspaceFolder() throws Exception {
		// 'STANDIN-CHECK objects IMP' filters the import steps. Keys start at offset 22, after
		// 'objects ', so they keep 'IMP', for example 'IMPIFS workspace'.
		Map<String, String> steps = Files.readString(LOG.toPath()).lines().filter(l -> l.startsWith("STANDIN-CHECK objects IMP"))
				.collect(Collectors.toMap(l -> l.substring(22, l.indexOf(": ")), l -> l.substring(l.indexOf(": ") + 2)));
		// the first dialog shows only the fields the import uses (the path and full path: the attribute's typing needs them); a folder without files first (the first dialog again, with the plug-in's message), then
		// the folder of the files, requested: their objects after Refresh
		String imported = "fields \\[MDOBJA=[^,]*, MDPATH=[^,]*, MDFPTH=[^,]*, MDAGP=ORD, MDLVL=DEV, IMPSVR=[^,]*, IMPFLR=[^]]*] \\(IMPSVR=%s\\) \\(IMPFLR=/home/none\\) \\(MDOBJA=RPGLE\\) RequestDialog_A %s: (?![^>]*(Caption|Reason)).*\\[Next] > message: No objects found on remote server location"
				+ " \\(IMPFLR=%5$s%3$s\\) RequestDialog_A (?![^>]*ERRMSG).*\\[Next] > RequestDialog_B %2$s: (?![^>]*(CMTPTH|Reason|Check only)).*\\[\\|%4$s\\|%3$s\\|.*\\[Request] > MessageDialog Object request finished: .*\\[OK] > .* > "
				+ "ORD\\|+DEV\\|RPGLE\\|%4$s\\|\\*PGM-Program\\|Imported from %3$s\\|.*";
		// Pattern of a copy into a workspace folder with three sequential placeholders: server,
		// folder and dialog title. The SelectRepositoryDialog part is optional. The pattern ends
		// with an open '\\[', so the caller appends the expected file names, their contents and
		// the closing bracket.
		String copied = "(SelectRepositoryDialog .*\\[OK] > )?fields \\[LFOLDR=[^,]*/imports/[^,]*, IMPSVR=[^,]*, IMPFLR=[^]]*] \\(IMPSVR=%s\\) \\(IMPFLR=%s\\) RequestDialog_A %s: .*\\[Next] > RequestDialog_B .*\\[Request]"
				+ " > MessageDialog Object request and commit finished: .*\\[OK] > .* > \\[";

		// The imported template mixes sequential and indexed placeholders. The plain %s take
		// arguments 1 and 2, server and title; then %5$s%3$s writes the folder prefix and the
		// folder, %2$s the title again and %4$s the object. For IMPIFS the prefix is empty, giving
		// 'IMPFLR=/home/import'. For IMPRMT it is the escaped '/...[deploy]=' text, giving
		// 'IMPFLR=/...[deploy]=/deploy'. The IFS result must then show ' / ' and a second imported
		// object.
		assertAll("see " + LOG,
				() -> assertTrue(steps.get("IMPIFS").matches(String.format(imported, "\\*IFS", "Import IFS folder", "/home/import", "ORD400", "") + " / .*\\|ORD410\\|.*"), steps.get("IMPIFS")),
				() -> assertTrue(steps.get("IMPRMT").matches(String.format(imported, "FTP1", "Import from remote server", "/deploy", "ORD500", "/\\.\\.\\.\\[deploy]=")), steps.get("IMPRMT")),
				// the attribute typed with key events: its modify handler found the path's listeners
				() -> assertTrue(!Files.readString(new File(DATA, "workspace/.metadata/.log").toPath()).contains("at com.md.mdcms.dialogs.RequestDialog_A"),
						"the first step's typing: see the Eclipse log"),
				// from the Project Explorer into a workspace folder: the files arrive there with their content
				() -> assertTrue(steps.get("IMPIFS workspace").matches(String.format(copied, "\\*IFS", "/home/import", "Import IFS folder")
						+ "ORD400:      \\* Order export\\|[^,]*, ORD410\\.RPGLE:      \\* Order archive\\|.*]"), steps.get("IMPIFS workspace")),
				() -> assertTrue(steps.get("IMPRMT workspace").matches(String.format(copied, "FTP1", "/deploy", "Import from remote server") + "ORD500:      \\* Order deployment\\|.*]"),
						steps.get("IMPRMT workspace")));
	}

	/**
	 * Checks modifying a validity finding in its dialog, and that code review results opened from
	 * a package show only that package's rows.
	 */
	@Test
	void aFindingIsModifiedInItsDialogAndCodeReviewResultsNarrowToTheirPackage() throws Exception {
		// Step map from offset 14 over all STANDIN-CHECK lines.
		Map<String, String> steps = Files.readString(LOG.toPath()).lines().filter(l -> l.startsWith("STANDIN-CHECK "))
				.collect(Collectors.toMap(l -> l.substring(14, l.indexOf(": ")), l -> l.substring(l.indexOf(": ") + 2)));
		// Joins three code review results with ' / ': the package view's result; the part of the
		// package send result after its last 'Code review: ', because the first replaceAll is
		// greedy, up to the next ' > '; and a second package's result. String.valueOf keeps a
		// missing send step from throwing; it becomes 'null' and fails the pattern.
		String reviews = steps.get("package TOCRLST") + " / " + String.valueOf(steps.get("package send")).replaceAll(".*Code review: ", "").replaceAll(" > .*", "")
				+ " / " + steps.get("package RFP0002 TOCRLST");

		// Narrowing is proved twice. The joined text must match the three views' patterns, and its
		// first two parts, split at ' / ', must not mention INV200, which the third part shows.
		assertAll("see " + LOG,
				() -> assertTrue(String.valueOf(steps.get("validity modify")).matches("ObjectDialog2 [^>]*typed MDNPROJ= [^>]*\\[OK] > ObjectDialog2 [^>]*message: Project must not be empty\\."
						+ "[^>]*typed MDNPROJ=PRJ002 [^>]*\\[OK]: RFP0001\\|RPGLE\\|ORD100\\|[^;]*\\|PRJ002\\|.*"), steps.get("validity modify")),
				() -> assertTrue(reviews.matches("MdCodeReviewResultsView: RPGSTD\\|B0001\\|ORD100\\|[^/]* / MdCodeReviewResultsView RPGSTD\\|B0001\\|ORD100\\|[^/]*"
						+ " / MdCodeReviewResultsView: SQLSTD\\|B0004\\|INV200\\|[^;]*") && !reviews.split(" / ")[0].contains("INV200") && !reviews.split(" / ")[1].contains("INV200"), reviews));
	}

	/**
	 * Checks the validity check view's jobs that open and change the objects of its findings:
	 * installation and object history, project assignment, removal and the delete request.
	 */
	@Test
	void theValidityCheckViewOpensAndChangesTheObjectsOfItsFindings() throws Exception {
		// 'STANDIN-CHECK validity ' is 23 characters long, so the keys are the codes, for example
		// DELREQ. Several patterns below require the results to start with a space.
		Map<String, String> steps = Files.readString(LOG.toPath()).lines().filter(l -> l.startsWith("STANDIN-CHECK validity "))
				.collect(Collectors.toMap(l -> l.substring(23, l.indexOf(": ")), l -> l.substring(l.indexOf(": ") + 2)));

		// The delete request entry expects two dialogs. The first, naming an installed request, is
		// cancelled; the second deletes ORDHDR, after which the list must no longer mention ORDHDR
		// but must still show ORD100.
		assertAll("see " + LOG,
				() -> assertTrue(String.valueOf(steps.get("INSHST")).matches(" MdInstallationHistoryView: ORD\\|+QA\\|RFP0001\\|Order entry release\\|05\\|.*"), steps.get("INSHST")),
				() -> assertTrue(String.valueOf(steps.get("OBJHLST")).matches(" MdObjectHistoryView: 1000000001\\|00001\\|ORD100\\|RFP0001\\|PRD\\|.*"), steps.get("OBJHLST")),
				() -> assertTrue(String.valueOf(steps.get("PROJASSIGN")).matches("AddModelDialog [^>]*typed MDPROJ PRJ002 [^>]*\\[OK]: .*; ORD\\|+PRD\\|PF\\|ORDHDR\\|[^;]*\\|PRJ002\\|.*"),
						steps.get("PROJASSIGN")),
				() -> assertTrue(String.valueOf(steps.get("REMOVE")).matches(": .*; ORD\\|+PRD\\|PF\\|ORDHDR\\|[^;]*\\|1000000012\\|0\\|.*"), steps.get("REMOVE")),
				() -> assertTrue(String.valueOf(steps.get("DELREQ")).matches("DeleteObjectRequestDialog [^>]*\\|ORD100\\|Request 1000000001 is installed[^>]*\\[Cancel] \\[Cancel]"
						+ " > DeleteObjectRequestDialog [^>]*\\|PRD\\|ORDHDR\\|[^>]*\\[Cancel, Delete] \\[Delete]: (?!.*ORDHDR).*\\|ORD100\\|.*"), steps.get("DELREQ")));
	}

	/**
	 * Reads the whole console log on each call and returns its first WORKBENCH-CHECK line, or null
	 * when there is none yet. The setup polls it once a second, and the first test reads it once
	 * more. Files.readString decodes UTF-8 and throws on malformed input, which would end the
	 * polling with an exception.
	 */
	private static String checkLine() throws IOException {
		return Files.readString(LOG.toPath()).lines().filter(l -> l.startsWith("WORKBENCH-CHECK ")).findFirst().orElse(null);
	}
}
