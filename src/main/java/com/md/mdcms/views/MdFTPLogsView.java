/*
 * Shows FTP log entries in a filterable table and lets the user drill into them. Selecting a
 * folder row reloads the table with that folder's list. Selecting a file row fetches a detail
 * object and opens it through FileSourceController or as source, depending on the detail's control
 * field. createPartControl builds the header, filter, table, listeners, context menu and actions
 * in a fixed order. The actions made in makeActions are shared through g_actionlist with the
 * option-list controller that fills the context menu. Refresh reloads the list for g_triggerObject
 * under a busy indicator and passes the result to setInput.
 */
package com.md.mdcms.views;

import com.md.mdcms.MdPlugin;
import com.md.mdcms.MdStore;
import com.md.mdcms.MdUtil;
import com.md.mdcms.controller.DetailDataController;
import com.md.mdcms.controller.FileSourceController;
import com.md.mdcms.controller.ListDataController;
import com.md.mdcms.controller.OptionListController;
import com.md.mdcms.model.FTPLogs;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.MdMessage;
import com.md.mdcms.model.RemoteServerScriptRequest;
import com.md.mdcms.views.factory.LabelFactory;
import com.md.mdcms.views.provider.MdListViewLabelProvider;
import com.md.mdcms.views.provider.MdViewContentProvider;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;

public class MdFTPLogsView extends MdFilterListView {
	public static final String ID = "com.md.mdcms.views.MdFTPLogsView";

