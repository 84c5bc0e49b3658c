/*
 * A model carrying the sort state of one JFace column viewer for function "A.GRID.SET". It stores
 * the session ID, a tree or table viewer, the sort column and the sort direction. The screen and
 * grid ID are stored as model fields under "SCREEN" and "GRID".
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.List;

import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;

public class GridSet extends Model{	

	private static final long serialVersionUID = 4652065917197642107L;
	
	public static final String LIST_FUNCTION = "A.GRID.SET";
	public static List<String> MODEL_PROPERTY        = MdStore.getFunctionDetail(LIST_FUNCTION).getModel_properties();
	public static List<String> KEY_PROPERTY        = MdStore.getFunctionDetail(LIST_FUNCTION).getModel_keys();
	
	private Integer sessionId;
	private TreeViewer treeViewer;
	private TableViewer tableViewer;
	/**
	 * Stays false when the no-argument constructor is used.
	 */
	private boolean ascendingSort;
	private String sortColumnName;
	
	public GridSet() {
		// default constructer
	}

	public GridSet(Integer sessionId, ColumnViewer viewer, String screen, String gridId, String columnName, boolean ascendingSort) {
		
		this.sessionId = sessionId;
		this.sortColumnName = columnName;
		this.ascendingSort = ascendingSort;
		// Exactly one viewer field is set. A ColumnViewer that is neither a tree nor a table
		// viewer throws ClassCastException, and a null viewer leaves both fields null.
		if (viewer instanceof TreeViewer) {
			this.treeViewer = (TreeViewer) viewer;
		} else {
			this.tableViewer = (TableViewer) viewer;
		}
		// Stored through putField rather than Java fields, so callers read them back as the SCREEN
		// and GRID field values.
		putField("SCREEN", screen);
		putField("GRID", gridId);
	}

	@Override
	public Integer getSessionId() {
		return sessionId;
	}

	@Override
	public void setSessionId(Integer sessionId) {
		this.sessionId = sessionId;
	}

	public TreeViewer getTreeViewer() {
		return treeViewer;
	}

	public void setTreeViewer(TreeViewer treeViewer) {
		this.treeViewer = treeViewer;
	}

	public TableViewer getTableViewer() {
		return tableViewer;
	}

	public void setTableViewer(TableViewer tableViewer) {
		this.tableViewer = tableViewer;
	}

	@Override
	public boolean isAscendingSort() {
		return ascendingSort;
	}

	@Override
	public void setAscendingSort(boolean ascendingSort) {
		this.ascendingSort = ascendingSort;
	}
	
	public String getSortColumnName() {
		return sortColumnName;
	}

	public void setSortColumnName(String sortColumnName) {
		this.sortColumnName = sortColumnName;
	}
	
}
