/*
 * Edits a grid dialog's table cells through JFace editing support. canEdit decides from the row's
 * field whether a column may be edited and records that column on the dialog. getCellEditor builds
 * a text, checkbox or combo editor from the field type. getValue turns the stored string into what
 * that editor shows, and setValue writes the edited value back and updates the dialog. The
 * inherited fields cellEditor, editorModel, ddlCodes and passwordValue carry state between these
 * calls, so getValue and setValue depend on the editor that getCellEditor built last.
 */
package com.md.mdcms.dialogs.provider;

import com.md.mdcms.MdLog;
import com.md.mdcms.MdStore;
import com.md.mdcms.MdUtil;
import com.md.mdcms.controller.ContentAssistController;
import com.md.mdcms.dialogs.IGridDialog;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Model;
import com.md.mdcms.model.Repository;
import com.md.mdcms.views.model.ComboBoxTextCellEditor;
import com.md.mdcms.views.model.SelectItemData;
import com.md.mdcms.views.provider.MdEditingSupport;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxCellEditor;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.ICellEditorListener;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.widgets.Text;

public class MdGridDialogEditingSupport extends MdEditingSupport
{
	public static Logger LOG = LogManager.getLogger(MdGridDialogEditingSupport.class);
	
	/**
	 * Leaves columnName null, so every method finds the field by its position in the row.
	 */
	public MdGridDialogEditingSupport(TableViewer tableViewer, int columnIndex, IGridDialog dialog)
	{
		super(tableViewer,dialog);
		this.dialog = dialog;
		this.tableViewer = tableViewer;		
		table = tableViewer.getTable();
		this.columnIndex = columnIndex;
	}

	/**
	 * With a name given, canEdit looks the field up by name, but the other methods still use
	 * columnIndex whenever it is zero or more.
	 */
	public MdGridDialogEditingSupport(TableViewer tableViewer, int columnIndex, String columnName, IGridDialog dialog)
	{
		super(tableViewer,dialog);
		this.dialog = dialog;
		this.tableViewer = tableViewer;		
		table = tableViewer.getTable();
		this.columnIndex = columnIndex;
		this.columnName = columnName;
		switch(columnIndex){
		  case 0:
			  break;
		 
		  case 1: 
			  break;
		  default:
			  break;
		}
	}
	/**
	 * derivedFields becomes defaultEditable, and columnNameSave keeps its own copy of the column
	 * name.
	 */
	public MdGridDialogEditingSupport(boolean derivedFields,TableViewer tableViewer, String columnName, int columnIndex, IGridDialog dialog)
	{
		super(tableViewer,dialog);
		this.defaultEditable = derivedFields;
		this.columnIndex = columnIndex;
		this.columnNameSave = columnName;
		this.columnName = columnName;
		switch(columnIndex){
		  case 0:
			  break;
		  
		  case 1: 
			  break;
		 
		  default:
			  break;
		}
	}
	
	@Override
	protected boolean canEdit(Object element){
		IModel model = (IModel) element;

		// The selected column is recorded on the dialog even when editing is refused.
		dialog.setSelectedColumnIndex(columnIndex);
		dialog.setSelectedColumnName(columnName);		
		
		boolean editValue = false;
		  
		// A non-null name takes precedence here, while getCellEditor, getValue and setValue prefer
		// the index when it is not negative.
		if(columnName != null) {
			editValue = model.getFieldsField(columnName).canEdit();
			dialog.setSelectedColumnName(columnName);
		}
		else {
			if(model.getField(columnIndex)!= null) {
				editValue = model.getField(columnIndex).canEdit();
				
			}
		}
		// The dialog's thread is interrupted only when editing of a named column goes ahead;
		// setValue, or a cancelled edit, frees it again.
		if (editValue && columnName != null)
			dialog.interruptThread();
		return editValue;
	}
	
