package com.md.mdcms.views;

import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.MdUtil;
import com.md.mdcms.controller.OperationController;
import com.md.mdcms.controller.OptionListController;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Item;
import com.md.mdcms.model.MdMessage;
import com.md.mdcms.views.factory.ButtonFactory;
import com.md.mdcms.views.factory.TextFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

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

/**
 * 
 *         <p>
 *         List view for project webhooks
 *         </p>
 * 
 */

public class MdProjectWebhookView extends MdFilterListView {

	public static final String ID = "com.md.mdcms.views.MdProjectWebhookView";

	// status warnings/errors shown in a message line after a button action
	private Text g_statusLabel;

	private Job g_job;

	/*
	 * Constructor
	 */
	public MdProjectWebhookView() {
		super(ID);
		g_tooltip = false;
	}

	@Override
	public void init(IViewSite site) throws PartInitException {
		super.init(site);
	}

	public void init(IViewSite site, IMemento memento) throws PartInitException {
		// The memento is restored before the site init so the saved view state is present when the
		// base class sets up.
		restoreViewState(memento, ID);
		init(site);
	}

	public void saveState(IMemento memento) {
		saveViewState(memento);
	}

	/**
	 * This is a callback that will allow us to create the viewer and initialize
	 * it.
	 */
	public void createPartControl(Composite parent) {
		int spanColumns = 1;
		createStandardViewHeader(parent, spanColumns);

		// if the filter is displayed in the view this model is used to retrieve
		// the date for display
		if (g_hasFilterFieldsInView) {
			// Only built when filter fields belong in the view itself; otherwise no filter part
			// exists.
			createFilterPart(new FilterModel(g_viewObject));
		}
		String viewName = MdUtil.constructPartName(g_viewObject);
		if (viewName != null) {
			this.setPartName(viewName);
		}
		if (g_tooltip) {
			createStandardTableViewerTooltip(spanColumns, false, false);
			// enable tooltip rendering
			ColumnViewerToolTipSupport.enableFor(g_tableViewer);
			hookListenersTooltip();
		} else {
			// The tooltip branch never creates buttons, so g_statusLabel stays null there and the
			// status methods do nothing.
			createStandardTableViewer(spanColumns, true);
			// optionally create requestcode buttons
			if (g_viewObject.hasRequestCode("CRTWH")) {
				createButtons(spanColumns);
			}
			hookListeners();
		}
		makeActions();
		fillActions();
		hookContextMenu();
		contributeToActionBars();
		setTableSelectionProvider();

		// Prefetch list of optionLists for this list view.
		fetchOptionLists();
	}

