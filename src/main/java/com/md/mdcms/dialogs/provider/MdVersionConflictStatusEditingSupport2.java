/*
 * Lets one column of the version conflict status table be edited. canEdit reports the column to
 * the dialog and decides whether the cell can change, and getCellEditor picks a text, checkbox or
 * combo editor from the field type. getValue turns the stored string into what that editor
 * expects, and setValue writes the result back, refreshes the dialog's viewer and runs
 * checkSelections. The editor, the combo codes and any masked password are kept in fields between
 * these calls, so they rely on JFace calling canEdit, getCellEditor, getValue and setValue in that
 * order. For the "MDOBJA" column the dialog's thread is interrupted when an edit starts and freed
 * when it is saved or cancelled.
 */
package com.md.mdcms.dialogs.provider;

import com.md.mdcms.MdConstants;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdStore;
import com.md.mdcms.controller.ContentAssistController;
import com.md.mdcms.dialogs.VersionConflictStatusDialog;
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

public class MdVersionConflictStatusEditingSupport2 extends EditingSupport implements MdConstants {
	public static Logger LOG = LogManager.getLogger(MdVersionConflictStatusEditingSupport2.class);
	private Table table;
	private TableViewer tableViewer;
	/**
	 * Field id used by canEdit and for the "MDOBJA" checks; it stays null with the three-argument
	 * constructor.
	 */
	private String columnName;
	private String columnNameSave;
	private int columnIndex;
	private VersionConflictStatusDialog dialog; 
	/**
	 * Non-null only while the current editor is a combo; getValue and setValue use it to choose
	 * index handling over plain text.
	 */
	private Map<String, SelectItem> editorModel;
	/**
	 * Codes parallel to the combo entries, so entry i stands for ddlCodes.get(i).
	 */
	private List<String> ddlCodes;
	/**
	 * Real value of a password field, saved by getValue so setValue can put it back when the mask
	 * comes back unchanged.
	 */
	private String passwordValue;
	/**
	 * Editor built by the latest getCellEditor call; setValue reads its combo text when the index
	 * lookup fails.
	 */
	private CellEditor cellEditor;
	private String editValue;
	private boolean defaultEditable;

	/**
	 * Both columnName and columnNameSave take info, which must be a key of the row model's field
	 * map for canEdit to work.
	 */
	public MdVersionConflictStatusEditingSupport2(boolean defaultEditable, TableViewer viewer, String info, int columnIndex, VersionConflictStatusDialog dialog) {
		super(viewer);
		this.defaultEditable = false;
		this.defaultEditable = defaultEditable;
		this.tableViewer = viewer;
		this.table = this.tableViewer.getTable();
		
		this.columnNameSave = info;
		this.columnName = info;
		
		this.dialog = dialog;
		this.columnIndex = columnIndex;

		switch (columnIndex) {
		case 0:
			break;
		default:
			break;
		}
	}
	
	/**
	 * Leaves columnName null, so canEdit finds the field by column index and the "MDOBJA" thread
	 * handling never runs.
	 */
	public MdVersionConflictStatusEditingSupport2(TableViewer viewer, int column, VersionConflictStatusDialog dialog) {
		super(viewer);
		this.tableViewer = viewer;
		this.table = this.tableViewer.getTable();
		this.columnIndex = column;
		this.dialog = dialog;
		switch (column) {
		case 0:
			break;
		default:
			break;
		}
	}

    protected boolean canEdit(Object element) {
    	
    	// Set before any check, so the dialog learns the column even when the edit is refused.
    	dialog.setSelectedColumnIndex(columnIndex);
    	
		IModel model = (IModel) element;
		
		if (columnName != null) {
			dialog.setSelectedColumnName(columnName);
			// Starting an edit in an editable "MDOBJA" cell interrupts the dialog's thread; setValue
			// frees it again for that same column once the value is stored, and a cancelled edit
			// frees it as well.
			if (columnName.equals("MDOBJA") && model.getFieldsField(columnName).canEdit()) {
				dialog.interruptThread();
			}
			return model.getFieldsField(columnName).canEdit();
		} else if (model.getField(columnIndex) != null) {
			return model.getField(columnIndex).canEdit();
		} 
		
		return false;
    }
    
