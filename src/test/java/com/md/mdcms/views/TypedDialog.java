/*
 * Drives a dialog through SWT events the way a typing user would, so that a test can record what
 * each step shows. click posts a row's context-menu entry to the UI thread and returns at once.
 * answer then polls every 250 ms for the active dialog. It types the requested fields through
 * type, presses the requested button, and keeps answering the dialogs that follow until the
 * com.md. jobs have been idle for six looks. type finds a field by its fieldName data, can open
 * the content-assist popup, and pages through the popup's table until the wanted proposal is
 * listed.
 */
package com.md.mdcms.views;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.PopupDialog;
import org.eclipse.jface.fieldassist.IContentProposal;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolItem;

import com.md.mdcms.dialogs.Widgets;
import com.md.mdcms.git.HandOverCheck;

/**
 * Answers a dialog as a user types into it: its fields typed with key events, a field's
 * content-assist proposal chosen from the popup that Ctrl+Space or its "..." button opens, then its
 * button pressed; the dialogs that follow answered with OK, Yes or Close.
 */
final class TypedDialog {

	private TypedDialog() {
	}

	/**
	 * Clicks the entry with the label of the row's context menu as a click does (the row selected
	 * first), not waiting for what it opens.
	 */
	static void click(MdBasicListView list, String key, String label) {
		// Posted rather than run, so the caller gets control back before a modal dialog opened by
		// the entry starts its own event loop; answer then finds that dialog by polling.
		Display.getDefault().asyncExec(() -> {
			try {
				// A row that cannot be selected is printed as a failure, and the menu is never
				// touched.
				StandInCheck.select(list, key);
			} catch (IllegalStateException e) {
				StandInCheck.print("failed", e.getMessage());
				return;
			}
			// Tree views carry the menu on the tree control and table views on the table control,
			// so exactly one of the two viewers is expected to be set.
			Menu menu = (list.g_treeViewer != null ? list.g_treeViewer.getControl() : list.g_tableViewer.getControl()).getMenu();
			// Show lets the menu's show listeners fill and enable its items, as opening it with
			// the mouse does; Hide afterwards undoes that once the entry has been looked up.
			menu.notifyListeners(SWT.Show, new Event());
			// Mnemonic markers are dropped before comparing, so "E&xport" matches "Export"; a
			// disabled entry counts as missing.
			MenuItem item = Arrays.stream(menu.getItems()).filter(i -> i.getText().replace("&", "").equals(label) && i.isEnabled()).findFirst().orElse(null);
			menu.notifyListeners(SWT.Hide, new Event());
			if (item == null) {
				StandInCheck.print("failed", "no entry " + label + " on " + key);
			} else {
				item.notifyListeners(SWT.Selection, new Event());
			}
		});
	}

	/**
	 * Waits for the dialog that the caller opened, types its fields ("FIELD=value"; "FIELD=start>choice":
	 * the start typed, Ctrl+Space pressed and the proposal of the choice clicked twice in its popup,
	 * scrolled to the next pages until it shows the choice;
	 * "FIELD=start...choice": the same through the field's "..." button) and presses the button; the
	 * dialogs that follow get OK, Yes or Close. The dialogs: class, title, the fields' texts after
	 * typing (with the proposals shown), the labels of a message, the button pressed.
	 */
	static String answer(String button, String... fields) throws Exception {
		List<String> shown = new ArrayList<>();
		// seen[0] holds the shell found at the last look and seen[1] the last shell answered; an
		// array is used because the lambda can only capture effectively final locals.
		Shell[] seen = { null, null };
		int quiet = 0;
		// The loop makes at most 120 looks of 250 ms, about 30 s; it ends early after six looks in
		// a row with no dialog answered and no com.md. job present, about 1.5 s of quiet.
		for (int i = 0; i < 120 && quiet < 6; i++) {
			Thread.sleep(250);
			String answered = StandInCheck.ui(() -> {
				Shell shell = Widgets.dialog();
				// A shell is answered only at the second consecutive look that finds it, so each
				// new dialog is skipped once.
				if (shell == null || shell != seen[0]) {
					seen[0] = shell; // answered at the next look, its layout done
					return null;
				}
				String text = shell.getData().getClass().getSimpleName() + " " + shell.getText();
				// Only the first dialog answered gets the fields typed; every later one has its
				// message labels recorded instead.
				String[] typed = seen[1] == null ? fields : new String[0];
				// The first dialog gets the requested button. The same shell met again gets
				// Cancel, so that it cannot be answered forever. Any other shell gets the first of
				// OK, Yes and Close that exists.
				String[] buttons = seen[1] == null ? new String[] { button } : shell == seen[1] ? new String[] { "Cancel" } : new String[] { "OK", "Yes", "Close" };
				seen[1] = shell;
				text += typed.length == 0 ? ": " + HandOverCheck.labels(shell) : "";
				for (String field : typed) {
					text += " " + type(shell, field);
				}
				for (String label : buttons) {
					Button pressed = HandOverCheck.button(shell, label);
					if (pressed != null) {
						pressed.notifyListeners(SWT.Selection, new Event());
						return text + " [" + label + "]";
					}
				}
				return text + " [no button]";
			});
			if (answered != null) {
				shown.add(answered);
				quiet = 0;
			} else if (Arrays.stream(Job.getJobManager().find(null)).noneMatch(j -> j.getClass().getName().startsWith("com.md."))) {
				quiet++;
			}
		}
		return String.join(" > ", shown);
	}

