/*
 * Chooses tooltip-row images for RFP and IH rows and leaves PendingMdObject and every other type
 * to MdObjectLabelProviderTooltip. The column being drawn comes from the inherited g_columnIndex,
 * which must be set before getImage is called. Column 0 uses the RFP descriptor. Other columns
 * pass the field id to doImageLookup: "true" selects the URL globe image or the edit icon, "false"
 * leaves the cell to the generic fallback, and any other answer names a gif under icons/.
 * Descriptors are turned into images through the shared g_imageCache.
 */
package com.md.mdcms.views.provider;

import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IH;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.PendingMdObject;
import com.md.mdcms.model.RFP;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

public class MdRFPLabelProviderTooltip extends MdObjectLabelProviderTooltip {
	private static Logger LOG = LogManager
			.getLogger(MdRFPLabelProviderTooltip.class);

	public MdRFPLabelProviderTooltip() {		
	}


	public Color getBackground(Object element) {
		return super.getBackground(element);
	}

	public void dispose() {
		super.dispose();
	}

	public Image getImage(Object element) {
		ImageDescriptor desc = null;
		Image img = null;
		String imageName = null;
		String fieldType = null;

		IModel currentObject = (IModel) element;
		// The field is read before the type checks; it is null when the column has no field, and
		// that case drops to the generic fallback below.
		Field field = currentObject.getField(this.g_columnIndex);

		// Pending objects are handled by the superclass
		if (element instanceof PendingMdObject) {
			img = super.getImage(element);
			return img;
		}

		// Only RFP and IH rows are handled here, the rest by the superclass
		if (!(element instanceof RFP) && !(element instanceof IH)) {
			img = super.getImage(element);
			return img;	
		} else {
			if (this.g_columnIndex == 0) {
				desc = this.rfpDescriptor;
			} else {
				if (field != null) {
					imageName = field.getId();
					imageName = doImageLookup(currentObject, imageName); 
					// The lookup result must be non-null, since equals is called on it directly.
					if (imageName.equals("true")) {
						imageName = field.getId();
						fieldType = field.getType();
						// A type "I" field shows urlImage only when the row's "URLLNK" value is
						// non-empty; that image is returned as is, bypassing the cache.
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
						// The lower-cased answer names the icon, so an answer "ABC" loads
						// "icons/abc.gif". If that is missing, the field's own image under icons/
						// is tried, and each miss is logged.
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
		}

		// Any case that has found neither a descriptor nor an image falls back to the generic icon
		// for the object and field.
		if (desc == null && img == null) {
			desc = this.getIconDescriptor(currentObject, field);
		}
		if (desc != null) {
			img = g_imageCache.get(desc);
			if (img == null) {
				img = desc.createImage();
				g_imageCache.put(desc, img);
			}
		}
		return img;
	}
}
