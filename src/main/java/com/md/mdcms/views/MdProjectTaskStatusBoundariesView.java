/*
 * Shows project task status boundary records in a one-column Eclipse table view with refresh, add,
 * copy and delete actions. createPartControl builds the header and table first, then creates the
 * actions, registers them in g_actionlist under fixed keys, and wires the listeners, context menu
 * and action bars in that order, because every later step reads the actions made by makeActions.
 * View state is restored from the memento before the site is initialised and written back in
 * saveState. A qualifying click on a row hands the selected record to processNormalLeftMouseClick,
 * and the context menu is rebuilt from g_actionlist each time it opens.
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
import com.md.mdcms.model.ProjectTaskStatusBoundary;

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

public class MdProjectTaskStatusBoundariesView extends MdListView {

	/**
	 * View id passed to the superclass constructor and reused as the key for saved state, in error
	 * reports and when disposing.
	 */
	public static final String ID = "com.md.mdcms.views.MdProjectTaskStatusBoundariesView";

	private Action actionAdd;

	private Action actionCopy;

	private Action actionDelete;


	public MdProjectTaskStatusBoundariesView() {
		
		super (ID);
		
		// Template record for this view: add passes its class to AddController, and copy and
		// delete fill the selected record's keys from it.
		g_viewObject = new ProjectTaskStatusBoundary();
	
	}

	public void init(IViewSite site) throws PartInitException {
		
		super.init(site);
	
	}

	
	 public void init(IViewSite site, IMemento memento) throws PartInitException
	 {
		 
		 // Saved state keyed by ID is read before the one-argument init runs, so the view starts
		 // with it already applied.
		 restoreViewState(memento, ID);
		 
		 init (site);
	}
	

	// Methods for persistence of view state
	// ==================================================================================
	
	public void saveState(IMemento memento)	{

		 // Counterpart of restoreViewState in init; both use the same memento.
		 saveViewState(memento);
		 
	}

	
	
		/**
		 * This is a callback that will allow us
		 * to create the viewer and initialize it.
		 * 
		 * @param parent - The parent container
		 */
		public void createPartControl(Composite parent) 	{
			
			// The same column count goes to the header and the table so the two agree; this view
			// shows a single column.
			final int noCols = 1;
			
			createStandardViewHeader(parent, noCols);
		
			createStandardTableViewer(noCols, false);
						
			// makeActions must come before fillActions, hookContextMenu and
			// contributeToActionBars, or they would register null actions.
			makeActions();
			
			fillActions();
			
			hookListeners();
			
			hookContextMenu();
			
			contributeToActionBars();
			
			setTableSelectionProvider();
	 
		}

		
		protected void fillActions () {
			
			// These keys are how OptionListController finds the actions when it builds the context
			// menu in fillContextMenu.
			g_actionlist.put("REFRESH", actionRefresh);
			
			g_actionlist.put("ADD", actionAdd);
			g_actionlist.put("COPY", actionCopy);
		
			g_actionlist.put("DELETE", actionDelete);
			
			fillGlobalActions(actionAdd, actionCopy, actionDelete, actionRefresh);
			
		}
		
		protected void hookListeners() {
			
			hookMouseAndKeyListenersForTableViewer();
			
			g_tableViewer.addSelectionChangedListener( new ISelectionChangedListener() {
				
				public void selectionChanged(SelectionChangedEvent event)
				{
					
					// A selection change is handled only when leftMousePressOK allows it;
					// otherwise the event is ignored entirely.
					if (leftMousePressOK()) {
						
						IModel selectedObject = null;
			
						try {
							
							setTableViewerSelection();
							
							selectedObject = getSelectedObjectInView();
							
							if (selectedObject != null) {
							
								// The record is marked not to open in a new tab before
								// processNormalLeftMouseClick handles it.
								selectedObject.setOpenInNewTab(false);
								
								processNormalLeftMouseClick(selectedObject);
								
							}
							
						} catch (Exception e)	{
							
							// selectedObject is still null here if the failure came before
							// getSelectedObjectInView returned.
							showErrorForDetailSelection(selectedObject, ID, e);
							
						}
						
						// Focus goes back to the table after every handled click, including one
						// that failed.
						setFocus();
									
					}
										
				}
			
			});
		
		}
		
		
		private void hookContextMenu() {
			
			MenuManager menuMgr = new MenuManager("#PopupMenu");
			
			// The menu is emptied before each showing, so menuAboutToShow rebuilds it for the
			// current selection every time.
			menuMgr.setRemoveAllWhenShown(true);
			
			menuMgr.addMenuListener(new IMenuListener() {
				
				public void menuAboutToShow(IMenuManager manager) {
					
					fillContextMenu(manager);
					
				}
				
			});
			
			org.eclipse.swt.widgets.Menu menu = menuMgr.createContextMenu(g_tableViewer.getControl());
			
			g_tableViewer.getControl().setMenu(menu);
			
			// Registering with the site lets other Eclipse contributions add items to this menu.
			getSite().registerContextMenu(menuMgr, g_tableViewer);
			
		}
		
		
		private void contributeToActionBars(	) {
			
			IActionBars bars = getViewSite().getActionBars();
			
			fillLocalPullDown(bars.getMenuManager());
			
			fillLocalToolBar(bars.getToolBarManager());
			
		}
		
		
		private void fillLocalPullDown(IMenuManager manager) {
			
			manager.add(actionRefresh);
			
		}
		
		
		private void fillContextMenu(IMenuManager manager) {
			
			// The viewer selection is synced first so getSelectedObjectInView reflects the row
			// under the menu; currentSelection is null when no row is selected.
			setTableViewerSelection();
			
			IModel currentSelection = getSelectedObjectInView();
			
			OptionListController.getOptionListFor(g_actionlist, manager, g_viewObject, currentSelection, null);
			
		}
		
		
		protected void fillLocalToolBar(IToolBarManager manager) {
			
			super.fillLocalToolBar(manager);
			
		}
		
		
		protected void makeActions() {
			
			makeFrameLoadAction();
			
			makeSortOrderActions();
			
			makeViewEditActions();
			
			// This view provides no favourites action.
			actionFavourites = null;
			
			actionRefresh = new Action() {
				public void run()	{
					try	{
						
						g_withFilterRefresh = false;
						
						refresh();
					
					} catch (Exception e) {
						
						showErrorForAction(ID, actionRefresh, e);
		
					}
				}
			};
		
			actionRefresh.setText("Refresh Project Task Status Boundary View");
			
			actionRefresh.setToolTipText("Refresh Project Task Status Boundary View");
			
			actionRefresh.setImageDescriptor(MdPlugin.getImageDescriptor("icons/refresh.gif"));
			
			
			actionAdd = new Action() {
		
				public void run() {
					
					try {
						
						// preAdd prepares a new record from the template; if it reports not ok,
						// the dialog is never opened.
						IModel model = AddController.preAdd(g_viewObject, g_viewObject.getClass());
						
						if (!model.isOk()) {
							
							return;
							
						}
						
						AddModelDialog amd = new AddModelDialog(g_parent.getShell(), model, "Add");
						
						int result = amd.open();
						
						// The table is refreshed only when the dialog closes with OK and the
						// returned model is ok; cancelling leaves it unchanged.
						if (result == Window.OK)	{
							
							model = amd.getModel();
							
							if (model.isOk()) {
							
								refresh();
							
							}
							
							
						}
				
					} catch (Exception e)	{
						
						showErrorForAction(ID, actionAdd.getId(), e);
				
					}
		
				}
		
			};
			
			
			actionCopy = new Action() {
		
				public void run() {
					
					try {
						
						IModel selectedObject = getSelectedObjectInView();
				
						if (selectedObject == null) return;
						
						// The selected record takes its key values from g_viewObject before
						// CopyController prepares the copy.
						selectedObject.fillKeys(g_viewObject);
						
						IModel model = CopyController.preCopy(selectedObject);
						
						if (!model.isOk()) {
							
							return;
							
						}
						
						AddModelDialog amd = new AddModelDialog(g_parent.getShell(), model, "Copy");
						
						int result = amd.open();
								
						if (result == Window.OK) {
							
							model = amd.getModel();
							
							if (model.isOk()) {
							
								refresh();
							
							}
							
						}
				
					} catch (Exception e)	{
						
						showErrorForAction(ID, actionCopy.getId(), e);
				
					}
		
				}
		
			};
			
			
			actionDelete = new Action() {

				public void run() {
					
					try {
					
						IModel selectedObject = getSelectedObjectInView();
						
						if (selectedObject == null) return;
						
						selectedObject.fillKeys(g_viewObject);
						
						// preDelete reports its outcome through selectedObject.isOk, not a return
						// value, so confirmation is asked only when that check passes.
						DeleteController.preDelete(selectedObject);
						
						if (!selectedObject.isOk())	{
							
							return;
							
						}
						
						if (MessageDialog.openConfirm(g_tableViewer.getControl().getShell(),
													  "Delete confirmation",
													  "Are you sure you want to remove project task status boundary "
													  + selectedObject.toString()
													  + "?"			)) {
								  
							// The deletion happens only after the user confirms; on success any
							// editor showing the record is told to close, then the list is
							// reloaded.
							DeleteController.postDeleteNew(selectedObject);
							
							if (selectedObject.isOk())	{
								
								EditorController.editorRefresh(selectedObject, "CLOSE");
								
								refresh();
						
							}
						
							
						}
				
					} catch (Exception e)	{
					
						showErrorForAction(ID, actionDelete.getId(), e);
				
					}
		
				}
				
			};
			
			
		}

		/**
		 * Passing the focus request to the table.
		 */
		
		public void setFocus() {
		
			g_tableViewer.getControl().setFocus();
		
		}
		
		
		
		public void dispose() {
			
			// Superclass cleanup runs first; the id-based dispose then receives the view id,
			// session id and the property editor id to clean up.
			super.dispose();
			
			String[] editorIds = { "com.md.mdcms.editor.PropertiesEditor" };
			
			dispose(ID, g_viewObject.getSessionId(), editorIds);

		}


}
