package com.md.mdcms;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.IPersistentPreferenceStore;
import org.eclipse.jface.preference.IPreferenceNode;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.util.SafeRunnable;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWizard;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.part.ISetSelectionTarget;
import org.eclipse.ui.wizards.IWizardDescriptor;
import org.eclipse.ui.wizards.IWizardRegistry;

import com.md.mdcms.dialogs.Widgets;
import com.md.mdcms.preferences.MdOpenLogging;
import com.md.mdcms.preferences.PreferenceHelper;

/**
 * Part of WorkbenchCheck's run: the plug-in's jobs that need no server, through the workbench's
 * entry points. Each preference page of the plug-in in the Preferences dialog, closed with OK (one
 * value changed on the way; the Logging page's buttons clicked), each import and export wizard of
 * the plug-in's wizard category, the preferences exported and imported again through them, and
 * the MDOpen submenu of the Project Explorer's context menu on a workspace project and file, whose
 * "Ignore List..." and, with no repository yet, "Compare (default repository)" are run; the
 * dialogs they open are closed. Prints one line "PARTS-CHECK ..." with what it finds; failures lists
 * the errors logged meanwhile, the dialogs that opened unasked (e.g. an error's) and what did not
 * work.
 */
final class PartsCheck {

	private static final String MESSAGE_VIEW = "com.md.mdcms.views.MdMessageView";

	private final IWorkbench workbench;
	private final Display display;
	private final List<String> failures = new ArrayList<>();
	private final List<Shell> before;
	/** The dialog the check drives; the closer leaves it open. */
	private Shell driven;
	/** The classes of the dialogs the closer closed. */
	private final List<String> closed = new ArrayList<>();

	/** Closes each dialog shown that the check does not drive, every half second while the check runs. */
	private final Runnable closer = new Runnable() {
		@Override
		public void run() {
			for (Shell shell : display.getShells()) {
				// Shells open before the check and the driven dialog stay open; hidden or disposed
				// ones are skipped.
				if (!before.contains(shell) && shell != driven && !shell.isDisposed() && shell.isVisible()) {
					// For a JFace dialog the shell's data is the dialog itself, so its class names
					// it; a shell without data is named by its title.
					closed.add(shell.getData() == null ? shell.getText() : shell.getData().getClass().getSimpleName());
					shell.close();
				}
			}
			// Reschedules itself every 500 ms; timerExec(-1) in check() is what stops it.
			display.timerExec(500, this);
		}
	};

	private PartsCheck(IWorkbench workbench) {
		this.workbench = workbench;
		display = workbench.getDisplay();
		// Snapshot at construction: every shell opened later counts as opened by the check.
		before = List.of(display.getShells());
	}

	static void check(IWorkbench workbench) {
		new PartsCheck(workbench).check();
	}

	private void check() {
		// errors of the plug-in's code or of what this check calls (not of the workbench's own jobs)
		ILogListener listener = (status, plugin) -> {
			Throwable e = status.getException();
			// Plug-in id, message and stack trace are searched together, so an error of another
			// bundle is kept when the plug-in's classes are on its stack.
			if (status.getSeverity() == IStatus.ERROR && (status.getPlugin() + status.getMessage() + (e == null ? "" : Arrays.toString(e.getStackTrace()))).contains("com.md.mdcms"))
				failures.add(status.getMessage() + " " + e);
		};
		Platform.addLogListener(listener);
		// an error in a page is logged; no error dialog that would wait for a user
		SafeRunnable.setIgnoreErrors(true);
		display.timerExec(500, closer);
		String result;
		try {
			// Order matters: the pages set ignoreWhitespaceInCompare, which the export then
			// expects, and the popup menu runs last, before any repository exists. An exception
			// ends the chain and stands as the whole result.
			result = "pages=" + preferencePages() + " wizards=" + wizards() + " " + exportImport() + " " + popupMenu();
		} catch (Exception e) {
			result = e.toString();
		} finally {
			// Stopped in finally, so the closer never closes dialogs of the checks that run after
			// this one.
			display.timerExec(-1, closer);
			Platform.removeLogListener(listener);
			SafeRunnable.setIgnoreErrors(false);
		}
		// WorkbenchIT compares this line exactly; with nothing wrong failures prints [].
		System.out.println("PARTS-CHECK " + result + " failures=" + failures);
	}

