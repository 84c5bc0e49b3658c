/*
 * Base class for source cross-reference table views with a filter area. It creates the refresh,
 * programs-using-source, view-source, compare, compare-to-each-other and stop-search actions.
 * fillActions stores them in g_actionlist under option codes, where context menus built by
 * OptionListController and column clicks look them up. The selection listeners send a left click
 * either to the action keyed by the clicked column name or to processLeftMouseClick. The context
 * menus enable or disable the compare actions according to how many rows are selected.
 * createPartControl is empty, so each subclass builds its own controls.
 */
package com.md.mdcms.views;

import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.MdUtil;
import com.md.mdcms.controller.CompareController;
import com.md.mdcms.controller.ListDataController;
import com.md.mdcms.controller.OptionListController;
import com.md.mdcms.dialogs.LibgetDialog;
import com.md.mdcms.model.Comparison;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.ProgramUsingSource;
import com.md.mdcms.model.Sflget;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;

public class MdXrefSourceViews extends MdFilterListView {
	protected static Logger LOG = LogManager.getLogger(MdXrefSourceViews.class);
	public static final String ID = "com.md.mdcms.views.MdXrefSourceView";
	protected Action actionProgramsUsingSource;
	protected Action actionViewSource;
	protected Action actionCompareToEachOther;

	public MdXrefSourceViews(String ID){
		super(ID);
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
		// The static ID constant is used here, not the ID passed to the constructor.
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
	}	

	protected void fillActions() {
		super.fillActions();
		// The keys are option codes that OptionListController and hookListenersTooltip look up.
		// COMPARE and COMPARE1 both lead to doCompare.
		g_actionlist.put("REFRESH", actionRefresh);
		g_actionlist.put("SRCOLST", actionProgramsUsingSource);
		g_actionlist.put("COMPARE", actionCompare);
		g_actionlist.put("COMPARE1", actionCompareToEachOther);
		g_actionlist.put("VIEWSRC", actionViewSource);
		// Only refresh is bound to a global handler; the other three slots are passed as null.
		fillGlobalActions(null, null, null, actionRefresh);
	}

