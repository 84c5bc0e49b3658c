/*
 * Labels each node of an object-list tree with the value of its MDOBJN field, but only when the
 * node is an IFSObject or an RMTObject. Any other element is logged and shown as "wO: " followed
 * by its simple class name. No image, font or foreground color is ever supplied. Listener
 * registration is ignored and isLabelProperty answers false.
 */
package com.md.mdcms.dialogs.provider;

import com.md.mdcms.MdLog;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IFSObject;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Model;
import com.md.mdcms.model.RMTObject;
import com.md.mdcms.views.provider.MdTreeLabelProvider;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;

public class MdIFSObjectLabelProvider extends MdTreeLabelProvider {

	@Override
	public String getColumnText(Object element, int columnIndex) {
		String label = "";
		
		try {
			if (element instanceof IFSObject || element instanceof RMTObject) {

				IModel model = (Model) element;

				// If MDOBJN is missing, the failure is caught silently and the label stays "".
				Field fld = model.getFieldsField("MDOBJN");
				label = fld.getValue();	
				
			} else {

				MdLog.logInfo("Not the right object in object list tree: " + element.getClass().getName());
				label = "wO: " + element.getClass().getSimpleName();
			}
		} catch (Exception e) {
		}
		return label;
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
		// Returning false tells the viewer that no property change needs a label refresh.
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
	public Color getForeground(Object element) {
		return null;
	}

	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		
		ImageDescriptor id = null; 
		Image img = null;
		
		
		// The result is always null, so tree nodes show no image.
		return img;
	}

}
