/*
 * Lists pipeline server logs in a filtered table and opens their source. The constructor sets a
 * PipeLogs view object. Selecting a row, or running View/Edit, goes through processLeftMouseClick.
 * A folder row reloads the table with its RemoteServerScriptRequest entries. Any other row has its
 * keys remapped, its detail object fetched, and is opened in an editor when the control field is
 * DETAIL or IFS. Refresh reloads the list from g_triggerObject, and the context menu comes from
 * the option list, without the View/Edit entries when a folder is selected.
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
import com.md.mdcms.model.PipeLogs;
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

public class MdPipelineServerLogsView extends MdFilterListView {

	public static final String ID = "com.md.mdcms.views.MdPipelineServerLogsView"; //$NON-NLS-1$

	public MdPipelineServerLogsView() {
		super(ID);
		g_viewObject = new PipeLogs();
	}

	public void init(IViewSite site) throws PartInitException {
		super.init(site);
	}

	public void init(IViewSite site, IMemento memento) throws PartInitException {
		// The saved state for this ID is restored before the part is initialised.
		restoreViewState(memento, ID);
		init(site);
	}

	public void saveState(IMemento memento) {
		saveViewState(memento);
	}

	public void createPartControl(Composite parent) {
		createStandardViewHeader(parent, 1);
		createFilterPart(new FilterModel(g_viewObject));
		
		createStandardTableViewer(1,true);
		hookListeners();
		hookContextMenu();
		makeActions();
		fillActions();
		contributeToActionBars();
		setTableSelectionProvider();
	}
	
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
		g_tableSortListener = new TableSortListener();
		g_tableViewer.setUseHashlookup(true);
		g_tableViewer.setInput(getViewSite());

		layoutData = new GridData();
		layoutData.grabExcessHorizontalSpace = true;
		layoutData.grabExcessVerticalSpace = true;
		layoutData.horizontalAlignment = GridData.FILL;
		layoutData.verticalAlignment = GridData.FILL;
		g_tableViewer.getControl().setLayoutData(layoutData);

		g_parent = parent;

		// If MdStore holds a transfer model, it becomes the table input, with headers.
		if (MdStore.hasTransferModel())
			setInput(MdStore.getTransferModel(),true);
		
		// The label text comes from the MDDESC field of g_triggerObject.
		g_tableLabel.setText(("Logs for pipeline server: ") + g_triggerObject.getFieldValue("MDDESC"));

		hookListeners();

		makeActions();
		hookContextMenu();
		contributeToActionBars();
		fillActions();
		setTableSelectionProvider();
		MdUtil.resizeTableColumns(g_tableViewer);
		
	}
	
	@Override
	protected void fillActions(){
		// Refresh is registered under "REFRESH" followed by the simple class name
		// RemoteServerScriptRequest. g_actionlist is the map passed to the option list in
		// fillContextMenu. The same action is also set as the global refresh handler.
		g_actionlist.put("REFRESH" + RemoteServerScriptRequest.class.getSimpleName(), actionRefresh);
		fillGlobalActions(null,null,null,actionRefresh);
	}
	
	protected void hookListeners() {

		hookMouseAndKeyListenersForTableViewer();
		
		g_tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent e) {
				// Reacts only when leftMousePressOK allows it. The selected row gets its keys from
				// the view object and is flagged to open in the current tab, not a new one.
				if (leftMousePressOK()) {
					IModel currentSelection = null;
					try {
						setTableViewerSelection();
						currentSelection = getSelectedObjectInView();
						if (currentSelection != null) {
							currentSelection.setOpenInNewTab(false);
							currentSelection.fillKeys(g_viewObject);
							processLeftMouseClick(currentSelection);
							setFocus();
						}

					} catch (Exception ee) {
						// currentSelection may still be null here if the failure happened before
						// the selection was read. The error is reported under this view's ID.
						showErrorForDetailSelection(currentSelection,
								MdPipelineServerLogsView.ID, ee);
					}
				}

			}
		});
	}


	protected void processLeftMouseClick(IModel currentSelection)			throws InstantiationException, IllegalAccessException {

		// The keys are filled again here because the View/Edit actions call this method directly,
		// without going through the listener's own fillKeys.
		currentSelection.fillKeys(g_viewObject);

		// For a folder, the list of RemoteServerScriptRequest entries under it replaces the table
		// input, with headers off (false).
		if (currentSelection.isFolder()) {
			
			((PipeLogs) currentSelection).prepareForListFunction();
			// the user has clicked a folder, so fill the tableviewer with the
			// logs

			IModel basicRequest = ListDataController.loadBasicList(currentSelection, RemoteServerScriptRequest.class);
			setInput(basicRequest,false);
		} else {
			// The two pairs passed to transformKeys link MDOBJN with MDFILE and C.SCRP.LST with
			// MDFUN. This happens before the detail object is requested.
			List<String[]> mappings = new ArrayList<String[]>();
			mappings.add(new String[] { "MDOBJN",	"MDFILE" });
			mappings.add(new String[] { "C.SCRP.LST",	"MDFUN" });
			currentSelection.transformKeys(mappings);
			

			// the user need some extra steps to fetch the actual source
			IModel detailObject = DetailDataController.getDetailObject(currentSelection,"EDIT");
			// The control field picks how the source opens. DETAIL opens it as is, IFS first sets
			// the script editor id, and any other value, null included, opens nothing.
			String controlField = detailObject.getControlFieldValue();
			detailObject.setFieldValue("EDIT", "false");
			
			if ("DETAIL".equals(controlField)) {
				// Links the opened source back to this view and its secondary id.
				detailObject.setListView(ID, g_secondaryId);
				FileSourceController.openSpecial(detailObject);
			} else if ("IFS".equals(controlField)) {
				detailObject.setListView(ID, g_secondaryId);
				detailObject.setEditorId("com.md.mdcms.editor.ScriptEditor");
				FileSourceController.openSpecial(detailObject);
			}

		}

		setFocus();

	}
	
	private void hookContextMenu() {
		MenuManager menuMgr = new MenuManager("#PopupMenu"); //$NON-NLS-1$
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

	private void fillContextMenu(IMenuManager manager) {
		// The viewer's selection is read in first, so the menu reflects the row under the mouse.
		setTableViewerSelection();
		IModel selectedObject = getSelectedObjectInView();
		String currentLevel = null;
		// The row's MDOPTT value is passed to the option list as the current level; it stays null
		// when no row is selected.
		if(selectedObject != null)
			currentLevel = selectedObject.getFieldValue("MDOPTT");

		OptionListController.getOptionListFor(g_actionlist, manager, g_viewObject, selectedObject,null, currentLevel, null);

		if(selectedObject != null)
			if (selectedObject.isFolder()){
				manager.remove(actionViewEdit.getId());
				manager.remove(actionViewEditNewTab.getId());
			}
	}
	

	protected void fillLocalToolBar(IToolBarManager manager) {
		manager.add(actionRefresh);
	}


	protected void makeActions() {
		// The view/edit actions are built here. fillContextMenu later looks up their ids to remove
		// them for folders.
		makeViewEditActions();
		actionRefresh = new Action() {
			public void run() {
				refresh();
			}
		};
		actionRefresh.setText("Refresh Pipeline Server Logs view");
		actionRefresh.setToolTipText("Refresh Pipeline Server Logs view");
		actionRefresh.setImageDescriptor(MdPlugin
				.getImageDescriptor("icons/refresh.gif"));
	}


	
	protected void makeViewEditActions() {
		actionViewEdit = new Action() {
			public void run() {
				IModel currentSelection = null;
				currentSelection = getSelectedObjectInView();

				try {
					// Both View/Edit actions set openInNewTab to true and then call
					// processLeftMouseClick. They differ only in id, text and icon. With no
					// selection the call on currentSelection throws, and the catch reports the
					// error with a null model.
					currentSelection.setOpenInNewTab(true);
					processLeftMouseClick(currentSelection);
				} catch (Exception e) {
					showErrorForDetailSelection(currentSelection, g_currentViewId,e);
				}
			}
		};
		actionViewEdit.setId("VWEDT");
		actionViewEdit.setText("View/Edit");
		actionViewEdit.setToolTipText("View/Edit");
		actionViewEdit.setImageDescriptor(MdPlugin
				.getImageDescriptor("icons/viewedit.gif"));
		
		actionViewEditNewTab = new Action() {
			public void run() {
				IModel currentSelection = null;
				currentSelection = getSelectedObjectInView();
				try {
					currentSelection.setOpenInNewTab(true);
					processLeftMouseClick(currentSelection);
				} catch (Exception e) {
					showErrorForDetailSelection(currentSelection, g_currentViewId,e);
				}
			}
		};
		actionViewEditNewTab.setId("VWEDTNT");
		actionViewEditNewTab.setText("View/Edit in new tab");
		actionViewEditNewTab.setToolTipText("View/Edit in new tab");
		actionViewEditNewTab.setImageDescriptor(MdPlugin
				.getImageDescriptor("icons/vieweditnt.gif"));
		
	}
	
	

	@Override
	public void setFocus() {
		g_tableViewer.getControl().setFocus();
	}

	public void refresh() {
		// The list is loaded on the UI thread while a busy cursor is shown. It is the list for
		// g_triggerObject, typed by the view object's class.
		BusyIndicator.showWhile(Display.getDefault(), new Runnable() {
			public void run() {
				try {
					IModel list = ListDataController.loadBasicList(
							g_triggerObject, g_viewObject.getClass());
					// A refresh passes true for headers; showing a folder's contents passes false.
					setInput(list, true);
					
					// The label is set again after the new input, from the trigger object's
					// MDDESC.
					g_tableLabel.setText(("Logs for pipeline server: ") + g_triggerObject.getFieldValue("MDDESC"));
					
				} catch (Exception e) {
					// A failed load is reported as an MdMessage tagged with this view's ID plus
					// ".refresh".
					new MdMessage(g_sessionId, 30, MdPipelineServerLogsView.ID
							+ ".refresh", e, true);
				}
			}
		});
	}

	public void setInput(IModel parent, boolean headers) {
		// Handing the list to unwrapListObjectRefreshHeaders with the headers flag is the only
		// work done here.
		unwrapListObjectRefreshHeaders(parent, headers);
	}

	public void dispose() {
		super.dispose();

	}

}