	/**
	 * The FTPLogs instance in g_viewObject feeds the filter model, is the key source for fillKeys
	 * on every selected row, and supplies the class that refresh loads.
	 */
	public MdFTPLogsView() {
		super(ID);
		this.g_viewObject = new FTPLogs();
	}
	public void init(IViewSite site) throws PartInitException {
		super.init(site);
	}
	/**
	 * Saved view state is restored from the memento before the site-level init runs, so it is in
	 * place when the part is built.
	 */
	public void init(IViewSite site, IMemento memento) throws PartInitException {
		restoreViewState(memento, ID);
		init(site);
	}
	public void saveState(IMemento memento) {
		saveViewState(memento);
	}
	@Override
	public void createPartControl(Composite parent) {
		// params are for the View Header and the Table Viewer
		createStandardViewHeader(parent, 1);
		createFilterPart(new FilterModel(this.g_viewObject));
		createStandardTableViewer(1, true);
		hookListeners();
		hookContextMenu();
		// makeActions must run before fillActions and contributeToActionBars, which read
		// actionRefresh. hookContextMenu can come earlier because fillContextMenu only runs when
		// the menu is actually shown.
		makeActions();
		fillActions();
		contributeToActionBars();
		setTableSelectionProvider();
	}
	/**
	 * Builds the table by hand instead of through createStandardTableViewer: a one-column grid
	 * with the label on top and a scrolling, full-row-selection table that fills the remaining
	 * space.
	 */
	public void createPartControlOld(Composite parent) {
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		layout.verticalSpacing = 2;
		layout.marginWidth = 0;
		layout.marginHeight = 2;
		parent.setLayout(layout);
		g_tableLabel = LabelFactory.createViewTableLabel(parent, 1);
		GridData layoutData = new GridData();
		layoutData.grabExcessHorizontalSpace = true;
		layoutData.horizontalAlignment = GridData.FILL;
		this.g_tableLabel.setLayoutData(layoutData);
		this.g_tableViewer = new TableViewer(parent,
				SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
		g_tableViewer.setContentProvider(new MdViewContentProvider());
		this.g_tableLabelProvider = new MdListViewLabelProvider();
		g_tableViewer.setLabelProvider(this.g_tableLabelProvider);
		this.g_tableSortListener = new TableSortListener();
		g_tableViewer.setUseHashlookup(true);
		g_tableViewer.setInput(getViewSite());
		layoutData = new GridData();
		layoutData.grabExcessHorizontalSpace = true;
		layoutData.grabExcessVerticalSpace = true;
		layoutData.horizontalAlignment = GridData.FILL;
		layoutData.verticalAlignment = GridData.FILL;
		g_tableViewer.getControl().setLayoutData(layoutData);
		this.g_parent = parent;
		// When MdStore holds a transfer model, the table starts with that model and its headers
		// are refreshed.
		if (MdStore.hasTransferModel()) {
			setInput(MdStore.getTransferModel(), true);
		}
		hookListeners();
		makeActions();
		hookContextMenu();
		contributeToActionBars();
		fillActions();
		setTableSelectionProvider();
		MdUtil.resizeTableColumns(g_tableViewer);
	}
	@Override
	protected void fillActions() {
		// The key is the plain concatenation "REFRESHRemoteServerScriptRequest"; refresh is the
		// only action registered here.
		this.g_actionlist.put("REFRESH" + "RemoteServerScriptRequest", this.actionRefresh);
		// Only the refresh action is passed as a global action; the other three slots are given
		// null.
		fillGlobalActions(null, null, null, this.actionRefresh);
	}
	protected void hookListeners() {
		hookMouseAndKeyListenersForTableViewer();
		// The listener acts only when leftMousePressOK allows it. If an exception is thrown before
		// selectedObject is assigned, the error is reported with a null object.
		this.g_tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				if (leftMousePressOK()) {
					IModel selectedObject = null;
					try {
						setTableViewerSelection();
						selectedObject = getSelectedObjectInView();
						if (selectedObject != null){
							selectedObject.setOpenInNewTab(false); // force highlighting of open tab and not setting into new tab
							selectedObject.fillKeys(g_viewObject);  // trigger model fillkeys
							// processLeftMouseClick calls fillKeys again, so the keys are filled
							// twice on this path.
							processLeftMouseClick(selectedObject);
							setFocus();
						}
					}
					catch (Exception ex) {
						showErrorForDetailSelection(selectedObject,
								MdFTPLogsView.ID, ex);
					}
				}
			}
		});
	}
	/**
	 * Decides between drilling down and opening content. A folder reloads this table in place. A
	 * file is re-keyed and opened according to its detail control value.
	 */
	protected void processLeftMouseClick(IModel selectedObject) throws InstantiationException, IllegalAccessException {
		selectedObject.fillKeys(this.g_viewObject);
		if (selectedObject.isFolder()) {
			((FTPLogs)selectedObject).prepareForListFunction();
			IModel listObject = ListDataController.loadBasicList(selectedObject, RemoteServerScriptRequest.class);
			// Passing false keeps the current column headers while the table shows the folder's
			// RemoteServerScriptRequest list.
			setInput(listObject, false);
		}
		else {
			// a file is selected: map MDOBJN to MDFILE and the list function to MDFUN
			List<String[]>fieldMapping = new ArrayList<String[]>();
			fieldMapping.add(new String[]{"MDOBJN", "MDFILE"});
			fieldMapping.add(new String[]{"C.SCRP.LST", "MDFUN"});
			// change key values temporarily to be the MDFILE file name
			selectedObject.transformKeys(fieldMapping);
			// the control field value decides whether Detail or IFS handling is used
			IModel model = DetailDataController.getDetailObject(selectedObject, "EDIT");
			// A control value other than DETAIL or IFS, including null, opens nothing; the method
			// only sets the focus.
			String control = model.getControlFieldValue();
			model.setFieldValue("EDIT", "false"); // turn off edit mode
			if ("DETAIL".equals(control)) {
				// The model records this view's id and secondary id before it is opened.
				model.setListView(ID, this.g_secondaryId);
				FileSourceController.openSpecial(model);				
			}
			else if ("IFS".equals(control)) {
				model.setListView(ID, this.g_secondaryId);
				sourceAction(model, false, false);
			}
		}
		// Both branches end here, returning keyboard focus to the table.
		setFocus();
	}
	/**
	 * With removeAllWhenShown set, the menu is emptied before every opening and fillContextMenu
	 * rebuilds it from the current selection. Registering it with the site lets other
	 * contributions be added to it.
	 */
	private void hookContextMenu() {
		MenuManager menuMgr = new MenuManager("#PopupMenu");
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				MdFTPLogsView.this.fillContextMenu(manager);
			}
		});
		Menu menu = menuMgr.createContextMenu(this.g_tableViewer.getControl());
		this.g_tableViewer.getControl().setMenu(menu);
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
		setTableViewerSelection();
		IModel selectedObject = getSelectedObjectInView();
		String row = null;
		if (selectedObject != null) {
			// row holds the selected entry's MDOPTT value and stays null when nothing is selected.
			row = selectedObject.getFieldValue("MDOPTT");
		}
		OptionListController.getOptionListFor(this.g_actionlist, manager, this.g_viewObject,
				selectedObject, null, row, null);
		if (selectedObject != null) {
			if (selectedObject.isFolder()) {
				// Folder rows lose the two View/Edit entries, by their ids VWEDT and VWEDTNT,
				// after the option list has been built.
				manager.remove(this.actionViewEdit.getId());
				manager.remove(this.actionViewEditNewTab.getId());
			}
		}
	}
	protected void fillLocalToolBar(IToolBarManager manager) {
		manager.add(this.actionRefresh);
	}
	protected void makeActions() {
		makeViewEditActions();

		// Refresh reloads with the current g_triggerObject; it does not reset any filter flag.
		this.actionRefresh = new Action() {
			public void run() {
				refresh();
			}
		};
		this.actionRefresh.setText("Refresh FTP Logs view");
		this.actionRefresh.setToolTipText("Refresh FTP Logs view");
		this.actionRefresh.setImageDescriptor(MdPlugin.getImageDescriptor("icons/refresh.gif"));
	}	
	/**
	 * Both actions set open-in-new-tab to true before calling processLeftMouseClick, whereas the
	 * selection listener sets it to false. With no selection, the call on null throws, and the
	 * catch reports it through showErrorForDetailSelection.
	 */
	protected void makeViewEditActions() {
		this.actionViewEdit = new Action() {
			public void run() {
				IModel selectedObject = getSelectedObjectInView();
				try {
					selectedObject.setOpenInNewTab(true);
					processLeftMouseClick(selectedObject);
				}
				catch (Exception e) {
					showErrorForDetailSelection(selectedObject,
							g_currentViewId, e);
				}
			}
		};
		this.actionViewEdit.setId("VWEDT");
		this.actionViewEdit.setText("View/Edit");
		this.actionViewEdit.setToolTipText("View/Edit");
		this.actionViewEdit.setImageDescriptor(MdPlugin.getImageDescriptor("icons/viewedit.gif"));

		this.actionViewEditNewTab = new Action() {
			public void run() {
				IModel selectedObject = getSelectedObjectInView();
				try {
					selectedObject.setOpenInNewTab(true);
					processLeftMouseClick(selectedObject);
				}
				catch (Exception e) {
					showErrorForDetailSelection(selectedObject,
							g_currentViewId, e);
				}
			}
		};
		this.actionViewEditNewTab.setId("VWEDTNT");
		this.actionViewEditNewTab.setText("View/Edit in new tab");
		this.actionViewEditNewTab.setToolTipText("View/Edit in new tab");
		this.actionViewEditNewTab.setImageDescriptor(MdPlugin.getImageDescriptor("icons/vieweditnt.gif"));
	}
	public void setFocus() {
		this.g_tableViewer.getControl().setFocus();
	}
	public void refresh() {
		// The load runs synchronously on the default display with a busy cursor. It uses the view
		// object's class (FTPLogs), not the RemoteServerScriptRequest class used when drilling
		// into a folder.
		BusyIndicator.showWhile(Display.getDefault(), new Runnable() {
			public void run() {
				try {
					IModel listObject = ListDataController.loadBasicList(g_triggerObject,
							g_viewObject.getClass()); 
					setInput(listObject, true);
				}
				catch (Exception e) {
					// Load failures become an MdMessage with the session id, code 30 and this
					// method's name; they are not rethrown.
					new MdMessage(g_sessionId, 30, "com.md.mdcms.views.MdFTPLogsView.refresh", e, true);
				}
			}
		});
	}

	/**
	 * All table input, whether from refresh or a folder drill-down, goes through
	 * unwrapListObjectRefreshHeaders.
	 */
	public void setInput(IModel listObject, boolean refreshHeaders) {
		unwrapListObjectRefreshHeaders(listObject, refreshHeaders);
	}
	@Override
	public void dispose() {
		super.dispose();
	}

}
