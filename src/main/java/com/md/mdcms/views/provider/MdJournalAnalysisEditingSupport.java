/*
 * Lets users edit journal analysis table cells in place, one instance per column. canEdit decides
 * per row, getCellEditor builds an editor from the field type, getValue loads the cell into it,
 * and setValue writes the result back to the row's Field and refreshes the view. These share state
 * through fields: getCellEditor sets editorModel (null unless the field is a list) and ddlCodes,
 * which getValue and setValue use to recognise combo columns. getValue also saves the real
 * password that setValue restores, so the calls depend on arriving in that order for the same
 * cell.
 */
package com.md.mdcms.views.provider;

import com.md.mdcms.MdConstants;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdStore;
import com.md.mdcms.controller.ContentAssistController;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Model;
import com.md.mdcms.views.MdJournalAnalysisView;
import com.md.mdcms.views.model.ComboBoxTextCellEditor;
import com.md.mdcms.views.model.SelectItem;
import com.md.mdcms.views.model.SelectItemData;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxCellEditor;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;

/**
 * This class supports editing of the column entries.
 */
public class MdJournalAnalysisEditingSupport extends EditingSupport implements MdConstants
{
	public static Logger LOG = LogManager.getLogger(MdJournalAnalysisEditingSupport.class);

	private Table           table;
	private TableViewer     tableViewer ;
	/**
	 * Only the first constructor sets columnName; instances built by the second leave it null, so
	 * canEdit looks fields up by column index.
	 */
	private String      	columnName;
	private String			columnNameSave;
	private int             columnIndex;
	private MdJournalAnalysisView     view;
	private Map<String, SelectItem> editorModel;
	private List<String> ddlCodes;
	private String passwordValue;
	private CellEditor cellEditor;
	private String editValue;
	private boolean defaultEditable = false;

	public MdJournalAnalysisEditingSupport(boolean defaultEditable, TableViewer tableViewer, String columnName, int columnIndex,
			MdJournalAnalysisView view) 
	{
		super(tableViewer);

		this.defaultEditable = defaultEditable;

		this.tableViewer    = tableViewer;
		this.table          = tableViewer.getTable();
		
		columnNameSave = columnName;

		this.columnName  	= columnName;
		this.view			= view;
		this.columnIndex	= columnIndex;
		this.view = view;

		switch (columnIndex)
		{
			case 0 :
				break;

			default :
				break;
		}
	}

