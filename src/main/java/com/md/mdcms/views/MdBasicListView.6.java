/*
 * Builds the JFace actions that a list or tree view offers on its toolbar and menus: column order
 * and sort reset, spreadsheet export, favourites, view/edit of the selection and data
 * transformation views. Most actions post their work to the SWT display thread with asyncExec. The
 * column order, export and favourites actions share the inherited g_dialog field as a guard, so a
 * second click brings an open dialog forward instead of opening another. Export goes through
 * prepareJobExcelCreate, which builds a background Job that may first load more frames or expand
 * pending children, then creates the workbook on the display thread with syncExec.
 */
package com.md.mdcms.views;
import com.md.mdcms.FavouriteHandler;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.MdStore;
import com.md.mdcms.MdUtil;
import com.md.mdcms.controller.ExcelController;
import com.md.mdcms.controller.ListDataControllerNew;
import com.md.mdcms.controller.SortOrderController;
import com.md.mdcms.dialogs.ColumnSortOrderDialog;
import com.md.mdcms.dialogs.ColumnSortOrderEnh1Dialog;
import com.md.mdcms.dialogs.ExcelDialog;
import com.md.mdcms.dialogs.FavouritesDialog;
import com.md.mdcms.dialogs.MdMessageDialog;
import com.md.mdcms.model.CustomDataTransformation;
import com.md.mdcms.model.DataTransformationList;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.ITreeObject;
import com.md.mdcms.model.Item;
import com.md.mdcms.model.MdMessage;
import java.util.List;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TreeColumn;

public abstract class MdBasicListView extends MdView {
	/**
	 * Shared logger for this class and its subclasses, passed to the MdLog debug calls below.
	 */
	protected static Logger LOG = LogManager.getLogger(MdBasicListView.class);
	/**
	 * Holds the most recently prepared export job. prepareJobExcelCreate and
	 * prepareJobExcelRowCreate replace it, and callers schedule it right after, so preparing must
	 * come before schedule().
	 */
	protected Job jobExcelCreate= null;

	protected Action actionColumnOrder;
	protected Action actionResetColumnOrder;
	protected Action actionClearSort;
	protected Action actionExcelExport;
	protected Action actionExcelExportRow;
	protected Action actionFavourites;
	protected Action actionDataTransformationList;
	protected Action actionCustomDataTransformation;
	

