package com.md.mdcms.views.listener;

import com.md.mdcms.MdLog;
import com.md.mdcms.model.IModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Registered by EditorController for every editor it opens: when the editor with the given id and
 * object is closed, it logs that and removes itself from the page, so that the listeners of
 * closed editors do not pile up.
 */
public class EditorPartCloseListener implements IPartListener {
	private static Logger LOG = LogManager.getLogger(EditorPartCloseListener.class);

	private String id;
	private IModel object;

	public void setId(String id) {
		this.id = id;
	}

	public void setObject(IModel object) {
		this.object = object;
	}

	@Override
	public void partClosed(IWorkbenchPart part) {
		// setId and setObject must be called first: a null object throws here once a matching
		// editor closes. The object is compared with the editor input.
		if (part instanceof IEditorPart && part.getSite().getId().equals(id) && object.equals(((IEditorPart) part).getEditorInput())) {
			MdLog.logDebug(LOG, "editor closed: " + id + " / " + object);
			// Only this listener is removed; the listeners of other editors stay registered.
			part.getSite().getPage().removePartListener(this);
		}
	}

	@Override
	public void partActivated(IWorkbenchPart part) {
	}

	@Override
	public void partBroughtToTop(IWorkbenchPart part) {
	}

	@Override
	public void partDeactivated(IWorkbenchPart part) {
	}

	@Override
	public void partOpened(IWorkbenchPart part) {
	}
}
