package com.md.mdcms.views;

import com.md.mdcms.Font;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.MdStore;
import com.md.mdcms.MdUtil;
import com.md.mdcms.controller.DialogController;
import com.md.mdcms.controller.ListDataController;
import com.md.mdcms.controller.ObjectController;
import com.md.mdcms.controller.OptionListController;
import com.md.mdcms.controller.RFPControllerOld;
import com.md.mdcms.controller.StatusChangeController;
import com.md.mdcms.dialogs.MdMessageDialog;
import com.md.mdcms.dialogs.StatusChangeDialog;
import com.md.mdcms.model.Container;
import com.md.mdcms.model.ExternalReference;
import com.md.mdcms.model.IFSFileObject;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.ITreeObject;
import com.md.mdcms.model.Item;
import com.md.mdcms.model.MdMessage;
import com.md.mdcms.model.MdObject_M;
import com.md.mdcms.model.MdObject_MO;
import com.md.mdcms.model.Operation;
import com.md.mdcms.model.RFPValidityCheck;
import com.md.mdcms.model.Row;
import com.md.mdcms.model.StatusChange;
import com.md.mdcms.views.factory.LabelFactory;
import com.md.mdcms.views.provider.MdListViewLabelProvider;
import com.md.mdcms.views.provider.MdViewContentProvider;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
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
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * List view showing the result of the RFP validity check, with an info label
 * and a row of buttons for the request codes returned by the server.
 * 
 * It extends the basic MdListView.
 * 
 */

public class MdRFPValidityCheckViewOld extends MdListView {

	public static final String ID = "com.md.mdcms.views.MdRFPValidityCheckViewOld";
	/**
	 * Request codes that never get a button. The column count in createButtonComposite and the
	 * filter in createButtons must both use this list, or the grid gets empty cells or wraps.
	 */
	private static final List<String> REQUEST_CODES_TO_FILTER = Arrays.asList("PAGEDOWN");

	/* The actions we want to see */
	private Action actionRefresh;

	private Action actionDelete;

	private Action actionLock;

	private Action actionMigrate;

	private Action actionModifiy;

	private Action actionRecompile;

	private Action actionUpdate;

	private Action actionChangeStatus;

	private Action actionIgnore;

	private Action actionView;

	private RFPControllerOld rfpController;

	private Composite g_buttonComposite;
	private Text infoLabel;
	protected boolean g_hasGlobalError = false;
	protected boolean g_hasRowErrors = false;

	/**
	 * The constructor.
	 */
	public MdRFPValidityCheckViewOld() {
		super(MdRFPValidityCheckViewOld.ID);
		g_viewObject = new RFPValidityCheck();
	}

	/**
	 * Initialize the view with its site.
	 * 
	 * @throws PartInitException
	 */
	public void init(IViewSite site) throws PartInitException {
		super.init(site);
	}

	public void init(IViewSite site, IMemento memento) throws PartInitException {
		// The saved state is restored before the site is initialised, so the view starts with it.
		restoreViewState(memento, MdRFPValidityCheckViewOld.ID);
		init(site);
	}

	/**
	 * This is a callback that will allow us to create the viewer and initialize
	 * it.
	 */

