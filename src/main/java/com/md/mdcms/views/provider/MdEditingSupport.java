package com.md.mdcms.views.provider;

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
* Our own EditingSupport class, editing data for table columns
* 
* @see EditingSupport
*/
public class MdEditingSupport extends EditingSupport implements MdConstants {

	public static Logger LOG = LogManager.getLogger(MdEditingSupport.class);

	protected  IGridDialog    dialog;
	protected boolean         defaultEditable = false;
	protected Integer         sessionId;
	protected TableViewer     tableViewer;
    protected Table           table;
	protected int             columnIndex;
	protected String          columnName;
	protected String          columnNameSave;
	protected Map<String, SelectItem> editorModel;
	protected List<String>    ddlCodes;
	protected String          passwordValue;
    protected CellEditor      cellEditor;
    protected String          editValue;
		

	
	/**
	 * Constructor for editing values in a table
	 * 
	 * @param tableViewer
	 * @param mdDialog
	 */
	public MdEditingSupport(TableViewer tableViewer, IGridDialog mdDialog) {
		super(tableViewer);
      this.dialog = mdDialog;
      if (dialog.getModel() != null) {
        // set sessionId if the dialog has a model
        sessionId = dialog.getModel().getSessionId();
      }
		this.tableViewer = tableViewer;
		this.table = tableViewer.getTable();
	}
	

	
	/**
	 * spezialized constructor, using column name or index alternatively
	 * 
	 * @param defaultEditable
	 * @param viewer
	 * @param columnIndex number of the column
	 * @param columnName  name of the column, set to null if using columnIndex
	 * @param mdDialog
	 */
	public MdEditingSupport(boolean defaultEditable, TableViewer viewer, int columnIndex, String columnName, IGridDialog mdDialog) {
	    super(viewer);
	    this.dialog = mdDialog;
      if (dialog.getModel() != null) {
        // set sessionId if the dialog has a model
        sessionId = dialog.getModel().getSessionId();
      }
      this.defaultEditable = defaultEditable;
	    this.tableViewer = viewer;
		this.table = tableViewer.getTable();
		this.columnIndex = columnIndex;
		this.columnNameSave = columnName;
		this.columnName = columnName;

		switch (columnIndex) {
		  default:;
		}
	}
		

	
	/**
	 * constructor using column index
	 * 
	 * @param viewer
	 * @param column
	 * @param mdDialog
	 */
	public MdEditingSupport(TableViewer viewer, int column, IGridDialog mdDialog) {
		super(viewer);
		tableViewer = viewer;
		table = viewer.getTable();
		columnIndex = column;
		this.dialog = mdDialog;
      if (dialog.getModel() != null) {
        // set sessionId if the dialog has a model
        sessionId = dialog.getModel().getSessionId();
      }

		switch (column) {
		  default:;
		}
	}
	
	
	
	private void init() {
	}

	

