/*
 * Labels the location group tree. Column text for group rows, per-group location rows and their
 * header comes from the inherited MdTreeLabelProvider, and any other element is logged and shown
 * as "wO: " plus its class name. Only group rows get an icon, in column 0, created once and then
 * reused through the inherited g_imageCache. IH rows take the system widget background, and the
 * text colour stays at the default.
 */
package com.md.mdcms.views.provider;

import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.model.IH;
import com.md.mdcms.model.OS400LocationGroup;
import com.md.mdcms.model.OS400LocationPerGroup;
import com.md.mdcms.model.OS400LocationPerGroupHeader;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

public class MdOS400LocationGroupLabelProvider extends MdTreeLabelProvider {
	
	public MdOS400LocationGroupLabelProvider(Integer p_sessionId) {
		super(p_sessionId);	
	}
	
	public MdOS400LocationGroupLabelProvider() {
		super();	
	}
	/**
	 * Returns the label text for the given column and element.
	 */
	@Override
	public String getColumnText(Object p_element, int p_columnIndex) {
		if (p_element instanceof OS400LocationPerGroupHeader) {
			return super.getColumnText(p_element, p_columnIndex);
		}
		if ((p_element instanceof OS400LocationGroup)
			|| (p_element instanceof OS400LocationPerGroup)) {
			return super.getColumnText(p_element, p_columnIndex);
		}
		MdLog.logInfo("Not the right object in RFP list tree: " + p_element.getClass().getName());
		return "wO: " + p_element.getClass().getSimpleName();
	}

	/**
	 * Returns the image for the given column and element.
	 */
	@Override
	public Image getColumnImage(Object p_element, int p_columnIndex) {
		Image wImage = null;
		ImageDescriptor wImageDescriptor = null;
		
		// Only column 0 can carry an icon, and only OS400LocationGroup rows get one; per-group
		// locations and headers get none.
		if (p_columnIndex == 0) {
			if (p_element instanceof OS400LocationGroup) {
				wImageDescriptor = MdPlugin.getImageDescriptor("icons/sync.gif");
			} 
			if (wImageDescriptor != null) {
				wImage = this.g_imageCache.get(wImageDescriptor);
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
	 * Returning false tells the viewer that no property change needs a label refresh.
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

	@Override
	public Color getBackground(Object p_element) {
		// Display.getCurrent() is only non-null on the UI thread, so this colour lookup must run
		// there.
		if (p_element instanceof IH) {
			return Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND);
		}
		return super.getBackground(p_element);
	}

	/**
	 * Always the default text colour; the inherited foreground logic is not consulted.
	 */
	@Override
	public Color getForeground(Object p_element) {
		return null;
	}
}
