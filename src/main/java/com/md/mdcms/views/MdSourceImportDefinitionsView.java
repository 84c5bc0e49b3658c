/*
 * Shows source import definitions in a table view and lets the user refresh, add, copy, delete and
 * open them. createPartControl builds the table, loads its rows, and then wires actions,
 * listeners, menus and the action bars in that order. Selecting a row opens its editor. If the
 * clicked column is MDBSTS and that row holds "B", a background job instead loads a source listing
 * and opens a dialog on the UI thread. The class reads and writes many g_ fields inherited from
 * MdListView, such as the table viewer, the action map and the last clicked column name.
 */
package com.md.mdcms.views;

import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.controller.AddController;
import com.md.mdcms.controller.CopyController;
import com.md.mdcms.controller.DeleteController;
import com.md.mdcms.controller.EditorController;
import com.md.mdcms.controller.ListDataController;
import com.md.mdcms.controller.OptionListController;
import com.md.mdcms.dialogs.AddModelDialog;
import com.md.mdcms.dialogs.SourceListingForImportDialog;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.ITreeObject;
import com.md.mdcms.model.MdMessage;
import com.md.mdcms.model.SourceImportDefinition;
import com.md.mdcms.model.SourceListingForImport;
import com.md.mdcms.views.provider.IMdColumnLabelProvider;
import com.md.mdcms.views.provider.MdColumnLabelProvider;
import com.md.mdcms.views.provider.MdListViewLabelProvider;
import com.md.mdcms.views.provider.MdViewContentProvider;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;

public class MdSourceImportDefinitionsView extends MdListView {
	
	/**
	 * Passed to the superclass, to restoreViewState, to error reports from actions and to dispose,
	 * so it must stay equal to the view's registered id.
	 */
	public static final String ID="com.md.mdcms.views.MdSourceImportDefinitionsView";
	
	private Action actionAdd;
	private Action actionCopy;
	private Action actionDelete;
	/**
	 * Cleared to null at the start of every selection change, so an error report names the clicked
	 * row only if it was resolved before the failure.
	 */
	private IModel selectedObject;
	/**
	 * Each call to openSourceListingForImport replaces this with a new job.
	 */
	private Job listJob;
	
	public MdSourceImportDefinitionsView(){
		super(ID);
		// The view object's class and session id drive list loading, the label providers and the
		// Add action.
		g_viewObject=new SourceImportDefinition();
	}
	
	@Override
	public void init(IViewSite site) throws PartInitException {
		
		super.init(site);
		
	}
	
	@Override
	public void init(IViewSite site, IMemento memento) throws PartInitException {
		// The memento is handed to restoreViewState before the site is initialised.
		restoreViewState(memento, ID);
		init(site);
	}

	@Override
	public void saveState(IMemento memento){
		saveViewState(memento);
	}
	
