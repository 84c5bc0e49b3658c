/*
 * Drives the repository view and its list views from a thread other than the UI thread, as a user
 * would: it adds and connects a repository, opens list views from the tree's nodes, filters, adds,
 * edits, copies, renames and deletes through the controllers and editors, and prints one line per
 * step. Every widget access goes through ui, which runs a Callable synchronously on the display
 * thread, while waitFor and settled poll from this thread so that jobs and UI events can proceed
 * between polls. connect must run first, because it sets view and repository, which open,
 * openAllNodes and the later checks read. The steps share server data and must run in the order of
 * run.
 */
package com.md.mdcms.views;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.Twistie;

import com.md.mdcms.MdPlugin;
import com.md.mdcms.controller.AddController;
import com.md.mdcms.controller.CopyController;
import com.md.mdcms.controller.DeleteController;
import com.md.mdcms.controller.EditorController;
import com.md.mdcms.controller.RenameController;
import com.md.mdcms.dialogs.AddModelDialog;
import com.md.mdcms.dialogs.Widgets;
import com.md.mdcms.editors.MdEditorOld;
import com.md.mdcms.editors.ProjTaskEditorOld;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.ITreeObject;
import com.md.mdcms.model.OptionListItem;
import com.md.mdcms.model.PendingObject;
import com.md.mdcms.model.Repository;

/**
 * Runs in the workbench of WorkbenchIT, connected to the IBM i stand-in that the test started on
 * 127.0.0.1: adds a repository through the view's Add and its dialog, connects it with the view's Connect
 * action, opens the list views as the tree's nodes do (each node once), types a filter of the objects
 * list, changes the user groups,
 * opens a project's editor, copies and renames a project, pages the levels, changes a project's
 * description and custom field in its editor. Prints one line
 * "STANDIN-CHECK step: what the views show" per step. It is a fragment's class in the package of the
 * views, so it reaches their protected fields and actions.
 */
public class StandInCheck {

	/**
	 * Workbench page used to show views, read the active part or editor, and save or close
	 * editors.
	 */
	final IWorkbenchPage page;
	/**
	 * Repository view set by connect(); open() sets and clears its g_currentSelectedObject around
	 * each node's action.
	 */
	MdRepositoryView view;
	/**
	 * Connected repository whose child nodes open() and openAllNodes() search; null until
	 * connect() has run.
	 */
	Repository repository;

	public StandInCheck(IWorkbenchPage page) {
		this.page = page;
	}

	/**
	 * Steps run in a fixed order because later ones depend on earlier ones: the copy renames
	 * PRJ003, which the copy step itself creates, and the later check classes receive this object
	 * with its view and repository already set.
	 */
	public void run() {
		try {
			connect();
			// expandAll comes before texts so that nested nodes have items to print, not just the
			// top level.
			print("tree", ui(() -> {
				view.getTreeViewer().expandAll();
				return texts(view.getTreeViewer().getTree().getItems());
			}));
			com.md.mdcms.preferences.RepositoryImportCheck.run();
			MdBasicListView objects = open("OBJLST");
			print("objects", rows(objects));
			print("objects filter", filtered(objects, "FDESC", "Order entry"));
			print("projects", rows(open("PROJLST")));
			print("tasks", rows(open("TASKLST")));
			changeUserGroups((MdUserGroupsView) open("UGRPLST"));
			openAllNodes();
			copyAndRenameProject((MdProjectView) open("PROJLST"));
			openReleasePackage((MdRFPView) open("RFPLST"));
			pageLevels(open("LVLLST"));
			describeProject((MdProjectView) open("PROJLST"));
			com.md.mdcms.git.HandOverCheck.run();
			new XrefCheck(this).run();
			new ProjectsCheck(this, page).run();
			new ReleasePackagesCheck(this).run();
			new ScmCheck(this).run();
			new ObjectsCheck(this, page).run();
			new TypesCheck(this).run();
			new SettingsCheck(this).run();
		} catch (Throwable e) {
			e.printStackTrace();
			print("failed", e.toString());
		}
	}

