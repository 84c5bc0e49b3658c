/*
 * Builds SWT drop-down combos and read-only texts for model fields, filling their items from a
 * SelectItemData list taken either from MdStore for the session or, for fields listed in
 * MdStore.dropDownFieldsNotDDL, from the model object. The dialog and editor entry points pick the
 * list source and hand creation to DdlFactory. They then attach a modify listener chosen by field
 * id and set left-aligned layout data, focus and a control decoration. The shorter createCombo
 * overloads pass down to the six-argument form, which stores the list, field id and type on the
 * widget under keys such as "selectItemData", "fieldId" and "fieldType". Every method creates
 * widgets, so callers must run on the SWT UI thread.
 */
package com.md.mdcms.views.factory;

import com.md.mdcms.MdConstants;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.MdStore;
import com.md.mdcms.dialogs.IDialog;
import com.md.mdcms.dialogs.listener.CommandPrompterModifyAdapter;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IModel;
import com.md.mdcms.views.model.SelectItemData;

import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.forms.widgets.ScrolledForm;

/**
 * Extends WidgetFactory, whose addControlDecoration and errorDecorationImage the methods below
 * use.
 */
public class ComboFactory  extends WidgetFactory implements MdConstants {
	
	/**
	 * Returns a Combo, or a read-only Text when the field is in MdStore.dropDownFieldsNotDDL and
	 * cannot be edited. A colspanIn of zero or less falls back to 2, so colspanIn 0 gives 2 and
	 * colspanIn 3 gives 3.
	 */
	public static Widget createDialogCombo(Composite composite, IModel viewObject, Field field, String txt, IDialog dialog, int colspanIn, boolean setFocus) {
		boolean editable = field.canEdit();
		String fieldId = field.getId();
		Combo combo = null;
		int colspan = 2;
		if (colspanIn > 0) colspan = colspanIn;
		if (MdStore.dropDownFieldsNotDDL.contains(field.getId())) {
			if (editable) {
				// The view object is passed along for this model-backed field, and the span is
				// fixed at 2 regardless of colspanIn.
				combo = DdlFactory.createCombo(composite, field, viewObject.getSessionId(), true, 2, viewObject);
			} else {
				// A read-only model-backed field is shown as a Text holding the view object's
				// SFLBRN value. This early return skips the layout, focus and decoration steps
				// below.
				return (Text)TextFactory.createDialogText(composite, dialog.getClass().getSimpleName(), field, 
						viewObject.getDDLValue("SFLBRN"), viewObject, 2, null, null);
			}
		} else {
			combo = DdlFactory.createCombo(composite, field, viewObject.getSessionId(), true, colspan);
			if (editable) {
				// Only editable combos get a listener: MOTPCD reacts through a
				// CommandPrompterModifyAdapter bound to the dialog, the other listed ids share the
				// dialog's text modify adapter, and any other id gets none.
				if (fieldId.equals("MOTPCD")) {
					combo.addModifyListener(new CommandPrompterModifyAdapter(dialog));
				} else if (fieldId.equals("LIBTYP") || fieldId.equals("EXTTYP") || fieldId.equals("REPTYP")) {
					combo.addModifyListener(dialog.getTextModifyAdapter());
				} else if (fieldId.equals("MDPIPE") || fieldId.equals("GITAUT") || fieldId.equals("SVNAUT")) {
					combo.addModifyListener(dialog.getTextModifyAdapter());
				} else if (fieldId.equals("MDRFPP")) {
					combo.addModifyListener(dialog.getTextModifyAdapter());
				}
			}
		}
		
		// This GridData is set after DdlFactory has built the combo, so it is the one the layout
		// uses: left-aligned, grabbing spare width, indented 10 pixels.
		GridData gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalAlignment = SWT.LEFT;
		gridData.horizontalIndent = 10;
		combo.setLayoutData(gridData);
		
		if (setFocus) combo.setFocus();
		addControlDecoration(combo);
		return combo;
	}

