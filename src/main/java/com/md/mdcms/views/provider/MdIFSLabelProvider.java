package com.md.mdcms.views.provider;

import com.md.mdcms.MdPlugin;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IFSFileObject;
import com.md.mdcms.model.IModel;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;

/**
 * class MdIFSLabelProvider
 * 
 * Provide labels for IFS file list objects
 */
public class MdIFSLabelProvider extends MdTreeLabelProvider {

    public MdIFSLabelProvider(Integer sessionId) {
        super(sessionId);
    }


    /**
     * Override text output for columns
     * 
     * @see Override
     */
    public String getColumnText(Object element, int columnIndex) {
      // Only IFSFileObject rows get special handling. Other elements use the parent's text as is.
      if (element instanceof IFSFileObject) {
        String returnText;
        String DBname = ((IFSFileObject)element).getField(columnIndex).getId();

        // Option columns never show text.
        if (DBname.startsWith("OPTION_")) {
          return null;
        }
        returnText = super.getColumnText(element, columnIndex);
        // Configured numeric columns are reformatted with a thousands separator. A non-empty value
        // that is not numeric makes parseDouble throw.
        if (COLUMNS_FOR_1000_SEPARATOR.contains(DBname) && !returnText.equals("")) {
          return g_decFormat1000.format(Double.parseDouble(returnText));
        }
        return returnText;
      }
      return super.getColumnText(element, columnIndex);
    }
    

	
	/**
	 * Provide images for columns
	 * 
	 * @see Override
	 */
	public Image getColumnImage(Object element, int columnIndex) {
    ImageDescriptor   imageDescriptor = null;
    Image             obj_Image = null;
		
		if (element instanceof IFSFileObject) {
      IModel            would = (IModel)element;
      Field             field = would.getField(columnIndex);
      // DBName is the field id
      String            fieldName = field.getId();
      String  fieldValue = field.getValue();

			// Only the first four columns carry icons. Column 0 is the file/folder icon, column 1
			// is the view icon when MDSIZE is above 0, column 2 is the edit icon, and column 3 is
			// the commit icon from its path.
			if (columnIndex < 4) {
			  if (columnIndex == 0) {
				imageDescriptor = would.getFileFolderDescriptor();
			  } else if (columnIndex == 1) {
          if (would.getLongFieldValue("MDSIZE") > 0) {
            imageDescriptor = would.getViewDescriptor();
          }
        } else if (columnIndex == 2) {
          imageDescriptor = would.getEditSourceIcon();
        } else if (columnIndex == 3) {
          String imagePath = would.getCommitIcon();
          if (imagePath != null) {
            imageDescriptor = MdPlugin.getImageDescriptor(imagePath);
          }
        }
			}
			
			// Images are cached per descriptor, so each one is created once and reused on every
			// repaint.
			if (imageDescriptor != null) {
				obj_Image = g_imageCache.get(imageDescriptor);
				if (obj_Image == null) {
					obj_Image = imageDescriptor.createImage();
					g_imageCache.put(imageDescriptor, obj_Image);
				}
			}
		}
		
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