	/**
	 * The repository view's Add: its dialog filled and OK pressed as a user does, first with the
	 * nickname of the repository that the add then stores, again with that nickname taken (the
	 * dialog stays open with the message, then Cancel); Connect on the added repository.
	 */
	private void connect() throws Exception {
		// showView has to run on the UI thread, so the view reference is fetched through ui.
		view = ui(() -> (MdRepositoryView) page.showView(MdRepositoryView.ID));
		print("add repository", addRepository("stand-in", "TESTER", false));
		// The same nickname is added a second time, so this line prints the tree unchanged plus
		// the dialog's error message.
		print("add repository again", addRepository("stand-in", "TESTER", false));
		repository = connect("stand-in");
		print("connected", String.valueOf(repository.hasValidSessionId()));
		// Waits until the first child of the repository is an OptionListItem, meaning the option
		// nodes have loaded after Connect; open() and actionItems() search those nodes.
		waitFor(() -> repository.hasChildren() && repository.getChildren()[0] instanceof OptionListItem, ok -> ok);
	}

	/**
	 * Runs the view's Add, fills its dialog for the stand-in (password "secret") and presses OK: the
	 * repositories shown, then a message that keeps the dialog open (which is then cancelled).
	 */
	String addRepository(String nickname, String user, boolean defaultRepository) throws Exception {
		// asyncExec lets this thread go on while the action runs on the UI thread; syncExec might
		// not return while a dialog the action opened stays open.
		Display.getDefault().asyncExec(view.actionAdd::run);
		// The dialog's shell is recognised by its data being an AddModelDialog and by being
		// visible; the poll repeats until it appears or 30 seconds pass.
		Shell shell = waitFor(() -> Arrays.stream(Display.getDefault().getShells()).filter(s -> s.getData() instanceof AddModelDialog && s.isVisible()).findFirst().orElse(null),
				found -> found != null);
		String message = ui(() -> {
			AddModelDialog dialog = (AddModelDialog) shell.getData();
			// Each pair is a key of the dialog's G_uiObjects map and the text typed into that
			// widget.
			String[][] typed = { { "nickname", nickname }, { "host", "127.0.0.1" }, { "userId", user }, { "password", "secret" }, { "environment", "PRD" } };
			for (String[] field : typed) {
				((Text) dialog.getG_uiObjects().get(field[0])).setText(field[1]);
			}
			Button checkbox = (Button) dialog.getG_uiObjects().get("defaultRepository");
			// The checkbox is changed only when its state differs, and a Selection event is sent
			// by hand because SWT's setSelection does not notify listeners, so otherwise the
			// dialog would not see the change.
			if (checkbox.getSelection() != defaultRepository) {
				checkbox.setSelection(defaultRepository);
				checkbox.notifyListeners(SWT.Selection, new Event());
			}
			// When OK is accepted the dialog closes and disposes its shell, so an empty message
			// means the add went through.
			button(shell, IDialogConstants.OK_LABEL).notifyListeners(SWT.Selection, new Event());
			if (shell.isDisposed()) {
				return "";
			}
			// The error is read before Cancel, because Cancel closes the dialog.
			String error = dialog.getModel().getErrorMessage();
			button(shell, IDialogConstants.CANCEL_LABEL).notifyListeners(SWT.Selection, new Event());
			// The leading space separates the message from the tree texts that are joined in front
			// of it on return.
			return " " + error;
		});
		return ui(() -> texts(view.getTreeViewer().getTree().getItems())) + message;
	}

	/**
	 * Returns the first Button under the control whose text equals the label, for example the
	 * dialog's OK or Cancel.
	 */
	private static Button button(Control control, String label) {
		return com.md.mdcms.dialogs.Widgets.find(control, Button.class, b -> label.equals(b.getText()));
	}

