/*
 * Lists Git webhook deliveries in a filterable table and lets the user act on one delivery. The
 * constructor sets the view object to a GitWebhookDelivery and turns tooltips on, which picks the
 * tooltip table and listener in createPartControl. A left click either runs the action bound to
 * the clicked column or opens the row; a click in the MDLVL column first wraps the row in a Level
 * model. Context menu entries come from option lists fetched when the view is created. The repeat
 * action reprocesses a copy of the selected delivery and then refreshes, and the objects action
 * opens the delivery's objects in another table view.
 */
package com.md.mdcms.views;

import com.md.mdcms.MdPlugin;
import com.md.mdcms.MdUtil;
import com.md.mdcms.controller.DetailDataController;
import com.md.mdcms.controller.OptionListController;
import com.md.mdcms.model.GitWebhookDelivery;
import com.md.mdcms.model.GitWebhookObject;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Level;
import com.md.mdcms.model.SourceFileList;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;

/**
 * List view of Git webhook deliveries.
 */

public class MdGitWebhookDeliveriesView extends MdFilterListView
{
  public static final String ID = "com.md.mdcms.views.MdGitWebhookDeliveriesView";

  private Action actionRepeat;
  private Action actionObjects;

  /**
   * The filter model takes its field mapping from createFieldMapping for the given model, and
   * copies that model's fields and session id.
   */
  protected class FilterModel extends SourceFileList
  {
    private static final long serialVersionUID = 1L;

    public FilterModel(final IModel model)
    {
      this.fieldMapping = MdGitWebhookDeliveriesView.this.createFieldMapping(model);
      this.setFields(model.getFields());
      this.setSessionId(model.getSessionId());
    }
  }

  public MdGitWebhookDeliveriesView()
  {
    super(ID);
    // With g_tooltip set true here, createPartControl builds the tooltip table and listener
    // instead of the plain ones.
    this.g_tooltip = true;
    this.g_viewObject = new GitWebhookDelivery();

  }

  @Override
  public void init(final IViewSite site) throws PartInitException
  {
    super.init(site);
  }

  @Override
  public void init(final IViewSite site, final IMemento memento) throws PartInitException
  {
    this.restoreViewState(memento, ID);
    this.init(site);
  }

  @Override
  public void saveState(final IMemento memento)
  {
    this.saveViewState(memento);
  }

  @Override
  public void createPartControl(final Composite parent)
  {
    this.createStandardViewHeader(parent, 1);
    // The filter part is built from this class's FilterModel over the GitWebhookDelivery view
    // object.
    this.createFilterPart(new FilterModel(this.g_viewObject));

    if (this.g_tooltip)
    {
      this.createStandardTableViewerTooltip(1, false, false);
      // ColumnViewerToolTipSupport switches on per-cell tooltips that the label provider supplies.
      ColumnViewerToolTipSupport.enableFor(this.g_tableViewer);
      this.hookListenersTooltip();
    }
    else
    {
      this.createStandardTableViewer(1, false);
      this.hookListeners();
    }
    // makeActions must precede fillActions and contributeToActionBars, since both use the actions
    // it creates. fetchOptionLists runs last and fills g_optionlistItemsMap, which fillContextMenu
    // reads.
    this.hookContextMenu();
    this.makeActions();
    this.fillActions();
    this.contributeToActionBars();
    this.setTableSelectionProvider();
    this.fetchOptionLists();
  }

  @Override
  protected void fillActions()
  {
    // The superclass entries go in first. The three local actions are then added to g_actionlist,
    // which fillContextMenu hands to OptionListController.
    super.fillActions();
    this.g_actionlist.put("REFRESH", this.actionRefresh);
    this.g_actionlist.put("REPEAT", this.actionRepeat);
    this.g_actionlist.put("OBJECTS", this.actionObjects);

    this.fillGlobalActions(null, null, null, this.actionRefresh);
  }

