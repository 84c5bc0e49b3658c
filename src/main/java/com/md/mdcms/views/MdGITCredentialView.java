/*
 * Lists GIT credentials in a table and lets the user add, copy, edit and delete them through
 * dialogs. A left-click selection loads the full detail object and opens it in an edit dialog,
 * refreshing the list when the dialog ends with OK. Add, copy and delete each run a controller
 * pre-step, check isOk, show a dialog or confirmation and refresh on success. The context menu is
 * rebuilt on each showing from the option list for the current selection.
 */
package com.md.mdcms.views;

import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.controller.AddController;
import com.md.mdcms.controller.CopyController;
import com.md.mdcms.controller.DeleteController;
import com.md.mdcms.controller.DetailDataController;
import com.md.mdcms.controller.DropDownController;
import com.md.mdcms.controller.EditorController;
import com.md.mdcms.controller.OptionListController;
import com.md.mdcms.dialogs.AddModelDialog;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.MdGITCredential;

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
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;

/**
 * extends {@link MdListView}  for displaying GIT credentials
 *
 */
public class MdGITCredentialView extends MdListView 
{
  public final static String ID = "com.md.mdcms.views.MdGITCredentialView";
  
  private Action actionAdd;
  private Action actionCopy; 
  private Action actionDelete;

  /**
   * constructs a {@link MdGITCredentialView} for displaying GIT credentials
   */
  public MdGITCredentialView()
  {
    super(ID);
    g_viewObject = new MdGITCredential();
  }
  
  /* (non-Javadoc)
   * @see org.eclipse.ui.part.ViewPart#init(org.eclipse.ui.IViewSite)
   */
  @Override
  public void init(IViewSite site) throws PartInitException 
  {
    super.init(site);
  }

  /* (non-Javadoc)
   * @see com.md.mdcms.views.MdListView#init(org.eclipse.ui.IViewSite, org.eclipse.ui.IMemento)
   */
  @Override
  public void init(IViewSite site, IMemento memento) throws PartInitException 
  {
    // Saved state is restored before init(site) runs, so the base class starts with the view's
    // stored settings.
    restoreViewState(memento,ID);
    init(site);
  }

  /* (non-Javadoc)
   * @see com.md.mdcms.views.MdListView#saveState(org.eclipse.ui.IMemento)
   */
  @Override
  public void saveState(IMemento memento) 
  {
    saveViewState(memento);
  }
  
  /* (non-Javadoc)
   * @see org.eclipse.ui.part.WorkbenchPart#createPartControl(org.eclipse.swt.widgets.Composite)
   */
  @Override
  public void createPartControl(Composite parent) 
  {
    createStandardViewHeader(parent,1);
    createStandardTableViewer(1, false);
    hookListeners();
    hookContextMenu();
    makeActions();
    fillActions();
    contributeToActionBars();
    setTableSelectionProvider();
  }
  
  /* (non-Javadoc)
   * @see com.md.mdcms.views.MdListView#fillActions()
   */
  @Override
  protected void fillActions()
  {
    // g_actionlist is handed to OptionListController in fillContextMenu, so these keys decide
    // which actions the option list can place in the menu.
    g_actionlist.put("REFRESH",actionRefresh);
    g_actionlist.put("ADD",actionAdd);
    g_actionlist.put("DELETE",actionDelete);
    // Copy is passed to the global action handlers here even though it has no key in g_actionlist.
    fillGlobalActions(actionAdd, actionCopy, actionDelete, actionRefresh);
  }
  
  /**
   * listens to table selection and opens the edit dialog for the selected entry
   */
  protected void hookListeners() 
  {
    hookMouseAndKeyListenersForTableViewer();
    g_tableViewer.addSelectionChangedListener(new ISelectionChangedListener() 
    {
      @Override
      public void selectionChanged(SelectionChangedEvent selectionevent) 
      {
        // The dialog opens only when leftMousePressOK allows it.
        if (leftMousePressOK())
        {
          IModel obj = null;
          try 
          {
            setTableViewerSelection();
            obj = getSelectedObjectInView();
            if (obj != null)
            {
              // Loads the detail object for the selected row and links it to this view's id and
              // secondary id.
              IModel detail = DetailDataController.getDetailObject(obj);
              detail.setListView(g_currentViewId, g_secondaryId);
              
              // The dialog opens in EDIT mode; the list is refreshed only when it closes with OK.
              AddModelDialog dialog = new AddModelDialog(Display.getDefault().getActiveShell(),detail,"EDIT",true, false);
              if (dialog.open() == Window.OK) refresh();
              setFocus();
            }
          }
          catch(Exception e) 
          {
            // Any failure while loading or showing the detail is reported for the selected object,
            // which may still be null.
            showErrorForDetailSelection(obj,ID, e);
          }
        }
      }
    });
  }
  
  /**
   * hooks the context menu
   */
  private void hookContextMenu() 
  {
    MenuManager menuMgr = new MenuManager("#PopupMenu");
    // The menu is emptied before each showing, so fillContextMenu rebuilds it for the current
    // selection.
    menuMgr.setRemoveAllWhenShown(true);
    menuMgr.addMenuListener(new IMenuListener() 
    {
      public void menuAboutToShow(IMenuManager manager) 
      {
        fillContextMenu(manager);
      }
    });
    Menu menu = menuMgr.createContextMenu(g_tableViewer.getControl());
    g_tableViewer.getControl().setMenu(menu);
    getSite().registerContextMenu(menuMgr, g_tableViewer);
  }

  /**
   * contribute to action bar
   */
  private void contributeToActionBars() 
  {
    IActionBars bars = getViewSite().getActionBars();
    fillLocalPullDown(bars.getMenuManager());
    fillLocalToolBar(bars.getToolBarManager());
  }

