/*
 * Shows data group fields in a table view and offers refresh, add, copy, delete and view/edit
 * actions on its rows. The constructor makes a DataGroupField that stays in g_viewObject for the
 * view's whole life; its keys are copied into a selected row before that row is opened, copied or
 * deleted, and it is the source for adding new rows. createPartControl builds the header, table,
 * listeners, actions, menus and action map in a fixed order. The view's state is saved to and
 * restored from a memento, and on dispose the view's session is passed on together with the id of
 * a properties editor.
 */
package com.md.mdcms.views;

import com.md.mdcms.MdPlugin;
import com.md.mdcms.controller.AddController;
import com.md.mdcms.controller.CopyController;
import com.md.mdcms.controller.DeleteController;
import com.md.mdcms.controller.EditorController;
import com.md.mdcms.controller.OptionListController;
import com.md.mdcms.dialogs.AddModelDialog;
import com.md.mdcms.model.DataGroupField;
import com.md.mdcms.model.IModel;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;

public class MdDataGroupFieldView extends MdListView {
    
    /**
     * The same id goes to the superclass, to the memento restore, to every error report raised by
     * this view and to dispose.
     */
    public static final String ID = "com.md.mdcms.views.MdDataGroupFieldView";
    private Action             actionAdd;
    private Action             actionCopy;
    private Action             actionDelete;
    
    public MdDataGroupFieldView() {
        super(ID);
        // Every selected row gets its keys from this object through fillKeys, and the add action
        // passes it to AddController.
        g_viewObject = new DataGroupField();
    }
    
    @Override
    public void init(IViewSite site) throws PartInitException {
        super.init(site);
    }
    
    @Override
    public void init(IViewSite site, IMemento memento) throws PartInitException {
        // The memento is read before the site is set up; the one-argument init that follows only
        // delegates to the superclass.
        restoreViewState(memento, ID);
        init(site);
    }
    
    @Override
    public void saveState(IMemento memento) {
        saveViewState(memento);
    }
    
    @Override
    public void createPartControl(Composite parent) {
        // The value 4 is passed to the header, the single fields and the table viewer alike.
        // makeActions must run before contributeToActionBars and fillActions, which read the
        // action fields and would otherwise store nulls.
        createStandardViewHeader(parent, 4);
        initSingleFields(4);
        createStandardTableViewer(4, false);
        hookListeners();
        makeActions();
        hookContextMenu();
        contributeToActionBars();
        fillActions();
        setTableSelectionProvider();
    }
    
    @Override
    protected void fillActions() {
        // This map is handed to OptionListController each time the context menu opens, so these
        // keys are how the actions are reached from that menu.
        g_actionlist.put("REFRESH", actionRefresh);
        g_actionlist.put("ADD", actionAdd);
        g_actionlist.put("COPY", actionCopy);
        g_actionlist.put("DELETE", actionDelete);
        fillGlobalActions(actionAdd, actionCopy, actionDelete, actionRefresh);
        
    }
    
    @Override
    protected void hookListeners() {
        hookMouseAndKeyListenersForTableViewer();
        g_tableViewer
                .addSelectionChangedListener(new ISelectionChangedListener() {
                    @Override
                    public void selectionChanged(SelectionChangedEvent event) {
                        // A selection change does anything only when leftMousePressOK allows it.
                        // selectedObject is declared outside the try so the error handler can
                        // report it; it is still null if the failure comes before it is assigned.
                        if (leftMousePressOK()) {
                            IModel selectedObject = null;
                            try {
                                setTableViewerSelection();
                                selectedObject = getSelectedObjectInView();
                                if (selectedObject != null) {
                                    // False makes the row open in the current tab, whereas the
                                    // "new tab" action sets true.
                                    selectedObject.setOpenInNewTab(false);
                                    processLeftMouseClick(selectedObject);
                                }
                            } catch (Exception exc) {
                                showErrorForDetailSelection(selectedObject, ID,
                                        exc);
                            }
                        }
                    }
                });
    }
    
    @Override
    protected void processLeftMouseClick(IModel selectedObject)
            throws InstantiationException, IllegalAccessException {
        // The view's keys are copied into the row before it is processed, and afterwards focus
        // goes back to the table.
        selectedObject.fillKeys(g_viewObject);
        processNormalLeftMouseClick(selectedObject);
        setFocus();
    }
    
    private void hookContextMenu() {
        MenuManager menuMgr = new MenuManager("#PopupMenu");
        // Because the menu is emptied each time it is shown, fillContextMenu rebuilds it on every
        // opening from the current selection instead of adding items to the ones already there.
        menuMgr.setRemoveAllWhenShown(true);
        menuMgr.addMenuListener(new IMenuListener() {
            @Override
            public void menuAboutToShow(IMenuManager manager) {
                fillContextMenu(manager);
            }
        });
        Menu menu = menuMgr.createContextMenu(g_tableViewer.getControl());
        g_tableViewer.getControl().setMenu(menu);
        // Registering the menu with the site lets other contributions be added to the table's
        // context menu.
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
        // The table selection is synced first so that getSelectedObjectInView reflects the row
        // under the menu; the last argument is always null here.
        setTableViewerSelection();
        OptionListController.getOptionListFor(
                g_actionlist, 
                manager, 
                g_viewObject, 
                getSelectedObjectInView(), 
                null);
    }
    
