package com.md.mdcms.views.provider;

import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.RFPSend;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

/**
 * Tooltip label provider that supplies column icons for RFPSend rows and defers every other
 * element type to the superclass.
 */
public class MdRFPSendLabelProviderTooltip extends MdObjectLabelProviderTooltip {
	private static Logger LOG = LogManager.getLogger(MdRFPSendLabelProviderTooltip.class);
	
	@Override
	public Image getImage(Object element) {
		ImageDescriptor descriptor = null;
		Image image = null;
		String id = null;
		boolean getNextIcon = true;
		// The cast runs before the RFPSend check, so any element passed in must implement IModel
		// or this throws ClassCastException.
		IModel currentObject = (IModel) element;
		Field field = currentObject.getField(g_columnIndex);
		// Only images for RFPSend objects
		if (element instanceof RFPSend) {
			// get the image for the RFP
			if (g_columnIndex == 0) {
				descriptor = rfpDescriptor;
			} else {
				String fieldType = null;
				if (field != null) {
					id = field.getId();
					String imageName = doImageLookup(currentObject, id);
					// doImageLookup returns "true" to use field-type rules, "false" for no icon,
					// or any other text as an icon name to load.
					if (imageName.equals(Boolean.TRUE.toString())) {
						imageName = id;
						fieldType = field.getType();
						// If the field type is output ("Information") we show
						// the goto url icon
						if (fieldType != null && "I".equals(fieldType)) {
							// if the field is a url lnk and it is populated we
							// return the url icon
							String urllnkValue = currentObject.getFieldValue("URLLNK");
							// The URL icon is set as an Image directly, so it skips the descriptor
							// cache below and is not disposed by this class.
							if (urllnkValue != null && !urllnkValue.equals("")) {
								image = urlImage;
							}
						} else if (STATUS_FIELD_NAMES.contains(field.getId())) {
							descriptor = editDescriptor;
						}
					} else if (imageName.equals(Boolean.FALSE.toString())) {
						// in this case we return no icon
					} else {
						imageName = imageName.toLowerCase();
						// 1. try the icon named after the processing code
						descriptor = MdPlugin.getImageDescriptor("icons/" + imageName + ".gif");
						if (descriptor == null) {
							MdLog.logInfo(LOG, "image for requestcode: " + imageName + " not found!");
							// we take the image configured for the field instead
							descriptor = MdPlugin.getImageDescriptor("icons/" + field.getImage());
							if (descriptor == null) {
								MdLog.logInfo(LOG, "image for image: " + field.getImage() + " not found!");
							}
						}
					}
				}
			}
			// Still no icon -> we look for a type icon in the field before
			// returning
			if (field != null && !field.getId().equals("MDRFP") && descriptor == null && image == null) {
				// Column MDRFP never gets a fallback type icon; any other field with no descriptor
				// or image yet gets one.
				descriptor = this.getIconDescriptor(currentObject, field);
			}
			// we have a valid icon
			if (descriptor != null) {
				// Newly created image?
				image = g_imageCache.get(descriptor);
				// Images are cached per descriptor so each one is created once and reused across
				// rows.
				if (image == null) {
					image = descriptor.createImage();
					g_imageCache.put(descriptor, image);
				}
			}

			return image;
		}
		return super.getImage(element);

	}

	@Override
	public void dispose() {
		super.dispose();
	}

	@Override
	public Color getBackground(Object element) {
		return super.getBackground(element);
	}
}
