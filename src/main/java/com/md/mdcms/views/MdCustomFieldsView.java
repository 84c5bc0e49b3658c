/*
 * Lists custom fields and offers refresh, add, copy and delete. It also opens related views: the
 * dropdown entries of a field, and the project types and task types that use it. The actions are
 * created in makeActions, stored under option codes in g_actionlist by fillActions, and turned
 * into context-menu items by OptionListController. Selecting a row opens its details through the
 * base class's normal left-click handling. A successful delete also closes the linked editor and
 * removes two stored lists for the session. dispose closes the linked properties editors for this
 * view and session before the base class cleans up.
 */
package com.md.mdcms.views;

import com.md.mdcms.MdPlugin;
import com.md.mdcms.MdStore;
import com.md.mdcms.controller.AddController;
import com.md.mdcms.controller.CopyController;
import com.md.mdcms.controller.DeleteController;
import com.md.mdcms.controller.EditorController;
import com.md.mdcms.controller.OptionListController;
import com.md.mdcms.dialogs.AddModelDialog;
import com.md.mdcms.model.CustomFields;
import com.md.mdcms.model.CustomFieldsDdl;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.ProjectTypesUsingCustomField;
import com.md.mdcms.model.TaskTypesUsingCustomField;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;

/**
 * Custom Fields View
 *
 */
public class MdCustomFieldsView extends MdListView2 {
	
	/**
	 * The ID of the view as specified by the extension.
	 */
	public static final String ID = "com.md.mdcms.views.MdCustomFieldsView";
	
	/**
	 * Built in makeActions and put into g_actionlist and the global handlers by fillActions, so
	 * they are null until makeActions has run.
	 */
	private Action actionAdd;
	private Action actionCopy;
	private Action actionDelete;
	private Action actionDdlEntries;
	private Action actionProjectTypesUsingField;
	private Action actionTaskTypesUsingField;	
	
	/**
	 * The constructor.
	 */
	public MdCustomFieldsView() 
	{
		super(ID);
	    // The model object supplies the view's data and permissions; it is set in the constructor
	    // so that createPartControl can use it.
	    g_viewObject = new CustomFields();
	}

	//************************************
	@Override
	public void init(IViewSite site) throws PartInitException 
	{
        super.init(site);
	}
	
	public void init(IViewSite site, IMemento memento) throws PartInitException 
	{
        // The saved state for this ID is restored before the normal init(site) runs.
        restoreViewState(memento, ID); 
        init(site);
    }
	
    public void saveState(IMemento memento) 
    {
    	// Counterpart of restoreViewState in init(site, memento).
    	saveViewState(memento);
    }

	/**
	 * This is a callback that will allow us
	 * to create the viewer and initialize it.
	 */
	public void createPartControl(Composite parent)
	{		
		createStandardViewHeader(parent, 4);
    	// 4 columns, the same count as the header.
    	createStandardTableViewer( 4, false);
    	
    	// makeActions must come before fillActions, which stores the action fields and would store
    	// nulls otherwise.
    	makeActions();
    	
    	fillActions();
		hookListeners();
		hookContextMenu();
		contributeToActionBars();
		
		// Publishes the table selection to other workbench parts.
		setTableSelectionProvider();
	}
	
	@Override
	protected void fillActions()
	{		
		// Each key is the option code under which the action sits in g_actionlist; the context
		// menu passes this map to OptionListController.
		g_actionlist.put("REFRESH", actionRefresh);    
	    
	    g_actionlist.put("ADD", actionAdd);
	    g_actionlist.put("COPY", actionCopy);
	    g_actionlist.put("DELETE", actionDelete);
	    
	    g_actionlist.put("TFDLLST", actionDdlEntries);
	    g_actionlist.put("FPJTLST", actionProjectTypesUsingField);
	    g_actionlist.put("FTSTLST", actionTaskTypesUsingField);

	    // Registers add, copy, delete and refresh as the view's global action handlers.
	    fillGlobalActions(actionAdd, actionCopy, actionDelete,  actionRefresh);
	}
	
	protected void hookListeners()
	{
		hookMouseAndKeyListenersForTableViewer();		
		
		//select single - mouse or keys
		g_tableViewer.addSelectionChangedListener(new ISelectionChangedListener() 
	    {
	        public void selectionChanged(SelectionChangedEvent event) 
	        {	  
	    		// Declared outside the try block so the catch can pass it to the error report; it
	    		// is still null if the failure happens before a row is read.
	    		IModel model = null;
	    		
	    		// Only an accepted left-mouse press or key selection gets past this check; other
	    		// selection changes are ignored.
	    		if (leftMousePressOK())
	    		{
	    			if (leftMousePressOK())
	    			{
		    			try 
		        		{	            			
		    	            //process a normal mouse click or key selection 
		    	            setTableViewerSelection();
		    	            // Null when no row is selected, and in that case nothing is opened.
		    	            model = getSelectedObjectInView();
		    				if (model != null)
		    				{
		    		            //never open in a new tab when selecting in a listview
		    		            model.setOpenInNewTab(false);
		    					processNormalLeftMouseClick(model);
		    		            setFocus();
		    				}
		        		}
		    	        catch (Exception ex)
		    	        {
		    	        	// Errors while opening the detail are reported together with the
		    	        	// model, which may be null.
		    	        	showErrorForDetailSelection(model, ID, ex);
		    	        }
	    			}
	    		}
	        }
	    });	  	
	}
	
