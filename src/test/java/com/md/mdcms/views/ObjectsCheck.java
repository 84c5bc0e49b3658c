package com.md.mdcms.views;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Function;

import org.eclipse.compare.IStreamContentAccessor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.texteditor.ITextEditor;

import com.md.mdcms.dialogs.Widgets;
import com.md.mdcms.editors.MdEditorOld;
import com.md.mdcms.git.HandOverCheck;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Repository;
import com.md.mdcms.views.compare.MdCompareEditorInput;

/**
 * Runs in the workbench of WorkbenchIT after StandInCheck connected the repository "stand-in": the
 * jobs of an object row of the object list (MdObjectView), each run from the row's context menu
 * as a click does, its dialogs answered as their buttons do. Prints "STANDIN-CHECK objects
 * <job>: what the views, editors and dialogs show".
 */
public class ObjectsCheck {

	private final StandInCheck check;
	private final IWorkbenchPage page;

	ObjectsCheck(StandInCheck check, IWorkbenchPage page) {
		this.check = check;
		this.page = page;
	}

	public void run() throws Exception {
		MdObjectView objects = (MdObjectView) check.open("OBJLST");
		print("menu", menu(objects, "ORD100"));
		print("click", click(objects, "ORD100", "Object"));
		print("click release package", click(objects, "ORD100", "Release package"));
		print("VWEDTNT", run(objects, "INV200", "VWEDTNT", null));
		editor(objects);
		// the file of the user's IBM i connections of the Remote System Explorer is set aside meanwhile (a user without any)
		TypesCheck.setAside(true);
		try {
			sources(objects);
		} finally {
			TypesCheck.setAside(false);
		}
		sourcesInRse(objects);
		compileAndLists(objects);
		changes(objects);
		others(objects);
		imports(objects);
		projectTable(objects);
		// a copy of ORD110 (given a request of its own) deleted from its row: the dialog lists it alone, Delete removes it alone
		print("DELETE copy", run(objects, "ORD110", "COPY", shell -> typed(shell, "OK", "MDOBJN", "ORD114")) + " > " + row(objects, "ORD114") + " > " + run(objects, "ORD114", "DELETE",
				once(shell -> ticked(shell, 1, "Delete object", "Delete"), shell -> answer(shell, "OK"))) + " => " + check.refreshed(objects) + " / " + expanded(check.open("PROJLST"), "PRJ001"));
		// ORD100's source requested into work (its editor's project table then neither adds nor removes)
		print("REQSRC", run(objects, "ORD100", "REQSRC", requesting(0)) + " > " + row(objects, "ORD100"));
		print("typed", typedAdd((MdObjectView) check.open("OBJLST")));
	}

	/** Add of the object list as a user types it: application, level, attribute and name; the objects after. */
	private static String typedAdd(MdObjectView objects) throws Exception {
		TypedDialog.click(objects, "ORD", "Add");
		return TypedDialog.answer("OK", "MDAGP=ORD", "MDLVL=DEV", "MDOBJA=RPGLE", "MDOBJN=ORD140") + " => " + StandInCheck.refreshed(objects);
	}

	/** Clicks the cell of the row that shows the text, in the column with the label, as the left mouse button does: what opens. */
	private String click(MdBasicListView list, String text, String column) throws Exception {
		IWorkbenchPart before = StandInCheck.ui(page::getActivePart);
		StandInCheck.ui(() -> {
			// a tree list, or a table list (e.g. the object history)
			boolean isTree = list.g_treeViewer != null;
			Item[] columns = isTree ? list.g_treeViewer.getTree().getColumns() : list.g_tableViewer.getTable().getColumns();
			int index = Arrays.asList(columns).indexOf(Arrays.stream(columns).filter(c -> c.getText().equals(column)).findFirst().get());
			for (Item item : isTree ? list.g_treeViewer.getTree().getItems() : list.g_tableViewer.getTable().getItems()) {
				java.util.function.IntFunction<String> cell = c -> isTree ? ((TreeItem) item).getText(c) : ((TableItem) item).getText(c);
				if (Arrays.asList(cell.apply(1), cell.apply(5), cell.apply(0)).contains(text)) {
					clickCell(isTree ? list.g_treeViewer : list.g_tableViewer, item.getData(), isTree ? ((TreeItem) item).getBounds(index) : ((TableItem) item).getBounds(index));
				}
			}
			return null;
		});
		Thread.sleep(1000);
		IWorkbenchPart after = StandInCheck.ui(page::getActivePart);
		return after == before ? "no new part" : StandInCheck.ui(() -> describe(after));
	}

	/** Clicks the middle of the bounds (a cell of the item of the data) in the viewer as the left mouse button does: pressed, the item selected, released. */
	static void clickCell(org.eclipse.jface.viewers.StructuredViewer viewer, Object data, org.eclipse.swt.graphics.Rectangle bounds) {
		Event event = new Event();
		event.button = 1;
		event.x = bounds.x + bounds.width / 2;
		event.y = bounds.y + bounds.height / 2;
		viewer.getControl().notifyListeners(SWT.MouseDown, event);
		viewer.setSelection(new StructuredSelection(data));
		viewer.getControl().notifyListeners(SWT.MouseUp, event);
	}

	/** The object editor (View/Edit): its fields and project, a changed description saved, its Open RFP button. */
	private void editor(MdObjectView objects) throws Exception {
		IEditorPart editor = StandInCheck.ui(() -> {
			select(objects, "ORD100");
			objects.actionViewEdit.run();
			return page.getActiveEditor();
		});
		print("editor", StandInCheck.ui(() -> {
			List<String> rows = new ArrayList<>();
			for (TableItem item : ((MdEditorOld) editor).getTableViewer().getTable().getItems()) {
				rows.add(item.getText(0) + "=" + item.getText(2));
			}
			for (TableItem item : ((MdEditorOld) editor).getTableViewer2().getTable().getItems()) {
				rows.add("project " + item.getText(0));
			}
			return editor.getSite().getId() + " " + editor.getTitle() + ": " + String.join("; ", rows);
		}));
		print("save", StandInCheck.ui(() -> {
			edit((MdEditorOld) editor, "Description", "Order entry, changed");
			page.saveEditor(editor, false);
			return "dirty=" + editor.isDirty();
		}) + ": " + check.refreshed(objects));
		print("open rfp", StandInCheck.ui(() -> {
			press(editor, "Open RFP");
			return page.getActiveEditor().getSite().getId() + " " + page.getActiveEditor().getTitle();
		}));
		// opened and changed again, then opened again from its row (View/Edit in new tab): Yes to the question saves the change
		print("save on reopen", StandInCheck.ui(() -> {
			select(objects, "ORD100");
			objects.actionViewEdit.run();
			IEditorPart changed = page.getActiveEditor();
			edit((MdEditorOld) changed, "Description", "Order entry, reopened");
			return "dirty=" + changed.isDirty();
		}) + " > " + run(objects, "ORD100", "VWEDTNT", shell -> answer(shell, "Yes")) + " > " + row(objects, "ORD100"));
		// changed again and closed, the question dismissed with Escape: the editor stays open with the change (then closed unsaved)
		IEditorPart kept = StandInCheck.ui(() -> {
			select(objects, "ORD100");
			objects.actionViewEdit.run();
			edit((MdEditorOld) page.getActiveEditor(), "Description", "Order entry, kept");
			return page.getActiveEditor();
		});
		print("escape on close", run(() -> new org.eclipse.jface.action.Action() {
			@Override
			public void run() {
				page.closeEditor(kept, true);
			}
		}, shell -> shell.getText() + " [Escape " + shell.traverse(SWT.TRAVERSE_ESCAPE) + "]") + " > " + StandInCheck.ui(() -> {
			if (!Arrays.asList(page.getEditors()).contains(kept)) {
				return "closed";
			}
			String state = "open dirty=" + kept.isDirty() + " " + Arrays.stream(((MdEditorOld) kept).getTableViewer().getTable().getItems())
					.filter(item -> item.getText(0).equals("Description")).findFirst().get().getText(2);
			page.closeEditor(kept, false);
			return state;
		}));
	}

