/*
 * Builds a compile form from the visible fields of the view model and keys each input widget by
 * field id in g_uiObjects. On OK, fillModelFields copies the widget values back into the model's
 * fields, and the controller's compile runs on the model. The returned model's control field value
 * then decides what happens next: "DONEMSG" shows the messages and closes the dialog, while any
 * other value shows the error and keeps the dialog open through fillDialogFields. createDialogArea
 * must run before the other methods, because they read g_uiObjects and g_errorText, which it
 * creates.
 */
package com.md.mdcms.dialogs;

import com.md.mdcms.DateTimeUtil;
import com.md.mdcms.DialogResource;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.Resource;
import com.md.mdcms.controller.CreateObjectController;
import com.md.mdcms.exception.UserException;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IModel;
import com.md.mdcms.views.factory.ButtonFactory;
import com.md.mdcms.views.factory.DdlFactory;
import com.md.mdcms.views.factory.LabelFactory;
import com.md.mdcms.views.factory.TextFactory;
import com.md.mdcms.views.model.SelectItemData;
import com.md.mdcms.views.model.StaticSelectItem;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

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
import org.eclipse.wb.swt.SWTResourceManager;

public class CompileDialog extends MdDialog {
		
	/**
	 * Only the three-argument constructor sets this; buttonPressed calls compile on it when OK is
	 * pressed.
	 */
	private CreateObjectController g_createObjectController = null;

	public CompileDialog(Shell parent) {
		super(parent, null);
	}
	
	public CompileDialog(Shell parent, IModel viewObject, CreateObjectController createObjectController) {
		
		super(parent, viewObject);
		g_createObjectController = createObjectController;
	}
	
	/**
	 * Creates the inner dialog area of the dialog.
	 * @param parent The parent object for this dialog.
	 */
	@Override
    protected Control createDialogArea(Composite parent) {
	    
	    // Initialize the parent class.
	    g_parent = parent;
	    
		// A fresh map is created each time the area is built, so fillModelFields and
		// fillDialogFields only see widgets of the current area.
		g_uiObjects = new HashMap<String, Object>();
		
		// Three columns per row: the label, the input, and then a date picker or a blank filler.
		this.initDialogFields(g_uiObjects, 3);
		
		// The grid is set directly on the parent and no separate container is made, so the parent
		// itself is returned.
		return parent;
	}
	
	/**
	 * Initializes the dialog fields in the dialog.
	 * @param screenObject The map receiving the created UI objects by field name.
	 * @param numColumns The number of layout columns.
	 */
	protected void initDialogFields(Map<String, Object> screenObject, int numColumns) {
		
		// Set the title of the dialog.
		g_parent.getShell().setText(Resource.getDialogResourceString(DialogResource.CREATE_OBJECT));		
		GridLayout gl = new GridLayout(numColumns, false);
		g_parent.setLayout(gl);

		Text text = null;
		
		// Set the focus indicator.
		boolean focusIsSet = false;
		
		// The error text spans all numColumns cells, so it takes a whole row above the fields.
		g_errorText =
			TextFactory.createErrorText(g_parent, numColumns);
		
		// Create the dialog elements.
		Collection<Field> fields  =
				g_viewObject.getFields().values();
	
		Iterator<Field> iterator = fields.iterator();
		// The try sits inside the loop, so a field that throws is logged and skipped while the
		// remaining fields are still drawn.
		while (iterator.hasNext()) {

			try {
				Field field =
					iterator.next();

				boolean fieldIsVisible = field.canVisible();
				// Invisible fields get no label and no widget, so they never enter the map and
				// fillModelFields leaves their values untouched.
				if(fieldIsVisible){
					// Key value, e.g. JOBNAM(1).
					String fieldName = field.getId();
					// Type of value , e.g. T.
					String fieldType = field.getType();
					// true if field can be edited
					boolean editable = field.canEdit();
					
					Label label = LabelFactory.createLabel(g_parent, field);

					if ("B".equals(fieldType)) {
						Button button = ButtonFactory.createCheckbox(g_parent, field);
						// Set the focus indicator.
						if (!focusIsSet && editable) {
							button.setFocus();
							focusIsSet = true;
						}
						screenObject.put(fieldName, button);
					} else if ("D".equals(fieldType)) {
						text =
							TextFactory.createDateText(g_parent, field, g_sessionId);
						// Set the focus indicator.
						if (!focusIsSet && editable) {
							text.setFocus();
							focusIsSet = true;
						}
						screenObject.put(fieldName, text);
					} else if ("T".equals(fieldType)) {
						text = TextFactory.createTimeText(g_parent, field, g_sessionId);
						// Set the focus indicator.
						if (!focusIsSet && editable) {
							text.setFocus();
							focusIsSet = true;
						}
						screenObject.put(fieldName, text);
					} else if ("L".equals(fieldType)) {
						// The combo is created by DdlFactory; fillModelFields later reads its
						// "selectItemData" to turn the selected index into a code.
						Combo combo = DdlFactory.createCombo(g_parent, field, g_sessionId);
						// Set the focus indicator.
						if (!focusIsSet && editable) {
							combo.setFocus();
							focusIsSet = true;
						}
						screenObject.put(fieldName, combo);
					} else {
						// Every type other than B, D, T and L becomes a plain text field, and it
						// is stored in the map even when it is not editable.
						text =
							(Text) TextFactory.createText(g_parent, this.getClass().getSimpleName(), field, null,
								g_viewObject);
						// Set the focus indicator.
						if (!focusIsSet && editable) {
							text.setFocus();
							focusIsSet = true;
						}
						screenObject.put(fieldName, text);
					}
					
					// Calendar option for editable date fields
					if (numColumns == 3) {
						if ("D".equals(fieldType) && editable) {
							LabelFactory.createDatePicker(g_parent, field, text, g_dateFormat);
						} else {
							label = new Label(g_parent, SWT.RIGHT);
							label.setText(" ");
							continue;
						}
					}
				}

			} catch (Exception e) {
				MdLog.logError(e);
				
				if(MdPlugin.TEST){
					MdLog.logError(e);
				}
			}
			
		}
						
	}

