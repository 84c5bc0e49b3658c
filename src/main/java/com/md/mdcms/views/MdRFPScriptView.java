/*
 * Shows RFP script records in a table inside an Eclipse view and wires the actions that work on
 * the selected row. createPartControl builds the header and table, hooks listeners, creates the
 * actions, builds the context menu and view bars, and then registers the actions by key in
 * g_actionlist. makeActions runs before fillActions, so the map receives the newly built actions.
 * A selection either runs the SCRCNT action, when the clicked column is "MSSCRV", or opens the row
 * for editing. Add, copy and delete each call a controller step, check isOk on the model, and
 * refresh the table only when every check passes.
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
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Model;
import com.md.mdcms.model.RFPScript;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;

public class MdRFPScriptView extends MdListView2{	

	public static final String ID = "com.md.mdcms.views.MdRFPScriptView";	
	private Action actionAdd;
	private Action actionCopy;
	private Action actionDelete;
	
	public MdRFPScriptView() {
		super(ID);
		// The template model for this view. Its keys go to selected rows through fillKeys, and
		// hasOptionList on it decides whether the context menu gets options.
		g_viewObject = new RFPScript();			
	}
	
	@Override
	public void init(IViewSite site) throws PartInitException
	{		
		super.init(site);
	}

	public void init(IViewSite site, IMemento memento) throws PartInitException
	{		
		// Saved view state is restored under this view's ID before the plain site initialisation
		// runs.
		restoreViewState(memento, ID);
		init(site);			
	}
	
	public void saveState(IMemento memento) {
		saveViewState(memento);		 
	}
		
	public void createPartControl(Composite parent) {			
		createStandardViewHeader(parent, 1);
				
		//create Table
		createStandardTableViewer(1,false);	
		
		// Order matters here: the listeners and menus refer to actions that makeActions creates,
		// and fillActions must come after makeActions so the map stores the built Action objects.
		hookListeners();
		makeActions();
		hookContextMenu();
		contributeToActionBars();
		fillActions();		
		setTableSelectionProvider();		
	}
				
	@Override
	protected void fillActions(){
		// The string keys are how other code finds these actions. The selection listener, for
		// example, looks up "SCRCNT" here.
		g_actionlist.put("REFRESH", actionRefresh);
		g_actionlist.put("ADD", actionAdd);
		g_actionlist.put("COPY", actionCopy);
		g_actionlist.put("DELETE",actionDelete);
		g_actionlist.put("SCRCNT",actionScriptContents);		
		
		// Only these four actions are handed to fillGlobalActions. SCRCNT stays in the key map
		// only.
		fillGlobalActions(actionAdd, actionCopy, actionDelete, actionRefresh);
	}
	
	protected void hookListeners() {
		hookMouseAndKeyListenersForTableViewer();	
	
		g_tableViewer.addSelectionChangedListener(new ISelectionChangedListener()
		{
			public void selectionChanged(SelectionChangedEvent event) {
				if (leftMousePressOK()) {
					IModel selectedObject = null;				    				    
					try {
						setTableViewerSelection();
						selectedObject = getSelectedObjectInView();
						if(selectedObject != null) {
							// There are three cases. A column name of "MSSCRV" opens the script
							// contents. Any other non-null column does nothing. A null column name
							// opens the row in the current tab.
							if(g_selectedColumnName != null){
								if(g_selectedColumnName.equals("MSSCRV")){
									((Action)g_actionlist.get("SCRCNT")).run();
								}							
							} else {
								selectedObject.setOpenInNewTab(false);
								processLeftMouseClick(selectedObject);
							}
						}						
					} catch (Exception ex) {
						showErrorForDetailSelection(selectedObject, ID,  ex);
					}
					// Cleared after every handled selection so a stale column name cannot redirect
					// the next click.
					g_selectedColumnName = null;				
				}
			}
		});			
	}	
		
	protected void processLeftMouseClick(IModel selectedObject)
			throws InstantiationException, IllegalAccessException
	{
		// Key values are filled using the view's template model before the EDIT request is
		// processed.
		selectedObject.fillKeys(g_viewObject);				
		processNormalLeftMouseClick(selectedObject, "EDIT");
		setFocus();			
	}
	
	private void hookContextMenu() {
		MenuManager menuMgr = new MenuManager("#PopupMenu");
		// With remove-all-when-shown, JFace empties the menu before each menuAboutToShow, so
		// fillContextMenu rebuilds it from the row selected at that moment.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				fillContextMenu(manager);
			}
		});
		Menu menu = menuMgr.createContextMenu(g_tableViewer.getControl());
		g_tableViewer.getControl().setMenu(menu);
		// Registering with the site lets other plug-ins add entries to this table's context menu.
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
		// The viewer selection is updated first so the option list matches the row the menu was
		// opened on.
		setTableViewerSelection();
		if(g_viewObject.hasOptionList()){				
			OptionListController.getOptionListFor(g_actionlist, manager, g_viewObject, getSelectedObjectInView(), null);
		}
	}	 
	
	protected void fillLocalToolBar(IToolBarManager manager) {			
		super.fillLocalToolBar(manager);
	}

	protected void makeActions() {			
		super.makeActions();
		// These three inherited actions, set up by super.makeActions, are dropped for this view.
		actionFavourites   = null;
		actionColumnOrder  = null;
		actionClearSort    = null;		
		makeViewEditActions();
		actionRefresh = new Action() {
			public void run() {
				try{
					// Resets the filter flag so this refresh is a plain reload, not a filtered
					// one.
					g_withFilterRefresh = false;
					refresh();
				} catch (Exception e){
					showErrorForAction(ID, actionRefresh, e);		    		
				}
			}
		};
		actionRefresh.setText("Refresh object Command View");
		actionRefresh.setToolTipText("Refresh object Command View");		
		actionRefresh.setImageDescriptor(MdPlugin.getImageDescriptor("icons/refresh.gif"));
						
		actionAdd = new Action() {
	    	public void run() {
	    		try {
	    			IModel model = AddController.preAdd(g_viewObject, g_viewObject.getClass());	    			    		        		    		    				    		
   		        	// If preAdd reports a problem, the action stops before any dialog opens.
   		        	if (!model.isOk()) {
   		            	return;
   		            }
   		        
   	    	        AddModelDialog amd = new AddModelDialog(g_parent.getShell(), model, "Add");
   	        
   	    	        // Only the OK button leads on. Cancel leaves the table as it is, and refresh
   	    	        // runs only if the model from the dialog is still ok.
   	    	        if (amd.open() == IDialogConstants.OK_ID) {
   	    	        	model = amd.getModel();
   	        		
   	    	        	if (!model.isOk()) {
   	    	        		return;
   	    	        	}
   	    	        	refresh();
   	    	        }	    		
	    		} catch (Exception e) { 
	    		    showErrorForAction(ID, actionAdd, e);
	    		} 
			}
		};
		actionAdd.setText("Add RFP Command");
		actionAdd.setToolTipText("Add RFP Command");		
		actionAdd.setImageDescriptor(MdPlugin.getImageDescriptor("icons/plus.gif"));
		
		actionCopy = new Action() {
	    	public void run() {
	    		try {
	    			// Copy works on the selected row, and with no selection it silently does
	    			// nothing.
	    			IModel selectedObject = (Model)getSelectedObjectInView();
	    			if (selectedObject == null) {
	    				return;
	    			}
	    			selectedObject.fillKeys(g_viewObject);
	    			
	    			// preCopy builds a new model from the selected row, which the "Copy" dialog
	    			// then edits. The same isOk checks as add apply.
	    			IModel model = CopyController.preCopy(selectedObject);
		        	if (!model.isOk()) {
		            	return;
		            }
		        
	    	        AddModelDialog amd = new AddModelDialog(g_parent.getShell(), model, "Copy");
	        
	    	        if (amd.open() == IDialogConstants.OK_ID) {
	    	        	model = amd.getModel();
	    	        	
	    	        	if (!model.isOk()) {
	        		        return;
	        	        }
	    	        	refresh();	    	        	
	    	        }
	    		} catch (Exception e) { 
	    		    showErrorForAction(ID, actionCopy, e);	    		   	    		
		    } 
			}

		};
		
		actionDelete = new Action() {
	    	public void run() {
	    		try {
	    			IModel selectedObject = (Model)getSelectedObjectInView();
	    			if (selectedObject != null) {	    				
		    			selectedObject.fillKeys(g_viewObject);	    		
		    			DeleteController.preDelete(selectedObject);    		
		    			// The same object's isOk is checked twice: after preDelete, before asking
		    			// the user, and after postDeleteNew, before closing its editor and
		    			// refreshing. Declining the confirm ends the action with no change.
		    			if (selectedObject.isOk()) {
			    			if (MessageDialog.openConfirm(g_tableViewer.getControl().getShell(), "Delete confirmation", 
				    			"Are you sure you want to remove RFP script '" + selectedObject.toDeleteString() + "'?")) {
				    			DeleteController.postDeleteNew(selectedObject);
				    			if (selectedObject.isOk()) {		    				
				    				// Sends "CLOSE" to the editor refresh for the deleted object
				    				// so its open editor does not outlive it.
				    				EditorController.editorRefresh(selectedObject,"CLOSE");
				    				refresh();
				    			}
			    			}
		    			}
		    		}
	    		} catch (Exception e) { 
	    		    showErrorForAction(ID, actionDelete, e);	    		
		    	} 
			}
		};		
		
		actionScriptContents = new Action()
		{
			public void run() {
			  	try {
		    		IModel selectedObject = (Model)getSelectedObjectInView(); 	    		
		    		if (selectedObject != null) {
		    			// The "MSSCRP" field of the selected row is used to build an IFS file
		    			// object, which sourceAction opens with both flags false.
		    			IModel ifsFileObject = MdUtil.createIFSFileObject(selectedObject,"MSSCRP"); 		    			
		        		sourceAction(ifsFileObject, false, false);
		    		}	    	   
			    } catch (Exception e) {
			    	showErrorForAction(ID, actionScriptContents,e);    	
			    } 
			}
		};
	}
		
	protected void makeViewEditActions() {
		actionViewEdit = new Action()
		{
			public void run() {
				IModel selectedObject = getSelectedObjectInView();		
				try {					
					// Same-tab variant. It differs from the action below only in the flag passed
					// to setOpenInNewTab.
					selectedObject.setOpenInNewTab(false);
					processLeftMouseClick(selectedObject);
				} catch (Exception e) {				
					showErrorForDetailSelection(selectedObject, g_currentViewId,  e);
				} 
			}
		};
		
		// These ids, such as "VWEDT", are set on the action itself, apart from the g_actionlist
		// keys.
		actionViewEdit.setId("VWEDT");
		actionViewEdit.setText("View/Edit");
		actionViewEdit.setToolTipText("View/Edit");			
		actionViewEdit.setImageDescriptor(MdPlugin.getImageDescriptor("icons/viewedit.gif"));	

		actionViewEditNewTab = new Action()
		{
			public void run() {
				IModel selectedObject = getSelectedObjectInView();		
				try {
					selectedObject.setOpenInNewTab(true);
					processLeftMouseClick(selectedObject);
				} catch (Exception e) {				
					showErrorForDetailSelection(selectedObject, g_currentViewId,  e);
				} 	
			}
		};
		
		actionViewEditNewTab.setId("VWEDTNT");
		actionViewEditNewTab.setText("View/Edit in new tab");
		actionViewEditNewTab.setToolTipText("View/Edit in new tab");			
		actionViewEditNewTab.setImageDescriptor(MdPlugin.getImageDescriptor("icons/vieweditnt.gif"));		
	}
	
	public void setFocus() {
		g_tableViewer.getControl().setFocus();
	}
	
	public void dispose() {
		super.dispose();		
		// The editor ids listed here are passed with the view ID to the inherited dispose(String,
		// String[]).
		String[] editors =  {"com.md.mdcms.editor.PropertiesEditor"};		
		dispose(ID, editors);
	}

}
