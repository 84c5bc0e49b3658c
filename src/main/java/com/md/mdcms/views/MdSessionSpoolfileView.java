package com.md.mdcms.views;

import com.md.mdcms.MdFileUtil;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.MdUtil;
import com.md.mdcms.controller.DetailDataController;
import com.md.mdcms.controller.FileSourceController;
import com.md.mdcms.controller.OptionListController;
import com.md.mdcms.dialogs.ModelDialog;
import com.md.mdcms.editors.provider.StringEditorInput;
import com.md.mdcms.model.ExportSessionSpoolfile;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Model;
import com.md.mdcms.model.SessionSpoolfile;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;

/**
 * List of session spoolfiles.
 */
public class MdSessionSpoolfileView extends MdFilterListView {

	/**
	 * View ID
	 */
	public static final String ID = "com.md.mdcms.views.MdSessionSpoolfileView";

	/**
	 * Action delete
	 */
	private Action actionDelete;

	/**
	 * Action export
	 */
	private Action actionExport;

	/**
	 * Creates the view with a session spoolfile view object.
	 */
	public MdSessionSpoolfileView() {
		super(ID);
		g_tooltip = true;
		g_viewObject = new SessionSpoolfile();
	}

	@Override
	public void init(final IViewSite site) throws PartInitException {
		super.init(site);
	}

	@Override
	public void init(final IViewSite site, final IMemento memento)
			throws PartInitException {
		// Restores the saved filter state before init so the view starts with the values from the
		// previous session; a null memento is passed on as is.
		restoreViewState(memento, ID);
		init(site);
	}

	@Override
	public void saveState(final IMemento memento) {
		saveViewState(memento);
	}

	/**
	 * This is a callback that will allow us to create the viewer and initialize
	 * it.
	 */
	@Override
	public void createPartControl(final Composite parent) {
		// Creates the header with one column; the filter part and option lists must be in place
		// before the table viewer and actions are built.
		createStandardViewHeader(parent, 1);
		// create filter part
		createFilterPart(new FilterModel(g_viewObject));
		// fetch option lists
		fetchOptionLists();
		// The tooltip variant needs the tooltip-capable table viewer and the listener that handles
		// column actions; the plain variant uses the basic listener.
		if (g_tooltip) {
			createStandardTableViewerTooltip(1, false, true);
			// Without enabling tooltip support the column tooltips set up above are not shown.
			ColumnViewerToolTipSupport.enableFor(g_tableViewer);
			// add listeners
			hookListenersTooltip();
		} else {
			createStandardTableViewer(1, true);
			hookListeners();
		}
		// create actions
		makeActions();
		// fill actions to list
		fillActions();
		// add to context menu
		hookContextMenu();
		// add to global action bars
		contributeToActionBars();
		// do the selection registering
		setTableSelectionProvider();
	}

	/**
	 * Fill actions to map.
	 */
	protected void fillActions() {
		// The keys are the option codes the option list uses to find these actions for the context
		// menu.
		g_actionlist.put("REFRESH", actionRefresh);
		g_actionlist.put("DELETE", actionDelete);
		g_actionlist.put("EXPORT", actionExport);
		// Only delete and refresh are wired to the global action handlers; export is reachable
		// through the option list only.
		fillGlobalActions(null, null, actionDelete, actionRefresh);
	}

