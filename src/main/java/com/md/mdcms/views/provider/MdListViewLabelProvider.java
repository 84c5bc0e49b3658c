/*
 * Turns each row model into cell text, cell images and row colours for a table. getColumnText
 * formats a cell according to its field's type code. getColumnImage picks an icon by model class,
 * column and field, creates each Image once from its descriptor and caches it until dispose
 * releases it. The session id from the constructor or setSessionId is passed to drop-down and
 * date/time lookups. getColumnText stores the last column index it was asked for, and
 * getBackground reads that stored index, so a background colour depends on which cell was labelled
 * last.
 */
package com.md.mdcms.views.provider;

import com.md.mdcms.DateTimeUtil;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.MdStore;
import com.md.mdcms.model.AttributeScript;
import com.md.mdcms.model.AzureStatusMapping;
import com.md.mdcms.model.AzureUserMapping;
import com.md.mdcms.model.FTPLog;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.MdObject;
import com.md.mdcms.model.MdObject_M;
import com.md.mdcms.model.Model;
import com.md.mdcms.model.ObjectHistory;
import com.md.mdcms.model.ObjectScript;
import com.md.mdcms.model.RFPScript;
import com.md.mdcms.model.ReusableObjectScript;
import com.md.mdcms.model.SourceImportDefinition;
import com.md.mdcms.preferences.PreferenceHelper;
import com.md.mdcms.views.model.SelectItemData;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * The label provider class is responsible to provide the image, background and
 * content for the table fields/columns. It's generate also the image cash to
 * get the best performance from the application. It's also generate a
 * format for numeric fields.
 * 
 */
