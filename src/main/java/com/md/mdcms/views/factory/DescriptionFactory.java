package com.md.mdcms.views.factory;

import com.md.mdcms.MdConstants;
import com.md.mdcms.dialogs.IDialog;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IModel;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class DescriptionFactory extends LabelFactory implements MdConstants
{

    /**
     * Factory to create a read only text for a field description
     *
     * @param dialog
     * @param container
     * @param fieldId
     * @param field
     * @param viewObject
     * @param addToUIObjects
     * @return true was created
     */
    public static boolean createDescription(IDialog dialog, Composite container, String fieldId, Field field, IModel viewObject, boolean addToUIObjects)
    {

        // The description lives in a companion field named by the field id plus "D".
        String descriptionFieldName = fieldId.concat("D");
        String description = viewObject.getFieldValue(descriptionFieldName);

        Label label = new Label(container, SWT.LEFT | SWT.WRAP);

        // With no dialog the label is created but not registered, so it cannot later be found
        // under its description name.
        if (dialog != null)
        {
			/*
			 *  only save the description field in the map
			 *  if the field is editable or it is explicitly requested
			 */
            if (field.canEdit() || addToUIObjects)
            {
                dialog.getG_uiObjects().put(descriptionFieldName, label);
            }
        }

        GridData gd = new GridData();
        gd.grabExcessHorizontalSpace = false;
        gd.grabExcessVerticalSpace = false;
        gd.horizontalAlignment = SWT.LEFT;
        gd.widthHint = 150;
        label.setLayoutData(gd);

        // With no description, editable fields show their sample format as input help, and
        // read-only fields show an empty label.
        if (description != null)
        {
            label.setText(description);
        }
        else
        {
            if (field.canEdit())
            {
                label.setText(field.getSampleFormat(viewObject.getSessionId()));
            }
            else
            {
                label.setText("");
            }
        }

        // Always returns true; there is no path that reports failure.
        return true;
    }
} //class
