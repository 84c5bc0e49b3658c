/*
 * Builds the procedure table view with a header, a filter area backed by a FilterModel copy of the
 * view object, a table viewer with listeners, a context menu and action bars, and saves and
 * restores view state through the memento. createPartControl runs these steps in a fixed order and
 * adds a PRCUSG label only when the view has no filter fields. In tooltip mode a left click on a
 * row can run an action returned for the clicked column name.
 */
package com.md.mdcms.views;

import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Model;
import com.md.mdcms.model.Procedure;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.eclipse.jface.action.IAction;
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

public class MdProcedureView extends MdXrefObjectTableViews
{
	public static final String ID = "com.md.mdcms.views.MdProcedureView";
	
	/**
	 * Constructor
	 */
	public MdProcedureView()
	{
		super(ID);
		// Setting g_tooltip here makes createPartControl build the tooltip table and use
		// hookListenersTooltip instead of hookListeners.
		g_tooltip = true;
    g_viewObject = new Procedure();
  }

	public void init(IViewSite site) throws PartInitException
	{
    super.init(site);
	}

  public void init(IViewSite site, IMemento memento) throws PartInitException
  {
    // The memento is read before the site is set up, so the saved state is already in place when
    // super.init runs.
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
    
    if (g_tooltip)
    {
      createStandardTableViewerTooltip(SWT.SINGLE, false, true);
	 		ColumnViewerToolTipSupport.enableFor(g_tableViewer);
      hookListenersTooltip();
    }
    else
    {
      createStandardTableViewer(SWT.SINGLE, false, true);
      hookListeners();
    }
    
    if (!g_hasFilterFieldsInView)
      createDetailedTableLabel();

    makeActions();
		fillActions();
		hookContextMenu();
		contributeToActionBars();
		setTableSelectionProvider();
    fetchOptionLists();
	}

  private void createDetailedTableLabel()
  {
    StringBuffer preSb = new StringBuffer();
    StringBuffer postSb = new StringBuffer();

    // The prefix stays empty and the suffix is the PRCUSG field of the view object; if that value
    // is null, StringBuffer appends the text null.
    postSb.append(g_viewObject.getFieldValue("PRCUSG"));

    setTableLabel(preSb.toString(), true, false, false, false, null, postSb.toString());
  }

	/**
	 * Create context menu
	 */
	private void hookContextMenu()
	{
		MenuManager menuMgr = new MenuManager("#PopupMenu");
		// With remove-all-when-shown the menu is emptied before each showing, so fillContextMenu
		// rebuilds it every time it opens.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener
		(
		  new IMenuListener()
			{
				public void menuAboutToShow(IMenuManager manager)
				{
					MdProcedureView.this.fillContextMenu(manager);
          setFocus(); // Set focus after context menu click (with right mouse button) is finished
				}
			}
		);
		Menu menu = menuMgr.createContextMenu(g_tableViewer.getControl());
		g_tableViewer.getControl().setMenu(menu);
		getSite().registerContextMenu(menuMgr, g_tableViewer);
	}

	/**
   * Hook the mouse and key listeners
   * 
   */
  protected void hookListeners()
  {
	hookMouseAndKeyListenersForTableViewer();
		// This listener only checks leftMousePressOK and returns, so selecting a row in this mode
		// starts no action.
		g_tableViewer.addSelectionChangedListener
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
   * Hook listeners with tooltip support
   * 
   */
  protected void hookListenersTooltip()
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
	            // The viewer selection is set first, so getSelectedObjectInView reads it after
	            // this update.
	            setTableViewerSelection();
				        selectedObject = getSelectedObjectInView();

	            boolean doNormalLeftMouseClick = true;
	            Object actionObject = null;

	            // A column name was selected disregarding and also pressed the left mouse key
	            if (selectedObject != null)
	              actionObject = doSelectColumnNameHandling(selectedObject);

	            // A non-null result is run as an IAction; any other type raises a
	            // ClassCastException, which the catch below reports.
	            if (actionObject != null)
	            {
	              doNormalLeftMouseClick = false;
	              ((IAction)actionObject).run();
	            }
	          }
	          catch (Exception ex)
	          {
	            showErrorForDetailSelection(selectedObject, ID, ex);	            
	          }

	          // This is cleared after every handled left click, whether it succeeded or failed, so
	          // a column name does not carry into the next click.
	          g_selectedColumnName = null;
				    setFocus();
	        }
		  }
		}
    );
  }

  /**
   * Filter model that holds the source model's fields and session ID, plus a map from view field
   * names to filter field names, for example MDOBJT to FOBJT and USRATR to FOBJA.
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
