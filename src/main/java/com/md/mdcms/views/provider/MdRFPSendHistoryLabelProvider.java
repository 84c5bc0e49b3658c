/*
 * Renders the send-history tree of RFPSendHistory rows, their RFPSendHistoryObject children and
 * RFPSendObjectHeader rows. Text for those types comes from MdTreeLabelProvider; any other type is
 * logged and labelled "wO: " plus its simple class name. Only column 0 gets an image. History rows
 * show the history icon and history objects show the file or folder icon from their model. Each
 * image is created once and shared through g_imageCache.
 */
package com.md.mdcms.views.provider;

import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.RFPSendHistory;
import com.md.mdcms.model.RFPSendHistoryObject;
import com.md.mdcms.model.RFPSendObjectHeader;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;

public class MdRFPSendHistoryLabelProvider extends MdTreeLabelProvider {
	private Logger LOG = LogManager
			.getLogger(MdRFPSendHistoryLabelProvider.class);

	public MdRFPSendHistoryLabelProvider(Integer sessionId) {
		super(sessionId);
	}

	public MdRFPSendHistoryLabelProvider() {
		super();
	}

	public Font getFont(Object element) {
		// Returning null keeps the viewer's default font.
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
		// Returning false tells the viewer that no property change alters a row's label.
		return false;
	}

	public void removeListener(ILabelProviderListener listener) {
	}

	public String getColumnText(Object element, int columnIndex) {
		// Allow our superclass to handle the display of all text.
		if ((element instanceof RFPSendHistory)
				|| (element instanceof RFPSendHistoryObject)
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

		// Any exception during descriptor lookup or image creation is logged here instead of
		// reaching the viewer's paint code.
		try {
			if (columnIndex == 0) {
				// History rows get the history icon, history objects
				// their file/folder icon
				if (element instanceof RFPSendHistory) {
					desc = MdPlugin.getImageDescriptor("icons/history.gif");

				} else if (element instanceof RFPSendHistoryObject) {

					IModel model = (IModel) element;
					// Header rows match neither branch, so they get no image.
					desc = model.getFileFolderDescriptor();
				}
			}

			if (desc != null) {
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
