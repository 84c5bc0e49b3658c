/*
 * A JFace tree viewer over the repository tree that loads children on demand when a node is
 * expanded. If a Repository's first child is a PendingObject placeholder, expanding it starts a
 * background Job that connects to the server and rebuilds the view input on the UI thread. Other
 * nodes are filled synchronously through handleExpand and getDataAndShow via ListDataController.
 * Expansions and collapses are reported to RepositoryController, and after an expansion the item
 * is scrolled to the top of the tree. The g_status field carries the outcome of the most recent
 * handleExpand call.
 */
package com.md.mdcms.views.model;

import com.md.mdcms.MdConstants;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdUtil;
import com.md.mdcms.controller.ConnectionController;
import com.md.mdcms.controller.ListDataController;
import com.md.mdcms.controller.RepositoryController;
import com.md.mdcms.model.Application;
import com.md.mdcms.model.FilterObject;
import com.md.mdcms.model.ITreeObject;
import com.md.mdcms.model.Level;
import com.md.mdcms.model.ObjectAttribute;
import com.md.mdcms.model.ObjectType;
import com.md.mdcms.model.OptionListItem;
import com.md.mdcms.model.PendingObject;
import com.md.mdcms.model.Repository;
import com.md.mdcms.views.MdRepositoryView;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.TreeExpansionEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.events.TreeEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.TreeItem;

public class MdRepositoryTreeViewer extends TreeViewer implements MdConstants {
	protected static Logger LOG = LogManager.getLogger(MdRepositoryTreeViewer.class);

	private MdRepositoryView g_repositoryView;
	private boolean          g_status;

	public MdRepositoryTreeViewer(Composite parent, int style, MdRepositoryView mdRepositoryView) {
		super(parent, style);
		g_repositoryView = mdRepositoryView;
	}

	/*
	 * need the int selected tree item
	 *
	 * @see org.eclipse.jface.viewers.TreeViewer#handleTreeExpand(org.eclipse.swt.events.TreeEvent)
	 */
	@Override
	protected void handleTreeExpand(TreeEvent event) {
		MdLog.logDebug(LOG, "handleTreeExpand entered");
		TreeItem  selectedTreeItem      = (TreeItem) event.item;
		// Tree.indexOf only finds top-level items; for a nested item it gives -1, so the later
		// getItem call throws and that failure is swallowed.
		int       selectedTreeItemIndex = getTree().indexOf(selectedTreeItem);
		ITreeObject treeObject            = (ITreeObject) event.item.getData();
		if (treeObject instanceof Repository) {
			Repository repository            = (Repository) treeObject;
			boolean    triedToConnectAlready = false;
			if (repository.hasChildren()) {
				// A PendingObject as the first child marks children not loaded yet, and loading
				// then runs in a background job; otherwise the children already present are simply
				// shown one level deep.
				if (repository.getChildren()[0] instanceof PendingObject) {
					handleExpandJob(this, event, repository, selectedTreeItemIndex);
				} else {
					expandToLevel(repository, 1);
				}
			}
		} else {
			// Non-repository nodes load synchronously, and the default expansion only runs when
			// handleExpand reports success.
			if (handleExpand(null, event.item.getData(), true)) {
				super.handleTreeExpand(event);
			}
		}
		// A refresh may have disposed the item, so its data is recorded only while the item still
		// exists.
		if (!event.item.isDisposed()) {
			RepositoryController.addExpanded(event.item.getData());
		}
		// Re-finds the item by its saved top-level index and scrolls it to the top; any failure,
		// such as an index of -1 or one out of range, is ignored.
		try {
			TreeItem selectedTreeItem1 = getTree().getItem(selectedTreeItemIndex);
			if (selectedTreeItem1.getData() instanceof Repository) {
				Repository repository = (Repository) selectedTreeItem1.getData();
				boolean hasChildren = repository.hasChildren();
			}
			getTree().setTopItem(selectedTreeItem1);
		} catch (Exception e) {
		}
		MdLog.logDebug(LOG, "handleTreeExpand exit");
	}

