package com.md.mdcms.editors.listener;

import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PerspectiveAdapter;

/**
 * Passes the activation of a perspective on to the PerspectiveEditorObserver, which then shows
 * only that perspective's editors.
 */
public class MdPerspectiveAdapter extends PerspectiveAdapter {

	private final PerspectiveEditorObserver observer;

	public MdPerspectiveAdapter(PerspectiveEditorObserver observer) {
		this.observer = observer;
	}

	@Override
	public void perspectiveActivated(IWorkbenchPage page, IPerspectiveDescriptor perspective) {
		// Only activation is passed on. Other perspective events keep the empty defaults of
		// PerspectiveAdapter.
		observer.perspectiveActivated(page, perspective);
	}
}
