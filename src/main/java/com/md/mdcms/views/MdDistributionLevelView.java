/*
 * Shows distribution levels in a filterable table and wires refresh, add, copy, delete and an
 * attribute-list action onto it. createPartControl builds the header, filter, table, listeners and
 * context menu, then makes the actions, registers them and adds them to the view's bars, in that
 * order. fillActions stores the actions under string keys in g_actionlist, and each time the
 * context menu opens that map goes to OptionListController along with the selected row. The
 * attributes action loads the selected level's attribute rows and passes them to
 * MdDistributionQueueAttributeDetailView. On dispose, the detail view found under the trigger
 * object's secondary id is hidden.
 */
package com.md.mdcms.views;

import com.md.mdcms.MdUtil;
import com.md.mdcms.controller.AddController;
import com.md.mdcms.controller.CopyController;
import com.md.mdcms.controller.DeleteController;
import com.md.mdcms.controller.EditorController;
import com.md.mdcms.controller.ListDataController;
import com.md.mdcms.controller.OptionListController;
import com.md.mdcms.dialogs.AddModelDialog;
import com.md.mdcms.model.DistributionLevel;
import com.md.mdcms.model.DistributionQueueAttribute;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Model;

import java.util.Arrays;
import java.util.HashMap;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;

public class MdDistributionLevelView extends MdFilterListView {
	public static final String ID = "com.md.mdcms.views.MdDistributionLevelView";
	private Action actionAdd;
	private Action actionCopy;
	private Action actionDelete;
	private Action actionAttributes;

	public MdDistributionLevelView() {
		super(ID);
		// Starts as an empty DistributionLevel; the filter model copies its fields and session,
		// and the add action builds its new record from it.
		g_viewObject = new DistributionLevel();
	}

	public void init(IViewSite site) throws PartInitException {
		super.init(site);
	}

	/**
	 * Memento state is restored before the one-argument init hands the site to the base class.
	 */
	public void init(IViewSite site, IMemento memento) throws PartInitException {
		restoreViewState(memento, ID);
		init(site);
	}

	public void saveState(IMemento memento) {
		saveViewState(memento);
	}

	public void createPartControl(Composite parent) {

		createStandardViewHeader(parent, 4);

		createFilterPart(new FilterModel(g_viewObject));

		createStandardTableViewer(4, true);

		hookListeners();

		hookContextMenu();

		// makeActions has to run before fillActions, because fillActions stores the action fields,
		// which would still be null if called earlier.
		makeActions();

		fillActions();

		contributeToActionBars();

		setTableSelectionProvider();
	}

	protected void fillActions() {
		// These keys are the lookup names for actions in g_actionlist; the map reaches
		// OptionListController in fillContextMenu, and DSTALST selects the attribute-list action.
		g_actionlist.put("REFRESH", this.actionRefresh);
		g_actionlist.put("ADD", this.actionAdd);
		g_actionlist.put("COPY", this.actionCopy);
		g_actionlist.put("DELETE", this.actionDelete);
		g_actionlist.put("DSTALST", this.actionAttributes);
		fillGlobalActions(this.actionAdd, this.actionCopy, this.actionDelete, this.actionRefresh);
	}

