/*
 * Exercises the cross-reference list views of a running workbench through a StandInCheck and
 * prints one line per step. It opens views by code, runs row context-menu items, answers the
 * dialogs they open and reads back rows, menus and editors. Context menus are built into a fresh
 * MenuManager by the view's own fillContextMenu, and the chosen item's action is run directly.
 * Dialogs are answered by polling every 250 ms, with buttons pressed asynchronously so that a
 * nested dialog cannot block the polling thread. Waits are based on job names or on com.md. jobs
 * having drained. The steps in run depend on views and favourites left by earlier steps, so their
 * order matters.
 */
package com.md.mdcms.views;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IWorkbenchPart;

import com.md.mdcms.dialogs.Widgets;
import com.md.mdcms.git.HandOverCheck;
import com.md.mdcms.model.IModel;

/**
 * Runs after StandInCheck in the workbench of WorkbenchIT: opens the cross-reference views from
 * the repository tree's nodes, and the views of the xref codes from a row's context menu (the
 * menu built as a right click does, its item run as a click does). Prints
 * "STANDIN-CHECK xref step: what the views show" per step.
 */
public class XrefCheck {

	/**
	 * Shared by every step: it opens views by code, renders their rows, runs code on the UI thread
	 * and waits for conditions.
	 */
	private final StandInCheck check;

	XrefCheck(StandInCheck check) {
		this.check = check;
	}