	/**
	 * Follows the same steps as createDialogCombo, so a change to field routing or listeners there
	 * must be made here too for dialogs and editors to behave alike.
	 */
	public static Widget createEditorCombo(Composite composite, IModel viewObject, Field field, String txt, IDialog dialog, int colspanIn, boolean setFocus) {
		boolean editable = field.canEdit();
		String fieldId = field.getId();
		Combo combo = null;
		int colspan = 2;
		if (colspanIn > 0) colspan = colspanIn;
		if (MdStore.dropDownFieldsNotDDL.contains(field.getId())) {
			if (editable) {
				combo = DdlFactory.createCombo(composite, field, viewObject.getSessionId(), true, 2, viewObject);
			} else {
				return (Text)TextFactory.createDialogText(composite, dialog.getClass().getSimpleName(), field, 
						viewObject.getDDLValue("SFLBRN"), viewObject, 2, null, null);
			}
		} else {
			combo = DdlFactory.createCombo(composite, field, viewObject.getSessionId(), true, colspan);
			if (editable) {
				if (fieldId.equals("MOTPCD")) {
					combo.addModifyListener(new CommandPrompterModifyAdapter(dialog));
				} else if (fieldId.equals("LIBTYP") || fieldId.equals("EXTTYP") || fieldId.equals("REPTYP")) {
					combo.addModifyListener(dialog.getTextModifyAdapter());
				} else if (fieldId.equals("MDPIPE") || fieldId.equals("GITAUT") || fieldId.equals("SVNAUT")) {
					combo.addModifyListener(dialog.getTextModifyAdapter());
				} else if (fieldId.equals("MDRFPP")) {
					combo.addModifyListener(dialog.getTextModifyAdapter());
				}
			}
		}
		
		GridData gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalAlignment = SWT.LEFT;
		gridData.horizontalIndent = 10;
		combo.setLayoutData(gridData);
		
		if (setFocus) combo.setFocus();
		addControlDecoration(combo);
		return combo;
	}

	/**
	 * Builds a filter combo in the form body and preselects the entry whose code equals txt, not
	 * the field's current value.
	 */
	public static Widget createViewFilterCombo(ScrolledForm comp, Integer sessionId, Field field, String txt) {
		
		// With no list in the store the combo is left empty and unselected.
		SelectItemData sid = MdStore.getDdl(sessionId, field);
				
		Combo combo = new Combo(comp.getBody(), SWT.BORDER | SWT.DROP_DOWN);
		// The list is stored even when null, so readers of "selectItemData" must check for null.
		combo.setData("selectItemData", sid);
		if (sid != null) {
			combo.setItems(sid.getDdlValues());
			combo.select(sid.getIndexWithCode(txt));	
		}
		combo.setData("fieldId", field.getId());
		// The field id appears as a tooltip only when MdPlugin.TEST is set.
		if (MdPlugin.TEST) combo.setToolTipText(field.getId());
		// applyTo installs a GridData, which the next line reads back and adjusts; reading it
		// before this call would return no layout data to cast.
		GridDataFactory.fillDefaults().grab(true, false).applyTo(combo);
		GridData gridData = (GridData)combo.getLayoutData();
		gridData.horizontalIndent = 5;
		gridData.horizontalAlignment = SWT.LEFT;
		return combo;
	}
	
	/**
	 * Attaches layout data with a span of 1.
	 */
	public static Combo createCombo(Composite parent, Field field, Integer sessionId) {
		return createCombo(parent, field, sessionId, true, 1);
	}
	
