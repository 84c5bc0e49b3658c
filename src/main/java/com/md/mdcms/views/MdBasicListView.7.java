/*
 * Shows server list data as a tree or table and loads it in frames of rows instead of all at once.
 * loadNextChildren takes the pending placeholder child out of its parent and fetches the next
 * rows, either in a background job or under a busy cursor. doSetPositionProcess2 keeps loading
 * rows this way until a name search finds a match. loadNextFrameForTree appends rows from the
 * middleware to the SCREEN container of g_viewObject and turns every row from g_currentRowCount
 * onward into a child object; the two row counters carry state between these steps. Other parts
 * expand pending children before an Excel export on the UI thread, and doUpdateToolbar enables or
 * removes the load-next-frame action.
 */
package com.md.mdcms.views;

import com.md.mdcms.MdLog;
import com.md.mdcms.MdUtil;
import com.md.mdcms.controller.ConnectionController;
import com.md.mdcms.controller.ExcelController;
import com.md.mdcms.controller.ListDataController;
import com.md.mdcms.controller.ListDataControllerNew;
import com.md.mdcms.controller.TreeViewerController;
import com.md.mdcms.dialogs.FindObjectDialog;
import com.md.mdcms.dialogs.MdMessageDialog;
import com.md.mdcms.model.Container;
import com.md.mdcms.model.ExpandModel;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.Grid;
import com.md.mdcms.model.IFSFileObject;
import com.md.mdcms.model.ITreeObject;
import com.md.mdcms.model.MdMessage;
import com.md.mdcms.model.Operation;
import com.md.mdcms.model.PendingMdObject;
import com.md.mdcms.model.PendingObject;
import com.md.mdcms.model.Row;
import com.md.mdcms.model.SortedGridObjects;
import com.md.mdcms.model.TreeItemSearchData;
import com.md.mdcms.views.provider.ObjectNameValidator;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IActionBars;

/**
 * The view object, viewers, ids and dialog fields used here are inherited and must be set by the
 * concrete view before these methods run.
 */
public abstract class MdBasicListView extends MdView {

    protected static Logger LOG = LogManager.getLogger(MdBasicListView.class);

    /**
     * Assigned by prepareJobExcelRowCreate; the job's run method reads this field to report its
     * own status, so the field must hold the job before the job runs.
     */
    protected Job jobExcelCreate = null;

    /**
     * doUpdateToolbar enables this action while more objects can be loaded and removes it from the
     * toolbar by id once none remain.
     */
    protected Action actionLoadNextFrame;
    /**
     * Number of rows beyond those already turned into child objects that loadNextFrameForTree
     * tries to hold before it stops requesting. With 20 and 100 rows already loaded, it requests
     * until at least 120 rows are held.
     */
    protected int g_subsequentFramesize = 20;
    /**
     * Size of the SCREEN container's row list; reset from that list and then increased as fetched
     * rows are appended.
     */
    private int g_totalRowCount = 0;
    /**
     * Rows already turned into child objects when a frame starts; this is the index where building
     * new children begins.
     */
    private int g_currentRowCount = 0;

