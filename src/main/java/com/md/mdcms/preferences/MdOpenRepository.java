package com.md.mdcms.preferences;

import com.md.mdcms.MdConstants;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.MdUtil;
import com.md.mdcms.controller.RepositoryController;
import com.md.mdcms.controller.ViewController;
import com.md.mdcms.dialogs.RepositoryImportDialog;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.ModelObject;
import com.md.mdcms.model.Repositories;
import com.md.mdcms.model.Repository;
import com.md.mdcms.model.TransferRepository;
import com.md.mdcms.views.IMdView;
import com.md.mdcms.views.MdRepositoryView;
import com.md.mdcms.views.listener.DragTableItemListener;
import com.md.mdcms.views.provider.MdViewContentProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * This class represents a preference page that is contributed to the Preferences dialog. The initialization step is to set the preference store for this sub class to the plug-in
 * preference.
 * <p>
 * The MdOpenRepository class defines preferences for the repositories.
 */
public class MdOpenRepository extends PreferencePage implements IWorkbenchPreferencePage, MdConstants {
   protected static Logger   LOG                               = LogManager.getLogger(MdOpenRepository.class);

   public static final String ID                                          = "MdOpenRepository";

   protected TableViewer g_tableViewer;
   private List<String> g_columnLabels                       = Arrays.asList("Repository Nickname", "Host");

   private ScrolledComposite g_scrolledComposite;
   private Composite         g_parent;
   private Composite         g_composite;
   private List<Repository>  g_repositories;
   private List<String>      g_nicknames;
   private boolean           g_applyEnabled;
   private static RepositoryImportDialog g_dialog;

   /** {@inheritDoc} */

   @Override
   public void init(IWorkbench workbench) {
      setPreferenceStore(MdPlugin.getDefault().getPreferenceStore());
   }

   /**
    * JFACE table view label provider
    */

   class ViewLabelProvider extends LabelProvider implements ITableLabelProvider {

      private Map<ImageDescriptor, Image> imageCache = new HashMap<ImageDescriptor, Image>(11);
      ImageDescriptor                     descriptor = null;
      org.eclipse.swt.graphics.Image      image      = null;

      @Override
      public String getColumnText(Object obj, int index) {

         try {
            Repository repositoryInfo = (Repository) obj;

            switch (index) {

            case 0:
               String label = repositoryInfo.getNickname();
               if (repositoryInfo.isDefaultRepository()) {
                  label = label + " (default)";
               }
               return label;
            case 1:
               return repositoryInfo.getHost();

            default:
               return "";
            }

         } catch (Exception e) {
            return "";
         }

      }

      @Override
      public org.eclipse.swt.graphics.Image getColumnImage(Object obj, int index) {
         descriptor = null;
         image = null;
         return image;
      }

   }

   /**
    * Control contents for a preference page.
    * 
    * @param parent - parent composite
    * @return - contents composite
    */
   @Override
   protected Control createContents(Composite parent) {

      g_parent = parent;
      // Assumes the page sits two levels below a ScrolledComposite in the preference dialog; any
      // other nesting makes this cast throw ClassCastException.
      g_scrolledComposite = (ScrolledComposite) g_parent.getParent().getParent();

      createComposite();

      return g_composite;
   }

   /**
    * This method creates the composite under the scrolling composite.
    */

   private void createComposite() {

      g_composite = new Composite(g_parent, SWT.NULL);
      g_composite.setLayout(new GridLayout(2, false));
      GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
      g_composite.setLayoutData(gridData);

      // Listener to resize the width of the scrolling composite when the preference dialog is resized

      g_composite.getParent().getParent().addListener(SWT.Resize, new Listener() {
         @Override
         public void handleEvent(Event event) {

            int width = g_scrolledComposite.getClientArea().width;
            // Passing -1 as the height lets the content height follow the current client width, so
            // the vertical scroll range matches the wrapped layout.
            g_scrolledComposite.setMinSize(g_parent.computeSize(width, -1));
         }
      });

      // Add information label

      Text label = new Text(g_composite, SWT.NONE);
      label.setEditable(false);
      label.setText("Drag and drop repositories to change order");
      label.setBackground(SWTResourceManager.getColor(SWT.COLOR_YELLOW));
      gridData = new GridData();
      gridData.horizontalSpan = 2;
      label.setLayoutData(gridData);

      // Create the table view

      g_tableViewer = new TableViewer(g_composite, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);

      GridData layoutData = new GridData();
      layoutData.grabExcessHorizontalSpace = true;
      layoutData.grabExcessVerticalSpace = true;
      layoutData.horizontalAlignment = SWT.FILL;
      layoutData.verticalAlignment = SWT.FILL;
      layoutData.horizontalSpan = 2;
      g_tableViewer.getControl().setLayoutData(layoutData);

      // Set the content and label providers to the view

      g_tableViewer.setContentProvider(new MdViewContentProvider());
      createTableColumns();
      g_tableViewer.setLabelProvider(new ViewLabelProvider());
      // A null path reloads every repository, and true records the loaded nickname order as the
      // baseline for detecting changes.
      setInput(null, true);
      g_tableViewer.refresh(true);

      // Add drag support

      addDragSupport();

      // Add drop support

      addDropSupport();

      // Create the repository import  and export buttons

      createImportExportButtons();

      g_composite.layout();

      g_parent.layout();

   }