	/**
	 * Adds a user group as the add dialog's OK does (AddController, after the view's preAdd), once
	 * without its required description; changes it in its editor and saves; deletes it as the
	 * view's Delete does once confirmed. The list is refreshed with the view's Refresh after each.
	 */
	private void changeUserGroups(MdUserGroupsView groups) throws Exception {
		print("groups", rows(groups));
		print("add", ui(() -> {
			// preAdd builds a new model of the same class as the view's object, and the fields are
			// filled in before postAddNew2 stores it.
			IModel group = AddController.preAdd(groups.g_viewObject, groups.g_viewObject.getClass());
			group.setFieldValue("MDGRP", "TESTERS");
			group.setFieldValue("MDDESC", "Testers");
			AddController.postAddNew2(group);
			return group.isOk() + " " + group.getErrorMessage();
		}));
		print("added", refreshed(groups));
		// MDDESC is left unset here, so isOk is expected to be false, with an error message, and
		// the list to stay the same.
		print("add without description", ui(() -> {
			IModel group = AddController.preAdd(groups.g_viewObject, groups.g_viewObject.getClass());
			group.setFieldValue("MDGRP", "NODESC");
			AddController.postAddNew2(group);
			return group.isOk() + " " + group.getErrorMessage();
		}));
		print("not added", refreshed(groups));
		IEditorPart editor = ui(() -> {
			// The row's click opens the group's editor, which is then read as the page's active
			// editor.
			groups.processNormalLeftMouseClick(row(groups, "TESTERS"));
			return page.getActiveEditor();
		});
		print("save", ui(() -> {
			field(editor, "MDDESC").setText("Testers, changed");
			// The dirty flag is captured before saving, so the line shows both that typing marked
			// the editor dirty and that saving cleared it.
			boolean dirty = editor.isDirty();
			page.saveEditor(editor, false);
			return "dirty before=" + dirty + " after=" + editor.isDirty();
		}));
		print("changed", refreshed(groups));
		print("delete", ui(() -> {
			IModel group = row(groups, "TESTERS");
			// postDeleteNew runs only when preDelete left the model ok; editorRefresh with "CLOSE"
			// then handles any editor still showing the group.
			DeleteController.preDelete(group);
			if (group.isOk()) {
				DeleteController.postDeleteNew(group);
				EditorController.editorRefresh(group, "CLOSE");
			}
			return group.isOk() + " " + group.getErrorMessage();
		}));
		print("deleted", refreshed(groups));
	}

	/** Opens each node of the repository tree that has an action, as a left click does: "label=rows" each, then the nodes whose view shows no row. */
	private void openAllNodes() throws Exception {
		// shown collects "node=count" for every node tried, and failed collects the nodes with no
		// rows or with an exception.
		List<String> shown = new ArrayList<>();
		List<String> failed = new ArrayList<>();
		for (OptionListItem item : ui(() -> actionItems(repository, new ArrayList<>()))) {
			try {
				String rows = rows(open(item.getId()));
				// Rows are counted by the "; " separator that rows() uses, so "A|B; C|D" counts 2;
				// an empty string is tested first because splitting it would give one element.
				shown.add(item + "=" + (rows.isEmpty() ? 0 : rows.split("; ").length));
				if (rows.isEmpty()) {
					failed.add(item.toString());
				}
			} catch (Exception e) {
				failed.add(item + " (" + e + ")");
			}
		}
		print("nodes", String.join(", ", shown) + " failed: " + failed);
	}

	/**
	 * The list's Filters section opened by a click on its twistie, the value typed into the filter
	 * field and Enter pressed (key events), then its Clear and refresh clicked: "the filter fields:
	 * the field as typed: the rows > the rows after Clear and refresh".
	 */
	private static String filtered(MdBasicListView list, String field, String value) throws Exception {
		String typed = ui(() -> {
			Section section = Widgets.find(list.g_parent, Section.class, s -> true);
			// The twistie is clicked only when the section is collapsed, since a click on an
			// expanded section would collapse it; the down and up events carry button 1 and a
			// point inside it.
			if (!section.isExpanded()) {
				Event click = new Event();
				click.button = 1;
				click.x = 1;
				click.y = 1;
				Twistie twistie = Widgets.find(section, Twistie.class, t -> true);
				twistie.notifyListeners(SWT.MouseDown, click);
				twistie.notifyListeners(SWT.MouseUp, click);
			}
			// The filter field is found by its "fieldId" data; all the section's field ids are
			// listed as well, so the line shows which filters exist.
			Text text = Widgets.find(section, Text.class, t -> field.equals(t.getData("fieldId")));
			String fields = Widgets.all(section, Text.class).stream().map(t -> String.valueOf(t.getData("fieldId"))).collect(Collectors.joining(","));
			String shown = Widgets.type(text, value);
			// A key event with SWT.CR stands in for pressing Enter, which applies the filter.
			Widgets.key(text, 0, SWT.CR);
			return fields + ": " + field + "=" + shown;
		});
		// The narrowed rows are read only once the refresh that the filter started has settled.
		String narrowed = settled(list);
		ui(() -> {
			// The Clear and refresh control is triggered with a MouseDown event, not a Selection
			// event.
			Widgets.button(list.g_parent, "Clear and refresh").notifyListeners(SWT.MouseDown, new Event());
			return null;
		});
		return typed + ": " + narrowed + " > " + settled(list);
	}

