/*
 * Supplies column text and icons for the installation history tree, whose entries are IH, IHObject
 * and IHObjectHeader objects. Text for those three types comes from MdTreeLabelProvider, and any
 * other element is logged and labelled "wO: " plus its class name. Icons appear only in the first
 * column and are created once per descriptor in the shared g_imageCache.
 */
package com.md.mdcms.views.provider;

import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.model.IH;
import com.md.mdcms.model.IHObject;
import com.md.mdcms.model.IHObjectHeader;
import com.md.mdcms.model.IModel;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;

public class MdIHLabelProvider extends MdTreeLabelProvider
{
	public MdIHLabelProvider(Integer sessionId) 
	{
		super(sessionId);
	}
	public MdIHLabelProvider()
	{
		super();
	}
	/**
	 * This method returns the column entry for a specific row.
	 */
	public String getColumnText(Object p_obj, int p_iColumnIndex)
	{
		if (p_obj instanceof IH || p_obj instanceof IHObject || p_obj instanceof IHObjectHeader) 
		{
			return super.getColumnText(p_obj, p_iColumnIndex);
		}
		else
		{
			MdLog.logInfo("Not the right object in installation history list tree: "+p_obj.getClass().getName());
			return "wO: "+p_obj.getClass().getSimpleName();
		}
	}	
	
	public Image getColumnImage(Object p_obj, int p_iColumnIndex)
	{
		ImageDescriptor descriptor = null;
		Image image = null;
		
		// Only column 0 gets an icon; other columns, IHObjectHeader rows and other elements return
		// null, so no image is shown.
		if (p_iColumnIndex == 0)
		{
			if (p_obj instanceof IH)
			{
				descriptor = MdPlugin.getImageDescriptor("icons/writeout_co.gif");
			}
			else if (p_obj instanceof IHObject)
			{
				// An IHObject supplies its own descriptor through IModel, so each object can show
				// its own file or folder icon.
				IModel model = (IModel)p_obj;
				descriptor = model.getFileFolderDescriptor();
			}
			
			if (descriptor != null)
			{
				// The cache is keyed by descriptor, so rows sharing an icon reuse one Image
				// instead of allocating one per row.
				image = g_imageCache.get(descriptor);
				if (image == null)
				{
					image = descriptor.createImage();
					g_imageCache.put(descriptor, image);
				}
			}
		}
		return image;
	}

	public void addListener(ILabelProviderListener listener)
	{

	}
	public void removeListener(ILabelProviderListener listener)
	{
	}
	/**
	 * Returning false tells the viewer that no property change requires these labels to be
	 * updated.
	 */
	public boolean isLabelProperty(Object element, String property)
	{
		return false;
	}
	public void dispose()
	{
		super.dispose();
	}
	
	public Color getForeground(Object element)
	{
		return null;
	}
	
	public Font getFont(Object element)
	{
		return null;
	}
}
