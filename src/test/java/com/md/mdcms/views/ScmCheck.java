package com.md.mdcms.views;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPart;

import com.md.mdcms.controller.ListDataController;
import com.md.mdcms.controller.ViewController;
import com.md.mdcms.dialogs.MdGridDialog;
import com.md.mdcms.dialogs.Widgets;
import com.md.mdcms.model.FTPLogs;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.JiraLogs;
import com.md.mdcms.model.MailLogs;
import com.md.mdcms.model.PipeLogs;
import com.md.mdcms.model.SFTPLogs;
import com.md.mdcms.model.SVNLogs;
import com.md.mdcms.model.Services;
import com.md.mdcms.model.SnowLogs;
import com.md.mdcms.svn.LocalSVNRepository;

/**
 * Runs after StandInCheck connected the repository "stand-in": opens the views of SVN and Git
 * repositories, CI settings, webhooks, pipeline servers, code review and logs from the repository
 * tree and from the lists' context menus, and runs each code of theirs on a row as a right click
 * on the row and a click on the menu entry do, answering the dialogs that open as their buttons
 * do (once with the mistake the code checks for). Prints "STANDIN-CHECK scm step: what the views
 * and dialogs show" per step.
 */
class ScmCheck {

	private final StandInCheck check;

	ScmCheck(StandInCheck check) {
		this.check = check;
	}

	void run() throws Exception {
		svn();
		git();
		credentials();
		references();
		deliveries();
		pipelines();
		logs();
	}

	/** SVN repositories: add a local repository (its connection is tested), test, copy, rename, delete, refresh the references; the views of a row. */
	private void svn() throws Exception {
		MdBasicListView svn = check.open("SVNLST");
		print("svn", rows(svn));
		LocalSVNRepository local = new LocalSVNRepository(Files.createTempDirectory("scm-svn").toFile());
		print("svn add", click(svn, null, "Add", "MDURL=" + local.url + ",MDRID=LOCAL,MDDESC=Local sources>OK"));
		print("svn added", check.refreshed(svn));
		print("svn add without url", click(svn, null, "Add", "OK", "No"));
		print("svn test", click(svn, "LOCAL", "Test connection", "OK"));
		print("svn test failing", click(svn, "ORDERS", "Test connection", "OK"));
		print("svn copy", click(svn, "LOCAL", "Copy", "MDURL=" + local.url + "/trunk,MDRID=TRUNK>OK"));
		print("svn copied", check.refreshed(svn));
		print("svn refresh references", click(svn, "ORDERS", "Refresh external references", "OK"));
		print("svn references", rows(opened(() -> click(svn, "ORDERS", "External references"))));
		print("svn levels", rows(opened(() -> click(svn, "ORDERS", "External reference levels"))));
		print("svn ci", rows(opened(() -> click(svn, "ORDERS", "CI settings"))));
		// The copy to an unreachable url is answered Yes. It is the only step here that makes the
		// row NONE, which the delete below needs; without it that click reports "no row NONE".
		print("svn copy failing", click(svn, "LOCAL", "Copy", "MDURL=svn://127.0.0.1/svn/none,MDRID=NONE>OK", "Yes"));
		// TRUNK is the row made by the copy above.
		print("svn rename", click(svn, "TRUNK", "Rename", "NEWURL=" + local.url + "/tags>OK"));
		print("svn renamed", check.refreshed(svn));
		print("svn edit", edit(svn, "LOCAL", "MDDESC", "Local sources, changed"));
		print("svn delete", click(svn, "NONE", "Delete", "OK"));
		print("svn deleted", check.refreshed(svn));
	}