	/**
	 * The rows of the list once its refresh, and the pages that its end loads, are done: no such job
	 * runs and the rows are the same half a second later (a page's load may start a little after).
	 */
	private static String settled(MdBasicListView list) throws Exception {
		// Starts as null, so the first round can never match, and rows are always read at least
		// twice, half a second apart.
		String rows = null;
		for (int i = 0; i < 20; i++) {
			// The regex matches job names that start with "Refreshing view " or "Load next ", so
			// paged loads started by scrolling also count as unfinished.
			waitFor(() -> Arrays.stream(Job.getJobManager().find(null)).noneMatch(job -> job.getName().matches("(Refreshing view|Load next) .*")), done -> done);
			String now = rows(list);
			// Two equal readings in a row count as settled; after 20 rounds without that, the last
			// reading is returned anyway.
			if (now.equals(rows)) {
				break;
			}
			rows = now;
			Thread.sleep(500);
		}
		return rows;
	}

	/** Selects the repository of the given nickname in the view and runs the view's Connect on it. */
	Repository connect(String nickname) throws Exception {
		// Only top-level tree items are searched; orElseThrow fails when no repository has that
		// nickname.
		return ui(() -> {
			Repository added = (Repository) Arrays.stream(view.getTreeViewer().getTree().getItems()).map(TreeItem::getData)
					.filter(r -> r instanceof Repository && nickname.equals(((Repository) r).getNickname())).findFirst().orElseThrow();
			// The repository is selected before Connect runs, because the action works on the
			// view's selection.
			view.getTreeViewer().setSelection(new StructuredSelection(added));
			view.actionConnect.run();
			return added;
		});
	}

	/**
	 * Depth-first collection into items: a node that has a JFace action is added before its
	 * descendants, and any OptionListItem with children is descended into, whether or not it has
	 * an action.
	 */
	private static List<OptionListItem> actionItems(ITreeObject parent, List<OptionListItem> items) {
		for (ITreeObject child : parent.getChildren()) {
			if (child instanceof OptionListItem && ((OptionListItem) child).getJfaceAction() != null) {
				items.add((OptionListItem) child);
			}
			if (child instanceof OptionListItem && child.hasChildren()) {
				actionItems(child, items);
			}
		}
		return items;
	}

	/**
	 * Opens a project's editor as the view's View/Edit does; copies the project as the copy
	 * dialog's OK does (CopyController.postCopy2 with the new key typed) and renames the copy as
	 * the rename dialog's OK does (RenameController.postRename with the new name in NEWPRJ).
	 */
	private void copyAndRenameProject(MdProjectView projects) throws Exception {
		IEditorPart editor = ui(() -> {
			select(projects, "PRJ001");
			projects.actionViewEdit.run();
			return page.getActiveEditor();
		});
		print("editor", ui(() -> {
			List<String> rows = new ArrayList<>();
			// The project editor is expected to be an MdEditorOld; its table rows are printed with
			// all of their columns.
			Table table = ((MdEditorOld) editor).getTableViewer().getTable();
			collect(table.getItems(), table.getColumnCount(), rows);
			return editor.getSite().getId() + " " + editor.getTitle() + ": " + String.join("; ", rows);
		}));
		String copy = ui(() -> {
			// preCopy prepares the copy of PRJ002, the new key PRJ003 is set in MDPROJ, and
			// postCopy2 with false stores it.
			ITreeObject copied = CopyController.preCopy((ITreeObject) row(projects, "PRJ002"));
			copied.setFieldValue("MDPROJ", "PRJ003");
			CopyController.postCopy2(copied, false);
			return copied.isOk() + " " + copied.getErrorMessage();
		});
		print("copied", copy + ": " + refreshed(projects));
		String rename = ui(() -> {
			ITreeObject renamed = RenameController.preRename((ITreeObject) row(projects, "PRJ003"));
			// Whether NEWPRJ is editable is read before the new name is set, and printed with the
			// result.
			String editable = renamed.getFieldsField("NEWPRJ").getEditable();
			renamed.setFieldValue("NEWPRJ", "PRJ009");
			RenameController.postRename(renamed);
			return renamed.isOk() + " " + renamed.getErrorMessage() + " NEWPRJ editable=" + editable;
		});
		print("renamed", rename + ": " + refreshed(projects));
	}