	/**
	 * Creates the favourites and export actions first, then the filter chooser only when the view
	 * has filter fields, then the three sort-related actions. These fields stay null until this
	 * runs.
	 */
	protected void makeSortOrderActions() {
		makeFavouritesAction();
		makeExcelAction();
		if (g_hasFilterFieldsInView) {
			makeFilterFieldsChooseAction();	
		}
		
		actionColumnOrder = new Action() {
			public void run() {
                Display.getDefault().asyncExec(new Runnable() {
                	public void run() {
	        			try {
	        				// A non-null g_dialog means some dialog from these actions is still
	        				// open, so it is brought to the front and nothing new is opened.
	        				if(g_dialog != null ) {
	        					g_dialog.getShell().forceActive();
	        					return;
	        				} else {
	        					// The plugin switch picks the enhanced dialog. Both variants take
	        					// the same shell, view object and grid set, and an OK result
	        					// triggers a full refresh.
	        					if (MdPlugin.COLUMN_ORDER_WITH_FAVOURITES_ENABLED) {
			        				g_dialog = new ColumnSortOrderEnh1Dialog(
			        						g_parent.getShell(), g_viewObject, g_gridSet); 
			        				if(g_dialog.open() == Window.OK) {
			        					refresh(true);
			        				}
	        					} else  {
			        				g_dialog = new ColumnSortOrderDialog(
			        						g_parent.getShell(), g_viewObject, g_gridSet); 
			        				if(g_dialog.open() == Window.OK) {
			        					refresh(true);
			        				}
	        					}
	        				}
	        				// Cleared after the dialog closes, whatever its result, so the next
	        				// click can open a new one. The catch clears it too, so an error does
	        				// not leave the guard stuck.
	        				g_dialog = null;
	        			} catch (Exception e) {
							g_dialog = null;
							showErrorForAction(g_currentViewId, actionColumnOrder, e);
						}
                	}
                });
			}
		};
		actionColumnOrder.setText("Set column order");
		actionColumnOrder.setToolTipText("Set column order");
		actionColumnOrder.setImageDescriptor(MdPlugin.getImageDescriptor("icons/columnOrder.gif"));
		
		// Clear sort sets no sort column and ascending order, persists this through
		// SortOrderController, removes header sort icons and refreshes. It does nothing but clear
		// the status message when g_gridSet is null.
		actionClearSort = new Action() {
			public void run() {
                Display.getDefault().asyncExec(new Runnable() {
                	public void run() {
                		try {
            				clearStatusMessage();
                			// Null, not the empty string used by the reset action, marks the
                			// absence of a sort column here.
                			g_sortColumnName = null;
                			if (g_gridSet != null) {
                				g_gridSet.setSortColumnName(g_sortColumnName);
	                			g_ascendingSort = true;
	            				g_gridSet.setAscendingSort(g_ascendingSort);
	            				MdLog.logDebug(LOG, "Save column sort order");
	            				SortOrderController sortOrderController = new SortOrderController(g_gridSet, g_viewObject.getHeaders(), null);
	        					sortOrderController.saveColumnsSortOrder();
	        					MdLog.logDebug(LOG, "Column sort order saved");
	                			
		                		// A tree viewer takes precedence over a table viewer. Every header
		                		// column loses its sort indicator image.
		                		if (g_treeViewer!= null) {
		                			TreeColumn[] columns = g_treeViewer.getTree().getColumns();
		        					for(int i=0; i<columns.length; i++) {
		        						columns[i].setImage(null);
		        					}
		                		} else if (g_tableViewer != null) {
		                			TableColumn[] columns = g_tableViewer.getTable().getColumns();
		                			for(int i=0; i<columns.length; i++) {
		        						columns[i].setImage(null);
		        					}
		    	                }
		                		refresh(true);
                			}
            			} catch (Exception e) {
							showErrorForAction(g_currentViewId, actionClearSort, e);
						}
                	}
                });
			}
		};
		actionClearSort.setText("Clear sort");
		actionClearSort.setToolTipText("Clear sort");
		actionClearSort.setImageDescriptor(MdPlugin.getImageDescriptor("icons/clear.gif"));

		// Reset differs from clear: the sort column becomes an empty string and
		// SortOrderController.reset() runs instead of saveColumnsSortOrder(). It expects g_gridSet
		// to be set; any exception goes to showErrorForAction.
		actionResetColumnOrder = new Action() {
			public void run() {
                Display.getDefault().asyncExec(new Runnable() {
                	public void run() {
                		try {
                			clearStatusMessage();
                			g_sortColumnName = "";
            				g_gridSet.setSortColumnName(g_sortColumnName);
                			g_ascendingSort = true;
            				g_gridSet.setAscendingSort(g_ascendingSort);
            				MdLog.logDebug(LOG, "Save column order");
            				SortOrderController sortOrderController = new SortOrderController(g_gridSet, g_viewObject.getHeaders(), null);
        					sortOrderController.reset();
        					MdLog.logDebug(LOG, "Column sort order saved");
        					
                			refresh(true);
            			} catch (Exception e) {
							showErrorForAction(g_currentViewId, actionResetColumnOrder, e);
						}
                	}
                });
			}
		};
		actionResetColumnOrder.setText("Reset column order");
		actionResetColumnOrder.setToolTipText("Reset column order");
		actionResetColumnOrder.setImageDescriptor(MdPlugin.getImageDescriptor("icons/reset.gif"));
	}

