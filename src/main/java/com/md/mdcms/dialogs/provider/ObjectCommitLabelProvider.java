/*
 * Labels ObjectCommit elements in a tree as the folder value, a slash and the local name. No
 * images, colours or fonts are given, and the listener methods are empty, so viewers are never
 * told that labels changed.
 */
package com.md.mdcms.dialogs.provider;

import com.md.mdcms.MdLog;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Model;
import com.md.mdcms.model.ObjectCommit;
import com.md.mdcms.views.provider.MdTreeLabelProvider;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;

public class ObjectCommitLabelProvider extends MdTreeLabelProvider {

	@Override
	public String getColumnText(Object element, int columnIndex) {
		try {
			if (element instanceof ObjectCommit) {
				IModel model = (Model) element;
				// The label is the value of LFOLDR, a "/" and the value of LCLNAM, and any exception
				// gives an empty label.
				return model.getFieldValue("LFOLDR")+"/"+model.getFieldValue("LCLNAM");
			} else {
				MdLog.logInfo("Not the right object in object list tree: "+element.getClass().getName());
				// Any other element type is logged and labelled "wO: " with its simple class name.
				return "wO: "+element.getClass().getSimpleName();
			}
		} catch (Exception e) {
			return "";
		}
	}
	
	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		Image image = null;
		ImageDescriptor descriptor = null;
		return image;
	}
	
	@Override
	public Color getForeground(Object element) {
		return null;
	}

	@Override
	public Font getFont(Object element) {
		return null;
	}

	@Override
	public boolean isLabelProperty(Object element, String property) {
		// Returning false means a property change never updates an existing label.
		return false;
	}

	@Override
	public void removeListener(ILabelProviderListener listener) {
	}

	@Override
	public void addListener(ILabelProviderListener listener) {
	}

	@Override
	public void dispose() {
		super.dispose();
	}
}
