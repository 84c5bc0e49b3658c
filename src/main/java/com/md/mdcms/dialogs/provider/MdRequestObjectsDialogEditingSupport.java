package com.md.mdcms.dialogs.provider;

import com.md.mdcms.MdConstants;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdStore;
import com.md.mdcms.controller.ContentAssistController;
import com.md.mdcms.dialogs.IGridDialog;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Model;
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
import org.eclipse.jface.viewers.ICellEditorListener;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;

/**
 * Cell editing for one column of the request objects grid; the column is picked either by field
 * name (columnName) or, when that is null, by index only.
 */
public class MdRequestObjectsDialogEditingSupport extends EditingSupport implements MdConstants
{
	//-----------------------------
	public static Logger LOG = LogManager.getLogger( MdRequestObjectsDialogEditingSupport.class);
	//-----------------------------
	private Table table;
	private TableViewer tableViewer;
	//-----------------------------
	private String columnName;
	/**
	 * The constructor sets this together with columnName; nothing else in this class reads it.
	 */
	private String columnNameSave;
	private int columnIndex;
	private IGridDialog dialog;
	private Map<String, SelectItem> editorModel;
	private List<String> ddlCodes;
	private String passwordValue;
	//-----------------------------
	private CellEditor cellEditor;
	private String editValue;

	//-----------------------------

	private boolean defaultEditable = false;

	/**
	 * Instantiates a new md request objects dialog editing support.
	 * 
	 * @param defaultEditable
	 *            the default editable flag
	 * @param viewer
	 *            the viewer
	 * @param columnName
	 *            the column name
	 * @param columnIndex
	 *            the column index
	 * @param dialog
	 *            the dialog
	 */
	public MdRequestObjectsDialogEditingSupport( boolean defaultEditable, TableViewer viewer, String columnName, int columnIndex, IGridDialog dialog) {
		super( viewer);
		this.defaultEditable = defaultEditable;
		
		this.tableViewer = viewer;
		this.table = tableViewer.getTable();
		columnNameSave = columnName;
		this.columnName = columnName;
		this.dialog = dialog;
		this.columnIndex = columnIndex;
		switch (columnIndex) {
			default:
		}
	}

