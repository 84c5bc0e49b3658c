/*
 * Shows e-mail body entries in a filterable one-column table, where the user can open folders or
 * open entries in an editor. createPartControl builds the header, filter and table, then adds
 * listeners, the context menu, the actions, the action map and the action bars. fillActions must
 * come after makeActions, because it stores the action fields in g_actionlist. A left click either
 * reloads the table through setInput with the folder's list or fetches a detail object and opens
 * it through FileSourceController. The g_viewObject created in the constructor supplies the keys
 * for selected rows and the session id used on dispose.
 */
package com.md.mdcms.views;

import com.md.mdcms.MdPlugin;
import com.md.mdcms.MdStore;
import com.md.mdcms.controller.DetailDataController;
import com.md.mdcms.controller.FileSourceController;
import com.md.mdcms.controller.ListDataController;
import com.md.mdcms.controller.OptionListController;
import com.md.mdcms.model.EmailBody;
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

public class MdEmailBodyView extends MdFilterListView {

	/**
	 * View id, used as the key for restoring the memento state, as the list-view owner recorded on
	 * opened models, and as the id passed to dispose.
	 */
	public static final String ID = "com.md.mdcms.views.MdEmailBodyView";

	// actions
	private Action actionAdd;
	/**
	 * Like the other action fields, it is set in makeActions and registered in g_actionlist by
	 * fillActions, so it is null until createPartControl has run.
	 */
	private Action actionCopy;
	private Action actionDelete;
	private Action actionRename;
	private Action actionCrtflr;

	/**
	 * The constructor.
	 */
	public MdEmailBodyView() {
		super(ID);
		// Prototype model: selected rows take its keys through fillKeys, and dispose reads its
		// session id.
		g_viewObject = new EmailBody();
	}

	@Override
	public void init(IViewSite site) throws PartInitException {
		super.init(site);

	}

	/**
	 * Restores the stored view settings first, so they are already in place when the
	 * single-argument init runs.
	 */
	public void init(IViewSite site, IMemento memento) throws PartInitException {
		// fetch stored mementos
		restoreViewState(memento, ID);
		// initialize viewpart
		this.init(site);
	}

	public void saveState(IMemento memento) {
		// save preferences
		this.saveViewState(memento);
	}

	/**
	 * This is a callback that will allow us to create the viewer and initialize
	 * it.
	 */
	public void createPartControl(Composite parent) {

		super.createStandardViewHeader(parent, 1);
		createFilterPart(new FilterModel(g_viewObject));
		createStandardTableViewer(1, true);

		// add listeners
		hookListeners();

		// create the context menu
		hookContextMenu();

		// make the actions
		makeActions();

		// add actions to the various places
		fillActions();

		// create pull-down menu and toolbar
		contributeToActionBars();

		setTableSelectionProvider();
	}

