/*
 * Drives the release package, send, installation, receipt and validity check views of a running
 * workbench through their own selections, actions, context menus and dialogs, and prints one
 * flattened line per step. Actions are posted with Display.asyncExec so that a modal dialog they
 * open does not block the caller. The calling thread then polls in answered(), which looks at the
 * open shells every quarter second and answers the topmost dialog with a chooser function and a
 * list of button labels. The choosers built by typing, once, status and the inline lambdas keep
 * their counters in one-element arrays, so each instance belongs to one run call and counts that
 * call's looks in order. The steps share the state that earlier steps leave in the views, so their
 * order matters.
 */
package com.md.mdcms.views;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IAction;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPart;

import com.md.mdcms.model.IModel;

/**
 * Runs in the workbench of WorkbenchIT after StandInCheck connected the repository "stand-in":
 * the release package views, each opened as a click does (a tree node, a row's menu entry), a
 * package expanded into its objects, the rows' context menus, a package closed and one reset
 * (their dialogs answered OK) and the list refreshed. Prints
 * "STANDIN-CHECK step: what the views show" per step.
 */
public class ReleasePackagesCheck {

	/** The end of a chooser's answer when it opened a dialog of its own. */
	private static final String OPENED = " (opened)";

	/**
	 * Shared by every step: its page, open, rows and refreshed calls are how views are found,
	 * opened and read back.
	 */
	private final StandInCheck check;

	ReleasePackagesCheck(StandInCheck check) {
		this.check = check;
	}

