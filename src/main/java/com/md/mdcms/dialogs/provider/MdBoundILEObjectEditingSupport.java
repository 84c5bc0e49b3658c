/*
 * Provides cell editing for one named column of the BoundILEObjectDialog table. JFace calls
 * canEdit, then getCellEditor, getValue and, on apply, setValue. getCellEditor picks the editor
 * from the field type and fills editorModel and ddlCodes, which getValue and setValue use to turn
 * combo indices into stored codes. For the MDOBJN, MDBNDT, MDPEP and MDOBJA columns, the dialog's
 * thread is paused when editing starts and freed when setValue runs or the editor is cancelled.
 * After each change the viewer is refreshed and the dialog re-checks selections.
 */
package com.md.mdcms.dialogs.provider;

import com.md.mdcms.MdConstants;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdStore;
import com.md.mdcms.controller.ContentAssistController;
import com.md.mdcms.dialogs.BoundILEObjectDialog;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Model;
import com.md.mdcms.views.model.ComboBoxTextCellEditor;
import com.md.mdcms.views.model.SelectItem;
import com.md.mdcms.views.model.SelectItemData;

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

public class MdBoundILEObjectEditingSupport extends EditingSupport implements MdConstants
{
    public static Logger LOG = LogManager.getLogger(MdBoundILEObjectEditingSupport.class);
    
    private Table table;
    private TableViewer tableViewer;
    private String columnName;
    private BoundILEObjectDialog dialog;
    /**
     * Non-null only after getCellEditor built a combo editor; getValue and setValue treat it as
     * the sign to translate between combo index and code.
     */
    private Map<String, SelectItem> editorModel;
    /**
     * Stored codes in the same order as the displayed combo values, so index i of the combo maps
     * to ddlCodes.get(i).
     */
    private List<String> ddlCodes;
    /**
     * The real password read by getValue, written back by setValue when the masked text comes back
     * unchanged.
     */
    private String passwordValue;
    private CellEditor cellEditor;
    /**
     * Field value at the start of the edit; it is only used in log lines.
     */
    private String editValue;

    public MdBoundILEObjectEditingSupport(TableViewer viewer, String columnName, BoundILEObjectDialog dialog)
    {
        super(viewer);
        this.tableViewer = viewer;
        this.table = this.tableViewer.getTable();
        this.columnName = columnName;
        this.dialog = dialog;
    }

    /**
     * Records the edited column on the dialog and, for the four bound-object columns, pauses the
     * dialog thread; setValue, or the cell editor on cancel, restarts it after the edit.
     */
    protected boolean canEdit(Object element)
    {
        IModel model = (IModel) element;
    
        if (this.columnName != null) 
        {
        	this.dialog.setSelectedColumnName(this.columnName);
        	// Assumes the row has a field for this column; a missing one throws
        	// NullPointerException before anything is paused.
        	boolean editable = model.getFieldsField(this.columnName).canEdit();
        	// Pause the dialog's background thread while one of these editable columns is edited.
    	    if (editable && (this.columnName.equals("MDOBJN")
    	        || this.columnName.equals("MDBNDT")
    	        || this.columnName.equals("MDPEP")
    	        || this.columnName.equals("MDOBJA")))
    	    {
    	    	this.dialog.interruptThread();
    	    }
    	    
        	return editable;
        } 
        else 
        {
        	// With no column name, the field is looked up by null, and the cell is editable only
        	// if such a field exists and allows editing.
        	if (model.getFieldsField(this.columnName) != null)
        	{
        		return (model.getFieldsField(this.columnName).canEdit());
        	} else {
        		return false;
        	}
        }
    }

