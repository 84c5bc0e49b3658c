/*
 * Lists records waiting to be received, with filter fields, single-line fields and a table.
 * Changing the FTRNF filter combo refreshes the view at once through a modify listener. That
 * listener is detached around each programmatic refresh or filter reset, so those changes do not
 * set off refreshes of their own. The receive action submits the selected row together with the
 * current filter data, waits one second and then refreshes. A clear-and-refresh mouse adapter
 * resets every filter field and then reloads.
 */
package com.md.mdcms.views;

import com.md.mdcms.FilterHandler;
import com.md.mdcms.MdUtil;
import com.md.mdcms.controller.ModelController;
import com.md.mdcms.controller.OptionListController;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Model;
import com.md.mdcms.model.RFPReceive;

import java.util.HashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.wb.swt.SWTResourceManager;

public class MdRFPReceiveView extends MdFilterListView {
    
    protected static Logger LOG = LogManager.getLogger(MdRFPReceiveView.class);
    
    public static final String ID = "com.md.mdcms.views.MdRFPReceiveView";   
 
    /**
     * Built once in initializeModifyListener, then added to and removed from the FTRNF combo by
     * attachControlListener and removeControlListener, so it must exist before the first attach.
     */
    private ModifyListener    g_ftrnfModifyListener; 
    
    /**
     * Registered under "RCVRDET" in fillActions.
     */
    private Action            actionReceive;
    
    private class FilterModel extends Model
    {
        private static final long serialVersionUID = 1L;

        public FilterModel(IModel sourceObject)
        {
            // Empty map: for this view the filter field names match the model's field names.
            this.fieldMapping = new HashMap<>();
            
            this.setFields(sourceObject.getFields());
            this.setSessionId(sourceObject.getSessionId());
        }
    }      
    
    public MdRFPReceiveView() {
        
        super(ID);
        // Selects the tooltip table and hookListenersTooltip branch in createPartControl.
        g_tooltip = true;
            
        g_viewObject = new RFPReceive();
    }

    @Override
    public void init(IViewSite site) throws PartInitException {
        super.init(site);
    }

    @Override
    public void init(IViewSite site, IMemento memento) throws PartInitException {
       super.restoreViewState(memento, ID);

       init(site);
    }

    @Override
    public void saveState(IMemento memento) {
       super.saveViewState(memento);
    }
        
