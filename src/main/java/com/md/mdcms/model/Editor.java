/*
 * Plain holder for one installed editor shown in a combo box: its id, image descriptor, label and
 * an internal flag. The constructor sets all four, and each one can be changed later through its
 * setter.
 */
package com.md.mdcms.model;

import org.eclipse.jface.resource.ImageDescriptor;

/** 
 * class to fill the combo box with installed editors and make data accessible on selecting
 */

public class Editor  {
	
	private String editorId;
	/**
	 * A JFace ImageDescriptor describes an image without creating it; this holder neither creates
	 * nor disposes an image.
	 */
	private ImageDescriptor imageDescriptor;
	private String label;
	/**
	 * Stored as given; the class attaches no behaviour to it.
	 */
	private boolean internal;
	
	public Editor(String editorId, ImageDescriptor imageDescriptor, String label, boolean internal) {
		super();
		this.editorId = editorId;
		this.imageDescriptor = imageDescriptor;
		this.label = label;
		this.internal = internal;
	}	
	public String getEditorId() {
		return editorId;
	}
	public void setEditorId(String editorId) {
		this.editorId = editorId;
	}
	public ImageDescriptor getImageDescriptor() {
		return imageDescriptor;
	}
	public void setImageDescriptor(ImageDescriptor imageDescriptor) {
		this.imageDescriptor = imageDescriptor;
	}
	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	public boolean isInternal() {
		return internal;
	}
	public void setInternal(boolean internal) {
		this.internal = internal;
	}

}
