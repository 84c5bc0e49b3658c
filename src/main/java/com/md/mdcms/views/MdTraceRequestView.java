/*
 * Shows trace requests in a filterable table and turns clicks on some cells into detail views.
 * createPartControl builds the header, then a filter bound to a FilterModel made from the view
 * object, then the table, and then wires actions, menus and option lists. While g_tooltip is set,
 * the tooltip table and hookListenersTooltip are used. A click there first runs any action for the
 * clicked column; otherwise it opens a Level or RFP model for an MDLVL or MDRFP cell. The Refresh
 * action reaches the pull-down menu, the context menu and the global actions through g_actionlist.
 */
package com.md.mdcms.views;

import com.md.mdcms.MdPlugin;
import com.md.mdcms.MdUtil;
import com.md.mdcms.controller.OptionListController;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Level;
import com.md.mdcms.model.Model;
import com.md.mdcms.model.RFP;
import com.md.mdcms.model.TraceRequest;

import java.util.HashMap;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;

public class MdTraceRequestView extends MdFilterListView {
	public static final String ID = "com.md.mdcms.views.MdTraceRequestView"; 

	
	/**
	 * Filter model that takes the view object's fields and session id and adds an ACTIVE field
	 * with value "true" to the map returned by getFields.
	 */
	private class FilterModel extends Model {
		private static final long serialVersionUID = 1L;

		public FilterModel (IModel sourceModel) {
			this.fieldMapping = new HashMap<> ();
			this.setFields (sourceModel.getFields());
			this.getFields().put("ACTIVE", new Field ("ACTIVE", "true", false));
			this.setSessionId (sourceModel.getSessionId());
		}
	}
	
	public MdTraceRequestView() {
		super (ID);
		// Selects the tooltip table path in createPartControl; the plain table path runs only if
		// g_tooltip is false by then.
		g_tooltip = true;
		g_viewObject = new TraceRequest ();
	}


	@Override
	public void init (IViewSite site) throws PartInitException {
		super.init(site);		
	}


	@Override
	public void init (IViewSite site, IMemento memento) throws PartInitException {
	   // Saved view state is read from the memento under this view's ID before init(site)
	   // initialises the site.
	   restoreViewState (memento, MdTraceRequestView.ID);
       init (site);
	}


	@Override
	public void saveState (IMemento memento) {
		saveViewState (memento);
	}
	

	public void createPartControl(Composite parent) {
		createStandardViewHeader (parent, 1);		
		// The filter is built from g_viewObject, which the constructor creates.
		createFilterPart(new FilterModel (g_viewObject));
		if (g_tooltip) {
			createStandardTableViewerTooltip (1, false, false);
			ColumnViewerToolTipSupport.enableFor (g_tableViewer);
			hookListenersTooltip ();
		}
		else {
			createStandardTableViewer (1, true);	
			hookListeners();
		}
		// Actions must exist before fillActions registers them and before the context menu and
		// action bars add them.
		makeActions();
		fillActions ();
		hookContextMenu();
		contributeToActionBars();
		setTableSelectionProvider ();
		fetchOptionLists ();
	} 

	
	@Override
	protected void fillActions () {
		// Refresh is the only action registered in g_actionlist and the only one passed to the
		// global action handlers.
		g_actionlist.put ("REFRESH", actionRefresh);
		fillGlobalActions (null, null, null, actionRefresh);
	}
	

