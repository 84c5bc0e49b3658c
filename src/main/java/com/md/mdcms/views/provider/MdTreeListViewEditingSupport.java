/*
 * Records which column of a tree the user clicked by passing it to the view each time JFace asks
 * whether a cell can be edited, while never allowing an in-place edit. Pending objects report the
 * column by index and other rows by column id. The remaining overrides return null or do nothing.
 */
package com.md.mdcms.views.provider;

import com.md.mdcms.MdConstants;
import com.md.mdcms.MdLog;
import com.md.mdcms.model.PendingMdObject;
import com.md.mdcms.views.IMdView;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TreeViewer;

public class MdTreeListViewEditingSupport extends EditingSupport implements MdConstants {

	public static Logger LOG = LogManager.getLogger(MdTreeListViewEditingSupport.class);

	private IMdView	mdView;
	private int	    columnIndex;
	private String	columnId;

	public MdTreeListViewEditingSupport(TreeViewer viewer,
	        int columnIndex, String columnId, IMdView mdView) {
		super(viewer);
		this.columnIndex = columnIndex;
		this.columnId = columnId;
		this.mdView = mdView;
	}

	/**
	 * This constructor leaves columnId null, so canEdit on a non-pending row falls back to the
	 * index and logs an error.
	 */
	public MdTreeListViewEditingSupport(TreeViewer viewer, int column,
	        IMdView mdView) {
		super(viewer);
		this.columnIndex = column;
		this.mdView = mdView;
	}

	@Override
	protected boolean canEdit(Object element) {
		if (element instanceof PendingMdObject) {
			mdView.setSelectedColumnIndex(columnIndex);
			MdLog.logDebug(LOG,
			        "PendingMdObject -> set columnIndex -> " + columnIndex);
		}
		else {
			if (columnId!=null) {
				mdView.setSelectedColumnName(columnId);
			}
			else {
				mdView.setSelectedColumnIndex(columnIndex);
				MdLog.logError(LOG, "columnId not set! NULL", null);
			}
		}
		// Returning false means JFace never asks for an editor, value or setValue, so the call
		// matters only for its side effect on the view.
		return false;
	}

	@Override
	protected CellEditor getCellEditor(Object element) {
		return null;
	}

	@Override
	protected Object getValue(Object element) {
		return null;
	}

	@Override
	protected void setValue(Object element, Object value) {
	}

}
