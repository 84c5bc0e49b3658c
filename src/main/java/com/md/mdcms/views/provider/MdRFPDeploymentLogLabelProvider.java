/*
 * Supplies column text and images for a tree of deployment-log rows on top of MdTreeLabelProvider,
 * which holds the shared image cache and the text logic. Text for every element comes from the
 * superclass. Images are chosen only in the first three columns. A log row gets the open-log icon
 * in column 0. Log and child rows get a field-specific icon in a column whose field is "ENTLNK"
 * and has a value. Each resolved descriptor becomes an Image once and is then reused from
 * g_imageCache.
 */
package com.md.mdcms.views.provider;

import com.md.mdcms.MdPlugin;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.RFPDeploymentLog;
import com.md.mdcms.model.RFPDeploymentLogChild;
import com.md.mdcms.model.RFPDeploymentLogHeader;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;

public class MdRFPDeploymentLogLabelProvider extends MdTreeLabelProvider {

	public MdRFPDeploymentLogLabelProvider() {
		super();
	}

	public MdRFPDeploymentLogLabelProvider(Integer sessionId) {
		super(sessionId);
	}

	public Color getForeground(Object element) {
		// Returning null leaves the viewer's default foreground in place.
		return null;
	}

	public void addListener(ILabelProviderListener listener) {
	}

	public void dispose() {
		super.dispose();
	}

	public boolean isLabelProperty(Object element, String property) {
		// Returning false tells the viewer that no property change alters a row's label.
		return false;
	}

	public void removeListener(ILabelProviderListener listener) {
	}

	public Font getFont(Object element) {
		return null;
	}

	public String getColumnText(Object element, int columnIndex) {
		
		// Each branch delegates to the superclass, so header, log, child and any other row all get
		// their text from MdTreeLabelProvider.
		if (element instanceof RFPDeploymentLogHeader) {
			return super.getColumnText(element, columnIndex);
		} else if (element instanceof RFPDeploymentLog) {
			return super.getColumnText(element, columnIndex);
		} else if (element instanceof RFPDeploymentLogChild) {
			return super.getColumnText(element, columnIndex);
		} else {
			return super.getColumnText(element, columnIndex);
		}
	}

	public Image getColumnImage(Object element, int columnIndex) {
		Image img = null;
		ImageDescriptor desc = null;
		// Columns 3 and beyond never get an image, so img stays null for them.
		if (columnIndex < 3)
		{
			if (element instanceof RFPDeploymentLog) {
				if (columnIndex == 0) {
					desc = MdPlugin.getImageDescriptor("icons/open_log.gif");
				} else {
					IModel model = (IModel) element;
					// getField is indexed by column, so columns 1 and 2 read the field shown
					// there, and the icon file name comes from that field's own image name under
					// icons/.
					Field field = model.getField(columnIndex);
					String fid = field.getId();
					if (fid.equals("ENTLNK")) {
						if (field.getValue() != null) {
							desc = MdPlugin.getImageDescriptor("icons/" + field.getImage());
						}
					}
				}
			} else if (element instanceof RFPDeploymentLogChild) {
				IModel model = (IModel) element;
				Field field = model.getField(columnIndex);
				String fid = field.getId();
				if (fid.equals("ENTLNK")) {
					if (field.getValue() != null) {
						desc = MdPlugin.getImageDescriptor("icons/" + field.getImage());
					}
				}
			}
			if (desc != null) {
				// Lookup is keyed by descriptor, so each icon is created once and shared by all
				// rows; the Image stays in the cache and is not disposed here.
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
