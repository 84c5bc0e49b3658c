/*
 * Picks the icon for each cell of the installation history tooltip table. For IH rows, column 0
 * uses rfpDescriptor, and other columns ask doImageLookup about the column's field, which answers
 * "true", "false" or an icon name. Anything still unresolved falls back to getIconDescriptor, and
 * resolved descriptors go through the shared g_imageCache. Elements that are not IH are handled by
 * MdObjectLabelProviderTooltip.
 */
package com.md.mdcms.views.provider;

import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IH;
import com.md.mdcms.model.IModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

public class MdIHLabelProviderTooltip extends MdObjectLabelProviderTooltip 
{
	private static Logger LOG = LogManager.getLogger(MdIHLabelProviderTooltip.class);
	
	/**
	 * This method returns the icon for the columns
	 */
	public Image getImage(Object element)
	{
		ImageDescriptor descriptor = null;
		Image image = null;
		
		String sRequestCode = null;
		IModel model = null;
		Field field = null;

		if (element instanceof IH)
		{
			if (g_columnIndex == 0)
			{
				if (g_columnIndex == 0)
				{
					descriptor = rfpDescriptor;
				}
			}
			else
			{
				model = (IModel)element;
				field = model.getField(g_columnIndex);
				String fieldType = null;

				if(field != null)
				{
					sRequestCode = field.getId();				
					String sImageName = doImageLookup(model, sRequestCode);
					// "true" means the icon depends on the field: the link image for a type "I"
					// field whose row has URLLNK filled, the edit icon for status fields, and
					// otherwise the fallback below.
					if (sImageName.equals("true"))
					{
						sImageName = sRequestCode;
						fieldType = field.getType();
						if( fieldType != null && "I".equals(fieldType))
						{
							String sURLLNK = model.getFieldValue("URLLNK");
							if(sURLLNK != null && !sURLLNK.equals(""))
							{
								// This sets the image directly; the descriptor stays null and
								// the fallback below keeps it.
								image = urlImage;
							}
						}
						else if ( STATUS_FIELD_NAMES.contains(field.getId()) )
						{
							descriptor = editDescriptor;
						}
					}
					else if (sImageName.equals("false"))
					{
						//Proper color image will be retrieved in the IF-block at the end of this method
					}
					else
					{
						//Lookup correct image in icons folder
						sImageName = sImageName.toLowerCase();
						// Any other answer is an icon name; for example "ABC" becomes
						// "icons/abc.gif". When that icon is missing, the field's own image path
						// under icons is tried.
						descriptor = MdPlugin.getImageDescriptor("icons/"+sImageName+".gif");

						if (descriptor == null)
						{
							MdLog.logInfo(LOG,"image for requestcode: "+sImageName+" not found!");
							descriptor = MdPlugin.getImageDescriptor("icons/"+field.getImage());
							if (descriptor == null)
							{
								MdLog.logInfo(LOG,"image for image: "+field.getImage()+" not found!");
							}
						}
					}
				}
			}
			
			if (descriptor == null && image == null)
			{
				// Reached from column 0 only when rfpDescriptor is null, and then model and field
				// are still null here.
				descriptor = getIconDescriptor(model, field);
			}
			
			if (descriptor != null)
			{
				image = g_imageCache.get(descriptor);
				if (image == null)
				{
					image = descriptor.createImage();
					g_imageCache.put(descriptor, image);
				}
			}
			
			return image;
		}
		else
		{
			return super.getImage(element);
		}
	}
	
	public void dispose()
	{
		super.dispose();
	}
	
	public Color getBackground(Object p_element)
	{
		return super.getBackground(p_element);
	}
}