	/**
	 * The steps depend on one another's results. For example, RFP0004 typed by "package add" is in
	 * the list that "package copy" shows, and ORD120 added by "package add object" is the child
	 * that "package copy object" selects as RFP0003/ORD120.
	 */
	void run() throws Exception {
		// The cast is needed because send, compare, editor and typed take an MdRFPView. It throws
		// ClassCastException if RFPLST opens another kind of view.
		MdRFPView packages = (MdRFPView) check.open("RFPLST");
		print("packages", check.rows(packages));
		print("package menu", menu(packages, "RFP0001"));
		print("package objects", expand(packages, "RFP0001"));
		print("close", run(packages, "RFP0003", "CLOSE", "OK") + ": " + check.refreshed(packages));
		// The chooser here is fields, so the reset dialog reports its fields (read-only ones
		// marked) before OK is pressed.
		print("reset", run(packages, new String[] { "RFP0001" }, "RESET", ReleasePackagesCheck::fields, "OK") + ": " + check.refreshed(packages));
		// typing takes one array per look at the dialog that is not answered by a message. If OK
		// leaves the add dialog open, the second look types the description. A third look types
		// nothing, and OK is pressed again.
		print("package add", run(packages, new String[] { "RFP0001" }, "ADD", typing(new String[] { "MDRFP", "RFP0004" }, new String[] { "MDDESC", "Hotfix release" }), "OK")
				+ ": " + check.rows(packages));
		print("package copy", run(packages, new String[] { "RFP0003" }, "COPY", typing(new String[] { "MDRFP", "RFP0005" }), "OK") + ": " + check.rows(packages));
		// The first look sets the application, object type and package, and the second sets name
		// and description. The expansion afterwards shows whether ORD120 landed under RFP0003.
		print("package add object", run(packages, new String[] { "RFP0003" }, "ADDOBJ", typing(new String[] { "MDOBJA", "RPGLE", "MDOBJT", "*PGM", "MDRFP", "RFP0003" },
				new String[] { "MDOBJN", "ORD120", "MDDESC", "Order print" }), "OK") + ": " + expand(packages, "RFP0003"));
		print("package copy object", run(packages, new String[] { "RFP0003/ORD120" }, "COPYMdObject", typing(new String[] { "MDOBJN", "ORD121" }), "OK")
				+ ": " + expand(packages, "RFP0003"));
		print("package send", send(packages));
		// The counter lives outside the lambda so that it counts across every look this merge run
		// makes.
		int[] merges = { 0 };
		// The first look returns " chose none" with merges becoming 1, and OK is pressed with
		// nothing ticked. On the second look merges[0]++ == 0 is false, merges is now 2, so the
		// labels are reported and both packages are ticked. Every later look returns "".
		print("package merge", run(packages, new String[] { "RFP0002", "RFP0003" }, "MERGE",
				shell -> merges[0]++ == 0 ? " chose none" : merges[0] == 2 ? " labels [" + com.md.mdcms.git.HandOverCheck.labels(shell) + "]" + choose(shell, "SELROW", "RFP0002", "RFP0003") : "", "OK")
				+ ": " + check.refreshed(packages));
		print("package compare", compare(packages));
		print("package editor", editor(packages));
		// once makes only the first look choose ORD100. Any look after that presses "Roll back"
		// without choosing again.
		print("package rollback", run(packages, new String[] { "RFP0001" }, "ROLLBACK", once(shell -> choose(shell, "SELROW", "ORD100")), "Roll back")
				+ ": " + expand(packages, "RFP0001"));
		// Each code opens a related list view of RFP0001. SCRRLST and SPLFLST are followed by an
		// action run in the view they opened.
		for (String code : new String[] { "CMDRLST", "SCRRLST", "RFPLLST", "SNDLLST", "SPLFLST", "PROJLST", "TASKLST", "TOCRLST" }) {
			print("package " + code, opened(packages, "RFP0001", code));
			if (code.equals("SCRRLST")) {
				// This relies on opened() having left the new view active. A different active part
				// gives a ClassCastException here.
				MdBasicListView scripts = (MdBasicListView) StandInCheck.ui(check.page::getActivePart);
				// SCRCNT is expected to open an editor, so the active editor's title is what is
				// shown. "no editor" is shown when there is none.
				print("script contents", run(scripts, "0010", "SCRCNT", "OK") + ": " + StandInCheck.ui(() -> check.page.getActiveEditor() == null ? "no editor" : check.page.getActiveEditor().getTitle()));
			} else if (code.equals("SPLFLST")) {
				MdBasicListView spoolFiles = (MdBasicListView) StandInCheck.ui(check.page::getActivePart);
				print("spool file delete", run(spoolFiles, "QSYSPRT", "DELETESpoolfile", "OK") + ": " + check.rows(spoolFiles));
			}
		}
		MdBasicListView sends = check.open("SNDRLST");
		print("sends", check.rows(sends) + " menu: " + menu(sends, "ORD"));
		print("sends SNDHLST", opened(sends, "ORD", "SNDHLST"));
		// With no button labels, every dialog that opens is closed through shell.close() and
		// reported as "[closed]". The same holds for the reset below.
		print("send close", run(sends, "ORD", "CLOSE") + ": " + check.rows(sends) + " menu: " + menu(sends, "ORD"));
		print("send reset", run(sends, "ORD", "RESET") + ": " + check.rows(sends));
		print("send merge", run(sends, new String[] { "ORD", "INV" }, "MERGE", once(shell -> choose(shell, "SELROW", "RFP0001", "RFP0002")), "OK")
				+ ": " + check.rows(sends));
		print("send add", run(sends, new String[] { "ORD" }, "ADD", typing(new String[] { "MDAGP", "ORD", "MDRFP", "RFP0004" }, new String[] { "MHDSC", "Hotfix release" }), "OK")
				+ ": " + check.rows(sends));
		print("send copy", run(sends, new String[] { "INV" }, "COPY", typing(new String[] { "MDRFP", "RFP0005" }), "OK") + ": " + check.rows(sends));
		print("send add object", run(sends, new String[] { "ORD" }, "ADDOBJ", typing(new String[] { "MDOBJA", "PF" }, new String[] { "MDOBJN", "ORDLIN", "MDOBJT", "*FILE" }), "OK")
				+ ": " + expand(sends, "ORD"));
		// The child key only resolves after the expand in the step above, because row() looks only
		// at children already loaded.
		print("send copy object", run(sends, new String[] { "ORD/ORDLIN" }, "COPYOBJ", typing(new String[] { "MDOBJN", "ORDLIN2" }), "OK") + ": " + expand(sends, "ORD"));
		print("send delete object", run(sends, "ORD/ORDLIN2", "DELETE", "OK") + ": " + expand(sends, "ORD"));
		MdBasicListView installations = check.open("HSTLST");
		print("installations", check.rows(installations) + " menu: " + menu(installations, "ORD"));
		// ORD/ORD100 can be expanded only after ORD is expanded, since row() finds a child only
		// among loaded items. The clicks then go to the rows below it that show DEV and PRD.
		print("installation objects", expand(installations, "ORD") + " / " + expand(installations, "ORD/ORD100") + " > " + clicked(installations, "ORD/ORD100", "DEV")
				+ " > " + clicked(installations, "ORD/ORD100", "PRD"));
		// The empty first array means the first look types nothing and only reports the dialog's
		// labels. If OK leaves the dialog open, the second look types the package.
		print("installation copy", run(installations, new String[] { "ORD" }, "COPY", typing(new String[0], new String[] { "MDRFP", "RFP0006" }), "OK")
				+ ": " + check.rows(packages));
		// Counts the looks at the acceptance test dialog alone, because other dialogs return
		// before it is touched.
		int[] looks = { 0 };
		print("acceptance test", run(installations, new String[] { "ORD" }, "RFPALST", shell -> {
			if (!(shell.getData() instanceof com.md.mdcms.dialogs.RFPAcceptanceTestStatusDialog)) {
				return "";
			}
			// On the first look, the row's menu is listed and "Involved groups" is posted. The
			// OPENED suffix stops answer() from pressing a button, so the nested dialog is
			// answered first. On the second look DEVELOP is ticked through ROWSEL, and later looks
			// do nothing.
			if (looks[0]++ == 0) {
				// its row's Involved groups, which opens a dialog of its own
				Display.getDefault().asyncExec(() -> dialogMenu(shell, "DEVELOP", "Involved groups"));
				return " menu: " + dialogMenu(shell, "DEVELOP", null) + OPENED;
			}
			return looks[0] == 2 ? choose(shell, "ROWSEL", "DEVELOP") : "";
		}, "OK", "Accept", "Close"));
		MdBasicListView history = check.open("SNDHLST");
		print("send history", check.rows(history) + " menu: " + menu(history, "ORD"));
		print("send history FTPLOG", opened(history, "ORD", "FTPLOG"));
		print("send history REOPEN", run(history, "0000000002", "REOPEN", "OK") + ": " + check.rows(history));
		MdBasicListView received = check.open("RCVRLST");
		print("received", check.rows(received) + " menu: " + menu(received, "INV"));
		print("receive", run(received, "INV", "RCVRDET", "OK") + ": " + check.rows(received));
		MdBasicListView receipts = check.open("RCVHLST");
		print("receipts", check.rows(receipts) + " menu: " + menu(receipts, "ORD"));
		print("receipts RFPLST", opened(receipts, "ORD", "RFPLST"));
		print("receipts SPLFLST", opened(receipts, "ORD", "SPLFLST"));
		// Runs before the final step, while the validity check view from editor() is still open.
		validityFollowUps();
		// A fresh RFPLST is opened because the earlier package view may no longer be the active
		// one.
		print("package typed", typed((MdRFPView) check.open("RFPLST")));
	}

	/**
	 * Add of the package list as a user types it: the level chosen among the proposals of
	 * its "..." button (all of the application's, longer than a page: the last on the next); the packages after.
	 */
	private String typed(MdRFPView packages) throws Exception {
		TypedDialog.click(packages, "RFP0002", "Add");
		return TypedDialog.answer("OK", "MDRFP=RFP0009", "MDDESC=Typed release", "MDAGP=INV", "MDLVL=...PRE") + " => " + check.refreshed(packages);
	}

