/*
 * Shows the RFP submission parameters as a three-column grid built from the model's visible
 * fields. The columns are label, input and a date-picker column. The input depends on the field
 * type: a checkbox for B, date text for D, time text for T, a combo for L, and plain text
 * otherwise. Every input is stored in g_uiObjects under its field id. fillModelFields walks that
 * map to write values into the model, and fillDialogFields walks it to mark fields in error. On
 * confirm, the values are sent through RFPController, and the reply's control field decides
 * whether errors are shown or the dialog closes.
 */
package com.md.mdcms.dialogs;

import com.md.mdcms.DateTimeUtil;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.controller.RFPController;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Operation;
import com.md.mdcms.views.factory.ButtonFactory;
import com.md.mdcms.views.factory.DdlFactory;
import com.md.mdcms.views.factory.LabelFactory;
import com.md.mdcms.views.factory.TextFactory;
import com.md.mdcms.views.factory.WidgetFactory;
import com.md.mdcms.views.model.SelectItemData;
import com.md.mdcms.views.model.StaticSelectItem;

import java.util.Collection;
import java.util.HashMap;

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

/**
 * Dialog box for changing the RFP submission parameters
 *
 */
public class RFPSubmissionParameterDialog extends MdDialog 
{
	/**
	 * Response operation of the last CONFIRM request; it is null until confirm is pressed and is
	 * read by fillDialogFields and getOperation.
	 */
	private Operation g_operation;
	
	/**
	 * Passes a null model; createDialogArea reads its fields from g_viewObject.
	 */
	public RFPSubmissionParameterDialog(Shell parentShell) {
		super(parentShell, null);
	}

	/**
	 * 
	 * @param parentShell
	 * @param viewObject
	 * @param requestcode
	 */
	public RFPSubmissionParameterDialog(Shell parentShell, IModel viewObject, String requestcode) {
		super(parentShell, viewObject, false);
		g_requestCode = requestcode;
	}

	/**
	 * create the dialog box
	 */
	@Override
	protected Control createDialogArea(Composite parent)
	{
		// Kept because fillDialogFields later re-packs this parent's shell.
		g_parent = parent;
		parent.getShell().setText("RFP submission parameters");
		// A fresh map per build; fillModelFields and fillDialogFields only see widgets registered
		// here.
		g_uiObjects = new HashMap<String, Object>();
		return initDialogFields();
	}

