package com.md.mdcms.views.factory;

import com.md.mdcms.MdConstants;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.MdStore;
import com.md.mdcms.MdUtil;
import com.md.mdcms.dialogs.listener.EyeMouseListener;
import com.md.mdcms.dialogs.listener.FileDialogMouseListener;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.Item;

import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.ScrolledForm;

public class ButtonFactory extends WidgetFactory implements MdConstants {

	/**
	 * Create a button from the field id.
	 * @param container
	 * @param fieldId
	 * @return
	 */
	public static Button createDialogButton(Composite container, String fieldId) {
		return createDialogButton(container, fieldId, 0, null, null);
	}

	/**
	 * Set the required data to the button:<br>
	 * 1. The text<br>
	 * 2. The tooltip text<br>
	 * 3. The field id, when no label is given.
	 * @param container
	 * @param fieldId
	 * @return
	 */
	public static Button createDialogButton(Composite container, String fieldId, int id, String label, String toolTipText) {
		// SWT.NO_FOCUS keeps this button out of the focus chain, unlike the overload that takes an
		// alignment.
		Button button = new Button(container, SWT.NO_FOCUS);
		if (label == null) {
			// With no label, text and tooltip come from the stored button data for fieldId, and
			// fieldId is also stored on the button.
			fillButtonSpecifics(fieldId, button);
		} else {
			button.setText(label);
			if (toolTipText == null) {
				toolTipText = label;
			}
			button.setToolTipText(toolTipText);
		}
		button.setLayoutData(new GridData());

		// This replaces the plain GridData set just above: fill horizontally, grab extra width,
		// fill vertically.
		setGridData(button, SWT.FILL, true, SWT.FILL, false);

		return button;
	}
	
	/**
	 * Set the required data to the button:<br>
	 * 1. The text<br>
	 * 2. The tooltip text<br>
	 * 3. The field id, when no label is given.
	 * @param container
	 * @param fieldId
	 * @return
	 */
	public static Button createDialogButton(Composite container, String fieldId, int id, String label, String toolTipText, int horizontalAlign) {
		// The horizontalAlign parameter and id are not used; the style is always a centred push
		// button.
		Button button = new Button(container, SWT.PUSH | SWT.CENTER);
		if (label == null) {
			fillButtonSpecifics(fieldId, button);
		} else {
			button.setText(label);
			if (toolTipText == null) {
				toolTipText = label;
			}
			button.setToolTipText(toolTipText);
		}
		button.setLayoutData(new GridData());

		// A push and centre style value is passed where the other overload passes an alignment,
		// and the width does not grow.
		setGridData(button, SWT.PUSH | SWT.CENTER, false, SWT.FILL, false);

		return button;
	}

	/**
	 * Button data is stored as "text;tooltip".
	 */
	private static void fillButtonSpecifics(String fieldId, Button button) {
		// The stored value must exist and contain a semicolon; a missing fieldId or a value such
		// as "Save" with no tooltip part throws.
		String buttonData = MdStore.buttonIdDataMap.get(fieldId);
		// "Save;Store the record" gives the text "Save" and the tooltip "Store the record".
		String[] buttonDataSplit = buttonData.split(";");
		button.setText(buttonDataSplit[0]);
		button.setToolTipText(buttonDataSplit[1]);
		button.setData("fieldId", fieldId);
	}

	public static Button createEditorCheckbox(Composite composite, Field field, boolean setFocus) {
		Button button = new Button(composite, SWT.CHECK);

		button.setText("");
		button.setSelection(field.getBooleanValue());
		button.setEnabled(field.canEdit());
		// Field data is attached only to editable checkboxes, so read-only ones carry no fieldId
		// for readers of the widget data.
		if (field.canEdit()) {
			button.setData("fieldId", field.getId());
			button.setData("fieldName", field.getId());
			button.setData("fieldType", field.getType());
			button.setEnabled(field.canEdit());
		}
		button.setToolTipText(field.getLabel() + " / " + field.getId());
		button.setVisible(field.canVisible());
		if (setFocus) {
			// Focus is requested before layout data is set, while the widget is already created
			// and visible.
			button.setFocus();
		}

		GridData gd1 = new GridData(SWT.FILL,SWT.CENTER, true, false);
		gd1.horizontalIndent = 10;
		button.setLayoutData(gd1);
		addControlDecoration(button);
		return button;
	}

