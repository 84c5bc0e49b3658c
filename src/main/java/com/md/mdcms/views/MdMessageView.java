/*
 * Shows the lines of the plugin's message file as a sortable table in an Eclipse view.
 * createPartControl builds the table, its actions and menus, then calls prepareInput, which parses
 * the file from the static linePointer onward into one row model per line, and then starts a
 * FileWatcher on that file. refresh appends only the lines after linePointer. refreshFull and
 * resetAfterDelete set linePointer back to zero, so the next read rebuilds the list. linePointer
 * and interrupt are static, so every instance of this view shares them.
 */
package com.md.mdcms.views;

import com.md.mdcms.FileWatcher;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.MdUtil;
import com.md.mdcms.MessageHandler;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Item;
import com.md.mdcms.model.MdMessage;
import com.md.mdcms.model.MessageObject;
import com.md.mdcms.views.factory.LabelFactory;
import com.md.mdcms.views.provider.MdListViewLabelProvider;
import com.md.mdcms.views.provider.MdViewContentProvider;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;

public class MdMessageView extends MdListView {


    private static Logger LOG = LogManager.getLogger(MdMessageView.class);

    public static final String ID = "com.md.mdcms.views.MdMessageView";

    /**
     * Toolbar action that asks MessageHandler to delete all message entries.
     */
    protected Action actionDeleteEntries;
    /**
     * Context-menu action, offered only for rows whose SUPPRESSED field is "true".
     */
    protected Action actionUnsuppress;
   
    /**
     * Index of the next file line to parse; zero makes prepareInput clear the list and start over.
     */
    private static int linePointer;
    /**
     * When true, prepareInput leaves the list untouched; set through doInterrupt.
     */
    private static boolean interrupt;
    /** The watcher of the message file, stopped when the view is disposed. */
    private FileWatcher fileWatcher;

    public MdMessageView() {

        super(MdMessageView.ID);
        // The view object supplies the row list and the headers, and through
        // MdUtil.createWorkObject the template for each row model.
        g_viewObject = new MessageObject();
    }

    @Override
    public void init(IViewSite site) throws PartInitException {
        super.init(site);
    }

    @Override
    public void init(IViewSite site, IMemento memento) throws PartInitException {
        // The memento is ignored; no state is restored for this view.
        init(site);
    }

