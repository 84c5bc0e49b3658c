/*
 * A list-view label provider whose only addition is storing the given session id in the inherited
 * g_sessionId.
 */
package com.md.mdcms.dialogs.provider;

import com.md.mdcms.views.provider.MdListViewLabelProvider;

public class ImportLibraryLabelProvider extends MdListViewLabelProvider 
{
	public ImportLibraryLabelProvider(Integer sessionId)
    {
        g_sessionId = sessionId;
    }
}
