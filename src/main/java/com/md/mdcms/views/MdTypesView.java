/*
 * Abstract base for list views of type records that adds Add, Copy and Transitions actions to a
 * table. makeActions builds the actions and fillActions registers them by key in g_actionlist. The
 * context menu passes that map and the selected row to OptionListController. Add and Copy each
 * prepare a model through a controller and show AddModelDialog; the list is refreshed only when
 * the dialog ends with OK and the model reports isOk. View state is saved and restored under
 * MdTypesView.ID, whatever id a subclass passes in.
 */
package com.md.mdcms.views;

import com.md.mdcms.controller.AddController;
import com.md.mdcms.controller.CopyController;
import com.md.mdcms.controller.OptionListController;
import com.md.mdcms.dialogs.AddModelDialog;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.StatusTransition;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;

public abstract class MdTypesView extends MdListView2 {
	public static final String ID = "com.md.mdcms.views.MdTaskTypesView";
			
	
    protected Action actionAdd;
    protected Action actionCopy;
	protected Action actionDelete;
	protected Action actionCustomFields;
    protected Action actionTransitions;
		
	
	public MdTypesView (String id) {
		super (id);
	}
	
	
	@Override
	public void init (IViewSite site) throws PartInitException {
		super.init(site);		
		
	}

	
	@Override
	public void init (IViewSite site, IMemento memento) throws PartInitException {
		// State is restored under MdTypesView.ID rather than the id given to the constructor, so
		// every subclass reads the same memento key.
		restoreViewState (memento, MdTypesView.ID);
		init (site);
	}


	@Override
	public void saveState (IMemento memento) {
		saveViewState (memento);
	}

	
	@Override
	protected void fillActions () {
		g_actionlist.put ("REFRESH", actionRefresh);
		g_actionlist.put ("ADD", actionAdd);
		g_actionlist.put ("COPY", actionCopy);
		g_actionlist.put ("DELETE", actionDelete);
		g_actionlist.put ("TRANSITION", actionTransitions);
	}

	
	protected void hookListeners() {
		hookMouseAndKeyListenersForTableViewer();
		g_tableViewer.addSelectionChangedListener (new ISelectionChangedListener() {
			public void selectionChanged (SelectionChangedEvent event) {
				IModel detailedSelectedObject = null;
				if (leftMousePressOK ()) {
					if (leftMousePressOK ()) {	
						try {	
							setTableViewerSelection ();
							detailedSelectedObject = getSelectedObjectInView ();					
							// A null selection is skipped, so only a row that was found is opened
							// in the current tab and gets the focus back.
							if (detailedSelectedObject!=null) {
								detailedSelectedObject.setOpenInNewTab (false);							
								processNormalLeftMouseClick (detailedSelectedObject);								
								setFocus ();
							}
						}
						catch (Exception ex) {
							showErrorForDetailSelection (detailedSelectedObject, ID, ex);
						}
					}
				}
			}
		});
	}

	
	protected void hookContextMenu() {
		MenuManager menuMgr = new MenuManager("#PopupMenu");
		// Items are removed each time the menu shows, so fillContextMenu rebuilds them for the
		// current selection.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener (new IMenuListener() {
			public void menuAboutToShow (IMenuManager manager) {
				fillContextMenu(manager);
			}
		});
		Menu menu = menuMgr.createContextMenu (g_tableViewer.getControl());
		g_tableViewer.getControl().setMenu (menu);
		getSite().registerContextMenu (menuMgr, g_tableViewer);
	}
	

	protected void contributeToActionBars() {
		IActionBars bars = getViewSite().getActionBars();
		fillLocalPullDown(bars.getMenuManager());
		fillLocalToolBar(bars.getToolBarManager());
	}

	
	private void fillLocalPullDown (IMenuManager manager) {
		manager.add (actionRefresh);
	}
	
	
	private void fillContextMenu (IMenuManager manager) {
		setTableViewerSelection ();
		IModel detailedSelectedObject = getSelectedObjectInView ();					
		OptionListController.getOptionListFor (g_actionlist, manager, g_viewObject, detailedSelectedObject, null);
	}

	
	protected void fillLocalToolBar(IToolBarManager manager) {
		super.fillLocalToolBar(manager);
	}

		
	@SuppressWarnings("rawtypes")
	@Override
	protected void makeActions() {
		// The base actions are made first; then favourites is cleared and the view/edit actions
		// are added before the type-specific ones.
		super.makeActions ();
		actionFavourites = null;
		makeViewEditActions ();		
		actionAdd = new Action() {
			public void run() {
                try {
                	// preAdd builds a new model from the view object and its class; a model that
                	// is not isOk ends the action before any dialog opens.
                	IModel model=AddController.preAdd (g_viewObject, g_viewObject.getClass());
                	if (!model.isOk())
                		return;
                	AddModelDialog amd = new AddModelDialog (g_parent.getShell(), model, "Add");		 
                    // The list is refreshed only when the dialog closes with OK and returns an
                    // isOk model; Cancel leaves the list unchanged.
                    if (amd.open() == Window.OK) { 
                    	model = amd.getModel();
                    	if (model.isOk())
                    		refresh ();
                    }
                }
                catch (Exception e) {
                	showErrorForAction (ID, actionAdd.getId(), e);
                }
            }
        };	
		actionCopy = new Action() {
			public void run() {
                try {
                	// Copy needs a selected row and does nothing without one.
                	IModel selectedObject = getSelectedObjectInView ();
                	if (selectedObject==null)
                		return;
                	// preCopy prepares the copy from the selected row, and a model that is not
                	// isOk stops the action before the dialog.
                	IModel model = CopyController.preCopy (selectedObject);
                	if (!model.isOk())
            			return;
                	AddModelDialog amd = new AddModelDialog (g_parent.getShell(), model, "Copy");		 
                    if (amd.open() == Window.OK) { 
                    	model = amd.getModel();
                    	if (model.isOk())
                    		refresh ();
                    }
                }
                catch (Exception e) {
                	showErrorForAction (ID, actionCopy.getId(), e);
                }
            }
        };	
		actionTransitions = new Action()
        {
            public void run()
            {
                try 
                {	
                	IModel detailedSelectedObject = getSelectedObjectInView ();					
        			// Opens the status transition table view for the selected type, and does
        			// nothing when no row is selected.
        			if ( detailedSelectedObject!=null ) {
        				prepareAndOpenTableView (StatusTransition.class,"com.md.mdcms.views.MdStatusTransitionsView","actionTransitions",detailedSelectedObject);
        			}
                }
                catch (Exception e) {
					showErrorForAction (ID, actionTransitions.getId(), e);
				}
            }
        };	
	
	}

	
	public void setFocus() {
		// Puts keyboard focus back on the table control.
		g_tableViewer.getControl().setFocus();
	}


	@Override
	public void dispose( ) {
		// Before super.dispose runs, the PropertiesEditor id is passed to the inherited dispose
		// with the trigger object's session id.
		String[] ids = {"com.md.mdcms.editor.PropertiesEditor"};
		dispose (ID, g_triggerObject.getSessionId(), ids);
		super.dispose ();
	}


}
