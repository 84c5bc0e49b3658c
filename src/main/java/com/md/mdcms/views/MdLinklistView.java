/*
 * Shows a filterable table of links held by a Links model and opens, adds, deletes or downloads
 * them. The view state is restored from the memento before init and saved back in saveState.
 * createPartControl builds the header, filter part and table viewer, then the context menu, the
 * actions and the option lists, in that order. Clicking a row runs a column-bound action, opens
 * the linked item according to its MDLNKT value, or falls back to the standard left-click
 * handling. Each add or delete action goes through AddController or DeleteController and ends with
 * a refresh of the list.
 */
package com.md.mdcms.views;

import com.md.mdcms.MdFileUtil;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.MdUtil;
import com.md.mdcms.controller.AddController;
import com.md.mdcms.controller.AttachmentController;
import com.md.mdcms.controller.DeleteController;
import com.md.mdcms.controller.DetailDataController;
import com.md.mdcms.controller.EditorController;
import com.md.mdcms.controller.OptionListController;
import com.md.mdcms.dialogs.AddModelDialog;
import com.md.mdcms.dialogs.MultiAttachmentDialog;
import com.md.mdcms.exception.UserException;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Links;
import com.md.mdcms.model.Project;
import com.md.mdcms.model.SourceFileList;
import com.md.mdcms.model.Subtask;
import com.md.mdcms.model.Task;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;

public class MdLinklistView extends MdFilterListView {

    /**
     * View id passed to the superclass and reused for restoring state, for error reporting in
     * every action and for dispose.
     */
    public final static String ID = "com.md.mdcms.views.MdLinklistView";

    private Action actionAddAttachment;
    private Action actionAddFileLink;
    private Action actionAddUrlLink;
    private Action actionAddLinkProjectTask;
    private Action actionDelete;
    private Action actionDownloadAttachment;

    /**
     * Non-null only while actionAddAttachment is running with the multi-attachment method; it is
     * reset to null at the end of that run, including after an error.
     */
    private MultiAttachmentDialog g_multiAttachmentDialog = null;
    /**
     * Non-null only while the download directory dialog is open; as long as it is set, a further
     * download run does nothing.
     */
    private DirectoryDialog g_directoryDialog = null;

    /**
     * g_tooltip is set here, before createPartControl, so the tooltip branch of the viewer setup
     * is the one that runs. g_viewObject is a fresh Links model whose fields drive the filter, the
     * option lists and every add and delete call.
     */
    public MdLinklistView() {
        super(ID);
        g_tooltip = true;
        g_viewObject = new Links();
    }

    @Override
    public void init(IViewSite site) throws PartInitException {
        super.init(site);
    }

    @Override
    public void init(IViewSite  site,
                     IMemento memento) throws PartInitException {
        // The saved view state is read before init(site) runs, so the stored settings for this ID
        // are in place before the site is attached.
        restoreViewState(memento, ID);
        init(site);
    }

    @Override
    public void saveState(IMemento memento) {
        // Counterpart of restoreViewState in init: it writes the current view settings into the
        // memento.
        saveViewState(memento);
    }

    @Override
    public void createPartControl(Composite parent) {

        // The order below matters: the table viewer must exist before hookContextMenu attaches a
        // menu to its control. makeActions must create the actions before fillActions stores them
        // in g_actionlist, or the list would hold nulls.
        createStandardViewHeader(parent, 1);

        // Create FilterModel
        createFilterPart(new FilterModel(g_viewObject));

        if (g_tooltip) {
            // ColumnViewerToolTipSupport is enabled on the viewer built with tooltip support, and
            // the tooltip variant of the listeners adds the per-column click handling.
            createStandardTableViewerTooltip(1, false, true);
            ColumnViewerToolTipSupport.enableFor(g_tableViewer);
            hookListenersTooltip();
        }
        else {
            createStandardTableViewer(1, false);
            hookListeners();
        }
        hookContextMenu();

        makeActions();
        fillActions();
        contributeToActionBars();

        setTableSelectionProvider();

        fetchOptionLists();
    }

    /**
     * Filter model sharing the view object's field mapping (built by createFieldMapping), its
     * fields and its session id, so the filter part works on the same fields and session as the
     * list.
     */
    protected class FilterModel extends SourceFileList {

        private static final long serialVersionUID = 1L;

