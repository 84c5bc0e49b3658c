/*
 * Abstract base for list views that page server data into a tree or table viewer one "frame" at a
 * time, and that rebuild the filter controls shown in a scrolled form. A frame load runs as a
 * background Job: on the UI thread it disables the load action and remembers where the list
 * currently ends, then loads one frame or all remaining frames off the UI thread, updates the
 * toolbar, and finally refreshes the viewer on the UI thread and selects the first newly loaded
 * item. The filter-chooser action opens one dialog at a time and, on OK, disposes and recreates
 * the filter controls. Row and editor refresh helpers and a command prompt and confirm loop
 * complete the shared behaviour.
 */
package com.md.mdcms.views;

import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.MdUtil;
import com.md.mdcms.controller.FileSourceController;
import com.md.mdcms.controller.ModelController;
import com.md.mdcms.dialogs.FilterChooserOrderDialog;
import com.md.mdcms.model.IFSFileObject;
import com.md.mdcms.model.IModel;
import java.util.List;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.forms.widgets.ScrolledForm;

public abstract class MdBasicListView extends MdView {

	protected static Logger LOG = LogManager
			.getLogger(MdBasicListView.class);

	/**
	 * Form whose body holds the filter controls; both updateFilterPart variants dispose its
	 * children before recreating them.
	 */
	protected ScrolledForm g_scrolledForm = null;

	protected Action actionFilterFieldChoose;

	protected Action actionLoadNextFrame;

	/**
	 * Only read when makeFrameLoadAction builds the action text, so changing it afterwards does
	 * not change the label already shown.
	 */
	protected int g_subsequentFramesize = 20;

	
	/**
	 * Delegates to MdUtil with the current tree selection and this view's primary and secondary
	 * ids.
	 */
	public void doRowRefresh() {
		MdUtil.doRowRefresh(g_currentSelectedTreeItems, g_currentViewId,
				g_secondaryId);
	}

	/**
	 * Same as the no-argument refresh, but MdUtil is also given the specific objects to process.
	 */
	public void doRowRefresh(List<IModel> objectsToProcess) {
		MdUtil.doRowRefresh(g_currentSelectedTreeItems, g_currentViewId,
				g_secondaryId, objectsToProcess);
	}

	/**
	 * Objects whose editors FileSourceController closed are run through the normal left-click path
	 * again; a null or empty result does nothing, and each object's failure is logged on its own
	 * so the others are still processed.
	 */
	private void doEditorRefresh(List<IModel> totalSelectedObjects) {
		List<IModel> closedEditorObjects = FileSourceController
				.closeRefreshEditorsFor(totalSelectedObjects);
		if ((closedEditorObjects == null) || (closedEditorObjects.isEmpty())) {
			return;
		}
		for (IModel closedEditorObject : closedEditorObjects) {
			try {
				processNormalLeftMouseClick(closedEditorObject);
			} catch (InstantiationException | IllegalAccessException e) {
				MdLog.logError(LOG, e);
			}
		}
	}

	private void doRestAction(IModel workObject, String type) {
		// MDAGP and MDLVL are read before processAction and written back afterwards, so the action
		// leaves these two fields as they were.
		String mdagp = workObject.getFieldValue("MDAGP");
		String mdlvl = workObject.getFieldValue("MDLVL");
		ModelController.processAction(workObject, type, false);
		// reset indicators
		workObject.setFieldValue("MDAGP", mdagp);
		workObject.setFieldValue("MDLVL", mdlvl);
		// prompt for the command and confirm until the object reports DONE
		while (true) {
			if (workObject.isFieldValue("DONE"))
				break;
			String cmdOutString = MdUtil.doCommandPrompterRoutine(workObject,
					null, workObject.getFieldValue("CMD"));
			// A null prompt result ends the loop without sending CONFIRM and leaves CMD unchanged.
			if (cmdOutString == null)
				return;
			workObject.setFieldValue("CMD", cmdOutString);
			ModelController.process(workObject, "CONFIRM", true);
		}
	}

