/*
 * Shows pipeline servers in a filterable table inside an Eclipse view and edits them through
 * dialogs and related views. createPartControl builds the header, filter, table and listeners,
 * then creates the actions, registers them in g_actionlist and sets up the menus, in that order.
 * Clicking a row opens an edit dialog for the server's detail object. Add, copy, rename and delete
 * go through their controllers, and the table is refreshed only when the model reports ok. Other
 * actions build a work object from the selected server and open the logs, mapping, webhook or code
 * review template view for it.
 */
package com.md.mdcms.views;

import com.md.mdcms.MdPlugin;
import com.md.mdcms.MdUtil;
import com.md.mdcms.controller.AddController;
import com.md.mdcms.controller.CopyController;
import com.md.mdcms.controller.DeleteController;
import com.md.mdcms.controller.DetailDataController;
import com.md.mdcms.controller.EditorController;
import com.md.mdcms.controller.ListDataController;
import com.md.mdcms.controller.OptionListController;
import com.md.mdcms.controller.RenameController;
import com.md.mdcms.controller.UpdateController;
import com.md.mdcms.controller.ViewController;
import com.md.mdcms.dialogs.AddModelDialog;
import com.md.mdcms.dialogs.UpdateTokenForPipelineDialog;
import com.md.mdcms.model.AzureProjectMapping;
import com.md.mdcms.model.AzureProjectWebhook;
import com.md.mdcms.model.AzureUserMapping;
import com.md.mdcms.model.CodeReviewTemplate;
import com.md.mdcms.model.GitlabProjectWebhook;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.MdPipelineServer;
import com.md.mdcms.model.PipeLogs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;

public class MdPipelineServerView extends MdFilterListView {

	/**
	 * Used as the key for super(), memento restore, error reporting and child-editor disposal.
	 */
	public static final String ID = "com.md.mdcms.views.MdPipelineServerView";

	/**
	 * Every action field stays null until makeActions runs, so fillActions and the context menu
	 * depend on makeActions running first.
	 */
	private Action actionAdd;
	private Action actionCopy;
	private Action actionDelete;
	private Action actionRename;
	private Action actionLogs;
	private Action actionUpdateToken;
	private Action actionProjectMapping;
	private Action actionUserMapping;
	private Action actionProjectWebhook;
	private Action actionCodereview;
	private Action actionTestConnection;
	
	public MdPipelineServerView() 
	{
		super(ID);
		
        // True selects the tooltip table and the column-aware listener in createPartControl, and
        // keeps actionFavourites in makeActions.
        g_tooltip = true;

		// An empty server model that serves as a template for the filter model, the Add action,
		// option-list lookup and the fields copied into every work object.
		g_viewObject = new MdPipelineServer() ;
	}
	
	@Override
	public void init(IViewSite site) throws PartInitException {
		super.init(site);
	}

	@SuppressWarnings("unchecked")
	public void init(IViewSite site, IMemento memento)
			throws PartInitException {
		// Saved state is read under the view ID before delegating to the single-argument init.
		restoreViewState(memento, ID);
		init(site);
	}

	public void saveState(IMemento memento) 
	{
		// Counterpart of restoreViewState in init(site, memento).
		saveViewState(memento);
	}
	
	/**
	 * This is a callback that will allow us to create the viewer and initialize
	 * it.
	 */
	public void createPartControl(Composite parent) {
		createStandardViewHeader(parent,1);
		
		createFilterPart(new MdFilterListView.FilterModel(g_viewObject));
		
		if(g_tooltip) {
			createStandardTableViewerTooltip(1, false,true);
		    ColumnViewerToolTipSupport.enableFor(g_tableViewer);		
			hookListenersTooltip();
		}
		else {
			createStandardTableViewer(1, true);
			hookListeners();
		}
		
		// makeActions must come before fillActions, which puts the action fields into
		// g_actionlist; in the reverse order the map would hold nulls.
		makeActions();
		fillActions();
		hookContextMenu();
		contributeToActionBars();
		setTableSelectionProvider();
		
		// Runs last, once the table and actions exist.
		fetchOptionLists();
	}

