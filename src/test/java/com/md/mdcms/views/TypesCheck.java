package com.md.mdcms.views;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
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
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPart;

import com.ibm.etools.iseries.subsystems.qsys.api.IBMiConnection;
import com.md.mdcms.MdPlugin;

import com.md.mdcms.dialogs.MdDialog;
import com.md.mdcms.dialogs.Widgets;
import com.md.mdcms.editors.MdEditor;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.OptionListItem;
import com.md.mdcms.model.Repository;
import com.md.mdcms.preferences.PreferenceHelper;
import com.md.mdcms.views.model.SelectItemData;

/**
 * Runs after StandInCheck's steps in the same workbench: the type, status and custom-field lists
 * of the repository tree and the lists they open from their context menus, their add, copy and
 * delete, the selection lists' Confirm, and the repository view's own codes. Prints
 * "STANDIN-CHECK types-step: what the views show".
 */
class TypesCheck {

	private final StandInCheck check;
	/** The editors' message line (MdEditor.g_errorText, not visible outside the editors' package). */
	private final java.lang.reflect.Field errorText;

	TypesCheck(StandInCheck check) throws ReflectiveOperationException {
		this.check = check;
		errorText = MdEditor.class.getDeclaredField("g_errorText");
		errorText.setAccessible(true);
	}

	void run() throws Exception {
		MdBasicListView types = check.open("PRJTLST");
		print("PRJTLST", change(types, values("MDPRJT", "RELEASE", "MDDESC", "Release"), values("MDPRJT", "NODESC"), "BUGFIX", values("MDPRJT", "HOTFIX"), "HOTFIX", "MDDESC", "Hot fix", "RELEASE"));
		print("TSKTLST", change(check.open("TSKTLST"), values("MDTSKT", "REVIEW", "MDDESC", "Review"), values("MDTSKT", "NODESC"), "TEST", values("MDTSKT", "RETEST"), "RETEST", "MDDESC", "Retest", "REVIEW"));
		print("PHASLST", change(check.open("PHASLST"), values("MDPHAS", "PLAN", "MDDESC", "Planning", "MDSEQ", "005"), values("MDPHAS", "NODESC"), "BUILD", values("MDPHAS", "TEST"), "TEST", "MDDESC", "Test", "PLAN"));
		print("GRPTLST", change(check.open("GRPTLST"), values("MDGRPT", "OPS", "MDDESC", "Operations"), values("MDGRPT", "NODESC"), "DEV", values("MDGRPT", "QA"), "QA", "MDDESC", "Quality", "OPS"));
		print("AGTLLST", change(check.open("AGTLLST"), values("MDAGP", "ORD", "MDLVL", "DEV", "MDGRPT", "DEV", "MDDESC", "Developer test"), values("MDAGP", "INV", "MDLVL", "DEV", "MDGRPT", "DEV"), "ORD|QA", values("MDAGP", "INV", "MDLVL", "QA"), "INV|QA", "MDDESC", "Invoice acceptance", "ORD|DEV"));
		print("TSTSLST", change(check.open("TSTSLST"), values("MDSTYP", "T", "MDSTAT", "60", "MDDESC", "In test", "ALWDEL", "true"), values("MDSTYP", "T", "MDSTAT", "70"), "T|50", values("MDSTAT", "55"), "T|55", "MDDESC", "Rework", "T|60"));
		print("STSBLST", change(check.open("STSBLST"), values("MDPRJT", "HOTFIX", "MMSTS", "90", "MDTSKS", "90", "MDDESC", "Closed with its tasks"), values("MDPRJT", "BUGFIX", "MMSTS", "90"), "BUGFIX|90", values("MDPRJT", "FEATURE", "MMSTS", "90", "MDTSKS", "55"), "FEATURE|90", "MDDESC", "Closed with its tasks", "HOTFIX|90"));
		print("STSTLST", change(check.open("STSTLST"), values("MDPRJT", "HOTFIX", "MMSTS", "90", "MDCMD", "SNDMSG MSG('Hot fix closed') TOUSR(TESTER)"), values("MDPRJT", "HOTFIX", "MMSTS", "50"), "BUGFIX|90", values("MDPRJT", "FEATURE", "MMSTS", "90"), "FEATURE|90", "MDDESC", "Tell the team", "HOTFIX|90"));
		MdBasicListView fields = check.open("TFLDLST");
		print("TFLDLST", change(fields, values("MDFLDN", "DUE", "MDFDSC", "Due", "MDFLDT", "A", "MDFLDL", "10", "MDFLDD", "0"), values("MDFLDN", "NOLEN", "MDFDSC", "No length", "MDFLDT", "A"), "TICKET", values("MDFLDN", "ISSUE"), "ISSUE", "MDFDSC", "Issue number", "DUE"));
		print("TFDLLST", change(openFrom(fields, "PRIO", "List entries"), values("MDDDLC", "4", "MDDDLV", "Lowest"), values("MDDDLC", "5"), "PRIO|1", values("MDDDLC", "0"), "PRIO|0", "MDDDLV", "Urgent", "PRIO|4"));
		print("UGRULST", change(openFrom(check.open("UGRPLST"), "DEVELOP", "Users"), values("MDUSER", "QSECOFR", "MDDESC", "Security officer"), values("MDUSER", "TESTER"), "DEVELOP|TESTER", values("MDUSER", "QPGMR"), "DEVELOP|QPGMR", "MDDESC", "Programmer", "DEVELOP|QSECOFR"));
		print("PJTFLST", confirm(openFrom(types, "BUGFIX", "Custom fields"), "ISSUE"));
		print("PTTTLST", confirm(openFrom(types, "BUGFIX", "Task types"), "DOC"));
		print("TSTFLST", confirm(openFrom(check.open("TSKTLST"), "TEST", "Custom fields"), "TICKET"));
		print("FPJTLST", confirm(openFrom(fields, "PRIO", "Project types using the field"), "FEATURE"));
		print("FTSTLST", confirm(openFrom(fields, "PRIO", "Task types using the field"), "all"));
		MdBasicListView transitions = openFrom(types, "BUGFIX", "Status transitions");
		print("TRANSITION", StandInCheck.rows(transitions) + " menu: " + rowMenu(transitions, "10"));
		print("STRFLST", confirm(openFrom(transitions, "90", "From statuses"), "10"));
		print("STRTLST", confirm(openFrom(transitions, "50", "To statuses"), "10") + ": " + StandInCheck.refreshed(transitions));
		repositoryCodes();
	}