	@Override
	protected CellEditor getCellEditor(Object element){
		// A plain text editor is the default and is replaced only for "B" and "L" fields.
		cellEditor = new TextCellEditor(table);
		// Cleared on each call because getValue and setValue treat a non-null editorModel as
		// meaning a combo is active; a stale value would misread a text column.
		editorModel = null;
		if(element instanceof Model){
			IModel model = (IModel)element;
			
			Field field = null;
			if (columnIndex >= 0) {
				field = model.getField(columnIndex);				
			}
			else {
				field = model.getFieldsField(columnName);
			}
			if (field != null){
				String fieldType = field.getType();
				
				if("A".equals(fieldType)){
					((Text)cellEditor.getControl()).setTextLimit(field.getLength());
					Text text = (Text)cellEditor.getControl();
					text.setData("fieldName", field.getId());
					
					// make the row's single fields available to content assist
					IModel modelForContentAssist = model;
					// modelForContentAssist is the same object as model, so this puts every field
					// of the row into the row's own field map, keyed by id.
					List<Field> singleFields = model.getFieldList();
					for (Field singleField : singleFields) 
					{
						modelForContentAssist.getFields().put(singleField.getId(), singleField);
					}
					ContentAssistController.attachContentAssistAdapter(text, field.getId(), dialog.getModel(),modelForContentAssist,tableViewer, false);
				}else if("B".equals(fieldType)){ 
					
					cellEditor = new CheckboxCellEditor(table, SWT.CHECK);
				}else if("L".equals(fieldType)){				
				
					SelectItemData sid = MdStore.getDdl(sessionId, field);
					// A custom-value combo also accepts typed text that is not in the list.
					if (sid.isWithCustomValue())
					{
						cellEditor = new ComboBoxTextCellEditor(table, sid.getDdlValues());
					}
					else
					{
						cellEditor = new ComboBoxCellEditor(table, sid.getDdlValues());
					}
					// Positions in the displayed values line up with ddlCodes, and getValue and
					// setValue rely on that to convert between an index and a code.
					editorModel = sid.getSelectItems();
					ddlCodes = sid.getDdlCodes();
	
				}else if("N".equals(field.getType())){
				}
			}
		}
		if (columnName != null) {
			// Added only for named columns, the same columns for which canEdit interrupts the
			// thread.
			cellEditor.addListener(new ICellEditorListener() {
				public void applyEditorValue() {
				}

				public void cancelEditor() {
					dialog.freeThread();
				}

				public void editorValueChanged(boolean oldValidState, boolean newValidState) {
				}
			});
		}
		return cellEditor;
	}

	@Override
	protected Object getValue(Object element){
		IModel model = (IModel) element;
		Field field = null;
		if (columnIndex >= 0)
			field = model.getField(columnIndex);
		else
			field = model.getFieldsField(columnName);
		
		if(field != null){
			// Password values are left out of the log.
			editValue = field.getValue();
			if (!field.isPassword())
				MdLog.logInfo("editValue in getValue :"+editValue);
			// parseBoolean yields true only for "true" in any case, so null or any other text
			// shows an unchecked box.
			if ("B".equals(field.getType()))
	        	return Boolean.parseBoolean(field.getValue());
			if(editorModel != null){
				// The combo works on positions; an unknown stored code shows no entry (index -1),
				// and setValue keeps it when nothing is chosen.
				if(ddlCodes.contains(field.getValue()))
					return ddlCodes.indexOf(field.getValue());
				else return -1;
			}
			else{
				// The real value is kept in passwordValue so that setValue can restore it when the
				// mask comes back unchanged.
				if(field.isPassword()){
					passwordValue = field.getValue();
					return "********";
				}
				else{
					// A field with id "RESSTS" is always shown empty in the editor.
					if(field.getId().equals("RESSTS"))
						return "";
					else return field.getValue();
				}
			}
	    }
		else return null;

  }

	@Override
	protected void setValue(Object element, Object value){
		IModel model = (IModel) element;
		Field field = null; 
		if (columnIndex >= 0)
			field = model.getField(columnIndex);
		else
			field = model.getFieldsField(columnName);
		if(field != null){
			String fieldName = field.getId();
			
			if ("B".equals(field.getType()))
			{
				// The checkbox delivers a Boolean, so "true" or "false" is stored.
				field.setValue(String.valueOf(value));
				if (model instanceof Repository)
				{
					// For a Repository row only the "SELECT" field triggers deselection elsewhere;
					// other checkbox fields are just stored.
					if(fieldName.equals("SELECT")) {
						field.setValue(value.toString());
						dialog.deselectSelectFields(model, fieldName);
						}
				}else if(fieldName.startsWith("ALL")){
					// A checkbox named, for example, "ALLSELECT" pushes its value to the field
					// "SELECT" through the dialog.
					String fn = fieldName.replace("ALL", "");
					dialog.propagateToModel(fn, value.toString());	
	
				}else{
					// Only checking a box, not clearing it, makes the dialog deselect other select
					// fields.
					if(value.equals(true))
						dialog.deselectSelectFields(model, fieldName);
				}
		
				
			}
			else{
				if(editorModel != null){
					String ddlCode;
					try{
						// -1 with no text in the combo keeps the stored code; a typed entry in a
						// combo that allows custom values comes back as -1 and is stored as typed;
						// another non-integer or out-of-range value stores an empty code.
						ddlCode = ddlCodes.get((int) value);
					}catch(Exception e){
						MdLog.logInfo(field.getId());
						// The control is read as a CCombo, so this recovery path assumes a combo
						// editor.
						String text = ((CCombo) cellEditor.getControl()).getText();
						ddlCode = text.isEmpty() ? field.getValue() : cellEditor instanceof ComboBoxTextCellEditor ? text : "";
					}
					field.setValue(ddlCode);
				}else{
					// a masked password keeps its stored value
					if(!"********".equals(value.toString())){
						field.setValue(value.toString());
					}else{
						field.setValue(passwordValue);
					}
					
				}
			}
		
			// The viewer is refreshed and the selections are rechecked after every stored change;
			// checkbox edits skip the column resize.
			dialog.getTableViewer().refresh(true);
			dialog.checkSelections();
			if(!"B".equals(field.getType())){
				MdUtil.resizeTableColumns(tableViewer);
			}
			if(columnName != null)
				dialog.freeThread();
		}
	}
}