	/**
	 * MODIFY on a finding of the validity check view (still open from the editor's Submit) as its
	 * menu entry does: the modify function's dialog that the answer names, OK without a project (the
	 * dialog again, with its message), then with one: the finding after the view's refresh; the code
	 * review results of the other package (TOCRLST), its own only.
	 */
	private void validityFollowUps() throws Exception {
		// getPart(false) gives a part only if it already exists, without restoring it. If no such
		// view is open, the result is null.
		MdRFPValidityCheckViewOld view = StandInCheck.ui(() -> Arrays.stream(check.page.getViewReferences())
				.filter(r -> r.getId().equals(MdRFPValidityCheckViewOld.ID)).map(r -> (MdRFPValidityCheckViewOld) r.getPart(false)).findFirst().orElse(null));
		// The first look types no project, so that OK is expected to bring the dialog back with a
		// message. The second look types PRJ002, and later looks do nothing.
		String[] projects = { "", "PRJ002" };
		int[] times = { 0 };
		print("validity modify", run(view, new String[] { "ORD100" }, "MODIFY", shell -> {
			if (!(shell.getData() instanceof com.md.mdcms.dialogs.ObjectDialog2) || times[0] >= projects.length) {
				return "";
			}
			com.md.mdcms.dialogs.ObjectDialog2 dialog = (com.md.mdcms.dialogs.ObjectDialog2) shell.getData();
			// The message is read before typing, so on the second look it is the one that the
			// first OK produced.
			String message = dialog.getModel().getErrorMessage();
			((Text) dialog.getG_uiObjects().get("MDNPROJ")).setText(projects[times[0]]);
			return (message == null || message.isEmpty() ? "" : " message: " + message) + " typed MDNPROJ=" + projects[times[0]++];
		}, "OK") + ": " + Arrays.stream(check.rows(view).split("; ")).filter(r -> r.contains("|ORD100|")).findFirst().orElse("no row ORD100"));
		// A newly opened RFPLST is used, so the package view left by earlier steps does not matter
		// here.
		print("package RFP0002 TOCRLST", opened(check.open("RFPLST"), "RFP0002", "TOCRLST"));
	}

	/** The row of the key, or, for "KEY/CHILD", the row below it that shows CHILD (a loaded child of a tree). */
	private static Object row(MdBasicListView list, String key) {
		// This must run on the UI thread, because it reads widgets. A tree is searched when one
		// exists, and a table otherwise.
		if (!key.contains("/")) {
			Item[] items = list.g_treeViewer != null ? list.g_treeViewer.getTree().getItems() : list.g_tableViewer.getTable().getItems();
			int columns = list.g_treeViewer != null ? list.g_treeViewer.getTree().getColumnCount() : list.g_tableViewer.getTable().getColumnCount();
			// Only top-level items are searched, and any column may match. The first item in
			// display order with a matching cell wins.
			for (Item item : items) {
				for (int c = 0; c < columns; c++) {
					if ((item instanceof TreeItem ? ((TreeItem) item).getText(c) : ((TableItem) item).getText(c)).equals(key)) {
						return item.getData();
					}
				}
			}
			throw new IllegalStateException("no row " + key);
		}
		// The parent must match in column 0, while the child may match in any column. Only the
		// first two slash-separated parts of the key are used.
		for (TreeItem item : list.g_treeViewer.getTree().getItems()) {
			if (item.getText(0).equals(key.split("/")[0])) {
				for (TreeItem child : item.getItems()) {
					for (int c = 0; c < list.g_treeViewer.getTree().getColumnCount(); c++) {
						if (child.getText(c).equals(key.split("/")[1])) {
							return child.getData();
						}
					}
				}
			}
		}
		// This is reached when the parent is missing, is not expanded, or has no loaded child with
		// that text.
		throw new IllegalStateException("no row " + key);
	}

	/** Prints the step's line: what the views show, on one line. */
	private static void print(String step, String text) {
		// Any line break, with the whitespace around it, becomes one space. For example, "a \n  b"
		// becomes "a b", which keeps each step on one printed line.
		StandInCheck.print(step, text.replaceAll("\\s*\\R\\s*", " "));
	}

	/**
	 * Runs the row's action of the code as its menu entry does; answers each dialog that opens with
	 * the first of the given buttons that it has, until no job of the plug-in runs and no dialog is
	 * open: the dialogs' classes and titles (a message's text) and the buttons pressed.
	 */
	private static String run(MdBasicListView list, String key, String code, String... buttons) throws Exception {
		// This is the single-row form. Its chooser answers "" on every look, so dialogs only get
		// buttons pressed or are closed.
		return run(list, new String[] { key }, code, shell -> "", buttons);
	}

	/**
	 * Runs the action of the code on the rows as their menu entry does; a dialog with a table is
	 * first shown to the chooser (which answers what it did), then answered like the others.
	 */
	private static String run(MdBasicListView list, String[] keys, String code, Function<Shell, String> chooser, String... buttons) throws Exception {
		// asyncExec instead of a blocking UI call: an action that opens a modal dialog would not
		// return until that dialog closed, which would leave no thread free to answer it.
		Display.getDefault().asyncExec(() -> {
			if (list.g_treeViewer != null) {
				// A tree view gets every key's row selected at once. A table view gets only the
				// first key's row.
				list.g_treeViewer.setSelection(new StructuredSelection(Arrays.stream(keys).map(k -> row(list, k)).toArray()));
				// The view's own selection handler is called after setSelection, so that the
				// action sees the rows as a user's selection would leave them.
				list.setTreeViewerSelection();
			} else {
				list.g_tableViewer.setSelection(new StructuredSelection(row(list, keys[0])));
				list.setTableViewerSelection();
			}
			((IAction) list.g_actionlist.get(code)).run();
		});
		return answered(chooser, buttons);
	}

	/** Answers the dialogs that open until no job of the plug-in runs and no dialog is open. */
	private static String answered(Function<Shell, String> chooser, String... buttons) throws Exception {
		// Each answer that is not empty is kept in order and joined with " > ".
		List<String> shown = new ArrayList<>();
		int quiet = 0;
		// There are at most 80 looks 250 ms apart, about 20 seconds. The loop ends sooner after 4
		// looks in a row, about one second, in which no dialog is open and no com.md. job runs.
		for (int i = 0; i < 80 && quiet < 4; i++) {
			Thread.sleep(250);
			String answered = StandInCheck.ui(() -> answer(chooser, buttons));
			if (answered != null) {
				if (!answered.isEmpty()) {
					shown.add(answered);
				}
				// Any open dialog resets the count, including the first look that only marks it as
				// seen.
				quiet = 0;
			} else if (Arrays.stream(Job.getJobManager().find(null)).noneMatch(j -> j.getClass().getName().startsWith("com.md."))) {
				quiet++;
			}
		}
		return String.join(" > ", shown);
	}