	/**
	 * The repository view's own codes, on a repository of their own ("types", the stand-in's user
	 * TYPES whose password it knows; the default repository while it is connected), so that the
	 * checks that follow keep theirs: its context menu's entries as a click runs them, each dialog
	 * answered; at the end it is disconnected and removed. The file of the user's IBM i connections
	 * of the Remote System Explorer is set aside meanwhile (a user without any) until Add Remote
	 * System Explorer connections.
	 */
	private void repositoryCodes() throws Exception {
		setAside(true);
		try {
			check.addRepository("types", "TYPES", true);
			codes();
		} finally {
			setAside(false);
		}
	}

	/** Moves the file of the user's RSE connections (run-workbench.sh writes it) aside, or back where it was, as a user moves a file. */
	static void setAside(boolean aside) throws Exception {
		File defined = new File(org.eclipse.core.runtime.Platform.getConfigurationLocation().getURL().getPath(), IBMiConnection.DEFINED);
		File away = new File(defined.getPath() + ".aside");
		if (aside || away.exists()) {
			Files.move((aside ? defined : away).toPath(), (aside ? away : defined).toPath());
		}
	}

	private void codes() throws Exception {
		Repository types = check.connect("types");
		print("connect", types.hasValidSessionId() + " toolbar: " + StandInCheck.ui(() -> toolbar()));
		print("repository menu", StandInCheck.ui(() -> String.join(", ", menu(tree(types)))));
		// a project's link typed on this repository: its own proposals, not those of the check's repository
		Repository own = check.repository;
		check.repository = StandInCheck.waitFor(() -> node("types"), r -> r.hasChildren() && r.getChildren()[0] instanceof OptionListItem);
		try {
			print("link typed", new ProjectsCheck(check, check.page).linked(check.open("PROJLST")));
		} finally {
			check.repository = own;
		}
		// SYSDET: the system settings in their editor, saved once without the required system name
		IEditorPart settings = openEditor(types, "System settings");
		print("SYSDET", save(settings, "MDSYSN", "") + " > " + save(settings, "MDSYSN", "STANDIN2") + " > "
				+ field(openEditor(types, "System settings"), "MDSYSN"));
		// CLOSEEDIT
		int editors = StandInCheck.ui(() -> check.page.getEditorReferences().length);
		StandInCheck.ui(() -> click(tree(types), "Close all editors"));
		print("CLOSEEDIT", (editors > 0) + " > " + StandInCheck.waitFor(() -> check.page.getEditorReferences().length, n -> n == 0));
		// WFLWDET: the workflow dialog, saved once without the required configuration path
		StandInCheck.ui(() -> click(tree(types), "Workflow"));
		String mistake = answer(values("CFGPTH", ""), "Save");
		StandInCheck.ui(() -> click(tree(types), "Workflow"));
		String saved = answer(values("WFUSER", "QPGMR"), "Save");
		StandInCheck.ui(() -> click(tree(types), "Workflow"));
		print("WFLWDET", mistake + " > " + saved + " > " + dialogValue("WFUSER", "WFPWD"));
		// CHANGE: a wrong old password (the dialog's check), then secret to secret2
		StandInCheck.ui(() -> click(tree(types), "Change password"));
		String wrong = answerPasswords("wrong", "secret2", "Change password");
		StandInCheck.ui(() -> click(tree(types), "Change password"));
		print("CHANGE", wrong + " > " + answerPasswords("secret", "secret2", "Change password") + " > " + types.getPassword());
		// SETPW: once without a password, then the old one; the view reloads its repositories, and
		// Connect takes the stored session again
		String empty = setPassword(types, "");
		String old = setPassword(types, "secret");
		StandInCheck.ui(() -> click(tree(types), "Connect to repository"));
		print("SETPW", empty + " > " + old + " > " + StandInCheck.waitFor(() -> node("types").hasValidSessionId(), connected -> connected));
		// RESETCONN signs on again: the stand-in refuses the old password, the plug-in asks for it
		print("RESETCONN", reset(types, "secret2") + " > " + reset(types, null));
		// the reload left the check's repository disconnected in the tree: Connect it again
		StandInCheck.ui(() -> click(tree(check.repository), "Connect to repository"));
		check.repository = StandInCheck.waitFor(() -> node("stand-in"), r -> r.hasValidSessionId() && r.hasChildren() && r.getChildren()[0] instanceof OptionListItem);
		// CHANGE of TESTER, a user whose password the stand-in does not know: refused
		StandInCheck.ui(() -> click(tree(check.repository), "Change password"));
		print("CHANGE unknown user", answerPasswords("secret", "secret2", "Change password"));
		// the message view, then closed (its watcher stops: the messages that follow leave it)
		print("MSGVIEW", show(types, "Message view", MdMessageView.ID));
		StandInCheck.ui(() -> {
			check.page.hideView(check.page.findView(MdMessageView.ID));
			return null;
		});
		print("ERRVIEW", show(types, "Error log", "org.eclipse.pde.runtime.LogView"));
		StandInCheck.ui(() -> click(tree(types), "Preferences"));
		print("PREFS", StandInCheck.ui(() -> com.md.mdcms.dialogs.Widgets.dialog().getText()) + " " + answer(Map.of(), "Cancel"));
		print("DELXML", deleteXml(types));
		StandInCheck.ui(() -> click(tree(types), "Disconnect"));
		print("DISCONNECT", StandInCheck.waitFor(() -> !node("types").hasValidSessionId() + " toolbar: " + toolbar(), t -> t.startsWith("true")));
		print("ADDRSE", addRse(types));
		StandInCheck.ui(() -> click(tree(types), "Remove repository location"));
		answer(Map.of(), "OK");
		print("end", StandInCheck.ui(() -> Arrays.stream(check.view.getTreeViewer().getTree().getItems()).map(TreeItem::getText).collect(Collectors.joining(","))
				+ " connected=" + check.repository.hasValidSessionId()));
	}