	/** Git repositories: add (once without its description), edit, test, new branch, clone again, copy, rename, delete; the views of a row. */
	private void git() throws Exception {
		MdBasicListView git = check.open("GITLST");
		print("git", rows(git));
		print("git add", click(git, null, "Add", "MDRID=PAYROLL,MDDESC=Payroll sources,MDURL=https://git.example.org/md/payroll.git,GITAUT=Anonymous>Next"));
		print("git add without description", click(git, null, "Add", "MDRID=NODESC,MDURL=https://git.example.org/md/none.git>Next", "Cancel"));
		print("git added", check.refreshed(git));
		print("git edit", leftClick(git, "PAYROLL", "GITBRN=release>Save"));
		print("git test", click(git, "ORDERS", "Test connection", "OK"));
		print("git test without user", click(git, "INVOICE", "Test connection", "OK"));
		print("git new branch", click(git, "ORDERS", "New branch", "GITBRN=feature>Save"));
		print("git clone again", click(git, "ORDERS", "Clone again", "OK", "OK"));
		print("git refresh references", click(git, "ORDERS", "Refresh external references", "OK"));
		// PAYCOPY, renamed to PAY2 and deleted below, exists only through this copy.
		print("git copy", click(git, "PAYROLL", "Copy", "MDRID=PAYCOPY>Next"));
		print("git rename", click(git, "PAYCOPY", "Rename", "NEWRID=PAY2>Next"));
		print("git changed", check.refreshed(git));
		print("git delete", click(git, "PAY2", "Delete", "OK"));
		print("git deleted", check.refreshed(git));
		print("git webhooks", rows(opened(() -> click(git, "ORDERS", "Project webhooks"))));
		print("git webhooks without pipeline server", click(git, "INVOICE", "Project webhooks"));
		MdBasicListView logs = opened(() -> click(git, "ORDERS", "Connection logs"));
		print("git logs", rows(logs));
		IEditorPart before = StandInCheck.ui(check.page::getActiveEditor);
		// The log file opens in an editor. The step waits until the active editor differs from the
		// one before and describes it.
		print("git log view", click(logs, "clone.log", "View/Edit") + " => " + StandInCheck.waitFor(() -> check.page.getActiveEditor() == before ? null
				: ObjectsCheck.describe(check.page.getActiveEditor()), opened -> opened != null));
		print("git references", rows(opened(() -> click(git, "ORDERS", "External references"))));
		print("git levels", rows(opened(() -> click(git, "ORDERS", "External reference levels"))));
		print("git ci", rows(opened(() -> click(git, "ORDERS", "CI settings"))));
		userMappings(opened(() -> click(git, "ORDERS", "User mappings")));
		print("git explore", rows(opened(() -> click(git, "ORDERS", "Explore folder"))));
	}

	/** A Git repository's user mappings: add, copy, rename, delete, test, refresh the references. */
	private void userMappings(MdBasicListView users) throws Exception {
		print("git users", rows(users));
		print("git user add", click(users, null, "Add", "MDUSER=QPGMR,GITUSR=qpgmr>OK"));
		print("git user add without git user", click(users, null, "Add", "MDUSER=NOGIT>OK", "Cancel"));
		// QUSER comes from the copy of QPGMR and becomes QUSR2.
		print("git user copy", click(users, "QPGMR", "Copy", "MDUSER=QUSER>OK"));
		print("git user rename", click(users, "QUSER", "Rename", "NEWUSR=QUSR2>OK"));
		print("git users changed", check.refreshed(users));
		print("git user delete", click(users, "QPGMR", "Delete", "OK"));
		print("git user test", click(users, "TESTER", "Test connection", "OK"));
		print("git user test without e-mail", click(users, "QSECOFR", "Test connection", "OK"));
		print("git user refresh references", click(users, "TESTER", "Refresh external references", "OK"));
		print("git user edit", edit(users, "TESTER", "GITMAIL", "tester@git.example.org"));
		print("git users deleted", check.refreshed(users));
		print("git user references", rows(opened(() -> click(users, "TESTER", "External references"))));
	}