	/**
	 * This returns null when no dialog is open, and "" on the first look at a dialog. Otherwise it
	 * returns the dialog's report and the button pressed, or "[closed]".
	 */
	private static String answer(Function<Shell, String> chooser, String... buttons) {
		Shell shell = null;
		for (Shell open : Display.getDefault().getShells()) {
			// the newest dialog (none that a dialog of its own covers: the display's shells come in no fixed order), a message before any other
			if (!open.isDisposed() && open.isVisible() && open.getData() instanceof Dialog && Arrays.stream(open.getShells()).noneMatch(c -> c.isVisible() && c.getData() instanceof Dialog)
					&& (shell == null || !(shell.getData() instanceof MessageDialog))) {
				shell = open;
			}
		}
		// The dialog is answered only on the look after the one that first found it. This leaves
		// it one poll interval to finish laying out.
		if (shell == null || shell.getData("seen") == null) {
			// a dialog is answered at the look after it opened (its columns are sized after it opens)
			if (shell != null) {
				shell.setData("seen", true);
			}
			return shell == null ? null : "";
		}
		// The report starts with the dialog class's simple name and the shell's title.
		String text = shell.getData().getClass().getSimpleName() + " " + shell.getText();
		if (shell.getData() instanceof MessageDialog) {
			// A message dialog's text is in its Label children, so they are concatenated in child
			// order.
			text += Arrays.stream(shell.getChildren()).filter(c -> c instanceof Label).map(c -> " " + ((Label) c).getText()).reduce("", String::concat);
		}
		if (!(shell.getData() instanceof MessageDialog)) {
			// the rows and buttons shown, then what the chooser did
			Table table = com.md.mdcms.dialogs.Widgets.find(shell, Table.class, t -> true);
			text += table == null ? "" : " " + tableRows(shell) + " " + buttons(shell);
			// The chooser is called on every look at a dialog that is still open, not once per
			// dialog. This is why the choosers count their calls.
			String chosen = chooser.apply(shell);
			// The chooser has posted something that opens a nested dialog. No button is pressed,
			// so the nested dialog is answered on later looks and this one afterwards.
			if (chosen.endsWith(OPENED)) {
				// the chooser opened a dialog of its own, which is answered first
				return text + chosen.substring(0, chosen.length() - OPENED.length());
			}
			// The buttons are listed again after the chooser, so that enabled states its choice
			// changed show up.
			text += chosen.isEmpty() ? "" : chosen + " " + buttons(shell);
		}
		// The labels are tried in the order given, and the first button the dialog has is pressed.
		// For example, "OK" beats "Close" on a dialog that has both.
		for (String label : buttons) {
			Button button = com.md.mdcms.dialogs.Widgets.button(shell, label);
			if (button != null) {
				button.notifyListeners(SWT.Selection, new Event());
				return text + " [" + label + "]";
			}
		}
		// This is reached when none of the labels is on the dialog, including when no labels were
		// given.
		shell.close();
		return text + " [closed]";
	}

	/**
	 * SEND on a package as its menu entry does: the dialog of its queues (Send disabled until one is
	 * chosen), the menu of a queue, Ignore on the queue whose send failed, the send history, send
	 * log and FTP log of a queue as their menu entries open them; a queue chosen and sent; the send
	 * history after it.
	 */
	private String send(MdRFPView packages) throws Exception {
		// Posted for the same reason as in run: SEND opens a modal dialog.
		Display.getDefault().asyncExec(() -> {
			StandInCheck.select(packages, "RFP0001");
			((IAction) packages.g_actionlist.get("SEND")).run();
		});
		// Waits until a visible send dialog shell appears. The rest of the method talks to that
		// shell directly instead of through answered().
		Shell shell = StandInCheck.waitFor(() -> Arrays.stream(Display.getDefault().getShells())
				.filter(s -> s.isVisible() && s.getData() instanceof com.md.mdcms.dialogs.DistributionQueueSendDialog).findFirst().orElse(null), s -> s != null);
		List<String> shown = new ArrayList<>();
		shown.add(StandInCheck.ui(() -> shell.getText() + " labels [" + com.md.mdcms.git.HandOverCheck.labels(shell) + "]" + fields(shell) + " " + tableRows(shell) + " " + buttons(shell) + " menu: " + dialogMenu(shell, "REMOTE", null)));
		// "Ignore" is run on the REMOTE row's menu, and the table is read back right away in the
		// same UI call.
		shown.add("Ignore: " + StandInCheck.ui(() -> dialogMenu(shell, "REMOTE", "Ignore") + tableRows(shell)));
		for (String entry : new String[] { "Send history", "Send log", "FTP log", "Code review" }) {
			// The active part is captured before each entry, so a view the entry opens can be told
			// apart from the one already active.
			IWorkbenchPart before = StandInCheck.ui(check.page::getActivePart);
			StandInCheck.ui(() -> dialogMenu(shell, "BRANCH", entry));
			// Waits until no job named "Opening ..." runs, so the view the entry opens is active
			// before it is read.
			StandInCheck.waitFor(() -> Arrays.stream(Job.getJobManager().find(null)).noneMatch(job -> job.getName().startsWith("Opening ")), done -> done);
			IWorkbenchPart part = StandInCheck.ui(check.page::getActivePart);
			shown.add(entry + ": " + (part == before || !(part instanceof MdBasicListView) ? "no view opened"
					: part.getSite().getId().replace("com.md.mdcms.views.", "") + " " + check.rows((MdBasicListView) part)));
		}
		// Ticking LOCAL through SNDFLG is what enables Send. The buttons are listed again to show
		// that.
		shown.add(StandInCheck.ui(() -> choose(shell, "SNDFLG", "LOCAL") + " " + buttons(shell)));
		// Send is posted because it may open further dialogs. answered() then presses OK on those
		// dialogs until all is quiet.
		Display.getDefault().asyncExec(() -> com.md.mdcms.dialogs.Widgets.button(shell, "Send").notifyListeners(SWT.Selection, new Event()));
		shown.add(answered(s -> "", "OK"));
		// The send history list is opened again to show the send that was just made.
		return String.join(" > ", shown) + ": " + check.rows(check.open("SNDHLST"));
	}

