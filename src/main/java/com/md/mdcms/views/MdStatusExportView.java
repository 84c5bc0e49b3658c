/*
 * Shows status-export records from an AzureStatusExport model in a filtered, sortable table built
 * by the MdFilterListView base, and runs request-code operations such as CONFIRM as background
 * jobs. createPartControl builds the header, the filter, the table and, in non-tooltip mode, a row
 * of request buttons with a hidden status text. A button click clears the status text, and
 * prepareJob then schedules a user Job that calls OperationController off the UI thread. The job
 * uses syncExec to show any model error and to reload the table. Clicking a row's MDEXCP column
 * opens a StatusCodeDialog whose result is written back to that row, and changed() keeps CONFIRM
 * enabled only while the model reports a change.
 */
package com.md.mdcms.views;

import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.MdUtil;
import com.md.mdcms.controller.OperationController;
import com.md.mdcms.controller.OptionListController;
import com.md.mdcms.dialogs.StatusCodeDialog;
import com.md.mdcms.model.AzureStatusExport;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Item;
import com.md.mdcms.model.MdMessage;
import com.md.mdcms.views.factory.ButtonFactory;
import com.md.mdcms.views.factory.LabelFactory;
import com.md.mdcms.views.factory.TextFactory;

import java.util.HashMap;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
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
import org.eclipse.wb.swt.SWTResourceManager;

public class MdStatusExportView extends MdFilterListView {

  /**
   * View id passed to the base constructor, to the memento restore and to the error reports of
   * listeners and actions.
   */
  public static final String ID                = "com.md.mdcms.views.MdStatusExportView";

  /**
   * Text under the request buttons that shows the model's error message after an operation; it
   * stays hidden while there is nothing to show.
   */
  private Text               g_statusLabel;
  /**
   * Job built by the latest prepareJob call; each button click replaces it with a new one.
   */
  private Job                g_job;


  public MdStatusExportView() {
    super(ID);
    // With tooltips off, createPartControl takes the branch that adds request buttons and the
    // MDEXCP dialog listener, and makeActions drops the favourites action.
    g_tooltip = false;
    g_viewObject = new AzureStatusExport();
  }


  public void init(IViewSite site) throws PartInitException {
    super.init(site);
  }

  /**
   * The saved view state is restored before the site is initialised, so it is already in place
   * when createPartControl runs later.
   */
  public void init(IViewSite site, IMemento memento) throws PartInitException {
    restoreViewState(memento, ID);
    init(site);
  }


  public void saveState(IMemento memento) {
    saveViewState(memento);
  }


  /**
   * Order matters here: the header creates g_parent, which createButtons uses as its parent, and
   * the table viewer must exist before listeners, the context menu and the selection provider are
   * attached to it.
   */
  @Override
  public void createPartControl(Composite parent) {

    // create g_parent and header
    createStandardViewHeader(parent, 1);

    // create filter part
    createFilterPart(new MdFilterListView.FilterModel(g_viewObject));

    // populate listObjects with parentfields from filter
    populateListObjectsWithParentFields();

    if (g_tooltip) {
      // create table viewer with tooltip
      createStandardTableViewerTooltip(1, false, false);
      ColumnViewerToolTipSupport.enableFor(g_tableViewer);
      hookListenersTooltip();

    } else {
      // create table viewer witout tooltip
      createStandardTableViewer(1, true);

      // create the request buttons
      if (g_viewObject.hasRequestCode("CONFIRM")) {
        // Buttons are only built when the model offers a CONFIRM request code; the column count of
        // 1 makes the button container span the view's single column.
        createButtons(1);
      }

      // hooks
      hookListeners();
    }


    // create action handling
    makeActions();

    // create enabled disabled actions for the viewer
    fillActions();

    // create context menu
    hookContextMenu();

    contributeToActionBars();

    setTableSelectionProvider();


    fetchOptionLists();

  }