	void run() throws Exception {
		MdBasicListView objects = check.open("OBJSLST");
		StandInCheck.print("xref objects", check.rows(objects));
		MdBasicListView sources = check.open("SRCSLST");
		StandInCheck.print("xref sources", check.rows(sources));
		MdBasicListView procedures = check.open("OBJPLST");
		StandInCheck.print("xref procedures", check.rows(procedures));
		MdBasicListView fields = check.open("FLDSLST");
		StandInCheck.print("xref field search", check.rows(fields));
		// Prints the ids of the ORDHDR row's menu items, with disabled ones marked.
		StandInCheck.print("xref menu", menu(objects, "ORDHDR|"));
		List<String> opened = new ArrayList<>();
		// Each pair is the row text to select and the menu code to run. Rows match as substrings
		// of their cells joined by '|', so "ORD100|ORDDEV|*PGM" finds the program row and
		// "ORD100|ORDDEV|*MODULE" the module row.
		String[][] subViews = { { "ORDHDR|", "FILOLST" }, { "ORDHDR|", "FLDLST" }, { "ORDHDR|", "KEYLST" }, { "ORDHDR|", "FJNFLST" },
				{ "ORDHDR|", "OVRLST" }, { "ORDHDR|", "JRNALST" }, { "ORD100|ORDDEV|*PGM", "OBJFLST" }, { "INV200|", "OOBJLST" },
				{ "ORD100|ORDDEV|*PGM", "OBJOLST" }, { "ORD100|ORDDEV|*PGM", "OBJCLST" }, { "ORD100|ORDDEV|*PGM", "OBJMLST" },
				{ "ORD100|ORDDEV|*MODULE", "MODOLST" }, { "ORDUTL|", "OBJPLST" }, { "ORD100|ORDDEV|*PGM", "OBJPLSTI" }, { "QRPGLESRC|", "SRCSLST" } };
		for (String[] subView : subViews) {
			// sub turns any failure into text, so one sub-view that fails does not stop the
			// others.
			opened.add(subView[1] + "=" + sub(objects, subView[0], subView[1]));
		}
		StandInCheck.print("xref sub-views", String.join("; ", opened));
		StandInCheck.print("xref journal filter", journalFilter(objects, "UP"));
		opened.clear();
		procedures = check.open("OBJPLST"); // the procedure view of OBJPLSTI took the place of the first
		opened.add("PRCOLST=" + sub(procedures, "ORDUTL|EXP|getOrder", "PRCOLST"));
		opened.add("PRCILST=" + sub(check.open("OBJPLST"), "ORDUTL|EXP|getOrder", "PRCILST"));
		opened.add("SRCOLST=" + sub(sources, "ORDCPY|", "SRCOLST"));
		opened.add("FLDLST=" + sub(fields, "ORDNO|", "FLDLST"));
		StandInCheck.print("xref sub-views of lists", String.join("; ", opened));
		// These codes expand rows in place. Nothing waits between the clicks, and the rows are
		// read once after all six; click throws when an item is missing or disabled.
		for (String[] expand : new String[][] { { "ORDHDR|", "FILOLSTI" }, { "INV200|", "OBJFLSTI" }, { "ORDUTL|", "OOBJLSTI" },
				{ "ORD100|ORDDEV|*PGM", "OBJOLSTI" }, { "ORD100|ORDDEV|*PGM", "OBJMLSTI" }, { "ORD100|ORDDEV|*MODULE", "MODOLSTI" } }) {
			StandInCheck.ui(() -> {
				click(objects, expand[0], expand[1]);
				return null;
			});
		}
		StandInCheck.print("xref expanded", check.rows(objects));
		MdBasicListView stacks = check.open("OBJSLST"); // in place of the first
		for (String[] expand : new String[][] { { "ORDHDR|", "FILOLSTFCS" }, { "ORD100|ORDDEV|*PGM", "OBJOLSTFCS" }, { "INV200|", "OOBJLSTFCS" },
				{ "ORDUTL|", "OBJFLSTFCS" } }) {
			StandInCheck.ui(() -> {
				click(stacks, expand[0], expand[1]);
				return null;
			});
			// Each expansion waits until its "Open full call stack" job has left the job manager
			// before the next click.
			StandInCheck.waitFor(() -> Arrays.stream(Job.getJobManager().find(null)).noneMatch(job -> job.getName().startsWith("Open full call stack")), done -> done);
		}
		StandInCheck.print("xref full stack", check.rows(stacks));
		StandInCheck.print("xref refresh", answered(stacks, "ORDHDR|", "REFRESH") + check.rows(stacks));
		StandInCheck.print("xref update", answered(stacks, "ORD100|ORDDEV|*PGM", "XREFUPD"));
		StandInCheck.print("xref process flow report", answered(stacks, "ORD100|ORDDEV|*PGM", "PFRDET", "Generate"));
		StandInCheck.print("xref relational dependencies", answered(stacks, "ORDHDR|", "PRDDET", "Print"));
		// The favourites file is read after Save, so the line shows what the dialog wrote.
		StandInCheck.print("xref favourites", answered(stacks, "ORDHDR|", "FAVOURITES", "Save") + String.join(",", java.nio.file.Files.readAllLines(
				new java.io.File(com.md.mdcms.MdPlugin.MDCMS_FOLDER_PATH_PERM, "FAVOURITES_X.OBJS.LST.favourites").toPath())));
		// Lists the fieldName of each tree column, then clicks ORDHDR's FLDLST cell while the
		// program row is selected.
		StandInCheck.print("xref favourite column", StandInCheck.ui(() -> Arrays.stream(stacks.g_treeViewer.getTree().getColumns())
				.map(c -> String.valueOf(c.getData("fieldName"))).collect(java.util.stream.Collectors.joining(","))) + " > " + favourite(stacks, "ORDHDR|", "ORD100|ORDDEV|*PGM", "FLDLST"));
		MdBasicListView members = check.open("SRCSLST");
		StandInCheck.print("xref compare", opened(members, "ORD100|", "COMPARE"));
		// The " & " separator of select makes COMPARE1 run with two rows selected.
		StandInCheck.print("xref compare with each other", opened(members, "ORD100| & ORDUTL|", "COMPARE1"));
		StandInCheck.print("xref service entry point", serviceEntryPoint(stacks, "ORD100|ORDDEV|*PGM"));
		StandInCheck.print("xref attributes", answered(stacks, "ORD100|ORDDEV|*PGM", "ATTRIB") + "> " + editor(stacks));
		StandInCheck.print("xref external references", sub(stacks, "ORD100|ORDDEV|*PGM", "EXTREF"));
		// with the user's connection of the Remote System Explorer: the member in its editor
		StandInCheck.print("xref view source", opened(members, "ORD100|", "VIEWSRC"));
		// an X-Analysis favourite kept from a time when the server allowed it (as imported preferences may hold it)
		java.nio.file.Path favourites = new java.io.File(com.md.mdcms.MdPlugin.MDCMS_FOLDER_PATH_PERM, "FAVOURITES_X.OBJS.LST.favourites").toPath();
		// The line is appended straight to the file, and the view is reopened next so that it has
		// to load the line; the entry ends with \r.
		java.nio.file.Files.writeString(favourites, "XAINIT;Initialize X-Analysis;xahelp.gif;X.OBJS.LST\r", java.nio.file.StandardOpenOption.APPEND);
		MdBasicListView reopened = check.open("OBJSLST");
		String menu = menu(reopened, "ORD100|ORDDEV|*PGM");
		// Compares how many XA items the view offers for X.OBJS.LST with how many reach the menu,
		// and what a click on the XAINIT cell opens. answered with a null code only collects the
		// dialogs that show meanwhile.
		StandInCheck.print("xref x-analysis", "offered " + StandInCheck.ui(() -> reopened.g_optionlistItemsMap.get("X.OBJS.LST").stream()
				.filter(i -> i.getId().startsWith("XA")).count()) + ", in the menu " + Arrays.stream(menu.split(" ")).filter(id -> id.startsWith("XA")).count()
				+ ", its favourite's column " + favourite(reopened, "ORD100|ORDDEV|*PGM", "ORD100|ORDDEV|*PGM", "XAINIT") + answered(reopened, null, null));
		StandInCheck.print("xref report typed", typed(check.open("RPTOLST")));
	}

