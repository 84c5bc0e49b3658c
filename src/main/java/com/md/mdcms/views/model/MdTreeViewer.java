/*
 * Lazily loads a tree node's children from the server when the node is expanded, and widens the
 * tree's columns to fit the header or field data of each newly shown level. An expand event first
 * puts a single ExpandObject placeholder under the node on the UI thread. It then schedules a Job
 * whose handleExpand fetches the children and recurses into children already flagged expanded. A
 * collapse clears the node's children through clearChildrenLeavePending and asks the view to
 * readjust columns. g_expandState records how far column widening has progressed by level, and
 * g_savedExpandedElements snapshots the expanded elements after each successful load.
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

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.TreeEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TreeColumn;

public class MdTreeViewer extends TreeViewer implements ITreeViewer {

	private Logger LOG = LogManager.getLogger(MdTreeViewer.class);

	/**
	 * View told to adjust columns after a collapse, and handed to the editing support of each new
	 * tooltip column.
	 */
	private IMdView g_mdView;

	/**
	 * Set from getExpandedElements after getDataAndShow2, getDataAndShow2New and getDataAndShow22
	 * have shown children.
	 */
	public Object g_savedExpandedElements[];

	/**
	 * Column-widening progress: 0 means no header level has widened columns yet, 1 means the first
	 * header level has, and 2 or 3 mean deeper levels have; getDataAndShow2 and getDataAndShow22
	 * read it to choose the source of the next headers.
	 */
	public int g_expandState = 0;

	/**
	 * Chooses doExpandTreeTableColumnsTooltip over doExpandTreeTableColumns when new columns are
	 * added.
	 */
	private boolean g_tooltip;
	
	/**
	 * True only while handleTreeCollapse runs the view's column adjustment, so code reached from
	 * there can query justCollapsed().
	 */
	private boolean g_justCollapsed;

	public MdTreeViewer(Composite parent, int style, IMdView mdView) {
		super(parent, style);
		g_mdView = mdView;
	}

	@Override
	protected void handleTreeExpand(TreeEvent event) {
		final MdTreeViewer treeViewer = this;
		ITreeObject to = (ITreeObject) event.item.getData();
		final ITreeObject treeObject = to;
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				if (treeObject != null) {
					if (!(treeObject instanceof MdxrefObjects)) {
						treeObject.clearChildren();
						treeObject.add(new ExpandObject());
						treeViewer.expandToLevel(treeObject, 1);
					}
					MdUtil.resizeTreeColumns(treeViewer);
					refresh(true); 
				}
			}

		});

		// The Job's run method receives its own monitor, so the null passed here never reaches
		// handleExpand.
		handleExpandJob(this, event.item.getData(), true, null);
	}

	@Override
	protected void handleTreeCollapse(TreeEvent event) {	
		ITreeObject treeObject = (ITreeObject) event.item.getData();
		ListDataController.setExpandState(treeObject, false);
		treeObject.setExpanded(false);
		if (!(treeObject instanceof MdxrefObjects)) {			
			treeObject.clearChildrenLeavePending();		
		}
		super.handleTreeCollapse(event);
		g_justCollapsed = true;
		g_mdView.adjustTreeTableColumnsAfterCollapse();		
		MdUtil.resizeTreeColumns(this);
		g_justCollapsed = false;
		refresh();
	}

	/**
	 * IFSFileObject nodes fetch only when they have no children or their first child is a
	 * PendingObject or ExpandObject placeholder, so loaded folders are not fetched again; other
	 * IFSObject nodes always fetch. Every remaining node except MdxrefObjects loads through
	 * getDataAndShow2New and then re-expands children flagged expanded, with doExpandCall false.
	 * This path calls monitor.isCanceled(), so the monitor must be non-null.
	 */
	public void handleExpand(Object object, boolean doExpandCall, IProgressMonitor monitor) {
		ITreeObject treeObject = (ITreeObject) object;
		if (treeObject != null) {
			if (treeObject instanceof IFSFileObject) {
				if (treeObject.getChildrenLength() == 0 || treeObject.getChildren()[0] instanceof PendingObject
						|| treeObject.getChildren()[0] instanceof ExpandObject) {						
					getDataAndShow1(treeObject, monitor);						
				}
			} else if (treeObject instanceof IFSObject) {					
				getDataAndShow1(treeObject, monitor);						
			} else {
				if (!(treeObject instanceof MdxrefObjects)) {
					MdLog.logDebug(LOG, "Start expand for: " + treeObject);
					long startTime = System.currentTimeMillis();

					getDataAndShow2New(treeObject, doExpandCall, monitor);
					MdUtil.showTime(LOG, startTime, "Time to expand: " + treeObject);
					MdLog.logDebug(LOG, "End expand for: " + treeObject);
					// Stops before descending, so a cancelled load does not start further server
					// requests for child nodes.
					if (monitor.isCanceled()) {							
						return;
					}
					ITreeObject tos[] = treeObject.getChildren();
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

	/**
	 * The run method's monitor parameter shadows this one. A failure in handleExpand is logged,
	 * and the node is still marked expanded and the tree still refreshed on the UI thread.
	 * setUser(true) makes the platform report the job's progress to the user.
	 */
	public void handleExpandJob(MdTreeViewer treeViewer, Object object, boolean doExpandCall, IProgressMonitor monitor) {
		Job listJob = new Job("Expand tree - load in progress") {

			@Override
			protected IStatus run(final IProgressMonitor monitor) {
				monitor.beginTask("Load data from server - request in progress",
						IProgressMonitor.UNKNOWN);

				Display.getDefault().syncExec(new Runnable() {
					@Override
					public void run() {

					}
				});
				try {
					if (monitor.isCanceled()) {						
						return Status.CANCEL_STATUS;
					}
					if (!(object instanceof MdxrefObjects)) {
						handleExpand(object, doExpandCall, monitor);
					}
				} catch (Exception e) {
					MdLog.logError(LOG, e);
				}
				Display.getDefault().syncExec(new Runnable() {
					@Override
					public void run() {
						treeViewer.setExpandedState(object, true);
						MdUtil.resizeTreeColumns(treeViewer);
						treeViewer.refresh(true);
					}
				});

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
	 * Rebuilds the column layout and expansion from children already loaded, without a server
	 * request, recursing into expanded children. Collapsed IFS folders whose SUBOBJ field is set
	 * and that have no children get a PendingObject, so they still show an expander.
	 */
	public void handleExpand2(ITreeObject obj) {
		ITreeObject treeObject = obj;
		if (treeObject != null) {
			getDataAndShow22(treeObject);
			ITreeObject tos[] = treeObject.getChildren();
			if (tos != null) {
				for (ITreeObject to : tos) {
					if (to.isExpanded()) {
						handleExpand2(to);
					} else {
						if (to instanceof IFSFileObject && to.isFolder()
								&& to.isFieldValue("SUBOBJ")) {
							// If subfolder does not have children then add
							// PendingObject.
							if (!to.hasChildren()) {
								to.add(new PendingObject());
								continue;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Fetch errors are logged, and the columns are resized either way.
	 */
	private void getDataAndShow1(ITreeObject treeObject, IProgressMonitor monitor) {
		try {
			ListDataControllerNew.getChildData(null, treeObject, monitor);
		} catch (Exception e) {
			MdLog.logError(e);
		}
		MdUtil.resizeTreeColumns(this);
	}

	/**
	 * Fetches the child list off the UI thread, using the child-list function only when the node
	 * has no child header class, then replaces the children on the UI thread. With a header class,
	 * an instance of it built from the list headers becomes the first child and g_expandState
	 * becomes 1. Without one, the first child's fields drive the columns and the state becomes 2
	 * after state 1, otherwise 3. An empty result collapses the node.
	 */
	private void getDataAndShow2(ITreeObject treeObject, boolean doExpandCall) {
		try {
			Class<?> childHeaderClass = treeObject.getCHILD_HEADER_CLASS();
			boolean useChildListFunction = (childHeaderClass == null) ? true : false;
			final IModel listModel = ListDataController.getListObject(treeObject, treeObject.getCHILD_CLASS(),
					useChildListFunction, (String) getData("VIEW"));
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					try {
						ITreeObject[] treeObjects;
						if (doExpandCall) {
							ListDataController.setExpandState(treeObject, true);
							treeObject.setExpanded(true);
						}
						treeObjects = ((ITreeObject) listModel).getChildren();
						treeObject.clearChildren();
						if (treeObjects != null && treeObjects.length > 0) {															
							if (childHeaderClass != null) {
								Map<String, Item> headers = listModel.getHeaders();
								expandTreeTableColumns(headers);
								g_expandState = 1;
								ITreeObject coh = (ITreeObject) treeObject.getCHILD_HEADER_CLASS().newInstance();
								coh.setHeaders(headers);
								treeObject.add(coh);
							}
							else {
								if (g_expandState == 1) {									
									expandTreeTableColumns(transformToHeaderItems(treeObjects[0].getFields()));
									g_expandState = 2;
								}
								else {
									expandTreeTableColumns(transformToHeaderItems(treeObjects[0].getFields()));
									g_expandState = 3;
								}
							}

							for (int i = 0; i < treeObjects.length; i++) {
								ITreeObject to = treeObjects[i];
								to.clearChildren();									
								// Children whose SUBOBJ field is set get a PendingObject, so they
								// show an expander before their own data is loaded.
								if (to.isFieldValue("SUBOBJ")) {
									to.add(new PendingObject());
								}
								treeObject.add(to);
								refresh();
							}
							setExpandedState(treeObject, true);
							g_savedExpandedElements = getExpandedElements();
						} else {
							setExpandedState(treeObject, false);							
						}					
					}
					catch (IllegalAccessException | InstantiationException e) {
						MdLog.logError(LOG, e);
					}
				}
			});
		}catch (Exception e) {
			MdLog.logError(e);
		}
	}
	
	/**
	 * ListDataControllerNew.expand does the loading; the UI step then expands or collapses the
	 * node according to hasChildAndIsExpanded. The expand flags are written after that step and
	 * only when doExpandCall is true, so recursive calls from handleExpand leave the children's
	 * existing flags unchanged.
	 */
	private void getDataAndShow2New(ITreeObject treeObject, boolean doExpandCall, IProgressMonitor monitor) {
		final MdTreeViewer treeViewer = this;
		try {
			ListDataControllerNew.expand(treeViewer, treeObject, (String) getData("VIEW"), monitor);					
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					if (treeObject.hasChildAndIsExpanded()) { 
						setExpandedState(treeObject, true);
						MdUtil.resizeTreeColumns(treeViewer);
						treeViewer.refresh(true);
						g_savedExpandedElements = getExpandedElements();
					} else {
						setExpandedState(treeObject, false);
					}
				}
			});
			if (doExpandCall) {
				// Set expand state and expand flag
				ListDataController.setExpandState(treeObject, true);
				treeObject.setExpanded(true);
			}
		}catch (Exception e) {
			MdLog.logError(e);
		}
	}

	/**
	 * Walks the children and advances g_expandState once per qualifying child. For example, in
	 * state 0 a child with headers widens the columns and sets state 1. The next child widens them
	 * from its headers if its class name ends in "Header", or otherwise from its converted fields,
	 * and sets state 2. In state 2 an MdObjectHeader with headers sets state 3, and from then on
	 * such headers still widen the columns. A null children array ends up in the catch block and
	 * is logged.
	 */
	private void getDataAndShow22(ITreeObject treeObject) {
		try {
			ITreeObject tos[] = treeObject.getChildren();			
			for (ITreeObject to : tos) {
				if (g_expandState == 0) {
					// ensures column headers will be expanded only for 1st level
					if (to.getHeaders() != null) {
						expandTreeTableColumns(to.getHeaders());
						g_expandState = 1;
					}
				} else {					
					if (g_expandState == 1) {
						if (to.getClass().getSimpleName().endsWith("Header")) {
							expandTreeTableColumns(to.getHeaders());
						} else {
							Map<String, Field> fields = to.getFields();
							expandTreeTableColumns(transformToHeaderItems(fields));
						}
						g_expandState = 2;
					} else {
						if (g_expandState == 2) {
							if (to.getHeaders() != null && to instanceof MdObjectHeader) {
								expandTreeTableColumns(to.getHeaders());
								g_expandState = 3;
							}
						} else {
							if (to.getHeaders() != null && to instanceof MdObjectHeader) {
								expandTreeTableColumns(to.getHeaders());
							}
						}
					}
					
				}
			}
			refresh();
			setExpandedState(treeObject, true);
			g_savedExpandedElements = getExpandedElements();
		}
		catch (Exception e) {
			MdLog.logError(e);
		}		
	}

	/**
	 * Keeps only fields whose header item canVisible, keyed by field id. The LinkedHashMap
	 * preserves field order, which matters because doExpandTreeTableColumns picks items by
	 * position.
	 */
	public Map<String, Item> transformToHeaderItems(Map<String, Field> fields) {
		Map<String, Item> headers = new LinkedHashMap<>();
		for (Iterator iter = fields.values().iterator(); iter.hasNext();) {
			Field field = (Field) iter.next();
			Item item = field.asHeaderItem();
			if (item.canVisible()) {
				item.setValue("NOVALUE"); // Just to ensure it will be displayed
				headers.put(field.getId(), item);
			}
		}
		return headers;
	}

	public void expandTreeTableColumns(Map<String, Item> headerItems) {
		if (g_tooltip) {
			doExpandTreeTableColumnsTooltip(headerItems);
		}
		else {
			doExpandTreeTableColumns(headerItems);
		}
	}

	/**
	 * Only ever adds columns. It counts items whose value is not "" and, if that exceeds the
	 * current column count, creates columns at the indexes from the current count up to that
	 * number, taking items by position. Example: with 2 columns and 5 items of which 4 are
	 * non-empty, the count is 4, so columns 2 and 3 are built from items 2 and 3. An item with a
	 * null or empty value at such an index is skipped, and its index gets no column.
	 */
	protected void doExpandTreeTableColumns(Map<String, Item> headerItems) {
		TreeColumn columns[] = getTree().getColumns();
		int i;
		int newColumnCount = 0;
		for (Iterator itemiter = headerItems.values().iterator(); itemiter.hasNext();) {
			Item item = (Item) itemiter.next();
			if ("".equals(item.getValue())) {
				continue;
			}
			newColumnCount++;
		}
		if (columns.length < newColumnCount) {
			Object headers[] = headerItems.values().toArray();
			for (i = columns.length; i < newColumnCount; i++) {
				Item item = (Item) headers[i];
				String label = item.getValue();
				if (label == null || label.equals("")) {
					continue;
				}
				try {
					TreeViewerColumn trcol_username = new TreeViewerColumn(this, SWT.NONE, i);
					trcol_username.getViewer().setLabelProvider(getLabelProvider());
					// "ci" and "fieldName" record the column index and field id on the widget; the
					// header text stays blank.
					trcol_username.getColumn().setData("ci", i);					
					trcol_username.getColumn().setData("fieldName", item.getId());
					trcol_username.getColumn().setText("");
					trcol_username.getColumn().setResizable(true);					
				} catch (Exception e) {

				}
			}
		}
		getTree().setHeaderVisible(true);
	}

	/**
	 * Same column-count rule as doExpandTreeTableColumns. Its precondition is that column 0
	 * already carries an MdTreeTooltipLabelProvider, whose class is instantiated afresh for each
	 * new column with the same session id and favourites offset plus that column's index. Each new
	 * column also gets editing support bound to its index and field id.
	 */
	protected void doExpandTreeTableColumnsTooltip(Map<String, Item> headerItems) {
		Object labelProvider = null;
		Integer sessionId = null;
		int columnIndexAfterFavourites = 0;
		TreeColumn columns[] = getTree().getColumns();
		int i;
		int newColumnCount = 0;
		for (Iterator itemiter = headerItems.values().iterator(); itemiter.hasNext();) {
			Item item = (Item) itemiter.next();
			if ("".equals(item.getValue())) {
				continue;
			}
			newColumnCount++;
		}
		if (columns.length < newColumnCount) {
			if (columns != null && columns.length > 0) {
				// "org.eclipse.jface.columnViewer" is the key under which JFace attaches a
				// ViewerColumn to its widget.
				Object tc = columns[0].getData("org.eclipse.jface.columnViewer");
				if (tc instanceof TreeViewerColumn) {
					TreeViewerColumn trc = (TreeViewerColumn) tc;
					labelProvider = trc.getViewer().getLabelProvider(0);
				}
			}
			sessionId = ((MdTreeTooltipLabelProvider) labelProvider).getSessionId();
			columnIndexAfterFavourites = ((MdTreeTooltipLabelProvider) labelProvider).getColumnIndexAfterFavourites();
			Object headers[] = headerItems.values().toArray();
			for (i = columns.length; i < newColumnCount; i++) {
				Item item = (Item) headers[i];
				String label = item.getValue();
				if (label == null || label.equals("")) {
					continue;
				}
				try {
					TreeViewerColumn trcol_username = new TreeViewerColumn(this, SWT.NONE, i);
					MdTreeTooltipLabelProvider treeTooltip = (MdTreeTooltipLabelProvider) labelProvider.getClass()
							.newInstance();
					treeTooltip.setSessionId(sessionId);
					treeTooltip.setColumnIndex(i);
					treeTooltip.setColumnIndexAfterFavourites(columnIndexAfterFavourites);
					trcol_username.setLabelProvider(treeTooltip);
					trcol_username.getColumn().setData("ci", i);					
					trcol_username.getColumn().setData("fieldName", item.getId());
					trcol_username.getColumn().setText("");
					trcol_username.getColumn().setResizable(true);					
					trcol_username
							.setEditingSupport(new MdTreeListViewEditingSupport(this, i, item.getId(), g_mdView));
				} catch (Exception e) {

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
	
	public boolean justCollapsed() {
		return g_justCollapsed;
	}

}