	public void createPartControl(Composite parent) {
		g_parent = parent;

		final GridLayout layout = new GridLayout();
		layout.numColumns = 3;
		layout.verticalSpacing = 4;
		layout.marginWidth = 2;
		layout.marginHeight = 2;
		g_parent.setLayout(layout);

		g_tableLabel = LabelFactory.createViewTableLabel(g_parent, 1);
		GridData gridData = new GridData();
		gridData.horizontalSpan = 3;
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalAlignment = GridData.FILL;
		g_tableLabel.setLayoutData(gridData);

		// this is an info label to show why we are here.
		infoLabel = new Text(g_parent, SWT.SINGLE | SWT.READ_ONLY | SWT.BORDER);
		infoLabel.setBackground(SWTResourceManager.getColor(SWT.COLOR_YELLOW));
		infoLabel.setFont(Font.getFontRegistry().get(Font.WARN_LABEL_9));
		gridData = new GridData();
		gridData.horizontalSpan = 3;
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalAlignment = GridData.FILL;
		infoLabel.setLayoutData(gridData);

		g_tableViewer = new TableViewer(g_parent, SWT.MULTI | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL);
		g_tableViewer.setContentProvider(new MdViewContentProvider());
		g_tableLabelProvider = new MdListViewLabelProvider();
		g_tableViewer.setLabelProvider(g_tableLabelProvider);
		g_tableSortListener = new MdView.TableSortListener();
		/*
		 * Let the viewer cache row widgets by element, using the equals and
		 * hashCode methods of the model objects.
		 */
		g_tableViewer.setUseHashlookup(true);
		g_tableViewer.setInput(getViewSite());

		gridData = new GridData();
		gridData.horizontalSpan = 3;
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = true;
		gridData.horizontalAlignment = GridData.FILL;
		gridData.verticalAlignment = GridData.FILL;
		g_tableViewer.getControl().setLayoutData(gridData);

		/*
		 * Now we check if we are getting a transfermodel
		 */
		if (MdStore.hasTransferModel()) {
			setInput(MdStore.getTransferModel(), true);
		}
		createButtonComposite();
		hookListeners();
		hookContextMenu();
		makeExcelAction();
		contributeToActionBars();
		this.layout();
	}

	private void createButtonComposite() {
		// This runs again after each refresh or request, so the old composite is disposed first;
		// otherwise a second button row would pile up under the table.
		if (g_buttonComposite != null) {
			g_buttonComposite.dispose();
		}

		/*
		 * Determine the number of buttons we have.
		 */
		int btnCount = this.getViewObject().getRequestCodes().size();
		// Subtract one column for each filtered code the view object allows, so the grid columns
		// match the buttons createButtons actually makes. For example, 5 request codes including
		// PAGEDOWN give 4 columns and 4 buttons.
		for (String rqToFilter : REQUEST_CODES_TO_FILTER) {
			if (g_viewObject.isAllowedTo(rqToFilter)) {
				btnCount--;
			}
		}

		GridData gridData = new GridData();
		gridData.horizontalSpan = 3;
		gridData.minimumHeight = 30;
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = true;
		gridData.horizontalAlignment = GridData.FILL;
		gridData.verticalAlignment = GridData.FILL;
		gridData.verticalIndent = 2;
		g_buttonComposite = new Composite(g_parent, SWT.NONE);
		// Columns are not of equal width, so each button keeps the width of its own text.
		g_buttonComposite.setLayout(new GridLayout(btnCount, false));
		g_buttonComposite.setLayoutData(gridData);
		createButtons();
		this.layout();
	}

	private void layout() { // bruteforce make the screen as wide as the needed
		// buttons
		g_parent.layout(true);
		// A minimum size of -1, -1 lets each shell compute its own minimum again from the new
		// button layout.
		g_tableViewer.getTable().getShell().setMinimumSize(-1, -1);
		g_buttonComposite.getShell().setMinimumSize(-1, -1);
		g_parent.getShell().setMinimumSize(-1, -1);
	}

	private void createButtons() {
		GridData gridData = new GridData();
		gridData.horizontalSpan = 1;
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalAlignment = GridData.FILL;
		gridData.verticalAlignment = SWT.BOTTOM;
		Button btn;
		ButtonMouseListener mouseListener = new ButtonMouseListener();
		List<Item> requestCodes = g_viewObject.getRequestCodesSorted();
		if (requestCodes != null) {
			for (Item requestCodeItem : requestCodes) {
				if (!REQUEST_CODES_TO_FILTER.contains(requestCodeItem.getId())) {
					btn = new Button(g_buttonComposite, SWT.PUSH | SWT.WRAP);
					btn.setText(requestCodeItem.getValue());
					btn.setData("FUNCTION", requestCodeItem.getId());
					btn.setLayoutData(gridData);
					btn.addMouseListener(mouseListener);
					// pack(true) makes each button compute its preferred size, so wrapped button
					// texts are sized before the shell minimum is reset.
					btn.pack(true); // ask to compute minimum needed size.
					btn.getShell().setMinimumSize(-1, -1);
				}
			}
		}
	}

