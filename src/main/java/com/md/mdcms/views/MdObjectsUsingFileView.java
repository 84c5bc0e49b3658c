/*
 * Shows, as a cross-reference tree, the objects that use a file, with an ObjectUsingFile as the
 * view object. The constructor sets that view object. createPartControl then builds the header,
 * the filter, the tree and its tooltips, the listeners, actions, menus and option lists, in that
 * order. The filter is bound to a FilterModel that takes over the view object's fields and
 * session. For a few filter keys, prepareForCA adds a temporary field and switchBackAfterCA
 * removes it again. Saved memento state is restored before the part is initialised.
 */
package com.md.mdcms.views;

import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Model;
import com.md.mdcms.model.ObjectUsingFile;

import java.util.Arrays;
import java.util.HashMap;

import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;

public class MdObjectsUsingFileView extends MdXrefObjectTreeViews {

	public static final String	ID	= "com.md.mdcms.views.MdObjectsUsingFileView";	//$NON-NLS-1$

	public MdObjectsUsingFileView() {
		super(ID);
		g_viewObject = new ObjectUsingFile();
	}

	public void init(IViewSite site) throws PartInitException {
		super.init(site);
	}

	public void init(IViewSite site, IMemento memento) throws PartInitException {
		// The saved state for this ID is restored first, so it is already in place when init(site)
		// runs.
		restoreViewState(memento, ID);
		init(site);
	}

	public void saveState(IMemento memento) {
		saveViewState(memento);
	}

	@Override
	public void createPartControl(Composite parent) {
		createStandardViewHeader(parent, 4);	
		// The filter uses its own FilterModel built from g_viewObject, which relies on the
		// constructor having set g_viewObject.
		createFilterPart(new FilterModel(g_viewObject));
		createStandardTreeViewerTooltip(4,true,false);
		ColumnViewerToolTipSupport.enableFor(g_treeViewer);

		hookTreeListenersFavourites();

		makeActions();
		hookContextMenu();
		contributeToActionBars();
		fillActions();
		setTreeSelectionProvider();
		fetchOptionLists();
	}
	
	private void hookContextMenu() {
		MenuManager menuMgr = new MenuManager("#PopupMenu"); //$NON-NLS-1$
		// The menu is emptied each time it opens, so fillContextMenu rebuilds it for the current
		// selection.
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
			
			fieldMapping = new HashMap<>();
			// Each entry pairs a model field name with the filter key linked to it, for example
			// MDAGP with FAGP.
			fieldMapping.put("MDAGP", Arrays.asList("FAGP"));
			fieldMapping.put("MDLVL", Arrays.asList("FLVL"));
			fieldMapping.put("MDOBJT",Arrays.asList("FOBJT"));
			fieldMapping.put("USRATR",Arrays.asList("FOBJA"));
			
			setFields(sourceModel.getFields());
			setSessionId(sourceModel.getSessionId());
		}

		@Override
		public void prepareForCA(String key) {
			// For FOBJL the current value is copied into LIBNAM, for FOBJT XREF is set to "true",
			// and for FOBJA the value goes into USRATR. Any other key changes nothing.
			if (key.equals("FOBJL"))
				putField("LIBNAM",getFieldValue(key));
			if (key.equals("FOBJT"))
				putField("XREF", "true");
			if (key.equals("FOBJA"))
				putField("USRATR", getFieldValue(key));
		}

		@Override
		public void switchBackAfterCA(String key) {
			// Removes the field that prepareForCA added for the same key, so calls to the two
			// methods are meant to come in pairs.
			if (key.equals("FOBJL"))
				removeField("LIBNAM");
			if (key.equals("FOBJT"))
				removeField("XREF");
			if (key.equals("FOBJA"))
				removeFields("USRATR");

		}

	}
	
	
}
