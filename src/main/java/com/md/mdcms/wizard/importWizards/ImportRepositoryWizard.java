/*
 * Imports repository connections in two steps: the file page reads repositories from the chosen
 * file into a shared ImportDataObject, and the selection page lets the user choose among them. On
 * finish, only the selected repositories are written through RepositoryController, an open
 * repository view is refreshed, and a success dialog is shown.
 */
package com.md.mdcms.wizard.importWizards;

import com.md.mdcms.controller.RepositoryController;
import com.md.mdcms.controller.ViewController;
import com.md.mdcms.model.Repositories;
import com.md.mdcms.views.MdRepositoryView;
import com.md.mdcms.wizard.SelectRepositoryConnectionPage;

import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IImportWizard;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbench;

/**
 * Wizard to import repository connections from a file
 */
public class ImportRepositoryWizard extends Wizard implements IImportWizard {

  private ImportFilePage importFilePage;
  private SelectRepositoryConnectionPage selectRepositoriesPage;
  /**
   * Created with the wizard so both pages share one instance.
   */
  private ImportDataObject importDataObject = new ImportDataObject();

  private static String title = "Choose file to import repositories";
  private static String description = "Choose file to import repositories and press finish to import";

  @Override
  public void addPages() {
    importFilePage = new ImportFilePage(importDataObject, title, description, "repository");
    selectRepositoriesPage = new SelectRepositoryConnectionPage(
        2, importDataObject);
    // Order matters: ImportFilePage.getNextPage takes the page at index 1 and casts it to
    // SelectRepositoryConnectionPage.
    addPage(importFilePage);
    addPage(selectRepositoriesPage);
  }

  @Override
  public void init(IWorkbench workbench, IStructuredSelection selection) {
    setWindowTitle("Repository connection import");
    setNeedsProgressMonitor(true);
  }

  @Override
  public boolean performFinish() {

    Repositories importedRepositories = selectRepositoriesPage.getSelectedRepositories();
    RepositoryController.writeRepositoriesBoth(importedRepositories, false);
    List<IViewReference> viewReferenceList = ViewController.findViewReference(
        "com.md.mdcms.views.MdRepositoryView", null, null);
    // A null or empty list means the view is not open.
    if (viewReferenceList != null && !viewReferenceList.isEmpty()) {
      // Only the first matching reference is refreshed; getView(false) does not restore a view
      // that has not been created and returns null instead.
      MdRepositoryView view = (MdRepositoryView) viewReferenceList.get(0).getView(false);
      if (view != null) {
        view.refresh();
      }
    }
    MessageDialog.openInformation(getShell(),	"Success", "Import of repository connections successfull");
    // Returning true closes the wizard.
    return true;
  }

  public SelectRepositoryConnectionPage getSelectRepositoriesPage() {
    return selectRepositoriesPage;
  }
}
