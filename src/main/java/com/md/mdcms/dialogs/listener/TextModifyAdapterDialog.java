/*
 * Keeps a dialog's model in step with what the user types or picks, clears the widgets that depend
 * on an edited field, and revalidates that field. modifyText sets a re-entrancy flag, sends Text
 * sources to doTextHandling and Combo sources to doComboHandling, then clears the flag, so edits
 * made during handling are not handled again. Text handling routes by field name: a project change
 * clears task and subtask widgets, a task change clears subtask widgets, and the two date fields
 * trigger a min/max range check that can reorder the dialog's list. Validation results are shown
 * through each text's ControlDecoration and one shared error text, which also enables or disables
 * the OK button. The error text, OK button, task, subtask and date widgets come in through setters
 * after construction, and the paths that use them expect them to be set.
 */
package com.md.mdcms.dialogs.listener;

import com.md.mdcms.DateTimeUtil;
import com.md.mdcms.MdConstants;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdUtil;
import com.md.mdcms.controller.ContentAssistController;
import com.md.mdcms.dialogs.IDialog;
import com.md.mdcms.exception.ValidatorException;
import com.md.mdcms.model.IModel;
import com.md.mdcms.validation.FieldValidator;
import com.md.mdcms.views.factory.WidgetFactory;
import com.md.mdcms.views.model.SelectItemData;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

public class TextModifyAdapterDialog extends WidgetFactory implements ModifyListener, MdListener, MdConstants {

	private Logger LOG = LogManager.getLogger(TextModifyAdapterDialog.class);

	/**
	 * Edits to these fields are dropped entirely: no model update, no validation.
	 */
	private static List<String> FIELD_NAMES_TO_IGNORE = Arrays.asList(new String[] { "NEWKEYS" });
	/**
	 * Values of these fields are trimmed before being stored, so " ABC " is stored as "ABC".
	 */
	private static List<String> FIELD_NAMES_TO_TRIM = Arrays.asList(new String[] { "MDOBJN" });

	private IDialog g_dialog;
	private IModel  g_model;
	protected Map<String, Object> g_uiObjects;
	/**
	 * Re-entrancy guard; while true, modifyText does nothing. Also set from outside through
	 * setIgnore.
	 */
	private boolean g_ignore;
	/**
	 * Names of fields currently in error, supplied by the caller; successful validation removes
	 * entries in place, and the error text is hidden once the list is empty.
	 */
	private List<String> g_errorFields;
	/**
	 * Error message captured by setIgnore(false), shown again while other error fields remain.
	 */
	private String g_errorTextSave = "";
	/**
	 * Extra condition for re-enabling OK after a successful validation; a failed validation
	 * disables OK whatever this is.
	 */
	private boolean g_additionalBtnOkEnabled = true;

	private Text g_errorText;
	private Button g_btnOk;
	private Text g_projectText;
	private Text g_taskText;
	private Text g_subtaskText;
	private Button g_btnTask;
	private Button g_btnSubtask;
	private Text g_datmin;
	private Text g_datmax;

	private FieldValidator g_fieldValidator;

	/**
	 * Takes the model and the widget map from the dialog; the validator is bound to the model's
	 * session id.
	 */
	public TextModifyAdapterDialog(IDialog dialog) {
		this.g_dialog = dialog;
		this.g_model = dialog.getModel();
		this.g_uiObjects = dialog.getG_uiObjects();
		g_fieldValidator = new FieldValidator(g_model.getSessionId());
	}

	/**
	 * Leaves the dialog and widget map null, so resetUiField and resetDescriptionField skip their
	 * work.
	 */
	public TextModifyAdapterDialog(IModel model) {
		this.g_model = model;
		g_fieldValidator = new FieldValidator(g_model.getSessionId());
	}

	public void modifyText(ModifyEvent event) {

		if (!g_ignore) {
			g_ignore = true;
			try{
				if (event.getSource() instanceof Text) {
					Text text = (Text) event.getSource();
					doTextHandling(text);
				} else if (event.getSource() instanceof Combo) {
					Combo combo = (Combo) event.getSource();
					doComboHandling(combo);
				}
			} catch (Exception exception) {
				MdLog.logError(LOG, exception);
			}
			// Cleared after the catch, so a handler that throws an Exception does not leave the
			// listener switched off.
			g_ignore = false;
		}
	}

