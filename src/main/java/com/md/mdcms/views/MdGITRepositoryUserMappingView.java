/*
 * Shows MdGITRepositoryUserMapping records in a filterable table view and offers refresh, add,
 * copy, delete, rename, REFERXF and test-connection actions on them. createPartControl builds the
 * header, filter and table, then hooks listeners and the context menu, creates the actions and
 * registers them under string keys in g_actionlist. The popup menu is rebuilt from that map and
 * the current selection each time it opens. A selection change copies the view object's fields
 * into the selected model and hands it to processNormalLeftMouseClick. Add, copy and rename go
 * through a controller pre-step and an AddModelDialog, and refresh the table only when both
 * succeed.
 */
package com.md.mdcms.views;

import com.md.mdcms.MdPlugin;
import com.md.mdcms.controller.AddController;
import com.md.mdcms.controller.CopyController;
import com.md.mdcms.controller.DeleteController;
import com.md.mdcms.controller.DetailDataController;
import com.md.mdcms.controller.EditorController;
import com.md.mdcms.controller.OptionListController;
import com.md.mdcms.controller.RenameController;
import com.md.mdcms.dialogs.AddModelDialog;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.MdGITRepositoryUserMapping;
import com.md.mdcms.model.Model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;

public class MdGITRepositoryUserMappingView extends MdFilterListView
{
  public static final  String ID          = "com.md.mdcms.views.MdGITRepositoryUserMappingView";
  private Action              actionAdd;
  private Action              actionCopy;
  private Action              actionDelete;
  private Action              actionRename;
  private Action              actionReferxf;
  Action actionTestConnection;

  public MdGITRepositoryUserMappingView()
  {
    super(ID);
    this.g_viewObject = new MdGITRepositoryUserMapping();
  }

  public void init(IViewSite site) throws PartInitException
  {
    super.init(site);
  }

  /**
   * Restores the saved view state from the memento under this view's ID before the site is
   * initialised.
   */
  public void init(IViewSite site,IMemento memento) throws PartInitException
  {
    restoreViewState(memento,ID);
    init(site);
  }

  public void saveState(IMemento memento)
  {
    saveViewState(memento);
  }

  /**
   * This is a callback that will allow us to create the viewer and initialize it.
   */
  public void createPartControl(Composite parent)
  {
    // makeActions must run before fillActions and contributeToActionBars, because both read the
    // action fields it assigns. The context menu can be hooked earlier because its items are only
    // added when the menu opens.
    createStandardViewHeader(parent,1);
    createFilterPart(new FilterModel(this.g_viewObject));
    createStandardTableViewer(1,false);
    hookListeners();
    hookContextMenu();
    makeActions();
    fillActions();
    contributeToActionBars();
    setTableSelectionProvider();
  }

  protected void fillActions()
  {
    // fillContextMenu hands these keyed actions to OptionListController to build the popup.
    // REFRESH, EXTREF, EXTSET and CILST reuse actions held by the superclass.
    this.g_actionlist.put("REFRESH",this.actionRefresh);
    this.g_actionlist.put("ADD",this.actionAdd);
    this.g_actionlist.put("COPY",this.actionCopy);
    this.g_actionlist.put("DELETE",this.actionDelete);
    this.g_actionlist.put("RENAME",this.actionRename);
    this.g_actionlist.put("EXTREF",this.actionExternalReference);
    this.g_actionlist.put("EXTSET",this.actionExternalReferenceLevel);
    this.g_actionlist.put("CILST",this.actionContinuousIntegrationSettings);
    this.g_actionlist.put("REFERXF",this.actionReferxf);
   
    this.g_actionlist.put("TESTCON",this.actionTestConnection);
    
    fillGlobalActions(this.actionAdd,this.actionCopy,this.actionDelete,this.actionRefresh);
  }