	/**
	 * Runs the connect-and-load for one repository in a user-visible Job off the UI thread. Every
	 * widget access goes through Display.syncExec, which blocks the job until the UI thread has
	 * run it.
	 */
	public void handleExpandJob(MdRepositoryTreeViewer treeViewer, TreeEvent event, Repository repository,
	        int selectedTreeItemIndex) {

		Job listJob = new Job("Expand repository " + repository + " - load in progress") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				monitor.beginTask("Load data from server - request in progress", IProgressMonitor.UNKNOWN);
				boolean triedToConnectAlready = false;
				// Expands and refreshes first, so the placeholder child is visible while the
				// connection is being made.
				Display.getDefault().syncExec(new Runnable() {
					@Override
					public void run() {
						expandToLevel(repository, 1);
						refresh(true);
					}
				});

				try {
					if (monitor.isCanceled()) {
						return Status.CANCEL_STATUS;
					}
					// Any exception from here on is only logged, and the job still goes on to the
					// final UI step, which decides the expanded state from hasValidSessionId.
					ConnectionController.establishConnectionNs(repository, false, true);
					triedToConnectAlready = true;
					if (repository.hasValidSessionId()) {
						repository.setStayDisconnected("false");
						Display.getDefault().syncExec(new Runnable() {
							@Override
							public void run() {
								// The view input is rebuilt for this repository only once a valid
								// session exists.
								g_repositoryView.createInput(repository);
							}
						});	// Display.getDefault().syncExec(new Runnable() {
					}
				} catch (Exception e) {
					MdLog.logError(LOG, e);
				}

				Display.getDefault().syncExec(new Runnable() {
					@Override
					public void run() {
						// The expanded state follows whether the connection succeeded; on failure
						// the node is closed again.
						if (repository.hasValidSessionId()) {
							treeViewer.setExpandedState(event.item.getData(), true);
							MdUtil.resizeTreeColumns(treeViewer);
						} else {
							treeViewer.setExpandedState(event.item.getData(), false);
						}

						treeViewer.refresh(true);

						 try {
		                	TreeItem selectedTreeItem1 = getTree().getItem(selectedTreeItemIndex);
		                    if (selectedTreeItem1.getData() instanceof Repository) {
		                        Repository repository = (Repository) selectedTreeItem1.getData();
		                        boolean hasChildren = repository.hasChildren();
		                    }
		                    getTree().setTopItem(selectedTreeItem1);
		                } catch (Exception e) {
		                }
					}
				});	// Display.getDefault().syncExec(new Runnable() {
				// Cancellation during the UI steps is only noticed here, after the work has
				// already been done, but the job still reports CANCEL_STATUS.
				if (monitor.isCanceled()) {
					monitor.done();
					return Status.CANCEL_STATUS;
				}
				monitor.done();
				return Status.OK_STATUS;
			}	// protected IStatus run(IProgressMonitor monitor) {
		};	// Job listJob = new Job("Expand repository " + repository + " - load in progress"
		// setUser(true) shows the job to the user with progress; schedule returns at once, so
		// handleTreeExpand carries on before loading finishes.
		listJob.setUser(true);
		listJob.schedule();
	}

	/**
	 * for button command handling
	 *
	 * @param currentSelectedObject
	 */
	public void handleTreeCollapse(Object currentSelectedObject) {
		MdLog.logDebug(LOG, "handleTreeCollapse - currentSelectedObject - entered");
		Event event = new Event();
		event.display = Display.getDefault();
		event.item = findItem(currentSelectedObject);
		event.item.setData(currentSelectedObject);
		event.widget = getTree();
		TreeEvent te = new TreeEvent(event);
		handleTreeCollapse(te);
		MdLog.logDebug(LOG, "handleTreeCollapse - currentSelectedObject - exit");
	}

	@Override
	protected void handleTreeCollapse(TreeEvent event) {
		MdLog.logDebug(LOG, "handleTreeCollapse - event - entered");
		// A pending cell edit is committed before the collapse can dispose the items being edited.
		if (isCellEditorActive()) {
			applyEditorValue();
		}
		ITreeObject treeObject = (ITreeObject) event.item.getData();
		if (treeObject instanceof Repository) {
			((Repository) treeObject).setExpanded(false);
		}
		super.handleTreeCollapse(event);
		// Paired with the addExpanded call in handleTreeExpand.
		RepositoryController.removeCollapsed(event.item.getData());
		MdLog.logDebug(LOG, "handleTreeCollapse - event - exit");
	}

	/**
	 * Loads children for the node being expanded and returns false only when a Repository cannot
	 * get a valid session, in which case the whole tree is collapsed and redrawn. repositoryParam
	 * is passed on only for OptionListItem nodes; null objects and ObjectAttribute nodes load
	 * nothing and return true.
	 */
	public boolean handleExpand(Repository repositoryParam, Object currentSelectedObject, boolean doExpandCall) {
		g_status = true;
		ITreeObject treeObject = (ITreeObject) currentSelectedObject;
		if (null != treeObject) {
			if (treeObject instanceof OptionListItem) {
				OptionListItem oli = ((OptionListItem) treeObject);
				// *FOLDER items are left alone; other option items load data unless their first
				// child is already a FilterObject, so they must have at least one child here.
				if (!oli.getFunction().equals("*FOLDER")) {
					treeObject.setExpanded(true);
					if (treeObject.getChildren()[0] instanceof FilterObject) {
						// do nothing
					} else {
						getDataAndShow(repositoryParam, treeObject, doExpandCall);
					}
				}
			} else if (treeObject instanceof Repository) {
				((Repository) treeObject).setExpanded(true);
				Repository repository = (Repository) treeObject;
				if (!repository.hasValidSessionId()) {
					ConnectionController.establishConnection(repository, false, true);
				}
				if (repository.hasValidSessionId()) {
					// A connected repository loads only when it has no children yet, so expanding
					// it again does not fetch again.
					if (repository.getChildren() == null || repository.getChildren().length == 0) {
						getDataAndShow(null, treeObject, doExpandCall);
					}
				} else {
					collapseAll();
					refresh();
					getControl().redraw();
					g_status = false;
				}
			} else if (treeObject instanceof Application) {
				getDataAndShow(null, treeObject, doExpandCall);
			} else if (treeObject instanceof Level) {
				getDataAndShow(null, treeObject, doExpandCall);
			} else if (treeObject instanceof ObjectType) {
				getDataAndShow(null, treeObject, doExpandCall);
			} else if (treeObject instanceof ObjectAttribute) {
				// Not yet
			}
			if (g_status && !doExpandCall) {
				ITreeObject[] tos = treeObject.getChildren();
				if (tos != null) {
					for (int i = 0; i < tos.length; i++) {
						ITreeObject child = tos[i];
						if (child.isExpanded()) {
						}
						child = null;
					}
				}
			}
		}
		return g_status;
	}

	/**
	 * Fetches the node's children through ListDataController, then refreshes labels and marks the
	 * node expanded; if the controller throws InstantiationException or IllegalAccessException,
	 * the error is logged and the tree is refreshed without expanding the node.
	 */
	private void getDataAndShow(Repository repository, ITreeObject treeObject, boolean doExpandCall) {
		try {
			ListDataController.getChildData(repository, treeObject);
			if (!(treeObject instanceof Repository)) {
			}
			refresh(true);
			setExpandedState(treeObject, true);
		} catch (InstantiationException e) {
			MdLog.logError(e);
			refresh();
		} catch (IllegalAccessException e) {
			MdLog.logError(e);
			refresh();
		}
	}

	/**
	 * Public entry point that notifies the viewer's tree listeners of a collapse for parentObject
	 * without touching any widget.
	 */
	public void fireTreeCollapsed(ITreeObject parentObject) {
		super.fireTreeCollapsed(new TreeExpansionEvent(this, parentObject));
	}

}	// public class MdRepositoryTreeViewer extends TreeViewer {
