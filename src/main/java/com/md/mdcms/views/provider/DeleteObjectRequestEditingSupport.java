/*
 * Lets a JFace table column in a DeleteObjectRequestDialog toggle checkboxes for "B"-typed fields,
 * storing "true" or "false" in each row's Field. The viewer calls canEdit, getCellEditor and
 * getValue to start an edit and setValue on commit. setValue writes the field, spreads either of
 * two select-all rows to the dialog's model, and refreshes all rows.
 */
package com.md.mdcms.views.provider;

import com.md.mdcms.MdConstants;
import com.md.mdcms.MdLog;
import com.md.mdcms.dialogs.DeleteObjectRequestDialog;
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

public class DeleteObjectRequestEditingSupport extends EditingSupport implements MdConstants {
	public static Logger LOG = LogManager.getLogger(DeleteObjectRequestEditingSupport.class);
	private Table table;
	private TableViewer tableViewer;
	private int columnIndex;
	private CellEditor cellEditor;
	private DeleteObjectRequestDialog deleteObjectRequestDialog;
	/**
	 * The viewer is cast to TableViewer, so another viewer type throws here; its Table parents the
	 * checkbox editors.
	 */
	public DeleteObjectRequestEditingSupport(ColumnViewer viewer, int columnIndex, 
			DeleteObjectRequestDialog deleteObjectRequestDialog) {
		super(viewer);
		this.tableViewer = (TableViewer) viewer;
		this.table = tableViewer.getTable();
		this.columnIndex = columnIndex;
		this.deleteObjectRequestDialog = deleteObjectRequestDialog;
	}
	 
	@Override
	protected boolean canEdit(Object element) {
		IModel model = (IModel) element;
		MdLog.logInfo(LOG, "edit columnIndex: " + columnIndex);
		Field field = model.getField(columnIndex);
		// Only "B" fields can be toggled, and only if the field reports itself editable.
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
			// Boolean.parseBoolean yields true just for "true" in any case, so null or other text
			// leaves the box unchecked.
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
			// Once "ALL" is removed, "MDDELOALL" becomes "MDDELO" and "MDDELSALL" becomes
			// "MDDELS", and the dialog applies the new value under that name.
			if (fieldName.equals("MDDELOALL") ||
				fieldName.equals("MDDELSALL")) 
			{
				String fn = fieldName.replace("ALL", "");
				deleteObjectRequestDialog.propagateToModel(fn, value.toString());
			}			
		}
		// Refreshing with label updates shows values that propagateToModel changed on other rows
		// as well as this one.
		tableViewer.refresh(true);	
	}
}