  protected void hookListenersTooltip()
  {
    this.hookMouseAndKeyListenersForTableViewer();
    this.g_tableViewer.addSelectionChangedListener(new ISelectionChangedListener()
    {
      @Override
      public void selectionChanged(final SelectionChangedEvent event)
      {
        IModel selectedObject = null;
        if (MdGitWebhookDeliveriesView.this.leftMousePressOK())
        {
          try
          {
            MdGitWebhookDeliveriesView.this.setTableViewerSelection();
            selectedObject = MdGitWebhookDeliveriesView.this.getSelectedObjectInView();

            boolean doNormalLeftMouseClick = false;
            Object actionObject = null;
            if (selectedObject != null)
            {
              // doSelectColumnNameHandling returns the action bound to the clicked column, or
              // null; a null result falls through to the normal click.
              actionObject = MdGitWebhookDeliveriesView.this.doSelectColumnNameHandling(selectedObject);
            }
            if (actionObject != null)
            {
              // IAction
              ((IAction) actionObject).run();
            }
            else
            {
              doNormalLeftMouseClick = true;
            }

            // A click in the MDLVL column wraps the row in a Level model through setModel. This
            // only matters when no column action ran.
            if ((MdGitWebhookDeliveriesView.this.g_selectedColumnName != null) && MdGitWebhookDeliveriesView.this.g_selectedColumnName.equals("MDLVL"))
            {
              final IModel newSelectedObject = new Level();
              newSelectedObject.setModel(selectedObject);
              selectedObject = newSelectedObject;
            }

            if (doNormalLeftMouseClick && (selectedObject != null))
            {
              selectedObject.setOpenInNewTab(false);
              MdGitWebhookDeliveriesView.this.processNormalLeftMouseClick(selectedObject);
            }
          }
          catch (final Exception ex)
          {
            MdGitWebhookDeliveriesView.this.showErrorForDetailSelection(selectedObject, ID, ex);
          }
          // The column name is cleared after every handled click, even after an error, so the next
          // click does not reuse it. Focus then returns to the table.
          MdGitWebhookDeliveriesView.this.g_selectedColumnName = null;
          MdGitWebhookDeliveriesView.this.setFocus();
        }
      }
    });
  }

  /**
   * This is the listener used when tooltips are off: each accepted left click opens the selected
   * row in the current tab.
   */
  protected void hookListeners()
  {
    this.hookMouseAndKeyListenersForTableViewer();
    this.g_tableViewer.addSelectionChangedListener(new ISelectionChangedListener()
    {
      @Override
      public void selectionChanged(final SelectionChangedEvent event)
      {
        IModel selectedObject = null;
        if (MdGitWebhookDeliveriesView.this.leftMousePressOK())
        {
          try
          {
            MdGitWebhookDeliveriesView.this.setTableViewerSelection();
            selectedObject = MdGitWebhookDeliveriesView.this.getSelectedObjectInView();
            if (selectedObject != null)
            {
              selectedObject.setOpenInNewTab(false);
              MdGitWebhookDeliveriesView.this.processNormalLeftMouseClick(selectedObject);
              MdGitWebhookDeliveriesView.this.setFocus();
            }
          }
          catch (final Exception ex)
          {
            MdGitWebhookDeliveriesView.this.showErrorForDetailSelection(selectedObject, ID, ex);
          }
        }
      }
    });
  }

  private void hookContextMenu()
  {
    final MenuManager menuMgr = new MenuManager("#PopupMenu");
    // The menu is cleared before each showing, so fillContextMenu rebuilds it for the current
    // selection.
    menuMgr.setRemoveAllWhenShown(true);
    menuMgr.addMenuListener(new IMenuListener()
    {
      @Override
      public void menuAboutToShow(final IMenuManager manager)
      {
        MdGitWebhookDeliveriesView.this.fillContextMenu(manager);
      }
    });
    final Menu menu = menuMgr.createContextMenu(this.g_tableViewer.getControl());
    this.g_tableViewer.getControl().setMenu(menu);
    this.getSite().registerContextMenu(menuMgr, this.g_tableViewer);
  }

  private void contributeToActionBars()
  {
    final IActionBars bars = this.getViewSite().getActionBars();
    this.fillLocalPullDown(bars.getMenuManager());
    this.fillLocalToolBar(bars.getToolBarManager());
  }

  private void fillLocalPullDown(final IMenuManager manager)
  {
    manager.add(this.actionRefresh);
  }

