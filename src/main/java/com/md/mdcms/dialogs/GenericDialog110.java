/*
 * Builds a dialog that shows a label and an input widget for each visible field of a model, inside
 * a two-column scrolled composite with an error text at the top. createDialogArea calls
 * createDialogFields1, which sets the shell title, creates the listener and the scrolled
 * composite, and then fills it through createDialogFields2. Editing the MDIMPL or MDASSF combo
 * copies the dialog values into the model, runs SETVIS, sets RETRY to true and closes the dialog
 * through the cancel path. OK saves through EditController and closes the dialog only when the
 * model reports success.
 */
package com.md.mdcms.dialogs;

import com.md.mdcms.MdConstants;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.MdPrintHelper;
import com.md.mdcms.MdUtil;
import com.md.mdcms.controller.EditController;
import com.md.mdcms.controller.ModelController;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Operation;
import com.md.mdcms.views.factory.CompositeFactory;
import com.md.mdcms.views.factory.CompositeHolder;
import com.md.mdcms.views.factory.LabelFactory;
import com.md.mdcms.views.factory.TextFactory;
import com.md.mdcms.views.factory.WidgetFactory;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;

public class GenericDialog110 extends MdGridDialog implements MdConstants {

	public static Logger LOG = LogManager.getLogger(GenericDialog110.class);
	/**
	 * When true, processComboChange rebuilds every widget; when false, it rebuilds only the
	 * widgets that come after the MDIMPL field.
	 */
	private static boolean DISPOSE_ALL_FIELDS = true;

	/**
	 * This is static, so all instances share it: each constructor overwrites it, and getKey
	 * returns the key of the most recently constructed dialog.
	 */
	private static String dialogObjectKey;

	private ModifyListener g_modifyListener;

	public GenericDialog110(Shell parentShell, IModel model, String key) {
		super(parentShell, model, true);
		dialogObjectKey = key;
	}