	/**
	 * The source jobs without a connection of the Remote System Explorer: the sources come as stream
	 * files of the IFS (a member as its file of QSYS.LIB); an edited source is locked until it is
	 * saved and released (LOCKEDOS, RELSLOCK, RELLOCK).
	 */
	private void sources(MdObjectView objects) throws Exception {
		print("VIEWSRC", run(objects, "ORD100", "VIEWSRC", null));
		print("VIEWSRC without source", run(objects, "ORDHDR", "VIEWSRC", null));
		print("EDITSRC", run(objects, "ORD100", "EDITSRC", null));
		IEditorPart edited = StandInCheck.ui(() -> {
			type((ITextEditor) page.getActiveEditor(), "     * changed in the editor\n");
			return page.getActiveEditor();
		});
		print("LOCKEDOS", run(() -> repositoryAction("LOCKEDOS"), null));
		check.refreshed(objects); // the list shows the lock
		print("RELSLOCK", run(objects, "ORD100", "RELSLOCK", shell -> answer(shell, "Yes", "OK")));
		Thread.sleep(3000); // the file save thread uploads a saved file within two seconds
		StandInCheck.ui(() -> page.closeEditor(edited, false));
		print("VIEWSRC saved", run(objects, "ORD100", "VIEWSRC", null));
		String reopened = run(objects, "ORD100", "EDITSRC", null);
		check.refreshed(objects);
		print("RELLOCK", reopened + " > " + run(objects, "ORD100", "RELLOCK", shell -> answer(shell, "Yes", "OK"))
				+ " > " + run(() -> repositoryAction("LOCKEDOS"), null));
		print("VIEWCMT", run(objects, "ORD100", "VIEWCMT", null));
		print("COMPARE3", run(objects, "ORD100", "COMPARE3", null));
		print("COMPLAST", run(objects, "ORD100", "COMPLAST", null));
		print("COMPCUR", run(objects, "ORD100", "COMPCUR", null));
		print("workspace compare", workspaceCompare());
		// a source in the IFS without a local copy, as a new user opens it (its editor closed again)
		print("VIEWSRC INV200", run(objects, "INV200", "VIEWSRC", null) + " / " + run(objects, "INV200", "EDITSRC", null));
		StandInCheck.ui(() -> page.closeEditor(page.getActiveEditor(), false));
	}

	/**
	 * MDOpen > Compare (default repository) of a workspace copy of deploy.sh, from the Project
	 * Explorer's context menu as a right click shows it: the IFS file typed into the compare dialog,
	 * its Compare.
	 */
	private String workspaceCompare() throws Exception {
		org.eclipse.core.resources.IProject project = org.eclipse.core.resources.ResourcesPlugin.getWorkspace().getRoot().getProject("compare");
		project.create(null);
		project.open(null);
		org.eclipse.core.resources.IFile file = project.getFile("deploy.sh");
		file.create(new java.io.ByteArrayInputStream("#!/bin/sh\necho \"deploy $1 from the workspace\"\n".getBytes(StandardCharsets.UTF_8)), true, null);
		return run(() -> explorerEntry(file, "Compare (default repository)"), shell -> {
			if (shell.getData() instanceof com.md.mdcms.dialogs.ComparisonDialog) {
				// set as the IFS compare of SettingsCheck sets them: typed with key events (Widgets.type) these fields kept only the first character
				for (String[] typed : new String[][] { { "MDPATH2", "/MDCMS/SCRIPTS" }, { "MDFILE2", "deploy.sh" } }) {
					Text field = Widgets.find(shell, Text.class, t -> typed[0].equals(t.getData("fieldName")));
					field.setText(typed[1]);
					field.notifyListeners(SWT.Modify, new Event());
				}
			}
			return answer(shell, "Compare", "OK", "Close");
		});
	}

	/** The enabled entry of the MDOpen submenu of the Project Explorer's context menu on the resource, as a right click on it shows it. */
	private IAction explorerEntry(org.eclipse.core.resources.IResource resource, String label) throws Exception {
		org.eclipse.ui.IViewPart explorer = page.showView(org.eclipse.ui.IPageLayout.ID_PROJECT_EXPLORER);
		((org.eclipse.ui.part.ISetSelectionTarget) explorer).selectReveal(new StructuredSelection(resource));
		Menu menu = ((org.eclipse.jface.viewers.StructuredViewer) explorer.getSite().getSelectionProvider()).getControl().getMenu();
		menu.notifyListeners(SWT.Show, new Event());
		Menu mdopen = Arrays.stream(menu.getItems()).filter(i -> i.getText().equals("MDOpen")).findFirst().orElseThrow().getMenu();
		mdopen.notifyListeners(SWT.Show, new Event());
		org.eclipse.swt.widgets.MenuItem entry = Arrays.stream(mdopen.getItems()).filter(i -> i.getText().equals(label) && i.isEnabled()).findFirst()
				.orElseThrow(() -> new IllegalStateException("no enabled entry " + label));
		menu.notifyListeners(SWT.Hide, new Event());
		return ((ActionContributionItem) entry.getData()).getAction();
	}