  protected void hookListeners()
  {
    hookMouseAndKeyListenersForTableViewer();
    this.g_tableViewer.addSelectionChangedListener(new ISelectionChangedListener()
    {
      public void selectionChanged(SelectionChangedEvent event)
      {
        // Acts only when leftMousePressOK approves the press. selectedObject is declared outside
        // the try block so the catch can report it, even as null.
        if (leftMousePressOK())
        {
          IModel selectedObject = null;
          try
          {
            setTableViewerSelection();
            selectedObject = getSelectedObjectInView();
            if (selectedObject != null)
            {
              // Copies the view object's fields into the selection and forces the detail to open
              // in the current tab rather than a new one.
              selectedObject.putFieldsFrom(g_viewObject);
              selectedObject.setOpenInNewTab(false);
              processNormalLeftMouseClick(selectedObject);
              setFocus();
            }
          }
          catch (Exception ex)
          {
            showErrorForDetailSelection(selectedObject,ID,ex);
          }
        }
      }
    });
  }

  private void hookContextMenu()
  {
    final MenuManager menuMgr = new MenuManager("#PopupMenu");
    // The menu is emptied before every showing, so menuAboutToShow rebuilds it from the selection
    // at that moment.
    menuMgr.setRemoveAllWhenShown(true);
    menuMgr.addMenuListener(new IMenuListener()
    {
      public void menuAboutToShow(IMenuManager manager)
      {
        fillContextMenu(manager);
      }
    });
    final Menu menu = menuMgr.createContextMenu(this.g_tableViewer.getControl());
    this.g_tableViewer.getControl().setMenu(menu);
    // Registering the menu with the site lets other Eclipse contributions add items to this popup.
    getSite().registerContextMenu(menuMgr,this.g_tableViewer);
  }

  private void contributeToActionBars()
  {
    final IActionBars bars = getViewSite().getActionBars();
    fillLocalPullDown(bars.getMenuManager());
    fillLocalToolBar(bars.getToolBarManager());
  }

  private void fillLocalPullDown(IMenuManager manager)
  {
    manager.add(this.actionRefresh);
  }

  private void fillContextMenu(IMenuManager manager)
  {
    // Syncs the table selection first so the option list is built for the row under the cursor.
    setTableViewerSelection();
    OptionListController.getOptionListFor(this.g_actionlist,manager,this.g_viewObject,getSelectedObjectInView(),null);
	// Removes the test-connection entry when getSelectedObjectsInView returns null.
	if ( getSelectedObjectsInView() == null ) 
	    manager.remove( actionTestConnection.getId() );

  }

  protected void fillLocalToolBar(IToolBarManager manager)
  {
    super.fillLocalToolBar(manager);
  }

