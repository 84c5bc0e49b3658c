/*
 * Shows git webhook objects in a filterable table inside an Eclipse view, with a refresh action
 * and a context menu of option-list actions. The constructor picks the tooltip mode and a
 * GitWebhookObject as the view model. createPartControl then builds the header, filter and table,
 * and wires the listeners, menu, actions and action bars in that order. A row selection either
 * runs the action for a clicked link column, or swaps the row for a Level, ObjectAttribute, RFP,
 * Task, Project or Subtask model chosen by the clicked column, which is then opened.
 * g_selectedColumnName is read after each click and cleared at the end of that click.
 */
package com.md.mdcms.views;

import com.md.mdcms.MdPlugin;
import com.md.mdcms.controller.OptionListController;
import com.md.mdcms.model.GitWebhookObject;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.ITreeObject;
import com.md.mdcms.model.Level;
import com.md.mdcms.model.ObjectAttribute;
import com.md.mdcms.model.Project;
import com.md.mdcms.model.RFP;
import com.md.mdcms.model.SourceFileList;
import com.md.mdcms.model.Subtask;
import com.md.mdcms.model.Task;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;

public class MdGitWebhookObjectsView extends MdFilterListView {
    
    public static final String ID = "com.md.mdcms.views.MdGitWebhookObjectsView"; //$NON-NLS-1$

    /**
     * The constructor.
     */
    public MdGitWebhookObjectsView() {
        super(MdGitWebhookObjectsView.ID);
        // Because g_tooltip is set to true here, createPartControl takes the tooltip branch with
        // the column-aware selection listener.
        g_tooltip = true;
        // g_viewObject is the model that the filter, the context menu and the option-list lookup
        // are built from.
        g_viewObject = (IModel) new GitWebhookObject();
    }

    @Override
    public void init(IViewSite site) throws PartInitException {
        super.init(site);
    }

    public void init(IViewSite site, IMemento memento) throws PartInitException {
        // Saved view state is restored under this view's ID before the site is initialised.
        restoreViewState(memento, MdGitWebhookObjectsView.ID);
        init(site);
    }

    public void saveState(IMemento memento) {
        saveViewState(memento);
    }

    public void createPartControl(Composite parent) {

        // Prepare the SWT Table related GUI elements for display
        createStandardViewHeader(parent, 1);
        // The filter is built from a copy of the view model's fields and session, not from the
        // model itself.
        createFilterPart(new FilterModel(g_viewObject));

        if (g_tooltip) {
            // The tooltip table variant is paired with hookListenersTooltip, which handles link
            // columns; the other branch uses the plain listener.
            createStandardTableViewerTooltip(1, false, false);
            ColumnViewerToolTipSupport.enableFor(g_tableViewer);
            hookListenersTooltip(); // this variant of hooking gives tool tips
        } else {
            createStandardTableViewer(1, false);
            hookListeners();
        }

        // This setup depends on its order. The menu needs g_tableViewer, which exists only after
        // the table is created. fillActions stores actionRefresh, so makeActions must run first.
        // contributeToActionBars adds actionRefresh to the pull-down menu, so it also needs the
        // actions made.
        hookContextMenu();
        makeActions();
        fillActions();
        
        contributeToActionBars();

        setTableSelectionProvider();
        fetchOptionLists();
    }
    
    
    /**
     * FilterModel is the source list behind the filter part, carrying the field mapping, fields
     * and session id of the model it is given.
     */
    protected class FilterModel extends SourceFileList {

        private static final long serialVersionUID = 1L;

        public FilterModel(IModel sourceModel) {
            // The field mapping is computed by the enclosing view from the source model.
            this.fieldMapping = MdGitWebhookObjectsView.this.createFieldMapping(sourceModel);
            setFields(sourceModel.getFields());
            setSessionId(sourceModel.getSessionId());
        }
    }

