/*
 * Shows field search results in an Eclipse tree view backed by a FieldSearch model;
 * createPartControl builds the header, filter, tree, listeners, actions and context menu in that
 * order. When a non-header node is left-clicked, the handler runs the action registered for the
 * clicked column if there is one. Otherwise it tags the node with user type *FILE and, if
 * doLibgetRoutine succeeds, opens it in the current tab. The view action asks FileController for
 * source file information for each selected element and shows the messages returned.
 */
package com.md.mdcms.views;

import com.md.mdcms.controller.FileController;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.FieldSearch;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.MdXREFObjectHeader;
import com.md.mdcms.model.Model;
import com.md.mdcms.model.Operation;
import com.md.mdcms.model.SourceFileInfo;

import java.util.Arrays;
import java.util.HashMap;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;

/**
 * Eclipse view showing the results of a field search in a tree.
 * 
 * @see MdXrefObjectTreeViews
 */
public class MdFieldSearchView extends MdXrefObjectTreeViews
{
  /**
   * Passed to the base constructor and used as the key when saved view state is read back.
   */
  public final static String ID = "com.md.mdcms.views.MdFieldSearchView";

  public MdFieldSearchView()
  {
    super(ID);
    // Shared model: FilterModel copies its fields and session id, and the rest of the view reads
    // it as g_viewObject.
    g_viewObject = new FieldSearch();
  }

  public void init(IViewSite site) throws PartInitException
  {
    super.init(site);
  }

  /**
   * {@inheritDoc}
   * 
   * @see org.eclipse.ui.part.ViewPart#init(org.eclipse.ui.IViewSite, org.eclipse.ui.IMemento)
   */
  public void init(IViewSite site, IMemento memento) throws PartInitException
  {
    // Saved state is read back under this view's ID before the site is initialised; saveState
    // writes it back through saveViewState.
    restoreViewState(memento, MdFieldSearchView.ID);
    init(site);
  }

  /**
   * {@inheritDoc}
   * 
   * @see org.eclipse.ui.part.ViewPart#saveState(org.eclipse.ui.IMemento)
   */
  public void saveState(IMemento memento)
  {
    saveViewState(memento);
  }

  /**
   * {@inheritDoc}
   * 
   * @see com.md.mdcms.views.MdXrefObjectTreeViews#createPartControl(org.eclipse.swt.widgets.Composite)
   */
  @Override
  public void createPartControl(Composite parent)
  {
    // Here we add the treeviewer to our view!
    createStandardViewHeader(parent, 4);
    // The filter part gets a FilterModel built from the view object, so filter fields are linked
    // to the tree's column names.
    createFilterPart(new FilterModel(g_viewObject));
    // The tree viewer has to exist here, because tooltip support and the listener hook below both
    // use g_treeViewer.
    createStandardTreeViewerTooltip(4, true, false);
    ColumnViewerToolTipSupport.enableFor(g_treeViewer);
    // Selection handling is wired through hookTreeListenersFavourites, which behaves the same as
    // hookListeners.
    hookTreeListenersFavourites();

    // Actions are created before fillActions and the context menu use them.
    makeActions();
    fillActions();
    hookContextMenu();
    contributeToActionBars();
    setTreeSelectionProvider();
    fetchOptionLists();
  }

  /**
   * {@inheritDoc}
   * 
   * @see com.md.mdcms.views.MdXrefObjectTreeViews#hookListeners()
   */
  protected void hookListeners()
  {
    hookMouseAndKeyListenersForTreeViewer();
    g_treeViewer.addSelectionChangedListener(new ISelectionChangedListener() {
      public void selectionChanged(final SelectionChangedEvent event)
      {
        IModel selectedObject = null;
        // Only a left press acts on the selection; in all other cases the handler only clears the
        // column name and refocuses the view.
        if ( leftMousePressOK() )
        {
          try
          {
            setTreeViewerSelection();
            selectedObject = getSelectedObjectInView();
            if ( selectedObject != null )
            {
              // Header nodes are grouping rows and are never opened.
              if ( !(selectedObject instanceof MdXREFObjectHeader) )
              {
                Object actionObject = null;
                if ( g_selectedColumnName != null )
                {
                  // g_selectedColumnName holds the column that was clicked. If that column has an
                  // IAction in g_actionlist, the action runs instead of the normal open.
                  actionObject = g_actionlist.get(g_selectedColumnName);
                }
                if ( actionObject != null && actionObject instanceof IAction )
                {
                  IAction action = (IAction) actionObject;
                  action.run();
                }
                else
                {
                  // The node is marked as a *FILE user type before the library lookup, which
                  // receives it.
                  selectedObject.putField(new Field("USRTYP", "*FILE"));
                  // The node opens only when doLibgetRoutine returns true, and
                  // setOpenInNewTab(false) reuses the current tab.
                  if ( doLibgetRoutine(selectedObject) )
                  {
                    selectedObject.setOpenInNewTab(false);
                    processNormalLeftMouseClick(selectedObject);
                  }
                }
              }
            }
          }
          catch (final Exception ex)
          {
            // selectedObject may still be null here if the failure happened before the selection
            // was read.
            showErrorForDetailSelection(selectedObject, g_currentViewId, ex);
          }
        }
        // Cleared on every selection, so a later click without a column hit cannot reuse a stale
        // column action.
        g_selectedColumnName = null;
        setFocus();
      }
    });
  }

