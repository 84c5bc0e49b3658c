/*
 * Declares grid-dialog operations: selecting a column by name or index, model access, propagating
 * field values, deselecting select fields, creating table columns and handling a worker thread.
 */
package com.md.mdcms.dialogs;

import com.md.mdcms.model.IModel;

import org.eclipse.jface.viewers.ColumnViewer;

public interface IGridDialog {

	public void setSelectedColumnName(String encoded32);
	public void setSelectedColumnIndex(int index);
	public void interruptThread();
	
	public IModel getModel();
	public void propagateToModel(String fieldId, String fieldValue);
	public void deselectSelectFields(IModel modelObject, String key);

	public ColumnViewer getTableViewer();
	public void checkSelections();
	public void freeThread();
	public void createTableColumns();
	
}