	/**
	 * Create the buttons to be displayed at the bottom of the dialog.
	 */
	@Override
    protected void createButtonsForButtonBar(Composite parent) {
		
	    // Both button captions come from the model's request code labels instead of fixed strings.
	    String compileLabel = g_viewObject.getRequestCodeLabel("COMPILE");
	    createButton(parent, IDialogConstants.OK_ID, compileLabel, true);
		
	    String cancelLabel = g_viewObject.getRequestCodeLabel("CANCEL");
		createButton(parent, IDialogConstants.CANCEL_ID, cancelLabel, false);
	}
	
	/**
	 * Handles the button-press event. On OK the model fields are filled and
	 * the compile is requested through the controller.
	 */
	@Override
    protected void buttonPressed(int buttonId) {

		// Retrieve and store the current location of the dialog.
		this.setDialogLocation();
				
        // Cancel closes through the superclass. OK only closes the dialog in the "DONEMSG" branch
        // below.
        if (buttonId == IDialogConstants.CANCEL_ID) {
            super.buttonPressed(buttonId);
        } else {
        	
          	// Set fields
        	this.fillModelFields();
			try {
				// The model is passed both alone and as a one-element list. The returned model
				// replaces g_viewObject, so later field and error reads use the response.
				g_viewObject =
					g_createObjectController.compile(g_viewObject, Arrays.asList(new IModel[]{g_viewObject}), null);
				String moduleAction =
					g_viewObject.getControlFieldValue();
				// An empty control value and any value other than "DONEMSG" are handled the same
				// way: the error is shown and the dialog stays open for correction.
				if ("".equals(moduleAction)) {
					g_viewObject.getResponseOperation().getErrorMessage(g_sessionId);
					this.fillDialogFields();
				} else if ("DONEMSG".equals(moduleAction)) {
					// On success the response messages are shown, and the superclass is called
					// with the OK id so the dialog closes.
					g_viewObject.getResponseOperation().showMessages();
					super.buttonPressed(buttonId);
				} else {
					g_viewObject.getResponseOperation().getErrorMessage(g_sessionId);
					this.fillDialogFields();
				}
			} catch (UserException e) {
				MdLog.logError(e);

				// A UserException is shown in the error text on a red background, and the dialog
				// stays open.
				g_errorText.setText("Unexpected exception occured: " +
				e.getLocalizedMessage());
				g_errorText.setBackground(SWTResourceManager.getColor(SWT.COLOR_RED));
				g_errorText.setVisible(true);
        	}
        }
	}
    
