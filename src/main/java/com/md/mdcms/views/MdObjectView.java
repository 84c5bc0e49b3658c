/*
 * Eclipse view that lists objects in a filterable tree table, with column tooltips, drag-to-move
 * support and a context menu built from the option lists fetched at start-up. createPartControl
 * builds the header, filter, tree, actions and menus in a fixed order. Each selection change goes
 * through the selection listener to processLeftMouseClick, which dispatches on the clicked column
 * (g_selectedColumnName) either to an action or to normal detail handling. The map g_actionlist is
 * the shared state that links these parts: fillActions and createAction register actions under
 * request codes, and the context menu and column clicks look them up by those codes.
 */
package com.md.mdcms.views;

import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.MdStore;
import com.md.mdcms.MdUtil;
import com.md.mdcms.controller.ObjectController;
import com.md.mdcms.controller.OptionListController;
import com.md.mdcms.model.Container;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.ITreeObject;
import com.md.mdcms.model.Item;
import com.md.mdcms.model.Level;
import com.md.mdcms.model.MdObject;
import com.md.mdcms.model.Model;
import com.md.mdcms.model.ObjectAttribute;
import com.md.mdcms.model.PendingMdObject;
import com.md.mdcms.model.TransferObjects;
import com.md.mdcms.views.listener.DragObjectViewListener;
import com.md.mdcms.views.provider.MdObjectLabelProviderTooltip;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;

public class MdObjectView extends MdFilterListView {

    protected static Logger LOG = LogManager.getLogger(MdObjectView.class);

    /**
     * Used as the key for restoring saved view state, as the view id in error reports and in the
     * dispose call.
     */
    public static final String ID = "com.md.mdcms.views.MdObjectView"; //$NON-NLS-1$

    /**
     * Tooltips are switched on before createPartControl runs. The empty MdObject in g_viewObject
     * is the template for the filter model, the option-list lookups, the response messages and the
     * drag listener's type name.
     */
    public MdObjectView() {
        super(ID);
        g_tooltip = true;
        g_viewObject = new MdObject();
    }

    @Override
    public void init(IViewSite site) throws PartInitException {
        super.init(site);
    }

    @Override
    public void init(IViewSite site, IMemento memento) throws PartInitException {
        // The saved state is restored before the site is initialised, so it is in place when
        // createPartControl later builds the filter and tree.
        restoreViewState(memento, ID);
        init(site);
    }

    @Override
    public void saveState(IMemento memento) {
        // Writes the state that init(site, memento) reads back through restoreViewState under the
        // same ID.
        saveViewState(memento);
    }

    /**
     * This is a callback that will allow us to create the viewer and initialize
     * it.
     */
    @Override
    public void createPartControl(Composite parent) {
        // Steps run in order: header, filter bound to the view object, tree viewer, listeners,
        // actions, menus and selection provider, then messages, option lists and drag support.
        createStandardViewHeader(parent, 1);
        // filter
        createFilterPart(new FilterModel(g_viewObject));
        // tree table
        g_treeLabelProviderClass = MdObjectLabelProviderTooltip.class;
        createStandardTreeViewerTooltip(1, true, true);
        // Turns on JFace column tooltip support so the tooltip label provider assigned above is
        // actually queried on hover.
        ColumnViewerToolTipSupport.enableFor(g_treeViewer);

        hookListenersFavourites();

        // actions
        makeActions();
        // Must follow makeActions, because fillActions stores the action fields created there;
        // with the order reversed the map would receive nulls.
        fillActions();
        hookContextMenu();
        contributeToActionBars();
        setTreeSelectionProvider();
        // Shows any messages held by the view object's response operation inside the parent
        // composite.
        g_viewObject.getResponseOperation().showMessages(parent);
        // Loads the option lists that fillContextMenu later reads from g_optionlistItemsMap.
        fetchOptionLists();

        // Rows can only be moved, not copied, and only as TransferObjects. The listener gets the
        // view object's simple class name ("MdObject") so that drop targets can tell where the
        // objects came from.
        int operations = DND.DROP_MOVE;
        Transfer[] transferType = new Transfer[]{TransferObjects.getInstance()};
        g_treeViewer.addDragSupport(operations, transferType, new DragObjectViewListener(g_treeViewer, g_viewObject
                .getClass().getSimpleName()));
        // Puts focus on the first row so the keyboard works right after the view opens.
        setFocusToFirstRow();

    }

