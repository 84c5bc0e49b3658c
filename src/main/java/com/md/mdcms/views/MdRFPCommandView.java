/*
 * An Eclipse view that lists RFP command models in a table with no filter part, where selecting a
 * row opens that command in an editor with the EDIT request. createPartControl builds the header
 * and table, then hooks listeners, creates the actions, and wires them into the context menu, the
 * view's pull-down and toolbar, and the global action map. makeActions must run before
 * contributeToActionBars and fillActions, because those two read the action fields. Add, copy and
 * delete all follow the same pattern: a controller pre-step, an isOk check, a dialog or
 * confirmation, and a refresh only on success. g_viewObject, an RFPCommand, is passed to fillKeys
 * for each selected model and is the template for adding.
 */
package com.md.mdcms.views;

import com.md.mdcms.MdPlugin;
import com.md.mdcms.controller.AddController;
import com.md.mdcms.controller.CopyController;
import com.md.mdcms.controller.DeleteController;
import com.md.mdcms.controller.EditorController;
import com.md.mdcms.controller.OptionListController;
import com.md.mdcms.dialogs.AddModelDialog;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Model;
import com.md.mdcms.model.RFPCommand;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;

/**
 * Handles the RFP Command List, there is no filter and selecting an entry opens it for editing.
 */

public class MdRFPCommandView extends MdListView2 {
	/**
	 * The ID of the view as specified by the extension.
	 */
	public static final String ID = "com.md.mdcms.views.MdRFPCommandView";		//$NON-NLS-N$
	
	/**
	 * Created in makeActions and registered under the option-list keys in fillActions, so the
	 * context menu built by OptionListController can use them.
	 */
	private Action actionAdd;
	private Action actionCopy;
	private Action actionDelete;
	
	public MdRFPCommandView() {
		super(ID);
		// The view's template object: it drives content and option lists, and it is passed to
		// fillKeys before any selected row is edited, copied or deleted.
		g_viewObject=new RFPCommand();
	}
	
	public void init(IViewSite site) throws PartInitException {
		super.init(site);
	}
	
	/* (non-Javadoc)
	 * Method declared on IViewPart.
	 */
	public void init(IViewSite site, IMemento memento) throws PartInitException {
		// Saved view state is restored before the site is initialised.
		restoreViewState(memento, ID);
		init(site);
	}

	/**
	 * @see org.eclipse.ui.IViewPart#saveState(org.eclipse.ui.IMemento)
	 */
	public void saveState(IMemento memento) {
		saveViewState(memento);
	}
	/**
	 * This is a callback that will allow us to create the viewer and initialize it.
	 */
	public void createPartControl(Composite parent) {
		createStandardViewHeader(parent,1);
		createStandardTableViewer(1, false);
		hookListeners();
		// Must come before contributeToActionBars and fillActions, which read actionRefresh,
		// actionAdd, actionCopy and actionDelete; in any other order they would see null.
		makeActions();
		hookContextMenu();
		contributeToActionBars();
		fillActions();
		setTableSelectionProvider();
	}

	protected void fillActions() {
		// Each key is a code the option list uses to find its action, so "ADDRFPCommand" picks up
		// actionAdd.
		g_actionlist.put("REFRESH", actionRefresh);
		g_actionlist.put("ADDRFPCommand", actionAdd);
		g_actionlist.put("COPYRFPCommand", actionCopy);
		g_actionlist.put("DELETERFPCommand", actionDelete);
		
		fillGlobalActions(actionAdd,actionCopy,actionDelete,actionRefresh);
	}
	
	protected  void hookListeners(){
		hookMouseAndKeyListenersForTableViewer();
		g_tableViewer.addSelectionChangedListener(new ISelectionChangedListener(){
			public void selectionChanged(SelectionChangedEvent event) {
				// Only selection changes from an accepted left press open the editor; keyboard or
				// programmatic selection changes stop here.
				if (!leftMousePressOK()){
					return;
				}
				IModel selectedObject = null;
				try{
					setTableViewerSelection();
					selectedObject= getSelectedObjectInView();
					if(selectedObject!=null){
						// A plain click always opens in the existing tab; only
						// actionViewEditNewTab sets true.
						selectedObject.setOpenInNewTab(false);
						processLeftMouseClick(selectedObject);
					}
				}catch (Exception ex){
					// selectedObject is still null here if the failure came before it was read.
					showErrorForDetailSelection(selectedObject, ID, ex);
				}
			}
		});
	}
	
	protected void processLeftMouseClick(IModel selectedObject) throws InstantiationException, IllegalAccessException{
		selectedObject.fillKeys(g_viewObject);
		// fillKeys is called with the view object before the editor is opened with the EDIT
		// request.
		processNormalLeftMouseClick(selectedObject, "EDIT");
	
		setFocus();
	}
	
