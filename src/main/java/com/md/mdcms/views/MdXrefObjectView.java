/*
 * Shows cross-reference objects in a tree viewer with a filter area above it. The constructor
 * installs an MdxrefObject as g_viewObject. init restores saved view state from the memento before
 * initialising the site, and saveState writes it back. createPartControl then builds the header,
 * filter, tree, tooltips, listeners, actions, menus and option lists in a set order. The inner
 * FilterModel maps model fields to filter fields and adds helper fields while code assist runs;
 * prepareForCA and switchBackAfterCA add and remove them in matching pairs.
 */
package com.md.mdcms.views;

import com.md.mdcms.model.IModel;
import com.md.mdcms.model.MdxrefObject;
import com.md.mdcms.model.Model;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;

public class MdXrefObjectView extends MdXrefObjectTreeViews {
	protected static Logger LOG = LogManager.getLogger(MdXrefObjectView.class);
	public static final String ID = "com.md.mdcms.views.MdXrefObjectView";
	private Job jobInitializeIXAnalysis = null; 
	
	/**
	 * Constructor
	 */
	public MdXrefObjectView() {
		super(ID);
		// g_viewObject must be set here, because createPartControl builds the FilterModel from its
		// fields and session id.
		g_viewObject = new MdxrefObject();
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.part.ViewPart#init(org.eclipse.ui.IViewSite)
	 */
	public void init(IViewSite site) throws PartInitException {
		super.init(site);
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.IViewPart#init(org.eclipse.ui.IViewSite, org.eclipse.ui.IMemento)
	 */
	public void init(IViewSite site, IMemento memento) throws PartInitException {
		// The saved state is restored with this view's ID first, and only then is the site
		// initialised through the single-argument init.
		restoreViewState(memento, ID);
		init(site);
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.part.ViewPart#saveState(org.eclipse.ui.IMemento)
	 */
	public void saveState(IMemento memento) {
		saveViewState(memento);
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.part.WorkbenchPart#createPartControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createPartControl(Composite parent) {
		createStandardViewHeader(parent, 4);
		// The filter model copies the fields and session id of g_viewObject as they are at this
		// point, not later changes.
		createFilterPart(new FilterModel(g_viewObject));
		createStandardTreeViewerTooltip(4, true, false);
		// Cell tooltips appear only after tooltip support is enabled, so this must follow the
		// creation of the tree viewer.
		ColumnViewerToolTipSupport.enableFor(g_treeViewer);
		hookTreeListenersFavourites();
		// Actions are created before the context menu and action bars that refer to them are
		// filled.
		makeActions();
		hookContextMenu();
		contributeToActionBars();
		fillActions();
		setTreeSelectionProvider();
		fetchOptionLists();
	}
	
	protected void fillActions() {
		super.fillActions();
	}
	
	
	private void hookContextMenu() {
		MenuManager menuMgr = new MenuManager("#PopupMenu");
		// The menu is cleared each time it opens, so menuAboutToShow rebuilds it from the current
		// selection.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				fillContextMenu(manager);
				setFocus();
			}
		});
		Menu menu = menuMgr.createContextMenu(g_treeViewer.getControl());
		g_treeViewer.getControl().setMenu(menu);
		// Registering the menu with the tree viewer as selection provider lets workbench
		// contributions be added to it.
		getSite().registerContextMenu(menuMgr, g_treeViewer);
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.part.WorkbenchPart#setFocus()
	 */
	public void setFocus() {
		g_treeViewer.getControl().setFocus();
	}


	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.part.WorkbenchPart#dispose()
	 */
	public void dispose() {
		String[] ids = {"com.md.mdcms.editor.PropertiesEditor"};
		// The inherited dispose helper gets this view's ID, the session of the trigger object and
		// the properties editor ID before the workbench part itself is disposed.
		dispose(ID, g_triggerObject.getSessionId(), ids);
		super.dispose();
	}

	
	private class FilterModel extends Model {
		private static final long serialVersionUID = 1L;
		
		public FilterModel(IModel sourceModel) {
			super();
			// Each model field name is paired with a one-element list of filter field names, for
			// example MDOBJT with FOBJT and USRATR with FOBJA.
			fieldMapping = new HashMap<String, List<String>>();
			fieldMapping.put("MDAGP", Arrays.asList(new String[] { "FAGP" }));
			fieldMapping.put("MDLVL", Arrays.asList(new String[] { "FLVL" }));
			fieldMapping.put("MDOBJT", Arrays.asList(new String[] { "FOBJT" }));
			fieldMapping.put("USRATR", Arrays.asList(new String[] { "FOBJA" }));
			setFields(sourceModel.getFields());
			setSessionId(sourceModel.getSessionId());
		}
		
		/**
		 * Prepare filter field for the code assist
		 * @param fieldName
		 */
		public void prepareForCA(String fieldName) {
			// For FOBJL the typed library goes into LIBNAM, and for FOBJT the flag XREF is set to
			// "true". Each branch has a counterpart in switchBackAfterCA that removes the same
			// field, so the two calls must be used as a pair around code assist.
			if (fieldName.equals("FOBJL")) {
				putField("LIBNAM", getFieldValue(fieldName));
			}
			if (fieldName.equals("FOBJT")) {
				putField("XREF", "true");
			}
			if (fieldName.equals("FOBJA")) {
				putField("USRATR", getFieldValue(fieldName));
			}
		}
		
		/**
		 * Switch back after the code assist
		 * @param fieldName
		 */
		public void switchBackAfterCA(String fieldName) {
			if (fieldName.equals("FOBJL")) {
				removeField("LIBNAM");
			}
			if (fieldName.equals("FOBJT")) {
				removeField("XREF");
			}
			if (fieldName.equals("FOBJA")) {
				removeFields("USRATR");
			}
		}
	}
}
