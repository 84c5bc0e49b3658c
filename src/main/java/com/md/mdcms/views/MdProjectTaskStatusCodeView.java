/*
 * Shows project task status codes in a four-column Eclipse table view with refresh, add, copy and
 * delete actions, following the same setup order as the other list views: header, table, actions,
 * action map, listeners, context menu, action bars. The context menu is rebuilt on every showing
 * from g_actionlist, then add and copy are disabled unless the view object's ALWADD field allows
 * them, and delete is disabled unless the selected record's ALWDEL field allows it. Every refresh
 * first removes the cached drop-down lists for four fields from MdStore for this session, so the
 * reload fetches them again.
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
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.ProjectTaskStatusCode;

import java.util.Arrays;
import java.util.List;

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

public class MdProjectTaskStatusCodeView extends MdListView2 {

	public static final String ID = "com.md.mdcms.views.MdProjectTaskStatusCodeView";
	
	/**
	 * Field ids whose cached drop-down lists are dropped from MdStore before every refresh.
	 */
	private static final List<String> STATUS_CODE_FIELD_NAMES = 
			Arrays.asList("MDTSKS","MMSTS","FSTS","FTSKS");

	private Action actionAdd;

	private Action actionCopy;

	private Action actionDelete;
	

	public MdProjectTaskStatusCodeView() {
		
		super (ID);
		
		// Template record whose class drives add and whose ALWADD field gates add and copy in the
		// context menu.
		g_viewObject = new ProjectTaskStatusCode();
	
	}

	public void init(IViewSite site) throws PartInitException {
		
		super.init(site);
	
	}
	
	 public void init(IViewSite site, IMemento memento) throws PartInitException
	 {
		 
		 // Saved state keyed by ID is applied before the one-argument init runs.
		 restoreViewState(memento, ID);
		 
		 init (site);
	 }
	
	 
	 public void saveState(IMemento memento)
	 {
		
		 saveViewState(memento);
		 
	}

	 public void createPartControl(Composite parent) 	{
	
		// Header and table share this count, giving four columns.
		final int noCols = 4;
		
		createStandardViewHeader(parent, noCols);
	
		createStandardTableViewer(noCols, false);
					
		makeActions();
		
		fillActions();
		
		hookListeners();
		
		hookContextMenu();
		
		contributeToActionBars ();
		
		setTableSelectionProvider ();
		
	}
	
	
	protected void fillActions () {
		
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
			
				IModel selectedObject = null;
				
				// Clicks are processed only when leftMousePressOK allows them.
				if (leftMousePressOK()) {
					
					if (leftMousePressOK())	{
					
						try {
					
							setTableViewerSelection();
							
							selectedObject = getSelectedObjectInView();
							
							if (selectedObject != null) {
							
								selectedObject.setOpenInNewTab(false);
								
								processNormalLeftMouseClick(selectedObject);
								
								// Unlike the error path, focus returns to the table only after a
								// record was actually processed.
								setFocus();
								
							}
							
						} catch (Exception e) {
						
							showErrorForDetailSelection(selectedObject, ID, e);
						
						}
					
					}
			
				}
									
			}
		
		});
	
	}
	
	private void hookContextMenu() {
		
		MenuManager menuMgr = new MenuManager("#PopupMenu");
		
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
		
		setTableViewerSelection();
		
		IModel currentSelection = getSelectedObjectInView();
		
		OptionListController.getOptionListFor(g_actionlist, manager, g_viewObject, currentSelection, null);
	
		/* Disable add and copy if the view object does not allow adding (ALWADD),
		 * and delete if the current selection does not allow deleting (ALWDEL).
		 */
	
		if (!g_viewObject.isFieldValue("ALWADD")) {
	
			disableAction(manager, actionAdd.getId());
		
			disableAction(manager, actionCopy.getId());
		
		}
	
		// With nothing selected, the ALWDEL test is skipped and delete keeps whatever state
		// OptionListController gave it.
		if (currentSelection != null)
			
			if (!currentSelection.isFieldValue("ALWDEL"))
				
				disableAction(manager, actionDelete.getId());				
	
	
	}
	
	
	protected void fillLocalToolBar(IToolBarManager manager) {
		
		super.fillLocalToolBar(manager);
		
	}
	
	
	protected void makeActions() {
		
		makeFrameLoadAction		  ();
		
		makeViewEditActions       ();
		
		makeSortOrderActions   ();
		
		actionFavourites = null;
		
		actionRefresh = new Action() {
			
			public void run()	{
				
				try	{
				
					// This calls the overridden refresh, so the DDL cache is cleared on every
					// manual refresh too.
					refresh();
				
				} catch (Exception e) {
					
					showErrorForAction(ID, actionRefresh.getId(), e);
	
				}
				
			}
		
		};
	
		actionRefresh.setText("Refresh Project Task Status Code View");
		actionRefresh.setToolTipText("Refresh Project Task Status Code View");
		
		actionRefresh.setImageDescriptor(MdPlugin.getImageDescriptor("icons/refresh.gif"));
		
		actionAdd = new Action() {
		
			public void run() {
				
				try {
						
					// If preAdd reports not ok, the dialog is never shown.
					IModel model = AddController.preAdd(g_viewObject, g_viewObject.getClass());
							
					if (!model.isOk()) {
						
						return;
						
					}
	
					AddModelDialog amd = new AddModelDialog(g_parent.getShell(), model, "Add");
				
					int result = amd.open();
					
					// Only an OK dialog result with an ok model triggers a refresh; cancel leaves
					// the table as is.
					if (result == Window.OK) {
						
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
					
					if (selectedObject == null) {
						
						return;
						
					}
					
					// The copy dialog opens only when preCopy returns an ok model.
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
			
					if (selectedObject != null) {
						
						// preDelete signals through selectedObject.isOk; a failed check ends the
						// action silently without asking.
						DeleteController.preDelete(selectedObject);
			
				
						if (selectedObject.isOk()) {
						
							if (MessageDialog.openConfirm(g_tableViewer.getControl().getShell(),
														  "Delete confirmation",
														  "Are you sure you want to remove project task status code "
														  + selectedObject.toString()
														  + "?"			))	 {
							
								// Runs only after confirmation; on success editors showing the
								// record are told to close and the list reloads.
								DeleteController.postDeleteNew(selectedObject);
								
								if (selectedObject.isOk()){
								
									EditorController.editorRefresh(selectedObject, "CLOSE");
								
									refresh();
								
							
								}
							
							}
						
						}
						
					}
				
				} catch (Exception e)	{
				
					showErrorForAction(ID, actionDelete.getId(), e);
				

				}
	
			}
		
		};
	
	}
	
	
	@Override
	public void refresh() {
		
		refreshDdls();
		
	}
	
	private void refreshDdls() {
		
		for (String fieldId: STATUS_CODE_FIELD_NAMES) {
			
			// Enforce a refresh of the DDL by removing it from the store session map:
			
			MdStore.removeDdl(g_sessionId, fieldId, true);
			
		}
		
		// Reloads the table only after all four DDLs have been removed from the store.
		super.refresh();
		
	}
	

	@Override
	public void setFocus() {

		g_tableViewer.getControl().setFocus();

	}

	public void dispose() {

		String[] editorIds = {"com.md.mdcms.editor.PropertiesEditor"};

		// Cleanup uses the view id, the session id of g_triggerObject and the property editor id
		// before the superclass disposes the view.
		dispose(ID, g_triggerObject.getSessionId(), editorIds);

		super.dispose();
		
	}

}
