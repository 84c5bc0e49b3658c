/*
 * Joins JFace font and colour providers with setters for a session id, a column index and a string
 * list.
 */
package com.md.mdcms.views.provider;

import com.md.mdcms.MdConstants;

import java.util.List;

import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.IFontProvider;

public interface IMdTableTooltipLabelProvider extends IFontProvider, IColorProvider, MdConstants {
  
  public void setSessionId(Integer value);
  public void setColumnIndex(int columnIndex);
  public void setAllSelectFieldList(List<String> allSelectFieldListTemp);
}