    /**
     * Only builds the job. It is not a user job, so no progress dialog is opened for it.
     */
    private void prepareJobExcelRowCreate(final ITreeObject treeObject) {

        jobExcelCreate = new Job("Create Excel") {
            @Override
            protected IStatus run(IProgressMonitor monitor) {

                monitor.beginTask("Create Excel", IProgressMonitor.UNKNOWN);

                try {
                    // Cancellation is checked once, before any loading or export work begins.
                    if (monitor.isCanceled()) {
                        jobExcelCreate.done(Status.CANCEL_STATUS);
                        MdLog.logInfo("jobExcelCreate canceled.");
                        return Status.CANCEL_STATUS;
                    }

                    monitor.subTask("Loading next frames for " + MdUtil.getViewName(g_currentViewId));

                    try {
                        // A PendingObject as the first child means the children have not been
                        // fetched yet; expanding with the monitor loads them so the export
                        // contains them. A load error is logged and the export still runs on
                        // whatever rows are present.
                        if (treeObject.getChildren()[0] instanceof PendingObject) {
                            g_treeViewer.handleExpand(treeObject, true, monitor);
                            g_treeViewer.setExpandedState(treeObject, true);
                            MdUtil.resizeTreeColumns(g_treeViewer);
                            refresh(true);
                        }
                    } catch (Exception e) {
                        MdLog.logError(LOG, "Error while loading next frames", e);
                    }

                    monitor.subTask("Creating Excel for " + MdUtil.getViewName(g_currentViewId));

                    try {
                        // syncExec runs the export on the UI thread and keeps this job thread
                        // waiting until it finishes.
                        Display.getDefault().syncExec(new Runnable() {
                            @Override
                            public void run() {
                                new ExcelController().createExcelAndOpen(false, true, g_viewObject, treeObject, g_currentViewId);
                            }
                        });
                    } catch (Exception e) {
                        // Any failure during the export becomes an information dialog instead of
                        // failing the job.
                        new MdMessageDialog(
                                10, "Excel Export Dialog Info",
                                "Excel Export for view: " + g_currentViewId + " not available"
                        );
                    }
                } catch (Exception e) {
                    new MdMessage(g_sessionId, 30, "Problem creating excel for list ", e, true);
                }

                // After the outer try this path always returns OK, even when an error was
                // reported. The listener below therefore reacts only to the early cancel return.
                monitor.done();
                jobExcelCreate.done(Status.OK_STATUS);
                MdLog.logInfo("jobExcelCreate done.");
                return Status.OK_STATUS;
            }
        };

        jobExcelCreate.addJobChangeListener(new JobChangeAdapter() {
            @Override
            public void done(IJobChangeEvent event) {
                // Job listeners can be called outside the UI thread, so the dialog is posted with
                // asyncExec.
                if (!event.getResult().isOK()) {
                    Display.getDefault().asyncExec(new Runnable() {
                        @Override
                        public void run() {
                            MessageDialog.openInformation(
                                    Display.getDefault().getActiveShell(),
                                    "Job has been canceled",
                                    "The excel create job has been canceled");
                        }
                    });
                }
            }
        });

        jobExcelCreate.setUser(false);

    }

    /**
     * The search root is the selected object's parent together with the parent item of the first
     * selected TreeItem. An empty selection array throws, and the exception is logged; the root
     * item then stays null and the message below is shown. An open FindObjectDialog is reused by
     * giving it the new roots and focus, so only one dialog exists.
     */
    protected void doSetPositionProcess(ITreeObject selectedObject, Object selectedTreeItems) {
        ITreeObject rootTreeObject = selectedObject.getParent();
        TreeItem rootTreeItem = null;

        if (selectedTreeItems instanceof TreeItem[]) {
            try {
                rootTreeItem = ((TreeItem[]) selectedTreeItems)[0].getParentItem();
            } catch (Exception e) {
                MdLog.logError(LOG, e);
            }

        }

        if (rootTreeItem != null) {
            if (g_FindObjectDialog != null) {
                g_FindObjectDialog.setRootTreeObject(rootTreeObject);
                g_FindObjectDialog.setRootTreeItem(rootTreeItem);
                g_FindObjectDialog.setFocus();
            } else {
                g_FindObjectDialog = new FindObjectDialog(
                        MdUtil.getShellWithLocation(), this, rootTreeObject, rootTreeItem
                );
                g_FindObjectDialog.open();
            }
        } else {
            MessageDialog.openInformation(MdUtil.getShellWithLocation(), "Selection problem", "No tree item could be detected");
        }
    }

    /**
     * TreeViewerController does the search on the given data. On a hit, the item is highlighted,
     * selected and scrolled to the top. The returned data tells the caller whether anything was
     * found.
     */
    @Override
    public TreeItemSearchData doSetPositionProcess(TreeItemSearchData treeItemSearchData) {
        treeItemSearchData.setTreeViewer(g_treeViewer);
        treeItemSearchData.setView(this);
        TreeViewerController controller = new TreeViewerController(treeItemSearchData);
        treeItemSearchData = controller.search();

        if (treeItemSearchData.getFoundTreeItem() != null) {
            treeItemSearchData.changeBackgroundColor();
            g_treeViewer.getTree().setSelection(treeItemSearchData.getFoundTreeItem());
            g_treeViewer.getTree().setTopItem(treeItemSearchData.getFoundTreeItem());
        }

        return treeItemSearchData;
    }

