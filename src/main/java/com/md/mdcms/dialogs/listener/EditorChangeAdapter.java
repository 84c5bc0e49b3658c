/*
 * Copies each edit made in an editor's widgets into a model, then asks the editor to check whether
 * it is dirty. Text fields are handled by their fieldName and fieldType data. Project and task
 * fields show or hide the task and subtask buttons and blank the values of hidden ones. Time and
 * date fields are converted to an internal form. URL fields enable or disable their tool item, and
 * a password is stored only when it is not blank. Combo and check-button changes store a code or a
 * true/false string. There is no constructor, so the model and the editor must be set through the
 * setters before any event arrives.
 */
package com.md.mdcms.dialogs.listener;

import com.md.mdcms.DateTimeUtil;
import com.md.mdcms.MdConstants;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdUtil;
import com.md.mdcms.editors.IMdEditor;
import com.md.mdcms.model.IModel;
import com.md.mdcms.validation.FieldValidator;
import com.md.mdcms.views.model.SelectItemData;
import com.md.mdcms.views.model.StaticSelectItem;

import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolItem;

public class EditorChangeAdapter extends MouseAdapter implements ModifyListener, KeyListener, MdConstants {

	private static 	Logger LOG	 						= LogManager.getLogger(EditorChangeAdapter.class);;

	/**
	 * When true, modifyText still stores values but skips the dirty check; mouseUp ignores this
	 * flag.
	 */
	private boolean									g_disabled;
	private IModel                    				g_originalObject;
	private Map<String, Object>						g_widgets;
	private IMdEditor   							g_editor;
	private Button									g_btnTask;
	private Button									g_btnSubtask;

	@Override
	public void modifyText(final ModifyEvent pEvent) {
		Object widget = pEvent.getSource();
		if (widget instanceof Text) {
			Text text					= (Text) pEvent.getSource();
			String fieldName			= (String) text.getData("fieldName");
			String fieldType			= (String) text.getData("fieldType");
			String fieldValue 			= text.getText();
			// Each Text must carry fieldName data, because a null name throws here. An empty
			// project hides both dependent buttons and blanks their model values, so no task or
			// subtask stays stored without a project.
			if (fieldName.endsWith("PROJ")) {
				if (!fieldValue.equals("")) {
					if (g_btnTask != null) {
						g_btnTask.setVisible(true);
					}
				} else {
					if (g_btnTask != null) {
						g_btnTask.setVisible(false);
						g_originalObject.setFieldValue((String) g_btnTask.getData("fieldName"), "");
					}
					if (g_btnSubtask != null) {
						g_btnSubtask.setVisible(false);
						g_originalObject.setFieldValue((String) g_btnSubtask.getData("fieldName"), "");
					}
				}
				// store project value
				g_originalObject.setFieldValue(fieldName, fieldValue);
			} else if (fieldName.endsWith("TASK")) {
				// Emptiness is judged by MdUtil.isEmptyNumberField, not by an empty-string test.
				// Any value that helper treats as an empty number hides the subtask button and
				// blanks the subtask value.
				if (MdUtil.isEmptyNumberField(fieldValue)) {
					if (g_btnSubtask != null) {
						g_btnSubtask.setVisible(false);
						g_originalObject.setFieldValue((String) g_btnSubtask.getData("fieldName"), "");
					}
				} else {
					if (g_btnSubtask != null) {
						g_btnSubtask.setVisible(true);
					}
				}
				g_originalObject.setFieldValue(fieldName, fieldValue);
			} else {
				if ("T".equals(fieldType)) {
					// Time values are converted even when empty, using the field's text limit and
					// the model's session id.
					fieldValue = DateTimeUtil.convertTimeToIntern(fieldValue, text.getTextLimit(), g_originalObject.getSessionId());
				} else if ("D".equals(fieldType)) {
					// Unlike times, an empty date skips conversion and is stored as an empty
					// string.
					if (!"".equals(fieldValue)) {
						fieldValue = DateTimeUtil.convertDateToIntern(fieldValue, g_originalObject.getSessionId());
					}
				} else if ("U".equals(fieldType)) {
					// A URL field must carry a toolItemUrl ToolItem; the item stays enabled only
					// while FieldValidator accepts the text.
					ToolItem toolItem = (ToolItem) text.getData("toolItemUrl");
					if (FieldValidator.isValidURL(fieldValue)) {
						toolItem.setEnabled(true);
					} else {
						toolItem.setEnabled(false);
					}
				}
				// never write the password itself to the log
				MdLog.logInfo(LOG, 
						new StringBuilder("this.originalObject.setFieldValue(").append(fieldName).append(",")
						.append(fieldName.equals("password") ? "***" : fieldValue).append(")").toString());
				// A blank password, whether empty or only spaces, is not stored, so the model
				// keeps its previous value.
				if (fieldName.equals("password")) {
					if (!fieldValue.trim().equals("")) {
						g_originalObject.setFieldValue(fieldName, fieldValue);						
					}
				} else {
					g_originalObject.setFieldValue(fieldName, fieldValue);
				}
			}
		} else if (widget instanceof Combo) {
			Combo combo = (Combo) pEvent.getSource();
			String fieldName = (String) combo.getData("fieldName");
			String fieldType = (String) combo.getData("fieldType");
			String fieldValue = "";
			int index = combo.getSelectionIndex();
			// For boolean combos, the selection index picks from the shared boolean code list by
			// position.
			if ("B".equals(fieldType)) {
				fieldValue = StaticSelectItem.getBooleanSelectItem().getDdlCodes().get(index);
			} else if ("L".equals(fieldType)) {
				SelectItemData sid = (SelectItemData) combo
						.getData("selectItemData");
				// A list combo with nothing selected (index -1) stores an empty string; any other
				// fieldType also stores an empty string.
				if (index != -1) {
					fieldValue = sid.getCodeForCombo(combo);
				}
			}
			MdLog.logInfo(LOG, 
					new StringBuilder("fieldName: ").append(fieldName).append(" / fieldType: ").append(fieldType)
					.append(" / fieldValue: ").append(fieldValue).toString());
			g_originalObject.setFieldValue(fieldName, fieldValue);
		} else if (widget instanceof Button) {
			Button button = (Button) pEvent.getSource();
			String fieldName = (String) button.getData("fieldName");
			// Check buttons store their state as the string true or false.
			String fieldValue = String.valueOf(button.getSelection());
			MdLog.logInfo(LOG, 
					new StringBuilder("fieldName: ").append(fieldName).append(" / fieldType: ").append("Button")
					.append(" / fieldValue: ").append(fieldValue).toString());
			g_originalObject.setFieldValue(fieldName, fieldValue);
		}
		MdLog.logInfo(LOG, "modifyText end");
		// This runs after every source type, including a source that matched none of the branches
		// above.
		if (!g_disabled) {
			g_editor.checkIfDirty();
		}
    }
    