  @Override
  protected void hookTreeListenersFavourites()
  {
    hookMouseAndKeyListenersForTreeViewer();
    g_treeViewer.addSelectionChangedListener(new ISelectionChangedListener() {
      public void selectionChanged(final SelectionChangedEvent event)
      {
        IModel selectedObject = null;
        if ( leftMousePressOK() )
        {
          try
          {
            setTreeViewerSelection();
            selectedObject = getSelectedObjectInView();
            if ( selectedObject != null )
            {
              if ( !(selectedObject instanceof MdXREFObjectHeader) )
              {
                if ( !(selectedObject instanceof MdXREFObjectHeader) )
                {
                  Object actionObject = null;
                  if ( g_selectedColumnName != null )
                  {
                    actionObject = g_actionlist.get(g_selectedColumnName);
                  }
                  if ( actionObject != null && actionObject instanceof IAction )
                  {
                    IAction action = (IAction) actionObject;
                    action.run();
                  }
                  else
                  {
                    selectedObject.putField(new Field("USRTYP", "*FILE"));
                    if ( doLibgetRoutine(selectedObject) )
                    {
                      selectedObject.setOpenInNewTab(false);
                      processNormalLeftMouseClick(selectedObject);
                    }
                  }
                }
              }
            }
          }
          catch (final Exception ex)
          {
            showErrorForDetailSelection(selectedObject, g_currentViewId, ex);
          }
        }
        g_selectedColumnName = null;
        setFocus();
      }
    });
  }

  @Override
  protected void makeActions()
  {
    super.makeActions();

    // Replaces the actionView created by super.makeActions.
    actionView = new Action()
    {
      public void run()
      {
        try
        {
          // Each selected element is cast to IModel and handled separately.
          for ( Object element : g_selectedObjectsInView )
          {
            IModel objectToUse = (IModel) element;
            objectToUse.putField(new Field("USRTYP", "*FILE"));
            IModel inModel = new SourceFileInfo();
            inModel.setModel(objectToUse);
            // The field mapping of a fresh SourceFileInfo is copied into inModel, so the request
            // uses that mapping.
            inModel.getFieldMapping().putAll(new SourceFileInfo().getFieldMapping());
            // Messages are shown once for each element. An exception stops the loop, so any
            // remaining elements are skipped and the error is reported once.
            Operation op = FileController.getFileSourceInformation(inModel);
            op.showMessages();
          }
        }
        catch (final Exception ex)
        {
          showErrorForAction(MdBasicListView.class.getName(), actionView.getId(), ex);
        }
      }
    };

  }

  private void hookContextMenu()
  {
    MenuManager menuMgr = new MenuManager("#PopupMenu");
    // The menu is emptied and refilled by fillContextMenu each time it opens, so its entries
    // follow the current selection.
    menuMgr.setRemoveAllWhenShown(true);
    menuMgr.addMenuListener(new IMenuListener() {
      public void menuAboutToShow(IMenuManager manager)
      {
        fillContextMenu(manager);
        setFocus();
      }
    });
    Menu menu = menuMgr.createContextMenu(g_treeViewer.getControl());
    g_treeViewer.getControl().setMenu(menu);
    // Registering the menu with the site lets other contributions add entries to it.
    getSite().registerContextMenu(menuMgr, g_treeViewer);
  }

  /**
   * Links each filter field to a one-element list of column names, for example MDAGP to FAGP.
   */
  private class FilterModel extends Model {
    private static final long serialVersionUID = 1L;

    public FilterModel(IModel sourceModel)
    {
      fieldMapping = new HashMap<>();
      fieldMapping.put("MDAGP", Arrays.asList(new String[] { "FAGP" }));
      fieldMapping.put("MDLVL", Arrays.asList(new String[] { "FLVL" }));
      fieldMapping.put("MDOBJT", Arrays.asList(new String[] { "FOBJT" }));
      fieldMapping.put("USRATR", Arrays.asList(new String[] { "FOBJA" }));
      // Shares the view model's fields and session id, so filtering uses the same session.
      setFields(sourceModel.getFields());
      setSessionId(sourceModel.getSessionId());
    }

  }
}
