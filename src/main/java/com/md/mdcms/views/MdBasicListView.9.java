/*
 * Reloads list data from the server for an abstract list view and pushes the result into either a
 * tree viewer or a table viewer. Every refresh overload funnels into the six-argument refresh.
 * That method schedules a background Job that fetches a new g_viewObject through getListObject2.
 * It then hands SWT work to the UI thread through Display.syncExec, via
 * refreshTreeView/populateTreeViewer or refreshTableView/populateTableViewer. refreshSpecial
 * decides between a full reload and refreshing individual items, using doNativeRefresh and
 * doPostEditorRefresh. The tree viewer is checked before the table viewer, and g_viewObject is
 * shared state that each reload replaces.
 */
package com.md.mdcms.views;

import com.md.mdcms.DateTimeUtil;
import com.md.mdcms.FilterHandler;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.MdStore;
import com.md.mdcms.MdUtil;
import com.md.mdcms.controller.ConnectionController;
import com.md.mdcms.controller.ListDataController;
import com.md.mdcms.controller.ListDataControllerNew;
import com.md.mdcms.exception.UserException;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IFSFileObject;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.ITreeObject;
import com.md.mdcms.model.Item;
import com.md.mdcms.model.MdObject;
import com.md.mdcms.model.Project;
import com.md.mdcms.model.Repository;
import com.md.mdcms.model.Subtask;
import com.md.mdcms.model.Task;
import com.md.mdcms.model.TreeObject;
import java.util.List;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IActionBars;

public abstract class MdBasicListView extends MdView  {

	protected static Logger LOG = LogManager.getLogger(MdBasicListView.class);
	
	protected Action actionRefresh;

	protected Action actionColumnOrder;

	protected Action actionResetColumnOrder;
	
	protected Action actionClearSort;
	
	protected Action actionFavourites;
	
	protected Action actionExcelExport;

	protected Action actionFilterFieldChoose;

	protected Action actionLoadNextFrame;
	
	protected Action actionStopSearch;
	
	protected Action actionCollapseAll;
	
	protected Action actionExpandAll;

	/**
	 * Set by populateTreeViewer when the loaded object reports more objects to fetch; it decides
	 * whether the load-next-frame action is added to the toolbar.
	 */
	protected boolean g_listToLoad;

	/**
	 * When true and no request code is passed, getListObject2 reloads with the "REFRESH" request
	 * code, reusing the current view object, instead of doing a fresh initial load.
	 */
	protected boolean g_withFilterRefresh;
	
	/**
	 * Held true only while refreshTableView copies model values into the filter controls, so
	 * programmatic text changes can be told apart from user edits.
	 */
	protected boolean g_filterFieldListenerSuspended;
	
	/**
	 * A selection index above 0 makes updateViewPartName append the combo text to the part name
	 * and table label.
	 */
	protected Combo g_filterCombo = null;

	protected Button g_printbtn = null;
	
	protected Button g_printjlogbtn = null;
	
	protected Composite g_singleFieldsComposite;

	/**
	 * Request code ids skipped when the filter button's text is taken from the view object's
	 * request codes; it must be non-null whenever refresh receives a filter button.
	 */
	protected List<String> buttonNotToShow;

    @Override
    public void refreshSpecial(TreeItem[] selectedTreeItems, List<IModel> objectsToRefresh) {

    	// objectsToRefresh must be non-empty, since only its first element decides between a full
    	// reload and per-item refresh.
    	if (!doNativeRefresh(objectsToRefresh.get(0))) {
    	
    		boolean doTreeViewerRefresh = false;
    		
    		int counter = 0;
    	
    		for (IModel objectToRefresh : objectsToRefresh) {
    			
    			try {
    				
    				// doPostEditorRefresh also returns true when it skips a null or disposed item,
    				// so any call that does not throw leads to a full viewer refresh below.
    				if (doPostEditorRefresh(selectedTreeItems[counter], objectToRefresh)) {
    					doTreeViewerRefresh = true;
    				}
    			} catch (Exception e) {
    				// A failure on one object is logged and the loop continues with the remaining
    				// objects.
    				MdLog.logError(LOG,e);
    			}
    		}
    		
    		/*
    		 * Only if we don't natively refresh the items, the tree viewer needs to get refreshed in total
    		 */
    		if (doTreeViewerRefresh) {
    			
    			g_treeViewer.refresh();

    			// Reselects the first selected item after the viewer rebuilds, so
    			// selectedTreeItems must hold at least one element here.
    			g_treeViewer.getTree().setSelection(selectedTreeItems[0]);
    			
    			g_treeViewer.getTree().showSelection();
    			
    			MdUtil.resizeTreeColumns(g_treeViewer);
    		}
    			
    		
    	} else {
            
            refresh();
        }
    }