	/** Export of a report output as a user types it: the user chosen among the proposals of its "..." button. */
	private static String typed(MdBasicListView reports) throws Exception {
		// A "FEUSR=Q...QSECOFR" field types "Q", opens assist through the field's "..." button and
		// picks QSECOFR before Export is pressed.
		TypedDialog.click(reports, "RPT0001", "Export");
		return TypedDialog.answer("Export", "FEUSR=Q...QSECOFR");
	}

	/**
	 * Journal analysis of the file ORDHDR from its row's context menu; the filter's entry type
	 * typed in and the view's Filter button pressed as a click does: the rows before > after.
	 */
	private String journalFilter(MdBasicListView objects, String entryType) throws Exception {
		// sub leaves the journal view active, and the next line takes it as the view to filter.
		sub(objects, "ORDHDR|", "JRNALST");
		MdBasicListView journal = StandInCheck.ui(() -> (MdBasicListView) objects.getSite().getPage().getActivePart());
		String before = check.rows(journal);
		StandInCheck.ui(() -> {
			// Controls are found by their data: fieldId FJACT for the entry type and REQUESTCODE
			// FILTER for the button; every match is set or pressed.
			for (Control control : Widgets.all(journal.g_parent, Control.class)) {
				if (control instanceof Text && "FJACT".equals(control.getData("fieldId"))) {
					((Text) control).setText(entryType);
				}
			}
			for (Control control : Widgets.all(journal.g_parent, Control.class)) {
				if (control instanceof Button && "FILTER".equals(control.getData("REQUESTCODE"))) {
					// MouseDown is sent rather than Selection, as the first event of a click.
					control.notifyListeners(SWT.MouseDown, new Event());
				}
			}
			return null;
		});
		// The rows are read again only after the "Refreshing view" job is gone.
		StandInCheck.waitFor(() -> Arrays.stream(Job.getJobManager().find(null)).noneMatch(job -> job.getName().startsWith("Refreshing view")), done -> done);
		return before + " > " + check.rows(journal);
	}

	/** Runs the code's menu item on the rows as a click does: the editor that opens (as ObjectsCheck describes it: a compare editor's two sides). */
	private String opened(MdBasicListView list, String rows, String code) throws Exception {
		String shown = answered(list, rows, code);
		return shown + "> " + StandInCheck.ui(() -> {
			org.eclipse.ui.IEditorPart editor = list.getSite().getPage().getActiveEditor();
			// With no active editor the result is "no editor" instead of a description.
			return editor == null ? "no editor" : ObjectsCheck.describe(editor);
		});
	}

