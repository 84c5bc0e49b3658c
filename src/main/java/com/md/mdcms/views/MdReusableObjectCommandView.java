/*
 * Shows reusable object commands in a filterable table view with add, copy, delete, refresh and
 * view/edit actions. The constructor sets g_viewObject to a new ReusableObjectCommand, and later
 * steps build on it: the filter model copies its fields and session id, add uses its class, copy
 * and delete fill keys from it, and dispose passes its session id. createPartControl builds the
 * header, filter, table, listeners, menus and actions in a fixed order. Each action reads the
 * selected row, runs a controller pre-step and checks isOk before any dialog opens, and refreshes
 * only on success.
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
import com.md.mdcms.model.Model;
import com.md.mdcms.model.ReusableObjectCommand;

import java.util.Arrays;
import java.util.HashMap;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;

public class MdReusableObjectCommandView extends MdFilterListView {
	public static final String ID = "com.md.mdcms.views.MdReusableObjectCommandView";
	/**
	 * These stay null until makeActions runs from createPartControl.
	 */
	private Action actionAdd, actionCopy, actionDelete;

	public MdReusableObjectCommandView() {
		super(MdReusableObjectCommandView.ID);
		g_viewObject = new ReusableObjectCommand();
	}

	@Override
	public void init(IViewSite site) throws PartInitException {
		super.init(site);
	}

	@Override
	public void init(IViewSite site, IMemento memento) throws PartInitException {
		// Saved view state is restored first, then setup goes through the single-argument init.
		restoreViewState(memento,MdReusableObjectCommandView.ID);
		init(site);
	}

	@Override
	public void saveState(IMemento memento) {
		saveViewState(memento);
	}

	@Override
	public void createPartControl(Composite parent) {
		// The filter part and table viewer must exist before hookListeners and hookContextMenu use
		// g_tableViewer. makeActions must run before fillActions, or the action map would store
		// null references.
		super.createStandardViewHeader(parent,4);
		super.createFilterPart(new FilterModel(g_viewObject));
		super.createStandardTableViewer(4,true);
		hookListeners();
		hookContextMenu(); // this is to create the context menu under /view 
		makeActions();
		fillActions();
		contributeToActionBars();
		setTableSelectionProvider(); // for popup toolbar options (also known as context menu)
	}

	@Override
	protected void fillActions() {
		// The context menu is built from g_actionlist in fillContextMenu, so these string keys are
		// how it finds the actions.
		g_actionlist.put("REFRESH",actionRefresh);
		g_actionlist.put("ADD",actionAdd);
		g_actionlist.put("COPY",actionCopy);
		g_actionlist.put("DELETE",actionDelete);
		super.fillGlobalActions(actionAdd,actionCopy,actionDelete,actionRefresh);
	}

	protected void hookListeners() {
		hookMouseAndKeyListenersForTableViewer();
		g_tableViewer.addSelectionChangedListener(
			new ISelectionChangedListener() {
				public void selectionChanged(SelectionChangedEvent event) {
					// If getSelectedObjectInView throws, selectedObject is still null when it is
					// handed to the error helper.
					if(leftMousePressOK()) {
						IModel selectedObject = null;
						try {
							setTableViewerSelection();
							selectedObject = getSelectedObjectInView();
							if(selectedObject != null) {
								// A plain click opens the object in the current tab, unlike
								// actionViewEditNewTab, which passes true.
								selectedObject.setOpenInNewTab(false);
								processLeftMouseClick(selectedObject);
							}
						} catch (Exception exc) {
							showErrorForDetailSelection(selectedObject,MdReusableObjectCommandView.ID,exc);
						}
					}
				}
			});
	}
	
	protected void processLeftMouseClick(IModel selectedObject) throws InstantiationException, IllegalAccessException {
		super.processNormalLeftMouseClick(selectedObject);
		// Focus goes back to the table after the detail is opened.
		setFocus();
	}
	
	private void hookContextMenu() {
		MenuManager menuMgr = new MenuManager("#PopupMenu");
		// The menu is emptied before each showing, so fillContextMenu rebuilds it for whatever row
		// is selected.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				fillContextMenu(manager);
			}
		});
		Menu menu = menuMgr.createContextMenu(g_tableViewer.getControl());
		g_tableViewer.getControl().setMenu(menu);
		// Registering the menu with the site lets plugin extensions add entries to it.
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
		// The table selection is updated before the options are built, so the menu reflects the
		// current row.
		setTableViewerSelection();
		OptionListController.getOptionListFor(g_actionlist, manager, g_viewObject, getSelectedObjectInView(), null);
	}
 
	@Override
	protected void fillLocalToolBar(IToolBarManager manager) {
		super.fillLocalToolBar(manager);
	}

	@Override
	protected void makeActions() {
		super.makeActions();
		makeSortOrderActions();
		// This is cleared after super.makeActions, so the view offers no favourites action.
		actionFavourites = null;
		makeViewEditActions();
		// Assigned after super.makeActions, so this instance is the one stored in g_actionlist and
		// added to the pull-down menu.
		actionRefresh = new Action() {
			public void run() {
				try {
					refreshViewWithNewFilter();
				} catch (Exception e) {
					showErrorForAction(MdReusableObjectCommandView.ID,actionRefresh.getId(),e);
				}
			}
		};
		actionRefresh.setText("Refresh reusable object command view");
		actionRefresh.setToolTipText("Refresh reusable object command view");
		actionRefresh.setImageDescriptor(MdPlugin.getImageDescriptor("icons/refresh.gif"));
		actionAdd = new Action() {
			public void run() {
				try {
					// The filter UI values are pushed into g_viewObject before preAdd receives it.
					refreshMoveUIValueToObject(false);
					IModel model = AddController.preAdd(g_viewObject,g_viewObject.getClass());
					// If preAdd reports a problem, the dialog is not opened.
					if (!model.isOk()) return;
					AddModelDialog amd = new AddModelDialog(g_parent.getShell(),model,"Add");
					if (amd.open() == Window.OK) {
						model = amd.getModel();
						// The table refreshes only when the dialog ends with OK and the returned
						// model is ok. A cancel or an error leaves the table unchanged.
						if(model.isOk()) refresh(); // no need to refresh for error
					}
				} catch (Exception e) {
					showErrorForAction(MdReusableObjectCommandView.ID,actionAdd.getId(),e);
				}
			}
		};
		actionCopy = new Action() {
			public void run() {
				try {
					IModel selectedObject = getSelectedObjectInView();
					if (selectedObject == null) return;
					// The view object's keys are copied into the row before preCopy builds the new
					// model from it.
					selectedObject.fillKeys(g_viewObject);
					IModel newModel = CopyController.preCopy(selectedObject);
					if (!newModel.isOk()) return;
					AddModelDialog amd = new AddModelDialog(g_parent.getShell(),newModel,"Copy");
					if (amd.open() == Window.OK) {
						newModel = amd.getModel();
						if(newModel.isOk()) refresh(); // no need to refresh for error
					}
				} catch (Exception e) {
					showErrorForAction(MdReusableObjectCommandView.ID,actionCopy.getId(),e);
				}
			}
		};
		actionDelete = new Action() {
			public void run() {
				try {
					IModel selectedObject = getSelectedObjectInView();
					selectedObject.fillKeys(g_viewObject);
					DeleteController.preDelete(selectedObject);
					// Because of short-circuit evaluation, the confirmation appears only if
					// preDelete left the object ok.
					if(selectedObject.isOk() && MessageDialog.openConfirm(
						g_tableViewer.getControl().getShell(),
						"Delete confirmation",
						"Are you sure you want to remove reusable object command "+selectedObject.toString()+"?")) {
						// After a successful postDeleteNew, editors showing the object get a
						// "CLOSE" refresh, then the table is reloaded.
						DeleteController.postDeleteNew(selectedObject);
						if (selectedObject.isOk()) {
							EditorController.editorRefresh(selectedObject,"CLOSE");
							refresh();
						}
					}
				} catch (Exception e) {
					showErrorForAction(MdReusableObjectCommandView.ID,actionDelete.getId(),e);
				}
			}
		};
	}

	@Override
	protected void makeViewEditActions() {
		actionViewEdit = new Action() {
			public void run() {
				IModel selectedObject = getSelectedObjectInView();
				try {
		   			// Same path as a table click, but started from the View/Edit action.
		   			selectedObject.setOpenInNewTab(false);
					processLeftMouseClick(selectedObject);
				} catch (Exception e) {
					showErrorForDetailSelection(selectedObject,g_currentViewId,e);
				}
			}
		};
		// The ids "VWEDT" and "VWEDTNT" are the identifiers these two actions carry.
		actionViewEdit.setId("VWEDT");
		actionViewEdit.setText("View/Edit");
		actionViewEdit.setToolTipText("View/Edit");
		actionViewEdit.setImageDescriptor(MdPlugin.getImageDescriptor("icons/viewedit.gif"));
		actionViewEditNewTab = new Action() {
			public void run() {
				IModel selectedObject = getSelectedObjectInView();
				try {
					selectedObject.setOpenInNewTab(true);
					processLeftMouseClick(selectedObject);
				} catch (Exception e) {
					showErrorForDetailSelection(selectedObject,g_currentViewId,e);
				}
			}
		};
		actionViewEditNewTab.setId("VWEDTNT");
		actionViewEditNewTab.setText("View/Edit in new tab");
		actionViewEditNewTab.setToolTipText("View/Edit in new tab");
		actionViewEditNewTab.setImageDescriptor(MdPlugin.getImageDescriptor("icons/vieweditnt.gif"));
	}

	@Override
	public void setFocus() {
		g_tableViewer.getControl().setFocus();
	}

	@Override
	public void dispose() {
		super.dispose();
		// The editor id in ids goes to the inherited dispose, together with this view's id and
		// session id.
		String[] ids = { "com.md.mdcms.editor.PropertiesEditor" };
		super.dispose(MdReusableObjectCommandView.ID,g_viewObject.getSessionId(),ids);
	}

	public class FilterModel extends Model {
		/**
		 * Declares a serialization version because Model instances are serializable.
		 */
		private static final long serialVersionUID = 0001L;
		public FilterModel(IModel sourceModel) {
			fieldMapping = new HashMap<>();
			// Each key maps to a one-element list of names. For example, "MDAGP" maps to ["FAGP"].
			fieldMapping.put("MDAGP",Arrays.asList(new String[]{"FAGP"}));
			fieldMapping.put("MDLVL",Arrays.asList(new String[]{"FLVL"}));
			fieldMapping.put("MDOBJA",Arrays.asList(new String[]{"FOBJA"}));
			// The filter model shares the source model's fields and session, so filter values
			// apply to the same data set.
			setFields(sourceModel.getFields());
			setSessionId(sourceModel.getSessionId());
		}
	}

}
