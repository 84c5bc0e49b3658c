/*
 * Shows an acceptance test status list for an RFP as an Eclipse view: a header label, a yellow
 * read-only info line, a table and Cancel, Continue and Refresh buttons. Models arrive through
 * setInput, either from a transfer model when the view is built or from refresh and doContinue,
 * which load lists through ListDataController and apply them only when the control field is empty.
 * setInput fills the info line, enables Continue from the model's permissions, sets the header and
 * rebuilds the actions. process runs updateViewObject under a busy cursor; that method copies
 * per-row results from the response's SCREEN container into the listed models and sets the error
 * flags that decide whether process reloads the list.
 */
package com.md.mdcms.views;

import com.md.mdcms.Font;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.MdStore;
import com.md.mdcms.controller.ListDataController;
import com.md.mdcms.controller.ObjectController;
import com.md.mdcms.controller.OptionListController;
import com.md.mdcms.controller.RFPControllerOld;
import com.md.mdcms.model.Container;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.ITreeObject;
import com.md.mdcms.model.Item;
import com.md.mdcms.model.MdMessage;
import com.md.mdcms.model.MdObject_M;
import com.md.mdcms.model.MdObject_MO;
import com.md.mdcms.model.Operation;
import com.md.mdcms.model.RFPAcceptanceTestStatus;
import com.md.mdcms.model.RFPValidityCheck;
import com.md.mdcms.model.Row;
import com.md.mdcms.views.factory.LabelFactory;
import com.md.mdcms.views.provider.MdListViewLabelProvider;
import com.md.mdcms.views.provider.MdViewContentProvider;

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

public class MdRFPAcceptanceTestStatusView extends MdListView {

	/** The ID of the view as specified by the extension. */
	public static final String ID = "com.md.mdcms.views.MdRFPAcceptanceTestStatusView";

	/**
	 * Holds the SIDSEV value followed by the SBMSID description; it is rewritten on every
	 * setInput.
	 */
	private Text infoLabel;

	private Button btnCancel;
	/**
	 * Starts disabled and is only enabled by setInput when the current model allows CONTINUE.
	 */
	private Button btnContinue;
	private Button btnRefresh;

	/**
	 * Set by updateViewObject when the SCREEN container reports GLOBALERR; in that case no row is
	 * processed.
	 */
	protected boolean g_hasGlobalError = false;
	/**
	 * Set by updateViewObject when any row has ROWERR; process then skips the reload so the row
	 * error messages stay visible in the table.
	 */
	protected boolean g_hasRowErrors = false;

