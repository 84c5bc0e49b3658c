/*
 * Provides the editing behaviour for one column of a JFace table whose rows are IModel objects,
 * choosing a text, checkbox or combo editor from the field type and converting between the stored
 * string value and the editor's value. getCellEditor sets cellEditor, editorModel and ddlCodes,
 * which getValue and setValue then read for the same cell, so it must run before them. getValue
 * also keeps the real password in passwordValue, which setValue puts back when the mask is left
 * unchanged.
 */
package com.md.mdcms.views.provider;

import com.md.mdcms.MdConstants;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdStore;
import com.md.mdcms.controller.ContentAssistController;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Model;
import com.md.mdcms.views.IMdView;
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

public class MdCustomFieldsEditingSupport extends EditingSupport implements MdConstants{

	public static Logger LOG = LogManager.getLogger(MdCustomFieldsEditingSupport.class); // Debugging

	private Table table;
	private TableViewer tableViewer;
	private String columnName;
	private String columnNameSave;
	private int columnIndex;
	private IMdView view;
    /**
     * Non-null only when the last built editor was a combo; getValue and setValue use it as the
     * sign of a dropdown field.
     */
    private Map<String, SelectItem> editorModel;
    /**
     * Codes in the same order as the combo entries, so an entry index maps straight to its code.
     */
    private List<String> ddlCodes;
    /**
     * Real password held back while the editor shows the mask.
     */
    private String passwordValue;
    private CellEditor cellEditor;
    /**
     * Value read in getValue, kept only so setValue can log it.
     */
    private String editValue;
    private boolean defaultEditable = false;

	/**
	 * Giving a column name makes canEdit look the field up by name instead of by index.
	 */
	public MdCustomFieldsEditingSupport(boolean defaultEditable, TableViewer viewer, String columnName, int columnIndex, IMdView view) {
		super(viewer);
		this.defaultEditable = defaultEditable;
		this.tableViewer = viewer;
		this.table = tableViewer.getTable();
		this.columnNameSave = columnName;
		this.columnName = columnName;
		this.view = view;
		this.columnIndex = columnIndex;
		this.view = view;
		switch (columnIndex) {
		case 0:

			break;
		case 1:
			
			break;
		case 2:
			
			break;
		default:
			break;
		}

	}

	/**
	 * Leaves columnName null, so canEdit goes by columnIndex.
	 */
	public MdCustomFieldsEditingSupport(TableViewer viewer, int column, IMdView view) {
		super(viewer);
		this.tableViewer = viewer;
		this.table = tableViewer.getTable();
		this.columnIndex = column;
		this.view = view;
		switch (column) {
		case 0:

			break;
		case 1:
			
			
			break;
		case 2:
			
			break;
		default:
			break;
		}

	}

	
	/**
	 * With a name, the view is told the selected column before the field answers; by index, a
	 * missing field gives false.
	 */
	protected boolean canEdit(Object element) {
		IModel model = (IModel) element;

		if (columnName!=null) {
			view.setSelectedColumnName(columnName);
			return model.getFieldsField(columnName).canEdit();
		} else {
			if (model.getField(columnIndex)!=null) {
				return model.getField(columnIndex).canEdit();
			} else {
				return false;
			}
		}
	}

	protected CellEditor getCellEditor(Object element) {
		  Integer sessionId = view.getViewObject().getSessionId();
		  // The plain text editor stays for types other than A, B and L, and for elements that are
		  // not Model.
		  cellEditor = new TextCellEditor(table);
		  // Cleared so a combo from an earlier cell cannot make this cell act as a dropdown.
		  editorModel = null;
		  if (element instanceof Model) {
		   IModel model = (IModel) element;
		   Field field = model.getField(columnIndex);
		   String fieldType = field.getType();
		   if ("A".equals(fieldType)) {
		    ((Text)cellEditor.getControl()).setTextLimit(field.getLength());
		    Text text = (Text)cellEditor.getControl();
		    text.setData("fieldName", field.getId());
		    // Same object as model, so the loop puts each list field into the model's own map
		    // under its id.
		    IModel modelForContentAssist = model;
		    List<Field> singleFields = model.getFieldList();
          Iterator<Field> iterator = singleFields.iterator();
		    while( iterator.hasNext() ) {
		      Field singleField = iterator.next();
             modelForContentAssist.getFields().put(singleField.getId(), singleField);
          }
		    ContentAssistController.attachContentAssistAdapter(text, field.getId(), view.getViewObject(), modelForContentAssist, tableViewer, false);
		    
		   } else if ("B".equals(fieldType)) {
		    cellEditor = new CheckboxCellEditor(table, SWT.CHECK);
		   } else if ("L".equals(fieldType)) {
		    // The dropdown data comes from the store for this session and field; with custom
		    // values the combo also takes typed text.
		    SelectItemData sid = MdStore.getDdl(sessionId, field);
		    if (sid.isWithCustomValue()) {
		     cellEditor = new ComboBoxTextCellEditor(table, sid.getDdlValues());
		     editorModel = sid.getSelectItems();
		     ddlCodes = sid.getDdlCodes();
		    } else {
		     cellEditor = new ComboBoxCellEditor(table, sid.getDdlValues());
		     editorModel = sid.getSelectItems();
		     ddlCodes = sid.getDdlCodes();
		    }
		   } else if ("N".equals(fieldType)) {
		    
		   }
		  }

		  return cellEditor;
		 }