	@Override
	protected void initializeBounds() {
		super.initializeBounds();
		if (g_scrolledComposite != null) {
			// Sets the minimum size to the content's preferred size, so scroll bars appear when
			// the shell is smaller than the fields.
			g_scrolledComposite.setMinSize(g_compositeInScrolledComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		}
	}

	@Override
	protected Point getInitialSize() {
		return super.getInitialSize();
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		g_parent = parent;
		createDialogFields1();
		return parent;
	}

	protected void createDialogFields1() {
		// The title falls back from g_title, to the request code plus the model's class name, to
		// the class name alone.
		g_container = (Composite) super.createDialogArea(g_parent);
		String modelName = g_viewObject.getClass().getSimpleName();
		if (g_title != null) {
			g_parent.getShell().setText(g_title);
		} else if (g_requestCode != null) {
			g_parent.getShell().setText(g_requestCode + " MDCMS " + modelName);
		} else {
			g_parent.getShell().setText("MDCMS " + modelName);
		}
		// The listener must exist before createDialogFields2 calls attachListener, or the combos
		// would get a null listener.
		createListeners();
		CompositeHolder ch = CompositeFactory.createDialogScrolledComposite(g_container, 2);
		g_scrolledComposite = ch.getScrolledComposite();
		g_compositeInScrolledComposite = ch.getComposite();
		g_uiObjects = new HashMap<>();
		MdLog.logDebug(LOG, "start createDialogFields");
		// The error text is created before the fields so it sits first in the grid and spans both
		// columns.
		g_errorText = TextFactory.createErrorText(g_compositeInScrolledComposite, 2);
		createDialogFields2(null);
		fillErrorField();
	}

	/**
	 * With a null start name every field is built; otherwise fields are skipped up to and
	 * including the matching id. For example, with fields A, MDIMPL, B and start "MDIMPL", only B
	 * is created.
	 */
	protected void createDialogFields2(String startFieldName) {
		boolean focusIsSet = false;
		boolean doCreateField = startFieldName == null;
		Collection<Field> fields = g_viewObject.getFieldCollection();
		for (Iterator<Field> iterator = fields.iterator(); iterator.hasNext();) {
			Field field = iterator.next();
			try {
				String fieldId = field.getId();
				if (doCreateField) {
					field.getType();

					boolean editable = field.canEdit();
					boolean visible = field.canVisible();

					if (visible) {
						Label label = LabelFactory.createDialogLabel(g_compositeInScrolledComposite, field);
						label.setData("fieldId", fieldId + "Label");
						label.setData("fieldName", fieldId + "Label");
						g_uiObjects.put(fieldId + "Label", label);

						// only the first editable field gets the focus
						Widget widgetObject = WidgetFactory.createDialogField(g_compositeInScrolledComposite, g_viewObject, field, this,
								1, editable && !focusIsSet);
						if (editable) {
							focusIsSet = true;
						}
						attachListener(widgetObject, fieldId);

						// Widgets are keyed by field id and labels by id plus "Label", the same
						// values stored as control data, which the dispose methods rely on.
						g_uiObjects.put(fieldId, widgetObject);
					}
				} else {
					if (startFieldName.equals(fieldId)) {
						doCreateField = true;
					}
				}

			} catch (Exception e) {
				// A failing field is skipped so the remaining fields are still built; the error is
				// logged only in test mode.
				if (MdPlugin.TEST) {
					MdLog.logError(e);
				}
			}

		}
		MdLog.logDebug(LOG, "end createDialogFields");
	}

	private void createListeners() {
		g_modifyListener = new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent event) {

				MdLog.logDebug(LOG, event.toString());
				
				// The cast holds because attachListener adds this listener only to Combo widgets.
				Combo combo = (Combo) event.getSource();
				String fieldId = (String) combo.getData("fieldId");
				if (fieldId.equals("MDIMPL")
						||
					fieldId.equals("MDASSF")
					){
					processComboChange2(combo, fieldId);
				}
				
				// Only the first location is recorded; later changes do not overwrite it.
				if (g_dialogLocation == null) {
					g_dialogLocation = getShell().getLocation();
				}
				// mark the model for a retry and close the dialog
				g_viewObject.setFieldValue("RETRY", "true");
				// Closing goes through buttonPressed, so the location is stored and the save path
				// is not taken.
				buttonPressed(IDialogConstants.CANCEL_ID);
			}
		};

	}

	private void attachListener(Widget widgetObject, String fieldId) {

		if (widgetObject instanceof Combo) {
			if (fieldId.equals("MDIMPL") || fieldId.equals("MDASSF")) {
				((Combo) widgetObject).addModifyListener(g_modifyListener);
			}
		}
		
	}

	public void processComboChange(Combo combo, String fieldId) {
		MdLog.logDebug(LOG, "processComboChange entered");

		// Values are copied into the model before the widgets are disposed, because disposing them
		// would lose what the user entered.
		fillModelFieldFromDialogFields();
		if (DISPOSE_ALL_FIELDS) {
			disposeAllFields();
		} else {
			// The MDIMPL label carries the data "MDIMPLLabel", so disposing starts after the
			// MDIMPL widget itself.
			disposeFieldsAfterFieldId("MDIMPL");
		}
		ModelController.process(g_viewObject, "SETVIS", false);
		if (DISPOSE_ALL_FIELDS) {
			g_errorText = TextFactory.createErrorText(g_compositeInScrolledComposite, 2);
			createDialogFields2(null);
		} else {
			createDialogFields2("MDIMPL");
		}
		layoutThis();
		MdLog.logDebug(LOG, "processComboChange exit");
	}

	/**
	 * Unlike processComboChange, this only updates the model and rebuilds no widgets; the modify
	 * listener closes the dialog right afterwards.
	 */
	public void processComboChange2(Combo combo, String fieldId) {
		MdLog.logDebug(LOG, "processComboChange entered");

		fillModelFieldFromDialogFields();
		ModelController.process(g_viewObject, "SETVIS", false);

		MdLog.logDebug(LOG, "processComboChange exit");
	}


	private void layoutThis() {
		g_compositeInScrolledComposite.pack();
		g_compositeInScrolledComposite.layout(true, true);
		g_compositeInScrolledComposite.getShell().setMinimumSize(g_compositeInScrolledComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		g_scrolledComposite.setMinSize(g_compositeInScrolledComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		// After relayout, the shell is forced to 1000 by 800 whatever its computed size.
		g_parent.getShell().setSize(1000, 800);
	} // layoutThis()

	/**
	 * Children are disposed only after the first one whose fieldId, or else fieldName, equals the
	 * given name; that child and those before it stay.
	 */
	private void disposeFieldsAfterFieldId(String fieldName) {
		Control[] controlChildren = g_compositeInScrolledComposite.getChildren();
		boolean dispose = false;

		for (Control control : controlChildren) {
			String fieldId = null;
			try {
				fieldId = (String) control.getData("fieldId");
				if (fieldId == null) {
					fieldId = (String) control.getData("fieldName");
				}
			} catch (Exception e) {
				MdLog.logDebug(LOG, "Control: " + control + " fieldId: " + fieldId);
			}
			if (dispose) {
				MdLog.logDebug(LOG, "dispose field: " + fieldId);
				control.dispose();
				g_uiObjects.remove(fieldId);

			} else if (fieldId == null) {

			} else if (fieldId.equals(fieldName)) {
				dispose = true;
			}
		}
	}

	private void disposeAllFields() {
		MdUtil.disposeWidgets(g_compositeInScrolledComposite, g_uiObjects);
		MdPrintHelper.show(LOG, g_uiObjects, "DISPOSE");
	}

	// the save button is only created when the model offers a SAVE request
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// createButton parameters: parent, id, label, defaultButton
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
		if (g_viewObject.hasRequestCode("SAVE")) {
			createButton(parent, IDialogConstants.OK_ID, g_viewObject.getRequestCodeLabel("SAVE"), true);
		}
	}

	// the dialog is only closed by the OK button when saving succeeded
	@Override
	protected void buttonPressed(int buttonId) {
		// The location is stored before any button is handled, including when saving fails.
		setDialogLocation();
		if (buttonId == IDialogConstants.OK_ID) {

			// On a failed save the dialog stays open, showing the errors that doSaveProcess wrote
			// back into the fields.
			if (doSaveProcess()) {
				super.buttonPressed(buttonId);
			}

		} else {
			super.buttonPressed(buttonId);
		}
	}

	private boolean doSaveProcess() {
		fillModelFieldFromDialogFields();
		// Saves with the SAVE request, then stores the response and attaches its error to the
		// model. fillDialogFields then shows the result, and isOk decides whether the dialog may
		// close.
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
