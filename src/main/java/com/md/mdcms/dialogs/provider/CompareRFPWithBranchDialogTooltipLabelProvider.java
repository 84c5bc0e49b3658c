/*
 * Tooltip-capable variant of the compare-with-branch grid labels, with the same per-field rules as
 * the plain provider. Text is suppressed for the RESSTS result cell, which shows a checkbox icon
 * chosen from its value instead. The VIEWRFP, EDITRFP, VIEWBRN and COMPARE columns get fixed
 * icons, with VIEWBRN depending on the row's BRNFIL value. Other fields defer to
 * MdGridDialogTooltipLabelProvider. Created images are kept in the inherited g_imageCache and
 * reused.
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

public class CompareRFPWithBranchDialogTooltipLabelProvider extends MdGridDialogTooltipLabelProvider
	implements IMdTableLabelProvider, IFontProvider, IColorProvider, MdConstants
{
	private int currColIndex = -1;
	
	/**
	 * Relies on the superclass no-argument constructor, so no session id is passed on.
	 */
	public CompareRFPWithBranchDialogTooltipLabelProvider()
	{

	}
	
    public CompareRFPWithBranchDialogTooltipLabelProvider(Integer sessionId)
    {
        super(sessionId);
    }

    @Override
    public String getColumnText(Object element, int columnIndex) 
    {
    	currColIndex = columnIndex;
    	// A non-IModel element fails this cast with ClassCastException, which is not caught.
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
            
            // Visible when the attribute is null or parses as true. A hidden field returns null
            // rather than the superclass image.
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
                	// Only a row with a non-empty BRNFIL branch file gets a view icon in VIEWBRN;
                	// an empty or null value yields no image.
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
            		// A leading "R" selects the checked icon, for example "R" or "RUN", and
            		// anything else gets the cleared icon. A null value throws inside the try.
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
                // Each descriptor's image is built once on a cache miss and stored, so later rows
                // reuse the same Image.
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
