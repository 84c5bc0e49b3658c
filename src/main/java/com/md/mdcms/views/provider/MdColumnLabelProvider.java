package com.md.mdcms.views.provider;

import com.md.mdcms.DateTimeUtil;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.MdStore;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Model;
import com.md.mdcms.model.SourceImportDefinition;
import com.md.mdcms.views.model.SelectItemData;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Base Label Provider
 */
public class MdColumnLabelProvider extends ColumnLabelProvider
  implements IMdColumnLabelProvider {
  
  /* cache of created images, keyed by their descriptor */
  protected Map<ImageDescriptor, Image> g_imageCache = new HashMap<ImageDescriptor, Image>(11);

  /**
   * Session used to look up drop-down lists and date and time formats; it can be changed later
   * through setSessionId.
   */
  protected Integer g_sessionId;

  public MdColumnLabelProvider(Integer sessionId) {
    this.g_sessionId = sessionId;
  }
  
  /**
   * get the columnText for every entity in a column
   * @return String
   */
  public String getColumnText(Object element, int columnIndex) {

    try {
      IModel model = (Model) element;

      Field field = model.getField(columnIndex);
      if (field == null) {
        return "";
      }

      String fieldId = field.getId();
      String fieldType = field.getType();
      String fieldValue = field.getValue();

      if(!field.canVisible()) {
    	  return "";
      }
      
      if ("A".equals(fieldType)) { // text or password
        if (field.isPassword()) {
          fieldValue = "********";
        }
      } else if ("L".equals(fieldType)) { // ddl
        // An empty code is looked up as a single blank, so list entries with code " " stand for
        // empty values.
        if ("".equals(fieldValue)) {
          fieldValue = " ";
        }
        String ddlValue = " ";
        SelectItemData sid = null;
          sid = MdStore.getDdl(g_sessionId, field);
          if(sid.isWithCustomValue()) {
              // With custom values allowed, a code that has an entry but no list text is shown as
              // the raw code.
              if(sid.getSelectItems().get(fieldValue) == null || sid.getSelectItems().get(fieldValue).getDdlValue() == null) {
                  ddlValue = fieldValue;
              } else {
                  ddlValue = sid.getSelectItems().get(fieldValue).getDdlValue();
              }
          } else 
            try {
                // A code missing from the list fails here and returns a message naming the field
                // and value instead of a blank cell.
                ddlValue = sid.getSelectItems().get(fieldValue).getDdlValue();
            } catch(Exception e) {
                // no value available for this field in the ddl
                return "no DDL value for id:" + fieldId + " / value: " + fieldValue;
            }
        fieldValue = ddlValue;
        if (fieldValue == null) {
          fieldValue = " ";
        }
      } else if ("N".equals(fieldType)) { // numeric
      } else if ("D".equals(fieldType)) { // date
        // convert from intern to extern representation of JDBC (sql Date
        // type)
        fieldValue = DateTimeUtil.convertDateToExtern(fieldValue, g_sessionId);
      } else if("T".equals(fieldType)) { 
        fieldValue = DateTimeUtil.convertTimeToExtern(field, g_sessionId);
      } else if ("B".equals(fieldType)) { // boolean, use checkboxes instead
        // Checkbox columns show no text; getColumnImage draws the checkbox picture instead.
        return null;
      }

      return fieldValue;
    } catch (Exception mde) {
      MdLog.logError("columnText lookup "
          + element.getClass().getSimpleName(), mde);

    }
    return "error";
  }

  
  /**
   * get the columnImage for every entity in a column
   * 
   * for checkboxes: use GIF File indicated for field in checkBoxImagePath
   * 
   * @param element
   *          is a {@link IModel}
   * @param columnIndex
   * @return {@link Image}
   */
  public Image getColumnImage(Object element, int columnIndex) {
    ImageDescriptor descriptor = null;
    Image image = null;
    try {
      IModel model = (Model) element;

      Field field = model.getField(columnIndex);

      String fieldType = field.getType();

      if(!field.canVisible()) {
    	  return null;
      }
      
      // use the FolderImage for the first column of this model
      if (columnIndex == 0) {
        descriptor = model.getFolderDescriptor();
      }
      // Column 3 of a source import definition whose MDBSTS is "B" gets the view icon; a checkbox
      // field in that column still uses its checkbox image.
      if ((model instanceof SourceImportDefinition) && (columnIndex == 3) && (model.getFieldValue("MDBSTS").equals("B"))) {
        descriptor = MdPlugin.getImageDescriptor("icons/view.gif");
      }
      if ("B".equals(fieldType)) {
          descriptor = MdPlugin.getImageDescriptor(field.getCheckboxImagePath());
      }

      if (descriptor == null) {
        return null;
      }

      // Images are created once for each descriptor and reused; this class never disposes the
      // cached images.
      image = g_imageCache.get(descriptor);
      if (image == null) {
        image = descriptor.createImage();
        g_imageCache.put(descriptor, image);
      }

      if (image == null) {
        return null;
      }

      return image;

    } catch (Exception ae) {
      MdLog.logError(ae);

    }
    return null;
  }

  @Override
  public void setSessionId(Integer value) {
    g_sessionId = value;
  }
}