	/**
	 * Instantiates a new md request objects dialog editing support.
	 * 
	 * @param viewer
	 *            the viewer
	 * @param column
	 *            the column index
	 * @param dialog
	 *            the dialog
	 */
	public MdRequestObjectsDialogEditingSupport( TableViewer viewer, int column, IGridDialog dialog) {
		super( viewer);
		
		this.tableViewer = viewer;
		this.table = tableViewer.getTable();
		this.columnIndex = column;
		this.dialog = dialog;
		switch (column) {
			default:
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.EditingSupport#canEdit(java.lang.Object)
	 */
	protected boolean canEdit( Object element)
	{
		IModel model = (IModel) element;

		if (columnName!=null)
		{
			// The dialog is told which column is active before edit permission is checked, so it
			// sees every edit attempt, even refused ones.
			dialog.setSelectedColumnName(columnName);

			boolean editable = model.getFieldsField( columnName).canEdit();
			if (editable && columnName.equals("MDOBJA"))
			{
				// Editing MDOBJA interrupts the dialog's thread; setValue, or a cancelled editor,
				// calls freeThread for the same column, so the two must stay paired.
				dialog.interruptThread();
			}
			
			return editable;
			
		}
		else if (model.getField(columnIndex)!=null)
			return model.getField(columnIndex).canEdit();
		else
			return false;
	}
	
	/**
	 * Display combo boxes as needed.
	 * 
	 * @param element
	 *            the element
	 * @return the cell editor
	 */
	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.EditingSupport#getCellEditor(java.lang.Object)
	 */
	protected CellEditor getCellEditor( Object element) 
	{
		Integer sessionId = dialog.getModel().getSessionId();
		// A fresh text editor is the fallback, so types "N" and unknown types edit as plain text.
		cellEditor = new TextCellEditor( table);
		// Cleared on every editor request; getValue and setValue use a non-null editorModel to
		// mean the last editor built was a drop-down.
		editorModel = null;

		// initialize the editor
		if (element instanceof Model)
		{
			IModel model = (IModel) element;
			Field field = model.getField( columnIndex);
			String fieldType = field.getType();
			
			if ("A".equals( fieldType))
			{
				((Text) cellEditor.getControl()).setTextLimit( field.getLength());

				Text text =((Text) cellEditor.getControl());
				text.setData( "fieldName", field.getId());

				// set up context assist for the dialog
				IModel modelForContentAssist = model;
				List<Field> singleFields = model.getFieldList();
				Iterator<Field> iterator = singleFields.iterator();
				while (iterator.hasNext()) 
				{
					Field singleField = iterator.next();
					// Copies every list field into the row's field map, keyed by id, so content
					// assist can look up sibling fields by name.
					modelForContentAssist.getFields().put( singleField.getId(), singleField);
				}
				
				ContentAssistController.attachContentAssistAdapter( text, field.getId(), dialog.getModel(), modelForContentAssist, tableViewer,false);
			}
			else if ("B".equals( fieldType))
				cellEditor = new CheckboxCellEditor( table, SWT.CHECK);
			else if ("L".equals( fieldType))
			{
				SelectItemData sid = MdStore.getDdl( sessionId, field);
				// Both combo kinds keep the codes list; the combo's selected index maps to a code
				// in ddlCodes by position.
				if (sid.isWithCustomValue())
				{
					cellEditor = new ComboBoxTextCellEditor( table, sid.getDdlValues());
					editorModel = sid.getSelectItems();
					ddlCodes = sid.getDdlCodes();
				}
				else
				{
					cellEditor = new ComboBoxCellEditor( table, sid.getDdlValues());
					editorModel = sid.getSelectItems();
					ddlCodes = sid.getDdlCodes();
				}
			}
			else if ("N".equals( field.getType()))
			{
			}
		}
		if (columnName!=null && columnName.equals("MDOBJA"))
		{
			cellEditor.addListener( new ICellEditorListener() {
				public void applyEditorValue() {}
				public void cancelEditor() { dialog.freeThread(); }
				public void editorValueChanged( boolean oldValidState, boolean newValidState) {}
			});
		}
		return cellEditor;
	}

	/**
	 * Get the text value of the field.
	 * 
	 * @param element
	 *            the element
	 * @return the value
	 */
	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.EditingSupport#getValue(java.lang.Object)
	 */
	protected Object getValue( Object element) 
	{
		IModel model = (IModel) element;
		Field listField = model.getField( columnIndex);
		// The value is read from the keyed field map, not the list field, so a value put in by
		// content assist is the one shown.
		Field field = model.getFields().get( listField.getId());		
		editValue = field.getValue();
		MdLog.logInfo("editValue in getValue :" +editValue);
		if ("B".equals( field.getType()))
			return Boolean.parseBoolean( field.getValue());
		else if (editorModel != null)
		{
			// A code missing from the list shows no entry; for example, a stored "X" with codes
			// [A,B] shows index -1, and setValue keeps it when nothing is chosen.
			if(ddlCodes.contains(field.getValue()))
			{
				return ddlCodes.indexOf(field.getValue());
			}
			else{
				return -1;
			}

		}
		else
		{
			if (field.isPassword())
			{
				// The real password is kept so that an unchanged mask in setValue writes the
				// original back.
				passwordValue = field.getValue();
				return "********";
			}

			return field.getValue();
		}
	}

	/**
	 * Set the text value of the field.
	 * 
	 * @param element
	 *            the element
	 * @param value
	 *            the value
	 */
	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.EditingSupport#setValue(java.lang.Object, java.lang.Object)
	 */
	protected void setValue( Object element, Object value) 
	{
		IModel model = (IModel) element;
		Field field = model.getField( columnIndex);
		String ddlValues = "";
		boolean ddl=false;
		
		String fieldName = field.getId();
		String fieldType = field.getType();

		if ("B".equals( field.getType()))
		{
			field.setValue( String.valueOf( value));
			
			// An "ALL" checkbox pushes its value to the field named without the prefix; for
			// example, "ALLSEL" propagates to "SEL".
			if (fieldName.startsWith("ALL"))
			{
				String fn = fieldName.replace("ALL", "");
				dialog.propagateToModel(fn ,value.toString());
				
			}
			else if(value.equals(true))
			{
				dialog.deselectSelectFields(model, fieldName);
			}
		}
		else if (editorModel != null)
		{
			ddl = true;
			try
			{
			// The combo index picks the code; -1 with no text in the combo keeps the stored code,
			// a typed entry in a combo that allows custom values comes back as -1 and is stored as
			// typed, another index that is out of range or not an Integer stores an empty string.
			ddlValues = ddlCodes.get( (Integer) value);
			}
			catch(Exception e)
			{
				MdLog.logInfo(field.getId());
				String text = ((CCombo) cellEditor.getControl()).getText();
				ddlValues = text.isEmpty() ? field.getValue() : cellEditor instanceof ComboBoxTextCellEditor ? text : "";
			}
			field.setValue( ddlValues);
		}
		else
		{
			// An unchanged mask keeps the stored password, so a real password equal to the mask
			// text cannot be set.
			if (!"********".equals( value.toString()))
			{
				field.setValue( value.toString());
			}
			else
				field.setValue( passwordValue);
		}

		// The whole table is refreshed because checkbox propagation and deselection can change
		// other rows.
		dialog.getTableViewer().refresh( true);

		dialog.checkSelections();
		if (columnName!=null)
			if (columnName.equals("MDOBJA"))
			{
				dialog.freeThread();
			}
	}

	

}
