/*
 * Shows the view object's records in a filterable table, with a context menu, a refresh action
 * and, when the view object offers the GETPUSR request code, a three-column row of request-code
 * push buttons plus a hidden status text. Pressing a button schedules a background Job that runs
 * OperationController.processRequestcode on g_viewObject. The Job then shows any error message in
 * the status text and reloads the table, both on the UI thread. g_viewObject, g_statusLabel and
 * g_job are shared between the UI callbacks and the Job thread. The CONFIRM button starts disabled
 * and is switched by changed().
 */
package com.md.mdcms.views;

import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.controller.OperationController;
import com.md.mdcms.controller.OptionListController;
import com.md.mdcms.model.AzureUserMapping;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Item;
import com.md.mdcms.model.MdMessage;
import com.md.mdcms.views.factory.ButtonFactory;
import com.md.mdcms.views.factory.TextFactory;

import java.util.HashMap;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.internal.texteditor.SWTUtil;
import org.eclipse.wb.swt.SWTResourceManager;

public class MdUserMappingView extends MdFilterListView {
	public static final String ID = "com.md.mdcms.views.MdUserMappingView";

	/**
	 * Stays null unless createButtons ran, so clearStatusMessage returns early in views without
	 * buttons.
	 */
	private Text g_statusLabel;
	/**
	 * Replaced on every button press; a new Job is created and scheduled even if an earlier one is
	 * still running.
	 */
	private Job g_job;

	/**
	 * The constructor.
	 */
	public MdUserMappingView() {
		super(ID);
		// With tooltips off, createPartControl takes the plain table path and makeActions drops
		// the favourites action.
		g_tooltip = false;
		g_viewObject = new AzureUserMapping();

	}

	@Override
	public void init(IViewSite site) throws PartInitException {
		super.init(site);
	}

	@Override
	public void init(IViewSite site, IMemento memento) throws PartInitException {
		// State is restored from the memento before the site is initialised.
		restoreViewState(memento, ID);
		init(site);
	}

	@Override
	public void saveState(IMemento memento) {
		saveViewState(memento);
	}

	/**
	 * This is a callback that will allow us to create the viewer and initialize
	 * it.
	 */
	@Override
	public void createPartControl(Composite parent) {
		createStandardViewHeader(parent, 1);
		createFilterPart(new FilterModel(g_viewObject));
		
		if (g_tooltip) {
			createStandardTableViewerTooltip(1, false, false);
			ColumnViewerToolTipSupport.enableFor(g_tableViewer);
			hookListenersTooltip();
		} else {
			createStandardTableViewer(1, true);
			// Buttons, and so the status text, exist only when the view object lists the GETPUSR
			// request code.
			if (g_viewObject.hasRequestCode("GETPUSR"))
				createButtons(1);
			hookListeners();
		}
		// makeActions must come before fillActions, hookContextMenu and contributeToActionBars,
		// which all use actionRefresh.
		makeActions();
		fillActions();
		hookContextMenu();
		contributeToActionBars();
		setTableSelectionProvider();
		fetchOptionLists();
	}
	
