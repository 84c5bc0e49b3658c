/*
 * Two-page wizard that exports repository connections. The first page selects repositories and the
 * second picks a .mdopen target. On finish, the selected Repositories and the path go to
 * RepositoryController.exportRepositoriesNew. A failure shows an error dialog and keeps the wizard
 * open.
 */
package com.md.mdcms.wizard.exportWizards;

import com.md.mdcms.controller.RepositoryController;
import com.md.mdcms.model.Repositories;
import com.md.mdcms.wizard.SelectRepositoryConnectionPage;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IExportWizard;
import org.eclipse.ui.IWorkbench;

public class ExportRepositoryWizard extends Wizard implements IExportWizard {

	private SelectRepositoryConnectionPage selectRepositoriesPage;

	private ExportFilePage exportFilePage;

	private static String title = "Choose file to export the selected repositories";
	private static String description = "Choose file to export and press finish to "
			+ "export repositories to file";

	@Override
	public void addPages() {
		selectRepositoriesPage = new SelectRepositoryConnectionPage(1, null);
		exportFilePage = new ExportFilePage(title, description, "repository");

		// Pages appear in the order they are added, so the repository choice comes before the file
		// choice.
		addPage(selectRepositoriesPage);
		addPage(exportFilePage);
	}

	@Override
	public String getWindowTitle() {
		return "Export repository connections";
	}

	@Override
	public void init(final IWorkbench workbench,
			final IStructuredSelection selection) {
		setWindowTitle("Repository connection export");
		setNeedsProgressMonitor(true);
	}

	@Override
	public boolean performFinish() {
		final Repositories repositories = selectRepositoriesPage
				.getSelectedRepositories();
		final String exportFilePath = exportFilePage.getExportFileName();

		// The success message appears only when the export succeeded.
		if (!RepositoryController.exportRepositoriesNew(exportFilePath, repositories)) {
			MessageDialog.openError(getShell(), "Error",
					"The export file could not be created");
			// Returning false keeps the wizard open, so the user can pick another file and retry.
			return false;
		}
		MessageDialog.openInformation(getShell(), "Success",
				"The export file was successfully created");

		return true;
	}

}
