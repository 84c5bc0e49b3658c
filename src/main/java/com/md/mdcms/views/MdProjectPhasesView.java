/*
 * Shows project phases in a table and offers add, copy, delete and refresh. It offers them through
 * the context menu, the pull-down menu and the global action handlers. createPartControl builds
 * the header and table, hooks the listeners and context menu, then creates the actions and
 * registers them in g_actionlist under ADD, COPY, DELETE and REFRESH, where the option list looks
 * them up. Add and copy first prepare a model through a controller, then show AddModelDialog and
 * refresh when it ends OK with an ok model. Delete asks for confirmation, then closes the record's
 * editor and refreshes.
 */
package com.md.mdcms.views;

import com.md.mdcms.MdPlugin;
import com.md.mdcms.controller.AddController;
import com.md.mdcms.controller.CopyController;
import com.md.mdcms.controller.DeleteController;
import com.md.mdcms.controller.EditorController;
import com.md.mdcms.controller.OptionListController;
import com.md.mdcms.dialogs.AddModelDialog;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.ProjectPhase;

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

public class MdProjectPhasesView extends MdListView2
{
  public static final String ID = "com.md.mdcms.views.MdProjectPhasesView";

  private Action             actionAdd;
  private Action             actionCopy;
  private Action             actionDelete;

  public MdProjectPhasesView()
  {
    super(ID);
    g_viewObject = new ProjectPhase();
  }

  @Override
  public void init(IViewSite site) throws PartInitException
  {
    super.init(site);
  }

  public void init(IViewSite site, IMemento memento) throws PartInitException
  {
    restoreViewState(memento, ID);
    init(site);
  }

  @Override
  public void saveState(IMemento memento)
  {
    saveViewState(memento);
  }

  @Override
  public void createPartControl(Composite parent)
  {
    // Four columns are used by both the header and the table.
    createStandardViewHeader(parent, 4);
    createStandardTableViewer(4, false);
    hookListeners();
    // The context menu can be hooked before the actions exist because it is filled only when it
    // opens.
    hookContextMenu();
    makeActions();
    fillActions();
    contributeToActionBars();
    setTableSelectionProvider();
  }

  @Override
  protected void fillActions()
  {
    g_actionlist.put("REFRESH", actionRefresh);
    g_actionlist.put("ADD", actionAdd);
    g_actionlist.put("COPY", actionCopy);
    g_actionlist.put("DELETE", actionDelete);
    // Unlike the mapping view, this view passes all four actions to the global handlers.
    fillGlobalActions(actionAdd, actionCopy, actionDelete, actionRefresh);
  }

  protected void hookListeners()
  {
    hookMouseAndKeyListenersForTableViewer();
    g_tableViewer.addSelectionChangedListener(new ISelectionChangedListener()
    {

      @Override
      public void selectionChanged(SelectionChangedEvent event)
      {
        IModel model = null;
        if (leftMousePressOK() == false)
        {
          return;
        }
        if (leftMousePressOK() == true)
        {
          try
          {
            setTableViewerSelection();
            model = getSelectedObjectInView();
            if (model != null)
            {
              // The row is opened in the current tab, not in a new one.
              model.setOpenInNewTab(false);
              processNormalLeftMouseClick(model);
              setFocus();
            }
          }
          catch (Exception ex)
          {
            showErrorForDetailSelection(model, ID, ex);
          }
        }
      }
    });
  }

  private void hookContextMenu()
  {
    MenuManager menuMgr = new MenuManager("#PopupMenu");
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
    // The selected row, or null when nothing is selected, decides which options are listed.
    OptionListController.getOptionListFor(g_actionlist, manager, g_viewObject, getSelectedObjectInView(), null);
  }

  @Override
  protected void fillLocalToolBar(IToolBarManager manager)
  {
    super.fillLocalToolBar(manager);
  }

  @Override
  protected void makeActions()
  {
    super.makeActions();
    makeSortOrderActions();
    makeViewEditActions();

    // This runs after super.makeActions, so it clears any favourites action created there.
    actionFavourites = null; // no Favs here

    actionRefresh = new Action()
    {
      @Override
      public void run()
      {
        try
        {
          refresh();
        }
        catch (Exception e)
        {
          showErrorForAction(ID, actionRefresh.getId(), e);
        }
      }
    };
    actionRefresh.setText("Refresh Project Types View");
    actionRefresh.setToolTipText("Refresh Project Types View");
    actionRefresh.setImageDescriptor(MdPlugin.getImageDescriptor("icons/refresh.gif"));
    actionAdd = new Action()
    {
      @Override
      public void run()
      {
        try{
          // preAdd prepares a new model of the view object's class; a model that is not ok stops
          // here, before any dialog opens.
          IModel m = AddController.preAdd(g_viewObject, g_viewObject.getClass());
          if(m.isOk() == false){
            return;
          }
          AddModelDialog amd = new AddModelDialog(g_parent.getShell(),m,"Add");
          if(amd.open() == Window.OK){
            // The dialog's model replaces m, and the list is refreshed only when that model
            // reports ok.
            m=amd.getModel();
            if(m.isOk()){
              refresh();
            }
          }
        }catch(Exception e){
          showErrorForAction(ID, actionAdd.getId(), e);
        }
      }
    };
    actionCopy = new Action()
    {
      @Override
      public void run()
      {
        try{
          // Copy needs a selected row; with none, the action does nothing.
          IModel model = getSelectedObjectInView();
          if(model == null){
            return;
          }
          IModel m = CopyController.preCopy(model);
          if(m.isOk() == false){
            return;
          }
          AddModelDialog amd = new AddModelDialog(g_parent.getShell(),m,"Copy");
          if(amd.open() == Window.OK){
            m=amd.getModel();
            if(m.isOk()){
              refresh();
            }
          }
        }catch(Exception e){
          showErrorForAction(ID, actionCopy.getId(), e);
        }
      }
    };
    actionDelete = new Action()
    {
      @Override
      public void run()
      {
        try
        {
          IModel model = getSelectedObjectInView();
          if (model != null)
          {
            // The pre-delete check runs before the prompt, so a model that fails it gets no
            // confirmation dialog.
            DeleteController.preDelete(model);
            if (model.isOk() && MessageDialog.openConfirm(g_tableViewer.getControl().getShell(), "Delete confirmation",
                "Are you sure you want to remove project phase " + model.toString() + "?"))
            {
              DeleteController.postDeleteNew(model);
              if (model.isOk())
              {
                // CLOSE is passed to the editor controller for the deleted record before the list
                // refreshes.
                EditorController.editorRefresh(model, "CLOSE");
                refresh();
              }
            }
          }
        }
        catch (Exception e)
        {
          showErrorForAction(ID, actionDelete.getId(), e);
        }
      }
    };
  }

  @Override
  public void setFocus()
  {
    g_tableViewer.getControl().setFocus();
  }

  @Override
  public void dispose()
  {
    // Only PropertiesEditor is passed to the inherited dispose here, along with the trigger
    // session id.
    String ids[] =
    { "com.md.mdcms.editor.PropertiesEditor"};
    dispose(ID, g_triggerObject.getSessionId(), ids);
    super.dispose();
  }

}
