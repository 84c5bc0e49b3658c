/*
 * Shows a filterable table of FileExtension rows and provides add, copy, delete and refresh
 * actions. It also has an action that opens MdFileExtensionSystemTypeView with the selected row as
 * its trigger object. The view's state survives sessions: the memento init restores it before the
 * site is initialised, and saveState writes it back. createPartControl builds the table, creates
 * the actions and registers them in g_actionlist, then fetches the option lists that the context
 * menu uses. Rows go to the controllers exactly as selected, without first merging the template's
 * fields.
 */
package com.md.mdcms.views;

import com.md.mdcms.MdPlugin;
import com.md.mdcms.controller.AddController;
import com.md.mdcms.controller.CopyController;
import com.md.mdcms.controller.DeleteController;
import com.md.mdcms.controller.DetailDataController;
import com.md.mdcms.controller.EditorController;
import com.md.mdcms.controller.FileSourceController;
import com.md.mdcms.controller.OptionListController;
import com.md.mdcms.dialogs.AddModelDialog;
import com.md.mdcms.model.FileExtension;
import com.md.mdcms.model.FileExtensionSystemType;
import com.md.mdcms.model.IModel;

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
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;

public class MdFileExtensionView extends MdFilterListView {
    
    /**
     * Part identifier, reused for state restore, the detail object, error reporting and dispose.
     */
    public static final String ID = "com.md.mdcms.views.MdFileExtensionView";

    /**
     * Created in makeActions and registered in fillActions, so they stay null until makeActions
     * has run.
     */
    private Action actionAdd;
    private Action actionCopy;
    private Action actionDelete;

    /**
     * Opens the system type table for the selected row; registered under the ERXALST key.
     */
    private Action actionFileExtensionSystemType;
    
    /**
     * Gives the superclass the same identifier as ID and installs an empty FileExtension as the
     * template model used by add and the option lists.
     */
    public MdFileExtensionView() {
        super("com.md.mdcms.views.MdFileExtensionView");
        g_tooltip = true;
        g_viewObject = new FileExtension();
    }
    
    public void init(IViewSite site) throws PartInitException {
        super.init(site);
    }

    /**
     * Restores the saved view state under this view's ID first, then runs the one-argument init,
     * which only delegates to the superclass.
     */
    public void init(IViewSite site, IMemento memento) throws PartInitException {
        
        restoreViewState(memento, ID);
        init(site);
    }

    /**
     * Writes the state that the memento init reads back when the view is next opened.
     */
    public void saveState(IMemento memento) {
        saveViewState(memento);
    }

    /**
     * This is a callback that will allow us to create the viewer and initialize
     * it.
     */
    public void createPartControl(Composite parent) {

        // The header and table must exist first, because tooltip support, listeners and the
        // context menu all attach to g_tableViewer.
        createStandardViewHeader(parent, 4);
        createStandardTableViewerTooltip(4, false, true);
        // JFace shows cell tooltips only once the viewer is enabled for tooltip support.
        ColumnViewerToolTipSupport.enableFor (g_tableViewer);
        hookListenersFavourites();

        // makeActions must come before contributeToActionBars and fillActions, which read the
        // action fields; in the other order they would register null actions.
        makeActions();
        hookContextMenu();
        contributeToActionBars();
        fillActions();
        setTableSelectionProvider();
        
        fetchOptionLists();
    }

    /**
     * Adds the inherited mouse and key listeners, then a selection listener that turns an accepted
     * left click into either a column-specific action or opening the row's detail.
     */
    protected void hookListenersFavourites() {
        
        hookMouseAndKeyListenersForTableViewer();
        g_tableViewer.addSelectionChangedListener(
                        new ISelectionChangedListener() {

             @Override           
             public void selectionChanged(SelectionChangedEvent event) {
                 setTableViewerSelection();
                 // Only clicks that leftMousePressOK accepts are acted on; any other selection
                 // change just updates the stored selection.
                 if (leftMousePressOK()) {
                     
                     IModel selectedObject = null;
                     try {
                         selectedObject = getSelectedObjectInView();
                         
                         boolean doNormalLeftMouseClick = true;
                         if ( selectedObject != null) {
                             Object actionObject = null;
                             
                             // If a column was clicked and doSelectColumnNameHandling returns a
                             // non-null object, that object is run as an IAction and the detail is
                             // not opened.
                             if (g_selectedColumnName != null) {
                                 actionObject = doSelectColumnNameHandling(selectedObject);
                             }
                             if (actionObject != null) {
                                 doNormalLeftMouseClick = false;
                                 ((IAction)actionObject).run();
                             }
                             if (doNormalLeftMouseClick) {
                                 // The detail is opened in the current tab, not a new one.
                                 selectedObject.setOpenInNewTab(false);
                                 processLeftMouseClick(selectedObject);
                             }
                         }
                     }
                     catch (Exception e) {
                         // selectedObject can still be null here if getSelectedObjectInView itself
                         // threw.
                         showErrorForDetailSelection(selectedObject,ID,e);
                     }
                     
                     // Cleared after every accepted click, even after an error, so that a later
                     // plain selection does not reuse the old column name.
                     g_selectedColumnName = null;
                 }
             }
         });
    }
    
