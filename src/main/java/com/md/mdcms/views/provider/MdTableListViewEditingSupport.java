/*
 * Provides cell editing for one named column of a table, only in the four mapping and export view
 * types and only where the column's field reports it can be edited. JFace calls canEdit,
 * getCellEditor, getValue and then setValue in that order. getCellEditor builds the editor from
 * the field's type code and, for list fields, keeps the list's select items and codes, which
 * getValue and setValue use to turn codes into combo indexes and back. getValue remembers the
 * stored value so that setValue marks the view changed only when the trimmed value differs. Each
 * getCellEditor call disposes the previous editor, so only one lives at a time.
 */
package com.md.mdcms.views.provider;

import com.md.mdcms.MdConstants;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdStore;
import com.md.mdcms.MdUtil;
import com.md.mdcms.controller.ContentAssistController;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IModel;
import com.md.mdcms.views.IMdView;
import com.md.mdcms.views.MdFieldMappingView;
import com.md.mdcms.views.MdStatusExportView;
import com.md.mdcms.views.MdStatusMappingView;
import com.md.mdcms.views.MdUserMappingView;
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

public class MdTableListViewEditingSupport extends EditingSupport implements MdConstants {

  public static Logger LOG = LogManager.getLogger(MdTableListViewEditingSupport.class);
  
  private IMdView g_mdView;
  private int g_columnIndex;
  private String g_columnName;

  private Integer g_sessionId;
  /**
   * Set only for list fields; once it is non-null, getValue and setValue work with combo indexes
   * instead of raw values.
   */
  private Map<String, SelectItem> g_editorModel;
  /**
   * Codes in the same order as the combo entries, so a combo index maps directly to a code.
   */
  private List<String> g_ddlCodes;
  private CellEditor g_cellEditor;
  /**
   * Written by getValue and read by setValue, which therefore relies on getValue having run for
   * the same edit.
   */
  private String oldValue;

  public MdTableListViewEditingSupport(TableViewer viewer, String columnName, int columnIndex, IMdView mdView) {
    super(viewer);
    g_columnName = columnName;
    g_columnIndex = columnIndex;
    g_mdView = mdView;
    g_sessionId = g_mdView.getSessionId();
  }

  @Override
  protected boolean canEdit(Object element) {

    // The column name is recorded on the view on every editability check, even when false is
    // returned.
    g_mdView.setSelectedColumnName(g_columnName);

    if ((g_mdView instanceof MdUserMappingView) || (g_mdView instanceof MdFieldMappingView)
        || (g_mdView instanceof MdStatusMappingView) || (g_mdView instanceof MdStatusExportView)) {
      if (element instanceof IModel) {
        IModel modelObject = (IModel) element;
        if (modelObject.getFieldsField(g_columnName).canEdit())
        return true;
      }
    }
    return false;
  }

