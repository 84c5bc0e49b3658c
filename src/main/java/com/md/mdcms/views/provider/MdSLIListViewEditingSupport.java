package com.md.mdcms.views.provider;

import com.md.mdcms.MdConstants;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdStore;
import com.md.mdcms.controller.ContentAssistController;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Model;
import com.md.mdcms.views.MdSourceListingForImportView;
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
 * MdSLIListViewEditingSupport Klasse zur Bearbeitung der selektieren Source-Felder
 * (Source-Listing for Import)
 */
public class MdSLIListViewEditingSupport extends EditingSupport implements MdConstants {
	/**
	 * Logger
	 */
	public static Logger LOG = LogManager.getLogger(MdSLIListViewEditingSupport.class);

	/**
	 * Tabelle in der die Felder angezeigt werden
	 */
	private Table table;
	/**
	 * TableViewer Viewer fuer die Tabelle
	 */
	private TableViewer tableViewer;
	private String columnNameSave;
	private String columnName;
	/**
	 * Master-View fuer die Infos zum ViewObject
	 */
	private MdSourceListingForImportView view;
	private Map<String, SelectItem> editorModel;
	private List<String> ddlCodes;
	/**
	 * Password-Felder werden bei Edit angezeigt wuerde aber geloescht, wenn es
	 * nicht gespeichert waere
	 */
	private String passwordValue;

	private CellEditor cellEditor;

	/**
	 * nur fuer das Debuggen
	 */
	private String editValue;

	private boolean defaultEditable = false;

	/**
	 * Erzeugt die Bearbeitungsunterstuetzung fuer eine Spalte
	 * 
	 * @param viewer
	 *            TableViewer
	 * @param columnName
	 *            java.lang.String
	 * @param indxViewColumn
	 *            int
	 */
	public MdSLIListViewEditingSupport(boolean defaultEditable, TableViewer viewer, String columnName, int indxViewColumn, MdSourceListingForImportView view) {
		super(viewer);
		this.defaultEditable = defaultEditable;
		this.tableViewer = viewer;
		this.table = tableViewer.getTable();
		this.columnNameSave = columnName;
		this.columnName = columnName;
		this.view = view;
	}

	/**
	 * Erzeugt die Bearbeitungsunterstuetzung fuer eine Spalte
	 * 
	 * @param viewer
	 *            TableViewer
	 * @param columnName
	 *            java.lang.String
	 */
	public MdSLIListViewEditingSupport(TableViewer viewer, String columnName, MdSourceListingForImportView view) {
		super(viewer);
		this.tableViewer = viewer;
		this.table = tableViewer.getTable();
		this.columnNameSave = columnName;
		this.columnName = columnName;
		this.view = view;
	}

	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.EditingSupport#canEdit(java.lang.Object)
	 */
	@Override
	protected boolean canEdit(Object element) {
		IModel model = (IModel) element;
		boolean canEdit = false;
		// falls das Feld gefunden wird untersuchen ob es bearbeitbar ist
		if (model.getFieldsField(columnName) != null) {
			view.setSelectedColumnName(columnName);
			// Editing this column pauses a view thread; setValue or a cancelled edit frees it
			// again, so the thread is only paused when the cell is editable.
			boolean editable = model.getFieldsField(columnName).canEdit();
			if (editable && columnName.equals("MDOBJA")) {
				view.interruptThread();
			}
			return editable;
		} else {
			// falls das Feld nicht gefunden wird untersuchen ob es global
			// bearbeitet werden soll
			columnName = "ALL" + columnName;
			if (model.getFieldsField(columnName) != null) {
				canEdit = model.getFieldsField(columnName).canEdit();
				view.setSelectedColumnName(columnName);
			}
			if (!canEdit) {
				// Without an editable global field the column name is restored at once, because no
				// setValue will follow to reset it.
				columnName = columnNameSave;
			}
			return canEdit;
		}

	}