  /**
   * Lays out request buttons in a three-column grid of equal columns, followed by a grey filler
   * and the status text. For example, with only CONFIRM and PAGEDOWN as request codes, one button,
   * the filler and the status text share a single row.
   */
  private void createButtons(final int numColumns) {

    g_requestCodeButtonMap = new HashMap<String, Button>();
    Composite container = new Composite(g_parent, SWT.NONE);
    container.setLayout(new GridLayout(3, true));
    container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, numColumns, 1));

    // create the request buttons for the status view (skip PAGEDOWN)
    for (Item item : g_viewObject.getRequestCodesSorted()) {
      // PAGEDOWN gets no button in this view.
      if (!item.getId().equals("PAGEDOWN")) {
        Button button = ButtonFactory.createPushButton(container, item);
        button.setAlignment(SWT.CENTER);
        SWTUtil.setButtonDimensionHint(button);
        GridData layoutData = (GridData) button.getLayoutData();
        button.addMouseListener(new MouseAdapter() {
          @Override
          public void mouseDown(final MouseEvent event) {
            handleButtonClick(event);
          }
        });
        // Buttons are keyed by request-code id so setButtonEnabled can find them, for example
        // CONFIRM.
        g_requestCodeButtonMap.put(item.getId(), button);
      }
    }

    // create a second row for the status label
    LabelFactory.createFillerLabelGrey(container);
    // The status text is stretched across its cell and starts hidden, because clearStatusMessage
    // and the job only show it when there is an error.
    g_statusLabel = TextFactory.createTableStatusText(container, SWT.CENTER);
    GridData gd = (GridData) g_statusLabel.getLayoutData();
    gd.grabExcessHorizontalSpace = true;
    gd.horizontalAlignment = SWT.FILL;
    g_statusLabel.setVisible(false);

    // CONFIRM starts disabled; changed() turns it on once the model reports a change.
    setButtonEnabled("CONFIRM", false);
  }




  /**
   * mouse click on the request buttons creates a job and executes the desired operation
   *
   * @param event the mouse event containing data
   */
  protected void handleButtonClick(MouseEvent event) {
    // Clearing first stops the error of an earlier run from staying visible while the new job
    // runs.
    clearStatusMessage();
    Button button = (Button) event.getSource();
    // Each button carries its request code under the REQUESTCODE data key.
    final String requestcode = (String) button.getData("REQUESTCODE");
    prepareJob(requestcode);
  }



  /**
   * prepare a Azure job for the desired operation (requestcode)
   *
   * @param requestcode the request code to execute
   */
  protected void prepareJob(final String requestcode) {
    // create the job
    g_job = new Job("Running : " + g_viewObject.getRequestCodeLabel(requestcode)) {
      // Runs on a worker thread, so every widget access below goes through Display.syncExec.
      @Override
      protected IStatus run(IProgressMonitor monitor) {

        // inform user via progress bar
        monitor.beginTask(g_viewObject.getRequestCodeLabel(requestcode), IProgressMonitor.UNKNOWN);

        // The total work is unknown, so the monitor only gets a sub-task text and a single worked
        // unit.
        monitor.subTask(g_viewObject.getRequestCodeLabel(requestcode) + " - please wait");
        monitor.worked(1);
        try {
          // The operation reports failure through the model's error message, which is read right
          // after the call to decide what the status text shows.
          OperationController.processRequestcode(g_viewObject, requestcode, true, true, monitor);

          // handle error, and update error message in Status Line
          if ((g_viewObject.getErrorMessage() == null) || g_viewObject.getErrorMessage().equals("")) {
            clearStatusMessage();
          } else {
            Display.getDefault().syncExec(new Runnable() {
              public void run() {
                g_statusLabel.setText(g_viewObject.getErrorMessage());
                g_statusLabel.setBackground(g_viewObject.getErrorColor());
                g_statusLabel.setVisible(true);
                g_statusLabel.getParent().layout(true, true);
              }
            });
          }

          // The rows are reloaded after every operation, whether or not it reported an error.
          Display.getDefault().syncExec(new Runnable() {
            public void run() {
              populateListObjectsWithParentFields();
              loadTableAndSort();
            }
          });

          // Cancellation is only checked once the operation has returned; the CANCEL_STATUS result
          // triggers the job listener's dialog.
          if (monitor.isCanceled()) {
            this.done(Status.CANCEL_STATUS);
            MdLog.logInfo("job canceled.");
            return Status.CANCEL_STATUS;
          }
        } catch (Exception e) {
          // Exceptions are reported through MdMessage and the job still ends with OK_STATUS, so no
          // cancel dialog appears for them.
          new MdMessage(g_sessionId, 30, "Problem ", e, true);
        }
        monitor.done();
        this.done(Status.OK_STATUS);
        MdLog.logInfo("job done.");
        return Status.OK_STATUS;
      }

    };

    // Any result that is not OK is reported to the user as a cancel; asyncExec is used because the
    // done callback does not run on the UI thread.
    g_job.addJobChangeListener(new JobChangeAdapter() {
      public void done(IJobChangeEvent event) {
        if (!event.getResult().isOK()) {
          Display.getDefault().asyncExec(new Runnable() {
            public void run() {
              MessageDialog.openInformation(Display.getDefault().getActiveShell(), "Job has been canceled", "The job has been canceled");
            }
          });
        }
      }
    });

    // start job after 100ms
    g_job.setUser(true);
    // A user job shows progress feedback, and it starts after a 100 ms delay.
    g_job.schedule(100);
  }




  /**
   * REFRESH is the only entry put in g_actionlist, which fillContextMenu hands to
   * OptionListController.
   */
  @Override
  protected void fillActions() {

    // fill actionlist
    g_actionlist.put("REFRESH", actionRefresh);

    // fill enabled actions
    fillGlobalActions(null, null, null, actionRefresh);

  }




  /**
   * hook the tooltip listeners
   */
  protected void hookListenersTooltip() {

    // Used only in tooltip mode: a column-specific action from doSelectColumnNameHandling runs
    // when present; otherwise the row is opened as a normal click in the same tab.
    hookMouseAndKeyListenersForTableViewer();

    g_tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
      public void selectionChanged(SelectionChangedEvent event) {
        IModel selectedObject = null;
        if (leftMousePressOK()) {

          try {
            setTableViewerSelection();
            selectedObject = getSelectedObjectInView();

            boolean doNormalLeftMouseClick = false;
            Object actionObject = null;
            if (selectedObject != null) {
              actionObject = doSelectColumnNameHandling(selectedObject);
            }

            if (actionObject != null) {
              doNormalLeftMouseClick = false;
              ((IAction) actionObject).run();
            } else {
              doNormalLeftMouseClick = true;
            }
            if (doNormalLeftMouseClick && selectedObject != null) {
              selectedObject.setOpenInNewTab(false);
              processNormalLeftMouseClick(selectedObject);
            }

          } catch (Exception ex) {
            showErrorForDetailSelection(selectedObject, ID, ex);
          }

          // The column name is reset so the next selection is not treated as a click on the same
          // column.
          g_selectedColumnName = null;
          setFocus();
        }
      }
    });

  }



  /**
   * hook the listeners
   */
  protected void hookListeners() {

    // Only a click in the MDEXCP column reacts. g_dialog allows a single dialog at a time, and a
    // second click brings the open dialog to the front. On OK the new codes are written into the
    // row and the table is refreshed.
    hookMouseAndKeyListenersForTableViewer();

    g_tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
      public void selectionChanged(SelectionChangedEvent event) {
        if (leftMousePressOK()) {
          IModel selectedObject = null;
          try {
            setTableViewerSelection();
            selectedObject = getSelectedObjectInView();
            if (selectedObject != null) {

              MdLog.logDebug(LOG, "selectedColumnName: " + g_selectedColumnName);
              if (g_selectedColumnName != null) {
                if (g_selectedColumnName.equals("MDEXCP")) {
                  if (g_dialog == null) {
                    g_dialog = new StatusCodeDialog(MdUtil.getShellWithLocation(), selectedObject.getFieldValue("MDEXCP"), g_viewObject);
                    if (g_dialog.open() == Dialog.OK) {
                      String newStatusCodes= ((StatusCodeDialog) g_dialog).getNewStatusCodes();
                      selectedObject.setFieldValue("MDEXCP", newStatusCodes);
                    }
                    g_dialog = null;
                    g_tableViewer.refresh();
                  } else {
                    g_dialog.getShell().forceActive();
                  }
                }

               }
            }

          } catch (Exception ex) {
            // Resetting g_dialog after a failure keeps a dialog that failed to open from blocking
            // later clicks.
            g_dialog = null;
            showErrorForDetailSelection(selectedObject, ID, ex);
          }
        }
      }
    });

  }



  /**
   * Right click on tableviewer opens the Actionlist menu
   */
  private void hookContextMenu() {
    // The menu is emptied and rebuilt each time it opens, so its options follow the current
    // selection.
    MenuManager menuMgr = new MenuManager("#PopupMenu");
    menuMgr.setRemoveAllWhenShown(true);
    menuMgr.addMenuListener(new IMenuListener() {
      public void menuAboutToShow(IMenuManager manager) {
        fillContextMenu(manager);
      }
    });
    Menu menu = menuMgr.createContextMenu(g_tableViewer.getControl());
    g_tableViewer.getControl().setMenu(menu);
    getSite().registerContextMenu(menuMgr, g_tableViewer);
  }

  private void contributeToActionBars() {
    IActionBars bars = getViewSite().getActionBars();
    fillLocalPullDown(bars.getMenuManager());
    fillLocalToolBar(bars.getToolBarManager());
  }

  private void fillLocalPullDown(IMenuManager manager) {
    manager.add(actionRefresh);
  }

  private void fillContextMenu(IMenuManager manager) {
    setTableViewerSelection();
    IModel selectedObject = getSelectedObjectInView();
    if (selectedObject != null) {
      // With a row selected, the option list also gets the items held in g_optionlistItemsMap for
      // the model's list function.
      OptionListController.getOptionListFor(g_actionlist, manager, g_viewObject, getSelectedObjectInView(), null, g_optionlistItemsMap.get(g_viewObject.getLIST_FUNCTION()));
    } else {
      OptionListController.getOptionListFor(g_actionlist, manager, g_viewObject, null, null);
    }
  }

  @Override
  protected void fillLocalToolBar(IToolBarManager manager) {
    super.fillLocalToolBar(manager);
  }

  @Override
  protected void makeActions() {

    // sort order actions
    makeSortOrderActions();

    // in normal list view no favourites
    if (!g_tooltip) {
      // The normal list view has no favourites action.
      actionFavourites = null;
    }

    /**
     * ****************************+ Refresh Action *****************************
     */
    actionRefresh = new Action() {
      @Override
      public void run() {
        try {
          clearStatusMessage();
          // The refresh here runs with g_withFilterRefresh set to false.
          g_withFilterRefresh = false;
          refresh();
        } catch (Exception e) {
          showErrorForAction(ID, actionRefresh, e);
        }
      }
    };
    actionRefresh.setText("Refresh View");
    actionRefresh.setToolTipText("Refresh View");
    actionRefresh.setImageDescriptor(MdPlugin.getImageDescriptor("icons/refresh.gif"));

  }



  @Override
  public void clearStatusMessage() {
    // syncExec lets this run from both the UI thread and the job thread; the text is hidden and
    // reset to grey.
    Display.getDefault().syncExec(new Runnable() {
      public void run() {
        g_statusLabel.setText(g_viewObject.getErrorMessage() == null ? "" : g_viewObject.getErrorMessage());
        g_statusLabel.setBackground(SWTResourceManager.getColor(SWT.COLOR_GRAY));
        g_statusLabel.setVisible(false);
        g_statusLabel.getParent().layout(true, true);
      }
    });

  }


  @Override
  public void setFocus() {
    g_tableViewer.getControl().setFocus();
  }



  @Override
  public void dispose() {
    // The base dispose receives this view's id, the session id and the PropertiesEditor id.
    String[] ids = { "com.md.mdcms.editor.PropertiesEditor" };
    dispose(ID, g_triggerObject.getSessionId(), ids);
    super.dispose();

  }



  @Override
  public void changed() {
    // Called when the model changes; CONFIRM is enabled exactly while g_viewObject.changed() is
    // true.
    setButtonEnabled("CONFIRM", g_viewObject.changed());
  }




}