	/**
	 * Opens a release package in its editor as the list's View/Edit does: "editor title: rows of the list".
	 */
	private void openReleasePackage(MdRFPView packages) throws Exception {
		IEditorPart editor = ui(() -> {
			select(packages, "RFP0001");
			packages.actionViewEdit.run();
			return page.getActiveEditor();
		});
		print("release package", ui(() -> editor.getSite().getId() + " " + editor.getTitle()) + ": " + rows(packages));
	}

	/**
	 * The levels, a list longer than the stand-in's page: all their rows; then, refreshed with an
	 * initial frame smaller than a page, the rows of the first frame and those after the view's
	 * Load next frame.
	 */
	private void pageLevels(MdBasicListView levels) throws Exception {
		print("levels", rows(levels));
		// A frame size of 2 makes the first refresh load fewer rows than the full list, so Load
		// next frame has rows left to add.
		MdPlugin.getDefault().getPreferenceStore().setValue("initialFramesize", 2);
		try {
			String first = refreshed(levels);
			ui(() -> {
				levels.actionLoadNextFrame.run();
				return null;
			});
			// Waits for the job started by Load next frame before reading the rows it added.
			waitFor(() -> Arrays.stream(Job.getJobManager().find(null)).noneMatch(job -> job.getName().startsWith("Load next frame")), done -> done);
			print("levels by frames", first + " > " + rows(levels));
		} finally {
			// The default is restored in finally, so later steps see normal frames even when
			// paging fails.
			MdPlugin.getDefault().getPreferenceStore().setToDefault("initialFramesize");
		}
	}

	/**
	 * The context menu of a project row; changes the project's description text and its custom
	 * field in its editor (opened with the list's View/Edit) and saves; closes the editor and opens
	 * it again: "text | custom field" before > after.
	 */
	private void describeProject(MdProjectView projects) throws Exception {
		print("project menu", ui(() -> menu(projects, "PRJ001")));
		IEditorPart editor = viewEdit(projects, "PRJ001");
		// The current values are read first; saving and then reopening shows whether they came
		// back from the save.
		String before = ui(() -> description(editor) + " | " + customField(editor, "CUSTNO").getValue());
		ui(() -> {
			description(editor, "Reworked order entry, phase 2.");
			customField(editor, "CUSTNO").setValue("C200");
			page.saveEditor(editor, false);
			return null;
		});
		// The editor is closed without a save prompt, since it was saved just above; the reopened
		// editor reads the values afresh.
		ui(() -> page.closeEditor(editor, false));
		IEditorPart reopened = viewEdit(projects, "PRJ001");
		print("description", before + " > " + ui(() -> description(reopened) + " | " + customField(reopened, "CUSTNO").getValue()));
	}

	/** The entries of a row's context menu, as a right click on it shows them. */
	private static String menu(MdBasicListView list, String key) {
		select(list, key);
		// The menu belongs to whichever control the list uses, the tree or the table.
		Menu menu = (list.g_treeViewer != null ? list.g_treeViewer.getControl() : list.g_tableViewer.getControl()).getMenu();
		// Sending Show lets the menu's listeners fill in their entries, as a right click would;
		// items with empty text, such as separators, are skipped.
		menu.notifyListeners(SWT.Show, new Event());
		List<String> entries = new ArrayList<>();
		for (MenuItem item : menu.getItems()) {
			if (!item.getText().isEmpty()) {
				entries.add(item.getText());
			}
		}
		// Hide is sent after reading, so the menu's listeners see it close as well.
		menu.notifyListeners(SWT.Hide, new Event());
		return String.join(", ", entries);
	}

	private IEditorPart viewEdit(MdBasicListView list, String key) throws Exception {
		return ui(() -> {
			select(list, key);
			list.actionViewEdit.run();
			return page.getActiveEditor();
		});
	}

