/*
 * Shows project task status triggers in a list view built on MdListView, with a
 * ProjectTaskStatusTriggers instance held in g_viewObject as the view's template model.
 * createPartControl builds the header and table, creates the actions, stores them under string
 * keys in g_actionlist, then wires the selection listener, context menu and action bars. The
 * context menu is rebuilt from g_actionlist each time it opens. Add, copy and delete each follow
 * the same pattern: a controller pre step, a stop when the model reports not ok, a user dialog,
 * and a table refresh only when the model is still ok afterward. View state is read from the
 * memento before init and written back in saveState.
 */
package com.md.mdcms.views;

import com.md.mdcms.MdPlugin;
import com.md.mdcms.controller.AddController;
import com.md.mdcms.controller.CopyController;
import com.md.mdcms.controller.DeleteController;
import com.md.mdcms.controller.EditorController;
import com.md.mdcms.controller.OptionListController;
import com.md.mdcms.dialogs.AddModelDialog;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.ProjectTaskStatusTriggers;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;

public class MdProjectTaskStatusTriggersView extends MdListView {
	
	/**
	 * Passed to the superclass and reused as the key for restoring state, reporting action errors
	 * and disposing the view.
	 */
	public static final String ID = "com.md.mdcms.views.MdProjectTaskStatusTriggersView"; //$NON-NLS-1$

	private Action actionAdd;
	private Action actionCopy;
	private Action actionDelete;
	
	public MdProjectTaskStatusTriggersView() {
		super(MdProjectTaskStatusTriggersView.ID);
		// The template model: add passes it and its class to AddController, copy and delete hand
		// it to fillKeys on the selected row, and the context menu options are chosen against it.
		g_viewObject = new ProjectTaskStatusTriggers();
	}

	@Override
	public void init(IViewSite site) throws PartInitException {
		super.init(site);

	}
	
    @Override
	public void init(IViewSite site,IMemento memento) throws PartInitException {
		// State is restored before init(site) runs, so the superclass init already sees the
		// restored values.
		this.restoreViewState(memento,MdProjectTaskStatusTriggersView.ID);
		init(site);
	}
	
	@Override
	public void saveState(IMemento memento) {
		saveViewState(memento);
	}

	@Override
	public void createPartControl(Composite parent) {
		// this method must be overridden in all views
		createStandardViewHeader(parent,1);
	
		createStandardTableViewer(1, false);
		// makeActions must run before fillActions, because fillActions stores the action
		// references; reversing them would put null entries into g_actionlist.
		makeActions();
		fillActions();
		hookListeners();
		hookContextMenu();
		contributeToActionBars();

		setTableSelectionProvider();
	}
	
	@Override
	protected void fillActions() {
		g_actionlist.put("REFRESH", actionRefresh); //$NON-NLS-1$
		g_actionlist.put("ADD", actionAdd); //$NON-NLS-1$
		g_actionlist.put("COPY", actionCopy); //$NON-NLS-1$
		g_actionlist.put("DELETE", actionDelete); //$NON-NLS-1$
		fillGlobalActions(actionAdd,actionCopy,actionDelete,actionRefresh);
	}
	