	protected void makeExcelAction() {
		actionExcelExport = new Action() {
			public void run() {
                Display.getDefault().asyncExec(new Runnable() {
                	public void run() {
	        			try {
	        				boolean doExcelExport = true;
	        				boolean doFetchAll = false;
	        				// Child rows are included by default only for the view with this id.
	        				// Unexpanded parents there mean some objects are not yet loaded.
	        				boolean doIncudeChildren = g_currentViewId.equals("com.md.mdcms.views.MdRFPView");
	        				boolean doFetchAllObjects = doIncudeChildren && MdUtil.hasUnexpandedParents(g_viewObject);
	        				
	        				// The dialog appears only when there is a choice to make. For example,
	        				// a fully loaded list in another view has all three flags false, so it
	        				// exports at once with doFetchAll false.
	        				if(g_viewObject.hasMoreObjectsToLoad() || doIncudeChildren || doFetchAllObjects) {
	        					MdLog.logDebug(LOG, "Show Excel Dialog");
	        					if(g_dialog == null) {
	        						// ExcelDialog is told which options to offer. On OK its
	        						// choices replace the defaults; on cancel the export is
	        						// skipped.
	        						g_dialog = new ExcelDialog(g_viewObject.hasMoreObjectsToLoad(), doIncudeChildren, doFetchAllObjects); 
	        						if(g_dialog.open() == Window.OK) {
	        							doFetchAll = ((ExcelDialog)g_dialog).isAll();
	        							doIncudeChildren = ((ExcelDialog)g_dialog).isIncludeChildren();
	        							doFetchAllObjects = ((ExcelDialog)g_dialog).isAllObjects();
	        						} else {
	        							doExcelExport = false;
	        						}
	        						g_dialog = null;
	        					} else {
	        						// Another dialog from these actions is open, so it is focused
	        						// and this export is abandoned.
	        						g_dialog.getShell().forceActive();
	        						doExcelExport = false;
	        					}
	        				}
							
	        				if(doExcelExport) {
	        					MdLog.logDebug(LOG, "doExcelExport: "+doExcelExport);
	        					MdLog.logDebug(LOG, "doExcelAll: "+doFetchAll);
	        					if(doExcelExport) {
		        					// The table label text becomes the tableLabel passed to the
		        					// workbook creation. The job runs in the background after
		        					// scheduling.
		        					prepareJobExcelCreate(doIncudeChildren, doFetchAllObjects, doFetchAll, g_tableLabel.getText());
									jobExcelCreate.schedule();
	        					}
    						}
        				} catch (Exception e) {
        					g_dialog = null;
        					showErrorForAction(g_currentViewId, actionExcelExport, e);
        				}
                	}
	        	});
	        }
		};
		actionExcelExport.setText("Export to XLSX");
		actionExcelExport.setToolTipText("Export to XLSX");
		actionExcelExport.setImageDescriptor(MdPlugin.getImageDescriptor("icons/excel.gif"));

		// Exports just the selected object through a job from prepareJobExcelRowCreate. A
		// selection that is not an ITreeObject fails the cast and is reported against the main
		// export action.
		actionExcelExportRow = new Action() {
			public void run() {
                Display.getDefault().asyncExec(new Runnable() {
                	public void run() {
	        			try {
	        				ITreeObject currentObject = (ITreeObject) getSelectedObjectInView();
        					prepareJobExcelRowCreate(currentObject);
							jobExcelCreate.schedule();
        				} catch (Exception e) {
        					showErrorForAction(g_currentViewId, actionExcelExport, e);
        				}
                	}
	        	});
	        }
		};
	}

	protected void makeFavouritesAction() {
		actionFavourites = new Action() {
			public void run() {
                Display.getDefault().asyncExec(new Runnable() {
                	public void run() {
                		boolean noFavouriteItemsAvailable = false;
	        			try {
	        				// Option items are looked up by the favourite function name derived
	        				// from the view object. A missing entry leads to the info message
	        				// below instead of a dialog.
	        				String favouriteFunction = MdStore.getFavouriteFunction(g_viewObject);
	        				List<Item> optionItems = g_optionlistItemsMap.get(favouriteFunction);
	        				if (optionItems != null) {
		        				if(g_dialog == null) {
		        					g_dialog = new FavouritesDialog(g_parent.getShell(), g_viewObject, optionItems); 
		        					int returnCode = g_dialog.open();
		        					// Cleared as soon as the dialog closes, before saving, so the
		        					// guard is released even if saving or refreshing throws.
		        					g_dialog = null;
		        					if(returnCode == Window.OK) {
		        						MdLog.logDebug(LOG, "Save favourites");
		        						// saveFavourites receives the same optionItems list that
		        						// was handed to the dialog, keyed by the same function
		        						// name.
		        						FavouriteHandler.saveFavourites(favouriteFunction, optionItems);
		        						MdLog.logDebug(LOG, "Favourites saved");
		        						refresh(true);
		        					}
		        				} else {
		        					g_dialog.getShell().forceActive();
		        				}	
	        				} else {
	        					noFavouriteItemsAvailable = true;
	        				}
	        				if (noFavouriteItemsAvailable) {
	        					new MdMessageDialog(10, "Favourites Dialog Info", "Favourites for view: "+g_currentViewId+" not available");
	        				}
		        		} catch (Exception e) {
	    					g_dialog = null;
	    					showErrorForAction(g_currentViewId, actionFavourites, e);
						}
                	}
                });
			}
		};
		actionFavourites.setText("Favourites");
		actionFavourites.setToolTipText("Favourites");
		actionFavourites.setImageDescriptor(MdPlugin.getImageDescriptor("icons/favourite.gif"));
	}

