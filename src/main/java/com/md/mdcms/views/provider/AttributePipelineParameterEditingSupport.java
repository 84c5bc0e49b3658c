/*
 * Lets a JFace table column in an ApplyAttributePipelineParameterDialog toggle checkboxes for
 * "B"-typed fields, keeping each row's Field as the text "true" or "false". The viewer asks
 * canEdit, then getCellEditor and getValue, and calls setValue on commit. setValue writes the
 * field and spreads either of two select-all rows to the whole model. It then has the dialog
 * recheck its selections and its select-all state before the table is redrawn.
 */
package com.md.mdcms.views.provider;

import com.md.mdcms.MdConstants;
import com.md.mdcms.MdLog;
import com.md.mdcms.dialogs.ApplyAttributePipelineParameterDialog;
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

public class AttributePipelineParameterEditingSupport extends EditingSupport implements MdConstants {
	public static Logger LOG = LogManager.getLogger(AttributePipelineParameterEditingSupport.class);
	private Table table;
	private TableViewer tableViewer;
	private int columnIndex;
	private CellEditor cellEditor;
	private ApplyAttributePipelineParameterDialog applyAttributeParameterDialog;
	/**
	 * The cast requires a TableViewer; its Table hosts the checkbox editors created later.
	 */
	public AttributePipelineParameterEditingSupport(ColumnViewer viewer, int columnIndex, 
			ApplyAttributePipelineParameterDialog applyAttributeParameterDialog) {
		super(viewer);
		this.tableViewer = (TableViewer) viewer;
		this.table = tableViewer.getTable();
		this.columnIndex = columnIndex;
		this.applyAttributeParameterDialog = applyAttributeParameterDialog;
	}
	 
	@Override
	protected boolean canEdit(Object element) {
		IModel model = (IModel) element;
		MdLog.logInfo(LOG, "edit columnIndex: " + columnIndex);
		Field field = model.getField(columnIndex);
		// Only "B" fields can be edited, and only if Field.canEdit agrees; any other type returns
		// false.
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
			cellEditor = new CheckboxCellEditor(table, SWT.CHECK);
		}
		return cellEditor; 
	}
	@Override
	protected Object getValue(Object element) {
		IModel model = (IModel) element;
		Field field = model.getField(columnIndex);
		if ("B".equals(field.getType())) {  
			// A stored value counts as checked only when it reads "true", ignoring case; null and
			// all other text give false.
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
			// Each select-all row maps to a column name by dropping "ALL": "APPDSCALL" becomes
			// "APPDSC" and "APPVALALL" becomes "APPVAL", and the dialog sets that value across the
			// model.
			if (fieldName.equals("APPDSCALL") ||
				fieldName.equals("APPVALALL")) {
				String fn = fieldName.replace("ALL", "");
				applyAttributeParameterDialog.propagateToModel(fn, value.toString());
			}
			// checkSelections and then setSelectAll run after any propagation, so both see the
			// updated model.
			applyAttributeParameterDialog.checkSelections();
			applyAttributeParameterDialog.setSelectAll();
		}
		// A refresh with label updates redraws every row, including those changed through the
		// dialog.
		tableViewer.refresh(true);
	}
}
