package com.md.mdcms.views;

import com.md.mdcms.MdPlugin;
import com.md.mdcms.MdStore;
import com.md.mdcms.MdUtil;
import com.md.mdcms.controller.OptionListController;
import com.md.mdcms.model.CodeReviewResults;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Model;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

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
 * Table view of CodeReviewResults rows, with a filter part, an override option and multi-select
 * context menu options.
 */
public class MdCodeReviewResultsView extends MdFilterListView {

	   /**	The ID of the view as specified by the extension. */
		public static final String ID = "com.md.mdcms.views.MdCodeReviewResultsView";

		public MdCodeReviewResultsView() { 
			super(ID);
			// The model must exist before createPartControl, which wraps it in a FilterModel and
			// reads its fields and session.
			g_viewObject = new CodeReviewResults();
		}

		@Override
		public void init(IViewSite site) throws PartInitException {
			super.init(site);
		}
		
		@Override
		public void init(IViewSite site, IMemento memento) throws PartInitException {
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
			createStandardViewHeader(parent, 4);
			// The filter part must come before the table viewer so that it appears above the table
			// in the header grid.
			createFilterPart(new FilterModel(g_viewObject));		
			createStandardTableViewer(4, true);		
			hookListeners();
			hookContextMenu();
			makeActions();
			fillActions();
			contributeToActionBars();	
			
			setTableSelectionProvider();
			// Option lists are fetched last; fillContextMenu looks them up in g_optionlistItemsMap
			// by the model's list function.
			fetchOptionLists();
		}
		
		/**
		 *	Defines the actions that can be taken from the menu for this view.
		 */
		protected void fillActions() {
		    g_actionlist.put("REFRESH", actionRefresh);
		    // actionOverride is not created in this class, so it is whatever the superclass has
		    // set by the time fillActions runs.
		    g_actionlist.put("OVERRIDE", actionOverride);
			fillGlobalActions(null, null, null, actionRefresh);					
		}
		
		/**	
		 *	Declares all the listeners for this view.
		 */
		protected void hookListeners() {
			hookMouseAndKeyListenersForTableViewer();
			g_tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
				public void selectionChanged(SelectionChangedEvent event) {
					if (leftMousePressOK()) {
						IModel selectedObject = null;
					}
				}
			});
		}
	
		protected void processLeftMouseClick(IModel selectedObject) throws InstantiationException, IllegalAccessException {
			processNormalLeftMouseClick(selectedObject);
			// Focus is moved back to the table so that the keyboard listeners keep firing after
			// the click is processed.
			setFocus(); 	// add the focus to this view in order for keyboard listeners to function.
		}
		
		/**
		 *	Defines a menu that shows up when the user clicks the right mouse button.
		 */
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
			setTableViewerSelection();
			List<IModel> selectedObjectsInView = getSelectedObjectsInView();
			IModel selectedObject = MdUtil.getFirstSelectedObject(selectedObjectsInView);
			// With an empty selection no options are added and the context menu stays empty.
			if (selectedObject != null) {
				
				// These lookups are keyed by the simple class name of the first selected row; a
				// class with no entry gets null.
				List<String> ENABLE_MULTI_SELECT_REQ_CODE = MdStore.ENABLE_MULTI_SELECT_REQ_CODE.get(selectedObject.getClass().getSimpleName());
				List<String> ENABLE_MULTI_SELECT_REQ_CODE_SP = MdStore.ENABLE_MULTI_SELECT_REQ_CODE_SP.get(selectedObject.getClass().getSimpleName());
				
				// The whole selection is passed in, so options can apply to several rows at once
				// as the two lists allow.
				OptionListController.getOptionListForNew(g_actionlist, manager, g_viewObject, selectedObjectsInView, null, null, g_optionlistItemsMap.get(g_viewObject.getLIST_FUNCTION()),
															ENABLE_MULTI_SELECT_REQ_CODE, ENABLE_MULTI_SELECT_REQ_CODE_SP);				
			}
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
			actionFavourites = null;
			
			actionRefresh = new Action() {
				public void run() {
					try {
						refreshViewWithNewFilter(); 
					} catch (Exception e) {
						showErrorForAction(MdCodeReviewResultsView.ID, actionRefresh.getId(), e);
					}
				}
			};
			actionRefresh.setText("Refresh code review template view");
			actionRefresh.setToolTipText("Refresh code review template view");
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
			String[] ids = {"com.md.mdcms.editor.MdAttributePipelineEditor", "com.md.mdcms.editor.PropertiesEditor"};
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
				fieldMapping = new HashMap<String,List<String>> ();
				
				// Maps each view field to the filter field it fills, for example MDAGP to FAGP,
				// when a cursor action is used.
				fieldMapping.put("MDAGP", Arrays.asList(new String[]{"FAGP"}));
				fieldMapping.put("MDLVL", Arrays.asList(new String[]{"FLVL"}));
				fieldMapping.put("MDOBJA", Arrays.asList(new String[]{"FOBJA"}));
				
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