	/** External references (add, copy, delete, ignore, request from the IFS), their levels and the CI settings (add, copy, delete, refresh, file extensions). */
	private void references() throws Exception {
		MdBasicListView references = check.open("EXTREF");
		print("references", rows(references));
		print("reference add", click(references, null, "Add", "EXTTYP=*IFS,EXTPTH=/home/tester,EXTNAM=invoice.csv,OBJNAM=INV200>OK"));
		print("reference add without object", click(references, null, "Add", "EXTTYP=*IFS,EXTPTH=/home/tester,EXTNAM=none.csv>OK", "Cancel"));
		print("reference copy", click(references, "*GIT", "Copy", "EXTNAM=ORD110.RPGLE>OK"));
		print("reference ignore", click(references, "*SVN", "Ignore", "OK", "OK"));
		print("references changed", check.refreshed(references));
		print("reference delete", click(references, "*GIT", "Delete", "OK"));
		print("reference request", click(references, "*IFS", "Request IFS objects", "Next", "Request"));
		print("references deleted", check.refreshed(references));
		MdBasicListView levels = check.open("EXTSET");
		print("levels", rows(levels));
		print("level add", click(levels, null, "Add", "EXTTYP=*GIT,EXTRID=INVOICE,EXTPTH=/qrpglesrc,MDAGP=INV,MDLVL=DEV,MDDESC=Invoice programs>OK"));
		print("level add without description", click(levels, null, "Add", "EXTTYP=*GIT,EXTRID=INVOICE,EXTPTH=/src,MDAGP=INV,MDLVL=DEV>OK", "Cancel"));
		print("level copy", click(levels, "*SVN", "Copy", "MDLVL=QA>OK"));
		print("level refresh references", click(levels, "*GIT", "Refresh external references", "OK"));
		print("level edit", edit(levels, "Order programs", "MDDESC", "Order programs, changed"));
		print("levels changed", check.refreshed(levels));
		print("level delete", click(levels, "*SVN", "Delete", "OK"));
		print("level file extensions", rows(opened(() -> click(levels, "*GIT", "File extensions"))));
		print("levels deleted", check.refreshed(levels));
		MdBasicListView ci = check.open("CILST");
		print("ci", rows(ci));
		print("ci add", click(ci, null, "Add", "REPTYP=*GIT,EXTRID=INVOICE,EXTPTH=/qrpglesrc,MDAGP=INV,MDLVL=DEV>OK"));
		print("ci add without level", click(ci, null, "Add", "REPTYP=*GIT,EXTRID=INVOICE,EXTPTH=/src,MDAGP=INV>OK", "Cancel"));
		print("ci copy", click(ci, "*SVN", "Copy", "EXTPTH=/trunk/qrpglesrc>OK"));
		print("ci refresh references", click(ci, "*GIT", "Refresh external references", "OK"));
		print("ci file extensions", rows(opened(() -> click(ci, "*GIT", "File extensions"))));
		print("ci changed", check.refreshed(ci));
		print("ci delete", click(ci, "*SVN", "Delete", "OK"));
		print("ci deleted", check.refreshed(ci));
	}

	/** The Git webhook deliveries: a delivery's objects, a delivery again. */
	private void deliveries() throws Exception {
		MdBasicListView deliveries = check.open("GWHDLST");
		print("deliveries", rows(deliveries));
		print("delivery objects", rows(opened(() -> click(deliveries, "D0001", "Objects"))));
		print("delivery objects without objects", click(deliveries, "D0002", "Objects"));
		print("delivery again", click(deliveries, "D0002", "Deliver again", "OK"));
		print("deliveries changed", rows(deliveries));
	}

