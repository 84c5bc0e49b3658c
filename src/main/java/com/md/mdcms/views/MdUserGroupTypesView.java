/*
 * Shows user group type records in a table view built on MdListView2, with a UserGroupTypes
 * instance as the view object that Add and the option list work from. createPartControl builds the
 * header and table, wires selection and context menu handling, then creates the actions and
 * registers them under string keys in g_actionlist. When the popup opens, that map is handed to
 * OptionListController together with the selected row. Add, copy and delete each start with a
 * controller pre-step whose isOk result decides whether to go on, and they refresh the table only
 * when the model still reports isOk at the end. View state is read from the memento before the
 * site is initialised and written back through saveViewState.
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
import com.md.mdcms.model.UserGroupTypes;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;

public class MdUserGroupTypesView extends MdListView2 {

	public static final String ID = "com.md.mdcms.views.MdUserGroupTypesView";

	private Action actionAdd;
	private Action actionCopy;
	private Action actionDelete;	

	public MdUserGroupTypesView() {
		super(ID);
		
		// The view object is the template the option list receives and whose class preAdd is
		// given, so its type decides what kind of record Add creates.
		g_viewObject = new UserGroupTypes();
	}
	
	@Override
	public void init( final IViewSite site ) throws PartInitException {
		super.init( site );
	}
	
	@Override
	public void init(IViewSite site, IMemento memento) throws PartInitException {
		// Restoring runs before the single-argument init, so the saved settings are already read
		// when the base class initialises the site.
		restoreViewState(memento, ID);
		
		init(site);
	}

	public void saveState(IMemento memento) {
		saveViewState(memento);
	}

	@Override
	public void createPartControl(Composite parent) {
		createStandardViewHeader(parent, SWT.FILL);
		
		createStandardTableViewer(SWT.FILL, false);

		// Listeners and the context menu only look up actions when an event fires or the menu
		// opens, so they can be hooked before makeActions creates the actions.
		hookListeners();
		hookContextMenu();
		// makeActions must come before fillActions, which copies the action fields into
		// g_actionlist and the global handlers; in the other order both would receive nulls.
		makeActions();
		fillActions();
		contributeToActionBars();
		setTableSelectionProvider();
	}

	@Override
	protected void fillActions() {
		// The keys are the names under which the option list code is given these actions when it
		// builds the popup for a row.
		g_actionlist.put("REFRESH", actionRefresh);
		g_actionlist.put("ADD", actionAdd);
		g_actionlist.put("COPY", actionCopy);
		g_actionlist.put("DELETE", actionDelete);
		
		fillGlobalActions(actionAdd, actionCopy, actionDelete, actionRefresh);
	}	
	
	protected void hookListeners() {
		hookMouseAndKeyListenersForTableViewer();

		g_tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				
				IModel statusmodel = null;
	
				// Only a selection that comes with an accepted left mouse press is handled; the
				// row's model is opened in the current tab, not a new one, and focus then returns
				// to the table.
				if (leftMousePressOK() && leftMousePressOK()) {
					try
					{
						setTableViewerSelection();
						
						statusmodel = getSelectedObjectInView();	
						if (statusmodel != null) {
							statusmodel.setOpenInNewTab(false);
							
							processNormalLeftMouseClick( statusmodel );
							
							setFocus();
						}
					} catch (Exception e) {
						// statusmodel is still null here if the failure happened before the
						// selected model was read.
						showErrorForDetailSelection(statusmodel, ID, e);
					}
				}
			}
		});
	}
	
	private void hookContextMenu() {
		MenuManager menuMgr = new MenuManager("#PopupMenu");
		// The menu is emptied each time it opens and refilled by fillContextMenu, so its entries
		// match the row selected at that moment.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				fillContextMenu(manager);
			}
		});
		
		Menu menu = menuMgr.createContextMenu(g_tableViewer.getControl());
		g_tableViewer.getControl().setMenu(menu);
		// Registering with the site lets other menu contributions extend this popup for the table
		// viewer.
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
		// The table selection is synced first so the options match the right-clicked row; when
		// nothing is selected, a null model is passed on.
		setTableViewerSelection();
		
		final IModel  statusmodel = getSelectedObjectInView();
		
		OptionListController.getOptionListFor(g_actionlist, manager, g_viewObject, statusmodel, null);

	}

	@Override
	protected void fillLocalToolBar(IToolBarManager manager) {
		super.fillLocalToolBar(manager);
	}
	
	@Override
	protected void makeActions() {
		
		super.makeActions();
		
		makeSortOrderActions();
		makeViewEditActions();
		
		// Cleared after the base actions are made, so this view keeps no favourites action.
		actionFavourites = null;
		

		actionRefresh = new Action() {
			public void run() {				
				try {
					refresh();
				} catch (Exception e) {
					showErrorForAction(ID, actionRefresh.getId(), e);
				}
			}
		};
		actionRefresh.setText("Refresh User Group Types View");
		actionRefresh.setToolTipText("Refresh User Group Types View");
		actionRefresh.setImageDescriptor(MdPlugin
				.getImageDescriptor("icons/refresh.gif"));				
		
		actionAdd = new Action() {
			public void run() {
				try {
					// preAdd builds a blank model from the view object and its class; if it
					// reports not ok, no dialog opens.
					IModel model = AddController.preAdd(g_viewObject, g_viewObject.getClass());
					if (!model.isOk()) return;
					
					AddModelDialog amd = new AddModelDialog(g_parent.getShell(), model, "Add");
					// Cancelling the dialog leaves the table as it is; refresh runs only on OK and
					// only when the model returned by the dialog reports isOk.
					if (amd.open() == Dialog.OK) {
						
						model = amd.getModel();

						if (model.isOk()) {
							refresh();
						}
					}
				} catch (Exception e) {
					showErrorForAction(ID, actionAdd.getId(), e);
				}
			}
		};

		
		actionCopy = new Action() {
			public void run() {
				try {					
					IModel currentSelectedObject = getSelectedObjectInView();

					if (currentSelectedObject == null) return;
					
					// Copy does nothing when no row is selected or when preCopy reports not ok;
					// otherwise the prepared copy opens in the same dialog used for Add.
					IModel model = CopyController.preCopy(currentSelectedObject);
					if (!model.isOk()) return;										

					AddModelDialog amd = new AddModelDialog(g_parent.getShell(), model, "Copy");					
					if (amd.open() == Dialog.OK) {

						model = amd.getModel();

						if (model.isOk()) {
							refresh();
						}
					}
				} catch (Exception e) {
					showErrorForAction(ID, actionCopy.getId(), e);
				}
			}
		};
		
		
		actionDelete = new Action() {
			public void run() {
				try {					
					IModel currentSelectedObject = getSelectedObjectInView();

					if (currentSelectedObject != null) {
						
						// preDelete records its outcome on the selected model itself, so isOk is
						// read from that same object both here and after postDeleteNew.
						DeleteController.preDelete(currentSelectedObject);						
						if (!currentSelectedObject.isOk()) return;

						if (MessageDialog.openConfirm(
								g_tableViewer.getControl().getShell(),
								"Delete confirmation",
								"Are you sure you want to remove user group type "
										+ currentSelectedObject.toString() + "?")) {
							
							DeleteController.postDeleteNew(currentSelectedObject);
							
							if (currentSelectedObject.isOk()) {
								// Only after a successful delete does EditorController get CLOSE
								// for this model and the table refresh; a failed delete leaves
								// both unchanged.
								EditorController.editorRefresh(currentSelectedObject, "CLOSE");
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

	
		
	/**
	 * Passing the focus request to the viewer's control.
	 */
	public void setFocus() {
		
		g_tableViewer.getControl().setFocus();
		
	}

	public void dispose() {
		// The properties editor ID goes to the base dispose together with this view's ID and the
		// trigger object's session id, before the part itself is disposed.
		String[] idarrays  = { "com.md.mdcms.editor.PropertiesEditor" };		

		dispose(ID, g_triggerObject.getSessionId(), idarrays);

		super.dispose();
	}	
}
