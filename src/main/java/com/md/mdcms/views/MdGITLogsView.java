/*
 * Shows GIT logs in a filterable table where folder rows drill down and other rows open their
 * content. processLeftMouseClick is the shared path for selection, View/Edit and View/Edit in new
 * tab. A folder loads its child list into the same table. Any other row has its keys remapped and
 * its detail fetched in EDIT mode, and the returned control value picks how it opens. refresh
 * reloads the list for the trigger object under a busy cursor, and setInput unwraps the list and
 * refreshes the column headers.
 */
package com.md.mdcms.views;

import com.md.mdcms.MdPlugin;
import com.md.mdcms.MdStore;
import com.md.mdcms.MdUtil;
import com.md.mdcms.controller.DetailDataController;
import com.md.mdcms.controller.FileSourceController;
import com.md.mdcms.controller.ListDataController;
import com.md.mdcms.controller.OptionListController;
import com.md.mdcms.model.GITLogs;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.MdMessage;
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
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;

/**
 * extends {@link MdFilterListView} to display GIT logs
 *
 */
public class MdGITLogsView extends MdFilterListView 
{
  public final static String ID = "com.md.mdcms.views.MdGITLogsView";
  
  /**
   * constructs the {@link MdGITLogsView} for displaying GIT logs
   */
  public MdGITLogsView()
  {
    super(ID);
    g_viewObject = new GITLogs();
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
   * @see org.eclipse.ui.part.WorkbenchPart#createPartControl(org.eclipse.swt.widgets.Composite)
   */
  @Override
  public void createPartControl(Composite parent) 
  {
    createStandardViewHeader(parent,1);
    createFilterPart(new FilterModel(g_viewObject));
    createStandardTableViewer(1,true);
    hookListeners();
    hookContextMenu();
    makeActions();
    fillActions();
    contributeToActionBars();
    setTableSelectionProvider();
  }
  
  public void createPartControlOld(Composite parent) 
  {
    // Single-column grid with no side margins and small vertical gaps between label and table.
    GridLayout gridlayout = new GridLayout();
    gridlayout.numColumns = 1;
    gridlayout.verticalSpacing = 2;
    gridlayout.marginWidth = 0;
    gridlayout.marginHeight = 2;
    parent.setLayout(gridlayout);
    
    g_tableLabel = LabelFactory.createViewTableLabel(parent,1);
    GridData griddata = new GridData();
    griddata.grabExcessHorizontalSpace = true;
    griddata.horizontalAlignment = SWT.FILL;
    g_tableLabel.setLayoutData(griddata);
    
    g_tableViewer = new TableViewer(parent,SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL);
    g_tableViewer.setContentProvider(new MdViewContentProvider());
    g_tableLabelProvider = new MdListViewLabelProvider();
    g_tableViewer.setLabelProvider(g_tableLabelProvider);
    // Hash lookup lets the viewer find items by element quickly when rows are updated.
    g_tableSortListener = new TableSortListener();
    g_tableViewer.setUseHashlookup(true);
    g_tableViewer.setInput(getViewSite());

    griddata = new GridData();
    griddata.grabExcessHorizontalSpace = true;
    griddata.grabExcessVerticalSpace = true;
    griddata.horizontalAlignment = SWT.FILL;
    griddata.verticalAlignment = SWT.FILL;
    g_tableViewer.getControl().setLayoutData(griddata);
    g_parent = parent;
    // If MdStore holds a transfer model, it is shown at once as refreshed input.
    if (MdStore.hasTransferModel())setInput(MdStore.getTransferModel(),true);

    hookListeners();
    makeActions();
    hookContextMenu();
    contributeToActionBars();
    fillActions();
    setTableSelectionProvider();
    MdUtil.resizeTableColumns(g_tableViewer);
  }


  /* (non-Javadoc)
   * @see com.md.mdcms.views.MdListView#fillActions()
   */
  @Override
  protected void fillActions()
  {
    g_actionlist.put("REFRESHRemoteServerScriptRequest",actionRefresh);
    // Only the refresh action is passed; add, copy and delete are given as null.
    fillGlobalActions(null,null,null,actionRefresh);
  }  
  
  /**
   * listens to table viewer selection changes and calls {@link MdGITLogsView#processLeftMouseClick(IModel)}
   */
  protected void hookListeners() 
  {
    hookMouseAndKeyListenersForTableViewer();
    g_tableViewer.addSelectionChangedListener(new ISelectionChangedListener() 
    {
      @Override
      public void selectionChanged(SelectionChangedEvent selectionevent) 
      {
        if (leftMousePressOK())
        {
          IModel obj = null;
          try 
          {
            setTableViewerSelection();
            obj = getSelectedObjectInView();
            if (obj != null)
            {
              // A plain selection opens in the current tab, unlike View/Edit in new tab.
              obj.setOpenInNewTab(false);
              obj.fillKeys(g_viewObject);
              processLeftMouseClick(obj);
              setFocus();
            }
          }
          catch(Exception e) 
          {
            showErrorForDetailSelection(obj,ID, e);
          }
        }
      }
    });
  }

  /**
   * processes left mouse click
   * @param obj the selected {@link IModel}
   * @throws InstantiationException on reflection errors
   * @throws IllegalAccessException on reflection errors
   */
  protected void processLeftMouseClick(IModel obj) throws InstantiationException, IllegalAccessException 
  {
    // Done here as well as in the selection listener because the View/Edit actions call this
    // method directly without filling the keys first.
    obj.fillKeys(g_viewObject);
    if (obj.isFolder())
    {
      ((GITLogs)obj).prepareForListFunction();
      IModel listobject = ListDataController.loadBasicList(obj, GITLogs.class);
      setInput(listobject,false);
    }
    else
    {
      // Each pair gives a key name and the name transformKeys maps it to, for example MDOBJN with
      // MDFILE.
      List<String[]> mapping = new ArrayList<>();
      mapping.add(new String[] {"MDOBJN","MDFILE"});
      mapping.add(new String[] {"C.SCRP.LST","MDFUN"});
      obj.transformKeys(mapping);
      IModel result = DetailDataController.getDetailObject(obj,"EDIT");
      // The control value is read before EDIT is reset to "false". DETAIL opens through
      // FileSourceController.openSpecial, IFS through sourceAction. Any other value, including
      // null, opens nothing because equals is called on the literal.
      String control = result.getControlFieldValue();
      result.setFieldValue("EDIT","false"); // reset
      if ("DETAIL".equals(control)) 
      {
        result.setListView(ID, g_secondaryId);
        FileSourceController.openSpecial(result);
      }
      else if ("IFS".equals(control)) 
      {
        result.setListView(ID, g_secondaryId);
        sourceAction(result,false,false);
      }
    }
    setFocus();
  }

  /**
   * hooks the context menu
   */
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
    IModel object = getSelectedObjectInView();
    String type = null;
    // type stays null when nothing is selected; otherwise the row's MDOPTT value narrows the
    // option list.
    if (object != null) type = object.getFieldValue("MDOPTT");
    OptionListController.getOptionListFor(g_actionlist, manager, g_viewObject, object, null, type, null);
    // Folders cannot be viewed, so both View/Edit entries are removed by id. These ids must match
    // VWEDT and VWEDTNT set in makeViewEditActions.
    if (object != null && object.isFolder()) 
    {
      manager.remove(actionViewEdit.getId());
      manager.remove(actionViewEditNewTab.getId());
    }
  }

