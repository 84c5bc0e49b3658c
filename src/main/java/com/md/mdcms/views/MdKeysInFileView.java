/*
 * View listing keys in a file as a cross-reference object table. Saved view state is restored from
 * the memento before normal initialisation, and it is written back in saveState. createPartControl
 * builds the header, filter, table, listeners and actions in order. It clears the favourites
 * action after makeActions, so the context menu and action bars that follow are built without it.
 * The nested filter model pairs source field names with filter field names. It also adds temporary
 * fields for one filter field in prepareForCA and removes them again in switchBackAfterCA.
 */
package com.md.mdcms.views;

import com.md.mdcms.model.IModel;
import com.md.mdcms.model.KeyInFile;
import com.md.mdcms.model.Model;

import java.util.Arrays;
import java.util.HashMap;

import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;

public class MdKeysInFileView extends MdXrefObjectTableViews {
	public static final String ID = "com.md.mdcms.views.MdKeysInFileView";

	public MdKeysInFileView() {
		super(ID);
		g_tooltip = false;
		g_viewObject = new KeyInFile();
	}

	@Override
	public void init(IViewSite site) throws PartInitException {
		super.init(site);
	}

	@Override
	public void init(IViewSite site, IMemento memento) throws PartInitException {
		// State is restored before the single-argument init runs, so it is already in place when
		// super.init executes.
		restoreViewState(memento, ID);
		init(site);
	}

	@Override
	public void saveState(IMemento memento) {
		this.saveViewState(memento);
	}

	@Override
	public void createPartControl(Composite parent) {

		// create the header of the view
		createStandardViewHeader(parent, SWT.FILL);

		// create the filter fields for X/REF
		FilterModel filter = new FilterModel(g_viewObject);
		createFilterPart(filter);

		// create the table viewer for the object list and the appropriate label
		// provider
		createStandardTableViewer(SWT.FILL, true);

		hookListeners();

		// create the actions and the context menu
		makeActions();
		// Set to null after makeActions, so the context menu and action bars built next see no
		// favourites action.
		actionFavourites = null;
		hookContextMenu();
		contributeToActionBars();
		fillActions();
		// inform seleciton service
		this.setTableSelectionProvider();
	}

	protected void hookListeners() {
		hookMouseAndKeyListenersForTableViewer();
		g_tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				// Every selection change in the table is handled like a left mouse press.
				leftMousePressOK();
			}
		});

	}


	/**
	 * create the context menu of the table
	 */
	private void hookContextMenu() {

		MenuManager menuMgr = new MenuManager("#PopupMenu");
		// The menu is emptied before each display, so fillContextMenu refills it every time it
		// opens.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			@Override
			public void menuAboutToShow(IMenuManager manager) {
				fillContextMenu(manager);
			}
		});

		Menu menu = menuMgr.createContextMenu(g_tableViewer.getControl());
		g_tableViewer.getControl().setMenu(menu);
		getSite().registerContextMenu(menuMgr, g_tableViewer);
	}

	/**
	 * Filter model for the view
	 */
	private class FilterModel extends Model {

		private static final long serialVersionUID = 1L;

		public FilterModel(IModel sourceModel) {
			fieldMapping = new HashMap<>();
			fieldMapping.put("MDAGP", Arrays.asList("FAGP"));
			fieldMapping.put("MDLVL", Arrays.asList("FLVL"));
			fieldMapping.put("MDOBJT", Arrays.asList("FOBJT"));
			fieldMapping.put("USRATR", Arrays.asList("FOBJA"));
			// The filter model takes its fields and session id from the source model it wraps.
			this.setFields(sourceModel.getFields());
			this.setSessionId(sourceModel.getSessionId());
		}

		@Override
		public void prepareForCA(String fieldName) {

			// Each filter field prepares a different helper: FOBJL copies its value to LIBNAM,
			// FOBJT sets XREF to "true", and FOBJA copies its value to USRATR.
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

		@Override
		public void switchBackAfterCA(String fieldName) {
			// Removes the same helper field that prepareForCA added for this filter field, so
			// calls are expected in prepare-then-switch-back pairs.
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
