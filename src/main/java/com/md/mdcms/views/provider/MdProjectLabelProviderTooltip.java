/*
 * Chooses the image for project rows by the column index in g_columnIndex and hands every other
 * element to the superclass. Column 0 shows the project image. For other columns, doImageLookup on
 * the column field's id returns "true", "false" or an image name, which selects the URL or edit
 * icon, no icon, or an icons/<name>.gif file. MMTCNT and LINKS columns fall back to icons from
 * MdStore's field-to-icon map. Created images are cached per descriptor.
 */
package com.md.mdcms.views.provider;

import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.MdStore;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Project;
import com.md.mdcms.preferences.PreferenceHelper;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

@SuppressWarnings("unchecked")
public class MdProjectLabelProviderTooltip extends MdObjectLabelProviderTooltip
{
	private static Logger	LOG	= LogManager.getLogger(MdProjectLabelProviderTooltip.class);

	@Override
	public Image getImage(Object element)
	{
		ImageDescriptor descriptor = null;
		Image image = null;
		if (element instanceof Project)
		{
			if (g_columnIndex == 0)
			{
				image = projectImage;
			} else
			{
				IModel currentObject = (IModel) element;
				Field field = currentObject.getField(g_columnIndex);
				String fieldType = null;

				if (field != null)
				{
					String id = field.getId();
					String imageName = doImageLookup(currentObject, id);
					if (imageName.equals("true"))
					{
						imageName = id;
						fieldType = field.getType();
						if (fieldType != null && "I".equals(fieldType))
						{
							String urllnkValue = currentObject.getFieldValue("URLLNK");
							if (urllnkValue != null && !urllnkValue.equals(""))
							{
								image = urlImage;
							}
						} else if (STATUS_FIELD_NAMES.contains(field.getId()) && !PreferenceHelper.isPreferenceOn("hideColumnSpecificIcons"))
						{
							descriptor = editDescriptor;
						}
					} else if (imageName.equals("false"))
					{
						// do nothing!
					} else
					{
						// A returned name is lower-cased into a path; for example "ABC" becomes
						// icons/abc.gif. If that file is missing, the field's own image under
						// icons/ is tried.
						imageName = imageName.toLowerCase();
						descriptor = MdPlugin.getImageDescriptor("icons/" + imageName + ".gif");
						if (descriptor == null)
						{
							MdLog.logInfo(LOG, "image for requestcode: " + imageName + " not found!");
							descriptor = MdPlugin.getImageDescriptor("icons/" + field.getImage());
							if (descriptor == null)
							{
								MdLog.logInfo(LOG, "image for image: " + field.getImage() + " not found!");
							}
						}
					}
					// check if field is specific
					if (id != null)
					{
						if (descriptor == null)
						{
							// MMTCNT and LINKS columns that have no descriptor yet use the icon
							// mapped for their id, unless column-specific icons are hidden.
							if (id.equals("MMTCNT") || id.equals("LINKS"))
							{
								if (!PreferenceHelper.isPreferenceOn("hideColumnSpecificIcons"))
								{
									descriptor = MdPlugin.getImageDescriptor("icons/" + MdStore.fieldNameToIconNameMap.get(id) + ".gif");
								}
							}
						}
					}
				}
			}
			// Use ImageCache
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
		} else
		{
			return super.getImage(element);
		}
	}
	
	@Override
	public void dispose()
	{
		super.dispose();
	}

	/**
	 * Interface Color Provider implementation
	 * 
	 * Background Color für die Tabellenelemente
	 * 
	 * @param obj das Model Object
	 * @return die zu verwendende Background Color
	 */
	@Override
	public Color getBackground(Object obj)
	{
		return super.getBackground(obj);
	}
}
