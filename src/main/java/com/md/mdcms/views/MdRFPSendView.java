/*
 * Shows send records and their objects as a two-level tree, with a filter part above it, and runs
 * add, copy, close, reset, merge, delete, history and command actions on the selected rows.
 * createPartControl builds the header, filter and tree, then creates the actions in makeActions
 * and registers them under option codes in g_actionlist through fillActions. The context menu and
 * the column-click handling both look actions up in that map, so makeActions has to run before
 * fillActions and before any menu or click is handled. Left clicks go through a selection listener
 * into processLeftMouseClick, which either runs the action tied to the clicked column or wraps the
 * row in another model before the shared detail handling. Clicks and menus share inherited state:
 * g_selectedColumnName is cleared after each click, and the multi-selection flags are cleared
 * after each menu build.
 */
package com.md.mdcms.views;

import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.MdStore;
import com.md.mdcms.MdUtil;
import com.md.mdcms.controller.AddController;
import com.md.mdcms.controller.CopyController;
import com.md.mdcms.controller.DeleteController;
import com.md.mdcms.controller.DetailDataController;
import com.md.mdcms.controller.EditorController;
import com.md.mdcms.controller.ListDataController;
import com.md.mdcms.controller.OptionListController;
import com.md.mdcms.controller.RFPMergeController;
import com.md.mdcms.dialogs.AddModelDialog;
import com.md.mdcms.dialogs.RFPMergeDialog;
import com.md.mdcms.exception.UserException;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.ITreeObject;
import com.md.mdcms.model.Level;
import com.md.mdcms.model.MdMessage;
import com.md.mdcms.model.Model;
import com.md.mdcms.model.ObjectAttribute;
import com.md.mdcms.model.ObjectCommand;
import com.md.mdcms.model.RFPSend;
import com.md.mdcms.model.RFPSendHistory;
import com.md.mdcms.model.RFPSendMerge;
import com.md.mdcms.model.RFPSendObject;
import com.md.mdcms.model.RFPSendObjectHeader;
import com.md.mdcms.views.provider.MdRFPSendLabelProvider;
import com.md.mdcms.views.provider.MdRFPSendLabelProviderTooltip;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;

public class MdRFPSendView extends MdRFPViews {
    
    /**
     * View id passed to the superclass, used as the memento key in restoreViewState, as the source
     * in error reports and as the key when the view is disposed.
     */
    public static final String ID = "com.md.mdcms.views.MdRFPSendView";
    // Actions
    private Action actionAdd;
    /**
     * Each action field below is null until makeActions runs, so fillActions must come after it or
     * it stores nulls in g_actionlist.
     */
    private Action actionCopy;
    private Action actionClose;
    private Action actionResetStatus;
    private Action actionMerge;
    private Action actionObjectCommand;
    private Action actionSendHistory;
    
    /**
     * The constructor only sets state; widgets and actions are built later in createPartControl.
     */
    public MdRFPSendView() {
        super(ID);
        // Set to true here, so createPartControl takes the tooltip branch with the favourites
        // listener unless the flag is changed before the part is built.
        g_tooltip = true;
        // A blank RFPSend serves as the view's template object: the filter model is built from it,
        // the context menu reads its class name, and its session id is used on dispose.
        g_viewObject = new RFPSend();
    }

    @Override
    public void init(IViewSite site) throws PartInitException {
        super.init(site);
    }
    
    @Override
    public void init(IViewSite site, IMemento memento) throws PartInitException {
        // The saved state is restored before init(site) is delegated, so the restored values are
        // in place when the superclass initializes the site.
        restoreViewState(memento, ID);
        init(site);
    }
    
    @Override
    public void saveState(IMemento memento) {
        // Saving is fully delegated, which keeps it symmetric with the restore done in init.
        saveViewState(memento);
    }

    @Override
    public void createPartControl(Composite parent) {
        // Header
        createStandardViewHeader(parent, 1);
        // Create parts
        // Filter
        createFilterPart(new FilterModel(g_viewObject));
        // Option lists are fetched after the filter part exists and before the tree, actions and
        // context menu are created.
        fetchOptionLists();
        // Table/Tree
        if (g_tooltip) {
            // The tooltip branch passes a label provider class, while the plain branch builds a
            // provider instance bound to the session id of g_triggerObject.
            g_treeLabelProviderClass = MdRFPSendLabelProviderTooltip.class;
            createStandardTreeViewerTooltip(1, true, true, this);
            // Enable tooltip
            ColumnViewerToolTipSupport.enableFor(g_treeViewer);
            // The favourites listener also handles header rows and column actions, which the plain
            // hookListeners does not.
            hookListenersFavourites();
        } else {
            g_treeLabelProvider = new MdRFPSendLabelProvider(g_triggerObject.getSessionId());
            createStandardTreeViewer(1, true, false);
            hookListeners();
        }
        // Actions
        makeActions();
        fillActions();
        hookContextMenu();
        contributeToActionBars();
        // The selection provider is set last, once the tree viewer and its menus exist.
        setTreeSelectionProvider();
        // Show messages
        g_viewObject.getResponseOperation().showMessages(parent);   
    }
    
