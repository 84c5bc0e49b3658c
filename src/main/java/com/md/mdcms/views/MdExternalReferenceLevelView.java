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
import com.md.mdcms.model.ExternalReferenceLevel;
import com.md.mdcms.model.FileExtensionSystemType;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Model;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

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

public class MdExternalReferenceLevelView extends MdFilterListView {
	public static final String ID = "com.md.mdcms.views.MdExternalReferenceLevelView";	
	
	private Vector<Listener> g_fridListeners = null;
	private String g_fridTooltipTextForCA = null;
	
	private Action actionAdd;
	private Action actionCopy;
	private Action actionDelete;
	private Action actionFileExtensionSystemType;
	private Action actionRefreshMdxref;
	
	public MdExternalReferenceLevelView() {
		super(ID);
		g_tooltip = true;
		g_viewObject = new ExternalReferenceLevel(); 
	}

	public void init(IViewSite site) throws PartInitException {
		super.init(site);
	}

	public void createPartControl(final Composite parent) {
		// create standard header section
		createStandardViewHeader(parent, 4);
		
		// create filter objects dynamically
		IModel modelForProposal = new FilterModel(g_viewObject);
		// The filter widgets must exist before the next call, because it looks up FETYP and FRID
		// in g_uiFilterObjects.
		createFilterPart(modelForProposal, 2);
		attachSpecialEventHandler();
				
		// from now on, we have created the view
		makeActions();
        // The actions must be created first, because fillActions puts these fields into
        // g_actionlist and would otherwise store nulls.
        fillActions();

		// The table viewer is created here, so tooltip support, the listeners and the context menu
		// can only be attached after this call.
		createStandardTableViewerTooltip(4, false, false);

		// enable tooltip on the table viewer
		ColumnViewerToolTipSupport.enableFor(g_tableViewer);
		
		hookListenersFavourites();
						
		// hook context menu
		hookContextMenu();
        
		contributeToActionBars();
        
		setTableSelectionProvider();

		// set and fetch option lists if available
		fetchOptionLists();
	}

	@Override
	public void attachSpecialEventHandler() {
		// Either filter field may be hidden, and the lookup then fails; the exception is only
		// logged so the view still opens.
		try {
			// FETYP
			Combo ddlFilterFeTyp = (Combo)FilterHandler.getUiFilterFieldObject(g_uiFilterObjects, "FETYP");
			if (ddlFilterFeTyp != null) {
				// FRID
				Text txtFilterFrid = (Text)FilterHandler.getUiFilterFieldObject(g_uiFilterObjects, "FRID");
				if (txtFilterFrid != null) {
					// The tooltip text is kept so it can be restored when FETYP switches back to
					// *SVN or *GIT.
					g_fridTooltipTextForCA = txtFilterFrid.getToolTipText();
					
					// remove filters added to FRID from content assist as value for FETYP changes
					Listener[] fridListeners= txtFilterFrid.getListeners(SWT.KeyDown);
					
			        g_fridListeners = new Vector<Listener>();
			        for(int i=0; i<fridListeners.length; i++){
			        	g_fridListeners.add(fridListeners[i]);
			        }
				}
				
				// Each FETYP change adds or removes the FRID key listeners, so FRID content assist
				// is only active for *SVN and *GIT.
				ddlFilterFeTyp.addModifyListener(new ModifyListener() {
					@Override
					public void modifyText(ModifyEvent e) {
						 
						// change FRID according to selection in field FETYP
						Combo feTypFilterObject = (Combo)FilterHandler.getUiFilterFieldObject(g_uiFilterObjects, "FETYP");
						// The selection index is passed as is; with no selected entry,
						// getSelectionIndex returns -1.
						String selectedFeTyp = MdStore.getDdlValue(g_sessionId, "FETYP", feTypFilterObject.getSelectionIndex(), true);
				    	
						Text txtFilterFrid = (Text)FilterHandler.getUiFilterFieldObject(g_uiFilterObjects, "FRID");
						if (txtFilterFrid != null) {
							// only activate filtering by content assist for external reference type *SVN and *GIT
							if (selectedFeTyp.equals("*SVN") || selectedFeTyp.equals("*GIT")) {
								// filter listener back on
								for (Listener listener : g_fridListeners) {
									// Each listener is removed before it is added, so a switch
									// between *SVN and *GIT keeps a single instance of it.
									txtFilterFrid.removeListener(SWT.KeyDown, listener);
									txtFilterFrid.addListener(SWT.KeyDown, listener);
								}
								
								// show original text tooltip
								txtFilterFrid.setToolTipText(g_fridTooltipTextForCA);
								
							} else {
								// filter listeners off
								for (Listener listener : g_fridListeners) {
									txtFilterFrid.removeListener(SWT.KeyDown, listener);
								}

								// show info tooltip that filtering functionality is deactivated
								int cut = g_fridTooltipTextForCA.lastIndexOf("/");
								// Only the text before the last "/" is shown. For example,
								// "Reference id/content assist" becomes "Reference id".
								txtFilterFrid.setToolTipText(g_fridTooltipTextForCA.substring(0, cut));
								
								// clear FRID
								txtFilterFrid.setText("");
								
							}
						}
						
					}
				});
			}
		} catch (Exception ex) {
			MdLog.logDebug(LOG, "the filter field might be hidden FETYP, FRID, that is why: " + ex.getLocalizedMessage());
		}
	}

