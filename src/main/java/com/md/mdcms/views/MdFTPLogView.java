/*
 * Shows FTP log entries in a plain table with a refresh action and no filter row. The init that
 * takes a memento restores saved view state before the site is set up, and saveState writes it
 * back. createPartControl builds the header and table, makes the actions and adds them to the
 * toolbar before giving focus to the table.
 */
package com.md.mdcms.views;

import com.md.mdcms.MdPlugin;
import com.md.mdcms.controller.OptionListController;
import com.md.mdcms.model.FTPLog;
import com.md.mdcms.model.IModel;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;

public class MdFTPLogView extends MdListView {

	public static final String ID = "com.md.mdcms.views.MdFTPLogView";

	public MdFTPLogView() {
		super(ID);
		g_viewObject = new FTPLog();
	}

	public void init(IViewSite site) throws PartInitException {
		super.init(site);
	}

	public void init(IViewSite site, IMemento memento) throws PartInitException {
		// View state is restored before the site init runs.
		restoreViewState(memento, MdFTPLogView.ID);
		init(site);
	}

	public void saveState(IMemento memento) {
		saveViewState(memento);
	}

	public void createPartControl(Composite parent) {

		createStandardViewHeader(parent, 1);
		createStandardTableViewer(1, false);

		makeActions();
		contributeToActionBars();
		setFocus();
	}

	/**
	 * Adds nothing to the action map.
	 */
	protected void fillActions() {
	}

	private void contributeToActionBars() {
		IActionBars bars = getViewSite().getActionBars();
		fillLocalToolBar(bars.getToolBarManager());
	}

	private void fillLocalPullDown(IMenuManager manager) {
	}

	private void fillContextMenu(IMenuManager manager) {
		setTableViewerSelection();
		IModel selectedObject = getSelectedObjectInView();
		OptionListController.getOptionListFor(g_actionlist, manager, g_viewObject, selectedObject, null);
	}

	protected void fillLocalToolBar(IToolBarManager manager) {
		super.fillLocalToolBar(manager);
	}

	protected void makeActions() {
		// Creates the frame load action along with refresh, before contributeToActionBars fills
		// the toolbar.
		makeFrameLoadAction();
		actionRefresh = new Action() {
			public void run() {
				try {
					// Each manual refresh runs with g_withFilterRefresh cleared.
					g_withFilterRefresh = false;
					refresh();
				} catch (Exception e) {
					showErrorForAction(MdFTPLogView.ID, actionRefresh, e);
				}
			}
		};
		actionRefresh.setText("Refresh FTP Log View");
		actionRefresh.setToolTipText("Refresh FTP Log View");
		actionRefresh.setImageDescriptor(MdPlugin.getImageDescriptor("icons/refresh.gif"));

	}

	/**
	 * Sets the focus to MD table viewer.
	 * 
	 * @see org.eclipse.ui.part.WorkbenchPart#setFocus()
	 */
	public void setFocus() {
		g_tableViewer.getControl().setFocus();
	}

	/**
	 * Disposes this view.
	 * 
	 * @see org.eclipse.ui.part.WorkbenchPart#dispose()
	 */
	public void dispose() {
		super.dispose();
	}
}
