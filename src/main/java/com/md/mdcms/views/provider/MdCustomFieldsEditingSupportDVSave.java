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
import org.eclipse.jface.viewers.ICellEditorListener;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

public class MdCustomFieldsEditingSupportDVSave extends EditingSupport implements MdConstants {

  public static Logger LOG = LogManager.getLogger(MdCustomFieldsEditingSupportDVSave.class);
  
  private Integer      g_sessionId;
  private Table        g_table;
  private TableViewer  g_tableViewer;
  private String       g_columnName;
  private String       g_columnNameSave;
  private int          g_columnIndex;
  private IMdView      g_view;
  private Map<String, SelectItem> g_editorModel;
  private List<String> g_ddlCodes;
  private String       g_passwordValue;
  private CellEditor   g_cellEditor;
  @SuppressWarnings("unused")
  private String       g_editValue;
  private boolean      g_defaultEditable = false;
  private String       g_dateFormat;
  private SelectItemData g_sid;
  // The field currently being edited.
  private Field        activeElement;

  /**
   * This constructor creates the editing support for a column of the table viewer.
   * 
   * @param defaultEditable default editable flag
   * @param viewer          table viewer
   * @param columnName      column name
   * @param columnIndex     column index
   * @param view            MdView
   */
  public MdCustomFieldsEditingSupportDVSave(boolean defaultEditable, TableViewer viewer, String columnName, int columnIndex, IMdView view) {
    super(viewer);
    g_defaultEditable = defaultEditable;
    g_tableViewer     = viewer;
    g_table           = g_tableViewer.getTable();
    g_columnNameSave  = columnName;
    g_columnName      = columnName;
    g_view            = view;
    g_columnIndex     = columnIndex;
    g_view            = view;

    g_sessionId       = g_view.getViewObject().getSessionId();
    g_dateFormat      = MdStore.getDateFormat(g_sessionId);

    switch (columnIndex) {
    }
    return;
  }

  /**
   * This constructor creates the editing support for a column of the table viewer.
   * 
   * @param viewer table viewer
   * @param column column index
   * @param view   MdView
   */
  public MdCustomFieldsEditingSupportDVSave(TableViewer viewer, int column, IMdView view) {
    super(viewer);
    g_tableViewer = viewer;
    g_table       = g_tableViewer.getTable();
    g_columnIndex = column;
    g_view        = view;
    g_sessionId   = g_view.getViewObject().getSessionId();
    g_dateFormat  = MdStore.getDateFormat(g_sessionId);

    switch (column) {
    default:
      return;
    }
  }

  @Override
  protected boolean canEdit(Object element) {
    // Check whether the field can be edited; for a URL value the browser is opened instead.

    IModel modelObject = (IModel) element;
    Field field = modelObject.getFieldsField("MDFLDV");
    if (g_columnName != null) {
      // For a URL field in column MDFLDV2, clicking opens the browser and editing is refused.
      if (g_columnName.equals("MDFLDV2") && g_view.getViewObject().getFieldValue("MDFLDT").equals("U")) {
        String urlString = field.getValue();
        MdUtil.openWebBrowser(urlString);
      }
      else {
        // The view records the column so later handling knows which column is edited.
        g_view.setSelectedColumnName(g_columnName);
        return modelObject.getFieldsField(g_columnName).canEdit();
      }
    }
    else if (modelObject.getField(g_columnIndex) != null) {
      return modelObject.getField(g_columnIndex).canEdit();
    }
    return false;
  }