   @Override
   public boolean isValid() {
      // Page validity follows g_applyEnabled through updateApplyButton, yet this method always
      // reports true.
      updateApplyButton();
      return true;
   }

   /**
    * Set the repositories into the table.
    * 
    * @param repositoryFilePath when null, reload all repositories; otherwise the current repository list is kept.
    * @param refreshNicknameOrder If true, refresh the original repository nickname order
    */
   private void setInput(String repositoryFilePath, boolean refreshNicknameOrder) {

      // A non-null path, even an empty one, keeps the list already in g_repositories, which lets
      // an import show its merged list without reloading from disk.
      if (repositoryFilePath == null) {
         // Get the repositories
         g_repositories = RepositoryController.getRepositoriesAll(repositoryFilePath);
      }

      if (refreshNicknameOrder) {
         // Save repository nickname order
         g_nicknames = new ArrayList<String>();
         // g_nicknames holds only names, so later order checks compare by nickname rather than by
         // object.
         for (Repository repository : g_repositories) {
            g_nicknames.add(repository.getNickname());
         }
      }

      // Set the repositories into the table

      g_tableViewer.setInput(g_repositories);
      MdUtil.resizeTableColumns(g_tableViewer);
   }

   /**
    * The restore defaults button was pressed.
    */
   @Override
   public void performDefaults() {

      // Restore default
      setInput(null, true);
      // Reloading discards any reordering or import, so nothing remains to apply.
      g_applyEnabled = false;
      updateApplyButton();

   }

   /**
    * The ok button was pressed.
    */
   @Override
   public boolean performOk() {

      // Write the repositories to file
      if (g_applyEnabled) {
         // Writing happens only if the order or the size actually differs from the recorded
         // baseline, so a drag back to the original order writes nothing.
         if (checkNicknameOrderDifferentFromOriginal()) {
            Repositories repositories = new Repositories();
            repositories.setRepositories(g_repositories);
            RepositoryController.writeRepositoriesBoth(repositories, true);
            refreshRepositoryView();
         }
      }

      return true;
   }

   /**
    * The apply button was pressed.
    */
   @Override
   public void performApply() {

      // Write the repositories to file
      if (g_applyEnabled) {
         if (checkNicknameOrderDifferentFromOriginal()) {
            Repositories repositories = new Repositories();
            repositories.setRepositories(g_repositories);
            RepositoryController.writeRepositoriesBoth(repositories, true);
            g_applyEnabled = false;
            updateApplyButton();
            // Reloading with true makes the just-written order the new baseline, so a further
            // Apply stays disabled until the next change.
            setInput(null, true);
            refreshRepositoryView();
         }
      }
   }

   /**
    * Update the state of the apply button. The state is dependent of the g_applyEnabled flag which is true when the repository order has changed and false for a state of no changes. The
    * apply and restore defaults buttons and the page validity all follow this flag.
    */

   public void updateApplyButton() {

      // The Apply and Restore Defaults buttons only exist after the page controls are created, so
      // this must not run before createContents.
      getApplyButton().setEnabled(g_applyEnabled);
      getDefaultsButton().setEnabled(g_applyEnabled);
      setValid(g_applyEnabled);
   }

   /**
    * Add drag support
    */

   private void addDragSupport() {
      int operations = DND.DROP_MOVE;
      Transfer[] transferType = new Transfer[] { TransferRepository.getInstance() };
      g_tableViewer.addDragSupport(operations, transferType, new DragTableItemListener(g_tableViewer));
   }

   /**
    * Add drop support
    */

