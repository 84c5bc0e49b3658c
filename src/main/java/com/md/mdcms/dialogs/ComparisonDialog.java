package com.md.mdcms.dialogs;

import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.Resource;
import com.md.mdcms.dialogs.listener.TextModifyAdapterDialog;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IModel;
import com.md.mdcms.views.factory.ButtonFactory;
import com.md.mdcms.views.factory.DdlFactory;
import com.md.mdcms.views.factory.LabelFactory;
import com.md.mdcms.views.factory.TextFactory;
import com.md.mdcms.views.model.SelectItemData;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog comparing up to three sets of fields; the last character of each field id selects the
 * set, and changing a list field requests that set again from the server.
 */
public class ComparisonDialog extends MdDialog {

	private String g_requestCodeToUse = null;
			
	public ComparisonDialog(Shell parentShell,
		IModel viewObj) {
		super(parentShell, viewObj,false);
	}
	
	/**
	 * Creates the inner dialog area of the comparison dialog.
	 */
	@Override
    protected Control createDialogArea(Composite parent) {
	    
		// Initialize the parent class.
		g_parent = parent;
		
		// Set the title of the dialog.
		g_parent.getShell().setText(Resource.getDialogResourceString("COMPARE_DIALOG"));
		
		g_uiObjects = new HashMap<String, Object>();
		
		// Create the dialog fields within this dialog area.
		Control container = createDialogFields(3);
		
		return container;
	}
	
    /**
     * Builds one grid row per visible field, label, control and a trailing cell, so numColumns is
     * expected to be 3.
     */
    protected Control createDialogFields(int numColumns) {
		
		// The base dialog area becomes the container; this must happen before any control is
		// added.
		Composite container = (Composite) super.createDialogArea(g_parent);
		GridLayout layout = new GridLayout(numColumns, false);
		layout.marginRight = 5;
		layout.marginLeft = 5;
		container.setLayout(layout);
		
		GridData gd = new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false, 1, 1);
		container.setLayoutData(gd);
		
		Text text = null;
		
		// Set the focus indicator.
		boolean focusIsSet = false;

		// The error text spans all columns and is created first so it sits above the fields.
		g_errorText =
			TextFactory.createErrorText(container, numColumns);

		// One shared listener for date and time texts reports input errors into g_errorText.
		g_textModifyAdapter = new TextModifyAdapterDialog(this);
		g_textModifyAdapter.setErrorText(g_errorText);

		String lastDigit = "1";