	@Override
	public void fillModelFields() {
	
		// Each map key is a field id, so the lookup assumes the model still holds a field with
		// that id.
		Iterator<String> iterator = g_uiObjects.keySet().iterator();
		while (iterator.hasNext()) {		
			String key = iterator.next();
			Field field = g_viewObject.getFields().get(key);
			String fieldName = field.getId();
			int fieldLength = field.getLength();
			String fieldType = field.getType();
			String value = null;
			
			Object object = g_uiObjects.get(key);
			if (object instanceof Text) {
				// Get the field values from the dialog.
				Text text = (Text) object;		
				value = text.getText();				
				// Dates and times typed in display format are converted to the internal format for
				// the session; time conversion also uses the field length.
				if ("D".equals(fieldType)) {
					value = DateTimeUtil.convertDateToIntern(value, g_viewObject.getSessionId());
				} else if ("T".equals(fieldType)) {
					value = DateTimeUtil.convertTimeToIntern(value, fieldLength, g_viewObject.getSessionId());
				}
			} else if (object instanceof Combo) {
				// Get the field values from the dialog.
				Combo combo = (Combo) object;
				SelectItemData sid = (SelectItemData) combo.getData("selectItemData");
			
				int index = combo.getSelectionIndex(); 
				// For list combos, index -1 (no selection) stores an empty string, and otherwise
				// the code at that index. For boolean combos, the index selects from the static
				// boolean codes.
				if ("B".equals(fieldType)) {
					value = StaticSelectItem.getBooleanSelectItem().getDdlCodes().get(index);
				} else if ("L".equals(field.getType())) {				
					if (index == -1) {
						value = "";
					} else {
						value = sid.getCodeForIndex(index);
					}
				} 
			} else if (object instanceof Button) {
				// Checkboxes store their state as "true" or "false".
				Button button = (Button) object;
				boolean marked = button.getSelection();
				value = String.valueOf(marked);
			} 
		
			// Set the field value and set the error indicator.
			field.setHasError(false);
			field.setValue(value);
		}
	}
	
	/**
	 * Shows the error message of the last operation and marks the
	 * dialog fields that have an error.
     */
	@Override
	public boolean fillDialogFields() {
		
		// Returns false whenever the response carries a non-empty error message, and true
		// otherwise.
		boolean hasNoError = true;
		String errorMessage =
			g_viewObject.getResponseOperation().getErrorMessage(g_viewObject.getSessionId());
		if(!"".equals(errorMessage)){
			g_errorText.setText(errorMessage);
			g_errorText.setBackground(g_viewObject.getResponseOperation().getErrorColor());
			g_errorText.setVisible(true);
			hasNoError = false;
		} else {
			g_errorText.setText("");			
			g_errorText.setVisible(false);
		}
		

		// Each widget's ControlDecoration, stored under "decoration", is shown with the message if
		// its field has an error and hidden if not. Focus goes to each erroneous widget in turn,
		// so the last one in the map's iteration order keeps it.
		Iterator<String> iterator = g_uiObjects.keySet().iterator();
		while (iterator.hasNext()) {

			String key =
				iterator.next();
			Field field = g_viewObject.getFields().get(key);
			Object object = g_uiObjects.get(key);
			if (object instanceof Text) {

				// Get the field values from the dialog.
				Text text =
					(Text) object;
				ControlDecoration controlDecoration =
					(ControlDecoration) text.getData("decoration");
				if (field.isHasError()) {
					controlDecoration.setDescriptionText(errorMessage);
					controlDecoration.show();
					text.setFocus();
				} else {
					controlDecoration.hide();
				}

			} else if (object instanceof Combo) {
				Combo combo =
					(Combo) object;
				ControlDecoration controlDecoration =
					(ControlDecoration) combo.getData("decoration");
				if (field.isHasError()) {
					controlDecoration.setDescriptionText(errorMessage);
					controlDecoration.show();
					combo.setFocus();
				} else {
					controlDecoration.hide();
				}
			} else if (object instanceof Button) {
				Button button =
					(Button) object;
				ControlDecoration controlDecoration =
					(ControlDecoration) button.getData("decoration");
				if (field.isHasError()) {
					controlDecoration.setDescriptionText(errorMessage);
					controlDecoration.show();
					button.setFocus();
				} else {
					controlDecoration.hide();
				}
			}
		}
		// Packing resizes the shell to fit the error text after it is shown or hidden.
		g_parent.getShell().pack();
					
         
		return hasNoError;
	}
	
}
