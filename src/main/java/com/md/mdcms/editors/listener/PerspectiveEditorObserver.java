package com.md.mdcms.editors.listener;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartReference;

/**
 * Keeps the editors apart by perspective: it notes in which perspective each editor was opened,
 * and when another perspective is activated (told by MdPerspectiveAdapter) it shows that
 * perspective's editors and hides the others.
 */
public class PerspectiveEditorObserver implements IPartListener2 {

	/**
	 * Maps each editor to the id of the perspective it was opened in. An entry lives from
	 * partOpened until partClosed.
	 */
	private final Map<IEditorReference, String> perspectiveOfEditor = new HashMap<IEditorReference, String>();

	@Override
	public void partOpened(IWorkbenchPartReference partRef) {
		IPerspectiveDescriptor perspective = partRef.getPage().getPerspective();
		// Views, and editors opened with no perspective, are not tracked.
		if (partRef instanceof IEditorReference && perspective != null) {
			// putIfAbsent keeps the first perspective recorded for an editor.
			perspectiveOfEditor.putIfAbsent((IEditorReference) partRef, perspective.getId());
		}
	}

	@Override
	public void partClosed(IWorkbenchPartReference partRef) {
		// For a part that is not tracked this does nothing.
		perspectiveOfEditor.remove(partRef);
	}

	/**
	 * Shows the editors opened in the given perspective and hides the ones of other perspectives.
	 */
	public void perspectiveActivated(IWorkbenchPage page, IPerspectiveDescriptor perspective) {
		// Only tracked editors are shown or hidden. Others are left as they are.
		perspectiveOfEditor.forEach((editor, perspectiveId) -> {
			if (perspectiveId.equals(perspective.getId())) {
				page.showEditor(editor);
			} else {
				page.hideEditor(editor);
			}
		});
	}
}
