/*
 * Lists MDRapid record errors in a table under a header whose "MDTLIB" field and button run a
 * request code for the view. createPartControl builds the header, the table and its actions, the
 * context menu and the option lists in that order. The header button and the refresh action both
 * clear the shown error before their work. The context menu takes its entries from the option list
 * named by the view object's list function.
 */
package com.md.mdcms.views;

import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.MdUtil;
import com.md.mdcms.controller.ListDataController;
import com.md.mdcms.controller.OptionListController;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.RapidRecordError;
import com.md.mdcms.views.provider.MdListViewLabelProvider;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;

public class MdRapidRecordErrorsView extends MdListView {

	public static final String ID = "com.md.mdcms.views.MdRapidRecordErrorsView";

	/**
	 * The RapidRecordError view object holds the header field values and the request codes that
	 * the header and the refresh use.
	 */
	public MdRapidRecordErrorsView() {
		super(ID);
		g_viewObject = new RapidRecordError();
	}

	@Override
	public void init(IViewSite site) throws PartInitException {
		super.init(site);
	}

	public void init(IViewSite site, IMemento memento) throws PartInitException {
		restoreViewState(memento, ID);
		init(site);
	}

	public void saveState(IMemento memento) {
		saveViewState(memento);
	}

	@Override
	public void createPartControl(Composite parent) {

		createStandardViewHeader(parent, 1);
		// Three header fields are created, with "MDTLIB" as the named field, and the first sorted
		// request code is passed in.
		initSingleFields(3, "MDTLIB", g_viewObject.getRequestCodesSorted().get(0));
		enableButton();

		g_tableLabelProvider = new MdListViewLabelProvider(g_sessionId);

		createStandardTableViewer(1, false);

		makeActions();
		fillActions();
		hookContextMenu();
		contributeToActionBars();
		setTableSelectionProvider();
		fetchOptionLists();

	}

	private void enableButton() {
		Object object = g_uiObjects.get("buttonMDTLIB");
		if (object != null) {
			Button button = (Button) object;
			// On mouse down, earlier errors are cleared, the header input is copied into
			// g_viewObject, and the request code stored as the button's "REQUESTCODE" data is run.
			// A returned error message is shown in g_errorText with the colour the model gives for
			// it, and the response operation lets MdUtil attach errors to the header fields.
			button.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseDown(final MouseEvent event) {
					g_errorText.setVisible(false);
					MdUtil.cleanError(g_uiObjects);
					MdLog.logDebug(LOG, "button event: " + button.getData("REQUESTCODE"));
					MdUtil.fillModelFields(g_uiObjects, g_viewObject);
					ListDataController.runRequestCode(g_viewObject, (String) button.getData("REQUESTCODE"));
					if (g_viewObject.getErrorMessage() != null) {
						g_errorText.setText(g_viewObject.getErrorMessage());
						g_errorText.setBackground(g_viewObject.getErrorColor());
						g_errorText.setVisible(true);
					}
					MdUtil.attachError(g_viewObject.getResponseOperation(), g_uiObjects);
				}

			});
		}
	}

	@Override
	protected void fillActions() {
		g_actionlist.put("REFRESH", actionRefresh);
		fillGlobalActions(null, null, null, actionRefresh);
	}

	protected void hookListeners() {
		hookMouseAndKeyListenersForTableViewer();

		g_tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {

			public void selectionChanged(SelectionChangedEvent event) {
				IModel selectedObject = null;

				if (leftMousePressOK()) {
				}
			}
		});
	}

	private void hookContextMenu() {
		MenuManager menuMgr = new MenuManager("#PopupMenu");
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

	/**
	 * The menu is filled only when a single selected object exists; with nothing selected it stays
	 * empty, since setRemoveAllWhenShown clears it before each showing.
	 */
	private void fillContextMenu(IMenuManager manager) {
		setTableViewerSelection();

		IModel selectedObject = getSelectedObjectInView();

		if (selectedObject != null) {

			OptionListController.getOptionListFor(g_actionlist, manager, g_viewObject, selectedObject, null,
					g_optionlistItemsMap.get(g_viewObject.getLIST_FUNCTION()));
		}
	}

	@Override
	protected void fillLocalToolBar(IToolBarManager manager) {
		super.fillLocalToolBar(manager);
	}

	@Override
	protected void makeActions() {
		super.makeActions();
		makeSortOrderActions();
		// Set after super.makeActions, so any favourites action built by the base class is dropped
		// for this view.
		actionFavourites = null;
		actionRefresh = new Action() {
			@Override
			public void run() {
				try {
					// The filter refresh flag is cleared and the error display is hidden before
					// refresh, so the reload starts without an old error showing. Failures are
					// reported under the refresh action's id.
					g_withFilterRefresh = false;
					g_errorText.setVisible(false);
					MdUtil.cleanError(g_uiObjects);
					refresh();
				} catch (Exception ex) {
					showErrorForAction(ID, actionRefresh.getId(), ex);
				}

			}
		};

		actionRefresh.setText("Refresh Rapid Status View");
		actionRefresh.setToolTipText("Refresh Rapid Status View");
		actionRefresh.setImageDescriptor(MdPlugin.getImageDescriptor("icons/refresh.gif"));

	}

	@Override
	public void setFocus() {
		g_tableViewer.getControl().setFocus();
	}

	@Override
	public void dispose() {
		super.dispose();
	}

}