	/**
	 * The source jobs with the user's connection of the Remote System Explorer to the host (the
	 * file that run-workbench.sh writes): a member opens in its source editor, a line typed there
	 * and saved with Ctrl+S reaches the member, and the member opened again shows it.
	 */
	private void sourcesInRse(MdObjectView objects) throws Exception {
		run(objects, "ORD100", "EDITSRC", null); // the outline view opens beside the editor
		print("RSE EDITSRC", StandInCheck.ui(() -> describe(page.getActiveEditor())));
		print("RSE EDITSRC save", StandInCheck.ui(() -> {
			ITextEditor editor = (ITextEditor) page.getActiveEditor();
			Control text = editor.getAdapter(Control.class);
			Widgets.type(text, "     * changed in the source editor\r");
			Widgets.key(text, SWT.CTRL, 's');
			boolean dirty = editor.isDirty();
			page.closeEditor(editor, false);
			return "dirty=" + dirty;
		}) + " > " + run(objects, "ORD100", "EDITSRC", null) + " > " + StandInCheck.ui(() -> describe(page.getActiveEditor())));
	}

	/** Compile and the lists and dialogs that an object row opens. */
	private void compileAndLists(MdObjectView objects) throws Exception {
		print("COMPSRC cancel", run(objects, "ORD100", "COMPSRC", shell -> answer(shell, "Cancel")));
		print("COMPSRC", run(objects, "ORD100", "COMPSRC", shell -> answer(shell, "Compile")) + " labels [" + StandInCheck.ui(() -> HandOverCheck.labels(((MdBasicListView) page.getActivePart()).g_parent)) + "]");
		print("COMPSRC not compiled", run(objects, "ORDHDR", "COMPSRC", null));
		print("CLOGLST", run(objects, "INV200", "CLOGLST", null));
		print("CURSRC", run(objects, "INV200", "CURSRC", null));
		// two objects at once, more than the compile's KEYMAX (1): each package through its own dialog
		print("COMPSRC two", run(objects, List.of("ORD100", "INV200"), "COMPSRC", shell -> answer(shell, "Compile")));
		for (String code : new String[] { "VERSLST", "REF", "CLNKOLST", "BMODLST" }) {
			print(code, run(objects, "ORD100", code, shell -> answer(shell, "Close", "Cancel")));
		}
		for (String code : new String[] { "CMDOLST", "OBJALST", "LVLLST", "RTRCLST" }) {
			print(code, run(objects, "ORD100", code, null));
		}
		print("OBJHLST", run(objects, "ORD100", "OBJHLST", null));
		MdBasicListView history = (MdBasicListView) StandInCheck.ui(page::getActivePart);
		print("ARCSRC", run(history, "00001", "ARCSRC", null));
		print("history click", click(history, "00001", "Version") + StandInCheck.ui(() -> " project "
				+ Arrays.stream(((MdEditorOld) page.getActiveEditor()).getTableViewer2().getTable().getItems()).map(item -> item.getText(0)).toList()));
		// a click on a row's Level cell opens that level (the row's application and level)
		print("history level click", click(history, "00002", "Level") + " " + StandInCheck.waitFor(page::getActiveEditor, editor -> editor != null && "Level".equals(editor.getTitle()))
				.getTitle() + StandInCheck.ui(() -> Arrays.stream(new String[] { "MDAGP", "MDLVL", "MDDESC" }).map(field -> StandInCheck.field(page.getActiveEditor(), field).getText()).toList()));
		// the scripts of the installed version (an object of the list offers its scripts only as an IFS or remote object)
		print("SCROLST", "ORD100 " + run(objects, "ORD100", "SCROLST", null) + " > " + run(history, "00001", "SCROLST", null));
		print("SCRCNT", run((MdBasicListView) StandInCheck.ui(page::getActivePart), "grant.sh", "SCRCNT", null));
		print("RAPSLST", run(objects, "ORDHDR", "RAPSLST", null));
		MdBasicListView rapid = (MdBasicListView) StandInCheck.ui(page::getActivePart);
		print("RPHOLD", run(rapid, "ORDHDR", "RPHOLD", null));
		print("RPEND", run(rapid, "ORDHDR", "RPEND", shell -> answer(shell, "Confirm")));
		print("RPRELST", run(rapid, "ORDHDR", "RPRELST", null));
		print("RPRST", run(rapid, "ORDHDR", "RPRST", null) + " > " + row(rapid, "ORDHDR"));
		print("RPINIT", run(rapid, "ORDHDR", "RPINIT", shell -> answer(shell, "Cancel")) + " > " + row(rapid, "ORDHDR") + " / "
				+ run(rapid, "ORDHDR", "RPINIT", shell -> answer(shell, "Confirm")) + " > " + row(rapid, "ORDHDR"));
		print("RPALW", run(rapid, "ORDHDR", "RPALW", null) + " > " + row(rapid, "ORDHDR"));
		print("RPDNY", run(rapid, "ORDHDR", "RPDNY", null) + " > " + row(rapid, "ORDHDR"));
		print("JOBLOG", run(rapid, "ORDHDR", "JOBLOG", null));
		print("FLDMLST", run(objects, "ORDHDR", "FLDMLST", null));
		print("RAPFLST", run(objects, "ORDHDR", "RAPFLST", null));
		MdBasicListView transformations = (MdBasicListView) StandInCheck.ui(page::getActivePart);
		print("ADDKEY", run(transformations, "ORDDAT", "ADDKEY", null) + " > " + StandInCheck.ui(() -> rowsOf(transformations)));
		print("RMVKEY", run(transformations, "ORDDAT", "RMVKEY", null) + " > " + StandInCheck.ui(() -> rowsOf(transformations)));
	}