	/** Selects the repository of the tree (the node of its nickname: the view rebuilds its nodes) as a click does; the tree. */
	private Control tree(Repository repository) {
		check.view.getTreeViewer().setSelection(new StructuredSelection(node(repository.getNickname())));
		return check.view.getTreeViewer().getControl();
	}

	private Repository node(String nickname) {
		return (Repository) Arrays.stream(check.view.getInvisibleRoot().getChildren()).filter(r -> nickname.equals(((Repository) r).getNickname())).findFirst()
				.orElseThrow();
	}

	/** The texts of the repository view's toolbar entries (the default repository's icons). */
	private String toolbar() {
		List<String> texts = new ArrayList<>();
		for (IContributionItem item : check.view.getViewSite().getActionBars().getToolBarManager().getItems()) {
			if (item instanceof ActionContributionItem) {
				texts.add(((ActionContributionItem) item).getAction().getText());
			}
		}
		return String.join(",", texts);
	}

	/** Runs the repository's menu entry and waits for the editor it opens. */
	private IEditorPart openEditor(Repository repository, String entry) throws Exception {
		IEditorPart before = StandInCheck.ui(check.page::getActiveEditor);
		StandInCheck.ui(() -> click(tree(repository), entry));
		return StandInCheck.waitFor(check.page::getActiveEditor, editor -> editor != null && editor != before);
	}

