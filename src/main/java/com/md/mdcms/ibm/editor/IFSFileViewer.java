package com.md.mdcms.ibm.editor;

import com.ibm.lpex.alef.LpexTextEditor;

/**
 * The Lpex based IFS file viewer implementation.
 */
public class IFSFileViewer extends LpexTextEditor {

	/** The editor 'id'. */
	public static final String ID = "com.md.mdcms.editors.lpex.ifsfileviewer";
	
}
