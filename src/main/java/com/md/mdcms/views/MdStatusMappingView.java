/*
 * An Eclipse view that lists status mapping rows in a filtered table and lets the user edit a
 * row's MDEXCP status codes through a dialog. createPartControl builds the header, filter and
 * table, and adds a button row with a hidden status text when the view object defines CONFIRM; it
 * then wires actions, the context menu and the option lists. Button clicks and changed status
 * codes both go through prepareJob. prepareJob runs the request code in a background Job, shows
 * any error message in the status text on the UI thread and reloads the table. changed() keeps
 * CONFIRM enabled only while the view object reports changes.
 */
package com.md.mdcms.views;

import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.MdUtil;
import com.md.mdcms.controller.OperationController;
import com.md.mdcms.controller.OptionListController;
import com.md.mdcms.dialogs.StatusCodeDialog;
import com.md.mdcms.model.AzureStatusMapping;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Item;
import com.md.mdcms.model.MdMessage;
import com.md.mdcms.views.factory.ButtonFactory;
import com.md.mdcms.views.factory.LabelFactory;
import com.md.mdcms.views.factory.TextFactory;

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
import org.eclipse.jface.window.Window;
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

public class MdStatusMappingView extends MdFilterListView {

	public static final String ID = "com.md.mdcms.views.MdStatusMappingView";

	private Text g_statusLabel;

	private Job g_job;

	/**
	 * constructor
	 */
	public MdStatusMappingView() {
		super(ID);
		// createPartControl and makeActions read this flag later; false selects the plain table
		// with the dialog listener and drops the favourites action.
		g_tooltip = false;
		// The view object supplies the filter model, request codes, labels, error message and
		// colour used throughout the view.
		g_viewObject = new AzureStatusMapping();
	}

	/**
	 * init
	 */
	@Override
	public void init(IViewSite site) throws PartInitException {
		super.init(site);
	}

	/**
	 * init
	 */
	@Override
	public void init(IViewSite site, IMemento memento) throws PartInitException {
		// Saved view state is restored from the memento before the site is initialised.
		restoreViewState(memento, ID);
		init(site);
	}

	@Override
	/**
	 * save state
	 */
	public void saveState(IMemento m) {
		// Counterpart of restoreViewState in init.
		saveViewState(m);
	}

	@Override
	/**
	 * create internals
	 */
	public void createPartControl(Composite parent) {

		createStandardViewHeader(parent, 1);

		createFilterPart(new FilterModel(g_viewObject));

		if (g_tooltip)
		{
			createStandardTableViewerTooltip(1, false, false);
			ColumnViewerToolTipSupport.enableFor(g_tableViewer);
			hookListenersTooltip();
		} else {
			createStandardTableViewer(1, true);
			// The button row is created only when the view object defines a CONFIRM request code;
			// otherwise g_statusLabel stays null and clearStatusMessage skips it.
			if (g_viewObject.hasRequestCode("CONFIRM"))
				createButtons(1);
			hookListeners();
		}
		// makeActions must run before fillActions and contributeToActionBars, because both use
		// actionRefresh, which is only created there.
		makeActions();
		fillActions();
		hookContextMenu();
		contributeToActionBars();
		setTableSelectionProvider();
		fetchOptionLists();
	}

