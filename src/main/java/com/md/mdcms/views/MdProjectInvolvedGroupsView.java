/*
 * Builds the project involved groups table view with refresh, add, copy and delete actions, which
 * are registered in g_actionlist and offered through the context menu and the global action
 * handlers. A left click on a row merges the view's fields into the selected object and passes it
 * to the normal click handling, unless its control field reads DONE. Add and copy open an
 * AddModelDialog on a model that the controllers prepare. Delete asks for confirmation, closes the
 * object's editors and refreshes. View state is kept in the memento, and disposal passes the
 * properties editor ID to the shared dispose routine.
 */
package com.md.mdcms.views;

import com.md.mdcms.MdPlugin;
import com.md.mdcms.controller.AddController;
import com.md.mdcms.controller.CopyController;
import com.md.mdcms.controller.DeleteController;
import com.md.mdcms.controller.EditorController;
import com.md.mdcms.controller.OptionListController;
import com.md.mdcms.dialogs.AddModelDialog;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.ProjectInvolvedGroup;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;

public class MdProjectInvolvedGroupsView extends MdListView2
{
	public static final String ID = "com.md.mdcms.views.MdProjectInvolvedGroupsView";
	
	/**
	 * These actions stay null until makeActions creates them.
	 */
	private Action actionAdd;
  private Action actionCopy;
	private Action actionDelete;
	
	/**
	 * Constructor
	 */
	public MdProjectInvolvedGroupsView()
	{
		super(ID);
    g_viewObject = new ProjectInvolvedGroup();
  }

	public void init(IViewSite site) throws PartInitException
	{
		super.init(site);
	}

  public void init(IViewSite site, IMemento memento) throws PartInitException
  {
    restoreViewState(memento, ID);
    init(site);
  }

  public void saveState(IMemento memento)
  {
    saveViewState(memento);
  }

  /**
	 * This is a callback that will allow us
	 * to create the viewer and initialize it.
	 */
	public void createPartControl(Composite parent)
	{
    createStandardViewHeader(parent, SWT.SINGLE);
    createStandardTableViewer(SWT.SINGLE, false);
		// hookContextMenu can run before makeActions because the menu is filled only when it
		// opens, and by then the actions exist.
		hookListeners();
		hookContextMenu();
		makeActions();
		fillActions();
		contributeToActionBars();
		setTableSelectionProvider();
	}

	/**
	 * Fill actions map.
	 * 
	 */
	protected void fillActions()
	{
 		// g_actionlist is handed to OptionListController.getOptionListFor each time the context
 		// menu is built.
 		g_actionlist.put("REFRESH", actionRefresh);
    
    g_actionlist.put("ADD", actionAdd);
		g_actionlist.put("COPY", actionCopy);
		g_actionlist.put("DELETE", actionDelete);
    fillGlobalActions(actionAdd, actionCopy, actionDelete, actionRefresh);
	}

	/**
   * Hook listeners
   * 
   */
  protected void hookListeners()
  {
    hookMouseAndKeyListenersForTableViewer();
		g_tableViewer.addSelectionChangedListener
		(
		  new ISelectionChangedListener()
		  {
				public void selectionChanged(SelectionChangedEvent event)
				{
          IModel selectedObject = null;

	        if (leftMousePressOK())
	        {
	          try
	          {
	            setTableViewerSelection();
				      selectedObject = getSelectedObjectInView();

				      if (selectedObject != null)
				      {
                // The view's fields are merged into the selected object before its control field
                // is checked and before it is handled.
                selectedObject.addUpdateFields(g_viewObject.getFields());

                // For rows whose control field reads DONE, the normal click handling is skipped. A
                // null control value throws here and the catch below reports it.
                if (!selectedObject.getControlFieldValue().equals("DONE"))
                {
				          selectedObject.setOpenInNewTab(false);
	                processNormalLeftMouseClick(selectedObject);  	            
				          setFocus();
                }
              }
            }
            catch (Exception ex)
            {
              showErrorForDetailSelection(selectedObject, ID, ex);	            
            }
          }
		    }
		  }
    );
  }

	/**
	 * Create context menu
	 */
	private void hookContextMenu()
	{
		MenuManager menuMgr = new MenuManager("#PopupMenu");
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener
		(
		  new IMenuListener()
			{
				public void menuAboutToShow(IMenuManager manager)
				{
					MdProjectInvolvedGroupsView.this.fillContextMenu(manager);
				}
			}
		);
		Menu menu = menuMgr.createContextMenu(g_tableViewer.getControl());
		g_tableViewer.getControl().setMenu(menu);
		getSite().registerContextMenu(menuMgr, g_tableViewer);
	}

	/**
	 * Contribute actions.
	 */
	private void contributeToActionBars()
	{
		// Only the refresh action goes into the pull-down menu; the toolbar is filled by the
		// parent class.
		IActionBars bars = getViewSite().getActionBars();
		fillLocalPullDown(bars.getMenuManager());
		fillLocalToolBar(bars.getToolBarManager());
	}

