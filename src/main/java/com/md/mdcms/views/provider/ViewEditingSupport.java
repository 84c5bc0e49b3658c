/*
 * Gives a JFace table column its cell editing: it decides per row whether a cell may be edited,
 * builds an editor that fits the field's type, and converts between the field's stored string and
 * the editor's value. One instance serves one column for every row, so getCellEditor sets the
 * editor, editorModel and ddlCodes that the later getValue and setValue calls read. For list
 * fields the editor works on indexes into ddlCodes and stores codes back, and a password's real
 * value is held between getValue and setValue while the editor shows a mask. After each edit the
 * view's table is refreshed.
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

/** ************************************************************ */
/** JFACE - FRAMEWORK */
/** ************************************************************ */
public class ViewEditingSupport extends EditingSupport implements MdConstants
{
  /**
   * ###########################################################
   * ATTRIBUTES ...........................................................
   * ###########################################################
   */
  public static Logger LOG = LogManager.getLogger(ViewEditingSupport.class);

  private Table table;
  private TableViewer tableViewer;
  private String columnName;
  private String columnNameSave;
  private int columnIndex;
  private IMdView view;
  /**
   * Set to null on every getCellEditor call and filled only for list fields; getValue and setValue
   * take its null state to mean the cell is not a list cell.
   */
  private Map<String, SelectItem> editorModel;
  /**
   * Codes in the same order as the combo's display values, so a combo index maps straight to the
   * code to store.
   */
  private List<String> ddlCodes;
  /**
   * Real password captured by getValue so setValue can write it back when the masked text comes
   * back unchanged.
   */
  private String passwordValue;
  /**
   * The editor last built by getCellEditor; setValue reads its control when a list index cannot be
   * resolved.
   */
  private CellEditor cellEditor;
  /**
   * Value read by getValue, used only for logging in setValue.
   */
  private String editValue;
  private boolean defaultEditable = false;

  /**
   * ###########################################################
   * CONSTRUCTOR .....................................................
   * ###########################################################
   */
  public ViewEditingSupport(boolean defaultEditable, TableViewer viewer, String columnName, int columnIndex, IMdView view)
  {
    super(viewer);
    this.defaultEditable = defaultEditable;
    this.tableViewer = viewer;
    this.table = tableViewer.getTable();
    // Only this constructor sets a column name, which canEdit uses in preference to the column
    // index.
    this.columnName = columnNameSave = columnName;
    this.columnIndex = columnIndex;
    this.view = view;
  }

  /**
   * ###########################################################
   * CONSTRUCTOR .....................................................
   * ###########################################################
   */
  public ViewEditingSupport(TableViewer viewer, int column, IMdView view)
  {
    super(viewer);
    this.tableViewer = viewer;
    this.table = tableViewer.getTable();
    // Leaves columnName null, so canEdit and setValue work from the column index alone.
    this.columnIndex = column;
    this.view = view;
  }

  /**
   * ###########################################################
   * METHOD: canEdit
   * ###########################################################
   */
  @Override
  protected boolean canEdit(Object element)
  {
    IModel model = (IModel) element;
    // With a column name, editability comes from the field of that name, and the view is told
    // which column is selected. Without one, the field at the column index decides, and a missing
    // field means the cell cannot be edited.
    if (columnName != null)
    {
      view.setSelectedColumnName(columnName);
      if (columnName.equals("MDOBJN"))
      {
      }
      else if (columnName.equals("MDBNDT"))
      {
      }
      else if (columnName.equals("MDPEP"))
      {
      }
      else if (columnName.equals("MDOBJA"))
      {
      }
      return model.getFieldsField(columnName).canEdit();
    }
    else if (model.getField(columnIndex) != null)
    {
      return model.getField(columnIndex).canEdit();
    }
    else
    {
      return false;
    }
  }

