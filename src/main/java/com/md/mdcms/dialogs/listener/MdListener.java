/*
 * Lets owners pause a listener's reaction to widget changes.
 */
package com.md.mdcms.dialogs.listener;

public interface MdListener {
	
	public void setIgnore(boolean ignore) ;

}