	/** Pipeline servers: add (once without its url), edit, copy, rename, delete, test, update the token; their mappings, webhooks, logs and code review. */
	private void pipelines() throws Exception {
		MdBasicListView servers = check.open("PSRVLST");
		print("pipelines", rows(servers));
		print("pipeline add", click(servers, null, "Add", "PIPEID=JENKINS1,MDDESC=Jenkins,MDURL=https://jenkins.example.org>Save"));
		print("pipeline add without url", click(servers, null, "Add", "PIPEID=NOURL,MDDESC=No url>Save", "Cancel"));
		print("pipeline edit", leftClick(servers, "JENKINS1", "MDRUSR=builder>Save"));
		// The copies and renames chain JENKINS1, JENKINS2 and JENKINS3, so the delete needs all of
		// them.
		print("pipeline copy", click(servers, "JENKINS1", "Copy", "PIPEID=JENKINS2>Save"));
		print("pipeline rename", click(servers, "JENKINS2", "Rename", "NEWPID=JENKINS3>Rename"));
		print("pipelines changed", check.refreshed(servers));
		print("pipeline delete", click(servers, "JENKINS3", "Delete", "OK"));
		print("pipeline test", click(servers, "AZURE1", "Test connection", "OK"));
		print("pipeline test without user", click(servers, "GITLAB1", "Test connection", "OK"));
		print("pipelines deleted", check.refreshed(servers));
		print("pipeline token", click(servers, "AZURE1", "Update token", "@Orders,NEWTOK=4711>Update token"));
		// The token dialog is opened again and cancelled to show what the update left.
		print("pipeline token updated", click(servers, "AZURE1", "Update token", "Cancel"));
		// Without answers, a message is confirmed and any other dialog is cancelled.
		print("pipeline token without token user", click(servers, "GITLAB1", "Update token"));
		print("pipeline webhooks", rows(opened(() -> click(servers, "AZURE1", "Project webhooks"))));
		print("pipeline gitlab webhooks", rows(opened(() -> click(servers, "GITLAB1", "Project webhooks"))));
		print("pipeline mappings without mappings", click(servers, "GITLAB1", "Project mappings"));
		print("pipeline logs", rows(opened(() -> click(servers, "AZURE1", "Connection logs"))));
		print("pipeline users", rows(opened(() -> click(servers, "AZURE1", "User mappings"))));
		MdBasicListView projects = opened(() -> click(servers, "AZURE1", "Project mappings"));
		print("pipeline projects", rows(projects));
		print("pipeline fields", rows(opened(() -> click(projects, "Orders", "Field mappings"))));
		print("pipeline statuses", rows(opened(() -> click(projects, "Orders", "Status mappings"))));
		print("pipeline status export", rows(opened(() -> click(projects, "Orders", "Status export"))));
		print("pipeline fields not imported", click(projects, "Invoicing", "Field mappings"));
		print("pipeline code review not on azure", click(servers, "AZURE1", "Code review templates"));
		codeReview(opened(() -> click(servers, "SONAR1", "Code review templates")));
	}

	/** A pipeline server's code review templates: add (once without its description), copy, rename, delete, force; a template's batches, their review, metrics and results. */
	private void codeReview(MdBasicListView templates) throws Exception {
		print("templates", rows(templates));
		print("template add", click(templates, null, "Add", "TMCRID=CLSTD,MDDESC=CL standards>OK"));
		print("template add without description", click(templates, null, "Add", "TMCRID=NODESC>OK", "Cancel"));
		// RPGSTD2 is renamed to RPGNEW, which is deleted below.
		print("template copy", click(templates, "RPGSTD", "Copy", "TMCRID=RPGSTD2>OK"));
		print("template rename", click(templates, "RPGSTD2", "Rename", "NEWTID=RPGNEW>OK"));
		print("template force review", click(templates, "RPGSTD", "Force code review", "OK"));
		print("template force version", click(templates, "SQLSTD", "Force new version", "OK"));
		print("template edit", edit(templates, "SQLSTD", "TMCRVR", "00001"));
		print("template edit without description", edit(templates, "CLSTD", "MDDESC", ""));
		print("templates changed", check.refreshed(templates));
		print("template delete", click(templates, "RPGNEW", "Delete", "OK"));
		print("templates deleted", check.refreshed(templates));
		MdBasicListView batches = opened(() -> click(templates, "RPGSTD", "Batches"));
		print("batches", rows(batches));
		print("batch review", click(batches, "B0001", "Review", "OK"));
		print("batch review without release package", click(batches, "B0002", "Review", "OK"));
		print("batches changed", check.refreshed(batches));
		print("batch metrics", rows(opened(() -> click(batches, "B0001", "Metrics"))));
		MdBasicListView results = opened(() -> click(batches, "B0001", "Results"));
		print("results", rows(results));
		print("result override", click(results, "R001", "Override"));
		print("result override not allowed", click(results, "R014", "Override"));
		print("results changed", check.refreshed(results));
	}