	/** The active editor's title and its text's lines, joined by '|'. */
	private static String editor(MdBasicListView list) throws Exception {
		return StandInCheck.ui(() -> {
			org.eclipse.ui.IEditorPart editor = list.getSite().getPage().getActiveEditor();
			if (!(editor instanceof org.eclipse.ui.texteditor.ITextEditor)) {
				// A null editor or one that is not a text editor is returned as String.valueOf, so
				// "null" when none is active.
				return String.valueOf(editor);
			}
			org.eclipse.ui.texteditor.ITextEditor text = (org.eclipse.ui.texteditor.ITextEditor) editor;
			return editor.getTitle() + ": " + String.join("|", text.getDocumentProvider().getDocument(editor.getEditorInput()).get().lines().toList());
		});
	}

	/**
	 * A click into the row's cell of the favourite column (the code), as a user clicks it while
	 * another row is selected: the mouse down on the cell, the row selected, the mouse up. The view
	 * that opens and its rows.
	 */
	private String favourite(MdBasicListView list, String row, String selected, String code) throws Exception {
		IWorkbenchPart before = StandInCheck.ui(() -> {
			// The target row's model is captured first, then the other row is selected, so the
			// mouse down lands on a row that is not the current selection.
			select(list, row);
			IModel model = (IModel) list.g_treeViewer.getStructuredSelection().getFirstElement();
			select(list, selected); // the row selected before the click
			org.eclipse.swt.widgets.Tree tree = list.g_treeViewer.getTree();
			// testFindItem maps the model back to its TreeItem so that the cell bounds can be
			// read.
			TreeItem item = (TreeItem) list.g_treeViewer.testFindItem(model);
			// orElseThrow fails with NoSuchElementException when no column has the code as its
			// fieldName.
			int column = Arrays.asList(tree.getColumns()).indexOf(Arrays.stream(tree.getColumns()).filter(c -> code.equals(c.getData("fieldName"))).findFirst().orElseThrow());
			Event down = new Event();
			down.button = 1;
			down.count = 1;
			// Two pixels inside the cell's top-left corner, so that the point falls in that row
			// and column.
			down.x = item.getBounds(column).x + 2;
			down.y = item.getBounds(column).y + 2;
			tree.notifyListeners(SWT.MouseDown, down);
			// The active part is captured after the mouse down; if it is the same part after the
			// wait, nothing new opened.
			IWorkbenchPart active = list.getSite().getPage().getActivePart();
			// The row is selected between mouse down and mouse up, in the order a real click
			// produces.
			list.g_treeViewer.setSelection(new StructuredSelection(model));
			tree.notifyListeners(SWT.MouseUp, down);
			return active;
		});
		StandInCheck.waitFor(() -> Arrays.stream(Job.getJobManager().find(null)).noneMatch(job -> job.getName().startsWith("Opening ")), done -> done);
		IWorkbenchPart part = StandInCheck.ui(() -> list.getSite().getPage().getActivePart());
		return part == before || !(part instanceof MdBasicListView) ? "no view" : part.getClass().getSimpleName() + " " + check.rows((MdBasicListView) part);
	}

	/**
	 * IBMISEP on the program's row, with the user's connection of the Remote System Explorer to the
	 * host (the file that run-workbench.sh writes): the debugger's messages, the service entry points
	 * its view lists, and the row's menu afterwards.
	 */
	private String serviceEntryPoint(MdBasicListView list, String row) throws Exception {
		// The service entry point view is read after the dialogs of the run have been answered.
		String shown = answered(list, row, "IBMISEP");
		String listed = StandInCheck.ui(() -> {
			// findView returns null when that view is not open, which is reported as "no view".
			org.eclipse.ui.IViewPart view = list.getSite().getPage().findView("com.ibm.etools.systems.as400.debug.ui.sbreak.view.PhantomServiceEntryPointTableView");
			return view == null ? "no view" : Arrays.stream(((com.ibm.etools.iseries.debug.internal.ui.sep.PhantomServiceEntryPointTableView) view).getViewer().getTable().getItems())
					.map(TableItem::getText).collect(java.util.stream.Collectors.joining("; "));
		});
		return shown + "> " + listed + " > " + menu(list, row);
	}

