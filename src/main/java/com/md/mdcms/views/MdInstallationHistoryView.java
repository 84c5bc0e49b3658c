/*
 * An Eclipse view that shows installation history as a tree of IH entries with IHObject children,
 * built on the shared MdRFPViews base. createPartControl builds the header, filter, option lists,
 * tree viewer, actions, context menu and action bars in a fixed order, and later steps rely on
 * fields that earlier steps set. A left click on a cell is routed by the clicked column name in
 * g_selectedColumnName: either an action registered in g_actionlist runs, or a detail model
 * wrapping the row is opened. The context menu is rebuilt each time it is shown, from option lists
 * that depend on the selection. refresh reloads the list in a background Job.
 */
package com.md.mdcms.views;

import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.MdStore;
import com.md.mdcms.MdUtil;
import com.md.mdcms.controller.CopyController;
import com.md.mdcms.controller.OptionListController;
import com.md.mdcms.dialogs.AddModelDialog;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IH;
import com.md.mdcms.model.IHObject;
import com.md.mdcms.model.IHObjectHeader;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.ITreeObject;
import com.md.mdcms.model.Level;
import com.md.mdcms.model.Model;
import com.md.mdcms.model.ObjectAttribute;
import com.md.mdcms.model.ObjectCommand;
import com.md.mdcms.model.RFP;
import com.md.mdcms.views.provider.MdIHLabelProvider;
import com.md.mdcms.views.provider.MdIHLabelProviderTooltip;

import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;

public class MdInstallationHistoryView extends MdRFPViews {

	/**
	 * Passed to the base constructor and used as the key for memento state, error reports and
	 * editor disposal.
	 */
	public static final String ID = "com.md.mdcms.views.MdInstallationHistoryView";

	/**
	 * Created in makeActions and registered under "COPY" in fillActions, so makeActions has to run
	 * first or a null would be stored.
	 */
	private Action actionCopy;

	public MdInstallationHistoryView() {
		super(ID);
		// Being true here makes createPartControl take the tooltip label provider and the
		// favourites selection listener.
		g_tooltip = true;
		// Its fields seed the FilterModel, and its session id is used when the view is disposed.
		g_viewObject = new IH();
	}

	@Override
	public void init(IViewSite site) throws PartInitException {
		super.init(site);
	}

	@Override
	public void init(IViewSite site, IMemento memento) throws PartInitException {
		// View state is restored from the memento before init(site) runs super.init.
		restoreViewState(memento, ID);
		init(site);
	}

	@Override
	public void saveState(IMemento memento) {
		saveViewState(memento);
	}

	/**
	 * This is a callback that will allow us
	 * to create the viewer and initialize it.
	 */
	@Override
	public void createPartControl(Composite parent) {
		createStandardViewHeader(parent, 1);
		
		// FilterModel copies fields from g_viewObject, so the constructor must already have set
		// it.
		createFilterPart(new FilterModel(g_viewObject));

		fetchOptionLists();

		if (g_tooltip) {
			g_treeLabelProviderClass = MdIHLabelProviderTooltip.class;
			createStandardTreeViewerTooltip(1, true, true, this);
			ColumnViewerToolTipSupport.enableFor(g_treeViewer);
			hookListenersFavourites();
		} else {
			// The non-tooltip provider takes its session id from g_triggerObject, not from
			// g_viewObject.
			g_treeLabelProvider = new MdIHLabelProvider(g_triggerObject.getSessionId());
			createStandardTreeViewer(1, true, false);
		}
		// Actions must exist before fillActions puts them into g_actionlist and before the context
		// menu looks them up.
		makeActions();
		fillActions();
		// Needs g_treeViewer, which one of the branches above created.
		hookContextMenu();
		contributeToActionBars();
		setTreeSelectionProvider();
		g_viewObject.getResponseOperation().showMessages(parent);
	}

