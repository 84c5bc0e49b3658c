/*
 * Collects a date, a time and a queue checkbox for the RFP function named in the constructor, and
 * passes them to RFPController.rfpFunction. g_uiObjects maps each field name to its widget.
 * fillModelFields copies widget values into the view object's fields, turning date and time text
 * into internal form. The dialog stays open only when the returned operation's control value is
 * "ERROR". In that case fillDialogFields shows the message and decorates the fields in error.
 * Otherwise it closes, and callers can read the result through getOperation.
 */
package com.md.mdcms.dialogs;

import com.md.mdcms.DateTimeUtil;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.MdStore;
import com.md.mdcms.controller.RFPController;
import com.md.mdcms.dialogs.listener.CalendarMouseAdapter;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Operation;
import com.md.mdcms.views.factory.ButtonFactory;
import com.md.mdcms.views.factory.LabelFactory;
import com.md.mdcms.views.factory.TextFactory;
import com.md.mdcms.views.factory.WidgetFactory;
import com.md.mdcms.views.model.StaticSelectItem;

import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class RFPInstallDialog extends MdDialog {

	/**
	 * buttonPressed resets all fields when this id arrives. This class creates no button with it.
	 */
	private static final int RESET_ID = 22;

	/**
	 * These names are the keys both in the view object's fields and in g_uiObjects.
	 */
	private static String F_INSDAT = "INSDAT";

	private static String F_INSTIM = "INSTIM";

	private static String F_INSQUE = "INSQUE";

	private String g_function;
	private Operation g_operation;

	/**
	 * Create a dialog for entering the date and time of the given RFP
	 * function.
	 * 
	 * @param parentShell
	 * @see MdDialog
	 */
	public RFPInstallDialog(Shell parentShell) {
		super(parentShell, null);
	}

	public RFPInstallDialog(Shell parentShell, IModel modelObject,
			String function) {
		super(parentShell, modelObject);
		g_function = function;
	}

	protected Control createDialogArea(Composite parent) {
		g_parent = parent;
	    Button button;
		Text text;
		g_uiObjects = new HashMap<String, Object>();

		// Each row fills three columns with a label, an input, and either the calendar button or
		// an empty filler label.
		GridLayout gl = new GridLayout(3, false);
		parent.setLayout(gl);

		parent.getShell().setText("Set " + g_function + " date and time");
		// The error text spans all three columns above the inputs.
		g_errorText = TextFactory.createErrorText(parent, 3);

		LabelFactory.createLabel(parent, g_viewObject.getFields().get(F_INSDAT));
		text = TextFactory.createDateText(parent, g_viewObject.getFields().get(
				F_INSDAT), g_sessionId, 1);
		text.setEditable(true);
		g_uiObjects.put(F_INSDAT, text);
		button = new Button(parent, SWT.PUSH);
		button.setText("");
		button.setImage(MdPlugin.getImageDescriptor("icons/cal.gif")
				.createImage());
		// The calendar listener writes the picked date into the date text, using the session's
		// date format.
		button.addMouseListener(new CalendarMouseAdapter(text, MdStore
				.getDateFormat(g_viewObject.getSessionId())));

		LabelFactory.createLabel(parent, g_viewObject.getFields().get(F_INSTIM));
		text = TextFactory.createTimeText(parent, g_viewObject.getFields().get(
				F_INSTIM), g_sessionId, 1);
		text.setEditable(true);
		g_uiObjects.put(F_INSTIM, text);
		new Label(parent, SWT.RIGHT);

		LabelFactory.createLabel(parent, g_viewObject.getFields().get(F_INSQUE));
		button = ButtonFactory.createCheckbox(parent, g_viewObject.getFields()
				.get(F_INSQUE));
		button.setEnabled(true);
		g_uiObjects.put(F_INSQUE, button);
		new Label(parent, SWT.RIGHT);

		return parent;
	}

	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);

	}

	/**
	 * Every id other than reset and cancel, such as OK, sends the input to the controller.
	 */
	protected void buttonPressed(int buttonId) {
		setDialogLocation();
		if (buttonId == RESET_ID) {
			resetAllFields(g_viewObject, g_uiObjects);
		} else if( buttonId == IDialogConstants.CANCEL_ID) {
			super.buttonPressed(buttonId);
		} else {
			// collect the input data and call the controller
			fillModelFields();
			g_operation = RFPController.rfpFunction(g_function
					.toUpperCase(),g_viewObject, g_viewObject.getTriggerObject());
			String operationControl = g_operation.getControlFieldValue();

			// Only "ERROR" keeps the dialog open. An empty value, CLOSE, C.CHK.SBM and any other
			// value all pass the id on to the superclass.
			if ("".equals(operationControl)) {
				super.buttonPressed(buttonId);
			} else if ("ERROR".equals(operationControl)) {
				// show the error message and field decorations
				fillDialogFields();
			} else if ("CLOSE".equals(operationControl)) {
				super.buttonPressed(buttonId);
			} else if ("C.CHK.SBM".equals(operationControl)) {
				super.buttonPressed(buttonId);
			} else {
				super.buttonPressed(buttonId);
			}
		}
	}
	
	/**
	 * fill model fields with the values of the dialog widgets
	 */
	public void fillModelFields() {
		Iterator<String> iterator = g_uiObjects.keySet().iterator();
		String key;
		for (; iterator.hasNext();) {
			key = iterator.next();
			Field field = g_viewObject.getFields().get(key);
			field.getId();
			// The field length is needed only for time conversion.
			int fieldlength = field.getLength();
			String fieldType = field.getType();
			String value = null;
			Object object = g_uiObjects.get(key);
			if (object instanceof Text) {
				Text text = (Text) object;
				value = text.getText();
				// Date and time text is converted from the session's display format into internal
				// form. Other text is stored as typed.
				if ("D".equals(fieldType)) {
					value = DateTimeUtil.convertDateToIntern(value, g_viewObject
							.getSessionId());
				} else if ("T".equals(fieldType)) {
					value = DateTimeUtil.convertTimeToIntern(value, fieldlength,
							g_viewObject.getSessionId());
				}
			} else if (object instanceof Combo) {
				Combo combo = (Combo) object;
				int index = combo.getSelectionIndex();
				if ("B".equals(fieldType)) {
					value = StaticSelectItem.getBooleanSelectItem().getDdlCodes()
							.get(index);
				} else if ("L".equals(field.getType())) {
					// An unselected list combo, index -1, is stored as an empty string rather than
					// looked up.
					if (index == -1) {
						value = "";
					} else {
						value = MdStore.getDdlCode(g_sessionId, field, index);
					}
				}
			} else if (object instanceof Button) {
				Button button = (Button) object;
				boolean marked = button.getSelection();
				// A checkbox is stored as "true" or "false".
				value = String.valueOf(marked);
			}
			// Each field's error flag is cleared before the controller runs, so an error from an
			// earlier attempt stays only if it is set again.
			field.setHasError(false);
			field.setValue(value);
		}
	}

	/**
	 * show the error message of the operation and the error decorations
	 * of the fields
	 */
	public boolean fillDialogFields() {
		boolean hasNoError = true;

		MdLog.logDebug(LOG, "fillDialogFields");

		String errorMessage = g_operation.getErrorMessage();
		// The return value is true only when the operation's error message is empty.
		if (!"".equals(errorMessage)) {
			g_errorText.setText(errorMessage);
			g_errorText.setVisible(true);

			hasNoError = false;
		} else {
			g_errorText.setText("");
			g_errorText.setVisible(false);
		}
		Iterator<String> iterator = g_uiObjects.keySet().iterator();
		String key;
		for (; iterator.hasNext();) {
			key = iterator.next();
			Field field = g_viewObject.getFields().get(key);
			Object object = g_uiObjects.get(key);
			if (object instanceof Text) {
				Text text = (Text) object;
				ControlDecoration decoration = (ControlDecoration) text.getData("decoration");
				// Each field in error shows the operation's message with an image chosen from the
				// view object's highest severity. Focus ends on the last such widget reached in
				// the map's iteration order.
				if (field.isHasError()) {
					decoration.setDescriptionText(errorMessage);
					decoration.setImage(WidgetFactory.getImage(g_viewObject.getHighestSeverity()));
					decoration.show();
					text.setFocus();
				} else {
					decoration.hide();
				}
			} else if (object instanceof Combo) {
				Combo combo = (Combo) object;
				ControlDecoration decoration = (ControlDecoration) combo.getData("decoration");
				if (field.isHasError()) {
					decoration.setDescriptionText(errorMessage);
					decoration.setImage(WidgetFactory.getImage(g_viewObject.getHighestSeverity()));
					decoration.show();
					combo.setFocus();
				} else {
					decoration.hide();
				}
			} else if (object instanceof Button) {
				Button button = (Button) object;
				ControlDecoration decoration = (ControlDecoration) button.getData("decoration");
				if (field.isHasError()) {
					decoration.setDescriptionText(errorMessage);
					decoration.setImage(WidgetFactory.getImage(g_viewObject.getHighestSeverity()));
					decoration.show();
					button.setFocus();
				} else {
					decoration.hide();
				}
			}
		}
		// The shell is packed so that it resizes to fit the error text, which may have been shown
		// or hidden.
		g_parent.getShell().pack();
		return hasNoError;
	}

	public Operation getOperation() {
		// This stays null until a button other than reset or cancel has been pressed.
		return g_operation;
	}
	
}
