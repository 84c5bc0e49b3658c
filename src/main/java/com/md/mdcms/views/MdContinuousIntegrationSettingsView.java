/*
 * Shows continuous integration settings as a filtered table with toolbar, pull-down and
 * context-menu actions. createPartControl builds the header and filter bar, then the FRTYP/FRID
 * handler, the actions, the table, the listeners and the menus, and fetches option lists last.
 * Each action is stored in g_actionlist under a function code (ADD, COPY, DELETE, ERXALST,
 * REFERXF), and the context menu builds its entries from that map and the selected row's option
 * list. The FRTYP combo decides how the FRID filter field behaves: its listener switches FRID's
 * key listeners and tooltip, and FilterModel picks FRID's content-assist function from the same
 * FRTYP value.
 */
package com.md.mdcms.views;

import com.md.mdcms.FilterHandler;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.MdStore;
import com.md.mdcms.controller.AddController;
import com.md.mdcms.controller.CopyController;
import com.md.mdcms.controller.DeleteController;
import com.md.mdcms.controller.DetailDataController;
import com.md.mdcms.controller.EditorController;
import com.md.mdcms.controller.FileSourceController;
import com.md.mdcms.controller.OptionListController;
import com.md.mdcms.dialogs.AddModelDialog;
import com.md.mdcms.model.ContinuousIntegrationSettings;
import com.md.mdcms.model.FileExtensionSystemType;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.ITreeObject;
import com.md.mdcms.model.Item;
import com.md.mdcms.model.Level;
import com.md.mdcms.model.Model;
import com.md.mdcms.model.ObjectAttribute;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;

public class MdContinuousIntegrationSettingsView extends MdFilterListView {
	protected static Logger LOG = LogManager.getLogger(MdContinuousIntegrationSettingsView.class);

	public static final String ID = "com.md.mdcms.views.MdContinuousIntegrationSettingsView"; //$NON-NLS-1$
	
	private Action actionAdd;
	private Action actionCopy;
	private Action actionDelete;
	
	private Action actionFileExtensionSystemType;
	private Action actionRefreshMdxref;
	
	/**
	 * KeyDown listeners found on the FRID filter field when the handler was attached; stays null
	 * if FRTYP or FRID is absent, and is reused on every FRTYP change.
	 */
	private Vector<Listener> g_fridListeners = null;
	private String g_fridTooltipTextForCA = null; 
	
	public MdContinuousIntegrationSettingsView() {
		super(ID);
		
		g_tooltip = true;
		g_viewObject = new ContinuousIntegrationSettings();
	}

	public void init(IViewSite site) throws PartInitException {
		super.init(site);    
	}
		
	/**
	 * The order matters: attachSpecialEventHandler looks up widgets that createFilterPart creates,
	 * fillActions stores the actions built by makeActions, and the menus and toolbar need those
	 * actions to exist.
	 */
	public void createPartControl(Composite parent) {
		createStandardViewHeader(parent, 4);
		
		IModel modelForProposal = new FilterModel(g_viewObject);
		createFilterPart(modelForProposal, 2);
		
		attachSpecialEventHandler();
		
		makeActions();
		fillActions();
		
		createStandardTableViewerTooltip(4, false, false);
        ColumnViewerToolTipSupport.enableFor(g_tableViewer);
		
		hookListenersFavourites();
		hookContextMenu();
		contributeToActionBars(); // fill toolbar with our own actions
		
		setTableSelectionProvider();
	    
		// fetch option lists at the end
		this.fetchOptionLists();
	}
	
	/**
	 * Collects ids first and removes them afterwards, so the key set of g_actionlist is not
	 * changed while it is being iterated.
	 */
	private void cleanupAction() {
		List<String> favouriteFunctions = MdStore.getFavouriteFunctions(g_viewObject);
		List<String> actionIdToRemove = new ArrayList<String>();
		
		for (String favouriteFunction: favouriteFunctions) {
			List<Item> optionListItemsMap = g_optionlistItemsMap.get(favouriteFunction);

			// loop over all active actions
			for (String actionId: g_actionlist.keySet()) {
				if (!optionListItemsMap.contains(actionId))
					actionIdToRemove.add(actionId);
			}
		}
		
		for (String actionId: actionIdToRemove) {
			g_actionlist.remove(actionId);
		}
	}
	