	/** Opens each page of the tree under MdOpenPreferences in the Preferences dialog and presses OK. */
	private int preferencePages() {
		IPreferenceNode root = workbench.getPreferenceManager().find("MdOpenPreferences");
		// The root and its direct children only; deeper pages are not opened.
		List<IPreferenceNode> nodes = new ArrayList<>(List.of(root));
		nodes.addAll(List.of(root.getSubNodes()));
		for (IPreferenceNode node : nodes) {
			PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(workbench.getActiveWorkbenchWindow().getShell(), node.getId(), null, null);
			// Non-blocking so this thread goes on driving the dialog; driven is set before open so
			// the closer leaves it alone.
			dialog.setBlockOnOpen(false);
			driven = dialog.getShell();
			dialog.open();
			settle(node.getId());
			PreferencePage page = (PreferencePage) dialog.getSelectedPage();
			if (page == null || page.getControl() == null)
				failures.add(node.getId() + " shows no page");
			else if (node.getId().equals("MdOpenPerspectiveAndViewMngmt"))
				click(Widgets.find(page.getControl(), Button.class, b -> b.getText().equals("Ignore Whitespace in Compare Function")));
			else if (node.getId().equals(MdOpenLogging.ID))
				logging(page);
			// OK is the button whose data is OK_ID; once the dialog closed, getShell() returns
			// null.
			click(Widgets.find(dialog.getShell(), Button.class, b -> Integer.valueOf(IDialogConstants.OK_ID).equals(b.getData())));
			if (dialog.getShell() != null) {
				failures.add(node.getId() + " stays open after OK");
				dialog.close();
			}
			unasked(node.getId());
		}
		// Read from the store after all pages closed, so the toggle must have been kept by OK.
		if (!PreferenceHelper.isPreferenceOn("ignoreWhitespaceInCompare"))
			failures.add("ignoreWhitespaceInCompare not stored");
		return nodes.size();
	}

	/** The Logging page's three buttons have a size, and a click on Open Message View opens the (closed) view. */
	private void logging(PreferencePage page) {
		IWorkbenchPage workbenchPage = workbench.getActiveWorkbenchWindow().getActivePage();
		IViewPart open = workbenchPage.findView(MESSAGE_VIEW);
		// Hidden first, so a view found afterwards proves that the button opened it.
		if (open != null)
			workbenchPage.hideView(open);
		page.getShell().setSize(1100, 750); // as a user makes the dialog large enough for the page
		resized();
		for (String label : List.of("ZIP xml and log contents and open folder containing it", "Open Message View", "Delete all Messages")) {
			Button button = Widgets.button(page.getControl(), label);
			// A zero width or height means the page laid the button out without room.
			if (button == null || button.getSize().x == 0 || button.getSize().y == 0)
				failures.add("MdOpenLogging: " + label + " has no size");
		}
		Widgets.click(Widgets.button(page.getControl(), "Open Message View"));
		if (workbenchPage.findView(MESSAGE_VIEW) == null)
			failures.add("MdOpenLogging: Open Message View opened no view");
	}

