/*
 * Reacts to edits in a dialog's Text and Combo widgets. Combo changes store the code for the
 * chosen item in the model and notify the dialog for a few fields. Text changes are dispatched on
 * the field-name suffix, where PROJ, TASK and STSK form a hierarchy. An edit clears the fields and
 * descriptions below it, then runs FieldValidator and shows or clears the shared error text,
 * decoration and OK button. The error text, OK button, task buttons and date fields come in
 * through setters, and doTextHandling and setIgnore(false) read the error text widget.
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

public class TextModifyAdapter extends WidgetFactory implements ModifyListener, MdListener, MdConstants {
	
	private Logger LOG = LogManager.getLogger(TextModifyAdapter.class);
	
	/**
	 * Text changes on these fields are skipped completely, with no model update or validation.
	 */
	private static List<String> FIELD_NAMES_TO_IGNORE = Arrays.asList("NEWKEYS", "ATTACHMENTFIEL") ;
	
	private static List<String> FIELD_NAMES_TO_TRIM   = Arrays.asList("MDOBJN") ;

	private IDialog  g_dialog ;
	private IModel   g_model  ;
	
	/**
	 * Dialog widgets keyed by field name; a description label sits under the field name plus "D".
	 */
	protected Map<String, Object> g_uiObjects ;
	
	/**
	 * Re-entrancy guard held during handling; callers can also set it through setIgnore.
	 */
	private boolean  g_ignore ;
	
	/**
	 * Names of fields that still have errors; once it is emptied here, the error text is hidden.
	 */
	private List<String> g_errorFields ;
	
	/**
	 * Error text captured by setIgnore(false), shown again while other error fields remain.
	 */
	private String 	 g_errorTextSave = "";
	
	/**
	 * Extra condition that must hold before a passed validation re-enables the OK button.
	 */
	private boolean  g_additionalBtnOkEnabled = true ;

	private Text     g_errorText ;
	private Button   g_btnOk ;
	
	private Text	 g_projectText ;
	private Text	 g_taskText ;
	private Text	 g_subtaskText ;
	
	private Button   g_btnTask ;
	private Button   g_btnSubtask ;
	
	private Text	 g_datmin ;	
	private Text	 g_datmax ;
	
	private FieldValidator g_fieldValidator ;
	
	public TextModifyAdapter (IDialog dialog) {
		g_dialog = dialog ;		
		
		g_model  = dialog.getModel() ;
		g_uiObjects = dialog.getG_uiObjects();
		
		g_fieldValidator = new FieldValidator(g_model.getSessionId());
	}
	
	/**
	 * With only a model, g_dialog and g_uiObjects stay null, so the reset helpers skip their work.
	 */
	public TextModifyAdapter (IModel model) {
		this.g_model = model ;
				
		g_fieldValidator = new FieldValidator(g_model.getSessionId());
	}
	

	@Override
	public void modifyText(ModifyEvent event) {
		if (!g_ignore) {
			// Set before handling so that setText calls made during handling do not re-enter this
			// method. Exceptions are caught below, so the flag is always cleared again.
			g_ignore = true ;
			
			try {			

				if (event.getSource() instanceof Text) {
					Text text = (Text) event.getSource();
					
					doTextHandling(text);
				}
				else if (event.getSource() instanceof Combo) {
					Combo combo = (Combo) event.getSource();					
					doComboHandling(combo);
				}				
			}
			catch (Exception e) {
				MdLog.logError(LOG, e) ;
			}
			
			g_ignore = false ;
			
		}	
	}

	/**
	 * Maps the displayed combo text to its code through the SelectItemData stored on the widget
	 * and writes that code to the model. For MDPIPE, GITAUT, SVNAUT and MDRFPP it also hands the
	 * change to the dialog.
	 */
	private void doComboHandling(Combo combo) {
		String fieldName = (String) combo.getData("fieldName");	
		SelectItemData sid = (SelectItemData) combo.getData("selectItemData");
		
		String value  = combo.getText();					
		String code = sid.getCodeForStringValue(value);	
		
		if (fieldName != null) {
			g_model.setFieldValue(fieldName, code);
			
			if (fieldName.equals("MDPIPE")) {
				g_dialog.doComboChange(combo, fieldName);
			}
			
			if (fieldName.equals("GITAUT") || 
				fieldName.equals("SVNAUT")) {
				g_dialog.doComboChange(combo, fieldName);
			}
			
			if (fieldName.equals("MDRFPP")) {
				g_dialog.doComboChange(combo, fieldName);
			}

		}
	}

	/**
	 * Branches on the field-name suffix to update the model and clear dependent widgets. It then
	 * validates the field and updates the error display, and finally checks the date range for
	 * DATMIN and DATMAX.
	 */
	private void doTextHandling(Text text) {
		boolean doDatMinMaxCheck = false ;
		
		String fieldName = (String) text.getData("fieldName");
		
		
		// For a null fieldName, contains returns false, so null names skip the suffix branches but
		// still reach validation.
		if (!FIELD_NAMES_TO_IGNORE.contains(fieldName)) {		
			String value  = text.getText();
			
			if (fieldName != null) {
				MdLog.logInfo(LOG, "modifyText -> fieldName: " + fieldName + " / value: " + value) ;
				
				// For example, clearing "XPROJ" hides both task buttons, sets the task and subtask
				// model values to "", and clears the XTASK and XSTSK widgets and the XPROJD,
				// XTASKD and XSTSKD labels.
				if (fieldName.endsWith("PROJ")) {
					MdLog.logInfo(LOG, "PROJ -> modifyText -> fieldName: " + fieldName + " / value: " + value) ;
					
					// Only g_btnTask is null-checked; g_btnSubtask, g_taskText and g_subtaskText
					// are dereferenced with it.
					if (g_btnTask != null) {
						if (MdUtil.isEmptyStringField(value)) {
							g_btnTask.setVisible(false);
							g_btnSubtask.setVisible(false);
							
							g_model.setFieldValue((String)g_taskText.getData("fieldName"), "");
							g_model.setFieldValue((String)g_subtaskText.getData("fieldName"), "");						
						}
						else {
							g_btnTask.setVisible(true);
						}
					}
					
					g_model.setFieldValue(fieldName, value);
					
					resetUiField(fieldName.replace("PROJ", "TASK"));
					resetUiField(fieldName.replace("PROJ", "STSK"));
					
					resetDescriptionField(fieldName);
					resetDescriptionField(fieldName.replace("PROJ", "TASK"));
					resetDescriptionField(fieldName.replace("PROJ", "STSK"));
					
					
				}
				else if (fieldName.endsWith("TASK")) {
					if (g_btnTask != null) {
						if (MdUtil.isEmptyNumberField(value)) {
							g_btnSubtask.setVisible(false);
							
							g_model.setFieldValue((String)g_subtaskText.getData("fieldName"), "");
						}
						else {
							g_btnSubtask.setVisible(true);
						}
					}
					
					g_model.setFieldValue(fieldName, value);
					
					resetUiField(fieldName.replace("TASK", "STSK"));
					
					resetDescriptionField(fieldName);
					resetDescriptionField(fieldName.replace("TASK", "STSK"));
				}
				else if (fieldName.endsWith("STSK")) {							
					resetDescriptionField(fieldName);
				}
				else if (fieldName.endsWith("MDAGP")) {							
					// A change to MDAGP clears the MDLVL field and its description.
					resetUiField("MDLVL");
					resetDescriptionField("MDLVL");
				}
				else if (fieldName.equals("DATMIN") ||
						 fieldName.equals("DATMAX") ) {
					
					// Only flagged here; the check runs after validation and is cancelled if
					// validation throws.
					doDatMinMaxCheck = true ;
				}	
				else {
					if (fieldName.equals("MDOBJT")) {
						handleContentAssistForServer(text);
					}
					
					resetDescriptionField(fieldName);
				}
			}
				
			ControlDecoration controlDecoration = (ControlDecoration)text.getData("decoration");		
			
			GridData gridData = null ;
			
			try {
				
				String error = (String) g_errorText.getData("ERROR") ;
				// "ERROR" on the error text marks an earlier failure still on display.
				if (error != null && error.equals("ERROR")) {
					
					// Check if field has error
					g_fieldValidator.validate(text);
					
					// Reached only when validate did not throw.
					controlDecoration.hide();
					
					if (g_btnOk != null && g_additionalBtnOkEnabled) {
						g_btnOk.setEnabled(true);
					}
					
					// Removes the corrected field. If no error fields remain, the display is
					// cleared; otherwise the saved text is shown again.
					if (g_errorFields != null) {
						if (g_errorFields.contains(fieldName)) {
							g_errorFields.remove(fieldName);
						}
						
						if (g_errorFields.isEmpty()) {
							g_errorTextSave = "" ;
							g_errorText.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
							
							if (gridData != null) gridData.exclude = true ;							
							g_errorText.setVisible(false);
							
							g_errorText.setText("");	
							g_errorText.setData("ERROR", null);
						}
						else {
							g_errorText.setText(g_errorTextSave);
						}
					}						
				}
				else {
					// Check if field has new error
					g_fieldValidator.validate(text);
					
					controlDecoration.hide();

					g_errorText.setText("");				
					g_errorText.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
					
					if (gridData != null) gridData.exclude = true ;							
					g_errorText.setVisible(false);
					
					if (g_btnOk != null && g_additionalBtnOkEnabled) {
						g_btnOk.setEnabled(true);
					}
				}
			}
			catch (ValidatorException e) {
				// A validation failure always disables OK, whatever g_additionalBtnOkEnabled says.
				controlDecoration.show();
				controlDecoration.setImage(errorDecorationImage);
	
				g_errorText.setText(e.getExceptionMessage());
				
				g_errorText.setBackground(SWTResourceManager.getColor(SWT.COLOR_RED));
				
				if (gridData != null) gridData.exclude = false ;
				g_errorText.setVisible(true);
				
				if (g_btnOk != null) {
					g_btnOk.setEnabled(false);
				}
				
				doDatMinMaxCheck = false ;
			}
			catch (Exception e) {
				
				// Other exceptions are only logged and leave doDatMinMaxCheck unchanged.
				MdLog.logError(LOG, e);
			}
			
			if (doDatMinMaxCheck) {
				if (validateMinMaxDateOk()) {
					// The dialog reorders its list only when the range is valid.
					g_dialog.reorderListAccordingToMinMaxDate();
				}
			}
		}	
	
	}

	/**
	 * If MDOBJT reads "*REMOTE", content assist is attached to the ILRSVR field. Any other value
	 * clears ILRSVR and removes its assist.
	 */
	private void handleContentAssistForServer(Text text) {
		
		String textValue = text.getText() ;
		
		Text textILRSVR = (Text) g_uiObjects.get("ILRSVR") ;
		if (textILRSVR != null) {
			if (textValue.equals("*REMOTE")) {

				if (ContentAssistController.attachContentAssistAdapter(textILRSVR, "ILRSVR", "ILRSVR", g_model, g_model, true)) {
					text.setData("contentAssist", "J");
					
					// set tool tip
					textILRSVR.setToolTipText(textILRSVR.getData("fieldLabel") + " / ILRSVR" + " / " + "press CTRL + SPACE for content assist");
				}
			}
			else {
				textILRSVR.setToolTipText("Server / ILRSVR");
				textILRSVR.setData("contentAssist", "N");
				// If ILRSVR is handled by this adapter, g_ignore is already true, so this setText
				// is not processed again.
				textILRSVR.setText("");
				
				ContentAssistController.removeContentAssist(textILRSVR);
			}		
		}
	}
		

	/**
	 * Removes this listener around setText so that clearing a dependent field causes no nested
	 * handling. Afterwards the listener is added back, at the end of the widget's listener list.
	 */
	private void resetUiField(String fieldName) {
		// Reset dependent input field without triggering this listener
		if (g_uiObjects != null) {
			Object widgetObject = g_uiObjects.get(fieldName);
			MdLog.logInfo(LOG, "resetUiField: " + fieldName) ;
			if (widgetObject != null) {
				Text text = (Text)widgetObject ;
				text.removeModifyListener(this);
				text.setText("");
				text.addModifyListener(this);
			}
		}		
	}
	
	/**
	 * Clears the label stored under the name plus "D", e.g. "XTASK" clears "XTASKD".
	 */
	private void resetDescriptionField(String fieldName) {
		// Reset list description
		if (g_uiObjects != null) {
			Object widgetObject = g_uiObjects.get(fieldName.concat("D"));
			MdLog.logInfo(LOG, "resetDescriptionField: " + fieldName) ;
			if (widgetObject != null) {
				Label label = (Label)widgetObject ;
				label.setText("");
			}
		}		
	}

	/**
	 * Converts both date fields to internal ints and compares them only when both are above 0. For
	 * example, datmin 5 and datmax 3 mark both fields with the error decoration and return false.
	 * Otherwise both decorations and the error text are cleared and it returns true.
	 */
	private boolean validateMinMaxDateOk() {

		int datminValue = DateTimeUtil.getDateInternFromText(g_datmin, g_model.getSessionId());
		int datmaxValue = DateTimeUtil.getDateInternFromText(g_datmax, g_model.getSessionId());
		
		ControlDecoration controlDecoration1 = (ControlDecoration)g_datmin.getData("decoration");	
		ControlDecoration controlDecoration2 = (ControlDecoration)g_datmax.getData("decoration");	
		
		GridData gridData = null ;
		if (datmaxValue > 0 &&
			datminValue > 0) {
			
			if (datmaxValue < datminValue) {
				controlDecoration1.show();
				controlDecoration2.show();
				
				controlDecoration1.setImage(errorDecorationImage);
	
				g_errorText.setText("Minimum Date can not be bigger then maximum Date");				
				g_errorText.setBackground(SWTResourceManager.getColor(SWT.COLOR_RED));
				
				if (gridData != null) gridData.exclude = false ;
				g_errorText.setVisible(true);
				
				controlDecoration2.setImage(errorDecorationImage);
				
				return false ;
			}
		}
		
		controlDecoration1.hide();
		controlDecoration2.hide();
		
		controlDecoration1.setImage(null);

		g_errorText.setText("");				
		g_errorText.setBackground(null);
		
		if (gridData != null) gridData.exclude = true ;							
		g_errorText.setVisible(false);
		
		return true ;
	}


	// getter setter --------------------------------------------------
	
	public IModel getModel() {
		return g_model ;
	}
	
	public void setModel(IModel model) {
		this.g_model = model ;
	}
	
	public void setErrorText(Text text) {
		g_errorText = text ;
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
		
		// When listening resumes, the current error text is saved so doTextHandling can show it
		// again.
		if (!ignore) {
			g_errorTextSave = g_errorText.getText();
		}
		
		this.g_ignore = ignore;		
	}
	
	/**
	 * The list is kept by reference, so removals made here are visible to the caller.
	 */
	public void setErrorFields(List<String> errorFields) {
		this.g_errorFields = errorFields ;
	}

	public void setAdditionalBtnOkEnabled(boolean additionalBtnOkEnabled) {
		this.g_additionalBtnOkEnabled = additionalBtnOkEnabled ;		
	}

}
