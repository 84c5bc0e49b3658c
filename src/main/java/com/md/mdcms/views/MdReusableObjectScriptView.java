/*
 * Shows reusable object script records in a filterable table view built on MdFilterListView.
 * createPartControl builds the header, a filter part from a FilterModel, the table viewer and
 * listeners, then the context menu, the actions, the action map and the action bars, in that
 * order. Selecting a row opens the record through processLeftMouseClick, while a click on certain
 * columns runs the script-contents action or swaps the row for an ObjectAttribute or Level model
 * first. Add, copy and delete run through their controllers and dialogs and refresh the list only
 * when the returned model reports isOk. View state is read from the memento before init and
 * written back in saveState.
 */
package com.md.mdcms.views;

import com.md.mdcms.MdPlugin;
import com.md.mdcms.MdUtil;
import com.md.mdcms.controller.AddController;
import com.md.mdcms.controller.CopyController;
import com.md.mdcms.controller.DeleteController;
import com.md.mdcms.controller.EditorController;
import com.md.mdcms.controller.OptionListController;
import com.md.mdcms.dialogs.AddModelDialog;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Level;
import com.md.mdcms.model.Model;
import com.md.mdcms.model.ObjectAttribute;
import com.md.mdcms.model.ReusableObjectScript;

import java.util.Arrays;
import java.util.HashMap;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;

public class MdReusableObjectScriptView extends MdFilterListView {

    /**
     * Passed to the superclass as the view id and reused as the key for saved state, error reports
     * and dispose.
     */
    public static final String ID = "com.md.mdcms.views.MdReusableObjectScriptView";

    /**
     * Built in makeActions; fillActions stores these references, so it must run after makeActions
     * or the map would hold nulls.
     */
    private Action actionAdd, actionCopy, actionDelete;

    public MdReusableObjectScriptView() {

        super(ID);
        g_tooltip = true;
        // A blank ReusableObjectScript that acts as the template for this view: the filter model
        // copies its fields and session, the add action instantiates its class, and fillKeys takes
        // key values from it.
        g_viewObject = new ReusableObjectScript();

    }

    public void init(IViewSite site) throws PartInitException {

        super.init(site);

    }

    public void init(IViewSite site, IMemento memento) throws PartInitException {

        // State is restored before init(site) runs, so the superclass sees the saved settings
        // while the part is being set up.
        restoreViewState(memento, ID);
        init(site);

    }

    public void saveState(IMemento memento) {

        saveViewState(memento);

    }

    /**
     * Filter model for the header: it maps list column names to filter field names, for example
     * MDAGP to FAGP, MDLVL to FLVL and MDOBJA to FOBJA.
     */
    private class FilterModel extends Model {

        private static final long serialVersionUID = 1L;

        public FilterModel(final IModel sourceModel) {

            fieldMapping = new HashMap<>();
            fieldMapping.put("MDAGP", Arrays.asList("FAGP"));
            fieldMapping.put("MDLVL", Arrays.asList("FLVL"));
            fieldMapping.put("MDOBJA", Arrays.asList("FOBJA"));
            // Takes the source model's fields and session id, so filtering runs in the same
            // session as the view object.
            setFields(sourceModel.getFields());
            setSessionId(sourceModel.getSessionId());

        }
    }