	/**
	 * The log views of the services' log functions (LOGFUN), opened as the services view's LOGS
	 * does for a service of each (the services' rows are the settings' part).
	 */
	private void logs() throws Exception {
		List<String> shown = new ArrayList<>();
		for (Class<?> logs : List.of(MailLogs.class, JiraLogs.class, SnowLogs.class, SVNLogs.class, FTPLogs.class, SFTPLogs.class, PipeLogs.class)) {
			// PipeLogs has the general logs view. Each other class has "Md" + name + "View", e.g.
			// MailLogs gives MdMailLogsView.
			String view = logs == PipeLogs.class ? "MdGeneralLogsView" : "Md" + logs.getSimpleName() + "View";
			MdBasicListView opened = opened(() -> StandInCheck.ui(() -> {
				IModel service = new Services();
				// The list is loaded with the session of the connected repository.
				service.setSessionId(check.repository.getSessionId());
				IModel list = ListDataController.loadBasicList(service, logs);
				// The list's secondary id keeps each log view apart.
				ViewController.openView("com.md.mdcms.views." + view, list.getSecondaryId(), list);
				return view;
			}));
			shown.add(opened.getClass().getSimpleName() + "=" + rows(opened));
		}
		print("logs", String.join(", ", shown));
	}

	/**
	 * Clicks the row (which opens its editor), types the value into the editor's field and saves
	 * the editor: the editor, whether it was dirty before and after the save, the dialogs shown,
	 * and the list after Refresh.
	 */
	private String edit(MdBasicListView list, String key, String field, String value) throws Exception {
		// The editor active before the click tells whether the click opened one.
		IEditorPart before = StandInCheck.ui(() -> check.page.getActiveEditor());
		String opened = leftClick(list, key);
		IEditorPart editor = StandInCheck.ui(() -> check.page.getActiveEditor());
		if (editor == before) {
			return "no editor " + opened;
		}
		boolean dirty = StandInCheck.ui(() -> {
			StandInCheck.field(editor, field).setText(value);
			// Dirtiness is read right after typing, before any save.
			return editor.isDirty();
		});
		// The save runs through answer because it may show dialogs.
		String saved = answer(() -> check.page.saveEditor(editor, false));
		String result = StandInCheck.ui(() -> editor.getSite().getId() + " " + editor.getTitle() + " dirty before=" + dirty + " after=" + editor.isDirty());
		// Closing without a prompt leaves no editor open for the next step.
		StandInCheck.ui(() -> check.page.closeEditor(editor, false));
		return result + (saved.isEmpty() ? "" : " " + saved) + ": " + check.refreshed(list);
	}

	/** Git credentials: add (once without its description), delete. */
	private void credentials() throws Exception {
		MdBasicListView credentials = check.open("GITCLST");
		print("credentials", rows(credentials));
		print("credentials add", click(credentials, null, "Add", "GITAUT=User,CREDID=BUILD,MDDESC=Build user,MDRUSR=build>Save"));
		print("credentials add without description", click(credentials, null, "Add", "CREDID=NODESC>Save", "Cancel"));
		print("credentials added", check.refreshed(credentials));
		print("credentials delete", click(credentials, "BUILD", "Delete", "OK"));
		print("credentials deleted", check.refreshed(credentials));
	}

	/** Selects the row with a cell of the key (a drop-down's cell starts with its code) as a click does. */
	private static void select(MdBasicListView list, String key) {
		list.g_tableViewer.setSelection(new StructuredSelection(row(list, key)));
		list.setTableViewerSelection();
	}

	private static Object row(MdBasicListView list, String key) {
		for (TableItem item : list.g_tableViewer.getTable().getItems()) {
			for (int c = 0; c < list.g_tableViewer.getTable().getColumnCount(); c++) {
				// A cell matches when it is the key, or when it starts with the key and "-" (a
				// drop-down's "code-text"). The first row in table order wins, in any column. With
				// no match the exception ends up in the dialog text of click.
				if (item.getText(c).equals(key) || item.getText(c).startsWith(key + "-")) {
					return item.getData();
				}
			}
		}
		throw new IllegalStateException("no row " + key);
	}

	private static String rows(MdBasicListView list) throws Exception {
		return StandInCheck.rows(list);
	}