   private void addDropSupport() {
      int operations = DND.DROP_MOVE;
      final TransferRepository[] transferTypes = new TransferRepository[] { TransferRepository.getInstance() };
      g_tableViewer.addDropSupport(operations, transferTypes, new DropTargetAdapter() {

         final TransferRepository transferRepository = TransferRepository.getInstance();

         /** {@inheritDoc} */
         @Override
         public void drop(DropTargetEvent event) {
            Repository draggedItem = (Repository) transferRepository.nativeToJava(event.currentDataType);
            Widget item = event.item;
            // A drop on empty table space has no target item and is ignored.
            if (item != null) {
               Repository droppedItem = (Repository) item.getData();
               moveItems(draggedItem, droppedItem);
            }
         }

         /** {@inheritDoc} */
         @Override
         public void dragOver(DropTargetEvent event) {
            // This first assignment is always overwritten by the branch below.
            event.feedback = DND.FEEDBACK_SELECT;
            if (transferRepository.isSupportedType(event.currentDataType)) {
               event.feedback = DND.FEEDBACK_SELECT;
            } else {
               event.feedback = DND.FEEDBACK_NONE;
            }
         }
      });

   }

   /**
    * Move the dragged repository to the position of the repository it was dropped on.
    */

   public void moveItems(Repository draggedItem, Repository droppedItem) {

      // The dragged repository arrives by transfer and may be a different object, so indexOf can
      // return -1 for it.
      int indexDrag = g_repositories.indexOf(draggedItem);
      int indexDrop = g_repositories.indexOf(droppedItem);

      // Not found by identity, so look the dragged repository up by nickname

      if (indexDrag < 0) {
         // The loop leaves indexDrag at the matching position; with no match it stops on the last
         // index, so the last row is moved.
         indexDrag = -1;
         for (Repository repository : g_repositories) {
            indexDrag++;
            if (repository.getNickname().equals(draggedItem.getNickname())) {
               break;
            }
         }
      }

      Repository incomingNode = g_repositories.get(indexDrag);
      g_repositories.remove(indexDrag);
      // The row is removed before insertion, so dropping onto a lower row places it at that row's
      // original index; for example, dragging index 0 onto index 2 moves it to index 2, shifting
      // the two rows in between up.
      g_repositories.add(indexDrop, incomingNode);
      g_tableViewer.refresh();
      checkOrderDifferentFromOriginal();

   }

   /**
    * Check for order different from original and update the apply button.
    */
   private void checkOrderDifferentFromOriginal() {
      // A list longer or shorter than the baseline always counts as a change; otherwise positions
      // are compared.
      g_applyEnabled = g_nicknames.size() != g_repositories.size();
      for (int i = 0; !g_applyEnabled && i < g_nicknames.size(); i++) {
         if (!g_nicknames.get(i).equals(g_repositories.get(i).getNickname())) {
            g_applyEnabled = true;
            break;
         }
      }
      updateApplyButton();
   }

   /**
    * Check for nickname order different from original.
    */
   private boolean checkNicknameOrderDifferentFromOriginal() {
      // A size change after an import always counts as a change, even when the common prefix
      // matches.
      if(g_nicknames != null && g_repositories != null && g_nicknames.size() != g_repositories.size()) {
         return true;
      }
      for (int i = 0; i < g_nicknames.size(); i++) {
         if (!g_nicknames.get(i).equals(g_repositories.get(i).getNickname())) {
            return true;
         }
      }
      return false;
   }

   /**
    * Create the repository import and export buttons.
    */
   private void createImportExportButtons() {

      // Import button

      final Button importButton = new Button(g_composite, SWT.PUSH | SWT.FLAT);
      importButton.setImage(importImage);
      importButton.setText("Import repositories from file");

      importButton.addMouseListener(new MouseAdapter() {
         @Override
         public void mouseUp(MouseEvent e) {
            String repositoryFilePath = RepositoryController.importRepositoryFile(null);
            if (repositoryFilePath != null) {
               // Only one import runs at a time; the button stays disabled while the modal dialog
               // is open.
               if (g_dialog == null) {
                  importButton.setEnabled(false);
                  importRepositoryProcess(repositoryFilePath);
                  importButton.setEnabled(true);
               }
            }
         }
      });

      // Export button

      final Button exportButton = new Button(g_composite, SWT.PUSH | SWT.FLAT);
      exportButton.setImage(exportImage);
      exportButton.setText("Export Repositories to file");

      exportButton.addMouseListener(new MouseAdapter() {
         @Override
         public void mouseUp(MouseEvent e) {
            RepositoryController.exportRepositoryFile();
         }
      });

   }

