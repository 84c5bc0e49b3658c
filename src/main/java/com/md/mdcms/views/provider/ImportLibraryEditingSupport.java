package com.md.mdcms.views.provider;

import com.md.mdcms.MdConstants;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdStore;
import com.md.mdcms.controller.ContentAssistController;
import com.md.mdcms.dialogs.ImportLibraryDialog;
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
 * This class provides the celleditors, if a cell in the table is enabled. The
 * type of celleditor determines its type according to the MdObject column
 */
public class ImportLibraryEditingSupport extends EditingSupport implements
		MdConstants {

	// "static" indicates, that instances of this class share the same LOG
	// object
	public static Logger LOG = LogManager
			.getLogger(ImportLibraryEditingSupport.class);

	private Table table;
	private TableViewer tableViewer;
	private String columnName;
	private String columnNameSave;
	private int columnIndex;
	private ImportLibraryDialog dialog;
	private Map<String, SelectItem> editorModel; // selectItems for combobox
	private List<String> ddlCodes;
	private String passwordValue;
	private CellEditor cellEditor;
	private String editValue;
	private boolean defaultEditable = false;

	public ImportLibraryEditingSupport(boolean defaultCharacter,
			TableViewer tableViewer, String columnName, int columnIndex,
			ImportLibraryDialog dialog) {
		super(tableViewer);
		this.defaultEditable = defaultCharacter;
		this.tableViewer = tableViewer;
		this.table = this.tableViewer.getTable();
		columnNameSave = columnName;
		this.columnName = columnName;
		this.columnIndex = columnIndex;
		this.dialog = dialog;
		switch (this.columnIndex) {
		
			default :
		}
	}

	public ImportLibraryEditingSupport(TableViewer tableViewer, int column,
			ImportLibraryDialog dialog) {
		super(tableViewer);
		this.tableViewer = tableViewer;
		this.table = this.tableViewer.getTable();
		columnIndex = column;
		this.dialog = dialog;
		switch (column) {
			default :
		}
	}

	/**
	 * check, if a Cell is editable according to column
	 */
	@Override
	protected boolean canEdit(Object element) {
		// With a column name the field is looked up by name in the fields map, otherwise by
		// position; a missing positional field makes the cell read-only.
		boolean canEdit;
		IModel model = (IModel) element;
		if (columnName != null) {
			// broadcast selected columnName to the dialog
			dialog.setSelectedColumnName(columnName);
			if (columnName.equals("MDOBJN") && model.getFieldsField(columnName).canEdit()) {
				// Editing an editable MDOBJN cell interrupts the dialog thread; setValue, or a
				// cancelled edit, frees it again, so these calls are meant to pair up.
				dialog.interruptThread();
			}
			canEdit = model.getFieldsField(columnName).canEdit();
		} else {
			if (model.getField(columnIndex) != null)
				{
				canEdit = model.getField(columnIndex).canEdit();}
			else
				{canEdit=false;}
		}
		return canEdit;
	}

	/**
	 * setup the celleditors according to column
	 */
	@Override
	protected CellEditor getCellEditor(Object element) {
		Integer sessionId = dialog.getModel().getSessionId();
		// A fresh text editor is the default, and editorModel is reset so getValue and setValue do
		// not treat a non-list cell as a list from an earlier edit.
		cellEditor = new TextCellEditor(table);
		editorModel = null;
		if (element instanceof Model) {
			IModel model = (IModel) element;
			// get the field to edit from the row to setup the celleditors
			Field field = model.getField(columnIndex);
			String fieldType = field.getType();

			// Type codes: A is text or password, B checkbox, L drop-down list, N numeric; unknown
			// types keep the plain text editor.
			if ("A".equals(fieldType)) { // text or password,
											// editor already
											// default
				// limit the length of the text
				((Text) cellEditor.getControl()).setTextLimit(field.getLength());
				// use subscribed listener on Control to get contentassist
				((Text) cellEditor.getControl()).setData("fieldName", field.getId());
				IModel modelForContentAssist = model;
				List<Field> l = model.getFieldList();
				Iterator<Field> it = l.iterator();
				while (it.hasNext()) {
					Field f = it.next();
					// Copies every row field into the fields map by id so content assist can find
					// them; modelForContentAssist is the same object, so the row's own map is
					// changed.
					modelForContentAssist.getFields().put(f.getId(), f);
				}
				ContentAssistController.attachContentAssistAdapter(
						(Text) cellEditor.getControl(), field.getId(),
								dialog.getModel(), modelForContentAssist, tableViewer,
										false);
			} else if ("B".equals(fieldType)) { // checkbox
				cellEditor = new CheckboxCellEditor(table, SWT.CHECK);
			} else if ("L".equals(fieldType)) { // ddl
				// Both list editors work with the position in getDdlValues, which is mapped to a
				// stored code through ddlCodes.
				SelectItemData sid = MdStore.getDdl(sessionId, field);
				if(sid.isWithCustomValue()){
				    cellEditor = new ComboBoxTextCellEditor(
                            table,
                            sid.getDdlValues());
				    editorModel = sid.getSelectItems();
                    ddlCodes = sid.getDdlCodes();
				} else {
				    cellEditor = new ComboBoxCellEditor(
				            table,
				            sid.getDdlValues());
	                editorModel = sid.getSelectItems();
	                ddlCodes = sid.getDdlCodes();
				}
			} else if ("N".equals(fieldType)) { // numeric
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
	 * get the fields value from Model for showing it in a Cell
	 */
	@Override
	protected Object getValue(Object element) {
		IModel model = (IModel) element;
		Field listField = model.getField(columnIndex);
		Field field = model.getFields().get(listField.getId());
		// editValue keeps the value before the edit so setValue can log old and new values
		// together for non-password fields.
		editValue = field.getValue();
		if (!field.isPassword())
			MdLog.logInfo("editValue in getValue :" + editValue);
		if ("B".equals(field.getType())) {
			return Boolean.parseBoolean(field.getValue());
		} else if (editorModel != null) {
			// A list cell takes the index of the stored code; an unknown code shows no entry, for
			// example code "X" missing from [A,B] gives index -1, and setValue keeps it when
			// nothing is chosen.
			if (ddlCodes.contains(field.getValue()))
				return ddlCodes.indexOf(field.getValue());
			else
				return -1;
		} else if (field.isPassword()) {
			// The real password is kept here and the mask is shown; setValue writes it back if the
			// mask comes back unchanged.
			passwordValue = field.getValue();
			return "********";
		}
		return field.getValue();
	}

	/**
	 * save the value from a Cell edit to the fields Map in Model
	 */
	@Override
	protected void setValue(Object element, Object value) {
		IModel model = (IModel) element;
		Field field = model.getField(columnIndex);
		String fieldName = field.getId();
		String ddlValue;
		boolean ddl = false;
		if ("B".equals(field.getType())) {
			field.setValue(String.valueOf(value));
			// "ALL" means: propagate the checkbox value to all selected
			// selections of this column in the table
			if (fieldName.startsWith("ALL")) {
				// A field named like "ALLSEL" passes its checkbox value to the column "SEL" on
				// every selected row.
				String fn = fieldName.replace("ALL", "");
				dialog.propagateToModel(fn, value.toString());
			} else {
				// deselect the other select fields of the row, if set to true
				if (value.equals(true)) {
					dialog.deselectSelectFields(model, fieldName);
				}
			}
		} else if (editorModel != null) {
			ddl = true;
			try {
				// An index that is out of range or not an Integer is logged; the code is kept while
				// the combo shows no text, else the text typed into a combo that allows custom
				// values is stored, or an empty code rather than failing.
				ddlValue = ddlCodes.get((Integer) value);
			} catch (Exception e) {
				MdLog.logInfo(field.getId());
				String text = ((CCombo) cellEditor.getControl()).getText();
				ddlValue = text.isEmpty() ? field.getValue() : cellEditor instanceof ComboBoxTextCellEditor ? text : "";
			}
			field.setValue(ddlValue);
		} else if (!"********".equals(value.toString())) {
			field.setValue(value.toString());
		} else {
			field.setValue(passwordValue);
		}
		if (!field.isPassword()) {
			MdLog.logInfo("editValue in setValue :" + editValue);
			MdLog.logInfo("    value in setValue :" + value);
		}
		// Refresh comes before checkSelections so that check runs after the table shows the new
		// value.
		dialog.getTableViewer().refresh(true);
		dialog.checkSelections();
		if (columnName != null) {
			if (columnName.equals("MDOBJN")){
				dialog.freeThread();
			}
		}

	}
}
