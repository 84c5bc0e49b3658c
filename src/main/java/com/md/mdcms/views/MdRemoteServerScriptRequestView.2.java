/*
 * Shows remote server script requests as a filtered table inside an Eclipse view and opens the
 * chosen entry in an editor. createPartControl builds the header, filter and table, then wires
 * listeners, the context menu, the actions, the action registry and the action bars. A left click
 * on a folder row loads that folder's list and makes it the new table input; any other row is
 * turned into a detail object that is opened according to its control field. Each time the context
 * menu opens it is rebuilt from g_actionlist and the selected row. State is shared through the
 * inherited g_ fields, above all g_viewObject and g_tableViewer.
 */
package com.md.mdcms.views;

import com.md.mdcms.MdPlugin;
import com.md.mdcms.MdStore;
import com.md.mdcms.controller.DetailDataController;
import com.md.mdcms.controller.FileSourceController;
import com.md.mdcms.controller.ListDataController;
import com.md.mdcms.controller.OptionListController;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.RemoteServerScriptRequest;
import com.md.mdcms.views.factory.LabelFactory;
import com.md.mdcms.views.provider.MdListViewLabelProvider;
import com.md.mdcms.views.provider.MdViewContentProvider;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.TableViewer;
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

public class MdRemoteServerScriptRequestView extends MdFilterListView
{

	/**
	 * The view ID is also passed to restoreViewState, setListView and dispose.
	 */
	public static final String ID = "com.md.mdcms.views.MdRemoteServerScriptRequestView";

	/**
	 * Set only in makeActions and read by fillActions and the access$ methods, so they stay null
	 * until makeActions has run.
	 */
	private Action actionAdd;
	private Action actionCopy;
	private Action actionDelete;
	private Action actionRename;
	private Action actionCrtflr;

	public MdRemoteServerScriptRequestView()
	{
		super(ID);
		// The view object is created here, before init or createPartControl run, so that
		// createFilterPart, the click handler, the caption and dispose all have an object to use.
		g_viewObject = new RemoteServerScriptRequest();
	}

	public void init(IViewSite site) throws PartInitException
	{
		super.init(site);
	}

	public void init(IViewSite site, IMemento memento) throws PartInitException
	{
		// Saved state is restored before the site is initialised, and the one-argument init then
		// hands the site to the base class.
		restoreViewState(memento, ID);
		init(site);
	}

	public void saveState(IMemento memento)
	{
		saveViewState(memento);
	}

