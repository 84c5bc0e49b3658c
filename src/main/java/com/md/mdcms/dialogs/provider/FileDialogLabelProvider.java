package com.md.mdcms.dialogs.provider;

import java.io.File;

import org.eclipse.jface.viewers.LabelProvider;

/**
 * Label of a local file chosen for import: its full path.
 */
public class FileDialogLabelProvider extends LabelProvider {

	@Override
	public String getText(Object element) {
		// The absolute path tells apart files of the same name in different folders.
		return ((File) element).getAbsolutePath();
	}
}
