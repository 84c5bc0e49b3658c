/*
 * Shows OS400 locations in a filterable table inside an Eclipse view and offers actions on the
 * selected row. createPartControl builds the header, filter, table, listeners, context menu and
 * actions, in that order. fillActions registers each action under a keyword in g_actionlist, which
 * OptionListController reads to build the context menu. Add, copy and rename run a controller
 * pre-step, open AddModelDialog, and refresh the table only when both the dialog and the returned
 * model report success. Delete asks for confirmation before it posts the deletion.
 */
package com.md.mdcms.views;

import com.md.mdcms.MdPlugin;
import com.md.mdcms.controller.AddController;
import com.md.mdcms.controller.CopyController;
import com.md.mdcms.controller.DeleteController;
import com.md.mdcms.controller.EditorController;
import com.md.mdcms.controller.GeneralDetailController;
import com.md.mdcms.controller.OptionListController;
import com.md.mdcms.dialogs.AddModelDialog;
import com.md.mdcms.model.DistributionLevel;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.LocationDistributionSettings;
import com.md.mdcms.model.Model;
import com.md.mdcms.model.OS400Location;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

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

public class MdOS400LocationView extends MdFilterListView {
	/**
	 * Passed to the superclass and reused as the key for state restore, error reports and
	 * disposal.
	 */
	public static final String ID = "com.md.mdcms.views.MdOS400LocationView";

	/**
	 * Builds the filter input from the view object: the field map of the source model, one extra
	 * ACTIVE field and the same session id.
	 */
	private class FilterModel extends Model {
		private static final long serialVersionUID = 1L;

		public FilterModel(IModel sourceModel) {
			fieldMapping = new HashMap<String, List<String>>();
			// Each location field name is paired with a one-element list holding the matching
			// filter field name.
			fieldMapping.put("RLDSC", Arrays.asList("FDESC"));
			fieldMapping.put("RLNAME", Arrays.asList("FNAME"));
			fieldMapping.put("RLTRN", Arrays.asList("FTRN"));

			setFields(sourceModel.getFields());
			// Put after setFields, so ACTIVE ends up as "true" even if the source fields already
			// held an ACTIVE entry.
			getFields().put("ACTIVE", new Field("ACTIVE", "true", false));

			setSessionId(sourceModel.getSessionId());
		}
	}

	/**
	 * These stay null until makeActions runs from createPartControl.
	 */
	public Action actionAdd;
	public Action actionCopy;
	public Action actionDelete;
	public Action actionRename;
	public Action actionExport;
	public Action actionDistdet;
	public Action actionDstqlst;

	/**
	 * The constructor.
	 */
	public MdOS400LocationView() {
		super(ID);
		// This empty location serves as the template for the filter, the context-menu options and
		// the session id used on dispose.
		g_viewObject = new OS400Location();
	}

	@Override
	public void init(IViewSite site) throws PartInitException {
		super.init(site);
	}

	public void init(IViewSite site, IMemento memento) throws PartInitException {
		// The memento is read before the site is initialised, so the saved view state is in place
		// when super.init runs.
		restoreViewState(memento, ID);
		init(site);
	}

	@Override
	public void saveState(IMemento memento) {
		saveViewState(memento);
	}

	/**
	 * This is a callback that will allow us to create the viewer and initialize it.
	 */
	public void createPartControl(Composite parent) {
		createStandardViewHeader(parent, 4);
		createFilterPart(new FilterModel(g_viewObject));
		createStandardTableViewer(4, true);
		hookListeners();
		hookContextMenu();
		// makeActions must come before fillActions, which stores the action references; swapping
		// them would register nulls. The context menu can be hooked earlier because it is filled
		// only when shown.
		makeActions();
		fillActions();
		contributeToActionBars();
		setTableSelectionProvider();
	}

	@Override
	protected void fillActions() {
		g_actionlist.put("REFRESH", actionRefresh);
		g_actionlist.put("ADD", actionAdd);
		g_actionlist.put("COPY", actionCopy);
		g_actionlist.put("DELETE", actionDelete);
		g_actionlist.put("RENAME", actionRename);
		g_actionlist.put("EXPORT", actionExport);
		g_actionlist.put("DISTDET", actionDistdet);
		g_actionlist.put("DSTQLST", actionDstqlst);

		fillGlobalActions(actionAdd, actionCopy, actionDelete, actionRefresh);
	}