	class ButtonMouseListener extends MouseAdapter {
		public void mouseDown(MouseEvent mouseEvent) {
			// The FUNCTION value is the request code id stored on the button in createButtons.
			String function = (String) ((Button) mouseEvent.getSource()).getData("FUNCTION");
			try {
				if ("REFRESH".equals(function)) {
					refresh();
				} else if ("CANCEL".equals(function)) {
					doCancel();
				} else if ("CONTINUE".equals(function)) {
					// CONTINUE takes the same path as any unlisted code; both send the code to the
					// server as a list request.
					processRequest(function);
				} else if ("CMPBRN".equals(function)) {
					doOpenCompareRFPWithBranchDialog();
				} else {
					processRequest(function);
				}
			} catch (Exception e) {
				// Any failure while handling a button is turned into a message instead of being
				// passed to the SWT event loop.
				new MdMessage(g_sessionId, 30, "processing next request", e, true);
			}
		}
	}

	/**
	 * Fill the g_actionlist with the actions that can be performed on the view.
	 */
	protected void fillActions() {
		makeActions();
		g_actionlist = new Hashtable<>();
		g_actionlist.put("REFRESH", actionRefresh);
		g_actionlist.put("DELETE", actionDelete);
		g_actionlist.put("DELREQ", actionDeleteObject);
		g_actionlist.put("LOCK", actionLock);
		g_actionlist.put("MIGRATE", actionMigrate);
		g_actionlist.put("MODIFY", actionModifiy);
		g_actionlist.put("PROJASSIGN", actionProjectAssign);
		g_actionlist.put("RECOMP", actionRecompile);
		g_actionlist.put("REMOVE", actionRFPRemove);
		g_actionlist.put("UPDATE", actionUpdate);
		g_actionlist.put("INSHST", actionInstallationHistory);
		g_actionlist.put("OBJHLST", actionObjectHistory);
		g_actionlist.put("CHGSTS", actionChangeStatus);
		g_actionlist.put("IGNORE", actionIgnore);
		g_actionlist.put("VIEW", actionView);
		g_actionlist.put("OVERRIDE", actionOverride);

		// Only actions whose ids appear in the option list get text, an icon and an id.
		// fillContextMenu shows only actions with an id, so the option list decides the context
		// menu. Each option id must be a key put above.
		if (g_viewObject.getAction() != null && !g_viewObject.getAction().equals("")) {
			List<Item> optionItems = OptionListController.getOptionListFor(g_viewObject);
			if (optionItems != null && !optionItems.isEmpty()) {
				for (Item item : optionItems) {
					MdLog.logDebug(LOG, item.toString());
					Action action = (Action) g_actionlist.get(item.getId());
					action.setText(item.getValue());
					action.setToolTipText(item.getValue());
					action.setImageDescriptor(MdPlugin.getImageDescriptor("icons/" + item.getIcon()));
					action.setEnabled(true);
					action.setId(item.getId());
				}
			}
		}
	}

	/**
	 * Opens dialog to compare the RFP edited with a branch
	 */
	public void doOpenCompareRFPWithBranchDialog() {
		/*
		 * if we want to open the dialog we do it as follows. If the dialog is
		 * already visible we make it active, if not we create it and open it.
		 * If we cannot make it active, we create a new one and open it.
		 */
		try {
			if (this.g_dialog == null) {
				/*
				 * no dialog yet, create a new one.
				 */
				g_dialog = DialogController.handelCompareRFPWithBranchDialog(g_viewObject);
				g_dialog.open();
			} else {
				/*
				 * we still have a dialog, so ask to make it active.
				 */
				try {
					// forceActive throws once the dialog shell is disposed; the catch below then
					// replaces the dialog.
					g_dialog.getShell().forceActive();
				} catch (Exception e) {
					/*
					 * seems the dialog is disposed. close, create a new one and
					 * open it.
					 */
					g_dialog.close();
					g_dialog = DialogController.handelCompareRFPWithBranchDialog(g_viewObject);
					g_dialog.open();
				}
			}
		} catch (Exception e) {
			// On any failure the dialog reference is dropped, so the next call creates a new
			// dialog instead of trying to reuse a broken one.
			g_dialog = null;
		}
	}

