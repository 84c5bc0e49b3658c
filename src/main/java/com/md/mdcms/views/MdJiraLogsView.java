/*
 * Shows JIRA log entries in a filterable Eclipse table view and opens whatever row the user picks.
 * A plain selection or either View/Edit action leads to processLeftMouseClick. Folder rows replace
 * the table input with a list of RemoteServerScriptRequest entries. Other rows are fetched as
 * detail objects and opened according to their control field. The refresh action reloads the list
 * from g_triggerObject. makeActions must run before fillActions and contributeToActionBars,
 * because both read actionRefresh.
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
import com.md.mdcms.model.JiraLogs;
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

public class MdJiraLogsView extends MdFilterListView {

	/**
	 * Passed to the superclass and reused as the key for saved state, the view reference set on
	 * opened models, and the context of error reports.
	 */
	public static final String    ID      = "com.md.mdcms.views.MdJiraLogsView";    //$NON-NLS-1$

	public MdJiraLogsView() {
		super (ID);
		// g_viewObject seeds the filter model and supplies the keys copied into every selected row
		// through fillKeys.
		g_viewObject = new JiraLogs();
	}

	public void init(IViewSite site) throws PartInitException {
		super.init(site);
	}

	public void init(IViewSite site, IMemento memento) throws PartInitException {
		// Saved state is restored before the site is initialised, so the base class already holds
		// it when init(site) runs.
		restoreViewState(memento, ID);
		init(site);
	}

	public void saveState(IMemento memento) {
		saveViewState(memento);
	}

	/**
	 * Creates the header, filter and table first, then the actions and menus that use them;
	 * hookContextMenu may come before makeActions because fillContextMenu only runs later, when
	 * the menu is shown.
	 */
	public void createPartControl(Composite parent) {
		createStandardViewHeader(parent, 1);
		createFilterPart(new FilterModel(g_viewObject));
		createStandardTableViewer(1, true);
		hookListeners();
		hookContextMenu();
		makeActions();
		fillActions();
		contributeToActionBars();
		setTableSelectionProvider();
	}

	/**
	 * Builds the same table by hand with a one-column grid layout, then seeds the input from
	 * MdStore's transfer model when one exists.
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
		
		g_tableViewer = new TableViewer (parent, SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION );
		g_tableViewer.setContentProvider(new MdViewContentProvider());
		g_tableLabelProvider = new MdListViewLabelProvider();
		g_tableViewer.setLabelProvider(g_tableLabelProvider);
		
		g_tableSortListener = new TableSortListener();
		g_tableViewer.setUseHashlookup(true);
		// The view site is the input the content provider receives until setInput replaces it.
		g_tableViewer.setInput(getViewSite());
		
		layoutData = new GridData();
		layoutData.grabExcessHorizontalSpace = true;
		layoutData.grabExcessVerticalSpace = true;
		layoutData.horizontalAlignment = GridData.FILL;
		layoutData.verticalAlignment = GridData.FILL;
		g_tableViewer.getControl().setLayoutData(layoutData);
		
		g_parent = parent;

		if ( MdStore.hasTransferModel() ) {
			setInput( MdStore.getTransferModel(), true);
		}
		hookListeners();
		makeActions();
		hookContextMenu();
		contributeToActionBars();
		fillActions();
		setTableSelectionProvider();
		MdUtil.resizeTableColumns( g_tableViewer);
	}

	@Override
	protected void fillActions () {
		// Registers refresh in g_actionlist under this key, which fillContextMenu later hands to
		// OptionListController; fillGlobalActions gets only the refresh action and null for the
		// other three slots.
		g_actionlist.put ("REFRESHRemoteServerScriptRequest", actionRefresh); //$NON-NLS-1$
		fillGlobalActions (null, null, null, actionRefresh);
	}
	
	protected void hookListeners() {

		hookMouseAndKeyListenersForTableViewer();
		
		// Clicks that fail leftMousePressOK are ignored; accepted ones open in the current tab,
		// and any exception is reported against this view's ID together with the row, which may
		// still be null.
		g_tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				if ( !leftMousePressOK() ) {
					return;
				}
				IModel selectedObject = null;
				try {
					setTableViewerSelection();
					selectedObject = getSelectedObjectInView();
					if (selectedObject != null) {
						selectedObject.setOpenInNewTab(false);
	                    selectedObject.fillKeys(g_viewObject);
   	     			    processLeftMouseClick(selectedObject);
						setFocus();
					}
				} catch (Exception ex) {
					showErrorForDetailSelection(selectedObject, ID, ex);
				}
			}
		});
	}

	/**
	 * A folder row is prepared and expanded in place, with headers kept because refreshHeaders is
	 * false. Any other row has key pairs such as MDOBJN/MDFILE passed to transformKeys and is
	 * loaded as an EDIT detail. A control value of "DETAIL" then opens it through
	 * FileSourceController.openSpecial, "IFS" opens it through sourceAction, and any other value
	 * opens nothing.
	 */
	protected void processLeftMouseClick(IModel selectedObject) throws InstantiationException, IllegalAccessException {
		selectedObject.fillKeys(g_viewObject);
		if (selectedObject.isFolder()) {
			((JiraLogs)selectedObject).prepareForListFunction();
			IModel listObject = ListDataController.loadBasicList(selectedObject, RemoteServerScriptRequest.class);
			setInput(listObject, false);

		} else {
			List<String[]> fieldMapping = new ArrayList<>();
			fieldMapping.add( new String[] { "MDOBJN", "MDFILE" });
			fieldMapping.add( new String[] { "C.SCRP.LST", "MDFUN" });

			selectedObject.transformKeys( fieldMapping );
			
			IModel model = DetailDataController.getDetailObject(selectedObject, "EDIT"); //$NON-NLS-1$
			String control = model.getControlFieldValue();

			// EDIT is set to "false" on every detail model, whichever branch follows.
			model.setFieldValue("EDIT", "false");
			if ( "DETAIL".equals(control) ) {
				// Links the opened model back to this view and its secondary id.
				model.setListView( ID, g_secondaryId);
				FileSourceController.openSpecial( model);
				
			} else if ( "IFS".equals(control) ) {
				model.setListView( ID, g_secondaryId);
				sourceAction( model, false, false);
			}
			
		}
		setFocus();
	}
	
	/**
	 * With setRemoveAllWhenShown the menu is emptied and rebuilt by fillContextMenu each time it
	 * opens; registering it lets the workbench add contributions.
	 */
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
		getSite().registerContextMenu( menuMgr, g_tableViewer);
	}
		
	private void contributeToActionBars() {
		IActionBars bars = getViewSite().getActionBars();
		fillLocalPullDown(bars.getMenuManager());
		fillLocalToolBar(bars.getToolBarManager());
	}

	private void fillLocalPullDown(IMenuManager manager) {
		manager.add(actionRefresh);
	}

	private void fillContextMenu (IMenuManager manager) {
		setTableViewerSelection();
		IModel selectedObject = getSelectedObjectInView();

		String row = null;
		if (selectedObject != null) {
			// MDOPTT supplies the row option text for OptionListController; row stays null when
			// nothing is selected.
			row = selectedObject.getFieldValue( "MDOPTT" );
		}
		
		OptionListController.getOptionListFor(g_actionlist, manager, 
				g_viewObject, selectedObject, null, row, null);

		// For folder rows the View/Edit entries are removed by id after the option list is built,
		// because selecting a folder lists its contents instead of opening it.
		if (selectedObject != null) {
			if (selectedObject.isFolder()) {
				manager.remove(actionViewEdit.getId());
				manager.remove(actionViewEditNewTab.getId());
			}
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
		actionRefresh.setImageDescriptor( MdPlugin.getImageDescriptor("icons/refresh.gif")); //$NON-NLS-1$
	}

	/**
	 * Both actions flag the row for a new tab and reuse processLeftMouseClick. With no selection,
	 * the call on the null row fails inside the try and is reported under g_currentViewId.
	 */
	protected void makeViewEditActions() {
		actionViewEdit = new Action() {
			public void run() {
				IModel selectedObject = getSelectedObjectInView();
				try {
					selectedObject.setOpenInNewTab(true);
					processLeftMouseClick(selectedObject);
				} catch (Exception e) {
					showErrorForDetailSelection(selectedObject, g_currentViewId, e);
				} 
			}
		};
		actionViewEdit.setId("VWEDT"); //$NON-NLS-1$
		actionViewEdit.setText("View/Edit"); //$NON-NLS-1$
		actionViewEdit.setToolTipText("View/Edit"); //$NON-NLS-1$
		actionViewEdit.setImageDescriptor( MdPlugin.getImageDescriptor("icons/viewedit.gif")); //$NON-NLS-1$
		
		actionViewEditNewTab = new Action() {
			public void run() {
				IModel selectedObject = getSelectedObjectInView();
				try {
					selectedObject.setOpenInNewTab(true);
					processLeftMouseClick(selectedObject);
				} catch (Exception e) {
					showErrorForDetailSelection(selectedObject, g_currentViewId, e);
				} 
			}
		};
		actionViewEditNewTab.setId("VWEDTNT"); //$NON-NLS-1$
		actionViewEditNewTab.setText("View/Edit in new tab"); //$NON-NLS-1$
		actionViewEditNewTab.setToolTipText("View/Edit in new tab"); //$NON-NLS-1$
		actionViewEditNewTab.setImageDescriptor( MdPlugin.getImageDescriptor("icons/vieweditnt.gif")); //$NON-NLS-1$
	}

	public void setFocus() {
		g_tableViewer.getControl().setFocus();
	}

	public void refresh() {
		// The reload runs on the default display with a busy cursor and refreshes headers. A
		// failure becomes an MdMessage with code 30 and context ID + ".refresh".
		BusyIndicator.showWhile(Display.getDefault(), new Runnable() {
			public void run() {
				IModel listObject;
				try {
					listObject = ListDataController.loadBasicList( g_triggerObject, g_viewObject.getClass());
					setInput( listObject, true);
				} catch (Exception e) {
					new MdMessage ( g_sessionId, 30, ID + ".refresh", e, true);
				}
			}
		});
	}

	public void setInput (IModel listObject, boolean refreshHeaders) {
		// Every input change goes through unwrapListObjectRefreshHeaders; the flag decides whether
		// column headers are rebuilt.
		unwrapListObjectRefreshHeaders( listObject, refreshHeaders );
	}
	
	@Override
	public void dispose() {
		super.dispose();
	}
	
}