	/**
	 * 
	 * @param composite
	 * @param field
	 * @param setFocus
	 * @param numColumns
	 * @return
	 */
	public static Button createDialogCheckbox(Composite composite, Field field, boolean setFocus, int numColumns) {
		Button button = new Button(composite, SWT.CHECK);

		button.setText("");
		button.setSelection(field.getBooleanValue());
		button.setData("fieldId", field.getId());
		button.setData("fieldName", field.getId());
		button.setData("fieldType", field.getType());
		button.setEnabled(field.canEdit());
		button.setToolTipText(field.getLabel() + " / " + field.getId());
		button.setVisible(field.canVisible());
		if (setFocus) {
			button.setFocus();
		}

		GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		if (MdPlugin.USE_CA_3DOT_ICON_DIALOG_1) {
			gridData.horizontalIndent = 11;
			// In this mode the checkbox spans two columns, apparently the slot an icon column
			// would take; a positive numColumns overrides this span.
			gridData.horizontalSpan = 2;
		} else {
			gridData.horizontalIndent = 7;
		}
		// Zero or a negative value keeps the default span chosen above.
		if (numColumns > 0) {
			gridData.horizontalSpan = numColumns;
		}
		button.setLayoutData(gridData);

		addControlDecoration(button);

		return button;
	}

	/**
	 * create a checkbox for a view filter. The box is checked from the boolean value of the field.
	 */
	public static Button createViewFilterCheckbox(ScrolledForm scrolledForm, Field field) {
		Button button = new Button(scrolledForm.getBody(), SWT.CHECK);
		button.setSelection(field.getBooleanValue());
		button.setData("fieldId", field.getId());
		button.setData("fieldType", field.getType());
		if (MdPlugin.TEST) {
			button.setToolTipText(field.getId());
		}
		GridData gridData = new GridData(SWT.LEFT, SWT.CENTER, true, false);
		gridData.horizontalIndent = 5;
		button.setLayoutData(gridData);
		return button;
	}

	public static Button createCheckbox(Composite parent, Field field) {
		return createCheckbox(parent, field, null, 1, true);
	}

	/**
	 * Create a checkbox with a hidden ControlDecoration.
	 * @param parent
	 * @param field
	 * @return
	 */
	public static Button createCheckboxNew(Composite parent, Field field) {
		return createCheckboxNew(parent, field, null);
	}

	/**
	 * create a checkbox. The box is checked from the boolean value of the field.
	 */
	public static Button createCheckbox(Composite parent, Field field, Color backgroundColor, int numColumns) {
		return createCheckbox(parent, field, backgroundColor, numColumns, true);
	}

	/**
	 * create a checkbox. The box is checked from the boolean value of the field.
	 */
	public static Button createCheckbox(Composite parent, Field field, Color backgroundColor, int colspan, boolean addLayoutData) {
		Button button = null;
		// Both branches create the same checkbox; addLayoutData only decides whether GridData is
		// set further down.
		if (addLayoutData) {
			button = new Button(parent, SWT.CHECK);
		} else {
			button = new Button(parent, SWT.CHECK);
		}

		button.setText("");
		button.setSelection(field.getBooleanValue());
		button.setEnabled(field.canEdit());
		button.setToolTipText(field.getLabel() + " / " + field.getId());
		button.setBackground(backgroundColor);

		button.setData("fieldName", field.getId());
		button.setData("fieldId", field.getId());
		// In test mode the tooltip shows only the field id, replacing the label form set above.
		if (MdPlugin.TEST) {
			button.setToolTipText(field.getId());
		}
		button.setData("fieldType", field.getType());

		if (addLayoutData) {
			// Both branches build the same GridData, with an indent of 10 and a span of colspan.
			if (MdPlugin.USE_CA_3DOT_ICON_DIALOG_1) {
				GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
				gridData.horizontalIndent = 10;
				gridData.horizontalSpan = colspan;
				button.setLayoutData(gridData);
			} else {
				GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
				gridData.horizontalIndent = 10;
				gridData.horizontalSpan = colspan;
				button.setLayoutData(gridData);
			}
		}

		addControlDecoration(button);

		return button;
	}

	/**
	 * Create a checkbox.
	 * @param parent
	 * @param field
	 * @param backgroundColor
	 * @return
	 */
	public static Button createCheckboxNew(Composite parent, Field field, Color backgroundColor) {
		// The parent's shell is used, not the parent, so the checkbox is placed directly on the
		// shell.
		Button button = new Button(parent.getShell(), SWT.CHECK);

		button.setText("");
		button.setSelection(field.getBooleanValue());
		button.setEnabled(field.canEdit());
		button.setToolTipText(field.getLabel() + " / " + field.getId());
		button.setBackground(backgroundColor);

		button.setData("fieldName", field.getId());

		ControlDecoration decoration = new ControlDecoration(button, SWT.LEFT | SWT.BOTTOM);
		decoration.setImage(errorDecorationImage);
		// The decoration starts hidden; callers reach it through the "decoration" data key to show
		// the error image.
		decoration.hide();
		button.setData("decoration", decoration);

		return button;
	}