    @Override
    protected CellEditor getCellEditor(Object element) {
    	Integer sessionId = dialog.getModel().getSessionId();
        // The text editor is the default and is kept for "N" fields, unknown types and elements
        // that are not Model.
        cellEditor = new TextCellEditor(table);
        // Cleared for each cell so combo state left over from an earlier cell does not make
        // getValue treat a text value as an index.
        this.editorModel = null;
        if (element instanceof Model) {
        	IModel model = (IModel) element;
        	// The editor is chosen from the field at the column index, not from columnName.
        	Field field = model.getField(this.columnIndex);
        	String fieldType = field.getType();
        	if ("A".equals(fieldType)) {
	 			((Text) cellEditor.getControl()).setTextLimit(field.getLength());
	            Text text = ((Text) cellEditor.getControl());
	            text.setData("fieldName", field.getId());
	            
		 		// This is the same object as model, so the loop below adds every listed field to
		 		// the model's own map, keyed by id; getValue later looks the field up there.
		 		IModel modelForContentAssist = model;
		 		 List<Field> singleFields = model.getFieldList();
				 for (Iterator<Field> iterator = singleFields.iterator(); iterator.hasNext();) {
					 Field singleField = iterator.next();
					 modelForContentAssist.getFields().put(singleField.getId(), singleField);
				 }
	            
		 		ContentAssistController.attachContentAssistAdapter(text, field.getId(), this.dialog.getModel(), modelForContentAssist, tableViewer, false);
        	} else if ("B".equals(fieldType)) {
                cellEditor = new CheckboxCellEditor(table, SWT.CHECK);
            } else if ("L".equals(fieldType)) {
                // Drop-down data is fetched per session and field; when custom values are allowed
                // the combo also accepts typed text.
                SelectItemData sid = MdStore.getDdl(sessionId, field);
                if (sid.isWithCustomValue()) {
                	cellEditor = new ComboBoxTextCellEditor(table, sid.getDdlValues());
                	this.editorModel = sid.getSelectItems();
                	this.ddlCodes = sid.getDdlCodes();
                } else {
                	cellEditor = new ComboBoxCellEditor(table, sid.getDdlValues());
                	this.editorModel = sid.getSelectItems();
                	this.ddlCodes = sid.getDdlCodes();
                }
            } else if ("N".equals(field.getType())) {
            	// numeric fields keep the plain text editor
            }
        }
        if ("MDOBJA".equals(columnName)) {
            // Only the cancel path frees the thread here; a saved value frees it at the end of
            // setValue.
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
    protected Object getValue(Object element) {
    	IModel model = (IModel) element;
        Field listField = model.getField(this.columnIndex);
        // The value is read from the map entry with the listed field's id, which can be another
        // object than the listed field.
        Field field = model.getFields().get(listField.getId());
        editValue = field.getValue();
        MdLog.logInfo("editValue in getValue :"+editValue);
        if ("B".equals(field.getType())) {
        	// Only "true", in any case, gives true; for example "TRUE" ticks the box, and "1" or
        	// null leaves it unticked.
        	return Boolean.parseBoolean(field.getValue());
        } else if (editorModel != null) {			//ddl
        	// A combo editor works with positions: the stored code is turned into its index in
        	// ddlCodes, and an unknown code shows no entry (index -1), which setValue keeps when
        	// nothing is chosen.
        	if (ddlCodes.contains(field.getValue())) {
            	// For example, with ddlCodes ["A", "B"] and a stored "B" the combo opens at index
            	// 1.
            	return ddlCodes.indexOf(field.getValue());
        	} else {
        		return -1;
        	}
        }  else if (field.isPassword()) {
        	this.passwordValue = field.getValue();
            return "********";
        } else {
            return field.getValue();		//here field value is returned
        }
    }
    
    @Override
    protected void setValue(Object element, Object value) {
    	boolean ddl = false;
    	IModel model = (IModel) element;
        Field field = model.getField(this.columnIndex);
        String fieldName = field.getId();
        String ddlCode = "";
        String fieldType = field.getType();
        if ("B".equals(field.getType())) {
        	// Stores "true" or "false".
        	field.setValue(String.valueOf(value));
        	if (fieldName.startsWith("ALL")) {
        		// Every "ALL" in the id is removed, so "ALLXYZ" passes "XYZ" and the new value to
        		// the dialog to apply to the model.
        		String fn = fieldName.replace("ALL", "");
        		dialog.propagateToModel(fn, value.toString()) ;
        	} else {
        		if (value.equals(true)) {
        			// Ticking a box makes the dialog deselect the related select fields; unticking
        			// does nothing more.
        			dialog.deselectSelectFields(model, fieldName);		
        		}
        	}
        } else if (editorModel != null) {
        	ddl = true;
            try {
            	// The combo returns an index; -1 with no text in the combo keeps the stored code,
            	// and a typed entry in a combo that allows custom values comes back as -1 and is
            	// stored as typed. If the cast or lookup fails otherwise (an out-of-range index or
            	// a non-integer value), the field is set to an empty code.
            	ddlCode = ddlCodes.get((int)value);
			} catch (Exception e) {
				MdLog.logInfo(field.getId());
				String text = ((CCombo) cellEditor.getControl()).getText();
				ddlCode = text.isEmpty() ? field.getValue() : cellEditor instanceof ComboBoxTextCellEditor ? text : "";
			}
        	field.setValue(ddlCode);

        } else if (!"********".equals(value.toString())) {			//textfeld -> (password ==> '********')
        	field.setValue(value.toString());
        } else {
        	field.setValue(this.passwordValue);			//lass das feld einfach so, wie es war
        }
        
        // The refresh updates labels too, so colours and checkbox images follow the new value
        // before the dialog checks selections.
        dialog.getTableViewer().refresh(true);
        dialog.checkSelections();
        if (columnName != null && columnName.equals("MDOBJA")) {
			dialog.freeThread();
		}
    }

}