    /**
     * The context menu can be hooked before makeActions because its entries are only resolved when
     * the menu opens.
     */
    public void createPartControl(final Composite parent) {

        // The constructor sets g_tooltip to true, so the one-column tooltip header and tooltip
        // table are the path taken unless the flag is changed before this runs.
        if (g_tooltip) {
            createStandardViewHeader(parent, 1);
        } else {
            createStandardViewHeader(parent, 4);
        }
        createFilterPart(new FilterModel(g_viewObject));
        if (g_tooltip) {
            createStandardTableViewerTooltip(1, false, false);
            ColumnViewerToolTipSupport.enableFor(g_tableViewer);
            hookListenersTooltip();
        } else {
            createStandardTableViewer(4, true);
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
     * These keys are what OptionListController and the column-click handling look up in
     * g_actionlist; SCRCNT is fetched when the MSSCRV column is clicked.
     */
    protected void fillActions() {

        g_actionlist.put("REFRESH", actionRefresh);
        g_actionlist.put("ADD", actionAdd);
        g_actionlist.put("COPY", actionCopy);
        g_actionlist.put("DELETE", actionDelete);
        g_actionlist.put("SCRCNT", actionScriptContents);

        // Only add, copy, delete and refresh are passed on as global actions; the script-contents
        // action is reachable through the map alone.
        fillGlobalActions(actionAdd, actionCopy, actionDelete, actionRefresh);

    }

    /**
     * Example: a click in the MSSCRV column runs SCRCNT and skips the normal open. A click in
     * MDOBJA wraps the row in an ObjectAttribute and passes it to doSelectColumnNameHandling. If
     * that returns no action, the normal open runs on the wrapped model, so the attribute opens
     * rather than the script.
     */
    protected void hookListenersTooltip() {

        hookMouseAndKeyListenersForTableViewer();
        g_tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {

            public void selectionChanged(SelectionChangedEvent event) {

                IModel selectedObject = null;

                if (leftMousePressOK()) {
                    try {
                        setTableViewerSelection();
                        selectedObject = getSelectedObjectInView();
                        if (selectedObject != null) {
                            boolean doNormalLeftMouseClick = true;
                            if (g_selectedColumnName != null) {
                                Action action = null;
                                if (g_selectedColumnName.equals("MSSCRV")) {
                                    action = (Action) g_actionlist.get("SCRCNT");
                                } else if (g_selectedColumnName.equals("MDOBJA")) {
                                    IModel newSelectedObject = new ObjectAttribute();
                                    newSelectedObject.setModel(selectedObject);
                                    selectedObject = newSelectedObject;
                                } else if (g_selectedColumnName.equals("MDLVL")) {
                                    IModel newSelectedObject = new Level();
                                    newSelectedObject.setModel(selectedObject);
                                    selectedObject = newSelectedObject;
                                }
                                // The MSSCRV action takes priority; every other column, including
                                // the wrapped MDOBJA and MDLVL cases, is handed to the inherited
                                // column handling.
                                if (action == null) {
                                    action = (Action) doSelectColumnNameHandling(selectedObject);
                                }
                                if (action != null) {
                                    doNormalLeftMouseClick = false;
                                    action.run();
                                }
                            }
                            if (doNormalLeftMouseClick) {
                                selectedObject.setOpenInNewTab(false);
                                processLeftMouseClick(selectedObject);
                            }
                        }
                    } catch (Exception ex) {
                        showErrorForDetailSelection(selectedObject, ID, ex);
                    }
                    // Cleared after every handled event so the next selection is not mistaken for
                    // a column click.
                    g_selectedColumnName = null;
                    setFocus();
                }
            }
        });

    }

    /**
     * Plain-table variant: a click with a column name set only does something for MSSCRV, and the
     * record opens only when no column name was recorded. Unlike the tooltip variant, there is no
     * column wrapping and no setFocus call here.
     */
    protected void hookListeners() {

        hookMouseAndKeyListenersForTableViewer();
        g_tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {

            public void selectionChanged(SelectionChangedEvent event) {

                IModel selectedObject = null;

                if (leftMousePressOK()) {
                    try {
                        setTableViewerSelection();
                        selectedObject = getSelectedObjectInView();
                        if (selectedObject != null) {
                            if (g_selectedColumnName != null) {
                                if (g_selectedColumnName.equals("MSSCRV")) {
                                    ((Action) g_actionlist.get("SCRCNT")).run();
                                }
                            } else {
                                selectedObject.setOpenInNewTab(false);
                                processLeftMouseClick(selectedObject);
                            }
                        }
                    } catch (Exception ex) {
                        showErrorForDetailSelection(selectedObject, ID, ex);
                    }
                    g_selectedColumnName = null;
                }
            }
        });

    }