	public void createPartControl(Composite parent)
	{
		createStandardViewHeader(parent, 1);
		createFilterPart(new FilterModel(g_viewObject));
		createStandardTableViewer(1, true);
		// The context menu is hooked before makeActions, which works because its listener runs
		// only when the menu is shown, after all actions exist.
		hookListeners();
		hookContextMenu();
		makeActions();
		// fillActions must follow makeActions; otherwise null actions would be stored under every
		// key.
		fillActions();
		contributeToActionBars();
		setTableSelectionProvider();
	}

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
		layoutData.horizontalAlignment = 4;
		g_tableLabel.setLayoutData(layoutData);
		g_tableViewer = new TableViewer(parent, 66304);
		g_tableViewer.setContentProvider(new MdViewContentProvider());
		g_tableLabelProvider = new MdListViewLabelProvider();
		g_tableViewer.setLabelProvider(g_tableLabelProvider);
		g_tableSortListener = new TableSortListener();
		g_tableViewer.setUseHashlookup(true);
		g_tableViewer.setInput(getViewSite());
		layoutData = new GridData();
		layoutData.grabExcessHorizontalSpace = true;
		layoutData.grabExcessVerticalSpace = true;
		layoutData.horizontalAlignment = 4;
		layoutData.verticalAlignment = 4;
		(g_tableViewer.getControl()).setLayoutData(layoutData);
		g_parent = parent;
		if (MdStore.hasTransferModel())
			setInput(MdStore.getTransferModel(), true);
		hookListeners();
		makeActions();
		hookContextMenu();
		contributeToActionBars();
		fillActions();
		setTableSelectionProvider();
	}

	protected void fillActions()
	{
		// Registers each action under a string code in g_actionlist, which fillContextMenu passes
		// to OptionListController.
		g_actionlist.put("REFRESH", actionRefresh);
		g_actionlist.put("ADD", actionAdd);
		g_actionlist.put("COPY", actionCopy);
		g_actionlist.put("DELETE", actionDelete);
		g_actionlist.put("RENAME", actionRename);
		g_actionlist.put("CRTFLR", actionCrtflr);
		fillGlobalActions(actionAdd, actionCopy, actionDelete, actionRefresh);
	}

	protected void hookListeners()
	{
		hookMouseAndKeyListenersForTableViewer();
		g_tableViewer.addSelectionChangedListener(new MdRemoteServerScriptRequestViewClosure(this));
	}

	protected void processLeftMouseClick(IModel listObject)
			throws InstantiationException, IllegalAccessException
	{
		// Keys are filled from g_viewObject before the branch, so both the folder list load and
		// the detail lookup use them.
		listObject.fillKeys(g_viewObject);
		if (listObject.isFolder())
		{
			((RemoteServerScriptRequest) listObject).prepareForListFunction();
			IModel newlistObject = ListDataController.loadBasicList(listObject,
					RemoteServerScriptRequest.class);
			setInput(newlistObject, false);
		}
		else
		{
			List<String[]> fieldMapping = new ArrayList<String[]>();
			// Each pair names two fields for transformKeys; the list is built fresh on every click
			// and applied before the detail lookup.
			fieldMapping.add(new String[] { "MDOBJN", "MDFILE" });
			fieldMapping.add(new String[] { "C.SCRP.LST", "MDFUN" });
			listObject.transformKeys(fieldMapping);
			IModel detailObject = DetailDataController.getDetailObject(listObject, "EDIT");
			String control = detailObject.getControlFieldValue();
			// Only "DETAIL" and "IFS" open anything. Any other control value, null included, opens
			// nothing, but focus still returns to the table below.
			if ("DETAIL".equals(control))
			{
				detailObject.setListView(ID, g_secondaryId);
				FileSourceController.openSpecial(detailObject);
			}
			else if ("IFS".equals(control))
			{
				detailObject.setListView(ID, g_secondaryId);
				// Only the IFS case sets the script editor id; the DETAIL case opens with whatever
				// editor the detail object already carries.
				detailObject.setEditorId("com.md.mdcms.editor.ScriptEditor");
				FileSourceController.openSpecial(detailObject);
			}
		}
		this.setFocus();
	}

	private void hookContextMenu()
	{
		MenuManager menuMgr = new MenuManager("#PopupMenu");
		// The menu is emptied each time it is shown and refilled by the listener, so its entries
		// always follow the current selection.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new MdRemoteServerScriptRequestViewClosure2(this));
		Menu menu = menuMgr.createContextMenu((g_tableViewer.getControl()));
		(g_tableViewer.getControl()).setMenu(menu);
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

	private void fillContextMenu(IMenuManager manager)
	{
		setTableViewerSelection();
		IModel listObject = getSelectedObjectInView();
		// If nothing is selected, or reading MDOPTT throws, paickt stays null and the option list
		// is built without it.
		String paickt = null;
		if (listObject != null)
			try
			{
				paickt = listObject.getFieldValue("MDOPTT");
			}
			catch (Exception ignored)
			{
			}
		OptionListController.getOptionListFor(g_actionlist, manager, g_viewObject, listObject, null, paickt, null);
		// The option list may add the view/edit actions; folder rows then drop them by the ids
		// VWEDT and VWEDTNT, so those ids must stay in step with makeViewEditActions.
		if ((listObject != null) && listObject.isFolder())
		{
			manager.remove(actionViewEdit.getId());
			manager.remove(actionViewEditNewTab.getId());
		}
	}

	protected void fillLocalToolBar(IToolBarManager manager)
	{
		manager.add(actionRefresh);
	}

	protected void makeActions()
	{
		makeFrameLoadAction();
		makeViewEditActions();

		// The refresh action is the only one given text and an icon here, because it is the one
		// added to the pull-down menu and the toolbar.
		actionRefresh = new MdRemoteServerScriptRequestViewClosure3(this);
		actionRefresh.setText("Refresh remote server script request view");
		actionRefresh.setToolTipText("Refresh remote server script request view");
		actionRefresh.setImageDescriptor(MdPlugin.getImageDescriptor("icons/refresh.gif"));

		// These actions get only their instance here and are reached through g_actionlist and the
		// access$ methods.
		actionCrtflr = new MdRemoteServerScriptRequestViewClosure4(this);

		actionAdd = new MdRemoteServerScriptRequestViewClosure5(this);

		actionCopy = new MdRemoteServerScriptRequestViewClosure6(this);

		actionRename = new MdRemoteServerScriptRequestViewClosure7(this);

		actionDelete = new MdRemoteServerScriptRequestViewClosure8(this);
	}

	protected void makeViewEditActions()
	{
		actionViewEdit = new MdRemoteServerScriptRequestViewClosure9(this);
		// These ids are what fillContextMenu uses to remove the entries for folders.
		actionViewEdit.setId("VWEDT");
		actionViewEdit.setText("View/Edit");
		actionViewEdit.setToolTipText("View/Edit");
		actionViewEdit.setImageDescriptor(MdPlugin.getImageDescriptor("icons/viewedit.gif"));
		actionViewEditNewTab = new MdRemoteServerScriptRequestViewClosure10(this);
		actionViewEditNewTab.setId("VWEDTNT");
		actionViewEditNewTab.setText("View/Edit in new tab");
		actionViewEditNewTab.setToolTipText("View/Edit in new tab");
		actionViewEditNewTab.setImageDescriptor(MdPlugin.getImageDescriptor("icons/vieweditnt.gif"));
	}

	public void setFocus()
	{
		g_tableViewer.getControl().setFocus();
	}

	public void refresh()
	{
		// BusyIndicator.showWhile runs the runnable on the calling thread and shows the busy
		// cursor until it returns.
		BusyIndicator.showWhile(Display.getDefault(), new MdRemoteServerScriptRequestViewClosure11(this));
	}

	public void setInput(IModel listObject, boolean refreshHeaders)
	{
		unwrapListObjectRefreshHeaders(listObject, refreshHeaders);
		// The caption is read from g_viewObject after unwrapListObjectRefreshHeaders has run; a
		// folder click passes false for refreshHeaders.
		String caption = "Remote Server Scripts - Path: " + g_viewObject.getFieldValue("MDPATH");
		setTableLabel(caption, false, false, false);
	}

	public void dispose()
	{
		super.dispose();
		// The script and properties editor ids are passed with the session id so that dispose can
		// handle the editors tied to this view.
		String[] ids = { "com.md.mdcms.editor.ScriptEditor", "com.md.mdcms.editor.PropertiesEditor" };
		dispose(ID, g_viewObject.getSessionId(), ids);
	}

	/**
	 * Static entry points that reach fillContextMenu and the private action fields of a given
	 * view: access$1 returns crtflr, 2 add, 3 copy, 4 rename and 5 delete.
	 */
	static void access$0(MdRemoteServerScriptRequestView view, IMenuManager manager)
	{
		view.fillContextMenu(manager);
	}

	static Action access$1(MdRemoteServerScriptRequestView view)
	{
		return view.actionCrtflr;
	}

	static Action access$2(MdRemoteServerScriptRequestView view)
	{
		return view.actionAdd;
	}

	static Action access$3(MdRemoteServerScriptRequestView view)
	{
		return view.actionCopy;
	}

	static Action access$4(MdRemoteServerScriptRequestView view)
	{
		return view.actionRename;
	}

	static Action access$5(MdRemoteServerScriptRequestView view)
	{
		return view.actionDelete;
	}
}
