/*
 * Lists service entries in an Eclipse table view built on MdListView, with Services as the view
 * object and cell tooltips turned on. createPartControl builds the table and its tooltip support,
 * the actions, the context menu and the action bars, and then fetches option lists. A left-click
 * selection first runs any action linked to the clicked column; if none is linked, the row gets
 * the normal detail click. The Logs action reads the selected service's LOGFUN field, loads the
 * matching kind of log list and opens it in the view for that log type.
 */
package com.md.mdcms.views;

import com.md.mdcms.MdPlugin;
import com.md.mdcms.controller.ListDataController;
import com.md.mdcms.controller.OptionListController;
import com.md.mdcms.controller.ViewController;
import com.md.mdcms.model.FTPLogs;
import com.md.mdcms.model.GITLogs;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.JiraLogs;
import com.md.mdcms.model.MailLogs;
import com.md.mdcms.model.PipeLogs;
import com.md.mdcms.model.SFTPLogs;
import com.md.mdcms.model.SVNLogs;
import com.md.mdcms.model.Services;
import com.md.mdcms.model.SnowLogs;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;

public class MdServicesView extends MdListView {
	public static final String ID = "com.md.mdcms.views.MdServicesView";

	private Action actionLogs;

	public MdServicesView() {
		super(ID);
		g_tooltip = true;
		// g_tooltip is set true here, before Eclipse calls createPartControl, so that method takes
		// the tooltip branch.
		g_viewObject = new Services();
	}

	@Override
	public void init(IViewSite site) throws PartInitException {
		super.init(site);
	}

	@Override
    public void init(IViewSite site, IMemento memento) throws PartInitException {
    	restoreViewState(memento, ID);
    	init(site);
    }
	
	@Override
	public void saveState(IMemento memento) {
		saveViewState(memento);
	}

	public void createPartControl(Composite parent) {
		createStandardViewHeader(parent, 1);
		if (g_tooltip) {
			createStandardTableViewerTooltip(1, false, true);
			// Tooltip support must be enabled on the viewer so that the label providers' tooltips
			// show up for each cell.
			ColumnViewerToolTipSupport.enableFor(g_tableViewer);
			hookListenersTooltip();
		} else {
			createStandardTableViewer(1, false);
			hookListeners();
		}
		makeActions();
		fillActions();
		hookContextMenu();
		contributeToActionBars();
		setTableSelectionProvider();
		// Option lists are fetched last, after the table and menu exist; fillContextMenu later
		// reads option items from g_optionlistItemsMap.
		fetchOptionLists();
	}

	// ########################################################################
	// # Only the Refresh and Logs actions are registered; this view has
	// # no Add, Copy or Delete actions.
	// ########################################################################
	@Override
	protected void fillActions() {
		g_actionlist.put("REFRESH", actionRefresh);
		g_actionlist.put("LOGS", actionLogs);
		// Passing null for add, copy and delete leaves those global handlers unset; only refresh
		// is bound.
		fillGlobalActions(null, null, null, actionRefresh);
	}