	/**
	 * CMPBRN on a package as its menu entry does (the entry is disabled for a package in its state
	 * 00): the dialog of its sources, its Compare button, a click on the resolution of a source;
	 * then Close.
	 */
	private String compare(MdRFPView packages) throws Exception {
		// menu() brackets disabled entries, so finding "(Compare with branch)" means the entry is
		// disabled for RFP0001.
		String disabled = menu(packages, "RFP0001").contains("(Compare with branch)") ? "RFP0001: disabled" : "RFP0001: enabled";
		Display.getDefault().asyncExec(() -> {
			StandInCheck.select(packages, "RFP0002");
			((IAction) packages.g_actionlist.get("CMPBRN")).run();
		});
		Shell shell = StandInCheck.waitFor(() -> Arrays.stream(Display.getDefault().getShells())
				.filter(s -> s.isVisible() && s.getData() instanceof com.md.mdcms.dialogs.CompareRFPWithBranchDialog).findFirst().orElse(null), s -> s != null);
		List<String> shown = new ArrayList<>();
		shown.add(disabled + " > " + StandInCheck.ui(() -> tableRows(shell) + " " + resolution(shell) + " " + buttons(shell)));
		shown.add("Compare: " + StandInCheck.ui(() -> {
			// The event's button is set to 1, so a listener that checks for the left button
			// accepts it as a click.
			Event down = new Event();
			down.button = 1;
			com.md.mdcms.dialogs.Widgets.button(shell, "Compare").notifyListeners(SWT.MouseDown, down);
			return tableRows(shell) + " " + resolution(shell);
		}));
		shown.add("resolution clicked: " + StandInCheck.ui(() -> {
			// as a click on the cell does: the column's editing support names it, then the row is selected
			com.md.mdcms.dialogs.CompareRFPWithBranchDialog dialog = (com.md.mdcms.dialogs.CompareRFPWithBranchDialog) shell.getData();
			Table table = com.md.mdcms.dialogs.Widgets.find(shell, Table.class, t -> true);
			// The column name is set before the MouseDown, as the editing support would set it, so
			// the handler knows which cell was hit. The row is selected after that.
			dialog.setSelectedColumnName("RESSTS");
			Event down = new Event();
			down.button = 1;
			table.notifyListeners(SWT.MouseDown, down);
			dialog.getTableViewer().setSelection(new StructuredSelection(table.getItem(0).getData()));
			return resolution(shell);
		}));
		// The lambda returns null only because StandInCheck.ui takes a value-returning call.
		StandInCheck.ui(() -> {
			com.md.mdcms.dialogs.Widgets.button(shell, "Close").notifyListeners(SWT.Selection, new Event());
			return null;
		});
		return String.join(" > ", shown);
	}

	/**
	 * The package's editor as View/Edit opens it: its description emptied and saved (the editor's
	 * message), changed and saved (the list after it); Submit: the validity check's view and its
	 * rows and buttons, then Cancel.
	 */
	private String editor(MdRFPView packages) throws Exception {
		// Selection, View/Edit and reading the active editor happen in one UI call, so the editor
		// read is the one the action opened.
		IEditorPart editor = StandInCheck.ui(() -> {
			StandInCheck.select(packages, "RFP0001");
			packages.actionViewEdit.run();
			return check.page.getActiveEditor();
		});
		List<String> shown = new ArrayList<>();
		// The empty description comes first, to get the editor's message. The real text that
		// follows is expected to save.
		for (String description : new String[] { "", "Order entry release, wave 2" }) {
			shown.add(StandInCheck.ui(() -> {
				// as the cell's editing support does
				Table table = ((com.md.mdcms.editors.MdEditorOld) editor).getTableViewer().getTable();
				for (TableItem item : table.getItems()) {
					// Only the MDDESC Field row is changed. The model is set directly, without
					// going through the cell editor.
					if (item.getData() instanceof com.md.mdcms.model.Field && "MDDESC".equals(((com.md.mdcms.model.Field) item.getData()).getId())) {
						((com.md.mdcms.model.Field) item.getData()).setValue(description);
					}
				}
				((com.md.mdcms.editors.MdEditorOld) editor).setDirtyIfSo();
				check.page.saveEditor(editor, false);
				// g_errorText is private, so it is read through reflection. Its text is reported
				// only while it is visible.
				java.lang.reflect.Field error = com.md.mdcms.editors.MdEditorOld.class.getDeclaredField("g_errorText");
				error.setAccessible(true);
				Text text = (Text) error.get(editor);
				return "saved '" + description + "' dirty=" + editor.isDirty() + (text.isVisible() ? " message: " + text.getText() : "");
			}));
		}
		shown.add(check.rows(packages));
		IWorkbenchPart before = StandInCheck.ui(check.page::getActivePart);
		StandInCheck.ui(() -> {
			// Only a visible button with the exact text "Submit" on the editor's shell is used.
			Button submit = com.md.mdcms.dialogs.Widgets.find(((com.md.mdcms.editors.MdEditorOld) editor).getTableViewer().getTable().getShell(), Button.class,
					b -> "Submit".equals(b.getText()) && b.isVisible());
			Event down = new Event();
			down.button = 1;
			submit.notifyListeners(SWT.MouseDown, down);
			return null;
		});
		StandInCheck.waitFor(() -> Arrays.stream(Job.getJobManager().find(null)).noneMatch(job -> job.getName().startsWith("Opening ")), done -> done);
		IWorkbenchPart part = StandInCheck.ui(check.page::getActivePart);
		// Also covers the case where the submit opened nothing new, and reports the id of the part
		// that is active.
		if (part == before || !(part instanceof MdBasicListView)) {
			return String.join(" > ", shown) + " > Submit: no view opened " + part.getSite().getId();
		}
		shown.add("Submit: " + part.getSite().getId().replace("com.md.mdcms.views.", "") + " " + check.rows((MdBasicListView) part) + " "
				+ StandInCheck.ui(() -> buttons(((MdBasicListView) part).g_parent)));
		// Only the validity check view gets its codes run. Other views stop after their rows.
		if (part instanceof MdRFPValidityCheckViewOld) {
			validityCodes((MdRFPValidityCheckViewOld) part);
		}
		return String.join(" > ", shown);
	}

