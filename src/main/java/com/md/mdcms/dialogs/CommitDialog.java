/*
 * Builds a modal SWT dialog that shows a commit exception message, then one row for each visible
 * field of the view model, and lets the user choose the next action. createDialogArea lays the
 * rows out in a three-column grid: a label, an input widget chosen by the field's type code, and
 * then either a shift button or an empty filler label. createButtonsForButtonBar adds CRTREQ, SKIP
 * and CANCEL buttons and shows each one only if the model allows it. buttonPressed stores the
 * pressed id as the return code and closes the dialog, so callers read that id as the user's
 * choice. run() lets the dialog be handed to anything that takes a Runnable.
 */
package com.md.mdcms.dialogs;

import com.md.mdcms.DateTimeUtil;
import com.md.mdcms.Font;
import com.md.mdcms.MdConstants;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.MdStore;
import com.md.mdcms.controller.ContentAssistController;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Operation;
import com.md.mdcms.views.model.SelectItemData;

import java.util.Collection;
import java.util.HashMap;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

public class CommitDialog extends MdDialog implements MdConstants, Runnable {
	
	private final static int RESET_ID = 22;
	
	private Composite     g_composite;
	private Button        g_skipButton;
	private Button        g_cancelButton;
	private Button        g_crtreqButton;

	/**
	 * Supplies the exception text shown at the top of the dialog, when there is one.
	 */
	private Operation   g_operation;
	
	/**
	 * Constructor
	 * @param parentShell
	 */
	public CommitDialog(final Shell parentShell, final IModel model, final Operation operation) {
		
		super(parentShell, model);
		
		g_operation     = operation;
	}

