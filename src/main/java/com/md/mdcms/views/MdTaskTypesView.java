/*
 * Shows the task-type list and provides refresh, delete and a custom-fields action, which opens a
 * detail view for the selected task type. makeActions builds the actions and fillActions registers
 * them, so createPartControl calls them in that order before contributing to the action bars.
 */
package com.md.mdcms.views;

import com.md.mdcms.MdPlugin;
import com.md.mdcms.controller.DeleteController;
import com.md.mdcms.controller.EditorController;
import com.md.mdcms.model.CustomFieldsInTaskType;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.TaskType;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Composite;

public class MdTaskTypesView extends MdTypesView {
	public static final String ID = "com.md.mdcms.views.MdTaskTypesView";
	
	public MdTaskTypesView() {
		super(ID);
		g_viewObject = new TaskType();
	}


	@Override
	public void createPartControl(Composite parent) {

		createStandardViewHeader(parent, 4);
		createStandardTableViewer(4, false);
		
		hookListeners();
		
		hookContextMenu();


		makeActions();
		fillActions();
		contributeToActionBars();
		setTableSelectionProvider();
		
	}


	
	@Override
	protected void fillActions() {
		super.fillActions();
		// The key "TSTFLST" exposes the custom-fields action to option lists; add, copy, delete
		// and refresh are registered as global actions.
		g_actionlist.put("TSTFLST", actionCustomFields);
		fillGlobalActions(actionAdd, actionCopy, actionDelete, actionRefresh);
	}
	
	
	@Override
	protected void makeActions() {
		super.makeActions();
		makeSortOrderActions();
		// The favourites action is cleared after the base actions are made.
		actionFavourites=null;

		actionRefresh = new Action() {
			@Override
			public void run() {
				try {
					refresh();		
				} catch (Exception e) {
					// Refresh failures are shown with the view ID and the action's id instead of
					// propagating.
					showErrorForAction(ID,actionRefresh.getId(),e);
				}
			}
		};
		actionRefresh.setText("Refresh Task Types View");
		actionRefresh.setToolTipText("Refresh Task Types View");
		actionRefresh.setImageDescriptor(MdPlugin.getImageDescriptor("icons/refresh.gif"));

		actionDelete = new Action() {
			@Override
			public void run() {
				try {
					IModel selectedObject = getSelectedObjectInView();
					if (selectedObject != null) {
						// preDelete runs first, and the confirmation dialog appears only if the
						// object is still ok. The editor is closed and the list refreshed only
						// when postDeleteNew also leaves the object ok, so each failed step stops
						// the chain.
						DeleteController.preDelete(selectedObject);
						if (selectedObject.isOk() && MessageDialog.openConfirm(g_tableViewer.getControl().getShell(),"Delete confirmation","Are you sure you want to remove task type "+selectedObject.toString()+"?")) {
							DeleteController.postDeleteNew(selectedObject);
							if (selectedObject.isOk()) {
								EditorController.editorRefresh(selectedObject, "CLOSE");
								refresh();
							}
						}
					}
				} catch (Exception e) {
					showErrorForAction(ID,actionDelete.getId(),e);
				}
			}
		};
		
		actionCustomFields = new Action() {
			@Override
			public void run() {
				// The selection is not checked for null here; it is passed unchanged to setModel.
				IModel mainObject = getSelectedObjectInView();
				IModel detailObject = new CustomFieldsInTaskType();
				detailObject.setModel(mainObject);
				// The field mapping is taken from a fresh CustomFieldsInTaskType instance.
				detailObject.setFieldMapping(new CustomFieldsInTaskType().getFieldMapping());
				// The detail view is opened by its ID under the action name "actionCustomFields",
				// carrying this view's current action.
				prepareAndOpenTableViewWithAction(CustomFieldsInTaskType.class,"com.md.mdcms.views.MdCustomFieldsForTaskTypesView", "actionCustomFields", detailObject, g_viewObject.getAction());
			}
		};
	}

}
