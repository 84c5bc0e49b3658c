/*
 * Shows SFTP log entries in a filterable table whose rows come from list loads driven by
 * g_viewObject, an SFTPLogs template set in the constructor. createPartControl builds the header,
 * filter and table first, then wires listeners, the context menu and actions; makeActions must run
 * before fillActions and contributeToActionBars because both use actionRefresh. A left click or a
 * View/Edit action leads into processLeftMouseClick, which either drills into a folder by loading
 * a new list into the same table or fetches a detail object and opens it by its control value.
 * Refresh reloads the list for g_triggerObject and replaces the table input.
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
import com.md.mdcms.model.SFTPLogs;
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

public class MdSFTPLogsView extends MdFilterListView
{
	/**
	 * Besides naming the part, ID keys the saved view state, tags error reports and is recorded on
	 * opened models through setListView.
	 */
	public static final String ID = "com.md.mdcms.views.MdSFTPLogsView";	// NOI18N
	
	public MdSFTPLogsView()
	{
		super(ID);
		// The template whose keys are copied into each selected row by fillKeys and whose class
		// drives the refresh load.
		g_viewObject = new SFTPLogs(); 
	}

	public void init(IViewSite site) throws PartInitException 
	{
		super.init(site);
	}


	/**
	 * Restores the view state saved under ID before the normal single-argument init runs.
	 */
	public void init(IViewSite site, IMemento memento)
			                                          throws PartInitException 
	{
		restoreViewState(memento, ID);
		init(site);
	}

	/**
	 * Writes the view state that restoreViewState reads back in the memento-based init.
	 */
	public void saveState(IMemento memento) 
	{
		saveViewState(memento);
	}


	/**
	 * Widget creation comes first because hookListeners and hookContextMenu attach to
	 * g_tableViewer, which createStandardTableViewer builds.
	 */
	public void createPartControl(Composite parent) 
	{
		createStandardViewHeader(parent, 1);
		createFilterPart(new MdFilterListView.FilterModel(g_viewObject));
		createStandardTableViewer(1, true);
		hookListeners();
		hookContextMenu();
		makeActions();
		fillActions();
		contributeToActionBars();
		setTableSelectionProvider();
	}
	
	/**
	 * Builds the same view by hand: a one-column grid with the table label on top and a scrolling
	 * full-row-selection table filling the rest, then shows any model left in MdStore before
	 * wiring actions and sizing columns.
	 */
	public void createPartControlOld(Composite parent) 
	{
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		layout.verticalSpacing = 2;
		layout.marginWidth = 0;
		layout.marginHeight = 2;
		parent.setLayout(layout);
		g_tableLabel = LabelFactory.createViewTableLabel(parent, 1);
		GridData layoutData = new GridData();
		layoutData.grabExcessHorizontalSpace = true;
		layoutData.horizontalAlignment = SWT.FILL;
		g_tableLabel.setLayoutData(layoutData);
		g_tableViewer = new TableViewer(parent, SWT.H_SCROLL
					| SWT.V_SCROLL 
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
		layoutData.horizontalAlignment = SWT.FILL;
		layoutData.verticalAlignment = SWT.FILL;
		g_tableViewer.getControl().setLayoutData(layoutData);
		
		g_parent = parent;
		
		// A transfer model waiting in MdStore becomes the table's first input, with headers
		// refreshed.
		if (MdStore.hasTransferModel())
		{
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
	protected void fillActions() 
	{
		// g_actionlist is the map handed to OptionListController when the context menu is built,
		// so this key is how the refresh action can appear there.
		g_actionlist.put("REFRESH"+"RemoteServerScriptRequest", actionRefresh); 	//NON-NLS-1
		
		fillGlobalActions(null, null, null, actionRefresh);
	}

	protected void hookListeners() 
	{
		hookMouseAndKeyListenersForTableViewer();
		
		// This is the way to process 'left mouse clicks' on the table.
		g_tableViewer.addSelectionChangedListener(
				new ISelectionChangedListener() 
		{
			public void selectionChanged(SelectionChangedEvent event) 
			{
				// Selection changes only act when leftMousePressOK allows them; other selection
				// changes, for example from the right button, are ignored here.
				if (leftMousePressOK())
				{
					IModel selectedObject = null;
					try 
					{
						setTableViewerSelection();

						selectedObject = getSelectedObjectInView();
						if (null != selectedObject)
						{
							// A plain click always opens in the current tab; only the new-tab
							// action sets this to true.
							selectedObject.setOpenInNewTab(false);
							selectedObject.fillKeys(g_viewObject);	// copy the hierarchy
							processLeftMouseClick(selectedObject);
							setFocus();
						}
					}
					catch(Exception ex)
					{
						showErrorForDetailSelection(
								selectedObject,
								ID, 
								ex);
					}
				}
			}
		});
	}

	/**
	 * Shared by the click listener and both View/Edit actions; it copies the hierarchy keys
	 * itself, so the action paths get them too.
	 */
	protected void processLeftMouseClick(IModel selectedObject) 
										 throws InstantiationException, IllegalAccessException
	{
		selectedObject.fillKeys(g_viewObject);	// copy the hierarchy
		
		if (selectedObject.isFolder())
		{
			((SFTPLogs) selectedObject).prepareForListFunction();
			// Drilling into a folder loads RemoteServerScriptRequest rows below it into this same
			// table, keeping the current headers because refreshHeaders is false.
			IModel listObject = ListDataController.loadBasicList(
					selectedObject, RemoteServerScriptRequest.class);	
			setInput(listObject, false);
		}
		else
		{
			// These name pairs go to transformKeys, which rewrites the selected row's keys before
			// the row is used for the EDIT detail request.
			List<String[]> fieldMapping = new ArrayList<String[]>();  
			fieldMapping.add(new String[] {"MDOBJN", "MDFILE"});	
			fieldMapping.add(new String[] {"C.SCRP.LST", "MDFUN"});	
			
			selectedObject.transformKeys(fieldMapping); 
			
			IModel model = DetailDataController.getDetailObject(selectedObject, "EDIT"); 
			String control = model.getControlFieldValue();
			// EDIT is forced to "false" on the returned model after its control value has been
			// read.
			model.setFieldValue("EDIT", "false");		//$NON-NLS-1$ //$NON-NLS-2$
			
			// The control value picks how to open: DETAIL goes to
			// FileSourceController.openSpecial, IFS to sourceAction; any other value opens
			// nothing, but focus still returns to the table.
			if ("DETAIL".equals(control))
			{
				model.setListView(ID, g_secondaryId);
				FileSourceController.openSpecial(model);
			}
			else if ("IFS".equals(control))
			{
				model.setListView(ID, g_secondaryId);
				sourceAction(model, false, false);
			}
		}
		
		setFocus();
	}

	/**
	 * Because setRemoveAllWhenShown is true, the menu is emptied before every showing and
	 * fillContextMenu rebuilds it for the current selection; registering with the site also allows
	 * contributions from outside this view.
	 */
	private void hookContextMenu() 
	{
		MenuManager menuMgr = new MenuManager("#PopupMenu");
		menuMgr.setRemoveAllWhenShown(true);
		
		menuMgr.addMenuListener(new IMenuListener() 
		{
			public void menuAboutToShow(IMenuManager manager) 
			{
				fillContextMenu(manager);
			}
		});
		
		Menu menu = menuMgr.createContextMenu(g_tableViewer.getControl());
		g_tableViewer.getControl().setMenu(menu);
		getSite().registerContextMenu(menuMgr, g_tableViewer);
	}

	private void contributeToActionBars() 
	{
		IActionBars bars = getViewSite().getActionBars();
		
		fillLocalPullDown(bars.getMenuManager());
		fillLocalToolBar(bars.getToolBarManager());
	}

	private void fillLocalPullDown(IMenuManager manager) 
	{
		manager.add(actionRefresh);	
	}

	/**
	 * With no selected row, both the row and option value passed on are null. The option value
	 * comes from the row's MDOPTT field.
	 */
	private void fillContextMenu(IMenuManager manager) 
	{
		setTableViewerSelection();
		
		IModel selectedObject = getSelectedObjectInView();
		
		String row = null;
		
		if (null != selectedObject)
		{
			row = selectedObject.getFieldValue("MDOPTT"); 
		}
		
		OptionListController.getOptionListFor(g_actionlist, manager, g_viewObject, selectedObject, 
				null, row, null);
		
		if (null != selectedObject)
		{
			// Folder rows are opened by clicking into them, so both View/Edit entries are removed
			// by id here.
			if (selectedObject.isFolder())
			{
				manager.remove(actionViewEdit.getId());
				manager.remove(actionViewEditNewTab.getId());
			}
		}
	}

	protected void fillLocalToolBar(IToolBarManager manager) 
	{
		manager.add(actionRefresh);
	}

	/**
	 * View/Edit actions are made first so their ids are available once fillContextMenu runs.
	 */
	protected void makeActions() 
	{
		makeViewEditActions();
		
		actionRefresh = new Action() 
		{
			public void run() 
			{
				refresh();
			}
		};
		
		actionRefresh.setText("Refresh SFTP Logs view"); //$NON-NLS-1$
		actionRefresh.setToolTipText("Refresh SFTP Logs view"); //$NON-NLS-1$
		actionRefresh.setImageDescriptor(MdPlugin.getImageDescriptor("icons/refresh.gif")); //$NON-NLS-1$
			
	}

	/**
	 * The two actions differ only in the new-tab flag; errors are reported against
	 * g_currentViewId, not ID.
	 */
	@Override
	protected void makeViewEditActions() 
	{
		actionViewEdit = new Action() 
			{
				public void run() 
				{
					IModel selectedObject = getSelectedObjectInView();
					
					try 
					{
						selectedObject.setOpenInNewTab(false);
						processLeftMouseClick(selectedObject);
					}
					catch(Exception e)
					{
						showErrorForDetailSelection(
								selectedObject,
								g_currentViewId, 
								e);
					}
				}
			};
		actionViewEdit.setId("VWEDT"); //$NON-NLS-1$
		actionViewEdit.setText("View/Edit"); //$NON-NLS-1$
		actionViewEdit.setToolTipText("View/Edit"); //$NON-NLS-1$
		actionViewEdit.setImageDescriptor(MdPlugin.getImageDescriptor("icons/viewedit.gif")); //$NON-NLS-1$ 
		
		actionViewEditNewTab = new Action() 
			{
				public void run() 
				{
					IModel selectedObject = getSelectedObjectInView();
					
					try 
					{
						selectedObject.setOpenInNewTab(true);
						processLeftMouseClick(selectedObject);
					}
					catch(Exception e)
					{
						showErrorForDetailSelection(
								selectedObject,
								g_currentViewId, 
								e);
					}
				}
			};
		actionViewEditNewTab.setId("VWEDTNT"); //$NON-NLS-1$
		actionViewEditNewTab.setText("View/Edit in new tab"); //$NON-NLS-1$
		actionViewEditNewTab.setToolTipText("View/Edit in new tab"); //$NON-NLS-1$
		actionViewEditNewTab.setImageDescriptor(MdPlugin.getImageDescriptor("icons/vieweditnt.gif")); //$NON-NLS-1$ 
		

	}

	public void setFocus() 
	{
		g_tableViewer.getControl().setFocus();
	}

	/**
	 * Loading runs on the UI thread under a busy cursor; the list is rebuilt for g_triggerObject
	 * with the SFTPLogs class and headers refreshed, and any failure becomes an MdMessage tagged
	 * ID + ".refresh".
	 */
	public void refresh() 
	{
		BusyIndicator.showWhile(Display.getDefault(), new Runnable() 
		{
			public void run() 
			{
				try
				{
					IModel listObject = ListDataController.loadBasicList(
							g_triggerObject, g_viewObject.getClass());
					setInput(listObject, true);
				}
				catch (Exception e)
				{
					new MdMessage(g_sessionId,
							Integer.valueOf(30),
							ID + ".refresh", //$NON-NLS-1$
							e, 
							true);
				}
			}
		});
	}
	
	/**
	 * Each list load, whether drill-down, refresh or transfer model, reaches the table through
	 * this method.
	 */
	public void setInput(IModel listObject, boolean refreshHeaders) 
	{
		unwrapListObjectRefreshHeaders(listObject, refreshHeaders);
    }		

	
	public void dispose()
	{
		super.dispose();
	}

}