    @Override
	public void mouseDoubleClick(final MouseEvent pEvent) {
	}
    
    @Override
	public void mouseDown(final MouseEvent pEvent) {
	}

    @Override
	public void mouseUp(final MouseEvent pEvent) {
    	// This listener must be registered on buttons only, since the source is cast to Button.
    	// The selection is stored and the dirty check runs whatever the disabled flag says.
    	Button button = (Button) pEvent.getSource();
		String fieldName = (String) button.getData("fieldName");
		String fieldValue = String.valueOf(button.getSelection());
		MdLog.logInfo(LOG,  
        		new StringBuilder("this.originalObject.setFieldValue(").append(fieldName).append(",").append(fieldValue).toString());
        g_originalObject.setFieldValue(fieldName, fieldValue);
    	MdLog.logInfo(LOG, "mouseUp");
    	g_editor.checkIfDirty();
	}
    
    @Override
	public void keyPressed(final KeyEvent pEvent) {

	}
	
    @Override
	public void keyReleased(final KeyEvent pEvent) {
	}

	public IModel getOriginalObject() {
		return g_originalObject;
	}

	public void setOriginalObject(final IModel pOriginalObject) {
		g_originalObject = pOriginalObject;
	}

	public Map<String, Object> getWidgets() {
		return g_widgets;
	}

	public void setWidgets(final Map<String, Object> pWidgets) {
		g_widgets = pWidgets;
	}

	public IMdEditor getEditor() {
		return g_editor;
	}

	public void setEditor(final IMdEditor pEditor) {
		g_editor = pEditor;
	}

	public Button getBtnTask() {
		return g_btnTask;
	}

	public void setBtnTask(final Button pBtnTask) {
		g_btnTask = pBtnTask;
	}

	public Button getBtnSubtask() {
		return g_btnSubtask;
	}

	public void setBtnSubtask(final Button pBtnSubtask) {
		g_btnSubtask = pBtnSubtask;
	}
	
	/**
	 * Callers use this to suppress the dirty check in modifyText, for example while they fill
	 * widgets from code.
	 */
	public void setDisabled(final boolean pDisabled) {
		g_disabled = pDisabled;
	}
}