	/**
	 * Each of the three global actions only logs the class name of the current selection.
	 */
	private void makeGlobalActions() {
		actionNewGlobal = new Action() {
			public void run() {
				IModel currentSelection = (IModel)getSelectedObjectInView(); 
				MdLog.logInfo("Selection: "+currentSelection.getClass().getName());
			}
		};
		actionCopyGlobal = new Action() {
			public void run() {
				IModel currentSelection = (IModel)getSelectedObjectInView(); 
				MdLog.logInfo("Selection: "+currentSelection.getClass().getName());
			}
		};
		actionDeleteGlobal = new Action() {
			public void run() {
				IModel currentSelection = (IModel)getSelectedObjectInView(); 
				MdLog.logInfo("Selection: "+currentSelection.getClass().getName());
			}
		};
	}
    
	protected void makeViewEditActions() {
		actionViewEdit = new Action() {
			public void run() {
				// Runs on the calling thread without asyncExec. The flag makes
				// processNormalLeftMouseClick treat this like a normal click that opens in the
				// current tab.
				IModel selectedObject = (IModel)getSelectedObjectInView(); 
				try {
					selectedObject.setOpenInNewTab(false);
					processNormalLeftMouseClick(selectedObject);
				} catch (Exception e) {
					showErrorForDetailSelection(selectedObject, g_currentViewId, e);
				}
			}
		};
		actionViewEdit.setId("VWEDT");
		actionViewEdit.setText("View/Edit");
		actionViewEdit.setToolTipText("View/Edit");
		actionViewEdit.setImageDescriptor(MdPlugin.getImageDescriptor("icons/viewedit.gif"));
		
		actionViewEditNewTab = new Action() {
			public void run() {
				// Tracks the object being processed, so an error report names the one that failed.
				// The loop stops at the first failure, and later selections are not opened.
				IModel workObject = null; 
				try {
					List<IModel> selectedObjects = getSelectedObjectsInView();
					for (IModel modelObject : selectedObjects) {
						workObject = modelObject;
						workObject.setOpenInNewTab(true);
						processNormalLeftMouseClick(workObject);
					}
				} catch (Exception e) {
					showErrorForDetailSelection(workObject, g_currentViewId, e);
				}
			}
		};
		actionViewEditNewTab.setId("VWEDTNT");
		actionViewEditNewTab.setText("View/Edit in new tab");
		actionViewEditNewTab.setToolTipText("View/Edit in new tab");
		actionViewEditNewTab.setImageDescriptor(MdPlugin.getImageDescriptor("icons/vieweditnt.gif"));
	}

	protected void makeTransformationActions() {
		actionDataTransformationList = new Action() {
			public void run() {
				ITreeObject selectedObject = (ITreeObject)getSelectedObjectInView();
				// Before opening the transformation list, the selection gets a SEND field. It is
				// "true" only when invoked from the send view, "false" from any other view.
				if (g_currentViewId.equals("com.md.mdcms.views.MdRFPSendView")) {
					selectedObject.putField(new Field("SEND", "true", false));
				} else {
					selectedObject.putField(new Field("SEND", "false", false));
				}
				prepareAndOpenTableView(DataTransformationList.class, "com.md.mdcms.views.MdDataTransformationListView", "actionDataTransformationList", selectedObject);
			}
		};
		
		actionCustomDataTransformation = new Action() {
			public void run() {
				try {
					IModel selectedObject = getSelectedObjectInView();
					// A null selection does nothing. Errors here are reported with the action's id
					// rather than the action itself.
					if (selectedObject != null) {
						prepareAndOpenTableView(CustomDataTransformation.class, "com.md.mdcms.views.MdCustomDataTransformationView", "actionCustomDataTransformation", selectedObject);
					}
				} catch (Exception e) {
					showErrorForAction(g_currentViewId, actionCustomDataTransformation.getId(), e);
				}
			}
		};
	}
	
