/*
 * Chooses the cell image in the tooltip tree by element kind, using the column held in the
 * inherited g_columnIndex. Object and definition rows, header rows, RFP send rows and pending rows
 * each follow their own rules. When nothing is chosen, a field other than MDPROJ falls back to the
 * inherited getIconDescriptor(model, field). The chosen descriptor becomes an Image once and is
 * reused from g_imageCache after that.
 */
package com.md.mdcms.views.provider;

import com.md.mdcms.MdPlugin;
import com.md.mdcms.MdUtil;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IHObject;
import com.md.mdcms.model.IHObjectHeader;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.MdObject;
import com.md.mdcms.model.MdObjectHeader;
import com.md.mdcms.model.PendingMdObject;
import com.md.mdcms.model.RFPSendObject;
import com.md.mdcms.model.RFPSendObjectHeader;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

public class MdObjectLabelProviderTooltip extends MdTreeTooltipLabelProvider {

	/**
	 * Returns the image for the given element.
	 */
	@Override
	public Image getImage(Object p_element) {
		Image wImage = null;
		ImageDescriptor wImageDescriptor = null;

		String wId = null;
		IModel wModel = null;
		Field wField = null;
		if ((p_element instanceof MdObject) || (p_element instanceof IHObject)) {
			// the MD-Object or definition
			wModel = (IModel) p_element;
			// Column 0 shows the folder icon and column g_columnIndexAfterFavourites the commit
			// icon; if both indexes are equal, the folder icon wins.
			if (g_columnIndex == 0) {
				wImageDescriptor = wModel.getFileFolderDescriptor();
			} else if (g_columnIndex == g_columnIndexAfterFavourites) {
				String wFileName = wModel.getCommitIcon();
				if (wFileName != null) {
					wImageDescriptor = MdPlugin.getImageDescriptor(wFileName);
				}
			}
			// Other columns, and a missing commit icon, use an icon that MdUtil looks up from the
			// model and the field id.
			if (wImageDescriptor == null) {
				wField = wModel.getField(g_columnIndex);
				if (wField != null) {
					wId = wField.getId();
					String wType;
					wType = wField.getType();
					String wImageName = MdUtil.doImageLookup(wModel, wId);
					wImageDescriptor = MdUtil.getImageDescriptor(wImageName, wId, wField);
				}
			}
		} else if ((p_element instanceof MdObjectHeader) 
			|| (p_element instanceof IHObjectHeader)
			|| (p_element instanceof RFPSendObjectHeader)
				) {
			// the header started with the name field
			if (g_columnIndex == 0) {
				wImageDescriptor = MdPlugin.getImageDescriptor("icons/search.gif");
			}

		} else if ((p_element instanceof RFPSendObject)) {
			// the object sent with the RFP
			wModel = (IModel) p_element;
			// RFP send rows choose no icon here; only the field is taken, so the fallback below
			// can look one up.
			wField = wModel.getField(g_columnIndex);
			if (wField != null) {
				wId = wField.getId();
			}
		} else if (p_element instanceof PendingMdObject) {
			// Pending rows show the load-next icon in column 0 and the load-all icon in column
			// g_columnIndexAfterFavourites; other columns get none.
			if (g_columnIndex == 0) {
				wImageDescriptor = MdPlugin.getImageDescriptor("icons/loadnext.gif");
			} else if (g_columnIndex == g_columnIndexAfterFavourites) {
				wImageDescriptor = MdPlugin.getImageDescriptor("icons/loadall.gif");
			}
		}
		
		if (wImageDescriptor == null) {
			// Header and pending rows never reach this fallback, because their field stays null.
			if ((wField != null) && (!wField.getId().equals("MDPROJ"))) {
				wImageDescriptor = getIconDescriptor(wModel, wField);
			}
		}
		if (wImageDescriptor != null) {
			wImage = this.g_imageCache.get(wImageDescriptor);
			if (wImage == null) {
				wImage = wImageDescriptor.createImage();
				this.g_imageCache.put(wImageDescriptor, wImage);
			}
		}
		return wImage;
	}

	@Override
	public void dispose() {
		super.dispose();
	}

}
