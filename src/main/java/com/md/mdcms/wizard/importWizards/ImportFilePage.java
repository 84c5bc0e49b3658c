/*
 * Builds the first wizard page, where the user picks the file to import, and handles the pick
 * according to the type string. With type "repository", the folder button opens the repository
 * file chooser, reads the chosen file into the shared ImportDataObject, and leads on to the
 * wizard's second page. With any other type, it opens a zip file dialog and the page has no
 * successor. The page stays incomplete until a pick succeeds, and the owning wizard later reads
 * the chosen path back through getImportFileName.
 */
package com.md.mdcms.wizard.importWizards;

import com.md.mdcms.MdConstants;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.MdUtil;
import com.md.mdcms.controller.RepositoryController;
import com.md.mdcms.model.Repositories;
import com.md.mdcms.wizard.SelectRepositoryConnectionPage;

import java.io.File;
import java.io.IOException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * First page of the import wizards: the user selects the file to be imported. When importing
 * repositories, the next page lets the user select the repositories to be imported.
 */
public class ImportFilePage extends WizardPage implements MdConstants
{

  private static Logger LOG = LogManager.getLogger(ImportFilePage.class);
  private Composite container;
  private Text importFileText;
  /**
   * Holder shared with the repository selection page, which receives the repositories read here;
   * the preference wizard passes null, and this object is used only in the "repository" branch.
   */
  private ImportDataObject importDataObject;
  /**
   * Compared with "repository" by equals in the button handler and in getNextPage; every other
   * value gets the zip file behaviour.
   */
  private String type;

  protected ImportFilePage(ImportDataObject importDataObject, String title, String description, String type)
  {
    super("Choose file to import");
    this.importDataObject = importDataObject;
    this.setTitle(title);
    this.setDescription(description);
    // This warning stays shown until a file choice succeeds and the handler replaces the message.
    this.setMessage("No import file choosen", IMessageProvider.WARNING);
    this.type = type;
  }

  @Override
  public void createControl(Composite parent)
  {
    // Three columns hold the label, the path field and the folder button in one row.
    container = new Composite(parent, SWT.NONE);
    GridLayout layout = new GridLayout();
    layout.numColumns = 3;
    container.setLayout(layout);

    Label label1 = new Label(container, SWT.NULL);
    label1.setText("Export file: ");
    GridData gd = new GridData();
    gd.horizontalAlignment = GridData.BEGINNING;
    label1.setLayoutData(gd);

    // export file:
    gd = new GridData();
    gd.grabExcessHorizontalSpace = true;
    gd.horizontalAlignment = GridData.BEGINNING;
    gd.minimumWidth = 600;
    // The field is created without SWT.READ_ONLY, so the path can also be typed or edited, and
    // whatever it holds at finish is what getImportFileName returns.
    importFileText = new Text(container, SWT.NONE);
    importFileText.setText("");
    importFileText.setLayoutData(gd);

    // Folder icon beside a file:
    gd = new GridData();
    gd.horizontalAlignment = GridData.BEGINNING;

    Button button = new Button(container, SWT.PUSH);
    button.setText("");
    ImageDescriptor descriptor = MdPlugin.getImageDescriptor("icons/folder.gif");
    button.setImage(descriptor.createImage());
    button.setLayoutData(gd);
    button.addMouseListener(new MouseAdapter()
    {

      @Override
      public void mouseDown(MouseEvent event)
      {
        /* For import repository */
        if (type.equals("repository"))
        {
          // An empty result is treated as no file chosen and only marks the page incomplete,
          // leaving the message and the previous path as they were.
          String importFile = RepositoryController.importRepositoryFile(null);
          if (!importFile.equals(""))
          {
            try
            {
              // The path must be written into the field first, because readRepositories takes the
              // file name from this text widget rather than from importFile.
              importFileText.setText(importFile);
              importDataObject.setRepositories(readRepositories());
              // A null result is treated as a file without repositories, so Next and Finish are
              // kept disabled.
              if (importDataObject.getRepositories() != null)
              {
                setMessage("");
                setPageComplete(true);
              } else
              {
                setPageComplete(false);
                setMessage("The selected file does not contain repositories.", IMessageProvider.ERROR);
              }
            } catch (Exception e)
            {
              // Any read failure is reported with the same message as a file without repositories.
              setPageComplete(false);
              setMessage("The selected file does not contain repositories.", IMessageProvider.ERROR);
            }
          } else
          {
            setPageComplete(false);
          }
          /* For import preferences */
        } else
        {
          Shell shell = MdUtil.getShellWithLocation();
          // The shell from MdUtil parents only this dialog and is disposed right after open
          // returns, whether or not a file was picked.
          FileDialog dialog = new FileDialog(shell);
          dialog.setFilterExtensions(new String[] { "*.zip" });
          String importFilePath = dialog.open();
          MdLog.logDebug(LOG, "selected path: " + importFilePath);
          shell.dispose();

          try
          {
            
            // FileDialog.open returns null when the dialog is cancelled; no check of the file
            // contents is made in this branch.
            if (importFilePath != null)
            {
              importFileText.setText(importFilePath);
              setMessage(null);
              setPageComplete(true);
            } else
            {
              setMessage("No file selected.", IMessageProvider.ERROR);
              setPageComplete(false);
            }
          } catch (Exception e)
          {

            setMessage("Problem with selecting file: " + e.getLocalizedMessage(), IMessageProvider.ERROR);
            setPageComplete(false);
          }
        }
      }
    });

    setControl(container);
    // The wizard shell is resized to the size computed for width hint 600 and height hint 300 each
    // time this page's control is built.
    Point ps = getShell().computeSize(600, 300);
    getShell().setSize(ps);
    // Starts incomplete so Next and Finish stay disabled until a file choice succeeds.
    this.setPageComplete(false);
  }

  @Override
  public IWizardPage getNextPage() {
    // Hands on to the wizard's second page, which the repository wizards add as their
    // SelectRepositoryConnectionPage; the cast needs index 1 to hold that type. JFace also calls
    // getNextPage from canFlipToNextPage to update buttons, so onEnterPage can run more than once,
    // not only when Next is pressed. Returning null for other types means the page has no
    // successor.
    if (type.equals("repository"))
    {
      SelectRepositoryConnectionPage page = ((SelectRepositoryConnectionPage) getWizard().getPages()[1]);
      page.onEnterPage();
      return page; 
    }
    return null;

  }

  /**
   * Reads the path currently in the text field, so a typed or edited path is used as is; the
   * result may be null, which the button handler treats as a file without repositories, and read
   * errors propagate to the caller.
   */
  public Repositories readRepositories() throws ClassNotFoundException, IOException
  {
    Repositories repositories = null;
    repositories = RepositoryController.readRepositoriesNew(new File(importFileText.getText()));
    return repositories;
  }

  /**
   * Returns the field text unchanged, so it is empty when nothing was chosen.
   */
  public String getImportFileName()
  {
    return importFileText.getText();
  }

}