  protected void makeActions()
  {
    super.makeActions();
    // sort order actions of the view
    makeSortOrderActions();

    makeViewEditActions();
    // Drops the favourites action, so this view does not register one.
    this.actionFavourites = null;

    // - Action Refresh -------------------------------
    this.actionRefresh = new Action() {
      public void run() {
        try { 
          // Clears g_withFilterRefresh before the table is reloaded and its label is updated.
          g_withFilterRefresh = false;
          refresh();
          setTableLabel(null,true,false,false);

        }
        catch (Exception e) {
          showErrorForAction(ID,actionRefresh,e);
        }
      }
    };
    this.actionRefresh.setText("Refresh GIT repository View");
    this.actionRefresh.setToolTipText("Refresh GIT repository View");
    this.actionRefresh.setImageDescriptor(MdPlugin.getImageDescriptor("icons/refresh.gif"));

    this.actionAdd = new Action() {
      public void run() {
        try { 
          // A model that is not ok after preAdd ends the action silently. Otherwise the dialog
          // opens, and the table is refreshed only on OK with an ok result.
          IModel model = AddController.preAdd(g_viewObject, g_viewObject.getClass());
          if (!model.isOk()) {
            return;
          } 
          AddModelDialog amd = new AddModelDialog(g_parent.getShell(),model,"Add");
          if ( amd.open() == Window.OK ) {
            model = amd.getModel();
            if (model.isOk()) {
              refresh();
            }
          }
        }
        catch (Exception e) {
          showErrorForAction(ID,actionAdd,e);
        }
      }
    };

    this.actionCopy = new Action() {
      public void run() {
        try { 
          IModel detail =  getSelectedObjectInView();
          // Without a selection there is nothing to copy. The selection first takes the view
          // object's fields, the same way the selection listener prepares it.
          if ( detail == null ) return;
          detail.putFieldsFrom(g_viewObject);
          IModel model = CopyController.preCopy(detail);
          if (!model.isOk()) {
            return;
          } 
          AddModelDialog amd = new AddModelDialog(g_parent.getShell(),model,"Copy");
          if ( amd.open() == Window.OK ) {
            model = amd.getModel();
            if (model.isOk()) {
              refresh();
            }
          }

        }
        catch (Exception e) {
          showErrorForAction(ID,actionCopy,e);
        }
      }
    };

    this.actionDelete = new Action() {
      public void run() {
        try {
          IModel detail = getSelectedObjectInView();
          if (detail != null)
          {
            detail.putFieldsFrom(g_viewObject);
            // Deletion has two stages: preDelete must leave the detail ok, then the user must
            // confirm, then postDeleteNew must also leave it ok. Only then are open editors for
            // the detail closed and the table refreshed.
            DeleteController.preDelete(detail);

            if (detail.isOk()) {
              if (MessageDialog.openConfirm(g_tableViewer.getControl().getShell(),"Delete confirmation","Are you sure you want to remove GIT repository " + detail.toString() + "?"))
              {
                DeleteController.postDeleteNew(detail);
                if (detail.isOk()) {
                  EditorController.editorRefresh(detail,"CLOSE");
                  refresh();
                }
              }
            }
          }
        }
        catch (Exception e) {
          showErrorForAction(ID,actionDelete,e);
        }
      }
    };

    this.actionRename = new Action() {
      public void run() {
        try { 
          IModel oldDetail =  getSelectedObjectInView();
          if ( oldDetail == null ) return;

          IModel model = RenameController.preRename(oldDetail);
          if (!model.isOk()) {
            return;
          } 
          // An empty list is passed as the field-key mapping for the rename dialog.
          List<String[]> fieldKeyMapping = new ArrayList<String[]>();
          AddModelDialog amd = new AddModelDialog(g_parent.getShell(),model,"Rename","RENAME",fieldKeyMapping);
          int open = amd.open();
          // 0 is the value of Window.OK, so the model is read only when the dialog was confirmed.
          if ( open == 0 ) {
            model = amd.getModel();
            if (model.isOk()) {
              refresh();
            }
          }

        }
        catch (Exception e) {
          showErrorForAction(ID,actionRename,e);
        }
      }
    };

    this.actionReferxf = new Action()
    {
      public void run()
      {
        try
        {
          IModel detailObject = getSelectedObjectInView();
          // Sends the selection to DetailDataController with the "REFERXF" function code and the
          // selection's own detail function. Any exception is shown as an error for this action.
          DetailDataController.process(detailObject,"REFERXF",detailObject.getDETAIL_FUNCTION(),null);
        }
        catch (Exception e)
        {
          MdGITRepositoryUserMappingView.this.showErrorForAction(ID,actionReferxf,e);
        }
      }
    };

    this.actionTestConnection = new Action()
    {
      public void run()
      {
        try
        {
          IModel detailObject = getSelectedObjectInView();
          // Works the same way as REFERXF but uses the "TESTCON" code.
          DetailDataController.process(detailObject,"TESTCON",detailObject.getDETAIL_FUNCTION(),null);
        }
        catch (Exception e)
        {
          showErrorForAction(ID,actionTestConnection,e);
        }
      }
    };
  }

  /**
   * Passing the focus request to the viewer's control.
   */
  public void setFocus()
  {
    this.g_tableViewer.getControl().setFocus();
  }

  public void dispose()
  {
    // Passes these editor IDs and the trigger object's session ID to the superclass dispose helper
    // before the standard part dispose.
    String editorIDs[] = { "com.md.mdcms.editor.PropertiesEditor" };

    dispose(ID,this.g_triggerObject.getSessionId(),editorIDs);
    super.dispose();
  }

  /**
   * A filter model that takes its field values and session ID from the given base model and starts
   * with its own empty field mapping.
   */
  private class FilterModel extends Model
  {
    private static final long serialVersionUID = 1L;
    public FilterModel(IModel baseModel)
    {
      // A fresh map gives this filter model its own fieldMapping; only fields and the session ID
      // come from baseModel.
      this.fieldMapping = new HashMap<>();
      setFields(baseModel.getFields());
      setSessionId(baseModel.getSessionId());
    }
  }

}
