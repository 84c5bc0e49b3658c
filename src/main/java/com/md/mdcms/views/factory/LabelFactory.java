/*
 * Creates the labels used in filter views, dialogs and editors. These include field captions that
 * turn red with a trailing "*" when mandatory, read-only value labels, framed info-coloured
 * captions spanning grid columns, a hidden red error label, a date-picker icon, image labels and
 * empty fillers. Each method builds one SWT widget, takes its font from the shared font registry
 * (mostly LABEL_9) and sets GridData for its place. Several methods tag the widget with a
 * "fieldId" data entry. The seven-argument createLabel is the general form that the shorter
 * createLabel overloads and createTextLabel delegate to.
 */
package com.md.mdcms.views.factory;

import com.md.mdcms.Font;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.dialogs.listener.CalendarMouseAdapter;
import com.md.mdcms.model.Field;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 *
 * Factory for the Labels (Filters, Detail, Edit).
 *
 */
public class LabelFactory extends WidgetFactory
{

    private static Logger LOG = LogManager.getLogger(LabelFactory.class);

    /**
     * Caption for a dialog field. A mandatory field gets red text with a "*" suffix, and the label
     * is hidden when field.canVisible() is false.
     */
    public static Label createDialogLabel(Composite composite, Field field)
    {

        Label label = new Label(composite, SWT.SHADOW_IN);

        label.setFont(Font.getFontRegistry().get(Font.LABEL_9));
        if (field.isMandatory())
        {

            label.setForeground(SWTResourceManager.getColor(SWT.COLOR_RED));
            label.setText(field.getLabel() + "*");

        }
        else
        {
            label.setText(field.getLabel());
        }
        label.setVisible(field.canVisible());
        GridData gd = new GridData(SWT.LEFT, SWT.CENTER, false, false);
        label.setLayoutData(gd);

        return label;

    } //createDialogLabel

    /**
     * Builds the same caption as createDialogLabel.
     */
    public static Label createEditorLabel(Composite composite, Field field)
    {

        Label label = new Label(composite, SWT.SHADOW_IN);

        label.setFont(Font.getFontRegistry().get(Font.LABEL_9));
        if (field.isMandatory())
        {

            label.setForeground(SWTResourceManager.getColor(SWT.COLOR_RED));
            label.setText(field.getLabel() + "*");

        }
        else
        {
            label.setText(field.getLabel());
        }
        label.setVisible(field.canVisible());
        GridData gd = new GridData(SWT.LEFT, SWT.CENTER, false, false);
        label.setLayoutData(gd);

        return label;

    } //createEditorLabel

    /**
     * Plain caption showing the given sample-format text, left-aligned and not grabbing space.
     */
    public static Label createEditorSampleLabel(Composite composite, String sampleFormat)
    {

        Label label = new Label(composite, SWT.SHADOW_IN);
        label.setFont(Font.getFontRegistry().get(Font.LABEL_9));
        label.setText(sampleFormat);

        GridData gridData = new GridData();
        gridData.grabExcessHorizontalSpace = false;
        gridData.horizontalAlignment = SWT.LEFT;
        label.setLayoutData(gridData);


        return label;

    }


    /**
     *
     * @param scrolledForm
     * @param field
     *
     * @return Label for ViewFilter
     */

    public static Label createViewFilterLabel(ScrolledForm scrolledForm, Field field)
    {

        Label label = new Label(scrolledForm.getBody(), SWT.BEGINNING | SWT.SHADOW_IN);
        label.setFont(Font.getFontRegistry().get(Font.LABEL_9));
        label.setText(field.getLabel());
        // Both setData calls use the key "fieldId", so the second call replaces the first and the
        // stored value is the bare field id.
        label.setData("fieldId", "Label" + field.getId());
        label.setData("fieldId", field.getId());

        GridData gridData = new GridData();
        gridData.grabExcessHorizontalSpace = false;
        gridData.horizontalAlignment = SWT.LEFT;
        label.setLayoutData(gridData);

        return label;
    }

    /**
     *
     * @param scrolledForm
     */

    public static void createViewFilterFillerLabel(ScrolledForm scrolledForm)
    {
        createViewFilterFillerLabel(scrolledForm, "FILLER");
    }


    /**
     *
     * @param scrolledForm
     * @param fieldIdFiller
     *
     * @return Label for ViewFilter
     */

