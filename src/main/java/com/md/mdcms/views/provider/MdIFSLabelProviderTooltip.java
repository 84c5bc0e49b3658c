/*
 * Picks the tooltip image for the column held in the inherited g_columnIndex, for MdObject,
 * IHObject and RFPSendObject elements. For the first two types, column 0 and the column equal to
 * g_columnIndexAfterFavourites take their image from the element, and other columns use
 * doImageLookup to name an icon file. Elements still without an image fall back to
 * getIconDescriptor unless the field is MDPROJ. Each created image is kept in g_imageCache by
 * descriptor and reused on later calls.
 */
package com.md.mdcms.views.provider;

import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IHObject;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.MdObject;
import com.md.mdcms.model.RFPSendObject;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

/**
 * class MdIFSLabelProviderTooltip
 *  
 * Provide tooltip images for IFS objects
 */

public class MdIFSLabelProviderTooltip extends MdTreeTooltipLabelProvider {
    
 
    /**
     * Provide the image for the current column of the element
     */
    public Image getImage(Object element) {
      ImageDescriptor   imageDescriptor = null;
      Image  result = null;
      Field  field = null;
      String DBname = null;
      IModel object = null;
      
      if ((element instanceof MdObject) || (element instanceof IHObject)) {
        object = (IModel)element;
        if (g_columnIndex == 0) {
          imageDescriptor = object.getFileFolderDescriptor();
        } else if  (g_columnIndex == g_columnIndexAfterFavourites) {
          String imagePath = object.getCommitIcon();
          if (imagePath != null) {
            imageDescriptor = MdPlugin.getImageDescriptor(imagePath);
          }
        }
        if (imageDescriptor == null) {
          field = object.getField(g_columnIndex);
          if (field != null) {
            DBname = field.getId();
            String ddlType = field.getType();
            String imageName = doImageLookup(object, DBname);
          
            // A "true" or "false" lookup result sets no descriptor, so that column reaches the
            // getIconDescriptor fallback; any other result is lowercased into a file name, so "XY"
            // loads "icons/xy.gif".
            if (imageName.equals("true")) {
              imageName = DBname;
            }
            else if (imageName.equals("false")) {
            }
            else {
              imageName = imageName.toLowerCase();
              imageDescriptor = MdPlugin.getImageDescriptor("icons/" + imageName + ".gif");
              // When the lookup gif is missing, the field's own image under icons/ is tried, and
              // if that fails too only a log entry is written.
              if (imageDescriptor == null) {
                MdLog.logInfo(LOG, "image for requestcode: " + imageName + " not found!");
                imageDescriptor = MdPlugin.getImageDescriptor("icons/" + field.getImage());
                if (imageDescriptor == null) {
                  MdLog.logInfo(LOG, "image for image: " + field.getImage() + " not found!");
                } 
              }
            }
          }
        }
      } 
      else if (element instanceof RFPSendObject) {
        // No image is chosen here; only the field is resolved so the fallback below can use it.
        object = (IModel)element;
        field  = object.getField(g_columnIndex);
        if (field != null) {
          DBname = field.getId();
        }
      }
      
      if (imageDescriptor == null) {
        // Without a field, from another element type or an empty column, the method returns null.
        if (field != null && !field.getId().equals("MDPROJ")) {
          imageDescriptor = getIconDescriptor(object, field);
        }
      }

      if (imageDescriptor != null) {
        result = g_imageCache.get(imageDescriptor);
        if (result == null) {
          result = imageDescriptor.createImage();
          g_imageCache.put(imageDescriptor, result);
        }
      }
      return result;
    }
    
    
    /**
     * The dispose method
     */
    public void dispose() {
        super.dispose();
    }

}