        public FilterModel(IModel sourceModel) {
            this.fieldMapping = MdLinklistView.this.createFieldMapping(sourceModel);
            this.setFields(sourceModel.getFields());
            this.setSessionId(sourceModel.getSessionId());
        }
    }

    @Override
    protected void fillActions() {
        super.fillActions();

        // The string keys are the codes that OptionListController looks up in g_actionlist when
        // building the context menu. actionRefresh is already assigned here because makeActions
        // runs first.
        g_actionlist.put("REFRESH",        actionRefresh);
        g_actionlist.put("ADDATT",         actionAddAttachment);
        g_actionlist.put("ADDFILELNK",     actionAddFileLink);
        g_actionlist.put("ADDURLLNK",      actionAddUrlLink);
        g_actionlist.put("LINKPT",         actionAddLinkProjectTask);
        g_actionlist.put("DELETE",         actionDelete);
        g_actionlist.put("ATTDWL",         actionDownloadAttachment);

        // Only refresh is registered as a global action; the other three slots are passed as null.
        fillGlobalActions(null, null, null, actionRefresh);
    }

    /**
     * Selection handling for the tooltip viewer. A recorded column name or a column-bound action
     * replaces the normal click, and g_selectedColumnName is cleared afterwards.
     */
    protected void hookListenersTooltip() {
        hookMouseAndKeyListenersForTableViewer();

        g_tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {

            @Override
            public void selectionChanged(final SelectionChangedEvent event) {
                IModel selectedObject = null;
                if (leftMousePressOK()) {
                    try {
                        // get selected object
                        setTableViewerSelection();

                        selectedObject = getSelectedObjectInView();

                        boolean doNormalLeftMouseClick = false;
                        Object actionObject = null;
                        // if we are on top of a cell where we have 
                        // mouse handling then select this cell
                        if (selectedObject != null) {
                            // doSelectColumnNameHandling returns the action bound to the clicked
                            // cell, or null when the cell has no such handling.
                            actionObject = doSelectColumnNameHandling(selectedObject);
                        }
                        // if we have a cellhandling
                        if (actionObject != null) {
                            doNormalLeftMouseClick = false;
                            ((IAction)actionObject).run();
                        }
                        else {
                            doNormalLeftMouseClick = true;
                        }

                        // Whenever a column name was recorded, the normal click is suppressed.
                        // Example: a click on the MDATTN cell of a row whose REMOTE field is false
                        // opens the link through openFile. The same click on a REMOTE row does
                        // nothing further.
                        if (g_selectedColumnName != null) {
                            if (g_selectedColumnName.equals("MDATTN") && !selectedObject.isFieldValue("REMOTE")) {
                                openFile(selectedObject);
                            }
                            doNormalLeftMouseClick = false;
                        }

                        if (doNormalLeftMouseClick) {
                            // process the left mouse click by using mouse button 1
                            selectedObject.setOpenInNewTab(false);
                            processNormalLeftMouseClick(selectedObject);
                        }
                    }
                    catch (Exception ex) {
                        // selectedObject may still be null here if the failure happened before the
                        // selection was read.
                        showErrorForDetailSelection(selectedObject, ID, ex);
                    }
                    // make sure we unset the selected column name
                    g_selectedColumnName = null;

                    // focus to this view !
                    setFocus();
                }
            }

        });
    }

    /**
     * Open file
     * @param selectedObject
     * @throws InstantiationException
     * @throws IllegalAccessException
     */
    protected void openFile(IModel selectedObject) throws InstantiationException, IllegalAccessException {

        // Reads MDLNKT and MDATTN from the row and dispatches on the MDLNKT value: "A", "F", "P",
        // "T" or "U". Any other value does nothing. Runs under a busy indicator on the default
        // display.
        BusyIndicator.showWhile(Display.getDefault(), new Runnable() {

            public void run() {

                String mdlnktValue = selectedObject.getFieldValue("MDLNKT");
                String mdattnValue = selectedObject.getFieldValue("MDATTN");

                // For "A", MdPlugin.OPEN_ATTACHMENT_WITH_JOB chooses the path. One path hands the
                // row to AttachmentController in "open" mode. The other downloads the file named
                // by MDATTN from the view object's ATTDIR into a local file and opens that file
                // directly.
                if (mdlnktValue.equals("A")) {
                    if (MdPlugin.OPEN_ATTACHMENT_WITH_JOB) {
                        new AttachmentController().openDownloadFiles("open", g_viewObject, Arrays.asList(selectedObject), null);
                    }
                    else {
                        BusyIndicator.showWhile(Display.getDefault(), new Runnable() {
                            public void run() {
                                File localFile = MdFileUtil.downloadIFSFileAndCreateLocalFile(g_viewObject, g_viewObject.getFieldValue("ATTDIR"), selectedObject.getFieldValue("MDATTN"), true);
                                try {
                                    EditorController.openFileOnFileStore(localFile);
                                }
                                catch (UserException e) {
                                    // An open failure is only logged; the user sees no dialog.
                                    MdLog.logError(LOG, e);
                                }
                            }
                        });
                    }
                }
                else if (mdlnktValue.equals("F")) {
                    // For "F", MDATTN is used as a local file path and opened on the file store.
                    File file = new File(mdattnValue);
                    try {
                        EditorController.openFileOnFileStore(file);
                    }
                    catch (UserException e) {
                        MdLog.logError(LOG, e);
                    }
                }
                else if (mdlnktValue.equals("P")) {
                    // For "P", a Project model is built from the row, and its MDPROJ field is
                    // mapped to the row's MDLPRJ before the detail object is fetched.
                    Project project = new Project();
                    project.setModel(selectedObject);
                    project.getFieldMapping().put("MDPROJ", Arrays.asList("MDLPRJ"));

                    try {
                        IModel detailObject = DetailDataController.getDetailObject(project);
                        detailObject.setListView(g_currentViewId, g_secondaryId);
                        // The mappings set on the detail object tie its MDGRP and MDUSER fields to
                        // the listed fields of the detail model.
                        detailObject.getFieldMapping().put("MDGRP", Arrays.asList("MMAGRP"));
                        detailObject.getFieldMapping().put("MDUSER", Arrays.asList("MMASSN", "MMUSER"));
                        // The detail editor opens only when the highest severity is below 30;
                        // otherwise nothing opens and no message is shown here.
                        if (detailObject.getHighestSeverity() < 30) {
                            // open in tab
                            EditorController.openSpecial(detailObject);
                        }
                    }
                    catch (InstantiationException | IllegalAccessException e) {
                        MdLog.logError(LOG, e);
                    }
                }
                else if (mdlnktValue.equals("T")) {
                    IModel taskModel = null;
                    // Subtask or Task is chosen from MDLSTK. Example: MDLSTK 3 gives a Subtask,
                    // while 0 or a negative value gives a Task.
                    if (selectedObject.getIntegerFieldValue("MDLSTK") > 0) {
                        taskModel = new Subtask();
                    }
                    else {
                        taskModel = new Task();
                    }
                    taskModel.setModel(selectedObject);
    
                    // MDPROJ, MDTASK and MDSTSK of the task model are mapped to the row's MDLPRJ,
                    // MDLTSK and MDLSTK fields.
                    taskModel.getFieldMapping().put("MDPROJ", Arrays.asList("MDLPRJ"));
                    taskModel.getFieldMapping().put("MDTASK", Arrays.asList("MDLTSK"));
                    taskModel.getFieldMapping().put("MDSTSK", Arrays.asList("MDLSTK"));
                    try {
                        IModel detailObject = DetailDataController.getDetailObject(taskModel);
                        detailObject.setListView(g_currentViewId, g_secondaryId);
                        detailObject.getFieldMapping().put("MDGRP", Arrays.asList("MDAGRP", "MDTSTG"));
                        detailObject.getFieldMapping().put("MDUSER", Arrays.asList("MDAUSR", "MDTSTU", "MDREQU"));
        
                        // Each entry pairs two fields as "first;second" for content assist on the
                        // detail object.
                        detailObject.getContentAssistConnection().add("MDAGRP;MDAUSR");
                        detailObject.getContentAssistConnection().add("MDTSTG;MDTSTU");
        
                        if (detailObject.getHighestSeverity() < 30) {
                            // open in tab
                            EditorController.openSpecial(detailObject);
                        }
                    }
                    catch (InstantiationException | IllegalAccessException e) {
                        MdLog.logError(LOG, e);
                    }
                }
                else if (mdlnktValue.equals("U")) {
                    // For "U", MDATTN is handed to the web browser as the address to open.
                    MdUtil.openWebBrowser(mdattnValue);
                }
            }
        });
    }

    /**
     * Selection handling without tooltips: there is no column handling, and a selected row always
     * goes through the normal left-click processing.
     */
    protected void hookListeners() {
        hookMouseAndKeyListenersForTableViewer();

        g_tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {

            @Override
            public void selectionChanged(final SelectionChangedEvent event) {
                IModel selectedObject = null;
                if (leftMousePressOK()) {
                    try {
                        // get selected object
                        setTableViewerSelection();

                        selectedObject = getSelectedObjectInView();

                        if (selectedObject != null) {
                            // process the left mouse click by using mouse button 1
                           selectedObject.setOpenInNewTab(false);
                           processNormalLeftMouseClick(selectedObject);

                            // focus to this view !
                            setFocus();
                        }
                    }
                    catch (Exception ex) {
                        showErrorForDetailSelection(selectedObject, ID, ex);
                    }
                }
            }

        });
    }

    /**
     * setRemoveAllWhenShown makes the menu empty itself each time it opens, so fillContextMenu
     * rebuilds it for the current selection. Registering it with the site lets other contributions
     * add to it.
     */
    private void hookContextMenu() {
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

    /**
     * Fill pulldown list.
     * 
     * @param manager
     */
    private void fillLocalPullDown(IMenuManager manager) {
        manager.add(actionRefresh);
    }

    /**
     * Fill context menu
     * 
     * @param manager
     */
    private void fillContextMenu(IMenuManager manager) {
    	// With a row selected, the menu comes from getOptionListForNew, using the option list
    	// items cached under the view object's LIST_FUNCTION. With no row, the generic list is
    	// used and ATTDWL is disabled.
    	setTableViewerSelection();
        IModel selectedObject = getSelectedObjectInView();
        if (selectedObject != null) {
            OptionListController.getOptionListForNew(g_actionlist,
                                                     manager, g_viewObject,
			                                         getSelectedObjectInView(), null, null,
			                                         g_optionlistItemsMap.get(g_viewObject.getLIST_FUNCTION()));
        }
        else {
            OptionListController.getOptionListFor(g_actionlist,
                                                  manager, g_viewObject, null, null);

            // disable actions from the table viewer context menu bar
            // when the table is empty, right mouse clicked object is null
            disableAction(manager, "ATTDWL");
        }
    }

    /**
     * Fill actions to local tool bar.
     * 
     * @param manager
     */
    @Override
    protected void fillLocalToolBar(IToolBarManager manager) {
        // No entries of its own are added; the toolbar content comes entirely from the superclass.
        super.fillLocalToolBar(manager);
    }

    @Override
    protected void makeActions() {

        // The base actions and the sort order actions are created before this view's own actions.
        super.makeActions();
        super.makeSortOrderActions();

        actionAddAttachment = new Action() {
            @Override
            public void run() {

                // MdPlugin.MULTI_ATTACHMENT_METHOD chooses between a single AddModelDialog with an
                // attachment input field and the multi-attachment dialog flow.
                if (!MdPlugin.MULTI_ATTACHMENT_METHOD) {
                    try {
                        IModel model = AddController.preAddNew2(g_viewObject, g_viewObject.getClass(), "ADDATT");

                        // the add dialog needs an input field for the attachment
                        Field attachmentFld = new Field("ATTACHMENTFIEL", "Attachment", "", "true", "true", "A", 240);

                        // The attachment field is added to the model's fields before the isOk
                        // check and before the dialog is built from the model.
                        model.getFields().put("ATTACHMENTFIEL", attachmentFld);

                        // If preAddNew2 marked the model as not ok, the action stops here without
                        // opening a dialog.
                        if (!model.isOk()) { return; }

                        AddModelDialog amd = new AddModelDialog(g_parent.getShell(), model, "Add", "ADDATT", new Field());

                        if (amd.open() == Window.OK) {
                            // get the answer
                            model = amd.getModel();
                            // The list is refreshed only when the dialog returned OK and the
                            // returned model is ok.
                            if (model.isOk()) { refresh(); }
                        }
                    }
                    catch (Exception e) {
                        showErrorForAction(ID, actionAddAttachment.getId(), e);
                    }
                }
                else {
                    try {
                        // While the reference is set, a second run of the action focuses the
                        // existing dialog instead of opening another one. The reference is cleared
                        // once the run that opened the dialog ends.
                        if (g_multiAttachmentDialog != null) {
                            g_multiAttachmentDialog.setFocus();
                            return;
                        }
                        else {
                            g_multiAttachmentDialog = new MultiAttachmentDialog(g_parent.getShell());
                            g_multiAttachmentDialog.open();

                            Point dialogPoint = g_multiAttachmentDialog.getDialogPoint();

                            // Only return code 800 with a non-empty file selection leads to
                            // processing. Code 900, or any other code, ends the run without adding
                            // anything.
                            if (g_multiAttachmentDialog.getDialogReturnCode() != 900) {
                                if (g_multiAttachmentDialog.getDialogReturnCode() == 800) {
                                    Set<File> files = g_multiAttachmentDialog.getSelectedFiles();
                                    if (files != null && !files.isEmpty()) {

                                        ArrayList<File> selectedFiles = new ArrayList<File>();

                                        // The selected files are copied from the Set into an
                                        // ArrayList, which is passed to
                                        // AttachmentController.process.
                                        for (File file : files) { selectedFiles.add(file); }

                                        IModel attachModel = AddController.preAddNew2(g_viewObject, g_viewObject.getClass(), "ADDATT");


                                        // When CRTDIR is true, postAddNew5 runs first and the flag
                                        // is then set to "false" on the model before it reaches
                                        // process.
                                        if (attachModel.isFieldValue("CRTDIR")) {
                                            MdLog.logDebug(LOG, "Run AddController.postAddNew5 1");
                                            AddController.postAddNew5(attachModel, "ADDATT", "ADDATT");
                                            // set flag to false
                                            attachModel.setFieldValue("CRTDIR", "false");
                                            MdLog.logDebug(LOG, "Run AddController.postAddNew5 1 done");
                                        }

                                        // The dialog position read after the dialog closed is
                                        // passed on with the files and the prepared model.
                                        new AttachmentController().process(g_currentViewId, selectedFiles, attachModel, dialogPoint);
                                    }
                                }
                            }
                        }
                    }
                    catch (Exception e) {
                        showErrorForAction(ID, actionAddAttachment, e);
                    }
                    // Cleared outside the try block, so even after an error the next run opens a
                    // new dialog.
                    g_multiAttachmentDialog = null;
                }
            }
        };

        // Same flow as the other add actions: prepare the model with code ADDFILELNK, stop if it
        // is not ok, show the dialog, and refresh after an OK with an ok result.
        actionAddFileLink = new Action() {
            @Override
            public void run() {
                try {
                    IModel model = AddController.preAddNew2(g_viewObject, g_viewObject.getClass(), "ADDFILELNK");

                    if (!model.isOk()) { return; }

                    AddModelDialog amd = new AddModelDialog(g_parent.getShell(), model, "Add", "ADDFILELNK", new Field());

                    if (amd.open() == Window.OK) {
                        // get the answer
                        model = amd.getModel();
                        if (model.isOk()) { refresh(); }
                    }
                }
                catch (Exception e) {
                    showErrorForAction(ID, actionAddFileLink.getId(), e);
                }
            }
        };

        // URL-link variant of the add flow, using code ADDURLLNK for both preparation and the
        // dialog.
        actionAddUrlLink = new Action() {
            @Override
            public void run() {
                try {
                    IModel model = AddController.preAddNew2(g_viewObject, g_viewObject.getClass(), "ADDURLLNK");

                    if (!model.isOk()) { return; }

                    AddModelDialog amd = new AddModelDialog(g_parent.getShell(), model, "Add", "ADDURLLNK", new Field());

                    if (amd.open() == Window.OK) {
                        // get the answer
                        model = amd.getModel();
                        if (model.isOk()) { refresh(); }
                    }
                }
                catch (Exception e) {
                    showErrorForAction(ID, actionAddUrlLink.getId(), e);
                }
            }
        };

        // Project/task link variant of the add flow, using code LINKPT.
        actionAddLinkProjectTask = new Action() {
            @Override
            public void run() {
                try {
                    IModel model = AddController.preAddNew2(g_viewObject, g_viewObject.getClass(), "LINKPT");

                    if (!model.isOk()) { return; }

                    AddModelDialog amd = new AddModelDialog(g_parent.getShell(), model, "Add", "LINKPT", new Field());

                    if (amd.open() == Window.OK) {
                        // get the answer
                        model = amd.getModel();
                        if (model.isOk()) { refresh(); }
                    }
                }
                catch (Exception e) {
                    showErrorForAction(ID, actionAddLinkProjectTask.getId(), e);
                }
            }
        };

        actionDelete = new Action() {

            @Override
            public void run() {
                try {
                    // Builds the confirmation text from each selected row's MDLNKT and MDATTN.
                    // Example with rows (A, a.txt) and (F, c.txt): "Are you sure you want to
                    // remove linksA-a.txt\nF-c.txt\n?".
                    List<IModel> selectedObjects = getSelectedObjectsInView();

                    StringBuffer sb = new StringBuffer();
                    sb.append("Are you sure you want to remove links");
                    for (IModel iModel : selectedObjects) {
                        sb.append(iModel.getFieldValue("MDLNKT"));
                        sb.append("-");
                        sb.append(iModel.getFieldValue("MDATTN"));
                        sb.append("\n");
                    }
                    sb.append("?");

                    if (MessageDialog.openConfirm(g_tableViewer.getControl().getShell(),
                                                  "Delete confirmation",
                                                  sb.toString())) {
                        deleteLinks(selectedObjects);
                    }
                }
                catch (Exception e) {
                    showErrorForAction(ID, actionDelete, e);
                }
            }

            // Each row first receives the view object's fields, then goes through preDelete.
            // postDeleteNew runs only for rows still ok after that. A row that fails the check is
            // skipped without stopping the others, and the list is refreshed once at the end.
            private void deleteLinks(final List<IModel> selectedObjects) {
                BusyIndicator.showWhile(Display.getDefault(), new Runnable() {
                    @Override
                    public void run() {
                        for (IModel selectedObject : selectedObjects) {
                            selectedObject.putFieldsFrom(g_viewObject);
                            DeleteController.preDelete(selectedObject);
                            if (selectedObject.isOk()) {
                                DeleteController.postDeleteNew(selectedObject);
                            }
                        }
                        refresh();
                    }
                });
            }
        };

        actionDownloadAttachment = new Action() {

            @Override
            public void run() {

                try {
                    List<IModel> selectedObjects = getSelectedObjectsInView();

                    List<IModel> workObjects = new ArrayList<IModel>();

                    // Only non-REMOTE rows of type "A" are kept; other rows are skipped silently.
                    // The directory dialog still opens even when none are kept.
                    for (IModel selectedObject : selectedObjects) {
                        // check if local link and only for links of type A
                        if (!selectedObject.isFieldValue("REMOTE") && selectedObject.getFieldValue("MDLNKT").equals("A")) {
                            workObjects.add(selectedObject);
                        }
                    }

                    // The null check keeps a second run from opening another dialog while one is
                    // open. The reference is cleared as soon as open returns, and again in the
                    // catch block.
                    if (g_directoryDialog == null) {
                        g_directoryDialog = new DirectoryDialog(Display.getDefault().getActiveShell());
                        g_directoryDialog.setText("Select directory where to store downloaded files");
                        String dirname = g_directoryDialog.open();
                        g_directoryDialog = null;

                        // A null directory name means the dialog was cancelled, so nothing is
                        // downloaded.
                        if (dirname != null) {
                            new AttachmentController().openDownloadFiles("download", g_viewObject, workObjects, dirname);
                        }
                    }
                }
                catch (Exception e) {
                    showErrorForAction(ID, actionDownloadAttachment, e);
                    g_directoryDialog = null;
                }
            }
        };

        // Refresh reloads the list through refreshViewWithNewFilter, so the current filter values
        // apply again.
        actionRefresh = new Action() {

            @Override
            public void run() {
                try {
                    refreshViewWithNewFilter();
                }
                catch (Exception e) {
                    showErrorForAction(ID, actionRefresh.getId(), e);
                }
            }
        };
        actionRefresh.setText("Refresh Linklist View");
        actionRefresh.setToolTipText("Refresh Linklist View");
        actionRefresh.setImageDescriptor(MdPlugin.getImageDescriptor("icons/refresh.gif"));
    }

    /**
     * Set focus to table viewer.
     */
    @Override
    public void setFocus() {
        // Also called by the selection listeners after a click, so focus returns to the table.
        g_tableViewer.getControl().setFocus();
    }

    /**
     * Disposes the view together with its properties editors.
     */
    @Override
    public void dispose() {
        // Passes this view's ID, the trigger object's session id and the properties editor id to
        // dispose before the part itself is disposed.
        String[] ids = { "com.md.mdcms.editor.PropertiesEditor" };
        dispose(ID, g_triggerObject.getSessionId(), ids);
        super.dispose();
    }

}
