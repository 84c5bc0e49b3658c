/*
 * Table view of cross-referenced source members, built on MdXrefSourceViews. The constructor turns
 * tooltip mode on, so createPartControl builds the tooltip table with column-click listeners
 * rather than the label-provider table. After the controls exist, it marks the list for further
 * loading if the model reports more objects, and it starts a progress load job when the model's
 * control field reads PROGRESS. The inner FilterModel adds helper fields for code assist and
 * removes them afterwards.
 */
package com.md.mdcms.views;

import com.md.mdcms.model.IModel;
import com.md.mdcms.model.MdxrefSource;
import com.md.mdcms.model.Model;
import com.md.mdcms.views.provider.MdXrefSourceLabelProvider;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;

public class MdXrefSourceView extends MdXrefSourceViews {
	public static final String ID = "com.md.mdcms.views.MdXrefSourceView";
	
	/**
	 * Constructor
	 */
	public MdXrefSourceView() {
		super(ID);
		//tooltip list only
		g_tooltip = true;
		g_viewObject = new MdxrefSource();
	}

	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.part.WorkbenchPart#createPartControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createPartControl(Composite parent) {
		createStandardViewHeader(parent, 4);
		createFilterPart(new FilterModel(g_viewObject));
		// Because the constructor sets g_tooltip, this branch is the one taken here. The else
		// branch installs MdXrefSourceLabelProvider and the plain selection listeners.
		if (g_tooltip) {
			createStandardTableViewerTooltip(4, true, true);
			ColumnViewerToolTipSupport.enableFor(g_tableViewer);
			hookListenersTooltip();
		} else {
			g_tableLabelProvider = new MdXrefSourceLabelProvider(g_sessionId);
			createStandardTableViewer(4, true, true);
			hookListeners();
		}
		if (g_viewObject.hasMoreObjectsToLoad()) {
			// g_listToLoad is only ever set to true here, never cleared.
			g_listToLoad  = true;
		}
		
		makeActions();
		fillActions();
		hookContextMenu();
		contributeToActionBars();
		setTableSelectionProvider();
		// The load job starts only after the actions and action bars exist, because the toolbar
		// shows the stop-search action while the model is in progress.
		if (g_viewObject.getControlFieldValue().equals("PROGRESS")) {
			startProgressLoadJob();
		}
		fetchOptionLists();
	}

	private void hookContextMenu() {
		MenuManager menuMgr = new MenuManager("#PopupMenu");
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				fillContextMenu(manager);
			}
		});
		Menu menu = menuMgr.createContextMenu(g_tableViewer.getControl());
		g_tableViewer.getControl().setMenu(menu);
		getSite().registerContextMenu(menuMgr, g_tableViewer);
	}
	
	/**
	 * Add actions to the local toolbar
	 */
	protected void fillLocalToolBar(IToolBarManager manager) {
		// While the model reports that it is in progress, the toolbar holds only the stop-search
		// action and none of the standard entries.
		if (g_viewObject.inProgress()) {
			manager.add(actionStopSearch);
		} else {
			super.fillLocalToolBar(manager);
		}
	}

	private class FilterModel extends Model {
		private static final long serialVersionUID = 1L;
		
		public FilterModel(IModel sourceModel) {
			super();
			fieldMapping = new HashMap<String, List<String>>();
			// Only the MDAGP and MDLVL fields are mapped here. The source-specific fields are
			// handled by the code-assist methods below.
			fieldMapping.put("MDAGP", Arrays.asList(new String[] { "FAGP" }));
			fieldMapping.put("MDLVL", Arrays.asList(new String[] { "FLVL" }));
			setFields(sourceModel.getFields());
			setSessionId(sourceModel.getSessionId());
		}
		
		/**
		 * Prepare filter field for the code assist
		 * @param fieldName
		 */
		public void prepareForCA(String fieldName) {
			if (fieldName.equals("FSLIB")) {
				putField("LIBNAM", getFieldValue("FSLIB"));
			}
			if (fieldName.equals("FSFIL")) {
				// For FSFIL, code assist needs three things: the file name, the library currently
				// typed in FSLIB, and USRATR fixed to "PF-SRC". switchBackAfterCA removes all
				// three together.
				putField("MDOBJN", getFieldValue("FSFIL"));
				putField("USRLIB", getFieldValue("FSLIB"));
				putField("USRATR", "PF-SRC");
			}
			if (fieldName.equals("FSATR")) {
				putField("SRCATR", getFieldValue(fieldName));
			}
		}
		
		/**
		 * Switch back after the code assist
		 * @param fieldName
		 */
		public void switchBackAfterCA(String fieldName) {
			if (fieldName.equals("FSLIB")) {
				removeField("LIBNAM");
			}
			if (fieldName.equals("FSFIL")) {
				removeFields("MDOBJN", "USRLIB", "USRATR");
			}
			if (fieldName.equals("FSATR")) {
				removeFields("SRCATR");
			}
		}
	}
}
