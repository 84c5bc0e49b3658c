/*
 * Provides in-place editing for column 1 of a field table, choosing a cell editor from the field's
 * type code and converting between the stored value and what the editor shows. For one edit JFace
 * calls canEdit, then getCellEditor, getValue and setValue in that order. getCellEditor sets
 * editorModel and ddlCodes, which the later two read, and getValue stores a password that setValue
 * writes back. Dates and times use the session's date format from MdStore, and each commit
 * refreshes the view's table.
 */
package com.md.mdcms.views.provider;

import com.md.mdcms.DateTimeUtil;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdStore;
import com.md.mdcms.controller.ContentAssistController;
import com.md.mdcms.model.Field;
import com.md.mdcms.views.IMdView;
import com.md.mdcms.views.model.ComboBoxTextCellEditor;
import com.md.mdcms.views.model.SelectItem;
import com.md.mdcms.views.model.SelectItemData;

import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxCellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;

public class MdViewEditingSupport extends EditingSupport {
	/**
	 * Editor for the current edit; getCellEditor disposes the previous one before building a new
	 * one, so earlier widgets are released.
	 */
	private CellEditor		                 cellEditor;
	/**
	 * Set only when the current field is a dropdown ("L"); getValue and setValue switch to
	 * index-based handling while it is non-null.
	 */
	private Map<String, SelectItem>	         editorModel;
	/**
	 * Codes in the same order as the combo entries, so an index chosen in the combo maps back to
	 * the stored code.
	 */
	private List<String>	                 ddlCodes;
    private Table table;
    private int columnIndex;
    private IMdView mdView;
	/**
	 * Real value of a password field, kept by getValue so that committing the unchanged mask
	 * "********" writes it back instead of the mask.
	 */
	private String passwordValue;

	public MdViewEditingSupport(ColumnViewer viewer, int column, IMdView mdView) {
		super(viewer);
		this.table = ((TableViewer)viewer).getTable();
		this.columnIndex = column;
		this.mdView = mdView;
		switch (column) {
			case 0:
			default:
				break;
			case 1:
		}
	}

	@Override
	protected boolean canEdit(Object element) {
		// Only column 1 is editable. The editable flag is a string, so anything other than "true"
		// (in any case) blocks editing.
		if (columnIndex==1) {
			Field field = (Field)element;
			return Boolean.parseBoolean(field.getEditable());
		} 
		return false;
	}

	@Override
	protected CellEditor getCellEditor(Object element) {
		Integer sessionId = mdView.getViewObject().getSessionId();
		String dateFormat = MdStore.getDateFormat(sessionId);
		if (this.cellEditor != null) {
			this.cellEditor.dispose();
		}
		// Starts from a text editor; the "B" and "L" branches dispose it and build a checkbox or
		// combo editor instead.
		this.cellEditor = new TextCellEditor(table);
		this.editorModel = null;
		if (element instanceof Field) {
			Field field = (Field)element;
			String fieldType = field.getType();
			// Alphanumeric and numeric fields cap typing at the field length and get content
			// assist keyed by the field id.
			if ("A".equals(fieldType)) {
				((Text)cellEditor.getControl()).setTextLimit(field.getLength());
				Text text = (Text)cellEditor.getControl();
				ContentAssistController.attachContentAssistAdapter(text, field.getId(), mdView.getViewObject(), mdView.getViewObject(), false);
			} 
			else if ("N".equals(fieldType)) {
				((Text)cellEditor.getControl()).setTextLimit(field.getLength());
				Text text = (Text)cellEditor.getControl();
				ContentAssistController.attachContentAssistAdapter(text, field.getId(), mdView.getViewObject(), mdView.getViewObject(), false);
			} 
			else if ("B".equals(fieldType)) {
				this.cellEditor.dispose();
				this.cellEditor = new CheckboxCellEditor(table, SWT.CHECK);
			} 
			else if ("D".equals(fieldType)) {
				((Text)cellEditor.getControl()).setTextLimit(dateFormat.length());
			} 
			else if ("T".equals(fieldType)) {
				// Time input allows 8 characters, or 11 when the field length is 8.
				int fieldLength = 8;
				if (field.getLength()==8) {
					fieldLength = 11;
				}
				((Text)cellEditor.getControl()).setTextLimit(fieldLength);
			} 
			else if ("L".equals(fieldType)) {
				// Dropdown entries come from the session's store; whether custom values are
				// allowed decides between a combo that accepts typed text and a pick-only combo.
				SelectItemData sid = MdStore.getDdl(sessionId, field);
				cellEditor.dispose();
				if (sid.isWithCustomValue()) {
					cellEditor = new ComboBoxTextCellEditor(table,
					        sid.getDdlValues());
					editorModel = sid.getSelectItems();
					ddlCodes = sid.getDdlCodes();
				}
				else {
					cellEditor = new ComboBoxCellEditor(table,
					        sid.getDdlValues());
					editorModel = sid.getSelectItems();
					ddlCodes = sid.getDdlCodes();
				}
			}
		}
		return cellEditor;
	}