  /* (non-Javadoc)
   * @see com.md.mdcms.views.MdListView#fillLocalToolBar(org.eclipse.jface.action.IToolBarManager)
   */
  @Override
  protected void fillLocalToolBar(IToolBarManager manager) 
  {
    // super is not called, so the toolbar holds only the refresh action.
    manager.add(actionRefresh);
  }

  /* (non-Javadoc)
   * @see com.md.mdcms.views.MdListView#makeActions()
   */
  @Override
  protected void makeActions() 
  {
    // super.makeActions is not called; this view creates only the View/Edit actions and refresh.
    makeViewEditActions();
    
    actionRefresh = new Action() 
    {
      public void run() 
      {
        // No try block is needed because refresh reports its own errors through MdMessage.
        refresh();
      }
    };

    actionRefresh.setText("Refresh GIT Logs view");
    actionRefresh.setToolTipText("Refresh GIT Logs view");
    actionRefresh.setImageDescriptor(MdPlugin.getImageDescriptor("icons/refresh.gif"));
  }
  
  /* (non-Javadoc)
   * @see com.md.mdcms.views.MdListView#makeViewEditActions()
   */
  @Override
  protected void makeViewEditActions() 
  {
    actionViewEdit = new Action() 
    {
      public void run() 
      {
        // With no selection, object is null and setOpenInNewTab throws; the error is caught and
        // passed on with the null object.
        IModel object = MdGITLogsView.this.getSelectedObjectInView();
        try 
        {
          object.setOpenInNewTab(false);
          processLeftMouseClick(object);
        } 
        catch (Exception e) 
        {
          showErrorForDetailSelection(object,MdGITLogsView.this.g_currentViewId,e);
        }
      }
    };
    actionViewEdit.setId("VWEDT");
    actionViewEdit.setText("View/Edit");
    actionViewEdit.setToolTipText("View/Edit");
    actionViewEdit.setImageDescriptor(MdPlugin.getImageDescriptor("icons/viewedit.gif"));

    actionViewEditNewTab = new Action() 
    {
      public void run() 
      {
        IModel object = MdGITLogsView.this.getSelectedObjectInView();
        try 
        {
          object.setOpenInNewTab(true);
          processLeftMouseClick(object);
        } 
        catch (Exception e) 
        {
          showErrorForDetailSelection(object,MdGITLogsView.this.g_currentViewId,e);
        }
      }
    };
    actionViewEditNewTab.setId("VWEDTNT");
    actionViewEditNewTab.setText("View/Edit in new tab");
    actionViewEditNewTab.setToolTipText("View/Edit in new tab");
    actionViewEditNewTab.setImageDescriptor(MdPlugin.getImageDescriptor("icons/vieweditnt.gif"));
    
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
   * @see com.md.mdcms.views.MdListView#refresh()
   */
  @Override
  public void refresh() 
  {
    // showWhile runs the load on the calling thread and shows a busy cursor until it returns.
    BusyIndicator.showWhile(Display.getDefault(), new Runnable() 
    {   
      public void run() 
      {
        try 
        {
          // Reloads the list for the trigger object using the view model's class, so drilled-down
          // folder contents are replaced by the trigger's list.
          IModel listobject = ListDataController.loadBasicList(g_triggerObject,g_viewObject.getClass());
          setInput(listobject,true);
        } 
        catch(Exception e) 
        {
          // Failures are shown as an MdMessage for the session instead of being thrown to the
          // caller.
          new MdMessage(g_sessionId,30,"com.md.mdcms.views.MdGITLogsView.refresh", e,true);
        }
      }
    });
  }

  /**
   * isRefresh is true when called from refresh and false when a folder is opened.
   */
  public void setInput(IModel listobject, boolean isRefresh) 
  {
    unwrapListObjectRefreshHeaders(listobject,isRefresh);
  }
  
  /* (non-Javadoc)
   * @see com.md.mdcms.views.MdListView#dispose()
   */
  @Override
  public void dispose() 
  {
    // Nothing is added to the base class cleanup here.
    super.dispose();
  }
  
}