	private void doComboHandling(Combo combo) {
		
		// The combo shows display text, but the model stores the code that the SelectItemData maps
		// it to; the combo must carry a "selectItemData" entry.
		String fieldName = (String)combo.getData("fieldName");
		SelectItemData sid = (SelectItemData)combo.getData("selectItemData");
		String value = combo.getText();
		String code = sid.getCodeForStringValue(value);
		if (fieldName != null) {
			g_model.setFieldValue(fieldName, code);
			// These fields notify the dialog only after the model holds the new code, so the
			// dialog sees the updated value.
			if(fieldName.equals("MDPIPE")){
				g_dialog.doComboChange(combo, fieldName);
			}
			if(fieldName.equals("GITAUT") || fieldName.equals("SVNAUT")){
				g_dialog.doComboChange(combo, fieldName);
			}
			if(fieldName.equals("MDRFPP")){
				g_dialog.doComboChange(combo, fieldName);
			}
		}
	}

	private void doTextHandling(Text text) {
		
		boolean doDatMinMaxCheck = false;
		String fieldId = (String)text.getData("fieldName");
		
		// Checked before the null check; a text without a "fieldName" entry is not in the list and
		// goes on to validation.
		if(FIELD_NAMES_TO_IGNORE.contains(fieldId)){
			return;
		}
		String textValue = text.getText();
		
		if (fieldId != null) {
			MdLog.logInfo(LOG, new StringBuilder("modifyText -> fieldName: ").append(fieldId).append(" / value: ").append(textValue).toString());

			// Routing is by suffix: "MDNPROJ" goes to the project handler, "MDNTASK" to the task
			// handler, and a field ending in "STSK" only clears its own description label.
			if(fieldId.endsWith("PROJ")){
				handleProjectField(fieldId, textValue);
			} else if(fieldId.endsWith("TASK")){
				handleTaskField(fieldId, textValue);
			} else if(fieldId.endsWith("STSK")){
				resetDescriptionField(fieldId);
			} else if(fieldId.endsWith("MDAGP")){
				resetUiField("MDLVL"); 
				resetDescriptionField("MDLVL");
			} else if(fieldId.equals("DATMIN") || fieldId.equals("DATMAX")){
				doDatMinMaxCheck = true;
			} else {
				if(fieldId.equals("MDOBJT")){
					handleContentAssistForServer(text);
				}
				resetDescriptionField(fieldId);
			}
			// The project and task handlers store their own values, so they are skipped here.
			if(!fieldId.endsWith("PROJ") && !fieldId.endsWith("TASK")){
				g_model.setFieldValue(fieldId, FIELD_NAMES_TO_TRIM.contains(fieldId) ? textValue.trim() : textValue);
			}
			
		} 

		// handle error text field/Validation
		ControlDecoration controlDecoration = (ControlDecoration)text.getData("decoration");
		
		GridData gridData = null;
		// Without a registered error text, no validation, decoration or OK-button handling takes
		// place.
		if(g_errorText != null){
			try {
				String error = (String) g_errorText.getData("ERROR");
				// An "ERROR" marker means the error text already lists several field errors; a
				// successful validation removes this field from g_errorFields and hides the text
				// only when none remain, otherwise the saved message is restored.
				if(error != null && error.equals("ERROR")){
					
					// validate signals failure by throwing ValidatorException, so the following
					// lines run only when the value is valid.
					g_fieldValidator.validate(text);
					
					controlDecoration.hide();
					if(g_btnOk != null && g_additionalBtnOkEnabled){
						g_btnOk.setEnabled(true);
					}
					
					if (g_errorFields != null){
						if(g_errorFields.contains(fieldId)){
							g_errorFields.remove(fieldId);
						}
						if(g_errorFields.isEmpty()){
							g_errorTextSave = "";
							g_errorText.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
							if(gridData != null){
								gridData.exclude = true;
							}
							g_errorText.setVisible(false);
							g_errorText.setText("");
							g_errorText.setData("ERROR", null);
						} else {
							g_errorText.setText(g_errorTextSave);
						}
					}
					
				} else {
					
					// Normal mode: a valid value clears and hides the error text at once.
					g_fieldValidator.validate(text);

					controlDecoration.hide();
					g_errorText.setText("");
					g_errorText.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
					if(gridData != null){
						gridData.exclude = true;
					}
					g_errorText.setVisible(false);
					if(g_btnOk != null && g_additionalBtnOkEnabled){
						g_btnOk.setEnabled(true);
					}
				}
			} catch (ValidatorException validatorException){
				// On failure the message is shown in red and OK is disabled regardless of
				// g_additionalBtnOkEnabled; the date range check is cancelled.
				controlDecoration.show();
				controlDecoration.setImage(errorDecorationImage);
				g_errorText.setText(validatorException.getExceptionMessage());
				g_errorText.setBackground(SWTResourceManager.getColor(SWT.COLOR_RED));
				if(gridData != null){
					gridData.exclude = false;
				}
				g_errorText.setVisible(true);
				if(g_btnOk != null){
					g_btnOk.setEnabled(false);
				}
				doDatMinMaxCheck = false;
			} catch (Exception exception){
				MdLog.logError(LOG, exception);
			}
		}
		
		// Reordering happens only when the changed date field passed validation and the min/max
		// range is consistent.
		if(doDatMinMaxCheck){
			if(validateMinMaxDateOk()){
				g_dialog.reorderListAccordingToMinMaxDate();
			}
		}
	}