  @Override
  protected CellEditor getCellEditor(Object element) {

    final Table table = g_table;

    m_cellEditor:{
      // A fresh text editor and an empty editor model are prepared on each call. The type branches
      // below may replace the editor.
      g_cellEditor = new TextCellEditor(g_table);
      g_editorModel = null;

      if (element instanceof Model) {
        IModel modelObject = (IModel) element;
        Field field = modelObject.getField(g_columnIndex);
        activeElement = field;
        String id    = field.getId();
        String type  = field.getType();
        int    len   = field.getLength();

        // Column 3 shows the secondary id, so tooltip, content assist and validation use getId2
        // there.
        if (g_columnIndex == 3) {
          id = field.getId2();
        }

        Text text = (Text) g_cellEditor.getControl();
        text.setTextLimit(len);
        text.setToolTipText(id);
        text.setData("fieldName", id);

        boolean haveListOfValues = false;

        if ("A".equals(type) || "P".equals(type)) {
          ContentAssistController.attachContentAssistAdapter(text, id, g_view.getViewObject(), modelObject, g_tableViewer, false, type);
        }
        else if ("N".equals(type)) {
          ContentAssistController.attachContentAssistAdapter(text, id, g_view.getViewObject(), modelObject, g_tableViewer, false);
          
          // Custom numeric fields allow room beyond the digit count. For example, length 5 with 2
          // decimals allows 7 characters, and with no decimals allows 6.
          if (!haveListOfValues && field.isCustom()) {
            if (field.getDecimals() > 0) {
              text.setTextLimit(len+2);
            }
            else {
              text.setTextLimit(len+1);
            }
          }
        }
        else if ("B".equals(type)) {
          g_cellEditor = new CheckboxCellEditor(table, SWT.CHECK);
        }
        else if ("D".equals(type)) {
          text.setTextLimit(len+2);
          g_cellEditor = new CalendarCellEditorOld(table, g_dateFormat, null);
        }
        else if ("T".equals(type)) {
          text.setTextLimit(len+2);
        }
        else if ("L".equals(type)) {
          // List values are looked up by field id as a custom list.
          Field ddl = new Field(id, "");
          ddl.setCustom(true);
          g_sid = MdStore.getDdl(g_sessionId, ddl);
          // Lists that accept custom values get an editable combo. The others get a fixed
          // selection combo.
          if (g_sid.isWithCustomValue()) {
            g_cellEditor = new ComboBoxTextCellEditor(table, g_sid.getDdlValues());
            g_editorModel = g_sid.getSelectItems();
            g_ddlCodes    = g_sid.getDdlCodes();
          }
          else {
          
            g_cellEditor = new ComboBoxCellEditor(table, g_sid.getDdlValues());
            g_editorModel = g_sid.getSelectItems();
            g_ddlCodes    = g_sid.getDdlCodes();
          }
        }

        if (!haveListOfValues) {
          // We add a validator to the cell editor.
          FieldValidator cellValidator = new FieldValidator(g_sessionId, field);
          // The validator and listener go on whichever editor was finally chosen. The listener
          // keeps the view's error text in step with the validity state and hides it when editing
          // ends.
          g_cellEditor.setValidator(cellValidator); 
          g_cellEditor.addListener(new ICellEditorListener() {
            @Override
            public void editorValueChanged(boolean oldValidState, boolean newValidState) {
              if (!newValidState) {
                // If newValidState false the value is not valid we need to display
                // the error message.
                g_view.getErrorText().setText(g_cellEditor.getErrorMessage());
                g_view.getErrorText().setVisible(true);
                g_view.getErrorText().setBackground(SWTResourceManager.getColor(SWT.COLOR_RED));
              }
              else {
                g_view.getErrorText().setText("");
                g_view.getErrorText().setVisible(false);
                g_view.getErrorText().setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
              }
            }
            @Override
            public void cancelEditor() {
              g_view.getErrorText().setText("");
              g_view.getErrorText().setVisible(false);
            }
            @Override
            public void applyEditorValue() {
              g_view.getErrorText().setText("");
              g_view.getErrorText().setVisible(false);
            }
          });
        }
      }
    }
    return g_cellEditor;
  }