	protected void hookListenersTooltip() {
		hookMouseAndKeyListenersForTableViewer();
		g_tableViewer.addSelectionChangedListener (new ISelectionChangedListener() {
			public void selectionChanged (SelectionChangedEvent event) {
				IModel newSelectedObject=null;
				IModel detailedSelectedObject = null;
				if (leftMousePressOK ()) {
					try {	
						setTableViewerSelection ();
						detailedSelectedObject = getSelectedObjectInView ();					
						newSelectedObject = detailedSelectedObject;
						boolean doNormalLeftMouseClick = false;
						
						Object actionObject = null;
						// If doSelectColumnNameHandling returns an action for the clicked column,
						// that action runs and the Level/RFP handling below is skipped.
						if (detailedSelectedObject!=null)
							actionObject = doSelectColumnNameHandling (detailedSelectedObject);	
						
						if (actionObject != null) {
							((IAction)actionObject).run();
						}
						else {
							// Drill-down needs a clicked column name and a non-empty MDAGP on the
							// row, and a cell value of "0" opens nothing. Example: clicking MDLVL
							// on a row with MDAGP set and MDLVL "2" builds a Level from the row
							// plus the view object's fields and opens it in the current tab.
							if (g_selectedColumnName!=null && MdUtil.isNotNullOrEmpty(newSelectedObject.getFieldValue("MDAGP"))) {	
								if (g_selectedColumnName.equals("MDLVL")) {	
									if (!newSelectedObject.getFieldValue("MDLVL").equals("0")) {
										newSelectedObject = new Level ();
										newSelectedObject.setModel (detailedSelectedObject);
										newSelectedObject.putFieldsFrom (g_viewObject);
										doNormalLeftMouseClick = true;
									}
								}
								else if (g_selectedColumnName.equals("MDRFP")) {
									if (!newSelectedObject.getFieldValue("MDRFP").equals("0")) {
										newSelectedObject = new RFP ();
										newSelectedObject.setModel (detailedSelectedObject);
										newSelectedObject.putFieldsFrom (g_viewObject);
										doNormalLeftMouseClick = true;
									}
								}	
							}
							if (doNormalLeftMouseClick) {
								newSelectedObject.setOpenInNewTab (false);							
								processNormalLeftMouseClick (newSelectedObject);
							}
						}
					}
					catch (Exception ex) {
						showErrorForDetailSelection (newSelectedObject, ID, ex);
					}
					// The column name is cleared after every handled click, including one that
					// failed, so a later selection does not reuse a stale column.
					g_selectedColumnName = null;
					setFocus ();
				}
			}
		});
	}

	
	protected void hookListeners() {
		hookMouseAndKeyListenersForTableViewer();
		g_tableViewer.addSelectionChangedListener (new ISelectionChangedListener() {
			public void selectionChanged (SelectionChangedEvent event) {
				// On the plain table path, any selected row is opened in the current tab without
				// column handling.
				if (leftMousePressOK ()) {
					IModel detailedSelectedObject = null;
					try {	
						setTableViewerSelection ();
						detailedSelectedObject = getSelectedObjectInView ();					
						if (detailedSelectedObject!=null) {
							detailedSelectedObject.setOpenInNewTab (false);							
							processNormalLeftMouseClick (detailedSelectedObject);
						}
					}
					catch (Exception ex) {
						showErrorForDetailSelection (detailedSelectedObject, ID, ex);
					}
					setFocus ();
				}
			}
		});
	}
	
	
	private void hookContextMenu() {
		MenuManager menuMgr = new MenuManager("#PopupMenu");
		// Items are removed each time the menu shows, so fillContextMenu rebuilds them for the row
		// selected at that moment.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener (new IMenuListener() {
			public void menuAboutToShow (IMenuManager manager) {
				fillContextMenu (manager);
			}
		});
		Menu menu = menuMgr.createContextMenu (g_tableViewer.getControl());
		g_tableViewer.getControl().setMenu (menu);
		getSite().registerContextMenu (menuMgr, g_tableViewer);
	}
	
	
	private void contributeToActionBars() {
		IActionBars bars = getViewSite().getActionBars();
		fillLocalPullDown(bars.getMenuManager());
		fillLocalToolBar(bars.getToolBarManager());
	}

	
	private void fillLocalPullDown (IMenuManager manager) {
		manager.add (actionRefresh);
	}
	
	
	private void fillContextMenu (IMenuManager manager) {
		// The selection is read again here so the option list matches the row under the menu.
		setTableViewerSelection ();
		IModel detailedSelectedObject = getSelectedObjectInView ();					
		OptionListController.getOptionListFor (g_actionlist, manager, g_viewObject, detailedSelectedObject, null);
	}

	
	protected void fillLocalToolBar(IToolBarManager manager) {
		super.fillLocalToolBar(manager);
	}

	
	@Override
	protected void makeActions() {
		makeFrameLoadAction ();
		makeSortOrderActions ();
		// The favourites action is cleared after the frame-load and sort-order actions are made.
		actionFavourites = null;        		
		actionRefresh = new Action() {
			public void run() {
				try {	
					// The flag is set before each refresh and is not reset here.
					g_withFilterRefresh = true;
					refresh();
				} catch (Exception e) {					
					showErrorForAction (ID, actionRefresh, e);
				}
			} 
		};	
		actionRefresh.setText ("Refresh " + MdUtil.getViewName(ID));
		actionRefresh.setToolTipText ("Refresh " + MdUtil.getViewName(ID));
		actionRefresh.setImageDescriptor (MdPlugin.getImageDescriptor("icons/refresh.gif"));
	}

	
	public void setFocus() {
		g_tableViewer.getControl().setFocus();
	}


	@Override
	public void dispose( ) {
		super.dispose ();
		// After the part itself is disposed, the PropertiesEditor id is passed to the inherited
		// dispose along with this view's ID and session id.
		String[] ids = {"com.md.mdcms.editor.PropertiesEditor"};
		dispose (ID, g_viewObject.getSessionId(), ids);
	}
	
}