	protected Object getValue(Object element) {
		IModel model = (IModel) element;
		Field listField = model.getField(columnIndex);
		
		
		// Reads from the map by id; for an A field getCellEditor has put the list field itself
		// there.
		Field field = model.getFields().get(listField.getId());
		editValue = field.getValue();
		MdLog.logInfo("editValue in getValue :"+(field.isPassword() ? "********" : editValue));
		// parseBoolean gives false for null or any text but "true" in any case.
		if ("B".equals(field.getType())) {
			// should expect Boolean
			return Boolean.parseBoolean(field.getValue());
		}
		// Combos take an index: with codes [X, Y, Z] and stored "Y" the result is 1.
		if (editorModel!=null) {
			if (ddlCodes.contains(field.getValue())) {
				return ddlCodes.indexOf(field.getValue());
			} else {
				// A value missing from ddlCodes shows no entry, and setValue keeps it when
				// nothing is chosen.
				return -1;
			}
		}
		if (field.isPassword()) {
			// keep the real value and show a mask in the editor
			passwordValue = field.getValue();
			return "********";
		}
		
		return field.getValue(); // should expect String


	}

	protected void setValue(Object element, Object value) {
		IModel model = (IModel) element;
		// Writes to the list field by index, while getValue read from the map by id.
		Field field = model.getField(columnIndex);
		boolean ddl = false;
		
		String fieldName = field.getId();
		String fieldType = field.getType();

		if ("B".equals(field.getType())) {
			field.setValue(String.valueOf(value));
			// replace drops every "ALL" in the name, so "ALLFOO" sets FOO through the view; other
			// checkboxes let the view update related fields.
			if (fieldName.startsWith("ALL")) {
				String fn = fieldName.replace("ALL", "");
				view.propagateToModel(fn, value.toString());
			} else {
				if (value.equals(true)) {
					view.deselectSelectFields(model , fieldName, "true");
				} else {
					view.deselectSelectFields(model , fieldName, "false");
				}				
			}
		} else if (editorModel!=null) {
			ddl = true;
            String ddlCode;
            try {
               // An index outside ddlCodes keeps the stored value when the combo shows no text;
               // -1 for typed text that matches no entry stores that text in a combo that takes
               // custom values, and an empty code otherwise.
               int index = (Integer) value;
               // With three codes, index 2 stores the third code; -1 falls to comboText.
               ddlCode = index >= 0 && index < ddlCodes.size() ? ddlCodes.get(index) : comboText(field.getValue());
            }
            catch (Exception e) {
               MdLog.logInfo(field.getId());
               ddlCode = "";
            }
			field.setValue(ddlCode);


		} else {
			// an unchanged mask restores the stored password
			if (!"********".equals(value.toString())) {
				field.setValue(value.toString());
			} else {
				field.setValue(passwordValue);
			}
		}
		MdLog.logInfo("editValue in setValue :"+(field.isPassword() ? "********" : editValue));
		MdLog.logInfo("    value in setValue :"+(field.isPassword() ? "********" : value));
		// Refreshes the whole viewer so values set through propagation or deselection show too.
		view.getTableViewer().refresh(true);
	}

	/**
	 * Empty combo text keeps the stored value; otherwise typed text is kept only by a combo that
	 * takes custom values.
	 */
	private String comboText(String storedValue) {
		String text = ((CCombo) cellEditor.getControl()).getText();
		return text.isEmpty() ? storedValue : cellEditor instanceof ComboBoxTextCellEditor ? text : "";
	}




}
