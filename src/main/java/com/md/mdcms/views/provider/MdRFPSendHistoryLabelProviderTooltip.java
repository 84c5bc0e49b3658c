/*
 * Picks tooltip images for send-history rows and their objects and passes every other element to
 * MdObjectLabelProviderTooltip. The column comes from the inherited g_columnIndex. Column 0 shows
 * the send-history icon or the object's file or folder icon. Later columns run the column's field
 * through doImageLookup: "true" gives the URL globe image or, for status fields, the edit icon;
 * "false" gives no image; any other answer names a gif under icons/. Descriptors are cached in
 * g_imageCache, and with no generic fallback an unmatched cell returns null.
 */
package com.md.mdcms.views.provider;

import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.RFPSendHistory;
import com.md.mdcms.model.RFPSendHistoryObject;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

public class MdRFPSendHistoryLabelProviderTooltip extends MdObjectLabelProviderTooltip {
	private static Logger LOG = LogManager
			.getLogger(MdRFPSendHistoryLabelProviderTooltip.class);


	public MdRFPSendHistoryLabelProviderTooltip() {
	}

	public void dispose() {
		super.dispose();
	}

	public Image getImage(Object element) {
		ImageDescriptor desc = null;
		Image img = null;
		String imageName = null;
		String fieldType = null;

		// Only send history rows are handled here, the rest by the superclass
		if (!(element instanceof RFPSendHistory)
				&& !(element instanceof RFPSendHistoryObject)) {
			img = super.getImage(element);
			return img;	
		} else {
			if (this.g_columnIndex == 0) {
				if (element instanceof RFPSendHistory) {
					desc = this.rfpSendHistoryDescriptor;
				} else if (element instanceof RFPSendHistoryObject)
				{
					IModel currentObject = (IModel) element;
					desc = currentObject.getFileFolderDescriptor();
				}
				else
				{
				img = super.getImage(element);
				return img;	
				}
			} else {
				IModel currentObject = (IModel) element;
				// The field is null when the column has no field, and then the cell gets no image.
				Field field = currentObject.getField(this.g_columnIndex);
				if (field != null) {
					imageName = field.getId();
					imageName = doImageLookup(currentObject, imageName); 
					// The lookup result must be non-null, since equals is called on it directly.
					if (imageName.equals("true")) {
						imageName = field.getId();
						fieldType = field.getType();
						// A type "I" field uses urlImage only when "URLLNK" is non-empty; that
						// image skips the cache.
						if (fieldType != null && "I".equals(fieldType)) {  //If URL field, then use the globe icon.
							String urlStr = currentObject.getFieldValue("URLLNK");
							if (urlStr != null && ! urlStr.equals("")) {
								img = this.urlImage;
							}
						} else if (this.STATUS_FIELD_NAMES.contains(field.getId())) {
							desc = this.editDescriptor;
						}
					} else if (imageName.equals("false")) {
						//Do nothing
					} else {
						// An answer "ABC" loads "icons/abc.gif"; if it is missing, the field's own
						// image under icons/ is tried, and each miss is logged.
						imageName = imageName.toLowerCase();
						desc = MdPlugin.getImageDescriptor("icons/"+imageName+".gif");
						if (desc == null) {
							MdLog.logInfo(LOG, "image for requestcode: " + imageName
									+ " not found!");
							desc = MdPlugin.getImageDescriptor("icons/"
									+ field.getImage());
							if (desc == null) {
								MdLog.logInfo(LOG, "image for image: " + field.getImage()
										+ " not found!");
							}
						}
					}
				}
			}

			if (desc != null) {
				img = g_imageCache.get(desc);
				if (img == null) {
					img = desc.createImage();
					g_imageCache.put(desc, img);
				}
			}
		}
		return img;
	}

}