	@Override
	protected Object getValue(Object element) {
		Integer sessionId = mdView.getViewObject().getSessionId();
		String dateFormat = MdStore.getDateFormat(sessionId);
		int selectionIndex = -1;
		Field field = (Field)element;
		String fieldType = field.getType();
		// The checkbox editor expects a Boolean: "true" in any case gives true, anything else
		// false.
		if ("B".equals(fieldType)) {
			return Boolean.parseBoolean(field.getValue());
		} 
		else if ("T".equals(fieldType)) {
			return DateTimeUtil.convertTimeToExtern(field, sessionId);
		}
		else if ("D".equals(fieldType)) {
			// An empty date shows the format pattern itself as a placeholder, which setValue
			// recognises and turns back into an empty value.
			if ("".equals(field.getValue())) {
				return dateFormat;
			}
			return DateTimeUtil.convertDateToExtern(field.getValue(), sessionId);
		}
		// Combo editors work with indexes; an unknown code selects no entry, index -1, and
		// setValue keeps it when nothing is chosen.
		if (this.editorModel!=null) {
			if (ddlCodes.contains(field.getValue())) {
				selectionIndex = ddlCodes.indexOf(field.getValue());
			}
			return selectionIndex;
		}
		if (field.isPassword()) {
			this.passwordValue = field.getValue();
			return "********";
		}
		return field.getValue();
	}

	@Override
	protected void setValue(Object element, Object value) {
		Integer sessionId = mdView.getViewObject().getSessionId();
		String dateFormat = MdStore.getDateFormat(sessionId);
		Field field = (Field)element;
		String fieldType = field.getType();
		String ddlCode;
		if ("B".equals(fieldType)) {
			field.setValue(String.valueOf(value));
		} 
		else if ("T".equals(fieldType)) {
			// The typed text is set on the field before conversion because the converter is given
			// the field, not the text.
			field.setFormatedValue(value.toString());
			field.setValue(DateTimeUtil.convertTimeToIntern(field, sessionId));
		} 
		else if ("D".equals(fieldType)) {
			// Committing the untouched placeholder stores an empty date rather than converting the
			// pattern text.
			if (value.toString().equals(dateFormat)) {
				field.setValue("");
			}
			else {
				field.setValue(DateTimeUtil.convertDateToIntern(value
				        .toString(), sessionId));
			}
		} 
		else {
			if (this.editorModel != null) {
				try {
					// A non-Integer value or an index out of range keeps the stored code while the
					// combo shows no text, else stores the text typed into a combo that allows
					// custom values, or an empty code.
					ddlCode = ddlCodes.get(((Integer) value).intValue());
				}
				catch (Exception e) {
					MdLog.logInfo(field.getId());
					String text = ((CCombo) cellEditor.getControl()).getText();
					ddlCode = text.isEmpty() ? field.getValue() : cellEditor instanceof ComboBoxTextCellEditor ? text : "";
				}
				field.setValue(ddlCode);
			}
			else {
				// An unchanged mask restores the stored password; any other text replaces it.
				if (!"********".equals(value.toString())) {
					field.setValue(value.toString());
				}
				else {
					field.setValue(passwordValue);
				}
			}
		}
		// Refreshing with labels updated shows the committed value in the table at once.
		mdView.getTableViewer().refresh(true);
	}

}
