/*
 * Shows Azure project mapping records in a filterable table and lets the user run the mapping's
 * request codes against the backend. createPartControl builds the parts in order: header, filter,
 * table, an optional button row, actions, the context menu and the option lists. Each button click
 * starts a background Job that sends its request code and shows any warning or error in the status
 * field. The field mapping, status mapping and status export actions reach the context menu
 * through g_actionlist. openInDialog uses g_dialogMap, keyed by record, so the same record is
 * never edited in two dialogs at once.
 */
package com.md.mdcms.views;

import com.md.mdcms.MdPlugin;
import com.md.mdcms.MdUtil;
import com.md.mdcms.controller.DetailDataController;
import com.md.mdcms.controller.OptionListController;
import com.md.mdcms.dialogs.GenericDialog110;
import com.md.mdcms.dialogs.IDialog;
import com.md.mdcms.model.AzureProjectMapping;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Item;
import com.md.mdcms.views.factory.ButtonFactory;
import com.md.mdcms.views.factory.TextFactory;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.internal.texteditor.SWTUtil;

public class MdProjectMappingView extends MdFilterListView
{
  /**
   * Stored under "FLDMAP" in g_actionlist so the option list can offer it; its run sends
   * VIConstants.MDC_RC_CMDGN.
   */
  private Action         actionFieldMapping;

  /**
   * Stored under "AZTMD" in g_actionlist; sends the same request code as actionFieldMapping.
   */
  private Action         actionStatusMapping;

  /**
   * Stored under "MDTAZ" in g_actionlist; sends the same request code as the other two mapping
   * actions.
   */
  private Action         actionStatusExport;

  /**
   * Status field below the buttons, created only by createButtons; it stays hidden until a job
   * reports a status and is hidden again by clearStatusMessage.
   */
  private Text           g_statusLabel;

  public static final String ID = "com.md.mdcms.views.MdProjectMappingView";

  /**
   * Job for the most recent button click; each click replaces it with a new job.
   */
  private Job            g_job;

  /**
   * Open edit dialogs keyed by getKeysAsString of the record; openInDialog adds an entry when it
   * opens a dialog and removes it when its dialog loop ends.
   */
  private Map<String, IDialog> g_dialogMap                  = new HashMap<String, IDialog>();

  public MdProjectMappingView()
  {
    super(ID);
    // With tooltip mode on, createPartControl takes the tooltip table branch and makeActions keeps
    // actionFavourites.
    g_tooltip = true;
    g_viewObject = new AzureProjectMapping();
  }

  @Override
  public void init(IViewSite site) throws PartInitException
  {
    super.init(site);
  }

  public void init(IViewSite site, IMemento memento) throws PartInitException
  {
    // State is restored from the memento before the one-argument init runs.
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
    createStandardViewHeader(parent, 1);
    createFilterPart(new FilterModel(g_viewObject));
    if (g_tooltip == true)
    {
      createStandardTableViewerTooltip(1, false, true);
      ColumnViewerToolTipSupport.enableFor(g_tableViewer);
      hookListenersTooltip();
    }
    else
    {
      createStandardTableViewer(1, true);
      hookListeners();
    }
    // The button row, and with it the status field, is built only when the view object offers the
    // GETPWIT request code.
    if (g_viewObject.hasRequestCode("GETPWIT"))
      createButtons(1);
    // Actions must exist before fillActions stores them in g_actionlist and before
    // contributeToActionBars adds actionRefresh to the pull-down.
    makeActions();
    fillActions();
    hookContextMenu();
    contributeToActionBars();
    setTableSelectionProvider();
    fetchOptionLists();
  }

