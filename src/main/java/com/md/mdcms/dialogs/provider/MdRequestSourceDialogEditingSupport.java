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
 *
 * The RequestSourceDialogEditingSupport enables the display of a fields
 * detail data in an editable JFace Grid. The grid contains the data and labels
 * of the actually available data fields as submitted in the method calls.
 *
 */
public class MdRequestSourceDialogEditingSupport extends EditingSupport
                                                 implements MdConstants {
    /**
     * Define a static logger variable so that it references the Logger
     * instance named "MdRequestSourceDialogEditingSupport".
     */
    static public Logger LOG = LogManager.getLogger(
           MdRequestSourceDialogEditingSupport.class);

	private Table table;
    private TableViewer tableViewer;
    private String columnName;
    private String columnNameSave;
    private int columnIndex;
    private IGridDialog dialog;

    private Map<String, SelectItem> editorModel;
    private List<String> ddlCodes;
    private String passwordValue;
    private CellEditor cellEditor;
    private String editValue;
    private boolean defaultEditable = false;
    
    /**
     * Constructs an instance of this editing support.
     *
     * @param defaultEditable default editable flag
     * @param viewer the table viewer on which editing will be performed 
     * @param columnName the name of this field
     * @param columnIndex the index of the column
     * @param dialog the GUI of this dialog
     */
    public MdRequestSourceDialogEditingSupport(boolean             defaultEditable,
                                        TableViewer         viewer,
                                        String              columnName,
                                        int                 columnIndex,
                                        IGridDialog         dialog) {
    	
        super(viewer);
        this.defaultEditable = defaultEditable;
        tableViewer = viewer;
        table = tableViewer.getTable();
        columnNameSave = columnName;
        this.columnName = columnName ;
        this.dialog = dialog;
        this.columnIndex = columnIndex;

        // Both branches of this switch are empty, so column 2 is handled exactly like any other
        // column.
        switch (columnIndex) {
            case 2 :                 
                break;
        }
    }

    /**
     * Constructs an instance of this editing support.
     *
     * @param viewer the table viewer on which editing will be performed 
     * @param column the index of the column
     * @param dialog the GUI of this dialog
     */
    public MdRequestSourceDialogEditingSupport(TableViewer 		viewer, 
                                        int             column,
                                        IGridDialog 	dialog) {

        // This constructor leaves columnName null, so canEdit and setValue look fields up by
        // column index and never touch the dialog's selected column or worker thread.
        super(viewer);
        
        tableViewer = viewer;
        table = tableViewer.getTable();
        columnIndex = column;
        this.dialog = dialog;

        switch (column) {
            case 2 : 
                break;
        }
    }

    @Override
    protected boolean canEdit(final Object element) {
        IModel model = (IModel) element;
        
        // prepare field name and field
        if (columnName != null) {
            // The dialog learns the selected column here, before the editor opens; for an editable
            // MDOBJA its thread is interrupted and is freed again in setValue or when the edit is
            // cancelled.
            dialog.setSelectedColumnName(columnName);
            if (columnName.equals("MDOBJA") && model.getFieldsField(columnName).canEdit()) {
                dialog.interruptThread();
            }

            // Assumes the field exists in the model under columnName; a missing field throws here
            // rather than returning false.
            return model.getFieldsField(columnName).canEdit();
            
        } else {
            // In index mode a missing field means the cell is read-only.
            if (model.getField(columnIndex) != null) {
                return model.getField(columnIndex).canEdit();
            } else {
                return false;
            }
        }
    }

    
    @Override
    protected CellEditor getCellEditor(Object element) {
    	// Read before any editor is built because the drop-down lookup in the "L" branch is keyed
    	// by session.
    	Integer sessionId = dialog.getModel().getSessionId();
        
        // A text editor is the default for any type not matched below, including "N" and elements
        // that are not Model instances.
        cellEditor = new TextCellEditor(table);
        // Cleared on every call because getValue and setValue use a non-null editorModel as the
        // sign that the current editor is a drop-down; a stale map would make text cells be read
        // as indices.
        editorModel = null;
        
        if (element instanceof Model) {
	        IModel model = (IModel) element;
	        Field field = model.getField(columnIndex);
	        String fieldType = field.getType();
	        if ("A".equals(fieldType)) {	            
	            ((Text) cellEditor.getControl()).setTextLimit(field.getLength());
	            Text text = (Text) cellEditor.getControl();
	            // Set field name on text control
	            text.setData("fieldName", field.getId());
	            
	            // WE HAVE TO LOAD ALL FIELDS!!!
	            IModel modelForContentAssist = (Model) model;
	            // Every field in the list is copied into the fields map under its id, so content
	            // assist sees the whole row and not only the fields loaded so far. Duplicate ids
	            // keep the last field.
	            List<Field> singleFields = model.getFieldList();
	            for (Iterator<Field> iterator = singleFields.iterator(); iterator.hasNext();) {
	                Field singleField = iterator.next();
	                modelForContentAssist.getFields().put(singleField.getId(), singleField);
	            }
	            
	            ContentAssistController.attachContentAssistAdapter(text, field.getId(), dialog.getModel(), modelForContentAssist, tableViewer, false );    
	            
	        } else if ("B".equals(fieldType)) {
	            // The style value 32 is passed to the checkbox editor unchanged.
	            cellEditor = new CheckboxCellEditor(table, SWT.CHECK);
	        } else if ("L".equals(fieldType)) {

	            SelectItemData sid = MdStore.getDdl(sessionId, field);
	            // Both variants keep the same codes list, so a selected index maps to a code the
	            // same way whether or not free text is allowed.
	            if (sid.isWithCustomValue()) {
	                cellEditor = new ComboBoxTextCellEditor(table, sid.getDdlValues());
	                editorModel = sid.getSelectItems();
	                ddlCodes = sid.getDdlCodes();

	            } else {
		            cellEditor = new ComboBoxCellEditor(table, sid.getDdlValues());
		            editorModel = sid.getSelectItems();
		            ddlCodes = sid.getDdlCodes();	                
	            }
	        
	        } else if ("N".equals(field.getType())) {
	            
	        }
        }

        if ("MDOBJA".equals(columnName)) {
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
        // Get object value
    	
        IModel model = (IModel) element;
        // The column's field only supplies the id; its value is read from the fields map, which
        // may hold a different Field instance under that id.
        Field listField   = model.getField(columnIndex);
        Field field  = model.getFields().get(listField.getId());
        
        // Kept for the log line below and for setValue, which keeps a value not in the list.
        editValue = field.getValue();
        
        MdLog.logInfo("editValue in getValue :" + editValue);
        
        if ("B".equals(field.getType())) {
            // Determine the checked state based on the string fields value.
            return Boolean.parseBoolean(field.getValue());
        } else if (editorModel != null) {
            // Drop-down editors work with indices into ddlCodes. A value that is not in the list
            // shows with no selection, index -1, and saving without a change keeps that value.
            if (ddlCodes.contains(field.getValue())) {
                return ddlCodes.indexOf(field.getValue());
            } else {
                return -1;
            }
        } else {
            // Passwords show a fixed mask. The real value is held in passwordValue so that
            // setValue can restore it if the mask comes back unchanged.
            if (field.isPassword()) {
                passwordValue = field.getValue();
                return "********";
            } else {
                return field.getValue();
            }
        }
    }
    
    @Override
    protected void setValue(Object element, Object value) {
        //Set object value

        IModel model = (IModel) element;

        // Unlike getValue, this writes straight to the field taken by column index, not to the
        // fields map entry.
        Field field = model.getField(columnIndex);
        String fieldName = field.getId();
        
        String fieldType = field.getType();
        if ("B".equals(fieldType)) {
            // Need to use String for proper control of field content
            field.setValue(String.valueOf(value));
            
            // deselect others, if one row has been selected
            if (fieldName.startsWith("ALL")) {
                // A field named "ALL"+X applies its checked state to field X across the model, for
                // example ALLSEL sets SEL.
                String fn = fieldName.replace("ALL", "");
                dialog.propagateToModel(fn, value.toString());
            } else {
                // Checking an ordinary checkbox asks the dialog to clear the other select fields,
                // so at most one stays checked; unchecking leaves the others as they are.
                if (value.equals(true)) {
                    dialog.deselectSelectFields(model, fieldName);
                }
            }
        } else if (editorModel != null && Integer.valueOf(-1).equals(value) && !ddlCodes.contains(editValue)
                && ((CCombo) cellEditor.getControl()).getText().isEmpty()) {
            // A value not in the list, left with no selection and no text, keeps the field's
            // current value.
        } else if (editorModel != null) {
            // Map the selected index to its code; an invalid selection keeps the stored code while
            // the combo shows no text, else stores the text typed into a combo that allows custom
            // values, or an empty value.
            String ddlCode;
            try {
                // A value that is not an Integer, or an index outside the list, ends up here.
                ddlCode = ddlCodes.get((Integer) value);
            } catch (Exception e) {
                MdLog.logInfo(field.getId());
                String text = ((CCombo) cellEditor.getControl()).getText();
                ddlCode = text.isEmpty() ? field.getValue() : cellEditor instanceof ComboBoxTextCellEditor ? text : "";
            }
            field.setValue(ddlCode);

        } else {

            // If the mask comes back unchanged the held password is written back, so the field is
            // never set to the asterisks.
            if (!"********".equals(value.toString())) {
                field.setValue(value.toString());
            } else {
                field.setValue(passwordValue);
            }
        }

        // The refresh and selection check run after every edit, whatever the field type.
        dialog.getTableViewer().refresh(true);

        dialog.checkSelections();
        
        if (columnName != null) {
            // Pairs with the interrupt in canEdit, which releases the dialog thread held for
            // MDOBJA.
            if (columnName.equals("MDOBJA")) {
                dialog.freeThread();
            }
        }        
    }
}