    /**
     * Registers the add, copy, rename and history actions under their request codes; "ADD" and
     * "ADDOBJ" both map to the same add action. The add, copy, delete and refresh actions are also
     * bound as global actions.
     */
    protected void fillActions() {
        super.fillActions();
        g_actionlist.put("ADD", actionAddObject);      //$NON-NLS-1$
        g_actionlist.put("ADDOBJ", actionAddObject);   //$NON-NLS-1$
        g_actionlist.put("COPY", actionCopyObject);    //$NON-NLS-1$
        g_actionlist.put("RENAME", actionRenameObject);     //$NON-NLS-1$
        g_actionlist.put("OBJHLST", actionObjectHistory);   //$NON-NLS-1$

        fillGlobalActions(actionAddObject, actionCopyObject, actionDeleteObject,
                actionRefresh);
    }

    /**
     * Wires up mouse and key listeners, then a selection listener that turns each left-click
     * selection into a column action, a child load or a detail open.
     */
    protected void hookListenersFavourites() {
        hookMouseAndKeyListenersForTreeViewer();
        g_treeViewer.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                // Updates the stored tree selection first so that getSelectedObjectInView below
                // sees the new row.
                setTreeViewerSelection();

                // Runs only when leftMousePressOK allows it, so selection changes that fail that
                // check do nothing more.
                if (leftMousePressOK()) {
                    ITreeObject selectedObject = null;
                    try {
                        selectedObject = (ITreeObject) getSelectedObjectInView();
                        boolean doNormalLeftMouseClick = true;
                        if (selectedObject != null) {
                            // A PendingMdObject row is not opened. It calls loadNextChildren to
                            // fetch the next children into the tree.
                            if (selectedObject instanceof PendingMdObject) {
                                loadNextChildren(selectedObject);
                            } else {
                                Object actionObject = null;
                                // When a specific column was clicked, the column handler may
                                // return an action; running that action replaces the normal open.
                                if (g_selectedColumnName != null) {
                                    actionObject = doSelectColumnNameHandling(selectedObject);
                                }
                                if (actionObject != null) {
                                    doNormalLeftMouseClick = false;
                                    ((IAction) actionObject).run();
                                }
                                if (doNormalLeftMouseClick) {
                                    // Opens the detail in the current tab; the "new tab" action
                                    // sets this flag to true instead.
                                    selectedObject.setOpenInNewTab(false);
                                    processLeftMouseClick(selectedObject);
                                }
                            }
                        }
                    } catch (Exception ex) {
                        // Any failure, including a ClassCastException if the selection is not an
                        // ITreeObject, is reported against this view's ID.
                        showErrorForDetailSelection(selectedObject, ID, ex);
                    }
                    // The clicked column is cleared after every handled click, so the next
                    // selection is not taken as a click on the same column.
                    g_selectedColumnName = null;
                }
            }
        });
    }

    /**
     * For an MdObject with a clicked column: "SRCICO" opens the source editor when the EDITSRC
     * option applies, "MDRFP" runs RFPOPEN or RFPASSIGN, and "MDOBJA" and "MDLVL" swap in an
     * ObjectAttribute or Level model. "MDOVRE" and "MDSCR" run the action mapped from their icon
     * name. Any other object, or any case where no action ran, goes to
     * processNormalLeftMouseClick.
     */
    protected void processLeftMouseClick(IModel selectedObject) throws InstantiationException, IllegalAccessException {

        MdLog.logInfo("selected object in " + g_treeViewer.getClass().getName() + ": " + selectedObject.getClass().getName());

        boolean doNormalLeftMouseClick = true;
        if (selectedObject instanceof MdObject) {
            if (g_selectedColumnName != null) {
                // After sourceAction, doNormalLeftMouseClick stays true, so the normal open also
                // runs for this column.
                if (g_selectedColumnName.equals("SRCICO")
                        && OptionListController.hasOption(g_viewObject, selectedObject, "EDITSRC")) {
                    sourceAction(false, true);
                } else if (g_selectedColumnName.equals("MDRFP")) { // RFP
                    Object actionObject = null;
                    // An MDRFP value of "0" runs RFPASSIGN; any other value, for example "12",
                    // runs RFPOPEN. If the action is not in g_actionlist, the normal open runs
                    // instead.
                    if (!selectedObject.getFieldValue("MDRFP").equals("0")) {
                        actionObject = (Action) g_actionlist.get("RFPOPEN");
                        if (actionObject != null) {
                            doNormalLeftMouseClick = false;
                            ((IAction) actionObject).run();
                        }
                    } else {
                        actionObject = (Action) g_actionlist.get("RFPASSIGN");
                        if (actionObject != null) {
                            doNormalLeftMouseClick = false;
                            ((IAction) actionObject).run();
                        }
                    }
                } else if (g_selectedColumnName.equals("MDPROJ")) {
                    // no special handling for the project column
                } else if (g_selectedColumnName.equals("MDOBJA")) { // Object Attribute
                    // The replacement model is built from the clicked row, so the normal open
                    // below shows its object attributes instead of the object itself.
                    IModel newSelectedObject = new ObjectAttribute();
                    newSelectedObject.setModel(selectedObject);
                    selectedObject = newSelectedObject;
                } else if (g_selectedColumnName.equals("MDLVL")) { // Level
                    IModel newSelectedObject = new Level();
                    newSelectedObject.setModel(selectedObject);
                    selectedObject = newSelectedObject;
                } else if (g_selectedColumnName.equals("MDOVRE")) {
                    // The field name is first turned into an icon name through
                    // MdStore.fieldNameToIconNameMap, and that icon name is the key used in
                    // g_actionlist.
                    Object actionObject = (Action) g_actionlist.get(MdStore.fieldNameToIconNameMap.get("MDOVRE"));
                    if (actionObject != null) {
                        doNormalLeftMouseClick = false;
                        ((IAction) actionObject).run();
                    }
                } else if (g_selectedColumnName.equals("MDSCR")) {
                    Object actionObject = (Action) g_actionlist.get(MdStore.fieldNameToIconNameMap.get("MDSCR"));
                    if (actionObject != null) {
                        doNormalLeftMouseClick = false;
                        ((IAction) actionObject).run();
                    }
                }
            }
            if (doNormalLeftMouseClick) {
                processNormalLeftMouseClick(selectedObject);
            }

        } else {
            processNormalLeftMouseClick(selectedObject);
        }
    }

    // Menu stuff
    private void hookContextMenu() {
        // setRemoveAllWhenShown clears the menu each time it opens, so fillContextMenu rebuilds it
        // from the current selection. Registering the menu with the site lets other workbench
        // contributions add entries.
        MenuManager menuMgr = new MenuManager("#PopupMenu");
        menuMgr.setRemoveAllWhenShown(true);
        menuMgr.addMenuListener(new IMenuListener() {
            public void menuAboutToShow(IMenuManager manager) {
                MdObjectView.this
                        .fillContextMenu(manager);
            }
        });
        Menu menu = menuMgr.createContextMenu(g_treeViewer.getControl());
        g_treeViewer.getControl().setMenu(menu);
        getSite().registerContextMenu(menuMgr, g_treeViewer);
    }

    private void contributeToActionBars() {
        // Only the toolbar gets entries; the view adds nothing to the pull-down menu.
        IActionBars bars = getViewSite().getActionBars();
        fillLocalToolBar(bars.getToolBarManager());
    }

    private void fillLocalPullDown(IMenuManager manager) {
    }

    /**
     * Builds the context menu for the current selection. The first selected object's class name
     * picks the multi-select request-code lists and the option list to use; the base class then
     * adds its own entries. With no selection, the options for the view object itself are used.
     */
    private void fillContextMenu(IMenuManager manager) {
        setTreeViewerSelection();

        List<IModel> selectedObjectsInView = getSelectedMdObjectsAsModels();
        IModel firstSelectedObject = null;
        if (selectedObjectsInView != null) {
            // A non-null list is assumed to hold at least one element; only the first element
            // decides the class-based lookups.
            firstSelectedObject = selectedObjectsInView.get(0);

            List<String> ENABLE_MULTI_SELECT_REQ_CODE = MdStore.ENABLE_MULTI_SELECT_REQ_CODE.get(firstSelectedObject
                    .getClass().getSimpleName());
            List<String> ENABLE_MULTI_SELECT_REQ_CODE_SP = MdStore.ENABLE_MULTI_SELECT_REQ_CODE_SP
                    .get(firstSelectedObject.getClass().getSimpleName());

            String listFunctionForOptionsToUse = getListFunctionForOptionsToUse(firstSelectedObject);
            OptionListController.getOptionListForNew(g_actionlist, manager, g_viewObject, selectedObjectsInView, null,
                    null, g_optionlistItemsMap.get(listFunctionForOptionsToUse), ENABLE_MULTI_SELECT_REQ_CODE,
                    ENABLE_MULTI_SELECT_REQ_CODE_SP);

            super.fillContextMenu(manager, selectedObjectsInView);
            // Project removal is always taken out of this view's menu, even after the base class
            // has added it.
            manager.remove(actionProjectRemove.getId());
            // With several rows selected, the request codes listed for the class are disabled. The
            // RFP-remove entry is dropped when the selected objects pass the MDRFP check against
            // "0".
            if (g_hasMultiSelection) {
                List<String> DISABLE_MULTI_SELECT_REQ_CODE = MdStore.DISABLE_MULTI_SELECT_REQ_CODE
                        .get(firstSelectedObject.getClass().getSimpleName());
                disableAction(manager, DISABLE_MULTI_SELECT_REQ_CODE);
                if (MdUtil.allValueFromObjectCheckTrue(selectedObjectsInView, "MDRFP", "0")) {
                    manager.remove(actionRFPRemove.getId());
                }
            }
        } else {
            OptionListController.getOptionListFor(g_actionlist, manager, g_viewObject, null, null);
        }
        // Both selection flags are cleared after each menu build so they do not carry over to the
        // next menu.
        g_hasMultiSelection = false;
        g_hasDifferentSelectedObjects = false;
    }

    /**
     * Alternative menu builder that works from the option list alone. Actions that are missing are
     * created first. Items whose id starts with "SEP" become separators, ids with no registered
     * action are skipped, and all added actions are enabled.
     */
    private void fillContextMenuNew(IMenuManager manager) {
        setTreeViewerSelection();
        g_viewToPass = this;

        List<IModel> selectedObjectsInView = getSelectedMdObjectsAsModels();
        IModel selectedObject = null;
        if (selectedObjectsInView != null) {
            selectedObject = selectedObjectsInView.get(0);
        } else {
            // With no selection, the option list is looked up for the view object itself.
            selectedObject = g_viewObject;
        }

        Container optionlist = OptionListController.getOnlyOptionListFor(g_viewObject, selectedObject);
        List<Item> optionslist = optionlist.getArray().getArrayItems();

        this.createActions(manager, g_actionlist, optionslist);

        for (Item item : optionslist) {
            String itemId = item.getId();
            if (itemId.startsWith("SEP")) {
                manager.add(new Separator());
            } else {
                Object actionObject = g_actionlist.get(itemId);
                if (actionObject != null) {
                    manager.add((Action) actionObject);
                }
            }
        }
        enableAllActions(manager);

        super.fillContextMenu(manager, selectedObjectsInView);
        manager.remove(actionProjectRemove.getId());
    }

    protected void fillLocalToolBar(IToolBarManager manager) {
        super.fillLocalToolBar(manager);
    }


    @Override
    protected void makeActions() {
        // Base, sort-order and view/edit actions are created before the view-specific ones.
        super.makeActions();
        super.makeSortOrderActions();
        makeViewEditActions();

        actionRefresh = new Action() {
            public void run() {
                // The busy cursor is shown while the view reloads with the current filter; a
                // failure is reported against the refresh action.
                BusyIndicator.showWhile(Display.getDefault(), new Runnable() {
                    public void run() {
                        try {
                            refreshViewWithNewFilter();
                        } catch (Exception e) {
                            showErrorForAction(ID, actionRefresh, e);
                        }
                    }

                });
            }

        };
        actionRefresh.setText("Refresh objects View");
        actionRefresh.setToolTipText("Refresh objects View");
        actionRefresh.setImageDescriptor(MdPlugin
                .getImageDescriptor("icons/refresh.gif"));

        actionAddObject = new Action() {
            public void run() {
                try {
                    IModel selectedObject = getSelectedObjectInView();
                    if (selectedObject != null) {
                        // The selected row's MDREQN field is copied into the trigger object so the
                        // add dialog receives it.
                        g_triggerObject.putField(selectedObject.getFieldsField("MDREQN"));
                    }

                    ITreeObject treeObject = new ObjectController().add(g_parent.getShell(),
                            (ITreeObject) g_triggerObject);
                    // The field is removed again afterwards so later uses of the trigger object do
                    // not keep a stale MDREQN. The view refreshes only when the added object came
                    // back with a non-empty MDREQN.
                    g_triggerObject.removeField("MDREQN");
                    if ((treeObject != null) && MdUtil.isNotNullOrEmpty(treeObject.getFieldValue("MDREQN"))) {
                        MdObjectView.this.refresh();
                    }

                } catch (Exception e) {
                    showErrorForAction(ID, actionAddObject, e);
                }
            }
        };

        actionCopyObject = new Action() {
            public void run() {
                try {
                    ITreeObject currentObject = (ITreeObject) getSelectedObjectInView();
                    if (currentObject != null) {
                        // The view refreshes only if the copy dialog was not cancelled.
                        boolean canceled = new ObjectController().copy(g_parent.getShell(),
                                currentObject);
                        if (!canceled) {
                            MdObjectView.this.refresh();
                        }
                    }
                } catch (Exception e) {
                    showErrorForAction(ID, actionCopyObject, e);
                }
            }
        };
    }

    /**
     * Creates actions only for option ids not already in the given map. In createAction, only
     * "ADD" and "COPY" produce an action; every other id is skipped.
     */
    protected void createActions(IMenuManager manager, Map<String, Object> actionlist, List<Item> optionslist) {
        for (Item item : optionslist) {
            String id = item.getId();
            if (!actionlist.keySet().contains(id)) {
                createAction(item);
            }
        }
    }

    /**
     * The actions built here work like actionAddObject and actionCopyObject, but they report
     * errors by their request code string and are stored under that code in g_actionlist.
     */
    private void createAction(Item item) {
        final String actionId = item.getId();
        Action action = null;

        if ("ADD".equals(actionId)) {
            action = new Action() {
                public void run() {
                    try {
                        IModel selectedObject = getSelectedObjectInView();
                        if (selectedObject != null) {
                            g_triggerObject.putField(selectedObject.getFieldsField("MDREQN"));
                        }

                        ITreeObject treeObject = new ObjectController().add(g_parent.getShell(),
                                (ITreeObject) g_triggerObject);
                        g_triggerObject.removeField("MDREQN");
                        if ((treeObject != null) && MdUtil.isNotNullOrEmpty(treeObject.getFieldValue("MDREQN"))) {
                            MdObjectView.this.refresh();
                        }

                    } catch (Exception e) {
                        showErrorForAction(ID, actionId, e);
                    }
                }
            };
            g_actionlist.put(actionId, action);
        } else if ("COPY".equals(actionId)) {
            action = new Action() {
                public void run() {
                    try {
                        ITreeObject currentObject = (ITreeObject) getSelectedObjectInView();
                        if (currentObject != null) {
                            boolean canceled = new ObjectController().copy(g_parent.getShell(),
                                    currentObject);
                            if (!canceled) {
                                MdObjectView.this.refresh();
                            }
                        }
                    } catch (Exception e) {
                        showErrorForAction(ID, actionId, e);
                    }
                }
            };
            g_actionlist.put(actionId, action);
        }
    }


    protected void makeViewEditActions() {
        super.makeViewEditActions();
        // View/Edit
        actionViewEdit = new Action() {
            // Opens the single selected object in the current tab through the same column-aware
            // path as a mouse click.
            public void run() {
                IModel selectedObject = getSelectedObjectInView();

                try {
                    selectedObject.setOpenInNewTab(false);
                    processLeftMouseClick(selectedObject);
                } catch (Exception ex) {
                    showErrorForDetailSelection(selectedObject, g_currentViewId, ex);
                }

            }
        };
        actionViewEdit.setId("VWEDT");
        actionViewEdit.setText("View/Edit");
        actionViewEdit.setToolTipText("View/Edit");
        actionViewEdit.setImageDescriptor(MdPlugin
                .getImageDescriptor("icons/viewedit.gif"));

        // View/Edit in new tab
        actionViewEditNewTab = new Action() {
            // Opens each selected object in its own new tab. The first failure ends the loop and
            // is reported for the object that failed, so later objects are not opened.
            public void run() {
                List<IModel> selectedObjects = getSelectedObjectsInView();
                IModel selectedObject = null;
                try {
                    for (IModel modelObject : selectedObjects) {
                        selectedObject = modelObject;

                        selectedObject.setOpenInNewTab(true);
                        processLeftMouseClick(selectedObject);
                    }
                } catch (Exception ex) {
                    showErrorForDetailSelection(selectedObject, g_currentViewId, ex);
                }
            }
        };
        actionViewEditNewTab.setId("VWEDTNT");
        actionViewEditNewTab.setText("View/Edit in new tab");
        actionViewEditNewTab.setToolTipText("View/Edit in new tab");
        actionViewEditNewTab.setImageDescriptor(MdPlugin
                .getImageDescriptor("icons/vieweditnt.gif"));
    }


    /**
     * Filter model for this view. It starts from the field mapping derived from the view object
     * and adds three more view-to-filter field pairs. It takes the view object's fields and
     * session id and adds an ACTIVE field set to "true".
     */
    private class FilterModel extends Model {

        private static final long serialVersionUID = 1L;

        public FilterModel(IModel sourceObject) {
            fieldMapping = MdObjectView.this.createFieldMapping(sourceObject);

            fieldMapping.put("MDRSTS", Arrays.asList("FCRST"));
            fieldMapping.put("MDTASK", Arrays.asList("FTASK"));
            fieldMapping.put("MDSTSK", Arrays.asList("FSTSK"));
            setFields(sourceObject.getFields());

            getFields().put("ACTIVE", new Field("ACTIVE", "true", false));

            setSessionId(sourceObject.getSessionId());
        }
    }

    @Override
    public void dispose() {
        // After the base disposal, the object editor id, this view's ID and the trigger object's
        // session id are passed on to the shared dispose routine.
        super.dispose();
        String[] ids = new String[]{"com.md.mdcms.editor.MdObjectEditor"};
        dispose(ID, g_triggerObject.getSessionId(), ids);

    }

}
