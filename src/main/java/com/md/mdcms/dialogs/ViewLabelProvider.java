/*
 * Supplies cell text and images for a table whose rows are models made of fields. Text and images
 * come from the field at the column index, and checkbox-type fields ("B") get an image that is
 * cached per descriptor.
 */
package com.md.mdcms.dialogs;

import com.md.mdcms.MdPlugin;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Model;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

class ViewLabelProvider extends LabelProvider implements ITableLabelProvider {
	private Map<ImageDescriptor, Image> imageCache = new HashMap<ImageDescriptor, Image>(11);
	ImageDescriptor descriptor = null;
	Image image = null;
	
	public String getColumnText(Object obj, int columnIndex) {
		try {
			Model model = (Model) (obj);
			Field field = model.getField(columnIndex);
			// A missing or hidden field, or any exception such as a non-Model row, renders as an
			// empty cell.
			if(field == null || !field.canVisible()) return "";
			if(!"B".equals(field.getType())) {
				return field.getValue();
			} else {
				if(field.getTooltip() == null || field.getTooltip().equals("")) {
					return "";
				} else {
					return field.getLabel();
				}
			}
		} catch(Exception e) {
			return "";
		}
	}

	public Image getColumnImage(Object obj, int columnIndex) {
		// Both fields are reused between calls, so they are reset to keep a non-"B" cell from
		// returning the previous image.
		descriptor = null;
		image = null;
		IModel model = (IModel) obj;
		Field field = model.getField(columnIndex);
		if(field != null && "B".equals(field.getType()) && field.canVisible()) {
			descriptor = MdPlugin.getImageDescriptor(model.getField(columnIndex).getCheckboxImagePath());
			if(descriptor != null) {
				// A cached image is reused for every cell with the same descriptor; only a cache
				// miss creates a new Image.
				image = imageCache.get(descriptor);
				if(image == null) {
					image = descriptor.createImage();
					imageCache.put(descriptor, image);
				}
			}
		}
		return image;
	}
}
