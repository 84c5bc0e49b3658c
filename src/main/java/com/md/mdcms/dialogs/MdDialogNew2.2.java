/*
 * Abstract JFace dialog base that builds an input form from the fields of a model object, keeps
 * each created widget in g_uiObjects under its field id, and moves values between those widgets
 * and the model. A subclass sets g_parent, g_requestCode and g_uiObjects, then calls
 * initDialogFields1, which picks one of two layouts. fillModelFields copies widget input back into
 * the model, and fillDialogFields writes model values and error markers back into the widgets. The
 * dialog position is shared across dialogs through MdStore under the key "BASIC": it is restored
 * in initializeBounds and stored again on close. Helper actions open nested add dialogs for a
 * project, RFP, task or subtask and write the new key into the matching text, and cmdSpecial sends
 * a model to the middleware.
 */
package com.md.mdcms.dialogs;

import com.ibm.as400.access.AS400;
import com.ibm.as400.ui.util.CommandPrompter;
import com.md.mdcms.DateTimeUtil;
import com.md.mdcms.DefaultValueHandler;
import com.md.mdcms.MdConstants;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.MdStore;
import com.md.mdcms.MdUtil;
import com.md.mdcms.controller.AddController;
import com.md.mdcms.controller.ConnectionController;
import com.md.mdcms.dialogs.listener.ButtonMouseListener;
import com.md.mdcms.dialogs.listener.TextModifyAdapterDialog;
import com.md.mdcms.dialogs.provider.TextMenuHandler;
import com.md.mdcms.model.Container;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.ITreeObject;
import com.md.mdcms.model.MdMessage;
import com.md.mdcms.model.Operation;
import com.md.mdcms.model.Project;
import com.md.mdcms.model.RFP;
import com.md.mdcms.model.Repository;
import com.md.mdcms.model.Subtask;
import com.md.mdcms.model.Task;
import com.md.mdcms.views.factory.ButtonFactory;
import com.md.mdcms.views.factory.ControlFactory;
import com.md.mdcms.views.factory.LabelFactory;
import com.md.mdcms.views.factory.TextFactory;
import com.md.mdcms.views.factory.WidgetFactory;
import com.md.mdcms.views.model.SelectItemData;
import com.md.mdcms.views.model.StaticSelectItem;

import java.awt.FlowLayout;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.internal.texteditor.SWTUtil;

public abstract class MdDialogNew2 extends Dialog implements IDialog, MdConstants
{
    /**
     * Shared logger, used for the debug line written when the position is saved.
     */
    public static Logger LOG = LogManager.getLogger(MdDialogNew2.class);
    
    /**
     * Returned by getTableViewer; nothing in this class assigns it, so it stays null unless a
     * subclass sets it.
     */
    protected TableViewer g_tableViewer;
    /**
     * Prefixed to the shell title in initDialogFields1, so it must be set before that call.
     */
    protected String g_requestCode;
    /**
     * Error line shown above the inputs. It is created by the build methods, so fillErrorField and
     * fillDialogFields may only run after one of them has run.
     */
    protected Text g_errorText;
    /**
     * Taken from the model at construction. It selects the date format, the drop-down contents and
     * the repository used by the command prompter.
     */
    protected Integer g_sessionId;
    /**
     * Composite handed to createDialogArea by the build methods; it must be set before
     * initDialogFields1. Its shell also owns most nested add dialogs.
     */
    protected Composite g_parent;
    /**
     * Session date format from MdStore, passed to the date pickers of the classic layout.
     */
    protected String g_dateFormat;
    /**
     * Model whose fields drive the form and receive the user input.
     */
    protected IModel g_viewObject = null;
    protected List<IModel> g_selectedObjects;
    /**
     * Maps a field id to its widget (Text, Combo or Button; doCreateProject also looks for a Label
     * under MDPROJD). It is not created here, so it must hold a map before the fields are built;
     * otherwise every put throws and the loop's catch swallows the error.
     */
    protected HashMap<String, Object> g_uiObjects;
    /**
     * One listener shared by all editable text, date and time inputs. It is given the error text,
     * the OK button, the project, task and subtask texts, and the task and subtask buttons.
     */
    protected TextModifyAdapterDialog g_textModifyAdapter;
    /**
     * Attached only to the combo of the MOTPCD field.
     */
    protected ModifyListener g_objectCommandTextAdapter;
    /**
     * Created per build and passed to createDialogText in the newer layout.
     */
    protected ButtonMouseListener g_buttonMouseListener;
    protected Shell g_parentShell;

    /**
     * Last known dialog position; null leaves the default placement from the superclass.
     */
    protected Point g_dialogLocation = null;
    
    /**
     * The modal flag chooses between two shell style sets. selectedObject must not be null,
     * because its session id is read at once to fetch the date format.
     */
    protected MdDialogNew2(Shell parentShell, IModel selectedObject, boolean modal) {
        super(parentShell);
    
    	g_parentShell = parentShell;
    	
    	if (modal) {
    		setShellStyle(33968);
    	} else {
    		setShellStyle(176);
    	}
    	
        g_viewObject = selectedObject;
        g_sessionId = selectedObject.getSessionId();
        g_dateFormat = MdStore.getDateFormat(g_sessionId); 
    }
    
    /**
     * Same as the three-argument constructor, but with one fixed shell style.
     */
    protected MdDialogNew2(Shell parentShell, IModel selectedObject) {
        super(parentShell);
    
    	g_parentShell = parentShell;
    	
    	setShellStyle(34992);
    	
        g_viewObject = selectedObject;
        g_sessionId = selectedObject.getSessionId();
        g_dateFormat = MdStore.getDateFormat(g_sessionId); 
    }
    
    @Override
    protected void initializeBounds() {
    	super.initializeBounds();
    	
        initDialogFeatures();
    	
        if (g_dialogLocation != null) {
	    	Shell shell = getShell();
	    	shell.setLocation(g_dialogLocation);
	    }
    }

