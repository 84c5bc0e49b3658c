/*
 * Shows the copybooks used as a filtered cross-reference table built on MdXrefSourceViews.
 * createPartControl picks the tooltip or plain label provider from g_tooltip (the constructor sets
 * it to true), wires actions and menus, and starts a progress load job when the view object's
 * control field is "PROGRESS". Its FilterModel maps view fields to filter fields and adds
 * temporary helper fields around content assist.
 */
package com.md.mdcms.views;

import com.md.mdcms.model.CopybookUsed;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Model;
import com.md.mdcms.views.provider.MdCopybooksLabelProvider;
import com.md.mdcms.views.provider.MdCopybooksLabelProviderTooltip;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;

public class MdCopybooksUsedView  extends MdXrefSourceViews {

	public static final String ID = "com.md.mdcms.views.MdCopybooksUsedView"; //$NON-NLS-1$
	
	public MdCopybooksUsedView() {
		super(ID);
		g_tooltip = true;
		g_viewObject = new CopybookUsed();
	}
	
	public void createPartControl(Composite parent) {
		createStandardViewHeader(parent, 4);
		
		createFilterPart(new FilterModel(g_viewObject));
		
		if (g_tooltip) {
			g_tableLabelProviderClass = MdCopybooksLabelProviderTooltip.class;
			createStandardTableViewerTooltip(4, false, true);
	        ColumnViewerToolTipSupport.enableFor(g_tableViewer);
			
			hookListenersTooltip();
		} else {
			g_tableLabelProvider = new MdCopybooksLabelProvider(g_sessionId);
	        createStandardTableViewer(4, false, true);
	        
	        hookListeners();
		}

		// Flags the list for further loading when the view object reports more objects than were
		// loaded.
		if (g_viewObject.hasMoreObjectsToLoad()) {
			g_listToLoad = true;
		}
	   
	    makeActions();
		fillActions();

		hookContextMenu();
		contributeToActionBars(); // fill toolbar with our own actions
		
		setTableSelectionProvider();

		// A control field value of "PROGRESS" starts the load job before the option lists are
		// fetched.
		if (g_viewObject.getControlFieldValue().equals("PROGRESS")) { //$NON-NLS-1$
			startProgressLoadJob();
		}
		
		// fetch option lists at the end
		this.fetchOptionLists();
	}

	private void hookContextMenu() {
		MenuManager menuMgr = new MenuManager("#PopupMenu"); //$NON-NLS-1$
		// The menu is rebuilt on each show, so its entries follow the current selection.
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
	
	private class FilterModel extends Model {
		private static final long serialVersionUID = 1L;

		public FilterModel(IModel sourceModel) {
			fieldMapping = new HashMap<String, List<String>>();

			// map FAGP fields to MDAGP
			fieldMapping.put("MDAGP", Arrays.asList(new String[] {"FAGP"}));			 //$NON-NLS-1$ //$NON-NLS-2$
			
			fieldMapping.put("MDLVL", Arrays.asList(new String[] {"FLVL"}));			 //$NON-NLS-1$ //$NON-NLS-2$
			fieldMapping.put("MDOBJT", Arrays.asList(new String[] {"FOBJT"}));			 //$NON-NLS-1$ //$NON-NLS-2$
			fieldMapping.put("USRATR", Arrays.asList(new String[] {"FOBJA"}));			 //$NON-NLS-1$ //$NON-NLS-2$
			
			setFields(sourceModel.getFields());
			setSessionId(sourceModel.getSessionId());
		}
		
		/**
		 * Adds helper fields for content assist: FOBJL's value is copied to LIBNAM, FOBJT sets
		 * XREF to "true", and FOBJA's value is copied to USRATR.
		 */
		public void prepareForCA(String fieldName) {
			if (fieldName.equals("FOBJL")) {  //$NON-NLS-1$
				putField("LIBNAM", getFieldValue(fieldName));  //$NON-NLS-1$
			}
			
			if (fieldName.equals("FOBJT")) {  //$NON-NLS-1$
				putField("XREF", "true");  //$NON-NLS-1$ //$NON-NLS-2$
			}
			
			if (fieldName.equals("FOBJA")) {  //$NON-NLS-1$
				putField("USRATR", getFieldValue(fieldName));  //$NON-NLS-1$
			}
		}
		
		/**
		 * Undoes prepareForCA for the same field name, so the two calls are expected as a pair
		 * around each content-assist request.
		 */
		public void switchBackAfterCA(String fieldName) {
			if (fieldName.equals("FOBJL")) {  //$NON-NLS-1$
				removeField("LIBNAM");  //$NON-NLS-1$
			}
			
			if (fieldName.equals("FOBJT")) {  //$NON-NLS-1$
				removeField("XREF");  //$NON-NLS-1$
			}
			
			if (fieldName.equals("FOBJA")) {  //$NON-NLS-1$
				removeFields("USRATR");  //$NON-NLS-1$
			}
		}
	}
}