    @Override
    protected void fillLocalToolBar(IToolBarManager manager) {
        super.fillLocalToolBar(manager);
    }
    
    @Override
    protected void makeActions() {
        makeViewEditActions();
        makeFrameLoadAction();
        actionRefresh = new Action() {
            @Override
            public void run() {
                try {
                    // The flag is cleared before every refresh started from this action.
                    g_withFilterRefresh = false;
                    refresh();
                } catch (Exception e) {
                    showErrorForAction(ID, actionRefresh.getId(), e);
                }
            }
        };
        actionRefresh.setText("Refresh data group fields view");
        actionRefresh.setToolTipText("Refresh data group fields view");
        actionRefresh.setImageDescriptor(MdPlugin
                .getImageDescriptor("icons/refresh.gif"));
        
        actionAdd = new Action() {
            @Override
            public void run() {
                try {
                    // preAdd reports its outcome through isOk on the returned model; if that is
                    // false, no dialog is shown.
                    IModel model = AddController.preAdd(g_viewObject,
                            g_viewObject.getClass());
                    if (!model.isOk())
                        return;
                    AddModelDialog amd = new AddModelDialog(
                            g_parent.getShell(), model, "Add");
                    int ret = amd.open();
                    // Only a return code of 0 leads to reading the model back and refreshing; any
                    // other code leaves the list as it is.
                    if (ret == 0) {
                        model = amd.getModel();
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
            @Override
            public void run() {
                try {
                    // With no row selected the copy ends silently, before any controller is
                    // called.
                    IModel selectedObject = getSelectedObjectInView();
                    if (selectedObject == null)
                        return;
                    selectedObject.fillKeys(g_viewObject);
                    // The copy is a new model built from the selected row after it has received
                    // the view's keys; the dialog works on that model, not on the row.
                    IModel newModel = CopyController.preCopy(selectedObject);
                    if (!newModel.isOk())
                        return;
                    AddModelDialog amd = new AddModelDialog(
                            g_parent.getShell(), newModel, "Copy");
                    int ret = amd.open();
                    if (ret == 0) {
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
            @Override
            public void run() {
                try {
                    IModel selectedObject = getSelectedObjectInView();
                    selectedObject.fillKeys(g_viewObject);
                    // preDelete reports through the selected object's own isOk flag rather than a
                    // return value, so the check below reads the same object.
                    DeleteController.preDelete(selectedObject);
                    if (!selectedObject.isOk()) {
                        return;
                    }
                    if (MessageDialog.openConfirm(g_tableViewer.getControl()
                            .getShell(), "Delete confirmation",
                            "Are you sure you want to remove data group field "
                                    + selectedObject.toString() + "?")) {
                        // The delete runs only after the user confirms. On success, editors for
                        // the row are sent "CLOSE" before the list is refreshed, so no editor
                        // stays open on a removed row.
                        DeleteController.postDeleteNew(selectedObject);
                        if(selectedObject.isOk()) {
                            EditorController.editorRefresh(selectedObject, "CLOSE");
                            refresh();
                        }
                    }
                } catch (Exception e) {
                    showErrorForAction(ID, actionDelete.getId(), e);
                }
            }
        };
    }
    
    @Override
    protected void makeViewEditActions() {
        // The two view/edit actions differ only in the tab flag they set before calling
        // processLeftMouseClick; their ids are VWEDT and VWEDTNT.
        actionViewEdit = new Action() {
            @Override
            public void run() {
                IModel selectedObject = getSelectedObjectInView();
                try {
                    selectedObject.setOpenInNewTab(false);
                    processLeftMouseClick(selectedObject);
                } catch (Exception e) {
                    // Errors from here are reported under g_currentViewId, not under this view's
                    // ID.
                    showErrorForDetailSelection(selectedObject, g_currentViewId,
                            e);
                }
            }
        };
        actionViewEdit.setId("VWEDT");
        actionViewEdit.setText("View/Edit");
        actionViewEdit.setToolTipText("View/Edit");
        actionViewEdit.setImageDescriptor(MdPlugin
                .getImageDescriptor("icons/viewedit.gif"));
        
        actionViewEditNewTab = new Action() {
            @Override
            public void run() {
                IModel selectedObject = getSelectedObjectInView();
                try {
                    selectedObject.setOpenInNewTab(true);
                    processLeftMouseClick(selectedObject);
                } catch (Exception e) {
                    showErrorForDetailSelection(selectedObject, g_currentViewId,
                            e);
                }
            }
        };
        actionViewEditNewTab.setId("VWEDTNT");
        actionViewEditNewTab.setText("View/Edit in new tab");
        actionViewEditNewTab.setToolTipText("View/Edit in new tab");
        actionViewEditNewTab.setImageDescriptor(MdPlugin
                .getImageDescriptor("icons/vieweditnt.gif"));
    }
    
    @Override
    public void setFocus() {
        // Also called at the end of processLeftMouseClick, so focus returns to the table after a
        // row has been opened.
        g_tableViewer.getControl().setFocus();
    }
    
    @Override
    public void dispose() {
        super.dispose();
        // The superclass is disposed first; then this view's id, the session of its view object
        // and the listed editor id are passed to the inherited dispose.
        String[] ids = {"com.md.mdcms.editor.PropertiesEditor"};
        dispose(ID, g_viewObject.getSessionId(), ids);
    }
    
}