	protected void hookListeners() {
		hookMouseAndKeyListenersForTableViewer();
		g_tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				IModel selectedObject = null; 
				if (leftMousePressOK()) {
					try {
						setTableViewerSelection();
						selectedObject = getSelectedObjectInView();
						if (selectedObject != null) {
							processLeftMouseClick(selectedObject);
						}
					} catch (Exception ex) {
						// selectedObject is still null here if the failure happened before the
						// selection was read.
						showErrorForDetailSelection(selectedObject, ID, ex);
					}
				}
			}
		});
	}
	
	protected void hookListenersTooltip() {
		hookMouseAndKeyListenersForTableViewer();
		g_tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				IModel selectedObject = null;
				if (leftMousePressOK()) {
					try {
						setTableViewerSelection();
						selectedObject = getSelectedObjectInView();
						if (selectedObject != null) {
							Object actionObject = null;
							// The clicked column name doubles as an action key. A click in a
							// column named VIEWSRC would run actionViewSource, while a click in
							// COMPICO, which has no entry, falls through to processLeftMouseClick
							// and so to doCompare.
							if (g_selectedColumnName != null) {
								actionObject = g_actionlist.get(g_selectedColumnName);
							}
							if (actionObject != null && actionObject instanceof IAction) {
								IAction action = (IAction) actionObject;
								action.run();
							} else {
								processLeftMouseClick(selectedObject);
							}
						}
					} catch (Exception ex) {
						showErrorForDetailSelection(selectedObject, ID, ex);
					}
					// The column name is cleared after every gated click, whether it succeeded or
					// failed, so the next selection change does not reuse it.
					g_selectedColumnName = null; 
					setFocus();
				}
			}
		});
	}
	
	protected void processLeftMouseClick(IModel selectedObject) {
		if (g_selectedColumnName != null) {
			// COMPICO starts a comparison. SRCMBR opens the source, except in the copybooks-used
			// view. Any other column does nothing, but its name is still cleared.
			if (g_selectedColumnName.equals("COMPICO")) {
				doCompare();
			} else if (! g_currentViewId.equals("com.md.mdcms.views.MdCopybooksUsedView")) {
				if (g_selectedColumnName.equals("SRCMBR")) { //view source
					actionViewSource.run(); 
				}
			}
			g_selectedColumnName = null;
		}
	}
	
	/**
	 * Do the sflget routine
	 */
	protected boolean doSflgetRoutine(IModel currentSelectedObject) {
		// The LibgetDialog opens when either SRCLIBGET or SRCFILGET equals "*SRCGET". For example,
		// SRCLIBGET "X" with SRCFILGET "*SRCGET" still opens it. The method returns false only
		// when the dialog is closed without OK, and true otherwise, including when no dialog is
		// shown.
		String srclibget = currentSelectedObject.getFieldValue("SRCLIBGET");
		String srcfilget = currentSelectedObject.getFieldValue("SRCFILGET");
		boolean doSflget = false;
		if (srclibget != null && srclibget.equals("*SRCGET")) {
			doSflget = true;
		}
		if (doSflget == false && srcfilget != null && srcfilget.equals("*SRCGET")) {
			doSflget = true;
		}
		if (doSflget) {
			IModel sflgetObject = new Sflget();
			sflgetObject.setModel(currentSelectedObject);
			// The field mapping comes from a fresh Sflget, not from the copied selection.
			sflgetObject.setFieldMapping(new Sflget().getFieldMapping());
			// The dialog is given a list loaded through ListDataController for the Sflget built
			// from the selection.
			IModel listModel = ListDataController.loadBasicList(sflgetObject, Sflget.class);
			LibgetDialog dialog = new LibgetDialog(g_parent.getShell(), listModel);
			if (dialog.open() == Window.OK) {
				//go on
			} else {
				return false;
			}
		}
		return true;
	}
	
	
	/**
	 * Do the comparison
	 */
	protected void doCompare() {
		IModel compareModel = new Comparison();
		List<IModel> selectedObjects = getSelectedObjectsInView();
		
		// At least one object must be selected, since the session id is taken from the first one.
		compareModel.setSessionId(selectedObjects.get(0).getSessionId());
		// Fields are numbered 1 to 3, each with source type "M". With five rows selected, the loop
		// breaks after the third, producing SRCTYP1..3, MDSLIB1..3, MDSFIL1..3 and MDSMBR1..3.
		int counter = 1;
		for (IModel so : selectedObjects) {
			compareModel.putField(new Field("SRCTYP" + counter, "M"));
			compareModel.putField(new Field("MDSLIB" + counter, so.getFieldValue("SRCLIB")));
			compareModel.putField(new Field("MDSFIL" + counter, so.getFieldValue("SRCFIL")));
			compareModel.putField(new Field("MDSMBR" + counter, so.getFieldValue("SRCMBR")));
			if (counter == 3) break;
			counter++;
		}
		CompareController compareController = new CompareController();
		compareController.compareAction(compareModel, "COMPARE");
	}
	
	protected void contributeToActionBars() {
		IActionBars bars = getViewSite().getActionBars();
		fillLocalPullDown(bars.getMenuManager());
		// The toolbar content depends on whether the model is in progress at the moment this is
		// called.
		fillLocalToolBar(bars.getToolBarManager());
	}
	
	protected void fillLocalPullDown(IMenuManager manager) {
		manager.add(actionRefresh);
	}

	protected void fillContextMenu(IMenuManager manager) {
		setTableViewerSelection();
		OptionListController.getOptionListFor(g_actionlist, manager, g_viewObject, getSelectedObjectInView(), null);
		// View classes listed in VIEWS_WITHOUT_VIEW_EDIT_CONTEXT lose both view-edit entries after
		// the option list is built.
		if (VIEWS_WITHOUT_VIEW_EDIT_CONTEXT.contains(g_viewObject.getClass().getName())) {
			manager.remove(actionViewEdit.getId());
			manager.remove(actionViewEditNewTab.getId());
		}
		try {
			// With zero or one row selected, compare-to-each-other is disabled. With two or more,
			// single compare and programs-using-source are disabled. Any exception is only logged,
			// so the menu still opens.
			int count = getSelectedObjectsInView().size();
			if (count < 2) {
				disableAction(manager, actionCompareToEachOther.getId());
			} else if (count > 1) {
				disableAction(manager, actionCompare.getId());
				disableAction(manager, actionProgramsUsingSource.getId());
			}
		} catch (Exception e) {
			MdLog.logError(LOG, e);
		}
	}
	
	protected void fillContextMenuNew(IMenuManager manager) {
		setTableViewerSelection();
		IModel selectedObject = getSelectedObjectInView(); 
		// With a selection, the menu uses the option items cached in g_optionlistItemsMap for the
		// model's list function. Without one, it falls back to the plain option list with no
		// selected object.
		if (selectedObject != null) {
			OptionListController.getOptionListForNew(g_actionlist, manager,
					g_viewObject, selectedObject, null, null, g_optionlistItemsMap.get(g_viewObject.getLIST_FUNCTION()));
			try {
				int count = getSelectedObjectsInView().size();
				if (count < 2) {
					disableAction(manager, actionCompareToEachOther.getId());
				} else if (count > 1) {
					disableAction(manager, actionCompare.getId());
					disableAction(manager, actionProgramsUsingSource.getId());
				}
			} catch (Exception e) {
				MdLog.logError(LOG, e);
			}
		} else {
			OptionListController.getOptionListFor(g_actionlist, manager,	g_viewObject, null, null);
		}
		if (VIEWS_WITHOUT_VIEW_EDIT_CONTEXT.contains(g_viewObject.getClass().getName())) {
			manager.remove(actionViewEdit.getId());
			manager.remove(actionViewEditNewTab.getId());
		}
	}
	
	/**
	 * Add actions to the local toolbar
	 */
	protected void fillLocalToolBar(IToolBarManager manager) {
		if (g_viewObject.inProgress()) {
			manager.add(actionStopSearch);
		} else {
			super.fillLocalToolBar(manager);
		}
	}

	protected void makeActions() {
		super.makeActions();
		super.makeSortOrderActions();
		// Outside tooltip mode, the favourites action is dropped.
		if (g_tooltip == false) {
			actionFavourites = null;
		}
		makeViewEditActions();
		
		// Each action below catches its own exceptions and reports them through showErrorForAction
		// with the view ID and the action's id.
		actionRefresh = new Action() {
			public void run() {
				try {
					refreshViewWithNewFilter();
				} catch (Exception e) {
					showErrorForAction(ID, actionRefresh.getId(), e);
				} 
			}
		};
		actionRefresh.setText("Refresh " + MdUtil.getViewName(ID));
		actionRefresh.setToolTipText("Refresh " + MdUtil.getViewName(ID));
		actionRefresh.setImageDescriptor(refreshDescriptor);
		
		actionProgramsUsingSource = new Action() {
			public void run() {
				try {
					IModel currentSelection = getSelectedObjectInView();
					// A new object of the selection's runtime class is filled from the selection,
					// given that class's default field mapping and the view object's fields, and
					// then opened in the programs-using-source tree view. The class therefore
					// needs an accessible no-argument constructor.
					IModel tagetObject = currentSelection.getClass().newInstance();
					tagetObject.setModel(currentSelection);
					tagetObject.setFieldMapping((currentSelection.getClass().newInstance()).getFieldMapping());
					tagetObject.putFieldsFrom(g_viewObject);
					prepareAndOpenTreeView(ProgramUsingSource.class, "com.md.mdcms.views.MdProgramsUsingSourceView", getId(),
							tagetObject);
				} catch (Exception e) {
					showErrorForAction(ID, actionProgramsUsingSource.getId(), e);
				}
			}
		};
		
		actionCompare = new Action() {
			public void run() {
				try {
					doCompare();
				} catch (Exception e) {
					showErrorForAction(ID, actionCompare.getId(), e);
				}
			}
		};
		
		actionCompareToEachOther = new Action() {
			public void run() {
				try {
					doCompare();
				} catch (Exception e) {
					showErrorForAction(ID, actionCompareToEachOther.getId(), e);
				}
			}
		};
		
		actionViewSource = new Action() {
			public void run() {
				try {
					setTableViewerSelection();
					List<IModel> selectedObjectsInView = getSelectedObjectsInView();
					if (selectedObjectsInView != null) {
						// Source is opened once for each selected row. A null selection list does
						// nothing.
						for (IModel selectedObject :  selectedObjectsInView) {
							sourceAction(selectedObject, false, false);
							g_selectedColumnName = null;
						}
					}
				} catch (Exception e) {
						showErrorForAction(ID, actionViewSource.getId(), e);
				}
			}
		};
		
		actionStopSearch = new Action() {
			public void run() {
				try {
					// Stopping only empties the local toolbar and refreshes the action bars; no
					// other state is changed here.
					IActionBars bars = getViewSite().getActionBars();
					IToolBarManager manager = bars.getToolBarManager();
					manager.removeAll();
					bars.updateActionBars();
				} catch (Exception e) {
						showErrorForAction(ID, actionStopSearch.getId(), e);
				}
			}
		};
		actionStopSearch.setText("Stop search");
		actionStopSearch.setToolTipText("Stop search");
		actionStopSearch.setImageDescriptor(MdPlugin.getImageDescriptor("icons/stop.gif"));
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.part.WorkbenchPart#setFocus()
	 */
	public void setFocus() {
		g_tableViewer.getControl().setFocus();
	}
	

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.part.WorkbenchPart#dispose()
	 */
	public void dispose() {
		String[] ids = {"com.md.mdcms.editor.PropertiesEditor"};
		// As in the subclass views, the dispose helper receives the view ID, the session of the
		// trigger object and the properties editor ID before the superclass disposes the part.
		dispose(ID, g_triggerObject.getSessionId(), ids);
		super.dispose();
	}

}