  /**
   * ###########################################################
   * METHOD: getCellEditor
   * ###########################################################
   */
  @Override
  protected CellEditor getCellEditor(Object element)
  {

    // The session id is needed to look up the drop-down data of list fields.
    Integer sessionId = view.getViewObject().getSessionId();
    // A text editor is the default, which fields of type N and of any other type keep. The editor
    // model is reset so a list editor built for an earlier row does not make this cell use list
    // handling.
    this.cellEditor = new TextCellEditor(table);
    this.editorModel = null;

    if (element instanceof Model)
    {
      IModel model = (IModel) element;
      Field field = model.getField(columnIndex);
      String fieldType = field.getType();

      // The typed text is limited to the field's declared length.
      if ("A".equals(fieldType))
      { // Text
        ((Text) cellEditor.getControl()).setTextLimit(field.getLength());

        // add content assist adapter to control
        Text text = (Text) cellEditor.getControl();
        text.setData("fieldName", field.getId());

        // This is the same model object, not a copy, so every list field is put into the model's
        // own field map by id, replacing any entry with that id, before content assist is
        // attached.
        IModel modelForContentAssist = model;
        List<Field> singleFields = model.getFieldList();
        for (Field singleField : singleFields)
        {
          modelForContentAssist.getFields().put(singleField.getId(), singleField);
        }

        ContentAssistController.attachContentAssistAdapter(text, field.getId(), view.getViewObject(), modelForContentAssist,
          tableViewer, false);
      }
      else if ("B".equals(fieldType))
      { // Boolean
        this.cellEditor = new CheckboxCellEditor(table, SWT.CHECK);
      }
      else if ("L".equals(fieldType))
      { // List
        // Drop-down data for this field within the current session.
        SelectItemData sid = MdStore.getDdl(sessionId, field);

        // Both combo kinds take the same values and codes; only the custom-value kind keeps text
        // the user types.
        if (sid.isWithCustomValue())
        {
          this.cellEditor = new ComboBoxTextCellEditor(table, sid.getDdlValues());
          this.editorModel = sid.getSelectItems();
          this.ddlCodes = sid.getDdlCodes();
        }
        else
        {
          this.cellEditor = new ComboBoxCellEditor(table, sid.getDdlValues());
          this.editorModel = sid.getSelectItems();
          this.ddlCodes = sid.getDdlCodes();
        }
      }
      else if ("N".equals(field.getType()))
      { // Numeric
      }
    }
    return this.cellEditor;
  }

  /**
   * ###########################################################
   * METHOD: getValue
   * ###########################################################
   */
  @Override
  protected Object getValue(Object element)
  {
    IModel model = (IModel) element;
    Field listField = model.getField(columnIndex);
    // The value is read from the field map by the list field's id, so the map must hold that id or
    // this line fails with a NullPointerException.
    Field field = model.getFields().get(listField.getId());
    this.editValue = field.getValue();

    // Password values are masked in the log.
    MdLog.logInfo("editValue in getValue :" + (field.isPassword() ? "********" : editValue));

    if ("B".equals(field.getType()))
    {
      // The checkbox editor needs a Boolean; any string other than "true", ignoring case, reads as
      // false.
      return Boolean.parseBoolean(field.getValue());
    }
    else if (this.editorModel != null)
    {
      // For list fields the editor works on an index into ddlCodes, so the stored code is turned
      // into its position; a code not in the list shows no entry, index -1, and setValue keeps it
      // when nothing is chosen.
      if (ddlCodes.contains(field.getValue()))
      {
        return ddlCodes.indexOf(field.getValue());
      }
      else
      {
        return -1;
      }
    }
    else if (field.isPassword())
    {
      // The real value is kept here and the editor only ever receives the mask.
      this.passwordValue = field.getValue();
      return "********";
    }
    return field.getValue();
  }

  /**
   * ###########################################################
   * METHOD: setValue
   * ###########################################################
   */
  @Override
  protected void setValue(Object element, Object value)
  {
    IModel model = (IModel) element;
    Field field = model.getField(columnIndex);
    String id = field.getId();
    String type = field.getType();

    boolean ddl = false;

    if ("B".equals(field.getType()))
    {
      // The checkbox hands back a Boolean, stored as "true" or "false".
      field.setValue(String.valueOf(value));
    }
    else if (this.editorModel != null)
    { // DDL Fields

      ddl = true;

      String ddlCode = "";
      try
      {
        // The combo editors hand back an Integer index; a value that is not a valid index, such
        // as -1, keeps the stored code while the combo shows no text, else stores the text typed
        // into a combo that allows custom values, or leaves the field empty.
        ddlCode = ddlCodes.get((Integer) value);
      }
      catch (Exception e)
      {
        MdLog.logInfo(field.getId());
        // The editor's control is cast to CCombo, as both combo editors use one. Example: with a
        // custom-value combo, a value of -1 and the typed text "ABC", ddlCodes.get(-1) throws and
        // "ABC" is stored. With empty text the old code stays.
        String text = ((CCombo) cellEditor.getControl()).getText();
        ddlCode = text.isEmpty() ? field.getValue() : cellEditor instanceof ComboBoxTextCellEditor ? text : "";
      }

      field.setValue(ddlCode);

    }
    else if (!"********".equals(value.toString()))
    {
      field.setValue(value.toString());
    }
    else
    {
      field.setValue(this.passwordValue);
    }

    MdLog.logInfo("editValue in setValue :" + (field.isPassword() ? "********" : editValue));
    MdLog.logInfo("    value in setValue :" + (field.isPassword() ? "********" : value));

    // The whole table is refreshed so every row shows the stored values again.
    view.getTableViewer().refresh();

    // ----------------------------------------------------------------
    if (columnName != null && (columnName.equals("MDOBJN") || columnName.equals("MDBNDT") || columnName.equals("MDPEP") || columnName.equals("MDOBJA")))
    {
      if (columnName.equals("MDOBJN"))
      {
        if (value != null && value.equals(""))
        {
        }
      }
    }
    // ----------------------------------------------------------------

  }
}
