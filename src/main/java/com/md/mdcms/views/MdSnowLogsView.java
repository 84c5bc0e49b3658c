/*
 * Shows a filterable table of log entries in an Eclipse view and lets the user drill into them.
 * createPartControl builds the header, filter, table, listeners and actions in a fixed order. A
 * left click or a View/Edit action sends the selected row to processLeftMouseClick. A folder row
 * replaces the table input with a list of script requests; any other row is fetched as a detail
 * model and opened in an editor, chosen by its control field. The refresh action reloads the list
 * from g_triggerObject under a busy cursor.
 */
package com.md.mdcms.views;

import com.md.mdcms.MdPlugin;
import com.md.mdcms.MdStore;
import com.md.mdcms.MdUtil;
import com.md.mdcms.controller.DetailDataController;
import com.md.mdcms.controller.FileSourceController;
import com.md.mdcms.controller.ListDataController;
import com.md.mdcms.controller.OptionListController;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.MdMessage;
import com.md.mdcms.model.RemoteServerScriptRequest;
import com.md.mdcms.model.SnowLogs;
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

public class MdSnowLogsView extends MdFilterListView {

	public static final String ID = "com.md.mdcms.views.MdSnowLogsView";

	public MdSnowLogsView() {
		super(ID);
		// The SnowLogs instance is the view's filter model and the key source that fillKeys copies
		// from on every selection.
		g_viewObject = new SnowLogs();
	}

	public void init(IViewSite site) throws PartInitException {

		super.init(site);

	}

	public void init(IViewSite site, IMemento memento) throws PartInitException {

		// Saved state is restored before init(site) so the superclass init already sees the
		// restored values.
		restoreViewState(memento, ID);

		init(site);
	}

	public void saveState(IMemento memento) {

		saveViewState(memento);

	}

	// This is a callback that will allow us
	// to create the viewer and initialize it.
	public void createPartControl(Composite parent) {

		createStandardViewHeader(parent, 1);

		// The filter part is bound to the same g_viewObject that later supplies keys to selected
		// rows.
		createFilterPart(new MdFilterListView.FilterModel(g_viewObject));

		// The table viewer must exist before the listener, context menu and selection provider
		// steps below, since they all use g_tableViewer.
		createStandardTableViewer(1, true);

		hookListeners();

		hookContextMenu();

		// makeActions must run before fillActions and contributeToActionBars, which put
		// actionRefresh into maps and bars; before it runs, the field holds no action.
		makeActions();

		fillActions();

		contributeToActionBars();

		setTableSelectionProvider();
	}

	/**
	 * Builds the same view by hand with a grid layout, label and table viewer, then shows any
	 * transfer model stored in MdStore.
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
		g_tableLabel.setLayoutData(layoutData);

		g_tableViewer = new TableViewer(parent, SWT.H_SCROLL | SWT.V_SCROLL
				| SWT.FULL_SELECTION);
		g_tableViewer.setContentProvider(new MdViewContentProvider());
		g_tableLabelProvider = new MdListViewLabelProvider();
		g_tableViewer.setLabelProvider(g_tableLabelProvider);
		g_tableSortListener = new MdView.TableSortListener();
		g_tableViewer.setUseHashlookup(true);
		g_tableViewer.setInput(getViewSite());

		layoutData = new GridData();
		layoutData.grabExcessHorizontalSpace = true;
		layoutData.grabExcessVerticalSpace = true;
		layoutData.horizontalAlignment = GridData.FILL;
		layoutData.verticalAlignment = GridData.FILL;
		g_tableViewer.getControl().setLayoutData(layoutData);

		g_parent = parent;

		// A model handed over through MdStore is shown at once, with headers refreshed.
		if (MdStore.hasTransferModel()) {
			setInput(MdStore.getTransferModel(), true);
		}

		hookListeners();

		makeActions();
		hookContextMenu();
		contributeToActionBars();
		fillActions();

		setTableSelectionProvider();

		// Columns are resized only after input may have been set, so widths can fit loaded
		// content.
		MdUtil.resizeTableColumns(g_tableViewer);
	}

	protected void fillActions() {

		// The refresh action is registered in the shared action map that fillContextMenu passes to
		// OptionListController.
		g_actionlist.put("REFRESHRemoteServerScriptRequest", actionRefresh);

		fillGlobalActions(null, null, null, actionRefresh);

	}

	protected void hookListeners() {

		hookMouseAndKeyListenersForTableViewer();

		g_tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(final SelectionChangedEvent event) {
				if (!leftMousePressOK()) {
					return;
				}
				IModel selectedObject = null;
				try {
					setTableViewerSelection();
					selectedObject = getSelectedObjectInView();
					if (selectedObject != null) {
						// A plain click opens in the existing tab; both menu actions set this flag
						// to true instead.
						selectedObject.setOpenInNewTab(false);
						selectedObject.fillKeys(g_viewObject);
						processLeftMouseClick(selectedObject);
						setFocus();
					}
				} catch (Exception e) {
					// selectedObject may still be null here if the failure happened before it was
					// read.
					showErrorForDetailSelection(selectedObject, MdSnowLogsView.ID, e);
				}
			}
		});

	}

	/**
	 * Folder rows stay in this view by swapping the table input without refreshing headers; other
	 * rows leave the view for an editor.
	 */
	protected void processLeftMouseClick(IModel selectedObject) throws InstantiationException, IllegalAccessException {

		selectedObject.fillKeys(g_viewObject);
		if (selectedObject.isFolder()) {
			// mapping to/from scripts list

			((SnowLogs)selectedObject).prepareForListFunction();

			IModel listObject = ListDataController.loadBasicList(selectedObject, RemoteServerScriptRequest.class);
			setInput(listObject, false);

		} else {//select one record for the detailed view

			
			List<String[]> fieldMapping = new ArrayList<String[]>();

			// Each pair renames one key field to another before the detail request; the same two
			// pairs are applied to every non-folder row.
			fieldMapping.add(new String[] { "MDOBJN", "MDFILE" });
			fieldMapping.add(new String[] { "C.SCRP.LST", "MDFUN" });
			selectedObject.transformKeys(fieldMapping);

			// The detail request is made in EDIT mode, and the returned model then has its EDIT
			// field set to false before it is opened.
			IModel model = DetailDataController.getDetailObject(selectedObject, "EDIT");

			String control = model.getControlFieldValue();

			model.setFieldValue("EDIT", "false");
			
			// A control value of DETAIL opens through FileSourceController, IFS opens through
			// sourceAction, and any other value, including null, opens nothing.
			if ("DETAIL".equals(control)) {
				model.setListView(MdSnowLogsView.ID, g_secondaryId);
				FileSourceController.openSpecial(model);
			}else if ("IFS".equals(control)){
				model.setListView(MdSnowLogsView.ID, g_secondaryId);
				sourceAction(model, false, false );
			}
			
		}

		setFocus();
	}

