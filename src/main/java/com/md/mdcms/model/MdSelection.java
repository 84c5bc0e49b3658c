/*
 * Takes a one-time snapshot of a view's selection: the constructor reads the view site's selection
 * provider and stores the size, the element list and the first two elements, so later selection
 * changes in the view are not seen.
 */
package com.md.mdcms.model;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.part.EditorPart;
import org.eclipse.ui.part.ViewPart;

public class MdSelection {

	private ViewPart            viewPart;
	private EditorPart          editorPart;
	/**
	 * Stays 0, with the object fields left null, when the view part is null or nothing is
	 * selected.
	 */
	private int                 selectionSize = 0;
	private List<Object>        selectedObjects;
	private Object              firstSelectionObject;
	private Object              secondSelectionObject;

	public MdSelection(ViewPart viewPart) {
		this.viewPart = viewPart;
		createSelection();
	}

	private void createSelection() {
		if (viewPart != null) {
			IStructuredSelection structuredSelection = (IStructuredSelection) viewPart.getSite().getSelectionProvider().getSelection();
			selectedObjects = structuredSelection.toList();
			selectionSize   = structuredSelection.size();
			if (selectionSize > 0 ) firstSelectionObject  = structuredSelection.getFirstElement();
			// With three selected items, the size is 3, the first and second elements are kept
			// here, and the third is reachable only through getSelectedObjects.
			if (selectionSize > 1 ) secondSelectionObject = selectedObjects.get(1);
		}
	}

	/**
	 * @return the selectionSize
	 */
	public int getSelectionSize() {
		return selectionSize;
	}
	/**
	 * @return the selectedObjects
	 */
	public List<Object> getSelectedObjects() {
		return selectedObjects;
	}
	/**
	 * @return the firstSelectionObject
	 */
	public Object getFirstSelectionObject() {
		return firstSelectionObject;
	}
	/**
	 * @return the secondSelectionObject
	 */
	public Object getSecondSelectionObject() {
		return secondSelectionObject;
	}
}
