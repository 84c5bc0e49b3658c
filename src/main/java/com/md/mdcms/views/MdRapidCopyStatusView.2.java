/*
 * Shows the status rows of MDRapid copy jobs in a table under a header of single input fields, and
 * lets the user run job operations such as end, hold, restart and error handling on the selected
 * rows. createPartControl builds the header, table, actions, menus and option lists in one fixed
 * order. Context menus and the action map g_actionlist link request codes such as "RPEND" to the
 * actions built in makeActions. process runs each chosen code once per selected row through
 * DetailDataController, then refreshes the view. Ending or restarting a job first asks for
 * confirmation in a dialog.
 */
package com.md.mdcms.views;

import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.MdStore;
import com.md.mdcms.MdUtil;
import com.md.mdcms.controller.DetailDataController;
import com.md.mdcms.controller.OptionListController;
import com.md.mdcms.dialogs.ConfirmationDialog;
import com.md.mdcms.dialogs.MdMessageDialog;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Item;
import com.md.mdcms.model.RapidCopyStatus;
import com.md.mdcms.views.provider.MdRapidCopyStatusViewLabelProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;

public class MdRapidCopyStatusView extends MdListView {

	/**
	 * Part id, also passed to restoreViewState and to the error dialogs so that saved state and
	 * messages belong to this view.
	 */
	public static final String ID = "com.md.mdcms.views.MdRapidCopyStatusView";

	private Action actionRpend;
	private Action actionRphold;
	private Action actionRpinit;
	private Action actionRprst;
	private Action actionViewRecordsInError;
	private Action actionAllowErrors;
	private Action actionDenyErrors;
	private Action actionJoblog;

	/**
	 * Tooltip mode is switched on here, so createPartControl takes the tooltip table branch unless
	 * g_tooltip is changed before that call.
	 */
	public MdRapidCopyStatusView() {
		super(ID);
		g_tooltip = true;
		g_viewObject = new RapidCopyStatus();
	}

	@Override
	public void init(IViewSite site) throws PartInitException {
		super.init(site);
	}

	/**
	 * The saved state is restored before init(site) runs, so the base class init already sees the
	 * restored values.
	 */
	public void init(IViewSite site, IMemento memento) throws PartInitException {
		restoreViewState(memento, ID);
		init(site);
	}

	public void saveState(IMemento memento) {
		saveViewState(memento);
	}

	/**
	 * Order matters: initSingleFields must fill g_uiObjects before enableButton looks up the
	 * refresh button, makeActions must create the actions before fillActions puts them into
	 * g_actionlist, and the table viewer must exist before the context menu is hooked and the
	 * columns are resized.
	 */
	public void createPartControl(Composite parent) {

		createStandardViewHeader(parent, 1);
		// The first entry of the view object's sorted request codes is cast to Item and passed to
		// the header fields.
		initSingleFields(4, null, (Item) g_viewObject.getRequestCodesSorted().get(0), true);
		enableButton();

		if (g_tooltip) {
			createStandardTableViewerTooltip(1, false, true);
			ColumnViewerToolTipSupport.enableFor(g_tableViewer);
			hookListenersTooltip();

		} else {
			g_tableLabelProvider = new MdRapidCopyStatusViewLabelProvider(g_sessionId);
			createStandardTableViewer(4, false);
			hookListeners();
		}
		makeActions();
		fillActions();
		hookContextMenu();
		contributeToActionBars();
		setTableSelectionProvider();
		fetchOptionLists();

		MdUtil.resizeTableColumns(g_tableViewer);

	}

	/**
	 * The listener is attached only when initSingleFields created a "buttonREFRESH" entry;
	 * otherwise the header has no button to wire.
	 */
	private void enableButton() {

		Object object = g_uiObjects.get("buttonREFRESH");
		if (object != null) {
			Button button = (Button) object;
			button.addMouseListener(new MdRapidCopyStatusViewClosure(this));
		}
	}