	private void hookContextMenu() {
		MenuManager menuMgr = new MenuManager("#PopupMenu");
		// With remove-all-when-shown, the listener below rebuilds the menu from scratch each time
		// it pops up, so entries follow the current selection.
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

	private void fillContextMenu(final IMenuManager manager) {

		setTableViewerSelection();
		IModel selectedObject = getSelectedObjectInView();

		String row = null;
		if (selectedObject != null) {
			// The MDOPTT field of the selected row picks which options OptionListController adds;
			// with no selection the row value stays null.
			row = selectedObject.getFieldValue("MDOPTT");
		}

		OptionListController.getOptionListFor(g_actionlist, manager, g_viewObject, selectedObject, null, row, null);

		if (selectedObject != null && selectedObject.isFolder()) {
			// These ids are the VWEDT and VWEDTNT ids set in makeViewEditActions, so folder rows
			// lose both View/Edit entries.
			manager.remove(actionViewEdit.getId());
			manager.remove(actionViewEditNewTab.getId());

		}
	}

	protected void fillLocalToolBar(IToolBarManager manager) {

		manager.add(actionRefresh);
	}

	protected void makeActions() {

		makeViewEditActions();

		actionRefresh = new Action() {
			public void run() {

				refresh();

			}
		};

		actionRefresh.setText("Refresh JIRA Logs view");
		actionRefresh.setToolTipText("Refresh JIRA Logs view");
		actionRefresh
				.setImageDescriptor(MdPlugin.getImageDescriptor("icons/refresh.gif"));

	}

	protected void makeViewEditActions() {

		actionViewEdit = new Action() {
			public void run() {

				IModel selectedObject = getSelectedObjectInView();
				try {
					// Sets openInNewTab to true before delegating to the same click handler as a
					// left click.
					selectedObject.setOpenInNewTab(true);
					processLeftMouseClick(selectedObject);
				} catch (Exception e) {
					showErrorForDetailSelection(selectedObject, g_currentViewId, e);

				}

			}
		};

		actionViewEdit.setId("VWEDT");
		actionViewEdit.setText("View/Edit");
		actionViewEdit.setToolTipText("View/Edit");
		actionViewEdit
				.setImageDescriptor(MdPlugin.getImageDescriptor("icons/viewedit.gif"));

		actionViewEditNewTab = new Action() {
			public void run() {

				IModel selectedObject = getSelectedObjectInView();
				try {
					// Has the same body as actionViewEdit, with openInNewTab also set to true.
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
		actionViewEditNewTab.setImageDescriptor(MdPlugin
				.getImageDescriptor("icons/vieweditnt.gif"));

	}

	public void setFocus() {
		g_tableViewer.getControl().setFocus();

	}

	public void refresh() {

		// The reload runs on the UI thread behind a busy cursor, and the table input is replaced
		// with headers refreshed.
		BusyIndicator.showWhile(Display.getDefault(), new Runnable() {
			public void run() {
				try {

					// The list is reloaded for g_triggerObject as the class of g_viewObject, so a
					// refresh returns to log entries even after a folder was opened.
					IModel listObject = ListDataController.loadBasicList(g_triggerObject,
							g_viewObject.getClass());
					setInput(listObject, true);
				} catch (Exception e) {
					// Any failure becomes an MdMessage with code 30, tagged with this view's
					// refresh name, instead of being thrown.
					new MdMessage(g_sessionId, 30, MdSnowLogsView.ID + ".refresh", e, true);
				}

			}
		});

	}

	public void setInput(IModel listObject, boolean refreshHeaders) {
		// All input changes go through the superclass unwrap, which takes the refreshHeaders flag
		// as given.
		unwrapListObjectRefreshHeaders(listObject, refreshHeaders);
	}

	public void dispose() {

		super.dispose();

	}

}
