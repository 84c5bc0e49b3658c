/*
 * Supplies text, images, fonts and colors for a JFace table whose rows are models and whose column
 * index selects a field. Hidden or missing fields give an empty cell, and a field of type "B" is
 * drawn as a checkbox image. Checkbox images are created once per descriptor and then reused. Rows
 * that carry an MDDELSALL field stand out with a fixed color and a bold Arial font.
 */
package com.md.mdcms.dialogs;

import com.md.mdcms.MdPlugin;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Model;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.IFontProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.wb.swt.SWTResourceManager;

class ViewLabelProvider extends LabelProvider implements ITableLabelProvider, IFontProvider,
    IColorProvider {

  /**
   * Keyed by descriptor, so each checkbox image is created on first use and every later cell with
   * the same descriptor reuses it.
   */
  private Map<ImageDescriptor, Image> imageCache = new HashMap<ImageDescriptor, Image>(11);
  /**
   * Both fields are reset at the start of each getColumnImage call, so nothing carries over from
   * one cell to the next.
   */
  ImageDescriptor                     descriptor = null;
  Image                               image      = null;

  @Override
  public String getColumnText(Object obj, int index) {

    try {

      IModel model = (Model) obj;
      Field field = model.getField(index);
      if (field == null || !field.canVisible()) return "";

      if (!"B".equals(field.getType())) {
        return field.getValue();
      }

      else {
        // A "B" field shows its label as text only when its tooltip is non-empty; otherwise the
        // cell shows just the image.
        if (field.getTooltip() == null || field.getTooltip().equals("")) {
          return "";
        } else {
          return field.getLabel();
        }
      }
    } catch (Exception e) {
      // Any failure, including obj not being a Model, gives an empty cell instead of an error.
      return "";
    }
  }

  @Override
  public Image getColumnImage(Object obj, int index) {

    descriptor = null;
    image = null;

    IModel model = (IModel) obj;
    Field field = model.getField(index);

    if (field == null || !"B".equals(field.getType()) || !field.canVisible()) return image;

    descriptor =
        MdPlugin.getImageDescriptor(model.getField(index).getCheckboxImagePath());

    if (descriptor != null) {
      image = imageCache.get(descriptor);
      if (image == null) {
        image = descriptor.createImage();
        imageCache.put(descriptor, image);
      }
    }
    return image;
  }

  @Override
  public Color getBackground(Object obj) {

    try {
      IModel model = (Model) obj;
      // Only rows that have an MDDELSALL field get the fixed color here and the bold font in
      // getFont; every other row keeps the table's defaults.
      if (model.getFieldsField("MDDELSALL") == null)
        return null;
      else
        return SWTResourceManager.getColor(31);
    } catch (Exception e) {
      return null;
    }
  }

  @Override
  public Color getForeground(Object obj) {
    return null;
  }

  @Override
  public Font getFont(Object obj) {

    try {

      IModel model = (Model) obj;
      if (model.getFieldsField("MDDELSALL") == null)
        return null;
      else
        return SWTResourceManager.getFont("Arial", 10, SWT.BOLD, false, false);
    } catch (Exception e) {
      return null;
    }
  }
}
