/*
 * Runs the one-page preference import. The file page, created with type "preference" and no data
 * object, supplies a zip path. performFinish then checks the file's version, unpacks it into the
 * plugin's permanent folder, copies the com.md.mdcms.prefs file found there to the preference file
 * path, and calls PreferenceHelper.deletePreferencesFile. performFinish returns true on every
 * path, so the wizard closes whatever the outcome.
 */
package com.md.mdcms.wizard.importWizards;

import com.md.mdcms.MdFileUtil;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.preferences.PreferenceHelper;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IImportWizard;
import org.eclipse.ui.IWorkbench;

public class ImportPreferenceWizard extends Wizard implements IImportWizard{

  private static Logger LOG = LogManager.getLogger(ImportPreferenceWizard.class);
  private ImportFilePage importFilePage;

  private static String title = "Choose file to import preferences";
  private static String description = "Choose file to import preferences and press finish to import";
  
  public ImportPreferenceWizard(){
    
  }
  
  @Override
  public void addPages(){
    // Passing null for the data object works here because the file page only uses it for type
    // "repository".
    importFilePage = new ImportFilePage(null, title, description, "preference");
    addPage(importFilePage);
  }
  
  @Override
  public void init(IWorkbench workbench, IStructuredSelection selection){
    setWindowTitle("Import MDOpen preferences");
    setNeedsProgressMonitor(true);
  }
  
  @Override
  public boolean performFinish(){
    String importFileName = importFilePage.getImportFileName();
    boolean success = true;
    try
    {
      // A failed version check returns at once, without a dialog and without the
      // deletePreferencesFile call below; returning true still closes the wizard.
      if(!MdFileUtil.versionCheckOk(importFileName))
      {
        return true;
      }
      MdFileUtil.unzipFileToDirectory(importFileName, MdPlugin.MDCMS_FOLDER_PATH_PERM);
      // Copies from the folder the archive was just unpacked into, so this step depends on the
      // unzip having placed com.md.mdcms.prefs at the top level of that folder.
      FileUtils.copyFileToDirectory(new File(MdPlugin.MDCMS_FOLDER_PATH_PERM + File.separatorChar + "com.md.mdcms.prefs"),
          new File(PreferenceHelper.getPreferenceFilePath()));
    } catch (Exception e)
    {
      MdLog.logError(LOG, e);
      MessageDialog.openInformation(getShell(),	"Failure", "The export file could not be created. Please see error log");
      success = false;
    }
    // Runs after both success and a caught exception, but not after the early return for a failed
    // version check.
    PreferenceHelper.deletePreferencesFile();
    if (success)
    {
      MessageDialog.openInformation(getShell(),	"Success", "The export file was successfully created");
    }
    return true;
    
  }

private boolean writePreferences(String importFileName){
    try
    {
      if(!MdFileUtil.versionCheckOk(importFileName)){
        return false;
      }
      MdFileUtil.unzipFileToDirectory(importFileName, MdPlugin.MDCMS_FOLDER_PATH_PERM);
      FileUtils.copyFileToDirectory(new File(MdPlugin.MDCMS_FOLDER_PATH_PERM + File.separatorChar + "com.md.mdcms.prefs"),
          new File(PreferenceHelper.getPreferenceFilePath()));
    } catch (Exception e)
    {
      MdLog.logError(LOG, e);
    }
    PreferenceHelper.deletePreferencesFile();
    return true;
  }
  
}