    /**
     * The row's keys are filled from g_viewObject before the normal open; focus then returns to
     * the table after the detail opens.
     */
    protected void processLeftMouseClick(IModel selectedObject) throws InstantiationException, IllegalAccessException {

        selectedObject.fillKeys(g_viewObject);
        processNormalLeftMouseClick(selectedObject);
        setFocus();

    }

    private void hookContextMenu() {

        MenuManager menuMgr = new MenuManager("#PopupMenu");
        // With remove-all-when-shown the menu is emptied and refilled through fillContextMenu each
        // time it opens, so its entries follow the current selection.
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

        // The viewer selection is refreshed first so that OptionListController builds its entries
        // from the row under the cursor.
        setTableViewerSelection();
        OptionListController.getOptionListFor(g_actionlist, manager, g_viewObject, getSelectedObjectInView(), null);

    }

    protected void fillLocalToolBar(IToolBarManager manager) {

        super.fillLocalToolBar(manager);

    }

    /**
     * The inherited frame-load, view/edit and sort actions are created before this view's own
     * actions.
     */
    protected void makeActions() {

        makeFrameLoadAction();
        makeViewEditActions();
        makeSortOrderActions();
        actionRefresh = new Action() {

            public void run() {

                try {
                    refreshViewWithNewFilter();
                } catch (Exception e) {
                    showErrorForAction(ID, actionRefresh.getId(), e);
                }
            }
        };
        actionRefresh.setText("Refresh reusable object script view");
        actionRefresh.setToolTipText("Refresh reusable object script view");
        actionRefresh.setImageDescriptor(MdPlugin.getImageDescriptor("icons/refresh.gif"));
        actionAdd = new Action() {

            @SuppressWarnings("unchecked")
            public void run() {

                try {
                    // Creates a fresh instance of the view object's class by reflection and seeds
                    // it from g_triggerObject before AddController prepares it.
                    IModel modelObject = ((Class<IModel>) g_viewObject.getClass()).newInstance();
                    modelObject.setModel(g_triggerObject);
                    IModel model = AddController.preAdd(modelObject, g_viewObject.getClass());
                    // A model that is not ok after preAdd ends the action without opening a
                    // dialog.
                    if (!model.isOk()) {
                        return;
                    }
                    // An MDOBJT field carrying *REMOTE is put into the model and handed to the
                    // dialog, so the add dialog always offers that field.
                    model.getFields().put("MDOBJT", new Field("MDOBJT", "", "*REMOTE", "FALSE", "FALSE", "A", 10));
                    final AddModelDialog amd = new AddModelDialog(g_parent.getShell(), model, "Add", model.getFields().get("MDOBJT"));
                    if (amd.open() == Dialog.OK) {
                        model = amd.getModel();
                        // The list is refreshed only when the dialog closed with OK and the model
                        // it returns is ok.
                        if (model.isOk()) {
                            refresh();
                        }
                    }
                } catch (Exception e) {
                    showErrorForAction(ID, actionAdd.getId(), e);
                }
            }
        };
        actionCopy = new Action() {

            public void run() {

                IModel newModel;
                try {
                    IModel selectedObject = getSelectedObjectInView();
                    if (selectedObject == null) {
                        return;
                    }
                    // Keys come from the view object before CopyController prepares the copy,
                    // mirroring the open path.
                    selectedObject.fillKeys(g_viewObject);
                    newModel = CopyController.preCopy(selectedObject);
                    if (!newModel.isOk()) {
                        return;
                    }
                    // The copy dialog gets the same MDOBJT field as the add dialog.
                    newModel.getFields().put("MDOBJT", new Field("MDOBJT", "", "*REMOTE", "FALSE", "FALSE", "A", 10));
                    final AddModelDialog amd = new AddModelDialog(g_parent.getShell(), newModel, "Copy", newModel.getFields().get("MDOBJT"));
                    if (amd.open() == Dialog.OK) {
                        newModel = amd.getModel();
                        if (newModel.isOk()) {
                            refresh();
                        }
                    }
                } catch (Exception e) {
                    showErrorForAction(ID, actionCopy.getId(), e);
                }
            }
        };
        actionDelete = new Action() {

            public void run() {

                try {
                    IModel selectedObject = getSelectedObjectInView();
                    if (selectedObject != null) {
                        selectedObject.fillKeys(g_viewObject);
                        // Delete runs in two phases: preDelete must leave the object ok, the user
                        // must confirm, then postDeleteNew runs; cancelling the confirmation
                        // changes nothing.
                        DeleteController.preDelete(selectedObject);
                        if (selectedObject.isOk()) {
                            if (MessageDialog.openConfirm(g_tableViewer.getControl().getShell(),
                                    "Delete confirmation",
                                    "Are you sure you want to remove reusable object script " + selectedObject.toString() + "?")) {
                                DeleteController.postDeleteNew(selectedObject);
                                if (selectedObject.isOk()) {
                                    // After a successful delete, open editors for the record are
                                    // asked to close before the list refreshes.
                                    EditorController.editorRefresh(selectedObject, "CLOSE");
                                    MdReusableObjectScriptView.this.refresh();
                                }
                            }
                        }
                    }
                } catch (Exception ex) {
                    showErrorForAction(ID, actionDelete.getId(), ex);
                }
            }
        };
        actionScriptContents = new Action() {

            public void run() {

                IModel ifsFileObject;
                IModel selectedObject;
                try {
                    selectedObject = (Model) getSelectedObjectInView();
                    if (selectedObject != null) {
                        // The MSSCRP field of the selected row is used to build the IFS file
                        // object that sourceAction opens, with both of its flags false.
                        ifsFileObject = MdUtil.createIFSFileObject(selectedObject, "MSSCRP");
                        sourceAction(ifsFileObject, false, false);
                    }
                } catch (Exception ex) {
                    showErrorForAction(ID, actionScriptContents, ex);
                }
            }
        };

    }

