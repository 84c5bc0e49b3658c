/*
 * Shows importers of the trigger object in a tree, with a filter part above it, tooltips, and a
 * header label taken from the trigger object's PRCNAM field. createPartControl builds the header,
 * filter, tree, label, actions and context menu in order. The nested FilterModel maps view fields
 * to filter fields and adds or removes helper fields around a call for a given filter field name.
 */
package com.md.mdcms.views;

import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Importers;
import com.md.mdcms.model.Model;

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

public class MdImportersView extends MdXrefObjectTreeViews {

	public static final String ID = "com.md.mdcms.views.MdImportersView"; //$NON-NLS-1$

	/**
	 * The constructor.
	 */
	public MdImportersView() {
		super(ID);	
		g_viewObject = new Importers();
	}

	public void init(IViewSite site) throws PartInitException {
		super.init(site);
	}

	public void init(IViewSite site, IMemento memento) throws PartInitException {
		restoreViewState(memento, ID);
		init(site);
	}

	public void saveState(IMemento memento) {
		saveViewState(memento);
	}
	
	/**
	 * This is a callback that will allow us to create the viewer and initialize
	 * it.
	 */
	public void createPartControl(Composite parent) {
		createStandardViewHeader(parent, 4);
		
		// The filter model is built on g_viewObject, the Importers object set in the constructor.
		MdImportersView.FilterModel fposView = new MdImportersView.FilterModel(g_viewObject);
		
		createFilterPart(fposView);

		createStandardTreeViewerTooltip(4, true, false);
		ColumnViewerToolTipSupport.enableFor(g_treeViewer);
		hookTreeListenersFavourites();

		createDetailedTableLabel();

		// Actions are created before the context menu and fillActions use them.
		makeActions();

		hookContextMenu();
		contributeToActionBars();
		fillActions();
		setTreeSelectionProvider();

		fetchOptionLists();
	}
	
	private void createDetailedTableLabel() {
		StringBuffer preSb = new StringBuffer();
		StringBuffer postSb = new StringBuffer();

		// The label's leading text is PRCNAM; the trailing text is empty.
		preSb.append(g_triggerObject.getFieldValue("PRCNAM"));

		setTableLabel(preSb.toString(),
			true, false, false, false,
			null,
			postSb.toString());
	}
	
	private void hookContextMenu() {
		MenuManager menuMgr = new MenuManager("#PopupMenu"); //$NON-NLS-1$
		// The menu is rebuilt through fillContextMenu each time it opens.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				fillContextMenu(manager);
			}
		});
		Menu menu = menuMgr.createContextMenu(g_treeViewer.getControl());
		g_treeViewer.getControl().setMenu(menu);
		getSite().registerContextMenu(menuMgr, g_treeViewer);
	}

	private class FilterModel extends Model {

		private static final long serialVersionUID = 1L;

		public FilterModel(IModel sourceModel) {
			super();
			// Each view field name maps to the filter field names it feeds, such as USRATR to
			// FOBJA.
			fieldMapping = new HashMap<String, List<String>>();

			fieldMapping.put("MDAGP", Arrays.asList("FAGP"));
			fieldMapping.put("MDLVL", Arrays.asList("FLVL"));
			fieldMapping.put("MDOBJT", Arrays.asList("FOBJT"));
			fieldMapping.put("USRATR", Arrays.asList("FOBJA"));
			
			setFields(sourceModel.getFields());
			
			setSessionId(sourceModel.getSessionId());
			
		}	

		/**
		 * Adds a helper field for FOBJL, FOBJT or FOBJA before the call; switchBackAfterCA removes
		 * the same field, so the two must be called as a pair with the same name.
		 */
		public void prepareForCA(String fieldName) {
			if (fieldName.equals("FOBJL"))
				putField("LIBNAM", getFieldValue(fieldName));
			if (fieldName.equals("FOBJT"))
				putField("XREF", "true");
			if (fieldName.equals("FOBJA"))
				putField("USRATR", getFieldValue(fieldName));
		}

		public void switchBackAfterCA(String fieldName) {
			if (fieldName.equals("FOBJL"))
				removeField("LIBNAM");
			if (fieldName.equals("FOBJT"))
				removeField("XREF");
			if (fieldName.equals("FOBJA"))
				removeFields("USRATR");
		}
	}
}
