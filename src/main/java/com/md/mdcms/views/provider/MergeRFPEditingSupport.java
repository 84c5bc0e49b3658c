/*
 * Edits boolean cells of a grid dialog's table with checkboxes and reports each edit attempt's
 * column to the dialog. Each hook takes the field at this column from the row model, and only "B"
 * fields can be edited. Committing the SELROWALL field also asks the dialog to propagate the value
 * under the name SELROW, and every commit refreshes the table.
 */
package com.md.mdcms.views.provider;

import com.md.mdcms.MdConstants;
import com.md.mdcms.MdLog;
import com.md.mdcms.dialogs.IGridDialog;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxCellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Table;

public class MergeRFPEditingSupport extends EditingSupport implements MdConstants {

	public static Logger LOG = LogManager.getLogger(MergeRFPEditingSupport.class);

	private Table table;
	private int columnIndex;
	private String columnName;
	private CellEditor cellEditor;
	private IGridDialog dialog;
	private TableViewer tableViewer;

	public MergeRFPEditingSupport(
	        ColumnViewer viewer,
	        int columnIndex,
	        String columnName,
	        IGridDialog dialog) {
		
		super(viewer);
		this.tableViewer = (TableViewer) viewer;
		this.table = tableViewer.getTable();
		this.columnIndex = columnIndex;
		this.columnName = columnName;
		this.dialog = dialog;
	}

	@Override
	protected boolean canEdit(Object element) {
		// Column index and name go to the dialog on every check, even for rows that turn out not
		// to be editable.
		IModel model = (IModel) element;
		MdLog.logInfo(LOG, "edit columnIndex: " + columnIndex);
		Field field = model.getField(columnIndex);
		dialog.setSelectedColumnIndex(columnIndex);
		dialog.setSelectedColumnName(columnName);
		if ("B".equals(field.getType())) {
			// Editability of a boolean field is decided by the field itself.
			return field.canEdit();
		} 
		return false;
	}

	@Override
	protected CellEditor getCellEditor(Object element) {
		IModel model = (IModel) element;
		Field field = model.getField(columnIndex);
		if ("B".equals(field.getType())) {
			// A new checkbox editor is made per edit; for a non-boolean field the previous editor
			// is returned, or null before the first edit.
			this.cellEditor = new CheckboxCellEditor(this.table, SWT.CHECK);
		}
		return cellEditor;
	}

	@Override
	protected Object getValue(Object element) {
		IModel model = (IModel) element;
		Field field = model.getField(columnIndex);
		if ("B".equals(field.getType())) {
			return Boolean.parseBoolean(field.getValue());
		}
		return null;
	}

	@Override
	protected void setValue(Object element, Object value) {
		IModel model = (IModel) element;
		Field field = model.getField(columnIndex);
		String fieldName = field.getId();
		String fn;
		MdLog.logInfo("fieldName: " + fieldName);
		if ("B".equals(field.getType())) {
			// String.valueOf turns the checkbox Boolean into "true" or "false".
			field.setValue(String.valueOf(value));
			if (fieldName.equals("SELROWALL")) {
				// Removing "ALL" turns SELROWALL into SELROW, the name the dialog propagates the
				// value under.
				fn = fieldName.replace("ALL", "");
				dialog.propagateToModel(fn, value.toString());
			}
		}
		this.tableViewer.refresh(true);
	}
}