	@Override
	public void attachSpecialEventHandler() {
		// define a modify listener to react on combo value changes, to change the field FRID
		try {
			// If FRTYP is not a Combo the cast throws, and the catch below only logs it, so the
			// view opens with no FRTYP handler.
			Combo combo = (Combo) FilterHandler.getUiFilterFieldObject(g_uiFilterObjects, "FRTYP"); //$NON-NLS-1$
			
			if (combo != null) {
				Text fridText = (Text) FilterHandler.getUiFilterFieldObject(g_uiFilterObjects, "FRID"); //$NON-NLS-1$
				if (fridText != null) {
					// Captures the tooltip and KeyDown listeners as they are now, before any FRTYP
					// change has removed them, so they can be put back later.
					g_fridTooltipTextForCA = fridText.getToolTipText();
					Listener[] fridListeners = fridText.getListeners(SWT.KeyDown);
					g_fridListeners = new Vector<Listener>();
					
					for (int i=0; i < fridListeners.length; i++) {
						MdLog.logDebug(LOG, fridListeners[i].getClass().getName());
						g_fridListeners.add(fridListeners[i]);
					}
				}
				
				// Add the ModifyListener
		        combo.addModifyListener(new ModifyListener() {
		        	
					// Maps the combo's selection index to its stored value through MdStore, then
					// either restores or strips FRID's captured behaviour.
					public void modifyText(ModifyEvent e) {
						Combo combo = ((Combo) FilterHandler.getUiFilterFieldObject(g_uiFilterObjects, "FRTYP")); //$NON-NLS-1$
						String ddlValue = MdStore.getDdlValue(g_sessionId, "FRTYP",  //$NON-NLS-1$
								combo.getSelectionIndex(), true);
						
						Text fridText = (Text) FilterHandler.getUiFilterFieldObject(g_uiFilterObjects, "FRID"); //$NON-NLS-1$
						if (fridText != null) {
							// For *SVN and *GIT the captured key listeners are added back; each
							// one is removed first, so repeated selections of these values keep
							// a single instance of every listener.
							if (ddlValue.equals("*SVN") || ddlValue.equals("*GIT")) { // reinstate listeners to filter field FRID //$NON-NLS-1$ //$NON-NLS-2$
								
								for (Listener fridListener: g_fridListeners) {
									fridText.removeListener(SWT.KeyDown, fridListener);
									fridText.addListener(SWT.KeyDown, fridListener); // reinstate the same listeners from before
								}
								
								fridText.setToolTipText(g_fridTooltipTextForCA); // set same tooltip as before
							} else {
								// Any other FRTYP value removes the captured key listeners, cuts
								// the tooltip at its last "/" (for example "a/b" becomes "a") and
								// empties FRID.
								for (Listener fridListener: g_fridListeners) {
									fridText.removeListener(SWT.KeyDown, fridListener);
								}

								int index = g_fridTooltipTextForCA.lastIndexOf("/"); //$NON-NLS-1$
								fridText.setToolTipText(g_fridTooltipTextForCA.substring(0, index)); // set new CA tooltip
								fridText.setText("");  // clear the field //$NON-NLS-1$
							}
						}
					}
		        });
			}
		} catch (Exception e) {
			// ignore!
			MdLog.logDebug(LOG, "the filter field might be hidden FRTYP, FRID, that is why: " + e.getLocalizedMessage()); //$NON-NLS-1$
		}
	}
	
