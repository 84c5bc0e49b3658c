/*
 * Labels the object list tree. MdObject rows and their header get column text from the inherited
 * MdTreeLabelProvider, and any other element is logged and shown as "wO: " plus its class name.
 * Only MdObject rows get images, and only in the first three columns; each image is created once
 * and then reused through the inherited g_imageCache. The listener methods do nothing, and font
 * and foreground stay at the viewer default.
 */
package com.md.mdcms.views.provider;

import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.MdObject;
import com.md.mdcms.model.MdObjectHeader;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;

public class MdObjectLabelProvider extends MdTreeLabelProvider {

	/**
	 * Only this session-bound constructor exists, so every instance passes a session id on to
	 * MdTreeLabelProvider.
	 */
	public MdObjectLabelProvider(Integer p_sessionId) {
		super(p_sessionId);
	}

	/**
	 * Returns the label text for the given column and element.
	 */
	@Override
	public String getColumnText(Object p_element, int p_columnIndex) {
		if ((p_element instanceof MdObject) || (p_element instanceof MdObjectHeader)) {
			return super.getColumnText(p_element, p_columnIndex);
		} else {
			MdLog.logInfo("Not the right object in object list tree: " + p_element.getClass().getName());
			return "wO: " + p_element.getClass().getSimpleName();
		}
	}

	/**
	 * Returns the image for the given column and element.
	 */
	@Override
	public Image getColumnImage(Object p_element, int p_columnIndex) {
		Image wImage = null;
		ImageDescriptor wImageDescriptor = null;

		// Header rows fail this check and get no image in any column.
		if (p_element instanceof MdObject) {
			IModel wModel = (IModel) p_element;
			// A column may have no field; its id and value are then null.
			Field wField = wModel.getField(p_columnIndex);
			String wId = (wField != null) ? wField.getId() : null;
			String wValue = (wField != null) ? wField.getValue() : null;
			// Column 0 shows the row's file/folder descriptor, column 1 its edit-source icon and
			// column 2 the icon file named by getCommitIcon, if any; columns from 3 on get no
			// image.
			if (p_columnIndex < 3) {
				// show the folder in the first column
				if (p_columnIndex == 0) {
					wImageDescriptor = wModel.getFileFolderDescriptor();
				} else if (p_columnIndex == 1) {
					wImageDescriptor = wModel.getEditSourceIcon();
				} else if (p_columnIndex == 2) {
					String wFileName = wModel.getCommitIcon();
					if (wFileName != null) {
						wImageDescriptor = MdPlugin.getImageDescriptor(wFileName);
					}
				}
			}
			if (wImageDescriptor != null) {
				wImage = this.g_imageCache.get(wImageDescriptor);
				// The first request for a descriptor creates the Image; later requests reuse it.
				if (wImage == null) {
					wImage = wImageDescriptor.createImage();
					this.g_imageCache.put(wImageDescriptor, wImage);
				}
			}
		}
		return wImage;
	}

	public void addListener(ILabelProviderListener p_listener) {
		// nothing to do here
	}

	public void dispose() {
		super.dispose();
	}

	/**
	 * Labels never need a refresh because of a property change.
	 */
	public boolean isLabelProperty(Object p_element, String p_property) {
		return false;
	}

	public void removeListener(ILabelProviderListener p_listener) {
		// nothing to do here
	}

	public Font getFont(Object p_element) {
		return null;
	}

	public Color getForeground(Object p_element) {
		return null;
	}

}
