/*
 * Builds drop-down widgets for coded fields. It makes either an SWT Combo whose items are the
 * display texts of a SelectItemData lookup, or a read-only wrapping Text showing the display text
 * of the field's current code. The lookup normally comes from MdStore.getDdl for the session. Each
 * widget is tagged through setData with the field id and field type, and combos also get the
 * lookup under "selectItemData" and a hidden error decoration under "decoration". The
 * three-argument and five-argument createCombo and the three-argument createComboText fill in
 * defaults and delegate to the longer form.
 */
package com.md.mdcms.views.factory;

import com.md.mdcms.MdConstants;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.MdStore;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IModel;
import com.md.mdcms.views.model.SelectItemData;

import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 *
 * Factory for SWT Ddls
 *
 */
public class DdlFactory extends WidgetFactory implements MdConstants
{

    /**
     *
     * @param composite
     * @param field
     * @param sessionId
     *
     * @return Combo editor
     */
    public static Combo createEditorCombo(Composite composite, Field field, Integer sessionId)
    {

        SelectItemData sid = MdStore.getDdl(sessionId, field);

        Combo combo = null;
        combo = new Combo(composite, SWT.DROP_DOWN | SWT.BORDER);
        // The items are the display texts, while the selection index is looked up among the codes.
        // Both lists must therefore be in the same order for the selected entry to match
        // field.getValue().
        combo.setItems(sid.getDdlValues());
        combo.select(sid.getIndexWithCode(field.getValue()));
        combo.setData("fieldName", field.getId());
        combo.setData("fieldId", field.getId());
        combo.setData("fieldType", field.getType());
        combo.setData("selectItemData", sid);
        // The field id is shown as a tooltip only when MdPlugin.TEST is set.
        if (MdPlugin.TEST)
        {
            combo.setToolTipText(field.getId());
        }

        GridData gd1 = new GridData(SWT.LEFT, SWT.CENTER, false, true);
        gd1.horizontalIndent = 40;
        combo.setLayoutData(gd1);

        addControlDecoration(combo);
        return combo;

    }

    /**
     *
     * @param parent
     * @param field
     * @param sessionId
     *
     * @return Combo control
     */

    public static Combo createCombo(Composite parent, Field field, Integer sessionId)
    {
        // The defaults are: layout data added, a span of 1, and no model object.
        return createCombo(parent, field, sessionId, true, 1);
    }

    /**
     *
     * @param parent
     * @param field
     * @param sessionId
     * @param addLayoutData
     * @param colspan
     *
     * @return Combo control
     */

    public static Combo createCombo(Composite parent, Field field, Integer sessionId, boolean addLayoutData, int colspan)
    {
        // With a null model object, a field listed in MdStore.dropDownFieldsNotDDL cannot be built
        // through this overload, because the six-argument form calls getDdl on the model object
        // for such fields.
        return createCombo(parent, field, sessionId, addLayoutData, colspan, null);
    }

    /**
     *
     * @param parent
     * @param field
     * @param sessionId
     * @param addLayoutData
     * @param colspan
     * @param modelObject
     *
     * @return Combo control
     */

