/*
 * Lets a JFace table column in a DeleteAttributePipelineParameterDialog toggle checkboxes for
 * "B"-typed fields, saving "true" or "false" in each row's Field. The viewer calls canEdit, then
 * getCellEditor and getValue, and calls setValue on commit. setValue can spread a DELETEALL change
 * to all rows through the dialog. It then has the dialog recheck its selections and its select-all
 * state before the table refreshes.
 */
package com.md.mdcms.views.provider;

import com.md.mdcms.MdConstants;
import com.md.mdcms.MdLog;
import com.md.mdcms.dialogs.DeleteAttributePipelineParameterDialog;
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

public class DeleteAttributePipelineParameterEditingSupport extends EditingSupport implements MdConstants {
	public static Logger LOG = LogManager.getLogger(DeleteAttributePipelineParameterEditingSupport.class);
	private Table table;
	private TableViewer tableViewer;
	private int columnIndex;
	private CellEditor cellEditor;
	private DeleteAttributePipelineParameterDialog deleteAttributePipelineParameterDialog;
	/**
	 * Passing anything but a TableViewer fails at this cast; the table it wraps parents each
	 * checkbox editor.
	 */
	public DeleteAttributePipelineParameterEditingSupport(ColumnViewer viewer, int columnIndex, 
			DeleteAttributePipelineParameterDialog deleteAttributePipelineParameterDialog) {
		super(viewer);
		this.tableViewer = (TableViewer) viewer;
		this.table = tableViewer.getTable();
		this.columnIndex = columnIndex;
		this.deleteAttributePipelineParameterDialog = deleteAttributePipelineParameterDialog;
	}
	 
	@Override
	protected boolean canEdit(Object element) {
		IModel model = (IModel) element;
		MdLog.logInfo(LOG, "edit columnIndex: " + columnIndex);
		Field field = model.getField(columnIndex);
		// Editing is allowed only for "B" fields that Field.canEdit also permits; other types are
		// read-only.
		if ("B".equals(field.getType())) {    
			return field.canEdit();
		}
		return false;
	}
	@Override
	protected CellEditor getCellEditor(Object element) {
		IModel model = (IModel) element;
		Field field = model.getField(columnIndex);  
		if ("B".equals(field.getType())) {    
			// A new CheckboxCellEditor on the table is created on each call for a "B" field.
			cellEditor = new CheckboxCellEditor(table, SWT.CHECK);
		}
		return cellEditor; 
	}
	@Override
	protected Object getValue(Object element) {
		IModel model = (IModel) element;
		Field field = model.getField(columnIndex);
		if ("B".equals(field.getType())) {  
			// The checkbox shows checked only when the stored text is "true", ignoring case; null
			// or other text shows unchecked.
			return Boolean.parseBoolean(field.getValue());
		}
		return null;
	}
	@Override
	protected void setValue(Object element, Object value) {
		IModel model = (IModel) element;
		Field field = model.getField(columnIndex);
		String fieldName = field.getId();
		MdLog.logInfo("fieldName: " + fieldName);
		if ("B".equals(field.getType())) {
			field.setValue(String.valueOf(value));
			// Dropping "ALL" turns "DELETEALL" into "DELETE", the name under which the dialog sets
			// the new value.
			if (fieldName.equals("DELETEALL")) {
				String fn = fieldName.replace("ALL", "");
				deleteAttributePipelineParameterDialog.propagateToModel(fn, value.toString());
			}
			// These calls come after propagation so they see the model already updated for every
			// row.
			deleteAttributePipelineParameterDialog.checkSelections();
			deleteAttributePipelineParameterDialog.setSelectAll();
		}
		// Refreshing with label updates redraws all rows so the propagated values become visible.
		tableViewer.refresh(true);
	}
}
