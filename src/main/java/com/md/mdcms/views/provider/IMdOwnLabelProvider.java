package com.md.mdcms.views.provider;

import com.md.mdcms.MdConstants;

/**
 * Interface for own Table Label Provider
 * Own inherit public void setSessionId(Integer value) from IMdColumnLabelProvider
 */
public interface IMdOwnLabelProvider extends MdConstants, IMdColumnLabelProvider {
  
}