	/**
	 * Maps each request code to its action, so OptionListController can build menu entries from
	 * option-list codes; for example "RPRELST" resolves to actionViewRecordsInError.
	 */
	@Override
	protected void fillActions() {
		g_actionlist.put("REFRESH", actionRefresh);
		g_actionlist.put("RPEND", actionRpend);
		g_actionlist.put("RPHOLD", actionRphold);
		g_actionlist.put("RPINIT", actionRpinit);
		g_actionlist.put("RPRST", actionRprst);
		g_actionlist.put("RPRELST", actionViewRecordsInError);
		g_actionlist.put("RPALW", actionAllowErrors);
		g_actionlist.put("RPDNY", actionDenyErrors);
		g_actionlist.put("JOBLOG", actionJoblog);

		fillGlobalActions(null, null, null, actionRefresh);
	}

	protected void hookListeners() {
		hookMouseAndKeyListenersForTableViewer();

		g_tableViewer.addSelectionChangedListener(new MdRapidCopyStatusViewClosure2(this));
	}

	protected void hookListenersTooltip() {
		hookMouseAndKeyListenersForTableViewer();

		g_tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {

			// On an accepted left click, doSelectColumnNameHandling may return an action for the
			// clicked column, which then runs at once; with no action the click only changes the
			// selection. Any exception is reported through showErrorForDetailSelection, and the
			// clicked column name is cleared afterwards so that it cannot affect the next click.
			public void selectionChanged(SelectionChangedEvent event) {
				IAction actionObject = null;
				IModel selectedObject = null;

				if (leftMousePressOK()) {
					try {
						setTableViewerSelection();

						selectedObject = getSelectedObjectInView();
						boolean doNormalLeftMouseClick = false;

						if(selectedObject != null)
							 actionObject = (IAction) doSelectColumnNameHandling(selectedObject);

						if (actionObject != null) {
							doNormalLeftMouseClick = false;
							actionObject.run();

						} else {
							doNormalLeftMouseClick = true;
						}

					} catch (Exception ex) {
						showErrorForDetailSelection(selectedObject, ID, ex);
					}
					g_selectedColumnName = null;
					setFocus();
				}
			}
		});
	}

	private void hookContextMenu() {
		MenuManager menuMgr = new MenuManager("#PopupMenu");
		// The menu is emptied before each showing, and the listener rebuilds it for the selection
		// at that moment.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new MdRapidCopyStatusViewClosure4(this));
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
	 * With a selection, the first selected row's class simple name picks the multi-select code
	 * lists and the option list to use. The project-remove entry is then taken out. With no
	 * selection, only the view-level options are offered.
	 */
	private void fillContextMenu(IMenuManager manager) {
		setTableViewerSelection();

		List<IModel> selectedObjectsInView = getSelectedObjectsInView();
		IModel firstSelectedObject = null;

		if (selectedObjectsInView != null) {
			firstSelectedObject = selectedObjectsInView.get(0);
			List<String> ENABLE_MULTI_SELECT_REQ_CODE = MdStore.ENABLE_MULTI_SELECT_REQ_CODE
					.get(firstSelectedObject.getClass().getSimpleName());
			List<String> ENABLE_MULTI_SELECT_REQ_CODE_SP = MdStore.ENABLE_MULTI_SELECT_REQ_CODE_SP
					.get(firstSelectedObject.getClass().getSimpleName());

			String listFunctionForOptionsToUse = getListFunctionForOptionsToUse(firstSelectedObject);

			OptionListController.getOptionListForNew(g_actionlist, manager, g_viewObject, selectedObjectsInView, null,
					null, g_optionlistItemsMap.get(listFunctionForOptionsToUse), ENABLE_MULTI_SELECT_REQ_CODE,
					ENABLE_MULTI_SELECT_REQ_CODE_SP);
			super.fillContextMenu(manager, selectedObjectsInView);

			manager.remove(actionProjectRemove.getId());

			// With more than one row selected, the codes that this row class lists in
			// DISABLE_MULTI_SELECT_REQ_CODE are disabled in the menu.
			if (g_hasMultiSelection)
			{
				List<String> DISABLE_MULTI_SELECT_REQ_CODE = MdStore.DISABLE_MULTI_SELECT_REQ_CODE
						.get(firstSelectedObject.getClass().getSimpleName());

				disableAction(manager, DISABLE_MULTI_SELECT_REQ_CODE);
			}
		} else {
			OptionListController.getOptionListFor(g_actionlist, manager, g_viewObject, null, null);

		}

		// Both selection flags are cleared after every menu build, so a later build does not see
		// the values of this one.
		g_hasMultiSelection = false;
		g_hasDifferentSelectedObjects = false;

	}

	@Override
	protected void fillLocalToolBar(IToolBarManager manager) {
		super.fillLocalToolBar(manager);
	}

	@Override
	protected void makeActions() {
		// The base actions are built first, then actionRefresh is replaced with this view's own
		// refresh action.
		super.makeActions();
		makeSortOrderActions();
		actionRefresh = new MdRapidCopyStatusViewClosure5(this);

		actionRefresh.setText("Refresh Rapid Status View");
		actionRefresh.setToolTipText("Refresh Rapid Status View");
		actionRefresh.setImageDescriptor(MdPlugin.getImageDescriptor("icons/refresh.gif"));

		actionRpend = new MdRapidCopyStatusViewClosure6(this);
		actionRphold = new MdRapidCopyStatusViewClosure7(this);
		actionRpinit = new MdRapidCopyStatusViewClosure8(this);
		actionRprst = new MdRapidCopyStatusViewClosure9(this);
		actionViewRecordsInError = new MdRapidCopyStatusViewClosure10(this);
		actionAllowErrors = new MdRapidCopyStatusViewClosure11(this);
		actionDenyErrors = new MdRapidCopyStatusViewClosure12(this);
		actionJoblog = new MdRapidCopyStatusViewClosure13(this);

	}

	/**
	 * Builds the confirmation list from the current selection repeated 20 times; two selected rows
	 * give 40 entries in the dialog.
	 */
	protected void doTestShowTestMessage1() {

		List<IModel> selectedObjects = getSelectedObjectsInView();
		List<IModel> totalObject = new ArrayList<IModel>();

		for (int i = 0; i < 20; i++)
			totalObject.addAll(selectedObjects);

		IModel modelObject = new RapidCopyStatus();

		modelObject.setModel(g_viewObject);
		modelObject.setList(totalObject);

		StringBuffer sbTitle = new StringBuffer();
		sbTitle.append("Confirm ");
		sbTitle.append(getActionLabel("RPEND"));
		sbTitle.append(" - End MDRapid Job");

		ConfirmationDialog dialog = new ConfirmationDialog(sbTitle.toString(), modelObject);
		if (dialog.open() == Window.OK) {
			MdLog.logDebug(LOG, "ok");
		}
	}

	protected void doTestShowTestMessage2() {

		List<IModel> selectedObjects = getSelectedObjectsInView();
		List<IModel> totalObject = new ArrayList<IModel>();

		for (int i = 0; i < 20; i++)
			totalObject.addAll(selectedObjects);

		IModel modelObject = new RapidCopyStatus();

		modelObject.setModel(g_viewObject);
		modelObject.setList(totalObject);

		StringBuffer sbTitle = new StringBuffer();
		sbTitle.append("Confirm ");
		sbTitle.append(getActionLabel("RPEND"));
		sbTitle.append(" - End MDRapid Job");

		MdMessageDialog dialog = new MdMessageDialog(MdMessageDialog.QUESTION, "Confirm", "Confirm to restart", true);
		dialog.open();

		if (dialog.isStatus()) {
			MdLog.logDebug(LOG, "ok");
		}
	}

	/**
	 * Only "RPEND" and "RPINIT" ask for confirmation; other codes run directly. A null selection
	 * returns without doing anything.
	 */
	protected void process(String action) {
		try {
			List<IModel> selectedObjects = getSelectedObjectsInView();
			boolean doProcess = false;

			if (selectedObjects == null) {
				return;
			}

			if (action.equals("RPEND") || action.equals("RPINIT")) {
				StringBuffer sbTitle = new StringBuffer();
				sbTitle.append("Confirm ");
				sbTitle.append(getActionLabel(action));

				if (action.equals("RPEND")) {
					sbTitle.append(" - End MDRapid Job");
				} else if (action.equals("RPINIT")) {
					sbTitle.append(" - Restart MDRapid Job");
				}
				// A fresh RapidCopyStatus takes the view object as its model and the selected rows
				// as its list, and this is what the confirmation dialog displays.
				IModel modelObject = new RapidCopyStatus();

				modelObject.setModel(g_viewObject);
				modelObject.setList(selectedObjects);

				// Headers that carry a function are not shown in the confirmation dialog
				Map<String, Item> headers = g_viewObject.getHeaders();
				List<String> headerToRemove = new ArrayList<String>();
				for (Map.Entry<String, Item> entry : headers.entrySet()) {
					if (entry.getValue().getFunction() != null) {
						headerToRemove.add(entry.getKey());
						continue;
					}
				}

				// Keys are first collected and then removed in a second loop, because removing
				// entries while iterating over entrySet would end the loop with a concurrent
				// modification error.
				for (String key : headerToRemove) {
					headers.remove(key);
				}

				ConfirmationDialog dialog = new ConfirmationDialog(sbTitle.toString(), modelObject);
				if (dialog.open() == Window.OK) {
					doProcess = true;
				}
			} else {
				doProcess = true;
			}

			if (doProcess) {
				IModel workObject = null;

				// Each row gets a new instance of its own class through reflection, so row classes
				// need an accessible no-argument constructor. The row is set as its model and the
				// header field values of the view object are copied in before the code is sent.
				for (IModel selectedObject : selectedObjects) {
					workObject = selectedObject.getClass().newInstance();
					workObject.setModel(selectedObject);

					workObject.putFieldsFrom(g_viewObject);
					DetailDataController.getDetailObject(workObject, action);
				}
				// The view is refreshed once, after all rows are processed. An exception on any
				// row skips the remaining rows and the refresh, and is reported by
				// showErrorForAction.
				actionRefresh.run();
			}

		} catch (Exception ex) {
			showErrorForAction(ID, action, ex);
		}

	}

	/**
	 * Works like process, but confirms with a plain message that lists MDFLIB / MDTFIL for each
	 * row; two rows give "End MDRapid Job for selected rows:", then one line per row, then "?".
	 * Cancelling leaves doProcess false, so nothing is sent.
	 */
	protected void processV1(String action) {
		try {
			List<IModel> selectedObjects = getSelectedObjectsInView();
			boolean doProcess = false;

			if (selectedObjects == null) {
				return;
			}

			if (action.equals("RPEND") || action.equals("RPINIT")) {
				StringBuffer sbTitle = new StringBuffer();
				sbTitle.append("Confirm ");
				sbTitle.append(getActionLabel(action));
				StringBuffer sbMessage = new StringBuffer();

				if (action.equals("RPEND")) {
					sbMessage.append("End MDRapid Job for ");
				} else if (action.equals("RPINIT")) {
					sbMessage.append("Restart MDRapid Job from beginning for ");
				}
				sbMessage.append("selected rows: ");
				sbMessage.append("\n");
				for (IModel selectedObject : selectedObjects) {
					sbMessage.append(selectedObject.getFieldValue("MDFLIB"));
					sbMessage.append(" / ");
					sbMessage.append(selectedObject.getFieldValue("MDTFIL"));
					sbMessage.append("\n");
				}
				sbMessage.append("?");
				boolean confirmTest = MessageDialog.openConfirm(Display.getDefault().getActiveShell(),
						sbTitle.toString(), sbMessage.toString());
				if (confirmTest) {
					doProcess = true;
				}
			} else {
				doProcess = true;
			}

			if (doProcess) {
				IModel workObject = null;

				for (IModel selectedObject : selectedObjects) {
					workObject = selectedObject.getClass().newInstance();
					workObject.setModel(selectedObject);

					workObject.putFieldsFrom(g_viewObject);
					DetailDataController.getDetailObject(workObject, action);
				}
				actionRefresh.run();
			}

		} catch (Exception ex) {
			showErrorForAction(ID, action, ex);
		}

	}

	@Override
	public void setFocus() {
		g_tableViewer.getControl().setFocus();
	}

	@Override
	public void dispose() {
		super.dispose();
	}

	// Used by the context menu listener to reach the private fillContextMenu
	static void access$0(MdRapidCopyStatusView view, IMenuManager manager) {
		view.fillContextMenu(manager);
	}

}