    protected void doSetPositionProcess2(ITreeObject selectedObject) {
        InputDialog inputDialog = new InputDialog(MdUtil.getShellWithLocation(), "Position to object: ", "Please enter part of object name you want to position to.", "", new ObjectNameValidator());
        // Cancelling the dialog leaves the tree unchanged.
        if (inputDialog.open() == Window.OK) {
            // while no matching item is found and the last child is a pending placeholder,
            // the next rows are loaded and the search is repeated
            ITreeObject lastChild = selectedObject.getParent().getChildren()[selectedObject.getParent().getChildrenLength() - 1];

            TreeItem[] treeItems = null;

            boolean more = true;
            do {
                // The search starts from the tree's top-level items and compares the MDOBJN column
                // with the entered text; null means there is no match yet.
                treeItems = MdUtil.findTreeItems(g_treeViewer.getTree().getItems(), "MDOBJN", Arrays.asList(new String[]{inputDialog.getValue()}));
                if (treeItems == null) {
                    if (lastChild instanceof PendingMdObject) {
                        // Loads synchronously so the new rows are in the tree before the next
                        // search pass. The last child is read again because the placeholder was
                        // removed and the load may have appended a new one.
                        loadNextChildren(lastChild, true);
                        lastChild = selectedObject.getParent().getChildren()[selectedObject.getParent().getChildrenLength() - 1];
                    } else {
                        // A last child that is not a placeholder means all rows are loaded, so the
                        // loop ends without a selection.
                        more = false;
                    }
                } else {
                    g_treeViewer.getTree().setSelection(treeItems);
                    g_treeViewer.getTree().setTopItem(treeItems[0]);
                }

            } while (treeItems == null && more);
        }
    }

    @Override
    public void loadNextChildren(ITreeObject selectedObject) {
        // The default path loads in a background job.
        loadNextChildren(selectedObject, false);
    }

    @Override
    public void loadNextChildren(final ITreeObject selectedObject, boolean notWithJob) {

        // Both branches first detach the placeholder from its parent and refresh, so it disappears
        // before the new rows arrive. The load-all flag passed on is set whenever
        // g_selectedColumnIndex is above zero.
        if (!notWithJob) {
            ITreeObject parentObject = selectedObject.getParent();
            parentObject.remove(selectedObject);
            g_treeViewer.refresh(true);

            boolean loadAll = g_selectedColumnIndex > 0;
            handleLoadNextChildrenJob(selectedObject, loadAll);

        } else {
            // This branch blocks the calling UI thread under a busy cursor and uses
            // ListDataController without a monitor. A load error is logged, and the tree is still
            // refreshed and its columns resized.
            BusyIndicator.showWhile(
                    Display.getDefault(),
                    new Runnable() {
                        @Override
                        public void run() {
                            ITreeObject parentObject = selectedObject.getParent();
                            parentObject.remove(selectedObject);
                            g_treeViewer.refresh(true);

                            boolean loadAll = g_selectedColumnIndex > 0;

                            try {
                                ListDataController.getNextChildren(selectedObject, g_currentViewId, loadAll, null);
                            } catch (Exception e) {
                                MdLog.logError(e);
                            }

                            g_treeViewer.refresh();
                            MdUtil.resizeTreeColumns(g_treeViewer);
                        }
                    }
            );
        }

    }

    /**
     * A user job, so the platform shows its progress; ListDataControllerNew receives the viewer
     * and the monitor. Load errors are logged and the refresh still happens. The job returns
     * CANCEL only if the monitor was cancelled by the end of the load.
     */
    protected void handleLoadNextChildrenJob(final ITreeObject selectedObject, final boolean loadAll) {

        Job listJob = new Job("Load next rows - load in progress") {
            @Override
            protected IStatus run(IProgressMonitor monitor) {
                monitor.beginTask("Load data for next rows from server - load in progress - please wait", IProgressMonitor.UNKNOWN);

                Display.getDefault().syncExec(new Runnable() {
                    @Override
                    public void run() {
                    }
                });

                try {
                    ListDataControllerNew.getNextChildren(g_treeViewer, selectedObject, g_currentViewId, loadAll, monitor);
                } catch (Exception e) {
                    MdLog.logError(e);
                }

                // Widget work cannot run on the job thread, so the resize and refresh go through
                // syncExec.
                Display.getDefault().syncExec(new Runnable() {
                    @Override
                    public void run() {
                        MdUtil.resizeTreeColumns(g_treeViewer);
                        g_treeViewer.refresh();
                    }
                });

                if (monitor.isCanceled()) {
                    monitor.done();
                    return Status.CANCEL_STATUS;
                }
                monitor.done();
                return Status.OK_STATUS;
            }
        };

        listJob.setUser(true);
        listJob.schedule();
    }

