/*
 * Supplies the text, checkbox image, colors and font for each cell of a request source grid whose
 * rows are models. Column text comes from the inherited list-view logic, except that checkbox
 * columns among the leading select-field columns show their own label. Colors and font depend on
 * whether a row holds any field named in RequestObject_Source.allSelectFieldList, and otherwise on
 * its ROWERR and ROWDONE flags. getColumnText records the column it was last asked for, and
 * getFont reads that index, so the font chosen for a row follows whichever column was rendered
 * just before.
 */
package com.md.mdcms.dialogs.provider;

import com.md.mdcms.MdConstants;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Model;
import com.md.mdcms.model.RequestObject_Source;
import com.md.mdcms.views.provider.IMdTableLabelProvider;
import com.md.mdcms.views.provider.MdListViewLabelProvider;

import java.util.Iterator;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.IFontProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 *
 * The RequestSourceDialogLabelProvider is responsible for adaption of
 * the views data and presentation.
 * 
 */
public class MdRequestSourceDialogLabelProvider extends MdListViewLabelProvider
implements IMdTableLabelProvider, IFontProvider, IColorProvider, MdConstants {

    /**
     * Column index of the most recent getColumnText call. It is -1 until then, which is below any
     * list size, so getFont applies its row check even before any text has been asked for.
     */
    private int g_currColIndex = -1;

    
    /** 
     * RequestSourceDialogLabelProvider constructor
     * 
     * @param sessionId The current session ID. 
     */
    public MdRequestSourceDialogLabelProvider(Integer sessionId) {
        // Stores the session ID in the inherited field; this class does not read it again itself.
        this.g_sessionId = sessionId;
    }

    
    @Override
    public String getColumnText(Object element, int columnIndex) {

        // Recorded before any early return, so getFont sees the column even for error or
        // wrong-type rows.
        g_currColIndex = columnIndex;

        String returnText = null;

        if (element instanceof RequestObject_Source) {

            returnText = super.getColumnText(element, columnIndex);
            // The match ignores case, so "error" or "Error" also shows as a blank cell.
            if (returnText != null && returnText.equalsIgnoreCase("ERROR")) {
                /*
                 * Avoid showing raw error data; return an empty string instead
                 */
                return "";
            }
            // Only the leading columns, one per select field name, get the checkbox label
            // treatment. With three names, columns 0 to 2 are checked and column 3 keeps the
            // inherited text.
            if (columnIndex < RequestObject_Source.allSelectFieldList.size()) {
                IModel model = (Model) element;
                Field field = model.getField(columnIndex);
                
                if (field != null) {
                    // A checkbox field labelled "Select" with a non-empty tooltip shows "Select".
                    // A null or empty label or tooltip falls through to the inherited text below.
                    if (field.getType().equals("B")) {
                        // Checkbox columns show their label when both label
                        // and tooltip are set.
                        
                        if (field.getLabel() != null) {
                            if (field.getTooltip() != null) {
                                if (!field.getTooltip().equals("")) {
                                    if (!field.getLabel().equals("")) {
                                        return field.getLabel();
                                    }
                                }
                            }
                        }
                        
                        // no tooltip set, e.g. when no checkbox is drawn
                        // so just ignore the column
                    }
                } else {
                    // Gives the same result as falling through: a missing field leaves the
                    // inherited text.
                    return returnText;
                }
            }
        } else {
            MdLog.logInfo("Not the right object in request "
                        + "related object list" + element.getClass().getName());
            // Rows of any other type show a marker with their simple class name, so the mismatch
            // is visible in the grid.
            returnText = "wO: " + element.getClass().getSimpleName();
        }
        
        return returnText;
    }
    
    @Override
    public Image getColumnImage(Object element, int columnIndex) {

        ImageDescriptor descriptor = null;
        Image image = null;

        try {
            IModel model = (IModel) element;
    
            Field field = model.getField(columnIndex);
            String fieldType = field.getType();
            // A null visibility counts as visible. Any other text is visible only when it parses
            // as true, so "yes" hides the image.
            boolean visible  = field.getVisible() == null ? true : Boolean.parseBoolean(field.getVisible());
            
            if (visible) {
                // Add image to checkbox
                if ("B".equals(fieldType)) {
                    descriptor = MdPlugin.getImageDescriptor(field.getCheckboxImagePath());
                } 
            }
            
            if (descriptor != null) {
                // Images are shared per descriptor, so each checkbox image file is created once.
                image = g_imageCache.get(descriptor);
                if (image == null) {
                    image = descriptor.createImage();
                    g_imageCache.put(descriptor, image);
                }
            }
        } catch (Exception e) {
            MdLog.logInfo(e.getStackTrace().toString());
            // Any failure gives a cell with no image, such as a row that is not an IModel or has
            // no field at this column.
            return null;
        }

        return image;
    }
    
    public Color getBackground(Object obj) {
        try {
            IModel model = (Model) obj;
            
            // prepare field name and field
            Field field = null;
            Iterator<String> it = RequestObject_Source.allSelectFieldList.iterator();
            String fieldName = null;
            
            // Stops at the first select field name the row holds; only whether one exists matters.
            while (it.hasNext() && field == null) {
                fieldName = it.next();
                field = model.getFieldsField(fieldName);
            } 
            
            /*
             * A row holding one of the select fields is highlighted.
             */
            if (field != null) {
                return SWTResourceManager.getColor(SWT.COLOR_TITLE_BACKGROUND);
            }
            
            // ROWERR is checked first, so a row flagged both ways gets the error color. Errors in
            // the lookup are swallowed and the default color is used.
            if (model.isFieldValue("ROWERR")) {
                return SWTResourceManager.getColor(SWT.COLOR_WIDGET_HIGHLIGHT_SHADOW);
            } else if (model.isFieldValue("ROWDONE")) {
                return SWTResourceManager.getColor(SWT.COLOR_GRAY);
            }
        } catch (Exception e) {
        }
        
        return null;
    }
    
    public Color getForeground(Object obj) {
        try {
            IModel model = (Model) obj;
            
            Field field = null;
            Iterator<String> it = RequestObject_Source.allSelectFieldList.iterator();
            String fieldName = null;
            
            while (it.hasNext() && field == null) {
                fieldName = it.next();
                field = model.getFieldsField(fieldName);
            } 
            
            /*
             * A row holding one of the select fields is highlighted.
             */
            if (field != null) {
                return SWTResourceManager.getColor(SWT.COLOR_BLACK); 
            }
    
            if (model.isFieldValue("ROWERR")) {
                return SWTResourceManager.getColor(SWT.COLOR_RED);
            } else if (model.isFieldValue("ROWDONE")) {
                return SWTResourceManager.getColor(SWT.COLOR_BLACK);
            }
        } catch (Exception e) {
        }
        
        return null;
    }
    
    public Font getFont(Object obj) {
        
        // Relies on getColumnText having just run. The bold font is chosen only while the last
        // rendered column is one of the select-field columns.
        if (g_currColIndex < RequestObject_Source.allSelectFieldList.size()) {
            try {
                IModel model = (Model) obj;
                
                // prepare field name and field
                Field field = null;
                Iterator<String> it = RequestObject_Source.allSelectFieldList.iterator();
                String fieldName = null;
                
                while (it.hasNext() && field == null) {
                    fieldName = it.next();
                    field = model.getFieldsField(fieldName);
                } 
                
                /*
                 * A row holding one of the select fields is shown in bold.
                 */
                if (field != null) {
                    return SWTResourceManager.getFont("Arial", 10, SWT.BOLD, false, false);
                }
            } catch (Exception e) {
            }
        }

        return null;
    }
}
