/*
 * Joins JFace per-column table text and images with row colours, and adds setters for a session id
 * and a string list.
 */
package com.md.mdcms.views.provider;

import com.md.mdcms.MdConstants;

import java.util.List;

import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;

public interface IMdTableLabelProvider extends ITableLabelProvider, IColorProvider, MdConstants {
  
  public void setSessionId(Integer value);
  public void setAllSelectFieldList(List<String> allSelectFieldListTemp);
}
