/*
 * Lets column 1 of a distribution-queue attribute table edit each row's DATYPE field through a
 * combo box. The combo is filled from the drop-down list that MdStore.getDdl returns for that
 * field. JFace calls getCellEditor before getValue, and between them they store the list's codes
 * and the code in force when editing starts. setValue maps the chosen index back to a code, saves
 * the row through the detail view only when the code changed, and refreshes the viewer. Every
 * other column is read-only.
 */
package com.md.mdcms.views.provider;

import com.md.mdcms.MdStore;
import com.md.mdcms.model.DistributionQueueAttribute;
import com.md.mdcms.model.Field;
import com.md.mdcms.views.IMdView;
import com.md.mdcms.views.MdDistributionQueueAttributeDetailView;
import com.md.mdcms.views.model.SelectItem;
import com.md.mdcms.views.model.SelectItemData;

import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.widgets.Table;

public class MdDistributionQueueAttributeEditingSupport extends EditingSupport {

	private CellEditor						cellEditor;
	private Table							table;
	private int								columnIndex;
	private IMdView							mdView;
	/**
	 * Set by getCellEditor; while null, getValue answers 0 and setValue leaves the field alone.
	 */
	private Map<String, SelectItem>			editorModel;
	/**
	 * Codes in the same order as the combo's display values, so a combo index is also an index
	 * into this list.
	 */
	private List<String>					ddlCodes;
	/**
	 * Code held by DATYPE when editing began, compared in setValue to decide whether to save.
	 */
	private String							editedValue;

	public MdDistributionQueueAttributeEditingSupport(ColumnViewer viewer, int column, IMdView view) {
		super(viewer);
		TableViewer tableViewer = (TableViewer) viewer;
		table = tableViewer.getTable();
		columnIndex = column;
		mdView = view;
		
		switch (column) {
			default:
				return;
		}
	}

	@Override
	protected boolean canEdit(Object element) {
		
		if (columnIndex == 1) {
			DistributionQueueAttribute dqa = (DistributionQueueAttribute) element;
			// Editability comes from the DATYPE field's editable flag parsed as a boolean, so a
			// missing flag means read-only.
			return Boolean.parseBoolean(dqa.getFields().get("DATYPE").getEditable());
		}

		return false;
	}

	@Override
	protected CellEditor getCellEditor(Object element) {

		Integer sessionId = mdView.getViewObject().getSessionId();
		cellEditor = new TextCellEditor(table);
		editorModel = null;
		
		DistributionQueueAttribute dqa = (DistributionQueueAttribute) element;
		Field field = dqa.getFields().get("DATYPE");

		SelectItemData sid = MdStore.getDdl(sessionId, field);
		// The combo items, editorModel and ddlCodes all come from one SelectItemData, which keeps
		// their indices aligned.
		cellEditor = new ComboBoxCellEditor(table, sid.getDdlValues());
		editorModel = sid.getSelectItems();
		ddlCodes = sid.getDdlCodes();

		return cellEditor;
	}

	@Override
	protected Object getValue(Object element) {
		
		DistributionQueueAttribute dqa = (DistributionQueueAttribute) element;
		Field field = dqa.getFields().get("DATYPE");
		
		if (editorModel != null) {
			// editedValue records the current code. An unknown code selects no entry, index -1,
			// and setValue keeps it when nothing is chosen.
			editedValue = field.getValue();
			if (ddlCodes.contains(field.getValue())) {
				return ddlCodes.indexOf(field.getValue());
			} else {
				return -1;
			}
		}
		return 0;
	}

	@Override
	protected void setValue(Object element, Object value) {
		
		DistributionQueueAttribute dqa = (DistributionQueueAttribute) element;
		Field field = dqa.getFields().get("DATYPE");
		
		String ddlCode = "";
		if (editorModel != null) {
			try {
				// An index that is not valid, such as -1, keeps the code while the combo shows no
				// text; text typed into the combo, which takes no values of its own, clears the
				// code to "".
				ddlCode = ddlCodes.get((Integer) value);
			} catch (Exception e) {
				ddlCode = ((CCombo) cellEditor.getControl()).getText().isEmpty() ? field.getValue() : "";
			}
			field.setValue(ddlCode);
		}
		// If the code was "X" and the same entry is picked, ddlCode is "X" and nothing is saved;
		// any other code is saved, and the cast requires mdView to be the detail view.
		if(!ddlCode.equals(editedValue)) {
			((MdDistributionQueueAttributeDetailView)mdView).save(dqa);
		}
		
		// The refresh runs whether or not a save happened.
		getViewer().refresh();
	}
}