    /**
     * Returns true when the whole list must be reloaded. That is the case for a null object, or
     * for an MdObject, Project, Task or Subtask whose list function's model keys lack its own key
     * field. Example: a Task whose keys do not contain "MDTASK" gives true. Any other model type
     * gives false and is refreshed item by item.
     */
    private boolean doNativeRefresh(IModel objectToRefresh) {
    	
    	boolean doNativeRefresh = false;
    	
		if (objectToRefresh != null ) {
			
    		if (objectToRefresh instanceof MdObject || objectToRefresh instanceof Project
    				|| objectToRefresh instanceof Task || objectToRefresh instanceof Subtask) {
    			
    			List<String> keyProperty = MdStore.getFunctionDetail(objectToRefresh.getLIST_FUNCTION(), objectToRefresh.getSessionId()).getModel_keys();			

    			if (objectToRefresh instanceof MdObject) {
    				
    				if (!keyProperty.contains("MDREQN")) {
    					doNativeRefresh = true;
    				}
    				
    			} else if (objectToRefresh instanceof Project) {

    				if (!keyProperty.contains("MDPROJ")) {
    					doNativeRefresh = true;
    				}

    			} else if (objectToRefresh instanceof Task) {

    				if (!keyProperty.contains("MDTASK")) {
    					doNativeRefresh = true;
    				}

    			} else if (objectToRefresh instanceof Subtask) {

    				if (!keyProperty.contains("MDSTSK")) {
    					doNativeRefresh = true;
    				}
    			}
    		}
    	} else {
    		
    		doNativeRefresh = true;
    	}
    	
    	return doNativeRefresh;
    }

    /**
     * Loads a fresh one-object tree for the model and merges its first child into the view's list
     * object through MdUtil.refreshListObject. Any exception, including a load that returns no
     * children, is swallowed and reported as false.
     */
    public boolean doPostEditorRefresh(TreeItem selectedTreeItem, IModel objectToRefresh) {
    	
    	try {
    		
    		if (selectedTreeItem != null && !selectedTreeItem.isDisposed() && objectToRefresh !=null) {
    				
    			ITreeObject listObject = null;
    			
    			listObject = ListDataControllerNew.getInitialTreeLoad(objectToRefresh, objectToRefresh.getClass() , false, new NullProgressMonitor(), g_currentViewId, true);
				
				MdUtil.refreshListObject(g_currentViewId, objectToRefresh, listObject.getChildren()[0]);

	 			MdLog.logDebug(LOG,"refresh(IModel objectToRefresh) - done");
    		 }
    		
    		return true;
    	} catch (Exception e) {
    		MdLog.logDebug(LOG,"Problem in doPostEditorRefresh");
    		return false;
    	}
    }

    /**
     * Returns 1 when the tree object has a non-empty MDREQN value, otherwise 0; a null tree object
     * also yields 0.
     */
    protected int processRefresh(ITreeObject treeObjectNew) {
    	
    	if (treeObjectNew != null) {
    	
    		String MDREQN = treeObjectNew.getFieldValue("MDREQN");
    	
    		if (MdUtil.isNotNullOrEmpty(MDREQN)) {
    		
    			return 1;
    		}
    	}
    		
    	return 0;
    	
    }
    
    @Override
    public void refresh() {
    	
    	refresh(false);
    }  

