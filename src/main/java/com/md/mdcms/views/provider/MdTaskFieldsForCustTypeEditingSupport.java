/*
 * Supplies JFace cell editing for a table whose rows are IModel objects holding field definitions,
 * where column 3 edits a value whose type, length, decimals and name come from the row's MDFLDT,
 * MDFLDL, MDFLDD and MDFLDN fields. The viewer calls canEdit, then getCellEditor, then getValue,
 * then setValue, and the later steps depend on state that earlier steps leave in instance fields:
 * the editor, the drop-down codes, the masked password and the active field. getCellEditor picks a
 * text, checkbox, combo or calendar editor from the field type, and getValue and setValue convert
 * between the stored form and the editor form. applyCellEditorValueToField writes the editor's
 * current value straight to the active field without going through setValue.
 */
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
import com.md.mdcms.views.MdCustomListView;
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
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * Provides UI editing functions for fields in a table row.
 * 
 * @see EditingSupport
 */
public class MdTaskFieldsForCustTypeEditingSupport extends EditingSupport implements MdConstants {

    /**
     * Used only to report a failure in applyCellEditorValueToField.
     */
    public static Logger LOG = LogManager.getLogger(MdTaskFieldsForCustTypeEditingSupport.class);

    private Table table;
    private TableViewer tableViewer;
    private String columnName;
    private String columnNameSave;
    private int columnIndex;
    private MdCustomListView view;
    /**
     * Non-null only while the latest editor is a drop-down list, and getValue and setValue use
     * that to choose list index handling.
     */
    private Map<String, SelectItem> editorModel;
    /**
     * Stored codes in the same order as the combo entries, so a combo index maps to a code; for
     * example, codes [X, Y] and stored value Y give index 1.
     */
    private List<String> ddlCodes;
    /**
     * Real password captured by getValue when it shows the mask, so that setValue can restore it.
     */
    private String passwordValue;
    /**
     * Editor built by the latest getCellEditor call; the validator listener, setValue's combo
     * fallback and applyCellEditorValueToField read it.
     */
    private CellEditor cellEditor;
    /**
     * Field value read by getValue, kept only for logging in setValue.
     */
    private String editValue;
    private boolean defaultEditable = false;
    /**
     * Drop-down data for the latest list editor; applyCellEditorValueToField maps combo indexes
     * through its codes.
     */
    private SelectItemData sid;
    /**
     * Field being edited, set by getCellEditor and cleared at the end of setValue.
     */
    private Field activeElement;
    

    /**
     * Named-column variant, in which canEdit looks the field up by columnName.
     */
    public MdTaskFieldsForCustTypeEditingSupport(boolean defaultEditable, TableViewer viewer, String columnName, int columnIndex,
            MdCustomListView view) {
        super(viewer);
        this.defaultEditable = defaultEditable;
        this.tableViewer = viewer;
        this.table = tableViewer.getTable();
        this.columnNameSave = columnName;
        this.columnName = columnName;
        this.view = view;
        this.columnIndex = columnIndex;
        switch (columnIndex) {
        case 0:
            break;
        }
    }

    /**
     * Leaves columnName null, so canEdit and all lookups go by column index only.
     */
    public MdTaskFieldsForCustTypeEditingSupport(TableViewer viewer, int column, MdCustomListView view) {
        super(viewer);
        this.tableViewer = viewer;
        this.table = tableViewer.getTable();
        this.columnIndex = column;
        this.view = view;
        switch (column) {
        case 0:
            break;
        }
    }

    @Override
    protected boolean canEdit(final Object element) {
        // Besides deciding editability, records the selected column in the view, and for a value
        // cell of type U it opens the row's MDFLDV value in a web browser.
        IModel modelObject = (IModel) element;

        if (columnName != null) {
            view.setSelectedColumnName(columnName);
            if (columnName.equals("MDFLDV3") && modelObject.getFieldValue("MDFLDT").equals("U")) {
                Field field = modelObject.getFieldsField("MDFLDV");
                String urlString = field.getValue();
                MdUtil.openWebBrowser(urlString);
            } else if (columnName.equals("MDOBJA")) {
            }
            // A named column asks the field with that name; otherwise the field at the column
            // index decides, and a missing field makes the cell read-only.
            return modelObject.getFieldsField(columnName).canEdit();
        } 
         else if (modelObject.getField(columnIndex) != null) {
            return modelObject.getField(columnIndex).canEdit();
        } else {
            return false;
        }

    }

