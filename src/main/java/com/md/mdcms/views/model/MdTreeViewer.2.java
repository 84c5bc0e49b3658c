/*
 * Extends the JFace tree viewer so that expanding a node loads its children and adds table columns
 * taken from header data. An expand event runs MdTreeViewerClosure synchronously on the display
 * thread, then schedules a user job (MdTreeViewerClosure2) for the node. handleExpand picks a
 * loader by node type and, for generic nodes, recurses into children already marked expanded. A
 * collapse records the state, drops children and resizes columns. expandTreeTableColumns adds the
 * columns, using tooltip-aware label providers once setTooltip(true) was called, and g_expandState
 * limits which children's headers add columns in getDataAndShow22.
 */
package com.md.mdcms.views.model;

import com.md.mdcms.MdLog;
import com.md.mdcms.MdUtil;
import com.md.mdcms.controller.ListDataController;
import com.md.mdcms.controller.ListDataControllerNew;
import com.md.mdcms.model.ExpandObject;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IFSFileObject;
import com.md.mdcms.model.IFSObject;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.ITreeObject;
import com.md.mdcms.model.Item;
import com.md.mdcms.model.MdObjectHeader;
import com.md.mdcms.model.MdxrefObjects;
import com.md.mdcms.model.PendingObject;
import com.md.mdcms.views.IMdView;
import com.md.mdcms.views.provider.MdTreeListViewEditingSupport;
import com.md.mdcms.views.provider.MdTreeTooltipLabelProvider;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.events.TreeEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TreeColumn;

public class MdTreeViewer extends TreeViewer implements ITreeViewer {

	private Logger LOG = LogManager.getLogger(MdTreeViewer.class);
	private IMdView g_mdView;
	
	/**
	 * Snapshot of getExpandedElements taken at the end of getDataAndShow22; public and also
	 * reachable through its getter and setter.
	 */
	public Object[] g_savedExpandedElements;
	/**
	 * Header stage for getDataAndShow22: 0 until a child with headers is seen, 1 after that, 2
	 * after the next child, 3 once an MdObjectHeader child with headers is applied at stage 2.
	 */
	public int g_expandState = 0;
	private boolean g_tooltip;
	/**
	 * True only while handleTreeCollapse adjusts and resizes columns, so code run in between can
	 * ask justCollapsed() whether a collapse caused it.
	 */
	private boolean g_justCollapsed;
	
	public MdTreeViewer(Composite parent, int style, IMdView mdView) {
		super(parent, style);
		g_mdView = mdView;
	}
	
	@Override
	protected void handleTreeExpand(final TreeEvent event) {
		final MdTreeViewer treeViewer = this;
		// Every tree item's data must be an ITreeObject or this cast fails.
		final ITreeObject treeObject = (ITreeObject)event.item.getData();
		
		// syncExec blocks until the closure has run on the display thread, so it completes before
		// the job is scheduled.
		Display.getDefault().syncExec(new MdTreeViewerClosure(this, treeObject, treeViewer));
		
		// doExpandCall is true so the loaded node is marked expanded; the null monitor is not used
		// by handleExpandJob.
		handleExpandJob(this, event.item.getData(), true, null);
	}
	
	@Override
	protected void handleTreeCollapse(final TreeEvent event) {
		ITreeObject treeObject = (ITreeObject)event.item.getData();
		// Persisted state and the model flag are both cleared before the widget itself collapses.
		ListDataController.setExpandState(treeObject, false);
		treeObject.setExpanded(false);
		// MdxrefObjects keep their children; other nodes drop them through
		// clearChildrenLeavePending so the next expand loads them again.
		if (!(treeObject instanceof MdxrefObjects)) {
			treeObject.clearChildrenLeavePending();
		}
		super.handleTreeCollapse(event);
		// The flag brackets only the two column adjustments and is reset before the refresh.
		g_justCollapsed = true;
		g_mdView.adjustTreeTableColumnsAfterCollapse();
		MdUtil.resizeTreeColumns(this);
		g_justCollapsed = false;
		refresh();
	}
	
