package com.md.mdcms.views.provider;

import com.md.mdcms.MdLog;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IFSObject;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Model;
import com.md.mdcms.model.RMTObject;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;

/**
 * Shows the object name (MDOBJN) as the text of each tree row and provides no images.
 */
public class MdIFSObjectLabelProvider extends MdTreeLabelProvider {

    /**
     * Override text output for columns
     * 
     * @see Override
     */
  public String getColumnText(Object element, int columnIndex) {
    String text;
      try {
        if (element instanceof IFSObject || element instanceof RMTObject) {
              IModel  model = (Model)element;
              Field   field = model.getFields().get("MDOBJN");
              text = field.getValue();
      } else {
        MdLog.logInfo("Not the right object in object list tree: " + element.getClass().getName());
        // An unexpected element type is logged, and its short class name is shown in place of an
        // object name.
        text = "wO: " + element.getClass().getSimpleName();
      }
      return text;
    }
    catch (Exception e) {
    }
    // Any failure, such as a missing MDOBJN field, gives an empty label instead of throwing.
    return "";
  }
    

	
	/**
	 * Provide images for columns
	 * 
	 * @see Override
	 */
	public Image getColumnImage(Object element, int columnIndex) {
    ImageDescriptor   imageDescriptor = null;
    Image             obj_Image = null;
		
      return obj_Image;
	}
    
	
	
	/**
	 * Override the getFont method
	 * 
	 * @param obj Object (Tree item)
	 * 
	 * @return Font
	 */
	public Font getFont(Object obj) {
		return null;
	}
    
	
	
	/**
	 * Override the getForeground method
	 * 
	 * @param obj Object (Tree item)
	 * 
	 * @return Color
	 */
	public Color getForeground(Object obj) {
		return null;
	}

	
	
	/**
	 * Override the addListener method
	 * 
	 * @param obj ILabelProviderListener
	 */
	public void addListener(ILabelProviderListener obj) {
	}

	
	
	/**
	 * Override the dispose() method
	 */
	public void dispose() {
		super.dispose();
	}
	
	
	
	/**
	 * Override the isLabelProperty method
	 * 
	 * @param obj Object (Tree selection item)
	 * @param str Column name
	 * 
	 * @return boolean
	 */
	public boolean isLabelProperty(Object obj, String str) {
		return false;
	}
	
	
	
	/**
	 * Override the removeListener method
	 * 
	 * @param obj ILabelProviderListener
	 */
	public void removeListener(ILabelProviderListener obj) {
	}
}