	/**
	 * Passes a null model object, so the field must not be in MdStore.dropDownFieldsNotDDL.
	 */
	public static Combo createCombo(Composite parent, Field field, Integer sessionId, boolean addLayoutData, int colspan) {
		return createCombo(parent, field, sessionId, addLayoutData, colspan, null);
		
	}
	/**
	 * Items come from modelObject.getDdl for fields in MdStore.dropDownFieldsNotDDL, which needs a
	 * non-null modelObject, and from the session list in MdStore otherwise.
	 */
	public static Combo createCombo(Composite parent, Field field, Integer sessionId, boolean addLayoutData, int colspan, IModel modelObject) {
		Combo combo = null;
		// Both branches build the same bordered drop-down; addLayoutData only decides whether
		// GridData is attached further down.
		if (addLayoutData) {
			combo = new Combo(parent, SWT.BORDER | SWT.DROP_DOWN);
		} else {
			combo = new Combo(parent, SWT.BORDER | SWT.DROP_DOWN);
		}
		
		String fieldName = field.getId();
		SelectItemData sid = null;
		if (MdStore.dropDownFieldsNotDDL.contains(fieldName)) {
			
			sid = modelObject.getDdl(fieldName);
			
			
		} else {
			sid = MdStore.getDdl(sessionId, field);
		}
		// With no list, the combo stays empty with no selection and gets no "selectItemData"
		// entry, whereas the other builders store null under that key.
		if (sid != null) {
			combo.setItems(sid.getDdlValues());
            combo.select(sid.getIndexWithCode(field.getValue()));	
           	combo.setData("selectItemData", sid);
		}
		
		combo.setEnabled(field.canEdit());
		// Joins id and value, e.g. id MDPIPE with value Y gives "MDPIPE / Y".
		combo.setToolTipText(field.getId() + " / " + field.getValue());
	    
		// The id is stored under both "fieldName" and "fieldId", so readers using either key find
		// it.
		combo.setData("fieldName", fieldName);
	    combo.setData("fieldId", fieldName);
	    
	    combo.setVisible(field.canVisible());
	    combo.setData("fieldType", field.getType());
	    // Width hint 200 and span colspan apply only when addLayoutData is true; otherwise the
	    // combo carries no layout data of its own.
	    if (addLayoutData) {
		    GridData gd = new GridData();
		    gd.grabExcessHorizontalSpace = true; 
			gd.horizontalSpan = colspan; 
			gd.widthHint=200; 
			gd.horizontalIndent = 10;
			combo.setLayoutData(gd);
	    }
		
		addControlDecoration(combo);
		
		return combo;
	}
	
	/**
	 * Always uses the session list from MdStore and a FILL GridData spanning numColumns. It
	 * creates its own hidden error decoration instead of calling addControlDecoration.
	 */
	public static Combo createCombo(Composite parent, Field field, Integer sessionId, int numColumns) {
		Combo combo = new Combo(parent, SWT.BORDER | SWT.DROP_DOWN);
		String fieldName = field.getId();
		SelectItemData sid = MdStore.getDdl(sessionId, field);
		
		combo.setData("selectItemData", sid);
	    if (sid != null) {
	    combo.setItems(sid.getDdlValues());

	    // indexOf returns -1 when the value is not among the codes, and SWT ignores an
	    // out-of-range select, leaving nothing selected.
	    combo.select(sid.getDdlCodes().indexOf(field.getValue()));
	    }
		combo.setEnabled(field.canEdit());
		combo.setToolTipText(field.getId() + " / " + field.getValue());
	    
		combo.setData("fieldName", fieldName);
	    combo.setData("fieldType", field.getType());
	    GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
	    gridData.horizontalIndent = 10;
	    gridData.horizontalSpan = numColumns;
	    combo.setLayoutData(gridData);
	    
	    // The decoration starts hidden and is stored under "decoration", so code holding the combo
	    // can later show it with errorDecorationImage.
	    ControlDecoration decoration = new ControlDecoration(combo, SWT.BOTTOM | SWT.LEFT);
	    decoration.setImage(errorDecorationImage);
		decoration.hide();
		combo.setData("decoration", decoration);
		
		return combo;
	}
	/**
	 * Uses a span of 1.
	 */
	public static Text createComboText(Composite container, Field field, Integer sessionId) {
		return createComboText(container, field, sessionId, 1);
	}
	/**
	 * Shows the display text the session list gives for the field's code in a non-editable
	 * wrapping Text.
	 */
	public static Text createComboText(Composite container, Field field, Integer sessionId, int colspan) {
        Text text = new Text(container, SWT.WRAP | SWT.MULTI);
        text.setEditable(false);
        text.setData("fieldName", field.getId());
        text.setData("fieldType", field.getType());
	    
	    SelectItemData sid = MdStore.getDdl(sessionId, field);
	    // When the store has no list for the field, the text is left empty.
	    if (sid != null) text.setText(sid.getDdlValue(field.getValue()));

        // Fills its cell across colspan columns, with a preferred width of 400 pixels and a
        // minimum of 100.
        GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
        gridData.minimumWidth = 100;
        gridData.widthHint = 400;
        gridData.horizontalIndent = 10;
        gridData.horizontalSpan = colspan;
        text.setLayoutData(gridData);
        // Joins label and id, e.g. label "Type" with id LIBTYP gives "Type/LIBTYP".
        text.setToolTipText(field.getLabel() + "/" + field.getId());
        return text;
	}
		
}