    public static Label createViewFilterFillerLabel(ScrolledForm scrolledForm, String fieldIdFiller)
    {

        // White spacer with a 5-pixel width hint. It is tagged under "fieldId" with the given id,
        // which is "FILLER" when made through the one-argument overload.
        Label label = new Label(scrolledForm.getBody(), SWT.BEGINNING | SWT.WRAP);
        label.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
        label.setData("fieldId", fieldIdFiller);

        GridData gridData = new GridData();
        gridData.grabExcessHorizontalSpace = false;
        gridData.horizontalAlignment = SWT.LEFT;
        gridData.widthHint = 5;
        gridData.minimumWidth = 5;
        label.setLayoutData(gridData);

        return label;
    }

    /**
     * A icon image label as a Date picker
     *
     * @param parent
     * @param field
     * @param text
     * @param format
     * @return
     */
    public static Label createDatePicker(Composite parent, Field field, Text text, String format)
    {

        Label label = new Label(parent, SWT.SHADOW_OUT);
        label.setText("");
        // The icon is disabled when the field cannot be edited. Mouse events go to a
        // CalendarMouseAdapter bound to the given Text and format.
        label.setEnabled(field.canEdit());
        label.setToolTipText(field.getLabel() + " / " + field.getId());
        // The calendar icon is the shared image of MdConstants, so no new image is made per call.
        label.setImage(calculatorImage);
        CalendarMouseAdapter mouseAdapter = new CalendarMouseAdapter(text, format);
        label.addMouseListener(mouseAdapter);

        GridData gridData = new GridData();
        gridData.horizontalAlignment = SWT.LEFT;
        label.setLayoutData(gridData);

        return label;
    }

    /**
     * An icon image label with a tool tip
     *
     * @param parent
     * @param imageObject might be a filename for the image or a ImageDescriptor
     * @param toolTipText
     * @return
     */
    public static Label createImageLabel(Composite parent, Object imageObject, String toolTipText)
    {

        Label label = new Label(parent, SWT.SHADOW_OUT);
        label.setText("");
        label.setEnabled(true);
        label.setToolTipText(toolTipText);

        ImageDescriptor imageDescriptor = null;
        // imageObject must be either an ImageDescriptor or a String, which is resolved through
        // MdPlugin.getImageDescriptor. Any other type fails the cast.
        if (imageObject instanceof ImageDescriptor)
        {
            imageDescriptor = (ImageDescriptor) imageObject;
        }
        else
        {
            imageDescriptor = MdPlugin.getImageDescriptor((String) imageObject);
        }
        // createImage makes a new image for each label, and that image is owned by the label. The
        // dispose listener frees it when the label is disposed. Without the listener, each image
        // label would keep holding its OS image after the label is gone.
        final Image image = imageDescriptor.createImage();
        label.setImage(image);
        label.addDisposeListener(new DisposeListener()
        {
            public void widgetDisposed(DisposeEvent e)
            {
                image.dispose();
            }
        });

        GridData gridData = new GridData();
        gridData.horizontalAlignment = SWT.RIGHT;
        label.setLayoutData(gridData);

        return label;
    }

    public static Text createViewTableLabel(Composite parent, int numColumns)
    {
        // -1 stands for no colour given, which selects the system info background below.
        return createViewTableLabel(parent, numColumns, -1);
    }

    public static Text createViewTableLabel(Composite parent, int numColumns, int backgroundColor)
    {


        // A read-only, bordered single-line Text used as a caption bar that fills numColumns
        // cells. backgroundColor is an SWT system colour constant, and any negative value selects
        // SWT.COLOR_INFO_BACKGROUND.
        Text textLabel = new Text(parent, SWT.SINGLE | SWT.BORDER | SWT.READ_ONLY);

        if (backgroundColor >= 0)
        {
            textLabel.setBackground(SWTResourceManager.getColor(backgroundColor));
        }
        else
        {
            textLabel.setBackground(SWTResourceManager.getColor(SWT.COLOR_INFO_BACKGROUND));
        }
        textLabel.setFont(Font.getFontRegistry().get(Font.LABEL_9));

        GridData gd = new GridData();
        gd.horizontalSpan = numColumns;
        gd.grabExcessHorizontalSpace = true;
        gd.horizontalAlignment = SWT.FILL;

        textLabel.setLayoutData(gd);


        return textLabel;
    }

    /**
     * This is the value label for a ReadOnly CADialog field
     **/
    public static Label createTextLabel(Composite parent, Field field, String screenValue, Color backgroundColor)
    {
        return createLabel(parent, field, screenValue, true, backgroundColor, 1, false);
    }


    public static Label createLabel(Composite parent, Field field, int colspan)
    {
        // Both overloads build the caption branch (isText false) with no background, using the
        // given span or a single column.
        return createLabel(parent, field, null, false, null, colspan, false);
    }