	/**
	 * The validity check view's codes, each run on a finding as its menu entry does (the view's rows
	 * after it): its menu; RECOMP refused for a file (the row's message); LOCK, MIGRATE, MODIFY,
	 * UPDATE, DELETE and RECOMP on a program; CHGSTS of its project (first for a finding without a
	 * project: the dialog's message, Cancel); OVERRIDE; VIEW of a script,
	 * IGNORE of its reference; REFRESH.
	 */
	private void validityCodes(MdRFPValidityCheckViewOld view) throws Exception {
		print("validity menu", menu(view, "RFP0001"));
		// No button labels are given, so any dialog RECOMP opens is closed. The row's message then
		// shows in the list.
		print("validity recompile refused", run(view, "ORDHDR", "RECOMP") + ": " + check.rows(view));
		List<String> changed = new ArrayList<>();
		for (String code : new String[] { "LOCK", "MIGRATE", "MODIFY", "UPDATE", "DELETE", "RECOMP" }) {
			// Each code on ORD100 runs without buttons, and ORD100's row is read after every one.
			run(view, "ORD100", code);
			changed.add(code + ": " + Arrays.stream(check.rows(view).split("; ")).filter(r -> r.contains("|ORD100|")).findFirst().orElse("no row ORD100"));
		}
		print("validity codes", String.join(" > ", changed));
		// ORDHDR goes first: status() is expected to find the dialog's message there and press
		// Cancel. ORD100 follows with the same label.
		print("validity status change", run(view, new String[] { "ORDHDR" }, "CHGSTS", status("Closed"), "Change status") + " > "
				+ run(view, new String[] { "ORD100" }, "CHGSTS", status("Closed"), "Change status") + ": " + check.rows(view));
		print("validity override", run(view, "ORD100", "OVERRIDE", "OK") + ": " + check.rows(view));
		print("validity view", run(view, "deploy.sh", "VIEW", "OK") + ": "
				+ StandInCheck.ui(() -> check.page.getActiveEditor() == null ? "no editor" : check.page.getActiveEditor().getTitle()));
		print("validity ignore", run(view, "deploy.sh", "IGNORE", "OK") + ": " + check.rows(view));
		print("validity refresh", run(view, "ORDHDR", "REFRESH") + ": " + check.rows(view));
		validityObjectCodes(view);
	}

	/**
	 * The validity check view's codes of a finding's object, each run as its menu entry does: the
	 * installation and object history of the program (the views they open); the file assigned to a
	 * project (the project's objects after it), removed from the package (the package's objects,
	 * which the plug-in asks by application and level: its package emptied); the program's request
	 * deleted (installed: the dialog offers only Cancel), then the file's (the package's objects).
	 */
	private void validityObjectCodes(MdRFPValidityCheckViewOld view) throws Exception {
		// Both codes are expected to open a view. Opening jobs are awaited so that the new part is
		// active before it is compared with the one from before.
		for (String code : new String[] { "INSHST", "OBJHLST" }) {
			IWorkbenchPart before = StandInCheck.ui(check.page::getActivePart);
			String answered = run(view, "ORD100", code, "OK");
			StandInCheck.waitFor(() -> Arrays.stream(Job.getJobManager().find(null)).noneMatch(job -> job.getName().startsWith("Opening ")), done -> done);
			IWorkbenchPart part = StandInCheck.ui(check.page::getActivePart);
			print("validity " + code, answered + (part == before || !(part instanceof MdBasicListView) ? " no view opened"
					: " " + part.getSite().getId().replace("com.md.mdcms.views.", "") + ": " + check.rows((MdBasicListView) part)));
		}
		print("validity PROJASSIGN", run(view, new String[] { "ORDHDR" }, "PROJASSIGN", typing(new String[] { "MDPROJ", "PRJ002" }), "OK")
				+ ": " + expand(check.open("PROJLST"), "PRJ002"));
		// the package view that is open (the later steps go on with it)
		MdBasicListView packages = StandInCheck.ui(() -> (MdBasicListView) Arrays.stream(check.page.getViewReferences()).map(r -> r.getPart(false))
				.filter(MdRFPView.class::isInstance).findFirst().orElseThrow());
		print("validity REMOVE", run(view, "ORDHDR", "REMOVE", "OK") + ": " + expand(packages, "RFP0001"));
		// Cancel is the only label given for ORD100. Delete is given for ORDHDR.
		print("validity DELREQ", run(view, "ORD100", "DELREQ", "Cancel") + " > " + run(view, "ORDHDR", "DELREQ", "Delete") + ": " + expand(packages, "RFP0001"));
	}

	/**
	 * Chooses the status of the label in a status change dialog as a click on its radio button does;
	 * once the dialog shows its message: the message, and Cancel pressed.
	 */
	private static Function<Shell, String> status(String label) {
		return shell -> {
			// Every other dialog, such as a message, is left to answer()'s buttons.
			if (!(shell.getData() instanceof com.md.mdcms.dialogs.StatusChangeDialog)) {
				return "";
			}
			Text error = errorText(shell.getData());
			// The error text is visible only after an earlier Change status did not close the
			// dialog. Cancel is then posted, and OPENED keeps answer() from pressing a button
			// itself.
			if (error != null && error.isVisible()) {
				Display.getDefault().asyncExec(() -> com.md.mdcms.dialogs.Widgets.button(shell, "Cancel").notifyListeners(SWT.Selection, new Event()));
				return " message: " + error.getText() + " [Cancel]" + OPENED;
			}
			// Picks the first radio button whose text contains the label. A missing label gives a
			// NullPointerException on the next line.
			Button radio = com.md.mdcms.dialogs.Widgets.find(shell, Button.class, b -> (b.getStyle() & SWT.RADIO) != 0 && b.getText().contains(label));
			radio.setSelection(true);
			// setSelection fires no SWT event, so a MouseUp follows, as a click would deliver it.
			radio.notifyListeners(SWT.MouseUp, new Event());
			return " chose " + label;
		};
	}

	/** The dialog's fields shown, " fields [FIELD=value, ...]"; one that takes no input (a text not editable, a disabled box) marked "(read only)". */
	static String fields(Shell shell) {
		// Only visible Text and Button controls that carry "fieldName" data are listed. A Text
		// shows its text and a Button its selection. The result looks like " fields [MDRFP=RFP0001
		// (read only)]".
		return " fields " + com.md.mdcms.dialogs.Widgets.all(shell, Control.class).stream().filter(c -> c.getData("fieldName") != null && c.isVisible() && (c instanceof Text || c instanceof Button))
				.map(c -> c.getData("fieldName") + "=" + (c instanceof Text ? ((Text) c).getText() : ((Button) c).getSelection())
						+ ((c instanceof Text ? ((Text) c).getEditable() : c.isEnabled()) ? "" : " (read only)")).toList();
	}

