/*
 * Supplies the text, row colours and cached images for the rows of the request dialog's tables,
 * where each row object is a Model. getColumnText stores the column index it was called with in
 * currColIndex. getBackground and getForeground later read that field, so the colours depend on
 * the column whose text was last requested. The background follows the row's field values: ERRROW
 * gives red, IGNROW gray, IGNORE yellow, and otherwise white. The foreground is black.
 */
package com.md.mdcms.dialogs.provider;

import com.md.mdcms.MdConstants;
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

/**
 * the label provider implementation for the tables in the request dialog.
 *
 */
public class RequestDialog_BLabelProvider extends LabelProvider
    implements ITableLabelProvider, IFontProvider, IColorProvider, MdConstants {

  /**
   * Holds one Image per descriptor, so repeated image requests reuse the same image instead of
   * creating a new one each time.
   */
  private Map<ImageDescriptor, Image> imageCache = new HashMap<>(11);
  ImageDescriptor descriptor = null;
  Image image = null;

  String fieldName = null;

  private void getFieldName(int columnIndex) {
    // no column mapping; fieldName is left as it is
  }



  /**
   * Column index of the latest getColumnText call, starting at -1. While it is 0 or below, both
   * colour methods return null, so the viewer keeps its default colours.
   */
  private int currColIndex = -1;

  /** {@inheritDoc} */
  @Override
  public String getColumnText(Object obj, int columnIndex) {
    // Returned unchanged on every path that finds nothing to show, including the catch below.
    String resText = "";
    try {
      currColIndex = columnIndex;

      getFieldName(columnIndex);
      IModel model = (Model) obj;
      Field field = model.getFieldsField(fieldName);
      Object value = field.getValue();
      // A field of type "L" shows no text. A field of type "B" shows its label only when its
      // tooltip is non-empty, so a tooltip of "" yields "". Any other type also yields "".
      if (field == null)
        return resText;
      else if ("L".equals(field.getType()))
        return resText;
      else if ("B".equals(field.getType())) {
        if (field.getTooltip() == null || field.getTooltip().equals(""))
          return resText;
        resText = field.getLabel();
      }

      return resText;
    } catch (Exception e) {
      // Any failure, such as a row that is not a Model or a field that cannot be found, becomes
      // empty text instead of reaching the viewer.
      return resText;
    }
  }

  /** {@inheritDoc} */
  @Override
  public Image getColumnImage(Object obj, int columnIndex) {
    descriptor = null;
    image = null;

    getFieldName(columnIndex);
    IModel model = (IModel) obj;


    // When a descriptor is set, the cached image is reused, or created and cached on first use.
    if (descriptor != null) {
      image = imageCache.get(descriptor);
      if (image == null) {
        image = descriptor.createImage();
        imageCache.put(descriptor, image);
      }
    }
    return image;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Color getBackground(Object obj) {
    try {
      if (currColIndex <= 0)
        return null;
      IModel model = (Model) obj;
      // The checks run in order, so the first match wins: a row with both ERRROW and IGNORE set
      // gets red.
      if (model.isFieldValue("ERRROW"))
        return SWTResourceManager.getColor(SWT.COLOR_RED);
      if (model.isFieldValue("IGNROW"))
        return SWTResourceManager.getColor(SWT.COLOR_GRAY);
      if (model.isFieldValue("IGNORE"))
        return SWTResourceManager.getColor(SWT.COLOR_YELLOW);

      return SWTResourceManager.getColor(SWT.COLOR_WHITE);
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Color getForeground(Object obj) {
    try {
      if (currColIndex <= 0)
        return null;
      // Every flagged case and the default all return black; null comes only from the column guard
      // or an exception.
      IModel model = (Model) obj;
      if (model.isFieldValue("ERRROW"))
        return SWTResourceManager.getColor(SWT.COLOR_BLACK);
      if (model.isFieldValue("IGNROW"))
        return SWTResourceManager.getColor(SWT.COLOR_BLACK);
      if (model.isFieldValue("IGNORE"))
        return SWTResourceManager.getColor(SWT.COLOR_BLACK);

      return SWTResourceManager.getColor(SWT.COLOR_BLACK);
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Font getFont(Object obj) {
    try {

      // Returning null makes the viewer use the table's default font.
      return null;
    } catch (Exception e) {
      return null;
    }
  }

}