    public static Label createLabel(Composite parent, Field field)
    {
        return createLabel(parent, field, null, false, null, 1, false);
    }

    public static Label createLabel(Composite parent, Field field, String screenValue, boolean isText, Color backgroundColor, int colspan, boolean isFilterLabel)
    {

        Label label = null;
        GridData gd = null;

        // The branches are tried in order: filter label, null field, caption, value. Because
        // isFilterLabel is checked before the null test, a filter label needs a non-null field.
        if (isFilterLabel)
        {
            label = new Label(parent, SWT.BEGINNING | SWT.WRAP);
            label.setFont(Font.getFontRegistry().get(Font.LABEL_9));
            label.setText(field.getLabel());

            gd = new GridData();
            gd.grabExcessHorizontalSpace = true;
            gd.horizontalAlignment = SWT.FILL;


            String fieldValue = field.getValue();
            if ("0".equals(fieldValue))
            {
                fieldValue = "";
            }
            label.setData("fieldId", field.getId());
        }
        else if (field == null)
        {
            //Render empty Label field!
            label = new Label(parent, SWT.WRAP | SWT.SHADOW_IN);
            // A null field gives an empty label that fills its cell. No visibility is applied to
            // it below.
            gd = new GridData(SWT.FILL, SWT.FILL, true, false);
            label.setText("");
        }
        else if (!isText)
        {

            //Label (non editable dialog field)
            label = new Label(parent, SWT.LEFT | SWT.WRAP | SWT.BEGINNING);

            if (field.isMandatory())
            {

                label.setFont(Font.getFontRegistry().get(Font.LABEL_9));
                label.setForeground(SWTResourceManager.getColor(SWT.COLOR_RED));
                label.setText(field.getLabel() + "*");

            }
            else
            {
                label.setFont(Font.getFontRegistry().get(Font.LABEL_9));
                label.setText(field.getLabel());
            }

            // The caption grabs horizontal space, so GridLayout honours its 120-pixel minimum
            // width. Its span is colspan.
            gd = new GridData();
            gd.grabExcessHorizontalSpace = true;
            gd.horizontalAlignment = SWT.LEFT;
            gd.horizontalSpan = colspan;
            gd.minimumWidth = 120;

        }
        else
        {

            label = new Label(parent, SWT.LEFT | SWT.WRAP | SWT.BEGINNING);
            label.setFont(Font.getFontRegistry().get(Font.LABEL_9));
            label.setText(field.getLabel());

            // The value branch ignores colspan. It always takes one cell, with a 10-pixel indent
            // and top alignment.
            gd = new GridData(SWT.LEFT, SWT.TOP, false, false);
            gd.horizontalIndent = 10;

            // The text is chosen in this order: a given screenValue, then a mask for ids
            // containing "password", then the raw value. For example, id "userpassword" with no
            // screenValue shows twenty asterisks. Id "Password" does not match, because contains
            // is case-sensitive, so it shows its value.
            if (screenValue != null)
            {

                label.setText(screenValue);

            }
            else if (field.getId().contains("password"))
            {
                label.setText("********************");

            }
            else
            {
                label.setText(field.getValue());
            }
        }

        label.setLayoutData(gd);
        // A null background leaves the default colour.
        if (backgroundColor != null)
        {

            label.setBackground(backgroundColor);
        }
        if (field != null)
        {
            label.setVisible(field.canVisible());
        }
        return label;
    }

    /**
     * This is the Attribute Name/Label for a ReadOnly CADialog field
     **/
    public static Label createDetailLabel(Composite parent, int numColumns, String labelText)
    {

        return createLabel(parent, numColumns, labelText);
    }

    /**
     * This is the Attribute Name/Label for a ReadOnly CADialog field
     **/
    public static Label createDetailLabel(Composite parent, String labelText)
    {

        return createLabel(parent, 1, labelText);
    }

    /**
     * This is the empty Label for EditTableViewer
     **/
    public static Label createTableLabel(Composite parent, int numColumns)
    {

        return createLabel(parent, numColumns, "");
    }

    public static Label createLabel(Composite parent, int numColumns, String labelText)
    {

        // Framed, info-coloured label that fills one row across numColumns cells.
        // createDetailLabel and createTableLabel both go through it, the latter with empty text.
        Label label = new Label(parent, SWT.WRAP | SWT.BORDER);
        label.setBackground(SWTResourceManager.getColor(SWT.COLOR_INFO_BACKGROUND));
        label.setFont(Font.getFontRegistry().get(Font.LABEL_9));
        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false, numColumns, 1);
        label.setLayoutData(gd);
        label.setText(labelText);

