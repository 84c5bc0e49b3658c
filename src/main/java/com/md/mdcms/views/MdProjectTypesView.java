/*
 * Shows project types in a list view built on MdTypesView, with a ProjectType instance as the view
 * object. makeActions calls the superclass first and then assigns new refresh, add, copy and
 * delete actions. It also creates two actions that open child table views for the selected project
 * type, one for its custom fields and one for its task types. fillActions adds these two actions
 * to the inherited entries in g_actionlist under their own keys. dispose releases the view's
 * resources before calling the superclass.
 */
package com.md.mdcms.views;

import com.md.mdcms.MdPlugin;
import com.md.mdcms.controller.AddController;
import com.md.mdcms.controller.CopyController;
import com.md.mdcms.controller.DeleteController;
import com.md.mdcms.controller.EditorController;
import com.md.mdcms.dialogs.AddModelDialog;
import com.md.mdcms.model.CustomFieldsInProjectType;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.ProjectType;
import com.md.mdcms.model.TaskTypesForProjectType;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Composite;

public class MdProjectTypesView extends MdTypesView {
	
	public static final String ID = "com.md.mdcms.views.MdProjectTypesView"; //$NON-NLS-1$
	
	private Action actionTaskTypesForProjectType;

	public MdProjectTypesView() {
		super(MdProjectTypesView.ID);
		g_viewObject = new ProjectType();
	}

	@Override
	public void createPartControl(Composite parent) {
		// this method must be overridden in all views
		createStandardViewHeader(parent,4);
	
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
		// The superclass entries are added first; the two keys below are then added for the
		// navigation actions.
		super.fillActions();
		g_actionlist.put("PJTFLST", actionCustomFields); //$NON-NLS-1$
		g_actionlist.put("PTTTLST", actionTaskTypesForProjectType); //$NON-NLS-1$
		fillGlobalActions(actionAdd,actionCopy,actionDelete,actionRefresh);

	}
	
	@Override
	protected void makeActions() {
		// Whatever actions the superclass assigns to these fields are replaced by the assignments
		// below, because the superclass call runs first.
		super.makeActions();
		makeSortOrderActions();
		// Cleared after the superclass actions are made, so this view keeps no favourites action.
		actionFavourites = null;	
		
		actionRefresh = new Action() {
			@Override
			public void run() {
				try {
					MdProjectTypesView.this.refresh();
				} catch (Exception e) {
					showErrorForAction(
							MdProjectTypesView.ID, actionRefresh.getId(),  e);
				}
			}
		};
		actionRefresh.setText("Refresh Project Types View");
		actionRefresh.setToolTipText("Refresh Project Types View");
		actionRefresh.setImageDescriptor(MdPlugin.getImageDescriptor("icons/refresh.gif")); //$NON-NLS-1$
				
		actionAdd = new Action() {
			@Override
			public void run() {
				try {
					IModel model = AddController.preAdd(g_viewObject,g_viewObject.getClass());
					if(model.isOk() == false) {
						return;
					}
					AddModelDialog amd = new AddModelDialog(g_parent.getShell(), model, "Add"); //$NON-NLS-1$ 
					int rc = amd.open();
					/** this method will be left after dialog dispose */
					if(rc != Dialog.OK){
						return;
					}
					model = amd.getModel();
					if(model.isOk() == true) {
						refresh();
					}
				} catch (Exception e) {
					showErrorForAction(
							MdProjectTypesView.ID, actionAdd.getId(),  e);
				}
			}
		};

		actionCopy = new Action() {
			@Override
			public void run() {
				try {
					IModel selectedObject = getSelectedObjectInView();
					if(selectedObject == null) {
						return;
					}
					// Unlike the trigger view, the selected row is passed to preCopy without a
					// fillKeys call.
					IModel model = CopyController.preCopy(selectedObject);
					if(model.isOk() == false) {
						return;
					}
					AddModelDialog amd = new AddModelDialog(g_parent.getShell(), model, "Copy"); //$NON-NLS-1$ 
					int rc = amd.open();
					/** this method will be left after dialog dispose */
					if(rc != Dialog.OK){
						return;
					}
					model = amd.getModel();
					if(model.isOk() == true) {						
						refresh();
					}
				} catch (Exception e) {
					showErrorForAction(
							MdProjectTypesView.ID, actionCopy.getId(),  e);
				}
			}
		};
		
		actionDelete = new Action() {
			@Override
			public void run() {
				try {
					IModel workObject = getSelectedObjectInView();
					if(workObject == null) {
						return;
					}
					// preDelete reports its result through workObject.isOk, not through a return
					// value.
					DeleteController.preDelete(workObject);
					if(workObject.isOk() == false) {
						return;
					}
					boolean removeObject = MessageDialog.openConfirm(
								g_tableViewer.getControl().getShell(),
								"Delete confirmation", "Are you sure you want to remove project type "+workObject.toString()+"?"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					if(removeObject == false) {
						return;
					}
					// Runs only after the user confirms; editors are closed and the table reloaded
					// only if the model still reports ok.
					DeleteController.postDeleteNew(workObject);
					if(workObject.isOk() == true) {
						EditorController.editorRefresh(workObject, "CLOSE"); //$NON-NLS-1$ 
						refresh();
					}
				} catch (Exception e) {
					showErrorForAction(
							MdProjectTypesView.ID, actionDelete.getId(),  e);
				}
			}
		};

		actionCustomFields = new Action() {
			@Override
			public void run() {
				// No null check is made, so with nothing selected a null model is passed to
				// setModel.
				IModel selectedObject = getSelectedObjectInView();
				IModel workObject = new CustomFieldsInProjectType();
				workObject.setModel(selectedObject);
				// The field mapping is taken from a fresh instance instead of from workObject.
				workObject.setFieldMapping(new CustomFieldsInProjectType().getFieldMapping());
				// Unlike the task types action, this call also forwards the view object's action
				// to the opened view.
				prepareAndOpenTableViewWithAction(CustomFieldsInProjectType.class,"com.md.mdcms.views.MdCustomFieldsForProjectTypesView","actionCustomFields",workObject,g_viewObject.getAction());
			}
		};

		actionTaskTypesForProjectType = new Action() {
			@Override
			public void run() {
				IModel selectedObject = getSelectedObjectInView();
				IModel workObject = new TaskTypesForProjectType();
				workObject.setModel(selectedObject);
				workObject.setFieldMapping(new TaskTypesForProjectType().getFieldMapping());
				prepareAndOpenTableView(TaskTypesForProjectType.class,"com.md.mdcms.views.MdTaskTypesForProjectTypesView","actionTaskTypesForProjectType",workObject);
			}
		};

	}
	
	
	@Override
	public void setFocus() {
		g_tableViewer.getControl().setFocus();
	}

	@Override
	public void dispose() {
		String[] ids = {"com.md.mdcms.editor.PropertiesEditor"}; //$NON-NLS-1$
		// Uses the session id of g_triggerObject and runs before super.dispose, the reverse of the
		// trigger view's order.
		dispose(MdProjectTypesView.ID, g_triggerObject.getSessionId(), ids);
		super.dispose();
	}

}
