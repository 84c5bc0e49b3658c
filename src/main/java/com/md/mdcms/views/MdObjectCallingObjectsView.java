/*
 * Shows, in a four-column tree with tooltips, the objects that call an object, with a filter bar
 * over it. createPartControl builds the header, the filter part and the tree, hooks the tree
 * listeners, builds the actions, the context menu and the action bars, and finally registers the
 * selection provider and loads the option lists. FilterModel maps each view column to the filter
 * field that restricts it. Around each filter-field prompt, prepareForCA adds helper fields that
 * switchBackAfterCA removes again.
 */
package com.md.mdcms.views;

import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Model;
import com.md.mdcms.model.ObjectCallingObject;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;

public class MdObjectCallingObjectsView extends MdXrefObjectTreeViews 
{
	
	public final static String  ID = "com.md.mdcms.views.MdObjectCallingObjectsView"; //$NON-NLS-1$
	
	
	/*
	 *  Constructor
	 */
	public MdObjectCallingObjectsView()
	{
		super(ID);
		
		g_viewObject = new ObjectCallingObject();
	}
	
	
	
	
	@Override
	public void init(IViewSite site) throws PartInitException 
	{
		super.init(site);
	}
	
	@Override
	public void init(IViewSite site, IMemento memento) throws PartInitException 
	{
		this.restoreViewState(memento, ID);
		this.init(site);
	}

	@Override
	public void saveState(IMemento memento) 
	{
		this.saveViewState(memento);
	}
	
	
	/*
	 * This is the main method to create the visual tree. 
	 * 
	 * (non-Javadoc)
	 * @see org.eclipse.ui.part.WorkbenchPart#createPartControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createPartControl(Composite parent) 
	{
		this.createStandardViewHeader(parent,4);

		this.createFilterPart(new FilterModel(g_viewObject));
		
		this.createStandardTreeViewerTooltip(4,true,false);
			
		ColumnViewerToolTipSupport.enableFor(g_treeViewer);
		
		this.hookTreeListenersFavourites();

		// The actions are made before the context menu and the action bars are set up, which then
		// refer to them.
		this.makeActions();
		this.hookContextMenu();
		this.contributeToActionBars();
		this.fillActions();
		this.setTreeSelectionProvider();	
		this.fetchOptionLists();
	}
	
	
	private void hookContextMenu() 
	{
		// As in the table views, the menu is cleared before each showing and rebuilt by
		// fillContextMenu.
		MenuManager menuMgr = new MenuManager("#PopupMenu");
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
		
		getSite().registerContextMenu(menuMgr, g_treeViewer);
	}
	
	
	
	
	
    /*
     *  Filter model of this view, mapping view fields to filter fields
     */
	private class FilterModel extends Model
	{
		private static final long serialVersionUID = 1L;

		public FilterModel(IModel sourceModel)
		{
			// Each view column maps to a list of filter fields; for example, the MDOBJT column is
			// filtered by the value entered in FOBJT.
			fieldMapping = new HashMap<String,List<String> >();

			fieldMapping.put("MDAGP", Arrays.asList(new String[]{"FAGP"}));
			fieldMapping.put("MDLVL", Arrays.asList(new String[]{"FLVL"}));
			fieldMapping.put("MDOBJT", Arrays.asList(new String[]{"FOBJT"}));
			fieldMapping.put("USRATR", Arrays.asList(new String[]{"FOBJA"}));
			
			setFields(sourceModel.getFields());
			setSessionId(sourceModel.getSessionId());			
		}
		
		
		@Override
		public void prepareForCA(String fieldName)
		{
			// For FOBJL, the entered library is copied into LIBNAM for the duration of the prompt;
			// for example, "MYLIB" in FOBJL gives LIBNAM "MYLIB".
			if(fieldName.equals("FOBJL"))    putField("LIBNAM",getFieldValue(fieldName));
			
			// Prompting on the object-type field sets the XREF flag to "true".
			if(fieldName.equals("FOBJT"))    putField("XREF","true");
			
			if(fieldName.equals("FOBJA"))    putField("USRATR",getFieldValue(fieldName));
		}
		
		
		@Override
		public void switchBackAfterCA(String fieldName)
		{
			// Each branch undoes the matching branch of prepareForCA, so the two must be called
			// with the same field name, or the helper fields stay in the model.
			if(fieldName.equals("FOBJL"))    removeField("LIBNAM");
			
			if(fieldName.equals("FOBJT"))    removeField("XREF");
			
			if(fieldName.equals("FOBJA"))    removeFields("USRATR");
		}
		
		
	}
}
