/*
 * Builds and drives a request dialog for one IModel, titled from its REASON value. Each visible
 * model field gets a row in a four-column grid: label, input, description and button. The REQOBJ
 * and REQSRC buttons are kept mutually exclusive, and a CPYONLY checkbox shows or hides other
 * controls. Every control is looked up by name in g_uiObjects, which is created just before the
 * fields are built, so the handler methods must run after createDialogFields. The shell position
 * comes from the model's object store and is recorded again on each button press.
 */
package com.md.mdcms.dialogs;

import com.md.mdcms.MdConstants;
import com.md.mdcms.MdLog;
import com.md.mdcms.Resource;
import com.md.mdcms.dialogs.listener.ButtonMouseListener;
import com.md.mdcms.dialogs.listener.TextModifyAdapterDialog;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IModel;
import com.md.mdcms.views.factory.TextFactory;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class RequestDialog_A extends RequestDialog implements MdConstants {

	private static Logger LOG = LogManager.getLogger(RequestDialog_A.class);

    /**
     * Label/text pairs that are hidden when REQSRC is chosen and shown again when REQOBJ is
     * clicked while CPYONLY is unchecked; each field needs both a "<name>Label" entry and a Text
     * entry in g_uiObjects.
     */
    private static List<String> textFieldNamesForVisiblity = Arrays.asList("MDOBJA", "ILILIB", "MDPATH", "MDFPTH", "SERVER");
    /**
     * Buttons handled as a pair: the chosen one is selected and disabled, the other is cleared and
     * enabled.
     */
    private static List<String> buttonNamesForVisiblityAndEditibility = Arrays.asList("REQOBJ", "REQSRC");

	/**
	 * MDOBJA's text when the handlers are attached; an edit is compared with this to detect the
	 * first real change.
	 */
	private String g_mdobjaTextOrig = null;
	/**
	 * MDPATH's key-down listeners captured before any handler here is added, so the later swap
	 * removes only those.
	 */
	private Vector <Listener>g_mdpathListeners = null;
	/**
	 * Guards the MDOBJA modify listener so the Ctrl+Space handler is installed at most once per
	 * dialog.
	 */
	private boolean g_mdpathKeyHandlerAdded = false;

	/**
	 * Passed to every createField call, and set to "MDPATH" just before Ctrl+Space presses OK.
	 */
	private String focusFieldName = null;

    /**
     * The object store is cast to Point, so it must hold a Point or null; anything else throws
     * ClassCastException here.
     */
    public RequestDialog_A(Shell p_shell, IModel currentObject_A) {
        super(p_shell, true);
        g_viewObject = currentObject_A;
        g_reason = g_viewObject.getFieldValue("REASON");
        g_sessionId = g_viewObject.getSessionId();
        g_dialogPoint = (Point) currentObject_A.getObjectStore();
    }

	@Override
	protected void initializeBounds() {
		super.initializeBounds();

		// A null point leaves the default placement from super.initializeBounds in place.
		if (g_dialogPoint != null)
		{
			Shell shell = getShell();
			shell.setLocation(g_dialogPoint);
		}

	}

	@Override
	protected Control createDialogArea(Composite p_parent) {
        // save the parent object

		g_parent = p_parent;

		// A null REASON becomes empty so the equals chain below cannot throw and falls through to
		// the resource title.
		if (g_reason == null)
			g_reason = "";

		if (g_reason.equals("LIBRARY"))
			p_parent.getShell().setText("Import Library");
		else
		if (g_reason.equals("FOLDER"))
			p_parent.getShell().setText("Import IFS Folder");
		else
		if (g_reason.equals("REMOTE"))
			p_parent.getShell().setText("Import from Remote Server");
		else
			p_parent.getShell().setText(Resource.getDialogResourceString("REQUEST_DIALOG"));

        // Order matters: the map must exist before the fields fill it, and both handler methods
        // and fillErrorField read controls from it afterwards.
        fillCaption();
        g_uiObjects = new LinkedHashMap<>();

        createDialogFields(4);

        attachSpecialEventHandler();
        attachReqCheckboxHandler();
        fillErrorField();

        return g_container;
    }

	/* ---------------------------------------------------------
	 * layout
	 * ---------------------------------------------------------
	 */
	@Override
	public void layout()
	{
			MdLog.logDebug(LOG, "layout");
	        // The minimum size is set to the preferred size so the user cannot shrink the shell
	        // below its content.
	        g_parent.getShell().setMinimumSize(g_parent.computeSize(SWT.DEFAULT, SWT.DEFAULT));
	        if (g_container != null)
	        	g_container.getShell().setMinimumSize(g_container.computeSize(SWT.DEFAULT, SWT.DEFAULT));
	}

	/* ---------------------------------------------------------
	 * CreateDialogFields
	 * ---------------------------------------------------------
	 */
    protected Control createDialogFields(int columns) {

    	// Carried from one createField call into the next through its return value.
    	boolean next1stField = false;
    	String fieldName = null;
    	// Counts fields that reached the row-building code and is passed to createNewButton as the
    	// row index.
    	int cnt = 0;

        Field field = null;
        IModel viewObject = g_viewObject;
        g_container = (Composite)super.createDialogArea(g_parent);

//      Create a grid layout object so the fields are laid out
        GridLayout layout = new GridLayout(4,false);
        layout.marginRight = 5;
        layout.marginLeft = 20;
        g_container.setLayout(layout);

//      Define the composite for the dialog
        GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        g_container.setLayoutData(gridData);
        

        g_textModifyAdapter = new TextModifyAdapterDialog(this);

        // The error text is created before the loop, so it sits above all field rows and spans all
        // four columns.
        g_errorText = TextFactory.createErrorText(g_container, 4);
        g_textModifyAdapter.setErrorText(g_errorText);

        g_buttonMouseListener = new ButtonMouseListener(this);

//  	 Create the dialog fields containing captions and controls
        Collection<Field> collection = viewObject.getFieldCollection();
        for (Iterator<Field> iterator = collection.iterator(); iterator.hasNext();) {
			Field currentField = iterator.next();
	        try {
				field = currentField;
				fieldName = field.getId();
	        	// ERRMSG, the message of a failed step, is shown in the error text (fillErrorField).
	        	if (!field.canVisible() || fieldName.equals("ERRMSG")) continue;
	        	// Any id ending in "D" is skipped entirely, label included, so such fields never
	        	// get a row or a map entry.
	        	if (fieldName.endsWith("D"))
	        		continue;
	        	
	        	createLabel(g_container, field, true);
	        	
	        	// MDPATH, IMPFLR and IMPSVR get an input spanning three columns and no description
	        	// or button, so the label plus the input fill the four-column row; every other
	        	// field uses one column each for label, input, description and button.
	        	if (fieldName.equals("MDPATH") || (fieldName.equals("IMPFLR")) || (fieldName.equals("IMPSVR")))
					next1stField = createField(g_container, field, next1stField, focusFieldName, true, 3);
	        	else
	        		if (fieldName.equals("SVRDSC")) 		
	        			next1stField = createField(g_container, field, next1stField, focusFieldName, true);
	        		else
	        			next1stField = createField(g_container, field, next1stField, focusFieldName, true);
	        	if ((!fieldName.equals("MDPATH")) && (!fieldName.equals("IMPFLR")) && (!fieldName.equals("IMPSVR")))            			
	                createDescription(g_container, field, true);

	     		if ( ( !fieldName.equals("MDPATH") ) && (!fieldName.equals("IMPFLR")) && (!fieldName.equals("IMPSVR")) ) 
	                createNewButton(g_container, field, cnt, false, true);

	     		cnt++;

				
	        } catch (Exception e) {
				MdLog.logError(e);
			}
		}

        g_parent.getShell().setMinimumSize(g_parent.computeSize(SWT.DEFAULT, SWT.DEFAULT));
        return g_container;
    }

	private void attachReqCheckboxHandler()
	{
		// The initial state is copied from the current selection: with REQSRC on, CPYONLY is
		// hidden, the controls after it are shown and the path fields are hidden; otherwise REQOBJ
		// is made the chosen one and, if CPYONLY is checked, the controls after it are hidden.
		final Button reqobjButton = (Button)g_uiObjects.get("REQOBJ");
		final Button reqsrcButton = (Button)g_uiObjects.get("REQSRC");

		try {

			if (reqobjButton != null) {
				if (reqsrcButton.getSelection()) {
					setRequestButtonsSelectionEditable("REQSRC");
					setCPYONLYButtonVisible(false); 
					performCPYONLY(true);
					setFieldsVisible(false);
				}
				else {
					setRequestButtonsSelectionEditable("REQOBJ");
					if (setCPYONLYButtonVisible(true)) 
						performCPYONLY(false);
				}
				
				// A click acts only when REQOBJ reports selected, clearing field errors first;
				// with CPYONLY unchecked, the controls after CPYONLY and the path fields are all
				// made visible again.
				reqobjButton.addMouseListener(new MouseAdapter() {
					public void mouseUp(MouseEvent e) {
						if (reqobjButton.getSelection()) {
							resetFieldErrors();
							setRequestButtonsSelectionEditable("REQOBJ");
							if (setCPYONLYButtonVisible(true)) 
								performCPYONLY(false);
							else {
								performCPYONLY(true);
								setFieldsVisible(true);
							}
						}
					}
				});
			}

			if (reqsrcButton != null) {
				reqsrcButton.addMouseListener(new MouseAdapter() {
					public void mouseUp(MouseEvent e) {
						if (reqsrcButton.getSelection())
						{
							resetFieldErrors();
							setRequestButtonsSelectionEditable("REQSRC");
							setCPYONLYButtonVisible(false); 
							performCPYONLY(true);
							setFieldsVisible(false);
						}
					}
				});
			}
		}
		catch (Exception e1) {
			MdLog.logError("attachReqCheckboxHandler", e1);
		}

	}


	/**
	 * Returns CPYONLY's selection state, not its visibility; it returns false when the checkbox is
	 * absent or an error occurs, and it expects a "CPYONLYLabel" entry whenever CPYONLY exists.
	 */
	private boolean setCPYONLYButtonVisible(boolean isButtonVisible)
	{
		boolean isReqobj = false;
		try
		{
			Button cpyonly = (Button)g_uiObjects.get("CPYONLY");
			if (cpyonly != null) {
				isReqobj = cpyonly.getSelection();
				((Label)g_uiObjects.get("CPYONLYLabel")).setVisible(isButtonVisible); 
				cpyonly.setVisible(isButtonVisible);
			}
		}
		catch (Exception e1) {
			MdLog.logError(LOG, e1);
		}
		return isReqobj;
	}

	/**
	 * Both branches end by showing the controls after CPYONLY when it is unchecked and hiding them
	 * when it is checked; only the non-init branch also enables or disables the checkbox to match
	 * its visibility.
	 */
	protected void handleCPYONLYButton(boolean p_init, boolean isButtonVisible, boolean p_checked)
	{
		try {
			Button cpyonly = (Button)g_uiObjects.get("CPYONLY");
			if (cpyonly != null) {
				((Label)g_uiObjects.get("CPYONLYLabel")).setVisible(isButtonVisible); 
				cpyonly.setVisible(isButtonVisible);
				boolean checked = cpyonly.getSelection();
				if (p_init)
				{
					if (checked)  
						performCPYONLY(false); 
					else
						performCPYONLY(true);
				}
				else
				{
					cpyonly.setVisible(isButtonVisible); 
					cpyonly.setEnabled(isButtonVisible); 
					performCPYONLY(!checked); 
				}
			}
		}
		catch (Exception e1) {
			MdLog.logError(LOG, e1);
		}
	}

	/**
	 * For example, "REQSRC" leaves REQSRC selected and disabled and REQOBJ cleared and enabled;
	 * both buttons must be in g_uiObjects.
	 */
	protected void setRequestButtonsSelectionEditable(String buttonNameWithDesiredState) {
		for (String buttonName: buttonNamesForVisiblityAndEditibility) {
			boolean currentState = buttonName.equals(buttonNameWithDesiredState);
			Button button = (Button)g_uiObjects.get(buttonName);
			button.setSelection(currentState);
			button.setEnabled(!currentState);
		}
	}

	protected void setFieldsVisible(boolean newState) {
		for (String fieldName: textFieldNamesForVisiblity) {
			// Each pair is handled in its own try, so a missing pair is logged without stopping
			// the rest.
			try {
				((Label)g_uiObjects.get(fieldName + "Label")).setVisible(newState); 
				((Text)g_uiObjects.get(fieldName)).setVisible(newState);
			} catch (Exception e) {
				LOG.error("", e);
			}
		}
	}
    
    
	private void attachSpecialEventHandler()
	{
		final Button button = (Button)g_uiObjects.get("CPYONLY");
		try {
			if (button != null) {
				button.addMouseListener(new MouseAdapter() {
					public void mouseUp(MouseEvent e) {
						// Checking CPYONLY hides the controls that follow it; unchecking shows
						// them again.
						if (button.getSelection()) 
							performCPYONLY(false);
						else
							performCPYONLY(true);
					}
				});
			}
		}
		catch (Exception e1) {
			MdLog.logError("attachSpecialEventHandler", e1);
		}

	    Text mdobjaText = null;
	    Text mdpathText = null;
	    try {
	    	mdobjaText = (Text)g_uiObjects.get("MDOBJA");
	    	if (mdobjaText != null) 
				g_mdobjaTextOrig = mdobjaText.getText();
			mdpathText = (Text)g_uiObjects.get("MDPATH");
			if (mdpathText != null) {
			    // remember the key down listeners of the MDPATH field
				Listener[] listeners = mdpathText.getListeners(SWT.KeyDown);
				g_mdpathListeners = new Vector<Listener>();
			    for (int i = 0; i < listeners.length; i++) {
			    	g_mdpathListeners.add(listeners[i]);
			    }
			}
		}
	    catch (Exception e) {
		    MdLog.logError("2", e);
		}

	    try {
	    	//   add a new key listener which is invoked with ctrl+space
		    if (mdobjaText != null) {
				// The first edit that makes MDOBJA differ from its starting value swaps MDPATH's
				// saved key-down listeners for a Ctrl+Space handler, which presses OK with focus
				// on MDPATH. Later edits add no further handler.
				mdobjaText.addModifyListener(new ModifyListener() {
						public void modifyText(ModifyEvent event) {
							Text mdobjaText = ((Text) g_uiObjects.get("MDOBJA"));
							if (mdobjaText != null && !g_mdpathKeyHandlerAdded && (!mdobjaText.getText().equals(g_mdobjaTextOrig))) {
								g_mdpathKeyHandlerAdded = true;
								Text mdpathText = ((Text) g_uiObjects.get("MDPATH"));
								Iterator <Listener>it = g_mdpathListeners.iterator();
								while (it.hasNext()) {
									Listener li = it.next();
									mdpathText.removeListener(SWT.KeyDown, li);
								}
								mdpathText.addKeyListener(new KeyAdapter() {
									@Override
									public void keyPressed(KeyEvent e) {
										// This is a bitmask test, so Ctrl combined with other
										// modifiers also matches while Space is pressed.
										if (   (e.stateMask & SWT.CTRL) != 0 
											   && e.keyCode == SWT.SPACE) {
											   // This is set before OK is pressed so the value is
											   // already in place when buttonPressed copies the
											   // fields into the model.
											   focusFieldName = "MDPATH";
											   buttonPressed(Window.OK);
										}
									}
							
							});
							return;
							}
						}

					});
			}
		}
	    catch (Exception e) {
		    MdLog.logError("3", e);
		}

	    try {
	    	if (mdpathText != null) {
				// Each MDPATH edit rewrites MDFPTH as the model's current ILILIB value followed by
				// MDPATH's text; for example, "LIB/" and "SRC" give "LIB/SRC".
				mdpathText.addModifyListener(new ModifyListener() {
						public void modifyText(ModifyEvent event) {
							Text mdpathText = (Text) event.getSource();
							String mdpathTextValue = mdpathText.getText();
							String ililibTextValue = g_viewObject.getFieldValue("ILILIB");
							mdpathTextValue = ililibTextValue + mdpathTextValue;
							Text mdfpthText = ((Text) g_uiObjects.get("MDFPTH"));
							mdfpthText.setText(mdpathTextValue);
						}
					});
			}
		}
	    catch (Exception e) {
		    MdLog.logError("4", e);
		}

	}

	/**
	 * Walks g_uiObjects in insertion order, so "after CPYONLY" means created later; the checkbox
	 * is found through its "fieldName" data, not its key.
	 */
	protected void performCPYONLY(boolean isVisible2)
	{
   	 	boolean start = false;
    	int  cnt = 2;
	    for (String key : g_uiObjects.keySet()) {
	    	Control cntrl = (Control)g_uiObjects.get(key);
	    	if (start) { 
	    		// skip the two controls directly following the CPYONLY field
	    		cnt--;
	        	// Trace: the first control after CPYONLY drops cnt to 1 and the second to 0, both
	        	// skipped; from the third on, cnt is negative and every remaining control in the
	        	// map gets the new visibility.
	        	if (cnt>=0) continue;
				cntrl.setVisible(isVisible2);
				continue;
	    	}
	    	String fld = (String)cntrl.getData("fieldName");
	    	if (fld != null	&& fld.equals("CPYONLY")) 
	    		start = true;
	    }
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// create OK button
		if (g_viewObject.hasRequestCode("VERIFY")) 
			createButton(parent, Window.OK, g_viewObject.getRequestCodeLabel("VERIFY"), true);
		if (g_viewObject.hasRequestCode("NEXT")) 
			createButton(parent, 15, g_viewObject.getRequestCodeLabel("NEXT"), false);
		if (g_viewObject.hasRequestCode("SAVE")) 
			createButton(parent, 10, g_viewObject.getRequestCodeLabel("SAVE"), false);

		createButton(parent, Window.CANCEL, IDialogConstants.CANCEL_LABEL, false);
		
	    // hand the OK button to the text modify adapter
	    if (g_textModifyAdapter != null) {
	    	// getButton returns null when VERIFY was not offered, and then the adapter gets no OK
	    	// button.
	    	Button button = getButton(Window.OK);
	    	if (button != null) {
	    		g_textModifyAdapter.setBtnOk(button);
	    	}
	    }
	}

	@Override
	protected void buttonPressed(int p_buttonId) {
		// The location is recorded first, so the next dialog built from the same model can reopen
		// at this spot.
		setDialogLocation();
		g_dialogPoint = getShell().getLocation();
	
		// The original id is kept here, while every id other than Cancel copies the dialog fields
		// into the model and closes as OK; for example, NEXT (15) reaches the final two lines.
		g_dialogReturnCode = p_buttonId;
		if (p_buttonId == Window.CANCEL) {
			super.buttonPressed(Window.CANCEL);
			return;
		}
		if (p_buttonId == Window.OK) {
			fillModelFieldFromDialogFields();
			super.buttonPressed(Window.OK);
			return;
		}
	    if (p_buttonId == 8) {
			fillModelFieldFromDialogFields();
			super.buttonPressed(Window.OK);
	    	return;
	    }

	    if (p_buttonId == 10) {
			fillModelFieldFromDialogFields();
			super.buttonPressed(Window.OK);
	    	return;
	    }
	    
		fillModelFieldFromDialogFields();
		super.buttonPressed(Window.OK);

	}

	/**
	 * Returns "MDPATH" after Ctrl+Space triggered OK, otherwise whatever was set through the
	 * setter, or null.
	 */
	public String getFocusFieldName() {
		return focusFieldName;
	}

	public void setFocusFieldName(String focusFieldName) {
		this.focusFieldName = focusFieldName;
	}


}