	/**
	 * File > Export > MDOpen Preferences into a file chosen in the wizard's file dialog, then the
	 * stored value changed back, then File > Import > MDOpen Preferences of that file: the value
	 * ignoreWhitespaceInCompare (set on the pages before) that the exported file holds, and that the
	 * workspace's preference file holds after the import (the running store reads it at the next
	 * start).
	 */
	private String exportImport() throws Exception {
		// A fresh temp folder; the file name is typed into the wizard's file dialog.
		String file = Files.createTempDirectory("prefs") + "/export.zip";
		String exported = "export " + finish(workbench.getExportWizardRegistry(), "com.md.mdcms.wizard.exportWizards.ExportPreferenceWizard", file) + " ";
		try (java.util.zip.ZipFile zip = new java.util.zip.ZipFile(file)) {
			java.util.zip.ZipEntry prefs = zip.getEntry("com.md.mdcms.prefs");
			// Only the lines of ignoreWhitespaceInCompare, or "no prefs" when the zip has no
			// com.md.mdcms.prefs entry; bytes are decoded in the default charset.
			exported += prefs == null ? "no prefs" : new String(zip.getInputStream(prefs).readAllBytes()).lines().filter(l -> l.startsWith("ignoreWhitespaceInCompare")).toList();
		}
		// Set to false and saved, so true in the file after the import can only come from the
		// exported zip.
		PreferenceHelper.setPreference("ignoreWhitespaceInCompare", false);
		((IPersistentPreferenceStore) MdPlugin.getDefault().getPreferenceStore()).save();
		String imported = " import " + finish(workbench.getImportWizardRegistry(), "com.md.mdcms.wizard.importWizards.ImportPreferenceWizard", file) + " "
				+ Files.readAllLines(Paths.get(PreferenceHelper.getPreferenceFilePath(), "com.md.mdcms.prefs")).stream().filter(l -> l.startsWith("ignoreWhitespaceInCompare")).toList();
		return exported + imported;
	}

	/**
	 * Opens the wizard, chooses the file in the file dialog of its page's folder button and clicks
	 * Finish: the dialogs that Finish showed (which the closer
	 * closed).
	 */
	private String finish(IWizardRegistry registry, String id, String file) throws Exception {
		WizardDialog dialog = open(registry.findWizard(id));
		dialog.getShell().setSize(1000, 400); // as a user makes it wide enough for its page (the import's is narrower than its field)
		resized();
		// runs while the file dialog is open
		display.timerExec(1000, () -> Widgets.chooseFile(file, 20));
		// The folder button is the page's first button with an image.
		Widgets.click(Widgets.find(dialog.getCurrentPage().getControl(), Button.class, b -> b.getImage() != null));
		// Cleared so only dialogs shown by Finish are reported.
		closed.clear();
		Widgets.click(Widgets.button(dialog.getShell(), "Finish"));
		dispatch();
		// Joined in closing order; WorkbenchIT expects MessageDialog alone for each wizard.
		String shown = closed.stream().collect(Collectors.joining("+"));
		closed.clear();
		if (dialog.getShell() != null)
			dialog.close();
		return shown;
	}

	/** Dispatches for half a second: the window's new size reaches the display. */
	private void resized() {
		// Polls for 500 ms, sleeping 10 ms whenever no event is pending.
		for (long end = System.currentTimeMillis() + 500; System.currentTimeMillis() < end;) {
			if (!display.readAndDispatch()) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		}
	}


	/** Opens each wizard of the category com.md.mdcms of File > Import and File > Export and cancels it. */
	private int wizards() {
		int count = 0;
		for (IWizardRegistry registry : List.of(workbench.getImportWizardRegistry(), workbench.getExportWizardRegistry())) {
			for (IWizardDescriptor descriptor : registry.findCategory("com.md.mdcms").getWizards()) {
				try {
					WizardDialog dialog = open(descriptor);
					if (dialog.getCurrentPage() == null || dialog.getCurrentPage().getControl() == null)
						failures.add(descriptor.getId() + " shows no page");
					dialog.close();
					unasked(descriptor.getId());
					// Counts only wizards that opened without an exception; WorkbenchIT expects 4.
					count++;
				} catch (Exception e) {
					failures.add(descriptor.getId() + " " + e);
				}
			}
		}
		return count;
	}

