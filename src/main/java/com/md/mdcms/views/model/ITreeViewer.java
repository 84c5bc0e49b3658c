/*
 * Contract for views that expose their underlying SWT tree widget.
 */
package com.md.mdcms.views.model;

import com.md.mdcms.MdConstants;

import org.eclipse.swt.widgets.Tree;

public interface ITreeViewer extends MdConstants {
	public Tree getTree();
}