	/** The jobs that change an object's records, each with the mistake its code checks for: locks, release package and project, archived source, requests, REST. */
	private void changes(MdObjectView objects) throws Exception {
		print("LOCKREQ", run(objects, "ORD100", "LOCKREQ", null) + " > " + row(objects, "ORD100") + " Locked=" + cell(objects, "ORD100", "Locked"));
		print("UNLOCKREQ", run(objects, "ORD100", "UNLOCKREQ", null) + " > " + row(objects, "ORD100") + " Locked=" + cell(objects, "ORD100", "Locked"));
		// three objects at once, more than the lock's KEYMAX (2): each locked, then each unlocked
		List<String> three = List.of("ORD100", "ORDHDR", "INV200");
		print("LOCKREQ three", run(objects, three, "LOCKREQ", null) + " > " + locked(objects, three));
		print("UNLOCKREQ three", run(objects, three, "UNLOCKREQ", null) + " > " + locked(objects, three));
		print("REMOVE", run(objects, "ORDHDR", "REMOVE", null) + " > " + row(objects, "ORDHDR"));
		print("RFPASSIGN", run(objects, "ORDHDR", "RFPASSIGN", once(shell -> fill(shell, "MDRFP", "", "OK"), shell -> fill(shell, "MDRFP", "RFP0002", "OK")))
				+ " > " + row(objects, "ORDHDR"));
		print("PROJASSIGN", run(objects, "ORDHDR", "PROJASSIGN", shell -> fill(shell, "MDPROJ", "PRJ002", "OK")) + " > " + row(objects, "ORDHDR"));
		MdBasicListView projects = check.open("PROJLST");
		print("PROJASSIGN in the project", expanded(projects, "PRJ002"));
		print("EXCEL", excel(projects, "PRJ002"));
		print("CLMIGPRM", run(objects, "ORD100", "CLMIGPRM", shell -> answer(shell, "Next")));
		print("IMPLIB", run(objects, "ORD100", "IMPLIB", importingLibrary()) + " > " + row(objects, "ORD300"));
		// a file of the user's own, imported as the object of its name less the extension
		java.nio.file.Path local = java.nio.file.Files.writeString(java.nio.file.Files.createTempDirectory("local").resolve("ORD600.rpgle"), "     * Order import\n");
		print("IMPOBJ", run(() -> repositoryAction("IMPOBJ"), importingLocal(local.toString())) + " > " + row(objects, "ORD600"));
		print("RFPOPEN", run(objects, "ORD100", "RFPOPEN", null));
		print("RFPOPSM", run(objects, "INV200", "RFPOPSM", null));
		// a To folder that does not exist, then one that does (the To file typed before kept)
		print("RARCSRC", run(objects, "ORD100", "RARCSRC", once(shell -> answer(shell, "Save"), once(shell -> typed(shell, "Save", "TSPATH", "/home/tester", "TSFILE", "ORD100.V1.RPGLE"),
				shell -> typed(shell, "Save", "TSPATH", "/home/src")))));
		print("GARCSRC", run(objects, "ORD100", "GARCSRC", shell -> typed(shell, "Save", "TSPATH", "/home/src", "TSFILE", "ORD100.RPGLE")));
		print("REQOBJ", run(objects, "INV200", "REQOBJ", requesting(1)) + " > " + row(objects, "INV200"));
		otherUser();
		print("RESTCLIENT", run(objects, "ORD100", "RESTCLIENT", null));
		print("RESTSVC", run(objects, "INV200", "RESTSVC", null));
	}

	/**
	 * The other jobs of an object row: its compile listing (VIEWSPLF, offered only for an object with
	 * a compile status), its installations, its attribute's commands, pipelines and scripts, and
	 * View/Edit.
	 */
	private void others(MdObjectView objects) throws Exception {
		print("VIEWSPLF", StandInCheck.ui(() -> "ORDHDR " + (action(showMenu(objects, "ORDHDR"), "VIEWSPLF") != null ? "enabled" : "disabled"))
				+ " > " + run(objects, "ORD100", "VIEWSPLF", null));
		for (String code : new String[] { "INSHST", "ATRCMD", "ATRPIPE", "ATRSCR" }) {
			print(code, run(objects, "ORD100", code, null));
		}
		print("VWEDT", run(objects, "ORDHDR", "VWEDT", null));
	}

	/**
	 * The imports into the object row's application and level, from an IFS folder (IMPIFS) and from
	 * a remote server's folder (IMPRMT): each first from a folder without files (the first dialog
	 * again, with the plug-in's message), then from the folder of the files, whose request adds
	 * them as objects (shown after Refresh).
	 */
	private void imports(MdObjectView objects) throws Exception {
		print("IMPIFS", run(objects, "ORD100", "IMPIFS", importing("*IFS", "/home/import")) + " > " + row(objects, "ORD400") + " / " + row(objects, "ORD410"));
		print("IMPRMT", run(objects, "ORD100", "IMPRMT", importing("FTP1", "/.../deploy")) + " > " + row(objects, "ORD500"));
		print("IMPIFS workspace", workspaceImport("Import IFS Folder...", "*IFS", "/home/import"));
		print("IMPRMT workspace", workspaceImport("Import from Remote Server (default repository)", "FTP1", "/deploy"));
	}

	/** The answers of an import's dialogs: its server, an empty folder and the attribute RPGLE, then the folder; Request; OK. */
	private static Function<Shell, String> importing(String server, String folder) {
		int[] firsts = new int[1];
		return shell -> !(shell.getData() instanceof com.md.mdcms.dialogs.RequestDialog_A) ? answer(shell, "Request", "OK")
				: firsts[0]++ == 0 ? ReleasePackagesCheck.fields(shell).strip() + " " + typed(shell, "Next", "IMPSVR", server, "IMPFLR", "/home/none", "MDOBJA", "RPGLE") : typed(shell, "Next", "IMPFLR", folder);
	}

	/** The answers of Import library: its first dialog's fields, a library without objects, Next (the first dialog again, with the message), then ORDOLD, Next; its ORD300 ticked, Import; Close. */
	private static Function<Shell, String> importingLibrary() {
		int[] firsts = new int[1];
		Function<Shell, String> list = once(shell -> {
			// the new dialog sized by its user (no window manager sizes it here), which lays its table's columns out
			shell.setSize(shell.getSize().x, shell.getSize().y + 10);
			return ticked(shell, 1, "Import", "Import");
		}, shell -> answer(shell, "Close", "OK"));
		return shell -> shell.getData() instanceof com.md.mdcms.dialogs.RequestDialog_A ? (firsts[0]++ == 0 ? ReleasePackagesCheck.fields(shell).strip() + " " + typed(shell, "Next", "ILILIB", "ORDNONE") : typed(shell, "Next", "ILILIB", "ORDOLD")) : list.apply(shell);
	}

	/**
	 * The answers of Import local objects: the file chosen in the file dialog that Add Files opens,
	 * then Request (the files listed); the application, level and attribute typed, Next; Request; OK.
	 */
	private static Function<Shell, String> importingLocal(String file) {
		return shell -> {
			org.eclipse.swt.widgets.List files = Widgets.find(shell, org.eclipse.swt.widgets.List.class, l -> shell.getData() instanceof com.md.mdcms.dialogs.ImportLocalObjectDialog);
			if (files != null && files.getItemCount() == 0) {
				Display.getDefault().timerExec(1000, () -> Widgets.chooseFile(file, 20)); // runs while the file dialog is open
				return answer(shell, "Add Files");
			}
			return (files != null ? Arrays.toString(files.getItems()) + " " : "") + (shell.getData() instanceof com.md.mdcms.dialogs.RequestDialog_A
					? typed(shell, "Next", "MDAGP", "ORD", "MDLVL", "DEV", "MDOBJA", "RPGLE") : answer(shell, "Request", "OK"));
		};
	}

	/** Types the values (field, value, ...) into the dialog's fields with key events and presses the button: the dialog's message first, if it shows one. */
	private static String typed(Shell shell, String button, String... values) {
		Text error = ReleasePackagesCheck.errorText(shell.getData());
		String text = error != null && error.isVisible() && !error.getText().isBlank() ? "message: " + error.getText().strip().replace('\n', ' ') + " " : "";
		for (int i = 0; i < values.length; i += 2) {
			text += "(" + TypedDialog.type(shell, values[i] + "=" + values[i + 1]) + ") ";
		}
		return text + answer(shell, button);
	}

