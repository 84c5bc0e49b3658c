package com.md.mdcms.editors.provider;

import com.md.mdcms.model.Field;

import java.util.Arrays;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.TableViewer;

/**
 * Rows of an editor table: the input is an array or a collection, either the fields of the
 * edited object (of which only the visible ones are shown) or the objects of a list.
 */
public class MdEditorContentProvider extends ArrayContentProvider {

	/**
	 * @param viewer the table the provider feeds (each editor table gets its own provider)
	 */
	public MdEditorContentProvider(TableViewer viewer) {
	}

	@Override
	public Object[] getElements(Object inputElement) {
		// Fields whose canVisible is false are dropped. Every other element passes unchanged, in
		// its original order.
		return Arrays.stream(super.getElements(inputElement))
				.filter(element -> !(element instanceof Field) || ((Field) element).canVisible())
				.toArray();
	}
}