	protected void makeFrameLoadAction() {
		actionLoadNextFrame = new Action() {
			public void run() {
				try {
					// A tree viewer takes precedence over a table viewer; with neither, the action
					// does nothing.
					if (g_treeViewer != null) {
						MdLog.logDebug(LOG, "loadNextFrameForTreeJob: " + g_currentViewId);
						loadNextFrameForTreeJob(false);
					} else if (g_tableViewer != null) {
						MdLog.logDebug(LOG, "loadNextFrameForTableJob: " + g_currentViewId);
						loadNextFrameForTableJob(false);
					}
				} catch (Exception e) {
					// The id used here is set at the end of makeFrameLoadAction, before the action
					// can run.
					showErrorForAction(g_currentViewId, actionLoadNextFrame.getId(), e);
				}
			}
		};
		actionLoadNextFrame.setText("Load next frame, size: "
				+ g_subsequentFramesize);
		actionLoadNextFrame.setToolTipText("Load next frame, size: "
				+ g_subsequentFramesize);
		actionLoadNextFrame.setImageDescriptor(MdPlugin
				.getImageDescriptor("icons/insert.gif"));
		actionLoadNextFrame.setId("LOADNEXTFRAME");
	}

	// item count before the next frame is loaded
	private int g_til;
	// last tree item before the next frame is loaded
	private TreeItem g_til_object;

