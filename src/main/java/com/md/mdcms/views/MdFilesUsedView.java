/*
 * Shows file usage as a tree with column tooltips, on top of the shared cross-reference tree view.
 * The constructor sets the view id, turns the tooltip flag on and makes a FilesUsed object the
 * view model. createPartControl builds the header, filter area and tree, then wires listeners,
 * actions, menus and the selection provider, and last fetches option lists. A private filter model
 * links filter field names to the view's fields and adds or drops helper fields around the CA
 * step.
 */
package com.md.mdcms.views;

import com.md.mdcms.model.FilesUsed;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Model;

import java.util.Arrays;
import java.util.HashMap;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;

/**
 * extends {@link MdXrefObjectTreeViews} for displaying file usage
 *
 */
public class MdFilesUsedView extends MdXrefObjectTreeViews 
{
  public final static String ID = "com.md.mdcms.views.MdFilesUsedView";
  protected Action actionRequestObjects;
  
  /**
   * constructs the {@link MdFilesUsedView} for displaying file usage with a tooltip
   */
  public MdFilesUsedView()
  {
    super(ID);
    g_tooltip = true;
    g_viewObject = new FilesUsed();
  }
  
  
  /* (non-Javadoc)
   * @see org.eclipse.ui.part.ViewPart#init(org.eclipse.ui.IViewSite)
   */
  @Override
  public void init(IViewSite site) throws PartInitException 
  {
    super.init(site);
  }

  /* (non-Javadoc)
   * @see com.md.mdcms.views.MdXrefView#init(org.eclipse.ui.IViewSite, org.eclipse.ui.IMemento)
   */
  @Override
  public void init(IViewSite site, IMemento memento) throws PartInitException 
  {
    // Saved state is restored before init(site) runs, so the base class starts with the view's
    // stored settings.
    restoreViewState(memento,ID);
    init(site);
  }

  /* (non-Javadoc)
   * @see com.md.mdcms.views.MdXrefView#saveState(org.eclipse.ui.IMemento)
   */
  @Override
  public void saveState(IMemento memento) 
  {
    saveViewState(memento);
  }
  
  /* (non-Javadoc)
   * @see org.eclipse.ui.part.WorkbenchPart#createPartControl(org.eclipse.swt.widgets.Composite)
   */
  @Override
  public void createPartControl(Composite parent) 
  {
    createStandardViewHeader(parent,4);
    createFilterPart(new FilterModel(g_viewObject));
    createStandardTreeViewerTooltip(4, true, false);
    // JFace shows tooltips only for cells whose label provider supplies tooltip text; without this
    // call none appear.
    ColumnViewerToolTipSupport.enableFor(g_treeViewer);
    
    hookTreeListenersFavourites();
    makeActions();
    hookContextMenu();
    contributeToActionBars();
    fillActions();
    setTreeSelectionProvider();
    fetchOptionLists();
  }


  /**
   * hooks the context menu
   */
  private void hookContextMenu() 
  {
    MenuManager menuMgr = new MenuManager("#PopupMenu");
    // The menu is emptied before each showing, so fillContextMenu rebuilds it from the current
    // selection every time.
    menuMgr.setRemoveAllWhenShown(true);
    menuMgr.addMenuListener(new IMenuListener() 
    {
      public void menuAboutToShow(IMenuManager manager) 
      {
        fillContextMenu(manager);
      }
    });
    Menu menu = menuMgr.createContextMenu(g_treeViewer.getControl());
    g_treeViewer.getControl().setMenu(menu);
    // Registering with the site lets contributions from other plug-ins be added to this popup
    // menu.
    getSite().registerContextMenu(menuMgr, g_treeViewer);
  }

  private class FilterModel extends Model
  {
    private static final long serialVersionUID = 1L;
    
    public FilterModel(IModel sourceModel)
    {
      super();
      // Each key is linked to a one-element list of field names, for example MDOBJT to FOBJT.
      fieldMapping = new HashMap<>();
      fieldMapping.put("MDAGP",Arrays.asList(new String[] {"FAGP"}));
      fieldMapping.put("MDLVL",Arrays.asList(new String[] {"FLVL"}));
      fieldMapping.put("MDOBJT",Arrays.asList(new String[] {"FOBJT"}));
      fieldMapping.put("USRATR",Arrays.asList(new String[] {"FOBJA"}));
      // The filter works on the source model's current field values and under the same session id.
      setFields(sourceModel.getFields());
      setSessionId(sourceModel.getSessionId());
    }
    
    @Override
    public void prepareForCA(String field)
    {
      // Depending on which field is handled, a helper field is set: LIBNAM gets the FOBJL value,
      // XREF is set to "true" for FOBJT, and USRATR gets the FOBJA value.
      if (field.equals("FOBJL")) putField("LIBNAM",getFieldValue(field));
      if (field.equals("FOBJT")) putField("XREF","true");
      if (field.equals("FOBJA")) putField("USRATR",getFieldValue(field));
    }
    
    @Override
    public void switchBackAfterCA(String field)
    {
      // Drops the helper fields that prepareForCA added for the same field name.
      if (field.equals("FOBJL")) removeField("LIBNAM");
      if (field.equals("FOBJT")) removeField("XREF");
      if (field.equals("FOBJA")) removeFields("USRATR");
    }
  }

}