	/**
	 * optional create a button Panel for a view
	 */
	private void createButtons(int spanColumns) {
		g_requestCodeButtonMap = new HashMap<String, Button>();
		Composite pushButtonBar = new Composite(g_parent, SWT.NONE);
		// Three equal columns; buttons and the trailing status line fill them row by row.
		pushButtonBar.setLayout(new GridLayout(3, true));
		pushButtonBar.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, spanColumns, 1));
		List<Item> requestcodes = g_viewObject.getRequestCodesSorted();
		for (Item button : requestcodes) {
			// filter the PAGEDOWN requestcode
			if (!button.getId().equals("PAGEDOWN")) {
				Button sendButton = ButtonFactory.createPushButton(pushButtonBar, button);
				sendButton.setAlignment(SWT.CENTER);
				SWTUtil.setButtonDimensionHint(sendButton);
				// This value is not used; the status line below fetches its own layout data.
				GridData gd = (GridData) sendButton.getLayoutData();
				sendButton.addMouseListener(new MouseAdapter() {
					@Override
					public void mouseDown(MouseEvent e) {
						handleButtonClick(e);
					}
				});
				g_requestCodeButtonMap.put(button.getId(), sendButton);

			}
		}
		// create a status line after the buttons
		// which might show some warnings/ errors after the
		// button press.
		g_statusLabel = TextFactory.createTableStatusText(pushButtonBar, SWT.CENTER);
		GridData gd = (GridData) g_statusLabel.getLayoutData();
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalAlignment = GridData.FILL;
		g_statusLabel.setVisible(false);
		// allways disable the confirm button
		setButtonEnabled("CONFIRM", false);
	}

	/**
	 * perform the data transfer using a Job on button key press
	 * 
	 * @param e
	 */
	protected void handleButtonClick(MouseEvent e) {
		clearStatusMessage();
		// the requestcode to run is stored on the pressed button
		Button pressedButton = (Button) e.getSource();
		// ButtonFactory is expected to store the request code under the "REQUESTCODE" key on each
		// button.
		final String requestcode = (String) pressedButton.getData("REQUESTCODE");

		prepareJob(requestcode);
	}

	/**
	 * the real work
	 * 
	 * @param requestcode
	 */
	protected void prepareJob(final String requestcode) {

		// A new Job is built for each button press and replaces the field, so g_job always refers
		// to the latest request.
		g_job = new Job("Running : " + g_viewObject.getRequestCodeLabel(requestcode)) {
			@Override
			protected IStatus run(IProgressMonitor monitor) {

				monitor.beginTask(g_viewObject.getRequestCodeLabel(requestcode), IProgressMonitor.UNKNOWN);
				monitor.subTask(g_viewObject.getRequestCodeLabel(requestcode) + " - please wait");
				monitor.worked(1);
				try {

					OperationController.processRequestcode(g_viewObject, requestcode, true, true, monitor);
					// The error text is read on this background thread, but every widget change is
					// pushed through syncExec because SWT widgets may only be touched on the
					// display thread.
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
					} else {
						// clearStatusMessage does its own syncExec, so calling it from the job
						// thread is allowed; it returns at once when no status line exists.
						clearStatusMessage();
					}
					// The table reload runs after the request code finished, so the list shows the
					// state the server left behind; syncExec blocks the job until the reload is
					// done.
					Display.getDefault().syncExec(new Runnable() {
						@Override
						public void run() {
							loadTableAndSort();
						}
					});
					// Cancellation is only checked after the request code and the reload have run,
					// so a cancel does not stop work already sent.
					if (monitor.isCanceled()) {
						this.done(Status.CANCEL_STATUS);
						MdLog.logInfo("job canceled.");
						return Status.CANCEL_STATUS;
					}
				} catch (Exception e) {
					// Any exception is reported through a message and the job still ends with OK,
					// so the cancel dialog below never appears for a failure.
					new MdMessage(g_sessionId, 30, "Problem ", e, true);
				}
				monitor.done();
				this.done(Status.OK_STATUS);
				MdLog.logInfo("job done.");
				return Status.OK_STATUS;
			}
		};
		g_job.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {
				// Only a non-OK result opens the dialog; with run returning only OK or CANCEL, it
				// is shown just for cancellation.
				if (!event.getResult().isOK()) {
					// The listener may be called off the display thread, so the dialog is queued
					// with asyncExec instead of blocking the job's completion.
					Display.getDefault().asyncExec(new Runnable() {

						@Override
						public void run() {
							MessageDialog.openInformation(Display.getDefault().getActiveShell(), "Job has been canceled",
									"The job has been canceled");
						}
					});
				}
			}
		});
		// Start the Job
		g_job.setUser(true);
		// The job is scheduled to start in 100 ms.
		g_job.schedule(100);
	}

	/**
	 * Fill all needed Actions for this view
	 */
	@Override
	protected void fillActions() {
		// a new action for the refresh request
		g_actionlist.put("REFRESH", actionRefresh);
		fillGlobalActions(null, null, null, actionRefresh);
	}

	/***************************************************************************
	 * Standard TableViewer with Tooltip MouseListener
	 */
	protected void hookListenersTooltip() {
		hookMouseAndKeyListenersForTableViewer();

		/**
		 * left mouse event on Table.Line
		 */
		g_tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {

				boolean doNormalLeftMouseClick = false;
				IModel selectedObject = null;

				if (leftMousePressOK()) {
					try {
						setTableViewerSelection();
						selectedObject = getSelectedObjectInView();

						/**
						 * look for
						 * 
						 * a) columnName in CIPO for this column linked with an
						 * action behind
						 */
						IAction selectedAction = null;
						if (selectedObject != null) {
							// A column with an action behind it runs that action instead of the
							// normal row click.
							selectedAction = (IAction) doSelectColumnNameHandling(selectedObject);
						}
						/**
						 * open additional windows for column action
						 */
						if (selectedAction != null) {

							selectedAction.run();

						} else {
							// normal left mouse click on the txtLine
							doNormalLeftMouseClick = true;
						}
						/**
						 * do what had to be done for a normal left mouse Click.
						 */
						if (doNormalLeftMouseClick) {
							// Reached only when selectedObject is non-null and no column action
							// was found, or when a null selection yields no action and this throws
							// into the catch below.
							selectedObject.setOpenInNewTab(false);
							processNormalLeftMouseClick(selectedObject);
						}
					} catch (Exception ex) {
						String actID = "com.md.mdcms.views.MdProjectWebhookView";
						showErrorForDetailSelection(selectedObject, actID, ex);
					}
					// restore selection to avoid overlapping later right mouse
					// click
					g_selectedColumnName = null;
					setFocus();

				}
			}
		});
	}

	/***************************************************************************
	 * Standard TableViewer MouseListener
	 */
	protected void hookListeners() {
		hookMouseAndKeyListenersForTableViewer();

		/**
		 * left mouse event on Table.Line
		 */
		g_tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				if (leftMousePressOK()) {

					IModel selectedObject = null;
					try {
						setTableViewerSelection();
						selectedObject = getSelectedObjectInView();
					} catch (Exception ex) {
						String actID = "com.md.mdcms.views.MdProjectWebhookView";
						showErrorForDetailSelection(selectedObject, actID, ex);

					}
				}
			}
		});
	}

	/********************************************************************
	 * contextmenu popup on right mouse button
	 */

	private void hookContextMenu() {
		MenuManager menuMgr = new MenuManager("#PopupMenu");
		// The menu is emptied before every showing so its items always match the current
		// selection.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				fillContextMenu(manager);
			}
		});
		// Create menu.
		Menu menu = menuMgr.createContextMenu(g_tableViewer.getControl());
		g_tableViewer.getControl().setMenu(menu);

		// Register menu for extension.
		getSite().registerContextMenu(menuMgr, g_tableViewer);
	}

	/**
	 * Fill Menu for each right click selection with applicable options on
	 * selection
	 */
	private void fillContextMenu(IMenuManager manager) {

		setTableViewerSelection();

		IModel selectedObject = getSelectedObjectInView();

		// The option list for the list function is passed only when a row is selected; otherwise
		// the generic list is built.
		if (selectedObject != null) {
			OptionListController.getOptionListFor(g_actionlist, manager, g_viewObject, getSelectedObjectInView(), null,
					g_optionlistItemsMap.get(g_viewObject.getLIST_FUNCTION()));
		} else {
			OptionListController.getOptionListFor(g_actionlist, manager, g_viewObject, null, null);
		}

	}

	/*
	 * pull down and toolbar based on global actions for each view
	 */

	private void contributeToActionBars() {
		IActionBars bars = getViewSite().getActionBars();
		fillLocalPullDown(bars.getMenuManager());
		fillLocalToolBar(bars.getToolBarManager());

	}

	private void fillLocalPullDown(IMenuManager manager) {
		manager.add(actionRefresh);
	}

	@Override
	protected void fillLocalToolBar(IToolBarManager manager) {
		super.fillLocalToolBar(manager);
	}

	/***********************************************************************************
	 * 
	 * implementation of local global actions
	 */

	@Override
	protected void makeActions() {

		makeSortOrderActions();

		/**
		 * favourites action is not used for non-tooltip views
		 */
		if (!g_tooltip) {
			// Setting it null here keeps the favourites action off non-tooltip views, which is the
			// only kind this view builds.
			actionFavourites = null;
		}

		actionRefresh = new Action() {
			@Override
			public void run() {
				try {
					clearStatusMessage();
					// A manual refresh reloads without reapplying the filter.
					g_withFilterRefresh = false;
					refresh();
				} catch (Exception e) {
					showErrorForAction("com.md.mdcms.views.MdProjectWebhookView", actionRefresh, e);
				}
			}
		};
		actionRefresh.setText("Refresh Pipeline Server View");
		actionRefresh.setToolTipText("Refresh Pipeline Server View");
		actionRefresh.setImageDescriptor(MdPlugin.getImageDescriptor("icons/refresh.gif"));

	}

	/**
	 * clear and hide the footer status message
	 */
	@Override
	public void clearStatusMessage() {
		// the status line only exists when the request code buttons were created
		if (g_statusLabel == null) {
			return;
		}
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				// The text is reset to the current error message and then hidden, so a later
				// display starts from up-to-date text.
				g_statusLabel.setText(g_viewObject.getErrorMessage() == null ? "" : g_viewObject.getErrorMessage());
				g_statusLabel.setBackground(SWTResourceManager.getColor(SWT.COLOR_GRAY));
				g_statusLabel.setVisible(false);
				g_statusLabel.getParent().layout(true, true);
			}
		});
	}

	/**
	 * Passing the focus request to the viewer's control.
	 */
	@Override
	public void setFocus() {
		g_tableViewer.getControl().setFocus();
	}

	@Override
	public void dispose() {
		/**
		 * Editor ids removed or added to View
		 */
		String[] newEditorViews = new String[] { "com.md.mdcms.editor.PropertiesEditor" };
		// The session id comes from g_triggerObject, which must still be set when the view closes.
		dispose("com.md.mdcms.views.MdProjectWebhookView", g_triggerObject.getSessionId(), newEditorViews);
		super.dispose();
	}

	@Override
	public void changed() {
		// Follows the view object's changed state so CONFIRM is only pressable while there are
		// unsaved changes.
		setButtonEnabled("CONFIRM", g_viewObject.changed());

	}

}
