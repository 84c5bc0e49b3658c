package com.md.mdcms.views;

import com.md.mdcms.MdPlugin;
import com.md.mdcms.controller.OptionListController;
import com.md.mdcms.model.CodeReviewMetrics;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Model;

import java.util.HashMap;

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

/**
 * Table view of CodeReviewMetrics rows. It has no filter part and a left click on a row does
 * nothing; refresh is its only own action.
 */
public class MdCodeReviewMetricsView extends MdFilterListView {

	   /**	The ID of the view as specified by the extension. */
		public static final String ID = "com.md.mdcms.views.MdCodeReviewMetricsView";

		public MdCodeReviewMetricsView() { 
			super(ID);
			// The model must be set in the constructor, because init and createPartControl read
			// g_viewObject through the superclass calls.
			g_viewObject = new CodeReviewMetrics();
		}

		@Override
		public void init(IViewSite site) throws PartInitException {
			super.init(site);
		}
		
		@Override
		public void init(IViewSite site, IMemento memento) throws PartInitException {
			// The saved state is restored before init(site) runs, so the base initialisation
			// already sees the restored settings.
			restoreViewState(memento, ID);
			init(site);
		}

		@Override
		public void saveState(IMemento memento) {
			saveViewState(memento);
		}
		
		/**	Creates the SWT controls including a table viewer
		 * 	@param parent composite, the parent
		 */
		
		@Override
		public void createPartControl(Composite parent) {
			// No filter part is created here, unlike the sibling views, so FilterModel below is
			// never built by this view.
			createStandardViewHeader(parent, 4);		
			createStandardTableViewer (4, true);					
			hookListeners();
			hookContextMenu();
			// makeActions must run before fillActions, which stores actionRefresh in g_actionlist;
			// called the other way round, null would be stored.
			makeActions();
			fillActions();
			contributeToActionBars();
			setTableSelectionProvider();
		}
		
		/**
		 *	Defines the actions that can be taken from the menu for this view.
		 */
		@Override
		protected void fillActions() {
			g_actionlist.put("REFRESH", actionRefresh);
			fillGlobalActions(null, null, null, actionRefresh);					
		}
		
		/**	
		 *	Declares all the listeners for this view.
		 */
		protected void hookListeners() {
			hookMouseAndKeyListenersForTableViewer();
			g_tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
				public void selectionChanged(SelectionChangedEvent event) {
					// The result is ignored; the call is kept only for whatever state
					// leftMousePressOK updates in the base view.
					leftMousePressOK();
				}
			});
		}

		protected void processLeftMouseClick(IModel selectedObject) throws InstantiationException, IllegalAccessException {
			// Clicking left mouse button on a row does nothing
		}

		/**
		 *	Defines a menu that shows up when the user clicks the right mouse button.
		 */
		private void hookContextMenu() {
			MenuManager menuMgr = new MenuManager("#PopupMenu");
			// The menu is emptied on every show and rebuilt by fillContextMenu, so the items
			// always match the current selection.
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
		
		/**
		 *	Puts menu items in the local pull-down menu and local toolbar.
		 */
		private void contributeToActionBars() {
			IActionBars bars = getViewSite().getActionBars();
			fillLocalPullDown(bars.getMenuManager());
			fillLocalToolBar(bars.getToolBarManager());
		}
		
		private void fillLocalPullDown(IMenuManager manager) {	
			manager.add(actionRefresh);									
		}
		
		/**
		 *	Puts menu items in the context menu.
		 * 
		 * @param manager
		 */
		private void fillContextMenu(IMenuManager manager) {
			// The selection is synchronised first so that getSelectedObjectInView returns the row
			// that was right-clicked.
			setTableViewerSelection();
			OptionListController.getOptionListFor(g_actionlist, manager, g_viewObject, getSelectedObjectInView(), null);
		}
				
		/**
		 *	Puts menu items in the local toolbar.
		 * 
		 * @param manager
		 */
		@Override
		protected void fillLocalToolBar(IToolBarManager manager) {
			super.fillLocalToolBar(manager);		
		}
		
		/**	
		 *	Defines the actions that can be taken from the menu for this view.
		 */
		@Override
		protected void makeActions() {
			super.makeActions();
			makeSortOrderActions();
			// Clearing the favourites action made by super.makeActions keeps it from being offered
			// in this view.
			actionFavourites = null;

			actionRefresh = new Action() {
				public void run() {
					try {
						refreshViewWithNewFilter(); 
					} catch (Exception e) {
						showErrorForAction(ID, actionRefresh.getId(), e);
					}
				}
			};
			actionRefresh.setText("Refresh code review metrics view");
			actionRefresh.setToolTipText("Refresh code review metrics view");
			actionRefresh.setImageDescriptor(MdPlugin.getImageDescriptor("icons/refresh.gif"));	
		}
		
		/**
		 *	Puts "focus" on the table when the view is selected (by a left mouse click.)
		 */
		@Override
		public void setFocus() {
			g_tableViewer.getControl().setFocus();
		}
		/**
		 *	Method declared on IWorkbenchPart.
		 *	Disposes the view and its associated model.
		 */
		@Override
		public void dispose() {
			super.dispose();
			// dispose the model
			String[] ids = {"com.md.mdcms.editor.PropertiesEditor"};
			// The session of the model is released together with any PropertiesEditor opened from
			// it.
			dispose(ID, g_viewObject.getSessionId(), ids);
		}
	
		/**
		 * The interface between the view and the model.
		 * The view displays a number of fields from that model. 
		 * Only those are relevant to perform a cursor action, such as a filter.
		 */
		public class FilterModel extends Model {
			
			private static final long serialVersionUID = 1L;
			
			public FilterModel(final IModel sourceModel) {
				super();
				// Empty map: no view field is mapped to an mdcms field for a cursor action.
				fieldMapping = new HashMap<>(); // no mapping of mdcms-fields for cursor action 
				setFields(sourceModel.getFields());
				setSessionId(sourceModel.getSessionId());
			}
		
			/**
			 * After a CA was selected/defined; nothing to prepare for this view.
			 */
			public void prepareForCA(String fieldname) {}
			/**
			 * CA is ready, switch back values
			 * @param fieldname
			 */
			public void switchBackAfterCA(String fieldname) {}
		}
}