    @Override
    public void createPartControl(Composite parent) {

        setPartName("Message View");

        parent.setLayout(MdUtil.createDefaultParentViewLayout2(1));
        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
        parent.setLayoutData(gd);
        g_tableLabel = LabelFactory.createViewTableLabel(parent, 1);
        GridData layoutData = new GridData();
        layoutData.grabExcessHorizontalSpace = true;
        layoutData.horizontalAlignment = SWT.FILL;
        g_tableLabel.setLayoutData(layoutData);
        g_tableLabel.setText("MdOpen messages");
        g_tableViewer = new TableViewer(parent, SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
        g_tableViewer.setContentProvider(new MdViewContentProvider());
        g_tableLabelProvider = new MdListViewLabelProvider();
        g_tableViewer.setLabelProvider(g_tableLabelProvider);

        g_tableSortListener = new TableSortListener();

        // Columns are created after the label provider is set because each new column copies the
        // viewer's label provider.
        createTableColumns();
        g_tableViewer.setUseHashlookup(true);

        layoutData = new GridData();
        layoutData.grabExcessHorizontalSpace = true;
        layoutData.grabExcessVerticalSpace = true;
        layoutData.horizontalAlignment = SWT.FILL; 
        layoutData.verticalAlignment = SWT.FILL;
        g_tableViewer.getControl().setLayoutData(layoutData); 

        hookListeners();
        makeActions();
        hookContextMenu();
        contributeToActionBars();
        fillActions();
        setTableSelectionProvider();

        // Resets the shared pointer so that a value left by an earlier instance does not skip the
        // start of the file.
        linePointer = 0;
        
        prepareInput();

        g_tableViewer.setInput(g_viewObject.getList());
        // Initial sort is ascending on the field at key 0 of the column map.
        g_sortColumnName = MdMessage.columnIndexToNameMap.get(0).getId();
        g_ascendingSort = true;
        resortTable();
        g_tableViewer.refresh();
        MdUtil.resizeTableColumns(g_tableViewer);
        // Started last; the watcher itself is created later on the UI thread.
        startNotificationWatcher();
        g_parent = parent;
    }

    /**
     * Creates and starts the file watcher through asyncExec, so the field is set only after the
     * current UI event finishes; dispose checks for null in case that has not happened yet. The
     * watcher receives this view as its third argument.
     */
    private void startNotificationWatcher() {
        
        MdMessageView mdMessageView = this;
        
        Display.getDefault().asyncExec(new Runnable() {

            @Override
            public void run() {
                fileWatcher = new FileWatcher(MdPlugin.MDCMS_FOLDER_PATH_SAVE, MdPlugin.MESSAGE_FILE_NAME, mdMessageView);
                fileWatcher.start();
            }

        });

    }

    /**
     * Disposes every table column on the UI thread; syncExec blocks the caller until this is done,
     * so it can be called from another thread before the columns are rebuilt.
     */
    public void disposeTableColumns() {

        Display.getDefault().syncExec(new Runnable() {

            @Override
            public void run() {
                for (TableColumn tc : g_tableViewer.getTable().getColumns()) {
                    tc.dispose();
                }
            }

        });
    }

    /**
     * Adds one column per visible field, in the map's iteration order, and records the same fields
     * as header items. The index i counts only visible columns, so if the second field is hidden
     * the third gets index 1. Each column stores its index under "ci", its field id and the fixed
     * type "A", and sorts through the shared listener when clicked.
     */
    @Override
    public void createTableColumns() {

        Field field;
        int i = 0;
        String fieldLabel;
        boolean visible;

        // LinkedHashMap keeps the headers in column order; only visible fields are added.
        Map<String, Item> headerItems = new LinkedHashMap<String, Item>();

        for (Iterator<Field> iteratorColumnIndexToNameMap = MdMessage.columnIndexToNameMap.values().iterator(); iteratorColumnIndexToNameMap.hasNext();) {

            field = iteratorColumnIndexToNameMap.next();

            fieldLabel = field.getLabel();
            visible = field.canVisible();

            if (visible) {

                TableViewerColumn tvc = new TableViewerColumn(g_tableViewer, SWT.BORDER, i);
                tvc.getViewer().setLabelProvider(g_tableViewer.getLabelProvider());
                TableColumn currentTableColumn = tvc.getColumn();

                currentTableColumn.addListener(SWT.Selection, g_tableSortListener);
                currentTableColumn.setData("ci", i);
                currentTableColumn.setData("fieldName", field.getId());
                currentTableColumn.setData("fieldType", "A");
                currentTableColumn.setText(fieldLabel);
                currentTableColumn.setResizable(true);
                currentTableColumn.setMoveable(true);

                i++;

                headerItems.put(field.getId(), field.asHeaderItem());
            }

        }
        
        g_viewObject.setHeaders(headerItems);
        g_tableViewer.getTable().setHeaderVisible(true);
        g_tableViewer.getTable().setLinesVisible(true);
    }

    
    /**
     * Parses the message file into row models. Each line is split on "##;##". A line with exactly
     * INLINE_ARRAY_SIZE parts becomes one model, and any other line is logged as corrupt and
     * skipped. Example: with linePointer 3 and a five-line file, the lines at index 3 and 4 are
     * parsed and linePointer becomes 5; if no lines are new, nothing changes. On IOException the
     * error is logged and linePointer keeps its value.
     */
    private void prepareInput() {
        
        if (!MdMessageView.interrupt) {
            
            try {

                // Only a read from the start creates a new list; an incremental read appends to
                // the existing one.
                if (linePointer == 0) {

                    g_viewObject.setList(new ArrayList<>());

                }

                List<String> inlines = FileUtils.readLines(new File(MdPlugin.MDCMS_FOLDER_PATH_SAVE + File.separatorChar + MdPlugin.MESSAGE_FILE_NAME), StandardCharsets.UTF_8);

                // continue after the lines already read
                int lineCounter;
                lineCounter = linePointer > 0 ? linePointer : 0; 

                for (int i = lineCounter; i < inlines.size(); i++) {

                    // lineCounter starts equal to i and both advance together, so it names the
                    // current line.
                    String[] inlineSplit = inlines.get(lineCounter).split("##;##"); 

                    if (inlineSplit.length == MdMessage.INLINE_ARRAY_SIZE) {

                        IModel mo = MdUtil.createWorkObject(g_viewObject);

                        int columnCounter = 0;

                        for (Iterator<Field> iteratorColumnIndexToNameMap = MdMessage.columnIndexToNameMap.values().iterator(); iteratorColumnIndexToNameMap.hasNext();) {

                            Field field = iteratorColumnIndexToNameMap.next();

                            // Each Field copies the template field from the map and takes the part
                            // at the same position as its value.
                            mo.putField(new Field(field, inlineSplit[columnCounter])); 
                            columnCounter++;

                        }

                        g_viewObject.getList().add(mo);

                    } else {

                        MdLog.logError(LOG, "Message file is corrupt. Has entry that does not fit", null);

                    }

                    lineCounter++;

                }

                // Stores where the next incremental read starts; a corrupt line still advances it,
                // so that line is not retried.
                linePointer = lineCounter;

            } catch (IOException e) {

                MdLog.logError(LOG, e);
                return;

            }

        }

    }
    
    @Override
    protected void fillActions() {
        
        // Registers refresh under the key REFRESH and as the fourth global action handler.
        g_actionlist.put("REFRESH", actionRefresh);
        this.fillGlobalActions(null, null, null, actionRefresh);
        
    }

    protected void hookListeners() {
        hookMouseAndKeyListenersForTableViewer();
    }

    /**
     * setRemoveAllWhenShown empties the menu before each display, so fillContextMenu rebuilds it
     * for the current selection.
     */
    private void hookContextMenu() {
        MenuManager menuMgr = new MenuManager("#PopupMenu");
        menuMgr.setRemoveAllWhenShown(true);
        menuMgr.addMenuListener(new IMenuListener() {
            @Override
            public void menuAboutToShow(IMenuManager manager) {
                MdMessageView.this.fillContextMenu(manager);
            }
        });
        Menu menu = menuMgr.createContextMenu(g_tableViewer.getControl());
        g_tableViewer.getControl().setMenu(menu);
        // Registering with the site lets extensions contribute to this menu.
        getSite().registerContextMenu(menuMgr, g_tableViewer);
    }

    private void contributeToActionBars() {
        IActionBars bars = getViewSite().getActionBars();
        fillLocalPullDown(bars.getMenuManager());
        fillLocalToolBar(bars.getToolBarManager());
    }

    private void fillLocalPullDown(IMenuManager manager) {
    }

    /**
     * Syncs the selection first so that getSelectedObjectInView sees the current table selection.
     * The unsuppress entry appears only when the SUPPRESSED field reads "true".
     */
    private void fillContextMenu(IMenuManager manager) {
        setTableViewerSelection();
        IModel selectedObject = getSelectedObjectInView();
        if (selectedObject != null) {
            if (selectedObject.getFieldValue("SUPPRESSED").equals("true")) {
                manager.add(actionUnsuppress);
            }
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void fillLocalToolBar(IToolBarManager manager) {

        // Keeps the inherited toolbar entries and appends the delete action.
        super.fillLocalToolBar(manager);
        
        manager.add(actionDeleteEntries);
        
    }

    /**
     * Creates the view's actions. Clear sort and Excel export defer their work with asyncExec,
     * while refresh, delete and unsuppress run in the caller's thread. Each action catches any
     * exception and reports it through showErrorForAction.
     */
    protected void makeActions() {

        actionClearSort = new Action() {
            @Override
            public void run() {
                Display.getDefault().asyncExec(new Runnable() {
                    public void run() {
                        try {
                            // Clear sort is a full reload, which also restores the default
                            // ascending sort on the first column.
                            MdMessageView.this.refreshFull();
                        } catch (Exception e) { // NOSONAR
                            showErrorForAction(MdMessageView.this.g_currentViewId, actionClearSort, e);
                        }
                    }
                });
            }
        };
        actionClearSort.setText("Clear sort");
        actionClearSort.setToolTipText("Clear sort");
        actionClearSort.setImageDescriptor(MdPlugin.getImageDescriptor("icons/clear.gif"));

        actionRefresh = new Action() {
            @Override
            public void run() {
                try {
                    MdMessageView.this.refreshFull();
                } catch (Exception e) { // NOSONAR
                    showErrorForAction(MdMessageView.ID, actionRefresh.getId(), e);
                }
            }
        };
        actionRefresh.setText("Refresh MdMessage View");
        actionRefresh.setToolTipText("Refresh MdMessage View");
        actionRefresh.setImageDescriptor(MdPlugin.getImageDescriptor("icons/refresh.gif"));

        actionExcelExport = new Action() {
            @Override
            public void run() {
                Display.getDefault().asyncExec(new Runnable() {
                    public void run() {
                        try {
                            MdLog.logDebug(LOG, "doExcelExport");
                            // The table label text is passed to the export job, with all three
                            // flags false.
                            MdMessageView.this.prepareJobExcelCreate(false, false, false, MdMessageView.this.g_tableLabel.getText());
                            MdMessageView.this.jobExcelCreate.schedule();
                        } catch (Exception e) { // NOSONAR
                            showErrorForAction(MdMessageView.this.g_currentViewId, actionExcelExport, e);
                        }
                    }
                });
            }
        };
        actionExcelExport.setText("Export to XLSX");
        actionExcelExport.setToolTipText("Export to XLSX");
        actionExcelExport.setImageDescriptor(MdPlugin.getImageDescriptor("icons/excel.gif"));

        actionDeleteEntries = new Action() {
            @Override
            public void run() {
                try {
                    // Deletion goes through MessageHandler; this view's list is not changed here.
                    MessageHandler.deleteMdMessageEntries();
                } catch (Exception e) { // NOSONAR
                    showErrorForAction(MdMessageView.ID, actionDeleteEntries.getId(), e);
                }
            }
        };
        actionDeleteEntries.setText("Delete all entries");
        actionDeleteEntries.setToolTipText("Delete all entries");
        actionDeleteEntries.setImageDescriptor(MdPlugin.getImageDescriptor("icons/delete.gif"));
        
        actionUnsuppress = new Action() {
            @Override
            public void run() {
                try {
                    IModel selectedObject = getSelectedObjectInView();
                    if (selectedObject != null) {
                        // The message text identifies which suppressed entry to remove.
                        String message = selectedObject.getFieldValue("MESSAGE");
                        MessageHandler.removeSuppressedMessage(message);
                    }
                } catch (Exception e) { // NOSONAR
                    showErrorForAction(MdMessageView.ID, actionUnsuppress.getId(), e);
                }
            }
            
        };
        
        actionUnsuppress.setText("Unsuppress message");
        actionUnsuppress.setToolTipText("Unsuppress message");
        actionUnsuppress.setImageDescriptor(MdPlugin.getImageDescriptor("icons/clear.gif"));
        
    }

    /**
     * Makes the next prepareInput reread the file from the start, and sets sorting to the first
     * column in descending order. It does not reload or redraw the table itself.
     */
    public void resetAfterDelete() {
        MdMessageView.linePointer = 0;
        g_sortColumnName = MdMessage.columnIndexToNameMap.get(0).getId();
        g_ascendingSort = false;
    }

    @Override
    public void setFocus() {
        g_tableViewer.getControl().setFocus();
    }

    /**
     * Incremental reload: parses only the lines after linePointer, rebinds the list and re-sorts,
     * keeping the current sort column and direction. Unlike refreshFull, it does not switch to the
     * UI thread.
     */
    @Override
    public void refresh() {

        prepareInput();
        g_tableViewer.setInput(g_viewObject.getList());
        resortTable();
        MdUtil.resizeTableColumns(g_tableViewer);
        
    }

    /**
     * Full reload on the UI thread: resets linePointer so prepareInput builds a new list from the
     * first line, then restores ascending sort on the first column. syncExec blocks the caller
     * until the table is updated.
     */
    public void refreshFull() {

        Display.getDefault().syncExec(new Runnable() {

            @Override
            public void run() {
                MdMessageView.linePointer = 0;
                prepareInput();
                g_tableViewer.setInput(g_viewObject.getList());
                g_sortColumnName = MdMessage.columnIndexToNameMap.get(0).getId();
                g_ascendingSort = true;
                resortTable();
                MdUtil.resizeTableColumns(g_tableViewer);
            }
        });

    }
    
    /**
     * While set, prepareInput returns without reading, so refreshes redisplay the current list.
     * The flag is static, so it affects every instance.
     */
    public void doInterrupt(boolean interrupt) {
        MdMessageView.interrupt = interrupt;
    }
    
    /**
     * Interrupts the watcher before the parent disposes the widgets; fileWatcher is still null if
     * the asynchronous start has not run yet.
     */
    public void dispose() {
        if (fileWatcher != null) {
            fileWatcher.interrupt();
        }
        super.dispose();
    }


}