    /**
     * Create contents of the view part.
     * @param parent
     */
    @Override
    public void createPartControl(Composite parent) {
       
       // Header built with one column, the same value later given to the table viewer.
       createStandardViewHeader(parent, 1);

       /**
        * Set the background color for the entire client area
        */
       parent.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));      
       
       // The clear-and-refresh adapter is assigned ahead of the filter part.
       createMouseAndRefreshAdapters();
       
       createFilterPart(new FilterModel(g_viewObject));
       
       // The listener is created before it is attached. The attach needs the FTRNF combo that
       // createFilterPart placed in g_uiFilterObjects.
       initializeModifyListener();
       attachControlListener();

       /**
        * Initialize the single-line fields during the construction of the frame
        * depending on the style bit for single field views. These fields are in
        * addition to the table viewer loaded below
        */
       int numberOfColumns = 2;
       // Two columns of single-line fields are laid out between the filter part and the table.
       initSingleFields(numberOfColumns, false);
       
       if (g_tooltip) {
           
           createStandardTableViewerTooltip(1, false, true);
           
           // Needs to be enabled after icons and color have been set           
           ColumnViewerToolTipSupport.enableFor(g_tableViewer);

           hookListenersTooltip();
       }
       else {
           
           createStandardTableViewer(1, true);

           hookListeners();
       }

       makeActions();
       fillActions();
       
       hookContextMenu();
       contributeToActionBars();
       
       setTableSelectionProvider();
       
       fetchOptionLists();
       setFocus();
    }
    
    private void initializeModifyListener() {
        
        g_ftrnfModifyListener = new ModifyListener() {
            
            @Override
            public void modifyText(ModifyEvent event) {
                
                // actionRefresh is read when the event fires, not here, so it only has to be set
                // by makeActions before the first edit.
                actionRefresh.run();
            }
        };
    }
    
    private void createMouseAndRefreshAdapters() {
        
        // Detaches the FTRNF listener while clearing, so that resetting that combo does not start
        // a second refresh on top of the explicit one, then attaches it again.
        g_mouseClearAndRefreshAdapter = new MouseAdapter() {
            @Override
            public void mouseDown(MouseEvent e) {

                removeControlListener();
                
                clearFilter();
                refreshViewWithNewFilter();
                
                attachControlListener();
            }
        };
    }
    
    /**
     * Clear out each filter field
     */
    @Override
    protected void clearFilter() {
        
        // Text fields are emptied, combos reset and check buttons unselected. Filter objects of
        // any other type are left unchanged.
        for ( Object obj : g_uiFilterObjects ) {

            if ( obj instanceof Text ) {
                ((Text) obj).setText("");
            }
            else if ( obj instanceof Combo ) {
                
                /**
                 * If the combo is FTRNF, select index 1
                 * 
                 * Otherwise, set it to empty with the choose option
                 */
                Combo combo = (Combo) obj;
                // Each combo must carry a "fieldId" data value, since it is compared with equals
                // right away.
                String fieldId = (String) combo.getData("fieldId");
                
                if ( fieldId.equals("FTRNF") ) {
                    
                    // FTRNF is never reset to index 0. For example, after a clear it shows entry 1
                    // while every other combo shows entry 0.
                    combo.select(1);
                }
                else {
                    combo.select(0);
                }
            }
            else if ( obj instanceof Button ) {
                ((Button) obj).setSelection(false);
            }
        }
    }

    private void attachControlListener() {
        
        // Finds the filter control whose field id is "FTRNF". Nothing is attached when it is
        // missing or is not a combo.
        Object filterObject = FilterHandler.getFilterObject(g_uiFilterObjects, "FTRNF");
        
        if ( filterObject != null && filterObject instanceof Combo ) {
            
            Combo combo = (Combo) filterObject;
            // The attach and remove calls are paired around each refresh and clear, keeping the
            // listener on the combo between them.
            combo.addModifyListener(g_ftrnfModifyListener);
        }
    }
    
    private void removeControlListener() {
        
        Object filterObject = FilterHandler.getFilterObject(g_uiFilterObjects, "FTRNF");
        
        if ( filterObject != null && filterObject instanceof Combo ) {
            
            Combo combo = (Combo) filterObject;
            combo.removeModifyListener(g_ftrnfModifyListener);       
        } 
    }

    @Override
    protected void fillActions() {
        
        // Only these two keys are put here. The context menu offers options whose codes match
        // these keys.
        g_actionlist.put("REFRESH", actionRefresh);
        g_actionlist.put("RCVRDET", actionReceive);
    }

    /**
     * Add any listeners and render methods to the options/buttons of the table viewer
     */
    protected void hookListeners() {

        // Mouse and key listeners are hooked before the selection listener, as in the tooltip
        // variant.
        hookMouseAndKeyListenersForTableViewer();

        g_tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {

            @Override
            public void selectionChanged(SelectionChangedEvent event) {

                IModel selectedObject = null;

                if (leftMousePressOK()) {
                }
            }
        });
    }
    
    /**
     * Attach listeners and render methods to the options/buttons of the table viewer
     */
    protected void hookListenersTooltip() {

        hookMouseAndKeyListenersForTableViewer();
        
        g_tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {

            @Override
            public void selectionChanged(SelectionChangedEvent event) {
                
                IModel selectedObject = null;
                
                if ( leftMousePressOK() ) {
                    
                    try {
                        
                        // Get the selected row in the viewer
                        setTableViewerSelection();
                        
                        boolean doNormalLeftMouseClick = false;
                        
                        //----------------------------------------
                        // Check to see if tooltip processing is
                        // required for this field
                        //----------------------------------------
                        Object actionObject = null;
                        selectedObject = getSelectedObjectInView();
                        
                        if ( selectedObject != null ) {
                            
                            // Returns the action for the clicked column, or null when the column
                            // has none.
                            actionObject = doSelectColumnNameHandling(selectedObject);
                        }
                        
                        //----------------------------------------
                        // Tooltip processing IS required, execute
                        // the action with the URL
                        //----------------------------------------
                        if ( actionObject != null ) {
                            
                            // A column action replaces row processing for this click.
                            doNormalLeftMouseClick = false;
                            
                            // Execute the action for the clicked on URL tooltip
                            ((IAction) actionObject).run();
                        }
                        
                        //----------------------------------------
                        // Start normal field processing
                        //----------------------------------------
                        if ( doNormalLeftMouseClick ) {
                        
                            selectedObject.setOpenInNewTab(false);
                        }
                        
                    }
                    catch (Exception ex) {
                        showErrorForDetailSelection(selectedObject, ID, ex);
                    }
                    
                    // Reset after every click, including failed ones, so a stale column name is
                    // not used next time.
                    g_selectedColumnName = null;
                    setFocus();
                }
            }
        });      
    }

    /**
     * Hook method the open the context menu for a right click
     */
    private void hookContextMenu() {

        MenuManager menuMgr = new MenuManager("#PopupMenu");
        // The menu is emptied before each display, so its entries always match the row selected at
        // right-click time.
        menuMgr.setRemoveAllWhenShown(true);

        menuMgr.addMenuListener(new IMenuListener() {

            @Override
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

    /**
     * Fill the options for the right click option context menu
     * @param manager
     */
    private void fillContextMenu(IMenuManager manager) {

        // Get the record selected in the table
        setTableViewerSelection();
        IModel selectedObject = getSelectedObjectInView();

        if (selectedObject != null) {

            // With a selected row, the options come from the items cached for the view object's
            // list function.
            OptionListController.getOptionListForNew(g_actionlist, manager, g_viewObject, selectedObject, null, null,
                    g_optionlistItemsMap.get(g_viewObject.getLIST_FUNCTION()));
        }
        else {

                // Right click without a selected row still offers view-level options.
                OptionListController.getOptionListFor(g_actionlist, manager, g_viewObject, null, null);
        }
    }
        
    @Override
    protected void fillLocalToolBar(IToolBarManager manager) {

        super.fillLocalToolBar(manager);
    }

    @Override
    protected void makeActions() {      
        super.makeActions();

        super.makeSortOrderActions();       
        
        // Cleared after the base actions are made, so this view has no filter-field choose action.
        actionFilterFieldChoose = null;
        
        makeViewEditActions();
        
        // Submits the selected row with the current filter values, then reloads the list.
        actionReceive = new Action() {

            @Override
            public void run() {

                try {

                    // Set the record selected in the table to the IModel object 
                    IModel model = getSelectedObjectInView();

                    // Carry over the filter data
                    model.putFieldsFrom(g_viewObject);

                    // Sends the row with request code "SUBMIT".
                    ModelController.processRequestCode(model, "SUBMIT", false);
                    
                    // Wait before refreshing so the submitted request can complete
                    Thread.sleep(1000L);
                    
                    refresh();
                }
                catch (Exception e) {
                    
                    showErrorForAction(ID, actionReceive.getId(), e);
                }
            }
        };
        
        // The FTRNF listener is detached while the view reloads, so changes made to that combo
        // during the reload do not start another refresh.
        actionRefresh = new Action() {
            @Override
            public void run() {
                
                try {
                    
                    removeControlListener();
                    
                    refreshViewWithNewFilter();

                    attachControlListener();

                } catch (Exception e) {
                    showErrorForAction(ID, actionRefresh.getId(), e);
                }
            }
        };
        // Label and tooltip are built from the view name looked up by ID.
        actionRefresh.setText("Refresh " + MdUtil.getViewName(ID));
        actionRefresh.setToolTipText("Refresh " + MdUtil.getViewName(ID));
        actionRefresh.setImageDescriptor(refreshDescriptor);
    }
    
    @Override
    public void setFocus() {
        // Relies on createPartControl having built the table.
        g_tableViewer.getControl().setFocus();
    }

    @Override
    public void dispose() {
                
        super.dispose();
    }
}
