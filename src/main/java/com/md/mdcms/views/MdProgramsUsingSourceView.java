/*
 * Builds the tree view of programs that use a source, with a header, a filter area over a
 * FilterModel copy of the view object, a tooltip-enabled tree viewer with favourites listeners, a
 * context menu, action bars and option lists. View state is saved to and restored from the
 * memento.
 */
package com.md.mdcms.views;

import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Model;
import com.md.mdcms.model.ProgramUsingSource;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;

public class MdProgramsUsingSourceView extends MdXrefObjectTreeViews
{
	public static final String ID = "com.md.mdcms.views.MdProgramsUsingSourceView";
	
	/**
	 * Constructor
	 */
	public MdProgramsUsingSourceView()
	{
		super(ID);
    g_viewObject = new ProgramUsingSource();
  }

	public void init(IViewSite site) throws PartInitException
	{
    super.init(site);
	}

  public void init(IViewSite site, IMemento memento) throws PartInitException
  {
    // Restoring from the memento before init(site) puts the saved state in place before super.init
    // runs.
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
    createFilterPart(new FilterModel(g_viewObject));
		createStandardTreeViewerTooltip(SWT.SINGLE, true, false);
		// Column tooltips show only once ColumnViewerToolTipSupport is enabled on the tree viewer.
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
   * Hook the mouse and key listeners
   * 
   */
  protected void hookListeners()
  {
    // Hooks the mouse and key listeners plus a selection listener that only checks
    // leftMousePressOK; no row action follows.
    hookMouseAndKeyListenersForTreeViewer();
	  g_treeViewer.addSelectionChangedListener
		(
			new ISelectionChangedListener()
			{
				public void selectionChanged(SelectionChangedEvent event)
				{
          IModel selectedObject = null;

          if (!leftMousePressOK())
            return;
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
		// The menu is emptied before each showing, so fillContextMenu fills it again every time it
		// opens.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener
		(
		  new IMenuListener()
			{
				public void menuAboutToShow(IMenuManager manager)
				{
          MdProgramsUsingSourceView.this.fillContextMenu(manager);
        }
			}
		);
		Menu menu = menuMgr.createContextMenu(g_treeViewer.getControl());
		g_treeViewer.getControl().setMenu(menu);
		getSite().registerContextMenu(menuMgr, g_treeViewer);
	}

  /**
   * Filter model that holds the source model's fields and session ID, with a map from view field
   * names to one-element lists of filter field names, for example MDAGP to FAGP.
   */
  private class FilterModel extends Model
	{
		private static final long serialVersionUID = 1L; // to satisfy eclipse compiler
    
    /**
  	 * Constructor.
  	 */
  	public FilterModel(IModel sourceModel)
  	{
  	  super();
			
  	  fieldMapping = new HashMap<String, List<String>>();
  	  
  	  fieldMapping.put("MDAGP", Arrays.asList("FAGP"));
  	  fieldMapping.put("MDLVL", Arrays.asList("FLVL"));
  	  fieldMapping.put("MDOBJT", Arrays.asList("FOBJT"));
  	  fieldMapping.put("USRATR", Arrays.asList("FOBJA"));

  	  this.setFields(sourceModel.getFields());
  	  this.setSessionId(sourceModel.getSessionId());
		}

		/**
  	 * Update fields for CA.
  	 *
  	 */
		public void prepareForCA(String fieldName)
  	{
			if (fieldName.equals("FOBJL"))
	  		this.putField("LIBNAM", this.getFieldValue(fieldName));

			if (fieldName.equals("FOBJT"))
	  		this.putField("XREF", "true");

			if (fieldName.equals("FOBJA"))
	  		this.putField("USRATR", this.getFieldValue(fieldName));
  	}

		/**
  	 * Restore fields after CA.
  	 *
  	 */
		public void switchBackAfterCA(String fieldName)
  	{
			if (fieldName.equals("FOBJL"))
        this.removeField("LIBNAM");

			if (fieldName.equals("FOBJT"))
	  		this.removeField("XREF");

			if (fieldName.equals("FOBJA"))
	  		this.removeFields("USRATR");
  	}
	}
}
