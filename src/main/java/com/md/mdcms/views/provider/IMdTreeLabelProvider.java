/*
 * Joins JFace column text and images, fonts and colours, plus a setter for the session id.
 */
package com.md.mdcms.views.provider;

import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.IFontProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;

public interface IMdTreeLabelProvider extends ITableLabelProvider, IFontProvider, IColorProvider {
  
  public void setSessionId(Integer value);
  
}