	@Override
	protected void fillActions() {
		super.fillActions();
		g_actionlist.put("COPY", actionCopy);
		// processLeftMouseClick looks up this "RFPALST" entry when the MHTSTS column is clicked.
		g_actionlist.put("RFPALST", actionRFPAcceptanceTestStatus);
		// Only the copy and refresh slots get actions here; the other two are left null.
		fillGlobalActions(null, actionCopyGlobal, null, actionRefresh);
	}

	/**  
	 * Selection listener that opens the selected object
	 */
	protected void hookListeners() {

		// Unlike hookListenersFavourites, this listener neither skips header rows nor clears
		// g_selectedColumnName after a click.
		hookMouseAndKeyListenersForTreeViewer();
		
		g_treeViewer.addSelectionChangedListener(new ISelectionChangedListener(){
			public void selectionChanged(SelectionChangedEvent event) {
				
				setTreeViewerSelection();

				if (leftMousePressOK()) {
					IModel selectedObject = null;
					try {
						selectedObject = getSelectedObjectInView();
						if (selectedObject != null) {
							selectedObject.setOpenInNewTab(false);
							processLeftMouseClick(selectedObject);
						}
					}
					catch (Exception ex) {
						showErrorForDetailSelection(selectedObject, ID, ex);
					}
				}
			}
		});
	}

	protected void hookListenersFavourites() {
		
		hookMouseAndKeyListenersForTreeViewer();

		g_treeViewer.addSelectionChangedListener(new ISelectionChangedListener(){
			public void selectionChanged(SelectionChangedEvent event) {

				setTreeViewerSelection();

				if (leftMousePressOK()) {
					ITreeObject selectedObject = null;
					Object actionObject = null;
					boolean doNormalLeftMouseClick = true;
					try {
						// A selection that is not an ITreeObject throws ClassCastException, which
						// the catch below reports as a detail-selection error.
						selectedObject = (ITreeObject)getSelectedObjectInView();
						if (selectedObject != null) {
							// Clicking an IH header row repositions the tree instead of opening
							// anything.
							if (selectedObject instanceof IHObjectHeader) {
								doSetPositionProcess(selectedObject, g_currentSelectedTreeItems);
							} else if (!selectedObject.getClass().getSimpleName().endsWith("Header")) {
								if (g_selectedColumnName != null) {
									// The column handler may return an action; if it does, that
									// action replaces the normal open.
									actionObject = doSelectColumnNameHandling(selectedObject);
								}
								//if possible run an action instead of the simple left mouse click
								if (actionObject != null) {
									doNormalLeftMouseClick = false;
									((IAction)actionObject).run();
								}
								if (doNormalLeftMouseClick) {
									selectedObject.setOpenInNewTab(false);
									processLeftMouseClick(selectedObject);
								}
							}
						}
					}
					catch (Exception ex) {
						// Errors are reported against the selected object, which is null if the
						// cast failed.
						showErrorForDetailSelection(selectedObject, ID, ex);
					}
					//the selected column has been handled, so now we can reset it
					g_selectedColumnName = null;
				}
			}
		});
	}