	/*
	 * Perform the context menu
	 */
	private void hookContextMenu() 
	{
		MenuManager menuMgr = new MenuManager("#PopupMenu");
		// The menu is emptied on each show and rebuilt by fillContextMenu for the current
		// selection.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() 
		{
			public void menuAboutToShow(IMenuManager manager) 
			{
				fillContextMenu(manager);
			}
		});
		Menu menu = menuMgr.createContextMenu(g_tableViewer.getControl());
		g_tableViewer.getControl().setMenu(menu);
		getSite().registerContextMenu(menuMgr, g_tableViewer);
	}

	/*
	 * Add the 'local' toolbar to the actionbar
	 */
	private void contributeToActionBars() 
	{
		IActionBars bars = getViewSite().getActionBars();
		fillLocalPullDown(bars.getMenuManager());
		fillLocalToolBar(bars.getToolBarManager());
	}

	/*
	 * Add the pulldown options
	 */
	private void fillLocalPullDown(IMenuManager manager) 
	{
		manager.add(actionRefresh);		
	}

	/*
	 * Add the popup options
	 */
	private void fillContextMenu(IMenuManager manager) 
	{		
		// The selection is synced before reading it, so the menu matches the row that was clicked.
		setTableViewerSelection();
		IModel model = getSelectedObjectInView();		
		OptionListController.getOptionListFor(g_actionlist, manager, g_viewObject, model, null);
			
		//now remove the option which is not allowed for this record		
		if (model != null)
		{
			// Only custom fields whose MDFLDT value is "L" keep the dropdown-entries option
			// enabled. For example, a field of type "L" keeps it, while any other type has it
			// disabled after the option list is built.
			Object fieldType = model.getFieldValue("MDFLDT");   				
			if (!fieldType.equals("L"))
				disableAction(manager, actionDdlEntries.getId());
		}		
	}

	/*
	 * add the options to the toolbar
	 */
	@Override
	protected void fillLocalToolBar(IToolBarManager manager) 
	{
		super.fillLocalToolBar(manager);	
	}

	/*
	 * Define all possible actions
	 *
	 */
	@Override
	protected void makeActions() 
	{
		// The base actions are built first; the refresh action below replaces the one in
		// actionRefresh.
		super.makeActions();
		
		makeViewEditActions();
		makeSortOrderActions();
		
		//no favourites for this view
		actionFavourites = null;
    
	    // Errors are reported through showErrorForAction with the action's ID rather than leaving
	    // run().
	    actionRefresh = new Action() {
			@Override
			public void run() {
				try {
					refresh();
				} catch (Exception ex) {
					showErrorForAction(ID, actionRefresh.getId(), ex);
				}
			}
		};
		actionRefresh.setText("Refresh Custom Fields View");
		actionRefresh.setToolTipText("Refresh Custom Fields View");
		actionRefresh.setImageDescriptor(
				MdPlugin.getImageDescriptor("icons/refresh.gif"));
		
		// Add flow: preAdd builds a new model; if it is not OK, nothing opens. Otherwise the
		// dialog opens, and the list is refreshed only when the user confirms and the returned
		// model is OK.
		actionAdd = new Action() {
			@Override
			public void run() {
				try {
					IModel model = AddController.preAdd(
							g_viewObject,
							g_viewObject.getClass());					
					
					if (!model.isOk()) return; 
					
					//open the input dialog
					AddModelDialog amd = new AddModelDialog(
							g_parent.getShell(), 
							model,
							"Add");

					//wait for the user to confirm the dialog
					if (amd.open() == Window.OK) 
					{
						// The dialog's model is read back because its OK state after the add
						// decides whether to refresh.
						model = amd.getModel();
						//refresh only if the add succeeded
						if (model.isOk()) refresh();						
					}

				} catch (Exception ex) {
					showErrorForAction(ID, actionAdd.getId(), ex);
				}
			}
		};
		
		// Copy needs a selected row and returns silently without one; after that it follows the
		// same dialog-and-refresh path as add, starting from preCopy.
		actionCopy = new Action() {
			@Override
			public void run() {
				try {
					IModel currentModel = getSelectedObjectInView();
					if (currentModel == null) return;
					
					IModel model = CopyController.preCopy(currentModel);					
					
					if (!model.isOk()) return; 
					
					//open the input dialog
					AddModelDialog amd = new AddModelDialog(
							g_parent.getShell(), 
							model, 
							"Copy");

					//wait for the user to confirm the dialog
					if (amd.open() == Window.OK) 
					{
						model = amd.getModel();

						//refresh only if the copy succeeded
						if (model.isOk()) refresh();						
					}

				} catch (Exception ex) {
					showErrorForAction(ID, actionCopy.getId(), ex);
				}
			}
		};
	    
		// Delete order: preDelete checks the model, the user confirms, then postDeleteNew runs;
		// each step goes on only while model.isOk() is true.
		actionDelete = new Action() {
			@Override
			public void run() {
				try {
					IModel model = getSelectedObjectInView();					
					if (model != null) 
					{						
						DeleteController.preDelete(model);						
						if (model.isOk()) 
						{
							if (MessageDialog.openConfirm(
									g_tableViewer.getControl().getShell(), 
									"Delete confirmation", 
									"Are you sure you want to remove custom field "						
									+ model.toString() + "?"))
							{
								// Only a successful delete goes on to close the linked editor,
								// remove the stored lists and refresh.
								DeleteController.postDeleteNew(model);
								if (model.isOk()) 
								{
									//close a linked properties editor, if it's linked to this view
									EditorController.editorRefresh(model, "CLOSE");
									// Removes the session's stored lists under these two keys (the
									// boolean argument is true for both).
									MdStore.removeDdl(g_sessionId, "FCFLDP", true);
									MdStore.removeDdl(g_sessionId, "FCFLDT", true);
									refresh();
								}
							}
						}
					}	
				} catch (Exception ex) {
					showErrorForAction(ID, actionDelete.getId(), ex);
				}
			}
		};
	    
		// Opens the dropdown-entries view with the selected custom field itself as the input
		// object.
		actionDdlEntries = new Action() {			
			@Override
			public void run() 
			{
				IModel currentSelectedObject = getSelectedObjectInView();	
				prepareAndOpenTableViewWithAction(
						CustomFieldsDdl.class, "com.md.mdcms.views.MdCustomFieldsDdlView", 
						"actionDdlEntries", currentSelectedObject, g_viewObject.getAction());
			}
		};
		
		actionProjectTypesUsingField = new Action() {			
			@Override
			public void run() 
			{
				IModel currentSelectedObject = getSelectedObjectInView();
				
				//set the WHERE clause for extra criteria
				IModel workObject = new ProjectTypesUsingCustomField();
				// The selected field is wrapped in a new ProjectTypesUsingCustomField, which takes
				// its field mapping from a fresh instance, to supply the extra criteria for the
				// opened view.
				workObject.setModel(currentSelectedObject);
				workObject.setFieldMapping(new ProjectTypesUsingCustomField().getFieldMapping());
				prepareAndOpenTableViewWithAction(
						ProjectTypesUsingCustomField.class, "com.md.mdcms.views.MdProjectTypesUsingCustomFieldView", 
						"actionProjectTypesUsingField", workObject, g_viewObject.getAction());				
			}
		};
		
		actionTaskTypesUsingField = new Action() {			
			@Override
			public void run() 
			{	
				IModel currentSelectedObject = getSelectedObjectInView();

				//set the WHERE clause for extra criteria
				IModel workObject = new TaskTypesUsingCustomField();
				// Same as for project types: the selected field is wrapped in a
				// TaskTypesUsingCustomField that takes its mapping from a fresh instance.
				workObject.setModel(currentSelectedObject);
				workObject.setFieldMapping(new TaskTypesUsingCustomField().getFieldMapping());
				
				prepareAndOpenTableViewWithAction(
						TaskTypesUsingCustomField.class, "com.md.mdcms.views.MdTaskTypesUsingCustomFieldView", 
						"actionTaskTypesUsingField", workObject, g_viewObject.getAction());				
			}
		};
	}

	/*
	 * Set the focus back to the viewer
	 */
	@Override
	public void setFocus() {
		// Gives focus to the table control.
		g_tableViewer.getControl().setFocus();
	}

	//clean up before shutting down
	@Override
	public void dispose()
	{
		//close all linked editors for this view - check for these editor ID's
		String[] ids = {
			"com.md.mdcms.editor.PropertiesEditor"
		};
		// Linked editors with the listed IDs for this view and session are closed before the base
		// class disposes the view.
		dispose(
			ID,  
			this.g_triggerObject.getSessionId(), 
			ids);
		
		super.dispose();		
	}
}
