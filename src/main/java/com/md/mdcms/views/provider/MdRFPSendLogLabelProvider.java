/*
 * Supplies labels for a tree of send-log headers, logs and log children. Column text comes from
 * the inherited tree provider for every element, and the only icon is an open-log image on column
 * 0 of RFPSendLog rows. That image is created once per descriptor and then reused from the
 * inherited g_imageCache.
 */
package com.md.mdcms.views.provider;

import com.md.mdcms.MdPlugin;
import com.md.mdcms.model.RFPSendLog;
import com.md.mdcms.model.RFPSendLogChild;
import com.md.mdcms.model.RFPSendLogHeader;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;

/**
 * Label provider for a tree containing RFPSendLogHeaders, RFPSendLogs and
 * RFPSendLogChilds.
 */
public class MdRFPSendLogLabelProvider extends MdTreeLabelProvider {
	public MdRFPSendLogLabelProvider(Integer sessionId) {
		super(sessionId);
	}

	public MdRFPSendLogLabelProvider() {
	}

	/**
	 * Listeners are not stored, so no label-change events are ever sent to the viewer.
	 */
	@Override
	public void addListener(ILabelProviderListener listener) {
	}

	@Override
	public void dispose() {
		super.dispose();
	}

	@Override
	public String getColumnText(Object object, int columnIndex) {
		// Every element, whether one of the three log types or not, gets the inherited column
		// text.
		if (object instanceof RFPSendLogHeader || object instanceof RFPSendLog || object instanceof RFPSendLogChild) {
			return super.getColumnText(object, columnIndex);
		}
		return super.getColumnText(object, columnIndex);
	}

	@Override
	public Image getColumnImage(Object object, int columnIndex) {
		ImageDescriptor descriptor = null;
		Image image = null;
		// Columns 3 and higher always get null, which means no icon.
		if (columnIndex < 3) {
			if (object instanceof RFPSendLog) {
				// Only column 0 of an RFPSendLog row gets an icon; headers and children get none.
				if (columnIndex == 0) {
					descriptor = MdPlugin.getImageDescriptor("icons/open_log.gif");
				}
			} else if (object instanceof RFPSendLog) {

			}
			// Reusing the cached Image avoids making a new SWT image resource on every repaint.
			if (descriptor != null) {
				// Newly created image?
				image = g_imageCache.get(descriptor);
				if (image == null) {
					image = descriptor.createImage();
					g_imageCache.put(descriptor, image);
				}
			}
		}
		return image;
	}

	/**
	 * Null lets the viewer fall back to its default font.
	 */
	@Override
	public Font getFont(Object object) {
		return null;
	}

	@Override
	public Color getForeground(Object object) {
		return null;
	}

	/**
	 * False means no property change makes the viewer refresh a label.
	 */
	@Override
	public boolean isLabelProperty(Object object, String property) {
		return false;
	}

	@Override
	public void removeListener(ILabelProviderListener listener) {
	}

}
