/*
 * Imports repository connections from a file with the same two pages and finish steps as the
 * repository import wizard, but finds the repository view through
 * ViewController.findRepositoryView.
 */
package com.md.mdcms.wizard.importWizards;

import com.md.mdcms.controller.RepositoryController;
import com.md.mdcms.controller.ViewController;
import com.md.mdcms.model.Repositories;
import com.md.mdcms.views.MdRepositoryView;
import com.md.mdcms.wizard.SelectRepositoryConnectionPage;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IImportWizard;
import org.eclipse.ui.IWorkbench;

public class ImportWizard extends Wizard implements IImportWizard
{

  private ImportFilePage importFilePage;
  private SelectRepositoryConnectionPage selectRepositoriesPage;
  private ImportDataObject importDataObject = new ImportDataObject();

  public ImportWizard()
  {

  }

  @Override
  public void addPages()
  {
    // The type "type" is not "repository", so the file page opens the zip file dialog, does not
    // fill importDataObject, and returns no next page.
    importFilePage = new ImportFilePage(importDataObject, "titel", "description", "type");
    selectRepositoriesPage = new SelectRepositoryConnectionPage(2, importDataObject);
    addPage(importFilePage);
    addPage(selectRepositoriesPage);
  }

  @Override
  public void init(IWorkbench workbench, IStructuredSelection selection)
  {
    setWindowTitle("Repository connection import");
    setNeedsProgressMonitor(true);
  }

  @Override
  public boolean performFinish()
  {

    // Whatever the selection page returns is passed straight to writeRepositoriesBoth; the view is
    // refreshed only if findRepositoryView finds one.
    Repositories importedRepositories = selectRepositoriesPage.getSelectedRepositories();
    RepositoryController.writeRepositoriesBoth(importedRepositories, false);

    MdRepositoryView rv = ViewController.findRepositoryView();
    if (rv != null)
    {
      rv.refresh();
    }
    MessageDialog.openInformation(getShell(),	"Success", "Import of repository connections successfull");
    return true;
  }

  public SelectRepositoryConnectionPage getSelectRepositoriesPage()
  {
    return selectRepositoriesPage;
  }

}