	/**
	 * The first editable widget created takes keyboard focus, tracked by focusIsSet; read-only
	 * widgets never take it.
	 */
	protected Composite initDialogFields() {
		// create layout for dialog page
		final int p_i_numColumns = 3;

		Composite composite = (Composite) super.createDialogArea(g_parent);	
		// The grid uses a literal 3, matching p_i_numColumns, which sets the error line's span and
		// enables the third column.
		GridLayout gl = new GridLayout(3, false);
		composite.setLayout(gl);

		// show fields an labels in the dialog window
		Text text = null;
		boolean focusIsSet = false;

		// Create a Text for displaying an error message.
		g_errorText = TextFactory.createErrorText(composite, p_i_numColumns);	

		// Rows follow the iteration order of the fields map's values.
		Collection<Field> fields = g_viewObject.getFields().values();
		for (Field field : fields) 
		{
			try 
			{	
				// get elements to show
				final boolean fieldIsVisible = field.canVisible();
				if (fieldIsVisible)
				{
					// get variables from the object field
					final String fieldName = field.getId();
					final String fieldType = field.getType();
					final boolean editable = field.canEdit();

					// column with label 
					final Label label = LabelFactory.createLabel(composite, field);					
					if ("B".equals(fieldType)) 
					{
						// Column with checkbox
						Button button = ButtonFactory.createCheckbox(composite, field);
						if (!focusIsSet && editable)
						{
							button.setFocus();
							focusIsSet = true;
						}
						g_uiObjects.put(fieldName, button);
					}
					else if ("D".equals(fieldType)) 
					{
						// Column with date input or picker
						text = TextFactory.createDateText(composite, field, g_sessionId);
						if (!focusIsSet && editable)
						{
							text.setFocus();
							focusIsSet = true;
						}
						g_uiObjects.put(fieldName, text);
					} 
					else if ("T".equals(fieldType)) 
					{
						// Column with time input or picker
						text = TextFactory.createTimeText(composite, field, g_sessionId);
						if (!focusIsSet && editable)
						{
							text.setFocus();
							focusIsSet = true;
						}
						g_uiObjects.put(fieldName, text);

					} 
					else if ("L".equals(fieldType)) 
					{
						// Column with combo
						Combo combo = DdlFactory.createCombo(composite, field, g_sessionId);
						if (!focusIsSet && editable)
						{
							combo.setFocus();
							focusIsSet = true;
						}
						g_uiObjects.put(fieldName, combo);
					} 
					else
					{
						// Column with text input field
						text = (Text) TextFactory.createText(composite,
								this.getClass().getSimpleName(),
								field,
								null,
								g_viewObject);
						if (!focusIsSet && editable)
						{
							text.setFocus();
							focusIsSet = true;
						}
						g_uiObjects.put(fieldName, text);
					} 

					// column with date picker
					if (p_i_numColumns == 3)
					{
						// An editable D field gets a date picker bound to the text created in this
						// same iteration; every other row gets an empty label so that each row
						// fills all three columns.
						if ("D".equals(fieldType) && editable)
						{
							LabelFactory.createDatePicker(composite,field,text,g_dateFormat);	 
						} 
						else
						{
							Label label1 = new Label(composite, SWT.RIGHT);
							label1.setText("");
						} 
					}
				} 
			}catch (Exception e) 
			{
				// A failure on one field is printed and, in test mode, also logged; the remaining
				// fields are still built.
				e.printStackTrace();
				if (MdPlugin.TEST) MdLog.logError(e);
			}
		}
		
		return composite;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) 
	{
		// Button captions come from the model's request-code labels.
		createButton(parent, IDialogConstants.OK_ID, g_viewObject.getRequestCodeLabel("CONFIRM"), true);
		createButton(parent, IDialogConstants.CANCEL_ID, g_viewObject.getRequestCodeLabel("CANCEL"), false);
	}


	/**
	 * register event for the buttons in the dialog window
	 */
    @Override
	protected void buttonPressed(int p_i_id) 
	{
		// register the current dialog location
		setDialogLocation();

		// Any id other than CANCEL is handled as confirm.
		if (p_i_id == IDialogConstants.CANCEL_ID)
		{
			// close dialog window
			super.buttonPressed(p_i_id);
		} else {
			// The user has pressed the CONFIRM button
			// set the new or changed values in the model
			fillModelFields();
			// g_viewObject is replaced by the model the controller returns. It reuses the thread
			// of the previous response operation and the trigger object, and all later lookups use
			// the new model's fields.
			g_viewObject = RFPController.rfpSubmissionParameterFunction(null, "CONFIRM", g_viewObject.getResponseOperation().getThread(), g_viewObject, g_viewObject.getTriggerObject());

			// check if an error has occurred
			g_operation = g_viewObject.getResponseOperation();			
			String operationControl = g_operation.getControlFieldValue();

			// An empty control value keeps the dialog open without redisplay. ERROR redisplays the
			// errors and keeps it open, while CLOSE and any other value close it through the
			// inherited handler.
			if (!"".equals(operationControl)) {
				if ("ERROR".equals(operationControl)) 
				{
					fillDialogFields();
				} else if ("CLOSE".equals(operationControl)) {
					g_operation.getErrorMessage();
					super.buttonPressed(p_i_id);
				} else {
					g_operation.getErrorMessage();
					// close dialog window
					super.buttonPressed(p_i_id);
				}
			}			
		}
	}