    /**
     * Reads the shared "BASIC" slot and wires the listeners. Overriding this changes which
     * position is restored and whether moves and closes are tracked at all.
     */
    protected void initDialogFeatures() {
    	g_dialogLocation = (Point) MdStore.getDialogPositions().get("BASIC");
        
        attachMoveListener();
    }
    
    /**
     * Registers a control listener on the shell, plus a close listener that writes
     * g_dialogLocation back to the "BASIC" slot.
     */
    private void attachMoveListener() {
        getShell().addControlListener(new MdDialogNew2Closure(this));

        getShell().addShellListener(
                new ShellAdapter() {
                    // Stores g_dialogLocation as it stands when the shell closes, so the next
                    // dialog using the slot opens there. A null value is stored as well, which
                    // later gives default placement.
                    public void shellClosed(ShellEvent e) {
                    	int x = -1;
                    	int y = -1;
                    	if (g_dialogLocation != null) {
                    		x = g_dialogLocation.x;
                    		y = g_dialogLocation.y;
                    	}
                        
                        MdStore.getDialogPositions().put("BASIC", g_dialogLocation);
                    }
                }
            );
    }
    
    /**
     * Saves the shell's current location straight into the "BASIC" slot without touching
     * g_dialogLocation, then logs it.
     */
    protected void setDialogLocation() {
    	org.eclipse.swt.graphics.Point point = getShell().getLocation();
        MdStore.getDialogPositions().put("BASIC", point);
        MdLog.logDebug(LOG, new StringBuilder("Dialog position set to location: ").append(point.x).append(" / ").append(point.y).toString());
    }
    
    protected Composite initDialogFields1(int numColumns) {
        // Title example: request code "ADD" on a Task model gives "ADD MDCMS Task".
        String modelName = g_viewObject.getClass().getSimpleName();

        g_parent.getShell().setText(new StringBuilder()
        	.append(g_requestCode)
            .append(" MDCMS ")
            .append(modelName)
            .toString());

        // When the plugin flag is set, the newer layout is used with three columns and numColumns
        // is ignored.
        if (MdPlugin.USE_CA_3DOT_ICON_DIALOG_1) {
            return initDialogFieldsNew2(3);      
        } 
            
        return initDialogFields2(numColumns);
    }
        
    /**
     * Classic layout: each visible field gets a label, an input and, by numColumns, extra cells.
     * With more than 2 columns a helper cell is added (date picker, create button, command
     * prompter or blank label), and with more than 3 a sample-format cell. Each branch fills its
     * cell even when it has nothing to show, so rows stay aligned: with 4 columns every field adds
     * exactly 4 cells.
     */
    protected Composite initDialogFields2(int numColumns) {    
        // The superclass creates the standard dialog area on g_parent, and the grid settings are
        // applied to it.
        Composite container = (Composite) super.createDialogArea(g_parent);
        GridLayout layout = new GridLayout(numColumns, false);
        layout.marginRight = 5;
        layout.marginLeft = 20;
        container.setLayout(layout);
        GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.FILL_HORIZONTAL | GridData.GRAB_HORIZONTAL | GridData.VERTICAL_ALIGN_FILL | GridData.FILL_VERTICAL | GridData.GRAB_VERTICAL);
        container.setLayoutData(gd);

        Text text = null;
        // Makes sure only the first suitable input gets the initial focus. Checkboxes and plain
        // texts must be editable to take it, while dates and times take it only inside their
        // editable branch.
        boolean focusIsSet = false;

        // Der Error Text steht oberhalb der Eingabefelder.
        g_errorText = TextFactory.createErrorText(container, numColumns);
        g_errorText.addFocusListener(new MdDialogNew2Closure3(this));

        // JFace creates the dialog area before the button bar, so this adapter exists by the time
        // createButtonsForButtonBar hands it the OK button.
        g_textModifyAdapter = new TextModifyAdapterDialog(this);
        g_textModifyAdapter.setErrorText(g_errorText);

        g_buttonMouseListener = new ButtonMouseListener(this);        
        
        Collection<Field> fields = g_viewObject.getFieldCollection();
        