	@SuppressWarnings("unchecked")
	protected void fillActions() {
		super.fillActions();
		
		// The keys are option codes; fillContextMenu passes this map to OptionListController to
		// build the menu. REFRESH is re-put so the map holds the actionRefresh that makeActions
		// created here.
		g_actionlist.put("REFRESH",actionRefresh);
		g_actionlist.put("ADD",actionAdd);
		g_actionlist.put("COPY",actionCopy);
		g_actionlist.put("DELETE",actionDelete);
		g_actionlist.put("RENAME",actionRename);
		g_actionlist.put("CONLOGS",actionLogs);
		g_actionlist.put("UPDTOK",actionUpdateToken);
		g_actionlist.put("PRJMAP",actionProjectMapping);
		g_actionlist.put("USRMAP",actionUserMapping);
		g_actionlist.put("WBHOOK",actionProjectWebhook);
		g_actionlist.put("CODEREVIEW",actionCodereview);
		g_actionlist.put("TESTCON",actionTestConnection);
		
		// Only add, copy, delete and refresh are bound as global actions.
		fillGlobalActions(actionAdd, actionCopy, actionDelete, actionRefresh);
	}
	
	/**
	 * Handles a selection only when leftMousePressOK agrees. doSelectColumnNameHandling first
	 * decides whether the clicked column is bound to an action: if it returns one, that action
	 * runs and no dialog opens; if it returns null, the row's detail object opens in an edit
	 * dialog.
	 */
	protected void hookListenersTooltip() {
		hookMouseAndKeyListenersForTableViewer();
		
		g_tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				IModel viewObject = null;
				if(MdPipelineServerView.this.leftMousePressOK()){
					try {
						setTableViewerSelection();

						viewObject = MdPipelineServerView.this.getSelectedObjectInView();
					
						if (viewObject != null) {
							
							// Handle Column Name List for DetailView
							boolean doNormalLeftMouseClick = false;
							Object actionObject = null;
							if (viewObject != null)
								actionObject = doSelectColumnNameHandling(viewObject);
							
							if(actionObject != null) {
								doNormalLeftMouseClick = false;
								((IAction)actionObject).run();		
							}
							else
								doNormalLeftMouseClick = true;
							
							if(doNormalLeftMouseClick) {
								
								// The detail object is tagged with this view's id and secondary id
								// before the dialog sees it.
								IModel detailObject = DetailDataController.getDetailObject(viewObject);
								detailObject.setListView(g_currentViewId,g_secondaryId);
								
								AddModelDialog dialog =
									new AddModelDialog(Display.getDefault().getActiveShell(), detailObject, "EDIT", true, false);
					
								// Only OK triggers a refresh; Cancel leaves the table untouched.
								if (dialog.open() == Window.OK) {
									refresh();
								}
							}
						}
					} catch (Exception e) {
						// viewObject may still be null here if the failure came before the
						// selection was read.
						showErrorForDetailSelection(viewObject, ID, e);	
					}
					
					// Cleared after every click, even a failed one, so the next click starts
					// without a stale column name.
					g_selectedColumnName = null;
					
					setFocus();
				}
			}
		});
	}
	
	/**
	 * Same as hookListenersTooltip but without the column-to-action lookup: every accepted click
	 * opens the edit dialog.
	 */
	protected void hookListeners() {
		
		hookMouseAndKeyListenersForTableViewer();
		
		g_tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				if(MdPipelineServerView.this.leftMousePressOK()){
					IModel viewObject = null;
					try {
						
						setTableViewerSelection();
	
						viewObject = MdPipelineServerView.this.getSelectedObjectInView();
						if (viewObject != null) {
								
								IModel detailObject = DetailDataController.getDetailObject(viewObject);
								detailObject.setListView(g_currentViewId,g_secondaryId);
								
								AddModelDialog dialog =
									new AddModelDialog(Display.getDefault().getActiveShell(), detailObject, "EDIT", true, false);
					
								if (dialog.open() == Window.OK) {
									refresh();
								}
						}
					} catch (Exception e) {
						showErrorForDetailSelection(viewObject, ID, e);	
					}
				}
			}
		});
	}

	private void hookContextMenu() {
		MenuManager menuMgr = new MenuManager("#PopupMenu");
		// The menu is emptied each time it is shown, so fillContextMenu rebuilds it for the
		// current selection on every right-click.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				MdPipelineServerView.this.fillContextMenu(manager);
			}
		});
		Menu menu = menuMgr.createContextMenu(g_tableViewer.getControl());
		g_tableViewer.getControl().setMenu(menu);
		// Registering the menu with the site lets other contributions add items to it.
		getSite().registerContextMenu(menuMgr, g_tableViewer);
	}

	private void contributeToActionBars() {
		IActionBars bars = getViewSite().getActionBars();
		fillLocalPullDown(bars.getMenuManager());
		fillLocalToolBar(bars.getToolBarManager());
	}

	private void fillLocalPullDown(IMenuManager manager) 
	{
		manager.add(actionRefresh);
	}

	/**
	 * With a selected row, the menu is built for that row from the option items stored under the
	 * template's list function. With nothing selected, a generic list for the template is used
	 * instead.
	 */
	private void fillContextMenu(IMenuManager manager) {
		
		setTableViewerSelection();
		IModel viewObject = getSelectedObjectInView();
		
		if (viewObject != null) {
			OptionListController.getOptionListForNew(g_actionlist, manager, g_viewObject, viewObject, null, null, 
					g_optionlistItemsMap.get(g_viewObject.getLIST_FUNCTION()));
		}
		else {
			OptionListController.getOptionListFor(g_actionlist, manager, g_viewObject, null, null);
			manager.remove(actionTestConnection.getId());
		}

	}

	protected void fillLocalToolBar(IToolBarManager manager) {
		super.fillLocalToolBar(manager);
	}

	/**
	 * The base actions are created first; the view then discards or replaces some of them.
	 */
	protected void makeActions() {
		
		super.makeActions();
		
		makeSortOrderActions();
		
		if (!g_tooltip)
			actionFavourites = null;
		
		// Opening in a new tab is always switched off for this view, whatever g_tooltip is.
		actionViewEditNewTab = null;
		
		// Same edit flow as a row click, but errors are reported under g_currentViewId rather than
		// ID.
		actionViewEdit = new Action() {
			public void run() {
		    	IModel viewObject = getSelectedObjectInView();
		    	try {
	    			IModel detailObject = DetailDataController.getDetailObject(viewObject);
	    			detailObject.setListView(g_currentViewId,g_secondaryId);
	    						
	    			AddModelDialog dialog =
	    					new AddModelDialog(Display.getDefault().getActiveShell(), detailObject, "EDIT", true, false);
	    	
	    			if (dialog.open() == Window.OK) {
	    				refresh();
	    			}
				}
				catch (Exception e) {
					showErrorForDetailSelection(viewObject, g_currentViewId, e);
				}
			}
		};
		actionViewEdit.setId("VWEDT");
		actionViewEdit.setText("View/Edit");
		actionViewEdit.setToolTipText("View/Edit");
		actionViewEdit.setImageDescriptor(MdPlugin.getImageDescriptor("icons/viewedit.gif"));
		
		actionRefresh = new Action() {
			public void run() {				
				try {					
					// The flag is cleared before every manual refresh.
					g_withFilterRefresh = false;
					
					refresh();
				}
				catch (Exception e) {	
					showErrorForAction(ID,actionRefresh, e);
				}
			}
		};
		actionRefresh.setText("Refresh Pipeline Server View");
		actionRefresh.setToolTipText("Refresh Pipeline Server View");
		actionRefresh.setImageDescriptor(MdPlugin.getImageDescriptor("icons/refresh.gif"));
		
		actionAdd = new Action() {
			public void run() {
				try{
					// preAdd builds the new model from the template. If it is not ok, no dialog
					// opens; the model returned by the dialog is checked again before refreshing.
					IModel model = AddController.preAdd(g_viewObject, g_viewObject.getClass());
					
					if(!model.isOk())
						return;
					
					AddModelDialog amd = 
						new AddModelDialog(g_parent.getShell(), model, "Add");
					
					if (amd.open() == Window.OK) {
						model = amd.getModel();
						if (model.isOk()) {
							refresh();
						}
					}
				} catch (Exception e) {
					showErrorForAction(ID,actionAdd, e);	
				}
			}
		};
		
		actionCopy = new Action() {
			public void run() {
				try {
					
			    	IModel viewObject = getSelectedObjectInView();
			    	
			    	// With no selection the copy silently does nothing.
			    	if(viewObject == null)
			    		return;
			    
					IModel model = CopyController.preCopy(viewObject);
					
					if(!model.isOk())
						return;
					
					AddModelDialog amd = 
						new AddModelDialog(g_parent.getShell(), model, "Copy");
					
					if (amd.open() == Window.OK) {
						model = amd.getModel();
						if (model.isOk()) {
							refresh();
						}
					}
				} catch (Exception e) {
					showErrorForAction(ID,actionCopy, e);	
				}
			}
		};
					
		actionDelete = new Action() {
			public void run() {
			    try {
			    	IModel viewObject = getSelectedObjectInView();
			    	if (viewObject != null) {
			    		// preDelete reports its result through the selected object itself, so isOk
			    		// is read from viewObject, not from a returned model.
			    		DeleteController.preDelete(viewObject);
			    		
			    		if (!viewObject.isOk())
			    			return;
			    		
			    		// Cancelling the confirmation changes nothing.
			    		if(MessageDialog.openConfirm(g_tableViewer.getControl().getShell(), "Delete confirmation", "Are you sure you want to remove Pipeline Server " + viewObject.toString() + "?")) {
			    			DeleteController.postDeleteNew(viewObject);
			    			
			    			if (viewObject.isOk()) {
			    				// After a successful delete, editors open on the server are closed
			    				// before the table is refreshed.
			    				EditorController.editorRefresh(viewObject, "CLOSE");
			    				refresh();
			    			}
		    			
			    		}
			    	}
			    } catch (Exception e) {
			    	showErrorForAction(ID,actionDelete, e);
				}
			}
		};
		
		actionRename = new Action() {
			
			public void run() {
				try {
					IModel viewObject = getSelectedObjectInView();
					
					if(viewObject == null)
			    		return;

					IModel model = RenameController.preRename(viewObject);
					
					if(!model.isOk())
						return;
					
					// An empty mapping list is passed, so the dialog gets no field mappings from
					// this view.
					List<String[]> fieldMapping = new ArrayList<String[]>();
					
					AddModelDialog amd = 
						new AddModelDialog(g_parent.getShell(), model, "Rename", "RENAME", fieldMapping);
					
					if (amd.open() == Window.OK) {
						model = amd.getModel();
						if (model.isOk()) {
							refresh();
						}
					}
				} catch (Exception e) {
					showErrorForAction(ID,actionRename, e);	
				}
			}
		};
		
		actionLogs = new Action() {
			public void run() {
				try {
					IModel pipeServerObject = getSelectedObjectInView();
			    	
			    	// A PipeLogs work object is derived from the selected server, its list is
			    	// loaded, and the general logs view opens under the loaded list's secondary
			    	// id.
			    	IModel logsObject = MdUtil.createWorkObject(pipeServerObject, PipeLogs.class);
			    	IModel pipeObject = ListDataController.loadBasicList(logsObject, PipeLogs.class);
			    	
					ViewController.openView("com.md.mdcms.views.MdGeneralLogsView",pipeObject.getSecondaryId(),pipeObject);
				}
				catch (Exception e) {	
					showErrorForAction(ID,actionLogs, e);	
				}
			}
		};
		
		actionUpdateToken = new Action() {
			public void run() {
				try {
					IModel pipeServerObject = getSelectedObjectInView();
			    	
					// The token flow builds a server work object from the selection and fills it
					// with the template's fields.
					IModel modelPipeServer = MdUtil.createWorkObject(pipeServerObject, MdPipelineServer.class);
					
					// Copy fields
					modelPipeServer.putFieldsFrom(g_viewObject);
					
					IModel model = modelPipeServer;
					model = UpdateController.preUpdateCall(model);
			    	List<String> fieldsAsVisible = Arrays.asList("APPLY");
					// The list object is built for the update function with only APPLY visible.
					// The dialog's result is not checked and the table is not refreshed.
					model = ListDataController.createListObject(model, model.getClass(), model.getUPDATE_FUNCTION(), fieldsAsVisible);

					UpdateTokenForPipelineDialog dialog = new UpdateTokenForPipelineDialog(g_parent.getShell(), model);
					dialog.open();
					
				}
				catch (Exception e) {	
					showErrorForAction(ID,actionUpdateToken, e);	
				}
			}
		};
		
		actionProjectMapping = new Action() {
			public void run() {
				try {
					IModel pipeServerObject = getSelectedObjectInView();
			    	
					pipeServerObject.getFieldValue("PRJMAP");
					
					// Both mapping actions follow one pattern: build a work object of the mapping
					// type from the selected server, copy the template's fields into it, then hand
					// it to prepareAndOpenTableView with the target view and action name.
					IModel modelProjectMapping = MdUtil.createWorkObject(pipeServerObject, AzureProjectMapping.class);
					
					// Copy fields
					modelProjectMapping.putFieldsFrom(g_viewObject);

			    	prepareAndOpenTableView(AzureProjectMapping.class, "com.md.mdcms.views.MdProjectMappingView", 
			    			"actionProjectMapping", modelProjectMapping);
					
				}
				catch (Exception e) {	
					showErrorForAction(ID,actionProjectMapping, e);	
				}
			}
		};
		
		
		actionUserMapping = new Action() {
			public void run() {
				try {
					IModel pipeServerObject = getSelectedObjectInView();
			    	
					pipeServerObject.getFieldValue("USRMAP");
					
					IModel modelProjectMapping = MdUtil.createWorkObject(pipeServerObject, AzureUserMapping.class);
					
					// Copy fields
					modelProjectMapping.putFieldsFrom(g_viewObject);

			    	prepareAndOpenTableView(AzureUserMapping.class, "com.md.mdcms.views.MdUserMappingView", 
			    			"actionUserMapping", modelProjectMapping);
					
				}
				catch (Exception e) {	
					showErrorForAction(ID,actionUserMapping, e);	
				}
			}
		};
		
		actionProjectWebhook = new Action() {
			public void run() {
				try {
					IModel pipeServerObject = getSelectedObjectInView();
			    	
					// The server's WBHOOK field names the webhook function that decides which
					// webhook model is used.
					String  function = pipeServerObject.getFieldValue("WBHOOK");
					
					// A class registered for the function, or a known webhook type, opens the webhook view
					Class<?> projectWebhookClass = MdUtil.getClassForFunction(function);
					IModel modelProjectWebhook = null;
					// A class registered for the function takes precedence. Otherwise the function
					// is compared with the GitLab and Azure webhook list functions, and any other
					// value opens nothing. If the function is null and no class is found, equals
					// throws and the error is shown through showErrorForAction.
					if(projectWebhookClass != null) {
						
						modelProjectWebhook = MdUtil.createWorkObject(pipeServerObject, projectWebhookClass);
						
						// Copy fields
						modelProjectWebhook.putFieldsFrom(g_viewObject);
						
						prepareAndOpenTableView(modelProjectWebhook.getClass(), "com.md.mdcms.views.MdProjectWebhookView", 
								"actionProjectWebhook", modelProjectWebhook);
					}
					else {
					
						if(function.equals(new GitlabProjectWebhook().getLIST_FUNCTION())) {
					
							modelProjectWebhook = MdUtil.createWorkObject(pipeServerObject, GitlabProjectWebhook.class);
							
							// Copy fields
							modelProjectWebhook.putFieldsFrom(g_viewObject);
					
					    	prepareAndOpenTableView(GitlabProjectWebhook.class, "com.md.mdcms.views.MdProjectWebhookView", 
					    			"actionProjectWebhook", modelProjectWebhook);
						}
						else if(function.equals(new AzureProjectWebhook().getLIST_FUNCTION())) {
							
							modelProjectWebhook = MdUtil.createWorkObject(pipeServerObject, AzureProjectWebhook.class);
							
							// Copy fields
							modelProjectWebhook.putFieldsFrom(g_viewObject);
					
					    	prepareAndOpenTableView(AzureProjectWebhook.class, "com.md.mdcms.views.MdProjectWebhookView", 
					    			"actionProjectWebhook", modelProjectWebhook);
						}
						
					}
				}
				catch (Exception e) {	
					showErrorForAction(ID,actionProjectWebhook, e);	
				}
			}
		};
				
		actionCodereview = new Action() {
			
			public void run() {
				try {
					IModel pipeServerObject = getSelectedObjectInView();
			    	
					// Unlike the mapping actions, the selected server is passed directly, without
					// a work object or copied fields.
					prepareAndOpenTableView(CodeReviewTemplate.class, "com.md.mdcms.views.MdCodeReviewTemplateView", 
			    			"actionCodereview", pipeServerObject);
					
				}
				catch (Exception e) {	
					showErrorForAction(ID,actionCodereview, e);	
				}
			}
		};
		
		actionTestConnection = new Action() {
			public void run() {
				
				try {
					IModel viewObject = getSelectedObjectInView();
					
					// Sends the TESTCONN request through the server's detail function. Nothing is
					// refreshed afterwards.
					DetailDataController.process(viewObject, "TESTCONN",
							viewObject.getDETAIL_FUNCTION(),
							null);

				} catch (Exception e) {
					
					showErrorForAction(ID,actionTestConnection, e);
				}
			}
		};
		
	}
	
	public void setFocus() {
		g_tableViewer.getControl().setFocus();
	}
	
	public void dispose() {
		
		// Close all children editors
		String[] ids = new String[] { "com.md.mdcms.editor.PropertiesEditor"};
		// Properties editors opened for this view's session are closed before the view itself is
		// disposed.
		dispose(ID, g_triggerObject.getSessionId(), ids);
		
		super.dispose();
	}
	
}