	/** Types the value into the editor's field and saves: "saved", or the editor's message. */
	private String save(IEditorPart editor, String name, String value) throws Exception {
		return StandInCheck.ui(() -> {
			StandInCheck.field(editor, name).setText(value);
			check.page.saveEditor(editor, false);
			return editor.isDirty() ? "dirty: " + ((Text) errorText.get(editor)).getText() : "saved";
		});
	}

	private static String field(IEditorPart editor, String name) throws Exception {
		return StandInCheck.ui(() -> StandInCheck.field(editor, name).getText());
	}

	/** The values of fields of the open dialog, which is then cancelled. */
	private static String dialogValue(String... names) throws Exception {
		Shell shell = StandInCheck.waitFor(com.md.mdcms.dialogs.Widgets::dialog, open -> open != null);
		String value = StandInCheck.ui(() -> Arrays.stream(names).map(name -> ((Text) ((MdDialog) shell.getData()).getG_uiObjects().get(name)).getText()).collect(Collectors.joining(" ")));
		press(shell, "Cancel");
		return value;
	}

	/** The change-password dialog: the old and the new password typed, the button pressed. */
	private static String answerPasswords(String old, String changed, String button) throws Exception {
		Shell shell = StandInCheck.waitFor(com.md.mdcms.dialogs.Widgets::dialog, open -> open != null);
		StandInCheck.ui(() -> {
			List<Text> passwords = passwords(shell, new ArrayList<>());
			Widgets.type(passwords.get(0), old);
			Widgets.type(passwords.get(1), changed);
			return null;
		});
		return answer(Map.of(), button);
	}

	private static List<Text> passwords(Control control, List<Text> found) {
		found.addAll(Widgets.all(control, Text.class).stream().filter(t -> (t.getStyle() & SWT.PASSWORD) != 0).toList());
		return found;
	}

	/**
	 * Set user/password on the repository alone (the other rows of its host unticked): with an
	 * empty password the dialog's message and whether its button is enabled, else the password
	 * the repository has after the dialog's button and its confirmation.
	 */
	private String setPassword(Repository repository, String password) throws Exception {
		StandInCheck.ui(() -> click(tree(repository), "Set user/password"));
		Shell shell = StandInCheck.waitFor(com.md.mdcms.dialogs.Widgets::dialog, open -> open != null);
		String button = "Set user and password for selected repositories";
		String empty = StandInCheck.ui(() -> {
			passwords(shell, new ArrayList<>()).get(0).setText(password);
			for (TableItem item : Widgets.find(shell, Table.class, t -> true).getItems()) {
				((IModel) item.getData()).setFieldValue("Selection", String.valueOf(repository.getNickname().equals(((Repository) item.getData()).getNickname())));
			}
			return password.isEmpty() ? texts(shell).replaceAll("(?s).*(Password is empty\\.).*", "$1") + " enabled=" + button(shell, button).isEnabled() : null;
		});
		if (empty != null) {
			press(shell, "Close");
			return empty;
		}
		answer(Map.of(), button);
		return StandInCheck.ui(() -> node(repository.getNickname()).getPassword());
	}