	/**
	 * Hook listeners for tooltip.
	 */
	protected void hookListenersTooltip() {
		hookMouseAndKeyListenersForTableViewer();
		g_tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(final SelectionChangedEvent event) {
				IModel selectedObject = null;
				// left mouse click
				if (leftMousePressOK()) {
					try {
						// get the selection
						setTableViewerSelection();
						selectedObject = getSelectedObjectInView();
						boolean doNormalLeftMouseClick = true;
						Object actionObject = null;
						if (selectedObject != null) {
							// A click on a column that has its own action runs that action instead
							// of opening the row.
							actionObject = doSelectColumnNameHandling(selectedObject);
						}
						if (actionObject != null) {
							doNormalLeftMouseClick = false;
							((IAction) actionObject).run();
						}
						// no column action: open the selected object
						if (doNormalLeftMouseClick && selectedObject != null) {
							selectedObject.setOpenInNewTab(false);
							processLeftMouseClick(selectedObject);
						}
					} catch (final Exception ex) {
						showErrorForDetailSelection(selectedObject, ID, ex);
					}
					// Clears the clicked column after every click so the next selection does not
					// reuse it.
					g_selectedColumnName = null;
					setFocus();
				}
			}
		});
	}

	/**
	 * Hook listeners.
	 */
	protected void hookListeners() {
		hookMouseAndKeyListenersForTableViewer();
		g_tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(final SelectionChangedEvent event) {
				// left mouse click
				if (leftMousePressOK()) {
					IModel selectedObject = null;
					try {
						// get the selection
						setTableViewerSelection();
						selectedObject = getSelectedObjectInView();
						if (selectedObject != null) {
							// Set open in the same tab.
							selectedObject.setOpenInNewTab(false);
							processLeftMouseClick(selectedObject);
						}
					} catch (final Exception ex) {
						showErrorForDetailSelection(selectedObject, ID, ex);
					}
				}
			}
		});
	}

	/**
	 * Processes the left mouse clicks in view to open data.
	 * 
	 * @param selectedObject
	 * @throws IllegalAccessException 
	 * @throws InstantiationException 
	 */
	protected void processLeftMouseClick(final IModel selectedObject)
			throws InstantiationException, IllegalAccessException {
		// Show busy while waiting
		BusyIndicator.showWhile(Display.getDefault(), new Runnable() {

			public void run() {
				try {
					// Copies the key values from the view object into the selection so the VIEW
					// detail request is made for this row.
					selectedObject.fillKeys(g_viewObject);
					final IModel detailObject = DetailDataController
							.getDetailObject(selectedObject, "VIEW");
					// The detail object carries the file path in MDPATH; the file is read from
					// there, and when no content comes back no editor is opened.
					final String fileContent = MdFileUtil.readIfsFile(detailObject, "MDPATH");
					if (fileContent != null) {
						StringEditorInput sei = new StringEditorInput(
								fileContent);
						// Spoolfile content opens read-only, titled with its path.
						sei.setEditable(false);
						sei.setName(detailObject.getFieldValue("MDPATH"));
						sei.setToolTipText(detailObject
								.getFieldValue("MDPATH"));
						// Keeps the session id so the editor stays tied to the session the file
						// came from.
						sei.setSessionId(detailObject.getSessionId());
						FileSourceController.openEditor(sei,
								detailObject.getFieldValue("MDPATH"));
					}
				} catch (InstantiationException e) {
					MdLog.logError(LOG, e);
				} catch (IllegalAccessException e) {
					MdLog.logError(LOG, e);
				}
				setFocus();
			}
		});
	}

	/**
	 * Hook context menu.
	 */
	private void hookContextMenu() {
		MenuManager menuMgr = new MenuManager("#PopupMenu");
		// The menu is emptied each time before it is shown, so fillContextMenu rebuilds it from
		// the current selection.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(final IMenuManager manager) {
				fillContextMenu(manager);
			}
		});
		Menu menu = menuMgr.createContextMenu(g_tableViewer.getControl());
		g_tableViewer.getControl().setMenu(menu);
		// Registering with the site lets other plug-ins add entries to this menu.
		getSite().registerContextMenu(menuMgr, g_tableViewer);
	}

	/**
	 * Contributes actions to action bars.
	 */
	private void contributeToActionBars() {
		IActionBars bars = getViewSite().getActionBars();
		fillLocalPullDown(bars.getMenuManager());
		fillLocalToolBar(bars.getToolBarManager());
	}

	/**
	 * Fill pull down with action.
	 * 
	 * @param manager
	 */
	private void fillLocalPullDown(IMenuManager manager) {
		manager.add(actionRefresh);
	}

	/**
	 * Fills the context menu with the option list for the selected object.
	 * 
	 * @param manager
	 */
	private void fillContextMenu(IMenuManager manager) {
		// Reads the selection again first so the option list matches the row under the right
		// click.
		setTableViewerSelection();
		OptionListController.getOptionListFor(g_actionlist, manager, g_viewObject,
				getSelectedObjectInView(), null);
	}

	/**
	 * Fill local tool bar with standard action buttons.
	 * 
	 * @param manager
	 */
	protected void fillLocalToolBar(IToolBarManager manager) {
		super.fillLocalToolBar(manager);
	}

	/**
	 * Create actions for view.
	 */
	protected void makeActions() {
		// The view/edit, frame load and sort order actions must exist before fillActions puts them
		// into the action list.
		makeViewEditActions();
		makeFrameLoadAction();
		makeSortOrderActions();		
		// action for the refresh button.
		actionRefresh = new Action() {
			public void run() {
				try {
					refresh();
				} catch (Exception e) {
					showErrorForAction(ID, actionRefresh, e);
				}
			}
		};
		// The label and tooltip use the view name looked up from the view ID.
		actionRefresh.setText("Refresh " + MdUtil.getViewName(ID));
		actionRefresh.setToolTipText("Refresh " + MdUtil.getViewName(ID));
		actionRefresh.setImageDescriptor(refreshDescriptor);
		// action for delete
		actionDelete = new Action() {
			public void run() {
				try {
					List<IModel> selectedObjects = getSelectedObjectsInView();
					// With no selection nothing is deleted and the table is not refreshed.
					if (selectedObjects == null || selectedObjects.isEmpty()) {
						return;
					}
					// run selected actions
					for (IModel selectedObject : selectedObjects) {
						// fill keys
						selectedObject.fillKeys(g_viewObject);
						// delete action
						DetailDataController.getDetailObject(selectedObject,
								"DELETE");
					}
					refresh();
				} catch (Exception e) {
					showErrorForAction(ID, actionDelete, e);
				}
			}
		};
		// action for export
		actionExport = new Action() {
			public void run() {
				try {
					IModel selectedObject = getSelectedObjectInView();
					if (selectedObject != null) {
						// create export view object
						IModel modObj = new ExportSessionSpoolfile();
						// The export object is built on top of the selected row, so its keys come
						// from that row and the view object.
						modObj.setModel(selectedObject);
						modObj.fillKeys(g_viewObject);
						IModel detailObject = DetailDataController.getDetailObject(
								modObj, "EXPORT");
						// map export fields with parent
						detailObject.getFieldMapping().put("MDGRP",
								Arrays.asList(new String[] { "FEGRP" }));
						detailObject.getFieldMapping().put("MDUSER",
								Arrays.asList(new String[] { "FEUSR" }));
						// The dialog opens only when a single object is selected; otherwise only
						// focus is restored.
						ModelDialog dialog = new ModelDialog(g_parent.getShell(),
								detailObject, "Export spoolfile", false, false);
						dialog.open();
					}
					setFocus();
				} catch (Exception e) {
					showErrorForAction(g_currentViewId, actionExport.getId(), e);
				}
			}
		};
	}

	/**
	 * Make actions for View/Edit and View/Edit in new tab.
	 */
	protected void makeViewEditActions() {
		actionViewEdit = new Action() {
			public void run() {
				IModel selectedObject = getSelectedObjectInView();
				try {
					// Set to open in the same tab
					selectedObject.setOpenInNewTab(false);
					processLeftMouseClick(selectedObject);
				} catch (Exception e) {
					showErrorForDetailSelection(selectedObject, g_currentViewId, e);
				}
			}
		};
		// The action IDs are the option codes the option list matches on.
		actionViewEdit.setId("VWEDT");
		actionViewEdit.setText("View/Edit");
		actionViewEdit.setToolTipText("View/Edit");
		actionViewEdit.setImageDescriptor(MdPlugin.getImageDescriptor(
				"icons/viewedit.gif"));
		// action for view/edit in new tab
		actionViewEditNewTab = new Action() {
			public void run() {
				IModel selectedObject = getSelectedObjectInView();
				try {
					// Set to open in a new tab
					selectedObject.setOpenInNewTab(true);
					processLeftMouseClick(selectedObject);
				} catch (Exception e) {
					showErrorForDetailSelection(selectedObject, g_currentViewId, e);
				}
			}
		};
		actionViewEditNewTab.setId("VWEDTNT");
		actionViewEditNewTab.setText("View/Edit in new tab");
		actionViewEditNewTab.setToolTipText("View/Edit in new tab");
		actionViewEditNewTab.setImageDescriptor(MdPlugin.getImageDescriptor(
				"icons/vieweditnt.gif"));		
	}

	/**
	 * Filter model for specific view.
	 */
	private class FilterModel extends Model {

		/**
		 * The id for serializable class
		 */
		private static final long serialVersionUID = 1L;

		/**
		 * Constructor.
		 * 
		 * @param sourceModel
		 */
		public FilterModel(IModel sourceModel) {
			fieldMapping = new HashMap<String, List<String>>();
			fieldMapping = new HashMap<String, List<String>>();
			fieldMapping = createFieldMapping(sourceModel);
			// The filter's MDUSER field takes its value from the source model's FUSER field, added
			// on top of the generated mapping.
			fieldMapping.put("MDUSER", Arrays.asList(new String[] { "FUSER" }));
			// The filter shares the field list and session of the source view object.
			this.setFields(sourceModel.getFields());
			this.setSessionId(sourceModel.getSessionId());
		}

		/**
		 * Model is not used for CA.
		 */
		@Override
		public void prepareForCA(final String fieldName) {
			// not used
		}

		/**
		 * Model is not used for CA.
		 */
		@Override
		public void switchBackAfterCA(final String fieldName) {
			// not used
		}
	}
}