	/** Runs the step, which opens a list view; the view it opened (the active part, once no view is opening). */
	private MdBasicListView opened(Step step) throws Exception {
		IWorkbenchPart before = StandInCheck.ui(() -> check.page.getActivePart());
		String shown = step.run();
		// View opening runs in jobs named "Opening ..."; the active part is read only after none
		// is left.
		StandInCheck.waitFor(() -> Arrays.stream(Job.getJobManager().find(null)).noneMatch(job -> job.getName().startsWith("Opening ")), done -> done);
		IWorkbenchPart part = StandInCheck.ui(() -> check.page.getActivePart());
		// A step that left the same part active, or activated something that is no list view,
		// opened no view.
		if (part == before || !(part instanceof MdBasicListView)) {
			throw new IllegalStateException("no view opened: " + shown);
		}
		return (MdBasicListView) part;
	}

	interface Step {
		String run() throws Exception;
	}

	/**
	 * Right-clicks the row whose first or second cell is the key (none if null), clicks the context
	 * menu's entry of the label and answers the dialogs that open with the given answers in turn
	 * ("FIELD=value,...>Button": the fields typed, the button pressed), then with OK. The dialogs
	 * shown, a message's text, an error shown in a dialog, and the buttons pressed.
	 */
	String click(MdBasicListView list, String key, String label, String... answers) throws Exception {
		return answer(() -> {
			// Keeps the selection below from being taken as the left click that opens the row's
			// detail (see leftClick).
			list.g_mouseLeftDown = false;
			if (key == null) {
				// No row is selected, as for Add.
				list.g_tableViewer.setSelection(StructuredSelection.EMPTY);
			} else {
				select(list, key);
			}
			Menu menu = list.g_tableViewer.getControl().getMenu();
			// Show lets the menu's listeners set up its entries for the current selection before
			// they are read.
			menu.notifyListeners(SWT.Show, new Event());
			List<String> labels = new ArrayList<>();
			for (MenuItem item : menu.getItems()) {
				labels.add(item.getText());
				// Entry labels are compared without their mnemonic "&".
				if (item.getText().replace("&", "").equals(label) && !item.isEnabled()) {
					throw new IllegalStateException("menu entry " + label + " disabled");
				}
				if (item.getText().replace("&", "").equals(label)) {
					// The menu is hidden before the entry's action runs, as a real menu closes
					// before its selection is handled.
					menu.notifyListeners(SWT.Hide, new Event());
					item.notifyListeners(SWT.Selection, new Event());
					return;
				}
			}
			throw new IllegalStateException("no menu entry " + label + " in " + labels);
		}, answers);
	}

	/** Clicks the row with the left mouse button (which opens its detail) and answers the dialogs as click does. */
	String leftClick(MdBasicListView list, String key, String... answers) throws Exception {
		return answer(() -> {
			// The flags are set only around the selection, so that this selection is handled as a
			// left click. Later selections, such as those made by click, do not count as one.
			list.g_mouseLeftDown = true;
			list.g_keyPressed = false;
			list.g_tableViewer.setSelection(new StructuredSelection(row(list, key)));
			list.g_mouseLeftDown = false;
		}, answers);
	}

	/** Runs the click on the UI thread later and answers the dialogs that it opens, until none is open and no job of the plug-in runs. */
	private static String answer(Runnable click, String... answers) throws Exception {
		List<String> shown = new ArrayList<>();
		RuntimeException[] failure = new RuntimeException[1];
		// asyncExec returns at once, so this thread goes on to poll for the dialogs the click
		// opens, which a modal dialog's own event loop still runs. A RuntimeException of the
		// click, such as "no row" or a disabled entry, is kept in an array slot because the lambda
		// cannot assign a local; it is then reported as text, not thrown.
		Display.getDefault().asyncExec(() -> {
			try {
				click.run();
			} catch (RuntimeException e) {
				failure[0] = e;
			}
		});
		int next = 0;
		int quiet = 0;
		Shell[] last = new Shell[1];
		// Each round sleeps 200 ms, so the wait ends after at most 150 rounds (about 30 s). It
		// also ends after three polls in a row that found no dialog and no job of a class under
		// com.md, or once five dialogs past the given answers have been answered, so a dialog that
		// keeps opening cannot hold the loop.
		for (int i = 0; i < 150 && quiet < 3 && next < answers.length + 5; i++) {
			Thread.sleep(200);
			// past the given answers, a message is confirmed and another dialog cancelled
			String answer = next < answers.length ? answers[next] : null;
			String result = StandInCheck.ui(() -> answerDialog(answer, last));
			// "again:" does not advance next, so the same answer goes to the dialog that opened
			// anew.
			if (result != null && result.startsWith("again:")) {
				shown.add(result.substring(6)); // the same answer to the dialog that opens anew
				quiet = 0;
			} else if (result != null) {
				shown.add(result);
				next++;
				quiet = 0;
			} else if (Arrays.stream(Job.getJobManager().find(null)).noneMatch(j -> j.getClass().getName().startsWith("com.md."))) {
				quiet++;
			}
		}
		if (failure[0] != null) {
			// The click's failure goes first, since it happened before any dialog was answered.
			shown.add(0, failure[0].getMessage());
		}
		return String.join(" > ", shown);
	}