	protected void hookListeners() {
		hookMouseAndKeyListenersForTableViewer();
		g_tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				// Selection changes are acted on only when leftMousePressOK returns true; any
				// other selection change is ignored here.
				if(leftMousePressOK() == true) {
					IModel selectedObject = null;
					try {
						// Called before getSelectedObjectInView, the same order fillContextMenu
						// uses, so the lookup works on the current table selection.
						setTableViewerSelection();
						selectedObject = getSelectedObjectInView();
						if(selectedObject != null) {
							selectedObject.setOpenInNewTab(false);
							processNormalLeftMouseClick(selectedObject);
						}
					} catch (Exception ex) {
						// selectedObject is still null here if the failure happened before it was
						// assigned, so the error handler must accept a null model.
						showErrorForDetailSelection(selectedObject,
								MdProjectTaskStatusTriggersView.ID, ex);
					}
					// Runs after both success and failure, so keyboard focus returns to the table
					// either way.
					setFocus();
				}
			}
		});
	}
	
	private void hookContextMenu() {
		MenuManager menuMgr = new MenuManager("#PopupMenu"); //$NON-NLS-1$
		// Empties the menu before every show, so menuAboutToShow rebuilds it from the row selected
		// at that moment.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			@Override
			public void menuAboutToShow(IMenuManager manager) {
				MdProjectTaskStatusTriggersView.this.fillContextMenu(manager);
			}
		});
		Menu menu = menuMgr.createContextMenu(g_tableViewer.getControl());
		g_tableViewer.getControl().setMenu(menu);
		// Registering with the site lets other workbench contributions add entries to this popup
		// menu.
		getSite().registerContextMenu(menuMgr, g_tableViewer);
	}
	
	private void contributeToActionBars() {
		IActionBars bars = getViewSite().getActionBars();
		fillLocalPullDown(bars.getMenuManager());
		fillLocalToolBar(bars.getToolBarManager());
	}

	private void fillLocalPullDown(IMenuManager manager) {
		manager.add(actionRefresh);
	}

	private void fillContextMenu(IMenuManager manager) {	
		setTableViewerSelection();
		IModel selectedObject = getSelectedObjectInView();
		OptionListController.getOptionListFor(g_actionlist, manager, g_viewObject, selectedObject, null);
	}

	@Override
	protected void fillLocalToolBar(IToolBarManager manager) {
		super.fillLocalToolBar(manager);
	}

	@Override
	protected void makeActions() {
		makeFrameLoadAction();
		makeSortOrderActions();
		makeViewEditActions();
		// Cleared after the shared action makers have run, so this view keeps no favourites
		// action.
		actionFavourites = null;
		
		actionRefresh = new Action() {
			@Override
			public void run() {
				 try {
					g_withFilterRefresh = false;
					refresh();
				} catch (Exception e) {
					showErrorForAction(
							MdProjectTaskStatusTriggersView.ID,
							actionRefresh,  e);
				}
			}
		};
		actionRefresh.setText("Refresh Project Task Status Trigger View");
		actionRefresh.setToolTipText("Refresh Project Task Status Trigger View");
		actionRefresh.setImageDescriptor(MdPlugin.getImageDescriptor("icons/refresh.gif")); //$NON-NLS-1$

		actionAdd = new Action() {
			@Override
			public void run() {
				try {
					IModel model = null;
					model = AddController.preAdd(g_viewObject,g_viewObject.getClass());
					// preAdd signals failure through isOk on the returned model; nothing is shown
					// in that case.
					if(model.isOk() == false) {
						return;
					}
					AddModelDialog amd = new AddModelDialog(g_parent.getShell(), model, "Add"); //$NON-NLS-1$ 
					int rc = amd.open();
					/** this method will be left after dialog dispose */
					if(rc != Dialog.OK){
						return;
					}
					// The dialog may return a different model, so the result is read back from it
					// before the ok check decides whether to refresh.
					model = amd.getModel();
					if(model.isOk() == true) {						
						refresh();
					}
				} catch (Exception e) {
					showErrorForAction(
							MdProjectTaskStatusTriggersView.ID, actionAdd.getId(),  e);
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
					// The view object's keys are given to the selected row before preCopy, so the
					// copy is prepared with them.
					selectedObject.fillKeys(g_viewObject);
					IModel newModel = CopyController.preCopy(selectedObject);
					if(newModel.isOk() == false) {
						return;
					}
					AddModelDialog amd = new AddModelDialog(g_parent.getShell(), newModel, "Copy"); //$NON-NLS-1$ 
					int rc = amd.open();
					/** this method will be left after dialog dispose */
					if(rc != Dialog.OK){
						return;
					}
					newModel = amd.getModel();
					if(newModel.isOk() == true) {						
						refresh();
					}
				} catch (Exception e) {
					showErrorForAction(
							MdProjectTaskStatusTriggersView.ID, actionCopy.getId(),  e);
				}
			}
		};
		
		actionDelete = new Action() {
			@Override
			public void run() {
				try {
					IModel selectedObject = getSelectedObjectInView();
					if(selectedObject == null) {
						return;
					}
					selectedObject.fillKeys(g_viewObject);
					// preDelete returns no value; its outcome is read from selectedObject.isOk on
					// the next line.
					DeleteController.preDelete(selectedObject);
					if(selectedObject.isOk() == false) {
						return;
					}
					// openConfirm returns false when the user cancels, which ends the action
					// without deleting.
					boolean removeObject = MessageDialog.openConfirm(
								g_tableViewer.getControl().getShell(),
								"Delete confirmation", "Are you sure you want to remove project task status trigger "+selectedObject.toString()+"?"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					if(removeObject == false) {
						return;
					}
					DeleteController.postDeleteNew(selectedObject);
					if(selectedObject.isOk() == true) {
						// After a successful delete, open editors for the object are told to close
						// before the table reloads.
						EditorController.editorRefresh(selectedObject, "CLOSE"); //$NON-NLS-1$ 
						refresh();
					}
				} catch (Exception e) {
					showErrorForAction(
							MdProjectTaskStatusTriggersView.ID, actionDelete.getId(),  e);
				}
			}
		};

	}
	

	/**
	 * Passing the focus request to the viewer's control.
	 */
	@Override
	public void setFocus() {
		g_tableViewer.getControl().setFocus();
	}
	
	@Override
	public void dispose() {
		super.dispose();
		String[] ids = {"com.md.mdcms.editor.PropertiesEditor"}; //$NON-NLS-1$
		// Runs after super.dispose and uses the session id of g_viewObject, passing the
		// PropertiesEditor id as the editor list.
		this.dispose(MdProjectTaskStatusTriggersView.ID, g_viewObject.getSessionId(), ids);
	}

}