	public MdJournalAnalysisEditingSupport(TableViewer tv, int column, MdJournalAnalysisView view)
	{
		super(tv);

		this.tableViewer  = tv;
		this.table        = tv.getTable();
		this.columnIndex  = column;
		this.view 		  = view;

		switch (column)
		{
			default:
			{
				break;
			}
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.EditingSupport#canEdit(java.lang.Object)
	 */
	protected boolean canEdit(Object element)
	{
		IModel model = (IModel) element;
		String fieldId = model.getFieldValue("FLDNAM");
		boolean editable = false;
		
		// FLDNAM holds the row's field name. When both it and a column name are present, the
		// cell's Field is found by column name, and the view is told which column is being edited.
		if (fieldId != null && columnName != null)
		{
			view.setSelectedColumnName(columnName);
			
			// The MODREQ cell of the "*RRN" row stays read-only, whatever its Field allows.
			if (columnName.equals("MODREQ") && fieldId.equals("*RRN"))
			{
				editable = false;
			}
			else
			{
				editable = model.getFieldsField(columnName).canEdit();
			}
		}
		else 
		{
			// Without a column name, a row with no Field at this index is not editable.
			if (model.getField(columnIndex) != null)
			{
				editable = model.getField(columnIndex).canEdit();
			}
		}
		
		return editable;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.EditingSupport#getCellEditor(java.lang.Object)
	 */
	protected CellEditor getCellEditor(Object element)
	{
		Integer sessionId = view.getViewObject().getSessionId();
		
		// A fresh text editor is built on every call and editorModel is cleared, so a combo from
		// an earlier list column does not carry over to this cell.
		cellEditor = new TextCellEditor(table);
		editorModel = null;
		
		if (element instanceof Model)
		{
			IModel model = (IModel) element;
			Field field = model.getField(this.columnIndex);

			String fieldType = field.getType();

			if ("A".equals(fieldType))
			{
				((Text)cellEditor.getControl()).setTextLimit(field.getLength());
				Text text = ((Text) cellEditor.getControl());
				text.setData("fieldName", field.getId());
				
				// modelForContentAssist is the same object as model, so each Field from
				// getFieldList is put into the row's own field map under its id.
				IModel modelForContentAssist = model;
				List<Field> singleFields = model.getFieldList();
				Iterator<Field> iterator = singleFields.iterator();
				
				while (iterator.hasNext())
				{
					Field singleField = iterator.next();

					modelForContentAssist.getFields().put(singleField.getId(), singleField);
				}

				ContentAssistController.attachContentAssistAdapter(text, field.getId(), view.getViewObject(), modelForContentAssist, this.tableViewer, false);
			}
			else if ("B".equals(fieldType))
			{
				cellEditor = new CheckboxCellEditor(table,SWT.CHECK);
			}
			else if ("L".equals(fieldType))
			{
				//if list then get list from the store and
				//use a combo box editor with reference to editorModel
				
				SelectItemData sid = MdStore.getDdl(sessionId, field);
				// A list whose data allows custom values gets ComboBoxTextCellEditor so that typed
				// text is accepted. Both branches fill editorModel and ddlCodes from the same
				// SelectItemData.
				if(sid.isWithCustomValue())
				{
					cellEditor = new ComboBoxTextCellEditor(table, sid.getDdlValues());
					editorModel = sid.getSelectItems();
					ddlCodes = sid.getDdlCodes();
				}
				else
				{
					cellEditor = new ComboBoxCellEditor(table, sid.getDdlValues());
					editorModel = sid.getSelectItems();
					ddlCodes = sid.getDdlCodes();
				}
			}
			else if ("N".equals(field.getType()))
			{
				//numeric fields keep the plain text editor
			}
		}
		
		return cellEditor;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.EditingSupport#getValue(java.lang.Object)
	 */
	protected Object getValue(Object element)
	{
		IModel model = (IModel) element; 
		Field listField = model.getField(columnIndex);
		// The value is read from the field map by the id of the Field at this index; for text
		// fields, getCellEditor fills that map.
		Field field = model.getFields().get(listField.getId());
		editValue = field.getValue();
		
		MdLog.logInfo("editValue in getValue :"+(field.isPassword() ? "********" : editValue));
		
		if ("B".equals(field.getType())) 
		{
			// Boolean cells give the checkbox editor a Boolean, and any text other than "true", in
			// any case, gives false.
			return (Boolean)Boolean.parseBoolean(field.getValue());
		}
		
		// A non-null editorModel marks a list column; for example, with ddlCodes A, B, C, a stored
		// B opens the combo at index 1.
		if (editorModel != null)
		{
			// Combo editors expect an index; a value missing from the codes selects no entry, and
			// setValue keeps it when nothing is chosen.
			if(ddlCodes.contains(field.getValue()))
				return ddlCodes.indexOf(field.getValue());
			else
				return -1;
		} 
		else
		{
			if(field.isPassword())
			{
				// The real value is kept so that setValue can put it back if the masked text comes
				// back unchanged.
				passwordValue = field.getValue();
				return "********";
			}
			return field.getValue();
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.EditingSupport#setValue(java.lang.Object, java.lang.Object)
	 */
	protected void setValue(Object element, Object value)   
	{
		IModel model = (IModel) element;
		Field field  = model.getField(this.columnIndex);

		boolean ddl = false;
		String fieldName = field.getId(); 
		String fieldType = field.getType();

		if ("B".equals(field.getType())) 
		{
			field.setValue(String.valueOf(value));

			if (fieldName.startsWith("ALL"))
			{
				// A field named, for example, "ALLSEL" passes its value to the field "SEL" through
				// propagateToModel; every occurrence of "ALL" in the name is removed.
				String fn = fieldName.replace("ALL", "");

				view.propagateToModel(fn, value.toString());
			}
			else
			{
				// Other boolean fields pass the new state to deselectSelectFields as text.
				if (value.equals(true))
				{
					view.deselectSelectFields(model, fieldName, "true");
				}
				else
				{
					view.deselectSelectFields(model, fieldName, "false");
				}
			}
		}
		else if (editorModel != null)
		{
			ddl = true;

			String ddlCode;
			try
			{
				// The value from the combo is an index into ddlCodes; -1 with no text in the combo
				// keeps the stored code, a typed entry in a combo that allows custom values comes
				// back as -1 and is stored as typed, another bad index stores an empty code.
				ddlCode = ddlCodes.get((Integer)value);
			}
			catch(Exception e)
			{
				MdLog.logInfo(field.getId());
				String text = ((CCombo) cellEditor.getControl()).getText();
				ddlCode = text.isEmpty() ? field.getValue() : cellEditor instanceof ComboBoxTextCellEditor ? text : "";
			}
			field.setValue(ddlCode);
		}
		else if ("********".equals(value.toString()) == false)//Don't update password field if value==placeholder 
		{
			// Any value other than the mask, from text or numeric editors, is stored as its string
			// form.
			field.setValue(value.toString());
		}
		else
		{
			// Placeholder unchanged: restore the original password
			field.setValue(passwordValue);
		}
		
		MdLog.logInfo("editValue in setValue :"+(field.isPassword() ? "********" : editValue));
		MdLog.logInfo("    value in setValue :"+(field.isPassword() ? "********" : value));
		
		// Refreshing the whole table with label updates shows changes that propagation or
		// deselection made on other rows.
		view.getTableViewer().refresh(true);
	}
}