    @Override
    public void refresh(boolean refreshColumnHeaders) {
    	
    	refresh(refreshColumnHeaders,null);
    }  
    
    /**
     * Each shorter overload fills the remaining arguments with defaults: no request code, no
     * filter button, no selected path, and both flags false.
     */
    public void refresh(boolean refreshColumnHeaders, String requestcode) {
    	
    	refresh(refreshColumnHeaders,requestcode,null);
    }  
    
    public void refresh(boolean refreshColumnHeaders, String requestcode, Button filterButton) {
    	
    	refresh(refreshColumnHeaders,requestcode,filterButton,null,false,false);
    }  
    
    public void refresh(boolean refreshColumnHeaders, String requestcode, Button filterButton, String selectedPath, boolean withScreenContainer, boolean refreshTableLabelWithRefreshTitle) {
    	// The Job runs off the UI thread, so every widget access below is wrapped in
    	// Display.syncExec or asyncExec.
    	Job listJob = new Job("Refreshing view - load in progress - please wait") {
    		@Override
    		protected IStatus run(final IProgressMonitor monitor) {
    			// The total is UNKNOWN because the number of server round trips is not known in
    			// advance.
    			monitor.beginTask("Load data from server - load in progress - please wait", IProgressMonitor.UNKNOWN);
    			monitor.subTask("Refreshing view - refresh in progress - please wait");
    			monitor.worked(1);
    			try {
    				// If both viewers are set, the tree branch wins and the table is not touched.
    				if (g_treeViewer != null) {
    					
    					// The tree path always passes a null request code, so the requestcode
    					// argument only has an effect for table views.
    					g_viewObject = getListObject2(monitor, null, selectedPath, withScreenContainer);
    					
    					// For the project, task and subtask views, the FCVAL field of the new view
    					// object is pushed into the custom filter control, if one exists.
    					if (g_currentViewId != null && (g_currentViewId.equals("com.md.mdcms.views.MdProjectView") 
    							|| g_currentViewId.equals("com.md.mdcms.views.MdTaskView") 
    							|| g_currentViewId.equals("com.md.mdcms.views.MdSubtaskView"))) {
    						
    						MdLog.logDebug(LOG,"update FCVAL field for type");
    						
    						Display.getDefault().syncExec(new Runnable() {
    							@Override
    							public void run() {
    								
    								Control customFieldControl = FilterHandler.getCustomUiFilterFieldObject(g_uiFilterObjects);
    								
    								if (customFieldControl != null) {
    									FilterHandler.updateFcvalField(customFieldControl,g_viewObject.getFieldsField("FCVAL"));
    								}
    							}
    						});
    					}
    					
						if(refreshColumnHeaders) {
							doRefreshTreeColumnHeaders();
						}
						
						// The MDREQN values of the current selection are captured before the
						// reload replaces the items, so they can be reselected afterwards.
						List<String> selectedMdreqnValuesList = MdUtil.getValuesOfLastSelected("MDREQN", getSelectedMdObjectsAsModels());
						
						refreshTreeView();
			    		
			    		/*
			    		 * The print buttons are only enabled if the list has entries
			    		 */
			    		
			    		if (g_currentViewId.equals("com.md.mdcms.views.MdRFPDeploymentLogView")) {
			    		
			    			enablePrintBtns();
			    		}
			    		
			    		/*
			    		 * if the trigger object is no repository - use the repository of the session
			    		 * and set breadcrumb for this repository
			    		 */
			    		if (g_currentViewId.equals("com.md.mdcms.views.MdXrefObjectView")) {
			    			
			    			// A trigger that is not a Repository is replaced by the session's
			    			// repository, and the table label is rebuilt for it.
			    			if (!(g_triggerObject instanceof Repository)) {
			    				g_triggerObject = ConnectionController.getRepository(g_sessionId);	
			    				
			    				setTableLabel();
			    			}
			    		}
			    		
			    		Display.getDefault().syncExec(new Runnable() {
			    			@Override
			                public void run() {
			    					g_treeViewer.refresh();
			    					
									// Set the view part title
			    					updateViewPartName();
			                    }
			            });
			    		
			    		// Reselects items whose MDREQN matches the captured values and scrolls the
			    		// first match to the top.
			    		if (selectedMdreqnValuesList != null && !selectedMdreqnValuesList.isEmpty()) {
    		    			
    		    			Display.getDefault().syncExec(new Runnable() {
    		    				@Override
    		    				public void run() {

    		    					TreeItem[] treeItems = MdUtil.findTreeItems(g_treeViewer.getTree().getItems(), "MDREQN", selectedMdreqnValuesList);
    		    					
    		    					if (treeItems != null) {
    		    						g_treeViewer.getTree().setSelection(treeItems);
    		    						g_treeViewer.getTree().setTopItem(treeItems[0]);
    		    					}
    		    				}
    		    			});			    		
    		    		}
    				} else if (g_tableViewer != null) {
    					
    					// The table path passes a null selected path, so selectedPath only has an
    					// effect for tree views.
    					g_viewObject = getListObject2(monitor, requestcode, null, withScreenContainer);
    					
    					if (g_currentViewId.equals("com.md.mdcms.views.MdStatusExportView")) {
    						populateListObjectsWithParentFields();
    					}

    					MdLog.logDebug(LOG,"viewObject created by getListObject2: "+g_viewObject.getClass().getName());

    					Display.getDefault().syncExec(new Runnable() {
    						@Override
    		                public void run() {
    		                	
            					if(refreshColumnHeaders) {
        		    				doRefreshTableColumnHeaders();
        		    			}
            					
		    			    	refreshTableView();

		    			    	// Among the sorted request codes not listed in buttonNotToShow,
		    			    	// each ENABLE or DISABLE entry overwrites the button's text,
		    			    	// tooltip and "REQUESTCODE" data, so the last matching entry wins.
		    			    	if (filterButton != null) {
			    			    	for (Item item : g_viewObject.getRequestCodesSorted()) {
			    			    		if (!buttonNotToShow.contains(item.getId())) {
			    			    			// here we can handle enable/disable
			    			    			if (item.getId().equals("ENABLE") || item.getId().equals("DISABLE")) {
			    			    				filterButton.setText(item.getValue());
			    			    				filterButton.setToolTipText(item.getValue());
			    					    		filterButton.setData("REQUESTCODE", item.getId());
			    			    			}
			    			    		}
			    			    	}
			    		    		
			    			    	handleErrorText(true);
		    			    	}
		    		    		
		    			    	// Must run before updateViewPartName, which may overwrite the
		    			    	// label again with the filter suffix.
		    			    	if (refreshTableLabelWithRefreshTitle) {
		    			    		/**
		    			    		 * Important: this code needs to be here before updateViewPartName()
		    			    		 */
		    			    		g_tableLabel.setText(g_viewObject.createTitel());
		    			    	}
		    			    	
		    					// Set the view part title
		    					updateViewPartName();
		                    }
		            	});
    				}
    				
    			} catch(Exception e) {
    				// Errors are only logged, and the job still returns OK_STATUS, so the job
    				// framework reports no failure.
    				MdLog.logError(e);
    			}
	        	monitor.done();
	        	return Status.OK_STATUS;
	    	}
	    };
	    // A user job signals to the Eclipse job framework that the load was started by the user,
	    // which affects how its progress is shown.
	    listJob.setUser(true);
	    listJob.schedule();
    }
    