	/**
	 * Runs the code's menu item on the row as a click does, answering each dialog that opens (its
	 * field OUTQ filled, a favourites dialog's first item "Fields in file" ticked) with the first
	 * of the buttons, else OK or Close, until no job runs and no dialog is open: the dialogs' titles
	 * and messages with the button pressed (code null: no click, the dialogs that show meanwhile).
	 */
	private String answered(MdBasicListView list, String row, String code, String... buttons) throws Exception {
		// Synchronized, because the posted runnable may add an exception text from the UI thread
		// while this thread adds answers.
		List<String> shown = java.util.Collections.synchronizedList(new ArrayList<>());
		Display.getDefault().asyncExec(() -> {
			try {
				// The click is posted so that a modal dialog it opens cannot block this thread; a
				// missing or disabled item is recorded as the exception's text.
				if (code != null) {
					click(list, row, code);
				}
			} catch (RuntimeException e) {
				shown.add(e.toString());
			}
		});
		int quiet = 0;
		// The loop makes at most 40 looks of 250 ms, about 10 s, and ends after four idle looks in
		// a row with no com.md. job.
		for (int i = 0; i < 40 && quiet < 4; i++) {
			Thread.sleep(250);
			String answered = StandInCheck.ui(() -> answer(buttons));
			if (answered != null) {
				shown.add(answered);
				quiet = 0;
			} else if (Arrays.stream(Job.getJobManager().find(null)).noneMatch(j -> j.getClass().getName().startsWith("com.md."))) {
				quiet++;
			}
		}
		// The trailing space lets callers append more text directly.
		return String.join(" > ", shown) + " ";
	}

	/**
	 * Answers the active dialog once. It records its class and title, plus the labels of a message
	 * dialog, and fills its fields. It then picks the first existing button among the requested
	 * labels, then OK, then Close, and closes the shell when none exists.
	 */
	private static String answer(String[] buttons) {
		Shell shell = com.md.mdcms.dialogs.Widgets.dialog();
		if (shell == null) {
			return null;
		}
		// The shell's data is expected to be a JFace Dialog.
		Dialog dialog = (Dialog) shell.getData();
		String text = dialog.getClass().getSimpleName() + " " + shell.getText() + (dialog instanceof MessageDialog ? ": " + HandOverCheck.labels(shell) : "");
		if (dialog instanceof com.md.mdcms.dialogs.FavouritesDialog) {
			// Counts the XA items among all tables of the favourites dialog.
			text += " XA codes " + com.md.mdcms.dialogs.Widgets.all(shell, Table.class).stream().flatMap(table -> Arrays.stream(table.getItems()))
					.filter(item -> item.getData() instanceof com.md.mdcms.model.Item && ((com.md.mdcms.model.Item) item.getData()).getId().startsWith("XA")).count();
		}
		fill(shell);
		Button button = null;
		for (String label : buttons) {
			// Once a button is found it is kept, so the order of the labels sets their priority.
			button = button != null ? button : HandOverCheck.button(shell, label);
		}
		for (String label : new String[] { "OK", "Close" }) {
			button = button != null ? button : HandOverCheck.button(shell, label);
		}
		if (button == null) {
			shell.close();
			return text + " [closed]";
		}
		text += " [" + button.getText() + "]";
		Button pressed = button;
		// pressed after this call: a dialog that the button opens must not block the check's thread
		Display.getDefault().asyncExec(() -> pressed.notifyListeners(SWT.Selection, new Event()));
		return text;
	}