	public MdRFPAcceptanceTestStatusView() {
		super(ID);
		// The view object exists from construction on, so fillActions and refresh can read its
		// action and thread before any input is set.
		g_viewObject = new RFPAcceptanceTestStatus();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.ui.part.WorkbenchPart#init(org.eclipse.ui.IViewSite)
	 */
	public void init(IViewSite site) throws PartInitException {
		super.init(site);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.ui.part.ViewPart#init(org.eclipse.ui.IViewSite,
	 * org.eclipse.ui.IMemento)
	 */
	public void init(IViewSite site, IMemento memento) throws PartInitException {
		// Restore view state
		restoreViewState(memento, ID);

		// Init
		init(site);
	}

	/**
	 * This is a callback that will allow us to create the viewer and initialize
	 * it.
	 */
	public void createPartControl(Composite parent) {
		g_parent = parent;
		// Setting the parent component to GridLayout
		GridLayout condLayout = new GridLayout();
		// Three columns: the three buttons share one row, while the label, info line and table
		// each span all three.
		condLayout.numColumns = 3;
		condLayout.verticalSpacing = 4;
		condLayout.marginWidth = 2;
		condLayout.marginHeight = 2;
		g_parent.setLayout(condLayout);

		// Top field for the table label
		g_tableLabel = LabelFactory.createViewTableLabel(g_parent, 1);
		GridData tableData = new GridData();
		tableData.horizontalSpan = 3;
		tableData.grabExcessHorizontalSpace = true;
		tableData.horizontalAlignment = GridData.FILL;
		g_tableLabel.setLayoutData(tableData);

		// Second field for validity check information
		infoLabel = new Text(g_parent, SWT.SINGLE | SWT.READ_ONLY | SWT.BORDER);
		// The yellow background and warning font mark the info line as status text rather than an
		// input field.
		infoLabel.setBackground(SWTResourceManager.getColor(SWT.COLOR_YELLOW));
		infoLabel.setFont(Font.getFontRegistry().get(Font.WARN_LABEL_9));
		tableData = new GridData();
		tableData.horizontalSpan = 3;
		tableData.grabExcessHorizontalSpace = true;
		tableData.horizontalAlignment = GridData.FILL;
		infoLabel.setLayoutData(tableData);

		// The table viewer
		g_tableViewer = new TableViewer(g_parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
		// Set the content provider
		g_tableViewer.setContentProvider(new MdViewContentProvider());
		// Set the label provider
		g_tableLabelProvider = new MdListViewLabelProvider();
		g_tableViewer.setLabelProvider(g_tableLabelProvider);
		// Set the sorter listener
		g_tableSortListener = new MdView.TableSortListener();
		// Hash lookup lets the viewer find table items for model elements quickly when rows are
		// refreshed.
		g_tableViewer.setUseHashlookup(true);
		g_tableViewer.setInput(getViewSite());

		// The table viewer fills the top
		tableData = new GridData();
		tableData.horizontalSpan = 3;
		tableData.grabExcessHorizontalSpace = true;
		tableData.grabExcessVerticalSpace = true;
		tableData.horizontalAlignment = GridData.FILL;
		tableData.verticalAlignment = GridData.FILL;
		g_tableViewer.getControl().setLayoutData(tableData);

		GridData data;

		// One layout data object is given to all three buttons; each takes one column and grabs
		// excess width.
		data = new GridData();
		data.horizontalSpan = 1;
		data.grabExcessHorizontalSpace = true;
		data.horizontalAlignment = GridData.FILL;
		data.verticalAlignment = GridData.FILL;

		ButtonMouseListener buttonMouseListener = new ButtonMouseListener();

		btnCancel = new Button(g_parent, SWT.PUSH);
		btnCancel.setText("Cancel");
		// The "function" key is what ButtonMouseListener reads to decide which handler runs.
		btnCancel.setData("function", "CANCEL");
		btnCancel.setLayoutData(data);
		btnCancel.addMouseListener(buttonMouseListener);

		btnContinue = new Button(g_parent, SWT.PUSH);
		btnContinue.setText("Continue");
		btnContinue.setEnabled(false);
		btnContinue.setData("function", "CONTINUE");
		btnContinue.setLayoutData(data);
		btnContinue.addMouseListener(buttonMouseListener);

		btnRefresh = new Button(g_parent, SWT.PUSH);
		btnRefresh.setText("Refresh");
		btnRefresh.setData("function", "REFRESH");
		btnRefresh.setLayoutData(data);
		btnRefresh.addMouseListener(buttonMouseListener);

		// When a transfer model is waiting, the table is filled right away; fillActions below runs
		// again after this setInput.
		if (MdStore.hasTransferModel()) {
			IModel model = MdStore.getTransferModel();
			setInput(model, true);
		}

		// Hook the listeners
		hookListeners();
		// Create the context menu
		hookContextMenu();
		// Contribute to the action bars
		contributeToActionBars();
		// Add the actions to the context menu
		fillActions();
	}

	/**
	 * Routes button presses by their "function" data: REFRESH reloads, CONTINUE sends the continue
	 * request and any other value goes to doCancel. Any exception is reported through MdMessage
	 * with code 30 instead of reaching SWT.
	 */
	class ButtonMouseListener extends MouseAdapter {

		public void mouseDown(MouseEvent evt) {
			String function = (String) ((Button) evt.getSource()).getData("function");
			try {
				if ("REFRESH".equals(function)) {
					refresh();
				} else if ("CONTINUE".equals(function)) {
					doContinue();
				} else {
					doCancel();
				}
			} catch (Exception e) {
				new MdMessage(g_sessionId, Integer.valueOf(30), "processing next request", e, true);
			}
		}
	}

	@SuppressWarnings("unused")
	protected void fillActions() {
		// makeActions must run first so actionRefresh is non-null when it is put into the new
		// action list.
		makeActions();
		// The action list is replaced after makeActions() and holds the view's refresh action;
		// options are only applied when the view object has a non-empty action and the option list
		// returns entries.
		g_actionlist = new Hashtable<>();
		g_actionlist.put("REFRESH", actionRefresh);
		if (g_viewObject.getAction() == null || g_viewObject.getAction().equals("")) {
			return;
		}
		List<Item> options = OptionListController.getOptionListFor(g_viewObject);
		if (options == null || options.isEmpty()) {
			return;
		} else {
			for (Item opt : options) {
				MdLog.logDebug(LOG, opt.toString());
				Action action = (Action) g_actionlist.get(opt.getId());
				action.setText(opt.getValue());
				action.setToolTipText(opt.getValue());
				// The icon name from the option item is resolved relative to the plugin's icons
				// folder.
				action.setImageDescriptor(MdPlugin.getImageDescriptor("icons/" + opt.getIcon()));
				action.setEnabled(true);
				action.setId(opt.getId());
			}
		}
	}

	/**
	 * Hook the listeners into the viewer
	 */
	protected void hookListeners() {
		hookMouseAndKeyListenersForTableViewer();
	}

	/**
	 * Method hookContextMenu.
	 */
	private void hookContextMenu() {
		MenuManager menuMgr = new MenuManager("#PopupMenu");
		// The menu is emptied each time it opens and rebuilt by fillContextMenu, so its entries
		// always match the current selection.
		menuMgr.setRemoveAllWhenShown(true);
		// The menu will be filled when it is shown
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				fillContextMenu(manager);
			}
		});
		Menu menu = menuMgr.createContextMenu(g_tableViewer.getControl());
		g_tableViewer.getControl().setMenu(menu);
		// Registering the menu with the site lets other plugin contributions add entries for this
		// table.
		getSite().registerContextMenu(menuMgr, g_tableViewer);
	}

	/**
	 * Method contributeToActionBars.
	 */
	private void contributeToActionBars() {
		IActionBars bars = getViewSite().getActionBars();
		fillLocalPullDown(bars.getMenuManager());
		fillLocalToolBar(bars.getToolBarManager());
	}

	private void fillLocalPullDown(IMenuManager manager) {
		manager.add(actionRefresh);
	}

	private void fillContextMenu(IMenuManager manager) {
		// update the selection before building the menu
		setTableViewerSelection();

		// The options come from the view object and the selected row, and the entries are built
		// from the actions in g_actionlist.
		OptionListController.getOptionListFor(g_actionlist, manager, g_viewObject, getSelectedObjectInView(), null);
	}

	protected void fillLocalToolBar(IToolBarManager manager) {
		manager.add(actionRefresh);
	}

	protected void makeActions() {
		super.makeActions();
		actionRefresh = new Action() {
			public void run() {
				try {
					refresh();
				} catch (Exception e) {
					showErrorForAction(ID, actionRefresh, e);
				}
			}
		};
		// These texts are shown in the pull-down and tool bar where contributeToActionBars adds
		// this action.
		actionRefresh.setText("Refresh RFP ValidityCheck View");
		actionRefresh.setToolTipText("Refresh RFP ValidityCheck View");
		actionRefresh.setImageDescriptor(MdPlugin.getImageDescriptor("icons/refresh.gif"));
	}

	/**
	 * Saves the response operation, applies the row results, repaints the table, reloads from the
	 * server only when no row error was found, and then puts the saved operation back, so the view
	 * object keeps the same operation whatever the reload sets. Any failure is reported with code
	 * 30 under the key ID + ".action".
	 */
	protected void process(String action) {

		// show a busy cursor while the response is processed
		BusyIndicator.showWhile(Display.getDefault(), new Runnable() {
			public void run() {
				try {
					Operation operation = g_viewObject.getResponseOperation();

					// process the response operation
					updateViewObject();
					g_tableViewer.refresh();

					if (g_hasRowErrors == false)
						refresh();

					// restore the saved operation
					g_viewObject.setResponseOperation(operation);
				} catch (Exception e) {
					new MdMessage(g_sessionId, Integer.valueOf(30), ID + ".action", e, true);
				}
			}
		});
	}

	/**
	 * This method puts changes to the displayed model back into the request
	 * objects. It is assumed that the changes come back in a SCREEN container.
	 * We will go over its rows and update the table data accordingly.
	 */
	protected void updateViewObject() {
		// The response operation must be set; without a SCREEN container nothing changes and both
		// error flags keep their earlier values.
		Operation response = g_viewObject.getResponseOperation();
		Container cntr = null;

		if (response.getContainer("SCREEN") != null) {
			cntr = response.getContainer("SCREEN");
			// The field map of function C.VERS.UPD from the SCREEN container is added to the view
			// object's update fields before the rows are read.
			String function = "C.VERS.UPD";
			g_viewObject.addUpdateFields(cntr.getFieldMap(function));
			// Both flags are reset on each pass, so they only describe the latest response.
			g_hasGlobalError = false;
			g_hasRowErrors = false;

			if (!cntr.isFieldValue("GLOBALERR")) {
				List<Row> newRows = cntr.getRows();
				List<IModel> oldList = g_viewObject.getList();
				for (Row row : newRows) {
					// get the model it belongs to
					IModel model = oldList.get(Integer.parseInt(row.getItemValue("ROWNR")));
					String nextFunction = row.getItemValue("NXTFUN");
					// An empty NXTFUN means no follow-up dialog; the row's ERRMSG is copied to the
					// model instead.
					if (!nextFunction.equals("")) {
						IModel nextObject = null;
						if (nextFunction != null) {
							// C.OBJ.M and C.OBJ.MO build different object types with the same
							// setup: the row's model plus its MDREQN request number.
							if (nextFunction.equals("C.OBJ.M")) {
								nextObject = new MdObject_M();
								nextObject.setModel(model);
								nextObject.setFieldValue("MDREQN", row.getItemValue("MDREQN"));
							} else if (nextFunction.equals("C.OBJ.MO")) {
								nextObject = new MdObject_MO();
								nextObject.setModel(model);
								nextObject.setFieldValue("MDREQN", row.getItemValue("MDREQN"));
							} else {
								MdLog.logError(LOG, "NXTFUN: " + nextFunction + " not handled.", null);
							}

							if (nextObject != null) {
								ObjectController oc = new ObjectController();
								// The follow-up function runs on the view's shell. STAY or DONE
								// copies MODMSG and MODREQ from the view object into the row's
								// ERRMSG and OBJREQ. CANCEL or ERROR stops the loop and leaves
								// later rows untouched, with the flags as set so far. Any other
								// result moves on to the next row.
								String nextAction = oc.invokeFunction(g_parent.getShell(), nextObject, false);
								if (nextAction.equals("STAY") || nextAction.equals("DONE")) {
									model.setFieldValue("ERRMSG", g_viewObject.getFieldValue("MODMSG"));
									model.setFieldValue("OBJREQ", g_viewObject.getFieldValue("MODREQ"));
								} else if (nextAction.equals("CANCEL")) {
									return;
								} else if (nextAction.equals("ERROR")) {
									MdLog.logError(LOG, "ERROR OCCURED", null);
									return;
								}
							}
						}
					} else {
						model.setFieldValue("ERRMSG", row.getItemValue("ERRMSG"));
					}

					// error was detected
					if (row.isItemValue("ROWERR")) {
						g_hasRowErrors = true;
						model.setFieldValue("ERRMSG", row.getItemValue("ERRMSG"));
						model.setFieldValue("ROWERR", "true");
					}
				}
			} else {
				g_hasGlobalError = true;
			}
		}
	}

	/**
	 * @see IWorkbenchPart#setFocus()
	 */
	public void setFocus() {
		// Activating the part on its page brings this view to the front when it gets focus.
		getSite().getPage().activate(this);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.md.mdcms.views.MdView#dispose() Method dispose.
	 */
	public void dispose() {
		super.dispose();
	}

	public void setInput(IModel model, boolean expand) {
		// Attributes are added and the list headers unwrapped before any field is read, so the
		// reads below see the prepared model.
		MdStore.addAttributes(model);
		unwrapListObjectRefreshHeaders(model, expand);

		StringBuilder builder = new StringBuilder();
		// The info line is the SIDSEV value, a space and the text that MdStore.getDdl gives for
		// the model's SBMSID value in its session.
		builder.append(model.getFieldValue("SIDSEV")).append(" ");
		builder.append(MdStore.getDdl(model.getSessionId(), "SBMSID", true)
				.getDdlValue(model.getFieldValue("SBMSID")));
		String infoText = builder.toString();
		infoLabel.setText(infoText);

		// Continue is re-evaluated on every input, so a reload can turn it on or off.
		boolean rfpOpenForValidityCheck = model.isAllowedTo("CONTINUE");
		btnContinue.setEnabled(rfpOpenForValidityCheck);

		String modhead = model.getFieldValue("MHDSC");
		// Set main table label
		setTableLabel(null, true, false, false, false, null, modhead);

		// Actions are rebuilt so the options match the action of the view object now in use.
		fillActions();
	}

	@Override
	public void refresh() {

		// Reloads the list for the trigger object on the view object's thread, as an
		// RFPValidityCheck list. Only an empty control value applies the result; any other value
		// leaves the current rows on screen.
		IModel output = ListDataController.loadBasicList(true, g_viewObject.getThread(), (ITreeObject) g_triggerObject,
				RFPValidityCheck.class);
		String control = output.getControlFieldValue();
		if ("".equals(control)) {
			setInput(output, true);
		}
	}

	private void doContinue() {
		// Sends the CONTINUE function with the action of the current response operation and the
		// current view id. As in refresh, the result is shown only when its control value is
		// empty.
		IModel output = ListDataController.loadBasicList((ITreeObject) g_triggerObject, null, g_viewObject.getClass(), g_viewObject.getResponseOperation().getAction(),
				"CONTINUE", g_viewObject.getThread(), null, true, null, false, g_currentViewId);
		String control = output.getControlFieldValue();
		if ("".equals(control)) {
			setInput(output, true);
		}
	}

	private void doCancel() {

	}

	public void setRfpController(RFPControllerOld rfpController) {

	}

}