    @Override
    protected CellEditor getCellEditor(final Object element) {
        Integer sessionId = view.getViewObject().getSessionId();

        // Plain text editor is the default; the branches below configure or replace it, and a
        // non-Model element gets it without a validator.
        cellEditor = new TextCellEditor(table);
        // Reset so that a list editor left over from a previous cell cannot make getValue or
        // setValue treat this cell as a drop-down.
        editorModel = null;

        if (element instanceof Model) {
            IModel model = (IModel) element;
            Field field = model.getField(columnIndex);
            String fieldType = field.getType();
            // Limit used for columns other than 3, which keep the field's own type.
            int fieldLength = 10;
            activeElement = field;

            String fieldId = field.getId();

            // the value column takes name, type, length and decimals from the row's definition fields
            if (columnIndex == 3) {
                fieldId = model.getFieldValue("MDFLDN");

                fieldType = model.getFieldValue("MDFLDT");

                // Integer.parseInt throws NumberFormatException if MDFLDL or MDFLDD is not
                // numeric. Writing type, length and decimals onto the cell field lets the
                // validator, getValue and setValue see the row's definition.
                fieldLength = Integer.parseInt(model.getFieldValue("MDFLDL"));
                field.setType(fieldType);
                field.setLength(fieldLength);
                field.setDecimals(Integer.parseInt(model.getFieldValue("MDFLDD")));
            }


            boolean contentAssist = false;

            if (columnIndex == 3) {
                // Widens the value column each time one of its editors is built.
                table.getColumn(columnIndex).setWidth(300);
            }

            if ("A".equals(fieldType)) {
                Text text = (Text) cellEditor.getControl();
                ((Text) cellEditor.getControl()).setTextLimit(fieldLength);
                text.setData("fieldName", field.getId());
                IModel modelForContentAssist = model;
                // Puts each listed field into the model's field map by id; modelForContentAssist
                // is the same model object, so the map is changed in place.
                List<Field> singleFields = model.getFieldList();
                for (Field singleField : singleFields) {
                    modelForContentAssist.getFields().put(singleField.getId(), singleField);
                }

                // When content assist is attached, the returned true skips the validator and error
                // listener below.
                contentAssist =

                        ContentAssistController.attachContentAssistAdapter(text, fieldId, view.getViewObject(),
                                modelForContentAssist, tableViewer, false);

            } else if ("P".equals(fieldType)) {
                Text text = (Text) cellEditor.getControl();
                ((Text) cellEditor.getControl()).setTextLimit(fieldLength);
                text.setData("fieldName", field.getId());
                IModel modelForContentAssist = model;
                List<Field> singleFields = model.getFieldList();
                for (Field singleField : singleFields) {
                    modelForContentAssist.getFields().put(singleField.getId(), singleField);
                }

                // Unlike type A, this passes the cell field's own id rather than the MDFLDN name,
                // and it also passes the type.
                contentAssist =

                                ContentAssistController.attachContentAssistAdapter(text, field.getId(), view.getViewObject(),
                                modelForContentAssist, tableViewer, false, fieldType);

            }

            else if ("B".equals(fieldType)) {
                cellEditor = new CheckboxCellEditor(table, SWT.CHECK);
            }

            else if ("L".equals(fieldType)) {
                // An empty custom Field carrying only the id is used as the key for fetching the
                // drop-down data of this session.
                Field ddlField = new Field(fieldId, "");
                ddlField.setCustom(true);
                sid = MdStore.getDdl(sessionId, ddlField);
                
                // A list that allows custom values gets an editor that also takes typed text,
                // which setValue stores as typed.
                if (sid.isWithCustomValue()) {
                    cellEditor = new ComboBoxTextCellEditor(table, sid.getDdlValues());
                    editorModel = sid.getSelectItems();
                    ddlCodes = sid.getDdlCodes();
                } else {
                    cellEditor = new ComboBoxCellEditor(table, sid.getDdlValues());
                    editorModel = sid.getSelectItems();
                    ddlCodes = sid.getDdlCodes();
                }
            }

            else if ("N".equals(field.getType())) {
                Text control = (Text) cellEditor.getControl();
            }

            else if ("D".equals(fieldType)) {
                Text text = (Text) cellEditor.getControl();
                text.setTextLimit(fieldLength + 2);
                String dateFormat = MdStore.getDateFormat(sessionId);
                // The calendar editor replaces the text editor and uses the session's date format,
                // which getValue also returns as the empty-date placeholder.
                cellEditor = new CalendarCellEditorOld(table, dateFormat, view);
            }

            else if ("T".equals(fieldType)) {
                Text text = (Text) cellEditor.getControl();
                // Length plus two, so a length of 6 allows 8 characters.
                text.setTextLimit(fieldLength + 2);
            }

            // The validator runs for every editor type that has no content assist, and its message
            // is shown in the view's error text.
            if (contentAssist != true) {
                FieldValidator cellValidator = new FieldValidator(sessionId, field);
                cellEditor.setValidator(cellValidator);

                cellEditor.addListener(new ICellEditorListener() {
                    public void editorValueChanged(final boolean oldValidState, final boolean newValidState) {
                        // Invalid input shows the message on red; valid input hides it and
                        // restores white.
                        if (newValidState == false) {
                            view.getErrorText().setText(cellEditor.getErrorMessage());
                            view.getErrorText().setVisible(true);
                            view.getErrorText().setBackground(
                                    SWTResourceManager.getColor(SWT.COLOR_RED));
                        } else {
                            view.getErrorText().setText("");
                            view.getErrorText().setVisible(false);
                            view.getErrorText().setBackground(
                                    SWTResourceManager.getColor(SWT.COLOR_WHITE));
                        }
                    }

                    // Cancel and apply both hide the error text, so no message stays after the
                    // edit ends.
                    public void cancelEditor() {
                        view.getErrorText().setText("");
                        view.getErrorText().setVisible(false);
                    }

                    public void applyEditorValue() {
                        view.getErrorText().setText("");
                        view.getErrorText().setVisible(false);
                    }

                });
            }
        }

        return cellEditor;
    }