	/**
	 * Types the answer's fields into the open dialog (a message first) and presses its button
	 * (later: a button may open a dialog of its own); what the dialog showed (the error shown by
	 * the dialog last answered, if still open), or null if none is open.
	 */
	private static String answerDialog(String given, Shell[] last) {
		String answer = given;
		Shell shell = com.md.mdcms.dialogs.Widgets.dialog();
		if (shell == null) {
			return null;
		}
		if (answer == null) {
			answer = shell.getData() instanceof MessageDialog ? "OK" : "Cancel";
		}
		// Only the first ">" splits, and the last part is the button: "OK" presses OK with no
		// fields, while "@Orders,NEWTOK=4711>Update token" ticks the row Orders, types NEWTOK and
		// presses Update token.
		String[] parts = answer.split(">", 2);
		String buttonLabel = parts[parts.length - 1];
		// The title is taken before typing: once a value closes the dialog, its shell is disposed
		// and can no longer be read.
		String title = shell.getData().getClass().getSimpleName() + " " + shell.getText();
		if (parts.length > 1) {
			for (String assignment : parts[0].split(",")) {
				if (assignment.startsWith("@")) {
					tick(shell, assignment.substring(1));
					((MdGridDialog) shell.getData()).checkSelections(); // as the check box's cell editor does
					continue;
				}
				String[] pair = assignment.split("=", 2);
				type(shell, pair[0], pair[1]);
				if (shell.isDisposed()) {
					// the dialog closed on the value (e.g. a switch of the authentication) and opens anew
					return "again:" + title + " (" + assignment + ")";
				}
			}
		}
		// Reports nothing while the press started by an earlier poll has not returned. A modal
		// dialog opened by that press keeps the flag set until it closes.
		if (shell == last[0] && shell.getData("pressing") != null) {
			return null; // its button is still at work
		}
		Dialog dialog = (Dialog) shell.getData();
		// The dialog last answered is still open after its button was pressed, so the press left
		// it open; its errors are reported instead of its content.
		String text = shell == last[0] ? errors(shell)
				: dialog.getClass().getSimpleName() + " " + shell.getText() + (dialog instanceof MessageDialog ? ": " + labels(shell) : tables(shell));
		Button button = Widgets.button(shell, buttonLabel);
		// Close, then OK, is tried only for a default answer, for a dialog without Cancel. Once a
		// button is found, the later labels are skipped.
		for (String other : new String[] { "Close", "OK" }) {
			if (button == null && given == null) {
				buttonLabel = other;
				button = Widgets.button(shell, other);
			}
		}
		if (button == null) {
			throw new IllegalStateException("no button " + buttonLabel + " in " + text + ": " + Widgets.all(shell, Button.class).stream().map(Button::getText).toList());
		}
		last[0] = shell;
		Shell pressed = shell;
		Button press = button;
		// The press runs later on the UI thread, so this poll returns and the next poll can answer
		// a dialog that the button opens.
		pressed.setData("pressing", true);
		Display.getDefault().asyncExec(() -> {
			press.notifyListeners(SWT.Selection, new Event());
			if (!pressed.isDisposed()) {
				pressed.setData("pressing", null);
			}
		});
		return text + " [" + buttonLabel + "]";
	}