	/**
	 * The object editor's project table (View/Edit on ORD100, its install status below 2): its context
	 * menu, "Remove project" on its project (confirmed), "Add to project" without a project (the
	 * mistake), then with it; after each, what the table shows and the project's objects in the
	 * project list.
	 */
	private void projectTable(MdObjectView objects) throws Exception {
		MdBasicListView projects = check.open("PROJLST");
		MdEditorOld editor = StandInCheck.ui(() -> {
			select(objects, "ORD100");
			objects.actionViewEdit.run();
			return (MdEditorOld) page.getActiveEditor();
		});
		print("project table", StandInCheck.ui(() -> projectEntries(editor, "PRJ001").stream().map(IAction::getText).toList()) + " " + projectsOf(editor, projects));
		print("project table remove", run(() -> projectEntry(editor, "PRJ001", "Remove project"), null) + " > " + projectsOf(editor, projects));
		print("project table add", run(() -> projectEntry(editor, null, "Add to project"),
				once(shell -> fill(shell, "MDPROJ", "", "OK"), shell -> "message: " + ReleasePackagesCheck.errorText(shell.getData()).getText().replace('\n', ' ') + " "
						+ fill(shell, "MDPROJ", "PRJ001", "OK"))) + " > " + projectsOf(editor, projects));
	}

	/** The entries of the context menu of the editor's project table, shown as a right click on the row of the project (null: none) does. */
	private static List<IAction> projectEntries(MdEditorOld editor, String project) {
		for (TableItem item : editor.getTableViewer2().getTable().getItems()) {
			if (item.getText(0).equals(project)) {
				editor.getTableViewer2().setSelection(new StructuredSelection(item.getData()));
			}
		}
		Menu menu = editor.getTableViewer2().getTable().getMenu();
		menu.notifyListeners(SWT.Show, new Event());
		menu.notifyListeners(SWT.Hide, new Event());
		List<IAction> entries = new ArrayList<>();
		for (IContributionItem item : ((MenuManager) menu.getData("org.eclipse.jface.action.MenuManager.managerKey")).getItems()) {
			if (item instanceof ActionContributionItem) {
				entries.add(((ActionContributionItem) item).getAction());
			}
		}
		return entries;
	}

	private static IAction projectEntry(MdEditorOld editor, String project, String text) {
		return projectEntries(editor, project).stream().filter(a -> text.equals(a.getText())).findFirst().orElseThrow(() -> new IllegalStateException("no entry " + text));
	}

	/** The projects of the editor's project table, and the rows of the project list with PRJ001's objects (after a refresh). */
	private String projectsOf(MdEditorOld editor, MdBasicListView projects) throws Exception {
		String table = StandInCheck.ui(() -> Arrays.stream(editor.getTableViewer2().getTable().getItems()).map(item -> item.getText(0)).toList().toString());
		check.refreshed(projects);
		return "table " + table + ", list " + expanded(projects, "PRJ001");
	}

	/**
	 * The jobs of a local copy by a user other than TESTER (CAROL, on a repository "carol" added for
	 * them, removed at the end): connected in the repository view, the workspace request of INV200's
	 * source, then in their object list INV200's row, Compare with committed and Commit, View
	 * committed source after it (again after the local copy is deleted); Disconnect then collapses
	 * the node, whose menu offers Connect.
	 */
	private void otherUser() throws Exception {
		Repository tester = check.repository;
		check.addRepository("carol", "CAROL", false);
		check.repository = check.connect("carol");
		try {
			StandInCheck.waitFor(() -> check.repository.hasChildren() && check.repository.getChildren()[0] instanceof com.md.mdcms.model.OptionListItem, ok -> ok);
			String requested = workspaceRequest("carol");
			MdObjectView objects = (MdObjectView) check.open("OBJLST");
			print("workspace request INV200", requested + " > " + row(objects, "INV200"));
			print("COMPWCMT", "ORD100 " + run(objects, "ORD100", "COMPWCMT", null) + " > " + run(objects, "INV200", "COMPWCMT", null));
			print("COMMIT", run(objects, "INV200", "COMMIT", null) + " > " + run(objects, "INV200", "VIEWCMT", null));
			org.eclipse.core.resources.ResourcesPlugin.getWorkspace().getRoot().getProject("invoices").getFile("QRPGLESRC/INV200.RPGLE").delete(true, null);
			print("COMMIT without the local copy", run(objects, "INV200", "COMMIT", null) + " > " + run(objects, "INV200", "VIEWCMT", null));
			print("Disconnect after Select repository", run(() -> repositoryAction("Disconnect"), null) + " > " + StandInCheck.ui(() -> {
				repositoryAction("Remove repository location"); // only selects the node: the entry is not run
				return (check.view.getTreeViewer().getExpandedState(check.view.getTreeViewer().getStructuredSelection().getFirstElement()) ? "expanded " : "collapsed ")
						+ TypesCheck.menu(check.view.getTreeViewer().getControl()).stream().filter(t -> t.matches("(Connect to|Disconnect from) repository")).toList();
			}));
			run(() -> repositoryAction("Remove repository location"), null);
		} finally {
			check.repository = tester;
		}
	}

	/**
	 * MDOpen > Request... on a workspace folder that holds the user's copy of INV200's source, from the
	 * Project Explorer's context menu (the given repository chosen, the request dialogs' Next and
	 * Request; the columns of the dialog's table): the dialogs.
	 */
	private String workspaceRequest(String repository) throws Exception {
		org.eclipse.core.resources.IProject project = org.eclipse.core.resources.ResourcesPlugin.getWorkspace().getRoot().getProject("invoices");
		project.create(null);
		project.open(null);
		org.eclipse.core.resources.IFolder folder = project.getFolder("QRPGLESRC");
		folder.create(true, true, null);
		folder.getFile("INV200.RPGLE").create(new java.io.ByteArrayInputStream("     * Invoice print, changed in the workspace\n     C                   SETON                                        LR\n"
				.getBytes(StandardCharsets.UTF_8)), true, null);
		return run(() -> explorerEntry(folder, "Request..."), chosen(repository, shell -> {
			List<String> columns = Widgets.all(shell, org.eclipse.swt.widgets.Table.class).stream().flatMap(t -> Arrays.stream(t.getColumns())).map(Item::getText).toList();
			return answer(shell, "Next", "Request", "OK") + (columns.isEmpty() ? "" : " columns " + columns);
		}));
	}