    @Override
    protected Object getValue(final Object element) {
        Integer sessionId = view.getViewObject().getSessionId();
        IModel model = (IModel) element;
        Field field = model.getField(columnIndex);
        String fieldName = field.getId();


        String fieldType = field.getType();
        editValue = field.getValue();
        // A password value is masked in the log.
        MdLog.logInfo("editValue in getValue :" + (field.isPassword() ? "********" : editValue));
        // Columns 0 to 2 only edit booleans; any other type there gets null.
        if (columnIndex < 3) {
            if ("B".equals(fieldType)) {
                return Boolean.parseBoolean(field.getValue());
            }
            return null;
        }
        // The value column's type comes from the row definition, not from the cell field.
        fieldType = model.getFieldValue("MDFLDT");

        if ("B".equals(fieldType)) {
            // Boolean.parseBoolean gives true only for "true" in any case, so an empty or other
            // value shows unchecked.
            return Boolean.parseBoolean(field.getValue());
        }
        // A stored code missing from the list, including an empty value, selects no entry, index
        // -1, and setValue keeps it when nothing is chosen.
        if (editorModel != null) {
            if (ddlCodes.contains(field.getValue())) {
                return ddlCodes.indexOf(field.getValue());
            }
            return -1;
        }

        if ("T".equals(fieldType)) {
            // Times are shown in the session's external format.
            return DateTimeUtil.convertTimeToExtern(field, sessionId);
        }

        if ("D".equals(fieldType)) {

            String dateFormat = MdStore.getDateFormat(sessionId);
            if ("".equals(field.getValue())) {
                // An empty date shows the date format pattern itself, and setValue turns that
                // pattern back into an empty value.
                return dateFormat;
            }

            return DateTimeUtil.convertDateToExtern(field.getValue(), sessionId);
        }
        if (editorModel != null) {
            if (ddlCodes.contains(field.getValue())) {
                return ddlCodes.indexOf(field.getValue());
            }
            return -1;
        } else {
            if (field.isPassword()) {
                // remember the real value so an unchanged mask can be written back
                passwordValue = field.getValue();
                // The editor shows a fixed mask instead of the password.
                return "********";
            }
            return field.getValue();
        }
        
    }