	/**
	 * When a task button is registered, an empty task number hides the subtask button and clears
	 * the subtask's model value; g_btnSubtask and g_subtaskText must then be set too. For
	 * "MDNTASK" it then clears the "MDNSTSK" widget and the "MDNTASKD" and "MDNSTSKD" labels.
	 */
	private void handleTaskField(String fieldId, String textValue) {
		if(g_btnTask != null){
			
			if(MdUtil.isEmptyNumberField(textValue)){
				g_btnSubtask.setVisible(false);
				g_model.setFieldValue((String)g_subtaskText.getData("fieldName"), "");
			} else {
				g_btnSubtask.setVisible(true);
			}
			
		}
		g_model.setFieldValue(fieldId, textValue);
		resetUiField(fieldId.replace("TASK", "STSK"));
		resetDescriptionField(fieldId);
		resetDescriptionField(fieldId.replace("TASK", "STSK"));
	}

	/**
	 * An empty project hides both buttons and clears the task and subtask model values; a
	 * non-empty one shows the task button and re-runs task handling on the current task text. The
	 * value is stored before the dependent widgets are cleared.
	 */
	private void handleProjectField(String fieldId, String textValue) {
		if(g_btnTask != null){
			
			if(MdUtil.isEmptyStringField(textValue)){
				g_btnTask.setVisible(false);
				g_btnSubtask.setVisible(false);
				g_model.setFieldValue((String)g_taskText.getData("fieldName"), "");
				g_model.setFieldValue((String)g_subtaskText.getData("fieldName"), "");
			} else {
				g_btnTask.setVisible(true);
				if(g_taskText != null){
					
					// Uses the fixed name "MDNTASK" whatever prefix the project field has.
					handleTaskField("MDNTASK", g_taskText.getText());

				}
			}
			
		}
		g_model.setFieldValue(fieldId, textValue);
		resetUiField(fieldId.replace("PROJ", "TASK"));
		resetUiField(fieldId.replace("PROJ", "STSK"));
		resetDescriptionField(fieldId);
		resetDescriptionField(fieldId.replace("PROJ", "TASK"));
		resetDescriptionField(fieldId.replace("PROJ", "STSK"));
	}
	
	/**
	 * Only "*REMOTE" attaches content assist to the ILRSVR text and extends its tooltip; any other
	 * value clears ILRSVR, resets its tooltip and removes the assist.
	 */
	private void handleContentAssistForServer(Text text) {
		String textValue = text.getText();
		Text textILRSVR = (Text)g_uiObjects.get("ILRSVR");
		if(textILRSVR != null){
			if(textValue.equals("*REMOTE")){
				if(ContentAssistController.attachContentAssistAdapter(textILRSVR, "ILRSVR", "ILRSVR", g_model, g_model, true)){
					text.setData("contentAssist", "J");
					textILRSVR.setToolTipText(new StringBuilder().append(textILRSVR.getData("fieldLabel")).append(" / ").append("ILRSVR").append(" / ").append("press CTRL + SPACE for content assist").toString());
				}
			} else {
				textILRSVR.setToolTipText("Server / ILRSVR");
				textILRSVR.setData("contentAssist", "N");
				textILRSVR.setText("");
				ContentAssistController.removeContentAssist(textILRSVR);
			}
		}
	}

