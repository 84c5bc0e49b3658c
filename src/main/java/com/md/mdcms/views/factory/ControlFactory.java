/*
 * Builds the value controls of dialog and editor forms from a Field: a read-only date or time
 * text, and drop-down choosers. A drop-down becomes an SWT Combo when the field can be edited, or
 * a label showing the display text of the chosen entry when it cannot. The drop-down methods get
 * the combo from DdlFactory and the label from the inherited createLabel. They then replace the
 * layout data those helpers set with their own GridData, so indent and span are decided here. The
 * display text comes from the session lookup returned by MdStore.getDdl, which translates the
 * stored code in field.getValue().
 */
package com.md.mdcms.views.factory;

import com.md.mdcms.DateTimeUtil;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.MdStore;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IModel;
import com.md.mdcms.views.model.SelectItemData;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Factory for the View and Dialog Controls.
 *
 */
public class ControlFactory extends TextFactory
{


    /**
     *
     * This is used for a read only text control (Date/Time) in a CADialog
     *
     * @param container
     * @param field
     * @param viewObject
     * @param backgroundColor
     * @param colspan
     * @return
     */
    public static Control createDetailText(Composite container, Field field, IModel viewObject,
                                           Color backgroundColor, int colspan)
    {

        // Only types "D" and "T" are converted to the session's external format. Any other type
        // leaves screenValue null, and it is passed on to createDialogText unchanged.
        String fieldType = field.getType();
        String screenValue = null;

        if ("D".equals(fieldType))
        {
            screenValue = DateTimeUtil.convertDateToExtern(field.getValue(), viewObject.getSessionId());

        }
        else if ("T".equals(fieldType))
        {
            screenValue = DateTimeUtil.convertTimeToExtern(field, viewObject.getSessionId());
        }

        return createDialogText(container, "", field, screenValue, viewObject, colspan, null, null);
    }

    /**
     *
     * Create Combo Dropdown
     *
     * @param composite
     * @param field
     * @param sessionId
     * @param backgroundColor
     * @param colspan
     *
     * @return
     */
    public static Control createEditorDropDown(Composite composite, Field field, Integer sessionId,
                                               Color backgroundColor, int colspan)
    {

        Control control;
        if (field.canEdit())
        {
            control = DdlFactory.createCombo(composite, field, sessionId);
        }
        else
        {

            // The read-only path maps the stored code to its display text through the session
            // lookup, so the label shows that text rather than the raw code. A lookup must exist
            // for the field, because sid is used directly.
            SelectItemData sid = MdStore.getDdl(sessionId, field);
            String screenValue = sid.getDdlValue(field.getValue());
            control = createLabel(composite, field, screenValue, true, backgroundColor, 1, false);
        }

        // createCombo and createLabel each set their own GridData. Setting it here afterwards
        // replaces theirs, so what takes effect is the span from colspan and the 10-pixel indent,
        // and the control does not grab extra width.
        GridData gridData = new GridData(SWT.LEFT, SWT.FILL, false, false);
        gridData.horizontalSpan = colspan;
        gridData.horizontalIndent = 10;
        control.setLayoutData(gridData);

        return control;
    }

    /**
     *
     * Create Combo Dropdown
     *
     * @param composite
     * @param field
     * @param sessionId
     * @param setFocus
     *
     * @return
     */
    public static Control createEditorDropDownNew(Composite composite, Field field, Integer sessionId, boolean setFocus)
    {

        Control control;
        if (field.canEdit())
        {
            // createEditorCombo gives the combo a 40-pixel indent. The GridData set below replaces
            // it, which leaves no indent and a span of 1.
            control = DdlFactory.createEditorCombo(composite, field, sessionId);
        }
        else
        {

            SelectItemData sid = MdStore.getDdl(sessionId, field);
            String screenValue = sid.getDdlValue(field.getValue());
            control = createLabel(composite, field, screenValue, true, null, 1, false);
        }

        control.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false));

        if (setFocus)
        {
            control.setFocus();
        }

        return control;
    }

    /**
     *
     * Create Combo Dropdown
     *
     * @param container
     * @param field
     * @param sessionId
     * @param backgroundColor
     * @param colspan
     *
     * @return
     */
    public static Control createDialogDropDown(Composite container, Field field, Integer sessionId, Color backgroundColor, int colspan)
    {

        Control control;
        if (field.canEdit())
        {
            control = DdlFactory.createCombo(container, field, sessionId);
        }
        else
        {

            SelectItemData sid = MdStore.getDdl(sessionId, field);
            String screenValue = sid.getDdlValue(field.getValue());
            control = createLabel(container, field, screenValue, true, backgroundColor, 1, false);
        }

        // The flag only changes the indent of the read-only case, 13 against 10 pixels. Span and
        // grabbing are the same in both branches, and unlike createEditorDropDown the control here
        // grabs excess horizontal space.
        if (MdPlugin.USE_CA_3DOT_ICON_DIALOG_1)
        {

            GridData gridData = new GridData(SWT.LEFT, SWT.FILL, true, false);
            gridData.horizontalSpan = colspan;
            if (field.canEdit())
            {
                gridData.horizontalIndent = 10;
            }
            else
            {
                // read-only labels get a slightly larger indent
                gridData.horizontalIndent = 13;
            }
            control.setLayoutData(gridData);

        }
        else
        {

            GridData gridData = new GridData(SWT.LEFT, SWT.FILL, true, false);
            gridData.horizontalSpan = colspan;
            gridData.horizontalIndent = 10;
            control.setLayoutData(gridData);
        }

        return control;
    }

} //class
