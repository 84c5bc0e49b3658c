/*
 * Supplies the cell text and icons for the compare-with-branch dialog's grid, choosing by each
 * cell's field id. getColumnText blanks the RESSTS cell so that only its icon appears.
 * getColumnImage maps VIEWRFP, EDITRFP, VIEWBRN, COMPARE and RESSTS to inherited image descriptors
 * and hands any other field to the superclass. Each icon is made from its descriptor on first use
 * and then reused from g_imageCache.
 */
package com.md.mdcms.dialogs.provider;

import com.md.mdcms.MdConstants;
import com.md.mdcms.MdLog;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IModel;
import com.md.mdcms.views.provider.IMdTableLabelProvider;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.IFontProvider;
import org.eclipse.swt.graphics.Image;

public class CompareRFPWithBranchDialogLabelProvider extends MdGridDialogLabelProvider
       implements IMdTableLabelProvider, IFontProvider, IColorProvider, MdConstants
{
    private int g_currColIndex = -1;
    
    public CompareRFPWithBranchDialogLabelProvider(Integer sessionId)
    {
        super(sessionId);
    }

    @Override
    public String getColumnText(Object element, int columnIndex) 
    {
    	g_currColIndex = columnIndex;
    	// The element must be an IModel; any other type throws ClassCastException here, and this
    	// method does not catch it.
    	IModel model = (IModel) element;
    	Field field = model.getField(columnIndex);
    	String fieldID = field.getId();
    	
    	// The results column shows only an image
    	if (fieldID.equals("RESSTS"))
    	{
    		return null;
    	}
        return super.getColumnText(element, columnIndex);
    }
    
    @Override
    public Image getColumnImage(Object element, int columnIndex)
    {
        ImageDescriptor descriptor = null;
        Image image = null;
        try {
            IModel model = (IModel) element;
            Field field = model.getField(columnIndex);

            field.getType();
            String fieldID = field.getId();
            
            // A null visible attribute counts as visible. Any value other than "true" (ignoring
            // case) leaves the descriptor null, so null is returned without asking the superclass.
            boolean isVisible = field.getVisible() == null || Boolean.parseBoolean(field.getVisible());
            if (isVisible)
            {
                if (fieldID.equals("VIEWRFP"))
                {
                	descriptor = viewDescriptor;
                } 
                else if (fieldID.equals("EDITRFP"))
                {
                	descriptor = editDescriptor;
                }
                else if (fieldID.equals("VIEWBRN"))
                {
                	// The branch view icon appears only when the row's BRNFIL value is non-null
                	// and non-empty; otherwise the cell has no image.
                	String branchFile = model.getFieldValue("BRNFIL");
                	if (branchFile != null && !branchFile.equals(""))
                	{
                		descriptor = viewDescriptor;
                	}
                }
                else if (fieldID.equals("COMPARE"))
                {
                	descriptor = compareDescriptor;
                }
            	else if (fieldID.equals("RESSTS"))
                {
            		String value = field.getValue();
            		// A value such as "R1" shows the selected checkbox and any other value shows
            		// the cleared one. A null value throws and ends in the catch below.
            		if (value.startsWith("R"))
            		{
            			descriptor = checkboxSelectedDescriptor;
            		} else {
            			descriptor = checkboxClearedDescriptor;
            		}
                }
                else
                {
                    return super.getColumnImage(element, columnIndex);
                }   
            }

            if (descriptor != null)
            {
                // The cache is keyed by descriptor, so each distinct icon is created once and
                // shared by every row that shows it.
                image = g_imageCache.get(descriptor);
                if (image == null)
                {
                    image = descriptor.createImage();
                    g_imageCache.put(descriptor, image);
                }
            }

            return image;
        } catch (Exception e) {
            MdLog.logInfo(e.getStackTrace().toString());
            return null;
        }
    }
 }