	/**
	 * @see org.eclipse.jface.viewers.EditingSupport#getCellEditor(java.lang.Object)
	 * @param element
	 *            Object
	 * @return org.eclipse.jface.viewers.CellEditor
	 */
	@Override
	protected CellEditor getCellEditor(Object element) {
		Integer sessionId = view.getViewObject().getSessionId();
		this.cellEditor = new TextCellEditor(table);
		// The editor model is cleared on every edit; getValue and setValue take the list branch
		// only while it is non-null, so an old list must not carry over to a text or checkbox
		// cell.
		editorModel = null;

		if (element instanceof Model) {
			IModel model = (IModel) element;
			Field field = model.getFieldsField(columnName);
			String fieldType = field.getType();
			if ("A".equals(fieldType)) {
				((Text) this.cellEditor.getControl()).setTextLimit(field.getLength());
				Text text = (Text) this.cellEditor.getControl();
				text.setData("fieldName", field.getId());
				IModel modelForContentAssist = model;
				List<Field> singleFields = model.getFieldList();
				Iterator<Field> iterator = singleFields.iterator();
				// Copies every field of the list into the field map, so content assist can look up
				// the row's other fields by id.
				while (iterator.hasNext()) {
					Field singleField = iterator.next();
					modelForContentAssist.getFields().put(singleField.getId(), singleField);
				}
				ContentAssistController.attachContentAssistAdapter(text, field.getId(), this.view.getViewObject(), modelForContentAssist, tableViewer, false);
			} else if ("B".equals(fieldType)) {
				this.cellEditor = new CheckboxCellEditor(table, SWT.CHECK);
			} else if ("L".equals(fieldType)) {
				SelectItemData sid = MdStore.getDdl(sessionId, field);
				if (sid.isWithCustomValue()) {
					this.cellEditor = new ComboBoxTextCellEditor(table, sid.getDdlValues());
					editorModel = sid.getSelectItems();
					ddlCodes = sid.getDdlCodes();

				} else {
					this.cellEditor = new ComboBoxCellEditor(table, sid.getDdlValues());
					editorModel = sid.getSelectItems();
					ddlCodes = sid.getDdlCodes();
				}
			} else if ("N".equals(field.getType())) {
				// nummerisch ist hier vorbereitet ist aber bisher unterdrueckt
			}
		}
		if ("MDOBJA".equals(columnNameSave)) {
			cellEditor.addListener(new ICellEditorListener() {
				public void applyEditorValue() {
				}

				public void cancelEditor() {
					view.freeThread();
				}

				public void editorValueChanged(boolean oldValidState, boolean newValidState) {
				}
			});
		}
		return cellEditor;
	}

	/**
	 * @param element
	 *            Object
	 */
	@Override
	protected Object getValue(Object element) {
		IModel model = (IModel) element;
		Field listField = model.getFieldsField(columnName);
		Field field = model.getFields().get(listField.getId());
		editValue = field.getValue();
		// Passwords are masked in the log.
		MdLog.logInfo("editValue in getValue :" + (field.isPassword() ? "********" : editValue));
		if ("B".equals(field.getType())) {
			return Boolean.parseBoolean(field.getValue());
		} else if (this.editorModel != null) {
			// Combo editors work with an index into the code list; a value that is not among the
			// codes shows no entry, index -1, and setValue keeps it when nothing is chosen.
			if (this.ddlCodes.contains(field.getValue())) {
				return this.ddlCodes.indexOf(field.getValue());
			} else {
				return -1;
			}
		} else {
			if (field.isPassword()) {
				// The real password is kept aside and only the mask goes to the editor.
				this.passwordValue = field.getValue();
				return "********";
			} else {
				return field.getValue();
			}
		}
	}

	/**
	 * @see org.eclipse.jface.viewers.EditingSupport#setValue(java.lang.Object,
	 *      java.lang.Object)
	 * @param element
	 *            Object
	 * @param value
	 *            Object
	 */
	@Override
	protected void setValue(Object element, Object value) {
		Field field;
		IModel model = (IModel) element;
		field = model.getFieldsField(columnName);
		String fieldName = field.getId();
		String fieldType = field.getType();
		if ("B".equals(field.getType())) {
			field.setValue(String.valueOf(value));
			// A checkbox on an "ALL" field passes its value to the field of the same name without
			// the prefix in the rows.
			if (fieldName.startsWith("ALL")) {
				String fn = fieldName.replace("ALL", "");
				view.propagateToModel(fn, value.toString());
			} else {
				// Checking a single field lets the view deselect the fields that exclude it.
				if (value.equals(true)) {
					view.deselectSelectFields(model, fieldName);
				}
			}
		} else if (this.editorModel != null) {
			String ddlCode;
			try {
				// A missing or out-of-range index throws here; -1 keeps the stored code while the
				// combo shows no text, else free text in a combo with custom values is stored as
				// typed, anything else stores an empty code.
				ddlCode = this.ddlCodes.get((Integer) value);
			} catch (Exception e) {
				MdLog.logInfo(field.getId());
				String text = ((CCombo) this.cellEditor.getControl()).getText();
				ddlCode = text.isEmpty() ? field.getValue() : this.cellEditor instanceof ComboBoxTextCellEditor ? text : "";
			}
			field.setValue(ddlCode);

		} else {
			// If the mask comes back unchanged, the user did not touch the cell, so the kept
			// password is written back instead of the mask.
			if (!"********".equals(value.toString())) {
				field.setValue(value.toString());
			} else {
				field.setValue(this.passwordValue);
			}

		}
		MdLog.logInfo("editValue in setValue :" + (field.isPassword() ? "********" : editValue));
		MdLog.logInfo("    value in setValue :" + (field.isPassword() ? "********" : value));
		// Refreshes the whole table because a change to one cell can change other rows through
		// propagation or deselection.
		view.getTableViewer().refresh(true);
		view.checkSelections();
		// Restores the column name possibly prefixed with "ALL" in canEdit, so the next edit
		// starts from the real column again.
		columnName = columnNameSave;
		if (columnName.equals("MDOBJA")) {
			view.freeThread();
		}
	}
}