		// Create the dialog elements.
		Collection<Field> fields =
			g_viewObject.getFields().values();
		Iterator<Field> iterator = fields.iterator();
		while (iterator.hasNext()) {

			// A failure on one field is only printed and skipped, so the remaining fields still
			// get drawn.
			try {
				Field field =
					iterator.next();

				boolean fieldIsVisible = field.canVisible();
				if(fieldIsVisible){
					// Key value, e.g. JOBNAM(1).
					String fieldName = field.getId();
					// A change of the last character of the id starts a new group, so fields must
					// arrive ordered by that suffix; e.g. SRCTYP1, LCLPTH1 then SRCTYP2 switches
					// group at SRCTYP2.
					if (!fieldName.endsWith(lastDigit)) {
						// Add several spaces before starting new column
						new Label(container, SWT.FILL);
						// Three empty labels fill one whole row of the three-column grid,
						// separating the groups visually.
						new Label(container, SWT.FILL);
						new Label(container, SWT.FILL);
						// Last character defines column.
						// Assuming < 10 columns.
						lastDigit = fieldName.substring(fieldName.length() - 1, fieldName.length());
					}
					// Type of value , e.g. T.
					String fieldType = field.getType();
					// true if field can be edited
					boolean editable = field.canEdit();
					Label label = LabelFactory.createLabel(container, field);

					if ("B".equals(fieldType)) {
						Button button = ButtonFactory.createCheckbox(container, field) ;
						// Set the focus indicator.
						if (!focusIsSet && editable) {
							button.setFocus();
							focusIsSet = true;
						}
						g_uiObjects.put(fieldName, button);
					} else if ("D".equals(fieldType)) {
						text = TextFactory.createDateText(container, field, g_sessionId);
						text.addModifyListener(g_textModifyAdapter);
						// Set the focus indicator.
						if (!focusIsSet && editable) {
							text.setFocus();
							focusIsSet = true;
						}
						g_uiObjects.put(fieldName, text);
					} else if ("T".equals(fieldType)) {
						text = TextFactory.createTimeText(container, field, g_viewObject.getSessionId());
						text.addModifyListener(g_textModifyAdapter);
						// Set the focus indicator.
						if (!focusIsSet && editable) {
							text.setFocus();
							focusIsSet = true;
						}
						g_uiObjects.put(fieldName, text);
					} else if ("L".equals(fieldType)) {
   					    // Generate the dropdown list values.
						// "field" is a reference.
						Combo combo = DdlFactory.createCombo(container, field, g_sessionId);
						// The closure reads this key to tell which set (1, 2 or 3) the list
						// belongs to.
						combo.setData("fieldName", fieldName);
						// Set the focus indicator.
						if (!focusIsSet && editable) {
							combo.setFocus();
							focusIsSet = true;
						}
						// Any change, including the first selection, triggers a set request and
						// presses OK.
						combo.addModifyListener(new ModifyListener() {
							/**
							 * Empty selection (-1) stores an empty code instead of asking the list data for index -1.
							 */
							public void modifyText(ModifyEvent event) {
								Combo combo = (Combo) event.getSource();
								SelectItemData sid = (SelectItemData) combo.getData("selectItemData");

								int index = combo.getSelectionIndex();
								String fieldName = (String) combo.getData("fieldName");
								String code = null;
								if (index == -1) {
									code = "";
								} else {
									code = sid.getCodeForIndex(index);
								}
								// The id suffix maps the list to its set; any suffix other than 1 or 2 is treated as set
								// 3.
								if (fieldName.endsWith("1")) {
									g_viewObject.setFieldValue("SRCTYP1", code);
									setRequestCodeToUse("SET1");
									// Pressing OK here closes the dialog with request code SETn so the caller reloads that
									// set.
									buttonPressed(IDialogConstants.OK_ID);
								} else if (fieldName.endsWith("2")) {
									g_viewObject.setFieldValue("SRCTYP2", code);
									setRequestCodeToUse("SET2");
									buttonPressed(IDialogConstants.OK_ID);
								} else {
									g_viewObject.setFieldValue("SRCTYP3", code);
									setRequestCodeToUse("SET3");
									buttonPressed(IDialogConstants.OK_ID);
								}
							}
						});
						g_uiObjects.put(fieldName, combo);

					} else {
						
						// If it is a scrollable text area.
						if (TextFactory.isTextArea(g_viewObject, fieldName)) {
	                        text = TextFactory.createTextArea(container, field, g_viewObject, 1);

						} else {
							// Create non-scrollable text field.
							text =
								(Text) TextFactory.createText(container, this.getClass()
									.getSimpleName(), field, null, g_viewObject);
						}
						// If the field has an error.
						if (field.isHasError() && editable) {
							// A field with an error takes focus even if an earlier field already
							// has it.
							text.setFocus();
							focusIsSet = true;
						} else if (!focusIsSet && editable) {
							// Set the focus indicator.
							text.setFocus();
							focusIsSet = true;
						}

						// Read-only texts are not put into g_uiObjects, so they are never read
						// back into the model.
						if(editable){
							g_uiObjects.put(fieldName, text);
						}
					}

					// For editable local path fields add a browse button
					if ( fieldName.startsWith("LCLPTH") && editable ) {
						Button btn = new Button(container, SWT.PUSH);
						btn.setText("Browse");
						btn.setData("fieldName", fieldName); //$NON-NLS-1$
						btn.addMouseListener(new MouseListener() {
							public void mouseUp(MouseEvent event) {
							}

							/**
							 * Works on mouse down so one click opens the file chooser.
							 */
							public void mouseDown(MouseEvent event){
								FileDialog fileDialog = new FileDialog(g_parent.getShell());
								String importFile = fileDialog.open();
								// Nothing selected
								if (importFile == null) {
									// Cancelled chooser leaves the field and model unchanged.
									return;
								}
								Button btn = (Button) event.getSource();
								String fieldName = (String) btn.getData("fieldName");
								// The text property is the "text value"
								(( Text ) (g_uiObjects.get(fieldName))).setText(importFile);
								g_viewObject.setFieldValue(fieldName, importFile);
							}

							public void mouseDoubleClick(MouseEvent event) {
							}
						});
						// The browse button fills the third cell, so the filler label below is
						// skipped.
						continue;
					}
					
					// Filler for the third column keeps each field on its own row.
					label = new Label(container, SWT.FILL);
					continue;
				}

			} catch (Exception e) {
				e.printStackTrace();
				
				if(MdPlugin.TEST){
					MdLog.logError(e);
				}
			}
		}
		
		// Set any errors from the previous operation after all fields are drawn
		fillErrorField();
		
		return container;
	}

	/**
	 * Create the buttons to be displayed at the bottom of the comparison dialog.
	 */
	@Override
    protected void createButtonsForButtonBar(Composite parent) {

	    String operationLabel = g_viewObject.getRequestCodeLabel("COMPARE");
	    createButton(parent, IDialogConstants.OK_ID, operationLabel, true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}
	
	/**
	 * Handles the button-press event. Sets the request code to "COMPARE" on OK
	 * unless a set change ("SET...") was requested.
	 */
	@Override
    protected void buttonPressed(int buttonId) {

		// Retrieve and store the current location of the dialog.
		this.setDialogLocation();

		// A request code starting with "SET", set by the list closure, must survive the OK press;
		// any other value is replaced by "COMPARE".
		if(g_requestCodeToUse == null || !g_requestCodeToUse.startsWith("SET")) {
			// Keep a requested set change, otherwise compare
			if ( buttonId == IDialogConstants.OK_ID ) {
				g_requestCodeToUse = "COMPARE";
			}
		}
		// The typed values go into the model that the request sends next.
		if (buttonId == IDialogConstants.OK_ID) {
			fillModelFields();
		}
		// Cancel passes through without changing the request code.
		super.buttonPressed(buttonId);
	}
	
	/*
	 * Accessors
	 */

	public String getRequestCodeToUse() {
		return g_requestCodeToUse;
	}

	public void setRequestCodeToUse(String requestCodeToUse) {
		g_requestCodeToUse = requestCodeToUse;
	}

}