  @Override
  protected CellEditor getCellEditor(Object element) {
    Table table = g_mdView.getTableViewer().getTable();
    // The previous editor is disposed before a new one is made, so repeated edits do not pile up
    // controls.
    if (g_cellEditor != null)
      g_cellEditor.dispose();
    // A text editor is the default; for "B", "L" and "D" fields it is disposed and replaced below.
    g_cellEditor = new TextCellEditor(table);

    if (element instanceof IModel) {
      IModel model = (IModel) element;
      Field field = model.getFieldsField(g_columnName);
      String fieldType = field.getType();
      String fieldId = field.getId();
      int fieldLength = field.getLength();
      boolean contentAssist = false;

      if ("A".equals(fieldType)) { //$NON-NLS-1$
        Text text = (Text) g_cellEditor.getControl();
        ((Text) g_cellEditor.getControl()).setTextLimit(fieldLength);
        text.setData("fieldName", field.getId());
        
        IModel modelForContentAssist = model;
        contentAssist = ContentAssistController.attachContentAssistAdapter(text, fieldId, g_mdView.getViewObject(), modelForContentAssist, 
            g_mdView.getTableViewer(), false);
        // When content assist is attached, the view and the current value are stored on the
        // control under "VIEW" and "VALUE".
        if (contentAssist) {
          g_cellEditor.getControl().setData("VIEW", g_mdView);
          g_cellEditor.getControl().setData("VALUE", field.getValue());
        }
      } else if ("B".equals(fieldType)) { //$NON-NLS-1$
        g_cellEditor.dispose();
        g_cellEditor = new CheckboxCellEditor(table, SWT.CHECK);
      } else if ("L".equals(fieldType)) { //$NON-NLS-1$

        SelectItemData sid = MdStore.getDdl(g_sessionId, field);
        g_cellEditor.dispose();

        // Lists that allow custom values get an editable combo; both kinds receive the labels and
        // keep the matching codes.
        if (sid.isWithCustomValue()) {

          g_cellEditor = new ComboBoxTextCellEditor(table, sid.getDdlValues());
          g_editorModel = sid.getSelectItems();
          g_ddlCodes = sid.getDdlCodes();
        }
        else {
          g_cellEditor = new ComboBoxCellEditor(table, sid.getDdlValues());
          g_editorModel = sid.getSelectItems();
          g_ddlCodes = sid.getDdlCodes();
        }

      } else if ("N".equals(field.getType())) { //$NON-NLS-1$
        Text control = (Text) g_cellEditor.getControl();
      } else if ("D".equals(fieldType)) { //$NON-NLS-1$
        Text text = (Text) g_cellEditor.getControl();
        text.setTextLimit(fieldLength + 2);

        // The session's date format is handed to the calendar editor that replaces the text
        // editor.
        String dateFormat = MdStore.getDateFormat(g_sessionId);
        g_cellEditor.dispose();
        g_cellEditor = new CalendarCellEditorOld(table, dateFormat, null);
      }
      else if ("T".equals(fieldType)) { //$NON-NLS-1$
        Text text = (Text) g_cellEditor.getControl();
        // Times allow two more characters than the field length, e.g. length 6 allows 8.
        text.setTextLimit(fieldLength + 2);
      }
      // Columns are resized for every type except checkboxes.
      if (!"B".equals(fieldType)) //$NON-NLS-1$
        MdUtil.resizeTableColumns(g_mdView.getTableViewer());
    }
    // Any old status message is cleared each time an editor is handed out.
    g_mdView.clearStatusMessage();
    return g_cellEditor;

  }

  @Override
  protected Object getValue(Object element) {
    IModel model = (IModel) element;
    Field field = model.getFieldsField(g_columnName);
    String fieldId = field.getId();
    String fieldType = field.getType();
    String editValue = field.getValue();
    
    MdLog.logInfo("editValue in getValue :" + editValue); //$NON-NLS-1$
    
    this.oldValue = editValue;
    // Checkbox editors need a Boolean: "true" in any case gives true, anything else false.
    if ("B".equals(field.getType())) //$NON-NLS-1$
      return Boolean.parseBoolean(editValue);

    if (g_editorModel != null) {
      
      // combo editors work with the index of the code; a code not in the list shows no entry,
      // and setValue keeps it when nothing is chosen
      if (g_ddlCodes.contains(editValue))
        return g_ddlCodes.indexOf(editValue);
      else
        return -1;
    }
    else
      return editValue;
  }

  @Override
  protected void setValue(Object element, Object value) {
    IModel model = (IModel) element;
    Field field = model.getFieldsField(g_columnName);
    String fieldId = field.getId();
    String fieldType = field.getType();
    if ("B".equals(field.getType())) { //$NON-NLS-1$

      // The checkbox's Boolean is stored as the text "true" or "false".
      field.setValue(String.valueOf(value));
    } else if (g_editorModel != null) {
      String ddlCode;
      try
      {
        // A value that is not a valid index ends in the catch: -1 keeps the stored code while the
        // combo shows no text, else stores the text typed into a combo that allows custom values,
        // or an empty code.
        ddlCode = g_ddlCodes.get((Integer)value);
      }
      catch (Exception e) {
       MdLog.logInfo(field.getId());
       String text = ((CCombo) g_cellEditor.getControl()).getText();
       ddlCode = text.isEmpty() ? field.getValue() : g_cellEditor instanceof ComboBoxTextCellEditor ? text : "";
      }
      field.setValue(ddlCode);
    }
    else
      field.setValue(value.toString());

    // A full label refresh redraws the edited cell and any cells derived from it before the
    // columns are resized.
    g_mdView.getTableViewer().refresh(true);
    if (!"B".equals(field.getType())) //$NON-NLS-1$
      MdUtil.resizeTableColumns(g_mdView.getTableViewer());
    
    if ((g_mdView instanceof MdUserMappingView) || (g_mdView instanceof MdFieldMappingView)
        || (g_mdView instanceof MdStatusMappingView) || (g_mdView instanceof MdStatusExportView)) {
      // Values are compared after trimming, so "AB " replacing "AB" does not mark the view
      // changed.
      if (!oldValue.trim().equals(field.getValue().trim()))
      {
        g_mdView.changed();
      }
    }
    MdLog.logInfo("    value in setValue :" + value); //$NON-NLS-1$

  }
}
