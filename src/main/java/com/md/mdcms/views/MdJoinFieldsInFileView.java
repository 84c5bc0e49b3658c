/*
 * Shows the join fields of a file in a four-column cross-reference table, with a filter part
 * driven by a private FilterModel. FilterModel takes the fields and session id of the view's
 * JoinFieldsInFile object and pairs source names such as MDAGP with filter names such as FAGP.
 * Around a CA step on filter fields FOBJL, FOBJT and FOBJA, prepareForCA adds extra fields and
 * switchBackAfterCA removes them again, so the two calls must be made in pairs with the same field
 * name. The context menu is rebuilt from fillContextMenu each time it opens.
 */
package com.md.mdcms.views;

import com.md.mdcms.model.IModel;
import com.md.mdcms.model.JoinFieldsInFile;
import com.md.mdcms.model.Model;

import java.util.Arrays;
import java.util.HashMap;

import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;

public class MdJoinFieldsInFileView extends MdXrefObjectTableViews {

	public static final String    ID      = "com.md.mdcms.views.MdJoinFieldsInFileView";    //$NON-NLS-1$

	public MdJoinFieldsInFileView() {
		super (ID);
		g_tooltip = false;
		g_viewObject = new JoinFieldsInFile();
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

	@Override
	public void createPartControl(Composite parent) {
		// The 4 passed here and to createStandardTableViewer must agree.
		createStandardViewHeader(parent, 4);
		createFilterPart(new FilterModel(g_viewObject));
		createStandardTableViewer( 4, true);
		hookListeners();
		makeActions();
		hookContextMenu();
		contributeToActionBars();
		fillActions();
		setTableSelectionProvider();
	}

	protected void hookListeners() {
		hookMouseAndKeyListenersForTableViewer();
		// Selection events are screened by leftMousePressOK; an accepted selection leads to no
		// further action here.
		g_tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				IModel selectedObject = null;
				if ( !leftMousePressOK() ) {
					return;
				}
			}
		});
	}

	private void hookContextMenu() {
		MenuManager menuMgr = new MenuManager("#PopupMenu"); //$NON-NLS-1$
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				fillContextMenu(manager);
			}
		});
		Menu menu = menuMgr.createContextMenu(g_tableViewer.getControl());
		g_tableViewer.getControl().setMenu(menu);
		getSite().registerContextMenu( menuMgr, g_tableViewer);
	}
	
	/**
	 * Each fieldMapping key is paired with a one-element list, so MDAGP maps to [FAGP] and USRATR
	 * maps to [FOBJA].
	 */
	private class FilterModel extends Model {		
		private static final long serialVersionUID = 1L;
		
		public FilterModel( IModel sourceModel) {
			fieldMapping = new HashMap<>();
			fieldMapping.put ("MDAGP", Arrays.asList (new String[] { "FAGP" }));
			fieldMapping.put ("MDLVL", Arrays.asList (new String[] { "FLVL" }));
			fieldMapping.put ("MDOBJT", Arrays.asList (new String[] { "FOBJT" }));
			fieldMapping.put ("USRATR", Arrays.asList (new String[] { "FOBJA" }));
			setFields( sourceModel.getFields());
			setSessionId( sourceModel.getSessionId());
		}

		@Override
		public void prepareForCA( String fieldName) {
			if ( fieldName.equals("FOBJL")) {
				putField ("LIBNAM", getFieldValue(fieldName));
			}
			if ( fieldName.equals("FOBJT")) {
				putField ("XREF", "true");
			}
			if ( fieldName.equals("FOBJA")) {
				putField ("USRATR", getFieldValue(fieldName));
			}
		}
		
		@Override
		public void switchBackAfterCA( String fieldName) {
			if ( fieldName.equals("FOBJL")) {
				removeField("LIBNAM");
			}
			if ( fieldName.equals("FOBJT")) {
				removeField("XREF");
			}
			if ( fieldName.equals("FOBJA")) {
				removeFields("USRATR");
			}
		}
				
	}
	
}
