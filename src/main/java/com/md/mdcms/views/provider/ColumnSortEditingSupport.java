/*
 * Registers editing support for a column of a ColumnSortOrderDialog table but has no editing logic
 * of its own. It keeps the viewer, table, column index and dialog. It reports every row as
 * editable, hands back the cellEditor field, reads null and discards written values.
 */
package com.md.mdcms.views.provider;

import com.md.mdcms.MdConstants;
import com.md.mdcms.dialogs.ColumnSortOrderDialog;
import com.md.mdcms.model.Item;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.Table;

public class ColumnSortEditingSupport extends EditingSupport implements MdConstants {
	public static Logger LOG = LogManager.getLogger(ColumnSortEditingSupport.class);
	private Table table;
	private TableViewer tableViewer;   
	private int columnIndex;
	private CellEditor cellEditor;
	private ColumnSortOrderDialog dialog;	
	public ColumnSortEditingSupport(ColumnViewer viewer, int columnIndex, ColumnSortOrderDialog dialog) {
		super(viewer);
		this.tableViewer = (TableViewer) viewer;
		this.table = tableViewer.getTable();
		this.columnIndex = columnIndex;
		this.dialog = dialog;
	}

	@Override
	protected boolean canEdit(Object element) {
		// The cast requires each row to be an Item; a row of any other type throws
		// ClassCastException before true is returned.
		Item item = (Item) element;		
		return true;
	}
	@Override
	protected CellEditor getCellEditor(Object element) {
		return cellEditor;         
	}
	@Override
	protected Object getValue(Object element) {
		return null;
	}
	@Override
	protected void setValue(Object element, Object value) {
	} 
}
