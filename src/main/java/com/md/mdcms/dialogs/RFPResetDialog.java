/*
 * Builds the RESET_RFP dialog as a two-column grid of label and input for the model's visible
 * fields. It then wires the DELREQ checkbox so that it shows or hides the DELSRC, DELOBJ, DELIMO
 * and DELIMS checkboxes together with their labels. createDialogFields fills g_uiObjects while it
 * creates the widgets. attachSpecialDeleteRequestHandler runs afterwards and reads the widgets and
 * labels back from that map by key, so it must stay after the field loop. On OK, buttonPressed
 * sets the entered values in the model before the inherited close handling.
 */
package com.md.mdcms.dialogs;

import com.md.mdcms.MdLog;
import com.md.mdcms.Resource;
import com.md.mdcms.dialogs.listener.TextModifyAdapterDialog;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IModel;
import com.md.mdcms.views.factory.TextFactory;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog box for operation RESET_RFP
 */
public class RFPResetDialog extends MdDialog {

    /**
     * Field ids whose labels are also stored in g_uiObjects under "Label" + id, so the DELREQ
     * handler can hide or show each label together with its checkbox.
     */
    private static List<String> g_specialLabels = Arrays.asList( "DELOBJ", "DELSRC", "DELIMO", "DELIMS");

	public RFPResetDialog(Shell parentShell, IModel model) {
		super(parentShell, model);
	}
	
	/**
	 * create the dialog box
	 */
	@Override
	protected Control createDialogArea(Composite parent)
	{
		// Two columns give only label and input per field; the description column needs more than
		// 2 and the button column more than 3.
		return createDialogFields(parent, 2);
	}

	/**
	 * Builds the grid with p_i_numColumns columns. Each visible field whose id does not end in "D"
	 * gets a label and an input; more than 2 columns add a description, and more than 3 add a
	 * new-button or a placeholder.
	 */
	private Composite createDialogFields(Composite parent, int p_i_numColumns) {

			parent.getShell().setText(Resource.getDialogResourceString("RESET_RFP"));
			// All widgets go into the composite from the inherited dialog area, whose layout is
			// replaced by the grid below.
			Composite l_composite = (Composite) super.createDialogArea(parent);
            GridLayout l_gl_dialogArea=new GridLayout(p_i_numColumns, false);
            l_gl_dialogArea.marginRight=2;
            l_gl_dialogArea.marginLeft=2;
            l_composite.setLayout(l_gl_dialogArea);
			
			// A fresh map on every build; the DELREQ handler later looks up both the field widgets
			// and the special labels in it.
			g_uiObjects = new HashMap<String, Object>();
			// The error line spans all columns of the grid.
			g_errorText = TextFactory.createErrorText(l_composite, p_i_numColumns);
            // The modify adapter is built for this dialog and shares the same error text.
            g_textModifyAdapter = new TextModifyAdapterDialog (this);
            g_textModifyAdapter.setErrorText(g_errorText);
			// fill upper part
			boolean l_focus = false;
			Collection<Field> l_fields = g_viewObject.getFieldCollection();
			int l_i_counter = 0;
			for (Field l_field : l_fields) {
				try {
					String l_id = l_field.getId();
					// Hidden fields get no row, and neither does any id ending in "D"; for
					// example, an id "DELREQD" would be skipped even when visible.
					if (l_field.canVisible() && !l_id.endsWith("D")) {

						Label label = createLabel(l_composite, l_field);
                        // Only the four special ids keep their label in the map; all other labels
                        // are not stored.
                        if ( g_specialLabels.contains(l_id)) {
                            g_uiObjects.put("Label" + l_id, label );
                        }
						l_focus = createField(l_composite, l_field, l_focus, null, true);
						if (p_i_numColumns > 2) {
							boolean error = createDescription(l_composite, l_field, false);
							if (p_i_numColumns > 3) {
								if (l_field.canEdit()) {
									createNewButton(l_composite, l_field, l_i_counter, error);
								} else {
									// For a read-only field, an empty label takes the button
									// column so the following row still starts in the first
									// column.
									createLabel(l_composite, null);
								}
							}
						}
					}

				}
				catch (Exception e) {
					// A failure on one field is logged, and the loop goes on, so the dialog still
					// opens with the remaining fields.
					MdLog.logError(e);
				}
			}
			// Must follow the loop because it reads DELREQ and the special labels from
			// g_uiObjects.
			attachSpecialDeleteRequestHandler();
			return l_composite;
		}


