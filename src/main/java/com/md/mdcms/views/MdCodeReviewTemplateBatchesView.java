package com.md.mdcms.views;

import com.md.mdcms.MdPlugin;
import com.md.mdcms.controller.GeneralDetailController;
import com.md.mdcms.controller.OptionListController;
import com.md.mdcms.model.CodeReviewMetrics;
import com.md.mdcms.model.CodeReviewTemplateBatches;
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
 * Table view of CodeReviewTemplateBatches rows. From a selected batch it can start a review, open
 * its metrics or open its results.
 */
public class MdCodeReviewTemplateBatchesView extends MdFilterListView {
	
	   /**	The ID of the view as specified by the extension. */
		public static final String ID = "com.md.mdcms.views.MdCodeReviewTemplateBatchesView";
		
		private Action actionCodeReview;
		private Action actionCodeReviewMetrics;
		public MdCodeReviewTemplateBatchesView() { 
			super(ID);
			// The model is set before init and createPartControl, which use it through the
			// superclass and the FilterModel.
			g_viewObject = new CodeReviewTemplateBatches();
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
			// The filter part is built from a FilterModel that copies the fields and session of
			// the view model.
			createFilterPart(new FilterModel(g_viewObject));		
			createStandardTableViewer(4, true);		
			hookListeners();
			hookContextMenu();
			// makeActions must precede fillActions, or null actions would be stored under REVIEW
			// and METRICS.
			makeActions();
			fillActions();
			contributeToActionBars();	
			
			setTableSelectionProvider();
		}
		
		/**
		 *	Defines the actions that can be taken from the menu for this view.
		 */
		protected void fillActions() {
		    g_actionlist.put("REFRESH", actionRefresh);
		    g_actionlist.put("REVIEW", actionCodeReview);
		    g_actionlist.put("METRICS", actionCodeReviewMetrics);
		    // actionCodeReviewResults is not created in this class, so it is whatever the
		    // superclass holds when fillActions runs.
		    g_actionlist.put("CODEREV", actionCodeReviewResults);
			
			fillGlobalActions(null, null, null, actionRefresh);					
		}
		
		/**	
		 *	Declares all the listeners for this view.
		 */
		protected void hookListeners() {
			hookMouseAndKeyListenersForTableViewer();
			g_tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
				public void selectionChanged(SelectionChangedEvent event) {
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
			// The single selected object decides which of the mapped actions the option list
			// offers.
			OptionListController.getOptionListFor(g_actionlist,  manager,  g_viewObject,  getSelectedObjectInView(), null);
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
						showErrorForAction(MdCodeReviewTemplateBatchesView.ID, actionRefresh.getId(), e);
					}
				}
			};
			actionRefresh.setText("Refresh code review template batches view");
			actionRefresh.setToolTipText("Refresh code review template batches view");
			actionRefresh.setImageDescriptor(MdPlugin.getImageDescriptor("icons/refresh.gif"));	
			
			actionCodeReview = new Action() {
			      public void run() {
			          try {
			        	  	IModel selectedObject = getSelectedObjectInView();
			        	  	// With no selection the review action does nothing and raises no
			        	  	// error.
			        	  	if (selectedObject != null) {
				        	  	GeneralDetailController.preAction(selectedObject, "REVIEW");
			        	  	}	 
			          } catch (Exception e) {
			            showErrorForAction(MdCodeReviewTemplateBatchesView.ID, actionCodeReview, e);
			          }
			      }
			 };
			 
			 actionCodeReviewMetrics = new Action() {
			      public void run() {
			          try {
			        	  	IModel selectedObject = getSelectedObjectInView();
			        	  	// Opens the metrics view for the selected batch, even when the
			        	  	// selection is null; the label names the action for the opened view.
			        	  	prepareAndOpenTableView(CodeReviewMetrics.class, MdCodeReviewMetricsView.ID, "actionCodeReviewMetrics", selectedObject);
			          } catch (Exception e) {
			            showErrorForAction(MdCodeReviewTemplateBatchesView.ID, actionCodeReviewMetrics, e);
			          }
			      }
			 };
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
				// Empty map: the filter fields are used as they are, with no field mapping for a
				// cursor action.
				fieldMapping = new HashMap<>(); // no mapping required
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