	/** The dialog's error text (its field g_errorText). */
	static Text errorText(Object dialog) {
		// getDeclaredField sees only the fields a class itself declares, so the walk climbs
		// superclasses until one declares g_errorText. null means none of them does.
		for (Class<?> type = dialog.getClass(); type != null; type = type.getSuperclass()) {
			try {
				java.lang.reflect.Field field = type.getDeclaredField("g_errorText");
				field.setAccessible(true);
				return (Text) field.get(dialog);
			} catch (ReflectiveOperationException e) {
				// a superclass has it
			}
		}
		return null;
	}

	/** The resolution of the first row of the compare dialog (its cell shows an image). */
	private static String resolution(Shell shell) {
		// The value comes from the row's model, not the cell, because the cell shows an image and
		// no text.
		return "RESSTS=" + ((IModel) com.md.mdcms.dialogs.Widgets.find(shell, Table.class, t -> true).getItem(0).getData()).getFieldValue("RESSTS");
	}

	/** The rows of the dialog's table. */
	private static String tableRows(Shell shell) {
		Table table = com.md.mdcms.dialogs.Widgets.find(shell, Table.class, t -> true);
		List<String> rows = new ArrayList<>();
		// Rows are joined with "; ". This needs a table, so callers only use it on dialogs that
		// have one.
		StandInCheck.collect(table.getItems(), table.getColumnCount(), rows);
		return String.join("; ", rows);
	}

	/**
	 * Selects the row of the dialog's table that shows the key and opens its context menu as a right
	 * click does: its entries (disabled ones in brackets), or, given an entry, runs it as a click does.
	 */
	private static String dialogMenu(Shell shell, String key, String entry) {
		Table table = com.md.mdcms.dialogs.Widgets.find(shell, Table.class, t -> true);
		// Every row with a matching cell is selected in turn, and the search does not stop. The
		// last match is the one that stays selected.
		for (int i = 0; i < table.getItemCount(); i++) {
			for (int c = 0; c < table.getColumnCount(); c++) {
				if (table.getItem(i).getText(c).equals(key)) {
					table.setSelection(i);
				}
			}
		}
		Menu menu = table.getMenu();
		// Show is sent before the items are read, so that listeners that fill or enable the
		// entries run as they would for a real menu. Hide is sent afterwards.
		menu.notifyListeners(SWT.Show, new Event());
		List<String> texts = new ArrayList<>();
		for (MenuItem item : menu.getItems()) {
			// With a null entry nothing matches, so all entries are listed. Entries with empty
			// text, such as separators, are skipped.
			if (item.getText().equals(entry)) {
				item.notifyListeners(SWT.Selection, new Event());
			} else if (!item.getText().isEmpty()) {
				texts.add(item.isEnabled() ? item.getText() : "(" + item.getText() + ")");
			}
		}
		menu.notifyListeners(SWT.Hide, new Event());
		// When an entry is run, only "" comes back, and the entry is left out of the list.
		return entry == null ? String.join(", ", texts) : "";
	}

	/** The dialog's buttons, disabled ones in brackets. */
	private static String buttons(Control shell) {
		// Only visible push buttons are listed, with the "&" mnemonic marks removed. An example is
		// "[OK, (Send), Cancel]".
		return com.md.mdcms.dialogs.Widgets.all(shell, Button.class).stream().filter(b -> (b.getStyle() & SWT.PUSH) != 0 && b.isVisible())
				.map(b -> b.isEnabled() ? b.getText().replace("&", "") : "(" + b.getText().replace("&", "") + ")").toList().toString();
	}

	/**
	 * Ticks the check box field of the dialog's rows whose first cells hold the keys, as a click on
	 * it does (the model's field, then the dialog's check of its buttons): " chose keys".
	 */
	private static String choose(Shell shell, String field, String... keys) {
		Table table = com.md.mdcms.dialogs.Widgets.find(shell, Table.class, t -> true);
		// The dialog must be an MdGridDialog, otherwise this throws ClassCastException.
		com.md.mdcms.dialogs.MdGridDialog dialog = (com.md.mdcms.dialogs.MdGridDialog) shell.getData();
		for (TableItem item : table.getItems()) {
			for (int c = 0; c < table.getColumnCount(); c++) {
				// Every column is tested. A row whose key shows in two columns is set twice, and
				// rows without an IModel are skipped.
				if (Arrays.asList(keys).contains(item.getText(c)) && item.getData() instanceof IModel) {
					// as the check box's editing support does
					((IModel) item.getData()).setFieldValue(field, "true");
					dialog.deselectSelectFields((IModel) item.getData(), field);
				}
			}
		}
		// The viewer is refreshed after the models change, so that the ticks show. checkSelections
		// runs last, so that the buttons follow the ticked rows.
		dialog.getTableViewer().refresh(true);
		dialog.checkSelections();
		return " chose " + String.join(",", keys);
	}

	/** The chooser, the first time a dialog is shown; nothing later. */
	private static Function<Shell, String> once(Function<Shell, String> chooser) {
		int[] times = { 0 };
		// The counter belongs to the returned function. Its first call is the first look at a
		// dialog that is not a message, and every later look returns "".
		return shell -> times[0]++ == 0 ? chooser.apply(shell) : "";
	}