	/**
	 * Variant of createPartControl that sets up the GridLayout, label and TableViewer by hand
	 * instead of using the shared helpers, and shows any transfer model waiting in MdStore.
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
		layoutData.horizontalAlignment = SWT.FILL;
		g_tableLabel.setLayoutData(layoutData);

		int styles = SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION;

		g_tableViewer = new TableViewer(parent, styles);
		// provide the input to the ContentProvider
		g_tableViewer.setContentProvider(new MdViewContentProvider());

		g_tableLabelProvider = new MdListViewLabelProvider();
		g_tableViewer.setLabelProvider(g_tableLabelProvider);

		g_tableSortListener = new TableSortListener();
		// JFace hash lookup maps elements to table items through equals/hashCode, so the row
		// models must implement these consistently.
		g_tableViewer.setUseHashlookup(true);

		g_tableViewer.setInput(getViewSite());
		layoutData = new GridData();
		layoutData.grabExcessHorizontalSpace = true;
		layoutData.grabExcessVerticalSpace = true;
		layoutData.horizontalAlignment = SWT.FILL;
		layoutData.verticalAlignment = SWT.FILL;
		g_tableViewer.getControl().setLayoutData(layoutData);
		g_parent = parent;

		// Shows a model handed over through MdStore, with the headers refreshed.
		if (MdStore.hasTransferModel()) {
			this.setInput(MdStore.getTransferModel(), true);
		}

		// add listeners
		hookListeners();

		// make the actions
		makeActions();

		// create the context menu
		hookContextMenu();

		// create pull-down menu and toolbar
		contributeToActionBars();

		// add actions to the various places
		fillActions();

		setTableSelectionProvider();
	}

	@Override
	protected void fillActions() {

		// Each key is an option code followed by EmailBody; the context menu gets this map through
		// OptionListController.
		g_actionlist.put("REFRESHEmailBody", actionRefresh);
		g_actionlist.put("ADDEmailBody", actionAdd);
		g_actionlist.put("COPYEmailBody", actionCopy);
		g_actionlist.put("DELETEEmailBody", actionDelete);
		g_actionlist.put("RENAMEEmailBody", actionRename);
		g_actionlist.put("CRTFLREmailBody", actionCrtflr);

		// Add, copy, delete and refresh also serve as the global action handlers.
		fillGlobalActions(actionAdd, actionCopy, actionDelete, actionRefresh);
	}

	protected void hookListeners() {

		hookMouseAndKeyListenersForTableViewer();

		// Selection changes go to a separate listener object that holds this view.
		g_tableViewer.addSelectionChangedListener(new MdEmailBodyViewClosure(this));
	}

	/**
	 * Copies the view object's keys into the clicked row. A folder reloads the table with its own
	 * list and no header refresh. Any other row is fetched in EDIT mode and opened according to
	 * its control field.
	 */
	protected void processLeftMouseClick(IModel selectedObject)
			throws InstantiationException, IllegalAccessException {

		selectedObject.fillKeys(g_viewObject);
		if (selectedObject.isFolder()) {
			((EmailBody) selectedObject).prepareForListFunction();
			IModel listObject = ListDataController.loadBasicList(
					selectedObject, EmailBody.class);
			this.setInput(listObject, false);
		} else {
			// Each pair gives a source key and a target key for transformKeys, for example MDOBJN
			// to MDFILE, so the detail request gets the field names it reads.
			List<String[]> fieldMapping = new ArrayList<String[]>();
			fieldMapping.add(new String[] { "MDOBJN", "MDFILE" });
			fieldMapping.add(new String[] { RemoteServerScriptRequest.LIST_FUNCTION, "MDFUN" });
			selectedObject.transformKeys(fieldMapping);
			IModel model = DetailDataController.getDetailObject(
					selectedObject, "EDIT");
			// DETAIL opens the model with its own editor, and IFS forces the script editor. Any
			// other value opens nothing, but focus still returns to the table.
			String control = model.getControlFieldValue();
			if ("DETAIL".equals(control)) {
				model.setListView(ID, g_secondaryId);
				FileSourceController.openSpecial(model);
			} else {
				if ("IFS".equals(control)) {
					model.setListView(ID, g_secondaryId);
					model.setEditorId("com.md.mdcms.editor.ScriptEditor");
					FileSourceController.openSpecial(model);
				}
			}
			this.setFocus();
		}
	}

