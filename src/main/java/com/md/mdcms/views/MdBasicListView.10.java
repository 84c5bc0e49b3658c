/*
 * Shows server-loaded objects in either a table or a tree, and rebuilds the view's toolbar from
 * the view object's load state. populateTableViewer picks between progress mode and normal mode.
 * In progress mode, startProgressLoadJob runs a background job that loads frames while
 * g_hasMoreWorkToDo stays true, redraws on the UI thread after each frame, and restores the
 * toolbar when it ends. Before a filtered refresh, the filter widgets in g_uiFilterObjects are
 * copied into the view object's fields.
 */
package com.md.mdcms.views;

import com.md.mdcms.DateTimeUtil;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdUtil;
import com.md.mdcms.controller.FilterController;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.ITreeObject;
import com.md.mdcms.model.PendingObject;
import com.md.mdcms.views.model.SelectItemData;
import java.util.Iterator;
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
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.forms.events.ExpansionEvent;
import org.eclipse.ui.forms.events.IExpansionListener;
import org.eclipse.ui.forms.widgets.Section;

public abstract class MdBasicListView extends MdView {
	protected static Logger LOG = LogManager.getLogger(MdBasicListView.class);
	/**
	 * Reported as the tree's object count in the progress job's subtask text.
	 */
	private int g_totalRowCount = 0;
	/**
	 * Tree item that was deepest-last before a frame was loaded; the job reselects it after the
	 * tree is rebuilt, so the view scrolls to where the new rows begin.
	 */
	private TreeItem g_til_object;
	// Know actions
	protected Action actionRefresh;
	protected Action actionColumnOrder;
	protected Action actionResetColumnOrder;
	protected Action actionClearSort;
	protected Action actionFavourites;
	protected Action actionExcelExport;
	protected Action actionFilterFieldChoose;
	protected Action actionLoadNextFrame;
	protected Action actionStopSearch;

	/**
	 * True when the view object reports more objects to load; it decides whether the
	 * load-next-frame action is offered.
	 */
	protected boolean g_listToLoad;
	/**
	 * Set just before refresh when the refresh comes from a filter change.
	 */
	protected boolean g_withFilterRefresh;