    /**
     * Maps option codes to actions. OptionListController uses these codes to build the context
     * menu, and processLeftMouseClick finds column actions by looking up an icon name that must
     * match one of these keys.
     */
    protected void fillActions() {
        super.fillActions();
        g_actionlist.put("ADD", actionAdd);
        g_actionlist.put("COPY", actionCopy);
        g_actionlist.put("CLOSE", actionClose);
        g_actionlist.put("RESET", actionResetStatus);
        g_actionlist.put("MERGE", actionMerge);
        g_actionlist.put("ADDOBJ", actionAddObject);
        g_actionlist.put("SNDHLST", actionSendHistory);
        g_actionlist.put("COPYOBJ", actionCopyObject);
        g_actionlist.put("DELETE", actionDeleteObject);
        g_actionlist.put("CMDOLST", actionObjectCommand);
        g_actionlist.put("RFPALST", actionRFPAcceptanceTestStatus);
        // Binds the global new, copy, delete and refresh handlers, which route to the row-type
        // specific actions created in makeActions.
        fillGlobalActions(actionNewGlobal, actionCopyGlobal,
                          actionDeleteGlobal, actionRefresh);
    }

    /**
     * Plain click handling: each selection change updates the tree selection and, only for an
     * accepted left press, opens the selected row in the current tab.
     */
    protected void hookListeners() {
        hookMouseAndKeyListenersForTreeViewer();
        // Selection listener 
        g_treeViewer.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                IModel selectedObject = null;
                setTreeViewerSelection();
                if (leftMousePressOK()) {
                    try {
                        selectedObject = getSelectedObjectInView();
                        if (selectedObject != null) {
                            // Open in same tab
                            selectedObject.setOpenInNewTab(false);
                            processLeftMouseClick(selectedObject);
                        }
                    } catch (Exception ex) {
                        // The error report names the selected object when it was resolved before
                        // the failure, and null otherwise.
                        showErrorForDetailSelection(selectedObject, ID, ex);
                    }
                    // The column name is cleared even after an error, so the next click is never
                    // read with a stale column from this one.
                    g_selectedColumnName = null;
                }
            }
        });          
    }
    
    /**
     * Click handling for the tooltip tree: header rows only reposition the tree, other rows first
     * try a column-specific action and fall back to a normal open.
     */
    protected void hookListenersFavourites() {
        hookMouseAndKeyListenersForTreeViewer();
        g_treeViewer.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                ITreeObject selectedObject;
                setTreeViewerSelection();
                if (leftMousePressOK()) {
                    selectedObject = null;
                    try {
                        selectedObject = (ITreeObject) getSelectedObjectInView();
                       
                        if (selectedObject instanceof RFPSendObjectHeader) {
                            // Header rows are never opened; doSetPositionProcess receives the row
                            // together with the currently selected tree items.
                            doSetPositionProcess(selectedObject, g_currentSelectedTreeItems);  
                        } else {
                            boolean doNormalLeftMouseClick = true;                        
                            if (selectedObject != null) {   
                                Object actionObject = null;
                                if (g_selectedColumnName != null) {
                                    // doSelectColumnNameHandling is only consulted when a column
                                    // was recorded for this click; a non-null result is run as an
                                    // IAction instead of the normal open.
                                    actionObject = doSelectColumnNameHandling(selectedObject);
                                }
                                if (actionObject != null) {
                                    doNormalLeftMouseClick = false;
                                    ((IAction) actionObject).run();
                                }
                                // Without a column action, the row opens in the current tab, so
                                // one click replaces the tab's content rather than adding a tab.
                                if (doNormalLeftMouseClick) {
                                    // Open in same tab
                                    selectedObject.setOpenInNewTab(false);
                                    processLeftMouseClick(selectedObject);
                                }
                            }
                        }
                    } catch (Exception ex) {
                        showErrorForDetailSelection(selectedObject, ID, ex);
                    }
                    // Cleared after every accepted left press, whether it succeeded or failed, so
                    // the next click starts without a column.
                    g_selectedColumnName = null;
                }
            }
        });          
    }

    /**
     * Chooses what a left click does from the row class and the clicked column. Columns tied to an
     * action (MHCMD or MHSCR on RFPSend rows, MDOVRE or MDSCR on RFPSendObject rows) run the
     * action registered under the icon name that MdStore.fieldNameToIconNameMap gives for the
     * column, and skip the normal open only when that action exists. MDLVL and MDOBJA wrap the row
     * in a Level or ObjectAttribute model that then goes through the normal open. For example,
     * clicking MDLVL on an RFPSend row opens a Level built from that row.
     */
    @SuppressWarnings("restriction")
    protected void processLeftMouseClick(IModel selectedObject)
            throws InstantiationException, IllegalAccessException {
        boolean doProcessNormalLeftMouseClick = true;
        if (g_selectedColumnName != null) {
            // Change object model
            if (selectedObject instanceof RFPSend) {
                if (g_selectedColumnName.equals("MHCMD")) {
                    // The column name is first turned into an icon name, which must match a key
                    // put in fillActions; if nothing matches, the lookup gives null and the click
                    // falls through to the normal open.
                    Action actionObject = (Action) g_actionlist.get(MdStore.fieldNameToIconNameMap.get("MHCMD"));
                    if (actionObject != null) {
                        doProcessNormalLeftMouseClick = false;
                        actionObject.run();
                    }
                } else if (g_selectedColumnName.equals("MHSCR")) {
                    Action actionObject = (Action) g_actionlist.get(MdStore.fieldNameToIconNameMap.get("MHSCR"));
                    if (actionObject != null) {
                        doProcessNormalLeftMouseClick = false;
                        actionObject.run();
                    }
                } else if (g_selectedColumnName.equals("MDLVL")) {
                    // Change model for specific processing
                    IModel newSelectedObject = new Level();
                    // setModel hands the clicked row to the wrapper, so the detail handling
                    // receives the Level model in place of the original row.
                    newSelectedObject.setModel(selectedObject);
                    selectedObject = (ITreeObject) newSelectedObject;
                }
            } else if (selectedObject instanceof RFPSendObject) {
                if (g_selectedColumnName.equals("MDOBJA")) {
                    // Change model for specific processing
                    IModel newSelectedObject = new ObjectAttribute();
                    newSelectedObject.setModel(selectedObject);
                    selectedObject = (ITreeObject) newSelectedObject;
                } else if (g_selectedColumnName.equals("MDLVL")) {
                    // Change model for specific processing
                    IModel newSelectedObject = new Level();
                    newSelectedObject.setModel(selectedObject);
                    selectedObject = (ITreeObject) newSelectedObject;
                } else if (g_selectedColumnName.equals("MDOVRE")) {
                    Action actionObject = (Action) g_actionlist.get(MdStore.fieldNameToIconNameMap.get("MDOVRE"));
                    if (actionObject != null) {
                        doProcessNormalLeftMouseClick = false;
                        actionObject.run();
                    }
                } else if (g_selectedColumnName.equals("MDSCR")) {
                    Action actionObject = (Action) g_actionlist.get(MdStore.fieldNameToIconNameMap.get("MDSCR"));
                    if (actionObject != null) {
                        doProcessNormalLeftMouseClick = false;
                        actionObject.run();
                    }
                }
            }          
        } else {
            // Left mouse pressed on cell with no specific content        
            if (selectedObject instanceof RFPSendObject) {
                // A plain click on an object row marks the request type as "S" before it is
                // opened; column-specific paths do not set it here.
                selectedObject.getFields().put("REQTYP", new Field("REQTYP", "S"));  
            }
        }
        // Runs for wrapped models and for clicks where no column action was found or run.
        if (doProcessNormalLeftMouseClick) {
            processNormalLeftMouseClick(selectedObject);
        }
    }
    
    /**
     * Builds the tree's popup menu. Because remove-all-when-shown is set, the menu is emptied and
     * rebuilt through fillContextMenu each time it opens, so it always reflects the current
     * selection.
     */
    private void hookContextMenu() {
        MenuManager menuMgr = new MenuManager("#PopupMenu");
        menuMgr.setRemoveAllWhenShown(true);
        menuMgr.addMenuListener(new IMenuListener() {
            public void menuAboutToShow(IMenuManager manager) {
                fillContextMenu(manager);
            }
        });
        Menu menu = menuMgr.createContextMenu(g_treeViewer.getControl());
        g_treeViewer.getControl().setMenu(menu);
        // Registering with the site lets other contributions add to this menu for the tree
        // viewer's selection.
        getSite().registerContextMenu(menuMgr, g_treeViewer);
    }

    /**
     * The view's pull-down menu gets only refresh, while the toolbar is filled by the superclass.
     */
    private void contributeToActionBars() {
        IActionBars bars = getViewSite().getActionBars();
        fillLocalPullDown(bars.getMenuManager());
        fillLocalToolBar(bars.getToolBarManager());
    }

    private void fillLocalPullDown(IMenuManager manager) {
        manager.add(actionRefresh);
    }
    
    /**
     * Rebuilds the context menu from the current selection. The option list comes from the first
     * selected object's list function plus the codes that class allows for multi-select. Codes
     * listed for the class as multi-select disabled are then greyed when several rows are chosen.
     * When the selection mixes classes, the view object's multi-select codes are disabled, and
     * with a single row MERGE is disabled. With nothing selected, the general option list for the
     * view object is used.
     */
    private void fillContextMenu(IMenuManager manager) {
        setTreeViewerSelection();
        // Check if we have multi select
        List<IModel> selectedObjectsInView = getSelectedObjectsInView();
        IModel firstSelectedObject = MdUtil.getFirstSelectedObject(selectedObjectsInView);
        if (firstSelectedObject != null) {
            // Header rows add nothing to the menu, so a right click on a header shows an empty
            // menu.
            if (MdUtil.objectNotHeader(firstSelectedObject)) {
                List<String> ENABLE_MULTI_SELECT_REQ_CODE = MdStore.ENABLE_MULTI_SELECT_REQ_CODE.get(firstSelectedObject.getClass().getSimpleName());
                // Prepare context menu
                OptionListController.getOptionListForNew(g_actionlist, manager, g_viewObject, selectedObjectsInView, null, null, g_optionlistItemsMap.get(firstSelectedObject.getLIST_FUNCTION()), ENABLE_MULTI_SELECT_REQ_CODE);
                // g_hasMultiSelection and g_hasDifferentSelectedObjects are read here after the
                // selection calls above, which run before these checks.
                if (g_hasMultiSelection) {
                    List<String> DISABLE_MULTI_SELECT_REQ_CODE = MdStore.DISABLE_MULTI_SELECT_REQ_CODE.get(firstSelectedObject.getClass().getSimpleName());
                    // disable actions for multi select scenario
                    disableAction(manager, DISABLE_MULTI_SELECT_REQ_CODE);
                }
                // Check if we have different selected object classes
                if (g_hasDifferentSelectedObjects) {
                    disableAction(manager, MdStore.ENABLE_MULTI_SELECT_REQ_CODE.get(g_viewObject.getClass().getSimpleName()));
                } else if (!g_hasMultiSelection) {
                    // Merge needs more than one row, so a single selection never offers it.
                    disableAction(manager, "MERGE");
                }
            }
        } else {
            OptionListController.getOptionListFor(g_actionlist, manager, g_viewObject, null, null);
        }
        // Both flags are cleared after use so the next menu build does not inherit this
        // selection's state.
        g_hasMultiSelection = false;
        g_hasDifferentSelectedObjects = false;
    }

    @SuppressWarnings("unused")
    private void fillContextMenuOld2(IMenuManager manager) {
        setTreeViewerSelection();
        IModel selectedObject = getSelectedObjectInView();
        if (selectedObject != null) {
            // Prepare context menu
            OptionListController.getOptionListForNew(g_actionlist, manager, g_viewObject, selectedObject, null, null, g_optionlistItemsMap.get(selectedObject.getLIST_FUNCTION()));
        } else {
            OptionListController.getOptionListFor(g_actionlist, manager, g_viewObject, null, null);
        }
    }
    
    @SuppressWarnings("unused")
    private void fillContextMenuOld(IMenuManager manager) {
        setTreeViewerSelection();
        IModel selectedObject = getSelectedObjectInView();
        // Prepare context menu
        OptionListController.getOptionListFor(g_actionlist, manager, g_viewObject, selectedObject, null);
        if (selectedObject != null) {
            if (selectedObject instanceof RFPSend) {
                String sndstsValue = selectedObject.getFieldValue("SNDSTS");
                if (!((sndstsValue.equals("01")) || (sndstsValue.equals("02")) || (sndstsValue.equals("03")))) {
                    disableAction(manager, actionSendRFP.getId());
                }
                if (!((sndstsValue.equals("00")) || (sndstsValue.equals("01")) || (sndstsValue.equals("02")) || (sndstsValue.equals("03")))) {
                    disableAction(manager, actionClose.getId());
                }
                if (!sndstsValue.equals("04")) {
                    disableAction(manager, actionResetStatus.getId());
                }
            } else {
                String mdobjtValue = selectedObject.getFieldValue("MDOBJT");
                // disable Object script when not *IFS or *REMOTE
                if (!((mdobjtValue.equals("*IFS")) || (mdobjtValue.equals("*REMOTE")))) {                                  
                    disableAction(manager, actionObjectScript.getId());
                }
            }
        } else {
            manager.remove(actionCopy.getId());
            manager.remove(actionMerge.getId());               
        }        
    }
        
    protected void fillLocalToolBar(IToolBarManager manager) {
        super.fillLocalToolBar(manager);
    }
    
    /**
     * Creates every action used by the view. The superclass and sort-order actions come first and
     * the view/edit pair next, and then the actions local to this view are built. The global new,
     * copy and delete handlers only forward to local actions when the selected row has the right
     * type and otherwise do nothing.
     */
    protected void makeActions() {
        super.makeActions();
        super.makeSortOrderActions();
        makeViewEditActions();
        actionNewGlobal = new Action() {
            // New
            public void run() {
                IModel currentSelection = getSelectedObjectInView();
                // Be sure we don't create children on children
                if (!(currentSelection instanceof RFPSendObject)) {
                    if (currentSelection instanceof RFPSend) {
                        actionAdd.run();
                    }
                }
            }
        };
        actionCopyGlobal = new Action() {
            // Copy
            public void run() {
                IModel currentSelection = getSelectedObjectInView();
                // Be sure we don't create children on children
                if (!(currentSelection instanceof RFPSend)) {
                    if (currentSelection instanceof RFPSendObject) {
                        actionCopyObject.run();
                    }
                }
            }
        };
        actionDeleteGlobal = new Action() {
            // Delete
            public void run() {
                IModel currentSelection = getSelectedObjectInView();
                // Be sure we don't do this on the header object
                if (!(currentSelection instanceof RFPSend)) {
                    if (currentSelection instanceof RFPSendObject) {
                        actionDeleteObject.run();
                    }
                }
            }
        };
        // Adds a new send record. preAddNew prepares it from the view object, the dialog collects
        // the values, and the view refreshes only when both the preparation and the dialog's model
        // report ok.
        actionAdd = new Action() {
            public void run() {
                ITreeObject treeObject;
                try {
                    treeObject = AddController.preAddNew((ITreeObject) g_viewObject, RFPSend.class);
                    if (!treeObject.isOk()) {
                        return; 
                    }
                    AddModelDialog amd = new AddModelDialog(g_parent.getShell(), treeObject, "Add");
                    if (amd.open() == Dialog.OK) {
                        // Add is OK
                        treeObject = (ITreeObject) amd.getModel();
                        if (treeObject.isOk()) {
                            // Go for refresh
                            refresh();
                        }            
                    }
                } catch (Exception e) {
                    showErrorForAction(ID, actionAdd, e);
                }
            }
        };
        // Closes every selected row in turn, each with request type "S" and the "CLOSE" detail
        // request. The loop stops at the first row whose result is not ok, but a refresh still
        // runs if an earlier row answered "REFRESH". For example, with three rows where the first
        // answers "REFRESH" and the second fails, the third is not processed and the view still
        // refreshes.
        actionClose = new Action() {
            public void run() {
                boolean refresh = false;
                try {
                    List<IModel> selectedObjectsInView = getSelectedObjectsInView();                 
                    for(IModel selectedObject : selectedObjectsInView) {                   
                        IModel detailObject = null;
                        selectedObject.getFields().put("REQTYP", new Field("REQTYP", "S")); 
                        detailObject = DetailDataController.getDetailObject(selectedObject, "CLOSE", true, false, false);
                        if(!detailObject.isOk()) {
                            break;
                        } else if(!refresh && detailObject.getControlFieldValue().equals("REFRESH")) {
                            refresh = true;
                        }
                    }
                    if (refresh) {
                        refresh();
                    }
                } catch (Exception e) {
                    showErrorForAction(ID, actionClose, e);
                }
            }
        };
        // Same per-row loop as close, but with the "RESET" request and the ok check called with
        // 10.
        actionResetStatus = new Action() {
            public void run() {
                boolean refresh = false;
                try {
                    List<IModel> selectedObjectsInView = getSelectedObjectsInView();                 
                    for(IModel selectedObject : selectedObjectsInView) 
                    {                       
                        IModel detailObject = null;
                        selectedObject.getFields().put("REQTYP", new Field("REQTYP", "S")); 
                        detailObject = DetailDataController.getDetailObject(selectedObject, "RESET", true, false, false);
                        if (!detailObject.isOk(10)) {
                            break;
                        } else if (!refresh && detailObject.getControlFieldValue().equals("REFRESH")) {
                            refresh = true;
                        }
                    }
                    if (refresh) {
                        refresh();
                    }   
                } catch (Exception e) {
                    showErrorForAction(ID, actionResetStatus, e);
                }
            }
        };       
        // Refresh reloads the tree using the current filter values.
        actionRefresh = new Action() {
            public void run() {
                try {
                    refreshViewWithNewFilter();
                } catch (Exception e) {
                    showErrorForAction(ID, actionRefresh, e);
                }
            }
        };
        actionRefresh.setText("Refresh RFP send list view");
        actionRefresh.setToolTipText("Refresh RFP send list view");
        actionRefresh.setImageDescriptor(MdPlugin.getImageDescriptor("icons/refresh.gif"));
        // Copies one selected row. With no selection it returns before any dialog opens; a refresh
        // follows only after a confirmed dialog whose model reports ok.
        actionCopy = new Action() {
            public void run() {
                ITreeObject treeObject;
                ITreeObject selectedObject;
                try {
                    selectedObject = (ITreeObject) getSelectedObjectInView();
                    if (selectedObject == null) {
                        return;
                    }
                    treeObject = CopyController.preCopy(selectedObject);
                    if (!treeObject.isOk()) {
                        return;
                    }
                    AddModelDialog amd = new AddModelDialog(g_parent.getShell(), treeObject, "Copy");
                    if (amd.open() == Dialog.OK) {
                        // Copy is OK
                        treeObject = (ITreeObject) amd.getModel();
                        if (treeObject.isOk()) {
                            // Go for refresh
                            refresh();
                        }            
                    }
                } catch (Exception e) {
                    showErrorForAction(ID, actionCopy, e);
                }
            }
        };
        // Merges the selected send records. Only RFPSend rows count, and their first row supplies
        // the session id. The controller answer steers a loop: "DONE" shows the messages and
        // remembers whether a refresh was asked for. A blank or "ERROR" answer opens a
        // row-selection dialog and, on OK, processes again. Any other answer shows the messages
        // and stops, as does cancelling the dialog.
        actionMerge = new Action() {
            public void run() {
                try {
                    boolean doRefresh = false;
                    boolean cancel = false;
                    List<IModel> totalSelectedObjects = getSelectedRFPsAsModels();
                    // getSelectedRFPsAsModels gives null when no RFPSend is selected, so get(0)
                    // below always has at least one element.
                    if (totalSelectedObjects != null) {
                        IModel mergeObject = new RFPSendMerge();
                        mergeObject.setSessionId(totalSelectedObjects.get(0).getSessionId());
                        mergeObject.setList(totalSelectedObjects);
                        RFPMergeController controller = new RFPMergeController();
                        mergeObject = controller.process(mergeObject);
                        boolean nok = true;
                        String control = mergeObject.getControlFieldValue();
                        // Any control value other than "DONE", blank or "ERROR" shows the messages
                        // and ends the loop.
                        while (nok) {
                            if (control.equals("DONE")) {
                                mergeObject.showMessages();
                                nok = false;
                                doRefresh = mergeObject.isFieldValue("REFRESH");
                            } else if (control.equals("") || control.equals("ERROR")) {
                                // Show tab view
                                List<String> fieldsAsVisible = Arrays.asList(new String[]{"SELROW"});
                                // The answer is turned into a list model with only SELROW shown as
                                // visible, so the dialog lets the user pick rows from the merge
                                // result.
                                IModel listModel = ListDataController.createListObject(mergeObject, RFPSendMerge.class, mergeObject.getDETAIL_FUNCTION(), fieldsAsVisible);
                                // The list model replaces the merge object, so the next controller
                                // call processes the rows as edited in the dialog.
                                mergeObject = listModel;
                                RFPMergeDialog dialog = new RFPMergeDialog(g_parent.getShell(), listModel, totalSelectedObjects.size());
                                if (dialog.open() == Dialog.OK) {
                                    // Merge is OK
                                    mergeObject = controller.process(mergeObject);
                                    // Reprocessing reads a new control value, which decides the
                                    // next pass of the loop.
                                    control = mergeObject.getControlFieldValue();
                                } else {
                                    // cancel
                                    nok = false;
                                }
                            } else {
                                mergeObject.showMessages();
                                nok = false;
                            }
                        }
                    }
                    if (doRefresh) {
                        // The list refresh is posted to run after the current event finishes
                        // rather than inside the action; Display.getCurrent() is the UI thread's
                        // display because actions run on that thread.
                        Display.getCurrent().asyncExec(new Runnable() {
                            @Override
                            public void run() {
                                refreshListView();
                            }
                        });
                    }  
                } catch (UserException e) {
                    // Both exception branches report under the list view class name and the action
                    // id, not under this view's ID.
                    showErrorForAction(MdBasicListView.class.getName(), actionMerge.getId(), e);
                } catch (Exception e) {
                    showErrorForAction(MdBasicListView.class.getName(), actionMerge.getId(), e);
                }
            }
        };
        // Opens the send history of the selected row in a separate tree view.
        actionSendHistory = new Action() {
            public void run() {
                try 
                {
                    IModel selectedObject = getSelectedObjectInView();
                    prepareAndOpenTreeView(RFPSendHistory.class, "com.md.mdcms.views.MdRFPSendHistoryView", "actionRFPSendHistory", selectedObject);
                } 
                catch (Exception e) 
                {
                    showErrorForAction(ID, actionSendHistory, e);
                }
            }
        };
        // Adds an object under a send record. When an object row is selected, its parent is used,
        // so new objects are always created on the header level and never below another object.
        actionAddObject = new Action() {
            public void run() {
                ITreeObject treeObject;
                ITreeObject selectedObject;
                try {
                    // Always on header level
                    if(getSelectedObjectInView() instanceof RFPSend)
                        selectedObject = (ITreeObject)getSelectedObjectInView();
                    else
                        selectedObject = ((ITreeObject)getSelectedObjectInView()).getParent();
                    
                    // Returns quietly when no header could be found for the selection.
                    if (selectedObject == null) {
                        return;
                    }
                    treeObject = AddController.preAddNew(selectedObject, RFPSendObject.class);
                    if (!treeObject.isOk()) {
                        return; 
                    }
                    AddModelDialog amd = new AddModelDialog(g_parent.getShell(), treeObject, "Add");
                    if (amd.open() == Dialog.OK) {
                        // Add is OK
                        treeObject = (ITreeObject) amd.getModel();
                        if (treeObject.isOk()) {
                            // Go for refresh
                            refresh();
                        }            
                    }
                } catch (Exception e) {
                    showErrorForAction(ID, actionAddObject, e);
                }
            }
        }; 
        // Same flow as actionCopy, with the selected object row as the copy source.
        actionCopyObject = new Action() {
            public void run() {
                ITreeObject treeObject;
                ITreeObject selectedObject;
                try {
                    selectedObject = (ITreeObject)getSelectedObjectInView();
                    if (selectedObject == null) {
                        return;
                    }
                    treeObject = CopyController.preCopy(selectedObject);
                    if (!treeObject.isOk()) {
                        return;
                    }
                    AddModelDialog amd = new AddModelDialog(g_parent.getShell(), treeObject, "Copy");
                    if (amd.open() == Dialog.OK) {
                        // Copy is OK
                        treeObject = (ITreeObject) amd.getModel();
                        if (treeObject.isOk()) {
                            // Go for refresh
                            refresh();
                        }            
                    }
                } catch (Exception e) {
                    showErrorForAction(ID, actionCopyObject, e);
                }
            }
        };
        // Deletes the selected row after confirmation. The detail object is fetched before
        // deleting so that, once the delete reports ok, any editor opened for it can be closed
        // with "CLOSE" before the view refreshes.
        actionDeleteObject = new Action() {
            public void run() {
                try {
                    ITreeObject deleteObject = (ITreeObject)getSelectedObjectInView();
                    IModel detailObject = DetailDataController.getDetailObject(deleteObject);
                    DeleteController.preDelete(deleteObject);
                    // preDelete sets the ok state checked here; the confirmation dialog only
                    // appears when that state is ok, and a cancel leaves the row untouched.
                    if (deleteObject.isOk() && MessageDialog.openConfirm(g_treeViewer.getControl().getShell(),
                            "Delete confirmation", "Are you sure you want to delete object " 
                            + deleteObject.toDeleteString() + "?")) {
                        DeleteController.postDeleteNew(deleteObject);
                        if (deleteObject.isOk()) {
                            EditorController.editorRefresh(detailObject, "CLOSE");
                            refresh();
                        }
                    }
                } catch (Exception e) {
                    // Unlike the other actions, failures are logged and reported through an
                    // MdMessage for the view's session rather than showErrorForAction.
                    MdLog.logError("Error: actionDeleteObject", e);
                    new MdMessage(g_sessionId, 30, "Problem deleting object", e, true);               
                }
            }
        };
        // Opens the command list for the selected row in a table view, after marking the request
        // type as "S".
        actionObjectCommand = new Action() {
            public void run() {
                try {
                    IModel selectedObject = getSelectedObjectInView();
                    selectedObject.getFields().put("REQTYP", new Field("REQTYP", "S")); 
                    prepareAndOpenTableView(ObjectCommand.class, "com.md.mdcms.views.MdObjectCommandView", "actionObjectCommand", selectedObject);
                } catch (Exception e) {
                    showErrorForAction(ID, actionObjectCommand, e);
                }
            }
        };
    }
    
    /**
     * Builds the view/edit pair. The plain action opens the selected row in the current tab. The
     * new-tab action opens each selected row in its own tab and stops at the first failure,
     * reporting the row that failed.
     */
    protected void makeViewEditActions() {
        actionViewEdit = new Action() {
            public void run() {
                IModel selectedObject = getSelectedObjectInView();
                try {
                    // Open in same tab
                    selectedObject.setOpenInNewTab(false);
                    processLeftMouseClick(selectedObject);
                } catch (Exception e) {
                    showErrorForDetailSelection(selectedObject, g_currentViewId, e);
                }
            }
        };
        // The ids "VWEDT" and "VWEDTNT" identify these actions wherever actions are looked up by
        // id.
        actionViewEdit.setId("VWEDT");
        actionViewEdit.setText("View/Edit");
        actionViewEdit.setToolTipText("View/Edit");
        actionViewEdit.setImageDescriptor(MdPlugin.getImageDescriptor("icons/viewedit.gif"));
        actionViewEditNewTab = new Action() {
            public void run() {
                List<IModel> selectedObjects = getSelectedObjectsInView();
                IModel selectedObject = null;
                try {
                    for (IModel modelObject : selectedObjects) {
                        selectedObject = modelObject;
                        // Open in new tab
                        selectedObject.setOpenInNewTab(true);
                        processLeftMouseClick(selectedObject);
                    }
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
     * Filters the current selection down to RFPSend rows. For example, two send records and one
     * object row give a list of the two records. When none match, null is returned instead of an
     * empty list, and actionMerge depends on that null check.
     */
    protected List<IModel> getSelectedRFPsAsModels() {
        List<IModel> totalSelectedRFPs = new ArrayList<IModel>();
        if (g_selectedObjectsInView != null && !g_selectedObjectsInView.isEmpty()) {
            for (Object obj : g_selectedObjectsInView) {
                // only add RFPs from selection
                if (obj instanceof RFPSend) {
                    totalSelectedRFPs.add((IModel)obj);
                }
            }   
        }   
        if (totalSelectedRFPs.isEmpty()) {
            return null;
        } else {
            return totalSelectedRFPs;
        }
    }

    /**
     * Model object for Filter mapping
     */
    private class FilterModel extends Model {
        /**
         * Filter model whose field mapping starts from createFieldMapping for the source and then
         * points five fields at their F-prefixed filter fields, such as MDDSC to FDSC. It takes
         * the source's fields and session id, and adds an ACTIVE field set to "true".
         */
        private static final long serialVersionUID = 1903250562648344311L;

        public FilterModel(IModel sourceObject) {
            fieldMapping = MdRFPSendView.this.createFieldMapping(sourceObject);
            // Special handling
            fieldMapping.put("MDDSC", Arrays.asList(new String[] {"FDSC"}));
            fieldMapping.put("MDOBJN", Arrays.asList(new String[] {"FOBJN"}));
            fieldMapping.put("MDPROJ", Arrays.asList(new String[] {"FPROJ"}));
            fieldMapping.put("MDSTSK", Arrays.asList(new String[] {"FSTSK"}));
            fieldMapping.put("MDTASK", Arrays.asList(new String[] {"FTASK"}));       
            // Fields
            setFields(sourceObject.getFields());
            // ACTIVE is added with the extra false argument, unlike the two-argument fields
            // created elsewhere in this view.
            getFields().put("ACTIVE", new Field("ACTIVE", "true", false));
            setSessionId(sourceObject.getSessionId());
        }
    }

    /**
     * After the superclass cleanup, the properties editor id is passed with this view's ID and the
     * view object's session id to the shared dispose helper.
     */
    @Override
    public void dispose() {
        super.dispose();
        String[] ids = {"com.md.mdcms.editor.PropertiesEditor"};
        dispose(ID, g_viewObject.getSessionId(), ids);
    }

}
