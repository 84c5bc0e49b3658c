/*
 * Copies user edits from SWT text fields, combos and buttons into a backing IModel through
 * setFieldValue, then validates text input and updates a shared error display and OK button.
 * modifyText is the entry point: it guards against re-entry with g_ignore, dispatches by widget
 * type, and afterwards asks the editor to recompute its dirty state. Text fields are routed by the
 * suffix of their "fieldName" data, so project, task and subtask fields cascade and clear their
 * dependent fields and description labels. Widgets and collaborators are wired through setters
 * before events arrive, and g_uiObjects maps field names to widgets for the cascade.
 */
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
 * This class can be used to write changes into backend classes.
 */
public class TextModifyAdapterEditor extends WidgetFactory implements MouseListener,
                                                                      ModifyListener,
                                                                      KeyListener,
                                                                      MdListener,
                                                                      MdConstants
{
	private Logger                 LOG                                 = LogManager.getLogger(TextModifyAdapterEditor.class);
	/**
	 * A text field whose "fieldName" is in this list is skipped entirely by doTextHandling: no
	 * model write and no validation.
	 */
	private static List<String>    FIELD_NAMES_TO_IGNORE               = Arrays.asList("NEWKEYS");
	private static List<String>    FIELD_NAMES_TO_TRIM                 = Arrays.asList("MDOBJN");
	private IMdEditor              g_editor;
	private IModel                 g_originalObject;
	/**
	 * Maps a field name to its widget; a description label is stored under the field name plus
	 * "D", for example "MDNTASK" and "MDNTASKD".
	 */
	protected Map<String, Object>  g_uiObjects;
	/**
	 * Re-entry guard for modifyText, set while a handler runs and also settable from outside
	 * through setIgnore.
	 */
	private boolean                g_ignore;
	/**
	 * When true, modifyText skips the editor dirty check, which lets the listener run without an
	 * editor.
	 */
	private boolean                g_disabled;
	/**
	 * Names of fields currently in error, held by reference, so removals here also change the
	 * caller's list; when it becomes empty the error display is cleared.
	 */
	private List<String>           g_errorFields;
	/**
	 * Error message captured by setIgnore(false), shown again while other fields in g_errorFields
	 * are still invalid.
	 */
	private String                 g_errorTextSave                     = "";
	/**
	 * Extra gate on re-enabling OK after a successful validation; a failed validation disables OK
	 * whatever this flag says.
	 */
	private boolean                g_additionalBtnOkEnabled            = true;
	private Text                   g_errorText;
	private Label                  g_errorLabel;
	private Button                 g_btnOk;
	private Text                   g_projectText;
	private Text                   g_taskText;
	private Text                   g_subtaskText;
	private Button                 g_btnTask;
	private Button                 g_btnSubtask;
	private Text                   g_datmin;
	private Text                   g_datmax;
	private FieldValidator         g_fieldValidator;
	
	/**
	 * Uses the editor's view object as the model and creates the validator with that model's
	 * session id.
	 */
	public TextModifyAdapterEditor(IMdEditor editor)
	{
		this.g_editor = editor;
		this.g_originalObject = g_editor.getViewObject();
		this.g_fieldValidator = new FieldValidator(g_originalObject.getSessionId());
	}
	
	/**
	 * Leaves g_editor null, so setEditor or setDisabled(true) must be called before modifyText
	 * runs; mouseUp calls the editor in every case.
	 */
	public TextModifyAdapterEditor(IModel originalObject)
	{
		this.g_originalObject = originalObject;
		this.g_fieldValidator = new FieldValidator(g_originalObject.getSessionId());
	}
	
	public void modifyText(ModifyEvent e) 
	{
		e.getSource();
		
		// Changes made by the handlers themselves, or made while a caller has set the flag, fire
		// nested modify events that skip handling.
		if (!this.g_ignore)
		{
			this.g_ignore = true;
			
			try
			{
				if (e.getSource() instanceof Text)
				{
					Text text = (Text) e.getSource();
					doTextHandling(text);
				}
				else if (e.getSource() instanceof Combo)
				{
					Combo combo = (Combo) e.getSource();
					doComboHandling(combo);
				}
				else if (e.getSource() instanceof Button)
				{
					Button button = (Button) e.getSource();
					doButtonHandling(button);
				}
			}
			catch (Exception ex) 
			{ 	
				// Exceptions are logged and not rethrown, so the guard is always reset on the next
				// line and later edits are still handled.
				MdLog.logError(LOG,ex); 
			}
			
			this.g_ignore = false;
		}
		
		// The dirty check runs even when handling was skipped by the guard.
		if (!this.g_disabled)
		{
			//synchronize dirty state of the editor
			this.g_editor.checkIfDirty();
		}
	}

	/**
	 * Writes one text field to the model and then validates it, so the model is updated even when
	 * the input fails validation.
	 */
	private void doTextHandling(Text text)
	{
		String fieldName = (String) text.getData("fieldName");
		
		if(!FIELD_NAMES_TO_IGNORE.contains(fieldName)){
			
			String value = text.getText();
			String fieldType = (String) text.getData("fieldType");
    		
			// With no field name nothing is written, but validation below still runs.
			if (fieldName != null)
			{	
				MdLog.logInfo(LOG, "modifyText -> fieldName: " + fieldName + " / value: " + value);
				
				// Suffixes are tested in order, so a name such as "MDNPROJ" goes to
				// handleProjectField. The STSK and MDAGP branches only clear related UI and do not
				// write the model here; the first two write through their handlers.
				if (fieldName.endsWith("PROJ")) 
					handleProjectField(fieldName, value);
				else if (fieldName.endsWith("TASK")) 
					handleTaskField(fieldName, value);
				else if (fieldName.endsWith("STSK")) 
					resetDescriptionField(fieldName);
				else if (fieldName.endsWith("MDAGP")) 
				{
					resetUiField("MDLVL");
					resetDescriptionField("MDLVL");
				}
				else
				{
					//convert time and date input to the internal format
					if ("T".equals(fieldType))
					{
						// Time input is converted to the internal format using the field's text
						// limit and the model's session.
						value = DateTimeUtil.convertTimeToIntern(value, text.getTextLimit(), g_originalObject.getSessionId());
					}
					else if ("D".equals(fieldType))
					{
						// An empty date stays empty and is written as is, without conversion.
						if (!"".equals(value))
						{
							value = DateTimeUtil.convertDateToIntern(value, this.g_originalObject.getSessionId());
						}
					}
					else if ("U".equals(fieldType))
					{
						// For URL fields the linked tool item is enabled only while the text is a
						// valid URL; the value is written unchanged.
						ToolItem toolItemUrl = (ToolItem) text.getData("toolItemUrl");
						
						if (FieldValidator.isValidURL(value))
						{
							toolItemUrl.setEnabled(true);
						}
						else
						{
							toolItemUrl.setEnabled(false);
						}
					}
					
					MdLog.logInfo(LOG, "this.originalObject.setFieldValue(" + fieldName + "," + value + ")");
					
					if (value.equals("password"))
					{
						if (!value.trim().equals(""))
							g_originalObject.setFieldValue(fieldName, value);
					}
					else
						g_originalObject.setFieldValue(fieldName, value);
				}
			}
			
			//field validation
			ControlDecoration dec = (ControlDecoration) text.getData("decoration");
			
			GridData errorLabelGD = null;
			
			// The error Text takes priority over the error Label; when neither is set, no
			// validation runs.
			if (g_errorText != null)
			{
				try
				{
					String errorText = (String) g_errorText.getData("ERROR");
		    		
		    		// An "ERROR" marker on the error widget means an error list from elsewhere is
		    		// shown, so success only removes this field. Example: if A and B are listed
		    		// and A becomes valid, the list is [B] and the saved message stays; once B is
		    		// valid too, the display is hidden and the marker cleared.
		    		if (errorText != null && errorText.equals("ERROR"))
		    		{
		    			// validate signals failure by throwing ValidatorException, which jumps to
		    			// the red-error branch below.
		    			g_fieldValidator.validate(text);//throws ValidatorException, if there is something wrong
						
		    			//everything is ok now delete the error message in the error label
		    			dec.hide();
		    			
		    			if (this.g_btnOk != null && this.g_additionalBtnOkEnabled)
		    			{
		    				g_btnOk.setEnabled(true);
		    			}
		    			
		    			if (this.g_errorFields != null)
		    			{
		    				if (this.g_errorFields.contains(fieldName))
		    				{
		    					this.g_errorFields.remove(fieldName);
		    				}
		    				
		    				if (this.g_errorFields.isEmpty())
		    				{
		    					this.g_errorTextSave = "";
		    					g_errorText.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		    					
		    					if (errorLabelGD != null)
		    					{
		    						errorLabelGD.exclude = true;
		    					}
		    					
		    					g_errorText.setVisible(false);
		    					g_errorText.setText("");
		    					g_errorText.setData("ERROR", "");
		    				}
		    				else
		    				{
		    					g_errorText.setText(this.g_errorTextSave);
		    				}
		    			}
		    		}
		    		else
		    		{
		    			// Without the marker, only this field's error can be showing, so success
		    			// clears the whole display at once.
		    			g_fieldValidator.validate(text);//throws ValidatorException, if there is something wrong
	        			
	        			//everything is ok now delete the error message in the error label
	        			dec.hide();
	        			g_errorText.setText("");
	        			g_errorText.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
	        			
	        			if (errorLabelGD != null)
	        			{
	        				errorLabelGD.exclude = true;
	        			}
	        			
	        			g_errorText.setVisible(false);
	        			
	        			if (this.g_btnOk != null && this.g_additionalBtnOkEnabled)
		    			{
		    				g_btnOk.setEnabled(true);
		    			}
		    		}
				}
		    	catch (ValidatorException ve)
		    	{
		    		// On failure the field decoration is shown, the message is displayed on red
		    		// and OK is disabled.
		    		dec.show();
		    		dec.setImage(errorDecorationImage);
		    		g_errorText.setText(ve.getExceptionMessage());
		    		g_errorText.setBackground(SWTResourceManager.getColor(SWT.COLOR_RED));
		    		
		    		if (errorLabelGD != null)
		    		{
		    			errorLabelGD.exclude = false;
		    		}
		    		
		    		g_errorText.setVisible(true);
		    		// Resizes the error Text to fit the new message.
		    		g_errorText.pack();
		    		
		    		if (this.g_btnOk != null)
		    		{
		    			g_btnOk.setEnabled(false);
		    		}
		    	}
		    	catch (Exception ve)
		    	{
		    		MdLog.logError(LOG,ve);
		    	}
			}
			else if (g_errorLabel != null)
			{
				try
				{
					// Same logic as the Text branch, applied to the Label, except the Label is not
					// packed.
					String errorText = (String) g_errorLabel.getData("ERROR");
		    		
		    		if (errorText != null && errorText.equals("ERROR"))
		    		{
		    			g_fieldValidator.validate(text);//throws ValidatorException, if there is something wrong
						
		    			//everything is ok now delete the error message in the error label
		    			dec.hide();
		    			
		    			if (this.g_btnOk != null && this.g_additionalBtnOkEnabled)
		    			{
		    				g_btnOk.setEnabled(true);
		    			}
		    			
		    			if (this.g_errorFields != null)
		    			{
		    				if (this.g_errorFields.contains(fieldName))
		    				{
		    					this.g_errorFields.remove(fieldName);
		    				}
		    				
		    				if (this.g_errorFields.isEmpty())
		    				{
		    					this.g_errorTextSave = "";
		    					g_errorLabel.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		    					
		    					if (errorLabelGD != null)
		    					{
		    						errorLabelGD.exclude = true;
		    					}
		    					
		    					g_errorLabel.setVisible(false);
		    					g_errorLabel.setText("");
		    					g_errorLabel.setData("ERROR", "");
		    				}
		    				else
		    				{
		    					g_errorLabel.setText(this.g_errorTextSave);
		    				}
		    			}
		    		}
		    		else
		    		{
		    			g_fieldValidator.validate(text);//throws ValidatorException, if there is something wrong
	        			
	        			//everything is ok now delete the error message in the error label
	        			dec.hide();
	        			g_errorLabel.setText("");
	        			g_errorLabel.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
	        			
	        			if (errorLabelGD != null)
	        			{
	        				errorLabelGD.exclude = true;
	        			}
	        			
	        			g_errorLabel.setVisible(false);
	        			
	        			if (this.g_btnOk != null && this.g_additionalBtnOkEnabled)
		    			{
		    				g_btnOk.setEnabled(true);
		    			}
		    		}
				}
		    	catch (ValidatorException ve)
		    	{
		    		dec.show();
		    		dec.setImage(errorDecorationImage);
		    		g_errorLabel.setText(ve.getExceptionMessage());
		    		g_errorLabel.setBackground(SWTResourceManager.getColor(SWT.COLOR_RED));
		    		
		    		if (errorLabelGD != null)
		    		{
		    			errorLabelGD.exclude = false;
		    		}
		    		
		    		g_errorLabel.setVisible(true);
		    		
		    		if (this.g_btnOk != null)
		    		{
		    			g_btnOk.setEnabled(false);
		    		}
		    	}
		    	catch (Exception ve)
		    	{
		    		MdLog.logError(LOG,ve);
		    	}
			}
		}
	}
	
	/**
	 * When the task button is wired, it also expects the subtask button and the task and subtask
	 * texts to be set. An empty project hides both buttons and blanks task and subtask in the
	 * model. Otherwise it shows the task button and re-runs task handling under the fixed name
	 * "MDNTASK".
	 */
	private void handleProjectField(String fieldName, String value)
	{
		if (g_btnTask != null)
		{
			if (MdUtil.isEmptyStringField(value))
			{
				g_btnTask.setVisible(false);
				g_btnSubtask.setVisible(false);
				g_originalObject.setFieldValue((String)g_taskText.getData("fieldName"), "");
				g_originalObject.setFieldValue((String)g_subtaskText.getData("fieldName"), "");
			}
			else
			{
				g_btnTask.setVisible(true);
				
				if (g_taskText != null)
				{
					handleTaskField("MDNTASK", g_taskText.getText());
				}
			}
		}
		
		// Names are derived by replacing the suffix: "XPROJ" clears the UI fields "XTASK" and
		// "XSTSK" and the description labels of all three.
		g_originalObject.setFieldValue(fieldName, value);
		resetUiField(fieldName.replace("PROJ", "TASK"));
		resetUiField(fieldName.replace("PROJ", "STSK"));
		resetDescriptionField(fieldName);
		resetDescriptionField(fieldName.replace("PROJ", "TASK"));
		resetDescriptionField(fieldName.replace("PROJ", "STSK"));
	}
	
	/**
	 * The subtask button is shown only for a non-empty task number; an empty task also blanks the
	 * subtask value in the model. The task value is then written and the subtask UI and both
	 * descriptions are cleared.
	 */
	private void handleTaskField(String fieldName, String value)
	{
		if (g_btnSubtask != null)
		{
			if (MdUtil.isEmptyNumberField(value))
			{
				g_btnSubtask.setVisible(false);
				g_originalObject.setFieldValue((String)g_subtaskText.getData("fieldName"), "");
			}
			else
			{
				g_btnSubtask.setVisible(true);
			}
		}
		
		g_originalObject.setFieldValue(fieldName, value);
		resetUiField(fieldName.replace("TASK", "STSK"));
		resetDescriptionField(fieldName);
		resetDescriptionField(fieldName.replace("TASK", "STSK"));
	}
	
	/**
	 * For "B" the selection index picks the boolean code; for "L" the select-item data maps the
	 * selection to a code, and no selection gives "". Any other type writes "".
	 */
	private void doComboHandling(Combo combo)
	{
		String fieldName = (String)combo.getData("fieldName");
		String type = (String)combo.getData("fieldType");
		String fieldValue = "";
		
		int index = combo.getSelectionIndex();
		
		if ("B".equals(type))
		{
			fieldValue = StaticSelectItem.getBooleanSelectItem().getDdlCodes().get(index);
		}
		else if ("L".equals(type))
		{
			SelectItemData sid = (SelectItemData)combo.getData("selectItemData");
			
			if (index != -1)
			{
				fieldValue = sid.getCodeForCombo(combo);
			}
		}
    		
		MdLog.logInfo(LOG, "fieldName: " + fieldName + " / fieldType: " + type + " / fieldValue: " + fieldValue);
		
		g_originalObject.setFieldValue(fieldName, fieldValue);
	}
	
	/**
	 * Stores the selection state as the string "true" or "false".
	 */
	private void doButtonHandling(Button button)
	{
		String fieldName = (String) button.getData("fieldName");
		
		String value = String.valueOf(button.getSelection());
    		
		MdLog.logInfo(LOG, "fieldName: " + fieldName + " / fieldType: " + "Button" + " / fieldValue: " + value);
		g_originalObject.setFieldValue(fieldName, value);
	}
	
	/**
	 * Detaches this listener while clearing, so setting "" does not re-enter modifyText and write
	 * an empty value to the model. The mapped widget must be a Text.
	 */
	private void resetUiField(String fieldName)
	{
		if (this.g_uiObjects != null)
		{
			Object field = this.g_uiObjects.get(fieldName);
			MdLog.logInfo(LOG, "resetUiField: " + fieldName);
			if (field != null)
			{
				Text text = (Text) field;
				text.removeModifyListener(this);
				text.setText("");
				text.addModifyListener(this);
			}
		}
	}
	
	/**
	 * Looks up the label under fieldName + "D" and clears it; a missing entry is ignored.
	 */
	private void resetDescriptionField(String fieldName)
	{
		if (this.g_uiObjects != null)
		{
			Object field = this.g_uiObjects.get(fieldName.concat("D"));
			MdLog.logInfo(LOG, "resetDescriptionField: " + fieldName);
			if (field != null)
			{
				Label label = (Label) field;
				label.setText("");
			}
		}
	}
	
	/**
	 * Returns false only when both dates are positive and max is below min, for example min 200
	 * and max 100. A value of zero or less counts as unset and passes. Needs g_datmin, g_datmax
	 * and g_errorText to be set.
	 */
	private boolean validateMinMaxDateOk()
	{
		int datmin = DateTimeUtil.getDateInternFromText(g_datmin, g_originalObject.getSessionId());
		int datmax = DateTimeUtil.getDateInternFromText(g_datmax, g_originalObject.getSessionId());
		
		ControlDecoration decDatmin = (ControlDecoration) g_datmin.getData("decoration");
		ControlDecoration decDatmax = (ControlDecoration) g_datmax.getData("decoration");
		
		GridData errorLabelGD = null;
		
		if(datmax > 0 && datmin > 0 && datmax < datmin)
		{
			decDatmin.show();
			decDatmax.show();
			decDatmin.setImage(errorDecorationImage);
			
			g_errorText.setText("Minimum Date can not be bigger then maximum Date");
			g_errorText.setBackground(SWTResourceManager.getColor(SWT.COLOR_RED));
			
			if (errorLabelGD != null)
			{
				errorLabelGD.exclude = false;
			}
			
			g_errorText.setVisible(true);
			
			decDatmax.setImage(errorDecorationImage);
	
			return false;
		}
		else
		{
			decDatmin.hide();
			decDatmax.hide();
			decDatmin.setImage(null);
			g_errorText.setText("");
			g_errorText.setBackground(null);
			
			if (errorLabelGD != null)
			{
				errorLabelGD.exclude = true;
			}

			g_errorText.setVisible(false);
			
			return true;
		}
	}
	
	/**
	 * "*REMOTE" attaches content assist to the server field, updating its tooltip only if
	 * attaching succeeds. Any other value removes assist and clears the server text. g_uiObjects
	 * must be set, since it is read without a null check.
	 */
	private void handleContentAssistForServer(Text text)
	{
		String value = text.getText();
		
		Text ilrsvr = (Text) g_uiObjects.get("ILRSVR");//SERVER
		
		if (ilrsvr != null)
		{
			//REMOTE selected
			if (value.equals("*REMOTE"))
			{
				boolean ok = ContentAssistController.attachContentAssistAdapter(ilrsvr, "ILRSVR", "ILRSVR", this.g_originalObject, this.g_originalObject, true);
				
				if (ok)
				{
					text.setData("contentAssist", "J");
					
					ilrsvr.setToolTipText(ilrsvr.getData("fieldLabel") + " / " + "ILRSVR" + " / " + "press CTRL + SPACE for content assist");
				}
			}
			else
			{
				ilrsvr.setToolTipText("Server / ILRSVR");
				ilrsvr.setData("contentAssist", "N");
				ilrsvr.setText("");
				ContentAssistController.removeContentAssist(ilrsvr);
			}
		}
	}
	
	public IModel getOriginalObject()
	{
		return g_originalObject;
	}
	
	public void setOriginalObject(IModel originalObject)
	{
		this.g_originalObject = originalObject;
	}
	
	public void setErrorText(Text errorText)
	{
		g_errorText = errorText;
	}
	
	public void setErrorLabel(Label errorLabel)
	{
		g_errorLabel = errorLabel;
	}
	
	public Button getBtnOk()
	{
		return g_btnOk;
	}

	public void setBtnOk(Button btnOk)
	{
		g_btnOk = btnOk;
	}

	public void setProject(Text project)
	{
		this.g_projectText = project;
	}
	
	public void setTask(Text task)
	{
		this.g_taskText = task;
	}
	
	public void setSubtask(Text subtask)
	{
		this.g_subtaskText = subtask;
	}

	public void setDatmin(Text datmin)
	{
		this.g_datmin = datmin;
	}

	public void setDatmax(Text datmax)
	{
		this.g_datmax = datmax;
	}
	
	public void setBtnTask(Button btnTask)
	{
		this.g_btnTask = btnTask;
	}
	
	public void setBtnSubtask(Button btnSubtask)
	{
		this.g_btnSubtask = btnSubtask;
	}
	
	public FieldValidator getFieldValidator()
	{
		return g_fieldValidator;
	}
	
	public void setFieldValidator(FieldValidator fieldValidator)
	{
		this.g_fieldValidator = fieldValidator;
	}
	
	public void setDisabled(boolean disabled)
	{
		this.g_disabled = disabled;
	}

	public void setWidgets(Map<String, Object> widgets)
	{
		this.g_uiObjects = widgets;
	}
	
	public void setEditor(IMdEditor editor)
	{
		this.g_editor = editor;
	}
	
	/**
	 * Resuming snapshots the current error message so that doTextHandling can restore it. Call
	 * this after filling the error display.
	 */
	public void setIgnore(boolean ignore)
	{
		if (!ignore)//remember the current error message when listening resumes
		{
			if (g_errorText != null)
			{
				this.g_errorTextSave = g_errorText.getText();
			}
			else if (g_errorLabel != null)
			{
				this.g_errorTextSave = g_errorLabel.getText();
			}
		}
		
		this.g_ignore = ignore;
	}
	
	public void setErrorFields(List<String> errorFields)
	{
		this.g_errorFields = errorFields;
	}
	
	public void setAdditionalBtnOkEnabled(boolean additionalBtnOkEnabled)
	{
		this.g_additionalBtnOkEnabled = additionalBtnOkEnabled;
	}
	
	@Override
	public void mouseDoubleClick(MouseEvent e)
	{
	}

	@Override
	public void mouseDown(MouseEvent e)
	{
	}
	
	/**
	 * Assumes the source is a Button. It writes the selection as "true" or "false" and always
	 * checks dirty state, ignoring both g_disabled and g_ignore.
	 */
	@Override
	public void mouseUp(MouseEvent e)
	{
		Button button = (Button) e.getSource();
		
		String fieldName = (String) button.getData("fieldName");
		String value = String.valueOf(button.getSelection());
		
		MdLog.logInfo(LOG, "this.originalObject.setFieldValue(" + fieldName + "," + value);
		
		g_originalObject.setFieldValue(fieldName, value);
		
		MdLog.logInfo(LOG, "mouseUp");
		g_editor.checkIfDirty();
	}
	
	@Override
	public void keyPressed(KeyEvent e)
	{
	}
	
	public void keyReleased(KeyEvent e)
	{
	}
}