	/**
	 * Types the values into the fields of an add or copy dialog, a pair of name and value each, one
	 * array each time the dialog is shown (the message of the dialog's model before, if any; its labels the first time).
	 */
	private static Function<Shell, String> typing(String[]... steps) {
		int[] times = { 0 };
		return shell -> {
			// Dialogs other than add dialogs, and looks beyond the last array, type nothing. OK is
			// still pressed on them.
			if (!(shell.getData() instanceof com.md.mdcms.dialogs.AddModelDialog) || times[0] >= steps.length) {
				return "";
			}
			com.md.mdcms.dialogs.AddModelDialog dialog = (com.md.mdcms.dialogs.AddModelDialog) shell.getData();
			// Read before typing, so the message reflects the previous OK on this dialog, if there
			// was one.
			String message = dialog.getModel().getErrorMessage();
			String[] step = steps[times[0]++];
			for (int i = 0; i < step.length; i += 2) {
				Object field = dialog.getG_uiObjects().get(step[i]);
				if (field instanceof org.eclipse.swt.widgets.Combo) {
					// a drop-down: the entry that starts with the value, as a pick does
					org.eclipse.swt.widgets.Combo combo = (org.eclipse.swt.widgets.Combo) field;
					String value = step[i + 1];
					// Picks the first entry that starts with the value, as a pick would.
					combo.select(Arrays.asList(combo.getItems()).indexOf(Arrays.stream(combo.getItems()).filter(t -> t.startsWith(value)).findFirst().orElse(null)));
					// select() fires no SWT event, so Selection is sent for the dialog's listeners
					// to react as they would to a pick.
					combo.notifyListeners(SWT.Selection, new Event());
				} else {
					((org.eclipse.swt.widgets.Text) field).setText(step[i + 1]);
				}
			}
			// The labels are added only on the first array, when times[0] has just become 1.
			return (message == null || message.isEmpty() ? "" : " message: " + message) + " typed " + String.join(" ", step)
					+ (times[0] == 1 ? " labels [" + com.md.mdcms.git.HandOverCheck.labels(shell) + "]" : "");
		};
	}

	/** Runs the row's action of the code as its menu entry does; the view it opens and its rows. */
	private String opened(MdBasicListView list, String key, String code) throws Exception {
		// The active part is read in the same UI call, just before the action runs, so that a view
		// the action opens counts as new.
		IWorkbenchPart before = StandInCheck.ui(() -> {
			IWorkbenchPart active = check.page.getActivePart();
			StandInCheck.select(list, key);
			((IAction) list.g_actionlist.get(code)).run();
			return active;
		});
		StandInCheck.waitFor(() -> Arrays.stream(Job.getJobManager().find(null)).noneMatch(job -> job.getName().startsWith("Opening ")), done -> done);
		IWorkbenchPart part = StandInCheck.ui(check.page::getActivePart);
		// When a different part is active but it is not a list view, its id and class are
		// reported.
		if (part == before || !(part instanceof MdBasicListView)) {
			return "no view opened" + (part == before ? "" : " " + part.getSite().getId() + " " + part.getClass().getSimpleName());
		}
		return part.getSite().getId().replace("com.md.mdcms.views.", "") + ": " + check.rows((MdBasicListView) part);
	}

	/** Expands the row of the key (as row() finds it) as a click on its arrow does; the rows below it once loaded. */
	private String expand(MdBasicListView list, String key) throws Exception {
		StandInCheck.ui(() -> {
			// testFindItem maps the row's element to its tree widget. SWT.Expand is sent because
			// setExpanded fires no event, and the viewer loads the children in response to it.
			TreeItem item = (TreeItem) list.g_treeViewer.testFindItem(row(list, key));
			Event event = new Event();
			event.item = item;
			list.g_treeViewer.getTree().notifyListeners(SWT.Expand, event);
			item.setExpanded(true);
			return null;
		});
		// The children are loaded by com.md. jobs, so the method waits until none of them runs.
		StandInCheck.waitFor(() -> Arrays.stream(Job.getJobManager().find(null)).noneMatch(job -> job.getClass().getName().startsWith("com.md.")), done -> done);
		return StandInCheck.ui(() -> {
			List<String> rows = new ArrayList<>();
			// The item is looked up again instead of being kept across the wait.
			StandInCheck.collect(((TreeItem) list.g_treeViewer.testFindItem(row(list, key))).getItems(), list.g_treeViewer.getTree().getColumnCount(), rows);
			return String.join("; ", rows);
		});
	}

	/** A click on the cell that shows the text in a row below KEY/CHILD: the editor it opens, its Level, Request and Version. */
	private String clicked(MdBasicListView list, String key, String text) throws Exception {
		IEditorPart before = StandInCheck.ui(check.page::getActiveEditor);
		StandInCheck.ui(() -> {
			// Only the loaded children of the KEY/CHILD row are searched. The first cell with the
			// exact text is the one clicked.
			for (TreeItem item : ((TreeItem) list.g_treeViewer.testFindItem(row(list, key))).getItems()) {
				for (int c = 0; c < list.g_treeViewer.getTree().getColumnCount(); c++) {
					if (item.getText(c).equals(text)) {
						ObjectsCheck.clickCell(list.g_treeViewer, item.getData(), item.getBounds(c));
						return null;
					}
				}
			}
			throw new IllegalStateException("no row " + text + " below " + key);
		});
		// Waits for an active editor other than the one from before, so that an editor already
		// open does not count.
		IEditorPart editor = StandInCheck.waitFor(() -> check.page.getActiveEditor(), e -> e != null && e != before);
		return StandInCheck.ui(() -> {
			List<String> shown = new ArrayList<>();
			for (TableItem item : ((com.md.mdcms.editors.MdEditorOld) editor).getTableViewer().getTable().getItems()) {
				// Rows whose first column is Level, Request or Version are kept, with their value
				// taken from column 2.
				if (List.of("Level", "Request", "Version").contains(item.getText(0))) {
					shown.add(item.getText(0) + "=" + item.getText(2));
				}
			}
			return editor.getTitle() + " " + String.join(", ", shown);
		});
	}

	/** The context menu of the row as a right click shows it: its entries' texts (disabled ones in brackets). */
	static String menu(MdBasicListView list, String key) throws Exception {
		return StandInCheck.ui(() -> {
			// The row is selected first, so the menu's entries are enabled for it as a right click
			// would leave them.
			StandInCheck.select(list, key);
			// A tree view's menu is used when the view has a tree, and the table's otherwise.
			Menu menu = (list.g_treeViewer != null ? list.g_treeViewer.getControl() : list.g_tableViewer.getControl()).getMenu();
			menu.notifyListeners(SWT.Show, new Event());
			List<String> texts = new ArrayList<>();
			for (MenuItem item : menu.getItems()) {
				if (!item.getText().isEmpty()) {
					texts.add(item.isEnabled() ? item.getText() : "(" + item.getText() + ")");
				}
			}
			menu.notifyListeners(SWT.Hide, new Event());
			return String.join(", ", texts);
		});
	}
}
