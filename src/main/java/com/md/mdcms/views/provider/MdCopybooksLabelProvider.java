/*
 * Renders CopybookUsed rows in the copybooks table, taking cell text from the base class and
 * adding an image only in the first four columns. The field's id decides the icon: SRCMBR gets the
 * inherited view descriptor and COMPICO the compare descriptor. Each image is created once and
 * kept in the shared cache. Listener registration does nothing, and no colour or font is supplied.
 */
package com.md.mdcms.views.provider;

import com.md.mdcms.MdLog;
import com.md.mdcms.model.CopybookUsed;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IModel;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;

////////////////////////////////////////////////////////////////////////////////
// MODULE DESCRIPTION:                                                           
// ===================                                                            
//
// Class to manage the labels and images of the copybooks view.
// Currently only the two images are valued.           
////////////////////////////////////////////////////////////////////////////////
public class MdCopybooksLabelProvider extends MdListViewLabelProvider {

	/**
	 * The session id is handed to the base class constructor.
	 */
	public MdCopybooksLabelProvider(Integer sessionId) {
		super(sessionId);
	}

	public String getColumnText(Object obj, int index) {
		if (obj instanceof CopybookUsed) {
			return (super.getColumnText(obj, index));
		} else {
			MdLog.logInfo("Not the right object in object list tree: " + obj.getClass().getName());
			// Any other row type is logged and shown with a "wO: " prefix and its class name.
			return ("wO: " + obj.getClass().getSimpleName());
		}
	}

	public Image getColumnImage(Object obj, int index) {
		Image image = null;
		ImageDescriptor imageDesc = null;
		// The field is taken by its position in the row's field list, so the column index must
		// follow that order; columns from 4 onward never get an image.
		if ((index < 4) && (obj instanceof CopybookUsed)) {
			IModel model = (IModel) obj;
			Field field = model.getFieldList().get(index);
			String fieldName = field.getId();
			if (fieldName.equals("SRCMBR")) {
				imageDesc = viewDescriptor;		
			} else if (fieldName.equals("COMPICO")) {
				imageDesc = compareDescriptor;
			}
			if (imageDesc != null) {
				// The image is created on first use and reused afterwards.
				image = g_imageCache.get(imageDesc);
				if (image == null) {
					if (imageDesc != null) {
						image = imageDesc.createImage();
						g_imageCache.put(imageDesc, image);
					}
				}
			}
		}
		return (image);
	}

	public void addListener(ILabelProviderListener listener) {
	}

	public void dispose() {
		super.dispose();	}

	/**
	 * Returning false tells the viewer that no property change requires the labels to be
	 * refreshed.
	 */
	public boolean isLabelProperty(Object obj, String prop) {
		return (false);
	}

	public void removeListener(ILabelProviderListener listener) {
	}

	/**
	 * Null leaves the table's default foreground colour, and getFont below likewise leaves the
	 * default font.
	 */
	public Color getForeground(Object obj) {
		return (null);
	}

	public Font getFont(Object obj) {
		return null;
	}

}
