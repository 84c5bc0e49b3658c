/*
 * Labels the rows of a cross-reference source list. MdxrefSource rows get the inherited column
 * text, and two columns picked by field id get a view or compare icon from the shared image cache.
 * Other row types are logged and shown with a short marker plus class name. Listener registration
 * is ignored and no property change triggers a relabel.
 */
package com.md.mdcms.views.provider;

import com.md.mdcms.MdLog;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.MdxrefSource;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;

public class MdXrefSourceLabelProvider extends MdListViewLabelProvider {
	
	public MdXrefSourceLabelProvider(Integer sessionId) {
		super(sessionId);
	}

	public Color getForeground(Object element) {
		return null;
	}

	public Font getFont(Object element) {
			return null;
	}

	public void addListener(ILabelProviderListener listener) {
        // Throw it away
    }

    public void dispose() {
    	super.dispose();
    }

    public boolean isLabelProperty(Object element, String property) {
        return false;
    }

    public void removeListener(ILabelProviderListener listener) {
        // Ignore
    }

	public String getColumnText(Object element, int columnIndex) {
		if (element instanceof MdxrefSource) {
			return super.getColumnText(element, columnIndex);
		}
		else {
			// Another element type shows "wO: " plus its simple class name, e.g. a String row
			// shows "wO: String".
			MdLog.logInfo("Not the right object in object list tree: " + element.getClass().getName());
			return "wO: " + element.getClass().getSimpleName();
		}
	}

	public Image getColumnImage(Object element, int columnIndex) {
		ImageDescriptor descriptor = null;
		Image image = null;
		if (element instanceof MdxrefSource) {
			IModel model = (IModel) element;
			Field field = model.getField(columnIndex);
			String fieldId = field.getId();
			// Only the SRCMBR and COMPICO fields carry icons; every other column gets a null
			// image.
			if (fieldId.equals("SRCMBR")) {
				descriptor = viewDescriptor;
			}
			else if (fieldId.equals("COMPICO")) {
				descriptor = compareDescriptor;
			}
			if (descriptor!=null) {
				// Each icon is created once and reused from the cache.
				image = g_imageCache.get(descriptor);
				if (image == null) {
					image = descriptor.createImage();
					g_imageCache.put(descriptor, image);
				}
			}
		}
		return image;
	}

}