	/** The description text of a project or task editor, as typed into it when a new text is given. */
	private static String description(IEditorPart editor, String... typed) throws ReflectiveOperationException {
		// g_description is read by reflection from ProjTaskEditorOld, so the editor must be one;
		// each typed string replaces the text, and with none given it is only read.
		java.lang.reflect.Field field = ProjTaskEditorOld.class.getDeclaredField("g_description");
		field.setAccessible(true);
		Text text = (Text) field.get(editor);
		for (String t : typed) {
			text.setText(t);
		}
		return text.getText();
	}

	/** The editor's field of a custom field (a row of its table, edited there as a cell). */
	private static com.md.mdcms.model.Field customField(IEditorPart editor, String name) {
		// Searches the table rows whose data is a Field with that id, and fails with the editor's
		// title when there is none.
		Table table = ((MdEditorOld) editor).getTableViewer().getTable();
		for (TableItem item : table.getItems()) {
			if (item.getData() instanceof com.md.mdcms.model.Field && name.equals(((com.md.mdcms.model.Field) item.getData()).getId())) {
				return (com.md.mdcms.model.Field) item.getData();
			}
		}
		throw new IllegalStateException("no custom field " + name + " in " + editor.getTitle());
	}

	/** Selects the row as a click does (the view takes its selection from the viewer). */
	static void select(MdBasicListView list, String key) {
		// Takes the model of the first row that row() finds for the key.
		select(list, List.of(row(list, key)));
	}

	/** Selects the rows' models as a click does (the view takes its selection from the viewer). */
	static void select(MdBasicListView list, List<?> models) {
		// After setting the viewer's selection, the view's own method is called so that the view
		// copies that selection into its own state.
		if (list.g_treeViewer != null) {
			list.g_treeViewer.setSelection(new StructuredSelection(models));
			list.setTreeViewerSelection();
		} else {
			list.g_tableViewer.setSelection(new StructuredSelection(models));
			list.setTableViewerSelection();
		}
	}

	/**
	 * The refresh runs on the UI thread, but the wait runs on this thread, so the UI thread stays
	 * free for the refresh and its updates.
	 */
	static String refreshed(MdBasicListView list) throws Exception {
		ui(() -> {
			list.actionRefresh.run();
			return null;
		});
		return settled(list);
	}

	/**
	 * Only top-level rows are searched, and the key may match the first or the second column; the
	 * first row that matches wins.
	 */
	static IModel row(MdBasicListView list, String key) {
		Item[] items = list.g_treeViewer != null ? list.g_treeViewer.getTree().getItems() : list.g_tableViewer.getTable().getItems();
		for (Item item : items) {
			String[] cells = item instanceof TreeItem ? new String[] { ((TreeItem) item).getText(0), ((TreeItem) item).getText(1) }
					: new String[] { ((TableItem) item).getText(0), ((TableItem) item).getText(1) };
			if (cells[0].equals(key) || cells[1].equals(key)) {
				return (IModel) item.getData();
			}
		}
		throw new IllegalStateException("no row " + key);
	}

	/** The editor's text field of the given field name. */
	static Text field(IEditorPart editor, String name) {
		// Every shell is searched for a visible Text with that "fieldName"; the editor is used
		// only in the failure message.
		for (Shell shell : Display.getDefault().getShells()) {
			Text text = com.md.mdcms.dialogs.Widgets.find(shell, Text.class, t -> name.equals(t.getData("fieldName")) && t.isVisible());
			if (text != null) {
				return text;
			}
		}
		throw new IllegalStateException("no field " + name + " in " + editor.getTitle());
	}

	/** Runs the action of the tree node with the given id as a left click does; waits for the view it opens. */
	MdBasicListView open(String optionId) throws Exception {
		// The active part is captured before the action, so that a view that fails to open cannot
		// be mistaken for the new one.
		IWorkbenchPart before = ui(page::getActivePart);
		ui(() -> {
			OptionListItem item = find(repository, optionId);
			// The repository is set as the view's selected object and its filters are cleared, so
			// the action opens an unfiltered list for this repository; the selected object is
			// reset afterwards.
			view.g_currentSelectedObject = repository;
			repository.setFilterFields(null);
			repository.setSelectedFilterName(null);
			item.getJfaceAction().run(); // some open their view at once, others in a job
			view.g_currentSelectedObject = null;
			return null;
		});
		// Views that open in a job are waited for through jobs whose names start with "Opening ".
		waitFor(() -> Arrays.stream(Job.getJobManager().find(null)).noneMatch(job -> job.getName().startsWith("Opening ")), done -> done);
		IWorkbenchPart part = ui(page::getActivePart);
		// The same active part as before, or a part that is not a list view, means the node opened
		// nothing usable.
		if (part == before || !(part instanceof MdBasicListView)) {
			throw new IllegalStateException("no view opened");
		}
		return (MdBasicListView) part;
	}