	/** Types the value into the dialog's field of the name: a text's text, a combo's entry starting with it, a check box's state. */
	private static boolean type(Control control, String name, String value) {
		if (control.isDisposed()) {
			return false;
		}
		// The first control, depth first, whose fieldName is the name takes the value, and the
		// search stops there.
		if (name.equals(control.getData("fieldName")) && (control instanceof Text || control instanceof Combo || control instanceof Button)) {
			if (control instanceof Text) {
				((Text) control).setText(value);
			} else if (control instanceof Combo) {
				Combo combo = (Combo) control;
				for (int i = 0; i < combo.getItemCount(); i++) {
					// The first entry containing the value is chosen. An entry already selected
					// gets no event. Select sends no Selection event by itself, so the dialog's
					// Selection handlers are notified by hand, unless the Modify handling disposed
					// the combo.
					if (combo.getItem(i).contains(value) && combo.getSelectionIndex() != i) {
						combo.select(i); // sends Modify, on which the dialog may make its fields anew
						if (!combo.isDisposed()) {
							combo.notifyListeners(SWT.Selection, new Event());
						}
						break;
					}
				}
			} else if (control instanceof Button) {
				((Button) control).setSelection(Boolean.parseBoolean(value));
				control.notifyListeners(SWT.Selection, new Event());
			}
			return true;
		}
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				if (type(child, name, value)) {
					return true;
				}
			}
		}
		return false;
	}

	/** Ticks the check box of the dialog's table row with a cell of the key, as a click on it does (its model's first field). */
	private static void tick(Control control, String key) {
		if (control instanceof Table) {
			for (TableItem item : ((Table) control).getItems()) {
				for (int c = 0; c < ((Table) control).getColumnCount(); c++) {
					// Every row of every table with a matching cell is ticked, by setting the
					// model's first field to "true".
					if (item.getText(c).equals(key)) {
						((IModel) item.getData()).getField(0).setValue("true");
					}
				}
			}
		} else if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				tick(child, key);
			}
		}
	}

	/** The rows of the dialog's tables: " {cell|cell; ...}". */
	private static String tables(Control control) {
		if (control instanceof Table) {
			List<String> rows = new ArrayList<>();
			for (TableItem item : ((Table) control).getItems()) {
				List<String> cells = new ArrayList<>();
				for (int c = 0; c < ((Table) control).getColumnCount(); c++) {
					cells.add(item.getText(c));
				}
				rows.add(String.join("|", cells));
			}
			// Two rows of two columns give " {a|b; c|d}". Without a table the result is empty.
			return " {" + String.join("; ", rows) + "}";
		}
		StringBuilder text = new StringBuilder();
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				text.append(tables(child));
			}
		}
		return text.toString();
	}

	/** The visible texts of the dialog that are no field (its error line), and the errors shown at its fields. */
	private static String errors(Control control) {
		// A visible, non-blank Text without a fieldName is the dialog's error line. A control that
		// matches is not searched further.
		if (control instanceof Text && control.getData("fieldName") == null && control.getVisible() && !((Text) control).getText().isBlank()) {
			return "(" + ((Text) control).getText().strip().replace('\n', ' ') + ")";
		}
		// A field's error is the visible decoration kept under "decoration", shown as "(FIELD:
		// text)".
		if (control.getData("decoration") instanceof ControlDecoration && ((ControlDecoration) control.getData("decoration")).isVisible()) {
			return "(" + control.getData("fieldName") + ": " + ((ControlDecoration) control.getData("decoration")).getDescriptionText().replace('\n', ' ') + ")";
		}
		List<String> texts = new ArrayList<>();
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				String text = errors(child);
				if (!text.isEmpty()) {
					texts.add(text);
				}
			}
		}
		return String.join(" ", texts);
	}

	private static String labels(Control control) {
		return Widgets.all(control, Label.class).stream().map(l -> l.getText().replace('\n', ' ').strip()).filter(t -> !t.isEmpty()).collect(Collectors.joining(" "));
	}

	private static void print(String step, String text) {
		// Every step prints one line, "STANDIN-CHECK scm <step>: <text>".
		System.out.println("STANDIN-CHECK scm " + step + ": " + text);
	}
}