	/**
	 * MDOpen > the import entry on a new workspace folder, from the Project Explorer's context menu: the
	 * repository chosen where the entry asks for one (stand-in), the server and the folder typed into
	 * the first dialog, Next, Request, OK; the files that arrived in the workspace folder.
	 */
	private String workspaceImport(String entry, String server, String from) throws Exception {
		org.eclipse.core.resources.IProject project = org.eclipse.core.resources.ResourcesPlugin.getWorkspace().getRoot().getProject("imports");
		if (!project.exists()) {
			project.create(null);
			project.open(null);
		}
		org.eclipse.core.resources.IFolder folder = project.getFolder(server.replace("*", ""));
		folder.create(true, true, null);
		String shown = run(() -> explorerEntry(folder, entry), chosen("stand-in", shell -> shell.getData() instanceof com.md.mdcms.dialogs.RequestDialog_A
				? ReleasePackagesCheck.fields(shell).strip() + " " + typed(shell, "Next", "IMPSVR", server, "IMPFLR", from) : answer(shell, "Request", "OK")));
		List<String> files = new ArrayList<>();
		for (java.io.File file : new java.util.TreeSet<>(Arrays.asList(folder.getLocation().toFile().listFiles()))) {
			files.add(file.getName() + ": " + java.nio.file.Files.readString(file.toPath()).replace('\n', '|'));
		}
		return shown + " > " + files;
	}

	/** Chooses the repository in the dialog that asks for one (a click on its entry, OK), and answers the other dialogs as the given answer does. */
	private static Function<Shell, String> chosen(String repository, Function<Shell, String> answer) {
		return shell -> {
			if (!(shell.getData() instanceof com.md.mdcms.dialogs.SelectRepositoryDialog)) {
				return answer.apply(shell);
			}
			org.eclipse.swt.widgets.List list = Widgets.find(shell, org.eclipse.swt.widgets.List.class, l -> true);
			list.select(Arrays.asList(list.getItems()).indexOf(repository + " (127.0.0.1)"));
			list.notifyListeners(SWT.Selection, new Event());
			return answer(shell, "OK");
		};
	}

	/**
	 * Exports the row with its objects to Excel (EXCEL) with a program associated with workbooks,
	 * as the plug-in asks the user to set up: the workbook it wrote.
	 */
	private String excel(MdBasicListView list, String row) throws Exception {
		StandInCheck.ui(() -> {
			org.eclipse.ui.internal.registry.EditorRegistry registry = (org.eclipse.ui.internal.registry.EditorRegistry) org.eclipse.ui.PlatformUI.getWorkbench().getEditorRegistry();
			org.eclipse.ui.internal.registry.FileEditorMapping mapping = new org.eclipse.ui.internal.registry.FileEditorMapping("xlsx");
			mapping.addEditor(org.eclipse.ui.internal.registry.EditorDescriptor.createForProgram("/bin/true"));
			List<org.eclipse.ui.IFileEditorMapping> mappings = new ArrayList<>(Arrays.asList(registry.getFileEditorMappings()));
			mappings.add(mapping);
			registry.setFileEditorMappings(mappings.toArray(new org.eclipse.ui.internal.registry.FileEditorMapping[0]));
			return null;
		});
		String shown = run(list, row, "EXCEL", null);
		java.io.File[] workbooks = new java.io.File(com.md.mdcms.MdPlugin.MDCMS_FOLDER_PATH_WORK).listFiles((folder, name) -> name.endsWith(".xlsx"));
		return shown + " > " + Arrays.stream(workbooks).map(f -> f.getName() + " " + (f.length() > 0)).toList();
	}

	/** The first answer for the first dialog, the second for the dialogs after it. */
	private static Function<Shell, String> once(Function<Shell, String> first, Function<Shell, String> then) {
		boolean[] answered = new boolean[1];
		return shell -> {
			if (answered[0]) {
				return then.apply(shell);
			}
			answered[0] = true;
			return first.apply(shell);
		};
	}

	/**
	 * The answers of the dialogs of a request of objects or sources: the first one's fields (its
	 * application and level among them), Next; in the next one the box Modify of the table's row (0:
	 * its "select all" row) ticked, Request; Close.
	 */
	private static Function<Shell, String> requesting(int row) {
		return once(shell -> ReleasePackagesCheck.fields(shell).strip() + " " + answer(shell, "Next"), once(shell -> ticked(shell, row, "Modify", "Request"), shell -> answer(shell, "Close", "OK")));
	}

	/**
	 * Ticks the check box of the column with the label in the row of the dialog's table as the mouse
	 * does (a click on the row's object selects it, a click on the box ticks it), and presses the
	 * button: the dialog as answer shows it.
	 */
	private static String ticked(Shell shell, int row, String column, String button) {
		org.eclipse.jface.viewers.ColumnViewer viewer = ((com.md.mdcms.dialogs.MdGridDialog) shell.getData()).getTableViewer();
		org.eclipse.swt.widgets.Table table = (org.eclipse.swt.widgets.Table) viewer.getControl();
		// a click that a new dialog's table took before it was ready ticks nothing (the button stays disabled): clicked once more
		// after its waiting events, as its user does
		for (int attempt = 0; attempt == 0 || attempt == 1 && button(shell, button) == null; attempt++) {
			if (attempt == 1) {
				Widgets.dispatch(table.getDisplay());
			}
			for (String label : new String[] { "Object", column }) {
				int index = Arrays.asList(table.getColumns()).indexOf(Arrays.stream(table.getColumns()).filter(c -> c.getText().equals(label)).findFirst().get());
				// a busy display lays a new dialog's columns out late: the click waits for its cell, for at most 3 s
				for (long end = System.currentTimeMillis() + 3000; table.getItem(row).getBounds(index).width == 0 && System.currentTimeMillis() < end;) {
					if (!table.getDisplay().readAndDispatch()) {
						java.util.concurrent.locks.LockSupport.parkNanos(10_000_000);
					}
				}
				clickCell(viewer, table.getItem(row).getData(), table.getItem(row).getBounds(index));
			}
		}
		return answer(shell, button);
	}

