/*
 * Lists CustomDataTransformation rows in a table view whose only action is refresh.
 * createPartControl builds the header and table, creates and registers the actions, fills the
 * view's menu and toolbar, and then hooks the listeners and the context menu. A selection change
 * that passes the left-press check opens the selected row in the current tab through
 * processNormalLeftMouseClick. The context menu is rebuilt on each showing from g_actionlist and
 * the current selection. View state is restored from the memento before site initialisation and
 * written back in saveState.
 */
package com.md.mdcms.views;

import com.md.mdcms.MdPlugin;
import com.md.mdcms.controller.OptionListController;
import com.md.mdcms.model.CustomDataTransformation;
import com.md.mdcms.model.IModel;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;

public class MdCustomDataTransformationView extends MdListView {

	public static final String ID = "com.md.mdcms.views.MdCustomDataTransformationView";

	public MdCustomDataTransformationView() {
		super(MdCustomDataTransformationView.ID);
		// g_viewObject is the model this view lists; the context menu builder receives it and
		// dispose takes its session ID.
		g_viewObject = new CustomDataTransformation();
	}

	@Override
	public void init(IViewSite site) throws PartInitException{
		super.init(site);
	}
	
	@Override
	public void init(IViewSite site, IMemento memento) throws PartInitException {
		// Reads saved state under this view's ID first, then hands over to the single-argument
		// init, so restoring always comes before site initialisation.
		restoreViewState(memento, MdCustomDataTransformationView.ID);
		this.init(site);
	}

	@Override
	public void saveState(IMemento memento) {
		saveViewState(memento);
	}
	
	@Override
	public void createPartControl(Composite parent) {
		createStandardViewHeader(parent, 1);
		createStandardTableViewer(1, false);
		// makeActions must run before fillActions, because fillActions stores actionRefresh, which
		// only makeActions creates; reversed, a null action would be registered.
		makeActions();
		fillActions();
		contributeToActionBars();
		hookListeners();
		hookContextMenu();
		this.setTableSelectionProvider();
	}

	@Override
	protected void fillActions() {
		
		g_actionlist.put("REFRESH", actionRefresh);
		
		// Only refresh is handed to the global actions; the add, copy and delete slots are null
		// because this view defines none of them.
		fillGlobalActions(null, null, null, actionRefresh);
	}
	
	protected void hookListeners() {

		this.hookMouseAndKeyListenersForTableViewer();

		g_tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {

			@Override
			public void selectionChanged(SelectionChangedEvent inEvent) {
				
				// Everything, including setFocus, is skipped unless leftMousePressOK accepts the
				// press.
				if (leftMousePressOK()) {

					IModel l_selectedViewObject = null;

					try {
						setTableViewerSelection();

						l_selectedViewObject = getSelectedObjectInView();

						if (l_selectedViewObject != null) {
							// The selected row is opened in the current tab, never in a new one.
							l_selectedViewObject.setOpenInNewTab(false);
							processNormalLeftMouseClick(l_selectedViewObject);
						}
					} catch (Exception e) {
						// The object passed here is still null if the failure came from
						// setTableViewerSelection or getSelectedObjectInView.
						showErrorForDetailSelection(l_selectedViewObject,
								MdCustomDataTransformationView.ID, e);
					}

					setFocus();
				}
			}
		});
	}

	private void hookContextMenu() {
		MenuManager menuMgr = new MenuManager("#PopupMenu");
		// The menu is emptied on every showing, so fillContextMenu rebuilds it from the selection
		// current at that moment.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			@Override
			public void menuAboutToShow(IMenuManager manager) {
				MdCustomDataTransformationView.this.fillContextMenu(manager);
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
		// Syncs the selection before reading it, so the options match the row under the
		// right-click.
		setTableViewerSelection();

		IModel l_selectedViewObject = getSelectedObjectInView();

		OptionListController.getOptionListFor(g_actionlist, manager,
				g_viewObject, l_selectedViewObject, null);
	}

	protected void fillLocalToolBar(IToolBarManager manager) {
		super.fillLocalToolBar(manager);
	}

	protected void makeActions() {

		super.makeActions();
		makeSortOrderActions();

		// Clears the favourites action that super.makeActions may have set, so this view offers
		// none.
		actionFavourites = null;

		actionRefresh = new Action() {
			@Override
			public void run() {
				try {
					// The flag is reset on every run, so a true value set elsewhere is not carried
					// into this refresh.
					g_withFilterRefresh = false;
					refresh();
				} catch (Exception e) {
					showErrorForAction(MdCustomDataTransformationView.ID,
							actionRefresh, e);
				}
			}
		};
		
		actionRefresh.setText("Refresh Services View");
		actionRefresh.setToolTipText("Refresh Services View");
		actionRefresh.setImageDescriptor(MdPlugin.getImageDescriptor("icons/refresh.gif"));
	}
	
	@Override
	public void setFocus() {
		g_tableViewer.getControl().setFocus();
	}
	
	@Override 
	public void dispose() {
		// Base disposal runs first, then the overload that receives this view's ID, the view
		// object's session ID and the properties editor ID.
		super.dispose();
		String [] l_additionalEditors = {"com.md.mdcms.editor.PropertiesEditor"}; 
		super.dispose(MdCustomDataTransformationView.ID, g_viewObject.getSessionId(), l_additionalEditors);
	}
}