	/** Types QPRINT into the field OUTQ; ticks the favourite "Fields in file" as its check box does. */
	private static void fill(Control control) {
		// Walks the whole widget tree recursively through Composite children.
		if (control instanceof Text && "OUTQ".equals(control.getData("fieldName"))) {
			((Text) control).setText("QPRINT");
		}
		if (control instanceof Table) {
			for (TableItem item : ((Table) control).getItems()) {
				// The model item with id FLDLST is marked directly; the check box widget itself is
				// not changed.
				if (item.getData() instanceof com.md.mdcms.model.Item && "FLDLST".equals(((com.md.mdcms.model.Item) item.getData()).getId())) {
					((com.md.mdcms.model.Item) item.getData()).setFavourite(true);
				}
			}
		}
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				fill(child);
			}
		}
	}

	/** Runs the code's item of the row's context menu; the view it opens and its rows, or the failure. */
	private String sub(MdBasicListView parent, String row, String code) {
		try {
			// The active part is read in the same UI run as the click, before any opening job
			// finishes, so a different part afterwards is the newly opened view.
			IWorkbenchPart before = StandInCheck.ui(() -> {
				click(parent, row, code);
				return parent.getSite().getPage().getActivePart();
			});
			// Waits until no job named "Opening ..." remains.
			StandInCheck.waitFor(() -> Arrays.stream(Job.getJobManager().find(null)).noneMatch(job -> job.getName().startsWith("Opening ")), done -> done);
			IWorkbenchPart part = StandInCheck.ui(() -> parent.getSite().getPage().getActivePart());
			if (part == before || !(part instanceof MdBasicListView)) {
				return "no view";
			}
			return part.getClass().getSimpleName() + " " + check.rows((MdBasicListView) part);
		} catch (Exception e) {
			// Any failure, including click's IllegalStateException, becomes the returned text.
			return e.toString();
		}
	}

	/** Selects the row whose cells contain the text, builds its context menu and runs the code's item. */
	private static void click(MdBasicListView list, String row, String code) {
		select(list, row);
		// The menu is built fresh on each call, so item enablement reflects the selection just
		// made.
		MenuManager menu = contextMenu(list);
		IContributionItem item = menu.find(code);
		if (!(item instanceof ActionContributionItem)) {
			throw new IllegalStateException("no menu item " + code + " in " + ids(menu));
		}
		IAction action = ((ActionContributionItem) item).getAction();
		if (!action.isEnabled()) {
			throw new IllegalStateException("menu item " + code + " disabled");
		}
		// The action is run directly rather than through a menu widget.
		action.run();
	}

	private String menu(MdBasicListView list, String row) throws Exception {
		return StandInCheck.ui(() -> {
			select(list, row);
			return ids(contextMenu(list));
		});
	}

	private static MenuManager contextMenu(MdBasicListView list) {
		MenuManager menu = new MenuManager();
		// Views that are neither tree nor table xref views are cast to MdXrefSourceViews.
		if (list instanceof MdXrefObjectTreeViews) {
			((MdXrefObjectTreeViews) list).fillContextMenu(menu);
		} else if (list instanceof MdXrefObjectTableViews) {
			((MdXrefObjectTableViews) list).fillContextMenu(menu);
		} else {
			((MdXrefSourceViews) list).fillContextMenu(menu);
		}
		return menu;
	}

	private static String ids(MenuManager menu) {
		List<String> ids = new ArrayList<>();
		for (IContributionItem item : menu.getItems()) {
			// Separators and other items that are not actions are left out.
			if (item instanceof ActionContributionItem) {
				ids.add(item.getId() + (((ActionContributionItem) item).getAction().isEnabled() ? "" : "(disabled)"));
			}
		}
		return String.join(" ", ids);
	}

	/** Selects the rows (texts joined by " & ") whose cells, joined by '|', contain the text, as a click does. */
	private static void select(MdBasicListView list, String rows) {
		List<IModel> models = new ArrayList<>();
		// Only top-level tree items are searched.
		Item[] items = list.g_treeViewer != null ? list.g_treeViewer.getTree().getItems() : list.g_tableViewer.getTable().getItems();
		for (String row : rows.split(" & ")) {
			IModel model = null;
			for (Item item : items) {
				StringBuilder cells = new StringBuilder();
				int columns = item instanceof TreeItem ? ((TreeItem) item).getParent().getColumnCount() : ((TableItem) item).getParent().getColumnCount();
				// Math.max keeps at least column 0 when the control has no columns.
				for (int c = 0; c < Math.max(columns, 1); c++) {
					cells.append(item instanceof TreeItem ? ((TreeItem) item).getText(c) : ((TableItem) item).getText(c)).append('|');
				}
				// For each row text, the first item whose joined cells contain it wins. For
				// example, "ORD100|ORDDEV|*PGM|…|" contains "ORD100|ORDDEV|*PGM".
				if (model == null && cells.toString().contains(row)) {
					model = (IModel) item.getData();
				}
			}
			if (model == null) {
				// A row text that matches no item fails the whole selection before anything is
				// selected.
				throw new IllegalStateException("no row " + row);
			}
			models.add(model);
		}
		StandInCheck.select(list, models);
	}
}