	private void hookContextMenu() {
		MenuManager menuMgr = new MenuManager("#PopupMenu");
		// The menu is emptied every time it opens, so fillContextMenu rebuilds it for the current
		// selection.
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

	private void  fillContextMenu(IMenuManager manager) {
		// The selection must be synced first, or getSelectedObjectInView could return the row from
		// an earlier right-click.
		setTableViewerSelection();  //Very important!!!!!!
		if (g_viewObject.hasOptionList()) OptionListController.getOptionListFor(g_actionlist,manager,g_viewObject,getSelectedObjectInView(),null);
	}

	protected void fillLocalToolBar(IToolBarManager manager) {
		super.fillLocalToolBar(manager);
	}

	protected void makeActions() {
		super.makeActions();
		actionFavourites=null;  //Not available in this view.
		actionColumnOrder=null; //Not available in this view.
		actionClearSort=null; //Not available in this view.
		makeViewEditActions();
		
		
		actionRefresh = new Action() {
			public void run() {
				try{
					// The flag is cleared because this view has no filter part to apply.
					g_withFilterRefresh=false;
					refresh();
					
				}catch (Exception e){
					showErrorForAction(ID,actionRefresh, e);
				}
			}
		};
		actionRefresh.setText("Refresh object Command View");		//$NON-NLS-N$
		actionRefresh.setToolTipText("Refresh object Command View");
		actionRefresh.setImageDescriptor(MdPlugin.getImageDescriptor("icons/refresh.gif"));
		

		actionAdd=new Action(){
			public void run(){
				try{
					IModel model=AddController.preAdd(g_viewObject, g_viewObject.getClass());
					// preAdd reports failure through isOk on the model it returns; in that case no
					// dialog is shown.
					if(!model.isOk()){
						return;
					}
					AddModelDialog amd = new AddModelDialog(g_parent.getShell(),model,"Add");	//$NON-NLS-N$
					if(amd.open()==Dialog.OK){
						model=amd.getModel();
						// The list is refreshed only when the dialog was confirmed and the
						// returned model is ok, so cancelling leaves the table unchanged.
						if(model.isOk()){
							refresh();
						}
					}
				}catch (Exception e){
					showErrorForAction(ID,actionAdd, e);
				}				
			}
		};
		actionAdd.setText("Add RFP Command");		//$NON-NLS-N$
		actionAdd.setToolTipText("Add RFP Command");
		actionAdd.setImageDescriptor(MdPlugin.getImageDescriptor("icons/plus.gif"));		//$NON-NLS-N$
		
		actionCopy = new Action(){
			public void run(){
				try{
					// A selection that is not a Model throws ClassCastException, which the catch
					// below reports as an action error.
					IModel selectedObject=(Model)getSelectedObjectInView();
					if(selectedObject==null){return;}
					selectedObject.fillKeys(g_viewObject);
					IModel model=CopyController.preCopy(selectedObject);
					if(!model.isOk()){
						return;
					}
					AddModelDialog amd = new AddModelDialog(g_parent.getShell(),model,"Copy");	//$NON-NLS-N$
					if(amd.open()==Dialog.OK){
						model=amd.getModel();
						if(model.isOk()){
							refresh();
						}
					}
				}catch (Exception e){
					showErrorForAction(ID,actionCopy, e);
				}	
			}
		};
		
		actionDelete= new Action(){
			public void run(){
				try{
					IModel selectedObject = (Model) getSelectedObjectInView();
					if (selectedObject!=null){
						selectedObject.fillKeys(g_viewObject);
						// preDelete reports its result on selectedObject itself, so isOk is read
						// from that same object after each controller step.
						DeleteController.preDelete(selectedObject);
						if(selectedObject.isOk()){
							if(MessageDialog.openConfirm(g_tableViewer.getControl().getShell(),
									"Delete confirmation",									//$NON-NLS-N$
									"Are you sure you want to remove object command "+selectedObject.toDeleteString()+"?")){	//$NON-NLS-N$
								DeleteController.postDeleteNew(selectedObject);
								if(selectedObject.isOk()){
									// After a successful delete, editors showing the object are
									// told to CLOSE before the list reloads.
									EditorController.editorRefresh(selectedObject, "CLOSE");
									refresh();
								}
							}
						}
					}
				}catch (Exception e){
					showErrorForAction(ID,actionDelete, e);
				}			
			  
			}
			
		};
	}
	
	 protected void makeViewEditActions() {
			// Both view/edit actions run the same path as a left click; they differ only in the
			// new-tab flag they set.
			actionViewEdit= new Action(){
				public void run(){
					IModel selectedObject=getSelectedObjectInView();
					try{
						selectedObject.setOpenInNewTab(false);
						processLeftMouseClick(selectedObject);
					}catch (Exception e){
						showErrorForDetailSelection(selectedObject, g_currentViewId, e);
					}
				}
	     	};
	     	actionViewEdit.setId("VWEDT");
	     	actionViewEdit.setText("View/Edit");		//$NON-NLS-N$
	     	actionViewEdit.setToolTipText("View/Edit");
	     	actionViewEdit.setImageDescriptor(MdPlugin.getImageDescriptor("icons/viewedit.gif"));		//$NON-NLS-N$
	     	
	     	actionViewEditNewTab= new Action(){
				public void run(){
					IModel selectedObject=getSelectedObjectInView();
					try{
						selectedObject.setOpenInNewTab(true);
						processLeftMouseClick(selectedObject);
					}catch (Exception e){
						showErrorForDetailSelection(selectedObject, g_currentViewId, e);
					}
				}
	     	};
	     	actionViewEditNewTab.setId("VWEDTNT");
	     	actionViewEditNewTab.setText("View/Edit in new tab");		//$NON-NLS-N$
	     	actionViewEditNewTab.setToolTipText("View/Edit in new tab");
	     	actionViewEditNewTab.setImageDescriptor(MdPlugin.getImageDescriptor("icons/vieweditnt.gif"));		//$NON-NLS-N$	     	
	    }
	/**
	 * Passing the focus request to the table viewer.
	 */
	public void setFocus() {
		g_tableViewer.getControl().setFocus();
	}
	 public void dispose(){
		 super.dispose();
		 String[] ids ={"com.md.mdcms.editor.PropertiesEditor"};	//$NON-NLS-N$
		 // The properties editor id is passed so that dispose(ID, ids) can act on editors of that
		 // type.
		 dispose(ID,ids);
	 }
}