	/*  
	 *  Action on CELL left button SELECTION  
	 */
	protected void processLeftMouseClick(IModel selectedObject) throws InstantiationException, IllegalAccessException {
		// Stays true unless a column-specific action runs, in which case no detail object is
		// opened.
		boolean doProcessNormalLeftMouseClick = true;

		if (selectedObject instanceof IH) {
			// An IH row opens by default as an RFP detail model wrapping the IH.
			IModel detailObject = new RFP();
			detailObject.setModel(selectedObject);

			// Column routing for IH rows: a non-empty MHTSTS runs "RFPALST"; MHCMD and MHSCR go
			// through MdStore.fieldNameToIconNameMap to an action and open normally if none is
			// registered; MDLVL opens a Level instead of the RFP.
			if (g_selectedColumnName != null) {
				// columns of IH
				if (g_selectedColumnName.equals("MHTSTS") && !selectedObject.getFieldValue("MHTSTS").equals("")) {
					doProcessNormalLeftMouseClick = false;
					((IAction)g_actionlist.get("RFPALST")).run();
				} else if (g_selectedColumnName.equals("MHSNDS") && !selectedObject.getFieldValue("MHSNDS").equals("")) {
					// For example, if MHSNDS has a value but the SEND field is not set, no action
					// runs and the RFP detail still opens.
					if(selectedObject.isFieldValue("SEND")) {
						doProcessNormalLeftMouseClick = false;
						((IAction)g_actionlist.get("SEND")).run();
					}
				} else if (g_selectedColumnName.equals("MHCMD")) {
					Action actionObject = (Action)g_actionlist.get(MdStore.fieldNameToIconNameMap.get("MHCMD"));
					if (actionObject != null) {
						doProcessNormalLeftMouseClick = false;
						((IAction)actionObject).run();
					}
				} else if (g_selectedColumnName.equals("MHSCR")) {
					Action actionObject = (Action)g_actionlist.get(MdStore.fieldNameToIconNameMap.get("MHSCR"));
					if (actionObject != null) {
						doProcessNormalLeftMouseClick = false;
						((IAction)actionObject).run();
					}
				} else if (g_selectedColumnName.equals("MDLVL")) {
					// A Level wrapping the IH replaces the RFP, and the normal open still runs.
					IModel newSelectedObject = new Level();
					newSelectedObject.setModel(selectedObject);
					detailObject = (ITreeObject) newSelectedObject;
					doProcessNormalLeftMouseClick = true;
				} 
			} 
			if (doProcessNormalLeftMouseClick) {
				processNormalLeftMouseClick(detailObject);
			}
		} else if (selectedObject instanceof IHObject) { 
			// IHObject rows: MDOBJA opens an ObjectAttribute wrapping the row, MDOVRE and MDSCR
			// run mapped actions if one is registered, and any other column opens the IHObject
			// itself.
			if (g_selectedColumnName != null) {
				// columns of IHObject
				if (g_selectedColumnName.equals("MDOBJA")) {
					IModel newSelectedObject = new ObjectAttribute();
					newSelectedObject.setModel(selectedObject);
					selectedObject = (ITreeObject) newSelectedObject;
				} else if (g_selectedColumnName.equals("MDOVRE")) {
					Action actionObject = (Action)g_actionlist.get(MdStore.fieldNameToIconNameMap.get("MDOVRE"));
					if (actionObject != null) {
						doProcessNormalLeftMouseClick = false;
						((IAction)actionObject).run();
					}
				} else if (g_selectedColumnName.equals("MDSCR")) {
					Action actionObject = (Action)g_actionlist.get(MdStore.fieldNameToIconNameMap.get("MDSCR"));
					if (actionObject != null) {
						doProcessNormalLeftMouseClick = false;
						((IAction)actionObject).run();
					}
				} 
			} 
			if (doProcessNormalLeftMouseClick) {
				processNormalLeftMouseClick(selectedObject);
			}
		}
	}