    protected CellEditor getCellEditor(Object element)
    {
    	// The session id is needed to load drop-down data from MdStore.
    	Integer sessionId = this.dialog.getG_viewObject().getSessionId();
        // The default text editor stays in use for "A", "N" and unknown types and for non-Model
        // rows. editorModel is cleared so combo data from an earlier edit is not reused.
        this.cellEditor = new TextCellEditor(this.table);
        this.editorModel = null;

        if (element instanceof Model)
        {
            IModel model = (IModel) element;
            Field field = model.getFieldsField(this.columnName);

            String fieldType = field.getType();

            if ("A".equals(fieldType))
            {
                // Restrict number of characters user can enter
                ((Text) this.cellEditor.getControl()).setTextLimit(field.getLength());
                Text text = (Text) this.cellEditor.getControl();
                // Tags the text control with the field id for code that later reads the control's
                // data.
                text.setData("fieldName", field.getId());

                // Attach content assist if one is defined for this field.
                IModel modelForContentAssist = model;
                // modelForContentAssist is the same object as model, so this puts every listed
                // field into the row's own field map, keyed by id.
                List<Field> singleFields = model.getFieldList();
                for (Field singleField : singleFields )
                {
                    modelForContentAssist.getFields().put(singleField.getId(), singleField);
                }
            
                // The dialog is stored on the text only when an adapter was attached.
                if (ContentAssistController.attachContentAssistAdapter(text, field.getId(),
                        this.dialog.getG_viewObject(), modelForContentAssist, tableViewer, false))
                {
                    // Save view in text so editor can get at it
                    text.setData("view", this.dialog);
                }

            } 
            else if ("B".equals(fieldType))
            {
                this.cellEditor = new CheckboxCellEditor(this.table, SWT.CHECK);
            }
            else if ("L".equals(fieldType)) // Combobox
            {
                // Fields of type "L" get drop-down data; a list that allows custom values uses
                // ComboBoxTextCellEditor so typed text is kept, and otherwise a plain
                // ComboBoxCellEditor is used.
                SelectItemData sid = MdStore.getDdl(sessionId, field);
                if (sid.isWithCustomValue())
                {
                    this.cellEditor = new ComboBoxTextCellEditor(this.table, sid.getDdlValues());
                    this.editorModel = sid.getSelectItems();
                    this.ddlCodes = sid.getDdlCodes();
                }
                else
                {
                    this.cellEditor = new ComboBoxCellEditor(this.table, sid.getDdlValues());
                    this.editorModel = sid.getSelectItems();
                    this.ddlCodes = sid.getDdlCodes();
                }
            }
            else if ("N".equals(field.getType()))
            {
                // Numeric fields use the plain text editor
            }
        }
        // Every editor gets this listener because a cancelled edit never reaches setValue, so
        // cancelEditor is the only place to free the paused thread then.
        this.cellEditor.addListener(new ICellEditorListener()
        {
            public void applyEditorValue()
            {
            }

            public void cancelEditor()
            {
                // Restart the thread paused for the edit when the edit is cancelled.
                String name = MdBoundILEObjectEditingSupport.this.columnName;
                if ("MDOBJN".equals(name) || "MDBNDT".equals(name)
                    || "MDPEP".equals(name) || "MDOBJA".equals(name))
                {
                    MdBoundILEObjectEditingSupport.this.dialog.freeThread();
                }
            }

            public void editorValueChanged(boolean oldValidState, boolean newValidState)
            {
            }
        });
        return this.cellEditor;
    }

    protected Object getValue(Object element)
    {
        IModel model = (IModel) element;
        // The field is found by column name, then read again from the row's id map, so the value
        // comes from that map's entry.
        Field listField = model.getFieldsField(this.columnName);

        Field field = model.getFields().get(listField.getId());
        
        this.editValue = field.getValue();
        // Password values are kept out of the log.
        if (!field.isPassword())
        {
            MdLog.logInfo("editValue in getValue :" + this.editValue );
        }
        // Checkbox values are parsed, so "TRUE" gives true and null or any other text gives false.
        if ("B".equals(field.getType()))
        {
            return Boolean.parseBoolean(field.getValue());
        } 
        else if (this.editorModel != null)
        {
            // A stored code not in the list shows no entry, index -1, and setValue keeps it when
            // nothing is chosen.
            if (this.ddlCodes.contains(field.getValue()))
            {
                // For example, with codes [A, B, C] a stored "B" selects index 1. The combo check
                // comes before the password check, so a combo field is never masked.
                return this.ddlCodes.indexOf(field.getValue());
            }
            else
            {
                return -1;
            }
        }
        else if (field.isPassword())
        {
            // The editor shows only the mask; the real value is saved for setValue.
            this.passwordValue = field.getValue();
            return "********";
        }
        else
        {
            return field.getValue();
        }
    }

