/*
 * Supplies the text, tooltip, row background and one option icon for table cells backed by model
 * objects. Both update and getToolTipText go through getColumnText with the column index fixed at
 * construction; that method picks the field at that index and formats it by its type code, using
 * DateTimeUtil for dates and times and the session's drop-down data for list codes. Rows whose
 * class simple name ends in "Header" show header values and get a gray background. Icons are
 * created once per descriptor into a cache that dispose releases.
 */
package com.md.mdcms.views.provider;

import com.md.mdcms.DateTimeUtil;
import com.md.mdcms.MdConstants;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.MdStore;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Model;
import com.md.mdcms.views.model.SelectItemData;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.IFontProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.wb.swt.SWTResourceManager;

public class MdStyledLabelProvider extends ColumnLabelProvider
    implements IFontProvider, IColorProvider, MdConstants {

  /**
   * Holds one image per descriptor so each icon is created once; the images belong to this
   * provider and are released in dispose.
   */
  protected Map<ImageDescriptor, Image> g_imageCache = new HashMap<ImageDescriptor, Image>(11);
  protected Integer g_sessionId;
  protected DecimalFormat g_decFormat1000 =
      new DecimalFormat("###,###,###,###,###.###"); //$NON-NLS-1$
  /**
   * Column used by update and getToolTipText; it stays 0 unless the two-argument constructor is
   * used.
   */
  protected int columnIndex;

  public MdStyledLabelProvider(Integer sessionId) {
    super();
    g_sessionId = sessionId;
  }

  public MdStyledLabelProvider(Integer sessionId, int columnIndex) {
    super();
    g_sessionId = sessionId;
    this.columnIndex = columnIndex;
  }

  /**
   * Leaves g_sessionId null and columnIndex 0, and that null session id is what later reaches
   * DateTimeUtil and MdStore.
   */
  public MdStyledLabelProvider() {
    super();
  }

  @Override
  public String getToolTipText(Object element) {
    if (element instanceof IModel) {
      return getColumnText(element, columnIndex);
    }
    MdLog.logInfo("Not the right object in XREFObjects list tree: " //$NON-NLS-1$
        + element.getClass().getName());
    return "wO: " + element.getClass().getSimpleName(); //$NON-NLS-1$
  }

  /**
   * Any element that is not an IModel is logged and shown as "wO: " followed by its class name;
   * the columnIndex parameter hides the field of the same name.
   */
  public String getColumnText(Object element, int columnIndex) {
    if (element instanceof IModel) {
      Object modelO = element;
      // Assumes every IModel passed in is a Model.
      Model model = (Model) modelO;
      String modelClass = modelO.getClass().getSimpleName();
      if (modelClass.endsWith("Header")) //$NON-NLS-1$
        return model.getHeader(columnIndex).getValue();
      Field field = model.getField(columnIndex);
      String fieldId = field.getId();
      String fieldType = field.getType();
      String fieldValue = field.getValue();
      // A missing visible flag counts as visible; any other string than "true" in any case hides
      // the value, and the cell shows an empty string.
      Boolean fieldVisible = (field.getVisible() == null || Boolean.parseBoolean(field.getVisible()));

      if (fieldVisible) {
        if ("A".equals(fieldType)) { //$NON-NLS-1$
          return fieldValue;
        } else if ("D".equals(fieldType)) { //$NON-NLS-1$
          return DateTimeUtil.convertDateToExtern(fieldValue, g_sessionId);
        } else if ("T".equals(fieldType)) { //$NON-NLS-1$
          return DateTimeUtil.convertTimeToExtern(field, g_sessionId);
        } else if ("L".equals(fieldType)) { //$NON-NLS-1$
          // An empty code becomes a single space before the lookup, so "" is looked up as " ".
          String ddlValue = " ";
          if ("".equals(fieldValue))
            fieldValue = " ";
          SelectItemData sid = MdStore.getDdl(g_sessionId, field);
          // In lists that allow custom values, a code with no entry is shown as the raw code, e.g.
          // "X7" shows "X7".
          if (sid.isWithCustomValue()) {
            if (sid.getDdlValue(fieldValue) == null)
              ddlValue = fieldValue;
            else
              ddlValue = sid.getDdlValue(fieldValue);
          }
          else {
            // In fixed lists a lookup that throws shows a blank code as is and any other code as a
            // diagnostic naming the field id and value; a null result falls through to " ".
            try {
              ddlValue = sid.getDdlValue(fieldValue);
            }
            catch (Exception e) {
              if (" ".equals(fieldValue))
                return fieldValue;
              return "no DDL value id:" + fieldId + " / value: " + fieldValue; //$NON-NLS-1$//$NON-NLS-2$
            }
          }
          if (ddlValue != null)
            return ddlValue;
          return " "; //$NON-NLS-1$
        } else {
          return fieldValue;
        }
      }
      else
        return "";
    }
    MdLog.logInfo("Not the right object in XREFObjects list tree: " //$NON-NLS-1$
        + element.getClass().getName());
    return "wO: " + element.getClass().getSimpleName(); //$NON-NLS-1$
  }

  public Image getColumnImage(Object element, int columnIndex) {
    ImageDescriptor descriptor = null;
    Image image = null;
    String id;
    Field field;
    if (element instanceof IModel) {
      IModel modelObject = (IModel) element;

      field = modelObject.getField(columnIndex);
      if (field != null) {
        id = field.getId();
        // Every id starting with "OPTION_" is mapped to the same icon: "OPTION_edit" becomes
        // "OPTION_atr", then "atr", giving "icons/atr.gif"; other ids get no image.
        if (id.startsWith("OPTION_")) { //$NON-NLS-1$
          id = "OPTION_atr"; //$NON-NLS-1$
          descriptor = MdPlugin.getImageDescriptor("icons/" + //$NON-NLS-1$
              id.replace("OPTION_", "") + ".gif"); //$NON-NLS-1$//$NON-NLS-2$
          if (descriptor != null) {
            image = g_imageCache.get(descriptor);
            if (image == null) {
              image = descriptor.createImage();
              g_imageCache.put(descriptor, image);
            }
            return image;
          }
        }
      }
    }
    return null;
  }

  /**
   * Listeners are ignored, so no label-change events are ever sent from here.
   */
  @Override
  public void addListener(ILabelProviderListener listener) {
  }

  @Override
  public void dispose() {
    // Each cached image is disposed and the cache emptied, so a later getColumnImage would create
    // fresh images.
    Iterator<Image> iterator = g_imageCache.values().iterator();
    Image image;

    while (iterator.hasNext()) {
      image = iterator.next();
      image.dispose();
    }
    g_imageCache.clear();
    super.dispose();
  }

  @Override
  public boolean isLabelProperty(Object element, String property) {
    // Returning false tells the viewer that a property change alone never needs a label update.
    return false;
  }

  @Override
  public void removeListener(ILabelProviderListener listener) {
  }

  public Font getFont(Object element) {
    return null;
  }

  /**
   * Header rows are recognised by class name, as in getColumnText, and drawn gray; all other rows
   * use the list background.
   */
  public Color getBackground(Object element) {
    String className = element.getClass().getSimpleName();
    if (className.endsWith("Header")) //$NON-NLS-1$
      return SWTResourceManager.getColor(SWT.COLOR_GRAY);
    else
      return SWTResourceManager.getColor(SWT.COLOR_LIST_BACKGROUND);
  }

  public Color getForeground(Object element) {
    return null;
  }

  @Override
  public void update(ViewerCell cell) {
    cell.setText(getColumnText(cell.getElement(), columnIndex));
  }

  /**
   * Tooltips appear 5 pixels right and down of the cursor, after 10 ms, and stay 10000 ms.
   */
  @Override
  public Point getToolTipShift(Object object) {
    return new Point(5, 5);
  }

  @Override
  public int getToolTipDisplayDelayTime(Object object) {
    return 10;
  }

  @Override
  public int getToolTipTimeDisplayed(Object object) {
    return 10000;
  }

}