    /**
     * There are three cases: poll a request that is still in progress, fetch until a frame of
     * extra rows is held, or fetch nothing when the server has no more rows or enough rows are
     * already held. All three then build children from the held rows.
     */
    private void loadNextFrameForTree(IProgressMonitor monitor) throws IllegalAccessException, InstantiationException {
        Operation totalOperation = g_viewObject.getResponseOperation();
        // Without a SCREEN container nothing is built, and the counters stay as they were.
        if (totalOperation.getContainer("SCREEN") == null) {
            return;
        }

        Container screenContainer = totalOperation.getContainer("SCREEN");
        boolean moreRows = false;

        if (g_viewObject instanceof IFSFileObject) {
            g_totalRowCount = screenContainer.getRows().size();
        } else {
            g_totalRowCount = screenContainer.getRows().size();
        }
        // Objects already in the tree; rows at this index and later are new.
        g_currentRowCount = g_viewObject.getTotalLoadedObjects();

        // In-progress case: one PROGRESS request is sent with the grids taken out of the request,
        // and they are put back afterwards.
        if (g_viewObject.inProgress()) {
            Operation workingOperation = g_viewObject.getWorkingOperation();
            List<Grid> gridsSave = workingOperation.getContainer("SCREEN").getGrids();
            workingOperation.getContainer("SCREEN").setGrids(null);

            workingOperation.setRequestCode("PROGRESS");
            Operation inOperation = ConnectionController.runMiddleware(g_triggerObject, Operation.class, workingOperation, "getListObject(SM,TC)-");
            workingOperation.getContainer("SCREEN").setGrids(gridsSave);

            if (inOperation.getContainer("SCREEN") != null) {
                moreRows = inOperation.hasMoreRows();

                List<Row> inRows = inOperation.getRows();
                if (inRows != null) {
                    g_viewObject.getResponseOperation().getContainer("SCREEN").getRows().addAll(inRows);
                    g_totalRowCount = g_viewObject.getResponseOperation().getContainer("SCREEN").getRows().size();
                }

                // Copies the progress text and control value. When the server reports no further
                // rows, the view is marked as exhausted, its action and request code are cleared,
                // and g_hasMoreWorkToDo is reset.
                g_viewObject.setFieldValue("PROGRESS", inOperation.getContainer("SCREEN").getFieldValue("PROGRESS"));
                g_viewObject.setFieldValue("CONTROL", inOperation.getControlFieldValue());
                if (!inOperation.hasMoreRows()) {
                    g_viewObject.setMoreObjectsOnServer(false);
                    g_viewObject.getResponseOperation().setAction(null);
                    g_viewObject.getResponseOperation().setRequestCode(null);
                    g_hasMoreWorkToDo = false;
                }
            }
        } else if (!g_viewObject.hasMoreObjectsOnServer() || g_totalRowCount - g_currentRowCount >= g_subsequentFramesize) {

        } else {

            // Reached only when the server has more objects and fewer than a frame of rows are
            // held beyond those loaded. One copy of the working operation is used for every
            // request in the loop.
            Operation workingOperation = MdUtil.createWorkingOperation(g_viewObject.getWorkingOperation());

            boolean underLimit = true;
            do {
                Operation inOperation = ConnectionController.runMiddleware(g_triggerObject, Operation.class, workingOperation, "getListObject(SM,TC)-");

                if (inOperation.getContainer("SCREEN") != null) {
                    moreRows = inOperation.hasMoreRows();

                    List<Row> inRows = inOperation.getRows();
                    if (inRows != null) {
                        g_viewObject.getResponseOperation().getContainer("SCREEN").getRows().addAll(inRows);
                        g_totalRowCount += inRows.size();
                    }
                }

                // Example with 100 loaded and a frame size of 20: a total of 125 gives an excess
                // of 25, so the loop stops with more objects in the model. A total of 120 stops
                // with none more in the model. A total of 110 keeps requesting while the server
                // has rows.
                if (g_totalRowCount - g_currentRowCount > g_subsequentFramesize) {
                    underLimit = false;
                    g_viewObject.setMoreObjectsInModel(true);
                } else {
                    if (g_totalRowCount - g_currentRowCount == g_subsequentFramesize) {
                        underLimit = false;
                        g_viewObject.setMoreObjectsInModel(false);
                    } else {
                        g_viewObject.setMoreObjectsInModel(false);
                    }
                }
            } while (moreRows && underLimit && (monitor != null && !monitor.isCanceled()));

            // moreRows stays false when a response lacks a SCREEN container, so that case also
            // marks the server as exhausted.
            if (!moreRows) {
                g_viewObject.setMoreObjectsOnServer(false);
            }
        }


        ExpandModel expandModel = g_viewObject.getExpandModel();
        String function = g_viewObject.getLIST_FUNCTION();

        SortedGridObjects sortedGridObjects = MdUtil.createSortedItemDescriptions(null, screenContainer, function, g_viewObject.getClass(), g_viewObject);

        Map<String, Field> fieldsForEachRowModel = g_viewObject.getFieldsForEachRowModel();

        List<Row> rows = g_viewObject.getResponseOperation().getContainer("SCREEN").getRows();

        // Both branches use every held row, so all buffered rows become children whatever the
        // frame size. The progress branch also posts the label text and keeps the progress flag
        // set while CONTROL is non-empty.
        int endIndex;
        if (g_viewObject.inProgress()) {
            endIndex = rows.size();
            Display.getDefault().asyncExec(
                    new Runnable() {
                        public void run() {
                            // Posted asynchronously because this method can run off the UI thread.
                            g_tableLabel2.setText(g_viewObject.getFieldValue("PROGRESS"));
                        }
                    }
            );
            g_viewObject.setProgress(!g_viewObject.getControlFieldValue().equals(""));

        } else {
            endIndex = rows.size();
            g_viewObject.setMoreObjectsInModel(false);
        }
        MdLog.logDebug(LOG, "currentRowCount: " + g_currentRowCount + " / endIndex: " + endIndex);


        ITreeObject childObject = null;
        // Each child is a new instance of the view object's own class, which needs an accessible
        // no-argument constructor; failures propagate as the declared exceptions. Request codes,
        // session and thread are copied from the parent view object.
        for (int i = g_currentRowCount; i < endIndex; i++) {
            Row row = rows.get(i);

            childObject = (ITreeObject) g_viewObject.getClass().newInstance();

            childObject.setExpanded(row.isExpand());
            childObject.setExpandModel(expandModel);

            childObject.setFields(row.getSortedItemsMapAsFields(sortedGridObjects));
            childObject.setRequestCodes(g_viewObject.getRequestCodes());
            childObject.setSessionId(g_viewObject.getSessionId());
            childObject.setThread(g_viewObject.getThread());

            childObject = MdUtil.specialListLoadHandlingFunctionality(childObject);

            // Per-row model fields are added after the row's own fields, so they win when the keys
            // are the same.
            if (fieldsForEachRowModel != null) {
                childObject.getFields().putAll(fieldsForEachRowModel);
            }

            childObject.fillImportantScreenFields(g_viewObject);

            // Expanded rows that have children are expanded now; this is skipped when the monitor
            // is null or cancelled.
            if (childObject.isExpanded() && childObject.hasChildAndIsExpanded() && (monitor != null && !monitor.isCanceled())) {
                ListDataControllerNew.handleExpand(childObject, false, g_currentViewId, monitor);
            }
            ((ITreeObject) g_viewObject).add(childObject);

            // Counting each child added keeps the next frame's start index just past this row.
            g_viewObject.setTotalLoadedObjects(g_viewObject.getTotalLoadedObjects() + 1);
            g_viewObject.inProgress();
        }

    }


