/*
 * Supplies the cell editors for one column of a JFace table and moves values between each row's
 * model fields and the editor. The viewer calls canEdit, then getCellEditor, then getValue and
 * finally setValue for a cell. canEdit may switch the working column name to an "ALL"-prefixed
 * field, and getCellEditor records combo codes in shared fields; the later calls depend on both.
 * setValue writes the edited value back, updates the view's selections, refreshes the table and
 * restores the column name.
 */
package com.md.mdcms.views.provider;

import com.md.mdcms.MdConstants;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdStore;
import com.md.mdcms.controller.ContentAssistController;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Model;
import com.md.mdcms.views.MdView;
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

public class MdSLIListViewEditingSupport_Save extends EditingSupport implements
		MdConstants
{

	public static Logger LOG = LogManager
			.getLogger(MdSLIListViewEditingSupport_Save.class);

	private Table table;
	private TableViewer tableViewer;
	/**
	 * The column name fixed at construction; columnName below is the working name that canEdit may
	 * prefix with "ALL" and setValue resets to this one.
	 */
	private String columnNameSave;
	private String columnName;
	private MdView view;
	/**
	 * Non-null only while the current editor is a combo; getValue and setValue branch on it, so
	 * getCellEditor must run for the same cell first.
	 */
	private Map<String, SelectItem> editorModel;
	/**
	 * Codes that run in parallel with the combo's display values: the combo index i stands for
	 * ddlCodes.get(i).
	 */
	private List<String> ddlCodes;
	/**
	 * The real password held while the editor shows the mask, so an unchanged mask can be written
	 * back as the original.
	 */
	private String passwordValue;
	private CellEditor cellEditor;
	/**
	 * The field value read at the start of an edit; it is only logged.
	 */
	private String editValue;
	/**
	 * Applies only to cells that fall back to the "ALL" field; it stays false unless the first
	 * constructor sets it.
	 */
	private boolean defaultEditable = false;

	public MdSLIListViewEditingSupport_Save(boolean p_defaultEditable, TableViewer viewer, String columnName,
			int columnIndex, MdView pview) {
		super(viewer);
		this.defaultEditable = p_defaultEditable;
		tableViewer = viewer;
		table = tableViewer.getTable();
		columnNameSave = columnName;
		this.columnName =  columnName;
		this.view = pview;

	}

	/**
	 * Leaves defaultEditable false, so cells that fall back to the "ALL" field are never editable.
	 */
	public MdSLIListViewEditingSupport_Save(TableViewer viewer, String columnName, MdView pview) {
		super(viewer);
		tableViewer = viewer;
		table = tableViewer.getTable();
		columnNameSave = columnName;
		this.columnName =  columnName;
		this.view = pview;

	}


	@Override
	protected boolean canEdit(Object element) {

		IModel model = (IModel) element;
		// Reset first, because an earlier canEdit may have left the "ALL" prefix in place with no
		// setValue after it.
		columnName = columnNameSave;
		if ( null != model.getFieldsField(this.columnName) ) {
			// The view learns the selected column only when the row has a field for the plain
			// name.
			view.setSelectedColumnName(columnName);
			return model.getFieldsField(this.columnName).canEdit();
		}
		else {
			// No field for this column: switch to the "ALL" variant until setValue restores it
			columnName = "ALL"+columnName;
			return defaultEditable && null != model.getFieldsField(this.columnName);
		}
	}


	@Override
	protected CellEditor getCellEditor(Object element) {

		Integer sessionId = view.getViewObject().getSessionId();

		// A text editor is the default, kept for "N", for unknown types and for non-Model rows;
		// editorModel is cleared so that a combo from an earlier cell cannot steer getValue or
		// setValue.
		cellEditor = new TextCellEditor(table);
		editorModel = null;

		if (element instanceof Model) {
			IModel model = (IModel) element;
			Field field = model.getFieldsField(this.columnName);
			String fieldType = field.getType();

			if ("A".equals(fieldType)) {
				((Text) cellEditor.getControl()).setTextLimit(field.getLength());
				Text text = (Text) cellEditor.getControl();
				text.setData("fieldName", field.getId());

				IModel modelForContentAssist = model;
				List<Field> singleFields = model.getFieldList();
				// Puts every listed field into the model's id-keyed map, so lookups by id, such as
				// content assist makes, find each of them.
				for (Iterator<Field> iterator = singleFields.iterator(); iterator
						.hasNext();) {
					Field singleField = iterator.next();
					modelForContentAssist.getFields().put(singleField.getId(), singleField);
				}

				ContentAssistController.attachContentAssistAdapter(text,
						field.getId(), view.getViewObject(), modelForContentAssist, this.tableViewer, false);



			}

			else if ("B".equals(fieldType)) {


				cellEditor = new CheckboxCellEditor(table, SWT.CHECK);
			} else if ("L".equals(fieldType)) {

				SelectItemData sid =  MdStore.getDdl(sessionId, field);

				// With custom values the combo also accepts typed text that is not in the list;
				// otherwise only listed entries can be picked. Both branches record the items and
				// codes for getValue and setValue.
				if ( sid.isWithCustomValue() ) {
					cellEditor = new ComboBoxTextCellEditor(table, sid.getDdlValues());
					editorModel= sid.getSelectItems();
					ddlCodes = sid.getDdlCodes();
				}
				else {
					cellEditor = new ComboBoxCellEditor(table, sid.getDdlValues());
					editorModel= sid.getSelectItems();
					ddlCodes = sid.getDdlCodes();
				}

			} else if ("N".equals(field.getType())) {

			}

		}

		return cellEditor;

	}

	@Override
	protected Object getValue(Object element) {

		IModel model = (IModel) element;
		Field listField = model.getFieldsField( this.columnName);

		// The value comes from the field stored under the list field's id in the model's map, not
		// from the list field itself.
		Field field =  model.getFields().get(listField.getId());
		editValue = field.getValue();
		MdLog.logInfo("editValue in getValue :"+(field.isPassword() ? "********" : editValue));

		// Checkbox editors take a Boolean, and combo editors take an index into ddlCodes. A code
		// not in the list shows no entry, index -1, and setValue keeps it when nothing is chosen.
		if ("B".equals(field.getType())) {
			return Boolean.parseBoolean(field.getValue());
		} else if (editorModel != null) {

			if ( ddlCodes.contains((field.getValue()))) {
				return ddlCodes.indexOf((field.getValue()));
			}
			else {
				return -1;
			}

		} else {

			// Only the mask reaches the editor; the real value waits in passwordValue.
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

		// Get model.
		IModel model = (IModel) element;
		Field field = model.getFieldsField( this.columnName);
		boolean ddl = false;





		String fieldName = field.getId();
		String fieldType = field.getType();


		// Update model.
		if ("B".equals(field.getType())) {

			field.setValue(String.valueOf(value));
			// For a field such as "ALLSEL" the prefix is removed and the "true" or "false" goes to
			// the view under "SEL".
			if ( fieldName.startsWith("ALL")) {
				String fn = fieldName.replace("ALL", "");
				view.propagateToModel(fn, value.toString());
			}
			else {
				// Checking a plain checkbox makes the view deselect the row's other select fields;
				// unchecking does nothing more.
				if (value.equals(true)) {
					view.deselectSelectFields(model, fieldName);
				}
			}
		} else if (editorModel != null) {

			ddl = true;

			 String ddlCode = "";
		        // A non-Integer value or an index outside ddlCodes, such as -1 from a combo with
		        // nothing chosen, is logged; the field keeps its value while the combo shows no text,
		        // else takes the text typed into a combo with custom values, or an empty string.
		        try {
		         			ddlCode =   ddlCodes.get((Integer) value );
		        }
		        catch (Exception e) {
		        	MdLog.logInfo(field.getId());
		        	String text = ((CCombo) cellEditor.getControl()).getText();
		        	ddlCode = text.isEmpty() ? field.getValue() : cellEditor instanceof ComboBoxTextCellEditor ? text : "";
		        }

			field.setValue(ddlCode);

		} else {
			// An unchanged mask means the password was not retyped, so the stored original is
			// written back.
			if (!"********".equals(value.toString())) {
				field.setValue(value.toString());
			}
			else {
				//Keep the original password
				field.setValue(passwordValue);
			}
		}



		MdLog.logInfo("editValue in setValue :"+(field.isPassword() ? "********" : editValue));
		MdLog.logInfo("    value in setValue :"+(field.isPassword() ? "********" : value));


		// The table is refreshed before the view checks selections; the column name is restored
		// last so the next canEdit starts from the saved name.
		view.getTableViewer().refresh(true);
		view.checkSelections();
		columnName = 	columnNameSave;


	}

}