	/** Reset connection: "connected", or the password dialog's title and answer (the password typed) before it. */
	private String reset(Repository repository, String password) throws Exception {
		StandInCheck.ui(() -> click(tree(repository), "Reset Connection to repository"));
		String asked = "";
		if (password != null) {
			Shell shell = StandInCheck.waitFor(com.md.mdcms.dialogs.Widgets::dialog, open -> open != null);
			asked = StandInCheck.ui(() -> {
				passwords(shell, new ArrayList<>()).get(0).setText(password);
				return shell.getText();
			}) + ": " + answer(Map.of(), "OK") + " > ";
		}
		return asked + (StandInCheck.waitFor(() -> node(repository.getNickname()).hasValidSessionId(), connected -> connected) ? "connected" : "");
	}

	/** Runs the menu entry that shows a view: its title and how many rows it shows. */
	private String show(Repository repository, String entry, String id) throws Exception {
		// the tree may still be showing the repositories again after the step before: the entry once it is offered
		IViewPart view;
		try {
			StandInCheck.waitFor(() -> menu(tree(repository)).contains(entry), offered -> offered);
			StandInCheck.ui(() -> click(tree(repository), entry));
			view = StandInCheck.waitFor(() -> check.page.findView(id), found -> found != null);
		} catch (IllegalStateException e) {
			throw new IllegalStateException(entry + " shows no view: " + StandInCheck.ui(() -> node(repository.getNickname()).hasValidSessionId() + " " + menu(tree(repository))
					+ " dialog " + com.md.mdcms.dialogs.Widgets.dialog() + " active " + check.page.getActivePart()), e);
		}
		return StandInCheck.ui(() -> view.getTitle() + (view instanceof MdMessageView ? " rows=" + ((MdMessageView) view).g_tableViewer.getTable().getItemCount() : ""));
	}

	/** The xml files of the request log (folder set in the preferences) before and after Delete xml and async files. */
	private String deleteXml(Repository repository) throws Exception {
		File folder = Files.createTempDirectory("xml").toFile();
		Display.getDefault().asyncExec(() -> MdPlugin.getDefault().getPreferenceStore().setValue("xmlPathPreference", folder.getPath()));
		answer(Map.of(), "Cancel"); // keep the files of the old location
		File files = PreferenceHelper.isPreferenceOn("userNicknameInXmlFilePath") ? new File(folder, repository.getNickname()) : folder;
		for (String name : new String[] { "req/1-Req.xml", "res/1-Res.xml", "async/1.txt" }) {
			new File(files, name).getParentFile().mkdirs();
			Files.writeString(new File(files, name).toPath(), "<operation/>");
		}
		String before = String.valueOf(FileUtils.listFiles(folder, null, true).size());
		StandInCheck.ui(() -> click(tree(repository), "Delete xml and async files"));
		return before + " > " + StandInCheck.waitFor(() -> FileUtils.listFiles(folder, null, true).size(), n -> n == 0);
	}

	/**
	 * Add Remote System Explorer connections with the user's connections back (run-workbench.sh
	 * defines rse-standin for the stand-in): the connection ticked, the add dialog once without its
	 * environment, then added with it typed (no password: Connect takes the connection's sign-on);
	 * the repositories of the tree after; the added repository connected, disconnected and removed.
	 */
	private String addRse(Repository repository) throws Exception {
		setAside(false);
		String menu = StandInCheck.ui(() -> String.join(",", menu(tree(repository))));
		StandInCheck.ui(() -> click(tree(repository), "Add Remote System Explorer Connections"));
		Shell shell = StandInCheck.waitFor(com.md.mdcms.dialogs.Widgets::dialog, open -> open != null);
		tick(shell);
		String mistake = answer(Map.of(), "OK");
		StandInCheck.ui(() -> click(tree(repository), "Add Remote System Explorer Connections"));
		tick(StandInCheck.waitFor(com.md.mdcms.dialogs.Widgets::dialog, open -> open != null));
		Shell add = StandInCheck.waitFor(com.md.mdcms.dialogs.Widgets::dialog, open -> open != null);
		String beside = StandInCheck.waitFor(() -> beside(add), shown -> shown != null);
		StandInCheck.ui(() -> Widgets.type((Text) ((MdDialog) add.getData()).getG_uiObjects().get("environment"), "PRD"));
		String added = answer(Map.of(), "OK");
		String tree = StandInCheck.ui(() -> Arrays.stream(check.view.getTreeViewer().getTree().getItems()).map(TreeItem::getText).collect(Collectors.joining(",")));
		StandInCheck.ui(() -> click(tree(node("rse-standin")), "Connect to repository"));
		boolean connected = StandInCheck.waitFor(() -> node("rse-standin").hasValidSessionId(), ok -> ok);
		StandInCheck.ui(() -> click(tree(node("rse-standin")), "Disconnect"));
		StandInCheck.waitFor(() -> !node("rse-standin").hasValidSessionId(), ok -> ok);
		StandInCheck.ui(() -> click(tree(node("rse-standin")), "Remove repository location"));
		answer(Map.of(), "OK");
		return menu + ": " + mistake + " > " + beside + " > " + added + ": " + tree + " > connected=" + connected;
	}

