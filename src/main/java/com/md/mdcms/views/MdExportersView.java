/*
 * Shows exporter objects in a four-column tree with tooltips, favourites listeners and a label
 * holding the trigger object's PRCNAM. createPartControl builds the header, filter, tree, label,
 * actions and context menu in order, and then fetches the option lists. The inner FilterModel
 * starts from the view object's fields and session and links model fields to filter fields. Around
 * each CA step it adds helper fields, and afterwards it removes them.
 */
package com.md.mdcms.views;

import com.md.mdcms.model.Exporters;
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

public class MdExportersView extends MdXrefObjectTreeViews {

	public static final String ID="com.md.mdcms.views.MdExportersView";

	/**
	 * The constructor.
	 */
	public MdExportersView() {
		super(ID);
		g_viewObject = new Exporters();
	}

	@Override
	public void init(IViewSite site) throws PartInitException {
		super.init(site);
	}

	public void init(IViewSite site, IMemento memento) throws PartInitException {
		// restore preferences
		restoreViewState(memento, ID);
		this.init(site);
	}

	public void saveState(IMemento memento) {
		// save preferences
		this.saveViewState(memento);
	}

	/**
	 * This is a callback that will allow us to create the viewer and initialize
	 * it.
	 */
	@Override
	public void createPartControl(Composite parent) {
		super.createStandardViewHeader(parent, 4);
		createFilterPart(new FilterModel(g_viewObject));
		createStandardTreeViewerTooltip(4, true, false);
		// Without this call, the column label providers' tooltips would not appear on the tree.
		ColumnViewerToolTipSupport.enableFor(g_treeViewer);
		// add listeners
		hookTreeListenersFavourites();
		createDetailedTableLabel();
		makeActions();
		fillActions();
		hookContextMenu();
		contributeToActionBars();
		setTreeSelectionProvider();
		fetchOptionLists();
	}

	private void createDetailedTableLabel() {
		StringBuffer preSb = new StringBuffer();
		StringBuffer postSb = new StringBuffer();
		preSb.append(g_triggerObject.getFieldValue("PRCNAM"));
		setTableLabel(preSb.toString(), true, false, false, false, null,
				postSb.toString());
	}

	// Private hookContextMenu Method

	private void hookContextMenu() {
		MenuManager menuMgr = new MenuManager("#PopupMenu");
		// The menu is emptied before each display, and the listener refills it for the current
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

			// Each key is a model field name, listed with the filter field linked to it. For
			// example, USRATR is linked to FOBJA.
			this.fieldMapping = new HashMap<>();
			this.fieldMapping.put("MDAGP", Arrays.asList("FAGP"));
			this.fieldMapping.put("MDLVL", Arrays.asList("FLVL"));
			this.fieldMapping.put("MDOBJT", Arrays.asList("FOBJT"));
			this.fieldMapping.put("USRATR", Arrays.asList("FOBJA"));

			// Takes the source model's fields and session id, so the filter begins from the view
			// object's values.
			this.setFields(sourceModel.getFields());
			this.setSessionId(sourceModel.getSessionId());

		}

		@Override
		public void prepareForCA(String fieldName) {
			// Sets helper fields from the filter value before the CA step: FOBJL sets LIBNAM,
			// FOBJT sets XREF to true, and FOBJA sets USRATR. switchBackAfterCA takes them off
			// afterwards, so the two methods must run as a pair with the same field name.
			if (fieldName.equals("FOBJL")) {
				this.putField("LIBNAM", this.getFieldValue(fieldName));
			}
			if (fieldName.equals("FOBJT")) {
				this.putField("XREF", "true");
			}
			if (fieldName.equals("FOBJA")) {
				this.putField("USRATR", this.getFieldValue(fieldName));
			}
		}

		@Override
		public void switchBackAfterCA(String fieldName) {
			if (fieldName.equals("FOBJL")) {
				this.removeField("LIBNAM");
			}
			if (fieldName.equals("FOBJT")) {
				this.removeField("XREF");
			}
			if (fieldName.equals("FOBJA")) {
				this.removeFields("USRATR");
			}
		}

	}

}
