/*
 * Supplies the cell editor, the initial value and the write-back for one column of the status
 * transition table, choosing the editor by the row field's type code: "A" gets a length-limited
 * text box with content assist, "B" a checkbox, "L" a drop-down built from the session's list
 * data, and anything else a plain text box. getCellEditor stores the chosen editor, its item map
 * and its code list in fields that getValue and setValue then read, so it has to run first for
 * each edit. getValue also keeps a password before masking it, so that setValue can put it back.
 * Every stored change refreshes the view's table viewer.
 */
package com.md.mdcms.views.provider;

import com.md.mdcms.MdConstants;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdStore;
import com.md.mdcms.controller.ContentAssistController;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Model;
import com.md.mdcms.views.MdStatusTransitionsSelectionView;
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

public class MdStatusTransitionsEditingSupport extends EditingSupport implements MdConstants {
	public static Logger LOG=LogManager.getLogger(MdStatusTransitionsEditingSupport.class);
    private TableViewer  tableViewer;
    private Table        table;
    private String       columnName;
    private String       columnNameSave;
    private int          columnIndex;
    private MdStatusTransitionsSelectionView view;
    /**
     * Only whether this is null is tested: non-null means the last editor built was a combo.
     */
    private Map<String, SelectItem> editorModel;
    /**
     * Codes in the same order as the combo's display values, so a combo index maps to the code at
     * that position.
     */
    private List<String> ddlCodes;
    /**
     * Real password kept while the cell shows the mask; it is set in getValue and read in
     * setValue.
     */
    private String passwordValue;
    private CellEditor   cellEditor;
    /**
     * Value read by getValue, kept only for the log lines in setValue.
     */
    private String editValue;
    private boolean      defaultEditable = false;

