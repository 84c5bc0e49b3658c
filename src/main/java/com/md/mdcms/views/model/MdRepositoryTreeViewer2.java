/*
 * A tree viewer for repository data that loads children synchronously on every expansion and
 * stores non-repository expansion state through ListDataController. handleTreeExpand connects a
 * Repository first and lets the default expansion run only if handleExpand succeeds. handleExpand
 * fetches children with getDataAndShow, which also snapshots the expanded elements into
 * savedExpandedElements for callers to read or replace. When assist is set, handleExpand puts
 * FIELD_ASSIST on the node before loading and removes a field named ASSIST afterwards.
 */
package com.md.mdcms.views.model;

import com.md.mdcms.MdConstants;
import com.md.mdcms.MdLog;
import com.md.mdcms.controller.ConnectionController;
import com.md.mdcms.controller.ListDataController;
import com.md.mdcms.model.Application;
import com.md.mdcms.model.ITreeObject;
import com.md.mdcms.model.Level;
import com.md.mdcms.model.ObjectAttribute;
import com.md.mdcms.model.ObjectType;
import com.md.mdcms.model.Repository;

import org.eclipse.jface.viewers.TreeExpansionEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.events.TreeEvent;
import org.eclipse.swt.widgets.Composite;

public class MdRepositoryTreeViewer2 extends TreeViewer implements MdConstants {

	private Object[] savedExpandedElements;
	private boolean  status;
	private boolean  assist;

	public MdRepositoryTreeViewer2(Composite parent, int style) {
		super(parent, style);
	}

	@Override
	protected void handleTreeExpand(TreeEvent event) {
		ITreeObject obj = (ITreeObject) event.item.getData();

		if (obj instanceof Repository) {
			Repository repository = (Repository) obj;
			// If the session is still invalid after trying to connect, the expansion is dropped
			// and the node stays closed.
			if (!repository.hasValidSessionId()) {
				ConnectionController.establishConnection(repository, false, true);
			}

			if (repository.hasValidSessionId()) {
				if (handleExpand(event.item.getData(), true)) {
					super.handleTreeExpand(event);
				}
			}
		} else {
			if (handleExpand(event.item.getData(), true)) {
				super.handleTreeExpand(event);
			}
		}
	}	// protected void handleTreeExpand(TreeEvent event) {

	@Override
	protected void handleTreeCollapse(TreeEvent event) {
		if (this.isCellEditorActive()) {
			this.applyEditorValue();
		}

		ITreeObject treeObject = (ITreeObject) event.item.getData();
		if (treeObject instanceof Repository) {
			((Repository) treeObject).setExpanded(false);
		} else {
			// Non-repository nodes record their collapsed state in ListDataController, while
			// repositories keep it on the object itself.
			ListDataController.setExpandState(treeObject, false);
		}
		super.handleTreeCollapse(event);
	}	// protected void handleTreeCollapse(TreeEvent event) {

	public boolean handleExpand(Object obj, boolean doExpandCall) {
		status = true;
		ITreeObject treeObject = (ITreeObject) obj;

		// The field put here lasts only for this call and is removed again just before returning.
		if (assist && treeObject != null) {
			treeObject.putField(FIELD_ASSIST);
		}

		if (null != treeObject) {
			if (treeObject instanceof Repository) {
				((Repository) treeObject).setExpanded(true);
				Repository repository = (Repository) treeObject;
				if (!repository.hasValidSessionId()) {
					ConnectionController.establishConnection(repository, false, true);
				}

				// Unlike MdRepositoryTreeViewer, a connected repository reloads its children on
				// every expansion, even when it already has some.
				if (repository.hasValidSessionId()) {
					getDataAndShow(treeObject, doExpandCall);
				} else {
					collapseAll();
					refresh();
					getControl().redraw();
					status = false;
				}
			} else if (obj instanceof Application) {
				getDataAndShow(treeObject, doExpandCall);
			} else if (obj instanceof Level) {
				getDataAndShow(treeObject, doExpandCall);
			} else if (obj instanceof ObjectType) {
				getDataAndShow(treeObject, doExpandCall);
			} else if (obj instanceof ObjectAttribute) {
				// Not yet
			}

			// With doExpandCall false, children already marked expanded are reloaded recursively,
			// restoring nested expansion. Each recursive call resets status, so the return value
			// reflects the last node handled, not only this one.
			if (status && !doExpandCall) {
				ITreeObject[] tos = treeObject.getChildren();
				if (tos != null) {
					for (int i = 0; i < tos.length; i++) {
						ITreeObject child = tos[i];
						if (child.isExpanded()) {
							handleExpand(child, doExpandCall);
						}
						child = null;
					}
				}
			}
		}	// if(null != treeObject){

		if (assist && treeObject != null) {
			treeObject.removeField("ASSIST");
		}

		return status;
	}

	private void getDataAndShow(ITreeObject treeObject, boolean doExpandCall) {
		try {
			ListDataController.getChildData(null, treeObject);
			if (!(treeObject instanceof Repository)) {
				// Expansion state is stored only when called from a tree expansion, where
				// doExpandCall is true.
				if (doExpandCall) {
					ListDataController.setExpandState(treeObject, true);
				}
			}
			refresh(true);
			setExpandedState(treeObject, true);
			// A snapshot is taken after every successful load, so it always reflects the latest
			// expansion.
			savedExpandedElements = getExpandedElements();
		} catch (InstantiationException e) {
			MdLog.logError(e);
			refresh();
		} catch (IllegalAccessException e) {
			MdLog.logError(e);
			refresh();
		}
	}

	public Object[] getSavedExpandedElements() {
		return savedExpandedElements;
	}

	public void setSavedExpandedElements(Object[] savedExpandedElements) {
		this.savedExpandedElements = savedExpandedElements;
	}

	public void fireTreeCollapsed(ITreeObject parentObject) {
		super.fireTreeCollapsed(new TreeExpansionEvent(this, parentObject));
	}

	public void setAssist(boolean assist) {
		this.assist = assist;
	}
}	// public class MdRepositoryTreeViewer2 extends TreeViewer {