	/**
	 * Set the listeners for mouse and key actions.
	 */
	protected void hookListeners() {
		hookMouseAndKeyListenersForTableViewer();
	}

	/**
	 * Add the menu elements for the context menu, based on the actions defined
	 * for this view.
	 */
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
	 * Insert local actions into the Action Bar
	 */
	private void contributeToActionBars() {
		IActionBars bars = getViewSite().getActionBars();
		fillLocalPullDown(bars.getMenuManager());
		fillLocalToolBar(bars.getToolBarManager());
	}

	/**
	 * Add the actions to the pulldown manager.
	 * 
	 * @param manager
	 *            IMenuManager
	 */
	private void fillLocalPullDown(IMenuManager manager) {
		manager.add(actionRefresh);
	}

	/**
	 * Buid up the context menu with the actions that are allowed for this view
	 * 
	 * @param manager
	 *            IMenuManager
	 */
	private void fillContextMenu(IMenuManager manager) {
		// Set the selected objects on the viewer.
		setTableViewerSelection();
		// now add the allowed action's to the manager.
		for (String key : g_actionlist.keySet()) {
			Action action = (Action) g_actionlist.get(key);
			if (action.getId() != null) {
				manager.add(action);
			}
		}
	}

	/**
	 * Add the actions to the tool bar manager
	 * 
	 * @param manager
	 *            IToolBarManager
	 */
	protected void fillLocalToolBar(IToolBarManager manager) {
		manager.add(actionRefresh);
		manager.add(actionExcelExport);
	}

	/**
	 * Add the actions
	 */
	protected void makeActions() {
		super.makeActions();

		actionDelete = new Action() {
			public void run() {
				try {
					process("DELETE");
				} catch (Exception e) {
					showErrorForAction("com.md.mdcms.views.MdRFPValidityCheckViewOld", actionDelete, e);
				}
			}
		};

		actionLock = new Action() {
			public void run() {
				try {
					process("LOCK");
				} catch (Exception e) {
					showErrorForAction("com.md.mdcms.views.MdRFPValidityCheckViewOld", actionLock, e);
				}
			}
		};

		actionMigrate = new Action() {
			public void run() {
				try {
					process("MIGRATE");
				} catch (Exception e) {
					showErrorForAction("com.md.mdcms.views.MdRFPValidityCheckViewOld", actionMigrate, e);
				}
			}
		};

		actionModifiy = new Action() {
			public void run() {
				try {
					process("MODIFY");
				} catch (Exception e) {
					showErrorForAction("com.md.mdcms.views.MdRFPValidityCheckViewOld", actionModifiy, e);
				}
			}
		};

		actionRecompile = new Action() {
			public void run() {
				try {
					process("RECOMP");
				} catch (Exception e) {
					showErrorForAction("com.md.mdcms.views.MdRFPValidityCheckViewOld", actionRecompile, e);
				}
			}
		};

		actionUpdate = new Action() {
			public void run() {
				try {
					process("UPDATE");
				} catch (Exception e) {
					showErrorForAction("com.md.mdcms.views.MdRFPValidityCheckViewOld", actionUpdate, e);
				}
			}
		};

		actionChangeStatus = new Action() {
			public void run() {
				try {
					IModel statusChange = new StatusChange();
					statusChange.setModel(getSelectedObjectInView());

					StatusChangeController.getStatuses(statusChange);
					if (statusChange.isOk()) {
						StatusChangeDialog statusChangeDialog = new StatusChangeDialog(g_parent.getShell(), statusChange);
						int ret = statusChangeDialog.open();
						// A return code of 0 means the status dialog was confirmed, so the list is
						// reloaded to show the new status.
						if (ret == 0) {
							refresh();
						}
					} else {
						// The message dialog is only created when the status lookup fails; nothing
						// else happens in that case.
						new MdMessageDialog(statusChange.getHighestSeverity(), "Status change message", statusChange.getErrorMessage());
					}
				} catch (Exception e) {
					showErrorForAction("com.md.mdcms.views.MdRFPValidityCheckViewOld", actionChangeStatus, e);
				}
			}
		};

		// forward IGNORE request to ExternalReference, then continue.

		actionIgnore = new Action() {
			public void run() {
				try {
					List<IModel> selectedObjectsInView = getSelectedObjectsInView();
					MdMessage message = ExternalReference.processDetail(selectedObjectsInView, g_viewObject);
					// A null message means the IGNORE detail was processed, and the edit carries
					// on with a CONTINUE request. With a message the view stays as it is.
					if (message == null) {
						processRequest("CONTINUE");

					}
				} catch (Exception e) {
					showErrorForAction("com.md.mdcms.views.MdRFPValidityCheckViewOld", actionIgnore, e);
				}
			}
		};
		actionView = new Action() {
			public void run() {
				try {

					IModel selectedObject = getSelectedObjectInView();
					IModel ifsFileObject = new IFSFileObject();
					ifsFileObject.setModel(selectedObject);
					/*
					 * Now we check if the object is an *IFS object, if not we
					 * need to alter the mdpath so that it will include the
					 * mddesc.
					 */
					if (!ifsFileObject.getFieldValue("MDOBJT").equals("*IFS")) {
						String mdpathValue = ifsFileObject.getFieldValue("MDPATH");
						ifsFileObject.setFieldValue("MDPATH", ifsFileObject.getFieldValue("MDDESC") + mdpathValue);
					}
					try {
						MdLog.logDebug(LOG, "========================= START VIEW FILE =============================");
						MdLog.logDebug(LOG, "About to open file to view");
						sourceAction(ifsFileObject, false, false);
						MdLog.logDebug(LOG, "========================= END VIEW END ================================");
					} catch (Exception e) {
						// Errors while opening the file are reported here, so the outer handler
						// only sees failures from building the file object.
						showErrorForAction(MdBasicListView.class.getName(), actionView.getId(), e);
					}
				} catch (Exception e) {
					showErrorForAction("com.md.mdcms.views.MdRFPValidityCheckViewOld", actionView, e);
				}
			}
		};

		// Refresh view with a Refresh request.

		actionRefresh = new Action() {
			public void run() {
				try {
					refresh();
				} catch (Exception e) {
					showErrorForAction("com.md.mdcms.views.MdRFPValidityCheckViewOld", actionRefresh, e);
				}
			}
		};
		actionRefresh.setText("Refresh RFP ValidityCheck View");
		actionRefresh.setToolTipText("Refresh RFP ValidityCheck View");
		actionRefresh.setImageDescriptor(MdPlugin.getImageDescriptor("icons/refresh.gif"));
	}

