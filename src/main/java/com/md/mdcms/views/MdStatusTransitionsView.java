/*
 * Lists status transitions with a filter area and opens the transition selection view for a row
 * when its from-status or to-status cell is clicked. createPartControl builds the filter from a
 * FilterModel of the view object, then the table, listeners and actions. The selection listener
 * looks up "STRFLST" and "STRTLST" in g_actionlist, which fillActions fills later in
 * createPartControl, before any user selection can arrive. Both actions wrap the selected row and
 * the view object's fields in a StatusTransitionSelection and pass "FROM" or "TO" as the function.
 */
package com.md.mdcms.views;

import com.md.mdcms.MdPlugin;
import com.md.mdcms.controller.OptionListController;
import com.md.mdcms.dialogs.listener.TextModifyAdapterDialog;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.MdMessage;
import com.md.mdcms.model.Model;
import com.md.mdcms.model.StatusTransition;
import com.md.mdcms.model.StatusTransitionSelection;
import com.md.mdcms.views.provider.MdStatusTransitionsEditingSupport;
import com.md.mdcms.views.provider.MdStatusTransitionsViewLabelProvider;

import java.util.HashMap;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;

public class MdStatusTransitionsView extends MdFilterListView {

	public static Logger LOG = LogManager
		  .getLogger(MdStatusTransitionsView.class);

  public static final String ID = "com.md.mdcms.views.MdStatusTransitionsView";

  /**
   * These fields, like g_allSelectFieldList and g_selectFieldList below, hide the inherited base
   * view fields of the same name. Base class code therefore reads its own copies, not the values
   * the constructor assigns here.
   */
  protected Class g_editingSupportClass;

  protected Class[] g_editingSupportConstrArgs3;

  protected Class[] g_editingSupportConstrArgs5;

  /**
   * Seeds the filter part with the view object's fields and session id, plus an extra ACTIVE field
   * whose value is "true".
   */
  private class FilterModel extends Model {
		private static final long serialVersionUID = 1L;

		public FilterModel(IModel sourceModel){	
  		fieldMapping = new HashMap<>();
  		setFields(sourceModel.getFields());
  		getFields().put("ACTIVE", new Field("ACTIVE", "true", false));
  		setSessionId(sourceModel.getSessionId());
  	}
  }

	private Action actionFrom;
	private Action actionTo;

  protected TextModifyAdapterDialog g_textModifyAdapter;

	protected List<String> g_allSelectFieldList;
	protected List<String> g_selectFieldList;

  public MdStatusTransitionsView() {

    super(ID);
    g_viewObject = new StatusTransition();
		g_allSelectFieldList = StatusTransition.allSelectFieldList;
		g_selectFieldList = StatusTransition.selectFieldList;

		g_editingSupportClass = MdStatusTransitionsEditingSupport.class;

    g_editingSupportConstrArgs3 = new Class[3];
    g_editingSupportConstrArgs3[0] = TableViewer.class;
    g_editingSupportConstrArgs3[1] = int.class;
    g_editingSupportConstrArgs3[2] = MdStatusTransitionsView.class;
    g_editingSupportConstrArgs5 = new Class[5];
    g_editingSupportConstrArgs5[0] = boolean.class;
    g_editingSupportConstrArgs5[1] = TableViewer.class;
    g_editingSupportConstrArgs5[2] = String.class;
    g_editingSupportConstrArgs5[3] = int.class;
    g_editingSupportConstrArgs5[4] = MdStatusTransitionsView.class;		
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

  @Override
  public void createPartControl(Composite parent) {

    createStandardViewHeader(parent, 4);

    createFilterPart(new FilterModel(g_viewObject));
    
    g_tableLabelProvider = new MdStatusTransitionsViewLabelProvider(
        g_triggerObject.getSessionId());
    
    createStandardTableViewer(4, true);

    hookListeners();
    
    makeActions();
    fillActions();
    hookContextMenu();
    contributeToActionBars();
    getSite().setSelectionProvider(g_tableViewer);
  }

  protected void hookListeners() {

    hookMouseAndKeyListenersForTableViewer();

    g_tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {

      public void selectionChanged(SelectionChangedEvent event) {

        IModel selectedObject = null;
        // Only a press accepted by leftMousePressOK acts. A selection in column MDFSTS runs the
        // from action and one in MDTGTS the to action, compared ignoring case; other columns only
        // take focus.
        if (leftMousePressOK()) {
          try {
            setTableViewerSelection();
            selectedObject = getSelectedObjectInView();

            if (selectedObject != null) {
              if (g_selectedColumnName != null) {
                if (g_selectedColumnName.equalsIgnoreCase("MDFSTS")) {
                  ((Action) g_actionlist.get("STRFLST")).run();
                } else if (g_selectedColumnName.equalsIgnoreCase("MDTGTS")) {
                  ((Action) g_actionlist.get("STRTLST")).run();
                }
              }
              setFocus();
            }
          } catch (Exception ex) {
            // selectedObject is still null here if the failure came before getSelectedObjectInView
            // returned.
            showErrorForDetailSelection(selectedObject, ID, ex);
          }
        }
        // the selected column is only valid for the current mouse press
        g_selectedColumnName = null;
      }
    });
  }