	/**
	 * Parameters are final so the anonymous Job can capture them. The job is only built here; the
	 * caller schedules it.
	 */
	protected void prepareJobExcelCreate(final boolean doIncudeChildren, final boolean doFetchAllObjects, final boolean doExcelAll, final String tableLabel) {
		jobExcelCreate = new Job("Create Excel") {
			
			protected IStatus run(IProgressMonitor monitor) {
				// The total work is unknown, so the progress monitor shows indeterminate progress.
				monitor.beginTask("Create Excel", IProgressMonitor.UNKNOWN);
				try {
					// Cancellation is checked before any work starts, then again before expanding
					// children and between children. Only this first check returns CANCEL_STATUS.
					if(monitor.isCanceled()) {
						jobExcelCreate.done(Status.CANCEL_STATUS);
						MdLog.logInfo("jobExcelCreate canceled.");
						return Status.CANCEL_STATUS;
					} else {
						// When everything was requested, remaining frames are loaded into
						// whichever viewer exists. A load error is only logged, and the export
						// continues with what is loaded.
						if(doExcelAll) {
							//load all objects in Table or Tree
							monitor.subTask("Loading next frames for "+MdUtil.getViewName(g_currentViewId));
							try {
								if(g_treeViewer != null) {
									MdLog.logDebug(LOG, "loadNextFramesForTree");
									loadNextFramesForTree(true, monitor);
								} else if(g_tableViewer != null) {
									MdLog.logDebug(LOG, "loadNextFrameForTable");
									loadNextFramesForTable(true, monitor);
								}
							} catch (Exception e) {
								MdLog.logError(LOG, "Error while loading next frames", e);
							}
						}

						if (!monitor.isCanceled()) {
							// Only direct children of the view object that have pending objects
							// and are not expanded get cleared and expanded through
							// ListDataControllerNew on the job thread. The widget update is posted
							// to the display thread. The cast requires the view object to be an
							// ITreeObject.
							if(doFetchAllObjects) {
								ITreeObject parentObject = (ITreeObject)g_viewObject;	
								for (final ITreeObject childObject : parentObject.getChildren()) {
									if(childObject.hasPendingObject() && !childObject.isExpanded()) {
										childObject.clearChildren();
										ListDataControllerNew.handleExpand(childObject, false, g_currentViewId, monitor);
										childObject.setExpanded(true);
										Display.getDefault().asyncExec(new Runnable() {
											@Override
											public void run() {
												g_treeViewer.expandToLevel(childObject, 1);
												g_treeViewer.refresh();
											}
										});
										if (monitor.isCanceled()) {
											break;
										}
									}
								}
							}
						}

						monitor.subTask("Creating Excel for "+MdUtil.getViewName(g_currentViewId));	
						try {
							// syncExec blocks the job until the workbook has been created and
							// opened on the display thread, so the job finishes only after that. A
							// failure here shows an info dialog instead of ending the job.
							Display.getDefault().syncExec(new Runnable() {
								@Override
								public void run() {
									ExcelController excelController = new ExcelController();	
									excelController.createExcelAndOpen(doIncudeChildren, false, tableLabel, false, g_viewObject, g_invisibleRoot, g_currentViewId);
								}
							});
						} catch (Exception e) {
							new MdMessageDialog(10, "Excel Export Dialog Info", "Excel Export for view: "+g_currentViewId+" not available");
						}
					}
				} catch (Exception e) {
					// Any other failure becomes an MdMessage at level 30 for this session, and the
					// job still returns OK_STATUS below.
					new MdMessage(g_sessionId, 30,"Problem creating excel for list ", e, true);
				}
				monitor.done();
				jobExcelCreate.done(Status.OK_STATUS);
				MdLog.logInfo("jobExcelCreate done.");
				return Status.OK_STATUS;
			}
		};
		
		// The listener shows a cancellation notice, on the display thread, whenever the result is
		// not OK. The only such result comes from the early cancel branch.
		jobExcelCreate.addJobChangeListener(new JobChangeAdapter() {
			public void done(IJobChangeEvent event) {
				if (!event.getResult().isOK()) {
					Display.getDefault().asyncExec(new Runnable() {
						
						@Override
						public void run() {
							MessageDialog.openInformation(Display.getDefault().getActiveShell(), "Job has been canceled", "The excel create job has been canceled");				
						}
					});
				}
			}
		});
		// Marks the job as user-initiated, so the Eclipse platform shows its progress to the user.
		jobExcelCreate.setUser(true);
	}
    
}