    /**
     * Builds the detail model through DetailDataController, records this view's ID and secondary
     * id on it, opens it with FileSourceController, then puts focus back on the table. The
     * reflection exceptions of getDetailObject go to the caller, where the selection listener
     * reports them.
     */
    protected void processLeftMouseClick(IModel selectedObject) 
            throws InstantiationException, IllegalAccessException {
         
        IModel detailObject = DetailDataController.getDetailObject((selectedObject));
        detailObject.setListView(ID,g_secondaryId);     
        FileSourceController.openSpecial(detailObject);
        setFocus();
    }

    protected void contributeToActionBars() {
        // Puts refresh in the view's pull-down menu and leaves the toolbar to the superclass.
        IActionBars bars = getViewSite().getActionBars();
        fillLocalPullDown(bars.getMenuManager());
        fillLocalToolBar(bars.getToolBarManager());
    }

    private void fillLocalPullDown(IMenuManager manager) {
        manager.add(actionRefresh);
    }

    protected void fillLocalToolBar(IToolBarManager manager) {
        super.fillLocalToolBar(manager);
    }

    protected void makeActions() {
        
        super.makeActions();
        makeFavouritesAction();
        makeSortOrderActions();
        
        // Assigned after super.makeActions, so this definition is the one that fillLocalPullDown
        // and fillGlobalActions receive; it reloads the table with the current filter.
        actionRefresh = new Action() {
            
            public void run() {
                
                try {
                    refreshViewWithNewFilter();
                }
                catch (Exception e){
                    showErrorForAction(g_currentViewId,actionRefresh.getId(),e);
                }
            }
        };
        actionRefresh.setText("Refresh External Reference View");
        actionRefresh.setToolTipText("Refresh External Reference View");
        actionRefresh.setImageDescriptor(MdPlugin.getImageDescriptor("icons/refresh.gif"));

        actionFileExtensionSystemType = new Action() {
            
            public void run() {
                
                try {
                    // With no row selected, null is passed on as the trigger object.
                    IModel triggerObject = getSelectedObjectInView();
                    // Opens the system type table by its view ID with the selected row as trigger
                    // object; the string names the action for the call.
                    prepareAndOpenTableView(
                            FileExtensionSystemType.class,
                            "com.md.mdcms.views.MdFileExtensionSystemTypeView",
                            "actionFileExtensionSystemType", 
                            triggerObject);
                }
                catch (Exception e) {
                    showErrorForAction(ID,actionFileExtensionSystemType.getId(),e);
                }
            }
        };

        actionAdd = new Action() {
            
            public void run() {
                
                try {
                    
                    // The template's fields are overwritten with the trigger object's fields on
                    // every add, and transformKeys(true) adjusts the keys before preAdd sees them.
                    g_viewObject.setFields(g_viewObject.getTriggerObject().getFields());
                    g_viewObject.transformKeys(true);
                    IModel returnedModel = AddController.preAdd(g_viewObject, g_viewObject.getClass());
                    // A failed preAdd ends the action without opening a dialog.
                    if (!returnedModel.isOk()) {
                        return;
                    }
                    AddModelDialog amd = new AddModelDialog(g_parent.getShell(), returnedModel, "Add");
                    int result = amd.open();
                    // 0 is Window.OK in JFace, so the table is refreshed only when the dialog was
                    // confirmed and the model it returns reports success.
                    if (result == 0) {
                        returnedModel = amd.getModel();
                        if (returnedModel.isOk()) {
                            refresh();
                        }
                    }
                }
                catch (Exception e) {
                    showErrorForAction(ID,actionAdd.getId(),e);
                }
            }
        };
        
        actionCopy = new Action() {
            
            public void run() {
                
                try {
                    IModel selectedObject = getSelectedObjectInView();
                    if (selectedObject == null) {
                        return;
                    }
                    // The row goes to preCopy as selected, and the dialog edits the model that
                    // preCopy returns, not the row itself.
                    IModel returnedModel = CopyController.preCopy(selectedObject);
                    if (!returnedModel.isOk()) {
                        return;
                    }
                    AddModelDialog amd = new AddModelDialog(g_parent.getShell(), returnedModel, "Copy");
                    int result = amd.open();
                    if (result == 0) {
                        returnedModel = amd.getModel();
                        if (returnedModel.isOk()) {
                            refresh();
                        }
                    }
                }
                catch (Exception e) {
                    showErrorForAction(ID,actionCopy.getId(),e);
                }
            }
        };
        
        actionDelete = new Action() {
            
            public void run() {
                
                try {
        
                    IModel selectedObject = getSelectedObjectInView();
                    if ( selectedObject != null) {
                        
                        // preDelete leaves its verdict on the row itself, which is why isOk is
                        // then read from selectedObject and not from a return value.
                        DeleteController.preDelete(selectedObject);
        
                        if (selectedObject.isOk()) {
                            boolean rc = MessageDialog.openConfirm(
                                    g_tableViewer.getControl().getShell(),
                                    "Delete confirmation",
                                    "Are you sure you want to remove file extension " 
                                        + selectedObject.toString() + "?");
                            
                            if (rc) {  
                                
                                // Runs only after the user confirms; on success, editors for the
                                // row receive the CLOSE request and the table is reloaded.
                                DeleteController.postDeleteNew(selectedObject);
                                if (selectedObject.isOk()) {
                                    
                                    EditorController.editorRefresh(selectedObject,"CLOSE");
                                    refresh();
                                }
                            }
                        }
                    }
                }
                catch (Exception e) {
                    showErrorForAction(ID,actionDelete.getId(),e);
                }
            }
        };

    }

