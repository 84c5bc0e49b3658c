package com.md.mdcms.dialogs.provider;

import org.eclipse.jface.viewers.LabelProvider;

/**
 * Label of an entry of the ignore list or of a type list: the entry itself.
 */
public class IgnoreDialogLabelProvider extends LabelProvider {

	@Override
	public String getText(Object element) {
		// A null entry shows as empty instead of failing.
		return element == null ? "" : element.toString();
	}
}