    @Override
    protected void setValue(final Object element, final Object value) {
        Integer sessionId = view.getViewObject().getSessionId();
        String dateFormat = MdStore.getDateFormat(sessionId);

        IModel model = (IModel) element;
        Field field = model.getField(columnIndex);
        String fieldName = field.getId();
        String fieldType = field.getType();
        // Only booleans are written for columns 0 to 2; other types there change nothing, though
        // the refresh below still runs.
        if (columnIndex < 3) {
            if ("B".equals(field.getType())) {
                field.setValue(String.valueOf(value));

                if (fieldName.startsWith("ALL")) {
                    // String.replace removes every "ALL", so "ALLX" propagates the value to field
                    // X across the view.
                    String fn = fieldName.replace("ALL", "");
                    view.propagateToModel(fn, value.toString());

                } else {

                    if (value.equals(true)) {
                        // Any other boolean column passes its new state so the view can adjust
                        // related selections in this row.
                        view.deselectSelectFields(model, fieldName, "true");
                    } else {
                        view.deselectSelectFields(model, fieldName, "false");
                    }
                }
            }
        } else {
            fieldName = model.getFieldValue("MDFLDN");
            fieldType = model.getFieldValue("MDFLDT");
            // Checks the cell field's type, which getCellEditor set from MDFLDT for this column.
            if ("B".equals(field.getType())) {

                field.setValue(String.valueOf(value));
            }

            else if ("T".equals(fieldType)) {
                // The typed text is kept as the formatted value first, since the conversion to
                // internal form reads it from the field.
                field.setFormatedValue(value.toString());
                field.setValue(DateTimeUtil.convertTimeToIntern(field, sessionId));
            }

            else if ("D".equals(fieldType)) {
                // The unchanged format placeholder means no date was entered, so it is stored as
                // empty.
                if (value.toString().equals(dateFormat)) {
                    field.setValue("");
                } else {
                    field.setValue(DateTimeUtil.convertDateToIntern(value.toString(), sessionId));
                }
            }

            else if (editorModel != null) {
                String ddlCode;
                try {
                    // -1 with no text in the combo keeps the stored code; free text from the
                    // custom-value combo comes back as -1 and is stored as typed; another missing
                    // or out-of-range index, or a value that is not an Integer, falls back to an
                    // empty code.
                    ddlCode = ddlCodes.get((Integer) value);
                } catch (Exception e) {
                    MdLog.logInfo(field.getId());
                    String text = ((CCombo) cellEditor.getControl()).getText();
                    ddlCode = text.isEmpty() ? field.getValue() : cellEditor instanceof ComboBoxTextCellEditor ? text : "";

                }

                field.setValue(ddlCode);

            }

            else {

                /** An unchanged password mask keeps the stored password. */
                if (!"********".equals(value.toString())) {
                    field.setValue(value.toString());
                } else {
                    // A mask left unchanged writes back the password remembered by getValue.
                    field.setValue(passwordValue);
                }
            }

        }

        // editValue still holds the value read by getValue, so these two lines log the before and
        // after values.
        MdLog.logInfo("editValue in setValue :" + (field.isPassword() ? "********" : editValue));
        MdLog.logInfo("    value in setValue :" + (field.isPassword() ? "********" : value));
        // The table is refreshed and selections are checked again after every edit, including an
        // edit of columns 0 to 2 that changes nothing.
        view.getTableViewer().refresh(true);
        view.checkSelections();
        if (columnName != null) {
            if (columnName.equals("MDOBJA")) {
            }

        }
        // Cleared so that applyCellEditorValueToField has no field to write once the edit is
        // finished.
        activeElement = null;

    }

    /**
     * Method for applying new "return-value" from CellEditor to Field.
     */
    public void applyCellEditorValueToField() {
        // Needs a prior getCellEditor, which sets activeElement, cellEditor and sid; after
        // setValue clears activeElement, the call fails and only logs.
        Integer sessionId = view.getViewObject().getSessionId();
        String dateFormat = MdStore.getDateFormat(sessionId);
        try {
            // Calendar editors are first matched by class name prefix, but only
            // CalendarCellEditorOld is written; another match leaves the field unchanged.
            if (cellEditor.getClass().getSimpleName().startsWith("CalendarCellEditor")) {
                if (cellEditor instanceof CalendarCellEditorOld) {
                    CalendarCellEditorOld calCellOld = (CalendarCellEditorOld) cellEditor;
                    String dateExtern = calCellOld.getDateToReturn();
                    String dateIntern = "";
                    // As in setValue, an unchanged date format placeholder stores an empty date.
                    if (!dateExtern.equals(dateFormat)) {
                        dateIntern = DateTimeUtil.convertDateToIntern(dateExtern, sessionId);
                    }
                    activeElement.setValue(dateIntern);
                }
            } else if (cellEditor instanceof ComboBoxCellEditor) {
                // The combo reports an index, which is mapped through the drop-down codes; for
                // example, index 1 with codes [X, Y] stores Y.
                activeElement.setValue(sid.getDdlCodes().get(Integer.parseInt(cellEditor.getValue().toString())));
            } else {
                activeElement.setValue(this.cellEditor.getValue().toString());
            }
        } catch (Exception e) {
            // Any failure, such as a bad index or missing state, is logged and leaves the field
            // unchanged.
            MdLog.logError(LOG, "applyCellEditorValue not successfull. cellEditor: " + cellEditor.getClass(), e);
        }
    }

}