	protected void hookListeners() {
		hookMouseAndKeyListenersForTableViewer();
		// Reacts only when leftMousePressOK allows it and opens the selected row's details in the
		// current tab. If the error occurs before the row is read, it is reported with a null
		// object. Focus returns to the table either way.
		g_tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				if (leftMousePressOK()) {
					IModel selectedObject = null;

					try {
						setTableViewerSelection();
						selectedObject = getSelectedObjectInView();
						if (selectedObject != null) {
							selectedObject.setOpenInNewTab(false);
							processNormalLeftMouseClick(selectedObject);
						}
					}
					catch(Exception ex) {
						showErrorForDetailSelection(selectedObject, ID, ex);
					}
					setFocus();
				}
			}
		});

	}

	private void hookContextMenu() {
		MenuManager menuMgr = new MenuManager("#PopupMenu");
		// The menu is cleared on each show, so fillContextMenu rebuilds it from the current
		// selection.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				fillContextMenu(manager);
			}
		});
		Menu menu = menuMgr.createContextMenu(g_tableViewer.getControl());
		g_tableViewer.getControl().setMenu(menu);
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

	/**
	 * First builds the entries allowed for the selection. It then disables some of them from field
	 * values. A blank RLTRN disables the distribution details and queue list. RLKEY "*LOCAL"
	 * disables delete and rename.
	 */
	private void fillContextMenu(IMenuManager manager) {
		setTableViewerSelection();
		IModel selectedObject = getSelectedObjectInView();
		OptionListController.getOptionListFor(g_actionlist, manager,
				g_viewObject, selectedObject, null);
		if (selectedObject != null) {
			if (selectedObject.getFieldValue("RLTRN").equals(""))
			{
				disableAction(manager, actionDistdet.getId());
				disableAction(manager, actionDstqlst.getId());			
			}
			if (selectedObject.getFieldValue("RLKEY").equals("*LOCAL"))
			{
				disableAction(manager, actionDelete.getId());
				disableAction(manager, actionRename.getId());
			}
		}
	}

	protected void fillLocalToolBar(IToolBarManager manager) {
		super.fillLocalToolBar(manager);
	}

	protected void makeActions() {
		makeFrameLoadAction();
		makeViewEditActions();
		makeSortOrderActions();

		actionFavourites = null;

		actionRefresh = new Action() {
			public void run() {
				try {
					// Cleared before refreshing, so this refresh runs with g_withFilterRefresh
					// false.
					g_withFilterRefresh = false;
					refresh();
				} catch (Exception e) {
					showErrorForAction(ID, actionRefresh, e);
				}
			}
		};
		actionRefresh.setText("Refresh OS400 Location View");
		actionRefresh.setToolTipText("Refresh OS400 Location View");
		actionRefresh.setImageDescriptor(MdPlugin
				.getImageDescriptor("icons/refresh.gif"));

		actionAdd = new Action() {
			public void run() {
				try {
					// The pre-step works from g_triggerObject. If its model is not ok, no dialog
					// opens.
					IModel model = AddController.preAdd(g_triggerObject, OS400Location.class);
					if (!model.isOk()) {
						return;
					}

					AddModelDialog amd = new AddModelDialog(g_parent.getShell(), model, "Add");
					// A cancelled dialog, or a model that is not ok after the dialog, leaves the
					// table unrefreshed.
					if (amd.open()==Window.OK) {
						model = amd.getModel();

						if (model.isOk()) {
							refresh();
						}
					}
				} catch (Exception e) {
					showErrorForAction(ID, actionAdd, e);
				}
			}
		};

		actionCopy = new Action() {
			public void run() {
				try {
					IModel selectedObject = getSelectedObjectInView();
					if (selectedObject == null) return;

					// Copy starts from the selected row and follows the same dialog-then-refresh
					// path as add.
					IModel model = CopyController.preCopy(selectedObject);
					if (!model.isOk()) {
						return;
					}

					AddModelDialog amd = new AddModelDialog(g_parent.getShell(), model, "Copy");
					if (amd.open()==Window.OK) {
						model = amd.getModel();

						if (model.isOk()) {
							refresh();
						}
					}
				} catch (Exception e) {
					showErrorForAction(ID, actionCopy, e);
				}
			}
		};

		actionDelete = new Action() {
			public void run() {
				try {
					IModel selectedObject = getSelectedObjectInView();
					if (selectedObject != null) {
						// preDelete sets the ok state on the selected object itself, which is why
						// isOk is checked on that object rather than on a returned model.
						DeleteController.preDelete(selectedObject);

						if (selectedObject.isOk()) {
							boolean confirmed = MessageDialog.openConfirm(g_tableViewer.
									getControl().getShell(),
									"Delete confirmation", 
									"Are you sure you want to remove " +
											OS400Location.class.getSimpleName() + " " +
											selectedObject.toString() + "?");

							if (confirmed) {
								// After the deletion succeeds, editors showing the object are
								// asked to close before the table refreshes.
								DeleteController.postDeleteNew(selectedObject);

								if (selectedObject.isOk()) {
									EditorController.editorRefresh(selectedObject, "CLOSE");
									refresh();
								}
							}
						}
					}
				} catch (Exception e) {
					showErrorForAction(ID, actionDelete, e);
				}
			}
		};

		actionRename = new Action() {
			public void run() {
				try {
					IModel selectedObject = getSelectedObjectInView();
					if (selectedObject == null) return;

					// Rename is requested as a general RENAME action. Its model then goes through
					// the same dialog path.
					IModel model = GeneralDetailController.preAction(selectedObject, "RENAME");
					if (!model.isOk()) {
						return;
					}

					AddModelDialog amd = new AddModelDialog(g_parent.getShell(), model, "Rename");
					if (amd.open()==Window.OK) {
						model = amd.getModel();

						if (model.isOk()) {
							refresh();
						}
					}
				} catch (Exception e) {
					showErrorForAction(ID, actionRename, e);
				}
			}
		};

		actionExport = new Action() {
			public void run() {
				try {
					IModel selectedObject = getSelectedObjectInView();
					if (selectedObject != null) {
						// The row takes the view object's thread before the EXPORT list request
						// runs with the RLKEY and RLMDWF fields.
						selectedObject.setThread(g_viewObject.getThread());
						GeneralDetailController.runListRequest(selectedObject, "EXPORT", "RLKEY", "RLMDWF");
					}
				} catch (Exception e) {
					showErrorForAction(ID, actionExport, e);
				}
			}
		};

		actionDistdet = new Action() {
			public void run() {
				try {
		            IModel selectedObject = getSelectedObjectInView();
		            // Wraps the selected location, which may be null here, in a settings object
		            // and opens it as a left click would. The inner catch reports a detail-open
		            // error, and the outer catch reports any other failure of the action.
		            LocationDistributionSettings newObject = new LocationDistributionSettings();
		            newObject.setModel(selectedObject);
		            try {
		            	newObject.setOpenInNewTab(false);
		            	processNormalLeftMouseClick(newObject);
		            }
		            catch(Exception ex) {
		            	showErrorForDetailSelection(selectedObject, ID, ex);
		            }
		            setFocus();
				} catch (Exception e) {
					showErrorForAction(ID, actionDistdet, e);
				}
			}
		};

		actionDstqlst = new Action() {
			public void run() {
				try {
		            IModel selectedObject = getSelectedObjectInView();
		    		// Opens the distribution level table view for the selected location under the
		    		// actionDistributionQueues option.
		    		prepareAndOpenTableView(DistributionLevel.class,
		    				"com.md.mdcms.views.MdDistributionLevelView", "actionDistributionQueues", selectedObject);
				} catch (Exception e) {
					showErrorForAction(ID, actionDstqlst, e);
				}
			}
		};
	}

	public void setFocus() {
		g_tableViewer.getControl().setFocus();
	}

	public void dispose() {
		super.dispose();
		// After the part itself is disposed, PropertiesEditor instances tied to this view's
		// session are disposed too.
		String [] ids = {"com.md.mdcms.editor.PropertiesEditor"};
		dispose(ID, g_viewObject.getSessionId(), ids);
	}
}