   /**
    * Import repositories to the table.
    * 
    * @param repositoryFilePath repository file path
    */
   @SuppressWarnings("static-access")
   protected void importRepositoryProcess(String repositoryFilePath) {

      // Add the current repositories to model object

      IModel modelObject = new ModelObject();

      List<Repository> importRepositories = RepositoryController.getRepositoriesAll(repositoryFilePath);
      for (Repository repository : g_repositories) {
         // Current repositories start selected and are marked ORIGINAL so the dialog can tell them
         // from imported ones.
         repository.putField(new Field("SELECT", "select", "true", "false", "true", "B", 1));
         repository.putField(new Field("ORIGINAL", "", "true", "false", "false", "B", 1));
         modelObject.getList().add(repository);
      }
      // An empty ModelObject separates existing repositories from imported ones; it is not a
      // Repository and is dropped when the selection is collected.
      modelObject.getList().add(new ModelObject());

      for (Repository repository : importRepositories) {

         // An imported repository whose nickname already exists starts unselected and is flagged
         // as a duplicate.
         if (RepositoryController.checkForDuplicate(g_repositories, "nickname", repository.getNickname(), null)) {
            repository.putField(new Field("SELECT", "select", "false", "true", "true", "B", 1));
            repository.putField(new Field("DUPLICATE_NICKNAME", "duplicate", "true", "false", "false", "B", 1));
         } else {
            repository.putField(new Field("SELECT", "select", "true", "true", "true", "B", 1));
            repository.putField(new Field("DUPLICATE_NICKNAME", "duplicate", "false", "false", "false", "B", 1));
         }
         repository.putField(new Field("DUPLICATE_DEFAULT", "default", "false", "false", "false", "B", 1));
         if (repository.isDefaultRepository()) {
            // Only one default is allowed, so an imported default repository is unselected when a
            // current repository is already the default.
            if (RepositoryController.checkForDuplicate(g_repositories, "defaultRepository", repository.isDefaultRepository(), false)) {
               repository.setFieldValue("SELECT", "false");
               repository.setFieldValue("DUPLICATE_DEFAULT", "true");
            }
         }
         repository.putField(new Field("ORIGINAL", "", "false", "false", "false", "B", 1));
         modelObject.getList().add(repository);
      }

      // Display the import dialog

      RepositoryImportDialog dialog = new RepositoryImportDialog(modelObject);
      int returnCode = dialog.open();

      // Return code 0 is the dialog's OK; any other result leaves the table unchanged.
      if (returnCode == Window.OK) {
         List<Repository> repositories = new ArrayList<Repository>();
         for (IModel obj : modelObject.getList()) {
            if (obj instanceof Repository) {
               Repository rep = (Repository) obj;
               // Current repositories the user unselected are dropped as well, so the new list may
               // be shorter than the baseline.
               if (rep.isFieldValue("SELECT")) {
                  repositories.add(rep);
               }
            }
         }
         g_repositories = repositories;
         // An empty path keeps the merged list, and false keeps the pre-import baseline so the
         // import counts as a change.
         setInput("", false);
         g_applyEnabled = checkNicknameOrderDifferentFromOriginal();
         updateApplyButton();
      }

   }

   /**
    * Refresh the repository view.
    */
   protected void refreshRepositoryView() {
      IMdView view  = ViewController.findView("com.md.mdcms.views.MdRepositoryView", null);
      if(view != null) {
         ((MdRepositoryView)view).refreshAsync();
      }
   }

   /**
    * Create the table's columns.
    */

   public void createTableColumns() {

      // From the array of column names, create the columns for
      // the table
      int colNumber = 0;
      for (String element : g_columnLabels) {

         TableViewerColumn tvc = new TableViewerColumn(g_tableViewer, SWT.NONE);
         try {
            // The first column holds the nickname plus the " (default)" suffix, so it is wider
            // than the host column.
            if (colNumber == 0) {
               tvc.getColumn().setWidth(250);
            } else {
               tvc.getColumn().setWidth(80);
            }
            tvc.getColumn().setText(element);
            colNumber++;
         } catch (Exception e) {
            MdLog.logError(LOG, e);
            tvc.getColumn().setText("");
         }
      }
      g_tableViewer.getTable().setHeaderVisible(true);
      g_tableViewer.getTable().setLinesVisible(true);

   }
}