	/**
	 * Loads children for a node by its type. doExpandCall decides whether getDataAndShow2New marks
	 * the node expanded; the recursive calls pass false because those children are already flagged
	 * expanded. The generic branch calls monitor.isCanceled(), so that path needs a non-null
	 * monitor.
	 */
	public void handleExpand(Object object, final boolean doExpandCall, IProgressMonitor monitor) {
		final ITreeObject treeObject = (ITreeObject)object;
		if (treeObject != null) {
			if (treeObject instanceof IFSFileObject) {
				// IFS file nodes query only when nothing is loaded yet or the first child is a
				// PendingObject or ExpandObject placeholder; otherwise the loaded children are
				// kept.
				if (treeObject.getChildrenLength() == 0 || 
						treeObject.getChildren()[0] instanceof PendingObject ||
						treeObject.getChildren()[0] instanceof ExpandObject) {
					// perform next query
					getDataAndShow1(treeObject, monitor);
				}
			} else if (treeObject instanceof IFSObject) {
				// Other IFS nodes query again on every expand.
				getDataAndShow1(treeObject, monitor);
			} else if (treeObject instanceof MdxrefObjects) {
				// do nothing for the moment
			} else {
				MdLog.logDebug(LOG, "Start expand for: " + treeObject);
				long startTime = System.currentTimeMillis();
				getDataAndShow2New(treeObject, doExpandCall, monitor);
				MdUtil.showTime(LOG, startTime, "Time to expand: " + treeObject);
				MdLog.logDebug(LOG, "End expand for: " + treeObject);
				// Cancellation is checked once here; each recursive call checks again for its own
				// subtree.
				if (!monitor.isCanceled()) {
					ITreeObject[] tos = treeObject.getChildren();
					if (tos != null) {
						for (int i = 0; i < tos.length; i++) {
							if (tos[i].isExpanded()) {
								handleExpand(tos[i], false, monitor);
							}
						}
					}
				}
			}
		}
	}

	public void handleExpandJob(final MdTreeViewer treeViewer, final Object object, final boolean doExpandCall, 
			IProgressMonitor monitor) {
		
		// Runs as a background job so the query does not block the display thread; the monitor
		// parameter is not passed on.
		Job listJob = new MdTreeViewerClosure2(this, "Expand tree - load in progress", object, doExpandCall, treeViewer);
		listJob.setUser(true);
		listJob.schedule();

	}
	
	/**
	 * Works on children already present, without querying: applies their headers as columns,
	 * recurses into expanded children, and gives a collapsed IFS folder child flagged SUBOBJ with
	 * no children a PendingObject so it can still be expanded.
	 */
	public void handleExpand2(ITreeObject obj) {
		ITreeObject treeObject = (ITreeObject)obj;
		if (treeObject != null) {
			
			getDataAndShow22(treeObject);
			
			ITreeObject[] tos = treeObject.getChildren();
			if (tos != null) {
				for (ITreeObject to : tos) {
					if (to.isExpanded()) {
						handleExpand2(to);
					} else {
						if (to instanceof IFSFileObject) {
							if (to.isFolder()) {
								if (to.isFieldValue("SUBOBJ")) {
									if (!to.hasChildren()) {
										to.add(new PendingObject());
									}
								}
							}
						}
					}
				}
			}
		}
	}
	
	private void getDataAndShow1(ITreeObject treeObject, IProgressMonitor monitor) {
		try {
			// Failures are logged and the columns are resized in either case.
			ListDataControllerNew.getChildData(null, treeObject, monitor);
		} catch (Exception e) {
			MdLog.logError(e);
		}
		MdUtil.resizeTreeColumns(this);
	}

	private void getDataAndShow2(ITreeObject treeObject, boolean doExpandCall) {
		try {
			// With no child header class, the child list function is used to fetch the list.
			Class<?> childHeaderClass = treeObject.getCHILD_HEADER_CLASS();
			boolean useChildListFunction =  childHeaderClass == null;

			// The view name is read from the "VIEW" data key stored on this viewer.
			final IModel listModel = ListDataController.getListObject(treeObject, treeObject.getCHILD_CLASS(), useChildListFunction, (String)this.getData("VIEW"));
			// The model is fetched on the calling thread and applied to the widget on the display
			// thread.
			Display.getDefault().syncExec(new MdTreeViewerClosure3(this, doExpandCall, treeObject, listModel, childHeaderClass));
		} catch (Exception e) {
			MdLog.logError(e);
		}
	}
	
