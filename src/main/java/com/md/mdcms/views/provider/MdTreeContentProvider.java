package com.md.mdcms.views.provider;

import com.md.mdcms.model.ITreeObject;

import org.eclipse.jface.viewers.ITreeContentProvider;

/**
 * Tree content for the list and repository trees: the input is an invisible root
 * {@link ITreeObject}, whose children are the top-level rows; every row brings its own children.
 */
public class MdTreeContentProvider implements ITreeContentProvider {

	@Override
	public Object[] getElements(Object inputElement) {
		// The root itself is never shown; its children are the top rows.
		return getChildren(inputElement);
	}

	@Override
	public Object[] getChildren(Object parentElement) {
		if (parentElement instanceof ITreeObject) {
			return ((ITreeObject) parentElement).getChildren();
		}
		// Anything that is not an ITreeObject, null included, has no children.
		return new Object[0];
	}

	@Override
	public Object getParent(Object element) {
		return element instanceof ITreeObject ? ((ITreeObject) element).getParent() : null;
	}

	@Override
	public boolean hasChildren(Object element) {
		return element instanceof ITreeObject && ((ITreeObject) element).hasChildren();
	}
}
