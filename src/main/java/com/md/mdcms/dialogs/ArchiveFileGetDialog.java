/*
 * Builds a modal form for the "ARCHIVE_FILE_GET" request from the visible fields of a view model,
 * then copies the user's input back into those fields when the save button is pressed.
 * initDialogFields lays out one row per field, and each row's controls are stored in g_uiObjects
 * under the field id. fillModelFields reads those same map entries back into field values.
 * fillDialogFields runs after a response and marks the controls whose fields carry an error. The
 * shell's position is kept in g_dialogPoint, so a reopened dialog can appear where the last one
 * was closed.
 */
package com.md.mdcms.dialogs;

import com.md.mdcms.DateTimeUtil;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.Resource;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IModel;
import com.md.mdcms.views.factory.ButtonFactory;
import com.md.mdcms.views.factory.DdlFactory;
import com.md.mdcms.views.factory.LabelFactory;
import com.md.mdcms.views.factory.TextFactory;
import com.md.mdcms.views.model.SelectItemData;
import com.md.mdcms.views.model.StaticSelectItem;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ArchiveFileGetDialog
  extends MdDialog
{
  public ArchiveFileGetDialog(Shell parentShell)
  {
    super(parentShell, null);
  }
  
  /**
   * The model's object store must hold a Point or be null; any other type makes this cast throw.
   */
  public ArchiveFileGetDialog(Shell parentShell, IModel viewObject)
  {
    super(parentShell, viewObject);
    this.g_dialogPoint = ((Point) viewObject.getObjectStore());
  }
  
  @Override
  protected void initializeBounds()
  {
    // The location is set after the superclass sizes and places the shell, so the stored point
    // overrides the default centring.
    super.initializeBounds();
    if (this.g_dialogPoint != null)
    {
      Shell shell = getShell();
      shell.setLocation(this.g_dialogPoint);
    }
  }
  
  @Override
  protected Control createDialogArea(Composite parent)
  {
    // Controls go straight into the parent passed in, with no child composite, so the layout set
    // later applies to that parent.
    this.g_parent = parent;
    this.g_uiObjects = new HashMap<String, Object>();
    // Three columns hold label, control, and a date picker or blank filler.
    initDialogFields(3);
    return parent;
  }
  
  protected void initDialogFields(int fillLabels)
  {
    this.g_parent.getShell().setText(Resource.getDialogResourceString("ARCHIVE_FILE_GET"));
    GridLayout gl = new GridLayout(fillLabels, false);
    this.g_parent.setLayout(gl);
    // The error text is created before the field rows, so it sits above them in the grid.
    this.g_errorText = TextFactory.createErrorText(this.g_parent, fillLabels);
    initDialogFields2(fillLabels);
    handleErrorText(true);
  }
  
  /**
   * Each visible field fills exactly fillLabels cells, which keeps the grid rows aligned. Focus
   * goes to the last field that has an error, because the error check ignores focusIsSet. If no
   * field has an error, focus goes to the first editable field; for example, fields [read-only,
   * editable, editable] focus the second.
   */
  protected void initDialogFields2(int fillLabels)
  {
    Text text = null;
    boolean focusIsSet = false;
    Collection<Field> fields = this.g_viewObject.getFields().values();
    Iterator<Field> iterator = fields.iterator();
    // The try sits inside the loop, so a field whose control fails to build is logged and skipped
    // while the remaining rows are still created.
    while (iterator.hasNext()) {
      try
      {
        Field field = iterator.next();
        boolean fieldIsVisible = field.canVisible();
        if (fieldIsVisible)
        {
          String fieldName = field.getId();
          String fieldType = field.getType();
          boolean editable = field.canEdit();
          Label label = LabelFactory.createLabel(this.g_parent, field);
          // The label key gets a "Label" suffix so it does not clash with the control stored under
          // the bare field id.
          this.g_uiObjects.put(fieldName + "Label", label);
          if ("B".equals(fieldType))
          {
            Button button = ButtonFactory.createCheckbox(this.g_parent, field);
            if (field.isHasError())
            {
              button.setFocus();
              focusIsSet = true;
            }
            if ((!focusIsSet) && (editable))
            {
              button.setFocus();
              focusIsSet = true;
            }
            this.g_uiObjects.put(fieldName, button);
          }
          else if ("D".equals(fieldType))
          {
            text = TextFactory.createDateText(this.g_parent, field, this.g_sessionId);
            if (field.isHasError())
            {
              text.setFocus();
              focusIsSet = true;
            }
            if ((!focusIsSet) && (editable))
            {
              text.setFocus();
              focusIsSet = true;
            }
            this.g_uiObjects.put(fieldName, text);
          }
          else if ("T".equals(fieldType))
          {
            text = TextFactory.createTimeText(this.g_parent, field, this.g_sessionId);
            if (field.isHasError())
            {
              text.setFocus();
              focusIsSet = true;
            }
            if ((!focusIsSet) && (editable))
            {
              text.setFocus();
              focusIsSet = true;
            }
            this.g_uiObjects.put(fieldName, text);
          }
          else if ("L".equals(fieldType))
          {
            Combo combo = DdlFactory.createCombo(this.g_parent, field, this.g_sessionId);
            if (field.isHasError())
            {
              combo.setFocus();
              focusIsSet = true;
            }
            if ((!focusIsSet) && (editable))
            {
              combo.setFocus();
              focusIsSet = true;
            }
            this.g_uiObjects.put(fieldName, combo);
          }
          else
          {
            // Field types other than B, D, T and L fall through to a plain text control; the cast
            // assumes the factory returns a Text.
            text = 
              (Text)TextFactory.createText(this.g_parent, getClass().getSimpleName(), field, null, this.g_viewObject);
            if (field.isHasError())
            {
              text.setFocus();
              focusIsSet = true;
            }
            if ((!focusIsSet) && (editable))
            {
              text.setFocus();
              focusIsSet = true;
            }
            this.g_uiObjects.put(fieldName, text);
          }
          // The third cell is added only when the layout has three columns. For an editable date
          // field it is a picker tied to the text control just created; otherwise it is a blank
          // label that keeps the column count right.
          if (fillLabels == 3) {
            if ((("D".equals(fieldType)) && (editable)))
            {
              Label datePicker = LabelFactory.createDatePicker(this.g_parent, field, text, this.g_dateFormat);
              this.g_uiObjects.put(fieldName + "datePicker", datePicker);
            }
            else
            {
              label = new Label(this.g_parent, SWT.RIGHT);
              label.setText(" ");
              this.g_uiObjects.put(fieldName + "FILLER" + "Label", label);
            }
          }
        }
      }
      catch (Exception e)
      {
        MdLog.logError(e);
        if (MdPlugin.TEST) {
          MdLog.logError(e);
        }
      }
    }
  }
  
  @Override
  protected void createButtonsForButtonBar(Composite parent)
  {
    // Button id 0 is the JFace OK id, so Save follows the standard OK path in the superclass; its
    // caption comes from the model's request labels.
    createButton(parent, 0, this.g_viewObject.getRequestCodeLabel("SAVE"), true);
    createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
  }
  
  @Override
  protected void buttonPressed(int buttonId)
  {
    // The current position is saved before either button closes the dialog, whether it was saved
    // or cancelled.
    setDialogLocation();
    this.g_dialogPoint = getShell().getLocation();
    if (buttonId == IDialogConstants.CANCEL_ID)
    {
      super.buttonPressed(buttonId);
    }
    else
    {
      // Field values are written to the model before the superclass handles the press, so any
      // follow-up processing sees the edited values.
      fillModelFields();
      super.buttonPressed(buttonId);
    }
  }
  
  @Override
  public void fillModelFields()
  {
    // Label, filler and date-picker entries have keys that are not field ids, so the null check
    // skips them.
    Iterator<String> iterator = this.g_uiObjects.keySet().iterator();
    while (iterator.hasNext())
    {
      String key = iterator.next();
      Field field = this.g_viewObject.getFields().get(key);
      if (field != null)
      {
        field.getId();
        int fieldLength = field.getLength();
        String fieldType = field.getType();
        String value = null;
        Object object = this.g_uiObjects.get(key);
        if ((object instanceof Text))
        {
          Text text = (Text)object;
          value = text.getText();
          if ("D".equals(fieldType))
          {
            // Date and time text is converted from the displayed form to the internal form using
            // the session's settings; time conversion also uses the field length.
            value = DateTimeUtil.convertDateToIntern(value, this.g_viewObject.getSessionId());
          }
          else if ("T".equals(fieldType))
          {
            value = DateTimeUtil.convertTimeToIntern(value, fieldLength, this.g_viewObject.getSessionId());
          }
        }
        else if ((object instanceof Combo))
        {
          Combo combo = (Combo)object;
          SelectItemData sid = (SelectItemData)combo.getData("selectItemData");
          int index = combo.getSelectionIndex();
          if ("B".equals(fieldType))
          {
            value = StaticSelectItem.getBooleanSelectItem().getDdlCodes().get(index);
          }
          else if ("L".equals(field.getType()))
          {
            // A combo with no selection reports -1; this stores an empty code instead of looking
            // one up.
            if (index == -1) {
              value = "";
            } else {
              value = sid.getCodeForIndex(index);
            }
          }
        }
        else if ((object instanceof Button))
        {
          Button button = (Button)object;
          boolean marked = button.getSelection();
          // Checkbox state is stored as "true" or "false".
          value = String.valueOf(marked);
        }
        // Each written field has its error flag cleared, so stale markers are dropped before the
        // next response.
        field.setHasError(false);
        field.setValue(value);
      }
    }
  }
  
  @Override
  public boolean fillDialogFields()
  {
    boolean hasNoError = true;
    MdLog.logDebug(LOG, "fillDialogFields");
    // A non-empty message from the response operation counts as a failure and is shown in the
    // error bar with the response's colour.
    String errorMessage = this.g_viewObject.getResponseOperation().getErrorMessage();
    if (!"".equals(errorMessage))
    {
      this.g_errorText.setText(errorMessage);
      this.g_errorText.setBackground(this.g_viewObject.getResponseOperation().getErrorColor());
      this.g_errorText.setVisible(true);
      hasNoError = false;
    }
    else
    {
      this.g_errorText.setText("");
      this.g_errorText.setVisible(false);
    }
    // Each control is expected to carry a "decoration" entry in its widget data. The one field
    // error message is used as the description for every flagged control. Focus ends on the last
    // flagged control met, in the map's iteration order.
    Iterator<String> iterator = this.g_uiObjects.keySet().iterator();
    while (iterator.hasNext())
    {
      String key = iterator.next();
      Field field = this.g_viewObject.getFields().get(key);
      Object object = this.g_uiObjects.get(key);
      if ((object instanceof Text))
      {
        Text text = (Text)object;
        ControlDecoration controlDecoration = (ControlDecoration)text.getData("decoration");
        if (field.isHasError())
        {
          controlDecoration.setDescriptionText(errorMessage);
          controlDecoration.show();
          text.setFocus();
        }
        else
        {
          controlDecoration.hide();
        }
      }
      else if ((object instanceof Combo))
      {
        Combo combo = (Combo)object;
        ControlDecoration controlDecoration = (ControlDecoration)combo.getData("decoration");
        if (field.isHasError())
        {
          controlDecoration.setDescriptionText(errorMessage);
          controlDecoration.show();
          combo.setFocus();
        }
        else
        {
          controlDecoration.hide();
        }
      }
      else if ((object instanceof Button))
      {
        Button button = (Button)object;
        ControlDecoration controlDecoration = (ControlDecoration)button.getData("decoration");
        if (field.isHasError())
        {
          controlDecoration.setDescriptionText(errorMessage);
          controlDecoration.show();
          button.setFocus();
        }
        else
        {
          controlDecoration.hide();
        }
      }
    }
    // The shell is re-packed because showing or hiding the error text changes the size the dialog
    // needs.
    this.g_parent.getShell().pack();
    return hasNoError;
  }
}