  private void fillContextMenu(final IMenuManager manager)
  {
    this.setTableViewerSelection();
    final IModel selectedObject = this.getSelectedObjectInView();
    // With a row selected, the menu is built from the option items fetched for the view object's
    // LIST_FUNCTION. With no row selected, only view-level options are offered.
    if (selectedObject != null)
    {
      OptionListController.getOptionListForNew(this.g_actionlist, manager, this.g_viewObject, this.getSelectedObjectInView(), null, null, this.g_optionlistItemsMap.get(this.g_viewObject.getLIST_FUNCTION()));
    }
    else
    {
      OptionListController.getOptionListFor(this.g_actionlist, manager, this.g_viewObject, null, null);
    }
  }

  @Override
  protected void fillLocalToolBar(final IToolBarManager manager)
  {
    // Toolbar entries come only from the superclass. The refresh action is added to the pull-down
    // menu separately.
    super.fillLocalToolBar(manager);
  }

  @Override
  protected void makeActions()
  {
    // The superclass actions and sort-order actions are created before the view/edit and local
    // actions.
    super.makeActions();
    super.makeSortOrderActions();
    this.makeViewEditActions();

    this.actionObjects = new Action()
    {
      @Override
      public void run()
      {
        try
        {
          final IModel selectedObject = MdGitWebhookDeliveriesView.this.getSelectedObjectInView();
          // Opens the table view with the given view id for GitWebhookObject rows, based on the
          // selected delivery.
          MdGitWebhookDeliveriesView.this.prepareAndOpenTableView(GitWebhookObject.class, "com.md.mdcms.views.MdGitWebhookObjectsView", "actionObjects", selectedObject);
        }
        catch (final Exception e)
        {
          MdGitWebhookDeliveriesView.this.showErrorForAction(ID, MdGitWebhookDeliveriesView.this.actionObjects, e);
        }
      }
    };
    this.actionRepeat = new Action()
    {
      @Override
      public void run()
      {
        try
        {
          final IModel selectedObject = MdGitWebhookDeliveriesView.this.getSelectedObjectInView();
          // Repeat copies the selection into a work object of the same class and processes it with
          // this action's own id and the detail function. It then sets the list view and object
          // store on the copy and reloads the table through actionRefresh.
          final IModel workObject = MdUtil.createWorkObject(selectedObject, selectedObject.getClass());
          DetailDataController.process(workObject, this.getId(), workObject.getDETAIL_FUNCTION(), null);
          workObject.setListView(MdGitWebhookDeliveriesView.this.g_currentViewId, MdGitWebhookDeliveriesView.this.g_secondaryId);
          workObject.setObjectStore(MdGitWebhookDeliveriesView.this.g_currentSelectedTreeItems);
          MdGitWebhookDeliveriesView.this.actionRefresh.run();
        }
        catch (final Exception e)
        {
          MdGitWebhookDeliveriesView.this.showErrorForAction(ID, MdGitWebhookDeliveriesView.this.actionRepeat, e);
        }
      }
    };

    this.actionRefresh = new Action()
    {
      @Override
      public void run()
      {
        try
        {
          // Refresh reloads the list using the current filter values.
          MdGitWebhookDeliveriesView.this.refreshViewWithNewFilter();
        }
        catch (final Exception e)
        {
          MdGitWebhookDeliveriesView.this.showErrorForAction(ID, MdGitWebhookDeliveriesView.this.actionRefresh.getId(), e);
        }
      }
    };
    this.actionRefresh.setText("Refresh Git Webhook Delivery View");
    this.actionRefresh.setToolTipText("Refresh Git Webhook Delivery View");
    this.actionRefresh.setImageDescriptor(MdPlugin.getImageDescriptor("icons/refresh.gif"));
  }

  @Override
  public void setFocus()
  {
    this.g_tableViewer.getControl().setFocus();
  }

  @Override
  public void dispose()
  {
    // Before the superclass dispose, this view's id, the trigger object's session id and the
    // properties editor id are passed to dispose.
    final String[] ids = { "com.md.mdcms.editor.PropertiesEditor" };
    this.dispose(ID, this.g_triggerObject.getSessionId(), ids);
    super.dispose();
  }

}