	@Override
	public void createPartControl(Composite parent){
		
		createStandardViewHeader(parent,1);
		
		g_tableViewer = new TableViewer(parent, SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
		
		g_tableViewer.setContentProvider(new MdViewContentProvider());
		
		g_tableLabelProvider = new MdListViewLabelProvider();
		g_tableLabelProvider.setSessionId( g_viewObject.getSessionId() );
		
		g_tableSortListener=new MdView.TableSortListener();
		
		IMdColumnLabelProvider cellLabelProvider=new MdColumnLabelProvider(g_viewObject.getSessionId());
		createOwnerTableColumns(cellLabelProvider);

		// Hash lookup lets the viewer map elements to rows through equals and hashCode, so row
		// models need consistent implementations of both.
		g_tableViewer.setUseHashlookup(true);
		
		GridData layoutData=new GridData();
		layoutData.grabExcessHorizontalSpace=true;
		layoutData.grabExcessVerticalSpace=true;
		layoutData.horizontalAlignment=SWT.FILL;
		layoutData.verticalAlignment=SWT.FILL;
		
		g_tableViewer.getControl().setLayoutData(layoutData);
		
		// Rows are loaded before the actions exist. makeActions must run before the listener,
		// menu, action bar and fillActions steps, because each of those reads the action fields.
		loadTableAndSortOld();
		
		this.makeActions();
		
		hookListeners();
		hookContextMenu();
		
		contributeToActionBars();
		
		fillActions();
		
		setTableSelectionProvider();
		
	}
	
	@Override
	protected void fillActions(){
		
		// OptionListController looks actions up in this map by these keys when it builds the
		// context menu.
		g_actionlist.put("REFRESH", actionRefresh);
		g_actionlist.put("ADD", actionAdd);
		g_actionlist.put("COPY", actionCopy);
		g_actionlist.put("DELETE", actionDelete);
		
		fillGlobalActions(actionAdd, actionCopy, actionDelete, actionRefresh);
		
	}
	
	protected void hookListeners(){
		
		hookMouseAndKeyListenersForTableViewer();
		
		g_tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {

				selectedObject=null;
				
				// Nothing happens, not even clearing the column name, unless leftMousePressOK
				// accepts the press.
				if ( leftMousePressOK()) {
					try {
						
						setTableViewerSelection();

						selectedObject=getSelectedObjectInView();
						if (selectedObject!=null) {
							selectedObject.setOpenInNewTab(false);
							processLeftMouseClick(selectedObject);	
						}
						
					} catch (Exception ex) {
						showErrorForDetailSelection(selectedObject,g_currentViewId,ex);
					}
					
					// The column name is cleared after each accepted click, so a later selection
					// is not taken as a click on the status column.
					g_selectedColumnName=null;
				}
			} 
		});
		
	}
	
	protected void processLeftMouseClick(IModel selectedObject) throws InstantiationException, IllegalAccessException {
		// For example, a click in column MDBSTS on a row whose MDBSTS value is "B" opens the
		// import listing. A click in any other column, a different value or a null column name
		// opens the editor.
		if ( g_selectedColumnName!=null && g_selectedColumnName.equals("MDBSTS") && selectedObject.getFieldValue("MDBSTS").equals("B")) {
			//object opens in background
			IModel workObject =new SourceListingForImport();
			workObject.setModel(selectedObject);
			openSourceListingForImport(workObject);
		} else {
			openSourceImportDefinitionEditor(selectedObject);
		}
	}
	
	public void openSourceImportDefinitionEditor(IModel selectedObject) throws InstantiationException,IllegalAccessException {
		// The editor opens through the inherited click handling, and focus then returns to the
		// table.
		processNormalLeftMouseClick(selectedObject);
		setFocus();
	}
	
	/**
	 * Loads the listing on the calling thread, with a NullProgressMonitor that reports no
	 * progress, and opens the dialog only if a list came back. Any exception is logged and not
	 * rethrown.
	 */
	public void openSourceListingForImportNew(IModel workObject){
		
		try {
			IModel listObject = ListDataController.loadBasicList(workObject,null,SourceListingForImport.class,new NullProgressMonitor() );
			if (listObject!=null) {
				SourceListingForImportDialog dialog = new SourceListingForImportDialog(Display.getDefault().getActiveShell(),listObject);
				MdLog.logDebug(LOG, "SourceListingForImportDialog open");
				dialog.open();
			}
		} catch (Exception e) {
			MdLog.logError(e);
		}
		
	}
	
	public void openSourceListingForImport(IModel workObject){
		
		listJob=new Job("Opening SourceListingForImportDialog - load in progress...") {
			
			IModel listObject=null;
			
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				
				monitor.beginTask("Getting remote information...", IProgressMonitor.UNKNOWN);
				
				// This runs on the job's worker thread, so the remote load does not block the UI.
				// The job's monitor is passed on for progress reporting.
				listObject = ListDataController.loadBasicList(workObject,null,SourceListingForImport.class,monitor);
				
				monitor.subTask("Building MdSourceListingForImportDialog - opening in progress, please wait...");
				MdLog.logError(LOG,"listJob done.",null);
				if (listObject!=null) {
					// SWT dialogs must be created on the UI thread, so the dialog is queued with
					// asyncExec and the job goes on without waiting for it.
					Display.getDefault().asyncExec(
						new Runnable() {
							public void run() {
								try {
									SourceListingForImportDialog dialog = new SourceListingForImportDialog(Display.getDefault().getActiveShell(),listObject);
									MdLog.logError(LOG, "SourceListingForImportDialog open",null);
									dialog.open();
								} catch (Exception e) {
									MdLog.logError(e);
								}
							}
						}
					);
				}
				try {
					Thread.sleep(15000);
				} catch (InterruptedException e) {
					MdLog.logError(LOG,e);
				}
				monitor.done();
				MdLog.logError(LOG,"SourceListingForImportDialog monitor done",null);
				return Status.OK_STATUS;
			}
		};
		
		// A user job is shown to the user with progress feedback, not run silently in the
		// background.
		listJob.setUser(true);
		listJob.schedule();
	}
	
	private void openDialog(IModel listObject){
		SourceListingForImportDialog dialog = new SourceListingForImportDialog(Display.getDefault().getActiveShell(),listObject);
		MdLog.logDebug(LOG, "SourceListingForImportDialog open");
		dialog.open();
		
	}
	
	private void hookContextMenu() {
		
		// Because the menu is emptied each time it is shown, fillContextMenu rebuilds it from the
		// current selection on every right-click.
		MenuManager menuMgr = new MenuManager("#PopupMenu");
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(
			new IMenuListener() {
				public void menuAboutToShow(IMenuManager manager) {
					fillContextMenu(manager);
				}});
		
		Menu menu = menuMgr.createContextMenu(g_tableViewer.getControl());
		
		g_tableViewer.getControl().setMenu(menu);
		
		// Registering the menu with the site lets other plug-ins add entries to it.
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
		
		// The selection is synced first, so the options match the row under the right-click.
		setTableViewerSelection();
		
		OptionListController.getOptionListFor(g_actionlist,manager,g_viewObject,getSelectedObjectInView(),null);
		
	}

	protected void fillLocalToolBar(IToolBarManager manager) {
		manager.add(actionRefresh);
	}

	protected void makeActions() {
		
		makeViewEditActions();
		
		actionRefresh = new Action() {
			public void run() {
				try {
					refresh();
				} catch (Exception e){
					showErrorForAction(ID, actionRefresh.getId(), e);
				}
				
			}
		};
		
		actionRefresh.setText("Refresh Source Import Definition View");
		actionRefresh.setToolTipText("Refresh Source Import Definition View");
		actionRefresh.setImageDescriptor(MdPlugin.getImageDescriptor("icons/refresh.gif"));
		
		actionAdd = new Action() {
			public void run() {
				try {
					
					// preAdd prepares a new model of the view's type. If it reports not OK, the
					// action stops without opening the dialog.
					IModel model=AddController.preAdd(g_viewObject, g_viewObject.getClass());
					
					if ( ! model.isOk() )
						return;
					
					AddModelDialog amd=new AddModelDialog(g_parent.getShell(), model, "Add");
						
					// The table is reloaded only when the dialog ends with OK and the model is
					// still OK. A cancel leaves the list unchanged.
					if (amd.open() == Window.OK) {
						model=amd.getModel();
						if (model.isOk()) 
							refresh();
						return;
					}
					
				} catch (Exception e){
					showErrorForAction(ID, actionAdd.getId(), e);
				}
			}
		};
		
		actionCopy = new Action() {
			public void run() {
				try {
					
					IModel selectedObject=getSelectedObjectInView();
					if ( selectedObject==null)
						return;
					
					// Copy follows the same flow as Add, but the model is prepared from the
					// selected row and the dialog is labelled "Copy".
					IModel model=CopyController.preCopy(selectedObject);
					if ( ! model.isOk() )
						return;
					
					AddModelDialog amd=new AddModelDialog(g_parent.getShell(), model, "Copy");
					
					if ( amd.open() == Window.OK ) {
						
						model=amd.getModel();
						
						if (model.isOk()) 
							refresh();
						
						return;
					}
					
					
				} catch (Exception e){
					showErrorForAction(ID, actionCopy.getId(), e);
				}
			}
		};
		
		actionDelete = new Action() {
			public void run() {
				try {
					
					IModel selectedObject=getSelectedObjectInView();
					if  (selectedObject!=null) {
						
						// isOk is checked after preDelete and again after postDeleteNew. Only a
						// full success closes this object's open editor and reloads the list. A
						// declined confirmation changes nothing.
						DeleteController.preDelete(selectedObject);
						
						if ( selectedObject.isOk() ) {
						
							if (MessageDialog.openConfirm(
								g_tableViewer.getControl().getShell(),
								"Delete confirmation",
								"Are you sure you want to remove Source Import Definition "+selectedObject.toString()+"?")) {
							
								DeleteController.postDeleteNew(selectedObject);
								
								if ( selectedObject.isOk() ) {
									EditorController.editorRefresh(selectedObject,"CLOSE");
									refresh();
								}
								
							}
						}
					}
					
				} catch (Exception e){
					showErrorForAction(ID, actionDelete.getId(), e);
				}
			}
		};
		
	}
	
	protected void makeViewEditActions(){
		// The menu and keyboard paths share the click logic in processLeftMouseClick, so the
		// MDBSTS check applies to them too. The two actions differ only in the new-tab flag.
		actionViewEdit = new Action() {
			public void run() {
				IModel selectedObject=getSelectedObjectInView();
				try {
					selectedObject.setOpenInNewTab(false);
					processLeftMouseClick(selectedObject);
				} catch (Exception ex) {
					showErrorForDetailSelection(selectedObject,g_currentViewId,ex);
				}
			}
		};
		
		// The ids VWEDT and VWEDTNT tell the two View/Edit actions apart.
		actionViewEdit.setId("VWEDT");
		actionViewEdit.setText("View/Edit");
		actionViewEdit.setToolTipText("View/Edit");
		actionViewEdit.setImageDescriptor(MdPlugin.getImageDescriptor("icons/viewedit.gif"));
		
		actionViewEditNewTab = new Action() {
			public void run() {
				IModel selectedObject=getSelectedObjectInView();
				try {
					selectedObject.setOpenInNewTab(true);
					processLeftMouseClick(selectedObject);
				} catch (Exception ex) {
					showErrorForDetailSelection(selectedObject,g_currentViewId,ex);
				}
			}
		};
		
		actionViewEditNewTab.setId("VWEDTNT");
		actionViewEditNewTab.setText("View/Edit in new tab");
		actionViewEditNewTab.setToolTipText("View/Edit in new tab");
		actionViewEditNewTab.setImageDescriptor(MdPlugin.getImageDescriptor("icons/vieweditnt.gif"));

	}
	
	@Override
	public void setFocus() {
		g_tableViewer.getControl().setFocus();
	}
	
	@Override
	public void refresh(){
		
		// The reload runs on the UI thread while a busy cursor is shown, so the user cannot work
		// in the view until it finishes.
		BusyIndicator.showWhile( Display.getDefault(), new Runnable() {

			@Override
			public void run() {
				
				try {
					
					// The list is loaded for the trigger object, cast to ITreeObject, and the view
					// object's class. Unwrapping with true also refreshes the column headers.
					IModel listObject = ListDataController.loadBasicList((ITreeObject)g_triggerObject,g_viewObject.getClass());
					
					unwrapListObjectRefreshHeaders(listObject,true);
					
				} catch (Exception e) {
					// A failed load is reported as an MdMessage carrying the session id and this
					// method's qualified name; the exception is not passed on to the caller.
					new MdMessage(g_sessionId,Integer.valueOf(30),"com.md.mdcms.views.MdSourceImportDefinitionsView.refresh",e,true);
				}
					
			}
			
		});
		
	}
	
	@Override
	public void dispose() {
		
		// Before the view is disposed, open editors with this id are closed for the trigger
		// object's session.
		String[] ids={"com.md.mdcms.editor.MdSourceImportDefinitionEditor"};
		dispose(ID,g_triggerObject.getSessionId(),ids);
		
		super.dispose();
		
	}
	
}