	protected void hookListenersTooltip() {
		hookMouseAndKeyListenersForTableViewer();
		g_tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				if (leftMousePressOK()) {
					IModel thisObject = null;
					try {
						setTableViewerSelection();
						thisObject = getSelectedObjectInView();
						Object theAction = null;
						boolean handleComplete = true;
						if (thisObject != null) {
							// Check for specific column handling
							theAction = doSelectColumnNameHandling(thisObject);
							if (theAction != null) {
								handleComplete = false;
								((IAction) theAction).run();
							}
							if (handleComplete) {
								thisObject.setOpenInNewTab(false);
								processNormalLeftMouseClick(thisObject);
							}
						}
					} catch (Exception ex) {
						showErrorForDetailSelection(thisObject, ID, ex);
					}
					// The clicked column name is cleared after every handled click, even after an
					// error, so the next selection does not reuse a stale column.
					g_selectedColumnName = null;
					setFocus();
				}
			}
		});
	}

	protected void hookListeners() {
		hookMouseAndKeyListenersForTableViewer();
		g_tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				if (leftMousePressOK()) {
					IModel thisObject = null;
					try {
						setTableViewerSelection();
						thisObject = getSelectedObjectInView();
						if (thisObject != null) {
							thisObject.setOpenInNewTab(false);
							processNormalLeftMouseClick(thisObject);
						}
					} catch (Exception ex) {
						showErrorForDetailSelection(thisObject, ID, ex);
					}
					// Focus goes back to the table whether or not the click processing threw.
					setFocus();
				}
			}
		});
	}

	private void hookContextMenu() {
		MenuManager menuMgr = new MenuManager("#PopupMenu");
		// The menu is cleared and rebuilt on each opening through fillContextMenu, so entries
		// follow the current selection.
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

	private void contributeToActionBars() {
		IActionBars bars = getViewSite().getActionBars();
		fillLocalPullDown(bars.getMenuManager());
		fillLocalToolBar(bars.getToolBarManager());
	}

	private void fillLocalPullDown(IMenuManager manager) {
		manager.add(actionRefresh);
	}

	private void fillContextMenu(IMenuManager manager) {
		setTableViewerSelection();
		IModel thisObject = getSelectedObjectInView();
		// With a row selected, the menu is built from the option items stored under the view
		// object's list function. With nothing selected, the generic list gives only the options
		// that need no selection.
		if (thisObject != null) {
			OptionListController.getOptionListForNew(g_actionlist, manager, g_viewObject,
					thisObject, null, null, g_optionlistItemsMap.get(g_viewObject.getLIST_FUNCTION()));
		} else {
			OptionListController.getOptionListFor(g_actionlist, manager, g_viewObject,
					null, null);
		}
    }

	@Override
	protected void fillLocalToolBar(IToolBarManager manager) {
		super.fillLocalToolBar(manager);
	}

	@Override
    protected void makeActions() {
		super.makeActions();
		makeSortOrderActions();
		// Unlike the SVN repository view, this view keeps a favourites action.
		makeFavouritesAction();
		makeViewEditActions();
		// Built after super.makeActions so this view's refresh, with its own label and icon,
		// replaces any inherited one.
		actionRefresh = new Action() {
			public void run() {
				try {
					g_withFilterRefresh = false;
					refresh();
				} catch (Exception e) {
					showErrorForAction(ID, actionRefresh, e);
				}
			}
		};
		actionRefresh.setText("Refresh Services View");
		actionRefresh.setToolTipText("Refresh Services View");
		actionRefresh.setImageDescriptor(MdPlugin.getImageDescriptor("icons/refresh.gif"));
		actionLogs = new Action() {
			public void run() {
				// Show busy indicator while loading the logs.
				BusyIndicator.showWhile(Display.getDefault(), new Runnable() {
					public void run() {
						try {
							// Load logs in new view 
							IModel selectedObject = getSelectedObjectInView();
							// LOGFUN names the list function of the service's log type; each
							// branch compares it with a log model's LIST_FUNCTION. A value
							// matching none of them opens nothing and reports no error.
							String logfun = selectedObject.getFieldValue("LOGFUN");
							if (logfun.equals(MailLogs.LIST_FUNCTION)) {
								IModel listObject = ListDataController.loadBasicList(selectedObject, MailLogs.class);
								ViewController.openView("com.md.mdcms.views.MdMailLogsView", listObject.getSecondaryId(), listObject);
							} else
							if (logfun.equals(JiraLogs.LIST_FUNCTION)) {
								IModel listObject = ListDataController.loadBasicList(selectedObject, JiraLogs.class);
								ViewController.openView("com.md.mdcms.views.MdJiraLogsView", listObject.getSecondaryId(), listObject);
							} else
							if (logfun.equals(SnowLogs.LIST_FUNCTION)) {
								IModel listObject = ListDataController.loadBasicList(selectedObject, SnowLogs.class);
								ViewController.openView("com.md.mdcms.views.MdSnowLogsView", listObject.getSecondaryId(), listObject);
							} else
							if (logfun.equals(SVNLogs.LIST_FUNCTION)) {
								IModel listObject = ListDataController.loadBasicList(selectedObject, SVNLogs.class);
								ViewController.openView("com.md.mdcms.views.MdSVNLogsView", listObject.getSecondaryId(), listObject);
							} else
							if (logfun.equals(GITLogs.LIST_FUNCTION)) {
								IModel listObject = ListDataController.loadBasicList(selectedObject, GITLogs.class);
								ViewController.openView("com.md.mdcms.views.MdGITLogsView", listObject.getSecondaryId(), listObject);
							} else
							if (logfun.equals(PipeLogs.LIST_FUNCTION)) {
								IModel listObject = ListDataController.loadBasicList(selectedObject, PipeLogs.class);
								// Pipe logs open in the shared general logs view, and the log
								// function is appended to the secondary ID, so this list gets its
								// own view instance, apart from others opened under the plain ID.
								ViewController.openView("com.md.mdcms.views.MdGeneralLogsView", listObject.getSecondaryId() + logfun, listObject);
							} else
							if (logfun.equals(FTPLogs.LIST_FUNCTION)) {
								IModel listObject = ListDataController.loadBasicList(selectedObject, FTPLogs.class);
								ViewController.openView("com.md.mdcms.views.MdFTPLogsView", listObject.getSecondaryId(), listObject);
							} else
							if (logfun.equals(SFTPLogs.LIST_FUNCTION)) {
								IModel listObject = ListDataController.loadBasicList(selectedObject, SFTPLogs.class);
								ViewController.openView("com.md.mdcms.views.MdSFTPLogsView", listObject.getSecondaryId(), listObject);
							}
						} catch (Exception e) {
							// Any failure while loading or opening the view is reported against
							// the Logs action and does not leave the busy cursor behind.
							showErrorForAction(ID, actionLogs, e);
						}
					}
				});
			}
		};
	}

	@Override
    public void setFocus() {
		g_tableViewer.getControl().setFocus();
	}
	
	@Override
	public void dispose() {
		// Here super.dispose runs first, and the cleanup for properties and script editors then
		// uses the view object's session ID.
		super.dispose();
		String[] IDs = {"com.md.mdcms.editor.PropertiesEditor", 
				"com.md.mdcms.editor.ScriptEditor"};
		dispose(ID, g_viewObject.getSessionId(), IDs);
	}
}