	/** The dialog's labels shown left of their own field on its row: "n beside" or the labels that are not; null before it is laid out. */
	private static String beside(Shell shell) {
		Map<String, Object> fields = ((MdDialog) shell.getData()).getG_uiObjects();
		List<String> off = new ArrayList<>();
		Set<Object> seen = new HashSet<>(); // a field's first label: the grey filler after its field has its name too
		for (Label label : Widgets.all(shell, Label.class)) {
			if (fields.get(label.getData("fieldName")) instanceof Control field && seen.add(label.getData("fieldName"))) {
				Rectangle l = shell.getDisplay().map(label.getParent(), null, label.getBounds());
				Rectangle f = shell.getDisplay().map(field.getParent(), null, field.getBounds());
				if (f.width == 0) {
					return null;
				}
				if (l.x + l.width > f.x || l.y + l.height / 2 < f.y || l.y + l.height / 2 > f.y + f.height) {
					off.add(label.getText());
				}
			}
		}
		return off.isEmpty() ? seen.size() + " beside" : "off: " + String.join(",", off);
	}

	/** Ticks the first RSE connection of the dialog (its Select column sets RSE_CONNECTION) and continues. */
	private static void tick(Shell shell) throws Exception {
		StandInCheck.ui(() -> {
			((IModel) Widgets.find(shell, Table.class, t -> true).getItem(0).getData()).setFieldValue("RSE_CONNECTION", "true");
			return null;
		});
		press(shell, "Continue");
	}

	/**
	 * A selection list: the row's check box clicked (its first column), then Confirm; "the rows
	 * checked before > the view's message > the rows checked after Refresh".
	 */
	private String confirm(MdBasicListView list, String key) throws Exception {
		String before = checked(list);
		String message = StandInCheck.ui(() -> {
			list.g_tableViewer.editElement(row(list, key), 0);
			Event down = new Event();
			down.button = 1;
			button(list.g_parent, "Save").notifyListeners(SWT.MouseDown, down);
			return list.g_errorText.getText();
		});
		StandInCheck.refreshed(list);
		return before + " > " + message + " > " + checked(list);
	}

	/** The rows whose check box (INCLUDE) is set, by their first text. */
	private static String checked(MdBasicListView list) throws Exception {
		return StandInCheck.ui(() -> {
			List<String> checked = new ArrayList<>();
			for (TableItem item : list.g_tableViewer.getTable().getItems()) {
				if (item.getData() instanceof IModel && ((IModel) item.getData()).isFieldValue("INCLUDE")) {
					checked.add(item.getText(1));
				}
			}
			return String.join(",", checked);
		});
	}

	private static Map<String, String> values(String... pairs) {
		Map<String, String> values = new LinkedHashMap<>();
		for (int i = 0; i < pairs.length; i += 2) {
			values.put(pairs[i], pairs[i + 1]);
		}
		return values;
	}

