/*
 * Supplies a viewer's rows straight from an array or collection input through
 * ArrayContentProvider. Input changes need no handling because getElements rebuilds the element
 * array from the input on each call.
 */
package com.md.mdcms.views.provider;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class MdViewContentProvider extends ArrayContentProvider implements IStructuredContentProvider {

	public MdViewContentProvider() {
	}

	@Override
	public void inputChanged(Viewer v, Object oldInput, Object newInput) {
	}

	@Override
	public void dispose() {
	    super.dispose();
	}

	@Override
	public Object[] getElements(Object parent) {
		return super.getElements(parent);
	}

}
