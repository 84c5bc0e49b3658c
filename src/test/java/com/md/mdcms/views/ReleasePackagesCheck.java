package com.md.mdcms.views;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IAction;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Runs in the workbench of WorkbenchIT after StandInCheck connected the repository "stand-in":
 * the release package views, each opened as a click does (a tree node, a row's menu entry), a
 * package expanded into its objects, the rows' context menus, a package closed and one reset
 * (their dialogs answered OK) and the list refreshed. Prints
 * "STANDIN-CHECK step: what the views show" per step.
 */
public class ReleasePackagesCheck {

	private final StandInCheck check;

	ReleasePackagesCheck(StandInCheck check) {
		this.check = check;
	}

	void run() throws Exception {
		MdRFPView packages = (MdRFPView) check.open("RFPLST");
		StandInCheck.print("packages", check.rows(packages));
		StandInCheck.print("package menu", menu(packages, "RFP0001"));
		StandInCheck.print("package objects", expand(packages, "RFP0001"));
		StandInCheck.print("close", run(packages, "RFP0003", "CLOSE", "OK") + ": " + check.refreshed(packages));
		StandInCheck.print("reset", run(packages, "RFP0001", "RESET", "OK") + ": " + check.refreshed(packages));
		for (String code : new String[] { "CMDRLST", "SCRRLST", "RFPLLST", "SNDLLST", "SPLFLST", "PROJLST", "TASKLST" }) {
			StandInCheck.print("package " + code, opened(packages, "RFP0001", code));
		}
		MdBasicListView sends = check.open("SNDRLST");
		StandInCheck.print("sends", check.rows(sends) + " menu: " + menu(sends, "ORD"));
		StandInCheck.print("sends SNDHLST", opened(sends, "ORD", "SNDHLST"));
		MdBasicListView installations = check.open("HSTLST");
		StandInCheck.print("installations", check.rows(installations) + " menu: " + menu(installations, "ORD"));
		MdBasicListView history = check.open("SNDHLST");
		StandInCheck.print("send history", check.rows(history) + " menu: " + menu(history, "ORD"));
		StandInCheck.print("send history FTPLOG", opened(history, "ORD", "FTPLOG"));
		MdBasicListView received = check.open("RCVRLST");
		StandInCheck.print("received", check.rows(received) + " menu: " + menu(received, "INV"));
		MdBasicListView receipts = check.open("RCVHLST");
		StandInCheck.print("receipts", check.rows(receipts) + " menu: " + menu(receipts, "ORD"));
		StandInCheck.print("receipts RFPLST", opened(receipts, "ORD", "RFPLST"));
		StandInCheck.print("receipts SPLFLST", opened(receipts, "ORD", "SPLFLST"));
	}

	/**
	 * Runs the row's action of the code as its menu entry does; answers each dialog that opens with
	 * the first of the given buttons that it has, until no job of the plug-in runs and no dialog is
	 * open: the dialogs' classes and titles (a message's text) and the buttons pressed.
	 */
	private static String run(MdBasicListView list, String key, String code, String... buttons) throws Exception {
		List<String> shown = new ArrayList<>();
		Display.getDefault().asyncExec(() -> {
			StandInCheck.select(list, key);
			((IAction) list.g_actionlist.get(code)).run();
		});
		int quiet = 0;
		for (int i = 0; i < 80 && quiet < 6; i++) {
			Thread.sleep(250);
			String answered = StandInCheck.ui(() -> answer(buttons));
			if (answered != null) {
				shown.add(answered);
				quiet = 0;
			} else if (Arrays.stream(Job.getJobManager().find(null)).noneMatch(j -> j.getClass().getName().startsWith("com.md."))) {
				quiet++;
			}
		}
		return String.join(" > ", shown);
	}

	private static String answer(String... buttons) {
		Shell shell = null;
		for (Shell open : Display.getDefault().getShells()) {
			if (!open.isDisposed() && open.isVisible() && open.getData() instanceof Dialog && (shell == null || open.getData() instanceof MessageDialog)) {
				shell = open;
			}
		}
		if (shell == null) {
			return null;
		}
		String text = shell.getData().getClass().getSimpleName() + " " + shell.getText();
		for (String label : buttons) {
			Button button = button(shell, label);
			if (button != null) {
				button.notifyListeners(SWT.Selection, new Event());
				return text + " [" + label + "]";
			}
		}
		shell.close();
		return text + " [closed]";
	}

	private static Button button(Control control, String label) {
		if (control instanceof Button && ((Button) control).getText().replace("&", "").equals(label) && control.isEnabled()) {
			return (Button) control;
		}
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				Button button = button(child, label);
				if (button != null) {
					return button;
				}
			}
		}
		return null;
	}

	/** Runs the row's action of the code as its menu entry does; the view it opens and its rows. */
	private String opened(MdBasicListView list, String key, String code) throws Exception {
		IWorkbenchPart before = StandInCheck.ui(() -> {
			IWorkbenchPart active = check.page.getActivePart();
			StandInCheck.select(list, key);
			((IAction) list.g_actionlist.get(code)).run();
			return active;
		});
		StandInCheck.waitFor(() -> Arrays.stream(Job.getJobManager().find(null)).noneMatch(job -> job.getName().startsWith("Opening ")), done -> done);
		IWorkbenchPart part = StandInCheck.ui(check.page::getActivePart);
		if (part == before || !(part instanceof MdBasicListView)) {
			return "no view opened" + (part == before ? "" : " " + part.getSite().getId() + " " + part.getClass().getSimpleName());
		}
		return part.getSite().getId().replace("com.md.mdcms.views.", "") + ": " + check.rows((MdBasicListView) part);
	}

	/** Expands the row as a click on its arrow does; the rows below it once loaded. */
	private String expand(MdBasicListView list, String key) throws Exception {
		StandInCheck.ui(() -> {
			for (TreeItem item : list.g_treeViewer.getTree().getItems()) {
				if (item.getText(0).equals(key)) {
					Event event = new Event();
					event.item = item;
					list.g_treeViewer.getTree().notifyListeners(SWT.Expand, event);
					item.setExpanded(true);
				}
			}
			return null;
		});
		StandInCheck.waitFor(() -> Arrays.stream(Job.getJobManager().find(null)).noneMatch(job -> job.getClass().getName().startsWith("com.md.")), done -> done);
		return StandInCheck.ui(() -> {
			for (TreeItem item : list.g_treeViewer.getTree().getItems()) {
				if (item.getText(0).equals(key)) {
					List<String> rows = new ArrayList<>();
					StandInCheck.collect(item.getItems(), list.g_treeViewer.getTree().getColumnCount(), rows);
					return String.join("; ", rows);
				}
			}
			return "no row " + key;
		});
	}

	/** The context menu of the row as a right click shows it: its entries' texts (disabled ones in brackets). */
	static String menu(MdBasicListView list, String key) throws Exception {
		return StandInCheck.ui(() -> {
			StandInCheck.select(list, key);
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