	/**
	 * create a dummy button to make space so next field is in step with
	 * next column on the same line.
	 * @param parent
	 * @param width
	 * @param height
	 */
	public static void createDummyButton(Composite parent, int width, int height) {
		// The button is never visible; it only takes up two grid columns so the next field lines
		// up with the next column.
		Button btn = new Button(parent, SWT.BORDER | SWT.RADIO | SWT.PUSH);
		btn.setText("");
		btn.setVisible(false);

		GridData layoutData = new GridData();
		layoutData.grabExcessHorizontalSpace = true;
		layoutData.widthHint = width;
		layoutData.horizontalSpan = 2;
		// SWT.TOP is given as a horizontal alignment value here.
		layoutData.horizontalAlignment = SWT.TOP;
		layoutData.verticalAlignment = SWT.FILL;
		btn.setLayoutData(layoutData);
	}

	/**
	 * Draw an eye button for a password dialog and attach the mouse listener.
	 * 
	 * @param container Parent composite
	 * @param text The corresponding text box for the password.
	 */
	public static void createEyeButton(Composite container, Text text) {
		
		Button button = new Button(container, SWT.LEFT | SWT.PUSH);
		Image image = MdUtil.createImage("icons/eye.gif");
		button.setToolTipText("Show new password");
		button.setImage(image);
		button.addMouseListener(new EyeMouseListener(text));
		// The fieldName of the password text is copied so the eye button can be matched to its
		// field.
		button.setData("fieldName", text.getData("fieldName"));
		GridData gd = new GridData();
		gd.grabExcessHorizontalSpace = false;
		gd.grabExcessVerticalSpace = false;
		gd.horizontalAlignment = SWT.LEFT;
		gd.verticalAlignment = SWT.TOP;
		button.setLayoutData(gd);
	}
	
	/**
	 * Draw a folder button for a 'file' type dialog and attach the mouse listener. 
	 * 
	 * @param container Parent composite
	 * @param text The corresponding text box for the file path.
	 */
	public static void createBrowseFileButton(Composite container, Text text) {
		
		Button button = new Button(container, SWT.LEFT | SWT.PUSH);
		Image image = MdUtil.createImage("icons/folder.gif");
		button.setImage(image);
		button.addMouseListener(new FileDialogMouseListener(text));
		// The fieldName of the path text is copied so the browse button can be matched to its
		// field.
		button.setData("fieldName", text.getData("fieldName"));
		GridData gd = new GridData();
		gd.grabExcessHorizontalSpace = false;
		gd.grabExcessVerticalSpace = false;
		gd.horizontalAlignment = SWT.LEFT;
		gd.verticalAlignment = SWT.TOP;
		button.setLayoutData(gd);
	}
	
	/**
	 * Create a push button
	 * @param container
	 * @param item
	 * @return
	 */
	public static Button createPushButton(Composite container, Item item) {
		return createPushButton(container, item, 1);
	}
	
	/**
	 * Create a push button
	 * @param container
	 * @param item
	 * @param colspan
	 * @return
	 */
	public static Button createPushButton(Composite container, Item item, int colspan) {
		Button button = null;
		// A button spanning several columns is centred and fills the width; a single-column button
		// stays left aligned at its natural size.
		if (colspan > 1) {
			button = new Button(container, SWT.PUSH | SWT.CENTER);
		} else {
			button = new Button(container, SWT.LEFT | SWT.PUSH);
		}
		button.setText(item.getValue());
		button.setToolTipText(item.getValue());
		// The item id is stored under REQUESTCODE, and the item value is used as both text and
		// tooltip.
		button.setData("REQUESTCODE", item.getId());
		
		GridData gd = new GridData();
		if (colspan > 1) {
			gd.grabExcessHorizontalSpace = true;
			gd.horizontalAlignment = SWT.FILL;
		} else {
			gd.grabExcessHorizontalSpace = false;
			gd.horizontalAlignment = SWT.LEFT;
		}
		gd.grabExcessVerticalSpace = false;
		gd.verticalAlignment = SWT.TOP;
		gd.horizontalSpan = colspan;
		button.setLayoutData(gd);
		return button;
	}
	
}
