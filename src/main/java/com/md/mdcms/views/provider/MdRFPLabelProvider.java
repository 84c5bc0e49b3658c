/*
 * Renders the RFP tree, whose rows are RFPs, IH entries, object headers and two kinds of object
 * (MdObject and IHObject). Text comes from MdTreeLabelProvider, except that headers leave column 1
 * blank. IHObject rows also shift their fields one column right, which keeps column 1 free for the
 * source-view icon. Images are picked per row kind in columns 0 to 2 and are created once through
 * the shared g_imageCache. Unknown element types are logged and shown as "wO: " plus their simple
 * class name.
 */
package com.md.mdcms.views.provider;

import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.model.IH;
import com.md.mdcms.model.IHObject;
import com.md.mdcms.model.IHObjectHeader;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.MdObject;
import com.md.mdcms.model.MdObjectHeader;
import com.md.mdcms.model.RFP;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;

public class MdRFPLabelProvider extends MdTreeLabelProvider {


	public MdRFPLabelProvider() {
		super();
	}

	public MdRFPLabelProvider(Integer sessionId) {
		super(sessionId);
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
		// allow our superclass to handle the column display...
		if ((element instanceof MdObjectHeader) || (element instanceof IHObjectHeader) ) {
			// Header rows leave column 1 empty to match the blank column that object rows use for
			// an icon.
			if (columnIndex == 1) return null;
			else return super.getColumnText(element, columnIndex);
		} else if (element instanceof RFP) {
			return super.getColumnText(element, columnIndex);
		} else if (element instanceof IH) {
			return super.getColumnText(element, columnIndex);
		} else if (element instanceof MdObject) {
			return super.getColumnText(element, columnIndex);
		} else if (element instanceof IHObject) {
			if (columnIndex==1){ // Put src link to column with Content, and put empty column here
				return null;
			} else if (columnIndex==0){
				return super.getColumnText(element, columnIndex);
			} else if (columnIndex>1){
				// Columns past 1 read the previous field index, so column 3 shows field 2; this
				// keeps column 1 for the "SRCARC" view icon set in getColumnImage.
				return super.getColumnText(element, columnIndex-1);
			} 
			else 
			{
				// Reached only for a negative column index.
				return null;
			}
		} else {
			// Any other element type is logged and gets a visible placeholder label instead of
			// field text.
			MdLog.logInfo("Not the right object in RFP list tree: " + element.getClass().getName());
			return "wO: " + element.getClass().getSimpleName();
		}
	}

	public Image getColumnImage(Object element, int columnIndex) {
		Image img = null;
		ImageDescriptor desc = null;

		// Only the first three columns carry row images.
		if (columnIndex < 3)
		{
			if (element instanceof RFP) {
				if (columnIndex == 0) {
					desc = MdPlugin.getImageDescriptor("icons/package.gif");
				}   
			} else if (element instanceof IH) {
				// IH rows have no image
			} else { 
				if (element instanceof MdObject) {
					IModel model = (IModel) element;
					if (columnIndex == 0) {
						desc = model.getFileFolderDescriptor();
					} else if (columnIndex == 1) {
						desc = model.getEditSourceIcon();
					} else if (columnIndex == 2) {
						// The commit icon path depends on the session id given to the constructor;
						// a null path leaves the column without an image.
						String imgPath = model.getCommitIcon(g_sessionId);
						if (imgPath != null) {
							desc = MdPlugin.getImageDescriptor(imgPath);
						}
					}
				} else if (element instanceof IHObject) {
					IModel model = (IModel) element;
					if (columnIndex == 1) {
						// Column 1 of an IHObject shows the view icon only when isFieldValue
						// reports the "SRCARC" field; other columns of these rows get no image.
						if (model.isFieldValue("SRCARC")) {
							desc = MdPlugin.getImageDescriptor("icons/view.gif");
						}
					}
				}
			}

			if (desc != null) {
				// Same descriptor-keyed cache as the other providers, so repeated rows share one
				// Image instance.
				img = g_imageCache.get(desc);
				if (img == null) {
					img = desc.createImage();
					g_imageCache.put(desc, img);
				}
			}
		}
		return img;
	}

	public Color getBackground(Object element) {
		return super.getBackground(element);
	}

}