	private void getDataAndShow2New(ITreeObject treeObject, boolean doExpandCall, IProgressMonitor monitor) {
		final MdTreeViewer treeViewer = this;
		try {
			// Expansion is marked only after the fetch and the UI update succeed; any exception
			// skips it and is logged.
			ListDataControllerNew.expand(treeViewer, treeObject, (String)this.getData("VIEW"), monitor);
			Display.getDefault().syncExec(new MdTreeViewerClosure4(this, treeObject, treeViewer));
			if (doExpandCall) {
				ListDataController.setExpandState(treeObject, true);
				treeObject.setExpanded(true);
			}
		} catch (Exception e) {
			MdLog.logError(e);
		}
	}

	/**
	 * Adds columns from the headers of the node's children in stages set by g_expandState.
	 * Example: children A (with headers), B, C (an MdObjectHeader with headers) starting at stage
	 * 0 give A's headers and stage 1, then B's headers or converted fields and stage 2, then C's
	 * headers and stage 3. At stage 0, children without headers are skipped without moving on.
	 */
	private void getDataAndShow22(ITreeObject treeObject) {
		try {
			ITreeObject[] tos = treeObject.getChildren();
			for (ITreeObject to : tos) {
				if (g_expandState == 0) {
					if (to.getHeaders() != null) {
						expandTreeTableColumns(to.getHeaders());
						g_expandState = 1;
					}
				} else if (g_expandState == 1) {
					// Classes whose simple name ends with "Header" supply headers; others have
					// their fields turned into header items.
					if (to.getClass().getSimpleName().endsWith("Header")) {
						expandTreeTableColumns(to.getHeaders());
					} else {
						expandTreeTableColumns(transformToHeaderItems(to.getFields()));
					}
					g_expandState = 2;
				} else if (g_expandState == 2) {
					if (to.getHeaders() != null && to instanceof MdObjectHeader) {
						expandTreeTableColumns(to.getHeaders());
						// Stop expanding the header
						g_expandState = 3;
					}
				} else {
					if (to.getHeaders() != null && to instanceof MdObjectHeader) {
						expandTreeTableColumns(to.getHeaders());
					}
				}
			}
			// Refresh first so the node's new children exist before it is expanded and the
			// expanded elements are saved.
			refresh();
			setExpandedState(treeObject, true);
			g_savedExpandedElements = getExpandedElements();
		} catch (Exception e) {
			MdLog.logError(e);
		}
	}

	/**
	 * Builds header items in field order, keeping only those that can be visible; the
	 * LinkedHashMap keeps that order, which matters because columns are created by position.
	 * "NOVALUE" makes each value non-empty, so every kept item counts as visible and gets a
	 * column.
	 */
	public Map<String, Item> transformToHeaderItems(Map<String, Field> fields) {
		Map<String, Item> headers = new LinkedHashMap<String, Item>();
		for (Field field : fields.values()) {
			Item item = field.asHeaderItem();
			if (item.canVisible()) {
				item.setValue("NOVALUE");
				headers.put(field.getId(), item);
			}
		}
		return headers;
	}

	public void expandTreeTableColumns(Map<String, Item> headerItems) {
		if (g_tooltip) {
			doExpandTreeTableColumnsTooltip(headerItems);
		} else {
			doExpandTreeTableColumns(headerItems);
		}
	}
	
	/**
	 * Adds columns only for header positions beyond those already in the tree. Items whose value
	 * is not "" are counted (null counts too), then positions from the current column count up to
	 * that count are read from the map in order. Example: 3 columns and 5 counted items create
	 * columns at indexes 3 and 4 from the fourth and fifth items.
	 */
	protected void doExpandTreeTableColumns(Map<String, Item> headerItems) {
		TreeColumn columns[] = getTree().getColumns();
		int visibleHeaderCount = 0;
		for (Item item : headerItems.values()) {
			if (!"".equals(item.getValue())) {
				visibleHeaderCount++;
			}
		}
		// if not all columns created
		if (columns.length < visibleHeaderCount) {
			// get values (visible field names)
			Object[] headers = headerItems.values().toArray();
			// iterate from columns already on table to count of visible headers from model
			for (int i = columns.length; i < visibleHeaderCount; i++) {
				Item item = (Item) headers[i];
				String label = item.getValue();
				// A null or empty label at one of those positions gets no column.
				if (label == null || label.equals("")) {
					// do nothing
				} else {
					// add new column only if value(label) is set
					try {
						TreeViewerColumn tc = new TreeViewerColumn(this, 0, i);
						// The viewer's current label provider is set again so it covers the new
						// column.
						tc.getViewer().setLabelProvider(getLabelProvider());
						// "ci" holds the column index and "fieldName" the item id for later
						// lookups.
						tc.getColumn().setData("ci", i);
						tc.getColumn().setData("fieldName", item.getId());
						tc.getColumn().setText("");
						tc.getColumn().setResizable(true);
					} catch (Exception exp) {
						// do nothing
					}
				}
			}
		}
		// The header row is shown even when no column was added.
		getTree().setHeaderVisible(true);
	}