	/**
	 * Each selection first tries a column-specific action; if none is found, it opens the row in
	 * an editor, switching to a more specific model type first when the clicked column calls for
	 * it.
	 */
	protected void hookListenersFavourites() {
		hookMouseAndKeyListenersForTableViewer();
	    
	    g_tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(final SelectionChangedEvent event) {
		    	setTableViewerSelection();
				
				if (leftMousePressOK()) {
					IModel selectedObject = null;
					try {
						selectedObject = getSelectedObjectInView();
						
						boolean doNormalLeftMouseClick = true;
						if (selectedObject != null) {
							
							Object actionObject = null;
							if (g_selectedColumnName != null) {
								// doSelectColumnNameHandling returns an action for the clicked
								// column, or null; a non-null action replaces the normal open.
								actionObject = doSelectColumnNameHandling(selectedObject, true);
							}

							if (actionObject != null) {
								doNormalLeftMouseClick = false;
								((IAction) actionObject).run();
							}
							
							if (doNormalLeftMouseClick) {
								
								if (g_selectedColumnName != null) {
									String fieldValue = selectedObject.getFieldValue(g_selectedColumnName);
									// A blank value or "0" in the clicked column keeps the row's
									// own model type; for example, MDLVL = "0" opens the row
									// itself, not a Level.
									if (fieldValue != null && !fieldValue.trim().equals("") && !fieldValue.trim().equals("0")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
										// change object type to fit the object for the editor
										// and copy all attributes from old object to new object!
										if (g_selectedColumnName.equals("MDLVL")) { //$NON-NLS-1$
											// Level and ObjectAttribute receive a copy of the
											// row's model, so the editor opened for them shows the
											// same data.
											IModel newSelectedObject = new Level();
											newSelectedObject.setModel(selectedObject);
											selectedObject = newSelectedObject;
										} else if (g_selectedColumnName.equals("MDOBJA")) { //$NON-NLS-1$
											IModel newSelectedObject = new ObjectAttribute();
											newSelectedObject.setModel(selectedObject);
											selectedObject = (ITreeObject)newSelectedObject;
										}							
									}
								}
								
								selectedObject.setOpenInNewTab(false);
								// opens the editor
								processLeftMouseClick(selectedObject);
							}
						}
					
					} catch (Exception e) {
						showErrorForDetailSelection(selectedObject, MdContinuousIntegrationSettingsView.ID, e);
					}
					
					// Cleared after each handled selection, so a later selection that is not a
					// column click does not act on this column again.
					g_selectedColumnName = null;
				}
		    }
		});
	}	

	/**
	 * Resolves the detail object for the row and tags it with this view's ID and secondary id
	 * before opening it; focus then goes back to the table.
	 */
	protected void processLeftMouseClick(IModel selectedObject) throws InstantiationException, IllegalAccessException  {
		IModel detailObject = DetailDataController.getDetailObject(selectedObject);
		detailObject.setListView(ID, g_secondaryId);
		FileSourceController.openSpecial(detailObject);
		setFocus();
	}
	
	/**
	 * Add actions to pull down and the toolbar
	 */
	protected void contributeToActionBars() {
		IActionBars bars = getViewSite().getActionBars();
		fillLocalPullDown(bars.getMenuManager());
		fillLocalToolBar(bars.getToolBarManager());
	}

	/**
	 * The pull-down menu holds only the refresh action.
	 */
	private void fillLocalPullDown(IMenuManager manager) {
		manager.add(actionRefresh);
	}
	
	@Override
	protected void fillLocalToolBar(IToolBarManager manager) {
		super.fillLocalToolBar(manager);
	}
	
	/**
	 * Runs the base setup and the sort actions first, then replaces actionRefresh with one that
	 * reapplies the current filter. Every action reports its failures through showErrorForAction
	 * and does not rethrow them.
	 */
	protected void makeActions() {
		super.makeActions();
		
		makeSortOrderActions();
		
		this.actionRefresh = new Action() {
			public void run() {
				try {
					refreshViewWithNewFilter();
				} catch (Exception e) {
					showErrorForAction(g_currentViewId, actionRefresh.getId(), e);
				}
			}
		};
		this.actionRefresh.setText("Refresh Continuous Integration Settings View"); //$NON-NLS-1$
		this.actionRefresh.setToolTipText("Refresh Continuous Integration Settings View"); //$NON-NLS-1$
		// reuse image descriptor refresh.gif from MdPlugin
	    this.actionRefresh.setImageDescriptor(MdPlugin.getImageDescriptor("icons/refresh.gif")); //$NON-NLS-1$
	    
	    
		// Opens the file extension system type view for the selected row.
		this.actionFileExtensionSystemType = new Action() {
			public void run() {	     	
				try {
					IModel selectedObject = getSelectedObjectInView();
					prepareAndOpenTableView(FileExtensionSystemType.class, "com.md.mdcms.views.MdFileExtensionSystemTypeView", "actionFileExtensionSystemType", selectedObject);	 //$NON-NLS-1$ //$NON-NLS-2$
		        } catch (Exception e) {
		        	showErrorForAction(MdContinuousIntegrationSettingsView.ID, actionFileExtensionSystemType.getId(), e);
		        }
		    }    
		};
		
		// Runs the REFERXF detail function on the selected row; does nothing when no row is
		// selected.
		this.actionRefreshMdxref = new Action() {
			public void run() {	     	
				try {
					IModel selectedObject = getSelectedObjectInView();
					if (selectedObject != null) {
						DetailDataController.process(selectedObject, "REFERXF", selectedObject.getDETAIL_FUNCTION(), null);  //$NON-NLS-1$
					}
		        } catch (Exception e) {
		        	showErrorForAction(MdContinuousIntegrationSettingsView.ID, actionRefreshMdxref, e);
		        }
		    }    
		};
		
	    // transformKeys(true) runs before preAdd. The flow stops if preAdd marks the model as not
	    // ok or the dialog is cancelled, and the list refreshes only when the model returned by
	    // the dialog is ok.
	    this.actionAdd = new Action() {
	        public void run() {
	            try {
	              g_viewObject.transformKeys(true);
	              IModel model = AddController.preAdd(g_viewObject, g_viewObject.getClass());
	              
	              if (!model.isOk()) {
	                  return;
	              }
	              
	              AddModelDialog amd = new AddModelDialog(g_parent.getShell(), model, "Add"); //$NON-NLS-1$
	              
	              if (amd.open() == Dialog.OK) {
	                model = amd.getModel();
	              } else {
	            	return;
	              }
	              
	              if (model.isOk() == true) {
		              refresh();
	              }
	            } catch (Exception e) {
		        	showErrorForAction(MdContinuousIntegrationSettingsView.ID, actionAdd.getId(), e);
	            }
	        }
	    };
	    
	    
	    // Same flow as add, but it starts from the selected row through preCopy and does nothing
	    // when no row is selected.
	    this.actionCopy = new Action() {
	        public void run() {
	            try {
	              IModel selectedObject = getSelectedObjectInView();
	               
	              if (selectedObject == null) {
	                 return;
	              }
	              
	              IModel model = CopyController.preCopy(selectedObject);
	              
	              if (!model.isOk()) {
	                  return; 
	              }
	              
	              AddModelDialog amd = new AddModelDialog(g_parent.getShell(), model, "Copy"); //$NON-NLS-1$
	              
	              if (amd.open() == Dialog.OK) {
	                model = amd.getModel();
	              } else {
	            	return;
	              }
	              
	              if (model.isOk() == true) {
	            	  refresh();
	              }
	            } catch (Exception e) {
		        	showErrorForAction(MdContinuousIntegrationSettingsView.ID, actionCopy.getId(), e);
	            }
	        }
	    };
	    
	    
	    // preDelete and postDeleteNew report success through selectedObject.isOk(); the
	    // confirmation comes between them, and an open editor for the row is closed before the
	    // list is refreshed.
	    this.actionDelete = new Action() {
	      public void run() {       
	        try {
	               IModel selectedObject = getSelectedObjectInView();
	               
	               if (selectedObject == null) {
	                 return;
	               }
	               
	               DeleteController.preDelete(selectedObject);
	               
		           if (selectedObject.isOk() == false) {
		              return;
		           } 
		           
	               boolean delete = MessageDialog.openConfirm(g_tableViewer.getControl().getShell(), "Delete confirmation",  //$NON-NLS-1$
	            		   "Are you sure you want to remove Continuous Integration Setting " + selectedObject.toString() + "?"); //$NON-NLS-1$ //$NON-NLS-2$
	               
	               if (delete == true) {
	            	  DeleteController.postDeleteNew(selectedObject);
	            	  
		            if (selectedObject.isOk() == false) {
		              return; 
		            } else {
		            	// try to close any open editor
		            	EditorController.editorRefresh(selectedObject, "CLOSE"); //$NON-NLS-1$

		            	refresh();
		            }			   
	               }
	        } catch (Exception e) {
	        	showErrorForAction(MdContinuousIntegrationSettingsView.ID, actionDelete.getId(), e);
	        }
	      }
	    }; 
	}	

	/**
	 * The keys are function codes; the context menu matches them against option list entries, so
	 * an action appears only when its code is offered for the row.
	 */
	protected void fillActions() {
		super.fillActions();
		g_actionlist.put("ADD", actionAdd); //$NON-NLS-1$
		g_actionlist.put("COPY", actionCopy); //$NON-NLS-1$
		g_actionlist.put("DELETE", actionDelete); //$NON-NLS-1$
		
		g_actionlist.put("ERXALST", actionFileExtensionSystemType); //$NON-NLS-1$
		
		g_actionlist.put("REFERXF", actionRefreshMdxref); //$NON-NLS-1$
		
		fillGlobalActions(actionAdd, actionCopy, actionDelete, actionRefresh);
	}
	
	/**
	 * setRemoveAllWhenShown(true) rebuilds the menu on every show, so its entries follow the
	 * current selection; registerContextMenu lets the workbench add contributions too.
	 */
	private void hookContextMenu() {
		MenuManager menuMgr = new MenuManager("#PopupMenu"); //$NON-NLS-1$
		menuMgr.setRemoveAllWhenShown(true);
		
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				
				fillContextMenu(manager);
				
				setFocus(); 
			}
		});
	
		Menu menu = menuMgr.createContextMenu(g_tableViewer.getControl());
		g_tableViewer.getControl().setMenu(menu);
		getSite().registerContextMenu(menuMgr, g_tableViewer);
	}

	/**
	 * With a row selected, the entries come from the option list stored under that row's
	 * LIST_FUNCTION; with no selection, the general option list for the view object is used.
	 */
	private void fillContextMenu(IMenuManager manager) {   
		 setTableViewerSelection();	
		 
		 g_viewToPass = this;	
		 
		 IModel selectedObject = getSelectedObjectInView();
		 if (selectedObject != null) {
			 IModel objectToProcess = selectedObject;

			 OptionListController.getOptionListForNew(g_actionlist, 
					 manager, g_viewObject, objectToProcess, null, null, g_optionlistItemsMap.get(objectToProcess.getLIST_FUNCTION()));
	      } else {
	    	 OptionListController.getOptionListFor(g_actionlist, manager, g_viewObject, null, null);
	      } 
	}	

	public void setFocus() {
		g_tableViewer.getControl().setFocus();
	}
	
	/**
	 * Passes the PropertiesEditor id, this view's ID and the trigger object's session to the base
	 * dispose helper before the part itself is disposed.
	 */
	public void dispose() {
		String[] ids = new String[]{"com.md.mdcms.editor.PropertiesEditor"}; //$NON-NLS-1$
		dispose(MdContinuousIntegrationSettingsView.ID, g_triggerObject.getSessionId(), ids);
		
		super.dispose();
	}
	
	
	/**
	 * Filter model used for the filter bar's proposals; it maps view fields to filter fields
	 * (MDAGP to FAGP, MDLVL to FLVL) and copies the view object's fields and session.
	 */
	private class FilterModel extends Model {
		private static final long serialVersionUID = 1L;
		private List<String> FILTER_FIELDS_OTHER;
		
		{
			// Filter fields for which getContentAssistFunction returns null instead of an empty
			// string.
			FILTER_FIELDS_OTHER = Arrays.asList(new String[] { "FAGP", "FLVL" });			 //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		public FilterModel(IModel sourceModel) {
			fieldMapping = new HashMap<String, List<String>>();

			// map FAGP fields to MDAGP
			fieldMapping.put("MDAGP", Arrays.asList(new String[] {"FAGP"}));			 //$NON-NLS-1$ //$NON-NLS-2$
			
			fieldMapping.put("MDLVL", Arrays.asList(new String[] {"FLVL"}));			 //$NON-NLS-1$ //$NON-NLS-2$
			
			setFields(sourceModel.getFields());
			setSessionId(sourceModel.getSessionId());
		}
		
		/**
		 * Chooses FRID's content-assist function from the current FRTYP value: "*SVN" gives
		 * C.SVN.LST and "*GIT" gives C.GIT.LST. Any other FRTYP value, or any other field outside
		 * FILTER_FIELDS_OTHER, falls through to "".
		 */
		@Override
		public String getContentAssistFunction(IModel model, String fieldName) {
			
			if (fieldName.equals("FRID")) {
				String frtypValue = FilterHandler.getFilterFieldValue(g_uiFilterObjects, "FRTYP");  //$NON-NLS-1$
				
				if (frtypValue != null && frtypValue.equals("*SVN")) {  //$NON-NLS-1$
					return "C.SVN.LST"; //$NON-NLS-1$
				} else if (frtypValue != null && frtypValue.equals("*GIT")) { //$NON-NLS-1$
					return "C.GIT.LST"; //$NON-NLS-1$
				}
			} else if (FILTER_FIELDS_OTHER.contains(fieldName)) {
				return null;
			}
				
			return ""; //$NON-NLS-1$
		}
	}
}