	/**
	 * Does nothing when no DELREQ widget is registered. Each dependent checkbox is touched only
	 * when present, and its label is looked up as "Label" + id.
	 */
	private void attachSpecialDeleteRequestHandler() {
        // -------------------------------------------------------------------------
		// When the user checks or unchecks the "DELREQ" box,
		//  the "DELSRC", "DELOBJ", "DELIMO" and "DELIMS" check-boxes
		//  are made visible/invisible accordingly.
        // -------------------------------------------------------------------------

        Button delreqButton = (Button) g_uiObjects.get("DELREQ");
        if (delreqButton != null) {
            // On every mouse release over DELREQ, visibility is recomputed from the checkbox's
            // current selection.
            delreqButton.addMouseListener( new MouseAdapter() {
                public void mouseUp( MouseEvent p_e) {
                    Button delreqButton = (Button) g_uiObjects.get("DELREQ");
                    if (delreqButton != null) {

                        // true shows all four present checkboxes and their labels; false hides
                        // them.
                        boolean selected = delreqButton.getSelection();

                        Button delsrcButton = (Button) g_uiObjects.get("DELSRC");
                        Button delobjButton = (Button) g_uiObjects.get("DELOBJ");
                        Button delimoButton = (Button) g_uiObjects.get("DELIMO");
                        Button delimsButton = (Button) g_uiObjects.get("DELIMS");

                        // when the "DELREQ" box is checked, the "delete object" check-boxes are visible
                        // when the "DELREQ" box is not checked, they are invisible
                        if (delsrcButton != null) {
                            delsrcButton.setVisible(selected);
                            ((Label) g_uiObjects.get("LabelDELSRC")).setVisible(selected);
                        }
                        if (delobjButton != null) {
                            delobjButton.setVisible(selected);
                            ((Label) g_uiObjects.get("LabelDELOBJ")).setVisible(selected);
                        }
                        if (delimoButton!= null) {
                            delimoButton.setVisible(selected);
                            ((Label) g_uiObjects.get("LabelDELIMO")).setVisible(selected);
                        }
                        if (delimsButton != null) {
                            delimsButton.setVisible(selected);
                            ((Label) g_uiObjects.get("LabelDELIMS")).setVisible(selected);
                        }
                    }
                }
            });
            // initially, these fields are invisible when "DELREQ" is unselected
            if (!delreqButton.getSelection()) {
                // Applies the hidden state once while building, so the dialog opens consistent
                // with an unchecked DELREQ; when DELREQ starts checked, the widgets stay as
                // created.
                Button delsrcButton = (Button) g_uiObjects.get("DELSRC");
                Button delobjButton = (Button) g_uiObjects.get("DELOBJ");
                Button delimoButton =  (Button) g_uiObjects.get("DELIMO");
                Button delimsButton =  (Button) g_uiObjects.get("DELIMS");
                if (delsrcButton != null) {
                    delsrcButton.setVisible(false);
                    ((Label) g_uiObjects.get("LabelDELSRC")).setVisible(false);
                }
                if (delobjButton!= null) {
                    delobjButton.setVisible(false);
                    ((Label) g_uiObjects.get("LabelDELOBJ")).setVisible(false);
                }
                if (delimoButton != null) {
                    delimoButton.setVisible(false);
                    ((Label) g_uiObjects.get("LabelDELIMO")).setVisible(false);
                }
                if (delimsButton!= null) {
                    delimsButton.setVisible(false);
                    ((Label) g_uiObjects.get("LabelDELIMS")).setVisible(false);
                }
            }
        }
    }




	/**
	 * register event for the buttons in the dialog window
	 */
    @Override
	protected void buttonPressed(int p_i_id) {
		// register the current dialog location
		setDialogLocation();

		// when the user has pressed the OK button the input values
		// are taken over
		if (p_i_id == IDialogConstants.OK_ID)
		{	
			// set the new or changed values in the model
			fillModelFields();
		}
		// close dialog window
		super.buttonPressed(p_i_id);
	}

}
