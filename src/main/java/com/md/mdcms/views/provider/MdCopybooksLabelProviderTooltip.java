/*
 * Supplies the image shown in the tooltip for a copybooks table cell. For a CopybookUsed row, the
 * field at the inherited g_columnIndex decides the image: COMPICO gets the compare icon, created
 * once and kept in g_imageCache. Every other field, including SRCMBR, and every other row type
 * falls back to the base class image.
 */
package com.md.mdcms.views.provider;

import com.md.mdcms.model.CopybookUsed;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IModel;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

////////////////////////////////////////////////////////////////////////////////
// MODULE DESCRIPTION:                                                           
// ===================                                                            
//
// Tooltip label provider for the copybooks table cells.
// Provides the image for the table cell
////////////////////////////////////////////////////////////////////////////////
public class MdCopybooksLabelProviderTooltip extends MdTableTooltipLabelProvider {

	public Image getImage(Object obj) {
		Image image = null;
		ImageDescriptor imageDesc = null;
		Field field = null;
		IModel model = null;
		if (obj instanceof CopybookUsed) {
			model = (IModel) obj;
			// g_columnIndex selects the row's field by position in its field list.
			field = model.getFieldList().get(g_columnIndex);
			String fieldName = field.getId();
			if (fieldName.equals("SRCMBR")) {
				// no own image for the source member column
			} else if (fieldName.equals("COMPICO")) {
				imageDesc = compareDescriptor;
			}
			// The compare image is created on first use, cached, and returned without consulting
			// the base class.
			if (imageDesc != null) {
				image = g_imageCache.get(imageDesc);
				if (image == null) {
					if (imageDesc != null) {
						image = imageDesc.createImage();
						g_imageCache.put(imageDesc, image);
					}
				}
				return image;
			} else {
				// Fields with no image of their own, such as SRCMBR, use the base class image.
				return(super.getImage(obj));
			}
		} else {
			return(super.getImage(obj));
		}	
	}

	public void dispose() {
		// Only the base class cleanup runs here.
		super.dispose();

	}

}
