/*
 * Lets a JFace table column edit the fields of model rows, choosing a cell editor by the field's
 * one-letter type and converting values between the stored form and the form shown. JFace calls
 * canEdit, then getCellEditor, then getValue, then setValue for an edit. That order matters
 * because getCellEditor leaves the editor, the drop-down codes and the list data in fields that
 * getValue and setValue read, and getValue saves a password's real value for setValue. After each
 * write the view's table is refreshed, the view rechecks its selections and the editor is
 * deactivated.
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
import com.md.mdcms.views.MdProjectTypesUsingCustomFieldView;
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

public class MdCustomFieldsEditingSupportDV extends EditingSupport implements MdConstants {

  public static Logger LOG = LogManager.getLogger(MdCustomFieldsEditingSupportDV.class);
  private Table table;
  private TableViewer tableViewer;
  private String columnName;
  private String columnNameSave;

  private int columnIndex;
  private MdProjectTypesUsingCustomFieldView view;
  /**
   * Non-null only while the current cell uses a drop-down list; getValue and setValue use it to
   * tell combo fields from others.
   */
  private Map<String, SelectItem> editorModel;
  /**
   * Codes parallel to the combo entries, so the entry at index i stores code i; with codes [A, B],
   * index 1 maps to B and B maps back to index 1.
   */
  private List<String> ddlCodes;
  /**
   * Real password saved by getValue while the cell shows the mask.
   */
  private String passwordValue;
  private CellEditor cellEditor;
  private String editValue;

  private boolean defaultEditable = false;
  /**
   * List data from the last L-type editor, read in setValue to decide whether typed text may be
   * kept.
   */
  private SelectItemData sid;

  public MdCustomFieldsEditingSupportDV(boolean defaultEditable, TableViewer viewer,
      String columnName, int columnIndex, MdProjectTypesUsingCustomFieldView view) {
    super(viewer);
    this.defaultEditable = defaultEditable;
    this.tableViewer = viewer;
    this.table = tableViewer.getTable();
    this.columnNameSave = columnName;
    this.columnName = columnName;
    this.view = view;
    this.columnIndex = columnIndex;

    switch (columnIndex) {
      default:
        return;
    }
  }

  /**
   * Leaves columnName null, so canEdit looks the field up by column index instead of by name.
   */
  public MdCustomFieldsEditingSupportDV(TableViewer viewer, int column,
      MdProjectTypesUsingCustomFieldView view) {
    super(viewer);
    this.tableViewer = viewer;
    this.table = tableViewer.getTable();
    this.columnIndex = column;
    this.view = view;

    switch (column) {
      default:
        return;
    }
  }

  @Override
  protected boolean canEdit(Object element) {

    IModel modelObject = (IModel) element;

    // With a column name, the field is found by name and the view is told which column is
    // selected; without one, the row's field at columnIndex decides, and a missing field makes the
    // cell read-only.
    if (columnName != null) {
      view.setSelectedColumnName(columnName);

      // Starting an edit in the MDFLDV3 column while the view object's MDFLDT is U opens a browser
      // at the row's MDFLDV value, and whether editing goes on still depends on that field's
      // canEdit.
      if ((columnName.equals("MDFLDV3")) && view.getViewObject().getFieldValue("MDFLDT").equals("U")) {
        Field field = modelObject.getFieldsField("MDFLDV");
        String urlString = field.getValue();

        MdUtil.openWebBrowser(urlString);
      } else if (columnName.equals("MDOBJA")) {
      }

      return modelObject.getFieldsField(columnName).canEdit();
    } else if (modelObject.getField(columnIndex) != null) {
      return modelObject.getField(columnIndex).canEdit();
    }

    return false;
  }

  @Override
  protected CellEditor getCellEditor(Object element) {

    Integer sessionId = view.getViewObject().getSessionId();

    // A fresh text editor is made on every call and replaced below for B, L and D types; the
    // result is kept in cellEditor for setValue and the listener.
    cellEditor = new TextCellEditor(table);

    // Cleared so a combo left over from an earlier row doesn't make getValue and setValue treat a
    // non-list field as a combo.
    editorModel = null;

    if (element instanceof Model) {
      IModel model = (IModel) element;
      Field field = model.getField(columnIndex);
      String fieldType = field.getType();
      int fieldLength = field.getLength();

      String fieldId = field.getId();
      // Column 3 looks up content assist and drop-down lists under the field's second id, and is
      // widened to 300 pixels while edited.
      if (columnIndex == 3) {
        fieldId = field.getId2();
      }

      boolean contentAssist = false;

      if (columnIndex == 3) {
        table.getColumn(columnIndex).setWidth(300);
      }

      if ("A".equals(fieldType)) {
        Text text = (Text) cellEditor.getControl();
        ((Text) cellEditor.getControl()).setTextLimit(fieldLength);
        text.setData("fieldName", field.getId());

        // modelForContentAssist is the same object as model, so this loop adds every listed field
        // to the model's own field map under its id before content assist gets it.
        IModel modelForContentAssist = model;
        List<Field> singleFields = model.getFieldList();
        for (Field singleField : singleFields) {
          modelForContentAssist.getFields().put(singleField.getId(), singleField);
        }

        // A true result means an adapter was attached, and then no validator is added below.
        contentAssist = ContentAssistController.attachContentAssistAdapter(text, fieldId,
            view.getViewObject(), modelForContentAssist, tableViewer, false);
      } else if ("P".equals(fieldType)) {
        Text text = (Text) cellEditor.getControl();
        ((Text) cellEditor.getControl()).setTextLimit(fieldLength);

        text.setData("fieldName", field.getId());

        IModel modelForContentAssist = model;
        List<Field> singleFields = model.getFieldList();
        for (Field singleField : singleFields) {
          modelForContentAssist.getFields().put(singleField.getId(), singleField);
        }

        // Same as type A, but keyed on the field's own id even in column 3, with the type passed
        // along.
        contentAssist = ContentAssistController.attachContentAssistAdapter(text, field.getId(),
            view.getViewObject(), modelForContentAssist, tableViewer, false, fieldType);

      } else if ("B".equals(fieldType)) {
        cellEditor = new CheckboxCellEditor(table, SWT.CHECK);

      } else if ("L".equals(fieldType)) {
        // A custom-marked field with an empty value is the key for loading this session's list
        // data; lists that allow custom values get an editable combo, others a fixed one.
        Field ddlField = new Field(fieldId, "");
        ddlField.setCustom(true);
        sid = MdStore.getDdl(sessionId, ddlField);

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
        Text text = (Text) cellEditor.getControl();

      } else if ("D".equals(fieldType)) {
        Text text = (Text) cellEditor.getControl();
        text.setTextLimit(fieldLength + 2);
        String dateFormat = MdStore.getDateFormat(sessionId);
        // The date editor replaces the text editor and is given the session's date format.
        cellEditor = new CalendarCellEditorOld(table, dateFormat, null);

      } else if ("T".equals(fieldType)) {
        Text text = (Text) cellEditor.getControl();
        // Time text may be two characters longer than the stored length.
        text.setTextLimit(fieldLength + 2);
      }

      // Attach validator to cell editor
      if (!contentAssist) {
        // Each change's validity drives the view's error text: shown on red with the editor's
        // message when invalid, hidden on white when valid, and cleared when the edit is applied
        // or cancelled.
        FieldValidator cellValidator = new FieldValidator(sessionId, field);
        cellEditor.setValidator(cellValidator);

        cellEditor.addListener(new ICellEditorListener() {
          @Override
          public void editorValueChanged(boolean oldValidState, boolean newValidState) {
            if (!newValidState) {
              view.getErrorText().setText(cellEditor.getErrorMessage());
              view.getErrorText().setVisible(true);
              view.getErrorText().setBackground(SWTResourceManager.getColor(SWT.COLOR_RED));
            } else {
              view.getErrorText().setText("");
              view.getErrorText().setVisible(false);
              view.getErrorText().setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
            }
          }

          @Override
          public void cancelEditor() {
            view.getErrorText().setText("");
            view.getErrorText().setVisible(false);
          }

          @Override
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
  protected Object getValue(Object element) {


    Integer sessionId = view.getViewObject().getSessionId();

    IModel model = (IModel) element;
    // The row's field at the column gives only the id; the value is read from the model's field
    // map under that id.
    Field listField = model.getField(columnIndex);
    String fieldId = listField.getId();
    Field field = model.getFields().get(fieldId);
    String fieldType = field.getType();

    // Stored only so setValue can log it.
    editValue = field.getValue();

    MdLog.logInfo("editValue in getValue :" + (field.isPassword() ? "********" : editValue));

    if ("B".equals(field.getType())) {
      // Checkbox editors take a Boolean, so the stored text is parsed; anything but true, ignoring
      // case, gives false.
      return Boolean.parseBoolean(field.getValue());
    } else if (editorModel != null) {
      // Combo editors take an index; a stored code not in the list shows no entry, index -1, and
      // setValue keeps it when nothing is chosen.
      if (ddlCodes.contains(field.getValue())) {
        return ddlCodes.indexOf(field.getValue());
      } else {
        return -1;
      }
    } else if ("T".equals(fieldType)) {
      // Times are converted to the session's display form.
      return DateTimeUtil.convertTimeToExtern(field, sessionId);

    } else if ("D".equals(fieldType)) {
      String dateFormat = MdStore.getDateFormat(sessionId);;
      // An empty date shows the date format itself as a placeholder, which setValue turns back
      // into an empty value if left unchanged.
      if ("".equals(field.getValue())) {
        return dateFormat;
      }
      String dateValue = DateTimeUtil.convertDateToExtern(field.getValue(), sessionId);

      return dateValue;
    } else if (editorModel != null) {
      if (ddlCodes.contains(field.getValue())) {
        return ddlCodes.indexOf(field.getValue());
      } else {
        return -1;
      }
    } else if (field.isPassword()) {
      // keep the real value so an unchanged mask can be restored in setValue
      passwordValue = field.getValue();
      return "********";
    } else {
      return field.getValue();
    }
  }

  @Override
  protected void setValue(Object element, Object value) {

    Integer sessionId = view.getViewObject().getSessionId();
    String dateFormat = MdStore.getDateFormat(sessionId);;

    IModel model = (IModel) element;
    // Here the field is the one at the column index itself, not the map lookup used in getValue.
    Field field = model.getField(columnIndex);
    String fieldName = field.getId();
    String fieldType = field.getType();

    if ("B".equals(field.getType())) {
      field.setValue(String.valueOf(value));

      // Only a checkbox in the first column spreads its change: an ALL-prefixed field hands the
      // value to view.propagateToModel under the name with each ALL removed, so ALLREAD becomes
      // READ, while any other field goes to deselectSelectFields with true or false.
      if (columnIndex < 1) {
        if (fieldName.startsWith("ALL")) {// if it is in VIEW (All*) checkboxes
          String fn = fieldName.replace("ALL", "");
          view.propagateToModel(fn, value.toString());
        } else {// if it is only one change it
          if (value.equals(true)) {
            view.deselectSelectFields(model, fieldName, "true");
          } else {
            view.deselectSelectFields(model, fieldName, "false");
          }
        }
      }
    } else if ("T".equals(fieldType)) {
      // The typed time is set as the formatted value before convertTimeToIntern is given the
      // field, and its result becomes the stored value.
      field.setFormatedValue(value.toString());

      field.setValue(DateTimeUtil.convertTimeToIntern(field, sessionId));
    } else if ("D".equals(fieldType)) {
      // A value still equal to the format string is the untouched placeholder from getValue and
      // stores an empty date; anything else is converted from the session's display form.
      if (value.toString().equals(dateFormat)) {
        field.setValue("");
      } else {
        field.setValue(DateTimeUtil.convertDateToIntern(value.toString(), sessionId));
      }

    } else if (editorModel != null) { // combo value
      String ddlCode = "";

      // A null or out-of-range index is logged by field id; the field keeps its value while the
      // combo shows no text, a list with custom values then keeps the typed text, any other list
      // stores an empty code.
      try {
        ddlCode = ddlCodes.get((Integer) value);
      } catch (Exception e) {
        MdLog.logInfo(field.getId());
        String text = ((CCombo) cellEditor.getControl()).getText();
        if (text.isEmpty()) {
          ddlCode = field.getValue();
        } else if (sid != null && sid.isWithCustomValue()) {
          ddlCode = text;
        }
      }

      field.setValue(ddlCode);
    } else if (!"********".equals(value.toString())) {
      field.setValue(value.toString());
    } else {
      field.setValue(passwordValue);// password
    }

    // Both log lines mask the value for password fields.
    MdLog.logInfo("editValue in setValue :" + (field.isPassword() ? "********" : editValue));
    MdLog.logInfo("    value in setValue :" + (field.isPassword() ? "********" : value));

    // After the write the whole table is refreshed with labels updated, and the view rechecks its
    // selections.
    view.getTableViewer().refresh(true);
    view.checkSelections();

    if (columnName != null) {
      if (columnName.equals("MDOBJA")) {
      }
    }

    // The editor is deactivated here, after the value is written and the table refreshed.
    cellEditor.deactivate();
  }
}