        // Each field is built inside its own try, so one failing field does not stop the rest.
        // Failures are logged only when MdPlugin.TEST is set.
        for (Field field : fields) {
            try {
                Control uiObjectForDefaultValue = null;
                // Invisible fields get no label, no widget and no entry in g_uiObjects.
                if (field.canVisible()) {
                    String fieldName = field.getId();
                    String fieldType = field.getType();
                    boolean editable = field.canEdit();
    
                    LabelFactory.createLabel(container, field);
                    
                    // Type codes handled: "B" checkbox, "D" date, "T" time, "L" drop-down; any
                    // other type gets a text or text area.
                    if ("B".equals(fieldType)) {                                        
                        Button button = ButtonFactory.createCheckbox(container, field);
                        if(!focusIsSet && editable) {
                            button.setFocus();
                            focusIsSet = true;
                        }                            
                        uiObjectForDefaultValue = button;
                        g_uiObjects.put(fieldName, button);
                        
                    } else if ("D".equals(fieldType)) {
                        text = TextFactory.createDateText(container, field, g_sessionId, 1);
                        if (editable) {
                            text.addModifyListener(g_textModifyAdapter);                   
                            if(!focusIsSet) {
                                // Fokus setzen
                                text.setFocus();
                                focusIsSet = true;
                            } 
                        }                            
                        uiObjectForDefaultValue = text;
                        g_uiObjects.put(fieldName, text);
                        
                    } else if ("T".equals(fieldType)) {
                        text = TextFactory.createTimeText(container, field, g_viewObject.getSessionId(), 1);
                        if (editable) {
                            text.addModifyListener(g_textModifyAdapter);
                            if(!focusIsSet) {
                                text.setFocus();
                                focusIsSet = true;
                            }
                        }                            
                        uiObjectForDefaultValue = text;
                        g_uiObjects.put(fieldName, text);
                        
                    } else if ("L".equals(fieldType)) {                        
                        // Only a Combo result is stored in this layout. Any other control is left
                        // out of g_uiObjects and uiObjectForDefaultValue stays null.
                        Control control = ControlFactory.createDialogDropDown(container, field, g_sessionId, null, 1);
                        if (control instanceof Combo) {
                            Combo combo = (Combo)control;
                            
                            // The MOTPCD combo gets the extra listener held in
                            // g_objectCommandTextAdapter. Combos take the focus here whether or
                            // not they are editable.
                            if (fieldName.equals("MOTPCD")) {
                                g_objectCommandTextAdapter = new MdDialogNew2Closure4(this);
                                
                                combo.addModifyListener(g_objectCommandTextAdapter);
                            }
                            
                            if(!focusIsSet) {
                                // Fokus setzen
                                combo.setFocus();
                                focusIsSet = true;
                            } 
                            uiObjectForDefaultValue = control;
                            g_uiObjects.put(fieldName, control);
                        }                            
                        
                    } else {
                        // TextFactory decides from the model and field id whether a multi-line
                        // area or a single-line text is used.
                        if (TextFactory.isTextArea(g_viewObject, fieldName)) {
                            text = TextFactory.createTextArea(container, field, g_viewObject, 1);
                        } else {
                            text = (Text) TextFactory.createText(container, this.getClass().getSimpleName(), field, null, g_viewObject);
                        }                            
                        if(!focusIsSet && editable) {
                            text.setFocus();
                            focusIsSet = true;
                        }                            
                        
                        // Read-only plain texts are not put into g_uiObjects, so fillDialogFields
                        // and the create helpers never touch them.
                        if (editable) {
                            // Editable MDRFP, MDNTASK and MDNSTSK texts get their own key
                            // listeners.
                            if (fieldName.equals("MDRFP")) {
                                text.addKeyListener(new MdDialogNew2Closure5(this));
                            } else if (fieldName.equals("MDNTASK")) {
                                text.addKeyListener(new MdDialogNew2Closure6(this));
                            } else if (fieldName.equals("MDNSTSK")) {
                                text.addKeyListener(new MdDialogNew2Closure7(this));
                            }
                            
                            // Registers project, task and subtask texts with the adapter before it
                            // is added as their modify listener.
                            addToTextModifyAdapter(fieldName, text);
                            
                            text.addModifyListener(g_textModifyAdapter);
                            uiObjectForDefaultValue = text;
                            g_uiObjects.put(fieldName, text);
                        }
                    }
    
                    // Only editable widgets get this metadata, a stored default value and the
                    // context menu. fillDialogFields later reads "fieldType" to choose the date or
                    // time conversion.
                    if (editable) {
                        uiObjectForDefaultValue.setData("fieldType", fieldType);
                        uiObjectForDefaultValue.setData("fieldLabel", field.getLabel());
                        uiObjectForDefaultValue.setData("ObjectName", g_viewObject.getClass().getSimpleName());
                        DefaultValueHandler.loadDefaultValue(uiObjectForDefaultValue);
                        new TextMenuHandler(uiObjectForDefaultValue);
                    }
                    
                    if (numColumns > 2) {                
                        // The picker is bound to text, which at this point is the date text
                        // created for this same field.
                        if ("D".equals(fieldType) && editable) {
                            LabelFactory.createDatePicker(container, field, text, g_dateFormat);    
                        } else if("MDNPROJ".equals(fieldName)) {
                            Button button = new Button(container, 524288);
                            button.setText("New Project");
    
                            gd = new GridData(100, 20);
                            button.setLayoutData(gd);
                            button.addMouseListener(new MdDialogNew2Closure8(this, fieldName));                        
                        } else if("MDRFP".equals(fieldName)) {
                            if (field.canEdit()) {
                                Button buttonRfp = new Button(container, 524288);
                                buttonRfp.setText("New RFP");
        
                                gd = new GridData(100, 20);
                                buttonRfp.setLayoutData(gd);
                                buttonRfp.addMouseListener(new MdDialogNew2Closure9(this));
                                
                            } else {
                                Label label = new Label(container, 131072);
                                label.setText(" ");                	
                            }
                        } else if ("MDNTASK".equals(fieldName)) {
                            Button buttonTask = new Button(container, 524288);
                            buttonTask.setText("New Task");                    
                            gd = new GridData(100, 20);
                            buttonTask.setLayoutData(gd);
                            // The adapter receives the task button, so text changes can act on it.
                            g_textModifyAdapter.setBtnTask(buttonTask);
                            
                            buttonTask.addMouseListener(new MdDialogNew2Closure10(this));
                            
                            // The New Task button starts hidden while the model has no project
                            // number.
                            if ("".equals(g_viewObject.getFieldValue("MDNPROJ"))) {
                                buttonTask.setVisible(false);
                            }
                        } else if ("MDNSTSK".equals(fieldName)) {
                            Button buttonSubtask = new Button(container, 524288);
                            buttonSubtask.setText("New Subtask");

                            gd = new GridData(100, 20);
                            buttonSubtask.setLayoutData(gd);
                            g_textModifyAdapter.setBtnSubtask(buttonSubtask);

                            buttonSubtask.addMouseListener(new MdDialogNew2Closure11(this));
                            
                            // The New Subtask button starts hidden when the project is empty or
                            // MdUtil.isEmptyNumberField treats the task number as empty.
                            if ("".equals(g_viewObject.getFieldValue("MDNPROJ")) || MdUtil.isEmptyNumberField(g_viewObject.getFieldValue("MDNTASK"))) {
                                buttonSubtask.setVisible(false);
                            }
                        } else if ("MTCCMD".equals(fieldName)) {
                            Button buttonCommand = new Button(container, 524288);
	                		buttonCommand.setText("Command Prompter");

                            // A new image is created for every build of this button.
                            buttonCommand.setImage(MdPlugin.getImageDescriptor("icons/cmd_prompt.gif").createImage());
	                        gd = new GridData(100, 20);
	                        buttonCommand.setLayoutData(gd);
	                        buttonCommand.addMouseListener(new MdDialogNew2Closure12(this));
                        } else {
                            Label label = new Label(container, 131072);
                            label.setText(" ");                	
                        }
                    }
    
                    // Custom fields show their sample format for the session in the fourth cell;
                    // other fields get a blank filler label.
                    if (numColumns > 3) {
                        if (field.isCustom()) {
                            Label label = new Label(container, 16777216);
                            label.setText(field.getSampleFormat(g_sessionId));
                        } else {
                            Label label = new Label(container, 131072);
                            label.setText(" ");                	
                        }
                    }
                }
            } catch (Exception e) {
                if(MdPlugin.TEST)
                MdLog.logError(e);
            }
        }
        
