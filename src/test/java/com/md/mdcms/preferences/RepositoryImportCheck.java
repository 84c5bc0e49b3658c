package com.md.mdcms.preferences;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.dialogs.PreferencesUtil;

import com.md.mdcms.controller.RepositoryController;
import com.md.mdcms.dialogs.Widgets;
import com.md.mdcms.model.Repositories;
import com.md.mdcms.model.Repository;

/**
 * Runs in the workbench of WorkbenchIT with the repository "stand-in" stored: exports it with a
 * second repository "other" to a file as the page's export does, and imports that file on the
 * preference page MdOpenRepository as its import button does once the file is chosen. The import
 * dialog is answered as a user does: the current and the other row unchecked, then OK; then the
 * page's OK. Prints "STANDIN-CHECK repository import: the dialog's rows (name, + if checked) >
 * the page's rows > the stored repositories".
 */
public class RepositoryImportCheck {

	public static void run() throws Exception {
		List<String> result = new ArrayList<>();
		// Everything runs on the display thread; a failure is added to the result, so the line is
		// printed either way.
		Display.getDefault().syncExec(() -> {
			try {
				File file = File.createTempFile("repositories", ".mdopen");
				List<Repository> exported = new ArrayList<>(RepositoryController.getRepositoriesAll(null));
				// "other" is appended last, so it is the import dialog's last row, and the first
				// exported repository is its first row.
				exported.add(new Repository("TESTER", "secret", "127.0.0.1", 0, "QA", "other", "", 0, false, "false", "false", "false", ""));
				Repositories repositories = new Repositories();
				repositories.setRepositories(exported);
				RepositoryController.exportRepositoriesNew(file.getPath(), repositories);
				PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(null, MdOpenRepository.ID, null, null);
				// Without blocking, this code goes on while the page is open.
				dialog.setBlockOnOpen(false);
				dialog.open();
				MdOpenRepository page = (MdOpenRepository) dialog.getSelectedPage();
				// This is queued before importRepositoryProcess opens the import dialog modally,
				// so the dialog's event loop runs it while the dialog is open.
				Display.getDefault().asyncExec(() -> {
					Shell shell = Arrays.stream(Display.getDefault().getShells()).filter(s -> "Import repositories".equals(s.getText())).findFirst().get();
					Table table = Widgets.find(shell, Table.class, t -> true);
					uncheck(table.getItem(0));
					uncheck(table.getItem(table.getItemCount() - 1));
					result.add(rows(table.getItems()));
					Widgets.find(shell, Button.class, b -> IDialogConstants.OK_LABEL.equals(b.getText())).notifyListeners(SWT.Selection, new Event());
				});
				page.importRepositoryProcess(file.getPath());
				result.add(rows(page.g_tableViewer.getTable().getItems()));
				while (Display.getDefault().readAndDispatch()) {
					// what the page queued (its columns' resize) runs before the dialog closes
				}
				// The page's OK is found by its button id, which JFace stores as the button's
				// data.
				Widgets.find(dialog.getShell(), Button.class, b -> Integer.valueOf(IDialogConstants.OK_ID).equals(b.getData())).notifyListeners(SWT.Selection, new Event());
				// This is read after the page's OK, so it shows what was stored.
				result.add(RepositoryController.getRepositoriesAll(null).stream().map(Repository::getNickname).toList().toString());
			} catch (Exception e) {
				result.add(e.toString());
			}
		});
		System.out.println("STANDIN-CHECK repository import: " + String.join(" > ", result));
	}

	private static void uncheck(TableItem item) {
		item.setChecked(false);
		Event event = new Event();
		event.item = item;
		event.detail = SWT.CHECK;
		// setChecked sends no event, so the Selection with detail CHECK is sent as a click on the
		// check box sends it.
		item.getParent().notifyListeners(SWT.Selection, event);
	}

	private static String rows(TableItem[] items) {
		List<String> rows = new ArrayList<>();
		for (TableItem item : items) {
			rows.add(item.getText(0) + (item.getChecked() ? "+" : ""));
		}
		return String.join(", ", rows);
	}
}