	/**
	 * Depth-first search through OptionListItem nodes only; returns null when no node has the id.
	 */
	private static OptionListItem find(ITreeObject parent, String id) {
		for (ITreeObject child : parent.getChildren()) {
			if (child instanceof OptionListItem) {
				OptionListItem item = (OptionListItem) child;
				if (id.equals(item.getId())) {
					return item;
				}
				if (item.hasChildren()) {
					OptionListItem found = find(item, id);
					if (found != null) {
						return found;
					}
				}
			}
		}
		return null;
	}

	/** The rows the list view shows, each as its cells joined by '|'. */
	static String rows(MdBasicListView list) throws Exception {
		return ui(() -> {
			List<String> rows = new ArrayList<>();
			if (list.g_treeViewer != null) {
				// The tree is expanded first, so rows at every level are listed, not just the top
				// level.
				list.g_treeViewer.expandAll();
				collect(list.g_treeViewer.getTree().getItems(), list.g_treeViewer.getTree().getColumnCount(), rows);
			} else {
				collect(list.g_tableViewer.getTable().getItems(), list.g_tableViewer.getTable().getColumnCount(), rows);
			}
			return String.join("; ", rows);
		});
	}

	/**
	 * Adds one "|"-joined string per item in depth-first order: three columns "A", "B" and "" give
	 * "A|B|".
	 */
	static void collect(Item[] items, int columns, List<String> rows) {
		for (Item item : items) {
			if (item.getData() instanceof PendingObject) {
				continue; // the placeholder of children not loaded yet (a tree loads them when the user expands the row)
			}
			List<String> cells = new ArrayList<>();
			// Math.max reads at least column 0, so a viewer without columns still yields its text.
			for (int c = 0; c < Math.max(columns, 1); c++) {
				cells.add(item instanceof TreeItem ? ((TreeItem) item).getText(c) : ((TableItem) item).getText(c));
			}
			rows.add(String.join("|", cells));
			if (item instanceof TreeItem) {
				collect(((TreeItem) item).getItems(), columns, rows);
			}
		}
	}

	/**
	 * Nested items come in brackets after their parent, so a repository "R" with nodes "X" and "Y"
	 * prints "R [X, Y]".
	 */
	private static String texts(TreeItem[] items) {
		List<String> texts = new ArrayList<>();
		for (TreeItem item : items) {
			texts.add(item.getText() + (item.getItemCount() > 0 ? " [" + texts(item.getItems()) + "]" : ""));
		}
		return String.join(", ", texts);
	}

	static void print(String step, String text) {
		System.out.println("STANDIN-CHECK " + step + ": " + text);
	}

	/**
	 * The result and any exception are passed out through one-element arrays, because the lambda
	 * cannot assign locals; a checked exception raised on the UI thread is rethrown on the calling
	 * thread.
	 */
	static <T> T ui(Callable<T> call) throws Exception {
		Object[] result = new Object[1];
		Exception[] failure = new Exception[1];
		Display.getDefault().syncExec(() -> {
			try {
				result[0] = call.call();
			} catch (Exception e) {
				failure[0] = e;
			}
		});
		if (failure[0] != null) {
			throw failure[0];
		}
		@SuppressWarnings("unchecked")
		T value = (T) result[0];
		return value;
	}

	/** Asks the UI thread every half second until the answer passes, for at most 30 seconds. */
	static <T> T waitFor(Callable<T> call, Predicate<T> done) throws Exception {
		// Each attempt runs on the UI thread, while the sleep between attempts runs on this
		// thread; the value that passes is returned so callers can use it, as addRepository does
		// with the shell.
		for (int i = 0; i < 60; i++) {
			T value = ui(call);
			if (done.test(value)) {
				return value;
			}
			Thread.sleep(500);
		}
		throw new IllegalStateException("no answer in time");
	}
}
