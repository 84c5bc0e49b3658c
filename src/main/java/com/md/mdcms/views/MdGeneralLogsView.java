/*
 * Shows a filterable table of list rows and lets the user drill into them: a left click on a
 * folder row reloads the table with that folder's child list, and a click on any other row loads a
 * detail object and opens it according to its control field. createPartControl builds the header,
 * filter, table, listeners, actions and menus in a fixed order. The refresh action reloads the
 * whole list from g_triggerObject. View state is read from the memento before the site is
 * initialised and written back in saveState.
 */
package com.md.mdcms.views;

import com.md.mdcms.MdPlugin;
import com.md.mdcms.MdStore;
import com.md.mdcms.MdUtil;
import com.md.mdcms.controller.DetailDataController;
import com.md.mdcms.controller.FileSourceController;
import com.md.mdcms.controller.ListDataController;
import com.md.mdcms.controller.OptionListController;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.MdMessage;
import com.md.mdcms.model.RemoteServerScriptRequest;
import com.md.mdcms.views.factory.LabelFactory;
import com.md.mdcms.views.provider.MdListViewLabelProvider;
import com.md.mdcms.views.provider.MdViewContentProvider;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;

public class MdGeneralLogsView extends MdFilterListView
{
  /**
   * The constructor, the memento restore, error reports and setListView all use this id, so detail
   * objects record which list view opened them.
   */
  public static final String ID = "com.md.mdcms.views.MdGeneralLogsView";

  public MdGeneralLogsView()
  {
    super(ID);
  }

  @Override
  public void init(final IViewSite site) throws PartInitException
  {
    super.init(site);
  }

  @Override
  public void init(final IViewSite site, final IMemento memento) throws PartInitException
  {
    // Saved view state is restored before init runs, so it is already in place while the site is
    // set up; the one-argument init goes straight to the superclass.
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
    // The header and filter part are created before the table so they sit above it. makeActions
    // must run before fillActions and contributeToActionBars, because both read actionRefresh and
    // would get null otherwise. hookContextMenu can come earlier because the menu is only filled
    // when it is shown.
    this.createStandardViewHeader(parent, 1);
    this.createFilterPart(new FilterModel(g_viewObject));
    this.createStandardTableViewer(1, true);
    this.hookListeners();
    this.hookContextMenu();
    this.makeActions();
    this.fillActions();
    this.contributeToActionBars();
    this.setTableSelectionProvider();
  }