    public MdStatusTransitionsEditingSupport(boolean defaultEditable, TableViewer viewer, String colName, int colIndex, MdStatusTransitionsSelectionView view) {
        super(viewer);
        this.defaultEditable = defaultEditable;
        this.tableViewer = viewer;
        table = tableViewer.getTable();
        this.columnNameSave = colName;
        this.columnName = colName;
        this.view = view;
        this.columnIndex = colIndex;
        this.view = view;
        switch (colIndex) {
        case (-1):
            break;
        case 0:
            break;
        default:
        }
    }
    public MdStatusTransitionsEditingSupport(TableViewer viewer, int colIndex, MdStatusTransitionsSelectionView view) {
        super(viewer);
        this.tableViewer = viewer;
        table = tableViewer.getTable();
        this.columnIndex = colIndex;
        this.view = view;
        switch (colIndex) {
        case (-1):
            break;
        case 0:
            break;
        case 1:
            break;
        case 2:
            break;
        default:
        }
    }
    /**
     * With a column name, the field is found by name and the view is told which column is being
     * edited. Without one (the index-only constructor leaves it null), the field at the column
     * index decides, and a missing field makes the cell read-only.
     */
    protected boolean canEdit(Object element) {
        IModel tc = (IModel)element;
        if (columnName != null) {
        	view.setSelectedColumnName(columnName);
            return tc.getFieldsField(columnName).canEdit();
        } else {
            if (tc.getField(columnIndex) != null) {
                return (tc.getField(columnIndex)).canEdit();
            } else {
                return false;
            }
        }
    }
    protected CellEditor getCellEditor(Object element) {
        Integer sessionId = view.getViewObject().getSessionId();
        // The text editor is the default, and editorModel is cleared so that a combo from an
        // earlier cell does not make getValue and setValue treat this cell as a list. Elements
        // that are not Model keep the text editor.
        cellEditor = new TextCellEditor(table);
        editorModel = null;
            if  (element instanceof Model) {
            	IModel tc = (IModel)element;
            	Field field = tc.getField(columnIndex);
            	String fieldType = field.getType();
            	if ("A".equals(fieldType)) {
            		((Text) cellEditor.getControl()).setTextLimit(field.getLength());
            		// The control is tagged with the field id, and every field of the row's list
            		// is put into its id map so that content assist can reach each field by id. A
            		// later field with the same id replaces an earlier one.
            		Text t = (Text) cellEditor.getControl();
            		t.setData("fieldName", field.getId());
            		IModel tc1 = tc;
            		List<Field> ll = tc.getFieldList();
                    Iterator iter = ll.iterator();
                    while (iter.hasNext()) {
                        Field fields1 = (Field)iter.next();
                        tc1.getFields().put(fields1.getId(),fields1);
                    }
                    ContentAssistController.attachContentAssistAdapter(t, field.getId(),view.getViewObject(), tc1, tableViewer,false);
            	}
            	else if ("B".equals(fieldType)) {
                    cellEditor = new CheckboxCellEditor(table, SWT.CHECK);
            	}
            	else if ("L".equals(fieldType)) {
                    // Both combo kinds get the same values, codes and items. The custom-value kind
                    // also accepts typed text that is not in the list.
                    SelectItemData sid = MdStore.getDdl(sessionId, field);
            		if (sid.isWithCustomValue()) {
                        cellEditor = new ComboBoxTextCellEditor(table, sid.getDdlValues());
                        editorModel = sid.getSelectItems();
                        ddlCodes = sid.getDdlCodes();
            		}
            		else {
                        cellEditor = new ComboBoxCellEditor(table, sid.getDdlValues());
                        editorModel = sid.getSelectItems();
                        ddlCodes = sid.getDdlCodes();
            		}
            	}
            }
        return cellEditor;
    } // end of getCellEditor
    protected Object getValue(Object element) {
    	IModel tc = (IModel)element;
    	Field listField = tc.getField(columnIndex);
        // The value is read from the id map, the same map the "A" branch fills, rather than from
        // the list entry.
        Field field = tc.getFields().get(listField.getId());
        editValue = field.getValue();
        MdLog.logInfo("editValue in getValue :"+ (field.isPassword() ? "********" : editValue));
        if ("B".equals(field.getType())) {
        	// The checkbox editor works with a Boolean. Anything other than "true", ignoring case
        	// and including null, gives false.
        	return Boolean.parseBoolean(field.getValue());
        }
        else {
        	// A non-null editorModel means the last editor made was a combo, which works with an
        	// index. An unknown code shows no entry, index -1, and setValue keeps it when nothing
        	// is chosen.
        	if (editorModel != null) {
        		if (ddlCodes.contains(field.getValue())) {
        			return ddlCodes.indexOf(field.getValue());
        		}
        		else {
            		return -1;
        		}
        	}
        	else {
        		// The mask is shown in place of the password, and the real value is held for
        		// setValue.
        		if (field.isPassword()) {
		    		passwordValue = field.getValue();
        			return "********";
        		}
        		else {
        			return field.getValue();
        		}
        	}
        }
    } // end of getValue
    protected void setValue(Object element, Object value) {
    	IModel tc = (IModel)element;
    	Field field = tc.getField(columnIndex);
    	String fieldName = field.getId();
        if ("B".equals(field.getType())) {
        	// The Boolean from the checkbox is stored as "true" or "false".
        	field.setValue(String.valueOf(value));
        	// An id starting with ALL marks a column-wide switch. Every "ALL" is removed from the
        	// id, so "ALLDONE" becomes "DONE", and the view applies the value under that name. Any
        	// other checkbox hands the row, its id and the value to the view's
        	// deselectSelectFields.
        	if (fieldName.startsWith("ALL")) {
        	    String fn = fieldName.replace("ALL","");
        	    view.propagateToModel(fn,value.toString());
        	} else {
        	    if (value.equals(true)) {
        	        view.deselectSelectFields(tc,fieldName, "true");
        	    } else {
        	        view.deselectSelectFields(tc,fieldName, "false");
        	    }
        	}        	
        }
        else {
        	if (editorModel != null) {
        		String ddlCode;
                try {
                	// -1 with no text in the combo keeps the stored code; a typed entry in a combo
                	// that allows custom values comes back as -1 and is stored as typed; another
                	// combo index outside the code list, or one that is not an Integer, stores an
                	// empty code and logs the field id.
                	ddlCode = ddlCodes.get((Integer) value);
                } 
                catch (Exception e) {
                	MdLog.logInfo(field.getId());
                	String text = ((CCombo) cellEditor.getControl()).getText();
                	ddlCode = text.isEmpty() ? field.getValue() : cellEditor instanceof ComboBoxTextCellEditor ? text : "";
                }
        		field.setValue(ddlCode);
        	}
        	else {
        		// An unchanged mask means the password was not edited, so the value kept by
        		// getValue is written back. Any other text replaces the stored value.
        		if (!"********".equals(value.toString())) {
        			field.setValue(value.toString());
        		}
        		else {
        			field.setValue(passwordValue);
        		}
        	}
        }
        // Password fields log only the mask, never the old or new value.
        MdLog.logInfo("editValue in setValue :"+ (field.isPassword() ? "********" : editValue));
        MdLog.logInfo("    value in setValue :"+ (field.isPassword() ? "********" : value));

        // Refreshing with label updates redraws all rows, so that changes the view made to other
        // rows or fields show up.
        view.getTableViewer().refresh(true);
    } // end of setValue
}