  @Override
  protected Object getValue(Object element) {

    // Return the field value to be entered in the editor.
    IModel modelObject = (IModel) element;
    Field field = modelObject.getField(g_columnIndex);
    String id = field.getId();
    String type = field.getType();
    String value = field.getValue();

    if (g_columnIndex == 3) {
      id = field.getId2();
    }

    // The checkbox editor needs a Boolean. Any stored text other than "true" (case ignored) yields
    // false.
    if ("B".equals(type)) {
      return Boolean.parseBoolean(value);
    }
    else if ("T".equals(type)) {
      value = DateTimeUtil.convertTimeToExtern(field, g_sessionId);
      return value;
    }
    else if ("D".equals(type)) {
      // An empty date is shown as the date format pattern itself, so the user sees the expected
      // layout. setValue turns that pattern back into "".
      if ("".equals(value)) {
        return g_dateFormat;
      }
      else {
        value = DateTimeUtil.convertDateToExtern(value, g_sessionId);
        return value;
      }
    }
    else if (g_editorModel != null) {
      int idx = -1;
      // This is the index of the field value in the list of ddl codes.
      // To be more safe against wrong values we need to check if the field
      // value is part of the list of ddl codes.
      if (g_sid.getDdlCodes().contains(value)){
        // The stored value may not be among the list codes. In that case the combo opens with no
        // entry chosen, index -1, and setValue keeps the stored value if nothing is chosen.
        idx = g_sid.getDdlCodes().indexOf(field.getValue());
      }
      return idx;
    }
    else if (field.isPassword()) {
      // Passwords are never put into the editor; a fixed mask is shown instead, and setValue
      // keeps the stored password when the mask comes back unchanged.
      g_passwordValue = value;
      return "********";
    }
    else {
      return value;
    }
  }

  @Override
  protected void setValue(Object element, Object value) {

    // Store the value into the model and in the selected value of the table viewer.
    
    IModel modelObject = (IModel) element;
    Field field = modelObject.getField(g_columnIndex);
    String type = field.getType();
    String id = field.getId();

    if (g_columnIndex == 3) {
      id = field.getId2();
    }

    if ("B".equals(type)) {
      field.setValue(String.valueOf(value));
      // Checkbox ids starting with "ALL" act as a select-all for the field named by the rest of
      // the id. Every "ALL" in the id is removed, not only the prefix.
      if (id.startsWith("ALL")) {
        String fn = id.replace("ALL", "");
        g_view.propagateToModel(fn, value.toString());
      }
      else {
        // Other checkboxes let the view adjust the remaining select fields of the row to the new
        // state.
        if (value.equals(true)) {
          g_view.deselectSelectFields(modelObject, id, "true");
        }
        else {
          g_view.deselectSelectFields(modelObject, id, "false");
        }
      }
    }
    else if ("T".equals(type)) {
      // We have to do the mapping between the intern and extern format.
      field.setFormatedValue(value.toString());
      field.setValue(DateTimeUtil.convertTimeToIntern(field, g_sessionId));
    }
    else if ("D".equals(type)) {
      // This mirrors getValue. If the pattern comes back unchanged, the date is stored empty
      // rather than parsed.
      if (value.toString().equals(g_dateFormat)) {
        field.setValue("");
      }
      else {
        field.setValue(DateTimeUtil.convertDateToIntern(value.toString(), g_sessionId));
      }
    }
    else if (g_editorModel != null) {
      // A combo editor hands back the selected index, which maps back to a code here. With a
      // maximum selection above one, the editor value is already the code string. On any cast or
      // index error only the field id is logged, and the field keeps its value while the combo
      // shows no text, else takes the text typed into a list that accepts custom values, or "".
      String ddlCode;
      try {
        if (field.getDdlMaxSelection() > 1) {
          ddlCode = (String) value;
        }
        else {
          ddlCode = g_sid.getDdlCodes().get((Integer)value);
        }
      }
      catch (Exception exception) {
        MdLog.logInfo(field.getId());
        String text = ((CCombo) g_cellEditor.getControl()).getText();
        ddlCode = text.isEmpty() ? field.getValue() : g_cellEditor instanceof ComboBoxTextCellEditor ? text : "";
      }
      field.setValue(ddlCode);
    }
    else {
      field.setValue(field.isPassword() && "********".equals(value.toString()) ? g_passwordValue : value.toString()); 
    }

    // The refresh also updates labels so the new value is displayed.
    g_tableViewer.refresh(true);
    
    // Resize the columns to fit the new value.
    if (!"B".equals(type)) {
      MdUtil.resizeTableColumns(g_tableViewer);
    }
    
    // Editing is finished.
    activeElement = null;

  }
}