	/**
	 * Throws a ClassCastException unless element is an IModel. When a column name is set, it is
	 * recorded on the dialog first, and then the field looked up by that name decides editability.
	 */
	protected boolean canEdit(Object element) {
		IModel model = (IModel)element;
		
		if (columnName != null) {
		  dialog.setSelectedColumnName(columnName);
		  if (columnName.equals("MDOBJN") && model.getFieldsField(columnName).canEdit()) {
		    // Editing an editable MDOBJN cell pauses the dialog's thread. setValue frees it again
		    // after a value for that column is stored, and a cancelled edit frees it as well.
		    dialog.interruptThread();
		  }
			return model.getFieldsField(columnName).canEdit();
		} else {
		  // In index mode a missing field means the cell is read-only, not an error.
		  if (model.getField(columnIndex) != null) {
		    return model.getField(columnIndex).canEdit();
		  } else {
		    return false;
		  }
		}
	}
	

	
	/**
	 * provide the right cell editor, depending on the column data type
	 * 
	 * @see Override
	 */
	protected CellEditor getCellEditor(Object element) {
	  // A text editor is the default, so "N" and unknown field types get plain text editing. It is
	  // stored in a field so the other callbacks use the same instance.
	  cellEditor = new TextCellEditor(table);

		// This is reset on every call, because getValue and setValue treat a non-null editorModel
		// as "this cell uses a combo".
		editorModel = null;
		
		if (element instanceof Model) {
			IModel model = (IModel)element;
			// This assumes that when element is a Model, it has a field at columnIndex. A null
			// field would fail on getType.
			Field field = model.getField(columnIndex);
			
			String fieldType = field.getType();
			
			if ("A".equals(fieldType)) {
				// set editor with length
				((Text)cellEditor.getControl()).setTextLimit(field.getLength());
				
				// prepare content assist
				Text text = (Text)cellEditor.getControl();
				text.setData("fieldName", field.getId());
				
				IModel modelForContentAssist = model;
				
                List<Field> singleFields = model.getFieldList();
                
                // Every field in the list is re-keyed into the model's field map by its id. This
                // lets content assist resolve any sibling field by name. modelForContentAssist is
                // the same object as model, so the model's own map is changed.
                for (Iterator<Field> iterator = singleFields.iterator(); iterator.hasNext();) {
                    Field singleField = iterator.next();
                    modelForContentAssist.getFields().put(singleField.getId(), singleField);
                }

				// add content assist
				ContentAssistController.attachContentAssistAdapter(
						text,
						field.getId(),
						dialog.getModel(),
						modelForContentAssist,
						tableViewer,
						false);
				
			} else if ("B".equals(fieldType)) {
				// set checkbox editor
				cellEditor = new CheckboxCellEditor(table, SWT.CHECK);

			} else if ("L".equals(fieldType)) {
				// Both combo variants keep the same parallel data. Display strings are at index i
				// and ddlCodes.get(i) holds the code stored in the field.
				SelectItemData	sid = MdStore.getDdl(sessionId, field);
				
				if (sid.isWithCustomValue()) {
					// provide combo editor with custom input
					cellEditor = new ComboBoxTextCellEditor(table, sid.getDdlValues());
				  editorModel = sid.getSelectItems();
				  ddlCodes = sid.getDdlCodes();
				} else {
					// provide combo editor
					cellEditor = new ComboBoxCellEditor(table, sid.getDdlValues());
					editorModel = sid.getSelectItems();
					ddlCodes = sid.getDdlCodes();
				}

			} else if ("N".equals(field.getType())) {
			} else {
			}
		}
		if ("MDOBJN".equals(columnName)) {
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

	

	
	/**
	 * Get the value of the cell field
	 * 
	 * @see Override
	 */
	protected Object getValue(Object element) {
	  // The field at the column index is used only for its id. The value is read from the map
	  // entry with that id, which may be a different Field object.
	  IModel model = (IModel)element;
	  Field listField   = model.getField(columnIndex);
	  Field field   = model.getFields().get(listField.getId());
	  editValue = field.getValue();
	  MdLog.logInfo("editValue in getValue :" + (field.isPassword() ? "********" : editValue));
		
		if ("B".equals(field.getType())) {
			// get value for checkbox editor
        	return Boolean.parseBoolean(field.getValue());

		} else if (editorModel != null) {
			// return selected item in some combo
			if (ddlCodes.contains(field.getValue())) {
				// get the intern code
				return ddlCodes.indexOf(field.getValue());
			} else {
				// a (custom) value which is not in the selection list shows no entry, and setValue
				// keeps it when nothing is chosen
				return -1;
			}

		} else if (field.isPassword()) {
			// no direct modification of password allowed
			passwordValue = field.getValue();
			// The real value is kept in passwordValue. If the mask is returned unchanged, setValue
			// restores the original.
			return "********";

		} else {
			// return value of input field
        	return field.getValue();
		}
	}
	
	
	
	/**
	 * Set the value of the cell field
	 * 
	 * @see Override
	 */
	protected void setValue(Object element, Object value) {
		// Here the field is taken directly by index, unlike getValue, which reads it through the
		// id map.
		IModel    would = (IModel)element;
		Field     field = would.getField(columnIndex);
    boolean   ddl   = false;
	
		String       ddlCode;
		String       fieldName = field.getId();
		String       fieldType = field.getType();
		

		if ("B".equals(field.getType())) {
			// set value for checkbox editor
			// field is set at once
			field.setValue(String.valueOf(value));
			
			// For a field named like "ALLxyz", checking it sends the value to the fields named
			// "xyz" through the dialog.
			if (fieldName.startsWith("ALL")) {
				// "ALL" button field pressed: set all other fields
			  String fn  = fieldName.replace("ALL", "");
				dialog.propagateToModel(fn, value.toString());
				
			} else {
				// single field: deselect other fields
        if (value.equals(true)) {
          // make this button exclusive
  			  dialog.deselectSelectFields(would, fieldName);
        }
			}

		} else if (editorModel != null) {
      // This flag is assigned but never read in the shown code.
      ddl = true;
			// A non-Integer value or an out-of-range index, such as -1 when nothing is selected,
			// keeps the stored value while the combo shows no text, else stores the text typed into
			// a list that accepts custom values, or an empty code.
			try {
				// get the DDL item code
				ddlCode = ddlCodes.get((Integer)value);
			} catch (Exception e) {
				// no DDL item code selected 
        MdLog.logInfo(field.getId());
				String text = ((CCombo) cellEditor.getControl()).getText();
				ddlCode = text.isEmpty() ? field.getValue() : cellEditor instanceof ComboBoxTextCellEditor ? text : "";
			}
			
	        field.setValue(ddlCode);

      } else if (!"********".equals(value.toString())) {
  				// Any input other than the exact mask string is stored as typed.
  				field.setValue(value.toString());
      } else {
  				field.setValue(passwordValue);
      }
      // Password fields are masked in the log as well.
      MdLog.logInfo("editValue in setValue :" + (field.isPassword() ? "********" : editValue));
      MdLog.logInfo("    value in setValue :" + (field.isPassword() ? "********" : value));
	    // The refresh and selection check run after every edit, whichever branch stored the value.
	    dialog.getTableViewer().refresh(true);
	    dialog.checkSelections();
	    if (columnName != null && columnName.equals("MDOBJN")) {
	      dialog.freeThread();
	    }
	}
}