	private void createButtons(int numColumns) {
		g_requestCodeButtonMap = new HashMap<String, Button>();
		Composite container = new Composite(g_parent, SWT.NONE);
		// Three equal columns, so buttons wrap in rows of three; with four buttons the status text
		// lands in the second cell of the second row.
		container.setLayout(new GridLayout(3, true));
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, numColumns, 1));
		for (Item item : g_viewObject.getRequestCodesSorted()) {
			// PAGEDOWN is a request code but gets no button.
			if (!item.getId().equals("PAGEDOWN")) {
				Button button = ButtonFactory.createPushButton(container, item);
				button.setAlignment(SWT.CENTER);
				SWTUtil.setButtonDimensionHint(button);
				GridData layoutData = (GridData) button.getLayoutData();
				button.addMouseListener(new MouseAdapter() {
					public void mouseDown(MouseEvent event) {
						handleButtonClick(event);
					}
				});
				// Keyed by request code so setButtonEnabled can find a button by id, as with
				// CONFIRM below.
				g_requestCodeButtonMap.put(item.getId(), button);
			}
		}
		g_statusLabel = TextFactory.createTableStatusText(container, SWT.CENTER);
		GridData gd = (GridData) g_statusLabel.getLayoutData();
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalAlignment = SWT.FILL;
		g_statusLabel.setVisible(false);
		// CONFIRM stays disabled until changed() reports that the view object has changes.
		setButtonEnabled("CONFIRM", false);
	}
	
	protected void handleButtonClick(MouseEvent event) {
		clearStatusMessage();
		Button button = (Button) event.getSource();
		// Reads the request code stored on the button under the key REQUESTCODE.
		String requestcode = (String) button.getData("REQUESTCODE");
		prepareJob(requestcode);
	}
	
	protected void prepareJob(final String requestcode) {
		g_job = new Job("Running : " + g_viewObject.getRequestCodeLabel(requestcode)) {
			// Runs on a worker thread, so every widget access below goes through Display.syncExec.
			protected IStatus run(final IProgressMonitor monitor) {
				monitor.beginTask(g_viewObject.getRequestCodeLabel(requestcode), IProgressMonitor.UNKNOWN);
				monitor.subTask(g_viewObject.getRequestCodeLabel(requestcode) + " - please wait");
				monitor.worked(1);
				try {
					OperationController.processRequestcode(g_viewObject, requestcode, true, true, monitor);
					// Errors are shown only for a non-null, non-empty message; otherwise the
					// status text is hidden again.
					if (g_viewObject.getErrorMessage() != null && !g_viewObject.getErrorMessage().equals("")) {
						Display.getDefault().syncExec(new Runnable() {
							@Override
							public void run() {
								g_statusLabel.setText(g_viewObject.getErrorMessage());
								g_statusLabel.setBackground(g_viewObject.getErrorColor());
								g_statusLabel.setVisible(true);
								g_statusLabel.getParent().layout(true, true);
							}
						});
					} else 
						clearStatusMessage();
					// The table is reloaded whether or not an error was reported.
					Display.getDefault().syncExec(new Runnable() {
						@Override
						public void run() {
							loadTableAndSort();
						}
					});
					// Cancellation is checked only after processing and reloading have finished;
					// the CANCEL_STATUS returned here makes the listener below show its dialog.
					if (monitor.isCanceled() == true) {
						monitor.done();
						MdLog.logInfo("job canceled.");
						return Status.CANCEL_STATUS;
					}
				} catch (Exception e) {
					// The exception is reported through MdMessage and the Job still returns
					// OK_STATUS, so no cancel dialog appears.
					new MdMessage(g_sessionId, 30, "Problem ", e, true);
				}
				monitor.done();
				MdLog.logInfo("job done.");
				return Status.OK_STATUS;
			}
		};
		g_job.addJobChangeListener(new JobChangeAdapter() {
			public void done(IJobChangeEvent event) {
				// Any result that is not OK triggers the dialog; asyncExec is needed because
				// done() is not called on the UI thread.
				if (!event.getResult().isOK())
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							MessageDialog.openInformation(Display.getDefault().getActiveShell(), "Job has been canceled", "The job has been canceled");
						}
					});
			}
		});
		
		// A user Job is reported to the user through the Eclipse progress UI.
		g_job.setUser(true);
		g_job.schedule(100); // Start job after 100 ms.
	}

	@Override
	protected void fillActions() {
		// Registered under REFRESH in g_actionlist, which fillContextMenu passes to
		// OptionListController.
		g_actionlist.put("REFRESH", actionRefresh);
		fillGlobalActions(null, null, null, actionRefresh);
	}

	protected void hookListenersTooltip() {
		hookMouseAndKeyListenersForTableViewer();
		g_tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(final SelectionChangedEvent event) {
				IModel selectedObject = null;
				// Used only when g_tooltip is true; a column-specific action, if one is found for
				// the selected object, runs instead of the normal left-click handling.
				if (leftMousePressOK()) {
					try {
						setTableViewerSelection();
						selectedObject = getSelectedObjectInView();
						boolean doNormalLeftMouseClick = false;
						Object actionObject = null;
						if (selectedObject != null)
							actionObject = doSelectColumnNameHandling(selectedObject);
						if (actionObject != null) {
							// Action handling
							doNormalLeftMouseClick = false;
							((IAction) actionObject).run();
						} else
							doNormalLeftMouseClick = true;
						if (doNormalLeftMouseClick) {
							selectedObject.setOpenInNewTab(false);
							processNormalLeftMouseClick(selectedObject);
						}

					} catch (Exception ex) {
						showErrorForDetailSelection(selectedObject, ID, ex);
					}
					// Clears the clicked column name after each handled click so the next click
					// starts fresh, then returns focus to the table.
					g_selectedColumnName = null;
					setFocus();

				}
			}
		});
	}

	protected void hookListeners() {
		hookMouseAndKeyListenersForTableViewer();
		g_tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(final SelectionChangedEvent event) {
				// In the plain table only the selection is updated; nothing is opened on click.
				if (leftMousePressOK()) {
					IModel selectedObject = null;
					try {
						setTableViewerSelection();
						selectedObject = getSelectedObjectInView();
					} catch (Exception ex) {
						showErrorForDetailSelection(selectedObject, ID, ex);
					}
				}
			}
		});

	}

	/**
	 * Menu
	 */
	private void hookContextMenu() {
		MenuManager menuMgr = new MenuManager("#PopupMenu");
		// With removeAllWhenShown, the menu is emptied and rebuilt by fillContextMenu every time
		// it opens, so it always matches the current selection.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				fillContextMenu(manager);
			}
		});
		Menu menu = menuMgr.createContextMenu(g_tableViewer.getControl());
		g_tableViewer.getControl().setMenu(menu);
		// Registering with the site lets other contributions add entries to this menu.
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
		IModel selectedObject = getSelectedObjectInView();
		// With a selected row, the option list items for the view's list function are passed as
		// well; with no selection, the short overload is called without a row.
		if (selectedObject != null)
			OptionListController.getOptionListFor(g_actionlist, manager, g_viewObject, getSelectedObjectInView(), null,
					g_optionlistItemsMap.get(g_viewObject.getLIST_FUNCTION()));
		else
			OptionListController.getOptionListFor(g_actionlist, manager, g_viewObject, null, null);
	}

	@Override
	protected void fillLocalToolBar(IToolBarManager manager) {
		super.fillLocalToolBar(manager);
	}

	protected void makeActions() {
		makeSortOrderActions();
		if (!g_tooltip)
			actionFavourites = null;
		actionRefresh = new Action() {
			public void run() {
				try {
					clearStatusMessage();
					// The refresh runs with g_withFilterRefresh cleared.
					g_withFilterRefresh = false;
					refresh();

				} catch (Exception e) {
					showErrorForAction(ID, actionRefresh, e);
				}
			}
		};
		actionRefresh.setText("Refresh View");
		actionRefresh.setToolTipText("Refresh View");
		actionRefresh.setImageDescriptor(MdPlugin.getImageDescriptor("icons/refresh.gif"));
	}

	
	@Override
	public void clearStatusMessage() {
		// The status label only exists when the request code buttons were created
		if (g_statusLabel == null)
			return;
		// syncExec lets both the UI thread and the Job thread call this method; it returns only
		// after the label is updated.
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				g_statusLabel.setText("");
				// Gray replaces any error colour set by the Job, so the next error starts from the
				// default look.
				g_statusLabel.setBackground(SWTResourceManager.getColor(SWT.COLOR_GRAY));
				g_statusLabel.setVisible(false);
				g_statusLabel.getParent().layout(true, true);
			}
		});
	}

	/**
	 * Assign the focus to an appropriate control.
	 */
	@Override
	public void setFocus() {
		g_tableViewer.getControl().setFocus();
	}

	@Override
	public void dispose() {
		String[] ids = {
			"com.md.mdcms.editor.PropertiesEditor"
		};
		// Passes this view's id, the trigger object's session id and the properties editor id to
		// the inherited dispose overload before the normal part disposal.
		dispose(ID, g_triggerObject.getSessionId(), ids);
		super.dispose();
	}

	@Override
	public void changed() {
		// CONFIRM is enabled exactly while g_viewObject.changed() returns true.
		setButtonEnabled("CONFIRM", g_viewObject.changed());
	}

}