	/**
	 * Local pull down menu.
	 */
	private void fillLocalPullDown(IMenuManager manager)
	{
		manager.add(actionRefresh);
	}

	/**
	 * Context menu.
	 */
	private void fillContextMenu(IMenuManager manager)
	{	
    setTableViewerSelection();

		IModel selectedObject = getSelectedObjectInView();

    OptionListController.getOptionListFor(g_actionlist, manager, g_viewObject, selectedObject, null);
    
    // Delete is disabled when isFieldValue reports GTREQ for the selection; the other options stay
    // as OptionListController added them.
    if (selectedObject != null && selectedObject.isFieldValue("GTREQ"))
      disableAction(manager, actionDelete.getId());
  }

	/**
	 * Local tool bar.
	 */
	protected void fillLocalToolBar(IToolBarManager manager)
	{
		super.fillLocalToolBar(manager);
	}

  /**
	 * Make actions.
	 */
	protected void makeActions()
	{
    super.makeActions();
		makeSortOrderActions();
    // Drops any favourites action that super.makeActions created, so this view does not offer it.
    actionFavourites = null;
    makeViewEditActions();

    actionRefresh = new Action()
		{
			public void run()
	    {
	      try
	      {
          MdProjectInvolvedGroupsView.this.refresh();
	      }
	      catch (Exception e)
	      {
          MdProjectInvolvedGroupsView.this.showErrorForAction(ID, actionRefresh.getId(), e);
	      }
	    }
		};
    actionRefresh.setText("Refresh Project Involved Group View");
    actionRefresh.setToolTipText("Refresh Project Involved Group View");
    actionRefresh.setImageDescriptor(MdPlugin.getImageDescriptor("icons/refresh.gif"));

    actionAdd = new Action()
	  {
	    public void run()
	    {
        try
        {
          // preAdd prepares a new model from the view object and its class; a model that is not OK
          // ends the action before any dialog opens.
          IModel model = AddController.preAdd(g_viewObject, g_viewObject.getClass());
          AddModelDialog amd;

          if (!model.isOk())
            return;

          amd = new AddModelDialog(g_parent.getShell(), model, "Add");
          // The view is refreshed only when the dialog closes with OK and the dialog's latest
          // model is still OK.
          if (amd.open() == Dialog.OK)
          {
            model = amd.getModel(); // Get latest version of the model
            if (model.isOk())
              refresh();
          }
        }
	      catch (Exception e)
	      {
          showErrorForAction(ID, actionAdd.getId(), e);
	      }
	    }
	  };

	  actionCopy = new Action()
	  {
	    public void run()
	    {
        try
        {
          IModel selectedObject = getSelectedObjectInView();

          if (selectedObject == null)
            return;

          // The view's fields are merged into the selection before CopyController.preCopy builds
          // the copy model from it.
          selectedObject.addUpdateFields(g_viewObject.getFields());

          IModel model = CopyController.preCopy(selectedObject);
          AddModelDialog amd;

          if (!model.isOk())
            return;

          amd = new AddModelDialog(g_parent.getShell(), model, "Copy");
          if (amd.open() == Dialog.OK)
          {
            model = amd.getModel(); // Get latest version of the model
            if (model.isOk())
              refresh();
          }
        }
	      catch (Exception e)
	      {
          showErrorForAction(ID, actionCopy.getId(), e);
	      }
	    }
	  };

		actionDelete = new Action()
		{
			public void run()
			{
        try
        {
          IModel selectedObject = getSelectedObjectInView();

          if (selectedObject == null)
            return;

          selectedObject.addUpdateFields(g_viewObject.getFields());

          // preDelete runs before the confirmation prompt, and a result that is not OK ends the
          // action without asking.
          DeleteController.preDelete(selectedObject);
          if (!selectedObject.isOk())
            return;

          if (MessageDialog.openConfirm(g_tableViewer.getControl().getShell(), "Delete confirmation", "Are you sure you want to remove project involved group " + selectedObject.toString() + "?"))
          {
            // Once the delete is posted and succeeds, EditorController gets CLOSE for the object
            // and the table is refreshed.
            DeleteController.postDeleteNew(selectedObject);

            if (selectedObject.isOk())
            {
              EditorController.editorRefresh(selectedObject, "CLOSE");
              refresh();
            }
          }
        }
				catch (Exception e)
        {
          showErrorForAction(ID, actionDelete.getId(), e);
				}
			}
		};
	}

	/**
	 * Called after a row is handled, so keyboard focus returns to the table.
	 */
	public void setFocus()
	{
		g_tableViewer.getControl().setFocus();
	}

	public void dispose()
	{
    String[] ids = {
                     "com.md.mdcms.editor.PropertiesEditor"
                   };
    // Hands the properties editor ID and the trigger object's session ID to dispose before the
    // parent disposal. g_triggerObject must be set by then, or getSessionId throws.
    dispose(ID, g_triggerObject.getSessionId(), ids);
    
    super.dispose();
	}
}
