/*
 * Builds a scrollable two-column dialog from a model's field collection, with one label and one
 * input widget per field, and saves it through the edit controller. createDialogArea stores the
 * parent and calls createDialogFields1. That method sets the shell title, prepares the modify
 * listener, builds the scrolled container and error text, then has createDialogFields2 add the
 * rows and register each widget in g_uiObjects. Changing the MDIMPL combo writes the chosen code
 * into the model, runs the SETVIS process and refills the fields. The OK button appears only when
 * the model offers a SAVE request code, and it closes the dialog only if the save leaves the model
 * ok.
 */
package com.md.mdcms.dialogs;

import com.md.mdcms.MdConstants;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.controller.EditController;
import com.md.mdcms.controller.ModelController;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Operation;
import com.md.mdcms.views.factory.LabelFactory;
import com.md.mdcms.views.factory.TextFactory;
import com.md.mdcms.views.factory.WidgetFactory;
import com.md.mdcms.views.model.SelectItemData;

import java.util.Collection;
import java.util.HashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;

public class GenericDialog100
  extends MdGridDialog
  implements MdConstants
{
  public static Logger LOG = LogManager.getLogger(GenericDialog100.class);
  /**
   * Static, so each new dialog overwrites the key that getKey returns for every instance.
   */
  private static String dialogObjectKey;
  private Combo       g_changeCombo;
  /**
   * Created in createListeners and added only to the MDIMPL combo; it must exist before
   * createDialogFields2 attaches it.
   */
  private ModifyListener g_modifyListener;

  public GenericDialog100(Shell parentShell, IModel model, String key)
  {
    super(parentShell, model, true);
    dialogObjectKey = key;
  }

  @Override
  protected Control createDialogArea(Composite parent)
  {
    g_parent = parent;
    g_container = createDialogFields1();
    // Returns the parent rather than the built container; the container is kept in g_container.
    return parent;
  }

  protected Composite createDialogFields1()
  {
    String modelName = g_viewObject.getClass().getSimpleName();
    // Title precedence: an explicit g_title, else the request code followed by MDCMS and the
    // model's simple class name, else MDCMS and the class name alone.
    if (g_title != null)
    {
      g_parent.getShell().setText(g_title);
    } else if (g_requestCode != null)
    {
      g_parent.getShell().setText(g_requestCode + " MDCMS " + modelName);
    } else
    {
      g_parent.getShell().setText(("MDCMS " + modelName));
    }
    // Must run before the fields are built, because attachListener hands g_modifyListener to the
    // combo as each row is created.
    createListeners();
    Composite container = (Composite) super.createDialogArea(g_parent);

    g_scrolledComposite = new ScrolledComposite(container, SWT.V_SCROLL | SWT.H_SCROLL);
    g_scrolledComposite.setExpandHorizontal(true);
    g_scrolledComposite.setExpandVertical(true);
    GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
    g_scrolledComposite.setLayoutData(gd);

    g_compositeInScrolledComposite = new Composite(g_scrolledComposite, SWT.NONE);
    GridLayout layout = new GridLayout(2, false);
    g_compositeInScrolledComposite.setLayout(layout);
    g_compositeInScrolledComposite.setLayoutData(gd);

    g_scrolledComposite.setContent(g_compositeInScrolledComposite);

    // A fresh map for each build: widgets are keyed by field id and labels by field id plus
    // "Label".
    g_uiObjects = new HashMap<>();

    Composite fieldContainer = g_compositeInScrolledComposite;

    MdLog.logDebug(LOG, "start createDialogFields");

    // The error text spans both grid columns and sits above all field rows.
    g_errorText = TextFactory.createErrorText(fieldContainer, 2);

    createDialogFields2(fieldContainer);

    fillErrorField();

    g_parent.getShell().setMinimumSize(-1, -1);

    // The shell's minimum is the inner composite's preferred size, and the same size is set as the
    // scroll minimum so scrollbars appear below it.
    g_compositeInScrolledComposite.getShell().setMinimumSize(g_compositeInScrolledComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT));

    g_scrolledComposite.setMinSize(g_compositeInScrolledComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
    return container;
  }

  protected void createDialogFields2(Composite fieldContainer)
  {
    boolean focusIsSet = false;
    Collection<Field> fields = g_viewObject.getFieldCollection();
    for (Field field : fields)
    {
      try
      {
        String fieldId = field.getId();
        field.getType();
        boolean editable = field.canEdit();
        field.canVisible();

        Label label = LabelFactory.createDialogLabel(fieldContainer, field);
        label.setData("fieldName", fieldId);
        g_uiObjects.put(fieldId + "Label", label);

        // only the first editable field receives the initial focus
        Widget widgetObject = WidgetFactory.createDialogField(fieldContainer, g_viewObject, field, this, 1, editable && !focusIsSet);
        // focusIsSet flips at the first editable field; for read-only, editable, editable fields,
        // only the second asks for focus.
        if (editable)
        {
          focusIsSet = true;
        }
        attachListener(widgetObject, fieldId);
        g_uiObjects.put(fieldId, widgetObject);
      } catch (Exception e)
      {
        if (MdPlugin.TEST)
        {
          MdLog.logError(e);
        }
      }
    }
    MdLog.logDebug(LOG, "end createDialogFields");
  }

  private void createListeners()
  {
    g_modifyListener = new ModifyListener()
    {
      public void modifyText(ModifyEvent event)
      {
        MdLog.logDebug(LOG, event.toString());

        // The source is a Combo, since attachListener adds this listener only to Combo widgets.
        Combo combo = (Combo) event.getSource();
        SelectItemData sid = (SelectItemData) combo.getData("selectItemData");
        int index = combo.getSelectionIndex();
        String fieldId = (String) combo.getData("fieldId");
        String fieldValue = "";
        // Indexes 0 and -1 (no selection) both store an empty value; index 3 stores
        // sid.getCodeForIndex(3).
        if (index > 0)
        {
          fieldValue = sid.getCodeForIndex(index);
        }
        MdLog.logInfo(LOG, "fieldName: " + fieldId + " / fieldValue: " + fieldValue);
        g_viewObject.setFieldValue(fieldId, fieldValue);
        processComboChange(fieldId);
      }
    };
  }

  private void attachListener(Widget widgetObject, String fieldId)
  {

    if (fieldId.equals("MDIMPL") && widgetObject instanceof Combo)
    {
      ((Combo) widgetObject).addModifyListener(g_modifyListener);
    }
  }

  public void processComboChange(String fieldId)
  {
    MdLog.logDebug(LOG, "processComboChange entered");

    if (fieldId.equals("MDIMPL"))
    {
      // Refilling after SETVIS makes the widgets show what the process changed in the model.
      ModelController.process(g_viewObject, "SETVIS", false);
      fillDialogFields();
    }
    MdLog.logDebug(LOG, "processComboChange exit");
  }

  @Override
  protected void createButtonsForButtonBar(Composite parent)
  {
    createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
    // Cancel is always created; OK appears only when the model has a SAVE request code, with that
    // code's label.
    if (g_viewObject.hasRequestCode("SAVE"))
    {
      createButton(parent, IDialogConstants.OK_ID, g_viewObject.getRequestCodeLabel("SAVE"), true);
    }
  }

  @Override
  protected void buttonPressed(int buttonId)
  {
    // The dialog location is stored before any button is handled, Cancel included.
    setDialogLocation();
    if (buttonId == IDialogConstants.OK_ID)
    {
      // On a failed save the dialog stays open with the model's errors shown.
      if (doSaveProcess())
      {
        super.buttonPressed(buttonId);
      }
    } else
    {
      super.buttonPressed(buttonId);
    }
  }

  private boolean doSaveProcess()
  {
    // Widget values are copied into the model before saving, then the response errors are attached
    // and the widgets refilled so the dialog shows the result.
    fillModelFieldFromDialogFields();
    Operation responseOperation = EditController.save(g_viewObject, null, "SAVE");
    g_viewObject.setResponseOperation(responseOperation);
    g_viewObject.attachError();
    fillDialogFields();
    return (g_viewObject.isOk());
  }

  public Object getKey()
  {
    return dialogObjectKey;
  }

}