	/**
	 * The widget stored under fieldName must be a Text; names with no widget are skipped.
	 */
	private void resetUiField(String fieldName) {
		if(g_uiObjects != null){
			Object widgetObject = g_uiObjects.get(fieldName);
			MdLog.logInfo(LOG, new StringBuilder("resetUiField: ").append(fieldName).toString());
			if(widgetObject != null){
				Text text = (Text) widgetObject;
				// detach this listener so clearing the field does not trigger modifyText
				text.removeModifyListener(this);
				text.setText("");
				text.addModifyListener(this);
			}
		}
	}

	/**
	 * A field's description label is stored under its name plus "D", so "MDLVL" clears "MDLVLD".
	 */
	private void resetDescriptionField(String fieldName) {
		if(g_uiObjects != null){
			Object widgetObject = g_uiObjects.get(fieldName.concat("D"));
			MdLog.logInfo(LOG, new StringBuilder("resetDescriptionField: ").append(fieldName).toString());
			if(widgetObject != null){
				Label label = (Label) widgetObject;
				label.setText("");
			}
		}
	}

	/**
	 * Each date text is converted to an internal int; the comparison runs only when both are
	 * positive, so an unset side never fails. With min 5 and max 3 it marks both fields and
	 * returns false.
	 */
	private boolean validateMinMaxDateOk() {
		
		int datminValue = DateTimeUtil.getDateInternFromText(g_datmin, g_model.getSessionId());
		int datmaxValue = DateTimeUtil.getDateInternFromText(g_datmax, g_model.getSessionId());
		
		ControlDecoration datminDecoration = (ControlDecoration)g_datmin.getData("decoration");
		ControlDecoration datmaxDecoration = (ControlDecoration)g_datmax.getData("decoration");
		
		GridData gridData = null;
		// With no error text registered, the method returns true without any check.
		if(g_errorText != null){
			if(datmaxValue > 0 && datminValue > 0 && datmaxValue < datminValue){
				datminDecoration.show();
				datmaxDecoration.show();
				datminDecoration.setImage(errorDecorationImage);
				g_errorText.setText("Minimum Date can not be bigger then maximum Date");
				g_errorText.setBackground(SWTResourceManager.getColor(SWT.COLOR_RED));
				if(gridData != null){
					gridData.exclude = false;
				}
				g_errorText.setVisible(true);
				datmaxDecoration.setImage(errorDecorationImage);
				return false;
			} else {
				// A valid range clears both decorations and hides the shared error text, including
				// any message another field put there.
				datminDecoration.hide();
				datmaxDecoration.hide();
				datminDecoration.setImage(null);
				g_errorText.setText("");
				g_errorText.setBackground(null);
				if(gridData != null){
					gridData.exclude = true;
				}
				g_errorText.setVisible(false);
			}
		}
		return true;
	}

	public IModel getModel() {
		return g_model;
	}

	public void setModel(IModel model) {
		this.g_model = model;
	}

	public void setErrorText(Text errorText) {
		this.g_errorText = errorText;
	}

	public Button getBtnOk() {
		return g_btnOk;
	}

	public void setBtnOk(Button btnOk) {
		this.g_btnOk = btnOk;
	}

	public void setProject(Text project) {
		this.g_projectText = project;
	}

	public void setTask(Text task) {
		this.g_taskText = task;
	}

	public void setSubtask(Text subtask) {
		this.g_subtaskText = subtask;
	}

	public void setDatmin(Text datmin) {
		this.g_datmin = datmin;
	}

	public void setDatmax(Text datmax) {
		this.g_datmax = datmax;
	}

	public void setBtnTask(Button btnTask) {
		this.g_btnTask = btnTask;
	}

	public void setBtnSubtask(Button btnSubtask) {
		this.g_btnSubtask = btnSubtask;
	}

	public FieldValidator getFieldValidator() {
		return g_fieldValidator;
	}

	public void setFieldValidator(FieldValidator fieldValidator) {
		this.g_fieldValidator = fieldValidator;
	}

	@Override
	public void setIgnore(boolean ignore) {
		// Re-enabling snapshots the current error text so doTextHandling can restore it;
		// g_errorText must be set first.
		if(!ignore){
			g_errorTextSave = g_errorText.getText();
		}
		g_ignore = ignore;
	}

	/**
	 * The list is kept by reference and modified in place, so the caller sees the removals.
	 */
	public void setErrorFields(List<String> errorFields) {
		this.g_errorFields = errorFields;
	}

	public void setAdditionalBtnOkEnabled(boolean additionalBtnOkEnabled) {
		this.g_additionalBtnOkEnabled = additionalBtnOkEnabled;
	}

	

}
