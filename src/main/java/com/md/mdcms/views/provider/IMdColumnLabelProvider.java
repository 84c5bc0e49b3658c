/*
 * Lets callers change the session id a column label provider uses.
 */
package com.md.mdcms.views.provider;

import com.md.mdcms.MdConstants;

public interface IMdColumnLabelProvider extends MdConstants {
  
  public void setSessionId(Integer sessionId);
}
