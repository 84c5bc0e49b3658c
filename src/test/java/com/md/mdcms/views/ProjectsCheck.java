package com.md.mdcms.views;

import static com.md.mdcms.views.StandInCheck.print;
import static com.md.mdcms.views.StandInCheck.rows;
import static com.md.mdcms.views.StandInCheck.ui;
import static com.md.mdcms.views.StandInCheck.waitFor;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;

import com.md.mdcms.controller.AttachmentController;
import com.md.mdcms.dialogs.IDialog;
import com.md.mdcms.editors.MdEditorOld;
import com.md.mdcms.dialogs.MultiAttachmentDialog;
import com.md.mdcms.dialogs.Widgets;
import com.md.mdcms.model.IModel;

/**
 * The jobs of the project, task and subtask lists against the stand-in, as a user clicks: each
 * code from a row's context menu, its dialogs answered from this thread; prints
 * "STANDIN-CHECK step: what the views show".
 */
class ProjectsCheck {

	private final StandInCheck standIn;
	private final IWorkbenchPage page;

	ProjectsCheck(StandInCheck standIn, IWorkbenchPage page) {
		this.standIn = standIn;
		this.page = page;
	}

	void run() throws Exception {
		MdProjectView projects = (MdProjectView) standIn.open("PROJLST");
		print("pt project menu", menu(projects, "PRJ001"));
		print("pt project object menu", menu(projects, "ORD100"));
		print("pt link typed", linked(projects));
		print("pt project add", job(projects, "PRJ001", "Add", values("MDPROJ", "PRJ010"), values("MMDSC", "Billing rework")));
		print("pt project add dialog", labels);
		print("pt project copy", job(projects, "PRJ002", "Copy", values("MDPROJ", "PRJ011")));
		print("pt project rename", job(projects, "PRJ011", "Rename", values("NEWPRJ", "PRJ012")));
		print("pt project rename dialog", labels);
		print("pt project add object", job(projects, "PRJ010", "Add object", values("MDAGP", "ORD", "MDLVL", "DEV", "MDOBJA", "RPGLE", "MDOBJN", "ORD120"),
				values("MDOBJT", "*PGM")));
		print("pt project copy object", job(projects, "INV200", "Copy", values("MDOBJN", "INV201")));
		print("pt project save", save(projects, "PRJ010", "Billing and dunning rework"));
		print("pt has objects editor", hasObjectsBox(projects, "PRJ001") + ", " + hasObjectsBox(projects, "PRJ010"));
		print("pt project status", status(projects, "PRJ010", "Closed"));
		print("pt projects", StandInCheck.refreshed(projects));
		print("pt has objects", hasObjects(projects));

		MdBasicListView tasks = opened(projects, "PRJ001", "Tasks");
		print("pt task menu", menu(tasks, "00010"));
		print("pt task add", job(tasks, "00010", "Add", values("MDTASK", "00030"), values("MDDESC", "Print order")));
		print("pt task copy", job(tasks, "00020", "Copy", values("MDTASK", "00040")));
		print("pt task add object", job(tasks, "00020", "Add object", values("MDAGP", "ORD", "MDLVL", "DEV", "MDOBJA", "RPGLE", "MDOBJN", "ORD130", "MDOBJT", "*PGM")));

		MdBasicListView subtasks = opened(tasks, "00010", "Subtasks");
		print("pt subtask menu", menu(subtasks, "00001"));
		IEditorPart subtaskEditor = edit(subtasks, "00001");
		print("pt subtask editor", ui(() -> {
			List<String> rows = new ArrayList<>();
			for (TableItem item : ((MdEditorOld) subtaskEditor).getTableViewer().getTable().getItems()) {
				rows.add(item.getText(0) + "=" + item.getText(2));
			}
			return String.join(", ", rows);
		}));
		print("pt subtask add", job(subtasks, "00001", "Add", values("MDSTSK", "00003"), values("MDDESC", "Order screen test")));
		print("pt subtask copy", job(subtasks, "00002", "Copy", values("MDSTSK", "00004")));
		print("pt subtask add object", job(subtasks, "00002", "Add object", values("MDAGP", "ORD", "MDLVL", "DEV", "MDOBJA", "PF", "MDOBJN", "ORDLIN", "MDOBJT", "*FILE")));
		print("pt subtask remove object", job(subtasks, "ORD110", "Remove from subtask", values()));
		print("pt subtasks", StandInCheck.refreshed(subtasks));
		print("pt task remove object", job(tasks, "ORD110", "Remove from task", values()));
		print("pt task save", save(tasks, "00030", "Print order and invoice"));
		print("pt tasks", StandInCheck.refreshed(tasks));

		MdLinklistView links = (MdLinklistView) opened(projects, "PRJ001", "Links");
		print("pt link menu", menu(links, "00001"));
		print("pt link url", job(links, "00001", "Add URL link", values(), values("MDATTN", "https://example.com/invoices")));
		print("pt link url dialog", labels);
		print("pt link file", job(links, "00001", "Add file link", values("MDATTN", "/tmp/order-spec.txt")));
		print("pt link task", job(links, "00001", "Link project or task", values("MDLPRJ", "PRJ002", "MDLTSK", "00010")));
		print("pt link attachment", job(links, "00001", "Add attachment", values("*FILE", attachment().getPath())));
		print("pt links", StandInCheck.refreshed(links));
		IModel attached = ui(() -> StandInCheck.row(links, "00006"));
		print("pt attachment open", opened(() -> {
			try {
				links.openFile(attached); // a click on its name
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}));
		File folder = Files.createTempDirectory("download").toFile();
		print("pt attachment download", menu(links, "00006").contains("Download attachment,") + " " + download(links, attached, folder));
		print("pt link delete", job(links, "00001", "Delete", values()));
		print("pt links after delete", StandInCheck.refreshed(links));

		MdBasicListView groups = opened(projects, "PRJ001", "Involved groups");
		print("pt groups", rows(groups));
		print("pt group add", job(groups, "DEVELOP", "Add", values("PGGRP", "TESTERS", "MDDESC", "Testers")));
		print("pt groups added", StandInCheck.refreshed(groups));
		MdBasicListView newGroups = opened(projects, "PRJ010", "Involved groups");
		print("pt groups of a new project", rows(newGroups) + " > " + menu(newGroups, null));
		print("pt group added to a new project", job(newGroups, null, "Add", values("PGGRP", "TESTERS", "MDDESC", "Testers")) + " > " + StandInCheck.refreshed(newGroups));
		MdBasicListView times = opened(projects, "PRJ001", "Time entries");
		print("pt time entries", rows(times) + " / " + ui(() -> com.md.mdcms.git.HandOverCheck.labels(times.g_parent)));
		String total = total(times);
		print("pt time entry menu", menu(times, "00001"));
		print("pt time entry add", job(times, "00001", "Add", values("MDTASK", "00010", "MDUSER", "TESTER", "TEDATE", "2024-05-08"), values("TEHRS", "1.50")));
		print("pt time entry add dialog", labels);
		print("pt time entries added", StandInCheck.refreshed(times));
		total += " > " + total(times) + " > " + job(times, "00001", "Add", values("MDTASK", "00020", "MDUSER", "TESTER", "TEDATE", "2024-05-09", "TEHRS", "0.75"));
		StandInCheck.refreshed(times);
		print("pt time entries total", total + " > " + total(times));
		print("pt task time entries", rows(opened(tasks, "00010", "Time entries")));

		print("pt installed object menu", menu(projects, "ORD090"));
		print("pt project copy installed", job(projects, "ORD090", "Copy installed object", values("MDOBJN", "ORD091")));
		print("pt projects copied installed", StandInCheck.refreshed(projects));
		MdBasicListView archiveTasks = opened(projects, "PRJ005", "Tasks");
		print("pt task copy installed", job(archiveTasks, "ORD090", "Copy installed object", values("MDOBJN", "ORD092")));
		print("pt tasks copied installed", StandInCheck.refreshed(archiveTasks));
		print("pt project remove object", job(projects, "INV201", "Remove from project", values()));
		print("pt projects removed object", StandInCheck.refreshed(projects));
		print("pt task typed", typed(standIn.open("TASKLST")));
	}

	/** Add of the task list as a user types it: the project chosen among the proposals of Ctrl+Space; the tasks after. */
	private static String typed(MdBasicListView tasks) throws Exception {
		TypedDialog.click(tasks, "PRJ001", "Add");
		return TypedDialog.answer("OK", "MDPROJ=PRJ00>PRJ002", "MDTASK=00050", "MDDESC=Typed task") + " => " + StandInCheck.refreshed(tasks);
	}

	/** Link project or task of PRJ001's links as a user types it: the projects that the linked project's "..." proposes; Cancel. */
	String linked(MdBasicListView projects) throws Exception {
		MdBasicListView links = opened(projects, "PRJ001", "Links");
		TypedDialog.click(links, "00002", "Link project or task");
		String typed = TypedDialog.answer("Cancel", "MDLPRJ=...PRJ002");
		ui(() -> {
			page.hideView(links);
			return null;
		});
		return typed;
	}

	/**
	 * Clicks the row's menu entry and answers the dialog it opens: the values of its fields, OK;
	 * with more values (the fixes of a mistake the first OK shows), those and OK again; then the
	 * dialogs that follow (a message, a confirmation) with their first button. What was shown.
	 */
	@SafeVarargs
	private static String job(MdBasicListView list, String key, String label, Map<String, String>... values) throws Exception {
		click(list, key, label);
		List<String> shown = new ArrayList<>();
		int answered = 0;
		int quiet = 0;
		for (int i = 0; i < 80 && quiet < 6; i++) {
			Thread.sleep(250);
			int next = answered;
			String text = ui(() -> answer(next < values.length ? values[next] : null));
			if (text != null) {
				shown.add(text);
				answered++;
				quiet = 0;
			} else if (Arrays.stream(Job.getJobManager().find(null)).noneMatch(j -> j.getClass().getName().startsWith("com.md."))) {
				quiet++;
			}
		}
		return String.join(" > ", shown);
	}

	/** The dialog seen at the last look (a dialog is answered from the look after it opened, when its layout is done). */
	private static Shell seen;

	/** The labels of the last dialog answered. */
	private static String labels;

	/** Fills the open dialog's fields with the values (null: none) and presses its OK (Attach, Yes); its class and error, or null when none is open. */
	private static String answer(Map<String, String> values) {
		Shell shell = null;
		for (Shell open : Display.getDefault().getShells()) {
			if (!open.isDisposed() && open.isVisible() && open.getData() instanceof Dialog) {
				shell = open;
			}
		}
		if (shell == null || shell != seen) {
			seen = shell;
			return null;
		}
		Dialog dialog = (Dialog) shell.getData();
		String text = dialog.getClass().getSimpleName();
		labels = com.md.mdcms.git.HandOverCheck.labels(shell);
		if (dialog instanceof MessageDialog) {
			text += " " + shell.getText();
		}
		if (dialog instanceof IDialog && ((IDialog) dialog).getModel() != null && !((IDialog) dialog).getModel().isOk()) {
			text += " (" + ((IDialog) dialog).getModel().getErrorMessage().strip() + ")";
		}
		if (values == null && !(dialog instanceof MessageDialog)) {
			text += " [Cancel]";
			press(shell, "Cancel");
			return text;
		}
		for (Map.Entry<String, String> value : values != null ? values.entrySet() : Set.<Map.Entry<String, String>> of()) {
			if (value.getKey().equals("*RADIO")) {
				radio(shell, value.getValue());
			} else if (dialog instanceof MultiAttachmentDialog) {
				((MultiAttachmentDialog) dialog).getSelectedFiles().add(new File(value.getValue())); // as its file dialog does
			} else {
				set(shell, value.getKey(), value.getValue());
			}
		}
		for (String label : new String[] { "OK", "Attach", "Yes", "Close" }) {
			if (press(shell, label)) {
				return text + " [" + label + "]";
			}
		}
		Button confirm = shell.getDefaultButton(); // e.g. the status change's confirm button
		if (confirm != null && confirm.isEnabled()) {
			text += " [" + confirm.getText() + "]";
			confirm.notifyListeners(SWT.Selection, new Event());
			return text;
		}
		throw new IllegalStateException("no button on " + text + ": " + buttons(shell));
	}

	private static boolean press(Control control, String label) {
		Button button = Widgets.button(control, label);
		if (button != null) {
			button.notifyListeners(SWT.Selection, new Event());
		}
		return button != null;
	}

	private static String buttons(Control control) {
		return Widgets.all(control, Button.class).stream().map(b -> b.getText() + (b.getSelection() ? "*" : "") + (b.isEnabled() ? "" : "(disabled)") + " ").collect(Collectors.joining());
	}

	/** Clicks the dialog's radio button of the given text. */
	private static void radio(Control control, String label) {
		for (Button button : Widgets.all(control, Button.class)) {
			if ((button.getStyle() & SWT.RADIO) != 0 && button.getText().endsWith(label)) {
				button.setSelection(true);
				button.notifyListeners(SWT.MouseUp, new Event());
			}
		}
	}

	/** Types the value into the dialog's field (a text; a drop-down takes the entry it starts). */
	private static void set(Control control, String name, String value) {
		for (Control field : Widgets.all(control, Control.class)) {
			if (!name.equals(field.getData("fieldName"))) {
				continue;
			}
			if (field instanceof Text) {
				((Text) field).setText(value);
			} else if (field instanceof Combo) {
				Combo combo = (Combo) field;
				for (int i = 0; i < combo.getItemCount(); i++) {
					if (combo.getItem(i).startsWith(value)) {
						combo.select(i);
						combo.notifyListeners(SWT.Selection, new Event());
					}
				}
			}
		}
	}

	/**
	 * Opens the row in its editor (View/Edit), types a text into its description field's cell,
	 * saves: the editor and whether it was dirty before and after.
	 */
	private String save(MdBasicListView list, String key, String description) throws Exception {
		IEditorPart editor = edit(list, key);
		return ui(() -> {
			Table table = ((MdEditorOld) editor).getTableViewer().getTable();
			for (TableItem item : table.getItems()) {
				if (item.getText(0).equals("Description")) {
					((MdEditorOld) editor).getTableViewer().editElement(item.getData(), 2);
					Text cell = (Text) table.getChildren()[0]; // the cell's editor
					cell.setText(description);
					cell.notifyListeners(SWT.DefaultSelection, new Event()); // Enter
				}
			}
			boolean dirty = editor.isDirty();
			page.saveEditor(editor, false);
			return editor.getSite().getId() + " " + editor.getTitle() + " dirty before=" + dirty + " after=" + editor.isDirty();
		});
	}

	/** A click on the row's status cell, answering the status change dialog with the new status. */
	private static String status(MdProjectView projects, String key, String status) throws Exception {
		IModel project = ui(() -> StandInCheck.row(projects, key));
		Display.getDefault().asyncExec(() -> {
			projects.g_selectedColumnName = "MMSTS";
			try {
				projects.processLeftMouseClick(project);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		});
		List<String> shown = new ArrayList<>();
		for (int i = 0; i < 40 && shown.isEmpty(); i++) {
			Thread.sleep(250);
			String text = ui(() -> answer(values("*RADIO", status)));
			if (text != null) {
				shown.add(text);
			}
		}
		return String.join(" > ", shown);
	}

	/** Opens the row in its editor as View/Edit does: the editor. */
	private IEditorPart edit(MdBasicListView list, String key) throws Exception {
		click(list, key, "View/Edit");
		return waitFor(() -> page.getActiveEditor(), e -> e != null && e.getEditorInput() instanceof IModel
				&& ((IModel) e.getEditorInput()).getFields().values().stream().anyMatch(f -> key.equals(f.getValue())));
	}

	/** The values in their order (a dialog may clear a field when the one before it changes). */
	private static Map<String, String> values(String... pairs) {
		Map<String, String> values = new LinkedHashMap<>();
		for (int i = 0; i < pairs.length; i += 2) {
			values.put(pairs[i], pairs[i + 1]);
		}
		return values;
	}

	/** A local file to attach. */
	private static File attachment() throws Exception {
		Path file = Files.createTempFile("order-notes", ".txt");
		Files.writeString(file, "Order entry notes");
		return file.toFile();
	}

	/** Runs what opens an editor; the editor's title. */
	private String opened(Runnable open) throws Exception {
		IEditorPart before = ui(page::getActiveEditor);
		Display.getDefault().asyncExec(open);
		IEditorPart editor = waitFor(() -> page.getActiveEditor(), e -> e != null && e != before);
		return editor.getTitle();
	}

	/** ATTDWL after its directory dialog (a native dialog): the files downloaded into the folder. */
	private static String download(MdLinklistView links, IModel attached, File folder) throws Exception {
		ui(() -> {
			new AttachmentController().openDownloadFiles("download", links.g_viewObject, List.of(attached), folder.getPath());
			return null;
		});
		return waitFor(() -> String.join(" ", folder.list()), names -> !names.isEmpty());
	}

	/** The labels of the row's context menu (null: of the list's empty space), as it shows when the row is right-clicked. */
	private static String menu(MdBasicListView list, String key) throws Exception {
		return ui(() -> {
			List<String> labels = new ArrayList<>();
			for (MenuItem item : shown(list, key).getItems()) {
				if (item.getStyle() != SWT.SEPARATOR) {
					labels.add(item.getText() + (item.isEnabled() ? "" : " (disabled)"));
				}
			}
			return String.join(", ", labels);
		});
	}

	private static Menu shown(MdBasicListView list, String key) {
		if (list.g_treeViewer != null) {
			list.g_treeViewer.expandAll();
			list.g_treeViewer.setSelection(key == null ? StructuredSelection.EMPTY : new StructuredSelection(data(list.g_treeViewer.getTree().getItems(), key)));
			list.setTreeViewerSelection();
		} else {
			if (key == null) { // a click into the list's empty space
				list.g_tableViewer.setSelection(StructuredSelection.EMPTY);
				list.setTableViewerSelection();
			}
			for (TableItem item : list.g_tableViewer.getTable().getItems()) {
				for (int c = 0; c < list.g_tableViewer.getTable().getColumnCount(); c++) {
					if (item.getText(c).equals(key)) {
						list.g_tableViewer.setSelection(new StructuredSelection(item.getData()));
						list.setTableViewerSelection();
					}
				}
			}
		}
		Menu menu = (list.g_treeViewer != null ? list.g_treeViewer.getControl() : list.g_tableViewer.getControl()).getMenu();
		menu.notifyListeners(SWT.Show, new Event());
		return menu;
	}

	/** The row (at any depth) with a cell of the given text. */
	private static Object data(TreeItem[] items, String key) {
		for (TreeItem item : items) {
			for (int c = 0; c < Math.max(1, item.getParent().getColumnCount()); c++) {
				if (item.getText(c).equals(key)) {
					return item.getData();
				}
			}
			Object data = data(item.getItems(), key);
			if (data != null) {
				return data;
			}
		}
		return null;
	}

	/** Clicks the enabled entry of the row's context menu (without waiting: a dialog it opens is answered by the caller). */
	private static void click(MdBasicListView list, String key, String label) throws Exception {
		MenuItem item = ui(() -> {
			for (MenuItem entry : shown(list, key).getItems()) {
				if (entry.getText().replace("&", "").equals(label) && entry.isEnabled()) {
					return entry;
				}
			}
			throw new IllegalStateException("no enabled entry " + label + " on " + key);
		});
		Display.getDefault().asyncExec(() -> item.notifyListeners(SWT.Selection, new Event()));
	}

	/** The projects with the Has objects column of their rows: "PROJECT=value, ...". */
	private static String hasObjects(MdBasicListView projects) throws Exception {
		return ui(() -> {
			Tree tree = projects.g_treeViewer.getTree();
			int column = Arrays.stream(tree.getColumns()).map(TreeColumn::getText).toList().indexOf("Has objects");
			return Arrays.stream(tree.getItems()).map(item -> item.getText(0) + "=" + item.getText(column)).collect(Collectors.joining(", "));
		});
	}

	/** The Has objects box of the project's editor, opened with View/Edit: "PROJECT=" and the box's image. */
	private String hasObjectsBox(MdBasicListView projects, String key) throws Exception {
		IEditorPart editor = edit(projects, key);
		return ui(() -> key + "=" + Arrays.stream(((MdEditorOld) editor).getTableViewer().getTable().getItems()).filter(item -> item.getText(0).equals("Has objects"))
				.map(item -> ((com.md.mdcms.model.Field) item.getData()).getCheckboxImagePath()).collect(Collectors.joining()));
	}

	/** The total that the time entries' label shows after their list's name. */
	private static String total(MdBasicListView times) throws Exception {
		return ui(() -> times.g_tableLabel.getText().replaceAll(".* - ", ""));
	}

	/** Clicks the entry that opens a view; the view opened. */
	private MdBasicListView opened(MdBasicListView list, String key, String label) throws Exception {
		IWorkbenchPart before = ui(page::getActivePart);
		click(list, key, label);
		Thread.sleep(500);
		waitFor(() -> Arrays.stream(Job.getJobManager().find(null)).noneMatch(job -> job.getName().startsWith("Opening ")), done -> done);
		IWorkbenchPart part = ui(page::getActivePart);
		if (part == before || !(part instanceof MdBasicListView)) {
			throw new IllegalStateException("no view opened by " + label);
		}
		return (MdBasicListView) part;
	}
}