	protected void hookListeners() {
		hookMouseAndKeyListenersForTableViewer();
		g_tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				IModel model = null;
				if (leftMousePressOK() && leftMousePressOK())
					try {
						// Syncs the stored selection with the table before reading the selected
						// object.
						setTableViewerSelection();
						model = getSelectedObjectInView();
						if (model != null) {
							// A plain row click reuses the existing tab rather than opening a new
							// one.
							model.setOpenInNewTab(false);
							processNormalLeftMouseClick(model);
							setFocus();
						}
					} catch (Exception ex) {
						// model is still null here if the failure came before
						// getSelectedObjectInView returned.
						showErrorForDetailSelection(model, ID, ex);
					}
			}
		});
	}

	private void hookContextMenu() {
		MenuManager menuMgr = new MenuManager("#PopupMenu");
		// The menu is emptied before each display, so fillContextMenu rebuilds it for whatever row
		// is selected at that moment.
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
		manager.add(this.actionRefresh);
	}

	private void fillContextMenu(IMenuManager manager) {
		// The selection is refreshed first so the options match the row under the right-click.
		setTableViewerSelection();
		OptionListController.getOptionListFor(g_actionlist, manager, g_viewObject, getSelectedObjectInView(), null);
	}

	protected void makeActions() {
		super.makeActions();

		makeViewEditActions();

		makeSortOrderActions();

		this.actionFavourites = null;

		this.actionAttributes = new Action() {
			public void run() {
				try {
					IModel selectedObject = getSelectedObjectInView();
					// Loads the DistributionQueueAttribute rows that belong to the selected level.
					IModel listObject = ListDataController.loadBasicList(selectedObject,
							DistributionQueueAttribute.class);
					// Opens the detail view under the list's secondary id, so each level gets its
					// own view instance; 1 is the workbench's activate mode.
					MdDistributionQueueAttributeDetailView listView = (MdDistributionQueueAttributeDetailView) getSite()
							.getPage().showView(MdDistributionQueueAttributeDetailView.ID,
									listObject.getSecondaryId(), 1);
					listView.setInput(listObject);
				} catch (Exception e) {
					showErrorForAction(ID, actionAttributes.getId(), e);
				}

			}
		};

		// Replaces the refresh action made by the base class with one that reloads using the
		// current filter values.
		this.actionRefresh = new Action() {
			public void run() {
				try {
					refreshViewWithNewFilter();
				} catch (Exception e) {
					showErrorForAction(ID, actionRefresh.getId(), e);
				}
			}
		};
		this.actionRefresh.setText("Refresh " + MdUtil.getViewName(MdDistributionLevelView.ID));
		this.actionRefresh.setToolTipText("Refresh " + MdUtil.getViewName(MdDistributionLevelView.ID));
		this.actionRefresh.setImageDescriptor(refreshDescriptor);

		this.actionAdd = new Action() {
			public void run() {
				try {
					// preAdd returns a prepared model; if it is not ok, no dialog opens.
					IModel model = AddController.preAdd(g_viewObject, g_viewObject.getClass());
					if (!model.isOk())
						return;
					AddModelDialog amd = new AddModelDialog(g_parent.getShell(), model, "Add");
					// The table reloads only when the dialog ends with OK and the returned model
					// is still ok.
					if (amd.open() == Window.OK) {
						model = amd.getModel();
						if (model.isOk())
							refresh();
					}
				} catch (Exception e) {
					showErrorForAction(ID, actionAdd.getId(), e);
				}
			}
		};
		this.actionCopy = new Action() {
			public void run() {
				try {
					// With no row selected, copy does nothing.
					IModel selectedObject = getSelectedObjectInView();
					if (selectedObject == null)
						return;
					IModel model = CopyController.preCopy(selectedObject);
					if (!model.isOk())
						return;
					AddModelDialog amd = new AddModelDialog(g_parent.getShell(), model, "Copy");
					if (amd.open() == Window.OK) {
						model = amd.getModel();
						if (model.isOk())
							refresh();
					}
				} catch (Exception e) {
					showErrorForAction(ID, actionCopy.getId(), e);
				}
			}
		};
		this.actionDelete = new Action() {
			public void run() {
				try {
					IModel selectedObject = getSelectedObjectInView();
					if (selectedObject != null) {
						// preDelete and postDeleteNew report their result through
						// selectedObject.isOk, so the same object is checked after each step; the
						// confirmation dialog appears only if preDelete left it ok.
						DeleteController.preDelete(selectedObject);
						if (selectedObject.isOk()
								&& MessageDialog.openConfirm(g_tableViewer.getControl().getShell(),
										"Delete confirmation",
										"Are you sure you want to remove Distribution Queue "
												+ selectedObject.toString() + "?")) {
							DeleteController.postDeleteNew(selectedObject);
							if (selectedObject.isOk()) {
								// Passes CLOSE to EditorController for the removed record, then
								// reloads this view's table.
								EditorController.editorRefresh(selectedObject, "CLOSE");
								MdDistributionLevelView.this.refresh();
							}
						}
					}
				} catch (Exception e) {
					showErrorForAction(ID, actionDelete.getId(), e);
				}
			}
		};
	}

	public void setFocus() {
		g_tableViewer.getControl().setFocus();
	}

	public void dispose() {
		// These editor ids go to the base dispose together with the session id.
		String[] ids = new String[] { "com.md.mdcms.editor.PropertiesEditor" };
		super.dispose(ID, g_triggerObject.getSessionId(), ids);
		IViewReference viewRef = getSite().getPage().findViewReference(MdDistributionQueueAttributeDetailView.ID,
				g_triggerObject.getSecondaryId());
		// viewRef is null when no detail view is open under that secondary id, and then nothing is
		// hidden.
		if (viewRef != null)
			getSite().getPage().hideView(viewRef);
		super.dispose();
	}

	/**
	 * Filter model that pairs each model field name with the filter field names listed for it, for
	 * example MDLVL with FLVL. fieldMapping is filled before the source's fields and session id
	 * are copied in.
	 */
	private class FilterModel extends Model {
		private static final long serialVersionUID = 1L;

		public FilterModel(IModel sourceModel) {
			super();
			fieldMapping = new HashMap<>();
			fieldMapping.put("MDAGP", Arrays.asList(new String[] { "FAGP" }));
			fieldMapping.put("MDLVL", Arrays.asList(new String[] { "FLVL" }));
			fieldMapping.put("DQRLOC", Arrays.asList(new String[] { "FRLOC" }));
			setFields(sourceModel.getFields());
			setSessionId(sourceModel.getSessionId());
		}
	}
}