	/**
	 * A list's add, copy, change and delete as the user clicks them: the context menu's Add with the
	 * added values, again with a required field left empty (the dialog's message, then Cancel),
	 * Copy of a row with new keys, the copy opened with a click in its editor, a field changed and
	 * saved, and Delete of the added row confirmed; "menu: what each step answered: the rows after Refresh".
	 */
	private String change(MdBasicListView list, Map<String, String> added, Map<String, String> mistake, String copied,
			Map<String, String> copy, String edited, String field, String changed, String deleted) throws Exception {
		List<String> steps = new ArrayList<>();
		steps.add("menu=" + rowMenu(list, copied));
		StandInCheck.ui(() -> click(list, null, "Add"));
		steps.add("add=" + answer(added, "OK"));
		StandInCheck.ui(() -> click(list, null, "Add"));
		steps.add("mistake=" + answer(mistake, "OK"));
		StandInCheck.refreshed(list);
		StandInCheck.ui(() -> click(list, copied, "Copy"));
		steps.add("copy=" + answer(copy, "OK"));
		StandInCheck.refreshed(list);
		IEditorPart editor = StandInCheck.ui(() -> {
			list.processNormalLeftMouseClick(row(list, edited));
			return check.page.getActiveEditor();
		});
		steps.add("editor=" + StandInCheck.ui(() -> {
			StandInCheck.field(editor, field).setText(changed);
			check.page.saveEditor(editor, false);
			boolean dirty = editor.isDirty();
			check.page.closeEditor(editor, false);
			return editor.getTitle() + " dirty=" + dirty;
		}));
		StandInCheck.refreshed(list);
		StandInCheck.ui(() -> click(list, deleted, "Delete"));
		steps.add("delete=" + answer(Map.of(), "OK"));
		return String.join(" ", steps) + ": " + StandInCheck.refreshed(list);
	}

	/** The menu texts of the list's context menu with the row of the key selected (none: no row). */
	private static String rowMenu(MdBasicListView list, String key) throws Exception {
		return String.join(", ", StandInCheck.ui(() -> {
			select(list, key);
			return menu(list.g_tableViewer.getControl());
		}));
	}

	/** Selects the row and runs the context menu's entry as a click does; the view it opens. */
	private MdBasicListView openFrom(MdBasicListView list, String key, String entry) throws Exception {
		IWorkbenchPart before = StandInCheck.ui(() -> {
			click(list, key, entry);
			return check.page.getActivePart();
		});
		StandInCheck.waitFor(() -> Arrays.stream(Job.getJobManager().find(null)).noneMatch(job -> job.getName().startsWith("Opening ")), done -> done);
		IWorkbenchPart part = StandInCheck.waitFor(check.page::getActivePart, p -> p != before);
		if (!(part instanceof MdBasicListView)) {
			throw new IllegalStateException("no view opened by " + entry);
		}
		return (MdBasicListView) part;
	}

	/**
	 * The row whose first cells (after empty ones) are the key's parts, e.g. "ORD|QA": a cell is a
	 * part, or a drop-down's "code-text" with the part as code.
	 */
	private static IModel row(MdBasicListView list, String key) {
		String[] parts = key.split("\\|");
		for (TableItem item : list.g_tableViewer.getTable().getItems()) {
			int c = 0;
			while (c < list.g_tableViewer.getTable().getColumnCount() && item.getText(c).isEmpty()) {
				c++;
			}
			boolean match = true;
			for (int p = 0; p < parts.length && match; p++, c++) {
				String cell = item.getText(c);
				match = cell.equals(parts[p]) || cell.startsWith(parts[p] + "-");
			}
			if (match) {
				return (IModel) item.getData();
			}
		}
		throw new IllegalStateException("no row " + key + " in " + list.getTitle());
	}

	/** Selects the row of the key as a click does (null: none). */
	private static void select(MdBasicListView list, String key) {
		list.g_tableViewer.setSelection(key == null ? StructuredSelection.EMPTY : new StructuredSelection(row(list, key)));
		list.setTableViewerSelection();
	}

	/** The texts of the enabled entries of the control's context menu as it is shown (UI thread). */
	static List<String> menu(Control control) {
		Menu menu = control.getMenu();
		menu.notifyListeners(SWT.Show, new Event());
		List<String> texts = new ArrayList<>();
		for (MenuItem item : menu.getItems()) {
			if ((item.getStyle() & SWT.SEPARATOR) == 0) {
				texts.add(item.getText() + (item.isEnabled() ? "" : " (disabled)"));
			}
		}
		return texts;
	}

	/** Selects the row, shows the list's context menu and selects its entry (UI thread; a dialog it opens is answered from the check's thread). */
	private static Void click(MdBasicListView list, String key, String entry) {
		select(list, key);
		return click(list.g_tableViewer.getControl(), entry);
	}