	/** Opens the wizard in its dialog, as File > Import or File > Export does. */
	private WizardDialog open(IWizardDescriptor descriptor) throws org.eclipse.core.runtime.CoreException {
		IWorkbenchWizard wizard = descriptor.createWizard();
		wizard.init(workbench, StructuredSelection.EMPTY);
		WizardDialog dialog = new WizardDialog(workbench.getActiveWorkbenchWindow().getShell(), wizard);
		dialog.setBlockOnOpen(false);
		// create() before getShell(): the shell exists only after it.
		dialog.create();
		driven = dialog.getShell();
		dialog.open();
		settle(descriptor.getId());
		return dialog;
	}

	/**
	 * Shows the MDOpen submenu of the Project Explorer's context menu on a new project, then on a
	 * file in it, where it runs "Ignore List..." and, with no default repository, "Compare (default
	 * repository)".
	 */
	private String popupMenu() throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("parts");
		// create throws when the project exists already; the workspace WorkbenchIT starts with is
		// fresh each run.
		project.create(null);
		project.open(null);
		IFile file = project.getFile("a.txt");
		file.create(new ByteArrayInputStream(new byte[0]), true, null);
		IViewPart explorer = workbench.getActiveWorkbenchWindow().getActivePage().showView(IPageLayout.ID_PROJECT_EXPLORER);
		int onProject = mdopenMenu(explorer, project).getItemCount();
		Menu mdopen = mdopenMenu(explorer, file);
		// null: from here on the closer closes every new dialog, including those the menu items
		// open.
		driven = null;
		return "menu=" + onProject + "/" + mdopen.getItemCount() + " ran=" + run(item(mdopen, "Ignore List...")) + "," + run(item(mdopen, "Compare (default repository)"));
	}

	/** Selects the resource and shows the context menu and its MDOpen submenu, as a right click does. */
	private static Menu mdopenMenu(IViewPart explorer, IResource resource) {
		((ISetSelectionTarget) explorer).selectReveal(new StructuredSelection(resource));
		Menu menu = ((StructuredViewer) explorer.getSite().getSelectionProvider()).getControl().getMenu();
		// The Show event lets the menu managers fill their items, as a real right click does.
		menu.notifyListeners(SWT.Show, new Event());
		Menu mdopen = item(menu, "MDOpen").getMenu();
		mdopen.notifyListeners(SWT.Show, new Event());
		return mdopen;
	}

	/** Clicks the item; returns the classes of the dialogs it showed (which the closer closed). */
	private String run(MenuItem item) {
		closed.clear();
		click(item);
		dispatch();
		// Sorted so the result does not depend on the order of closing.
		return closed.stream().sorted().collect(Collectors.joining("+"));
	}

	/** Runs what the dialog just opened has queued, as the user's event loop would. */
	private void settle(String id) {
		dispatch();
		unasked(id);
	}

	private void dispatch() {
		// Stops when nothing is pending; timers due later are not waited for.
		while (display.readAndDispatch()) {
			// next event
		}
	}

	/** A dialog that the closer closed while a page or wizard was driven is a failure (e.g. an error's). */
	private void unasked(String id) {
		if (!closed.isEmpty())
			failures.add(id + " showed " + closed);
		closed.clear();
	}

	private static MenuItem item(Menu menu, String text) {
		// A missing item throws IllegalStateException, which ends the check with its text as the
		// result.
		return Arrays.stream(menu.getItems()).filter(i -> i.getText().equals(text)).findFirst().orElseThrow(() -> new IllegalStateException("no menu item " + text));
	}

	private static void click(org.eclipse.swt.widgets.Widget widget) {
		if (widget instanceof Button && (widget.getStyle() & SWT.CHECK) != 0)
			((Button) widget).setSelection(!((Button) widget).getSelection());
		widget.notifyListeners(SWT.Selection, new Event());
	}
}
