/*
 * Builds a scrollable two-column dialog of labels and input widgets generated from the model's
 * visible fields, and rebuilds them when the MDIMPL combo changes. createDialogArea stores the
 * parent and creates the widget map, then createDialogFields1 titles the shell, builds the
 * scrolled grid and calls createDialogFields2 to fill it. A selection in the MDIMPL combo writes
 * the chosen code into the model, runs the controller's SETVIS step, then disposes and regenerates
 * every row.
 */
package com.md.mdcms.dialogs;

import com.md.mdcms.MdConstants;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.controller.ModelController;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IModel;
import com.md.mdcms.views.factory.LabelFactory;
import com.md.mdcms.views.factory.TextFactory;
import com.md.mdcms.views.factory.WidgetFactory;
import com.md.mdcms.views.model.SelectItemData;

import java.util.Collection;
import java.util.HashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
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

public class GenericDialog20 extends MdGridDialog implements MdConstants {
  
  public static Logger LOG = LogManager.getLogger(GenericDialog20.class);
  
  /**
   * Static, so all instances share one key and each construction overwrites it; getKey returns the
   * key of the most recently constructed dialog.
   */
  private static String dialogObjectKey;
  
  private Combo g_changeCombo;
  private ModifyListener g_modifyListener;
  
  public GenericDialog20(Shell parentShell, IModel model, String key) {
    super(parentShell, model, true);
    dialogObjectKey = key;
  }
  //------------------------
  @Override
  protected Control createDialogArea(Composite parent) {
    // g_parent must be set before createDialogFields1, which reads its shell; the method returns
    // the parent, not the new container.
    g_parent = parent;
    g_uiObjects = new HashMap<>();
    g_container = createDialogFields1();
    return parent;
  }
  //------------------------
  protected Composite createDialogFields1() {
  
    String modelName = g_viewObject.getClass().getSimpleName();
    // Title precedence is explicit title, then request code with model class name, then class name
    // alone; e.g. request code R1 and model class Foo give "R1 MDCMS Foo".
    if(g_title != null) {
      g_parent.getShell().setText(g_title);
    }
    else if(g_requestCode != null) {
      g_parent.getShell().setText(g_requestCode + " MDCMS " + modelName);
    }
    else {
      g_parent.getShell().setText("MDCMS "+modelName);
    }
    
    Composite container = (Composite) super.createDialogArea(g_parent);
    
    // Fields sit in a composite inside a ScrolledComposite so a long field list scrolls instead of
    // growing the dialog.
    g_scrolledComposite = new ScrolledComposite(container, SWT.H_SCROLL | SWT.V_SCROLL);
    g_scrolledComposite.setExpandHorizontal(true);
    g_scrolledComposite.setExpandVertical(true);
    GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
    g_scrolledComposite.setLayoutData(gd);
    g_compositeInScrolledComposite = new Composite( g_scrolledComposite, SWT.NONE);
    GridLayout layout = new GridLayout(2, false);
    g_compositeInScrolledComposite.setLayout(layout);
    g_compositeInScrolledComposite.setLayoutData(gd);
    g_scrolledComposite.setContent(g_compositeInScrolledComposite);
    
    //**** real fields ****
    createDialogFields2();
    fillErrorField();
    return container;
  }
  //------------------------
  protected void createDialogFields2() {
    
    Composite fieldContainer = g_compositeInScrolledComposite;
    MdLog.logDebug(LOG, "start createDialogFields");
    // Created first and spanning both grid columns, the error text sits above all field rows and
    // is disposed with them on a rebuild.
    g_errorText = TextFactory.createErrorText(fieldContainer, 2);
    //------------------------
    boolean focusIsSet = false;
    Collection<Field> fields = g_viewObject.getFieldCollection();
    for(Field field: fields) {
      try {
        String fieldId = field.getId();
        field.getType();
        boolean editable = field.canEdit();
        boolean visible  = field.canVisible();
       
        if(visible) {
          Label label = LabelFactory.createDialogLabel(fieldContainer, field); 
          label.setData("fieldName", fieldId);
          // Only the first visible editable field is asked to take focus; once focusIsSet flips,
          // later fields get false.
          Widget widgetObject = WidgetFactory.createDialogField(fieldContainer, g_viewObject, field, this, 1, editable && !focusIsSet);
          if(editable) {
            focusIsSet = true;
          }
          attachListener(widgetObject, fieldId);
          g_uiObjects.put(fieldId, widgetObject);
        }
      }
      catch(Exception e) {
        if(MdPlugin.TEST) {
          MdLog.logError(e);
        }
      }
    }
    //------------------------
    MdLog.logDebug(LOG, "end createDialogFields");
      
  }
  //----------------------
  private void attachListener(Widget widgetObject, String fieldId) {
    
    if(fieldId.equals("MDIMPL")) {
      if(widgetObject instanceof Combo) {

        // One listener is created lazily and reused for every MDIMPL combo built across rebuilds.
        if(g_modifyListener == null) {
          g_modifyListener =  new ModifyListener() {
            int index = 0;
            String fieldName = null;

            @Override
            public void modifyText(ModifyEvent event) {
              MdLog.logDebug(LOG, event.toString());
              Combo combo = (Combo) event.getSource();
              // The listener detaches from this combo, which processComboChange then disposes; the
              // rebuilt combo gets it again through attachListener.
              combo.removeModifyListener(g_modifyListener);
              SelectItemData sid = (SelectItemData) combo.getData("selectItemData");
              index = combo.getSelectionIndex();
              fieldName = (String) combo.getData("fieldId");
              String fieldValue = "";

              // Index 0, and -1 when nothing is selected, send an empty value; e.g. index 3 sends
              // sid.getCodeForIndex(3).
              if (index > 0) {
                fieldValue = sid.getCodeForIndex(index);
              } 
              MdLog.logInfo(LOG, "fieldName: " + fieldName + " / fieldValue: " + fieldValue);
              g_viewObject.setFieldValue(fieldName, fieldValue);

              processComboChange(fieldName);
            }
          };
        }
        
        ((Combo)widgetObject).addModifyListener(g_modifyListener);
      }
    }
  }
  //------------------------
  public void processComboChange(String fieldId) {

    MdLog.logDebug(LOG, "processComboChange entered");
    if(fieldId.equals("MDIMPL")) {
      // After the model step, every child of the field composite, error text included, is disposed
      // and the rows are regenerated from the fields' current flags.
      ModelController.process(g_viewObject, "SETVIS", false);
      
      for(Control control: g_compositeInScrolledComposite.getChildren()) {
        control.dispose();
      }
      
      createDialogFields2();
      // layout(true, true) flushes cached sizes and lays out the whole shell so the new rows are
      // sized and shown.
      g_scrolledComposite.getShell().layout(true, true);
    }
    MdLog.logDebug(LOG, "processComboChange exit");
  }
  //------------------------
  @Override
  protected void buttonPressed(int buttonId) {
    super.buttonPressed(buttonId);
  }
  //------------------------
  public Object getKey() {
    return dialogObjectKey;
  }
}