	/**
	 * new entered values are set in the model
	 */
    @Override
	public void fillModelFields() 
	{	
		// Every key in g_uiObjects is expected to be a key of the model's field map, since the
		// field is used without a null check.
		for (String key : g_uiObjects.keySet()) 
		{
			Field field = g_viewObject.getFields().get(key);
			field.getId();
			int fieldLength = field.getLength();
			String fieldType = field.getType();
			
			// get the new value
			String value = null;
			Object object = g_uiObjects.get(key);
			if (object instanceof Text) 
			{
				Text text = (Text) object;					
				value = text.getText();
				// Date and time texts are converted to internal form using the session's settings;
				// for time, the field length is passed as well.
				if ("D".equals(fieldType))
				{
					value = DateTimeUtil.convertDateToIntern(value, g_viewObject.getSessionId());				
				} else if ("T".equals(fieldType))
				{
					value = DateTimeUtil.convertTimeToIntern(value, fieldLength, g_viewObject.getSessionId());
				}
			} else if (object instanceof Combo) 
			{
				Combo combo = (Combo) object;
				// The combo's SelectItemData is attached to it under the key "selectItemData".
				SelectItemData sid = (SelectItemData) combo.getData("selectItemData");
				int index = combo.getSelectionIndex();
				// For B, the index is looked up in the static boolean codes; for L, it maps
				// through the combo's own select items.
				if ("B".equals(fieldType))
				{
					value = StaticSelectItem.getBooleanSelectItem().getDdlCodes().get(index);
				} else if ("L".equals(field.getType())) 
				{
					// -1 means no selection and is stored as an empty string.
					if (index == -1) 
					{
						value = "";
					} 
					else
					{
						value = sid.getCodeForIndex(index);
					}
				}
			} else if ( object instanceof Button) 
			{
				Button button = (Button) object;
				boolean marked = button.getSelection();
				// A checkbox stores "true" or "false".
				value = String.valueOf(marked);
			} 
			// Each field's error flag is cleared before its value is set; a widget of none of the
			// three kinds leaves value null.
			field.setHasError(false); 
				// set the new or changed values in the model
				field.setValue(value);
		}
	}


	/**
	 * show the error message of the operation
	 * - set color and error message
	 * - mark the fields which have an error
	 * @return true when no error occurred
	 */
	@Override
	public boolean fillDialogFields() 
	{
		boolean hasNoError = true;	
		MdLog.logDebug(LOG, "fillDialogFields-g_operation.getErrorMessage(g_viewObject.getSessionId()");

		String errorMessage = g_operation.getErrorMessage();
		// A non-empty message is shown in the operation's colour and makes the result false; an
		// empty one hides the error line.
		if (!"".equals(errorMessage))
		{
			g_errorText.setText(errorMessage);
			g_errorText.setBackground(g_operation.getErrorColor());
			g_errorText.setVisible(true);			
			hasNoError = false;
		} else 
		{
			g_errorText.setText("");
			g_errorText.setVisible(false);
		} 													

		// Each widget's decoration, stored under "decoration", shows the message and the
		// highest-severity image when its field has an error, and is hidden otherwise. Every field
		// in error takes focus, so the last one in map order keeps it.
		for (String key : g_uiObjects.keySet())
		{
			Field field = g_viewObject.getFields().get(key);
			Object object = g_uiObjects.get(key);
			if (object instanceof Text) 
			{
				Text text = (Text) object;					
				ControlDecoration controlDecoration = (ControlDecoration) text.getData("decoration");
				if (field.isHasError())
				{
					controlDecoration.setDescriptionText(errorMessage);
					controlDecoration.setImage(WidgetFactory.getImage(g_viewObject.getHighestSeverity()));
					controlDecoration.show();
					text.setFocus();
				} else {
					controlDecoration.hide();
				}
				
			} else if (object instanceof Combo) 
			{
				Combo combo = (Combo) object;
				ControlDecoration controlDecoration = (ControlDecoration) combo.getData("decoration");
				if (field.isHasError()) 
				{
					controlDecoration.setDescriptionText(errorMessage);
					controlDecoration.setImage(WidgetFactory.getImage(g_viewObject.getHighestSeverity()));
					controlDecoration.show();
					
					combo.setFocus();
				} else {
					controlDecoration.hide();
				}				
			} else if (object instanceof Button) 
			{
				Button button = (Button) object;
				ControlDecoration controlDecoration = (ControlDecoration) button.getData("decoration"); 
				if (field.isHasError()) {
					controlDecoration.setDescriptionText(errorMessage);
					controlDecoration.setImage(WidgetFactory.getImage(g_viewObject.getHighestSeverity()));
					controlDecoration.show();
					button.setFocus();
				} else {
					controlDecoration.hide();
				}
			}
		}
		// size of the dialog window change by add or remove the error massage line		 
		g_parent.getShell().pack();
		return hasNoError;
	}

	
	/**
	 * Returns null until the first confirm.
	 */
	public Operation getOperation() {
		return g_operation;
	} 	
}