	/** Types the value into the dialog's field of the given name and presses the button. */
	static String fill(Shell shell, String field, String value, String button) {
		try {
			for (Class<?> type = shell.getData().getClass(); type != null; type = type.getSuperclass()) {
				try {
					java.lang.reflect.Field objects = type.getDeclaredField("g_uiObjects");
					objects.setAccessible(true);
					Text text = (Text) ((java.util.Map<?, ?>) objects.get(shell.getData())).get(field);
					text.setText(value);
					return "(" + field + "=" + value + ") " + answer(shell, button);
				} catch (NoSuchFieldException e) {
					// a field of a base class
				}
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		throw new IllegalStateException("no field " + field);
	}

	/** The rows of the tree list, its row that shows the given text expanded as a click on its twistie does: the objects under it. */
	private String expanded(MdBasicListView list, String text) throws Exception {
		StandInCheck.ui(() -> {
			for (TreeItem item : list.g_treeViewer.getTree().getItems()) {
				if (item.getText(0).equals(text)) {
					Event event = new Event();
					event.item = item;
					list.g_treeViewer.getTree().notifyListeners(SWT.Expand, event);
				}
			}
			return null;
		});
		Thread.sleep(1000); // the expand job starts
		for (int i = 0; i < 40 && Arrays.stream(Job.getJobManager().find(null)).anyMatch(j -> j.getName().startsWith("Expand tree")); i++) {
			Thread.sleep(250);
		}
		return StandInCheck.ui(() -> {
			List<String> rows = new ArrayList<>();
			for (TreeItem item : list.g_treeViewer.getTree().getItems()) {
				rows.add(item.getText(0) + (item.getExpanded() ? " " + Arrays.stream(item.getItems()).map(child -> child.getText(5)).toList() : ""));
			}
			return String.join("; ", rows);
		});
	}

	/** The row of the list that shows the given text, after a refresh of the list. */
	private String row(MdBasicListView list, String text) throws Exception {
		check.refreshed(list);
		return StandInCheck.ui(() -> {
			for (String row : rowsOf(list).split("; ")) {
				if (List.of(row.split("\\|")).contains(text)) {
					return row;
				}
			}
			return "no row " + text;
		});
	}

	/** The Locked cells of the rows, after a refresh of the list. */
	private String locked(MdBasicListView list, List<String> rows) throws Exception {
		check.refreshed(list);
		List<String> cells = new ArrayList<>();
		for (String row : rows) {
			cells.add(cell(list, row, "Locked"));
		}
		return "Locked=" + String.join("/", cells);
	}

	/** The cell of the row that shows the text, in the column with the label. */
	private static String cell(MdBasicListView list, String text, String column) throws Exception {
		return StandInCheck.ui(() -> {
			org.eclipse.swt.widgets.Tree tree = list.g_treeViewer.getTree();
			int index = Arrays.asList(tree.getColumns()).indexOf(Arrays.stream(tree.getColumns()).filter(c -> c.getText().equals(column)).findFirst().get());
			for (TreeItem item : tree.getItems()) {
				for (int c = 0; c < tree.getColumnCount(); c++) {
					if (item.getText(c).equals(text)) {
						return item.getText(index);
					}
				}
			}
			return "no row " + text;
		});
	}

	/**
	 * Types the line (ending with a line break) as the document's new first line, with key events as a
	 * user does: Enter at the start of the document, then the line on the empty first line.
	 */
	private static void type(ITextEditor editor, String line) throws Exception {
		org.eclipse.swt.custom.StyledText styled = (org.eclipse.swt.custom.StyledText) editor.getAdapter(Control.class);
		styled.setCaretOffset(0);
		Widgets.type(styled, "\n");
		styled.setCaretOffset(0);
		Widgets.type(styled, line.substring(0, line.length() - 1));
	}

	/** The entry of the repository's context menu with the given id or text (the repository selected as a right click does). */
	private IAction repositoryAction(String id) {
		// the node of its nickname (the view rebuilds its nodes)
		check.view.getTreeViewer().setSelection(new StructuredSelection(Arrays.stream(check.view.getInvisibleRoot().getChildren())
				.filter(node -> node.toString().equals(check.repository.getNickname())).findFirst().orElseThrow()));
		Menu menu = check.view.getTreeViewer().getControl().getMenu();
		menu.notifyListeners(SWT.Show, new Event());
		menu.notifyListeners(SWT.Hide, new Event());
		return action((MenuManager) menu.getData("org.eclipse.jface.action.MenuManager.managerKey"), id);
	}

	String run(MdBasicListView list, String row, String code, Function<Shell, String> answer) throws Exception {
		return run(() -> action(showMenu(list, row), code), answer);
	}

	/** Runs the entry of the context menu of the rows, selected together as Ctrl+click does. */
	private String run(MdBasicListView list, List<String> rows, String code, Function<Shell, String> answer) throws Exception {
		return run(() -> {
			list.g_treeViewer.setSelection(new StructuredSelection(rows.stream().map(row -> select(list, row)).toList()));
			list.setTreeViewerSelection();
			Menu menu = list.g_treeViewer.getControl().getMenu();
			menu.notifyListeners(SWT.Show, new Event());
			menu.notifyListeners(SWT.Hide, new Event());
			return action((MenuManager) menu.getData("org.eclipse.jface.action.MenuManager.managerKey"), code);
		}, answer);
	}

	/**
	 * Runs the entry of a context menu as a click does (the menu is shown first, which gives the
	 * entries their ids and functions), answers each dialog it opens with the
	 * answer (null: its OK, Yes or Close) and waits until its jobs end: the dialogs shown and the part
	 * that is active afterwards; "disabled" for a disabled entry.
	 */
	String run(Callable<IAction> entry, Function<Shell, String> answer) throws Exception {
		IWorkbenchPart before = StandInCheck.ui(page::getActivePart);
		if (!StandInCheck.ui(() -> {
			IAction action = entry.call();
			if (action != null) {
				Display.getDefault().asyncExec(action::run);
			}
			return action != null;
		})) {
			return "disabled";
		}
		List<String> shown = new ArrayList<>();
		int quiet = 0;
		for (int i = 0; i < 120 && quiet < 6; i++) {
			Thread.sleep(250);
			String answered = StandInCheck.ui(() -> {
				Shell shell = dialog();
				return shell == null ? null : answer != null ? answer.apply(shell) : answer(shell, "OK", "Yes", "Close");
			});
			if (answered != null) {
				shown.add(answered);
				quiet = 0;
			} else if (Arrays.stream(Job.getJobManager().find(null)).noneMatch(j -> j.getClass().getName().startsWith("com.md.") || j.getName().startsWith("Open"))) {
				quiet++;
			}
		}
		IWorkbenchPart after = StandInCheck.ui(page::getActivePart);
		shown.add(after == before ? "no new part" : StandInCheck.ui(() -> describe(after)));
		return String.join(" > ", shown);
	}

	/** The open dialog (a message first), or null. */
	private static Shell dialog() {
		Shell found = null;
		for (Shell shell : Display.getDefault().getShells()) {
			if (!shell.isDisposed() && shell.isVisible() && shell.getData() instanceof Dialog && (found == null || shell.getData() instanceof org.eclipse.jface.dialogs.MessageDialog)) {
				found = shell;
			}
		}
		return found;
	}

	/** Presses the first of the buttons that the dialog has: its class, title, labels and the button pressed. */
	static String answer(Shell shell, String... buttons) {
		String text = shell.getData().getClass().getSimpleName() + " " + shell.getText() + ": " + HandOverCheck.labels(shell) + rows(shell);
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

	/** What the part shows: a view's rows, an editor's text, a compare editor's two sides. */
	static String describe(IWorkbenchPart part) {
		String name = part.getSite().getId() + " " + part.getTitle();
		try {
			if (part instanceof MdBasicListView) {
				return name + ": " + rowsOf((MdBasicListView) part);
			}
			if (part instanceof ITextEditor) {
				ITextEditor editor = (ITextEditor) part;
				return name + (editor.isEditable() ? "" : " (read only)") + ": " + editor.getDocumentProvider().getDocument(editor.getEditorInput()).get().replace('\n', '|');
			}
			if (part instanceof IEditorPart && ((IEditorPart) part).getEditorInput() instanceof MdCompareEditorInput) {
				MdCompareEditorInput input = (MdCompareEditorInput) ((IEditorPart) part).getEditorInput();
				return name + ": " + input.getLeft().getName() + " = " + contents(input.getLeft()) + " <> " + input.getRight().getName() + " = " + contents(input.getRight());
			}
		} catch (Exception e) {
			return name + ": " + e;
		}
		return name;
	}

	private static String contents(Object item) throws Exception {
		try (InputStream in = ((IStreamContentAccessor) item).getContents()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8).replace('\n', '|');
		}
	}

	private static String rowsOf(MdBasicListView list) {
		List<String> rows = new ArrayList<>();
		for (Item item : list.g_treeViewer != null ? list.g_treeViewer.getTree().getItems() : list.g_tableViewer.getTable().getItems()) {
			List<String> cells = new ArrayList<>();
			int columns = item instanceof TreeItem ? ((TreeItem) item).getParent().getColumnCount() : ((TableItem) item).getParent().getColumnCount();
			for (int c = 0; c < Math.max(columns, 1); c++) {
				cells.add(item instanceof TreeItem ? ((TreeItem) item).getText(c) : ((TableItem) item).getText(c));
			}
			rows.add(String.join("|", cells));
		}
		return String.join("; ", rows);
	}

	/** The row that shows the given text in one of its cells, selected as a click does. */
	static IModel select(MdBasicListView list, String text) {
		for (Item item : list.g_treeViewer != null ? list.g_treeViewer.getTree().getItems() : list.g_tableViewer.getTable().getItems()) {
			for (int c = 0; c < (item instanceof TreeItem ? ((TreeItem) item).getParent().getColumnCount() : ((TableItem) item).getParent().getColumnCount()); c++) {
				if (text.equals(item instanceof TreeItem ? ((TreeItem) item).getText(c) : ((TableItem) item).getText(c))) {
					IModel model = (IModel) item.getData();
					if (list.g_treeViewer != null) {
						list.g_treeViewer.setSelection(new StructuredSelection(model));
						list.setTreeViewerSelection();
					} else {
						list.g_tableViewer.setSelection(new StructuredSelection(model));
						list.setTableViewerSelection();
					}
					return model;
				}
			}
		}
		throw new IllegalStateException("no row " + text);
	}

	/** The context menu of the row as a right click shows it: its entries' ids. */
	private static String menu(MdBasicListView list, String row) throws Exception {
		return StandInCheck.ui(() -> {
			List<String> ids = new ArrayList<>();
			for (IContributionItem item : showMenu(list, row).getItems()) {
				if (item instanceof ActionContributionItem) {
					ids.add(((ActionContributionItem) item).getAction().getId());
				} else if (item instanceof MenuManager) {
					ids.add(item.getId());
				}
			}
			return String.join(" ", ids);
		});
	}

	private static MenuManager showMenu(MdBasicListView list, String row) {
		select(list, row);
		Menu menu = list.g_treeViewer != null ? list.g_treeViewer.getControl().getMenu() : list.g_tableViewer.getControl().getMenu();
		menu.notifyListeners(SWT.Show, new Event());
		menu.notifyListeners(SWT.Hide, new Event());
		return (MenuManager) menu.getData("org.eclipse.jface.action.MenuManager.managerKey");
	}

	/** The action of the menu entry with the given id or text (of a submenu: its first entry); null for a disabled entry, which a click does not run. */
	private static IAction action(MenuManager manager, String id) {
		for (IContributionItem item : manager.getItems()) {
			IAction action = item instanceof ActionContributionItem && List.of(String.valueOf(((ActionContributionItem) item).getAction().getId()), ((ActionContributionItem) item).getAction().getText()).contains(id)
					? ((ActionContributionItem) item).getAction()
					: item instanceof MenuManager && id.equals(item.getId()) && ((MenuManager) item).getItems().length > 0
							? ((ActionContributionItem) ((MenuManager) item).getItems()[0]).getAction() : null;
			if (action != null) {
				return action.isEnabled() ? action : null;
			}
		}
		throw new IllegalStateException("no entry " + id + " in the menu");
	}

	/** Types the value into the editor's value cell of the field with the given label and presses Enter, as a user does. */
	static void edit(MdEditorOld editor, String label, String value) {
		for (TableItem item : editor.getTableViewer().getTable().getItems()) {
			if (label.equals(item.getText(0))) {
				editor.getTableViewer().editElement(item.getData(), 2);
				for (Control cell : editor.getTableViewer().getTable().getChildren()) {
					if (cell instanceof Text && cell.isVisible()) {
						((Text) cell).setText(value);
						cell.notifyListeners(SWT.DefaultSelection, new Event());
						return;
					}
				}
			}
		}
		throw new IllegalStateException("no field " + label + " in " + editor.getTitle());
	}

	/** Presses the button with the given text in the part as a mouse click does. */
	static void press(IWorkbenchPart part, String text) {
		for (Shell shell : Display.getDefault().getShells()) {
			Button button = button(shell, text);
			if (button != null) {
				Event event = new Event();
				event.button = 1;
				button.notifyListeners(SWT.MouseDown, event);
				if (!button.isDisposed()) {
					button.notifyListeners(SWT.MouseUp, event);
					button.notifyListeners(SWT.Selection, new Event());
				}
				return;
			}
		}
		throw new IllegalStateException("no button " + text + " in " + part.getTitle());
	}

	private static Button button(Control control, String text) {
		return Widgets.find(control, Button.class, b -> text.equals(b.getText().replace("&", "")) && b.isVisible() && b.isEnabled());
	}

	/** The rows of the tables of a dialog, as " [row; row]". */
	private static String rows(Control control) {
		StringBuilder text = new StringBuilder();
		for (org.eclipse.swt.widgets.Table table : Widgets.all(control, org.eclipse.swt.widgets.Table.class)) {
			List<String> rows = new ArrayList<>();
			for (TableItem item : table.getItems()) {
				List<String> cells = new ArrayList<>();
				for (int c = 0; c < Math.max(1, table.getColumnCount()); c++) {
					cells.add(item.getText(c));
				}
				rows.add(String.join("|", cells));
			}
			text.append(" [" + String.join("; ", rows) + "]");
		}
		return text.toString();
	}

	private static void print(String step, String text) {
		StandInCheck.print("objects " + step, text);
	}
}