	/**
	 * Rebuilds the toolbar from scratch on every call, so actions from a previous state never
	 * linger.
	 */
	protected void populateTableViewer() {
		g_listToLoad = false;
		IActionBars bars = getViewSite().getActionBars();
		IToolBarManager manager = bars.getToolBarManager();
		if (g_viewObject.hasMoreObjectsToLoad()) {
			g_listToLoad = true;
		}
		// While a search runs, only the stop action is offered. The work flag is set before the
		// job starts so that its loop actually runs.
		if (g_viewObject.inProgress()) {
			manager.removeAll();
			manager.add(actionStopSearch);
			bars.updateActionBars();
			g_tableLabel2.setText(g_viewObject.getFieldValue("PROGRESS"));
			g_hasMoreWorkToDo = true;
			startProgressLoadJob();
		} else {
			manager.removeAll();
			bars.updateActionBars();
			// Load-next-frame is added first, so it leads the toolbar. A subclass without this
			// action only gets a logged error, not an exception.
			if (g_listToLoad) {
				if (actionLoadNextFrame != null) {
					manager.add(actionLoadNextFrame);
					actionLoadNextFrame.setEnabled(true);
				} else {
					MdLog.logError(LOG,
							"actionLoadNextFrame should be not null for this list: " + g_currentViewId, null);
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
			if (actionRefresh != null) {
				manager.add(actionRefresh);
			}
			bars.updateActionBars();
			loadTableAndSort();
		}
	}

	/**
	 * Tree objects are first detached from their model parent, and a header left with no children
	 * is removed from the viewer too. Every object, tree or not, is then removed from the viewer
	 * itself.
	 */
	private void removeObjectsFromView(List<IModel> totalSelectedObjects) {
		Iterator<IModel> itLine = totalSelectedObjects.iterator();

		while (itLine.hasNext()) {
			IModel iModel = itLine.next();
			if (iModel instanceof ITreeObject) {
				ITreeObject parent = ((ITreeObject) iModel).getParent();
				parent.remove((ITreeObject) iModel);
				Object headerToRemove = parent.removeHeaderIfLastChild();
				if (headerToRemove != null) {
					g_treeViewer.remove(headerToRemove);
				}
			}
			// For a table no reason to remove parent if child is removed
			g_treeViewer.remove(iModel);
		}
	}

	/**
	 * The job runs off the UI thread, so every widget access goes through syncExec. Reading the
	 * start position, loading the frame and redrawing happen in that order in each pass.
	 */
	protected void startProgressLoadJob() {
		Job progressLoadJob = new Job("Load in progress...") {
			// Table row count taken before a frame is loaded; it becomes the index of the row
			// selected after the redraw.
			int til;
			int itemCount;
			int counter = 1;

			@SuppressWarnings("unused")
			protected IStatus run(IProgressMonitor monitor) {
				monitor.beginTask("Load data from server - load in progress - please wait",
						IProgressMonitor.UNKNOWN);
				// SWT widgets may only be touched on the display thread, hence the synchronous
				// hand-off.
				Display.getDefault().syncExec(new Runnable() {
					public void run() {
						g_tableLabel2.setVisible(true);
					}
				});
				monitor.worked(1);
				try {
					// Loops until g_hasMoreWorkToDo is cleared, either here on cancellation or by
					// code outside this method.
					while (g_hasMoreWorkToDo) {
						if (monitor.isCanceled()) {
							g_hasMoreWorkToDo = false;
							return Status.CANCEL_STATUS;
						}
						counter++;
						Display.getDefault().syncExec(new Runnable() {
							public void run() {
								if (g_tableViewer != null)
									til = g_tableViewer.getTable().getItemCount();
								else
									g_til_object = getLastItem();
							}
						});
						// The frame is fetched on the job thread so the UI stays responsive during
						// the server call.
						if (g_tableViewer != null)
							loadNextFrameForTable(monitor);
						else
							loadNextFrameForTree(monitor);
						monitor.worked(1);
						Display.getDefault().syncExec(new Runnable() {
							public void run() {
								if (g_tableViewer != null) {
									loadTableAndSort();
									itemCount = g_tableViewer.getTable().getItemCount();
									// Keeps the index in range. Example: til 50 with 40 rows after
									// the redraw becomes 39, the last row. If there are 70 rows,
									// til stays 50, which selects the first newly loaded row.
									if (til > 0 && itemCount > 0 && itemCount <= til) {
										til = itemCount - 1;
									}
									if (til > 0) {
										g_tableViewer.getTable()
												.setSelection(g_tableViewer.getTable().getItem(til));
										g_tableViewer.getTable().showSelection();
									}
								} else {
									// After the tree is rebuilt, the previous last item may no
									// longer be valid.
									loadTreeAndExpand3();
									try {
										if (g_til_object != null) {
											if (g_til_object.getData() != null) {
												g_treeViewer.getTree().setSelection(g_til_object);
												g_treeViewer.getTree().showSelection();
											}
										}
									} catch (Exception e) {
										MdLog.logError(LOG, e);
										g_til_object = getLastItem();
										if (g_til_object != null) {
											g_treeViewer.getTree().setSelection(g_til_object);
											g_treeViewer.getTree().showSelection();
										}
									}
									MdUtil.resizeTreeColumns(g_treeViewer);
									// Trees report g_totalRowCount instead of a widget item count.
									itemCount = g_totalRowCount;
								}
							}
						});
						monitor.subTask(itemCount + " objects found so far");
						// Checked again after the redraw so a cancel during drawing stops before
						// the next frame.
						if (monitor.isCanceled()) {
							g_hasMoreWorkToDo = false;
							monitor.done();
							return Status.CANCEL_STATUS;
						}
					}
				} catch (Exception e) {
					MdLog.logError(LOG, e);
				}
				monitor.done();
				return Status.OK_STATUS;
			}
		};
		// Both outcomes clear the in-progress flag, rebuild the toolbar without the
		// load-next-frame action, resize the columns and tell the user. Only a finished job also
		// hides the progress label.
		progressLoadJob.addJobChangeListener(new JobChangeAdapter() {
			public void done(IJobChangeEvent event) {
				final IActionBars bars = getViewSite().getActionBars();
				final IToolBarManager manager = bars.getToolBarManager();
				if (event.getResult().isOK()) {
					Display.getDefault().syncExec(new Runnable() {
						public void run() {
							manager.removeAll();
							g_viewObject.setProgress(false);
							fillLocalToolBar(manager);
							// Needs actionLoadNextFrame to be non-null, because its id is read
							// here.
							manager.remove(actionLoadNextFrame.getId());
							bars.updateActionBars();
							g_tableLabel2.setText("");
							g_tableLabel2.setVisible(false);
							if (g_tableViewer != null) {
								MdUtil.resizeTableColumns(g_tableViewer);
							} else {
								MdUtil.resizeTreeColumns(g_treeViewer);
							}
							MessageDialog.openInformation(Display.getDefault().getActiveShell(), "Job finished",
									"The search job is finished");
						}
					});
				} else {
					Display.getDefault().syncExec(new Runnable() {
						public void run() {
							manager.removeAll();
							g_viewObject.setProgress(false);
							fillLocalToolBar(manager);
							manager.remove(actionLoadNextFrame.getId());
							bars.updateActionBars();
							if (g_tableViewer != null) {
								MdUtil.resizeTableColumns(g_tableViewer);
							} else {
								MdUtil.resizeTreeColumns(g_treeViewer);
							}
							MessageDialog.openInformation(Display.getDefault().getActiveShell(),
									"Job has been canceled", "The search job has been canceled");
						}
					});
				}
			}
		});
		// A user job shows a progress dialog; the 100 ms delay lets the toolbar update first.
		progressLoadJob.setUser(true);
		progressLoadJob.schedule(100);
	}

	/**
	 * Returns null when there is no tree or it has no root items.
	 */
	protected TreeItem getFirstItem() {
		// use root item for scrolling
		if (g_treeViewer != null) {
			TreeItem[] treeItems = g_treeViewer.getTree().getItems();
			if (treeItems != null && treeItems.length > 0) {
				return treeItems[0];
			}
		}
		return null;
	}

	/**
	 * Returns the deepest last descendant of the last root item. Returns null for an empty tree,
	 * or when the only root item holds a PendingObject placeholder.
	 */
	private TreeItem getLastItem() {
		// use last item for scrolling
		TreeItem[] treeItems = g_treeViewer.getTree().getItems();
		if (treeItems != null && treeItems.length > 0) {
			if (treeItems.length == 1 && treeItems[0] != null && treeItems[0].getData() instanceof PendingObject) {
				return null;
			}
			return getLastItem(treeItems[treeItems.length - 1]);
		}
		return null;
	}

	/**
	 * Example: if the last root has children A and B, and B has none, B is returned. If a level's
	 * only child is a PendingObject, the result is null because that branch is still loading.
	 */
	private TreeItem getLastItem(TreeItem treeItem) {
		// get last item of last subitem etc. until null
		TreeItem[] treeItems = treeItem.getItems();
		if (treeItems != null && treeItems.length > 0) {
			if (treeItems.length == 1 && treeItems[0].getData() != null
					&& treeItems[0].getData() instanceof PendingObject) {
				return null;
			}
			return getLastItem(treeItems[treeItems.length - 1]);
		} else {
			return treeItem;
		}

	}

	/**
	 * Saves the filter section's new expand state, taken from the event data as a Boolean, on the
	 * view object.
	 */
	protected void addExpansionListener(Section section) {
		section.addExpansionListener(new IExpansionListener() {
			public void expansionStateChanging(ExpansionEvent e) {
			}

			public void expansionStateChanged(ExpansionEvent e) {
				FilterController.setExpandState(g_viewObject, (Boolean) e.data);
			}
		});

	}

	/**
	 * Scrolls the tree so its first root item is at the top; tables are left as they are.
	 */
	public void setFocusToFirstRow() {
		if (g_treeViewer != null) {
			TreeItem firstItem = getFirstItem();
			if (firstItem != null) {
				g_treeViewer.getTree().setTopItem(firstItem);
			}
		}
	}

	@Override
	public void setFocus() {
	}

	/**
	 * True when i is a positive multiple of 4 away from some date field position. Example:
	 * positions [2] with i 10 gives 2+4=6 and then 2+8=10, so true. i 3 gives false. i equal to
	 * the position itself also gives false.
	 */
	protected boolean checkIfColspan2DueToDateField(List<Integer> dateFieldPositions, int i) {
		if (dateFieldPositions != null && !dateFieldPositions.isEmpty()) {
			for (Integer count : dateFieldPositions) {
				int offset = 1;
				if (count < i) {
					while (count + (4 * offset) <= i) {
						if (count + (4 * offset) == i) {
							return true;
						}
						offset++;
					}
				} else if (count > i) {
					while (count - (4 * offset) >= i) {
						if (i == count - (4 * offset)) {
							return true;
						}
						offset++;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Only Text widgets whose fieldId data equals fieldName are written; Combo and Button filters
	 * are left unchanged.
	 */
	protected void setFilterObjectValue(String fieldName, String fieldValue) {
		for (Object object : g_uiFilterObjects) {
			if (object instanceof Text) {
				Text text = (Text) object;
				if (text.getData("fieldId").equals(fieldName)) {
					text.setText(fieldValue);
				}
			}
		}
	}

	/**
	 * Drops the current selection and copies the UI values into the fields before the refresh, so
	 * the server query sees the new filter.
	 */
	protected void refreshViewWithNewFilter() {
		g_selectedObjectsInView = null;
		refreshMoveUIValueToObject();
		g_withFilterRefresh = true;
		refresh(true);
	}

	/**
	 * Copies every filter widget's current value into the field of the same id on the view object.
	 */
	protected void refreshMoveUIValueToObject() {
		Text text = null;
		Combo combo = null;
		Button button = null;
		for (Object obj : g_uiFilterObjects) {
			if (obj instanceof Text) {
				text = (Text) obj;
				String fieldId = text.getData("fieldId").toString();
				String fieldType = text.getData("fieldType").toString();
				String fieldValue = text.getText();
				Field field = g_viewObject.getFields().get(fieldId);
				// Only a 10-character date is converted to the internal form using the session;
				// empty values and other lengths are stored as typed.
				if ("D".equals(fieldType) && !"".equals(fieldValue) && fieldValue.length() == 10) {
					fieldValue = DateTimeUtil.convertDateToIntern(fieldValue, g_viewObject.getSessionId());
				}
				field.setValue(fieldValue);
				g_viewObject.getFields().put(fieldId, field);
			} else if (obj instanceof Combo) {
				combo = (Combo) obj;
				SelectItemData sid = (SelectItemData) (combo.getData("selectItemData"));
				String fieldId = (String) combo.getData("fieldId");
				Field field = g_viewObject.getFields().get(fieldId);
				// A combo stores the code that its SelectItemData maps the current choice to, not
				// the text shown.
				field.setValue(sid.getCodeForCombo(combo));
				g_viewObject.getFields().put(fieldId, field);
			} else if (obj instanceof Button) {
				button = (Button) obj;
				String fieldId = (String) button.getData("fieldId");
				Field field = g_viewObject.getFields().get(fieldId);
				// Checkbox state is stored as the string "true" or "false".
				field.setValue(String.valueOf(button.getSelection()));
				g_viewObject.getFields().put(fieldId, field);
			}
		}
	}
}
