/*
 * Labels server objects in a tree with their text plus any LPATHFULL location. Objects already
 * requested get an error icon and a red background, and objects carrying an LFOLDR value get a
 * yellow background. Icons are created on first use and kept in imageCache until dispose releases
 * them; getImage also writes the current descriptor and image to shared fields.
 */
package com.md.mdcms.dialogs.provider;

import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Model;
import com.md.mdcms.model.ServerObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.IFontProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 *
 * The MdServerObjectLabelProvider provides labels for the server objects
 * in the object list tree.
 * 
 */
public class MdServerObjectLabelProvider implements
		ILabelProvider, IFontProvider, IColorProvider {

	/**
	 * Images created here are owned by this provider and must be released by dispose; the map
	 * holds at most one image per descriptor.
	 */
	protected Map<ImageDescriptor, Image> imageCache = new HashMap<ImageDescriptor, Image>(11);
	protected Integer sessionId;
    
    protected ImageDescriptor descriptor = null;
    protected Image image = null;



	@Override
	public String getText(Object element) {
		try {
	        if (element instanceof ServerObject) {
	            IModel model = (Model) element;
	            String returnText = model.toString();
	
	            String requestLocation = model.getFieldValue("LPATHFULL");
	            if (requestLocation != null) {
	                // For example, an object whose text is X and whose LPATHFULL is Y shows as "X
	                // => Y".
	                returnText += " => " + requestLocation;
	            }
	            
	            return returnText;
	        } else {
	            MdLog.logInfo("Not the right object in object list tree: "
	                    + element.getClass().getName());
	            return "wO: " + element.getClass().getSimpleName();
	        }
		} catch (Exception e) {
			// Any exception while building the text, such as from toString or the field lookup,
			// yields an empty label.
			return "";
		}
	}

	@Override
	public Image getImage(Object element) {
	    
	    // Reset on every call, so a row that is not already requested does not inherit the
	    // previous row's icon.
	    descriptor = null;
	    image = null;
	    
	    if (element instanceof ServerObject) {
	        IModel modelObject = (ServerObject) element;
	        if (((ServerObject) modelObject).isAlreadyRequested()) {
	            descriptor = MdPlugin.getImageDescriptor("icons/error_tsk.gif");
	        }
	    }
	    
	    if (descriptor != null) {
	        image = imageCache.get(descriptor);
	        if (image == null) {
	            image = descriptor.createImage();
	            imageCache.put(descriptor, image);
	        }
	    }

		return image;
	}
	
    public Color getBackground(Object element) {
        if (element instanceof ServerObject) {
            if (((ServerObject) element).isAlreadyRequested()) {
                // Already requested takes precedence over the folder highlight.
                return SWTResourceManager.getColor(SWT.COLOR_RED);
            } else if (((ServerObject) element).getFieldValue("LFOLDR") != null) {
                return SWTResourceManager.getColor(SWT.COLOR_YELLOW);
            }
        }

        return null;
    }


	public Color getForeground(Object element) {
		return null;
	}

	public Font getFont(Object element) {
		return null;
	}

	public void dispose() {
	    for (Iterator<Image> it = imageCache.values().iterator(); it.hasNext();) {
	        Image image = it.next();
	        image.dispose();
	    }
        
        // Clearing afterwards means a later getImage creates fresh images instead of returning
        // disposed ones.
        imageCache.clear();
	}

	/**
	 * Ignored
	 */
	public void addListener(ILabelProviderListener listener) { }

	/**
	 * Ignored
	 */
	public boolean isLabelProperty(Object element, String property) { return false; }

	/**
	 * Ignored
	 */
	public void removeListener(ILabelProviderListener listener) { }
}