    protected void doRefreshTreeColumnHeaders() {

    	MdLog.logDebug(LOG,"doRefreshTreeColumnHeaders entered");
    	
    	// Column creation touches widgets, so it is run synchronously on the UI thread from the
    	// background job.
    	Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				if (g_tooltip) {
		    		createTreeTableColumnsTooltip();
				} else {
					createTreeTableColumns();
				}
			}
		});
    	
    	MdLog.logDebug(LOG,"doRefreshTreeColumnHeaders exit");
    }

	/**
	 * Strips any suffix starting at the first "-" (only when the dash is not the first character),
	 * then appends "-" and the combo text when a filter entry beyond index 0 is selected. Example:
	 * "Objects-Open" with "Closed" selected becomes "Objects-Closed"; with index 0 it becomes
	 * "Objects".
	 */
	protected void updateViewPartName() {
		
		if (g_filterCombo != null && !g_filterCombo.isDisposed() && g_filterCombo.getSelectionIndex() > 0) {
			
			String partName = getPartName();
			
			if (partName != null) {
				if (partName.indexOf("-") > 0) {
					partName = partName.substring(0,partName.indexOf("-"));
				}
			}
			
			setPartName(partName+"-"+g_filterCombo.getText());
			
			if (g_tableLabel != null) {
				g_tableLabel.setText(partName+"-"+g_filterCombo.getText());
			}
			
		} else {
			
			String partName = getPartName();
			
			if (partName != null) {
				if (partName.indexOf("-") > 0) {
					partName = partName.substring(0,partName.indexOf("-"));
				}
			}
		
			setPartName(partName);
		}
	}
	
	
	/**
	 * This variant has no syncExec of its own because its only caller here already runs it inside
	 * a UI-thread Runnable.
	 */
	protected void doRefreshTableColumnHeaders() {

		if (g_tooltip) {
			createTableColumnsTooltip();
		} else {
			createTableColumns();
		}
	}
	
    protected IModel getListObject2(IProgressMonitor monitor) throws UserException {
    
    	return getListObject2(monitor, null, null, false);
    }
    
    /**
     * Chooses the server load. An explicit request code is used as given. Otherwise
     * g_withFilterRefresh selects a "REFRESH" reload of the current view object, or else a fresh
     * initial load keyed by the view object's class. That last case needs g_viewObject to be
     * non-null. With no viewer at all, a UserException is thrown.
     */
    protected IModel getListObject2(IProgressMonitor monitor, String requestcode, String selectedPath, boolean withScreenContainer) throws UserException {

    	if (g_treeViewer != null) {

    		if (requestcode != null) {

				return ListDataController.getInitialTreeLoad(g_triggerObject, g_viewObject, requestcode, monitor, g_currentViewId);

			} else {

    			if (g_withFilterRefresh) {

    				return ListDataController.getInitialTreeLoad(g_triggerObject, g_viewObject, "REFRESH", monitor, g_currentViewId, selectedPath);

    			} else {
    				return ListDataController.getInitialTreeLoad(g_triggerObject, null, g_viewObject.getClass() , null, null, null, false, monitor, g_currentViewId, null, false);
    			}
    		}

    	} else if (g_tableViewer != null) {

    		if (requestcode != null) {

    			return ListDataController.getInitialTableLoad(g_triggerObject, g_viewObject, requestcode, monitor, g_currentViewId, withScreenContainer);

    		} else {

    			if (g_withFilterRefresh) {

    				return ListDataController.getInitialTableLoad(g_triggerObject, g_viewObject, "REFRESH", monitor, g_currentViewId);

    			} else {
    				return ListDataController.getInitialTableLoad(g_triggerObject, g_viewObject.getClass(), monitor , null, null, g_currentViewId, g_viewObject);
    			}	
    		}

    	} else {

    		throw new UserException("Unknown view");
    	}
    }
    
    protected void refreshTreeView() {

		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				populateTreeViewer();
				MdUtil.resizeTreeColumns(g_treeViewer);
            }
		});
    }
    
    protected void populateTreeViewer() {

		IActionBars bars = getViewSite().getActionBars();
		IToolBarManager manager = bars.getToolBarManager();
		
		// Reset on every call so a finished list does not keep a stale load-next state.
		g_listToLoad=false;
	
		if (g_viewObject.hasMoreObjectsToLoad()) {
			g_listToLoad=true;
		}

		// While the server is still producing results, the load-next action is swapped for the
		// stop action, the PROGRESS text is shown and a progress load job is started.
		if (g_viewObject.inProgress()) {

			/*
			 *  Update progress information for the user
			 */
			manager.remove(actionLoadNextFrame.getId());
			
			manager.add(actionStopSearch);
			
			bars.updateActionBars();
			
			g_tableLabel2.setText(g_viewObject.getFieldValue("PROGRESS"));
			
			g_hasMoreWorkToDo = true;
			
			startProgressLoadJob();
			
			// IFS file objects keep the existing input and expand with loadTreeAndExpand4; other
			// objects start from a new invisible root.
			if (g_viewObject instanceof IFSFileObject) {
				
    			loadTreeAndExpand4();
				
			} else {
				
    			g_treeViewer.setInput(getInitialInput());
    			
    			loadTreeAndExpand2();
			}
		} else {
		
			// Once loading has finished, the toolbar is rebuilt from scratch in a fixed order, and
			// each action that is null is skipped.
			manager.removeAll();
    		bars.updateActionBars();
    		
    		if (g_listToLoad) {

    			if (actionLoadNextFrame != null) {
    				
	    			manager.add(actionLoadNextFrame);  
	    			actionLoadNextFrame.setEnabled(true);
	    			
    			} else {
    				MdLog.logError(LOG,"actionLoadNextFrame should be not null for this list: "+g_currentViewId,null);
    			}
    		}
    		
    		if (actionFilterFieldChoose != null) {
    			manager.add(actionFilterFieldChoose);
    		}
    		
    		if (actionClearSort != null) {
    			manager.add(actionClearSort);
    		}
    		
    		if (actionColumnOrder != null) {
    			manager.add(actionColumnOrder);
    		}
    		
    		if (actionResetColumnOrder != null) {
    			manager.add(actionResetColumnOrder);
    		}
    				    		
    		if (actionFavourites != null) {
    		
    			manager.add(actionFavourites);
    		}
    		
    		if (actionExcelExport != null) {
	    		
    			manager.add(actionExcelExport);
    		}
    		
    		// Action for expand all
    		if(MdPlugin.ENABLE_ACTION_EXPAND_ALL) {
    			// Expand-all appears only when the plugin flag is on and this is the RFP view.
    			if(g_currentViewId.equals("com.md.mdcms.views.MdRFPView")) {
    				if(actionExpandAll != null) {
    					manager.add(actionExpandAll);
    				}
    			}
    		}
    		
    		if (actionCollapseAll != null) {
    			manager.add(actionCollapseAll);
    		}

    		if (actionRefresh != null) {
	    		manager.add(actionRefresh);
    		} 

    		bars.updateActionBars();
			
			// IFS file objects reuse the current input, while other objects get a new invisible
			// root before expanding.
			if (g_viewObject instanceof IFSFileObject) {
				
    			loadTreeAndExpand2();
				
			} else {
				
    			g_treeViewer.setInput(getInitialInput());
    			
    			loadTreeAndExpand2();
			}
			
			// Server messages attached to the response are shown only after a finished load, not
			// while loading is still in progress.
			g_viewObject.getResponseOperation().showMessages(g_parent);
		}
    }
    
    private ITreeObject getInitialInput() {
    	
    	// Replaces g_invisibleRoot on every call, so the items of the previous load are dropped
    	// from the viewer.
    	g_invisibleRoot = new TreeObject();
		
		return g_invisibleRoot;    	
    }
    
    protected void refreshTableView() {

		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				
					// Order matters: filter values are written first with listeners suspended,
					// then the single fields, then the table rows.
					g_filterFieldListenerSuspended = true;
					
					updateMoveObjectValueToUI();
					
					g_filterFieldListenerSuspended = false;
					
					// update the remaining fields if defined for the respective view
					updateSingleFields();
					
					populateTableViewer();
            }
		});
    }
    
    /*
     * style the print buttons in special views
     */
    protected void enablePrintBtns() {
    	// Queued asynchronously, so the buttons update after the job's current UI work rather than
    	// blocking it.
    	Display.getDefault().asyncExec(new Runnable() {			
			@Override
			public void run() {
				if (g_printbtn != null) {
					// Both print buttons are enabled only when the loaded view object, cast to
					// ITreeObject, has children.
					if (((ITreeObject)g_viewObject).hasChildren()) {
						g_printbtn.setEnabled(true);
						g_printjlogbtn.setEnabled(true);
					} else {
						g_printbtn.setEnabled(false);
						g_printjlogbtn.setEnabled(false);
					}
				}
			}
		});
    }
    
    /*
     * update the remaining fields if defined for the respective view
     */
    protected void updateSingleFields() {
    	boolean createAlsoInvisibleFields = false;
    	
    	// Only MdRFPReceiveView rebuilds its single fields here, after which both the fields
    	// composite and the parent are laid out again.
    	if (this instanceof MdRFPReceiveView) {
    		initSingleFields(2, createAlsoInvisibleFields);
    		g_singleFieldsComposite.layout(true);
    		
    		g_parent.layout(true);
    	}
    }

	/**
	 * Copies each filter control's value, editability and visibility from the view object's field
	 * named by the control's "fieldId" data.
	 */
	protected void updateMoveObjectValueToUI() {
		
		Label label = null;
		Text text = null;
		ToolBar toolBar = null;
		
		Field field = null;
		
		boolean editable = false;
		boolean visible = false;
		
		if (g_uiFilterObjects!=null) {
			
			// The shared error text is hidden and cleared first, so it only reappears if a field
			// in this pass reports an error.
			if (g_errorText != null && ! g_errorText.isDisposed()) {
				
				g_errorText.setVisible(false);
				g_errorText.setText("");
				g_errorText.setBackground(null);
			}
			
			for(Object obj : g_uiFilterObjects){
				
				if(obj instanceof Text) {
					
					text = (Text) obj;
					
					String fieldId = (text.getData("fieldId")).toString();
					String fieldValue = g_viewObject.getFieldValue(fieldId);
					
					// A value of "0" is shown as an empty text.
					if ("0".equals(fieldValue)) {
						fieldValue = "";
					}
					
					field = g_viewObject.getFieldsField(fieldId);
					
					String fieldType = field.getType();
					
					editable = field.canEdit();
		    		visible = field.canVisible();
		    		
					// Date fields are converted to the session's external date format, but only
					// when they are not empty.
					if ("D".equals(fieldType) && !"".equals(fieldValue)) {
						fieldValue = DateTimeUtil
						.convertDateToExtern(fieldValue, g_viewObject.getSessionId());
					}
					
					Object toolItemCaObj = text.getData("toolItemCa");
					
					if (toolItemCaObj != null) {
						
						ToolItem toolItem = (ToolItem)toolItemCaObj;
						
						// The tool item's parent toolbar follows the field's visibility, so the
						// helper button next to the text hides with it.
						toolItem.getParent().setVisible(visible);
					}
					
					text.setText(fieldValue);
					text.setEditable(editable);
					text.setVisible(visible);
					
		    		ControlDecoration decoration = (ControlDecoration)text.getData("decoration");
		    		
		    		if (decoration != null) {
		    		
			    		// Each field with an error overwrites the shared error text, so the last
			    		// such field's message is the one left visible.
			    		if(field.isHasError()) {
			                decoration.show();
			                
			    			g_errorText.setText(field.getExceptionText());
			    			g_errorText.setBackground(g_viewObject.getErrorColor());
			    			g_errorText.setVisible(true);
			                
			    		}else {
			                decoration.hide();
			    		}
		    		}
		    		
				} else if(obj instanceof Combo || obj instanceof Button) {
					
					// combos and buttons are not updated here
					
				}else if(obj instanceof Label) {
					
					// Labels only follow the field's visibility; their text is not changed.
					label = (Label) obj;
					
					String fieldId = (label.getData("fieldId")).toString();
					
					field = g_viewObject.getFieldsField(fieldId);
					editable = field.canEdit();
		    		visible = field.canVisible();
		    		
		    		label.setVisible(visible);
				}
				else if(obj instanceof ToolBar) {
					// Toolbars are matched to their field through the same "fieldId" data and
					// likewise only have their visibility updated.
					toolBar = (ToolBar) obj;
					
					String fieldId = (String) toolBar.getData("fieldId");
					
					field = g_viewObject.getFieldsField(fieldId);
					visible = field.canVisible();
					
					toolBar.setVisible(visible);
				}
			}
	    	
		}
	}

}
