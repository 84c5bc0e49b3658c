package com.md.mdcms.views.provider;

import com.md.mdcms.DateTimeUtil;
import com.md.mdcms.MdConstants;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdStore;
import com.md.mdcms.MdUtil;
import com.md.mdcms.controller.ContentAssistController;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Model;
import com.md.mdcms.validation.FieldValidator;
import com.md.mdcms.views.MdCustomFieldsForTaskTypesView;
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
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;

/**
 * EditingSupport-implementation.<br>
 * This implementation works when the domain-object is an IModel.<br>
 * this implementation is used by custom fields dialog
 * 
 */
public class MdTaskFieldsForCustTypeEditingSupport extends
		EditingSupport implements MdConstants {

	/**
	 * Columns 0 to 2 hold one field per column; column 3 and up is the value column, whose type,
	 * length and decimals come from the row's MDFLDT, MDFLDL and MDFLDD fields.
	 */
	public static Logger LOG = LogManager.getLogger(MdTaskFieldsForCustTypeEditingSupport.class);
	private Table table;
	private TableViewer tableViewer;
	private String columnName;
	/**
	 * Set only by the column-name constructor; the column-number constructor leaves columnName
	 * null, so canEdit then falls back to the field at columnIndex.
	 */
	private String columnNameSave;
	private int columnIndex;
	/** backreference to view **/
	private MdCustomFieldsForTaskTypesView view;
	/**
	 * holds the selectItems for the table when using the EditingSupport for
	 * ddl-editing. If set, the cell is a ddl-cell and the right ddl-code is
	 * taken out of the {@link #ddlCodes}-list.
	 */
	private Map<String, SelectItem> editorModel;
	/**
	 * Position in this list matches the combo item index: the editor returns an index and setValue
	 * maps it back to a code here.
	 */
	private List<String> ddlCodes;
	/**
	 * Written back in setValue when the editor returns the asterisk mask, so an untouched password
	 * keeps its value; getValue assigns it when it shows the mask.
	 */
	private String passwordValue;
	private CellEditor cellEditor;

	/**
	 * Value read when editing starts, kept only for logging in setValue.
	 */
	private String editValue;
	private boolean defaultEditable = false;
	private SelectItemData sid;
	/** Field-Element of the active cell **/
	private Field activeElement;

	/**
	 * Constructor when called for fixed columns (field-record)
	 * 
	 * @param defaultEditable
	 *            true if viewer is the default table, otherwise false
	 * @param viewer
	 *            the data-viewer from the table-tree
	 * @param columnName
	 *            the name of the column
	 * @param columnIndex
	 *            the index of the column
	 * @param view
	 *            reference to gui
	 */
	public MdTaskFieldsForCustTypeEditingSupport(boolean defaultEditable,TableViewer viewer, String columnName,
			int columnIndex, MdCustomFieldsForTaskTypesView view) {
		super(viewer);
		this.defaultEditable = defaultEditable;
		this.tableViewer = viewer;
		this.table = tableViewer.getTable();
		this.columnNameSave = columnName;
		this.columnName = columnName;
		this.view = view;
		this.columnIndex = columnIndex;
		switch (columnIndex) {
		case 3:
			break;
		}

	}

	/**
	 * Constructor
	 * 
	 * @param viewer
	 *            the data-viewer from the table-tree
	 * @param column
	 *            the columnNr
	 */
	public MdTaskFieldsForCustTypeEditingSupport(TableViewer viewer, int column,
			MdCustomFieldsForTaskTypesView view) {
		super(viewer);
		this.tableViewer = viewer;
		this.table = tableViewer.getTable();
		this.columnIndex = column;
		this.view = view;
		switch (column) {
		case 3:
			break;
		}


	}

	/**
	 * Determines if cell is editable. This is determined by the field itself.
	 * In case of a long field name (<b>INDEX >= 3</b> and field name) this is
	 * determined by the field-property. A field has 3 modes: visible, editable
	 * and mandatory.
	 * 
	 * @param element
	 *            the field-element
	 * @return true if field is editable, otherwise false
	 * @see {@link Field#canEdit()}
	 */
	protected boolean canEdit(Object element) {
		// Editability depends on the row's Field flags, not the column, so one row can mix
		// editable and read-only cells.
		IModel modelObject = (IModel) element;

		if (columnName != null) {
			// Tells the view which column is being edited before the answer is returned, so this
			// runs even for cells that turn out not editable.
			view.setSelectedColumnName(columnName);
			if (columnName.equals("MDFLDV3")
					&& modelObject.getFieldValue("MDFLDT").equals("U")) {
				Field field = modelObject.getFieldsField("MDFLDV");
				String urlString = field.getValue();
				MdUtil.openWebBrowser(urlString);
			} else
			   if (columnName.equals("MDOBJA")) {
			    
			}
			return (modelObject.getFieldsField(columnName).canEdit());
		}
		if (modelObject.getField(columnIndex) != null) {
			return modelObject.getField(columnIndex).canEdit();
		}
		return false;
	}

	/**
	 * returns the matching CellEditor according to the fieldtype (mdfldt).
	 * There are 3 basic CellEditor: TextCellEditor, ComboBoxCellEditor and
	 * CheckboxCellEditor. Additional special type: CalendarCellEditor.
	 * 
	 * @param element
	 *            - the field element/model
	 */
	protected CellEditor getCellEditor(Object element) {
		// Builds a new editor on each call, so type and limits always follow the row being edited;
		// a text editor is the default for unknown types.
		Integer sessionId = view.getViewObject().getSessionId();
		this.cellEditor = new TextCellEditor(this.table);
		// Cleared first so getValue and setValue only treat the cell as a drop-down when this call
		// built one.
		editorModel = null;
		if (element instanceof Model) {
			IModel model = (IModel) element;
			Field field = model.getField(columnIndex);
            String fieldType = field.getType();
           
            // Columns 1 and 2 carry no length field, so 10 is their text limit.
            int fieldLength = 10;// for columnIndex 1 or 2 - we need a default length
            activeElement = field;
			String fieldId = field.getId();
			if(columnIndex == 3){
				fieldId = model.getFieldValue("MDFLDN");
				fieldType = model.getFieldValue("MDFLDT");
				// MDFLDL and MDFLDD must hold whole numbers; anything else throws
				// NumberFormatException here, before any editor is returned.
				fieldLength = Integer.parseInt(model.getFieldValue("MDFLDL"));
				// The field takes the row's type, length and decimals so FieldValidator below
				// checks against them.
				field.setType(fieldType);
				field.setLength(fieldLength);
				field.setDecimals(Integer.parseInt(model.getFieldValue("MDFLDD")));
			}
			boolean contentAssist = false;

			if (columnIndex == 3) {
				table.getColumn(columnIndex).setWidth(300);
			}
			if("A".equals(fieldType)){
				Text text =(Text)cellEditor.getControl();
				
				((Text) cellEditor.getControl()).setTextLimit(fieldLength);
				text.setData("fieldName", field.getId());
				/**
				 * now allow content assist for name
				 */
				IModel modelForContentAssist = model;
				/** Create linkMap for all basic (formdefinition) fields of this one single but important model **/
				List<Field> singleFields = model.getFieldList();
				// Copies every field of the row into the model's field map so content assist can
				// look up sibling fields by id.
				for (Field singleField : singleFields) {
					modelForContentAssist.getFields().put(singleField.getId(), singleField);
				}
				// When content assist attaches, the validator and closing listener below are
				// skipped.
				contentAssist = ContentAssistController.attachContentAssistAdapter(text, fieldId, view.getViewObject(), modelForContentAssist, tableViewer, false);
			}
            else if("P".equals(fieldType)){
            	Text text =(Text)cellEditor.getControl();

            	((Text) cellEditor.getControl()).setTextLimit(fieldLength);
            	text.setData("fieldName", field.getId());
            	/**
            	 * now allow content assist For password editors 
            	 */
            	IModel modelForContentAssist = model;
            	/** Create linkMap for all basic (formdefinition) fields of this one single but important model **/
            	List<Field> singleFields = model.getFieldList();
            	for (Field singleField : singleFields) {
            		modelForContentAssist.getFields().put(singleField.getId(), singleField);
            	}
            	contentAssist = ContentAssistController.attachContentAssistAdapter(text, field.getId(), view.getViewObject(), modelForContentAssist, tableViewer, false, fieldType);
            }
            else if("B".equals(fieldType)){
                cellEditor = new CheckboxCellEditor(this.table,SWT.CHECK);
            }
            else if("L".equals(fieldType)){
            	Field ddlField = new Field(fieldId,"");
                ddlField.setCustom(true);
            	// The drop-down is looked up by the row's MDFLDN name with an empty value, marked
            	// custom.
            	sid = MdStore.getDdl(sessionId, ddlField);
                // With custom values allowed, free text can be typed besides the listed entries.
                if(sid.isWithCustomValue()){
                    cellEditor = new ComboBoxTextCellEditor(this.table, sid.getDdlValues());
                    editorModel = sid.getSelectItems();
                    ddlCodes = sid.getDdlCodes();
                }
                else{
                    cellEditor = new ComboBoxCellEditor(this.table, sid.getDdlValues());
                    editorModel = sid.getSelectItems();
                    ddlCodes = sid.getDdlCodes();
                }
            }
            else if("N".equals(field.getType())){
            	Text control = (Text) cellEditor.getControl();
            }
            else if("D".equals(fieldType)){
                Text text = (Text) cellEditor.getControl();
                /** add space as separator for two digits year **/
                text.setTextLimit(fieldLength+2);
                String dateFormat = MdStore.getDateFormat(sessionId);
                // Replaces the text editor, so the limit just set applies to an editor that is not
                // returned.
                cellEditor = new CalendarCellEditorOld(table, dateFormat, view);
            }
   		    else if("T".equals(fieldType)){
                Text text = (Text) cellEditor.getControl();
                // Same two-character allowance as dates, for the time separators.
                text.setTextLimit(fieldLength+2);
             }

			if(contentAssist == false){
				/**
				 * no validator when field is bound to content assist
				 */
				FieldValidator cellValidator = new FieldValidator(sessionId, field);
				cellEditor.setValidator(cellValidator);
				cellEditor.addListener(new MdTaskFieldsForCustTypeEditingSupportClosure(this));

			}
		}
		return cellEditor;
	}

	protected Object getValue(Object element) {
		Integer sessionId = view.getViewObject().getSessionId();
		IModel model = (IModel) element;
		Field field = model.getField(columnIndex);
		String fieldName = field.getId();
		
		editValue = field.getValue();
		MdLog.logInfo("editValue in getValue :"+editValue);

		// Columns below 3 only return a value for checkboxes; other types give null.
		if (columnIndex < 3) {
			if ("B".equals(field.getType())) {
                return Boolean.parseBoolean(field.getValue());
			}
		} 
		else {
			/**
			 * long fieldname
			 */
			String fieldType = model.getFieldValue("MDFLDT");
			if ("B".equals(fieldType)) {
				return Boolean.parseBoolean(field.getValue());
			} 
			if(editorModel != null){
                if(ddlCodes.contains(field.getValue())){
                    // Combo editors work with item indexes, so the stored code becomes its
                    // position; an unknown code selects no entry, which setValue keeps when
                    // nothing is chosen.
                    return ddlCodes.indexOf(field.getValue());
                }
                return -1;
            }
			if ("T".equals(fieldType)) {
				return DateTimeUtil.convertTimeToExtern(field, sessionId);
			}
			if ("D".equals(fieldType)) {
				String dateFormat =MdStore.getDateFormat(sessionId);
				// An empty date shows the date format pattern as placeholder text; setValue turns
				// that pattern back into an empty value.
				if ("".equals(field.getValue())) {
					return dateFormat;
				}
				String dateValue = DateTimeUtil.convertDateToExtern(field.getValue(), sessionId);
				return dateValue;
			}
			if(editorModel != null){
                if(ddlCodes.contains(field.getValue())){
                    return ddlCodes.indexOf(field.getValue());
                }
                return -1;
            }
			if (field.isPassword()) {
				/**
				 * show password asterisks in cellEditor 
				 */
				passwordValue = field.getValue();
				return "********";
			}
			return field.getValue();

		}
		return null;
	}

	protected void setValue(Object element, Object value) {
		Integer sessionId = view.getViewObject().getSessionId();
		String dateFormat =MdStore.getDateFormat(sessionId);

		IModel model = (IModel) element;
		Field field = model.getField(columnIndex);

		String fieldName = field.getId();
		String fieldType = field.getType();


		if (columnIndex < 3) {
			if ("B".equals(field.getType())) {
				field.setValue(String.valueOf(value));
				
				/**
				 * save value of each checkbox in model and propagate value to all children
				 */
				
				if(fieldName.startsWith("ALL")){
				    String fn = fieldName.replace("ALL", "");
				    view.propagateToModel(fn, value.toString());
				}
				else
				if(value.equals(true)){
				        view.deselectSelectFields(model, fieldName, "true");
				}
				else{
				        view.deselectSelectFields(model, fieldName, "false");
					}
			} 

			
		} 
		else {
			/**
			 * edit field outer right -> mdfldn, mdfldl, mdfldt
			 */

			fieldName = model.getFieldValue("MDFLDN");
			fieldType = model.getFieldValue("MDFLDT");
			// This tests the field's own type, set from MDFLDT in getCellEditor, unlike the other
			// branches that read MDFLDT again.
			if ("B".equals(field.getType())) {
				field.setValue(String.valueOf(value));
			} else
 			if ("T".equals(fieldType)) {
				field.setFormatedValue(value.toString());
				/** convert spinner value (with am-pm) to 24 hour value to store in db **/
				field.setValue(DateTimeUtil.convertTimeToIntern(field, sessionId));
				
				
			} else if ("D".equals(fieldType)) {
				if (value.toString().equals(dateFormat)) {
					field.setValue("");
				} else {

					field.setValue(DateTimeUtil.convertDateToIntern(value.toString(), sessionId));
				}

			} else if ( editorModel !=null ) {
				String ddlCode;
				try{ 
					// A null, non-integer or out-of-range index lands in the catch and keeps the
					// code while the combo shows no text, else stores the text typed into a combo
					// that allows custom values, or an empty code.
					ddlCode = ddlCodes.get((Integer)value);
				}
				catch(Exception e){
					MdLog.logInfo(field.getId());
					String text = ((CCombo) cellEditor.getControl()).getText();
					ddlCode = text.isEmpty() ? field.getValue() : cellEditor instanceof ComboBoxTextCellEditor ? text : "";
				}
				field.setValue(ddlCode);
			}
			else {
				// Any value other than the mask replaces the field value.
				if(!"********".equals(value.toString())){
					  field.setValue(value.toString());
				}

				/**
				 * if it is a password just write back the received old value
				 */
				else{
					field.setValue(passwordValue);
				}
			}
		}
		MdLog.logInfo("editValue in setValue :"+editValue);
		MdLog.logInfo("    value in setValue :"+value);
		/**
		 * control flags are described in model and field
		 */
		view.getTableViewer().refresh(true);
		view.checkSelections();

		if (columnName != null && columnName.equals("MDOBJA")) {
			
		}
		// Cleared so applyCellEditorValueToField has no cell to write to until the next
		// getCellEditor call.
		activeElement = null;
	}
	/**
	 * applies the value from the celleditor to the field of the active cell
	 */
	public void applyCellEditorValueToField(){
		Integer sessionId = view.getViewObject().getSessionId();
		String dateFormat =MdStore.getDateFormat(sessionId);
		try{

			if (this.cellEditor.getClass().getSimpleName().startsWith("CalendarCellEditor")) {


				if (this.cellEditor instanceof CalendarCellEditorOld) {
					CalendarCellEditorOld calCellOld = (CalendarCellEditorOld) this.cellEditor;
					String dateExtern = calCellOld.getDateToReturn();
					String dateIntern = "";

					// The date pattern itself means no date chosen and is stored as an empty
					// value.
					if (!dateExtern.equals(dateFormat)) {
						dateIntern = DateTimeUtil.convertDateToIntern(dateExtern, sessionId);
					}
					activeElement.setValue( dateIntern );
				}


			}
			else{
				// DDL value
				if(this.cellEditor instanceof ComboBoxCellEditor ){
					// Combo editors return an index; it is mapped to the drop-down code from the
					// last getCellEditor call.
					activeElement.setValue((String) sid.getDdlCodes().get(Integer.parseInt(cellEditor.getValue().toString())));
				}
				else{
					activeElement.setValue(this.cellEditor.getValue().toString());
				}
			}
		}catch( Exception e ){
			MdLog.logError(LOG, "applyCellEditorValue not successfull. cellEditor: "+cellEditor.getClass(), e);
		}
	}

	/**
	 * Static accessors for the view and editor, used from outside this class such as the closure
	 * listener.
	 */
	static MdCustomFieldsForTaskTypesView access$0(MdTaskFieldsForCustTypeEditingSupport support) {
		return support.view;
	}

	static CellEditor access$1(MdTaskFieldsForCustTypeEditingSupport support) {
		return support.cellEditor;
	}

}