	protected void hookListenersFavourites() {
		hookMouseAndKeyListenersForTableViewer();

		//react on selection events coming from clicks via mouse
		// to give users a quick access to properties
		g_tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				// The selection flag is set before the click is handled, so later checks see the
				// current selection.
				setTableViewerSelection();
				
				if (leftMousePressOK()) {
					IModel selectedObject = null;
					
					try {
						selectedObject = getSelectedObjectInView();
						
						boolean doNormalLeftMouseClick = true;
						if (selectedObject != null) {
							Object actionObject = null;
							if (g_selectedColumnName != null) {
								// A column that maps to an action runs that action instead of
								// opening the detail.
								actionObject = doSelectColumnNameHandling(selectedObject);
							}
							if (actionObject != null) {
								doNormalLeftMouseClick = false;
								((IAction)actionObject).run();
							}
							
							if (doNormalLeftMouseClick) {
								// reset new tab
								selectedObject.setOpenInNewTab(false);
								
								// This path opens the detail in the same tab, because the new-tab
								// flag was reset just before.
								processLeftMouseClick(selectedObject);
							}
							
						}
						
					} catch (Exception ex) {
						showErrorForDetailSelection(selectedObject, ID, ex);
					}
				
					// invalidate previous selected column name
					g_selectedColumnName = null;
				}

			}
		});
	}
	
	protected void processLeftMouseClick(IModel selectedObject) throws InstantiationException, IllegalAccessException {
		IModel detailObject = DetailDataController.getDetailObject(selectedObject);
		
		// The detail object remembers this view and its secondary id, so it can report back to the
		// list that opened it.
		detailObject.setListView(ID, g_secondaryId);
		
		FileSourceController.openSpecial(detailObject);

		// Focus returns to the table after the detail opens.
		setFocus();
	}

	/**
	 * Contribute to action bar in various places of the platform.
	 */
	protected void contributeToActionBars() {
		IActionBars bars = getViewSite().getActionBars();
		fillLocalPullDown(bars.getMenuManager());
		fillLocalToolBar(bars.getToolBarManager());
	}

	/**
	 * Fill local pull down with current menu entries.
	 */
	private void fillLocalPullDown(IMenuManager manager) {
		manager.add(actionRefresh);
	}

	/**
	 * Fill local toolbar with current menu entries.
	 */
	protected void fillLocalToolBar(IToolBarManager manager) {
		super.fillLocalToolBar(manager);
	}

	/**
	 * Create menu actions for handling of mouse or key clicks.
	 */
	protected void makeActions() {
		super.makeActions();

		makeSortOrderActions();
		
		// refresh view
		actionRefresh = new Action() {
			public void run() {
				try {
					// The refresh re-reads the view using the current filter values.
					refreshViewWithNewFilter();
				} catch (Exception ex) {
					showErrorForAction(g_currentViewId, actionRefresh.getId(), ex);
				}
			}
		};
		actionRefresh.setText("Refresh External Reference Level View");
		actionRefresh.setToolTipText("Refresh External Reference Level View");
		actionRefresh.setImageDescriptor(MdPlugin.getImageDescriptor("icons/refresh.gif"));		

		// define files for external reference level action
		actionFileExtensionSystemType = new Action() {
			public void run() {
				try {
					// find current selected object
					IModel selectedObject = getSelectedObjectInView();
					
					// open target list view
					prepareAndOpenTableView(FileExtensionSystemType.class, 
											"com.md.mdcms.views.MdFileExtensionSystemTypeView",
											"actionFileExtensionSystemType",
											selectedObject);
					
				} catch (Exception ex) {
					showErrorForAction(ID, actionFileExtensionSystemType.getId(), ex);
				}
			}
		};

		// refresh external references - action
		actionRefreshMdxref = new Action() {
			public void run() {
				try {
					// find current selected object
					IModel selectedObject = getSelectedObjectInView();
					
					if (selectedObject != null) {
						// The row is processed with the REFERXF function code, the same key this
						// action is registered under in g_actionlist.
						DetailDataController.process(selectedObject, "REFERXF", selectedObject.getDETAIL_FUNCTION(), null);
					}
				} catch (Exception ex) {
					showErrorForAction(ID, actionRefreshMdxref, ex);
				}
			}
		};

		// add new entry
		actionAdd = new Action() {
			public void run() {
				try {
					// The keys are transformed before preAdd, so the add dialog starts from the
					// transformed filter keys.
					g_viewObject.transformKeys(true);
					
					IModel model = AddController.preAdd(g_viewObject, g_viewObject.getClass());
					
					// A model that is not ok ends the action without opening a dialog.
					if (!model.isOk()) {
						// quit
						return;
					}
					
					AddModelDialog amd = new AddModelDialog(g_parent.getShell(), model, "Add");
					// The view is refreshed only when the dialog is confirmed and the returned
					// model is ok.
					if (amd.open() == Dialog.OK) {
						// transfer back to list model
						model = amd.getModel();
						
						if (model.isOk()) {
							// refresh view
							refresh();
						}
					}
					
				} catch (Exception ex) {
					showErrorForAction(ID, actionAdd.getId(), ex);
				}
			}
		};

		// copy selected entry action
		actionCopy = new Action() {
			public void run() {
				try {
					IModel selectedObject = getSelectedObjectInView();
					if (selectedObject == null) {
						// quit
						return;
					}
					
					IModel model = CopyController.preCopy(selectedObject);
					
					if (!model.isOk()) {
						// quit
						return;
					}
					
					AddModelDialog amd = new AddModelDialog(g_parent.getShell(), model, "Copy");
					if (amd.open() == Dialog.OK) {
						// transfer back to list model
						model = amd.getModel();
						
						if (model.isOk()) {
							// refresh view
							refresh();
						}
					}
					
				} catch (Exception ex) {
					showErrorForAction(ID, actionCopy.getId(), ex);
				}
			}
		};

		// delete selected entry action
		actionDelete = new Action() {
			public void run() {
				try {
					IModel selectedObject = getSelectedObjectInView();
					if (selectedObject != null) {
						// preDelete marks the object ok or not ok; the user is asked to confirm
						// only when it is ok.
						DeleteController.preDelete(selectedObject);
												
						if (selectedObject.isOk() &&
							MessageDialog.openConfirm(g_tableViewer.getControl().getShell(),
													  "Delete confirmation",
													  "Are you sure you want to remove external reference level " + selectedObject.toString() + "?")) {
							DeleteController.postDeleteNew(selectedObject);

							// Editors are closed and the view refreshed only when postDeleteNew
							// leaves the object ok.
							if (selectedObject.isOk()) {
								// close opened editors
								EditorController.editorRefresh(selectedObject, "CLOSE");
								
								// refresh view
								refresh();
							}
						}
					}
				} catch (Exception ex) {
					showErrorForAction(ID, actionDelete.getId(), ex);
				}
			}
		};
	}

	/**
	 * Fill actions into action table.
	 *
	 */
	protected void fillActions() {
		super.fillActions();
		
		// fill in all existing actions
		g_actionlist.put("ADD", actionAdd);
		g_actionlist.put("COPY", actionCopy);
		g_actionlist.put("DELETE", actionDelete);
		g_actionlist.put("ERXALST", actionFileExtensionSystemType);
		g_actionlist.put("REFERXF", actionRefreshMdxref);

		fillGlobalActions(actionAdd,
				          actionCopy,
				          actionDelete,
				          actionRefresh);
	}

	/**
	 * Create context menu
	 */
	private void hookContextMenu() {
		MenuManager menuMgr = new MenuManager("#PopupMenu");
		// The menu is rebuilt each time it is shown, so its entries follow the current selection.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				fillContextMenu(manager);
				
				// put back the focus to this view
				setFocus();
			}
		});
		Menu menu = menuMgr.createContextMenu(g_tableViewer.getControl());
		g_tableViewer.getControl().setMenu(menu);
		getSite().registerContextMenu(menuMgr, g_tableViewer);
	}

	private void fillContextMenu(IMenuManager manager) {
		// in advance set flag that user has made selection
		// which will later be reset to false if selection is removed
		setTableViewerSelection();
		
		// set this current view, because it is needed in OptionListController
		g_viewToPass = this;
		
		IModel selectedObject = getSelectedObjectInView();
		
		if (selectedObject != null) {
			IModel objectToProcess = selectedObject;
			// With a selected row, the entries come from the option list items stored for that
			// row's list function.
			OptionListController.getOptionListForNew(g_actionlist,
					 								 manager,
					 								 g_viewObject,
					 								 objectToProcess,
					 								 null,
					 								 null,
					 								 g_optionlistItemsMap.get(objectToProcess.getLIST_FUNCTION()));
		} else {
			// With no selected row, only the entries for the view object itself are offered.
			OptionListController.getOptionListFor(g_actionlist,
												  manager,
												  g_viewObject,
												  null,
												  null);
		}
	}

	public void setFocus() {
		g_tableViewer.getControl().setFocus();
	}

	public void dispose() {
		// close view according to defined event handling
		String[] editorsToClose = {"com.md.mdcms.editor.PropertiesEditor"};
		// The properties editors tied to this session are closed before the part itself is
		// disposed.
		dispose(ID, g_triggerObject.getSessionId(), editorsToClose);

		super.dispose();
	}

	// only used for filter fields
	private class FilterModel extends Model {
		private static final long serialVersionUID = 1L;

		// mapped fields that get no content assist function
		private List<String> FILTER_FIELDS_OTHER = Arrays.asList("FAGP", 
																 "FLVL");

		public FilterModel(IModel sourceModel) {
			// fill field mapping with values
			fieldMapping = new HashMap<String, List<String>>();
			
			fieldMapping.put("MDAGP", Arrays.asList("FAGP"));
			fieldMapping.put("MDLVL", Arrays.asList("FLVL"));

			// set varFields
			setFields(sourceModel.getFields());
			setSessionId(sourceModel.getSessionId());
		}
		
		// define which content assist function is used for a filter field
		@Override
		public String getContentAssistFunction(IModel model, String fieldNameShort) {
			// Three results are possible. An empty string is the default for most fields and for
			// FRID with any other FETYP. A function name is returned for FRID with *SVN or *GIT.
			// Null is returned for FAGP and FLVL.
			String contentAssistFunction = "";
			
            // set function based on field name
            if (fieldNameShort.equals("FRID")) {
                // the content assist query for FRID depends on the selected FETYP filter value
            	String selectedFeTyp = FilterHandler.getFilterFieldValue(g_uiFilterObjects, "FETYP"); 
                // The FETYP value is read at query time, so the content assist list follows the
                // current type selection.
                if (selectedFeTyp != null && 
                	selectedFeTyp.equals("*SVN")) {
               		contentAssistFunction = "C.SVN.LST";
                } else if (selectedFeTyp != null && 
                		selectedFeTyp.equals("*GIT")) {
                   	contentAssistFunction = "C.GIT.LST";
                }
                
            } else if (FILTER_FIELDS_OTHER.contains(fieldNameShort)) {
            	// no content assist handling
            	contentAssistFunction = null;
            }
            
            // Null and the empty string are different results here: FAGP and FLVL return null, and
            // every other field returns a string.
            return contentAssistFunction;
		}
	}
}