	/** The texts of the proposals (a virtual table's items get their proposals as they are read). */
	private static String listed(Table proposals) {
		return Arrays.stream(proposals.getItems()).map(TableItem::getText).collect(Collectors.joining(", "));
	}

	/** The index of the listed proposal whose content is the choice, else -1. */
	private static int chosen(Table proposals, String choice) {
		// Linear scan over the items' data; items whose data is not an IContentProposal are passed
		// over.
		for (int i = 0; i < proposals.getItemCount(); i++) {
			Object proposal = proposals.getItem(i).getData();
			if (proposal instanceof IContentProposal && choice.equals(((IContentProposal) proposal).getContent())) {
				return i;
			}
		}
		return -1;
	}

	/** Types the field's value as described at answer: "FIELD=text after" (and "[proposals]" where chosen). */
	static String type(Shell shell, String field) {
		// The field must contain '='; the name ends at the first one.
		String name = field.substring(0, field.indexOf('='));
		java.util.regex.Matcher assist = java.util.regex.Pattern.compile(">|\\.\\.\\.").matcher(field); // also after an empty start
		// The marker is searched from just after '='. For "FEUSR=Q...QSECOFR", the search starts
		// at 6 and matches at 7, so value is {"Q", "...QSECOFR"}.
		String[] value = assist.find(name.length() + 1) ? new String[] { field.substring(name.length() + 1, assist.start()), field.substring(assist.start()) }
				: new String[] { field.substring(name.length() + 1) };
		// Only visible Text or Combo controls whose fieldName data equals the name qualify; the
		// first one found is used.
		Control control = Widgets.find(shell, Control.class, c -> (c instanceof Text || c instanceof Combo) && name.equals(c.getData("fieldName")) && c.isVisible());
		if (control == null) {
			// The names offered in the message come from Text controls only.
			return name + " (no field among " + Widgets.all(shell, Text.class).stream().map(c -> c.getData("fieldName")).filter(n -> n != null).toList() + ")";
		}
		String text = Widgets.type(control, value[0]);
		if (value.length == 1) {
			return name + "=" + text;
		}
		if (value[1].startsWith(">")) {
			// The ">" marker opens assist with Ctrl+Space sent to the field. The "..." marker
			// clicks the ToolItem stored under toolItemCa; without one, the popup is still looked
			// for.
			Widgets.key(control, SWT.CTRL, ' ');
		} else if (control.getData("toolItemCa") instanceof ToolItem) {
			((ToolItem) control.getData("toolItemCa")).notifyListeners(SWT.Selection, new Event()); // a click on it
		}
		// The popup is taken from any visible shell whose data is a PopupDialog, and its first
		// Table holds the proposals.
		Table proposals = Arrays.stream(Display.getDefault().getShells()).filter(s -> s.getData() instanceof PopupDialog && s.isVisible())
				.map(s -> Widgets.find(s, Table.class, t -> true)).filter(t -> t != null).findFirst().orElse(null);
		if (proposals == null) {
			return name + "=" + text + " (no proposals)";
		}
		// Only the leading marker is removed, so "...QSECOFR" gives the choice "QSECOFR".
		String choice = value[1].replaceFirst("^(>|\\.\\.\\.)", "");
		String listed = listed(proposals);
		// Paging stops when the choice is listed, when a scroll added no items (the count is not
		// above the last count), or when no vertical bar shows. shown starts at 0, so the first
		// scroll always happens if the choice is missing and the bar is visible.
		for (int shown = 0; chosen(proposals, choice) < 0 && proposals.getItemCount() > shown && proposals.getVerticalBar().isVisible(); listed = listed(proposals)) {
			// not on the first page: the scroll bar dragged to its end (as its move reports it), which asks for the next page
			shown = proposals.getItemCount();
			ScrollBar bar = proposals.getVerticalBar();
			// Maximum minus thumb is the furthest position the bar allows; for example, maximum
			// 100 and thumb 20 give 80.
			bar.setSelection(bar.getMaximum() - bar.getThumb());
			bar.notifyListeners(SWT.Selection, new Event());
		}
		if (chosen(proposals, choice) >= 0) {
			proposals.setSelection(chosen(proposals, choice));
			proposals.notifyListeners(SWT.DefaultSelection, new Event()); // a double click
		}
		// The marker is recovered as value[1] without the choice. For "Q" and "...QSECOFR" the
		// line reads "FEUSR=Q...[listed]=" followed by the field's final text.
		return name + "=" + value[0] + value[1].substring(0, value[1].length() - choice.length()) + "[" + listed + "]=" + ((Text) control).getText();
	}
}
