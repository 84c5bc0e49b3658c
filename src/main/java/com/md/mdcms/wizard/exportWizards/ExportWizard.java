/*
 * Two-page wizard that selects repositories and a target file, then writes the selection itself.
 * writeRepositories calls prepareToSerialize on the Repositories and Java-serializes the object to
 * the chosen path. Success and failure are reported in dialogs, and a failure keeps the wizard
 * open.
 */
package com.md.mdcms.wizard.exportWizards;

import com.md.mdcms.MdLog;
import com.md.mdcms.model.Repositories;
import com.md.mdcms.wizard.SelectRepositoryConnectionPage;

import java.io.FileOutputStream;
import java.io.ObjectOutputStream;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IExportWizard;
import org.eclipse.ui.IWorkbench;

public class ExportWizard extends Wizard implements IExportWizard {

	private SelectRepositoryConnectionPage selectRepositoriesPage;

	private ExportFilePage exportFilePage;

	@Override
	public void addPages() {
		selectRepositoriesPage = new SelectRepositoryConnectionPage(1, null);
		// Because "type" is not "repository", the file page offers the .zip filter and the
		// preferences-style default name.
		exportFilePage = new ExportFilePage("title", "description", "type");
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
		final String exportFileName = exportFilePage.getExportFileName();

		// The success dialog shows only when writing succeeded.
		if (!writeRepositories(repositories, exportFileName)) {
			MessageDialog.openError(getShell(), "Error",
					"The export file could not be created");
			return false;
		}
		MessageDialog.openInformation(getShell(), "Success",
				"The export file was successfully created");

		return true;
	}

	/**
	 * The method is synchronized on the wizard, so calls through one wizard never write
	 * concurrently. prepareToSerialize runs before writeObject, and any exception from opening or
	 * writing the file returns false.
	 */
	public synchronized boolean writeRepositories(final Repositories repositories, final String fileName) {
		repositories.prepareToSerialize();
		try {
			// Generate the local file of the repositories
			final FileOutputStream fos = new FileOutputStream(fileName);
			final ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(repositories);
			oos.flush();
			fos.flush();
			oos.close();
			fos.close();
		} catch (final Exception e) {
			// The error is logged, and the false result makes performFinish show the error dialog.
			MdLog.logError(e);
			return false;
		}
		return true;
	}

}
