package com.md.mdcms.preferences;

import com.md.mdcms.dialogs.IgnoreListDialog;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class MdOpenIgnoreListClosure extends MouseAdapter
{
	final MdOpenIgnoreList ignoreList;

	MdOpenIgnoreListClosure(MdOpenIgnoreList ignoreList)
	{
		super();
		this.ignoreList = ignoreList;
	}

	@Override
	public void mouseDown(MouseEvent event)
	{
		// open the dialog only if none is open yet
		if ( MdOpenIgnoreList.access$0() == null )
		{
			MdOpenIgnoreList.access$1(new IgnoreListDialog());
			MdOpenIgnoreList.access$0().open();
			MdOpenIgnoreList.access$1(null);
		}
	}
}