public class MdListViewLabelProvider extends LabelProvider
        implements IMdTableLabelProvider
{
    /**
     * Used only by getIconDescriptor; the other methods log through MdLog.
     */
    protected static Logger LOG = LogManager.getLogger(MdListViewLabelProvider.class);

    /**
     * Keyed by descriptor, so each icon is created once. The provider owns these images and
     * disposes them in dispose.
     */
    protected Map<ImageDescriptor, Image> g_imageCache = new HashMap<ImageDescriptor, Image>(11);
    /**
     * Stays null under the no-argument constructor until setSessionId is called.
     */
    protected Integer g_sessionId;

    /**
     * Groups digits by thousands and keeps at most three fraction digits, e.g. 1234567.8912
     * formats as 1,234,567.891.
     */
    protected DecimalFormat g_decFormat1000 = new DecimalFormat("###,###,###,###,###.###");
    /** Integer, which contains the current index of the column for the better access for all method which are use it. */
    protected int g_columnIndex = 0;

    public MdListViewLabelProvider()
    {

    }

    /**
     * @param sessionId
     */
    public MdListViewLabelProvider(Integer sessionId)
    {
        this.g_sessionId = sessionId;
    }

    /**
     * Returns the column text for the enter content of one field.
     */
    @Override
    public String getColumnText(Object element, int columnIndex)
    {
        String text = "";

        try
        {
            this.g_columnIndex = columnIndex;
            // The element must be a Model. Anything else throws ClassCastException, which the
            // catch below turns into the cell text "error".
            IModel mdo = (Model) element;

            Field field = mdo.getField(columnIndex);

            // A missing or hidden field gives an empty cell, not null.
            if (field == null)
                return "";

            String fieldId = field.getId();
            String fieldType = field.getType();
            String fieldValue = field.getValue();

            if (!field.canVisible())
            {
                return "";
            }

            if ("A".equals(fieldType)) // Alphanumerical
            {
                // Shows eight asterisks whatever the value's length, so the length is not visible.
                if (field.isPassword())
                {
                    return "********";
                }

                return fieldValue;
            }
            else if ("N".equals(fieldType))
            {
                return fieldValue;
            }
            else if ("L".equals(fieldType)) // DDLB
            {
                // An empty value is looked up as a single space, so a drop-down item keyed by " "
                // supplies the text for blank values.
                if ("".equals(fieldValue))
                {
                    fieldValue = " ";
                }
                String ddlValue = " ";

                SelectItemData sid = MdStore.getDdl(g_sessionId, field);
                // With custom values allowed, a value that has no item or an item with no display
                // text is shown as typed.
                if (sid != null && sid.isWithCustomValue())
                {
                    if (sid.getSelectItems().get(fieldValue) == null
                            || sid.getSelectItems().get(fieldValue)
                            .getDdlValue() == null)
                    {
                        ddlValue = fieldValue;
                    }
                    else
                    {
                        ddlValue = sid.getSelectItems().get(fieldValue)
                                .getDdlValue();
                    }
                }
                else
                {
                    // Without custom values, a null list or an absent item makes this chain throw,
                    // and the cell shows a message naming the field id and value instead.
                    try
                    {
                        ddlValue = sid.getSelectItems().get(fieldValue)
                                .getDdlValue();
                    }
                    catch (Exception e)
                    {
                        return "no DDL value for id:" + fieldId
                                + " / value: " + fieldValue;
                    }
                }

                // An item whose display text is null shows as a single space.
                if (ddlValue != null)
                {
                    return ddlValue;
                }
                return " ";
            }
            else if ("D".equals(fieldType)) // Date
            {
                // Converts the stored date to the display format for this session.
                return DateTimeUtil.convertDateToExtern(fieldValue,
                        g_sessionId);

            }
            else if ("T".equals(fieldType)) // Time
            {
                // Takes the whole field rather than only its value.
                return DateTimeUtil.convertTimeToExtern(field, g_sessionId);
            }
            else if ("B".equals(fieldType)) // Boolean
            {
                // Boolean cells have no text; the checkbox image from getColumnImage shows the
                // value.
                return null;
            }

            // Type codes not handled above show the raw value.
            return fieldValue;
        }
        catch (Exception e)
        {
            MdLog.logError(
                    "columnText lookup " + element.getClass().getSimpleName(),
                    e);
            // Any failure is logged with the element's class name and the cell reads "error".
            text = "error";
        }

        return text;
    }

    /**
     * Returns the image for the enter content of one field.
     */
    public Image getColumnImage(Object element, int columnIndex)
    {
        ImageDescriptor descriptor = null;
        Image img = null;

        try
        {
            // The checks below run in order and each match overwrites descriptor, so the last
            // match wins. For example, a Boolean field of an MdObject in column 0 ends with the
            // checkbox image, not the folder or mapped icon.
            IModel mdo = (Model) element;

            Field fd = mdo.getField(columnIndex);
            if (fd == null)
                return null;

            String fdTyp = fd.getType();

            if (!fd.canVisible())
                return null;

            if (columnIndex == 0)
            {
                descriptor = mdo.getFolderDescriptor();
            }

            // If MDBSTS has no value, equals throws and the catch below shows no image.
            if (mdo instanceof SourceImportDefinition && columnIndex == 3 && mdo.getFieldValue("MDBSTS").equals("B"))
            {
                descriptor = viewDescriptor;
            }

            // FTP-Log error messages
            if (mdo instanceof FTPLog && columnIndex == 0 && mdo.isFieldValue("LOGERR"))
            {
                descriptor = MdPlugin.getImageDescriptor("icons/message_error.gif");
            }

            if (mdo instanceof MdObject_M && columnIndex == 1 && mdo.getFieldValue("CNFTYP").equals("SRC"))
            {
                descriptor = compareDescriptor;
            }

            if (mdo instanceof AttributeScript || mdo instanceof RFPScript || mdo instanceof ObjectScript || mdo instanceof ReusableObjectScript)
            {
                if (fd.getId().equals("MSSCRV"))
                {
                    descriptor = viewDescriptor;
                }
            }

            // For these models every visible column takes its icon from the field-id map. This
            // replaces the folder icon in column 0 even when the map lookup yields null.
            if (mdo instanceof MdObject || mdo instanceof ObjectHistory)
            {
                descriptor = getIconDescriptor(fd);
            }

            if (mdo instanceof AzureUserMapping)
            {
                if (fd.isHasError())
                {
                    descriptor = errorDescriptor;
                }
            }

            // The exception column shows the edit icon only when the row's MDSTAT field exists and
            // is editable.
            if (mdo instanceof AzureStatusMapping && fd.getId().equals("MDEXCP"))
            {
                Field stateField = mdo.getFieldsField("MDSTAT");
                if (stateField != null)
                {
                    if (stateField.canEdit())
                    {
                        descriptor = editDescriptor;
                    }
                }
            }

            if ("B".equals(fdTyp)) // Boolean
            {
                // The field supplies the path of its checked or unchecked image.
                descriptor = MdPlugin.getImageDescriptor(fd.getCheckboxImagePath());
            }

            if (descriptor == null)
            {
                return null;
            }

            // obtain the cached image corresponding to the descriptor
            img = g_imageCache.get(descriptor);
            if (img != null)
            {
                return img;
            }

            // When creation yields null, nothing is cached, so creation is tried again on the next
            // call.
            img = descriptor.createImage();
            if (img == null)
            {
                return null;
            }
            this.g_imageCache.put(descriptor, img);
        }
        catch (Exception e)
        {
            MdLog.logError(e);
            return null;
        }
        return img;
    }

    @Override
    public void dispose()
    {
        // Frees the resources held by every cached image and then empties the map, so later calls
        // create images afresh.
        for (Image image : g_imageCache.values())
        {
            image.dispose();
        }
        g_imageCache.clear();
        super.dispose();
    }

    @Override
    public void setSessionId(Integer sessionId)
    {
        // Affects only later lookups; cached images are kept.
        this.g_sessionId = sessionId;
    }

    public Color getBackground(Object obj)
    {
        try
        {
            IModel mdo = (Model) obj;
            // A row flagged ROWERR gets a grey background across all its cells, and red text in
            // getForeground.
            if (mdo.isFieldValue("ROWERR"))
            {
                return SWTResourceManager.getColor(SWT.COLOR_WIDGET_LIGHT_SHADOW);
            }
            // Uses the column last passed to getColumnText, not a column argument, so the severity
            // colour applies only when that cell was in the SEVERITY column.
            Field field = mdo.getField(g_columnIndex);
            if (PreferenceHelper.isPreferenceOn("showSeverityColor")
                    && field != null
                    && field.getId().equals("SEVERITY"))
            {
                String fdValue = field.getValue();
                if (fdValue == null)
                    return null;
                // Thresholds are checked from the top: 35 gives red, 25 yellow, 12 green, and
                // anything below 10 gets the default colour.
                int sev = field.getIntValue();
                if (sev >= 30)
                    return SWTResourceManager.getColor(SWT.COLOR_RED);
                if (sev >= 20)
                    return SWTResourceManager.getColor(SWT.COLOR_YELLOW);
                if (sev >= 10)
                    return SWTResourceManager.getColor(SWT.COLOR_GREEN);
            }
        }
        catch (Exception e)
        {
            // Any failure, including a non-Model element, falls back to the default colour.
            return null;
        }
        return null;
    }

    public Color getForeground(Object obj)
    {
        try
        {
            IModel mdo = (Model) obj;
            if (mdo.isFieldValue("ROWERR"))
            {
                return SWTResourceManager.getColor(SWT.COLOR_RED);
            }
        }
        catch (Exception e)
        {
            return null;
        }
        return null;
    }

    /**
     * Returns the icon image for a confinguration type.
     * 
     * @param field
     *        The FormFieldElement of the cnfTypField
     * @return
     */
    protected ImageDescriptor getIconDescriptor(Field field)
    {
        String id = null;

        // Hidden fields and fields without an id get no icon.
        if (field == null || !field.canVisible() || field.getId() == null)
        {
            return null;
        }

        id = field.getId();
        boolean loadDescriptor = true;

        // Fields in this set show no icon when their value is null, empty or "0".
        if (MdStore.fieldNameNoValueSuppressIcon.contains(id))
        {
            String value = field.getValue();
            if (value == null || value.equals("") || value.equals("0"))
                loadDescriptor = false;
        }

        if (loadDescriptor)
        {
            try
            {
                // The path is "icons/" plus the mapped name plus ".gif", e.g. a mapped name lock
                // gives icons/lock.gif.
                return MdPlugin.getImageDescriptor("icons/"
                        + MdStore.fieldNameToIconNameMap.get(id) + ".gif");
            }
            catch (Exception e)
            {
                LOG.error("loadDescriptor error id: " + id, e);
                return null;
            }
        }
        return null;
    }

    @Override
    public void setAllSelectFieldList(List<String> allSelectFieldList)
    {
    }

}
