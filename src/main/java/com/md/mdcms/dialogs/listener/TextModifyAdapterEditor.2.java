package com.md.mdcms.dialogs.listener;

import com.md.mdcms.DateTimeUtil;
import com.md.mdcms.MdConstants;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdUtil;
import com.md.mdcms.controller.ContentAssistController;
import com.md.mdcms.editors.IMdEditor;
import com.md.mdcms.exception.ValidatorException;
import com.md.mdcms.model.IModel;
import com.md.mdcms.validation.FieldValidator;
import com.md.mdcms.views.factory.WidgetFactory;
import com.md.mdcms.views.model.SelectItemData;
import com.md.mdcms.views.model.StaticSelectItem;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * Event-Handler for all Fields of a Editor in modify mode
 */
public class TextModifyAdapterEditor extends WidgetFactory implements MouseListener, ModifyListener,
        KeyListener, MdListener, MdConstants {

    private Logger                     LOG = LogManager.getLogger(TextModifyAdapterEditor.class);

    /**
     * all fields that are ignored by the text handling
     */
    private static List<String> FIELD_NAMES_TO_IGNORE = Arrays.asList("NEWKEYS");

    /**
     * all fields which must be trimmed
     */
    private static List<String> FIELD_NAMES_TO_TRIM = Arrays.asList("MDOBJN");

    /**
     * Actual Editor
     */
    private IMdEditor g_editor;

    /**
     * The original object before modify is started,
     */
    private IModel g_originalObject;

    /**
     * All modifiable widgets
     */
    protected Map<String, Object> g_uiObjects;

    /**
     * While set, modify events are not handled.
     */
    private boolean g_ignore;

    /**
     * disabled state of editor
     */
    private boolean g_disabled;

    /**
     * a List of all Fields containing a error
     */
    private List<String> g_errorFields;

    /**
     * the current Text of the errorLabel/errorText, if another is selected
     */
    private String g_errorTextSave = "";

    /**
     * blocks the enabling of the OK-Button
     */
    private boolean g_additionalBtnOkEnabled = true;

    /**
     * if widget (e.g. combo) has an error, show the error in this field
     */
    private Text g_errorText;

    /**
     * if widget (e.g. combo) has an error, show the error in this label
     */
    private Label g_errorLabel;

    /**
     * button to do further actions, when all fields are correct
     */
    private Button g_btnOk;

    /**
     * fields for project, task- & subtask, date min and max
     */
    private Text g_projectText;
    private Text g_taskText;
    private Text g_subtaskText;
    private Button g_btnTask;
    private Button g_btnSubtask;
    private Text g_datmin;
    private Text g_datmax;

    /**
     * the field validator for validating the fields
     */
    private FieldValidator g_fieldValidator;

    /**
     * Initialize the Adapter for a MDS Editor
     * 
     * @param _editor
     *            the editor
     */
    public TextModifyAdapterEditor(IMdEditor _editor) {

        // The MDS constructor takes the model from the editor's view object, so the editor must
        // already have one.
        this.g_editor = _editor;
        this.g_originalObject = _editor.getViewObject();
        g_fieldValidator = new FieldValidator(this.g_originalObject.getSessionId());

    }

    /**
     * Initialize the Adapter for a MDC Editor
     * 
     * @param _originalObject
     *            the original object which will be modify
     */
    public TextModifyAdapterEditor(IModel _originalObject) {

        this.g_originalObject = _originalObject;
        g_fieldValidator = new FieldValidator(this.g_originalObject.getSessionId());

    }

    /**
     * The eventhandler for a Textfield, when the text is modified
     */
    @Override
    public void modifyText(ModifyEvent _event) {

        _event.getSource();

        // g_ignore is a re-entrancy guard: handlers below change other fields (resetUiField,
        // setFieldValue), which would fire modifyText again and recurse. It is cleared after the
        // try/catch, so an exception inside a handler cannot leave events blocked.
        if (!g_ignore) {
            // further events shouldn't be called, while current event handled
            // this event
            g_ignore = true;

            try {

                if (_event.getSource() instanceof Text) {

                    Text text = (Text) _event.getSource();
                    doTextHandling(text);

                    // ===========================================
                    // if combo box is selected write the value in the Object
                    // ===========================================
                } else if (_event.getSource() instanceof Combo) {

                    Combo combo = (Combo) _event.getSource();
                    doComboHandling(combo);


                    // ================================================================================
                    // if Button was hit write the value in the Object
                    // ================================================================================
                } else if (_event.getSource() instanceof Button) {

                    Button button = (Button) _event.getSource();
                    doButtonHandling(button);

                }

            } catch (Exception e) {
                MdLog.logError(LOG, e);
            }

            // Enable the events of this Editor again
            g_ignore = false;
        }

        // Runs even while g_ignore is set, so nested modify events still refresh the dirty state.
        // The MDC constructor leaves g_editor null, so that path needs setDisabled(true) or
        // setEditor before the first event.
        if (!g_disabled) {
            this.g_editor.checkIfDirty();
        }

    }


    /**
     * Do the handling of the text-widget.
     *
     * @param text the text which was changed
     */
    private void doTextHandling(Text text) {

        // ===========================================
        // Get new value for the field
        // ===========================================
        String fieldId = (String) text.getData("fieldName");
        boolean doDatMinMaxCheck = false;

        // check if the field-id is in the fields-to-ignore-list. if so, do nothing with this field.
        if (FIELD_NAMES_TO_IGNORE.contains(fieldId)) {
            return;
        }

        String textValue = text.getText();
        String fieldType = (String) text.getData("fieldType");


        if (fieldId != null) {

            MdLog.logInfo(LOG, new StringBuilder("modifyText -> fieldName: ").append(fieldId).append(" / value: ")
                    .append(textValue).toString());


            // ===========================================
            // if with project field was changed, reset task- and subtask-field
            // ===========================================
            if (fieldId.endsWith("PROJ")) {

                this.handleProjectField(fieldId, textValue);


                // ===========================================
                // if with task field was changed, reset subtask-field
                // ===========================================
            } else if (fieldId.endsWith("TASK")) {

                this.handleTaskField(fieldId, textValue);


                // ===========================================
                // if with subtask field was changed, reset description field
                // ===========================================
            } else if (fieldId.endsWith("STSK")) {

                this.resetDescriptionField(fieldId);


                // ===========================================
                // if with MDAGP field was changed, reset description field and MDLVL-Field
                // ===========================================
            } else if (fieldId.endsWith("MDAGP")) {
                // An MDAGP change clears the MDLVL widget and its "MDLVLD" description, but
                // MDLVL's model value is left unchanged.
                this.resetUiField("MDLVL");
                this.resetDescriptionField("MDLVL");


                // ===========================================
                // if fieldType is "T" => intern format
                // ===========================================
            } else {

                if ("T".equals(fieldType)) {

                    textValue = DateTimeUtil.convertTimeToIntern(textValue, text.getTextLimit(), (this.g_originalObject
                            .getSessionId()));


                    // ===========================================
                    // fieldType = "D" => intern format
                    // ===========================================
                } else if ("D".equals(fieldType)) {

                    // make sure that only non-empty fields are handled
                    if (!"".equals(textValue)) {
                        textValue = DateTimeUtil.convertDateToIntern(textValue, this.g_originalObject.getSessionId());
                    }

                    // ===========================================
                    // if fieldType is URL than enable or disable url button
                    // ===========================================
                } else if ("U".equals(fieldType)) {
                    // URL fields must carry a "toolItemUrl" ToolItem; the button is enabled only
                    // while the text is a valid URL.
                    ToolItem toolItem = (ToolItem) text.getData("toolItemUrl");

                    if (FieldValidator.isValidURL(textValue)) {
                        toolItem.setEnabled(true);
                    } else {
                        toolItem.setEnabled(false);
                    }
                }

                MdLog.logInfo(LOG, new StringBuilder("this.originalObject.setFieldValue(").append(textValue)
                        .append(",").append(textValue).append(")").toString());

                // ===========================================
                // Set the value new in this Object
                // ===========================================
                if (textValue.equals("password")) {
                    if (!textValue.trim().equals("")) {
                        this.g_originalObject.setFieldValue(fieldId, textValue);
                    }
                } else {
                    this.g_originalObject.setFieldValue(fieldId, textValue);
                }
            }
        }


        // ===========================================
        // Validate all fields with the Validator
        // ===========================================
        ControlDecoration controlDecoration = (ControlDecoration) text.getData("decoration");
        String error;

        // gridData is never assigned, so the exclude branches below never run; only visibility
        // changes.
        GridData gridData = null;

        if (this.g_errorText != null) {
            try {

                error = (String) g_errorText.getData("ERROR");

                // if error-field contains something, then leave validation
                // stack-layer to errorText and validate field, if this field
                // should be labeled as wrong one.
                if ((error != null) && (error.equals("ERROR"))) {

                    this.g_fieldValidator.validate(text);
                    controlDecoration.hide();
                    // The OK button is enabled only if setAdditionalBtnOkEnabled has not blocked
                    // it, but a validation error always disables it.
                    if ((this.g_btnOk != null) && (this.g_additionalBtnOkEnabled)) {
                        this.g_btnOk.setEnabled(true);
                    }


                    if (this.g_errorFields != null) {

                        if (this.g_errorFields.contains(fieldId)) {
                            this.g_errorFields.remove(fieldId);
                        }

                        if (this.g_errorFields.isEmpty()) {
                            this.g_errorTextSave = "";

                            g_errorText.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
                            if (gridData != null) {
                                gridData.exclude = true;
                            }

                            g_errorText.setVisible(false);

                            g_errorText.setText("");
                            g_errorText.setData("ERROR", "");

                        } else {
                            g_errorText.setText(this.g_errorTextSave);
                        }
                    }
                } else {
                    this.g_fieldValidator.validate(text);
                    controlDecoration.hide();

                    g_errorText.setText("");

                    g_errorText.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
                    if (gridData != null) {
                        gridData.exclude = true;
                    }

                    g_errorText.setVisible(false);

                    if ((this.g_btnOk != null) && (this.g_additionalBtnOkEnabled)) {
                        this.g_btnOk.setEnabled(true);
                    }
                }
            } catch (ValidatorException e) {
                // ===========================================
                // Show the Validation Notifiaction
                // ===========================================
                controlDecoration.show();
                controlDecoration.setImage(WidgetFactory.errorDecorationImage);

                this.g_errorText.setText(e.getExceptionMessage());

                g_errorText.setBackground(SWTResourceManager.getColor(SWT.COLOR_RED));
                if (gridData != null) {
                    gridData.exclude = false;
                }

                g_errorText.setVisible(true);
                g_errorText.pack();

                // Disable Ok Button
                if (this.g_btnOk != null) {
                    this.g_btnOk.setEnabled(false);
                }

                doDatMinMaxCheck = false;
            } catch (Exception e) {
                MdLog.logError(LOG, e);
            }

        } else if (this.g_errorLabel != null) {
            try {

                error = (String) g_errorLabel.getData("ERROR");

                // if error-field contains something, then leave validation
                // stack-layer to errorLabel and validate field, if this field
                // should be labeled as wrong one.
                if ((error != null) && (error.equals("ERROR"))) {

                    this.g_fieldValidator.validate(text);
                    controlDecoration.hide();
                    if ((this.g_btnOk != null) && (this.g_additionalBtnOkEnabled)) {
                        this.g_btnOk.setEnabled(true);
                    }


                    if (this.g_errorFields != null) {

                        if (this.g_errorFields.contains(fieldId)) {
                            this.g_errorFields.remove(fieldId);
                        }

                        if (this.g_errorFields.isEmpty()) {
                            this.g_errorTextSave = "";

                            g_errorLabel.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
                            if (gridData != null) {
                                gridData.exclude = true;
                            }

                            g_errorLabel.setVisible(false);

                            g_errorLabel.setText("");
                            g_errorLabel.setData("ERROR", "");

                        } else {
                            g_errorLabel.setText(this.g_errorTextSave);
                        }
                    }
                } else {
                    this.g_fieldValidator.validate(text);
                    controlDecoration.hide();

                    g_errorLabel.setText("");

                    g_errorLabel.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
                    if (gridData != null) {
                        gridData.exclude = true;
                    }

                    g_errorLabel.setVisible(false);

                    if ((this.g_btnOk != null) && (this.g_additionalBtnOkEnabled)) {
                        this.g_btnOk.setEnabled(true);
                    }
                }
            } catch (ValidatorException e) {
                // ===========================================
                // Show the Validation Notifiaction
                // ===========================================
                controlDecoration.show();
                controlDecoration.setImage(WidgetFactory.errorDecorationImage);

                this.g_errorLabel.setText(e.getExceptionMessage());

                g_errorLabel.setBackground(SWTResourceManager.getColor(SWT.COLOR_RED));
                if (gridData != null) {
                    gridData.exclude = false;
                }

                g_errorLabel.setVisible(true);

                // Disable Ok Button
                if (this.g_btnOk != null) {
                    this.g_btnOk.setEnabled(false);
                }

                doDatMinMaxCheck = false;
            } catch (Exception e) {
                MdLog.logError(LOG, e);
            }
        }
    }

    /**
     * Reset all fields after the project-field.
     * 
     * @param fieldId the field-ID of project-field
     * @param textValue the value of project-field
     */
    private void handleProjectField(String fieldId, String textValue) {

        if (this.g_btnTask != null) {
            // Guarded only by g_btnTask; g_btnSubtask, g_taskText and g_subtaskText are used
            // without their own checks, so all four must be set together.
            if (MdUtil.isEmptyStringField(textValue)) {
                g_btnTask.setVisible(false);
                g_btnSubtask.setVisible(false);

                g_originalObject.setFieldValue((String) g_taskText.getData("fieldName"), "");
                g_originalObject.setFieldValue((String) g_subtaskText.getData("fieldName"), "");

            } else {

                g_btnTask.setVisible(true);

                if (this.g_taskText != null) {
                    // The task id is fixed here rather than derived from fieldId, so the subtask
                    // button follows the current task text whenever a project is entered.
                    handleTaskField("MDNTASK", g_taskText.getText());
                }
            }
        }

        // Set field value in current object
        this.g_originalObject.setFieldValue(fieldId, textValue);

        // Reset GUI-Fields
        this.resetUiField(fieldId.replace("PROJ", "TASK"));
        this.resetUiField(fieldId.replace("PROJ", "STSK"));
        this.resetDescriptionField(fieldId);
        this.resetDescriptionField(fieldId.replace("PROJ", "TASK"));
        this.resetDescriptionField(fieldId.replace("PROJ", "STSK"));
    }

    /**
     * Reset all fields after the task-field.
     * 
     * @param fieldId the field-ID of task-field
     * @param textValue the value of task-field
     */
    private void handleTaskField(String fieldId, String textValue) {

        if (this.g_btnSubtask != null) {

            // Task emptiness uses the number test while the project uses the string test, so the
            // task is treated as a numeric field.
            if (MdUtil.isEmptyNumberField(textValue)) {
                g_btnSubtask.setVisible(false);

                g_originalObject.setFieldValue((String) g_subtaskText.getData("fieldName"), "");
            } else {
                g_btnSubtask.setVisible(true);
            }

        }

        // Set field value in current object
        this.g_originalObject.setFieldValue(fieldId, textValue);

        // Reset GUI-Fields
        this.resetUiField(fieldId.replace("TASK", "STSK"));
        this.resetDescriptionField(fieldId);
        this.resetDescriptionField(fieldId.replace("TASK", "STSK"));

    }

    /**
     * When combo was changed, store new value in object.
     *
     * @param _combo The combo which was changed
     */
    private void doComboHandling(Combo _combo) {

        String fieldName = (String) _combo.getData("fieldName");
        String fieldType = (String) _combo.getData("fieldType");
        String fieldValue = "";

        int index = _combo.getSelectionIndex();

        if ("B".equals(fieldType)) {

            // Boolean combos map the selection index straight into the boolean codes, so an index
            // of -1 (no selection) is not guarded here.
            fieldValue = StaticSelectItem.getBooleanSelectItem().getDdlCodes().get(index);

        } else if ("L".equals(fieldType)) {

            SelectItemData sid = (SelectItemData) _combo.getData("selectItemData");

            // Anzeigewert in Code umrechnen
            if (index != -1) {
                // List combos store "" when nothing is selected.
                fieldValue = sid.getCodeForCombo(_combo);
            }
        }


        MdLog.logInfo(LOG, new StringBuilder("fieldName: ").append(fieldName).append(" / fieldType: ").append(
                fieldType).append(" / fieldValue: ").append(fieldValue).toString());

        this.g_originalObject.setFieldValue(fieldName, fieldValue);
    }

    /**
     * Do the handling of a button.
     * 
     * @param button to handle
     */
    private void doButtonHandling(Button button) {

        String fieldName = (String) button.getData("fieldName");
        String buttonValue = String.valueOf(button.getSelection());

        MdLog.logInfo(LOG, new StringBuilder("fieldName: ").append(fieldName).append(" / fieldType: ").append("Button")
                .append(" / fieldValue: ").append(buttonValue).toString());

        this.g_originalObject.setFieldValue(fieldName, buttonValue);
    }

    /**
     * Reset value of field.
     * 
     * @param fieldName
     */
    private void resetUiField(String fieldName) {

        if (this.g_uiObjects != null) {
            Object widgetObject = g_uiObjects.get(fieldName);

            MdLog.logInfo(LOG, new StringBuilder("resetUiField: ").append(fieldName).toString());

            // The listener is removed around setText so that clearing a dependent field does not
            // re-enter modifyText and write an empty value back into the model for that field.
            if (widgetObject != null) {
                Text text = (Text) widgetObject;
                text.removeModifyListener(this);
                text.setText("");
                text.addModifyListener(this);
            }
        }
    }

    /**
     * Reset value of a description field.
     * 
     * @param fieldName
     */
    private void resetDescriptionField(String fieldName) {

        if (this.g_uiObjects != null) {
            // Description labels are keyed by the field name plus "D"; for example "MDNTASK" maps
            // to the label "MDNTASKD".
            Object widgetObject = g_uiObjects.get(fieldName.concat("D"));

            MdLog.logInfo(LOG, new StringBuilder("resetDescriptionField: ").append(fieldName).toString());

            if (widgetObject != null) {
                Label label = (Label) widgetObject;

                label.setText("");
            }
        }
    }

    /**
     * Check if values of minimum & maximum date are ok.
     * 
     * @return true if minimum is smaller or equals to maximum
     */
    private boolean validateMinMaxDateOk() {

        // Bei Datuminput
        int datminValue = DateTimeUtil.getDateInternFromText(this.g_datmin, this.g_originalObject.getSessionId());
        int datmaxValue = DateTimeUtil.getDateInternFromText(this.g_datmax, this.g_originalObject.getSessionId());
        ControlDecoration controlDecoration1 = (ControlDecoration) g_datmin.getData("decoration");
        ControlDecoration controlDecoration2 = (ControlDecoration) g_datmax.getData("decoration");

        GridData gridData = null;

        // If both min and max are larger then 0 and max is smaller then min show error
        if ((datmaxValue > 0) && (datminValue > 0) && (datmaxValue < datminValue)) {

            controlDecoration1.show();
            controlDecoration2.show();
            controlDecoration1.setImage(WidgetFactory.errorDecorationImage);
            this.g_errorText.setText("Minimum Date can not be bigger then maximum Date");

            g_errorText.setBackground(SWTResourceManager.getColor(SWT.COLOR_RED));
            if (gridData != null) {
                gridData.exclude = false;
            }

            g_errorText.setVisible(true);

            controlDecoration2.setImage(WidgetFactory.errorDecorationImage);
            return false;
        } else {

            controlDecoration1.hide();
            controlDecoration2.hide();
            controlDecoration1.setImage(null);

            this.g_errorText.setText("");

            // The success branch resets the background to the default (null), whereas field
            // validation sets it to white.
            g_errorText.setBackground(null);
            if (gridData != null) {
                gridData.exclude = true;
            }

            g_errorText.setVisible(false);

            return true;
        }

    }



    private void handleContentAssistForServer(Text text) {
        String textValue = text.getText();

        // Needs g_uiObjects; a null map throws here. Only the literal "*REMOTE" attaches content
        // assist to ILRSVR.
        Text textILRSVR = (Text) g_uiObjects.get("ILRSVR");

        if (textILRSVR != null) {
            if (textValue.equals("*REMOTE")) {
                // Activate the content assist function only for remote server
                if (ContentAssistController.attachContentAssistAdapter(textILRSVR, "ILRSVR", "ILRSVR",
                        this.g_originalObject, this.g_originalObject, true)) {

                    // The marker "J" is set on the triggering text, but on a reset "N" is written
                    // to ILRSVR itself.
                    text.setData("contentAssist", "J");
                    textILRSVR.setToolTipText(textILRSVR.getData("fieldLabel") + " / " + "ILRSVR" + " / "
                            + "press CTRL + SPACE for content assist");
                }
            } else {
                // In other cases remove the advices from ILRSVR and reset the status
                textILRSVR.setToolTipText("Server / ILRSVR");
                textILRSVR.setData("contentAssist", "N");
                textILRSVR.setText("");

                ContentAssistController.removeContentAssist(textILRSVR);

            }
        }

    }

    /**
     * Get original object.
     * 
     * @return original object
     */
    public IModel getOriginalObject() {
        return g_originalObject;
    }


    /**
     * Set the original object.
     * 
     * @param originalObject the original object
     */
    public void setOriginalObject(IModel originalObject) {
        this.g_originalObject = originalObject;
    }

    /**
     * Set text which shows the error message.
     * 
     * @param errorText as text-field
     */
    public void setErrorText(Text errorText) {
        this.g_errorText = errorText;
    }

    /**
     * Set label which shows the error message.
     * 
     * @param errorLabel as label
     */
    public void setErrorLabel(Label errorLabel) {
        this.g_errorLabel = errorLabel;
    }

    /**
     * Get the button for ok.
     * 
     * @return ok-button
     */
    public Button getBtnOk() {
        return g_btnOk;
    }

    /**
     * Set ok-button.
     * 
     * @param btnOk
     */
    public void setBtnOk(Button btnOk) {
        this.g_btnOk = btnOk;
    }


    /**
     * Set project-text-field.
     * 
     * @param project project-text-field
     */
    public void setProject(Text project) {
        this.g_projectText = project;
    }

    /**
     * Set task-text-field.
     * 
     * @param task task-field
     */
    public void setTask(Text task) {
        this.g_taskText = task;
    }

    /**
     * Set subtask-text-field
     * 
     * @param subtask subtask-field
     */
    public void setSubtask(Text subtask) {
        this.g_subtaskText = subtask;
    }

    /**
     * Set min-date-text-field.
     * 
     * @param datmin as text-field
     */
    public void setDatmin(Text datmin) {
        this.g_datmin = datmin;
    }

    /**
     * Set max-date-text-field.
     * 
     * @param datmax as text-field
     */
    public void setDatmax(Text datmax) {
        this.g_datmax = datmax;
    }

    /**
     * Set button for task.
     * 
     * @param btnTask as button
     */
    public void setBtnTask(Button btnTask) {
        this.g_btnTask = btnTask;
    }

    /**
     * Set button for subtask.
     * 
     * @param btnSubtask as button
     */
    public void setBtnSubtask(Button btnSubtask) {
        this.g_btnSubtask = btnSubtask;
    }

    /**
     * Get the field validator.
     * 
     * @return field validator
     */
    public FieldValidator getFieldValidator() {
        return g_fieldValidator;
    }

    /**
     * Set a new field validator.
     * 
     * @param fieldValidator the field validator
     */
    public void setFieldValidator(FieldValidator fieldValidator) {
        this.g_fieldValidator = fieldValidator;
    }

    /**
     * Set disabled state of the adapter.
     * 
     * @param disabled disabled state
     */
    public void setDisabled(boolean disabled) {
        this.g_disabled = disabled;
    }

    /**
     * Set map of widgets.
     * 
     * @param widgets
     */
    public void setWidgets(Map<String, Object> widgets) {
        this.g_uiObjects = widgets;
    }

    /**
     * Set general editor.
     * 
     * @param editor general editor
     */
    public void setEditor(IMdEditor editor) {
        this.g_editor = editor;
    }

    @Override
    public void setIgnore(boolean ignore) {

        // When events are re-enabled, the currently shown error text is saved so it can be
        // restored while other errors remain in g_errorFields.
        if (!ignore) {
            if (this.g_errorText != null) {
                this.g_errorTextSave = this.g_errorText.getText();
            } else if (this.g_errorLabel != null) {
                this.g_errorTextSave = this.g_errorLabel.getText();
            }
        }
        this.g_ignore = ignore;
    }

    /**
     * Set all fields containing errors.
     * 
     * @param errorFields
     */
    public void setErrorFields(List<String> errorFields) {
        this.g_errorFields = errorFields;
    }

    /**
     * Block the enabling of the ok-button.
     * 
     * @param additionalBtnOkEnabled
     */
    public void setAdditionalBtnOkEnabled(boolean additionalBtnOkEnabled) {
        this.g_additionalBtnOkEnabled = additionalBtnOkEnabled;
    }

    @Override
    public void mouseDoubleClick(MouseEvent e) {}

    @Override
    public void mouseDown(MouseEvent e) {}

    @Override
    public void mouseUp(MouseEvent e) {
        // Assumes the mouse listener is only registered on Buttons; any other source causes a
        // ClassCastException. Unlike modifyText, it calls checkIfDirty without checking
        // g_disabled.
        Button b = (Button) e.getSource();
        String fieldName = (String) b.getData("fieldName");
        String value = String.valueOf(b.getSelection());
        MdLog.logInfo(LOG, new StringBuilder("this.originalObject.setFieldValue(").append(fieldName).append(",").append(
                value).toString());
        this.g_originalObject.setFieldValue(fieldName, value);

        MdLog.logInfo(LOG, "mouseUp");

        this.g_editor.checkIfDirty();
    }


    @Override
    public void keyPressed(KeyEvent e) {}

    @Override
    public void keyReleased(KeyEvent arg0) {}

}
