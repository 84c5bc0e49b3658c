/*
 * Lists, in a table backed by FieldsInFile, the files that use each field in the cross-reference
 * data. createPartControl uses g_tooltip to choose between a tooltip-enabled table with
 * hookListenersTooltip and a plain table with hookListeners. In tooltip mode, a left click runs
 * the action that doSelectColumnNameHandling returns for the clicked column. FilterModel links
 * filter fields to columns and, around a column action, adds the fields that action reads and then
 * removes them.
 */
package com.md.mdcms.views;

import com.md.mdcms.model.FieldsInFile;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Model;

import java.util.Arrays;
import java.util.HashMap;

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
 * For each field distributed in the xref data get information about the files using this field.
 * 
 * @see FieldsInFile
 * 
 * @see com.md.mdcms.views.MdXrefObjectTableViews
 */
public class MdFieldsInFileView extends MdXrefObjectTableViews
{
  /**
   * Used by the base constructor and as the key for saved state.
   */
  public static final String ID = "com.md.mdcms.views.MdFieldsInFileView";

  public MdFieldsInFileView()
  {
    super(ID);
    g_viewObject = new FieldsInFile();
  }

  public void init(IViewSite site) throws PartInitException
  {
    super.init(site);
  }

  public void init(IViewSite site, IMemento memento) throws PartInitException
  {
    // State is restored under this view's ID before the site is initialised.
    restoreViewState(memento, MdFieldsInFileView.ID);
    init(site);
  }

  public void saveState(IMemento memento)
  {
    saveViewState(memento);
  }

  /**
   * This is a callback that will allow us to create the viewer and initialize it.
   */
  public void createPartControl(Composite parent)
  {
    createStandardViewHeader(parent, 4);
    createFilterPart(new FilterModel(g_viewObject));
    // The flag chooses both the viewer variant and the listener that matches it.
    if ( g_tooltip )
    {
      createStandardTableViewerTooltip(4, false, true);
      ColumnViewerToolTipSupport.enableFor(g_tableViewer);
      hookListenersTooltip();
    }
    else
    {
      createStandardTableViewer(4, false, true);
      hookListeners();
    }
    makeActions();
    fillActions();
    hookContextMenu();
    contributeToActionBars();
    setTableSelectionProvider();
    fetchOptionLists();
  }

  /**
   * {@inheritDoc}
   * 
   * @see com.md.mdcms.views.MdXrefObjectTableViews#hookListeners()
   */
  protected void hookListeners()
  {
    hookMouseAndKeyListenersForTableViewer();
    g_tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
      public void selectionChanged(final SelectionChangedEvent event)
      {
        IModel selectedObject = null;
        // Plain-table selections only pass through leftMousePressOK, and no action or open step
        // follows.
        leftMousePressOK();
      }
    });
  }

  protected void hookListenersTooltip()
  {
    hookMouseAndKeyListenersForTableViewer();
    g_tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
      public void selectionChanged(final SelectionChangedEvent event)
      {
        IModel selectedObject = null;
        if ( leftMousePressOK() )
        {
          try
          {
            setTableViewerSelection();
            selectedObject = getSelectedObjectInView();
            boolean doNormalLeftMouseClick = true;
            Object actionObject = null;
            if ( selectedObject != null )
            {
              // Returns the action linked to the clicked column for this row, or null when the
              // click has no column action.
              actionObject = doSelectColumnNameHandling(selectedObject);
            }
            if ( actionObject != null )
            {
              doNormalLeftMouseClick = false;
              // A non-null result is cast to IAction before it runs.
              IAction action = (IAction) actionObject;
              action.run();
            }
          }
          catch (final Exception ex)
          {
            // Errors are reported under this view's ID, with the selected row if it was read.
            showErrorForDetailSelection(selectedObject, MdFieldsInFileView.ID, ex);
          }
          // The column name and focus are reset only after a left press.
          g_selectedColumnName = null;
          setFocus();
        }
      }

    });
  }

  private void hookContextMenu()
  {
    MenuManager menuMgr = new MenuManager("#PopupMenu");
    // The menu is rebuilt by fillContextMenu each time it opens.
    menuMgr.setRemoveAllWhenShown(true);
    menuMgr.addMenuListener(new IMenuListener() {
      public void menuAboutToShow(IMenuManager manager)
      {
        fillContextMenu(manager);
      }
    });
    Menu menu = menuMgr.createContextMenu(g_tableViewer.getControl());
    g_tableViewer.getControl().setMenu(menu);
    getSite().registerContextMenu(menuMgr, g_tableViewer);
  }

  private class FilterModel extends Model {
    private static final long serialVersionUID = 1L;

    public FilterModel(IModel sourceModel)
    {
      fieldMapping = new HashMap<>();
      fieldMapping.put("MDAGP", Arrays.asList(new String[] { "FAGP" }));
      fieldMapping.put("MDLVL", Arrays.asList(new String[] { "FLVL" }));
      fieldMapping.put("MDOBJT", Arrays.asList(new String[] { "FOBJT" }));
      fieldMapping.put("USRATR", Arrays.asList(new String[] { "FOBJA" }));
      setFields(sourceModel.getFields());
      setSessionId(sourceModel.getSessionId());
    }

    @Override
    public void prepareForCA(String columnName)
    {
      if ( columnName.equals("FOBJL") )
      {
        putField("LIBNAM", getFieldValue(columnName));
      }
      if ( columnName.equals("FOBJT") )
      {
        putField("XREF", "true");
      }
      if ( columnName.equals("FOBJA") )
      {
        putField("USRATR", getFieldValue(columnName));
      }
    }

    @Override
    public void switchBackAfterCA(String columnName)
    {
      if ( columnName.equals("FOBJL") )
      {
        removeField("LIBNAM");
      }
      if ( columnName.equals("FOBJT") )
      {
        removeField("XREF");
      }
      if ( columnName.equals("FOBJA") )
      {
        removeFields("USRATR");
      }

    }
  }
}
