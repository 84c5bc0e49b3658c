package com.md.mdcms.views;

import com.md.mdcms.model.CPYFInformation;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Model;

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

/**
 * Tree view of CPYF information with a filter part and a context menu on the tree.
 */
public class MdCPYFInformationView extends MdXrefObjectTreeViews {

	public static final String ID = "com.md.mdcms.views.MdCPYFInformationView"; //$NON-NLS-1$

	/**
	 *  The constructor.
	 */

	public MdCPYFInformationView() {
		super(ID);
		g_viewObject = new CPYFInformation();
	}

	/**
	 * Init method.
	 *
	 * @param site          The View site
	 * @throws PartInitException
	 */

	public void init(IViewSite site) throws PartInitException {
		super.init(site);
	}

	/**
	 * Init method, used when creating views based on a memento.
	 *
	 * @param site          The View site
	 * @param memento       Holding previously saved view data
	 * @throws PartInitException
	 */

	public void init(IViewSite site, IMemento memento) throws PartInitException {
		restoreViewState(memento, ID);

		init(site);
	}

	/**
	 * Save the current state of the view.
	 *
	 * @param memento       The IMemento
	 */

	public void saveState(IMemento memento) {
		saveViewState(memento);
	}

	/**
	 * This is a callback that will allow us
	 * to create the content part of the view.
	 *
	 * @param parent        The parent
	 */

	public void createPartControl(Composite parent) {
		createStandardViewHeader(parent, 4);

		// The filter model shares the field map of g_viewObject, so filter values are part of the
		// view object fields.
		createFilterPart(new MdCPYFInformationView.FilterModel(g_viewObject));

		createStandardTreeViewerTooltip(4, true, false);
		ColumnViewerToolTipSupport.enableFor(g_treeViewer);
		hookTreeListenersFavourites();

		// Actions are made before the context menu is hooked and before action bars and action
		// list are filled, as these read the action fields.
		makeActions();
		hookContextMenu();

		contributeToActionBars();
		fillActions();

		setTreeSelectionProvider();

		fetchOptionLists();
	}

	/**
	 * Hook context menu.
	 */

	private void hookContextMenu() {
		MenuManager menuMgr = new MenuManager("#PopupMenu"); //$NON-NLS-1$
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

	// ************************************************************************
	// Inner class ...
	// ************************************************************************

	private class FilterModel extends Model {

		private static final long serialVersionUID = 1L;

		/**
		 * Constructor
		 * 
		 * @param sourceModel The source model
		 */

		public FilterModel(IModel sourceModel) {
			fieldMapping = new HashMap<>();
			fieldMapping.put("MDAGP", Arrays.asList(new String[] { "FAGP" }));
			fieldMapping.put("MDLVL", Arrays.asList(new String[] { "FLVL" }));
			fieldMapping.put("MDOBJT", Arrays.asList(new String[] { "FOBJT" }));
			// Unlike the other entries, USRATR is a model field that is also written directly by
			// prepareForCA from the FOBJA filter value.
			fieldMapping.put("USRATR", Arrays.asList(new String[] { "FOBJA" }));

			setFields(sourceModel.getFields());
			setSessionId(sourceModel.getSessionId());
		}

		/**
		 * Put the extra fields needed before the content assist of a filter field.
		 *
		 * @param fieldName The filter field name
		 */

		public void prepareForCA(String fieldName) {
			// Content assist for the library filter needs its value under LIBNAM;
			// switchBackAfterCA removes it again.
			if (fieldName.equals("FOBJL")) {
				putField("LIBNAM", getFieldValue(fieldName));
			}
			if (fieldName.equals("FOBJT")) {
				// XREF is set while content assist runs for the object type filter and is removed
				// afterwards.
				putField("XREF", "true");
			}
			if (fieldName.equals("FOBJA")) {
				putField("USRATR", getFieldValue(fieldName));
			}
		}

		/**
		 * Remove the extra fields again after the content assist of a filter field.
		 *
		 * @param fieldName The filter field name
		 */

		public void switchBackAfterCA(String fieldName) {
			// Must mirror prepareForCA field by field, so no helper field stays in the model after
			// content assist.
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

	} // class FilterModel

}