	private static Void click(Control control, String entry) {
		Menu menu = control.getMenu();
		menu.notifyListeners(SWT.Show, new Event());
		for (MenuItem item : menu.getItems()) {
			if (entry.equals(item.getText())) {
				if (!item.isEnabled()) {
					throw new IllegalStateException(entry + " disabled");
				}
				Display.getDefault().asyncExec(() -> item.notifyListeners(SWT.Selection, new Event()));
				return null;
			}
		}
		throw new IllegalStateException("no menu entry " + entry);
	}

	/**
	 * Waits for the dialog the click opened, fills its fields with the values, presses the button;
	 * "closed" (after the texts of the message dialogs it opened, each answered with OK), or the
	 * message the dialog shows after it (then Cancel or Close).
	 */
	private static String answer(Map<String, String> values, String button) throws Exception {
		Shell shell = StandInCheck.waitFor(com.md.mdcms.dialogs.Widgets::dialog, open -> open != null);
		StandInCheck.ui(() -> {
			Dialog dialog = (Dialog) shell.getData();
			if (dialog instanceof MdDialog) {
				values.forEach((name, value) -> fill(((MdDialog) dialog).getG_uiObjects().get(name), value));
			}
			return null;
		});
		List<String> messages = new ArrayList<>();
		press(shell, button);
		for (int i = 0; i < 10; i++) {
			Shell top = StandInCheck.ui(com.md.mdcms.dialogs.Widgets::dialog);
			if (shell.isDisposed() || top == null) {
				return String.join(" ", messages) + (messages.isEmpty() ? "" : " ") + "closed";
			}
			if (top != shell) {
				messages.add(StandInCheck.ui(() -> texts(top).replace("\n", " ")));
				press(top, "OK");
				continue;
			}
			String message = StandInCheck.ui(() -> texts(shell).split("\n")[0]);
			press(shell, StandInCheck.ui(() -> button(shell, "Cancel") != null ? "Cancel" : "Close"));
			return String.join(" ", messages) + (messages.isEmpty() ? "" : " ") + message;
		}
		throw new IllegalStateException("dialogs do not end: " + messages);
	}

	private static void fill(Object widget, String value) {
		if (widget instanceof Text) {
			((Text) widget).setText(value);
		} else if (widget instanceof Combo) {
			Combo combo = (Combo) widget;
			SelectItemData items = (SelectItemData) combo.getData("selectItemData");
			combo.select(items != null ? items.getDdlCodes().indexOf(value) : Arrays.asList(combo.getItems()).indexOf(value));
			combo.notifyListeners(SWT.Selection, new Event());
		} else if (widget instanceof Button) {
			((Button) widget).setSelection(Boolean.parseBoolean(value));
		} else {
			throw new IllegalStateException("no field for " + value);
		}
	}

	/** Presses the button as a click does, on the UI thread's queue (a dialog it opens runs its own loop); returns when the UI thread is free again. */
	private static void press(Shell shell, String label) throws Exception {
		Button button = StandInCheck.ui(() -> button(shell, label));
		if (button == null) {
			throw new IllegalStateException("no button " + label);
		}
		Display.getDefault().asyncExec(() -> button.notifyListeners(SWT.Selection, new Event()));
		StandInCheck.ui(() -> null);
	}

	private static Button button(Control control, String label) {
		return Widgets.find(control, Button.class, b -> label.equals(b.getText().replace("&", "")));
	}

	/** The visible texts of the shell's labels and read-only texts that are not empty (a dialog's message). */
	private static String texts(Control control) {
		List<String> texts = new ArrayList<>();
		collectTexts(control, texts);
		return String.join("\n", texts);
	}

	private static void collectTexts(Control control, List<String> texts) {
		if (!control.isVisible()) {
			return;
		}
		if (control instanceof Label && !((Label) control).getText().isBlank()) {
			texts.add(((Label) control).getText());
		} else if (control instanceof Text && !((Text) control).getEditable() && !((Text) control).getText().isBlank()) {
			texts.add(((Text) control).getText());
		} else if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				collectTexts(child, texts);
			}
		}
	}

	private static void print(String step, String text) {
		StandInCheck.print("types-" + step, text.replaceAll("\\s+", " "));
	}
}