	/**
	 * create buttons
	 */
	private void createButtons(int numColumns) {

		/*
		 * Table button definitions
		 */
		g_requestCodeButtonMap = new HashMap<String, Button>();

		Composite container = new Composite(g_parent, SWT.NONE);
		// Three equal columns; buttons, the grey filler and the status text flow into this grid in
		// creation order.
		container.setLayout(new GridLayout(3, true));
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, numColumns, 1));

		List<Item> sorted = g_viewObject.getRequestCodesSorted();

		for (Item item : sorted) {

			// PAGEDOWN gets no button and no map entry.
			if (item.getId().equals("PAGEDOWN"))
				continue;

			Button button = ButtonFactory.createPushButton(container, item);
			button.setAlignment(SWT.CENTER);
			SWTUtil.setButtonDimensionHint(button);

			GridData layoutData = (GridData) button.getLayoutData();

			// The mouse-down event is passed on so the handler can read the request code from the
			// pressed button.
			button.addMouseListener(new MouseAdapter() {

				@Override
				public void mouseDown(MouseEvent event) {
					handleButtonClick(event);
				}
			});

			// Keyed by request code id, so setButtonEnabled can find a button by name, e.g.
			// "CONFIRM".
			g_requestCodeButtonMap.put(item.getId(), button);
		}

		LabelFactory.createFillerLabelGrey(container);

		g_statusLabel = TextFactory.createTableStatusText(container, SWT.CENTER);

		GridData gd2 = (GridData) g_statusLabel.getLayoutData();
		gd2.grabExcessHorizontalSpace = true;
		gd2.horizontalAlignment = SWT.FILL;

		// The status text stays hidden until a job reports an error message.
		g_statusLabel.setVisible(false);

		// CONFIRM starts disabled; changed() enables it once the view object reports changes.
		setButtonEnabled("CONFIRM", false);
	}

	/**
	 * handle button click
	 */
	protected void handleButtonClick(MouseEvent event) {

		clearStatusMessage();

		Button button = (Button) event.getSource();
		// The request code is read from the button's data under the key REQUESTCODE.
		final String requestcode = (String) button.getData("REQUESTCODE");

		prepareJob(requestcode);

	}

	protected void prepareJob(final String requestcode) {

		// Each call builds a new Job and overwrites g_job, so only the latest job is held here.
		g_job = new Job("Running : " + g_viewObject.getRequestCodeLabel(requestcode)) {

			@Override
			protected IStatus run(IProgressMonitor monitor) {

				// An UNKNOWN total makes the progress indeterminate; worked(1) only marks that the
				// task has started.
				monitor.beginTask(g_viewObject.getRequestCodeLabel(requestcode), IProgressMonitor.UNKNOWN);
				monitor.subTask(g_viewObject.getRequestCodeLabel(requestcode) + " - please wait");
				monitor.worked(1);

				try {

					// This runs on the job's worker thread, so every widget update below is sent
					// to the UI thread.
					OperationController.processRequestcode(g_viewObject, requestcode, true, true, monitor);

					// A null or empty error message counts as success and clears the status text,
					// which syncExecs on its own.
					if (g_viewObject.getErrorMessage() != null && !g_viewObject.getErrorMessage().equals("")) {

						// syncExec blocks the job until the label shows the message, so the table
						// reload below comes after it.
						Display.getDefault().syncExec(new Runnable() {
							public void run() {
								g_statusLabel.setText(g_viewObject.getErrorMessage());
								g_statusLabel.setBackground(g_viewObject.getErrorColor());
								g_statusLabel.setVisible(true);
								g_statusLabel.getParent().layout(true, true);
							}
						});

					} else
						clearStatusMessage();

					// The table is reloaded after every completed request, with or without an
					// error message.
					Display.getDefault().syncExec(new Runnable() {
						public void run() {
							loadTableAndSort();
						}
					});

					// Cancellation is checked only after the request has finished; returning here
					// skips monitor.done().
					if (monitor.isCanceled()) {
						MdLog.logInfo("job canceled.");
						return Status.CANCEL_STATUS;
					}

				} catch (Exception exc) {
					// Exceptions are reported through MdMessage and the job still ends with
					// OK_STATUS.
					new MdMessage(g_sessionId, 30, "Problem ", exc, true);
				}

				monitor.done();
				MdLog.logInfo("job done.");

				return Status.OK_STATUS;
			}
		};

		g_job.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {
				// The only non-OK status run returns itself is CANCEL_STATUS, so this dialog
				// reports cancellation; asyncExec moves it to the UI thread.
				if (!event.getResult().isOK()) {
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							MessageDialog.openInformation(Display.getDefault().getActiveShell(), "Job has been canceled", "The job has been canceled");
						}
					});
				}
			}
		});

		// A user job shows its progress to the user instead of running silently.
		g_job.setUser(true);
		// The job starts after a delay of 100 milliseconds.
		g_job.schedule(100); // wait 1/10 second
	}

	/**
	 * fill actions
	 */
	@Override
	protected void fillActions() {

		/*
		 * actionlist
		 */
		g_actionlist.put("REFRESH", actionRefresh);

		/*
		 * fill global actions from superclass
		 */
		fillGlobalActions(null, null, null, actionRefresh);
	}

	/**
	 * hook listeners
	 */
	protected void hookListenersTooltip() {

		hookMouseAndKeyListenersForTableViewer();

		g_tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				IModel object = null;

				// Selection changes that leftMousePressOK rejects are ignored.
				if (!leftMousePressOK())
					return;

				try {
					setTableViewerSelection();
					object = getSelectedObjectInView();

					boolean doNormalLeftMouseClick = false;

					// doSelectColumnNameHandling may return an action bound to the clicked column;
					// if it does, that action runs instead of the normal click handling.
					Object action = null;
					if (object != null)
						action = doSelectColumnNameHandling(object);

					if (action != null)
					{
						doNormalLeftMouseClick = false;
						((IAction) action).run();
					} else
						doNormalLeftMouseClick = true;

					// A null object has no action either, so it is skipped here.
					if (doNormalLeftMouseClick && object != null) {
						// The row is opened in the current tab, not a new one.
						object.setOpenInNewTab(false);
						processNormalLeftMouseClick(object);
					}

				} catch (Exception exc) {
					showErrorForDetailSelection(object, ID, exc);
				}

				/*
				 * reset and set focus
				 */
				g_selectedColumnName = null;
				// The column name is reset so the next selection does not reuse a stale column.
				setFocus();
			}
		});
	}

	/**
	 * hook listeners
	 */
	protected void hookListeners() {

		hookMouseAndKeyListenersForTableViewer();

		g_tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {

				if (!leftMousePressOK())
					return;

				IModel object = null;

				try {
					setTableViewerSelection();
					object = getSelectedObjectInView();

					if (object != null) {
						MdLog.logDebug(LOG, "selectedColumnName: " + g_selectedColumnName);

						/*
						 * edit status code field
						 */
						if (g_selectedColumnName != null && g_selectedColumnName.equals("MDEXCP")) {
							// Only one status code dialog exists at a time; a second click on
							// MDEXCP brings the open one to the front instead.
							if (g_dialog == null) {
								String oldStatusCodes = object.getFieldValue("MDEXCP");
								g_dialog = new StatusCodeDialog(MdUtil.getShellWithLocation(), oldStatusCodes, g_viewObject);

								// Only OK writes the result back; cancelling leaves the row
								// untouched.
								if (g_dialog.open() == Window.OK) {
									String newStatusCodes = ((StatusCodeDialog) g_dialog).getNewStatusCodes();

									// The new value is written even when unchanged; e.g. old "A"
									// and new "A" still sets the field but starts no job.
									object.setFieldValue("MDEXCP", newStatusCodes);

									// confirm only when the status codes changed
									if (!oldStatusCodes.equals(newStatusCodes))
										prepareJob("CONFIRM");

								}
								// Clearing the reference lets the next click open a fresh dialog;
								// refresh then shows the edited value in the row.
								g_dialog = null;
								g_tableViewer.refresh();
							} else
								g_dialog.getShell().forceActive();

						}

					}
				} catch (Exception exc) {
					// reset to null
					g_dialog = null;

					// Resetting g_dialog above keeps a failed open from blocking every later
					// MDEXCP click.
					showErrorForDetailSelection(object, ID, exc);
				}
			}
		});
	}

	/**
	 * hook context menu
	 */
	private void hookContextMenu() {

		MenuManager menuMgr = new MenuManager("#PopupMenu");
		// The menu is emptied each time it opens and rebuilt by fillContextMenu from the current
		// selection.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				fillContextMenu(manager);
			}
		});

		Menu menu = menuMgr.createContextMenu(g_tableViewer.getControl());
		g_tableViewer.getControl().setMenu(menu);

		// Registering with the site lets other contributions add items to this menu.
		getSite().registerContextMenu(menuMgr, g_tableViewer);
	}

	/**
	 * contribute to action bars
	 */
	private void contributeToActionBars() {

		IActionBars bars = getViewSite().getActionBars();
		fillLocalPullDown(bars.getMenuManager());
		fillLocalToolBar(bars.getToolBarManager());
	}

	/**
	 * fill local pull down
	 * 
	 * @param manager
	 */
	private void fillLocalPullDown(IMenuManager manager) {
		manager.add(actionRefresh);
	}

	// -----------------------------------------------------------------------------------
	// ACTION: FILL CONTEXT MENU
	// ------------------------------------------------------------------------------------

	private void fillContextMenu(IMenuManager manager) {

		setTableViewerSelection();
		IModel listObject = getSelectedObjectInView();

		// With a selected row, options for that row are built, along with the cached option list
		// items for the view object's list function; without one, only view-level options are
		// offered.
		if (listObject != null)
			OptionListController.getOptionListFor(g_actionlist, manager, g_viewObject, getSelectedObjectInView(), null, g_optionlistItemsMap.get(g_viewObject.getLIST_FUNCTION()));

		else {
			OptionListController.getOptionListFor(g_actionlist, manager, g_viewObject, null, null);
		}
	}

	/**
	 * fill local tool bar
	 * 
	 * @param manager
	 */
	@Override
	protected void fillLocalToolBar(IToolBarManager manager) {
		super.fillLocalToolBar(manager);
	}

	// -----------------------------------------------------------------------------------
	// ACTION: MAKE ACTIONS
	// ------------------------------------------------------------------------------------

	@Override
	/**
	 * make actions
	 */
	protected void makeActions() {

		/*
		 * actions
		 */
		makeSortOrderActions();

		// Favourites exist only in tooltip mode.
		if (!g_tooltip)
			actionFavourites = null;

		/*
		 * refresh view
		 */
		actionRefresh = new Action() {
			@Override
			public void run() {
				try {
					clearStatusMessage();

					// The filter refresh flag is cleared before refresh() is called.
					g_withFilterRefresh = false;
					refresh();

				} catch (Exception exc) {
					showErrorForAction(ID, actionRefresh, exc);
				}
			}
		};

		actionRefresh.setText("Refresh View");
		actionRefresh.setToolTipText("Refresh View");
		actionRefresh.setImageDescriptor(MdPlugin.getImageDescriptor("icons/refresh.gif"));

	}

	/**
	 * clear status message
	 */
	@Override
	public void clearStatusMessage() {

		// The label is null when no button row was created, so there is nothing to clear.
		if (g_statusLabel == null)
			return;

		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				// The text is reset and hidden, and the grey background replaces any error colour
				// left by a failed job.
				g_statusLabel.setText(g_viewObject.getErrorMessage() == null ? "" : g_viewObject.getErrorMessage());
				g_statusLabel.setBackground(SWTResourceManager.getColor(SWT.COLOR_GRAY));
				g_statusLabel.setVisible(false);
				g_statusLabel.getParent().layout(true, true);
			}
		});
	}

	/**
	 * set focus
	 */
	@Override
	public void setFocus() {
		g_tableViewer.getControl().setFocus();
	}

	@Override
	/**
	 * dispose internals
	 */
	public void dispose() {
		String[] editors = new String[] { "com.md.mdcms.editor.PropertiesEditor" };
		// The session id comes from the trigger object and is passed with the view ID and the
		// properties editor id to the inherited dispose.
		dispose(ID, g_triggerObject.getSessionId(), editors);
		super.dispose();
	}

	@Override
	public void changed() {
		// CONFIRM follows the view object's changed state: enabled while there are changes,
		// disabled otherwise.
		setButtonEnabled("CONFIRM", g_viewObject.changed());
	}

}
