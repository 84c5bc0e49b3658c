/*
 * Supplies the column text and icons for the project tree rows, handing most work to
 * MdTreeLabelProvider and choosing icons itself only in the first three columns. Task and Subtask
 * rows get the task icon in column 0, while MdObject and IHObject rows take their icons from the
 * model itself. Images are built once per descriptor and kept in the shared g_imageCache. The
 * session id given to the constructor or to setSessionId is the one the commit-icon lookup uses.
 */
package com.md.mdcms.views.provider;

import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.model.IHObject;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.MdObject;
import com.md.mdcms.model.MdObjectHeader;
import com.md.mdcms.model.Subtask;
import com.md.mdcms.model.Task;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;

/**
 * Label for projekt tree
 * 
 */
public class MdTaskLabelProvider extends MdTreeLabelProvider {
	public MdTaskLabelProvider(Integer sessionId) {
		super(sessionId);

	}
	public MdTaskLabelProvider() {
         super();
	}
	public String getColumnText(Object element, int columnIndex) {
		if (element instanceof MdObjectHeader) {
			// Header rows show no text in column 1; every other header column uses the parent's
			// text.
			if (columnIndex == 1) {
				return null;
			}
			return super.getColumnText(element, columnIndex);
		}
		else
			if ((element instanceof Task || element instanceof Subtask || element instanceof MdObject || element instanceof IHObject)) 
			{
				return super.getColumnText(element, columnIndex);
			}

		else{

			// Any other row type is logged and labelled with "wO: " plus its simple class name,
			// e.g. "wO: String", rather than failing.
			MdLog.logInfo("Not the right object in project list tree: "+
					element.getClass().getName());
			return "wO: "+element.getClass().getSimpleName();
		}
	}

	public Image getColumnImage(Object obj, int index) {
		ImageDescriptor descriptor = null;
		Image image = null;
		/** currentObject can be of many classes **/

		if (index <3) {
			if (obj instanceof Task || obj instanceof Subtask) {

				if (index == 0) {
					descriptor = MdPlugin.getImageDescriptor("icons/task.gif");
				}
			}
			else if (obj instanceof MdObject || obj instanceof IHObject) {
				IModel currentObject = (IModel) obj;

				if (index == 0) {
					descriptor = currentObject.getFileFolderDescriptor();
				}else{
					if (index == 1){
						descriptor = currentObject.getEditSourceIcon();
					}
					else{
						if (index == 2){
							// The commit icon depends on the session, and a null path leaves
							// column 2 without an image.
							String imagePath = currentObject.getCommitIcon(g_sessionId);
							if (imagePath != null){
								descriptor = MdPlugin.getImageDescriptor(imagePath);
							}
						}
					}
				}
			}


			if (descriptor != null) {
				// Reuses the image made earlier for the same descriptor, so each descriptor
				// creates only one SWT image.
				image = g_imageCache.get(descriptor);
				if (image == null) {
					image = descriptor.createImage();
					g_imageCache.put(descriptor, image);
				}
			}
			return image;
		}
		else{
			return super.getColumnImage(obj, index);
		}
	}
	@Override
	public void addListener(ILabelProviderListener listener) {

	}
	@Override
	public void dispose() {
		super.dispose();
	}
	@Override
	public boolean isLabelProperty(Object element, String property) {
		// Returning false means a property change never makes the viewer recompute a label.
		return false;
	}
	@Override
	public void removeListener(ILabelProviderListener listener) {

	}
	@Override
	public Font getFont(Object element) {
		return null;
	}
	@Override
	public Color getBackground(Object element) {
		return super.getBackground(element);
	}
	@Override
	public Color getForeground(Object element) {
		return null;
	}
	public void setSessionId(Integer Id) {
		g_sessionId = Id;
		
	}
}