    protected void setValue(Object element, Object value)
    {
    	IModel model = (IModel) element;

        Field field = model.getFieldsField(this.columnName);
        boolean ddl = false;
        String fieldName = field.getId();
        field.getType();
        if ("B".equals(field.getType()))
        {
            // Checkbox values are stored as "true" or "false".
            field.setValue(String.valueOf(value));
            
            if (fieldName.startsWith("ALL"))
			{
				// Every "ALL" is removed from the name, so a field "ALLX" propagates the new value
				// to field "X" on the dialog's rows.
				String fn = fieldName.replace("ALL", "");
	    		this.dialog.propagateToModel(fn, value.toString());
	    	}
	    	else if (fieldName.equals("MDPEP"))
	    	{
	    		// Checking MDPEP triggers the dialog's selection check for this row; unchecking
	    		// only stores the value.
	    		if (value.equals(true))
	    		{
	    			this.dialog.checkSelectionsForMdpep(model);
	    		}
	    	} 
	    	else 
	    	{
		    	// Any other checkbox passes its new state as "true" or "false" to the dialog's
		    	// deselect logic.
		    	if (value.equals(true))
		    	{
		    		this.dialog.deselectSelectFields(model, fieldName, "true");
		    	} else {
		    		this.dialog.deselectSelectFields(model, fieldName, "false");
		    	}
		    }    
        } 
        else if (this.editorModel != null)
        {
            ddl = true;
            String ddlCode = "";
            try
            {
                // -1 with no text in the combo keeps the stored code; typed custom text matches no
                // entry, comes back as -1 and is stored as entered; another index that is out of
                // range leaves the code empty and clears the field.
                if (Integer.valueOf(-1).equals(value) && ((CCombo) this.cellEditor.getControl()).getText().isEmpty())
                {
                    ddlCode = field.getValue();
                }
                else if (Integer.valueOf(-1).equals(value) && this.cellEditor instanceof ComboBoxTextCellEditor)
                {
                    ddlCode = ((CCombo) this.cellEditor.getControl()).getText();
                }
                else
                {
                    // For example, with codes [A, B, C], index 2 stores "C".
                    ddlCode = this.ddlCodes.get((Integer) value);
                }
            } catch (Exception e) {
                MdLog.logInfo(field.getId());
            }
            field.setValue(ddlCode);
        }
        else
        {
            // Unchanged masked text restores the saved password; any other text replaces the
            // value.
            if (!"********".equals(value.toString()))
            {
                field.setValue(value.toString());
            }
            else
            {
                field.setValue(this.passwordValue);
            }
        }
        
        if (!field.isPassword())
        {
            MdLog.logInfo("editValue in setValue :" + this.editValue );
            MdLog.logInfo("    value in setValue :" + value );
        }
        // The whole table is redrawn before the dialog re-checks selections across the rows.
        this.dialog.getTableViewer().refresh();
        this.dialog.checkSelections();
                
        if (this.columnName != null) 
        {
     	    if (this.columnName.equals("MDOBJN")
    	        || this.columnName.equals("MDBNDT")
        	    || this.columnName.equals("MDPEP")
        	    || this.columnName.equals("MDOBJA"))
    	    {
            	// Restart the thread paused for the edit.
        		this.dialog.freeThread();
            	// The confirm button is enabled only after a non-empty MDOBJN entry; an empty one
            	// leaves the button as it is.
            	if (this.columnName.equals("MDOBJN") && value != null && !value.equals(""))
            	{
            		this.dialog.enableConfirmButton(true);
            	}
    	    }
        } 
    }
}