        // Shows an error the model already carries as soon as the form is built.
        fillErrorField();
        
        return container;
    }

    /**
     * Newer layout: each row has the label plus whatever cells the dialog factories create. The
     * date picker comes with the date widget, and texts receive the modify adapter and mouse
     * listener from the factory. No helper or sample-format cells are added here.
     */
    protected Composite initDialogFieldsNew2(int numColumns) {    
        Composite container = (Composite) super.createDialogArea(g_parent);
        GridLayout layout = new GridLayout(numColumns, false);
        layout.marginRight = 5;
        layout.marginLeft = 10;
        container.setLayout(layout);
        GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.FILL_HORIZONTAL | GridData.GRAB_HORIZONTAL | GridData.VERTICAL_ALIGN_FILL | GridData.FILL_VERTICAL | GridData.GRAB_VERTICAL);
        container.setLayoutData(gd);

        Text text = null;
        boolean focusIsSet = false;

        // Der Error Text steht oberhalb der Eingabefelder.
        g_errorText = TextFactory.createErrorText(container, numColumns);
        g_errorText.addFocusListener(new MdDialogNew2Closure13(this));

        g_textModifyAdapter = new TextModifyAdapterDialog(this);
        g_textModifyAdapter.setErrorText(g_errorText);

        g_buttonMouseListener = new ButtonMouseListener(this);        
        
        Collection<Field> fields = g_viewObject.getFieldCollection();
        
        for (Field field : fields) {
            try {
                Control uiObjectForDefaultValue = null;
                if (field.canVisible()) {
                    String fieldName = field.getId();
                    String fieldType = field.getType();
                    boolean editable = field.canEdit();

                    LabelFactory.createDialogLabel(container, field);
                    
                    if ("B".equals(fieldType)) {                                        
                        // The checkbox factory is told whether this checkbox is the one that takes
                        // the first focus.
                        Button button = ButtonFactory.createDialogCheckbox(container, field, !focusIsSet && editable, -1);
                        if(!focusIsSet && editable) {
                            button.setFocus();
                            focusIsSet = true;
                        }                            
                        uiObjectForDefaultValue = button;
                        g_uiObjects.put(fieldName, button);
                        
                    } else if ("D".equals(fieldType)) {
                        text = (Text) TextFactory.createDialogDateTextAndDatePicker(container, field, g_sessionId, 1);
                        if (editable) {
                            text.addModifyListener(g_textModifyAdapter);                   
                            if(!focusIsSet) {
                                // Fokus setzen
                                text.setFocus();
                                focusIsSet = true;
                            } 
                        }                            
                        uiObjectForDefaultValue = text;
                        g_uiObjects.put(fieldName, text);
                        
                    } else if ("T".equals(fieldType)) {
                        text = TextFactory.createDialogTimeText(container, field, g_sessionId, 1);
                        if (editable) {
                            text.addModifyListener(g_textModifyAdapter);
                            if(!focusIsSet) {
                                text.setFocus();
                                focusIsSet = true;
                            }
                        }                            
                        uiObjectForDefaultValue = text;
                        g_uiObjects.put(fieldName, text);
                        
                    } else if ("L".equals(fieldType)) {                        
                        // Unlike the classic layout, the control is stored even when it is not a
                        // Combo. The MOTPCD listener and the focus are applied only to editable
                        // combos.
                        Control control = ControlFactory.createDialogDropDown(container, field, g_sessionId, null, 2);
                        if (control instanceof Combo) {
                            Combo combo = (Combo)control;
                            
                            if (editable) {
                                if (fieldName.equals("MOTPCD")) {
                                    g_objectCommandTextAdapter = new MdDialogNew2Closure14(this);
                                    
                                    combo.addModifyListener(g_objectCommandTextAdapter);
                                }
                                
                                if(!focusIsSet) {
                                    // Fokus setzen
                                    combo.setFocus();
                                    focusIsSet = true;
                                } 
                            }                            
                        }
                        uiObjectForDefaultValue = control;
                        g_uiObjects.put(fieldName, control);
                        
                    } else {
                        if (TextFactory.isTextArea(g_viewObject, fieldName)) {
                            text = TextFactory.createTextArea(container, field, g_viewObject, 1);
                        } else {
                            // The factory gets the adapter and mouse listener directly, in
                            // addition to the modify listener added below.
                            text = (Text) TextFactory.createDialogText(container, this.getClass().getSimpleName(), field, null, g_viewObject, 2, g_textModifyAdapter, g_buttonMouseListener);
                        }                            
                        if(!focusIsSet && editable) {
                            text.setFocus();
                            focusIsSet = true;
                        }                            
                        
                        if (editable) {
                            if (fieldName.equals("MDRFP")) {
                                text.addKeyListener(new MdDialogNew2Closure15(this));
                            } else if (fieldName.equals("MDNTASK")) {
                                text.addKeyListener(new MdDialogNew2Closure16(this));
                            } else if (fieldName.equals("MDNSTSK")) {
                                text.addKeyListener(new MdDialogNew2Closure17(this));
                            }
                            
                            addToTextModifyAdapter(fieldName, text);
                            
                            text.addModifyListener(g_textModifyAdapter);
                            uiObjectForDefaultValue = text;
                            g_uiObjects.put(fieldName, text);
                        }
                    }
    
                    if (editable) {
                        uiObjectForDefaultValue.setData("fieldType", fieldType);
                        uiObjectForDefaultValue.setData("fieldLabel", field.getLabel());
                        uiObjectForDefaultValue.setData("ObjectName", g_viewObject.getClass().getSimpleName());
                        DefaultValueHandler.loadDefaultValue(uiObjectForDefaultValue);
                        new TextMenuHandler(uiObjectForDefaultValue);
                    }
                }
            } catch (Exception e) {
                if (MdPlugin.TEST) {
                	MdLog.logError(e);
                }
            }
        }
        
        fillErrorField();
        
        return container;
    }

    /**
     * Shows the error only when the message is non-empty. An empty message leaves the error text
     * as it was created and does not hide it.
     */
    protected void fillErrorField() {
        String errorMessage = g_viewObject.getErrorMessage();
        if (null != errorMessage && !"".equals(errorMessage)) {
            g_errorText.setText(errorMessage);
            g_errorText.setVisible(true);
            g_errorText.setBackground(g_viewObject.getErrorColor());
        }
    }
    
    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // OK is the default button. Its reference goes to the adapter only when a build method has
        // created one.
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
        if (null != g_textModifyAdapter) {
        	g_textModifyAdapter.setBtnOk(getButton(IDialogConstants.OK_ID));            	        	
        }
    }
    
    @Override
    public void setFocus() {
        getShell().setFocus();
    }

    /**
     * Opens the IBM Toolbox command prompter, with a plain Swing frame as owner, against the
     * system of the model's session. The command line is built from the current widgets and
     * written back only when the user confirms with OK.
     */
    protected void showCommandPrompter() {
    
        JFrame frame = new JFrame();
        frame.getContentPane().setLayout(new FlowLayout());
        // Looks up the repository by session id and casts the entry to Repository to reach its
        // AS400 connection.
        AS400 system = ((Repository)ConnectionController.getRepositoriesWithSession().get(g_viewObject.getSessionId())).getiSeriesSession().getAs400();
     
        String cmdInString = MdUtil.getCommandPrompterText(g_uiObjects);
        
        MdLog.logInfo(new StringBuilder("commandInput: ").append(cmdInString).toString());
        CommandPrompter cp = new CommandPrompter(frame, system, cmdInString);
        int option = cp.showDialog();
        if (option == JOptionPane.OK_OPTION)
        {
            String cmdOutString = cp.getCommandString();
            MdLog.logInfo(new StringBuilder("Command string: ").append(cmdOutString).toString());
            
            MdUtil.setCommandPrompterText(g_uiObjects, cmdOutString);
        }
    
    }

    @Override
    public ModifyListener getTextModifyAdapter() {
        return g_textModifyAdapter;
    }

    @Override
    public ColumnViewer getTableViewer() {
        return g_tableViewer;
    }
    
    /**
     * Empty hook; this base does nothing on it.
     */
    @Override
    public void setSelectFieldsEditable(IModel modelObject, String editable) {
    }

    @Override
    public void reorderListAccordingToMinMaxDate()
    {
    }

    @Override
    public void doComboChange(Combo combo, String fieldname) {
    }

    @Override
    public IModel getModel()
    {
        // Returns the current model, which is null only if setModel was given null.
        return null != g_viewObject ? g_viewObject : null;
    }
    
    public void setModel(IModel selectedObject) {
    	g_viewObject = selectedObject; 
    }	
    
    @Override
    public void fillModelFields() {
    }
    
    /**
     * Copies the input of each editable field from its widget into the model, converting dates and
     * times to their internal form for the session. An editable field with no widget in objects
     * ends with a null value. Values gathered from the texts' other content are applied after the
     * loop, so they override same-named fields set in the loop. fillSyncroFields runs last.
     */
    protected void fillModelFields(IModel selectedObject, HashMap<String, Object> objects) {
        Map<String, String> otherContentFieldValues = new HashMap<String, String>();
        
        Collection<Field> fields = selectedObject.getFieldCollection(); 
        
        for (Field field : fields) {
            if (field.canEdit()) {
	            String fieldName = field.getId();
	            int fieldLength = field.getLength();
	            String fieldType = field.getType();
	            
	            String value = null;
	            
	            Object object = objects.get(fieldName);
	            // Text input is taken as typed, except that "D" and "T" fields are converted from
	            // the display format. Time conversion also needs the field length.
	            if (object instanceof Text) {
	                Text text = (Text)object;
	                
	                otherContentFieldValues.putAll(MdUtil.moveOtherContentToModel(text));
	                
	                value = text.getText();
						
					if ("D".equals(fieldType)) {
						value = DateTimeUtil.convertDateToIntern(value, selectedObject.getSessionId());
					} else if ("T".equals(fieldType)) {
						value = DateTimeUtil.convertTimeToIntern(value, fieldLength, selectedObject.getSessionId());
					}
	            } else if (object instanceof Combo) {
	                Combo combo = (Combo)object;
	                
	                // The factory stores the code list of a drop-down under "selectItemData". A
	                // "B" combo maps the selected index into the boolean code list instead.
	                SelectItemData sid = (SelectItemData)combo.getData("selectItemData");
	               	int index = combo.getSelectionIndex();
						
					if ("B".equals(fieldType)) {
						value = (String) StaticSelectItem.getBooleanSelectItem().getDdlCodes().get(index);
					} else if ("L".equals(field.getType())) {
	                    // With no selection (index -1), a drop-down field gets an empty string.
	                    if (index == -1) {
	                        value = "";
	                    } else {
	                        value = sid.getCodeForIndex(index);
	                    }
	                }
	            } else if (object instanceof Button) {
	                Button button = (Button)object;
	                
	                boolean marked = button.getSelection(); 
	                // A checkbox yields "true" or "false".
	                value = String.valueOf(marked);
	            }
	            
	            // Resets the field's error flag, so an error marked by an earlier server reply
	            // does not carry over into fillDialogFields.
	            field.setHasError(false);
	            // For a Repository, the password field is passed to setPassword instead of being
	            // stored as a field value.
	            if (selectedObject instanceof Repository) {
	            	// repository field password
		            if (field.isPassword()) {
		            	((Repository)selectedObject).setPassword(value);
		            } else {
		            	field.setValue(value);
		            }	            	
	            } else {
		            field.setValue(value);
	            }	            
	        }
        }

        // MoveOtherContent Fields to Model
        for (String fieldName :  otherContentFieldValues.keySet()) {
            // Runs after the field loop, so these values win over values just taken from the
            // widgets.
            selectedObject.setFieldValue(fieldName,  otherContentFieldValues.get(fieldName));
        }
        
        //Jede Menge Feldern müssen noch per Hand aufgefüllt werden
        selectedObject.fillSyncroFields();
    }
    
    @Override
    public boolean fillDialogFields() {
        return false;
    }
    
    /**
     * Writes the model back into the form. It returns true only when the model carries no error
     * message, and shows or hides the header error text to match. The "ERROR" data on the error
     * text records this state for other code.
     */
    protected boolean fillDialogFields(IModel selectedObject, HashMap<String, Object> objects) {
        boolean hasNoError = true;

        // Fehlertext in Header-Zeile setzen
        String errorMessage = selectedObject.getErrorMessage();
        GridData gridData = null;
        if (null != errorMessage && !"".equals(errorMessage)) {
            g_errorText.setData("ERROR", "ERROR");
            g_errorText.setText(errorMessage);
            if (null != gridData) {
	            gridData.exclude = false;
            }            

        	g_errorText.setVisible(true);
        	
        	g_errorText.setBackground(g_viewObject.getErrorColor());
        	
            hasNoError = false;
        } else {
            g_errorText.setData("ERROR", "");
            g_errorText.setText("");
            if (null != gridData) {
                gridData.exclude = true;
            }            

        	g_errorText.setVisible(false);
        }
        
        // Every Text, Combo or Button found in objects must carry a ControlDecoration under
        // "decoration". An erroneous field shows the model's whole message with the icon for its
        // highest severity and takes the focus, so with several errors the last one in field order
        // keeps the focus.
        Collection<Field> fields = selectedObject.getFieldCollection();
        for (Field field : fields) {
    		boolean editable = field.canEdit();
    		
    		Object object = objects.get(field.getId());
    		if (object instanceof Text) {
            	Text text = (Text)object;
            	
            	// Only editable texts get their value rewritten; read-only texts keep what the
            	// factory put in them.
            	if (editable) {
            	
	                String type = (String)text.getData("fieldType");
	
	                String value = field.getValue();
	
	                String valueForField = "";
	                // Empty or null values are written as an empty string without conversion.
	                // Other values go through the date or time conversion chosen by the widget's
	                // "fieldType" data.
	                if (null != value && !value.equals("")) {
		                valueForField = value;
		                if ("D".equals(type)) {
		                    valueForField = DateTimeUtil.convertDateToExtern(value, g_sessionId);
		                } else if ("T".equals(type)) {
		                    // The time conversion receives the whole field rather than the raw
		                    // value.
		                    valueForField = DateTimeUtil.convertTimeToExtern(field, g_sessionId);
		                }
	                }
                
	                text.setText(valueForField);
            	}
            	
                ControlDecoration decoration = (ControlDecoration)text.getData("decoration");
                if (field.isHasError()) {
                    decoration.setDescriptionText(errorMessage);
                    decoration.setImage(WidgetFactory.getImage(g_viewObject.getHighestSeverity()));
                    decoration.show();
                    text.setFocus();
                } else {
                	decoration.hide();
                }
            } else if (object instanceof Combo) {
                Combo combo = (Combo)object;
                ControlDecoration decoration = (ControlDecoration)combo.getData("decoration");
                if (field.isHasError()) {
                    decoration.setDescriptionText(errorMessage);
                    decoration.setImage(WidgetFactory.getImage(g_viewObject.getHighestSeverity()));
                    decoration.show();
                    combo.setFocus();
                } else {
                	decoration.hide();
                }
    		} else if (object instanceof Button) {
                Button button = (Button)object;
                ControlDecoration decoration = (ControlDecoration)button.getData("decoration");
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

        return hasNoError;
    }    

    @Override
    public void runCreate(String fieldId) {
    	if (fieldId.equals("MDNPROJ")) {
    		doCreateProject(fieldId);
    	} else if (fieldId.equals("MDRFP")) {
    		doCreateRFP();
    	} else if (fieldId.equals("MDNTASK")) {
    		doCreateTask("MDNPROJ", fieldId);
    	} else if (fieldId.equals("MDNSTSK")) {
    		doCreateSubtask("MDNPROJ", "MDNTASK", fieldId);
    	} else if (fieldId.equals("MTCCMD")) {
    		MdUtil.doCommandPrompterRoutine(g_viewObject, g_uiObjects, null);
    	}
    }
    
    /**
     * preAdd prepares a new Project from the current model, and the method stops quietly when the
     * result is not OK. Group and user map to MMAGRP and MMASSN. After OK, the new MDPROJ key goes
     * into the project text and the description into the MDPROJD label if one exists. Failures are
     * logged and reported through MdMessage.
     */
    protected void doCreateProject(String dialogProjectFieldName) {        
        try {
            IModel newObject = AddController.preAdd(g_viewObject, Project.class);
            if (!newObject.isOk()) {
                return;
            }

            newObject.getFieldMapping().put("MDGRP", Arrays.asList("MMAGRP"));
            newObject.getFieldMapping().put("MDUSER", Arrays.asList("MMASSN"));
            
            // This nested dialog is owned by the display's active shell, not by g_parent's shell.
            AddProjTaskSubtaskDialog amd = new AddProjTaskSubtaskDialog(Display.getDefault().getActiveShell(), newObject, "Add");

           	if (amd.open() == Window.OK) {
           		newObject = (ITreeObject) amd.getModel();
                // The widget stored under dialogProjectFieldName must be a Text, or the cast fails
                // and the catch below reports it.
                Text text = (Text)g_uiObjects.get(dialogProjectFieldName);
                text.setText(newObject.getFieldValue("MDPROJ"));
                Label label = (Label)g_uiObjects.get("MDPROJD");
                if (null != label) {
	                label.setText(newObject.getFieldValue("MMDSC"));
                }
           	}
        } catch (Exception e) {
            MdLog.logError("Error: actionAdd", e);

            new MdMessage(g_sessionId, Integer.valueOf(30), "Problem adding project", e, true);
        }
    }
    
    /**
     * Same flow for an RFP. The new key is read through the model's field map and written into the
     * MDRFP text, which must be a Text in g_uiObjects.
     */
    protected void doCreateRFP() {        
        try {
            IModel treeObject = AddController.preAdd(g_viewObject, RFP.class);
            if (treeObject.isOk()) {
                AddModelDialog amd = new AddModelDialog(g_parent.getShell(), treeObject, "Add");

               	if (amd.open() == Window.OK) {
                	treeObject = (ITreeObject) amd.getModel();
                    String rfp = ((Field)treeObject.getFields().get("MDRFP")).getValue();
                
                    ((Text)g_uiObjects.get("MDRFP")).setText(rfp);
                }
            }
		} catch (Exception e) {
            MdLog.logError("Error: actionAdd", e);

            new MdMessage(g_sessionId, Integer.valueOf(30), "Problem adding RFP", e, true);
		}
    }
    
    /**
     * The guard checks the project text on screen, while createTask reads the project from the
     * model's field value, so the model must already hold it. On cancel or error createTask
     * returns "", and that empty value is written into the task text.
     */
    protected void doCreateTask(String projectFieldName, String taskFieldName) {        
    	String project = ((Text)g_uiObjects.get(projectFieldName)).getText();
        	
        if (null != project && !project.equals("")) {      
        	String taskValue = createTask(projectFieldName);
        	
        	((Text)g_uiObjects.get(taskFieldName)).setText(taskValue);
        }        
    }
    
    /**
     * Needs a project plus a task that is neither empty nor "0". For example, project "100" with
     * task "0" does nothing. As with tasks, the keys for the new subtask come from the model's
     * fields, not from the texts.
     */
    protected void doCreateSubtask(String projectFieldName, String taskFieldName, String subtaskFieldName) {        
    	String project = ((Text)g_uiObjects.get(projectFieldName)).getText();
    	String task = ((Text)g_uiObjects.get(taskFieldName)).getText();
        	
        if (null != project && null != task && !project.equals("") && !task.equals("") && !task.equals("0")) {         	
        	String subtaskValue = createSubtask(projectFieldName, taskFieldName);
        	
        	((Text)g_uiObjects.get(subtaskFieldName)).setText(subtaskValue);
        }        
    }  
    
    /**
     * The membership test is a substring check on the listed names, so either MDNPROJ or MDPROJ
     * registers the text as the project input, and likewise for task and subtask. The field name
     * is kept on the widget under "fieldName".
     */
    protected void addToTextModifyAdapter(String fieldName, Text text) {
        if ("MDNPROJ,MDPROJ".contains(fieldName)) {
            text.setData("fieldName", fieldName);
            g_textModifyAdapter.setProject(text);
        }
        
        if ("MDNTASK,MDTASK".contains(fieldName)) {
            text.setData("fieldName", fieldName);
            g_textModifyAdapter.setTask(text);
        }
        
        if ("MDNSTSK,MDSTSK".contains(fieldName)) {
            text.setData("fieldName", fieldName);
            g_textModifyAdapter.setSubtask(text);
        }
    }    
    
    /**
     * Same flow as doCreateRFP, but reads the key through getFieldValue. It is private and reached
     * through access$0.
     */
    private void createRFP() {        
        try {
            IModel treeObject = AddController.preAdd(g_viewObject, RFP.class);
            if (!treeObject.isOk()) {
                return;
            }
            
            AddModelDialog amd = new AddModelDialog(g_parent.getShell(), treeObject, "Add");

           	if (amd.open() == Window.OK) {
            	treeObject = (ITreeObject) amd.getModel();
                String value = treeObject.getFieldValue("MDRFP");
            
                ((Text)g_uiObjects.get("MDRFP")).setText(value);
            }
		} catch (Exception e) {
            MdLog.logError("Error: actionAdd", e);

            new MdMessage(g_sessionId, Integer.valueOf(30), "Problem adding RFP", e, true);
		}
    }
    
    /**
     * Builds a Task linked to the current model and seeded with its project, then lets preAddNew
     * prepare it. Group and user values feed two target fields each, and the content-assist pairs
     * link the group and user inputs. The mappings are added before the isOk check. Returns the
     * new MDTASK after OK, or "" on cancel, a not-OK preparation or an error.
     */
    protected String createTask(String projectFieldName) {
    	String returnValue = "";
    	
        try {
            ITreeObject task = new Task();
            task.setModel(g_viewObject);

            String mdnprojValue = g_viewObject.getFieldValue(projectFieldName);
            task.putField(new Field("MDPROJ", mdnprojValue));

            ITreeObject treeObject = AddController.preAddNew(task, Task.class);
            treeObject.getFieldMapping().put("MDGRP", Arrays.asList("MDAGRP", "MDTSTG"));
            treeObject.getFieldMapping().put("MDUSER", Arrays.asList("MDAUSER", "MDTSTU"));
            treeObject.getContentAssistConnection().add("MDAGRP;MDAUSR");
            treeObject.getContentAssistConnection().add("MDTSTG;MDTSTU");
            if (!treeObject.isOk()) {
                return returnValue;
            }

            AddProjTaskSubtaskDialog amd = new AddProjTaskSubtaskDialog(g_parent.getShell(), treeObject, "Add");

           	if (amd.open() == Window.OK) {
           		treeObject = (ITreeObject) amd.getModel();
           		returnValue = treeObject.getFieldValue("MDTASK");
           	}
        } catch (Exception e) {
            MdLog.logError("Error: actionAdd", e);

            new MdMessage(g_sessionId, Integer.valueOf(30), "Problem adding task", e, true);
        }
        
        return returnValue;
    }
    
    /**
     * Same as createTask, but seeds both the project and the task from the model, and returns the
     * new MDSTSK key or "".
     */
    protected String createSubtask(String projectFieldName, String taskFieldName) {
    	String returnValue = "";
    	
        try {
            ITreeObject subtask = new Subtask();  
            subtask.setModel(g_viewObject);
            
            String mdnprojValue = g_viewObject.getFieldValue(projectFieldName);
            subtask.putField(new Field("MDPROJ", mdnprojValue));
            
            String mdtaskValue = g_viewObject.getFieldValue(taskFieldName);
            subtask.putField(new Field("MDTASK", mdtaskValue));
            
            ITreeObject treeObject = AddController.preAddNew(subtask, Subtask.class);
            treeObject.getFieldMapping().put("MDGRP", Arrays.asList("MDAGRP", "MDTSTG"));
            treeObject.getFieldMapping().put("MDUSER", Arrays.asList("MDAUSER", "MDTSTU"));
            treeObject.getContentAssistConnection().add("MDAGRP;MDAUSR");
            treeObject.getContentAssistConnection().add("MDTSTG;MDTSTU");
            if (!treeObject.isOk()) {
                return returnValue;
            }

            AddProjTaskSubtaskDialog amd = new AddProjTaskSubtaskDialog(g_parent.getShell(), treeObject, "Add");

           	if (amd.open() == Window.OK) {
           		
           		treeObject = (ITreeObject) amd.getModel();
           		returnValue = treeObject.getFieldValue("MDSTSK");
           	}
        } catch (Exception e) {
            MdLog.logError("Error: actionAdd", e);

            new MdMessage(g_sessionId, Integer.valueOf(30), "Problem adding subtask", e, true);
        }
        
        return returnValue;
    }
    
    /**
     * Empty hook; error text is handled by fillErrorField and fillDialogFields instead.
     */
    @Override
    public void setErrorText(String errorMessage) {
    }

    /**
     * Sends one request for the model to the middleware. It holds three containers in this order:
     * GLOBAL (function, ACTION "ADD", optional REQUESTCODE, language id, thread), KEYLIST (the
     * model's keys) and SCREEN (all its fields). The reply is stored on the model and its errors
     * are attached, so callers must check the model afterwards.
     */
    public static void cmdSpecial(IModel modelObject, String specialRequestCode) {
		Operation operation = new Operation();
		Container container = new Container("GLOBAL");
	    container.addField("FUNCTION", modelObject.getDETAIL_FUNCTION());
	    container.addField("ACTION", "ADD");
	    
	    // A null request code is left out of the request, but still appears as "null" in the call
	    // label.
	    if (null != specialRequestCode) {
		    container.addField("REQUESTCODE", specialRequestCode);
	    }
	    
	    container.add(MdConstants.FIELD_LANGID);    
	    container.addField("THREAD", modelObject.getThread());

	    operation.add(container);
	    
	    container = new Container("KEYLIST");
	    container.add(modelObject.getKeys());
	    operation.add(container);

	    container = new Container("SCREEN");
	    container.setFields(modelObject.getFieldList());
	    operation.add(container);
	    
	    // The label names the call; for a code "XYZ" it reads "void special_RQ_XYZ_MO_".
	    Operation inOperation = ConnectionController.runMiddleware(modelObject, Operation.class, operation, new StringBuilder("void special_RQ_").append(specialRequestCode).append("_MO_").toString());

	    // Server Response in Model übernehmen
		modelObject.setResponseOperation(inOperation);
    
		modelObject.attachError();
	}
	
    /**
     * Creates a button-bar button through the dialog's createButton and adds the given selection
     * listener.
     */
    protected Button makeButton(Composite parent, String label, int id, 
            boolean dfltButton, SelectionListener listener) {
			Button button = createButton(parent, id, label, dfltButton);
			button.addSelectionListener(listener);
			return button;
    }

    /**
     * Buttons that pass the style test get their size hint from SWTUtil and keep that layout data,
     * which must be GridData since it is cast; only the vertical settings change. Any other
     * control gets new GridData with all four settings.
     */
    protected void setGridData(Control component, int horizontalAlignment, boolean grabExcessHorizontalSpace, int verticalAlignment, boolean grabExcessVerticalSpace) {
    	GridData gd;
    	
    	if (component instanceof Button && (((Button)component).getStyle()&8) != 0) {
    		SWTUtil.setButtonDimensionHint((Button)component);
    		gd = (GridData)component.getLayoutData();
    	} else {
        	gd = new GridData();
            component.setLayoutData(gd);
	    	gd.horizontalAlignment = horizontalAlignment;
	    	gd.grabExcessHorizontalSpace = grabExcessHorizontalSpace;
    	}
    	
    	gd.verticalAlignment = verticalAlignment;
    	gd.grabExcessVerticalSpace = grabExcessVerticalSpace;
    }

    /**
     * Static entry point that lets code outside this class run the private createRFP on a given
     * dialog.
     */
    static void access$0(MdDialogNew2 dialog) {
        dialog.createRFP();
    }
}