	@Override
	public void run() {
		// Opens the dialog; any return code from open() is dropped here, so callers must read the
		// dialog's return code themselves.
		open();
	}

	 
	@Override
	protected Control createDialogArea(final Composite parent) {
		
		// Rebuilt on every call. It maps field ids to the checkbox, combo and plain-text widgets;
		// date and time texts are not added to it.
		g_uiObjects = new HashMap<>();
		
		g_composite = (Composite) super.createDialogArea(parent);
	    GridLayout currentLayout = (GridLayout) g_composite.getLayout();	
	   
	    g_composite.getShell().setText("MDCMS commit exception"); //$NON-NLS-1$
		    
	    GridLayout layout = new GridLayout();
        layout.numColumns = 3;
        layout.verticalSpacing = 3;
        layout.marginWidth = 0;
        layout.marginHeight = 2;
        // Replaces the parent's layout with three columns, which every field row below relies on.
        g_composite.setLayout(layout);
        
        final String exceptionMessage = g_operation.getMessaglistMessage();
        if (exceptionMessage != null) {
    	    Text text = new Text(g_composite, 13);
    	    
    	    text.setText(exceptionMessage);

    	    text.setBackground(SWTResourceManager.getColor(SWT.COLOR_RED));
    	    text.setFont(Font.getFontRegistry().get(Font.EXCEPTION_10));
	    
    	    GridData layoutData = new GridData();
    	    layoutData.grabExcessHorizontalSpace = true;
    	    // Spanning all three columns keeps the message on its own row, so the field rows that
    	    // follow still start in column one.
    	    layoutData.horizontalSpan = 3;
    	    layoutData.horizontalAlignment = SWT.FILL;
    	    
    	    text.setLayoutData(layoutData);

        }
        
		Collection<Field> fields = g_viewObject.getFieldCollection();
	 
        for (final Field field : fields) {

        	// Child count before this row; the catch block uses it to pad a row that was only
        	// partly built.
        	final int cellsBefore = g_composite.getChildren().length;
        	try {
	    
			    // Fields that cannot be shown add no cells at all, so the grid stays aligned.
			    if (field.canVisible()) {
			    	
			    	String fieldName = field.getId();
				    String fieldValue = field.getValue();
	
				    Label label = new Label(g_composite, SWT.RIGHT);
				    
				    if (field.getLabel() == null) {
				    	label.setText("no label");
				    }
				    else {
				    	label.setText(field.getLabel());
				    }
				     
				    // Type codes pick the widget: B is a checkbox, D a date text, T a time text, L
				    // a drop-down list, and any other code a plain text.
				    if ("B".equals(field.getType())) { //$NON-NLS-1$
					
					    Button button = new Button(g_composite, SWT.CHECK);
					    button.setText(""); //$NON-NLS-1$
					    // Boolean.valueOf(String) is true only for "true" in any letter case, so a
					    // null or other value leaves the box unchecked.
					    button.setSelection(Boolean.valueOf(fieldValue));
					    button.setEnabled(Boolean.parseBoolean(field.getEditable()));
					    
					    if (field.isHasError()) {
					    	button.setBackground(SWTResourceManager.getColor(SWT.COLOR_RED));
					    	button.setFocus();
					    }
					    
					    g_uiObjects.put(fieldName, button);
					    
				    } 
				    else if ("D".equals(field.getType())) { //$NON-NLS-1$
				    
					    Text text= new Text(g_composite,SWT.FILL);
					    
					    boolean editable = Boolean.valueOf(field.getEditable());
					    text.setEditable(editable);
					    // Turns the stored date into its display form for this session.
					    text.setText(DateTimeUtil.convertDateToExtern(field.getValue(), g_viewObject.getSessionId()));
					    text.setTextLimit(field.getLength());
					    text.setToolTipText(fieldName+" / "+fieldValue); //$NON-NLS-1$
					    text.setData("fieldName", fieldName); //$NON-NLS-1$
					    
				    }
				    
				    else if ("T".equals(field.getType())) { //$NON-NLS-1$
				    
					    Text text = new Text(g_composite,SWT.FILL);
					    boolean editable = Boolean.valueOf(field.getEditable());
					    text.setEditable(editable);
					    text.setText(DateTimeUtil.convertTimeToExtern(field, g_viewObject.getSessionId()));
					    text.setTextLimit(field.getLength());
					    text.setToolTipText(fieldName+" / "+fieldValue); //$NON-NLS-1$
					    text.setData("fieldName", fieldName); //$NON-NLS-1$
	
				    }
				    else if ("L".equals(field.getType())) { //$NON-NLS-1$
				    	
				    	// The list's display values and codes come from the store for this session
				    	// and field.
				    	SelectItemData sid = MdStore.getDdl(g_sessionId, field);
					    
					    Combo combo = new Combo(g_composite, SWT.DROP_DOWN | SWT.BORDER);
					    combo.setData("selectItemData", sid);
					    combo.setItems(sid.getDdlValues());
	
					    combo.select(sid.getIndexWithCode(fieldValue));
					    // This overrides the select above. If the value is not among the codes,
					    // indexOf returns -1, SWT ignores that out-of-range index, and the
					    // selection from getIndexWithCode stays.
					    combo.select(sid.getDdlCodes().indexOf(fieldValue));
					    
					    combo.setEnabled(Boolean.parseBoolean(field.getEditable()));
					    
					    if (field.isHasError()) {
					    	combo.setBackground(SWTResourceManager.getColor(SWT.COLOR_RED));
					    	combo.setFocus();
					    }
					    
					    g_uiObjects.put(fieldName, combo);
					   
				    } 
				    else { 
					    Text text;
						if (field.isPassword()) {
							// Password fields get masked input.
							text= new Text(g_composite,SWT.FILL | SWT.PASSWORD);
					    }
					    else {
					    	text= new Text(g_composite,SWT.FILL);
					    }
					    
					    boolean editable = Boolean.valueOf(field.getEditable());
					    text.setEditable(editable);
					    text.setText(fieldValue);
					    text.setTextLimit(field.getLength());
					    text.setToolTipText(fieldName+" / "+fieldValue);
					    text.setData("fieldName", fieldName); //$NON-NLS-1$
					    							    
					    if (editable) {
					    	try {
					    		String contentAssistFieldName = fieldName; 
					    		// MDOBJA looks up its content assist under the key
					    		// "MDOBJAForRequestDialog", and every other field under its own
					    		// id.
					    		if (fieldName.equals("MDOBJA")) {
				    				contentAssistFieldName += "ForRequestDialog";
				    			}
				    		    ContentAssistController.attachContentAssistAdapter(text, contentAssistFieldName, g_viewObject, g_viewObject, true);
					    	}
					    	catch (Exception e) {
					    		// A failure to attach content assist is only logged; the field is
					    		// still shown and can still be edited.
					    		MdLog.logError(e);
					    	}
						}
					    
					    if (field.isHasError()) {
					    	text.setBackground(SWTResourceManager.getColor(SWT.COLOR_RED));
					    	text.setFocus();
					    }
					    
					    GridData gridData = new GridData();
					    gridData.grabExcessHorizontalSpace = true;
					    gridData.horizontalAlignment = SWT.FILL;
					    // Plain text fields fill the spare width of their column and are given a
					    // minimum width of 200.
					    gridData.minimumWidth = 200;
					    text.setLayoutData(gridData);
					    
					    g_uiObjects.put(fieldName, text);
				    }
				    
				    // third column: shift buttons for folder/path fields, otherwise an empty filler label
				    if (fieldName.equals("LFOLDR") && g_viewObject.isAllowedTo("SHIFTUP")) {
				    	Button button = new Button(g_composite, 524288);
				    	button.addMouseListener(new MouseAdapter() {
							@Override
							public void mouseDown(final MouseEvent e) {
								// Closes the dialog with return code 60 (shift up) through
								// buttonPressed; code 70 below does the same for shift down.
								buttonPressed(60);
							}
				    		
				    	});
				    	ImageDescriptor descriptor = null;
				    	descriptor = MdPlugin.getImageDescriptor("icons/arrow_up_left.gif"); //$NON-NLS-1$
				    	Image image = descriptor.createImage();
				    	button.setImage(image);
				    }
				    else if (fieldName.equals("MDPATH") && g_viewObject.isAllowedTo("SHIFTDOWN")) {
				    	Button button = new Button(g_composite, 524288);
				    	button.addMouseListener(new MouseAdapter() {
							@Override
							public void mouseDown(final MouseEvent e) {
								buttonPressed(70);
							}
				    		
				    	});
				    	ImageDescriptor descriptor = null;
				    	descriptor = MdPlugin.getImageDescriptor("icons/arrow_down_left.gif"); //$NON-NLS-1$
				    	Image image = descriptor.createImage();
				    	button.setImage(image);
				    }
				    else {
				    	label = new Label(g_composite, SWT.RIGHT);
					    label.setText(""); //$NON-NLS-1$
				    }
			    }
			    
        	}
            catch (Exception e) {
            	// The stack trace is always printed; the MdLog entry is written only when
            	// MdPlugin.TEST is set.
            	e.printStackTrace();
            	if (MdPlugin.TEST) {
            		MdLog.logError(e);
            	}
            	// pad a partly built row with empty labels so later rows stay in their columns
            	int cells = g_composite.getChildren().length;
            	// Pads only rows that were started but not finished. For example, with cellsBefore
            	// 5, a label and a widget were added (7 cells), then one filler makes 8 = 5 + 3. A
            	// row that added nothing stays empty.
            	while (cells > cellsBefore && cells < cellsBefore + 3) {
            		new Label(g_composite, SWT.NONE);
            		cells++;
            	}
            }
	    }
	    
        // Returns the parent's composite, now holding the message and all field rows.
        return g_composite;
    }

	 
	@Override
	protected void createButtonsForButtonBar(final Composite parent) {
	    
	    // Ids 5, 10 and 20 become the dialog's return code through buttonPressed. CANCEL is the
	    // default button.
	    createButton(parent, 5, g_viewObject.getRequestCodeLabel("CRTREQ"), false);
	    g_crtreqButton = this.getButton(5);
	    
	    createButton(parent, 10, g_viewObject.getRequestCodeLabel("SKIP"), false);
	    g_skipButton = this.getButton(10);
	    
		createButton(parent, 20, g_viewObject.getRequestCodeLabel("CANCEL"), true);
	    g_cancelButton = this.getButton(20);

	    // All three buttons are created first and then hidden unless the model allows that request
	    // code.
	    getButton(10).setVisible(g_viewObject.isAllowedTo("SKIP"));
	    getButton(20).setVisible(g_viewObject.isAllowedTo("CANCEL"));
	    getButton(5).setVisible(g_viewObject.isAllowedTo("CRTREQ"));
	}

	@Override
	protected void buttonPressed(final int buttonId) {
		
		// Runs before close, while the shell still exists.
		setDialogLocation();

		// The pressed id, including 60 and 70 from the shift buttons, is what the caller gets back
		// as the return code.
		this.setReturnCode(buttonId);
		
		this.close();
	}
    
	@Override
	public ColumnViewer getTableViewer() {
		// This dialog has no table viewer, so callers must handle null here.
		return null;
	}
 

  
}