	/**
	 * Process (call the server) for the request code, and update the view
	 * object.
	 * 
	 * @param requestCode
	 *            String
	 */
	protected void process(final String requestCode) {
		// The server call runs on the UI thread with a busy cursor, so the view stays blocked
		// until the response has been handled.
		BusyIndicator.showWhile(Display.getDefault(), new Runnable() {
			public void run() {
				try {
					g_viewObject.getResponseOperation();
					List<IModel> selectedObjectsInView = getSelectedObjectsInView();
					Operation operation = rfpController.process(g_viewObject, requestCode, selectedObjectsInView);
					updateViewObject(operation, selectedObjectsInView);
					g_tableViewer.refresh();
					// With row errors the full reload is skipped, because a reload would replace
					// the row messages just written onto the objects; the table refresh above
					// still shows them.
					if (!g_hasRowErrors) {
						refresh();
					}
					MdUtil.resizeTableColumns(g_tableViewer);
				} catch (Exception e) {
					new MdMessage(g_sessionId, 30, "com.md.mdcms.views.MdRFPValidityCheckViewOld.action", e, true);
				}
			}
		});
	}

	/**
	 * Update the screen container, and create new screens if needed (nxtfun)
	 * 
	 * @param operation
	 *            Operation
	 * @param selectedObjectsInView
	 *            List<IModel>
	 */
	protected void updateViewObject(Operation operation, List<IModel> selectedObjectsInView) {
		if (operation.getContainer("SCREEN") != null) {
			Container screenContainer = operation.getContainer("SCREEN");
			String function = "C.VERS.UPD";
			g_viewObject.addUpdateFields(screenContainer.getFieldMap(function));
			// Both flags are reset for each response, so they only describe the latest server
			// reply. process reads g_hasRowErrors right after this call.
			g_hasGlobalError = false;
			g_hasRowErrors = false;
			// A global error skips every row, so no row messages are set and only g_hasGlobalError
			// is raised.
			if (!screenContainer.isFieldValue("GLOBALERR")) {
				List<Row> rows = screenContainer.getRows();
				IModel mo = null; // object in the rows.
				for (Row row : rows) {
					// ROWNR is an index into the list of objects selected when the request was
					// sent. The server rows must refer to that same list and order, and a number
					// outside it throws.
					mo = selectedObjectsInView.get(Integer.parseInt(row.getItemValue("ROWNR")));
					String nxtfunValue = row.getItemValue("NXTFUN");
					// An empty NXTFUN means the server only returned a message for this row; any
					// other value asks the client to open a follow-up function for the object.
					if (!nxtfunValue.equals("")) {
						// we have request to execute other function. Check
						// which one.
						IModel nxtfunModel = null;
						if (nxtfunValue != null) {
							if (nxtfunValue.equals("C.OBJ.M")) {
								nxtfunModel = new MdObject_M();
								nxtfunModel.setModel(mo);
								nxtfunModel.setFieldValue("MDREQN", row.getItemValue("MDREQN"));
							} else if (nxtfunValue.equals("C.OBJ.MO")) {
								nxtfunModel = new MdObject_MO();
								nxtfunModel.setModel(mo);
								nxtfunModel.setFieldValue("MDREQN", row.getItemValue("MDREQN"));
							} else {
								MdLog.logError(LOG, "NXTFUN: " + nxtfunValue + " not handled.", null);
							}
							if (nxtfunModel != null) {

								ObjectController oc = new ObjectController();
								String status = oc.invokeFunction(g_parent.getShell(), nxtfunModel, false);

								// if modification has happened, set the
								// message on the original mo.
								if (status.equals("STAY") || status.equals("DONE")) {
									// copy the modification message and request
									// to the original object.
									mo.setFieldValue("ERRMSG", g_viewObject.getFieldValue("MODMSG"));
									mo.setFieldValue("OBJREQ", g_viewObject.getFieldValue("MODREQ"));
								} else if (status.equals("CANCEL")) {
									// Cancelling the follow-up function stops the whole loop, so
									// rows after this one keep their old messages and the row
									// error flag stays as set so far.
									return;
								} else if (status.equals("ERROR")) {
									MdLog.logError(LOG, "ERROR OCCURED", null);
									return;
								}
							}
						}
					} else {
						/*
						 * No nexfun therefore on the original mo.
						 */
						mo.setFieldValue("ERRMSG", row.getItemValue("ERRMSG"));
					}
					// This check runs after the NXTFUN handling, so a row error message replaces
					// any message set above for the same row.
					if (row.isItemValue("ROWERR")) {
						/*
						 * so we have en error on a row, use this.
						 */
						g_hasRowErrors = true;
						mo.setFieldValue("ERRMSG", row.getItemValue("ERRMSG"));
						mo.setFieldValue("ROWERR", "true");
					}
				}
			} else {
				g_hasGlobalError = true;
			}
		}
	}

