/*
 * Renders the send tree of RFPSend rows, RFPSendObject children and RFPSendObjectHeader rows. All
 * text comes from MdTreeLabelProvider, and any other type is logged with a "wO: " placeholder. For
 * RFPSend rows, the column holding the "MDRFP" field shows the send icon while "SNDSTS" is "01",
 * "02" or "03". Column 0 falls back to the package icon for RFPSend rows without that icon, and
 * send objects use their file or folder icon there. Images are created once per descriptor in
 * g_imageCache, and exceptions are logged with the cell left without an image.
 */
package com.md.mdcms.views.provider;

import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.RFPSend;
import com.md.mdcms.model.RFPSendObject;
import com.md.mdcms.model.RFPSendObjectHeader;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;

public class MdRFPSendLabelProvider extends MdTreeLabelProvider {
	private Logger LOG = LogManager
			.getLogger(MdRFPSendLabelProvider.class);

	public MdRFPSendLabelProvider(Integer sessionId) {
		super(sessionId);
	}

	public MdRFPSendLabelProvider() {
		super();
	}

	public Font getFont(Object element) {
		return null;
	}

	public Color getForeground(Object element) {
		return null;
	}

	public void addListener(ILabelProviderListener listener) {
	}

	public void dispose() {
		super.dispose();
	}

	public boolean isLabelProperty(Object element, String property) {
		return false;
	}

	public void removeListener(ILabelProviderListener listener) {
	}

	public String getColumnText(Object element, int columnIndex) {
		// Allow our superclass to handle the display of all text.
		if ((element instanceof RFPSend)
				|| (element instanceof RFPSendObject)
				|| (element instanceof RFPSendObjectHeader)) {
			return super.getColumnText(element, columnIndex);
		} else {
			MdLog.logInfo("Not the right object in project list tree: "
					+ element.getClass().getName());
			return "wO: "+element.getClass().getSimpleName();
		}
	}

	public Image getColumnImage(Object element, int columnIndex) {
		Image img = null;
		ImageDescriptor desc = null;

		try {
			if (element instanceof RFPSend) {
				IModel model = (IModel) element;
				// Get the current field based on the column index.
				Field field = model.getField(columnIndex);
				// If the column has no field, or "SNDSTS" is null, the exception is caught below
				// and the cell gets no image.
				String id = field.getId();
				if (id.equals("MDRFP")) {
					String snsts = model.getFieldValue("SNDSTS");
					// A "SNDSTS" value of "02" puts send.gif in the MDRFP column, while "04"
					// leaves that column without an image.
					if (snsts.equals("01") || snsts.equals("02") || snsts.equals("03")) {
						desc = MdPlugin.getImageDescriptor("icons/send.gif");
					}
				}
			}
			if (columnIndex == 0) {
				// RFPSend rows fall back to the package icon, send objects
				// use their file/folder icon
				if (element instanceof RFPSend) {
					// Keeps the send icon when MDRFP sits in column 0 and otherwise uses the
					// package icon.
					if (desc == null) {
						desc = MdPlugin.getImageDescriptor("icons/package.gif");
					}	
				} else if (element instanceof RFPSendObject) {
					IModel model = (IModel) element;
					desc = model.getFileFolderDescriptor();
				}
			}

			if (desc != null) {
				// Descriptor-keyed cache, so each icon is created once and shared by all rows.
				img = g_imageCache.get(desc);
				if (img == null) {
					img = desc.createImage();
					g_imageCache.put(desc, img);
				}
			}
		} catch (Exception e) {
			MdLog.logInfo("Exception: " + e.getStackTrace().toString());
		}

		return img;
	}

}