  /**
   * context menu Initiates the context menu with the menu the list viewer.
   */
  private void hookContextMenu() {

    MenuManager menuMgr = new MenuManager("#PopupMenu");
    // The menu is emptied on each opening, so the anonymous listener rebuilds it from g_actionlist
    // for the row selected at that moment.
    menuMgr.setRemoveAllWhenShown(true);

    menuMgr.addMenuListener(new IMenuListener() {
      public void menuAboutToShow(IMenuManager manager) {

        MdStatusTransitionsView.this.fillContextMenu(manager);
      }
    });

    Menu menu = menuMgr.createContextMenu(g_tableViewer.getControl());
    g_tableViewer.getControl().setMenu(menu);
    getSite().registerContextMenu(menuMgr, g_tableViewer);
  }

  /**
   * Dynamically fill window menue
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
   * show context menu (right click)
   * 
   * @param manager
   */
  private void fillContextMenu(IMenuManager manager) {

    // Syncs the viewer selection first so the option list is built for the current row.
    setTableViewerSelection();
    OptionListController.getOptionListFor(g_actionlist, manager, g_viewObject,
        getSelectedObjectInView(), null);
  }

  @Override
  protected void fillLocalToolBar(IToolBarManager manager) {
    // add here the desired MdActions
    super.fillLocalToolBar(manager);
  }

  @Override
  protected void makeActions() {

    makeFrameLoadAction();
    
		{		
			actionRefresh = new Action() {
				@Override
				public void run() {
			    // Refresh runs under a busy cursor, and an exception becomes an MdMessage for this
			    // session instead of leaving the action.
			    BusyIndicator.showWhile(Display.getDefault(), new Runnable() {
		        @Override
		        public void run() {
		        	try {
		        		MdStatusTransitionsView.this.refresh();
		        	} catch (Exception e) {
		        		new MdMessage(g_sessionId, Integer.valueOf(30), 
		        				"com.md.mdcms.views.MdStatusTransitionsView.refresh", 
		        				e, true); 
		        	}
		        }
			    });
				}
			};
			actionRefresh.setText("REFRESH");
			actionRefresh.setToolTipText("REFRESH");
			actionRefresh.setImageDescriptor(MdPlugin.getImageDescriptor("icons/refresh.gif"));
		}

			actionFrom = new Action() {
		    @Override
		    public void run() {
		    	try {
		    		// The selected row becomes the model of a new StatusTransitionSelection, and
		    		// the list's own fields are added before the selection view opens with
		    		// function "FROM".
		    		IModel selectedObject = getSelectedObjectInView();
		    		IModel workObject = new StatusTransitionSelection();
		    		workObject.setModel(selectedObject);
		    		workObject.putFieldsFrom(g_viewObject); 
		    		prepareAndOpenTableViewWithFunctionAction(StatusTransitionSelection.class,
		    				"com.md.mdcms.views.MdStatusTransitionsSelectionView", "actionFrom",
		    				workObject, null, "FROM");  
		    	} catch (Exception e) {
		    		// Failures are reported against this view's ID and the action's id rather than
		    		// thrown.
		    		showErrorForAction(ID, actionFrom.getId(), e); 
		    	}
		    }
			};

			actionTo = new Action() {
		    @Override
		    public void run() {
		    	try {
		    		IModel selectedObject = getSelectedObjectInView();
		    		IModel workObject = new StatusTransitionSelection();
		    		workObject.setModel(selectedObject);
		    		workObject.putFieldsFrom(g_viewObject); 
		    		// The selection view opens only when a row is selected; with none, nothing
		    		// happens.
		    		if (selectedObject != null) {
		    			prepareAndOpenTableViewWithFunctionAction(StatusTransitionSelection.class,
		    					"com.md.mdcms.views.MdStatusTransitionsSelectionView", 
		    					"actionTo", workObject, null, "TO");  
		    		}
		    	} catch (Exception e) {
		    		showErrorForAction(ID, actionTo.getId(), e); 
		    	}
		    }
			};

  }

  @Override
  protected void fillActions() {

    g_actionlist.put("REFRESH", actionRefresh); // for frame load
    // These keys are the ones the selection listener looks up for MDFSTS and MDTGTS clicks, so
    // they must stay in step with it.
    g_actionlist.put("STRFLST", actionFrom);
    g_actionlist.put("STRTLST", actionTo);

  }
}