  private void createButtons(int numColumns)
  {
    // The map is rebuilt on each call and records each button under its request-code id.
    g_requestCodeButtonMap = new HashMap<String, Button>();
    Composite container = new Composite(g_parent, SWT.NONE);
    container.setLayout(new GridLayout(2, true));
    container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, numColumns, 1));
    for (final Item item : g_viewObject.getRequestCodesSorted())
    {
      // PAGEDOWN gets no button; every other request code from getRequestCodesSorted gets one, in
      // sorted order.
      if (item.getId().equals("PAGEDOWN") == false)
      {
        Button button = ButtonFactory.createPushButton(container, item);
        button.setAlignment(SWT.CENTER);
        SWTUtil.setButtonDimensionHint(button);
        final GridData gd = (GridData) button.getLayoutData();
        button.addMouseListener(new MouseAdapter()
        {
          @Override
          public void mouseDown(MouseEvent event)
          {
            handleButtonClick(event);
          }
        });
        g_requestCodeButtonMap.put(item.getId(), button);
      }
    }
    // The status field follows the buttons in the same two-column grid, stretches across the row
    // and starts hidden.
    g_statusLabel = TextFactory.createTableStatusText(container, SWT.CENTER);
    final GridData gd = (GridData) g_statusLabel.getLayoutData();
    gd.grabExcessHorizontalSpace = true;
    gd.horizontalAlignment = SWT.FILL;
    g_statusLabel.setVisible(false);
  }

  protected void handleButtonClick(MouseEvent event)
  {
    // The old status is cleared first so that a message from an earlier run does not stay on
    // screen during the new one.
    clearStatusMessage();
    Button button = (Button) event.getSource();
    String requestcode = (String) button.getData("REQUESTCODE");
    prepareJob(requestcode);
  }

  /**
   * Schedules a user job, named after the request code's label, to start 100 ms later. The job
   * sends the request code with g_triggerObject and an empty payload for g_currentViewId. Any
   * severity above zero is shown: in the status field when the model is a status, otherwise
   * through updateMessage. The job still returns OK_STATUS after an error.
   */
  protected void prepareJob(final String requestcode)
  {
    g_job = new Job("Running : " + g_viewObject.getRequestCodeLabel(requestcode))
    {
      @Override
      protected IStatus run(IProgressMonitor monitor)
      {
        monitor.beginTask("Running", 100);
        monitor.worked(1);
        IModel model = performWithRCandPayload(null, requestcode, g_triggerObject, "", g_currentViewId);
        if (model.getHighestSeverity() > 0)
        {
          if (model.isStatus())
            updateStatusMessage(model.shortStatus());
          else
            updateMessage(model.shortStatus());
          monitor.worked(1);
        }
        // The monitor total is 100, so this final step completes the bar even though only 1 or 2
        // units were reported before it.
        monitor.worked(100);
        monitor.done();
        clearProgress();
        return Status.OK_STATUS;
      }
    };
    g_job.addJobChangeListener(new JobChangeAdapter()
    {
      @Override
      public void done(IJobChangeEvent event)
      {
      }
    });
    g_job.setUser(true);
    g_job.schedule(100);
  }

  @Override
  protected void fillActions()
  {
    // The keys tie option-list entries to actions; add, copy and delete are passed as null to the
    // global handlers, so only refresh is bound.
    g_actionlist.put("REFRESH", actionRefresh);
    g_actionlist.put("FLDMAP", actionFieldMapping);
    g_actionlist.put("AZTMD", actionStatusMapping);
    g_actionlist.put("MDTAZ", actionStatusExport);
    fillGlobalActions(null, null, null, actionRefresh);
  }


  protected void hookListenersTooltip()
  {
    // A selection change opens the selected row only when leftMousePressOK accepts the press. The
    // row comes from getSelectedObject, and errors are reported without a model.
    hookMouseAndKeyListenersForTableViewer();
    g_tableViewer.addSelectionChangedListener(new ISelectionChangedListener()
    {
      @Override
      public void selectionChanged(SelectionChangedEvent event)
      {
        IModel model;
        if (leftMousePressOK() == false)
        {
          return;
        }
        if (leftMousePressOK() == true)
        {
          try
          {
            model = getSelectedObject();
            if (model != null)
              processNormalLeftMouseClick(model);
          }
          catch (Exception e)
          {
            showErrorForDetailSelection(null, ID, e);
          }
        }
      }
    });
  }

  protected void hookListeners()
  {
    // Unlike the tooltip variant, this syncs the table selection first and reads the row through
    // getSelectedObjectInView. It returns focus to the table afterwards and passes the model, if
    // one was read, to the error handler.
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
              processNormalLeftMouseClick(model);
              setFocus();
            }
          }
          catch (Exception e)
          {
            showErrorForDetailSelection(model, ID, e);
          }
        }
      }
    });
  }

  /**
   * open for editing in a dialog
   * 
   * @param model
   */
  protected void openInDialog(IModel model) throws InstantiationException, IllegalAccessException
  {
    String key = model.getKeysAsString();
    // is this already open - if so - set focus
    IDialog currentDialog = g_dialogMap.get(key);
    if (currentDialog != null)
    {
      currentDialog.setFocus();
    }
    else
    {
      IModel object = DetailDataController.getDetailObject(model);
      object.setListView(g_currentViewId, g_secondaryId);
      object.setObjectStore(g_currentSelectedTreeItems);
      // A dialog is opened only when the detail object's highest severity is below 30; at 30 or
      // above nothing is shown.
      if (object.getHighestSeverity() < 30)
      {
        boolean inLoop = true;
        GenericDialog110 dialog = null;
        // OK ends the loop and refreshes the view. Cancel reopens the dialog only when the object
        // carries a RETRY field; that field is removed first, so the next Cancel ends the loop
        // unless the dialog sets it again. Any other return code also reopens the dialog.
        while (inLoop)
        {
          dialog = new GenericDialog110(MdUtil.getShellWithLocation(), object, key);
          // Each pass puts the new dialog in the map under the same key, replacing the previous
          // one.
          g_dialogMap.put(key, dialog);
          int returnCode = dialog.open();
          // The object the dialog returns is passed into the next pass, so any changes are kept
          // when the dialog reopens.
          object = dialog.getG_viewObject();
          if (returnCode == Window.OK)
          {
            inLoop = false;
            actionRefresh.run();
          }
          else if (returnCode == Window.CANCEL)
          {
            if (object.isFieldValue("RETRY"))
            {
              object.removeField("RETRY");
            }
            else
            {
              inLoop = false;
            }
          }
        }
        // Removes the entry by the dialog's key, so a later call for the same record opens a new
        // dialog.
        g_dialogMap.remove(dialog.getKey());
      }
    }
    return;
  }

  private void hookContextMenu()
  {
    MenuManager menuMgr = new MenuManager("#PopupMenu");
    // The menu is emptied and refilled by fillContextMenu each time it opens, so its entries match
    // the current selection.
    menuMgr.setRemoveAllWhenShown(true);
    menuMgr.addMenuListener(new IMenuListener()
    {
      @Override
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
    IModel model = getSelectedObjectInView();
    if (model != null)
    {
      // With a row selected, the options come from the cached option-list items for the view's
      // LIST_FUNCTION; with no selection, the view object's general option list is used.
      OptionListController.getOptionListForNew(g_actionlist, manager, g_viewObject, model, null, null, g_optionlistItemsMap.get(g_viewObject.getLIST_FUNCTION()));
    }
    else
    {
      OptionListController.getOptionListFor(g_actionlist, manager, g_viewObject, null, null);
    }
  }

  @Override
  protected void fillLocalToolBar(IToolBarManager manager)
  {
    super.fillLocalToolBar(manager);
  }

  @Override
  protected void makeActions()
  {
    makeSortOrderActions();
    if (g_tooltip == false)
    {
      // Without tooltips there is no favourites action.
      actionFavourites = null; // no Favs with no Tooltip
    }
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
    actionRefresh.setText("Refresh View");
    actionRefresh.setToolTipText("Refresh View");
    actionRefresh.setImageDescriptor(MdPlugin.getImageDescriptor("icons/refresh.gif"));
    actionFieldMapping = new Action()
    {
      @Override
      public void run()
      {
        runWithRCActionFetchAndUpdate(VIConstants.MDC_RC_CMDGN);
      }
    };
    actionStatusMapping = new Action()
    {
      @Override
      public void run()
      {
        runWithRCActionFetchAndUpdate(VIConstants.MDC_RC_CMDGN);
      }
    };
    actionStatusExport = new Action()
    {
      @Override
      public void run()
      {
        runWithRCActionFetchAndUpdate(VIConstants.MDC_RC_CMDGN);
      }
    };
  }

  @Override
  public void clearStatusMessage()
  {
    // syncExec runs the reset on the UI thread and blocks until it is done, so this can be called
    // from a non-UI thread.
    Display.getDefault().syncExec(new Runnable()
    {
      public void run()
      {
        g_statusLabel.setVisible(false);
        g_statusLabel.setText("");
        clearProgress();
      }
    });
  }

  @Override
  public void setFocus()
  {
    g_tableViewer.getControl().setFocus();
  }

  @Override
  public void dispose()
  {
    // The editor ids and the trigger session id go to the inherited dispose before the superclass
    // dispose runs.
    String ids[] =
    { "com.md.mdcms.editor.PropertiesEditor", "com.md.mdcms.editor.PropertiesEditor2", "com.md.mdcms.editor.PropertiesEditor3" };
    dispose(ID, g_triggerObject.getSessionId(), ids);
    super.dispose();
  }

}