    /**
     * All toolbar changes are posted with asyncExec, so the action bars update later on the UI
     * thread.
     */
    private void doUpdateToolbar(IProgressMonitor monitor) {
        if (g_treeViewer != null) {
            // Tree case: the action is enabled while objects remain. Otherwise it is removed, and
            // g_listToLoad is cleared inside the UI runnable.
            if (g_viewObject.hasMoreObjectsToLoad()) {
                Display.getDefault().asyncExec(
                        new Runnable() {
                            public void run() {
                                IActionBars bars = getViewSite().getActionBars();
                                actionLoadNextFrame.setEnabled(true);
                                bars.updateActionBars();
                            }
                        }
                );
            } else {
                Display.getDefault().asyncExec(
                        new Runnable() {
                            public void run() {
                                IActionBars bars = getViewSite().getActionBars();
                                bars.getToolBarManager().remove(actionLoadNextFrame.getId());
                                bars.updateActionBars();
                                g_listToLoad = false;
                            }
                        }
                );
            }
        } else if (g_tableViewer != null) {
            // Table case acts only once no request is in progress. It marks the monitor as
            // cancelled, so this path needs a non-null monitor.
            if (!g_viewObject.inProgress()) {
                monitor.setCanceled(true);
                if (g_viewObject.hasMoreObjectsToLoad()) {
                    Display.getDefault().asyncExec(
                            new Runnable() {
                                public void run() {
                                    IActionBars bars = getViewSite().getActionBars();
                                    actionLoadNextFrame.setEnabled(true);
                                    bars.updateActionBars();
                                }
                            }
                    );
                } else {
                    Display.getDefault().asyncExec(
                            new Runnable() {
                                public void run() {
                                    IActionBars bars = getViewSite().getActionBars();
                                    bars.getToolBarManager().remove(actionLoadNextFrame.getId());
                                    bars.updateActionBars();
                                }
                            }
                    );
                    // Unlike in the tree case, the flag is cleared at once on the calling thread.
                    g_listToLoad = false;
                }
            }
        }
    }

    /**
     * Set to false once the view has no more objects to load.
     */
    protected boolean g_listToLoad;
}