    /**
     * Registers the actions under keys in g_actionlist, including ERXALST for the system type
     * table. fillContextMenu passes that map to OptionListController. Only add, copy, delete and
     * refresh also go to fillGlobalActions.
     */
    protected void fillActions() {
        
        super.fillActions();
        g_actionlist.put("ADD", actionAdd);
        g_actionlist.put("COPY", actionCopy);
        g_actionlist.put("DELETE", actionDelete);
        g_actionlist.put("ERXALST", actionFileExtensionSystemType);

        fillGlobalActions(actionAdd, actionCopy, actionDelete, actionRefresh);
    }

    private void hookContextMenu() {
        
        MenuManager menuMgr = new MenuManager("#PopupMenu");
        // The menu is emptied before each showing, so the listener rebuilds it from the current
        // selection every time it opens.
        menuMgr.setRemoveAllWhenShown(true);
        menuMgr.addMenuListener(new IMenuListener() {
            public void menuAboutToShow(IMenuManager manager) {
                fillContextMenu(manager);
                setFocus();
            }
        });
        Menu menu = menuMgr.createContextMenu(g_tableViewer.getControl());
        g_tableViewer.getControl().setMenu(menu);
        // Registering with the site lets the workbench add contributed entries to this menu, with
        // the table as the selection provider.
        getSite().registerContextMenu(menuMgr, g_tableViewer);
    }

    /**
     * With a row selected, the menu is built for that row from the option items found under its
     * LIST_FUNCTION; with none, only the view-level options are offered. g_viewToPass is set
     * before either controller call.
     */
    private void fillContextMenu(IMenuManager manager) {
        
        setTableViewerSelection();
        g_viewToPass = this;
        
        IModel selectedObject = getSelectedObjectInView();

        if (selectedObject != null) {
            
            IModel objectToProcess = selectedObject;
            OptionListController.getOptionListForNew(
                g_actionlist, manager,
                g_viewObject,   objectToProcess,    null, null,
                g_optionlistItemsMap.get(objectToProcess.getLIST_FUNCTION()));

        } else {
            
            OptionListController.getOptionListFor(
                g_actionlist, manager,
                g_viewObject ,                  /* view object */
                null, null);
        }
    }

    
    /**
     * Also called after a detail opens and when the context menu appears, so keyboard focus
     * returns to the table.
     */
    public void setFocus() {
        g_tableViewer.getControl().setFocus();
    }

    /**
     * Passes the trigger object's session id and the properties editor id to the inherited dispose
     * before the superclass cleans up, so g_triggerObject must be set by then.
     */
    public void dispose() {
   
        String [] ids = {"com.md.mdcms.editor.PropertiesEditor"};
        dispose(ID, g_triggerObject.getSessionId(), ids);
        super.dispose();
    }
}
