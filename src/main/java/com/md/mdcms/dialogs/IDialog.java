/*
 * Declares what a dialog offers to callers: its model, table viewer and widget map keyed by field
 * id, moving values between model and dialog fields, error text, focus, combo changes and
 * creation.
 */
package com.md.mdcms.dialogs;

import com.md.mdcms.model.IModel;

import java.util.Map;

import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Combo;

public interface IDialog {

	public ColumnViewer getTableViewer();
	public IModel getModel();
	public Map<String, Object> getG_uiObjects();
	public void setSelectFieldsEditable(IModel modelObject, String key);
	public void reorderListAccordingToMinMaxDate();
	public void fillModelFields();
	public boolean fillDialogFields();
	public void setErrorText(String err);
	public void doComboChange(Combo combo, String key);
	public void setFocus();
	public ModifyListener getTextModifyAdapter();
	public void runCreate(String debugContext);

	
}