	/**
	 * Loads the next frame, or with loadAll every remaining frame, on a worker thread and returns
	 * at once; tree widgets are touched only inside syncExec blocks.
	 */
	public void loadNextFrameForTreeJob(final boolean loadAll) {
		Job listJob = new Job("Load next frame for " + getPartName()
				+ " - load in progress...") {
			protected IStatus run(IProgressMonitor monitor) {
		  		monitor.beginTask(
						"Requesting remote information...",
						IProgressMonitor.UNKNOWN);
				
				// The position is recorded before loading so it can be selected afterwards; for
				// example a tree with 20 top-level items stores 20, and after a 20-item frame
				// arrives the item at index 20, the first new one, is selected.
				Display.getDefault().syncExec(new Runnable() {
					public void run() {
						disableActionLoadNextFrame();
						// store position of last load frame position (last item in the current tree of the view)
						if (g_viewObject instanceof IFSFileObject) {
								// For IFSFileObject views the last item itself is kept instead of
								// a top-level count.
								g_til_object = getLastItem();
						} else {
							g_til = g_treeViewer.getTree().getItems().length;
						}
					}
				});
				
				try {
					if (loadAll) {
						// Loading stops once the view object reports nothing more, or the monitor
						// is cancelled; load exceptions are only logged, so the toolbar and tree
						// are still refreshed afterwards.
						while(g_viewObject.hasMoreObjectsToLoad() && (monitor != null) && (!monitor.isCanceled())) {
							loadNextFrameForTree(monitor);
						}
					} else {
						loadNextFrameForTree(monitor);
					}
				} catch (Exception e) {
					MdLog.logError(LOG, e);
				}

				doUpdateToolbar(monitor);
				final boolean expandSubFrame = (g_viewObject instanceof IFSFileObject); 
				Display.getDefault().syncExec(new Runnable() {
					public void run() {
						if (g_viewObject instanceof IFSFileObject) {
							// The tree is rebuilt with the expand variant matching the view object
							// type before the remembered position is selected.
							loadTreeAndExpand3();
						} else {
							loadTreeAndExpand2();
						}
						// set selection to the position where new frame has been loaded
						if (g_viewObject instanceof IFSFileObject) {
							// Any failure selecting the remembered item is swallowed, so column
							// resizing below still runs.
							try {
								g_treeViewer.getTree().setSelection(g_til_object);
						        g_treeViewer.getTree().showSelection();
							} catch (Exception e) {
							}
						} else {
							int newLength = g_treeViewer.getTree().getItems().length;
							// When the frame added nothing, newLength equals g_til and the
							// selection is left alone; getItem(g_til) would otherwise be out of
							// range.
							if (newLength > g_til) {
								g_treeViewer.getTree().setSelection(
									g_treeViewer.getTree().getItem(g_til));
							    g_treeViewer.getTree().showSelection();
							}
						}
						MdUtil.resizeTreeColumns(g_treeViewer);
					}
				});
				
				// Cancellation is reported only after the partial result has been shown in the
				// tree.
				if (monitor.isCanceled()) {
					monitor.done();
					return Status.CANCEL_STATUS;
				}
				monitor.done();
				return Status.OK_STATUS;
			}

		};
		// A user job is shown to the user with its progress, rather than running silently in the
		// background.
		listJob.setUser(true);
		listJob.schedule();
	}

	
	/**
	 * Same steps as the tree job body, but runs on the caller's thread with the caller's monitor,
	 * and skips the refresh when the tree was disposed during loading.
	 */
	private void loadNextFramesForTree(final boolean loadAll, final IProgressMonitor monitor)
			throws IllegalAccessException, InstantiationException {

		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				disableActionLoadNextFrame();
				// store position of last load frame position (last item in the current tree of the view)
				if (g_viewObject instanceof IFSFileObject) {
						g_til_object = getLastItem();
				} else {
					g_til = g_treeViewer.getTree().getItems().length;
				}
			}
		});

		try {
			if (loadAll) {
				// With a null monitor this loop loads nothing, while the single-frame branch still
				// loads one frame.
				while(g_viewObject.hasMoreObjectsToLoad() && (monitor != null) && (!monitor.isCanceled())) {
					loadNextFrameForTree(monitor);
				}
			} else {
				loadNextFrameForTree(monitor);
			}
		} catch (Exception e) {
			MdLog.logError(LOG, e);
		}

		if (!g_treeViewer.getTree().isDisposed()) {
			
			doUpdateToolbar(monitor);
			final boolean expandSubFrame = (g_viewObject instanceof IFSFileObject); 
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					if (g_viewObject instanceof IFSFileObject) {
						loadTreeAndExpand3();
					} else {
						loadTreeAndExpand2();
					}
					// set selection to the position where new frame has been loaded
					if (g_viewObject instanceof IFSFileObject) {
						try {
							g_treeViewer.getTree().setSelection(g_til_object);
					        g_treeViewer.getTree().showSelection();
						} catch (Exception e) {
						}
					} else {
						int newLength = g_treeViewer.getTree().getItems().length;
						if (newLength > g_til) {
							g_treeViewer.getTree().setSelection(
								g_treeViewer.getTree().getItem(g_til));
						    g_treeViewer.getTree().showSelection();
						}
					}
					MdUtil.resizeTreeColumns(g_treeViewer);
				}
			});
		}
	}

	/**
	 * Table counterpart of the tree job; here g_til is the table's item count, and only the two
	 * reflective exceptions are caught and logged.
	 */
	public void loadNextFrameForTableJob(final boolean loadAll) {
		Job listJob = new Job("Load next frame for " + getPartName()
				+ " - load in progress...") {
			protected IStatus run(IProgressMonitor monitor) {

				monitor.beginTask("Load data from server - load in progress - please wait",
						IProgressMonitor.UNKNOWN);

				try {
					
					Display.getDefault().syncExec(new Runnable() {
						public void run() {
							disableActionLoadNextFrame();
							g_til = g_tableViewer.getTable().getItemCount();
						}
					});
					
					if (loadAll) {
						while(g_viewObject.hasMoreObjectsToLoad() && (monitor != null) && (!monitor.isCanceled())) {
							loadNextFrameForTable(monitor);
						}
					} else {
						loadNextFrameForTable(monitor);
					}

					// If the view was closed while loading, the toolbar and table refresh are
					// skipped.
					if (!g_tableViewer.getTable().isDisposed()) {
						doUpdateToolbar(monitor);
						Display.getDefault().syncExec(new Runnable() {
							public void run() {
								loadTableAndSort();
								int newLength = g_tableViewer.getTable().getItemCount();
								// Selects the first newly added row only if the count grew, for
								// example index 40 after a table went from 40 to 60 items.
								if (newLength > g_til) {
									g_tableViewer.getTable().setSelection(
										g_tableViewer.getTable().getItem(g_til));
								    g_tableViewer.getTable().showSelection();
								}
							}
						});
					}

				} catch (IllegalAccessException | InstantiationException e) {
					MdLog.logError(LOG,e);
				}

				if (monitor.isCanceled()) {
					monitor.done();
					return Status.CANCEL_STATUS;
				}
				monitor.done();
				return Status.OK_STATUS;
			}

		};
		listJob.setUser(true);
		listJob.schedule();
	}	
	
	/**
	 * Synchronous table variant; load exceptions are not caught here and propagate to the caller.
	 */
	private void loadNextFramesForTable(final boolean loadAll, final IProgressMonitor monitor)
			throws IllegalAccessException, InstantiationException {

		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				disableActionLoadNextFrame();
				g_til = g_tableViewer.getTable().getItemCount();
			}
		});

		if (loadAll) {
			while(g_viewObject.hasMoreObjectsToLoad() && (monitor != null) && (!monitor.isCanceled())) {
				loadNextFrameForTable(monitor);
			}
		} else {
			loadNextFrameForTable(monitor);
		}

		if (!g_tableViewer.getTable().isDisposed()) {
			doUpdateToolbar(monitor);
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					loadTableAndSort();
					int newLength = g_tableViewer.getTable().getItemCount();
					if (newLength > g_til) {
						g_tableViewer.getTable().setSelection(
							g_tableViewer.getTable().getItem(g_til));
					    g_tableViewer.getTable().showSelection();
					}
				}
			});					
		}
	}	
	
	/**
	 * Disables the action before loading starts so it cannot be triggered again mid-load; when
	 * called from code already on the UI thread, syncExec runs the block directly.
	 */
	private void disableActionLoadNextFrame() {
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				IActionBars bars = getViewSite().getActionBars();
				MdLog.logDebug(LOG, "disableActionLoadNextFrame: " + g_currentViewId);
				actionLoadNextFrame.setEnabled(false);
				bars.updateActionBars();
			}
		});
	}

	/**
	 * g_dialog keeps at most one chooser open: a second run only brings the existing shell to the
	 * front, and g_dialog is cleared after open() returns or on any exception, so the next run
	 * creates a fresh dialog.
	 */
	protected void makeFilterFieldsChooseAction() {
		actionFilterFieldChoose = new Action() {
			@Override
			public void run() {
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						try {
							if (g_dialog == null) {
								g_dialog = new FilterChooserOrderDialog(
										g_parent.getShell(),
										g_viewObject,
										g_currentViewId);
								int returnCode = g_dialog.open();
								g_dialog = null;
								// Only OK rebuilds the filter area; any other return code leaves
								// the current controls as they are.
								if (returnCode == Window.OK) {
									MdLog.logDebug(LOG,
											"Filter saved -> change filter fields START");
									// change filter screen view
									updateFilterPart(true, null);
									MdLog.logDebug(LOG,
											"Filter saved -> change filter fields END");
								}
							} else {
								g_dialog.getShell().forceActive();
							}
						} catch (Exception e) {
							g_dialog = null;
							showErrorForAction(g_currentViewId,
									actionFilterFieldChoose, e);
						}
					}
				});
			}
		};
		actionFilterFieldChoose.setText("Choose filter fields");
		actionFilterFieldChoose.setToolTipText("Choose filter fields");
		actionFilterFieldChoose.setImageDescriptor(MdPlugin
				.getImageDescriptor("icons/filter2.gif"));
	}

	/**
	 * Disposes every control in the form body, including the children of composites, and removes
	 * each from g_uiFilterObjects so no disposed widget stays registered; it then recreates the
	 * fields, reattaches the special handlers and re-lays out the shell.
	 */
	protected void updateFilterPart(boolean fromFilterChooserChange, List<IModel> orderedFilterObjectsFromComboChange) {
		MdLog.logDebug(LOG, "updateFilterPart entered");
		if (g_scrolledForm != null) {
			if (g_scrolledForm.getBody() != null) {
				Control[] controls = g_scrolledForm.getBody().getChildren();
				for (Control control : controls) {
					// The id is read before disposal because data cannot be read from a disposed
					// widget; it is used only for logging.
					String fieldId = (String)control.getData("fieldId");
					if (control instanceof Composite) {
						Control[] compositeControls = ((Composite)control).getChildren();
						if (compositeControls != null) {
							for (Control compositeControl : compositeControls) {
								String fieldId2 = null;
								fieldId2 = (String)compositeControl.getData("fieldId");
								g_uiFilterObjects.remove(compositeControl);
								MdLog.logDebug(LOG, "dispose fieldId: " + fieldId2 + " : " + compositeControl.getClass().getName());
								compositeControl.dispose();
							}
						}
					}
					g_uiFilterObjects.remove(control);
					MdLog.logDebug(LOG, "dispose fieldId: " + fieldId + " : " + control.getClass().getName());
					control.dispose();
				}
			}
		}
		createFilterFieldsNew(fromFilterChooserChange, orderedFilterObjectsFromComboChange, false);
		attachSpecialEventHandler();
		// layout(true, true) recomputes sizes for every descendant, so the new controls are sized
		// and placed.
		g_scrolledForm.getBody().getShell().layout(true, true);
		MdLog.logDebug(LOG, "updateFilterPart exit");
	}

	/**
	 * Partial rebuild: only controls whose fieldId contains "FCVAL" are disposed, for example
	 * "FCVAL1" goes while "NAME" is logged as intact, and controls without a fieldId are kept;
	 * creation is then asked for a custom-field change with no chooser order.
	 */
	protected void updateFilterPart(boolean fromCustomFieldChange) {
		MdLog.logDebug(LOG, "updateFilterPart 2 entered");
		if (g_scrolledForm.getBody() != null) {
			Control[] controls = g_scrolledForm.getBody().getChildren();
			// getChildren returns a new array, so disposing controls during this loop does not
			// disturb the iteration.
			for (Control control : controls) {
				String fieldId = null;
				if (control.getData("fieldId") != null) {
					fieldId = (String)control.getData("fieldId");
					if (fieldId.contains("FCVAL")) {
						if (control instanceof Composite) {
							Control[] compositeControls = ((Composite)control).getChildren();
							if (compositeControls != null) {
								for (Control compositeControl : compositeControls) {
									String fieldId2 = null;
									fieldId2 = (String)compositeControl.getData("fieldId");
									g_uiFilterObjects.remove(compositeControl);
									MdLog.logDebug(LOG, "dispose fieldId: " + fieldId2 + " : " + compositeControl.getClass().getName());
									compositeControl.dispose();
								}
							}
						}
						g_uiFilterObjects.remove(control);
						MdLog.logDebug(LOG, "dispose fieldId: " + fieldId + " : " + control.getClass().getName());
						control.dispose();
					} else {
						MdLog.logDebug(LOG, "intact fieldId: " + fieldId);
					}
				}
			}
		}
		createFilterFieldsNew(false, null, fromCustomFieldChange);
		attachSpecialEventHandler();
		g_scrolledForm.getBody().getShell().layout(true, true);
		MdLog.logDebug(LOG, "updateFilterPart 2 exit");
	}
	
}