    protected void fillActions() {
        super.fillActions();
        // The key "REFRESH" puts the refresh action into g_actionlist, the map that
        // fillContextMenu passes to OptionListController.
        g_actionlist.put("REFRESH", actionRefresh);  //$NON-NLS-1$

        // Only the refresh slot of the global actions is filled; the other three are passed as
        // null.
        fillGlobalActions(null, null, null, actionRefresh);
    }
    
    protected void hookListenersTooltip() {

        hookMouseAndKeyListenersForTableViewer();

        // Add listener to detect selection events
        // and take appropriate action
        g_tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
            
            public void selectionChanged(SelectionChangedEvent event) {
                
                IModel selectedObject = null;
                
                // The rest of the handling runs only when leftMousePressOK() reports a left press,
                // so other selection changes are ignored here.
                if (leftMousePressOK()) {
                    try {
                        Object actionObject;

                        // The table selection is synchronised first, so getSelectedObjectInView
                        // returns the row just clicked.
                        setTableViewerSelection();
                        selectedObject = getSelectedObjectInView();
                        boolean doNormalLeftMouseClick = false;
                        actionObject = null;
                        if (selectedObject != null){
                            // doSelectColumnNameHandling yields an action for a link column, or
                            // null; a non-null result is cast to IAction and run in place of the
                            // normal click.
                            actionObject = doSelectColumnNameHandling(selectedObject);
                        }
                        if (actionObject != null) {
                            doNormalLeftMouseClick = false;
                            ((IAction) actionObject).run();   // Click on link column
                        } else
                            doNormalLeftMouseClick = true;
                        
                        // Check to see if we clicked on a link column
                        if (g_selectedColumnName != null) {
                            // Each matching column replaces selectedObject with a new model of the
                            // linked type, filled from the row by setModel. For MDRFP, MDTASK and
                            // MDSTSK a value of "0" skips the swap, as does an empty MDPROJ. For
                            // example, a click on MDTASK holding "0" keeps the webhook row as the
                            // object to open.
                            if (g_selectedColumnName.equals("MDLVL")) { //$NON-NLS-1$
                                IModel newSelectedObject;
                                newSelectedObject = new Level();
                                newSelectedObject.setModel(selectedObject);
                                selectedObject = newSelectedObject;
                            } else if (g_selectedColumnName.equals("MDOBJA")) { //$NON-NLS-1$
                                IModel newSelectedObject;
                                newSelectedObject = new ObjectAttribute();
                                newSelectedObject.setModel(selectedObject);
                                selectedObject = newSelectedObject;
                            } else if (g_selectedColumnName.equals("MDRFP") //$NON-NLS-1$
                                    && !selectedObject.getFieldValue("MDRFP").equals("0")) { //$NON-NLS-1$
                                IModel newSelectedObject;
                                newSelectedObject = new RFP();
                                newSelectedObject.setModel(selectedObject);
                                selectedObject = newSelectedObject;
                            } else if (g_selectedColumnName.equals("MDTASK") //$NON-NLS-1$
                                    && !selectedObject.getFieldValue("MDTASK").equals("0")) { //$NON-NLS-1$
                                IModel newSelectedObject;
                                newSelectedObject = new Task();
                                newSelectedObject.setModel(selectedObject);
                                selectedObject = newSelectedObject;
                            } else if (g_selectedColumnName.equals("MDPROJ") //$NON-NLS-1$
                                    && !selectedObject.getFieldValue("MDPROJ").equals("")) { //$NON-NLS-1$
                                IModel newSelectedObject;
                                newSelectedObject = new Project();
                                newSelectedObject.setModel(selectedObject);
                                selectedObject = (ITreeObject) newSelectedObject;
                            } else if (g_selectedColumnName.equals("MDSTSK") //$NON-NLS-1$
                                    && !selectedObject.getFieldValue("MDSTSK").equals("0")) { //$NON-NLS-1$
                                IModel newSelectedObject;
                                newSelectedObject = new Subtask();
                                newSelectedObject.setModel(selectedObject);
                                selectedObject = (ITreeObject) newSelectedObject;
                           }
                        }
                        // Now, process as left click on row object after back-level logic above
                        if (doNormalLeftMouseClick && selectedObject != null)  {
                            selectedObject.setOpenInNewTab(false);
                            processNormalLeftMouseClick(selectedObject);
                        }
                    }
                    catch (Exception ex) {
                        // Any failure in the handling is reported with the selected object, which
                        // may still be null.
                        showErrorForDetailSelection(selectedObject, ID, ex);
                    }
                    // Clearing the column name stops a later selection from reusing a stale
                    // column.
                    g_selectedColumnName = null;
                    setFocus();
                }
            }
        });
       
    }
    
    /**
     * This is the plain variant: it opens the selected row directly, with no column lookup and no
     * model swap.
     */
    protected void hookListeners() {

        hookMouseAndKeyListenersForTableViewer();

        // Add listener to detect selection events
        // and take appropriate action
        g_tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                IModel selectedObject = null;
                // Process left mouse click event
                if (leftMousePressOK()) {
                    try {
                        setTableViewerSelection();
                        selectedObject = getSelectedObjectInView();
                        if (selectedObject != null) {
                            selectedObject.setOpenInNewTab(false);
                            processNormalLeftMouseClick(selectedObject);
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
    
    private void hookContextMenu() {
        MenuManager menuMgr = new MenuManager("#PopupMenu"); //$NON-NLS-1$
        // Because the menu is emptied each time it is shown, fillContextMenu rebuilds it for the
        // current selection.
        menuMgr.setRemoveAllWhenShown(true);
        menuMgr.addMenuListener(new IMenuListener() {
            public void menuAboutToShow(IMenuManager manager) {
                fillContextMenu(manager);
            }
        });
        Menu menu = menuMgr.createContextMenu(g_tableViewer.getControl());
        g_tableViewer.getControl().setMenu(menu);
        // Registering the menu with the site lets other contributions be added to it for this
        // viewer.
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

        // With a selected row, the menu offers actions for that object, using the option-list
        // items stored under the view model's LIST_FUNCTION. With no selection, it offers the
        // general list for the view model.
        setTableViewerSelection();
        IModel selectedObject = getSelectedObjectInView();
        if (selectedObject != null) {
            OptionListController.getOptionListForNew(g_actionlist, manager, g_viewObject, getSelectedObjectInView(), null, null, g_optionlistItemsMap.get(g_viewObject.getLIST_FUNCTION()));
        } else {
            OptionListController.getOptionListFor(g_actionlist, manager, g_viewObject, null, null);      
        }
    }

    protected void fillLocalToolBar(IToolBarManager manager) {
        super.fillLocalToolBar(manager);
    }

    protected void makeActions() {

        super.makeActions();
        super.makeSortOrderActions();
        makeViewEditActions();

        // Refresh reruns the current filter, and any error is reported against this view and the
        // action's id.
        actionRefresh = new Action() {
            public void run() {
                try {
                    refreshViewWithNewFilter();
                } catch (Exception e) {
                    showErrorForAction(ID, actionRefresh.getId(), e);
                }
            }
        };

        actionRefresh.setText("Refresh Git Webhook Objects View");  //$NON-NLS-1$
        actionRefresh.setToolTipText("Refresh Git Webhook Objects View");  //$NON-NLS-1$
        actionRefresh.setImageDescriptor(MdPlugin.getImageDescriptor("icons/refresh.gif")); //$NON-NLS-1$
    }
    
    public void setFocus() {
        g_tableViewer.getControl().setFocus();
    }
    
    /**
     * Before the superclass disposal, the inherited dispose gets this view's ID, the trigger
     * object's session id and the properties editor ID.
     */
    public void dispose() {
        String[] ids = {"com.md.mdcms.editor.PropertiesEditor"}; //$NON-NLS-1$
        dispose(MdGitWebhookObjectsView.ID, g_triggerObject.getSessionId(), ids);
        super.dispose();
    }
}