	/**
	 * Like doExpandTreeTableColumns, but each new column gets its own label provider and editing
	 * support. At least one column must already exist whose viewer returns an
	 * MdTreeTooltipLabelProvider for index 0, since the casts below rely on it.
	 */
	protected void doExpandTreeTableColumnsTooltip(Map<String, Item> headerItems) {
		Object labelProvider = null;
		Integer sessionId = null;
		int columnIndexAfterFavourites = 0;
		TreeColumn columns[] = getTree().getColumns();
		int visibleHeaderCount = 0;
		for (Item item : headerItems.values()) {
			if (!"".equals(item.getValue())) {
				visibleHeaderCount++;
			}
		}
		// if not all columns created
		if (columns.length < visibleHeaderCount) {
			if (columns != null && columns.length > 0) {
				// JFace stores a column's TreeViewerColumn on its widget under this data key.
				Object data = columns[0].getData("org.eclipse.jface.columnViewer");
				if (data instanceof TreeViewerColumn) {
					TreeViewerColumn tvc = (TreeViewerColumn)data;
					labelProvider = tvc.getViewer().getLabelProvider(0);
				}
			}
			// get sessionId
			sessionId = ((MdTreeTooltipLabelProvider)labelProvider).getSessionId();
			columnIndexAfterFavourites = ((MdTreeTooltipLabelProvider)labelProvider).getColumnIndexAfterFavourites();
			// get values (visible field names)
			Object[] headers = headerItems.values().toArray();
			// iterate from columns already on table to count of visible headers from model
			int i = columns.length;
			for (; i < visibleHeaderCount; i++) {
				Item item = (Item) headers[i];
				String label = item.getValue();
				if (label == null || label.equals("")) {
					// do nothing
				} else {
					// add new column only if value(label) is set
					try {
						TreeViewerColumn tvc = new TreeViewerColumn(this, 0, i);
						// A new instance of the same provider class, built through its no-argument
						// constructor, carries the shared session id and favourites index plus
						// this column's own index.
						MdTreeTooltipLabelProvider treeTooltipLabelProvider = (MdTreeTooltipLabelProvider)labelProvider.getClass().newInstance();
						treeTooltipLabelProvider.setSessionId(sessionId);
						treeTooltipLabelProvider.setColumnIndex(i);
						treeTooltipLabelProvider.setColumnIndexAfterFavourites(columnIndexAfterFavourites);
						
						tvc.setLabelProvider(treeTooltipLabelProvider);
						tvc.getColumn().setData("ci", i);
						tvc.getColumn().setData("fieldName", item.getId());
						tvc.getColumn().setText("");
						tvc.getColumn().setResizable(true);
						tvc.setEditingSupport(new MdTreeListViewEditingSupport(this, i, item.getId(), g_mdView));
					} catch (Exception exp) {
						// do nothing
					}
				}
			}
		}
		getTree().setHeaderVisible(true);
	}
	
	public Object[] getSavedExpandedElements() {
		return g_savedExpandedElements;
	}
	public void setSavedExpandedElements(Object[] savedExpandedElements) {
		this.g_savedExpandedElements = savedExpandedElements;
	}
	public int getExpandState() {
		return g_expandState;
	}
	public void setTooltip(boolean tooltip) {
		this.g_tooltip = tooltip;
	}
	@Override
	public boolean justCollapsed() {
		return g_justCollapsed;
	}

	static Logger access$0(MdTreeViewer viewer) {
		return viewer.LOG;
	}
}
