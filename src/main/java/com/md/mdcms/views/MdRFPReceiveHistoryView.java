/*
 * Shows receive-history records in a filterable table view, with a filter part above the table and
 * per-row actions in a context menu and the view's action bars. The constructor fixes the view's
 * model object and turns on tooltip mode. createPartControl then builds the header, filter part,
 * table and listeners, then actions, menus and option lists, in that order. A left click either
 * runs the action tied to the clicked tooltip column or does the normal row processing. The
 * spoolfile action turns the selected row into a spoolfile list and opens it in a separate view.
 */
package com.md.mdcms.views;

import com.md.mdcms.MdPlugin;
import com.md.mdcms.controller.ListDataController;
import com.md.mdcms.controller.OptionListController;
import com.md.mdcms.controller.ViewController;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Model;
import com.md.mdcms.model.RFPReceiveHistory;
import com.md.mdcms.model.Spoolfile;

import java.util.Arrays;
import java.util.HashMap;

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

public class MdRFPReceiveHistoryView extends MdFilterListView {

   /**
    * Part id passed to the base class and reused as the memento key, the error-report source and
    * the dispose key.
    */
   public static final String ID = "com.md.mdcms.views.MdRFPReceiveHistoryView";   
      
   /**
    * Created in makeActions and registered under "SPLFLST" in fillActions, so it stays null until
    * makeActions has run.
    */
   private Action        actionSpoolfiles;
   
   /**
    * Filter model built from the view object: it takes over its fields and session id and adds a
    * map from field-table names to the field names the model really uses.
    */
   private class FilterModel extends Model
   {
       private static final long serialVersionUID = 1L;

       public FilterModel(IModel sourceObject)
       {
           // Each entry maps one field-table name to the list of actual names, e.g. "MDAGP" maps
           // to the one-element list ["FAGP"].
           this.fieldMapping   = new HashMap<>();
           
           // field table names that differ from actual field names
           this.fieldMapping.put("MDAGP", Arrays.asList(new String[] {"FAGP"}));
           this.fieldMapping.put("MDLVL", Arrays.asList(new String[] {"FLVL"}));
           this.fieldMapping.put("DQRLOC", Arrays.asList(new String[] {"FRLOC"}));
           
           // Taking the source's fields and session id lets filter values be read against the same
           // record layout and session as the listed rows.
           this.setFields(sourceObject.getFields());
           this.setSessionId(sourceObject.getSessionId());
       }
   }       

   public MdRFPReceiveHistoryView()
   {
       super(ID);
       // With this set to true, createPartControl takes the tooltip table and hookListenersTooltip
       // branch rather than hookListeners.
       g_tooltip = true;
       
       // Must be set before createPartControl, because the filter model, the context menu and the
       // option-list lookup all read g_viewObject.
       g_viewObject = new RFPReceiveHistory();
   }

   @Override
   public void init(IViewSite site) throws PartInitException {
       super.init(site);
   }

   @Override
   public void init(IViewSite site, IMemento memento) throws PartInitException {
      // Saved state is read under this view's ID before the site is initialised, so the restored
      // values are in place before the controls are built.
      super.restoreViewState(memento, ID);
      
      init(site);
   }

   @Override
   public void saveState(IMemento memento) {
      // Stores the view state so that init(site, memento) can read it back on the next start.
      super.saveViewState(memento);
   }
      
   /**
    * Create contents of the view part.
    * @param parent
    */
   @Override
   public void createPartControl(Composite parent) {
      
      createStandardViewHeader(parent, 4);
      
      // The filter part is built before the table so the filter fields sit above it.
      createFilterPart(new FilterModel(g_viewObject));
      
      if (g_tooltip) {
          
          // Table viewer with tooltips. The same value 4 is passed here as to the header above.
          createStandardTableViewerTooltip(4, false, true);
          
          // Needs to be enabled after icons and color have been set           
          ColumnViewerToolTipSupport.enableFor(g_tableViewer);

          // Listeners can only be hooked once g_tableViewer exists.
          hookListenersTooltip();
      }
      else {
          
          createStandardTableViewer(4, true);

          hookListeners();
      }

      // makeActions must come before fillActions, since fillActions stores the action references
      // and would otherwise register nulls.
      makeActions();
      fillActions();
      
      // The context menu and action bars use the actions just made and the table control.
      hookContextMenu();
      contributeToActionBars();
      
      setTableSelectionProvider();
      
      fetchOptionLists();
      setFocus();
   }

