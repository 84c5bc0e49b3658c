/*
 * Lets a JFace table column in an AddOS400LocationDialog toggle checkboxes for fields whose type
 * code is "B", storing "true" or "false" in each row's Field. The viewer calls canEdit, then
 * getCellEditor and getValue to load the checkbox, and calls setValue when the edit is committed.
 * For the SELECTALL row, setValue passes the change to every row through the dialog before the
 * table is refreshed.
 */
package com.md.mdcms.views.provider;

import com.md.mdcms.MdConstants;
import com.md.mdcms.MdLog;
import com.md.mdcms.dialogs.AddOS400LocationDialog;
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

public class AddOS400LocationEditingSupport extends EditingSupport implements MdConstants {
	public static Logger LOG = LogManager.getLogger(AddOS400LocationEditingSupport.class);
	private Table table;
	private TableViewer tableViewer;
	private int columnIndex;
	private CellEditor cellEditor;
	private AddOS400LocationDialog dialog;
	/**
	 * The viewer must be a TableViewer or the cast throws; its Table becomes the parent of each
	 * checkbox editor.
	 */
	public AddOS400LocationEditingSupport(ColumnViewer viewer, int columnIndex, AddOS400LocationDialog dialog) {
		super(viewer);
		this.tableViewer = (TableViewer) viewer;
		this.table = tableViewer.getTable();
		this.columnIndex = columnIndex;
		this.dialog = dialog;
	}
	 
	@Override
	protected boolean canEdit(Object element) {
		IModel model = (IModel) element;
		MdLog.logInfo(LOG, "edit columnIndex: " + columnIndex);
		Field field = model.getField(columnIndex);
		// A cell is editable only when its field is of type "B" and the field itself allows
		// editing.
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
			// parseBoolean gives true only for "true" in any letter case, so a null or any other
			// stored string shows as unchecked.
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
			// For the SELECTALL row, removing "ALL" gives "SELECT", and the dialog applies the new
			// value under that name; checkSelections then runs after every "B" change.
			if (fieldName.equals("SELECTALL")) {
				String fn = fieldName.replace("ALL", "");
				dialog.propagateToModel(fn, value.toString());
			}
			dialog.checkSelections();			
		}
		// Refreshing with label updates redraws all rows, so values changed by propagateToModel
		// show up too.
		tableViewer.refresh(true);	
	}
}