        return label;
    }

    public static Label createLabelNew(Composite parent, int numColumns, String labelText)
    {

        // A lighter variant with no border or background and the LABEL_10 font. It is left- and
        // top-aligned, does not fill, and spans numColumns cells.
        Label label = new Label(parent, SWT.WRAP);
        label.setFont(Font.getFontRegistry().get(Font.LABEL_10));
        GridData gd = new GridData(SWT.LEFT, SWT.TOP, false, false, numColumns, 1);
        label.setLayoutData(gd);
        label.setText(labelText);

        return label;
    }

    public static Label createErrorLabel(Composite parent, int numColumns)
    {

        Label errorLabel = new Label(parent, SWT.NONE);
        // Tagged with an empty "ERROR" data entry. It starts hidden, with a red background and the
        // EXCEPTION_9 font, and fills its row across numColumns cells.
        errorLabel.setData("ERROR", "");

        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);
        gd.horizontalSpan = numColumns;
        errorLabel.setLayoutData(gd);
        errorLabel.setBackground(SWTResourceManager.getColor(SWT.COLOR_RED));
        errorLabel.setFont(Font.getFontRegistry().get(Font.EXCEPTION_9));
        errorLabel.setVisible(false);

        return errorLabel;
    }

    /**
     * @param parent
     * @return a filler (empty) Label
     */
    public static Label createFillerDetailLabel(Composite parent, Color backgroundColor)
    {

        Label label = new Label(parent, SWT.LEFT);
        // The background is set even when null, which in SWT restores the default colour;
        // createFillerLabel skips the call instead. Neither method sets layout data, so the parent
        // layout's defaults apply.
        label.setBackground(backgroundColor);
        label.setText("");
        return label;
    }

    /**
     * @param parent
     * @return a filler (empty) Label
     */
    public static Label createFillerLabel(Composite parent, Color backgroundColor)
    {

        Label label = new Label(parent, SWT.LEFT);
        if (backgroundColor != null)
            label.setBackground(backgroundColor);
        label.setText("");
        return label;
    }

    /**
     * @param parent
     * @return a filler (empty) grey Label
     */
    public static Label createFillerLabelGrey(Composite parent)
    {

        // Sets no colour. It only takes the remaining width of its row, aligned to the top.
        Label label = new Label(parent, SWT.LEFT);
        label.setText("");

        GridData gd = new GridData();
        gd.grabExcessHorizontalSpace = true;
        gd.grabExcessVerticalSpace = false;
        gd.horizontalAlignment = SWT.FILL;
        gd.verticalAlignment = SWT.TOP;
        label.setLayoutData(gd);

        return label;
    }

    /**
     * @param parent
     * @return a Label showing the sample format of the field
     */
    public static Label createDialogSampleFormatLabel(Composite parent, Field field, Integer sessionId)
    {

        Label label = new Label(parent, SWT.LEFT);
        // The text comes from field.getSampleFormat for the session. The 100-pixel minimum takes
        // effect because the cell grabs horizontal space.
        label.setText(field.getSampleFormat(sessionId));

        GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
        gd.minimumWidth = 100;
        label.setLayoutData(gd);

        return label;
    }

    /**
     * @param parent
     * @return a filler (empty) grey Extended Label
     */
    public static Label createFillerLabel1(Composite parent)
    {

        Label label = new Label(parent, SWT.LEFT);
        label.setText("");

        // Empty spacer that grabs horizontal space, with a 400-pixel minimum width and 2-pixel
        // indents.
        GridData gd = new GridData();
        gd.grabExcessHorizontalSpace = true;
        gd.grabExcessVerticalSpace = false;
        gd.horizontalAlignment = SWT.HORIZONTAL;
        gd.horizontalIndent = 2;
        gd.minimumWidth = 400;
        gd.verticalAlignment = GridData.CENTER;
        gd.verticalIndent = 2;
        label.setLayoutData(gd);

        return label;
    }

    /**
     * @param parent
     * @return a filler (empty) grey Extended Label
     */
    public static Label createFillerLabel2(Composite parent)
    {

        Label label = new Label(parent, SWT.LEFT);
        label.setText("");

        // Same spacer as createFillerLabel1 except for its 100-pixel minimum width.
        GridData gd = new GridData();
        gd.grabExcessHorizontalSpace = true;
        gd.grabExcessVerticalSpace = false;
        gd.horizontalAlignment = SWT.HORIZONTAL;
        gd.horizontalIndent = 2;
        gd.minimumWidth = 100;
        gd.verticalAlignment = GridData.CENTER;
        gd.verticalIndent = 2;
        label.setLayoutData(gd);

        return label;
    }





} //class