  private void fillLocalPullDown(IMenuManager manager) 
  {
    manager.add(actionRefresh);
  }

  private void fillContextMenu(IMenuManager manager) 
  {
    setTableViewerSelection();
    // Builds the menu entries from the action map, the view model and the current single
    // selection.
    OptionListController.getOptionListFor(g_actionlist, manager, g_viewObject, getSelectedObjectInView(), null);
    List<IModel> selectedobjects = getSelectedObjectsInView();
    try 
    {
      // Only the first selected object is checked: an empty PIPEID disables the WBHOOK entry. An
      // empty list makes get(0) throw, which is caught and logged so the menu still appears.
      if (selectedobjects != null)
      {
        IModel first = selectedobjects.get(0);
        if (first.getFieldValue("PIPEID").equals("")) disableAction(manager, "WBHOOK");
      }
    }
    catch(Exception e){MdLog.logError(LOG,e);}
  }

  /* (non-Javadoc)
   * @see com.md.mdcms.views.MdListView#fillLocalToolBar(org.eclipse.jface.action.IToolBarManager)
   */
  @Override
  protected void fillLocalToolBar(IToolBarManager manager) 
  {
    super.fillLocalToolBar(manager);
  }

  /* (non-Javadoc)
   * @see com.md.mdcms.views.MdListView#makeActions()
   */
  @Override
  protected void makeActions() 
  {
    super.makeActions();
    makeSortOrderActions();
    makeViewEditActions();
    // Set after super.makeActions, so any favourites action made there is dropped.
    actionFavourites = null;
    
    actionRefresh = new Action() 
    {
      public void run() 
      {
        try
        {
          // The filter-refresh flag is cleared so this refresh runs without it.
          g_withFilterRefresh = false;
          refresh();
        }
        catch (Exception e) 
        {
          showErrorForAction(ID, actionRefresh, e);
        }
      }
    };

    actionRefresh.setText("Refresh GIT repository View");
    actionRefresh.setToolTipText("Refresh GIT repository View");
    actionRefresh.setImageDescriptor(MdPlugin.getImageDescriptor("icons/refresh.gif"));

    actionAdd = new Action() 
    {
      public void run() 
      {
        try 
        {
          // preAdd returns the model to add; when it is not ok, nothing is shown.
          IModel obj = AddController.preAdd(g_viewObject, g_viewObject.getClass());
          if (obj.isOk())
          {
            // The dialog is reopened until the model's DONE field is set. After OK, a control
            // value of "switch" calls DropDownController.change with SWITCH and the loop shows the
            // dialog again with the changed model. Cancel returns at once without a refresh.
            while (!obj.isFieldValue("DONE"))
            {
              AddModelDialog amd = new AddModelDialog(g_parent.getShell(),obj,"Add");
              if (amd.open() == Window.OK)
              {
                obj = amd.getModel();
                if (obj.getControlFieldValue().equals("switch")) 
                {
                  DropDownController.change(obj, "SWITCH");
                  MdLog.logDebug(LOG, obj.toString());
                }
              }
              else
                return;
            }
            if (obj.isOk()) refresh();
          }
        } 
        catch (Exception e) 
        {
          showErrorForAction(ID, actionAdd, e);
        }          
      }
    };
    
    actionCopy = new Action()
    {
      public void run()
      {
        try 
        {
          IModel obj = getSelectedObjectInView();
          if (obj == null) return;
          
          // preCopy returns a new model for the copy; if it is not ok the action stops before any
          // dialog.
          obj = CopyController.preCopy(obj);
          if (!obj.isOk()) return;
          
          AddModelDialog amd = new AddModelDialog(g_parent.getShell(),obj,"Copy");
          if (amd.open() == Window.OK)
          {
            obj = amd.getModel();
            if (obj.isOk()) refresh();            
          }
        } 
        catch (Exception e) 
        {
          showErrorForAction(ID, actionCopy, e);
        }          
      }
    };
    
    actionDelete = new Action() 
    {
      public void run() 
      {
        try 
        {
          IModel obj = getSelectedObjectInView();
          if (obj != null)
          {
            // preDelete reports through the same object, so its isOk result is checked before
            // asking for confirmation.
            DeleteController.preDelete(obj);
            if (obj.isOk())
            {
              boolean answer = MessageDialog.openConfirm(g_tableViewer.getControl().getShell(), "Delete confirmation", "Are you sure you want to remove GIT credentials " + obj.toSpecialString()+"?");
              if (answer)
              {
                // After the delete succeeds, editors for the object are told to close and the list
                // is reloaded.
                DeleteController.postDeleteNew(obj);
                if (obj.isOk()) 
                {
                  EditorController.editorRefresh(obj, "CLOSE");
                  refresh();
                }
              }
            }
          }
        } 
        catch (Exception e) 
        {
          showErrorForAction(ID, actionDelete, e);
        }          
      }
    }; 
  }
  
  /* (non-Javadoc)
   * @see org.eclipse.ui.part.WorkbenchPart#setFocus()
   */
  @Override
  public void setFocus() 
  {
    g_tableViewer.getControl().setFocus();
  }

  /* (non-Javadoc)
   * @see com.md.mdcms.views.MdListView#dispose()
   */
  @Override
  public void dispose() 
  {
    String[] editorids = new String[] {"com.md.mdcms.editor.PropertiesEditor"};
    // Passes the view id, the trigger object's session id and the properties editor id to the base
    // dispose helper before the part itself is disposed.
    dispose(ID,g_triggerObject.getSessionId(),editorids);
    super.dispose();
  }
  
}
