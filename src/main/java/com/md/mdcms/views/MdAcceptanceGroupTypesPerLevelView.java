/*
 * A list view whose list object is an AcceptanceGroupTypesPerLevel. createPartControl builds the
 * standard header and table viewer, then wires listeners, context menu and actions in a fixed
 * order. makeActions replaces the inherited refresh and delete actions and drops the favourites
 * one, and fillActions then hands add, copy, delete and refresh to the global action slots. A
 * delete consults DeleteController before and after a confirmation dialog, and only a successful
 * delete closes the object's editor and reloads the list.
 */
package com.md.mdcms.views;

import com.md.mdcms.MdPlugin;
import com.md.mdcms.controller.DeleteController;
import com.md.mdcms.controller.EditorController;
import com.md.mdcms.model.AcceptanceGroupTypesPerLevel;
import com.md.mdcms.model.IModel;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Composite;

/**
 * List of the acceptance group types per level of a repository (AcceptanceGroupTypesPerLevel, AGTLLST), opened from the repository view. A
 * click opens the object in its editor; add, copy and delete are offered as the server allows.
 */
public class MdAcceptanceGroupTypesPerLevelView extends MdTypesView {
	public static final String ID = "com.md.mdcms.views.MdAcceptanceGroupTypesPerLevelView";

	public MdAcceptanceGroupTypesPerLevelView() {
		super(ID);
		// The view's list object; this constructor is the only place this class sets it.
		g_viewObject = new AcceptanceGroupTypesPerLevel();
	}

	@Override
	public void createPartControl(Composite parent) {
		createStandardViewHeader(parent, 4);
		createStandardTableViewer(4, false);
		hookListeners();
		hookContextMenu();
		// makeActions has to run before fillActions, which reads the action fields it assigns,
		// including the two assigned here.
		makeActions();
		fillActions();
		contributeToActionBars();
		setTableSelectionProvider();
	}

	@Override
	protected void fillActions() {
		super.fillActions();
		fillGlobalActions(actionAdd, actionCopy, actionDelete, actionRefresh);
	}

	@Override
	protected void makeActions() {
		super.makeActions();
		makeSortOrderActions();
		// Cleared after super.makeActions, so whatever the superclass built for favourites is
		// dropped from this view.
		actionFavourites = null;

		actionRefresh = new Action() {
			@Override
			public void run() {
				try {
					refresh();
				} catch (Exception e) {
					showErrorForAction(ID, actionRefresh.getId(), e);
				}
			}
		};
		actionRefresh.setText("Refresh Acceptance Group Types per Level View");
		actionRefresh.setToolTipText("Refresh Acceptance Group Types per Level View");
		actionRefresh.setImageDescriptor(MdPlugin.getImageDescriptor("icons/refresh.gif"));

		actionDelete = new Action() {
			@Override
			public void run() {
				try {
					IModel selectedObject = getSelectedObjectInView();
					if (selectedObject != null) {
						DeleteController.preDelete(selectedObject);
						// isOk is read right after preDelete, so the pre-check's result gates the
						// dialog; with && a failed pre-check shows no confirmation at all.
						if (selectedObject.isOk() && MessageDialog.openConfirm(g_tableViewer.getControl().getShell(), "Delete confirmation",
								"Are you sure you want to remove acceptance group type " + selectedObject.toString() + "?")) {
							DeleteController.postDeleteNew(selectedObject);
							// The outcome of postDeleteNew is read the same way: a failed delete
							// leaves the editor open and the list as it was.
							if (selectedObject.isOk()) {
								EditorController.editorRefresh(selectedObject, "CLOSE");
								refresh();
							}
						}
					}
				} catch (Exception e) {
					showErrorForAction(ID, actionDelete.getId(), e);
				}
			}
		};
	}
}