    public static Combo createCombo(Composite parent, Field field, Integer sessionId, boolean addLayoutData, int colspan, IModel modelObject)
    {

        Combo combo = new Combo(parent, SWT.DROP_DOWN | SWT.BORDER);

        String fieldName = field.getId();
        SelectItemData sid = null;

        // A field in dropDownFieldsNotDDL takes its choices from modelObject.getDdl instead of the
        // session store, so modelObject must be non-null for it.
        if (MdStore.dropDownFieldsNotDDL.contains(fieldName))
        {


            //This dropdown depends of another field..
            sid = modelObject.getDdl(fieldName);

        }
        else
        {

            sid = MdStore.getDdl(sessionId, field);

        }

        // Without a lookup the combo has no items, no selection and no "selectItemData" entry. It
        // is still tagged and decorated below.
        if (sid != null)
        {
            combo.setItems(sid.getDdlValues());
            combo.select(sid.getIndexWithCode(field.getValue()));
            combo.setData("selectItemData", sid);
        }
        // A read-only field still gets a Combo, only disabled. Its visibility follows
        // field.canVisible().
        combo.setEnabled(field.canEdit());

        combo.setToolTipText(field.getId() + " / " + field.getValue());
        combo.setData("fieldName", fieldName);
        combo.setData("fieldId", fieldName);
        combo.setVisible(field.canVisible());
        combo.setData("fieldType", field.getType());

        // When addLayoutData is false, the caller must set the layout data. Otherwise the combo
        // keeps its preferred width, spans colspan cells and is indented 10 pixels.
        if (addLayoutData)
        {
            GridData gd = new GridData();
            gd.grabExcessHorizontalSpace = false;
            gd.horizontalSpan = colspan;
            gd.horizontalIndent = 10;
            gd.horizontalAlignment = SWT.LEFT;
            combo.setLayoutData(gd);
        }

        addControlDecoration(combo);

        return combo;

    }

    /**
     * This form differs from the other createCombo forms. It fills and grabs horizontal space
     * across numColumns cells, stores no "fieldId", and builds its error decoration inline rather
     * than through addControlDecoration. The lookup must exist, since sid is used without a check.
     */
    public static Combo createCombo(Composite parent, Field field, Integer sessionId, int numColumns)
    {

        Combo combo = null;

        combo = new Combo(parent, SWT.DROP_DOWN | SWT.BORDER);
        String fieldName = field.getId();

        SelectItemData sid = MdStore.getDdl(sessionId, field);
        combo.setItems(sid.getDdlValues());
        // For a value that is not among the codes, indexOf returns -1. SWT's Combo.select ignores
        // out-of-range indices, so the combo then shows no selection.
        combo.select(sid.getDdlCodes().indexOf(field.getValue()));
        combo.setEnabled(field.canEdit());


        combo.setToolTipText(field.getId() + " / " + field.getValue());
        combo.setData("fieldName", fieldName);
        combo.setData("fieldType", field.getType());
        combo.setData("selectItemData", sid);

        GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
        gridData.horizontalIndent = 10;
        gridData.horizontalSpan = numColumns;
        combo.setLayoutData(gridData);


        // The decoration starts hidden and is kept under "decoration", the same key that
        // DecorationFactory.addControlDecoration uses.
        ControlDecoration decoration = new ControlDecoration(combo, SWT.LEFT | SWT.BOTTOM);
        decoration.setImage(errorDecorationImage);
        decoration.hide();
        combo.setData("decoration", decoration);

        return combo;
    }

    /**
     *
     * @param container
     * @param field
     * @param sessionId
     * @return
     */
    public static Text createComboText(Composite container, Field field, Integer sessionId)
    {
        return createComboText(container, field, sessionId, 1);
    }

    /**
     *
     * @param container
     * @param field
     * @param sessionId
     * @param colspan
     *
     * @return Text control
     */

    public static Text createComboText(Composite container, Field field, Integer sessionId, int colspan)
    {

        // The Text is multi-line, wrapping and not editable, so long display texts wrap within the
        // 400-pixel width hint. With no lookup the text stays empty.
        Text text = new Text(container, SWT.MULTI | SWT.WRAP);
        text.setEditable(false);
        text.setData("fieldName", field.getId());
        text.setData("fieldType", field.getType());

        SelectItemData sid = MdStore.getDdl(sessionId, field);
        if (sid != null)
        {
            text.setText(sid.getDdlValue(field.getValue()));
        }

        GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
        // GridLayout honours minimumWidth only when the cell grabs excess horizontal space, which
        // this one does.
        gridData.minimumWidth = 100;
        gridData.widthHint = 400;
        gridData.horizontalIndent = 10;
        gridData.horizontalSpan = colspan;

        text.setLayoutData(gridData);
        text.setToolTipText(field.getLabel() + "/" + field.getId());
        return text;
    }

} //class