  /**
   * Builds a similar layout without the shared helpers: a label and a table laid out by hand, with
   * a pending transfer model from MdStore as the first input and column widths fitted at the end.
   */
  public void createPartControlOld(final Composite parent)
  {

    final GridLayout layout1 = new GridLayout();
    layout1.numColumns = 1;
    layout1.verticalSpacing = 2;
    layout1.marginWidth = 0;
    layout1.marginHeight = 2;
    parent.setLayout(layout1);
    this.g_tableLabel = LabelFactory.createViewTableLabel(parent, 1);
    GridData layoutData = new GridData();
    layoutData.grabExcessHorizontalSpace = true;
    layoutData.horizontalAlignment = SWT.FILL;
    this.g_tableLabel.setLayoutData(layoutData);

    // define a TableViewer

    this.g_tableViewer = new TableViewer(parent, SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
    this.g_tableViewer.setContentProvider(new MdViewContentProvider());
    this.g_tableLabelProvider = new MdListViewLabelProvider();
    this.g_tableViewer.setLabelProvider(this.g_tableLabelProvider);
    this.g_tableSortListener = new MdView.TableSortListener();
    // Hash lookup makes the viewer find elements by hashCode and equals, so row models need
    // consistent implementations of both.
    this.g_tableViewer.setUseHashlookup(true);
    this.g_tableViewer.setInput(this.getViewSite());

    // layout the table viewer

    layoutData = new GridData();
    layoutData.grabExcessHorizontalSpace = true;
    layoutData.grabExcessVerticalSpace = true;
    layoutData.horizontalAlignment = SWT.FILL;
    layoutData.verticalAlignment = SWT.FILL;
    this.g_tableViewer.getControl().setLayoutData(layoutData);

    this.g_parent = parent;
    // use a pending transfer model as initial input
    if (MdStore.hasTransferModel())
    {
      // A transfer model waiting in MdStore becomes the initial input, with headers refreshed.
      this.setInput(MdStore.getTransferModel(), true);
    }

    this.hookListeners();
    this.makeActions();
    this.hookContextMenu();
    this.contributeToActionBars();
    this.fillActions();
    this.setTableSelectionProvider();
    // Columns are resized only after input, listeners and actions are in place, so the widths fit
    // the loaded content.
    MdUtil.resizeTableColumns(this.g_tableViewer);
  }

  @Override
  protected void fillActions()
  {
    // The map key is "REFRESH" joined to the simple class name, which gives
    // "REFRESHRemoteServerScriptRequest". fillGlobalActions receives only the refresh action, and
    // its other three slots are null.
    this.g_actionlist.put("REFRESH" + RemoteServerScriptRequest.class.getSimpleName(), this.actionRefresh);
    this.fillGlobalActions(null, null, null, this.actionRefresh);
  }

  protected void hookListeners()
  {
    this.hookMouseAndKeyListenersForTableViewer();
    this.g_tableViewer.addSelectionChangedListener(new ISelectionChangedListener()
    {
      @Override
      public void selectionChanged(final SelectionChangedEvent event)
      {
        // Selection changes are acted on only when leftMousePressOK allows it; any other selection
        // change is ignored.
        if (MdGeneralLogsView.this.leftMousePressOK())
        {
          IModel selectedObject = null;
          try
          {
            // The viewer selection is synced before the selected model is read, so the click works
            // on the current row.
            MdGeneralLogsView.this.setTableViewerSelection();
            selectedObject = MdGeneralLogsView.this.getSelectedObjectInView();

            if (selectedObject != null)
            {
              // A plain click opens in the current tab. The view object's keys are copied into the
              // row before it is processed.
              selectedObject.setOpenInNewTab(false);
              selectedObject.fillKeys(g_viewObject);
              MdGeneralLogsView.this.processLeftMouseClick(selectedObject);
              MdGeneralLogsView.this.setFocus();
            }
          }
          catch (final Exception ex)
          {
            // selectedObject is still null here if the failure happened before the selection was
            // read.
            MdGeneralLogsView.this.showErrorForDetailSelection(selectedObject, ID, ex);
          }
        }
      }
    });
  }

  /**
   * Opens the clicked row: folders replace the table contents and other rows open a detail object.
   * It is called both from the selection listener and from the view/edit actions.
   */
  protected void processLeftMouseClick(final IModel inputObject) throws InstantiationException, IllegalAccessException
  {
    final IModel selectedObject = inputObject;
    // Keys are filled again here because the view/edit actions call this method directly, without
    // the listener's fillKeys.
    selectedObject.fillKeys(this.g_viewObject);

    if (selectedObject.isFolder()) // displays new list
    {
      // For a folder the table is replaced by a list of RemoteServerScriptRequest rows, and
      // headers are kept (false).
      selectedObject.prepareForListFunction();
      IModel listObject = null;
      listObject = ListDataController.loadBasicList(selectedObject, RemoteServerScriptRequest.class);
      this.setInput(listObject, false);
    }
    else
    {
      // displays item detail view

      // transform the keys of the tree
      final List<String[]> fieldMapping = new ArrayList<String[]>();
      // These pairs are handed to transformKeys before the detail lookup: MDOBJN with MDFILE, and
      // C.SCRP.LST with MDFUN.
      fieldMapping.add(new String[] { "MDOBJN", "MDFILE" });
      fieldMapping.add(new String[] { "C.SCRP.LST", "MDFUN" });
      selectedObject.transformKeys(fieldMapping);

      // The detail object is fetched in EDIT mode, and its control value is read before EDIT is
      // set to "false". A control of DETAIL opens it with openSpecial, IFS goes through
      // sourceAction, and any other value opens nothing.
      IModel detailObject = DetailDataController.getDetailObject(selectedObject, "EDIT");
      final String control = detailObject.getControlFieldValue();
      detailObject.setFieldValue("EDIT", "false");
      if ("DETAIL".equals(control))
      {
        // setListView records this view's id and secondary id on the detail object before it is
        // opened.
        detailObject.setListView(ID, this.g_secondaryId);
        FileSourceController.openSpecial(detailObject);
      }
      else if ("IFS".equals(control))
      {
        detailObject.setListView(ID, this.g_secondaryId);
        this.sourceAction(detailObject, false, false);
      }
    }
    this.setFocus();

  }

  private void hookContextMenu()
  {
    final MenuManager menuMgr = new MenuManager("#PopupMenu");
    // Because the menu is emptied each time it is shown, fillContextMenu rebuilds it for whatever
    // row is selected at that moment.
    menuMgr.setRemoveAllWhenShown(true);
    menuMgr.addMenuListener(new IMenuListener()
    {
      @Override
      public void menuAboutToShow(final IMenuManager manager)
      {
        MdGeneralLogsView.this.fillContextMenu(manager);
      }
    });
    final Menu menu = menuMgr.createContextMenu(this.g_tableViewer.getControl());
    this.g_tableViewer.getControl().setMenu(menu);
    // Registering the menu with the site lets other workbench contributions add entries to it.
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
    String row = null;
    if (selectedObject != null)
    {
      // The row's MDOPTT value is passed to the option list; it stays null when nothing is
      // selected.
      row = selectedObject.getFieldValue("MDOPTT");
    }
    OptionListController.getOptionListFor(this.g_actionlist, manager, this.g_viewObject, selectedObject, null, row, null);
    // For folder rows the two view/edit entries are removed by id, so these ids must match VWEDT
    // and VWEDTNT set in makeViewEditActions.
    if ((selectedObject != null) && selectedObject.isFolder())
    { // remove view and view in new Tab
      manager.remove(this.actionViewEdit.getId());
      manager.remove(this.actionViewEditNewTab.getId());
    }
  }

  @Override
  protected void fillLocalToolBar(final IToolBarManager manager)
  {
    manager.add(this.actionRefresh);
  }

  @Override
  protected void makeActions()
  {
    // The view/edit actions are created first so that their ids exist when fillContextMenu removes
    // entries.
    this.makeViewEditActions();

    this.actionRefresh = new Action()
    {
      @Override
      public void run()
      {
        MdGeneralLogsView.this.refresh();
      }
    };
    this.actionRefresh.setText("Refresh view");
    this.actionRefresh.setToolTipText("Refresh view");
    this.actionRefresh.setImageDescriptor(MdPlugin.getImageDescriptor("icons/refresh.gif"));

  }

  @Override
  protected void makeViewEditActions()
  {
    // Both view/edit actions mark the selection for a new tab and run the same drill-down, and
    // report failures against g_currentViewId.
    this.actionViewEdit = new Action()
    {
      @Override
      public void run()
      {
        final IModel selectedObject = MdGeneralLogsView.this.getSelectedObjectInView();
        try
        {
          selectedObject.setOpenInNewTab(true);
          MdGeneralLogsView.this.processLeftMouseClick(selectedObject);
        }
        catch (final Exception e)
        {
          MdGeneralLogsView.this.showErrorForDetailSelection(selectedObject, MdGeneralLogsView.this.g_currentViewId, e);
        }
      }
    };
    this.actionViewEdit.setId("VWEDT");
    this.actionViewEdit.setText("View/Edit");
    this.actionViewEdit.setToolTipText("View/Edit");
    this.actionViewEdit.setImageDescriptor(MdPlugin.getImageDescriptor("icons/viewedit.gif"));

    this.actionViewEditNewTab = new Action()
    {
      @Override
      public void run()
      {
        final IModel selectedObject = MdGeneralLogsView.this.getSelectedObjectInView();
        try
        {
          selectedObject.setOpenInNewTab(true);
          MdGeneralLogsView.this.processLeftMouseClick(selectedObject);
        }
        catch (final Exception e)
        {
          MdGeneralLogsView.this.showErrorForDetailSelection(selectedObject, MdGeneralLogsView.this.g_currentViewId, e);
        }
      }
    };
    this.actionViewEditNewTab.setId("VWEDTNT");
    this.actionViewEditNewTab.setText("View/Edit in new tab");
    this.actionViewEditNewTab.setToolTipText("View/Edit in new tab");
    this.actionViewEditNewTab.setImageDescriptor(MdPlugin.getImageDescriptor("icons/vieweditnt.gif"));
  }

  @Override
  public void setFocus()
  {
    this.g_tableViewer.getControl().setFocus();
  }

  @Override
  public void refresh()
  {
    // showWhile runs the load on the calling UI thread and shows a busy cursor until it finishes.
    BusyIndicator.showWhile(Display.getDefault(), new Runnable()
    {
      @Override
      public void run()
      {
        try
        {
          // The list is reloaded from g_triggerObject using the runtime class of g_viewObject, and
          // headers are refreshed.
          IModel listObject = ListDataController.loadBasicList(MdGeneralLogsView.this.g_triggerObject, MdGeneralLogsView.this.g_viewObject.getClass());
          MdGeneralLogsView.this.setInput(listObject, true);
        }
        catch (final Exception e)
        {
          // A failure is reported as an MdMessage tied to the view's session and tagged with this
          // view's refresh location.
          new MdMessage(MdGeneralLogsView.this.g_sessionId, Integer.valueOf(30), ID + ".refresh", e, true);
        }
      }
    });
  }

  public void setInput(final IModel listObject, final boolean refreshHeaders)
  {
    // The header flag is passed through unchanged: refresh uses true, and drilling into a folder
    // uses false.
    this.unwrapListObjectRefreshHeaders(listObject, refreshHeaders);
  }

  @Override
  public void dispose()
  {
    super.dispose();
  }

}
