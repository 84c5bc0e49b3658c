/*
 * GUI tests of changing an entry of the ignore list through IgnoreListDialog and its modal
 * ModifyTextDialog, on the real SWT display. Each test writes an ignore list into a temporary
 * permanent folder, opens the list dialog without blocking and selects its first entry. Before
 * pressing a button it schedules code on the display that fills in and confirms the modal dialog
 * once it shows, since buttonPressed does not return until that dialog closes. The saved file is
 * read back afterwards.
 */
package com.md.mdcms.dialogs;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.md.mdcms.MdPlugin;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ModifyTextDialogTest {

	/** The ignore list in the given folder, with the entries *.bak and *.log. */
	private static Path ignoreList(Path perm) throws Exception {
		// The static folder path decides where IgnoreListDialog reads and saves ignorelist.mdcms,
		// so it must be set before the dialog opens.
		MdPlugin.MDCMS_FOLDER_PATH_PERM = perm.toString();
		return Files.write(perm.resolve("ignorelist.mdcms"), List.of("*.bak", "*.log"));
	}

	/** The ignore list's dialog, open, with its first entry selected as a click does. */
	private static IgnoreListDialog openedOnTheFirstEntry(Shell shell) {
		IgnoreListDialog ignoreListDialog = new IgnoreListDialog(shell);
		// Without this, open() would run the event loop until the dialog closed, and the test
		// would never reach its next line.
		ignoreListDialog.setBlockOnOpen(false);
		ignoreListDialog.open();
		org.eclipse.swt.widgets.List entries = Widgets.find(ignoreListDialog.getShell(), org.eclipse.swt.widgets.List.class);
		entries.select(0);
		// select(0) fires no event, so the Selection listener that records the chosen entry is
		// notified by hand.
		entries.notifyListeners(SWT.Selection, null);
		return ignoreListDialog;
	}

	@Test
	void modifiedEntryReplacesTheSelectedOneInTheIgnoreList(@TempDir Path perm) throws Exception {
		Path ignoreList = ignoreList(perm);
		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		try {
			IgnoreListDialog ignoreListDialog = openedOnTheFirstEntry(shell);

			// the modify dialog opens modally; it is answered as soon as it shows
			display.asyncExec(() -> {
				// asyncExec runs once the modal dialog's own event loop dispatches, so the modify
				// shell is already open. It is found by its title, and its dialog object is taken
				// from the shell's data.
				for (Shell open : display.getShells()) {
					if ("Modify entry of ignore list".equals(open.getText())) {
						Widgets.find(open, org.eclipse.swt.widgets.Text.class).setText("*.tmp");
						ModifyTextDialog modify = (ModifyTextDialog) open.getData();
						modify.buttonPressed(IDialogConstants.OK_ID);
					}
				}
			});
			// 200 is the id this test uses for the Modify button, as the trailing comment says.
			// The call returns only after the queued code has confirmed the modal dialog.
			ignoreListDialog.buttonPressed(200); // Modify

			// *.bak is gone and *.tmp comes after *.log; this order holds whether the new text is
			// appended or the list is sorted.
			assertEquals(List.of("*.log", "*.tmp"), Files.readAllLines(ignoreList));
			ignoreListDialog.close();
		} finally {
			shell.dispose();
		}
	}

	@Test
	void renamingToAnEntryAlreadyInTheListKeepsTheOldEntry(@TempDir Path perm) throws Exception {
		Path ignoreList = ignoreList(perm);
		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		// A one-element array so the anonymous runnable can read it. It is set in finally so the
		// timer chain ends even when an assertion fails.
		boolean[] done = { false };
		try {
			IgnoreListDialog ignoreListDialog = openedOnTheFirstEntry(shell);

			// the modal dialogs are answered as soon as they show
			Runnable answer = new Runnable() {
				@Override
				public void run() {
					// Each tick answers whichever dialog is showing: the modify dialog gets a text
					// already in the list, the duplicate message is closed, and the add dialog
					// gets a new entry.
					for (Shell open : display.getShells()) {
						if ("Modify entry of ignore list".equals(open.getText())) {
							Widgets.find(open, org.eclipse.swt.widgets.Text.class).setText("*.log");
							((ModifyTextDialog) open.getData()).buttonPressed(IDialogConstants.OK_ID);
						} else if ("Add entry to ignore list".equals(open.getText())) {
							Widgets.find(open, org.eclipse.swt.widgets.Text.class).setText("*.new");
							((AddTextDialog) open.getData()).buttonPressed(IDialogConstants.OK_ID);
						} else if ("Entry already in list".equals(open.getText())) {
							open.close();
						}
					}
					if (!done[0]) {
						// The runnable schedules itself again every 50 ms because several modal
						// dialogs open one after another and a single pass cannot answer them all.
						display.timerExec(50, this);
					}
				}
			};
			display.timerExec(50, answer);
			ignoreListDialog.buttonPressed(200); // Modify, to a text already in the list
			// The Modify to *.log ends at the duplicate message without changing the list. Only
			// this Add writes the file, so the saved file shows that *.bak survived.
			ignoreListDialog.buttonPressed(100); // Add, which saves the list

			assertEquals(List.of("*.bak", "*.log", "*.new"), Files.readAllLines(ignoreList));
			ignoreListDialog.close();
		} finally {
			done[0] = true;
			shell.dispose();
		}
	}
}