	private void hookContextMenu() {
		MenuManager menuMgr = new MenuManager("#PopupMenu");
		// Empties the menu before each display, so fillContextMenu rebuilds it from the current
		// selection every time.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				MdInstallationHistoryView.this.fillContextMenu(manager);
			}
		});
		Menu menu = menuMgr.createContextMenu(g_treeViewer.getControl());
		g_treeViewer.getControl().setMenu(menu);
		// Registering with the site lets other plug-ins contribute items to this menu.
		getSite().registerContextMenu(menuMgr, g_treeViewer);
	}

	private void contributeToActionBars() {
		IActionBars bars = getViewSite().getActionBars();
		fillLocalPullDown(bars.getMenuManager());
		fillLocalToolBar(bars.getToolBarManager());
	}

	private void fillLocalPullDown(IMenuManager manager) {
		// The view's pull-down menu holds only the refresh action.
		manager.add(actionRefresh);
	}

	private void fillContextMenu(IMenuManager manager) {
		setTreeViewerSelection();
		// setTreeViewerSelection runs first so the selection list and the multi-selection flags
		// match the tree.
		List<IModel> selectedObjectsInView = getSelectedObjectsInView();
		IModel firstSelectedObject = MdUtil.getFirstSelectedObject(selectedObjectsInView); 
		if (firstSelectedObject != null) {
			// When the first selected row is a header, no items are added at all.
			if (MdUtil.objectNotHeader(firstSelectedObject)) {
				// The lists of request codes allowed for multi-selection are keyed by the first
				// selected object's simple class name.
				List<String>  ENABLE_MULTI_SELECT_REQ_CODE = MdStore.ENABLE_MULTI_SELECT_REQ_CODE.get(firstSelectedObject.getClass().getSimpleName());
				String listFunctionForOptionsToUse = getListFunctionForOptionsToUse(firstSelectedObject);
				OptionListController.getOptionListForNew(g_actionlist, manager, g_viewObject, selectedObjectsInView, null, null, g_optionlistItemsMap.get(listFunctionForOptionsToUse), ENABLE_MULTI_SELECT_REQ_CODE);
				// The comment-view and "VIEW" options are removed whatever the selection is.
				manager.remove(actionViewCmt.getId());
				manager.remove("VIEW");
				// IHObject rows also get the base class's items before IHObject-specific items are
				// disabled; every other row goes through disableIH.
				if (firstSelectedObject instanceof IHObject) {
					super.fillContextMenu(manager, getSelectedObjectsInView());
					disableIHObject(manager, firstSelectedObject);
				} else {
					disableIH(manager, firstSelectedObject);
				}
				//for some actions is not possible running them with multi selection
				if (g_hasMultiSelection) {
					List<String>  DISABLE_MULTI_SELECT_REQ_CODE = MdStore.DISABLE_MULTI_SELECT_REQ_CODE.get(firstSelectedObject.getClass().getSimpleName());
					disableAction(manager, DISABLE_MULTI_SELECT_REQ_CODE);
				}
				// A selection that mixes row types disables items using the list keyed by
				// g_viewObject's class instead.
				if (g_hasDifferentSelectedObjects) {
					disableAction(manager, MdStore.ENABLE_MULTI_SELECT_REQ_CODE.get(g_viewObject.getClass().getSimpleName()));
				}
			} 
		} else {
			// With nothing selected, only the view-level options are offered.
			OptionListController.getOptionListFor(g_actionlist, manager, g_viewObject, null, null);
		}
		// Both flags are cleared after each build, so one menu's selection state does not carry
		// over to the next.
		g_hasMultiSelection = false;
		g_hasDifferentSelectedObjects = false;
	}
	
	/**
	 * Single-selection form of fillContextMenu: options come from the selected object's own
	 * LIST_FUNCTION, and there is no multi-selection handling.
	 */
	private void fillContextMenuOld2(IMenuManager manager) {
		setTreeViewerSelection();
		IModel selectedObject = getSelectedObjectInView(); 
		if (selectedObject != null) {
			//fill object option list
			OptionListController.getOptionListForNew(g_actionlist, manager, g_viewObject, selectedObject, null, null, g_optionlistItemsMap.get(selectedObject.getLIST_FUNCTION()));
			manager.remove(actionViewCmt.getId());
			manager.remove("VIEW");
			if (selectedObject instanceof IHObject) {
				super.fillContextMenu(manager, getSelectedObjectsInView());
				disableIHObject(manager, selectedObject);
			} else {
				disableIH(manager, selectedObject);
			}
		} else {
			OptionListController.getOptionListFor(g_actionlist, manager, g_viewObject, null, null);
		}
	}
	
	/**
	 * Builds the view options before checking for a selection, so the removals run even when
	 * nothing is selected.
	 */
	private void fillContextMenuOld(IMenuManager manager) {
		setTreeViewerSelection();
		IModel selectedObject = getSelectedObjectInView(); 
		//fill object option list
		OptionListController.getOptionListFor(g_actionlist, manager, g_viewObject, selectedObject, null);
		manager.remove(actionViewCmt.getId());
		manager.remove("VIEW");
		if (selectedObject != null) {
			if (selectedObject instanceof IHObject) {
				super.fillContextMenu(manager, getSelectedObjectsInView());
				disableIHObject(manager, selectedObject);
			} else {
				disableIH(manager, selectedObject);
			}
		}
	}

	@Override
	protected void fillLocalToolBar(IToolBarManager manager) {
		super.fillLocalToolBar(manager);
	}

	@Override
	protected void makeActions() {
		super.makeActions();
		super.makeSortOrderActions();
		// Runs after super.makeActions, so the View/Edit actions it assigns are the ones left in
		// the inherited fields.
		makeViewEditActions();
		
		// Copy is dispatched by type: RFP rows use actionCopy, IHObject rows use actionCopyObject,
		// and any other selection does nothing.
		actionCopyGlobal = new Action() {
			public void run() {
				IModel currentSelection = getSelectedObjectInView();
				if (currentSelection instanceof RFP) {
					actionCopy.run();
				} else if (currentSelection instanceof IHObject) {
					actionCopyObject.run();
				}
			}
		};

		actionCopy = new Action() {
			public void run() {
				try {
					ITreeObject selectdObject = (ITreeObject)getSelectedObjectInView();
					// preCopy prepares the copy; if it returns a model that is not ok, the dialog
					// is never shown.
					ITreeObject treeObject = CopyController.preCopy(selectdObject);

					if (!treeObject.isOk()) {
						return;
					}
					AddModelDialog amd = new AddModelDialog(g_parent.getShell(), treeObject, "Copy");
					amd.open();
					// After the dialog closes its model may be null; the RFP view is refreshed
					// only when the returned model is ok.
					treeObject =(ITreeObject)amd.getModel();
					if (treeObject != null) {
						if (treeObject.isOk()) {
							refreshView("com.md.mdcms.views.MdRFPView");
						}
					}
				}
				catch (Exception e)
				{
					showErrorForAction(ID, actionCopy, e);
				}
			}
		};

		actionObjectCommand = new Action() {
			public void run() {
				try {
					IModel selectedObject = getSelectedObjectInView();
					if (selectedObject != null) {
						// Puts REQTYP "H" on the selected model itself before the object command
						// view opens with it.
						selectedObject.putField(new Field("REQTYP","H"));
						prepareAndOpenTableView(ObjectCommand.class, "com.md.mdcms.views.MdObjectCommandView", 
								"actionObjectCommand", selectedObject);
					}
				}
				catch (Exception e)
				{
					showErrorForAction(ID, actionObjectCommand.getId(), e);
				}
			}
		};

		actionEdit = new Action() {
			public void run() {
				try {
					sourceAction(true, false);
				}
				catch (Exception e)
				{
					showErrorForAction(ID, actionEdit.getId(), e);
				}
			}
		};

		//with this action we refresh view from filter window
		actionRefresh = new Action() {
			public void run() {
				try {
					refreshViewWithNewFilter();
				}
				catch (Exception e)
				{
					showErrorForAction(ID, actionRefresh.getId(), e);
				}
			}
		};
		actionRefresh.setText("Refresh Installation History View");
		actionRefresh.setToolTipText("Refresh Installation History View");
		actionRefresh.setImageDescriptor(MdPlugin.getImageDescriptor("icons/refresh.gif"));
	}

	protected void makeViewEditActions() {

		actionViewEdit = new Action() {
			public void run() {
				IModel selectedObject = getSelectedObjectInView();
				try {
					// Opens through the same routing as a click, so a pending g_selectedColumnName
					// still decides what opens; a null selection fails here and goes to the error
					// report.
					selectedObject.setOpenInNewTab(false);
					processLeftMouseClick(selectedObject);
				}
				catch (Exception e){
					showErrorForDetailSelection(selectedObject, g_currentViewId, e);
				}
			}
		};
		actionViewEdit.setId("VWEDT");
		actionViewEdit.setText("View/Edit");
		actionViewEdit.setToolTipText("View/Edit");
		actionViewEdit.setImageDescriptor(MdPlugin.getImageDescriptor("icons/viewedit.gif"));
		
		actionViewEditNewTab = new Action() {
			public void run() {
				List<IModel> selectedObjects = getSelectedObjectsInView();
				IModel selectedObject = null;
				try {
					// Each selected row opens in its own new tab; an exception stops the loop and
					// is reported for the row that failed.
					for (IModel modelObject : selectedObjects) {
						selectedObject = modelObject;
						selectedObject.setOpenInNewTab(true);
						processLeftMouseClick(selectedObject);
					}
				}
				catch (Exception e){
					showErrorForDetailSelection(selectedObject, g_currentViewId, e);
				}
			}
		};
		actionViewEditNewTab.setId("VWEDTNT");
		actionViewEditNewTab.setText("View/Edit in new tab");
		actionViewEditNewTab.setToolTipText("View/Edit in new tab");
		actionViewEditNewTab.setImageDescriptor(MdPlugin.getImageDescriptor("icons/vieweditnt.gif"));
	}
	
	public void refresh()
	{
		// The Job runs off the UI thread, and setUser(true) below shows its progress to the user.
		Job listJob = new Job("Refreshing InstallationHistoryView - load in progress...") 
		{
			@Override
			protected IStatus run(IProgressMonitor monitor) 
			{
				// The total work is unknown, so the monitor shows indeterminate progress.
				monitor.beginTask("Getting remote information...", IProgressMonitor.UNKNOWN);
				monitor.subTask("Refreshing InstallationHistoryView - updating in progress, please wait...");
				monitor.worked(1);

				try {
					// Replaces the view's list object with the freshly loaded one before the tree
					// is redrawn.
					g_viewObject = getListObject2(monitor);
					
					refreshTreeView();
				}
				catch (Exception e) {
					// Load failures are only logged; the job still returns OK_STATUS.
					MdLog.logError(LOG, e);
				}
				monitor.done();
				return Status.OK_STATUS;
			}
		};
		listJob.setUser(true);
		listJob.schedule();
	}
	
	/**
	 * Filter model for the filter part: maps six view field names to filter field names and starts
	 * from a copy of the source object's fields.
	 */
	private class FilterModel extends Model {
		private static final long serialVersionUID = 1L;

		private FilterModel(IModel sourceObject){
			fieldMapping = createFieldMapping(sourceObject);
			fieldMapping.put("MDUSER", Arrays.asList(new String[]{"FIUSR"}));
			fieldMapping.put("MDOBJA", Arrays.asList(new String[]{"FOBJA"}));
			fieldMapping.put("MDOBJN", Arrays.asList(new String[]{"FOBJN"}));
			fieldMapping.put("MDPROJ", Arrays.asList(new String[]{"FPROJ"}));
			fieldMapping.put("MDTASK", Arrays.asList(new String[]{"FTASK"}));
			fieldMapping.put("MDSTSK", Arrays.asList(new String[]{"FSTSK"}));

			// The defaults are set after the source fields are copied, so they overwrite any
			// MHINTS or ACTIVE value that came from the source.
			setFields(sourceObject.getFields());
			//default filter values
			getFields().put("MHINTS", new Field("MHINTS", "05"));
			getFields().put("ACTIVE", new Field("ACTIVE", "false", false));
			setSessionId(sourceObject.getSessionId());
		}
	}
	
	@Override
	public void dispose() {
		super.dispose();
		// Editors of these types that belong to this view's session are closed together with the
		// view.
		String[] ids = new String[] {"com.md.mdcms.editor.MdRFPEditor", "com.md.mdcms.editor.MdObjectEditor",
				"com.md.mdcms.editor.PropertiesEditor"};
		dispose(ID, g_viewObject.getSessionId(), ids);
	}
}