	private void hookContextMenu() {
		MenuManager menuMgr = new MenuManager("#PopupMenu");
		// The menu is emptied before each display, so the listener rebuilds it for the current
		// selection.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new MdEmailBodyViewClosure2(this));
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
	 * Builds the menu from the option list for the selected row. The MDOPTT value, if present,
	 * selects the row-level options. With no selection or no MDOPTT field, row stays null.
	 */
	private void fillContextMenu(IMenuManager manager) {

		this.setTableViewerSelection();
		IModel selectedObject = this.getSelectedObjectInView();
		String row = null;
		if (selectedObject != null) {
			try {
				row = selectedObject.getFieldValue("MDOPTT");
			} catch (Exception e) {
				// no MDOPTT field
			}
		}
		OptionListController.getOptionListFor(g_actionlist, manager,
				g_viewObject, selectedObject, null, row, null);
		// For a folder, the two view/edit entries are taken out again, found by their ids VWEDT
		// and VWEDTNT.
		if (selectedObject != null && selectedObject.isFolder()) {
			manager.remove(actionViewEdit.getId());
			manager.remove(actionViewEditNewTab.getId());
		}
	}

	@Override
	protected void fillLocalToolBar(IToolBarManager manager) {
		manager.add(actionRefresh);
	}

	@Override
	protected void makeActions() {

		makeViewEditActions();

		actionRefresh = new MdEmailBodyViewClosure3(this);
		actionRefresh.setText("Refresh email body view");
		actionRefresh.setToolTipText("Refresh email body view");
		actionRefresh.setImageDescriptor(MdPlugin.getImageDescriptor("icons/refresh.gif"));

		// The create-folder, add, copy, rename and delete actions get no text or icon here. They
		// reach the user only through g_actionlist and the global handlers.
		actionCrtflr = new MdEmailBodyViewClosure4(this);

		actionAdd = new MdEmailBodyViewClosure5(this);
		actionCopy = new MdEmailBodyViewClosure6(this);
		actionRename = new MdEmailBodyViewClosure7(this);
		actionDelete = new MdEmailBodyViewClosure8(this);

	}

	@Override
	protected void makeViewEditActions() {

		actionViewEdit = new MdEmailBodyViewClosure9(this);

		// fillContextMenu looks up this id to remove the entry for folders.
		actionViewEdit.setId("VWEDT");
		actionViewEdit.setText("View/Edit");
		actionViewEdit.setToolTipText("View/Edit");
		actionViewEdit.setImageDescriptor(MdPlugin.getImageDescriptor("icons/viewedit.gif"));

		actionViewEditNewTab = new MdEmailBodyViewClosure10(this);

		actionViewEditNewTab.setId("VWEDTNT");
		actionViewEditNewTab.setText("View/Edit in new tab");
		actionViewEditNewTab.setToolTipText("View/Edit in new tab");
		actionViewEditNewTab.setImageDescriptor(MdPlugin.getImageDescriptor("icons/vieweditnt.gif"));

	}

	/**
	 * Passing the focus request to the viewer's control.
	 */
	@Override
	public void setFocus() {
		g_tableViewer.getControl().setFocus();
	}

	@Override
	public void refresh() {
		// Runs the refresh with a busy cursor on the default display, blocking until it finishes.
		BusyIndicator.showWhile(Display.getDefault(), new MdEmailBodyViewClosure11(this));
	}

	/**
	 * Loads the list into the table, then titles it with the list's MDPATH. For example, MDPATH
	 * /a/b gives "eMail Bodies - Path: /a/b". A null listObject fails at the MDPATH lookup.
	 */
	public void setInput(final IModel listObject, boolean refreshHeaders) {

		unwrapListObjectRefreshHeaders(listObject, refreshHeaders);
		StringBuilder sb = new StringBuilder("eMail Bodies - Path: ");
		sb.append(listObject.getFieldValue("MDPATH"));
		this.setTableLabel(sb.toString(), false, false, false);
	}

	@Override
	public void dispose() {
		super.dispose();
		// Editor types passed to the base dispose together with the view id and session id.
		String[] editors = { "com.md.mdcms.editor.ScriptEditor",
				"com.md.mdcms.editor.PropertiesEditor", };

		dispose(ID, this.g_viewObject.getSessionId(), editors);
	}

	/**
	 * Static accessors that, given a view, let code outside this class reach the private
	 * context-menu builder and action fields.
	 */
	static void access$0(MdEmailBodyView view, IMenuManager manager) {
		view.fillContextMenu(manager);
	}

	static Action access$1(MdEmailBodyView view) {
		return view.actionCrtflr;
	}

	static Action access$2(MdEmailBodyView view) {
		return view.actionAdd;
	}

	static Action access$3(MdEmailBodyView view) {
		return view.actionCopy;
	}

	static Action access$4(MdEmailBodyView view) {
		return view.actionRename;
	}

	static Action access$5(MdEmailBodyView view) {
		return view.actionDelete;
	}

}