   @Override
   protected void fillActions() {
           
       // The base entries go in first. The puts below replace any base entry with the same key.
       super.fillActions();

       // add the actions needed by the view
       g_actionlist.put("REFRESH", actionRefresh);
       g_actionlist.put("RFPLST", actionRFPList);
       g_actionlist.put("SPLFLST", actionSpoolfiles);

       // only local toolbar actions should be shown in global action bar
       fillGlobalActions(null, null, null, actionRefresh);
   }

    /**
    * Add any listeners and render methods to the options/buttons of the table viewer
    */
   protected void hookListeners() {
       
       hookMouseAndKeyListenersForTableViewer();
       
       // Plain-mode click handling: no tooltip column check, every valid left click goes straight
       // to normal row processing.
       g_tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {

           @Override
           public void selectionChanged(SelectionChangedEvent event) {
               
               IModel selectedObject = null;
               
               if ( leftMousePressOK() ) {
                   
                   try {
                       
                       // Get the selected row in the viewer
                       setTableViewerSelection();
                       
                       //----------------------------------------
                       // Start normal field processing
                       //----------------------------------------
                       selectedObject = getSelectedObjectInView();
                       
                       // An empty selection is skipped quietly, with no error shown.
                       if ( selectedObject != null ) {
                           
                           // The row is opened in the current tab, not a new one.
                           selectedObject.setOpenInNewTab(false);
                           processNormalLeftMouseClick(selectedObject);
                           setFocus();
                       }
                   }
                   catch (Exception ex) {
                       // Any failure in the selection or click processing is reported against this
                       // row and view instead of being passed on to the viewer.
                       showErrorForDetailSelection(selectedObject, ID, ex);
                       return;
                   }
               }           
           }
       });
   }
   
   /**
    * Attach listeners and render methods to the options/buttons of the table viewer
    */
   protected void hookListenersTooltip() {

       hookMouseAndKeyListenersForTableViewer();
       
       // Tooltip-mode click handling: the clicked column may carry its own action, which replaces
       // normal row processing for that click.
       g_tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {

           @Override
           public void selectionChanged(SelectionChangedEvent event) {
               
               IModel selectedObject = null;
               
               if ( leftMousePressOK() ) {
                   
                   try {
                       
                       // Get the selected row in the viewer
                       setTableViewerSelection();
                       
                       boolean doNormalLeftMouseClick = true;
                       
                       //----------------------------------------
                       // Check to see if tooltip processing is
                       // required for this field
                       //----------------------------------------
                       Object actionObject = null;
                       selectedObject = getSelectedObjectInView();
                       
                       if ( selectedObject != null ) {
                           
                           // Returns an action for the clicked column, or null when the column has
                           // none. That result decides which branch runs below.
                           actionObject = doSelectColumnNameHandling(selectedObject);
                       }
                       
                       //----------------------------------------
                       // Tooltip processing IS required, execute
                       // the action with the URL
                       //----------------------------------------
                       if ( actionObject != null ) {
                           
                    	   // A column action was found, so the row's normal click processing is
                    	   // skipped for this click.
                    	   doNormalLeftMouseClick = false;
                           
                           // Execute the action for the clicked on URL tooltip
                           ((IAction) actionObject).run();
                       }
                       
                       //----------------------------------------
                       // Start normal field processing
                       //----------------------------------------
                       if ( doNormalLeftMouseClick && selectedObject != null ) {
                       
                           selectedObject.setOpenInNewTab(false);
                           processNormalLeftMouseClick(selectedObject);
                       }
                       
                   }
                   catch (Exception ex) {
                       showErrorForDetailSelection(selectedObject, ID, ex);
                   }
                   
                   // Cleared after every click, error or not, so the next click does not see the
                   // previous column.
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
       // The menu is emptied before each display so that fillContextMenu rebuilds it from the
       // current selection.
       menuMgr.setRemoveAllWhenShown(true);
       
       menuMgr.addMenuListener(new IMenuListener() {
           
           @Override
           public void menuAboutToShow(IMenuManager manager) {
               fillContextMenu(manager);
           }
       });
       
       Menu menu = menuMgr.createContextMenu(g_tableViewer.getControl());
       g_tableViewer.getControl().setMenu(menu);
       // Registering with the site lets the workbench add its own contributions to this table's
       // menu.
       getSite().registerContextMenu(menuMgr, g_tableViewer);
   }

   private void contributeToActionBars() {
       
       IActionBars bars = getViewSite().getActionBars();
       // The pull-down menu gets only refresh. The toolbar is filled by the base class.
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
       // Null when the right click was not on a row.
       IModel selectedObject = getSelectedObjectInView();
       
       if ( selectedObject != null ) {
           
           // With a row, the options come from the option-list items cached for the view object's
           // list function and are matched against g_actionlist keys.
           OptionListController.getOptionListForNew(
                   g_actionlist, 
                   manager, 
                   g_viewObject, 
                   selectedObject, 
                   null,
                   null,   // parent view when the right click is coming from a view
                   g_optionlistItemsMap.get(g_viewObject.getLIST_FUNCTION()));
       }
       else {
           
           // * *********************************************** *
           // * Right click without a row selected IS allowed   *
           // * for processing.                                 *
           // * *********************************************** *
           
           OptionListController.getOptionListFor(g_actionlist, manager, g_viewObject, null, null);
       }
   }
      
   @Override
   protected void fillLocalToolBar(IToolBarManager manager) {
      super.fillLocalToolBar(manager);
   }

   @Override
   protected void makeActions() {      
       // Base actions, sort-order actions and view-edit actions are made first. The actions below
       // are then built on top of them.
       super.makeActions();
       
       super.makeSortOrderActions();       

       makeViewEditActions();

       // Re-reads the list using the current filter values. A failure is shown as an error, not
       // thrown.
       actionRefresh = new Action() {
           @Override
           public void run() {
               
               try {
                            
                   refreshViewWithNewFilter();
               
               } catch (Exception e) {
                   showErrorForAction(ID, actionRefresh.getId(), e);
               }
           }
       };
       actionRefresh.setText("Refresh Distribution Queue View");
       actionRefresh.setToolTipText("Refresh Distribution Queue View");
       actionRefresh.setImageDescriptor(MdPlugin.getImageDescriptor("icons/refresh.gif"));
       
       // =======================  
       // Spoolfiles Action   
       // =======================
       actionSpoolfiles = new Action() {
           @Override
           public void run() {
                
               try {
                   
                   IModel selectedObject = getSelectedObjectInView();

                   // A new model object is used, so the selected row itself is not changed by the
                   // field values set below.
                   IModel modelObject = new RFPReceiveHistory();
                   
                   modelObject.setModel(selectedObject);
                   
                   // Marks the query as received and not sent, with MDAGP empty and MDRFP zero,
                   // before the spoolfile list is loaded.
                   modelObject.setFieldValue("RFPRCV", "true");
                   
                   modelObject.setFieldValue("MDAGP", "");
                   modelObject.setFieldValue("MDRFP", "0");
                   modelObject.setFieldValue("RFPSND", "false");

                   // Loads the list of Spoolfile records matching the prepared model.
                   IModel listObject = ListDataController.loadBasicList(modelObject, Spoolfile.class);
                   
                   // The secondary id from the list keeps one spoolfile view instance per distinct
                   // list.
                   ViewController.openView("com.md.mdcms.views.MdSpoolfileView", listObject.getSecondaryIdExtended(), listObject);
               }
                catch (Exception ex) {
                   // A missing selection or a failed load ends up here and is shown against the
                   // current view and this action.
                   showErrorForAction(g_currentViewId, actionSpoolfiles, ex);
                }
           }
       };
   }
   
   @Override
   public void setFocus() {
       // Relies on createPartControl having built the table.
       g_tableViewer.getControl().setFocus();
   }

   @Override
   public void dispose() {
       
       String[] ids = {"com.md.mdcms.editor.PropertiesEditor"};
       
       // The view id, the trigger object's session and the property editor id are passed to the
       // base dispose helper before the part itself is disposed. g_triggerObject must be non-null
       // here.
       dispose(ID, g_triggerObject.getSessionId(), ids);       
       super.dispose();
   }
}