	/**
	 * Set focus on the table view
	 */
	public void setFocus() {
		/*
		 * Tell the workbench to activate this view, so the focus returns to
		 * the right page in the view stack.
		 */
		getSite().getPage().activate(this);
	}

	/**
	 * Dispose the view when this is requested.
	 */
	public void dispose() {
		// Closing this view gives control back to the RFP editor by enabling its view again. A
		// controller must have been set before dispose, or this line throws.
		rfpController.getRfpEditor().enableEditorView(true);
		if (g_dialog != null) {
			g_dialog.close();
		}
		super.dispose();
	}

	/**
	 * Set the transfer object and tree object for update and display on the
	 * view, based on the listObject as input.
	 * 
	 * @param listObject
	 *            IModel
	 * @param refreshHeaders
	 *            boolean
	 */
	public void setInput(IModel listObject, boolean refreshHeaders) {

		/*
		 * First enhance the transfer object with the attributes needed to
		 * represent it within the view
		 */
		MdStore.addAttributes(listObject);
		unwrapListObjectRefreshHeaders(listObject, refreshHeaders);
		String sidsevValue = listObject.getFieldValue("SIDSEV");
		String infoText = sidsevValue + " " + MdStore.getDdl(listObject.getSessionId(), "SBMSID", true).getDdlValue(listObject.getFieldValue("SBMSID"));
		infoLabel.setText(infoText);
		// A severity starting with ERROR turns the info label red; any other severity uses yellow.
		if (sidsevValue.startsWith("ERROR")) {
			infoLabel.setBackground(SWTResourceManager.getColor(SWT.COLOR_RED));
		} else {
			infoLabel.setBackground(SWTResourceManager.getColor(SWT.COLOR_YELLOW));
		}
		String postAddition = listObject.getFieldValue("MHDSC");
		setTableLabel(null, true, false, false, false, null, postAddition);
		// as we have a listmodel, lets fill the actions
		fillActions();
	}

