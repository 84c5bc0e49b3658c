/*
 * An Eclipse editor part that only builds an empty scrolling area. createPartControl puts a
 * bordered ScrolledComposite with both scroll bars inside a plain container, and the save, init
 * and focus methods have empty bodies.
 */
package com.md.mdcms.editors;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.EditorPart;

public class Editor2Parts extends EditorPart {

	public Editor2Parts() {
	}

	public static final String ID = "com.md.mdcms.editors.Editor2Parts"; //$NON-NLS-1$

	@Override
	public void createPartControl(Composite parent) {

		Composite container = new Composite(parent, SWT.NONE);

		ScrolledComposite projectTableViewerContainer = new ScrolledComposite(
				container, SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER);
		// Expanding in both directions makes content set on the scrolled composite stretch to fill
		// its visible area when that area is larger than the content.
		projectTableViewerContainer.setExpandHorizontal(true);
		projectTableViewerContainer.setExpandVertical(true);

	}

	@Override
	public void doSave(IProgressMonitor monitor) {

	}

	@Override
	public void doSaveAs() {

	}

	@Override
	public void init(IEditorSite site, IEditorInput input)
			throws PartInitException {

	}

	@Override
	public boolean isDirty() {
		// Always false, so the workbench never shows this editor as having unsaved changes.
		return false;
	}

	@Override
	public boolean isSaveAsAllowed() {
		return false;
	}

	@Override
	public void setFocus() {
	}

}