    /**
     * The two actions differ only in the open-in-new-tab flag they set before the shared
     * processLeftMouseClick path.
     */
    protected void makeViewEditActions() {

        actionViewEdit = new Action() {

            public void run() {

                IModel selectedObject = getSelectedObjectInView();
                try {
                    selectedObject.setOpenInNewTab(false);
                    processLeftMouseClick(selectedObject);
                } catch (Exception e) {
                    showErrorForDetailSelection(selectedObject, g_currentViewId, e);
                }
            }
        };
        // These ids are the ones the action map and option lists refer to.
        actionViewEdit.setId("VWEDT");
        actionViewEdit.setText("View/Edit");
        actionViewEdit.setToolTipText("View/Edit");
        actionViewEdit.setImageDescriptor(MdPlugin.getImageDescriptor("icons/viewedit.gif"));
        actionViewEditNewTab = new Action() {

            public void run() {

                IModel selectedObject = getSelectedObjectInView();
                try {
                    selectedObject.setOpenInNewTab(true);
                    processLeftMouseClick(selectedObject);
                } catch (Exception e) {
                    showErrorForDetailSelection(selectedObject, g_currentViewId, e);
                }
            }
        };
        actionViewEditNewTab.setId("VWEDTNT");
        actionViewEditNewTab.setText("View/Edit in new tab");
        actionViewEditNewTab.setToolTipText("View/Edit in new tab");
        actionViewEditNewTab.setImageDescriptor(MdPlugin.getImageDescriptor("icons/vieweditnt.gif"));

    }

    /**
     * Called after each handled click so keyboard input goes back to the table.
     */
    public void setFocus() {

        g_tableViewer.getControl().setFocus();

    }

    /**
     * After the superclass dispose, the view id, the view object's session id and the
     * PropertiesEditor editor id go to the inherited dispose overload.
     */
    public void dispose() {

        super.dispose();
        String[] ids = {"com.md.mdcms.editor.PropertiesEditor"};
        dispose(ID, g_viewObject.getSessionId(), ids);

    }
}
