/*
 * Joins JFace font and colour providers with setters for a session id, a column index and a column
 * index after favourites.
 */
package com.md.mdcms.views.provider;

import com.md.mdcms.MdConstants;

import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.IFontProvider;

public interface IMdTreeTooltipLabelProvider extends IFontProvider, IColorProvider, MdConstants {
  
  public void setSessionId(Integer value);
  public void setColumnIndex(int columnIndex);
  public void setColumnIndexAfterFavourites(int columnIndexAfterFavourites);
}
