/*
 * Builds an SWT dialog that shows a model's fields as label and widget pairs in a two-column
 * scrolled grid, and saves them back through the model. createDialogArea sets the title, creates
 * the combo listener and then createDialogFields1, which builds the scroller and error text before
 * createDialogFields2 adds the fields. When the MDIMPL combo changes, its listener writes the
 * chosen code into the model and processComboChange rebuilds every field after MDIMPL. The save
 * button copies widget values into the model, saves, and closes only when the model reports
 * success. Widgets are tracked by field id in g_uiObjects.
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
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

public class GenericDialog extends MdGridDialog implements MdConstants {
	public static Logger LOG = LogManager.getLogger(GenericDialog.class);
	/**
	 * Static, so all instances share one key and each constructor overwrites it; getKey returns
	 * the most recently set value.
	 */
	private static String dialogObjectKey;
	
	private Combo g_changeCombo;
	/**
	 * Created once in createListeners and attached only to MDIMPL combos by attachListener.
	 */
	private ModifyListener g_modifyListener;
	/**
	 * Parent of every label and field widget; disposeFieldsAfterFieldId walks its children in
	 * creation order.
	 */
	private Composite g_fieldContainer;
	
	
	public GenericDialog(Shell parentShell, IModel model, String key) {
		super(parentShell, model, true);
		dialogObjectKey = key;
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		g_parent = parent;
		String modelName = g_viewObject.getClass().getSimpleName();
		
		// With no title and no request code, a model of class Item gives the title "MDCMS Item".
		if (g_title != null) g_parent.getShell().setText(g_title);
		else if (g_requestCode != null) g_parent.getShell().setText(g_requestCode+" MDCMS "+modelName);
		else g_parent.getShell().setText("MDCMS "+modelName);
		
		// The listener must exist before createDialogFields1 attaches it to the MDIMPL combo.
		createListeners();
		g_container = createDialogFields1();
		
		return parent;
	}
	
	protected Composite createDialogFields1() {
		// The standard dialog composite hosts the scroller and is what gets stored in g_container.
		Composite  standardComposite = (Composite) super.createDialogArea(g_parent);
		
		// Create Scrolled Composite
		g_scrolledComposite = new ScrolledComposite(standardComposite, SWT.V_SCROLL | SWT.H_SCROLL);
		g_scrolledComposite.setLayout(new GridLayout());
		g_scrolledComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		// Create inner composite.
		g_compositeInScrolledComposite = new Composite(g_scrolledComposite, SWT.NONE);
		g_scrolledComposite.setContent(g_compositeInScrolledComposite);
		// Each visible field adds a label then its widget, so two columns put one field on each
		// row.
		g_compositeInScrolledComposite.setLayout(new GridLayout(2, false));
		g_compositeInScrolledComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		g_uiObjects = new HashMap<>();
		g_fieldContainer = g_compositeInScrolledComposite;
		
		MdLog.logDebug(LOG,"start createDialogFields");
		// Spans both columns and is created before the fields, so it sits above them.
		g_errorText = TextFactory.createErrorText(g_fieldContainer, 2) ;
		fillErrorField();
		createDialogFields2(null);
		
		return standardComposite;
	}

	
	/**
	 * A null start builds every field; otherwise fields up to and including the named one are
	 * skipped. With fields A, MDIMPL, B, C and start "MDIMPL", only B and C are built.
	 */
	protected void createDialogFields2(String startFieldName) {
		Text text = null;
		boolean focusIsSet = false;
		boolean doCreateField = (startFieldName == null) ;
		Collection<Field> fields = g_viewObject.getFieldCollection();

		for (Field field : fields) {
			try {
				String fieldId = field.getId();
				if (doCreateField)  {
					field.getType();
					boolean editable = field.canEdit();
					boolean visible = field.canVisible();
					
					// Hidden fields and MDCOND get neither label nor widget.
					if (visible && !(fieldId.equals("MDCOND"))) {
						Label label = LabelFactory.createDialogLabel(g_fieldContainer, field);
						label.setData("fieldId", fieldId+"Label");
						label.setData("fieldName", fieldId+"Label");
						g_uiObjects.put(fieldId+"Label", label);
						
						// Only the first editable visible field is passed true, so focus goes to
						// it.
						Widget widgetObject = WidgetFactory.createDialogField(g_fieldContainer, g_viewObject, field, this, 1, (editable && !focusIsSet));
						if (editable) focusIsSet = true;
						// attach listener
						attachListener(widgetObject, fieldId);
						g_uiObjects.put(fieldId, widgetObject);
					}
				} else {
					if (startFieldName.equals(fieldId)) doCreateField = true;
				}
			} catch (Exception e) {
				if (MdPlugin.TEST) MdLog.logError(e);
			}
		}
		MdLog.logDebug(LOG,"end createDialogFields");
	}

	private void createListeners() {
        g_modifyListener = new ModifyListener() {
        	@Override
			public void modifyText(ModifyEvent e) {
        		MdLog.logDebug(LOG,e.toString());
        		Combo combo = (Combo) e.getSource();
        		SelectItemData sid = (SelectItemData) combo.getData("selectItemData");
        		int index = combo.getSelectionIndex();
        		String fieldId = (String) combo.getData("fieldId");
        		String fieldValue = "";
    			// Index 0 and no selection (-1) both store an empty value; other indexes map to a
    			// code through SelectItemData.
    			if (index>0)  fieldValue = sid.getCodeForIndex(index);
        		
    			MdLog.logInfo(LOG,"fieldName: "+ fieldId + " / fieldValue: " + fieldValue);
           		g_viewObject.setFieldValue(fieldId, fieldValue);
        		
        		processComboChange(fieldId);
        	}
        };	
	}
	

	
	private void attachListener(Widget widgetObject, String fieldId) {
		// Only an MDIMPL combo gets the listener, so other widgets never trigger a rebuild.
		if (fieldId.equals("MDIMPL") && widgetObject instanceof Combo) {
			((Combo) widgetObject).addModifyListener(g_modifyListener);
		}
	}
	
	
	
	public void processComboChange(String fieldId) {
		MdLog.logDebug(LOG, "processComboChange entered");
		// Old widgets go first, SETVIS then lets the model recompute visibility, and the rebuilt
		// fields are refilled and the scroller packed to the new size.
		if (fieldId.equals("MDIMPL")) {
			disposeFieldsAfterFieldId("MDIMPL");
			ModelController.process(g_viewObject, "SETVIS", false);
			createDialogFields2("MDIMPL");
			fillDialogFields();
			g_scrolledComposite.pack();
		}

		MdLog.logDebug(LOG,"processComboChange exit");
	}

	/**
	 * The matching control is kept; every later child is disposed and removed from g_uiObjects,
	 * and earlier ones stay.
	 */
	private void disposeFieldsAfterFieldId(String fieldName) {
		Control[] controlChildren = g_fieldContainer.getChildren();
		boolean dispose = false;

		for (Control control: controlChildren) {
			String fieldId = (String) control.getData("fieldId");
			// Controls with neither key cannot match but are still disposed once past the match.
			if (fieldId == null) fieldId = (String) control.getData("fieldName");
			if (dispose) {
				MdLog.logDebug(LOG,"dispose field: "+fieldId);
				control.dispose();
				g_uiObjects.remove(fieldId);
			} else if (fieldId != null && fieldId.equals(fieldName)) {
				dispose = true;
			}
		}
	}
	
	@Override
    protected void createButtonsForButtonBar(Composite parent) {
		// Cancel is always shown; OK appears only when the model offers SAVE, labelled by the
		// model.
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
		if (g_viewObject.hasRequestCode("SAVE"))    
			createButton(parent, IDialogConstants.OK_ID, g_viewObject.getRequestCodeLabel("SAVE"), true);	
	}
	
	@Override
	protected void buttonPressed(int buttonId) {
		// Location is recorded before the outcome, even when the dialog stays open.
		setDialogLocation();

		if (buttonId == IDialogConstants.OK_ID) {
			// A failed save keeps the dialog open with the refreshed errors.
			if (doSaveProcess()) {
				super.buttonPressed(buttonId);
			}
		} else {
			super.buttonPressed(buttonId);
		}
	}
	
	/**
	 * Widget values go into the model, the save response and its error are stored, and the fields
	 * are refilled so errors show before isOk decides.
	 */
	private boolean doSaveProcess() {
		fillModelFieldFromDialogFields();

		Operation responseOperation = EditController.save(g_viewObject, null, "SAVE");
		g_viewObject.setResponseOperation(responseOperation);
		g_viewObject.attachError();
		fillDialogFields();
		return g_viewObject.isOk();
	}

	public Object getKey() {
		return dialogObjectKey;
	}
	

}