	/**
	 * Refresh the views data and headers.
	 * 
	 * @param refreshHeaders
	 *            boolean
	 */
	public void refresh(boolean refreshHeaders) {
		// refreshHeaders has no effect here; every refresh reloads data and headers from the
		// server.
		refresh();
	}

	/**
	 * Refreshes the data on the server side (by calling the server) and updates
	 * the GUI objects.
	 */
	public void refresh() {
		IModel listObject = ListDataController.loadBasicList((ITreeObject) g_triggerObject, null, RFPValidityCheck.class, g_viewObject.getAction(), "REFRESH",
				g_viewObject.getThread(), null, true, null, false, null);
		String controlFieldValue = listObject.getControlFieldValue();
		// An empty control field means the check should stay on screen with the new data. Any
		// other value is passed back to the RFP editor as a SUBMIT to redo, and this view is
		// hidden.
		if ("".equals(controlFieldValue)) {
			setInput(listObject, true);
			// The set of request codes can change with each server reply, so the buttons are
			// rebuilt from the new view object.
			createButtonComposite();
		} else {
			rfpController.getRfpEditor().redoFunction("SUBMIT", controlFieldValue);
			rfpController.hideView();
		}
	}

	/**
	 * Performs a CONTINUE request to continue the Edit.
	 */
	private void doContinue() {
		// CONTINUE uses the action of the last response instead of the view action that refresh
		// uses.
		IModel listObject = ListDataController.loadBasicList((ITreeObject) g_triggerObject, null, g_viewObject.getClass(), g_viewObject.getResponseOperation().getAction(),
				"CONTINUE", g_viewObject.getThread(), null, true, null, false, g_currentViewId);
		String controlFieldValue = listObject.getControlFieldValue();
		if ("".equals(controlFieldValue)) {
			setInput(listObject, true);
		} else {
			rfpController.hideView();
			rfpController.getRfpEditor().redoFunction("SUBMIT", controlFieldValue);
		}
	}

	/**
	 * Make a request to the server.
	 * 
	 * @param requestcode
	 *            String
	 */
	private void processRequest(final String requestcode) {
		IModel listObject = ListDataController.loadBasicList((ITreeObject) g_triggerObject, null, g_viewObject.getClass(),
				g_viewObject.getResponseOperation().getAction(), requestcode, g_viewObject.getThread(), null, true, null, false, g_currentViewId);
		String controlFieldValue = listObject.getControlFieldValue();
		if ("".equals(controlFieldValue)) {
			setInput(listObject, true);
			createButtonComposite();
		} else {
			rfpController.hideView();
			rfpController.getRfpEditor().redoFunction("SUBMIT", controlFieldValue);
		}
	}

	/**
	 * Hide the view and refresh the editor.
	 */
	private void doCancel() {
		rfpController.hideViewAndRefreshEditor();
	}

	/**
	 * The controller must be set before any request, refresh or dispose, because all of them use
	 * it.
	 */
	public void setRfpController(RFPControllerOld rfpController) {
		this.rfpController = rfpController;
	}
}
